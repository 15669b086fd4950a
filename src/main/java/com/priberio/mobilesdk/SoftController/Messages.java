/*
 * Defines the payloads of the controller protocol's messages. Each nested class hands a one-byte
 * type code to Message and encodes its content into a private byte array or ByteBuffer, either in
 * its constructor or when a setter is called. getSize later reports that payload's length, and
 * putBytesToSend copies the encoded bytes into a caller's buffer at a given offset, which must
 * have room for them or System.arraycopy throws IndexOutOfBoundsException. Integers go through
 * ByteBuffer in its default big-endian order, and strings go out as UTF-8 capped at
 * CUSTOM_DATA_MAX_LEN bytes. Static decode helpers read some incoming payloads, and LatencyMonitor
 * keeps keepalive send times so that replies can be matched to them.
 */
package com.priberio.mobilesdk.SoftController;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

class Messages {

    // Packet Types
    static class PACKET_TYPES {
        /**
         * One-byte type codes passed to the Message constructor by the classes below; MSG_00_HELLO
         * is shared by HelloMsg and HelloReplyMsg.
         */
        public static final byte MSG_00_HELLO                = 0x00;
        public static final byte MSG_01_BYE                  = 0x01;
        public static final byte MSG_02_ACCOUNT              = 0x02;
        public static final byte MSG_03_KEEPALIVE            = 0x03;
        public static final byte MSG_05_OPENCONTROLLERCHANNEL= 0x05;

        public static final byte MSG_10_KEYDOWN         = 0x10;
        public static final byte MSG_11_KEYUP           = 0x11;
        public static final byte MSG_12_STRING          = 0x12;
        public static final byte MSG_13_CUSTOM          = 0x13;
        public static final byte MSG_14_POWER_STATUS    = 0x14;
        public static final byte MSG_15_MEDIA           = 0x15;

        public static final byte MSG_20_MODE        	= 0x20;
        public static final byte MSG_21_SKIN        	= 0x21;
        public static final byte MSG_22_NAMECOLOR   	= 0x22;
        public static final byte MSG_23_MENU        	= 0x23;
        public static final byte MSG_24_ADS        	    = 0x24;
        public static final byte MSG_25_DISPLAYURL      = 0x25;

    }

	// HELLO Message
	public static class HelloMsg extends Message {
		/**
		 * The limit counts UTF-16 chars, not bytes: a 40-char name is cut to its first 32 chars
		 * before encoding, so the name part can exceed 32 bytes when characters need several UTF-8
		 * bytes.
		 */
		static private final int MAX_NAME_LENGTH = 32;

		private byte[] mNameBytes = null;
		private final byte[] mKey;

		/**
		 * Payload layout is the 8 key bytes followed by the name's UTF-8 bytes with no length
		 * field, so the name length is implied by the payload size; rejecting other key lengths
		 * keeps getSize's fixed +8 correct.
		 */
		HelloMsg(byte[] key, @NonNull String name) {
			super(PACKET_TYPES.MSG_00_HELLO);
			if (key.length != 8) {
				throw new InvalidParameterException("Key must be 8 bytes");
			}
			mKey = key;
			try {
				String str = name.length() > MAX_NAME_LENGTH ? name.substring(0, MAX_NAME_LENGTH) : name;
				mNameBytes = str.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}

		@Override
		public short getSize() {
			// Example: name "Box" gives 3 + 8 = 11 bytes.
			return (short) (mNameBytes.length + 8);
		}

		@Override
		public void putBytesToSend(byte[] writeBuffer, int position) {
			// The key fills position to position + 7 and the name starts right after it.
			System.arraycopy(mKey, 0, writeBuffer, position, mKey.length);

			System.arraycopy(mNameBytes, 0, writeBuffer, position + mKey.length, mNameBytes.length);
		}

		@Override
		public synchronized boolean recycle() {
			return false;
		}
	}

	// HELLO Message Reply
	public static class HelloReplyMsg extends Message {
		/**
		 * Whole payload: three color bytes, blue first, then the UTF-8 name.
		 */
		private byte[] mMsgBytes;

        /**
         * The protected constructor lets a subclass reuse this layout under another type code,
         * while the public one fixes MSG_00_HELLO.
         */
        protected HelloReplyMsg(byte type, int color, @NonNull String name) {
            super(type);
            setColorAndName(color, name);
        }

		public HelloReplyMsg(int color, @NonNull String name) {
            this(PACKET_TYPES.MSG_00_HELLO, color, name);
		}

