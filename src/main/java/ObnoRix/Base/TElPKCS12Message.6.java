package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Writes a PKCS #12 structure built from FCertificates and FCRLs. Every writer here follows the
 * same two-pass rule: call with an empty buffer and size 0 to learn the length, resize to that
 * length, call again, then trim to the length actually written.
 */
public class TElPKCS12Message extends TObject {
    public final int saveToBuffer(byte[][] Buffer) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int result;
        int OutSz;
        OutSz = 0;
        // Dropping the incoming array forces the first call into estimating mode, because the
        // two-argument overload sees an empty buffer and size 0.
        Buffer[0] = null;
        byte[][] Buffer1 = new byte[1][];
        system.fpc_initialize_array_dynarr(Buffer1, 0);
        Buffer1[0] = Buffer[0];
        int[] OutSz1 = {OutSz};
        result = saveToBuffer(Buffer1, OutSz1);
        Buffer[0] = Buffer1[0];
        OutSz = OutSz1[0];
        // 7956 is what the two-argument overload returns when the ASN.1 writer rejects the given
        // buffer. OutSz then holds the reported length, so the retry allocates exactly that.
        if (result == 7956) {
            byte[][] Buffer2 = new byte[1][];
            system.fpc_initialize_array_dynarr(Buffer2, 0);
            Buffer2[0] = Buffer[0];
            SBUtils.setLength(Buffer2, OutSz);
            Buffer[0] = Buffer2[0];
            byte[][] Buffer3 = new byte[1][];
            system.fpc_initialize_array_dynarr(Buffer3, 0);
            Buffer3[0] = Buffer[0];
            int[] OutSz2 = {OutSz};
            result = saveToBuffer(Buffer3, OutSz2);
            Buffer[0] = Buffer3[0];
            OutSz = OutSz2[0];
            byte[][] Buffer4 = new byte[1][];
            system.fpc_initialize_array_dynarr(Buffer4, 0);
            Buffer4[0] = Buffer[0];
            // Trims to the length written by the second pass. If that pass also failed, its code
            // is returned with the buffer trimmed to whatever OutSz it reported.
            SBUtils.setLength(Buffer4, OutSz);
            Buffer[0] = Buffer4[0];
        }
        return result;
    }

    public final int saveToBuffer(byte[][] Buffer, int[] Size) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int result;
        byte[] Current = Buffer[0];
        // A missing, empty or zero-sized buffer selects estimating mode. Any non-empty buffer with
        // a non-zero size is treated as a real write.
        if ((Current != null ? Current.length : 0) == 0 || Size[0] == 0) {
            FEstimatingSize = true;
        } else {
            FEstimatingSize = false;
        }
        // Reset on every save, so repeated saves of the same object start counting from the same
        // value.
        FLastKeyId = 16777217;
        TElASN1ConstrainedTag Msg = TElASN1ConstrainedTag.createInstance();
        try {
            // Outer SEQUENCE { version INTEGER 3, authenticated safe, MAC data }. The fields are
            // added in this order, and the encoding follows insertion order.
            Msg.setTagId((byte) 0x30);
            TElASN1SimpleTag STag = (TElASN1SimpleTag) Msg.getField(Msg.addField(false));
            STag.setContent(SBUtils.getByteArrayFromByte((byte) 0x03));
            STag.setTagId((byte) 0x02);
            TElASN1ConstrainedTag TagAuth, TagMac;
            TagAuth = (TElASN1ConstrainedTag) Msg.getField(Msg.addField(true));
            TagMac = (TElASN1ConstrainedTag) Msg.getField(Msg.addField(true));
            // Both child tags must already be attached to Msg, so they are encoded and freed with
            // it.
            result = saveAuthenticatedSafe(TagAuth, TagMac);
            if (result == 0) {
                byte[][] Buffer1 = new byte[1][];
                system.fpc_initialize_array_dynarr(Buffer1, 0);
                Buffer1[0] = Buffer[0];
                int[] Size1 = {Size[0]};
                boolean saved = Msg.saveToBuffer(Buffer1, Size1);
                Buffer[0] = Buffer1[0];
                Size[0] = Size1[0];
                // A false result from the writer is reported as 7956, the code the single-argument
                // overload retries on.
                if (!saved) {
                    result = 7956;
                } else {
                    result = 0;
                }
            }
        } finally {
            // Frees Msg on every path, including exceptions thrown while building the bags.
            Object[] os = {Msg};
            SBUtils.freeAndNil(os);
            Msg = (TElASN1ConstrainedTag) os[0];
        }
        return result;
    }

    /**
     * Only Size.value reaches the caller. Reassigning Buffer changes this method's local copy
     * only.
     */
    public final int saveToBuffer(byte[] Buffer, TSBInteger Size) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int result;
        byte[][] Buffer1 = new byte[1][];
        system.fpc_initialize_array_dynarr(Buffer1, 0);
        Buffer1[0] = Buffer;
        int[] Size1 = {Size.value};
        result = saveToBuffer(Buffer1, Size1);
        Buffer = Buffer1[0];
        Size.value = Size1[0];
        return result;
    }

    int FLastKeyId;

    boolean FEstimatingSize;

    TElMemoryCertStorage FCertificates;
    TElMemoryCRLStorage FCRLs;

    /**
     * Builds ContentInfo { data OID, [0] { OCTET STRING } } in Tag. The OCTET STRING receives the
     * encoded sequence of bags only if every bag was written, and MAC data is produced from those
     * same bytes.
     */
    protected final int saveAuthenticatedSafe(TElASN1ConstrainedTag Tag, TElASN1ConstrainedTag MAC) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int result;
        byte[] Buf = new byte[0];
        byte[] Encrypted = new byte[0];
        try {
            result = 0;
            Tag.setTagId((byte) 0x30);
            TElASN1SimpleTag STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
            STag.setTagId((byte) 0x06);
            STag.setContent(TByteArrayConst.assign(SBConstants.SB_OID_PKCS7_DATA));
            TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
            CTag.setTagId((byte) 0xA0);
            STag = (TElASN1SimpleTag) CTag.getField(CTag.addField(false));
            STag.setTagId((byte) 0x04);
            TElASN1ConstrainedTag CTagSeq = TElASN1ConstrainedTag.createInstance();
            boolean failed = false;
            try {
                CTagSeq.setTagId((byte) 0x30);
                saving:
                {
                    TElASN1SimpleTag STagSeq;
                    int i;
                    int stop;
                    // With an empty storage, stop is -1 and the guard below skips the loop
                    // entirely.
                    stop = FCertificates.getCount() - 1;
                    {
                        i = 0;
                        if (stop >= i) {
                            i--;
                            do {
                                i++;

                                /* saving key if exists */
                                if (FCertificates.getCertificate(i).getPrivateKeyExists() && FCertificates.getCertificate(i).getPrivateKeyExtractable() && FCertificates.getCertificate(i).getPublicKeyAlgorithm() != 6) {
                                    int OutSz = 0;
                                    byte[][] Encrypted1 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Encrypted1, 0);
                                    Encrypted1[0] = Encrypted;
                                    // Encrypted is emptied first so that, with OutSz 0, the first
                                    // call only reports the needed size. That call's return value
                                    // is ignored; only the second call's result decides success.
                                    SBUtils.setLength(Encrypted1, OutSz);
                                    Encrypted = Encrypted1[0];
                                    byte[][] Encrypted2 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Encrypted2, 0);
                                    Encrypted2[0] = Encrypted;
                                    int[] OutSz1 = {OutSz};
                                    saveShroudedKeyBag(Encrypted2, OutSz1, FCertificates.getCertificate(i));
                                    Encrypted = Encrypted2[0];
                                    OutSz = OutSz1[0];
                                    byte[][] Encrypted3 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Encrypted3, 0);
                                    Encrypted3[0] = Encrypted;
                                    SBUtils.setLength(Encrypted3, OutSz);
                                    Encrypted = Encrypted3[0];
                                    byte[][] Encrypted4 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Encrypted4, 0);
                                    Encrypted4[0] = Encrypted;
                                    int[] OutSz2 = {OutSz};
                                    result = saveShroudedKeyBag(Encrypted4, OutSz2, FCertificates.getCertificate(i));
                                    Encrypted = Encrypted4[0];
                                    OutSz = OutSz2[0];
                                    if (result != 0) {
                                        failed = true;
                                        // On a failed bag, the loop stops and nothing more is
                                        // added. The [0] OCTET STRING stays without content, no
                                        // MAC data is written, and the bag's error code is
                                        // returned.
                                        break saving;
                                    }
                                    byte[][] Encrypted5 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Encrypted5, 0);
                                    Encrypted5[0] = Encrypted;
                                    SBUtils.setLength(Encrypted5, OutSz);
                                    Encrypted = Encrypted5[0];
                                    STagSeq = (TElASN1SimpleTag) CTagSeq.getField(CTagSeq.addField(false));
                                    // The bag bytes are already a complete encoding, so the header
                                    // is turned off to emit them as they are, without a second tag
                                    // and length around them.
                                    STagSeq.setWriteHeader(false);
                                    // Encrypted is resized again on the next step, so the tag
                                    // keeps its own copy.
                                    STagSeq.setContent(SBUtils.cloneArray(Encrypted));
                                }
                                int OutSz = 0;
                                byte[][] Encrypted6 = new byte[1][];
                                system.fpc_initialize_array_dynarr(Encrypted6, 0);
                                Encrypted6[0] = Encrypted;
                                SBUtils.setLength(Encrypted6, OutSz);
                                // Reset to empty so that saveCertBag's first call only measures.
                                Encrypted = Encrypted6[0];
                                {
                                    byte[] Buf1 = FCertificates.getCertificate(i).getCertificateBinary();
                                    byte[][] Encrypted7 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Encrypted7, 0);
                                    Encrypted7[0] = Encrypted;
                                    int[] OutSz3 = {OutSz};
                                    saveCertBag(Buf1, Encrypted7, OutSz3);
                                    Encrypted = Encrypted7[0];
                                    OutSz = OutSz3[0];
                                }
                                byte[][] Encrypted19 = new byte[1][];
                                system.fpc_initialize_array_dynarr(Encrypted19, 0);
                                Encrypted19[0] = Encrypted;
                                SBUtils.setLength(Encrypted19, OutSz);
                                Encrypted = Encrypted19[0];
                                {
                                    byte[] Buf1 = FCertificates.getCertificate(i).getCertificateBinary();
                                    byte[][] Encrypted8 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Encrypted8, 0);
                                    Encrypted8[0] = Encrypted;
                                    int[] OutSz4 = {OutSz};
                                    result = saveCertBag(Buf1, Encrypted8, OutSz4);
                                    Encrypted = Encrypted8[0];
                                    OutSz = OutSz4[0];
                                }
                                if (result != 0) {
                                    failed = true;
                                    break saving;
                                }
                                byte[][] Encrypted9 = new byte[1][];
                                system.fpc_initialize_array_dynarr(Encrypted9, 0);
                                Encrypted9[0] = Encrypted;
                                SBUtils.setLength(Encrypted9, OutSz);
                                Encrypted = Encrypted9[0];
                                STagSeq = (TElASN1SimpleTag) CTagSeq.getField(CTagSeq.addField(false));
                                STagSeq.setWriteHeader(false);
                                STagSeq.setContent(SBUtils.cloneArray(Encrypted));
                                // Advances once per certificate, after both its key bag and its
                                // cert bag are written.
                                FLastKeyId++;
                            }
                            while (stop > i);
                        }
                    }

                    /* saving CRLs if exists */
                    int i1;
                    int stop1;
                    stop1 = FCRLs.getCount() - 1;
                    {
                        i1 = 0;
                        if (stop1 >= i1) {
                            i1--;
                            do {
                                i1++;

                                // Buf keeps the previous CRL's bytes across iterations. Passing
                                // size 0 still makes the first call a size query, and the return
                                // values of both CRL writes are not checked.
                                int OutSz0 = 0;
                                {
                                    TElCertificateRevocationList __unwrap2 = FCRLs.getCRL(i1);
                                    int[] OutSz2 = {OutSz0};
                                    __unwrap2.saveToBuffer(Buf, OutSz2);
                                    OutSz0 = OutSz2[0];
                                }
                                byte[][] Buf2 = new byte[1][];
                                system.fpc_initialize_array_dynarr(Buf2, 0);
                                Buf2[0] = Buf;
                                SBUtils.setLength(Buf2, OutSz0);
                                Buf = Buf2[0];
                                {
                                    TElCertificateRevocationList __unwrap3 = FCRLs.getCRL(i1);
                                    int[] OutSz5 = {OutSz0};
                                    __unwrap3.saveToBuffer(Buf, OutSz5);
                                    OutSz0 = OutSz5[0];
                                }
                                byte[][] Buf3 = new byte[1][];
                                system.fpc_initialize_array_dynarr(Buf3, 0);
                                Buf3[0] = Buf;
                                SBUtils.setLength(Buf3, OutSz0);
                                Buf = Buf3[0];

                                // The CRL bag uses the same measure, resize, write and trim
                                // sequence as the certificate bags. Only the second saveCRLBag
                                // result is checked.
                                int OutSz = 0;
                                byte[][] Encrypted10 = new byte[1][];
                                system.fpc_initialize_array_dynarr(Encrypted10, 0);
                                Encrypted10[0] = Encrypted;
                                SBUtils.setLength(Encrypted10, OutSz);
                                Encrypted = Encrypted10[0];
                                {
                                    byte[][] Encrypted11 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Encrypted11, 0);
                                    Encrypted11[0] = Encrypted;
                                    int[] OutSz6 = {OutSz};
                                    saveCRLBag(Buf, Encrypted11, OutSz6);
                                    Encrypted = Encrypted11[0];
                                    OutSz = OutSz6[0];
                                }
                                byte[][] Encrypted20 = new byte[1][];
                                system.fpc_initialize_array_dynarr(Encrypted20, 0);
                                Encrypted20[0] = Encrypted;
                                SBUtils.setLength(Encrypted20, OutSz);
                                Encrypted = Encrypted20[0];
                                {
                                    byte[][] Encrypted12 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Encrypted12, 0);
                                    Encrypted12[0] = Encrypted;
                                    int[] OutSz7 = {OutSz};
                                    result = saveCRLBag(Buf, Encrypted12, OutSz7);
                                    Encrypted = Encrypted12[0];
                                    OutSz = OutSz7[0];
                                }
                                if (result != 0) {
                                    failed = true;
                                    break saving;
                                }
                                byte[][] Encrypted13 = new byte[1][];
                                system.fpc_initialize_array_dynarr(Encrypted13, 0);
                                Encrypted13[0] = Encrypted;
                                SBUtils.setLength(Encrypted13, OutSz);
                                Encrypted = Encrypted13[0];
                                STagSeq = (TElASN1SimpleTag) CTagSeq.getField(CTagSeq.addField(false));
                                STagSeq.setWriteHeader(false);
                                STagSeq.setContent(SBUtils.cloneArray(Encrypted));
                                // The counter also advances once per CRL, continuing from the
                                // certificate count.
                                FLastKeyId++;
                            }
                            while (stop1 > i1);
                        }
                    }

                    // Serializes the whole bag sequence into Encrypted, with the same two-pass
                    // sizing. An empty storage still yields an encoded empty SEQUENCE.
                    int OutSz = 0;
                    byte[][] Encrypted14 = new byte[1][];
                    system.fpc_initialize_array_dynarr(Encrypted14, 0);
                    Encrypted14[0] = Encrypted;
                    SBUtils.setLength(Encrypted14, OutSz);
                    Encrypted = Encrypted14[0];
                    {
                        byte[][] Encrypted24 = new byte[1][];
                        system.fpc_initialize_array_dynarr(Encrypted24, 0);
                        Encrypted24[0] = Encrypted;
                        int[] OutSz8 = {OutSz};
                        CTagSeq.saveToBuffer(Encrypted24, OutSz8);
                        Encrypted = Encrypted24[0];
                        OutSz = OutSz8[0];
                    }
                    byte[][] Encrypted15 = new byte[1][];
                    system.fpc_initialize_array_dynarr(Encrypted15, 0);
                    Encrypted15[0] = Encrypted;
                    SBUtils.setLength(Encrypted15, OutSz);
                    Encrypted = Encrypted15[0];
                    {
                        byte[][] Encrypted16 = new byte[1][];
                        system.fpc_initialize_array_dynarr(Encrypted16, 0);
                        Encrypted16[0] = Encrypted;
                        int[] OutSz9 = {OutSz};
                        CTagSeq.saveToBuffer(Encrypted16, OutSz9);
                        Encrypted = Encrypted16[0];
                        OutSz = OutSz9[0];
                    }
                    byte[][] Encrypted17 = new byte[1][];
                    system.fpc_initialize_array_dynarr(Encrypted17, 0);
                    Encrypted17[0] = Encrypted;
                    SBUtils.setLength(Encrypted17, OutSz);
                    Encrypted = Encrypted17[0];
                }
            } finally {
                // CTagSeq is freed before its encoding is used, which works because Encrypted
                // already holds the bytes.
                Object[] os = {CTagSeq};
                SBUtils.freeAndNil(os);
                CTagSeq = (TElASN1ConstrainedTag) os[0];
            }
            if (!failed) {
                // The content is set before the MAC data is computed, so both cover exactly the
                // same byte sequence.
                STag.setContent(SBUtils.cloneArray(Encrypted));
                saveMACData(Encrypted, MAC);
                result = 0;
            }
        } finally {
            // Runs on every path, including failures and exceptions, so the working buffers are
            // always released.
            byte[][] Buf4 = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf4, 0);
            Buf4[0] = Buf;
            byte[][] Encrypted18 = new byte[1][];
            system.fpc_initialize_array_dynarr(Encrypted18, 0);
            Encrypted18[0] = Encrypted;
            SBUtils.releaseArrays(Buf4, Encrypted18);
            Buf = Buf4[0];
            Encrypted = Encrypted18[0];
        }
        return result;
    }

}
