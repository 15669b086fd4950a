package ObnoRix.Base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

@SuppressWarnings("ALL")
public final class SBUtils {

    public static final void sbMove(AnsistringClass Src, int SrcOffset, AnsistringClass[] Dst, int DstOffset, int Size) throws EObnoRixError {
        if (Size == 0)
            return;
        // Size 0 returns before this check, so empty strings pass with Size 0. Any other Size,
        // even a negative one, throws when either string is empty or null. The Dst array itself
        // must be non-null.
        if ((Src == null ? 0 : Src.length()) == 0 || (Dst[0] == null ? 0 : Dst[0].length()) == 0)
            throw new EObnoRixError("String cannot be empty");
        {
            int I = 0;
            int for1hv = 0;
            // The backward copy is taken only when fpc_ansistr_compare_equal returns 0 and the
            // destination start lies within [SrcOffset, SrcOffset + Size]. In every other case the
            // forward loop runs.
            if (system.fpc_ansistr_compare_equal(Src, Dst[0]) == 0 && (DstOffset >= SrcOffset) && (DstOffset <= SrcOffset + Size)) {
                // overlapping ranges of the same string: copy backwards
                I = Size - 1;
                for1hv = 0;
                if (I >= for1hv) {
                    I = I + 1;
                    do {
                        I = I - 1;
                        // Src is read 1-based, through charAt(SrcOffset + I - 1), so SrcOffset 1
                        // starts at the first char. Each char is cut to its low 8 bits. Dst[0] is
                        // reassigned at every step because setchar returns the updated string.
                        Dst[0] = system.fpc_ansistr_setchar(Dst[0], DstOffset + I, ((byte) ((((int) Src.charAt(SrcOffset + I - 1))) & 0xFF)));
                    } while (I > for1hv);
                }
            } else {
                for1hv = Size - 1;
                I = 0;
                if (for1hv >= I) {
                    I = I - 1;
                    do {
                        I = I + 1;
                        Dst[0] = system.fpc_ansistr_setchar(Dst[0], DstOffset + I, ((byte) ((((int) Src.charAt(SrcOffset + I - 1))) & 0xFF)));
                    } while (for1hv > I);
                }
            }
        }
    }

    public static final void sbMove(String Src, int SrcOffset, String[] Dst, int DstOffset, int Size) throws EObnoRixError {
        if (Size == 0)
            return;
        if ((Src == null ? 0 : Src.length()) == 0 || (Dst[0] == null ? 0 : Dst[0].length()) == 0)
            throw new EObnoRixError("String cannot be empty");
        {
            int I = 0;
            int for1hv = 0;
            // The same rule applies as in the AnsistringClass version: the backward copy runs only
            // when fpc_unicodestr_compare_equal returns 0 and DstOffset lies within [SrcOffset,
            // SrcOffset + Size].
            if (system.fpc_unicodestr_compare_equal(Src, Dst[0]) == 0 && (DstOffset >= SrcOffset) && (DstOffset <= SrcOffset + Size)) {
                // overlapping ranges of the same string: copy backwards
                I = Size - 1;
                for1hv = 0;
                if (I >= for1hv) {
                    I = I + 1;
                    do {
                        I = I - 1;
                        // SrcOffset is 1-based here too, and chars are copied whole, with no 8-bit
                        // masking.
                        Dst[0] = system.fpc_unicodestr_setchar(Dst[0], DstOffset + I, Src.charAt(SrcOffset + I - 1));
                    } while (I > for1hv);
                }
            } else {
                for1hv = Size - 1;
                I = 0;
                if (for1hv >= I) {
                    I = I - 1;
                    do {
                        I = I + 1;
                        Dst[0] = system.fpc_unicodestr_setchar(Dst[0], DstOffset + I, Src.charAt(SrcOffset + I - 1));
                    } while (for1hv > I);
                }
            }
        }
    }

