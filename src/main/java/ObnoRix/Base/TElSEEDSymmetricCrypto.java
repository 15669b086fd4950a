/*
 * Adds construction paths and static class-level queries on top of TElSymmetricCrypto, with no
 * cipher logic or fields of its own. Each public create overload resolves a static
 * create__fpcvirtualclassmethod__ by name and parameter types on the class passed in, copies that
 * resolved helper into a fresh one and invokes it. The target method then calls the matching
 * constructor, which hands everything to the superclass. The two mode-only constructors then
 * overwrite FAlgID with a default. The getDefaultKeyAndBlockLengths and isAlgorithmSupported
 * overloads pass the same class argument straight on to TElSymmetricCrypto, so every answer they
 * give comes from the superclass.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Declares no fields, so all instance state, FAlgID included, lives in TElSymmetricCrypto.
 */
public class TElSEEDSymmetricCrypto extends TElSymmetricCrypto
{
    /**
     * Creation by numeric identifier and provider. A helper is resolved against c by name and type
     * list, fpcDeepCopy copies it into pv, and the call goes through pv. The type array starts
     * with Class.class to match the leading Class<?> parameter of the target, while invoke passes
     * only the three remaining values.
     */
    static public TElSEEDSymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
    {
        CreateByAlgIdProcVar pv = new CreateByAlgIdProcVar();
        // Integer.TYPE is the primitive int class, so the lookup matches the int AlgID parameter
        // of the target rather than an Integer one.
        new CreateByAlgIdProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
        TElSEEDSymmetricCrypto result = pv.invoke(AlgID, Mode, CryptoProvider);
        return result;
    }

