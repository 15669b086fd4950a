/*
 * Wraps a DSA key held by a crypto provider: FKey stores the domain parameters P, Q, G, the public
 * value Y and the private value X as named key properties, and nearly every method reads or writes
 * those properties rather than fields of its own. Loading goes from raw DER, PEM, XML or an
 * algorithm identifier into FKey, and saving reverses this, with the PEM, PKCS#8 and XML encoders
 * chosen by the FPEMEncode, FStoreFormat and FPassphrase state. Several buffer-based methods use a
 * two-call convention: a call with size 0 reports the needed length, and a second call fills a
 * buffer of that size. Key generation runs either directly or on a self-freeing working thread,
 * and once beginGenerate raises FBusy, several setters and both generate overloads silently do
 * nothing. The static create methods reach the constructors through procedure-variable objects
 * bound by method name.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * The class keeps only the format flags and the passphrase itself; every key value lives in FKey,
 * so the getters return whatever the provider holds at the moment of the call.
 */
public class TElDSAKeyMaterial extends TElPublicKeyMaterial
{
  static
  {
    // Runs the typed-constant initialiser, whose body is empty, when the class is loaded.
    fpc_init_typed_consts_helper();
  }

  /**
   * Creates the provider key through FProvider right after super(Prov), so FProvider must be
   * usable by then. The key format then defaults to FIPS, strict DSA validation is switched off
   * and the passphrase is emptied.
   */
  public TElDSAKeyMaterial(TElCustomCryptoProvider Prov)
  {
    super(Prov);
    FKey = FProvider.createKey(29698, 0, null);
    FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
    // Strict validation is stored as a boolean buffer and starts false. setStrictKeyValidation
    // changes it later, and getStrictKeyValidation reads the same property back.
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), SBCryptoProvUtils.getBufferFromBool(false));
    FPassphrase = "";
  }

  /**
   * Same set-up as the single-provider constructor, except that the manager is also handed to the
   * superclass.
   */
  public TElDSAKeyMaterial(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
  {
    super(Manager, Prov);
    FKey = FProvider.createKey(29698, 0, null);
    FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), SBCryptoProvUtils.getBufferFromBool(false));
    FPassphrase = "";
  }

  /**
   * Passes a null provider up, yet the next line calls FProvider.createKey, so this form works
   * only if the superclass fills FProvider when it is given null.
   */
  public TElDSAKeyMaterial()
  {
    super(null);
    FKey = FProvider.createKey(29698, 0, null);
    FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), SBCryptoProvUtils.getBufferFromBool(false));
    FPassphrase = "";
  }

  @Override
  public void Destroy()
  {
    super.Destroy();
  }

  /**
   * Restores the three format flags to their defaults (no PEM, FIPS, raw store) and leaves FKey
   * and the passphrase untouched. loadSecret calls it before parsing.
   */
  protected final void reset()
  {
    FPEMEncode = false;
    FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
    FStoreFormat = TSBKeyStoreFormat.ksfRaw;
  }

  @Override
  public boolean getValid()
  {
    return FKey.getIsValid();
  }

  @Override
  public int getBits()
  {
    return FKey.getBits();
  }

  /**
   * Reads the Q-size property as an integer, with 0 passed as the fallback when the provider
   * returns no buffer.
   */
  public final int getQBits()
  {
    return SBCryptoProvUtils.getIntegerPropFromBuffer(FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_QBITS), null), 0);
  }

  /**
   * The hash is stored as an OID. This getter maps the OID back to an algorithm code, and
   * setHashAlgorithm performs the reverse mapping, so both rely on the same code table in
   * SBConstants.
   */
  public final int getHashAlgorithm()
  {
    return SBConstants.getAlgorithmByOID(FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), null), false);
  }

  public final void setHashAlgorithm(int Value)
  {
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(Value));
  }

  /**
   * Ignored while FBusy is set. The value is kept both in FPassphrase, which the PEM and PKCS#8
   * paths read, and in the key's passphrase property as bytes, so the two stay in step only
   * through this setter.
   */
  public final void setPassphrase(String Value)
  {
    if (!FBusy)
    {
      FPassphrase = Value;
      FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYPASSPHRASE), SBUtils.bytesOfString(FPassphrase));
    }
  }

  /**
   * Takes effect only while no asynchronous generation holds FBusy. saveSecret reads the flag to
   * decide whether to wrap the output in PEM.
   */
  public final void setPEMEncode(boolean Value)
  {
    if (!FBusy)
      FPEMEncode = Value;
  }

  /**
   * Ignored while FBusy is set. Otherwise the boolean is written as a buffer into the provider's
   * strict-validation property.
   */
  public final void setStrictKeyValidation(boolean Value)
  {
    if (!FBusy)
      FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), SBCryptoProvUtils.getBufferFromBool(Value));
  }

  public final boolean getStrictKeyValidation()
  {
    return SBCryptoProvUtils.getBoolFromBuffer(FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION), null), false);
  }

  /**
   * Each getter returns the provider's property buffer as is. The buffer may be null or empty when
   * that part is not loaded, which is why callers in this class count null as length 0.
   */
  public final byte[] getP()
  {
    return FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
  }

  public final byte[] getQ()
  {
    return FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
  }

  public final byte[] getG()
  {
    return FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
  }

  public final byte[] getX()
  {
    return FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
  }

  public final byte[] getY()
  {
    return FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
  }

  /**
   * The setters write straight to FKey and do no checks here. Setting one part does not touch the
   * others; for example, setX leaves Y as it was, so a caller building a full key sets each part
   * it needs.
   */
  public final void setP(byte[] Value)
  {
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), Value);
  }

  public final void setQ(byte[] Value)
  {
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), Value);
  }

  public final void setG(byte[] Value)
  {
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), Value);
  }

  public final void setY(byte[] Value)
  {
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), Value);
  }

  public final void setX(byte[] Value)
  {
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), Value);
  }

  /**
   * Builds a progress callback and a parameter list that carries QBits, then asks the provider key
   * to generate with PBits. With no working thread the callback is an empty procvar; otherwise it
   * is bound by name to the thread's progressHandler(long, long, TObject), so progress flows only
   * for generation started by beginGenerate.
   */
  protected void internalGenerate(int PBits, int QBits)
    throws EElCryptoProviderError, EElECError, EElSymmetricCryptoError, EElUnicodeError, NoSuchFieldException
  {
    TSBProgressFunc ProgressFunc;
    TElCPParameters Pars;
    ProgressFunc = new TSBProgressFunc();
    // The new procvar is deep-copied into the existing ProgressFunc object rather than assigned to
    // it, which is the copy convention for procvar values throughout.
    if (FWorkingThread == null)
      ((TSBProgressFunc) new TSBProgressFunc()).fpcDeepCopy(ProgressFunc);
    else
      ((TSBProgressFunc) new TSBProgressFunc((TElPublicKeyMaterialWorkingThread) FWorkingThread, "progressHandler", new Class[]{long.class, long.class, TObject.class})).fpcDeepCopy(ProgressFunc);
    Pars = new TElCPParameters();
    try
    {
      // QBits goes in as an integer buffer even when it is 0, which is the value the
      // single-argument overload passes.
      Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_QBITS), SBCryptoProvUtils.getBufferFromInteger(QBits), (byte) 0);
      FKey.generate(PBits, Pars, ProgressFunc, null);
    }
    finally
    {
      // Runs even if generate throws, so the parameter list is freed on every path. freeAndNil
      // takes a one-element array so that it can clear the reference, and the slot is copied back
      // into Pars.
      Object[] parsRef = {Pars};
      SBUtils.freeAndNil(parsRef);
      Pars = (TElCPParameters) parsRef[0];
    }
  }

  /**
   * Generates with the given size for P and a QBits of 0.
   */
  @Override
  protected void internalGenerate(int Bits)
    throws EElCryptoProviderError, EElECError, EElSymmetricCryptoError, EElUnicodeError, NoSuchFieldException
  {
    this.internalGenerate(Bits, 0);
  }

  /**
   * Synchronous generation. While FBusy is set the call does nothing, so during beginGenerate it
   * neither waits nor fails.
   */
  public void generate(int PBits, int QBits)
    throws EElCryptoProviderError, EElECError, EElSymmetricCryptoError, EElUnicodeError, NoSuchFieldException
  {
    if (!FBusy)
      internalGenerate(PBits, QBits);
  }

  @Override
  public void generate(int Bits)
    throws EElCryptoProviderError, EElECError, EElSymmetricCryptoError, EElUnicodeError, NoSuchFieldException
  {
    if (!FBusy)
      internalGenerate(Bits);
  }

  /**
   * Starts generation on a working thread and returns at once. Both async flags are cleared and
   * FBusy is raised before the thread starts, which blocks the guarded setters and the synchronous
   * generate in the meantime. A second call while busy is ignored.
   */
  public void beginGenerate(int PBits, int QBits)
  {
    if (!FBusy)
    {
      FAsyncOperationFinished = false;
      FAsyncOperationSucceeded = false;
      FBusy = true;
      FWorkingThread = new TElPublicKeyMaterialWorkingThread(this);
      ((TElPublicKeyMaterialWorkingThread) FWorkingThread).setBits(PBits);
      ((TElPublicKeyMaterialWorkingThread) FWorkingThread).setQBits(QBits);
      // With free-on-terminate set, the thread disposes of itself when it finishes, so this object
      // must not free FWorkingThread.
      FWorkingThread.setFreeOnTerminate(true);
      FWorkingThread.resume();
    }
  }

  /**
   * Reads a DSAKeyValue element, the counterpart of saveToXML, with children P, Q, G, Y and an
   * optional X. clear runs before parsing, so whatever clear resets is gone even if the XML is
   * then rejected.
   */
  @Override
  public void loadFromXML(String Str)
    throws EElCryptoKeyError, EElPublicKeyCryptoError
  {
    int OutSize;
    byte[][] v = new byte[0][];
    system.fpc_initialize_array_dynarr(v, 0);
    byte[] OutBuf;
    
    OutBuf = new byte[0];
    this.clear();
    String[] names = new String[5];
    system.fpc_initialize_array_unicodestring(names, 0);
    names[0] = "P";
    names[1] = "Q";
    names[2] = "G";
    names[3] = "Y";
    names[4] = "X";
    v = SBPublicKeyCrypto.parseXmlString(Str, "DSAKeyValue", names);
    // Requires exactly five entries, with P, Q, G and Y non-empty; only X may be empty. A null
    // result from the parser counts as length 0 and short-circuits to the error before any element
    // is indexed.
    if ( ( (v != null) ? v.length : 0) != 5 || ( ( (v[0] != null) ? v[0].length : 0) == 0) || ( ( (v[1] != null) ? v[1].length : 0) == 0) || ( ( (v[2] != null) ? v[2].length : 0) == 0) || ( ( (v[3] != null) ? v[3].length : 0) == 0) )
      throw new EElPublicKeyCryptoError("Invalid XML string");

    OutSize = 0;
    // Without X only the public part is loaded
    if ( ( (v[4] != null) ? v[4].length : 0) <= 0)
      importPublicKey(v[0], 0, (v[0] != null ? v[0].length : 0), v[1], 0, (v[1] != null ? v[1].length : 0), v[2], 0, (v[2] != null ? v[2].length : 0), v[3], 0, (v[3] != null ? v[3].length : 0));
    else
    {
      byte[][] encRef;
      int[] outSizeRef;
      encRef = new byte[1][];
      system.fpc_initialize_array_dynarr(encRef, 0);
      encRef[0] = OutBuf;
      outSizeRef = new int[]{OutSize};
      // With an empty buffer and OutSize 0, this call reports the needed length in OutSize. That
      // length sizes OutBuf for the second call.
      SBDSA.encodePrivateKey(v[0], v[1], v[2], v[3], v[4], encRef, outSizeRef);
      OutBuf = encRef[0];
      OutSize = outSizeRef[0];
      byte[][] trimRef = new byte[1][];
      system.fpc_initialize_array_dynarr(trimRef, 0);
      trimRef[0] = OutBuf; 
      SBUtils.setLength(trimRef, OutSize);
      OutBuf = trimRef[0];
      byte[][] encRef2;
      int[] outSizeRef2;
      encRef2 = new byte[1][];
      system.fpc_initialize_array_dynarr(encRef2, 0);
      encRef2[0] = OutBuf;
      outSizeRef2 = new int[]{OutSize};
      // The second call fills the sized buffer. Only this call's result decides the outcome, and
      // false rejects the XML as an invalid secret key.
      boolean encoded = SBDSA.encodePrivateKey(v[0], v[1], v[2], v[3],
          v[4], encRef2, outSizeRef2);
      OutBuf = encRef2[0];
      OutSize = outSizeRef2[0];
      if (!encoded)
        throw new EElPublicKeyCryptoError("Invalid secret key");
    else
      FKey.importSecret(OutBuf, 0, OutSize, null);
      // After the blob has been imported as the secret, the temporary DER buffer is released.
      byte[][] secretRef = new byte[1][];
      system.fpc_initialize_array_dynarr(secretRef, 0);
      secretRef[0] = OutBuf;
      SBUtils.releaseArray(secretRef);
      byte[] releasedSecret = secretRef[0];
    }
  }

  /**
   * Accepts either raw secret bytes or PEM. The format flags are reset to FIPS and raw store
   * first. PEM is decoded with the configured FPassphrase, in two passes. This override declares
   * no checked exceptions, so everything the helpers throw leaves unchanged through rethrow.
   */
  @Override
  public void loadSecret(byte[] Buffer, int Index, int Size)
  {
    try
    {
    byte[] PlainKey;
    int PlainSize;
    int R;
    byte[] TmpBuf;
    String Header;
    
    PlainKey = new byte[0];
    TmpBuf = new byte[0];
    Header = "";
    this.reset();
    FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
    FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    // Non-PEM input is taken as is: Size bytes starting at Index are copied into PlainKey and
    // later imported as the secret.
    if (!isPEM(Buffer, Index, Size))
    {
      byte[][] plainKeyRef;
      
      plainKeyRef = new byte[1][];
      system.fpc_initialize_array_dynarr(plainKeyRef, 0);
      plainKeyRef[0] = PlainKey;
      SBUtils.setLength(plainKeyRef, Size);
      PlainKey = plainKeyRef[0];
      SBUtils.sbMove(Buffer, Index, PlainKey, 0, Size);
      PlainSize = Size;
    }
    else
    {
      PlainSize = 0;
      byte[][] tmpBufRef;
      
      tmpBufRef = new byte[1][];
      system.fpc_initialize_array_dynarr(tmpBufRef, 0);
      tmpBufRef[0] = TmpBuf;
      SBUtils.setLength(tmpBufRef, Size);
      TmpBuf = tmpBufRef[0];
      SBUtils.sbMove(Buffer, Index, TmpBuf, 0, Size);
      byte[][] keyRef;
      String s;
      int[] sizeRef;
      String[] headerRef;
      
      // First pass only determines the decoded size
      keyRef = new byte[1][];
      system.fpc_initialize_array_dynarr(keyRef, 0);
      keyRef[0] = PlainKey;
      s = FPassphrase;
      sizeRef = new int[]{PlainSize};
      headerRef = new String[1];
      system.fpc_initialize_array_unicodestring(headerRef, 0);
      headerRef[0] = Header;
      R = SBPEM.decode(TmpBuf, keyRef, s, sizeRef, headerRef);
      PlainKey = keyRef[0];
      PlainSize = sizeRef[0];
      Header = headerRef[0];
      byte[][] trimKeyRef;
      
      trimKeyRef = new byte[1][];
      system.fpc_initialize_array_dynarr(trimKeyRef, 0);
      trimKeyRef[0] = PlainKey;
      // Grows PlainKey to the size reported by the first pass before decoding again into it.
      SBUtils.setLength(trimKeyRef, PlainSize);
      PlainKey = trimKeyRef[0];
      byte[][] keyRef2;
      String s1;
      int[] sizeRef2;
      String[] headerRef2;
      
      keyRef2 = new byte[1][];
      system.fpc_initialize_array_dynarr(keyRef2, 0);
      keyRef2[0] = PlainKey;
      s1 = FPassphrase;
      sizeRef2 = new int[]{PlainSize};
      headerRef2 = new String[1];
      system.fpc_initialize_array_unicodestring(headerRef2, 0);
      headerRef2[0] = Header;
      // The second pass decodes into the sized buffer, and only its result code R is checked
      // below.
      R = SBPEM.decode(TmpBuf, keyRef2, s1, sizeRef2, headerRef2);
      PlainKey = keyRef2[0];
      PlainSize = sizeRef2[0];
      String s2 = headerRef2[0];
      try
      {
        if (R != 0)
        {
          // One specific result code is reported as a wrong passphrase; any other nonzero code is
          // reported as malformed PEM data.
          if ( (R >= 7426) && (R - 7426 == 0) )
            throw new EElPublicKeyCryptoError("Invalid passphrase");
          else
            throw new EElPublicKeyCryptoError("Invalid PEM data");
        }
      }
      finally
      {
        // The PEM copy in TmpBuf is released whether or not decoding failed.
        byte[][] tmpRelRef;
        
        tmpRelRef = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpRelRef, 0);
        tmpRelRef[0] = TmpBuf; 
        SBUtils.releaseArray(tmpRelRef);
        byte[] releasedTmp = tmpRelRef[0];
      }
    }
    // Both branches meet here, with PlainKey holding the secret bytes and PlainSize their length.
    FKey.importSecret(PlainKey, 0, PlainSize, null);
    }
    catch (Throwable e)
    {
      // Any throwable, checked ones included, leaves here unchanged.
      throw rethrow(e);
    }
  }

  /**
   * Writes the private key in one of two store formats, optionally wrapped as PEM with the header
   * DSA PRIVATE KEY. Store-format ordinal 1 builds PKCS#8 from P, Q, G and X; ordinal 0 exports
   * the provider's own secret blob. A Size of 0 only reports the needed length; otherwise a Size
   * that is too small throws.
   */
  @Override
  public void saveSecret(byte[] Buffer, int Index, TSBInteger Size) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    TElPKCS8PrivateKey PKCS8Key;
    byte[] Item;
    byte[] TmpBuf;
    int OutSize;
    byte[] KeyBlob;
    byte[][] List;
    
    TmpBuf = new byte[0];
    OutSize = 0;
    KeyBlob = new byte[0];
    List = new byte[0][];
    system.fpc_initialize_array_dynarr(List, 0);
    OutSize = 0;
    // The PKCS#8 path runs only when the store ordinal is 1 and a secret key exists. Without a
    // secret, KeyBlob stays empty.
    if (FStoreFormat.fpcOrdinal() == 1 && getSecretKey())
    {
      PKCS8Key = new TElPKCS8PrivateKey();
      PKCS8Key.setUseNewFeatures(true);
      // Fixed symmetric algorithm code for the PKCS#8 container. FPassphrase reaches the container
      // through saveToBuffer below.
      PKCS8Key.setSymmetricAlgorithm(28675);
      byte[][][] listRef;
      byte[][] List1;
      
      listRef = new byte[1][][];
      system.fpc_initialize_array_dynarr(listRef, 0);
      listRef[0] = List;
      // The algorithm parameters are a SEQUENCE of three INTEGERs, P, Q and G, each written with
      // tag 2.
      SBUtils.setLength(listRef, 3);
      List1 = listRef[0];
      List1[0] = SBASN1.writeInteger(getP(), (byte) 2);
      List1[1] = SBASN1.writeInteger(getQ(), (byte) 2);
      List1[2] = SBASN1.writeInteger(getG(), (byte) 2);
      Item = SBASN1.writeArraySequence(List1);
      PKCS8Key.setKeyAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_DSA));
      PKCS8Key.setKeyAlgorithmParams(Item);
      // The key material is X alone, encoded as a single INTEGER.
      PKCS8Key.setKeyMaterial(SBASN1.writeInteger(getX(), (byte) 2));
      OutSize = 0;
      int[] sizeRef;
      
      sizeRef = new int[]{OutSize};
      // First called with an empty KeyBlob and size 0 to learn the length, then again after
      // sizing. The final setLength trims to the size the second call reports.
      PKCS8Key.saveToBuffer(KeyBlob, 0, sizeRef, FPassphrase, false);
      OutSize = sizeRef[0];
      byte[][] blobRef;
      
      blobRef = new byte[1][];
      system.fpc_initialize_array_dynarr(blobRef, 0);
      blobRef[0] = KeyBlob; 
      SBUtils.setLength(blobRef, OutSize);
      KeyBlob = blobRef[0];
      int[] sizeRef2;
      
      sizeRef2 = new int[]{OutSize};
      PKCS8Key.saveToBuffer(KeyBlob, 0, sizeRef2, FPassphrase, false);
      OutSize = sizeRef2[0];
      byte[][] blobRef2;
      
      blobRef2 = new byte[1][];
      system.fpc_initialize_array_dynarr(blobRef2, 0);
      blobRef2[0] = KeyBlob; 
      SBUtils.setLength(blobRef2, OutSize);
      KeyBlob = blobRef2[0];
    }
    // Raw store: the provider exports its secret blob using the same query-then-fill pattern. The
    // first call goes into TmpBuf only to learn OutSize.
    if (FStoreFormat.fpcOrdinal() == 0)
    {
      TElCustomCryptoKey key;
      byte[][] tmpRef;
      int[] sizeRef;
      
      key = FKey;
      tmpRef = new byte[1][];
      system.fpc_initialize_array_dynarr(tmpRef, 0);
      tmpRef[0] = TmpBuf;
      sizeRef = new int[]{OutSize};
      key.exportSecret(tmpRef, 0, sizeRef, null);
      TmpBuf = tmpRef[0];
      OutSize = sizeRef[0];
      byte[][] blobRef;
      
      blobRef = new byte[1][];
      system.fpc_initialize_array_dynarr(blobRef, 0);
      blobRef[0] = KeyBlob; 
      SBUtils.setLength(blobRef, OutSize);
      KeyBlob = blobRef[0];
      TElCustomCryptoKey key1;
      byte[][] blobRef2;
      int[] sizeRef2;
      
      key1 = FKey;
      blobRef2 = new byte[1][];
      system.fpc_initialize_array_dynarr(blobRef2, 0);
      blobRef2[0] = KeyBlob;
      sizeRef2 = new int[]{OutSize};
      key1.exportSecret(blobRef2, 0, sizeRef2, null);
      KeyBlob = blobRef2[0];
      OutSize = sizeRef2[0];
      byte[][] blobRef3;
      
      blobRef3 = new byte[1][];
      system.fpc_initialize_array_dynarr(blobRef3, 0);
      blobRef3[0] = KeyBlob; 
      SBUtils.setLength(blobRef3, OutSize);
      KeyBlob = blobRef3[0];
    }
    // Without PEM, a Size of 0 only asks for the length, a non-zero Size below the blob length
    // throws, and otherwise the blob is copied to Buffer at Index. Example with a 440-byte blob:
    // Size 0 becomes 440 and nothing is written; Size 300 throws; Size 500 becomes 440 and 440
    // bytes are copied.
    if (!getPEMEncode())
    {
      if (TSBInteger.equal(Size, 0))
        TSBInteger.assign((KeyBlob != null) ? KeyBlob.length : 0).fpcDeepCopy(Size);
      else
      {
        if (TSBInteger.lower(Size, (KeyBlob != null) ? KeyBlob.length : 0))
          throw new EElPublicKeyCryptoError("Output buffer is too small");
    else
      {
        TSBInteger.assign((KeyBlob != null) ? KeyBlob.length : 0).fpcDeepCopy(Size);
        SBUtils.sbMove(KeyBlob, 0, Buffer, Index, TSBInteger.assign(Size));
      }
      }
    }
    else
    {
    boolean Encrypt;
    byte[][] tmpRef;
    int[] sizeRef;
    
    OutSize = 0;
      
      // The PEM body is encrypted only when a non-empty passphrase is set; a null passphrase
      // counts as empty.
      Encrypt = (FPassphrase == null ? 0 : FPassphrase.length()) > 0;
      tmpRef = new byte[1][];
      system.fpc_initialize_array_dynarr(tmpRef, 0);
      tmpRef[0] = TmpBuf;
      sizeRef = new int[]{OutSize};
      // This first encode reports the PEM length in OutSize, which the check below compares with
      // the caller's Size.
      SBPEM.encode(KeyBlob, tmpRef, sizeRef, "DSA PRIVATE KEY", Encrypt, FPassphrase);
      TmpBuf = tmpRef[0];
      OutSize = sizeRef[0];
      // If the PEM is longer than Size, a Size of 0 only receives the needed length and any other
      // Size throws. Example: for a 1200-byte PEM, Size 0 becomes 1200 and Size 1000 throws.
      if (!TSBInteger.lower_or_equal(TSBInteger.assign(OutSize), Size))
      {
        if (!TSBInteger.equal(Size, 0))
          throw new EElPublicKeyCryptoError("Output buffer is too small");
    else
        TSBInteger.assign(OutSize).fpcDeepCopy(Size);
      }
      else
      {
      byte[][] tmpRef1;
      byte[][] tmpRef2;
      int[] sizeRef1;
      boolean encode;
      
      tmpRef1 = new byte[1][];
      system.fpc_initialize_array_dynarr(tmpRef1, 0);
      tmpRef1[0] = TmpBuf; 
      // TmpBuf is sized to the caller's Size rather than to OutSize. encode then rewrites Size to
      // the length it actually produced, and that many bytes are copied out.
      SBUtils.setLength(tmpRef1, TSBInteger.assign(Size));
      TmpBuf = tmpRef1[0];
      tmpRef2 = new byte[1][];
      system.fpc_initialize_array_dynarr(tmpRef2, 0);
      tmpRef2[0] = TmpBuf;
      sizeRef1 = new int[]{Size.value};
        encode = SBPEM.encode(KeyBlob, tmpRef2, sizeRef1, "DSA PRIVATE KEY", Encrypt, FPassphrase);
        TmpBuf = tmpRef2[0];
        Size.value = sizeRef1[0];
      if (!encode)
          throw new EElPublicKeyCryptoError("PEM write error");
        else
        {
            SBUtils.sbMove(TmpBuf, 0, Buffer, Index, TSBInteger.assign(Size));
            {
          byte[][] tmpRel;
          
          tmpRel = new byte[1][];
          system.fpc_initialize_array_dynarr(tmpRel, 0);
          tmpRel[0] = TmpBuf;
          SBUtils.releaseArray(tmpRel);
          byte[] releasedTmp = tmpRel[0];
        }
      }
    }
    }
    {
      // Releases the unwrapped key blob once it has been copied or encoded.
      byte[][] blobRel;
      
      blobRel = new byte[1][];
      system.fpc_initialize_array_dynarr(blobRel, 0);
      blobRel[0] = KeyBlob;
      SBUtils.releaseArray(blobRel);
      byte[] releasedBlob = blobRel[0];
    }
  }

  /**
   * Emits P, Q, G and Y as base64, plus X when it is requested and a secret key exists. If the
   * private part is requested but absent, the public form is returned; with no public key either,
   * the result is an empty string.
   */
  @Override
  public String saveToXML(boolean IncludePrivateKey) throws EElPublicKeyCryptoError {
    String result = "";
    if (IncludePrivateKey && this.getSecretKey()) {
      result = SBStrUtils.format(
          "<DSAKeyValue><P>%s</P><Q>%s</Q><G>%s</G><Y>%s</Y><X>%s</X></DSAKeyValue>",
          new Object[] { SBPublicKeyCrypto.convertToBase64String(getP()), SBPublicKeyCrypto.convertToBase64String(getQ()),
              SBPublicKeyCrypto.convertToBase64String(getG()), SBPublicKeyCrypto.convertToBase64String(getY()),
              SBPublicKeyCrypto.convertToBase64String(getX()) });
    } else if (this.getPublicKey()) {
      result = SBStrUtils.format(
          "<DSAKeyValue><P>%s</P><Q>%s</Q><G>%s</G><Y>%s</Y></DSAKeyValue>",
          new Object[] { SBPublicKeyCrypto.convertToBase64String(getP()), SBPublicKeyCrypto.convertToBase64String(getQ()),
              SBPublicKeyCrypto.convertToBase64String(getG()), SBPublicKeyCrypto.convertToBase64String(getY()) });
    }

    return result;
  }

  /**
   * Each part is taken from its slice through cloneArray. X is set to an empty array, so a key
   * loaded this way carries no private value.
   */
  public final void importPublicKey(byte[] P, int PIndex, int PSize, byte[] Q, int QIndex, int QSize, byte[] G, int GIndex, int GSize, byte[] Y, int YIndex, int YSize)
  {
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), SBUtils.cloneArray(P, PIndex, PSize));
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), SBUtils.cloneArray(Q, QIndex, QSize));
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), SBUtils.cloneArray(G, GIndex, GSize));
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), SBUtils.cloneArray(Y, YIndex, YSize));
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), SBUtils.emptyArray());
  }

  /**
   * Callers pass one-element arrays for the buffers and sizes. Only PSize chooses between a query
   * and a copy. When PSize is non-zero, each size must be at least the stored length or an error
   * is thrown; each size is then set to the actual length before copying. Example: with a stored P
   * of 128 bytes, a PSize of 256 comes back as 128.
   */
  public final void exportPublicKey(byte[][] P, int PIndex, int[] PSize, byte[][] Q, int QIndex, int[] QSize, byte[][] G, int GIndex, int[] GSize, byte[][] Y, int YIndex, int[] YSize)
    throws EElPublicKeyCryptoError
  {
    byte[] VP;
    byte[] VQ;
    byte[] VG;
    byte[] VY;
    
    VP = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
    VQ = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
    VG = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
    VY = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
    // A zero PSize only queries the required sizes
    if (PSize[0] != 0)
    {
      if (PSize[0] < ( (VP != null) ? VP.length : 0) || QSize[0] < ( (VQ != null) ? VQ.length : 0) ||
             GSize[0] < ( (VG != null) ? VG.length : 0) || YSize[0] < ( (VY != null) ? VY.length : 0))
        throw new EElPublicKeyCryptoError("Output buffer is too small");
      else
    {
      PSize[0] = ((VP != null) ? VP.length : 0);
      QSize[0] = ((VQ != null) ? VQ.length : 0);
      GSize[0] = ((VG != null) ? VG.length : 0);
      YSize[0] = ((VY != null) ? VY.length : 0);
      SBUtils.sbMove(VP, 0, P[0], PIndex, PSize[0]);
      SBUtils.sbMove(VQ, 0, Q[0], QIndex, QSize[0]);
      SBUtils.sbMove(VG, 0, G[0], GIndex, GSize[0]);
      SBUtils.sbMove(VY, 0, Y[0], YIndex, YSize[0]);
      byte[][] vpRel = new byte[1][];
      system.fpc_initialize_array_dynarr(vpRel, 0);
      vpRel[0] = VP;
      byte[][] vqRel = new byte[1][];
      system.fpc_initialize_array_dynarr(vqRel, 0);
      vqRel[0] = VQ;
      byte[][] vgRel = new byte[1][];
      system.fpc_initialize_array_dynarr(vgRel, 0);
      vgRel[0] = VG;
      byte[][] vyRel = new byte[1][];
      system.fpc_initialize_array_dynarr(vyRel, 0);
      vyRel[0] = VY;
      SBUtils.releaseArrays(vpRel, vqRel, vgRel, vyRel);
    }
    }
    else
    {
      PSize[0] = ((VP != null) ? VP.length : 0);
      QSize[0] = ((VQ != null) ? VQ.length : 0);
      GSize[0] = ((VG != null) ? VG.length : 0);
      YSize[0] = ((VY != null) ? VY.length : 0);
    }
  }

  /**
   * Rejects any identifier that is not a DSA identifier. Even for a DSA identifier, P, Q and G are
   * taken only when getAlgorithm returns 4; otherwise the call changes nothing.
   */
  @Override
  public void loadParameters(TElAlgorithmIdentifier AlgorithmIdentifier)
    throws EElPublicKeyCryptoError
  {
    if (!(AlgorithmIdentifier instanceof TElDSAAlgorithmIdentifier))
      throw new EElPublicKeyCryptoError("Invalid key parameters");
    if (AlgorithmIdentifier.getAlgorithm() == 4)
    {
      setP(((TElDSAAlgorithmIdentifier) AlgorithmIdentifier).getP());
      setQ(((TElDSAAlgorithmIdentifier) AlgorithmIdentifier).getQ());
      setG(((TElDSAAlgorithmIdentifier) AlgorithmIdentifier).getG());
    }
  }

  /**
   * Mirror of loadParameters: the same type check, then P, Q and G are written into the identifier
   * only when getAlgorithm returns 4.
   */
  @Override
  public void saveParameters(TElAlgorithmIdentifier AlgorithmIdentifier)
    throws EElPublicKeyCryptoError
  {
    if (!(AlgorithmIdentifier instanceof TElDSAAlgorithmIdentifier))
      throw new EElPublicKeyCryptoError("Invalid key parameters");
    if (AlgorithmIdentifier.getAlgorithm() == 4)
    {
      ((TElDSAAlgorithmIdentifier) AlgorithmIdentifier).setP(getP());
      ((TElDSAAlgorithmIdentifier) AlgorithmIdentifier).setQ(getQ());
      ((TElDSAAlgorithmIdentifier) AlgorithmIdentifier).setG(getG());
    }
  }

  /**
   * Copies the format, passphrase and PEM flag, releases this object's key through its current
   * provider, then replaces it with a clone made by the source key's own provider and adopts the
   * source's provider and manager. The release must come before FProvider is overwritten because
   * it goes through the old provider. A source that is not DSA material throws.
   */
  @Override
  public void assign(TElKeyMaterial Source)
  {
    TElCustomCryptoKey[] keys;
    
    try
    {
    if (!(Source instanceof TElDSAKeyMaterial))
      throw new EElPublicKeyCryptoError("Invalid key material type");
  else
  {
    FKeyFormat = ((TElDSAKeyMaterial) Source).FKeyFormat;
    FPassphrase = ((TElDSAKeyMaterial) Source).FPassphrase;
    FPEMEncode = ((TElDSAKeyMaterial) Source).FPEMEncode;
      keys = new TElCustomCryptoKey[]{FKey};
      FProvider.releaseKey(keys);
      FKey = keys[0];
      FKey = ((TElDSAKeyMaterial) Source).FKey.getCryptoProvider().cloneKey(((TElDSAKeyMaterial) Source).FKey);
      FProvider = ((TElDSAKeyMaterial) Source).FProvider;
      FProviderManager = ((TElDSAKeyMaterial) Source).FProviderManager;
    }
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  @Override
  public Object clone()
  {
    Object result;
    
    // The key created by the constructor is released right away by assign, which also replaces the
    // provider and manager with this object's own.
    TElKeyMaterial Res = new TElDSAKeyMaterial(FProvider);
    Res.assign(this);
    result = Res;
    return result;
  }

  /**
   * Only DSA materials whose keys agree on being public can match. If either side lacks a secret,
   * or PublicOnly is set, P, Q, G and Y are compared byte for byte, and the first mismatch keeps
   * the result false through the later steps. When both sides hold secrets and PublicOnly is
   * false, the provider key's own equals decides. A null buffer counts as length 0.
   */
  @Override
  public boolean equals(TElKeyMaterial Source, boolean PublicOnly)
    throws EElCryptoProviderError
  {
    byte[] B1;
    byte[] B11;
    boolean result;
    byte[][] b1Ref;
    byte[][] b11Ref;
    
    B1 = new byte[0];
    B11 = new byte[0];
    result = false;
    b1Ref = new byte[1][];
    system.fpc_initialize_array_dynarr(b1Ref, 0);
    b1Ref[0] = B1;
    SBUtils.setLength(b1Ref, 0);
    B1 = b1Ref[0];
    b11Ref = new byte[1][];
    system.fpc_initialize_array_dynarr(b11Ref, 0);
    b11Ref[0] = B11;
    SBUtils.setLength(b11Ref, 0);
    B11 = b11Ref[0];
    if ( (Source instanceof TElDSAKeyMaterial) && (Source.getKey().getIsPublic() == getKey().getIsPublic()) )
    {
      if (!getKey().getIsSecret() || !Source.getKey().getIsSecret() || PublicOnly)
      {
        result = true;
    B1 = ((TElDSAKeyMaterial) Source).getP();
        B11 = getP();
        if (result)
          result = ( (B1 != null ? B1.length : 0) == (B11 != null ? B11.length : 0) && SBUtils.compareMem(B11, 0, B1, 0, B11 != null ? B11.length : 0) );
        else
          result = false;
        B1 = ((TElDSAKeyMaterial) Source).getQ();
        B11 = getQ();
        if (result)
          result = ( (B1 != null ? B1.length : 0) == (B11 != null ? B11.length : 0) && SBUtils.compareMem(B11, 0, B1, 0, B11 != null ? B11.length : 0) );
        else
          result = false;
        B1 = ((TElDSAKeyMaterial) Source).getG();
        B11 = getG();
        if (result)
          result = ( (B1 != null ? B1.length : 0) == (B11 != null ? B11.length : 0) && SBUtils.compareMem(B11, 0, B1, 0, B11 != null ? B11.length : 0) );
        else
          result = false;
        B1 = ((TElDSAKeyMaterial) Source).getY();
        B11 = getY();
        if (result)
          result = ( (B1 != null ? B1.length : 0) == (B11 != null ? B11.length : 0) && SBUtils.compareMem(B11, 0, B1, 0, B11 != null ? B11.length : 0) );
        else
          result = false;
      }
      else
        result = getKey().equals(Source.getKey(), false, null);
    }
    return result;
  }

  @Override
  public void clearSecret()
  {
    FKey.clearSecret();
  }

  @Override
  public void clearPublic()
    throws EElCryptoKeyError
  {
    FKey.clearPublic();
  }

  /**
   * Accepts two shapes. Raw DER must be exactly one INTEGER holding Y, which sets only Y and keeps
   * P, Q and G. PEM must hold a SubjectPublicKeyInfo, which replaces P, Q, G and Y and empties X
   * through importPublicKey. The format flags are reset first in both cases.
   */
  @Override
  public void loadPublic(byte[] Buffer, int Index, int Size)
    throws EElPublicKeyCryptoError
  {
    TElASN1ConstrainedTag cTag;
    TElASN1ConstrainedTag ParsSec;
    int RawSize;
    int Err;
    byte[] RawBuf;
    int TagID;
    boolean Succ;
    String Header;
    byte[] P;
    byte[] Q;
    byte[] G;
    byte[] Y;
    byte[] Tmp;
    
    RawBuf = new byte[0];
    P = new byte[0];
    Q = new byte[0];
    G = new byte[0];
    Y = new byte[0];
    Header = "";
    TagID = 0;
    FKeyFormat = TSBDSAKeyFormat.dsaFIPS;
    FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    if (!isPEM(Buffer, Index, Size))
    {
      // Raw form: a single INTEGER holding Y
      cTag = TElASN1ConstrainedTag.createInstance();
      try
      {
        byte[][] rawRef;
        
        rawRef = new byte[1][];
        system.fpc_initialize_array_dynarr(rawRef, 0);
        rawRef[0] = RawBuf;
        SBUtils.setLength(rawRef, Size);
        RawBuf = rawRef[0];
        SBUtils.sbMove(Buffer, Index, RawBuf, 0, Size);
        // A load failure and any structure other than a single INTEGER both end in the same
        // invalid-key error.
        if (!cTag.loadFromBuffer(RawBuf))
          throw new EElPublicKeyCryptoError("Invalid public key");
        if (cTag.getCount() != 1 || !cTag.getField(0).checkType((byte) 2, false))
          throw new EElPublicKeyCryptoError("Invalid public key");
        else
          FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), ((TElASN1SimpleTag) cTag.getField(0)).getContent());
      }
      finally
      {
        {
          // RawBuf is released and the tag freed whether or not parsing threw.
          byte[][] rawRel;
          
          rawRel = new byte[1][];
          system.fpc_initialize_array_dynarr(rawRel, 0);
          rawRel[0] = RawBuf;
          SBUtils.releaseArray(rawRel);
          byte[] releasedRaw = rawRel[0];
        }
        Object[] cTagRef = {cTag};
        SBUtils.freeAndNil(cTagRef);
        cTag = (TElASN1ConstrainedTag) cTagRef[0];
      }
    }
    else
    {
      Succ = false;
      // RawBuf starts at the input length for a single decode pass with an empty passphrase
      // string, and is trimmed to the reported length afterwards.
      RawSize = Size;
      byte[][] rawRef;
      
      rawRef = new byte[1][];
      system.fpc_initialize_array_dynarr(rawRef, 0);
      rawRef[0] = RawBuf;
      SBUtils.setLength(rawRef, RawSize);
      RawBuf = rawRef[0];
      Tmp = SBStrUtils.sbCopy(Buffer, Index, Size);
      byte[][] rawRef2;
      int[] sizeRef;
      String[] headerRef;
      
      rawRef2 = new byte[1][];
      system.fpc_initialize_array_dynarr(rawRef2, 0);
      rawRef2[0] = RawBuf;
      sizeRef = new int[]{RawSize};
      headerRef = new String[1];
      system.fpc_initialize_array_unicodestring(headerRef, 0);
      headerRef[0] = Header;
      Err = SBPEM.decode(Tmp, rawRef2, "", sizeRef, headerRef);
      RawBuf = rawRef2[0];
      RawSize = sizeRef[0];
      Header = headerRef[0];
      // A decode failure throws with the decoder's result code attached.
      if (Err != 0)
      {
          throw new EElPublicKeyCryptoError("Invalid public key", Err);
      }
      else
      {
      byte[][] rawRef3;
      
      rawRef3 = new byte[1][];
      system.fpc_initialize_array_dynarr(rawRef3, 0);
      rawRef3[0] = RawBuf; 
      SBUtils.setLength(rawRef3, RawSize);
      RawBuf = rawRef3[0];
    cTag = TElASN1ConstrainedTag.createInstance();
      try
      {
          if (!cTag.loadFromBuffer(RawBuf))
          throw new EElPublicKeyCryptoError("Invalid public key");
          // SubjectPublicKeyInfo: SEQUENCE { SEQUENCE { OID, SEQUENCE { P, Q, G } }, BIT STRING }
          if (cTag.getCount() == 1 && cTag.getField(0).checkType((byte) 48, true) && ((TElASN1ConstrainedTag) cTag.getField(0)).getCount() == 2 && ((TElASN1ConstrainedTag) cTag.getField(0)).getField(0).checkType((byte) 48, true) && ((TElASN1ConstrainedTag) cTag.getField(0)).getField(1).checkType((byte) 3, false))
          {
            ParsSec = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) cTag.getField(0)).getField(0);
        // The algorithm OID must equal the DSA OID exactly and be followed by a parameter
        // SEQUENCE. A different OID leaves Succ false and ends in the shared invalid-key error.
        if (ParsSec.getCount() == 2 && ParsSec.getField(0).checkType((byte) 6, false) && ParsSec.getField(1).checkType((byte) 48, true) && SBUtils.compareContent(((TElASN1SimpleTag) ParsSec.getField(0)).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_DSA)))
        {
          ParsSec = (TElASN1ConstrainedTag) ParsSec.getField(1);
          if (ParsSec.getCount() == 3 && ParsSec.getField(0).checkType((byte) 2, false) && ParsSec.getField(1).checkType((byte) 2, false) && ParsSec.getField(2).checkType((byte) 2, false))
          {
            P = ((TElASN1SimpleTag) ParsSec.getField(0)).getContent();
            Q = ((TElASN1SimpleTag) ParsSec.getField(1)).getContent();
            G = ((TElASN1SimpleTag) ParsSec.getField(2)).getContent();
            Y = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) cTag.getField(0)).getField(1)).getContent();
            // An empty BIT STRING also leaves Succ false.
            if ( ( (Y != null) ? Y.length : 0) > 0)
            {
              // Skip the unused-bits byte of the BIT STRING
              Y = SBUtils.cloneArray(Y, 1, ((Y != null) ? Y.length : 0) - 1);
              int[] tagRef = {TagID};
             // The remaining bytes are themselves a DER INTEGER, and asn1ReadSimpleValue returns
             // its content while TagID receives its tag. Example: BIT STRING content 00 02 01 05
             // loses the leading 00, and reading 02 01 05 gives Y = 05.
             Y = SBASN1Tree.asn1ReadSimpleValue(Y, tagRef);
             TagID = tagRef[0];
              Succ = true;
            }
          }
        }
      }
      // Every failed structural check above funnels into this one error.
      if (!Succ)
        throw new EElPublicKeyCryptoError("Invalid public key");
    // Reached only after every check has passed; importPublicKey also clears X.
    importPublicKey(P, 0, (P != null ? P.length : 0), Q, 0, (Q != null ? Q.length : 0), G, 0, (G != null ? G.length : 0), Y, 0, (Y != null ? Y.length : 0));
      }
      finally
      {
        {
          // The decoded buffer, the extracted parts, the input copy, the header and the tag are
          // all released whether or not parsing succeeded.
          byte[][] rawRel;
          
          rawRel = new byte[1][];
          system.fpc_initialize_array_dynarr(rawRel, 0);
          rawRel[0] = RawBuf;
          byte[][] pRel;
          
          pRel = new byte[1][];
          system.fpc_initialize_array_dynarr(pRel, 0);
          pRel[0] = P;
          byte[][] qRel;
          
          qRel = new byte[1][];
          system.fpc_initialize_array_dynarr(qRel, 0);
          qRel[0] = Q; 
          byte[][] gRel;
          
          gRel = new byte[1][];
          system.fpc_initialize_array_dynarr(gRel, 0);
          gRel[0] = G;
          byte[][] yRel;
          
          yRel = new byte[1][];
          system.fpc_initialize_array_dynarr(yRel, 0);
          yRel[0] = Y;
          SBUtils.releaseArrays(rawRel, pRel, qRel, gRel, yRel);
          byte[] releasedRaw = rawRel[0];
          byte[] releasedP = pRel[0];
          byte[] releasedQ = qRel[0]; 
          byte[] releasedG = gRel[0];
          byte[] releasedY = yRel[0];
        }
        byte[][] tmpRel;
        
        tmpRel = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpRel, 0);
        tmpRel[0] = Tmp; 
        SBUtils.releaseArray(tmpRel);
        byte[] releasedTmp = tmpRel[0];
        String[] headerRel;
        
        headerRel = new String[1];
        system.fpc_initialize_array_unicodestring(headerRel, 0);
        headerRel[0] = Header;
        SBUtils.releaseString(headerRel);
        String releasedHeader = headerRel[0];
        Object[] cTagRef2 = {cTag};
        SBUtils.freeAndNil(cTagRef2);
        cTag = (TElASN1ConstrainedTag) cTagRef2[0];
      }
      }
      }
    
  }

  /**
   * Writes Y as a single DER INTEGER, the raw form that loadPublic accepts. A Size of 0 only
   * reports the encoded length. Otherwise Size must cover that length: with Index 0 the tag writes
   * straight into Buffer; any other Index encodes into a temporary buffer that is copied to Index.
   * Example: an encoded length of 131 with Size 200 and Index 10 writes 131 bytes at offset 10 and
   * sets Size to 131.
   */
  @Override
  public void savePublic(byte[] Buffer, int Index, TSBInteger Size)
    throws EElPublicKeyCryptoError
  {
    int RealSize;
    byte[] TmpBuf;
    TElASN1SimpleTag Tag;
    byte[] Y;
    
    TmpBuf = new byte[0];
    Tag = TElASN1SimpleTag.createInstance();
    try
    {
      Tag.setTagId((byte) 2);
      Y = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
      Tag.setContent(Y);
      RealSize = 0;
      byte[][] tmpRef;
      int[] sizeRef;
      
      tmpRef = new byte[1][];
      system.fpc_initialize_array_dynarr(tmpRef, 0);
      tmpRef[0] = TmpBuf;
      sizeRef = new int[]{RealSize};
      Tag.saveToBuffer(tmpRef, sizeRef);
      TmpBuf = tmpRef[0];
      RealSize = sizeRef[0];
      // An empty Buffer is treated like a Size of 0, so it reports the length instead of raising a
      // too-small error.
      if (TSBInteger.equal(Size, 0) || (Buffer == null ? 0 : Buffer.length) == 0)
      {
        TSBInteger.assign(RealSize).fpcDeepCopy(Size);
      }
      else if (!TSBInteger.lower_or_equal(TSBInteger.assign(RealSize), Size))
        throw new EElPublicKeyCryptoError("Output buffer is too small");
    else
      {
        byte[][] tmpRef1;
        byte[][] tmpRef2;
        int[] sizeRef2;
        
        if (Index == 0)
          Tag.saveToBuffer(Buffer, Size);
        else
        {
          tmpRef1 = new byte[1][];
          system.fpc_initialize_array_dynarr(tmpRef1, 0);
          tmpRef1[0] = TmpBuf; 
          SBUtils.setLength(tmpRef1, RealSize);
          TmpBuf = tmpRef1[0];
          tmpRef2 = new byte[1][];
          system.fpc_initialize_array_dynarr(tmpRef2, 0);
          tmpRef2[0] = TmpBuf;
          sizeRef2 = new int[]{RealSize};
            Tag.saveToBuffer(tmpRef2, sizeRef2);
            TmpBuf = tmpRef2[0];
            RealSize = sizeRef2[0];
            if ( TSBInteger.lower_or_equal(TSBInteger.assign(RealSize), Size) )
              SBUtils.sbMove(TmpBuf, 0, Buffer, Index, RealSize);
        {
            byte[][] tmpRel;
            
            tmpRel = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRel, 0);
            tmpRel[0] = TmpBuf;
            SBUtils.releaseArray(tmpRel);
            byte[] releasedTmp = tmpRel[0];
        }
        TSBInteger.assign(RealSize).fpcDeepCopy(Size);
      }
      }
    }
    finally
    {
      Object[] tagRef;
      
      tagRef = new Object[]{Tag};
      SBUtils.freeAndNil(tagRef);
      Tag = (TElASN1SimpleTag) tagRef[0];
    }
  }

  /**
   * Wraps SBDSA.encodePrivateKey for callers that pass offset and length slices, and writes into
   * OutBuffer[0] at OutIndex. OutSize works both ways: its incoming value sizes the scratch
   * buffer, and the encoder reports the produced length back into it.
   */
  public final boolean encodePrivateKey(byte[] P, int PIndex, int PSize, byte[] Q, int QIndex, int QSize, byte[] G, int GIndex, int GSize, byte[] Y, int YIndex, int YSize, byte[] X, int XIndex, int XSize, byte[][] OutBuffer, int OutIndex, int[] OutSize)
  {
    byte[] TP;
    byte[] TQ;
    byte[] TG;
    byte[] TY;
    byte[] TX;
    byte[] TOut;
    boolean encodePrivateKey;
    byte[][] outRef;
    byte[][] outRef1;
    
    boolean result;
    TOut = new byte[0];
    TP = SBStrUtils.copy(P, PIndex, PSize);
    TQ = SBStrUtils.copy(Q, QIndex, QSize);
    TG = SBStrUtils.copy(G, GIndex, GSize);
    TY = SBStrUtils.copy(Y, YIndex, YSize);
    TX = SBStrUtils.copy(X, XIndex, XSize);
    outRef = new byte[1][];
    system.fpc_initialize_array_dynarr(outRef, 0);
    outRef[0] = TOut; 
    // The scratch buffer gets the caller's OutSize so the encoder has that much room.
    SBUtils.setLength(outRef, OutSize[0]);
    TOut = outRef[0];
    outRef1 = new byte[1][];
    system.fpc_initialize_array_dynarr(outRef1, 0);
    outRef1[0] = TOut;
    int[] sizeRef = new int[]{OutSize[0]};
    encodePrivateKey = SBDSA.encodePrivateKey(TP, TQ, TG, TY, TX, outRef1, sizeRef);
    TOut = outRef1[0];
    OutSize[0] = sizeRef[0];
    if (!encodePrivateKey)
      result = false;
    else
    {
      // Bytes are copied only on success: OutSize bytes into the caller's array, starting at
      // OutIndex.
      SBUtils.sbMove(TOut, 0, OutBuffer[0], OutIndex, OutSize[0]);
      result = true;
    }
    {
      byte[][] pRel;
      
      pRel = new byte[1][];
      system.fpc_initialize_array_dynarr(pRel, 0);
      pRel[0] = TP;
      byte[][] qRel;
      
      qRel = new byte[1][];
      system.fpc_initialize_array_dynarr(qRel, 0);
      qRel[0] = TQ;
      byte[][] gRel;
      
      gRel = new byte[1][];
      system.fpc_initialize_array_dynarr(gRel, 0);
      gRel[0] = TG;
      byte[][] yRel;
      
      yRel = new byte[1][];
      system.fpc_initialize_array_dynarr(yRel, 0);
      yRel[0] = TY;
      byte[][] xRel;
      
      xRel = new byte[1][];
      system.fpc_initialize_array_dynarr(xRel, 0);
      xRel[0] = TX;
      // The five slice copies, including the private X, are released on both outcomes, with the
      // trailing true passed on to releaseArrays.
      SBUtils.releaseArrays(pRel, qRel, gRel, yRel, xRel, true);
      byte[] releasedP = pRel[0];
      byte[] releasedQ = qRel[0];
      byte[] releasedG = gRel[0];
      byte[] releasedY = yRel[0];
      byte[] releasedX = xRel[0];
    }
    return result;
  }

  /**
   * Reverse of encodePrivateKey. It copies the blob slice, sizes five scratch buffers from the
   * caller's incoming sizes and decodes. The reported sizes are written back into PSize through
   * XSize on every outcome, but bytes are copied into P through X at their indexes only when
   * decoding succeeds.
   */
  public final boolean decodePrivateKey(byte[] Blob, int BlobIndex, int BlobSize, byte[][] P, int PIndex, int[] PSize, byte[][] Q, int QIndex, int[] QSize, byte[][] G, int GIndex, int[] GSize, byte[][] Y, int YIndex, int[] YSize, byte[][] X, int XIndex, int[] XSize)
  {
    byte[] TBlob;
    byte[] TP;
    byte[] TQ;
    byte[] TG;
    byte[] TY;
    byte[] TX;
    byte[][] pRef;
    int[] pSizeRef;
    byte[][] qRef;
    int[] qSizeRef;
    byte[][] gRef;
    int[] gSizeRef;
    byte[][] yRef;
    int[] ySizeRef;
    byte[][] xRef;
    int[] xSizeRef;
    boolean decodePrivateKey;
    
    boolean result;
    TP = new byte[0];
    TQ = new byte[0];
    TG = new byte[0];
    TY = new byte[0];
    TX = new byte[0];
    TBlob = SBStrUtils.copy(Blob, BlobIndex, BlobSize);
    byte[][] tpRef2;
    byte[][] tqRef2;
    byte[][] tgRef2;
    byte[][] tyRef2;
    byte[][] txRef2;
    tpRef2 = new byte[1][];
    system.fpc_initialize_array_dynarr(tpRef2, 0);
    tpRef2[0] = TP; 
    SBUtils.setLength(tpRef2, PSize[0]);
    TP = tpRef2[0];
    tqRef2 = new byte[1][];
    system.fpc_initialize_array_dynarr(tqRef2, 0);
    tqRef2[0] = TQ; 
    SBUtils.setLength(tqRef2, QSize[0]);
    TQ = tqRef2[0];
    tgRef2 = new byte[1][];
    system.fpc_initialize_array_dynarr(tgRef2, 0);
    tgRef2[0] = TG; 
    SBUtils.setLength(tgRef2, GSize[0]);
    TG = tgRef2[0];
    tyRef2 = new byte[1][];
    system.fpc_initialize_array_dynarr(tyRef2, 0);
    tyRef2[0] = TY; 
    SBUtils.setLength(tyRef2, YSize[0]);
    TY = tyRef2[0];
    txRef2 = new byte[1][];
    system.fpc_initialize_array_dynarr(txRef2, 0);
    txRef2[0] = TX;
    SBUtils.setLength(txRef2, XSize[0]);
    TX = txRef2[0];
    pRef = new byte[1][];
    system.fpc_initialize_array_dynarr(pRef, 0);
    pRef[0] = TP;
    pSizeRef = new int[]{PSize[0]};
    qRef = new byte[1][];
    system.fpc_initialize_array_dynarr(qRef, 0);
    qRef[0] = TQ;
    qSizeRef = new int[]{QSize[0]};
    gRef = new byte[1][];
    system.fpc_initialize_array_dynarr(gRef, 0);
    gRef[0] = TG;
    gSizeRef = new int[]{GSize[0]};
    yRef = new byte[1][];
    system.fpc_initialize_array_dynarr(yRef, 0);
    yRef[0] = TY;
    ySizeRef = new int[]{YSize[0]};
    xRef = new byte[1][];
    system.fpc_initialize_array_dynarr(xRef, 0);
    xRef[0] = TX;
    xSizeRef = new int[]{XSize[0]};
    decodePrivateKey = SBDSA.decodePrivateKey(TBlob, pRef, pSizeRef, qRef, qSizeRef, gRef, gSizeRef, yRef, ySizeRef, xRef, xSizeRef);
    TP = pRef[0];
    PSize[0] = pSizeRef[0];
    TQ = qRef[0];
    QSize[0] = qSizeRef[0];
    TG = gRef[0];
    GSize[0] = gSizeRef[0];
    TY = yRef[0];
    YSize[0] = ySizeRef[0];
    TX = xRef[0];
    XSize[0] = xSizeRef[0];
    if (!decodePrivateKey)
      result = false;
    else
    {
      SBUtils.sbMove(TP, 0, P[0], PIndex, PSize[0]);
      SBUtils.sbMove(TQ, 0, Q[0], QIndex, QSize[0]);
      SBUtils.sbMove(TG, 0, G[0], GIndex, GSize[0]);
      SBUtils.sbMove(TY, 0, Y[0], YIndex, YSize[0]);
      SBUtils.sbMove(TX, 0, X[0], XIndex, XSize[0]);
      result = true;
    }
    {
      byte[][] pRel;
      
      pRel = new byte[1][];
      system.fpc_initialize_array_dynarr(pRel, 0);
      pRel[0] = TP; 
      byte[][] qRel;
      
      qRel = new byte[1][];
      system.fpc_initialize_array_dynarr(qRel, 0);
      qRel[0] = TQ;
      byte[][] gRel;
      
      gRel = new byte[1][];
      system.fpc_initialize_array_dynarr(gRel, 0);
      gRel[0] = TG;
      byte[][] yRel;
      
      yRel = new byte[1][];
      system.fpc_initialize_array_dynarr(yRel, 0);
      yRel[0] = TY;
      byte[][] xRel;
      
      xRel = new byte[1][];
      system.fpc_initialize_array_dynarr(xRel, 0);
      xRel[0] = TX;
      SBUtils.releaseArrays(pRel, qRel, gRel, yRel, xRel, true);
      byte[] releasedP = pRel[0]; 
      byte[] releasedQ = qRel[0];
      byte[] releasedG = gRel[0];
      byte[] releasedY = yRel[0];
      byte[] releasedX = xRel[0];
    }
    return result;
  }

  /**
   * Procedure-variable type for a constructor function with no arguments; invoke calls the bound
   * method and casts the result to this class.
   */
  private final static class CreateDefault extends FpcBaseProcVarType  
  {
    public final TElDSAKeyMaterial invoke() 
    {
      TElDSAKeyMaterial result = (TElDSAKeyMaterial)invokeObjectFunc(new Object[0]);
      return result;
    }

    public CreateDefault() 
    {
    }

    public CreateDefault(Object inst, String methodName, Class[] argTypes) 
    {
      super(inst, methodName, argTypes);
    }

    public CreateDefault(TMethod meth) 
    {
      super(meth);
    }
  }
  
  /**
   * Binds the procvar to create__fpcvirtualclassmethod__ on c and then invokes it. The target is
   * named by a string together with its parameter types, so renaming that static method or
   * changing its signature means updating this string as well.
   */
  public static TElDSAKeyMaterial create(final Class<?> c) 
  {
    CreateDefault creator = new CreateDefault();
    ((CreateDefault)(new CreateDefault((Object)c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}))).fpcDeepCopy(creator);
    return creator.invoke();
  }

  /**
   * Target of create(Class): c is not used, and the result is a new instance built with the
   * null-provider constructor.
   */
  public static TElDSAKeyMaterial create__fpcvirtualclassmethod__(final Class<?> c) 
  {
    TElDSAKeyMaterial result = new TElDSAKeyMaterial();
    return result;
  }

  /**
   * Procedure-variable type for a constructor function that takes a single provider.
   */
  private final static class CreateWithProvider extends FpcBaseProcVarType  
  {
    public final TElDSAKeyMaterial invoke(TElCustomCryptoProvider Prov) 
    {
      TElDSAKeyMaterial result = (TElDSAKeyMaterial)invokeObjectFunc(new Object[]{Prov});
      return result;
    }

    public CreateWithProvider() 
    {
    }

    public CreateWithProvider(Object inst, String methodName, Class[] argTypes) 
    {
      super(inst, methodName, argTypes);
    }

    public CreateWithProvider(TMethod meth) 
    {
      super(meth);
    }
  }
  
  /**
   * Same by-name binding as create(Class), with the provider passed through to the target.
   */
  public static TElDSAKeyMaterial create(final Class<?> c, TElCustomCryptoProvider Prov) 
  {
    CreateWithProvider creator = new CreateWithProvider();
    ((CreateWithProvider)(new CreateWithProvider((Object)c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}))).fpcDeepCopy(creator);
    return creator.invoke(Prov);
  }

  /**
   * Builds the instance with the provider-only constructor; c is not used.
   */
  public static TElDSAKeyMaterial create__fpcvirtualclassmethod__(final Class<?> c, TElCustomCryptoProvider Prov) 
  {
    TElDSAKeyMaterial result = new TElDSAKeyMaterial(Prov);
    return result;
  }

  /**
   * Procedure-variable type for a constructor function that takes a manager and a provider.
   */
  private final static class CreateWithManager extends FpcBaseProcVarType  
  {
    public final TElDSAKeyMaterial invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov) 
    {
      TElDSAKeyMaterial result = (TElDSAKeyMaterial)invokeObjectFunc(new Object[]{Manager, Prov});
      return result;
    }

    public CreateWithManager() 
    {
    }

    public CreateWithManager(Object inst, String methodName, Class[] argTypes) 
    {
      super(inst, methodName, argTypes);
    }

    public CreateWithManager(TMethod meth) 
    {
      super(meth);
    }
  }
  
  /**
   * Same by-name binding, with the manager and provider passed through in that order.
   */
  public static TElDSAKeyMaterial create(final Class<?> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov) 
  {
    CreateWithManager creator = new CreateWithManager();
    ((CreateWithManager)(new CreateWithManager((Object)c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}))).fpcDeepCopy(creator);
    return creator.invoke(Manager, Prov);
  }

  /**
   * Builds the instance with the manager-and-provider constructor; c is not used.
   */
  public static TElDSAKeyMaterial create__fpcvirtualclassmethod__(final Class<?> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov) 
  {
    TElDSAKeyMaterial result = new TElDSAKeyMaterial(Manager, Prov);
    return result;
  }

  /**
   * Has no body; it exists so the static initialiser has something to call.
   */
  public static void fpc_init_typed_consts_helper()
  {
    
  }
  /**
   * Set to FIPS by the constructors, reset, loadSecret and loadPublic, and copied by assign; no
   * other value is assigned to it in this class.
   */
  protected TSBDSAKeyFormat FKeyFormat; 

  public TSBDSAKeyFormat getKeyFormat()
  {
    TSBDSAKeyFormat dsaFIPS = TSBDSAKeyFormat.dsaFIPS;
    return FKeyFormat;
  }
  /**
   * Read by saveSecret to choose PEM output. reset clears it, assign copies it, and setPEMEncode
   * changes it only when not busy.
   */
  protected boolean FPEMEncode; 

  public boolean getPEMEncode()
  {
    return FPEMEncode;
  }
  /**
   * Used to decrypt PEM in loadSecret and to protect the PKCS#8 and PEM output in saveSecret. It
   * starts empty, and an empty or null value means saveSecret writes unencrypted PEM.
   */
  protected String FPassphrase; 

  public String getPassphrase()
  {
    return FPassphrase;
  }

  // Throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast is unchecked and erased, so the original throwable leaves as is; the
    // RuntimeException return type only lets callers write throw rethrow(e).
    throw (T) thrown;
  }
}
