/*
 * Groups messages into an ordered list that is saved and loaded as nested nodes. saveToNode writes
 * the base fields and then one child per message under Messages. loadFromNode rebuilds each child
 * through createFromNode, so every entry comes back as its own class. The batch owns every message
 * in its list: clear and Destroy free them, so a message passed to add without copying must not be
 * freed by the caller.
 */
package ObnoRix.Base;

/**
 * A message that carries other messages, in order; it owns and frees them. It is stored with a
 * "Messages" child that holds one "Message" node per message.
 */
public class TElDCBatchMessage extends TElDCBaseMessage
{
    protected ArrayList/* of TElDCBaseMessage */ FMessages = new ArrayList();

    @Override
    public void Destroy()
    {
        clear();
        Object[] os = {FMessages};
        SBUtils.freeAndNil(os);
        FMessages = (ArrayList) os[0];
        super.Destroy();
    }

    /**
     * Appends Msg and returns its index. With CopyMessage the batch holds a copy of Msg (made
     * through a node) and the caller keeps Msg; otherwise the batch takes Msg itself.
     */
    public final int add(TElDCBaseMessage Msg, boolean CopyMessage) throws EElDCMessageError
    {
        // The copy is a round trip: Msg saves into a scratch node, create makes a fresh instance
        // of Msg's runtime class, and that instance loads the node. Any field that saveToNode does
        // not write is lost in the copy.
        if (CopyMessage)
        {
            TElDCNode Node = new TElDCNode();
            try
            {
                Msg.saveToNode(Node);
                Msg = create(Msg.getClass());
                Msg.loadFromNode(Node);
            }
            catch (EConvertError | EElDCEncodingError e)
            {
                // Conversion and encoding errors from the reload are rewrapped, so add only throws
                // EElDCMessageError.
                throw new EElDCMessageError(e.getMessage());
            }
            finally
            {
                // The scratch node is freed on every path, including a failed load.
                Node.Free();
            }
        }
        return FMessages.add_2(Msg);
    }

    /** Frees every message and empties the batch. */
    public final void clear()
    {
        // Each message is freed before the list is emptied, because the batch owns the messages it
        // holds.
        for (int i = 0; i < FMessages.getCount(); i++)
            ((TElDCBaseMessage) FMessages.getItem(i)).Free();
        FMessages.clear();
    }

    public final int getCount()
    {
        return FMessages.getCount();
    }

    public final TElDCBaseMessage getMessage(int Index)
    {
        return (TElDCBaseMessage) FMessages.getItem(Index);
    }

    @Override
    public void loadFromNode(TElDCNode Node) throws EConvertError, EElDCEncodingError, EElDCMessageError
    {
        super.loadFromNode(Node);
        // The old messages are freed before loading, so a reload never keeps earlier entries. A
        // missing Messages child then leaves the batch empty and throws.
        clear();
        int Index = findNode(Node, "Messages");
        if (Index < 0)
            throw new EElDCMessageError(SBDC.SRequiredNodeNotFound);
        TElDCNode List = Node.getNode(Index);
        // Every child of Messages is loaded as a message whatever its name, although saveToNode
        // names each one Message.
        for (int i = 0; i < List.getNodeCount(); i++)
            FMessages.add_2(createFromNode(List.getNode(i)));
    }

    @Override
    public void saveToNode(TElDCNode Node)
    {
        super.saveToNode(Node);
        // addNode returns the new child's index, and getNode turns it into the node to fill; each
        // message is nested the same way.
        TElDCNode List = Node.getNode(Node.addNode("Messages", ""));
        for (int i = 0; i < getCount(); i++)
            getMessage(i).saveToNode(List.getNode(List.addNode("Message", "")));
    }

    public static TElDCBaseMessage create__fpcvirtualclassmethod__(Class<?> cls)
    {
        return new TElDCBatchMessage();
    }

    public static String getMessageTypeID__fpcvirtualclassmethod__(Class<?> cls)
    {
        return "Batch";
    }
}
