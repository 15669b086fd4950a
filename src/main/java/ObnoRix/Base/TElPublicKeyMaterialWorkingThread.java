/*
 * Runs key generation for an owning TElPublicKeyMaterial on a separate thread and records how it
 * ended. The key sizes are set through setBits and setQBits before the thread runs. execute then
 * generates the key, stores either success or the exception's message, and hands itself back to
 * the owner through onThreadTerminate. The Owner constructor creates the thread suspended so the
 * sizes can be set before it starts.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

class TElPublicKeyMaterialWorkingThread extends TElThread
{
    boolean FSuccess;

    int FBits;

    int FQBits;

    String FErrorMessage;

    TElPublicKeyMaterial FOwner;

    final boolean progressHandler(long Total, long Current, TObject Data)
    {
        return getTerminated();
    }


    @Override
    protected void execute()
    {
        // Reset first so that a failed run leaves getSuccess false.
        FSuccess = false;
      
        try
        {
            // The two-size form is used only for DSA material with a nonzero q size. For example,
            // bits 2048 and qbits 256 call internalGenerate(2048, 256), while qbits 0 falls back
            // to internalGenerate(2048).
            if ((FOwner instanceof TElDSAKeyMaterial) && (FQBits != 0))
            {
                ((TElDSAKeyMaterial) FOwner).internalGenerate(FBits, FQBits);
            }
            else
            {
                FOwner.internalGenerate(FBits);
            }

            FSuccess = true;  	
        }
        catch (java.lang.Exception E)
        {
            // Only the message is kept, and FSuccess stays false.
            FErrorMessage = E.getMessage();
        }

        // The owner is notified once generation has succeeded or thrown an Exception, so it can
        // read getSuccess and getErrorMessage.
        FOwner.onThreadTerminate(this);
    }

    public  TElPublicKeyMaterialWorkingThread(boolean CreateSuspended)
    {
        super(CreateSuspended);
        FSuccess = false;
        FBits = 0;
        FQBits = 0;
        FErrorMessage = "";
        FOwner = null;
    }
    
    public TElPublicKeyMaterialWorkingThread(TElPublicKeyMaterial Owner) {
        super(true);
        FSuccess = false;
        FBits = 0;
        FQBits = 0;
        FErrorMessage = "";
        FOwner = Owner;
    }

    public int getBits()
    {
        return FBits;
    }




    public String getErrorMessage()
    {
        return FErrorMessage;
    }




    public int getQBits()
    {
        return FQBits;
    }




    public boolean getSuccess()
    {
        return FSuccess;
    }




    public void setBits(int newValue)
    {
        FBits = newValue;
    }




    public void setQBits(int newValue)
    {
        FQBits = newValue;
    }
    public TElPublicKeyMaterialWorkingThread()
    {}
    
    // Virtual class constructor: dispatches by name to create__fpcvirtualclassmethod__ of the given class
    public static TElPublicKeyMaterialWorkingThread create(Class<?> cls, boolean CreateSuspended)
    {
      ClassMethodProcVar proc = new ClassMethodProcVar();
      // Binds create__fpcvirtualclassmethod__ of cls by reflection, so a subclass passed as cls
      // can supply its own construction.
      new ClassMethodProcVar (cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(proc);
      return proc.invoke(CreateSuspended);
    }
    public static TElPublicKeyMaterialWorkingThread create__fpcvirtualclassmethod__(Class<?> cls, boolean CreateSuspended)
    {
      TElPublicKeyMaterialWorkingThread inst = new TElPublicKeyMaterialWorkingThread(CreateSuspended);
      return inst;
    }

    static {
      fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    private static final class ClassMethodProcVar extends FpcBaseProcVarType
    {
      public ClassMethodProcVar()
      {}
  
      public ClassMethodProcVar(Object inst, String methodName,
          Class[] argTypes)
      {
        super(inst, methodName, argTypes);
      }
  
      public ClassMethodProcVar(TMethod meth)
      {
        super(meth);
      }
  
      public final TElPublicKeyMaterialWorkingThread invoke(boolean CreateSuspended)
      {
        TElPublicKeyMaterialWorkingThread result = (TElPublicKeyMaterialWorkingThread)invokeObjectFunc(new Object[]{CreateSuspended});
        return result;
      }
    }
}