        /**
         * Only the low 24 bits of color are sent and alpha is dropped. Example: 0xFF112233 becomes
         * bytes 0x33, 0x22, 0x11 followed by the name. Names over CUSTOM_DATA_MAX_LEN encoded
         * bytes throw, so the payload is at most that plus 3.
         */
        public void setColorAndName(int color, @NonNull String name) {
            if (name == null)
                throw new IllegalArgumentException("Name data must not be null");

            byte[] nameBytes;
            try {
                nameBytes = name.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                nameBytes = new byte[0]; // doesn't matter because UTF-8 is a valid format
            }

            if (nameBytes.length > Messages.CUSTOM_DATA_MAX_LEN)
                throw new IllegalArgumentException("Maximum text data length is 4096 bytes!");

            mMsgBytes = new byte[nameBytes.length + 3];
            mMsgBytes[0] = (byte)(color & 0xff); //blue
            mMsgBytes[1] = (byte)((color >> 8) & 0xff); //green
            mMsgBytes[2] = (byte)((color >> 16) & 0xff); //red
            System.arraycopy(nameBytes, 0, mMsgBytes, 3, nameBytes.length);
    	}

		@Override
		public void putBytesToSend(byte[] writeBuffer, int position) {
			System.arraycopy(mMsgBytes, 0, writeBuffer, position, mMsgBytes.length);
		}

        /**
         * Decoded color and name returned by decodeReplyData.
         */
        static class ReplyData {
            int color;
            String name;
        }

        /**
         * Inverse of setColorAndName: rebuilds RGB in the low 24 bits from the three bytes at
         * offset and forces alpha to 0xFF. Example: bytes 0x10, 0x20, 0x30, 'A' give color
         * 0xFF302010 and name "A". The name comes from the remaining length - 3 bytes through
         * String(byte[], int, int), which uses the platform default charset.
         */
        static ReplyData decodeReplyData(byte[] buffer, int offset, int length) {
            ReplyData rc = new ReplyData();
            rc.color = 0xff000000;
            rc.color |= buffer[offset] & 0xff; // byte to int needs converting unsigned
            rc.color |= (buffer[offset + 1] & 0xff) << 8; // byte to int needs converting unsigned
            rc.color |= (buffer[offset + 2] & 0xff) << 16; // byte to int needs converting unsigned
            rc.name = new String(buffer, offset + 3, length - 3);
            return rc;
        }

        @Override
        public short getSize() {
            return (short) mMsgBytes.length;
        }
	}

	// BYE Message
	public static class ByeMsg extends Message {
        /**
         * Status codes for the BYE payload; STATUS_UNKNOWN travels as FF FF FF FF.
         */
        public static final int STATUS_UNKNOWN = -1;
        public static final int STATUS_DISCONNECT = 0;
        public static final int STATUS_DEAUTH = 1;
        
        /**
         * Holds the four big-endian status bytes; putBytesToSend reads the backing array directly,
         * so the buffer's position does not affect what is sent.
         */
        private ByteBuffer mWriteBuffer = ByteBuffer.allocate(4);

		public ByeMsg(int status) {
			super(PACKET_TYPES.MSG_01_BYE);
            setStatus(status);
		}

        /**
         * Rewinding after the write resets the position to 0, so the next call overwrites the same
         * four bytes instead of overflowing the 4-byte buffer. Example: status 1 is stored as 00
         * 00 00 01.
         */
        public void setStatus(int status) {
            mWriteBuffer.putInt(status);
            mWriteBuffer.rewind();
        }

        @Override
        public void putBytesToSend(byte[] writeBuffer, int position) {
			System.arraycopy(mWriteBuffer.array(), 0, writeBuffer, position, 4);
		}

		@Override
		public short getSize() {
			return (short) 4;
		}
	}

	// ACCOUNT Message
	public static class AccountMsg extends Message {
		private byte[] mAccountIdBytes;
		private byte[] mAccountServerBytes;
		/**
		 * Holds two big-endian ints, the account id length and then the account server length.
		 */
		private ByteBuffer mLenghtsBuffer = ByteBuffer.allocate(8);

		public AccountMsg(@NonNull String accountId, @NonNull String accountServer) {
			super(PACKET_TYPES.MSG_02_ACCOUNT);
            setAccountInfo(accountId, accountServer);
		}

