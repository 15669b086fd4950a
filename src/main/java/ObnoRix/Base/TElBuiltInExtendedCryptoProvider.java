/*
 * Wraps the built-in crypto provider so that its symmetric crypto factory is a
 * TElBuiltInExtendedSymmetricCryptoFactory. It also keeps one shared default provider in the
 * static field SBCryptoProvBuiltInEx.BuiltInCryptoProvEx. The static create overloads bind a
 * procedure-variable holder to the matching create__fpcvirtualclassmethod__ by name and call it;
 * those class methods build a fresh provider with or without options.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElBuiltInExtendedCryptoProvider extends TElBuiltInCryptoProvider
{
    /**
     * Gets the factory from SBUtils.MemoryManager.acquireObject, keyed by the extended factory
     * class, rather than with new, and returns it typed as TObject.
     */
    protected TObject createSymmetricCryptoFactory()
    {
        TObject result;
        result = (TObject) SBUtils.MemoryManager.acquireObject(TElBuiltInExtendedSymmetricCryptoFactory.class);
        return result;
    }
    
    /**
     * The result does not depend on the instance this is called on. The first call builds the
     * shared provider with the no-argument constructor, and every later call returns that same
     * object.
     */
    public TElCustomCryptoProvider getDefaultInstance()
    {
        // Lazily creates the shared instance and registers it for global cleanup
        if (SBCryptoProvBuiltInEx.BuiltInCryptoProvEx == null)
        {
            SBCryptoProvBuiltInEx.BuiltInCryptoProvEx = new TElBuiltInExtendedCryptoProvider();
            SBUtils.registerGlobalObject(SBCryptoProvBuiltInEx.BuiltInCryptoProvEx);
        }
        return SBCryptoProvBuiltInEx.BuiltInCryptoProvEx;
    }
    
    public TElBuiltInExtendedCryptoProvider()
    {
    }
    
    public TElBuiltInExtendedCryptoProvider(TElCustomCryptoProviderOptions Options)
    {
        super(Options);
    }
    
    public static void setAsDefault__fpcvirtualclassmethod__(Class<?> classType)
    		throws EElCryptoProviderError
    {
    	// Hands both the requested class and this class to doSetAsDefault, which may throw
    	// EElCryptoProviderError.
    	TElCustomCryptoProvider.doSetAsDefault(classType, TElBuiltInExtendedCryptoProvider.class);
    }
    
    /**
     * Procedure-variable wrapper for a method bound by name; invoke calls it and casts the
     * returned object to this provider type.
     */
    private static final class CreateHolder
    extends FpcBaseProcVarType
    {
    	public CreateHolder()
    	{
    	}
    	
	    public CreateHolder(final Object inst, final String methodName, final Class<?> [] argTypes)
	    {
	    	super(inst, methodName, argTypes);
	    }
	    
	    public CreateHolder(final TMethod meth)
	    {
	    	super(meth);
	    }
	    
	    public final TElBuiltInExtendedCryptoProvider invoke()
	    {
	    	return (TElBuiltInExtendedCryptoProvider) invokeObjectFunc(new Object[]{});
	    }
    }
    
    // Dispatches to create__fpcvirtualclassmethod__ of the given class by reflection
    @SuppressWarnings({"unchecked"})
    public static TElBuiltInExtendedCryptoProvider create(Class<?> classType)
    {
    	// The holder starts unbound. A temporary bound to classType and the one-Class-parameter
    	// signature is deep-copied into it before it is invoked.
    	CreateHolder holder = new CreateHolder();
    	new CreateHolder(classType, "create__fpcvirtualclassmethod__",
    			new Class<?> [] {Class.class}).fpcDeepCopy(holder);
    	return holder.invoke();
    }
    
    @SuppressWarnings({"unchecked"})
    public static TElBuiltInExtendedCryptoProvider create__fpcvirtualclassmethod__(Class<?> classType)
    {
    	TElBuiltInExtendedCryptoProvider result;
    	// classType plays no part here: the result is always this exact class, built without
    	// options.
    	result = new TElBuiltInExtendedCryptoProvider();
    	return result;
    }
    
    private static final class CreateWithOptionsHolder
    extends FpcBaseProcVarType
    {
    	public CreateWithOptionsHolder()
    	{
    	}
    	
	    public CreateWithOptionsHolder(final Object inst, final String methodName, final Class<?> [] argTypes)
	    {
	    	super(inst, methodName, argTypes);
	    }
	    
	    public CreateWithOptionsHolder(final TMethod meth)
	    {
	    	super(meth);
	    }
	    
	    public final TElBuiltInExtendedCryptoProvider invoke(TElCustomCryptoProviderOptions options)
	    {
	    	return (TElBuiltInExtendedCryptoProvider) invokeObjectFunc(new Object[]{options});
	    }
    }
    
    // Dispatches to create__fpcvirtualclassmethod__ of the given class by reflection
    @SuppressWarnings({"unchecked"})
    public static TElBuiltInExtendedCryptoProvider create(Class<?> classType,
    		TElCustomCryptoProviderOptions Options)
    {
    	// Same pattern as the no-option create, but the looked-up signature is (Class,
    	// TElCustomCryptoProviderOptions), and Options is the argument passed on invoke.
    	CreateWithOptionsHolder holder = new CreateWithOptionsHolder();
    	new CreateWithOptionsHolder(classType, "create__fpcvirtualclassmethod__",
    			new Class<?> [] {Class.class, TElCustomCryptoProviderOptions.class}).fpcDeepCopy(holder);
    	return holder.invoke(Options);
    }
    
    @SuppressWarnings({"unchecked"})
    public static TElBuiltInExtendedCryptoProvider create__fpcvirtualclassmethod__(Class<?> classType, 
    		TElCustomCryptoProviderOptions Options)
    {
    	TElBuiltInExtendedCryptoProvider result;
    	// classType is again ignored; Options goes straight to the inherited options constructor.
    	result = new TElBuiltInExtendedCryptoProvider(Options);
    	return result;
    }
    
    @SuppressWarnings({"unused", "unchecked"})
    public static void	fpc_init_typed_consts_helper()
    {
    }
    
    static
    {
    	// Runs the empty typed-constant helper once, when the class loads.
    	fpc_init_typed_consts_helper();
    }
    
	@SuppressWarnings({"unused", "unchecked"})
    public static void setAsDefault(
        Class<?> classType)
    {
        // Delegates to the parent's plain setAsDefault rather than to this class's
        // __fpcvirtualclassmethod__ variant, and declares no checked exception.
        TElBuiltInCryptoProvider.setAsDefault(classType);
    }
    
    
}
