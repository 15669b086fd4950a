/*
 * Holds the state type, subtype names and message batch of one asynchronous DC operation, and
 * serialises them as a node tree. saveToStream writes an AsyncState root with StateType,
 * StateSubtypes and Messages children, and loadFromStream reads that same shape back, so the node
 * names in both must stay in step. Lookups by message name or subtype compare text without case
 * and take the first match.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The state of an asynchronous DC operation: a type ("standard"), its subtypes (e.g.
 * "pkcs1sig") and the messages. The client builds it, a DC server answers each request in it, and
 * the client completes the operation from the answered state. It travels as an "AsyncState" node
 * written with a TElDCEncoding.
 */
public class TElDCAsyncState extends TObject
{
    protected String FStateType = "";
    protected TElStringList FStateSubtypes = new TElStringList();
    /**
     * Owned by this object and freed in Destroy; getMessages hands out this live instance.
     */
    protected TElDCBatchMessage FMessages = new TElDCBatchMessage();

    @Override
    public void Destroy()
    {
        // One holder array serves both freeAndNil calls, so each field gets back what freeAndNil
        // left.
        Object[] os = {FStateSubtypes};
        SBUtils.freeAndNil(os);
        FStateSubtypes = (TElStringList) os[0];
        os[0] = FMessages;
        SBUtils.freeAndNil(os);
        FMessages = (TElDCBatchMessage) os[0];
        super.Destroy();
    }

    /** The first message whose name equals Name, ignoring case, or null. */
    public final TElDCBaseMessage findMessageByName(String Name)
    {
        for (int i = 0; i < FMessages.getCount(); i++)
            if (SBStrUtils.sameText(FMessages.getMessage(i).getName(), Name))
                return FMessages.getMessage(i);
        return null;
    }

    /** Whether Subtype is one of the state's subtypes, ignoring case. */
    public final boolean subtypePresent(String Subtype)
    {
        for (int i = 0; i < FStateSubtypes.getCount(); i++)
            if (SBStrUtils.sameText(FStateSubtypes.getString(i), Subtype))
                return true;
        return false;
    }

    /**
     * Replaces the state with the one read from Stream; a null Encoding means the default
     * encoding.
     */
    public final void loadFromStream(TElStream Stream, TElDCEncoding Encoding) throws EConvertError, EElDCAsyncStateError, EElDCEncodingError, EElDCMessageError
    {
        TElDCNode Root = new TElDCNode();
        try
        {
            Root.loadFromStream(Stream, 0, Encoding);
            int Index = TElDCBaseMessage.findNode(Root, "Messages");
            // The root name and the Messages node are checked before any field changes, so a bad
            // format throws and leaves the old state in place.
            if (!SBStrUtils.sameText(Root.getName(), "AsyncState") || Index < 0)
                throw new EElDCAsyncStateError(SBDC.SBadStateFormat);
            FStateType = Root.readString("StateType", "", true);
            // Subtypes are cleared before reading so no old names remain; FMessages loads the
            // messages itself.
            FStateSubtypes.clear();
            Root.readStringList("StateSubtypes", FStateSubtypes, false);
            FMessages.loadFromNode(Root.getNode(Index));
        }
        finally
        {
            // The temporary node tree is freed whether loading succeeds or throws.
            Root.Free();
        }
    }

    public final void saveToStream(TElStream Stream, TElDCEncoding Encoding) throws EElDCEncodingError
    {
        TElDCNode Root = new TElDCNode();
        try
        {
            Root.setName("AsyncState");
            Root.addNode("StateType", FStateType);
            Root.addNode("StateSubtypes", FStateSubtypes, "Subtype");
            // addNode returns the new node's index, and getNode turns it into the node the
            // messages are written into.
            FMessages.saveToNode(Root.getNode(Root.addNode("Messages", "")));
            Root.saveToStream(Stream, Encoding);
        }
        finally
        {
            Root.Free();
        }
    }

    public final TElDCBatchMessage getMessages()
    {
        return FMessages;
    }

    public final TElStringList getStateSubtypes()
    {
        // Returns the live list, so callers edit the state's subtypes directly.
        return FStateSubtypes;
    }

    public final String getStateType()
    {
        return FStateType;
    }

    public final void setStateType(String Value)
    {
        FStateType = Value;
    }
}
