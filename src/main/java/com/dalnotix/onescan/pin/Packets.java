/*
 * Defines the binary messages of the PIN protocol. Every packet starts with a one-byte command
 * type set by its constructor; subclasses call the base serialize and deserialize first and then
 * write or read their own fields from offset super.getLength(), which is always 1. Integers are
 * little-endian via BitConverter, 8 bytes for a handle and 4 for a length, each byte array is
 * preceded by its 4-byte length, and the pieces are joined with Utils.concat. deserialize takes
 * the type byte as found without comparing it to the class's own type, and any failure while
 * parsing the fields is rethrown as the same generic exception.
 */
package com.dalnotix.onescan.pin;

public class Packets {
    public static class Packet {
        public final static byte CMD_OK = 0;
        public final static byte CMD_ERROR = 1;
        public final static byte CMD_ADD_KEY = 2;
        public final static byte CMD_UPDATE_KEY = 3;
        public final static byte CMD_AUTHENTICATE_1 = 4;
        public final static byte CMD_AUTHENTICATE_1_RESPONSE = 5;
        public final static byte CMD_AUTHENTICATE_2 = 6;
        public final static byte CMD_AUTHENTICATE_2_RESPONSE = 7;
        public final static byte CMD_AUTHENTICATE_EX = 8;
        public final static byte CMD_AUTHENTICATE_EX_RESPONSE = 9;

        private byte m_Type;

        /**
         * Size of the type header only; subclasses do not override it and use it as the offset of
         * their first field, so it is not the full serialized length.
         */
        public int getLength() {
            return 1;
        }

        public byte[] serialize() {
            byte[] buf = new byte[1];
            buf[0] = m_Type;
            return buf;
        }

        public void deserialize(byte[] buf) throws Exception {
            // An empty buffer throws ArrayIndexOutOfBoundsException here, outside the subclasses'
            // try blocks, so it is not turned into the generic packet error.
            m_Type = buf[0];
        }

        public byte getType() {
            return m_Type;
        }

        public void setType(byte _Type) {
            m_Type = _Type;
        }

    }

    /**
     * Carries one length-prefixed byte array: a type 1 packet with value {0xAA, 0xBB} serializes
     * to 01 02 00 00 00 AA BB.
     */
    public static class BinaryPacket extends Packet {
        protected byte[] m_Value;

        @Override
        public byte[] serialize() {
            byte[] bp;
            byte[] res;
            byte[] NLen;
            bp = super.serialize();
            // m_Value must be set before serializing; a null value throws NullPointerException.
            NLen = BitConverter.getBytes(m_Value.length);
            res = Utils.concat(new byte[][]{bp, NLen, m_Value});
            return res;
        }

        @Override
        public void deserialize(byte[] buf) throws Exception {
            int NLen;

            super.deserialize(buf);
            try {
                // The length sits right after the type byte and the value after that; a short
                // buffer, a negative length or a length past the end all fail inside the try and
                // become the same exception.
                NLen = BitConverter.toInt32(buf, super.getLength());
                m_Value = new byte[NLen];
                System.arraycopy(buf, super.getLength() + 4, m_Value, 0, NLen);
            } catch (Exception e) {
                throw new Exception("Wrong incoming packet content");
            }
        }
    }

    /**
     * Type-only packet; serializes to the single byte 0.
     */
    public static class OKPacket extends Packet {
        public OKPacket() {
            setType(Packet.CMD_OK);
        }
    }

    public static class ErrorPacket extends BinaryPacket {
        public ErrorPacket() {
            setType(Packet.CMD_ERROR);
        }

        public ErrorPacket(String Message) {
            setType(Packet.CMD_ERROR);
            setMessage(Message);
        }

        public String getMessage() {
            String s = null;
            try {
                // A null m_Value throws inside the try, so getMessage returns null both then and
                // if decoding fails.
                s = new String(m_Value, 0, m_Value.length, "utf-8");
            } catch (Exception e) {

            }
            return s;
        }

        public void setMessage(String value) {
            try {
                // On a null argument the exception is swallowed and the previous m_Value stays.
                m_Value = value.getBytes("utf-8");
            } catch (Exception  e) {

            }
        }
    }

    public static class AddKeyPacket extends Packet {
        public AddKeyPacket() {
            setType(Packet.CMD_ADD_KEY);
        }
    }

    public static class UpdateKeyPacket extends Packet {
        public UpdateKeyPacket() {
            setType(Packet.CMD_UPDATE_KEY);
        }
    }

    /**
     * Layout is type, 8-byte handle, 4-byte key length, key, so a 16-byte key gives 1 + 8 + 4 + 16
     * = 29 bytes; the handle stays -1 until set or read.
     */
    public static class AuthenticateExResponsePacket extends Packet {
        private byte[] m_Key;
        private long m_Handle;

