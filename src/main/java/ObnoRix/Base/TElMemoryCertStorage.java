/*
 * Keeps X.509 certificates in an in-memory list guarded by the inherited FSharedResource lock:
 * mutations take it for writing, and getCertificate takes it for reading. By default add stores a
 * clone of each certificate, given this storage's crypto provider manager when one is set, and
 * Destroy frees those clones. With cloning off, the caller's objects are stored and Destroy only
 * detaches them. Each add of a non-null certificate, and each remove, sets FRebuildChains.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The TElMemoryCertStorage class keeps certificates (and, optionally,
 * their private keys) in memory.
 * This implementation of cert storage caches all certificates that were
 * added to it so the application must be sure it has enough memory to
 * store the whole set of certificates.
 * @see TElCustomCertStorage
 */
public class TElMemoryCertStorage extends TElCustomCertStorage
{

    TSBObjectList FCertificateList = new TSBObjectList();
    /**
     * When true, add stores clones and Destroy frees entries; Destroy reads the current value for
     * every entry, including those added under the other setting.
     */
    boolean FCloneCertificates = true;

    @Override
    public void Destroy()
    {
        TObject certTmp;

        // Entry 0 is taken and extracted on each pass, so the list shrinks by one until it is
        // empty; the reference is saved first because extraction drops it from the list.
        while ( FCertificateList.getCount() > 0 )
        {
            certTmp = (TObject)FCertificateList.getItem(0);
            FCertificateList.extract((TObject)FCertificateList.getItem(0));
            if (FCloneCertificates)
            {
                // The clone goes in a one-element array so freeAndNil can change the reference,
                // which is read back from the slot.
                Object[] tempVar = new Object[]{certTmp};
                SBUtils.freeAndNil(tempVar);
        		certTmp = (TObject)tempVar[0];
            }
        }
        Object[] tempVar2 = new Object[]{FCertificateList};
        SBUtils.freeAndNil(tempVar2);
		FCertificateList = (TSBObjectList)tempVar2[0];
        super.Destroy();
    }

    @Override
    public void add(TElX509Certificate X509Certificate, boolean CopyPrivateKey)
    {
        // A null certificate is ignored, with no license check, no lock and no chain rebuild flag.
        if (X509Certificate != null)
        {
            SBUtils.checkLicenseKey();
            // The flag is set before the write lock is taken.
            FRebuildChains = true;

            FSharedResource.waitToWrite();
            try
            {
                if (!FCloneCertificates)
                    FCertificateList.add_2(X509Certificate);
                else
                {
                    TElX509Certificate newX509Certificate = new TElX509Certificate(null);
                    // CopyPrivateKey is passed straight to clone, which fills the new certificate.
                    X509Certificate.clone(newX509Certificate, CopyPrivateKey);

                    if (FCryptoProviderManager != null)
                        newX509Certificate.setCryptoProviderManager(FCryptoProviderManager);

                    FCertificateList.add_2(newX509Certificate);
                }
            }
            finally
            {
                FSharedResource.done();
            }
        }
    }

    @Override
    public void remove(int Index)
    {
        TElX509Certificate x509Certificate;

        SBUtils.checkLicenseKey();
        FSharedResource.waitToWrite();
        try
        {
            // An Index at or past the count is skipped without error, yet FRebuildChains is still
            // set below.
            if (FCertificateList.getCount() > Index)
            {
                x509Certificate = (TElX509Certificate)FCertificateList.getItem(Index);
                FCertificateList.removeAt(Index);
            }

            FRebuildChains = true;
        }
        finally
        {
            FSharedResource.done();
        }
    }

    @Override
    public TElX509Certificate getCertificate(int index)
    {

        TElX509Certificate result;
        FSharedResource.waitToRead();
        try
        {
            // Out-of-range indexes give null, e.g. index 3 with 3 entries.
            if (index >= 0 && FCertificateList.getCount() > index)
                result = (TElX509Certificate)FCertificateList.getItem(index);
            else
                result = null;

        }
        finally
        {
            FSharedResource.done();
        }

        return result;
    }

    @Override
    public int getCount()
    {
        // The count is read without taking the lock.
        return FCertificateList.getCount();
    }

    public TSBObjectList getCertificateList() {
        // Returns the internal list itself, so callers reach it without the FSharedResource lock.
        return FCertificateList;
    }

    public boolean getCloneCertificates() {
        return FCloneCertificates;
    }

    public void setCloneCertificates(boolean __fpc_newval__) {
        FCloneCertificates = __fpc_newval__;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
    public static boolean isReadOnly(Class<?> c) {
        // Delegates to the base storage class.
        return TElCustomCertStorage.isReadOnly(c);
    }


    public static boolean isReadOnly__fpcvirtualclassmethod__(Class<?> c) {
        return TElCustomCertStorage.isReadOnly__fpcvirtualclassmethod__(c);
    }



    public TElMemoryCertStorage(TObject AOwner) {
        super(AOwner);
    }



    public TElMemoryCertStorage() {
        super();
    }

}
