/*
 * Signs a buffer as S/MIME by computing the input's hash with the configured algorithm and
 * attaching four authenticated attributes to an inner TElMessageSigner: content type, signing
 * time, message digest and S/MIME capabilities. The inner signer receives this object's hash
 * algorithm, certificate storage, signing time and options, and then does the actual signing. The
 * hash here only feeds the message digest attribute. Every temporary object and array is freed in
 * finally blocks, so cleanup also runs on the early return taken when hashing yields nothing.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSMIMEMessageSigner extends TElMessageSigner
{

    /**
     * Returns the inner signer's result code, or 8200 when the computed hash is empty. The
     * inBuffer, outBuffer, outSize and detached arguments are passed on to the inner signer
     * unchanged.
     */
    @Override
    public int sign(byte[] inBuffer, byte[] outBuffer, TSBInteger outSize, boolean detached)
  throws EElCertStorageError, EElCryptoProviderError,
      EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError,
      EElMessageUserCancelledError, EElOIDError,
      EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError,
      EElPunycodeError, EElSocketError, EElSymmetricCryptoError,
      EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
{
    int Result;
    byte[] hash;
    byte[] digest;
    byte[] st;
    byte[] capab;
    TElMessageSigner sig;
    TElHashFunction hashFunc;
    hash = new byte[0];
    digest = new byte[0];
    st = new byte[0];
    capab = new byte[0];
    // The inner signer has no owner. It is freed in the outer finally block, which also runs after
    // the early return below.
    sig = new TElMessageSigner(null);
    try
    {
        sig.setHashAlgorithm(getHashAlgorithm());
        sig.setCertStorage(getCertStorage());
        sig.setSigningTime(getSigningTime());
        sig.setSigningOptions(getSigningOptions());
        // Uses the same algorithm that is handed to the inner signer, so the digest attribute is
        // computed with the signer's hash algorithm.
        hashFunc = new TElHashFunction(getHashAlgorithm(), (TElCustomCryptoProvider) null);
        try
        {
            // A null input is hashed as zero bytes rather than causing an exception.
            hashFunc.update(inBuffer, 0, (inBuffer != null) ? (inBuffer.length - 0) : 0);
            hash = hashFunc.finish();
        }
        finally
        {
            // freeAndNil takes a one-element array so it can clear the caller's reference;
            // hashFunc is null afterwards.
            Object[] hashFuncRef = new Object[1];
            hashFuncRef[0] = hashFunc;
            SBUtils.freeAndNil(hashFuncRef);
            hashFunc = (TElHashFunction)(hashFuncRef[0]);
        }

        if ((hash != null ? hash.length : 0) <= 0)
        {
            Result = 8200;
            return Result;
        }

        // The message digest attribute holds the hash as a DER OCTET STRING
        byte[][] digestRef = new byte[1][];
        system.fpc_initialize_array_dynarr(digestRef, 0);
        digestRef[0] = digest;
        // Two header bytes go before the hash. For example, a 32-byte hash gives a 34-byte value
        // of 0x04, 0x20 and then the 32 hash bytes. The length uses one byte only.
        SBUtils.setLength(digestRef, 2 + ((hash != null) ? hash.length : 0));
        digest = digestRef[0];
        digest[0] = (byte) 4;
        digest[1] = (byte) (((hash != null) ? hash.length : 0) & 0xff);
        SBUtils.sbMove(hash, 0, digest, 2, (hash != null) ? hash.length : 0);
        // All four attribute slots must exist before indexes 0 to 3 are filled below.
        sig.getAuthenticatedAttributes().setCount(4);
        TElPKCS7Attributes tempObj = sig.getAuthenticatedAttributes();
        tempObj.setAttribute(0, TByteArrayConst.assign(SBSMIMESignatures.OID_CONTENT_TYPE));
        // The content type value is built by hand as an OBJECT IDENTIFIER: tag byte 6, one length
        // byte, then the OID bytes.
        byte[] Tag = SBUtils.getByteArrayFromByte((byte) 6);
        byte[] Len = SBUtils.getByteArrayFromByte((byte) (SBUtils.constLength(SBConstants.SB_OID_PKCS7_DATA) & 0xff));
        tempObj.getValue(0).add(SBUtils.sbConcatArrays(Tag, Len, TByteArrayConst.assign(SBConstants.SB_OID_PKCS7_DATA)));
        byte[][] tagRef = new byte[1][];
        system.fpc_initialize_array_dynarr(tagRef, 0);
        tagRef[0] = Tag;
        // Tag and Len are released only after sbConcatArrays has used them.
        SBUtils.releaseArray(tagRef);
        Tag = tagRef[0];
        byte[][] lenRef = new byte[1][];
        system.fpc_initialize_array_dynarr(lenRef, 0);
        lenRef[0] = Len;
        SBUtils.releaseArray(lenRef);
        Len = lenRef[0];
        tempObj.setAttribute(1, TByteArrayConst.assign(SBSMIMESignatures.OID_SIGNING_TIME));
        // UTCTime covers 1950..2049, GeneralizedTime is used outside that range
        if (( SBUtils.dateTimeToOADate(new Date(150, 0, 1))) > (SBUtils.dateTimeToOADate(getSigningTime()))&& ( SBUtils.dateTimeToOADate(new Date(50, 0, 1))) <= SBUtils.dateTimeToOADate(getSigningTime()))
        {
            st = SBUtils.bytesOfString(SBUtils.dateTimeToUTCTime(getSigningTime(), false));
            // formatAttributeValue adds tag 23, the UTCTime type, to the text form of the time.
            st = SBASN1Tree.formatAttributeValue(23, st);
        }
        else
        {
            st = SBUtils.bytesOfString(SBUtils.dateTimeToGeneralizedTime(getSigningTime()));
            // Tag 24 marks the value as GeneralizedTime.
            st = SBASN1Tree.formatAttributeValue(24, st);
        }

        tempObj.getValue(1).add(st);
        tempObj.setAttribute(2, TByteArrayConst.assign(SBSMIMESignatures.OID_MESSAGE_DIGEST));
        tempObj.getValue(2).add(digest);
        tempObj.setAttribute(3, TByteArrayConst.assign(SBSMIMESignatures.OID_SMIME_CAPABILITIES));
        // The capabilities value is a SEQUENCE (tag 48) of capability SEQUENCEs. Each one holds an
        // algorithm OID (tag 6) and, for the RC2 entries, an INTEGER (tag 2) parameter. Entries
        // are encoded in the order they are added.
        TElASN1ConstrainedTag ASN1Tree = TElASN1ConstrainedTag.createInstance();
        try
        {
            ASN1Tree.setTagId((byte) 48);

            TElASN1SimpleTag field = null;

            // addField(true) adds a constructed child and addField(false) adds a simple one.
            // getField turns the returned index into the new child.
            TElASN1ConstrainedTag rec = (TElASN1ConstrainedTag)ASN1Tree.getField(ASN1Tree.addField(true));
            rec.setTagId((byte) 48);
            field = (TElASN1SimpleTag)rec.getField(rec.addField(false));
            field.setTagId((byte) 6);
            field.setContent(TByteArrayConst.assign(SBSMIMESignatures.OID_DES_EDE3_CBC));
            rec = (TElASN1ConstrainedTag)(ASN1Tree.getField(ASN1Tree.addField(true)));
            rec.setTagId((byte) 48);
            field = (TElASN1SimpleTag)rec.getField(rec.addField(false));
            field.setTagId((byte) 6);
            field.setContent(TByteArrayConst.assign(SBSMIMESignatures.OID_RC2_CBC));
            // The RC2 entry gets a second, INTEGER field. The same OID appears again further down
            // with a different integer content.
            field = (TElASN1SimpleTag)rec.getField(rec.addField(false));
            field.setTagId((byte) 2);
            field.setContent(SBUtils.bytesOfString("\000" + (char) 128));
            rec = (TElASN1ConstrainedTag)(ASN1Tree.getField(ASN1Tree.addField(true)));
            rec.setTagId((byte) 48);
            field = (TElASN1SimpleTag)rec.getField(rec.addField(false));
            field.setTagId((byte) 6);
            field.setContent(TByteArrayConst.assign(SBConstants.SB_OID_AES128_CBC));
            rec = (TElASN1ConstrainedTag)(ASN1Tree.getField(ASN1Tree.addField(true)));
            rec.setTagId((byte) 48);
            field = (TElASN1SimpleTag)rec.getField(rec.addField(false));
            field.setTagId((byte) 6);
            field.setContent(TByteArrayConst.assign(SBConstants.SB_OID_AES192_CBC));
            rec = (TElASN1ConstrainedTag)(ASN1Tree.getField(ASN1Tree.addField(true)));
            rec.setTagId((byte) 48);
            field = (TElASN1SimpleTag)rec.getField(rec.addField(false));
            field.setTagId((byte) 6);
            field.setContent(TByteArrayConst.assign(SBConstants.SB_OID_AES256_CBC));
            rec = (TElASN1ConstrainedTag)(ASN1Tree.getField(ASN1Tree.addField(true)));
            rec.setTagId((byte) 48);
            field = (TElASN1SimpleTag)rec.getField(rec.addField(false));
            field.setTagId((byte) 6);
            field.setContent(TByteArrayConst.assign(SBSMIMESignatures.OID_RC2_CBC));
            field = (TElASN1SimpleTag)rec.getField(rec.addField(false));
            field.setTagId((byte) 2);
            field.setContent(SBUtils.getByteArrayFromByte((byte) 64));
            rec = (TElASN1ConstrainedTag)(ASN1Tree.getField(ASN1Tree.addField(true)));
            rec.setTagId((byte) 48);
            field = (TElASN1SimpleTag)rec.getField(rec.addField(false));
            field.setTagId((byte) 6);
            field.setContent(TByteArrayConst.assign(SBSMIMESignatures.OID_DES_CBC));
            rec = (TElASN1ConstrainedTag)(ASN1Tree.getField(ASN1Tree.addField(true)));
            rec.setTagId((byte) 48);
            field = (TElASN1SimpleTag)rec.getField(rec.addField(false));
            field.setTagId((byte) 6);
            field.setContent(TByteArrayConst.assign(SBConstants.SB_OID_SHA1_RSA));
            // First call obtains the required size, second call writes the data
            int capabSize = 0;
            // The empty buffer makes the first saveToBuffer call report only the size it needs.
            capab = SBUtils.emptyArray();
            byte[][] data = new byte[1][];
            system.fpc_initialize_array_dynarr(data, 0);
            data[0] = capab;
            int[] size = new int[] {capabSize};
            ASN1Tree.saveToBuffer(data, size);
            capab = data[0];
            capabSize = size[0];
            byte[][] capabRef = new byte[1][];
            system.fpc_initialize_array_dynarr(capabRef, 0);
            capabRef[0] = capab;
            // Grows capab to the size the first call reported, so the second call has room to
            // write.
            SBUtils.setLength(capabRef, capabSize);
            capab = capabRef[0];
            byte[][] data2 = new byte[1][];
            system.fpc_initialize_array_dynarr(data2, 0);
            data2[0] = capab;
            size = new int[] {capabSize};
            ASN1Tree.saveToBuffer(data2, size);
            capab = data2[0];
            capabSize = size[0];
            byte[][] capabRef2 = new byte[1][];
            system.fpc_initialize_array_dynarr(capabRef2, 0);
            capabRef2[0] = capab;
            // Trims capab to the size the second call actually wrote.
            SBUtils.setLength(capabRef2, capabSize);
            capab = capabRef2[0];
            tempObj.getValue(3).add(capab);
        }
        finally
        {
            // The tree is freed even when building or encoding it throws; only the encoded bytes
            // in capab survive.
            Object[] treeRef = new Object[1];
            treeRef[0] = ASN1Tree;
            SBUtils.freeAndNil(treeRef);
            ASN1Tree = (TElASN1ConstrainedTag)(treeRef[0]);
        }

        // The inner signer now carries the four attributes and writes the signed output into
        // outBuffer and outSize.
        Result = sig.sign(inBuffer, outBuffer, outSize, detached);
    }
    finally
    {
        // Runs on every exit path, including the early return for an empty hash. It frees the
        // inner signer and releases each temporary byte array.
        Object[] sigRef = new Object[1];
        sigRef[0] = sig;
        SBUtils.freeAndNil(sigRef);
        sig = (TElMessageSigner)(sigRef[0]);
        byte[][] stRef = new byte[1][];
        system.fpc_initialize_array_dynarr(stRef, 0);
        stRef[0] = st;
        SBUtils.releaseArray(stRef);
        st = stRef[0];
        byte[][] digestRef = new byte[1][];
        system.fpc_initialize_array_dynarr(digestRef, 0);
        digestRef[0] = digest;
        SBUtils.releaseArray(digestRef);
        digest = digestRef[0];
        byte[][] hashRef = new byte[1][];
        system.fpc_initialize_array_dynarr(hashRef, 0);
        hashRef[0] = hash;
        SBUtils.releaseArray(hashRef);
        hash = hashRef[0];
        byte[][] capabRef = new byte[1][];
        system.fpc_initialize_array_dynarr(capabRef, 0);
        capabRef[0] = capab;
        SBUtils.releaseArray(capabRef);
        capab = capabRef[0];
    }

    return Result;
}

public TElSMIMEMessageSigner()
{

}

public TElSMIMEMessageSigner(TObject AOwner)
{
    super(AOwner);
}

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {

    }
}