        /**
         * Builds the layout [id length][server length][id bytes][server bytes]. Example: id "ab"
         * and server "xyz" give lengths 2 and 3 and a 13-byte payload. Each part is limited to
         * CUSTOM_DATA_MAX_LEN bytes, so the total of at most 8198 still fits the short returned by
         * getSize.
         */
        public void setAccountInfo(@NonNull String accountId, @NonNull String accountServer) {
            if (accountId == null)
                throw new IllegalArgumentException("accountId must not be null");
            if (accountServer == null)
                throw new IllegalArgumentException("accountServer must not be null");

            byte[] bytes;

            // account id
            try {
                bytes = accountId.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                bytes = new byte[0]; // doesn't matter because UTF-8 is a valid format
            }

            if (bytes.length > Messages.CUSTOM_DATA_MAX_LEN)
                throw new IllegalArgumentException("Maximum account id length is 4096 bytes!");

            mAccountIdBytes = new byte[bytes.length];
            System.arraycopy(bytes, 0, mAccountIdBytes, 0, bytes.length);

            // account server
            try {
                bytes = accountServer.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                bytes = new byte[0]; // doesn't matter because UTF-8 is a valid format
            }

            if (bytes.length > Messages.CUSTOM_DATA_MAX_LEN)
                throw new IllegalArgumentException("Maximum account server length is 4096 bytes!");

            mAccountServerBytes = new byte[bytes.length];
            System.arraycopy(bytes, 0, mAccountServerBytes, 0, bytes.length);

            // Rewinding first lets a repeated call overwrite both lengths from offset 0 instead of
            // running past the 8-byte capacity.
            mLenghtsBuffer.rewind();
            mLenghtsBuffer.putInt(mAccountIdBytes.length);
            mLenghtsBuffer.putInt(mAccountServerBytes.length);
        }

		@Override
		public void putBytesToSend(byte[] writeBuffer, int position) {
			// capacity() is 8 here, the size of the two length fields, and it is also the offset
			// where the id bytes begin.
			System.arraycopy(mLenghtsBuffer.array(), 0, writeBuffer, position, mLenghtsBuffer.capacity());

			System.arraycopy(mAccountIdBytes, 0, writeBuffer, position + mLenghtsBuffer.capacity(), mAccountIdBytes.length);
			System.arraycopy(mAccountServerBytes, 0, writeBuffer, position + mLenghtsBuffer.capacity() + mAccountIdBytes.length, mAccountServerBytes.length);
		}

		@Override
		public short getSize() {
			return (short) (mLenghtsBuffer.capacity() + mAccountIdBytes.length + mAccountServerBytes.length);
		}
	}

	// Open Controller Channel
	public static class ControllerMsg extends Message {

		/**
		 * Shared by every decode call; getPort is static synchronized, so concurrent callers take
		 * turns on the class lock.
		 */
		private static ByteBuffer sReadBuffer = ByteBuffer.allocate(4);
        private ByteBuffer mWriteBuffer = ByteBuffer.allocate(4);
		/**
		 * -1 means no port, and getSize uses the sign to choose between a 4-byte and an empty
		 * payload.
		 */
		private int mPort = -1;

		public ControllerMsg() {
			super(PACKET_TYPES.MSG_05_OPENCONTROLLERCHANNEL);
            setNoPort();
		}

		/**
		 * Still writes -1 into the buffer, but getSize reports 0 while mPort is negative.
		 */
		public void setNoPort() {
            mPort = -1;
            mWriteBuffer.putInt(mPort);
            mWriteBuffer.rewind();
		}

		/**
		 * A negative port makes getSize report 0, the same as setNoPort. Example: port 5000 is
		 * stored as 00 00 13 88 and the size is 4.
		 */
		public void setPort(int port) {
            mPort = port;
			mWriteBuffer.putInt(port);
            mWriteBuffer.rewind();
		}
		
        @Override
        public void putBytesToSend(byte[] writeBuffer, int position) {
			System.arraycopy(mWriteBuffer.array(), 0, writeBuffer, position, 4);
		}

		/**
		 * Reads four big-endian bytes at position as the port; buffer must hold at least position
		 * + 4 bytes. Rewinding first makes getInt start at offset 0 on each call.
		 */
		public static synchronized int getPort(byte[] buffer, int position) {
			sReadBuffer.rewind();
			System.arraycopy(buffer, position, sReadBuffer.array(), 0, sReadBuffer.capacity());
			return sReadBuffer.getInt();
		}

		@Override
		public short getSize() {
            return (short) (mPort >= 0 ? 4 : 0);
		}
	}

	// Keepalive Message
	public static class KeepaliveMsg extends Message {

		/**
		 * Values of a keepalive reply as filled by getKeepaliveReply; the field order here differs
		 * from the order on the wire.
		 */
		public static class KeepaliveData {
			int sentSequence;
			int droppedFrames;
			int meanInterframe;
			int lostFrames;
			int maxInterframe;
		}

		// Ring buffer of the most recent keepalive sequence numbers and their send times
		public static class LatencyMonitor {
			/**
			 * SIZE sets how many recent sends are remembered. All state is static, so every
			 * KeepaliveMsg shares one history.
			 */
			private static final int SIZE = 10;
			private static int[] sSequences = new int[SIZE];
			private static long[] sTimestamps = new long[SIZE];
			/**
			 * Next slot to overwrite; it wraps to 0 after slot 9, so the oldest entry is replaced
			 * first.
			 */
			private static int sWritePosition = 0;

