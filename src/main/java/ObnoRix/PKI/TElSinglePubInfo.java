/*
 * Holds one publication entry, made of an integer method and an optional general-name location,
 * and maps it to and from an ASN.1 SEQUENCE. loadFromTag validates the tag and reads it, and
 * saveToTag writes the same shape back.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElGeneralName;

import org.freepascal.rtl.TObject;

public class TElSinglePubInfo extends TObject
{
    int FPubMethod = 0;
    /**
     * Owned by this object: Destroy frees it, and setPubLocation replaces it without freeing the
     * previous value.
     */
    TElGeneralName FPubLocation = null;

    public void Destroy()
    {
        if (FPubLocation != null)
        {
            Object[] tmpObject0 = new Object[] {FPubLocation};
            SBUtils.freeAndNil(tmpObject0);
            FPubLocation = (TElGeneralName)tmpObject0[0];
        }
        
        super.Destroy();
    }

    public final int getPubMethod()
    {
        return FPubMethod;
    }

    public final void setPubMethod(int Value)
    {
        FPubMethod = Value;
    }

    public final TElGeneralName getPubLocation()
    {
        return FPubLocation;
    }

    public final void setPubLocation(TElGeneralName Value)
    {
        FPubLocation = Value;
    }

    protected final void loadFromTag(TElASN1ConstrainedTag Tag) throws EElCertificateRequestError
    {
        // Requires a SEQUENCE (0x30) of one or two fields whose first field is an INTEGER (0x02);
        // anything else throws.
        if ((!Tag.checkType((byte/*unsigned*/)48, true)) || (Tag.getCount() < 1) || (Tag.getCount() > 2)
            || (!Tag.getField(0).checkType((byte/*unsigned*/)0x02, false)))
            throw new EElCertificateRequestError("Control attribute values is corrupted");

        TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag.getField(0);
        FPubMethod = SBASN1Tree.asn1ReadInteger(STag);
        // A second field is read as the location; if it fails to parse, the exception is thrown
        // while FPubLocation still holds the partly loaded name.
        if (Tag.getCount() == 2)
        {
            FPubLocation = new TElGeneralName();
            if (!FPubLocation.loadFromTag(Tag.getField(1)))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
        }
    }

    protected final void saveToTag(TElASN1ConstrainedTag Tag)
    {
        Tag.setTagId((byte/*unsigned*/)48);
        // The method is written first, matching the field order loadFromTag expects.
        TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
        SBASN1Tree.asn1WriteInteger(STag, FPubMethod);

        // The location field is added only when a location is set; otherwise the result is a
        // one-field sequence.
        if (FPubLocation != null)
        {
            TElASN1SimpleTag STag1 = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
            FPubLocation.saveToTag(STag1);
        }
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    // fpc: initialization section
    static
    {
        TElSinglePubInfo.fpc_init_typed_consts_helper();
    }
}
