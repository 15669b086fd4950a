/*
 * Presents the certificates and keys on PKCS#11 tokens as a certificate storage. open loads a
 * module from a library path, and the storage then works through sessions opened on that module's
 * slots. Certificate objects of each session become entries in FCtxList, whose certificates are
 * read lazily. Key objects become entries in FKeyCtxList, with key material bound to the token
 * object handles. Objects are also addressed by a flat index that runs across all sessions in
 * session list order. Calls must come in the order open, openSession, then other operations; an
 * optional background thread reports slot events until close.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyAsyncCalculatorError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBCryptoProv;
import ObnoRix.Base.SBCryptoProvUtils;
import ObnoRix.Base.SBRandom;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElCPParameters;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElCustomCryptoKey;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElDHKeyMaterial;
import ObnoRix.Base.TElDSAKeyMaterial;
import ObnoRix.Base.TElECKeyMaterial;
import ObnoRix.Base.TElKeyMaterial;
import ObnoRix.Base.TElPublicKeyCryptoFactory;
import ObnoRix.Base.TElPublicKeyMaterial;
import ObnoRix.Base.TElSymmetricKeyMaterial;
import ObnoRix.Base.TElThread;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TMessageDigest160;
import ObnoRix.Base.TName;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBLicenseType;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS11CertStorage extends TElCustomCertStorage
{
  /**
   * Set by setCryptoProvider. When null, getSuitableCryptoProvider falls back to the default
   * PKCS#11 provider, and each opened session receives a clone of whichever provider applies.
   */
  protected TElCustomCryptoProvider FCryptoProvider;
  /**
   * Loaded by open through the module list and unloaded by close; null after close.
   */
  protected TElPKCS11Module FModule;
  /**
   * Slot event thread created with free-on-terminate, so stopMonitoringThread only terminates it,
   * waits for it and drops the reference.
   */
  protected TElThread FMonitoringThread;
  /**
   * Public token operations check this flag first and throw "not opened" when it is false.
   */
  protected boolean/*J2N.IntegralType*/ FOpened;
  /**
   * Incremented by openSession and decremented by closeSession even when the module fails to close
   * the session. close and the two-argument add test it against zero.
   */
  protected int/*J2N.IntegralType*/ FSessionCount;
  protected TElPKCSNotifyEvent FOnNotification = new TElPKCSNotifyEvent();
  protected TElPKCSSlotEventEvent FOnSlotEvent = new TElPKCSSlotEventEvent();
  /**
   * Passed unchanged to loadModule in open, so a change made while opened waits for the next open.
   */
  protected boolean/*J2N.IntegralType*/ FTrySingleThreadedMode = true;
  /**
   * Sessions in the order they were opened. This order defines the flat object index used by
   * getPKCS11Object, addObject, removeObject and copyObject.
   */
  protected ArrayList FSessionList = new ArrayList();
  /**
   * Certificate contexts; the position of an entry here is the certificate index used by
   * getCertificate, remove and getObjects.
   */
  protected ArrayList FCtxList = new ArrayList();
  /**
   * Key contexts built by addKeyContext; positions here are the indices used by getKey, getKeyID,
   * setKeyID and removeKey.
   */
  protected ArrayList FKeyCtxList = new ArrayList();
  /**
   * Sixteen random bytes made in the constructor; getUniqueID hands out this array itself.
   */
  protected byte[] FUniqueID;
  /**
   * Consumer added to the slot of every session opened here and removed from it in closeSession.
   */
  protected TElPKCS11ConsumerCertStorage FPKCS11Consumer;
  protected TSBPKCS11SlotEventMonitoringMode FSlotEventMonitoringMode;
  /**
   * Handed to each monitoring thread when it starts; a thread already running keeps its old delay.
   */
  protected int/*J2N.IntegralType*/ FSlotEventMonitoringDelay;
  protected boolean/*J2N.IntegralType*/ FSynchronizeGUI;
  /**
   * Bit set of pcso* flags. Most are read each time they are used, but the bits passed to
   * loadModule in open apply only from the next open.
   */
  protected int/*J2N.IntegralType*/ FPKCS11Options;
  protected TSBPKCS11TokenAccessMode FTokenAccessMode;
  protected TSBPKCS11CertStorageImportOrder FImportOrder;
  protected TElPKCS11NSSParams FNSSParams;
  protected String/*UnicodeString*/ FDLLName;

  static {
    TElPKCS11CertStorage.fpc_init_typed_consts_helper();
  }

  public final void close( )
  {
    // Does nothing when already closed. The monitoring thread is stopped first so that it stops
    // polling the module. Sessions are then closed with all errors swallowed, so the module is
    // unloaded even when logout or close of a session fails.
    if(FOpened)
    {
      stopMonitoringThread();
      try
      {
        if(FSessionCount > 0) { closeAllSessions(null); }
      }
      catch(Throwable e)
      {
      }
      SBPKCS11Base.ModuleList.unloadModule(FModule);
      FModule = null;
      FOpened = false;
    }
  }

  public TElPKCS11CertStorage(TObject Owner)
  {
    super(Owner);
    FSlotEventMonitoringMode = TSBPKCS11SlotEventMonitoringMode.semNoMonitoring;
    FSlotEventMonitoringDelay = 1000;
    FSynchronizeGUI = true;
    // Defaults switch on unique ID generation in add and the creation of public key objects next
    // to imported keys.
    FPKCS11Options = (short) (SBPKCS11Base.pcsoUniqueIDs | SBPKCS11Base.pcsoCreatePublicKeyObjects);
    FTokenAccessMode = TSBPKCS11TokenAccessMode.tamCompatible;
    FImportOrder = TSBPKCS11CertStorageImportOrder.csioAuto;
    FNSSParams = new TElPKCS11NSSParams();
    // generate unique object identifier
    // FUniqueID has size of 16
    byte[][] uniqueIdHolder = new byte[1][];
    system.fpc_initialize_array_dynarr(uniqueIdHolder,0);
    uniqueIdHolder[0] = FUniqueID;
    // setLength works on a one-element holder because it may replace the array; the 16-byte result
    // is then filled with random bytes.
    SBUtils.setLength(uniqueIdHolder, 16);
    FUniqueID = uniqueIdHolder[0];
    SBRandom.sbRndGenerate(FUniqueID,
                           FUniqueID != null ? ((int) FUniqueID.length) : 0);

    // create event consumer instance
    FPKCS11Consumer = new TElPKCS11ConsumerCertStorage();
    // Links the consumer back to this storage so that slot callbacks can reach it.
    FPKCS11Consumer.FOwner = this;
    FDLLName = "";
  }

  public TElPKCS11CertStorage()
  {
    this(null);
  }

  @Override
  public void Destroy() /*override*/
  {
    // The thread is stopped and the storage closed before the lists are freed, because closing
    // sessions still walks FSessionList, FCtxList and FKeyCtxList.
    stopMonitoringThread();
    close();

    // Each freeAndNil goes through a one-element holder so the field can take the value that
    // freeAndNil leaves in the slot.
    Object[] sessionListHolder = new Object[] { FSessionList };
    SBUtils.freeAndNil(sessionListHolder);
    FSessionList = (ArrayList) sessionListHolder[0];
    Object[] certCtxHolder = new Object[] { FCtxList };
    SBUtils.freeAndNil(certCtxHolder);
    FCtxList = (ArrayList) certCtxHolder[0];
    Object[] keyCtxHolder = new Object[] { FKeyCtxList };
    SBUtils.freeAndNil(keyCtxHolder);
    FKeyCtxList = (ArrayList) keyCtxHolder[0];
    Object[] consumerHolder = new Object[] { FPKCS11Consumer };
    SBUtils.freeAndNil(consumerHolder);
    FPKCS11Consumer = (TElPKCS11ConsumerCertStorage) consumerHolder[0];
    Object[] nssHolder = new Object[] { FNSSParams };
    SBUtils.freeAndNil(nssHolder);
    FNSSParams = (TElPKCS11NSSParams) nssHolder[0];
    FModule = null;

    byte[][] uniqueIdHolder = new byte[1][];
    system.fpc_initialize_array_dynarr(uniqueIdHolder,0);
    uniqueIdHolder[0] = FUniqueID;
    // The unique ID buffer is released the same way before the parent's destroy runs.
    SBUtils.releaseArray(uniqueIdHolder);
    FUniqueID = uniqueIdHolder[0];
    FPKCS11Consumer = null;
    FCryptoProvider = null;
    super.Destroy();
  }

  protected final int/*J2N.IntegralType*/ addAsymmetricKeyPair(int/*J2N.IntegralType*/ SessionIndex, TElKeyMaterial KeyMaterial, byte[] KeyLabel, byte[] KeyID, boolean/*J2N.IntegralType*/ Exportable) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    int/*J2N.IntegralType*/ result = 0;
    TElCPParameters Pars;
    TSBInteger KeySize = new TSBInteger();
    byte[] P1;
    byte[] P2;
    byte[] KeyBuf;
    byte[] H;
    TElPKCS11SessionInfo SessionInfo;
    TElCustomCryptoKey CryptoKey;
    long Handle;
    P1 = new byte[0];
    P2 = new byte[0];
    KeyBuf = new byte[0];
    H = new byte[0];
    // Stays -1 when the token reports neither a private nor a public key handle for the imported
    // key.
    result = -1;
    CryptoKey = null;
    Pars = new TElCPParameters();
    try
    {
      // The key is marked persistent and private on the token. Label and ID are added only when
      // non-empty. Sensitivity is the inverse of Exportable, so Exportable=false gives a sensitive
      // key.
      Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT),
               SBCryptoProvUtils.getBufferFromBool(true), (byte) 0);
      if(((KeyLabel != null) ? ((int) KeyLabel.length) : 0)
         > 0) {Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL), KeyLabel, (byte) 0);}
      if(((KeyID != null) ? ((int) KeyID.length) : 0)
         > 0) {Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_ID), KeyID, (byte) 0);}
      Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SENSITIVE),
               SBCryptoProvUtils.getBufferFromBool(!Exportable), (byte) 0);
      Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PRIVATE),
               SBCryptoProvUtils.getBufferFromBool(true), (byte) 0);
      // Asks the provider to also create a public key object when pcsoCreatePublicKeyObjects is
      // set in the options.
      Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_PUBLIC),
               SBCryptoProvUtils.getBufferFromBool(SBPKCS11Base.pcsoCreatePublicKeyObjects == (getPKCS11Options() & SBPKCS11Base.pcsoCreatePublicKeyObjects)),
               (byte) 0);
      // DH keys need their P and G values and EC keys their curve OID; other algorithms send no
      // domain parameters on this path.
      if(KeyMaterial instanceof TElDHKeyMaterial)
      {
        P1 = SBUtils.cloneArray(((TElDHKeyMaterial) KeyMaterial).getP());
        P2 = SBUtils.cloneArray(((TElDHKeyMaterial) KeyMaterial).getG());
        Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), P1, (byte) 0);
        Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), P2, (byte) 0);
      }
      else if(KeyMaterial instanceof TElECKeyMaterial)
      {
        P1 = SBUtils.cloneArray(((TElECKeyMaterial) KeyMaterial).getCurveOID());
        Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), P1, (byte) 0);
      }
      SessionInfo = (TElPKCS11SessionInfo) FSessionList.getItem(SessionIndex);
      // saveSecret runs twice. The first call, with an empty buffer, only reports the needed size
      // in KeySize. The second fills a buffer of that size, and the following setLength trims it
      // to the size that call reports.
      TSBInteger.assign(0).fpcDeepCopy(KeySize);
      ((TElPublicKeyMaterial) KeyMaterial).saveSecret(KeyBuf,
                                                      0, KeySize);
      byte[][] keyBufHolder1 = new byte[1][];
      system.fpc_initialize_array_dynarr(keyBufHolder1,0);
      keyBufHolder1[0] = KeyBuf;
      SBUtils.setLength(keyBufHolder1, TSBInteger.assign(KeySize));
      KeyBuf = keyBufHolder1[0];
      ((TElPublicKeyMaterial) KeyMaterial).saveSecret(KeyBuf,
                                                      0, KeySize);
      byte[][] keyBufHolder2 = new byte[1][];
      system.fpc_initialize_array_dynarr(keyBufHolder2,0);
      keyBufHolder2[0] = KeyBuf;
      SBUtils.setLength(keyBufHolder2, TSBInteger.assign(KeySize));
      KeyBuf = keyBufHolder2[0];
      // The key is created by the session's own provider, so the import lands on that session's
      // token.
      CryptoKey = SessionInfo.getCryptoProvider().createKey(KeyMaterial.getKey().getAlgorithm(),
                                                            0, null);
      try
      {
        CryptoKey.importSecret(KeyBuf, 0, TSBInteger.assign(KeySize),
                               Pars);
        // After the import the provider reports token handles as 64-bit buffers. A zero handle
        // means no object of that kind; each non-zero handle gets a key context.
        H = CryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE),
                                 SBUtils.emptyArray());
        Handle = SBCryptoProvUtils.getInt64PropFromBuffer(H, 0);
        if(Handle != 0)
        {
          result = addKeyContext(SessionInfo, SessionInfo.getObjectByHandle(Handle));
        }
        // When both handles exist, the result is the index of the public key context, because it
        // is added last.
        H = CryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE),
                                 SBUtils.emptyArray());
        Handle = SBCryptoProvUtils.getInt64PropFromBuffer(H, 0);
        if(Handle != 0)
        {
          result = addKeyContext(SessionInfo, SessionInfo.getObjectByHandle(Handle));
        }
      }
      finally
      {
        // The provider key is released whether or not the import succeeds. The contexts built
        // above carry their own key material made from the handles.
        TElCustomCryptoKey[] cryptoKeyHolder = new TElCustomCryptoKey[] { CryptoKey };
        SessionInfo.getCryptoProvider().releaseKey(cryptoKeyHolder);
        CryptoKey = cryptoKeyHolder[0];
      }
    }
    finally
    {
      // The serialized secret and the other temporary buffers are released together, even when the
      // import throws.
      Object[] parsHolder = new Object[] { Pars };
      SBUtils.freeAndNil(parsHolder);
      Pars = (TElCPParameters) parsHolder[0];
      byte[][] hHolder = new byte[1][];
      system.fpc_initialize_array_dynarr(hHolder,0);
      hHolder[0] = H;
      byte[][] keyBufHolder = new byte[1][];
      system.fpc_initialize_array_dynarr(keyBufHolder,0);
      keyBufHolder[0] = KeyBuf;
      byte[][] p1Holder = new byte[1][];
      system.fpc_initialize_array_dynarr(p1Holder,0);
      p1Holder[0] = P1;
      byte[][] p2Holder = new byte[1][];
      system.fpc_initialize_array_dynarr(p2Holder,0);
      p2Holder[0] = P2;
      SBUtils.releaseArrays(hHolder, keyBufHolder, p1Holder
          , p2Holder);
      H = hHolder[0];
      KeyBuf = keyBufHolder[0];
      P1 = p1Holder[0];
      P2 = p2Holder[0];
    }
    return result;
  }

  protected final int/*J2N.IntegralType*/ addAsymmetricPublicKey(int/*J2N.IntegralType*/ SessionIndex, TElKeyMaterial KeyMaterial, byte[] KeyLabel, byte[] KeyID, boolean/*J2N.IntegralType*/ Exportable) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    int/*J2N.IntegralType*/ result = 0;
    TElCPParameters Pars;
    TSBInteger KeySize = new TSBInteger();
    byte[] P1;
    byte[] P2;
    byte[] P3;
    byte[] KeyBuf;
    byte[] H;
    TElPKCS11SessionInfo SessionInfo;
    TElCustomCryptoKey CryptoKey;
    long Handle;
    P1 = new byte[0];
    P2 = new byte[0];
    KeyBuf = new byte[0];
    H = new byte[0];
    result = -1;
    CryptoKey = null;
    Pars = new TElCPParameters();
    try
    {
      // Only persistence, label and ID are set for a public key; unlike the key pair path, no
      // sensitivity, privacy or public-object flags are sent.
      Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT),
               SBCryptoProvUtils.getBufferFromBool(true), (byte) 0);
      if(((KeyLabel != null) ? ((int) KeyLabel.length) : 0)
         > 0) {Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL), KeyLabel, (byte) 0);}
      if(((KeyID != null) ? ((int) KeyID.length) : 0)
         > 0) {Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_ID), KeyID, (byte) 0);}
      if(KeyMaterial instanceof TElDHKeyMaterial)
      {
        P1 = SBUtils.cloneArray(((TElDHKeyMaterial) KeyMaterial).getP());
        P2 = SBUtils.cloneArray(((TElDHKeyMaterial) KeyMaterial).getG());
        Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), P1, (byte) 0);
        Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), P2, (byte) 0);
      }
      else if(KeyMaterial instanceof TElDSAKeyMaterial)
      {
        P1 = SBUtils.cloneArray(((TElDSAKeyMaterial) KeyMaterial).getP());
        P2 = SBUtils.cloneArray(((TElDSAKeyMaterial) KeyMaterial).getQ());
        P3 = SBUtils.cloneArray(((TElDSAKeyMaterial) KeyMaterial).getG());
        Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), P1, (byte) 0);
        Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), P2, (byte) 0);
        Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), P3, (byte) 0);
      }
      else if(KeyMaterial instanceof TElECKeyMaterial)
      {
        P1 = SBUtils.cloneArray(((TElECKeyMaterial) KeyMaterial).getCurveOID());
        Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), P1, (byte) 0);
      }
      SessionInfo = (TElPKCS11SessionInfo) FSessionList.getItem(SessionIndex);
      // The same two-pass sizing as for the secret, using savePublic.
      TSBInteger.assign(0).fpcDeepCopy(KeySize);
      ((TElPublicKeyMaterial) KeyMaterial).savePublic(KeyBuf,
                                                      0, KeySize);
      byte[][] keyBufHolder1 = new byte[1][];
      system.fpc_initialize_array_dynarr(keyBufHolder1,0);
      keyBufHolder1[0] = KeyBuf;
      SBUtils.setLength(keyBufHolder1, TSBInteger.assign(KeySize));
      KeyBuf = keyBufHolder1[0];
      ((TElPublicKeyMaterial) KeyMaterial).savePublic(KeyBuf,
                                                      0, KeySize);
      byte[][] keyBufHolder2 = new byte[1][];
      system.fpc_initialize_array_dynarr(keyBufHolder2,0);
      keyBufHolder2[0] = KeyBuf;
      SBUtils.setLength(keyBufHolder2, TSBInteger.assign(KeySize));
      KeyBuf = keyBufHolder2[0];
      CryptoKey = SessionInfo.getCryptoProvider().createKey(KeyMaterial.getKey().getAlgorithm(),
                                                            0, null);
      try
      {
        CryptoKey.importPublic(KeyBuf, 0, TSBInteger.assign(KeySize),
                               Pars);
        // Handle handling matches the key pair path: the result is the index of the last context
        // added, or -1.
        H = CryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE),
                                 SBUtils.emptyArray());
        Handle = SBCryptoProvUtils.getInt64PropFromBuffer(H, 0);
        if(Handle != 0)
        {
          result = addKeyContext(SessionInfo, SessionInfo.getObjectByHandle(Handle));
        }
        H = CryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE),
                                 SBUtils.emptyArray());
        Handle = SBCryptoProvUtils.getInt64PropFromBuffer(H, 0);
        if(Handle != 0)
        {
          result = addKeyContext(SessionInfo, SessionInfo.getObjectByHandle(Handle));
        }
      }
      finally
      {
        TElCustomCryptoKey[] cryptoKeyHolder = new TElCustomCryptoKey[] { CryptoKey };
        SessionInfo.getCryptoProvider().releaseKey(cryptoKeyHolder);
        CryptoKey = cryptoKeyHolder[0];
      }
    }
    finally
    {
      Object[] parsHolder = new Object[] { Pars };
      SBUtils.freeAndNil(parsHolder);
      Pars = (TElCPParameters) parsHolder[0];
      byte[][] keyBufHolder = new byte[1][];
      system.fpc_initialize_array_dynarr(keyBufHolder,0);
      keyBufHolder[0] = KeyBuf;
      byte[][] hHolder = new byte[1][];
      system.fpc_initialize_array_dynarr(hHolder,0);
      hHolder[0] = H;
      byte[][] p1Holder = new byte[1][];
      system.fpc_initialize_array_dynarr(p1Holder,0);
      p1Holder[0] = P1;
      byte[][] p2Holder = new byte[1][];
      system.fpc_initialize_array_dynarr(p2Holder,0);
      p2Holder[0] = P2;
      SBUtils.releaseArrays(keyBufHolder, hHolder, p1Holder
          , p2Holder);
      KeyBuf = keyBufHolder[0];
      H = hHolder[0];
      P1 = p1Holder[0];
      P2 = p2Holder[0];
    }
    return result;
  }

  public final void add(int/*J2N.IntegralType*/ SessionIndex, TElX509Certificate X509Certificate, boolean/*J2N.IntegralType*/ CopyPrivateKey, boolean/*J2N.IntegralType*/ Exportable) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    // Empty ID and label make the full add derive both values from the certificate.
    add(SessionIndex, X509Certificate, CopyPrivateKey, Exportable,
        SBUtils.emptyArray(), SBUtils.emptyArray());
  }

  public final void add(int/*J2N.IntegralType*/ SessionIndex, TElX509Certificate X509Certificate, boolean/*J2N.IntegralType*/ CopyPrivateKey, boolean/*J2N.IntegralType*/ Exportable, byte[] ID, byte[] KeyLabel) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    long hCert;
    byte[] sID;
    TElPKCS11AttributeList Attrs;
    int Index;
    TElPKCS11StgCtx Ctx;
    TMessageDigest160 Hash;
    byte[] sValue;
    TElPKCS11SessionInfo SessionInfo;
    TElX509Certificate Cert;
    byte[] sLabel;
    byte[] sSubject;
    byte[] sIssuer;
    byte[] sSerial;
    String[] ss;
    TSBPKCS11CertStorageImportOrder RealImportOrder;

    // Licence, opened state and session index are checked before the write lock is taken, so these
    // errors leave the storage untouched.
    SBUtils.checkLicenseKey();
    if(!SBUtils.getLicense().contains(TSBLicenseType.ltPKI)) {throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");}
    Hash = new TMessageDigest160();
    sValue = new byte[0];
    RealImportOrder = TSBPKCS11CertStorageImportOrder.csioAuto;
    if(!FOpened) {throw new EElCertStorageError("PKCS#11 storage is not opened", -1);}
    if(SessionIndex < 0 || FSessionList.getCount() - 1 < SessionIndex) {throw new EElCertStorageError("Index out of bounds", -1);}
    // The write lock covers the whole import, including key creation and the context refresh, and
    // is released in finally.
    FSharedResource.waitToWrite();
    try
    {
      FRebuildChains = true;
      SessionInfo = (TElPKCS11SessionInfo) FSessionList.getItem(SessionIndex);
      Cert = X509Certificate;
      // The resolved order decides whether key objects are written before or after the certificate
      // object.
      RealImportOrder = adjustImportOrder(SessionInfo);
      Attrs = new TElPKCS11AttributeList();
      try
      {
        // set up label
        if(((KeyLabel != null) ? ((int) KeyLabel.length) : 0)
           != 0) {sLabel = SBUtils.cloneArray(KeyLabel);}
        else
        {
          // The default label joins the issuer and subject common names. For issuer CN "Example
          // Root" and subject CN "user1" the label is "Example Root | user1", stored as bytes.
          ss = new String[1];
          system.fpc_initialize_array_unicodestring(ss,0);
          ss[0] = "";
          String[] parts = new String[3];
          system.fpc_initialize_array_unicodestring(parts,0);
          TName name = new TName();
          Cert.getIssuerName().fpcDeepCopy(name);
          parts[0] = name.CommonName;
          parts[1] = " | ";
          TName name1 = new TName();
          Cert.getSubjectName().fpcDeepCopy(name1);
          parts[2] = name1.CommonName;
          system.fpc_unicodestr_concat_multi(ss, parts);
          sLabel = SBUtils.bytesOfString(ss[0]);
        }
        // The same label bytes are reused for any key objects created below, so the certificate
        // and its keys share one label.
        Attrs.add(3, sLabel);
        // set up subject
        sSubject = Cert.writeSubject();
        Attrs.add(257, sSubject);
        // set up issuer
        sIssuer = Cert.writeIssuer();
        Attrs.add(129, sIssuer);
        // set up serial
        sSerial = Cert.writeSerialNumber();
        Attrs.add(130, sSerial);
        // set up id
        if(((ID != null) ? ((int) ID.length) : 0)
           != 0) {sID = SBUtils.cloneArray(ID);}
        else
        {
          // Without an explicit ID, the subject key identifier is used, turned into its string
          // form by binaryToString and stored as the bytes of that string. A certificate without
          // that extension uses its SHA-1 hash in the same form. An explicit ID is stored as
          // given.
          sID = Cert.writeExtensionSubjectKeyIdentifier();
          if(((sID != null) ? ((int) sID.length) : 0)
             != 0) {sID = SBUtils.bytesOfString(SBUtils.binaryToString(sID));}
          else
          {
            Cert.getHashSHA1().fpcDeepCopy(Hash);
            sID = SBUtils.bytesOfString(SBUtils.binaryToString(SBUtils.digestToByteArray160(Hash)));
          }
          // With pcsoUniqueIDs set, a derived ID is compared with the key ID of every certificate
          // and key object in all sessions. On a match it is replaced by 20 fresh random bytes in
          // the same string form and checked again, until no object shares it. Explicit IDs skip
          // this check.
          if(SBPKCS11Base.pcsoUniqueIDs == (FPKCS11Options & SBPKCS11Base.pcsoUniqueIDs))
          {
            while(true)
            {
              // ensure real uniqueness
              boolean NeedsRegeneration = false;
              {
                // Bounds are taken once per pass. Starting J at -1, the do-while visits indices 0
                // to last, and it is skipped entirely when there are no objects.
                int last = getObjectCount()-1;
                int J = 0;
                if (last >= J) {
                  J -= 1;
                  do
                  {
                    J += 1;
                    {
                      byte[] sExID = SBUtils.emptyArray();
                      if      (getPKCS11Object(J) instanceof TElPKCS11X509CertificateObject) {sExID = SBUtils.cloneArray(((TElPKCS11X509CertificateObject)getPKCS11Object(J)).getKeyID());  }
                      else if (getPKCS11Object(J) instanceof TElPKCS11KeyObject) {sExID = SBUtils.cloneArray(((TElPKCS11KeyObject)getPKCS11Object(J)).getKeyID());  }
                      if(SBUtils.compareContent(sExID, sID))
                      //object with this id already exists
                      {
                        NeedsRegeneration = true;
                        // Leaves only the inner scan; the outer loop then generates a new ID.
                        break;
                      }
                    }
                  }
                  while(!(last <= J));
                }
              }
              if(!NeedsRegeneration) {break;}
              byte[][] sIdHolder = new byte[1][];
              system.fpc_initialize_array_dynarr(sIdHolder,0);
              sIdHolder[0] = sID;
              SBUtils.setLength(sIdHolder, 20);
              sID = sIdHolder[0];
              SBRandom.sbRndGenerate(sID, 0,
                                     ((int) sID.length));
              sID = SBUtils.bytesOfString(SBUtils.binaryToString(sID));
            }
          }
        }
        Attrs.add(258, sID);
        byte[][] sValueHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(sValueHolder,0);
        sValueHolder[0] = sValue;
        // Clearing sValue turns the next saveToBuffer call into a size query. It reports the
        // needed length in lVL, the buffer is sized to that, and the second call writes the
        // encoded certificate.
        SBUtils.setLength(sValueHolder, 0);
        sValue = sValueHolder[0];
        // set up value
        int lVL = 0;
        byte[][] sValueHolder1 = new byte[1][];
        system.fpc_initialize_array_dynarr(sValueHolder1,0);
        sValueHolder1[0] = sValue;
        int[] is = new int[] { lVL };
        Cert.saveToBuffer(sValueHolder1, is);
        sValue = sValueHolder1[0];
        lVL = is[0];
        byte[][] sValueHolder2 = new byte[1][];
        system.fpc_initialize_array_dynarr(sValueHolder2,0);
        sValueHolder2[0] = sValue;
        SBUtils.setLength(sValueHolder2, lVL);
        sValue = sValueHolder2[0];
        byte[][] sValueHolder3 = new byte[1][];
        system.fpc_initialize_array_dynarr(sValueHolder3,0);
        sValueHolder3[0] = sValue;
        int[] is1 = new int[] { lVL };
        Cert.saveToBuffer(sValueHolder3, is1);
        sValue = sValueHolder3[0];
        Attrs.add(17, sValue);
        // Resolved order ordinal 2 writes key objects before the certificate object. A private key
        // is copied only when requested, present and extractable. Otherwise a public key object is
        // written if pcsoCreatePublicKeyObjects is set. With that option cleared and no private
        // key copy, no key object is written at all.
        if(RealImportOrder.fpcOrdinal() == 2)
        {
          if(CopyPrivateKey && X509Certificate.getPrivateKeyExists() && X509Certificate.getPrivateKeyExtractable())
          {
            addAsymmetricKeyPair(SessionIndex, X509Certificate.getKeyMaterial(), sLabel, sID, Exportable);
          }
          else
          if(SBPKCS11Base.pcsoCreatePublicKeyObjects == (getPKCS11Options() & SBPKCS11Base.pcsoCreatePublicKeyObjects))
          {
            addAsymmetricPublicKey(SessionIndex, X509Certificate.getKeyMaterial(), sLabel, sID, Exportable);
          }
        }
        // add certificate
        Index = addObject(SessionIndex, TSBPKCS11ObjectType.otX509Certificate, true, false, true, Attrs);
        // addObject returns a flat index, which getPKCS11Object maps back to the new certificate
        // object so its handle can be read.
        hCert = getPKCS11Object(Index).getHandle();
      }
      finally
      {
        Object[] attrsHolder = new Object[] { Attrs };
        SBUtils.freeAndNil(attrsHolder);
        Attrs = (TElPKCS11AttributeList) attrsHolder[0];
      }
      // Ordinal 1 writes the key objects after the certificate, with the same label and ID so that
      // updateCertificate can match them to it.
      if(RealImportOrder.fpcOrdinal() == 1)
      {
        if(CopyPrivateKey && X509Certificate.getPrivateKeyExists() && X509Certificate.getPrivateKeyExtractable())
        {
          addAsymmetricKeyPair(SessionIndex, X509Certificate.getKeyMaterial(), sLabel, sID, Exportable);
        }
        else
        if(SBPKCS11Base.pcsoCreatePublicKeyObjects == (getPKCS11Options() & SBPKCS11Base.pcsoCreatePublicKeyObjects))
        {
          addAsymmetricPublicKey(SessionIndex, X509Certificate.getKeyMaterial(), sLabel, sID, Exportable);
        }
      }
      // add certificate context to cert list
      Ctx = new TElPKCS11StgCtx();
      try
      {
        // The caller's certificate is cloned into a new instance owned by the context and bound to
        // the session's provider.
        Ctx.SlotInfo = SessionInfo.getSlot();
        Ctx.Session = SessionInfo;
        Ctx.Handle = hCert;
        Ctx.Cert = new TElX509Certificate(null);
        X509Certificate.clone(Ctx.Cert, true);
        Ctx.Cert.setCryptoProvider(SessionInfo.getCryptoProvider());
        Ctx.Cert.setBelongsTo(2);
        Ctx.setCertStorageName();
        FCtxList.add_2(Ctx);
      }
      catch(Throwable e)
      {
        // Frees the context only when it failed before or while being added to FCtxList, then
        // passes the error on.
        Object[] ctxHolder = new Object[] { Ctx };
        SBUtils.freeAndNil(ctxHolder);
        throw e;
      }
      // refresh all (actually only one)
      updateCertificate(Ctx);
    }
    finally
    {
      FSharedResource.done();
    }
  }

  @Override
  public void add(TElX509Certificate X509Certificate, boolean/*J2N.IntegralType*/ CopyPrivateKey) /*override*/
  {
    try
    {
      // This override always targets session 0 and imports non-exportable keys, so it needs at
      // least one open session. Checked errors from the full add leave through rethrowUnchecked,
      // because this override declares none.
      if((!FOpened) || FSessionCount == 0) {throw new EElCertStorageError("PKCS#11 storage is not opened", -1);}
      add(0, X509Certificate, CopyPrivateKey, false);
    }
    catch(Throwable undeclared)
    {
      throw rethrowUnchecked(undeclared);
    }
  }

  public final int/*J2N.IntegralType*/ addKey(int/*J2N.IntegralType*/ SessionIndex, TElKeyMaterial KeyMaterial, boolean/*J2N.IntegralType*/ CopyPrivateKey, boolean/*J2N.IntegralType*/ Exportable, byte[] ID, byte[] KeyLabel) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    int/*J2N.IntegralType*/ result = 0;
    TElPKCS11SessionInfo Sess;
    TElPKCS11AttributeList Attrs;
    int/*J2N.IntegralType*/ Idx;
    byte[] Buf;

    SBUtils.checkLicenseKey();
    if(!SBUtils.getLicense().contains(TSBLicenseType.ltPKI)) {throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");}
    if(!FOpened) {throw new EElCertStorageError("PKCS#11 storage is not opened", -1);}
    if(SessionIndex < 0 || FSessionList.getCount() - 1 < SessionIndex) {throw new EElCertStorageError("Index out of bounds", -1);}

    Sess = (TElPKCS11SessionInfo) FSessionList.getItem(SessionIndex);
    Buf = new byte[0];
    byte[][] bufHolder = new byte[1][];
    system.fpc_initialize_array_dynarr(bufHolder,0);
    bufHolder[0] = Buf;
    SBUtils.setLength(bufHolder, 0);
    Buf = bufHolder[0];
    // Symmetric material becomes a secret key object built from raw attributes, with its key bytes
    // as the value. It is created on the token with the Private flag set to the inverse of
    // Exportable, then wrapped in a key context.
    if(KeyMaterial instanceof TElSymmetricKeyMaterial)
    {
      Buf = SBUtils.cloneArray(((TElSymmetricKeyMaterial) KeyMaterial).getKey_2());
      Attrs = new TElPKCS11AttributeList();
      try
      {
        Attrs.add(256L, 16L);
        Attrs.add(17, Buf);
        if(((KeyLabel != null) ? ((int) KeyLabel.length) : 0)
           > 0) {Attrs.add(3, KeyLabel);}
        if(((ID != null) ? ((int) ID.length) : 0)
           > 0) {Attrs.add(258, ID);}
        // Sess.addObject returns a session-local index, which Sess.getObject turns back into the
        // new object for addKeyContext.
        Idx = Sess.addObject(TSBPKCS11ObjectType.otSecretKey, true, !Exportable, true, Attrs);
        result = addKeyContext(Sess, Sess.getObject(Idx));
      }
      finally
      {
        Object[] attrsHolder = new Object[] { Attrs };
        SBUtils.freeAndNil(attrsHolder);
        Attrs = (TElPKCS11AttributeList) attrsHolder[0];
      }
    }
    else if(KeyMaterial instanceof TElPublicKeyMaterial)
    {
      // Asymmetric material takes the key pair path only when a private key is both requested and
      // present in the material; otherwise only the public part is stored.
      if(CopyPrivateKey && ((TElPublicKeyMaterial) KeyMaterial).getSecretKey())
      {
        result = addAsymmetricKeyPair(SessionIndex, KeyMaterial, KeyLabel,
                                      ID, Exportable);
      }
      else
      {
        result = addAsymmetricPublicKey(SessionIndex, KeyMaterial, KeyLabel,
                                        ID, Exportable);
      }
    }
    else
    {
      // Material that is neither symmetric nor public-key is rejected before anything is written
      // to the token.
      throw new EElCertStorageError("Unsupported key type");
    }
    // The result is a key context index for getKey, or -1 when no context could be built, since
    // addKeyContext swallows its own errors.
    return result;
  }

  public final int/*J2N.IntegralType*/ addKey(TElKeyMaterial KeyMaterial, boolean/*J2N.IntegralType*/ CopyPrivateKey, boolean/*J2N.IntegralType*/ Exportable, byte[] ID, byte[] KeyLabel) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    // Always targets session 0.
    return addKey(0, KeyMaterial, CopyPrivateKey,
                  Exportable, ID, KeyLabel);
  }

  protected final TElX509Certificate updateCertificate(TElPKCS11StgCtx Ctx) throws EElCertStorageError
  {
    TElX509Certificate result;
    byte[] pBuf;
    byte[] pSubject;
    byte[] pOtherBuf;
    TElPKCS11Object Obj;
    TElPKCS11Object KeyObj;
    boolean/*J2N.IntegralType*/ HandleAssigned;

    result = null;
    // Takes the write lock; add and remove call this while already holding it, and getCertificate
    // calls it without the lock.
    FSharedResource.waitToWrite();
    try
    {
      // Contexts made by addCertContext have no certificate yet. One is created here and bound to
      // the session's provider, which is how getCertificate loads certificates lazily.
      if(Ctx.Cert == null)
      {
        Ctx.Cert = new TElX509Certificate(null);
        Ctx.Cert.setCryptoProvider(Ctx.Session.getCryptoProvider());
      }
      // now get object by handle
      Obj = Ctx.Session.getObjectByHandle(Ctx.Handle);
      // The handle must still refer to a certificate object in this session, or the refresh
      // throws.
      if(!(Obj instanceof TElPKCS11X509CertificateObject)) {throw new EElCertStorageError("Unsupported certificate type");}
      pBuf = ((TElPKCS11X509CertificateObject) Obj).getValue();
      // An empty value attribute leaves the certificate instance without loaded data.
      if(((pBuf != null) ? ((int) pBuf.length) : 0)
         > 0) {Ctx.Cert.loadFromBuffer(pBuf);}
      Ctx.Cert.setBelongsTo(2);
      Ctx.setCertStorageName();
      Ctx.Cert.loadKeyFromBuffer(SBUtils.emptyArray());
      HandleAssigned = false;
      // Keys are matched to the certificate by its ID attribute and its subject, and only when at
      // least one of them is non-empty. Setting pcsoWeakenedKeySearchCriteria passes false for
      // both matching flags of getObjectBySubjectOrID.
      pBuf = getObjectID(Ctx.Session.getHandle(), Ctx.Handle);
      pSubject = TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class, FModule,
                                                   Ctx.Session.getHandle(), Ctx.Handle,
                                                   257);
      if(((pBuf != null) ? ((int) pBuf.length) : 0) > 0 || ((pSubject != null) ? ((int) pSubject.length) : 0) > 0)
      {
        KeyObj = Ctx.Session.getObjectBySubjectOrID(TSBPKCS11ObjectType.otPrivateKey, pSubject, pBuf,
                                                    (getPKCS11Options() & SBPKCS11Base.pcsoWeakenedKeySearchCriteria) == 0,
                                                    (getPKCS11Options() & SBPKCS11Base.pcsoWeakenedKeySearchCriteria) == 0);
        // assign private key context
        if(KeyObj != null)
        {
          // A private key takes precedence: its handle and the session handle go into the
          // certificate's key material, and HandleAssigned stops a public key from replacing them
          // below.
          Ctx.Cert.getKeyMaterial().setKeyHandle(KeyObj.getHandle());
          Ctx.Cert.getKeyMaterial().setSessionHandle(Ctx.Session.getHandle());
          HandleAssigned = true;
          Ctx.PrivKeyHandle = KeyObj.getHandle();
          try
          {
            pOtherBuf = TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class, getModule(),
                                                          Ctx.Session.getHandle(), Ctx.PrivKeyHandle,
                                                          256);
            // The key type is taken only from an 8-byte attribute value, read as a 32-bit integer
            // from its first bytes; any other length leaves KeyType as it was.
            if(((pOtherBuf != null) ? ((int) pOtherBuf.length) : 0)
               == 8) {Ctx.KeyType = SBUtils.getInt32(pOtherBuf, 0);}
          }
          catch(Exception E)
          {
            // storage errors with codes 106 and 17 are tolerated here
            if(!(E instanceof EElCertStorageError)
               || (((EElCertStorageError) E).getErrorCode() != 106 && ((EElCertStorageError) E).getErrorCode() != 17)) {throw E;}
          }
        }
        // A found public key handle is always recorded, but it is bound to the key material only
        // when no private key was found.
        KeyObj = Ctx.Session.getObjectBySubjectOrID(TSBPKCS11ObjectType.otPublicKey, pSubject, pBuf,
                                                    (getPKCS11Options() & SBPKCS11Base.pcsoWeakenedKeySearchCriteria) == 0,
                                                    (getPKCS11Options() & SBPKCS11Base.pcsoWeakenedKeySearchCriteria) == 0);
        // assign public key context
        if(KeyObj != null)
        {
          Ctx.PubKeyHandle = KeyObj.getHandle();
          if(!HandleAssigned)
          {
            Ctx.Cert.getKeyMaterial().setKeyHandle(KeyObj.getHandle());
            Ctx.Cert.getKeyMaterial().setSessionHandle(Ctx.Session.getHandle());
          }
        }
      }
      result = Ctx.Cert;
    }
    finally
    {
      FSharedResource.done();
    }
    return result;
  }

  protected final void clearCerts(TElPKCS11SessionInfo Session)
  {
    FSharedResource.waitToWrite();
    try
    {
      int/*J2N.IntegralType*/ i = 0;
      while(FCtxList.getCount() > i )
      {
        // A null session clears every context. Removal shifts later entries down, so the index
        // advances only past entries that are kept.
        if(Session == null || ((TElPKCS11StgCtx) FCtxList.getItem(i)).Session == Session)
        {
          ((TElPKCS11StgCtx) FCtxList.getItem(i)).Free();
          FCtxList.removeAt(i);
        }
        else
        {
          i++;
        }
      }
      i = 0;
      while(FKeyCtxList.getCount() > i )
      {
        if(Session == null || ((TElPKCS11StgCtx) FKeyCtxList.getItem(i)).Session == Session)
        {
          ((TElPKCS11StgCtx) FKeyCtxList.getItem(i)).Free();
          FKeyCtxList.removeAt(i);
        }
        else
        {
          i++;
        }
      }
      FRebuildChains = true;
    }
    finally
    {
      FSharedResource.done();
    }
  }

  protected final int/*J2N.IntegralType*/ addCertContext(TElPKCS11SessionInfo SessionInfo, long Handle)
  {
    TElPKCS11StgCtx Ctx;

    Ctx = new TElPKCS11StgCtx();
    Ctx.SlotInfo = SessionInfo.getSlot();
    Ctx.Session = SessionInfo;
    Ctx.Handle = Handle;
    // Cert stays null so the certificate is read from the token on first access; this method takes
    // no lock itself.
    Ctx.Cert = null;
    Ctx.setCertStorageName();
    // Returns the position of the new entry in FCtxList.
    return FCtxList.add_2(Ctx);
  }

  protected final void removeCertContext(TElPKCS11SessionInfo SessionInfo, long Handle)
  {
    FSharedResource.waitToWrite();
    try
    {
      int last = FCtxList.getCount()-1;
      int I = 0;
      if (last >= I)
      {
        I -= 1;
        do
        {
          I += 1;
          // Only the first context with this session and handle is freed and removed. The loop
          // bounds taken beforehand do not go stale, because the loop ends right after that one
          // removal.
          if(((TElPKCS11StgCtx) FCtxList.getItem(I)).Session == SessionInfo &&
             ((TElPKCS11StgCtx) FCtxList.getItem(I)).Handle == Handle)
          {
            ((TElPKCS11StgCtx) FCtxList.getItem(I)).Free();
            FCtxList.removeAt(I);
            break;
          }

        }
        while(!(last <= I));
      }
    }
    finally
    {
      FSharedResource.done();
    }
  }

  protected final int/*J2N.IntegralType*/ addKeyContext(TElPKCS11SessionInfo SessionInfo, TElPKCS11Object Obj)
  {
    int/*J2N.IntegralType*/ result = 0;
    TElPKCS11StgCtx Ctx;
    TElKeyMaterial KM;
    int/*J2N.IntegralType*/ Alg;
    TElPublicKeyCryptoFactory Fac;
    TElCustomCryptoKey CK;

    // Every failure inside is swallowed and leaves -1, so callers get -1 both for unsupported
    // objects and for errors.
    result = -1;
    try
    {
      KM = null;
      if(Obj instanceof TElPKCS11SecretKeyObject)
      {
        // Secret key objects are wrapped in a provider key. The session and object handles are set
        // on it as key properties, so the provider works on the token object.
        CK = SessionInfo.getCryptoProvider().createKey(28706,
                                                       0, null);
        try
        {
          // setting PKCS#11 handles to provider.
          CK.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE),
                        SBCryptoProvUtils.getBufferFromInt64(SessionInfo.getHandle()));
          CK.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE),
                        SBCryptoProvUtils.getBufferFromInt64(Obj.getHandle()));
          KM = new TElSymmetricKeyMaterial(CK, SessionInfo.getCryptoProvider());
        }
        catch(Throwable e)
        {
          // On failure the provider key is released before the error is rethrown; the outer catch
          // then swallows it.
          TElCustomCryptoKey[] keyHolder = new TElCustomCryptoKey[] { CK };
          SessionInfo.getCryptoProvider().releaseKey(keyHolder);
          CK = keyHolder[0];
          throw e;
        }
      }
      else if(Obj instanceof TElPKCS11PublicKeyObject || Obj instanceof TElPKCS11PrivateKeyObject)
      {
        // For public and private key objects, the token's key type picks the key material class
        // through the factory. Any factory failure is ignored and leaves KM null, so the object
        // gets no context.
        Alg = ((TElPKCS11KeyObject) Obj).getKeyType();
        // key type 32767 is not backed by a key material instance
        if(Alg != 32767)
        {
          try
          {
            Fac = new TElPublicKeyCryptoFactory(SessionInfo.getCryptoProvider());
            try
            {
              KM = Fac.createKeyInstance(Alg);
            }
            finally
            {
              Object[] facHolder = new Object[] { Fac };
              SBUtils.freeAndNil(facHolder);
              Fac = (TElPublicKeyCryptoFactory) facHolder[0];
            }
          }
          catch(Exception ignored)
          {
          }
        }
        if(KM != null)
        {
          try
          {
            // Every asymmetric key records its handle as the key handle, and a public key object
            // also records it as the public key handle.
            KM.getKey().setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE),
                                   SBCryptoProvUtils.getBufferFromInt64(Obj.getHandle()));
            if(Obj instanceof TElPKCS11PublicKeyObject)
            {
              KM.getKey().setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE),
                                     SBCryptoProvUtils.getBufferFromInt64(Obj.getHandle()));
            }
          }
          catch(Throwable e)
          {
            Object[] kmHolder = new Object[] { KM };
            SBUtils.freeAndNil(kmHolder);
            KM = (TElKeyMaterial) kmHolder[0];
            throw e;
          }
        }
      }
      // Objects of any other class, and keys whose material could not be built, add nothing and
      // return -1.
      if(KM != null)
      {
        Ctx = new TElPKCS11StgCtx();
        Ctx.FCtxType = TSBPKCS11StgCtxType.sctKey;
        Ctx.SlotInfo = SessionInfo.getSlot();
        Ctx.Session = SessionInfo;
        Ctx.Handle = Obj.getHandle();
        Ctx.Cert = null;
        Ctx.Key = KM;
        result = FKeyCtxList.add_2(Ctx);
      }
    }
    catch(Throwable exception)
    {
    }
    return result;
  }

  public final void closeAllSessions(TElPKCS11SlotInfo SlotInfo)
  {
    FSharedResource.waitToWrite();
    try
    {
      int/*J2N.IntegralType*/ i = 0;
      while(FSessionList.getCount() > i )
      {
        // A null slot closes every session; otherwise sessions on other slots are skipped.
        if(SlotInfo != null)
        {
          if(((TElPKCS11SessionInfo) FSessionList.getItem(i)).getSlot() != SlotInfo)
          {
            i++;
            continue;
          }
        }
        // Logout errors are ignored so that closing still goes ahead. closeSession removes the
        // session from the list, so i is not advanced: the next session moves into position i.
        try
        {
          TElPKCS11SessionInfo SessionInfo = (TElPKCS11SessionInfo) FSessionList.getItem(i);
          try
          {
            SessionInfo.logout();
          }
          catch(Throwable exception)
          {
          }
          closeSession(i);
        }
        catch(Throwable exception)
        {
        }
      }
    }
    finally
    {
      FSharedResource.done();
    }
  }

  public final void closeSession(int/*J2N.IntegralType*/ SessionIndex) throws EElCertStorageError
  {
    TElPKCS11SessionInfo SessionInfo;

    if(!FOpened) {throw new EElCertStorageError("PKCS#11 storage is not opened", -1);}
    if(SessionIndex < 0 || FSessionList.getCount() - 1 < SessionIndex) {throw new EElCertStorageError("Index out of bounds", -1);}
    FSharedResource.waitToWrite();
    try
    {
      SessionInfo = (TElPKCS11SessionInfo) FSessionList.getItem(SessionIndex);
      // first remove consumer
      SessionInfo.getSlot().removeConsumer(FPKCS11Consumer);
      // the clear cert storage instances for this session.
      clearCerts(SessionInfo);
      // then, remove session from list
      FSessionList.remove(SessionInfo);
      // finally, close session with module
      try
      {
        // The module close runs last. If it throws, FSessionCount is still decremented, and the
        // session is already gone from the list, the contexts and its slot's consumers.
        FModule.closeSession(SessionInfo);
      }
      finally
      {
        FSessionCount--;
      }
    }
    finally
    {
      FSharedResource.done();
    }
  }

  protected void doNotification(TElPKCS11SessionInfo SessionInfo, long NotificationFlag, boolean[/*J2N.BooleanArrayParameter*/] AbortOperation)
  {
    // With no handler set, AbortOperation keeps whatever value the caller put in it;
    // handleNotification passes false.
    if(FOnNotification.method.code != null)
    {
      AbortOperation[0] = FOnNotification.invoke(this, SessionInfo, NotificationFlag);
    }
  }

  @Override
  public TElX509Certificate getCertificate(int/*J2N.IntegralType*/ Index) /*override*/
  {
    TElX509Certificate result;

    try
    {
      if(!FOpened) {throw new EElCertStorageError("PKCS#11 storage is not opened", -1);}
      if(Index < 0 || FCtxList.getCount() - 1 < Index) {throw new EElCertStorageError("Index out of bounds");}
      result = ((TElPKCS11StgCtx) FCtxList.getItem(Index)).Cert;
      // A null certificate means the entry has not been read yet. updateCertificate loads it and
      // stores it in the context, so later calls return that same instance.
      if(result == null) {result = updateCertificate((TElPKCS11StgCtx) FCtxList.getItem(Index));}
      return result;
    }
    catch(Throwable undeclared)
    {
      throw rethrowUnchecked(undeclared);
    }
  }

  @Override
  public int/*J2N.IntegralType*/ getCount() /*override*/
  {
    return FCtxList.getCount();
  }

  public final TElKeyMaterial getKey(int/*J2N.IntegralType*/ Index) throws EElCertStorageError
  {
    TElKeyMaterial result;

    if(!FOpened) {throw new EElCertStorageError("PKCS#11 storage is not opened", -1);}
    if(Index < 0 || FKeyCtxList.getCount() - 1 < Index) {throw new EElCertStorageError("Index out of bounds");}
    // Returns the key material held by the context itself, not a copy.
    result = ((TElPKCS11StgCtx) FKeyCtxList.getItem(Index)).Key;
    return result;
  }

  public final byte[] getKeyID(int/*J2N.IntegralType*/ Index) throws EElCertStorageError
  {
    byte[] result;
    TElPKCS11StgCtx Ctx;

    if(!FOpened) {throw new EElCertStorageError("PKCS#11 storage is not opened", -1);}
    if(Index < 0 || FKeyCtxList.getCount() - 1 < Index) {throw new EElCertStorageError("Index out of bounds");}
    Ctx = (TElPKCS11StgCtx) FKeyCtxList.getItem(Index);
    // The ID is read live from the token. The context's own handle comes first, then its public
    // key handle, then its private key handle; if all three are zero the result is an empty array.
    if(Ctx.Handle == 0)
    {
      if(Ctx.PubKeyHandle == 0)
      {
        if(Ctx.PrivKeyHandle == 0) {result = SBUtils.emptyArray();}
        else                          {result = getObjectID(Ctx.Session.getHandle(), Ctx.PrivKeyHandle);}
      }
      else                               {result = getObjectID(Ctx.Session.getHandle(), Ctx.PubKeyHandle);}
    }
    else                                      {result = getObjectID(Ctx.Session.getHandle(), Ctx.Handle);}
    return result;
  }

  public final void setKeyID(int/*J2N.IntegralType*/ Index, byte[] Value) throws Exception
  {
    TElPKCS11StgCtx Ctx;

    if(!FOpened) {throw new EElCertStorageError("PKCS#11 storage is not opened", -1);}
    if(Index < 0 || FKeyCtxList.getCount() - 1 < Index) {throw new EElCertStorageError("Index out of bounds");}
    Ctx = (TElPKCS11StgCtx) FKeyCtxList.getItem(Index);
    // Unlike getKeyID, the value is written to every non-zero handle of the context, so the
    // related objects end up sharing one ID.
    if(Ctx.Handle != 0) {setObjectID(Ctx.Session.getHandle(), Ctx.Handle, Value);}
    if(Ctx.PubKeyHandle != 0) {setObjectID(Ctx.Session.getHandle(), Ctx.PubKeyHandle, Value);}
    if(Ctx.PrivKeyHandle != 0) {setObjectID(Ctx.Session.getHandle(), Ctx.PrivKeyHandle, Value);}
  }

  public final int/*J2N.IntegralType*/ getKeyCount()
  {
    return FKeyCtxList.getCount();
  }

  public final TElPKCS11Object getPKCS11Object(int/*J2N.IntegralType*/ Index) throws EElPKCS11Error
  {
    TElPKCS11Object result;
    TElPKCS11SessionInfo Sess;

    // Walks the flat index. For sessions holding 3 and 5 objects, index 4 skips the 3 objects of
    // session 0 and returns object 1 of session 1.
    if(getObjectCount() <= Index) {throw new EElPKCS11Error("Index out of bounds");}
    result = null;
    int/*J2N.IntegralType*/ Idx = 0;
    {
      int last = FSessionList.getCount()-1;
      int I = 0;
      if (last >= I) {
        I -= 1;
        do
        {
          I += 1;
          Sess = (TElPKCS11SessionInfo) FSessionList.getItem(I);
          int last1 = Sess.getObjectCount()-1;
          int J = 0;
          if (last1 >= J) {
            J -= 1;
            do
            {
              J += 1;
              // break ends only the inner loop; the outer loop stops once result is non-null.
              if(Index == Idx) {result = Sess.getObject(J);break;}
              else {Idx++;}
            }
            while(!(last1 <= J));
          }
        }
        while((result == null) && !(last <= I));
      }
    }
    return result;
  }

  public final int/*J2N.IntegralType*/ getObjectCount()
  {
    int/*J2N.IntegralType*/ result = 0;
    result = 0;
    {
      int last = FSessionList.getCount()-1;
      int I = 0;
      if (last >= I) {
        I -= 1;
        do
        {
          I += 1;
          // Sums the sessions in list order, the same order the flat index follows.
          result = result + ((TElPKCS11SessionInfo) FSessionList.getItem(I)).getObjectCount();
        }
        while(!(last <= I));
      }
    }
    return result;
  }

  protected final byte[] getObjectID(long hSession, long hObject)
  {
    byte[] result;

    // Attribute 258 is read straight from the token through the module, not from the session's
    // cached objects; add writes the certificate ID to this same attribute.
    result = TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class, FModule, hSession, hObject, 258);
    return result;
  }

  protected final void setObjectID(long hSession, long hObject, byte[] Value) throws Exception
  {
    TElPKCS11Utils.setObjectAttribute(TElPKCS11Utils.class, FModule, hSession,
                                      hObject, 258, Value);
  }

  protected final long handleNotification(long hSession, long aEvent)
  {
    long result = 0;
    TElPKCS11SessionInfo SessionInfo;
    boolean[] AbortOperation;

    result = 0;
    SessionInfo = null;
    {
      // The session is looked up by its module handle. A notification for a session not in this
      // storage's list returns 0 without calling the handler.
      int last = FSessionList.getCount()-1;
      int I = 0;
      if (last >= I) {
        I -= 1;
        do
        {
          I += 1;
          if(((TElPKCS11SessionInfo) FSessionList.getItem(I)).getHandle() == hSession)
          {
            SessionInfo = (TElPKCS11SessionInfo) FSessionList.getItem(I);
            break;
          }
        }
        while(!(last <= I));
      }
    }
    if(SessionInfo != null)
    {
      AbortOperation = new boolean[] { false };
      // Event 0 is passed on as flag 1 and every other event as flag 0.
      doNotification(SessionInfo, (aEvent >= 0 && aEvent == 0) ? (long)1 : (long)0,
                     AbortOperation);
      // Returning 1 tells the caller that the handler asked to abort.
      if(AbortOperation[0]) {result = 1;}
    }
    return result;
  }

  public final void open() throws EElCertStorageError, EElCryptoProviderError, EElLicenseError, EElUnicodeError, EElPKCS11ModuleError, IllegalAccessException, NoSuchFieldException
  {
    SBUtils.checkLicenseKey();
    if(!SBUtils.getLicense().contains(TSBLicenseType.ltPKI)) {throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");}
    // Opening a storage that is already open does nothing, so option changes made in the meantime
    // wait for close and a new open.
    if(!FOpened)
    {
      // The library path must be set with setDLLName beforehand.
      if(((FDLLName == null) ? 0 : FDLLName.length()) == 0) {throw new EElCertStorageError("No PKCS#11 provider DLL has been specified");}
      // The loadModule flags come from the pcso* bits for system proc addresses, slot info auto
      // refresh, on-demand mode and no implicit slot info updates. The single-threaded attempt and
      // the NSS parameters are passed as well.
      FModule = SBPKCS11Base.ModuleList.loadModule(FDLLName, SBPKCS11Base.pcsoUseSystemProcAddresses
                                                   == (getPKCS11Options() & SBPKCS11Base.pcsoUseSystemProcAddresses),
                                                   FTrySingleThreadedMode, SBPKCS11Base.pcsoAutoRefreshSlotInfo
                                                   == (getPKCS11Options() & SBPKCS11Base.pcsoAutoRefreshSlotInfo), false,
                                                   SBPKCS11Base.pcsoOnDemandMode == (getPKCS11Options() & SBPKCS11Base.pcsoOnDemandMode),
                                                   FNSSParams,
                                                   SBPKCS11Base.pcsoNoImplicitSlotInfoUpdates == (getPKCS11Options() & SBPKCS11Base.pcsoNoImplicitSlotInfoUpdates)
                                                   );
      // assign dll full path property
      getSuitableCryptoProvider().setProviderProp(TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_DLL_PATH),
                                                  SBStrUtils.strToUTF8(FDLLName));
      // start monitoring thread
      startMonitoringThread(FSlotEventMonitoringMode);
      // Set only after the module is loaded and the thread started, so an error in either leaves
      // FOpened false.
      FOpened = true;
    }
  }

  public final TElPKCS11SessionInfo openSession(int/*J2N.IntegralType*/ SlotIndex, boolean/*J2N.IntegralType*/ ReadOnly) throws Exception
  {
    TElPKCS11SessionInfo result;
    TElPKCS11SessionInfo FSessionInfo;

    if(!FOpened) {throw new EElCertStorageError("PKCS#11 storage is not opened", -1);}
    // In on-demand mode the module may hold only one session at a time, counted by the module
    // rather than by this storage.
    if(SBPKCS11Base.pcsoOnDemandMode == (FPKCS11Options & SBPKCS11Base.pcsoOnDemandMode))
    {
    // can only open one session in this mode
      if(FModule.getSessionCount() > 0) {throw new EElCertStorageError("Only one session allowed");}
    }
    // open session
    FSessionInfo = FModule.openSessionEx(SlotIndex, ReadOnly,
                                         FPKCS11Consumer, (SBPKCS11Base.pcsoNoSessionLevelNotifications & FPKCS11Options)
                                         == 0);
    // if session was successfully opened
    if(FSessionInfo != null)
    {
      // The session is listed and counted, its slot gets the consumer, and it receives its own
      // clone of the provider, which carries that session's handle.
      FSessionInfo.setTokenAccessMode(FTokenAccessMode);
    // add session to session list
      FSessionList.add_2(FSessionInfo);
      FSessionCount++;
    // add consumer to slot
      FSessionInfo.getSlot().addConsumer(FPKCS11Consumer);
    // assign the default crypto provider to session
      FSessionInfo.setCryptoProvider(getSuitableCryptoProvider().clone_2());
    // assign session handle property
      FSessionInfo.getCryptoProvider().setProviderProp(TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_SESSION_HANDLE),
                                                       SBCryptoProvUtils.getBufferFromInt64(FSessionInfo.getHandle()));
    }
    // refresh instance list for new session.
    try
    {
      // Errors while listing objects are ignored, so the session is returned even when its objects
      // could not be read.
      refreshObjectList(FSessionList.indexOf(FSessionInfo));
    }
    catch(Throwable exception)
    {
    }
    // May be null when the module opened no session.
    result = FSessionInfo;
    return result;
  }

  public final void refreshCertificateContexts(TElPKCS11SessionInfo SessionInfo)
  {
    TElPKCS11StgCtx Ctx;
    {
      int/*J2N.IntegralType*/ I = 0;
      while(FCtxList.getCount() > I )
      {
        // First drops every certificate context of this session, leaving other sessions' entries
        // in place.
        if(((TElPKCS11StgCtx) FCtxList.getItem(I)).Session != SessionInfo)
        {
          I++;
        }
        else
        {
          Ctx = (TElPKCS11StgCtx) FCtxList.getItem(I);
          FCtxList.removeAt(I);
          Object[] ctxHolder = new Object[] { Ctx };
          SBUtils.freeAndNil(ctxHolder);
          Ctx = (TElPKCS11StgCtx) ctxHolder[0];
        }
      }
    }
    {
      int I = 0;
      int last = SessionInfo.getObjectCount()-1;
      if (last >= I) {
        I -= 1;
        do
        {
          I += 1;
          // New contexts are appended in the session's object order, without loaded certificates.
          if(SessionInfo.getObject(I) instanceof TElPKCS11X509CertificateObject)
          {
            addCertContext(SessionInfo, SessionInfo.getObject(I).getHandle());
          }
        }
        while(!(last <= I));
      }
    }

    {
      int/*J2N.IntegralType*/ I = 0;
      while(FKeyCtxList.getCount() > I )
      {
        // Key contexts of this session are dropped the same way before they are rebuilt from the
        // session's key objects.
        if(((TElPKCS11StgCtx) FKeyCtxList.getItem(I)).Session != SessionInfo)
        {
          I++;
        }
        else
        {
          Ctx = (TElPKCS11StgCtx) FKeyCtxList.getItem(I);
          FKeyCtxList.removeAt(I);
          Object[] ctxHolder = new Object[] { Ctx };
          SBUtils.freeAndNil(ctxHolder);
          Ctx = (TElPKCS11StgCtx) ctxHolder[0];
        }
      }
    }
    {
      int I = 0;
      int last = SessionInfo.getObjectCount()-1;
      if (last >= I) {
        I -= 1;
        do
        {
          I += 1;
          if(SessionInfo.getObject(I) instanceof TElPKCS11KeyObject)
          {
            try
            {
              // Errors from a single key are ignored, so one bad object does not stop the others.
              addKeyContext(SessionInfo, SessionInfo.getObject(I));
            }
            catch(Throwable exception)
            {
            }
          }
        }
        while(!(last <= I));
      }
    }
  }

  public final void updateCertificateContexts(TElPKCS11SessionInfo SessionInfo) throws EElCertStorageError
  {
    TElPKCS11StgCtx Ctx;
    int/*J2N.IntegralType*/ CertIndex;
    int/*J2N.IntegralType*/ KeyIndex;
    byte[] pBuf;
    byte[] pSubject;
    byte[] pOtherBuf;
    TElPKCS11Object KeyObj;
    boolean/*J2N.IntegralType*/ HandleAssigned;
    TElPKCS11Object Obj;

    // Rebinds existing contexts to the session's current handles by position. The Nth certificate
    // object of the session is paired with FCtxList entry N, and the Nth key object with
    // FKeyCtxList entry N. Positions count from the start of each list, whichever session an entry
    // belongs to. Objects beyond the list lengths are skipped.
    CertIndex = 0;
    KeyIndex = 0;
    {
      int I = 0;
      int last = SessionInfo.getObjectCount()-1;
      if (last >= I) {
        I -= 1;
        do
        {
          I += 1;
          if(FCtxList.getCount() > CertIndex)
          {
            if(SessionInfo.getObject(I) instanceof TElPKCS11X509CertificateObject)
            {
              HandleAssigned = false;
              // Ctx.Cert must already be loaded, because its key material is updated below.
              Ctx = (TElPKCS11StgCtx) FCtxList.getItem(CertIndex);
              Ctx.Handle = SessionInfo.getObject(I).getHandle();
              pBuf = getObjectID(Ctx.Session.getHandle(), Ctx.Handle);
              pSubject = TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class, FModule,
                                                           Ctx.Session.getHandle(), Ctx.Handle,
                                                           257);
              if(((pBuf != null) ? ((int) pBuf.length) : 0) > 0 || ((pSubject != null) ? ((int) pSubject.length) : 0) > 0)
              {
                // Key lookup and the precedence of private over public keys are the same as in
                // updateCertificate.
                KeyObj = Ctx.Session.getObjectBySubjectOrID(TSBPKCS11ObjectType.otPrivateKey, pSubject, pBuf,
                                                            (getPKCS11Options() & SBPKCS11Base.pcsoWeakenedKeySearchCriteria) == 0,
                                                            (getPKCS11Options() & SBPKCS11Base.pcsoWeakenedKeySearchCriteria) == 0);
                // assign private key context
                if(KeyObj != null)
                {
                  Ctx.Cert.getKeyMaterial().setKeyHandle(KeyObj.getHandle());
                  Ctx.Cert.getKeyMaterial().setSessionHandle(Ctx.Session.getHandle());
                  HandleAssigned = true;
                  Ctx.PrivKeyHandle = KeyObj.getHandle();
                  try
                  {
                    pOtherBuf = TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class, getModule(),
                                                                  Ctx.Session.getHandle(), Ctx.PrivKeyHandle,
                                                                  256);
                    if(((pOtherBuf != null) ? ((int) pOtherBuf.length) : 0)
                       == 8) {Ctx.KeyType = SBUtils.getInt32(pOtherBuf, 0);}
                  }
                  catch(Exception E)
                  {
                    // storage errors with codes 106 and 17 are tolerated here
                    if(!(E instanceof EElCertStorageError)
                       || (((EElCertStorageError) E).getErrorCode() != 106 && ((EElCertStorageError) E).getErrorCode() != 17)) {throw E;}
                  }
                }
                KeyObj = Ctx.Session.getObjectBySubjectOrID(TSBPKCS11ObjectType.otPublicKey, pSubject, pBuf,
                                                            (getPKCS11Options() & SBPKCS11Base.pcsoWeakenedKeySearchCriteria) == 0,
                                                            (getPKCS11Options() & SBPKCS11Base.pcsoWeakenedKeySearchCriteria) == 0);
                // assign public key context
                if(KeyObj != null)
                {
                  Ctx.PubKeyHandle = KeyObj.getHandle();
                  if(!HandleAssigned)
                  {
                    Ctx.Cert.getKeyMaterial().setKeyHandle(KeyObj.getHandle());
                    Ctx.Cert.getKeyMaterial().setSessionHandle(Ctx.Session.getHandle());
                  }
                }
              }
              CertIndex++;
            }
          }
          if(FKeyCtxList.getCount() > KeyIndex)
          {
            if(SessionInfo.getObject(I) instanceof TElPKCS11KeyObject)
            {
              Ctx = (TElPKCS11StgCtx) FKeyCtxList.getItem(KeyIndex);
              Obj = SessionInfo.getObject(I);
              // Asymmetric keys get their key handle replaced, and public keys also their public
              // key handle. Secret keys get both the session handle and the key handle replaced.
              if(!(Obj instanceof TElPKCS11SecretKeyObject))
              {
                if(Obj instanceof TElPKCS11PublicKeyObject || Obj instanceof TElPKCS11PrivateKeyObject)
                {
                  Ctx.Key.getKey().setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE),
                                              SBCryptoProvUtils.getBufferFromInt64(Obj.getHandle()));
                  if(Obj instanceof TElPKCS11PublicKeyObject)
                  {
                    Ctx.Key.getKey().setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE),
                                                SBCryptoProvUtils.getBufferFromInt64(Obj.getHandle()));
                  }
                }
              }
              else
              {
                Ctx.Key.getKey().setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE),
                                            SBCryptoProvUtils.getBufferFromInt64(SessionInfo.getHandle()));
                Ctx.Key.getKey().setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE),
                                            SBCryptoProvUtils.getBufferFromInt64(Obj.getHandle()));
              }

              KeyIndex++;
            }
          }
        }
        while(!(last <= I));
      }
    }
  }

  public final void refreshObjectList(int/*J2N.IntegralType*/ SessionIndex) throws EElCertStorageError, EElCryptoProviderError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    TElPKCS11SessionInfo SessionInfo;

    if(!FOpened) {throw new EElCertStorageError("PKCS#11 storage is not opened", -1);}
    if(SessionIndex < 0 || FSessionList.getCount() - 1 < SessionIndex) {throw new EElCertStorageError("Index out of bounds");}
    SessionInfo = (TElPKCS11SessionInfo) FSessionList.getItem(SessionIndex);
    // first clear session object instance list
    SessionInfo.clearObjectInstances();
    // and lock session with wrapper
    SessionInfo.acquireSession();
    // The session's instances are cleared before it is acquired. It is released in finally, after
    // the object list is reloaded and the contexts are rebuilt.
    try
    {
      SessionInfo.refreshObjectList();
      // cross-reference certificates and keys for this session
      refreshCertificateContexts(SessionInfo);
      // assign cert info if on-demand
      if(SBPKCS11Base.pcsoOnDemandMode == (getPKCS11Options() & SBPKCS11Base.pcsoOnDemandMode))
      {
        {
          // In on-demand mode every certificate is read at once through getCertificate, across all
          // sessions and not just this one.
          int I = 0;
          int last = getCount()-1;
          if (last >= I) {
            I -= 1;
            do
            {
              I += 1;
              getCertificate(I);
            }
            while(!(last <= I));
          }
        }
      }
    }
    finally
    {
      SessionInfo.releaseSession();
    }
  }

  @Override
  public void remove(int/*J2N.IntegralType*/ Index) /*override*/
  {
    TElPKCS11StgCtx Ctx;
    TElPKCS11SessionInfo Session;

    try
    {
      if(!FOpened) {throw new EElCertStorageError("PKCS#11 storage is not opened", -1);}
      if(Index < 0 || FCtxList.getCount() - 1 < Index) {throw new EElCertStorageError("Index out of bounds", -1);}
      // Token objects go first: private key, then public key, then the certificate itself. A zero
      // key handle means updateCertificate linked no key of that kind.
      FSharedResource.waitToWrite();
      try
      {
        // get pkcs#11 context handle.
        Ctx = (TElPKCS11StgCtx) FCtxList.getItem(Index);
        Session = Ctx.Session;
        // remove each associated object.
        // private key
        if(Ctx.PrivKeyHandle != 0) {Session.removeObjectByHandle(Ctx.PrivKeyHandle);}
        // public key
        if(Ctx.PubKeyHandle != 0) {Session.removeObjectByHandle(Ctx.PubKeyHandle);}

        // certificate
        Session.removeObjectByHandle(Ctx.Handle);
        // remove ctx from list
        FCtxList.remove(Ctx);
        // and release ctx instance.
        Object[] ctxHolder = new Object[] { Ctx };
        SBUtils.freeAndNil(ctxHolder);
        Ctx = (TElPKCS11StgCtx) ctxHolder[0];
        FRebuildChains = true;

      }
      catch(Throwable e)
      {
        // On failure the lock is released here and the error passed on; on success it stays held
        // for the refresh below.
        FSharedResource.done();
        throw e;
      }
      try
      {
        {
          int I = 0;
          int last = FCtxList.getCount()-1;
          if (last >= I) {
            I -= 1;
            do
            {
              I += 1;
              // Every remaining certificate is re-read so that key handles are bound again after
              // the deletions; errors there are ignored.
              updateCertificate((TElPKCS11StgCtx) FCtxList.getItem(I));
            }
            while(!(last <= I));
          }
        }
      }
      catch(Throwable ignored)
      {
      }
      FSharedResource.done();
    }
    catch(Throwable undeclared)
    {
      throw rethrowUnchecked(undeclared);
    }
  }

  public final void removeKey(int/*J2N.IntegralType*/ Index) throws EElCertStorageError
  {
    TElPKCS11StgCtx Ctx;
    TElPKCS11SessionInfo Session;

    if(!FOpened) {throw new EElCertStorageError("PKCS#11 storage is not opened", -1);}
    if(Index < 0 || FKeyCtxList.getCount() - 1 < Index) {throw new EElCertStorageError("Index out of bounds", -1);}
    FSharedResource.waitToWrite();
    try
    {
      // get pkcs#11 context handle.
      Ctx = (TElPKCS11StgCtx) FKeyCtxList.getItem(Index);
      Session = Ctx.Session;
      // remove each associated object.
      // private key
      if(Ctx.PrivKeyHandle != 0) {Session.removeObjectByHandle(Ctx.PrivKeyHandle);}
      // public key
      if(Ctx.PubKeyHandle != 0) {Session.removeObjectByHandle(Ctx.PubKeyHandle);}

      // symmetric key
      if(Ctx.Handle != 0) {Session.removeObjectByHandle(Ctx.Handle);}
      // remove ctx from list
      FKeyCtxList.remove(Ctx);
      // and release ctx instance.
      Object[] ctxHolder = new Object[] { Ctx };
      SBUtils.freeAndNil(ctxHolder);
      Ctx = (TElPKCS11StgCtx) ctxHolder[0];
    }
    finally
    {
      FSharedResource.done();
    }
  }

  public final void setDLLName(String/*UnicodeString*/ Value)
  {
    // A different name closes an open storage, so the next open loads the new library; the same
    // name changes nothing.
    if(system.fpc_unicodestr_compare_equal(FDLLName, Value)  != 0)
    {
      if(FOpened) {close();}
      FDLLName = Value;
    }
  }

  public final boolean/*J2N.IntegralType*/ getMonitorSlotEvents()
  {
    boolean result;


    // Mode ordinals 1 and 2 both run a monitoring thread; ordinal 0 runs none.
    result = FSlotEventMonitoringMode.fpcOrdinal() == 1 || FSlotEventMonitoringMode.fpcOrdinal() == 2;
    return result;
  }

  public final void setMonitorSlotEvents(boolean/*J2N.IntegralType*/ Value)
  {
    // true maps to semStandard and false to semNoMonitoring. Nothing changes when monitoring is
    // already on or off as asked, so a running mode of ordinal 2 stays as it is.
    if((getMonitorSlotEvents()? (byte) 1 : 0) != (Value? (byte) 1 : 0))
    {
      if(!Value)
      {
        setSlotEventMonitoringMode(TSBPKCS11SlotEventMonitoringMode.semNoMonitoring);
      }
      else
      {
        setSlotEventMonitoringMode(TSBPKCS11SlotEventMonitoringMode.semStandard);
      }
    }
  }

  public final void setSlotEventMonitoringMode(TSBPKCS11SlotEventMonitoringMode Value)
  {
    if(FSlotEventMonitoringMode.fpcOrdinal() != Value.fpcOrdinal())
    {
      // While closed only the field changes; open starts the thread later.
      if(!FOpened) {FSlotEventMonitoringMode = Value;}
      else
      // this will apply only when storage is opened, otherwise, monitoring thread will be started in the open method.
      {
        // While open, the thread for the new mode replaces the old one before the field changes.
        startMonitoringThread(Value);
        FSlotEventMonitoringMode = Value;
      }
    }
  }

  protected final void startMonitoringThread(TSBPKCS11SlotEventMonitoringMode Mode)
  {
    boolean/*J2N.IntegralType*/ SyncMode;
    // Any running thread is stopped first, so at most one exists at a time; ordinal 0 then leaves
    // none running.
    if(FMonitoringThread != null) {stopMonitoringThread();}
    if(Mode.fpcOrdinal() != 0)
    {
      // Ordinal 2 starts the thread in synchronized mode.
      if(Mode.fpcOrdinal() == 2) {SyncMode = true;}
      else                          {SyncMode = false;}
      FMonitoringThread = new TElSlotEventMonitoringThread(FModule, FSynchronizeGUI, SyncMode,
                                                           FSlotEventMonitoringDelay);
      // The thread frees itself when terminated. Its handler is bound by method name and parameter
      // types to handleSlotEvent(TObject, int), so renaming that method or changing its signature
      // breaks the binding.
      FMonitoringThread.setFreeOnTerminate(true);
      ((TElSlotEventMonitoringThread) FMonitoringThread).setOnSlotEvent(new TElSlotEventMonitoringThreadEvent(this, "handleSlotEvent", new Class[] { TObject.class, int.class }));
      // Started only after the handler is in place.
      FMonitoringThread.resume();
    }
  }

  protected final void stopMonitoringThread()
  {
    if(FMonitoringThread != null)
    {
      // waitFor blocks until the thread has ended, and only then is the reference dropped.
      FMonitoringThread.terminate();
      FMonitoringThread.waitFor();
      FMonitoringThread = null;
    }
  }

  protected final void handleSlotEvent(TObject Sender, int/*J2N.IntegralType*/ SlotID)
  {
    TElPKCS11SlotInfo Slot;
    Slot = null;
    {
      int last = FModule.getSlotCount()-1;
      int I = 0;
      if (last >= I) {
        I -= 1;
        do
        {
          I += 1;
          // The int is widened without sign before the comparison, so slot ID -1 compares as
          // 4294967295.
          if((SlotID & 0xFFFFFFFFL) == FModule.getSlot(I).getSlotID())
          {
            Slot = FModule.getSlot(I);
            break;
          }
        }
        while(!(last <= I));
      }
    }
    // The handler is called even when no slot matched, and then it receives a null slot.
    if(FOnSlotEvent.method.code != null) {FOnSlotEvent.invoke(this, Slot);}
  }

  protected final TElCustomCryptoProvider getSuitableCryptoProvider()
  {
    TElCustomCryptoProvider result;

    // Falls back to the default PKCS#11 provider when none was set.
    if(FCryptoProvider == null) {result = SBCryptoProvPKCS11.pkcs11CryptoProvider();}
    else                            {result = FCryptoProvider;}
    return result;
  }

  public final void setCryptoProvider(TElCustomCryptoProvider Value)
  {
    // Takes effect at the next open and for sessions opened later; sessions already open keep
    // their cloned provider.
    FCryptoProvider = Value;
  }

  public final int/*J2N.IntegralType*/ addObject(TSBPKCS11ObjectType ObjectType, boolean/*J2N.IntegralType*/ Token, boolean/*J2N.IntegralType*/ Private, boolean/*J2N.IntegralType*/ Modifiable, TElPKCS11AttributeList Attributes) throws EElPKCS11ModuleError, NoSuchFieldException
  {
    // Always targets session 0.
    return addObject(0, ObjectType, Token, Private, Modifiable, Attributes);
  }

  public final int/*J2N.IntegralType*/ addObject(int/*J2N.IntegralType*/ SessionIndex, TSBPKCS11ObjectType ObjectType, boolean/*J2N.IntegralType*/ Token, boolean/*J2N.IntegralType*/ Private, boolean/*J2N.IntegralType*/ Modifiable, TElPKCS11AttributeList Attributes) throws EElPKCS11ModuleError, NoSuchFieldException
  {
    int/*J2N.IntegralType*/ result = 0;
    int/*J2N.IntegralType*/ Offset;
    int/*J2N.IntegralType*/ LocalResult;
    TElPKCS11SessionInfo SessionInfo;

    // The session-local index is shifted by the object counts of all earlier sessions. With
    // sessions of 3 and 5 objects, a new object at local index 5 of session 1 gets flat index 8.
    // No opened or bounds check is made here.
    Offset = 0;
    {
      int last = SessionIndex-1;
      int I = 0;
      if (last >= I) {
        I -= 1;
        do
        {
          I += 1;
          Offset = Offset + ((TElPKCS11SessionInfo) FSessionList.getItem(I)).getObjectCount();
        }
        while(!(last <= I));
      }
    }
    SessionInfo = (TElPKCS11SessionInfo) FSessionList.getItem(SessionIndex);
    LocalResult = SessionInfo.addObject(ObjectType, Token, Private,
                                        Modifiable, Attributes);
    result = Offset + LocalResult;
    return result;
  }

  public final void removeObject(int/*J2N.IntegralType*/ Index) throws EElPKCS11Error
  {
    int/*J2N.IntegralType*/ Idx;
    TElPKCS11SessionInfo Sess;
    boolean/*J2N.IntegralType*/ JobDone;

    if(getObjectCount() <= Index) {throw new EElPKCS11Error("Index out of bounds");}
    Idx = 0;
    JobDone = false;
    {
      int last = FSessionList.getCount()-1;
      int I = 0;
      if (last >= I) {
        I -= 1;
        do
        {
          I += 1;
          Sess = (TElPKCS11SessionInfo) FSessionList.getItem(I);
          {
            int last1 = Sess.getObjectCount()-1;
            int J = 0;
            if (last1 >= J) {
              J -= 1;
              do
              {
                J += 1;
                // A certificate object's context is dropped before the object is deleted, so the
                // context does not outlive it; key contexts are left as they are.
                if(Index == Idx)
                {
                  if(Sess.getObject(J) instanceof TElPKCS11X509CertificateObject)
                  {
                    removeCertContext(Sess, Sess.getObject(J).getHandle());
                  }
                  Sess.removeObject(J);
                  JobDone = true;
                  break;
                }
                else
                {
                  Idx++;
                }
              }
              while(!(last1 <= J));
            }
          }
        }
        while(!JobDone && !(last <= I));
      }
    }
  }

  public final void removeObject(TElPKCS11Object Obj) throws EElPKCS11Error
  {
    TElPKCS11SessionInfo Sess;
    boolean/*J2N.IntegralType*/ JobDone;

    JobDone = false;
    {
      int last = FSessionList.getCount()-1;
      int I = 0;
      if (last >= I) {
        I -= 1;
        do
        {
          I += 1;
          Sess = (TElPKCS11SessionInfo) FSessionList.getItem(I);
          {
            int last1 = Sess.getObjectCount()-1;
            int J = 0;
            if (last1 >= J) {
              J -= 1;
              do
              {
                J += 1;
                if(Sess.getObject(J) == Obj)
                {
                  if(Sess.getObject(J) instanceof TElPKCS11X509CertificateObject)
                  {
                    removeCertContext(Sess, Sess.getObject(J).getHandle());
                  }
                  Sess.removeObject(J);
                  JobDone = true;
                  break;
                }
              }
              while(!(last1 <= J));
            }
          }
        }
        while(!JobDone && !(last <= I));
      }
    }
    // Thrown when no session holds this exact instance.
    if(!JobDone) {throw new EElPKCS11Error("Object not found");}
  }

  public final void clearObjects() throws EElPKCS11Error
  {
    while(getObjectCount() > 0)
    {
      // Each removal shrinks the count, so index 0 always names the next remaining object.
      removeObject(0);
    }
  }

  public final int/*J2N.IntegralType*/ copyObject(int/*J2N.IntegralType*/ Index, boolean/*J2N.IntegralType*/ Token, boolean/*J2N.IntegralType*/ Private, boolean/*J2N.IntegralType*/ Modifiable, TElPKCS11AttributeList Attributes) throws EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    int/*J2N.IntegralType*/ result = 0;
    TElPKCS11SessionInfo Session;
    int/*J2N.IntegralType*/ LocalIndex;
    int/*J2N.IntegralType*/ Offset;
    TElPKCS11Object Obj;
    TElPKCS11Object NewObj;

    Offset = 0;
    Obj = getPKCS11Object(Index);
    Session = Obj.getSession();
    // The copy is created in the source object's own session.
    LocalIndex = Session.copyObject(Obj, Token,
                                    Private, Modifiable, Attributes);
    NewObj = Session.getObject(LocalIndex);
    // A copied certificate gets a context with nothing loaded yet; copied keys get no key context.
    if(NewObj instanceof TElPKCS11X509CertificateObject)
    {
      addCertContext(Session, NewObj.getHandle());
    }
    {
      int I = 0;
      // The offset is summed after the copy. The copy changes only the source session, so sessions
      // before it keep their counts. For sessions of 3 and 5 objects and a copy at local index 5
      // of session 1, the result is 8.
      while(FSessionList.getCount() > I && ((TElPKCS11SessionInfo) FSessionList.getItem(I)) != Session)
      {
        Offset = Offset + ((TElPKCS11SessionInfo) FSessionList.getItem(I)).getObjectCount();
        I++;
      }
    }
    result = Offset + LocalIndex;
    return result;
  }

  public final int/*J2N.IntegralType*/ copyObject(TElPKCS11Object Obj, boolean/*J2N.IntegralType*/ Token, boolean/*J2N.IntegralType*/ Private, boolean/*J2N.IntegralType*/ Modifiable, TElPKCS11AttributeList Attributes) throws EElPKCS11ModuleError, NoSuchFieldException
  {
    int/*J2N.IntegralType*/ result = 0;
    TElPKCS11SessionInfo Session;
    int/*J2N.IntegralType*/ LocalIndex;
    int/*J2N.IntegralType*/ Offset;
    TElPKCS11Object NewObj;

    Offset = 0;
    // Same as the index form, but starts from an object the caller already holds.
    Session = Obj.getSession();
    LocalIndex = Session.copyObject(Obj, Token,
                                    Private, Modifiable, Attributes);
    NewObj = Session.getObject(LocalIndex);
    if(NewObj instanceof TElPKCS11X509CertificateObject)
    {
      addCertContext(Session, NewObj.getHandle());
    }
    {
      int I = 0;
      while(FSessionList.getCount() > I && ((TElPKCS11SessionInfo) FSessionList.getItem(I)) != Session)
      {
        Offset = Offset + ((TElPKCS11SessionInfo) FSessionList.getItem(I)).getObjectCount();
        I++;
      }
    }
    result = Offset + LocalIndex;
    return result;
  }

  public final TElPKCS11CertStorageGetObjectsResult getObjects(int/*J2N.IntegralType*/ CertIndex)
  {
    TElPKCS11CertStorageGetObjectsResult result = new TElPKCS11CertStorageGetObjectsResult();
    TElPKCS11Object Cert;
    TElPKCS11Object PrivKey;
    TElPKCS11Object PubKey;
    TElPKCS11StgCtx Ctx;

    // Loading the certificate first runs updateCertificate for entries not yet read, which fills
    // the private and public key handles used below.
    getCertificate(CertIndex);
    Ctx = (TElPKCS11StgCtx) FCtxList.getItem(CertIndex);
    Cert = Ctx.Session.getObjectByHandle(Ctx.Handle);
    PrivKey = Ctx.Session.getObjectByHandle(Ctx.PrivKeyHandle);
    PubKey = Ctx.Session.getObjectByHandle(Ctx.PubKeyHandle);
    // Each part is null when its handle resolves to nothing or to an object of another class.
    if(!(Cert instanceof TElPKCS11X509CertificateObject)) {result.CertObject = null;}
    else {result.CertObject = (TElPKCS11X509CertificateObject) Cert;}
    if(!(PrivKey instanceof TElPKCS11PrivateKeyObject)) {result.PrivKeyObject = null;}
    else {result.PrivKeyObject = (TElPKCS11PrivateKeyObject) PrivKey;}
    if(!(PubKey instanceof TElPKCS11PublicKeyObject)) {result.PubKeyObject = null;}
    else {result.PubKeyObject = (TElPKCS11PublicKeyObject) PubKey;}
    return result;
  }

  protected final TSBPKCS11CertStorageImportOrder adjustImportOrder(TElPKCS11SessionInfo Sess)
  {
    TSBPKCS11CertStorageImportOrder result;

    // An explicit order is used as it is. For ordinal 0, token property 1 picks key-first when
    // true and certificate-first when false.
    if(FImportOrder.fpcOrdinal() != 0) {result = FImportOrder;}
    else
    {
      if(!Sess.getTokenProp(1))  {result = TSBPKCS11CertStorageImportOrder.csioCertificateFirst;}
      else                              {result = TSBPKCS11CertStorageImportOrder.csioKeyFirst;}
    }
    return result;
  }

  protected final TElPKCS11SessionInfo getSession(int/*J2N.IntegralType*/ Index)
  {
    // No bounds check; getSessionItem exposes this directly.
    return ((TElPKCS11SessionInfo) FSessionList.getItem(Index));
  }

  public final int/*J2N.IntegralType*/ getSessionCount()
  {
    return FSessionList.getCount();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public static boolean isReadOnly(Class<?> c)
  {
    return TElCustomCertStorage.isReadOnly(c);
  }
  public static boolean isReadOnly__fpcvirtualclassmethod__(Class<?> c)
  {
    return TElCustomCertStorage.isReadOnly__fpcvirtualclassmethod__(c);
  }

  public TElCustomCryptoProvider getCryptoProvider()
  {
    return FCryptoProvider;
  }

  public String getDLLName()
  {
    return FDLLName;
  }

  public TSBPKCS11CertStorageImportOrder getImportOrder()
  {
    return FImportOrder;
  }

  public TElPKCS11Module getModule()
  {
    return FModule;
  }

  public TElPKCS11NSSParams getNSSParams()
  {
    return FNSSParams;
  }

  public TElPKCSNotifyEvent getOnNotification()
  {
    // Returns a copy, so changing the result leaves the storage's handler as it is.
    TElPKCSNotifyEvent result = new TElPKCSNotifyEvent();
    FOnNotification.fpcDeepCopy(result);
    return result;
  }

  public TElPKCSSlotEventEvent getOnSlotEvent()
  {
    TElPKCSSlotEventEvent result = new TElPKCSSlotEventEvent();
    FOnSlotEvent.fpcDeepCopy(result);
    return result;
  }

  public boolean/*J2N.IntegralType*/ getOpened()
  {
    return FOpened;
  }

  public int/*J2N.IntegralType*/ getPKCS11Options()
  {
    return FPKCS11Options;
  }

  public int/*J2N.IntegralType*/ getSlotEventMonitoringDelay()
  {
    return FSlotEventMonitoringDelay;
  }

  public TSBPKCS11SlotEventMonitoringMode getSlotEventMonitoringMode()
  {
    return FSlotEventMonitoringMode;
  }

  public boolean/*J2N.IntegralType*/ getSynchronizeGUI()
  {
    return FSynchronizeGUI;
  }

  public TSBPKCS11TokenAccessMode getTokenAccessMode()
  {
    return FTokenAccessMode;
  }

  public boolean/*J2N.IntegralType*/ getTrySingleThreadedMode()
  {
    return FTrySingleThreadedMode;
  }

  public byte[] getUniqueID()
  {
    // Returns the storage's own array, so writing into it changes the ID.
    return FUniqueID;
  }

  public void setImportOrder(TSBPKCS11CertStorageImportOrder value)
  {
    FImportOrder = value;
  }

  public void setOnNotification(TElPKCSNotifyEvent value)
  {
    // Copies the given handler into the field instead of keeping the passed instance.
    value.fpcDeepCopy(FOnNotification);
  }

  public void setOnSlotEvent(TElPKCSSlotEventEvent value)
  {
    value.fpcDeepCopy(FOnSlotEvent);
  }

  public void setPKCS11Options(int/*J2N.IntegralType*/ value)
  {
    FPKCS11Options = value;
  }

  public void setSlotEventMonitoringDelay(int/*J2N.IntegralType*/ value)
  {
    FSlotEventMonitoringDelay = value;
  }

  public void setSynchronizeGUI(boolean/*J2N.IntegralType*/ value)
  {
    FSynchronizeGUI = value;
  }

  public void setTokenAccessMode(TSBPKCS11TokenAccessMode value)
  {
    FTokenAccessMode = value;
  }

  public void setTrySingleThreadedMode(boolean/*J2N.IntegralType*/ value)
  {
    FTrySingleThreadedMode = value;
  }
  /**
   * <summary>
   * Refers to a session with the specified index.
   * </summary>
   */
  public final TElPKCS11SessionInfo getSessionItem(int/*J2N.IntegralType*/ Index)
  {
    return getSession(Index);
  }

  // rethrows a checked exception from a method that does not declare it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    // The cast to T is erased at run time, so any Throwable leaves unchanged; the RuntimeException
    // return type only lets callers write throw in front of the call.
    throw (T) thrown;
  }
}
