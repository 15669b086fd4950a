/*
 * Builds cipher objects on top of TElSymmetricCrypto and adds almost no behaviour of its own. The
 * mode-only constructors set the inherited FAlgID to 28692 after the superclass constructor
 * returns, and the provider-only variant first asks the chosen provider whether it supports that
 * ID in the given mode. Six nested proc-var wrappers each match one constructor parameter list.
 * Each static create binds a wrapper to a class and a method name, copies it into a fresh holder
 * and invokes it, which ends in a plain constructor call. The key-length and support-query statics
 * forward to the superclass with the same class argument.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Symmetric cipher class. Its two constructors that take a mode but no ID fix the algorithm ID.
 * Everything else passes straight to TElSymmetricCrypto. Each static create overload dispatches by name through
 * FpcBaseProcVarType, so it needs a matching create__fpcvirtualclassmethod__ overload that takes
 * the same parameters after the leading Class argument.
 */
public class TElIDEASymmetricCrypto extends TElSymmetricCrypto
{

    /**
     * Wrapper for the (int, mode, provider) parameter list; its invoke must pass arguments in the
     * same order as the Class[] the matching create builds, minus the leading Class entry.
     */
    private static final class VirtualClassMethodPv701 extends FpcBaseProcVarType
    {
        /**
         * Empty holder; create fills it afterwards with fpcDeepCopy from a bound wrapper, so
         * invoking it before that copy has no target.
         */
        public VirtualClassMethodPv701()
        {
        }

        /**
         * Binds to inst, the class handed to create, and looks up methodName with exactly
         * argTypes, so a parameter type that differs by even one entry finds no method.
         */
        public VirtualClassMethodPv701(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        /**
         * Wraps an existing TMethod instead of a name lookup.
         */
        public VirtualClassMethodPv701(TMethod meth)
        {
            super(meth);
        }

        /**
         * AlgID is boxed to Integer inside the Object array; for create(c, 5, m, p) the array is
         * {5, m, p}, which fits the int slot given as Integer.TYPE.
         */
        public final TElIDEASymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
        {
            // The untyped result is cast back, so a target that returns another type fails here
            // with ClassCastException.
            TElIDEASymmetricCrypto result = (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[]{AlgID, Mode, CryptoProvider});
            return result;
        }
    }

    /**
     * Same pattern as the int wrapper, but the first argument is an OID byte array instead of a
     * numeric ID.
     */
    private static final class VirtualClassMethodPv711 extends FpcBaseProcVarType
    {
        public VirtualClassMethodPv711()
        {
        }

        public VirtualClassMethodPv711(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public VirtualClassMethodPv711(TMethod meth)
        {
            super(meth);
        }

        /**
         * AlgOID goes into the array as a reference, so the constructor reached through it sees
         * the caller's own array.
         */
        public final TElIDEASymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
        {
            TElIDEASymmetricCrypto result = (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[]{AlgOID, Mode, CryptoProvider});
            return result;
        }
    }

    /**
     * Wrapper for the mode-and-provider list; it ends in the constructor that sets ID 28692 after
     * checking provider support.
     */
    private static final class VirtualClassMethodPv721 extends FpcBaseProcVarType
    {
        public VirtualClassMethodPv721()
        {
        }

        public VirtualClassMethodPv721(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public VirtualClassMethodPv721(TMethod meth)
        {
            super(meth);
        }

        /**
         * Only two values are packed; the bound class is not part of the array.
         */
        public final TElIDEASymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
        {
            TElIDEASymmetricCrypto result = (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[]{Mode, CryptoProvider});
            return result;
        }
    }

    /**
     * Wrapper for the numeric-ID list that also carries a provider manager.
     */
    private static final class VirtualClassMethodPv731 extends FpcBaseProcVarType
    {
        public VirtualClassMethodPv731()
        {
        }

        public VirtualClassMethodPv731(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public VirtualClassMethodPv731(TMethod meth)
        {
            super(meth);
        }

        /**
         * Array order is ID, mode, manager, provider, which must match the five-entry Class[]
         * built by the matching create.
         */
        public final TElIDEASymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
        {
            TElIDEASymmetricCrypto result = (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[]{AlgID, Mode, Manager, CryptoProvider});
            return result;
        }
    }

    /**
     * Wrapper for the OID list with a provider manager.
     */
    private static final class VirtualClassMethodPv741 extends FpcBaseProcVarType
    {
        public VirtualClassMethodPv741()
        {
        }

        public VirtualClassMethodPv741(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public VirtualClassMethodPv741(TMethod meth)
        {
            super(meth);
        }

        public final TElIDEASymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
        {
            TElIDEASymmetricCrypto result = (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[]{AlgOID, Mode, Manager, CryptoProvider});
            return result;
        }
    }

