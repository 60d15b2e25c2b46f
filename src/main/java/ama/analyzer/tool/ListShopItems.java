/*
 * Collects the ASINs listed on the first five result pages of one merchant, then builds a ShopItem
 * for each one and writes its row to a results file. Two files named by a random UUID are opened:
 * a timestamped log, and a tab-separated result file headed by ShopItem.PrintHeader. Both are
 * flushed after each step, so if the run stops partway, the rows and log lines already written
 * stay on disk.
 */
package ama.analyzer.tool;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.DomNodeList;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ListShopItems
{
	public static void main(String args[]) throws IOException
	{	
		int pnum = 5;
		String pattern = "http://www.amazon.com/s/ref=sr_pg_<PAGENUM>?me=A3U7QKJ379DGCT&rh=i%3Amerchant-items&page=<PAGENUM>&ie=UTF8&qid=1402649576&lo=merchant-items";

		String shopid = "A3U7QKJ379DGCT";

		// Files
		UUID uid = UUID.randomUUID();
		String log = uid+".log.txt";
		String rlt = uid+".ult.txt";
		FileWriter logfile = new FileWriter(log);
		FileWriter rltfile = new FileWriter(rlt);

		// Construct static url list
		List<String> listpages = new ArrayList<String>();
		// Page numbers run from 1 through pnum, and each <PAGENUM> in the pattern is replaced, so
		// idx 3 gives sr_pg_3 and page=3.
		for(int idx=1;idx<pnum+1;idx++)
		{
			String listurl = (pattern.replaceAll("<PAGENUM>", idx+""));
			listpages.add(listurl);

			logfile.write("["+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())+"]");
			logfile.write("["+listpages.size()+"]");
			logfile.write("AddListUrl: "+listurl+"\n");
			logfile.flush();
		}

		// Extract items from webpages
		Set<String> asins = new HashSet<String>();
		for(String listpage:listpages)
		{
			logfile.write("["+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())+"]"+"[Get ASINS]"+listpage+"\n");
			logfile.flush();

			Set<String> items = ExtractItems(listpage);
			asins.addAll(items);
			logfile.write("["+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())+"]"+"[ASINS Got]"+items.size()+" [ASINS Total]"+ asins.size()+"\n");
			for(String item:items)
			{				
				logfile.write(item+"\n");
			}
			logfile.flush();
		} 

		// Parse items then
		rltfile.write(ShopItem.PrintHeader());
		rltfile.flush();

		logfile.write("["+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())+"]"+"[Job Started]"+asins.size()+"\n");
		logfile.flush();

		for(String asin:asins)
		{
			logfile.write("["+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())+"]"+"[Item Lookup]"+asin+"\n");
			logfile.flush();
			
			ShopItem si = new ShopItem(asin,shopid);
			rltfile.write(si.print());
			rltfile.flush();
		}
		logfile.write("["+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())+"]"+"[Job Done]"+"\n");

		// log end
		logfile.close();
		rltfile.close();
	}

	/**
	 * Loads the page up to five times until at least one ASIN is found. Each li whose id starts
	 * with "result_" adds its name attribute. An exception is printed, and that try counts as
	 * failed only if nothing was collected. After five empty tries, an empty set is returned.
	 */
	public static Set<String> ExtractItems(String url)
	{
		Set<String> asins = new HashSet<String>();

		int	MAX_TRY = 5;
		while(MAX_TRY>0 && asins.size()==0)					
		{
			WebClient webClient = new WebClient(BrowserVersion.CHROME);
			try
			{
				HtmlPage page = webClient.getPage(url);

				DomNodeList<DomElement> listItems = page.getElementsByTagName("li");
				for(int i=0;i<listItems.size();i++)
				{
					Node node = listItems.item(i);
					NamedNodeMap attrs = node.getAttributes();
					if(attrs.getNamedItem("id")!=null && attrs.getNamedItem("id").getNodeValue().startsWith("result_"))
					{
						asins.add(attrs.getNamedItem("name").getNodeValue());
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
			if(asins.size()==0)
				MAX_TRY--;
		}
		return asins;
	}


}
