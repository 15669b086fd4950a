/*
 * Keeps revocation lists in memory as private copies, guarded by a shared read/write resource. add
 * stores a copy that the storage owns, and remove, clear and Destroy free the stored copies, so
 * callers keep ownership of what they pass in. beginRead/endRead and beginWrite/endWrite expose
 * the same lock and must be called in pairs; getCRL and getCount take no lock themselves.
 */
package ObnoRix.Base;

public class TElMemoryCRLStorage extends TElCustomCRLStorage
{
    protected TElSharedResource FSharedResource = new TElSharedResource();
    protected ArrayList FList = new ArrayList();

    public void Destroy() 
    {
        // clear runs first, under the write lock, so the stored copies are freed before the list
        // and the lock are released.
        clear();
        Object[] vr1 = new Object[1];
        vr1[0] = FList;
        SBUtils.freeAndNil(vr1);
        FList = (ArrayList)vr1[0];
        Object[] vr2 = new Object[1];
        vr2[0] = FSharedResource;
        SBUtils.freeAndNil(vr2);
        FSharedResource = (TElSharedResource)vr2[0];
        super.Destroy();
    }

    public int add(TElCertificateRevocationList CRL)
    {
        // Copies CRL before taking the write lock and returns the new list index. If copying or
        // adding throws, the copy is freed and the error is rethrown.
        TElCertificateRevocationList NewCRL = new TElCertificateRevocationList(null);
        try {
            NewCRL.assign(CRL);
            beginWrite();
            try {
                return FList.add_2(NewCRL);
            } finally {
                endWrite();
            }
        } catch (Throwable e) { /* free the copy if it could not be added */
            Object[] vr1 = new Object[1];
            vr1[0] = NewCRL;
            SBUtils.freeAndNil(vr1);
            NewCRL = (TElCertificateRevocationList)vr1[0];
            throw e; }
    }

    public void remove(int Index)
    {
        beginWrite();
        try {
            ((TElCertificateRevocationList)FList.getItem(Index)).Free();
            FList.removeAt(Index);
        } finally {
            endWrite();
        }
    }

    public void clear()
    {
        beginWrite();
        try {
int vx1 = FList.getCount() - 1;

            for (int vi1 = 0; vi1 <= vx1; ++vi1) {
                ((TElCertificateRevocationList)FList.getItem(vi1)).Free();
            }

            FList.clear();
        } finally {
            endWrite();
        }
    }

    public int indexOf(TElCertificateRevocationList Crl)
    {
        int result;
        result = -1;
        // Holds a read lock for the whole scan and returns the first index whose entry matches
        // through sameCRL, or -1 if none does. getCount and getCRL take no lock, so the lock is
        // not acquired twice here.
        FSharedResource.waitToRead();
        try {
int vx1 = getCount() - 1;

            for (int vi1 = 0; vi1 <= vx1; ++vi1) {
                if (getCRL(vi1).sameCRL(Crl, true)) {
                    result = vi1;
                    break;
                }
            }
        } finally {
            FSharedResource.done();
        }
        return result;
    }

    public TElCertificateRevocationList getCRL(int Index)
    {
        return (TElCertificateRevocationList)FList.getItem(Index);
    }

    public int getCount()
    {
        return FList.getCount();
    }

    public void beginRead()
    {
        FSharedResource.waitToRead();
    }

    public void endRead()
    {
        FSharedResource.done();
    }

    public void beginWrite()
    {
        FSharedResource.waitToWrite();
    }

    public void endWrite()
    {
        FSharedResource.done();
    }

    public static void fpc_init_typed_consts_helper() {}
    static {
        fpc_init_typed_consts_helper();
    }
}
