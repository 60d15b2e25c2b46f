/*
 * Reads ASINs, one per line, from the file named by the first argument, looks up each product page
 * and writes an HTML table of ASIN, seller and linked title to result.html. main reads the whole
 * list first, then calls ExtractBuyboxSeller for each ASIN, and every cell passes through
 * escapeHtml.
 */
package ama.analyzer.tool;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.DomNode;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class BuyboxChecker
{

	/**
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException
	{
		if(args.length==0)
		{
			System.out.println("ASIN file not given!");
			return ;
		}
		
		List<String> asinlist = new ArrayList<String>();
		BufferedReader buffReader = new BufferedReader(new InputStreamReader(new FileInputStream(args[0])));
		String line = buffReader.readLine();
		
		while(line!=null)
		{
			line = line.trim();
			// Blank lines (after trimming) and lines starting with "#" are skipped, while a
			// repeated ASIN stays in the list and gets its own fetch and row.
			if(line.length()>0 && !line.startsWith("#"))
			{
				asinlist.add(line);
			}
			line = buffReader.readLine();
		}
		buffReader.close();
		
		FileWriter logfile = new FileWriter("result.html");
		// Header
		logfile.write("<html><head><style>table td{border:1px solid #ccc}a:link a:hover a:active a:visited{color:#FFF}</style></head><body>");
		logfile.write("<br/><br/><center><h2>Buybox Checker</h2></center><br/><br/>");
		logfile.write("<center><table style=\"align:center;width:1000px;\"><tr><td><strong>ASIN</strong></td><td><strong>Buybox Seller</strong></td><td><strong>Url</strong></td></tr>");
		for(String asin : asinlist)
		{
			String url =  "http://www.amazon.com/dp/"+asin;
			BuyboxItem bi = ExtractBuyboxSeller(url);
			// A seller still null after every try is shown as "Amazon", and a null title is shown
			// as "null".
			logfile.write("<tr><td>"+escapeHtml(asin)+"</td><td>"+escapeHtml(bi.getBuyboxseller()==null?"Amazon":bi.getBuyboxseller())+"</td><td><a target=\"_blank\" href=\""+escapeHtml(url)+"\">"+escapeHtml(bi.getItemname())+"</a></td></tr>");
		}
		logfile.write("</table></center>");
		// End
		logfile.write("</body></html>");
		logfile.close();
	}

	/**
	 * Replaces &, <, >, " and ' with entities so scraped text cannot break the table markup or the
	 * quoted href. For example, a & "b" becomes a &amp; &quot;b&quot;. A null argument becomes
	 * "null" through String.valueOf.
	 */
	private static String escapeHtml(String text)
	{
		String s = String.valueOf(text);
		StringBuilder sb = new StringBuilder(s.length());
		for(int i=0;i<s.length();i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	

	/**
	 * Makes up to five page loads, each with a fresh client that has CSS and JavaScript off, and
	 * stops as soon as a seller is found. The seller is the text of the first direct <a> child of
	 * merchant-info. A missing element throws, is printed and uses up one try. A title set on an
	 * earlier try stays set, and if no try finds a seller, the seller stays null.
	 */
	public static BuyboxItem ExtractBuyboxSeller(String url)
	{
		BuyboxItem bi = new BuyboxItem();
		String buyboxseller = null;
		int	MAX_TRY = 5;
		while(MAX_TRY>0)
		{
			WebClient webClient = new WebClient(BrowserVersion.FIREFOX_24);
			try
			{
				System.out.println("VISIT: "+url);
				webClient.getOptions().setCssEnabled(false);
				webClient.getOptions().setJavaScriptEnabled(false);
				webClient.getOptions().setThrowExceptionOnScriptError(false);
				HtmlPage page = webClient.getPage(url);
				bi.setItemname(page.getElementById("productTitle").asText()); 

				DomElement merchantInfo = page.getElementById("merchant-info");
				for(DomNode dn=merchantInfo.getFirstChild();dn!=null;dn=dn.getNextSibling())
				{
					if(dn.getNodeName().equals("a"))
					{
						buyboxseller = dn.asText();
						bi.setBuyboxseller(buyboxseller);
						break;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				webClient.closeAllWindows();
			}
			if(buyboxseller!=null)
				break;
			MAX_TRY--;
		}
		return bi;
	}

	
}
