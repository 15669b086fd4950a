/*
 * Declares the contract for a crypto context: concrete subclasses report and change its algorithm,
 * mode, padding, key, digest and block sizes, and read or set properties keyed by byte arrays. The
 * setters and several getters declare the built-in, JCE and PKCS#11 provider error types, so a
 * caller written against this base class must handle each of those failures. The only concrete
 * state is the provider reference, which subclasses fill in and getCryptoProvider hands back
 * unchanged.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;

import org.freepascal.rtl.TObject;

public abstract class TElCustomCryptoContext extends TObject
{
    /**
     * Left null by this class; only subclasses can assign it.
     */
    protected TElCustomCryptoProvider FProvider;
    public abstract TElCustomCryptoContext clone(TElCPParameters Params);
    
    public abstract void setPadding(int Padding);
    public abstract int getPadding()throws EElBuiltInCryptoProviderError,  EElJCECryptoProviderError;
    public abstract void setMode(int Mode)
    throws EElBuiltInCryptoProviderError,  EElJCECryptoProviderError,
    EElPKCS11CryptoProviderError;
    public abstract int getMode()throws EElBuiltInCryptoProviderError,  EElJCECryptoProviderError;
    
    public abstract void setKeySize(int Size)
    throws EElBuiltInCryptoProviderError,  EElJCECryptoProviderError,
    EElPKCS11CryptoProviderError;
    public abstract int getKeySize();
    public abstract int getAlgorithm();
    public abstract int getAlgorithmClass();
    public abstract long estimateOutputSize(long InputSize)
    throws EElBuiltInCryptoProviderError,  EElJCECryptoProviderError;
    public abstract void setDigestSize(int Size)
    throws EElBuiltInCryptoProviderError,  EElJCECryptoProviderError,
    EElPKCS11CryptoProviderError;
    public abstract int  getDigestSize() 
    throws EElBuiltInCryptoProviderError,  EElJCECryptoProviderError,
    EElPKCS11CryptoProviderError;
    public abstract void setContextProp(byte[] Modifier,byte[] Identifier);
    public abstract byte[] getContextProp(byte[] Modifier,byte[] Identifier)
    throws EElBuiltInCryptoProviderError,  EElJCECryptoProviderError;
    public abstract int  getBlockSize();
    public abstract void setBlockSize(int Size)
    throws EElBuiltInCryptoProviderError,  EElJCECryptoProviderError,
    EElPKCS11CryptoProviderError;

    public TElCustomCryptoProvider getCryptoProvider()
    {
        return FProvider;
    }
    
    /**
     * Runs when the class loads; the helper it calls has an empty body, so this has no effect.
     */
    static
    {
        fpc_init_typed_consts_helper();
    } // static
    public static  void fpc_init_typed_consts_helper() {
    }
    
}//TElCustomCryptoContext
