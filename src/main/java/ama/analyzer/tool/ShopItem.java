/*
 * Extends the product record with the price and fulfilment type offered by one merchant, read from
 * the product page filtered to that merchant's id. Construction loads two pages. The Item
 * constructor first fills the general fields and sales rank, then a second load of the merchant
 * URL fills the shop fields using the same extractors. print and PrintHeader produce ten matching
 * tab-separated columns.
 */
package ama.analyzer.tool;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

public class ShopItem extends Item
{
	private  String shopItemUrl;
	private  String shopItemFullfillmentType;
	private  float shopItemPrice;
	
	
	public static void main(String[] args)
	{
		String asin = "B007W1QBO4";
		String shopid = "A3U7QKJ379DGCT";
		ShopItem item = new ShopItem(asin, shopid);
		
		System.out.print(item.print());
	}

	
	public ShopItem(String asin, String shopid)
	{
		super(asin);
		shopItemUrl = "http://www.amazon.com/dp/"+asin+"/?m="+shopid;
		
		WebClient webClient = new WebClient();
		try
		{
			// With this option, an error status code returns the page instead of throwing, so the
			// extractors still run on it. Any failure there is printed. Because the price is set
			// before the fulfilment type, a price failure leaves both shop fields at 0 and null.
			webClient.getOptions().setThrowExceptionOnFailingStatusCode(false);
			HtmlPage page = webClient.getPage(getShopItemUrl());
			setShopItemPrice(Item.ExtractBuyboxPrice(page));
			setShopItemFullfillmentType(Item.ExtractFullfillmentType(page));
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
	

	public String getShopItemUrl()
	{
		return shopItemUrl;
	}

	public void setShopItemUrl(String shopItemUrl)
	{
		this.shopItemUrl = shopItemUrl;
	}

	public String getShopItemFullfillmentType()
	{
		return shopItemFullfillmentType;
	}

	public void setShopItemFullfillmentType(String shopItemFullfillmentType)
	{
		this.shopItemFullfillmentType = shopItemFullfillmentType;
	}

	public float getShopItemPrice()
	{
		return shopItemPrice;
	}

	public void setShopItemPrice(float shopItemPrice)
	{
		this.shopItemPrice = shopItemPrice;
	}

	
	@Override
	public String print()
	{
		String str="";
		str += (getASIN()==null?"null":getASIN())+"\t";
		str += (getItemUrl()==null?"null":getItemUrl())+"\t";
		str += (getItemName()==null?"null":getItemName())+"\t";
		str += (getItemBrand()==null?"null":getItemBrand())+"\t";
		str += getItemBuyboxPrice()+"\t";
		str += (getItemFullfillmentType()==null?"null":getItemFullfillmentType())+"\t";
		str += (getItemSalesRank())+"\t";
		str += (getShopItemUrl()==null?"null":getShopItemUrl())+"\t";
		str += (getShopItemPrice())+"\t";
		str += (getShopItemFullfillmentType()==null?"null":getShopItemFullfillmentType())+"\n";
		return str;
	}
	
	/**
	 * Hides Item.PrintHeader instead of overriding it, so the class named in the call decides
	 * which header is produced.
	 */
	public static String PrintHeader()
	{
		String str = "";
		str += ("Asin"+"\t");
		str += ("Url"+"\t");
		str += ("Name"+"\t");
		str += ("Brand"+"\t");
		str += ("BuyboxPrice"+"\t");
		str += ("Fullfillment"+"\t");
		str += ("SalesRank"+"\t");
		str += ("ShopUrl"+"\t");
		str += ("ShopPrice"+"\t");
		str += ("ShopFullfillment"+"\n");
		
		return str;		
	}

}
