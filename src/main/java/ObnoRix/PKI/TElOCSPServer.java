/*
 * Answers OCSP requests: processRequest accepts raw DER or Base64 text, parses it with
 * readRequestFromASN1, optionally verifies the requester's signature with validateSignature, and
 * puts a signed BasicOCSPResponse into the reply object. Parsing and response building share
 * instance state. Each CertID parsed is stored in FCertIDdata and turned at once into a
 * SingleResponse by addToReply, which appends it to FCertReplies. The signed TBSRequest bytes,
 * signature algorithm, signature value, nonce and embedded certificates are kept in fields for the
 * verification step. Each certificate's status comes from the OnCertificateCheck handler, and the
 * response is signed with the first signing certificate that has a private key.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.EElOCSPError;
import ObnoRix.Base.EElOCSPParseError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyAsyncCalculatorError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBEncoding;
import ObnoRix.Base.SBOCSPCommon;
import ObnoRix.Base.SBPEM;
import ObnoRix.Base.SBPKCS7Utils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElCertificateOCSPCheckParams;
import ObnoRix.Base.TElDHKeyMaterial;
import ObnoRix.Base.TElDHPublicKeyCrypto;
import ObnoRix.Base.TElDSAKeyMaterial;
import ObnoRix.Base.TElDSAPublicKeyCrypto;
import ObnoRix.Base.TElECDSAPublicKeyCrypto;
import ObnoRix.Base.TElECKeyMaterial;
import ObnoRix.Base.TElElGamalKeyMaterial;
import ObnoRix.Base.TElElGamalPublicKeyCrypto;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElOCSPClass;
import ObnoRix.Base.TElOCSPServerReply;
import ObnoRix.Base.TElPublicKeyCrypto;
import ObnoRix.Base.TElPublicKeyCryptoFactory;
import ObnoRix.Base.TElRSAKeyMaterial;
import ObnoRix.Base.TElRSAPublicKeyCrypto;
import ObnoRix.Base.TElSRPKeyMaterial;
import ObnoRix.Base.TElSRPPublicKeyCrypto;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBCertificateOCSPCheckEvent;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBLicenseType;
import ObnoRix.Base.TSBOCSPCertificateNeededEvent;
import ObnoRix.Base.TSBOCSPSignatureValidateEvent;

import java.util.Date;

/**
 * Responder state is per request: processRequest clears the reply list, request certificates,
 * signature value and nonce before parsing, so one instance works through requests one at a time
 * and concurrent calls would share these fields.
 */
public class TElOCSPServer extends TElOCSPClass
{

    /**
     * Body of the CertID from the request entry being parsed, stored without its SEQUENCE header;
     * addToReply wraps it again, so it always reflects the most recently parsed entry.
     */
    protected byte[] FCertIDdata;
    /**
     * Encoded SingleResponse entries, one appended per request entry; emptied before parsing and
     * again after each processRequest call.
     */
    protected byte[][] FCertReplies;
    /**
     * Value of the request's nonce extension, written back into the response extensions when it is
     * non-empty.
     */
    protected byte[] FNonce;
    /**
     * Zero selects a responder ID by subject name; any other value selects the hash of the
     * responder's public key.
     */
    protected short FResponderIdType;
    protected byte[] FSigAlgorithm;
    protected byte[] FSigValue;
    /**
     * Signature algorithm OID from the request's optional signature; validateSignature creates its
     * verifier and picks its hash algorithm from it.
     */
    protected byte[] FSignatureAlg;
    /**
     * Also receives the CertID hash algorithm's parameters while each request entry is parsed; a
     * signed request then overwrites them with the signature algorithm's parameters, which
     * validateSignature reads for DSA and PSS.
     */
    protected byte[] FSignatureAlgParams;
    /**
     * Signature bits from the request, with a leading zero unused-bits octet removed; an empty
     * array means the request was unsigned.
     */
    protected byte[] FSignatureValue;
    /**
     * Copy of the TBSRequest bytes cut from the decoded request at FTBSOffset and FTBSSize; the
     * request signature is verified against exactly these bytes.
     */
    protected byte[] FTBS;
    /**
     * Position and length of the TBSRequest tag inside the decoded buffer, recorded during parsing
     * so processRequest can copy out the exact signed bytes.
     */
    protected int FTBSOffset;
    protected int FTBSSize;
    protected TSBCertificateOCSPCheckEvent FOnCertificateCheck = new TSBCertificateOCSPCheckEvent();
    protected TSBOCSPSignatureValidateEvent FOnSignatureValidate = new TSBOCSPSignatureValidateEvent();
    /**
     * Certificates carried in the request signature; validateSignature takes the verifying
     * certificate from here.
     */
    TElMemoryCertStorage FRequestCertificates;
    /**
     * When true, an unsigned request is refused with response status 6 and result 79879 instead of
     * being answered.
     */
    protected boolean FSignatureRequired;
    /**
     * Starts at OLE date 0; the response built by processRequest writes the current UTC time
     * rather than this value.
     */
    protected Date FProducedAt;
    /**
     * Bit set tested against SBOCSPServer option flags; osoIncludeVersion adds an explicit version
     * field to the response data.
     */
    protected int FOptions;
    protected int FHashAlgorithm;
    protected int FSignatureAlgorithm;

    static 
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Defaults: certificates are included in responses, unsigned requests are accepted, and the
     * signature algorithm is left for adjustSignatureAlgorithm to choose from the responder key.
     */
    public TElOCSPServer()
    {
        super();
        FIncludeCertificates = true;
        // Created here for the object's lifetime and freed in Destroy; processRequest only clears
        // it between requests.
        FRequestCertificates = new TElMemoryCertStorage( null);
        FSignatureRequired = false;
        FProducedAt = SBUtils.dateTimeFromOADate(0);
        FOptions = 0;
        FHashAlgorithm = 28929;
        FSignatureAlgorithm = 32767; /* picked from the responder key when left at this value */
    }

    /**
     * Frees the request certificate storage and releases every byte-array field before the base
     * class is torn down. Each helper takes a one-element holder array so it can replace the
     * reference, which is why every value is wrapped and then read back; without the read-back the
     * field would keep pointing at the old array.
     */
    public void Destroy()
    {
        Object storageRef[] = { FRequestCertificates };
        SBUtils.freeAndNil( storageRef);
        FRequestCertificates = (TElMemoryCertStorage)storageRef[0];
        byte nonceRef[][] = new byte[][] { FNonce };
        byte certIdRef[][] = new byte[][] { FCertIDdata };
        byte sigAlgorithmRef[][] = new byte[][] { FSigAlgorithm };
        byte sigValueRef[][] = new byte[][] { FSigValue };
        byte tbsRef[][] = new byte[][] { FTBS };
        byte signatureValueRef[][] = new byte[][] { FSignatureValue };
        byte signatureAlgRef[][] = new byte[][] { FSignatureAlg };
        byte signatureAlgParamsRef[][] = new byte[][] { FSignatureAlgParams };
        SBUtils.releaseArrays( nonceRef, certIdRef, sigAlgorithmRef, sigValueRef, tbsRef, signatureValueRef, signatureAlgRef, signatureAlgParamsRef);
        FNonce = nonceRef[0];
        FCertIDdata = certIdRef[0];
        FSigAlgorithm = sigAlgorithmRef[0];
        FSigValue = sigValueRef[0];
        FTBS = tbsRef[0];
        FSignatureValue = signatureValueRef[0];
        FSignatureAlg = signatureAlgRef[0];
        FSignatureAlgParams = signatureAlgParamsRef[0];
        super.Destroy();
    }

