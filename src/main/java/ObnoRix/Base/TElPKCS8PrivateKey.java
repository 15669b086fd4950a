/*
 * Loads and saves a private key in the PKCS #8 structures, either unencrypted or wrapped in an
 * encrypted envelope, optionally inside a PEM text block. Loading strips PEM when present, tries
 * the plain structure first and falls back to the encrypted one, which processEncryptedInfo
 * decrypts with a PKCS #5 scheme or with RC4 keyed by an MD5 digest of the password before parsing
 * into FKeyInfo. Saving serializes FKeyInfo, encrypts it when a passphrase is given using the
 * scheme recorded in FAlgorithm and FUseNewFeatures, and writes the result. One-element arrays
 * emulate by-reference parameters throughout, and sized outputs use a two-pass pattern: get the
 * size, allocate, call again.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Owns one plain and one encrypted key-info object for its whole life; both are created with the
 * instance and released only in Destroy.
 */
public class TElPKCS8PrivateKey extends TObject
{
	/**
	 * Algorithm identifier of the key's protection: loadFromBuffer resets it to 0xFFFF, then sets
	 * 28682 for plain input, 28673 for the RC4 path or the PBE's algorithm; saveToBuffer compares
	 * it with 0x7001, the same value as 28673, to choose RC4 over PBE.
	 */
	int FAlgorithm;
	/**
	 * Plain key structure; the key material and algorithm accessors read and write its fields
	 * directly, and every save serializes it first.
	 */
	TElPKCS8PrivateKeyInfo FKeyInfo = new TElPKCS8PrivateKeyInfo();
	/**
	 * Encrypted envelope; filled when encrypted input is loaded and overwritten by every encrypted
	 * save, while FKeyInfo stays unchanged.
	 */
	TElPKCS8EncryptedPrivateKeyInfo FEncryptedKeyInfo = 
		new TElPKCS8EncryptedPrivateKeyInfo();
	/**
	 * Passed to the PBE constructor on save and overwritten on load from the PBE version, so a
	 * loaded key is saved back with the same scheme version unless the caller changes it.
	 */
	boolean FUseNewFeatures = ((boolean)(false));
  
	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElPKCS8PrivateKey()
	{
	}
   
  /**
   * freeAndNil takes a one-element array so it can null the reference; reading element zero back
   * leaves both fields null, and the children are released before super.Destroy runs.
   */
  @Override
  public void Destroy()
  {
	  Object[] keyInfoRef = new Object[]{FKeyInfo};
      SBUtils.freeAndNil(keyInfoRef);
      FKeyInfo = (TElPKCS8PrivateKeyInfo)keyInfoRef[0];
      Object[] encKeyInfoRef = new Object[]{FEncryptedKeyInfo};
      SBUtils.freeAndNil(encKeyInfoRef);
      FEncryptedKeyInfo = (TElPKCS8EncryptedPrivateKeyInfo)encKeyInfoRef[0];
      super.Destroy();
  }
     
  public final void setSymmetricAlgorithm(int Value)
  {
    FAlgorithm = (int)Value;
  }
  public final int getSymmetricAlgorithm()
  {
    return FAlgorithm;
  }
  public final void setUseNewFeatures(boolean Value)
  {
    FUseNewFeatures = (boolean)Value;
  }
  public final boolean getUseNewFeatures()
  {
    return FUseNewFeatures;
  }
  /**
   * Returns the stored array itself, so edits to the result reach FKeyInfo.
   */
  public final byte[] getKeyMaterial()
  {
    return FKeyInfo.FPrivateKey;
  }
  public final void setKeyMaterial(byte[] Value)
  {
    // Cloning means later changes to the caller's array do not alter the stored key.
    byte[] clone_Value =  SBUtils.cloneArray(Value);
    FKeyInfo.FPrivateKey = clone_Value;
  }
  public final byte[] getKeyAlgorithm()
  {
    return FKeyInfo.FPrivateKeyAlgorithm;
  }
  public final void setKeyAlgorithm(byte[] Value)
  {
    byte[] clone_Value =  SBUtils.cloneArray(Value);
	FKeyInfo.FPrivateKeyAlgorithm = clone_Value;
  }
  public final byte[] getKeyAlgorithmParams()
  {
    return FKeyInfo.FPrivateKeyAlgorithmParams;
  }
  public final void setKeyAlgorithmParams(byte[] Value)
  {
    byte[] clone_Value =  SBUtils.cloneArray(Value);
	FKeyInfo.FPrivateKeyAlgorithmParams = clone_Value;
  }
	  
