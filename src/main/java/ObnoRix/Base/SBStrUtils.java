package ObnoRix.Base;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.UnknownFormatConversionException;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

/**
 * Description:
 * Contains string-related utility functions.
 */
public final class SBStrUtils
{
	public static final short CP_UTF8 = (short)65001;
	public static TElStringConverter G_StringConverter;

	static final byte SLASH = 47;

	public static byte[] trailingBytesForUTF8 = new byte[256];

	/**
	 * Specifies English three-letter month abbreviations in uppercase.
	 */
	static String[] MonthStrUpper;

	/**
	 * Specifies English three-letter week day abbreviations in uppercase.
	 */
	static String[] DayOfWeekStrUpper;

	/**
	 * Specifies English three-letter month abbreviations.
	 */
	static String[] MonthStr;

	/**
	 * Specifies English three-letter week day abbreviations.
	 */
	static String[] DayOfWeekStr;
	public static int UNI_REPLACEMENT_CHAR;
	public static int UNI_MAX_BMP;
	public static int UNI_MAX_UTF16;
	public static int halfShift;
	public static int halfBase;
	public static int halfMask;
	public static int UNI_SUR_HIGH_START;
	public static int UNI_SUR_HIGH_END;
	public static int UNI_SUR_LOW_START;
	public static int UNI_SUR_LOW_END;
	public static String EmptyString;
	static int DateDelta;

	/**
	 * Prefixes input string with the given number of 'Value's.
	 * @param S Input string.
	 * @param Count Number of chars to insert.
	 * @param Value Char to prefix with.
	 * @return New string with specified number of 'Value's at the beginning.
	 */
	public static final String prefixString(String S, int Count, char Value)
	{
		StringBuilder SB = new StringBuilder((S == null ? 0 : S.length()) + Count);
		if (Count > 0)
		{
			int last = Count + 1 - 1;
			int pos = 1;
			if (last >= pos)
			{
				pos--;
				do
				{
					pos++;
					SB.append(Value);
				} while (last > pos);
			}
		}


		SB.append(S);

		return SB.toString();
	}

	/**
	 * Adds the given number of 'Value's to the input string.
	 * @param S Input string.
	 * @param Count Number of chars to add.
	 * @param Value Char to add.
	 * @return New string with the given number of 'Value's at the end.
	 */
	public static final String suffixString(String S, int Count, char Value)
	{
		String result;
		if ((Value == (char)0) || (Count == 0))
			result = S;
		else
		{
			StringBuilder SB = new StringBuilder(S);

			if (Count > 0)
			{
				int last = Count - 1;
				int pos = 0;
				if (last >= pos)
				{
					pos--;
					do
					{
						pos++;
						SB.append(Value);
					} while (last > pos);
				}
			}
			result = SB.toString();
		}
		return result;
	}

	static final TElStringConverter getStringConverter()
	{
		if (SBStrUtils.G_StringConverter == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (SBStrUtils.G_StringConverter == null)
					SBStrUtils.G_StringConverter = SBUnicode.createUnicodeStringConverter();
			} finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		return SBStrUtils.G_StringConverter;
	}

	public static final boolean stringEquals(String S1, String S2)
	{
		boolean result;
		if (S1 != null)
			if (S2 != null)
				result = S1.equals(S2);
			else
				result = false;
		else if (S2 != null)
			result = false;
		else
			result = true;
		return result;
	}

	/**
	 * Compares 2 strings ignoring the specified case.
	 * @param S1 1-st string to compare.
	 * @param S2 2-nd string to compare.
	 * @param IgnoreCase Indicates whether case shouldn't be checked.
	 * @return true if strings are equal or IgnoreCase flag is set and strings are the same in uppercase or
	 *         lowercase, respectively; otherwise false.
	 */
	public static final boolean stringEquals(String S1, String S2, boolean IgnoreCase)
	{
		boolean result;
		if (S1 != null)
			if (S2 != null)
				if (!IgnoreCase)
					result = S1.equals(S2);
				else
					result = S1.equalsIgnoreCase(S2);
			else
				result = false;
		else if (S2 != null)
			result = false;
		else
			result = true;
		return result;
	}

	public static final boolean stringEquals(String S1, String S2, int MaxLength)
	{
		boolean result;
		if (S1 != null)
			if (S2 != null)
				result = S1.regionMatches(0, S2, 0, MaxLength);
			else
				result = false;
		else if (S2 != null)
			result = false;
		else
			result = true;
		return result;
	}

	/**
	 * Compares case sensitive first N chars of 2 strings ignoring the specified case.
	 * @param S1 1-st string to compare.
	 * @param S2 2-nd string to compare.
	 * @param MaxLength Argument to limit compare operation to the first N chars.
	 * @param IgnoreCase Indicates whether case shouldn't be checked.
	 * @return true if chars are equal or IgnoreCase flag is set and chars are the same in uppercase or
	 *         lowercase, respectively; otherwise false.
	 */
	public static final boolean stringEquals(String S1, String S2, int MaxLength, boolean IgnoreCase)
	{
		boolean result;
		if (S1 != null)
			if (S2 != null)
				result = S1.regionMatches(IgnoreCase, 0, S2, 0, MaxLength);
			else
				result = false;
		else if (S2 != null)
			result = false;
		else
			result = true;
		return result;
	}

	public static final boolean stringEquals(String S1, int Index1, String S2, int Index2, int MaxLength)
	{
		boolean result;
		if (S1 != null)
			if (S2 != null)
				result = S1.regionMatches(Index1 - 1, S2, Index2 - 1, MaxLength);
			else
				result = false;
		else if (S2 != null)
			result = false;
		else
			result = true;
		return result;
	}

	/**
	 * Compares case sensitive first N chars of 2 strings with the specified index starting from 1.
	 * Zero's treated as 1.
	 * @param S1 1-st string to compare.
	 * @param Index1 First index in S1 string.
	 * @param S2 2-nd string to compare.
	 * @param Index2 First index in S2 string.
	 * @param MaxLength Argument to limit compare operation to first N chars.
	 * @param IgnoreCase Indicates whether case shouldn't be checked.
	 * @return true if chars are equal or IgnoreCase flag is set and chars are the same in uppercase or
	 *         lowercase, respectively; otherwise false.
	 */
	public static final boolean stringEquals(String S1, int Index1, String S2, int Index2, int MaxLength, boolean IgnoreCase)
	{
		boolean result;
		if (S1 != null)
			if (S2 != null)
				result = S1.regionMatches(IgnoreCase, Index1 - 1, S2, Index2 - 1, MaxLength);
			else
				result = false;
		else if (S2 != null)
			result = false;
		else
			result = true;
		return result;
	}

	public static final int stringIndexOf(String S, char C)
	{
		int result;
		if (S != null)
			result = S.indexOf(system.fpc_uchar_to_unicodestr(C)) + 1;
		else
			result = 0;
		return result;
	}

	public static final int stringIndexOf(String S, char C, int StartIndex)
	{
		int result;
		if (S != null)
			result = S.indexOf(system.fpc_uchar_to_unicodestr(C), StartIndex - 1) + 1;
		else
			result = 0;
		return result;
	}

	public static final int stringIndexOf(String S, String SubS)
	{
		int result;
		if (S != null)
			result = S.indexOf(SubS) + 1;
		else
			result = 0;
		return result;
	}

	public static final int stringIndexOf(String S, String SubS, int StartIndex)
	{
		int result;
		if (S != null)
			result = S.indexOf(SubS, StartIndex - 1) + 1;
		else
			result = 0;
		return result;
	}

	public static final int stringIndexOfU(String S, char C)
	{
		int result;
		if (S != null)
			result = S.indexOf(system.fpc_uchar_to_unicodestr(C)) + 1;
		else
			result = 0;
		return result;
	}

	public static final String stringInsert(String S, int Index, char C)
	{
		StringBuilder SB;
		if (S != null)
			SB = new StringBuilder(S);
		else
			SB = new StringBuilder();
		int pos = Index - 1;
		if (pos >= 0)
		{
			if (SB.length() < pos)
				pos = SB.length();
		}
		else
			pos = 0;
		SB.insert(pos, C);

		return SB.toString();
	}

	/**
	 * Inserts the string in the input string in the specified position.
	 * @param S Input string.
	 * @param Index Position to insert.
	 * @param SubS String to insert.
	 * @return Resulting string.
	 */
	public static final String stringInsert(String S, int Index, String SubS)
	{
		StringBuilder SB;

		if (S != null)
			SB = new StringBuilder(S);
		else
			SB = new StringBuilder();

		if (!stringIsEmpty(SubS))
		{
			int pos = Index - 1;
			if (pos >= 0)
			{
				if (SB.length() < pos)
					pos = SB.length();
			}
			else
				pos = 0;
			SB.insert(pos, SubS);
		}

		return SB.toString();
	}

	public static final boolean stringIsEmpty(String S)
	{
		boolean result;
		if (S != null)
			result = S.isEmpty();
		else
			result = true;
		return result;
	}

	public static final int stringLastIndexOf(String S, char C)
	{
		int result;
		if (S != null)
			result = S.lastIndexOf(system.fpc_uchar_to_unicodestr(C)) + 1;
		else
			result = 0;
		return result;
	}

	/**
	 * Returns index of the last occurence of the given char (from start to the end of the string).
	 * @param S Input string.
	 * @param C Char to look.
	 * @param StartIndex Index in input string to start with.
	 * @return 1-based index of the last occurence of the C in string S.
	 */
	public static final int stringLastIndexOf(String S, char C, int StartIndex)
	{
		int result;
		if (S != null)
			result = S.lastIndexOf(system.fpc_uchar_to_unicodestr(C), StartIndex) + 1;
		else
			result = 0;
		return result;
	}

	public static final String wideStringRemove(String S, int StartIndex)
	{
		String result;
		if (S != null && StartIndex >= 1)
		{
			if (S.length() >= StartIndex)
			{
				StringBuilder SB = new StringBuilder(S);
				SB.delete(StartIndex - 1, S.length());
				result = SB.toString();
			}
			else
				result = S;
		}
		else
			result = SBStrUtils.EmptyString;
		return result;
	}

	/**
	 * Removes substring from the specified index to the end of the string.
	 * @param S Input string.
	 * @param StartIndex Starting index to analyze.
	 * @return Resulting string.
	 */
	public static final String stringRemove(String S, int StartIndex)
	{
		return wideStringRemove(S, StartIndex);
	}

	public static final String wideStringRemove(String S, int StartIndex, int Count)
	{
		String result;
		if (S != null)
		{
			if (StartIndex < 1)
				StartIndex = 1; // check for Zero's need for String scenario
			int removeCount = ((StartIndex + Count) > S.length()) ? ((S.length() - StartIndex) + 1) : Count;
			StringBuilder SB = new StringBuilder(S);
			SB.delete(StartIndex - 1, StartIndex + removeCount - 1);
			result = SB.toString();
		}
		else
			result = SBStrUtils.EmptyString;
		return result;
	}

	/**
	 * Removes substring from input string.
	 * @param S Input string.
	 * @param StartIndex Starting index in string.
	 * @param Count Number of chars to remove.
	 * @return New string (input string without removed substring).
	 */
	public static final String stringRemove(String S, int StartIndex, int Count)
	{
		return wideStringRemove(S, StartIndex, Count);
	}

	/**
	 * Lower-cases all the chars of the given string.
	 * @param S Input string.
	 * @return S in lower case.
	 */
	public static final String stringToLower(String S)
	{
		String result;
		if (S != null)
			result = S.toLowerCase();
		else
			result = SBStrUtils.EmptyString;
		return result;
	}

	public static final String stringToLowerInvariant(String S)
	{
		String result;
		if (S != null)
			result = S.toLowerCase(new Locale(""));
		else
			result = SBStrUtils.EmptyString;
		return result;
	}

	public static final boolean stringEndsWith(String S, String SubS)
	{
		return stringEndsWith(S, SubS, false);
	}

	public static final boolean stringEndsWith(String S, String SubS, boolean IgnoreCase)
	{
		boolean result;
		if (!stringIsEmpty(S) && !stringIsEmpty(SubS) && (SubS.length() <= S.length()))
			if (!IgnoreCase)
				result = S.endsWith(SubS);
			else
			{
				int length = SubS.length();
				result = S.regionMatches(true, S.length() - length, SubS, 0, SubS.length());
			}
		else
			result = false;
		return result;
	}

	public static final boolean stringStartsWith(String S, String SubS)
	{
		return stringStartsWith(S, SubS, false);
	}

	/**
	 * Checks whether input string (S) starts with the specified substring (SubS).
	 * @param S Input string.
	 * @param SubS Substring to check.
	 * @param IgnoreCase Indicates if case should be ignored.
	 * @return true is S starts with SubS; otherwise false.
	 */
	public static final boolean stringStartsWith(String S, String SubS, boolean IgnoreCase)
	{
		boolean result;
		if (!stringIsEmpty(S) && !stringIsEmpty(SubS))
			if (SubS.length() <= S.length())
				if (!IgnoreCase)
					result = S.startsWith(SubS);
				else
					result = S.regionMatches(true, 0, SubS, 0, SubS.length());
			else
				result = false;
		else
			result = false;
		return result;
	}

	/**
	 * Returns substring starting from the specified index to the EOF.
	 * @param S Input string.
	 * @param StartIndex Starting index in string.
	 * @return Substring.
	 */
	public static final String stringSubstring(String S, int StartIndex)
	{
		if (StartIndex < 1)
			StartIndex = 1; // check for Zero's need for String scenario
		String result;
		if (S != null)
		{
			if ((StartIndex - 1) < S.length())
				result = S.substring(StartIndex - 1);
			else
				result = SBStrUtils.EmptyString;
		}
		else
			result = SBStrUtils.EmptyString;
		return result;
	}

	/**
	 * Returns the substring of the given string.
	 * @param S Input string.
	 * @param StartIndex Starting index.
	 * @param Length Amount of chars starting from first index.
	 * @return Substring.
	 */
	public static final String stringSubstring(String S, int StartIndex, int Length)
	{
		if (StartIndex < 1)
			StartIndex = 1; // check for Zero's need for String scenario

		String result;
		if (S != null)
		{
			StartIndex = StartIndex - 1;
			int LastIndex = S.length() - 1;
			if (LastIndex >= StartIndex)
			{
				if ((Length == Integer.MAX_VALUE) || ((StartIndex + Length) > LastIndex))
					result = S.substring(StartIndex);
				else
					result = S.substring(StartIndex, (StartIndex + Length));
			}
			else
				result = SBStrUtils.EmptyString;
		}
		else
			result = SBStrUtils.EmptyString;
		return result;
	}

	public static final String stringTrim(String S)
	{
		String result;
		if (S != null)
			result = S.trim();
		else
			result = SBStrUtils.EmptyString;
		return result;
	}

	/**
	 * Removes spaces from the end of the string.
	 * @param S Input string.
	 * @return Resulting string.
	 */
	public static final String stringTrimEnd(String S)
	{
		return trimRight(S);
	}

	public static final String stringTrimStart(String S)
	{
		return trimLeft(S);
	}

	public static final String stringToUpper(String S)
	{
		String result;
		if (S != null)
			result = S.toUpperCase();
		else
			result = SBStrUtils.EmptyString;
		return result;
	}

	public static final String stringToUpperInvariant(String S)
	{
		String result;
		if (S != null)
			result = S.toUpperCase(new Locale(""));
		else
			result = SBStrUtils.EmptyString;
		return result;
	}

	public static final String formatG(StrUtilsFormatNestedVars parentFp, double V)
	{
		String result;
		result = new Double(V).toString();
		int p = stringIndexOf(result, ".0");
		if (((result == null ? 0 : result.length()) - 1) == p)
		{
			String[] resultRef = new String[1];
			system.fpc_initialize_array_unicodestring(resultRef, 0);
			resultRef[0] = result;
			system.Delete(resultRef, p, 2);
			result = resultRef[0];
		}
		return result;
	}

	/**
	 * Deletes all null object from the array.
	 * @param Obj Input array of object.
	 * @return Input array without null objects.
	 */
	public static final Object[] compactArr(StrUtilsFormatNestedVars parentFp, Object[] Obj)
	{
		Object[] result = new Object[0];
		Object[][] resultRef = new Object[1][];
		system.fpc_initialize_array_dynarr(resultRef, 0);
		resultRef[0] = result;
		SBUtils.setLength(resultRef, (Obj != null ? Obj.length : 0));
		result = resultRef[0];

		int k;

		k = 0;
		int length = ((Obj != null ? Obj.length : 0)) - 1;
		int pos = 0;
		if (length >= pos)
		{
			pos--;
			do
			{
				pos++;
				if (Obj[pos] != null)
				{
					result[k] = Obj[pos];
					k++;
				}
			} while (length > pos);
		}

		Object[][] trimmedRef = new Object[1][];

		system.fpc_initialize_array_dynarr(trimmedRef, 0);

		trimmedRef[0] = result;
		SBUtils.setLength(trimmedRef, k + 1);
		return trimmedRef[0];
	}

