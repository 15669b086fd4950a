/*
 * Makes the secret and password length of its base public and sets them at construction, copying
 * the given secret. Destroy releases the secret array before base teardown. create reaches the
 * three-argument factory by name on a given class.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElOTPClient extends TElOTPClass
{
	protected int FHashAlgorithm;

	public TElOTPClient(byte[] KeySecret, int PasswordLength)
	{
		// The secret is copied, so later changes to the caller's array do not affect this client.
		FKeySecret = SBUtils.cloneArray(KeySecret);
		FPasswordLen = PasswordLength;
	}

	public TElOTPClient()
	{
		// Without arguments the secret starts as an empty array and the length as 0; the public
		// setters fill them in later.
		FKeySecret = SBUtils.emptyArray();
		FPasswordLen = 0;
	}

	public void Destroy()
	{
		byte[][] tempInput0 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempInput0, 0);
		tempInput0[0] = FKeySecret;
		SBUtils.releaseArray(tempInput0);
		FKeySecret = tempInput0[0];
		super.Destroy();
	}

	// Procedure variable that calls the virtual class constructor by name
	private static final class CreateProcVarType extends FpcBaseProcVarType
	{
		public CreateProcVarType()
		{
		}

		public CreateProcVarType(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateProcVarType(TMethod meth)
		{
			super(meth);
		}

		public final TElOTPClient invoke(byte[] KeySecret, int PasswordLength)
		{
			TElOTPClient result;
			result = (TElOTPClient)invokeObjectFunc(new Object[]{KeySecret, PasswordLength});
			return result;
		}
	}

	public static TElOTPClient create(Class<?> fpcObjClass, byte[] KeySecret, int PasswordLength) throws ClassNotFoundException
	{
		TElOTPClient result;
		CreateProcVarType pv;
		pv = new CreateProcVarType();
		// Class.forName("[B") yields byte[].class, so the lookup matches the factory's (Class,
		// byte[], int) signature. That call is also why create declares ClassNotFoundException.
		new CreateProcVarType(fpcObjClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), int.class}).fpcDeepCopy(pv);
		result = pv.invoke(KeySecret, PasswordLength);
		return result;
	}

	public static TElOTPClient create__fpcvirtualclassmethod__(Class<?> fpcObjClass, byte[] KeySecret, int PasswordLength)
	{
		TElOTPClient result;
		result = new TElOTPClient(KeySecret, PasswordLength);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public byte[] getKeySecret()
	{
		return super.getKeySecret();
	}

	public int getPasswordLen()
	{
		return FPasswordLen;
	}

	public void setKeySecret(byte[] Value)
	{
		super.setKeySecret(Value);
	}

	public void setPasswordLen(int Value)
	{
		FPasswordLen = Value;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
