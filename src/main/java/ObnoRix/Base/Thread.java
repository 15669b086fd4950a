/*
 * Extends java.lang.Thread so that a thread body can be either a Runnable or a stored
 * TThreadMethod. run picks between them using FHasTarget, which only the constructors taking a
 * Runnable set.
 */
package ObnoRix.Base;

public class Thread extends java.lang.Thread 
{

  protected TThreadMethod FMethod = new TThreadMethod();
  /**
   * Set only by constructors and read by run, so a Thread built without a Runnable always runs
   * FMethod.
   */
  private boolean FHasTarget;
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Invokes FMethod, or the Runnable target when one was given.
   */
  public void run()
  {
    if (FHasTarget)
      super.run();
    else
      FMethod.invoke();
  }

  /**
   * The argument is copied into a local and from there into FMethod, so FMethod is filled in place
   * rather than replaced.
   */
  public Thread(TThreadMethod method)
  {
    super();
    TThreadMethod Method = new TThreadMethod();
    method.fpcDeepCopy(Method);
    Method.fpcDeepCopy(FMethod);
  }

  public Thread()
  {
  }

  public Thread(Runnable target)
  {
    super(target);
    FHasTarget = true;
  }

  public Thread(Runnable target, String name)
  {
    super(target, name);
    FHasTarget = true;
  }

  public Thread(String name)
  {
    super(name);
  }

  public Thread(ThreadGroup group, Runnable target)
  {
    super(group, target);
    FHasTarget = true;
  }

  public Thread(ThreadGroup group, Runnable target, String name)
  {
    super(group, target, name);
    FHasTarget = true;
  }

  public Thread(ThreadGroup group, Runnable target, String name, long stackSize)
  {
    super(group, target, name, stackSize);
    FHasTarget = true;
  }

  public Thread(ThreadGroup group, String name)
  {
    super(group, name);
  }
}
