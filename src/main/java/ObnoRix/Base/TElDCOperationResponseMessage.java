/*
 * Reads and writes the operation, its result bytes, a key list and, when present, the request
 * being answered. That request is nested under OriginalMessage and rebuilt by createFromNode, so
 * it keeps its own class. The response owns FKeysRDN and FOriginalMessage and frees both in
 * Destroy. An object obtained from getOriginalMessage or getKeysRDN is therefore gone once the
 * response is destroyed.
 */
package ObnoRix.Base;

/**
 * The DC server's answer to an operation request: the operation's result, the keys (e.g.
 * certificates, by OID) when they were asked for, and the request it answers.
 */
public class TElDCOperationResponseMessage extends TElDCBaseMessage
{
    protected TSBDCOperation FOperation = TSBDCOperation.dcUnknown;
    protected byte[] FOperationResult = SBUtils.emptyArray();
    protected TElRelativeDistinguishedName FKeysRDN = new TElRelativeDistinguishedName();
    protected TElDCBaseMessage FOriginalMessage = null;

    @Override
    public void Destroy()
    {
        // The same array slot is used for both frees, and each field is read back from it before
        // the slot is refilled.
        Object[] os = {FKeysRDN};
        SBUtils.freeAndNil(os);
        FKeysRDN = (TElRelativeDistinguishedName) os[0];
        os[0] = FOriginalMessage;
        SBUtils.freeAndNil(os);
        FOriginalMessage = (TElDCBaseMessage) os[0];
        super.Destroy();
    }

    @Override
    public void loadFromNode(TElDCNode Node) throws EConvertError, EElDCEncodingError, EElDCMessageError
    {
        super.loadFromNode(Node);
        FOperation = SBDC.strToOperationType(Node.readString("Operation", "", true));
        // OperationResult uses the same binaryToString and base16DecodeString pairing as the
        // request's byte fields.
        FOperationResult = SBEncoding.base16DecodeString(Node.readString("OperationResult", "", false));
        FKeysRDN.clear();
        Node.readRDN("Keys", FKeysRDN, false);
        // The earlier nested message is freed before a reload. Without an OriginalMessage child
        // the field ends up null instead of keeping the old message.
        if (FOriginalMessage != null)
            FOriginalMessage.Free();
        FOriginalMessage = null;
        int Index = findNode(Node, "OriginalMessage");
        if (Index >= 0)
            FOriginalMessage = createFromNode(Node.getNode(Index));
    }

    @Override
    public void saveToNode(TElDCNode Node)
    {
        super.saveToNode(Node);
        Node.addNode("Operation", SBDC.operationTypeToStr(FOperation));
        Node.addNode("OperationResult", SBUtils.binaryToString(FOperationResult));
        Node.addNode("Keys", FKeysRDN, "Key");
        // OriginalMessage is written only when one is held, which matches loadFromNode treating
        // that child as optional.
        if (FOriginalMessage != null)
            FOriginalMessage.saveToNode(Node.getNode(Node.addNode("OriginalMessage", "")));
    }

    public TSBDCOperation getOperation()
    {
        return FOperation;
    }

    public byte[] getOperationResult()
    {
        return FOperationResult;
    }

    public TElRelativeDistinguishedName getKeysRDN()
    {
        return FKeysRDN;
    }

    public TElDCBaseMessage getOriginalMessage()
    {
        return FOriginalMessage;
    }

    public static TElDCBaseMessage create__fpcvirtualclassmethod__(Class<?> cls)
    {
        return new TElDCOperationResponseMessage();
    }

    public static String getMessageTypeID__fpcvirtualclassmethod__(Class<?> cls)
    {
        return "OperationResponse";
    }
}
