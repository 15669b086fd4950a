/*
 * Runs a polling timer on its own thread. execute sleeps in steps of FTimerStep milliseconds, adds
 * each step to FCounter and calls the OnTimer handler once the count passes FInterval. Enabled,
 * TimerStep and Interval have setters and are read again on every loop pass. Setting TerminateNow
 * ends the loop at its next check, after which OnFinish runs on the timer thread.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TMethod;

public class TTimerThread extends TElThread 
{

  TNotifyEvent FOnTimer = new TNotifyEvent();
  TNotifyEvent FOnFinish = new TNotifyEvent();
  int FInterval;
  long FCounter;
  int FTimerStep;
  boolean FTerminate;
  boolean FEnabled;
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public TTimerThread()
  {
    // The defaults give a 1000 ms interval checked every 100 ms, and the timer starts disabled.
    super(true);
    FInterval = 1000;
    FCounter = 0L;
    FTimerStep = 100;
    FTerminate = false;
    FEnabled = false;
  }

  public void Destroy()
  {
    // FEnabled is cleared first, so a tick whose sleep is under way finds it false and skips
    // doTimer.
    FEnabled = false;
    super.Destroy();
  }

  public void execute()
  {
    try 
    {
      while (!(getTerminateNow() ))
      {
        if (!FEnabled)
        {
          // While disabled the loop only polls every 500 ms. FCounter is kept, so re-enabling
          // resumes the partial count.
          java.lang.Thread.sleep(500);
        } else
        {
          java.lang.Thread.sleep(FTimerStep);
          FCounter = (FCounter + (long)(FTimerStep));
          // The test is strictly greater: with interval 1000 and step 100 the handler fires when
          // the count reaches 1100, after eleven steps.
          if ((long)(FInterval) < FCounter)
          {
            // FEnabled is checked again because it may have been cleared during the sleep.
            if (FEnabled)
              doTimer();
            FCounter = 0L;
          }
        }
      }
      if (FOnFinish.method.code != null)
        FOnFinish.invoke(this);

    }
    catch (Throwable thrown)
    {
      // rethrow lets checked exceptions such as InterruptedException from sleep leave execute
      // without being wrapped.
      throw rethrow(thrown);
    }
  }

  protected final void doTimer()
  {
    if (FOnTimer.method.code != null)
      FOnTimer.invoke(this);
  }

  public final void setInterval(int Interval)
  {
    FInterval = Interval;
  }

  /**
   * Leaves FInterval and FTimerStep at zero. With a zero step the count never grows and the
   * handler never fires, so both must be set before enabling, as create__fpcvirtualclassmethod__
   * does.
   */
  public TTimerThread(boolean CreateSuspended)
  {
    super(CreateSuspended);
  }

  public final boolean getEnabled()
  {
    return FEnabled;
  }

  public final void setEnabled(boolean Value)
  {
    FEnabled = Value;
  }

  private static final class VirtualClassMethod extends org.freepascal.rtl.FpcBaseProcVarType
  {

    final public TTimerThread invoke(boolean CreateSuspended)
    {
      return (TTimerThread)invokeObjectFunc(new Object[]{Boolean.valueOf(CreateSuspended)});
    }

    public VirtualClassMethod()
    {
    }

    public VirtualClassMethod(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    public VirtualClassMethod(TMethod meth)
    {
      super(meth);
    }
  }

  // Dispatches to create__fpcvirtualclassmethod__ of the given class
  public static TTimerThread create(Class<?> _cls,boolean CreateSuspended)
  {
    VirtualClassMethod virtualMethod = new VirtualClassMethod();
    (new VirtualClassMethod(_cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class ,Boolean.TYPE})).fpcDeepCopy(virtualMethod);
    return virtualMethod.invoke(CreateSuspended);
  }

  /**
   * Ignores _cls and always builds a plain TTimerThread, with the same 1000 ms interval and
   * 100 ms step as the no-argument constructor.
   */
  public static TTimerThread create__fpcvirtualclassmethod__(Class<?> _cls,boolean CreateSuspended)
  {
    TTimerThread result = new TTimerThread(CreateSuspended);
    result.FInterval = 1000;
    result.FTimerStep = 100;
    return result;
  }

  /**
   * The cast to the type variable lets any Throwable escape without a throws clause. The return
   * type only exists so that callers can write throw rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
  {
    throw (T)t;
  }
  public int getInterval() {
    return this.FInterval;
  }

    public TNotifyEvent getOnFinish() {
    TNotifyEvent Result = new TNotifyEvent();
    this.FOnFinish.fpcDeepCopy(Result);
        return Result;
  }

    public TNotifyEvent getOnTimer() {
    TNotifyEvent Result = new TNotifyEvent();
    this.FOnTimer.fpcDeepCopy(Result);
        return Result;
  }

  public boolean getTerminateNow() {
    return this.FTerminate;
  }

  public int getTimerStep() {
    return this.FTimerStep;
  }

  public void setOnFinish(TNotifyEvent value) {
    value.fpcDeepCopy(this.FOnFinish);
  }

  /**
   * Copies into the existing FOnTimer instead of replacing it, so execute keeps reading the same
   * object.
   */
  public void setOnTimer(TNotifyEvent value) {
    value.fpcDeepCopy(this.FOnTimer);
  }

  public void setTerminateNow(boolean value) {
    this.FTerminate = value;
  }

  public void setTimerStep(int value) {
    this.FTimerStep = value;
  }

}
