/*
 * Runs the analyzer's command-line tools and lookup classes end to end against one stub server
 * process shared by the whole class. The process is started before any test, is polled until its
 * port answers, and is destroyed after the last test. An @After hook deletes the files the tools
 * write into the working directory. The stdout helper captures what a tool prints so its messages
 * can be asserted.
 */
package ama.analyzer.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.advertising.api.tool.SalesRankLookup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs each program against stubs/AmazonStub.java, which these tests start on port 80 and which
 * serves stubs/catalog.tsv; the JVM resolves the shop and the API to it through stubs/hosts.
 */
public class JobsTest
{
	private static Process stub;

	@BeforeClass
	public static void startStub() throws Exception
	{
		// Launches the stub with the running JVM's own java binary in single-file source mode.
		// inheritIO makes the stub's log appear in the test output.
		stub = new ProcessBuilder(System.getProperty("java.home")+"/bin/java", "stubs/AmazonStub.java").inheritIO().start();
		// Tries up to 150 times, 200 ms apart, so setup gives up after about 30 seconds.
		for(int i=0;i<150;i++)
		{
			try(Socket s = new Socket("127.0.0.1", 80))
			{
				// A successful connect means the server is listening; try-with-resources closes
				// the probe socket before setup returns.
				return;
			}
			catch(Exception e)
			{
				Thread.sleep(200);
			}
		}
		throw new IllegalStateException("stub did not start");
	}

	@AfterClass
	public static void stopStub()
	{
		stub.destroy();
	}

	@After
	public void removeOutputs()
	{
		// Deletes result.html and every *.log.txt and *.ult.txt left in the working directory.
		// This lets the next test find only its own output; the list test expects exactly one
		// .ult.txt file.
		for(File f : new File(".").listFiles())
		{
			if(f.getName().equals("result.html") || f.getName().endsWith(".log.txt") || f.getName().endsWith(".ult.txt"))
				f.delete();
		}
	}

	/**
	 * Swaps System.out for an autoflushing in-memory stream and restores it in finally, even if
	 * the run throws. The captured bytes are then decoded with the default charset.
	 */
	private static String stdout(Callable<?> run) throws Exception
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			run.call();
		}
		finally
		{
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	public void buyboxCheckerWritesEachSellerAndAmazonForItsOwnOffer() throws Exception
	{
		assertTrue(stdout(() -> { BuyboxChecker.main(new String[0]); return null; }).contains("ASIN file not given!"));
		assertFalse(new File("result.html").exists());

		File asins = File.createTempFile("asins", ".txt");
		// The input holds a comment line, a blank line and an ASIN with surrounding spaces. The
		// final count of three rows shows that only real ASINs become rows.
		Files.writeString(asins.toPath(), "# buybox check\nB003Y6NP72\n\n  B007W1QBO4  \nB00BOOK001\n");
		BuyboxChecker.main(new String[]{asins.getPath()});
		asins.delete();
		String html = Files.readString(new File("result.html").toPath());
		assertTrue(html.contains("<td>B003Y6NP72</td><td>Bottle Shop</td>"));
		assertTrue(html.contains("<td>B007W1QBO4</td><td>Charge Mart</td>"));
		assertTrue(html.contains("<td>B00BOOK001</td><td>Amazon</td>"));
		assertTrue(html.contains(">Field Guide to Birds</a>"));
		// Counts occurrences of "<td>B0": three matches split the page into four pieces, so
		// length-1 is 3.
		assertEquals(3, html.split("<td>B0").length-1);
	}

	@Test
	public void itemReadsThePageAndTheSalesRank()
	{
		Item item = new Item("B003Y6NP72");
		assertEquals("Stainless Steel Water Bottle, 24 oz", item.getItemName());
		assertEquals("Hydro Trail", item.getItemBrand());
		assertEquals(17.48f, item.getItemBuyboxPrice(), 0.001);
		assertEquals(Item.ITEM_FULLFILLMENT_TYPE_FBM, item.getItemFullfillmentType());
		assertEquals(1523, item.getItemSalesRank());
		assertEquals(Item.ITEM_FULLFILLMENT_TYPE_FBA, new Item("B007W1QBO4").getItemFullfillmentType());

		// An ASIN the stub does not know leaves the name null and the price and rank at 0, with no
		// exception.
		Item unknown = new Item("B000000000");
		assertNull(unknown.getItemName());
		assertEquals(0f, unknown.getItemBuyboxPrice(), 0);
		assertEquals(0, unknown.getItemSalesRank());
	}

	@Test
	public void shopItemReadsTheSellersOffer()
	{
		ShopItem item = new ShopItem("B007W1QBO4", "A3U7QKJ379DGCT");
		assertEquals(22.49f, item.getShopItemPrice(), 0.001);
		assertEquals(Item.ITEM_FULLFILLMENT_TYPE_FBM, item.getShopItemFullfillmentType());
		// print() writes the Item columns, then the seller's ?m= offer URL, price and fulfilment,
		// tab-separated and ending in a newline. Here the ASIN's first offer is FBA while this
		// seller's own offer is FBM.
		assertEquals("B007W1QBO4\thttp://www.amazon.com/dp/B007W1QBO4\tDual USB Wall Charger\tVoltix\t19.99\tFBA\t842\t"
				+"http://www.amazon.com/dp/B007W1QBO4/?m=A3U7QKJ379DGCT\t22.49\tFBM\n", item.print());
	}

	@Test
	public void listShopItemsWritesEveryItemOfTheSellerAcrossPages() throws Exception
	{
		ListShopItems.main(new String[0]);
		File[] results = new File(".").listFiles((dir, name) -> name.endsWith(".ult.txt"));
		assertEquals(1, results.length);
		assertTrue(new File(results[0].getName().replace(".ult.txt", ".log.txt")).exists());
		List<String> rows = Files.readAllLines(results[0].toPath());
		// readAllLines strips line ends, so the newline is added back before comparing with the
		// header.
		assertEquals(ShopItem.PrintHeader(), rows.get(0)+"\n");
		// One header line and four items: with the stub's page size of three, this requires
		// reading a second page.
		assertEquals(5, rows.size());
		String[] asins = new String[4];
		for(int i=0;i<4;i++)
			asins[i] = rows.get(i+1).split("\t")[0];
		// Sorted because the order of the rows is not asserted.
		Arrays.sort(asins);
		assertEquals(Arrays.asList("B003Y6NP72", "B007W1QBO4", "B00EARBUD9", "B00HDMI4K1"), Arrays.asList(asins));
	}

	@Test
	public void parseXMLAndSalesRankLookupAskTheAPI() throws Exception
	{
		assertEquals("True", stdout(() -> { ParseXML.main(new String[0]); return null; }).trim());
		assertEquals(12077, SalesRankLookup.Lookup("B00EARBUD9"));
		// The stub answers an unknown ItemId with Errors and no Item, so Lookup returns 0 instead
		// of throwing.
		assertEquals(0, SalesRankLookup.Lookup("B000000000"));
	}
}
