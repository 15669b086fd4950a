/*
 * TPlGeorgianPS is a TPlASCII subclass that replaces the alias, category and description strings
 * and otherwise keeps its parent's behaviour. The three static create overloads never call a
 * constructor directly. Each one binds a procedure-variable object to the class passed in and to
 * the method name create__fpcvirtualclassmethod__, then invokes it. Those named static methods
 * call the matching constructor, so Shift or NoInit travels unchanged from create, through invoke,
 * into TPlASCII.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlGeorgianPS extends TPlASCII
{
   /**
    * Runs once when the JVM initializes the class; the helper's body is empty, so nothing more
    * happens here.
    */
   static 
   {
      TPlGeorgianPS.fpc_init_typed_consts_helper();
   }
   
   /**
    * Overrides the TPlASCII value with one fixed alias that is the same for every instance.
    */
   @Override
   public String getAliases()
   {
      return "georgian-ps";
   }
   
   @Override
   public String getCategory()
   {
      return "South European";
   }
   
   @Override
   public String getDescription()
   {
      return "Georgian (PS)";
   }
   
   /**
    * Runs the TPlASCII no-argument constructor implicitly.
    */
   public TPlGeorgianPS()
   {
   }
   
   public TPlGeorgianPS(
      int Shift
   )
   {
      super(Shift);
   }
   
   public TPlGeorgianPS(
      boolean NoInit
   )
   {
      super(NoInit);
   }
   
   /**
    * Both serialization checks forward c unchanged to TPlASCII, so this class answers exactly as
    * its parent does.
    */
   protected static boolean allowSerializationData(
      final Class<?> c
   )
   {
      return TPlASCII.allowSerializationData(c);
   }
   
   protected static boolean allowSerializationData__fpcvirtualclassmethod__(
      final Class<?> c
   )
   {
      return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c);
   }
   
   public static TPlGeorgianPS create(
      final Class<?> c
   )
   {
      // The target is named by the string create__fpcvirtualclassmethod__ plus its parameter
      // types, and the compiler does not check that string, so renaming those static methods or
      // changing their signatures is not caught at build time. Class.class in the type array
      // matches their leading Class<?> parameter, although invoke itself passes no class argument.
      NoArgProcVar pv;
      pv = new NoArgProcVar();
      (
         new TPlGeorgianPS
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
      // pv starts empty and receives the bound target through fpcDeepCopy above. invoke casts the
      // returned object to TPlGeorgianPS, so a target that returned another type would raise
      // ClassCastException.
      return pv.invoke();
   }
   
   public static TPlGeorgianPS create(
      final Class<?> c,
      int Shift
   )
   {
      IntArgProcVar pv;
      pv = new IntArgProcVar();
      (
         new TPlGeorgianPS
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
      // int.class as the second parameter type selects the Shift overload below.
      return pv.invoke(Shift);
   }
   
   public static TPlGeorgianPS create(
      final Class<?> c,
      boolean NoInit
   )
   {
      BoolArgProcVar pv;
      pv = new BoolArgProcVar();
      (
         new TPlGeorgianPS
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
      // boolean.class selects the NoInit overload.
      return pv.invoke(NoInit);
   }
   
   /**
    * These are the methods that the create overloads reach by name. None reads c; each returns a
    * new TPlGeorgianPS built with the matching constructor.
    */
   public static TPlGeorgianPS create__fpcvirtualclassmethod__(
      final Class<?> c
   )
   {
      final TPlGeorgianPS result;
      result = new TPlGeorgianPS();
      return result;
   }
   
   public static TPlGeorgianPS create__fpcvirtualclassmethod__(
      final Class<?> c,
      int Shift
   )
   {
      final TPlGeorgianPS result;
      result = new TPlGeorgianPS(Shift);
      return result;
   }
   
   public static TPlGeorgianPS create__fpcvirtualclassmethod__(
      final Class<?> c,
      boolean NoInit
   )
   {
      final TPlGeorgianPS result;
      result = new TPlGeorgianPS(NoInit);
      return result;
   }
   
   /**
    * Invoked by the static initializer above; its body is empty.
    */
   public static void fpc_init_typed_consts_helper()
   {
   }
   
   /**
    * Wrapper for the no-argument create path. The three-argument constructor binds an object, a
    * method name and parameter types, and the TMethod constructor hands its argument to the base
    * type.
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
      
      public final TPlGeorgianPS invoke()
      {
         final TPlGeorgianPS result;
         // Passes an empty argument array and casts the result.
         result = (TPlGeorgianPS)super.invokeObjectFunc(new Object[0]);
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
      
      public final TPlGeorgianPS invoke(
         int Shift
      )
      {
         final TPlGeorgianPS result;
         // Shift is autoboxed to Integer to fit the Object array.
         result = (TPlGeorgianPS)super.invokeObjectFunc(new Object[]{Shift});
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
      
      public final TPlGeorgianPS invoke(
         boolean NoInit
      )
      {
         final TPlGeorgianPS result;
         // NoInit is autoboxed to Boolean before the call.
         result = (TPlGeorgianPS)super.invokeObjectFunc(new Object[]{NoInit});
         return result;
      }
   }
}
