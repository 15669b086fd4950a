/*
 * Holds a public key's algorithm identifier and key bytes, and moves them into and out of a
 * caller-supplied ASN.1 tag that is context-specific, constructed and numbered 6. saveToTag writes
 * the algorithm and a BIT STRING into that tag, and loadFromTag checks the same shape and reads
 * both back. Destroy frees the algorithm object.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElAlgorithmIdentifier;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPublicKeyInfo extends TObject
{
    TElAlgorithmIdentifier FAlgorithm = null;
    byte[] FPublicKey;

    public TElPublicKeyInfo()
    {
        super();
        {
            // The array is initialized and then set to length zero, so a new instance starts with
            // an empty key.
            byte[][] t = new byte[][] { FPublicKey };
            system.fpc_initialize_array_dynarr(t, 0);
            FPublicKey = t[0];
        }
        {
            byte[][] t = new byte[][] { FPublicKey };
            SBUtils.setLength(t, 0);
            FPublicKey = t[0];
        }
        
    }

    public void Destroy()
    {
        if (FAlgorithm != null)
        {
            Object[] a = { FAlgorithm };
            SBUtils.freeAndNil(a);
            FAlgorithm = (TElAlgorithmIdentifier) a[0];
        }
        super.Destroy();
    }

    public final TElAlgorithmIdentifier getAlgorithm()
    {
        return FAlgorithm;
    }

	public final void setAlgorithm(TElAlgorithmIdentifier Value)
    {
        // The object is stored by reference, and Destroy later frees it.
        FAlgorithm = Value;
    }

    public final byte[] getPublicKey()
    {
        return FPublicKey;
    }

	public final void setPublicKey(byte[] Value)
    {
        FPublicKey = SBUtils.cloneArray(Value);
    }

    protected final void saveToTag(TElASN1ConstrainedTag Tag)
    {
        TElASN1ConstrainedTag CTag;
        TElASN1SimpleTag STag;
        // Overwrites the given tag's id and appends two children to it. FAlgorithm must be
        // non-null, or a NullPointerException is thrown after the tag id has already been changed.
        Tag.setTagId((byte)0xA6);
        CTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
        FAlgorithm.saveToTag(CTag);
        STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
        STag.setWriteHeader(false);
        STag.setContent(SBASN1.writeBitString(FPublicKey));
        
    }

    protected final void loadFromTag(TElASN1ConstrainedTag Tag)
        throws EElCertificateRequestError
    {
        // Requires a constructed 0xA6 holding exactly two children: a constructed 0x30 followed by
        // a primitive 0x03. Any other shape throws before either field changes.
        if (!Tag.checkType((byte)0xA6, true) || (Tag.getCount() != 2) || 
            !Tag.getField(0).checkType((byte)0x30, true) ||
            !Tag.getField(1).checkType((byte)0x03, false))
            throw new ObnoRix.PKI.EElCertificateRequestError("Control attribute values is corrupted");
        FAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)Tag.getField(0));
        // Drops the BIT STRING's unused-bits octet, which saveToTag writes again.
        FPublicKey = ((TElASN1SimpleTag)Tag.getField(1)).getContent();
        // Only a zero first byte is removed: content 00 04 AB becomes 04 AB. Content that starts
        // with a nonzero byte, or is empty, is kept as read.
        if ((FPublicKey != null ? FPublicKey.length : 0) > 0 && (FPublicKey[0] & 0xff) == 0)
            FPublicKey = SBUtils.cloneArray(FPublicKey, 1, FPublicKey.length - 1);
        
    }



    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
