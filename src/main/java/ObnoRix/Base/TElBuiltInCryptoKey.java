/*
 * Base for built-in crypto keys that keeps the IV, key value and a mode number in plain fields.
 * Setters pass incoming arrays through SBUtils.cloneArray while getters return the stored fields,
 * and Destroy releases both arrays before the parent's teardown. The remaining operations either
 * throw, do nothing or return false, and create reaches a subclass's class-virtual factory by
 * reflection.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public abstract class TElBuiltInCryptoKey extends TElCustomCryptoKey  {
  protected byte[] FIV;
  /**
   * Raw int; setMode stores any value without a range check.
   */
  protected int FMode;
  protected byte[] FValue;
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  @java.lang.Override
  public void Destroy() {
    // Each array goes through a one-element holder because releaseArray takes its argument by
    // reference; the holder's value is written back, so the field ends as whatever releaseArray
    // leaves in it.
    byte[][] FIVref = new byte[1][];
    system.fpc_initialize_array_dynarr(FIVref,0);
    FIVref[0] = FIV;
    SBUtils.releaseArray(FIVref);
    FIV = FIVref[0];
    byte[][] FValueref = new byte[1][];
    system.fpc_initialize_array_dynarr(FValueref,0);
    FValueref[0] = FValue;
    SBUtils.releaseArray(FValueref);
    FValue = FValueref[0];
    // Parent teardown runs only after both arrays are released.
    super.Destroy();
  }
  
  public int getMode() {
    return FMode;
  }  
  
  public void setMode(int Value) {
    FMode = Value;
  }  
  
  public byte[] getIV() {
    return FIV;
  }  
  
  public void setIV(byte[] Value) {
    // Stores the result of cloneArray rather than the argument, while getIV hands back the field
    // itself.
    FIV = SBUtils.cloneArray(Value);
  }  
  
  public byte[] getValue() {
    return FValue;
  }  
  
  public void setValue(byte[] Value) {
    FValue = SBUtils.cloneArray(Value);
  }  
  
  public void changeAlgorithm(int Algorithm) throws EElCryptoProviderError {
    // Keys of this type reject every algorithm change.
    throw new EElCryptoProviderError("The algorithm cannot be changed");
  }
  
  public void reset() throws EElCryptoKeyError {
  }
  
  public void prepareForEncryption(boolean MultiUse) throws EElBuiltInCryptoProviderError {
    throw new EElBuiltInCryptoProviderError("Unsupported operation");
  }
  
  public void prepareForSigning(boolean MultiUse) throws EElBuiltInCryptoProviderError {
    throw new EElBuiltInCryptoProviderError("Unsupported operation");
  }
  
  public void cancelPreparation() throws InterruptedException {
  }
  
  public boolean asyncOperationFinished() {
    // Returns false on every call; nothing here tracks asynchronous work.
    return false;
  }
  
  public boolean equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params) throws EElBuiltInCryptoProviderError {
    throw new EElBuiltInCryptoProviderError( "Method not implemented" );
  } 
  
  public void persistentiate() {
  }
  
  public TElBuiltInCryptoKey() {
    
    super();
    
  }
  
  public TElBuiltInCryptoKey(TElCustomCryptoProvider CryptoProvider) {
    
    super(CryptoProvider);
    
  }
  
  // Dispatches to the virtual class constructor of the given class by reflection.
  public static TElBuiltInCryptoKey create(Class<?> clazz, TElCustomCryptoProvider CryptoProvider) {
    CreateProcPv pv = new CreateProcPv();
    // Same reflective dispatch as the other create helpers, keyed on the (Class,
    // TElCustomCryptoProvider) signature.
    new CreateProcPv(clazz, "create__fpcvirtualclassmethod__" ,new Class[] { Class.class,TElCustomCryptoProvider.class }).fpcDeepCopy(pv);
    return pv.invoke(CryptoProvider);
  }
  
  public static TElBuiltInCryptoKey create__fpcvirtualclassmethod__(Class<?> clazz, TElCustomCryptoProvider CryptoProvider) throws EElCryptoKeyError {
    TElBuiltInCryptoKey result = null;
    return result;
  }
  
  public static void fpc_init_typed_consts_helper() {}
  private static final class CreateProcPv extends FpcBaseProcVarType {
    public CreateProcPv() { }
    public CreateProcPv(java.lang.Object inst, String methodName, Class[] argTypes) {super(inst, methodName, argTypes);}
    public CreateProcPv(TMethod meth) {super(meth);}
    public final TElBuiltInCryptoKey invoke(TElCustomCryptoProvider CryptoProvider) {
      TElBuiltInCryptoKey result = (TElBuiltInCryptoKey) invokeObjectFunc(new java.lang.Object[] {CryptoProvider});
      return result;
    }
  }

}
