/*
 * Runs a background loop that calls every registered handler again and again, passing the
 * collector itself as sender. Handlers are added and removed by method code, and the list is
 * reread on each pass. activate starts or resumes the worker thread only while the timeout is
 * nonzero. dispose stops the worker through the volatile terminate flag. Lowering the timeout
 * restarts the thread, and setting it to zero stops it.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TResourceGarbageCollector extends TObject {
    protected TElThread fGarbageThread;
    protected TOnResourceGarbageCollector[] fOnResourceGarbageCollectors;
    /**
     * Volatile so the worker loop sees the stop request that dispose sets from another thread.
     */
    protected volatile boolean fTerminated;
    /**
     * Zero means no worker thread: activate then does nothing and set_TimeOut stops any running
     * one.
     */
    protected int fTimeout = 1020000;
    protected Date fZeroSystemTime = new Date();

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Stops the collector thread and waits until its loop has finished.
     * If no thread was created (timeout 0), disposing has no effect.
     */
    public final void dispose() {
        if (fGarbageThread != null) {
            // The flag is raised before resuming, so the thread leaves its loop at the next check;
            // without it waitFor would not return.
            fTerminated = true;
            fGarbageThread.resume();
            fGarbageThread.waitFor();
            // freeAndNil takes its target through a one-element array, and the cleared slot is
            // read back into the field.
            Object[] thread = {fGarbageThread};
            SBUtils.freeAndNil(thread);
            fGarbageThread = (TElThread) thread[0];
            // Reset after the join so that a later activate runs a live loop instead of one that
            // exits at once.
            fTerminated = false;
        }
    }

    @Override
    public void Destroy() {
        dispose();
        super.Destroy();
    }

    public final void addOnResourceGarbageCollector(TOnResourceGarbageCollector collector) {
        TOnResourceGarbageCollector value = new TOnResourceGarbageCollector();
        collector.fpcDeepCopy(value);
        int vLength = fOnResourceGarbageCollectors != null ? fOnResourceGarbageCollectors.length : 0;
        // handlers are identified by their method code only
        for (int i = 0; i < vLength; i++) {
            if (fOnResourceGarbageCollectors[i].method.code == value.method.code) {
                return;
            }
        }

        // Grows the list by one slot and writes the new handler into the last index, vLength, so a
        // null or empty list becomes a one-element list.
        TOnResourceGarbageCollector[] resized = new TOnResourceGarbageCollector[vLength + 1];
        system.fpc_initialize_array_procvar(resized, 0, new TOnResourceGarbageCollector());
        fOnResourceGarbageCollectors = (TOnResourceGarbageCollector[]) system.fpc_setlength_dynarr_generic(
                fOnResourceGarbageCollectors, resized, false, true);
        value.fpcDeepCopy(fOnResourceGarbageCollectors[vLength]);
    }

    public final void delOnResourceGarbageCollector(TOnResourceGarbageCollector collector) {
        TOnResourceGarbageCollector value = new TOnResourceGarbageCollector();
        collector.fpcDeepCopy(value);
        int vLength = fOnResourceGarbageCollectors != null ? fOnResourceGarbageCollectors.length : 0;
        for (int i = 0; i < vLength; i++) {
            if (fOnResourceGarbageCollectors[i].method.code == value.method.code) {
                // Example: with [A, B, C] and B at i = 1, one entry (C) moves from index 2 to 1,
                // then the array shrinks to [A, C]; removing the last entry needs no move.
                if (vLength - 1 > i) {
                    SBUtils.sbMove(fOnResourceGarbageCollectors, i + 1, fOnResourceGarbageCollectors, i,
                            vLength - 1 - i);
                }
                TOnResourceGarbageCollector[] resized = new TOnResourceGarbageCollector[vLength - 1];
                system.fpc_initialize_array_procvar(resized, 0, new TOnResourceGarbageCollector());
                fOnResourceGarbageCollectors = (TOnResourceGarbageCollector[]) system.fpc_setlength_dynarr_generic(
                        fOnResourceGarbageCollectors, resized, false, true);
                return;
            }
        }
    }

    public final void set_TimeOut(int val) {
        int vOLDTimeOut = fTimeout;
        fTimeout = val;
        if (fGarbageThread != null) {
            if (fTimeout != 0) {
                // timeouts are compared as unsigned values
                if (Integer.compareUnsigned(fTimeout, vOLDTimeOut) < 0) {
                    dispose();
                    activate();
                }
            } else {
                dispose();
            }
        }
    }

    public final void activate() {
        if (fTimeout != 0) {
            // An existing thread, which may be suspended, is resumed rather than replaced.
            if (fGarbageThread != null) {
                fGarbageThread.resume();
            } else {
                fGarbageThread = new TResGarbColThread(this);
                fGarbageThread.resume();
            }
        }
    }

    protected final void threadProc() {
        TOnResourceGarbageCollector vEvent = new TOnResourceGarbageCollector();
        while (!fTerminated) {
            // Each pass copies every handler into vEvent before the call, and the flag check
            // between calls lets dispose return without finishing the pass; an exception ends the
            // current pass, skipping the remaining handlers until the next one.
            try {
                int count = fOnResourceGarbageCollectors != null ? fOnResourceGarbageCollectors.length : 0;
                for (int i = 0; i < count; i++) {
                    fOnResourceGarbageCollectors[i].fpcDeepCopy(vEvent);
                    vEvent.invoke(this);
                    if (fTerminated) {
                        break;
                    }
                }
            } catch (Throwable e) {
                // errors raised by handlers are ignored
            }
        }
    }

    public static void fpc_init_typed_consts_helper() {}

    public int getTimeOut() {
        return fTimeout;
    }

    public final void setTimeOut(int val) {
        set_TimeOut(val);
    }
}
