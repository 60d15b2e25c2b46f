/*
 * Scrapes one product page for an ASIN into a mutable record and prints it as a tab-separated row.
 * The constructor builds the /dp/ URL and loads it once. It fills name, brand, price and
 * fulfilment type from fixed element ids, then gets the rank from SalesRankLookup. ShopItem reuses
 * the static extractors, and print emits its columns in the order PrintHeader names them.
 */
package ama.analyzer.tool;

import com.amazon.advertising.api.tool.SalesRankLookup;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

public class Item
{
	private  String ASIN;
	private  String itemUrl;
	private  String itemName;
	private  String itemBrand;
	private  float itemBuyboxPrice;
	private  String itemFullfillmentType;
	private  int itemSalesRank;
	private  String productGroup;
	private  String itemBuyboxSeller;
	
	public  static String ITEM_FULLFILLMENT_TYPE_FBA = "FBA";
	public  static String ITEM_FULLFILLMENT_TYPE_FBM = "FBM";
	
	public static void main(String[] args)
	{
		String asin = "B003Y6NP72";
		Item item = new Item(asin);

		System.out.println("ASIN: "+item.getASIN());
		System.out.println("URL: "+item.getItemUrl());
		System.out.println("Name: "+item.getItemName());
		System.out.println("Brand: "+item.getItemBrand());
		System.out.println("FullfillmentType: "+item.getItemFullfillmentType());
		System.out.println("BuyboxPrice: "+item.getItemBuyboxPrice());
		System.out.println("SalesRank: "+item.getItemSalesRank());
	}

	public Item()
	{
	}
	
	/**
	 * The steps run in order inside one try, so the first exception stops the rest. For example,
	 * if the brand element is missing, the name is set but price, fulfilment type and rank keep 0
	 * or null. A null ASIN returns at once with every field at its default.
	 */
	public Item(String asin)
	{
		if(asin==null)
			return ;
		
		setASIN(asin);
		setItemUrl("http://www.amazon.com/dp/"+asin);
		
		WebClient webClient = new WebClient();
		try
		{
			HtmlPage page = webClient.getPage(getItemUrl());
			setItemName(Item.ExtractName(page));
			setItemBrand(Item.ExtractBrand(page));
			setItemBuyboxPrice(ExtractBuyboxPrice(page));
			setItemFullfillmentType(ExtractFullfillmentType(page));
			setItemSalesRank(Item.GetSalesRank(getASIN()));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			webClient.closeAllWindows();
		}
	}

	public String getASIN()
	{
		return ASIN;
	}

	public void setASIN(String aSIN)
	{
		ASIN = aSIN;
	}

	public String getItemUrl()
	{
		return itemUrl;
	}

	public void setItemUrl(String itemUrl)
	{
		this.itemUrl = itemUrl;
	}

	public String getItemName()
	{
		return itemName;
	}

	public void setItemName(String itemName)
	{
		this.itemName = itemName;
	}

	public String getItemBrand()
	{
		return itemBrand;
	}

	public void setItemBrand(String itemBrand)
	{
		this.itemBrand = itemBrand;
	}

	public float getItemBuyboxPrice()
	{
		return itemBuyboxPrice;
	}

	public void setItemBuyboxPrice(float itemBuyboxPrice)
	{
		this.itemBuyboxPrice = itemBuyboxPrice;
	}

	public String getItemFullfillmentType()
	{
		return itemFullfillmentType;
	}

	public void setItemFullfillmentType(String itemFullfillmentType)
	{
		this.itemFullfillmentType = itemFullfillmentType;
	}

	public int getItemSalesRank()
	{
		return itemSalesRank;
	}

	public void setItemSalesRank(int salesRank)
	{
		this.itemSalesRank = salesRank;
	}

	public String getProductGroup()
	{
		return productGroup;
	}

	public void setProductGroup(String productGroup)
	{
		this.productGroup = productGroup;
	}

	/**
	 * Each extractor looks up a fixed id and throws NullPointerException when the page lacks it,
	 * leaving the handling to the caller's catch.
	 */
	protected static String ExtractName(HtmlPage page)
	{
		return page.getElementById("productTitle").asText().trim();
	}

	protected static String ExtractBrand(HtmlPage page)
	{
		return page.getElementById("brand").asText().trim();
	}

	/**
	 * Any merchant-info text that does not begin with the phrase below, including empty text, is
	 * classed as FBA.
	 */
	protected static String ExtractFullfillmentType(HtmlPage page)
	{
		String s = page.getElementById("merchant-info").asText().trim();
		if(s.startsWith("Ships from and sold by"))
			return Item.ITEM_FULLFILLMENT_TYPE_FBM;
		else
			return Item.ITEM_FULLFILLMENT_TYPE_FBA;
	}

	/**
	 * Adds the item price to the shipping fee, both parsed from their price blocks. Commas are
	 * removed first, then the greedy pattern keeps the number after the last dollar sign. For
	 * example, "$1,299.99" gives 1299.99, and "+ $4.49 shipping" adds 4.49 for a total of about
	 * 1303.48. Text with no dollar sign is left unchanged, so Float.valueOf throws
	 * NumberFormatException.
	 */
	protected static float ExtractBuyboxPrice(HtmlPage page)
	{
		float price = 0;
		float shipfee = 0;

		price = Float.valueOf(page.getElementById("priceblock_ourprice").asText().trim().replace(",", "").replaceAll(".*\\$(\\d+.?\\d*).*", "$1"));
		String shipfeestr = page.getElementById("ourprice_shippingmessage").asText();
		// A shipping message containing "FREE Shipping" adds nothing.
		if(!shipfeestr.contains("FREE Shipping"))
		{
			shipfee = Float.valueOf(shipfeestr.replace(",", "").replaceAll(".*\\$(\\d+.?\\d*).*", "$1"));
		}
		return price + shipfee;
	}

	protected static int GetSalesRank(String asin)
	{
		return SalesRankLookup.Lookup(asin);
	}

	public String getItemBuyboxSeller()
	{
		return itemBuyboxSeller;
	}

	public void setItemBuyboxSeller(String itemBuyboxSeller)
	{
		this.itemBuyboxSeller = itemBuyboxSeller;
	}



	/**
	 * Nulls print as "null" and unset numbers as 0.0 or 0, so a missing value still fills its
	 * column in PrintHeader's order.
	 */
	public String print()
	{
		String str = "";
		str += (getASIN()==null?"null":getASIN())+"\t";
		str += getItemBuyboxPrice()+"\t";
		str += (getItemSalesRank())+"\t";
		str += (getItemFullfillmentType()==null?"null":getItemFullfillmentType())+"\t";
		str += (getItemName()==null?"null":getItemName())+"\t";
		str += (getItemBrand()==null?"null":getItemBrand())+"\t";
		str += (getProductGroup()==null?"null":getProductGroup())+"\t";
		str += (getItemUrl()==null?"null":getItemUrl())+"\n";
		return str;
	}

	public static String PrintHeader()
	{
		String str = "";
		str += ("Asin"+"\t");
		str += ("BuyboxPrice"+"\t");
		str += ("SalesRank"+"\t");
		str += ("Fullfillment"+"\t");
		str += ("Name"+"\t");
		str += ("Brand"+"\t");
		str += ("ProductGroup"+"\t");
		str += ("Url"+"\n");
		return str;		
	}

}
