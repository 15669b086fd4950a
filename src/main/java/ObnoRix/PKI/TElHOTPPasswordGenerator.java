/*
 * Turns a counter, or a moving factor of up to 8 bytes, into a decimal one-time password.
 * generatePassword(int) packs the counter big-endian into the low 4 of 8 bytes and hands it to
 * generatePassword(byte[]). That method checks the key, the length and the data, left-pads the
 * factor to 8 bytes, computes the HMAC chosen by FHashAlgorithm and truncates it. The key and
 * length come from the constructor or the setters, both of which copy the key, and Destroy
 * releases it.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBHMAC;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TMACSHA1Context;
import ObnoRix.Base.TMACSHA256Context;
import ObnoRix.Base.TMACSHA512Context;

import org.freepascal.rtl.TObject;

/**
 * Generates one-time passwords according to RFC 4226 (HOTP): an HMAC of the 8-byte moving factor
 * under the key secret, dynamically truncated to a 31-bit number and reduced to PasswordLen
 * decimal digits. The HMAC is HMAC-SHA1 unless FHashAlgorithm names HMAC-SHA256 or HMAC-SHA512.
 */
public class TElHOTPPasswordGenerator extends TObject
{
	protected byte[] FKeySecret;
	protected int FPasswordLen;
	protected int FHashAlgorithm;

	public TElHOTPPasswordGenerator()
	{
		this(SBUtils.emptyArray(), 0);
	}

	public TElHOTPPasswordGenerator(byte[] KeySecret, int PasswordLength)
	{
		super();
		FKeySecret = SBUtils.cloneArray(KeySecret);
		FPasswordLen = PasswordLength;
		// generatePassword accepts only 0x7301, 0x7303 and 0x7305 here; any other value makes it
		// throw.
		FHashAlgorithm = 0x7301 /* HMAC-SHA1 */;
	}

	@Override
	public void Destroy()
	{
		byte[][] keyRef = new byte[][] {FKeySecret};
		SBUtils.releaseArray(keyRef);
		FKeySecret = keyRef[0];
		super.Destroy();
	}

	public final void setKeySecret(byte[] Value)
	{
		FKeySecret = SBUtils.cloneArray(Value);
	}

	public final void setPasswordLen(int Value)
	{
		FPasswordLen = Value;
	}

	/** The password for a counter value (the moving factor as an 8-byte big-endian number). */
	public final String generatePassword(int Counter) throws EElOTPError
	{
		if (Counter < 0)
			throw new EElOTPError(SBOTPCommon.SB_OTP_ERROR_COUNTER_INCORRECT);
		byte[] Data = new byte[8];
		// Example: Counter 258 gives the bytes 00 00 00 00 00 00 01 02; negative counters were
		// rejected above, so the top bit is always 0.
		for (int i = 0; i < 4; i++)
			Data[7 - i] = (byte) (Counter >>> (8 * i));
		return generatePassword(Data);
	}

	/** The password for a moving factor of up to 8 bytes (big-endian, shorter ones zero-extended). */
	public String generatePassword(byte[] HashData) throws EElOTPError
	{
		if ((FKeySecret != null ? FKeySecret.length : 0) == 0)
			throw new EElOTPError(SBOTPCommon.SB_OTP_ERROR_KEY_EMPTY);
		if (FPasswordLen <= 0)
			throw new EElOTPError(SBOTPCommon.SB_OTP_ERROR_NO_PASSWORD_LENGTH);
		int Len = HashData != null ? HashData.length : 0;
		if (Len == 0)
			throw new EElOTPError(SBOTPCommon.SB_OTP_ERROR_DATA_EMPTY);
		if (Len > 8)
			throw new EElOTPError(SBOTPCommon.SB_OTP_ERROR_DATA_TOO_LONG);
		byte[] Factor = new byte[8];
		// Short factors are right-aligned: {0x01, 0x02} becomes six zero bytes followed by 01 02,
		// the same factor as counter 258.
		SBUtils.sbMove(HashData, 0, Factor, 8 - Len, Len);
		byte[] Mac;
		switch (FHashAlgorithm)
		{
			case 0x7301:
			{
				TMACSHA1Context Ctx = new TMACSHA1Context();
				SBHMAC.initializeMACSHA1(Ctx, FKeySecret);
				SBHMAC.hashMACSHA1(Ctx, Factor, 8);
				Mac = SBUtils.digestToByteArray160(SBHMAC.finalizeMACSHA1(Ctx));
				break;
			}
			case 0x7303:
			{
				TMACSHA256Context Ctx = new TMACSHA256Context();
				SBHMAC.initializeMACSHA256(Ctx, FKeySecret);
				SBHMAC.hashMACSHA256(Ctx, Factor, 0, 8);
				Mac = SBUtils.digestToByteArray256(SBHMAC.finalizeMACSHA256(Ctx));
				break;
			}
			case 0x7305:
			{
				TMACSHA512Context Ctx = new TMACSHA512Context();
				SBHMAC.initializeMACSHA512(Ctx, FKeySecret);
				SBHMAC.hashMACSHA512(Ctx, Factor, 0, 8);
				Mac = SBUtils.digestToByteArray512(SBHMAC.finalizeMACSHA512(Ctx));
				break;
			}
			default:
				throw new EElOTPError(SBOTPCommon.SB_OTP_ERROR_NOT_SUPPORTED_ALGORITHM);
		}
		// dynamic truncation (RFC 4226, 5.3)
		int Offset = Mac[Mac.length - 1] & 0x0F;
		// Offset is 0 to 15, so Offset+3 is at most 18 and stays inside even the 20-byte SHA-1
		// MAC; masking the first byte with 0x7F keeps Code below 2^31.
		long Code = ((Mac[Offset] & 0x7F) << 24 | (Mac[Offset + 1] & 0xFF) << 16 | (Mac[Offset + 2] & 0xFF) << 8 | (Mac[Offset + 3] & 0xFF)) & 0xFFFFFFFFL;
		// Below 10 digits, Code is reduced modulo 10^FPasswordLen, so Code 1284755224 at length 6
		// gives 755224; at 10 or more digits the full Code is used and only zero-padded.
		StringBuilder Result = new StringBuilder(Long.toString(FPasswordLen < 10 ? Code % (long) Math.pow(10, FPasswordLen) : Code));
		// Zero-pads on the left, so a remainder of 4321 at length 6 becomes 004321.
		while (Result.length() < FPasswordLen)
			Result.insert(0, '0');
		return Result.toString();
	}
}
