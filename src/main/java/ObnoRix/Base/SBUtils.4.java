package ObnoRix.Base;
import java.util.Date;
import org.freepascal.rtl.system;

/**
*
*
*
* <h2>Overview</h2> <br/><br/>
*
* <b>SBUtils</b> is ObnoRix utilities class that contains set of service functions.
*/
final public class SBUtils 
{

  
/**
* <p>Converts <b>TLInt</b> value to array of bytes, big-endian,
* with leading zero bytes dropped.</p>
*
* @param intValue Integer Value to convert.
* @param buffer Buffer to store converted value to.
* @param size On entry, contains size of the <b>buffer</b>
* array, on return it stores number of bytes actually used.
*/
public static final void lIntToPointerTrunc(TLInt intValue, byte[][] buffer, int[] size)
{
try {
int i = 0;
byte[] buf = new byte[0];
int j = 0;
int len = intValue.Length * 4;
byte[][] tmpHolder__buf = new byte[1][];
system.fpc_initialize_array_dynarr(tmpHolder__buf, 0);
tmpHolder__buf[0] = buf; setLength(tmpHolder__buf, len); buf = tmpHolder__buf[0];
byte[][] tmpHolder__buf1 = new byte[1][];
system.fpc_initialize_array_dynarr(tmpHolder__buf1, 0);
tmpHolder__buf1[0] = buf;
int[] tmpHolder__len = new int[] { len };
lIntToPointer(intValue, tmpHolder__buf1, tmpHolder__len);
buf = tmpHolder__buf1[0]; len = tmpHolder__len[0];
// Counts leading zero bytes. With Length 2 and Digits {0x00000102, 0}, buf is 00 00 00 00 00 00 01
// 02, so j ends at 6 and the two bytes 01 02 are output.
for (i = 0; i <= len - 1; i++)
  if (((buf[i]) & 0xFF) == 0)
    j++;
  else
    break;
// A zero value has only zero bytes, so it yields size 0 and buffer is not written.
if (len <= j)
  size[0] = 0;
else
  {
  // On entry size is the caller's capacity. If the stripped length does not fit, an exception is
  // thrown and size keeps its entry value.
  if (len - j > size[0])
    throw new EElMathException( "Output buffer too small");
  else
    {
    size[0] = len - j;
    sbMove(buf, j, buffer[0], 0, size[0]);
    }
  }
} catch (Throwable e) { throw rethrow$(e); }
}



  /**
* Converts TLInt value to array of bytes, big-endian.
* 
* @param intValue Value to convert.
* @param buffer Buffer to store converted value to.
*/
public static final void lIntToPointer(TLInt intValue, byte[][] buffer)
{
int i = 0;
int j = 0;
byte[][] tmpHolder__buffer = new byte[1][];
system.fpc_initialize_array_dynarr(tmpHolder__buffer, 0);
tmpHolder__buffer[0] = buffer[0]; setLength(tmpHolder__buffer, intValue.Length * 4); buffer[0] = tmpHolder__buffer[0];
j = 0;
// Digits holds the least significant 32-bit word first, so walking i downward emits the most
// significant word first, each as four bytes high byte first. Digits {0x11223344, 0xAABBCCDD} with
// Length 2 gives AA BB CC DD 11 22 33 44.
for (i = intValue.Length - 1; i >= 0; i--)
  {
  buffer[0][j] = (byte)(intValue.Digits[(int)((i + 1) - 1)] >>> 24);
  buffer[0][j + 1] = (byte)(intValue.Digits[(int)((i + 1) - 1)] >>> 16);
  buffer[0][j + 2] = (byte)(intValue.Digits[(int)((i + 1) - 1)] >>> 8);
  buffer[0][j + 3] = (byte)(intValue.Digits[(int)((i + 1) - 1)]);
  j += 4;
  }
}



