/*
 * Holds a CMS signer-attributes property as DER bytes, which carry either a raw block of certified
 * attributes or a list of claimed attributes. getValue builds a SEQUENCE holding one context tag.
 * It uses [1] with the raw block when that block is non-empty, otherwise [0] wrapping a SEQUENCE
 * of the claimed attributes, and caches the bytes in FValue. setValue parses the same shape back
 * into the two fields. FRecalculateValue picks between re-encoding and returning the cache:
 * setCertifiedAttributesBinary sets it and a successful setValue clears it.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBPKCS7;
import ObnoRix.Base.SBPKCS7Utils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElPKCS7Attributes;

import org.freepascal.rtl.system;

public class TElCMSSignerAttributes extends TElCMSProperty {
    /**
     * Content of the [1] choice; whenever it is non-empty, getValue encodes it instead of the
     * claimed attributes.
     */
    protected byte[] /* AnsiString */ FCertifiedAttributesBinary;
    /**
     * Owned by this object: created in the constructor and freed in Destroy.
     */
    protected TElPKCS7Attributes FClaimedAttributes;
    @Override
    public /*override*/ void Destroy() {
        // freeAndNil works on an array slot so it can null the reference, and the slot is copied
        // back into the field afterwards.
        Object[] copyHelper = new Object[] {FClaimedAttributes};
        SBUtils.freeAndNil(copyHelper);
        FClaimedAttributes = (TElPKCS7Attributes) copyHelper[0];
        byte[][] copyHelper2 = new byte[1][];
        system.fpc_initialize_array_dynarr(copyHelper2, 0);
        copyHelper2[0] = FCertifiedAttributesBinary;
        // Same slot pattern as above, releasing the byte array and storing the result back in the
        // field.
        SBUtils.releaseArray(copyHelper2);
        FCertifiedAttributesBinary = copyHelper2[0];
        super.Destroy();
    }
    
    /**
     * Empties both choices; the attribute list object is kept and only its count is reset, so the
     * getter keeps returning the same instance.
     */
    public final void clear() {
        FCertifiedAttributesBinary = SBUtils.emptyArray();
        FClaimedAttributes.setCount(0);
    }
    
    /*override; */
    @Override
    protected byte[] /* AnsiString */ getObjectID() {
        byte[] result = TByteArrayConst.assign(SBConstants.SB_OID_SIGNER_ATTRIBUTES);
        return result;
    }
    
    /*override; */
    @Override
    protected byte[] /* AnsiString */ getValue() {
        byte[] result = {};
        // Unless a setter has marked the value stale, the cached encoding in FValue is returned
        // without rebuilding.
        if (!FRecalculateValue) {
            result = SBUtils.cloneArray(FValue);
            return result;
        }
        
        TElASN1ConstrainedTag Tag;
        TElASN1SimpleTag STag;
        TElASN1ConstrainedTag Expl;
        TElASN1ConstrainedTag Seq;
        int Size = 0;
        Tag = TElASN1ConstrainedTag.createInstance();
        try {
            // 48 is 0x30, the constructed universal SEQUENCE that wraps the single choice.
            Tag.setTagId((byte) 48);
            /* optional 'certified' attributes */
            /* try if binary form is present */
            if ((FCertifiedAttributesBinary != null ? FCertifiedAttributesBinary.length : 0) > 0) {
                /* use the binary form */
                STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
                // As a byte, -95 is 0xA1, context-specific constructed [1]; the stored block
                // becomes its content exactly as given.
                STag.setTagId((byte) -95);
                STag.setContent(FCertifiedAttributesBinary);
            } else {
                /* add as structured attributes */
                Expl = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
                // -96 is 0xA0, context [0]; its one child is a SEQUENCE (tag 48) filled with the
                // claimed attributes.
                Expl.setTagId((byte) -96);
                Seq = (TElASN1ConstrainedTag) Expl.getField(Expl.addField(true));
                SBPKCS7Utils.saveAttributes(Seq, FClaimedAttributes, (byte) 48);
            }
            /* the first pass obtains the required size, the second one writes the data */
            byte[][] resultHelper = new byte[1][];
            system.fpc_initialize_array_dynarr(resultHelper, 0);
            resultHelper[0] = result;
            int[] sizeHelper = new int[] {Size};
            // First pass with Size 0 and an empty buffer only reports the length needed in Size.
            Tag.saveToBuffer(resultHelper, sizeHelper);
            result = resultHelper[0];
            Size = sizeHelper[0];
            byte[][] resultHelper2 = new byte[1][];
            system.fpc_initialize_array_dynarr(resultHelper2, 0);
            resultHelper2[0] = result;
            // Grow the buffer to the reported length before the second pass writes into it.
            SBUtils.setLength(resultHelper2, Size);
            result = resultHelper2[0];
            byte[][] resultHelper3 = new byte[1][];
            system.fpc_initialize_array_dynarr(resultHelper3, 0);
            resultHelper3[0] = result;
            int[] sizeHelper2 = new int[] {Size};
            Tag.saveToBuffer(resultHelper3, sizeHelper2);
            result = resultHelper3[0];
            Size = sizeHelper2[0];
            byte[][] resultHelper4 = new byte[1][];
            system.fpc_initialize_array_dynarr(resultHelper4, 0);
            resultHelper4[0] = result;
            // Trim to the length the writing pass actually reported.
            SBUtils.setLength(resultHelper4, Size);
            result = resultHelper4[0];
        } finally {
            Object[] copyHelper = new Object[] {Tag};
            SBUtils.freeAndNil(copyHelper);
            Tag = (TElASN1ConstrainedTag) copyHelper[0];
        }
        
        // Cache the encoding so later calls taking the early return give the same bytes.
        FValue = SBUtils.cloneArray(result);
        return result;
    }
    
    /*override; */
    @Override
    protected void setValue(byte[] /* AnsiString */ Value) throws EElUnicodeError, EElCMSError  {
        TElASN1ConstrainedTag Tag;
        TElASN1CustomTag Tag2;
        TElASN1ConstrainedTag Seq;
        TElASN1ConstrainedTag Seq2;
        int Size = 0;
        // Clearing first stops a value from the other choice surviving, and an exception below
        // leaves both fields cleared.
        clear();
        super.setValue(Value);
        Tag = TElASN1ConstrainedTag.createInstance();
        try {
            // The input must decode to exactly one SEQUENCE, and that SEQUENCE must hold exactly
            // one child.
            if (!Tag.loadFromBuffer(Value)) {
                throw new EElCMSError("Invalid signer attributes");
            }
            if ((Tag.getCount() != 1) || !Tag.getField(0).checkType((byte) 48, true)) {
                throw new EElCMSError("Invalid signer attributes");
            }
            Seq = (TElASN1ConstrainedTag) Tag.getField(0);
            if (Seq.getCount() != 1) {
                throw new EElCMSError("Invalid signer attributes");
            }
            // [0] branch: its only child must be a SEQUENCE, parsed into FClaimedAttributes; any
            // non-zero result from processAttributes counts as invalid.
            if (Seq.getField(0).checkType((byte) -96, true) && (((TElASN1ConstrainedTag) Seq.getField(0)).getCount() == 1) && ((TElASN1ConstrainedTag) Seq.getField(0)).getField(0).checkType((byte) 48, true)) {
                Seq2 = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) Seq.getField(0)).getField(0);
                if (SBPKCS7.processAttributes(Seq2, FClaimedAttributes) != 0) {
                    throw new EElCMSError("Invalid signer attributes");
                }
            } else if (Seq.getField(0).checkType((byte) -95, true) && (((TElASN1ConstrainedTag) Seq.getField(0)).getCount() == 1)) {
                /* the first pass obtains the required size, the second one writes the data */
                Tag2 = ((TElASN1ConstrainedTag) Seq.getField(0)).getField(0);
                // [1] branch: its single child, header included, is serialized into
                // FCertifiedAttributesBinary with the same size-then-write pattern. getValue emits
                // these bytes as the [1] content, so the round trip holds for one encoded element.
                byte[][] bufHelper = new byte[1][];
                system.fpc_initialize_array_dynarr(bufHelper, 0);
                bufHelper[0] = FCertifiedAttributesBinary;
                int[] sizeHelper = new int[] {Size};
                Tag2.saveToBuffer(bufHelper, sizeHelper);
                FCertifiedAttributesBinary = bufHelper[0];
                Size = sizeHelper[0];
                byte[][] bufHelper2 = new byte[1][];
                system.fpc_initialize_array_dynarr(bufHelper2, 0);
                bufHelper2[0] = FCertifiedAttributesBinary;
                SBUtils.setLength(bufHelper2, Size);
                FCertifiedAttributesBinary = bufHelper2[0];
                // Same child as before, fetched again for the writing pass.
                Tag2 = ((TElASN1ConstrainedTag) Seq.getField(0)).getField(0);
                byte[][] bufHelper3 = new byte[1][];
                system.fpc_initialize_array_dynarr(bufHelper3, 0);
                bufHelper3[0] = FCertifiedAttributesBinary;
                int[] sizeHelper2 = new int[] {Size};
                Tag2.saveToBuffer(bufHelper3, sizeHelper2);
                FCertifiedAttributesBinary = bufHelper3[0];
                Size = sizeHelper2[0];
                byte[][] bufHelper4 = new byte[1][];
                system.fpc_initialize_array_dynarr(bufHelper4, 0);
                bufHelper4[0] = FCertifiedAttributesBinary;
                SBUtils.setLength(bufHelper4, Size);
                FCertifiedAttributesBinary = bufHelper4[0];
            } else {
                // Any other first child, such as [2] or a [1] with two children, is rejected.
                throw new EElCMSError("Invalid signer attributes");
            }
        } finally {
            Object[] copyHelper = new Object[] {Tag};
            SBUtils.freeAndNil(copyHelper);
            Tag = (TElASN1ConstrainedTag) copyHelper[0];
        }
        // The cached bytes now match the parsed fields, so getValue can return them without
        // re-encoding.
        FRecalculateValue = false;
    }
    
    /**
     * Marks the value stale so the next getValue rebuilds; a non-empty block makes it choose [1].
     */
    public final void setCertifiedAttributesBinary(byte[] /* AnsiString */ V) {
        FCertifiedAttributesBinary = SBUtils.cloneArray(V);
        FRecalculateValue = true;
    }
    
    public byte[] /* AnsiString */ getCertifiedAttributesBinary() {
        // Returns the field itself rather than a new array.
        return FCertifiedAttributesBinary;
    }
    
    public TElPKCS7Attributes getClaimedAttributes() {
        // The live list; edits go into this object directly.
        return FClaimedAttributes;
    }
    
    //static class constructor
    static {
        // Runs the empty typed-constant helper once when the class loads.
        fpc_init_typed_consts_helper();
    }
    public TElCMSSignerAttributes() {
        // The list must exist before clear or setValue run, since they call setCount and
        // processAttributes on it.
        FClaimedAttributes = new TElPKCS7Attributes();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
}
