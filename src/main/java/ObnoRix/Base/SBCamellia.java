/*
 * Implements a 128-bit block cipher with the Camellia layout. A key schedule turns a 16-, 24- or
 * 32-byte key into whitening keys KW, round keys K and FL-layer keys KE inside a
 * TSBCamelliaExpandedKey, and encryptBlock runs one block through them. Every 64-bit value is an
 * int[2] with the less significant word at index 0, and 128-bit key material is an int[4] ordered
 * the same way. The round function camelliaF reads the S-box tables, and the key schedule also
 * reads the Sigma constants; the static initializer fills both before any call. Decryption reuses
 * encryptBlock: expandKeyForDecryption builds the encryption schedule and then reverses the order
 * of its subkeys.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBCamellia
{
	/**
	 * Four 256-entry substitution tables, indexed by an unsigned byte in camelliaF; their contents
	 * come only from the static initializer.
	 */
	static byte[] SBOX1 = new byte[256];
	static byte[] SBOX2 = new byte[256];
	static byte[] SBOX3 = new byte[256];
	static byte[] SBOX4 = new byte[256];
	/**
	 * Six two-word constants used as round keys to camelliaF while expandKeyForEncryption derives
	 * KA (Sigma1 to Sigma4) and KB (Sigma5 and Sigma6).
	 */
	static int[] Sigma1 = new int[2];
	static int[] Sigma2 = new int[2];
	static int[] Sigma3 = new int[2];
	static int[] Sigma4 = new int[2];
	static int[] Sigma5 = new int[2];
	static int[] Sigma6 = new int[2];


	/**
	 * Fills the tables once at class load, so every method finds them ready; each S-box call
	 * supplies 256 entries and each Sigma call two words.
	 */
	static
	{
		system.fpc_tcon_byte_array_from_string("\u7082\u2cec\ub327\uc0e5\ue485\u5735\uea0c\uae41\u23ef\u6b93\u4519\ua521\ued0e\u4f4e\u1d65\u92bd\u86b8\uaf8f\u7ceb\u1fce\u3e30\udc5f\u5ec5\u0b1a\ua6e1\u39ca\ud547\u5d3d\ud901\u5ad6\u5156\u6c4d\u8b0d\u9a66\ufbcc\ub02d\u7412\u2b20\uf0b1\u8499\udf4c\ucbc2\u347e\u7605\u6db7\ua931\ud117\u04d7\u1458\u3a61\ude1b\u111c\u320f\u9c16\u5318\uf222\ufe44\ucfb2\uc3b5\u7a91\u2408\ue8a8\u60fc\u6950\uaad0\ua07d\ua189\u6297\u545b\u1e95\ue0ff\u64d2\u10c4\u0048\ua3f7\u75db\u8a03\ue6da\u093f\udd94\u875c\u8302\ucd4a\u9033\u7367\uf6f3\u9d7f\ubfe2\u529b\ud826\uc837\uc63b\u8196\u6f4b\u13be\u632e\ue979\ua78c\u9f6e\ubc8e\u29f5\uf9b6\u2ffd\ub459\u7898\u066a\ue746\u71ba\ud425\uab42\u88a2\u8dfa\u7207\ub955\uf8ee\uac0a\u3649\u2a68\u3c38\uf1a4\u4028\ud37b\ubbc9\u43c1\u15e3\uadf4\u77c7\u809e", SBCamellia.SBOX1, 0, 256);
		system.fpc_tcon_byte_array_from_string("\ue005\u58d9\u674e\u81cb\uc90b\uae6a\ud518\u5d82\u46df\ud627\u8a32\u4b42\udb1c\u9e9c\u3aca\u257b\u0d71\u5f1f\uf8d7\u3e9d\u7c60\ub9be\ubc8b\u1634\u4dc3\u7295\uab8e\uba7a\ub302\ub4ad\ua2ac\ud89a\u171a\u35cc\uf799\u615a\ue824\u5640\ue163\u0933\ubf98\u9785\u68fc\uec0a\uda6f\u5362\ua32e\u08af\u28b0\u74c2\ubd36\u2238\u641e\u392c\ua630\ue544\ufd88\u9f65\u876b\uf423\u4810\ud151\uc0f9\ud2a0\u55a1\u41fa\u4313\uc42f\ua8b6\u3c2b\uc1ff\uc8a5\u2089\u0090\u47ef\ueab7\u1506\ucdb5\u127e\ubb29\u0fb8\u0704\u9b94\u2166\ue6ce\uede7\u3bfe\u7fc5\ua437\ub14c\u916e\u8d76\u032d\ude96\u267d\uc65c\ud3f2\u4f19\u3fdc\u791d\u52eb\uf36d\u5efb\u69b2\uf031\u0cd4\ucf8c\ue275\ua94a\u5784\u1145\u1bf5\ue40e\u73aa\uf1dd\u5914\u6c92\u54d0\u7870\ue349\u8050\ua7f6\u7793\u8683\u2ac7\u5be9\uee8f\u013d", SBCamellia.SBOX2, 0, 256);
		system.fpc_tcon_byte_array_from_string("\u3841\u1676\ud993\u60f2\u72c2\uab9a\u7506\u57a0\u91f7\ub5c9\ua28c\ud290\uf607\ua727\u8eb2\u49de\u435c\ud7c7\u3ef5\u8f67\u1f18\u6eaf\u2fe2\u850d\u53f0\u9c65\ueaa3\uae9e\uec80\u2d6b\ua82b\u36a6\uc586\u4d33\ufd66\u5896\u3a09\u9510\u78d8\u42cc\uef26\ue561\u1a3f\u3b82\ub6db\ud498\ue88b\u02eb\u0a2c\u1db0\u6f8d\u880e\u1987\u4e0b\ua90c\u7911\u7f22\ue759\ue1da\u3dc8\u1204\u7454\u307e\ub428\u5568\u50be\ud0c4\u31cb\u2aad\u0fca\u70ff\u3269\u0862\u0024\ud1fb\ubaed\u4581\u736d\u849f\uee4a\uc32e\uc101\ue625\u4899\ub9b3\u7bf9\ucebf\udf71\u29cd\u6c13\u649b\u639d\uc04b\ub7a5\u895f\ub117\uf4bc\ud346\ucf37\u5e47\u94fa\ufc5b\u97fe\u5aac\u3c4c\u0335\uf323\ub85d\u6a92\ud521\u4451\uc67d\u3983\udcaa\u7c77\u5605\u1ba4\u1534\u1e1c\uf852\u2014\ue9bd\udde4\ua1e0\u8af1\ud67a\ubbe3\u404f", SBCamellia.SBOX3, 0, 256);
		system.fpc_tcon_byte_array_from_string("\u702c\ub3c0\ue457\ueaae\u236b\u45a5\ued4f\u1d92\u86af\u7c1f\u3edc\u5e0b\ua639\ud55d\ud95a\u516c\u8b9a\ufbb0\u742b\uf084\udfcb\u3476\u6da9\ud104\u143a\ude11\u329c\u53f2\ufecf\uc37a\u24e8\u6069\uaaa0\ua162\u541e\ue064\u1000\ua375\u8ae6\u09dd\u8783\ucd90\u73f6\u9dbf\u52d8\uc8c6\u816f\u1363\ue9a7\u9fbc\u29f9\u2fb4\u7806\ue771\ud4ab\u888d\u72b9\uf8ac\u362a\u3cf1\u40d3\ubb43\u15ad\u7780\u82ec\u27e5\u8535\u0c41\uef93\u1921\u0e4e\u65bd\ub88f\uebce\u305f\uc51a\ue1ca\u473d\u01d6\u564d\u0d66\ucc2d\u1220\ub199\u4cc2\u7e05\ub731\u17d7\u5861\u1b1c\u0f16\u1822\u44b2\ub591\u08a8\ufc50\ud07d\u8997\u5b95\uffd2\uc448\uf7db\u03da\u3f94\u5c02\u4a33\u67f3\u7fe2\u9b26\u373b\u964b\ube2e\u798c\u6e8e\uf5b6\ufd59\u986a\u46ba\u2542\ua2fa\u0755\uee0a\u4968\u38a4\u287b\uc9c1\ue3f4\uc79e", SBCamellia.SBOX4, 0, 256);
		system.fpc_tcon_cardinal_array_from_string("\u3bcc\u908b\ua09e\u667f", SBCamellia.Sigma1, 0, 2);
		system.fpc_tcon_cardinal_array_from_string("\u4caa\u73b2\ub67a\ue858", SBCamellia.Sigma2, 0, 2);
		system.fpc_tcon_cardinal_array_from_string("\ue94f\u82be\uc6ef\u372f", SBCamellia.Sigma3, 0, 2);
		system.fpc_tcon_cardinal_array_from_string("\uf1d3\u6f1c\u54ff\u53a5", SBCamellia.Sigma4, 0, 2);
		system.fpc_tcon_cardinal_array_from_string("\ude68\u2d1d\u10e5\u27fa", SBCamellia.Sigma5, 0, 2);
		system.fpc_tcon_cardinal_array_from_string("\ub3e6\uc1fd\ub056\u88c2", SBCamellia.Sigma6, 0, 2);
	}


	/**
	 * Round function: XORs the two-word input with a two-word key, passes each of the eight bytes
	 * through an S-box, and mixes the eight results into two output words written to R. input[1]
	 * is the more significant word, so its top byte goes through SBOX1 first.
	 */
	static final void camelliaF(final int[] input, final int[] KE, final int[] R)
	{
		int k0, k1;

		k0 = KE[(int)0];
		final int X0 = input[(int)0] ^ k0;

		k1 = KE[(int)1];
		final int X1 = input[(int)1] ^ k1;

		// Masking with 0xff turns the signed byte into 0..255, so each T holds one unsigned byte;
		// the short cast leaves that value unchanged.
		final int T0 = (short)(((SBCamellia.SBOX1[(int)((X1 >>> 24) & 0xff)]) & 0xff) & 0xff);
		final int T1 = (short)(((SBCamellia.SBOX2[(int)((X1 >>> 16) & 0xff)]) & 0xff) & 0xff);
		final int T2 = (short)(((SBCamellia.SBOX3[(int)((X1 >>> 8) & 0xff)]) & 0xff) & 0xff);
		final int T3 = (short)(((SBCamellia.SBOX4[(int)(X1 & 0xff)]) & 0xff) & 0xff);
		final int T4 = (short)(((SBCamellia.SBOX2[(int)((X0 >>> 24) & 0xff)]) & 0xff) & 0xff);
		final int T5 = (short)(((SBCamellia.SBOX3[(int)((X0 >>> 16) & 0xff)]) & 0xff) & 0xff);
		final int T6 = (short)(((SBCamellia.SBOX4[(int)((X0 >>> 8) & 0xff)]) & 0xff) & 0xff);
		final int T7 = (short)(((SBCamellia.SBOX1[(int)(X0 & 0xff)]) & 0xff) & 0xff);

		// Each output byte XORs a fixed subset of five or six substituted bytes, so one changed
		// input byte spreads to several output bytes.
		final int Y0 = T0 ^ T2 ^ T3 ^ T5 ^ T6 ^ T7;
		final int Y1 = T0 ^ T1 ^ T3 ^ T4 ^ T6 ^ T7;
		final int Y2 = T0 ^ T1 ^ T2 ^ T4 ^ T5 ^ T7;
		final int Y3 = T1 ^ T2 ^ T3 ^ T4 ^ T5 ^ T6;
		final int Y4 = T0 ^ T1 ^ T5 ^ T6 ^ T7;
		final int Y5 = T1 ^ T2 ^ T4 ^ T6 ^ T7;
		final int Y6 = T2 ^ T3 ^ T4 ^ T5 ^ T7;
		final int Y7 = T0 ^ T3 ^ T4 ^ T5 ^ T6;

		// Y0..Y3 are packed high to low into R[1], the more significant word, and Y4..Y7 into
		// R[0].
		R[(int)0] = (int)(((int)Y6 << 8) | ((int)Y7) | ((int)Y5 << 16) | ((int)Y4 << 24));
		R[(int)1] = (int)(((int)Y2 << 8) | ((int)Y3) | ((int)Y1 << 16) | ((int)Y0 << 24));
	}


	/**
	 * Keyed FL layer: the new low word is low ^ rotl1(high & KE[1]), then the new high word is
	 * high ^ (newLow | KE[0]). Both input words are read into locals before R is written, which
	 * lets encryptBlock pass the same array as input and R.
	 */
	static final void camelliaFL(final int[] input, final int[] KE, final int[] R)
	{
		final int x1 = input[1];
		final int x2 = input[0];
		final int k1 = KE[1];
		final int k2 = KE[0];
		final int k = ((x1) & (k1));
		// (k << 1) | (k >>> 31) rotates k left by one bit within 32 bits, e.g. 0x80000001 becomes
		// 0x00000003.
		final int z = ((x2) ^ (((k << 1) | ((int)(k) >>> 31))));
		final int y = (x1) ^ (z | k2);
		R[0] = z;
		R[1] = y;
	}


	/**
	 * Undoes camelliaFL with the same key pair by reversing its two steps in opposite order: it
	 * first recovers the high word as high ^ (low | KE[0]), then the low word. As in camelliaFL,
	 * all reads precede the writes, so input and R may be one array.
	 */
	static final void camelliaFLInv(final int[] input, final int[] KE, final int[] R)
	{
		final int y1 = input[1];
		final int y2 = input[0];
		final int k1 = KE[1];
		final int k2 = KE[0];
		final int x = (y1) ^ ((y2) | k2);
		final int k = ((x) & (k1));
		final int z = (y2) ^ (((k << 1) | ((int)(k) >>> 31)));
		R[0] = z;
		R[1] = x;
	}


	// Rotates the 128-bit value held in four words left by Bits
	static final void camelliaROL(final int[] input, final int Bits)
	{
		// Negative counts are raised by 128 until non-negative and then reduced mod 128, so -1
		// becomes 127 and 130 becomes 2.
		int BB = Bits;
		while (BB < 0)
			BB += 128;
		BB = BB % 128;
		// The count splits into whole-word moves (Ints, 0..3) and a bit shift within words (BB,
		// 0..31); e.g. 45 gives Ints 1 and BB 13.
		final int Ints = BB >>> 5;
		BB = BB & 31;
		final int[] Res = new int[4];
		int i = -1;
		// The zero-bit case needs its own loop because Java masks int shift counts to five bits,
		// so >>> (32 - 0) would not clear the word and the OR would mix two words together.
		if (BB != 0)
			do
			{
				++i;
				// Word i takes the word Ints places below it shifted left, plus the top BB bits of
				// the word one further below; with index 0 least significant this is a left
				// rotation, e.g. for 45, Res[0] = input[3] << 13 | input[2] >>> 19.
				Res[(int)i] = ((int)(input[(int)((i + 3 - Ints) % 4L)] >>> (32 - BB)) | (input[(int)((i + 4 - Ints) % 4L)] << BB));
			}
			while (!(i == 3));
		else
			do
			{
				++i;
				Res[(int)i] = input[(int)((i + 4 - Ints) % 4L)];
			}
			while (!(i == 3));

		// Res goes back into input; the key schedule reads its arrays afterwards and depends on
		// them being rotated in place, so rotations accumulate across calls.
		system.fpc_copy_shallow_array(Res, input, -1, -1);
	}


	/**
	 * Exchanges the contents of two two-word arrays via a temporary, leaving each array object in
	 * its slot, so the expanded key's slots keep their identity while their subkeys trade places.
	 */
	static final void camelliaSWAP(final int[] input, final int[] other)
	{
		int[] Tmp;

		Tmp = new int[2];
		system.fpc_copy_shallow_array(input, Tmp, -1, -1);
		system.fpc_copy_shallow_array(other, input, -1, -1);
		system.fpc_copy_shallow_array(Tmp, other, -1, -1);
	}


	/**
	 * Encrypts one 128-bit block in place: B0..B3 each carry one 32-bit word in element 0 and
	 * receive the output words. LongKey selects 24 rounds instead of 18 and must be true exactly
	 * when the schedule came from a 24- or 32-byte key, since only that path fills K[18..23],
	 * KE[4] and KE[5]. With a schedule from expandKeyForDecryption the same call decrypts.
	 */
	public static final void encryptBlock(final int[] B0, final int[] B1, final int[] B2, final int[] B3,
		final TSBCamelliaExpandedKey Key, final boolean LongKey)
	{
		int[] R;
		int[] D1;
		int[] D2;

		R = new int[2];
		D1 = new int[2];
		D2 = new int[2];

		// Each word is byte-reversed, e.g. 0x11223344 becomes 0x44332211; D1 is the left 64-bit
		// half with B0 as its high word, D2 the right half built from B2 and B3.
		D1[0] = B1[0] << 24 | (B1[0] >>> 8 & 0xff00) | (B1[0] >>> 24) | (B1[0] << 8 & 0xff0000);
		D1[1] = B0[0] << 24 | (B0[0] >>> 8 & 0xff00) | (B0[0] >>> 24) | (B0[0] << 8 & 0xff0000);
		D2[0] = B3[0] << 24 | (B3[0] >>> 8 & 0xff00) | (B3[0] >>> 24) | (B3[0] << 8 & 0xff0000);
		D2[1] = B2[0] << 24 | (B2[0] >>> 8 & 0xff00) | (B2[0] >>> 24) | (B2[0] << 8 & 0xff0000);

		// Input whitening with KW[0] and KW[1] before the first round.
		D1[0] ^= Key.KW[0][0];
		D1[1] ^= Key.KW[0][1];
		D2[0] ^= Key.KW[1][0];
		D2[1] ^= Key.KW[1][1];

		// Each round feeds one half through camelliaF with the next round key and XORs the result
		// into the other half, alternating D1 and D2, so the halves swap roles without copying.
		camelliaF(D1, Key.K[0], R);
		D2[0] = D2[0] ^ R[0];
		D2[1] = D2[1] ^ R[1];
		camelliaF(D2, Key.K[1], R);
		D1[0] = D1[0] ^ R[0];
		D1[1] = D1[1] ^ R[1];
		camelliaF(D1, Key.K[2], R);
		D2[0] = D2[0] ^ R[0];
		D2[1] = D2[1] ^ R[1];
		camelliaF(D2, Key.K[3], R);
		D1[0] = D1[0] ^ R[0];
		D1[1] = D1[1] ^ R[1];
		camelliaF(D1, Key.K[4], R);
		D2[0] = D2[0] ^ R[0];
		D2[1] = D2[1] ^ R[1];
		camelliaF(D2, Key.K[5], R);
		D1[0] = D1[0] ^ R[0];
		D1[1] = D1[1] ^ R[1];

		// After every six rounds the left half goes through FL and the right through FLInv, each
		// with its own KE pair, overwriting the half directly.
		camelliaFL(D1, Key.KE[0], D1);
		camelliaFLInv(D2, Key.KE[1], D2);

		camelliaF(D1, Key.K[6], R);
		D2[0] = D2[0] ^ R[0];
		D2[1] = D2[1] ^ R[1];
		camelliaF(D2, Key.K[7], R);
		D1[0] = D1[0] ^ R[0];
		D1[1] = D1[1] ^ R[1];
		camelliaF(D1, Key.K[8], R);
		D2[0] = D2[0] ^ R[0];
		D2[1] = D2[1] ^ R[1];
		camelliaF(D2, Key.K[9], R);
		D1[0] = D1[0] ^ R[0];
		D1[1] = D1[1] ^ R[1];
		camelliaF(D1, Key.K[10], R);
		D2[0] = D2[0] ^ R[0];
		D2[1] = D2[1] ^ R[1];
		camelliaF(D2, Key.K[11], R);
		D1[0] = D1[0] ^ R[0];
		D1[1] = D1[1] ^ R[1];

		camelliaFL(D1, Key.KE[2], D1);
		camelliaFLInv(D2, Key.KE[3], D2);

		camelliaF(D1, Key.K[12], R);
		D2[0] = D2[0] ^ R[0];
		D2[1] = D2[1] ^ R[1];
		camelliaF(D2, Key.K[13], R);
		D1[0] = D1[0] ^ R[0];
		D1[1] = D1[1] ^ R[1];
		camelliaF(D1, Key.K[14], R);
		D2[0] = D2[0] ^ R[0];
		D2[1] = D2[1] ^ R[1];
		camelliaF(D2, Key.K[15], R);
		D1[0] = D1[0] ^ R[0];
		D1[1] = D1[1] ^ R[1];
		camelliaF(D1, Key.K[16], R);
		D2[0] = D2[0] ^ R[0];
		D2[1] = D2[1] ^ R[1];
		camelliaF(D2, Key.K[17], R);
		D1[0] = D1[0] ^ R[0];
		D1[1] = D1[1] ^ R[1];

		// The third FL layer and rounds 19 to 24 run only for long keys.
		if (LongKey)
		{
			camelliaFL(D1, Key.KE[4], D1);
			camelliaFLInv(D2, Key.KE[5], D2);

			camelliaF(D1, Key.K[18], R);
			D2[0] = D2[0] ^ R[0];
			D2[1] = D2[1] ^ R[1];
			camelliaF(D2, Key.K[19], R);
			D1[0] = D1[0] ^ R[0];
			D1[1] = D1[1] ^ R[1];
			camelliaF(D1, Key.K[20], R);
			D2[0] = D2[0] ^ R[0];
			D2[1] = D2[1] ^ R[1];
			camelliaF(D2, Key.K[21], R);
			D1[0] = D1[0] ^ R[0];
			D1[1] = D1[1] ^ R[1];
			camelliaF(D1, Key.K[22], R);
			D2[0] = D2[0] ^ R[0];
			D2[1] = D2[1] ^ R[1];
			camelliaF(D2, Key.K[23], R);
			D1[0] = D1[0] ^ R[0];
			D1[1] = D1[1] ^ R[1];
		}

		// Output whitening crosses over: KW[2] goes to D2 and KW[3] to D1, because the halves are
		// emitted swapped.
		D2[0] = D2[0] ^ Key.KW[2][0];
		D2[1] = D2[1] ^ Key.KW[2][1];
		D1[0] = D1[0] ^ Key.KW[3][0];
		D1[1] = D1[1] ^ Key.KW[3][1];

		// D2 is written out first, undoing the last round's implicit swap, and each word is
		// byte-reversed back to the input order.
		B0[0] = D2[1] << 24 | (D2[1] >>> 8 & 0xff00) | (D2[1] >>> 24) | (D2[1] << 8 & 0xff0000);
		B1[0] = D2[0] << 24 | (D2[0] >>> 8 & 0xff00) | (D2[0] >>> 24) | (D2[0] << 8 & 0xff0000);
		B2[0] = D1[1] << 24 | (D1[1] >>> 8 & 0xff00) | (D1[1] >>> 24) | (D1[1] << 8 & 0xff0000);
		B3[0] = D1[0] << 24 | (D1[0] >>> 8 & 0xff00) | (D1[0] >>> 24) | (D1[0] << 8 & 0xff0000);
	}


	/**
	 * Fills EKey from a 16-, 24- or 32-byte key and returns true; a null key or any other length
	 * returns false and leaves EKey untouched. KL and KR hold the key, KA and KB are derived from
	 * them, and subkeys are copied out as 64-bit slices of these values under growing rotations.
	 */
	public static final boolean expandKeyForEncryption(final byte[] Key, final TSBCamelliaExpandedKey EKey)
	{
		boolean result = false;
		int[] KL, KR, KA, KB;
		int[] D1, D2, R;

		KL = new int[4];
		KR = new int[4];
		KA = new int[4];
		KB = new int[4];
		D1 = new int[2];
		D2 = new int[2];
		R = new int[2];

		if ((Key != null ? Key.length : 0) == 16 || (Key != null ? Key.length : 0) == 24 || (Key != null ? Key.length : 0) == 32)
		{
			// Key bytes are read big-endian, so Key[0..3] become KL[3], the most significant word.
			KL[0] = (int)((int)(Key[12] & 0xff) << 24) | (int)((int)(Key[13] & 0xff) << 16) | (int)((int)(Key[14] & 0xff) << 8) | ((int)((int)(Key[15] & 0xff)));
			KL[1] = (int)((int)(Key[8] & 0xff) << 24) | (int)((int)(Key[9] & 0xff) << 16) | (int)((int)(Key[10] & 0xff) << 8) | ((int)((int)(Key[11] & 0xff)));
			KL[2] = (int)((int)(Key[4] & 0xff) << 24) | (int)((int)(Key[5] & 0xff) << 16) | (int)((int)(Key[6] & 0xff) << 8) | ((int)((int)(Key[7] & 0xff)));
			KL[3] = (int)((int)(Key[0] & 0xff) << 24) | (int)((int)(Key[1] & 0xff) << 16) | (int)((int)(Key[2] & 0xff) << 8) | ((int)((int)(Key[3] & 0xff)));

			if ((Key != null ? Key.length : 0) == 16)
			{
				// With 16 bytes KR is cleared, so the XORs with KR below leave KL unchanged.
				KR[0] = 0;
				KR[1] = 0;
				KR[2] = 0;
				KR[3] = 0;
			}
			else if ((Key != null ? Key.length : 0) == 24)
			{
				// A 24-byte key fills the upper half of KR from bytes 16..23 and sets the lower
				// half to its bitwise complement, e.g. KR[2] = 0x01234567 gives KR[0] =
				// 0xFEDCBA98.
				KR[2] = (int)((int)(Key[20] & 0xff) << 24) | (int)((int)(Key[21] & 0xff) << 16) | (int)((int)(Key[22] & 0xff) << 8) | ((int)((int)(Key[23] & 0xff)));
				KR[3] = (int)((int)(Key[16] & 0xff) << 24) | (int)((int)(Key[17] & 0xff) << 16) | (int)((int)(Key[18] & 0xff) << 8) | ((int)((int)(Key[19] & 0xff)));
				KR[0] = ~KR[2];
				KR[1] = ~KR[3];
			}
			else if ((Key != null ? Key.length : 0) == 32)
			{
				KR[0] = (int)((int)(Key[28] & 0xff) << 24) | (int)((int)(Key[29] & 0xff) << 16) | (int)((int)(Key[30] & 0xff) << 8) | ((int)((int)(Key[31] & 0xff)));
				KR[1] = (int)((int)(Key[24] & 0xff) << 24) | (int)((int)(Key[25] & 0xff) << 16) | (int)((int)(Key[26] & 0xff) << 8) | ((int)((int)(Key[27] & 0xff)));
				KR[2] = (int)((int)(Key[20] & 0xff) << 24) | (int)((int)(Key[21] & 0xff) << 16) | (int)((int)(Key[22] & 0xff) << 8) | ((int)((int)(Key[23] & 0xff)));
				KR[3] = (int)((int)(Key[16] & 0xff) << 24) | (int)((int)(Key[17] & 0xff) << 16) | (int)((int)(Key[18] & 0xff) << 8) | ((int)((int)(Key[19] & 0xff)));
			}

			// KA comes from four camelliaF rounds over KL ^ KR with Sigma1 to Sigma4 as keys,
			// XORing KL back in after the second round.
			D1[0] = KL[2] ^ KR[2];
			D1[1] = KL[3] ^ KR[3];
			D2[0] = KL[0] ^ KR[0];
			D2[1] = KL[1] ^ KR[1];

			camelliaF(D1, SBCamellia.Sigma1, R);

			D2[0] = D2[0] ^ R[0];
			D2[1] = D2[1] ^ R[1];

			camelliaF(D2, SBCamellia.Sigma2, R);

			D1[0] = D1[0] ^ R[0];
			D1[1] = D1[1] ^ R[1];

			D1[0] = D1[0] ^ KL[2];
			D1[1] = D1[1] ^ KL[3];
			D2[0] = D2[0] ^ KL[0];
			D2[1] = D2[1] ^ KL[1];

			camelliaF(D1, SBCamellia.Sigma3, R);

			D2[0] = D2[0] ^ R[0];
			D2[1] = D2[1] ^ R[1];

			camelliaF(D2, SBCamellia.Sigma4, R);

			D1[0] = D1[0] ^ R[0];
			D1[1] = D1[1] ^ R[1];

			// D1 stays the upper half of KA and D2 the lower.
			KA[0] = D2[0];
			KA[1] = D2[1];
			KA[2] = D1[0];
			KA[3] = D1[1];

			// KB applies two more rounds, with Sigma5 and Sigma6, to KR ^ KA; only the 24- and
			// 32-byte branch reads it.
			D1[0] = KR[2] ^ KA[2];
			D1[1] = KR[3] ^ KA[3];
			D2[0] = KR[0] ^ KA[0];
			D2[1] = KR[1] ^ KA[1];

			camelliaF(D1, SBCamellia.Sigma5, R);

			D2[0] = D2[0] ^ R[0];
			D2[1] = D2[1] ^ R[1];

			camelliaF(D2, SBCamellia.Sigma6, R);

			D1[0] = D1[0] ^ R[0];
			D1[1] = D1[1] ^ R[1];

			KB[0] = D2[0];
			KB[1] = D2[1];
			KB[2] = D1[0];
			KB[3] = D1[1];

			// Each slot takes the upper 64 bits from words 2 and 3 or the lower from words 0 and
			// 1, element 0 getting the less significant word. Rotations act in place and add up:
			// at its successive reads KL is rotated by 15, 45, 60, 77, 94 and 111 in total, and KA
			// by 15, 30, 45, 60, 94 and 111, so reordering these calls changes the subkeys.
			if ((Key != null ? Key.length : 0) == 16)
			{
				EKey.KW[0][0] = KL[2];
				EKey.KW[0][1] = KL[3];
				EKey.KW[1][0] = KL[0];
				EKey.KW[1][1] = KL[1];

				EKey.K[0][0] = KA[2];
				EKey.K[0][1] = KA[3];
				EKey.K[1][0] = KA[0];
				EKey.K[1][1] = KA[1];
				camelliaROL(KL, 15);
				camelliaROL(KA, 15);
				EKey.K[2][0] = KL[2];
				EKey.K[2][1] = KL[3];
				EKey.K[3][0] = KL[0];
				EKey.K[3][1] = KL[1];
				EKey.K[4][0] = KA[2];
				EKey.K[4][1] = KA[3];
				EKey.K[5][0] = KA[0];
				EKey.K[5][1] = KA[1];

				camelliaROL(KA, 15);
				EKey.KE[0][0] = KA[2];
				EKey.KE[0][1] = KA[3];
				EKey.KE[1][0] = KA[0];
				EKey.KE[1][1] = KA[1];

				camelliaROL(KL, 30);
				EKey.K[6][0] = KL[2];
				EKey.K[6][1] = KL[3];
				EKey.K[7][0] = KL[0];
				EKey.K[7][1] = KL[1];
				camelliaROL(KA, 15);
				EKey.K[8][0] = KA[2];
				EKey.K[8][1] = KA[3];
				camelliaROL(KL, 15);
				camelliaROL(KA, 15);
				// K[8] uses only the upper half of KA and K[9] only the lower half of KL.
				EKey.K[9][0] = KL[0];
				EKey.K[9][1] = KL[1];
				EKey.K[10][0] = KA[2];
				EKey.K[10][1] = KA[3];
				EKey.K[11][0] = KA[0];
				EKey.K[11][1] = KA[1];

				camelliaROL(KL, 17);
				EKey.KE[2][0] = KL[2];
				EKey.KE[2][1] = KL[3];
				EKey.KE[3][0] = KL[0];
				EKey.KE[3][1] = KL[1];
				camelliaROL(KL, 17);
				camelliaROL(KA, 34);
				EKey.K[12][0] = KL[2];
				EKey.K[12][1] = KL[3];
				EKey.K[13][0] = KL[0];
				EKey.K[13][1] = KL[1];
				EKey.K[14][0] = KA[2];
				EKey.K[14][1] = KA[3];
				EKey.K[15][0] = KA[0];
				EKey.K[15][1] = KA[1];

				camelliaROL(KL, 17);
				camelliaROL(KA, 17);
				EKey.K[16][0] = KL[2];
				EKey.K[16][1] = KL[3];
				EKey.K[17][0] = KL[0];
				EKey.K[17][1] = KL[1];
				EKey.KW[2][0] = KA[2];
				EKey.KW[2][1] = KA[3];
				EKey.KW[3][0] = KA[0];
				EKey.KW[3][1] = KA[1];
			}
			else
			{
				// All four values feed this branch; cumulative rotations at the reads are KR 15,
				// 30, 60, 94; KA 15, 45, 77, 94; KB 30, 60, 111; KL 45, 60, 77, 111.
				EKey.KW[0][0] = KL[2];
				EKey.KW[0][1] = KL[3];
				EKey.KW[1][0] = KL[0];
				EKey.KW[1][1] = KL[1];

				EKey.K[0][0] = KB[2];
				EKey.K[0][1] = KB[3];
				EKey.K[1][0] = KB[0];
				EKey.K[1][1] = KB[1];
				camelliaROL(KR, 15);
				camelliaROL(KA, 15);
				EKey.K[2][0] = KR[2];
				EKey.K[2][1] = KR[3];
				EKey.K[3][0] = KR[0];
				EKey.K[3][1] = KR[1];
				EKey.K[4][0] = KA[2];
				EKey.K[4][1] = KA[3];
				EKey.K[5][0] = KA[0];
				EKey.K[5][1] = KA[1];
				camelliaROL(KR, 15);

				EKey.KE[0][0] = KR[2];
				EKey.KE[0][1] = KR[3];
				EKey.KE[1][0] = KR[0];
				EKey.KE[1][1] = KR[1];
				camelliaROL(KB, 30);

				EKey.K[6][0] = KB[2];
				EKey.K[6][1] = KB[3];
				EKey.K[7][0] = KB[0];
				EKey.K[7][1] = KB[1];
				camelliaROL(KL, 45);
				EKey.K[8][0] = KL[2];
				EKey.K[8][1] = KL[3];
				EKey.K[9][0] = KL[0];
				EKey.K[9][1] = KL[1];
				camelliaROL(KA, 30);
				EKey.K[10][0] = KA[2];
				EKey.K[10][1] = KA[3];
				EKey.K[11][0] = KA[0];
				EKey.K[11][1] = KA[1];

				camelliaROL(KL, 15);
				EKey.KE[2][0] = KL[2];
				EKey.KE[2][1] = KL[3];
				EKey.KE[3][0] = KL[0];
				EKey.KE[3][1] = KL[1];
				camelliaROL(KR, 30);
				camelliaROL(KB, 30);
				EKey.K[12][0] = KR[2];
				EKey.K[12][1] = KR[3];
				EKey.K[13][0] = KR[0];
				EKey.K[13][1] = KR[1];
				EKey.K[14][0] = KB[2];
				EKey.K[14][1] = KB[3];
				EKey.K[15][0] = KB[0];
				EKey.K[15][1] = KB[1];

				camelliaROL(KL, 17);
				EKey.K[16][0] = KL[2];
				EKey.K[16][1] = KL[3];
				EKey.K[17][0] = KL[0];
				EKey.K[17][1] = KL[1];
				camelliaROL(KA, 32);
				EKey.KE[4][0] = KA[2];
				EKey.KE[4][1] = KA[3];
				EKey.KE[5][0] = KA[0];
				EKey.KE[5][1] = KA[1];

				camelliaROL(KR, 34);
				camelliaROL(KA, 17);
				EKey.K[18][0] = KR[2];
				EKey.K[18][1] = KR[3];
				EKey.K[19][0] = KR[0];
				EKey.K[19][1] = KR[1];
				EKey.K[20][0] = KA[2];
				EKey.K[20][1] = KA[3];
				EKey.K[21][0] = KA[0];
				EKey.K[21][1] = KA[1];
				camelliaROL(KL, 34);
				EKey.K[22][0] = KL[2];
				EKey.K[22][1] = KL[3];
				EKey.K[23][0] = KL[0];
				EKey.K[23][1] = KL[1];
				camelliaROL(KB, 51);
				EKey.KW[2][0] = KB[2];
				EKey.KW[2][1] = KB[3];
				EKey.KW[3][0] = KB[0];
				EKey.KW[3][1] = KB[1];
			}

			// Set only after every slot this key length uses has been written.
			result = true;
		}

		return result;
	}


	/**
	 * Builds the encryption schedule and reverses it so encryptBlock run with it inverts
	 * encryption: the whitening pairs trade places, round keys swap end for end, and the FL key
	 * pairs are reversed. A null key or bad length returns false from the encryption schedule and
	 * no swaps happen.
	 */
	public static final boolean expandKeyForDecryption(final byte[] Key, final TSBCamelliaExpandedKey EKey)
	{
		boolean result = false;

		result = expandKeyForEncryption(Key, EKey);
		if (result)
		{
			// Long keys swap K[0..23] and KE[0..5]; 16-byte keys only K[0..17] and KE[0..3], the
			// slots their encryption schedule fills.
			if ((Key != null ? Key.length : 0) != 16)
			{
				camelliaSWAP(EKey.KW[0], EKey.KW[2]);
				camelliaSWAP(EKey.KW[1], EKey.KW[3]);

				camelliaSWAP(EKey.K[0], EKey.K[23]);
				camelliaSWAP(EKey.K[1], EKey.K[22]);
				camelliaSWAP(EKey.K[2], EKey.K[21]);
				camelliaSWAP(EKey.K[3], EKey.K[20]);
				camelliaSWAP(EKey.K[4], EKey.K[19]);
				camelliaSWAP(EKey.K[5], EKey.K[18]);
				camelliaSWAP(EKey.K[6], EKey.K[17]);
				camelliaSWAP(EKey.K[7], EKey.K[16]);
				camelliaSWAP(EKey.K[8], EKey.K[15]);
				camelliaSWAP(EKey.K[9], EKey.K[14]);
				camelliaSWAP(EKey.K[10], EKey.K[13]);
				camelliaSWAP(EKey.K[11], EKey.K[12]);

				// Reversing KE pairs moves the key of the last FLInv into the first FL slot and
				// vice versa, matching how encryptBlock applies FL to D1 and FLInv to D2.
				camelliaSWAP(EKey.KE[0], EKey.KE[5]);
				camelliaSWAP(EKey.KE[1], EKey.KE[4]);
				camelliaSWAP(EKey.KE[2], EKey.KE[3]);
			}
			else
			{
				camelliaSWAP(EKey.KW[0], EKey.KW[2]);
				camelliaSWAP(EKey.KW[1], EKey.KW[3]);

				camelliaSWAP(EKey.K[0], EKey.K[17]);
				camelliaSWAP(EKey.K[1], EKey.K[16]);
				camelliaSWAP(EKey.K[2], EKey.K[15]);
				camelliaSWAP(EKey.K[3], EKey.K[14]);
				camelliaSWAP(EKey.K[4], EKey.K[13]);
				camelliaSWAP(EKey.K[5], EKey.K[12]);
				camelliaSWAP(EKey.K[6], EKey.K[11]);
				camelliaSWAP(EKey.K[7], EKey.K[10]);
				camelliaSWAP(EKey.K[8], EKey.K[9]);

				camelliaSWAP(EKey.KE[0], EKey.KE[3]);
				camelliaSWAP(EKey.KE[1], EKey.KE[2]);
			}
		}

		return result;
	}

}
