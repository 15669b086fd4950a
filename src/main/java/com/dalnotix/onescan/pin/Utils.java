/*
 * Joins byte arrays end to end and clones a single array, for building a packet out of its parts.
 */
package com.dalnotix.onescan.pin;

/**
 * Byte array helpers for the packet serialisers.
 */
public class Utils {
    public static byte[] concat(byte[][] parts) {
        // Sizes the result in a first pass so that one allocation fits every part. A null part
        // throws NullPointerException here, before anything is allocated.
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] res = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, res, offset, part.length);
            offset += part.length;
        }
        return res;
    }

    public static byte[] copy(byte[] source) {
        if (source == null) {
            return null;
        }
        byte[] res = new byte[source.length];
        System.arraycopy(source, 0, res, 0, source.length);
        return res;
    }
}