	/**
	 * Formats string data according to the specified culture.
	 * @param L Culture to use.
	 * @param Fmt Format string.
	 * @param Obj Parameters.
	 * @return Formatted string.
	 */
	public static final String format(Locale L, String Fmt, Object[] Obj)
	{
		final StrUtilsFormatNestedVars nestedVars;
		nestedVars = new StrUtilsFormatNestedVars();
		Object[] Obj1 = new Object[((Obj != null ? Obj.length : 0))];
		system.fpc_copy_shallow_array(Obj, Obj1, -1, -1);
		/*
		 * %g and %f are replaced by the formatted Double value itself,
		 * and that value is then dropped from the parameters
		 */
		String S;
		int Index;
		int pos;

		S = "";
		pos = 1;
		Index = 0;
		while (((Fmt == null ? 0 : Fmt.length())) >= pos)
		{
			if ((Fmt.charAt(pos - 1) == '%') && (pos + 1) <= ((Fmt == null ? 0 : Fmt.length())) &&
					(
							(Integer.compareUnsigned(((system.fpc_uchar_to_char(Fmt.charAt((pos + 1) - 1))) & 0xff) - 'a', 26) < 0) ||
									(Integer.compareUnsigned(((system.fpc_uchar_to_char(Fmt.charAt((pos + 1) - 1))) & 0xff) - 'A', 26) < 0) ||
									(Integer.compareUnsigned(((system.fpc_uchar_to_char(Fmt.charAt((pos + 1) - 1))) & 0xff) - '0', 10) < 0)
					)
					)
			{
				if ((Fmt.charAt((pos + 1) - 1) == 'g') || (Fmt.charAt((pos + 1) - 1) == 'f'))
				{
					if (Obj1[Index] instanceof Double)
					{
						String[] sRef = new String[1];
						system.fpc_initialize_array_unicodestring(sRef, 0);
						sRef[0] = S;
						system.fpc_unicodestr_concat(sRef, S, formatG(nestedVars, ((Double) Obj1[Index])));
						S = sRef[0];
						Obj1[Index] = null;
						pos = pos + 2;
					}
					else
						throw new UnknownFormatConversionException("Corresponding parameter is not Double");
				}
				else
				{
					String[] sRef = new String[1];
					system.fpc_initialize_array_unicodestring(sRef, 0);
					sRef[0] = S;
					system.fpc_unicodestr_concat(sRef, S, system.fpc_uchar_to_unicodestr(Fmt.charAt(pos - 1)));
					S = sRef[0];
					pos++;
				}
				Index++;
			}
			else
			{
				String[] sRef = new String[1];
				system.fpc_initialize_array_unicodestring(sRef, 0);
				sRef[0] = S;
				system.fpc_unicodestr_concat(sRef, S, system.fpc_uchar_to_unicodestr(Fmt.charAt(pos - 1)));
				S = sRef[0];
				pos++;
			}
		}
		Formatter F = new Formatter(L);

		return F.format(S, compactArr(nestedVars, Obj1)
		).toString();

	}

	/**
	 * Formats string without a culture.
	 * @param Fmt Format string.
	 * @param Obj Parameters.
	 * @return Formatted string.
	 */
	public static final String format(String Fmt, Object[] Obj)
	{
		Object[] Obj1 = new Object[((Obj != null ? Obj.length : 0))];
		system.fpc_copy_shallow_array(Obj, Obj1, -1, -1);
		return format(null, Fmt, Obj1);
	}

	/**
	 * Converts string from default encoding to bytes.
	 * @param AStr Input string.
	 * @return Bytes in default encoding.
	 */
	public static final byte[] strToDefEncoding(String AStr) throws CharacterCodingException
	{
		byte[] result;

		if (((AStr == null ? 0 : AStr.length())) == 0)
			result = SBUtils.emptyArray();
		else
		{
			CharsetEncoder Encoder = Charset.forName(System.getProperty("file.encoding")
			).newEncoder();
			ByteBuffer Encoded = Encoder.encode(CharBuffer.wrap(AStr.subSequence(0, ((AStr == null ? 0 : AStr.length())))
			)
					);
			result = SBUtils.cloneArray(Encoded.array(), 0, Encoded.limit());
		}

		return result;

	}

	/**
	 * Converts bytes in default encoding to string.
	 * @param ASrc Bytes in default encoding.
	 * @return String.
	 */
	public static final String defEncodingToStr(byte[] ASrc)
	{
		String result;
		if (((ASrc != null ? ASrc.length : 0)) <= 0)
			result = "";
		else
			result = SBUtils.getStringUTF8(ASrc, 0, (ASrc != null ? ASrc.length : 0));


		return result;
	}

	/**
	 * Compares 2 strings ignoring the case.
	 * @param S1 1-st string for comparison.
	 * @param S2 2-nd string for comparison.
	 * @return true if strings are equal in uppercase or lowercase, respectively; otherwise false.
	 */
	public static final boolean sameText(String S1, String S2)
	{
		boolean result;
		if (S1.compareToIgnoreCase(S2) != 0)
			result = false;
		else
			result = true;
		return result;
	}

	public static final String intToStr(int Value)
	{
		return Integer.toString(Value);
	}

	public static final String intToStr(long Value)
	{
		return Long.toString(Value);
	}

	/**
	 * Creates URL according to the components passed.
	 * @param iPort Port number.
	 * @return Created URL.
	 */
	public static final String composeURL(String Protocol, String UserName, String Password, String Host, short iPort, String Path, String Anchor, String Parameters)
	{
		int Port = iPort & 0xFFFF;

		StringBuilder SB = new StringBuilder();

		if ((Protocol == null ? 0 : Protocol.length()) > 0)
		{
			SB.append(Protocol);
			SB.append("://");
		}

		if (((UserName == null ? 0 : UserName.length()) > 0) || ((Password == null ? 0 : Password.length()) > 0)
		)
		{
			SB.append(UserName);
			SB.append((char)((byte)':'));
			SB.append(Password);
			SB.append((char)((byte)'@'));
		}

		SB.append(Host);

		if (Port != 0)
		{
			SB.append((char)((byte)':'));
			SB.append(intToStr(Port));
		}

		if ((Path == null ? 0 : Path.length()) > 0)
		{
			if (Path.charAt(0) != '/')
				SB.append((char)((byte)'/'));
			SB.append(Path);
		}

		if ((Parameters == null ? 0 : Parameters.length()) > 0)
		{
			if (Parameters.charAt(0) != '?')
				SB.append((char)((byte)'?'));
			SB.append(Parameters);
		}

		if ((Anchor == null ? 0 : Anchor.length()) > 0)
		{
			if (Anchor.charAt(0) != '#')
				SB.append((char)((byte)'#'));
			SB.append(Anchor);
		}

		return SB.toString();
	}

	public static final TElParseURLResult parseURL(String URL, boolean SingleNameIsPage) throws EConvertError
	{
		TElParseURLResult result = new TElParseURLResult();
		parseURL(URL, SingleNameIsPage, "http").fpcDeepCopy(result);
		return result;
	}

	public static final TElParseURLResult parseURL(String URL, boolean SingleNameIsPage, String DefaultProtocol) throws EConvertError
	{
		TElParseURLResult result = new TElParseURLResult();

		result.Protocol = "";
		result.Username = "";
		result.Password = "";
		result.Host = "";
		result.Path = "";
		result.Anchor = "";
		result.Parameters = "";
		result.Port = 0;


		String[] protocolRef = new String[1];
		system.fpc_initialize_array_unicodestring(protocolRef, 0);
		protocolRef[0] = result.Protocol;
		String[] usernameRef = new String[1];
		system.fpc_initialize_array_unicodestring(usernameRef, 0);
		usernameRef[0] = result.Username;
		String[] passwordRef = new String[1];
		system.fpc_initialize_array_unicodestring(passwordRef, 0);
		passwordRef[0] = result.Password;
		String[] hostRef = new String[1];
		system.fpc_initialize_array_unicodestring(hostRef, 0);
		hostRef[0] = result.Host;
		short[] portRef = new short[1];
		portRef[0] = ((short)((result.Port & 0xFFFF) & 0xFFFF));
		String[] pathRef = new String[1];
		system.fpc_initialize_array_unicodestring(pathRef, 0);
		pathRef[0] = result.Path;
		String[] anchorRef = new String[1];
		system.fpc_initialize_array_unicodestring(anchorRef, 0);
		anchorRef[0] = result.Anchor;
		String[] parametersRef = new String[1];
		system.fpc_initialize_array_unicodestring(parametersRef, 0);
		parametersRef[0] = result.Parameters;
		parseURL(URL, SingleNameIsPage, protocolRef, usernameRef, passwordRef, hostRef, portRef, pathRef, anchorRef, parametersRef, DefaultProtocol);
		result.Protocol = protocolRef[0];
		result.Username = usernameRef[0];
		result.Password = passwordRef[0];
		result.Host = hostRef[0];
		result.Port = (short)((portRef[0] & 0xFFFF) & 0xFFFF);
		result.Path = pathRef[0];
		result.Anchor = anchorRef[0];
		result.Parameters = parametersRef[0];

		return result;
	}

	/**
	 * Parses URL and returns its components.
	 * @param Host Host part in the URL.
	 * @param iPort Port part in URL.
	 * @param Path Path part in URL.
	 * @param anchor Anchor specified in URL.
	 */
	public static final void parseURL(String URL, boolean SingleNameIsPage, String[] Protocol, String[] Username, String[] Password, String[] Host, short[] iPort, String[] Path, String[] anchor, String[] Parameters)
			throws EConvertError
	{
		String[] protocolRef = new String[1];

		system.fpc_initialize_array_unicodestring(protocolRef, 0);

		protocolRef[0] = Protocol[0];

		String[] usernameRef = new String[1];

		system.fpc_initialize_array_unicodestring(usernameRef, 0);

		usernameRef[0] = Username[0];

		String[] passwordRef = new String[1];

		system.fpc_initialize_array_unicodestring(passwordRef, 0);

		passwordRef[0] = Password[0];

		String[] hostRef = new String[1];

		system.fpc_initialize_array_unicodestring(hostRef, 0);

		hostRef[0] = Host[0];

		short[] portRef = new short[1];


		portRef[0] = ((short)((iPort[0] & 0xFFFF) & 0xFFFF));

		String[] pathRef = new String[1];

		system.fpc_initialize_array_unicodestring(pathRef, 0);

		pathRef[0] = Path[0];

		String[] anchorRef = new String[1];

		system.fpc_initialize_array_unicodestring(anchorRef, 0);

		anchorRef[0] = anchor[0];

		String[] parametersRef = new String[1];

		system.fpc_initialize_array_unicodestring(parametersRef, 0);

		parametersRef[0] = Parameters[0];

		parseURL(URL, SingleNameIsPage, protocolRef, usernameRef, passwordRef, hostRef, portRef, pathRef, anchorRef, parametersRef, "http");

		Protocol[0] = protocolRef[0];

		Username[0] = usernameRef[0];

		Password[0] = passwordRef[0];

		Host[0] = hostRef[0];

		iPort[0] = ((short)((portRef[0] & 0xFFFF) & 0xFFFF));

		Path[0] = pathRef[0];

		anchor[0] = anchorRef[0];

		Parameters[0] = parametersRef[0];

	}

	public static final void parseURL(String URL, boolean SingleNameIsPage, String[] Protocol, String[] Username, String[] Password, String[] Host, short[] iPort, String[] Path, String[] anchor, String[]
			Parameters, String DefaultProtocol) throws EConvertError
	{
		String s;
		String UserPass;
		boolean HostFound;
		int Index = 0;
		boolean ProtoFound;
		int SlashIndex;
		int ColonIndex = 0;
		int QIndex;
		int SharpIndex;

		Protocol[0] = DefaultProtocol;
		Username[0] = EmptyString;
		Password[0] = EmptyString;
		Host[0] = EmptyString;
		iPort[0] = 0;
		Path[0] = "/";
		Parameters[0] = EmptyString;
		anchor[0] = EmptyString;

		if (system.fpc_unicodestr_compare_equal(URL, EmptyString) == 0)
		{
			return;
		}
		s = stringTrim(URL);
		if (s.startsWith("./"))
		{
			s = stringSubstring(s, 2);
		}

		Index = stringIndexOf(s, "://");
		ProtoFound = !(Index < 1);

		if (!ProtoFound)
		{
			Protocol[0] = DefaultProtocol;
		}
		else
		{
			Protocol[0] = stringSubstring(s, 1, Index - 1);
		}

		if (s.startsWith("//"))
		{
			s = stringSubstring(s, 3);
			Protocol[0] = DefaultProtocol;
		}

		if (Index >= 1)
		{
			s = stringSubstring(s, Index + 3);
		}

		SlashIndex = stringIndexOf(s, '/');

		Index = stringIndexOf(s, '@');
		if (Index < 1 || (SlashIndex >= 1 && Index >= SlashIndex))
		{
			Index = -1;
			UserPass = EmptyString;
		}
		else
		{
			UserPass = stringSubstring(s, 1, Index - 1);
		}

		String s1;
		Index = Index + 1;

		s1 = stringSubstring(s, Index);

		HostFound = false;
		if (s1.length() != 0 && s1.charAt(0) == '[')
		{
			/* literal IP address */
			Index = stringIndexOf(s1, ']');
			if (Index >= 1)
			{
				Host[0] = stringSubstring(s1, 2, (Index - 1) - 1);
				HostFound = true;
				if (s1.length() != Index)
				{
					s1 = stringSubstring(s1, Index + 1);
				}
				else
				{
					s1 = EmptyString;
				}
			}
		}

		SlashIndex = stringIndexOf(s1, '/');

		ColonIndex = stringIndexOf(s1, ':');

		QIndex = stringIndexOf(s1, '?');

		SharpIndex = stringIndexOf(s1, '#');


		if (QIndex >= 1 && SharpIndex >= 1 && SharpIndex < QIndex)
		{
			QIndex = 0;
		}

		if (QIndex >= 1)
		{
			if (SharpIndex >= 1)
			{
				Parameters[0] = stringSubstring(s1, QIndex, SharpIndex - 1 - QIndex + 1);
				s1 = stringRemove(s1, QIndex, SharpIndex - QIndex);
				SharpIndex = QIndex;
			}
			else
			{
				Parameters[0] = stringSubstring(s1, QIndex);
				s1 = stringSubstring(s1, 1, QIndex - 1);
			}

		}

		if (QIndex >= 1 && (SlashIndex < 1 || QIndex < SlashIndex))
		{
			SlashIndex = stringIndexOf(s1, '/');
			ColonIndex = stringIndexOf(s1, ':');
		}

		if (SharpIndex >= 1)
		{
			anchor[0] = stringSubstring(s1, SharpIndex + 1);
			s1 = stringSubstring(s1, 1, SharpIndex - 1);
		}

		if (SharpIndex >= 1 && (SlashIndex < 1 || SharpIndex < SlashIndex))
		{
			SlashIndex = stringIndexOf(s1, '/');
			ColonIndex = stringIndexOf(s1, ':');
		}


		if ((SlashIndex >= 1) || (ColonIndex >= 1) || (ProtoFound))
		{
			if (SlashIndex < 1 && ColonIndex >= 1)
			{
				if (!HostFound)
				{
					Host[0] = stringSubstring(s1, 1, ColonIndex - 1);
				}
				iPort[0] = ((short)(strToInt(stringSubstring(s1, ColonIndex + 1, ((s1 == null ? 0 : s1.length())) - ColonIndex))
				& 0xFFFF));
			}
			else if (ColonIndex < SlashIndex && ColonIndex >= 1)
			{
				if (!HostFound)
				{
					Host[0] = stringSubstring(s1, 1, ColonIndex - 1);
				}
				iPort[0] = ((short)((strToInt(stringSubstring(s1, ColonIndex + 1, (SlashIndex - ColonIndex) - 1)) & 0xFFFF
				)));
				Path[0] = stringSubstring(s1, SlashIndex);
			}
			else if (SlashIndex < 1 && SlashIndex == ColonIndex)
			{
				Path[0] = EmptyString;
				if (!HostFound)
				{
					Host[0] = s1;
				}
				iPort[0] = 0;
			}
			else
			{
				if (!HostFound)
				{
					Host[0] = stringSubstring(s1, 1, SlashIndex - 1);
				}
				Path[0] = stringSubstring(s1, SlashIndex);
			}

		}
		else
		{
			if (!SingleNameIsPage)
			{
				if (!HostFound)
				{
					Host[0] = s1;
				}
				iPort[0] = 0;
				Path[0] = "/";
			}
			else
			{
				if (!HostFound)
				{
					Host[0] = EmptyString;
				}
				iPort[0] = 0;
				Path[0] = s1;
			}
		}

		if ((Path[0] == null ? 0 : Path[0].length()) == 0)
		{
			Path[0] = "/";
		}

		if ((UserPass == null ? 0 : UserPass.length()) > 0)
		{
			Index = stringIndexOf(UserPass, ':');

			if (Index < 1)
				Username[0] = UserPass;
			else
			{
				Username[0] = stringSubstring(UserPass, 1, Index - 1);
				Password[0] = stringSubstring(UserPass, Index + 1);
			}
		}
	}

