package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * The abstract ancestor for all certificate retriever components.
 */
public abstract class TElCustomCertificateRetriever extends TObject /* TElCustomCertificateRetriever */
{
    /**
     * Owner is accepted but not stored or used.
     */
    public TElCustomCertificateRetriever(TObject Owner)
    {

    }

    public TElCustomCertificateRetriever()
    {
        // Passes a null Owner, which the other constructor ignores anyway.
        this(null);
    }

    @Override
    public void Destroy()// destructor 
    {
        super.Destroy();
    }

    /**
     * Looks up the static create__fpcvirtualclassmethod__ on clazz by reflection and invokes it.
     * Because the base version below returns null, create yields null unless that lookup reaches a
     * version that builds an instance.
     */
    public static TElCustomCertificateRetriever create(Class<?> clazz)
    {
        // dispatches to the create__fpcvirtualclassmethod__ of the given class
        ClassMethodProcVar pv = new ClassMethodProcVar();
        new ClassMethodProcVar(clazz, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class}).fpcDeepCopy(pv);
        return pv.invoke();
    }

    /**
     * Base implementation of the virtual class constructor; it always returns null.
     */
    public static TElCustomCertificateRetriever create__fpcvirtualclassmethod__(Class<?> clazz)
    {
        return null;
    }

    /**
     * Tells if the retriever supports the specified GeneralName
     * @param generalName the location to check
     * @param localLoc localLoc
     * @return true if supported
     */
    public abstract boolean supportsLocation(TSBGeneralName generalName, String localLoc);

    /**
     * Retrieves the certificate specified by the general name provided
     * @param certificate certificate
     * @param generalName the location to retrieve the certificate from
     * @param localLoc localLoc
     * @return The certificate found, if any.
     */
    public abstract TElX509Certificate retrieveCertificate(TElX509Certificate certificate, TSBGeneralName generalName, String localLoc);

    static
    {
        // Runs the typed-constant hook at class load; the hook has no body here.
        fpc_init_typed_consts_helper();
    } // static
    public static void fpc_init_typed_consts_helper() {}
    
    
    private static final class ClassMethodProcVar extends FpcBaseProcVarType
    {
        public ClassMethodProcVar()
        {
            super();
        }

    
        public ClassMethodProcVar(Object inst, String methodName, Class[] argTypes) 
        {
            super(inst, methodName, argTypes);
        }

        public ClassMethodProcVar(TMethod meth)
        {
            super(meth);
        }
       
        public final TElCustomCertificateRetriever invoke()
        {
            // The result is cast, so a non-retriever return value fails with ClassCastException.
            TElCustomCertificateRetriever result = (TElCustomCertificateRetriever)invokeObjectFunc(new Object[0]);
            return result;
        }
    }
    


}//TElCustomCertificateRetriever
