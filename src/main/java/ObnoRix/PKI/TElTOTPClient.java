package ObnoRix.PKI;

import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Provides the(static) password generation routines. 
 * This component generates one-time passwords according to RFC 6238.
 * Basic steps:
 * <ul><li>/set the key secret.
 * <li>/choose hash algorithm.
 * <li>/choose password length.
 * <li>/choose time interval.
 * <li>/use and re-use generatePassword.
 *  </ul>
 */
public class TElTOTPClient extends TElOTPClient
{
	protected int FTimeInterval;
	TElTOTPPasswordGenerator FTOTPPasswordGenerator;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Takes the hash algorithm and a 30-second interval as this class's defaults. The generator
	 * starts with the same secret and length.
	 */
	public TElTOTPClient(byte[] KeySecret, int PasswordLength)
	{
		super(KeySecret, PasswordLength);
		this.FHashAlgorithm = 29441;
		this.FTimeInterval = 30;
		this.FTOTPPasswordGenerator = new TElTOTPPasswordGenerator(KeySecret, PasswordLength);
	}

	@Override
	public void Destroy()
	{
		// freeAndNil clears the array slot, and the result is written back, so the field holds the
		// slot's cleared value before the inherited Destroy runs.
		Object temp1[] = {this.FTOTPPasswordGenerator};
		SBUtils.freeAndNil(temp1);
		this.FTOTPPasswordGenerator = (TElTOTPPasswordGenerator)(temp1[0]);
		super.Destroy();
	}

	/**
	 *  Generates one-time password.
	 *  Generates password for the given time and date.
	 *  @return Password.
	 */
	public final String getPassword(Date Time) throws EElOTPError
	{
		String result = SBStrUtils.EmptyString;
		
		// All four settings are pushed into the generator before every call. Setter changes on
		// this client therefore apply to the next password without rebuilding the generator.
		this.FTOTPPasswordGenerator.setKeySecret(this.FKeySecret);
		this.FTOTPPasswordGenerator.setPasswordLen(this.FPasswordLen);
		this.FTOTPPasswordGenerator.setHashAlgorithm(this.FHashAlgorithm);
		this.FTOTPPasswordGenerator.setTimeInterval(this.FTimeInterval);
		result = this.FTOTPPasswordGenerator.generatePassword(Time);
		return result;
	}

	/**
	 *  Generates one-time password.
	 *  Generates password for current time and date.
	 *  @return Password.
	 */
	public final String getPassword() throws EElOTPError
	{
		String result = SBStrUtils.EmptyString;
		
		// The no-argument form always uses the current UTC time.
		Date value1 = SBUtils.utcNow();
		result = this.getPassword(value1);
		return result;
	}

	
	
	/**
	 * Hash algorithm used to generate the TOTP.
	 */
	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}
	
	public void setHashAlgorithm(int newValue)
	{
		FHashAlgorithm = newValue;
	}

	/**
	 * TOTP time interval length (in seconds).
	 */
	public int getTimeInterval()
	{
		return FTimeInterval;
	}
	
	public void setTimeInterval(int newValue)
	{
		FTimeInterval = newValue;
	}


	public TElTOTPClient() 
	{
	}
	
	public static TElTOTPClient create(Class<?> c, byte[] KeySecret, int PasswordLength) throws ClassNotFoundException
	{
		TElTOTPClient.VirtualClassMethodPv pv = new TElTOTPClient.VirtualClassMethodPv();
		(new TElTOTPClient.VirtualClassMethodPv(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B"), Integer.TYPE })).fpcDeepCopy(pv);
		return pv.invoke(KeySecret, PasswordLength);
	}

	public static TElTOTPClient create__fpcvirtualclassmethod__(Class<?> c, byte[] KeySecret, int PasswordLength) 
	{
		TElTOTPClient result = new TElTOTPClient(KeySecret, PasswordLength);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	private static final class VirtualClassMethodPv extends FpcBaseProcVarType
	{
		public VirtualClassMethodPv()
		{
			super();
		}
	
	
		public VirtualClassMethodPv(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
	
	
		public VirtualClassMethodPv(TMethod meth)
		{
			super(meth);
		}
	
	
		public final TElTOTPClient invoke(byte[] KeySecret, int PasswordLength)
		{
			TElTOTPClient result = (TElTOTPClient)invokeObjectFunc(new Object[] { KeySecret, PasswordLength });
			return result;
		}

		
	}
}