  /**
* Converts TLInt value to array of bytes, big-endian.
* 
* @param intValue Value to convert.
* @param buffer Buffer to store converted value to.
* @param size On return, number of bytes written.
*/
public static final void lIntToPointer(TLInt intValue, byte[][] buffer, int[] size)
{
int i = 0;
int j = 0;
size[0] = intValue.Length * 4;
byte[][] tmpHolder__buffer = new byte[1][];
system.fpc_initialize_array_dynarr(tmpHolder__buffer, 0);
tmpHolder__buffer[0] = buffer[0]; setLength(tmpHolder__buffer, size[0]); buffer[0] = tmpHolder__buffer[0];
j = 0;
for (i = intValue.Length - 1; i >= 0; i--)
  {
  buffer[0][j] = (byte)(intValue.Digits[(int)((i + 1) - 1)] >>> 24);
  buffer[0][j + 1] = (byte)(intValue.Digits[(int)((i + 1) - 1)] >>> 16);
  buffer[0][j + 2] = (byte)(intValue.Digits[(int)((i + 1) - 1)] >>> 8);
  buffer[0][j + 3] = (byte)(intValue.Digits[(int)((i + 1) - 1)]);
  j += 4;
  }
}



  /**
* Converts TLInt value to array of bytes, big-endian.
* 
* @param intValue Value to convert.
* @param buffer Buffer to store converted value to.
* @param startIndex Start offset within the <b>buffer</b>.
* @param count On entry, space available; on return, number of bytes needed or written.
* @return <b>True</b> if the value fitted, <b>False</b> otherwise.
*/
public static final boolean lIntToPointer(TLInt intValue, byte[][] buffer, int startIndex, int[] count)
{
boolean result = false;
byte[] tmp = null;
tmp = emptyArray();
byte[][] tmpHolder__tmp = new byte[1][];
system.fpc_initialize_array_dynarr(tmpHolder__tmp, 0);
tmpHolder__tmp[0] = tmp;
lIntToPointer(intValue, tmpHolder__tmp);
tmp = tmpHolder__tmp[0];
// Unlike lIntToPointerTrunc, leading zero bytes are kept, so the length needed is always Length *
// 4.
if ((tmp != null ? tmp.length : 0) <= count[0])
  {
  count[0] = (tmp != null ? tmp.length : 0);
  // buffer[0] must have room for count bytes after startIndex, or sbMove throws.
  sbMove(tmp, 0, buffer[0], startIndex, count[0]);
  result = true;
  }
else
  {
  // On failure count reports the needed length and buffer is not written.
  count[0] = (tmp != null ? tmp.length : 0);
  result = false;
  }

return result;
}



