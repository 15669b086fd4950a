package ObnoRix.XML;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An XML element: a node with attributes and text content. XML can't hold the control characters
 * other than tab, line feed and carriage return, not even as character references, so the JDK
 * node keeps each of them, and U+E000 itself, as U+E000 followed by the character xor 0x40
 * (#0 as U+E000 '@'); the accessors turn it back.
 */
public class TElXMLDOMElement extends TElXMLDOMNode
{
	protected TElXMLDOMElement(Node ANode, TElXMLDOMDocument AOwnerDocument)
	{
		super(ANode, AOwnerDocument);
	}

	/** The attribute's value; empty when the element has no such attribute. */
	public String getAttribute(String Name)
	{
		return unescape(((Element) FNode).getAttribute(Name));
	}

	public void setAttribute(String Name, String Value)
	{
		((Element) FNode).setAttribute(Name, escape(Value));
	}

	public String getTextContent()
	{
		return unescape(FNode.getTextContent());
	}

	/** Replaces the element's children with one text node. */
	public void setTextContent(String Value)
	{
		FNode.setTextContent(escape(Value));
	}

	static String escape(String Value)
	{
		// escape passes null through, but unescape needs a non-null string; for a missing
		// attribute, DOM's getAttribute gives an empty string, not null.
		if (Value == null)
			return null;
		StringBuilder Result = new StringBuilder();
		for (char C : Value.toCharArray())
			if (C == '\uE000' || C < ' ' && C != '\t' && C != '\n' && C != '\r')
				Result.append('\uE000').append((char) (C ^ 0x40));
			else
				Result.append(C);
		return Result.toString();
	}

	static String unescape(String Value)
	{
		StringBuilder Result = new StringBuilder();
		for (int I = 0; I < Value.length(); I++)
			Result.append(Value.charAt(I) == '\uE000' && I + 1 < Value.length() ? (char) (Value.charAt(++I) ^ 0x40) : Value.charAt(I));
		return Result.toString();
	}
}
