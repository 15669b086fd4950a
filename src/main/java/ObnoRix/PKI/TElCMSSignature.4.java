package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElDCMessageError;
import ObnoRix.Base.EElDNSSECError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElMessageUserCancelledError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyAsyncCalculatorError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElPunycodeError;
import ObnoRix.Base.EElSocketError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElCustomTSPClient;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElTSPReply;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElCMSSignature extends TObject {
    protected TObject FSubject;
    protected ArrayList FTimestamps;
    protected ArrayList FContentTimestamps;

//--------------------------------------------------------------------------------------------------------------------


    public final int addTimestamp(byte[] Timestamp) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError,
            NoSuchFieldException {
        int result = 0;

        // The type is left as TElCMSTimestamp sets it; the return value is the new entry's index
        // in FTimestamps.
        TElCMSTimestamp TS = new TElCMSTimestamp(this, Timestamp);
        result = FTimestamps.add_2(TS);
        return result;
    }

    public final int addContentTimestamp(TElCustomTSPClient TSPClient) throws EElCertStorageError, EElCryptoProviderError,
            EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError,
            EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError,
            EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        final String CHECK_ALGORITHMS_EXCEPTION = "No signed data found";

        TElTSPReply Reply = new TElTSPReply();

        TObject Obj = null;
        int rc = 0;
        TElHashFunction Func = null;
        byte[] Hash = new byte[0];

        if ((SBUtils.getVersion() != 0) || (system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0))
            SBCMS.tickCounter();

        int result = -1;
        try {
            // walk up through nested signatures to the enclosing signed message
            Obj = FSubject;
            // Follows FSubject through nested signatures until a signed message is reached; a null
            // link ends the walk with an error.
            while (!(Obj instanceof TElSignedCMSMessage)) {
                if (Obj instanceof TElCMSSignature)
                    Obj = ((TElCMSSignature) Obj).FSubject;
                if (Obj == null)
                    break;
            }
            if (Obj == null)
                throw new EElCMSError(CHECK_ALGORITHMS_EXCEPTION);
            // The digest uses the hash algorithm the TSP client reports, with no explicit crypto
            // provider.
            Func = new TElHashFunction(TSPClient.getHashAlgorithm(), (TElCustomCryptoProvider) null);
            try {
                // The content timestamp covers the enclosing message's content, not this
                // signature's value.
                addToDigest(Func, ((TElSignedCMSMessage) Obj).FContent);
                Hash = Func.finish();
            } finally {
                // freeAndNil takes a one-element array to mimic a by-reference argument; Func is
                // read back from it.
                Object[] funcRef = {Func};
                SBUtils.freeAndNil(funcRef);
                Func = (TElHashFunction) funcRef[0];
            }
            // Any nonzero code from the client aborts with an error that carries the code.
            rc = TSPClient.timestamp(Hash, Reply);
            if (rc != 0)
                throw new EElCMSError(SBStrUtils.format("Failed to timestamp signature (error %d)", new Object[]{Integer.valueOf(rc)}));
            // A successful reply with empty CMS data adds nothing, and the method returns -1.
            if ((Reply.ReplyCMS != null ? Reply.ReplyCMS.length : 0) > 0) {
                TElCMSTimestamp Timestamp = new TElCMSTimestamp(this, Reply.ReplyCMS);
                Timestamp.FTimestampType = TSBCMSTimestampType.cvtContent;
                result = FContentTimestamps.add_2(Timestamp);
            }
        }
        finally
        {
            // Hash is released whether or not timestamping succeeded.
            byte[][] hashRef = new byte[1][];
            hashRef[0] = Hash;
            SBUtils.releaseArray(hashRef);
            Hash = hashRef[0];
        }
        return result;
    }

    public final int addContentTimestamp(byte[] Timestamp) throws EElCertStorageError, EElCryptoProviderError,
            EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError,
            EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError,
            NoSuchFieldException {
        TElCMSTimestamp TS = new TElCMSTimestamp(this, Timestamp);
        // Marked as a content timestamp, matching the TSP overload, and stored in
        // FContentTimestamps rather than FTimestamps.
        TS.FTimestampType = TSBCMSTimestampType.cvtContent;
        return FContentTimestamps.add_2(TS);
    }


    public static final void $calculateValidationTimestampImprint$2149$hashAttribute($SBCMS$$_fpc_nestedvars$786 parentFrame,
            TElCMSProperty Attribute, byte[] OID, byte[] Value, String DumpFName, TElHashFunction HashFunc,
            boolean IncludeInBuggyHashCalculation) throws EElCMSError {
        int size = 0;
        byte[] Buffer = new byte[0];

        TElASN1SimpleTag Tag = TElASN1SimpleTag.createInstance();
        try {
            if (Attribute == null) {
                Tag.setContent(OID);
            } else {
                Tag.setContent(Attribute.getObjectID());
            }
            // Tag 6 is the ASN.1 OBJECT IDENTIFIER tag, so the digest takes the full encoded OID,
            // not just its content bytes.
            Tag.setTagId((byte) 6);
            size = 0;

            // first call obtains the required size, second one writes the tag
            {
                size = 0;
                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    int[] q = {size};
                    Tag.saveToBuffer(p, q);
                    Buffer = p[0];
                    size = q[0];
                }
                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    // Grows the buffer to the size reported by the first call so the second call
                    // can write into it.
                    SBUtils.setLength(p, size);
                    Buffer = p[0];
                }
                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    int[] q = {size};
                    Tag.saveToBuffer(p, q);
                    Buffer = p[0];
                    size = q[0];
                }
                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    // Trims to the byte count actually written, which is also the count passed to
                    // the digest below.
                    SBUtils.setLength(p, size);
                    Buffer = p[0];
                }
                // A null HashFunc falls back to the digest held in the parent frame.
                if (HashFunc == null) {
                    parentFrame.Func.update(Buffer, 0, size);
                } else {
                    HashFunc.update(Buffer, 0, size);
                }
            }


            if (Attribute == null) {
                Tag.setContent(SBUtils.cloneArray(Value));
            } else {
                Tag.setContent(Attribute.getValue());
            }

            // 0x31 is the ASN.1 SET tag, so the value is hashed as an encoded SET, separately from
            // the OID above.
            Tag.setTagId((byte)49);//#$31


            {
                size = 0;
                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    int[] q = {size};
                    Tag.saveToBuffer(p, q);
                    Buffer = p[0];
                    size = q[0];
                }
                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    SBUtils.setLength(p, size);
                    Buffer = p[0];
                }
                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    int[] q = {size};
                    Tag.saveToBuffer(p, q);
                    Buffer = p[0];
                    size = q[0];
                }
                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    SBUtils.setLength(p, size);
                    Buffer = p[0];
                }
                if (HashFunc == null) {
                    parentFrame.Func.update(Buffer, 0, size);
                } else {
                    HashFunc.update(Buffer, 0, size);
                }
            }

            // The buggy digest receives only the raw content of the value tag, without the SET tag
            // or length bytes, and only when both the frame flag and the argument allow it.
            if (parentFrame.CalcBuggyValue && IncludeInBuggyHashCalculation) {
                parentFrame.BuggyFunc.update(Tag.getContent(), 0, (Tag.getContent() != null ? Tag.getContent().length : 0));
            }
        } finally {
            Object[] tagRef = {Tag};
            SBUtils.freeAndNil(tagRef);
            Tag = (TElASN1SimpleTag) tagRef[0];
            byte[][] bufferRef = new byte[1][];
            bufferRef[0] = Buffer;
            SBUtils.releaseArray(bufferRef);
            Buffer = bufferRef[0];
        }
    }

    public static final void $calculateValidationTimestampImprint$2149$hashAttribute2($SBCMS$$_fpc_nestedvars$786 parentFrame,
            byte[] OID, byte[] Value) {
        int size = 0;
        byte[] Buffer = new byte[0];
        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
        try {
            // Unlike hashAttribute, this hashes one SEQUENCE holding the OID and the SET, so the
            // outer SEQUENCE header is part of the digest.
            Tag.setTagId((byte) 48);
            TElASN1SimpleTag STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
            STag.setTagId((byte) 6);
            STag.setContent(OID);

            STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
            STag.setTagId((byte) 49);
            // Value becomes the content of the SET, so it must already hold encoded attribute
            // values.
            STag.setContent(Value);

            size = 0;
            // first call obtains the required size, second one writes the tag
            {
                size = 0;
                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    int[] q = {size};
                    Tag.saveToBuffer(p, q);
                    Buffer = p[0];
                    size = q[0];
                }

                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    SBUtils.setLength(p, size);
                    Buffer = p[0];
                }
                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    int[] q = {size};
                    Tag.saveToBuffer(p, q);
                    Buffer = p[0];
                    size = q[0];
                }

                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    SBUtils.setLength(p, size);
                    Buffer = p[0];
                }
                // Always feeds the parent frame's digest; there is no alternate hash function
                // here.
                parentFrame.Func.update(Buffer, 0, size);
            }
        } finally {
            Object[] tagRef = {Tag};
            SBUtils.freeAndNil(tagRef);
            Tag = (TElASN1ConstrainedTag) tagRef[0];
            byte[][] bufferRef = new byte[1][];
            bufferRef[0] = Buffer;
            SBUtils.releaseArray(bufferRef);
            Buffer = bufferRef[0];
        }
    }

    /**
     * Hashes Count bytes starting at StartIndex with a fresh function for Alg and returns the
     * digest.
     */
    public static final byte[] $calculateValidationTimestampImprint$2149$hashBuffer($SBCMS$$_fpc_nestedvars$786 parentFrame,
            byte[] Buffer, int StartIndex, int Count, int Alg) {
        byte[] result = new byte[0];
        TElHashFunction Func = new TElHashFunction(Alg, (TElCustomCryptoProvider) null);
        try {
            Func.update(Buffer, StartIndex, Count);
            result = Func.finish();
        } finally {
            // The function is freed even if update or finish throws.
            Func.Free();
        }
        return result;
    }
}
/* TElCMSSignature */
