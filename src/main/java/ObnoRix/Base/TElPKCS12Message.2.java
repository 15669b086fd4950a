package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS12Message extends TObject  {

    String FPassword;
    byte[] FSalt;
    int FIterations;

    byte[] FDigest;
    byte[] FDigestAlgorithm;
    byte[] FDigestAlgorithmParams;
    boolean FUseEmptyPasswordWorkaround;

    protected final int processMACData(TElASN1ConstrainedTag Tag, byte[] Buffer) {
        int result;
        byte[] key = new byte[0];
        byte[] digest = new byte[0];
        boolean[] UseWA = new boolean[0];
        TElASN1ConstrainedTag CTag;
        TElASN1CustomTag ATag;
        TElHashFunction HashFunction;
        TElHMACKeyMaterial HMACKey;
        try {
            if (((Tag.getTagId() & 255) != 48) || (Tag.getCount() < 2) || (Tag.getCount() > 3)) {
                return 7943;
            }
            if ((!Tag.getField(0).getIsConstrained()) || ((Tag.getField(0).getTagId() & 255) != 48)) {
                return 7943;
            }
            CTag = (TElASN1ConstrainedTag)Tag.getField(0);
            if (CTag.getCount() != 2) {
                return 7943;
            }
            ATag = CTag.getField(0);
            byte[][] ref0 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref0, 0);
            ref0[0] = FDigestAlgorithm;
            byte[][] ref1 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref1, 0);
            ref1[0] = FDigestAlgorithmParams;
            result = SBPKCS7Utils.processAlgorithmIdentifier(ATag, ref0, ref1, false);
            FDigestAlgorithm = ref0[0];
            FDigestAlgorithmParams = ref1[0];
            if (result != 0) {
                return 7943;
            }
            if (CTag.getField(1).getIsConstrained() || ((CTag.getField(1).getTagId() & 255) != 4)) {
                return 7943;
            }
            FDigest = ((TElASN1SimpleTag)CTag.getField(1)).getContent();
            if (Tag.getField(1).getIsConstrained() || ((Tag.getField(1).getTagId() & 255) != 4)) {
                return 7943;
            }
            FSalt = ((TElASN1SimpleTag)Tag.getField(1)).getContent();
            if (Tag.getCount() != 3) {
                FIterations = 1;
            } else {
                if (Tag.getField(2).getIsConstrained() || ((Tag.getField(2).getTagId() & 255) != 2)) {
                    return 7943;
                }
                FIterations = SBPKCS12.bufToInt(((TElASN1SimpleTag)Tag.getField(2)).getContent());
            }
            result = 7953;
            // with an empty password, a second attempt uses the empty-password workaround
            if (((FPassword == null) ? 0 : FPassword.length()) == 0 && FUseEmptyPasswordWorkaround) {
                boolean[][] ref2 = new boolean[1][];
                system.fpc_initialize_array_dynarr(ref2, 0);
                ref2[0] = UseWA;
                SBUtils.setLength(ref2, 2);
                UseWA = ref2[0];
                UseWA[0] = false;
                UseWA[1] = true;
            } else {
                boolean[][] ref3 = new boolean[1][];
                system.fpc_initialize_array_dynarr(ref3, 0);
                ref3[0] = UseWA;
                SBUtils.setLength(ref3, 1);
                UseWA = ref3[0];
                UseWA[0] = false;
            }
            for (int i = 0; i <= ((UseWA == null) ? 0 : UseWA.length) - 1; i++) {
                key = deriveKeyFromPassword(FPassword, FSalt, (byte)3, 28929, FIterations, 20, UseWA[i]);
                HMACKey = new TElHMACKeyMaterial(null);
                HMACKey.setKey(key);
                HashFunction = new TElHashFunction(29441, HMACKey);
                HashFunction.update(Buffer, 0, (Buffer != null) ? Buffer.length : 0);
                digest = HashFunction.finish();
                Object[] ref4 = {HashFunction};
                SBUtils.freeAndNil(ref4);
                HashFunction = (TElHashFunction)ref4[0];
                Object[] ref5 = {HMACKey};
                SBUtils.freeAndNil(ref5);
                HMACKey = (TElHMACKeyMaterial)ref5[0];
                if (((digest != null) ? digest.length : 0) == ((FDigest != null) ? FDigest.length : 0) && SBUtils.compareMem(digest, FDigest)) {
                    return 0;
                }
            }
        } finally {
            byte[][] ref6 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref6, 0);
            ref6[0] = key;
            SBUtils.releaseArray(ref6);
            key = ref6[0];
            byte[][] ref7 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref7, 0);
            ref7[0] = digest;
            SBUtils.releaseArray(ref7);
            digest = ref7[0];
            boolean[][] ref8 = new boolean[1][];
            system.fpc_initialize_array_dynarr(ref8, 0);
            ref8[0] = UseWA;
            SBUtils.releaseArray(ref8);
            UseWA = ref8[0];
        }
        return result;
    }

    protected final int processSafeContents(TElPKCS7Message Mes) {
        int result;
        if (Mes.getContentType().fpcOrdinal() == 0) {
            result = processSafeBags(Mes.getData());
        } else if (Mes.getContentType().fpcOrdinal() == 5) {
            result = processEncryptedSafeBags(Mes);
        } else {
            result = 7944;
        }
        return result;
    }

    protected final int processSafeBags(byte[] P) {
        TElASN1ConstrainedTag CTag;
        int result;
        TElASN1ConstrainedTag SafeContents = TElASN1ConstrainedTag.createInstance();
        try {
            if (!SafeContents.loadFromBuffer(P)) {
                return 7944;
            }
            if ((SafeContents.getCount() == 1) && SafeContents.getField(0).getIsConstrained() && ((SafeContents.getField(0).getTagId() & 255) == 48)) {
                CTag = (TElASN1ConstrainedTag)SafeContents.getField(0);
            } else {
                return 7944;
            }
            int i = 0;
            result = 0;
            while (i <= CTag.getCount() - 1) {
                if (!CTag.getField(i).getIsConstrained() || ((CTag.getField(i).getTagId() & 255) != 48)) {
                    return 7944;
                }
                result = processSafeBag((TElASN1ConstrainedTag)CTag.getField(i));
                if (result != 0) {
                    break;
                }
                i++;
            }
        } finally {
            Object[] ref0 = {SafeContents};
            SBUtils.freeAndNil(ref0);
            SafeContents = (TElASN1ConstrainedTag)ref0[0];
        }
        return result;
    }

    protected final int processEncryptedSafeBags(TElPKCS7Message Tag) {
        int result;
        int alg;
        int keylen;
        int ivlen;
        int iter;
        int sz;
        byte[] salt = new byte[0];
        byte[] key = new byte[0];
        byte[] iv = new byte[0];
        byte[] outbuf = new byte[0];
        boolean[] usewa = new boolean[0];
        keylen = 0;
        ivlen = 0;
        iter = 0;
        sz = 0;
        byte[] ContentEncryptionAlgorithmParams;
        byte[] encrcont;
        byte[][] ref2;
        int[] ref3;
        boolean decrypted;
        try {
            alg = SBConstants.getPBEAlgorithmByOID(Tag.getEncryptedData().getEncryptedContent().getContentEncryptionAlgorithm());
            if (alg == 32767) {
                return 7947;
            }
            ContentEncryptionAlgorithmParams = Tag.getEncryptedData().getEncryptedContent().getContentEncryptionAlgorithmParams();
            byte[][] ref0 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref0, 0);
            ref0[0] = salt;
            ref3 = new int[]{iter};
            boolean paramsOk = SBPKCS12.processPBEAlgorithmParams(ContentEncryptionAlgorithmParams, ref0, ref3);
            salt = ref0[0];
            iter = ref3[0];
            if (!paramsOk) {
                return 7949;
            }
            int[] keylenRef = {keylen};
            int[] ivlenRef = {ivlen};
            boolean lengthsOk = getKeyAndIVLengths(alg, keylenRef, ivlenRef);
            keylen = keylenRef[0];
            ivlen = ivlenRef[0];
            if (!lengthsOk) {
                return 7948;
            }
            result = 7955;
            // with an empty password, a second attempt uses the empty-password workaround
            if (((FPassword == null) ? 0 : FPassword.length()) == 0 && FUseEmptyPasswordWorkaround) {
                boolean[][] ref1 = new boolean[1][];
                system.fpc_initialize_array_dynarr(ref1, 0);
                ref1[0] = usewa;
                SBUtils.setLength(ref1, 2);
                usewa = ref1[0];
                usewa[0] = false;
                usewa[1] = true;
            } else {
                boolean[][] ref1 = new boolean[1][];
                system.fpc_initialize_array_dynarr(ref1, 0);
                ref1[0] = usewa;
                SBUtils.setLength(ref1, 1);
                usewa = ref1[0];
                usewa[0] = false;
            }
            for (int i = 0; i <= ((usewa == null) ? 0 : usewa.length) - 1; i++) {
                key = deriveKeyFromPassword(FPassword, salt, (byte)1, 28929, iter, keylen, usewa[i]);
                iv = deriveKeyFromPassword(FPassword, salt, (byte)2, 28929, iter, ivlen, usewa[i]);
                encrcont = Tag.getEncryptedData().getEncryptedContent().getEncryptedContent();
                if (encrcont != null) {
                    sz = encrcont.length;
                } else {
                    sz = 0;
                }
                ref2 = new byte[1][];
                system.fpc_initialize_array_dynarr(ref2, 0);
                ref2[0] = outbuf;
                SBUtils.setLength(ref2, sz);
                outbuf = ref2[0];
                // PBE algorithm ids: 29185-29186 RC4, 29187 3DES, 29189-29190 RC2
                switch (alg) {
                    case 29185:
                    case 29186:
                        encrcont = Tag.getEncryptedData().getEncryptedContent().getEncryptedContent();
                        ref2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(ref2, 0);
                        ref2[0] = outbuf;
                        ref3 = new int[]{sz};
                        decrypted = decryptRC4(encrcont, ref2, ref3, key);
                        outbuf = ref2[0];
                        sz = ref3[0];
                        break;
                    case 29187:
                        encrcont = Tag.getEncryptedData().getEncryptedContent().getEncryptedContent();
                        ref2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(ref2, 0);
                        ref2[0] = outbuf;
                        ref3 = new int[]{sz};
                        decrypted = decrypt3DES(encrcont, ref2, ref3, key, iv);
                        outbuf = ref2[0];
                        sz = ref3[0];
                        break;
                    case 29189:
                    case 29190:
                        encrcont = Tag.getEncryptedData().getEncryptedContent().getEncryptedContent();
                        ref2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(ref2, 0);
                        ref2[0] = outbuf;
                        ref3 = new int[]{sz};
                        decrypted = decryptRC2(encrcont, ref2, ref3, key, iv);
                        outbuf = ref2[0];
                        sz = ref3[0];
                        break;
                    default:
                        decrypted = false;
                        break;
                }
                if (decrypted) {
                    result = 0;
                    break;
                }
            }
            if (result == 0) {
                ref2 = new byte[1][];
                system.fpc_initialize_array_dynarr(ref2, 0);
                ref2[0] = outbuf;
                SBUtils.setLength(ref2, sz);
                outbuf = ref2[0];
                result = processSafeBags(outbuf);
            }
            if (result != 0) {
                result = 7955;
            }
        } finally {
            byte[][] ref5 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref5, 0);
            ref5[0] = salt;
            SBUtils.releaseArray(ref5);
            salt = ref5[0];
            byte[][] ref6 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref6, 0);
            ref6[0] = key;
            SBUtils.releaseArray(ref6);
            key = ref6[0];
            byte[][] ref7 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref7, 0);
            ref7[0] = iv;
            SBUtils.releaseArray(ref7);
            iv = ref7[0];
            byte[][] ref8 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref8, 0);
            ref8[0] = outbuf;
            SBUtils.releaseArray(ref8);
            outbuf = ref8[0];
            boolean[][] ref9 = new boolean[1][];
            system.fpc_initialize_array_dynarr(ref9, 0);
            ref9[0] = usewa;
            SBUtils.releaseArray(ref9);
            usewa = ref9[0];
        }
        return result;
    }

    protected final int processSafeBag(TElASN1ConstrainedTag Tag) {
        int result;
        byte[] CT;
        if (((Tag.getTagId() & 255) != 48)) {
            return 7945;
        }
        if ((Tag.getCount() < 2) || (Tag.getCount() > 3)) {
            return 7945;
        }
        if ((Tag.getField(0).getIsConstrained()) || ((Tag.getField(0).getTagId() & 255) != 6)) {
            return 7945;
        }
        if (Tag.getField(1).getIsConstrained() && ((Tag.getField(1).getTagId() & 255) == 160)) {
            CT = ((TElASN1SimpleTag)Tag.getField(0)).getContent();
            if (SBUtils.compareContent(CT, TByteArrayConst.assign_2(SBPKCS12.SB_OID_PKCS8_SHROUDED_KEY_BAG))) {
                if ((((TElASN1ConstrainedTag)Tag.getField(1)).getCount() == 1) && ((TElASN1ConstrainedTag)Tag.getField(1)).getField(0).getIsConstrained()) {
                    result = processShroudedKeyBag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.getField(1)).getField(0));
                } else {
                    return 7945;
                }
            } else {
                if (SBUtils.compareContent(CT, TByteArrayConst.assign_2(SBPKCS12.SB_OID_CERT_BAG))) {
                    if ((((TElASN1ConstrainedTag)Tag.getField(1)).getCount() == 1) && ((TElASN1ConstrainedTag)Tag.getField(1)).getField(0).getIsConstrained()) {
                        result = processCertBag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.getField(1)).getField(0));
                    } else {
                        return 7945;
                    }
                } else {
                    if (SBUtils.compareContent(CT, TByteArrayConst.assign_2(SBPKCS12.SB_OID_KEY_BAG))) {
                        if ((((TElASN1ConstrainedTag)Tag.getField(1)).getCount() == 1) && ((TElASN1ConstrainedTag)Tag.getField(1)).getField(0).getIsConstrained()) {
                            result = processKeyBag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.getField(1)).getField(0));
                        } else {
                            return 7945;
                        }
                    } else {
                        if (SBUtils.compareContent(CT, TByteArrayConst.assign_2(SBPKCS12.SB_OID_CRL_BAG))) {
                            if ((((TElASN1ConstrainedTag)Tag.getField(1)).getCount() == 1) && ((TElASN1ConstrainedTag)Tag.getField(1)).getField(0).getIsConstrained()) {
                                result = processCRLBag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.getField(1)).getField(0));
                            } else {
                                return 7945;
                            }
                        } else {
                            result = 0;
                        }
                    }
                }
            }

        } else {
            return 7945;
        }
        return result;
    }

}
