/*
 * Runs a subclass's execute on its own Java thread, which is built with the object and started at
 * once unless created suspended. terminate only raises a flag for execute to poll, and waitFor
 * joins the thread. create builds an instance through a class method bound by reflection.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElThread extends TObject   {
    boolean FFreeOnTerminate;
    /**
     * Volatile so a terminate from another thread is seen by the running execute.
     */
    volatile boolean FTerminated = false;
    int FPriority = 5;
    /**
     * Field initialisers run before any constructor body, so the thread exists when a constructor
     * decides whether to start it.
     */
    Thread FThread = new Thread(new TThreadMethod(this, "threadFunc", new Class[0]));

    static {
        fpc_init_typed_consts_helper();
    }

    public boolean getFreeOnTerminate() {
        return FFreeOnTerminate;
    }

    public int getPriority() {
        return FPriority;
    }

    public boolean getTerminated() {
        return FTerminated;
    }

    public void setFreeOnTerminate(boolean __fpc_newval__) {
        FFreeOnTerminate = __fpc_newval__;
    }

    public final void resume() {
        // A thread not yet started is started; a live one gets Thread.resume.
        if (!FThread.isAlive())
            FThread.start();
        else
            FThread.resume();
    }

	public final void terminate() {
        FTerminated = true;
    }

    /**
     * execute runs even if terminate came before the thread ran (it polls getTerminated and tells
     * its owner when it ends), and any exception from execute is swallowed.
     */
    final void threadFunc() {
        try {
            try {
                execute();
            } catch (Throwable E) {
            }
        } finally {
            // Runs whether execute returned or threw, interrupting the thread as it ends.
            FThread.interrupt();
        }
    }

    protected void execute() {
    }

    protected final void synchronize(TThreadMethod method) {
        // The copy is called directly on the calling thread, not handed to another one.
        TThreadMethod AMethod = new TThreadMethod();
        method.fpcDeepCopy(AMethod);
        AMethod.invoke();
    }

    public final void setPriority(int Value) {
        // Thread.setPriority throws IllegalArgumentException outside 1..10, and FPriority then
        // keeps its old value.
        if (FThread != null)
            FThread.setPriority(Value);
        FPriority = Value;
    }

    public TElThread(boolean CreateSuspended) {

        if (!CreateSuspended)
            FThread.start();
    }

    public TElThread() {
        FThread.start();
    }

    public final void waitFor() {
        try {
            FThread.join();
        } catch (Throwable e) {
            // An InterruptedException from join is rethrown unchecked.
            throw sneakyThrow(e);
        }
    }

    public static TElThread create(Class<?> c, boolean CreateSuspended) {
        CreateMethodHolder pv = new CreateMethodHolder ();
        // Binds the holder to create__fpcvirtualclassmethod__ (Class, boolean) looked up through
        // c, then calls it.
        new CreateMethodHolder (c, "create__fpcvirtualclassmethod__", new Class [] {Class.class, boolean.class}).fpcDeepCopy(pv);
        return pv.invoke(CreateSuspended);
    }
 
    public static TElThread create__fpcvirtualclassmethod__(Class<?> c, boolean CreateSuspended) {
        TElThread result = new TElThread(CreateSuspended);
        return result;
    }



    public static void fpc_init_typed_consts_helper() {

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast is unchecked and the throwable leaves unchanged; nothing is
        // ever returned.
        throw (T) thrown;
    }

    private static final class CreateMethodHolder extends FpcBaseProcVarType 
    {
    
        
        public CreateMethodHolder () {}
    
        public CreateMethodHolder (Object obj, String methodBaseName, Class[] paramTypes) {
            super(obj, methodBaseName, paramTypes);
        }
    
        public CreateMethodHolder (TMethod meth) {
            super (meth);
        }
    
        public final TElThread invoke (boolean CreateSuspended) {
            TElThread result = (TElThread)invokeObjectFunc(new Object[] {CreateSuspended});
            return result;
        }
    }

}
