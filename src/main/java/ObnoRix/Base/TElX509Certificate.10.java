package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElX509Certificate extends TObject implements TElICachableObject
{
  protected TElPublicKeyMaterial FKeyMaterial;

  /**
   * Decrypts with 3DES-EDE in CBC mode and returns the number of bytes written to OutBuf[0].
   * OutBuf is a one-element array so a replaced output array reaches the caller. With padding off,
   * InSize should be a multiple of 8.
   */
  public static final int $loadKeyFromBufferPKCS15$644$des3EDEDecrypt($SBX509$$_fpc_nestedvars$185 $parentfp, byte[] Key, byte[] IV, byte[] InBuf, int InIndex, int InSize, byte[][] OutBuf, int OutIndex, boolean UsePadding) throws EElSymmetricCryptoError 
  {
    int Result = 0;
    TElSymmetricKeyMaterial KM = new TElSymmetricKeyMaterial(null);
    TEl3DESSymmetricCrypto Crypto = new TEl3DESSymmetricCrypto(TByteArrayConst.assign(SBConstants.SB_OID_DES_EDE3_CBC), TSBSymmetricCryptoMode.cmDefault, null);
    try 
    {
      KM.setKey(Key);
      KM.setIV(IV);
      Crypto.setKeyMaterial(KM);
      if (!UsePadding) 
        Crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
      else 
        Crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
      int size = InSize;
      byte[][] OutBuf_ = new byte[1][];
      system.fpc_initialize_array_dynarr(OutBuf_, 0);
      OutBuf_[0] = OutBuf[0];
      // The output capacity given to decrypt equals InSize, so OutBuf[0] must already hold at
      // least InSize bytes from OutIndex on.
      Result = Crypto.decrypt(InBuf, InIndex, InSize, OutBuf_, OutIndex, size);
      OutBuf[0] = OutBuf_[0];
    }
    finally
    {
      // Both objects are released even when decryption throws. They are passed through one-element
      // arrays so freeAndNil can clear the local references.
      Object[] tempVar = {Crypto};
      SBUtils.freeAndNil(tempVar);
      Crypto = (TEl3DESSymmetricCrypto)tempVar[0];
      Object[] tempVar_ = {KM};
      SBUtils.freeAndNil(tempVar_);
      KM = (TElSymmetricKeyMaterial)tempVar_[0];
    }
    return Result;
  }

  /**
   * Loads the RSA private key from a password-protected PKCS#15 blob. The certificate's RSA public
   * key must already be loaded, because only P and Q come from the blob. N and E are taken from
   * the current key material.
   */
  public final void loadKeyFromBufferPKCS15(byte[] Buffer, String Password) throws EElSymmetricCryptoError, EElX509Error 
  {
    $SBX509$$_fpc_nestedvars$185 nestedVars = new $SBX509$$_fpc_nestedvars$185();
    boolean Found = false;
    int KDF2Rounds = 0;
    int Index = 0;
    int stop = 0;
    int BlobLen = 0;
    TElASN1ConstrainedTag CTag = null;
    TElASN1ConstrainedTag SubTag = null;
    TElASN1ConstrainedTag KEKTag = null;
    TElASN1ConstrainedTag KDFTag = null;
    TElASN1ConstrainedTag PWRITag = null;
    TElASN1ConstrainedTag CETag = null;
    TSBInteger sizeBox = new TSBInteger();
    byte[] N = null, E = null;
    byte[] P = null, Q = null;
    byte[] KEK = new byte[0], KDF2Salt = new byte[0];
    byte[] EncryptedCEK = new byte[0], DecryptedCEK = new byte[0];
    byte[] KEKIV = new byte[0], EncSubIV = new byte[0], DecSubIV = new byte[0], 
      OuterIV = new byte[0], CEIV = new byte[0];
    byte[] CEK = new byte[0], EncPrivateKey = new byte[0], 
      DecPrivateKey = new byte[0], KeyBuf = new byte[0];
    // Checked before any parsing, so a certificate without an RSA key fails fast and the password
    // is never used.
    if (FKeyMaterial == null || !(FKeyMaterial instanceof TElRSAKeyMaterial)) 
      throw new EElX509Error("Invalid key material");
    CTag = TElASN1ConstrainedTag.createInstance();
    try 
    {
      // A return of -1 means the buffer held no single complete ASN.1 element.
      BlobLen = CTag.loadFromBufferSingle(Buffer);
      if (BlobLen == -1) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      if (CTag.getCount() != 1 || !(CTag.getField(0).checkType((byte)(0x30), true))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      SubTag = (TElASN1ConstrainedTag)(CTag.getField(0));
      // PKCS#15 token details 
      if (SubTag.getCount() != 2 || !(SubTag.getField(0).checkType((byte)(0x06), 
        false)) ||
       !SBUtils.compareContent(TByteArrayConst.assign_2(SBConstants.SB_OID_PKCS15), 
        ((TElASN1SimpleTag)(SubTag.getField(0))).getContent()) || !(SubTag.getField(
        1).checkType((byte)(0xA0), true))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      SubTag = ((TElASN1ConstrainedTag)(SubTag.getField(1)));
      if (SubTag.getCount() != 1 || !(SubTag.getField(0).checkType((byte)(0x30), true))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      SubTag = (TElASN1ConstrainedTag)(SubTag.getField(0));
      if (SubTag.getCount() < 2 || !(SubTag.getField(0).checkType((byte)(0x02), false)) 
        || !(SubTag.getField(1).checkType((byte)(0x30), true))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      SubTag = ((TElASN1ConstrainedTag)(SubTag.getField(1)));
      Found = false;
      Index = 0;
      // Only the first [0] entry is followed. Later entries are never looked at.
      for (Index = 0, stop = SubTag.getCount() - 1; Index <= stop; Index++) 
        if (SubTag.getField(Index).checkType((byte)(0xA0), true)) 
        {
          Found = true;
          SubTag = ((TElASN1ConstrainedTag)(SubTag.getField(Index)));
          break; //just the first one
        }

      if (!Found) 
        throw new EElX509Error("Private key not found");
      // selecting the first key entry 
      Found = false;
      Index = 0;
      for (Index = 0, stop = SubTag.getCount() - 1; Index <= stop; Index++) 
        if (SubTag.getField(Index).checkType((byte)(0xA0), true)) 
        {
          Found = true;
          SubTag = ((TElASN1ConstrainedTag)(SubTag.getField(Index)));
          break;
        }

      if (!Found) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      if (SubTag.getCount() < 1 || !(SubTag.getField(0).checkType((byte)(0x30), true))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      SubTag = ((TElASN1ConstrainedTag)(SubTag.getField(0)));
      Found = false;
      for (Index = 0, stop = SubTag.getCount() - 1; Index <= stop; Index++) 
        if (SubTag.getField(Index).checkType((byte)(0xA1), true)) 
        {
          Found = true;
          SubTag = ((TElASN1ConstrainedTag)(SubTag.getField(Index)));
          break; // break, since we're only interested in the first one
        }

      if (!Found) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      if (SubTag.getCount() < 1 || !(SubTag.getField(0).checkType((byte)(0x30), true))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      SubTag = ((TElASN1ConstrainedTag)(SubTag.getField(0)));
      Found = false;
      for (Index = 0, stop = SubTag.getCount() - 1; Index <= stop; Index++) 
        if (SubTag.getField(Index).checkType((byte)(0xA2), true)) 
        {
          Found = true;
          SubTag = ((TElASN1ConstrainedTag)(SubTag.getField(Index)));
          break; // break, since we're only interested in the first one
        }

      if (!Found) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      if (SubTag.getCount() < 3 || !(SubTag.getField(0).checkType((byte)(0x02), false)) 
        || !(SubTag.getField(1).checkType((byte)(0x31), true)) || !(SubTag.getField(
        2).checkType((byte)(0x30), true))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      // CMS enveloped data version 
      // recipient infos 
      // encrypted CEK details (only the first RI is going to be checked) 
      KEKTag = ((TElASN1ConstrainedTag)(SubTag.getField(1)));
      CETag = ((TElASN1ConstrainedTag)(SubTag.getField(2)));
      // Extracting KDF2 parameters and the encrypted CEK 
      if (!(KEKTag.getField(0).checkType((byte)(0xA3), true))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      KEKTag = ((TElASN1ConstrainedTag)(KEKTag.getField(0)));
      if (KEKTag.getCount() != 4) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      if (!(KEKTag.getField(0).checkType((byte)(0x02), false)) || !(KEKTag.getField(
        1).checkType((byte)(0xA0), true)) || !(KEKTag.getField(
        2).checkType((byte)(0x30), true)) || !(KEKTag.getField(
        3).checkType((byte)(0x04), false))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      // The fields are taken in order: version, KDF parameters, key-encryption algorithm, and the
      // wrapped CEK as an OCTET STRING.
      KDFTag = ((TElASN1ConstrainedTag)(KEKTag.getField(1)));
      PWRITag = ((TElASN1ConstrainedTag)(KEKTag.getField(2)));
      EncryptedCEK = ((TElASN1SimpleTag)(KEKTag.getField(3))).getContent();
      if (KDFTag.getCount() != 2 || !(KDFTag.getField(0).checkType((byte)(0x06), 
        false)) ||
       !SBUtils.compareContent((((TElASN1SimpleTag)(KDFTag.getField(0))).getContent()), TByteArrayConst.assign_2(SBConstants.SB_OID_PBKDF2)) || 
        !(KDFTag.getField(1).checkType((byte)(0x30), true))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      KDFTag = ((TElASN1ConstrainedTag)(KDFTag.getField(1)));
      if (KDFTag.getCount() != 2 || !(KDFTag.getField(0).checkType((byte)(0x04), 
        false)) || !(KDFTag.getField(
        1).checkType((byte)(0x02), false))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      KDF2Salt = ((TElASN1SimpleTag)(KDFTag.getField(0))).getContent();
      // The rounds count is passed as it stands, with no range check here.
      KDF2Rounds = SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag)(KDFTag.getField(1))));
      if (PWRITag.getCount() != 2 || !(PWRITag.getField(0).checkType((byte)(0x06), 
        false)) ||
       !SBUtils.compareContent((((TElASN1SimpleTag)(PWRITag.getField(0))).getContent()), TByteArrayConst.assign_2(SBConstants.SB_OID_PWRI_KEK)) || 
        !(PWRITag.getField(1).checkType((byte)(0x30), true))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      PWRITag = ((TElASN1ConstrainedTag)(PWRITag.getField(1)));
      if (PWRITag.getCount() != 2 || !(PWRITag.getField(0).checkType((byte)(0x06), 
        false)) ||
       !SBUtils.compareContent((((TElASN1SimpleTag)(PWRITag.getField(0))).getContent()), TByteArrayConst.assign_2(SBConstants.SB_OID_DES_EDE3_CBC)) || 
        !(PWRITag.getField(1).checkType((byte)(0x04), false))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      KEKIV = ((TElASN1SimpleTag)(PWRITag.getField(1))).getContent();
      // the CEK details are extracted from the CMS pkcs7-data container 
      if (CETag.getCount() != 3 || !(CETag.getField(0).checkType((byte)(0x06), 
        false)) ||
       !SBUtils.compareContent((((TElASN1SimpleTag)(CETag.getField(0))).getContent()), TByteArrayConst.assign_2(SBConstants.SB_OID_DATA)) || 
        !(CETag.getField(1).checkType((byte)(0x30), true)) || !(CETag.getField(
        2).checkType((byte)(0x80), false))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      // The encrypted content is read from the primitive [0] field, so a constructed (chunked)
      // form is rejected above.
      EncPrivateKey = ((TElASN1SimpleTag)(CETag.getField(2))).getContent();
      CETag = ((TElASN1ConstrainedTag)(CETag.getField(1)));
      if (CETag.getCount() != 2 || !(CETag.getField(0).checkType((byte)(0x06), 
        false)) ||
       !SBUtils.compareContent((((TElASN1SimpleTag)(CETag.getField(0))).getContent()), TByteArrayConst.assign_2(SBConstants.SB_OID_DES_EDE3_CBC)) || 
        !(CETag.getField(1).checkType((byte)(0x04), false))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      CEIV = ((TElASN1SimpleTag)(CETag.getField(1))).getContent();
    }
    finally
    {
      // The ASN.1 tree is released before any decryption starts. A parse error therefore never
      // reaches the key-derivation step.
      Object[] tempVar = {CTag};
      SBUtils.freeAndNil(tempVar);
      CTag = (TElASN1ConstrainedTag)tempVar[0];
    }
    // All details are loaded, now the EncryptedCEK must be decrypted sequentially, first 
    // key derivation for the actual private key decryption is going to take place, then the key 
    // unwrapping with the derived KEK, and afterwards the actual key decryption 
    // derive KEK from password and KDF2 parameters 
    byte[][] KEK_ = new byte[1][];
    system.fpc_initialize_array_dynarr(KEK_, 0);
    KEK_[0] = KEK;
    // The KEK length is 24 because both the KEK and the CEK are used as three-key 3DES keys.
    $loadKeyFromBufferPKCS15$644$deriveKeyKDF2(nestedVars, Password, KDF2Salt, KDF2Rounds, 24, KEK_);
    KEK = KEK_[0];
    byte[][] OuterIV_ = new byte[1][];
    system.fpc_initialize_array_dynarr(OuterIV_, 0);
    OuterIV_[0] = OuterIV;
    SBUtils.setLength(OuterIV_, 8);
    OuterIV = OuterIV_[0];
    byte[][] EncSubIV_ = new byte[1][];
    system.fpc_initialize_array_dynarr(EncSubIV_, 0);
    EncSubIV_[0] = EncSubIV;
    SBUtils.setLength(EncSubIV_, 8);
    EncSubIV = EncSubIV_[0];
    byte[][] DecSubIV_ = new byte[1][];
    system.fpc_initialize_array_dynarr(DecSubIV_, 0);
    DecSubIV_[0] = DecSubIV;
    SBUtils.setLength(DecSubIV_, 8);
    DecSubIV = DecSubIV_[0];
    // prepare buffer for decryption 
    byte[][] DecryptedCEK_ = new byte[1][];
    system.fpc_initialize_array_dynarr(DecryptedCEK_, 0);
    DecryptedCEK_[0] = DecryptedCEK;
    SBUtils.setLength(DecryptedCEK_, (EncryptedCEK != null ? EncryptedCEK.length : 0));
    DecryptedCEK = DecryptedCEK_[0];
    // unwrap EncryptedCEK in two steps, first decrypt the last block using the preceding block as IV 
    int length = 0;
    if (EncryptedCEK != null) 
      length = EncryptedCEK.length;
    else 
      length = 0;
    // The offsets below assume the wrapped CEK holds at least two 8-byte blocks. Example: with 32
    // bytes, the IV is taken from offset 16 and the last block from offset 24.
    length -= 16;
    SBUtils.sbMove(EncryptedCEK, length, OuterIV, 0, 8);
    int length1 = 0;
    if (EncryptedCEK != null) 
      length1 = EncryptedCEK.length;
    else 
      length1 = 0;
    length1 -= 8;
    SBUtils.sbMove(EncryptedCEK, length1, EncSubIV, 0, 8);
    byte[][] DecSubIV_1 = new byte[1][];
    system.fpc_initialize_array_dynarr(DecSubIV_1, 0);
    DecSubIV_1[0] = DecSubIV;
    // Step one decrypts only the last block, using the block before it as the IV. The result
    // serves as the IV for the remaining blocks.
    $loadKeyFromBufferPKCS15$644$des3EDEDecrypt(nestedVars, KEK, OuterIV, EncSubIV, 0, 8, DecSubIV_1, 0, false);
    DecSubIV = DecSubIV_1[0];
    int encSubLen = (EncryptedCEK != null ? EncryptedCEK.length : 0) - 8;
    byte[][] DecryptedCEK_2 = new byte[1][];
    system.fpc_initialize_array_dynarr(DecryptedCEK_2, 0);
    DecryptedCEK_2[0] = DecryptedCEK;
    $loadKeyFromBufferPKCS15$644$des3EDEDecrypt(nestedVars, KEK, DecSubIV, EncryptedCEK, 0, encSubLen, DecryptedCEK_2, 0, false);
    DecryptedCEK = DecryptedCEK_2[0];
    int length2 = 0;
    if (EncryptedCEK != null) 
      length2 = EncryptedCEK.length;
    else 
      length2 = 0;
    length2 -= 8;
    // The decrypted last block replaces the tail of DecryptedCEK. This rebuilds the input for the
    // second pass over the whole buffer.
    SBUtils.sbMove(DecSubIV, 0, DecryptedCEK, length2, 8);
    // second step: decrypt the whole DecryptedCEK using the KEK IV 
    int decryptedCekLen = DecryptedCEK != null ? DecryptedCEK.length : 0;
    byte[][] EncryptedCEK_3 = new byte[1][];
    system.fpc_initialize_array_dynarr(EncryptedCEK_3, 0);
    EncryptedCEK_3[0] = EncryptedCEK;
    // EncryptedCEK is reused as the output buffer. It is the same length as DecryptedCEK, and its
    // ciphertext is no longer needed after the first pass.
    $loadKeyFromBufferPKCS15$644$des3EDEDecrypt(nestedVars, KEK, KEKIV, DecryptedCEK, 0, decryptedCekLen, EncryptedCEK_3, 0, false);
    EncryptedCEK = EncryptedCEK_3[0];
    // check the format of the unwrapped CEK after the complete decryption, 
    // must be {CEKLen: 1 byte; check: 3 bytes; CEK: CEKLen bytes} 
    if ((int)(EncryptedCEK[0] & 0xFF) != 24) 
      throw new EElX509Error("Invalid password");
    // Bytes 1 to 3 are check values for the first three key bytes at 4 to 6. Each pair must OR to
    // 0xFF. For example, key byte 0x5A with check byte 0xA5 passes.
    if (((int)(EncryptedCEK[4] & 0xFF) | (int)(EncryptedCEK[1] & 0xFF)) != 0xFF
       || ((int)(EncryptedCEK[5] & 0xFF) | (int)(EncryptedCEK[2] & 0xFF)) != 0xFF
       || ((int)(EncryptedCEK[6] & 0xFF) | (int)(EncryptedCEK[3] & 0xFF)) != 0xFF) 
      throw new EElX509Error("No private key found");
    byte[][] CEK_4 = new byte[1][];
    system.fpc_initialize_array_dynarr(CEK_4, 0);
    CEK_4[0] = CEK;
    SBUtils.setLength(CEK_4, 24);
    CEK = CEK_4[0];
    // The key begins after the 1-byte length and the 3 check bytes.
    SBUtils.sbMove(EncryptedCEK, 4, CEK, 0, 24);
    // decrypt the private key itself using the CEK and the supplied CEIV 
    byte[][] DecPrivateKey_ = new byte[1][];
    system.fpc_initialize_array_dynarr(DecPrivateKey_, 0);
    DecPrivateKey_[0] = DecPrivateKey;
    SBUtils.setLength(DecPrivateKey_, (EncPrivateKey != null ? EncPrivateKey.length : 0));
    DecPrivateKey = DecPrivateKey_[0];
    int encPrivateKeyLen = EncPrivateKey != null ? EncPrivateKey.length : 0;
    byte[][] DecPrivateKey_1 = new byte[1][];
    system.fpc_initialize_array_dynarr(DecPrivateKey_1, 0);
    DecPrivateKey_1[0] = DecPrivateKey;
    // With PKCS#5 padding on, the returned count excludes the padding. The buffer is trimmed to
    // that count next.
    Index = $loadKeyFromBufferPKCS15$644$des3EDEDecrypt(nestedVars, CEK, CEIV, EncPrivateKey, 0, encPrivateKeyLen, DecPrivateKey_1, 0, true);
    DecPrivateKey = DecPrivateKey_1[0];
    byte[][] DecPrivateKey_2 = new byte[1][];
    system.fpc_initialize_array_dynarr(DecPrivateKey_2, 0);
    DecPrivateKey_2[0] = DecPrivateKey;
    SBUtils.setLength(DecPrivateKey_2, Index); // keep only valid part
    DecPrivateKey = DecPrivateKey_2[0];
    // extract the P and Q parts of the private key 
    CTag = TElASN1ConstrainedTag.createInstance();
    try 
    {
      if (CTag.loadFromBuffer(DecPrivateKey)) 
      {
        if (CTag.getCount() != 1 || !(CTag.getField(0).checkType((byte)(0x30), 
          true))) 
          throw new EElX509Error("No private key found");
        SubTag = ((TElASN1ConstrainedTag)(CTag.getField(0)));
        // The decrypted key must be a SEQUENCE of five primitive fields. Only the first two are
        // used, as P and Q.
        if (SubTag.getCount() != 5 || SubTag.getField(0).getIsConstrained() || SubTag.getField(
          1).getIsConstrained() || 
          SubTag.getField(2).getIsConstrained() || 
          SubTag.getField(3).getIsConstrained() || 
          SubTag.getField(4).getIsConstrained()) 
          throw new EElX509Error("No private key found");
        P = ((TElASN1SimpleTag)(SubTag.getField(0))).getContent();
        Q = ((TElASN1SimpleTag)(SubTag.getField(1))).getContent();
      }
      else throw new EElX509Error("No private key found");
    }
    finally
    {
      Object[] tempVar0 = {CTag};
      SBUtils.freeAndNil(tempVar0);
      CTag = (TElASN1ConstrainedTag)tempVar0[0];
    }
    // prepare the keys for the public key details 
    N = ((TElRSAKeyMaterial)(FKeyMaterial)).getPublicModulus();
    E = ((TElRSAKeyMaterial)(FKeyMaterial)).getPublicExponent();
    if ((P != null ? P.length : 0) == 0 || (Q != null ? Q.length : 0) == 0) 
      throw new EElX509Error("No private key found");
    if ((N != null ? N.length : 0) == 0 || (E != null ? E.length : 0) == 0) 
      throw new EElX509Error("Invalid key material");
    // the first call determines the required buffer size 
    TSBInteger.assign(0).fpcDeepCopy(sizeBox);
    ((TElRSAKeyMaterial)(FKeyMaterial)).encodePrivateKey(N, 0, (N != null ? N.length : 0), E, 0, (E != null ? E.length : 0), 
      E, 0, 0, P, 0, (P != null ? P.length : 0), 
      Q, 0, (Q != null ? Q.length : 0), KeyBuf, 0, sizeBox);
    byte[][] KeyBuf_5 = new byte[1][];
    system.fpc_initialize_array_dynarr(KeyBuf_5, 0);
    KeyBuf_5[0] = KeyBuf;
    SBUtils.setLength(KeyBuf_5, TSBInteger.assign(sizeBox));
    KeyBuf = KeyBuf_5[0];
    ((TElRSAKeyMaterial)(FKeyMaterial)).encodePrivateKey(N, 0, (N != null ? N.length : 0), E, 0, (E != null ? E.length : 0), 
      E, 0, 0, P, 0, (P != null ? P.length : 0), 
      Q, 0, (Q != null ? Q.length : 0), KeyBuf, 0, sizeBox);
    loadKeyFromBuffer(KeyBuf, 0, TSBInteger.assign(sizeBox));
    // This guards against a blob that decodes and encodes without error but does not produce a
    // usable private key.
    if (!getPrivateKeyExists() || !(FKeyMaterial.getValid())) 
      throw new EElX509Error("No private key found");
  }
}
