/*
 * Converts one three-part ASN.1 record between a parsed tag tree and fields: an integer body part
 * id, the raw content of an object identifier as the message type, and the encoded bytes of a
 * nested constructed element as the message value. loadFromTag checks the record's shape and then
 * fills all three fields. saveToTag builds a SEQUENCE from them, so the fields must hold usable
 * data before it is called. The value bytes are produced by a size query followed by a write into
 * a buffer of exactly that size.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElOtherMsg extends TObject
{
    /**
     * Written as the record's first element; zero until loaded or set.
     */
    int FBodyPartId = 0;
    byte[] FMsgType = SBUtils.emptyArray();
    byte[] FMsgValue = SBUtils.emptyArray();

    
    
    protected final void loadFromTag(TElASN1ConstrainedTag Tag) throws EElCertificateRequestError
    {
        TElASN1ConstrainedTag Ct;
        int Sz;
        
        // The shape is checked before any field changes, so a rejected tag throws and leaves all
        // three fields as they were. Tag 2 is the ASN.1 INTEGER and 6 the OBJECT IDENTIFIER; the
        // third child need only be constructed.
        if ((!Tag.getIsConstrained()) || (Tag.getCount() != 3) || (!Tag.getField(0).checkType((byte)2, false)) || (!Tag.getField(1).checkType((byte)6, false)) || (!Tag.getField(2).getIsConstrained()))
            throw new EElCertificateRequestError("Invalid full PKI request data");


        FBodyPartId = SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag)(Tag.getField(0))));

        // Only the identifier's content octets are kept, with no tag or length.
        FMsgType = ((TElASN1SimpleTag)(Tag.getField(1))).getContent();
        
        Ct = ((TElASN1ConstrainedTag)(Tag.getField(2)));

        // Each one-element holder lets setLength or saveToBuffer replace the array, and the field
        // is then read back from the holder. Here the value is emptied so that the size query
        // below starts from a zero-length buffer.
        byte[][] clearHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(clearHolder, 0);
        clearHolder[0] = FMsgValue;
        SBUtils.setLength(clearHolder, 0);
        FMsgValue = clearHolder[0];
        Sz = 0;
        // the first call with an empty buffer only reports the required size
        byte[][] sizeQueryHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(sizeQueryHolder, 0);
        sizeQueryHolder[0] = FMsgValue;
        int[] sizeQueryRef = new int[] {Sz};
        Ct.saveToBuffer(sizeQueryHolder, 0, sizeQueryRef);
        FMsgValue = sizeQueryHolder[0];
        Sz = sizeQueryRef[0];
       

        byte[][] resizeHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(resizeHolder, 0);
        resizeHolder[0] = FMsgValue;
        SBUtils.setLength(resizeHolder, Sz);
        FMsgValue = resizeHolder[0];
       

        byte[][] bufferHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferHolder, 0);
        bufferHolder[0] = FMsgValue;
        int[] sizeRef = new int[] {Sz};
        // The second call writes the encoded element and returns in Sz the count actually written.
        Ct.saveToBuffer(bufferHolder, 0, sizeRef);
        FMsgValue = bufferHolder[0];
        Sz = sizeRef[0];
        
        // Cuts the buffer to the written count, so FMsgValue holds no unused trailing bytes.
        byte[][] trimHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(trimHolder, 0);
        trimHolder[0] = FMsgValue;
        SBUtils.setLength(trimHolder, Sz);
        FMsgValue = trimHolder[0];
    }
    
    protected final void saveToTag(TElASN1ConstrainedTag Tag) throws EElCertificateRequestError
    {
        TElASN1SimpleTag St;
        TElASN1ConstrainedTag Ct;
        
        // 48 is 0x30, the ASN.1 SEQUENCE tag; the three children are added in the order
        // loadFromTag expects.
        Tag.setTagId((byte)48);
        St = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
        SBASN1Tree.asn1WriteInteger(St, FBodyPartId);
        St = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
        St.setTagId((byte)6);
        St.setContent(FMsgType);
        
        // The third child writes no header of its own and is filled by parsing FMsgValue. Bytes
        // that don't parse cause a throw after the first two children have already been added to
        // Tag.
        Ct = (TElASN1ConstrainedTag)(Tag.getField(Tag.addField(true)));
        Ct.setWriteHeader(false);
        if (!Ct.loadFromBuffer(FMsgValue, 0, FMsgValue != null ? FMsgValue.length : 0))
            throw new EElCertificateRequestError("Wrong parameters set");
    }
    
    public TElOtherMsg()
    {
        super();
    }
    
    /**
     * Releases both byte arrays through holders and stores what comes back in the fields before
     * the base destructor runs.
     */
    public void Destroy()
    {
        byte[][] typeHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(typeHolder, 0);
        typeHolder[0] = FMsgType;
        
        byte[][] valueHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(valueHolder, 0);
        valueHolder[0] = FMsgValue;
        SBUtils.releaseArrays(typeHolder, valueHolder);
        FMsgType = typeHolder[0];
        FMsgValue = valueHolder[0];
        super.Destroy();
    }
    
    public final void setMsgType(byte[] V)
    {
        FMsgType = SBUtils.cloneArray(V);
    }
    
    public final void setMsgValue(byte[] V)
    {
        FMsgValue = SBUtils.cloneArray(V);
    }


    protected int getBodyPartId() 
    {
        return FBodyPartId; 
    }
    

    protected void setBodyPartId(int newValue)
    {
        FBodyPartId = newValue;
    }
     

    public byte[] getMsgType()
    { 
        return FMsgType; 
    }
     
    public byte[] getMsgValue()
    { 
        return FMsgValue; 
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
