/*
 * Holds one revoked-certificate entry: the revocation date, the serial number, the extensions for
 * that entry, and an encoded byte array that starts empty. The extensions object is created with
 * the item and freed in Destroy.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElRevocationItem extends TObject
{
    Date FRevocationDate;
    byte[] FSerialNumber;
    TElCRLEntryExtensions FExtensions;
    byte[] FEncoded;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElRevocationItem() {
        FExtensions = new TElCRLEntryExtensions();
        // FEncoded starts as a zero-length array, not null.
        byte[][] EncodedRef = {FEncoded};
        SBUtils.setLength(EncodedRef, 0);
        FEncoded = EncodedRef[0];
    }

    @Override
    public void Destroy() {
        Object[] ExtensionsRef = {FExtensions};
        SBUtils.freeAndNil(ExtensionsRef);
        FExtensions = (TElCRLEntryExtensions) ExtensionsRef[0];
        super.Destroy();
    }

    public final void setSerialNumber(final byte[] V) {
        // The caller's array is passed through SBUtils.cloneArray before it is stored.
        FSerialNumber = SBUtils.cloneArray(V);
    }

    public static void fpc_init_typed_consts_helper() {}

    public byte[] getEncoded() {
        return FEncoded;
    }

    public TElCRLEntryExtensions getExtensions() {
        return FExtensions;
    }

    public Date getRevocationDate() {
        return FRevocationDate;
    }

    public byte[] getSerialNumber() {
        return FSerialNumber;
    }

    public void setRevocationDate(Date Value) {
        // The Date reference is stored as passed.
        FRevocationDate = Value;
    }
}
