// Stand-in for the two outside servers the programs reach: the web shop at www.amazon.com
// (product pages, one seller's offer, a seller's item list) and the Product Advertising API at
// ecs.amazonaws.com/onca/xml (ItemLookup, CartCreate). Every answer is built from the catalog
// file; signatures are not checked. Start: java stubs/AmazonStub.java [catalog-file]
// It listens on 127.0.0.1 port 80; stubs/hosts points both host names there.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the tab-separated catalog lines, skipping blank and #-prefixed ones, into the shared
 * offers list in main before the server starts. Handle then routes each request by path to the XML
 * operations, to a product page, or to a seller's paged item list. ItemLookup, product pages and
 * list pages find their catalog lines through Offer. Replies go out through Send, while an
 * exception only prints its trace and closes the exchange without a reply.
 */
public class AmazonStub
{
	// Columns of a catalog line.
	static final int ASIN = 0, TITLE = 1, BRAND = 2, RANK = 3, SELLER_ID = 4, SELLER_NAME = 5, PRICE = 6, SHIPPING = 7, FULFILMENT = 8;
	static final int PAGE_SIZE = 3;
	static List<String[]> offers = new ArrayList<String[]>();

	public static void main(String[] args) throws Exception
	{
		for(String line : Files.readAllLines(Paths.get(args.length>0 ? args[0] : "stubs/catalog.tsv")))
		{
			if(!line.isBlank() && !line.startsWith("#"))
				offers.add(line.split("\t"));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", AmazonStub::Handle);
		server.start();
		System.out.println("AmazonStub serving "+offers.size()+" offers on 127.0.0.1:80");
	}

	static void Handle(HttpExchange ex)
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = Query(ex.getRequestURI().getRawQuery());
			if(path.equals("/onca/xml"))
				Xml(ex, q);
			else if(path.startsWith("/dp/"))
				ProductPage(ex, path.split("/")[2], q.get("m"));
			else if(path.startsWith("/s/"))
				ListPage(ex, q.get("me"), Integer.parseInt(q.getOrDefault("page", "1")));
			else
				Send(ex, 404, "text/html", "<html><body>Not found</body></html>");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ex.close();
		}
	}

	static Map<String, String> Query(String raw)
	{
		Map<String, String> q = new HashMap<String, String>();
		for(String pair : raw==null ? new String[0] : raw.split("&"))
		{
			int eq = pair.indexOf('=');
			if(eq>0)
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq+1), StandardCharsets.UTF_8));
		}
		return q;
	}

	/** The ASIN's first catalog line, or that seller's line when sellerId is given. */
	static String[] Offer(String asin, String sellerId)
	{
		for(String[] o : offers)
		{
			if(o[ASIN].equals(asin) && (sellerId==null || o[SELLER_ID].equals(sellerId)))
				return o;
		}
		return null;
	}

	static void ProductPage(HttpExchange ex, String asin, String sellerId) throws Exception
	{
		String[] o = Offer(asin, sellerId);
		if(o==null)
		{
			Send(ex, 404, "text/html", "<html><body>Page not found</body></html>");
			return;
		}
		String seller = "<a href=\"/shops/"+Esc(o[SELLER_ID])+"\">"+Esc(o[SELLER_NAME])+"</a>";
		String merchant = o[SELLER_NAME].equals("Amazon.com") ? "Ships from and sold by Amazon.com."
				: o[FULFILMENT].equals("FBA") ? "Sold by "+seller+" and Fulfilled by Amazon."
				: "Ships from and sold by "+seller+".";
		String shipping = Double.parseDouble(o[SHIPPING])>0 ? "+ $"+o[SHIPPING]+" shipping" : "FREE Shipping";
		Send(ex, 200, "text/html", "<html><head><title>"+Esc(o[TITLE])+"</title></head><body>"
				+"<h1><span id=\"productTitle\">"+Esc(o[TITLE])+"</span></h1>"
				+"<a id=\"brand\" href=\"/b\">"+Esc(o[BRAND])+"</a>"
				+"<table><tr><td>Price:</td><td><span id=\"priceblock_ourprice\">$"+Esc(o[PRICE])+"</span>"
				+"<span id=\"ourprice_shippingmessage\">"+shipping+"</span></td></tr></table>"
				+"<div id=\"merchant-info\">"+merchant+"</div></body></html>");
	}

	static void ListPage(HttpExchange ex, String sellerId, int page) throws Exception
	{
		Set<String> asins = new LinkedHashSet<String>();
		for(String[] o : offers)
		{
			if(o[SELLER_ID].equals(sellerId))
				asins.add(o[ASIN]);
		}
		StringBuilder html = new StringBuilder("<html><body><ul>");
		List<String> all = new ArrayList<String>(asins);
		for(int k=(page-1)*PAGE_SIZE; k<Math.min(all.size(), page*PAGE_SIZE); k++)
		{
			html.append("<li id=\"result_"+k+"\" name=\""+Esc(all.get(k))+"\">"+Esc(Offer(all.get(k), null)[TITLE])+"</li>");
		}
		Send(ex, 200, "text/html", html+"</ul></body></html>");
	}

	static void Xml(HttpExchange ex, Map<String, String> q) throws Exception
	{
		String body;
		if("ItemLookup".equals(q.get("Operation")))
		{
			String asin = q.getOrDefault("ItemId", "");
			String[] o = Offer(asin, null);
			body = "<ItemLookupResponse><Items><Request><IsValid>True</IsValid>"
					+(o==null ? "<Errors><Error><Code>AWS.InvalidParameterValue</Code><Message>"+Esc(asin)+" is not a valid value for ItemId.</Message></Error></Errors></Request>"
					: "</Request><Item><ASIN>"+Esc(asin)+"</ASIN><SalesRank>"+Esc(o[RANK])+"</SalesRank></Item>")
					+"</Items></ItemLookupResponse>";
		}
		else if("CartCreate".equals(q.get("Operation")))
		{
			Set<String> items = new LinkedHashSet<String>();
			for(String key : q.keySet())
			{
				if(key.matches("Item\\.\\d+\\.\\w+"))
					items.add(key.split("\\.")[1]);
			}
			boolean valid = !items.isEmpty();
			for(String n : items)
			{
				String qty = q.getOrDefault("Item."+n+".Quantity", "0");
				valid &= !q.getOrDefault("Item."+n+".OfferListingId", "").isEmpty() && qty.matches("\\d+") && Integer.parseInt(qty)>0;
			}
			body = "<CartCreateResponse><Cart><Request><IsValid>"+(valid ? "True" : "False")+"</IsValid></Request></Cart></CartCreateResponse>";
		}
		else
		{
			Send(ex, 400, "text/xml", "<?xml version=\"1.0\"?><Error><Code>InvalidOperation</Code></Error>");
			return;
		}
		Send(ex, 200, "text/xml", "<?xml version=\"1.0\"?>"+body);
	}

	static void Send(HttpExchange ex, int status, String type, String body) throws Exception
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type+"; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try(OutputStream out = ex.getResponseBody())
		{
			out.write(bytes);
		}
	}

	static String Esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
