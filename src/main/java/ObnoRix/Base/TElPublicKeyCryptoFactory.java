package ObnoRix.Base;

import java.io.InputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * The purpose of this class is to instantiate a corresponding public key
 * crypto object, based on the passed OID or algorithm identifier value.
 */
public class TElPublicKeyCryptoFactory extends TObject {
  /**
   * Holds Class objects, not instances, checked in registration order.
   */
  ArrayList FRegisteredClasses;
  TElCustomCryptoProvider FCryptoProvider;
  TElCustomCryptoProviderManager FCryptoProviderManager;
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Creates a factory that instantiates objects with the given crypto provider.
   */
  public TElPublicKeyCryptoFactory(TElCustomCryptoProvider CryptoProvider) {
    super();
    FRegisteredClasses = new ArrayList();
    // Defaults are registered before any caller can add classes, so they always take precedence in
    // the lookups.
    registerDefaultClasses();
    FCryptoProvider = CryptoProvider;
  }
  
  /**
   * Creates a factory that instantiates objects with the given crypto
   * provider manager and crypto provider.
   */
  public TElPublicKeyCryptoFactory(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
    super();
    FRegisteredClasses = new ArrayList();
    registerDefaultClasses();
    FCryptoProvider = CryptoProvider;
    FCryptoProviderManager = Manager;
  }
  
  @Override
  public void Destroy() {
    Object[] tempVar0 = new Object[1];
    tempVar0[0] = FRegisteredClasses;
    SBUtils.freeAndNil(tempVar0);
    FRegisteredClasses = (ArrayList)(tempVar0[0]);
    super.Destroy();
  }
  
  /**
   * Registers default classes.
   */
  final void registerDefaultClasses() {
    // Order matters: createInstance and isAlgorithmSupported stop at the first class that reports
    // support.
    registerClass(TElRSAPublicKeyCrypto.class);
    registerClass(TElDSAPublicKeyCrypto.class);
    registerClass(TElDHPublicKeyCrypto.class);
    registerClass(TElElGamalPublicKeyCrypto.class);
    registerClass(TElECDSAPublicKeyCrypto.class);
    registerClass(TElGOST94PublicKeyCrypto.class);
    registerClass(TElGOST2001PublicKeyCrypto.class);
    // Add pluggable classes here
  }
  
  /**
   * Registers a new class in the factory.
   */
  public final void registerClass(Class<? extends TElPublicKeyCrypto> Cls) {
    // Duplicates are not rejected; a class added twice is simply checked twice.
    FRegisteredClasses.add_2(Cls);
  }
  
  /**
   * This function iterates through the list of known public key crypto
   * classes, tries to find one that can accept the passed OID as the
   * algorithm identifier, and, if succeeded, creates a corresponding object.
   * If no corresponding class is found (i.e., no class declares it can handle
   * the passed OID), this function returns NULL.
   */
  public final TElPublicKeyCrypto createInstance(byte[] OID) throws ClassNotFoundException {
    TElPublicKeyCrypto result = null;
    int I = 0;
    {
      // With an empty list last_ is -1 and the loop body never runs, so the result stays null.
      int last_ = FRegisteredClasses.getCount() - 1;
      if (last_ >= I)
        for (I = I - 1; ; ) {
          I = I + 1;
          Class Cls;
          Cls = (Class)(FRegisteredClasses.getItem(I));
          if (TElPublicKeyCrypto.isAlgorithmSupported(Cls, OID)) {
            // The first supporting class wins; later registrations for the same OID are never
            // consulted.
            result = TElPublicKeyCrypto.create(Cls, OID, FCryptoProviderManager, FCryptoProvider);
            return result;
          }
          if (I == last_)
            break;
        }
    }
    return result;
  }
  
  /**
   * This function iterates through the list of known public key crypto
   * classes, tries to find one that can accept the passed algorithm
   * identifier, and, if succeeded, creates a corresponding object.
   * If no corresponding class is found (i.e., no class declares it can handle
   * the passed algorithm), this function returns NULL.
   */
  public final TElPublicKeyCrypto createInstance(int Alg) {
    TElPublicKeyCrypto result = null;
    int I = 0;
    {
      // Same first-match scan as the OID overload; an empty list gives null.
      int last_ = FRegisteredClasses.getCount() - 1;
      if (last_ >= I)
        for (I = I - 1; ; ) {
          I = I + 1;
          Class Cls;
          Cls = (Class)(FRegisteredClasses.getItem(I));
          if (TElPublicKeyCrypto.isAlgorithmSupported(Cls, Alg)) {
            result = TElPublicKeyCrypto.create(Cls, Alg, FCryptoProviderManager, FCryptoProvider);
            return result;
          }
          if (I == last_)
            break;
        }
    }
    return result;
  }
  
  /**
   * This function iterates through the list of known public key crypto
   * classes, and tries to find one that can accept the passed OID as the
   * algorithm identifier.
   * Returns true if some of them can process the supplied OID.
   */
  public final boolean isAlgorithmSupported(byte[] OID) {
    boolean result;
    result = false;
    int I = 0;
    {
      // Returns false for an empty list.
      int last_ = FRegisteredClasses.getCount() - 1;
      if (last_ >= I)
        for (I = I - 1; ; ) {
          I = I + 1;
          if (TElPublicKeyCrypto.isAlgorithmSupported((Class)(FRegisteredClasses.getItem(I)), OID)) {
            result = true;
            return result;
          }
          if (I == last_)
            break;
        }
    }
    return result;
  }
  
