package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS12Message extends TObject {

  // -- fields ------------------------------------------------------------- //  
  
  String FPassword;
  int FCRLEncryptionAlgorithm;
  int FIterations;
  TElRandom FRandom;
  boolean FEstimatingSize;
  
  // -- routines ----------------------------------------------------------- //
  
  protected final int saveCRLBag(byte[] CRLBuffer, byte[][] OutBuffer, int[] OutSize) {
    // Wraps one X.509 CRL in a PKCS#12 CRL bag and encrypts it with the password-based algorithm
    // in FCRLEncryptionAlgorithm. The result goes into OutBuffer[0] as PKCS#7 EncryptedData.
    // Returns 0 on success; any other code means an unknown algorithm or a failed encryption or
    // save.
    int result = 0;
    byte [] Alg = new byte[0];
    byte [] Salt = new byte[0];
    byte [] TmpBuffer = new byte[0];
    byte [] Payload = new byte[0];
    byte [] Encrypted = new byte[0];
    byte [] Key = new byte[0];
    byte [] IV = new byte[0];
    try {
      int KeyLen = 0;
      int IVLen = 0;
      int Sz;
      TElASN1ConstrainedTag Tag, CTag, GlobalTag;
      TElASN1SimpleTag STag;
      TElPKCS7Message Msg;
      boolean Estimating;
      boolean Saved;
      // A null or empty output buffer, or FEstimatingSize, switches to size estimation. Every
      // buffer still gets its final length, but no CRL bytes are copied, no key is derived and
      // nothing is encrypted.
      Estimating = ((OutBuffer[0] == null ? 0 : OutBuffer[0].length) == 0) || FEstimatingSize;
      Alg = SBConstants.getOIDByPBEAlgorithm(FCRLEncryptionAlgorithm); 
      if ((Alg == null ? 0 : Alg.length) == 0)
      {
        result = 7947;
        return result;
      }
      // Outer SEQUENCE holding one bag: SEQUENCE { crlBag OID, [0] { SEQUENCE { X.509 CRL OID, [0]
      // { OCTET STRING crl } } } }. The encoded field order follows the order of the addField
      // calls.
      GlobalTag = TElASN1ConstrainedTag.createInstance();
      try
      {
        GlobalTag.setTagId((byte)(48));
        
        CTag = (TElASN1ConstrainedTag) (GlobalTag.getField(GlobalTag.addField(true)));
        CTag.setTagId((byte)(48));
        
        STag = (TElASN1SimpleTag) (CTag.getField(CTag.addField(false)));
        STag.setTagId((byte)(6));
        STag.setContent(TByteArrayConst.assign(SBPKCS12.SB_OID_CRL_BAG));
        
        Tag = (TElASN1ConstrainedTag) (CTag.getField(CTag.addField(true)));
        Tag.setTagId((byte)(0xA0));
        
        Tag = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
        Tag.setTagId((byte)(48));
        
        STag = (TElASN1SimpleTag) (Tag.getField(Tag.addField(false)));
        STag.setTagId((byte)(6));
        STag.setContent(TByteArrayConst.assign(SBPKCS12.SB_OID_CRL_TYPE_X509));
        
        Tag = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
        Tag.setTagId((byte)(0xA0));
        
        STag = (TElASN1SimpleTag) (Tag.getField(Tag.addField(false)));
        STag.setTagId((byte)(4));
        { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = TmpBuffer; SBUtils.setLength(A, CRLBuffer == null ? 0 : CRLBuffer.length);  TmpBuffer = A[0]; }
        if (!(Estimating)) 
        {
          SBUtils.sbMove(CRLBuffer, 0, TmpBuffer, 0, CRLBuffer == null ? 0 : CRLBuffer.length); 
        }
        
        STag.setContent(
        SBUtils.cloneArray(TmpBuffer));
        
        // The first save, into an empty buffer, only reports the needed size in Sz. The second
        // fills a buffer of that size, and the last setLength trims it to what was written.
        Sz = 0;
        { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = Payload; SBUtils.setLength(A,Sz);  Payload = A[0]; }
        { byte[][] A = new byte[1][]; int[] B = {Sz}; system.fpc_initialize_array_dynarr(A,0); A[0] = Payload; GlobalTag.saveToBuffer(A, B);  Payload = A[0]; Sz = B[0]; }
        { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = Payload; SBUtils.setLength(A,Sz);  Payload = A[0]; }
        { byte[][] A = new byte[1][]; int[] B = {Sz}; system.fpc_initialize_array_dynarr(A,0); A[0] = Payload; GlobalTag.saveToBuffer(A, B);  Payload = A[0]; Sz = B[0]; }
        { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = Payload; SBUtils.setLength(A,Sz);  Payload = A[0]; }
      }
      finally
      {
        { Object[] O = {GlobalTag}; SBUtils.freeAndNil(O); GlobalTag = (TElASN1ConstrainedTag) O[0]; }
      }
      
      Tag = TElASN1ConstrainedTag.createInstance();
      try
      {
        // The salt is generated in estimation mode too, because its length counts in the encoded
        // parameters.
        Salt = FRandom .generate(8/*salt size*/);
        SBPKCS12.savePBEAlgorithmParams(Salt, FIterations, Tag);
        Sz = 0;
        { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = TmpBuffer; SBUtils.setLength(A,Sz);  TmpBuffer = A[0]; }
        { byte[][] A = new byte[1][]; int[] B = {Sz}; system.fpc_initialize_array_dynarr(A,0); A[0] = TmpBuffer; Tag.saveToBuffer(A, B);  TmpBuffer = A[0]; Sz = B[0]; }
        { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = TmpBuffer; SBUtils.setLength(A,Sz);  TmpBuffer = A[0]; }
        { byte[][] A = new byte[1][]; int[] B = {Sz}; system.fpc_initialize_array_dynarr(A,0); A[0] = TmpBuffer; Tag.saveToBuffer(A, B);  TmpBuffer = A[0]; Sz = B[0]; }
        { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = TmpBuffer; SBUtils.setLength(A,Sz);  TmpBuffer = A[0]; }
      }
      finally
      {
        { Object[] O = {Tag}; SBUtils.freeAndNil(O); Tag = (TElASN1ConstrainedTag) O[0]; }
      }
      
      { int[] A = {KeyLen}; int[] B = {IVLen}; boolean Found = getKeyAndIVLengths(FCRLEncryptionAlgorithm, A, B); KeyLen = A[0]; IVLen = B[0]; if (!Found) 
      {
        // This exit is taken in estimation mode as well, since IVLen is needed to size the
        // ciphertext.
        result = 7948;
        return result;
      } }
      if (!Estimating) 
      {
        // Key and IV come from the same password, salt and iteration count and differ only in the
        // byte argument.
        Key = deriveKeyFromPassword(FPassword, Salt, (byte)(1), 28929, FIterations, KeyLen, false);
        IV = deriveKeyFromPassword(FPassword, Salt, (byte)(2), 28929, FIterations, IVLen, false);
      }
      
      // IVLen extra bytes leave room for padding. Example: a 100-byte payload with an 8-byte IV
      // gives 108, above the 104 that encryptContent asks for.
      Sz = IVLen + (Payload == null ? 0 : Payload.length);
      { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = Encrypted; SBUtils.setLength(A,Sz);  Encrypted = A[0]; }
      if (!Estimating) 
      {
        { byte[][] A = new byte[1][]; int[] B = {Sz}; system.fpc_initialize_array_dynarr(A,0); A[0] = Encrypted; if (!(encryptContent(Payload, A, B, FCRLEncryptionAlgorithm, Key, IV))) 
        {
          result = 7948;
          return result;
        }  Encrypted = A[0]; Sz = B[0]; };
        { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = Encrypted; SBUtils.setLength(A,Sz);  Encrypted = A[0]; }
      }
      Msg = new TElPKCS7Message();
      try
      {
        Msg.setContentType(ObnoRix.Base.TSBPKCS7ContentType.ctEncryptedData);
        Msg.getEncryptedData().getEncryptedContent().setContentType(TByteArrayConst.assign(SBConstants.SB_OID_PKCS7_DATA));
        Msg.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithm(Alg);
        Msg.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithmParams(TmpBuffer);
        Msg.getEncryptedData().getEncryptedContent().setEncryptedContent(Encrypted);
        { byte[][] A = new byte[1][]; int[] B = {OutSize[0]}; system.fpc_initialize_array_dynarr(A,0); A[0] = OutBuffer[0]; Saved = Msg.saveToBuffer(A, B);  OutBuffer[0] = A[0]; OutSize[0] = B[0]; };
      }
      finally
      {
        { Object[] O = {Msg}; SBUtils.freeAndNil(O); Msg = (TElPKCS7Message) O[0]; }
      }
      if (!Saved)
      {
        result = 7948;
      }
      else
      {
        result = 0;
      }
      
      // When estimating, Encrypted holds no ciphertext, so 64 bytes are added to the reported size
      // as a margin.
      if (Estimating) 
      {
        /* leave some slack in the estimated size */
        OutSize[0] = OutSize[0] + 64;
      }
    }
    finally
    {
      { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = Alg; byte[][] B = new byte[1][]; system.fpc_initialize_array_dynarr(B,0); B[0] = Salt; byte[][] C = new byte[1][]; system.fpc_initialize_array_dynarr(C,0); C[0] = TmpBuffer; byte[][] D = new byte[1][]; system.fpc_initialize_array_dynarr(D,0); D[0] = Payload; byte[][] E = new byte[1][]; system.fpc_initialize_array_dynarr(E,0); E[0] = Encrypted; SBUtils.releaseArrays(A, B, C, D, E); Alg = A[0]; Salt = B[0]; TmpBuffer = C[0]; Payload = D[0]; Encrypted = E[0]; }
    }
    return result;
  }
  
  /**
   * Fills Tag with PKCS#12 MacData: SEQUENCE { SEQUENCE { SHA-1 AlgorithmIdentifier, OCTET STRING
   * mac }, OCTET STRING salt, INTEGER iterations }. The MAC is an HMAC over Buffer keyed from
   * FPassword, so Buffer must already hold the final bytes to protect.
   */
  protected final int saveMACData(byte[] Buffer, TElASN1ConstrainedTag Tag) {
    int result = 0;
    byte [] Salt = new byte[0];
    byte [] Key = new byte[0];
    byte [] Hash = new byte[0];
    byte [] TmpBuffer = new byte[0];
    try {
      TElASN1ConstrainedTag CTag, CTagId;
      TElASN1SimpleTag STag, STagParam;
      TElHMACKeyMaterial KM;
      TElHashFunction HashFunction;
      Tag.setTagId((byte)(48));
      
      CTag = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
      CTag.setTagId((byte)(48));
      
      CTagId = (TElASN1ConstrainedTag) (CTag.getField(CTag.addField(true)));
      CTagId.setTagId((byte)(48));
      
      { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = TmpBuffer; SBUtils.setLength(A,0);  TmpBuffer = A[0]; }
      SBPKCS7Utils.saveAlgorithmIdentifier(CTagId, TByteArrayConst.assign(SBConstants.SB_OID_SHA1), TmpBuffer, (byte)(0), true);
      
      // The MAC slot is added here to keep its place before the salt. Its content is set only
      // after the HMAC is computed.
      STag = (TElASN1SimpleTag) (CTag.getField(CTag.addField(false)));
      STag.setTagId((byte)(4));
      
      Salt = FRandom .generate(20/*salt size*/);
      
      STagParam = (TElASN1SimpleTag) (Tag.getField(Tag.addField(false)));
      STagParam.setTagId((byte)(4));
      STagParam.setContent(
      SBUtils.cloneArray(Salt));
      
      STagParam = (TElASN1SimpleTag) (Tag.getField(Tag.addField(false)));
      STagParam.setTagId((byte)(2));
      STagParam.setContent(SBPKCS12.intToBuf(FIterations));
      
      // The 20-byte key uses the same salt and iteration count that are written beside it, so a
      // reader can recompute the MAC.
      Key = deriveKeyFromPassword(FPassword, Salt, (byte)(3), 28929, FIterations, 20, false);
      KM = new TElHMACKeyMaterial(null);
      KM.setKey(Key);
      HashFunction = new TElHashFunction(29441, KM);
      HashFunction.update(Buffer, 0, Buffer == null ? 0 : Buffer.length);
      Hash = HashFunction.finish();
      { Object[] O = {HashFunction}; SBUtils.freeAndNil(O); HashFunction = (TElHashFunction) O[0]; }
      { Object[] O = {KM}; SBUtils.freeAndNil(O); KM = (TElHMACKeyMaterial) O[0]; }
      STag.setContent(
      SBUtils.cloneArray(Hash));
      result = 0;
    }
    finally
    {
      { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = Salt; byte[][] B = new byte[1][]; system.fpc_initialize_array_dynarr(B,0); B[0] = Key; byte[][] C = new byte[1][]; system.fpc_initialize_array_dynarr(C,0); C[0] = Hash; byte[][] D = new byte[1][]; system.fpc_initialize_array_dynarr(D,0); D[0] = TmpBuffer; SBUtils.releaseArrays(A, B, C, D); Salt = A[0]; Key = B[0]; Hash = C[0]; TmpBuffer = D[0]; }
    }
    return result;
  }
  
  /**
   * Encrypts InBuffer with RC4, 3DES-CBC or RC2-CBC using PKCS#5 padding. Returns false when
   * OutSize[0] is too small (it then holds the needed size), when the algorithm is none of these,
   * or when the cipher throws.
   */
  protected final boolean encryptContent(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, int Algorithm, byte[] Key, byte[] IV) {
    boolean result = false;
    TElSymmetricKeyMaterial KeyMaterial;
    TElSymmetricCrypto Crypto;
    int InSize , BlockSize ;
    { int Index = 0; boolean IsEmpty = (InBuffer == null || (Index >= InBuffer.length)) && ((IV == null || (Index >= IV.length))); if (!IsEmpty) InSize = InBuffer==null?0:InBuffer.length; else InSize = 0; };
    { int Index = 0; boolean IsEmpty = (IV == null || (Index >= IV.length)); if (!IsEmpty) BlockSize = IV==null?0:IV.length; else BlockSize = 0; };
    if (BlockSize != 0) 
    {
      // PKCS#5 padding always adds 1 to BlockSize bytes, so 16 input bytes with an 8-byte block
      // need 24.
      if (OutSize[0] < ((InSize / BlockSize) + 1) * BlockSize) 
      {
        OutSize[0] = ((InSize / BlockSize) + 1) * BlockSize;
        return result;
      }
    }
    else
      if (OutSize[0] < InSize) 
      {
        OutSize[0] = InSize;
        return result;
      }
      
    switch (Algorithm)
    {
      case 29185:
      case 29186:
      {
        Crypto = new TElRC4SymmetricCrypto(ObnoRix.Base.TSBSymmetricCryptoMode.cmDefault, null);
        break;
      }
      case 29187:
      {
        Crypto = new TEl3DESSymmetricCrypto(ObnoRix.Base.TSBSymmetricCryptoMode.cmCBC, null);
        break;
      }
      case 29188:
      case 29189:
      {
        Crypto = new TElRC2SymmetricCrypto(ObnoRix.Base.TSBSymmetricCryptoMode.cmCBC, null);
        break;
      }
      default:
        return result;
    }
    
    KeyMaterial = new TElSymmetricKeyMaterial(null);
    try
    {
      KeyMaterial.setKey(Key);
      KeyMaterial.setIV(IV);
      Crypto.setKeyMaterial(KeyMaterial);
      Crypto.setPadding(ObnoRix.Base.TSBSymmetricCipherPadding.cpPKCS5);
      { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = OutBuffer[0]; int Written = Crypto.encrypt(InBuffer, 0, InSize, A, 0, OutSize[0]);  OutBuffer[0] = A[0]; OutSize[0] = Written; };
      result = true;
    }
    catch (Throwable e)
    {
      // a failed encryption is reported through the result
    }
    { Object[] O = {Crypto}; SBUtils.freeAndNil(O); Crypto = (TElSymmetricCrypto) O[0]; }
    { Object[] O = {KeyMaterial}; SBUtils.freeAndNil(O); KeyMaterial = (TElSymmetricKeyMaterial) O[0]; }
    return result;
  }
}
