/*
 * Holds a local interface address, a port and a reuse-address flag, starting from an empty
 * address, port 0 and false. assign copies all three from another binding. create(Class) gets an
 * instance by looking up create__fpcvirtualclassmethod__ on the given class and invoking it
 * through VirtualClassMethodHolder.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElCustomSocketBinding extends TObject 
{
	protected String FLocalIntfAddress;

	protected int FPort;

	protected boolean FReuseAddress;

	public TElCustomSocketBinding()
	{
		super();
		FLocalIntfAddress = SBStrUtils.EmptyString;
		FPort = 0;
		FReuseAddress = false;
	}

	/**
	 * A null Source leaves every field unchanged.
	 */
	public void assign(TElCustomSocketBinding Source)
	{
		if (Source != null)
		{
				FLocalIntfAddress = Source.FLocalIntfAddress;
				FPort = Source.FPort;
				FReuseAddress = Source.FReuseAddress;
		}
	}

	/**
	 * The method is found by name on c with a single Class parameter, copied into pv and invoked,
	 * and the result is cast to this type.
	 */
	public static TElCustomSocketBinding create(Class<?> c) {
		VirtualClassMethodHolder pv;
		pv = new VirtualClassMethodHolder();
		new VirtualClassMethodHolder(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class}).fpcDeepCopy(pv);
		return pv.invoke();
	}

	public static TElCustomSocketBinding create__fpcvirtualclassmethod__(Class<?>  _self)
	{
		TElCustomSocketBinding result;
		result = new TElCustomSocketBinding();
		return result;
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getLocalIntfAddress()
	{
		return FLocalIntfAddress;
	}

	public int getPort()
	{
		return FPort;
	}

	public boolean getReuseAddress()
	{
		return FReuseAddress;
	}

	public void setLocalIntfAddress(String value)
	{
		FLocalIntfAddress = value;
	}

	public void setPort(int value)
	{
		FPort = value;
	}

	public void setReuseAddress(boolean value)
	{
		FReuseAddress = value;
	}

	private static final class VirtualClassMethodHolder extends FpcBaseProcVarType
	{
		public VirtualClassMethodHolder()
		{
			super();
		}

		public VirtualClassMethodHolder(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public VirtualClassMethodHolder(TMethod meth)
		{
			super(meth);
		}

		public final TElCustomSocketBinding invoke()
		{
			TElCustomSocketBinding result;
			result = (TElCustomSocketBinding)(invokeObjectFunc(new Object[0]));
			return result;
		}
	}

}