    /**
     * Builds the revoked status for one certificate: a tag -95 ([1]) holding the revocation time
     * as GeneralizedTime and, only when Reason[0] is above 1, a tag -96 ([0]) wrapping the reason
     * as an ENUMERATED (tag 10) from reasonFlagToEnum. With Reason[0] of 0 or 1 only the time is
     * written. The parameters are single-element holders; only element 0 is read and nothing is
     * changed.
     */
    public static final byte[] revokedInfo(int Reason[], Date RevocationTime[])
    {
        byte Result[] = new byte[0];
        byte RevokedInfo[][] = new byte[0][];

        byte revokedRef[][][] = new byte[][][] { RevokedInfo };
        SBUtils.setLength(revokedRef, 1);
        RevokedInfo = revokedRef[0];
        RevokedInfo[0] = SBASN1.writeGeneralizedTime(RevocationTime[0]);
        if(Reason[0] > 1)
        {
            byte reasonRef[][] = new byte[][] { Result };
            SBUtils.setLength(reasonRef, 3);
            Result = reasonRef[0];
            Result = SBASN1.writeInteger(SBOCSPCommon.reasonFlagToEnum(Reason[0]), (byte)10);
            revokedRef = new byte[][][] { RevokedInfo };
            SBUtils.setLength(revokedRef, 2);
            RevokedInfo = revokedRef[0];
            RevokedInfo[1] = SBASN1.writePrimitive((byte)-96, Result);
        }
        Result = SBASN1.writePrimitiveArraySeq((byte)-95, RevokedInfo);
        return Result;
    }

    /**
     * Appends one SingleResponse to FCertReplies, built from the CertID rebuilt out of
     * FCertIDdata, the status, thisUpdate and an optional nextUpdate. It reads the CertID from
     * that field, so it must run right after readRequestFromASN1 stores the matching entry's
     * CertID.
     */
    protected final void addToReply(int CertID, short CertStatus[], int Reason[], Date RevocationTime[], Date ThisUpdate[], Date NextUpdate[])
    {
        byte ItemFields[][] = new byte[0][];
        byte Value[] = new byte[0];

        byte fieldsRef[][][] = new byte[][][] { ItemFields };
        SBUtils.setLength(fieldsRef, 3);
        ItemFields = fieldsRef[0];
        ItemFields[0] = SBASN1.writePrimitive((byte)48, FCertIDdata);
        byte valueRef[][] = new byte[][] { Value };
        SBUtils.setLength(valueRef, 0);
        Value = valueRef[0];
        // Status 0 becomes an empty [0] primitive (tag -128), 1 the revoked structure from
        // revokedInfo, and every other value an empty [2] primitive (tag -126), so any unexpected
        // status code is encoded the same way as 2.
        switch(CertStatus[0])
        {
        default:
            ItemFields[1] = SBASN1.writePrimitive((byte)-126, Value);
            break;
        case 0:
            ItemFields[1] = SBASN1.writePrimitive((byte)-128, Value);
            break;
        case 1:
            ItemFields[1] = revokedInfo(Reason, RevocationTime);
            break;
        }
        ItemFields[2] = SBASN1.writeGeneralizedTime(ThisUpdate[0]);
        // A NextUpdate equal to OLE date 0 means none was given, so the field is left out; any
        // other date is added wrapped by writeExplicit.
        if(SBUtils.dateTimeToOADate(NextUpdate[0]) != 0.0D)
        {
            fieldsRef = new byte[][][] { ItemFields };
            SBUtils.setLength(fieldsRef, 4);
            ItemFields = fieldsRef[0];
            ItemFields[3] = SBASN1.writeExplicit(SBASN1.writeGeneralizedTime(NextUpdate[0]));
        }
        byte repliesRef[][][] = new byte[][][] { FCertReplies };
        // Grows the list by one and stores the item in the new last slot; a null list counts as
        // length 0, so the first item lands at index 0.
        SBUtils.setLength(repliesRef, (FCertReplies == null ? 0 : FCertReplies.length) + 1);
        FCertReplies = repliesRef[0];
        FCertReplies[(FCertReplies == null ? 0 : FCertReplies.length) - 1] = SBASN1.writeArraySequence(ItemFields);
    }

