/*
 * Implements the IDEA block cipher on 16-bit words: expandKeyForEncryption turns a 16-byte key
 * into 52 subkeys, expandKeyForDecryption turns those into the inverted and reordered set, and
 * encrypt uses a set six keys per round for eight rounds plus four in the output stage.
 * Multiplication is modulo 65537 with 0 standing for 65536, addition modulo 65536.
 */
package ObnoRix.Base;

public final class SBIDEA {
    public static final byte TIDEAExpandedKeySize = 104;
    public static boolean IdeaEnabled = true;
    // multiplicative inverse modulo 65537
    static final short invert(short X) {
        int A, B, C, D, V, tmpResult;
        V = X & 0xFFFF;
        if (V > 1) {
            A = 1;
            B = 65537 / V & 0xFFFF;
            C = 65537 % V & 0xFFFF;
            // Extended Euclid on 65537 and V, reducing the two remainders in turn until one
            // reaches 1. Example: X = 2 gives B = 32768 and C = 1, so the result is 1 - 32768 =
            // 32769, and 2 * 32769 = 65538 ≡ 1.
            do {
                if ((C == 1)) {
                    tmpResult = 1 - B & 0xFFFF;
                    break;
                }
                D = V / C & 0xFFFF;
                V = V % C & 0xFFFF;
                A = (B * D & 0xFFFF) + A & 0xFFFF;
                if ((V == 1)) {
                    tmpResult = A;
                    break;
                }
                D = C / V & 0xFFFF;
                C = C % V & 0xFFFF;
                B = (A * D & 0xFFFF) + B & 0xFFFF;
            } while (true);
            return (short)tmpResult;
        }
        return (short)V;
    }
    public static final void expandKeyForEncryption(byte[] Key, short[] ExpandedKey) {
        int I;
        I = -1;
        do {
            I = I + (1);
            ExpandedKey[I] = (short)(((Key[2 * I + 1] & 0xFF) & 0xFF) | ((Key[2 * I] & 0xFF) & 0xFF) << 8 & 0xFFFF);
        } while (!(I >= 7));
        I = -1;
        do {
            I = I + (1);
            ExpandedKey[8 + I] = (short)(((ExpandedKey[(I & ~7) + (I + 2 & 7)] & 0xFFFF) & 0xFFFF) >>> 7 | ((ExpandedKey[(I & ~7) + (I + 1 & 7)] & 0xFFFF) & 0xFFFF) << 9 & 0xFFFF);
        } while (!(I >= 39));
        // Entries 48..51 follow the same rule with group base 40, e.g. entry 48 from words 41 and
        // 42.
        I = 40;
        do {
            I = I + (1);
            ExpandedKey[I + 7] = (short)(((ExpandedKey[I + 1] & 0xFFFF) & 0xFFFF) >>> 7 | ((ExpandedKey[I] & 0xFFFF) & 0xFFFF) << 9 & 0xFFFF);
        } while (!(I >= 44));
    }
    /**
     * Multiplicative subkeys are inverted and additive ones negated as 65536 - x, so 0 stays 0,
     * with groups stored in reverse order; the output-stage keys 0..3 land at 48..51 with their
     * additive pair unswapped.
     */
    public static final void expandKeyForDecryption(short[] CipherKey, short[] DecipherKey) {
        int Temp0,Temp1,A,B,C,D;
        int I,Ci,Di;
        A = invert((short)((CipherKey[0] & 0xFFFF) & 0xFFFF)) & 0xFFFF;
        B = 65536 - ((CipherKey[1] & 0xFFFF) & 0xFFFF) & 0xFFFF;
        C = 65536 - ((CipherKey[2] & 0xFFFF) & 0xFFFF) & 0xFFFF;
        D = invert((short)((CipherKey[3] & 0xFFFF) & 0xFFFF)) & 0xFFFF;
        DecipherKey[51] = (short)D;
        DecipherKey[50] = (short)C;
        DecipherKey[49] = (short)B;
        DecipherKey[48] = (short)A;
        Ci = 4;
        Di = 48;
        I = -1;
        // Each pass copies one round's two last keys unchanged to Di + 4 and Di + 5, then stores
        // the next four, inverted or negated, at Di..Di + 3 with the additive pair swapped; Di
        // runs from 42 down to 0 and Ci from 4 up to 46.
        do {
            I = I + (1);
            Di = Di - (6);
            Temp0 = (((CipherKey[Ci] & 0xFFFF) & 0xFFFF));
            Temp1 = (((CipherKey[Ci + 1] & 0xFFFF) & 0xFFFF));
            DecipherKey[Di + 5] = (short)Temp1;
            DecipherKey[Di + 4] = (short)Temp0;
            A = invert((short)((CipherKey[Ci + 2] & 0xFFFF) & 0xFFFF)) & 0xFFFF;
            B = 65536 - ((CipherKey[Ci + 3] & 0xFFFF) & 0xFFFF) & 0xFFFF;
            C = 65536 - ((CipherKey[Ci + 4] & 0xFFFF) & 0xFFFF) & 0xFFFF;
            D = invert((short)((CipherKey[Ci + 5] & 0xFFFF) & 0xFFFF)) & 0xFFFF;
            DecipherKey[Di + 3] = (short)D;
            DecipherKey[Di + 2] = (short)B;
            DecipherKey[Di + 1] = (short)C;
            DecipherKey[Di] = (short)A;
            Ci = Ci + (6);
        } while (!(I >= 7));
        // The last pass stored keys 48..51 with their additive pair swapped; this swap at
        // positions 1 and 2 restores their order.
        Temp0 = (((DecipherKey[Di + 2] & 0xFFFF) & 0xFFFF));
        DecipherKey[Di + 2] = (short)(((DecipherKey[Di + 1] & 0xFFFF) & 0xFFFF));
        DecipherKey[Di + 1] = (short)Temp0;
    }
    /**
     * B0[0] and B1[0] hold the block and are overwritten with the result; each word takes the
     * int's low byte as its high byte, so 0x44332211 gives A = 0x1122, B = 0x3344.
     */
    public static final void encrypt(int[] B0, int[] B1, short[] Key) {
        int A, B, C, D, X,Y,T;
        int I1, PKey;
        A = (B0[0] << 8 | (B0[0] >>> 8) & 0xFF) & 0xFFFF;
        B = (B0[0] >>> 24 | (B0[0] >>> 8) & 0xFF00);
        C = (B1[0] << 8 | (B1[0] >>> 8) & 0xFF) & 0xFFFF;
        D = (B1[0] >>> 24 | (B1[0] >>> 8) & 0xFF00);
        PKey = 0;
        // eight rounds of multiplication mod 65537, addition mod 65536 and XOR
        I1 = -1;
        do {
            I1 = I1 + (1);
            // For a nonzero product, low half minus high half plus 65537 is lowered by one above
            // 0x10000: 2 * 3 gives 65543, masked to 7, minus 1 is 6. A zero product means an
            // operand stood for 65536, and 65536 * k ≡ 65537 - k.
            T = ((A & 0xFFFF) & 0xFFFF) * ((Key[PKey] & 0xFFFF) & 0xFFFF);
            if (T != 0) {
                T = (T & 0xFFFF) - (T >>> 16) + 65537 - 0;
                A = T & 0xFFFF;
                if (T > 0x10000) {
                    A = A - 1 & 0xFFFF;
                }
            } else {
                A = 65537 - ((A & 0xFFFF) & 0xFFFF) - ((Key[PKey] & 0xFFFF) & 0xFFFF) & 0xFFFF;
            }
            PKey++;
            B = ((B & 0xFFFF) & 0xFFFF) + ((Key[PKey] & 0xFFFF) & 0xFFFF) & 0xFFFF;
            PKey++;
            C = ((C & 0xFFFF) & 0xFFFF) + ((Key[PKey] & 0xFFFF) & 0xFFFF) & 0xFFFF;
            PKey++;
            T = ((D & 0xFFFF) & 0xFFFF) * ((Key[PKey] & 0xFFFF) & 0xFFFF);
            if (T != 0) {
                T = (T & 0xFFFF) - (T >>> 16) + 65537 - 0;
                D = T & 0xFFFF;
                if (T > 0x10000) {
                    D = D - 1 & 0xFFFF;
                }
            } else {
                D = 65537 - ((D & 0xFFFF) & 0xFFFF) - ((Key[PKey] & 0xFFFF) & 0xFFFF) & 0xFFFF;
            }
            PKey++;
            // Y and X keep C and B because the steps below overwrite both; XORing them back at the
            // end of the round also swaps the middle words.
            Y = C;
            T = (((C ^ A) & 0xFFFF) & 0xFFFF) * ((Key[PKey] & 0xFFFF) & 0xFFFF);
            if (T != 0) {
                T = (T & 0xFFFF) - (T >>> 16) + 65537 - 0;
                C = T & 0xFFFF;
                if (T > 0x10000) {
                    C = C - 1 & 0xFFFF;
                }
            } else {
                C = 65537 - ((C ^ A) & 0xFFFF) - ((Key[PKey] & 0xFFFF) & 0xFFFF) & 0xFFFF;
            }
            PKey++;
            X = B;
            T = ((((B ^ D) & 0xFFFF) + C & 0xFFFF) & 0xFFFF) * ((Key[PKey] & 0xFFFF) & 0xFFFF);
            if (T != 0) {
                T = (T & 0xFFFF) - (T >>> 16) + 65537 - 0;
                B = T & 0xFFFF;
                if (T > 0x10000) {
                    B = B - 1 & 0xFFFF;
                }
            } else {
                B = 65537 - (((B ^ D) & 0xFFFF) + C) - ((Key[PKey] & 0xFFFF) & 0xFFFF) & 0xFFFF;
            }
            PKey++;
            C = (C & 0xFFFF) + (B & 0xFFFF) & 0xFFFF;
            A = (A & 0xFFFF) ^ ((B & 0xFFFF) & 0xFFFF);
            D = (D & 0xFFFF) ^ ((C & 0xFFFF) & 0xFFFF);
            B = B ^ Y;
            C = C ^ X;
        } while (!(I1 >= 7));
        // The second output key goes to C and the third to B, undoing the last round's swap.
        T = ((A & 0xFFFF) & 0xFFFF) * ((Key[PKey] & 0xFFFF) & 0xFFFF);
        if (T != 0) {
            T = (T & 0xFFFF) - (T >>> 16) + 65537 - 0;
            A = T & 0xFFFF;
            if (T > 0x10000) {
                A = A - 1 & 0xFFFF;
            }
        } else {
            A = 65537 - (Key[PKey] & 0xFFFF) - ((A & 0xFFFF) & 0xFFFF) & 0xFFFF;
        }
        PKey++;
        C = ((C & 0xFFFF) & 0xFFFF) + ((Key[PKey] & 0xFFFF) & 0xFFFF) & 0xFFFF;
        PKey++;
        B = ((B & 0xFFFF) & 0xFFFF) + ((Key[PKey] & 0xFFFF) & 0xFFFF) & 0xFFFF;
        PKey++;
        T = ((D & 0xFFFF) & 0xFFFF) * ((Key[PKey] & 0xFFFF) & 0xFFFF);
        if (T != 0) {
            T = (T & 0xFFFF) - (T >>> 16) + 65537 - 0;
            D = T & 0xFFFF;
            if (T > 0x10000) {
                D = D - 1 & 0xFFFF;
            }
        } else {
            D = 65537 - ((Key[PKey] & 0xFFFF) & 0xFFFF) - ((D & 0xFFFF) & 0xFFFF) & 0xFFFF;
        }
        // Packs with the byte order used to read: A and C into B0, B and D into B1.
        B0[0] = ((A & 0xFFFF) & 0xFF) << 8 | (A & 0xFFFF) >>> 8 | ((C & 0xFF00) & 0xFFFF) << 8 | C << 24;
        B1[0] = ((B & 0xFFFF) & 0xFF) << 8 | (B & 0xFFFF) >>> 8 | ((D & 0xFF00) & 0xFFFF) << 8 | D << 24;
    }
}
