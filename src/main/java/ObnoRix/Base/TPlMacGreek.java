/*
 * Describes the Mac Greek character set by extending TPlASCII with its own alias list, category
 * and description text. Construction is forwarded to the parent. The static create overloads reach
 * construction indirectly: each builds an FpcBaseProcVarType from the class object, the name
 * create__fpcvirtualclassmethod__ and a type list, deep-copies it into a new wrapper, and invokes
 * that wrapper. The create__fpcvirtualclassmethod__ overloads disregard the class argument and
 * return a new TPlMacGreek.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlMacGreek extends TPlASCII {
    /**
     * Three names are appended with a comma after each but the last, giving two commas; "10006" is
     * the middle entry.
     */
    @Override
    public String  getAliases() {
        String result = "";
        result += "x-mac-greek,";
        result += "10006,";
        result += "macgreek";
        return result;
    }
    /**
     * The empty initial assignment is immediately replaced, so the category is a fixed literal.
     */
    @Override
    public String  getCategory() {
        String result = "";
        result = "South European";
        return result;
    }
    @Override
    public String  getDescription() {
        String result = "";
        result = "Greek (Mac)";
        return result;
    }
    /**
     * Triggered once when the class is first initialized, before any instance or static call on it
     * runs.
     */
    static 
    {
        TPlMacGreek.fpc_init_typed_consts_helper();
    }
    public TPlMacGreek() {
        super();
    }
    /**
     * Shift and NoInit reach TPlASCII unchanged; this class adds no handling of its own.
     */
    public TPlMacGreek(int Shift) {
        super(Shift);
    }
    public TPlMacGreek(boolean NoInit) {
        super(NoInit);
    }
    /**
     * The serialization checks simply relay the class argument to TPlASCII and return its answer.
     */
    protected static boolean allowSerializationData(Class<?> pasSelfType) {
        return TPlASCII.allowSerializationData(pasSelfType);
    }
    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> pasSelfType) {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(pasSelfType);
    }
    // Dispatches by name to create__fpcvirtualclassmethod__ on the given class
    public static TPlMacGreek create(Class<?> clsvar) {
        // invoke narrows the Object result of invokeObjectFunc with a cast, so any non-TPlMacGreek
        // result fails there with ClassCastException.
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
            public final TPlMacGreek invoke() {
                return (TPlMacGreek)invokeObjectFunc(new Object[0]);
            }
        }
        CreateProc proc = new CreateProc();
        final CreateProc source;
        // The leading Class.class matches pasSelfType. The three target overloads differ only in
        // their parameters, so this one-element list picks the variant with no additional
        // argument.
        source = new CreateProc(clsvar,"create__fpcvirtualclassmethod__",new Class<?>[] {Class.class});
        // proc starts empty and receives source's state through fpcDeepCopy before it is invoked.
        source.fpcDeepCopy(proc);
        return proc.invoke();
    }
    public static TPlMacGreek create(Class<?> clsvar, int Shift) {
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
            public final TPlMacGreek invoke(int  Shift) {
                // Shift is auto-boxed to Integer when it is placed in the argument array.
                return (TPlMacGreek)invokeObjectFunc(new Object[] {Shift});
            }
        }
        CreateShiftProc proc = new CreateShiftProc();
        final CreateShiftProc source;
        // int.class after Class.class steers the lookup to the Shift overload rather than the
        // boolean one.
        source = new CreateShiftProc(clsvar,"create__fpcvirtualclassmethod__",new Class<?>[] {Class.class, int.class});
        source.fpcDeepCopy(proc);
        return proc.invoke(Shift);
    }
    public static TPlMacGreek create(Class<?> clsvar, boolean NoInit) {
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
            public final TPlMacGreek invoke(boolean NoInit) {
                // Boolean.valueOf wraps the primitive flag for the Object array.
                return (TPlMacGreek)invokeObjectFunc(new Object[] {Boolean.valueOf(NoInit)});
            }
        }
        CreateNoInitProc proc = new CreateNoInitProc();
        final CreateNoInitProc source;
        source = new CreateNoInitProc(clsvar,"create__fpcvirtualclassmethod__",new Class<?>[] {Class.class, boolean.class});
        source.fpcDeepCopy(proc);
        return proc.invoke(NoInit);
    }
    /**
     * pasSelfType is ignored, so each overload always returns a TPlMacGreek, whatever class
     * reference was supplied.
     */
    public static TPlMacGreek create__fpcvirtualclassmethod__(Class<?> pasSelfType) {
        TPlMacGreek instance = new TPlMacGreek();
        return instance;
    }
    public static TPlMacGreek create__fpcvirtualclassmethod__(Class<?> pasSelfType, int Shift) {
        TPlMacGreek instance = new TPlMacGreek(Shift);
        return instance;
    }
    public static TPlMacGreek create__fpcvirtualclassmethod__(Class<?> pasSelfType, boolean NoInit) {
        TPlMacGreek instance = new TPlMacGreek(NoInit);
        return instance;
    }
    /**
     * Nothing happens here; the body is empty.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