  /**
   * This function iterates through the list of known public key crypto
   * classes, and tries to find one that can accept the passed algorithm
   * identifier.
   * Returns true if some of them can process the supplied algorithm.
   */
  public final boolean isAlgorithmSupported(int Alg) {
    boolean result;
    result = false;
    int I = 0;
    {
      int last_ = FRegisteredClasses.getCount() - 1;
      if (last_ >= I)
        for (I = I - 1; ; ) {
          I = I + 1;
          if (TElPublicKeyCrypto.isAlgorithmSupported((Class)(FRegisteredClasses.getItem(I)), Alg)) {
            result = true;
            return result;
          }
          if (I == last_)
            break;
        }
    }
    return result;
  }
  
  /**
   * Returns the registered class at the given index.
   */
  public final Class getRegisteredClass(int Index) {
    Class result = null;
    // Index is passed to the list unchecked.
    result = (Class)(FRegisteredClasses.getItem(Index));
    return result;
  }
  
  /**
   * Returns the number of registered classes in the factory.
   */
  public final int getRegisteredClassCount() {
    int result = 0;
    result = FRegisteredClasses.getCount();
    return result;
  }
  
  /**
   * Tries to load the buffer as an RSA key, then as a DSA key (secret key
   * first, then public key). Returns null if neither succeeds.
   */
  public final TElPublicKeyMaterial createKeyInstance(byte[] Buffer, int Index, int Size, String Password) {
    // RSA is tried first, then DSA. For each, a secret key load is tried first, and a public key
    // load is the fallback. All exceptions are swallowed, and the result is null only if all four
    // loads fail.
    TElPublicKeyMaterial result;
    result = null;
    TElPublicKeyMaterial Key;
    Key = new TElRSAKeyMaterial();
    try 
		{
      ((TElRSAKeyMaterial)(Key)).setPassphrase(Password);
      try 
			{
        Key.loadSecret(Buffer, Index, Size);
      } catch (Throwable __ex)
			{
        // If the public load also throws, control reaches the outer catch and the DSA attempt.
        Key.loadPublic(Buffer, Index, Size);
      }
      result = Key;
    } catch (Throwable _z_e3) {
      Object[] tempVar2 = new Object[1];
      tempVar2[0] = Key;
      // The failed RSA object is freed before the variable is reused for DSA.
      SBUtils.freeAndNil(tempVar2);
      Key = (TElPublicKeyMaterial)(tempVar2[0]);
      Key = new TElDSAKeyMaterial();
      try 
			{
        ((TElDSAKeyMaterial)(Key)).setPassphrase(Password);
        try 
				{
          Key.loadSecret(Buffer, Index, Size);
        } catch (Throwable __ex)
				{
          Key.loadPublic(Buffer, Index, Size);
        }
        result = Key;
      } catch (Throwable _z_e41) {
        Object[] tempVar3 = new Object[1];
        // Both attempts failed: the DSA object is freed and result stays null.
        tempVar3[0] = Key;
        SBUtils.freeAndNil(tempVar3);
        Key = (TElPublicKeyMaterial)(tempVar3[0]);
      }
    }
    return result;
  }
  
  public final TElPublicKeyMaterial createKeyInstance(InputStream Stream, String Password, int Count) {
    // Exactly Count bytes are read and parsed starting at index 0; the buffer is released once
    // parsing is done.
    byte[] Buf = SBUtils.streamToBuffer(Stream, Count);
    TElPublicKeyMaterial result = createKeyInstance(Buf, 0, Count, Password);
    byte[][] tempVar0 = new byte[1][];
    system.fpc_initialize_array_dynarr(tempVar0, 0);
    tempVar0[0] = Buf;
    SBUtils.releaseArray(tempVar0);
    Buf = tempVar0[0];
    return result;
  }
  
  /**
   * This function creates an instance of the class matching the specified
   * algorithm type.
   */
  public final TElPublicKeyMaterial createKeyInstance(int Alg) {
    TElPublicKeyMaterial result;
    result = null;
    int alg_copy;
    // Constants are normalized first, so alternative constants for one algorithm select the same
    // key class.
    alg_copy = SBConstants.normalizeAlgorithmConstant(Alg);
    
    {
      // offset from the first public key algorithm constant
      int t = alg_copy - 29697;
      // Example: 29699 gives t = 2 (ElGamal); both t = 4 and t = 5 give EC; t = 7, t = 8 and any
      // value outside 0 to 9 return null. The GOST 2001 key receives only the provider, not the
      // manager.
      if (alg_copy == 29697) 
        result = new TElRSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
      else if (t == 1) 
        result = new TElDSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
      else if (t == 2) 
        result = new TElElGamalKeyMaterial(FCryptoProviderManager, FCryptoProvider);
      else if (t == 3) 
        result = new TElGOST94KeyMaterial(FCryptoProviderManager, FCryptoProvider);
      else if ((t >= 4) && (t <= 5)) 
        result = new TElECKeyMaterial(FCryptoProviderManager, FCryptoProvider);
      else if (t == 6) 
        result = new TElDHKeyMaterial(FCryptoProviderManager, FCryptoProvider);
      else if (t == 9) 
        result = new TElGOST2001KeyMaterial(FCryptoProvider);
    }
    return result;
  }
  
  public TElPublicKeyCryptoFactory() {}
  
  public static void fpc_init_typed_consts_helper() {}
}
