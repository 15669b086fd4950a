package ObnoRix.Base;
import java.util.Date;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Parameters typed as one-element holders (T[] for a T, T[][] for a T[]) act as in/out references.
 * Callees replace element 0, and callers copy into a local holder and write back afterwards.
 */
public final class SBUtils {

    /**
     * Global switch read by every releaseArray overload. When true, a released non-empty array is
     * replaced in its holder by a new empty one.
     */
    public static boolean NullizeArraysOnRelease = true;

    public static Class ByteArrClass;

    public static TElMemoryManager MemoryManager;

    /**
     * The result is Buf1 followed by Buf2 and then Buf3, and a null Buf2 or Buf3 counts as empty.
     * For example, one byte, 3 bytes and 2 bytes give 6 bytes, with Buf2 at 1..3 and Buf3 at 4..5.
     */
    public static final byte[] sbConcatArrays(byte Buf1, byte[] Buf2, byte[] Buf3) {
        int l1, l2, l3;
        byte[] Result;

        Result = new byte[0];
        l1 = 1;
        l2 = (Buf2 != null ? Buf2.length : 0);
        l3 = (Buf3 != null ? Buf3.length : 0);

        byte[][] ResultRefJ = new byte[1][];
        system.fpc_initialize_array_dynarr(ResultRefJ,0);
        ResultRefJ[0] = Result;
        setLength(ResultRefJ,l1 + l2 + l3);
        Result = ResultRefJ[0];
        Result[0] = Buf1;

        if (l2 > 0) {
            sbMove(Buf2, 0, Result, l1, l2);
        }

        if (l3 > 0) {
            sbMove(Buf3, 0, Result, l1 + l2, l3);
        }

        return Result;
    }

    /**
     * Works in two passes: the first sums the lengths, the second copies each entry at a running
     * offset. A null Arrays or null entries count as empty; lengths 2, null, 3 give 5 bytes, with
     * the third entry at offset 2.
     */
    public static final byte[] sbConcatMultipleArrays(byte[][] Arrays) {
        byte[] Result;
        int I, TotalSize, ArrLength, K;

        Result = new byte[0];
        TotalSize = 0;
        {

            K = ((Arrays != null ? Arrays.length : 0)) - 1;
            I = 0;
            if (K >= I) {
                {
                    --I;
                    do {
                        ++I;
                        if (Arrays[I] != null) {
                            ArrLength = Arrays[I].length;
                        } else {
                            ArrLength = 0;
                        }
                        TotalSize += ArrLength;
                    } while (!(K <= I));
                }
            }
        }

        byte[][] ResultRefJ = new byte[1][];
        system.fpc_initialize_array_dynarr(ResultRefJ,0);
        ResultRefJ[0] = Result;
        setLength(ResultRefJ,TotalSize);
        Result = ResultRefJ[0];
        {

            K = ((Arrays != null ? Arrays.length : 0)) - 1;
            I = 0;
            if (K >= I) {
                // TotalSize is reused from here on as the write offset into Result.
                TotalSize = 0;
                --I;
                do {
                    ++I;
                    if (Arrays[I] != null) {
                        ArrLength = Arrays[I].length;
                    } else {
                        ArrLength = 0;
                    }
                    sbMove(Arrays[I], 0, Result, TotalSize, ArrLength);
                    TotalSize += ArrLength;
                } while (!(K <= I));
            }
        }

        return Result;
    }

    /**
     * Obj must be a non-null holder with at least one slot. Only TObject instances are freed, but
     * the slot is cleared whatever it held.
     */
    public static final void freeAndNil(Object[] Obj) {
        if (Obj[0] instanceof TObject) {
            ((TObject) Obj[0]).Free();
        }
        Obj[0] = null;
    }

