/*
 * Static helpers for encoding and decoding DNS wire-format data. Enum/code converters map resource
 * types, operation codes and response codes to numbers and back; the encoders throw EElDNSSECError
 * with a numeric code for values they cannot map, while the decoders return an "unknown" constant.
 * readDomainName and the write methods work on byte buffers through one-element arrays used as
 * in/out cursors: short[] offset for reading, and byte[][] Buffer with int[] Index for writing,
 * each advanced past what was processed. The string helpers test subdomains, count and extract
 * labels, and order names label by label from the right. The writers do not check capacity, so the
 * caller must size Buffer[0] beforehand.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBDNSSECUtils {

	/**
	 * Reads bytes 0..15 as eight 16-bit groups through swapUInt16 at offsets 0, 2, ..., 14 and
	 * joins them as four-digit hex separated by ':', without zero compression, so the buffer must
	 * hold at least 16 bytes.
	 */
	public static final String iPv6ToString(byte[] buffer) {
		String result = SBStrUtils.EmptyString;
		StringBuilder SB = new StringBuilder();
		try {
			int i = 0;
			do {
			    int W = (SBUtils.swapUInt16(buffer, i)) & 0xFFFF;
			    if (i > 0) {
			        SB.append((char) ':');
			    }
			    SB.append(SBUtils.intToHex(W, 4));
			    i += 2;
			} while (i != 16);
		} finally {
			// Runs even if a read fails, but the exception still propagates, so partial text is
			// never returned.
			result = SB.toString();
		}
		return result;
	}

	/**
	 * Maps each listed constant to its IANA RR type number (A=1 through ANY=255); any other
	 * constant, including dnsUnknownResource, raises error 42802.
	 */
	public static final short resourceTypeToCode(TSBDNSResourceType AType) {
		try {
			short result = 0;
			switch (AType) {
				case dnsIPv4Address:
					result = 1;
					break;
				case dnsNameServer:
					result = 2;
					break;
				case dnsCanonicalName:
					result = 5;
					break;
				case dnsStartOfAuthority:
					result = 6;
					break;
				case dnsWellKnownService:
					result = 11;
					break;
				case dnsDomainNamePointer:
					result = 12;
					break;
				case dnsHostInfo:
					result = 13;
					break;
				case dnsMailInfo:
					result = 14;
					break;
				case dnsMailExchange:
					result = 15;
					break;
				case dnsTextStrings:
					result = 16;
					break;
				case dnsIPv6Address:
					result = 28;
					break;
				case dnsServiceLocation:
					result = 33;
					break;
				case dnsExtensions:
					result = 41;
					break;
				case dnsDelegationSigner:
					result = 43;
					break;
				case dnsSignature:
					result = 46;
					break;
				case dnsNextSecure:
					result = 47;
					break;
				case dnsPublicKey:
					result = 48;
					break;
				case dnsNextSecure3:
					result = 50;
					break;
				case dnsNextSecure3Param:
					result = 51;
					break;
				case dnsAll:
					result = 255;
					break;
				default:
					throw new EElDNSSECError("Invalid resource type", 42802);
			}
			return result;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Inverse of resourceTypeToCode. Each iK holds ACode minus the previously tested code, masked
	 * to 16 bits, and each test checks the gap to the next code; e.g. 28 gives i9 = 28 - 16 = 12 =
	 * 0xC, so dnsIPv6Address. Code 0 and unlisted codes yield dnsUnknownResource instead of
	 * throwing.
	 */
	public static final TSBDNSResourceType resourceCodeToType(short code) {
		int ACode = (code) & 0xFFFF;
		TSBDNSResourceType result;
		if (ACode >= 1) {
			int i = (ACode - 1) & 0xFFFF;
			if (ACode == 0x1) {
				result = TSBDNSResourceType.dnsIPv4Address;
				return result;
			}
			int i1 = (i - 1) & 0xFFFF;
			if (i == 0x1) {
				result = TSBDNSResourceType.dnsNameServer;
				return result;
			}
			int i2 = (i1 - 3) & 0xFFFF;
			if (i1 == 0x3) {
				result = TSBDNSResourceType.dnsCanonicalName;
				return result;
			}
			int i3 = (i2 - 1) & 0xFFFF;
			if (i2 == 0x1) {
				result = TSBDNSResourceType.dnsStartOfAuthority;
				return result;
			}
			int i4 = (i3 - 5) & 0xFFFF;
			if (i3 == 0x5) {
				result = TSBDNSResourceType.dnsWellKnownService;
				return result;
			}
			int i5 = (i4 - 1) & 0xFFFF;
			if (i4 == 0x1) {
				result = TSBDNSResourceType.dnsDomainNamePointer;
				return result;
			}
			int i6 = (i5 - 1) & 0xFFFF;
			if (i5 == 0x1) {
				result = TSBDNSResourceType.dnsHostInfo;
				return result;
			}
			int i7 = (i6 - 1) & 0xFFFF;
			if (i6 == 0x1) {
				result = TSBDNSResourceType.dnsMailInfo;
				return result;
			}
			int i8 = (i7 - 1) & 0xFFFF;
			if (i7 == 0x1) {
				result = TSBDNSResourceType.dnsMailExchange;
				return result;
			}
			int i9 = (i8 - 1) & 0xFFFF;
			if (i8 == 0x1) {
				result = TSBDNSResourceType.dnsTextStrings;
				return result;
			}
			int i10 = (i9 - 12) & 0xFFFF;
			if (i9 == 0xC) {
				result = TSBDNSResourceType.dnsIPv6Address;
				return result;
			}
			int i11 = (i10 - 5) & 0xFFFF;
			if (i10 == 0x5) {
				result = TSBDNSResourceType.dnsServiceLocation;
				return result;
			}
			int i12 = (i11 - 8) & 0xFFFF;
			if (i11 == 0x8) {
				result = TSBDNSResourceType.dnsExtensions;
				return result;
			}
			int i13 = (i12 - 2) & 0xFFFF;
			if (i12 == 0x2) {
				result = TSBDNSResourceType.dnsDelegationSigner;
				return result;
			}
			int i14 = (i13 - 3) & 0xFFFF;
			if (i13 == 0x3) {
				result = TSBDNSResourceType.dnsSignature;
				return result;
			}
			int i15 = (i14 - 1) & 0xFFFF;
			if (i14 == 0x1) {
				result = TSBDNSResourceType.dnsNextSecure;
				return result;
			}
			int i16 = (i15 - 1) & 0xFFFF;
			if (i15 == 0x1) {
				result = TSBDNSResourceType.dnsPublicKey;
				return result;
			}
			int i17 = (i16 - 2) & 0xFFFF;
			if (i16 == 0x2) {
				result = TSBDNSResourceType.dnsNextSecure3;
				return result;
			}
			int i18 = (i17 - 1) & 0xFFFF;
			if (i17 == 0x1) {
				result = TSBDNSResourceType.dnsNextSecure3Param;
				return result;
			}
			// i18 is ACode - 51, so 0xCC (204) matches ACode 255.
			if (i18 == 0xCC) {
				result = TSBDNSResourceType.dnsAll;
				return result;
			}
		}
		result = TSBDNSResourceType.dnsUnknownResource;
		return result;
	}

	/**
	 * offset[0] is an unsigned cursor, left just past the terminating zero byte or past the two
	 * pointer bytes. Labels are joined with '.' without a trailing dot, so the root name gives an
	 * empty string; e.g. bytes 3 'a' 'b' 'c' 2 'd' 'e' 0 at offset 0 give "abc.de" and offset 8.
	 */
	public static final String readDomainName(byte[] buffer, short[] offset) {
		String result = SBStrUtils.EmptyString;
		int NameStart = (offset[0]) & 0xFFFF;
		while (true) {
		    int i = (offset[0]) & 0xFFFF;
			// Running off the end returns the labels read so far instead of failing.
			if (((buffer != null) ? buffer.length : 0) <= i) {
				return result;
			}
			short B = (short) ((buffer[((offset[0]) & 0xFFFF)]) & 0xFF);
			offset[0] = (short) ((((offset[0]) & 0xFFFF) + 1) & 0xFFFF);
			// a length above 63 marks a compression pointer to another name in the buffer
			if ((B) > (63)) {
			    // The low six bits of the length byte become the high bits of the 14-bit target
			    // offset.
			    int NewOffset = (short) ((((short) B) & 63) << 8) & 0xFFFF;
				int i1 = (offset[0]) & 0xFFFF;
				if (((buffer != null) ? buffer.length : 0) > i1) {
					NewOffset = (short) (NewOffset | ((buffer[((offset[0]) & 0xFFFF)]) & 0xFF));
					offset[0] = (short) ((((offset[0]) & 0xFFFF) + 1) & 0xFFFF);
					// a pointer refers to a name that occurs earlier in the buffer
					if (NewOffset >= NameStart) {
						// Targets at or after this name's start are not followed; each recursion
						// passes its target as the new NameStart, so a chain of pointers must move
						// strictly backward and cannot loop.
						return result;
					}
					if (((result == null) ? 0 : result.length()) > 0) {
						result += ".";
					}
					// A separate cursor keeps the recursion from moving the caller's offset, which
					// stays just past the pointer.
					short[] newOffsetRef = new short[] {(short) NewOffset};
					result += readDomainName(buffer, newOffsetRef);
				}
				// A pointer always ends the name; if its second byte is missing, the labels so far
				// are returned with offset at the buffer end.
				return result;
			}
			if ((B) > (0)) {
				int i1 = (offset[0]) & 0xFFFF;
				if (((buffer != null) ? buffer.length : 0) <= i1) {
					return result;
				}
				int i2 = (offset[0]) & 0xFFFF;
				// Clamps the label to the bytes remaining, so length 10 with 4 bytes left copies
				// 4.
				B = (short) ((SBUtils.min(((long) B), ((long) (((buffer != null) ? buffer.length : 0) - i2)))) & 0xFF);
				if (((result == null) ? 0 : result.length()) > 0) {
					result += ".";
				}
				result += SBUtils.stringOfBytes(buffer, ((offset[0]) & 0xFFFF), ((int) (B)));
				offset[0] = (short) ((((offset[0]) & 0xFFFF) + ((int) (B))) & 0xFFFF);
			}
			// After the clamp a positive length stays positive, so only a zero length byte ends
			// the loop here.
			if ((B) == (0)) {
				break;
			}
		}
		return result;
	}

	/**
	 * The offset is read unsigned, so (short) -1 means 65535; a null buffer counts as length 0 and
	 * fails for every offset.
	 */
	public static final void checkBufferBounds(byte[] buffer, short offset) {
		try {
		    int Offset = (offset) & 0xFFFF;
			if (((buffer != null) ? buffer.length : 0) <= Offset) {
				throw new EElDNSSECError(SBStrUtils.format("Out of buffer. Offset: %d. Buffer size: %d", new Object[]{((int) (Offset)), ((int) (((buffer != null) ? buffer.length : 0)))}), 42800);
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Writes frame.B as a length byte, then B bytes of Data from Start, advancing Index by B + 1.
	 * With B = 0 only the zero byte is written, which serves as the name terminator.
	 */
	public static final void writeLabel(WriteDomainNameFrame frame) {
		frame.Buffer[0][frame.Index[0]] = ((byte) ((frame.B) & 0xFF));
		frame.Index[0]++;
		if ((frame.B & 0xFF) > (0)) {
			SBUtils.sbMove(frame.Data, frame.Start, frame.Buffer[0], frame.Index[0], ((int) (frame.B & 0xFF)));
			frame.Index[0] += frame.B & 0xFF;
		}
	}

	/**
	 * Encodes the name without compression: "ab.c" becomes 02 'a' 'b' 01 'c' 00 and Index advances
	 * by 6. Empty labels from leading, trailing or doubled dots are skipped, so "ab.c." gives the
	 * same bytes and "" gives a single zero byte.
	 */
	public static final void writeDomainName(String Name, byte[][] Buffer, int[] Index) {
		WriteDomainNameFrame frame = new WriteDomainNameFrame();
		frame.Index = Index;
		frame.Buffer = Buffer;
		frame.Data = SBUtils.bytesOfString(Name);
		frame.B = 0;
		frame.Start = 0;
		for (int I = 0, I_LIMIT = ((frame.Data != null) ? frame.Data.length : 0) - 1; I <= I_LIMIT; I++) {
			// 0x2E is '.'; B counts the label's bytes and Start marks where it began in Data.
			if ((frame.Data[I]) == (0x2E)) {
				if ((frame.B & 0xFF) > (0)) {
					writeLabel(frame);
				}
				frame.B = 0;
				frame.Start = I + 1;
			}
			else {
				frame.B++;
			}
		}
		// The last label has no dot after it, so it is flushed here; resetting B makes the next
		// call write the terminator.
		if ((frame.B & 0xFF) > (0)) {
			writeLabel(frame);
			frame.B = 0;
		}
		writeLabel(frame);
		byte[][] dataRef = new byte[][] {frame.Data};
		SBUtils.releaseArray(dataRef);
		frame.Data = dataRef[0];
	}

	/**
	 * Writes a one-byte length (L & 0xFF) followed by the string's bytes; an empty string writes a
	 * single zero byte.
	 */
	public static final void writeString(String Str, byte[][] Buffer, int[] Index) {
		byte[] Temp = SBUtils.bytesOfString(Str);
		int L = (Temp != null) ? Temp.length : 0;
		Buffer[0][Index[0]] = ((byte) (L & 0xFF));
		Index[0]++;
		if (L > 0) {
			SBUtils.sbMove(Temp, 0, Buffer[0], Index[0], L);
			Index[0] += L;
		}
		SBUtils.releaseArray(new byte[][] {Temp});
	}

	public static final void writeIPv4Address(String Address, byte[][] Buffer, int[] Index) {
		try {
			String[] Parts = SBStrUtils.stringSplit(Address, ((char) 46), true);
			if (((Parts != null) ? Parts.length : 0) == 4) {	
				for (int i = 0, i_LIMIT = 3; i <= i_LIMIT; i++) {
					try {
						int value = Integer.parseInt(Parts[i]);
						// The range check lets -128 through 255 pass, and the mask keeps the low 8
						// bits, so "200" is stored as byte 0xC8.
						if (value < Byte.MIN_VALUE || value > 255) {
							throw new NumberFormatException(Parts[i]);
						}
						int I = value & 0xFF;
						Buffer[0][Index[0]] = (byte) I;
					}
					catch (Throwable e) {
						SBUtils.releaseArray(new String[][] {Parts});
						throw new EElDNSSECError(SBStrUtils.format("Invalid IPv4 address: %s", new Object[]{Address}), 42816);
					}
					Index[0]++;
				}
			}
			else {
				SBUtils.releaseArray(new String[][] {Parts});
				throw new EElDNSSECError(SBStrUtils.format("Invalid IPv4 address: %s", new Object[]{Address}), 42816);
			}
		} catch (Throwable e) {
			// rethrow passes EElDNSSECError and any other exception up unchanged.
			throw rethrow(e);
		}
	}

	/**
	 * Only fully written eight-group addresses are handled; other part counts and unparsable
	 * groups raise 42817, as the message says.
	 */
	public static final void writeIPv6Address(String Address, byte[][] Buffer, int[] Index) {
		try {
			String[] Parts = SBStrUtils.stringSplit(Address, ((char) 58), true);
			if (((Parts != null) ? Parts.length : 0) == 8) {
				for (int i = 0, i_LIMIT = 7; i <= i_LIMIT; i++) {
					try {
					    // "$" is the Pascal hexadecimal prefix, so "fe80" is read as 0xFE80; the
					    // mask keeps 16 bits.
					    int W = (SBStrUtils.strToInt(("$" + Parts[i]))) & 0xFFFF;
						// Writes the group as two bytes; this overload is also handed Index, and
						// the loop never advances Index itself.
						SBUtils.swapUInt16(((short) (W)), Buffer, Index);
					}
					catch (Throwable e) {
						SBUtils.releaseArray(new String[][] {Parts});
						throw new EElDNSSECError(SBStrUtils.format("Invalid IPv6 address or unsupported format: %s", new Object[]{Address}), 42817);
					}
				}
			}
			else {
				SBUtils.releaseArray(new String[][] {Parts});
				throw new EElDNSSECError(SBStrUtils.format("Invalid IPv6 address or unsupported format: %s", new Object[]{Address}), 42817);
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Standard query 0, inverse 1, status 2, notify 4, update 5; any other constant raises 42803.
	 */
	public static final byte operationCodeToOpCode(TSBDNSOperationCode ACode) throws EElDNSSECError {
		short result = 0;
		switch (ACode) {
			case dnsStandardQuery:
				return (byte) result;
			case dnsInverseQuery:
				result = 1;
				break;
			case dnsStatusRequest:
				result = 2;
				break;
			case dnsNotification:
				result = 4;
				break;
			case dnsUpdate:
				result = 5;
				break;
			default:
				throw new EElDNSSECError("Invalid operation code", 42803);
		}
		return ((byte) (result & 0xFF));
	}

	/**
	 * dnsInvalidVersion and dnsSignatureFailure both map to 16, so the reverse mapping needs
	 * usedInExtensions to tell them apart. dnsPrivate and dnsUnknownResponse fall to the default
	 * and raise 42804.
	 */
	public static final short responseCodeToRCode(TSBDNSResponseCode ACode) throws EElDNSSECError {
		short result = 0;
		switch (ACode) {
			case dnsNoError:
				return result;
			case dnsInvalidRequest:
				result = 1;
				break;
			case dnsServerError:
				result = 2;
				break;
			case dnsNameError:
				result = 3;
				break;
			case dnsNotImplemented:
				result = 4;
				break;
			case dnsQueryRefused:
				result = 5;
				break;
			case dnsNameExists:
				result = 6;
				break;
			case dnsRRSetExists:
				result = 7;
				break;
			case dnsRRSetNotExists:
				result = 8;
				break;
			case dnsNotAuthoritative:
				result = 9;
				break;
			case dnsNotInZone:
				result = 10;
				break;
			case dnsInvalidVersion:
				result = 16;
				break;
			case dnsSignatureFailure:
				result = 16;
				break;
			case dnsKeyNotRecognized:
				result = 17;
				break;
			case dnsSignatureTimeout:
				result = 18;
				break;
			case dnsInvalidKeyMode:
				result = 19;
				break;
			case dnsDuplicateKeyName:
				result = 20;
				break;
			case dnsAlgorithmNotSupported:
				result = 21;
				break;
			case dnsBadTruncation:
				result = 22;
				break;
			default:
				throw new EElDNSSECError("Invalid response code", 42804);
		}
		return result;
	}

	/**
	 * Same cascade as resourceCodeToType: i, i1 and i2 hold ACode - 1, ACode - 2 and ACode - 4, so
	 * 5 gives i2 = 1 and dnsUpdate; 3 and 6..255 give dnsUnknownOperation.
	 */
	public static final TSBDNSOperationCode opCodeToOperationCode(byte opCode) {
		short ACode = (short) ((opCode) & 0xFF);
		TSBDNSOperationCode result;
		if (ACode == 0x0) {
			result = TSBDNSOperationCode.dnsStandardQuery;
			return result;
		}
		int i = (ACode - 1) & 0xFF;
		if (ACode == 0x1) {
			result = TSBDNSOperationCode.dnsInverseQuery;
			return result;
		}
		int i1 = (i - 1) & 0xFF;
		if (i == 0x1) {
			result = TSBDNSOperationCode.dnsStatusRequest;
			return result;
		}
		int i2 = (i1 - 2) & 0xFF;
		if (i1 == 0x2) {
			result = TSBDNSOperationCode.dnsNotification;
			return result;
		}
		if (i2 == 0x1) {
			result = TSBDNSOperationCode.dnsUpdate;
			return result;
		}
		else {
			result = TSBDNSOperationCode.dnsUnknownOperation;
			return result;
		}
	}

	/**
	 * Codes 0..10 and 17..22 map one to one. Code 16 depends on the flag: true gives
	 * dnsInvalidVersion, false gives dnsSignatureFailure.
	 */
	public static final TSBDNSResponseCode rCodeToResponseCode(short rCode, boolean usedInExtensions) {
		int ACode = (rCode) & 0xFFFF;
		TSBDNSResponseCode result;
		if (ACode == 0x0) {
			result = TSBDNSResponseCode.dnsNoError;
			return result;
		}
		int i = (ACode - 1) & 0xFFFF;
		if (ACode == 0x1) {
			result = TSBDNSResponseCode.dnsInvalidRequest;
			return result;
		}
		int i1 = (i - 1) & 0xFFFF;
		if (i == 0x1) {
			result = TSBDNSResponseCode.dnsServerError;
			return result;
		}
		int i2 = (i1 - 1) & 0xFFFF;
		if (i1 == 0x1) {
			result = TSBDNSResponseCode.dnsNameError;
			return result;
		}
		int i3 = (i2 - 1) & 0xFFFF;
		if (i2 == 0x1) {
			result = TSBDNSResponseCode.dnsNotImplemented;
			return result;
		}
		int i4 = (i3 - 1) & 0xFFFF;
		if (i3 == 0x1) {
			result = TSBDNSResponseCode.dnsQueryRefused;
			return result;
		}
		int i5 = (i4 - 1) & 0xFFFF;
		if (i4 == 0x1) {
			result = TSBDNSResponseCode.dnsNameExists;
			return result;
		}
		int i6 = (i5 - 1) & 0xFFFF;
		if (i5 == 0x1) {
			result = TSBDNSResponseCode.dnsRRSetExists;
			return result;
		}
		int i7 = (i6 - 1) & 0xFFFF;
		if (i6 == 0x1) {
			result = TSBDNSResponseCode.dnsRRSetNotExists;
			return result;
		}
		int i8 = (i7 - 1) & 0xFFFF;
		if (i7 == 0x1) {
			result = TSBDNSResponseCode.dnsNotAuthoritative;
			return result;
		}
		int i9 = (i8 - 1) & 0xFFFF;
		if (i8 == 0x1) {
			result = TSBDNSResponseCode.dnsNotInZone;
			return result;
		}
		int i10 = (i9 - 6) & 0xFFFF;
		if (i9 == 0x6) {
			if (!usedInExtensions) result = TSBDNSResponseCode.dnsSignatureFailure;
			else result = TSBDNSResponseCode.dnsInvalidVersion;
			return result;
		}
		int i11 = (i10 - 1) & 0xFFFF;
		if (i10 == 0x1) {
			result = TSBDNSResponseCode.dnsKeyNotRecognized;
			return result;
		}
		int i12 = (i11 - 1) & 0xFFFF;
		if (i11 == 0x1) {
			result = TSBDNSResponseCode.dnsSignatureTimeout;
			return result;
		}
		int i13 = (i12 - 1) & 0xFFFF;
		if (i12 == 0x1) {
			result = TSBDNSResponseCode.dnsInvalidKeyMode;
			return result;
		}
		int i14 = (i13 - 1) & 0xFFFF;
		if (i13 == 0x1) {
			result = TSBDNSResponseCode.dnsDuplicateKeyName;
			return result;
		}
		int i15 = (i14 - 1) & 0xFFFF;
		if (i14 == 0x1) {
			result = TSBDNSResponseCode.dnsAlgorithmNotSupported;
			return result;
		}
		int i16 = (i15 - 1) & 0xFFFF;
		if (i15 == 0x1) {
			result = TSBDNSResponseCode.dnsBadTruncation;
			return result;
		}
		int i17 = (i16 - 3819) & 0xFFFF;
		// i16 is ACode - 22 and i17 is ACode - 3841, so this selects 3841..4095 as dnsPrivate.
		// Codes 11..15 wrap i16 to large values and fall through to dnsUnknownResponse, as do
		// 23..3840 and codes above 4095.
		if ((i16 >= 3819) && (i17 <= 0xFE)) {
			result = TSBDNSResponseCode.dnsPrivate;
			return result;
		}
		result = TSBDNSResponseCode.dnsUnknownResponse;
		return result;
	}

	public static final boolean isSubdomain(String subdomain, String domain) {
		boolean result;
		int I = ((subdomain != null) ? subdomain.length() : 0) - ((domain == null) ? 0 : domain.length());
		result = (I) >= (0);
		if (result) {
			String S1 = domain;
			String S2 = subdomain.substring(I);
			result = S1.equalsIgnoreCase(S2);
			if (result && (I) > (0)) {
				result = ((subdomain.charAt(I - 1)) == (0x2E));
			}
		}
		return result;
	}

	/**
	 * Counts dots plus one, so "example.com." gives 3 and an empty string gives 0. A leading '*'
	 * is not counted, so "*.example.com" gives 2.
	 */
	public static final int labelCount(String domain) {
		int result = 0;
		if ((((domain == null) ? 0 : domain.length())) == (0)) {
			return result;
		}
		String S = domain;
		int I = -1;
		do {
			I = S.indexOf(".", I + 1);
			result++;
		} while (I >= 0);
		if ((S.charAt(0)) == (0x2A)) {
			result--;
		}
		return result;
	}

	/**
	 * Returns the rightmost labelCount labels, so "a.b.c" with 2 gives "b.c". If there are too few
	 * dots, or labelCount is negative, the whole domain is returned; zero gives an empty string.
	 */
	public static final String extractLabels(String domain, int labelCount) {
		String result;
		if (((((domain == null) ? 0 : domain.length())) == (0)) || ((labelCount) == (0))) {
			result = SBStrUtils.EmptyString;
			return result;
		}
		for (int I = (domain == null) ? 0 : domain.length(), I_DOWNTO_STOP_ = 1; I >= I_DOWNTO_STOP_; I--) {
			// Short-circuit evaluation decrements labelCount only at dots.
			if (((domain.charAt(I - 1)) == (0x2E)) && (--labelCount) == (0)) {
				result = SBStrUtils.stringSubstring(domain, (I + 1));
				return result;
			}
		}
		result = domain;
		return result;
	}

	/**
	 * index[0] is the 1-based position of the last unread character. The method returns the label
	 * ending there and moves index to just before that label's dot, or below 1 when none remain.
	 * For "a.bc" with index 4 it returns "bc" and sets index to 1, then returns "a" and sets index
	 * to -1.
	 */
	public static final String getNextLabel(CompareDomainNamesFrame frame, String name, int[] index) {
	    int P = index[0];
		while (true) {
			boolean Stop = (P)<(1);
			if (!Stop) {
				Stop = ((name.charAt(P - 1)) == (0x2E));
			}
			if (Stop) {
				break;
			}
			P--;
		}
		String result;
		if ((P) >= (1)) {
			// If the character at index is itself a dot, as with a trailing dot, the length is 0
			// and the label is empty.
			result = SBStrUtils.stringSubstring(name, (P + 1), ((index[0]) - P));
		}
		else if ((index[0]) >= (1)) {
			result = SBStrUtils.stringSubstring(name, 1, index[0]);
		}
		else {
			result = SBStrUtils.EmptyString;
		}
		index[0] = P - 1;
		return result;
	}

	/**
	 * Compares labels from the right, ignoring case, and the first differing label decides. Names
	 * equal up to the point where one runs out rank the one with fewer labels lower, and an empty
	 * name sorts before any other. E.g. "a.example" vs "example" matches "example", then only
	 * name2 is exhausted, giving 1.
	 */
	public static final int compareDomainNames(String name1, String name2) {
		CompareDomainNamesFrame frame = new CompareDomainNamesFrame();
		int result = 0;
		if (SBStrUtils.sameText(name1, name2)) {
			return result;
		}
		int I1 = (name1 == null) ? 0 : name1.length();
		int I2 = (name2 == null) ? 0 : name2.length();
		if ((I1) < (1)) {
			result = -1;
		}
		else if ((I2) < (1)) {
			result = 1;
		}
		else {
			String Label1 = null;
			String Label2 = null;
			do { 
			    int[] is = new int[] {I1};
				Label1 = SBDNSSECUtils.getNextLabel(frame, name1, is);
				I1 = is[0];
				int[] is1 = new int[] {I2};
				Label2 = SBDNSSECUtils.getNextLabel(frame, name2, is1);
				I2 = is1[0];
				result = Label1.compareToIgnoreCase(Label2);
			} while(!(((result) != (0)) || (((I1) < (1)) || ((I2) < (1))))) ;
			SBUtils.releaseString(new String[] {Label1});
			SBUtils.releaseString(new String[] {Label2});
		}
		// Reached with result 0 only when every compared label matched, so the remaining labels
		// decide.
		if ((result) == (0)) {
			boolean Stop = ((I1) < (1)) && ((I2) < (1));
			if (Stop) {
				return result;
			}
			Stop = ((I1) < (1)) && !((I2) < (1));
			if (Stop) {
				result = -1;
				return result;
			}
			Stop = ((I2) < (1)) && !((I1) < (1));
			if (Stop) {
				result = 1;
				return result;
			}
		}
		return result;
	}

	// throws checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The RuntimeException return type lets callers write "throw rethrow(e)" so the compiler
		// sees that the branch ends; the same exception object propagates unwrapped.
		throw (T) thrown;
	}

}

/**
 * State shared by writeDomainName and writeLabel: B is the current label length read unsigned,
 * Start is its offset in Data, and Buffer and Index are the caller's output holders, so label
 * writes advance the caller's cursor.
 */
class WriteDomainNameFrame {

	byte B;
	byte[][] Buffer;
	byte[] Data;
	int[] Index;
	int Start;

	public WriteDomainNameFrame() {
	}

}

/**
 * Has no fields; compareDomainNames creates one per call and passes it to getNextLabel.
 */
class CompareDomainNamesFrame {

	public CompareDomainNamesFrame() {
	}

}
