package ObnoRix.Base;

import java.io.UnsupportedEncodingException;

/**
* Class to handle character set conversions. Implements a platform-specific string converter, according to platform capabilities.
*/
public class TElPlatformStringConverter extends TElStringConverter{

	@Override
	public void setDefCharset(String Value) {
		// Only stores the name. No check is made here that such a charset exists.
		FDefCharset = Value;
	}
	
	/**
	* Converts a string to UTF-8 bytes.
	*/
	@Override
	public byte [] strToUtf8(String str) throws UnsupportedEncodingException 
	{
		byte [] result;
		result = SBUtils.getBytesUTF8Str(str);
		return result;
	}

	/**
	* Converts UTF-8 bytes to a string.
	*/
	@Override
	public String utf8ToStr(byte[] buf2) 
	{
		String result;
		// A null array is passed on with length 0.
		result = SBUtils.getStringUTF8(buf2, 0, (buf2 != null) ? buf2.length : 0);
		return result;
	}

	/**
	* Converts string to wide string.
	*/
	@Override
	public byte[] strToWideStr(String str) throws UnsupportedEncodingException 
	{
		byte[] result;
		// Wide strings here are UTF-16 little-endian.
		result = SBUtils.getBytesUTF16LEStr(str);
		return result;
	}

	/**
	* Converts wide string to string.
	*/
	@Override
	public String wideStrToStr(byte[] str_data) 
	{
		String result;
		result = SBUtils.getStringUTF16LE(str_data, 0, (str_data != null) ? str_data.length : 0);
		return result;
	}
	
	/**
	* Encodes string.
	*/
	public final byte [] encodeStr(String str, String encoding) throws UnsupportedEncodingException
	{
		byte[] bufRes;
		// An unknown encoding name throws UnsupportedEncodingException. A null str throws
		// NullPointerException.
		bufRes = SBUtils.jByteArrayToByteArray( str.getBytes(encoding) );
		return bufRes;
	}
	
	/**
	* Encodes string as UTF-8.
	*/
	public final byte [] encodeStr(String str, int encoding) throws UnsupportedEncodingException
	{
		byte[] bufRes;
		// The integer argument is ignored; the output is always UTF-8.
		bufRes = SBUtils.jByteArrayToByteArray( str.getBytes("utf-8") );
		return bufRes;
	}
	
	/**
	* Decodes string.
	*/
	public final String decodeStr(byte [] str, String encoding) throws UnsupportedEncodingException
	{
		String ret;
		// An unknown encoding name throws UnsupportedEncodingException.
		ret = new String( SBUtils.byteArrayToJByteArray( str), encoding );
		return ret;
	}
	
	/**
	* Decodes string as UTF-8.
	*/
	public final String decodeStr(byte [] str, int encoding) throws UnsupportedEncodingException
	{
		String ret;
		// The integer argument is ignored; the input is always read as UTF-8.
		ret = new String( SBUtils.byteArrayToJByteArray( str), "utf-8" );
		return ret;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
		
	public static void fpc_init_typed_consts_helper()
	{
	}

}