    /**
     * Builds a brace-wrapped string of hex groups from 16 random bytes, laid out as
     * DW-W1-W2-W3-B1B2B3B4B5B6 with 8, 4, 4, 4 and 2-digit widths.
     */
    public static final String generateGUID() {
        String Result;
        byte[] Buf;
        int DW;
        int W1, W2, W3;
        short B1, B2, B3, B4, B5, B6;

        Result = "";
        Buf = new byte[0];

        byte[][] BufRefJ = new byte[1][];
        system.fpc_initialize_array_dynarr(BufRefJ,0);
        BufRefJ[0] = Buf;
        setLength(BufRefJ,16);
        Buf = BufRefJ[0];
        SBRandom.sbRndGenerate(Buf, 0, 16);
        {
            // Bytes are combined big-endian, so 12 34 56 78 in Buf[0..3] gives DW 0x12345678. DW
            // is a signed int, so a first byte of 0x80 or more makes it negative.
            DW = ((Buf[0] & 0xFF ) & 0xFF ) << 24 | ((Buf[1] & 0xFF ) & 0xFF ) << 16
                    | ((Buf[2] & 0xFF ) & 0xFF ) << 8 | (Buf[3] & 0xFF ) & 0xFF ;
            W1 = (((Buf[4] & 0xFF ) & 0xFF ) << 8 | (Buf[5] & 0xFF ) & 0xFF ) & 0xFFFF ;
            W2 = (((Buf[6] & 0xFF ) & 0xFF ) << 8 | (Buf[7] & 0xFF ) & 0xFF ) & 0xFFFF ;
            W3 = (((Buf[8] & 0xFF ) & 0xFF ) << 8 | (Buf[9] & 0xFF ) & 0xFF ) & 0xFFFF ;
        }
        {
            B1 = (short) ((Buf[10] & 0xFF ) & 0xFF );
            B2 = (short) ((Buf[11] & 0xFF ) & 0xFF );
            B3 = (short) ((Buf[12] & 0xFF ) & 0xFF );
            B4 = (short) ((Buf[13] & 0xFF ) & 0xFF );
            B5 = (short) ((Buf[14] & 0xFF ) & 0xFF );
            B6 = (short) ((Buf[15] & 0xFF ) & 0xFF );
        }

        String[] ResultRefJ1 = new String[1];
        system.fpc_initialize_array_unicodestring(ResultRefJ1,0);
        ResultRefJ1[0] = Result;

        String[] ls1 = new String[16];
        system.fpc_initialize_array_unicodestring(ls1,0);
        ls1[0] = "{";
        ls1[1] = intToHex(DW, 8);
        ls1[2] = "-";
        ls1[3] = intToHex(W1, 4);
        ls1[4] = "-";
        ls1[5] = intToHex(W2, 4);
        ls1[6] = "-";
        ls1[7] = intToHex(W3, 4);
        ls1[8] = "-";
        ls1[9] = intToHex(B1, 2);
        ls1[10] = intToHex(B2, 2);
        ls1[11] = intToHex(B3, 2);
        ls1[12] = intToHex(B4, 2);
        ls1[13] = intToHex(B5, 2);
        ls1[14] = intToHex(B6, 2);
        ls1[15] = "}";
        system.fpc_unicodestr_concat_multi(ResultRefJ1,ls1);
        Result = ResultRefJ1[0];

        return Result;
    }

    public static final void setLength(Object[][] Arr, int aLength) {
        Arr[0] = (Object[]) system.fpc_setlength_dynarr_generic(Arr[0], new Object[aLength], false, true);
    }

    public static final void setLength(TLInt[][] Arr, int aLength) {
        Arr[0] = (TLInt[]) system.fpc_setlength_dynarr_generic(Arr[0], new TLInt[aLength], false, true);
    }

    public static final void setLength(TByteArrayConst[][] Arr, int aLength) {
        TByteArrayConst[] NewArr = new TByteArrayConst[aLength];
        // Every slot of the new array gets a fresh TByteArrayConst before the array is passed to
        // the runtime resize.
        system.fpc_initialize_array_record(NewArr, 0, new TByteArrayConst());
        Arr[0] = (TByteArrayConst[]) system.fpc_setlength_dynarr_jrecord(Arr[0], NewArr, false);
    }

