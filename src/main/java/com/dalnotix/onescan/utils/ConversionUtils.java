/*
 * Converts between byte arrays and Base64 text using Android's Base64 codec with its DEFAULT
 * flags.
 */
package com.dalnotix.onescan.utils;

import android.util.Base64;

public class ConversionUtils
{
	public static String toBase64String(byte[] bytes)
	{
		return(new String(Base64.encode(bytes, Base64.DEFAULT)));
	}

	public static byte[] fromBase64String(String text)
	{
		return(Base64.decode(text, Base64.DEFAULT));
	}
}