  /**
   * Reads only Count bytes from StartIndex and returns 0 on success, or the first nonzero code
   * from PEM decoding, the encrypted-structure parse or decryption.
   */
  public final int loadFromBuffer(byte[] Buffer, int StartIndex, int Count, String Passphrase)
  {
    int result = 0;
    byte[] derContent = new byte[0];
    String header = "";
    byte[] tmpBufOut = new byte[0];

    SBUtils.checkLicenseKey();
    // Reset first so a failed load does not leave the algorithm of a previous key behind.
    FAlgorithm = (int)0xFFFF;
    byte[][] derContentRef = new byte[1][];
    system.fpc_initialize_array_dynarr(derContentRef, 0);
    derContentRef[0] = derContent;
    SBUtils.setLength(derContentRef, Count);
    derContent = derContentRef[0];
    byte[] tmpBufIn = SBUtils.cloneArray(Buffer, StartIndex, Count);
    int contentSize = 0;
    byte[][] tmpBufOutRef = new byte[1][];
    system.fpc_initialize_array_dynarr(tmpBufOutRef, 0);
    tmpBufOutRef[0] = tmpBufOut;
    int[] contentSizeRef = new int[]{contentSize};
    String[] headerRef = new String[1];
    system.fpc_initialize_array_unicodestring(headerRef, 0);
    headerRef[0] = header;
    // This first decode only yields contentSize, and its return value is ignored; the output
    // buffer is then resized to that size and decoded again, and that second result is the one
    // tested below.
    SBPEM.decode(tmpBufIn, tmpBufOutRef, Passphrase, contentSizeRef, headerRef);
    tmpBufOut = tmpBufOutRef[0];
    contentSize = contentSizeRef[0];
    header = headerRef[0];
    byte[][] tmpBufOutLenRef = new byte[1][];
    system.fpc_initialize_array_dynarr(tmpBufOutLenRef, 0);
    tmpBufOutLenRef[0] = tmpBufOut;
    SBUtils.setLength(tmpBufOutLenRef, contentSize);
    tmpBufOut = tmpBufOutLenRef[0];
    byte[][] tmpBufOutRef3 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmpBufOutRef3, 0);
    tmpBufOutRef3[0] = tmpBufOut;
    int[] contentSizeRef1 = new int[]{contentSize};
    String[] headerRef1 = new String[1];
    system.fpc_initialize_array_unicodestring(headerRef1, 0);
    headerRef1[0] = header;
    result = SBPEM.decode(tmpBufIn, tmpBufOutRef3, Passphrase, contentSizeRef1, headerRef1);
    tmpBufOut = tmpBufOutRef3[0];
    contentSize = contentSizeRef1[0];
    String decodedHeader = headerRef1[0];
    // Copies the decoded bytes into derContent so the temporary buffers can be released at once.
    SBUtils.sbMove(tmpBufOut, 0, derContent, 0, contentSize);
    byte[][] tmpBufInRef = new byte[1][];
    system.fpc_initialize_array_dynarr(tmpBufInRef, 0);
    tmpBufInRef[0] = tmpBufIn;
    byte[][] tmpBufOutRef2 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmpBufOutRef2, 0);
    tmpBufOutRef2[0] = tmpBufOut;
    SBUtils.releaseArrays(tmpBufInRef, tmpBufOutRef2);
    byte[] tmpBufInReleased = tmpBufInRef[0];
    byte[] tmpBufOutReleased = tmpBufOutRef2[0];
    if (result != 0)
    {
      // Any other nonzero code from PEM decoding ends the load with that code and no key structure
      // parsed.
      switch (result)
      {
          // not PEM-encoded: use the input as DER directly
          case 7425:
              // Example: Count 1200 resizes derContent to 1200 and copies the raw input slice, so
              // the key parsers see the bytes exactly as given.
              contentSize = Count;
              byte[][] derContentRef2 = new byte[1][];
              system.fpc_initialize_array_dynarr(derContentRef2, 0);
              derContentRef2[0] = derContent;
              SBUtils.setLength(derContentRef2, contentSize);
              derContent = derContentRef2[0];
              SBUtils.sbMove(Buffer, StartIndex, derContent, 0, (derContent != null ? derContent.length : 0));
         
          break;
          default:
     
            return result;
        }
    }
    try {
      // Tries the plain structure first; only when it fails is the same data parsed as an
      // encrypted structure, whose failure code is returned as is.
      result = FKeyInfo.loadFromBuffer(derContent, 0, contentSize);
      if (result == 0)
        FAlgorithm = (int)28682;
      else
      {
        result = FEncryptedKeyInfo.loadFromBuffer(derContent, 0, contentSize);
        if (result != 0)
        {
    
          return result;
        }
        // On success processEncryptedInfo decrypts, loads FKeyInfo and sets FAlgorithm itself.
        result = processEncryptedInfo(Passphrase);
      }
  
    } finally {
        // Runs on every exit path, including the early return above, to release derContent.
        byte[][] derContentRef3 = new byte[1][];
        system.fpc_initialize_array_dynarr(derContentRef3, 0);
        derContentRef3[0] = derContent;
        SBUtils.releaseArray(derContentRef3);
        byte[] derContentReleased = derContentRef3[0];
    }
    return result;
  }
	
	  /**
	   * Decrypts FEncryptedKeyInfo.FEncryptedData with Password and parses the plaintext into
	   * FKeyInfo; returns 0x2303 for an algorithm neither PBE nor RC4 handles, 0x2306, 0x2304 or
	   * 0x2307 for PBE failures, otherwise the FKeyInfo parse result.
	   */
	  final int processEncryptedInfo(String Password)
	  {
	    int result = 0;
	    TRC4Context ctxRc4 = new TRC4Context();
	    TElPKCS5PBE PBE;
	    byte[] buf = new byte[0];
	    byte[] keyRc4 = new byte[0];

	    if (!TElPKCS5PBE.isAlgorithmSupported(TElPKCS5PBE.class, FEncryptedKeyInfo.FEncryptionAlgorithm))
	    {
	      // OIDs the PBE does not accept are tried only as RC4, recognised when getAlgorithmByOID
	      // yields 28673.
	      if (SBConstants.getAlgorithmByOID(FEncryptedKeyInfo.FEncryptionAlgorithm, false) != 28673)
	      {

	        return 0x2303;
	      }
	      // RC4 key is the MD5 digest of the password
	      byte[] key = SBUtils.digestToBinary128(SBMD.hashMD5(SBUtils.bytesOfString(Password)));
	      // Exactly the 16 digest bytes form the RC4 key.
	      byte[][] keyRc4Ref = new byte[1][];
	      system.fpc_initialize_array_dynarr(keyRc4Ref, 0);
	      keyRc4Ref[0] = keyRc4;
	      SBUtils.setLength(keyRc4Ref, 16);
	      keyRc4 = keyRc4Ref[0];
	      SBUtils.sbMove(key, 0, keyRc4, 0, 16);
	      SBRC4.initialize(ctxRc4, keyRc4);
	      byte[][] bufRef = new byte[1][];
	      system.fpc_initialize_array_dynarr(bufRef, 0);
	      bufRef[0] = buf;
	      byte[] encData = FEncryptedKeyInfo.FEncryptedData;
	      // RC4 output is as long as its input, so buf gets the ciphertext length; a null
	      // ciphertext gives length 0.
	      SBUtils.setLength(bufRef, ((encData != null ? encData.length : 0)));
	      buf = bufRef[0];
	      byte[] encData1 = FEncryptedKeyInfo.FEncryptedData;
	      int outSz = ((encData1 != null ? encData1.length : 0));
	      byte[] encData2 = FEncryptedKeyInfo.FEncryptedData;
	      byte[][] bufRef2 = new byte[1][];
	      system.fpc_initialize_array_dynarr(bufRef2, 0);
	      bufRef2[0] = buf;
	      SBRC4.decrypt(ctxRc4, encData2, bufRef2, outSz);
	      buf = bufRef2[0];
	      // Recorded so that saveToBuffer picks the RC4 branch again.
	      FAlgorithm = (int)28673;
	    }
	    else
	    {
	      try {
	        // The constructor can throw for unsupported algorithms or bad parameters; the catches
	        // below turn those into return codes.
	        PBE = new TElPKCS5PBE(FEncryptedKeyInfo.FEncryptionAlgorithm, FEncryptedKeyInfo.FEncryptionAlgorithmParams);
	  
	        try {
	            int size = 0;
                byte[] encryptedData = FEncryptedKeyInfo.FEncryptedData;
                byte[] encryptedData1 = FEncryptedKeyInfo.FEncryptedData;
                int len = ((encryptedData1 != null ? encryptedData1.length : 0));
                int[] sizeRef = new int[]{size};
                // The first decrypt runs with an empty buf only to obtain a size in sizeRef; buf
                // is then sized to it, decrypted into, and trimmed to the size the second call
                // reports.
                PBE.decrypt(encryptedData, 0,
	            len, buf, 0, sizeRef, Password);
	            size = sizeRef[0];
	            byte[][] bufRef3 = new byte[1][];
	            system.fpc_initialize_array_dynarr(bufRef3, 0);
	            bufRef3[0] = buf;
	            SBUtils.setLength(bufRef3, size);
	            buf = bufRef3[0];
	            byte[] encryptedData2 = FEncryptedKeyInfo.FEncryptedData;
	            byte[] encryptedData3 = FEncryptedKeyInfo.FEncryptedData;
	            int len1 = ((encryptedData3 != null ? encryptedData3.length : 0));
	            int[] sizeRef1 = new int[]{size};
	            PBE.decrypt(encryptedData2, 0, len1, buf, 0, sizeRef1, Password);
	            size = sizeRef1[0];
	            byte[][] bufRef4 = new byte[1][];
	            system.fpc_initialize_array_dynarr(bufRef4, 0);
	            bufRef4[0] = buf;
	            SBUtils.setLength(bufRef4, size);
	            buf = bufRef4[0];
	            FAlgorithm = (int)PBE.getAlgorithm();
	            // Ordinal 1 marks the scheme version that saving reproduces with FUseNewFeatures
	            // set; any other version clears it.
	            switch (PBE.getVersion().fpcOrdinal())
	            {
	                case 1:
	                    FUseNewFeatures = ((boolean)(true));
	                    break;
	                default:
	                    FUseNewFeatures = ((boolean)(false));
	            }
	        }
	        finally
	        {
	            // The PBE is released in this finally, before any catch below maps an exception to
	            // a code.
	            Object[] pbeRef = new Object[]{PBE};
	            SBUtils.freeAndNil(pbeRef);
	            PBE = (TElPKCS5PBE)pbeRef[0];
	        }
	      } catch (EElPKCS5UnsupportedError e) 			
	      {
	        return 0x2303;
	      }
	      catch (EElPKCS5InvalidParameterError e)
	      {
	        return 0x2306;
	      }
	      catch (Exception e)
	      {
	        // A wrong-password exception becomes 0x2304; every other exception becomes 0x2307, and
	        // the nonzero result skips parsing.
	        result = e instanceof EElPKCS5InvalidPasswordError ? (int)0x2304 : (int)0x2307;
	      }
	    }
	    if (result == 0)
	    {
	      // Only reached when decryption set no error code.
	      result = FKeyInfo.loadFromBuffer(buf, 0, (buf != null ? buf.length : 0));
	      // The RC4 branch checks nothing about the password, so a wrong one surfaces only as a
	      // parse failure; mapping 0x2301 to 0x2304 reports it like the PBE wrong-password case.
	      if (result == 0x2301)
	        result = (int)0x2304;
	    }
	    return result;
	  }
	  
	  /**
	   * Builds the PBE used on save from the stored FAlgorithm and FUseNewFeatures, read through
	   * parentFp.self; any throwable yields null, which saveToBuffer turns into 0x2303.
	   */
	  public static  final TElPKCS5PBE setupEncryption(PKCS8SaveToBufferNestedVars parentFp)
	  {
	    TElPKCS5PBE result = null;
	    try {
	      result = new TElPKCS5PBE(parentFp.self.FAlgorithm, (int)28929, parentFp.self.FUseNewFeatures);
	    }
	    catch (Throwable e)
	    {
	      // null signals that encryption could not be set up
	    }
	    return result;
	  }
	  
	  /**
	   * Count[0] holds the space available on entry and is set to the needed size on every path
	   * that reaches the copy; when it is too small nothing is copied and 8968 is returned.
	   * Example: Count[0] of 0 returns 8968 with Count[0] set to the size, which is how
	   * saveToStream sizes its buffer.
	   */
	  public final int saveToBuffer(byte[] Buffer, int StartIndex, int [] Count, String Passphrase, boolean UsePEMEnvelope)
	      throws EElCertStorageError, EElCryptoProviderError, EElECError,
	      EElHashFunctionError, EElPublicKeyAsyncCalculatorError,
	      EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error,
	      EElPKCS11ModuleError, NoSuchFieldException
	  {
	    PKCS8SaveToBufferNestedVars nestedVars = new  PKCS8SaveToBufferNestedVars();

	    int result = 0;
	    TElPKCS5PBE PBE;
	    TRC4Context ctxRc4 = new TRC4Context();
	    byte[] buf = new byte[0];
	    byte[] buf2 = new byte[0];
	    nestedVars.self = this;
	    // A key with no algorithm identifier can't be serialized, so this returns 0x2303 without
	    // touching Count.
	    if (((nestedVars.self.FKeyInfo.FPrivateKeyAlgorithm != null ? nestedVars.self.FKeyInfo.FPrivateKeyAlgorithm.length : 0)) == 0)
	      return (int)0x2303;
	    
	    // A null passphrase and an empty one both mean an unencrypted save.
	    boolean encrypt = ((boolean)(!(  (Passphrase == null ? 0 : Passphrase.length()) == 0)));
	    int sz;
	    int sz2;
	    String pemHeader;
	    if (!encrypt) 
	    { 
	        sz2 = 0;
	        int[] sizeRef = new int[]{sz2};
	        // Two-pass serialization: the call with an empty buf2 yields the size, buf2 is sized
	        // to it, written, and trimmed to the final size.
	        nestedVars.self.FKeyInfo.saveToBuffer(buf2, 0, sizeRef);
	        sz2 = sizeRef[0];
	        byte[][] buf2Ref = new byte[1][];
	        system.fpc_initialize_array_dynarr(buf2Ref, 0);
	        buf2Ref[0] = buf2;
	        SBUtils.setLength(buf2Ref, sz2);
	        buf2 = buf2Ref[0];
	        int[] sizeRef1 = new int[]{sz2};
	        nestedVars.self.FKeyInfo.saveToBuffer(buf2, 0, sizeRef1);
	        sz2 = sizeRef1[0];
	        byte[][] buf2Ref1 = new byte[1][];
	        system.fpc_initialize_array_dynarr(buf2Ref1, 0);
	        buf2Ref1[0] = buf2;
	        SBUtils.setLength(buf2Ref1, sz2);
	        buf2 = buf2Ref1[0];
	        pemHeader = "PRIVATE KEY";
	    }
	    else
	    {
	        // Any algorithm other than the RC4 value goes through the PBE built by
	        // setupEncryption.
	        if (nestedVars.self.FAlgorithm != 0x7001)
	        {
	          sz = 0;
	          int[] sizeRef2 = new int[]{sz};
	          nestedVars.self.FKeyInfo.saveToBuffer(buf, 0, sizeRef2);
	          sz = sizeRef2[0];
	          byte[][] bufRef = new byte[1][];
	          system.fpc_initialize_array_dynarr(bufRef, 0);
	          bufRef[0] = buf;
	          SBUtils.setLength(bufRef, sz);
	          buf = bufRef[0];
	          int[] sizeRef3 = new int[]{sz};
	          nestedVars.self.FKeyInfo.saveToBuffer(buf, 0, sizeRef3);
	          sz = sizeRef3[0];
	          byte[][] bufRef2 = new byte[1][];
	          system.fpc_initialize_array_dynarr(bufRef2, 0);
	          bufRef2[0] = buf;
	          SBUtils.setLength(bufRef2, sz);
	          buf = bufRef2[0];
	          PBE = setupEncryption(nestedVars);
	          if (PBE == null)
	          {
	        	  return (int)0x2303;
	          }
	          sz2 = 0;
	          try {
	          try {
	          int[] sizeRef3_ = new int[]{sz2};
	          // Same two-pass pattern: the first encrypt sizes buf2, the second fills it.
	          PBE.encrypt(buf, 0, sz, buf2, 0, sizeRef3_, Passphrase);
	          sz2 = sizeRef3_[0];
	          byte[][] buf2Ref = new byte[1][];
	          system.fpc_initialize_array_dynarr(buf2Ref, 0);
	          buf2Ref[0] = buf2;
	          SBUtils.setLength(buf2Ref, sz2);
	          buf2 = buf2Ref[0];
	          int[] sizeRef4 = new int[]{sz2};
	          PBE.encrypt(buf, 0, sz, buf2, 0, sizeRef4, Passphrase);
	          sz2 = sizeRef4[0];
	          byte[][] buf2Ref2 = new byte[1][];
	          system.fpc_initialize_array_dynarr(buf2Ref2, 0);
	          buf2Ref2[0] = buf2;
	          SBUtils.setLength(buf2Ref2, sz2);
	          buf2 = buf2Ref2[0];
	          // The PBE's own OID and parameters are stored with the ciphertext, so a later load
	          // rebuilds the same scheme from them.
	          byte[] encAlgOid = SBUtils.cloneArray(PBE.getEncryptionAlgorithmOID());
	          nestedVars.self.FEncryptedKeyInfo.FEncryptionAlgorithm = encAlgOid;
	          byte[] encAlgParams = SBUtils.cloneArray(PBE.getEncryptionAlgorithmParams());
	          nestedVars.self.FEncryptedKeyInfo.FEncryptionAlgorithmParams = encAlgParams;
	        
	          byte[] encData = SBUtils.cloneArray(buf2);
	          nestedVars.self.FEncryptedKeyInfo.FEncryptedData = encData;
	          }
	          finally
	          {
	            Object[] pbeRef = new Object[]{PBE};
	            SBUtils.freeAndNil(pbeRef);
	            PBE = (TElPKCS5PBE)pbeRef[0];
	          }
	          } catch (Throwable e)
	          {
	            // Any throwable from encrypting or storing the results returns 0x2303 and leaves
	            // Count unchanged.
	            return (int)0x2303;
	          }  
	        }
	        else
	        {
	          sz = 0;
	          int[] sizeRef3_ = new int[]{sz};
	          nestedVars.self.FKeyInfo.saveToBuffer(buf, 0, sizeRef3_);
	          sz = sizeRef3_[0];
	          byte[][] bufRef2 = new byte[1][];
	          system.fpc_initialize_array_dynarr(bufRef2, 0);
	          bufRef2[0] = buf;
	          SBUtils.setLength(bufRef2, sz);
	          buf = bufRef2[0];
	          int[] sizeRef4 = new int[]{sz};
	          nestedVars.self.FKeyInfo.saveToBuffer(buf, 0, sizeRef4);
	          sz = sizeRef4[0];
	          byte[][] bufRef3 = new byte[1][];
	          system.fpc_initialize_array_dynarr(bufRef3, 0);
	          bufRef3[0] = buf;
	          SBUtils.setLength(bufRef3, sz);
	          buf = bufRef3[0];
	          // Same MD5-of-passphrase derivation as processEncryptedInfo, so this output loads
	          // back through its RC4 branch.
	          byte[] key = SBUtils.digestToBinary128(SBMD.hashMD5(SBUtils.bytesOfString(Passphrase)));
	          SBRC4.initialize(ctxRc4, key);
	          byte[][] encDataRef = new byte[1][];
	          system.fpc_initialize_array_dynarr(encDataRef, 0);
	          encDataRef[0] = nestedVars.self.FEncryptedKeyInfo.FEncryptedData;
	          // FEncryptedData is resized to sz before the copy below, since the RC4 output is
	          // exactly as long as the serialized key.
	          SBUtils.setLength(encDataRef, sz);
	          nestedVars.self.FEncryptedKeyInfo.FEncryptedData = encDataRef[0];
	          byte[][] buf2Ref3 = new byte[1][];
	          system.fpc_initialize_array_dynarr(buf2Ref3, 0);
	          buf2Ref3[0] = buf2;
	          SBUtils.setLength(buf2Ref3, sz);
	          buf2 = buf2Ref3[0];
	          byte[][] buf2Ref4 = new byte[1][];
	          system.fpc_initialize_array_dynarr(buf2Ref4, 0);
	          buf2Ref4[0] = buf2;
	          SBRC4.encrypt(ctxRc4, buf, buf2Ref4, sz);
	          buf2 = buf2Ref4[0];
	          SBUtils.sbMove(buf2, 0, nestedVars.self.FEncryptedKeyInfo.FEncryptedData, 0, sz);
	          byte[][] buf2Ref5 = new byte[1][];
	          system.fpc_initialize_array_dynarr(buf2Ref5, 0);
	          buf2Ref5[0] = buf2;
	          SBUtils.releaseArray(buf2Ref5, true);
	          buf2 = buf2Ref5[0];
	          // RC4 takes no parameters, so empty params are stored with the RC4 OID, which lets
	          // getAlgorithmByOID route it to the RC4 branch on load.
	          byte[] emptyParams = SBUtils.emptyArray();
	          nestedVars.self.FEncryptedKeyInfo.FEncryptionAlgorithmParams = emptyParams;

	          byte[] rc4Oid = TByteArrayConst.assign(SBConstants.SB_OID_RC4);
	          nestedVars.self.FEncryptedKeyInfo.FEncryptionAlgorithm = rc4Oid;
	        }
	        sz2 = 0;
	        int[] sizeRef5 = new int[]{sz2};
	        // Both encrypted branches end by serializing the envelope into buf2 with the two-pass
	        // pattern; sz2 then holds its length.
	        nestedVars.self.FEncryptedKeyInfo.saveToBuffer(buf2, 0, sizeRef5);
	        sz2 = sizeRef5[0];
	        byte[][] buf2Ref6 = new byte[1][];
	        system.fpc_initialize_array_dynarr(buf2Ref6, 0);
	        buf2Ref6[0] = buf2;
	        SBUtils.setLength(buf2Ref6, sz2);
	        buf2 = buf2Ref6[0];
	        int[] sizeRef6 = new int[]{sz2};
	        nestedVars.self.FEncryptedKeyInfo.saveToBuffer(buf2, 0, sizeRef6);
	        sz2 = sizeRef6[0];
	        pemHeader = "ENCRYPTED PRIVATE KEY";
	    }
	    // Without PEM the DER bytes in buf2 are copied as they are.
	    if (!UsePEMEnvelope)
	    {
	        if (Count[0] >= sz2)
	        {
	          SBUtils.sbMove(buf2, 0, Buffer, StartIndex, sz2);
	          byte[][] buf2Ref7 = new byte[1][];
	          system.fpc_initialize_array_dynarr(buf2Ref7, 0);
	          buf2Ref7[0] = buf2;
	          SBUtils.releaseArray(buf2Ref7);
	          byte[] buf2Released = buf2Ref7[0];
	          result = (int)0;
	        }
	        else
	          result = (int)8968;
	        Count[0] = (int)sz2;
	    }
	    else
	    {
	        // PEM encoding also runs twice, first to size buf and then to fill it, under the
	        // pemHeader chosen by whether the key was encrypted.
	        sz = 0;
	        byte[][] bufRef4 = new byte[1][];
	        system.fpc_initialize_array_dynarr(bufRef4, 0);
	        bufRef4[0] = buf;
	        int[] sizeRef7 = new int[]{sz};
	        SBPEM.encode(buf2, bufRef4, sizeRef7,
	        		pemHeader, false, "");
	        buf = bufRef4[0];
	        sz = sizeRef7[0];
	        byte[][] bufRef5 = new byte[1][];
	        system.fpc_initialize_array_dynarr(bufRef5, 0);
	        bufRef5[0] = buf;
	        SBUtils.setLength(bufRef5, sz);
	        buf = bufRef5[0];
	        byte[][] bufRef6 = new byte[1][];
	        system.fpc_initialize_array_dynarr(bufRef6, 0);
	        bufRef6[0] = buf;
	        int[] sizeRef8 = new int[]{sz};
	        SBPEM.encode(buf2, bufRef6, sizeRef8, pemHeader, false, "");
	        buf = bufRef6[0];
	        sz = sizeRef8[0];
	        if (Count[0] >= sz)
	        {
	          SBUtils.sbMove(buf, 0, Buffer, StartIndex, sz);
	          byte[][] bufRef7 = new byte[1][];
	          system.fpc_initialize_array_dynarr(bufRef7, 0);
	          bufRef7[0] = buf;
	          SBUtils.releaseArray(bufRef7);
	          byte[] bufReleased = bufRef7[0];
	          result = (int)0;
	        }
	        else
	          result = (int)8968;
	        Count[0] = (int)sz;
	    }
	    return result;
	  }
	  
	  /**
	   * Reads through streamToBuffer and loads the whole resulting buffer, so its length, not
	   * Count, bounds the parse.
	   */
	  public final int loadFromStream(InputStream Stream, String Passphrase, int Count)
	  {
	    byte[] buf;
	    int result = 0;

	    buf = SBUtils.streamToBuffer(Stream, Count);
	    result = loadFromBuffer(buf, 0, (buf != null ? buf.length : 0), Passphrase);
	 
	    return result;
	  }
	  
	  public final int loadFromStream(TElStream Stream, String Passphrase, int Count)
	  {
	    int result = 0;
	    byte[] buf = new byte[0];

	    // Count 0 means the rest of the stream: length 1200 at position 200 gives Count 1000.
	    if (Count == 0)
	    {
	      long position = Stream.getPosition();
		  Count = (int)(Stream.getLength() - position);
	    }
	    byte[][] bufRef = new byte[1][];
	    system.fpc_initialize_array_dynarr(bufRef, 0);
	    bufRef[0] = buf;
	    SBUtils.setLength(bufRef, Count);
	    buf = bufRef[0];
	    // Nothing left to read, or a negative Count, returns 0x2302 without reading.
	    if (Count <= 0)
	    {
	      result = (int)0x2302;
	    }
	    else
	    {
	      Stream.read(buf, 0, (buf != null ? buf.length : 0));
	      result = loadFromBuffer(buf, 0, (buf != null ? buf.length : 0), Passphrase);
	    }
	    return result;
	  }
	  
	  /**
	   * Calls saveToBuffer first with an empty buffer only to learn the size, ignoring its result,
	   * then again with a buffer of that size; the second call's result is returned.
	   */
	  public final int saveToStream(OutputStream Stream, String Passphrase, boolean UsePEMEnvelope)
	      throws EElCertStorageError, EElCryptoProviderError, EElECError,
	      EElHashFunctionError, EElPublicKeyAsyncCalculatorError,
	      EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error,
	      EElPKCS11ModuleError, IOException, NoSuchFieldException
	  {
	    int result = 0;
	    byte[] buf = new byte[0];
	    int size = 0;
	    int[] sizeRef = new int[]{size};
	    saveToBuffer(buf, 0, sizeRef, Passphrase, UsePEMEnvelope);
	    size = sizeRef[0];
	    byte[][] bufRef = new byte[1][];
	    system.fpc_initialize_array_dynarr(bufRef, 0);
	    bufRef[0] = buf;
	    SBUtils.setLength(bufRef, size);
	    buf = bufRef[0];
	    int[] sizeRef2 = new int[]{size};
	    result = saveToBuffer(buf, 0, sizeRef2, Passphrase, UsePEMEnvelope);
	    size = sizeRef2[0];
	    // The buffer is converted with byteArrayToJByteArray for the OutputStream and released
	    // after writing.
	    Stream.write(SBUtils.byteArrayToJByteArray(buf), 0, size);
	    byte[][] bufRef2 = new byte[1][];
	    system.fpc_initialize_array_dynarr(bufRef2, 0);
	    bufRef2[0] = buf;
	    SBUtils.releaseArray(bufRef2);
	    byte[] bufReleased = bufRef2[0];
	    return result;
	  }
	  
	  /**
	   * Same two-call sizing as the OutputStream overload, writing the buffer directly to the
	   * TElStream.
	   */
	  public final int saveToStream(TElStream Stream, String Passphrase, boolean UsePEMEnvelope)
	      throws EElCertStorageError, EElCryptoProviderError, EElECError,
	      EElHashFunctionError, EElPublicKeyAsyncCalculatorError,
	      EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error,
	      EElPKCS11ModuleError, NoSuchFieldException
	  {
	    int result = 0;
	    byte[] buf = new byte[0];
	    int size = 0;
	    int[] sizeRef = new int[]{size};
	    saveToBuffer(buf, 0, sizeRef, Passphrase, UsePEMEnvelope);
	    size = sizeRef[0];
	    byte[][] bufRef = new byte[1][];
	    system.fpc_initialize_array_dynarr(bufRef, 0);
	    bufRef[0] = buf;
	    SBUtils.setLength(bufRef, size);
	    buf = bufRef[0];
	    int[] sizeRef2 = new int[]{size};
	    result = saveToBuffer(buf, 0, sizeRef2, Passphrase, UsePEMEnvelope);
	    size = sizeRef2[0];
	    Stream.write(buf, 0, size);
	    return result;
	  }
	  
	  
	  public static void fpc_init_typed_consts_helper() {
	  }
	}