			/**
			 * Timestamps must come from SystemClock.elapsedRealtime, because getLatency subtracts
			 * them from that clock.
			 */
			public static synchronized void add(int sequence, long timestamp) {
				sSequences[sWritePosition] = sequence;
				sTimestamps[sWritePosition] = timestamp;
				if (++sWritePosition == SIZE)
					sWritePosition = 0;
			}

			/**
			 * Walks backward from the newest slot and stops on reaching sWritePosition, so at most
			 * nine slots are checked, newest first; if a sequence appears twice the newer entry
			 * wins. Example: with write position 3 it checks slots 2, 1, 0, 9 and so on down to 4.
			 * Returns milliseconds since the matching send, or -1.
			 */
			public static synchronized long getLatency(int sequence) {
				int lastPos = sWritePosition - 1;
				if (lastPos < 0) lastPos = SIZE - 1;
				for (int pos = lastPos; pos != sWritePosition; ) {
					if (sSequences[pos] == sequence) {
						return SystemClock.elapsedRealtime() - sTimestamps[pos];
					}
					if (--pos < 0) pos = SIZE - 1;
				}
				return -1;
			}

			/**
			 * Same backward search as getLatency, but returns the stored send time itself, or -1
			 * when the sequence is not among the searched slots.
			 */
			public static synchronized long getSendtime(int sequence) {
				int lastPos = sWritePosition - 1;
				if (lastPos < 0) lastPos = SIZE - 1;
				for (int pos = lastPos; pos != sWritePosition; ) {
					if (sSequences[pos] == sequence) {
						return sTimestamps[pos];
					}
					if (--pos < 0) pos = SIZE - 1;
				}
				return -1;
			}
		}

		/**
		 * Shared decode buffer for getKeepaliveReply, guarded by that method's class-level lock.
		 */
		private static ByteBuffer sReadBuffer = ByteBuffer.allocate(20);
        /**
         * Five big-endian ints, 20 bytes, in the order written by setKeepaliveReply.
         */
        private ByteBuffer mWriteBuffer = ByteBuffer.allocate(20);
		/**
		 * -1 means the message carries no reply data, and getSize then reports 0.
		 */
		private int mSequence = -1;

		public KeepaliveMsg() {
			super(PACKET_TYPES.MSG_03_KEEPALIVE);
		}

		/**
		 * Only clears the sequence: the buffer keeps its old bytes, but getSize reports 0.
		 */
		public void setNoSequenceReply() {
			mSequence = -1;
		}
		
        /**
         * Wire order is sequence, dropped, lost, mean interframe, max interframe. A negative
         * sequenceReply gives size 0, the same as setNoSequenceReply. Rewinding after the five
         * puts lets the next call write from offset 0 again.
         */
        public void setKeepaliveReply(int sequenceReply, 
                int droppedInCli, int lostInCli, 
                int meanInterframeTimeInCli, int maxInterframeTimeInCli) {
            mSequence = sequenceReply;
			mWriteBuffer.putInt(sequenceReply);
			mWriteBuffer.putInt(droppedInCli);
			mWriteBuffer.putInt(lostInCli);
			mWriteBuffer.putInt(meanInterframeTimeInCli);
			mWriteBuffer.putInt(maxInterframeTimeInCli);
            mWriteBuffer.rewind();
		}

		@Override
		public short getSize() {
			return (short) (mSequence >= 0 ? 20 : 0);
		}
		
		@Override
		public void putBytesToSend(byte[] writeBuffer, int position) {
			System.arraycopy(mWriteBuffer.array(), 0, writeBuffer, position, 20);
		}
        
        /**
         * Decodes the 20-byte layout written by setKeepaliveReply into ka, reading lost third and
         * mean fourth just as the writer puts them; buffer must hold position + 20 bytes.
         */
        public static synchronized void getKeepaliveReply(KeepaliveData ka, byte[] buffer, int position) {
			sReadBuffer.rewind();
			System.arraycopy(buffer, position, sReadBuffer.array(), 0, sReadBuffer.capacity());
			ka.sentSequence = sReadBuffer.getInt();
			ka.droppedFrames = sReadBuffer.getInt();
			ka.lostFrames = sReadBuffer.getInt();
			ka.meanInterframe = sReadBuffer.getInt();
			ka.maxInterframe = sReadBuffer.getInt();
        }

        /**
         * Stores the sequence number and send time it is given in LatencyMonitor, so getLatency or
         * getSendtime can later match a reply's sequence to that send.
         */
        @Override
        public void onPreSend(int sequenceNumber, long sendTimestamp) {
			KeepaliveMsg.LatencyMonitor.add(sequenceNumber, sendTimestamp);
        }
	}

	// Keyup Message
	public static class KeyUpEventMsg extends Message {
		/**
		 * Holds the keycode as four big-endian bytes; putBytesToSend copies the backing array
		 * directly.
		 */
		private ByteBuffer mWriteBuffer = ByteBuffer.allocate(4);

