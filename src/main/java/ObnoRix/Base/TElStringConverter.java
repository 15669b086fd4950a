/*
 * Holds a default charset name and exposes UTF-8 and wide-string conversions, but every conversion
 * method and the charset setter throw EElUnicodeError, saying the Unicode module has not been
 * initialized. Only getDefCharset returns a value: the field's initial empty string, since no
 * shown code assigns it.
 */
package ObnoRix.Base;

import java.io.UnsupportedEncodingException;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElStringConverter extends TObject
{
	protected String FDefCharset = "";

	/**
	 * Always throws, so FDefCharset is never changed through this setter.
	 */
	public void setDefCharset(String Value) throws EElUnicodeError
	{
		throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
	}

	/**
	 * The result is set to zero length and then the method throws anyway, so callers never get a
	 * byte array back.
	 */
	public byte[] strToUtf8(String Source) throws EElUnicodeError, UnsupportedEncodingException
	{
		byte[] result = new byte[0];
		byte[][] __r0 = new byte[1][];
		system.fpc_initialize_array_dynarr(__r0, 0);
		__r0[0] = result;
		SBUtils.setLength(__r0, 0);
		result = __r0[0];
		throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
	}

	/**
	 * Throws on every call, whatever Source holds.
	 */
	public String utf8ToStr(byte[] Source) throws EElUnicodeError
	{
		throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
	}

	/**
	 * Like strToUtf8, it sizes an empty result and then always throws.
	 */
	public byte[] strToWideStr(String Source) throws EElUnicodeError, UnsupportedEncodingException
	{
		byte[] result = new byte[0];
		byte[][] __r0 = new byte[1][];
		system.fpc_initialize_array_dynarr(__r0, 0);
		__r0[0] = result;
		SBUtils.setLength(__r0, 0);
		result = __r0[0];
		throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
	}

	/**
	 * Throws on every call, whatever Source holds.
	 */
	public String wideStrToStr(byte[] Source) throws EElUnicodeError
	{
		throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
	}

	public String getDefCharset()
	{
		return FDefCharset;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
