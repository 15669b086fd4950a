package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

public class TElX509Certificate extends TObject implements TElICachableObject 
{
  protected TElPublicKeyMaterial FKeyMaterial;

  public final void loadKeyFromStreamPKCS15(TElStream Stream, String Password, int Count)
      throws EElSymmetricCryptoError,
             EElX509Error {
    byte[] Buffer;
    int i;
    // Count 0 reads everything from the current position to the end. Otherwise it reads at most
    // Count bytes and never runs past the end.
    if (Count != 0) {
      long position = Stream.getPosition();
      i = (int)SBUtils.min((long)((int)(Stream.getLength() - position)),Count);
    } else {
      long position = Stream.getPosition();
      i = (int)(Stream.getLength() - position);
    }

    Buffer = new byte[0];
    byte[][] bufRef = {Buffer};
    SBUtils.setLength(bufRef, i);
    Buffer = bufRef[0];
    try {
      Stream.read(Buffer, 0, Buffer != null ? Buffer.length : 0);
      loadKeyFromBufferPKCS15(Buffer, Password);
    } finally {
      // The buffer is released even when parsing throws.
      SBUtils.releaseArray(new byte[][] {Buffer});
    }
  }

  public final void loadKeyFromStreamPKCS15(InputStream Stream, String Password, int Count) throws EElSymmetricCryptoError,
                                                                                                   EElX509Error {
    byte[] Buffer;
    Buffer = SBUtils.streamToBuffer(Stream, Count);
    loadKeyFromBufferPKCS15(Buffer, Password);
  }

  public final int loadKeyFromBufferPVK(byte[] Buffer, String Password) {
    int result;
    result = loadKeyFromBufferPVK(Buffer, 0, Buffer != null ? Buffer.length : 0, Password);
    return result;
  }