		public KeyUpEventMsg(int keycode) {
			super(PACKET_TYPES.MSG_11_KEYUP);
            setKeycode(keycode);
		}

        /**
         * Rewinding keeps each call writing at offset 0. Example: keycode 66 is sent as 00 00 00
         * 42.
         */
        public void setKeycode(int keycode) {
            mWriteBuffer.putInt(keycode);
            mWriteBuffer.rewind();
        }
        
		@Override
		public void putBytesToSend(byte[] writeBuffer, int position) {
			System.arraycopy(mWriteBuffer.array(), 0, writeBuffer, position, 4);
		}

		@Override
		public short getSize() {
			return (short) 4;
		}
	}

	// Power Status Message
	public static class PowerStatusMsg extends Message {
		/**
		 * Eight bytes: status, then voltage, both as big-endian ints.
		 */
		private ByteBuffer mWriteBuffer = ByteBuffer.allocate(8);

		public PowerStatusMsg(int status, int voltage) {
			super(PACKET_TYPES.MSG_14_POWER_STATUS);
            setPowerStatus(status, voltage);
		}

        /**
         * Rewinding after both puts lets a later call overwrite from offset 0 instead of
         * overflowing the 8-byte buffer.
         */
        public void setPowerStatus(int status, int voltage) {
            mWriteBuffer.putInt(status);
            mWriteBuffer.putInt(voltage);
            mWriteBuffer.rewind();
        }
        
        @Override
		public void putBytesToSend(byte[] writeBuffer, int position) {
			System.arraycopy(mWriteBuffer.array(), 0, writeBuffer, position, 8);
		}
        
		@Override
		public short getSize() {
			return (short) 8;
		}
	}

	// Keydown Message
	public static class KeyDownEventMsg extends Message {
		/**
		 * Same four-byte keycode layout as KeyUpEventMsg, under the key-down type code.
		 */
		private ByteBuffer mWriteBuffer = ByteBuffer.allocate(4);

		public KeyDownEventMsg(int keycode) {
			super(PACKET_TYPES.MSG_10_KEYDOWN);
            setKeycode(keycode);
		}

        public void setKeycode(int keycode) {
            mWriteBuffer.putInt(keycode);
            mWriteBuffer.rewind();
        }
        
		@Override
		public void putBytesToSend(byte[] writeBuffer, int position) {
			System.arraycopy(mWriteBuffer.array(), 0, writeBuffer, position, 4);
		}

		@Override
		public short getSize() {
			return (short) 4;
		}
	}

	// Custom Message
	public static class CustomMsg extends Message {

		/**
		 * Private copy of the caller's bytes, sent unchanged.
		 */
		private byte[] mCustomData;
		
		public CustomMsg(@NonNull byte[] data) {
			super(PACKET_TYPES.MSG_13_CUSTOM);
            setCustomData(data);
		}

        /**
         * Copies data, so later changes to the caller's array do not alter the payload. Arrays up
         * to CUSTOM_DATA_MAX_LEN bytes are accepted, including empty ones, which give size 0.
         */
        public void setCustomData(@NonNull byte[] data) {
            if (data == null)
                throw new IllegalArgumentException("Custom data must not be null");

            if (data.length > Messages.CUSTOM_DATA_MAX_LEN)
                throw new IllegalArgumentException("Maximum custom data length is 4096 bytes!");

            mCustomData = new byte[data.length];
            System.arraycopy(data, 0, mCustomData, 0, data.length);
        }
        
		@Override
		public void putBytesToSend(byte[] writeBuffer, int position) {
			System.arraycopy(mCustomData, 0, writeBuffer, position, mCustomData.length);
		}

		@Override
		public short getSize() {
			return (short) mCustomData.length;
		}
	}

	// String Message
	public static class StringMsg extends Message {
		/**
		 * UTF-8 text with no terminator or length prefix; getSize gives its byte length.
		 */
		private byte[] mTextBytes;

		public StringMsg(@NonNull String text) {
			super(PACKET_TYPES.MSG_12_STRING);
            setString(text);
		}

        /**
         * The limit applies to encoded bytes, not characters: 2000 characters of two-byte UTF-8
         * text make 4000 bytes and pass, while 2100 make 4200 and are rejected.
         */
        public void setString(@NonNull String text) {
            if (text == null)
                throw new IllegalArgumentException("Text data must not be null");

            byte[] textBytes;
            try {
                textBytes = text.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                textBytes = new byte[0]; // doesn't matter because UTF-8 is a valid format
            }

            if (textBytes.length > Messages.CUSTOM_DATA_MAX_LEN)
                throw new IllegalArgumentException("Maximum text data length is 4096 bytes!");

            mTextBytes = new byte[textBytes.length];
            System.arraycopy(textBytes, 0, mTextBytes, 0, textBytes.length);

        }

