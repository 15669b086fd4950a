/*
 * Declares the RC2 variant of TElSymmetricCrypto. Its constructors hand their arguments to the
 * base constructors, and the two that take no algorithm ID or OID then overwrite FAlgID with a
 * fixed identifier. Each static create overload binds an FpcBaseProcVarType wrapper to a method
 * named create__fpcvirtualclassmethod__ with the class passed in as target, then invokes it and
 * casts the result, so the class argument decides which factory runs. The
 * create__fpcvirtualclassmethod__ overloads here ignore that class and call the matching
 * constructor, while the getDefaultKeyAndBlockLengths and isAlgorithmSupported overloads forward
 * unchanged to the static methods of TElSymmetricCrypto.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElRC2SymmetricCrypto extends TElSymmetricCrypto
{
    /**
     * Passes the numeric algorithm ID straight to the base; unlike the Mode-only forms, nothing
     * here changes FAlgID afterwards.
     */
    public TElRC2SymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
    {
        super(AlgID, Mode, CryptoProvider);
    }

    /**
     * OID form of the constructor; any EElSymmetricCryptoError from the base propagates unchanged,
     * since the body adds no handling.
     */
    public TElRC2SymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
    {
        super(AlgOID, Mode, CryptoProvider);
    }

    /**
     * FAlgID is assigned after the base constructor has run, so it replaces whatever AlgID the
     * base set. The Mode and Manager constructor does the same.
     */
    public TElRC2SymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
    {
        super(Mode, CryptoProvider);
        // RC2 algorithm identifier
        FAlgID = 28676;
    }

    /**
     * Manager variant of the ID constructor; it declares no EElSymmetricCryptoError, unlike the
     * two-argument ID form, so the base constructor it calls cannot throw that type as a checked
     * exception.
     */
    public TElRC2SymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        super(AlgID, Mode, Manager, CryptoProvider);
    }

    public TElRC2SymmetricCrypto(byte [] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
    {
        super(AlgOID, Mode, Manager, CryptoProvider);
    }

    public TElRC2SymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
        super(Mode, Manager, CryptoProvider);
        // RC2 algorithm identifier
        FAlgID = 28676;
    }

    /**
     * Calls the base no-argument constructor implicitly and sets nothing else, so FAlgID keeps
     * whatever the base leaves there.
     */
    public TElRC2SymmetricCrypto()
    {

    }

    /**
     * Empty body; the static block below calls it once when the class is first initialized.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Typed wrapper over FpcBaseProcVarType for the ID, Mode and provider factory signature;
     * invoke packs the three values into an Object array and casts the returned object.
     */
    private static final class CreateAlgIdProcVar extends FpcBaseProcVarType {
        public CreateAlgIdProcVar() {
        }

        /**
         * Binds to the method of the given name and parameter types on inst; the create overloads
         * pass a Class here as inst.
         */
        public CreateAlgIdProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        /**
         * Builds the wrapper from an existing TMethod instead of a name lookup.
         */
        public CreateAlgIdProcVar(TMethod meth) {
            super(meth);
        }

        public final TElRC2SymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
                {
            // The cast throws ClassCastException if the bound method returns something that is not
            // a TElRC2SymmetricCrypto, while a null result passes through as null.
            TElRC2SymmetricCrypto result = (TElRC2SymmetricCrypto) invokeObjectFunc(new Object[]{AlgID, Mode, CryptoProvider});
            return result;
        }
    }

    /**
     * c is the target the wrapper binds against, with the method name and four parameter types
     * listed, Class first; invoke then supplies only the three remaining values.
     */
    public static TElRC2SymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
            {
        // pv starts empty; fpcDeepCopy copies the bound temporary wrapper into it, and the
        // temporary is then dropped.
        CreateAlgIdProcVar pv = new CreateAlgIdProcVar();
        ((CreateAlgIdProcVar) (new CreateAlgIdProcVar(c,
                "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}))).fpcDeepCopy(pv);
        return pv.invoke(AlgID, Mode, CryptoProvider);
    }

    /**
     * Same pattern as CreateAlgIdProcVar, with the provider manager placed before the provider.
     */
    private static final class CreateAlgIdManagerProcVar extends FpcBaseProcVarType {
        public CreateAlgIdManagerProcVar() {
        }

        public CreateAlgIdManagerProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateAlgIdManagerProcVar(TMethod meth) {
            super(meth);
        }

        public final TElRC2SymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
                {
            TElRC2SymmetricCrypto result = (TElRC2SymmetricCrypto) invokeObjectFunc(new Object[]{AlgID, Mode, Manager, CryptoProvider});
            return result;
        }
    }

    /**
     * The parameter-type array lists Class, int, Mode, manager and provider in the same order as
     * the values invoke passes after the class.
     */
    public static TElRC2SymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
            {
        CreateAlgIdManagerProcVar pv = new CreateAlgIdManagerProcVar();
        ((CreateAlgIdManagerProcVar) (new CreateAlgIdManagerProcVar(c,
                "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}))).fpcDeepCopy(pv);
        return pv.invoke(AlgID, Mode, Manager, CryptoProvider);
    }

    /**
     * Wrapper for the Mode and provider signature, which carries no algorithm argument.
     */
    private static final class CreateModeProcVar extends FpcBaseProcVarType {
        public CreateModeProcVar() {
        }

        public CreateModeProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateModeProcVar(TMethod meth) {
            super(meth);
        }

        public final TElRC2SymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
                {
            TElRC2SymmetricCrypto result = (TElRC2SymmetricCrypto) invokeObjectFunc(new Object[]{Mode, CryptoProvider});
            return result;
        }
    }

    /**
     * When the binding resolves to the three-parameter overload declared below, the result comes
     * from the Mode-only constructor, so its FAlgID is the fixed value rather than one from the
     * caller.
     */
    public static TElRC2SymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
            {
        CreateModeProcVar pv = new CreateModeProcVar();
        ((CreateModeProcVar) (new CreateModeProcVar(c,
                "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}))).fpcDeepCopy(pv);
        return pv.invoke(Mode, CryptoProvider);
    }

    /**
     * Wrapper for the Mode, manager and provider signature.
     */
    private static final class CreateModeManagerProcVar extends FpcBaseProcVarType {
        public CreateModeManagerProcVar() {
        }

        public CreateModeManagerProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateModeManagerProcVar(TMethod meth) {
            super(meth);
        }

        public final TElRC2SymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
                {
            TElRC2SymmetricCrypto result = (TElRC2SymmetricCrypto) invokeObjectFunc(new Object[]{Mode, Manager, CryptoProvider});
            return result;
        }
    }

    public static TElRC2SymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
            {
        CreateModeManagerProcVar pv = new CreateModeManagerProcVar();
        ((CreateModeManagerProcVar) (new CreateModeManagerProcVar(c,
                "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}))).fpcDeepCopy(pv);
        return pv.invoke(Mode, Manager, CryptoProvider);
    }

    /**
     * Wrapper for the byte-array OID signature; the OID array goes in as one element of the
     * argument array, not spread out.
     */
    private static final class CreateOidProcVar extends FpcBaseProcVarType {
        public CreateOidProcVar() {
        }

        public CreateOidProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateOidProcVar(TMethod meth) {
            super(meth);
        }

        public final TElRC2SymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
                {
            TElRC2SymmetricCrypto result = (TElRC2SymmetricCrypto) invokeObjectFunc(new Object[]{AlgOID, Mode, CryptoProvider});
            return result;
        }
    }

    /**
     * Class.forName("[B") yields byte[].class; forName declares ClassNotFoundException, which is
     * why this overload and its manager twin declare it too.
     */
    public static TElRC2SymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
            throws ClassNotFoundException {
        CreateOidProcVar pv = new CreateOidProcVar();
        ((CreateOidProcVar) (new CreateOidProcVar(c,
                "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}))).fpcDeepCopy(pv);
        return pv.invoke(AlgOID, Mode, CryptoProvider);
    }

    private static final class CreateOidManagerProcVar extends FpcBaseProcVarType {
        public CreateOidManagerProcVar() {
        }

        public CreateOidManagerProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateOidManagerProcVar(TMethod meth) {
            super(meth);
        }

        public final TElRC2SymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
                {
            TElRC2SymmetricCrypto result = (TElRC2SymmetricCrypto) invokeObjectFunc(new Object[]{AlgOID, Mode, Manager, CryptoProvider});
            return result;
        }
    }

    public static TElRC2SymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
            throws ClassNotFoundException {
        CreateOidManagerProcVar pv = new CreateOidManagerProcVar();
        ((CreateOidManagerProcVar) (new CreateOidManagerProcVar(c,
                "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}))).fpcDeepCopy(pv);
        return pv.invoke(AlgOID, Mode, Manager, CryptoProvider);
    }

    /**
     * Ignores c and builds a TElRC2SymmetricCrypto; it declares EElSymmetricCryptoError because
     * the ID constructor it calls does.
     */
    public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
            throws EElSymmetricCryptoError {
        TElRC2SymmetricCrypto result = new TElRC2SymmetricCrypto(AlgID, Mode, CryptoProvider);
        return result;
    }

    /**
     * No throws clause, matching the manager ID constructor it calls.
     */
    public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
            {
        TElRC2SymmetricCrypto result = new TElRC2SymmetricCrypto(AlgID, Mode, Manager, CryptoProvider);
        return result;
    }

    /**
     * Goes through the Mode-only constructor, so the returned object carries the FAlgID set there.
     */
    public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
            {
        TElRC2SymmetricCrypto result = new TElRC2SymmetricCrypto(Mode, CryptoProvider);
        return result;
    }

    /**
     * Same as the overload above, with the manager passed through to the constructor.
     */
    public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
            {
        TElRC2SymmetricCrypto result = new TElRC2SymmetricCrypto(Mode, Manager, CryptoProvider);
        return result;
    }

    /**
     * OID factory; errors from the OID constructor reach the caller as EElSymmetricCryptoError.
     */
    public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
            throws EElSymmetricCryptoError {
        TElRC2SymmetricCrypto result = new TElRC2SymmetricCrypto(AlgOID, Mode, CryptoProvider);
        return result;
    }

    public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
            throws EElSymmetricCryptoError {
        TElRC2SymmetricCrypto result = new TElRC2SymmetricCrypto(AlgOID, Mode, Manager, CryptoProvider);
        return result;
    }

    /**
     * Adds nothing for RC2: c, the ID and Lens go unchanged to the base static method, so the
     * outcome is whatever TElSymmetricCrypto does for that class.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
            {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, Lens, CryptoProvider);
    }

    protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
            {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, Lens, Manager, CryptoProvider);
    }

    /**
     * Forwards to the base OID overload; the declared ClassNotFoundException lets that checked
     * type reach the caller.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
            throws ClassNotFoundException {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, Lens, CryptoProvider);
    }

    protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
            throws ClassNotFoundException {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, Lens, Manager, CryptoProvider);
    }

    /**
     * Each __fpcvirtualclassmethod__ form forwards to the base method of the same name, so the
     * plain and virtual paths stay separate for every argument shape.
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
     * This OID form declares EElCryptoProviderManagerError instead of the ClassNotFoundException
     * of the plain OID form.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
            throws EElCryptoProviderManagerError {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, OID, Lens, CryptoProvider);
    }

    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
            throws EElCryptoProviderManagerError {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, OID, Lens, Manager, CryptoProvider);
    }

    /**
     * Returns the base answer unchanged for the given ID; no RC2-specific check is added.
     */
    protected static boolean isAlgorithmSupported(Class<?> c, int AlgID, TElCustomCryptoProvider CryptoProvider)
            {
        return TElSymmetricCrypto.isAlgorithmSupported(c, AlgID, CryptoProvider);
    }

    protected static boolean isAlgorithmSupported(Class<?> c, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
            {
        return TElSymmetricCrypto.isAlgorithmSupported(c, AlgID, Manager, CryptoProvider);
    }

    /**
     * Plain OID form, which declares ClassNotFoundException like the matching
     * getDefaultKeyAndBlockLengths overload.
     */
    protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider)
            throws ClassNotFoundException {
        return TElSymmetricCrypto.isAlgorithmSupported(c, AlgOID, CryptoProvider);
    }

    protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
            throws ClassNotFoundException {
        return TElSymmetricCrypto.isAlgorithmSupported(c, AlgOID, Manager, CryptoProvider);
    }

    /**
     * Forwards the ID and provider to the base virtual form and returns its result as is.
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
     * Unlike the plain OID form, this one declares no checked exception.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider)
            {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgOID, CryptoProvider);
    }

    /**
     * Manager and provider go to the base in the same order they arrive here.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
            {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgOID, Manager, CryptoProvider);
    }
}
