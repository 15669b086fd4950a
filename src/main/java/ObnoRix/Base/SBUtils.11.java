package ObnoRix.Base;
import java.util.Calendar;
import java.util.Date;
import org.freepascal.rtl.system;

public final class SBUtils
{    
  /**
   * Each argument is a one-element holder. Its array is moved into a fresh holder, released, and
   * written back, so the caller's holder sees the result. Holders are handled in order 1 to 10,
   * and each must be non-null with at least one element. An exception part way leaves the later
   * holders untouched.
   */
  public static final void releaseArrays(
    byte[][] arr1, byte[][] arr2, byte[][] arr3,byte[][] arr4,
    byte[][] arr5, byte[][] arr6, byte[][] arr7, byte[][] arr8,
    byte[][] arr9, byte[][] arr10)
  {
    byte[][] arr1Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr1Local,0);
    arr1Local[0] = arr1[0];
    releaseArray(arr1Local);
    arr1[0] = arr1Local[0];

    byte[][] arr2Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr2Local,0);
    arr2Local[0] = arr2[0];
    releaseArray(arr2Local);
    arr2[0] = arr2Local[0];

    byte[][] arr3Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr3Local,0);
    arr3Local[0] = arr3[0];
    releaseArray(arr3Local);
    arr3[0] = arr3Local[0];

    byte[][] arr4Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr4Local,0);
    arr4Local[0] = arr4[0];
    releaseArray(arr4Local);
    arr4[0] = arr4Local[0];

    byte[][] arr5Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr5Local,0);
    arr5Local[0] = arr5[0];
    releaseArray(arr5Local);
    arr5[0] = arr5Local[0];

    byte[][] arr6Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr6Local,0);
    arr6Local[0] = arr6[0];
    releaseArray(arr6Local);
    arr6[0] = arr6Local[0];

    byte[][] arr7Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr7Local,0);
    arr7Local[0] = arr7[0];
    releaseArray(arr7Local);
    arr7[0] = arr7Local[0];

    byte[][] arr8Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr8Local,0);
    arr8Local[0] = arr8[0];
    releaseArray(arr8Local);
    arr8[0] = arr8Local[0];

    byte[][] arr9Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr9Local,0);
    arr9Local[0] = arr9[0];
    releaseArray(arr9Local);
    arr9[0] = arr9Local[0];

    byte[][] arr10Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr10Local,0);
    arr10Local[0] = arr10[0];
    releaseArray(arr10Local);
    arr10[0] = arr10Local[0];
  }
  
  /**
   * Same as the overload above, but passes Zeroize on to each release.
   */
  public static final void releaseArrays(
    byte[][] arr1, byte[][] arr2, byte[][] arr3,byte[][] arr4, 
    byte[][] arr5, byte[][] arr6,byte[][] arr7, byte[][] arr8, 
    byte[][] arr9, byte[][] arr10, boolean Zeroize)
  {
    byte[][] arr1Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr1Local,0);
    arr1Local[0] = arr1[0];
    releaseArray(arr1Local, Zeroize);
    arr1[0] = arr1Local[0];

    byte[][] arr2Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr2Local,0);
    arr2Local[0] = arr2[0];
    releaseArray(arr2Local, Zeroize);
    arr2[0] = arr2Local[0];

    byte[][] arr3Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr3Local,0);
    arr3Local[0] = arr3[0];
    releaseArray(arr3Local, Zeroize);
    arr3[0] = arr3Local[0];

    byte[][] arr4Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr4Local,0);
    arr4Local[0] = arr4[0];
    releaseArray(arr4Local, Zeroize);
    arr4[0] = arr4Local[0];

    byte[][] arr5Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr5Local,0);
    arr5Local[0] = arr5[0];
    releaseArray(arr5Local, Zeroize);
    arr5[0] = arr5Local[0];

    byte[][] arr6Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr6Local,0);
    arr6Local[0] = arr6[0];
    releaseArray(arr6Local, Zeroize);
    arr6[0] = arr6Local[0];

    byte[][] arr7Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr7Local,0);
    arr7Local[0] = arr7[0];
    releaseArray(arr7Local, Zeroize);
    arr7[0] = arr7Local[0];

    byte[][] arr8Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr8Local,0);
    arr8Local[0] = arr8[0];
    releaseArray(arr8Local, Zeroize);
    arr8[0] = arr8Local[0];

    byte[][] arr9Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr9Local,0);
    arr9Local[0] = arr9[0];
    releaseArray(arr9Local, Zeroize);
    arr9[0] = arr9Local[0];

    byte[][] arr10Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr10Local,0);
    arr10Local[0] = arr10[0];
    releaseArray(arr10Local, Zeroize);
    arr10[0] = arr10Local[0];
  }
  
  /**
   * arr is a one-element holder. For example, 0x12345678 at index 0 gives bytes 78 56 34 12. Only
   * the upper bound is checked, so a negative index fails inside the copy and is rethrown.
   */
  public static final void  placeIntToByteArray(byte[][] arr, int index, int iValue)
  {
    // Placing iValue as byte x 4, little endian
    try
    {
      if (index+4 > ((arr[0]==null)?0:arr[0].length))
        throw new EObnoRixError("Output buffer too small");
      arr[0][index+0] = (byte)(iValue & 0xFF);
      arr[0][index+1] = (byte)((iValue >>> 8) & 0xFF);
      arr[0][index+2] = (byte)((iValue >>> 16) & 0xFF);
      arr[0][index+3] = (byte)((iValue >>> 24) & 0xFF);
    }
    catch (Throwable e)
    {
      throw rethrow$(e);
    }
  }
  
  
  public static final void  placeShortToByteArray(byte[][] arr, int index, short iValue) throws EObnoRixError
  {
    // placing iValue as byte x 2, little endian
    int iLocalValue = 0;
    // Masking to 16 bits means the sign doesn't matter. For example, (short)-2 is stored as FE FF.
    iLocalValue = iValue & 0xFFFF;
    if (index+2 > ((arr[0]==null)?0:arr[0].length))
      throw new EObnoRixError("Output buffer too small");
    arr[0][index + 0] = (byte)(iLocalValue & 0xFF);
    arr[0][index + 1] = (byte)((iLocalValue >>> 8) & 0xFF);
  }


  /**
   * Sizes are keyed by offset from 28929. Values below the base, offset 7, offsets 13 to 511 and
   * anything unlisted return -1.
   */
  public static final int getDigestSizeBits(int Algorithm)
  {
    if (Algorithm >= 28929)
    {
      switch ((Algorithm - 28929))
      {
        case 0: return 160;
        case 1: return 128;
        case 2: return 128;
        case 3: return 256;
        case 4: return 384;
        case 5: return 512;
        case 6: return 224;
        case 8: return 160;
        case 9: return 32;
        case 10: return 288;
        case 11: return 256;
        case 12: return 512;
        case 512: return 160;
        case 513: return 224;
        case 514: return 256;
        case 515: return 384;
        case 516: return 512;
        case 517: return 128;
        case 518: return 160;
        case 527: return 32;
        case 528: return 64;
        case 529: return 96;
        case 530: return 128;
        case 531: return 64;
      }
    }

    return -1;
  }
  
  
 public static final Date iso8601TimeToDateTime(String EncodedTime) throws Exception   
 {
   Date result = null;
   String DateToken = "";
   String DummyToken = "";
   int Year = 0;
   int Month = 0;
   int Day = 0;
   int Hour = 0;
   int Mn = 0;
   int Sec = 0;
   int MSec = 0;
   int DeltaHours = 0;
   int DeltaMins = 0;
   int DeltaSign = 0;
   String TimeToken = "";
   int Index = 0;
   String MSecAndTZDToken = "";
   long millis = 0L;
   
   Index = SBStrUtils.stringIndexOf(EncodedTime, 'T');
   if (Index < 1) 
   { 
     DateToken = EncodedTime; 
     TimeToken = ""; 
   }
   else
   {
     DateToken = SBStrUtils.stringSubstring(EncodedTime, 1, Index - 1);
     TimeToken = SBStrUtils.stringSubstring(EncodedTime, Index + 1, ((EncodedTime == null)?0:EncodedTime.length()));
   }

   // The date part must be exactly "YYYY-MM-DD", with '-' at 0-based positions 4 and 7. A missing
   // or leading 'T' leaves no valid date part.
   if (((DateToken == null)?0:DateToken.length()) != 10 || 
       (DateToken.charAt(4) != '-') || (DateToken.charAt(7) != '-')) 
     throw new Exception(SBStrUtils.format("Invalid date token (%s)", new Object[]{DateToken}));
   else
   {
     Year = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(DateToken, 1, 4), 0);
     Month = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(DateToken, 6, 2), 0);
     Day = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(DateToken, 9, 2), 0);
   }

   Hour = 0;
   Mn = 0;
   Sec = 0;
   MSec = 0;
   DeltaHours = 0;
   DeltaMins = 0;
   DeltaSign = 1;

   if (((TimeToken == null)?0:TimeToken.length()) > 0)
   {  

     // At least "hh:mm" is required, with the colon at 0-based position 2.
     if (((TimeToken == null)?0:TimeToken.length()) < 5 || (TimeToken.charAt(2) != ':')) 
       throw new Exception(SBStrUtils.format("Invalid time token (%s)", new Object[]{TimeToken}));

     Hour = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(TimeToken, 1, 2), 0);
     Mn = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(TimeToken, 4, 2), 0);

     // Without ":ss", everything after "hh:mm" is treated as the zone designator, as in "hh:mmZ"
     // or "hh:mm+hh:mm".
     if (((TimeToken == null)?0:TimeToken.length()) <= 5)
       DummyToken = "";
     else if (TimeToken.charAt(5) != ':')
       DummyToken = SBStrUtils.stringSubstring(TimeToken, 6, ((TimeToken == null)?0:TimeToken.length()));
     else
     {
       Sec = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(TimeToken, 7, 2), 0);

       if (((TimeToken == null)?0:TimeToken.length()) <= 8)
         DummyToken = "";
       else if (TimeToken.charAt(8) != '.')
         DummyToken = SBStrUtils.stringSubstring(TimeToken, 9, ((TimeToken == null)?0:TimeToken.length()) - 8);
       else
       {
         MSecAndTZDToken = SBStrUtils.stringSubstring(TimeToken, 10, ((TimeToken == null)?0:TimeToken.length()));
         // The zone designator is searched for as 'Z' first, then '+', then '-'. Index < 1 is
         // treated as not found, and the whole token is then the fraction.
         Index = SBStrUtils.stringIndexOf(MSecAndTZDToken, 'Z');
         if (Index < 1)
         {
           Index = SBStrUtils.stringIndexOf(MSecAndTZDToken, '+');
           if (Index < 1)
             Index = SBStrUtils.stringIndexOf(MSecAndTZDToken, '-');
         }

         if (Index < 1) 
         {
           MSec = SBStrUtils.strToIntDef(MSecAndTZDToken, 0);
           DummyToken = "";
         }
         else
         {
           MSec = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(MSecAndTZDToken, 1, Index - 1), 0);
           DummyToken = SBStrUtils.stringSubstring(MSecAndTZDToken, Index, ((MSecAndTZDToken == null)?0:MSecAndTZDToken.length()));
         }
       }
     }

     if (((DummyToken == null)?0:DummyToken.length()) > 0)
     {
       // Anything other than a bare "Z" must be a sign followed by two hour digits. Minutes are
       // optional, as "mm" or ":mm".
       if (system.fpc_unicodestr_compare_equal(DummyToken, "Z")!=0)
       {
         if (((DummyToken == null)?0:DummyToken.length()) < 3 || ((DummyToken.charAt(0) != '+') && (DummyToken.charAt(0) != '-'))) 
         throw new Exception(SBStrUtils.format("Invalid time token (%s)", new Object[]{TimeToken}));
         if (DummyToken.charAt(0) == '+')
           DeltaSign = 1 ;
         else
           DeltaSign = (int)(-1);

        DeltaHours = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(DummyToken, 2, 2), 0);
        DummyToken = SBStrUtils.stringSubstring(DummyToken, 4, ((DummyToken == null)?0:DummyToken.length()));
        if (((DummyToken == null)?0:DummyToken.length()) > 0)
        {
           if (DummyToken.charAt(0) == ':') 
             DummyToken = SBStrUtils.stringSubstring(DummyToken, 2, ((DummyToken == null)?0:DummyToken.length()));
           // After an optional colon, the minutes must be exactly two characters or the whole time
           // token is rejected.
           if (((DummyToken == null)?0:DummyToken.length()) != 2) 
             throw new Exception(SBStrUtils.format("Invalid time token (%s)", new Object[]{TimeToken}));

           DeltaMins = SBStrUtils.strToIntDef(DummyToken, 0);
        }
       }
       else
       {
          DeltaHours = 0 ;
          DeltaMins = 0 ;
       }
     }       
   }

   // This deprecated constructor reads the fields in the JVM default time zone, takes the year as
   // an offset from 1900 and the month as 0-based.
   result = new Date(Year - 1900, Month - 1, Day, Hour, Mn, Sec);
   result = addMilliseconds(result, MSec);
   // The offset is subtracted to turn local wall-clock time into an instant. For example, "+02:30"
   // gives 2*3600000 + 30*60000 = 9000000 ms taken off, and "-02:30" adds it back.
   millis = result.getTime() - (DeltaSign * (DeltaHours * 60 * 60 * 1000 + DeltaMins * 60 * 1000));
   result = new Date(millis); 
   return result;
 }


  public static final String dateTimeToISO8601Time(Date Time, boolean EncodeMilliseconds)  
  {
    String result = "";
    int MSec = 0;
    int Sec = 0;

    MSec = 0 ;
    // getSeconds can exceed 59, so it is capped to keep a valid seconds field.
    Sec = (int)(Time.getSeconds()) ;
    if (Sec > 59) { Sec = 59 ; }

    // The deprecated getters give fields in the JVM default time zone.
    result = SBStrUtils.format("%.4u-%.2u-%.2uT%.2u:%.2u:%.2u", new Object[]{
        Time.getYear() + 1900, 
        Time.getMonth() + 1, 
        Time.getDate(), 
        Time.getHours(), 
        Time.getMinutes(), 
        Sec});


    if ((0 != MSec) && EncodeMilliseconds)
    {
      String[] box = new String[1];
      system.fpc_initialize_array_unicodestring(box,0);
      String[] arrayconstructor_1 = new String[3];
      system.fpc_initialize_array_unicodestring(arrayconstructor_1,0);
      arrayconstructor_1[0] = result;
      arrayconstructor_1[1] = ".";
      arrayconstructor_1[2] = SBStrUtils.format("%.6u", new Object[]{MSec});
      box[0] = result;
      system.fpc_unicodestr_concat_multi(box, arrayconstructor_1);
      result = box[0];
    }

    {
      String[] box = new String[1];
      system.fpc_initialize_array_unicodestring(box,0);
      box[0] = result;
      system.fpc_unicodestr_concat(box, result, "Z");
      result = box[0];
    }

    return result;
  }

  public static final String dateTimeToRFC3339(Date Value, boolean EncodeMilliseconds)  
  {
    String result = "";
    // Calendar.getInstance uses the JVM default time zone and locale.
    Calendar DateTime = Calendar.getInstance();
    DateTime.setTime(Value);

    result = SBStrUtils.format("%.4u-%.2u-%.2uT%.2u:%.2u:%.2u", new Object[]{
        (int)(DateTime.get(Calendar.YEAR)),
        (int)(DateTime.get(Calendar.MONTH) + 1),  
        (int)(DateTime.get(Calendar.DATE)), 
        (int)(DateTime.get(Calendar.HOUR_OF_DAY)),
        (int)(DateTime.get(Calendar.MINUTE)),
        (int)(DateTime.get(Calendar.SECOND))});

    if (!EncodeMilliseconds)
    {
      String[] box = new String[1];
      system.fpc_initialize_array_unicodestring(box,0);
      box[0] = result;
      system.fpc_unicodestr_concat(box, result, "Z");
      result = box[0];
    }
    else
    {
      String[] box = new String[1];
      system.fpc_initialize_array_unicodestring(box,0);
      String[] arrayconstructor_1 = new String[3];
      system.fpc_initialize_array_unicodestring(arrayconstructor_1,0);
      arrayconstructor_1[0] = result;
      arrayconstructor_1[1] = ".";
      // Milliseconds are written as three digits, with the trailing 'Z' in the same piece.
      arrayconstructor_1[2] = SBStrUtils.format("%.3uZ", new Object[]{(int)(DateTime.get(Calendar.MILLISECOND))});
      box[0] = result;
      system.fpc_unicodestr_concat_multi(box, arrayconstructor_1);
      result = box[0];
    }

    return result;
  }

  /**
   * A null or all-zero input gives an empty array. For example, {0,0,5,0} becomes {5,0}; zeros
   * after the first non-zero byte stay.
   */
  public static final byte[] trimLeadingZeros(byte[] V)
  {
    byte[] result = new byte[0];
    int Len = 0;
    int Index = 0;
    if (V != null) Len = V.length;

    for (Index = 0; Index < Len; Index++)
      if ((V[Index] & 0xFF & 0xFF) != 0)
        break;

    byte[][] resultLocal = new byte[1][];
    system.fpc_initialize_array_dynarr(resultLocal,0);
    resultLocal[0] = result;
    setLength(resultLocal,Len - Index);
    result = resultLocal[0];
    sbMove(V, Index, result, 0, (result == null)?0:result.length);

    return result;
  }

  /**
   * A negative Count is treated as 0, and a null Buffer as empty. For example, Count 2, b 7 and
   * Buffer {1} give {7,7,1}.
   */
  public static final byte[] prefixByteArray(byte[] Buffer, int Count, byte b)
  { 
    byte[] result = new byte[0];
    int Offset = 0;

    short Value = (short)(b & 0xFF);
    if(Count < 0)
      Count = 0;

    byte[][] resultLocal = new byte[1][];
    system.fpc_initialize_array_dynarr(resultLocal,0);
    resultLocal[0] = result;
    setLength(resultLocal,Count + ((Buffer == null)?0:Buffer.length));
    result = resultLocal[0];

    if (Count > 0)
    {  

      for (int i = 0, endForVar = Count - 1; i <= endForVar; i++)
      {
        result[Offset++] = (byte)Value;
      }
    }

    sbMove(Buffer, 0, result, Offset, (Buffer == null)?0:Buffer.length);

    return result;
  }

  /**
   * Same rules as prefixByteArray, with the padding after the data. For example, {1} with Count 2
   * and b 7 gives {1,7,7}.
   */
  public static final byte[] suffixByteArray(byte[] Buffer, int Count, byte b)
  {
    byte[] result = new byte[0];

    short Value = (short)(b & 0xFF);
    if (Count < 0)
      Count = 0;

    byte[][] resultLocal = new byte[1][];
    system.fpc_initialize_array_dynarr(resultLocal,0);
    resultLocal[0] = result;
    setLength(resultLocal,Count + ((Buffer == null)?0:Buffer.length));
    result = resultLocal[0];

    sbMove(Buffer, 0, result, 0,(Buffer == null)?0:Buffer.length);
    int Offset = ((Buffer == null)?0:Buffer.length);

    for (int i = 0, endForVar = Count - 1; i <= endForVar; i++)
      result [Offset++] = (byte)Value;

    return result;
  }

  public static final void fillByteArray(byte[] Buffer, int SrcOffset, int Count, byte b)
  {
    try
    {
      short Value = (short)(b & 0xFF);
      int Offset = SrcOffset;
      // A Count of zero or less does nothing, even for a null buffer. A positive Count on a null
      // or empty buffer throws.
      if(Count > 0)
      {
        if(((Buffer == null)?0:Buffer.length) == 0)
          throw new EObnoRixError("Buffer cannot be empty");

        // Count is clipped to the bytes left after SrcOffset. For example, length 10, offset 8 and
        // Count 5 fill 2 bytes. An offset past the end makes Count negative, so nothing is
        // written.
        Count = ((Buffer == null)?0:Buffer.length) - SrcOffset < Count ? ((Buffer == null)?0:Buffer.length) - SrcOffset : Count;

        for (int i = 0, endForVar = Count - 1;i <= endForVar; i++)
          Buffer[Offset++] = (byte)Value ;
      }
    }
    catch(Throwable e)
    {
      throw rethrow$(e);
    }
  }

  /**
   * A null or empty buffer gives a Count of 0, so this never throws for those inputs.
   */
  public static final void fillByteArray(byte[] Buffer, byte b)
  {
    short Value = (short)(b & 0xFF);
    fillByteArray(Buffer, 0, (Buffer == null)?0:Buffer.length, (byte)Value);
  }

  /**
   * If SubP is longer than P, the result is false. If both are empty or null, it is false too, but
   * an empty SubP against a non-empty P is true.
   */
  public static final boolean arrayStartsWith(byte[] SubP, byte[] P)
  {
    boolean result = false;
    result = ((SubP == null)?0:SubP.length) <= ((P == null)?0:P.length);
    if (!result)
      return result;
    if (((SubP == null)?0:SubP.length) == 0 && ((P == null)?0:P.length) == 0)
    {
      result = false;
      return result;
    }
    result = true;

    for (int i = 0, endForVar = (int)(((SubP == null)?0:SubP.length) - 1); i <= endForVar; i++)
    {
      if ((SubP[i]& 0xFF& 0xFF) != (P[i]& 0xFF& 0xFF))
      {
        result = false;
        break;
      }
    }

    return result;  
  }

  /**
   * Bytes are compared unsigned in lexicographic order, with null treated as empty. For example,
   * {0x80} vs {0x7F} gives 1, and {1,2} vs {1,2,0} gives -1 because the shorter prefix sorts
   * first.
   */
  public static final int compareArrays(byte[] Buf1, byte[] Buf2)
  {
    int Cnt = 0;
    int result = 0;

    result = 0;
    Cnt = (int)min((long)(((Buf1 == null)?0:Buf1.length)), (long)(((Buf2 == null)?0:Buf2.length)));

    for (int i = 0; i <= Cnt - 1; i++)
    {
      if ((Buf2[i] & 0xFF & 0xFF) > (Buf1[i] & 0xFF & 0xFF))
      {
        result = -1;
        return result;
      }
      else if ((Buf1[i] & 0xFF & 0xFF) > (Buf2[i] & 0xFF & 0xFF))
      {
        result = 1;  
        return result;
      }
    }

    if(((Buf2 == null)?0:Buf2.length) <= ((Buf1 == null)?0:Buf1.length))
    {
      if(((Buf1 == null)?0:Buf1.length) > ((Buf2 == null)?0:Buf2.length))
        result = 1;
    }
    else
      result = -1;
    return result;
  }

}