    public static final void setLength(Date[][] Arr, int aLength) {
        Arr[0] = (Date[]) system.fpc_setlength_dynarr_generic(Arr[0], new Date[aLength], false, true);
    }

    public static final void setLength(TObject[][] Arr, int aLength) {
        Arr[0] = (TObject[]) system.fpc_setlength_dynarr_generic(Arr[0], new TObject[aLength], false, true);
    }

    public static final void setLength(byte[][] Arr, int aLength) {
        int ToCopy, SrcLen;
        Object NewArr;

        SrcLen = Arr[0] != null ? Arr[0].length : 0;
        // Returns early only when the length is unchanged and non-zero. A null or empty source
        // always gets a new array from the manager, even when aLength is 0.
        if ((aLength == SrcLen) && (((Arr[0] != null ? Arr[0].length : 0)) != 0)) {
            return;
        }


        // MemoryManager and ByteArrClass must be assigned before this runs. The new array always
        // comes from the manager, and the old array is not handed back to the manager here.
        NewArr = MemoryManager.acquireArray(ByteArrClass, aLength);
        ToCopy = (int) min((long) SrcLen, (long) aLength);
        // Only the common prefix is copied: growing 3 bytes to 5 copies 3, and shrinking 5 to 3
        // also copies 3. Bytes past that prefix are whatever acquireArray supplies.
        if ((((Arr[0] != null ? Arr[0].length : 0)) != 0) && (ToCopy > 0)) {
            System.arraycopy(Arr[0], 0, NewArr, 0, ToCopy);
        }

        Arr[0] = (byte[]) NewArr;
    }

    /**
     * Behaves like the two-argument overload. Stub is not read and only selects this signature.
     */
    public static final void setLength(byte[][] Arr, int aLength, boolean Stub) {
        int ToCopy, SrcLen;
        Object NewArr;

        SrcLen = Arr[0] != null ? Arr[0].length : 0;
        if ((aLength == SrcLen) && (((Arr[0] != null ? Arr[0].length : 0)) != 0)) {
            return;
        }


        NewArr = MemoryManager.acquireArray(ByteArrClass, aLength);
        ToCopy = (int) min((long) SrcLen, (long) aLength);
        if ((((Arr[0] != null ? Arr[0].length : 0)) != 0) && (ToCopy > 0)) {
            System.arraycopy(Arr[0], 0, NewArr, 0, ToCopy);
        }

        Arr[0] = (byte[]) NewArr;
    }

    public static final void setLength(short[][] Arr, int aLength) {
        Arr[0] = (short[]) system.fpc_setlength_dynarr_generic(Arr[0], new short[aLength], false, true);
    }

    public static final void setLength(int[][] Arr, int aLength) {
        Arr[0] = (int[]) system.fpc_setlength_dynarr_generic(Arr[0], new int[aLength], false, true);
    }

    public static final void setLength(long[][] Arr, int aLength) {
        Arr[0] = (long[]) system.fpc_setlength_dynarr_generic(Arr[0], new long[aLength], false, true);
    }

    public static final void setLength(char[][] Arr, int aLength) {
        Arr[0] = (char[]) system.fpc_setlength_dynarr_generic(Arr[0], new char[aLength], false, true);
    }

    public static final void setLength(String[] Arr, int aLength) {

        String[] ResultRefJ = new String[1];
        system.fpc_initialize_array_unicodestring(ResultRefJ,0);
        ResultRefJ[0] = Arr[0];
        system.fpc_unicodestr_setlength(ResultRefJ,aLength);
        Arr[0] = ResultRefJ[0];

    }

