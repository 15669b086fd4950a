package ObnoRix.XML;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** An XML element: a node with attributes and text content. */
public class TElXMLDOMElement extends TElXMLDOMNode
{
	protected TElXMLDOMElement(Node ANode, TElXMLDOMDocument AOwnerDocument)
	{
		super(ANode, AOwnerDocument);
	}

	/** The attribute's value; empty when the element has no such attribute. */
	public String getAttribute(String Name)
	{
		return ((Element) FNode).getAttribute(Name);
	}

	public void setAttribute(String Name, String Value)
	{
		((Element) FNode).setAttribute(Name, Value);
	}

	public String getTextContent()
	{
		return FNode.getTextContent();
	}

	/** Replaces the element's children with one text node. */
	public void setTextContent(String Value)
	{
		FNode.setTextContent(Value);
	}
}