    /**
     * Signs Buf with the certificate's private key using algorithm SigAlg and returns the raw
     * signature, or an empty array when the factory has no implementation for SigAlg. The factory
     * is freed as soon as the instance exists, and the crypto object is freed after signing even
     * if signing throws.
     */
    protected final byte[] calculateSignature(byte Buf[], int SigAlg, TElX509Certificate Cert)
    {
        byte Result[] = new byte[0];
        byte resultRef[][] = new byte[][] { Result };
        SBUtils.setLength(resultRef, 0);
        Result = resultRef[0];
        TElPublicKeyCryptoFactory Factory = new TElPublicKeyCryptoFactory(null);
        TElPublicKeyCrypto Crypto;

        try
        {
            Crypto = Factory.createInstance(SigAlg);
        }
        finally
        {
            Object factoryRef[] = { Factory };
            SBUtils.freeAndNil( factoryRef);
            Factory = (TElPublicKeyCryptoFactory)factoryRef[0];
        }
        if(Crypto != null)
        {
            try
            {
                // The crypto object hashes the data itself, since Buf is the full ResponseData
                // encoding and not a digest.
                Crypto.setInputIsHash(false);
                int SigSize = 0;
                
                // Key material is set through the concrete type so the typed setter gets the
                // matching material class; a certificate whose key type does not match the
                // algorithm fails at the cast. RSA also turns on the algorithm prefix.
                if(!(Crypto instanceof TElRSAPublicKeyCrypto))
                    if(!(Crypto instanceof TElDSAPublicKeyCrypto))
                        if(!(Crypto instanceof TElDHPublicKeyCrypto))
                            if(!(Crypto instanceof TElECDSAPublicKeyCrypto))
                                if(!(Crypto instanceof TElSRPPublicKeyCrypto))
                                    if(!(Crypto instanceof TElElGamalPublicKeyCrypto))
                                        Crypto.setKeyMaterial(Cert.getKeyMaterial());
                                    else
                                        ((TElElGamalPublicKeyCrypto)Crypto).setKeyMaterial((TElElGamalKeyMaterial)Cert.getKeyMaterial());
                                else
                                    ((TElSRPPublicKeyCrypto)Crypto).setKeyMaterial((TElSRPKeyMaterial)Cert.getKeyMaterial());
                            else
                                ((TElECDSAPublicKeyCrypto)Crypto).setKeyMaterial((TElECKeyMaterial)Cert.getKeyMaterial());
                        else
                            ((TElDHPublicKeyCrypto)Crypto).setKeyMaterial((TElDHKeyMaterial)Cert.getKeyMaterial());
                    else
                        ((TElDSAPublicKeyCrypto)Crypto).setKeyMaterial((TElDSAKeyMaterial)Cert.getKeyMaterial());
                else
                {
                    ((TElRSAPublicKeyCrypto)Crypto).setKeyMaterial((TElRSAKeyMaterial)Cert.getKeyMaterial());
                    ((TElRSAPublicKeyCrypto)Crypto).setUseAlgorithmPrefix(true);
                }
                // the first call only reports the signature size
                SigSize = Crypto.signDetached(Buf, 0, Buf != null ? Buf.length : 0, Result,0,  SigSize);
                // The buffer is sized to the length reported by the first pass.
                resultRef = new byte[][] { Result };
                SBUtils.setLength(resultRef, SigSize);
                Result = resultRef[0];
                // The second pass writes the signature and may report a shorter length, and the
                // result is trimmed to that length.
                SigSize = Crypto.signDetached(Buf, 0, Buf != null ? Buf.length : 0, Result,0,  SigSize);
                resultRef = new byte[][] { Result };
                SBUtils.setLength(resultRef, SigSize);
                Result = resultRef[0];
            }
            finally
            {
                Object cryptoRef[] = { Crypto };
                SBUtils.freeAndNil( cryptoRef);
                Crypto = (TElPublicKeyCrypto)cryptoRef[0];
            }
        }
        return Result;
    }

    /**
     * Every structural check in the parser reports failure through this one exception with an
     * empty message, so callers cannot tell which check failed.
     */
    public static final void raiseInvalidFormatException()
        throws EElOCSPError
    {
        throw new EElOCSPError("");
    }