    /**
     * Wrapper for the mode, manager and provider list; it ends in the constructor that sets ID
     * 28692 without a provider query.
     */
    private static final class VirtualClassMethodPv751 extends FpcBaseProcVarType
    {
        public VirtualClassMethodPv751()
        {
        }

        public VirtualClassMethodPv751(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public VirtualClassMethodPv751(TMethod meth)
        {
            super(meth);
        }

        public final TElIDEASymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
        {
            TElIDEASymmetricCrypto result = (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[]{Mode, Manager, CryptoProvider});
            return result;
        }
    }
    static {
        // Runs once at class initialization, before any constructor or static here can be used.
        fpc_init_typed_consts_helper();
    }

    /**
     * Passes the caller's numeric ID straight through; no ID is fixed here.
     */
    public TElIDEASymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
    {
        super( AlgID,  Mode,  CryptoProvider);
    }

    /**
     * The algorithm comes only from the OID, which the superclass resolves.
     */
    public TElIDEASymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
    {
        super( AlgOID,  Mode,  CryptoProvider);
    }

    public TElIDEASymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
    {
        // The superclass constructor must run first, because getSuitableCryptoProvider below uses
        // the provider state it sets up.
        super( Mode,  CryptoProvider);
		// The mode is converted to the form the provider query takes; if the provider rejects
		// 28692 for it, construction stops with an exception and FAlgID is never assigned.
		if (!getSuitableCryptoProvider().isAlgorithmSupported(28692, SBSymmetricCrypto.convertSymmetricCryptoMode(Mode))) {
			// getAlgID is read before FAlgID is set, so the message shows whatever ID the
			// superclass left in place.
			throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm %d", new Object[]{getAlgID()}));
		}
		// Assigned last, so it overrides any ID the superclass constructor stored.
		FAlgID = 28692;
    }

    /**
     * Manager-aware form; it declares no checked exception, unlike the provider-only numeric form.
     */
    public TElIDEASymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        super( AlgID,  Mode,  Manager,  CryptoProvider);
    }

    /**
     * Manager-aware OID form; resolving the OID is left to the superclass.
     */
    public TElIDEASymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
    {
        super( AlgOID,  Mode,  Manager,  CryptoProvider);
    }

    public TElIDEASymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        super( Mode,  Manager,  CryptoProvider);
        // Set right after the superclass constructor and with no provider query, so 28692 is
        // stored whatever the provider supports.
        FAlgID = 28692;
    }

    /**
     * No-argument form that only runs the superclass default constructor.
     */
    public TElIDEASymmetricCrypto()
    {
        super();
    }

