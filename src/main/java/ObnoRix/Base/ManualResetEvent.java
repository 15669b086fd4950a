/*
 * Signal flag guarded by a ReentrantLock: set and reset change it under the lock, and both waitOne
 * overloads poll it every 50 ms instead of blocking on a condition. Once set, the flag stays set
 * for every waiter until reset is called. Destroy passes the lock through freeAndNil and stores
 * back whatever that leaves in the array, so no method should be called after it.
 */
package ObnoRix.Base;

import java.util.concurrent.locks.ReentrantLock;

import org.freepascal.rtl.TObject;

public class ManualResetEvent extends TObject
{
	ReentrantLock FMtx;

	boolean FSignaled;

	public ManualResetEvent(boolean InitialState) 
	{
		super();	
		FMtx = new ReentrantLock();
		FSignaled = InitialState;
	}

  public ManualResetEvent() 
  {
  	super();
  	FMtx = new ReentrantLock();
  	FSignaled = false;
  }
  
  @Override
  public void Destroy() 
  {
    Object[] tempVar = new Object[1];
    tempVar[0] = FMtx;
    SBUtils.freeAndNil(tempVar);
    FMtx =  (ReentrantLock)tempVar[0];
  }

  public final boolean set() 
  {
    boolean result = false;
    FMtx.lock();
    try
    {
	    FSignaled = true;
	    result = true;
    }
    finally
    {
    	FMtx.unlock();
    }
    return result;
  }

  public final boolean waitOne(int Timeout) throws InterruptedException 
  {
    boolean result = false;
    int E = 0;
    // number of 50 ms polling steps
    int I = Timeout / 50;
    // A Timeout below 50 gives zero steps, so the flag is read once without sleeping. For
    // example, 120 ms gives three checks over about 100 ms, the last one after the final sleep.
    while (I >= 0) 
    {
      FMtx.lock();
      try 
      {      	
      	boolean tempVar = FSignaled;
        if (!tempVar) 
        {
          E = 0;
        } 
        else 
        {
          result = true;
          E = 2;
        }
      }
      finally
      {
      	FMtx.unlock();
      }
      if (E == 0) 
      {
      	if (I > 0) Thread.currentThread().sleep(50);
        I--;
      } 
      else 
      {
        break;
      }
    }
    return result;
  }

  /**
   * Has no limit, so it returns, always with true, only once the flag is seen set; an interrupt
   * during the sleep ends it with InterruptedException.
   */
  public final boolean waitOne() throws InterruptedException 
  {
    boolean result = true;
    int E = 0;
    do 
    {
      FMtx.lock();
      try 
      {
      	boolean tempVar = FSignaled;
        if (!tempVar) 
        {
          E = 0;
        } 
        else 
        {
          E = 2;
        }
      }
      finally
      {
      	FMtx.unlock();
      }            
      if (E == 0) Thread.currentThread().sleep(50);
    } while (E == 0);
    return result;
  }

  public final boolean reset() 
  {
    boolean result = false;
    FMtx.lock();
    try
    {
	    FSignaled = false;
	    result = true;
    }
    finally
    {
    	FMtx.unlock();
    }
    return result;
  }
	
	static 
	{
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {

  }


}
