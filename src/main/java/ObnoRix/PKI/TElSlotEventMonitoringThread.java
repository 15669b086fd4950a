/*
 * Runs a polling loop over a PKCS#11 module and calls the OnSlotEvent handler with a slot ID
 * whenever that slot changes. Depending on FUseGetSlotInfo, it either asks the library for slot
 * events without blocking, or refreshes every slot and compares token presence before and after.
 * FLastSlotID carries the slot ID from the loop to slotIDEvent, which runs on this thread.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBThreading;
import ObnoRix.Base.TElThread;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElSlotEventMonitoringThread extends TElThread
{
    protected int FLastSlotID;
    protected TElSlotEventMonitoringThreadEvent FOnSlotEvent = new TElSlotEventMonitoringThreadEvent();
    protected TElPKCS11Module FModule;
    protected boolean FSynchronizeGUI;
    protected boolean FUseGetSlotInfo;
    /**
     * Sleep in milliseconds between slot scans; the wait-for-event mode sleeps a fixed 500 ms
     * instead.
     */
    protected int FDelay;

    public TElSlotEventMonitoringThread(TElPKCS11Module PKCS11Module, boolean SynchronizeGUI, boolean UseGetSlotInfo, int Delay)
    {
        // Passes true to the base constructor, as the other constructor does.
        super(true);
        FModule = PKCS11Module;
        FSynchronizeGUI = SynchronizeGUI;
        FUseGetSlotInfo = UseGetSlotInfo;
        FDelay = Delay;
    }

    /**
     * CreateSuspended is not used; the defaults leave no module, both flags off and a 1000 ms
     * delay.
     */
    public TElSlotEventMonitoringThread(boolean CreateSuspended)
    {
        super(true);
        FModule = null;
        FSynchronizeGUI = false;
        FUseGetSlotInfo = false;
        FDelay = 1000;
    }

    protected void execute()
    {
        long SlotID;
        long hLib;
        long[] /* managed */ tmpArrayOf1 = new long[1];
        while (!getTerminated())
        {
            if (!FUseGetSlotInfo)
            {
                SlotID = 0;
                hLib = FModule.getHLib();
                tmpArrayOf1[0] = SlotID;
                // A flags value of 1 is CKF_DONT_BLOCK in PKCS#11, so the call returns at once;
                // the last argument is the reserved pointer, passed as 0.
                long c_WaitForSlotEvent_result = SBPKCS11Base.c_WaitForSlotEvent(hLib, (long)1, tmpArrayOf1, (long)0);
                SlotID = tmpArrayOf1[0];
                // Any non-zero return, including the case where no event has happened yet, waits
                // 500 ms and polls again without firing the handler.
                if (c_WaitForSlotEvent_result != 0)
                {
                    SBThreading.sleep(500);
                    continue;
                }
                FLastSlotID = (int)SlotID;
                slotIDEvent();
            }

            else
        {
                try {
                    int tmpFor5 = (int) (FModule.getSlotCount() - 1);
                    // Token presence is sampled before and after refreshSlot; for example, a token
                    // inserted since the last pass turns false into true and fires the event for
                    // that slot.
                    for (int i = 0; i <= tmpFor5; i++)
                    {
                        boolean OldValue = FModule.getSlot(i).getTokenPresent();
                        FModule.getSlot(i).refreshSlot();
                        if (FModule.getSlot(i).getTokenPresent() != OldValue)
                        {
                            FLastSlotID = (int)FModule.getSlot(i).getSlotID();
                            slotIDEvent();
                        }
                    }
                }
                catch (Throwable e)
                {

                }
                // Reached after a full pass or after an exception, which is swallowed and ends
                // that pass early.
                SBThreading.sleep(FDelay);
            }

        }
    }

    /**
     * Fires only when a handler is assigned, passing this thread and the latest slot ID.
     */
    protected final void slotIDEvent()
    {
        if (((TElSlotEventMonitoringThreadEvent)FOnSlotEvent).method.code != null)
            ((TElSlotEventMonitoringThreadEvent)FOnSlotEvent).invoke(this, FLastSlotID);
    }
    
    public TElSlotEventMonitoringThread() {}

    /**
     * Looks up create__fpcvirtualclassmethod__ by name on class c and calls it, so the class
     * passed in decides which creator runs.
     */
    public static TElSlotEventMonitoringThread create(java.lang.Class<?> c, boolean CreateSuspended)
    {
        CreateProcVar pv = new CreateProcVar();
        ((CreateProcVar) new CreateProcVar(c, "create__fpcvirtualclassmethod__",
            new Class[] {java.lang.Class.class,
            java.lang.Boolean.TYPE})).fpcDeepCopy(pv);
        return pv.invoke(CreateSuspended);
    }
    
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar()
        {
        }
        
        public CreateProcVar(java.lang.Object inst, java.lang.String methodName, java.lang.Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }
        
        public CreateProcVar(TMethod meth)
        {
            super(meth);
        }
        
        public final TElSlotEventMonitoringThread invoke(boolean CreateSuspended)
        {
            TElSlotEventMonitoringThread result = (TElSlotEventMonitoringThread) invokeObjectFunc(new Object[] {new Boolean(CreateSuspended)});
            return result;
        }
    }

    public static TElSlotEventMonitoringThread create__fpcvirtualclassmethod__(java.lang.Class<?> c, boolean CreateSuspended)
    {
        TElSlotEventMonitoringThread result = new TElSlotEventMonitoringThread(CreateSuspended);
        return result;
    }
    
    /**
     * Returns a copy, so changing it does not alter the thread's handler; setOnSlotEvent likewise
     * copies the given value in.
     */
    public TElSlotEventMonitoringThreadEvent getOnSlotEvent() { TElSlotEventMonitoringThreadEvent result = new TElSlotEventMonitoringThreadEvent(); FOnSlotEvent.fpcDeepCopy(result); return result; }
    
    public void setOnSlotEvent(TElSlotEventMonitoringThreadEvent value) {  value.fpcDeepCopy(FOnSlotEvent); }
    
    public static void fpc_init_typed_consts_helper()
    {
    }

    // fpc: initialization section
    static
    {
        TElSlotEventMonitoringThread.fpc_init_typed_consts_helper();
    }
}
