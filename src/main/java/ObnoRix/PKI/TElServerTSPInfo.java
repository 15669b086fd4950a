/*
 * Extends TElTSPInfo with a hash-algorithm value that can be read here but has no setter in this
 * class, so only this class, its subclasses or same-package code can assign FHashAlgorithm. The
 * accuracy, nonce, TSA name and time accessors each call the superclass version and return or pass
 * on its value unchanged. create routes through CreateProc to create__fpcvirtualclassmethod__ to
 * build an instance.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElGeneralName;
import ObnoRix.Base.TElTSPInfo;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElServerTSPInfo extends TElTSPInfo
{
	/**
	 * The constructor leaves this at Java's default of 0, and getHashAlgorithm returns it as is.
	 */
	protected int FHashAlgorithm;
	
	public TElServerTSPInfo() {
		super();
	}
	
	public static TElServerTSPInfo create(Class<? extends TElServerTSPInfo> typecls)
	{
		final CreateProc proc = new CreateProc();
		new CreateProc(typecls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(proc);
		return proc.invoke();
	}
	
	public static TElServerTSPInfo create__fpcvirtualclassmethod__(Class<? extends TElServerTSPInfo> cls)
	{
		TElServerTSPInfo result;
		result = new TElServerTSPInfo();
		return result;
	}
	
	public int getHashAlgorithm()
	{
		int result;
		result = FHashAlgorithm;
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Runs the empty typed-constant helper once, when the class is loaded.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public int getAccuracyMicro()
	{
		int result;
		result = super.getAccuracyMicro();
		return result;
	}
	
	public int getAccuracyMilli()
	{
		int result;
		result = super.getAccuracyMilli();
		return result;
	}
	
	public int getAccuracySec()
	{
		int result;
		result = super.getAccuracySec();
		return result;
	}
	
	public byte[] getNonce()
	{
		byte[] result;
		result = super.getNonce();
		return result;
	}
	
	public TElGeneralName getTSAName()
	{
		TElGeneralName result;
		result = super.getTSAName();
		return result;
	}
	
	public Date getTime()
	{
		Date result;
		result = super.getTime();
		return result;
	}
	
	public void setAccuracyMicro(int value)
	{
		super.setAccuracyMicro(value);
	}
	
	public void setAccuracyMilli(int value)
	{
		super.setAccuracyMilli(value);
	}
	
	public void setAccuracySec(int value)
	{
		super.setAccuracySec(value);
	}
	
	public void setTime(Date value)
	{
		super.setTime(value);
	}
	
	private static final class CreateProc extends FpcBaseProcVarType
	{
		public CreateProc() {}
		public CreateProc(Object instance, String methodName, Class[] parameterTypes)
		{
			super(instance, methodName, parameterTypes);
		}
		public CreateProc(TMethod value)
		{
			super(value);
		}
		/**
		 * Casts the factory result; invokeObjectFunc is passed no arguments.
		 */
		public TElServerTSPInfo invoke()
		{

			return (TElServerTSPInfo)(invokeObjectFunc(new Object[] {}));
		}
	}

}
