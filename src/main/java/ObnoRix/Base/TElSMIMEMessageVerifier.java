/*
 * Verifies S/MIME signed data on top of TElMessageVerifier. After the base check passes, it looks
 * for a message digest attribute, recomputes the hash and requires an exact match. verify works on
 * the base verifier's output: when that output starts with a SEQUENCE, it first replaces it in
 * place with the concatenated contents of the children of the first constructed element.
 * verifyDetached hashes the caller's buffer instead. Both methods take the signing time attribute
 * into FSigningTime through processTime, which decodes UTCTime or GeneralizedTime values.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSMIMEMessageVerifier extends TElMessageVerifier
{

/**
 * Returns the base result when that is nonzero. Otherwise it returns 8273 when no digest attribute
 * is found, 8200 when the hash function cannot be created, 8272 on any digest mismatch, and 0 on a
 * match.
 */
@Override
public int verify(byte[] inBuffer, byte[] outBuffer, TSBInteger outSize)
  throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
{
    int Result;
    byte[] digest;
    byte[] digest2;
    TElHashFunction hashFunc;
    digest2 = new byte[0];
    digest = new byte[0];
    // Attribute and digest checks run only when this base verification returns 0.
    Result = super.verify(inBuffer, outBuffer, outSize);
    if (Result == 0)
    {
        // 48 is the SEQUENCE tag. Unwrapping is attempted only when some output exists and starts
        // with it.
        if (TSBInteger.not_equal(outSize, 0) && (outBuffer[0] & 0xff) == 48)
        {
            TElASN1ConstrainedTag ASN1Tree = TElASN1ConstrainedTag.createInstance();
            try
            {
                if (ASN1Tree.loadFromBuffer(outBuffer) && ASN1Tree.getCount() != 0 && ASN1Tree.getField(0).getIsConstrained())
                {
                    TElASN1ConstrainedTag tt = (TElASN1ConstrainedTag)(ASN1Tree.getField(0));
                    // Begin is both the next write offset in outBuffer and the running total of
                    // bytes written.
                    int Begin = 0;
                    int lastIndex = tt.getCount() - 1;
                    // Write the contents of each child, without headers, back into the output buffer
                    for (int index = 0; index <= lastIndex; index++)
                    {
                        // The remaining capacity is outSize minus the bytes already written;
                        // saveToBuffer reports back through sizeRef how much it wrote.
                        int size = TSBInteger.assign(TSBInteger.minus(outSize, Begin));
                        TElASN1CustomTag field = tt.getField(index);
                        // With the header turned off, only the child's content bytes are written.
                        field.setWriteHeader(false);
                        byte[][] outRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(outRef, 0);
                        outRef[0] = outBuffer;
                        int[] sizeRef = new int[] {size};
                        // When a save fails, Begin does not move, so the next child is written at
                        // the same offset.
                        if (field.saveToBuffer(outRef, Begin, sizeRef))
                        {
                            outBuffer = outRef[0];
                            size = sizeRef[0];
                            Begin = Begin + size;
                        }
                        else
                        {
                            outBuffer = outRef[0];
                            size = sizeRef[0];
                        }

                    }

                    // outSize becomes the total unwrapped length. For example, children with 10
                    // and 5 content bytes give Begin values 0, 10 and 15, so outSize becomes 15.
                    TSBInteger.assign(Begin).fpcDeepCopy(outSize);
                }

            }
            finally
            {
                Object[] treeRef = new Object[1];
                treeRef[0] = ASN1Tree;
                SBUtils.freeAndNil(treeRef);
                ASN1Tree = (TElASN1ConstrainedTag)(treeRef[0]);
            }

        }

        // If several message digest attributes are present, the last one found wins.
        digest2 = SBUtils.emptyArray();
        if (getAttributes().getCount() > 0)
        {
            int lastIndex = getAttributes().getCount() - 1;
            for (int index = 0; index <= lastIndex; index++)
            {
                if (SBUtils.compareContent(getAttributes().getAttribute(index), TByteArrayConst.assign_2(SBSMIMESignatures.OID_MESSAGE_DIGEST)))
                {
                    // Only the first value of the attribute is used, and it is cloned.
                    digest2 = SBUtils.cloneArray(getAttributes().getValue(index).getItem(0));
                }
                else
                {
                    if (SBUtils.compareContent(getAttributes().getAttribute(index), TByteArrayConst.assign_2(SBSMIMESignatures.OID_SIGNING_TIME)))
                    {
                        if (getAttributes().getValue(index).getCount() > 0)
                        {
                            // The first value of a signing time attribute overwrites FSigningTime.
                            // An attribute with no values leaves it unchanged.
                            FSigningTime = processTime(getAttributes().getValue(index).getItem(0));
                        }

                    }

                }

            }

        }

        // A missing attribute set or an empty digest attribute yields 8273, before any hashing.
        if (getAttributes().getCount() == 0 ||(digest2 != null ? digest2.length : 0) == 0)
        {
            Result = 8273;
            byte[][] digest2Ref = new byte[1][];
            system.fpc_initialize_array_dynarr(digest2Ref, 0);
            digest2Ref[0] = digest2;
            SBUtils.releaseArray(digest2Ref);
            digest2 = digest2Ref[0];
            return Result;
        }

        try
        {
            // Any Throwable raised while creating the hash function is turned into result code
            // 8200.
            hashFunc = new TElHashFunction(getHashAlgorithm(), (TElCustomCryptoProvider) null);
        }
        catch (Throwable e)
        {
            Result = 8200;
            byte[][] digest2Ref = new byte[1][];
            system.fpc_initialize_array_dynarr(digest2Ref, 0);
            digest2Ref[0] = digest2;
            SBUtils.releaseArray(digest2Ref);
            digest2 = digest2Ref[0];
            return Result;
        }

        try
        {
            // Hashes the first outSize bytes of outBuffer. When the unwrap step ran, these are the
            // unwrapped bytes.
            hashFunc.update(outBuffer, 0, TSBInteger.assign(outSize));
            digest = hashFunc.finish();
        }
        finally
        {
            Object[] hashFuncRef = new Object[1];
            hashFuncRef[0] = hashFunc;
            SBUtils.freeAndNil(hashFuncRef);
            hashFunc = (TElHashFunction)(hashFuncRef[0]);
        }

        // The included digest is a DER OCTET STRING: tag 4, length, hash bytes
        Result = 8272;
        // For example, a 20-byte hash requires a 22-byte attribute value.
        if ((digest2 != null ? digest2.length : 0) != ((digest != null ? digest.length : 0) + 2))
        {
            byte[][] digest2Ref = new byte[1][];
            system.fpc_initialize_array_dynarr(digest2Ref, 0);
            digest2Ref[0] = digest2;
            SBUtils.releaseArray(digest2Ref);
            digest2 = digest2Ref[0];
            byte[][] digestRef = new byte[1][];
            system.fpc_initialize_array_dynarr(digestRef, 0);
            digestRef[0] = digest;
            SBUtils.releaseArray(digestRef);
            digest = digestRef[0];
            return Result;
        }

        if ((digest2[0] & 0xff) != 4)
        {
            byte[][] digest2Ref = new byte[1][];
            system.fpc_initialize_array_dynarr(digest2Ref, 0);
            digest2Ref[0] = digest2;
            SBUtils.releaseArray(digest2Ref);
            digest2 = digest2Ref[0];
            byte[][] digestRef = new byte[1][];
            system.fpc_initialize_array_dynarr(digestRef, 0);
            digestRef[0] = digest;
            SBUtils.releaseArray(digestRef);
            digest = digestRef[0];
            return Result;
        }

        // The length byte is compared with the hash length reduced to its low eight bits.
        if ((digest2[1] & 0xff) != (((digest != null) ? digest.length : 0) & 0xff))
        {
            byte[][] digest2Ref = new byte[1][];
            system.fpc_initialize_array_dynarr(digest2Ref, 0);
            digest2Ref[0] = digest2;
            SBUtils.releaseArray(digest2Ref);
            digest2 = digest2Ref[0];
            byte[][] digestRef = new byte[1][];
            system.fpc_initialize_array_dynarr(digestRef, 0);
            digestRef[0] = digest;
            SBUtils.releaseArray(digestRef);
            digest = digestRef[0];
            return Result;
        }

        // The hash bytes start at offset 2 of the attribute value, just after the tag and length
        // bytes.
        if (SBUtils.compareMem(digest2, 2, digest, 0, (digest != null) ? digest.length : 0))
        {
            Result = 0;
        }

        // The digests are released on the success path as well as on the mismatch path.
        byte[][] digest2Ref = new byte[1][];
        system.fpc_initialize_array_dynarr(digest2Ref, 0);
        digest2Ref[0] = digest2;
        SBUtils.releaseArray(digest2Ref);
        digest2 = digest2Ref[0];
        byte[][] digestRef = new byte[1][];
        system.fpc_initialize_array_dynarr(digestRef, 0);
        digestRef[0] = digest;
        SBUtils.releaseArray(digestRef);
        digest = digestRef[0];
    }

    return Result;
}


