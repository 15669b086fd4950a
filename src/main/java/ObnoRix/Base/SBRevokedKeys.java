/*
 * Checks a key string against a fixed table by hashing it to 20 bytes and comparing with nine
 * stored 20-byte rows. calculateHashNET folds the key bytes into seven running XORs and sums,
 * packs them into an 8-byte key for an SBRC4 context, and encrypts the key's first 20 bytes,
 * zero-padded, to produce the hash. isKeyRevoked scans _RevokedKeys with that hash, and the static
 * block fills the table before either method runs.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBRevokedKeys {
    /**
     * Nine rows of 20 bytes, matching the hash length.
     */
    static byte[][] _RevokedKeys = new byte[9][20] ;

    /**
     * Returns the smaller of A and B, used here to cap the copy length at 20.
     */
    public static final int intMin(SBRevokedKeysNestedVars5 nestedVars,int A,int B) {
        int Result = 0;
        if (B <= A)
            Result = B;
        else
            Result = A;
        return Result;
    }

    /**
     * A null or empty Key skips the loop, so the accumulators keep their starting values and the
     * encrypted input stays all zeros.
     */
    static final byte[] calculateHashNET(byte[] Key) {
    	TRC4Context Ctx = new TRC4Context();
        SBRevokedKeysNestedVars5 nestedVars = new SBRevokedKeysNestedVars5();
        byte[] result = new byte[0];
        byte[] SymKey = new byte[0];
        byte[] EncSrc = new byte[0];
        byte[] EncRes = new byte[0];
        int I = 0;
        short XorResult1 = (short) 0;
        short AddResult1 = (short) 0;
        short XorResult2 = (short) 90;
        short AddResult2 = (short) 12;
        short XorResult3 = (short) ((~((short) 0)) & 255);
        short AddResult3 = (short) 34;
        int AddResult4 = (int) 0;

        I--;
        int end = (Key != null ? Key.length : 0) - 1;
        while (end >= ++I) {
            XorResult1 = (short) ((((short) ((((Key[I]) & 255) & 255) ^ (XorResult1))) & 255));
            AddResult1 = (short) (((short) ((((Key[I]) & 255) & 255) + ((int) (AddResult1)))) & 255);
            XorResult2 = (short) ((((short) (((AddResult1) ^ (XorResult2)))) & 255));
            AddResult2 = (short) (((short) ((((int) (XorResult1)) + ((int) (AddResult2)))) & 255));
            // Every accumulator but AddResult4 stays in 0..255 via & 255; here 255 - 0x4D + 0xBE =
            // 0x170 is kept as 0x70.
            XorResult3 = (short) (((short) ((((int) (XorResult3)) - ((int) (AddResult2))) +  ((short) (((~((byte) (((Key[I]) & 255) & 255)))) & 255)) & 255)));
            AddResult3 = (short) (((short) (((((int) (AddResult1)) + ((int) (AddResult3)) + ((int) (XorResult1)) + ((int) (XorResult2))) + ((int) (XorResult3)))) & 255));
            // A 16-bit running sum of the key byte in the high half and XorResult2 in the low
            // half; byte 0x41 with XorResult2 0x1B adds 0x411B.
            AddResult4 = (int) ((((((((Key[I]) & 255) & 255)) << 8) | ((int) (XorResult2))) + ((int) (AddResult4))) & 65535);
        }
        
        // One-element holders let SBUtils.setLength replace the array, which is then read back
        // from the holder.
        byte[][] tempSymKey = new byte[1][] ;
    	system.fpc_initialize_array_dynarr( tempSymKey, 0 ); 
    	tempSymKey[0] = SymKey;
        SBUtils.setLength(tempSymKey, 8);
        SymKey =  tempSymKey[0];
        SymKey[0] = (byte) XorResult1;
        SymKey[1] = (byte) AddResult1;
        SymKey[2] = (byte) XorResult2;
        SymKey[3] = (byte) AddResult2;
        SymKey[4] = (byte) XorResult3;
        // Bytes 5 and 6 hold the high and low halves of AddResult4.
        SymKey[5] = (byte) (AddResult4 >>> 8);
        SymKey[6] = (byte) ((AddResult4 & 65535) & 255);
        SymKey[7] = (byte) AddResult3;
        SBRC4.initialize(Ctx, SymKey);
        
        byte[][] tempEncSrc = new byte[1][] ;
    	system.fpc_initialize_array_dynarr( tempEncSrc, 0 ); 
    	tempEncSrc[0] = EncSrc;
        SBUtils.setLength(tempEncSrc, 20);
        EncSrc =  tempEncSrc[0];
        
        byte[][] tempEncRes = new byte[1][] ;
    	system.fpc_initialize_array_dynarr( tempEncRes, 0 ); 
    	tempEncRes[0] = EncRes;
        SBUtils.setLength(tempEncRes, 20);
        EncRes =  tempEncRes[0];
        // Zero-filled first so a key shorter than 20 bytes is padded; longer keys are cut at 20 by
        // intMin.
        system.fillchar(EncSrc, 20, (byte) 0);
        SBUtils.sbMove(Key, 0, EncSrc, 0, intMin(nestedVars,(Key != null ? Key.length : 0), 20));

        byte[][] temp = new byte[1][];
        system.fpc_initialize_array_dynarr(temp, 0);
        temp[0] = EncRes;
        // Encrypts exactly the 20 padded bytes into EncRes with the context keyed from SymKey.
        SBRC4.encrypt(Ctx, EncSrc, temp, 20);
        EncRes = temp[0];
        
        byte[][] tempResult = new byte[1][] ;
    	system.fpc_initialize_array_dynarr( tempResult, 0 ); 
    	tempResult[0] = result;
        SBUtils.setLength(tempResult, 20);
        result =  tempResult[0];
        SBUtils.sbMove(EncRes, 0, result, 0, (result != null ? result.length : 0));
        return result;
    }

    /**
     * Returns true as soon as any of the nine rows matches the hash byte for byte, otherwise
     * false.
     */
    public static final boolean isKeyRevoked(String Key) {
        byte[] Hash = calculateHashNET(SBUtils.bytesOfString(Key));
        boolean result = false;
        int I = 0;
        I--;
        // end = 8 covers indexes 0 to 8, all nine rows.
        int end = 8;
        while (end >= ++I) {
            if (SBUtils.compareMem(_RevokedKeys[I], Hash)) {
                result = true;
                break;
            }
        }
        return result;
    }

    static {
        // Runs at class load; each call fills one 20-byte row.
        system.fpc_tcon_byte_array_from_string("\0\0\0\0\0\0\0\0\0\0", _RevokedKeys[0], 0, 20);
        system.fpc_tcon_byte_array_from_string("", _RevokedKeys[1], 0, 20);
        system.fpc_tcon_byte_array_from_string("", _RevokedKeys[2], 0, 20);
        system.fpc_tcon_byte_array_from_string("", _RevokedKeys[3], 0, 20);
        system.fpc_tcon_byte_array_from_string("", _RevokedKeys[4], 0, 20);
        system.fpc_tcon_byte_array_from_string("", _RevokedKeys[5], 0, 20);
        system.fpc_tcon_byte_array_from_string("", _RevokedKeys[6], 0, 20);
        system.fpc_tcon_byte_array_from_string("", _RevokedKeys[7], 0, 20);
        system.fpc_tcon_byte_array_from_string("", _RevokedKeys[8], 0, 20);
    }
}