    public static final void setLength(AnsistringClass[] Arr, int aLength) {

        AnsistringClass[] ResultRefJ2 = new AnsistringClass[1];
        system.fpc_initialize_array_ansistring(ResultRefJ2,0);
        ResultRefJ2[0] = Arr[0];
        system.fpc_ansistr_setlength(ResultRefJ2,aLength,(short) 0);
        Arr[0] = ResultRefJ2[0];

    }

    public static final void setLength(String[][] Arr, int aLength) {
        String[] NewArr = new String[aLength];
        system.fpc_initialize_array_unicodestring(NewArr, 0);
        Arr[0] = (String[]) system.fpc_setlength_dynarr_generic(Arr[0], NewArr, false, true);
    }

    public static final void setLength(boolean[][] Arr, int aLength) {
        Arr[0] = (boolean[]) system.fpc_setlength_dynarr_generic(Arr[0], new boolean[aLength], false, true);
    }

    public static final void setLength(byte[][][] Arr, int aLength) {
        byte[][] NewArr = new byte[aLength][];
        system.fpc_initialize_array_dynarr(NewArr, 0);
        Arr[0] = (byte[][]) system.fpc_setlength_dynarr_generic(Arr[0], NewArr, false, true);
    }

    public static final void setLength(int[][] Arr, int aLength, boolean Stub) {
        Arr[0] = (int[]) system.fpc_setlength_dynarr_generic(Arr[0], new int[aLength], false, true);
    }

    public static final void setLength(short[][] Arr, int aLength, boolean Stub) {
        Arr[0] = (short[]) system.fpc_setlength_dynarr_generic(Arr[0], new short[aLength], false, true);
    }

    public static final void releaseString(AnsistringClass[] S) {
        S[0] = null;
    }

    public static final void releaseString(AnsistringClass[] S, boolean Zeroize) {
        int l, I;

        if (!Zeroize) {

            AnsistringClass[] ResultRefJ3 = new AnsistringClass[1];
            system.fpc_initialize_array_ansistring(ResultRefJ3,0);
            ResultRefJ3[0] = S[0];
            setLength(ResultRefJ3,0);
            S[0] = ResultRefJ3[0];
        } else {
            l = S[0] == null ? 0 : S[0].length();
            I = 1;
            if (l >= I) {
                --I;
                do {
                    ++I;
                    // Overwrites characters 1..l in place with 'A', so the string keeps its
                    // length. The non-zeroizing branch instead sets the length to 0.
                    S[0] = system.fpc_ansistr_setchar(S[0], I, (byte) 'A');
                } while (!(l <= I));
            }
        }
    }

    public static final void releaseString(String[] S) {
        S[0] = "";
    }

    /**
     * Zeroize is not read; the string is always replaced by an empty one.
     */
    public static final void releaseString(String[] S, boolean Zeroize) {
        S[0] = "";
    }

    public static final void releaseArray(byte[][] aBytes) {
        int ArrLen = (aBytes[0] != null ? aBytes[0].length : 0);
        // Null and empty arrays are skipped entirely. A null slot stays null and nothing reaches
        // the manager.
        if (ArrLen != 0) {
            MemoryManager.releaseArray(aBytes[0]);
            // When this flag is off, the slot still refers to the array just passed to
            // MemoryManager.releaseArray, so the caller keeps a reference to it.
            if (NullizeArraysOnRelease) {
                aBytes[0] = new byte[0];
            }
        }
    }

    public static final void releaseArray(byte[][] aBytes, boolean Zeroize) {
        int ArrLen = (aBytes[0] != null ? aBytes[0].length : 0);
        if (ArrLen != 0) {
            if (Zeroize) {
                // Zeroing happens before the release, so the array reaches the manager already
                // cleared.
                fillChar(aBytes[0], (aBytes[0] != null ? aBytes[0].length : 0), (byte) 0, 0);
            }
            MemoryManager.releaseArray(aBytes[0]);
            if (NullizeArraysOnRelease) {
                aBytes[0] = new byte[0];
            }
        }
    }

