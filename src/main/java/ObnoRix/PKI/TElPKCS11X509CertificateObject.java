/*
 * Wraps a token object holding an X.509 certificate and exposes its subject, key ID, issuer,
 * serial number, encoded value, URL, public-key hashes and MIDP security domain. Each getter
 * either fetches the attribute live through TElPKCS11Utils, using the module, the session handle
 * and the object handle, or returns a field cached earlier by readProperties, depending on the
 * inherited FUseCachedProperties flag. In compatible mode the URL, the two hashes and the MIDP
 * domain are never read from the token and come back as empty or msdUnspecified. Setters write
 * straight to the token and do not touch the cache. The static create methods build instances
 * through a method looked up on the passed class.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCryptoProvider;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElPKCS11X509CertificateObject extends TElPKCS11CertificateObject
{
  /**
   * Cache fields filled only by readProperties and returned by the getters while
   * FUseCachedProperties is true; they stay null until readProperties runs.
   */
  protected byte[] FPropValue;
  protected byte[] FPropSubject;
  protected byte[] FPropKeyID;
  protected byte[] FPropIssuer;
  protected byte[] FPropSerialNumber;

  @Override
  public void Destroy() {
    // Each field is wrapped in a one-element array so releaseArrays can act on it as an
    // out-parameter; whatever it leaves in slot 0 is written back below.
    byte[][] subjectBytes = new byte[1][];
    subjectBytes[0] = FPropSubject;
    byte[][] keyIDBytes = new byte[1][];
    keyIDBytes[0] = FPropKeyID;
    byte[][] issuerBytes = new byte[1][];
    issuerBytes[0] = FPropIssuer;
    byte[][] serialNumberBytes = new byte[1][];
    serialNumberBytes[0] = FPropSerialNumber;
    byte[][] valueBytes = new byte[1][];
    valueBytes[0] = FPropValue;
    byte[][] subjectKeyHashBytes = new byte[1][];
    subjectKeyHashBytes[0] = FPropSubjectPublicKeyHash;
    byte[][] issuerKeyHashBytes = new byte[1][];
    issuerKeyHashBytes[0] = FPropIssuerPublicKeyHash;
    SBUtils.releaseArrays(subjectBytes, keyIDBytes, issuerBytes, serialNumberBytes, valueBytes, subjectKeyHashBytes, issuerKeyHashBytes);
    // Copying back is what makes any change releaseArrays made to a slot land in the field itself.
    FPropSubject = subjectBytes[0];
    FPropKeyID = keyIDBytes[0];
    FPropIssuer = issuerBytes[0];
    FPropSerialNumber = serialNumberBytes[0];
    FPropValue = valueBytes[0];
    FPropSubjectPublicKeyHash = subjectKeyHashBytes[0];
    FPropIssuerPublicKeyHash = issuerKeyHashBytes[0];
    // The URL string is reset by assignment because it is not one of the byte arrays passed above;
    // the base class is destroyed only after these fields are handled.
    FPropURL = "";
    super.Destroy();
  }

  /**
   * Like the URL and the MIDP domain, these hashes are read from the token only outside compatible
   * mode; in compatible mode readProperties caches empty arrays and msdUnspecified instead.
   */
  protected byte[] FPropSubjectPublicKeyHash;
  protected byte[] FPropIssuerPublicKeyHash;
  protected String FPropURL;
  protected TSBPKCS11MIDPSecurityDomain FPropMIDPSecurityDomain;

  /**
   * Tags the object as an X.509 certificate and sets its numeric object class to 1.
   */
  protected void init() {
    FObjectType = TSBPKCS11ObjectType.otX509Certificate;
    FObjectClass = 1L;
  }

  public TElPKCS11X509CertificateObject() {
  }

  /**
   * Stores the module, session, slot, handle, mode and crypto provider through the base
   * constructor; no attribute is read here, so the caches stay empty until readProperties.
   */
  public TElPKCS11X509CertificateObject(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
  {
    super(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
  }

  protected void load()
  {
    super.load();
  }

  /**
   * Live mode reads attribute 257, the same one readProperties caches into FPropSubject, passing
   * an empty array as the default.
   */
  public final byte[] getSubject()
  {
    byte[] result;

    if (!FUseCachedProperties)
      result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 257L, SBUtils.emptyArray());
    else
      result = FPropSubject;
    return result;
  }

  public final byte[] getKeyID()
  {
    byte[] result;

    if (!FUseCachedProperties)
      result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 258L, SBUtils.emptyArray());
    else
      result = FPropKeyID;
    return result;
  }

  /**
   * Writes attribute 258 on the token only; with cached properties on, getKeyID keeps returning
   * the old FPropKeyID until readProperties is called again.
   */
  public final void setKeyID(byte[] Value) throws Exception {
    TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 258L, Value);
  }

  public final byte[] getIssuer()
  {
    byte[] result;

    if (!FUseCachedProperties)
      result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 129L, SBUtils.emptyArray());
    else
      result = FPropIssuer;
    return result;
  }

  public final void setIssuer(byte[] Value) throws Exception {
    TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 129L, Value);
  }

  public final byte[] getSerialNumber()
  {
    byte[] result;

    if (!FUseCachedProperties)
      result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 130L, SBUtils.emptyArray());
    else
      result = FPropSerialNumber;
    return result;
  }

  public final void setSerialNumber(byte[] Value) throws Exception {
    TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 130L, Value);
  }

  public final byte[] getValue()
  {
    return getCertValue();
  }

  /**
   * Live mode reads attribute 17, the certificate value cached as FPropValue; getValue is only a
   * public entry to this method.
   */
  protected final byte[] getCertValue()
  {
    byte[] result;

    result = SBUtils.emptyArray();
    if (!FUseCachedProperties)
      result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 17L, SBUtils.emptyArray());
    else
      result = FPropValue;
    return result;
  }

  /**
   * Decoding the attribute bytes with utf8ToStr is why this getter declares EElUnicodeError;
   * compatible mode skips the token and returns an empty string.
   */
  public final String getURL() throws EElUnicodeError
  {
    String result;

    if (!FUseCachedProperties)
    {
      if (!FCompatibleMode)
        result = SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 137L, SBUtils.emptyArray()));
      else
        result = "";
    }
    else
      result = FPropURL;
    return result;
  }

  /**
   * In compatible mode no token call is made and an empty array comes back, matching what
   * readProperties caches in that mode.
   */
  public final byte[] getSubjectPublicKeyHash()
  {
    byte[] result;

    if (!FUseCachedProperties)
    {
      if (!FCompatibleMode)
        result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 138L, SBUtils.emptyArray());
      else
        result = SBUtils.emptyArray();
    }
    else
      result = FPropSubjectPublicKeyHash;
    return result;
  }

  public final byte[] getIssuerPublicKeyHash()
  {
    byte[] result;

    if (!FUseCachedProperties)
    {
      if (!FCompatibleMode)
        result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 139L, SBUtils.emptyArray());
      else
        result = SBUtils.emptyArray();
    }
    else
      result = FPropIssuerPublicKeyHash;
    return result;

  }

  /**
   * Maps the numeric attribute 136 to the enum: 1 gives msdManufacturer, 2 msdOperator, 3
   * msdThirdParty; 0, a negative value or a value such as 7 leaves the preset msdUnspecified.
   */
  public final TSBPKCS11MIDPSecurityDomain getMIDPSecurityDomain()
  {
    TSBPKCS11MIDPSecurityDomain result;
    int MidpDomain;

    result = TSBPKCS11MIDPSecurityDomain.msdUnspecified;
    if (!FUseCachedProperties)
    {
      if (!FCompatibleMode)
      {
        // The attribute is fetched as a long with default 0 and narrowed to int before the
        // comparison.
        MidpDomain = (int)TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 136L, 0L);
        if ((MidpDomain >= 1))
          switch (MidpDomain)
          {
            case 1:
              result = TSBPKCS11MIDPSecurityDomain.msdManufacturer;
              break;
            case 2:
              result = TSBPKCS11MIDPSecurityDomain.msdOperator;
              break;
            case 3:
              result = TSBPKCS11MIDPSecurityDomain.msdThirdParty;
              break;
          }

      }
    }
    else
      result = FPropMIDPSecurityDomain;
    return result;
  }

  @Override
  protected Class getClassType() {
    return TElPKCS11X509CertificateObject.class;
  }

  /**
   * Typed wrapper that calls the six-argument class-level create function reflectively and casts
   * its result to this class.
   */
  private static final class CreateProcVar extends FpcBaseProcVarType
  {
    public CreateProcVar() {
    }

    public CreateProcVar(Object inst, String methodName, Class[] argTypes) {
      super(inst, methodName, argTypes);
    }

    public CreateProcVar(TMethod meth) {
      super(meth);
    }

    public final TElPKCS11X509CertificateObject invoke(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
    {
      TElPKCS11X509CertificateObject result = (TElPKCS11X509CertificateObject)invokeObjectFunc(new Object[] { Module, Session, Slot, Handle, CompatibleMode, CryptoProvider });
      return result;
    }
  }

  /**
   * Typed wrapper that calls the no-argument class-level create function and casts its result to
   * this class.
   */
  private static final class CreateNoArgsProcVar extends FpcBaseProcVarType
  {
    public CreateNoArgsProcVar() {
    }

    public CreateNoArgsProcVar(Object inst, String methodName, Class[] argTypes) {
      super(inst, methodName, argTypes);
    }

    public CreateNoArgsProcVar(TMethod meth) {
      super(meth);
    }

    public final TElPKCS11X509CertificateObject invoke()
    {
      TElPKCS11X509CertificateObject result = (TElPKCS11X509CertificateObject)invokeObjectFunc(new Object[]  { });
      return result;
    }
  }

  /**
   * Fills every cache field in one pass after the base class reads its own properties; it has to
   * run before any getter is used with FUseCachedProperties set, or those getters return null.
   */
  public void readProperties() throws EElUnicodeError
  {

    super.readProperties();
    FPropSubject = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 257L, SBUtils.emptyArray());
    FPropKeyID = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 258L, SBUtils.emptyArray());
    FPropIssuer = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 129L, SBUtils.emptyArray());
    FPropSerialNumber = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 130L, SBUtils.emptyArray());
    FPropValue = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 17L, SBUtils.emptyArray());
    // Outside compatible mode the extra attributes are read from the token; inside it they get
    // fixed empty values so the cached getters match the live ones.
    if (!FCompatibleMode)
    {
      FPropURL = SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 137L, SBUtils.emptyArray()));
      FPropSubjectPublicKeyHash = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 138L, SBUtils.emptyArray());
      FPropIssuerPublicKeyHash = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 139L, SBUtils.emptyArray());
      int MidpDomain = (int)TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 136L, 0L);
      // The same mapping as getMIDPSecurityDomain; the default branch covers values above 3, e.g.
      // 5 becomes msdUnspecified.
      if ( (MidpDomain >= 1) )
        switch (MidpDomain)
        {
          case 1:
            FPropMIDPSecurityDomain = TSBPKCS11MIDPSecurityDomain.msdManufacturer;
            break;
          case 2:
            FPropMIDPSecurityDomain = TSBPKCS11MIDPSecurityDomain.msdOperator;
            break;
          case 3:
            FPropMIDPSecurityDomain = TSBPKCS11MIDPSecurityDomain.msdThirdParty;
            break;
          default:
            FPropMIDPSecurityDomain = TSBPKCS11MIDPSecurityDomain.msdUnspecified;
        }
      else
        FPropMIDPSecurityDomain = TSBPKCS11MIDPSecurityDomain.msdUnspecified;
    }
    else
    {
      FPropURL = "";
      FPropSubjectPublicKeyHash = SBUtils.emptyArray();
      FPropIssuerPublicKeyHash = SBUtils.emptyArray();
      FPropMIDPSecurityDomain = TSBPKCS11MIDPSecurityDomain.msdUnspecified;
    }
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Looks up create__fpcvirtualclassmethod__ on cls by name and parameter types, copies that
   * binding into procVar and invokes it, so the method found on cls decides which instance is
   * built.
   */
  public static TElPKCS11X509CertificateObject create(Class<?> cls, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
  {
    CreateProcVar procVar = new CreateProcVar();
    // fpcDeepCopy moves the binding from the temporary wrapper into procVar, which is then the one
    // invoked.
    new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, long.class, boolean.class, TElCustomCryptoProvider.class }).fpcDeepCopy(procVar);
    return procVar.invoke(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
  }

  public static TElPKCS11X509CertificateObject create__fpcvirtualclassmethod__(Class<?> cls, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
  {
    TElPKCS11X509CertificateObject result;

    result = new TElPKCS11X509CertificateObject(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
    return result;
  }

  /**
   * Same class-based dispatch as the six-argument create, here bound to the one-parameter
   * create__fpcvirtualclassmethod__.
   */
  public static TElPKCS11X509CertificateObject create(Class<?> cls)
  {
    CreateNoArgsProcVar procVar = new CreateNoArgsProcVar();
    new CreateNoArgsProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(procVar);
    return procVar.invoke();
  }

  public static TElPKCS11X509CertificateObject create__fpcvirtualclassmethod__(Class<?> cls)
  {
    TElPKCS11X509CertificateObject result;

    result = new TElPKCS11X509CertificateObject();
    return result;
  }

  /**
   * Runs the empty typed-constant helper once when the class is loaded.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
}
