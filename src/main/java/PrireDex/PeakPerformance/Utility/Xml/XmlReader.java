/*
 * Parses an XML string into a DOM once, then looks up nodes by XPath and reads their attributes.
 */
package PrireDex.PeakPerformance.Utility.Xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XmlReader
{
	private Document            document           = null;
	
	public XmlReader( String xml ) throws Exception
	{
		this.document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new InputSource( new StringReader( xml ) ) );
	}
	
	public Node getNode( String xpath ) throws Exception
	{
		// Returns the first node matching the XPath in document order, or null when none match.
		return (Node)XPathFactory.newInstance().newXPath().evaluate( xpath, this.document, XPathConstants.NODE );
	}
	
	public String getAttribute( Node node, String name )
	{
		// node must be an element, because other DOM node types have no attribute map; a missing
		// attribute yields null.
		Node attribute = node.getAttributes().getNamedItem( name );
		
		return attribute == null ? null : attribute.getNodeValue();
	}
}