    /**
     * Short, int, long, char and boolean arrays never pass through MemoryManager. With
     * NullizeArraysOnRelease off and no zeroizing, this call changes nothing.
     */
    public static final void releaseArray(short[][] aWords) {
        int ArrLen = (aWords[0] != null ? aWords[0].length : 0);
        if (ArrLen != 0) {
            if (NullizeArraysOnRelease) {
                aWords[0] = new short[0];
            }
        }
    }

    public static final void releaseArray(short[][] aWords, boolean Zeroize) {
        int I, ArrLen;

        ArrLen = (aWords[0] != null ? aWords[0].length : 0);
        if (ArrLen != 0) {
            if (Zeroize) {
                I = (aWords[0] != null ? aWords[0].length : 0) - 1;
                if (I >= 0) {
                    --I;
                    do {
                        ++I;
                        aWords[0][I] = 0;
                    } while (!(I >= (aWords[0] != null ? aWords[0].length : 0) - 1));
                }
            }
            if (NullizeArraysOnRelease) {
                aWords[0] = new short[0];
            }
        }
    }

    public static final void releaseArray(int[][] aIntegers) {
        int ArrLen = (aIntegers[0] != null ? aIntegers[0].length : 0);
        if (ArrLen != 0) {
            if (NullizeArraysOnRelease) {
                aIntegers[0] = new int[0];
            }
        }
    }

    public static final void releaseArray(int[][] aIntegers, boolean Zeroize) {
        int I, ArrLen;

        ArrLen = (aIntegers[0] != null ? aIntegers[0].length : 0);
        if (ArrLen != 0) {
            if (Zeroize) {
                I = (aIntegers[0] != null ? aIntegers[0].length : 0) - 1;
                if (I >= 0) {
                    --I;
                    do {
                        ++I;
                        aIntegers[0][I] = 0;
                    } while (!(I >= (aIntegers[0] != null ? aIntegers[0].length : 0) - 1));
                }
            }
            if (NullizeArraysOnRelease) {
                aIntegers[0] = new int[0];
            }
        }
    }

    public static final void releaseArray(int[][] aLongWords, int Stub) {
        int ArrLen = (aLongWords[0] != null ? aLongWords[0].length : 0);
        if (ArrLen != 0) {
            if (NullizeArraysOnRelease) {
                aLongWords[0] = new int[0];
            }
        }
    }

    /**
     * Behaves like the int overload with Zeroize. Stub only selects the signature.
     */
    public static final void releaseArray(int[][] aLongWords, boolean Zeroize, int Stub) {
        int I, ArrLen;

        ArrLen = (aLongWords[0] != null ? aLongWords[0].length : 0);
        if (ArrLen != 0) {
            if (Zeroize) {
                I = (aLongWords[0] != null ? aLongWords[0].length : 0) - 1;
                if (I >= 0) {
                    --I;
                    do {
                        ++I;
                        aLongWords[0][I] = 0;
                    } while (!(I >= (aLongWords[0] != null ? aLongWords[0].length : 0) - 1));
                }
            }
            if (NullizeArraysOnRelease) {
                aLongWords[0] = new int[0];
            }
        }
    }

    public static final void releaseArray(long[][] aInt64s) {
        int ArrLen = (aInt64s[0] != null ? aInt64s[0].length : 0);
        if (ArrLen != 0) {
            if (NullizeArraysOnRelease) {
                aInt64s[0] = new long[0];
            }
        }
    }

