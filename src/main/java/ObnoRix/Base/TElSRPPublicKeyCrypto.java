/*
 * Implements SRP key exchange as a public-key crypto class: it accepts only SRP key material,
 * reports no encryption or signing support, and exposes two exchange steps. getClientKeyParam
 * turns a user name and password into the context's A value, and getServerKey loads a received A
 * and returns the context's S. Both steps cast and use the SRP context inside the key material, so
 * setKeyMaterial has to run before either is called. The create overloads build instances by
 * binding a class's create__fpcvirtualclassmethod__ factory through a procedure-variable wrapper
 * and invoking it, and the static helpers report the name, description and supported algorithm.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TMethod;

public class TElSRPPublicKeyCrypto extends TElPublicKeyCrypto
{
    /**
     * Has no body here, so the alg and oid overloads that forward to it only drop their extra
     * argument.
     */
    protected void initialize(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
    }
    
    /**
     * The oid is ignored; only manager and provider are passed on, to a method with no body.
     */
    protected void initialize(byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        initialize(manager, provider);
    }

    /**
     * The alg number is ignored and the call goes to the manager form, which does nothing here.
     */
    protected void initialize(int alg, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        initialize(manager, provider);
    }

    /**
     * Has no body; the no-argument constructor reaches it with a null provider, which is harmless
     * only because nothing is done with it.
     */
    protected void initialize(TElCustomCryptoProvider provider)
    {
    }
    
    /**
     * Drops the oid and forwards to the single-provider form.
     */
    protected void initialize(byte[] oid, TElCustomCryptoProvider  provider)
    {
        initialize( provider);
    }

    /**
     * Drops the alg number and forwards to the single-provider form.
     */
    protected void initialize(int alg, TElCustomCryptoProvider provider)
    {
        initialize( provider);
    }
    
    // only the SRP key exchange algorithm (29704) is supported
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(java.lang.Class<?> c, int alg)
    {
        return alg == 29704;
    }

    /**
     * No OID is recognised, so any lookup by OID reports the algorithm as unsupported, even for
     * SRP.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(java.lang.Class<?> c, byte[] oid)
    {
        return  false;
    }

    /**
     * Class-level name for this implementation; the plain getName below forwards to the base class
     * instead of returning this directly.
     */
    protected static String getName__fpcvirtualclassmethod__( java.lang.Class<?> c)
    {
        return "SRP";
    }

    protected static String getDescription__fpcvirtualclassmethod__( java.lang.Class<?> c)
    {
        return "Implements base SRP key exchange functionality";
    }

    /**
     * Reports that this class does not encrypt: it only carries out a key exchange.
     */
    @Override
    public boolean getSupportsEncryption() 
    {
        return false;
    }
    
    /**
     * Reports that this class does not sign either, for the same reason.
     */
    @Override
    public boolean getSupportsSigning()
    {
        return false;
    }    

    /**
     * Only TElSRPKeyMaterial is accepted, because getServerKey and getClientKeyParam cast
     * FKeyMaterial to that type. While FBusy is set the call returns without storing anything and
     * without an error. Any throwable, including the bad-key-material error, leaves through
     * sneakyThrow unchanged, so the method needs no throws clause.
     */
    @Override
    public void setKeyMaterial(TElPublicKeyMaterial value) 
    {
        try
        {
            if (!FBusy)
            {
                if (!(value instanceof TElSRPKeyMaterial))
                {
                    throw new EElPublicKeyCryptoError("Bad key material");
                }

                FKeyMaterial = value;
            }
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    
    
    /**
     * Reads length bytes of the client's A from buffer starting at index, loads them into the
     * context, runs srpGetServerKey on that same context, and returns the context's S through
     * AMaster[0]. For example, with index 4 and length 128, bytes 4 to 131 of buffer become the A
     * value, and if getS then gives 32 bytes, AMaster[0] is resized to 32 and receives a copy of
     * them. The cast fails if key material of another type was stored, and a null FKeyMaterial
     * fails on first use.
     */
    public final void getServerKey(byte[] buffer, int index, int length, byte[][] AMaster)
    {
        // A one-element holder so that setLength can replace the inner array with one of the
        // requested size.
        byte[][] tempArr = { new byte[0] };
        SBUtils.setLength(tempArr, length);
        TElSRPKeyMaterial srpkm = (TElSRPKeyMaterial) FKeyMaterial;
        
        SBUtils.sbMove(buffer, index, tempArr[0], 0, length);
        // lInit takes the big integer by reference
        TLInt[] clientA = { srpkm.FSRPContext.A };
        // The copied bytes pass through binaryToString because lInit takes the value as a string.
        SBMath.lInit(clientA, SBUtils.binaryToString(tempArr[0]));
        
        // Called only after A is loaded, so the server computation receives a context that already
        // holds the client's value.
        SBSRP.srpGetServerKey(srpkm.FSRPContext);

        byte[] sData = srpkm.getS();

        // A null S is treated as empty, so AMaster[0] gets length 0 and the move copies nothing.
        int offset = sData == null ? 0 : sData.length;
        SBUtils.setLength(AMaster, offset);
        SBUtils.sbMove(srpkm.getS(), 0, AMaster[0], 0, offset);
    }
    
    
    /**
     * Runs two steps on the shared context in a fixed order: srpGetA with the credentials, then
     * srpGetClientKey. It returns the context's A through A[0], sized to match it, or as an empty
     * array when getA gives null.
     */
    public final void getClientKeyParam(String UserName, String Password, byte[][] A)
    {
        TElSRPKeyMaterial srpkm = (TElSRPKeyMaterial) FKeyMaterial;
        SBSRP.srpGetA(UserName, Password, srpkm.FSRPContext);
        SBSRP.srpGetClientKey(srpkm.FSRPContext);
        byte[] sData = srpkm.getA();
        int offset = sData == null ? 0 : sData.length;
        SBUtils.setLength(A, offset);
        SBUtils.sbMove(srpkm.getA(), 0, A[0], 0, offset);
    }    
    

    /**
     * Has no body here; the static block below runs it once, when the class is initialized.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }


    /**
     * Runs the implicit no-argument superclass constructor, then the empty single-provider
     * initialize with a null provider.
     */
    public TElSRPPublicKeyCrypto() {
        TElCustomCryptoProvider provider = null;
        TElSRPPublicKeyCrypto.this.initialize(provider);
    }

    
    /**
     * Unlike the oid and alg variants, this one hands manager and provider to the superclass
     * constructor.
     */
    public TElSRPPublicKeyCrypto(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws EElPublicKeyCryptoError {
        super(manager, provider);
    }
    
    /**
     * The oid is not used. The superclass is built through its no-argument constructor, and
     * initialize is empty, so manager and provider are not kept by anything this class does.
     */
    public TElSRPPublicKeyCrypto(byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        TElSRPPublicKeyCrypto.this.initialize(manager, provider);
    }

    /**
     * The alg number is not used; it behaves like the oid constructor above.
     */
    public TElSRPPublicKeyCrypto(int alg, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        TElSRPPublicKeyCrypto.this.initialize(manager, provider);
    }

    /**
     * Passes the provider to the superclass constructor.
     */
    public TElSRPPublicKeyCrypto(TElCustomCryptoProvider provider)
    {
        super(provider);
    }
    
    /**
     * The oid is not used, and the provider goes only to the empty initialize.
     */
    public TElSRPPublicKeyCrypto( byte[] oid, TElCustomCryptoProvider provider)
    {
        TElSRPPublicKeyCrypto.this.initialize( provider);
    }

    /**
     * The alg number is not used, and the provider goes only to the empty initialize.
     */
    public TElSRPPublicKeyCrypto(int  alg, TElCustomCryptoProvider provider)
    {
        TElSRPPublicKeyCrypto.this.initialize( provider);
    }
    
    /**
     * Binds v to cls's create__fpcvirtualclassmethod__ taking a Class, hands that binding to pv
     * through fpcDeepCopy, and invokes pv, so the factory that runs is the one found on cls. Each
     * create overload below follows the same pattern with its own wrapper type and parameter list.
     */
    public static TElSRPPublicKeyCrypto create (java.lang.Class<?> cls)
    {
        CreateDefaultProc pv = new CreateDefaultProc();
        CreateDefaultProc v = new CreateDefaultProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
        v.fpcDeepCopy(pv);
        return pv.invoke();
    }
    
    /**
     * The signature array must match the target factory's parameters exactly, including the
     * leading Class, or the method lookup on cls finds nothing.
     */
    public  static TElSRPPublicKeyCrypto create (java.lang.Class<?> cls, int alg,TElCustomCryptoProvider provider)
    {
        CreateByAlgProc pv = new CreateByAlgProc();
        CreateByAlgProc v = new CreateByAlgProc(cls, "create__fpcvirtualclassmethod__", 
                                                 new Class[]{Class.class, int.class, TElCustomCryptoProvider.class});
        v.fpcDeepCopy(pv);
        return pv.invoke(alg, provider);
    }   

    /**
     * The lookup is by algorithm number, manager and provider; the factory it finds here ignores
     * the number.
     */
    public static TElSRPPublicKeyCrypto create (java.lang.Class<?> cls, int alg,
                                                TElCustomCryptoProviderManager manager,
                                                TElCustomCryptoProvider provider)
    {
        CreateByAlgManagedProc pv = new CreateByAlgManagedProc();
        CreateByAlgManagedProc v = new CreateByAlgManagedProc(cls, "create__fpcvirtualclassmethod__", 
                                                new Class[]{Class.class, int.class, 
                                                    TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
        v.fpcDeepCopy(pv);
        return pv.invoke(alg, manager, provider);
    }

    /**
     * Looks up the factory that takes only a provider.
     */
    public static TElSRPPublicKeyCrypto create (java.lang.Class<?> cls, TElCustomCryptoProvider provider)
    {
        CreateByProviderProc pv = new CreateByProviderProc();
        CreateByProviderProc v = new CreateByProviderProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class});
        v.fpcDeepCopy(pv);
        return pv.invoke(provider);
    }

    /**
     * Looks up the factory that takes a manager and provider, the only path here that reaches the
     * superclass's manager constructor.
     */
    public static TElSRPPublicKeyCrypto create (java.lang.Class<?> cls, TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider)
    {
        CreateByManagerProc pv = new CreateByManagerProc();
        CreateByManagerProc v = new CreateByManagerProc(cls, "create__fpcvirtualclassmethod__",
               new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
        v.fpcDeepCopy(pv);
        return pv.invoke(manager, provider);
    }    

    /**
     * Class.forName("[B") resolves to byte[].class; it is why this overload declares
     * ClassNotFoundException.
     */
    public static TElSRPPublicKeyCrypto create (java.lang.Class<?> cls,
                                                    byte[] oid,TElCustomCryptoProvider provider) throws java.lang.ClassNotFoundException
    {
        CreateByOidProc pv = new CreateByOidProc();
        CreateByOidProc v = new CreateByOidProc(cls,"create__fpcvirtualclassmethod__",
              new Class[]{Class.class, java.lang.Class.forName("[B"), TElCustomCryptoProvider.class});
        v.fpcDeepCopy(pv);
        return pv.invoke(oid, provider);
    }

    /**
     * Looks up the factory that takes an OID, a manager and a provider, naming byte[] in the same
     * way.
     */
    public static TElSRPPublicKeyCrypto create (java.lang.Class<?> cls, byte[] oid,
                                                TElCustomCryptoProviderManager manager, 
                                                TElCustomCryptoProvider provider) throws java.lang.ClassNotFoundException
    {
        CreateByOidManagedProc pv = new CreateByOidManagedProc();
        CreateByOidManagedProc v = new CreateByOidManagedProc(cls, "create__fpcvirtualclassmethod__",
                                       new Class[]{Class.class, java.lang.Class.forName("[B"),
                                                    TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
        v.fpcDeepCopy(pv);
        return pv.invoke(oid, manager, provider);
    }

    /**
     * Target of the manager-and-provider lookup; a construction error propagates as
     * EElPublicKeyCryptoError.
     */
    public static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(java.lang.Class<?> cls,
                                                       TElCustomCryptoProviderManager manager, 
                                                       TElCustomCryptoProvider provider) throws EElPublicKeyCryptoError
    {
        TElSRPPublicKeyCrypto result = new TElSRPPublicKeyCrypto(manager, provider);
        return result;
    }

    public  static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(java.lang.Class<?> c)
    {
        TElSRPPublicKeyCrypto result = new TElSRPPublicKeyCrypto();
        return result;
    }

    public  static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(java.lang.Class<?> c, TElCustomCryptoProvider provider)
    {
        TElSRPPublicKeyCrypto result = new TElSRPPublicKeyCrypto(provider);
        return result;
    }

    public  static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(java.lang.Class<?>  c, byte[] oid, TElCustomCryptoProvider provider)
    {
        TElSRPPublicKeyCrypto result = new TElSRPPublicKeyCrypto(oid, provider);
        return result;
    }

    public  static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(java.lang.Class<?> c,int alg,TElCustomCryptoProvider provider)
    {
        TElSRPPublicKeyCrypto result = new TElSRPPublicKeyCrypto(alg, provider);
        return result;
    }

    public  static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(java.lang.Class<?> c,int alg,
                                                       TElCustomCryptoProviderManager manager,
                                                       TElCustomCryptoProvider provider)
    {
        TElSRPPublicKeyCrypto result = new TElSRPPublicKeyCrypto(alg, manager, provider);
        return result;
    }

    public static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(java.lang.Class<?> c, byte[] oid, 
                                                       TElCustomCryptoProviderManager manager, 
                                                       TElCustomCryptoProvider provider)
    {
        TElSRPPublicKeyCrypto result = new TElSRPPublicKeyCrypto(oid, manager, provider);
        return result;
    }

    /**
     * Forwards to the base class with the class argument rather than returning the SRP description
     * directly.
     */
    static protected java.lang.String getDescription(java.lang.Class<?> c)
    {
        return TElPublicKeyCrypto.getDescription(c);
    }
                                                           
    static protected java.lang.String getName(java.lang.Class<?> c)
    {
        return TElPublicKeyCrypto.getName(c);
    }

    /**
     * Forwards to the base class with the class argument; the SRP check on the algorithm number is
     * in the __fpcvirtualclassmethod__ variant above.
     */
    static protected boolean isAlgorithmSupported(java.lang.Class<?> c,int alg)
    {
        return TElPublicKeyCrypto.isAlgorithmSupported(c,alg);
    }

    static protected boolean isAlgorithmSupported(java.lang.Class<?> c,byte[] oid)
    {
        return TElPublicKeyCrypto.isAlgorithmSupported(c,oid);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }


    /**
     * Wraps a bound factory taking a provider; invoke packs its argument into an Object array for
     * invokeObjectFunc and casts the result back to this class.
     */
    private static final class CreateByProviderProc extends org.freepascal.rtl.FpcBaseProcVarType
    {
        public CreateByProviderProc()
        {
        }

        public CreateByProviderProc(Object obj,String methodName,Class[] parSignatures)
        {
            super(obj,methodName,parSignatures);
        }

        public CreateByProviderProc(TMethod meth)
        {
            super(meth);
        }

        public final TElSRPPublicKeyCrypto invoke(TElCustomCryptoProvider CryptoProvider)
        {
            TElSRPPublicKeyCrypto result  = (TElSRPPublicKeyCrypto)invokeObjectFunc(new Object[] {CryptoProvider});

            return result;

        }
    }

    /**
     * Same wrapper for the factory taking an OID and a provider.
     */
    private static final class CreateByOidProc extends org.freepascal.rtl.FpcBaseProcVarType
    {
        public CreateByOidProc()
        {
        }

        public CreateByOidProc(Object obj,String methodName,Class[] parSignatures)
        {
            super(obj,methodName,parSignatures);
        }

        public CreateByOidProc(TMethod meth)
        {
            super(meth);
        }

        public final TElSRPPublicKeyCrypto invoke(byte[] OID,TElCustomCryptoProvider CryptoProvider)
        {
            TElSRPPublicKeyCrypto result  = (TElSRPPublicKeyCrypto)invokeObjectFunc(new Object[] {OID,CryptoProvider});

            return result;
        }
    }

    /**
     * Same wrapper for the factory taking an algorithm number and a provider; the int is boxed
     * into the argument array.
     */
    private static final class CreateByAlgProc extends org.freepascal.rtl.FpcBaseProcVarType
    {
        public CreateByAlgProc()
        {
        }

        public CreateByAlgProc(Object obj,String methodName,Class[] parSignatures)
        {
            super(obj,methodName,parSignatures);
        }

        public CreateByAlgProc(TMethod meth)
        {
            super(meth);
        }

        public final TElSRPPublicKeyCrypto invoke(int Alg,TElCustomCryptoProvider CryptoProvider)
        {
            TElSRPPublicKeyCrypto result  = (TElSRPPublicKeyCrypto)invokeObjectFunc(new Object[] {Alg,CryptoProvider});

            return result;
        }
    }

    /**
     * Same wrapper for the factory taking an OID, a manager and a provider.
     */
    private static final class CreateByOidManagedProc extends org.freepascal.rtl.FpcBaseProcVarType
    {
        public CreateByOidManagedProc()
        {
        }

        public CreateByOidManagedProc(Object obj,String methodName,Class[] parSignatures)
        {
            super(obj,methodName,parSignatures);
        }

        public CreateByOidManagedProc(TMethod meth)
        {
            super(meth);
        }

        public final TElSRPPublicKeyCrypto invoke(byte[] OID,TElCustomCryptoProviderManager Manager,TElCustomCryptoProvider CryptoProvider)
        {
            TElSRPPublicKeyCrypto result  = (TElSRPPublicKeyCrypto)invokeObjectFunc(new Object[] {OID,Manager,CryptoProvider});

            return result;
        }
    }

    /**
     * Same wrapper for the factory taking an algorithm number, a manager and a provider.
     */
    private static final class CreateByAlgManagedProc extends org.freepascal.rtl.FpcBaseProcVarType
    {
        public CreateByAlgManagedProc()
        {
        }

        public CreateByAlgManagedProc(Object obj,String methodName,Class[] parSignatures)
        {
            super(obj,methodName,parSignatures);
        }

        public CreateByAlgManagedProc(TMethod meth)
        {
            super(meth);
        }

        public final TElSRPPublicKeyCrypto invoke(int Alg,TElCustomCryptoProviderManager Manager,TElCustomCryptoProvider CryptoProvider)
        {
            TElSRPPublicKeyCrypto result  = (TElSRPPublicKeyCrypto)invokeObjectFunc(new Object[] {Alg,Manager,CryptoProvider});

            return result;
        }
    }

    /**
     * Same wrapper for the factory taking a manager and a provider.
     */
    private static final class CreateByManagerProc extends org.freepascal.rtl.FpcBaseProcVarType
    {
        public CreateByManagerProc()
        {
        }

        public CreateByManagerProc(Object obj,String methodName,Class[] parSignatures)
        {
            super(obj,methodName,parSignatures);
        }

        public CreateByManagerProc(TMethod meth)
        {
            super(meth);
        }

        public final TElSRPPublicKeyCrypto invoke(TElCustomCryptoProviderManager Manager,TElCustomCryptoProvider CryptoProvider)
        {
            TElSRPPublicKeyCrypto result  = (TElSRPPublicKeyCrypto)invokeObjectFunc(new Object[] {Manager,CryptoProvider});

            return result;
        }
    }

    /**
     * Same wrapper for the no-argument factory; invoke passes an empty argument array.
     */
    private static final class CreateDefaultProc extends org.freepascal.rtl.FpcBaseProcVarType
    {
        public CreateDefaultProc()
        {
        }

        public CreateDefaultProc(Object obj,String methodName,Class[] parSignatures)
        {
            super(obj,methodName,parSignatures);
        }

        public CreateDefaultProc(TMethod meth)
        {
            super(meth);
        }

        public final TElSRPPublicKeyCrypto invoke()
        {
            TElSRPPublicKeyCrypto result  = (TElSRPPublicKeyCrypto)invokeObjectFunc(new Object[] {});

            return result;
        }
    }
   

}
