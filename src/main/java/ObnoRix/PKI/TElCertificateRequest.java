/*
 * Holds a PKCS#10 certificate request and does three jobs: it parses encoded requests into
 * subject, key material, attributes, extensions and signature, it builds and signs new requests,
 * and it exports the private key as PEM or PVK. loadFromBuffer is the single parsing path. The
 * stream, PEM and detection helpers all feed bytes into it, and generate ends by reparsing its own
 * output through it. Parsing first calls clearInfo and then refills the shared fields, while
 * FKeyMaterial is replaced on every load, generate or key import. Most methods that return buffers
 * use two passes: call once with size 0 to learn the length, size the array, then call again.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.EElCryptoKeyError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyAsyncCalculatorError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBEncoding;
import ObnoRix.Base.SBMSKeyBlob;
import ObnoRix.Base.SBPEM;
import ObnoRix.Base.SBPKCS7;
import ObnoRix.Base.SBRC4;
import ObnoRix.Base.SBRandom;
import ObnoRix.Base.SBStreams;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.SBX509;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElAlgorithmIdentifier;
import ObnoRix.Base.TElCertificateExtensions;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElDSAAlgorithmIdentifier;
import ObnoRix.Base.TElDSAKeyMaterial;
import ObnoRix.Base.TElECAlgorithmIdentifier;
import ObnoRix.Base.TElECDSAAlgorithmIdentifier;
import ObnoRix.Base.TElECKeyMaterial;
import ObnoRix.Base.TElExtensionReader;
import ObnoRix.Base.TElExtensionWriter;
import ObnoRix.Base.TElFileStream;
import ObnoRix.Base.TElGOST2001KeyMaterial;
import ObnoRix.Base.TElGOST3410AlgorithmIdentifier;
import ObnoRix.Base.TElGOST3411WithGOST3410AlgorithmIdentifier;
import ObnoRix.Base.TElGOST94KeyMaterial;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElPKCS7Attributes;
import ObnoRix.Base.TElPublicKeyCrypto;
import ObnoRix.Base.TElPublicKeyCryptoFactory;
import ObnoRix.Base.TElPublicKeyMaterial;
import ObnoRix.Base.TElRSAAlgorithmIdentifier;
import ObnoRix.Base.TElRSAKeyMaterial;
import ObnoRix.Base.TElRSAOAEPAlgorithmIdentifier;
import ObnoRix.Base.TElRSAPSSAlgorithmIdentifier;
import ObnoRix.Base.TElRSAPublicKeyCrypto;
import ObnoRix.Base.TElRelativeDistinguishedName;
import ObnoRix.Base.TElStream;
import ObnoRix.Base.TPVKHeader;
import ObnoRix.Base.TRC4Context;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBLicenseType;
import ObnoRix.Base.TSBSymmetricCryptoMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Each instance owns its name, attribute list, extensions, key material and both algorithm
 * identifiers, and frees them only in Destroy or when a load, generate or key import replaces
 * them.
 */
public class TElCertificateRequest extends TObject
{
    /**
     * Subject name. Parsing refills this same object from the second element of the request info,
     * and writeName encodes it. getSubject returns this object itself, so callers edit the subject
     * in place before generate.
     */
    TElRelativeDistinguishedName FName = new TElRelativeDistinguishedName();
    /**
     * Request version. Parsing stores only the first content byte of the INTEGER, or 0 for empty
     * content. writeCertificationRequestInfo encodes the value back as an INTEGER.
     */
    int FVersion;
    /**
     * Public key bytes taken from the subjectPublicKeyInfo bit string, with a leading zero
     * unused-bits byte removed. clearInfo empties it.
     */
    byte[] FPublicKey;
    /**
     * Signature bytes. Parsing fills them from the outer bit string, and sign fills them inside
     * writeCertificateRequest before writeSignature encodes them.
     */
    byte[] FSignature;

    /**
     * Attributes, each an OID with a set of already-encoded values. processAttributes copies the
     * extension-request attribute from here into FExtensions.
     */
    TElPKCS7Attributes FAttributes = new TElPKCS7Attributes();
    /**
     * Extensions of the request. processAttributes fills them from parsed attributes.
     * writeAttributes adds them as an extra attribute whenever any are included.
     */
    TElCertificateExtensions FExtensions = new TElCertificateExtensions();
    /**
     * Encoded request info exactly as it appeared in the source, copied by tag offset and size.
     * validateSignature hashes these bytes and not a re-encoding, so they must stay byte-identical
     * to what was signed.
     */
    byte[] FTBS;
    /**
     * Complete encoded request that saveToBuffer and the PEM writers hand out. loadFromBuffer sets
     * it from the decoded input, and generate sets it from the freshly written request.
     */
    byte[] FSource;

    /**
     * Key material. After parsing it holds only the public key. After generate or a key import it
     * also holds the private part, which sign and getPrivateKey require.
     */
    TElPublicKeyMaterial FKeyMaterial = null;
    /**
     * Identifier of the outer signature algorithm. sign and validateSignature use it to choose the
     * signer and the hash.
     */
    TElAlgorithmIdentifier FSignatureAlgorithmIdentifier = null;
    /**
     * Identifier from the subjectPublicKeyInfo. createKeyMaterial dispatches on its class when
     * parsing, and writeSubjectPublicKeyInfo encodes it.
     */
    TElAlgorithmIdentifier FAlgorithmIdentifier = null;
    /**
     * Bit flags. Bit 1 makes setupExtensions add a subject key identifier, bit 2 selects the
     * alternate extensions OID in addExtensionsAttribute, and bit 4 makes writeName force the
     * string tags. The default 4 sets only the last one.
     */
    short FOptions = 4;
    /**
     * When true, generate keeps the current FKeyMaterial, which must then hold a private key of
     * the requested type, instead of creating and generating a new key.
     */
    boolean FPreserveKeyMaterial = false;

    static {
		// Calls the empty typed-constant initializer once, when the class is loaded.
		fpc_init_typed_consts_helper();
	}

    /**
     * Owner is accepted but never stored; every field gets its value from its initializer.
     */
    public  TElCertificateRequest(TObject Owner)
    {
		super();
    }

    /**
     * Same as passing a null owner.
     */
    public  TElCertificateRequest()
    {
        this((TObject) null);
    }

