/*
 * Converts 32- and 64-bit integers to and from little-endian byte arrays, the byte order the PIN
 * packets use for handles and lengths.
 */
package com.dalnotix.onescan.pin;

/**
 * Helper functions for converting numeric types
 */
public class BitConverter {
    public static byte[] getBytes(int x) {
        //little-endian byte order
        byte[] res = new byte[4];
        res[0] = (byte) (x & 0xFF);
        // Shifting left 16 drops the top two bytes and the unsigned shift right 24 leaves bits 8
        // to 15, so 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        res[1] = (byte) (x << 16 >>> 24);
        res[2] = (byte) (x << 8 >>> 24);
        res[3] = (byte) (x >>> 24);
        return res;
    }

    public static byte[] getBytes(long x) {
        //little-endian byte order
        byte[] res = new byte[8];
        res[0] = (byte) (x & 0xFF);
        res[1] = (byte) (x << 48 >>> 56);
        res[2] = (byte) (x << 40 >>> 56);
        res[3] = (byte) (x << 32 >>> 56);
        res[4] = (byte) (x << 24 >>> 56);
        res[5] = (byte) (x << 16 >>> 56);
        res[6] = (byte) (x << 8 >>> 56);
        res[7] = (byte) (x  >>> 56);
        return res;
    }

    public static int toInt32(byte[] buf, int offset) throws Exception {
        // Requires four bytes from offset; a too-short buffer throws here, while a negative offset
        // fails on the array access instead.
        if (offset + 4 > buf.length) {
            throw new Exception("offset >= buffer length");
        }
        // The top byte needs no mask because its sign-extended bits are shifted out, and it sets
        // the result's sign, so four 0xFF bytes read as -1.
        return (buf[offset] & 0xFF) | ((buf[offset+1] & 0xFF) << 8) | ((buf[offset+2] & 0xFF) << 16) | (buf[offset+3] << 24);
    }

    public static long toInt64(byte[] buf, int offset) throws Exception {
        if (offset + 8 > buf.length) {
            throw new Exception("offset >= buffer length");
        }
        return  (buf[offset] & 0xFFL) | ((buf[offset+1] & 0xFFL) << 8) |
                ((buf[offset+2] & 0xFFL) << 16) | ((buf[offset+3] & 0xFFL) << 24) |
                ((buf[offset+4] & 0xFFL) << 32) | ((buf[offset+5] & 0xFFL) << 40) |
                ((buf[offset+6] & 0xFFL) << 48) | ((buf[offset+7] & 0xFFL) << 56);
    }

}
