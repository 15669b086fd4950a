/*
 * Abstract container of crypto keys tied to a provider: subclasses supply indexed access, adding,
 * removing by index or by key, clearing, locking and cloning, while getKeys exposes the protected
 * getKey to public callers. The provider reference is kept in a protected field that only
 * subclasses assign.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public abstract class TElCustomCryptoKeyStorage extends TObject 
{
    protected TElCustomCryptoProvider FCryptoProvider;

    protected abstract TElCustomCryptoKey getKey(int Index);

    /**
     * Passes Index straight through; any range check belongs to the subclass's getKey.
     */
    public TElCustomCryptoKey getKeys(int  Index) {
      return getKey(Index);
    }
    
    public abstract byte[] getStorageProp(byte[] Modifier,byte[] Identifier);
    public abstract int addKey(TElCustomCryptoKey key, TElCPParameters Params);
    public abstract void lock();
    public abstract void unlock();
    public abstract void setStorageProp(byte[] Modifier, byte[] Identifier);
    public TElCustomCryptoProvider getCryptoProvider()
    {
        return FCryptoProvider;
    }
    public abstract TElCustomCryptoKeyStorage clone(TElCPParameters Params);
    public abstract void	removeKey(final int index, TElCPParameters Params);
    public abstract void	removeKey(final TElCustomCryptoKey key, TElCPParameters Params);
    public abstract boolean getIsPersistent() ;
    public abstract int getCount();

    public abstract void	clear();
    
    
     static
    {
        fpc_init_typed_consts_helper();
    } // static

    public static  void fpc_init_typed_consts_helper() {
    }
    
}//TElCustomCryptoKeyStorage