    /**
     * Frees every owned object and releases the byte arrays. The key material and identifiers may
     * be null and are checked first. Name, attributes and extensions exist from construction and
     * are freed unconditionally. The instance must not be used afterwards.
     */
    public void Destroy()
    {
        if (FKeyMaterial != null)
        {
            // freeAndNil takes a one-element array so it can clear the slot. Reading the slot back
            // stores the cleared value in the field, and the same pattern repeats for every owned
            // object in this class.
            Object[] tempVar = new Object[] { FKeyMaterial };
            SBUtils.freeAndNil(tempVar);
            FKeyMaterial = (ObnoRix.Base.TElPublicKeyMaterial) tempVar[0];
        }
        if (FSignatureAlgorithmIdentifier != null)
        {
            Object[] tempVar2 = new Object[] { FSignatureAlgorithmIdentifier };
            SBUtils.freeAndNil(tempVar2);
            FSignatureAlgorithmIdentifier = (ObnoRix.Base.TElAlgorithmIdentifier) tempVar2[0];
        }
        if (FAlgorithmIdentifier != null)
        {
            Object[] tempVar3 = new Object[] { FAlgorithmIdentifier };
            SBUtils.freeAndNil(tempVar3);
            FAlgorithmIdentifier = (ObnoRix.Base.TElAlgorithmIdentifier) tempVar3[0];
        }
        Object[] tempVar4 = new Object[] { FExtensions };
        SBUtils.freeAndNil(tempVar4);
        FExtensions = (TElCertificateExtensions) tempVar4[0];
        Object[] tempVar5 = new Object[] { FName };
        SBUtils.freeAndNil(tempVar5);
        FName = (TElRelativeDistinguishedName) tempVar5[0];
        Object[] tempVar6 = new Object[] { FAttributes };
        SBUtils.freeAndNil(tempVar6);
        FAttributes = (TElPKCS7Attributes) tempVar6[0];
        // releaseArrays also works on one-element holders, so each byte array is wrapped, released
        // together with the others, and the result is written back to its field.
        byte[][] tempRef_FSource = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_FSource,0);
        tempRef_FSource[0] = FSource;
        byte[][] tempRef_FPublicKey = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_FPublicKey,0);
        tempRef_FPublicKey[0] = FPublicKey;
        byte[][] tempRef_FSignature = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_FSignature,0);
        tempRef_FSignature[0] = FSignature;
        byte[][] tempRef_FTBS = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_FTBS,0);
        tempRef_FTBS[0] = FTBS;
        SBUtils.releaseArrays(tempRef_FSource, tempRef_FPublicKey, tempRef_FSignature, tempRef_FTBS);
        FSource = tempRef_FSource[0];
        FPublicKey = tempRef_FPublicKey[0];
        FSignature = tempRef_FSignature[0];
        FTBS = tempRef_FTBS[0];
		super.Destroy();
    }

    /**
     * Always throws EElCertificateRequestError. Every structural check in readRequestFromASN and
     * loadFromBuffer ends here. vars is not used.
     */
    public static final void raiseInvalidFormatException(CertificateRequestLoadFromBufferNestedVars vars) throws EElCertificateRequestError
    {
        throw new EElCertificateRequestError("Invalid PKCS10 data");
    }

    /**
     * Checks and reads a CertificationRequest whose outer element is Root, storing each part in
     * vars.self. BinaryBuf must be the buffer Root was parsed from, because FTBS is copied out of
     * it by tag offset. Fields read before a failing check keep their new values, since the throw
     * does not undo them.
     */
    public static final void readRequestFromASN(CertificateRequestLoadFromBufferNestedVars vars, TElASN1ConstrainedTag Root, byte[] BinaryBuf) throws EElBuiltInCryptoProviderError, EElCertificateError, EElCryptoKeyError, EElJCECryptoProviderError, EElPublicKeyCryptoError, EElCertificateRequestError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
    {
        TElASN1ConstrainedTag Seq = null;
        TElASN1ConstrainedTag Spki = null;
        byte[] Buf = new byte[0];
        
        // The outer element must be constructed with tag 48 and have exactly three children: the
        // request info, the signature algorithm and the signature.
        if (!Root.checkType((byte) 48, true) || Root.getCount() != 3)
			raiseInvalidFormatException(vars);
    		try
        {
            if (!Root.getField(0).checkType((byte) 48, true))
            {
				raiseInvalidFormatException(vars);
            }
            Seq = (TElASN1ConstrainedTag) Root.getField(0);
            // The request info needs at least three leading children: an INTEGER version (tag 2),
            // a constructed subject and a constructed subjectPublicKeyInfo.
            if (Seq.getCount() < 3 || !Seq.getField(0).checkType((byte) 2, false) || !Seq.getField(1).checkType((byte) 48, true) || !Seq.getField(2).checkType((byte) 48, true))
            {
				raiseInvalidFormatException(vars);
            }
            // && binds tighter than ||, so this reads as "exactly four children with a fourth that
            // is not the constructed tag -96, or more than four children". A request with just
            // three children passes and has no attributes.
            if (Seq.getCount() == 4 && !Seq.getField(3).checkType((byte) -96, true) || Seq.getCount() > 4)
            {
				raiseInvalidFormatException(vars);
            }
            
            // Only the first content byte of the version is kept. For example, content 00 gives 0,
            // and empty content also gives 0.
            Buf = ((TElASN1SimpleTag) Seq.getField(0)).getContent();
            if ((Buf != null ? Buf.length : 0) <= 0)
            {
                vars.self.FVersion = 0;
            }
            else
            {
                vars.self.FVersion = Buf[0] & 0xff;
            }
            // The existing subject object is refilled from the tag rather than replaced, so
            // references from getSubject stay valid.
            vars.self.FName.loadFromTag((TElASN1ConstrainedTag) Seq.getField(1), false);
            Spki = (TElASN1ConstrainedTag) Seq.getField(2);
            // subjectPublicKeyInfo must hold exactly two children: a constructed algorithm
            // identifier and a bit string (tag 3).
            if (Spki.getCount() != 2)
            {
				raiseInvalidFormatException(vars);
            }
            if (!Spki.getField(0).checkType((byte) 48, true))
            {
				raiseInvalidFormatException(vars);
            }
            if (!Spki.getField(1).checkType((byte) 3, false))
            {
				raiseInvalidFormatException(vars);
            }
            
            // The first content byte of a bit string counts unused bits. A zero there is dropped,
            // so content 00 AA BB becomes AA BB. A nonzero first byte stays in place.
            Buf = ((TElASN1SimpleTag) Spki.getField(1)).getContent();
            if ((Buf != null ? Buf.length : 0) > 0 && (Buf[0] & 0xff) == 0)
            {
                
                Buf = SBUtils.cloneArray(Buf, 1, (Buf != null ? Buf.length : 0) - 1);
            }
            // Frees any identifier left from an earlier parse before replacing it, so repeated
            // loads do not keep the old object.
            if (vars.self.FAlgorithmIdentifier != null)
            {
                Object[] tempVar = new Object[] { vars.self.FAlgorithmIdentifier };
                SBUtils.freeAndNil(tempVar);
                vars.self.FAlgorithmIdentifier = (ObnoRix.Base.TElAlgorithmIdentifier) tempVar[0];
            }
            // createFromTag returns an identifier subclass, and createKeyMaterial picks the key
            // class from that subclass.
            vars.self.FAlgorithmIdentifier = TElAlgorithmIdentifier.createFromTag(ObnoRix.Base.TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) Spki.getField(0));
            if (vars.self.FKeyMaterial != null)
            {
                Object[] tempVar2 = new Object[] { vars.self.FKeyMaterial };
                SBUtils.freeAndNil(tempVar2);
                vars.self.FKeyMaterial = (ObnoRix.Base.TElPublicKeyMaterial) tempVar2[0];
            }
            // The key material is rebuilt from the stripped key bytes. It is null for key
            // algorithms that createKeyMaterial does not recognise, and parsing continues anyway.
            vars.self.FKeyMaterial = vars.self.createKeyMaterial(Buf, vars.self.FAlgorithmIdentifier);
            vars.self.FPublicKey = SBUtils.cloneArray(Buf);
            // Attributes are read only when the fourth child exists and has already passed the -96
            // check. processAttributes then copies the extension request into FExtensions.
            if (Seq.getCount() == 4)
            {
                SBPKCS7.processAttributes(Seq.getField(3), vars.self.FAttributes);
                vars.self.processAttributes();
            }
            // FTBS gets the full size of the request-info element, header included, and is filled
            // from BinaryBuf at that element's offset. It therefore equals the signed bytes
            // exactly.
            byte[][] tempRef_TBS = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_TBS,0);
            tempRef_TBS[0] = vars.self.FTBS;
            SBUtils.setLength(tempRef_TBS, (int) Root.getField(0).getTagSize());
            vars.self.FTBS = tempRef_TBS[0];
            SBUtils.sbMove(BinaryBuf, (int) Root.getField(0).getTagOffset(), vars.self.FTBS, 0, vars.self.FTBS != null ? vars.self.FTBS.length : 0);
            // The signature algorithm must be constructed, and its identifier replaces any
            // previous one.
            if (!Root.getField(1).checkType((byte) 48, true))
            {
				raiseInvalidFormatException(vars);
            }
            if (vars.self.FSignatureAlgorithmIdentifier != null)
            {
                Object[] tempVar3 = new Object[] { vars.self.FSignatureAlgorithmIdentifier };
                SBUtils.freeAndNil(tempVar3);
                vars.self.FSignatureAlgorithmIdentifier = (ObnoRix.Base.TElAlgorithmIdentifier) tempVar3[0];
            }
            vars.self.FSignatureAlgorithmIdentifier = TElAlgorithmIdentifier.createFromTag(ObnoRix.Base.TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) Root.getField(1));
            // The signature must be a bit string. Its leading zero unused-bits byte is dropped in
            // the same way as for the key.
            if (!Root.getField(2).checkType((byte) 3, false))
            {
				raiseInvalidFormatException(vars);
            }
            
            Buf = ((TElASN1SimpleTag) Root.getField(2)).getContent();
            if ((Buf != null ? Buf.length : 0) > 0 && (Buf[0] & 0xff) == 0)
            {
                
                Buf = SBUtils.cloneArray(Buf, 1, (Buf != null ? Buf.length : 0) - 1);
            }
            vars.self.FSignature = SBUtils.cloneArray(Buf);
        } finally {
            byte[][] tempRef_Buf = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_Buf,0);
            tempRef_Buf[0] = Buf;
            SBUtils.releaseArray(tempRef_Buf);
        }
    }

    /**
     * Parses a request from DER bytes, base64 text or UTF-16 base64 text and replaces all parsed
     * state. The UTF-16 base64 test runs first, then plain base64; anything else is taken as DER.
     * clearInfo runs after decoding and before parsing, so a rejected structure leaves the object
     * cleared or partly filled.
     */
    public final void loadFromBuffer(byte[] Buffer) throws EElBuiltInCryptoProviderError, EElCertificateError, EElCryptoKeyError, EElJCECryptoProviderError, EElLicenseError, EElPublicKeyCryptoError, EElCertificateRequestError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
    {
        CertificateRequestLoadFromBufferNestedVars vars = new CertificateRequestLoadFromBufferNestedVars();
        
        TElASN1ConstrainedTag ReqRoot = null;
        int ReqLen;
        byte[] TmpBuf = new byte[0];
        vars.self = this;
        SBUtils.checkLicenseKey();
        // Throws EElLicenseError unless the license includes the PKI feature. The same check opens
        // validateSignature, both generate overloads and saveToBuffer.
        if (!SBUtils.getLicense().contains(TSBLicenseType.ltPKI))
        {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }
        try
        {
            if (!SBPEM.isBase64UnicodeSequence(Buffer))
            {
                if (!SBPEM.isBase64Sequence(Buffer))
                {
                    // DER input is parsed from a copy, so releasing TmpBuf at the end never
                    // touches the caller's array.
                    TmpBuf = SBUtils.cloneArray(Buffer);
                    ReqLen = Buffer != null ? Buffer.length : 0;
                }
                else
                {
                    // The decode buffer is as long as the encoded text, which is always enough
                    // because base64 output is shorter than its input. ReqLen is then replaced by
                    // the decoded length.
                    ReqLen = Buffer != null ? Buffer.length : 0;
                    byte[][] tempRef_TmpBuf = new byte[1][];
                    system.fpc_initialize_array_dynarr(tempRef_TmpBuf,0);
                    tempRef_TmpBuf[0] = TmpBuf;
                    SBUtils.setLength(tempRef_TmpBuf, ReqLen);
                    TmpBuf = tempRef_TmpBuf[0];
                    byte[][] tempRef_TmpBuf2 = new byte[1][];
                    system.fpc_initialize_array_dynarr(tempRef_TmpBuf2,0);
                    tempRef_TmpBuf2[0] = TmpBuf;
                    int[] tempRef_ReqLen = new int[] { ReqLen };
                    SBEncoding.base64Decode(Buffer, tempRef_TmpBuf2, tempRef_ReqLen);
                    TmpBuf = tempRef_TmpBuf2[0];
                    ReqLen = tempRef_ReqLen[0];
                }
            }
            else
            {
                // UTF-16 base64 is decoded the same way, into a buffer as long as the input, and
                // ReqLen becomes the decoded length.
                ReqLen = Buffer != null ? Buffer.length : 0;
                byte[][] tempRef_TmpBuf3 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_TmpBuf3,0);
                tempRef_TmpBuf3[0] = TmpBuf;
                SBUtils.setLength(tempRef_TmpBuf3, ReqLen);
                TmpBuf = tempRef_TmpBuf3[0];
                byte[][] tempRef_TmpBuf4 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_TmpBuf4,0);
                tempRef_TmpBuf4[0] = TmpBuf;
                int[] tempRef_ReqLen2 = new int[] { ReqLen };
                SBEncoding.base64UnicodeDecode(Buffer, tempRef_TmpBuf4, tempRef_ReqLen2);
                TmpBuf = tempRef_TmpBuf4[0];
                ReqLen = tempRef_ReqLen2[0];
            }
            // Old state is wiped before parsing, so no subject entry, attribute, extension or key
            // from a previous request survives.
            vars.self.clearInfo();
            ReqRoot = TElASN1ConstrainedTag.createInstance();
            try
            {
                // ReqLen becomes the count returned by loadFromBufferSingle, and that count is the
                // length later copied into FSource. A count of zero or less is rejected.
                ReqLen = ReqRoot.loadFromBufferSingle(TmpBuf, 0, ReqLen);
                if (ReqLen <= 0)
                {
					raiseInvalidFormatException(vars);
                }
                else if (ReqRoot.getCount() == 1 && ReqRoot.getField(0).checkType((byte) 48, true))
                {
                    readRequestFromASN(vars, (TElASN1ConstrainedTag) ReqRoot.getField(0), TmpBuf);
                }
                else
                {
					raiseInvalidFormatException(vars);
                }
            }
            finally
            {
                // The temporary root tag is freed even when readRequestFromASN throws.
                Object[] tempVar = new Object[] { ReqRoot };
                SBUtils.freeAndNil(tempVar);
                ReqRoot = (ObnoRix.Base.TElASN1ConstrainedTag) tempVar[0];
            }
            // FSource keeps the decoded bytes, not the text. For example, 1600 base64 characters
            // with no padding or line breaks decode to 1200 bytes, so FSource is 1200 bytes long.
            vars.self.FSource = SBUtils.cloneArray(TmpBuf, 0, ReqLen);
        } finally {
            byte[][] tempRef_TmpBuf5 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_TmpBuf5,0);
            tempRef_TmpBuf5[0] = TmpBuf;
            SBUtils.releaseArray(tempRef_TmpBuf5);
        }
    }

    /**
     * Verifies the stored signature over FTBS with the request's own key. The hash algorithm comes
     * from the signature identifier's subclass, the hash is computed here, and the signer is told
     * its input is already a hash. Returns false when there is no identifier, the hash is
     * unsupported or no signer exists. Other failures are passed on as exceptions.
     */
    public final boolean validateSignature() throws EElLicenseError
    {
        try
        {
        boolean result = false;
        
        TElHashFunction HashFunction = null;
        byte[] HashResult = new byte[0];
        int HashAlg;
        SBUtils.checkLicenseKey();
        if (!SBUtils.getLicense().contains(TSBLicenseType.ltPKI))
        {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }
        if (FSignatureAlgorithmIdentifier != null)
        {
            try
            {
                // Each identifier subclass reports its hash in its own way. DSA uses the fixed
                // value 28929, and an unrecognised subclass gets 32767. The support check below
                // decides whether the chosen value can be used.
                if (FSignatureAlgorithmIdentifier instanceof TElRSAAlgorithmIdentifier)
                {
                    HashAlg = ((TElRSAAlgorithmIdentifier) FSignatureAlgorithmIdentifier).getHashAlgorithm();
                }
                else if (FSignatureAlgorithmIdentifier instanceof TElRSAPSSAlgorithmIdentifier)
                {
                    HashAlg = ((TElRSAPSSAlgorithmIdentifier) FSignatureAlgorithmIdentifier).getHashAlgorithm();
                }
                else if (FSignatureAlgorithmIdentifier instanceof TElDSAAlgorithmIdentifier)
                {
                    HashAlg = 28929;
                }
                else if (FSignatureAlgorithmIdentifier instanceof TElECDSAAlgorithmIdentifier)
                {
                    // for algorithm 16 the hash is taken from the key material
                    if (FSignatureAlgorithmIdentifier.getAlgorithm() != 16)
                    {
                        HashAlg = ((TElECDSAAlgorithmIdentifier) FSignatureAlgorithmIdentifier).getHashAlgorithm();
                    }
                    else
                    {
                        HashAlg = ((TElECKeyMaterial) FKeyMaterial).getRecommendedHashAlgorithm();
                    }
                }
                else if (FSignatureAlgorithmIdentifier instanceof TElGOST3411WithGOST3410AlgorithmIdentifier)
                {
                    HashAlg = ((TElGOST3411WithGOST3410AlgorithmIdentifier) FSignatureAlgorithmIdentifier).getSignatureHashAlgorithm();
                }
                else
                {
                    HashAlg = 32767;
                }
                // An unsupported hash value ends verification with false instead of an exception.
                if (!(TElHashFunction.isAlgorithmSupported(TElHashFunction.class, HashAlg, null)))
                {
                    return result;
                }
                // The hash covers exactly the stored request-info bytes, and the hash object is
                // freed even if update throws.
                HashFunction = new TElHashFunction(HashAlg, (TElCustomCryptoProvider) null);
                try
                {
                    HashFunction.update(FTBS, 0, FTBS != null ? FTBS.length : 0);
                    HashResult = HashFunction.finish();
                }
                finally
                {
                    Object[] tempVar = new Object[] { HashFunction };
                    SBUtils.freeAndNil(tempVar);
                    HashFunction = (TElHashFunction) tempVar[0];
                }
                TElPublicKeyCrypto cryp = null;
                // The factory is needed only to create the signer and is freed right away. The
                // signer itself lives until the finally below.
                TElPublicKeyCryptoFactory Factory = new TElPublicKeyCryptoFactory(null);
                try
                {
                    
                    cryp = Factory.createInstance((int) FSignatureAlgorithmIdentifier.getAlgorithm());
                }
                finally
                {
                    Object[] tempVar2 = new Object[] { Factory };
                    SBUtils.freeAndNil(tempVar2);
                    Factory = (ObnoRix.Base.TElPublicKeyCryptoFactory) tempVar2[0];
                }
                // No signer for this algorithm value means the signature cannot be checked, so the
                // method returns false.
                if (null == cryp)
                {
                    return result;
                }
                try
                {
                    // The input is marked as a precomputed hash so the signer does not hash it
                    // again. RSA signers also get the algorithm prefix, as sign sets it when the
                    // request is produced with an RSA identifier.
                    cryp.setInputIsHash(true);
                    if (cryp instanceof TElRSAPublicKeyCrypto)
                    {
                        ((TElRSAPublicKeyCrypto) cryp).setUseAlgorithmPrefix(true);
                    }
                    // The signer uses the request's own key material, so only the public part is
                    // needed for verification.
                    cryp.setKeyMaterial(FKeyMaterial);
                    // Ordinal 0 from verifyDetached counts as a valid signature; any other ordinal
                    // yields false.
                    result = cryp.verifyDetached(HashResult, 0, HashResult != null ? HashResult.length : 0, FSignature, 0, FSignature != null ? FSignature.length : 0).fpcOrdinal() == 0;
                }
                finally
                {
                    Object[] tempVar3 = new Object[] { cryp };
                    SBUtils.freeAndNil(tempVar3);
                    cryp = (ObnoRix.Base.TElPublicKeyCrypto) tempVar3[0];
                }
            }
            finally
            {
                // The hash result is released whether verification succeeds, fails or throws.
                byte[][] tempRef_HashResult = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_HashResult,0);
                tempRef_HashResult[0] = HashResult;
                SBUtils.releaseArray(tempRef_HashResult);
            }
        }
        return result;
        }
        catch (Throwable e)
        {
            // Checked exceptions from inside are passed on unchanged through rethrow, because the
            // method declares only the license error.
            throw rethrow(e);
        }
    }

    /**
     * Creates key material for a numeric public-key algorithm, or checks preserved material, then
     * builds, signs and stores a new request from the current subject, version, attributes and
     * extensions. Accepted values are 0 and 11 for RSA material, 4 for DSA, 21 for EC, 23 and 24
     * for the two GOST key classes; any other value throws when a new key is needed. Bits goes to
     * the key generator and, for EC, also chooses the curve.
     */
    public final void generate(int PublicKeyAlgorithm, int Bits, int SignatureAlgorithm)
    {
        try
        {
        byte[] S = new byte[0];
        SBUtils.checkLicenseKey();
        if (!SBUtils.getLicense().contains(TSBLicenseType.ltPKI))
        {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }
        try
        {
            // Both identifiers are rebuilt from the numeric values passed in, after the old ones
            // are freed.
            if (FSignatureAlgorithmIdentifier != null)
            {
                Object[] tempVar = new Object[] { FSignatureAlgorithmIdentifier };
                SBUtils.freeAndNil(tempVar);
                FSignatureAlgorithmIdentifier = (ObnoRix.Base.TElAlgorithmIdentifier) tempVar[0];
            }
            if (FAlgorithmIdentifier != null)
            {
                Object[] tempVar2 = new Object[] { FAlgorithmIdentifier };
                SBUtils.freeAndNil(tempVar2);
                FAlgorithmIdentifier = (ObnoRix.Base.TElAlgorithmIdentifier) tempVar2[0];
            }
            FSignatureAlgorithmIdentifier = TElAlgorithmIdentifier.createByAlgorithm(ObnoRix.Base.TElAlgorithmIdentifier.class, SignatureAlgorithm);
            FAlgorithmIdentifier = TElAlgorithmIdentifier.createByAlgorithm(ObnoRix.Base.TElAlgorithmIdentifier.class, PublicKeyAlgorithm);
            // Unless the key is preserved, a fresh key of the type chosen by PublicKeyAlgorithm is
            // created and generated with Bits.
            if (!FPreserveKeyMaterial)
            {
                if (FKeyMaterial != null)
                {
                    Object[] tempVar3 = new Object[] { FKeyMaterial };
                    SBUtils.freeAndNil(tempVar3);
                    FKeyMaterial = (ObnoRix.Base.TElPublicKeyMaterial) tempVar3[0];
                }
                if (PublicKeyAlgorithm == 0 || PublicKeyAlgorithm == 11)
                {
                    FKeyMaterial = new TElRSAKeyMaterial();
                }
                else if (PublicKeyAlgorithm == 4)
                {
                    FKeyMaterial = new TElDSAKeyMaterial();
                }
                else if (PublicKeyAlgorithm == 21)
                {
                    FKeyMaterial = new TElECKeyMaterial();
                    // Picks the smallest named curve whose size is at least Bits. For example,
                    // Bits 200 exceeds 192 but not 224 and gets SECP224R1; Bits 256 gets
                    // SECP256R1; Bits 0 gets SECP192R1; anything above 384 gets SECP521R1.
                    if (Bits > 192)
                    {
                        if (Bits > 224)
                        {
                            if (Bits > 256)
                            {
                                if (Bits > 384)
                                {
                                    ((TElECKeyMaterial) FKeyMaterial).setCurveOID(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP521R1));
                                }
                                else
                                {
                                    ((TElECKeyMaterial) FKeyMaterial).setCurveOID(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP384R1));
                                }
                            }
                            else
                            {
                                ((TElECKeyMaterial) FKeyMaterial).setCurveOID(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP256R1));
                            }
                        }
                        else
                        {
                            ((TElECKeyMaterial) FKeyMaterial).setCurveOID(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP224R1));
                        }
                    }
                    else
                    {
                        ((TElECKeyMaterial) FKeyMaterial).setCurveOID(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP192R1));
                    }
                }
                else if (PublicKeyAlgorithm == 23)
                {
                    FKeyMaterial = new TElGOST94KeyMaterial();
                }
                else if (PublicKeyAlgorithm == 24)
                {
                    FKeyMaterial = new TElGOST2001KeyMaterial();
                }
                else
                {
                    throw new EElCertificateRequestError("Invalid public key algorithm");
                }
                // Key generation happens only here, on the freshly created object. Preserved
                // material is never regenerated.
                FKeyMaterial.generate(Bits);
            }
            else
            {
                // Preserved material must exist and hold a private key, because the request is
                // signed with it. Its class must also match the requested algorithm.
                if (FKeyMaterial == null)
                {
                    throw new EElCertificateRequestError("Private key is not available");
                }
                else if (FKeyMaterial instanceof TElPublicKeyMaterial && !FKeyMaterial.getSecretKey())
                {
                    throw new EElCertificateRequestError("Private key is not available");
                }
                else if ((PublicKeyAlgorithm == 0 || PublicKeyAlgorithm == 11) && !(FKeyMaterial instanceof TElRSAKeyMaterial))
                {
                    throw new EElCertificateRequestError("Invalid public key algorithm");
                }
                else if (PublicKeyAlgorithm == 4 && !(FKeyMaterial instanceof TElDSAKeyMaterial))
                {
                    throw new EElCertificateRequestError("Invalid public key algorithm");
                }
                else if (PublicKeyAlgorithm == 21 && !(FKeyMaterial instanceof TElECKeyMaterial))
                {
                    throw new EElCertificateRequestError("Invalid public key algorithm");
                }
                else if (PublicKeyAlgorithm == 23 && !(FKeyMaterial instanceof TElGOST94KeyMaterial))
                {
                    throw new EElCertificateRequestError("Invalid public key algorithm");
                }
                else if (PublicKeyAlgorithm == 24 && !(FKeyMaterial instanceof TElGOST2001KeyMaterial))
                {
                    throw new EElCertificateRequestError("Invalid public key algorithm");
                }
            }
            // The key writes its parameters into the public-key identifier, so the encoded
            // subjectPublicKeyInfo carries them. This must happen before writeCertificateRequest.
            FKeyMaterial.saveParameters(FAlgorithmIdentifier);
            // Extensions must be complete before writing, because writeAttributes encodes them.
            // This includes the subject key identifier added under option bit 1.
            setupExtensions();
            // Builds and signs the whole request; FSignature is set along the way.
            S = writeCertificateRequest();
            // FSource is sized to the written request and filled with it, so saveToBuffer works
            // even before the reparse below.
            byte[][] tempRef_FSource = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_FSource,0);
            tempRef_FSource[0] = FSource;
            SBUtils.setLength(tempRef_FSource, S != null ? S.length : 0);
            FSource = tempRef_FSource[0];
            SBUtils.sbMove(S, 0, FSource, 0, FSource != null ? FSource.length : 0);
            // The key is cloned together with its private part before reparsing. loadFromBuffer
            // calls clearInfo, which frees FKeyMaterial and replaces it with public-only material
            // from the encoded bytes. Putting the clone back afterwards keeps the private key,
            // while every other field matches the encoded request.
            TElPublicKeyMaterial TmpKey = (TElPublicKeyMaterial) FKeyMaterial.clone();
            // Reparsing fills FTBS, FPublicKey, both identifiers and FSignature exactly as loading
            // the saved request would.
            loadFromBuffer(S);
            if (FKeyMaterial != null)
            {
                Object[] tempVar4 = new Object[] { FKeyMaterial };
                SBUtils.freeAndNil(tempVar4);
                FKeyMaterial = (ObnoRix.Base.TElPublicKeyMaterial) tempVar4[0];
            }
            FKeyMaterial = TmpKey;
        } finally {
            // S is released on every exit, including when signing or reparsing throws.
            byte[][] tempRef_S = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_S,0);
            tempRef_S[0] = S;
            SBUtils.releaseArray(tempRef_S);
        }
        }
        catch (Throwable e)
        {
            // Checked exceptions are passed on through rethrow, because this overload declares
            // none.
            throw rethrow(e);
        }
    }

    /**
     * Same flow as the numeric overload, but the identifiers are cloned from the arguments and the
     * key class comes from the identifier's subclass. RSA and RSA-PSS identifiers give RSA
     * material, and EC identifiers load their curve parameters before generation. GOST identifiers
     * give the 94 key class only for algorithm value 29700 and the 2001 class otherwise.
     */
    public final void generate(TElAlgorithmIdentifier PublicKeyAlgorithm, int Bits, TElAlgorithmIdentifier SignatureAlgorithm) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCertificateRequestError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        
        byte[] S = new byte[0];
        SBUtils.checkLicenseKey();
        if (!SBUtils.getLicense().contains(TSBLicenseType.ltPKI))
        {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }
        try
        {
            if (FSignatureAlgorithmIdentifier != null)
            {
                Object[] tempVar = new Object[] { FSignatureAlgorithmIdentifier };
                SBUtils.freeAndNil(tempVar);
                FSignatureAlgorithmIdentifier = (ObnoRix.Base.TElAlgorithmIdentifier) tempVar[0];
            }
            if (FAlgorithmIdentifier != null)
            {
                Object[] tempVar2 = new Object[] { FAlgorithmIdentifier };
                SBUtils.freeAndNil(tempVar2);
                FAlgorithmIdentifier = (ObnoRix.Base.TElAlgorithmIdentifier) tempVar2[0];
            }
            // Clones are stored, so the caller keeps ownership of both argument objects.
            FSignatureAlgorithmIdentifier = (TElAlgorithmIdentifier) SignatureAlgorithm.clone();
            FAlgorithmIdentifier = (TElAlgorithmIdentifier) PublicKeyAlgorithm.clone();
            if (!FPreserveKeyMaterial)
            {
                if (FKeyMaterial != null)
                {
                    Object[] tempVar3 = new Object[] { FKeyMaterial };
                    SBUtils.freeAndNil(tempVar3);
                    FKeyMaterial = (ObnoRix.Base.TElPublicKeyMaterial) tempVar3[0];
                }
                if (PublicKeyAlgorithm instanceof TElRSAAlgorithmIdentifier || PublicKeyAlgorithm instanceof TElRSAPSSAlgorithmIdentifier)
                {
                    FKeyMaterial = new TElRSAKeyMaterial();
                }
                else if (PublicKeyAlgorithm instanceof TElDSAAlgorithmIdentifier)
                {
                    FKeyMaterial = new TElDSAKeyMaterial();
                }
                else if (PublicKeyAlgorithm instanceof TElECAlgorithmIdentifier)
                {
                    FKeyMaterial = new TElECKeyMaterial();
                    ((TElECKeyMaterial) FKeyMaterial).loadParameters(PublicKeyAlgorithm);
                }
                else if (PublicKeyAlgorithm instanceof TElGOST3410AlgorithmIdentifier)
                {
                    if (PublicKeyAlgorithm.getAlgorithm() != 29700)
                    {
                        FKeyMaterial = new TElGOST2001KeyMaterial();
                    }
                    else
                    {
                        FKeyMaterial = new TElGOST94KeyMaterial();
                    }
                    // GOST parameters are loaded from the identifier before the key is generated.
                    FKeyMaterial.loadParameters(PublicKeyAlgorithm);
                }
                else
                {
                    throw new EElCertificateRequestError("Invalid public key algorithm");
                }
                FKeyMaterial.generate(Bits);
            }
            else
            {
                // Preserved material must exist and hold a private key. The class check lists RSA
                // and RSA-OAEP identifiers for RSA material, DSA and EC identifiers by subclass,
                // and GOST by algorithm values 23 and 24.
                if (FKeyMaterial == null)
                {
                    throw new EElCertificateRequestError("Private key is not available");
                }
                else if (FKeyMaterial instanceof TElPublicKeyMaterial && !FKeyMaterial.getSecretKey())
                {
                    throw new EElCertificateRequestError("Private key is not available");
                }
                else if ((PublicKeyAlgorithm instanceof TElRSAAlgorithmIdentifier || PublicKeyAlgorithm instanceof TElRSAOAEPAlgorithmIdentifier) && !(FKeyMaterial instanceof TElRSAKeyMaterial))
                {
                    throw new EElCertificateRequestError("Invalid public key algorithm");
                }
                else if (PublicKeyAlgorithm instanceof TElDSAAlgorithmIdentifier && !(FKeyMaterial instanceof TElDSAKeyMaterial))
                {
                    throw new EElCertificateRequestError("Invalid public key algorithm");
                }
                else if (PublicKeyAlgorithm instanceof TElECAlgorithmIdentifier && !(FKeyMaterial instanceof TElECKeyMaterial))
                {
                    throw new EElCertificateRequestError("Invalid public key algorithm");
                }
                else if (PublicKeyAlgorithm.getAlgorithm() == 23 && !(FKeyMaterial instanceof TElGOST94KeyMaterial))
                {
                    throw new EElCertificateRequestError("Invalid public key algorithm");
                }
                else if (PublicKeyAlgorithm.getAlgorithm() == 24 && !(FKeyMaterial instanceof TElGOST2001KeyMaterial))
                {
                    throw new EElCertificateRequestError("Invalid public key algorithm");
                }
            }
            // The same ordering rules as the numeric overload apply: parameters, then extensions,
            // then writing and signing.
            FKeyMaterial.saveParameters(FAlgorithmIdentifier);
            setupExtensions();
            S = writeCertificateRequest();
            byte[][] tempRef_FSource = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_FSource,0);
            tempRef_FSource[0] = FSource;
            SBUtils.setLength(tempRef_FSource, S != null ? S.length : 0);
            FSource = tempRef_FSource[0];
            SBUtils.sbMove(S, 0, FSource, 0, FSource != null ? FSource.length : 0);
            // Same clone, reparse and restore sequence as the numeric overload, so the private key
            // survives the reparse.
            TElPublicKeyMaterial TmpKey = (TElPublicKeyMaterial) FKeyMaterial.clone();
            loadFromBuffer(S);
            if (FKeyMaterial != null)
            {
                Object[] tempVar4 = new Object[] { FKeyMaterial };
                SBUtils.freeAndNil(tempVar4);
                FKeyMaterial = (ObnoRix.Base.TElPublicKeyMaterial) tempVar4[0];
            }
            FKeyMaterial = TmpKey;
        } finally {
            byte[][] tempRef_S = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_S,0);
            tempRef_S[0] = S;
            SBUtils.releaseArray(tempRef_S);
        }
    }

    /**
     * Writes the stored FSource bytes, as left by the last load or generate, after converting them
     * to a Java byte array; nothing is regenerated.
     */
    public final void saveToStream(OutputStream Stream) throws EElLicenseError, IOException
    {
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        saveToBuffer(tempRef_Buf);
        byte[] Buf = tempRef_Buf[0];
        Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, Buf != null ? Buf.length : 0);
        
        byte[][] tempRef_Buf2 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf2,0);
        tempRef_Buf2[0] = Buf;
        SBUtils.releaseArray(tempRef_Buf2);
    }

    /**
     * Writes the private key as produced by the two-pass getPrivateKey, so the byte format is
     * whatever the key material's saveSecret writes.
     */
    public final void saveKeyToStream(OutputStream Stream) throws IOException
    {
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        getPrivateKey(tempRef_Buf);
        byte[] Buf = tempRef_Buf[0];
        Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, Buf != null ? Buf.length : 0);
        
        byte[][] tempRef_Buf2 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf2,0);
        tempRef_Buf2[0] = Buf;
        SBUtils.releaseArray(tempRef_Buf2);
    }

    /**
     * Same as the OutputStream variant, but the library byte array goes directly to the library
     * stream.
     */
    public final void saveToStream(TElStream Stream) throws EElLicenseError
    {
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        saveToBuffer(tempRef_Buf);
        byte[] Buf = tempRef_Buf[0];
        Stream.write(Buf, 0, Buf != null ? Buf.length : 0);
    }

    /**
     * Writes the private key bytes from getPrivateKey to the library stream.
     */
    public final void saveKeyToStream(TElStream Stream)
    {
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        getPrivateKey(tempRef_Buf);
        byte[] Buf = tempRef_Buf[0];
        Stream.write(Buf, 0, Buf != null ? Buf.length : 0);
    }

    /**
     * Uses two passes. The first call with size 0 only reports the length of FSource, then the
     * array is sized and the second call copies. For a 900-byte request the first call sets sz to
     * 900 and returns false, and the second copies 900 bytes and returns true.
     */
    public final boolean saveToBuffer(byte[][] Buffer) throws EElLicenseError
    {
        TSBInteger sz = new TSBInteger();
        Buffer[0] = null;
        TSBInteger.assign(0).fpcDeepCopy(sz);
        saveToBuffer(Buffer[0], sz);
        byte[][] tempRef_Buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buffer,0);
        tempRef_Buffer[0] = Buffer[0];
        SBUtils.setLength(tempRef_Buffer, TSBInteger.assign(sz));
        Buffer[0] = tempRef_Buffer[0];
        return saveToBuffer(Buffer[0], sz);
    }

    /**
     * Copies FSource into Buffer when Size is at least its length, and sets Size to the number of
     * bytes copied. Buffer must already be that long, because sbMove writes into it directly.
     */
    public final boolean saveToBuffer(byte[] Buffer, TSBInteger Size) throws EElLicenseError
    {
        boolean result = false;
        SBUtils.checkLicenseKey();
        if (!SBUtils.getLicense().contains(TSBLicenseType.ltPKI))
        {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }
        // A Size that is too small, other than -1, only receives the needed length and nothing is
        // copied. For example, Size 100 against a 900-byte request sets Size to 900 and returns
        // false.
        if (TSBInteger.lower(Size, FSource != null ? FSource.length : 0) && TSBInteger.not_equal(Size, -1))
        {
            TSBInteger.assign(FSource != null ? FSource.length : 0).fpcDeepCopy(Size);
            return result;
        }
        if (TSBInteger.equal(Size, -1))
        {
            TSBInteger.assign(FSource != null ? FSource.length : 0).fpcDeepCopy(Size);
            byte[][] tempRef_Buffer = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_Buffer,0);
            tempRef_Buffer[0] = Buffer;
            SBUtils.setLength(tempRef_Buffer, TSBInteger.assign(Size));
            Buffer = tempRef_Buffer[0];
        }
        else
        {
            TSBInteger.assign(FSource != null ? FSource.length : 0).fpcDeepCopy(Size);
        }
        SBUtils.sbMove(FSource, 0, Buffer, 0, TSBInteger.assign(Size));
        result = true;
        return result;
    }

    /**
     * Copies the RSA modulus and exponent into the caller's arrays when both size slots are large
     * enough; otherwise it only reports the needed sizes and returns false. For example, sizes 0
     * and 0 against a 256-byte modulus and 3-byte exponent become 256 and 3, and the caller
     * retries with arrays that long. Non-RSA key material gives false with the sizes untouched.
     */
    public final boolean getRSAParams(byte[][] PublicModulus, int[] PublicModulusSize, byte[][] PublicExponent, int[] PublicExponentSize)
    {
        boolean result = false;
        TElRSAKeyMaterial RSAKeyMaterial;
        if (!(FKeyMaterial instanceof TElRSAKeyMaterial))
        {
            return result;
        }
        RSAKeyMaterial = (TElRSAKeyMaterial) FKeyMaterial;
        if ((RSAKeyMaterial.getPublicModulus() != null ? RSAKeyMaterial.getPublicModulus().length : 0) > PublicModulusSize[0] || (RSAKeyMaterial.getPublicExponent() != null ? RSAKeyMaterial.getPublicExponent().length : 0) > PublicExponentSize[0])
        {
            PublicModulusSize[0] = RSAKeyMaterial.getPublicModulus() != null ? RSAKeyMaterial.getPublicModulus().length : 0;
            PublicExponentSize[0] = RSAKeyMaterial.getPublicExponent() != null ? RSAKeyMaterial.getPublicExponent().length : 0;
            return result;
        }
        // The sizes are set to the exact lengths before copying, so the caller knows how many
        // bytes in each array are valid.
        PublicModulusSize[0] = RSAKeyMaterial.getPublicModulus() != null ? RSAKeyMaterial.getPublicModulus().length : 0;
        PublicExponentSize[0] = RSAKeyMaterial.getPublicExponent() != null ? RSAKeyMaterial.getPublicExponent().length : 0;
        SBUtils.sbMove(RSAKeyMaterial.getPublicModulus(), 0, PublicModulus[0], 0, PublicModulusSize[0]);
        SBUtils.sbMove(RSAKeyMaterial.getPublicExponent(), 0, PublicExponent[0], 0, PublicExponentSize[0]);
        result = true;
        return result;
    }

    /**
     * Passes the four arrays and sizes through one-element holders to the DSA key's
     * exportPublicKey and copies the results back. Returns true only when PSize was nonzero on
     * entry and the export did not throw, so a call with PSize 0 returns false whatever the export
     * writes back. Non-DSA key material gives false at once.
     */
    public final boolean getDSAParams(byte[][] P, int[] PSize, byte[][] Q, int[] QSize, byte[][] G, int[] GSize, byte[][] Y, int[] YSize)
    {
        boolean result = false;
        TElDSAKeyMaterial DSAKeyMaterial;
        if (!(FKeyMaterial instanceof TElDSAKeyMaterial))
        {
            return result;
        }
        DSAKeyMaterial = (TElDSAKeyMaterial) FKeyMaterial;
        try
        {
            result = PSize[0] != 0;
            
            byte[][] tempRef_P = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_P,0);
            tempRef_P[0] = P[0];
            int[] tempRef_PSize = new int[] { PSize[0] };
            byte[][] tempRef_Q = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_Q,0);
            tempRef_Q[0] = Q[0];
            int[] tempRef_QSize = new int[] { QSize[0] };
            byte[][] tempRef_G = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_G,0);
            tempRef_G[0] = G[0];
            int[] tempRef_GSize = new int[] { GSize[0] };
            byte[][] tempRef_Y = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_Y,0);
            tempRef_Y[0] = Y[0];
            int[] tempRef_YSize = new int[] { YSize[0] };
            DSAKeyMaterial.exportPublicKey(tempRef_P, 0, tempRef_PSize, tempRef_Q, 0, tempRef_QSize, tempRef_G, 0, tempRef_GSize, tempRef_Y, 0, tempRef_YSize);
            P[0] = tempRef_P[0];
            PSize[0] = tempRef_PSize[0];
            Q[0] = tempRef_Q[0];
            QSize[0] = tempRef_QSize[0];
            G[0] = tempRef_G[0];
            GSize[0] = tempRef_GSize[0];
            Y[0] = tempRef_Y[0];
            YSize[0] = tempRef_YSize[0];
        }
        catch (Throwable E)
        {
            result = false;
        }
        return result;
    }

    /**
     * Resets all state that parsing fills: subject entries, attributes, version, key and signature
     * bytes, both identifiers, key material, FSource and extensions. FTBS is not cleared here and
     * is overwritten by the next successful parse.
     */
    protected final void clearInfo()
    {
        FName.setCount(0);
        FAttributes.setCount(0);
        FVersion = 0;
        byte[][] tempRef_FPublicKey = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_FPublicKey,0);
        tempRef_FPublicKey[0] = FPublicKey;
        SBUtils.setLength(tempRef_FPublicKey, 0);
        FPublicKey = tempRef_FPublicKey[0];
        byte[][] tempRef_FSignature = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_FSignature,0);
        tempRef_FSignature[0] = FSignature;
        SBUtils.setLength(tempRef_FSignature, 0);
        FSignature = tempRef_FSignature[0];
        if (FAlgorithmIdentifier != null)
        {
            Object[] tempVar = new Object[] { FAlgorithmIdentifier };
            SBUtils.freeAndNil(tempVar);
            FAlgorithmIdentifier = (ObnoRix.Base.TElAlgorithmIdentifier) tempVar[0];
        }
        if (FSignatureAlgorithmIdentifier != null)
        {
            Object[] tempVar2 = new Object[] { FSignatureAlgorithmIdentifier };
            SBUtils.freeAndNil(tempVar2);
            FSignatureAlgorithmIdentifier = (ObnoRix.Base.TElAlgorithmIdentifier) tempVar2[0];
        }
        if (FKeyMaterial != null)
        {
            Object[] tempVar3 = new Object[] { FKeyMaterial };
            SBUtils.freeAndNil(tempVar3);
            FKeyMaterial = (ObnoRix.Base.TElPublicKeyMaterial) tempVar3[0];
        }
        byte[][] tempRef_FSource = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_FSource,0);
        tempRef_FSource[0] = FSource;
        SBUtils.setLength(tempRef_FSource, 0);
        FSource = tempRef_FSource[0];
        FExtensions.clearExtensions();
    }

    /**
     * Builds the outer sequence in the order the format requires: request info, signature
     * algorithm, signature. The info is encoded first because sign needs those exact bytes, and
     * FSignature must be set before writeSignature encodes it.
     */
    protected final byte[] writeCertificateRequest() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCertificateRequestError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        byte[] result = new byte[0];
        byte[][] Lst = new byte[0][];
        system.fpc_initialize_array_dynarr(Lst,0);
        byte[][][] tempRef_Lst = new byte[1][][];
        system.fpc_initialize_array_dynarr(tempRef_Lst,0);
        tempRef_Lst[0] = Lst;
        SBUtils.setLength(tempRef_Lst, 3);
        Lst = tempRef_Lst[0];
        Lst[0] = writeCertificationRequestInfo();
        FSignature = sign(Lst[0]);
        Lst[1] = writeSignatureAlgorithm();
        Lst[2] = writeSignature();
        result = SBASN1.writeArraySequence(Lst);
        return result;
    }

    /**
     * Encodes version, subject, subjectPublicKeyInfo and the attributes block as one sequence. The
     * key identifier and extensions must already be final, since all four parts are produced here.
     */
    protected final byte[] writeCertificationRequestInfo() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        byte[] result = new byte[0];
        byte[][] Lst = new byte[0][];
        system.fpc_initialize_array_dynarr(Lst,0);
        byte[][][] tempRef_Lst = new byte[1][][];
        system.fpc_initialize_array_dynarr(tempRef_Lst,0);
        tempRef_Lst[0] = Lst;
        SBUtils.setLength(tempRef_Lst, 4);
        Lst = tempRef_Lst[0];
        Lst[0] = SBASN1.writeInteger(FVersion, (byte) 2);
        Lst[1] = writeName(FName);
        Lst[2] = writeSubjectPublicKeyInfo();
        Lst[3] = writeAttributes();
        result = SBASN1.writeArraySequence(Lst);
        return result;
    }

    /**
     * Serialises the signature algorithm identifier with two passes: a size query with 0, a
     * resize, then the real write, trimmed to the size returned. Returns an empty array when there
     * is no identifier.
     */
    protected final byte[] writeSignatureAlgorithm()
    {
        byte[] result = new byte[0];
        if (FSignatureAlgorithmIdentifier != null)
        {
            int Sz = 0;
            byte[][] tempRef_result = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_result,0);
            tempRef_result[0] = result;
            int[] tempRef_Sz = new int[] { Sz };
            FSignatureAlgorithmIdentifier.saveToBuffer(tempRef_result, tempRef_Sz);
            result = tempRef_result[0];
            Sz = tempRef_Sz[0];
            byte[][] tempRef_result2 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_result2,0);
            tempRef_result2[0] = result;
            SBUtils.setLength(tempRef_result2, Sz);
            result = tempRef_result2[0];
            // Only a positive reported size triggers the second write; otherwise the zero-length
            // array is returned.
            if (Sz > 0)
            {
                byte[][] tempRef_result3 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_result3,0);
                tempRef_result3[0] = result;
                int[] tempRef_Sz2 = new int[] { Sz };
                FSignatureAlgorithmIdentifier.saveToBuffer(tempRef_result3, tempRef_Sz2);
                result = tempRef_result3[0];
                Sz = tempRef_Sz2[0];
                byte[][] tempRef_result4 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_result4,0);
                tempRef_result4[0] = result;
                SBUtils.setLength(tempRef_result4, Sz);
                result = tempRef_result4[0];
            }
        }
        else
        {
            result = SBUtils.emptyArray();
        }
        return result;
    }

    /**
     * Encodes the bytes that sign stored in FSignature as a bit string; FSignature must already be
     * set.
     */
    protected final byte[] writeSignature()
    {
        return SBASN1.writeBitString(FSignature);
    }

    /**
     * When option bit 4 is set, the string tag of every name entry is forced before encoding: the
     * email OID gets tag 22 and every other entry gets tag 19. This changes the tags stored in
     * Name itself, and they stay changed after writing. The name is then saved to a temporary tag
     * and serialised in two passes. If saveToTag fails, an empty array is returned.
     */
    protected final byte[] writeName(TElRelativeDistinguishedName Name)
    {
        byte[] result = SBUtils.emptyArray();
        TElASN1ConstrainedTag Tag;
        int I1;
        if ((short) (FOptions & 4) != 0)
        {
	    	for (I1 = 0;I1 <= Name.getCount() - 1;I1++)
            {
                if (!(SBUtils.compareContent(Name.getOID(I1), TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL))))
                {
                    Name.setTag(I1,(byte) 19);
                }
                else
                {
                    Name.setTag(I1,(byte) 22);
                }
            }
        }
        Tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            if (Name.saveToTag(Tag))
            {
                // I1 is reused as the size slot: 0 for the size query, then the length the first
                // call reported.
                I1 = 0;
                byte[][] tempRef_result = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_result,0);
                tempRef_result[0] = result;
                int[] tempRef_I1 = new int[] { I1 };
                Tag.saveToBuffer(tempRef_result, tempRef_I1);
                result = tempRef_result[0];
                I1 = tempRef_I1[0];
                byte[][] tempRef_result2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_result2,0);
                tempRef_result2[0] = result;
                SBUtils.setLength(tempRef_result2, I1);
                result = tempRef_result2[0];
                byte[][] tempRef_result3 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_result3,0);
                tempRef_result3[0] = result;
                int[] tempRef_I12 = new int[] { I1 };
                Tag.saveToBuffer(tempRef_result3, tempRef_I12);
                result = tempRef_result3[0];
                I1 = tempRef_I12[0];
                byte[][] tempRef_result4 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_result4,0);
                tempRef_result4[0] = result;
                SBUtils.setLength(tempRef_result4, I1);
                result = tempRef_result4[0];
            }
        }
        finally
        {
            Object[] tempVar = new Object[] { Tag };
            SBUtils.freeAndNil(tempVar);
            Tag = (ObnoRix.Base.TElASN1ConstrainedTag) tempVar[0];
        }
        return result;
    }

    /**
     * Builds the subjectPublicKeyInfo sequence: the algorithm identifier followed by the public
     * key wrapped in a bit string. Both parts use two passes. RSA keys are switched to raw public
     * key output first, the same setting createKeyMaterial and setKeyMaterial apply. Returns an
     * empty array when there is no public-key identifier.
     */
    protected final byte[] writeSubjectPublicKeyInfo() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        byte[] result = new byte[0];
        TSBInteger Size = new TSBInteger();
        byte[][] Lst = new byte[0][];
        system.fpc_initialize_array_dynarr(Lst,0);
        byte[] KeyBlob = new byte[0];
        byte[] Algorithm = new byte[0];
        
        if (FAlgorithmIdentifier != null)
        {
            try
            {
                if (FKeyMaterial instanceof TElRSAKeyMaterial)
                {
                    ((TElRSAKeyMaterial) FKeyMaterial).setRawPublicKey(true);
                }
                // The key is saved twice: first with Size 0 to learn the length, then into an
                // array of that length, which is trimmed to the final size.
                TSBInteger.assign(0).fpcDeepCopy(Size);
                FKeyMaterial.savePublic(KeyBlob, 0, Size);
                byte[][] tempRef_KeyBlob = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_KeyBlob,0);
                tempRef_KeyBlob[0] = KeyBlob;
                SBUtils.setLength(tempRef_KeyBlob, TSBInteger.assign(Size));
                KeyBlob = tempRef_KeyBlob[0];
                FKeyMaterial.savePublic(KeyBlob, 0, Size);
                byte[][] tempRef_KeyBlob2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_KeyBlob2,0);
                tempRef_KeyBlob2[0] = KeyBlob;
                SBUtils.setLength(tempRef_KeyBlob2, TSBInteger.assign(Size));
                KeyBlob = tempRef_KeyBlob2[0];
                // The raw key bytes are wrapped as the bit string that readRequestFromASN later
                // strips again.
                KeyBlob = SBASN1.writeBitString(KeyBlob);
                // The identifier is serialised with the same size-query-then-write sequence.
                TSBInteger.assign(0).fpcDeepCopy(Size);
                byte[][] tempRef_Algorithm = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_Algorithm,0);
                tempRef_Algorithm[0] = Algorithm;
                int[] tempRef_Size = new int[] { Size.value };
                FAlgorithmIdentifier.saveToBuffer(tempRef_Algorithm, tempRef_Size);
                Algorithm = tempRef_Algorithm[0];
                Size.value = tempRef_Size[0];
                byte[][] tempRef_Algorithm2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_Algorithm2,0);
                tempRef_Algorithm2[0] = Algorithm;
                SBUtils.setLength(tempRef_Algorithm2, TSBInteger.assign(Size));
                Algorithm = tempRef_Algorithm2[0];
                byte[][] tempRef_Algorithm3 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_Algorithm3,0);
                tempRef_Algorithm3[0] = Algorithm;
                int[] tempRef_Size2 = new int[] { Size.value };
                FAlgorithmIdentifier.saveToBuffer(tempRef_Algorithm3, tempRef_Size2);
                Algorithm = tempRef_Algorithm3[0];
                Size.value = tempRef_Size2[0];
                byte[][] tempRef_Algorithm4 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_Algorithm4,0);
                tempRef_Algorithm4[0] = Algorithm;
                SBUtils.setLength(tempRef_Algorithm4, TSBInteger.assign(Size));
                Algorithm = tempRef_Algorithm4[0];
                byte[][][] tempRef_Lst = new byte[1][][];
                system.fpc_initialize_array_dynarr(tempRef_Lst,0);
                tempRef_Lst[0] = Lst;
                SBUtils.setLength(tempRef_Lst, 2);
                Lst = tempRef_Lst[0];
                Lst[0] = Algorithm;
                Lst[1] = KeyBlob;
                result = SBASN1.writeArraySequence(Lst);
            }
            finally
            {
                // Both temporary arrays are released even when saving the key or the identifier
                // throws.
                byte[][] tempRef_KeyBlob3 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_KeyBlob3,0);
                tempRef_KeyBlob3[0] = KeyBlob;
                byte[][] tempRef_Algorithm5 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_Algorithm5,0);
                tempRef_Algorithm5[0] = Algorithm;
                SBUtils.releaseArrays(tempRef_KeyBlob3, tempRef_Algorithm5);
            }
        }
        else
        {
            result = SBUtils.emptyArray();
        }
        return result;
    }

    /**
     * Fills the last, pre-added slot of vars.Lst with the extension-request attribute: an OID and
     * a set holding the encoded extensions. It reuses vars.TmpLst and replaces vars.SetLst, so it
     * must run only after the ordinary attribute loop has finished with them.
     */
    public static final void addExtensionsAttribute(CertificateRequestWriteAttributesNestedVars vars)
    {
        TElExtensionWriter Writer;
        Writer = new TElExtensionWriter(vars.self.FExtensions, false);
        try
        {
            // With the default options 4, 4 & 2 is 0 and the standard OID is written. Options 6
            // select the alternate OID.
            if ((short) (vars.self.getOptions() & 2) != 2)
            {
                vars.TmpLst[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_OID_CERT_EXTENSIONS));
            }
            else
            {
                vars.TmpLst[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_OID_CERT_EXTENSIONS_MS));
            }
            // A one-element set is used because all extensions go into a single encoded value.
            vars.SetLst = new byte[1][];
            vars.SetLst[0] = Writer.writeExtensions();
            vars.TmpLst[1] = SBASN1.writeSet(vars.SetLst);
            // Writes into the slot at index length-1, which writeAttributes added just before the
            // call.
            vars.Lst[(vars.Lst != null ? vars.Lst.length : 0) - 1] = SBASN1.writeArraySequence(vars.TmpLst);
        } finally {
            Object[] tempVar = new Object[] { Writer };
            SBUtils.freeAndNil(tempVar);
            Writer = (TElExtensionWriter) tempVar[0];
        }
    }

    /**
     * Encodes every stored attribute as a sequence of an OID and a value set, and appends the
     * extension attribute when extensions are included or others exist. The whole list is wrapped
     * in the context block that the parser checks as -96. The nested-vars object shares Lst,
     * TmpLst and SetLst with addExtensionsAttribute. Attribute values are inserted as
     * already-encoded bytes.
     */
    protected final byte[] writeAttributes()
    {
        CertificateRequestWriteAttributesNestedVars vars = new CertificateRequestWriteAttributesNestedVars();
        
        byte[][] hiddenLst = new byte[0][];
        system.fpc_initialize_array_dynarr(hiddenLst,0);
        vars.hiddenLst = hiddenLst;
        byte[][] hiddenTmpLst = new byte[0][];
        system.fpc_initialize_array_dynarr(hiddenTmpLst,0);
        vars.hiddenTmpLst = hiddenTmpLst;
        byte[][] hiddenSetLst = new byte[0][];
        system.fpc_initialize_array_dynarr(hiddenSetLst,0);
        vars.hiddenSetLst = hiddenSetLst;        
        vars.self = this;
        byte[] result = new byte[0];
        int I, J;
        try
        {
            byte[][][] tempRef_Lst = new byte[1][][];
            system.fpc_initialize_array_dynarr(tempRef_Lst,0);
            tempRef_Lst[0] = vars.Lst;
            SBUtils.setLength(tempRef_Lst, vars.self.FAttributes.getCount());
            vars.Lst = tempRef_Lst[0];
            byte[][][] tempRef_SetLst = new byte[1][][];
            system.fpc_initialize_array_dynarr(tempRef_SetLst,0);
            tempRef_SetLst[0] = vars.SetLst;
            SBUtils.setLength(tempRef_SetLst, 1);
            vars.SetLst = tempRef_SetLst[0];
            byte[][][] tempRef_TmpLst = new byte[1][][];
            system.fpc_initialize_array_dynarr(tempRef_TmpLst,0);
            tempRef_TmpLst[0] = vars.TmpLst;
            SBUtils.setLength(tempRef_TmpLst, 2);
            vars.TmpLst = tempRef_TmpLst[0];
	    	// TmpLst is reused for every attribute, with the OID in slot 0 and the set in slot 1.
	    	// Each sequence is written into Lst before the next iteration overwrites the slots.
	    	for (I = 0;I <= vars.self.FAttributes.getCount() - 1;I++)
            {
                
                vars.TmpLst[0] = SBASN1.writeOID(vars.self.FAttributes.getAttribute(I));
                byte[][][] tempRef_SetLst2 = new byte[1][][];
                system.fpc_initialize_array_dynarr(tempRef_SetLst2,0);
                tempRef_SetLst2[0] = vars.SetLst;
                // SetLst is resized to this attribute's value count; for example, an attribute
                // with 2 values produces a two-element set.
                SBUtils.setLength(tempRef_SetLst2, vars.self.FAttributes.getValue(I).getCount());
                vars.SetLst = tempRef_SetLst2[0];
                for (J = 0; J <= vars.self.FAttributes.getValue(I).getCount() - 1; J++)
                {
                    vars.SetLst[J] = vars.self.FAttributes.getValue(I).getItem(J);
                }
                vars.TmpLst[1] = SBASN1.writeSet(vars.SetLst);
                vars.Lst[I] = SBASN1.writeArraySequence(vars.TmpLst);
            }
            // A nonzero included mask or any other extension means one more attribute slot is
            // needed for the extension request.
            if (vars.self.FExtensions.getIncluded() != 0 || vars.self.FExtensions.getOtherCount() > 0)
            {
                byte[][][] tempRef_Lst2 = new byte[1][][];
                system.fpc_initialize_array_dynarr(tempRef_Lst2,0);
                tempRef_Lst2[0] = vars.Lst;
                SBUtils.setLength(tempRef_Lst2, (vars.Lst != null ? vars.Lst.length : 0) + 1);
                vars.Lst = tempRef_Lst2[0];
                addExtensionsAttribute(vars);
            }
            // writeA0 wraps the list in the context block that readRequestFromASN expects as -96,
            // which is 0xA0 as a signed byte.
            result = SBASN1.writeA0(vars.Lst);
        } finally {
            // The shared lists are replaced with empty arrays on every exit.
            byte[][] emptyLst = new byte[0][];
            system.fpc_initialize_array_dynarr(emptyLst,0);
            vars.Lst = emptyLst;
            byte[][] emptyTmpLst = new byte[0][];
            system.fpc_initialize_array_dynarr(emptyTmpLst,0);
            vars.TmpLst = emptyTmpLst;
            byte[][] emptySetLst = new byte[0][];
            system.fpc_initialize_array_dynarr(emptySetLst,0);
            vars.SetLst = emptySetLst;
        }
        return result;
    }

    /**
     * Resets the caller's slot, then fills it through the two-pass getPrivateKey. Returns false
     * when there is no private key.
     */
    public final boolean saveKeyToBuffer(byte[][] Buffer)
    {
        boolean result = false;
        Buffer[0] = null;
        byte[][] tempRef_Buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buffer,0);
        tempRef_Buffer[0] = Buffer[0];
        result = getPrivateKey(tempRef_Buffer);
        Buffer[0] = tempRef_Buffer[0];
        return result;
    }

    /**
     * Single-pass form: the caller supplies the buffer and the in/out size, exactly as for
     * getPrivateKey.
     */
    public final boolean saveKeyToBuffer(byte[] Buffer, TSBInteger Size)
    {
        return getPrivateKey(Buffer, Size);
    }

    /**
     * Uses two passes. The first call with size 0 lets saveSecret report into sz, then the array
     * is sized from sz and the second call returns the real result.
     */
    public final boolean getPrivateKey(byte[][] Buffer)
    {
        TSBInteger sz = new TSBInteger();
        Buffer[0] = null;
        TSBInteger.assign(0).fpcDeepCopy(sz);
        getPrivateKey(Buffer[0], sz);
        byte[][] tempRef_Buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buffer,0);
        tempRef_Buffer[0] = Buffer[0];
        SBUtils.setLength(tempRef_Buffer, TSBInteger.assign(sz));
        Buffer[0] = tempRef_Buffer[0];
        return getPrivateKey(Buffer[0], sz);
    }

    /**
     * Returns false at once when there is no key or the key has no private part. Otherwise the key
     * writes its secret into Buffer, with Size as the in/out length. Any exception from saveSecret
     * turns into false.
     */
    public final boolean getPrivateKey(byte[] Buffer, TSBInteger Size)
    {
        boolean result = false;
        if (FKeyMaterial == null || !FKeyMaterial.getSecretKey())
        {
            return result;
        }
        try
        {
            if (!TSBInteger.not_equal(Size, -1))
            {
                result = true;
                TSBInteger.assign(0).fpcDeepCopy(Size);
                FKeyMaterial.saveSecret(Buffer, 0, Size);
                byte[][] tempRef_Buffer = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_Buffer,0);
                tempRef_Buffer[0] = Buffer;
                SBUtils.setLength(tempRef_Buffer, TSBInteger.assign(Size));
                Buffer = tempRef_Buffer[0];
                FKeyMaterial.saveSecret(Buffer, 0, Size);
                byte[][] tempRef_Buffer2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_Buffer2,0);
                tempRef_Buffer2[0] = Buffer;
                SBUtils.setLength(tempRef_Buffer2, TSBInteger.assign(Size));
                Buffer = tempRef_Buffer2[0];
            }
            else
            {
                // Success depends only on Size being positive before saving. For example, Size 0
                // gives false even though saveSecret still runs and may update Size.
                result = TSBInteger.greater(Size, 0);
                FKeyMaterial.saveSecret(Buffer, 0, Size);
            }
        }
        catch (Throwable E)
        {
            result = false;
        }
        return result;
    }

    /**
     * Signs the given bytes with FKeyMaterial, using the algorithm and hash named by the signature
     * identifier. The signer hashes the input itself. Throws when the identifier or key is
     * missing, when the identifier is not a signature algorithm, or when no signer exists for it.
     */
    protected final byte[] sign(byte[] S) throws EElCertificateRequestError
    {
        byte[] result = new byte[0];
        TElPublicKeyCryptoFactory Factory;
        TElPublicKeyCrypto Crypto;
        int SigSize;
        if (!(FSignatureAlgorithmIdentifier != null) || !(FKeyMaterial != null))
        {
            throw new EElCertificateRequestError("Private key is not available");
        }
        if (!(FSignatureAlgorithmIdentifier.getIsSignatureAlgorithm()))
        {
            throw new EElCertificateRequestError("Invalid signature algorithm");
        }
        Factory = new TElPublicKeyCryptoFactory(null);
        try
        {
            Crypto = Factory.createInstance((int) FSignatureAlgorithmIdentifier.getAlgorithm());
        } finally {
            Object[] tempVar = new Object[] { Factory };
            SBUtils.freeAndNil(tempVar);
            Factory = (ObnoRix.Base.TElPublicKeyCryptoFactory) tempVar[0];
        }
        if (Crypto == null)
        {
            throw new EElCertificateRequestError("Invalid public key algorithm");
        }
        try
        {
            Crypto.setKeyMaterial(FKeyMaterial);
            Crypto.setInputIsHash(false);
            // The hash algorithm is read from the identifier here. validateSignature derives it
            // separately for each identifier subclass.
            Crypto.setHashAlgorithm(FSignatureAlgorithmIdentifier.getSignatureHashAlgorithm());
            // RSA identifiers also turn on the algorithm prefix, which validateSignature sets for
            // every RSA signer when checking.
            if (FSignatureAlgorithmIdentifier instanceof TElRSAAlgorithmIdentifier)
            {
                ((TElRSAPublicKeyCrypto) Crypto).setUseAlgorithmPrefix(true);
            }
            // The first call with size 0 returns the length needed. The second call writes the
            // signature and returns its actual length, and the array is trimmed to it so any spare
            // bytes from the first estimate are dropped.
            SigSize = 0;
            SigSize = Crypto.signDetached(S, 0, S != null ? S.length : 0, result, 0, SigSize);
            byte[][] tempRef_result = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_result,0);
            tempRef_result[0] = result;
            SBUtils.setLength(tempRef_result, SigSize);
            result = tempRef_result[0];
            SigSize = Crypto.signDetached(S, 0, S != null ? S.length : 0, result, 0, SigSize);
            byte[][] tempRef_result2 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_result2,0);
            tempRef_result2[0] = result;
            SBUtils.setLength(tempRef_result2, SigSize);
            result = tempRef_result2[0];
        } finally {
            // The signer is freed even when signing throws.
            Object[] tempVar2 = new Object[] { Crypto };
            SBUtils.freeAndNil(tempVar2);
            Crypto = (ObnoRix.Base.TElPublicKeyCrypto) tempVar2[0];
        }
        return result;
    }

    /**
     * Builds public key material whose class matches the identifier, then loads the identifier's
     * parameters and the key bytes. RSA, RSA-PSS and RSA-OAEP identifiers all give RSA material in
     * raw public key mode. GOST is chosen by algorithm values 23 and 24. Anything else returns
     * null, and readRequestFromASN keeps that null.
     */
    protected final TElPublicKeyMaterial createKeyMaterial(byte[] KeyBlob, TElAlgorithmIdentifier KeyAlgorithm) throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElJCECryptoProviderError, EElPublicKeyCryptoError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
    {
        TElPublicKeyMaterial result = null;
        
        if (KeyAlgorithm instanceof TElRSAAlgorithmIdentifier || KeyAlgorithm instanceof TElRSAPSSAlgorithmIdentifier || KeyAlgorithm instanceof TElRSAOAEPAlgorithmIdentifier)
        {
            result = new TElRSAKeyMaterial();
            ((TElRSAKeyMaterial) result).setRawPublicKey(true);
        }
        else if (KeyAlgorithm instanceof TElDSAAlgorithmIdentifier)
        {
            result = new TElDSAKeyMaterial();
        }
        else if (KeyAlgorithm instanceof TElECAlgorithmIdentifier)
        {
            result = new TElECKeyMaterial();
        }
        else if (KeyAlgorithm.getAlgorithm() == 23)
        {
            result = new TElGOST94KeyMaterial();
        }
        else if (KeyAlgorithm.getAlgorithm() == 24)
        {
            result = new TElGOST2001KeyMaterial();
        }
        else
        {
            result = null;
        }

        
        if (result != null)
        {
            result.loadParameters(KeyAlgorithm);
            result.loadPublic(KeyBlob, 0, KeyBlob != null ? KeyBlob.length : 0);
        }
        return result;
    }

    /**
     * Decodes a PEM block in two calls: the first into an empty buffer reports the size in
     * OutSize, and the second decodes into a buffer of that size. Only the second call's result is
     * checked; a nonzero result throws Invalid PEM data. Otherwise the decoded bytes go through
     * loadFromBuffer. The header read from the block is stored in Header but not checked.
     */
    public final void loadFromBufferPEM(byte[] Buffer) throws EElBuiltInCryptoProviderError, EElCertificateError, EElCryptoKeyError, EElJCECryptoProviderError, EElLicenseError, EElPublicKeyCryptoError, EElCertificateRequestError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
    {
        String Header = "";
        byte[] Buf = new byte[0];
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        tempRef_Buf[0] = Buf;
        int[] tempRef_OutSize = new int[] { 0 };
        String[] tempRef_Header = new String[1];
        system.fpc_initialize_array_unicodestring(tempRef_Header,0);
        tempRef_Header[0] = Header;
        SBPEM.decode(Buffer, tempRef_Buf, "", tempRef_OutSize, tempRef_Header);
        Buf = tempRef_Buf[0];
        int OutSize = tempRef_OutSize[0];
        Header = tempRef_Header[0];
        byte[][] tempRef_Buf2 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf2,0);
        tempRef_Buf2[0] = Buf;
        SBUtils.setLength(tempRef_Buf2, OutSize);
        Buf = tempRef_Buf2[0];
        byte[][] tempRef_Buf3 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf3,0);
        tempRef_Buf3[0] = Buf;
        int[] tempRef_OutSize2 = new int[] { OutSize };
        String[] tempRef_Header2 = new String[1];
        system.fpc_initialize_array_unicodestring(tempRef_Header2,0);
        tempRef_Header2[0] = Header;
        int PemResult = SBPEM.decode(Buffer, tempRef_Buf3, "", tempRef_OutSize2, tempRef_Header2);
        Buf = tempRef_Buf3[0];
        OutSize = tempRef_OutSize2[0];
        Header = tempRef_Header2[0];
        // 0 from the second decode is the only success value; every other code throws.
        if (PemResult != 0)
        {
            throw new EElCertificateRequestError("Invalid PEM data");
        }
        else
        {
            loadFromBuffer(Buf);
        }
        
        // The decoded copy is released after parsing. If loadFromBuffer throws, the method exits
        // before this release.
        byte[][] tempRef_Buf4 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf4,0);
        tempRef_Buf4[0] = Buf;
        SBUtils.releaseArray(tempRef_Buf4);
    }

    /**
     * The first call passes -1 with a null buffer. If it returns true, the array is sized from Sz,
     * the request is encoded again into it, and the array is trimmed to the final Sz.
     */
    public final boolean saveToBufferPEM(byte[][] Buffer) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        TSBInteger Sz = new TSBInteger();
        boolean result = false;
        Buffer[0] = null;
        TSBInteger.assign(-1).fpcDeepCopy(Sz);
        result = saveToBufferPEM(Buffer[0], Sz);
        if (result)
        {
            byte[][] tempRef_Buffer = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_Buffer,0);
            tempRef_Buffer[0] = Buffer[0];
            SBUtils.setLength(tempRef_Buffer, TSBInteger.assign(Sz));
            Buffer[0] = tempRef_Buffer[0];
            result = saveToBufferPEM(Buffer[0], Sz);
            byte[][] tempRef_Buffer2 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_Buffer2,0);
            tempRef_Buffer2[0] = Buffer[0];
            SBUtils.setLength(tempRef_Buffer2, TSBInteger.assign(Sz));
            Buffer[0] = tempRef_Buffer2[0];
        }
        return result;
    }

    /**
     * Gets the encoded request through saveToBuffer and PEM-encodes it under the header NEW
     * CERTIFICATE REQUEST, with Size as the in/out length. The copy from saveToBuffer is released
     * afterwards.
     */
    public final boolean saveToBufferPEM(byte[] Buffer, TSBInteger Size) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        boolean result = false;
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        saveToBuffer(tempRef_Buf);
        byte[] Buf = tempRef_Buf[0];
        byte[][] tempRef_Buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buffer,0);
        tempRef_Buffer[0] = Buffer;
        int[] tempRef_Size = new int[] { Size.value };
        result = SBPEM.encode(Buf, tempRef_Buffer, tempRef_Size, "NEW CERTIFICATE REQUEST", false, "");
        Buffer = tempRef_Buffer[0];
        Size.value = tempRef_Size[0];
        byte[][] tempRef_Buf2 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf2,0);
        tempRef_Buf2[0] = Buf;
        SBUtils.releaseArray(tempRef_Buf2);
        return result;
    }

    /**
     * Reads the bytes with streamToBuffer and sends them through the same format detection as
     * loadFromBuffer.
     */
    public final void loadFromStream(InputStream Stream, int Count) throws EElBuiltInCryptoProviderError, EElCertificateError, EElCryptoKeyError, EElJCECryptoProviderError, EElLicenseError, EElPublicKeyCryptoError, EElCertificateRequestError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
    {
        
        byte[] Buf = SBUtils.streamToBuffer(Stream, Count);
        loadFromBuffer(Buf);
        
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        tempRef_Buf[0] = Buf;
        SBUtils.releaseArray(tempRef_Buf);
    }

    /**
     * Reads the bytes with streamToBuffer and parses them as PEM through loadFromBufferPEM.
     */
    public final void loadFromStreamPEM(InputStream Stream, int Count) throws EElBuiltInCryptoProviderError, EElCertificateError, EElCryptoKeyError, EElJCECryptoProviderError, EElLicenseError, EElPublicKeyCryptoError, EElCertificateRequestError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
    {
        
        byte[] Buf = SBUtils.streamToBuffer(Stream, Count);
        loadFromBufferPEM(Buf);
        
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        tempRef_Buf[0] = Buf;
        SBUtils.releaseArray(tempRef_Buf);
    }

    /**
     * Uses two passes: a size query with 0, allocation, encoding, then exactly Size bytes are
     * written. Checked exceptions are passed on through rethrow.
     */
    public final void saveToStreamPEM(OutputStream Stream)
    {
        try {
        TSBInteger Size = new TSBInteger();
        byte[] Buf = new byte[0];
        TSBInteger.assign(0).fpcDeepCopy(Size);
        saveToBufferPEM(Buf, Size);
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        tempRef_Buf[0] = Buf;
        SBUtils.setLength(tempRef_Buf, TSBInteger.assign(Size));
        Buf = tempRef_Buf[0];
        saveToBufferPEM(Buf, Size);
        Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, TSBInteger.assign(Size));
        
        byte[][] tempRef_Buf2 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf2,0);
        tempRef_Buf2[0] = Buf;
        SBUtils.releaseArray(tempRef_Buf2);
		} catch (Throwable e) {
			throw rethrow(e);
		}
    }

    /**
     * A null or empty passphrase selects algorithm 28682 with the default mode; otherwise 28675 in
     * CBC mode is used. The values go to PEM encoding unchanged.
     */
    public final void saveKeyToStreamPEM(OutputStream Stream, String Passphrase)
    {
        if ((Passphrase == null ? 0 : Passphrase.length()) <= 0)
        {
            saveKeyToStreamPEM(Stream, 28682, TSBSymmetricCryptoMode.cmDefault, Passphrase);
        }
        else
        {
            saveKeyToStreamPEM(Stream, 28675, TSBSymmetricCryptoMode.cmCBC, Passphrase);
        }
    }

    /**
     * Uses the same two passes as saveToStreamPEM, then writes the encoded key. Checked exceptions
     * are passed on through rethrow.
     */
    public final void saveKeyToStreamPEM(OutputStream Stream, int EncryptionAlgorithm, TSBSymmetricCryptoMode EncryptionMode, String Passphrase)
    {
        try {
        TSBInteger Size = new TSBInteger();
        byte[] Buf = new byte[0];
        TSBInteger.assign(0).fpcDeepCopy(Size);
        saveKeyToBufferPEM(Buf, EncryptionAlgorithm, EncryptionMode, Size, Passphrase);
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        tempRef_Buf[0] = Buf;
        SBUtils.setLength(tempRef_Buf, TSBInteger.assign(Size));
        Buf = tempRef_Buf[0];
        saveKeyToBufferPEM(Buf, EncryptionAlgorithm, EncryptionMode, Size, Passphrase);
        Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, TSBInteger.assign(Size));
        
        byte[][] tempRef_Buf2 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf2,0);
        tempRef_Buf2[0] = Buf;
        SBUtils.releaseArray(tempRef_Buf2);
	} catch (Throwable e) {
		throw rethrow(e);
	}
    }

    /**
     * Count 0 means everything from the current position to the end; for example, length 2000 at
     * position 500 reads 1500 bytes. The bytes are read into an array of Count bytes and parsed
     * with loadFromBuffer.
     */
    public final void loadFromStream(TElStream Stream, int Count) throws EElBuiltInCryptoProviderError, EElCertificateError, EElCryptoKeyError, EElJCECryptoProviderError, EElLicenseError, EElPublicKeyCryptoError, EElCertificateRequestError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
    {
        byte[] Buf = new byte[0];
        if (Count == 0)
        {
            Count = (int) (Stream.getLength() - Stream.getPosition());
        }
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        tempRef_Buf[0] = Buf;
        SBUtils.setLength(tempRef_Buf, Count);
        Buf = tempRef_Buf[0];
        Stream.read(Buf, 0, Buf != null ? Buf.length : 0);
        loadFromBuffer(Buf);
    }

    /**
     * Count 0 reads to the end in the same way, and the bytes are parsed as PEM.
     */
    public final void loadFromStreamPEM(TElStream Stream, int Count) throws EElBuiltInCryptoProviderError, EElCertificateError, EElCryptoKeyError, EElJCECryptoProviderError, EElLicenseError, EElPublicKeyCryptoError, EElCertificateRequestError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
    {
        byte[] Buf = new byte[0];
        if (Count == 0)
        {
            Count = (int) (Stream.getLength() - Stream.getPosition());
        }
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        tempRef_Buf[0] = Buf;
        SBUtils.setLength(tempRef_Buf, Count);
        Buf = tempRef_Buf[0];
        Stream.read(Buf, 0, Buf != null ? Buf.length : 0);
        loadFromBufferPEM(Buf);
    }

    /**
     * Uses two passes, a size query and then the real encoding, and writes exactly Size bytes to
     * the library stream.
     */
    public final void saveToStreamPEM(TElStream Stream) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        
        TSBInteger Size = new TSBInteger();
        byte[] Buf = new byte[0];
        TSBInteger.assign(0).fpcDeepCopy(Size);
        saveToBufferPEM(Buf, Size);
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        tempRef_Buf[0] = Buf;
        SBUtils.setLength(tempRef_Buf, TSBInteger.assign(Size));
        Buf = tempRef_Buf[0];
        saveToBufferPEM(Buf, Size);
        Stream.write(Buf, 0, TSBInteger.assign(Size));
    }

    /**
     * Chooses the algorithm and mode from the passphrase in the same way as the OutputStream
     * variant.
     */
    public final void saveKeyToStreamPEM(TElStream Stream, String Passphrase) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        if ((Passphrase == null ? 0 : Passphrase.length()) <= 0)
        {
            saveKeyToStreamPEM(Stream, 28682, TSBSymmetricCryptoMode.cmDefault, Passphrase);
        }
        else
        {
            saveKeyToStreamPEM(Stream, 28675, TSBSymmetricCryptoMode.cmCBC, Passphrase);
        }
    }

    /**
     * Encodes the key in two passes, then writes exactly Size bytes.
     */
    public final void saveKeyToStreamPEM(TElStream Stream, int EncryptionAlgorithm, TSBSymmetricCryptoMode EncryptionMode, String Passphrase) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        
        TSBInteger Size = new TSBInteger();
        byte[] Buf = new byte[0];
        TSBInteger.assign(0).fpcDeepCopy(Size);
        saveKeyToBufferPEM(Buf, EncryptionAlgorithm, EncryptionMode, Size, Passphrase);
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        tempRef_Buf[0] = Buf;
        SBUtils.setLength(tempRef_Buf, TSBInteger.assign(Size));
        Buf = tempRef_Buf[0];
        saveKeyToBufferPEM(Buf, EncryptionAlgorithm, EncryptionMode, Size, Passphrase);
        Stream.write(Buf, 0, TSBInteger.assign(Size));
    }

    /**
     * A null or empty passphrase selects 28682 with the default mode; otherwise 28675 in CBC mode
     * is used. The caller's slot is reset first.
     */
    public final boolean saveKeyToBufferPEM(byte[][] Buffer, String Passphrase) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        boolean result = false;
        Buffer[0] = null;
        if ((Passphrase == null ? 0 : Passphrase.length()) <= 0)
        {
            byte[][] tempRef_Buffer = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_Buffer,0);
            tempRef_Buffer[0] = Buffer[0];
            result = saveKeyToBufferPEM(tempRef_Buffer, 28682, TSBSymmetricCryptoMode.cmDefault, Passphrase);
            Buffer[0] = tempRef_Buffer[0];
        }
        else
        {
            byte[][] tempRef_Buffer2 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_Buffer2,0);
            tempRef_Buffer2[0] = Buffer[0];
            result = saveKeyToBufferPEM(tempRef_Buffer2, 28675, TSBSymmetricCryptoMode.cmCBC, Passphrase);
            Buffer[0] = tempRef_Buffer2[0];
        }
        return result;
    }

    /**
     * Uses two passes: a size query into an empty array, sizing to the reported length, the real
     * encoding, then a trim to the final size.
     */
    public final boolean saveKeyToBufferPEM(byte[][] Buffer, int EncryptionAlgorithm, TSBSymmetricCryptoMode EncryptionMode, String Passphrase) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        boolean result = false;
        TSBInteger Size = new TSBInteger();
        Buffer[0] = null;
        byte[][] tempRef_Buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buffer,0);
        tempRef_Buffer[0] = Buffer[0];
        SBUtils.setLength(tempRef_Buffer, 0);
        Buffer[0] = tempRef_Buffer[0];
        TSBInteger.assign(0).fpcDeepCopy(Size);
        saveKeyToBufferPEM(Buffer[0], EncryptionAlgorithm, EncryptionMode, Size, Passphrase);
        byte[][] tempRef_Buffer2 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buffer2,0);
        tempRef_Buffer2[0] = Buffer[0];
        SBUtils.setLength(tempRef_Buffer2, TSBInteger.assign(Size));
        Buffer[0] = tempRef_Buffer2[0];
        result = saveKeyToBufferPEM(Buffer[0], EncryptionAlgorithm, EncryptionMode, Size, Passphrase);
        byte[][] tempRef_Buffer3 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buffer3,0);
        tempRef_Buffer3[0] = Buffer[0];
        SBUtils.setLength(tempRef_Buffer3, TSBInteger.assign(Size));
        Buffer[0] = tempRef_Buffer3[0];
        return result;
    }

    /**
     * Always uses 28675 in CBC mode, even for an empty passphrase, unlike the overloads that
     * choose by passphrase.
     */
    public final boolean saveKeyToBufferPEM(byte[] Buffer, TSBInteger Size, String Passphrase) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        boolean result = false;
        result = saveKeyToBufferPEM(Buffer, 28675, TSBSymmetricCryptoMode.cmCBC, Size, Passphrase);
        return result;
    }

    /**
     * Fetches the private key through the two-pass saveKeyToBuffer, picks the PEM header from the
     * key class, and hands everything to encodeEx with the given algorithm, mode and passphrase.
     * Both GOST key classes share one header, and unknown classes get the generic one.
     */
    public final boolean saveKeyToBufferPEM(byte[] Buffer, int EncryptionAlgorithm, TSBSymmetricCryptoMode EncryptionMode, TSBInteger Size, String Passphrase) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        boolean result = false;
        TSBInteger Sz = new TSBInteger();
        byte[] Buf = new byte[0];
        String Header;
        TSBInteger.assign(0).fpcDeepCopy(Sz);
        saveKeyToBuffer(Buf, Sz);
        // A reported size of 0 means there is no private key. The method then returns false, with
        // Size and Buffer untouched.
        if (TSBInteger.equal(Sz, 0))
        {
            return result;
        }
        try
        {
            byte[][] tempRef_Buf = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_Buf,0);
            tempRef_Buf[0] = Buf;
            SBUtils.setLength(tempRef_Buf, TSBInteger.assign(Sz));
            Buf = tempRef_Buf[0];
            saveKeyToBuffer(Buf, Sz);
            byte[][] tempRef_Buf2 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_Buf2,0);
            tempRef_Buf2[0] = Buf;
            SBUtils.setLength(tempRef_Buf2, TSBInteger.assign(Sz));
            Buf = tempRef_Buf2[0];
            if (FKeyMaterial instanceof TElRSAKeyMaterial)
            {
                Header = "RSA PRIVATE KEY";
            }
            else if (FKeyMaterial instanceof TElDSAKeyMaterial)
            {
                Header = "DSA PRIVATE KEY";
            }
            else if (FKeyMaterial instanceof TElECKeyMaterial)
            {
                Header = "EC PRIVATE KEY";
            }
            else if (FKeyMaterial instanceof TElGOST94KeyMaterial)
            {
                Header = "GOST PRIVATE KEY";
            }
            else if (FKeyMaterial instanceof TElGOST2001KeyMaterial)
            {
                Header = "GOST PRIVATE KEY";
            }
            else
            {
                Header = "PRIVATE KEY";
            }
            byte[][] tempRef_Buffer3 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_Buffer3,0);
            tempRef_Buffer3[0] = Buffer;
            int[] tempRef_Size = new int[] { Size.value };
            result = SBPEM.encodeEx(Buf, tempRef_Buffer3, tempRef_Size, Header, EncryptionAlgorithm, EncryptionMode, Passphrase);
            Buffer = tempRef_Buffer3[0];
            Size.value = tempRef_Size[0];
        }
        finally
        {
            // The raw private key copy is released even when encoding throws.
            byte[][] tempRef_Buf3 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_Buf3,0);
            tempRef_Buf3[0] = Buf;
            SBUtils.releaseArray(tempRef_Buf3);
        }
        return result;
    }

    /**
     * Calls saveKeyToBufferPVK twice. With a key present, the first call with Size 0 returns 20487
     * and sets the needed size; the second writes. Only result 0 writes to the stream, and the
     * code is returned either way. For example, with no private key both calls return 20483 and
     * nothing is written.
     */
    public final int saveKeyToStreamPVK(OutputStream Stream, String Password, boolean UseStrongEncryption) throws IOException
    {
        int result = 0;
        TSBInteger Size = new TSBInteger();
        byte[] Buf = new byte[0];
        TSBInteger.assign(0).fpcDeepCopy(Size);
        saveKeyToBufferPVK(Buf, Size, Password, UseStrongEncryption);
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        tempRef_Buf[0] = Buf;
        SBUtils.setLength(tempRef_Buf, TSBInteger.assign(Size));
        Buf = tempRef_Buf[0];
        result = saveKeyToBufferPVK(Buf, Size, Password, UseStrongEncryption);
        if (result == 0)
        {
            Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, TSBInteger.assign(Size));
        }
        
        byte[][] tempRef_Buf2 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf2,0);
        tempRef_Buf2[0] = Buf;
        SBUtils.releaseArray(tempRef_Buf2);
        return result;
    }

    /**
     * Same two passes as the OutputStream variant, writing to the library stream only on result 0.
     */
    public final int saveKeyToStreamPVK(TElStream Stream, String Password, boolean UseStrongEncryption)
    {
        int result = 0;
        TSBInteger Size = new TSBInteger();
        byte[] Buf = new byte[0];
        TSBInteger.assign(0).fpcDeepCopy(Size);
        saveKeyToBufferPVK(Buf, Size, Password, UseStrongEncryption);
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        tempRef_Buf[0] = Buf;
        SBUtils.setLength(tempRef_Buf, TSBInteger.assign(Size));
        Buf = tempRef_Buf[0];
        result = saveKeyToBufferPVK(Buf, Size, Password, UseStrongEncryption);
        if (result == 0)
        {
            Stream.write(Buf, 0, TSBInteger.assign(Size));
        }
        return result;
    }

    /**
     * Two passes into a new array, which is trimmed to the final Size whatever the result code.
     */
    public final int saveKeyToBufferPVK(byte[][] Buffer, String Password, boolean UseStrongEncryption)
    {
        int result = 0;
        TSBInteger Size = new TSBInteger();
        Buffer[0] = null;
        TSBInteger.assign(0).fpcDeepCopy(Size);
        saveKeyToBufferPVK(Buffer[0], Size, Password, UseStrongEncryption);
        byte[][] tempRef_Buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buffer,0);
        tempRef_Buffer[0] = Buffer[0];
        SBUtils.setLength(tempRef_Buffer, TSBInteger.assign(Size));
        Buffer[0] = tempRef_Buffer[0];
        result = saveKeyToBufferPVK(Buffer[0], Size, Password, UseStrongEncryption);
        byte[][] tempRef_Buffer2 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buffer2,0);
        tempRef_Buffer2[0] = Buffer[0];
        SBUtils.setLength(tempRef_Buffer2, TSBInteger.assign(Size));
        Buffer[0] = tempRef_Buffer2[0];
        return result;
    }

    /**
     * Returns 16 fresh random bytes, the salt length recorded in the PVK header; vars is not used.
     */
    public static final byte[] generateSalt(CertificateRequestSaveKeyToBufferPVKNestedVars vars)
    {
        byte[] result = new byte[0];
        byte[][] tempRef_result = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_result,0);
        tempRef_result[0] = result;
        SBUtils.setLength(tempRef_result, 16);
        result = tempRef_result[0];
        SBRandom.sbRndGenerate(result, result != null ? result.length : 0);
        return result;
    }

    /**
     * RC4-encrypts Buffer[0] in place. A new context keyed with Key encrypts into a temporary
     * array, which is copied back over the input and then released. Input and output have the same
     * length, so offsets in the caller's layout stay valid.
     */
    public static final void encryptBlob(CertificateRequestSaveKeyToBufferPVKNestedVars vars, byte[] Key, byte[][] Buffer)
    {
        TRC4Context Context = new TRC4Context();
        byte[] Buf = new byte[0];
        SBRC4.initialize(Context, Key);
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        tempRef_Buf[0] = Buf;
        SBRC4.encrypt(Context, Buffer[0], tempRef_Buf, Buffer[0] != null ? Buffer[0].length : 0);
        Buf = tempRef_Buf[0];
        SBUtils.sbMove(Buf, 0, Buffer[0], 0, Buffer[0] != null ? Buffer[0].length : 0);
        
        byte[][] tempRef_Buf2 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf2,0);
        tempRef_Buf2[0] = Buf;
        SBUtils.releaseArray(tempRef_Buf2);
    }

    /**
     * Writes the private key in PVK layout: a 24-byte header, an optional 16-byte salt, then the
     * key blob from writeMSKeyBlob. Buffer must be at least Size long. Returns 0 on success, 20483
     * with no private key, 20484 for algorithms other than 0 and 4, 20485 when the blob cannot be
     * written, 20486 for a blob under 8 bytes, and 20487 when Size is too small.
     */
    public final int saveKeyToBufferPVK(byte[] Buffer, TSBInteger Size, String Password, boolean UseStrongEncryption)
    {
        int result = 0;
        TSBInteger BlobSize = new TSBInteger();
        TPVKHeader PVKHeader = new TPVKHeader();
        byte BlobType;
        int MSBlobSize;
        byte[] Blob = new byte[0];
        byte[] MSBlob = new byte[0];
        byte[] Salt = new byte[0];
        byte[] Key = new byte[0];
        byte[] TmpBuf = new byte[0];
        
        CertificateRequestSaveKeyToBufferPVKNestedVars vars = new CertificateRequestSaveKeyToBufferPVKNestedVars();
        try
        {
            TSBInteger.assign(0).fpcDeepCopy(BlobSize);
            // The private key is fetched in two passes: a size query, then the real copy, which
            // must report success.
            saveKeyToBuffer(Blob, BlobSize);
            if (TSBInteger.equal(BlobSize, 0))
            {
                result = 20483;
                return result;
            }
            byte[][] tempRef_Blob = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_Blob,0);
            tempRef_Blob[0] = Blob;
            SBUtils.setLength(tempRef_Blob, TSBInteger.assign(BlobSize));
            Blob = tempRef_Blob[0];
            if (!saveKeyToBuffer(Blob, BlobSize))
            {
                result = 20483;
                return result;
            }
            byte[][] tempRef_Blob2 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_Blob2,0);
            tempRef_Blob2[0] = Blob;
            SBUtils.setLength(tempRef_Blob2, TSBInteger.assign(BlobSize));
            Blob = tempRef_Blob2[0];
            // Algorithm 0 maps to blob type 1 and algorithm 4 to blob type 2. The type is passed
            // to writeMSKeyBlob and later sets the header's keytype.
            if (getPublicKeyAlgorithm() == 0)
            {
                BlobType = 0x01;
            }
            else if (getPublicKeyAlgorithm() == 4)
            {
                BlobType = 0x02;
            }
            else
            {
                result = 20484;
                return result;
            }
            // writeMSKeyBlob is called twice: first a size query with 0, then a write into an
            // array of that size. A zero size or a false result returns 20485.
            MSBlobSize = 0;
            byte[][] tempRef_MSBlob = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_MSBlob,0);
            tempRef_MSBlob[0] = MSBlob;
            int[] tempRef_MSBlobSize = new int[] { MSBlobSize };
            SBMSKeyBlob.writeMSKeyBlob(Blob, tempRef_MSBlob, tempRef_MSBlobSize, BlobType);
            MSBlob = tempRef_MSBlob[0];
            MSBlobSize = tempRef_MSBlobSize[0];
            if (MSBlobSize > 0)
            {
                byte[][] tempRef_MSBlob2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_MSBlob2,0);
                tempRef_MSBlob2[0] = MSBlob;
                SBUtils.setLength(tempRef_MSBlob2, MSBlobSize);
                MSBlob = tempRef_MSBlob2[0];
                byte[][] tempRef_MSBlob3 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_MSBlob3,0);
                tempRef_MSBlob3[0] = MSBlob;
                int[] tempRef_MSBlobSize2 = new int[] { MSBlobSize };
                boolean written = SBMSKeyBlob.writeMSKeyBlob(Blob, tempRef_MSBlob3, tempRef_MSBlobSize2, BlobType);
                MSBlob = tempRef_MSBlob3[0];
                MSBlobSize = tempRef_MSBlobSize2[0];
                if (!written)
                {
                    result = 20485;
                    return result;
                }
            }
            else
            {
                result = 20485;
                return result;
            }
            // Blobs under 8 bytes are refused because the encryption step keeps the first 8 bytes
            // unchanged and encrypts the rest.
            if (MSBlobSize < 8)
            {
                result = 20486;
                return result;
            }
            if ((Password == null ? 0 : Password.length()) <= 0)
            {
                // Without a password, a 596-byte blob needs 596 + 24 = 620 bytes; with a password
                // it needs 596 + 16 + 24 = 636. A smaller Size receives that number, with result
                // 20487.
                if (TSBInteger.lower(Size, MSBlobSize + 24))
                {
                    result = 20487;
                    TSBInteger.assign(MSBlobSize + 24).fpcDeepCopy(Size);
                    return result;
                }
                PVKHeader.encrypted = 0;
                PVKHeader.saltlen = 0;
            }
            else
            {
                if (TSBInteger.lower(Size, 24 + 16 + MSBlobSize))
                {
                    result = 20487;
                    TSBInteger.assign(MSBlobSize + 16 + 24).fpcDeepCopy(Size);
                    return result;
                }
                Salt = generateSalt(vars);
                // The key is derived from the password bytes and the salt. UseStrongEncryption is
                // passed inverted as pvk_DeriveKey's third argument.
                Key = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(Password), Salt, !UseStrongEncryption);
                byte[][] tempRef_TmpBuf = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_TmpBuf,0);
                tempRef_TmpBuf[0] = TmpBuf;
                // Only the bytes from offset 8 on are copied out, encrypted and moved back to the
                // same place, so the first 8 bytes stay readable.
                SBUtils.setLength(tempRef_TmpBuf, MSBlobSize - 8);
                TmpBuf = tempRef_TmpBuf[0];
                SBUtils.sbMove(MSBlob, 8, TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
                byte[][] tempRef_TmpBuf2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_TmpBuf2,0);
                tempRef_TmpBuf2[0] = TmpBuf;
                encryptBlob(vars, Key, tempRef_TmpBuf2);
                TmpBuf = tempRef_TmpBuf2[0];
                SBUtils.sbMove(TmpBuf, 0, MSBlob, 8, MSBlobSize - 8);
                PVKHeader.encrypted = 1;
                PVKHeader.saltlen = 16;
            }
            PVKHeader.magic = -1330253538; // PVK magic 0xB0B5F11E
            PVKHeader.reserved = 0;
            if (BlobType == 0x01)
            {
                PVKHeader.keytype = 1;
            }
            else
            {
                PVKHeader.keytype = 2;
            }
            PVKHeader.keylen = MSBlobSize;
            // Lays out header, salt and blob end to end. Without a password saltlen is 0, so
            // nothing is copied for the salt. Size becomes the total length written.
            SBUtils.sbMove(SBX509.pvkHeaderToByteArray(PVKHeader), 0, Buffer, 0, 24);
            SBUtils.sbMove(Salt, 0, Buffer, 24, PVKHeader.saltlen);
            SBUtils.sbMove(MSBlob, 0, Buffer, 24 + PVKHeader.saltlen, MSBlobSize);
            TSBInteger.assign(24 + PVKHeader.saltlen + MSBlobSize).fpcDeepCopy(Size);
        }
        finally
        {
            
            // All temporary arrays are released on every exit, including the early error returns.
            byte[][] tempRef_Blob3 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_Blob3,0);
            tempRef_Blob3[0] = Blob;
            byte[][] tempRef_MSBlob4 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_MSBlob4,0);
            tempRef_MSBlob4[0] = MSBlob;
            SBUtils.releaseArrays(tempRef_Blob3, tempRef_MSBlob4);
            
            byte[][] tempRef_TmpBuf3 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_TmpBuf3,0);
            tempRef_TmpBuf3[0] = TmpBuf;
            byte[][] tempRef_Salt = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_Salt,0);
            tempRef_Salt[0] = Salt;
            byte[][] tempRef_Key = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_Key,0);
            tempRef_Key[0] = Key;
            SBUtils.releaseArrays(tempRef_TmpBuf3, tempRef_Salt, tempRef_Key);
        }
        return result;
    }

    /**
     * After a key import, rebuilds the public-key identifier from the key class (RSA, DSA or EC)
     * and lets the key save its parameters into it. Both identifiers are freed first, so the
     * signature identifier is left null until generate sets it. Other key classes leave the
     * public-key identifier null as well.
     */
    protected final void adjustAlgorithmValues() throws EElPublicKeyCryptoError
    {
        if (FKeyMaterial != null)
        {
            if (FAlgorithmIdentifier != null)
            {
                Object[] tempVar = new Object[] { FAlgorithmIdentifier };
                SBUtils.freeAndNil(tempVar);
                FAlgorithmIdentifier = (ObnoRix.Base.TElAlgorithmIdentifier) tempVar[0];
            }
            if (FSignatureAlgorithmIdentifier != null)
            {
                Object[] tempVar2 = new Object[] { FSignatureAlgorithmIdentifier };
                SBUtils.freeAndNil(tempVar2);
                FSignatureAlgorithmIdentifier = (ObnoRix.Base.TElAlgorithmIdentifier) tempVar2[0];
            }
            if (FKeyMaterial instanceof TElRSAKeyMaterial)
            {
                FAlgorithmIdentifier = new TElRSAAlgorithmIdentifier();
            }
            else if (FKeyMaterial instanceof TElDSAKeyMaterial)
            {
                FAlgorithmIdentifier = new TElDSAAlgorithmIdentifier();
            }
            else if (FKeyMaterial instanceof TElECKeyMaterial)
            {
                FAlgorithmIdentifier = new TElECAlgorithmIdentifier();
            }
            if (FAlgorithmIdentifier != null)
            {
                FKeyMaterial.saveParameters(FAlgorithmIdentifier);
            }
        }
    }

    /**
     * Lets the factory detect and parse a key from Size bytes starting at StartIndex, with an
     * empty passphrase. Any failure returns 20485 and keeps the old key. On success the old key is
     * freed, the new one is stored, the identifiers are adjusted and 0 is returned.
     */
    public final int loadKeyFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElPublicKeyCryptoError
    {
        int result = 0;
        TElPublicKeyCryptoFactory Fac;
        TElPublicKeyMaterial NewKM = null;
        try
        {
            Fac = new TElPublicKeyCryptoFactory(null);
            try
            {
                NewKM = Fac.createKeyInstance(Buffer, StartIndex, Size, "");
            } finally {
                Object[] tempVar = new Object[] { Fac };
                SBUtils.freeAndNil(tempVar);
                Fac = (ObnoRix.Base.TElPublicKeyCryptoFactory) tempVar[0];
            }
        }
        catch (Throwable E)
        {
            result = 20485;
            return result;
        }
        if (FKeyMaterial != null)
        {
            Object[] tempVar2 = new Object[] { FKeyMaterial };
            SBUtils.freeAndNil(tempVar2);
            FKeyMaterial = (ObnoRix.Base.TElPublicKeyMaterial) tempVar2[0];
        }
        FKeyMaterial = NewKM;
        adjustAlgorithmValues();
        result = 0;
        return result;
    }

    /**
     * Same as loadKeyFromBuffer, but the passphrase is handed to the factory for encrypted PEM
     * input.
     */
    public final int loadKeyFromBufferPEM(byte[] Buffer, int StartIndex, int Size, String Passphrase) throws EElPublicKeyCryptoError
    {
        int result = 0;
        TElPublicKeyCryptoFactory Fac;
        TElPublicKeyMaterial NewKM = null;
        try
        {
            Fac = new TElPublicKeyCryptoFactory(null);
            try
            {
                NewKM = Fac.createKeyInstance(Buffer, StartIndex, Size, Passphrase);
            } finally {
                Object[] tempVar = new Object[] { Fac };
                SBUtils.freeAndNil(tempVar);
                Fac = (ObnoRix.Base.TElPublicKeyCryptoFactory) tempVar[0];
            }
        }
        catch (Throwable E)
        {
            result = 20485;
            return result;
        }
        if (FKeyMaterial != null)
        {
            Object[] tempVar2 = new Object[] { FKeyMaterial };
            SBUtils.freeAndNil(tempVar2);
            FKeyMaterial = (ObnoRix.Base.TElPublicKeyMaterial) tempVar2[0];
        }
        FKeyMaterial = NewKM;
        adjustAlgorithmValues();
        result = 0;
        return result;
    }

    /**
     * Reads the bytes with streamToBuffer and returns loadKeyFromBuffer's result code.
     */
    public final int loadKeyFromStream(InputStream Stream, int Count) throws EElPublicKeyCryptoError
    {
        int result = 0;
        byte[] Buf = new byte[0];
        Buf = SBUtils.streamToBuffer(Stream, Count);
        result = loadKeyFromBuffer(Buf, 0, Buf != null ? Buf.length : 0);
        
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        tempRef_Buf[0] = Buf;
        SBUtils.releaseArray(tempRef_Buf);
        return result;
    }

    /**
     * Reads the bytes with streamToBuffer and returns loadKeyFromBufferPEM's result code.
     */
    public final int loadKeyFromStreamPEM(InputStream Stream, String Passphrase, int Count) throws EElPublicKeyCryptoError
    {
        int result = 0;
        byte[] Buf = new byte[0];
        Buf = SBUtils.streamToBuffer(Stream, Count);
        result = loadKeyFromBufferPEM(Buf, 0, Buf != null ? Buf.length : 0, Passphrase);
        
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        tempRef_Buf[0] = Buf;
        SBUtils.releaseArray(tempRef_Buf);
        return result;
    }

    /**
     * Count 0 reads to the end; otherwise the smaller of Count and what remains is read. For
     * example, Count 4000 with 2500 bytes left reads 2500.
     */
    public final int loadKeyFromStream(TElStream Stream, int Count) throws EElPublicKeyCryptoError
    {
        int result = 0;
        byte[] Buf = new byte[0];
        int Sz;
        if (Count != 0)
        {
            Sz = (int) SBUtils.min(Count, Stream.getLength() - Stream.getPosition());
        }
        else
        {
            Sz = (int) (Stream.getLength() - Stream.getPosition());
        }
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        tempRef_Buf[0] = Buf;
        SBUtils.setLength(tempRef_Buf, Sz);
        Buf = tempRef_Buf[0];
        Stream.read(Buf, 0, Buf != null ? Buf.length : 0);
        result = loadKeyFromBuffer(Buf, 0, Buf != null ? Buf.length : 0);
        return result;
    }

    /**
     * Clips the count in the same way as loadKeyFromStream, then parses the bytes with the
     * passphrase.
     */
    public final int loadKeyFromStreamPEM(TElStream Stream, String Passphrase, int Count) throws EElPublicKeyCryptoError
    {
        int result = 0;
        byte[] Buf = new byte[0];
        int Sz;
        if (Count != 0)
        {
            Sz = (int) SBUtils.min(Count, Stream.getLength() - Stream.getPosition());
        }
        else
        {
            Sz = (int) (Stream.getLength() - Stream.getPosition());
        }
        byte[][] tempRef_Buf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempRef_Buf,0);
        tempRef_Buf[0] = Buf;
        SBUtils.setLength(tempRef_Buf, Sz);
        Buf = tempRef_Buf[0];
        Stream.read(Buf, 0, Buf != null ? Buf.length : 0);
        result = loadKeyFromBufferPEM(Buf, 0, Buf != null ? Buf.length : 0, Passphrase);
        return result;
    }

    /**
     * Scans the attributes for the extension-request OID, standard or alternate, and passes each
     * extension found to a reader that fills FExtensions. A matching attribute with no values
     * throws. Only its first value is decoded, and it must parse as one constructed sequence.
     * Elements that are not sequences starting with an OID are skipped silently.
     */
    protected final void processAttributes() throws EElCertificateError, EElCertificateRequestError
    {
        TElASN1ConstrainedTag Tag;
        TElASN1ConstrainedTag Sequence;
        TElExtensionReader Reader;
	    for (int I = 0;I <= FAttributes.getCount() - 1;I++)
        {
            if (SBUtils.compareContent(FAttributes.getAttribute(I), TByteArrayConst.assign_2(SBConstants.SB_OID_CERT_EXTENSIONS)) || SBUtils.compareContent(FAttributes.getAttribute(I), TByteArrayConst.assign_2(SBConstants.SB_OID_CERT_EXTENSIONS_MS)))
            {
                Tag = TElASN1ConstrainedTag.createInstance();
                Reader = new TElExtensionReader(FExtensions, false);
                try
                {
                    if (FAttributes.getValue(I).getCount() == 0)
                    {
                        throw new EElCertificateRequestError("Invalid PKCS10 data");
                    }
                    byte[] Data = FAttributes.getValue(I).getItem(0);
                    if (Tag.loadFromBuffer(Data) && Tag.getCount() == 1 && Tag.getField(0).checkType((byte) 48, true))
                    {
                        Sequence = (TElASN1ConstrainedTag) Tag.getField(0);
        				for (int K = 0;K <= Sequence.getCount() - 1;K++)
                        {
                            if (Sequence.getField(K).checkType((byte) 48, true))
                            {
                                TElASN1ConstrainedTag ExtSequence = (TElASN1ConstrainedTag) Sequence.getField(K);
                                int Index = 0;
                                // Each extension is read as an OID, an optional critical flag and
                                // a value octet string, with Index moving past each part that is
                                // present.
                                if (ExtSequence.getCount() > Index && ExtSequence.getField(Index).checkType((byte) 6, false))
                                {
                                    byte[] OID = ((TElASN1SimpleTag) ExtSequence.getField(Index)).getContent();
                                    Index++;
                                    boolean Critical;
                                    if (ExtSequence.getCount() > Index && ExtSequence.getField(Index).checkType((byte) 1, false))
                                    {
                                        TElASN1SimpleTag field = (TElASN1SimpleTag) ExtSequence.getField(Index);
                                        // The flag is critical only when its content is exactly
                                        // the single byte 255; any other content, such as 01,
                                        // counts as not critical.
                                        if ((field.getContent() != null ? field.getContent().length : 0) == 1 && (field.getContent()[0] & 0xff) == 255)
                                        {
                                            Critical = true;
                                        }
                                        else
                                        {
                                            Critical = false;
                                        }
                                        Index++;
                                    }
                                    else
                                    {
                                        Critical = false;
                                    }
                                    // An extension without an octet-string value is skipped rather
                                    // than rejected.
                                    if (ExtSequence.getCount() > Index && ExtSequence.getField(Index).checkType((byte) 4, false))
                                    {
                                        byte[] Value = ((TElASN1SimpleTag) ExtSequence.getField(Index)).getContent();
                                        Reader.parseExtension(OID, Critical, Value);
                                    }
                                }
                            }
                        }
                    }
                }
                finally
                {
                    // The tag and reader are freed even when an attribute is invalid.
                    Object[] tempVar = new Object[] { Tag };
                    SBUtils.freeAndNil(tempVar);
                    Tag = (ObnoRix.Base.TElASN1ConstrainedTag) tempVar[0];
                    Object[] tempVar2 = new Object[] { Reader };
                    SBUtils.freeAndNil(tempVar2);
                    Reader = (TElExtensionReader) tempVar2[0];
                }
            }
        }
    }

    /**
     * Key size in bits as reported by the key material, or 0 when there is none.
     */
    public final int getPublicKeySize()
    {
        if (FKeyMaterial == null)
        {
            return 0;
        }
        else
        {
            return FKeyMaterial.getBits();
        }
        
    }

    /**
     * Returns 0xFFFF when no identifier is set, for example before any load or generate, or after
     * adjustAlgorithmValues meets an unknown key class.
     */
    public final int getPublicKeyAlgorithm()
    {
        if (FAlgorithmIdentifier == null)
        {
            return 0xFFFF;
        }
        else
        {
            return FAlgorithmIdentifier.getAlgorithm();
        }
        
    }

    /**
     * Returns 0xFFFF when no signature identifier is set, which is also the case right after a key
     * import.
     */
    public final int getSignatureAlgorithm()
    {
        if (FSignatureAlgorithmIdentifier == null)
        {
            return 0xFFFF;
        }
        else
        {
            return FSignatureAlgorithmIdentifier.getAlgorithm();
        }
        
    }

    /**
     * Opens the file with mode 22 and delegates to the stream detector. Any error, including a
     * failed open, gives 0.
     */
    public static int detectCertReqFileFormat(Class<? extends TElCertificateRequest> c, String FileName)
    {
        int result = 0;
        TElFileStream Stream = null;
		try
		{
			try
		    {
		        Stream = new TElFileStream(FileName, (short) 22);
		        result = detectCertReqFileFormat(c, Stream);
		    }
			finally
			{
				Object[] tempVar = new Object[] { Stream };
				SBUtils.freeAndNil(tempVar);
				Stream = (TElFileStream) tempVar[0];
			}
		}
		catch (Throwable E)
		{
    	    /* do nothing */
		}
        return result;
    }

    /**
     * Copies the rest of the stream into memory and restores the caller's position. It then tries
     * a plain load, returning 1, then a PEM load, returning 2, and otherwise returns 0. Since the
     * plain load also accepts base64, base64 text without PEM framing reports 1.
     */
    public static int detectCertReqFileFormat(Class<? extends TElCertificateRequest> c, TElStream Stream)
    {
        try
        {
        int result = 0;
        int SavePos;
        TElCertificateRequest Req;
        TElMemoryStream TmpStream = null;
        TmpStream = new TElMemoryStream();
        try
        {
            // The saved position is restored right after copying, so detection does not move the
            // caller's stream.
            SavePos = (int) Stream.getPosition();
            SBStreams.copyStream(Stream, TmpStream, Stream.getLength() - Stream.getPosition());
            TmpStream.setPosition(0);
            Stream.setPosition(SavePos);
            Req = new TElCertificateRequest();
            try
            {
                try
                {
                    Req.loadFromStream(TmpStream, 0);
                    result = 1;
                }
                catch (Throwable E)
                {
                    // The memory copy is rewound so the PEM attempt reads from the start again.
                    TmpStream.setPosition(0);
                    try
                    {
                        Req.loadFromStreamPEM(TmpStream, 0);
                        result = 2;
                    }
                    catch (Throwable E2)
                    {
                        result = 0;
                    }
                }
            }
            finally
            {
                Object[] tempVar = new Object[] { Req };
                SBUtils.freeAndNil(tempVar);
                Req = (ObnoRix.PKI.TElCertificateRequest) tempVar[0];
            }
        }
        finally
        {
            Object[] tempVar2 = new Object[] { TmpStream };
            SBUtils.freeAndNil(tempVar2);
            TmpStream = (TElMemoryStream) tempVar2[0];
        }
        return result;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    /**
     * Same detection order as the TElStream variant, run on an in-memory copy read with
     * streamToBuffer.
     */
    public static int detectCertReqFileFormat(Class<? extends TElCertificateRequest> c, InputStream Stream)
    {
        try
        {
        int result = 0;
        byte[] Tmp;
        TElCertificateRequest Req;
        
        Tmp = SBUtils.streamToBuffer(Stream, 0);
        Req = new TElCertificateRequest();
        try
        {
	    	try
            {
                Req.loadFromBuffer(Tmp);
                result = 1;
            }
            catch (Throwable e)
            {
                try
                {
                    Req.loadFromBufferPEM(Tmp);
                    result = 2;
                }
                catch (Throwable E)
                {
                    result = 0;
                }
            }
        }
        finally
        {
            Object[] tempVar2 = new Object[] { Req };
            SBUtils.freeAndNil(tempVar2);
            Req = (ObnoRix.PKI.TElCertificateRequest) tempVar2[0];
        }
        
        return result;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    /**
     * With option bit 1 set, ORs 2 into the included-extension mask and sets the subject key
     * identifier to the hash, with algorithm 28929, of the key's savePublic output. The default
     * options 4 give 4 & 1 = 0, so nothing is added; options 5 add it. Without bit 1 the
     * extensions are left as they are.
     */
    protected final void setupExtensions() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        TSBInteger Size = new TSBInteger();
        TElHashFunction HashFunc;
        byte[] PubKeyBuf = new byte[0];
        byte[] KeyIdentifier;
        if ((short) (FOptions & 1) == 1)
        {
            if (FKeyMaterial instanceof TElPublicKeyMaterial)
            {
                FExtensions.setIncluded(FExtensions.getIncluded() | 2);
                TSBInteger.assign(0).fpcDeepCopy(Size);
                // The public key is saved twice: a size query, then the real write into an array
                // of that length.
                FKeyMaterial.savePublic(PubKeyBuf, 0, Size);
                byte[][] tempRef_PubKeyBuf = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_PubKeyBuf,0);
                tempRef_PubKeyBuf[0] = PubKeyBuf;
                SBUtils.setLength(tempRef_PubKeyBuf, TSBInteger.assign(Size));
                PubKeyBuf = tempRef_PubKeyBuf[0];
                FKeyMaterial.savePublic(PubKeyBuf, 0, Size);
                HashFunc = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                try
                {
                    HashFunc.update(PubKeyBuf, 0, TSBInteger.assign(Size));
                    KeyIdentifier = HashFunc.finish();
                }
                finally
                {
                    Object[] tempVar = new Object[] { HashFunc };
                    SBUtils.freeAndNil(tempVar);
                    HashFunc = (ObnoRix.Base.TElHashFunction) tempVar[0];
                }
                FExtensions.getSubjectKeyIdentifier().setKeyIdentifier(KeyIdentifier);
            }
        }
    }

    /**
     * Stores a clone, so the caller still owns its object and must free it. RSA clones are
     * switched to raw public key mode, as createKeyMaterial does. The identifiers are not changed
     * here; generate rebuilds them.
     */
    public final void setKeyMaterial(TElPublicKeyMaterial KeyMaterial)
    {
        if (FKeyMaterial != null)
        {
            Object[] tempVar = new Object[] { FKeyMaterial };
            SBUtils.freeAndNil(tempVar);
            FKeyMaterial = (ObnoRix.Base.TElPublicKeyMaterial) tempVar[0];
        }
        FKeyMaterial = (TElPublicKeyMaterial) KeyMaterial.clone();
        if (FKeyMaterial instanceof TElRSAKeyMaterial)
        {
            ((TElRSAKeyMaterial) FKeyMaterial).setRawPublicKey(true);
        }
    }

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Returns the live attribute list, not a copy; changes show up in the next generate.
	 */
	public ObnoRix.Base.TElPKCS7Attributes getAttributes()
	{
		return FAttributes;
	}

	/**
	 * Returns the live extensions object. It is cleared by clearInfo and refilled by
	 * processAttributes on every load.
	 */
	public TElCertificateExtensions getExtensions()
	{
		return FExtensions;
	}

	/**
	 * Returns the object owned by this request, which the next load, generate or key import frees
	 * and replaces.
	 */
	public ObnoRix.Base.TElPublicKeyMaterial getKeyMaterial()
	{
		return FKeyMaterial;
	}

	public short getOptions()
	{
		return FOptions;
	}

	public boolean getPreserveKeyMaterial()
	{
		return FPreserveKeyMaterial;
	}

	public ObnoRix.Base.TElAlgorithmIdentifier getPublicKeyAlgorithmIdentifier()
	{
		return FAlgorithmIdentifier;
	}

	public ObnoRix.Base.TElAlgorithmIdentifier getSignatureAlgorithmIdentifier()
	{
		return FSignatureAlgorithmIdentifier;
	}

	public ObnoRix.Base.TElRelativeDistinguishedName getSubject()
	{
		return FName;
	}

	public int getVersion()
	{
		return FVersion;
	}

	/**
	 * Sets the bit flags read by writeName, addExtensionsAttribute and setupExtensions at the next
	 * generate.
	 */
	public void setOptions(short value)
	{
		FOptions = value;
	}

	/**
	 * Takes effect at the next generate: true reuses the current key instead of creating one.
	 */
	public void setPreserveKeyMaterial(boolean value)
	{
		FPreserveKeyMaterial = value;
	}

	/**
	 * Written as given by writeCertificationRequestInfo at the next generate.
	 */
	public void setVersion(int value)
	{
		FVersion = value;
	}

    // Passes any throwable on, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // T is inferred as an unchecked type at the call sites, so the throwable leaves unchanged
        // without being declared. The RuntimeException return type only lets callers write throw
        // rethrow(e).
        throw (T) thrown;
    }
}
