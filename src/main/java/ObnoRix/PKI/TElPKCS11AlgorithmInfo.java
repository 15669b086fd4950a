/*
 * Holds one row of the converter's mechanism table: the mechanism and its key mechanism, the
 * algorithm id, mode, padding flag and signing hash they map to, and what the mechanism can do.
 * TElPKCS11AlgorithmConverter writes the fields directly, and the getters expose them read-only.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.TObject;

public class TElPKCS11AlgorithmInfo extends TObject
{
    protected boolean FCanGenerate;
    protected boolean FCanEncrypt;
    protected boolean FCanSign;
    protected boolean FCanSignRecover;
    protected boolean FCanDigest;
    protected boolean FCanWrap;
    protected boolean FCanDerive;
    /**
     * Compared with the requested algorithm by every lookup in the converter.
     */
    protected int FAlgorithm;
    protected int FSignHashAlgorithm;
    /**
     * Matched against the requested Mode, where a request for mode 0 also accepts 2.
     */
    protected int FMode;
    protected long FMechanism;
    protected boolean FPaddingUsed;
    /**
     * Kept as long because values such as 2147483648 exceed the int range.
     */
    protected long FKeyMechanism;
    

    public boolean getCanDerive()
    { 
        return FCanDerive; 
    }
     
    public boolean getCanDigest()
    { 
        return FCanDigest; 
    }
     
    public boolean getCanEncrypt()
    { 
        return FCanEncrypt; 
    }
     
    public boolean getCanGenerate()
    { 
        return FCanGenerate; 
    }
     
    public boolean getCanSign()
    { 
        return FCanSign; 
    }
     
    public boolean getCanSignRecover()
    { 
        return FCanSignRecover; 
    }
     
    public boolean getCanWrap()
    { 
        return FCanWrap; 
    }
     
    public boolean getPaddingUsed()
    { 
        return FPaddingUsed; 
    }
     
    public int getSignHashAlgorithm()
    { 
        return FSignHashAlgorithm; 
    }
     
    public int getAlgorithm()
    { 
        return FAlgorithm; 
    }
     
    public int getMode()
    { 
        return FMode; 
    }
     

    public long getMechanism()
    { 
        return FMechanism; 
    }
     

    public long getKeyMechanism()
    { 
        return FKeyMechanism;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
