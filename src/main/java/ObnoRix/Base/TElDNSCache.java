/*
 * Keeps DNS resource records as a cache that grows by appending independent copies of the records
 * from another record set. A class-level create resolves a factory method by name and calls it to
 * build empty caches.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDNSCache extends TElDNSResourceRecordSet
{
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public final void add(TElDNSResourceRecordSet Records) 
  {
    TElDNSResourceRecord R;
    {
      // lastIndex is count minus one, so an empty source gives -1 and the loop body never runs.
      int lastIndex = (Records.getCount() - 1 - 0);
      int I = 0;
      if (I <= lastIndex)
      {
        // The decrement balances the increment at the top of the loop, so the first pass works on
        // index 0. Example: three records give lastIndex 2 and passes for I = 0, 1 and 2.
        --I;
        do 
        {
          ++I;
          // Each record is rebuilt as a new object of the same resource type and filled by assign.
          // Later changes to the source set then do not reach the cache.
          R = createResourceByType(Records.getItem(I).getResourceType());
          R.assign(Records.getItem(I));
          // Records are appended with no check for duplicates already in the cache.
          FList.add_2(R);
        } while (I < lastIndex);
      }
    }
  }
  
  public static TElDNSCache create(Class<?> cls)
  {
    CreateNoArgProcVar creator = new CreateNoArgProcVar();
    ((CreateNoArgProcVar) new CreateNoArgProcVar(cls, "create__fpcvirtualclassmethod__", 
                                                 new Class[]{Class.class})).fpcDeepCopy(creator);
    // Calls the factory method resolved by name against cls, which builds a new empty cache.
    return creator.invoke();
  }
  
  public static TElDNSCache create__fpcvirtualclassmethod__(Class<?> cls)
  {
    TElDNSCache result = null;
    result = new TElDNSCache();
    return result;
  }
  
  public static void fpc_init_typed_consts_helper() {}
  
  private static final class CreateNoArgProcVar extends FpcBaseProcVarType
  {
    public CreateNoArgProcVar() {super();}
    
    public CreateNoArgProcVar(Object inst, String methodName, Class[] argTypes) 
    {
      super(inst, methodName, argTypes);
    }
    
    public CreateNoArgProcVar(TMethod meth) {super(meth);}
    
    public final TElDNSCache invoke()
    {
      return ((TElDNSCache) invokeObjectFunc(new Object[]{}));
    }
  }

}
