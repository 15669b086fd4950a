/*
 * Holds the option flags of the built-in crypto provider on top of the base provider options. init
 * first runs the base defaults, then turns platform key generation off and both fallback to
 * built-in key generation and timing attack protection on. assign copies the base state and then
 * the three flags, but only when the source is of this type.
 */
package ObnoRix.Base;

public class TElBuiltInCryptoProviderOptions extends TElCustomCryptoProviderOptions
{
  /**
   * Read back through getRollbackToBuiltInKeyGeneration; starts as true in init.
   */
  protected boolean FRollbackToBuiltInKeyGeneration;
  protected boolean FUsePlatformKeyGeneration;
  protected boolean FUseTimingAttackProtection;

  protected void init()
  {
    // Base defaults are set first, so the three values below are the ones that stand.
    super.init();
    FUsePlatformKeyGeneration= false;
    FRollbackToBuiltInKeyGeneration= true;
    FUseTimingAttackProtection= true;
  }

  public void assign(TElCustomCryptoProviderOptions Options)
  {
    super.assign(Options);
    // If the source is some other options subclass, only the base state is copied and these three
    // flags keep their current values.
    if ((Options) instanceof TElBuiltInCryptoProviderOptions)
    {
      FUsePlatformKeyGeneration= (( TElBuiltInCryptoProviderOptions ) Options).FUsePlatformKeyGeneration;
      FUseTimingAttackProtection= (( TElBuiltInCryptoProviderOptions ) Options).FUseTimingAttackProtection;
      FRollbackToBuiltInKeyGeneration= (( TElBuiltInCryptoProviderOptions ) Options).FRollbackToBuiltInKeyGeneration;
    }
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public boolean getRollbackToBuiltInKeyGeneration()
  {
    return FRollbackToBuiltInKeyGeneration;
  }

  public boolean getUsePlatformKeyGeneration()
  {
    return FUsePlatformKeyGeneration;
  }

  public boolean getUseTimingAttackProtection()
  {
    return FUseTimingAttackProtection;
  }

  public void setRollbackToBuiltInKeyGeneration(boolean value)
  {
    FRollbackToBuiltInKeyGeneration= value;
  }

  public void setUsePlatformKeyGeneration(boolean value)
  {
    FUsePlatformKeyGeneration= value;
  }

  public void setUseTimingAttackProtection(boolean value)
  {
    FUseTimingAttackProtection= value;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

}
