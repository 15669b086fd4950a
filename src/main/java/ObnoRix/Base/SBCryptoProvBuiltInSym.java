package ObnoRix.Base;

import org.freepascal.rtl.system;

public
    final class SBCryptoProvBuiltInSym
{
    public static final short SYMMETRIC_BLOCK_SIZE = 16384;
    static long[] GCM_REM_BITS = new long[16];
    public static final TSBBuiltInSymmetricCryptoMode SYMMETRIC_DEFAULT_MODE = TSBBuiltInSymmetricCryptoMode.cmCBC;

    static
    {
        system.fpc_tcon_int64_array_from_string("\u0000\u0000\u0000\u0000\u1c20\u0000\u0000\u0000\u3840\u0000\u0000\u0000\u2460\u0000\u0000\u0000\u7080\u0000\u0000\u0000\u6ca0\u0000\u0000\u0000\u48c0\u0000\u0000\u0000\u54e0\u0000\u0000\u0000\ue100\u0000\u0000\u0000\ufd20\u0000\u0000\u0000\ud940\u0000\u0000\u0000\uc560\u0000\u0000\u0000\u9180\u0000\u0000\u0000\u8da0\u0000\u0000\u0000\ua9c0\u0000\u0000\u0000\ub5e0\u0000\u0000\u0000", 
            GCM_REM_BITS, 0, 16);
    }

    final static void gcmInc32(byte[][] Buffer, 					 
        byte[][] OutBuffer)					
    {
        int i = 0;
        int crv = 0;
        if ((Buffer[0] != null ? Buffer[0].length : 0) < 4 || (Buffer[0] != null ? Buffer[0].length : 0) != (OutBuffer[0] != null ? OutBuffer[0].length : 0)) return;
        i = (((Buffer[0][15] & 0xffff) & 0xff) & 0xff) + ((((Buffer[0][14] & 0xffff) & 0xff) & 0xff) << 8) + ((((Buffer[0][13] & 0xffff) & 0xff) & 0xff) << 16) + ((((Buffer[0][12] & 0xffff) & 0xff) & 0xff) << 24);
        crv = i + 1;
        byte[][] tmp0 = new byte[1][];
        system.fpc_initialize_array_dynarr(tmp0, 0);
        tmp0[0] = OutBuffer[0];
        SBUtils.getBytes32(crv, tmp0, 12);
        OutBuffer[0] = tmp0[0];
        if (OutBuffer[0] != Buffer[0])
        {
            // copy the 12-byte prefix preceding the 32-bit counter
            i = 0;
            do
            {
                OutBuffer[0][i] = (byte)(Buffer[0][i] & 0xffff);
                i++;
            }
            while (i < 12);
        }
    }

    final static void ccmInc24(byte[][] Buffer, 					 
        byte[][] OutBuffer)					
    {
        int i = 0;
        if ((Buffer[0] != null ? Buffer[0].length : 0) != 16 || (Buffer[0] != null ? Buffer[0].length : 0) != (OutBuffer[0] != null ? OutBuffer[0].length : 0)) return;
        i = ((((Buffer[0][15] & 0xffff) & 0xff) & 0xff) | ((((Buffer[0][14] & 0xffff) & 0xff) & 0xff) << 8) | ((((Buffer[0][13] & 0xffff) & 0xff) & 0xff) << 16)) + 1;
        OutBuffer[0][15] = (byte)(i & 0xffff);
        OutBuffer[0][14] = (byte)((i >>> 8) & 0xffff);
        OutBuffer[0][13] = (byte)((i >>> 16) & 0xffff);
        if (OutBuffer[0] != Buffer[0])
        {
            // copy the 13-byte prefix preceding the 24-bit counter
            i = 0;
            do
            {
                OutBuffer[0][i] = (byte)(Buffer[0][i] & 0xffff);
                i++;
            }
            while (i < 13);
        }
    }

    final static int bitCount(long Value)					
    {
        int Result = 0;
        do
        {
            if (Value > 0)
            {
                Value >>>= 1;
                Result++;
            }
        }
        while (!(Value <= 0));
        return Result;
    }

}