    /**
     * Same route as the provider-only form, with the manager added to the lookup array and passed
     * before the provider.
     */
    static public TElSEEDSymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        CreateByAlgIdManagerProcVar pv = new CreateByAlgIdManagerProcVar();
        new CreateByAlgIdManagerProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
        TElSEEDSymmetricCrypto result = pv.invoke(AlgID, Mode, Manager, CryptoProvider);
        return result;
    }

    /**
     * Mode-only creation: the target constructor passes no identifier to the superclass and then
     * stores its own default in FAlgID, so the result carries that default.
     */
    static public TElSEEDSymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
    {
        CreateByModeProcVar pv = new CreateByModeProcVar();
        new CreateByModeProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
        TElSEEDSymmetricCrypto result = pv.invoke(Mode, CryptoProvider);
        return result;
    }

    /**
     * Manager variant of mode-only creation; the lookup array has four entries with Class.class
     * first, and invoke supplies the other three in the same order.
     */
    static public TElSEEDSymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        CreateByModeManagerProcVar pv = new CreateByModeManagerProcVar();
        new CreateByModeManagerProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
        TElSEEDSymmetricCrypto result = pv.invoke(Mode, Manager, CryptoProvider);
        return result;
    }

    /**
     * Class.forName("[B") resolves to byte[].class, which is why this overload declares
     * ClassNotFoundException; the lookup then matches the byte[] AlgOID parameter of the target.
     */
    static public TElSEEDSymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
        throws ClassNotFoundException
    {
        CreateByOidProcVar pv = new CreateByOidProcVar();
        new CreateByOidProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
        TElSEEDSymmetricCrypto result = pv.invoke(AlgOID, Mode, CryptoProvider);
        return result;
    }

    /**
     * OID plus manager form; if the array class cannot be resolved, the exception leaves before
     * any helper is invoked or any object is built.
     */
    static public TElSEEDSymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
        throws ClassNotFoundException
    {
        CreateByOidManagerProcVar pv = new CreateByOidManagerProcVar();
        new CreateByOidManagerProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
        TElSEEDSymmetricCrypto result = pv.invoke(AlgOID, Mode, Manager, CryptoProvider);
        return result;
    }

    /**
     * Lookup target of the first create overload; it always builds this class through the matching
     * constructor, and c is taken so the signature lines up with the type array used for the
     * lookup.
     */
    static public TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
        throws EElSymmetricCryptoError
    {
        TElSEEDSymmetricCrypto result;
        result = new TElSEEDSymmetricCrypto(AlgID, Mode, CryptoProvider);
        return result;
    }

    /**
     * Lookup target for AlgID plus manager; unlike the provider-only AlgID form it declares no
     * exception, matching its constructor.
     */
    static public TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        TElSEEDSymmetricCrypto result;
        result = new TElSEEDSymmetricCrypto(AlgID, Mode, Manager, CryptoProvider);
        return result;
    }

    /**
     * Lookup target for mode-only creation; the FAlgID default is applied inside the constructor,
     * not here.
     */
    static public TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
    {
        TElSEEDSymmetricCrypto result;
        result = new TElSEEDSymmetricCrypto(Mode, CryptoProvider);
        return result;
    }

    static public TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        TElSEEDSymmetricCrypto result;
        result = new TElSEEDSymmetricCrypto(Mode, Manager, CryptoProvider);
        return result;
    }

    /**
     * Lookup target for OID creation; turning the OID into an algorithm is left to the superclass
     * constructor.
     */
    static public TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
        throws EElSymmetricCryptoError
    {
        TElSEEDSymmetricCrypto result;
        result = new TElSEEDSymmetricCrypto(AlgOID, Mode, CryptoProvider);
        return result;
    }

    static public TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
        throws EElSymmetricCryptoError
    {
        TElSEEDSymmetricCrypto result;
        result = new TElSEEDSymmetricCrypto(AlgOID, Mode, Manager, CryptoProvider);
        return result;
    }

    /**
     * Runs once when the class is initialised, before any static create or constructor of this
     * class can run.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Passes identifier, mode and provider on unchanged; any check on AlgID happens in the
     * superclass constructor, whose EElSymmetricCryptoError this one redeclares.
     */
    public TElSEEDSymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
        throws EElSymmetricCryptoError
    {
        super(AlgID, Mode, CryptoProvider);

    }

    public TElSEEDSymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
        throws EElSymmetricCryptoError
    {
        super(AlgOID, Mode, CryptoProvider);

    }

    /**
     * This constructor sets FAlgID itself. It does so after super, so it
     * overrides whatever value the superclass constructor stored. Moving the assignment above
     * super is not possible in Java, and removing it would leave the identifier at the superclass
     * value.
     */
    public TElSEEDSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
    {
        super(Mode, CryptoProvider);
        // default algorithm identifier
        FAlgID = 28704;
    }

    /**
     * Manager form of the AlgID constructor; manager and provider are passed on in the same order
     * as received, and nothing is added after super.
     */
    public TElSEEDSymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        super(AlgID, Mode, Manager, CryptoProvider);

    }

    /**
     * OID plus manager form; like the provider-only OID constructor it adds nothing after super.
     */
    public TElSEEDSymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
        throws EElSymmetricCryptoError
    {
        super(AlgOID, Mode, Manager, CryptoProvider);

    }

    /**
     * Like the provider-only mode constructor above, this one assigns FAlgID after super,
     * overriding whatever value the superclass constructor stored.
     */
    public TElSEEDSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        super(Mode, Manager, CryptoProvider);
        // default algorithm identifier
        FAlgID = 28704;
    }

    /**
     * Only the implicit superclass no-argument constructor runs, so FAlgID does not receive the
     * default that the mode-only constructors store.
     */
    public TElSEEDSymmetricCrypto()
    {

    }

    /**
     * Forwards unchanged to the superclass with the same c, so the default lengths come from
     * TElSymmetricCrypto; as nothing is returned, any result reaches the caller only through Lens.
     */
    static protected void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, Lens, CryptoProvider);
    }

    static protected void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, Lens, Manager, CryptoProvider);
    }

    /**
     * The OID forms declare ClassNotFoundException to match the superclass overloads they call.
     */
    static protected void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
        throws ClassNotFoundException
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, Lens, CryptoProvider);
    }

    static protected void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
        throws ClassNotFoundException
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, Lens, Manager, CryptoProvider);
    }

    /**
     * Class-method counterparts of the forwarders above; they add nothing of their own.
     */
    static protected void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, AlgID, Lens, CryptoProvider);
    }

    static protected void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, AlgID, Lens, Manager, CryptoProvider);
    }

    /**
     * These OID forms declare EElCryptoProviderManagerError instead, following the superclass
     * versions they call.
     */
    static protected void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
        throws EElCryptoProviderManagerError
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, OID, Lens, CryptoProvider);
    }

    static protected void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
        throws EElCryptoProviderManagerError
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, OID, Lens, Manager, CryptoProvider);
    }

    /**
     * The support check is answered entirely by TElSymmetricCrypto with the same class argument;
     * this class adds no identifiers of its own to it.
     */
    static protected boolean isAlgorithmSupported(Class<?> c, int AlgID, TElCustomCryptoProvider CryptoProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported(c, AlgID, CryptoProvider);
    }

    static protected boolean isAlgorithmSupported(Class<?> c, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported(c, AlgID, Manager, CryptoProvider);
    }

    /**
     * Declares ClassNotFoundException to match the superclass OID overload it calls.
     */
    static protected boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider)
        throws ClassNotFoundException
    {
        return TElSymmetricCrypto.isAlgorithmSupported(c, AlgOID, CryptoProvider);
    }

    static protected boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
        throws ClassNotFoundException
    {
        return TElSymmetricCrypto.isAlgorithmSupported(c, AlgOID, Manager, CryptoProvider);
    }

    /**
     * Class-method forms of the support check, each a one-line forward with the same arguments in
     * the same order.
     */
    static protected boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElCustomCryptoProvider CryptoProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgID, CryptoProvider);
    }

    static protected boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgID, Manager, CryptoProvider);
    }

    static protected boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgOID, CryptoProvider);
    }

    static protected boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgOID, Manager, CryptoProvider);
    }

    /**
     * Called from the static initialiser; it has no statements, so initialising the class sets no
     * constants through it.
     */
    static public void fpc_init_typed_consts_helper()
    {

    }

    /**
     * Holds a reference to the AlgID-plus-provider creation method. The empty constructor makes
     * the copy target used by create, the three-argument one resolves methodName with argTypes on
     * inst, and the TMethod one wraps an existing method reference.
     */
    static private final class CreateByAlgIdProcVar extends FpcBaseProcVarType
    {
        public CreateByAlgIdProcVar()
        {

        }

        public CreateByAlgIdProcVar(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateByAlgIdProcVar(TMethod meth)
        {
            super(meth);
        }

        public final TElSEEDSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
        {
            // invokeObjectFunc returns Object, so the cast restores the created type; a target
            // returning any other type would fail here with ClassCastException.
            TElSEEDSymmetricCrypto result = (TElSEEDSymmetricCrypto)invokeObjectFunc(new Object[] {AlgID, Mode, CryptoProvider});
            return result;
        }
    }

    /**
     * Same pattern as CreateByAlgIdProcVar, tied to the byte[] OID plus provider signature.
     */
    static private final class CreateByOidProcVar extends FpcBaseProcVarType
    {
        public CreateByOidProcVar()
        {

        }

        public CreateByOidProcVar(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateByOidProcVar(TMethod meth)
        {
            super(meth);
        }

        public final TElSEEDSymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
        {
            // The OID array goes into the argument array as a single element, not spread into
            // separate values.
            TElSEEDSymmetricCrypto result = (TElSEEDSymmetricCrypto)invokeObjectFunc(new Object[] {AlgOID, Mode, CryptoProvider});
            return result;
        }
    }

    /**
     * Helper for the mode-plus-provider signature; its invoke passes two values, and the lookup
     * array also lists the leading Class.class.
     */
    static private final class CreateByModeProcVar extends FpcBaseProcVarType
    {
        public CreateByModeProcVar()
        {

        }

        public CreateByModeProcVar(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateByModeProcVar(TMethod meth)
        {
            super(meth);
        }

        public final TElSEEDSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
        {
            // The result is cast the same way as in the other helpers, so the target must return
            // this class.
            TElSEEDSymmetricCrypto result = (TElSEEDSymmetricCrypto)invokeObjectFunc(new Object[] {Mode, CryptoProvider});
            return result;
        }
    }

    /**
     * Helper for the AlgID-plus-manager signature, with the manager placed before the provider in
     * every call.
     */
    static private final class CreateByAlgIdManagerProcVar extends FpcBaseProcVarType
    {
        public CreateByAlgIdManagerProcVar()
        {

        }

        public CreateByAlgIdManagerProcVar(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateByAlgIdManagerProcVar(TMethod meth)
        {
            super(meth);
        }

        public final TElSEEDSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
        {
            // AlgID is boxed into the argument array here, in the same position the lookup gave
            // the int parameter.
            TElSEEDSymmetricCrypto result = (TElSEEDSymmetricCrypto)invokeObjectFunc(new Object[] {AlgID, Mode, Manager, CryptoProvider});
            return result;
        }
    }

    /**
     * Helper for the OID-plus-manager signature, used only by the matching create overload.
     */
    static private final class CreateByOidManagerProcVar extends FpcBaseProcVarType
    {
        public CreateByOidManagerProcVar()
        {

        }

        public CreateByOidManagerProcVar(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateByOidManagerProcVar(TMethod meth)
        {
            super(meth);
        }

        public final TElSEEDSymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
        {
            // Argument order must follow the lookup array: OID, mode, manager, provider.
            TElSEEDSymmetricCrypto result = (TElSEEDSymmetricCrypto)invokeObjectFunc(new Object[] {AlgOID, Mode, Manager, CryptoProvider});
            return result;
        }
    }

    /**
     * Helper for the mode-plus-manager signature, the last of the six creation routes.
     */
    static private final class CreateByModeManagerProcVar extends FpcBaseProcVarType
    {
        public CreateByModeManagerProcVar()
        {

        }

        public CreateByModeManagerProcVar(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateByModeManagerProcVar(TMethod meth)
        {
            super(meth);
        }

        /**
         * This form carries no identifier at all. The target relies on the matching constructor
         * to set FAlgID.
         */
        public final TElSEEDSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
        {
            // Three values go into the argument array, matching the three parameters after the
            // leading Class<?> of the target.
            TElSEEDSymmetricCrypto result = (TElSEEDSymmetricCrypto)invokeObjectFunc(new Object[] {Mode, Manager, CryptoProvider});
            return result;
        }
    }
}
