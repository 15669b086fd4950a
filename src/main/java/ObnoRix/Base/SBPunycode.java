/*
 * Converts domain names between Unicode and the ASCII "xn--" form with the Punycode bootstring
 * algorithm. toASCII splits a name on dots, encodes each label that holds a character other than a
 * letter, digit, '-', ':' or '_', and prefixes it with "xn--". toUnicode strips that prefix from
 * each label and decodes the rest. The public string methods copy text into char buffers sized
 * MAXPUNYLEN and call the internal encoder or decoder, which write through one-element array
 * holders for the output buffer and its length. Both directions recompute the bias with adapt, and
 * failures are raised as EElPunycodeError carrying one of the SB_PUNYCODE_ codes.
 */
package ObnoRix.Base;

final public class SBPunycode
{

 /**
  * BASE, TMIN, TMAX, SKEW, DAMP and INITIAL_BIAS are the bootstring parameters; a digit is a value
  * from 0 to BASE-1, that is 0 to 35.
  */
 public static final byte BASE = 36;
 public static final short DAMP = 700;
 public static final byte DELIMITER = 45;
 public static final byte INITIAL_BIAS = 72;
 public static final byte INITIAL_N = -128;
 /**
  * Capacity of the output buffers; punycodeEncode returns an empty string for input of this length
  * or more.
  */
 public static final short MAXPUNYLEN = 256;
 public static final int MAXUINTGR = 2147483647;
 public static final byte SB_PUNYCODE_BAD_INPUT = 1;
 public static final byte SB_PUNYCODE_BIG_OUTPUT = 2;
 public static final byte SB_PUNYCODE_OVERFLOW = 3;
 public static final String SBadInput = "Invalid input";
 public static final String SBigOutput = "Input or output is too large, recompile sources with larger limits";
 public static final byte SKEW = 38;
 public static final String SOverflow = "Arithmetic overflow";
 public static final byte TMAX = 26;
 public static final byte TMIN = 1;


//--------------------------------------------------------------------------
final static boolean isAnsiStr(String str)
{
 // A null or empty string yields true because the loop runs zero times; the first disallowed
 // character returns false at once.
 boolean result = false;

 result = true;
 for (int I = 1; I <= (str == null ? 0 : str.length()); I++)
 {
   char c = str.charAt(I-1);
   if (!(((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9')) || (c == '-') || (c == ':') || (c == '_')))
   {
     result = false;
     return result;
   }
 }

 return result;
}


//--------------------------------------------------------------------------
final static boolean isEncoded(String Label)
{
 boolean result = false;

 // The length must exceed 4, so a bare "xn--" is not treated as encoded; the match is
 // case-sensitive, so "XN--" fails.
 if (((Label == null ? 0 : Label.length()) > 4) && (Label.charAt(0) == 'x') && (Label.charAt(1) == 'n') && (Label.charAt(2) == '-') && (Label.charAt(3) == '-'))
   result = true;
 else
   result = false;

 return result;
}


//--------------------------------------------------------------------------
final static int boolToInt(boolean Value)
{
 int result;

 if (!Value)
   result = 0;
 else
   result = 1;

 return result;
}


//--------------------------------------------------------------------------
final static boolean basic(int cp)
{
 return cp < 0x80;
}


//--------------------------------------------------------------------------
final static boolean delim(int cp)
{
 boolean result = false;

 if (cp == '-')
   result = true;
 else
   result = false;

 return result;
}


//--------------------------------------------------------------------------
final static int decodeDigit(int cp)
{
 int result = 0;

 // The unsigned compare folds both range bounds into one test: a code point below '0' wraps to a
 // huge unsigned value and fails. For example, '7' (0x37, 55) gives 55-22 = 33, which is 26+7.
 if (Integer.compareUnsigned(cp - 0x30, 10) < 0)
   result = cp - 22; // 0-9 ->  26-35
 else if (Integer.compareUnsigned(cp - 0x41, 26) < 0)
   result = cp - 0x41; // A-Z ->  0-25
 else if (Integer.compareUnsigned(cp - 0x61, 26) < 0)
   result = cp - 0x61; // a-z ->  0-25
 else
   result = BASE;

 return result;
}


//--------------------------------------------------------------------------
final static boolean flagged(int cp)
{
 boolean result = false;

 if ((cp - 0x41) < 26)
   result = true;
 else
   result = false;

 return result;
}


//--------------------------------------------------------------------------
final static char encodeBasic(int cp, boolean Flag)
{
 char result = 0;
 int value = 0;

 cp -= (boolToInt((cp - 0x61) < 26) << 5);
 value = boolToInt(!Flag && ((cp - 0x41) < 26)) << 5;
 result = (char)(cp + value);

 return result;
}


//--------------------------------------------------------------------------
final public static String punycodeEncode(String Input) throws EElPunycodeError
{
 String result = "";
 char[] OutStr = new char[0];
 boolean[] Tmp = new boolean[0];
 int OutLen = 0;
 int InLen = 0;

 boolean[][] tmpRef = new boolean[][] { Tmp };
 SBUtils.setLength(tmpRef, 0);
 Tmp = tmpRef[0];
 InLen = (Input == null ? 0 : Input.length());

 // Empty input, or input of MAXPUNYLEN characters or more, returns an empty string without
 // encoding.
 if ((InLen < 1) || (InLen > MAXPUNYLEN-1))
   return result;
 else
   try
   {
     OutLen = MAXPUNYLEN;
     char[][] outRef = new char[][] { OutStr };
     SBUtils.setLength(outRef, OutLen);
     OutStr = outRef[0];

     // The buffer capacity goes in through lenRef, and the count of characters written comes back
     // through it.
     int[] lenRef = new int[] { OutLen };
     punycodeEncodeInternal(Input, InLen, Tmp, outRef, lenRef);
     OutStr = outRef[0];
     OutLen = lenRef[0];
     for (int I = 1; I <= OutLen; I++)
       result += Character.toString((char)(OutStr[I-1]));
   }
   finally
   {
     SBUtils.releaseArray(new char[][] { OutStr });
   }

 return result;
}


//--------------------------------------------------------------------------
final public static String punycodeDecode(String Input) throws EElPunycodeError
{
 String result = "";
 char[] InStr = new char[0];
 char[] OutStr = new char[0];
 boolean[] Tmp = new boolean[0];
 int InLen = 0;
 int OutLen = 0;

 InLen = (Input == null ? 0 : Input.length());
 boolean[][] tmpRef = new boolean[][] { Tmp };
 SBUtils.setLength(tmpRef, 0);
 Tmp = tmpRef[0];
 try
 {
   char[][] inRef = new char[][] { InStr };
   SBUtils.setLength(inRef, InLen);
   InStr = inRef[0];
   // No length limit applies here; the decoder enforces the capacity by raising
   // SB_PUNYCODE_BIG_OUTPUT.
   for (int I = 1; I <= InLen; I++)
     InStr[I-1] = (char)Input.charAt(I-1);

   OutLen = MAXPUNYLEN;
   char[][] outRef = new char[][] { OutStr };
   SBUtils.setLength(outRef, OutLen);
   OutStr = outRef[0];
   int[] lenRef = new int[] { OutLen };
   punycodeDecodeInternal(InStr, InLen, Tmp, outRef, lenRef);
   OutStr = outRef[0];
   OutLen = lenRef[0];
   for (int I = 1; I <= OutLen; I++)
     result += Character.toString((char)OutStr[I-1]);
 }
 finally
 {
   SBUtils.releaseArray(new char[][] { InStr });
   SBUtils.releaseArray(new char[][] { OutStr });
 }

 return result;
}


//--------------------------------------------------------------------------
final public static String toASCII(String Domain) throws EElPunycodeError
{
 String result = "";
 String[] List = new String[0];

 try
 {
   List = SBStrUtils.wideStringSplit(Domain, '.');

   // Labels made only of letters, digits, '-', ':' and '_' are kept as they are, empty labels
   // included.
   for (int I = 1; I <= (List != null ? List.length : 0); I++)
     if (!isAnsiStr(List[I-1]))
     {
       List[I-1] = "xn--" + punycodeEncode(List[I-1]);
     }
   // Rejoins the labels with dots, with none after the last one.
   for (int I = 1; I <= (List != null ? List.length : 0); I++)
   {
     result += List[I-1];
     if (I < (List != null ? List.length : 0))
       result += ".";
   }
 }
 finally
 {
   SBUtils.releaseArray(new String[][] { List });
 }

 return result;
}


//--------------------------------------------------------------------------
final public static String toUnicode(String Domain) throws EElPunycodeError
{
 String result = "";
 String[] List = new String[0];

 try
 {
   List = SBStrUtils.stringSplit(Domain, '.');

   for (int I = 1; I <= (List != null ? List.length : 0); I++)
   {
     if (isEncoded(List[I-1]))
     {
       // Removes the prefix matched by isEncoded, so only the encoded body reaches punycodeDecode.
       List[I-1] = SBStrUtils.stringRemove(List[I-1], 1, 4);
       List[I-1] = punycodeDecode(List[I-1]);
     }
   }

   for (int I = 1; I <= (List != null ? List.length : 0); I++)
   {
     result += List[I-1];
     if (I < (List != null ? List.length : 0))
       result += ".";
   }
 }
 finally
 {
   SBUtils.releaseArray(new String[][] { List });
 }

 return result;
}

//--------------------------------------------------------------------------
final static int adapt(int delta, int numPoints, boolean firstTime)
{
 int k = 0;
 int result = 0;

 // The first adaptation divides by DAMP (700) to damp the large first delta; later ones only halve
 // it.
 if (!firstTime)
   delta = delta >>> 1;
 else
   delta = delta / DAMP;
 // Scales delta by the number of code points so far. Example: firstTime, delta 1000, numPoints 1
 // gives 1000/700 = 1, then 1+1 = 2.
 delta += delta / numPoints;

 k = 0;
 // The threshold is (35*26)/2 = 455; each division by 35 adds BASE to k. In the example, 2 stays
 // below it, so the result is 0 + 36*2/(2+38) = 1.
 while (delta > (((BASE - TMIN) * TMAX) / 2))
 {
   delta = delta / (BASE - TMIN);
   k += BASE;
 }
 result = k + ((BASE - TMIN + 1) * delta / (delta + SKEW));

 return result;
}


//--------------------------------------------------------------------------
final static char encodeDigit(int digit, boolean Flag)
{
 char result = 0;

 // 0-25 -> a-z, 26-35 -> 0-9; Flag shifts the character down by 0x20
 digit = digit + 22 + 75 * boolToInt(digit < 26);
 digit = digit - (boolToInt(Flag) << 5);
 // Example: digit 3 gives 3+22+75 = 100 ('d'), and digit 27 gives 27+22 = 49 ('1').
 result = (char)digit;

 return result;
}

//--------------------------------------------------------------------------
final static void punycodeEncodeInternal(String Input, int InputLen, boolean[] CaseFlags, char[][] Output, int[] OutLen) throws EElPunycodeError
{
 int b = 0;
 int h = 0;
 int out = 0;
 int max_out = 0;
 int n = 0;
 int m = 0;
 int q = 0;
 int k = 0;
 int t = 0;
 int delta = 0;
 int bias = 0;

 // n starts at 128, the first non-basic code point; the capacity is read from OutLen on entry.
 n = 128;
 delta = 0;
 out = 0;
 max_out = OutLen[0];
 bias = INITIAL_BIAS;

 for (int I = 1; I <= InputLen; I++)
   if (basic(Input.charAt(I-1)))
   {
     // Requires two free slots, room for this character plus a possible delimiter.
     if ((max_out - out) < 2)
     {
       throw new EElPunycodeError(SBigOutput, SB_PUNYCODE_BIG_OUTPUT);
     }
     if ((CaseFlags != null ? CaseFlags.length : 0) <= 0)
       Output[0][out] = (char)Input.charAt(I-1);
     else
       Output[0][out] = encodeBasic(Input.charAt(I-1), CaseFlags[I]);

     out++;
   }
 // h counts code points already placed in the output, and b counts the basic ones copied as is.
 h = out;
 b = out;
 // The '-' delimiter is written only when at least one basic character exists.
 if (b > 0)
 {
   Output[0][out] = DELIMITER;
   out++;
 }
 while (InputLen > h)
 {
   // Finds the smallest code point not below n; every code point equal to it is encoded in this
   // pass.
   m = Integer.MAX_VALUE;
   for (int I = 1; I <= InputLen; I++)
     if ((Input.charAt(I-1) >= n) && (Input.charAt(I-1) < m))
       m = Input.charAt(I-1);

   // Checks before multiplying that delta + (m-n)*(h+1) cannot exceed Integer.MAX_VALUE.
   if ((m - n) > ((Integer.MAX_VALUE - delta) / (h + 1)))
   {
     throw new EElPunycodeError(SOverflow, SB_PUNYCODE_OVERFLOW);
   }
   delta += ((m - n) * (h + 1));
   n = m;
   for (int I = 1; I <= InputLen; I++)
   {
     if (Input.charAt(I-1) < n)
     {
       delta++;
       // A delta of zero right after the increment means the int wrapped around.
       if (delta == 0)
       {
         throw new EElPunycodeError(SOverflow, SB_PUNYCODE_OVERFLOW);
       }
     }

     if (!(Input.charAt(I-1) == n))
       continue;

     // Emits q as a variable-length number. Each digit threshold t is k-bias, clamped to the range
     // TMIN to TMAX.
     q = delta;
     k = BASE;
     while (true)
     {
       if (max_out <= out)
       {
         throw new EElPunycodeError(SBigOutput, SB_PUNYCODE_BIG_OUTPUT);
       }
       if (bias < k)
       {
         if ((bias + TMAX) > k)
           t = k - bias;
         else
           t = TMAX;
       }
       else
         t = TMIN;

       if (q < t)
         break;

       // Example with bias 72 and q 100: at k=36, t=1, so the digit is 1+99%35 = 30 ('4') and q
       // becomes 2. At k=72, t=1, so the digit is 2 ('c') and q becomes 0. At k=108, t=26, and the
       // final digit is 0 ('a').
       Output[0][out] = encodeDigit(t + ((q - t) % (BASE - t)), false);
       out++;
       q = ((q - t) / (BASE - t));
       k += BASE;
     }

     if ((CaseFlags != null ? CaseFlags.length : 0) <= 0)
       Output[0][out] = encodeDigit(q, false);
     else
       Output[0][out] = encodeDigit(q, CaseFlags[I]);

     out++;
     // b == h holds only for the first non-basic code point, which selects the damped first
     // adaptation.
     bias = adapt(delta, h + 1, (b == h));
     delta = 0;
     h++;
   }

   // Moves past m, so the next pass searches for larger code points.
   delta++;
   n++;
 }

 OutLen[0] = out;
}


//--------------------------------------------------------------------------
final static void punycodeDecodeInternal(char[] Input, int InputLen, boolean[] CaseFlags, char[][] Output, int[] OutLen) throws EElPunycodeError
{
 int b = 0;
 int i = 0;
 int in = 0;
 int out = 0;
 int max_out = 0;
 int t = 0;
 int k = 0;
 int n = 0;
 int bias = 0;
 int oldi = 0;
 int digit = 0;
 int w = 0;
 int TmpLen = 0;
 char[] TmpArr = new char[0];
 boolean[] TmpFlags = new boolean[0];

 n = 128;
 i = 0;
 out = 0;
 max_out = OutLen[0];
 bias = INITIAL_BIAS;

 b = 0;
 // b ends as the index of the last '-', or 0 if there is none; only characters before it are
 // literal.
 for (int I = 0; I <= InputLen-1; I++)
   if (delim(Input[I]))
     b = I;

 if (max_out < b)
 {
   throw new EElPunycodeError(SBigOutput, SB_PUNYCODE_BIG_OUTPUT);
 }
 // Copies the literal prefix and rejects any non-ASCII character in it.
 for (int I = 0; I <= b-1; I++)
 {
   if ((CaseFlags != null ? CaseFlags.length : 0) > 0)
     CaseFlags[out] = flagged(Input[I]);

   if (!basic(Input[I]))
   {
     throw new EElPunycodeError(SBadInput, SB_PUNYCODE_BAD_INPUT);
   }

   Output[0][out] = (char)Input[I];
   out++;
 }

 if (b > 0)
   in = b + 1;
 else
   in = 0;

 while (InputLen > in)
 {
   // i accumulates the insertion state across code points; oldi keeps the starting value so i-oldi
   // is the delta passed to adapt.
   oldi = i;
   w = 1;
   k = BASE;
   while (true)
   {
     if (InputLen <= in)
     {
       throw new EElPunycodeError(SBadInput, SB_PUNYCODE_BAD_INPUT);
     }
     digit = decodeDigit(Input[in]);
     in++;
     if (digit >= BASE)
     {
       throw new EElPunycodeError(SBadInput, SB_PUNYCODE_BAD_INPUT);
     }
     else if (digit > ((Integer.MAX_VALUE - i) / w))
     {
       throw new EElPunycodeError(SOverflow, SB_PUNYCODE_OVERFLOW);
     }
     i += (digit * w);
     if (bias < k)
     {
       if ((bias + TMAX) > k)
         t = k - bias;
       else
         t = TMAX;
     }
     else
       t = TMIN;

     // A digit below its threshold ends the current number.
     if (digit < t)
       break;

     // Ensures that w*(BASE-t) will not overflow before the next digit.
     if ((Integer.MAX_VALUE / (BASE - t)) < w)
     {
       throw new EElPunycodeError(SOverflow, SB_PUNYCODE_OVERFLOW);
     }

     w *= (BASE - t);
     k += BASE;
   }

   bias = adapt(i - oldi, out + 1, (oldi == 0));
   if ((Integer.MAX_VALUE - n) < (i / (out + 1)))
   {
     throw new EElPunycodeError(SOverflow, SB_PUNYCODE_OVERFLOW);
   }
   // Splits i into a code point step and an insertion position. Example: out=3 and i=9 give n +=
   // 9/4 = 2 and i = 9%4 = 1.
   n += (i / (out + 1));
   i %= (out + 1);

   if (max_out <= out)
   {
     throw new EElPunycodeError(SBigOutput, SB_PUNYCODE_BIG_OUTPUT);
   }
   if ((CaseFlags != null ? CaseFlags.length : 0) > 0)
   {
     TmpLen = out - i;
     boolean[][] flagsRef = new boolean[][] { TmpFlags };
     SBUtils.setLength(flagsRef, TmpLen);
     TmpFlags = flagsRef[0];
     SBUtils.sbMove(CaseFlags, i, TmpFlags, 0, TmpLen);
     SBUtils.sbMove(TmpFlags, 0, CaseFlags, i + 1, TmpLen);

     CaseFlags = new boolean[0];
     CaseFlags[i] = flagged(Input[in-1]);
   }

   // shift the tail of the output one position right to insert the decoded code point at i
   TmpLen = out - i;
   char[][] arrRef = new char[][] { TmpArr };
   try
   {
     SBUtils.setLength(arrRef, TmpLen);
     TmpArr = arrRef[0];
     SBUtils.sbMove(Output[0], i << 1, TmpArr, 0, TmpLen << 1);
     SBUtils.sbMove(TmpArr, 0, Output[0], (i + 1) << 1, TmpLen << 1);
   }
   finally
   {
     SBUtils.releaseArray(arrRef);
     TmpArr = arrRef[0];
   }

   // Output is UTF-16 chars, so code points above 0xFFFF are rejected as bad input.
   if (n > 0xFFFF)
   {
     throw new EElPunycodeError(SBadInput, SB_PUNYCODE_BAD_INPUT);
   }
   Output[0][i] = (char)n;
   // The next insertion state starts just after the character inserted here.
   i++;
   out++;
 }

 OutLen[0] = out;
}


}
