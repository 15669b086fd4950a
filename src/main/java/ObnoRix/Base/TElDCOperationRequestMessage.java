/*
 * Carries the operation kind, the source bytes, the hash OID bytes and a flag asking for keys in
 * the reply, and serialises them after the base fields. The byte arrays travel as text: saveToNode
 * writes them with binaryToString and loadFromNode decodes them with base16DecodeString. These two
 * must stay matched, or a round trip changes Source and HashAlgorithm.
 */
package ObnoRix.Base;

/**
 * Asks the DC server to run an operation (e.g. a raw signature) over Source, with the hash
 * algorithm given by its OID.
 */
public class TElDCOperationRequestMessage extends TElDCBaseMessage
{
    /**
     * Stays dcUnknown until it is set or loaded.
     */
    protected TSBDCOperation FOperation = TSBDCOperation.dcUnknown;
    protected byte[] FSource = SBUtils.emptyArray();
    protected byte[] FHashAlgorithm = SBUtils.emptyArray();
    protected boolean FIncludeKeysInResponse = false;

    @Override
    public void loadFromNode(TElDCNode Node) throws EConvertError, EElDCEncodingError, EElDCMessageError
    {
        super.loadFromNode(Node);
        // Operation is the only field read with the third argument true. Its text goes through
        // strToOperationType, paired with the operationTypeToStr used in saveToNode.
        FOperation = SBDC.strToOperationType(Node.readString("Operation", "", true));
        FSource = SBEncoding.base16DecodeString(Node.readString("Source", "", false));
        FHashAlgorithm = SBEncoding.base16DecodeString(Node.readString("HashAlgorithm", "", false));
        FIncludeKeysInResponse = Node.readBoolean("IncludeKeysInResponse", false, false);
    }

    @Override
    public void saveToNode(TElDCNode Node)
    {
        super.saveToNode(Node);
        Node.addNode("Operation", SBDC.operationTypeToStr(FOperation));
        Node.addNode("Source", SBUtils.binaryToString(FSource));
        Node.addNode("HashAlgorithm", SBUtils.binaryToString(FHashAlgorithm));
        Node.addNode("IncludeKeysInResponse", FIncludeKeysInResponse);
    }

    public TSBDCOperation getOperation()
    {
        return FOperation;
    }

    public void setOperation(TSBDCOperation Value)
    {
        FOperation = Value;
    }

    public byte[] getSource()
    {
        // The stored array itself is returned, so a caller that writes into it changes the
        // message.
        return FSource;
    }

    public void setSource(byte[] Value)
    {
        FSource = SBUtils.cloneArray(Value);
    }

    public byte[] getHashAlgorithm()
    {
        return FHashAlgorithm;
    }

    public void setHashAlgorithm(byte[] Value)
    {
        FHashAlgorithm = SBUtils.cloneArray(Value);
    }

    public boolean getIncludeKeysInResponse()
    {
        return FIncludeKeysInResponse;
    }

    public void setIncludeKeysInResponse(boolean Value)
    {
        FIncludeKeysInResponse = Value;
    }

    public static TElDCBaseMessage create__fpcvirtualclassmethod__(Class<?> cls)
    {
        return new TElDCOperationRequestMessage();
    }

    public static String getMessageTypeID__fpcvirtualclassmethod__(Class<?> cls)
    {
        return "OperationRequest";
    }
}