        public AuthenticateExResponsePacket() {
            setType(Packet.CMD_AUTHENTICATE_EX_RESPONSE);
            m_Handle = -1L;
        }

        public long getHandle() {
            return m_Handle;
        }
        public void setHandle(long value) {
            m_Handle = value;
        }

        public byte[] getKey() {
            return m_Key;
        }
        public void setKey(byte[] value) {
            m_Key = Utils.copy(value);
        }

        @Override
        public byte[] serialize() {
            byte[] bp;
            byte[] h;
            byte[] KLen;
            byte[] res;

            bp = super.serialize();
            h = BitConverter.getBytes(m_Handle);
            // The key must be set before serializing, since its length is taken here.
            KLen = BitConverter.getBytes(m_Key.length);
            res = Utils.concat(new byte[][]{bp, h, KLen, m_Key});
            return res;
        }

        public void deserialize(byte[] buf) throws Exception {
            int KLen;

            super.deserialize(buf);
            try {
                m_Handle = BitConverter.toInt64(buf, super.getLength());
                // Handle at offset 1, key length at 9, key bytes from 13.
                KLen = BitConverter.toInt32(buf, super.getLength()+8);
                m_Key = new byte[KLen];
                System.arraycopy(buf, super.getLength() + 8 + 4, m_Key, 0, KLen);
            } catch (Exception e) {
                throw new Exception("Wrong incoming packet content");
            }
        }

    }

    /**
     * Layout is type, 8-byte handle, then public key, nonce and signed hash each preceded by its
     * 4-byte length; the setters store the caller's arrays as given.
     */
    public static class AuthenticateExPacket extends Packet {
        private long m_Handle;
        private byte[] m_Nonce;
        private byte[] m_PublicKey;
        private byte[] m_Signedhash;

        public AuthenticateExPacket() {
            setType(Packet.CMD_AUTHENTICATE_EX);
        }

        public long getHandle() {
            return m_Handle;
        }
        public void setHandle(long value) {
            m_Handle = value;
        }

        public byte[] getPublicKey() {
            return m_PublicKey;
        }
        public void setPublicKey(byte[] value) {
            m_PublicKey = value;
        }

        public byte[] getNonce() {
            return m_Nonce;
        }
        public void setNonce(byte[] value) {
            m_Nonce = value;
        }

        public byte[] getSignedHash() {
            return m_Signedhash;
        }
        public void setSignedHash(byte[] value) {
            m_Signedhash = value;
        }

        @Override
        public byte[] serialize() {
            byte[] bp;
            byte[] HBytes;
            byte[] PKLen;
            byte[] NLen;
            byte[] SignedNLen;
            byte[] res;

            bp = super.serialize();
            HBytes = BitConverter.getBytes(m_Handle);
            // All three arrays must be non-null or serializing throws NullPointerException; an
            // empty array is written as a zero length with no bytes.
            PKLen = BitConverter.getBytes(m_PublicKey.length);
            NLen = BitConverter.getBytes(m_Nonce.length);
            SignedNLen = BitConverter.getBytes(m_Signedhash.length);
            res = Utils.concat(new byte[][]{bp, HBytes, PKLen, m_PublicKey, NLen, m_Nonce, SignedNLen, m_Signedhash});

            return res;
        }

        @Override
        public void deserialize(byte[] buf) throws Exception {
            int PKLen;
            int NLen;
            int SignedNLen;

            super.deserialize(buf);
            try {
                m_Handle = BitConverter.toInt64(buf, super.getLength());
                PKLen = BitConverter.toInt32(buf, super.getLength()+8);
                // Each length is found after the variable field before it: with a 2-byte public
                // key its length is at 9, the key at 13 and 14, the nonce length at 15 and the
                // nonce from 19.
                NLen = BitConverter.toInt32(buf, super.getLength()+8+4+PKLen);
                SignedNLen = BitConverter.toInt32(buf, super.getLength()+8+4+PKLen+4+NLen);

                // All lengths are read before any array is allocated, but the handle is already
                // replaced, so a failure part-way leaves earlier fields overwritten.
                m_PublicKey = new byte[PKLen];
                System.arraycopy(buf, super.getLength() + 8 + 4, m_PublicKey, 0, PKLen);
                m_Nonce = new byte[NLen];
                System.arraycopy(buf, super.getLength() + 8 + 4 + PKLen + 4, m_Nonce, 0, NLen);
                m_Signedhash = new byte[SignedNLen];
                System.arraycopy(buf, super.getLength() + 8 + 4 + PKLen + 4 + NLen + 4, m_Signedhash, 0, SignedNLen);
            } catch (Exception e) {
                throw new Exception("Wrong incoming packet content");
            }
        }
    }

