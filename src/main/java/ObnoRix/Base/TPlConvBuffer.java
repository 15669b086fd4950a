/*
 * Buffers bytes between a charset and a stream. Reads pull bytes from the stream one at a time and
 * keep them in fData, so a caller can step back, rewind or test a lookahead without losing input.
 * Writes append into the same array until flush sends them out. fPosition is the cursor for both
 * directions, fSize counts the valid bytes, and capacity grows in steps of eight. After input is
 * consumed, clear(true) drops what was read and keeps any lookahead; after output is written,
 * flush empties the buffer.
 */
package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

public class TPlConvBuffer extends org.freepascal.rtl.TObject
                           implements IPlConvBuffer {
  /**
   * Capacity may exceed fSize; only the first fSize bytes hold data.
   */
  AnsistringClass fData;
  int fPosition;
  int fSize;

  /**
   * Matches Str against the bytes at the cursor, with Shift added to each Str byte, and reads more
   * from the stream first if needed. On a match the cursor moves past the matched bytes. Otherwise
   * the cursor returns to where it was, and the read-ahead stays buffered. Example: Str "A" with
   * Shift 1 matches a buffered 'B', since 65 + 1 = 66. A null or empty Str returns false.
   */
  public final boolean checkString(TElStream Stream, AnsistringClass Str, int Shift) {
    boolean result;
    int Pos = fPosition;
    int Len = (Str == null ? 0 : Str.length());
    if (!(Len > 0))
      return false;
    result = true;
    
    // Read from the stream until enough bytes are buffered
    while ((result && fSize < Pos + Len)) {
      boolean[] P1 = new boolean[] { result };
      getByte(Stream, P1);
      result = P1[0];
    }
    if (result) 
      for (int I = 0; I < Len; I++) {
        if ((Str.charAt(I+1-1) & 255) + Shift !=
            (fData.charAt(Pos+I+1-1) & 255))
          result = false;
        else
          result = true;
        if (!(result))
          break;
      };
    if (!(result))
      fPosition = Pos;
    else
      fPosition = Pos + Len;
    return result;
  }

  /**
   * With LeaveUnprocessedData true, the unread bytes from the cursor up to fSize move to the
   * front. Otherwise, or when nothing is unread, the buffer is emptied. Example: fSize 5 and
   * fPosition 3 leave 2 bytes, with fSize 2 and the cursor at 0.
   */
  public final void clear(boolean LeaveUnprocessedData) throws EObnoRixError {
    if (!((this.fPosition == fSize) || (!LeaveUnprocessedData))) {
      AnsistringClass[] P1 = new AnsistringClass[1];
      system.fpc_initialize_array_ansistring(P1, 0);
      P1[0] = fData;
      SBUtils.sbMove(fData, this.fPosition + 1, P1, 1, 
          fSize-this.fPosition);
      fData = P1[0];
      fSize -= this.fPosition;
      this.fPosition = 0;
    } else {
      fSize = 0;
      this.fPosition = 0;
    }
  }

  /**
   * Writes the first fPosition bytes to Stream, then empties the buffer; does nothing when fSize
   * is 0.
   */
  public final void flush(TElStream Stream) {
   if (!(fSize == 0)) {
     TElNativeStreamHelper.writeBuffer(TElNativeStreamHelper.class,
         Stream, SBUtils.bytesOfString(fData), 0, fPosition);
     fPosition = 0; fSize = 0;
    }
  }
  
  /**
   * Returns the byte at the cursor if one is buffered. Otherwise it reads one byte from Stream,
   * appends it at the cursor and advances, so a later rewind can replay it. Exists[0] reports
   * whether a byte was obtained; at the end of the stream it is false and 0 is returned.
   */
  public final byte getByte(final TElStream Stream, boolean[] Exists) {
    final boolean[] P1 = new boolean[1];
    final byte[] tmp = new byte[1];
    short result;
    if (fSize > 0 && fSize > fPosition) {
      Exists[0] = true; result = (short) (fData.charAt(fPosition+1-1) & 255);
      fPosition++;
    } else {
      if ((Stream.read(tmp, 0, 1) != 1)) Exists[0] = false;
      else Exists[0] = true;
      result = (short) (tmp[0] & 255 & 255);
      P1[0] = Exists[0];
      if (P1[0]) {
        Exists[0] = P1[0];
        fSize++;
        if ((fData == null ? 0 : fData.length()) < fSize) {
          AnsistringClass[] P2 = new AnsistringClass[1];
          system.fpc_initialize_array_ansistring(P2, 0);
          P2[0] = fData;
          // Rounds capacity up to a multiple of 8, e.g. fSize 9 gives 16, so appends don't resize
          // on every byte.
          SBUtils.setLength(P2, ((fSize+7) & (~7)));
          fData = P2[0];
        }
        fData = system.fpc_ansistr_setchar(fData, fPosition+1, (byte) result);
        fPosition++;
      } else {
        Exists[0] = P1[0];
        Exists[0] = false; result = 0;
      }
    }
    return (byte) result;
  }

  /**
   * Little-endian, with the low word read first. If the high half is missing, the position goes back
   * two bytes, never below 0.
   */
  public final int getLong(final TElStream Stream, final boolean[] Exists) {
    int result;
    final boolean[] P1 = new boolean[1];

    P1[0] = Exists[0];
    result = (int) (getWide(Stream, P1) & 65535);
    Exists[0] = P1[0];
    if (Exists[0])
    {
      P1[0] = Exists[0];
      // Example: bytes 78 56 34 12 (hex) yield 0x12345678.
      result |= (int) ((getWide(Stream, P1) & 65535) << 16);
      Exists[0] = P1[0];
      if (!(Exists[0]))
        returnBytes(2);
    }
    return result;
  }

  /**
   * Reads two bytes little-endian, e.g. 34 12 (hex) gives 0x1234. If the second byte is missing,
   * the cursor steps back one so the first byte stays available for a later read.
   */
  public final short getWide(final TElStream Stream, boolean[] Exists) {
    int result;
    final boolean[] P1 = new boolean[1];
    
    P1[0] = Exists[0];
    result = (int) (getByte(Stream, P1) & 255);
    Exists[0] = P1[0];
    if (Exists[0])
    {
      P1[0] = Exists[0];
      result |= (int) ((getByte(Stream, P1) & 255) << 8);
      Exists[0] = P1[0];
      if (!Exists[0])
        returnByte();
    }
    return (short) result;
  }

  /**
   * Copies Count bytes starting at Data[Offset] into the buffer at the cursor and advances the
   * cursor. fSize grows by Count wherever the cursor is, so fSize matches the data length only
   * when the cursor starts at fSize.
   */
  public final void put(final byte[] Data, int Offset, int Count) throws EObnoRixError {
    fSize += Count;
    if ((fData == null ? 0 : fData.length()) < fSize) {
      AnsistringClass[] P1 = new AnsistringClass[1];
      system.fpc_initialize_array_ansistring(P1, 0);
      P1[0] = fData;
      SBUtils.setLength(P1, ((fSize+7) & (~7)));
      fData = P1[0];
    }
    AnsistringClass[] P2 = new AnsistringClass[1];
    system.fpc_initialize_array_ansistring(P2, 0);
    P2[0] = fData;
    SBUtils.sbMove(Data, Offset, P2, fPosition+1, Count);
    fData = P2[0];
    fPosition += Count;
  }

  public final void putByte(final byte b) {
    short Value = (short) (b & 255 & 255);
    fSize++;
    if ((fData == null ? 0 : fData.length()) < fSize) {
      AnsistringClass[] P1 = new AnsistringClass[1];
      system.fpc_initialize_array_ansistring(P1, 0);
      P1[0] = fData;
      SBUtils.setLength(P1, ((fSize+7) & (~7)));
      fData = P1[0];
    }
    fData = system.fpc_ansistr_setchar(fData, fPosition+1, (byte) Value);
    fPosition++;
  }

  /**
   * Writes the low byte first, e.g. 0x1234 stores 34 then 12 (hex).
   */
  public final void putWordLE(final short s) {
    int Value = (s & 65535 & 65535);
    fSize += 2;
    if ((fData == null ? 0 : fData.length()) < fSize) {
      AnsistringClass[] P1 = new AnsistringClass[1];
      system.fpc_initialize_array_ansistring(P1, 0);
      P1[0] = fData;
      SBUtils.setLength(P1, ((fSize+7) & (~7)));
      fData = P1[0];
    }
    fData = system.fpc_ansistr_setchar(fData, fPosition+0+1, (byte) (Value & 255 & 65535 & 255));
    fData = system.fpc_ansistr_setchar(fData, fPosition+1+1, (byte) ((Value >>> 8) & 255 & 255));
    fPosition += 2;
  }

  /**
   * Rewinds the cursor without dropping buffered bytes, so they can be read again.
   */
  public final void restart() {
    fPosition = 0;
  }

  /**
   * Steps back one byte and overwrites it with b, so the next getByte returns b.
   */
  public final void returnByte(final byte b) {
    short Value = (short) (b & 255 & 255);
    fPosition--;
    fData = system.fpc_ansistr_setchar(fData, fPosition+1, (byte) Value);
  }

  /**
   * Steps back one byte so the next getByte rereads it from the buffer.
   */
  public final void returnByte() {
    fPosition--;
  }

  /**
   * Steps back Count bytes, clamped at 0.
   */
  public final void returnBytes(int Count) {
    fPosition -= Count;
    if (fPosition < 0)
      fPosition = 0;
  }

  /**
   * Removes the last byte written: fSize and the cursor both shrink by one, and the byte now at
   * the cursor is returned.
   */
  public final byte revokeByte() {
    byte result;
    fSize--;
    fPosition--;
    result = (byte) (fData.charAt(fPosition+1-1) & 255);
    return result;
  }

  public static void fpc_init_typed_consts_helper () {

  }

  static {
    fpc_init_typed_consts_helper();
  }


}
