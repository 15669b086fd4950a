package ObnoRix.PKI;

import ObnoRix.Base.SBEncoding;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * Provides the(static) password generation routines. This component generates one-time passwords according to
 * RFC 6238.
 * Basic steps: <ul><li>/set the key secret.<li>/choose hash algorithm.<li>/choose password length.<li>/choose time interval.<li>/use and re-use generatePassword. </ul>
 */
public class TElTOTPPasswordGenerator extends TElHOTPPasswordGenerator
{
	protected int FTimeInterval;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElTOTPPasswordGenerator(byte[] KeySecret, int PasswordLength)
	{
		super(KeySecret, PasswordLength);
		this.FTimeInterval = 30;
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	protected final boolean isAlgorithmSupported(int Algorithm)
	{
		boolean result = false;
		// Only indexes 0 to 2 of SB_TOTP_SUPPORTED_ALGORITHMS are checked, so the table must hold
		// at least three entries.
		for (int i = 0; i <= 2; i++)
		{
			if (SBOTPCommon.SB_TOTP_SUPPORTED_ALGORITHMS[i] == Algorithm)
			{
				result = true;
				return result;
			}
		}
		return result;
	}

	/**
	 * Generates one-time password. Generates password for the given time and date.
	 * 
	 * @return Password.
	 */
	public final String generatePassword(Date Time) throws EElOTPError
	{
		String result = SBStrUtils.EmptyString;
		// An unsupported algorithm throws EElOTPError before any counter is built.
		if (!this.isAlgorithmSupported(this.FHashAlgorithm))
		{

			throw new EElOTPError("Algorithm is not supported");
		}

		SBUtils.dateTimeFromOADate(25569.0);
		// time step counter: seconds since the epoch divided by the interval
		double value2 = Time.getTime() / 1000.0;
		// Floors to whole seconds. For example, 59.6 s becomes 59, and with
		// a 30-second interval that gives step 1.
		long value3 = (long)(Math.floor(value2));
		// Long division truncates toward zero. An interval of 0 throws ArithmeticException.
		value3 /= this.FTimeInterval;
		// The 16 hex digits decode to an 8-byte big-endian counter. Step 2 gives
		// "0000000000000002", which is seven zero bytes followed by 02.
		String value4 = SBUtils.intToHex((int)value3, 16);
		byte[] HashData = SBEncoding.base16DecodeString(value4);

		// The counter bytes become the moving factor for the inherited HOTP generation.
		result = super.generatePassword(HashData);
		return result;
	}

	public static TElTOTPPasswordGenerator create(Class<? extends TElTOTPPasswordGenerator> c, byte[] KeySecret, int PasswordLength) throws ClassNotFoundException
	{
		TElTOTPPasswordGenerator.VirtualClassMethodPv pv = new TElTOTPPasswordGenerator.VirtualClassMethodPv();
		(new TElTOTPPasswordGenerator.VirtualClassMethodPv(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B"), Integer.TYPE })).fpcDeepCopy(pv);
		return pv.invoke(KeySecret, PasswordLength);
	}

	public static TElTOTPPasswordGenerator create__fpcvirtualclassmethod__(Class<? extends TElTOTPPasswordGenerator> c, byte[] KeySecret, int PasswordLength)
	{
		TElTOTPPasswordGenerator result = new TElTOTPPasswordGenerator(KeySecret, PasswordLength);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	/**
	 * Hash algorithm used to generate the TOTP.
	 */
	public int getHashAlgorithm()
	{
		return this.FHashAlgorithm;
	}

	public void setHashAlgorithm(int Value)
	{
		this.FHashAlgorithm = Value;
	}

	/**
	 * TOTP time interval length (in seconds).
	 */
	public int getTimeInterval()
	{
		return this.FTimeInterval;
	}

	public void setTimeInterval(int Value)
	{
		this.FTimeInterval = Value;
	}
	
	/**  An overloaded class-specific constructor. 
	   * This constructor creates an instance of the TElTOTPPasswordGenerator object.  */
	public TElTOTPPasswordGenerator()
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

		public final TElTOTPPasswordGenerator invoke(byte[] KeySecret, int PasswordLength)
		{
			TElTOTPPasswordGenerator result = (TElTOTPPasswordGenerator)invokeObjectFunc(new Object[] { KeySecret, PasswordLength });
			return result;
		}

	}

}
