/*
 * Thread whose execute hands all work to a TResourceGarbageCollector's threadProc. The collector
 * constructor passes true to TElThread, sets priority 2 and stores the collector, so threadProc
 * runs only once the thread is resumed through TElThread. The create path builds threads through
 * create__fpcvirtualclassmethod__ with only a CreateSuspended flag.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/*internal*/ class TResGarbColThread extends TElThread
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	protected TResourceGarbageCollector fResourceGarbageCollector;
	
	/**
	 * Passes true as the argument the boolean constructor below names CreateSuspended, so the
	 * thread is not meant to run before fResourceGarbageCollector is assigned.
	 */
	public TResGarbColThread(TResourceGarbageCollector AResourceGarbageCollector)
	{
		super(true);
		setPriority(2);
		fResourceGarbageCollector = AResourceGarbageCollector;
	}

	@Override
	public void execute()
	{
		// Needs fResourceGarbageCollector to be set. Only the collector constructor assigns it;
		// threads from the other constructors or from create have none.
		fResourceGarbageCollector.threadProc();
	}
	
	public TResGarbColThread() {/* no instance initializations */}

	public TResGarbColThread(boolean CreateSuspended) {
		super(CreateSuspended);
	}
	
	/**
	 * Binds create__fpcvirtualclassmethod__ on clazz and invokes it with CreateSuspended; the
	 * thread returned carries no collector.
	 */
	public static TResGarbColThread create(Class<?> clazz, boolean CreateSuspended)
	{
		CreateProcVarNoInit polyFunc = new CreateProcVarNoInit(); 
		(new CreateProcVarNoInit(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class})).fpcDeepCopy(polyFunc);
		return polyFunc.invoke(CreateSuspended);
	}
	
	public static TResGarbColThread create__fpcvirtualclassmethod__(Class<?> clazz, boolean CreateSuspended)
	{
		TResGarbColThread result = new TResGarbColThread(CreateSuspended);
		return result;
	}

	public static void fpc_init_typed_consts_helper()	{
	}
	
	// private
	private static final class CreateProcVarNoInit extends FpcBaseProcVarType
	{
		public CreateProcVarNoInit() { }
		public CreateProcVarNoInit(Object inst, String methodName, Class<?> [] argTypes) {super(inst, methodName, argTypes);}
		public CreateProcVarNoInit(TMethod meth) {super(meth);}
		
		public final TResGarbColThread invoke(boolean CreateSuspended) { return (TResGarbColThread)invokeObjectFunc(new Object[] {CreateSuspended}); }
	}
}