    /**
     * Same layout as AuthenticateExPacket without the signed hash: type, handle, length-prefixed
     * public key, length-prefixed nonce.
     */
    public static class Authenticate1Packet extends Packet {
        private long m_Handle;
        private byte[] m_PublicKey;
        private byte[] m_Nonce;

        public Authenticate1Packet() {
            setType(Packet.CMD_AUTHENTICATE_1);
        }

        public long getHandle() {
            return m_Handle;
        }
        public void setHandle(long value) {
            m_Handle = value;
        }

        public byte[] getPublicKey() {
            return m_PublicKey;
        }
        public void setPublicKey(byte[] value) {
            m_PublicKey = value;
        }

        public byte[] getNonce() {
            return m_Nonce;
        }
        public void setNonce(byte[] value) {
            m_Nonce = value;
        }

        /**
         * Overrides Packet.serialize even without the annotation; public key and nonce must be
         * non-null.
         */
        public byte[] serialize() {
            byte[] bp;
            byte[] HBytes;
            byte[] PKLen;
            byte[] NLen;
            byte[] res;

            bp = super.serialize();
            HBytes = BitConverter.getBytes(m_Handle);
            PKLen = BitConverter.getBytes(m_PublicKey.length);
            NLen = BitConverter.getBytes(m_Nonce.length);
            res = Utils.concat(new byte[][]{bp, HBytes, PKLen, m_PublicKey, NLen, m_Nonce});

            return res;
        }

        @Override
        public void deserialize(byte[] buf) throws Exception {
            int PKLen;
            int NLen;

            super.deserialize(buf);
            try {
                m_Handle = BitConverter.toInt64(buf, super.getLength());
                PKLen = BitConverter.toInt32(buf, super.getLength()+8);
                // The nonce length follows the public key, at offset 13 + PKLen.
                NLen = BitConverter.toInt32(buf, super.getLength()+8+4+PKLen);

                m_PublicKey = new byte[PKLen];
                System.arraycopy(buf, super.getLength() + 8 + 4, m_PublicKey, 0, PKLen);
                m_Nonce = new byte[NLen];
                System.arraycopy(buf, super.getLength() + 8 + 4 + PKLen + 4, m_Nonce, 0, NLen);
            } catch (Exception e) {
                throw new Exception("Wrong incoming packet content");
            }
        }
    }


    /**
     * The nonce is the BinaryPacket value, so the wire form is type 5, 4-byte length, nonce.
     */
    public static class Authenticate1ResponsePacket extends BinaryPacket {
        public Authenticate1ResponsePacket() {
            setType(Packet.CMD_AUTHENTICATE_1_RESPONSE);
        }

        public byte[] getNonce() {
            return m_Value;
        }
        public void setNonce(byte[] value) {
            m_Value = Utils.copy(value);
        }
    }

    /**
     * The signed hash is the BinaryPacket value, serialized as type 6, 4-byte length, hash.
     */
    public static class Authenticate2Packet extends BinaryPacket {
        public Authenticate2Packet() {
            setType(Packet.CMD_AUTHENTICATE_2);
        }

        public byte[] getSignedHash() {
            return m_Value;
        }
        public void setSignedHash(byte[] value) {
            m_Value = Utils.copy(value);
        }
    }

    /**
     * Same layout and offsets as AuthenticateExResponsePacket, differing only in the type byte 7.
     */
    public static class Authenticate2ResponsePacket extends Packet {
        private long m_Handle;
        private byte[] m_Key;

        public Authenticate2ResponsePacket() {
            setType(Packet.CMD_AUTHENTICATE_2_RESPONSE);
            m_Handle = -1L;
        }

        public long getHandle() {
            return m_Handle;
        }
        public void setHandle(long value) {
            m_Handle = value;
        }

        public byte[] getKey() {
            return m_Key;
        }
        public void setKey(byte[] value) {
            m_Key = Utils.copy(value);
        }

        @Override
        public byte[] serialize() {
            byte[] bp;
            byte[] h;
            byte[] KLen;
            byte[] res;

            bp = super.serialize();
            h = BitConverter.getBytes(m_Handle);
            KLen = BitConverter.getBytes(m_Key.length);
            res = Utils.concat(new byte[][]{bp, h, KLen, m_Key});
            return res;
        }

        /**
         * Overrides Packet.deserialize without the annotation: handle at 1, key length at 9, key
         * from 13.
         */
        public void deserialize(byte[] buf) throws Exception {
            int KLen;

            super.deserialize(buf);
            try {
                m_Handle = BitConverter.toInt64(buf, super.getLength());
                KLen = BitConverter.toInt32(buf, super.getLength()+8);
                m_Key = new byte[KLen];
                System.arraycopy(buf, super.getLength() + 8 + 4, m_Key, 0, KLen);
            } catch (Exception e) {
                throw new Exception("Wrong incoming packet content");
            }
        }
    }
}