	public static final String expandFileName(String S)
	{
		return new File(S).getAbsolutePath();
	}

	static final int lastSeparatorPos(String Path)
	{
		int result = 0;
		int i;
		if (Path == null)
			i = 0;
		else
			i = Path.length();
		if (i >= 1)
		{
			i = i + 1;
			do
			{
				i = i - 1;
				if (Path.charAt(i - 1) == '\\' || Path.charAt(i - 1) == '/')
				{
					result = i;
					break;
				}
			} while (i > 1);
		}
		return result;
	}

	public static final String sbExtractFilePath(String FileName)
	{
		String result;
		int Sep = lastSeparatorPos(FileName);
		String S;
		if (Sep != 1)
		{
			if (Sep <= 1)
				S = "";
			else
				S = stringSubstring(FileName, 1, Sep - 1);
			result = S;
		}
		else
			result = system.fpc_uchar_to_unicodestr(FileName.charAt(Sep - 1));
		return result;
	}

	public static final String sbExtractFileName(String FileName)
	{
		String result;
		int Sep = lastSeparatorPos(FileName);
		if (Sep < 1)
			result = FileName;
		else
			result = system.fpc_unicodestr_copy(FileName, Sep + 1, (FileName == null ? 0 : FileName.length()) - Sep);
		return result;
	}

	public static final String sbExtractFileExt(String FileName)
	{
		String result;
		int i;
		if (FileName == null)
			i = 0;
		else
			i = FileName.length();
		result = "";
		if (i >= 1)
		{
			i = i + 1;
			do
			{
				i = i - 1;
				if (FileName.charAt(i - 1) == '.' || FileName.charAt(i - 1) == ':' || FileName.charAt(i - 1) == '/' || FileName.charAt(i - 1) == '\\'
				)
				{
					if (FileName.charAt(i - 1) == '.')
						result = stringSubstring(FileName, i, ((FileName == null ? 0 : FileName.length())) - i + 1);
					break;
				}
			} while (i > 1);
		}
		return result;
	}

	public static final String sbExtractFileExt(String FileName, boolean IncludeDot)
	{
		String result;

		int I;
		char C;

		if (FileName == null)
			I = 0;
		else
			I = FileName.length();
		C = 0;
		if (I >= 1)
		{
			I = I + 1;
			do
			{
				I = (I - 1);
				C = FileName.charAt(I - 1);
				if (C == '.')
				{
					if (!IncludeDot)
					{
						result = stringSubstring(FileName, I + 1);
						return result;
					}
					else
					{
						result = stringSubstring(FileName, I);
						return result;
					}
				}
				else if (C == ':' || C == '\\' || C == '/' || I <= 1)
				{
					break;
				}
			} while (true);
		}

		result = EmptyString;

		return result;
	}

	/**
	 * Replaces the file extension by another.
	 * @return Resulting file name.
	 */
	public static final String replaceExt(String FileName, String NewExtension)
	{
		String result;
		result = FileName;
		if (((NewExtension == null ? 0 : NewExtension.length())) != 0 && stringIndexOf(FileName, '.') != 0 && ((FileName == null ? 0 : FileName.length())) != stringIndexOf(FileName, '.'
		))
		{
			int i;
			if (FileName == null)
				i = 0;
			else
				i = FileName.length();
			if (i >= 1)
			{
				i = i + 1;
				do
				{
					i = i - 1;
					if (FileName.charAt(i - 1) == '.' || FileName.charAt(i - 1) == ':' || FileName.charAt(i - 1) == '/' || FileName.charAt(i - 1) == '\\'
					)
					{
						if (FileName.charAt(i - 1) == '.')
						{
							String[] resultRef = new String[1];
							system.fpc_initialize_array_unicodestring(resultRef, 0);
							resultRef[0] = result;
							system.fpc_unicodestr_concat(resultRef, stringSubstring(FileName, 1, i), NewExtension);
							result = resultRef[0];
						}
						break;
					}
				} while (i > 1);
			}
		}
		return result;
	}

	/**
	 * Checks whether file name matches the mask.
	 * @param Name Name to check.
	 * @param Mask Mask to match.
	 * @return true if name matches the mask; otherwise false.
	 */
	public static final boolean filenameMatchesMask(String Name, String Mask, boolean CaseSensitive)
	{
		boolean result;
		boolean Dot;
		int MaskPtr;
		int NamePtr;
		int LastStarPtr;
		int LastStarDec;
		result = true;
		Dot = false;
		MaskPtr = 1;
		NamePtr = 1;
		LastStarPtr = 0;
		LastStarDec = 0;
		while (result)
		{
			if (((Name == null ? 0 : Name.length())) + 1 <= NamePtr)
				break;
			if (Name.charAt(NamePtr - 1) == '.')
				Dot = true;
			if (((Mask == null ? 0 : Mask.length())) + 1 > MaskPtr && Mask.charAt(MaskPtr - 1) == '?')
			{
				MaskPtr++;
				NamePtr++;
			}
			else if (((Mask == null ? 0 : Mask.length())) + 1 > MaskPtr && Mask.charAt(MaskPtr - 1) == '*')
			{
				LastStarPtr = MaskPtr;
				LastStarDec = 0;
				MaskPtr++;
				while (((Mask == null ? 0 : Mask.length())) >= MaskPtr)
				{
					if (Mask.charAt(MaskPtr - 1) == '?')
					{
						MaskPtr++;
						NamePtr++;
						LastStarDec++;
						if (((Name == null ? 0 : Name.length())) + 1 == NamePtr)
							break;
					}
					else if (Mask.charAt(MaskPtr - 1) == '*')
						MaskPtr++;
					else
						break;
				}
				while ((((Name == null ? 0 : Name.length())) + 1 > NamePtr) && (((Mask == null ? 0 : Mask.length())) < MaskPtr ||
						(!CaseSensitive && system.upCase(Name.charAt(NamePtr - 1)) != system.upCase(Mask.charAt(MaskPtr - 1))) ||
						(CaseSensitive && Name.charAt(NamePtr - 1) != Mask.charAt(MaskPtr - 1))))
					NamePtr++;
			}
			else
			{
				result = (((Mask == null ? 0 : Mask.length())) + 1 > MaskPtr) && ((CaseSensitive && Name.charAt(NamePtr - 1) == Mask.charAt(MaskPtr - 1)) ||
						(!CaseSensitive && system.upCase(Name.charAt(NamePtr - 1)) == system.upCase(Mask.charAt(MaskPtr - 1))));
				if (!result)
				{
					result = LastStarPtr >= 1;
					if (result)
					{
						MaskPtr = LastStarPtr;
						NamePtr = NamePtr - LastStarDec;
					}
				}
				else
				{
					MaskPtr++;
					NamePtr++;
				}
			}
		}
		if (result)
		{
			if (((Mask == null ? 0 : Mask.length())) + 1 > MaskPtr)
			{
				while (((Mask == null ? 0 : Mask.length())) + 1 > MaskPtr && Mask.charAt(MaskPtr - 1) == '*')
					MaskPtr++;
				if (((Mask == null ? 0 : Mask.length())) - 1 == MaskPtr && Mask.charAt(MaskPtr - 1) == '.' && Mask.charAt(MaskPtr + 1 - 1) == '*')
					MaskPtr = MaskPtr + 2;
				if (((Mask == null ? 0 : Mask.length())) == MaskPtr && !Dot && Mask.charAt(MaskPtr - 1) == '.')
					MaskPtr++;
			}
			// a part of the mask that is left unmatched means no match
			result = (Mask != null ? Mask.length() : 0) < MaskPtr;
		}

		return result;
	}

	/**
	 * Checks whether the domain name matches a certificate subject name, which may contain '*' wildcards.
	 */
	public static final boolean domainNameMatchesCertSN(String DomainName, String Match)
	{
		boolean result;
		String s, SMatch;
		int id, im;
		result = false;
		s = stringToLower(stringTrim(DomainName));
		SMatch = stringToLower(stringTrim(Match));
		if (s == null)
			id = 0;
		else
			id = s.length();
		if (SMatch == null)
			im = 0;
		else
			im = SMatch.length();
		if (id == 0 || im == 0 || stringIndexOf(s, '*') >= 1)
		{
			return result;
		}

		if (system.fpc_unicodestr_compare_equal(s, SMatch) == 0)
		{
			result = true;
			return result;
		}

		if (stringIndexOf(SMatch, '*') < 1)
		{
			return result;
		}

		while (true)
		{
			if (SMatch.charAt(im - 1) == '*')
			{
				while (id >= 1 && s.charAt(id - 1) != '.')
				{
					id--;
				}
				im--;
			}

			if ((id >= 1) && (im >= 1))
				if (SMatch.charAt(im - 1) != s.charAt(id - 1))
					break;
				else
				{
					id--;
					im--;
				}
			if (im < 1 && im < id || (id < 1 && im > id))
				break;
			if (im < 1 && im == id)
			{
				result = true;
				break;
			}
		}

		return result;
	}

	public static final int countFoldersInPath(String Path)
	{
		int result = 0;
		int cp = 1;
		while (((Path == null ? 0 : Path.length())) >= cp)
		{
			if (Path.charAt(cp - 1) == SLASH && cp > 1)
				result++;
			cp++;
		}
		return result;
	}

	/**
	 * Converts input string to UTF8.
	 * @param AStr Input string.
	 * @return Bytes containing string in UTF8 representation.
	 */
	public static final byte[] strToUTF8(String AStr)
	{
		try
		{
			TElStringConverter Conv;
			Conv = getStringConverter();
			if (Conv == null)
			{
				throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project."
				);
			}

			return Conv.strToUtf8(AStr);
		} catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Converts string from UTF8 to ASCII.
	 * @param ASrc Input string in UTF8.
	 * @return Converted string in ASCII.
	 */
	public static final String utf8ToStr(byte[] ASrc) throws EElUnicodeError
	{
		TElStringConverter Conv = getStringConverter();
		if (Conv == null)
		{
			throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project."
			);
		}