    public static final void releaseArray(long[][] aInt64s, boolean Zeroize) {
        int I, ArrLen;

        ArrLen = (aInt64s[0] != null ? aInt64s[0].length : 0);
        if (ArrLen != 0) {
            if (Zeroize) {
                I = (aInt64s[0] != null ? aInt64s[0].length : 0) - 1;
                if (I >= 0) {
                    --I;
                    do {
                        ++I;
                        aInt64s[0][I] = 0;
                    } while (!(I >= (aInt64s[0] != null ? aInt64s[0].length : 0) - 1));
                }
            }
            if (NullizeArraysOnRelease) {
                aInt64s[0] = new long[0];
            }
        }
    }

    /**
     * Inner arrays are not released one by one. Only the outer array is shrunk to 0 and then
     * replaced.
     */
    public static final void releaseArray(byte[][][] aByteArrays) {
        int ArrLen = (aByteArrays[0] != null ? aByteArrays[0].length : 0);
        if (ArrLen != 0) {

            byte[][][] ResultRefJ4 = new byte[1][][];
            system.fpc_initialize_array_dynarr(ResultRefJ4,0);
            ResultRefJ4[0] = aByteArrays[0];
            setLength(ResultRefJ4,0);
            aByteArrays[0] = ResultRefJ4[0];
            if (NullizeArraysOnRelease) {
                aByteArrays[0] = new byte[0][];
            }
        }
    }

    public static final void releaseArray(char[][] aChars) {
        int ArrLen = (aChars[0] != null ? aChars[0].length : 0);
        if (ArrLen != 0) {
            if (NullizeArraysOnRelease) {
                aChars[0] = new char[0];
            }
        }
    }

    public static final void releaseArray(char[][] aChars, boolean Zeroize) {
        int I, ArrLen;

        ArrLen = (aChars[0] != null ? aChars[0].length : 0);
        if (ArrLen != 0) {
            if (Zeroize) {
                I = (aChars[0] != null ? aChars[0].length : 0) - 1;
                if (I >= 0) {
                    --I;
                    do {
                        ++I;
                        // Chars are filled with 'A' rather than 0, the same filler the ansistring
                        // release uses.
                        aChars[0][I] = 'A';
                    } while (!(I >= (aChars[0] != null ? aChars[0].length : 0) - 1));
                }
            }
            if (NullizeArraysOnRelease) {
                aChars[0] = new char[0];
            }
        }
    }

    public static final void releaseArray(boolean[][] aBooleans) {
        int ArrLen = (aBooleans[0] != null ? aBooleans[0].length : 0);
        if (ArrLen != 0) {
            if (NullizeArraysOnRelease) {
                aBooleans[0] = new boolean[0];
            }
        }
    }

    public static final void releaseArray(boolean[][] aBooleans, boolean Zeroize) {
        int I, ArrLen;

        ArrLen = (aBooleans[0] != null ? aBooleans[0].length : 0);
        if (ArrLen != 0) {
            if (Zeroize) {
                I = (aBooleans[0] != null ? aBooleans[0].length : 0) - 1;
                if (I >= 0) {
                    --I;
                    do {
                        ++I;
                        aBooleans[0][I] = false;
                    } while (!(I >= (aBooleans[0] != null ? aBooleans[0].length : 0) - 1));
                }
            }
            if (NullizeArraysOnRelease) {
                aBooleans[0] = new boolean[0];
            }
        }
    }

    public static final void releaseArray(String[][] aStrings) {
        int ArrLen = (aStrings[0] != null ? aStrings[0].length : 0);
        if (ArrLen != 0) {
            if (NullizeArraysOnRelease) {

                String[] ResultRefJ5 = new String[0];
                system.fpc_initialize_array_unicodestring(ResultRefJ5,0);
                aStrings[0] = ResultRefJ5;
            }
        }
    }

