/*
 * Reads and writes a set of top-level XML nodes through the JDK parser and serializer, keeping
 * them under a fragment of a private Document that also creates every element. loadFromStream
 * drops any byte-order mark and declaration, wraps the rest in a temporary root so text with
 * several roots parses, then imports that root's children. saveToStream writes its own declaration
 * before the serialized fragment. Every wrapper made here points back to this object as its owner.
 */
package ObnoRix.XML;

import ObnoRix.Base.TElStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An XML document. Its children are held in a document fragment, so it may have several top-level
 * elements (the OTP user storage writes one USER element per user); it is saved as an XML
 * declaration followed by them, in UTF-8, and loaded the same way. Parsing and writing are done by
 * the JDK's XML parser and serializer.
 */
public class TElXMLDOMDocument extends TElXMLDOMNode
{
	protected Document FDocument;

	public TElXMLDOMDocument()
	{
		super(null, null);
		// this can't be passed to super, so the document becomes its own owner afterwards.
		FOwnerDocument = this;
		try
		{
			FDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		// Elements from createElement belong to FDocument, so they can be appended to this
		// fragment directly.
		FNode = FDocument.createDocumentFragment();
	}

	@Override
	public String getNodeName()
	{
		return "#document";
	}

	public TElXMLDOMElement createElement(String Name)
	{
		return new TElXMLDOMElement(FDocument.createElement(Name), this);
	}

	/** Replaces the children with the top-level nodes read from the rest of Stream. */
	public void loadFromStream(TElStream Stream)
	{
		ByteArrayOutputStream Data = new ByteArrayOutputStream();
		byte[] Buffer = new byte[4096];
		int Read;
		// Reads until read returns 0 or less, so the whole rest of the stream is consumed before
		// parsing.
		while ((Read = Stream.read(Buffer, 0, Buffer.length)) > 0)
			Data.write(Buffer, 0, Read);
		// Only a leading BOM, whitespace and declaration are removed, and the bytes are always
		// decoded as UTF-8 whatever the declaration says.
		String Text = new String(Data.toByteArray(), StandardCharsets.UTF_8).replaceFirst("^\uFEFF?\\s*<\\?xml[^>]*\\?>", "");
		try
		{
			// Wrapping in <r> lets several top-level elements parse, so "<USER/><USER/>" becomes
			// one root with two children.
			Node Root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(("<r>" + Text + "</r>").getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			// Old children are removed only after parsing has succeeded, so invalid input leaves
			// the document unchanged.
			while (FNode.hasChildNodes())
				FNode.removeChild(FNode.getFirstChild());
			// Whitespace-only text between elements is dropped; importNode deep-copies each node
			// into FDocument because nodes from the parse document can't be appended directly.
			for (Node Child = Root.getFirstChild(); Child != null; Child = Child.getNextSibling())
				if (Child.getNodeType() != Node.TEXT_NODE || Child.getNodeValue().trim().length() > 0)
					FNode.appendChild(FDocument.importNode(Child, true));
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Invalid XML document: " + e.getMessage(), e);
		}
	}

	public void saveToStream(TElStream Stream)
	{
		ByteArrayOutputStream Data = new ByteArrayOutputStream();
		try
		{
			// The declaration is written by hand and the transformer's own is omitted, so it
			// appears exactly once and states UTF-8 to match the bytes that follow.
			Data.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".getBytes(StandardCharsets.UTF_8));
			Transformer Writer = TransformerFactory.newInstance().newTransformer();
			Writer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			Writer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			Writer.transform(new DOMSource(FNode), new StreamResult(Data));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		// Output is buffered first, so nothing reaches Stream unless serialization succeeded.
		byte[] Bytes = Data.toByteArray();
		Stream.write(Bytes, 0, Bytes.length);
	}
}
