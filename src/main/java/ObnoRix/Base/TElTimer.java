/*
 * Fires an OnTimer event from a background TTimerThread. The thread is made only when the timer is
 * first enabled; with RecreateThreads on, disabling detaches it and tells it to stop, and the next
 * enable makes a new one. A TElSharedResource guards the thread reference: reads take waitToRead,
 * creating, changing or dropping the thread takes waitToWrite, and each section ends with done in
 * a finally block. Ticks reach the user's handler through handleTimerEvent.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElTimer extends TObject   {
    protected TNotifyEvent FOnTimer = new TNotifyEvent();
    protected int FInterval = 1000;
    /**
     * Given to the thread only at creation; setTimerStep does not reach a running thread.
     */
    protected int FTimerStep = 100;
    protected boolean FRecreateThreads = true;
    protected TTimerThread FTimerThread = null;
    protected TElSharedResource FTimerThreadCS = new TElSharedResource();

    static {
        fpc_init_typed_consts_helper();
    }

    public int getInterval() {
        return FInterval;
    }

    public TNotifyEvent getOnTimer() {
        // Returns a copy, so changing it leaves the handler in use untouched.
        TNotifyEvent result = new TNotifyEvent();
        FOnTimer.fpcDeepCopy(result);
        return result;
    }

    public boolean getRecreateThreads() {
        return FRecreateThreads;
    }

    public int getTimerStep() {
        return FTimerStep;
    }

    public void setOnTimer(TNotifyEvent __fpc_newval__) {
        __fpc_newval__.fpcDeepCopy(FOnTimer);
    }

    public void setRecreateThreads(boolean __fpc_newval__) {
        FRecreateThreads = __fpc_newval__;
    }

    public void setTimerStep(int __fpc_newval__) {
        FTimerStep = __fpc_newval__;
    }

    @Override
    public void Destroy() {
        // The thread is stopped before the lock is freed, since killTimer takes the lock.
        if (FTimerThread != null)
            killTimer();
        // freeAndNil clears the reference through a one-element holder, which is written back.
        Object[] holder = {FTimerThreadCS};
        SBUtils.freeAndNil(holder);
        FTimerThreadCS = (TElSharedResource) holder[0];
        super.Destroy();
    }

    public final void setInterval(int Value) {
        // An equal value does nothing; the field changes before locking, and a running thread gets
        // the value under the lock.
        if (FInterval != Value) {
            FInterval = Value;
            FTimerThreadCS.waitToWrite();
            try {
                if (FTimerThread != null)
                    FTimerThread.setInterval(Value);
            } finally {
                FTimerThreadCS.done();
            }
        }
    }

    final public boolean getEnabled() {
        boolean result;
        FTimerThreadCS.waitToRead();
        try {
            if (FTimerThread == null)
                result = false;
            else
                result = FTimerThread.getEnabled();
        } finally {
            FTimerThreadCS.done();
        }
        return result;
    }

    public final void setEnabled(boolean Value) {
        if (!Value) {
            FTimerThreadCS.waitToWrite();
            try {
                if (FTimerThread != null) {
                    FTimerThread.setEnabled(false);
                    // With RecreateThreads off the thread stays alive but disabled and is reused.
                    if (FRecreateThreads)
                        killTimer();
                }
            } finally {
                FTimerThreadCS.done();
            }
        } else {
            // Creation locks and unlocks on its own, so the lock is taken again to enable.
            createTimerIfNeeded();
            FTimerThreadCS.waitToWrite();
            try {
                if (FTimerThread != null)
                    FTimerThread.setEnabled(true);
            } finally {
                FTimerThreadCS.done();
            }
        }
    }

    final protected void createTimerIfNeeded() {
        FTimerThreadCS.waitToWrite();
        try {
            if (FTimerThread == null) {
                FTimerThread = new TTimerThread();
                {
                    // Starts disabled and frees itself when it ends; setEnabled switches it on.
                    FTimerThread.setEnabled(false);
                    FTimerThread.setTimerStep(FTimerStep);
                    FTimerThread.setFreeOnTerminate(true);
                    FTimerThread.setOnTimer(new TNotifyEvent(this, "handleTimerEvent", new Class[] {TObject.class}));
                    // An interval of 0 is not passed on, leaving the thread's own setting.
                    if (FInterval != 0)
                        FTimerThread.setInterval(FInterval);
                    FTimerThread.resume();
                }
            }
        } finally {
            FTimerThreadCS.done();
        }
    }

    final protected void killTimer() {
        FTimerThreadCS.waitToWrite();
        try {
            if (FTimerThread != null) {
                // The handler is swapped for an empty event before the stop request, and the
                // reference is dropped without waiting.
                FTimerThread.setOnTimer(new TNotifyEvent());
                FTimerThread.setTerminateNow(true);
                FTimerThread = null;
            }
        } finally {
            FTimerThreadCS.done();
        }
    }

    final protected void handleTimerEvent(TObject Sender) {
        // A null code pointer means no handler is assigned, so the tick is ignored; the timer is
        // passed as sender.
        if (FOnTimer.method.code != null)
            FOnTimer.invoke(this);
    }

    public static void fpc_init_typed_consts_helper() {

    }

}