    /**
     * Parses a DER OCSPRequest, walking the TBSRequest fields in order with CurrTagIndex: optional
     * [0] version, optional [1] requestor name, the mandatory request list, then optional [2]
     * extensions, followed by the optional signature after TBSRequest. Each request entry is
     * answered at once through the OnCertificateCheck handler and addToReply, so entries parsed
     * before a later format error are already in FCertReplies. Any mismatch raises EElOCSPError,
     * and the parsed tree is freed in every case.
     */
    protected final void readRequestFromASN1(byte Request[])
        throws EElOCSPError
    {
        byte AlgID[] = new byte[0];
        byte IssuerNameHash[] = new byte[0];
        byte IssuerKeyHash[] = new byte[0];
        byte Serial[] = new byte[0];
        byte ExtOID[] = new byte[0];
        byte ExtValue[] = new byte[0];
        byte Buf[] = new byte[0];
        int Size = 0;
        TElCertificateOCSPCheckParams CCP = null;
        TElASN1ConstrainedTag Root = TElASN1ConstrainedTag.createInstance();

        try
        {
            // A result of -1 is treated as unreadable input.
            int ReqLen = Root.loadFromBufferSingle(Request, 0, Request != null ? Request.length : 0);
            if(ReqLen == -1)
                raiseInvalidFormatException();
            // The input must hold exactly one top-level SEQUENCE (tag 48), the OCSPRequest, whose
            // children are TBSRequest and an optional signature, so it has one or two children.
            if(Root.getCount() != 1 || !Root.getField(0).checkType((byte)48, true))
                raiseInvalidFormatException();
            TElASN1ConstrainedTag Req = (TElASN1ConstrainedTag)Root.getField(0);
            if(Req.getCount() < 1 || Req.getCount() > 2)
                raiseInvalidFormatException();
            if(!Req.getField(0).checkType((byte)48, true))
                raiseInvalidFormatException();
            TElASN1ConstrainedTag TBS = (TElASN1ConstrainedTag)Req.getField(0);
            int CurrTagIndex = 0;
            if(TBS.getCount() <= CurrTagIndex)
                raiseInvalidFormatException();
            // Recorded before any field is read; processRequest copies these bytes later, so the
            // offsets refer to the same buffer that was passed in here.
            FTBSOffset = (int)TBS.getTagOffset();
            FTBSSize = (int)TBS.getTagSize();
            // Optional [0] version: if it has a single child, that child must be INTEGER 0; a [0]
            // tag with any other child count is skipped without checks.
            if(TBS.getField(CurrTagIndex).checkType((byte)-96, true))
            {
                TElASN1ConstrainedTag Expl = (TElASN1ConstrainedTag)TBS.getField(CurrTagIndex);
                if(Expl.getCount() == 1)
                {
                    if(!Expl.getField(0).checkType((byte)2, false))
                        raiseInvalidFormatException();
                    if(SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)Expl.getField(0)) != 0)
                        raiseInvalidFormatException();
                }
                CurrTagIndex++;
            }
            if(TBS.getCount() <= CurrTagIndex)
                raiseInvalidFormatException();
            // The optional [1] requestor name must hold exactly one element, which is loaded into
            // the inherited requestor name.
            if(TBS.getField(CurrTagIndex).checkType((byte) -95, true))
            {
                TElASN1ConstrainedTag Expl = (TElASN1ConstrainedTag)TBS.getField(CurrTagIndex);
                if(Expl.getCount() != 1)
                    raiseInvalidFormatException();
                FRequestorName.loadFromTag(Expl.getField(0));
                CurrTagIndex++;
            }
            if(TBS.getCount() <= CurrTagIndex)
                raiseInvalidFormatException();
            // The request list is mandatory: after the optional fields are skipped, the next tag
            // must be a SEQUENCE.
            if(!TBS.getField(CurrTagIndex).checkType((byte) 48, true))
            {
                raiseInvalidFormatException();
            }
            else 
            {
                TElASN1ConstrainedTag Expl = (TElASN1ConstrainedTag)TBS.getField(CurrTagIndex);
                for(int I = 0, Last = Expl.getCount() - 1; I <= Last; I++)
                {
                    if(!Expl.getField(I).checkType((byte)48, true))
                        raiseInvalidFormatException();
                    else
                    {
                        TElASN1ConstrainedTag Layer = (TElASN1ConstrainedTag)Expl.getField(I);
                        // Each Request has a CertID and at most one further field, which is not
                        // read.
                        if(Layer.getCount() < 1 || Layer.getCount() > 2)
                            raiseInvalidFormatException();
                        if(Layer.getField(0).checkType((byte)48, true))
                        {
                            TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag)Layer.getField(0);
                            if(Seq.getCount() != 4)
                                raiseInvalidFormatException();
                            // The CertID is saved without its header so FCertIDdata holds only its
                            // four fields; addToReply wraps them in a new SEQUENCE.
                            Seq.setWriteHeader(false);
                            Size = 0;
                            // the first call only reports the needed size
                            int sizeRef[] = { Size };
                            byte certIdRef[][] = new byte[][] { FCertIDdata };
                            Seq.saveToBuffer(certIdRef, sizeRef);
                            FCertIDdata = certIdRef[0];
                            Size = sizeRef[0];
                            certIdRef = new byte[][] { FCertIDdata };
                            SBUtils.setLength(certIdRef, Size);
                            FCertIDdata = certIdRef[0];
                            sizeRef = new int[] { Size };
                            certIdRef = new byte[][] { FCertIDdata };
                            Seq.saveToBuffer(certIdRef, sizeRef);
                            FCertIDdata = certIdRef[0];
                            Size = sizeRef[0];
                            // Trimmed to the size the second pass actually wrote.
                            certIdRef = new byte[][] { FCertIDdata };
                            SBUtils.setLength(certIdRef, Size);
                            FCertIDdata = certIdRef[0];
                            TElASN1CustomTag AlgIDTag = Seq.getField(0);
                            byte algIdRef[][] = new byte[][] { AlgID };
                            byte algParamsRef[][] = new byte[][] { FSignatureAlgParams };
                            // Only the hash algorithm OID is kept in AlgID; a non-zero result
                            // means the AlgorithmIdentifier could not be processed.
                            int AlgRes = SBPKCS7Utils.processAlgorithmIdentifier(AlgIDTag, algIdRef, algParamsRef, false);
                            AlgID = algIdRef[0];
                            FSignatureAlgParams = algParamsRef[0];
                            if(AlgRes != 0)
                                raiseInvalidFormatException();
                            
                            // CertID fields 1 to 3 must be issuerNameHash and issuerKeyHash as
                            // OCTET STRINGs and serialNumber as INTEGER; their contents are passed
                            // to the handler.
                            if(!Seq.getField(1).checkType((byte)4, false) || !Seq.getField(2).checkType((byte)4, false) || !Seq.getField(3).checkType((byte)2, false))
                                raiseInvalidFormatException();
                            IssuerNameHash = ((TElASN1SimpleTag)Seq.getField(1)).getContent();
                            IssuerKeyHash = ((TElASN1SimpleTag)Seq.getField(2)).getContent();
                            Serial = ((TElASN1SimpleTag)Seq.getField(3)).getContent();
                        }
                        // processRequest returns 79876 before parsing when no handler is set, so
                        // on that path a new params object is created here for every entry.
                        if(FOnCertificateCheck.method.code != null)
                        {
                            CCP = new TElCertificateOCSPCheckParams();
                            FOnCertificateCheck.invoke(this, AlgID, IssuerNameHash, IssuerKeyHash, Serial, CCP);
                        }
                        // Holder arrays let addToReply take the handler's answers by reference;
                        // the values are copied back into CCP afterwards.
                        short statusRef[] = { CCP.CertStatus };
                        int reasonRef[] = { CCP.Reason };
                        Date revocationTimeRef[] = { CCP.RevocationTime };
                        Date thisUpdateRef[] = { CCP.ThisUpdate };
                        Date nextUpdateRef[] = { CCP.NextUpdate };
                        addToReply(I, statusRef, reasonRef, revocationTimeRef, thisUpdateRef, nextUpdateRef);
                        CCP.CertStatus = statusRef[0];
                        CCP.Reason = reasonRef[0];
                        CCP.RevocationTime = revocationTimeRef[0];
                        CCP.ThisUpdate = thisUpdateRef[0];
                        CCP.NextUpdate = nextUpdateRef[0];
                    }
                }
                CurrTagIndex++;
            }
            // Optional [2] request extensions hold one SEQUENCE of Extension entries; only the
            // nonce is kept, and every other extension, critical or not, is ignored.
            if(TBS.getCount() > CurrTagIndex && TBS.getField(CurrTagIndex).checkType((byte)-94, true))
            {
                TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag)TBS.getField(CurrTagIndex);
                if(Seq.getCount() != 1 || !Seq.getField(0).checkType((byte)48, true))
                    raiseInvalidFormatException();
                else
                {
                    Seq = (TElASN1ConstrainedTag)Seq.getField(0);
                    for(int I = 0, Last = Seq.getCount() - 1; I <= Last; I++)
                    {
                        if(Seq.getField(I).checkType((byte)48, true))
                        {
                            TElASN1ConstrainedTag Ext = (TElASN1ConstrainedTag)Seq.getField(I);
                            int CurrExtIndex = 0;
                            if(Ext.getCount() <= CurrExtIndex)
                                raiseInvalidFormatException();
                            // Each Extension is read by position: an optional OID, an optional
                            // BOOLEAN critical flag that is skipped, then the OCTET STRING value.
                            // Running out of fields after an optional one is a format error.
                            if(Ext.getField(CurrExtIndex).checkType((byte)6, false))
                            {
                                ExtOID = ((TElASN1SimpleTag)Ext.getField(CurrExtIndex)).getContent();
                                CurrExtIndex++;
                            }
                            if(Ext.getCount() <= CurrExtIndex)
                                raiseInvalidFormatException();
                            if(Ext.getField(CurrExtIndex).checkType((byte)1, false))
                                CurrExtIndex++;
                            if(Ext.getCount() <= CurrExtIndex)
                                raiseInvalidFormatException();
                            if(Ext.getField(CurrExtIndex).checkType((byte)4, false))
                                ExtValue = ((TElASN1SimpleTag)Ext.getField(CurrExtIndex)).getContent();
                            // When the OID matches the nonce OID, the value is stored, and
                            // processRequest writes it back in the response.
                            if(SBUtils.compareContent(ExtOID, TByteArrayConst.assign_2(SBOCSPCommon.SB_OCSP_OID_NONCE)))
                                FNonce = SBUtils.cloneArray(ExtValue);
                        }
                    }
                }
            }
            // The optional signature is a [0] explicit wrapper around a SEQUENCE of algorithm, BIT
            // STRING and an optional [0] certificate list.
            if(Req.getCount() == 2 && Req.getField(1).checkType((byte)-96, true))
            {
                if(!((TElASN1ConstrainedTag)Req.getField(1)).getField(0).checkType((byte)48, true))
                    raiseInvalidFormatException();
                else
                {
                    TElASN1ConstrainedTag Sig = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Req.getField(1)).getField(0);
                    if(Sig.getCount() < 2)
                        raiseInvalidFormatException();
                    TElASN1CustomTag AlgCtag = Sig.getField(0);
                    byte sigAlgRef[][] = new byte[][] { FSignatureAlg };
                    byte sigAlgParamsRef[][] = new byte[][] { FSignatureAlgParams };
                    // The signature algorithm OID goes to FSignatureAlg, and its parameters
                    // replace those left over from CertID parsing.
                    int SigAlgRes = SBPKCS7Utils.processAlgorithmIdentifier(AlgCtag, sigAlgRef, sigAlgParamsRef, false);
                    FSignatureAlg = sigAlgRef[0];
                    FSignatureAlgParams = sigAlgParamsRef[0];
                    if(SigAlgRes != 0)
                        raiseInvalidFormatException();
                    if(!Sig.getField(1).checkType((byte)3, false))
                        raiseInvalidFormatException();
                    else
                        FSignatureValue = ((TElASN1SimpleTag)Sig.getField(1)).getContent();
                    // drop the unused-bits octet of the BIT STRING
                    if((FSignatureValue == null ? 0 : FSignatureValue.length) > 0 && (FSignatureValue[0] & 0xff & 0xff) == 0)
                        FSignatureValue = SBUtils.cloneArray(FSignatureValue, 1, (FSignatureValue == null ? 0 : FSignatureValue.length) - 1);
                    // Request certificates: each element is encoded again with its header in two
                    // passes (size, then data), loaded into one reused certificate object and
                    // added to the request storage.
                    if(Sig.getCount() == 3 && Sig.getField(2).checkType((byte)-96, true))
                    {
                        TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag)Sig.getField(2);
                        if(Seq.getCount() != 1 ||!Seq.getField(0).checkType((byte)48, true))
                            raiseInvalidFormatException();
                        else
                        {
                            Seq = (TElASN1ConstrainedTag)Seq.getField(0);
                            TElX509Certificate Cert = new TElX509Certificate( null);

                            try
                            {
                                for(int I = 0, Last = Seq.getCount() - 1; I <= Last; I++)
                                {
                                    Size = 0;
                                    int sizeRef[] = { Size };
                                    byte bufRef[][] = new byte[][] { Buf };
                                    Seq.getField(I).saveToBuffer(bufRef, sizeRef);
                                    Buf = bufRef[0];
                                    Size = sizeRef[0];
                                    bufRef = new byte[][] { Buf };
                                    SBUtils.setLength(bufRef, Size);
                                    Buf = bufRef[0];
                                    sizeRef = new int[] { Size };
                                    bufRef = new byte[][] { Buf };
                                    Seq.getField(I).saveToBuffer(bufRef, sizeRef);
                                    Buf = bufRef[0];
                                    Size = sizeRef[0];
                                    Cert.loadFromBuffer(Buf, 0, Size);
                                    FRequestCertificates.add(Cert, true);
                                }

                            }
                            finally
                            {
                                Object certRef[] = { Cert };
                                SBUtils.freeAndNil( certRef);
                                Cert = (TElX509Certificate)certRef[0];
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            Object rootRef[] = { Root };
            SBUtils.freeAndNil( rootRef);
            Root = (TElASN1ConstrainedTag)rootRef[0];
        }
    }

    /**
     * Returns the server's configured signature algorithm. When it is still 32767, one is picked
     * from the responder key type: RSA gives 3, DSA 5, ElGamal 14, EC 15, and any other key leaves
     * 32767. For example, a default server with an RSA responder certificate signs with algorithm
     * 3. processRequest uses the result both to name the algorithm and to create the signer, so
     * the two always match.
     */
    public static final int adjustSignatureAlgorithm(TElOCSPServer server, TElX509Certificate ResponderCert)
    {
        int Result = 0;
        if(server.FSignatureAlgorithm == 32767)
        {
            if(!(ResponderCert.getKeyMaterial() instanceof TElRSAKeyMaterial))
                if(!(ResponderCert.getKeyMaterial() instanceof TElDSAKeyMaterial))
                    if(!(ResponderCert.getKeyMaterial() instanceof TElElGamalKeyMaterial))
                    {
                        if(!(ResponderCert.getKeyMaterial() instanceof TElECKeyMaterial))
                            Result = 32767;
                        else
                            Result = 15;
                    } else
                    {
                        Result = 14;
                    }
                else
                {
                    Result = 5;
                }
            else
            {
                Result = 3;
            }
        } else
        {
            Result = server.FSignatureAlgorithm;
        }
        return Result;
    }

    /**
     * Handles one request from start to finish. It returns 0 when a signed response was produced.
     * The configuration checks return non-zero codes without writing to Reply, while signature
     * refusals and processing failures write an error status into Reply.Value. License errors and
     * exceptions other than parse errors propagate.
     */
    public final int processRequest(byte Request[], TElOCSPServerReply Reply)
        throws EElLicenseError
    {
        int Result = 0;
        TElX509Certificate ResponderCert = null;
        byte Value[] = new byte[0];
        byte Tags[][] = new byte[0][];
        byte TmpBuf[] = new byte[0];

        try
        {
            SBUtils.checkLicenseKey();
            if(!SBUtils.getLicense().contains(TSBLicenseType.ltPKI))
                throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
            // Starts as the raw input length and is replaced by the decoded length when the input
            // is Base64.
            int TmpBufSize = Request != null ? Request.length : 0;
            // Input may be Unicode Base64, plain Base64 or raw DER. Non-Base64 input is copied
            // unchanged, plain Base64 is decoded in the middle branch, and the Unicode form in the
            // last. Because of the nesting, the first else belongs to the plain Base64 test.
            if(!SBPEM.isBase64UnicodeSequence(Request))
            if(!SBPEM.isBase64Sequence(Request))
            {
                TmpBuf = SBUtils.cloneArray(Request);
            } else
            {
                // A buffer as long as the input always has room, because Base64 decodes to fewer
                // bytes than its text; it is then cut to the decoded length.
                byte tmpBufRef[][] = new byte[][] { TmpBuf };
                SBUtils.setLength(tmpBufRef, Request != null ? Request.length : 0);
                TmpBuf = tmpBufRef[0];
                int sizeRef[] = { TmpBufSize };
                tmpBufRef = new byte[][] { TmpBuf };
                SBEncoding.base64Decode(Request, tmpBufRef, sizeRef);
                TmpBuf = tmpBufRef[0];
                TmpBufSize = sizeRef[0];
                tmpBufRef = new byte[][] { TmpBuf };
                SBUtils.setLength(tmpBufRef, TmpBufSize);
                TmpBuf = tmpBufRef[0];
            } else
            {
                byte tmpBufRef[][] = new byte[][] { TmpBuf };
                SBUtils.setLength(tmpBufRef, Request != null ? Request.length : 0);
                TmpBuf = tmpBufRef[0];
                int sizeRef[] = { TmpBufSize };
                tmpBufRef = new byte[][] { TmpBuf };
                SBEncoding.base64UnicodeDecode(Request, tmpBufRef, sizeRef);
                TmpBuf = tmpBufRef[0];
                TmpBufSize = sizeRef[0];
                tmpBufRef = new byte[][] { TmpBuf };
                SBUtils.setLength(tmpBufRef, TmpBufSize);
                TmpBuf = tmpBufRef[0];
            }
            try
            {
                // Configuration checks come before any parsing. No signing storage, or no
                // certificate with a private key, gives 79873; no status handler gives 79876; an
                // empty decoded buffer gives 79875. None of these writes a reply.
                if(getSigningCertStorage() == null)
                    return 79873;
                if(FOnCertificateCheck.method.code == null)
                    return 79876;
                if((TmpBuf == null ? 0 : TmpBuf.length) == 0)
                    return 79875;
                // The first certificate with a private key becomes the responder, so storage order
                // decides which one signs.
                for(int Last = getSigningCertStorage().getCount() - 1, c = 0; c <= Last; c++)
                    if(getSigningCertStorage().getCertificate(c).getPrivateKeyExists())
                    {
                        ResponderCert = getSigningCertStorage().getCertificate(c);
                        break;
                    }

                if(ResponderCert == null)
                    return 79873;
                // State from the previous request is reset here; otherwise replies, certificates,
                // signature or nonce from the last call would carry into this response.
                byte repliesRef[][][] = new byte[][][] { FCertReplies };
                SBUtils.setLength(repliesRef, 0);
                FCertReplies = repliesRef[0];
                FRequestCertificates.clear();
                byte signatureValueRef[][] = new byte[][] { FSignatureValue };
                SBUtils.setLength(signatureValueRef, 0);
                FSignatureValue = signatureValueRef[0];
                byte nonceRef[][] = new byte[][] { FNonce };
                SBUtils.setLength(nonceRef, 0);
                FNonce = nonceRef[0];
                try
                {
                    readRequestFromASN1(TmpBuf);
                    byte tbsRef[][] = new byte[][] { FTBS };
                    SBUtils.setLength(tbsRef, FTBSSize);
                    FTBS = tbsRef[0];
                    // The TBSRequest bytes are copied from the decoded buffer, which is why the
                    // offset the parser recorded must refer to TmpBuf.
                    SBUtils.sbMove(TmpBuf, FTBSOffset, FTBS, 0, FTBSSize);
                    // An unsigned request passes unless FSignatureRequired is set, and a signed
                    // one must verify or be approved by OnSignatureValidate whatever that setting
                    // is. Either refusal writes status 6 with an empty body and returns 79879.
                    if((FSignatureValue == null ? 0 : FSignatureValue.length) <= 0)
                    {
                        if(FSignatureRequired)
                        {
                            Reply.Value = SBOCSPServer.writeResponse(6, Value);
                            return 79879;
                        }
                    } else
                    if(!validateSignature())
                    {
                        Reply.Value = SBOCSPServer.writeResponse(6, Value);
                        return 79879;
                    }
                    int I = 0;
                    byte tagsRef[][][] = new byte[][][] { Tags };
                    SBUtils.setLength(tagsRef, 0);
                    Tags = tagsRef[0];
                    if(SBOCSPServer.osoIncludeVersion == (FOptions & SBOCSPServer.osoIncludeVersion))
                    {
                        tagsRef = new byte[][][] { Tags };
                        SBUtils.setLength(tagsRef, I + 1);
                        Tags = tagsRef[0];
                        Tags[I] = SBASN1.writeExplicit(SBASN1.writeInteger(0, (byte)2));
                        I++;
                    }
                    tagsRef = new byte[][][] { Tags };
                    SBUtils.setLength(tagsRef, I + 1);
                    Tags = tagsRef[0];
                    // The key-hash form puts an OCTET STRING of the public key hash under tag -94
                    // ([2]); the name form puts the subject name under tag -95 ([1]).
                    if(getResponderIdType() != 0)
                        Tags[I] = SBASN1.writePrimitive((byte)-94, SBASN1.writeOctetString(SBOCSPServer.publicKeyHash(ResponderCert)));
                    else
                        Tags[I] = SBASN1.writePrimitive((byte)-95, SBOCSPServer.writeName(ResponderCert.getSubjectRDN()));
                    I++;
                    tagsRef = new byte[][][] { Tags };
                    SBUtils.setLength(tagsRef, I + 1);
                    Tags = tagsRef[0];
                    // producedAt is always the current UTC time when the response is built.
                    Tags[I] = SBASN1.writeGeneralizedTime(SBUtils.utcNow());
                    I++;
                    tagsRef = new byte[][][] { Tags };
                    SBUtils.setLength(tagsRef, I + 1);
                    Tags = tagsRef[0];
                    Tags[I] = SBASN1.writeArraySequence(FCertReplies);
                    I++;
                    if((FNonce == null ? 0 : FNonce.length) > 0)
                    {
                        tagsRef = new byte[][][] { Tags };
                        SBUtils.setLength(tagsRef, I + 1);
                        Tags = tagsRef[0];
                        Tags[I] = SBASN1.writePrimitive((byte)-95, SBOCSPServer.writeNonce(FNonce));
                        I++;
                    }
                    // Value now holds the encoded ResponseData, the exact bytes that are signed
                    // below.
                    Value = SBASN1.writeArraySequence(Tags);
                    // Tags is reused for the BasicOCSPResponse: it is resized to three fields, or
                    // four when certificates are included, and every slot in use is overwritten
                    // below.
                    if(!getIncludeCertificates())
                    {
                        tagsRef = new byte[][][] { Tags };
                        SBUtils.setLength(tagsRef, 3);
                        Tags = tagsRef[0];
                    } else
                    {
                        tagsRef = new byte[][][] { Tags };
                        SBUtils.setLength(tagsRef, 4);
                        Tags = tagsRef[0];
                    }
                    Tags[0] = Value;
                    int SigAlg = adjustSignatureAlgorithm(this, ResponderCert);
                    // The algorithm identifier comes from the same SigAlg that calculateSignature
                    // uses, so the named algorithm matches the signature.
                    Tags[1] = SBOCSPServer.writeHashAlgorithm(SBConstants.getOIDByAlgorithm(SigAlg), ResponderCert.getKeyMaterial());
                    Tags[2] = SBASN1.writeBitString(calculateSignature(Value, SigAlg, ResponderCert));
                    // Includes every certificate in the signing storage under a [0] tag, not only
                    // the responder's.
                    if(getIncludeCertificates())
                        Tags[3] = SBASN1.writePrimitive((byte)-96, writeCertificates());
                    Value = SBASN1.writeArraySequence(Tags);

                    Reply.Value = SBOCSPServer.writeResponse(0, Value);
                    Result = 0;
                }
                catch(Exception e)
                {
                    // Any exception from parsing, verification or encoding ends here, including
                    // the format error from raiseInvalidFormatException. Status 1 is written with
                    // an empty body and 79875 is returned, the same code as for an empty request.
                    byte valueRef[][] = new byte[][] { Value };
                    SBUtils.setLength(valueRef, 0);
                    Value = valueRef[0];
                    Reply.Value = SBOCSPServer.writeResponse(1, Value);
                    Result = 79875;
                }
                // Replies are cleared again on both the success and failure paths, so they are not
                // kept after the call.
                repliesRef = new byte[][][] { FCertReplies };
                SBUtils.setLength(repliesRef, 0);
                FCertReplies = repliesRef[0];
            }
            catch(Exception e)
            {
                // only parse errors are answered here; anything else propagates
                if(!(e instanceof EElOCSPParseError))
                    throw e;
                // The parse error supplies its own result code, and the reply carries status 2.
                Result = ((EElOCSPParseError)e).getErrorCode();
                Reply.Value = SBOCSPServer.writeResponse(2, Value);
            }
        }
        finally
        {
            // The decoded buffer is released on every exit, including the early returns.
            byte releaseRef[][] = new byte[][] { TmpBuf };
            SBUtils.releaseArray(releaseRef);
            TmpBuf = releaseRef[0];
        }
        return Result;
    }

    /**
     * Encodes every certificate in the signing storage, in storage order, as a SEQUENCE of their
     * saved encodings; an empty storage gives an empty SEQUENCE.
     */
    protected final byte[] writeCertificates()
    {
        byte Result[] = new byte[0];
        byte ll[][] = new byte[0][];
        byte Buf[] = new byte[0];

        byte llRef[][][] = new byte[][][] { ll };
        SBUtils.setLength(llRef, getSigningCertStorage().getCount());
        ll = llRef[0];
        int i = getSigningCertStorage().getCount() - 1;
        for(int j = 0; i >= j; j++)
        {
            TElX509Certificate C = getSigningCertStorage().getCertificate(j);
            byte bufRef[][] = new byte[][] { Buf };
            SBUtils.setLength(bufRef, 0);
            Buf = bufRef[0];
            byte certBufRef[][] = new byte[][] { Buf };
            C.saveToBuffer(certBufRef);
            Buf = certBufRef[0];
            ll[j] = Buf;
        }

        Result = SBASN1.writeArraySequence(ll);
        return Result;
    }

    /**
     * Verifies FSignatureValue over FTBS using the algorithm in FSignatureAlg and a certificate
     * from the request, or one supplied by the OnCertificateNeeded handler. It returns false when
     * no certificate is found, when no crypto implementation exists for the OID, or when DSA or
     * PSS parameters cannot be read. Otherwise it returns the verification outcome, which the
     * OnSignatureValidate handler may replace.
     */
    protected final boolean validateSignature()
        throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
    {
        boolean Result = false;
        TSBInteger HAlg = new TSBInteger();
        TSBInteger SaltSize = new TSBInteger();
        TSBInteger MGF = new TSBInteger();
        TSBInteger MGFHAlg = new TSBInteger();
        TSBInteger TrField = new TSBInteger();
        TSBInteger Size = new TSBInteger();
        byte Y[] = new byte[0];

        SBUtils.checkLicenseKey();
        if(!SBUtils.getLicense().contains(TSBLicenseType.ltPKI))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        TElX509Certificate Cert = null;
        
        // Certificate choice: with no request certificates the inherited OnCertificateNeeded
        // handler is asked. With one certificate, or no usable chain, the first is used. Otherwise
        // the certificate at the index returned by getChain(0) is used.
        if(getRequestCertificates().getCount() <= 0)
        {
            if(((TSBOCSPCertificateNeededEvent)FOnCertificateNeeded).method.code != null)
                Cert = ((TSBOCSPCertificateNeededEvent)FOnCertificateNeeded).invoke(this);
        } else
        if(getRequestCertificates().getCount() == 1 || getRequestCertificates().getChainCount() == 0 || getRequestCertificates().getChain(0) == -1)
            Cert = getRequestCertificates().getCertificate(0);
        else
            Cert = getRequestCertificates().getCertificate(getRequestCertificates().getChain(0));
        if(Cert != null)
        {
            TElPublicKeyCryptoFactory Factory = new TElPublicKeyCryptoFactory(null);
            TElPublicKeyCrypto Crypto;

            try
            {
                Crypto = Factory.createInstance(FSignatureAlg);
            }
            finally
            {
                Object factoryRef[] = { Factory };
                SBUtils.freeAndNil( factoryRef);
                Factory = (TElPublicKeyCryptoFactory)factoryRef[0];
            }
            if(Crypto != null)
            {
                Crypto.setInputIsHash(false);
                // The verifier hashes FTBS itself, with the hash algorithm taken from the
                // signature OID.
                Crypto.setHashAlgorithm(SBConstants.getHashAlgorithmByOID(FSignatureAlg));
                if(!(Crypto instanceof TElRSAPublicKeyCrypto))
                    if(!(Crypto instanceof TElDSAPublicKeyCrypto))
                        if(!(Crypto instanceof TElDHPublicKeyCrypto))
                            if(!(Crypto instanceof TElECDSAPublicKeyCrypto))
                                if(!(Crypto instanceof TElSRPPublicKeyCrypto))
                                    if(!(Crypto instanceof TElElGamalPublicKeyCrypto))
                                        Crypto.setKeyMaterial(Cert.getKeyMaterial());
                                    else
                                        ((TElElGamalPublicKeyCrypto)Crypto).setKeyMaterial((TElElGamalKeyMaterial)Cert.getKeyMaterial());
                                else
                                    ((TElSRPPublicKeyCrypto)Crypto).setKeyMaterial((TElSRPKeyMaterial)Cert.getKeyMaterial());
                            else
                                ((TElECDSAPublicKeyCrypto)Crypto).setKeyMaterial((TElECKeyMaterial)Cert.getKeyMaterial());
                        else
                            ((TElDHPublicKeyCrypto)Crypto).setKeyMaterial((TElDHKeyMaterial)Cert.getKeyMaterial());
                    else
                    {
                        ((TElDSAPublicKeyCrypto)Crypto).setKeyMaterial((TElDSAKeyMaterial)Cert.getKeyMaterial());
                        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();

                        try
                        {
                            // DSA domain parameters P, Q, G come from the signature algorithm parameters
                            if(Tag.loadFromBuffer(FSignatureAlgParams) && Tag.getField(0).checkType((byte)48, true) && ((TElASN1ConstrainedTag)Tag.getField(0)).getCount() == 3 && ((TElASN1ConstrainedTag)Tag.getField(0)).getField(0).checkType((byte)2, false) && ((TElASN1ConstrainedTag)Tag.getField(0)).getField(1).checkType((byte)2, false) && ((TElASN1ConstrainedTag)Tag.getField(0)).getField(2).checkType((byte)2, false))
                            {
                                // Each INTEGER's content goes through readAsnInteger before
                                // import; when the parameters are not a SEQUENCE of exactly three
                                // INTEGERs, the else branch below returns false.
                                byte P[] = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.getField(0)).getField(0)).getContent());
                                byte Q[] = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.getField(0)).getField(1)).getContent());
                                byte G[] = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.getField(0)).getField(2)).getContent());
                                // Y is read in two passes: savePublic with Size 0 reports the
                                // length, the array is sized, then the second call fills it. The
                                // saved public key must itself parse as an INTEGER, or the method
                                // returns false.
                                TSBInteger.assign(0).fpcDeepCopy(Size);
                                Cert.getKeyMaterial().savePublic(Y, 0,  Size);
                                byte yRef[][] = new byte[][] { Y };
                                SBUtils.setLength(yRef, TSBInteger.assign(Size));
                                Y = yRef[0];
                                Cert.getKeyMaterial().savePublic(Y,0,  Size);
                                // The tree is cleared so the same tag object can parse Y.
                                Tag.clear();
                                if(Tag.loadFromBuffer(Y) && Tag.getField(0).checkType((byte)2, false))
                                {
                                    Y = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)Tag.getField(0)).getContent());
                                    ((TElDSAKeyMaterial)((TElDSAPublicKeyCrypto)Crypto).getKeyMaterial()).importPublicKey(P, 0, P != null ? P.length : 0, Q, 0, Q != null ? Q.length : 0, G, 0, G != null ? G.length : 0, Y, 0, Y != null ? Y.length : 0);
                                } else
                                {
                                    return Result;
                                }
                            } else
                            {
                                return Result;
                            }
                        }
                        finally
                        {
                            Object tagRef[] = { Tag };
                            SBUtils.freeAndNil( tagRef);
                            Tag = (TElASN1ConstrainedTag)tagRef[0];
                        }
                    }
                else
                {
                    ((TElRSAPublicKeyCrypto)Crypto).setKeyMaterial((TElRSAKeyMaterial)Cert.getKeyMaterial());
                    ((TElRSAPublicKeyCrypto)Crypto).setUseAlgorithmPrefix(true);
                    // When the OID maps to algorithm 11, readPSSParams reads the salt size, hash,
                    // trailer field and MGF hash, which are then set on the RSA key material;
                    // parameters that cannot be read make the method return false.
                    if(SBConstants.getAlgorithmByOID(FSignatureAlg, false) == 11)
                        if(!TElRSAKeyMaterial.readPSSParams(TElRSAKeyMaterial.class, FSignatureAlgParams, 0, (FSignatureAlgParams != null ? FSignatureAlgParams.length : 0), HAlg, SaltSize, MGF,  MGFHAlg,  TrField))
                        {
                            return Result;
                        } else
                        {
                            ((TElRSAKeyMaterial)((TElRSAPublicKeyCrypto)Crypto).getKeyMaterial()).setSaltSize(TSBInteger.assign(SaltSize));
                            ((TElRSAKeyMaterial)((TElRSAPublicKeyCrypto)Crypto).getKeyMaterial()).setHashAlgorithm(TSBInteger.assign(HAlg));
                            ((TElRSAKeyMaterial)((TElRSAPublicKeyCrypto)Crypto).getKeyMaterial()).setTrailerField(TSBInteger.assign(TrField));
                            ((TElRSAKeyMaterial)((TElRSAPublicKeyCrypto)Crypto).getKeyMaterial()).setMGFAlgorithm(TSBInteger.assign(MGFHAlg));
                        }
                }
                try
                {
                    // A verification result with ordinal 0 counts as a valid signature; every
                    // other result gives false.
                    Result = Crypto.verifyDetached(FTBS, 0, FTBS != null ? FTBS.length : 0, FSignatureValue, 0, FSignatureValue != null ? FSignatureValue.length : 0).fpcOrdinal() == 0;
                }
                finally
                {
                    Object cryptoRef[] = { Crypto };
                    SBUtils.freeAndNil( cryptoRef);
                    Crypto = (TElPublicKeyCrypto)cryptoRef[0];
                }
                // The handler receives the computed result and its return value replaces it, so it
                // can accept or reject whatever the cryptographic check found.
                if(FOnSignatureValidate.method.code != null)
                    Result = FOnSignatureValidate.invoke(this, Result);
                return Result;
            }
        }
        return Result;
    }

    public static void fpc_init_typed_consts_helper()
    {
        
    }

    public int getIssuerHashAlgorithm()
    {
        return FHashAlgorithm;
    }

    /**
     * Returns a deep copy, so changing the returned event does not change the handler held here.
     */
    public TSBCertificateOCSPCheckEvent getOnCertificateCheck()
    {
        TSBCertificateOCSPCheckEvent Result;
        Result = new TSBCertificateOCSPCheckEvent();
        FOnCertificateCheck.fpcDeepCopy(Result);
        return Result;
    }

    /**
     * Returns a deep copy, so changing the returned event does not change the handler held here.
     */
    public TSBOCSPSignatureValidateEvent getOnSignatureValidate()
    {
        TSBOCSPSignatureValidateEvent Result;
        Result = new TSBOCSPSignatureValidateEvent();
        FOnSignatureValidate.fpcDeepCopy(Result);
        return Result;
    }

    public int getOptions()
    {
        return FOptions;
    }

    public Date getProducedAt()
    {
        return FProducedAt;
    }

    public TElMemoryCertStorage getRequestCertificates()
    {
        return FRequestCertificates;
    }

    public short getResponderIdType()
    {
        return FResponderIdType;
    }

    public int getSignatureAlgorithm()
    {
        return FSignatureAlgorithm;
    }

    public boolean getSignatureRequired()
    {
        return FSignatureRequired;
    }

    public void setIssuerHashAlgorithm(int Value)
    {
        FHashAlgorithm = Value;
    }

    public void setOnCertificateCheck(TSBCertificateOCSPCheckEvent Value)
    {
        // Copies the given event into the held one, so later changes to Value are not seen here.
        Value.fpcDeepCopy(FOnCertificateCheck);
    }

    public void setOnSignatureValidate(TSBOCSPSignatureValidateEvent Value)
    {
        // Copies the given event into the held one, so later changes to Value are not seen here.
        Value.fpcDeepCopy(FOnSignatureValidate);
    }

    public void setOptions(int Value)
    {
        FOptions = Value;
    }

    public void setProducedAt(Date Value)
    {
        FProducedAt = Value;
    }

    public void setResponderIdType(short Value)
    {
        FResponderIdType = Value;
    }

    /**
     * Setting 32767 hands the choice back to adjustSignatureAlgorithm, which then picks the
     * algorithm from the responder key.
     */
    public void setSignatureAlgorithm(int Value)
    {
        FSignatureAlgorithm = Value;
    }

    public void setSignatureRequired(boolean Value)
    {
        FSignatureRequired = Value;
    }
}
