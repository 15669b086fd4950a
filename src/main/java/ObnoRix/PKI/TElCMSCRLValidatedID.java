/*
 * Holds a hash of a certificate revocation list together with an identifier made of its issuer,
 * thisUpdate time and a number, and reads or writes both as one ASN.1 SEQUENCE. import_ fills both
 * parts from a CRL object by serializing it and hashing the bytes. crlMatches repeats that
 * serialization under the stored algorithm and compares hash, time and number. loadFromTag and
 * saveToTag move the same two parts to and from a constrained tag, and the identifier is optional
 * in both directions.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElCertificateRevocationList;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElHashFunction;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElCMSCRLValidatedID extends TObject 
{
    /**
     * Owned by this object and freed in Destroy; getCRLHash returns this same instance, so callers
     * edit it in place.
     */
    protected TElCMSHash FCRLHash = new TElCMSHash();

    protected TElCMSCRLIdentifier FCRLIdentifier = new TElCMSCRLIdentifier();

    static
    {
        fpc_init_typed_consts_helper();
    }

    public void Destroy()
    {
        // freeAndNil works on a one-element array, so each field is passed in slot 0 and read back
        // from it after the call.
        Object[] tempObjtemp_0 = new Object[1];
        tempObjtemp_0[0] = FCRLHash;
        SBUtils.freeAndNil(tempObjtemp_0);
        FCRLHash = (TElCMSHash)tempObjtemp_0[0];
        Object[] tempObjtemp_1 = new Object[1];
        tempObjtemp_1[0] = FCRLIdentifier;
        SBUtils.freeAndNil(tempObjtemp_1);
        FCRLIdentifier = (TElCMSCRLIdentifier)tempObjtemp_1[0];
        super.Destroy();
    }

    /**
     * Overwrites the stored hash and identifier from CRL. The algorithm becomes HashAlgorithm with
     * empty parameters, and the digest covers the CRL's whole serialized form. If serializing or
     * hashing throws, Buf is still released, but the algorithm may already have been changed.
     */
    public final void import_(TElCertificateRevocationList CRL, int HashAlgorithm)
    {
        byte[] Buf = new byte[0];
        int Alg = HashAlgorithm;
        try 
        {
            FCRLHash.FHashAlgorithm = Alg;
            byte[] tempDynArrtemp_0 = SBUtils.emptyArray();
            FCRLHash.FHashAlgorithmParams = tempDynArrtemp_0;
            // Two-pass serialization: the first saveToBuffer call, with an empty buffer and Size
            // 0, yields the needed length. Buf is resized to it, and the second call writes the
            // bytes and the final Size.
            int Size = (int)0;
            int[] sizetemp_0 = new int[1];
            sizetemp_0[0] = Size;
            CRL.saveToBuffer(Buf, sizetemp_0);
            Size = (int)sizetemp_0[0];
            byte[][] tempDynArrayOfDynArrtemp_0 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempDynArrayOfDynArrtemp_0, 0);
            tempDynArrayOfDynArrtemp_0[0] = Buf;
            SBUtils.setLength(tempDynArrayOfDynArrtemp_0, Size);
            Buf = tempDynArrayOfDynArrtemp_0[0];
            int[] sizetemp_1 = new int[1];
            sizetemp_1[0] = Size;
            CRL.saveToBuffer(Buf, sizetemp_1);
            Size = (int)sizetemp_1[0];
            // No crypto provider is given, and the hash object is freed in the finally block even
            // when update or finish throws.
            TElHashFunction HashFunc = new TElHashFunction(Alg, (TElCustomCryptoProvider)null);
            try 
            {
                HashFunc.update(Buf, 0, Size);
                byte[] tempDynArrtemp_1 = HashFunc.finish();
                FCRLHash.FHashValue = tempDynArrtemp_1;
            }
            finally 
            {
                Object[] tempObjtemp_2 = new Object[1];
                tempObjtemp_2[0] = HashFunc;
                SBUtils.freeAndNil(tempObjtemp_2);
                HashFunc = (TElHashFunction)tempObjtemp_2[0];
            }
            // The existing FIssuer object is kept and filled through assign; the CRL's issuer
            // object is not stored.
            FCRLIdentifier.FIssuer.assign(CRL.getIssuer());
            Date tempDateTimetemp_0 = CRL.getThisUpdate();
            FCRLIdentifier.FTime = tempDateTimetemp_0;
            // -1 leaves the number out on save; crlMatches treats it, like 0, as no number.
            FCRLIdentifier.FNumber = (int)-1;
        }
        finally 
        {
            byte[][] tempDynArrayOfDynArrtemp_1 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempDynArrayOfDynArrtemp_1, 0);
            tempDynArrayOfDynArrtemp_1[0] = Buf;
            SBUtils.releaseArray(tempDynArrayOfDynArrtemp_1);
            Buf = tempDynArrayOfDynArrtemp_1[0];
        }
    }

    /**
     * Any exception from serializing, hashing or comparing is caught and leaves the result false.
     * Example: after import_, FNumber is -1, so a CRL with the same bytes and thisUpdate matches
     * whatever number it carries. With FNumber 5 and a CRL whose number extension holds 7, the
     * number test fails and the result is false.
     */
    public final boolean crlMatches(TElCertificateRevocationList CRL)
    {
        boolean result = false;
        byte[] Buf = new byte[0];
        byte[] HashValue = new byte[0];
        int Size = (int)0;
        try 
        {
            // Uses the same size-probe and fill pattern as import_, so an unchanged CRL gives the
            // same bytes to hash.
            int[] sizetemp_2 = new int[1];
            sizetemp_2[0] = Size;
            CRL.saveToBuffer(Buf, sizetemp_2);
            Size = (int)sizetemp_2[0];
            byte[][] tempDynArrayOfDynArrtemp_2 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempDynArrayOfDynArrtemp_2, 0);
            tempDynArrayOfDynArrtemp_2[0] = Buf;
            SBUtils.setLength(tempDynArrayOfDynArrtemp_2, Size);
            Buf = tempDynArrayOfDynArrtemp_2[0];
            int[] sizetemp_3 = new int[1];
            sizetemp_3[0] = Size;
            CRL.saveToBuffer(Buf, sizetemp_3);
            Size = (int)sizetemp_3[0];
            // Hashes with the algorithm stored in FCRLHash, whether it came from import_ or
            // loadFromTag.
            TElHashFunction HashFunc = new TElHashFunction(FCRLHash.FHashAlgorithm, (TElCustomCryptoProvider)null);
            try 
            {
                HashFunc.update(Buf, 0, Size);
                byte[] tempDynArrtemp_2 = HashFunc.finish();
                HashValue = tempDynArrtemp_2;
            }
            finally 
            {
                Object[] tempObjtemp_3 = new Object[1];
                tempObjtemp_3[0] = HashFunc;
                SBUtils.freeAndNil(tempObjtemp_3);
                HashFunc = (TElHashFunction)tempObjtemp_3[0];
            }
            // A match needs three things. The hashes must be equal. The stored time must equal
            // thisUpdate or the zero OLE date, which acts as unset. For the number, the stored
            // value must be 0 or negative (then the CRL's number is not read), or the CRL must
            // lack the number extension (bit 4 of getIncluded), or the numbers must be equal.
            if (SBUtils.compareContent(HashValue, FCRLHash.FHashValue) && (FCRLIdentifier.FTime.compareTo((Date)CRL.getThisUpdate()) == 0 || FCRLIdentifier.FTime.compareTo((Date)SBUtils.dateTimeFromOADate(0.0)) == 0) && (FCRLIdentifier.FNumber <= 0 || (CRL.getExtensions().getIncluded() & 4) == 0 || CRL.getExtensions().getCRLNumber().getNumber() == FCRLIdentifier.FNumber))
                result = (boolean)true;
            else
                result = (boolean)false;
        }
        catch (Throwable e){
        }
        // These releases run after the try/catch, so they happen whether or not matching threw.
        byte[][] tempDynArrayOfDynArrtemp_3 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempDynArrayOfDynArrtemp_3, 0);
        tempDynArrayOfDynArrtemp_3[0] = Buf;
        SBUtils.releaseArray(tempDynArrayOfDynArrtemp_3);
        Buf = tempDynArrayOfDynArrtemp_3[0];
        byte[][] tempDynArrayOfDynArrtemp_4 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempDynArrayOfDynArrtemp_4, 0);
        tempDynArrayOfDynArrtemp_4[0] = HashValue;
        SBUtils.releaseArray(tempDynArrayOfDynArrtemp_4);
        HashValue = tempDynArrayOfDynArrtemp_4[0];
        return result;
    }

    /**
     * Requires a SEQUENCE (low byte of the tag id 48) with one or two fields, otherwise
     * EElCMSError is thrown. Field 0 always goes to the hash. Field 1 is loaded into the
     * identifier only when checkType(48, true) accepts it; otherwise it is skipped without error
     * and the identifier keeps its old contents.
     */
    protected final void loadFromTag(TElASN1ConstrainedTag Tag)
        throws EElCMSError
    {
        if (((int)Tag.getTagId() & 255) != 48 || Tag.getCount() < 1 || Tag.getCount() > 2)
            throw new EElCMSError("Invalid CRL validated ID");
        FCRLHash.loadFromTag(Tag.getField(0));
        if (Tag.getCount() > 1 && Tag.getField(1).checkType((byte)(byte)48, true))
            FCRLIdentifier.loadFromTag((TElASN1ConstrainedTag)Tag.getField(1));
    }

    /**
     * The hash becomes the first constrained field. The identifier field is appended only while
     * the issuer has at least one entry, so an identifier with an empty issuer is left out, along
     * with its time and number.
     */
    protected final void saveToTag(TElASN1ConstrainedTag Tag)
    {
        Tag.setTagId((byte)(byte)48);
        TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
        FCRLHash.saveToTag(CTag);
        if (FCRLIdentifier.FIssuer.getCount() > 0)
        {
            TElASN1ConstrainedTag CTag1 = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
            FCRLIdentifier.saveToTag(CTag1);
        }
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElCMSCRLValidatedID()
    {
        super();
    }

    public TElCMSHash getCRLHash()
    {
        return FCRLHash;
    }

    public TElCMSCRLIdentifier getCRLIdentifier()
    {
        return FCRLIdentifier;
    }
}
