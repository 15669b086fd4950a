package ObnoRix.Base;
import java.util.Date;
import java.util.EnumSet;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

public final class SBUtils {
	static long ExpDay;
	static int Constant5;
	static boolean SetLicenseKeyCalled;
	
	static byte[] JavaFlags = new byte[9];
	static byte[] PKIBBoxFlags = new byte[9];
	static byte[] SSLBBoxCFlags = new byte[9];
	static byte[] SSLBBoxSFlags = new byte[9];
	static byte[] SSHBBoxCFlags = new byte[9];
	static byte[] SSHBBoxSFlags = new byte[9];
	static byte[] SFTPBBoxFlags = new byte[9];
	static byte[] SFTPBBoxSFlags = new byte[9];
	static byte[] PGPBBoxFlags = new byte[9];
	static byte[] MIMEBBoxFlags = new byte[9];
	static byte[] HTTPSBBoxFlags = new byte[9];
	static byte[] PDFBBoxFlags = new byte[9];
	static byte[] XMLBBoxFlags = new byte[9];
	static byte[] FTPSBBoxFlags = new byte[9];
	static byte[] TrialFlags = new byte[9];
	static byte[] Constant3 = new byte[37], Constant4 = new byte[25];
	static EnumSet<TSBLicenseType> License = EnumSet.noneOf(TSBLicenseType.class);
	
	static int Constant1 = 0;
	static int Constant2 = 0;
	static String CompanyName, UserName;
	static boolean LicenseKeyExpired;
	