    public static TElIDEASymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
    {
        // A blank holder is made first and filled from the bound wrapper on the next line before
        // it is invoked.
        VirtualClassMethodPv701 pv = new VirtualClassMethodPv701();
        // The lookup signature starts with Class.class, while c itself is given as the bound
        // instance and the invoke below passes only the remaining arguments.
        new VirtualClassMethodPv701(c, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
        // Returns whatever the resolved method builds; failures inside the constructor surface
        // through invokeObjectFunc.
        return pv.invoke(AlgID, Mode, CryptoProvider);
    }

    /**
     * Numeric-ID form with a manager; the Class[] has five entries: Class, int, mode, manager,
     * provider.
     */
    public static TElIDEASymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        VirtualClassMethodPv731 pv = new VirtualClassMethodPv731();
        new VirtualClassMethodPv731(c, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
        return pv.invoke(AlgID, Mode, Manager, CryptoProvider);
    }

    /**
     * Mode-only form; the call ends in the constructor that checks provider support for 28692.
     */
    public static TElIDEASymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
    {
        VirtualClassMethodPv721 pv = new VirtualClassMethodPv721();
        new VirtualClassMethodPv721(c, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
        return pv.invoke(Mode, CryptoProvider);
    }

    /**
     * Mode-only form with a manager; the resolved constructor sets 28692 without a provider query.
     */
    public static TElIDEASymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        VirtualClassMethodPv751 pv = new VirtualClassMethodPv751();
        new VirtualClassMethodPv751(c, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
        return pv.invoke(Mode, Manager, CryptoProvider);
    }

    /**
     * Declares ClassNotFoundException because the byte-array type is looked up by its JVM name at
     * run time.
     */
    public static TElIDEASymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
    {
        VirtualClassMethodPv711 pv = new VirtualClassMethodPv711();
        // Class.forName("[B") yields byte[].class, so this signature lines up with the byte[]
        // AlgOID parameter of the target.
        new VirtualClassMethodPv711(c, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, java.lang.Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
        return pv.invoke(AlgOID, Mode, CryptoProvider);
    }

    /**
     * OID form with a manager; same byte-array lookup as the form above it.
     */
    public static TElIDEASymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
    {
        VirtualClassMethodPv741 pv = new VirtualClassMethodPv741();
        new VirtualClassMethodPv741(c, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, java.lang.Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
        return pv.invoke(AlgOID, Mode, Manager, CryptoProvider);
    }

    /**
     * Target of the name lookup; c is unused and the result is always a new TElIDEASymmetricCrypto
     * built with the same arguments.
     */
    public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
    {
        TElIDEASymmetricCrypto result = new TElIDEASymmetricCrypto(AlgID, Mode, CryptoProvider);
        return result;
    }

    /**
     * Ignores c and calls the manager-aware numeric constructor directly.
     */
    public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        TElIDEASymmetricCrypto result = new TElIDEASymmetricCrypto(AlgID, Mode, Manager, CryptoProvider);
        return result;
    }

    /**
     * Reaches the constructor that throws when the provider does not support 28692 in this mode.
     */
    public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
    {
        TElIDEASymmetricCrypto result = new TElIDEASymmetricCrypto(Mode, CryptoProvider);
        return result;
    }

    /**
     * Reaches the constructor that stores 28692 with no support check.
     */
    public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        TElIDEASymmetricCrypto result = new TElIDEASymmetricCrypto(Mode, Manager, CryptoProvider);
        return result;
    }

    /**
     * Passes the OID array on to the constructor as given.
     */
    public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
    {
        TElIDEASymmetricCrypto result = new TElIDEASymmetricCrypto(AlgOID, Mode, CryptoProvider);
        return result;
    }

    /**
     * Manager-aware OID target; c is again unused.
     */
    public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
    {
        TElIDEASymmetricCrypto result = new TElIDEASymmetricCrypto(AlgOID, Mode, Manager, CryptoProvider);
        return result;
    }
    /**
     * Called from the static initializer; its body is empty, so class loading sets no values
     * through it.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Passes c through unchanged, so the superclass lookup runs for the caller's class, not for
     * this one.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
    {
        // Lens is passed by reference, so any values the superclass writes into it reach the
        // caller.
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths( c,  AlgID,  Lens,  CryptoProvider);
    }

    /**
     * Same forwarding with a provider manager added.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths( c,  AlgID,  Lens,  Manager,  CryptoProvider);
    }

    /**
     * OID form; it declares ClassNotFoundException only because the superclass method it calls
     * does.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths( c,  OID,  Lens,  CryptoProvider);
    }

    protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths( c,  OID,  Lens,  Manager,  CryptoProvider);
    }

    /**
     * Named-dispatch counterpart; it adds nothing to the superclass result.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, AlgID, Lens, CryptoProvider);
    }

    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, AlgID, Lens, Manager, CryptoProvider);
    }

    /**
     * Declares EElCryptoProviderManagerError to match the superclass method, unlike the plain OID
     * form.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws EElCryptoProviderManagerError
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, OID, Lens, CryptoProvider);
    }

    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElCryptoProviderManagerError
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, OID, Lens, Manager, CryptoProvider);
    }

    /**
     * Returns the superclass answer unchanged; no check specific to ID 28692 is added.
     */
    protected static boolean isAlgorithmSupported(Class<?> c, int AlgID, TElCustomCryptoProvider CryptoProvider)
    {
        // c is forwarded as given, so the answer depends on the caller's class and the provider.
        return TElSymmetricCrypto.isAlgorithmSupported( c,  AlgID,  CryptoProvider);
    }

    protected static boolean isAlgorithmSupported(Class<?> c, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported( c,  AlgID,  Manager,  CryptoProvider);
    }

    /**
     * OID form; a bad OID is handled by the superclass, not here.
     */
    protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
    {
        return TElSymmetricCrypto.isAlgorithmSupported( c,  AlgOID,  CryptoProvider);
    }

    protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
    {
        return TElSymmetricCrypto.isAlgorithmSupported( c,  AlgOID,  Manager,  CryptoProvider);
    }

    /**
     * Named-dispatch counterpart of the numeric support query, forwarding the same four values.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElCustomCryptoProvider CryptoProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgID, CryptoProvider);
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgID, Manager, CryptoProvider);
    }

    /**
     * Declares no checked exception, unlike the plain OID support query.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgOID, CryptoProvider);
    }

    /**
     * Last forwarder; manager and provider pass through in the order the superclass expects.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgOID, Manager, CryptoProvider);
    }
}
