/*
 * Holds the fields of a certificate's to-be-signed part: issuer and subject name lists, the
 * validity period, the serial number, the subject public key info, the signature algorithm
 * identifier, optional issuer and subject unique IDs, and a version that starts at 3. The object
 * owns its lists, key info and algorithm identifier and frees them in Destroy, while clear empties
 * them in place so the same instance can be refilled. Byte arrays are copied on set, and validity
 * is copied on both get and set, so callers never share that state.
 */
package ObnoRix.Base;

public class TElTBSCertificate extends org.freepascal.rtl.TObject
{
    TElStringList FIssuer;
    byte[] FIssuerUniqueID;
    TValidity FValidity; // not nil at first access
    byte[] FSerialNumber;
    TElSubjectPublicKeyInfo FSubjectPublicKeyInfo;
    TElStringList FSubject;
    TElAlgorithmIdentifier FSignatureIdentifier;
    byte[] FSubjectUniqueID;
    /**
     * Both the constructor and clear reset this to 3.
     */
    byte FVersion;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElTBSCertificate()
    {
        super();
        FValidity = new TValidity();
        FIssuer = new TElStringList();
        FSubject = new TElStringList();
        FSubjectPublicKeyInfo = new TElSubjectPublicKeyInfo();
        // Starts null; Destroy and clear free it only when one has been set.
        FSignatureIdentifier = null;
        FVersion = 3;
    }
    
    public void Destroy()
    {
        Object[] tmpFIssuer = new Object[] {FIssuer};
        SBUtils.freeAndNil(tmpFIssuer);
        FIssuer = (TElStringList) tmpFIssuer[0];

        Object[] tmpFSubject = new Object[] {FSubject};
        SBUtils.freeAndNil(tmpFSubject);
        FSubject = (TElStringList) tmpFSubject[0];

        Object[] tmpFSubjectPublicKeyInfo = new Object[] {FSubjectPublicKeyInfo};
        SBUtils.freeAndNil(tmpFSubjectPublicKeyInfo);
        FSubjectPublicKeyInfo = (TElSubjectPublicKeyInfo) tmpFSubjectPublicKeyInfo[0];

        if (FSignatureIdentifier != null)
        {
          Object[] tmpFSignatureIdentifier = new Object[] {FSignatureIdentifier};
          SBUtils.freeAndNil(tmpFSignatureIdentifier);
          FSignatureIdentifier = (TElAlgorithmIdentifier) tmpFSignatureIdentifier[0];
        }

        super.Destroy();
    }
    
    /**
     * Resets contents but keeps the list and key-info objects; validity is left untouched, and the
     * signature identifier is freed back to null rather than cleared.
     */
    public final void clear()
    {
        FIssuer.clear();
        FSubject.clear();
        FVersion = 3;

        byte[][] tmpFSerialNumber = new byte[][] {FSerialNumber};
        SBUtils.setLength(tmpFSerialNumber, 0);
        FSerialNumber = tmpFSerialNumber[0];

        if (FSignatureIdentifier != null)
        {
          Object[] tmpFSignatureIdentifier = new Object[] {FSignatureIdentifier};
          SBUtils.freeAndNil(tmpFSignatureIdentifier);
          FSignatureIdentifier = (TElAlgorithmIdentifier) tmpFSignatureIdentifier[0];
        }

        FSubjectPublicKeyInfo.clear();

        byte[][] tmpFIssuerUniqueID = new byte[][] {FIssuerUniqueID};
        SBUtils.setLength(tmpFIssuerUniqueID, 0);
        FIssuerUniqueID = tmpFIssuerUniqueID[0];

        byte[][] tmpFSubjectUniqueID = new byte[][] {FSubjectUniqueID};
        SBUtils.setLength(tmpFSubjectUniqueID, 0);
        FSubjectUniqueID = tmpFSubjectUniqueID[0];
    }
    
    /**
     * Clones the input so the stored serial cannot change through the caller's array; the two
     * unique-ID setters follow the same rule.
     */
    public final void setSerialNumber(byte[] V)
    {
        FSerialNumber = SBUtils.cloneArray(V);
    }

    public final void setIssuerUniqueID(byte[] V)
    {
        FIssuerUniqueID = SBUtils.cloneArray(V);
    }

    public final void setSubjectUniqueID(byte[] V)
    {
        FSubjectUniqueID = SBUtils.cloneArray(V);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElStringList getIssuer()
    {
        return FIssuer;
    }

    /**
     * The array and list getters return the stored objects directly, so changing them changes this
     * certificate body.
     */
    public byte[] getIssuerUniqueID()
    {
        return FIssuerUniqueID;
    }

    public byte[] getSerialNumber()
    {
        return FSerialNumber;
    }

    public TElAlgorithmIdentifier getSignatureIdentifier()
    {
        return FSignatureIdentifier;
    }

    public TElStringList getSubject()
    {
        return FSubject;
    }

    public TElSubjectPublicKeyInfo getSubjectPublicKeyInfo()
    {
        return FSubjectPublicKeyInfo;
    }

    public byte[] getSubjectUniqueID()
    {
        return FSubjectUniqueID;
    }

    /**
     * Returns a deep copy, so editing the result leaves the stored validity unchanged; call
     * setValidity to apply changes.
     */
    public TValidity getValidity()
    {
        TValidity tmpPointer = new TValidity();
        FValidity.fpcDeepCopy(tmpPointer);
        return tmpPointer;
    }

    /**
     * Masking with 0xff leaves the byte as stored, so a version of 3 reads back as 3.
     */
    public byte getVersion()
    {
        return (byte)((byte)((FVersion & 0xff)) & 0xff);
    }

    /**
     * Copies the argument's contents into the existing FValidity instead of keeping the caller's
     * object; value must not be null.
     */
    public void setValidity(TValidity value)
    {
        value.fpcDeepCopy(FValidity);
    }

    public void setVersion(byte value)
    {
        FVersion = (byte)value;
    }


}