	/**
	 * Returns true only when every bit set in each Flags byte is also set in the matching build
	 * byte; a zero bt with a nonzero Flags byte fails. For example, bt0 = 0x0F with Flags[0] =
	 * 0x05 passes, but Flags[0] = 0x11 fails. Flags must hold at least 9 bytes.
	 */
	static final boolean flagsEnabled(byte bt0, byte bt1, byte bt2, byte bt3, byte bt4, byte bt5, byte bt6, byte bt7, byte bt8, byte[] Flags) {
		boolean flagsEnabled = false;
		// every bit set in Flags must also be set in the corresponding build type byte
		if (((bt0 & 255) & Flags[0] & 255) == (Flags[0] & 255)) {
			if (((bt1 & 255) & Flags[1] & 255) == (Flags[1] & 255)) {
				if (((bt2 & 255) & Flags[2] & 255) == (Flags[2] & 255)) {
					if (((bt3 & 255) & Flags[3] & 255) == (Flags[3] & 255)) {
						if (((bt4 & 255) & Flags[4] & 255) == (Flags[4] & 255)) {
							if (((bt5 & 255) & Flags[5] & 255) == (Flags[5] & 255)) {
								if (((bt6 & 255) & Flags[6] & 255) == (Flags[6] & 255)) {
									if (((bt7 & 255) & Flags[7] & 255) == (Flags[7] & 255)) {
										if (((bt8 & 255) & Flags[8] & 255) == (Flags[8] & 255)) {
											flagsEnabled = true;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return flagsEnabled;
	}
	
	/**
	 * Reads at most the first 11 bytes of BuildType: bytes 0 to 8 are matched against the package
	 * flag tables and bytes 9 and 10 must equal the checksum of bytes 0 to 8. Null or shorter
	 * input copies fewer bytes into the 11-byte buffer.
	 */
	static final EnumSet extractLicenseTypes(AnsistringClass BuildType) {
		EnumSet<TSBLicenseType> extractLicenseTypes = EnumSet.noneOf(TSBLicenseType.class);
		byte[] BuildT = new byte[0];
		short CRC1 = 0, CRC2 = 0;

		byte[][] BuildT_arr = new byte[1][];
		system.fpc_initialize_array_dynarr(BuildT_arr, 0);
		BuildT_arr[0] = BuildT;
		setLength(BuildT_arr, 11);
		BuildT = BuildT_arr[0];
		sbMove(BuildType, 0, BuildT, 0, (int) min(11L, BuildType == null ? 0 : BuildType.length()));
		
		extractLicenseTypes.clear();
		
		// Calculate CRC
		byte b1, b2, b3, b4, b5, b6, b7, b8, b9;
		b1 = (byte) (BuildT[0] & 255);
		b2 = (byte) (BuildT[1] & 255);
		b3 = (byte) (BuildT[2] & 255);
		b4 = (byte) (BuildT[3] & 255);
		b5 = (byte) (BuildT[4] & 255);
		b6 = (byte) (BuildT[5] & 255);
		b7 = (byte) (BuildT[6] & 255);
		b8 = (byte) (BuildT[7] & 255);
		b9 = (byte) (BuildT[8] & 255);
		
		// One-element arrays act as out parameters for checksum. Only the low 8 bits are read
		// back, so CRC1 and CRC2 are in the range 0 to 255.
		byte CRC1_box[] = {(byte) CRC1};
		byte CRC2_box[] = {(byte) CRC2};
		checksum(b1, b2, b3, b4, b5, b6, b7, b8, b9, CRC1_box, CRC2_box);
		CRC1 = (short) (CRC1_box[0] & 255);
		CRC2 = (short) (CRC2_box[0] & 255);
		// Check CRC
		if (CRC1 == (BuildT[9] & 255) && CRC2 == (BuildT[10] & 255)) {
			// JavaFlags gates everything below it. If it is not satisfied, the result stays empty
			// even when the checksum matches.
			if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), JavaFlags)) {
				// Each package is tested on its own, so one build string can yield any combination
				// of packages.
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), PKIBBoxFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltPKI));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), SSLBBoxCFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltSSLC));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), SSLBBoxSFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltSSLS));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), SSHBBoxCFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltSSHC));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), SSHBBoxSFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltSSHS));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), SFTPBBoxFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltSFTP));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), PGPBBoxFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltPGP));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), MIMEBBoxFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltMIME));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), TrialFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltTrial));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), SFTPBBoxSFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltSFTPS));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), PDFBBoxFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltPDF));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), XMLBBoxFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltXML));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), FTPSBBoxFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltFTPSC));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), HTTPSBBoxFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltHTTPC));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
			}
		}
		return extractLicenseTypes;
	}
	
	// Keeps only the hexadecimal digits of K
	static final String trimSpaces(String K) {
		String trimSpaces = "";
		int len = K == null ? 0 : K.length();
		for (int i = 1; i <= len; i++) {
			// Only the low 8 bits of the converted character decide whether it is kept. Null or
			// empty input returns an empty string.
			int c = system.fpc_uchar_to_char(K.charAt(i - 1)) & 255;
			if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f')) {
				trimSpaces += K.charAt(i - 1);
			}
		}
		return trimSpaces;
	}
	
	/**
	 * Builds the ID from bytes 0, 1 and 2 of the key's MD2 hash, placed into bits 0-7, 8-15 and
	 * 16-23. The top byte is always 0x71. A hash starting 12 34 56 gives 0x71563412. If the hash
	 * is 3 bytes or shorter, the result is 0x71000000.
	 */
	static final int calculateKeyID(String Key) {
		byte[] bKey = bytesOfString(Key);
		byte[] BHash = digestToByteArray128(SBMD.hashMD2(bKey, bKey != null ? bKey.length : 0));
		int result = 0;
		if ((BHash != null ? BHash.length : 0) > 3) {
			result = ((BHash[1] & 255) << 8) | ((BHash[2] & 255) << 16) | (BHash[0] & 255);
		}
		return result | 0x71000000;
	}

    /**
     *
     * Sets the license key in runtime.
     *
     * @param Key the license key.
     */
	public static final void setLicenseKey(byte[] Key) throws EElLicenseError {
		EnumSet<TSBLicenseType> Packages = EnumSet.noneOf(TSBLicenseType.class);
		EnumSet<TSBLicenseType> TrialPackages = EnumSet.noneOf(TSBLicenseType.class);
		EnumSet<TSBLicenseType> OpenPackages = EnumSet.noneOf(TSBLicenseType.class);
		byte[] IV1 = new byte[0];
		byte[] IV2 = new byte[0];
		byte[] IV3 = new byte[0];
		byte[] IV4 = new byte[0];
		Date Expires = null, Created = null; String Company = "";
		boolean Automatic = false;
		SetLicenseKeyCalled = true;
		
		String stringKey = stringOfBytes(Key);
		if (!SBRevokedKeys.isKeyRevoked(stringKey)) {
			
			String[] Company_arr; byte[][] IV1_arr; byte[][] IV2_arr; byte[][] IV3_arr; byte[][] IV4_arr;
			// One-element arrays carry processKey's out values back and are unpacked right after
			// the call.
			Company_arr = new String[1]; system.fpc_initialize_array_unicodestring(Company_arr, 0); Company_arr[0] = Company;
			IV1_arr = new byte[1][]; system.fpc_initialize_array_dynarr(IV1_arr, 0); IV1_arr[0] = IV1;
			IV2_arr = new byte[1][]; system.fpc_initialize_array_dynarr(IV2_arr, 0); IV2_arr[0] = IV2;
			IV3_arr = new byte[1][]; system.fpc_initialize_array_dynarr(IV3_arr, 0); IV3_arr[0] = IV3;
			IV4_arr = new byte[1][]; system.fpc_initialize_array_dynarr(IV4_arr, 0); IV4_arr[0] = IV4;
			Date[] Created_arr = {Created}; Date[] Expires_arr = {Expires}; boolean[] Automatic_arr = {Automatic};
			
			boolean processKey = processKey(stringKey, Company_arr, IV1_arr, IV2_arr, IV3_arr, IV4_arr, TrialPackages, OpenPackages, Created_arr, Expires_arr, Automatic_arr);
			Company = Company_arr[0]; IV1 = IV1_arr[0]; IV2 = IV2_arr[0]; IV3 = IV3_arr[0]; IV4 = IV4_arr[0];
			Created = Created_arr[0]; Expires = Expires_arr[0]; Automatic = Automatic_arr[0];
			
			if (!processKey) {
				throw new EElLicenseError("Provided license key is invalid or is valid for version of ObnoRix, other than current one. Please check that the license key is pasted correctly and your license covers current ObnoRix version.");
			}
			// License only grows. Trial and open packages are added to what earlier calls granted,
			// and nothing is removed. This merge happens before the expiry check, so the packages
			// of an expired key are already in License when the exception is thrown.
			EnumSet<TSBLicenseType> set1 = License.clone();
			set1.addAll(TrialPackages);
			EnumSet<TSBLicenseType> set2 = set1.clone();
			set2.addAll(OpenPackages);
			system.fpc_enumset_copy(set2, License);
			// A non-positive OA date means the key has no expiry. Otherwise the key counts as
			// expired only when the current time is strictly later than Expires.
			if ((dateTimeToOADate(Expires) > 0) && !(dateTimeToOADate(new Date()) <= dateTimeToOADate(Expires))) {
				LicenseKeyExpired = true;
				throw new EElLicenseError("Time-limited ObnoRix license key has expired. Please use evaluation license key to continue evaluation.");
			}
			ExpDay = Expires.getTime();
			CompanyName = Company;
			UserName = Company;
			// Constant5 is 1 only when processKey reported at least one trial package.
			if (!TrialPackages.equals(EnumSet.noneOf(TSBLicenseType.class))) {
				Constant5 = 1;
				String[] UserName_arr; UserName_arr = new String[1]; system.fpc_initialize_array_unicodestring(UserName_arr, 0); UserName_arr[0] = UserName;
				system.fpc_unicodestr_concat(UserName_arr, Company, " ");
				UserName = UserName_arr[0];
			} else Constant5 = 0;
			// Packs IV2[0..3] big-endian, so IV2 = 01 02 03 04 gives 0x01020304. Constant2 packs
			// IV1 the same way. Both arrays need at least 4 bytes.
			Constant1 = ((IV2[1] & 255) << 16) | ((IV2[0] & 255) << 24) | ((IV2[2] & 255) << 8) | (IV2[3] & 255);
			Constant2 = ((IV1[1] & 255) << 16) | ((IV1[0] & 255) << 24) | ((IV1[2] & 255) << 8) | (IV1[3] & 255);
			// Constant3 and Constant4 are overwritten only when an SSL client or server package is
			// licensed; otherwise they keep their previous contents. The copies need at least 37
			// bytes in IV3 and 25 bytes in IV4.
			if (License.contains(TSBLicenseType.ltSSLC) || License.contains(TSBLicenseType.ltSSLS)) {
				for (int I = 0; I <= 36; I++) {
					Constant3[I] = (byte) (IV3[I] & 255);
				}
				for (int I = 0; I <= 24; I++) {
					Constant4[I] = (byte) (IV4[I] & 255);
				}
			}
		}
	}
}
