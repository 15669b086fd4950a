/*
 * Declares the abstract operations a PKCS#11 consumer supplies: rescanning or updating its
 * contents for a session, reporting an identifying byte array, handling token notifications and
 * closing a slot's sessions. The implementations in this document forward each operation to an
 * owner object.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElUnicodeError;

import org.freepascal.rtl.TObject;

public abstract class TElPKCS11Consumer extends TObject
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    protected abstract void rescanContents(TElPKCS11SessionInfo Session) throws EElCertStorageError, EElCryptoProviderError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException;
    protected abstract void updateContents(TElPKCS11SessionInfo Session) throws EElCertStorageError, EElCryptoProviderError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException;
    public abstract byte[] getUniqueID();
    /**
     * Receives a session handle and an event code, and returns a long result to its caller.
     */
    protected abstract long handleNotification(long hSession, long aEvent);
    protected abstract void closeAllSessions(TElPKCS11SlotInfo Slot);

    public TElPKCS11Consumer()
    {
        super();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