  /**
   * Returns 0 on success. Null Buffer reaches here as Count 0 from the short overload.
   */
  public final int loadKeyFromBufferPVK(byte[] Buffer, int StartIndex, int Count, String Password) {
    int result;
    TPVKHeader PVKHeader = new TPVKHeader();
    TRC4Context Ctx = new TRC4Context();
    byte[] Salt = new byte[0];
    int ptr;
    byte[] BufCopy = new byte[0];
    byte[] Blob = new byte[0];
    byte[] DecryptedBlob = new byte[0];
    byte[] TmpBuf = new byte[0];
    int Size;
    int PBSize;
    int TmpBufSize;
    boolean stage1Need = false;
    try {
      TmpBufSize = Count;
      // A whole-buffer clone is taken only from index 0. Otherwise exactly Count bytes from
      // StartIndex are copied.
      if (StartIndex == 0 && (Buffer != null ? Buffer.length : 0) <= Count) {
        BufCopy = SBUtils.cloneArray(Buffer);
      } else {
        byte[][] copyRef = {BufCopy};
        SBUtils.setLength(copyRef, Count);
        BufCopy = copyRef[0];
        SBUtils.sbMove(Buffer, StartIndex, BufCopy, 0, Count);
      }

      Size = Count;

      if (!SBPEM.isBase64UnicodeSequence(BufCopy)) {
        if (!SBPEM.isBase64Sequence(BufCopy)) {
          TmpBuf =BufCopy;
        } else {
          byte[][] tmpRef = {TmpBuf};
          // The output is sized to the input length before decoding, since Base64 never decodes to
          // more bytes than it reads.
          SBUtils.setLength(tmpRef, TmpBufSize);
          TmpBuf = tmpRef[0];
          int[] tmpSizeRef = {TmpBufSize};
          SBEncoding.base64Decode(BufCopy, tmpRef, tmpSizeRef);
          TmpBuf = tmpRef[0];
          TmpBufSize = tmpSizeRef[0];
        }
      } else {
        byte[][] tmpRef = {TmpBuf};
        SBUtils.setLength(tmpRef, TmpBufSize);
        TmpBuf = tmpRef[0];
        int[] tmpSizeRef = {TmpBufSize};
        SBEncoding.base64UnicodeDecode(BufCopy, tmpRef, tmpSizeRef);
        TmpBuf = tmpRef[0];
        TmpBufSize = tmpSizeRef[0];
      }

      // In the raw case TmpBuf is still BufCopy, and the identity test below only works while this
      // resize keeps it as the same array. In the decoded case it trims TmpBuf to the length the
      // decoder reported.
      byte[][] tmpBufRef = {TmpBuf};
      SBUtils.setLength(tmpBufRef, TmpBufSize);
      TmpBuf = tmpBufRef[0];
      // Same array: the input was not Base64, so it is parsed as a raw PVK file;
      // otherwise the decoded data is parsed again.
      if (BufCopy == TmpBuf) {
        // invalid format
        result = 20481;
        // 24 is the length of the PVK header
        if (Size < 24) {
          stage1Need = true;
        } else {
          PVKHeader.magic = SBUtils.getInt32(BufCopy, 0);
          PVKHeader.reserved = SBUtils.getInt32(BufCopy, 4);
          PVKHeader.keytype = SBUtils.getInt32(BufCopy, 8);
          PVKHeader.encrypted = SBUtils.getInt32(BufCopy, 12);
          PVKHeader.saltlen = SBUtils.getInt32(BufCopy, 16);
          PVKHeader.keylen = SBUtils.getInt32(BufCopy, 20);
          // magic 0xB0B5F11E, keytype 1 or 2, encrypted 0 or 1
          if (PVKHeader.magic != 0xB0B5F11E
              || PVKHeader.reserved != 0
              || Integer.compareUnsigned(PVKHeader.keytype - 1, 2) >= 0
              || Integer.compareUnsigned(PVKHeader.encrypted, 2) >= 0
              || ((PVKHeader.saltlen != 0) && (PVKHeader.saltlen != 16))
              || (PVKHeader.saltlen + 24 + PVKHeader.keylen != Size)) {
            stage1Need = true;
          } else {
            byte[][] blobRef = {Blob};
            SBUtils.setLength(blobRef, PVKHeader.keylen);
            Blob = blobRef[0];
            // The first 8 bytes of the key blob are always copied in clear, so a shorter key
            // cannot be parsed. The unsigned compare also rejects a negative keylen.
            if (Integer.compareUnsigned(PVKHeader.keylen, 8) < 0) {
              stage1Need = true;
            } else {
              ptr = PVKHeader.saltlen + 24;
              // Example: saltlen 16 and keylen 100 require Size 140. Size drops to 100 here, to 92
              // after the 8 plain header bytes, and to 88 after the 4 check bytes; those 88 bytes
              // are decrypted into Blob from offset 12 up to 100.
              Size -= PVKHeader.saltlen + 24;
              SBUtils.sbMove(BufCopy, ptr, Blob, 0, 8);
              ptr += 8;
              Size -= 8;
              // Without encryption, or without a 16-byte salt, the rest of the blob is stored as
              // is.
              if (PVKHeader.encrypted != 1 || PVKHeader.saltlen != 16) {
                SBUtils.sbMove(BufCopy, ptr, Blob, 8, (Blob != null ? Blob.length : 0) - 8);
              } else {
                byte[][] saltRef = {Salt};
                SBUtils.setLength(saltRef, 16);
                Salt = saltRef[0];
                // The salt sits right after the 24-byte header.
                SBUtils.sbMove(BufCopy, 24, Salt, 0, Salt != null ? Salt.length : 0);
                // An encrypted body needs at least the 4 check bytes after the 8 plain ones.
                if (Size < 4) {
                  stage1Need = true;
                } else {
                  byte[] Key = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(Password), Salt, false);
                  byte[][] checkRef = {Blob};
                  // Blob goes in by reference so the check can fill bytes 8 to 11, the four bytes
                  // the decrypted body skips.
                  boolean keyOk = SBX509.pvk_CheckKey(Key, BufCopy, ptr, checkRef, 8, Ctx);
                  Blob = checkRef[0];
                  if (!keyOk) {
                    // retry with the alternative key derivation
                    Key = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(Password), Salt, true);
                    byte[][] recheckRef = {Blob};
                    boolean keyOk1 = SBX509.pvk_CheckKey(Key, BufCopy, ptr, recheckRef, 8, Ctx);
                    Blob = recheckRef[0];
                    if (!keyOk1) {
                      stage1Need = true;
                      // incorrect password
                      result = 20482;
                    }
                  }
                  if (!stage1Need) {
                    ptr += 4;
                    Size -= 4;
                    byte[][] encRef = {TmpBuf};
                    SBUtils.setLength(encRef, Size);
                    TmpBuf = encRef[0];
                    SBUtils.sbMove(BufCopy, ptr, TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
                    byte[][] decRef = {TmpBuf};
                    // Ctx comes straight from pvk_CheckKey without being reset, so decryption
                    // continues from the state the check left. Nothing may reuse Ctx between the
                    // two calls.
                    SBRC4.decrypt(Ctx, TmpBuf, decRef, Size);
                    TmpBuf = decRef[0];
                    SBUtils.sbMove(TmpBuf, 0, Blob, 12, Size);
                  }
                }
              }
              if (!stage1Need) {
                PBSize = 0;
                // the first call only reports the needed size
                byte[][] keyBlobRef = {DecryptedBlob};
                int[] pbSizeRef = {PBSize};
                SBMSKeyBlob.parseMSKeyBlob(Blob, keyBlobRef, pbSizeRef, new int[1]);
                DecryptedBlob = keyBlobRef[0];
                PBSize = pbSizeRef[0];
                byte[][] sizedRef = {DecryptedBlob};
                SBUtils.setLength(sizedRef, PBSize);
                DecryptedBlob = sizedRef[0];
                byte[][] parseRef = {DecryptedBlob};
                int[] parseSizeRef = {PBSize};
                result = SBMSKeyBlob.parseMSKeyBlob(Blob, parseRef, parseSizeRef, new int[1]);
                DecryptedBlob = parseRef[0];
                PBSize = parseSizeRef[0];
                if (result != 0) {
                  stage1Need = true;
                } else {
                  byte[][] resultRef = {DecryptedBlob};
                  // The second parse may report fewer bytes than the first call asked for.
                  SBUtils.setLength(resultRef, PBSize);
                  DecryptedBlob = resultRef[0];
                  loadKeyFromBuffer(DecryptedBlob);
                  // The blob loaded, but without a secret key the result is still the
                  // invalid-format code.
                  if (FKeyMaterial != null) {
                    if (!FKeyMaterial.getSecretKey()) {
                      result = 20481;
                    }
                  }
                }
              }
            }
          }
        }
      } else {
        // Decoded data is parsed again from the start, so a Base64 layer inside it is decoded by a
        // further call.
        result = loadKeyFromBufferPVK(TmpBuf, Password);
      }
    } finally {
      SBUtils.releaseArrays(new byte[][] {TmpBuf}, new byte[][] {Blob}, new byte[][] {DecryptedBlob});
    }
    return result;
  }

  public final int loadKeyFromBufferNET(byte[] Buffer, String Password) {
    int result;
    result = loadKeyFromBufferNET(Buffer, 0, Buffer != null ? Buffer.length : 0, Password);
    return result;
  }

  public final int loadKeyFromBufferNET(byte[] Buffer, int StartIndex, int Count, String Password) {
    int result;
    result = -1;
    return result;
  }

  public final int loadKeyFromStreamNET(TElStream Stream, String Password, int Count) {
    int result;
    result = -1;
    return result;
  }

  public final int loadKeyFromStreamNET(InputStream Stream, String Password, int Count) {
    int result;
    result = -1;
    return result;
  }

  public final int saveKeyToBufferNET(byte[][] Buffer) {
    int result;
    Buffer[0] = null;
    result = -1;
    return result;
  }

  public final int saveKeyToBufferNET(byte[][] Buffer, int[] Size) {
    int result;
    result = -1;
    return result;
  }

  public final int saveKeyToStreamNET(TElStream Stream, String Password) {
    int result;
    result = -1;
    return result;
  }

  public final int saveKeyToStreamNET(OutputStream Stream, String Password) {
    int result;
    result = -1;
    return result;
  }

  /**
   * The first call passes an empty buffer to learn the size, and the second fills the resized
   * buffer. Only the second result is returned.
   */
  public final int saveToBufferSPC(byte[][] Buffer) {
    int result;
    Buffer[0] = null;
    int[] Size = {0};
    result = saveToBufferSPC(Buffer, Size);
    // Trims to the length the final call actually wrote.
    SBUtils.setLength(Buffer, Size[0]);
    result = saveToBufferSPC(Buffer, Size);
    SBUtils.setLength(Buffer, Size[0]);
    return result;
  }

  /**
   * Builds a version-1 signedData message that carries only this certificate, and encodes it
   * through Buffer and Size.
   */
  public final int saveToBufferSPC(byte[][] Buffer, int[] Size) {
    int result = 0;
    TElPKCS7Message msg = new TElPKCS7Message();
    try {
      msg.setContentType(TSBPKCS7ContentType.ctSignedData);
      msg.getSignedData().setVersion(1);
      msg.getSignedData().getCertificates().add(this, true);
      if (!msg.saveToBuffer(Buffer, Size)) {
        result = 20487;
      }
    } finally {
      SBUtils.freeAndNil(new Object[] {msg});
    }
    return result;
  }

  public final int saveToStreamSPC(TElStream Stream) {
    int result;
    byte[] Buf = new byte[0];
    int Size = 0;
    byte[][] bufRef = {Buf};
    int[] sizeRef = {Size};
    result = saveToBufferSPC(bufRef, sizeRef);
    SBUtils.setLength(bufRef, sizeRef[0]);
    result = saveToBufferSPC(bufRef, sizeRef);
    Buf = bufRef[0];
    Size = sizeRef[0];
    // The stream is written only when encoding succeeded, and only Size bytes are written.
    if (result == 0) {
      Stream.write(Buf, 0, Size);
    }
    SBUtils.releaseArray(bufRef);
    return result;
  }

  public final int saveToStreamSPC(OutputStream Stream) throws IOException {
    int result;
    byte[] Buf = new byte[0];
    int Size = 0;
    byte[][] bufRef = {Buf};
    int[] sizeRef = {Size};
    result = saveToBufferSPC(bufRef, sizeRef);
    SBUtils.setLength(bufRef, sizeRef[0]);
    result = saveToBufferSPC(bufRef, sizeRef);
    Buf = bufRef[0];
    Size = sizeRef[0];
    if (result == 0) {
      Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, Size);
    }
    return result;
  }

  public final int loadKeyFromBufferPKCS8(byte[] Buffer, int StartIndex, int Count, String Password) {
    int result;
    TElPKCS8PrivateKey Key;
    Key = new TElPKCS8PrivateKey();
    try {
      result = Key.loadFromBuffer(Buffer, StartIndex, Count, Password);
      // Key material is loaded only when the PKCS#8 parse returned 0. Its result code is passed
      // back unchanged.
      if (result == 0) {
        loadKeyFromBuffer(Key.getKeyMaterial(), 0, Key.getKeyMaterial() != null ? Key.getKeyMaterial().length : 0);
      }
    } finally {
      SBUtils.freeAndNil(new Object[] {Key});
    }
    return result;
  }

  public final int loadKeyFromBufferPKCS8(byte[] Buffer, String Password) {
    int result;
    result = loadKeyFromBufferPKCS8(Buffer, 0, Buffer != null ? Buffer.length : 0, Password);
    return result;
  }

  public final int loadKeyFromStreamPKCS8(TElStream Stream, String Password, int Count) {
    int result;
    TElPKCS8PrivateKey Key;
    Key = new TElPKCS8PrivateKey();
    try {
      result =  Key.loadFromStream(Stream, Password, Count);
      if (result == 0) {
        loadKeyFromBuffer(Key.getKeyMaterial(), 0, Key.getKeyMaterial() != null ? Key.getKeyMaterial().length : 0);
      }
    } finally {
      SBUtils.freeAndNil(new Object[] {Key});
    }
    return result;
  }

  public final int loadKeyFromStreamPKCS8(InputStream Stream, String Password, int Count) {
    int result;
    TElPKCS8PrivateKey Key;
    Key = new TElPKCS8PrivateKey();
    try {
      result =  Key.loadFromStream(Stream, Password, Count);
      if (result == 0) {
        loadKeyFromBuffer(Key.getKeyMaterial(), 0, Key.getKeyMaterial() != null ? Key.getKeyMaterial().length : 0);
      }
    } finally {
      SBUtils.freeAndNil(new Object[] {Key});
    }
    return result;
  }

  public final int saveKeyToBufferPKCS8(byte[][] Buffer, int[] Size, String Password) throws EElCertStorageError,
                                                                                             EElCryptoProviderError,
                                                                                             EElECError,
                                                                                             EElHashFunctionError,
                                                                                             EElPublicKeyAsyncCalculatorError,
                                                                                             EElSymmetricCryptoError,
                                                                                             EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
    int result;
    byte[] KeyBytes = SBUtils.emptyArray();
    TElPKCS8PrivateKey Key = new TElPKCS8PrivateKey();
    try {
      byte[][] keyBytesRef = {KeyBytes};
      int[] keySizeRef = {0};
      // Same two-pass sizing as the SPC save: the first call gives the size and the second fills
      // the buffer.
      saveKeyToBuffer(keyBytesRef, keySizeRef);
      SBUtils.setLength(keyBytesRef, keySizeRef[0]);
      saveKeyToBuffer(keyBytesRef, keySizeRef);
      SBUtils.setLength(keyBytesRef, keySizeRef[0]);
      KeyBytes = keyBytesRef[0];
      // The PKCS#8 key algorithm is taken from this certificate's public key algorithm identifier.
      Key.setKeyAlgorithm(getPublicKeyAlgorithmIdentifier().getAlgorithmOID());
      Key.setKeyMaterial(KeyBytes);
      // Writes into the array already held in Buffer[0], which this method does not replace. Size
      // carries the length.
      result = Key.saveToBuffer(Buffer[0], 0, Size, Password, false);
      SBUtils.releaseArray(keyBytesRef);
    } finally {
      SBUtils.freeAndNil(new Object[] {Key});
    }
    return result;
  }

}
