/*
 * Converts between bytes and upper-case hex, and reads four-byte ints in either byte order from a
 * receive buffer.
 */
package com.priberio.mobilesdk;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Byte helpers shared by the controller protocol: pairing keys travel as upper-case hex strings
 * without a prefix, and message fields are read from the receive buffer.
 */
public class Utils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        return bytesToHex(bytes, 0, bytes.length);
    }

    /**
     * Two digits per byte, so the 8-byte key 01 02 .. 08 gives "0102030405060708".
     */
    public static String bytesToHex(byte[] bytes, int offset, int length) {
        char[] hex = new char[length * 2];
        for (int i = 0; i < length; i++) {
            // Masking with 0xff stops sign extension. Byte -1 becomes 255 and gives "FF"; without
            // the mask, v >>> 4 would index far past the table.
            int v = bytes[offset + i] & 0xff;
            hex[i * 2] = HEX_DIGITS[v >>> 4];
            hex[i * 2 + 1] = HEX_DIGITS[v & 0x0f];
        }
        return new String(hex);
    }

    /**
     * Inverse of bytesToHex; either case is accepted.
     */
    public static byte[] hexToBytes(String hex) {
        // Integer division means an odd-length string drops its last digit, so "ABC" gives one
        // byte. A non-hex pair throws NumberFormatException, and the cast wraps, so "FF" gives -1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Reads the four bytes at offset as an int in the given byte order.
     */
    public static int bytesToInt(byte[] bytes, int offset, ByteOrder order) {
        // The array must hold offset + 4 bytes, or wrap throws IndexOutOfBoundsException. For
        // example, 00 00 01 02 gives 258 with BIG_ENDIAN.
        return ByteBuffer.wrap(bytes, offset, 4).order(order).getInt();
    }
}
