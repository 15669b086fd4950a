/*
 * Holds one JDK node plus the document wrapper that owns it, and forwards name, child and append
 * calls to that node. wrap picks the wrapper class from the node type and builds a new wrapper on
 * every call, so two wrappers of the same node are not ==.
 */
package ObnoRix.XML;

import org.freepascal.rtl.TObject;
import org.w3c.dom.Node;

/**
 * A node of the library's XML DOM; it hands on to the JDK's DOM (org.w3c.dom), whose node it
 * wraps. Element nodes are TElXMLDOMElement objects.
 */
public class TElXMLDOMNode extends TObject
{
	protected Node FNode;
	protected TElXMLDOMDocument FOwnerDocument;

	protected TElXMLDOMNode(Node ANode, TElXMLDOMDocument AOwnerDocument)
	{
		super();
		FNode = ANode;
		FOwnerDocument = AOwnerDocument;
	}

	/** The wrapper of a JDK node: an element wrapper for elements, a plain node otherwise. */
	static TElXMLDOMNode wrap(Node ANode, TElXMLDOMDocument AOwnerDocument)
	{
		if (ANode == null)
			return null;
		if (ANode.getNodeType() == Node.ELEMENT_NODE)
			return new TElXMLDOMElement(ANode, AOwnerDocument);
		return new TElXMLDOMNode(ANode, AOwnerDocument);
	}

	public String getNodeName()
	{
		return FNode.getNodeName();
	}

	public TElXMLDOMDocument getOwnerDocument()
	{
		return FOwnerDocument;
	}

	public boolean hasChildNodes()
	{
		return FNode.hasChildNodes();
	}

	public TElXMLDOMNodeList getChildNodes()
	{
		return new TElXMLDOMNodeList(FNode.getChildNodes(), FOwnerDocument);
	}

	/** Appends NewChild as the last child and returns it. */
	public TElXMLDOMNode appendChild(TElXMLDOMNode NewChild)
	{
		// NewChild's node must belong to the same JDK Document, such as one from this document's
		// createElement; DOM moves it if it already has a parent.
		FNode.appendChild(NewChild.FNode);
		return NewChild;
	}
}
