/*
 * Parses one OCSP single response from an ASN.1 tree and checks whether it refers to a given
 * certificate or signer. loadFromTag validates the structure and reads the CertID (hash algorithm,
 * issuer name hash, issuer key hash, serial number), the status with revocation time and reasons,
 * and the thisUpdate and nextUpdate times into fields. certMatches and signerMatches then
 * recompute the CertID hashes with the stored hash algorithm and compare them with those fields. A
 * structural mismatch in loadFromTag raises EElOCSPError.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElOCSPSingleResponse extends TObject {
    
    byte[] FIssuerNameHash;
    byte FIssuerKeyHash[];
    int FHashAlgorithm;
    byte FSerialNumber[];
    /**
     * 0 when the status field is a primitive [0], 1 when it is a constructed [1], and 2 for any
     * other tag.
     */
    short FCertStatus;
    Date FRevocationTime;
    /**
     * Built in loadFromTag from the encoded reason bits and written only when the status is 1.
     */
    int FRevocationReasons;
    Date FThisUpdate;
    Date FNextUpdate;
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    @Override
    public void Destroy() {
        super.Destroy();
    }
    
    /**
     * Expects a SEQUENCE (tag 48) of at least three fields read by position: a CertID SEQUENCE, a
     * status, and a GeneralizedTime (tag 24) thisUpdate. An optional constructed [0] holding
     * nextUpdate may follow at index 3.
     */
    public final void loadFromTag(TElASN1ConstrainedTag Tag) throws EElOCSPError {
        byte[] Alg = new byte[0];
        byte[] AlgParams = new byte[0];
        int B1 = 0;
        TElASN1ConstrainedTag Seq = null;
        int Reasons = 0;
        // These one-element arrays let processAlgorithmIdentifier hand back the algorithm OID and
        // parameters, which are read back into Alg and AlgParams after the call.
        byte[][] tempVar = new byte[1][];
        system.fpc_initialize_array_dynarr(tempVar, 0);
        tempVar[0] = Alg;
        byte[][] tempVar2 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempVar2, 0);
        tempVar2[0] = AlgParams;
        int processAlgorithmIdentifier = 0;
        if ((((int)Tag.getTagId()) & 0xFF) != 48) {
            throw new EElOCSPError("Invalid single OCSP response");
        }
        if ((Tag.getCount() < 3) || !Tag.getField(0).checkType((byte)48, true) || !Tag.getField(2).checkType((byte)24, false)) {
            throw new EElOCSPError("Invalid single OCSP response");
        }
        Seq = (TElASN1ConstrainedTag)Tag.getField(0);
        // The CertID must have exactly four fields: an AlgorithmIdentifier SEQUENCE, two OCTET
        // STRINGs (tag 4) for the issuer name and key hashes, and an INTEGER (tag 2) serial
        // number.
        if (Seq.getCount() != 4) {
            throw new EElOCSPError("Invalid single OCSP response");
        }
        if (!Seq.getField(0).checkType((byte)48, true) || !Seq.getField(1).checkType((byte)4, false) || !Seq.getField(2).checkType((byte)4, false) || !Seq.getField(3).checkType((byte)2, false)) {
            throw new EElOCSPError("Invalid single OCSP response");
        }
        processAlgorithmIdentifier = SBPKCS7Utils.processAlgorithmIdentifier(Seq.getField(0), tempVar, tempVar2, false);
        Alg = tempVar[0];
        AlgParams = tempVar2[0];
        // A nonzero result means the algorithm identifier could not be parsed, and the whole
        // response is rejected.
        if (processAlgorithmIdentifier != 0) {
            throw new EElOCSPError("Invalid single OCSP response");
        }
        FHashAlgorithm = SBConstants.getHashAlgorithmByOID(Alg);
        FIssuerNameHash = ((TElASN1SimpleTag)Seq.getField(1)).getContent();
        FIssuerKeyHash = ((TElASN1SimpleTag)Seq.getField(2)).getContent();
        FSerialNumber = ((TElASN1SimpleTag)Seq.getField(3)).getContent();
        // Status defaults to 2 and is overwritten only for a primitive 0x80 (status 0) or a
        // constructed 0xA1 (status 1).
        FCertStatus = 2;
        if (!Tag.getField(1).checkType((byte)128, false)) {
            if (Tag.getField(1).checkType((byte)161, true)) {
                FCertStatus = 1;
                Seq = (TElASN1ConstrainedTag)Tag.getField(1);
                if (Seq.getCount() < 1) {
                    throw new EElOCSPError("Invalid single OCSP response");
                }
                // If the first field of the revoked info is not a GeneralizedTime, FRevocationTime
                // keeps whatever value it had before.
                if (Seq.getField(0).checkType((byte)24, false)) {
                    FRevocationTime = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)Seq.getField(0)).getContent()));
                }
                FRevocationReasons = 0;
                if (Seq.getCount() > 1) {
                    // Reasons are read only from a constructed [0] wrapper holding exactly one
                    // primitive element; in every other case FRevocationReasons stays 0.
                    if (Seq.getField(1).checkType((byte)160, true)) {
                        Seq = (TElASN1ConstrainedTag)Seq.getField(1);
                        if ((Seq.getCount() == 1) && !Seq.getField(0).getIsConstrained()) {
                            B1 = SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag)Seq.getField(0)));
                            // Map the encoded reason bits to the revocation reason flags
                            Reasons = 0;
                            if ((B1 & 1024) == 1024) {
                                Reasons = Reasons | 1024;
                            }
                            if ((B1 & 512) == 512) {
                                Reasons = Reasons | 512;
                            }
                            if ((B1 & 256) == 256) {
                                Reasons = Reasons | 256;
                            }
                            if ((B1 & 128) == 128) {
                                Reasons = Reasons | 128;
                            }
                            // Bits 1024 down to 128 keep their values, while bits 64 down to 2
                            // become 2 up to 64 in reverse order. For example B1 = 96 (64 + 32)
                            // gives Reasons 2 | 4 = 6, and a set bit of value 1 is ignored.
                            if ((B1 & 64) == 64) {
                                Reasons = Reasons | 2;
                            }
                            if ((B1 & 32) == 32) {
                                Reasons = Reasons | 4;
                            }
                            if ((B1 & 16) == 16) {
                                Reasons = Reasons | 8;
                            }
                            if ((B1 & 8) == 8) {
                                Reasons = Reasons | 16;
                            }
                            if ((B1 & 4) == 4) {
                                Reasons = Reasons | 32;
                            }
                            if ((B1 & 2) == 2) {
                                Reasons = Reasons | 64;
                            }
                            FRevocationReasons = Reasons;
                        }
                    }
                }
            }
        }
        else {
            FCertStatus = 0;
        }
        if (!Tag.getField(2).checkType((byte)24, false)) {
            throw new EElOCSPError("Invalid single OCSP response");
        }
        FThisUpdate = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)Tag.getField(2)).getContent()));
        // Optional fields start after the three mandatory ones, and only index 3 is examined.
        int CurrIndex = 3;
        // When no nextUpdate is present, FNextUpdate holds the date built from OLE-automation
        // value 0.0 rather than null.
        FNextUpdate = SBUtils.dateTimeFromOADate(0.0);
        if (Tag.getCount() > CurrIndex) {
            if (Tag.getField(CurrIndex).checkType((byte)160, true)) {
                Seq = (TElASN1ConstrainedTag)Tag.getField(CurrIndex);
                if ((Seq.getCount() == 1) && Seq.getField(0).checkType((byte)24, false)) {
                    FNextUpdate = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)Seq.getField(0)).getContent()));
                }
            }
        }
    }
    
    /**
     * Computes the CertID hashes for Cert and Issuer with the stored algorithm through
     * getOCSPCertID, then requires both the issuer name hash and the serial number to match. The
     * issuer key hash is compared only when Issuer is given, so with a null Issuer a name and
     * serial match is enough. Any exception while hashing or comparing yields false.
     */
    public final boolean certMatches(TElX509Certificate Cert, TElX509Certificate Issuer) {
        byte[] IssuerNameHash = new byte[0];
        byte[] IssuerKeyHash = new byte[0];
        boolean result = false;
        try {
            // The int is passed by value, so getOCSPCertID cannot change FHashAlgorithm.
            int tempVar = FHashAlgorithm;
            byte[][] tempVar2 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar2, 0);
            tempVar2[0] = IssuerNameHash;
            byte[][] tempVar3 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar3, 0);
            tempVar3[0] = IssuerKeyHash;
            SBOCSPClient.getOCSPCertID(Cert, Issuer, tempVar, tempVar2, tempVar3);
            IssuerNameHash = tempVar2[0];
            IssuerKeyHash = tempVar3[0];
            if (SBUtils.compareContent(IssuerNameHash, FIssuerNameHash) && SBX509.serialNumberCorresponds(Cert, FSerialNumber)) {
                if (Issuer == null) {
                    result = true;
                }
                else {
                    result = SBUtils.compareContent(IssuerKeyHash, FIssuerKeyHash);
                }
            }
        }
        catch (Throwable e) {
        }
        return result;
    }
    
    /**
     * Matches like certMatches, but compares the signer's serial number byte for byte with
     * FSerialNumber instead of going through serialNumberCorresponds.
     */
    public final boolean signerMatches(TElPKCS7Issuer Signer, TElX509Certificate Issuer) {
        byte[] IssuerNameHash = new byte[0];
        byte[] IssuerKeyHash = new byte[0];
        boolean result = false;
        try {
            int tempVar = FHashAlgorithm;
            byte[][] tempVar2 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar2, 0);
            tempVar2[0] = IssuerNameHash;
            byte[][] tempVar3 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar3, 0);
            tempVar3[0] = IssuerKeyHash;
            SBOCSPClient.getOCSPCertID(Signer, Issuer, tempVar, tempVar2, tempVar3);
            IssuerNameHash = tempVar2[0];
            IssuerKeyHash = tempVar3[0];
            if (SBUtils.compareContent(IssuerNameHash, FIssuerNameHash) && SBUtils.compareContent(Signer.getSerialNumber(), FSerialNumber)) {
                if (Issuer == null) {
                    result = true;
                }
                else {
                    result = SBUtils.compareContent(IssuerKeyHash, FIssuerKeyHash);
                }
            }
        }
        catch (Throwable e) {
        }
        return result;
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
    public short getCertStatus() {
        return FCertStatus;
    }
    
    public int getHashAlgorithm() {
        return FHashAlgorithm;
    }
    
    public byte[] getIssuerKeyHash() {
        return FIssuerKeyHash;
    }
    
    public byte[] getIssuerNameHash() {
        return FIssuerNameHash;
    }
    
    public Date getNextUpdate() {
        return FNextUpdate;
    }
    
    public int getRevocationReasons() {
        return FRevocationReasons;
    }
    
    public Date getRevocationTime() {
        return FRevocationTime;
    }
    
    public byte[] getSerialNumber() {
        return FSerialNumber;
    }
    
    public Date getThisUpdate() {
        return FThisUpdate;
    }
    
}
