/*
 * Adapts a TElPKCS11CertStorage, held in FOwner, to the consumer contract by forwarding each
 * operation to it. A rescan discards the session's object instances and rebuilds its object list
 * before refreshing the certificate contexts, while an update refreshes the list and contexts in
 * place. In on-demand mode both then fetch every certificate by index.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElUnicodeError;

public class TElPKCS11ConsumerCertStorage extends TElPKCS11Consumer
{
    protected TElPKCS11CertStorage FOwner;

    static
    {
        fpc_init_typed_consts_helper();
    }

    protected void closeAllSessions(TElPKCS11SlotInfo Slot)
    {
        FOwner.closeAllSessions(Slot);
    }

    protected void rescanContents(TElPKCS11SessionInfo Session) throws EElCertStorageError, EElCryptoProviderError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        // Order matters: instances are cleared first, then the object list is rebuilt, and only
        // then are the contexts refreshed from that session.
        Session.clearObjectInstances();
        Session.refreshObjectList();
        FOwner.refreshCertificateContexts(Session);
        // The mask test holds only when every bit of pcsoOnDemandMode is set in the options. The
        // loop calls getCertificate for indexes 0 through getCount()-1 and discards the results;
        // with a count of 0 it runs no times.
        if (SBPKCS11Base.pcsoOnDemandMode == (FOwner.getPKCS11Options() & SBPKCS11Base.pcsoOnDemandMode))
            for (int i = 0, stop = FOwner.getCount() - 1; i <= stop; i++)
                FOwner.getCertificate(i);
    }

    protected void updateContents(TElPKCS11SessionInfo Session) throws EElCertStorageError, EElCryptoProviderError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        Session.updateObjectList();
        FOwner.updateCertificateContexts(Session);
        if (SBPKCS11Base.pcsoOnDemandMode == (FOwner.getPKCS11Options() & SBPKCS11Base.pcsoOnDemandMode))
            for (int i = 0, stop = FOwner.getCount() - 1; i <= stop; i++)
                FOwner.getCertificate(i);
    }

    public byte[] getUniqueID()
    {
        return FOwner.getUniqueID();
    }

    protected long handleNotification(long hSession, long aEvent)
    {
        return FOwner.handleNotification(hSession, aEvent);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