		@Override
		public void putBytesToSend(byte[] writeBuffer, int position) {
			System.arraycopy(mTextBytes, 0, writeBuffer, position, mTextBytes.length);
		}

		@Override
		public short getSize() {
			return (short) mTextBytes.length;
		}
	}

    // ADS Message
	public static class AdvertMsg extends Message {
		/**
		 * Same encoding as StringMsg under the MSG_24_ADS code; the text is not parsed or checked
		 * as JSON here.
		 */
		private byte[] mTextBytes;

		public AdvertMsg(@NonNull String text) {
			super(PACKET_TYPES.MSG_24_ADS);
            setAdvertJson(text);
		}

        public void setAdvertJson(@NonNull String text) {
            if (text == null)
                throw new IllegalArgumentException("Json advert data must not be null");

            byte[] textBytes;
            try {
                textBytes = text.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                textBytes = new byte[0]; // doesn't matter because UTF-8 is a valid format
            }

            if (textBytes.length > Messages.CUSTOM_DATA_MAX_LEN)
                throw new IllegalArgumentException("Maximum text data length is 4096 bytes!");

            mTextBytes = new byte[textBytes.length];
            System.arraycopy(textBytes, 0, mTextBytes, 0, textBytes.length);

        }

		@Override
		public void putBytesToSend(byte[] writeBuffer, int position) {
			System.arraycopy(mTextBytes, 0, writeBuffer, position, mTextBytes.length);
		}

		@Override
		public short getSize() {
			return (short) mTextBytes.length;
		}
	}

    // Display URL Message
	public static class DisplayUrlMsg extends Message {
		/**
		 * Same encoding as StringMsg under MSG_25_DISPLAYURL; the text is sent as given, without
		 * any URL check.
		 */
		private byte[] mTextBytes;

		public DisplayUrlMsg(@NonNull String text) {
			super(PACKET_TYPES.MSG_25_DISPLAYURL);
            setDisplayUrlPage(text);
		}

        public void setDisplayUrlPage(@NonNull String text) {
            if (text == null)
                throw new IllegalArgumentException("URL data must not be null");

            byte[] textBytes;
            try {
                textBytes = text.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                textBytes = new byte[0]; // doesn't matter because UTF-8 is a valid format
            }

            if (textBytes.length > Messages.CUSTOM_DATA_MAX_LEN)
                throw new IllegalArgumentException("Maximum text data length is 4096 bytes!");

            mTextBytes = new byte[textBytes.length];
            System.arraycopy(textBytes, 0, mTextBytes, 0, textBytes.length);

        }

		@Override
		public void putBytesToSend(byte[] writeBuffer, int position) {
			System.arraycopy(mTextBytes, 0, writeBuffer, position, mTextBytes.length);
		}

		@Override
		public short getSize() {
			return (short) mTextBytes.length;
		}
	}

	// Mode Message
	public static class ModeMsg extends Message {

		/**
		 * Fixed 6-byte header: mode, showKeyboard as 0 or 1, and keyboardMode as a big-endian int.
		 */
		private ByteBuffer mWriteBuffer = ByteBuffer.allocate(6);
		private byte[] mTextBytes;

		public ModeMsg(byte mode, boolean showKeyboard, int keyboardMode, @NonNull String text) {
			super(PACKET_TYPES.MSG_20_MODE);
            setMode(mode, showKeyboard, keyboardMode, text);
		}

        /**
         * Field initializers run before the constructor body, so these are set before setMode is
         * first called.
         */
        private byte mMode = -1;
        private byte mShowKeyboard = -1;
        private int mKeyboardMode;
        /**
         * Example: mode 2, showKeyboard true and keyboardMode 1 give header 02 01 00 00 00 01,
         * followed by the text bytes. The header buffer is rewound so that repeated calls
         * overwrite it.
         */
        public void setMode(byte mode, boolean showKeyboard, int keyboardMode, @NonNull String text) {
            mMode = mode;
            mShowKeyboard = (byte) (showKeyboard ? 1 : 0);
            mKeyboardMode = keyboardMode;

            mWriteBuffer.put(mMode);
            mWriteBuffer.put(mShowKeyboard);
            mWriteBuffer.putInt(mKeyboardMode);
            mWriteBuffer.rewind();

            if (text == null)
                throw new IllegalArgumentException("Text data must not be null");

            byte[] textBytes;
            try {
                textBytes = text.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                textBytes = new byte[0]; // doesn't matter because UTF-8 is a valid format
            }

            if (textBytes.length > Messages.CUSTOM_DATA_MAX_LEN)
                throw new IllegalArgumentException("Maximum text data length is 4096 bytes!");

            mTextBytes = new byte[textBytes.length];
            System.arraycopy(textBytes, 0, mTextBytes, 0, textBytes.length);

        }

