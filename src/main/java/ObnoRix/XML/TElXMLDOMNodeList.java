/*
 * Wraps a JDK NodeList; getItem builds a new wrapper on every call and gives null for an index out
 * of range.
 */
package ObnoRix.XML;

import org.freepascal.rtl.TObject;
import org.w3c.dom.NodeList;

/** The child nodes of a TElXMLDOMNode, in document order. */
public class TElXMLDOMNodeList extends TObject
{
	protected NodeList FList;
	protected TElXMLDOMDocument FOwnerDocument;

	TElXMLDOMNodeList(NodeList AList, TElXMLDOMDocument AOwnerDocument)
	{
		super();
		FList = AList;
		FOwnerDocument = AOwnerDocument;
	}

	public int getLength()
	{
		return FList.getLength();
	}

	public TElXMLDOMNode getItem(int Index)
	{
		return TElXMLDOMNode.wrap(FList.item(Index), FOwnerDocument);
	}
}