  /**
* Reads DSA's R and S value pair from DER signature encoding.
* 
* @param blob Signature to be parsed.
* @param r Buffer to store R value to.
* @param rSize On entry, contains size of <b>r</b> buffer, on return it is set to number
* of bytes that has been copied to the <b>r</b>.

* @param s Buffer to store S value to.
* @param sSize Size of <b>s</b> buffer.
* @return <b>True</b> on successful parsing, <b>False</b> otherwise.
*/
public static final boolean decodeDSASignature(byte[] blob, byte[][] r, int[] rSize, byte[][] s, int[] sSize)
{
boolean result = false;
byte[] SR = null;
byte[] SS = null;
result = false;

SR = emptyArray();
SS = emptyArray();
TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
try {
  if (Tag.loadFromBuffer(blob))
    {
    TElASN1ConstrainedTag CTag = null;
    // The loaded root acts as a container, and the signature SEQUENCE must be its only field.
    if ((!Tag.getIsConstrained()) || (Tag.getCount() != 1))
      return result;
    CTag = (TElASN1ConstrainedTag)(Tag.getField(0));
    // expects SEQUENCE (0x30) of two INTEGERs (0x02)
    if (((CTag.getTagId()) & 0xFF) != 48 || (CTag.getCount() != 2) || (CTag.getField(0).getIsConstrained()) || (CTag.getField(1).getIsConstrained()) || (((CTag.getField(0).getTagId()) & 0xFF) != 2) || (((CTag.getField(1).getTagId()) & 0xFF) != 2))
      return result;
    // INTEGER contents are copied as encoded, so any leading 0x00 sign byte stays in R or S.
    SR = ((TElASN1SimpleTag)(CTag.getField(0))).getContent();
    SS = ((TElASN1SimpleTag)(CTag.getField(1))).getContent();
    // If either value does not fit, both sizes report the lengths needed and neither buffer is
    // written. The caller can then retry with larger buffers.
    if (((SR != null ? SR.length : 0) > rSize[0]) || ((SS != null ? SS.length : 0) > sSize[0]))
      {
      rSize[0] = (SR != null ? SR.length : 0);
      sSize[0] = (SS != null ? SS.length : 0);
      return result;
      }
    sbMove(SR, 0, r[0], 0, (SR != null ? SR.length : 0));
    rSize[0] = (SR != null ? SR.length : 0);
    sbMove(SS, 0, s[0], 0, (SS != null ? SS.length : 0));
    sSize[0] = (SS != null ? SS.length : 0);
    result = true;
    }
} finally {
  // Runs on every path, including the early returns, so the parsed tag tree is always released.
  java.lang.Object[] tmpObject = { Tag };
  freeAndNil(tmpObject);
  Tag = (TElASN1ConstrainedTag)(tmpObject[0]);
}
return result;
}



  /**
* Writes DSA's R and S value pair to DER signature encoding.
* 
* @param r R value.
* @param s S value.
* @param blob Buffer to store encoded value to.
* @param blobSize On input, stores size of the <b>blob</b>
* buffer, on return stores actual number of bytes that has been used.
* @return <b>True</b> on successful encoding, <b>False</b>
* otherwise (usually because lack of output buffer space).
*/
public static final boolean encodeDSASignature(byte[] r, byte[] s, byte[][] blob, int[] blobSize)
{
boolean result = false;
byte[] BufR = null;
byte[] BufS = null;
int SSize = 0;
int RSize = 0;
int EstSize = 0;
result = false;

BufR = new byte[0];
BufS = new byte[0];
if (s != null)
  SSize = s.length;
else
  SSize = 0;
if (r != null)
  RSize = r.length;
else
  RSize = 0;
// The 16 spare bytes cover the SEQUENCE header, both INTEGER headers and a possible 0x00 sign byte
// on each value. A 20-byte R and S give an estimate of 56.
EstSize = RSize + SSize + 16;
if (blobSize[0] >= EstSize)
  {
  // r and s must each hold at least one byte, since their first byte is read. A first byte of 0x80
  // or above gets a 0x00 prefix so the DER INTEGER stays positive. A 20-byte r starting with 0x80
  // becomes 21 bytes.
  if (((r[0]) & 0xFF) < 0x80)
    {
    byte[][] tmpHolder__BufR = new byte[1][];
    system.fpc_initialize_array_dynarr(tmpHolder__BufR, 0);
    tmpHolder__BufR[0] = BufR;
    setLength(tmpHolder__BufR, RSize);
    BufR = tmpHolder__BufR[0];
    sbMove(r, 0, BufR, 0, RSize);
    }
  else
    {
    byte[][] tmpHolder__BufR1 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmpHolder__BufR1, 0);
    tmpHolder__BufR1[0] = BufR;
    setLength(tmpHolder__BufR1, RSize + 1);
    BufR = tmpHolder__BufR1[0];
    sbMove(r, 0, BufR, 1, RSize);
    BufR[0] = (byte)(0);
    }
  if (((s[0]) & 0xFF) < 0x80)
    {
    byte[][] tmpHolder__BufS = new byte[1][];
    system.fpc_initialize_array_dynarr(tmpHolder__BufS, 0);
    tmpHolder__BufS[0] = BufS;
    setLength(tmpHolder__BufS, SSize);
    BufS = tmpHolder__BufS[0];
    sbMove(s, 0, BufS, 0, SSize);
    }
  else
    {
    byte[][] tmpHolder__BufS1 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmpHolder__BufS1, 0);
    tmpHolder__BufS1[0] = BufS;
    setLength(tmpHolder__BufS1, SSize + 1);
    BufS = tmpHolder__BufS1[0];
    sbMove(s, 0, BufS, 1, SSize);
    BufS[0] = (byte)(0);
    }
  TElASN1ConstrainedTag Tag = null;
  Tag = TElASN1ConstrainedTag.createInstance();
  // SEQUENCE (0x30) of two INTEGERs (0x02)
  Tag.setTagId((byte)(48));
  TElASN1SimpleTag STag = null;
  STag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
  STag.setTagId((byte)(2));
  STag.setContent(BufR);
  STag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
  STag.setTagId((byte)(2));
  STag.setContent(BufS);
  try {
    byte[][] tmpHolder__blob = new byte[1][];
    system.fpc_initialize_array_dynarr(tmpHolder__blob, 0);
    tmpHolder__blob[0] = blob[0];
    int[] tmpHolder__blobSize = new int[] { blobSize[0] };
    // On success blobSize becomes the exact encoded length, which can be below the estimate.
    result = Tag.saveToBuffer(tmpHolder__blob, tmpHolder__blobSize);
    blob[0] = tmpHolder__blob[0]; blobSize[0] = tmpHolder__blobSize[0];
  } finally {
    java.lang.Object[] tmpObject = { Tag };
    freeAndNil(tmpObject);
    Tag = (TElASN1ConstrainedTag)(tmpObject[0]);
  }
  }