		@Override
		public synchronized boolean recycle() {
			return false;
		}

		@Override
		public void putBytesToSend(byte[] writeBuffer, int position) {
			// Header at position to position + 5; the text starts at position + 6.
			System.arraycopy(mWriteBuffer.array(), 0, writeBuffer,  position + 0, 6);
			System.arraycopy(mTextBytes, 0, writeBuffer,  position + 6, mTextBytes.length);
		}

		@Override
		public short getSize() {
			// Fixed header plus text, e.g. 6 + 5 = 11 for "hello".
			return (short) (6 + mTextBytes.length);
		}
	}

	// SKIN Message
	public static class SkinMsg extends Message {
		/**
		 * Payload is the name, a colon, then the url, all as UTF-8.
		 */
		private byte[] mTextBytes;

		public SkinMsg(@NonNull String name, @NonNull String url) {
			super(PACKET_TYPES.MSG_21_SKIN);
            set(name, url);
		}

        public void set(@NonNull String name, @NonNull String url) {
            if (name == null)
                throw new IllegalArgumentException("Name data must not be null");

            if (url == null)
                throw new IllegalArgumentException("Url data must not be null");

            // Colons in the name become '_', so the first colon in the payload always ends the
            // name while the url may still contain colons. Example: name "a:b" and url "u:v" give
            // "a_b:u:v".
            name = name.replace(":", "_");
            byte[] textBytes;
            try {
                textBytes = (name + ":" + url).getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                textBytes = new byte[0]; // doesn't matter because UTF-8 is a valid format
            }

            // The limit counts the joined string, separator colon included.
            if (textBytes.length > Messages.CUSTOM_DATA_MAX_LEN)
                throw new IllegalArgumentException("Maximum text data length is 4096 bytes!");

            mTextBytes = new byte[textBytes.length];
            System.arraycopy(textBytes, 0, mTextBytes, 0, textBytes.length);

        }
        
		@Override
		public synchronized boolean recycle() {
			return false;
		}

		@Override
		public void putBytesToSend(byte[] writeBuffer, int position) {
			System.arraycopy(mTextBytes, 0, writeBuffer, position, mTextBytes.length);
		}
		
        @Override
        public short getSize() {
            return (short) mTextBytes.length;
        }
	}

	// NAMECOLOR Message
	public static class NameColorMsg extends Message {
		/**
		 * Same three-byte BGR-plus-name layout as HelloReplyMsg, under the NAMECOLOR code.
		 */
		private byte[] mMsgBytes;

        protected NameColorMsg(byte type, int color, @NonNull String name) {
            super(type);
            setColorAndName(color, name);
        }

		public NameColorMsg(int color, @NonNull String name) {
            this(PACKET_TYPES.MSG_22_NAMECOLOR, color, name);
		}

        /**
         * Example: color 0x00ABCDEF gives bytes EF CD AB followed by the name; bits above the low
         * 24 are dropped.
         */
        public void setColorAndName(int color, @NonNull String name) {
            if (name == null)
                throw new IllegalArgumentException("Name data must not be null");

            byte[] nameBytes;
            try {
                nameBytes = name.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                nameBytes = new byte[0]; // doesn't matter because UTF-8 is a valid format
            }

            if (nameBytes.length > Messages.CUSTOM_DATA_MAX_LEN)
                throw new IllegalArgumentException("Maximum text data length is 4096 bytes!");

            mMsgBytes = new byte[nameBytes.length + 3];
            mMsgBytes[0] = (byte)(color & 0xff); //blue
            mMsgBytes[1] = (byte)((color >> 8) & 0xff); //green
            mMsgBytes[2] = (byte)((color >> 16) & 0xff); //red
            System.arraycopy(nameBytes, 0, mMsgBytes, 3, nameBytes.length);
    	}

		@Override
		public void putBytesToSend(byte[] writeBuffer, int position) {
			System.arraycopy(mMsgBytes, 0, writeBuffer, position, mMsgBytes.length);
		}

        static class ReplyData {
            int color;
            String name;
        }

        /**
         * Same decoding as HelloReplyMsg.decodeReplyData: alpha is forced to 0xFF and the name
         * comes from the remaining length - 3 bytes in the platform default charset. A length
         * under 3 makes the String constructor throw.
         */
        static ReplyData decodeReplyData(byte[] buffer, int offset, int length) {
            ReplyData rc = new ReplyData();
            rc.color = 0xff000000;
            rc.color |= buffer[offset] & 0xff; // byte to int needs converting unsigned
            rc.color |= (buffer[offset + 1] & 0xff) << 8; // byte to int needs converting unsigned
            rc.color |= (buffer[offset + 2] & 0xff) << 16; // byte to int needs converting unsigned
            rc.name = new String(buffer, offset + 3, length - 3);
            return rc;
        }

