package ObnoRix.Base;

public class Thread extends java.lang.Thread 
{

  protected TThreadMethod FMethod = new TThreadMethod();
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Only FMethod is invoked; super.run() is not called.
   */
  public void run()
  {
    FMethod.invoke();
  }

  public Thread(TThreadMethod method)
  {
    super();
    // Copied into FMethod, so later changes to method do not affect this thread.
    TThreadMethod Method = new TThreadMethod();
    method.fpcDeepCopy(Method);
    Method.fpcDeepCopy(FMethod);
  }

  /**
   * FMethod stays an empty TThreadMethod.
   */
  public Thread()
  {
  }

  public Thread(Runnable target)
  {
    super(target);
  }

  public Thread(Runnable target, String name)
  {
    super(target, name);
  }

  public Thread(String name)
  {
    super(name);
  }

  public Thread(ThreadGroup group, Runnable target)
  {
    super(group, target);
  }

  public Thread(ThreadGroup group, Runnable target, String name)
  {
    super(group, target, name);
  }

  public Thread(ThreadGroup group, Runnable target, String name, long stackSize)
  {
    super(group, target, name, stackSize);
  }

  public Thread(ThreadGroup group, String name)
  {
    super(group, name);
  }
}
