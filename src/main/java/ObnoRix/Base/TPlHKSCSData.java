/*
 * TPlHKSCSData extends TPlTableCharset without overriding any instance method, so its strings and
 * behaviour come from the parent. Each static create overload builds a procedure-variable object
 * bound to the supplied class and the name create__fpcvirtualclassmethod__, copies it into pv and
 * invokes it. The named static methods then call the constructor that matches the argument, and
 * Shift or NoInit is passed through to TPlTableCharset.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlHKSCSData extends TPlTableCharset
{
   /**
    * Executes once at class initialization and calls a helper whose body is empty.
    */
   static 
   {
      TPlHKSCSData.fpc_init_typed_consts_helper();
   }
   
   /**
    * Uses the TPlTableCharset no-argument constructor implicitly.
    */
   public TPlHKSCSData()
   {
   }
   
   public TPlHKSCSData(
      int Shift
   )
   {
      super(Shift);
   }
   
   public TPlHKSCSData(
      boolean NoInit
   )
   {
      super(NoInit);
   }
   
   /**
    * Both checks delegate to TPlTableCharset with the same c, so their answers match the parent's.
    */
   protected static boolean allowSerializationData(
      final Class<?> c
   )
   {
      return TPlTableCharset.allowSerializationData(c);
   }
   
   protected static boolean allowSerializationData__fpcvirtualclassmethod__(
      final Class<?> c
   )
   {
      return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(c);
   }
   
   public static TPlHKSCSData create(
      final Class<?> c
   )
   {
      // The lookup depends on the literal method name and on the type array, whose Class.class
      // entry corresponds to the leading Class<?> parameter of the target. Renaming the target
      // methods leaves this string stale, and the compiler does not detect it.
      NoArgProcVar pv;
      pv = new NoArgProcVar();
      (
         new TPlHKSCSData
         ./* class method */NoArgProcVar
         (
            c,
            "create__fpcvirtualclassmethod__",
            new Class<?> []
            {
               Class.class
            }
         )
      ).fpcDeepCopy(pv);
      // pv was built empty and gets its target only through fpcDeepCopy above. The cast inside
      // invoke raises ClassCastException if the target returns anything other than a TPlHKSCSData.
      return pv.invoke();
   }
   
   public static TPlHKSCSData create(
      final Class<?> c,
      int Shift
   )
   {
      IntArgProcVar pv;
      pv = new IntArgProcVar();
      (
         new TPlHKSCSData
         ./* class method */IntArgProcVar
         (
            c,
            "create__fpcvirtualclassmethod__",
            new Class<?> []
            {
               Class.class,
               int.class
            }
         )
      ).fpcDeepCopy(pv);
      // The int.class entry steers the lookup to the Shift overload.
      return pv.invoke(Shift);
   }
   
   public static TPlHKSCSData create(
      final Class<?> c,
      boolean NoInit
   )
   {
      BoolArgProcVar pv;
      pv = new BoolArgProcVar();
      (
         new TPlHKSCSData
         ./* class method */BoolArgProcVar
         (
            c,
            "create__fpcvirtualclassmethod__",
            new Class<?> []
            {
               Class.class,
               boolean.class
            }
         )
      ).fpcDeepCopy(pv);
      // The boolean.class entry steers the lookup to the NoInit overload.
      return pv.invoke(NoInit);
   }
   
   /**
    * Reached by name from create. The class argument c is not read, and each call yields a fresh
    * TPlHKSCSData.
    */
   public static TPlHKSCSData create__fpcvirtualclassmethod__(
      final Class<?> c
   )
   {
      final TPlHKSCSData result;
      result = new TPlHKSCSData();
      return result;
   }
   
   public static TPlHKSCSData create__fpcvirtualclassmethod__(
      final Class<?> c,
      int Shift
   )
   {
      final TPlHKSCSData result;
      result = new TPlHKSCSData(Shift);
      return result;
   }
   
   public static TPlHKSCSData create__fpcvirtualclassmethod__(
      final Class<?> c,
      boolean NoInit
   )
   {
      final TPlHKSCSData result;
      result = new TPlHKSCSData(NoInit);
      return result;
   }
   
   /**
    * Called from the static initializer; does nothing.
    */
   public static void fpc_init_typed_consts_helper()
   {
   }
   
   /**
    * Holds the binding for the no-argument path. Every constructor only forwards its arguments to
    * FpcBaseProcVarType.
    */
   private static final class NoArgProcVar
   extends FpcBaseProcVarType
   {
      public NoArgProcVar()
      {
         super();
      }
      
      public NoArgProcVar(
         final Object inst,
         final String methodName,
         final Class<?> [] argTypes
      )
      {
         super(inst, methodName, argTypes);
      }
      
      public NoArgProcVar(
         final TMethod meth
      )
      {
         super(meth);
      }
      
      public final TPlHKSCSData invoke()
      {
         final TPlHKSCSData result;
         // No arguments are passed; the result is narrowed to TPlHKSCSData.
         result = (TPlHKSCSData)super.invokeObjectFunc(new Object[0]);
         return result;
      }
   }
   
   private static final class IntArgProcVar
   extends FpcBaseProcVarType
   {
      public IntArgProcVar()
      {
         super();
      }
      
      public IntArgProcVar(
         final Object inst,
         final String methodName,
         final Class<?> [] argTypes
      )
      {
         super(inst, methodName, argTypes);
      }
      
      public IntArgProcVar(
         final TMethod meth
      )
      {
         super(meth);
      }
      
      public final TPlHKSCSData invoke(
         int Shift
      )
      {
         final TPlHKSCSData result;
         // Shift is boxed to Integer to fit the Object array.
         result = (TPlHKSCSData)super.invokeObjectFunc(new Object[]{Shift});
         return result;
      }
   }
   
   private static final class BoolArgProcVar
   extends FpcBaseProcVarType
   {
      public BoolArgProcVar()
      {
         super();
      }
      
      public BoolArgProcVar(
         final Object inst,
         final String methodName,
         final Class<?> [] argTypes
      )
      {
         super(inst, methodName, argTypes);
      }
      
      public BoolArgProcVar(
         final TMethod meth
      )
      {
         super(meth);
      }
      
      public final TPlHKSCSData invoke(
         boolean NoInit
      )
      {
         final TPlHKSCSData result;
         // NoInit is boxed to Boolean.
         result = (TPlHKSCSData)super.invokeObjectFunc(new Object[]{NoInit});
         return result;
      }
   }
}
