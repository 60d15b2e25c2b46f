/*
 * Mutable holder for the seller link text and title that ExtractBuyboxSeller fills, and either
 * field may stay null.
 */
package ama.analyzer.tool;

class BuyboxItem
{
	private  String buyboxseller;
	private  String itemname;

	public String getBuyboxseller()
	{
		return buyboxseller;
	}
	public void setBuyboxseller(String seller)
	{
		this.buyboxseller = seller;
	}
	public String getItemname()
	{
		return itemname;
	}
	public void setItemname(String itemname)
	{
		this.itemname = itemname;
	}
}
