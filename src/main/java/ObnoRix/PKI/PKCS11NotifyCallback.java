/*
 * Adapts the JNI PKCS#11 notification hook by passing each session event to the TElPKCS11Consumer
 * given as the application object.
 */
package ObnoRix.PKI;

import ObnoRix.Base.JNI;

import org.freepascal.rtl.TObject;

public class PKCS11NotifyCallback extends TObject implements JNI.PKCS11NotifyProc
{
    public final long callback(long hSession, long aEvent, Object pApplication)
    {
        long result;
        // A null application returns 0. Any non-null object that is not a TElPKCS11Consumer throws
        // ClassCastException.
        if (pApplication == null)
        result = 0;
        else
        result = ((TElPKCS11Consumer) pApplication).handleNotification(hSession, aEvent);
        return result;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
