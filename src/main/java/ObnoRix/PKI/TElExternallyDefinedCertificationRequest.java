/*
 * Holds one externally defined request entry: a body part id, the bytes of an object identifier
 * naming the message type, and the raw encoded message value. loadFromTag fills all three from a
 * parsed three-field ASN.1 element, and saveToTag rebuilds that element from them, so the two form
 * a round trip. The setters pass their arrays through SBUtils.cloneArray. The getters hand back
 * the stored array reference itself.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;

import org.freepascal.rtl.TObject;

public class TElExternallyDefinedCertificationRequest extends TObject
{
    /**
     * Written as an ASN.1 INTEGER by saveToTag and read back by loadFromTag; 0 until set.
     */
    int FBodyPartId;
    byte[] FMessageType;
    /**
     * Complete encoding of the third field, header included. It is not just the field's content.
     */
    byte[] FMessageValue;

    public void Destroy()
    {
        super.Destroy();
    }

    public final int getBodyPartId()
    {
        int result;
        result = FBodyPartId;
        return result;
    }

    public final void setBodyPartId(int Value)
    {
        FBodyPartId = Value;
    }

    public final byte[] getMessageType()
    {
        byte[] result;
        result = FMessageType;
        return result;
    }

    public final void setMessageType(byte[] Value)
    {
        FMessageType = SBUtils.cloneArray(Value);
    }

    public final byte[] getMessageValue()
    {
        byte[] result;
        result = FMessageValue;
        return result;
    }

    public final void setMessageValue(byte[] Value)
    {
        FMessageValue = SBUtils.cloneArray(Value);
    }

    /**
     * Accepts only a constrained tag with exactly three fields, where field 0 is an INTEGER
     * (universal type 2) and field 1 an OBJECT IDENTIFIER (type 6). Field 2 may be of any type and
     * is kept as raw bytes. Any other shape throws before a field is changed.
     */
    protected final void loadFromTag(TElASN1ConstrainedTag Tag) throws EElCertificateRequestError 
    {
        TElASN1CustomTag Ct;
        TElASN1SimpleTag St1;
        int Sz;
        if ((!Tag.getIsConstrained()) || (Tag.getCount() != 3) || (!Tag.getField(0).checkType((byte) 2, false)) || (!Tag.getField(1).checkType((byte) 6, false)))
            throw new EElCertificateRequestError("Invalid full PKI request data");
        FBodyPartId = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) (Tag.getField(0)));
        St1 = (TElASN1SimpleTag) (Tag.getField(1));
        // Only the content octets of the identifier are stored, without tag or length. saveToTag
        // adds the type 6 header back.
        FMessageType = St1.getContent();
        Ct = Tag.getField(2);
        // The first call with an empty buffer only reports the required size
        byte[][] MessageValueRef = {FMessageValue};
        SBUtils.setLength(MessageValueRef, 0);
        FMessageValue = MessageValueRef[0];
        Sz = 0;
        int[] SzRef = {Sz};
        Ct.saveToBuffer(MessageValueRef, 0, SzRef);
        FMessageValue = MessageValueRef[0];
        Sz = SzRef[0];
        // Grows the buffer to the size the first call reported, so the second call can write the
        // whole field into it.
        SBUtils.setLength(MessageValueRef, Sz);
        FMessageValue = MessageValueRef[0];
        Ct.saveToBuffer(MessageValueRef, 0, SzRef);
        FMessageValue = MessageValueRef[0];
        Sz = SzRef[0];
        // Trims the buffer to the size reported by the second call, so no unused bytes remain.
        SBUtils.setLength(MessageValueRef, Sz);
        FMessageValue = MessageValueRef[0];
    }

    /**
     * Appends three fields to Tag and renames it to tag id -94. The fields are the integer, the
     * identifier, and a constrained field that parses FMessageValue. That field's own header is
     * turned off, so the stored bytes are emitted as they are. If FMessageValue cannot be parsed,
     * this throws, and Tag is left with the fields already added.
     */
    protected final void saveToTag(TElASN1ConstrainedTag Tag) throws EElCertificateRequestError 
    {
        TElASN1SimpleTag St;
        TElASN1SimpleTag St1;
        TElASN1ConstrainedTag Ct;
        Tag.setTagId((byte) -94);
        St = (TElASN1SimpleTag) (Tag.getField(Tag.addField(false)));
        SBASN1Tree.asn1WriteInteger(St, FBodyPartId);
        St1 = (TElASN1SimpleTag) (Tag.getField(Tag.addField(false)));
        St1.setTagId((byte) 6);
        St1.setContent(FMessageType);
        Ct = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
        Ct.setWriteHeader(false);
        if (!Ct.loadFromBuffer(FMessageValue, 0, FMessageValue != null ? FMessageValue.length : 0))
            throw new EElCertificateRequestError("Wrong parameters set");
    }

    /**
     * Starts with id 0 and empty arrays, so saveToTag works before any setter is called.
     */
    public TElExternallyDefinedCertificationRequest()
    {
        FBodyPartId = 0;
        FMessageType = SBUtils.emptyArray();
        FMessageValue = SBUtils.emptyArray();
    }

}
