package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * Provides the(static) password generation routines. 
 * This component checks that password is valid according to RFC 6238.
 * Basic steps:
 * <ul><li>/assign users to OTP storage.
 * <li>/check that password is valid.
 * <li>/use and re-use generatePassword.
 *  </ul>
 */
public class TElTOTPServer extends TElOTPServer
{
	 /**
	  * One generator is reused for every check. Its key, length, interval and algorithm are
	  * overwritten from the user being checked on each call.
	  */
	 TElTOTPPasswordGenerator FTOTPPasswordGenerator;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElTOTPServer(TElOTPUserStorage OTPUserStorage)
	{
		super(OTPUserStorage);
		// Starts with an empty secret and zero length. Both are replaced from the user before any
		// password is generated.
		byte[] KeySecret = SBUtils.emptyArray();
		int PasswordLength = 0;
		this.FTOTPPasswordGenerator = new TElTOTPPasswordGenerator(KeySecret, PasswordLength);
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	/**
	 *  Checks that password is valid.
	 *  <p>Method checks that password is valid against given user Id and the given time and date.</p>
	 *  <p>Method accept delta for the TOTP.</p>
	 *  <p>For example, delta = 2 means that  password with time difference <= 
	 *  2 * {@see TElTOTPPasswordGenerator#setTimeInterval(int) TimeInterval}
	 *  will  be accepted.</p>  
	 *  @return True if the password is valid.
	 */
	public final boolean isPasswordValid(String UserId, String Password, Date Time) throws EElOTPError
	{
		boolean result = false;
		
		boolean FindUser = false;
		// A missing or empty storage is reported by exception, not by returning false.
		if (this.FOTPUserStorage == null)
		{
			
			throw new EElOTPError("User storage is not set");
		}
		
		if (this.FOTPUserStorage.getCount() == 0)
		{
		
			throw new EElOTPError("User storage is empty");
		}
		
		int i = 0;
		
		// A user matches only if both its ID and its class name "TOTPUser" match, and the first
		// match wins. Other OTP user types with the same ID are skipped, and the casts below rely
		// on this name check.
		for (i = 0; i < this.FOTPUserStorage.getCount(); i++)
		{
			
			if ((system.fpc_unicodestr_compare_equal(this.FOTPUserStorage.getUsers(i).FUserID, UserId) == 0)  &&  (system.fpc_unicodestr_compare_equal(TElOTPUser.getName(this.FOTPUserStorage.getUsers(i).getClass()), "TOTPUser") == 0))
			{
				FTOTPPasswordGenerator.setPasswordLen(this.FOTPUserStorage.getUsers(i).FPasswordLen);
				FTOTPPasswordGenerator.setKeySecret(this.FOTPUserStorage.getUsers(i).FKeySecret);
				FTOTPPasswordGenerator.setTimeInterval(((TElTOTPUser)this.FOTPUserStorage.getUsers(i)).FTimeInterval);
				FTOTPPasswordGenerator.setHashAlgorithm(((TElTOTPUser)this.FOTPUserStorage.getUsers(i)).FHashAlgorithm);
				FindUser  = true;
				break;
			}
		}


		// An unknown user ID throws rather than returning false.
		if (!FindUser)
		{
			
			throw new EElOTPError("User is not found in storage");
		}
		
		// The exact time step is tried first, with an exact string comparison.
		if (system.fpc_unicodestr_compare_equal(FTOTPPasswordGenerator.generatePassword(Time), Password) == 0)
		{
			result = true;
		}
		
		// With FDelta = 2 and a 30-second interval, the offsets tried are +30, -30, +60 and -60
		// seconds. The search stops at the first match, so there are at most 2*FDelta+1
		// generations.
		if ((!result) && (FDelta > 0))
		{
			for (i = 1; i <= FDelta; i++ )
			{
				if (system.fpc_unicodestr_compare_equal(FTOTPPasswordGenerator.generatePassword(SBUtils.dateTimeAddSeconds(Time, FTOTPPasswordGenerator.getTimeInterval() * i)), Password) == 0)
				{
					return true;
				}
				
				if (system.fpc_unicodestr_compare_equal(FTOTPPasswordGenerator.generatePassword(SBUtils.dateTimeAddSeconds(Time, FTOTPPasswordGenerator.getTimeInterval() * (-i))), Password) == 0)
				{
					return true;
				}
			}
		}
		
		return result;
	}

	
	/**
	 *  Checks that password is valid.
	 *  <p>Method checks that password is valid against given user Id and current time and date.</p>
	 *  <p>Method accept delta for the TOTP.</p>
	 *  <p>For example, delta = 2 means that  password with time difference <= 
	 *  2 * {@see TElTOTPPasswordGenerator#setTimeInterval(int) TimeInterval}
	 *  will  be accepted.</p>  
	 *  @return True if the password is valid.
	 */
	public final boolean isPasswordValid(String UserId, String Password) throws EElOTPError
	{
		boolean result = false;
		// Uses the current UTC time.
		Date value1 = SBUtils.utcNow();
		result = isPasswordValid(UserId, Password, value1);
		return result;
	}
	
	
	
	
	
	/**
	 *  Checks that password is valid.
	 *  <p>Method checks that password is valid against given user and the given time and date.</p>
	 *  <p>Method accept delta for the TOTP.</p>
	 *  <p>For example, delta = 2 means that  password with time difference <= 
	 *  2 * {@see TElTOTPPasswordGenerator#setTimeInterval(int) TimeInterval}
	 *  will  be accepted.</p>  
	 *  
	 *  @return True if the password is valid.
	 */
	public final boolean isPasswordValid(TElTOTPUser User, String Password, Date Time) throws EElOTPError
	{
		// Uses the given user directly, with no storage lookup and no type-name check. A null User
		// throws NullPointerException here.
		boolean result = false;
		
		
		FTOTPPasswordGenerator.setKeySecret(User.FKeySecret);
		FTOTPPasswordGenerator.setPasswordLen(User.FPasswordLen);
		FTOTPPasswordGenerator.setTimeInterval(User.FTimeInterval);
		FTOTPPasswordGenerator.setHashAlgorithm(User.FHashAlgorithm);
		
		if (system.fpc_unicodestr_compare_equal(FTOTPPasswordGenerator.generatePassword(Time), Password) == 0)
		{
			result = true;
		}
		
		// The same widening window as the user-ID form: nearest steps first, later steps before
		// earlier ones.
		if ((!result) && (FDelta > 0))
		{
			for (int i = 1;i <= FDelta; i++ )
			{
				if (system.fpc_unicodestr_compare_equal(FTOTPPasswordGenerator.generatePassword(SBUtils.dateTimeAddSeconds(Time, FTOTPPasswordGenerator.getTimeInterval() * i)), Password) == 0)
				{
					return true;
				}
				
				if (system.fpc_unicodestr_compare_equal(FTOTPPasswordGenerator.generatePassword(SBUtils.dateTimeAddSeconds(Time, FTOTPPasswordGenerator.getTimeInterval() * -i)), Password) == 0)
				{
					return true;
				}
			}
		}
		
		return result;
	}

	
	
	
	/**
	 *  Checks that password is valid.
	 *  <p>Method checks that password is valid against given user and current time and date.</p> 
	 *  @return True if the password is valid.
	 */
	public final boolean isPasswordValid(TElTOTPUser User, String Password) throws EElOTPError
	{
		
		boolean result = false;
		// Uses the current UTC time.
		Date value1 = SBUtils.utcNow();
		result = isPasswordValid(User, Password, value1);
		return result;
	}

	
	
	public TElTOTPServer()
	{
		this.FTOTPPasswordGenerator = new TElTOTPPasswordGenerator(SBUtils.emptyArray(), 0);
		
		
	}
	
	public static TElTOTPServer create(Class<?> c, TElOTPUserStorage OTPUserStorage)
	{
		TElTOTPServer.VirtualClassMethodPv pv = new TElTOTPServer.VirtualClassMethodPv();
		(new TElTOTPServer.VirtualClassMethodPv(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElOTPUserStorage.class })).fpcDeepCopy(pv);
		return pv.invoke(OTPUserStorage);
		}

	public static TElTOTPServer create__fpcvirtualclassmethod__(Class<?> c, TElOTPUserStorage OTPUserStorage)
	{
	
		TElTOTPServer result = new TElTOTPServer(OTPUserStorage);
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


		public final TElTOTPServer invoke(TElOTPUserStorage OTPUserStorage)
		{
			TElTOTPServer result = (TElTOTPServer)invokeObjectFunc(new Object[] { OTPUserStorage });
			return result;
		}

	}
}
