/*
 * A retriever that accepts every location and gets certificates only by calling the handler stored
 * in FOnCertificateNeeded; it returns null when no handler code is set. create builds a procedure
 * variable bound by name to the class method create__fpcvirtualclassmethod__ on the given class
 * and invokes it, so the class passed in picks which factory runs. The event is kept by value: the
 * getter returns a fresh record filled from the field, and the setter copies into the field
 * instead of keeping the caller's record.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElFileCertificateRetriever extends TElCustomCertificateRetriever
{
	private static final class CreateRetrieverProcVar extends FpcBaseProcVarType
	{
		public CreateRetrieverProcVar() {}
		
		public CreateRetrieverProcVar(Object instance, String name, Class[] argTypes) { super(instance, name, argTypes); }
		
		public CreateRetrieverProcVar(TMethod aMethod) { super(aMethod); }
		
		public final TElFileCertificateRetriever invoke()
		{
			// Calls the bound method with no arguments and casts the returned object to this type.
			return (TElFileCertificateRetriever) this.invokeObjectFunc(new Object[0]);
		}
	}
	
	protected TSBCertificateRetrievalEvent FOnCertificateNeeded = new TSBCertificateRetrievalEvent();
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static TElFileCertificateRetriever create(Class<?> clazz)
	{
		TElFileCertificateRetriever.CreateRetrieverProcVar retriever = new TElFileCertificateRetriever.CreateRetrieverProcVar();
		
		// the virtual class method is resolved by name
		TElFileCertificateRetriever.CreateRetrieverProcVar procVar = new TElFileCertificateRetriever.CreateRetrieverProcVar(clazz, "create__fpcvirtualclassmethod__", new Class[]{
			java.lang.Class.class
		});
		// The bound method is copied into the empty variable, which is then invoked.
		procVar.fpcDeepCopy(retriever);
		return retriever.invoke();
	}
	
	public static TElFileCertificateRetriever create__fpcvirtualclassmethod__(Class<?> clazz)
	{
		TElFileCertificateRetriever result = new TElFileCertificateRetriever();
		return result;
	}
	
	@Override
	public boolean supportsLocation(TSBGeneralName NameType, String URI)
	{
		boolean result;
		result = true;
		return result;
	}
	
	@Override
	public TElX509Certificate retrieveCertificate(TElX509Certificate Certificate, TSBGeneralName NameType, String URL)
	{
		TElX509Certificate result = null;
		// With no handler code assigned, no certificate is retrieved and null is returned.
		if (((TSBCertificateRetrievalEvent)FOnCertificateNeeded).method.code != null)
		{
			result = ((TSBCertificateRetrievalEvent)FOnCertificateNeeded).invoke(this, Certificate, NameType, URL);
		}
		return result;
	}
	
	public TSBCertificateRetrievalEvent getOnCertificateNeeded()
	{
		TSBCertificateRetrievalEvent result = new TSBCertificateRetrievalEvent();
		FOnCertificateNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnCertificateNeeded(TSBCertificateRetrievalEvent value)
	{
		value.fpcDeepCopy(FOnCertificateNeeded);
	}
	
	public TElFileCertificateRetriever()
	{
	}
	
	public TElFileCertificateRetriever(TObject Owner)
	{
		super(Owner);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
