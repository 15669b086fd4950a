/*
 * Adapts a TElPKCS11Manager to the consumer contract. A rescan clears the manager's objects and
 * reloads them, notifications and session closing go to the manager, and the unique ID is always
 * an empty array.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;

public class TElPKCS11ConsumerManager extends TElPKCS11Consumer
{
    protected TElPKCS11Manager FOwner;

    static
    {
        fpc_init_typed_consts_helper();
    }

    protected void closeAllSessions(TElPKCS11SlotInfo Slot)
    {
        // The slot argument is ignored; the manager's single closeSession is called whatever slot
        // is passed.
        FOwner.closeSession();
    }

    protected void rescanContents(TElPKCS11SessionInfo Session) throws EElPKCS11Error, EElPKCS11ModuleError
    {
        FOwner.clearObjects();
        FOwner.refreshObjects();
    }

    protected void updateContents(TElPKCS11SessionInfo Session)
    {
    }

    public byte[] getUniqueID()
    {
        return SBUtils.emptyArray();
    }

    protected long handleNotification(long hSession, long aEvent)
    {
        return FOwner.handleNotification(hSession, aEvent);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