		return Conv.utf8ToStr(ASrc);
	}

	/**
	 * Converts input string to UTF16.
	 * @param AStr Input string.
	 * @return Bytes containing string in UTF16 representation.
	 */
	public static final byte[] strToWideStr(String AStr)
	{
		try
		{
			TElStringConverter Conv;
			Conv = getStringConverter();
			if (Conv == null)
			{
				throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project."
				);
			}

			return Conv.strToWideStr(AStr);
		} catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Converts wide string to ASCII.
	 * @param ASrc Wide string (in UTF16).
	 * @return Converted string.
	 */

	public static final String wideStrToStr(byte[] ASrc) throws EElUnicodeError
	{
		TElStringConverter Conv = getStringConverter();
		if (Conv == null)
		{
			throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project."
			);
		}

		return Conv.wideStrToStr(ASrc);
	}

	/**
	 * Converts the endianness of UNICODE string.
	 * @param Data Data to process.
	 * @return Modified data.
	 */
	public static final byte[] unicodeChangeEndianness(byte[] Data)
	{
		byte[] result = new byte[0];
		int Ptr;

		byte[][] resultRef = new byte[1][];
		system.fpc_initialize_array_dynarr(resultRef, 0);
		resultRef[0] = result;
		SBUtils.setLength(resultRef, (Data != null ? Data.length : 0));
		result = resultRef[0];

		Ptr = 0;
		do
		{
			int i = (Data != null ? Data.length : 0);
			if ((--i) >= Ptr)
			{
				result[Ptr] = ((byte)(Data[Ptr + 1] & 0xFF & 0xFF));
				result[Ptr + 1] = ((byte)(Data[Ptr] & 0xFF & 0xFF));
				Ptr = Ptr + 2;
			}
			else
				break;
		} while (true);
		return result;
	}

	/**
	 * Collects all decimal digits of the string into a number, other chars are skipped.
	 */
	public static final long strMixToInt64(String S)
	{
		long result;
		char C;
		result = 0;
		int length = 0;
		if (S != null)
			length = S.length();
		int pos = 1;
		if (length >= pos)
		{
			pos--;
			do
			{
				pos++;
				C = S.charAt(pos - 1);
				if (C >= '0' && C <= '9')
					result = 10 * result + (C - 48);
			} while (length > pos);
		}


		return result;
	}

	public static final void setGlobalConverter(TElStringConverter Converter)
	{
		if (G_StringConverter != null)
		{
			Object[] converterRef = new Object[1];

			converterRef[0] = G_StringConverter;

			SBUtils.freeAndNil(converterRef);

			G_StringConverter = (TElStringConverter)converterRef[0];

		}
		G_StringConverter = Converter;

	}

	// ----------------------------------------------------------------------------------------------------------------------

	/**
	 * Sets default character encoding.
	 * @param Charset Character set that should be used.
	 */
	public static final void setDefaultCharset(String Charset) throws EElUnicodeError
	{
		TElStringConverter Conv = getStringConverter();

		if (Conv == null)
		{
			throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project."
			);

		}
		Conv.setDefCharset(Charset);
	}

	/**
	 * Converts string to Int64.
	 * @param S Input string.
	 * @return Converted value.
	 */

	public static final long strToInt64(String S) throws EConvertError
	{
		long result;

		if (((S == null ? 0 : S.length())) <= 0)
			throw new EConvertError();
		if (S.charAt(0) == '$')
		{
			result = Long.parseLong(S.substring(1), 16);

		}
		else if (((S == null ? 0 : S.length())) > 2 && (S.charAt(0) == '0') &&
				((S.charAt(1) == 'x') || (S.charAt(1) == 'X'))
		)
			result = Long.parseLong(S.substring(2), 16);

		else
			result = Long.parseLong(S);

		return result;
	}

	public static final int strToInt(String S) throws EConvertError
	{
		int result;
		result = (int)strToInt64(S);
		return result;
	}

	/**
	 * Converts string to Integer value.
	 * @param S Input string.
	 * @param Default - Returned value if conversion can't be made.
	 * @return Converted value.
	 */
	public static final int strToIntDef(String S, int Default)
	{
		int result;
		try
		{
			if (((S == null ? 0 : S.length())) <= 0)
			{
				result = Default;
				return result;
			}
			else if (S.charAt(0) == '$')
			{
				result = Integer.parseInt(S.substring(1), 16);
				return result;
			}
			else
			{
				result = Integer.parseInt(S);
				return result;
			}
		} catch (java.lang.Throwable e)
		{
		}
		result = Default;
		return result;
	}

	/**
	 * Converts string to Int64 value.
	 * @param S Input string.
	 * @param Default - Returned value if conversion can't be made.
	 * @return Converted value.
	 */

	public static final long strToInt64Def(String S, long Default)
	{
		long result;

		try
		{

			if (((S == null ? 0 : S.length())) <= 0)
				result = Default;
			else if (S.charAt(0) == '$')
				result = Long.parseLong(S.substring(1), 16);
			else
				result = Long.parseLong(S);

		} catch (java.lang.Throwable e)
		{
			result = Default;
		}

		return result;
	}

	/**
	 * Converts string to Integer value, if input value can't be converted - returns false.
	 * @param S Input string.
	 * @param Value Variable to receive value of the converted string.
	 * @return true if conversion is sucessful otherwise false.
	 */
	public static final boolean tryStrToInt(String S, int[] Value)
	{
		boolean result;

		Value[0] = 0;
		result = false;
		if (((S != null ? S.length() : 0)) != 0)
		{
			try
			{
				if (S.charAt(0) == '$')
					Value[0] = Integer.parseInt(S.substring(1), 16);
				else
					Value[0] = Integer.parseInt(S);
				result = true;
			} catch (java.lang.Throwable e)
			{
			}
		}
		return result;
	}

	/**
	 * Converts string to Int64 value, if input value can't be converted - returns false.
	 * @param S Input string.
	 * @param Value Variable to receive value of the converted string.
	 * @return true if conversion is sucessful otherwise false.
	 */

	public static final boolean tryStrToInt64(String S, long[] Value)
	{
		boolean result;

		Value[0] = 0L;
		result = false;

		if (((S != null ? S.length() : 0)) != 0)
		{
			try
			{
				if (S.charAt(0) == '$')
				{
					Value[0] = Long.parseLong(S.substring(1), 16);

				}
				else
					Value[0] = Long.parseLong(S);
				result = true;
			} catch (java.lang.Throwable e)
			{
			}
		}

		return result;
	}

	public static final byte[] sbTrim(byte[] S)
	{
		byte[] result;
		int lp;
		int fp;

		fp = 0;
		lp = ((S != null ? S.length : 0)) - 1;
		while (lp >= fp)
		{
			int i = S[fp] & 0xFF & 0xFF;
			if (i == 9 || i == 32 || i == 13 || i == 10)
				fp++;
			else
				break;
		}
		while (fp <= lp)
		{
			int i = S[lp] & 0xFF & 0xFF;
			if (i == 9 || i == 32 || i == 13 || i == 10)
				lp--;
			else
				break;
		}
		result = sbCopy(S, fp, (lp - fp) + 1);

		return result;
	}

	/**
	 * Performs uppercase conversion of the input string.
	 * @param S Input string.
	 * @return Resulting string.
	 */
	public static final byte[] sbUppercase(byte[] S) throws UnsupportedEncodingException
	{
		return SBUtils.getBytesUTF8Str(new String(S, "utf-8").toUpperCase());
	}

	public static final String lowerCase(String s)
	{
		return s.toLowerCase();
	}

	/**
	 * Converts input string to the uppercase.
	 * @return String in uppercase.
	 */
	public static final String upperCase(String s)
	{
		return s.toUpperCase();
	}

	/**
	 * Splits Name=Value string into 2 parts.
	 * @param S Name=Value string to split.
	 * @param Name Returned Name part.
	 * @param Value Returned Value part.
	 * @return true if splitting was successful otherwise false.
	 */
	public static final boolean stringSplitPV(String S, String[] Name, String[] Value)
	{
		Name[0] = null;
		Value[0] = null;

		String[] nameRef = new String[1];
		system.fpc_initialize_array_unicodestring(nameRef, 0);
		String[] valueRef = new String[1];
		system.fpc_initialize_array_unicodestring(valueRef, 0);

		boolean result = stringSplitPV(S, nameRef, valueRef, '=');
		Name[0] = nameRef[0];
		Value[0] = valueRef[0];
		return result;
	}

	/**
	 * Splits Name=Value string into 2 parts.
	 * @param S Name=Value string to split.
	 * @param Name Returned Name part.
	 * @param Value Returned Value part.
	 * @param Separator Specifies char to separate values.
	 * @return true if splitting was successful otherwise false.
	 */
	public static final boolean stringSplitPV(String S, String[] Name, String[] Value, char Separator)
	{
		boolean result;
		int Idx;
		Name[0] = null;
		Value[0] = null;
		Idx = stringIndexOf(S, Separator);

		if (Idx < 1)
		{
			Name[0] = "";
			Value[0] = "";
			result = false;
		}
		else
		{
			Name[0] = stringSubstring(S, 1, Idx - 1);
			Value[0] = stringSubstring(S, Idx + 1, ((S == null ? 0 : S.length())) - Idx);
			result = (((Name[0] == null ? 0 : Name[0].length()) != 0) && ((Value[0] == null ? 0 : Value[0].length()) != 0));

			if (!result)
			{
				Name[0] = "";
				Value[0] = "";
			}
		}

		return result;
	}

	public static final String[] wideStringSplit(String S, char Separator)
	{
		system.fpc_initialize_array_unicodestring(new String[0], 0);
		return wideStringSplit(S, Separator, false);
	}

	/**
	 * Splits the string into a set of strings. The separator is a single character.
	 * @param S String to split.
	 * @param Separator Delimiter that used to split.
	 * @param RemoveEmptyEntries If this parameter is set to true, empty entries are not placed into the resulting set.
	 * @return Array of strings (splitted source string).
	 */

	public static final String[] wideStringSplit(String S, char Separator, boolean RemoveEmptyEntries)
	{
		int Count;
		int I;
		int Start;
		int L;
		String[] result = new String[0];
		system.fpc_initialize_array_unicodestring(result, 0);
		String[] result1;
		if (S == null)
			L = 0;
		else
			L = S.length();
		if (L != 0)
		{
			Count = 0;
			Start = 1;

			int last = L + 1;
			I = 1;
			if (last >= I)
			{
				I -= 1;
				do
				{
					I++;
					if (L < I || (S.charAt(I - 1) == Separator))
					{
						if (!RemoveEmptyEntries || (Start < I))
							Count++;
						Start = I + 1;
					}
				} while (last > I);
			}
			String[][] resultRef = new String[1][];

			system.fpc_initialize_array_dynarr(resultRef, 0);

			resultRef[0] = result;
			SBUtils.setLength(resultRef, Count);
			result = resultRef[0];
			result1 = result;
			Count = 0;
			Start = 1;

			I = 1;
			if (last >= I)
			{
				I -= 1;
				do
				{
					I++;
					if (L < I || (S.charAt(I - 1) == Separator))
					{
						if (!RemoveEmptyEntries || (Start < I))
						{
							if (Start != I)
								result1[Count] = stringSubstring(S, Start, I - Start);
							else
								result1[Count] = EmptyString;
							Count++;
						}
						Start = I + 1;
					}
				} while (last > I);
			}
		}
		else if (!RemoveEmptyEntries)
		{
			String[][] resultRef = new String[1][];

			system.fpc_initialize_array_dynarr(resultRef, 0);

			resultRef[0] = result;
			SBUtils.setLength(resultRef, 1);
			result = resultRef[0];

			result1 = result;
			result1[0] = EmptyString;

		}
		else
		{
			String[][] resultRef = new String[1][];

			system.fpc_initialize_array_dynarr(resultRef, 0);

			resultRef[0] = result;
			SBUtils.setLength(resultRef, 0);
			result = resultRef[0];

			result1 = result;
		}
		return result1;
	}

	public static final String[] stringSplit(String S, char Separator)
	{
		system.fpc_initialize_array_unicodestring(new String[0], 0);
		return stringSplit(S, Separator, false);
	}

	/**
	 * Splits the string into a set of strings. The separator is a single character.
	 * @param S String to split.
	 * @param Separator Delimiter that used to split.
	 * @param RemoveEmptyEntries If this parameter is set to true, empty entries are not placed into the resulting set.
	 * @return Array of strings (splitted source string).
	 */
	public static final String[] stringSplit(String S, char Separator, boolean RemoveEmptyEntries)
	{
		int Count;
		int I, Start, L;
		String[] result = new String[0];
		system.fpc_initialize_array_unicodestring(result, 0);
		String[] result1;
		if (S == null)
			L = 0;
		else
			L = S.length();
		if (L >= 1)
		{
			Count = 0;
			Start = 1;
			I = 1;
			if (L >= I)
			{
				I -= 1;
				do
				{
					I++;
					if ((L <= I || (S.charAt(I - 1) == Separator)))
					{
						if (!RemoveEmptyEntries || (Start < I) || (S.charAt(I - 1) != Separator))
							Count++;
						Start = I + 1;
					}
				} while (L > I);
			}
			String[][] resultRef = new String[1][];
			system.fpc_initialize_array_dynarr(resultRef, 0);
			resultRef[0] = result;
			SBUtils.setLength(resultRef, Count);
			result = resultRef[0];
			result1 = result;
			Count = 0;
			Start = 1;
			I = 1;
			if (L >= I)
			{
				I -= 1;
				do
				{
					I++;
					if ((L <= I || (S.charAt(I - 1) == Separator)))
					{
						if (!RemoveEmptyEntries || (Start < I) || (S.charAt(I - 1) != Separator))
						{
							if (Start != I)
							{
								if ((L >= I) && (S.charAt(I - 1) == Separator))
									result1[Count] = stringSubstring(S, Start, (I - Start));
								else
									result1[Count] = stringSubstring(S, Start, ((I - Start) + 1));
							}
							else
							{
								if ((L == I) && (S.charAt(I - 1) != Separator))
									result1[Count] = stringSubstring(S, Start, 1);
								else
									result1[Count] = EmptyString;
							}
							Count++;
						}
						Start = I + 1;
					}
				} while (L > I);
			}
		}
		else if (!RemoveEmptyEntries)
		{
			String[][] resultRef = new String[1][];

			system.fpc_initialize_array_dynarr(resultRef, 0);

			resultRef[0] = result;
			SBUtils.setLength(resultRef, 1);
			result = resultRef[0];

			result1 = result;
			result1[0] = EmptyString;
		}
		else
		{
			String[][] resultRef = new String[1][];

			system.fpc_initialize_array_dynarr(resultRef, 0);

			resultRef[0] = result;
			SBUtils.setLength(resultRef, 0);
			result = resultRef[0];

			result1 = result;
		}

		return result1;
	}

	/**
	 * Finds index of the substring in bytes.
	 * @param substr Substring to find.
	 * @param str Input string.
	 * @return 0-based index of the SubStr in the Str.
	 */
	public static final int sbPos(byte[] substr, String str) throws UnsupportedEncodingException
	{
		return sbPos(substr, SBUtils.getBytesASCIIStr(str), 0);
	}

	public static final int sbPos(AnsistringClass substr, byte[] str)
	{
		int result;
		int LSubStrLen;
		int LStrLen;

		result = -1;
		if (substr == null)
			LSubStrLen = 0;
		else
			LSubStrLen = substr.length();
		if (str != null)
			LStrLen = str.length;
		else
			LStrLen = 0;
		if (LStrLen != 0 && LSubStrLen != 0)
		{
			short ch = (short)((substr.charAt(0)) & 0xff);
			int last = LStrLen - LSubStrLen;
			int i = 0;
			if (last >= i)
			{
				i -= 1;
				do
				{
					i++;
					if (((str[i]) & 0xff & 0xff) == ch)
					{
						if (LSubStrLen == 1)
						{
							result = i;
							return result;
						}
						else
						{
							int lastJ = ((LSubStrLen - 1) + 1);
							int j = 2;
							if (lastJ >= j)
							{
								j -= 1;
								do
								{
									j++;
									if (((substr.charAt(j - 1) & 0xff)) != ((str[i + j - 1]) & 0xff & 0xff))
										break;
									if (((LSubStrLen - 1) + 1) == j)
									{
										result = i;
										return result;
									}
								} while (lastJ > j);
							}
						}
					}
				} while (last > i);
			}
		}


		return result;
	}

	public static final int sbPos(AnsistringClass substr, AnsistringClass str)
	{
		int result;
		int LSubStrLen, LStrLen;
		result = 0;
		if (substr == null)
			LSubStrLen = 0;
		else
			LSubStrLen = substr.length();
		if (str == null)
			LStrLen = 0;
		else
			LStrLen = str.length();

		if (LStrLen != 0 && LSubStrLen != 0)
		{
			short ch = (short)((substr.charAt(0)) & 0xff);
			int last = LStrLen - LSubStrLen + 1;
			int i = 1;
			if (last >= i)
			{
				i -= 1;
				do
				{
					i++;
					if (((str.charAt(i - 1)) & 0xff) == ch)
					{
						if (LSubStrLen == 1)
						{
							result = i;
							return result;
						}
						else
						{
							int lastJ = ((LSubStrLen - 1) + 1);
							int j = 2;
							if (lastJ >= j)
							{
								j -= 1;
								do
								{
									j++;
									if (((substr.charAt(j - 1)) & 0xff) != ((str.charAt((i + j - 1) - 1)) & 0xff))
										break;
									if (((LSubStrLen - 1) + 1) == j)
									{
										result = i;
										return result;
									}
								} while (lastJ > j);
							}
						}
					}
				} while (last > i);
			}
		}

		return result;
	}

	public static final byte[] copy(byte[] str)
	{
		return copy(str, 0, (str != null ? str.length : 0));
	}

	/**
	 * Returns copied bytes from the given bytes.
	 * @param str String (array of bytes) to copy.
	 * @param Size Amount of chars to copy.
	 * @return Copied bytes.
	 */
	public static final byte[] copy(byte[] str, int Offset, int Size)
	{
		return sbCopy(str, Offset, Size);
	}

	public static final String copy(String str)
	{
		return stringSubstring(str, 1, (str == null ? 0 : str.length()));
	}

	/**
	 * Returns copied array from the given array.
	 * @param str Array to copy.
	 * @param Size Amount of chars to copy.
	 * @return Copied array.
	 */
	public static final char[] copy(char[] str, int Offset, int Size)
	{
		char[] result = new char[0];
		char[][] resultRef = new char[1][];

		system.fpc_initialize_array_dynarr(resultRef, 0);

		resultRef[0] = result;
		SBUtils.setLength(resultRef, 0);
		result = resultRef[0];
		if (Offset >= 0 && Size > 0)
		{
			if ((str != null ? str.length : 0) < (Offset + Size))
			{
				Size = (str != null ? str.length : 0) - Offset;
				if (Size <= 0)
					return result;
			}
			char[][] resultRef1 = new char[1][];

			system.fpc_initialize_array_dynarr(resultRef1, 0);

			resultRef1[0] = result;
			SBUtils.setLength(resultRef1, Size);
			result = resultRef1[0];
			int last = Size - 1;
			int i = 0;
			if (last >= i)
			{
				i -= 1;
				do
				{
					i++;
					result[i] = str[i + Offset];
				} while (last > i);
			}

		}

		return result;
	}

	/**
	 * Returns copied bytes from the given bytes.
	 * @param str Bytes to copy.
	 * @return Copied bytes.
	 */

	public static final AnsistringClass sbCopy(AnsistringClass str, int Offset, int Size) throws EObnoRixError
	{
		AnsistringClass result = null;
		if (Offset >= 1 && Size > 0)
		{
			if (Offset + Size > (str == null ? 0 : str.length()))
			{
				Size = (str == null ? 0 : str.length()) - Offset + 1;
				if (Size <= 0)
				{
					result = null;
					return result;
				}
			}

			AnsistringClass[] resultRef = new AnsistringClass[1];
			system.fpc_initialize_array_ansistring(resultRef, 0);
			resultRef[0] = result;
			SBUtils.setLength(resultRef, Size);
			result = resultRef[0];

			AnsistringClass[] resultRef1 = new AnsistringClass[1];
			system.fpc_initialize_array_ansistring(resultRef1, 0);
			resultRef1[0] = result;
			SBUtils.sbMove(str, Offset, resultRef1, 1, Size);
			result = resultRef1[0];
		}
		else
			result = null;

		return result;
	}

	public static final byte[] sbCopy(byte[] str, int Offset, int Size)
	{
		byte[] result = new byte[0];


		byte[][] resultRef;

		if (Offset >= 0 && Size > 0)
		{
			if ((str != null ? str.length : 0) < (Offset + Size))
			{
				Size = (str != null ? str.length : 0) - Offset;
				if (Size <= 0)
				{
					result = SBUtils.emptyArray();
					return result;
				}
			}

			resultRef = new byte[1][];
			system.fpc_initialize_array_dynarr(resultRef, 0);
			resultRef[0] = result;
			SBUtils.setLength(resultRef, Size);
			result = resultRef[0];


			SBUtils.sbMove(str, Offset, result, 0, Size);
		}
		else
			result = SBUtils.emptyArray();
		return result;
	}

	public static final byte[] sbCopy(byte[] str)
	{
		return sbCopy(str, 0, (str != null ? str.length : 0));
	}

	/**
	 * Copies or clones array.
	 * @param SrcBuf Original array.
	 * @param SrcStartIndex Source starting index.
	 * @param SrcCount Count of elements to clone.
	 * @param DestBuffer Destination array.
	 * @return true if copy has been made (if destination has appropriate size), false if result was cloned
	 */
	public static final boolean copyOrCloneArray(byte[] SrcBuf, int SrcStartIndex, int SrcCount, byte[][] DestBuffer)
	{
		boolean result;

		if (((DestBuffer[0] != null ? DestBuffer[0].length : 0)) == SrcCount)
			result = true;
		else
		{
			byte[][] bsRef = new byte[1][];


			system.fpc_initialize_array_dynarr(bsRef, 0);

			bsRef[0] = DestBuffer[0];
			SBUtils.setLength(bsRef, SrcCount);
			DestBuffer[0] = bsRef[0];
			result = false;
		}
		SBUtils.sbMove(SrcBuf, SrcStartIndex, DestBuffer[0], 0, SrcCount);

		return result;
	}

	public static final int sbRightPos(String Substr, String Str)
	{
		int result = 0;

		if (((Str == null ? 0 : Str.length())) != 0 && ((Substr != null ? Substr.length() : 0)) != 0)
			result = Str.lastIndexOf(Substr) + 1;
		return result;
	}

	/**
	 * Converts the binary representation of an object identifer into a string.
	 * @param OID Object identifier to convert.
	 * @return Resulting string.
	 */
	public static final String oidToStr(byte[] OID)
	{
		String result;
		int id;
		int Index, I;
		int A, B, B1;

		// First, check the size of the first object identifer component
		// (including the bits 1-7)
		Index = 0;
		while ((OID != null ? OID.length : 0) > Index && (((OID[Index] & 0xFF & 0xFF) & 0x80) & 0xff) == 0x80)
		{
			Index++;
		}

		if ((OID != null ? OID.length : 0) <= Index)
		{
			Index = (OID != null ? OID.length : 0) - 1;
		}

		// Now calculate the first component
		// Do not forget that first 2 components are encoded into one

		id = 0;

		I = 0;
		if (Index >= I)
		{
			I -= 1;
			do
			{
				I++;
				id = id | ((short)((short)(OID[Index - I] & 0xFF & 0xFF) & 0x7f)) << (I * 7);
				if (!(Index > I))
					break;
			} while (true);
		}


		if (Integer.compareUnsigned(id, 40) >= 0)
		{
			if (Integer.compareUnsigned(id, 80) >= 0)
				A = 2;
			else
				A = 1;
		}
		else
			A = 0;

		B1 = id - (A * 40);

		StringBuilder SB = new StringBuilder();

		SB.append(intToStr(A & 0xFFFFFFFFL));
		SB.append((char)((byte)'.'));
		SB.append(intToStr(B1 & 0xFFFFFFFFL));

		Index = Index + 1;
		// adapt for empty oid (with zero size)
		if ((OID != null ? OID.length : 0) >= Index)
		{
			B = Index;

			while ((OID != null ? OID.length : 0) > Index)
			{
				if ((((OID[Index] & 0xFF & 0xFF) & 0x80) & 0xff) == 0x80 && ((OID != null ? OID.length : 0) - 1) != Index)
				{
					Index++;
					continue;
				}

				id = 0;

				I = 0;
				if (Index - B >= I)
				{
					I -= 1;
					do
					{
						I++;
						id = id | ((short)((short)(OID[Index - I] & 0xFF & 0xFF) & 0x7f)) << (I * 7);
						if (!((Index - B) > I))
							break;
					} while (true);
				}


				SB.append((char)((byte)'.'));
				SB.append(intToStr(id & 0xFFFFFFFFL));

				Index++;
				B = Index;
			}
		}
		else
			SB.append(".0");

		result = SB.toString();

		return result;
	}

	/**
	 * Cuts the next arc off the dotted object identifier string.
	 * @param S Dotted string; receives the rest after the arc.
	 * @return The arc cut off.
	 */

	public static final String readNextArc(StrUtilsStrToOIDNestedVars parentFp, String[] S)
	{
		String result;
		int Index;
		Index = stringIndexOf(S[0], '.');
		if (Index < 1)
		{
			result = S[0];
			{
				String[] sRef = new String[1];
				system.fpc_initialize_array_unicodestring(sRef, 0);
				sRef[0] = S[0];
				SBUtils.setLength(sRef, 0);
				S[0] = sRef[0];
			}
		}
		else
		{
			result = stringSubstring(S[0], 1, Index - 1);
			S[0] = stringSubstring(S[0], Index + 1);
		}
		return result;
	}

	public static final byte[] strToOID(String Str) throws EElOIDError
	{
		byte[] result;

		int N1, N2;
		boolean Right;
		byte[] Tmp1, Tmp2;
		String FirstArc, SecondArc;


		final StrUtilsStrToOIDNestedVars nestedVars;


		nestedVars = new StrUtilsStrToOIDNestedVars();

		byte[] SA = new byte[0];
		String S = Str;
		String[] sRef = new String[1];
		system.fpc_initialize_array_unicodestring(sRef, 0);
		sRef[0] = S;
		FirstArc = readNextArc(nestedVars, sRef);
		S = sRef[0];
		String[] sRef2 = new String[1];
		system.fpc_initialize_array_unicodestring(sRef2, 0);
		sRef2[0] = S;
		SecondArc = readNextArc(nestedVars, sRef2);
		S = sRef2[0];


		try
		{
			N1 = strToInt(FirstArc);
			N2 = strToInt(SecondArc);
		} catch (java.lang.Throwable e)
		{
			throw new EElOIDError("Invalid object identifier");
		}


		if (N1 < 0 || N1 > 2 || N2 < 0 || N2 > 39)
		{
			throw new EElOIDError("Invalid object identifier");
		}

		result = SBUtils.bytesOfString(system.fpc_char_to_ansistr((byte)(((N1 * 40) + N2) & 0xFF), (short)0));

		while (((S == null ? 0 : S.length())) > 0)
		{
			String[] arcRef = new String[1];
			system.fpc_initialize_array_unicodestring(arcRef, 0);
			arcRef[0] = S;
			FirstArc = readNextArc(nestedVars, arcRef);
			S = arcRef[0];

			try
			{
				N1 = strToInt(FirstArc);

			} catch (java.lang.Throwable e)
			{
				throw new EElOIDError("Invalid object identifier");
			}


			Right = true;

			if (N1 != 0)
			{
				while (N1 > 0)
				{
					int B1 = N1 & 0x7f;
					if (!Right)
					{
						Tmp1 = SBUtils.getByteArrayFromByte((byte)((short)(B1 | 0x80) & 0xff));
						Tmp2 = SA;
						SA = SBUtils.sbConcatArrays(Tmp1, Tmp2);

						byte[][] tmp1Ref = new byte[1][];


						system.fpc_initialize_array_dynarr(tmp1Ref, 0);

						tmp1Ref[0] = Tmp1;

						SBUtils.releaseArray(tmp1Ref);


						Tmp1 = tmp1Ref[0];

						byte[][] tmp2Ref = new byte[1][];


						system.fpc_initialize_array_dynarr(tmp2Ref, 0);

						tmp2Ref[0] = Tmp2;

						SBUtils.releaseArray(tmp2Ref);


						Tmp2 = tmp2Ref[0];

					}
					else
					{
						SA = SBUtils.getByteArrayFromByte((byte)B1);
						Right = false;
					}

					N1 = N1 >>> 7;

				}
			}
			else
				SA = SBUtils.getByteArrayFromByte((byte)0);

			Tmp1 = result;
			Tmp2 = SA;
			result = SBUtils.sbConcatArrays(Tmp1, Tmp2);


			byte[][] tmp1Ref = new byte[1][];


			system.fpc_initialize_array_dynarr(tmp1Ref, 0);

			tmp1Ref[0] = Tmp1;

			SBUtils.releaseArray(tmp1Ref);


			Tmp1 = tmp1Ref[0];

			byte[][] tmp2Ref = new byte[1][];


			system.fpc_initialize_array_dynarr(tmp2Ref, 0);

			tmp2Ref[0] = Tmp2;

			SBUtils.releaseArray(tmp2Ref);


			Tmp2 = tmp2Ref[0];

		}


		return result;
	}

	/**
	 * Looks for the specified substring in the input byte array.
	 * @param StartPos Starting position to analyze.
	 * @return 0-based index of the SubP in the P.
	 */
	public static final int sbPos(byte[] SubP, byte[] P, int StartPos)
	{
		int result;
		int I, J;
		boolean Flag;

		result = -1;

		if (((P != null ? P.length : 0)) != 0 && ((SubP != null ? SubP.length : 0)) != 0 && StartPos >= 0 && (SubP != null ? SubP.length : 0) <= (P != null ? P.length : 0))
		{
			if ((((P != null ? P.length : 0)) - (SubP != null ? SubP.length : 0)) >= StartPos)
			{
				I = StartPos;
				I -= 1;

				do
				{
					I++;
					Flag = true;
					int length = (SubP != null ? SubP.length : 0) - 1;
					J = 0;
					if (length >= J)
					{
						J -= 1;
						do
						{
							J++;
							if (((SubP[J] & 0xFF & 0xFF)) != ((P[I + J]) & 0xFF & 0xFF))
							{
								Flag = false;
								break;
							}
						} while (length > J);
					}

					if (Flag)
					{
						result = I;
						break;
					}
				} while ((((P != null ? P.length : 0)) - (SubP != null ? SubP.length : 0)) > I);
			}
		}

		return result;
	}

	public static final int sbPos(String SubP, byte[] P, int StartPos)
	{
		int result;
		int I, J;
		boolean Flag;

		result = -1;

		if (((P != null ? P.length : 0)) != 0 && ((SubP == null ? 0 : SubP.length())) != 0 && StartPos >= 0)
		{
			if ((((P != null ? P.length : 0)) - (SubP == null ? 0 : SubP.length())) >= StartPos)
			{
				I = StartPos;
				I -= 1;

				do
				{
					I++;
					Flag = true;
					J = 1;


					if ((SubP == null ? 0 : SubP.length()) >= J)
					{
						J -= 1;
						do
						{
							J++;
							char b = (SubP.charAt(J - 1));
							if (((P[I + J - 1]) & 0xFF & 0xFF) != b)
							{
								Flag = false;
								break;
							}
						} while (((SubP == null ? 0 : SubP.length())) - 1 + 1 > J);
					}


					if (Flag)
					{
						result = I;
						break;
					}
				} while ((((P != null ? P.length : 0)) - (SubP == null ? 0 : SubP.length())) > I);
			}
		}

		return result;
	}

	/**
	 * Looks for one byte in the input byte stream.
	 * @param b Byte to find.
	 * @param P Sequence to analyze.
	 * @return 0-based index of the Byte in the P.
	 */
	public static final int sbPos(byte b, byte[] P)
	{
		short SubP = (short)(b & 0xFF & 0xFF);
		int result = -1;
		int I = 0;
		int length = 0;
		length = (P != null ? P.length : 0);

		length--;
		if (length >= I)
		{
			I -= 1;
			do
			{
				I++;
				if ((P[I] & 0xFF & 0xFF) == SubP)
				{
					result = I;
					break;
				}
			} while (length > I);
		}

		return result;
	}

	/**
	 * Replaces SourceString occurrence of OldPattern with NewPattern and returns resulting string .
	 * @param SourceString Original string.
	 * @param OldPattern Pattern that must be replaced.
	 * @param NewPattern Pattern that OldPattern should be replaced with.
	 * @return Resulting string.
	 */
	public static final String stringReplace(String SourceString, String OldPattern, String NewPattern)
	{
		return SourceString.replace(OldPattern, NewPattern);
	}

	public static final String replaceStr(String SourceString, String OldPattern, String NewPattern)
	{
		return stringReplace(SourceString, OldPattern, NewPattern);
	}

	public static final String trimLeft(String S)
	{
		String result;
		int pos;
		if (((S == null ? 0 : S.length())) > 0)
		{
			pos = 1;
			while (true)
			{
				if (((S == null ? 0 : S.length())) + 1 > pos && S.charAt(pos - 1) == ' ')
					pos++;
				else
				{
					if (((S != null ? S.length() : 0)) < pos)
						result = "";
					else
						result = stringSubstring(S, pos);
					break;
				}
			}
		}
		else
			result = "";
		return result;
	}

	/**
	 * Removes white spaces from the end of the string.
	 * @param S Input string.
	 * @return Resulting string.
	 */

	public static final String trimRight(String S)
	{
		String result;
		int i;

		if (((S == null ? 0 : S.length())) > 0)
		{
			if (S == null)
				i = 0;
			else
				i = S.length();
			while (i >= 1 && S.charAt(i - 1) == ' ')
				i--;
			result = stringSubstring(S, 1, i);
		}
		else
			result = "";

		return result;
	}

	/**
	 * Clears input string.
	 * @param SB String to clear.
	 */
	public static final void stringClear(StringBuilder SB)
	{
		SB.setLength(0);
	}

	// ----------------------------------------------------------- PATH ROUTINES

	// Path utility methods

	/**
	 * Gets first component of the path.
	 * @param Path Input path to process.
	 * @return First component of the path or empty string if it does not contain one.
	 */
	public static final String pathFirstComponent(String Path)
	{
		String result;
		int pos;
		result = "";
		if (!(((Path == null ? 0 : Path.length())) == 0 || (stringIndexOf(Path, '\\') < 1 && stringIndexOf(Path, '/') < 1)))
		{
			pos = 1;

			// ignore starting slashes
			if (Path.charAt(0) == '/' || Path.charAt(0) == '\\')
				pos++;

			while (((Path == null ? 0 : Path.length())) > pos)
			{
				if (Path.charAt(pos - 1) != '/' && Path.charAt(pos - 1) != '\\')
					pos++;
				else
					break;
			}
			if (((Path != null ? Path.length() : 0)) >= pos)
			{
				if (Path.charAt(pos - 1) != '\\' && Path.charAt(pos - 1) != '/')
					result = stringSubstring(Path, 1, pos - 1 + 1);
				else
					result = stringSubstring(Path, 1, pos - 1);
			}
		}
		return result;
	}

	/**
	 * Returns the path with the first component cut off.
	 * @param Path Input path.
	 * @return Path without first component.
	 */
	public static final String pathCutFirstComponent(String Path)
	{
		String result;
		int pos;

		result = "";

		if (!(((Path == null ? 0 : Path.length())) == 0))
		{
			pos = 1;

			// ignore starting slashes
			if (Path.charAt(0) == '/' || Path.charAt(0) == '\\')
				pos++;

			while (((Path == null ? 0 : Path.length())) > pos)
			{
				if (Path.charAt(pos - 1) != '/' && Path.charAt(pos - 1) != '\\')
					pos++;
				else
					break;
			}

			if (((Path == null ? 0 : Path.length())) > pos)
				result = stringSubstring(Path, pos + 1, ((Path != null ? Path.length() : 0)) - pos);
		}

		return result;
	}

	/**
	 * Returns the path with the last component cut off.
	 * @param Path Input path.
	 * @return Path without last component.
	 */

	public static final String pathCutLastComponent(String Path)
	{
		String result;
		int i;
		result = "";

		if (!(((Path == null ? 0 : Path.length())) == 0))
		{
			if (Path == null)
				i = 0;
			else
				i = Path.length();

			if (Path.charAt(i - 1) == '/' || Path.charAt(i - 1) == '\\')
				i--;

			while (i >= 1)
			{
				if (Path.charAt(i - 1) == '/' || Path.charAt(i - 1) == '\\')
					break;
				i--;
			}

			if (i >= 1)
				result = stringSubstring(Path, 1, i - 1);
		}

		return result;
	}

	/**
	 * Returns the last component of the path.
	 * @param Path Input path to process.
	 * @return Last component of the path or empty string if it does not contain one.
	 */
	public static final String pathLastComponent(String Path)
	{
		String result;
		int i, j;
		result = "";
		if (!(((Path == null ? 0 : Path.length())) == 0))
		{
			if (Path == null)
				i = 0;
			else
				i = Path.length();

			if (Path.charAt(i - 1) == '/' || Path.charAt(i - 1) == '\\')
				i--;
			j = i;

			while (i >= 1)
			{
				if (Path.charAt(i - 1) == '/' || Path.charAt(i - 1) == '\\')
					break;
				i--;
			}
			i++;
			result = stringSubstring(Path, i, (j - i) + 1);
		}


		return result;
	}

	/**
	 * Determines if the given path denotes a directory (ends with a separator).
	 * @param Path Path to process.
	 * @return true if path ends with a separator otherwise false.
	 */
	public static final boolean pathIsDirectory(String Path)
	{
		int i;
		if (Path == null)
			i = 0;
		else
			i = Path.length();
		return (i > 0) && ((Path.charAt(i - 1) == '/') || (Path.charAt(i - 1) == '\\'));
	}

	public static final String pathTrim(String Path)
	{
		String result;
		int i;
		if (Path == null)
			i = 0;
		else
			i = Path.length();
		if (i <= 0 || (Path.charAt(i - 1) != '/' && Path.charAt(i - 1) != '\\'))
			result = Path;
		else
			result = stringSubstring(Path, 1, i - 1);

		return result;
	}

	/**
	 * Concatenates 2 strings as path components.
	 * @return Concatenated result.
	 */
	public static final String pathConcatenate(String Path1, String Path2)
	{
		String result;

		String str1, str2, sl;

		result = "";

		str1 = pathTrim(Path1);

		str2 = pathTrim(Path2);

		sl = "";

		int i1;

		if (str1 == null)
			i1 = 0;
		else
			i1 = str1.length();
		int i2;

		if (str2 == null)
			i2 = 0;
		else
			i2 = str2.length();



		if (i1 > 0 && i2 > 0 && str1.charAt(i1 - 1) != '\\' && str2.charAt(0) != '\\'
				&& str1.charAt(i1 - 1) != '/' && str2.charAt(0) != '/')
			sl = "/";

		if ((str1 == null ? 0 : str1.length()) <= 0)
			result = str2;
		else
		{
			String[] resultRef = new String[1];
			system.fpc_initialize_array_unicodestring(resultRef, 0);
			resultRef[0] = result;
			String[] partsRef = new String[3];
			system.fpc_initialize_array_unicodestring(partsRef, 0);
			partsRef[0] = str1;
			partsRef[1] = sl;
			partsRef[2] = str2;
			system.fpc_unicodestr_concat_multi(resultRef, partsRef
			);
			result = resultRef[0];
		}

		return pathNormalizeSlashes(result);
	}

	public static final String pathNormalizeSlashes(String Path)
	{
		int length;

		String result = stringSubstring(Path, 1, (Path == null ? 0 : Path.length()));

		{
			if (result != null)
				length = result.length();
			else
				length = 0;

			int pos = 1;
			if (length >= pos)
			{
				pos -= 1;
				do
				{
					pos++;
					if (result.charAt(pos - 1) == '\\')
						result = system.fpc_unicodestr_setchar(result, pos, '/');
				} while (length > pos);
			}
		}


		return result;
	}

	/**
	 * Swaps forward slashes and backslashes in the path.
	 * @return Resulting path.
	 */
	public static final String pathReverseSlashes(String Path)
	{
		String result;
		int length;


		result = stringSubstring(Path, 1, (Path == null ? 0 : Path.length()));

		{
			if (result != null)
				length = result.length();
			else
				length = 0;

			int pos = 1;
			if (length >= pos)
			{
				pos -= 1;
				do
				{
					pos++;
					if (result.charAt(pos - 1) == '\\')
						result = system.fpc_unicodestr_setchar(result, pos, '/');
					else if (result.charAt(pos - 1) == '/')
						result = system.fpc_unicodestr_setchar(result, pos, '\\');
				} while (length > pos);
			}
		}


		return result;
	}

	/**
	 * Determines if the given file matches the mask.
	 * @param Path File path.
	 * @param Mask Mask to check.
	 * @return true if the file matches the mask otherwise false.
	 */
	public static final boolean pathMatchesMask(String Path, String Mask)
	{
		return pathMatchesMask(Path, Mask, false);
	}

	/**
	 * Determines if the given file matches the mask.
	 * @param Path Input path to process.
	 * @param Mask Mask to check.
	 * @return true if the file matches the mask otherwise false.
	 */
	public static final boolean pathMatchesMask(String Path, String Mask, boolean CaseSensitive)
	{
		boolean result;
		String p, m;

		p = pathNormalizeSlashes(Path);
		m = pathNormalizeSlashes(Mask);

		result = filenameMatchesMask(p, m, CaseSensitive);
		return result;
	}

	/**
	 * Checks whether file is a mask.
	 * @param Path File path to check.
	 * @return true if file is a mask; otherwise false.
	 */
	public static final boolean isFileMask(String Path)
	{
		boolean result;
		int i;
		if (Path == null)
			i = 0;
		else
			i = Path.length();
		result = false;
		int pos = 1;
		if (i >= pos)
		{
			pos--;
			do
			{
				pos++;
				if (Path.charAt(pos - 1) == '*' || Path.charAt(pos - 1) == '?')
				{
					result = true;
					break;
				}
			} while (i > pos);
		}
		return result;
	}

	/**
	 * Returns directory portion of the file mask.
	 * @param Mask File mask.
	 * @return Resulting path.
	 */
	public static final String extractPathFromMask(String Mask)
	{
		String result;
		int i;
		if (Mask == null)
			i = 0;
		else
			i = Mask.length();
		result = "";
		int pos = 1;
		if (i >= pos)
		{
			pos--;
			do
			{
				pos++;
				if (Mask.charAt(pos - 1) == '\\' || Mask.charAt(pos - 1) == '/')
					result = stringSubstring(Mask, 1, pos - 1);
				else if (Mask.charAt(pos - 1) == '?' || Mask.charAt(pos - 1) == '*')
					break;
			} while (i > pos);
		}
		return result;
	}

	// Zip path utility methods

	/**
	 * Gets first component of the path.
	 * @param Path Input path to process.
	 * @return First component of the path or empty string if it does not contain one.
	 */
	public static final String zipPathFirstComponent(String Path)
	{
		String result;
		int pos;

		result = "";
		if (!(((Path == null ? 0 : Path.length())) == 0))
		{
			pos = 1;

			// ignore starting slashes
			if (Path.charAt(0) == '/' || Path.charAt(0) == '\\')
				pos++;

			while (((Path == null ? 0 : Path.length())) > pos)
			{
				if (Path.charAt(pos - 1) != '/' && Path.charAt(pos - 1) != '\\')
					pos++;
				else
					break;
			}

			if (((Path == null ? 0 : Path.length())) > pos)
			{
				result = stringSubstring(Path, 1, pos - 1);

				if (((result == null ? 0 : result.length())) > 1 && (result.charAt(0) == '/' || result.charAt(0) == '\\'))
					result = stringSubstring(result, 2, (pos - 1) - 1);
			}
		}
		return result;
	}

	/**
	 * Returns the path with the first component cut off.
	 * @param Path Input path.
	 * @return Path without first component.
	 */
	public static final String zipPathCutFirstComponent(String Path)
	{
		String result;
		int pos;

		result = "";

		if (!(((Path == null ? 0 : Path.length())) == 0))
		{
			pos = 1;

			// ignore starting slashes
			if (Path.charAt(0) == '/' || Path.charAt(0) == '\\')
				pos++;

			while (((Path == null ? 0 : Path.length())) > pos)
			{
				if (Path.charAt(pos - 1) != '/' && Path.charAt(pos - 1) != '\\')
					pos++;
				else
					break;
			}

			if (((Path == null ? 0 : Path.length())) > pos)
				result = stringSubstring(Path, pos + 1, ((Path != null ? Path.length() : 0)) - pos);
		}

		return result;
	}

	/**
	 * Returns the path with the last component cut off.
	 * @param Path Input path.
	 * @return Path without last component.
	 */

	public static final String zipPathCutLastComponent(String Path)
	{
		String result;
		int i;

		result = "";

		if (!(((Path == null ? 0 : Path.length())) == 0))
		{
			if (Path == null)
				i = 0;
			else
				i = Path.length();

			if (Path.charAt(i - 1) == '/' || Path.charAt(i - 1) == '\\')
				i--;

			while (i >= 1)
			{
				if (Path.charAt(i - 1) == '/' || Path.charAt(i - 1) == '\\')
					break;
				i--;
			}

			if (i >= 1)
				result = stringSubstring(Path, 1, i - 1);
		}

		return result;
	}

	/**
	 * Returns the last component of the path.
	 * @param Path Input path to process.
	 * @return Last component of the path or empty string if it does not contain one.
	 */
	public static final String zipPathLastComponent(String Path)
	{
		String result;
		int i, j;

		result = "";
		if (!(((Path == null ? 0 : Path.length())) == 0))
		{
			if (Path == null)
				i = 0;
			else
				i = Path.length();

			if (Path.charAt(i - 1) == '/' || Path.charAt(i - 1) == '\\')
				i--;
			j = i;

			while (i >= 1)
			{
				if (Path.charAt(i - 1) == '/' || Path.charAt(i - 1) == '\\')
					break;
				i--;
			}
			i++;

			result = stringSubstring(Path, i, (j - i) + 1);
		}

		return result;
	}

	/**
	 * Determines if the given path denotes a directory (ends with a separator).
	 * @param Path Path to process.
	 * @return true if path ends with a separator otherwise false.
	 */
	public static final boolean zipPathIsDirectory(String Path)
	{
		if ((Path == null ? 0 : Path.length()) > 0)

			if (Path.charAt(((Path != null ? Path.length() : 0)) - 1) == '/' || Path.charAt(((Path != null ? Path.length() : 0)) - 1) == '\\')
				return true;
			else
			{
				return false;
			}

		return false;
	}

	/**
	 * Trims excessive separators from the end of the specified path and return the result.
	 * @param Path Input path.
	 * @return Resulting path.
	 */
	public static final String zipPathTrim(String Path)
	{
		String result;
		int i;

		if (Path == null)
			i = 0;
		else
			i = Path.length();
		if (i <= 0 || (Path.charAt(i - 1) != '/' && Path.charAt(i - 1) != '\\'))
			result = Path;
		else
			result = stringSubstring(Path, 1, i - 1);


		return result;
	}

	/**
	 * Concatenates 2 strings as zip path components.
	 * @return Concatenated result.
	 */
	public static final String zipPathConcatenate(String Path1, String Path2)
	{
		String result;
		String str1, str2, sl;

		result = "";

		str1 = zipPathTrim(Path1);

		str2 = zipPathTrim(Path2);

		sl = "";

		if ((str1 == null ? 0 : str1.length()) > 0 && (str2 == null ? 0 : str2.length()) > 0)

			if (!(str1.charAt((str1 == null ? 0 : str1.length()) - 1) == '\\') && !(str2.charAt(0) == '\\'))

				if (!(str1.charAt((str1 == null ? 0 : str1.length()) - 1) == '/') && !(str2.charAt(0) == '/'))
					sl = "/";

		if ((str1 == null ? 0 : str1.length()) <= 0)
			result = str2;
		else
		{
			String[] resultRef = new String[1];
			system.fpc_initialize_array_unicodestring(resultRef, 0);
			resultRef[0] = result;
			String[] partsRef = new String[3];
			system.fpc_initialize_array_unicodestring(partsRef, 0);
			partsRef[0] = str1;
			partsRef[1] = sl;
			partsRef[2] = str2;
			system.fpc_unicodestr_concat_multi(resultRef, partsRef
			);
			result = resultRef[0];
		}

		return zipPathNormalizeSlashes(result);
	}

	public static final String zipPathNormalizeSlashes(String Path)
	{
		int length;

		String result = stringSubstring(Path, 1, (Path == null ? 0 : Path.length()));
		{
			if (result != null)
				length = result.length();
			else
				length = 0;

			int pos = 1;
			if (length >= pos)
			{
				pos -= 1;
				do
				{
					pos++;
					if (result.charAt(pos - 1) == '\\')
						result = system.fpc_unicodestr_setchar(result, pos, '/');
				} while (length > pos);
			}
		}

		return result;
	}

	/**
	 * Replaces backslashes in the zip path by forward slashes.
	 * @return Resulting path.
	 */
	public static final String zipPathReverseSlashes(String Path)
	{
		String result;
		int length;

		result = stringSubstring(Path, 1, (Path == null ? 0 : Path.length()));

		{
			if (result != null)
				length = result.length();
			else
				length = 0;

			int pos = 1;
			if (length >= pos)
			{
				pos -= 1;
				do
				{
					pos++;
					if (result.charAt(pos - 1) == '\\')
						result = system.fpc_unicodestr_setchar(result, pos, '/');
				} while (length > pos);
			}
		}

		return result;
	}

	/**
	 * Determines if the given file matches the mask.
	 * @param path Input path to process.
	 * @param Mask Mask to check.
	 * @return true if the file matches the mask otherwise false.
	 */
	public static final boolean zipPathMatchesMask(String path, String Mask)
	{
		return zipPathMatchesMask(path, Mask, false);
	}

	/**
	 * Determines if the given file matches the mask.
	 * @param Path Input path to process.
	 * @param Mask Mask to check.
	 * @return true if the file matches the mask otherwise false.
	 */
	public static final boolean zipPathMatchesMask(String Path, String Mask, boolean CaseSensitive)
	{
		boolean result;
		String p, m;
		p = zipPathNormalizeSlashes(Path);
		m = zipPathNormalizeSlashes(Mask);

		result = filenameMatchesMask(p, m, CaseSensitive);
		return result;
	}

	/**
	 * Checks whether file is a mask.
	 * @param Path File path to check.
	 * @return true if file is a mask; otherwise false.
	 */
	public static final boolean zipIsFileMask(String Path)
	{
		boolean result;
		int i;

		if (Path == null)
			i = 0;
		else
			i = Path.length();
		result = false;
		int pos = 1;
		if (i >= pos)
		{
			pos -= 1;
			do
			{
				pos++;
				if (Path.charAt(pos - 1) == '*' || Path.charAt(pos - 1) == '?')
				{
					result = true;
					break;
				}
			} while (i > pos);
		}
		return result;
	}

	/**
	 * Returns directory portion of the zip file mask.
	 * @param Mask File mask.
	 * @return Resulting path.
	 */
	public static final String zipExtractPathFromMask(String Mask)
	{
		String result;
		int i;
		if (Mask == null)
			i = 0;
		else
			i = Mask.length();
		result = "";
		int pos = 1;
		if (i >= pos)
		{
			pos -= 1;
			do
			{
				pos++;
				if (Mask.charAt(pos - 1) == '\\' || Mask.charAt(pos - 1) == '/')
					result = stringSubstring(Mask, 1, pos - 1);
				else if (Mask.charAt(pos - 1) == '?' || Mask.charAt(pos - 1) == '*')
					break;
			} while (i > pos);
		}
		return result;
	}

	/**
	 * Decodes data from Date.
	 * @param AValue Date to decode.
	 * @param AYear Year.
	 * @param AMonth Month.
	 * @param ADay Day.
	 * @param AHour Hour.
	 * @param AMinute Minute.
	 * @param ASecond Second.
	 * @param AMilliSecond Millisecond.
	 */
	public static final void decodeDateTime(Date AValue, short[] AYear, short[] AMonth, short[] ADay, short[] AHour, short[] AMinute, short[] ASecond, short[] AMilliSecond
	)
	{
		AYear[0] = 0;
		AMonth[0] = 0;
		ADay[0] = 0;
		AHour[0] = 0;
		AMinute[0] = 0;
		ASecond[0] = 0;
		AMilliSecond[0] = 0;

		AYear[0] = ((short)((AValue.getYear() + 1900) & 0xFFFF));
		AMonth[0] = ((short)((AValue.getMonth() + 1) & 0xFFFF));
		ADay[0] = ((short)((AValue.getDate()) & 0xFFFF));
		AHour[0] = ((short)((AValue.getHours()) & 0xFFFF));
		AMinute[0] = ((short)((AValue.getMinutes()) & 0xFFFF));
		ASecond[0] = ((short)((AValue.getSeconds()) & 0xFFFF));
		AMilliSecond[0] = ((short)(((int)(AValue.getTime() % 1000)) & 0xFFFF));
	}

	public static final void trimEx(AnsistringClass[] S, boolean bTrimLeft, boolean bTrimRight) throws EObnoRixError
	{
		int SLen, L, R;

		if (S[0] == null)
			SLen = 0;
		else
			SLen = S[0].length();

		if (SLen == 0 || (!bTrimLeft && !bTrimRight))
		{
			return;
		}

		L = 1;

		R = SLen;

		if (bTrimLeft)
		{
			while (R >= L && (((S[0].charAt(L - 1) & 0xFF)) == 32 || ((S[0].charAt(L - 1) & 0xFF)) == 9))
			{
				L++;
			}

			if (R < L)
			{
				AnsistringClass[] acs = new AnsistringClass[1];
				system.fpc_initialize_array_ansistring(acs, 0);
				acs[0] = S[0];
				SBUtils.setLength(acs, 0);
				S[0] = acs[0];
				return;
			}
		}

		if (bTrimRight)
		{
			while (L <= R && (((S[0].charAt(R - 1) & 0xFF)) == 32 || ((S[0].charAt(R - 1) & 0xFF)) == 9))
			{
				R--;
			}

			if (L > R)
			{
				AnsistringClass[] acs = new AnsistringClass[1];
				system.fpc_initialize_array_ansistring(acs, 0);
				acs[0] = S[0];
				SBUtils.setLength(acs, 0);
				S[0] = acs[0];
				return;
			}
		}

		S[0] = sbCopy(S[0], L, (R - L) + 1);
	}

	public static final void trimSemicolon(String[] S)
	{
		int I;

		if (S[0] == null)
			I = 0;
		else
			I = S[0].length();
		for (; I > 1; I--)
		{
			if (S[0].charAt(I - 1) != ';')
				break;
		}
		S[0] = stringSubstring(S[0], 1, I);
	}

	/**
	 * Converts integer value to string. If resulting string smaller then the specified value - fills it with given char.
	 * @param Val Source integer value.
	 * @param iWidth Minimal width of the result string.
	 * @param chTemplate Char that should be filled with if input value is small.
	 * @return Resulting string.
	 */
	public static final String intToStrPadLeft(int Val, int iWidth, char chTemplate)
	{
		String result;
		int i, d;
		if (iWidth < 0)
			iWidth = 0;
		result = intToStr(Val);


		if (result == null)
			i = 0;
		else
			i = result.length();
		if (iWidth > i)
		{
			String[] resultRef = new String[1];
			system.fpc_initialize_array_unicodestring(resultRef, 0);
			resultRef[0] = result;
			SBUtils.setLength(resultRef, iWidth);
			result = resultRef[0];
			d = iWidth - i;

			if (i >= 1)
			{
				i++;
				do
				{
					i--;
					result = system.fpc_unicodestr_setchar(result, i + d, result.charAt(i - 1));
					if (!(i > 1))
						break;
				} while (true);
			}

			if (d >= 1)
				for (int pos = 1; pos <= d; pos++)
					result = system.fpc_unicodestr_setchar(result, pos, chTemplate);
		}

		return result;
	}

	public static final String extractWideFileName(String FileName)
	{
		String result;
		int I;
		if (FileName == null)
			I = 0;
		else
			I = FileName.length();
		if (I >= 1)
		{
			I = I + 1;
			do
			{
				I--;
				if (FileName.charAt(I - 1) == '\\' || FileName.charAt(I - 1) == '/')
				{
					result = stringSubstring(FileName, I + 1, ((FileName != null ? FileName.length() : 0)) - I);
					return result;
				}
				else if (I <= 1)
					break;
			} while (true);
		}
		result = FileName;
		return result;
	}

	/**
	 * Returns extension from the given file path.
	 * @param FileName File path.
	 * @return Extension of the given file.
	 */
	public static final String extractWideFileExtension(String FileName)
	{
		String result;
		int iPos;
		iPos = widePosLast(".", FileName);

		if (iPos < 1)
			result = "";
		else
			result = stringSubstring(FileName, iPos + 1, ((FileName == null ? 0 : FileName.length())) - iPos);

		return result;
	}

	public static final AnsistringClass extractFileExtension(String FileName)
	{
		return SBUtils.ansiStringOfString(extractWideFileExtension(FileName));
	}

	public static final int widePosEx(String SubStr, String S, int Offset, int Count)
	{
		int result;
		int Len, I, X, LenSubStr;

		result = -1;
		if (S == null)
			Len = 0;
		else
			Len = S.length();
		if (SubStr == null)
			LenSubStr = 0;
		else
			LenSubStr = SubStr.length();
		if (Offset < 1 || Offset > Len || Count == 0 || Len == 0 || LenSubStr == 0)
		{
			return result;
		}

		if (Count < 0 || Count > (Len - Offset + 1))
			Count = (Len - Offset + 1);

		if (LenSubStr > Count)
		{
			return result;
		}

		I = Offset;

		Len = (Offset + Count) - LenSubStr;

		while (I <= Len)
		{
			if (SubStr.charAt(0) == S.charAt(I - 1))
			{
				X = 1;

				while (LenSubStr > X && SubStr.charAt(X + 1 - 1) == S.charAt((I + X) - 1))
				{
					X++;
				}

				if (LenSubStr == X)
				{
					result = I;
					break;
				}
				else
					I++;
			}
			else
				I++;
		}

		return result;
	}

	/**
	 * Looks for the specified substring in the input string.
	 * @param SubStr Substring to find.
	 * @param S Input string.
	 * @param Offset Index where find should be started.
	 * @param Count Amount of string to process.
	 * @return 1-based index of the substring if it exists in the input string; otherwise -1.
	 */
	static final int _PosEx(AnsistringClass SubStr, AnsistringClass S, int Offset, int Count)
	{
		int result;
		int Len;

		int X;
		int LenSubStr;

		result = -1;

		int I = Offset;
		if (SubStr == null)
			LenSubStr = 0;
		else
			LenSubStr = SubStr.length();

		Len = (Offset + Count) - LenSubStr;

		while (I <= Len)
		{
			if (((SubStr.charAt(0) & 0xFF)) == ((S.charAt(I - 1)) & 0xFF))
			{
				X = 1;

				while (LenSubStr > X && ((SubStr.charAt(X + 1 - 1) & 0xFF)) == ((S.charAt((I + X) - 1)) & 0xFF))
				{
					X++;
				}

				if (LenSubStr == X)
				{
					result = I;
					break;
				}
				else
					I++;
			}
			else
				I++;
		}


		return result;
	}

	/**
	 * Looks for SubStr in given string S.
	 * @param SubStr Substring to find.
	 * @param S String to analyze.
	 * @param Offset Starting index for search.
	 * @param Count Length of S to analyze.
	 * @return 1-based index of SubStr if found; otherwise -1.
	 */
	public static final int posExSafe(AnsistringClass SubStr, AnsistringClass S, int Offset, int Count)
	{
		int result = -1;
		int iLenS, iLenSub;

		if (S == null)
			iLenS = 0;
		else
			iLenS = S.length();
		if (SubStr == null)
			iLenSub = 0;
		else
			iLenSub = SubStr.length();

		if (Offset < 1 || Offset > iLenS || iLenS == 0 || iLenSub == 0 || Count == 0)
			return result;

		if (Count < 0 || Count > (iLenS - Offset + 1))
			Count = (iLenS - Offset + 1);

		if (iLenSub <= Count)
		{
			result = _PosEx(SubStr, S, Offset, Count);

			if (result < 1)
				result = -1;
		}

		return result;
	}

	/**
	 * Looks for the last occurrence of SubStr in string S.
	 * @param SubStr Substring to find.
	 * @param S String to analyze.
	 * @return 1-based index if SubStr found; otherwise -1.
	 */
	public static final int posLast(AnsistringClass SubStr, AnsistringClass S)
	{
		int result;
		boolean bOK;
		int LenS, LenSubStr, i;

		if (S == null)
			LenS = 0;
		else
			LenS = S.length();
		if (SubStr == null)
			LenSubStr = 0;
		else
			LenSubStr = SubStr.length();

		if (LenS == 0 || LenSubStr == 0 || LenSubStr > LenS)
		{
			result = -1;
			return result;
		}

		i = LenS;

		while (LenSubStr <= i)
		{
			if (((SubStr.charAt(LenSubStr - 1) & 0xFF)) == ((S.charAt(i - 1)) & 0xFF))
			{
				bOK = true;
				if ((LenSubStr - 1) >= 1)
				{
					int X = 1;

					do
					{
						if (((SubStr.charAt(LenSubStr - X - 1) & 0xFF)) != ((S.charAt((i - X) - 1)) & 0xFF))
						{
							bOK = false;
							break;
						}
						X++;
					} while ((LenSubStr - 1) >= X);
				}
				if (bOK)
				{
					result = i - LenSubStr + 1;
					return result;
				}
			}
			i--;
		}

		result = -1;
		return result;
	}

	public static final int widePosLast(String SubStr, String S)
	{
		int result;
		int LenS, LenSubStr, i;
		boolean bOK;
		if (S == null)
			LenS = 0;
		else
			LenS = S.length();
		if (SubStr == null)
			LenSubStr = 0;
		else
			LenSubStr = SubStr.length();

		if (LenS == 0 || LenSubStr == 0 || LenSubStr > LenS)
		{
			result = -1;
			return result;
		}

		i = LenS;

		while (LenSubStr <= i)
		{
			if (SubStr.charAt(LenSubStr - 1) == S.charAt(i - 1))
			{
				bOK = true;
				if ((LenSubStr - 1) >= 1)
				{
					int X = 1;

					do
					{
						if (SubStr.charAt(LenSubStr - X - 1) != S.charAt((i - X) - 1))
						{
							bOK = false;
							break;
						}
						X++;
					} while ((LenSubStr - 1) >= X);
				}
				if (bOK)
				{
					result = i - LenSubStr + 1;
					return result;
				}
			}
			i--;
		}

		result = -1;
		return result;
	}

	public static final String wideTrimRight(String S)
	{
		String result;
		int I;
		if (S == null)
			I = 0;
		else
			I = S.length();
		while (I > 0 && S.charAt(I - 1) <= ' ')
			I--;
		result = S;
		String[] resultRef = new String[1];
		system.fpc_initialize_array_unicodestring(resultRef, 0);
		resultRef[0] = result;
		SBUtils.setLength(resultRef, I);
		result = resultRef[0];

		return result;
	}

	public static final int compareText(AnsistringClass S1, AnsistringClass S2)
	{
		return system.fpc_ansistr_to_unicodestr(S1).compareToIgnoreCase(system.fpc_ansistr_to_unicodestr(S2));
	}

	/**
	 * Converts wide string to string as byte array.
	 * @param WS Input wide string.
	 * @return Resulting byte array.
	 */
	public static final AnsistringClass wideStringToByteString(String WS) throws UnsupportedEncodingException
	{
		AnsistringClass result;

		result = SBUtils.emptyAnsiString();

		if (((WS == null ? 0 : WS.length())) != 0)
			result = SBUtils.ansiStringOfBytes(SBUtils.wideBytesOf(WS));

		return result;
	}

	/**
	 * Returns subset of bytes starting from the specified index to the end index.
	 * @param Bytes Input bytes.
	 * @param LPos Starting index in Bytes.
	 * @param RPos Last index in Bytes.
	 * @return Resulting String.
	 */
	public static final AnsistringClass stringOfEx(byte[] Bytes, long LPos, long RPos) throws EObnoRixError
	{
		AnsistringClass result = null;

		if ((Bytes != null ? Bytes.length : 0) <= 0)
			result = null;
		else
		{
			if (LPos < 0)
				LPos = 0;

			if ((LPos > RPos) || (((Bytes != null ? Bytes.length : 0) - 1) < RPos))
				RPos = ((Bytes != null ? Bytes.length : 0) - 1);

			RPos = ((RPos - LPos) + 1);

			AnsistringClass[] acs = new AnsistringClass[1];
			system.fpc_initialize_array_ansistring(acs, 0);
			acs[0] = result;
			SBUtils.setLength(acs, (int)RPos);
			result = acs[0];

			AnsistringClass[] acs1 = new AnsistringClass[1];
			system.fpc_initialize_array_ansistring(acs1, 0);
			acs1[0] = result;
			SBUtils.sbMove(Bytes, (int)LPos, acs1, 1, (int)RPos);
			result = acs1[0];

		}

		return result;
	}

	/**
	 * Converts bytes to string.
	 * @param Bytes Input bytes.
	 * @return Converted bytes.
	 */
	public static final AnsistringClass stringOf(byte[] Bytes) throws EObnoRixError
	{
		AnsistringClass result = null;
		int iLen;

		if (Bytes != null)
			iLen = Bytes.length;
		else
			iLen = 0;
		if (iLen <= 0)
			result = null;
		else
		{
			AnsistringClass[] acs = new AnsistringClass[1];
			system.fpc_initialize_array_ansistring(acs, 0);
			acs[0] = result;
			SBUtils.setLength(acs, iLen);
			result = acs[0];

			AnsistringClass[] acs1 = new AnsistringClass[1];
			system.fpc_initialize_array_ansistring(acs1, 0);
			acs1[0] = result;
			SBUtils.sbMove(Bytes, 0, acs1, 1, iLen);
			result = acs1[0];

		}

		return result;
	}

	/**
	 * Returns subset of the given UNICODE bytes starting from the specified index to the end index.
	 * @param Bytes Input bytes.
	 * @param LPos Starting index in Data.
	 * @param RPos Last index in Data.
	 * @return Resulting String.
	 */
	public static final String wideStringOfEx(byte[] Bytes, long LPos, long RPos)
	{
		String result;
		if ((Bytes != null ? Bytes.length : 0) == 0)
			result = "";
		else if ((Bytes != null ? Bytes.length : 0) <= 0)
			result = "";
		else
		{
			if (LPos < 0)
				LPos = 0;

			if (RPos < LPos || ((Bytes != null ? Bytes.length : 0) - 1) < RPos)
				RPos = ((Bytes != null ? Bytes.length : 0) - 1);

			result = SBUtils.getStringUTF16LE(Bytes, (int)LPos, (int)(1L + RPos));
		}

		return result;
	}

	/**
	 * Converts the given string to the string as byte array.
	 * @param Val String to convert.
	 * @param LPos Start index.
	 * @param Count Amount of string to process.
	 * @return Resulting String.
	 */
	public static final byte[] bytesOfEx(AnsistringClass Val, long LPos, long Count)
	{
		byte[] result = new byte[0];

		long Len = (Val == null ? 0 : Val.length());
		if (((Len <= 0) || (Count == 0)) || (LPos < 0))
		{
			byte[][] resultRef = new byte[1][];
			system.fpc_initialize_array_dynarr(resultRef, 0);
			resultRef[0] = result;
			SBUtils.setLength(resultRef, 0);
			result = resultRef[0];
		}
		else
		{
			if (Count >= 0)
			{
				if ((LPos + Count) - 1 > Len)
					Count = (Len - LPos) + 1;
			}
			else
				Count = (Len - LPos) + 1;

			byte[][] resultRef = new byte[1][];
			system.fpc_initialize_array_dynarr(resultRef, 0);
			resultRef[0] = result;
			SBUtils.setLength(resultRef, (int)Count);
			result = resultRef[0];
			SBUtils.sbMove(SBUtils.bytesOfString(Val), (int)(LPos - 1), result, 0, (int)Count);
		}

		return result;
	}

	/**
	 * Converts ANSI string to wide string (each bytes is stored as one element).
	 * @param S Input string.
	 * @return Resulting string.
	 */
	public static final String ansiStringToByteWideString(AnsistringClass S)
	{
		String result = "";
		if ((S == null ? 0 : S.length()) != 0)
			result = SBUtils.wideStringOf(SBUtils.bytesOfString(S));
		return result;
	}

	/**
	 * Converts a month abbreviation to its number.
	 * @param Month Month abbreviation.
	 * @return 1-based month number; 0 if the abbreviation is unknown.
	 */

	static final int convertWideStringMonthToInt(String Month)
	{
		int result;
		String s;

		s = upperCase(Month);

		result = 1;
		result--;
		do
		{
			result++;
			if (system.fpc_unicodestr_compare_equal(s, MonthStrUpper[result - 1]) == 0)
				return result;
		} while (result < 12);

		result = 0;

		return result;
	}

	/**
	 * Returns time zone sufix in RFC822 format.
	 * @return Resulting string.
	 */
	static final String getTimeZoneSufix()
	{
		String result;
		TimeSpan ts;
		long diff;
		String tzPrefix;

		result = "";

		long time = new Date().getTime();
		diff = time - SBUtils.localDateTimeToSystemDateTime(new Date(time)).getTime();
		ts = new TimeSpan((SBConstants.TicksPerMS * Math.abs(diff)));
		if (diff >= 0)
			tzPrefix = "+";
		else
			tzPrefix = "-";
		String[] resultRef = new String[1];
		system.fpc_initialize_array_unicodestring(resultRef, 0);
		resultRef[0] = result;
		String[] partsRef = new String[3];
		system.fpc_initialize_array_unicodestring(partsRef, 0);
		partsRef[0] = tzPrefix;
		partsRef[1] = intToStrPadLeft(ts.getHours(), 2, '0');
		partsRef[2] = intToStrPadLeft(ts.getMinutes(), 2, '0');
		system.fpc_unicodestr_concat_multi(resultRef, partsRef);
		result = resultRef[0];

		return result;
	}

	/**
	 * Converts given date to RFC822 string.
	 * @param DT Date to convert.
	 * @return Resulting string.
	 */

	public static final String universalDateTimeToRFC822DateTimeString(Date DT)
	{
		String result;
		short[] wYear, wMonth, wDay, wHour, wMinute, wSecond, wMilli;
		int wDayOfWeek;
		result = "";
		if (SBUtils.dateTimeToOADate(DT) == 0)
			DT = SBUtils.utcNow();

		wYear = new short[1];
		wMonth = new short[1];
		wDay = new short[1];
		wHour = new short[1];
		wMinute = new short[1];
		wSecond = new short[1];
		wMilli = new short[1];
		decodeDateTime(DT, wYear, wMonth, wDay, wHour, wMinute, wSecond, wMilli);
		wDayOfWeek = ((DT.getDay()) & 0xFFFF);

		String[] resultRef = new String[1];
		system.fpc_initialize_array_unicodestring(resultRef, 0);
		resultRef[0] = result;
		String[] partsRef = new String[14];
		system.fpc_initialize_array_unicodestring(partsRef, 0);
		partsRef[0] = DayOfWeekStr[wDayOfWeek];
		partsRef[1] = ", ";
		partsRef[2] = intToStr(wDay[0] & 0xFFFF);
		partsRef[3] = " ";
		partsRef[4] = MonthStr[(wMonth[0] & 0xFFFF) - 1];
		partsRef[5] = " ";
		partsRef[6] = intToStrPadLeft(wYear[0] & 0xFFFF, 4, '0');
		partsRef[7] = " ";
		partsRef[8] = intToStrPadLeft(wHour[0] & 0xFFFF, 2, '0');
		partsRef[9] = ":";
		partsRef[10] = intToStrPadLeft(wMinute[0] & 0xFFFF, 2, '0');
		partsRef[11] = ":";
		partsRef[12] = intToStrPadLeft(wSecond[0] & 0xFFFF, 2, '0');
		partsRef[13] = " +0000";
		system.fpc_unicodestr_concat_multi(resultRef, partsRef);
		result = resultRef[0];

		return result;
	}

	/**
	 * Parses RFC822 string into UTC date.
	 * @param TS RFC822 string to parse.
	 * @param DT Resulting date.
	 * @return true if conversion is successfull otherwise false.
	 */

	public static final boolean rfc822TimeStringToUniversalTime(String TS, Date[] DT)
	{
		boolean result;

		Date[] dates = new Date[1];
		dates[0] = DT[0];
		result = parseRFC822TimeString(TS, dates);
		DT[0] = dates[0];
		if (result)
			DT[0] = SBUtils.getUTCOffsetDateTime().substractFrom(DT[0]);
		return result;
	}

	/**
	 * Converts Date DateTime into date/time string in RFC822 format.
	 * @param ADateTime Date/time to convert.
	 * @return Resulting string.
	 */

	public static final AnsistringClass localDateTimeToRFC822DateTimeString(Date ADateTime)
	{
		short[] wYear, wMonth, wDay, wHour, wMinute, wSecond, wMilli;
		int wDayOfWeek;

		if (SBUtils.dateTimeToOADate(ADateTime) == 0)
			ADateTime = new Date();

		wYear = new short[1];
		wMonth = new short[1];
		wDay = new short[1];
		wHour = new short[1];
		wMinute = new short[1];
		wSecond = new short[1];
		wMilli = new short[1];
		decodeDateTime(ADateTime, wYear, wMonth, wDay, wHour, wMinute, wSecond, wMilli);
		wDayOfWeek = ((ADateTime.getDay()) & 0xFFFF);

		String[] resultRef = new String[1];
		system.fpc_initialize_array_unicodestring(resultRef, 0);
		resultRef[0] = "";
		String[] partsRef = new String[16];
		system.fpc_initialize_array_unicodestring(partsRef, 0);
		partsRef[0] = DayOfWeekStr[wDayOfWeek];
		partsRef[1] = ",";
		partsRef[2] = " ";
		partsRef[3] = intToStr(wDay[0] & 0xFFFF);
		partsRef[4] = " ";
		partsRef[5] = MonthStr[(wMonth[0] & 0xFFFF) - 1];
		partsRef[6] = " ";
		partsRef[7] = intToStrPadLeft(wYear[0] & 0xFFFF, 4, '0');
		partsRef[8] = " ";
		partsRef[9] = intToStrPadLeft(wHour[0] & 0xFFFF, 2, '0');
		partsRef[10] = ":";
		partsRef[11] = intToStrPadLeft(wMinute[0] & 0xFFFF, 2, '0');
		partsRef[12] = ":";
		partsRef[13] = intToStrPadLeft(wSecond[0] & 0xFFFF, 2, '0');
		partsRef[14] = " ";
		partsRef[15] = getTimeZoneSufix();
		system.fpc_unicodestr_concat_multi(resultRef, partsRef
		);
		return system.fpc_unicodestr_to_ansistr(resultRef[0], (short)0);
	}

	/**
	 * Converts system date/time into date/time string in RFC822 format.
	 * @param ADateTime Date/time to convert.
	 * @return Resulting string.
	 */

	public static final AnsistringClass systemDateTimeToRFC822DateTimeString(Date ADateTime)
	{
		AnsistringClass result;
		Date DT;
		if (SBUtils.dateTimeToOADate(ADateTime) != 0)
			DT = SBUtils.systemDateTimeToLocalDateTime(ADateTime);
		else
			DT = new Date();

		result = localDateTimeToRFC822DateTimeString(DT);

		return result;
	}

	static final boolean parseTimeZone(String Zone, TimeSpan[] DateTime)
	{
		boolean result;
		char first;
		String s;
		short wHour;
		int iHour;
		int iMinute;

		DateTime[0] = TimeSpan.zero(TimeSpan.class);
		result = false;

		if ((Zone == null ? 0 : Zone.length()) != 0)
		{
			if (Zone.charAt(0) != '+' && Zone.charAt(0) != '-')
			{
				s = upperCase(Zone);
				if (system.fpc_unicodestr_compare_equal(s, "") == 0 || system.fpc_unicodestr_compare_equal(s, "GMT") == 0)
					iHour = 0;
				else if (system.fpc_unicodestr_compare_equal(s, "") == 0)
					iHour = -5;
				else if (system.fpc_unicodestr_compare_equal(s, "") == 0)
					iHour = -4;
				else if (system.fpc_unicodestr_compare_equal(s, "") == 0)
					iHour = -6;
				else if (system.fpc_unicodestr_compare_equal(s, "") == 0)
					iHour = -5;
				else if (system.fpc_unicodestr_compare_equal(s, "") == 0)
					iHour = -7;
				else if (system.fpc_unicodestr_compare_equal(s, "") == 0)
					iHour = -6;
				else if (system.fpc_unicodestr_compare_equal(s, "") == 0)
					iHour = -8;
				else if (system.fpc_unicodestr_compare_equal(s, "") == 0)
					iHour = -7;
				else
				{
					// single-letter military zones
					if ((s == null ? 0 : s.length()) != 1)
						return result;
					first = s.charAt(0);
					if (first < 'A')
						return result;
					if (first - 'A' <= 8)          // 'A'..'I'
						iHour = -(first - '@');
					else if (first - 'A' == 9)     // 'J' is not used
						return result;
					else if (first - 'A' <= 12)    // 'K'..'M'
						iHour = -(first - 'A');
					else if (first - 'A' <= 24)    // 'N'..'Y'
						iHour = -(first - 'M');
					else if (first - 'A' == 25)    // 'Z'
						iHour = 0;
					else
						return result;
				}


				if (iHour < -12 || iHour > 13)
				{
					DateTime[0] = TimeSpan.zero(TimeSpan.class);
					return result;
				}


				if (iHour >= 0)
					wHour = (short)(iHour & 0xFFFF);
				else
					wHour = (short)(-iHour & 0xFFFF);

				DateTime[0] = new TimeSpan(wHour, 0, 0);
				if (iHour > 0)
					DateTime[0] = DateTime[0].negate();
			}
			else
			{
				if ((Zone == null ? 0 : Zone.length()) != 5)
					return result;
				iHour = strToIntDef(stringSubstring(Zone, 1, 3), (-100));
				if (iHour < -12 || iHour > 14)
					return result;



				if (iHour >= 0)
					wHour = (short)(iHour & 0xFFFF);
				else
					wHour = (short)(-iHour & 0xFFFF);

				iMinute = strToIntDef(stringSubstring(Zone, 4), (-100));

				if (iMinute < 0 || iMinute > 59)
					return result;

				DateTime[0] = new TimeSpan(wHour, iMinute, 0);
				if (iHour > 0)
					DateTime[0] = DateTime[0].negate();
			}

			result = true;
		}

		return result;

	}

	/**
	 * Converts input string in RFC822 format to appropriate date.
	 * @param RFC822TimeString String to parse.
	 * @param ADateTime Resulting date.
	 * @return true if conversion is successful otherwise false.
	 */

	public static final boolean parseRFC822TimeString(String RFC822TimeString, Date[] ADateTime)
	{
		boolean result;
		String s;

		char sAnsi;
		int I;

		ADateTime[0] = SBUtils.emptyDateTime();
		result = false;
		s = stringTrim(RFC822TimeString);

		if ((s == null ? 0 : s.length()) != 0)
		{
			int wYear = 0, wMonth = 0, wDay = 0, wHour = 0, wMinute = 0, wSecond = 0;

			TElDateTimeParserState parseState = TElDateTimeParserState.psDayOfWeek;
			// separator that followed the current token, 0 if none yet
			char space = 0;

			String sTmp = "";
			boolean bError = false;
			I = 1;
			while ((s == null ? 0 : s.length()) >= I)
			{
				sAnsi = (s.charAt(I - 1));
				switch (parseState.fpcOrdinal())
				{
					/* day of week: skipped up to the first digit */
					case 0:
					{
						if (Integer.compareUnsigned((system.fpc_uchar_to_char(sAnsi) & 0xff) - '0', 10) < 0)
						{
							I--;
							parseState = TElDateTimeParserState.psDay;
						}
						break;
					}
					/* day of month and year */
					case 1:
					case 3:
					{
						if ((sAnsi == ' ') || (sAnsi == '\t'))
						{
							space = sAnsi;
						}
						else if (space == 0)
						{
							String[] sTmpRef = new String[1];
							system.fpc_initialize_array_unicodestring(sTmpRef, 0);
							sTmpRef[0] = sTmp;
							system.fpc_unicodestr_concat(sTmpRef, sTmp, system.fpc_uchar_to_unicodestr(sAnsi));
							sTmp = sTmpRef[0];
						}
						else
						{
							I--;
							if (parseState.fpcOrdinal() != 1)
							{
								parseState = TElDateTimeParserState.psHour;
								wYear = strToIntDef(sTmp, 0) & 0xFFFF;
								if ((wYear < 1901) || (wYear > 10000))
								{
									bError = true;
									wYear = 0;
								}
							}
							else
							{
								parseState = TElDateTimeParserState.psMonth;
								wDay = strToIntDef(sTmp, 0) & 0xFFFF;
								if ((wDay < 1) || (wDay > 31))
								{
									bError = true;
									wDay = 1;
								}
							}
							space = 0;
							sTmp = "";
						}
						break;
					}
					/* month: ends at the first digit */
					case 2:
					{
						if (Integer.compareUnsigned((system.fpc_uchar_to_char(sAnsi) & 0xff) - '0', 10) >= 0)
						{
							String[] sTmpRef = new String[1];
							system.fpc_initialize_array_unicodestring(sTmpRef, 0);
							sTmpRef[0] = sTmp;
							system.fpc_unicodestr_concat(sTmpRef, sTmp, system.fpc_uchar_to_unicodestr(sAnsi));
							sTmp = sTmpRef[0];
						}
						else
						{
							I--;
							parseState = TElDateTimeParserState.psYear;
							sTmp = stringTrim(sTmp);
							wMonth = convertWideStringMonthToInt(sTmp) & 0xffff;
							String[] sTmpRef = new String[1];
							system.fpc_initialize_array_unicodestring(sTmpRef, 0);
							sTmpRef[0] = sTmp;
							SBUtils.releaseString(sTmpRef);
							sTmp = sTmpRef[0];
							if (wMonth == 0)
							{
								bError = true;
								wMonth = 1;
							}
						}
						break;
					}
					/* hour, minute and second */
					case 4:
					case 5:
					case 6:
					{
						if ((sAnsi == ':') || (sAnsi == ' ') || (sAnsi == '\t'))
						{
							space = sAnsi;
						}
						else if (space == 0)
						{
							String[] sTmpRef = new String[1];
							system.fpc_initialize_array_unicodestring(sTmpRef, 0);
							sTmpRef[0] = sTmp;
							system.fpc_unicodestr_concat(sTmpRef, sTmp, system.fpc_uchar_to_unicodestr(sAnsi));
							sTmp = sTmpRef[0];
						}
						else
						{
							I--;
							if (parseState.fpcOrdinal() == 4)
							{
								parseState = TElDateTimeParserState.psMinute;
								wHour = strToIntDef(sTmp, 24) & 0xffff;
								if (wHour > 23)
								{
									bError = true;
									wHour = 0;
								}
							}
							else if (parseState.fpcOrdinal() == 5)
							{
								if (space != ':')
									parseState = TElDateTimeParserState.psZone;
								else
									parseState = TElDateTimeParserState.psSecond;
								wMinute = strToIntDef(sTmp, 60) & 0xffff;
								if (wMinute > 59)
								{
									bError = true;
									wMinute = 0;
								}
							}
							else
							{
								parseState = TElDateTimeParserState.psZone;
								wSecond = strToIntDef(sTmp, 0) & 0xffff;
								if (wSecond > 59)
								{
									bError = true;
									wSecond = 2000;
								}
							}
							space = 0;
							String[] sTmpRef = new String[1];
							system.fpc_initialize_array_unicodestring(sTmpRef, 0);
							sTmpRef[0] = sTmp;
							SBUtils.setLength(sTmpRef, 0);
							sTmp = sTmpRef[0];
						}
						break;
					}
					/* time zone */
					case 7:
					{
						if ((sAnsi != ' ') && (sAnsi != '\t'))
						{
							String[] sTmpRef = new String[1];
							system.fpc_initialize_array_unicodestring(sTmpRef, 0);
							sTmpRef[0] = sTmp;
							system.fpc_unicodestr_concat(sTmpRef, sTmp, system.fpc_uchar_to_unicodestr(sAnsi));
							sTmp = sTmpRef[0];
						}
						break;
					}
					default:
						break;
				}

				I = I + 1;
			}

			TimeSpan timeZone = TimeSpan.zero(TimeSpan.class);
			TimeSpan[] spans = new TimeSpan[1];
			spans[0] = timeZone;
			parseTimeZone(sTmp, spans);
			timeZone = spans[0];

			if (parseState.fpcOrdinal() != 7)
				bError = true;
			if (!bError && (wYear != 0))
			{
				// java.util.Date counts years from 1900 and months from 0
				ADateTime[0] = new Date(wYear - 1900, wMonth - 1, wDay, wHour, wMinute, wSecond);
				ADateTime[0] = timeZone.addTo(ADateTime[0]);

				ADateTime[0] = SBUtils.getUTCOffsetDateTime().addTo(ADateTime[0]);
			}
			else
			{
				ADateTime[0] = new Date();
				return result;
			}

			result = true;
		}

		return result;
	}

	public static final AnsistringClass sbConcatAnsiStrings(AnsistringClass Str1, AnsistringClass Str2)
	{
		AnsistringClass result = null;

		AnsistringClass[] resultRef = new AnsistringClass[1];

		system.fpc_initialize_array_ansistring(resultRef, 0);

		resultRef[0] = result;

		system.fpc_ansistr_concat(resultRef, Str1, Str2, (short)0);

		return resultRef[0];
	}

	public static final AnsistringClass sbConcatAnsiStrings(AnsistringClass[] Strs)
	{
		AnsistringClass result = null;

		AnsistringClass[] resultRef = new AnsistringClass[1];
		system.fpc_initialize_array_ansistring(resultRef, 0);
		resultRef[0] = result;
		SBUtils.setLength(resultRef, 0);
		result = resultRef[0];

		AnsistringClass[] resultRef1;

		int length = (Strs != null ? Strs.length : 0) - 1;
		int i = 0;
		if (length >= i)
		{
			i -= 1;
			do
			{
				i++;
				resultRef1 = new AnsistringClass[1];

				system.fpc_initialize_array_ansistring(resultRef1, 0);

				resultRef1[0] = result;

				system.fpc_ansistr_concat(resultRef1, result, Strs[i], (short)0);

				result = resultRef1[0];

			} while (length > i);
		}

		return result;
	}

	// rethrows any exception, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

	static
	{
		SBStrUtils.MonthStrUpper = new String[12];
		system.fpc_initialize_array_unicodestring(SBStrUtils.MonthStrUpper, 0);
		SBStrUtils.DayOfWeekStrUpper = new String[7];
		system.fpc_initialize_array_unicodestring(SBStrUtils.DayOfWeekStrUpper, 0);
		SBStrUtils.MonthStr = new String[12];
		system.fpc_initialize_array_unicodestring(SBStrUtils.MonthStr, 0);
		SBStrUtils.DayOfWeekStr = new String[7];
		system.fpc_initialize_array_unicodestring(SBStrUtils.DayOfWeekStr, 0);
		SBStrUtils.UNI_REPLACEMENT_CHAR = (0xfffd);
		SBStrUtils.UNI_MAX_BMP = (0x0000FFFF);
		SBStrUtils.UNI_MAX_UTF16 = 0x0020FFFF;


		SBStrUtils.halfShift = 10;
		SBStrUtils.halfBase = 65536;
		SBStrUtils.halfMask = 0x3FF;


		SBStrUtils.UNI_SUR_HIGH_START = 0xD800;
		SBStrUtils.UNI_SUR_HIGH_END = 0xDBFF;
		SBStrUtils.UNI_SUR_LOW_START = 0xDC00;
		SBStrUtils.UNI_SUR_LOW_END = 0xDFFF;


		system.fpc_tcon_byte_array_from_string("", SBStrUtils.trailingBytesForUTF8, 0, 256);


		SBStrUtils.EmptyString = "";

		SBStrUtils.MonthStrUpper[0] = "JAN";
		SBStrUtils.MonthStrUpper[1] = "FEB";
		SBStrUtils.MonthStrUpper[2] = "MAR";
		SBStrUtils.MonthStrUpper[3] = "APR";
		SBStrUtils.MonthStrUpper[4] = "MAY";
		SBStrUtils.MonthStrUpper[5] = "JUN";
		SBStrUtils.MonthStrUpper[6] = "JUL";
		SBStrUtils.MonthStrUpper[7] = "AUG";
		SBStrUtils.MonthStrUpper[8] = "SEP";
		SBStrUtils.MonthStrUpper[9] = "OCT";
		SBStrUtils.MonthStrUpper[10] = "NOV";
		SBStrUtils.MonthStrUpper[11] = "DEC";
		SBStrUtils.DayOfWeekStrUpper[0] = "";
		SBStrUtils.DayOfWeekStrUpper[1] = "";
		SBStrUtils.DayOfWeekStrUpper[2] = "";
		SBStrUtils.DayOfWeekStrUpper[3] = "";
		SBStrUtils.DayOfWeekStrUpper[4] = "";
		SBStrUtils.DayOfWeekStrUpper[5] = "";
		SBStrUtils.DayOfWeekStrUpper[6] = "";
		SBStrUtils.MonthStr[0] = "Jan";
		SBStrUtils.MonthStr[1] = "Feb";
		SBStrUtils.MonthStr[2] = "Mar";
		SBStrUtils.MonthStr[3] = "Apr";
		SBStrUtils.MonthStr[4] = "May";
		SBStrUtils.MonthStr[5] = "Jun";
		SBStrUtils.MonthStr[6] = "Jul";
		SBStrUtils.MonthStr[7] = "Aug";
		SBStrUtils.MonthStr[8] = "Sep";
		SBStrUtils.MonthStr[9] = "Oct";
		SBStrUtils.MonthStr[10] = "Nov";
		SBStrUtils.MonthStr[11] = "Dec";
		SBStrUtils.DayOfWeekStr[0] = "Sun";
		SBStrUtils.DayOfWeekStr[1] = "Mon";
		SBStrUtils.DayOfWeekStr[2] = "Tue";
		SBStrUtils.DayOfWeekStr[3] = "Wed";
		SBStrUtils.DayOfWeekStr[4] = "Thu";
		SBStrUtils.DayOfWeekStr[5] = "Fri";
		SBStrUtils.DayOfWeekStr[6] = "Sat";

		SBStrUtils.DateDelta = 693594;
	}
}
