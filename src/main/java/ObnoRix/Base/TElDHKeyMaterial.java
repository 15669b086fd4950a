/*
 * Holds Diffie-Hellman key material on top of a provider-owned crypto key, FKey, which stores
 * every value as a named key property: modulus P, generator G, own private X and public Y, and the
 * other party's public value PEER_Y. Constructors and internalGenerate call reset so the key and
 * store formats start as raw. Values enter through the setters, loadPublic, loadPeerY,
 * loadFromXML, loadParameters and loadSecret, or through generation. They leave through the
 * getters, savePublic (an ASN.1 encoding of Y), saveSecret, saveToXML and saveParameters. The
 * static create overloads build instances by resolving a factory method by name against a class.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElDHKeyMaterial extends TElPublicKeyMaterial
{
  /**
   * Set to raw by reset, copied by assign and returned by getKeyFormat.
   */
  protected TSBDHKeyFormat FKeyFormat;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  @Override 
  public int getBits()
  {
    int result = 0;
    // The size comes from the underlying key object.
    result = FKey.getBits();
    return result;
  }
  
  @Override 
  public void assign(TElKeyMaterial Source)
  {
    try 
    {
      // Only DH material can be copied; any other source raises an error, which the catch rethrows
      // unchanged.
      if (! (Source instanceof TElDHKeyMaterial))
        throw new EElPublicKeyCryptoError("Invalid key material type");
      TElDHKeyMaterial KM = (TElDHKeyMaterial) Source;
      TElCustomCryptoKey[] keyHolder = new TElCustomCryptoKey[1]; 
      keyHolder[0] = FKey;
      // The current key is released through the current provider, so this must happen before
      // FProvider is replaced below.
      FProvider.releaseKey(keyHolder);
      FKey = keyHolder[0];
      // The clone is made by the source key's own provider, so the copy lives where the source key
      // lives.
      FKey = KM.FKey.getCryptoProvider().cloneKey(KM.FKey);
      FKeyFormat = KM.FKeyFormat;
      // Provider and manager are taken from the source after cloning, so this object then reports
      // the same provider as its key.
      FProvider = ((TElDHKeyMaterial) Source).FProvider;
      FProviderManager = ((TElDHKeyMaterial) Source).FProviderManager;
    }
    catch(Throwable e)
    {
      // Rethrows checked exceptions without declaring them, so callers see the original exception
      // type.
      throw sneakyThrow(e);
    }
  }

  @Override 
  public Object clone()
  {
    Object result = null;
    // The new instance starts with this object's provider, and assign then replaces its key,
    // format, provider and manager with those of this object.
    TElKeyMaterial Res = new TElDHKeyMaterial(FProvider);
    Res.assign(this);
    result = Res;
    return result;
  }
  
  @Override 
  public void clearSecret()
  {
    FKey.clearSecret();
  }
  
  @Override 
  public void clearPublic() throws EElCryptoKeyError
  {
    FKey.clearPublic();
  }
  
  @Override 
  public boolean getValid() 
  {
    boolean result = false;
    result = true;
    return result;
  }
  
  public final byte[] getP() 
  {
    byte[] result = new byte[0];
    // Each getter below reads one named property of FKey, and the matching setter further down
    // writes the same property.
    result = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), null);
    return result;
  }
  
  public final byte[] getG() 
  {
    byte[] result = new byte[0];
    result = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), null);
    return result;
  }
  
  public final byte[] getX() 
  {
    byte[] result = new byte[0];
    result = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_X), null);
    return result;
  }
  
  public final byte[] getY() 
  {
    byte[] result = new byte[0];
    result = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_Y), null);
    return result;
  }
  
  public final byte[] getPeerY() 
  {
    byte[] result = new byte[0];
    result = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_PEER_Y), null);
    return result;
  }
  
  public final void setP(byte[] Value) 
  {
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), Value);
  }
  
  public final void setG(byte[] Value) 
  {
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), Value);
  }
  
  public final void setX(byte[] Value) 
  {
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_X), Value);
  }
  
  public final void setY(byte[] Value) 
  {
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_Y), Value);
  }
  
  public final void setPeerY(byte[] Value) 
  {
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_PEER_Y), Value);
  }
  
  @Override
  public void loadFromXML(String Str) throws EElCryptoKeyError, EElPublicKeyCryptoError
  {
    // Parsed element values come back in the same order as tagNames, one slot per name.
    byte[][] values = new byte[0][]; 
    system.fpc_initialize_array_dynarr(values, 0);
    String[] tagNames = new String[6]; 
    system.fpc_initialize_array_unicodestring(tagNames, 0);
    clear();
    tagNames[0] = "P";
    tagNames[1] = "G";
    tagNames[2] = "Y";
    tagNames[3] = "X";
    tagNames[4] = "Generator";
    tagNames[5] = "Public";
    values = SBPublicKeyCrypto.parseXmlString(Str, "DHKeyValue", tagNames);
    // Fewer or more than six slots means the parse did not match the expected element layout.
    if ((values != null?values.length:0) != 6)
      throw new EElPublicKeyCryptoError("Invalid XML string");
    // fall back to the alternative element names
    byte[] gValue = values[1];
    // An empty G takes the Generator element's value, and an empty Y takes the Public element's
    // value.
    if ((gValue != null?gValue.length:0) == 0)
      values[1] = values[4];
    byte[] yValue = values[2];
    if ((yValue != null?yValue.length:0) == 0)
      values[2] = values[5];
    byte[] pCheck = values[0];
    boolean hasP = (pCheck != null?pCheck.length:0) != 0;
    byte[] gCheck = values[1];
    boolean hasG = (gCheck != null?gCheck.length:0) != 0;
    byte[] yCheck = values[2];
    boolean hasY = (yCheck != null?yCheck.length:0) != 0;
    // After the fallbacks, P, G and Y must all be non-empty or the string is rejected.
    if (!(((hasP)&&(hasG))&&(hasY)))
      throw new EElPublicKeyCryptoError("Invalid XML string");
    byte[] generator = values[4];
    // Input with a non-empty Generator element is rejected.
    if ((generator != null?generator.length:0) > 0)
      throw new EElPublicKeyCryptoError("Unsupported operation");
    byte[] P = values[0];
    int pSize = values[0] != null?values[0].length:0;
    byte[] G = values[1];
    int gSize = values[1] != null?values[1].length:0;
    byte[] Y = values[2];
    // X is parsed but not loaded; Y from the XML is stored as the peer's public value. Example: P
    // of 128 bytes, G of 1 byte and Y of 128 bytes give loadPublic(P, 0, 128, G, 0, 1, Y, 0, 128).
    loadPublic(P, 0, pSize, G, 0, gSize, Y, 0, (values[2] != null?values[2].length:0));
  }
  
  public final void loadPublic(byte[] P, int PStartIndex, int PSize, byte[] G, int GStartIndex, int
    GSize, byte[] Y, int YStartIndex, int YSize) 
  {
    // Each value is copied from its slice, so later changes to the caller's arrays do not reach
    // the key.
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), SBUtils.cloneArray(P, PStartIndex, PSize));
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), SBUtils.cloneArray(G, GStartIndex, GSize));
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_PEER_Y), SBUtils.cloneArray(Y, YStartIndex, YSize));
  }
  
  @Override
  public void loadSecret(byte[] Buffer, int Index, int Size)
  {
    // The buffer is passed straight to the key, which parses the secret in its own format.
    FKey.importSecret(Buffer, Index, Size, null);
  }
  
  @Override
  public void savePublic(byte[] Buffer, int Index, TSBInteger Size) throws EElPublicKeyCryptoError
  {
    byte[] TmpBuf = new byte[0]; 
    TElASN1SimpleTag Tag = null; 
    try 
    {
      int RealSize = 0;
      Tag = TElASN1SimpleTag.createInstance();
      // Y is encoded as a single ASN.1 INTEGER (tag 2) holding the key's own public value, not the
      // peer's.
      Tag.setTagId((byte) 2);
      byte[] Y = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_Y), null);
      Tag.setContent(Y);
      byte[][] bufHolder = new byte[1][]; 
      system.fpc_initialize_array_dynarr(bufHolder, 0);
      bufHolder[0] = TmpBuf;
      int[] sizeHolder = new int[1]; 
      sizeHolder[0] = RealSize;
      // This first encoding only measures the output, giving RealSize.
      Tag.saveToBuffer(bufHolder, sizeHolder);
      TmpBuf = bufHolder[0];
      RealSize = sizeHolder[0];
      // A zero Size or an empty buffer is a size query: Size receives the needed length and
      // nothing is written. Example: Y encodes to 130 bytes, a call with Size 0 sets Size to 130,
      // and a second call with a 130-byte buffer and Size 130 writes it.
      if ((TSBInteger.equal(Size, 0))||((Buffer != null?Buffer.length:0) == 0))
        TSBInteger.assign(RealSize).fpcDeepCopy(Size);
      else if (TSBInteger.lower_or_equal(TSBInteger.assign(RealSize), Size))
      {
        // At offset zero the tag writes straight into the caller's buffer.
        if (Index == 0)
          Tag.saveToBuffer(Buffer, Size);
        else
        {
          byte[][] resizeHolder = new byte[1][]; 
          system.fpc_initialize_array_dynarr(resizeHolder, 0);
          resizeHolder[0] = TmpBuf;
          // For a non-zero offset the tag is encoded into a temporary buffer of RealSize bytes and
          // then copied to Buffer starting at Index.
          SBUtils.setLength(resizeHolder, RealSize);
          TmpBuf = resizeHolder[0];
          byte[][] saveHolder = new byte[1][]; 
          system.fpc_initialize_array_dynarr(saveHolder, 0);
          saveHolder[0] = TmpBuf;
          int[] savedSize = new int[1]; 
          savedSize[0] = RealSize;
          Tag.saveToBuffer(saveHolder, savedSize);
          TmpBuf = saveHolder[0];
          RealSize = savedSize[0];
          if (TSBInteger.lower_or_equal(TSBInteger.assign(RealSize), Size))
            SBUtils.sbMove(TmpBuf, 0, Buffer, Index, RealSize);
          // Size is set to the number of bytes produced.
          TSBInteger.assign(RealSize).fpcDeepCopy(Size);
          byte[][] releaseHolder = new byte[1][]; 
          system.fpc_initialize_array_dynarr(releaseHolder, 0);
          releaseHolder[0] = TmpBuf;
          SBUtils.releaseArray(releaseHolder);
          TmpBuf = releaseHolder[0];
        }
      }
      else
      {
        // Reached when the encoding is longer than Size.
        throw new EElPublicKeyCryptoError("Output buffer is too small");
      }
    }
    finally
    {
      Object[] tagHolder = new Object[1]; 
      tagHolder[0] = Tag;
      // The tag is freed on every path, including the error paths.
      SBUtils.freeAndNil(tagHolder);
      Tag = (TElASN1SimpleTag) tagHolder[0];
    }
  }
  
  @Override
  public void saveSecret(byte[] Buffer, int Index, TSBInteger Size) throws EElBuiltInCryptoProviderError,
      EElCryptoKeyError, EElJCECryptoProviderError, EElOIDError, EElSymmetricCryptoError,
      EElPKCS11CryptoProviderError
  {
    // Size is used for input and output: it goes in as the space offered, and the key's export
    // writes back the length it reports.
    int secretSize = Size.value;
    byte[][] bufHolder = new byte[1][]; 
    system.fpc_initialize_array_dynarr(bufHolder, 0);
    bufHolder[0] = Buffer;
    int[] sizeHolder = new int[1]; 
    sizeHolder[0] = secretSize;
    FKey.exportSecret(bufHolder, Index, sizeHolder, null);
    Buffer = bufHolder[0];
    secretSize = sizeHolder[0];
    Size.value = secretSize;
  }
  
  @Override
  public String saveToXML(boolean IncludePrivateKey) throws EElPublicKeyCryptoError
  {
    String result = "";
    boolean withSecret = false;
    // The private form is written only when it is requested and the key holds a secret. Otherwise
    // the public form is written if the key has a public part, and an empty string if it has
    // neither.
    if (IncludePrivateKey)
      withSecret = getSecretKey();
    else
      withSecret = false;
    if (withSecret)
    {
      Object[] privateArgs = new Object[4]; 
      // All values are Base64 strings of the raw property bytes.
      privateArgs[0] = SBPublicKeyCrypto.convertToBase64String(getP());
      privateArgs[1] = SBPublicKeyCrypto.convertToBase64String(getG());
      privateArgs[2] = SBPublicKeyCrypto.convertToBase64String(getY());
      privateArgs[3] = SBPublicKeyCrypto.convertToBase64String(getX());
      result = SBStrUtils.format("<DHKeyValue><P>%s</P><G>%s</G><Y>%s</Y><X>%s</X></DHKeyValue>", privateArgs);
    }
    else if (getPublicKey())
    {
      Object[] publicArgs = new Object[3]; 
      publicArgs[0] = SBPublicKeyCrypto.convertToBase64String(getP());
      publicArgs[1] = SBPublicKeyCrypto.convertToBase64String(getG());
      publicArgs[2] = SBPublicKeyCrypto.convertToBase64String(getY());
      result = SBStrUtils.format("<DHKeyValue><P>%s</P><G>%s</G><Y>%s</Y></DHKeyValue>", publicArgs);
    }
    return result;
  }
  
  public final void loadPeerY(byte[] Y, int YStartIndex, int YSize) 
  {
    // Sets only the peer's public value and leaves P and G as they are.
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_PEER_Y), SBUtils.cloneArray(Y, YStartIndex, YSize));
  }
  
  @Override
  public void loadParameters(TElAlgorithmIdentifier AlgorithmIdentifier) throws EElPublicKeyCryptoError
  {
    // Only a DH algorithm identifier carries P and G; any other kind raises an error.
    if (!(AlgorithmIdentifier instanceof TElDHAlgorithmIdentifier))
      throw new EElPublicKeyCryptoError("Invalid key parameters");
    setP(((TElDHAlgorithmIdentifier) AlgorithmIdentifier).getP());
    setG(((TElDHAlgorithmIdentifier) AlgorithmIdentifier).getG());
  }
  
  @Override
  public void saveParameters(TElAlgorithmIdentifier AlgorithmIdentifier) throws EElPublicKeyCryptoError
  {
    byte[] Q = new byte[0]; 
    if (!(AlgorithmIdentifier instanceof TElDHAlgorithmIdentifier))
      throw new EElPublicKeyCryptoError("Invalid key parameters");
    ((TElDHAlgorithmIdentifier) AlgorithmIdentifier).setP(getP());
    ((TElDHAlgorithmIdentifier) AlgorithmIdentifier).setG(getG());
    byte[][] qHolder = new byte[1][]; 
    system.fpc_initialize_array_dynarr(qHolder, 0);
    qHolder[0] = Q;
    SBUtils.setLength(qHolder, 1);
    Q = qHolder[0];
    // Q is always written as the single byte 2, whatever the key holds.
    Q[0] = (byte) 2;
    ((TElDHAlgorithmIdentifier) AlgorithmIdentifier).setQ(Q);
  }
  
  @Override
  protected void internalGenerate(int Bits) throws EElCryptoProviderError, EElECError, EElSymmetricCryptoError,
      EElUnicodeError, NoSuchFieldException
  {
    TSBProgressFunc ProgressFunc = new TSBProgressFunc();
    // With no working thread, generation gets an empty progress callback. Otherwise progress goes
    // to the thread's progressHandler(long, long, TObject).
    if (FWorkingThread == null)
      new TSBProgressFunc().fpcDeepCopy(ProgressFunc);
    else
    {
      TSBProgressFunc handlerFunc = new TSBProgressFunc(FWorkingThread, "progressHandler", new 
        Class[]{long.class, long.class, TObject.class});
      handlerFunc.fpcDeepCopy(ProgressFunc);
    }
    // Formats are reset before generation so the new key is not tagged with an old format.
    reset();
    // The key generates its own values at the requested bit size.
    FKey.generate(Bits, null, ProgressFunc, null);
  }
  
  @Override
  public boolean equals(TElKeyMaterial Source, boolean PublicOnly) throws EElCryptoProviderError
  {
    boolean result = false;
    byte[] B1 = new byte[0]; 
    byte[] B11 = new byte[0];
    byte[][] b1Holder = new byte[1][]; 
    system.fpc_initialize_array_dynarr(b1Holder, 0);
    b1Holder[0] = B1;
    SBUtils.setLength(b1Holder, 0);
    B1 = b1Holder[0];
    byte[][] b11Holder = new byte[1][]; 
    system.fpc_initialize_array_dynarr(b11Holder, 0);
    b11Holder[0] = B11;
    SBUtils.setLength(b11Holder, 0);
    B11 = b11Holder[0];
    // Keys match only if both are DH material and both agree on whether a public part is present;
    // otherwise the result stays false.
    if ((Source instanceof TElDHKeyMaterial)&&(Source.getKey().getIsPublic() == getKey().getIsPublic()))
    {
      // If either side lacks a secret, or only public parts are wanted, G, P and Y are compared
      // byte by byte. Otherwise the key objects compare themselves in full.
      if ((!getKey().getIsSecret())||(!Source.getKey().getIsSecret())||(PublicOnly))
      {
        // compare the public parts: G, P and Y
        result = true;
        B1 = ((TElDHKeyMaterial) Source).getG();
        B11 = getG();
        // A failed check keeps result false for the rest. Example: G values of 1 byte each and
        // equal give true, P values of 128 and 256 bytes give false, and Y is then fetched but not
        // compared.
        if (result)
        {
          int gLength = B11 != null?B11.length:0;
          if ((B1 != null?B1.length:0) == gLength)
          {
            int compareLength = B11 != null?B11.length:0;
            result = SBUtils.compareMem(B11, 0, B1, 0, compareLength);
          }
          else
            result = false;
        }
        else
          result = false;
        B1 = ((TElDHKeyMaterial) Source).getP();
        B11 = getP();
        if (result)
        {
          int pLength = B11 != null?B11.length:0;
          if ((B1 != null?B1.length:0) == pLength)
          {
            int compareLength = B11 != null?B11.length:0;
            result = SBUtils.compareMem(B11, 0, B1, 0, compareLength);
          }
          else
            result = false;
        }
        else
          result = false;
        B1 = ((TElDHKeyMaterial) Source).getY();
        B11 = getY();
        if (result)
        {
          int yLength = B11 != null?B11.length:0;
          if ((B1 != null?B1.length:0) == yLength)
          {
            int compareLength = B11 != null?B11.length:0;
            result = SBUtils.compareMem(B11, 0, B1, 0, compareLength);
          }
          else
            result = false;
        }
        else
          result = false;
      }
      else
        result = getKey().equals(Source.getKey(), false, null);
    }
    return result;
  }
  
  public TElDHKeyMaterial(TElCustomCryptoProvider Prov)
  {
    super(Prov);
    // Every constructor asks the provider for a key of the same fixed type and then resets the
    // formats.
    FKey = FProvider.createKey(29703, 0, null);
    reset();
  }
  
  public TElDHKeyMaterial(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
  {
    super(Manager, Prov);
    FKey = FProvider.createKey(29703, 0, null);
    reset();
  }
  
  public TElDHKeyMaterial()
  {
    // No provider is given here; FProvider is read right after the superclass constructor returns.
    super(null);
    FKey = FProvider.createKey(29703, 0, null);
    reset();
  }
  
  @Override
  public void Destroy()
  {
    super.Destroy();
  }
  
  protected final void reset() 
  {
    // Raw is the starting format for both the key and the store.
    FKeyFormat = TSBDHKeyFormat.dhRaw;
    FStoreFormat = TSBKeyStoreFormat.ksfRaw;
  }
  
  public static TElDHKeyMaterial create(Class<?> cls)
  {
    // Looks up create__fpcvirtualclassmethod__ by name and parameter types against cls and calls
    // it through the proc var, so the object comes from that method.
    CreateNoArgProcVar creator = new CreateNoArgProcVar();
    ((CreateNoArgProcVar) new CreateNoArgProcVar(cls, "create__fpcvirtualclassmethod__", 
                                                 new Class[]{Class.class})).fpcDeepCopy(creator);
    return creator.invoke();
  }
  
  public static TElDHKeyMaterial create__fpcvirtualclassmethod__(Class<?> cls)
  {
    TElDHKeyMaterial result = null;
    result = new TElDHKeyMaterial();
    return result;
  }
  
  public static TElDHKeyMaterial create(Class<?> cls, TElCustomCryptoProvider
    Prov)
  {
    ProvCreator creator = new ProvCreator();
    ((ProvCreator) new ProvCreator(cls, "create__fpcvirtualclassmethod__", 
                                   new Class[]{Class.class, TElCustomCryptoProvider.class})).fpcDeepCopy(creator);
    // Same dispatch as the no-argument create, passing the provider through to the constructor
    // that takes it.
    return creator.invoke(Prov);
  }
  
  public static TElDHKeyMaterial create__fpcvirtualclassmethod__(Class<?> cls, 
                                                                 TElCustomCryptoProvider Prov)
  {
    TElDHKeyMaterial result = null;
    result = new TElDHKeyMaterial(Prov);
    return result;
  }
  
  public static TElDHKeyMaterial create(Class<?> cls, TElCustomCryptoProviderManager
    Manager, TElCustomCryptoProvider Prov)
  {
    ManagerProvCreator creator = new ManagerProvCreator();
    ((ManagerProvCreator) new ManagerProvCreator(cls, "create__fpcvirtualclassmethod__", 
                                                 new Class[]{Class.class, TElCustomCryptoProviderManager.class, 
                                                 TElCustomCryptoProvider.class})).fpcDeepCopy(creator);
    // Same dispatch, passing both manager and provider through.
    return creator.invoke(Manager, Prov);
  }
  
  public static TElDHKeyMaterial create__fpcvirtualclassmethod__(Class<?> cls, 
                                                                 TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
  {
    TElDHKeyMaterial result = null;
    result = new TElDHKeyMaterial(Manager, Prov);
    return result;
  }
  
  public static void fpc_init_typed_consts_helper() {}
  
  /**
   * Typed wrapper that casts the result of the resolved factory method to this class.
   */
  private static final class CreateNoArgProcVar extends FpcBaseProcVarType
  {
    public CreateNoArgProcVar() {super();}
    
    public CreateNoArgProcVar(Object inst, String methodName, Class[] argTypes) 
    {
      super(inst, methodName, argTypes);
    }
    
    public CreateNoArgProcVar(TMethod meth) {super(meth);}
    
    public final TElDHKeyMaterial invoke()
    {
      return ((TElDHKeyMaterial) invokeObjectFunc(new Object[]{}));
    }
  }

  private static final class ProvCreator extends FpcBaseProcVarType
  {
    public ProvCreator() {super();}
    
    public ProvCreator(Object inst, String methodName, Class[] argTypes) 
    {
      super(inst, methodName, argTypes);
    }
    
    public ProvCreator(TMethod meth) {super(meth);}
    
    public final TElDHKeyMaterial invoke(TElCustomCryptoProvider Prov)
    {
      return ((TElDHKeyMaterial) invokeObjectFunc(new Object[]{Prov}));
    }
  }

  private static final class ManagerProvCreator extends FpcBaseProcVarType
  {
    public ManagerProvCreator() {super();}
    
    public ManagerProvCreator(Object inst, String methodName, Class[] argTypes) 
    {
      super(inst, methodName, argTypes);
    }
    
    public ManagerProvCreator(TMethod meth) {super(meth);}
    
    public final TElDHKeyMaterial invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
    {
      return ((TElDHKeyMaterial) invokeObjectFunc(new Object[]{Manager, Prov}));
    }
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
  {
    // The unchecked cast lets a checked exception escape without a throws clause.
    throw (T) t;
  }

  public TSBDHKeyFormat getKeyFormat()
  {
    TSBDHKeyFormat defaultFormat = TSBDHKeyFormat.dhRaw;
    // defaultFormat is not used; the stored format is returned.
    return FKeyFormat;
  }

}
