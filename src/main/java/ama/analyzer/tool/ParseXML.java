/*
 * Parses the XML returned by a fixed request URL and prints the text of the first IsValid node
 * under CartCreateResponse/Cart/Request, or "null" if there is none. Both helpers evaluate an
 * XPath expression against any DOM context node, using one XPath instance shared by the class.
 */
package ama.analyzer.tool;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParseXML
{
	private static XPath xpath = XPathFactory.newInstance().newXPath();
	
	/**
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 * @throws IOException 
	 */
	public static void main(String[] argv) throws ParserConfigurationException, SAXException, IOException
	{
        DocumentBuilderFactory dbf =
                DocumentBuilderFactory.newInstance();
        // Reject DOCTYPE declarations to keep external entities out
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder db = dbf.newDocumentBuilder();
		// DocumentBuilder.parse treats a string argument as a URI, so this fetches the response
		// over HTTP and throws IOException or SAXException if the fetch or the parse fails.
		Document doc = db.parse("http://ecs.amazonaws.com/onca/xml?AWSAccessKeyId=YOUR_AWS_ACCESS_KEY_ID&AssociateTag=null&Item.1.OfferListingId=ziCnOIMBjVFbZ0SPtB4pZGYC4BBfET8%252FHy5aSht62bMwLo9Vqw4IijWvpm9OoQ9PQie6o4jnL1MwZheqJzMgmtsOwjEW3ji2hOhgdkzT%252BtMo9T%252FXCTligz5Odr1HNsm6&Item.1.Quantity=1&Item.2.OfferListingId=rQTuX0YFNhhfh2OKkDyFnIH2oFVvykI77HwSgxBZD4zutRr%252FrcPUcm%252Fu6EK%252FMSMt8aaV%252FMZCKDnokEfWz6R5twb%252F6N4AH0%252F5jYfWjgI26cOAfhWh12cRHIf4IWHzIACa&Item.2.Quantity=1&Operation=CartCreate&Service=AWSECommerceService&Timestamp=2014-09-14T03%3A36%3A33Z&Version=2013-08-01&Signature=YOUR_REQUEST_SIGNATURE");
		
        Element root = doc.getDocumentElement();
        Node msg = SelectFirstNode("/CartCreateResponse/Cart/Request/IsValid", root);
        System.out.println(msg==null?"null":msg.getTextContent());
	}
    /**
     * Returns every match as a NodeList, or null when the expression cannot be compiled or
     * evaluated, in which case the exception is only printed.
     */
    public static NodeList SelectNodes(String express, Object source) {
        NodeList result = null;
        try {
            result = (NodeList) xpath.evaluate(express, source, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return result;
    }
	
    /**
     * Returns the first node of the result, or null when nothing matches or the expression fails,
     * so callers must check for null as main does.
     */
    public static Node SelectFirstNode(String express, Object source)
    {
        NodeList result = null;
        try
        {
            result = (NodeList) xpath.evaluate(express, source, XPathConstants.NODESET);
        } catch (XPathExpressionException e)
        {
            e.printStackTrace();
        }
        if(result!=null && result.getLength()>0)
        	return result.item(0);
        else
        	return null;
    }
}
