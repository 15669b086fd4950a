/*
 * Describes the Mac Cyrillic character set as a subclass of TPlASCII. It supplies its alias list,
 * category and description strings and inherits all other behaviour. Three constructors pass
 * straight to the parent. Three static create overloads build an instance indirectly: each wraps
 * the class object, the name create__fpcvirtualclassmethod__ and a parameter type list in an
 * FpcBaseProcVarType, then calls invoke on a copy. The matching create__fpcvirtualclassmethod__
 * overload ignores its class argument and constructs this class directly.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlMacCyrillic extends TPlASCII {
    /**
     * Builds one comma-separated string by appending, with a comma after every entry except the
     * last. Eight names give seven commas, so splitting on "," yields "x-mac-cyrillic" first and
     * "macukr" last.
     */
    @Override
    public String  getAliases() {
        String result = "";
        result += "x-mac-cyrillic,";
        result += "10007,";
        result += "maccyrillic,";
        result += "maccyr,";
        result += "x-mac-ukraine,";
        result += "10017,";
        result += "macukraine,";
        result += "macukr";
        return result;
    }
    /**
     * The empty starting value is overwritten at once, so the fixed category text is always
     * returned.
     */
    @Override
    public String  getCategory() {
        String result = "";
        result = "Cyrillic";
        return result;
    }
    @Override
    public String  getDescription() {
        String result = "";
        result = "Cyrillic (Mac)";
        return result;
    }
    /**
     * Runs once when the class is initialized, before any constructor or static method of this
     * class executes.
     */
    static 
    {
        TPlMacCyrillic.fpc_init_typed_consts_helper();
    }
    public TPlMacCyrillic() {
        super();
    }
    /**
     * Shift and NoInit pass through untouched, so their meaning is decided entirely by TPlASCII.
     */
    public TPlMacCyrillic(int Shift) {
        super(Shift);
    }
    public TPlMacCyrillic(boolean NoInit) {
        super(NoInit);
    }
    /**
     * Both serialization checks forward to TPlASCII with the same class argument, so this class
     * adds no rule of its own.
     */
    protected static boolean allowSerializationData(Class<?> pasSelfType) {
        return TPlASCII.allowSerializationData(pasSelfType);
    }
    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> pasSelfType) {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(pasSelfType);
    }
    // Dispatches by name to create__fpcvirtualclassmethod__ on the given class
    public static TPlMacCyrillic create(Class<?> clsvar) {
        // Local wrapper whose invoke casts the untyped result of invokeObjectFunc to this class; a
        // result of any other type raises ClassCastException at that cast.
        final class CreateProc extends FpcBaseProcVarType {
            public CreateProc() {
                super();
            }
            public CreateProc(Object inst, String mName, Class<?>[] argTypes) {
                super(inst,mName,argTypes);
            }
            public CreateProc(TMethod tm) {
                super(tm);
            }
            public final TPlMacCyrillic invoke() {
                return (TPlMacCyrillic)invokeObjectFunc(new Object[0]);
            }
        }
        CreateProc proc = new CreateProc();
        final CreateProc source;
        // The type array starts with Class.class to match the pasSelfType parameter. The three
        // create__fpcvirtualclassmethod__ overloads share one name, so this array is what selects
        // the variant with no further argument.
        source = new CreateProc(clsvar,"create__fpcvirtualclassmethod__",new Class<?>[] {Class.class});
        // fpcDeepCopy runs from source onto the empty proc, and it is proc, not source, that is
        // invoked afterwards.
        source.fpcDeepCopy(proc);
        return proc.invoke();
    }
    public static TPlMacCyrillic create(Class<?> clsvar, int Shift) {
        final class CreateShiftProc extends FpcBaseProcVarType {
            public CreateShiftProc() {
                super();
            }
            public CreateShiftProc(Object inst, String mName, Class<?>[] argTypes) {
                super(inst,mName,argTypes);
            }
            public CreateShiftProc(TMethod tm) {
                super(tm);
            }
            public final TPlMacCyrillic invoke(int  Shift) {
                // Shift is auto-boxed to Integer to fit the Object argument array.
                return (TPlMacCyrillic)invokeObjectFunc(new Object[] {Shift});
            }
        }
        CreateShiftProc proc = new CreateShiftProc();
        final CreateShiftProc source;
        // Same lookup as the first create, with int.class added so that the Shift overload is
        // chosen rather than the one taking a boolean.
        source = new CreateShiftProc(clsvar,"create__fpcvirtualclassmethod__",new Class<?>[] {Class.class, int.class});
        source.fpcDeepCopy(proc);
        return proc.invoke(Shift);
    }
    public static TPlMacCyrillic create(Class<?> clsvar, boolean NoInit) {
        final class CreateNoInitProc extends FpcBaseProcVarType {
            public CreateNoInitProc() {
                super();
            }
            public CreateNoInitProc(Object inst, String mName, Class<?>[] argTypes) {
                super(inst,mName,argTypes);
            }
            public CreateNoInitProc(TMethod tm) {
                super(tm);
            }
            public final TPlMacCyrillic invoke(boolean NoInit) {
                // Boolean.valueOf boxes the flag so it can sit in the Object array.
                return (TPlMacCyrillic)invokeObjectFunc(new Object[] {Boolean.valueOf(NoInit)});
            }
        }
        CreateNoInitProc proc = new CreateNoInitProc();
        final CreateNoInitProc source;
        source = new CreateNoInitProc(clsvar,"create__fpcvirtualclassmethod__",new Class<?>[] {Class.class, boolean.class});
        source.fpcDeepCopy(proc);
        return proc.invoke(NoInit);
    }
    /**
     * pasSelfType is never read, so each of these overloads returns a TPlMacCyrillic regardless of
     * the class passed in.
     */
    public static TPlMacCyrillic create__fpcvirtualclassmethod__(Class<?> pasSelfType) {
        TPlMacCyrillic instance = new TPlMacCyrillic();
        return instance;
    }
    public static TPlMacCyrillic create__fpcvirtualclassmethod__(Class<?> pasSelfType, int Shift) {
        TPlMacCyrillic instance = new TPlMacCyrillic(Shift);
        return instance;
    }
    public static TPlMacCyrillic create__fpcvirtualclassmethod__(Class<?> pasSelfType, boolean NoInit) {
        TPlMacCyrillic instance = new TPlMacCyrillic(NoInit);
        return instance;
    }
    /**
     * The body is empty, so the call from the static initializer does nothing here.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