        @Override
        public short getSize() {
            return (short) mMsgBytes.length;
        }
	}

    /**
     * Sends a media id and a command as "mediaId|command" in UTF-8.
     */
    public static class MediaMsg extends Message {
        private byte[] mCommandBytes;

        public MediaMsg(@NonNull String mediaId, @NonNull String command) {
            super(PACKET_TYPES.MSG_15_MEDIA);
            setCommand(mediaId, command);
        }

        public void setCommand(@NonNull String mediaId, @NonNull String command) {
            if (command == null)
                throw new IllegalArgumentException("Command must not be null");
            if (mediaId == null)
                throw new IllegalArgumentException("MediaID must not be null");

            byte[] commandBytes;

            // mediaId must not contain the separator char
            mediaId = mediaId.replace("|", ":");
            // After the replacement, the first '|' always separates id from command, while the
            // command itself may contain '|'. Example: id "m|1" and command "play" give
            // "m:1|play".
            command = mediaId + "|" + command;

            try {
                commandBytes = command.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                commandBytes = new byte[0]; // doesn't matter because UTF-8 is a valid format
            }

            // The limit counts the joined string, separator included.
            if (commandBytes.length > Messages.CUSTOM_DATA_MAX_LEN)
                throw new IllegalArgumentException("Maximum command data length is 4096 bytes!");

            mCommandBytes = new byte[commandBytes.length];
            System.arraycopy(commandBytes, 0, mCommandBytes, 0, commandBytes.length);
        }

        @Override
        public void putBytesToSend(byte[] writeBuffer, int position) {
            System.arraycopy(mCommandBytes, 0, writeBuffer, position, mCommandBytes.length);
        }

        @Override
        public short getSize() {
            return (short) mCommandBytes.length;
        }
    }

	// Menu Message
	public static class MenuMsg extends Message {
		/**
		 * Comma-joined list of URL-encoded items, stored as UTF-8.
		 */
		private byte[] mTextBytes;

		public MenuMsg(@NonNull List<String> items) {
			super(PACKET_TYPES.MSG_23_MENU);
            set(items);
		}

        /**
         * URLEncoder turns commas inside items into %2C and spaces into '+', so only the joining
         * commas appear bare. Example: ["a b", "x,y"] gives "a+b,x%2Cy". An empty list gives an
         * empty payload. The limit applies after encoding, and percent-encoding can triple the
         * byte count of non-ASCII text.
         */
        public void set(@NonNull List<String> items) {
            if (items == null)
                throw new IllegalArgumentException("Menu entries must not be null");

            String entries = "";
            for (String item : items) {
                try {
                    String enc = URLEncoder.encode(item, "UTF-8");
                    if (entries.isEmpty()) {
                        entries = enc;
                    } else {
                        entries += "," + enc;
                    }
                } catch (UnsupportedEncodingException e1) {
                    // UTF-8 always supported
                }
            }

            byte[] textBytes;
            try {
                textBytes = entries.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                textBytes = new byte[0]; // doesn't matter because UTF-8 is a valid format
            }

            if (textBytes.length > Messages.CUSTOM_DATA_MAX_LEN)
                throw new IllegalArgumentException("Maximum text data length is 4096 bytes!");

            mTextBytes = new byte[textBytes.length];
            System.arraycopy(textBytes, 0, mTextBytes, 0, textBytes.length);

        }

		@Override
		public synchronized boolean recycle() {
			return false;
		}

		@Override
		public void putBytesToSend(byte[] writeBuffer, int position) {
			System.arraycopy(mTextBytes,  0, writeBuffer,  position, mTextBytes.length);
		}

		@Override
		public short getSize() {
			return (short) mTextBytes.length;
		}
		
		/**
		 * Reverses set: decodes length bytes at offset as UTF-8, splits on ',' and URL-decodes
		 * each part. Example: "a+b,x%2Cy" gives ["a b", "x,y"]. A zero-length payload yields a
		 * list holding one empty string, because splitting "" returns one element.
		 */
		public static List<String> decode(byte[] buffer, int offset, int length) {
			String entries;
            List<String> items = new ArrayList<>();
			try {
				entries = new String(buffer, offset, length, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return items;
			}
			String[] itemsArray = entries.split(",");
            for (String item : itemsArray) {
                try {
                    items.add(URLDecoder.decode(item, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 always supported
                }
            }
            return items;
		}
	}

	/**
	 * Inclusive upper bound on the encoded bytes each variable-length setter accepts; larger input
	 * throws IllegalArgumentException.
	 */
	static final int CUSTOM_DATA_MAX_LEN = 4095;
}