    public static final void releaseArray(String[][] aStrings, boolean Zeroize) {
        int I, ArrLen;

        ArrLen = (aStrings[0] != null ? aStrings[0].length : 0);
        if (ArrLen != 0) {
            if (Zeroize) {
                I = (aStrings[0] != null ? aStrings[0].length : 0) - 1;
                if (I >= 0) {
                    --I;
                    do {
                        ++I;

                        String[] ResultRefJ6 = new String[1];
                        system.fpc_initialize_array_unicodestring(ResultRefJ6,0);
                        ResultRefJ6[0] = aStrings[0][I];
                        // With a String holder this resolves to the overload that just assigns "",
                        // so every element becomes empty.
                        releaseString(ResultRefJ6, Zeroize);
                        aStrings[0][I] = ResultRefJ6[0];
                    } while (!(I >= (aStrings[0] != null ? aStrings[0].length : 0) - 1));
                }
            }

            // The outer array is shrunk to 0 whether or not Zeroize is set. NullizeArraysOnRelease
            // then decides whether the holder gets a new empty array.
            String[][] ResultRefJ7 = new String[1][];
            system.fpc_initialize_array_dynarr(ResultRefJ7,0);
            ResultRefJ7[0] = aStrings[0];
            setLength(ResultRefJ7,0);
            aStrings[0] = ResultRefJ7[0];
            if (NullizeArraysOnRelease) {

                String[] ResultRefJ8 = new String[0];
                system.fpc_initialize_array_unicodestring(ResultRefJ8,0);
                aStrings[0] = ResultRefJ8;
            }
        }
    }

    /**
     * Unlike the one-argument byte overload, this one never calls MemoryManager. Stub is not read
     * and only selects the overload.
     */
    public static final void releaseArray(byte[][] aBytes, int Stub) {
        int ArrLen = (aBytes[0] != null ? aBytes[0].length : 0);
        if (ArrLen != 0) {
            if (NullizeArraysOnRelease) {
                aBytes[0] = new byte[0];
            }
        }
    }

    /**
     * Releases A1 and then A2 through the single-array overload, so empty entries are skipped and
     * NullizeArraysOnRelease applies to each.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2) {
        byte[][] ResultRefJ9 = new byte[1][];
        system.fpc_initialize_array_dynarr(ResultRefJ9,0);
        ResultRefJ9[0] = A1[0];
        releaseArray(ResultRefJ9);
        A1[0] = ResultRefJ9[0];
        byte[][] ResultRefJ10 = new byte[1][];
        system.fpc_initialize_array_dynarr(ResultRefJ10,0);
        ResultRefJ10[0] = A2[0];
        releaseArray(ResultRefJ10);
        A2[0] = ResultRefJ10[0];

    }

    public static final void releaseArrays(byte[][] A1, byte[][] A2, boolean Zeroize) {
        byte[][] ResultRefJ11 = new byte[1][];
        system.fpc_initialize_array_dynarr(ResultRefJ11,0);
        ResultRefJ11[0] = A1[0];
        releaseArray(ResultRefJ11, Zeroize);
        A1[0] = ResultRefJ11[0];
        byte[][] ResultRefJ12 = new byte[1][];
        system.fpc_initialize_array_dynarr(ResultRefJ12,0);
        ResultRefJ12[0] = A2[0];
        releaseArray(ResultRefJ12, Zeroize);
        A2[0] = ResultRefJ12[0];

    }

    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3) {
        byte[][] ResultRefJ13 = new byte[1][];
        system.fpc_initialize_array_dynarr(ResultRefJ13,0);
        ResultRefJ13[0] = A1[0];
        releaseArray(ResultRefJ13);
        A1[0] = ResultRefJ13[0];
        byte[][] ResultRefJ14 = new byte[1][];
        system.fpc_initialize_array_dynarr(ResultRefJ14,0);
        ResultRefJ14[0] = A2[0];
        releaseArray(ResultRefJ14);
        A2[0] = ResultRefJ14[0];
        byte[][] ResultRefJ15 = new byte[1][];
        system.fpc_initialize_array_dynarr(ResultRefJ15,0);
        ResultRefJ15[0] = A3[0];
        releaseArray(ResultRefJ15);
        A3[0] = ResultRefJ15[0];

    }

}