/**
 * Checks the base detached signature over Buffer, then compares the message digest attribute with
 * a fresh hash of Buffer using the same OCTET STRING checks as verify. This returns 8200 for an
 * empty hash and 8272 for a mismatch.
 */
@Override
public int verifyDetached(byte[] Buffer, byte[] Signature)
  throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
{
    int Result;
    byte[] fb;
    byte[] digest;
    byte[] feb;
    TElHashFunction hashFunc;
    fb = new byte[0];
    digest = new byte[0];
    feb = new byte[0];
    try
    {
        int signatureLength = (Signature != null) ? Signature.length : 0;
        byte[][] febRef = new byte[1][];
        system.fpc_initialize_array_dynarr(febRef, 0);
        febRef[0] = feb;
        SBUtils.setLength(febRef, signatureLength);
        feb = febRef[0];
        // The attribute scan and digest check run only when the base result is 0.
        Result = super.verifyDetached(Buffer, Signature);
        if (Result == 0)
        {
            int lastIndex = getAttributes().getCount() - 1;
            for (int index = 0; index <= lastIndex; index++)
            {
                if (SBUtils.compareContent(getAttributes().getAttribute(index), TByteArrayConst.assign_2(SBSMIMESignatures.OID_MESSAGE_DIGEST)))
                {
                    // fb refers directly to the attribute's first value, without cloning. The last
                    // matching attribute wins.
                    fb = getAttributes().getValue(index).getItem(0);
                }
                else
                {
                    if (SBUtils.compareContent(getAttributes().getAttribute(index), TByteArrayConst.assign_2(SBSMIMESignatures.OID_SIGNING_TIME)))
                    {
                        if (getAttributes().getValue(index).getCount() > 0)
                        {
                            FSigningTime = processTime(getAttributes().getValue(index).getItem(0));
                        }

                    }

                }

            }



            if (getAttributes().getCount() > 0)
            {
                hashFunc = new TElHashFunction(getHashAlgorithm(), (TElCustomCryptoProvider) null);
                try
                {
                    // A null Buffer is hashed as zero bytes.
                    hashFunc.update(Buffer, 0, (Buffer != null) ? (Buffer.length - 0) : 0);
                    digest = hashFunc.finish();
                }
                finally
                {
                    Object[] hashFuncRef = new Object[1];
                    hashFuncRef[0] = hashFunc;
                    SBUtils.freeAndNil(hashFuncRef);
                    hashFunc = (TElHashFunction)(hashFuncRef[0]);
                }

                if ((digest != null ? digest.length : 0) <= 0)
                {
                    Result = 8200;
                    return Result;
                }

                // The included digest is a DER OCTET STRING: tag 4, length, hash bytes
                Result = 8272;
                // When no digest attribute was found, fb stays empty, this length check fails, and
                // the method returns 8272.
                if ((fb != null ? fb.length : 0) != ((digest != null ? digest.length : 0) + 2))
                {
                    return Result;
                }

                if ((fb[0] & 0xff) != 4)
                {
                    return Result;
                }

                if ((fb[1] & 0xff) != (((digest != null) ? digest.length : 0) & 0xff))
                {
                    return Result;
                }

                if (SBUtils.compareMem(fb, 2, digest, 0, (digest != null) ? digest.length : 0))
                {
                    Result = 0;
                }

            }

        }

    }
    finally
    {
        // The finally block also runs on each early return above, so the temporary arrays are
        // released on every path.
        byte[][] fbRef = new byte[1][];
        system.fpc_initialize_array_dynarr(fbRef, 0);
        fbRef[0] = fb;
        SBUtils.releaseArray(fbRef);
        fb = fbRef[0];
        byte[][] digestRef = new byte[1][];
        system.fpc_initialize_array_dynarr(digestRef, 0);
        digestRef[0] = digest;
        SBUtils.releaseArray(digestRef);
        digest = digestRef[0];
        byte[][] febRef = new byte[1][];
        system.fpc_initialize_array_dynarr(febRef, 0);
        febRef[0] = feb;
        SBUtils.releaseArray(febRef);
        feb = febRef[0];
    }

    return Result;
}

