/*
 * Adds an error text and a numeric code to the base message. They are written after the base
 * children and read back in the same order; a missing ErrorMessage or Code child reads as empty
 * text or 0.
 */
package ObnoRix.Base;

/** The DC server's report that a request failed: a message text and an error code. */
public class TElDCErrorMessage extends TElDCBaseMessage
{
    protected String FErrorMessage = "";
    protected int FCode = 0;

    @Override
    public void loadFromNode(TElDCNode Node) throws EConvertError, EElDCEncodingError, EElDCMessageError
    {
        super.loadFromNode(Node);
        FErrorMessage = Node.readString("ErrorMessage", "", false);
        // A code of 0 cannot be told apart from an absent Code child.
        FCode = Node.readInteger("Code", 0, false);
    }

    @Override
    public void saveToNode(TElDCNode Node)
    {
        super.saveToNode(Node);
        Node.addNode("ErrorMessage", FErrorMessage);
        Node.addNode("Code", FCode);
    }

    public String getErrorMessage()
    {
        return FErrorMessage;
    }

    public int getCode()
    {
        return FCode;
    }

    public static TElDCBaseMessage create__fpcvirtualclassmethod__(Class<?> cls)
    {
        return new TElDCErrorMessage();
    }

    public static String getMessageTypeID__fpcvirtualclassmethod__(Class<?> cls)
    {
        return "Error";
    }
}