    public static final void sbMove(AnsistringClass Src, int SrcOffset, byte[] Dst, int DstOffset, int Size) {
        // The try hands the checked EObnoRixError to rethrow$, so this overload declares no
        // checked exception.
        try {
            if (Size == 0)
                return;
            if ((Src == null ? 0 : Src.length()) == 0 || (Dst != null ? Dst.length : 0) == 0)
                throw new EObnoRixError("Buffer cannot be empty");
            {
                int for1hv = Size - 1;
                int I = 0;
                if (for1hv >= I) {
                    I = I - 1;
                    do {
                        I = I + 1;
                        // Src is 1-based and Dst is 0-based. SrcOffset 1 with DstOffset 0 copies
                        // the first char into Dst[0], keeping only its low 8 bits.
                        Dst[DstOffset + I] = ((byte) ((((int) Src.charAt(SrcOffset + I - 1))) & 0xFF));
                    } while (for1hv > I);
                }
            }
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    public static final void sbMove(byte[] Src, int SrcOffset, AnsistringClass[] Dst, int DstOffset, int Size) throws EObnoRixError {
        if (Size == 0)
            return;
        if ((Src != null ? Src.length : 0) == 0 || (Dst[0] == null ? 0 : Dst[0].length()) == 0)
            throw new EObnoRixError("Buffer cannot be empty");
        {
            int for1hv = Size - 1;
            int I = 0;
            if (for1hv >= I) {
                I = I - 1;
                do {
                    I = I + 1;
                    // Src is a 0-based byte index here, and each byte becomes one char of Dst[0].
                    Dst[0] = system.fpc_ansistr_setchar(Dst[0], DstOffset + I, ((byte) ((Src[SrcOffset + I]) & 0xFF)));
                } while (for1hv > I);
            }
        }
    }

    static final byte getByte(int[] Src, int Offset) {
        int Tmp = Src[Offset / 4];
        // move the wanted byte of the little-endian word to the top, then down to the low byte
        Tmp <<= 32 - ((Offset % 4 + 1) << 3);
        Tmp >>>= 8 * 3;
        return ((byte) (Tmp & 0xFF));
    }

    static final void setByte(int[] Src, int Offset, byte X) {
        short Tmp = ((short) ((X & 0xFF) & 0xFF));
        int BytePos = Offset % 4;
        // Offset counts bytes over the whole array, so Offset 6 is byte 2 of Src[1]. The word is
        // split into four bytes, one of them is replaced, and getInt32 rebuilds the word
        // little-endian.
        byte[] ArrElem = getByteArrayFromDWordLE(Src[Offset / 4]);
        ArrElem[BytePos] = (byte) Tmp;
        Src[Offset / 4] = getInt32(ArrElem, 0);
    }

    public static final void sbMove(int[] Src, int SrcOffset, byte[] Dst, int DstOffset, int Size) throws EObnoRixError {
        if (Size == 0)
            return;
        if ((Src != null ? Src.length : 0) == 0 || (Dst != null ? Dst.length : 0) == 0)
            throw new EObnoRixError("Buffer cannot be empty");
        {
            int for1hv = Size - 1;
            int I = 0;
            if (for1hv >= I) {
                I = I - 1;
                do {
                    I = I + 1;
                    Dst[DstOffset + I] = ((byte) (getByteFromLongwordArr(Src, SrcOffset + I) & 0xFF));
                } while (for1hv > I);
            }
        }
    }

    public static final void sbMove(int[] Src, int SrcOffset, byte[][] Dst, int DstOffset, int Size) throws EObnoRixError {
        if (Size == 0)
            return;
        if ((Src != null ? Src.length : 0) == 0 || (Dst != null ? Dst.length : 0) == 0)
            throw new EObnoRixError("Buffer cannot be empty");
        {
            int Len = 0;
            if (Dst[0] != null)
                Len = Dst[0].length;
            else
                Len = 0;
            int for1hv = Size - 1;
            int I = 0;
            if (for1hv >= I) {
                I = I - 1;
                do {
                    I = I + 1;
                    // SrcOffset counts 32-bit words and becomes a byte offset through <<2.
                    // DstOffset is a flat byte index across rows that all have Dst[0]'s length:
                    // with Len 16 and DstOffset 20, the first byte lands in Dst[1][4]. A null
                    // Dst[0] makes Len 0, and the division throws ArithmeticException.
                    Dst[((DstOffset) + I) / Len][((DstOffset) + I) % Len] = ((byte) (getByte(Src, (SrcOffset << 2) + I) & 0xFF));
                } while (for1hv > I);
            }
        }
    }

    public static final void sbMove(byte[][] Src, int SrcOffset, int[] Dst, int DstOffset, int Size) throws EObnoRixError {
        if (Size == 0)
            return;
        if ((Src != null ? Src.length : 0) == 0 || (Dst != null ? Dst.length : 0) == 0)
            throw new EObnoRixError("Buffer cannot be empty");
        {
            int Len = 0;
            if (Src[0] != null)
                Len = Src[0].length;
            else
                Len = 0;
            int for1hv = Size - 1;
            int I = 0;
            if (for1hv >= I) {
                I = I - 1;
                do {
                    I = I + 1;
                    // This mirrors the method above. SrcOffset is a flat byte index over rows of
                    // Src[0]'s length, and DstOffset counts words. With Len 8, SrcOffset 9 and
                    // DstOffset 1, the first byte comes from Src[1][1] and goes to byte offset 4,
                    // inside Dst[1].
                    setByte(Dst, (DstOffset << 2) + I, (byte) (Src[((SrcOffset) + I) / Len][((SrcOffset) + I) % Len] & 0xFF));
                } while (for1hv > I);
            }
        }
    }

    public static final void zeroMemory(byte[] X, int StartIndex, int Count) {
        // fillChar takes Count before the start index, the reverse of this method's parameter
        // order.
        fillChar(X, Count, ((byte) 0), StartIndex);
    }

    public static final void zeroMemory(byte[] X) {
        // A null array gives a Count of 0.
        zeroMemory(X, 0, X != null ? X.length : 0);
    }

    public static final void zeroMemory(int[] X, int StartIndex, int Count) {
        if (Count == 0)
            return;
        // Count is given in bytes
        int UpperBound = Count / 4;
        if ((X != null ? X.length : 0) < StartIndex + UpperBound)
            UpperBound = (X != null ? X.length : 0) - StartIndex;
        {
            int for1hv = UpperBound - 1;
            int I = 0;
            if (for1hv >= I) {
                I = I - 1;
                do {
                    I = I + 1;
                    X[StartIndex + I] = 0;
                } while (for1hv > I);
            }
        }
    }

    public static final void zeroMemory(byte[][] X, int StartIndex, int Count) {
        if (Count == 0 || (X != null ? X.length : 0) == 0)
            return;
        {
            int Len = 0;
            if (X[0] != null)
                Len = X[0].length;
            else
                Len = 0;
            int for1hv = Count - 1;
            int I = 0;
            if (for1hv >= I) {
                I = I - 1;
                do {
                    I = I + 1;
                    // StartIndex and Count are flat byte positions over rows of X[0]'s length.
                    // With Len 16 and StartIndex 30, X[1][14] is cleared first. A null X[0] makes
                    // Len 0, and the division throws.
                    X[(StartIndex + I) / Len][(StartIndex + I) % Len] = 0;
                } while (for1hv > I);
            }
        }
    }

    public static final void strCopyTo(String Str, int SrcIndex, char[] Dst, int DestIndex, int Count) {
        if (Count == 0)
            return;
        {
            int for1hv = Count - 1;
            int I = 0;
            if (for1hv >= I) {
                I = I - 1;
                do {
                    I = I + 1;
                    // SrcIndex is 1-based and DestIndex is 0-based, so SrcIndex 1 copies from the
                    // first char of Str.
                    Dst[I + DestIndex] = Str.charAt(I + SrcIndex - 1);
                } while (for1hv > I);
            }
        }
    }

    public static final String stringOfChar(char RepeatCharacter, int RepeatCount) {
        String Result = "";
        // A zero or negative RepeatCount returns "".
        while (RepeatCount > 0) {
            {
                String Current = Result;
                String[] data_Result = new String[1];
                system.fpc_initialize_array_unicodestring(data_Result, 0);
                data_Result[0] = Current;
                system.fpc_unicodestr_concat(data_Result, Current, system.fpc_uchar_to_unicodestr(RepeatCharacter));
                Result = data_Result[0];
            }
            RepeatCount--;
        }
        return Result;
    }

    public static final long getInt64(byte[] Src, int Offset) {
        // Byte Offset is the lowest. Each byte is masked before widening, so sign extension cannot
        // spill into the higher bits.
        return ((long) (Src[Offset] & 0xFF))
                | ((long) (Src[Offset + 1] & 0xFF) << 8)
                | ((long) (Src[Offset + 2] & 0xFF) << 16)
                | ((long) (Src[Offset + 3] & 0xFF) << 24)
                | ((long) (Src[Offset + 4] & 0xFF) << 32)
                | ((long) (Src[Offset + 5] & 0xFF) << 40)
                | ((long) (Src[Offset + 6] & 0xFF) << 48)
                | ((long) (Src[Offset + 7] & 0xFF) << 56);
    }

    public static final int getUInt32(byte[] Src, int Offset) {
        // This reads the same bytes as getInt32. Values of 2^31 and above come back negative, so
        // mask with 0xFFFFFFFFL to get the unsigned value.
        return (Src[Offset] & 0xFF) | ((Src[Offset + 1] & 0xFF) << 8) | ((Src[Offset + 2] & 0xFF) << 16) | ((Src[Offset + 3] & 0xFF) << 24);
    }

    public static final int getInt32(byte[] Src, int Offset) {
        return (Src[Offset] & 0xFF) | ((Src[Offset + 1] & 0xFF) << 8) | ((Src[Offset + 2] & 0xFF) << 16) | ((Src[Offset + 3] & 0xFF) << 24);
    }

    public static final short getInt16(byte[] Src, int Offset) {
        // The order is little-endian: bytes 0x34, 0x12 give 0x1234.
        return ((short) (((Src[Offset + 1] & 0xFF) << 8 | (Src[Offset] & 0xFF)) & 0xFFFF));
    }

    public static final short getUInt16(byte[] Src, int Offset) {
        // The result is a signed short, so 0xFFFF reads as -1. Mask with 0xFFFF to get the
        // unsigned value.
        return ((short) (((Src[Offset + 1] & 0xFF) << 8 | (Src[Offset] & 0xFF)) & 0xFFFF));
    }

    public static final byte[] getBytesStr(String X) {
        try {
            // Unlike getBytesUTF8Str, this declares no checked exception; any failure goes through
            // rethrow$.
            return jByteArrayToByteArray(X.getBytes("UTF-8"));
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    public static final byte[] getBytesASCIIStr(String X) throws UnsupportedEncodingException {
        return jByteArrayToByteArray(X.getBytes("US-ASCII"));
    }

    public static final byte[] getBytesUTF8Str(String X) throws UnsupportedEncodingException {
        return jByteArrayToByteArray(X.getBytes("UTF-8"));
    }

    public static final byte[] getBytesUTF16Str(String X) {
        try {
            // Java's "UTF-16" encoder writes a big-endian byte-order mark first, so "A" becomes FE
            // FF 00 41.
            return jByteArrayToByteArray(X.getBytes("UTF-16"));
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    public static final byte[] getBytesUTF16LEStr(String X) throws UnsupportedEncodingException {
        return jByteArrayToByteArray(X.getBytes("UTF-16LE"));
    }

    public static final byte[] getBytesUTF16BEStr(String X) throws UnsupportedEncodingException {
        return jByteArrayToByteArray(X.getBytes("UTF-16BE"));
    }

    public static final String getStringUTF8(byte[] Src, int Index, int Count) {
        String Result = new String();
        try {
            Result = new String(byteArrayToJByteArray(Src), Index, Count, "UTF-8");
        } catch (Throwable e) {
            throw rethrow$(e);
        }
        return Result;
    }

    public static final String getStringASCII(byte[] Src, int Index, int Count) {
        String Result = new String();
        try {
            Result = new String(byteArrayToJByteArray(Src), Index, Count, "US-ASCII");
        } catch (Throwable e) {
            throw rethrow$(e);
        }
        return Result;
    }

    public static final String getStringUTF16(byte[] Src, int Index, int Count) {
        String Result = new String();
        try {
            // "UTF-16BE" does not treat a leading FE FF as a byte-order mark; it decodes it as
            // U+FEFF.
            Result = new String(byteArrayToJByteArray(Src), Index, Count, "UTF-16BE");
        } catch (Throwable e) {
            throw rethrow$(e);
        }
        return Result;
    }

    public static final String getStringUTF16BE(byte[] Src, int Index, int Count) {
        String Result = new String();
        try {
            // "UTF-16" decoding honours a leading byte-order mark and assumes big-endian when
            // there is none.
            Result = new String(byteArrayToJByteArray(Src), Index, Count, "UTF-16");
        } catch (Throwable e) {
            throw rethrow$(e);
        }
        return Result;
    }

    public static final String getStringUTF16LE(byte[] Src, int Index, int Count) {
        String Result = new String();
        try {
            Result = new String(byteArrayToJByteArray(Src), Index, Count, "UTF-16LE");
        } catch (Throwable e) {
            throw rethrow$(e);
        }
        return Result;
    }

    public static final String getStringUTF32LE(byte[] Src, int Index, int Count) {
        byte[] Tmp = new byte[0];
        int Code = 0;
        String Result = "";
        // A Count not divisible by 4 yields "". Each 4-byte unit gives one char, and (char) keeps
        // only the low 16 bits of Code.
        if (Count % 4 == 0) {
            {
                byte[] Current = Tmp;
                byte[][] data_Tmp = new byte[1][];
                system.fpc_initialize_array_dynarr(data_Tmp, 0);
                data_Tmp[0] = Current;
                setLength(data_Tmp, Count);
                Tmp = data_Tmp[0];
            }
            sbMove(Src, Index, Tmp, 0, Count);
            for (int I = 0; Count > I; I += 4) {
                // The unit is little-endian: bytes 41 00 00 00 give code 0x41.
                Code = (Tmp[I] & 0xFF) | ((Tmp[I + 1] & 0xFF) << 8) | ((Tmp[I + 2] & 0xFF) << 16) | ((Tmp[I + 3] & 0xFF) << 24);
                {
                    String Current = Result;
                    String[] data_Result = new String[1];
                    system.fpc_initialize_array_unicodestring(data_Result, 0);
                    data_Result[0] = Current;
                    system.fpc_unicodestr_concat(data_Result, Current, system.fpc_uchar_to_unicodestr((char) Code));
                    Result = data_Result[0];
                }
            }
        }
        return Result;
    }

    public static final String getStringUTF32BE(byte[] Src, int Index, int Count) {
        byte[] Tmp = new byte[0];
        int Code = 0;
        String Result = "";
        if (Count % 4 == 0) {
            {
                byte[] Current = Tmp;
                byte[][] data_Tmp = new byte[1][];
                system.fpc_initialize_array_dynarr(data_Tmp, 0);
                data_Tmp[0] = Current;
                setLength(data_Tmp, Count);
                Tmp = data_Tmp[0];
            }
            sbMove(Src, Index, Tmp, 0, Count);
            for (int I = 0; Count > I; I += 4) {
                // The unit is big-endian: bytes 00 00 00 41 give code 0x41.
                Code = (Tmp[I + 3] & 0xFF) | ((Tmp[I + 2] & 0xFF) << 8) | ((Tmp[I + 1] & 0xFF) << 16) | ((Tmp[I] & 0xFF) << 24);
                {
                    String Current = Result;
                    String[] data_Result = new String[1];
                    system.fpc_initialize_array_unicodestring(data_Result, 0);
                    data_Result[0] = Current;
                    system.fpc_unicodestr_concat(data_Result, Current, system.fpc_uchar_to_unicodestr((char) Code));
                    Result = data_Result[0];
                }
            }
        }
        return Result;
    }

    public static final int mLength(byte[][] A) {
        int Result = 0;
        if ((A != null ? A.length : 0) > 0)
            Result = (A != null ? A.length : 0) * (A[0] != null ? A[0].length : 0);
        return Result;
    }

    public static final int mLength(int[][] A) {
        int Result = 0;
        if ((A != null ? A.length : 0) > 0)
            Result = (A != null ? A.length : 0) * (A[0] != null ? A[0].length : 0);
        return Result;
    }

    public static final boolean fileExists(String FilePath) {
        File F = new File(FilePath);
        // A directory at FilePath gives false.
        if (!F.exists() || !F.isFile())
            return false;
        else
            return true;
    }

    public static final boolean directoryExists(String FilePath) {
        File F = new File(FilePath);
        if (!F.exists() || !F.isDirectory())
            return false;
        else
            return true;
    }

    public static final boolean deleteFile(String FilePath) {
        boolean Result = false;
        String[] Files;
        File F = new File(FilePath);
        // A missing or non-writable path returns false without any attempt to delete it.
        if (F.exists() && F.canWrite()) {
            if (F.isDirectory()) {
                // non-empty directories are not deleted
                Files = F.list();
                // A null listing counts as empty, so deletion is still tried.
                if ((Files != null ? Files.length : 0) > 0)
                    return Result;
            }
            Result = F.delete();
        }
        return Result;
    }

    public static final boolean copyFile(String SrcPath, String DstPath, boolean FailIfExists) {
        byte[] Buf = new byte[0];
        int Count = 0;
        FileInputStream Reader = null;
        FileOutputStream Writer = null;
        // Only a regular file counts as existing here. Otherwise FileOutputStream creates or
        // truncates DstPath.
        if (FailIfExists && fileExists(DstPath))
            return false;
        try {
            Reader = new FileInputStream(SrcPath);
            try {
                Writer = new FileOutputStream(DstPath);
                try {
                    {
                        byte[] Current = Buf;
                        byte[][] data_Buf = new byte[1][];
                        system.fpc_initialize_array_dynarr(data_Buf, 0);
                        data_Buf[0] = Current;
                        setLength(data_Buf, 10240, false);
                        Buf = data_Buf[0];
                    }
                    // The loop ends only when read returns -1; a count of 0 writes nothing and the
                    // loop goes on.
                    do {
                        Count = Reader.read(Buf);
                        if (Count > 0)
                            Writer.write(Buf, 0, Count);
                    } while (!(Count == -1));
                } finally {
                    // The writer is closed before the reader. If opening the writer fails, the
                    // outer finally still closes the reader.
                    Writer.close();
                }
            } finally {
                Reader.close();
            }
        } catch (Throwable e) {
            // Any failure, including one while closing, returns false and can leave a partly
            // written DstPath.
            return false;
        }
        return true;
    }

    public static final void fillChar(char[] X, int Count, byte b, int FirstIndex) {
        short Tmp = ((short) ((b & 0xFF) & 0xFF));
        {
            // The inclusive range FirstIndex .. FirstIndex + Count - 1 is written, so a Count of 0
            // or below writes nothing.
            int for1hv = FirstIndex + Count - 1;
            int I = FirstIndex;
            if (for1hv >= I) {
                I = I - 1;
                do {
                    I = I + 1;
                    setByteInWCharArr(X, I, (byte) Tmp);
                } while (for1hv > I);
            }
        }
    }

    public static final void jFillChar(byte[][] X, int Count, byte b, int FirstIndex) {
        short Tmp = ((short) ((b & 0xFF) & 0xFF));
        {
            int for1hv = FirstIndex + Count - 1;
            int I = FirstIndex;
            if (for1hv >= I) {
                I = I - 1;
                do {
                    I = I + 1;
                    // Only row X[0] is filled.
                    X[0][I] = ((byte) Tmp);
                } while (for1hv > I);
            }
        }
    }
}
