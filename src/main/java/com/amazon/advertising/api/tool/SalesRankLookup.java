package com.amazon.advertising.api.tool;

import ama.analyzer.tool.ParseXML;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Looks up an item's sales rank through the Product Advertising API's ItemLookup operation.
 */
public class SalesRankLookup
{
	private static final String ENDPOINT = "ecs.amazonaws.com";
	private static final String REQUEST_URI = "/onca/xml";
	private static final String AWS_ACCESS_KEY_ID = "YOUR_AWS_ACCESS_KEY_ID";
	private static final String AWS_SECRET_KEY = "YOUR_AWS_SECRET_KEY";
	private static final String ASSOCIATE_TAG = "YOUR_ASSOCIATE_TAG";

	/**
	 * Returns the sales rank, or 0 when the answer holds none (an unknown ASIN is answered with
	 * errors and no Item). Other errors are thrown; Item's constructor catches them.
	 */
	public static int Lookup(String asin)
	{
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations to keep external entities out
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = dbf.newDocumentBuilder().parse(SignedUrl(asin));
			Node rank = ParseXML.SelectFirstNode("/ItemLookupResponse/Items/Item/SalesRank", doc.getDocumentElement());
			return rank==null ? 0 : Integer.parseInt(rank.getTextContent().trim());
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Parameters sorted by name and percent-encoded; the signature is the Base64 HMAC-SHA256 of
	 * "GET\nhost\nuri\n" followed by that query.
	 */
	private static String SignedUrl(String asin) throws Exception
	{
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));

		Map<String, String> params = new TreeMap<String, String>();
		params.put("Service", "AWSECommerceService");
		params.put("Operation", "ItemLookup");
		params.put("ItemId", asin);
		params.put("ResponseGroup", "SalesRank");
		params.put("Version", "2013-08-01");
		params.put("AWSAccessKeyId", AWS_ACCESS_KEY_ID);
		params.put("AssociateTag", ASSOCIATE_TAG);
		params.put("Timestamp", utc.format(new Date()));

		String query = "";
		for(Map.Entry<String, String> param : params.entrySet())
		{
			query += (query.length()>0?"&":"")+PercentEncode(param.getKey())+"="+PercentEncode(param.getValue());
		}

		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(AWS_SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		byte[] hmac = mac.doFinal(("GET\n"+ENDPOINT+"\n"+REQUEST_URI+"\n"+query).getBytes(StandardCharsets.UTF_8));
		String signature = Base64.getEncoder().encodeToString(hmac);
		return "http://"+ENDPOINT+REQUEST_URI+"?"+query+"&Signature="+PercentEncode(signature);
	}

	/**
	 * RFC 3986: only letters, digits and "-_.~" stay as they are.
	 */
	private static String PercentEncode(String s) throws Exception
	{
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
