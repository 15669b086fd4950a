/*
 * TPlHPRoman8 is a TPlASCII subclass that supplies its own alias list, category and description
 * and inherits everything else. Instances come from constructors that forward Shift or NoInit to
 * TPlASCII, or from the static create overloads. Each create overload binds a procedure-variable
 * object to the given class and the name create__fpcvirtualclassmethod__, copies it into pv and
 * invokes it. The named static methods in turn call the matching constructor.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlHPRoman8 extends TPlASCII
{
   /**
    * Runs once at class initialization; the called helper is empty.
    */
   static 
   {
      TPlHPRoman8.fpc_init_typed_consts_helper();
   }
   
   /**
    * Five aliases in one comma-separated string with no spaces; any code splitting it must split
    * on commas alone.
    */
   @Override
   public String getAliases()
   {
      return "hp-roman8,roman8,r8,csHPRoman8,X-roman8";
   }
   
   @Override
   public String getCategory()
   {
      return "Western European";
   }
   
   /**
    * Fixed text that overrides the TPlASCII description and never varies per instance.
    */
   @Override
   public String getDescription()
   {
      return "HP Roman-8";
   }
   
   /**
    * Implicitly runs the TPlASCII no-argument constructor.
    */
   public TPlHPRoman8()
   {
   }
   
   public TPlHPRoman8(
      int Shift
   )
   {
      super(Shift);
   }
   
   public TPlHPRoman8(
      boolean NoInit
   )
   {
      super(NoInit);
   }
   
   /**
    * Delegates with the same c, so the answer equals TPlASCII's.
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
   
   public static TPlHPRoman8 create(
      final Class<?> c
   )
   {
      // The target is chosen by the name string and by the type array. Class.class matches the
      // first Class<?> parameter of create__fpcvirtualclassmethod__. Because the string is not
      // compiler-checked, renaming or re-signing the target methods breaks this path only at run
      // time.
      NoArgProcVar pv;
      pv = new NoArgProcVar();
      (
         new TPlHPRoman8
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
      // pv holds the binding copied in by fpcDeepCopy. invoke casts the result, so any
      // non-TPlHPRoman8 return value raises ClassCastException.
      return pv.invoke();
   }
   
   public static TPlHPRoman8 create(
      final Class<?> c,
      int Shift
   )
   {
      IntArgProcVar pv;
      pv = new IntArgProcVar();
      (
         new TPlHPRoman8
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
      // int.class selects the Shift overload of the target.
      return pv.invoke(Shift);
   }
   
   public static TPlHPRoman8 create(
      final Class<?> c,
      boolean NoInit
   )
   {
      BoolArgProcVar pv;
      pv = new BoolArgProcVar();
      (
         new TPlHPRoman8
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
    * Reached by name from create. None of these reads c; each builds a new TPlHPRoman8 with the
    * corresponding constructor.
    */
   public static TPlHPRoman8 create__fpcvirtualclassmethod__(
      final Class<?> c
   )
   {
      final TPlHPRoman8 result;
      result = new TPlHPRoman8();
      return result;
   }
   
   public static TPlHPRoman8 create__fpcvirtualclassmethod__(
      final Class<?> c,
      int Shift
   )
   {
      final TPlHPRoman8 result;
      result = new TPlHPRoman8(Shift);
      return result;
   }
   
   public static TPlHPRoman8 create__fpcvirtualclassmethod__(
      final Class<?> c,
      boolean NoInit
   )
   {
      final TPlHPRoman8 result;
      result = new TPlHPRoman8(NoInit);
      return result;
   }
   
   /**
    * Empty helper called from the static initializer.
    */
   public static void fpc_init_typed_consts_helper()
   {
   }
   
   /**
    * Binding for the argument-free create path. Its constructors pass their arguments straight to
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
      
      public final TPlHPRoman8 invoke()
      {
         final TPlHPRoman8 result;
         // Calls with an empty argument array and narrows the result to TPlHPRoman8.
         result = (TPlHPRoman8)super.invokeObjectFunc(new Object[0]);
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
      
      public final TPlHPRoman8 invoke(
         int Shift
      )
      {
         final TPlHPRoman8 result;
         // Shift is autoboxed to Integer to fit the Object array.
         result = (TPlHPRoman8)super.invokeObjectFunc(new Object[]{Shift});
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
      
      public final TPlHPRoman8 invoke(
         boolean NoInit
      )
      {
         final TPlHPRoman8 result;
         // NoInit is autoboxed to Boolean before the call.
         result = (TPlHPRoman8)super.invokeObjectFunc(new Object[]{NoInit});
         return result;
      }
   }
}
