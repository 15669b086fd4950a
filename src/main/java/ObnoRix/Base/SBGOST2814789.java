/*
 * GOST 28147-89 block-cipher helpers and key wrapping on top of them. Each cipher method creates a
 * fresh TElGOST, sets the key (and the IV where used) and the mode, runs the whole buffer through
 * once, and frees the cipher in a finally block. The wrap and unwrap routines pair a MAC from
 * gost28147IMIT with ECB encryption of a 32-byte content key. The CryptoPro variants first derive
 * a per-UKM key-encrypting key through keyDiversifyCryptoPro. Output buffers and sizes travel in
 * single-element arrays: callers preallocate WCEK[0], CEK_MAC[0], CEK[0] or DKEK[0], and on return
 * the size slots hold the byte count written or needed.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBGOST2814789 {

	static final int C1 = android.R.attr.hand_minute;
	static final int C2 = android.R.attr.cacheColorHint;

	/* Modes */
	public static final int GOSTMode_ECB = 0;
	public static final int GOSTMode_OFB = 1;
	public static final int GOSTMode_CFB = 2;
	public static final int GOSTMode_CBC = 3;

	// Block size in bytes minus one, used as an alignment mask
	static final byte c_GOST_BlockSize_1 = 7;

	/* ********************************************************************* */
	static final byte[] encryptECB(byte[] K, byte[] D) {
		byte[] result = SBUtils.emptyArray();
		TElGOST GOST;
		// ECB works only on whole 8-byte blocks, so the length is masked with 7; for example 20 &
		// 7 = 4 returns the empty array, while 32 & 7 = 0 proceeds. A null D counts as length 0
		// and passes the check.
		if (((((D != null) ? D.length : 0) & c_GOST_BlockSize_1) == 0)) {
			GOST = new TElGOST();
			try {
				GOST.setKey(K);
				GOST.setMode(GOSTMode_ECB);
				{
					byte[][] tempResult = new byte[1][];
					system.fpc_initialize_array_dynarr(tempResult, 0);
					tempResult[0] = result;
					// The output is sized to the input length before encryptBuf writes into it.
					// The holder array lets the callee replace the reference, and the result is
					// read back out of slot 0.
					SBUtils.setLength(tempResult, ((D != null) ? D.length : 0));
					result = tempResult[0];
				}
				{
					byte[][] tempResult = new byte[1][];
					system.fpc_initialize_array_dynarr(tempResult, 0);
					tempResult[0] = result;
					GOST.encryptBuf(D, tempResult);
					result = tempResult[0];
				}
			} finally {
				{
					Object[] tempArray = new Object[] { GOST };
					// This runs in finally so the cipher object is released even when setKey or
					// encryptBuf throws.
					SBUtils.freeAndNil(tempArray);
					GOST = (TElGOST) tempArray[0];
				}
			}
		}
		return result;
	}

	static final byte[] decryptECB(byte[] K, byte[] E) {
		byte[] result = SBUtils.emptyArray();
		TElGOST GOST;
		// Same whole-block rule as encryptECB; a ciphertext that is not a multiple of 8 bytes
		// yields the empty array, not an exception.
		if (((((E != null) ? E.length : 0) & c_GOST_BlockSize_1) == 0)) {
			GOST = new TElGOST();
			try {
				GOST.setKey(K);
				GOST.setMode(GOSTMode_ECB);
				{
					byte[][] tempResult = new byte[1][];
					system.fpc_initialize_array_dynarr(tempResult, 0);
					tempResult[0] = result;
					SBUtils.setLength(tempResult, ((E != null) ? E.length : 0));
					result = tempResult[0];
				}
				{
					byte[][] tempResult = new byte[1][];
					system.fpc_initialize_array_dynarr(tempResult, 0);
					tempResult[0] = result;
					GOST.decryptBuf(E, tempResult);
					result = tempResult[0];
				}
			} finally {
				{
					Object[] tempArray = new Object[] { GOST };
					SBUtils.freeAndNil(tempArray);
					GOST = (TElGOST) tempArray[0];
				}
			}
		}
		return result;
	}

	static final byte[] encryptCFB(byte[] IV, byte[] K, byte[] D) {
		byte[] result = SBUtils.emptyArray();
		TElGOST GOST;
		// Unlike the ECB methods there is no length check here, and the output is sized to exactly
		// the input length.
		GOST = new TElGOST();
		try {
			GOST.setKey(K);
			// The IV must be set together with the key before the buffer is processed, because CFB
			// chains every block from it.
			GOST.setIV(IV);
			GOST.setMode(GOSTMode_CFB);
			{
				byte[][] tempResult = new byte[1][];
				system.fpc_initialize_array_dynarr(tempResult, 0);
				tempResult[0] = result;
				SBUtils.setLength(tempResult, ((D != null) ? D.length : 0));
				result = tempResult[0];
			}
			{
				byte[][] tempResult = new byte[1][];
				system.fpc_initialize_array_dynarr(tempResult, 0);
				tempResult[0] = result;
				GOST.encryptBuf(D, tempResult);
				result = tempResult[0];
			}
		} finally {
			{
				Object[] tempArray = new Object[] { GOST };
				SBUtils.freeAndNil(tempArray);
				GOST = (TElGOST) tempArray[0];
			}
		}
		return result;
	}

	static final byte[] decryptCFB(byte[] IV, byte[] K, byte[] E) {
		byte[] result = SBUtils.emptyArray();
		TElGOST GOST;
		GOST = new TElGOST();
		try {
			GOST.setKey(K);
			GOST.setIV(IV);
			GOST.setMode(GOSTMode_CFB);
			{
				byte[][] tempResult = new byte[1][];
				system.fpc_initialize_array_dynarr(tempResult, 0);
				tempResult[0] = result;
				SBUtils.setLength(tempResult, ((E != null) ? E.length : 0));
				result = tempResult[0];
			}
			{
				byte[][] tempResult = new byte[1][];
				system.fpc_initialize_array_dynarr(tempResult, 0);
				tempResult[0] = result;
				GOST.decryptBuf(E, tempResult);
				result = tempResult[0];
			}
		} finally {
			{
				Object[] tempArray = new Object[] { GOST };
				SBUtils.freeAndNil(tempArray);
				GOST = (TElGOST) tempArray[0];
			}
		}
		return result;
	}

	/**
	 * Computes a GOST imitovstavka Hash of a data buffer D
	 */
	public static final byte[] gost28147IMIT(byte[] IV, byte[] K, byte[] D) {
		byte[] result = SBUtils.emptyArray();
		TElGOST GOST;
		GOST = new TElGOST();
		try {
			GOST.setKey(K);
			GOST.setIV(IV);
			// Reset comes after key and IV are set, so the MAC runs from that configuration.
			// mac_Block is then fed the whole buffer from offset 0.
			GOST.reset();
			GOST.mac_Block(D, 0, ((D != null) ? D.length : 0));
			{
				byte[][] tempResult = new byte[1][];
				system.fpc_initialize_array_dynarr(tempResult, 0);
				tempResult[0] = result;
				SBUtils.setLength(tempResult, 4);
				result = tempResult[0];
			}
			{
				byte[][] tempResult = new byte[1][];
				system.fpc_initialize_array_dynarr(tempResult, 0);
				// A freshly initialized holder receives the finalized MAC, and its contents become
				// the result. Callers in this class use only the first 4 bytes.
				GOST.mac_Finalize(32, tempResult);
				result = tempResult[0];
			}
		} finally {
			{
				Object[] tempArray = new Object[] { GOST };
				SBUtils.freeAndNil(tempArray);
				GOST = (TElGOST) tempArray[0];
			}
		}
		return result;
	}

	/* ********************************************************************* */
	/* CRYPTO-PRO Diversifying and shrouding key functions */
	/* ********************************************************************* */
	/**
	 * Generates diversified GOST key.
	 * 
	 * @param UKM  - UKM
	 * @param KEK  - key-encrypting key
	 * @param DKEK - pointer to buffer to receive diversified key
	 * @param DKEKSize - expected size of received diversified key buffer
	 * @returns Success returns true if the operation was successful
	 */
	static public final boolean keyDiversifyCryptoPro(byte[] UKM, byte[] KEK, byte[][] DKEK, int[] DKEKSize) {
		boolean result = false;
		byte[] Key = new byte[0];
		byte[] IV = new byte[0];
		byte[] E = new byte[0];
		byte[] K = new byte[0];
		{
			byte[][] tempResult = new byte[1][];
			system.fpc_initialize_array_dynarr(tempResult, 0);
			tempResult[0] = E;
			SBUtils.setLength(tempResult, 0);
			E = tempResult[0];
		}
		{
			byte[][] tempResult = new byte[1][];
			system.fpc_initialize_array_dynarr(tempResult, 0);
			tempResult[0] = K;
			SBUtils.setLength(tempResult, 0);
			K = tempResult[0];
		}
		result = false;
		// Requires an 8-byte UKM and a 32-byte KEK; anything else, including null, sets DKEKSize
		// to 0 and returns false.
		if ((((((UKM != null) ? UKM.length : 0) == 8) && ((((KEK != null) ? KEK.length : 0) == 32))))) {
			// When the caller's buffer is too small, the method returns false and reports the
			// needed size of 32 so the caller can retry.
			if ((DKEKSize[0] >= 32)) {
				int i;
				int j;
				int S1;
				int S2;
				result = true;
				// Works on a copy because K is overwritten in every round, and the caller's KEK
				// must stay unchanged.
				K = SBUtils.cloneArray(KEK);
				{
					byte[][] tempResult = new byte[1][];
					system.fpc_initialize_array_dynarr(tempResult, 0);
					tempResult[0] = Key;
					SBUtils.setLength(tempResult, 32);
					Key = tempResult[0];
				}
				{
					byte[][] tempResult = new byte[1][];
					system.fpc_initialize_array_dynarr(tempResult, 0);
					tempResult[0] = IV;
					SBUtils.setLength(tempResult, 8);
					IV = tempResult[0];
				}
				// Runs eight rounds, i = 0..7, and each round consumes one UKM byte.
				i = -1;
				do {
					i++;
					S1 = 0;
					S2 = 0;
					j = -1;
					do {
						j++;
						// Bit j of UKM[i] decides which sum takes key word j. For example, UKM[i]
						// = 0x05 has bits 0 and 2 set, so words 0 and 2 go into S1 and words 1, 3,
						// 4, 5, 6 and 7 go into S2.
						if ((((UKM[i] & (int) 0xFF) & (int) 0xFF) & (1 << (int) j)) == 0) {
							// 32 bit LE integer
							int Tr = (((((int) ((K[(j << 2)] & (int) 0xff) & (int) 0xff))) | ((int) ((((K[(j << 2)
									+ 1] & (int) 0xff) & (int) 0xff) << 8))) | ((int) ((((K[(j << 2) + 2] & (int) 0xff)
											& (int) 0xff) << 16))))); // 24Bit
							Tr = Tr + ((int) (((K[(j << 2) + 3] & (int) 0xff) & (int) 0xff) << 24)); // 32Bit
							S2 = S2 + Tr;
						} else {
							int Tr = (((((int) ((K[(j << 2)] & (int) 0xff) & (int) 0xff))) | ((int) ((((K[(j << 2)
									+ 1] & (int) 0xff) & (int) 0xff) << 8))) | ((int) ((((K[(j << 2) + 2] & (int) 0xff)
											& (int) 0xff) << 16))))); // 24Bit
							Tr = Tr + ((int) (((K[(j << 2) + 3] & (int) 0xff) & (int) 0xff) << 24)); // 32Bit
							S1 = S1 + Tr;
						}
					} while (!(j >= 7));
					// The round IV is S1 followed by S2, each written low byte first.
					IV[0] = (byte) (S1 & 0xFF);
					IV[1] = (byte) ((S1 >>> 8) & 0xFF);
					IV[2] = (byte) ((S1 >>> 16) & 0xFF);
					IV[3] = (byte) ((S1 >>> 24) & 0xFF);
					IV[4] = (byte) (S2 & 0xFF);
					IV[5] = (byte) ((S2 >>> 8) & 0xFF);
					IV[6] = (byte) ((S2 >>> 16) & 0xFF);
					IV[7] = (byte) ((S2 >>> 24) & 0xFF);
					{
						// K is CFB-encrypted under itself with the round IV, and the first 32
						// bytes become the key for the next round.
						byte[] temp = encryptCFB(IV, K, K);
						SBUtils.sbMove(temp, 0, K, 0, 32);
					}
				} while (!(i >= 7));
				// DKEK[0] must already hold at least 32 bytes, because the result is copied in
				// rather than allocated here.
				SBUtils.sbMove(K, 0, DKEK[0], 0, 32);
				DKEKSize[0] = 32;
			} else {
				DKEKSize[0] = 32;
			}
		} else {
			DKEKSize[0] = 0;
		}
		return result;
	}

	/**
	 * Shrouds/wraps GOST key.
	 * 
	 * @param UKM  - UKM
	 * @param CEK      - key to shroud
	 * @param KEK      - key-encrypting key
	 * @param WCEK - pointer to buffer to receive shrouded key
	 * @param WCEKSize - expected size of receive buffer
	 * @param CEK_MAC  - pointer to buffer to receive Imitovstavka
	 * @param CEKMACSize - expected size of CEK_MAC buffer
	 * @returns true if operation was successful, false otherwise
	 */
	static public final boolean keyWrap28147(byte[] UKM, byte[] CEK, byte[] KEK, byte[][] WCEK, int[] WCEKSize,
            byte[][] CEK_MAC, int[] CEKMACSize) {
		boolean result = false;
		byte[] MAC = new byte[0];
		byte[] ECEK = new byte[0];
		{
			byte[][] tempResult = new byte[1][];
			system.fpc_initialize_array_dynarr(tempResult, 0);
			tempResult[0] = MAC;
			SBUtils.setLength(tempResult, 0);
			MAC = tempResult[0];
		}
		{
			byte[][] tempResult = new byte[1][];
			system.fpc_initialize_array_dynarr(tempResult, 0);
			tempResult[0] = ECEK;
			SBUtils.setLength(tempResult, 0);
			ECEK = tempResult[0];
		}
		result = false;
		// Content key and KEK must both be 32 bytes and UKM 8; otherwise both sizes are zeroed and
		// false is returned.
		if ((((((((UKM != null) ? UKM.length : 0) == 8) && ((((CEK != null) ? CEK.length : 0) == 32)))
				&& ((((KEK != null) ? KEK.length : 0) == 32))))))
		{
			// Needs 32 bytes for the wrapped key and 4 for the MAC; the else branch reports these
			// sizes and leaves result false.
			if (((WCEKSize[0] >= 32) && (CEKMACSize[0] >= 4))) {
				result = true;
				// The MAC is taken over the plaintext CEK under the KEK with UKM as the IV, so
				// unwrap can verify it after decryption.
				MAC = gost28147IMIT(UKM, KEK, CEK);
				// 32 bytes are four whole blocks, so the ECB length check always passes here.
				ECEK = encryptECB(KEK, CEK);
				// Only the first 4 bytes of the MAC are delivered to the caller.
				SBUtils.sbMove(MAC, 0, CEK_MAC[0], 0, 4);
				SBUtils.sbMove(ECEK, 0, WCEK[0], 0, 32);
				WCEKSize[0] = 32;
				CEKMACSize[0] = 4;
			} else {
				WCEKSize[0] = 32;
				CEKMACSize[0] = 4;
			}
		} else {
			WCEKSize[0] = 0;
			CEKMACSize[0] = 0;
		}
		return result;
	}

	/**
	 * Cancels GOST key shrouding and checks its integrity.
	 * 
	 * @param UKM  - UKM
	 * @param WCEK     - shrouded key
	 * @param KEK  - key-encrypting key
	 * @param CEK_MAC  - Imitovstavka
	 * @param CEK  - pointer to buffer to receive unshrouded key
	 * @param CEKSize  - expected size of received key buffer
	 * @returns true if operation was successful, false otherwise
	 */
	static public final boolean keyUnwrap28147(byte[] UKM, byte[] WCEK, byte[] KEK, byte[] CEK_MAC, byte[][] CEK,
			int[] CEKSize) {
		boolean result = false;
		byte[] MAC = new byte[0];
		byte[] DCEK = new byte[0];
		{
			byte[][] tempResult = new byte[1][];
			system.fpc_initialize_array_dynarr(tempResult, 0);
			tempResult[0] = MAC;
			SBUtils.setLength(tempResult, 0);
			MAC = tempResult[0];
		}
		{
			byte[][] tempResult = new byte[1][];
			system.fpc_initialize_array_dynarr(tempResult, 0);
			tempResult[0] = DCEK;
			SBUtils.setLength(tempResult, 0);
			DCEK = tempResult[0];
		}
		result = false;
		// The checks cover UKM, wrapped key and MAC lengths; the KEK length is passed on to
		// decryptECB as given.
		if ((((((((UKM != null) ? UKM.length : 0) == 8) && ((((WCEK != null) ? WCEK.length : 0) == 32)))
				&& ((((CEK_MAC != null) ? CEK_MAC.length : 0) == 4)))))) {
			if ((CEKSize[0] >= 32)) {
				result = true;
				// The key is decrypted first and its MAC recomputed with the same UKM and KEK;
				// only a matching MAC lets the key reach the caller.
				DCEK = decryptECB(KEK, WCEK);
				MAC = gost28147IMIT(UKM, KEK, DCEK);
				if (!SBUtils.compareMem(MAC, CEK_MAC)) {
					result = false;
					// On a MAC mismatch CEK[0] is left untouched and a zero size is reported.
					CEKSize[0] = 0;
				} else {
					SBUtils.sbMove(DCEK, 0, CEK[0], 0, 32);
					CEKSize[0] = 32;
				}
			} else {
				result = false;
				// A too-small buffer reports the needed 32 bytes and returns false, matching the
				// other size-probe branches.
				CEKSize[0] = 32;
			}
		} else {
			result = false;
			CEKSize[0] = 0;
		}
		return result;
	}

	/**
	 * Generates shrouded GOST key.
	 * 
	 * @param UKM  - UKM
	 * @param CEK      - key to shroud
	 * @param KEK      - key-encrypting key
	 * @param WCEK - pointer to buffer to receive shrouded key
	 * @param WCEKSize - expected size of receive buffer
	 * @param CEK_MAC  - pointer to buffer to receive Imitovstavka
	 * @param CEKMACSize - expected size of CEK_MAC buffer
	 * @returns true if operation was successful, false otherwise
	 */
	static public final boolean keyWrapCryptoPro(byte[] UKM, byte[] CEK, byte[] KEK, byte[][] WCEK, int[] WCEKSize,
			byte[][] CEK_MAC, int[] CEKMACSize) {
		boolean result = false;
		byte[] DKEK = new byte[0];
		byte[] MAC = new byte[0];
		byte[] ECEK = new byte[0];
		{
			byte[][] tempResult = new byte[1][];
			system.fpc_initialize_array_dynarr(tempResult, 0);
			tempResult[0] = DKEK;
			SBUtils.setLength(tempResult, 0);
			DKEK = tempResult[0];
		}
		{
			byte[][] tempResult = new byte[1][];
			system.fpc_initialize_array_dynarr(tempResult, 0);
			tempResult[0] = MAC;
			SBUtils.setLength(tempResult, 0);
			MAC = tempResult[0];
		}
		{
			byte[][] tempResult = new byte[1][];
			system.fpc_initialize_array_dynarr(tempResult, 0);
			tempResult[0] = ECEK;
			SBUtils.setLength(tempResult, 0);
			ECEK = tempResult[0];
		}
		result = false;
		if ((((((((UKM != null) ? UKM.length : 0) == 8) && ((((CEK != null) ? CEK.length : 0) == 32)))
				&& ((((KEK != null) ? KEK.length : 0) == 32))))))
		{
			if ((WCEKSize[0] >= 32) && (CEKMACSize[0] >= 4)) {
				result = true;
				{
					byte[][] tempResult = new byte[1][];
					system.fpc_initialize_array_dynarr(tempResult, 0);
					tempResult[0] = DKEK;
					// DKEK is allocated to 32 bytes because keyDiversifyCryptoPro copies into the
					// buffer it is given.
					SBUtils.setLength(tempResult, 32);
					DKEK = tempResult[0];
				}
				{
					int i = 32;
					byte[][] tempResult = new byte[1][];
					system.fpc_initialize_array_dynarr(tempResult, 0);
					tempResult[0] = DKEK;
					int[] tempResult2 = new int[] { i };
					// A capacity of 32 satisfies the diversifier's size check. Its return value
					// replaces result, so a diversify failure makes this whole call fail.
					result = keyDiversifyCryptoPro(UKM, KEK, tempResult, tempResult2);
					DKEK = tempResult[0];
					i = tempResult2[0];
				}
				if (!result) {
					WCEKSize[0] = 0;
					CEKMACSize[0] = 0;
				} else {
					// Identical to keyWrap28147 except that the diversified key replaces the KEK
					// for both MAC and encryption.
					MAC = gost28147IMIT(UKM, DKEK, CEK);
					ECEK = encryptECB(DKEK, CEK);
					SBUtils.sbMove(MAC, 0, CEK_MAC[0], 0, 4);
					SBUtils.sbMove(ECEK, 0, WCEK[0], 0, 32);
					WCEKSize[0] = 32;
					CEKMACSize[0] = 4;
				}
			} else {
				WCEKSize[0] = 32;
				CEKMACSize[0] = 4;
			}
		} else {
			WCEKSize[0] = 0;
			CEKMACSize[0] = 0;
		}
		return result;
	}

	/**
	 * Cancels GOST key shrouding and checks its integrity.
	 * 
	 * @param UKM  - UKM
	 * @param WCEK     - shrouded key
	 * @param KEK  - shroudng key
	 * @param CEK_MAC  - Imitovstavka
	 * @param CEK  - pointer to buffer to receive unshrouded key
	 * @param CEKSize  - expected size of received key
	 * @returns success return true if the operation was successful
	 */
	static public final boolean keyUnwrapCryptoPro(byte[] UKM, byte[] WCEK, byte[] KEK, byte[] CEK_MAC, byte[][] CEK,
			int[] CEKSize) {
		boolean result = false;
		byte[] DKEK = new byte[0];
		byte[] MAC = new byte[0];
		byte[] DCEK = new byte[0];
		{
			byte[][] tempResult = new byte[1][];
			system.fpc_initialize_array_dynarr(tempResult, 0);
			tempResult[0] = DKEK;
			SBUtils.setLength(tempResult, 0);
			DKEK = tempResult[0];
		}
		{
			byte[][] tempResult = new byte[1][];
			system.fpc_initialize_array_dynarr(tempResult, 0);
			tempResult[0] = MAC;
			SBUtils.setLength(tempResult, 0);
			MAC = tempResult[0];
		}
		{
			byte[][] tempResult = new byte[1][];
			system.fpc_initialize_array_dynarr(tempResult, 0);
			tempResult[0] = DCEK;
			SBUtils.setLength(tempResult, 0);
			DCEK = tempResult[0];
		}
		result = false;
		if ((((((((UKM != null) ? UKM.length : 0) == 8) && ((((WCEK != null) ? WCEK.length : 0) == 32)))
				&& ((((CEK_MAC != null) ? CEK_MAC.length : 0) == 4)))))) {
			if (CEKSize[0] >= 32) {
				result = true;
				{
					byte[][] tempResult = new byte[1][];
					system.fpc_initialize_array_dynarr(tempResult, 0);
					tempResult[0] = DKEK;
					SBUtils.setLength(tempResult, 32);
					DKEK = tempResult[0];
				}
				{
					int i = 32;
					byte[][] tempResult = new byte[1][];
					system.fpc_initialize_array_dynarr(tempResult, 0);
					tempResult[0] = DKEK;
					int[] tempResult2 = new int[] { i };
					// The same UKM must be used here as in keyWrapCryptoPro, or the derived key
					// differs and the MAC check fails.
					result = keyDiversifyCryptoPro(UKM, KEK, tempResult, tempResult2);
					DKEK = tempResult[0];
					i = tempResult2[0];
				}
				if (!result) {
					CEKSize[0] = 0;
				} else {
					// Decryption and MAC verification use the derived key, as in keyUnwrap28147.
					DCEK = decryptECB(DKEK, WCEK);
					MAC = gost28147IMIT(UKM, DKEK, DCEK);
					if (!SBUtils.compareMem(MAC, CEK_MAC)) {
						result = false;
						CEKSize[0] = 0;
					} else {
						SBUtils.sbMove(DCEK, 0, CEK[0], 0, 32);
						CEKSize[0] = 32;
					}
				}
			} else {
				result = false;
				CEKSize[0] = 32;
			}
		} else {
			result = false;
			CEKSize[0] = 0;
		}
		return result;
	}

}
