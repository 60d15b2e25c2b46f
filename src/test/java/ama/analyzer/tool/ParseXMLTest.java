/*
 * Checks ParseXML's XPath helpers on a two-item document: SelectNodes returns every match,
 * SelectFirstNode the first in document order or null when nothing matches.
 */
package ama.analyzer.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ParseXMLTest
{
	@Test
	public void selectsMatchesAndReturnsNullWhenNothingMatchesOrTheExpressionFails() throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<Items><Item><ASIN>A1</ASIN></Item><Item><ASIN>A2</ASIN></Item></Items>")));

		assertEquals(2, ParseXML.SelectNodes("/Items/Item/ASIN", doc.getDocumentElement()).getLength());
		assertEquals("A1", ParseXML.SelectFirstNode("/Items/Item/ASIN", doc.getDocumentElement()).getTextContent());
		assertNull(ParseXML.SelectFirstNode("/Items/Item/SalesRank", doc.getDocumentElement()));
		// "/Items/[" is not valid XPath; both helpers must return null for it instead of throwing.
		assertNull(ParseXML.SelectNodes("/Items/[", doc));
		assertNull(ParseXML.SelectFirstNode("/Items/[", doc));
	}
}
