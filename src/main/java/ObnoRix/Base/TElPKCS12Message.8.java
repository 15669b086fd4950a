package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS12Message extends TObject {
    boolean FEstimatingSize;
    int FIterations;
    int FLastKeyId;
    String FPassword;
    TElRandom FRandom;
    int FCertEncryptionAlgorithm;

    // Builds a certificate bag for CertBuffer, encrypts it with the certificate encryption
    // algorithm and saves it as a PKCS#7 EncryptedData message to OutBuffer.
    protected final int saveCertBag(byte[] CertBuffer, byte[][] OutBuffer, int[] OutSize) {
    try {
    int result = 0;
    byte[] Salt = {};
    byte[] Alg = {};
    byte[] S = {};
    byte[] TmpS = {};
    byte[] Key = {};
    byte[] IV = {};
    byte[] Cnt = {};
    boolean Estimating = false;
    try {
        int KeyLen = 0;
        int IVLen = 0;
        int Sz = 0;
        TElASN1ConstrainedTag GlobalTag = null;
        TElASN1ConstrainedTag CTag = null;
        TElASN1ConstrainedTag Tag = null;
        TElASN1SimpleTag STag = null;
        TElASN1ConstrainedTag AttrTag = null;
        TElPKCS7Attributes Attrs = null;
        Estimating = ((OutBuffer[0] != null? OutBuffer[0].length : 0) == 0 || FEstimatingSize);
        Alg = SBConstants.getOIDByPBEAlgorithm(FCertEncryptionAlgorithm);
        if ((Alg != null? Alg.length : 0) == 0) {
            result = 7947;
        return result;
        }
        
        GlobalTag = TElASN1ConstrainedTag.createInstance();
        try {
        GlobalTag.setTagId((byte)48);
        CTag = (TElASN1ConstrainedTag)GlobalTag.getField(GlobalTag.addField(true));
        CTag.setTagId((byte)48);
        STag = (TElASN1SimpleTag)CTag.getField(CTag.addField(false));
        STag.setTagId((byte)6);
        STag.setContent(TByteArrayConst.assign(SBPKCS12.SB_OID_CERT_BAG));
        Tag = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
        Tag.setTagId((byte)-96); // [0]
        AttrTag = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
        Attrs = new TElPKCS7Attributes();
        try {
            Attrs.setCount(1);
            Attrs.setAttribute(0, TByteArrayConst.assign(SBPKCS12.SB_OID_LOCAL_KEY_ID));
            TmpS = SBUtils.getByteArrayFromDWordBE(FLastKeyId);
            Attrs.getValue(0).add(SBUtils.sbConcatArrays(SBUtils.bytesOfString("\u0004\u0004"), TmpS));
            SBPKCS7Utils.saveAttributes(AttrTag, Attrs, (byte)49);
        }
        finally
        {
            Object[] AttrsRef = {Attrs};
            SBUtils.freeAndNil(AttrsRef);
        }
        AttrTag.setTagId((byte)49);
        Tag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
        Tag.setTagId((byte)48);
        STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
        STag.setTagId((byte)6);
        STag.setContent(TByteArrayConst.assign(SBPKCS12.SB_OID_CERT_TYPE_X509));
        Tag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
        Tag.setTagId((byte)-96); // [0]
        STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
        STag.setTagId((byte)4);
        byte[][] TmpSRef = {TmpS};
        SBUtils.setLength(TmpSRef, (CertBuffer!= null ? CertBuffer.length : 0));
        TmpS = TmpSRef[0];
        if (!Estimating)
            SBUtils.sbMove(CertBuffer, 0, TmpS, 0, (CertBuffer!= null ? CertBuffer.length : 0));
        STag.setContent(SBUtils.cloneArray(TmpS));
        // saving cert bag.
        Sz = 0;
        byte[][] SRef = {S};
        SBUtils.setLength(SRef, Sz);
        int[] SzRef = {Sz};
        GlobalTag.saveToBuffer(SRef, SzRef);
        Sz = SzRef[0];
        SBUtils.setLength(SRef, Sz);
        SzRef[0] = Sz;
        GlobalTag.saveToBuffer(SRef, SzRef);
        Sz = SzRef[0];
        SBUtils.setLength(SRef, Sz);
        S = SRef[0];
        }
        finally
        {
            Object[] GlobalTagRef = {GlobalTag};
            SBUtils.freeAndNil(GlobalTagRef);
        }
        Tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            Salt = FRandom.generate(8);
            SBPKCS12.savePBEAlgorithmParams(Salt, FIterations, Tag);
            Sz = 0;
            byte[][] TmpSRef = {TmpS};
            SBUtils.setLength(TmpSRef, Sz);
            int[] SzRef = {Sz};
            Tag.saveToBuffer(TmpSRef, SzRef);
            Sz = SzRef[0];
            SBUtils.setLength(TmpSRef, Sz);
            SzRef[0] = Sz;
            Tag.saveToBuffer(TmpSRef, SzRef);
            Sz = SzRef[0];
            SBUtils.setLength(TmpSRef, Sz);
            TmpS = TmpSRef[0];
        }
        finally
        {
            Object[] TagRef = {Tag};
            SBUtils.freeAndNil(TagRef);
        }
        int[] KeyLenRef = {KeyLen};
        int[] IVLenRef = {IVLen};
        boolean lengthsFound = getKeyAndIVLengths(FCertEncryptionAlgorithm, KeyLenRef, IVLenRef);
        KeyLen = KeyLenRef[0];
        IVLen = IVLenRef[0];
        if (!lengthsFound) {
            result = 7948;
        return result;
        }
        
        if (!Estimating) {
            Key = deriveKeyFromPassword(FPassword, Salt, (byte)1, 28929, FIterations, KeyLen, false);
            IV = deriveKeyFromPassword(FPassword, Salt, (byte)2, 28929, FIterations, IVLen, false);
        }
        Sz = IVLen + (S != null? S.length : 0);
        byte[][] CntRef = {Cnt};
        SBUtils.setLength(CntRef, Sz);
        Cnt = CntRef[0];
        if (!Estimating) {
            int[] SzRef = {Sz};
            boolean encrypted = encryptContent(S, CntRef, SzRef, FCertEncryptionAlgorithm, Key, IV);
            Cnt = CntRef[0];
            Sz = SzRef[0];
            if (!encrypted) {
                result = 7948;
        return result;
            }
            
            SBUtils.setLength(CntRef, Sz);
            Cnt = CntRef[0];
        }   
        TElPKCS7Message Msg = new TElPKCS7Message();
        try
        {
            Msg.setContentType(TSBPKCS7ContentType.ctEncryptedData);
            Msg.getEncryptedData().getEncryptedContent().setContentType(TByteArrayConst.assign(SBConstants.SB_OID_PKCS7_DATA));
            Msg.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithm(Alg);
            Msg.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithmParams(TmpS);
            Msg.getEncryptedData().getEncryptedContent().setEncryptedContent(Cnt);
            if (!Msg.saveToBuffer(OutBuffer, OutSize))
                result = 7948;
            else
                result = 0;
        }
        finally
        {
            Object[] MsgRef = {Msg};
            SBUtils.freeAndNil(MsgRef);
        }
        if (Estimating)
            OutSize[0] = OutSize[0] + 64; // extra margin for the estimated size
    }
    finally
    {
        byte[][] AlgArr = {Alg};
        byte[][] SaltArr = {Salt};
        byte[][] TmpSArr = {TmpS};
        byte[][] SArr = {S};
        byte[][] CntArr = {Cnt};
        SBUtils.releaseArrays(AlgArr, SaltArr, TmpSArr, SArr, CntArr);
    }
    return result;
    } catch (Throwable e) {
        throw rethrow$(e);
    }
    }
}
