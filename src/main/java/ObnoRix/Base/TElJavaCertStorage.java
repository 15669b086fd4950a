/*
 * Keeps an in-memory list of certificates mirrored from the Android key store, with a parallel
 * list of their aliases. Loading is lazy: accessors call reloadInternal(false), which refills both
 * lists only when the cache is marked unloaded, while reload forces a refill. Entries are fetched
 * only if the system store name list contains "AndroidKeyStore", and changing that list clears the
 * loaded flag through handleStoresChange. Writers take FSharedResource for writing and lookups
 * take it for reading, and add and remove update the key store, both lists and the chain-rebuild
 * flag together.
 */
package ObnoRix.Base;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

import org.freepascal.rtl.TObject;

public class TElJavaCertStorage
    extends TElCustomCertStorage
{
static 
{
    fpc_init_typed_consts_helper();
}
    /**
     * Passed to the KeyStoreParameter builder when a private key is stored.
     */
    Context FCtx;
    KeyStore FAndroidStore;
    ArrayList FList;
    ArrayList FAliases;
    /**
     * False until the first load and again after any change to FSystemStores; reloadInternal uses
     * it to skip reloading.
     */
    boolean FLoaded;
    TElStringList FSystemStores;

    public void Destroy()
    {
        clearCerts();
        // freeAndNil takes a one-element holder so it can change the reference, and whatever it
        // leaves there is copied back into the field.
        Object[] holder = new Object[] { FSystemStores };
        SBUtils.freeAndNil(holder);
        FSystemStores = (TElStringList)holder[0];
        super.Destroy();
    }

    /**
     * Frees every cached certificate and empties FList but leaves FAliases untouched, so callers
     * must clear FAliases themselves to keep the lists aligned; FRebuildChains marks chains as
     * stale.
     */
    final void clearCerts()
    {
        int I;
        for(I=0;I<FList.size();I++)
        {
            ((TElX509Certificate)FList.get(I)).Free();
        }
        FList.clear();
        FRebuildChains = true;
    }

    /**
     * Registered as the OnChange handler of FSystemStores, so adding or removing a store name
     * makes the next access reload.
     */
    final void handleStoresChange(Object Sender)
    {
        FLoaded = false;
    }

    /**
     * Fails below API level 18 before setting any state. Unless a caller adds "AndroidKeyStore" to
     * getSystemStores(), reloads fetch nothing from the key store.
     */
    public TElJavaCertStorage(Context Ctx)
        throws EElCertStorageError, KeyStoreException
    {
        super();
        if(Build.VERSION.SDK_INT < 18)
            throw new EElCertStorageError("At least Android API 18 is required for KeyStore support");
        FCtx = Ctx;
        FAndroidStore = KeyStore.getInstance("AndroidKeyStore");
        FList = new ArrayList();
        FAliases = new ArrayList();
        FSystemStores = new TElStringList();
        // Case-insensitive, so indexOf finds "AndroidKeyStore" in any letter case, matching the
        // equalsIgnoreCase check in add.
        FSystemStores.setCaseSensitive(false);
        FSystemStores.setOnChange(new TJNotifyEvent((Object)this, "handleStoresChange", new Class[]{Object.class}));
    }

    /**
     * Loads the key store with no stream or password and converts each alias's certificate and
     * key. An alias whose conversion throws is printed and skipped, and one that converts to null
     * is left out, so both lists get only converted entries. Failures of load or alias enumeration
     * escape unchecked through rethrow.
     */
    public static final void addAllCerts(JavaCertStorageReloadInternalNestedVars nestedVars, KeyStore Store)
    {
        try
        {
            Store.load(null, null);
            Enumeration<String> Enum = Store.aliases();
            X509Certificate Cert;
            PrivateKey Key;
            TElX509Certificate ElCert;
            String Alias;
            while(Enum.hasMoreElements())
            {
                Alias = Enum.nextElement();
                try
                {
                    // A non-X509 certificate or a non-private key makes a cast throw, and the
                    // inner catch then skips that alias.
                    Cert = (X509Certificate)Store.getCertificate(Alias);
                    Key = (PrivateKey)Store.getKey(Alias, null);
                    ElCert = nestedVars.self.toSBBCertificate(Cert, Key);
                    if(ElCert != null)
                    {
                        nestedVars.self.FAliases.add((Object)Alias);
                        nestedVars.self.FList.add((Object)ElCert);
                    }
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch(Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    /**
     * Clears and refills when not yet loaded or when Explicitly is true. FLoaded is set even if
     * "AndroidKeyStore" is not listed, so an empty result stays cached until the next store-name
     * change or explicit reload. If addAllCerts throws, the flag stays false.
     */
    final void reloadInternal(boolean Explicitly)
    {
        JavaCertStorageReloadInternalNestedVars nestedVars;
        // The holder carries this into the static addAllCerts.
        nestedVars = new JavaCertStorageReloadInternalNestedVars();
        nestedVars.self = this;
        if(!nestedVars.self.FLoaded || Explicitly)
        {
            // Aliases are cleared here because clearCerts only empties FList.
            nestedVars.self.FAliases.clear();
            nestedVars.self.clearCerts();
            if(nestedVars.self.FSystemStores.indexOf("AndroidKeyStore") >= 0)
                addAllCerts(nestedVars, nestedVars.self.FAndroidStore);
            nestedVars.self.FLoaded = true;
        }
    }

    /**
     * Forces a refill under the write lock and discards every cached certificate.
     */
    public final void reload()
    {
        FSharedResource.waitToWrite();
        try
        {
            reloadInternal(true);
        }
        finally
        {
            FSharedResource.done();
        }
    }

    /**
     * A null certificate returns before the lock is taken. The store name is checked only after
     * the lazy load, so an unknown name still loads the cache before failing. Without
     * CopyPrivateKey a plain certificate entry is written; with it, a private key entry with a
     * one-certificate chain is written.
     */
    public final void add(TElX509Certificate X509Certificate, String StoreName, boolean CopyPrivateKey)
    {
        try
        {
            if(X509Certificate == null)
                return;
            FSharedResource.waitToWrite();
            try
            {
                reloadInternal(false);
                if(!StoreName.equalsIgnoreCase("AndroidKeyStore"))
                    throw new EElCertStorageError("Unknown system store name");
                String Alias;
                KeyStore Store;
                TName Subj;
                Store = FAndroidStore;
                Subj = new TName();
                // The alias starts from the subject's common name.
                X509Certificate.getSubjectName().fpcDeepCopy(Subj);
                // Append random digits until the alias is not taken
                for(Alias = Subj.CommonName; Store.containsAlias(Alias);)
                    Alias = Alias + SBStrUtils.intToStr(SBRandom.sbRndGenerate(10) & 0xffffffffL);

                java.security.cert.X509Certificate Cert;
                Cert = X509Certificate.toX509Certificate();
                if(!CopyPrivateKey)
                {
                    Store.setCertificateEntry(Alias, Cert);
                } else
                {
                    Certificate[] Certs;
                    Certs = new Certificate[1];
                    Certs[0] = Cert;
                    PrivateKey Key;
                    Key = X509Certificate.getPrivateKey();
                    KeyStore.PrivateKeyEntry Entry;
                    Entry = new KeyStore.PrivateKeyEntry(Key, Certs);
                    // The builder is loaded by name and made with its Context constructor.
                    Class cls = Class.forName("android.security.KeyStoreParameter$Builder");
                    Constructor cons = cls.getConstructor(new Class[] { Context.class });
                    Method method = cls.getMethod("build", new Class[0]);
                    Object builder = cons.newInstance(new Object[] {
                        FCtx
                    });
                    // build() returns the parameter object used for setEntry; any reflection
                    // failure escapes unchecked through the outer rethrow.
                    KeyStore.ProtectionParameter par = (KeyStore.ProtectionParameter)method.invoke(builder, new Object[0]);
                    Store.setEntry(Alias, Entry, par);
                }
                // The cache keeps its own clone, so the caller keeps ownership of the certificate
                // it passed in.
                TElX509Certificate NewX509;
                NewX509 = new TElX509Certificate(null);
                X509Certificate.clone(NewX509, true);
                // The cache is updated only after the key store write succeeds, because any
                // earlier throw skips these lines.
                FList.add(NewX509);
                FAliases.add(Alias);
                FRebuildChains = true;
            }
            finally
            {
                FSharedResource.done();
            }
        }
        catch(Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public void add(TElX509Certificate X509Certificate, boolean CopyPrivateKey)
    { add(X509Certificate, "AndroidKeyStore", CopyPrivateKey); }

    /**
     * Returns the Android store only when it is listed and Index is below the key store's entry
     * count; otherwise null, and remove then drops only the cached entry.
     */
    final KeyStore storeByIndex(int Index)
        throws KeyStoreException
    {
        return (KeyStore)(FSystemStores.indexOf("AndroidKeyStore") < 0 || FAndroidStore.size() <= Index ? null : FAndroidStore);
    }

    /**
     * An out-of-range index is ignored after loading. The key store entry is deleted only if the
     * store is available and still holds the alias, and the cached certificate is then freed and
     * removed at the same index from both lists.
     */
    public void remove(int Index)
    {
        try
        {
            FSharedResource.waitToWrite();
            try
            {
                reloadInternal(false);
                if(Index < 0 || Index >= FList.size())
                    return;
                TElX509Certificate Cert;
                String Alias;
                KeyStore Store;
                Cert = (TElX509Certificate)FList.get(Index);
                Alias = (String)FAliases.get(Index);
                Store = storeByIndex(Index);
                if(Store != null && Store.containsAlias(Alias))
                    Store.deleteEntry(Alias);
                FList.remove(Index);
                Object[] holder = new Object[] { Cert };
                SBUtils.freeAndNil(holder);
                Cert = (TElX509Certificate)holder[0];
                FAliases.remove(Index);
                FRebuildChains = true;
            }
            finally
            {
                FSharedResource.done();
            }
        }
        catch(Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    /**
     * Finds the alias in FAliases with equals, so the match is case-sensitive, and returns the
     * certificate at that index or null. The result stays owned by the cache and is freed by
     * remove or reload.
     */
    public final TElX509Certificate getCertificateByAlias(String Index)
    {
        FSharedResource.waitToRead();
        TElX509Certificate result;
        try
        {
            reloadInternal(false);
            int Idx;
            Idx = FAliases.indexOf((Object)Index);
            result = (TElX509Certificate)(Idx >= 0 ? FList.get(Idx) : ((Object) (null)));
        }
        finally
        {
            FSharedResource.done();
        }
        return result;
    }

    public TElX509Certificate getCertificate(int Index)
    {
        FSharedResource.waitToRead();
        TElX509Certificate result;
        try
        {
            reloadInternal(false);
            // An out-of-range index gives null instead of throwing.
            result = (TElX509Certificate)(Index < 0 || Index >= FList.size() ? ((Object) (null)) : FList.get(Index));
        }
        finally
        {
            FSharedResource.done();
        }
        return result;
    }

    /**
     * Loads lazily like the other accessors but takes no lock.
     */
    public int getCount()
    {
        reloadInternal(false);
        return FList.size();
    }

    public TElJavaCertStorage()
    { }

    public TElJavaCertStorage(TObject Owner)
    { super(Owner); }

    public static void fpc_init_typed_consts_helper() { }

    public static boolean isReadOnly(Class<?> c)
    { return TElCustomCertStorage.isReadOnly(c); }

    public static boolean isReadOnly__fpcvirtualclassmethod__(Class<?> c)
    { return TElCustomCertStorage.isReadOnly__fpcvirtualclassmethod__(c); }

    /**
     * Returns the live list, so adding or removing names fires handleStoresChange and marks the
     * cache for reload.
     */
    public TElStringList getSystemStores()
    { return FSystemStores; }

    // Rethrows any throwable without declaring checked exceptions
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast lets a checked exception leave methods that declare none; callers
        // write throw rethrow(...) so the compiler treats the branch as ending.
        throw (T)thrown;
    }

}