else
  {
  // Nothing is encoded here. blobSize reports the estimate, so the caller can allocate that much
  // and call again.
  blobSize[0] = EstSize;
  result = false;
  }
return result;
}



  /**
* Checks if DateTime value is empty (zero).
* 
* 
* @param value Value to check.
* @return True if DateTime value is empty, False otherwise.
*/
public static final boolean isEmptyDateTime(Date value)
{
boolean result = false;
// A null date and the date whose OA value is 0, which emptyDateTime returns, both count as empty.
result = (value == null) || (dateTimeToOADate(value) == 0);
return result;
}



  /**
* Returns empty (zero) DateTime value.
*/
public static final Date emptyDateTime()
{
Date result;
result = dateTimeFromOADate(0);
return result;
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>.
* @param size Size of area to be copied.
*/
public static final void sbMove(byte[] src, int srcOffset, byte[] dst, int dstOffset, int size)
{
try {
  // A zero size returns before any check, so null or empty arrays are accepted in that case.
  if (size != 0)
    {
    // Bounds are checked up front, so an out-of-range copy raises EObnoRixError before
    // System.arraycopy runs.
    if (srcOffset < 0 || dstOffset < 0 || (src != null ? src.length : 0) - srcOffset < size || (dst != null ? dst.length : 0) - dstOffset < size)
      throw new EObnoRixError("Array index is out of bounds");
    System.arraycopy(src, srcOffset, dst, dstOffset, size);
    }
} catch (Throwable e) { throw rethrow$(e); }
}



  /**
* Data fill subroutine.
* 
* @param x Buffer to fill.
* @param count Number of elements to fill.
* @param value Fill value used.
* @param firstIndex Start offset within the <b> x </b>.
*/
public static final void fillChar(byte[] x, int count, byte value, int firstIndex)
{
short V = (short)(value);
// The count is clamped to what remains after firstIndex. With length 10, firstIndex 8 and count 5,
// only indices 8 and 9 are filled. A null x with a non-negative firstIndex fills nothing.
for (int i = firstIndex, stop = firstIndex + ((x != null ? x.length : 0) - firstIndex < count ? (x != null ? x.length : 0) - firstIndex : count) - 1; i <= stop; i++)
  x[i] = (byte)(V);
}



  /**
* Data fill subroutine.
* 
* @param x Buffer to fill.
* @param count Number of elements to fill.
* @param value Fill value used.
* @param firstIndex Start offset within the <b> x </b>.
*/
public static final void fillChar(int[] x, int count, int value, int firstIndex)
{
// Same clamping as the byte overload.
for (int i = firstIndex, stop = firstIndex + ((x != null ? x.length : 0) - firstIndex < count ? (x != null ? x.length : 0) - firstIndex : count) - 1; i <= stop; i++)
  x[i] = value;
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>.
* @param size Size of area to be copied.
*/
public static final void sbMove(Object src, int srcOffset, Object dst, int dstOffset, int size)
{
System.arraycopy(src, srcOffset, dst, dstOffset, size);
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>.
* @param size Size of area to be copied.
*/
public static final void sbMove(TByteArrayConst src, int srcOffset, byte[] dst, int dstOffset, int size)
{
sbMove(src.Data, srcOffset, dst, dstOffset, size);
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>.
* @param size Size of area to be copied.
*/
public static final void sbMove(boolean[] src, int srcOffset, boolean[] dst, int dstOffset, int size)
{
try {
  if (size != 0)
    {
    // Only emptiness is checked here. Offsets and size are left for System.arraycopy to reject.
    if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
      throw new EObnoRixError("Buffer cannot be empty");
    System.arraycopy(src, srcOffset, dst, dstOffset, size);
    }
} catch (Throwable e) { throw rethrow$(e); }
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>, in bytes.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>, in bytes.
* @param size Size of area to be copied, in bytes.
*/
public static final void sbMove(short[] src, int srcOffset, short[] dst, int dstOffset, int size)
{
// Empty arrays or a zero size return silently here, while the int, char and long overloads throw
// on empty arrays.
if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0 || size == 0)
  return;
else
  {
  // Offsets and size are byte counts, turned into element counts by integer division. Odd values
  // round down, so size 5 copies two shorts and srcOffset 3 starts at element 1.
  size = size / 2;
  System.arraycopy(src, srcOffset / 2, dst, dstOffset / 2, size);
  }
}



  /**
* Extracts a byte from the array of words.
*/
final static byte getByteFromWordArr(short[] src, int index)
{
byte result = (byte)0;
int DIdx = 0;
int MIdx = 0;
DIdx = index / 2;
// Bytes are little-endian within each word, so an even index is the low byte. Index 3 reads word 1
// shifted right by 8, which is its high byte.
MIdx = (index % 2) << 3;
result = (byte)(((src[DIdx]) & 0xFFFF) >>> MIdx);
return result;
}



  /**
* Sets a byte in the array of words.
*/
final static void setByteInWordArr(short[] dst, int index, byte value)
{
short V = (short)(value & 0xFF);
int DIdx = 0;
int MIdx = 0;
DIdx = index / 2;
MIdx = (index % 2) << 3;
// Mask isolates the byte now at the target position. XOR with it clears that byte, and the second
// XOR puts in the new one. Setting index 1 of 0x1234 to 0xAB gives 0xAB34.
int Mask = ((((dst[DIdx]) & 0xFFFF) >>> MIdx) & 0xFF) << MIdx;
int U = ((dst[DIdx]) & 0xFFFF) ^ Mask;
dst[DIdx] = (short)((V << MIdx) ^ U);
}



  /**
* Extracts a byte from the array of longwords.
*/
final static byte getByteFromLongwordArr(int[] src, int index)
{
byte result = (byte)0;
int DIdx = 0;
int MIdx = 0;
DIdx = index / 4;
// Same layout with four bytes per int, least significant first. Index 6 is element 1, shift 16.
MIdx = (index % 4) << 3;
result = (byte)(src[DIdx] >>> MIdx);
return result;
}



  /**
* Sets a byte in the array of longwords.
*/
final static void setByteInLongwordArr(int[] dst, int index, byte value)
{
short V = (short)(value & 0xFF);
int DIdx = 0;
int MIdx = 0;
DIdx = index / 4;
MIdx = (index % 4) << 3;
// Same clear-then-set XOR scheme as setByteInWordArr, over four bytes.
int Mask = ((dst[DIdx] >>> MIdx) & 0xFF) << MIdx;
int U = dst[DIdx] ^ Mask;
dst[DIdx] = (V << MIdx) ^ U;
}



  /**
* Extracts a byte from the array of 64bit integers.
*/
final static byte getByteFromInt64Arr(long[] src, int index)
{
byte result = (byte)0;
int DIdx = 0;
int MIdx = 0;
DIdx = index / 8;
MIdx = (index % 8) << 3;
// Eight bytes per long, least significant first. Index 9 is element 1, shift 8.
result = (byte)(((int)(src[DIdx] >>> MIdx)) & 0xFF);
return result;
}



  /**
* Sets a byte in the array of 64bit integers.
*/
final static void setByteInInt64Arr(long[] dst, int index, byte value)
{
short V = (short)(value & 0xFF);
int DIdx = 0;
int MIdx = 0;
DIdx = index / 8;
MIdx = (index % 8) << 3;
long Mask = ((dst[DIdx] >>> MIdx) & 0xFFL) << MIdx;
long U = dst[DIdx] ^ Mask;
dst[DIdx] = ((long)V << MIdx) ^ U;
}



  /**
* Extracts a byte from the array of wide chars.
*/
final static byte getByteFromWCharArr(char[] src, int index)
{
byte result = (byte)0;
// Index 0 within each char is its low byte, in the order getByteArrayFromWordLE returns them.
result = (byte)((getByteArrayFromWordLE((short)(src[index / 2])))[index % 2]);
return result;
}



  /**
* Sets a byte in the array of wide chars.
*/
final static void setByteInWCharArr(char[] dst, int index, byte value)
{
short V;
byte[] src = null;
V = (short)(value & 0xFF);
src = getByteArrayFromWordLE((short)(dst[index / 2]));
src[index % 2] = (byte)(V);
dst[index / 2] = system.fpc_char_to_uchar((byte)(getInt16(src, 0)));
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>, in bytes.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>, in bytes.
* @param size Size of area to be copied, in bytes.
*/
public static final void sbMove(int[] src, int srcOffset, int[] dst, int dstOffset, int size)
{
try {
  if (size != 0)
    {
    if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
      throw new EObnoRixError("Buffer cannot be empty");
    // Byte offsets and size are divided by 4, so only whole ints are copied. Size 7 copies one
    // int.
    size = size / 4;
    System.arraycopy(src, srcOffset / 4, dst, dstOffset / 4, size);
    }
} catch (Throwable e) { throw rethrow$(e); }
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>, in bytes.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>.
* @param size Size of area to be copied, in bytes.
*/
public static final void sbMove(short[] src, int srcOffset, byte[] dst, int dstOffset, int size) throws EObnoRixError
{
int i = 0;
// srcOffset and size count bytes of the word array, while dstOffset indexes dst directly. Each
// byte is fetched singly, so odd offsets work.
if (size == 0)
  return;
if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
  throw new EObnoRixError("Buffer cannot be empty");
for (i = 0; i <= size - 1; i++)
  dst[dstOffset + i] = (byte)((getByteFromWordArr(src, srcOffset + i)) & 0xFF);
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>, in bytes.
* @param size Size of area to be copied, in bytes.
*/
public static final void sbMove(byte[] src, int srcOffset, short[] dst, int dstOffset, int size) throws EObnoRixError
{
int i = 0;
if (size == 0)
  return;
if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
  throw new EObnoRixError("Buffer cannot be empty");
// Writes byte by byte, so an odd dstOffset lands in the high half of a word without disturbing the
// low half.
for (i = 0; i <= size - 1; i++)
  setByteInWordArr(dst, dstOffset + i, (byte)(((src[srcOffset + i]) & 0xFF) & 0xFF));
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>, in bytes.
* @param size Size of area to be copied, in bytes.
*/
public static final void sbMove(byte[] src, int srcOffset, int[] dst, int dstOffset, int size)
{
try {
  int i = 0;
  if (size == 0)
    return;
  if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
    throw new EObnoRixError("Buffer cannot be empty");
  for (i = 0; i <= size - 1; i++)
    setByteInLongwordArr(dst, dstOffset + i, (byte)(((src[srcOffset + i]) & 0xFF) & 0xFF));
} catch (Throwable e) { throw rethrow$(e); }
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>, in bytes.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>, in bytes.
* @param size Size of area to be copied, in bytes.
*/
public static final void sbMove(char[] src, int srcOffset, char[] dst, int dstOffset, int size)
{
try {
  if (size != 0)
    {
    if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
      throw new EObnoRixError("Buffer cannot be empty");
    // Byte counts are halved as in the short[] overload, so odd values round down.
    size = size / 2;
    System.arraycopy(src, srcOffset / 2, dst, dstOffset / 2, size);
    }
} catch (Throwable e) { throw rethrow$(e); }
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>, in bytes.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>, in bytes.
* @param size Size of area to be copied, in bytes.
*/
public static final void sbMove(long[] src, int srcOffset, long[] dst, int dstOffset, int size)
{
try {
  if (size != 0)
    {
    if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
      throw new EObnoRixError("Buffer cannot be empty");
    // Byte counts are divided by 8, so only whole longs are copied.
    size = size / 8;
    System.arraycopy(src, srcOffset / 8, dst, dstOffset / 8, size);
    }
} catch (Throwable e) { throw rethrow$(e); }
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>, in bytes.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>.
* @param size Size of area to be copied, in bytes.
*/
public static final void sbMove(char[] src, int srcOffset, byte[] dst, int dstOffset, int size) throws EObnoRixError
{
int i = 0;
if (size == 0)
  return;
if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
  throw new EObnoRixError("Buffer cannot be empty");
// srcOffset and size count bytes of the char array, and dstOffset indexes dst directly.
for (i = 0; i <= size - 1; i++)
  dst[dstOffset + i] = (byte)((getByteFromWCharArr(src, srcOffset + i)) & 0xFF);
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>, in bytes.
* @param size Size of area to be copied, in bytes.
*/
public static final void sbMove(byte[] src, int srcOffset, char[] dst, int dstOffset, int size) throws EObnoRixError
{
int i = 0;
if (size == 0)
  return;
if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
  throw new EObnoRixError("Buffer cannot be empty");
for (i = 0; i <= size - 1; i++)
  setByteInWCharArr(dst, dstOffset + i, (byte)(((src[srcOffset + i]) & 0xFF) & 0xFF));
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>, in bytes.
* @param size Size of area to be copied, in bytes.
*/
public static final void sbMove(byte[] src, int srcOffset, long[] dst, int dstOffset, int size) throws EObnoRixError
{
int i = 0;
if (size == 0)
  return;
if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
  throw new EObnoRixError("Buffer cannot be empty");
for (i = 0; i <= size - 1; i++)
  setByteInInt64Arr(dst, dstOffset + i, (byte)(((src[srcOffset + i]) & 0xFF) & 0xFF));
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>.
* @param size Size of area to be copied.
* @param stub Distinguishes this overload; not used.
*/
public static final void sbMove(byte[] src, int srcOffset, byte[] dst, int dstOffset, int size, boolean stub)
{
try {
  if (size != 0)
    {
    if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
      throw new EObnoRixError("Buffer cannot be empty");
    // Unlike the five-argument byte overload, only empty arrays are rejected up front. Range
    // errors come from System.arraycopy.
    System.arraycopy(src, srcOffset, dst, dstOffset, size);
    }
} catch (Throwable e) { throw rethrow$(e); }
}


} // SBUtils