/**
 * Converts an encoded time attribute value into a Date. The first byte selects the format, and the
 * next byte is treated as a one-byte length that is skipped.
 */
final Date processTime( byte[] Time)
{
   Date Result;
   byte[] data;
   short marker;
   // A null or empty value gives Date(0), the epoch.
   if ((Time != null ? Time.length : 0) == 0)
   {
       Result = new Date(0);
       return Result;
   }

    marker = (short)(Time[0] & 0xff);
   data = new byte[0];
   byte[][] dataRef = new byte[1][];
   system.fpc_initialize_array_dynarr(dataRef, 0);
   dataRef[0] = data;
   // Drops the two header bytes. For example, a 15-character UTCTime stored as a 17-byte value
   // leaves 15 data bytes.
   SBUtils.setLength(dataRef, ((Time != null) ? Time.length : 0) - 2);
   data = dataRef[0];
   SBUtils.sbMove(Time, 2, data, 0,( data != null ? data.length : 0));
   // 23 is UTCTime, 24 is GeneralizedTime
   switch (marker)
   {
       case 23:
           Result = SBUtils.utcTimeToDateTime(SBUtils.stringOfBytes(data), false);
           break;

       case 24:
           Result = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(data));
           break;

       // Any tag other than 23 or 24 gives the epoch rather than an exception.
       default:
           Result = new Date(0);
           break;
   }

   byte[][] dataRef2 = new byte[1][];
   system.fpc_initialize_array_dynarr(dataRef2, 0);
   dataRef2[0] = data;
   SBUtils.releaseArray(dataRef2);
   data = dataRef2[0];
   return Result;
}

public TElSMIMEMessageVerifier()
{

}

public TElSMIMEMessageVerifier(TObject AOwner)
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
