/*
 * Computes MD5 and MD2 digests of byte data, either in one call over a whole buffer or step by
 * step through a context that is initialized, fed any number of times and then finalized. Every
 * MD5 path passes 64-byte blocks to internalMD5, which updates four 32-bit state words held in
 * one-element arrays. The incremental MD2 path passes 16-byte blocks to md2ProcessBlock, while the
 * one-shot MD2 routine does its own block loop. The MD2 code reads the static tables S and
 * Padding, which the static initializer builds. Each digest comes back as a TMessageDigest128
 * holding four ints, A to D.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

/**
 * Has only static members; all changing state lives in the caller's context objects or in local
 * arrays.
 */
public final class SBMD {
	/**
	 * Indexed by pad length: entries 1 to 16 each hold that many bytes whose value equals the
	 * index, so Padding[5] is five bytes of 5. Entry 0 is not filled by initializePadding.
	 */
	static byte[][] Padding;
	/**
	 * A 256-entry byte substitution table used by each MD2 step, both in the state mixing and in
	 * the checksum update. Every index is masked to 0..255 before the lookup.
	 */
	static byte[] S;


	static {
		byte[][] paddingHolder = new byte[17][];
		system.fpc_initialize_array_dynarr(paddingHolder, 0);
		// The 17-slot outer array must be assigned before initializePadding runs at the end of
		// this block, because that method resizes and writes each slot.
		Padding = paddingHolder;
		S = new byte[256];
		// Fills all 256 bytes of S from the packed string constant.
		system.fpc_tcon_byte_array_from_string("\u292e\u43c9\ua2d8\u7c01\u3d36\u54a1\uecf0\u0613\u62a7\u05f3\uc0c7\u738c\u9893\u2bd9\ubc4c\u82ca\u1e9b\u573c\ufdd4\ue016\u6742\u6f18\u8a17\ue512\ube4e\uc4d6\uda9e\ude49\ua0fb\uf58e\ubb2f\uee7a\ua968\u7991\u15b2\u073f\u94c2\u1089\u0b22\u5f21\u807f\u5d9a\u5a90\u3227\u353e\ucce7\ubff7\u9703\uff19\u30b3\u48a5\ub5d1\ud75e\u922a\uac56\uaac6\u4fb8\u38d2\u96a4\u7db6\u76fc\u6be2\u9c74\u04f1\u459d\u7059\u6471\u8720\u865b\ucf65\ue62d\ua802\u1b60\u25ad\uaeb0\ub9f6\u1c46\u6169\u3440\u7e0f\u5547\ua323\udd51\uaf3a\uc35c\uf9ce\ubac5\uea26\u2c53\u0d6e\u8528\u8409\ud3df\ucdf4\u4181\u4d52\u6adc\u37c8\u6cc1\uabfa\u24e1\u7b08\u0cbd\ub14a\u7888\u958b\ue363\ue86d\ue9cb\ud5fe\u3b00\u1d39\uf2ef\ub70e\u6658\ud0e4\ua677\u72f8\ueb75\u4b0a\u3144\u50b4\u8fed\u1f1a\udb99\u8d33\u9f11\u8314", (byte[]) S, (int) 0, 256);
		initializePadding();
	}


	/**
	 * Builds Padding[1] through Padding[16]. i starts at 1, is decremented to 0 and then
	 * incremented at the top of each pass, so the passes see i = 1, 2, ..., 16 and stop once i
	 * reaches 16. Each pass sizes slot i to i bytes and fills it with the byte value i.
	 */
	final static void initializePadding() {
		int i = 1;
		i--;
		do {
			i++;
			byte[][] paddingHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(paddingHolder, 0);
			// setLength works on a holder, so the holder carries the current slot in and the
			// resized array back out, and that array is then stored back into slot i.
			paddingHolder[0] = Padding[i];
			SBUtils.setLength(paddingHolder, i);
			Padding[i] = paddingHolder[0];
			SBUtils.fillChar(Padding[i], (int) (i), (byte) (i & 0xff), (int) 0);
		} while (i < 16);
	}


	// One MD5 compression step over a 16-word block; A..D hold the state in and out.
	public static final void internalMD5(int[] Chunk, int[] A, int[] B, int[] C, int[] D) {
		// The incoming words are saved so they can be added back after all 64 steps. Chunk must
		// hold at least 16 words, and A to D at least one element each.
		int SA = A[0];
		int SB = B[0];
		int SC = C[0];
		int SD = D[0];
		
		// First round, 16 steps. Each step adds the selector (B and C) or (not B and D), the next
		// message word in order 0 to 15 and a fixed constant. It then rotates left by 7, 12, 17 or
		// 22 in turn and adds the following word. The target cycles A, D, C, B, and the argument
		// roles rotate with it. Int addition wraps modulo 2^32, which this arithmetic relies on.
		int bv = B[0];
		int tmp1 = (~bv) & (D[0]);
		A[0] = (int)((bv & (C[0]) | tmp1) + (Chunk[0]) + (-680876936) + (A[0]));
		int tmp2 = (A[0]);
		A[0] = (int)((tmp2 << (7) | tmp2 >>> 25) + (B[0]));
		
		int tmp3 = (A[0]);
		int tmp4 = (~tmp3) & (C[0]);
		D[0] = (int)((tmp3 & (B[0]) | tmp4) + (Chunk[1]) + (-389564586) + (D[0]));
		int tmp5 = (D[0]);
		D[0] = (int)((tmp5 << (12) | tmp5 >>> 20) + (A[0]));
		
		int tmp6 = (D[0]);
		int tmp7 = (~tmp6) & (B[0]);
		C[0] = (int)((tmp6 & (A[0]) | tmp7) + (Chunk[2]) + (606105819) + (C[0]));
		int tmp8 = (C[0]);
		C[0] = (int)((tmp8 << (17) | tmp8 >>> 15) + (D[0]));
		
		int tmp9 = (C[0]);
		int tmp10 = (~tmp9) & (A[0]);
		B[0] = (int)((tmp9 & (D[0]) | tmp10) + (Chunk[3]) + (-1044525330) + (B[0]));
		int tmp11 = (B[0]);
		B[0] = (int)((tmp11 << (22) | tmp11 >>> 10) + (C[0]));
		
		int tmp12 = (B[0]);
		int tmp13 = (~tmp12) & (D[0]);
		A[0] = (int)((tmp12 & (C[0]) | tmp13) + (Chunk[4]) + (-176418897) + (A[0]));
		int tmp14 = (A[0]);
		A[0] = (int)((tmp14 << (7) | tmp14 >>> 25) + (B[0]));
		
		int tmp15 = (A[0]);
		int tmp16 = (~tmp15) & (C[0]);
		D[0] = (int)((tmp15 & (B[0]) | tmp16) + (Chunk[5]) + (1200080426) + (D[0]));
		int tmp17 = (D[0]);
		D[0] = (int)((tmp17 << (12) | tmp17 >>> 20) + (A[0]));
		
		int tmp18 = (D[0]);
		int tmp19 = (~tmp18) & (B[0]);
		C[0] = (int)((tmp18 & (A[0]) | tmp19) + (Chunk[6]) + (-1473231341) + (C[0]));
		int tmp20 = (C[0]);
		C[0] = (int)((tmp20 << (17) | tmp20 >>> 15) + (D[0]));
		
		int tmp21 = (C[0]);
		int tmp22 = (~tmp21) & (A[0]);
		B[0] = (int)((tmp21 & (D[0]) | tmp22) + (Chunk[7]) + (-45705983) + (B[0]));
		int tmp23 = (B[0]);
		B[0] = (int)((tmp23 << (22) | tmp23 >>> 10) + (C[0]));
		
		int tmp24 = (B[0]);
		int tmp25 = (~tmp24) & (D[0]);
		A[0] = (int)((tmp24 & (C[0]) | tmp25) + (Chunk[8]) + 1770035416 + (A[0]));
		int tmp26 = (A[0]);
		A[0] = (int)((tmp26 << (7) | tmp26 >>> 25) + (B[0]));
		
		int tmp27 = (A[0]);
		int tmp28 = (~tmp27) & (C[0]);
		D[0] = (int)((tmp27 & (B[0]) | tmp28) + (Chunk[9]) + (-1958414417) + (D[0]));
		int tmp29 = (D[0]);
		D[0] = (int)((tmp29 << (12) | tmp29 >>> 20) + (A[0]));
		
		int tmp30 = (D[0]);
		int tmp31 = (~tmp30) & (B[0]);
		C[0] = (int)((tmp30 & (A[0]) | tmp31) + (Chunk[10]) + (-42063) + (C[0]));
		int tmp32 = (C[0]);
		C[0] = (int)((tmp32 << (17) | tmp32 >>> 15) + (D[0]));
		
		int tmp33 = (C[0]);
		int tmp34 = (~tmp33) & (A[0]);
		B[0] = (int)((tmp33 & (D[0]) | tmp34) + (Chunk[11]) + (-1990404162) + (B[0]));
		int tmp35 = (B[0]);
		B[0] = (int)((tmp35 << (22) | tmp35 >>> 10) + (C[0]));
		
		int tmp36 = (B[0]);
		int tmp37 = (~tmp36) & (D[0]);
		A[0] = (int)((tmp36 & (C[0]) | tmp37) + (Chunk[12]) + 1804603682 + (A[0]));
		int tmp38 = (A[0]);
		A[0] = (int)((tmp38 << (7) | tmp38 >>> 25) + (B[0]));
		
		int tmp39 = (A[0]);
		int tmp40 = (~tmp39) & (C[0]);
		D[0] = (int)((tmp39 & (B[0]) | tmp40) + (Chunk[13]) + (-40341101) + (D[0]));
		int tmp41 = (D[0]);
		D[0] = (int)((tmp41 << (12) | tmp41 >>> 20) + (A[0]));
		
		int tmp42 = (D[0]);
		int tmp43 = (~tmp42) & (B[0]);
		C[0] = (int)((tmp42 & (A[0]) | tmp43) + (Chunk[14]) + (-1502002290) + (C[0]));
		int tmp44 = (C[0]);
		C[0] = (int)((tmp44 << (17) | tmp44 >>> 15) + (D[0]));
		
		int tmp45 = (C[0]);
		int tmp46 = (~tmp45) & (A[0]);
		B[0] = (int)((tmp45 & (D[0]) | tmp46) + (Chunk[15]) + 1236535329 + (B[0]));
		int tmp47 = (B[0]);
		B[0] = (int)((tmp47 << (22) | tmp47 >>> 10) + (C[0]));
		
		// Second round. The selector now uses D to choose between B and C. Message words are taken
		// at indices 1, 6, 11, 0 and so on, each step adding 5 modulo 16, and the rotations are 5,
		// 9, 14 and 20.
		int tmp48 = (D[0]);
		int tmp49 = (~tmp48) & (C[0]);
		A[0] = (int)((tmp48 & (B[0]) | tmp49) + (Chunk[1]) + (-165796510) + (A[0]));
		int tmp50 = (A[0]);
		A[0] = (int)((tmp50 << (5) | tmp50 >>> 27) + (B[0]));
		
		int tmp51 = (C[0]);
		int tmp52 = (~tmp51) & (B[0]);
		D[0] = (int)((tmp51 & (A[0]) | tmp52) + (Chunk[6]) + (-1069501632) + (D[0]));
		int tmp53 = (D[0]);
		D[0] = (int)((tmp53 << (9) | tmp53 >>> 23) + (A[0]));
		
		int tmp54 = (B[0]);
		int tmp55 = (~tmp54) & (A[0]);
		C[0] = (int)((tmp54 & (D[0]) | tmp55) + (Chunk[11]) + 643717713 + (C[0]));
		int tmp56 = (C[0]);
		C[0] = (int)((tmp56 << (14) | tmp56 >>> 18) + (D[0]));
		
		int tmp57 = (A[0]);
		int tmp58 = (~tmp57) & (D[0]);
		B[0] = (int)((tmp57 & (C[0]) | tmp58) + (Chunk[0]) + (-373897302) + (B[0]));
		int tmp59 = (B[0]);
		B[0] = (int)((tmp59 << (20) | tmp59 >>> 12) + (C[0]));
		
		int tmp60 = (D[0]);
		int tmp61 = (~tmp60) & (C[0]);
		A[0] = (int)((tmp60 & (B[0]) | tmp61) + (Chunk[5]) + (-701558691) + (A[0]));
		int tmp62 = (A[0]);
		A[0] = (int)((tmp62 << (5) | tmp62 >>> 27) + (B[0]));
		
		int tmp63 = (C[0]);
		int tmp64 = (~tmp63) & (B[0]);
		D[0] = (int)((tmp63 & (A[0]) | tmp64) + (Chunk[10]) + 38016083 + (D[0]));
		int tmp65 = (D[0]);
		D[0] = (int)((tmp65 << (9) | tmp65 >>> 23) + (A[0]));
		
		int tmp66 = (B[0]);
		int tmp67 = (~tmp66) & (A[0]);
		C[0] = (int)((tmp66 & (D[0]) | tmp67) + (Chunk[15]) + (-660478335) + (C[0]));
		int tmp68 = (C[0]);
		C[0] = (int)((tmp68 << (14) | tmp68 >>> 18) + (D[0]));
		
		int tmp69 = (A[0]);
		int tmp70 = (~tmp69) & (D[0]);
		B[0] = (int)((tmp69 & (C[0]) | tmp70) + (Chunk[4]) + (-405537848) + (B[0]));
		int tmp71 = (B[0]);
		B[0] = (int)((tmp71 << (20) | tmp71 >>> 12) + (C[0]));
		
		int tmp72 = (D[0]);
		int tmp73 = (~tmp72) & (C[0]);
		A[0] = (int)((tmp72 & (B[0]) | tmp73) + (Chunk[9]) + 568446438 + (A[0]));
		int tmp74 = (A[0]);
		A[0] = (int)((tmp74 << (5) | tmp74 >>> 27) + (B[0]));
		
		int tmp75 = (C[0]);
		int tmp76 = (~tmp75) & (B[0]);
		D[0] = (int)((tmp75 & (A[0]) | tmp76) + (Chunk[14]) + (-1019803690) + (D[0]));
		int tmp77 = (D[0]);
		D[0] = (int)((tmp77 << (9) | tmp77 >>> 23) + (A[0]));
		
		int tmp78 = (B[0]);
		int tmp79 = (~tmp78) & (A[0]);
		C[0] = (int)((tmp78 & (D[0]) | tmp79) + (Chunk[3]) + (-187363961) + (C[0]));
		int tmp80 = (C[0]);
		C[0] = (int)((tmp80 << (14) | tmp80 >>> 18) + (D[0]));
		
		int tmp81 = (A[0]);
		int tmp82 = (~tmp81) & (D[0]);
		B[0] = (int)((tmp81 & (C[0]) | tmp82) + (Chunk[8]) + 1163531501 + (B[0]));
		int tmp83 = (B[0]);
		B[0] = (int)((tmp83 << (20) | tmp83 >>> 12) + (C[0]));
		
		int tmp84 = (D[0]);
		int tmp85 = (~tmp84) & (C[0]);
		A[0] = (int)((tmp84 & (B[0]) | tmp85) + (Chunk[13]) + (-1444681467) + (A[0]));
		int tmp86 = (A[0]);
		A[0] = (int)((tmp86 << (5) | tmp86 >>> 27) + (B[0]));
		
		int tmp87 = (C[0]);
		int tmp88 = (~tmp87) & (B[0]);
		D[0] = (int)((tmp87 & (A[0]) | tmp88) + (Chunk[2]) + (-51403784) + (D[0]));
		int tmp89 = (D[0]);
		D[0] = (int)((tmp89 << (9) | tmp89 >>> 23) + (A[0]));
		
		int tmp90 = (B[0]);
		int tmp91 = (~tmp90) & (A[0]);
		C[0] = (int)((tmp90 & (D[0]) | tmp91) + (Chunk[7]) + 1735328473 + (C[0]));
		int tmp92 = (C[0]);
		C[0] = (int)((tmp92 << (14) | tmp92 >>> 18) + (D[0]));
		
		int tmp93 = (A[0]);
		int tmp94 = (~tmp93) & (D[0]);
		B[0] = (int)((tmp93 & (C[0]) | tmp94) + (Chunk[12]) + (-1926607734) + (B[0]));
		int tmp95 = (B[0]);
		B[0] = (int)((tmp95 << (20) | tmp95 >>> 12) + (C[0]));
		
		// Third round. It uses a three-way XOR of the non-target words and message indices 5, 8,
		// 11, 14, 1 and so on, stepping by 3 modulo 16, with rotations of 4, 11, 16 and 23.
		A[0] = (int)((C[0] ^ B[0] ^ D[0]) + (Chunk[5]) + (-378558) + (A[0]));
		int tmp96 = (A[0]);
		A[0] = (int)((tmp96 << (4) | tmp96 >>> 28) + (B[0]));
		
		D[0] = (int)((B[0] ^ A[0] ^ C[0]) + (Chunk[8]) + (-2022574463) + (D[0]));
		int tmp97 = (D[0]);
		D[0] = (int)((tmp97 << (11) | tmp97 >>> 21) + (A[0]));
		
		C[0] = (int)((A[0] ^ D[0] ^ B[0]) + (Chunk[11]) + 1839030562 + (C[0]));
		int tmp98 = (C[0]);
		C[0] = (int)((tmp98 << (16) | tmp98 >>> 16) + (D[0]));
		
		B[0] = (int)((D[0] ^ C[0] ^ A[0]) + (Chunk[14]) + (-35309556) + (B[0]));
		int tmp99 = (B[0]);
		B[0] = (int)((tmp99 << (23) | tmp99 >>> 9) + (C[0]));
		
		A[0] = (int)((C[0] ^ B[0] ^ D[0]) + (Chunk[1]) + (-1530992060) + (A[0]));
		int tmp100 = (A[0]);
		A[0] = (int)((tmp100 << (4) | tmp100 >>> 28) + (B[0]));
		
		D[0] = (int)((B[0] ^ A[0] ^ C[0]) + (Chunk[4]) + 1272893353 + (D[0]));
		int tmp101 = (D[0]);
		D[0] = (int)((tmp101 << (11) | tmp101 >>> 21) + (A[0]));
		
		C[0] = (int)((A[0] ^ D[0] ^ B[0]) + (Chunk[7]) + (-155497632) + (C[0]));
		int tmp102 = (C[0]);
		C[0] = (int)((tmp102 << (16) | tmp102 >>> 16) + (D[0]));
		
		B[0] = (int)((D[0] ^ C[0] ^ A[0]) + (Chunk[10]) + (-1094730640) + (B[0]));
		int tmp103 = (B[0]);
		B[0] = (int)((tmp103 << (23) | tmp103 >>> 9) + (C[0]));
		
		A[0] = (int)((C[0] ^ B[0] ^ D[0]) + (Chunk[13]) + 681279174 + (A[0]));
		int tmp104 = (A[0]);
		A[0] = (int)((tmp104 << (4) | tmp104 >>> 28) + (B[0]));
		
		D[0] = (int)((B[0] ^ A[0] ^ C[0]) + (Chunk[0]) + (-358537222) + (D[0]));
		int tmp105 = (D[0]);
		D[0] = (int)((tmp105 << (11) | tmp105 >>> 21) + (A[0]));
		
		C[0] = (int)((A[0] ^ D[0] ^ B[0]) + (Chunk[3]) + (-722521979) + (C[0]));
		int tmp106 = (C[0]);
		C[0] = (int)((tmp106 << (16) | tmp106 >>> 16) + (D[0]));
		
		B[0] = (int)((D[0] ^ C[0] ^ A[0]) + (Chunk[6]) + 76029189 + (B[0]));
		int tmp107 = (B[0]);
		B[0] = (int)((tmp107 << (23) | tmp107 >>> 9) + (C[0]));
		
		A[0] = (int)((C[0] ^ B[0] ^ D[0]) + (Chunk[9]) + (-640364487) + (A[0]));
		int tmp108 = (A[0]);
		A[0] = (int)((tmp108 << (4) | tmp108 >>> 28) + (B[0]));
		
		D[0] = (int)((B[0] ^ A[0] ^ C[0]) + (Chunk[12]) + (-421815835) + (D[0]));
		int tmp109 = (D[0]);
		D[0] = (int)((tmp109 << (11) | tmp109 >>> 21) + (A[0]));
		
		C[0] = (int)((A[0] ^ D[0] ^ B[0]) + (Chunk[15]) + 530742520 + (C[0]));
		int tmp110 = (C[0]);
		C[0] = (int)((tmp110 << (16) | tmp110 >>> 16) + (D[0]));
		
		B[0] = (int)((D[0] ^ C[0] ^ A[0]) + (Chunk[2]) + (-995338651) + (B[0]));
		int tmp111 = (B[0]);
		B[0] = (int)((tmp111 << (23) | tmp111 >>> 9) + (C[0]));
		
		// Fourth round. It computes C xor (B or not D) with the roles rotating, takes message
		// indices 0, 7, 14, 5 and so on, stepping by 7 modulo 16, and rotates by 6, 10, 15 and 21.
		A[0] = (int)(((~(D[0]) | B[0]) ^ C[0]) + (Chunk[0]) + (-198630844) + (A[0]));
		int tmp112 = (A[0]);
		A[0] = (int)((tmp112 << (6) | tmp112 >>> 26) + (B[0]));
		
		D[0] = (int)(((~(C[0]) | A[0]) ^ B[0]) + (Chunk[7]) + 1126891415 + (D[0]));
		int tmp113 = (D[0]);
		D[0] = (int)((tmp113 << (10) | tmp113 >>> 22) + (A[0]));
		
		C[0] = (int)(((~(B[0]) | D[0]) ^ A[0]) + (Chunk[14]) + (-1416354905) + (C[0]));
		int tmp114 = (C[0]);
		C[0] = (int)((tmp114 << (15) | tmp114 >>> 17) + (D[0]));
		
		B[0] = (int)(((~(A[0]) | C[0]) ^ D[0]) + (Chunk[5]) + (-57434055) + (B[0]));
		int tmp115 = (B[0]);
		B[0] = (int)((tmp115 << (21) | tmp115 >>> 11) + (C[0]));
		
		A[0] = (int)(((~(D[0]) | B[0]) ^ C[0]) + (Chunk[12]) + 1700485571 + (A[0]));
		int tmp116 = (A[0]);
		A[0] = (int)((tmp116 << (6) | tmp116 >>> 26) + (B[0]));
		
		D[0] = (int)(((~(C[0]) | A[0]) ^ B[0]) + (Chunk[3]) + (-1894986606) + (D[0]));
		int tmp117 = (D[0]);
		D[0] = (int)((tmp117 << (10) | tmp117 >>> 22) + (A[0]));
		
		C[0] = (int)(((~(B[0]) | D[0]) ^ A[0]) + (Chunk[10]) + (-1051523) + (C[0]));
		int tmp118 = (C[0]);
		C[0] = (int)((tmp118 << (15) | tmp118 >>> 17) + (D[0]));
		
		B[0] = (int)(((~(A[0]) | C[0]) ^ D[0]) + (Chunk[1]) + (-2054922799) + (B[0]));
		int tmp119 = (B[0]);
		B[0] = (int)((tmp119 << (21) | tmp119 >>> 11) + (C[0]));
		
		A[0] = (int)(((~(D[0]) | B[0]) ^ C[0]) + (Chunk[8]) + 1873313359 + (A[0]));
		int tmp120 = (A[0]);
		A[0] = (int)((tmp120 << (6) | tmp120 >>> 26) + (B[0]));
		
		D[0] = (int)(((~(C[0]) | A[0]) ^ B[0]) + (Chunk[15]) + (-30611744) + (D[0]));
		int tmp121 = (D[0]);
		D[0] = (int)((tmp121 << (10) | tmp121 >>> 22) + (A[0]));
		
		C[0] = (int)(((~(B[0]) | D[0]) ^ A[0]) + (Chunk[6]) + (-1560198380) + (C[0]));
		int tmp122 = (C[0]);
		C[0] = (int)((tmp122 << (15) | tmp122 >>> 17) + (D[0]));
		
		B[0] = (int)(((~(A[0]) | C[0]) ^ D[0]) + (Chunk[13]) + 1309151649 + (B[0]));
		int tmp123 = (B[0]);
		B[0] = (int)((tmp123 << (21) | tmp123 >>> 11) + (C[0]));
		
		A[0] = (int)(((~(D[0]) | B[0]) ^ C[0]) + (Chunk[4]) + (-145523070) + (A[0]));
		int tmp124 = (A[0]);
		A[0] = (int)((tmp124 << (6) | tmp124 >>> 26) + (B[0]));
		
		D[0] = (int)(((~(C[0]) | A[0]) ^ B[0]) + (Chunk[11]) + (-1120210379) + (D[0]));
		int tmp125 = (D[0]);
		D[0] = (int)((tmp125 << (10) | tmp125 >>> 22) + (A[0]));
		
		C[0] = (int)(((~(B[0]) | D[0]) ^ A[0]) + (Chunk[2]) + 718787259 + (C[0]));
		int tmp126 = (C[0]);
		C[0] = (int)((tmp126 << (15) | tmp126 >>> 17) + (D[0]));
		
		B[0] = (int)(((~(A[0]) | C[0]) ^ D[0]) + (Chunk[9]) + (-343485551) + (B[0]));
		int tmp127 = (B[0]);
		B[0] = (int)((tmp127 << (21) | tmp127 >>> 11) + (C[0]));
		
		// Adds the saved inputs back modulo 2^32. Callers copy the updated array elements into
		// their own state after the call.
		A[0] += SA;
		B[0] += SB;
		C[0] += SC;
		D[0] += SD;
	}


	/**
	 * Hashes the whole array; a null array is passed on with length 0. The digest is deep-copied
	 * into a fresh result object.
	 */
	public static final TMessageDigest128 hashMD5(byte[] Buffer) {
		TMessageDigest128 result;
		result = new TMessageDigest128();
		hashMD5(Buffer, (Buffer != null ? Buffer.length : 0)).fpcDeepCopy(result);
		return result;
	}


	/**
	 * Hashes the first Size bytes of Buffer in one pass, without a context. Blocks that lie fully
	 * inside Buffer are read from it directly. The last one or two blocks are assembled in the
	 * 128-byte Addon, which holds the trailing Size mod 64 bytes, the 0x80 marker, zero fill and
	 * the 8-byte length. Size + ToAdd + 8 is therefore always a multiple of 64.
	 */
	public static final TMessageDigest128 hashMD5(byte[] Buffer, int Size) {
		TMessageDigest128 result;
		result = new TMessageDigest128();
		byte[] TmpBuf = new byte[0];
		byte[] Addon = new byte[0];
		int[] Chunk = new int[0];
		try {
			
			int I1 = 0;
			int ToAdd = 0;
			long Count64 = 0L;
			// Bit length of the input (Size times 8), keeping only its low 32 bits, widened to a
			// long for the 8-byte length field.
			Count64 = (Size << 3) & 0xffffffffL;
			// The same four start values are set by initializeMD5, so the one-shot and incremental
			// paths begin from the same state.
			result.A = SBUtils.getC1();
			result.B = -271733879;
			result.C = -1732584194;
			result.D = 271733878;
			byte[][] addonHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(addonHolder, 0);
			addonHolder[0] = Addon;
			SBUtils.setLength(addonHolder, 128);
			Addon = addonHolder[0];
			SBUtils.zeroMemory(Addon);
			// T counts the trailing bytes that do not fill a whole block. ToAdd pads T up to 56
			// within a block, or up to 120 when 56 would not fit. Size 10 gives T 10 and ToAdd 46,
			// which is one final block. Size 60 gives ToAdd 60 with the length at offset 120,
			// which is two blocks. Size 64 gives T 0 and ToAdd 56.
			int T = Size & 0x3f;
			if ((56 - T) > 0)
				ToAdd = 56 - T;
			else
				ToAdd = 120 - T;
			// The marker is written at T, and the tail bytes are then copied into positions 0 to
			// T-1, so the two never overlap. Bytes between the marker and the length field stay
			// zero from zeroMemory.
			Addon[T] = -128;
			SBUtils.sbMove(Buffer, ((Size - T)), Addon, (int) (0), (int) T);
			TmpBuf = SBUtils.getByteArrayFromInt64LE(Count64);
			// The 8 length bytes land at ToAdd + T, which is 56 or 120: the last 8 bytes of the
			// first or second Addon block.
			SBUtils.sbMove(TmpBuf, ((0)), Addon, ((ToAdd + T)), 8);
			int[][] chunkHolder = new int[1][];
			system.fpc_initialize_array_dynarr(chunkHolder, 0);
			chunkHolder[0] = Chunk;
			SBUtils.setLength(chunkHolder, 16, false);
			Chunk = chunkHolder[0];
			I1 = 0;
			// Unsigned comparisons are done by flipping the sign bit.
			do {
				// A block that would run past Size is read from Addon. It starts at offset 0 for
				// the first such block and at offset 64 once I1 is already past Size, which
				// happens only for the second of two padding blocks. Tracing Size 60: I1 0 reads
				// Addon[0..64), then I1 64 reads Addon[64..128). With Size 64, I1 0 reads Buffer
				// and I1 64 reads Addon from 0.
				if (((0x80000000 ^ (I1 + 64))) > (((0x80000000 ^ ((int)Size)))))
					SBUtils.sbMove(Addon, (int) (((0x80000000 ^ ((int)Size)) < ((0x80000000 ^ I1)) ? 64 : 0)), Chunk, (int) (0), (int) 64);
				else
					SBUtils.sbMove(Buffer, I1, Chunk, (int) (0), (int) 64);
				// The state is passed as one-element arrays so internalMD5 can update it in place.
				// The new values are then copied back into the result.
				int[] aRef = {result.A};
				int[] bRef = {result.B};
				int[] cRef = {result.C};
				int[] dRef = {result.D};
				internalMD5(Chunk, aRef, bRef, cRef, dRef);
				result.A = aRef[0];
				result.B = bRef[0];
				result.C = cRef[0];
				result.D = dRef[0];
				// The loop exits when I1 equals Size + ToAdd + 8. That total is a multiple of 64
				// and I1 steps by 64, so the equality is reached exactly.
				I1 = (int)(I1 + 64);
			} while (!((Size + ToAdd + 8) == I1));
		} finally {
			// Releases the three scratch arrays through holders, whether hashing finishes or
			// throws. The references handed back in the holders are not used afterwards.
			byte[][] tmpBufHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpBufHolder, 0);
			tmpBufHolder[0] = TmpBuf;
			SBUtils.releaseArray(tmpBufHolder);
			byte[] tmpBufRef = tmpBufHolder[0];
			byte[][] addonHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(addonHolder, 0);
			addonHolder[0] = Addon;
			SBUtils.releaseArray(addonHolder);
			byte[] addonRef = addonHolder[0];
			int[][] chunkHolder = new int[1][];
			system.fpc_initialize_array_dynarr(chunkHolder, 0);
			chunkHolder[0] = Chunk;
			SBUtils.releaseArray(chunkHolder, 0);
			int[] chunkRef = chunkHolder[0];
		}
		return result;
	}


	/**
	 * Resets a context for a new MD5 stream. The byte count and buffer fill go to 0, the first 64
	 * bytes of the existing buffer are zeroed, and the state gets the same start values as the
	 * one-shot hashMD5.
	 */
	public static final void initializeMD5(TMD5Context Context) {
		Context.Size = 0L;
		SBUtils.zeroMemory((byte[]) Context.Buffer, (int) (0), (int) 64);
		Context.BufSize = 0;
		Context.A = SBUtils.getC1();
		Context.B = -271733879;
		Context.C = -1732584194;
		Context.D = 271733878;
	}


	/**
	 * Feeds Size bytes from the start of Chunk into the context. Bytes first top up any partial
	 * block in Context.Buffer. Whole 64-byte blocks are then compressed straight from Chunk, and a
	 * remainder under 64 bytes is kept in Context.Buffer for the next call or for finalizeMD5. For
	 * example, with 10 bytes buffered and Size 100, 54 bytes complete the buffer, which is
	 * compressed, and the other 46 become the new buffer.
	 */
	public static final void hashMD5(TMD5Context Context, byte[] Chunk, int Size) {
		
		int ChunkI = 0;
		int I1 = 0;
		int Left = 0;
		int[] ChunkX = new int[0];
		try {
			// A zero Size leaves the count and buffer untouched, and the finally block still runs.
			if (Size == 0) {
				return;
			}
			// Running byte count, with Size read as unsigned. finalizeMD5 turns it into the bit
			// length.
			Context.Size = ((Size & 0xffffffffL) + Context.Size);
			// Entered only when a partial block is buffered, that is, when BufSize is not 0 (the
			// sign-flip constant stands for 0).
			if (((0x80000000 ^ Context.BufSize)) > (-2147483648)) {
				Left = (64 - Context.BufSize);
				// The test is strict. If the new bytes exactly fill the buffer, the block is
				// compressed here and BufSize ends at 0.
				if (((0x80000000 ^ Size)) < ((0x80000000 ^ Left))) {
					SBUtils.sbMove(Chunk, (int) (0), Context.Buffer, (int) (Context.BufSize), (int) Size);
					Context.BufSize = (int)(Context.BufSize + Size);
					return;
				}
				SBUtils.sbMove(Chunk, (int) (0), Context.Buffer, (int) (Context.BufSize), (int) Left);
				// ChunkI marks where the unused input now starts in Chunk. It stays 0 when nothing
				// was buffered.
				ChunkI = Left;
				Size = (int)(Size - Left);
				int[][] chunkHolder = new int[1][];
				system.fpc_initialize_array_dynarr(chunkHolder, 0);
				chunkHolder[0] = ChunkX;
				SBUtils.setLength(chunkHolder, 16, false);
				ChunkX = chunkHolder[0];
				SBUtils.sbMove(Context.Buffer, (int) (0), ChunkX, (int) (0), (int) 64);
				int[] aRef = {Context.A};
				int[] bRef = {Context.B};
				int[] cRef = {Context.C};
				int[] dRef = {Context.D};
				internalMD5(ChunkX, aRef, bRef, cRef, dRef);
				Context.A = aRef[0];
				Context.B = bRef[0];
				Context.C = cRef[0];
				Context.D = dRef[0];
				Context.BufSize = 0;
			}
			I1 = 0;
			int[][] chunkHolderL = new int[1][];
			system.fpc_initialize_array_dynarr(chunkHolderL, 0);
			chunkHolderL[0] = ChunkX;
			SBUtils.setLength(chunkHolderL, 16, false);
			ChunkX = chunkHolderL[0];
			// Runs while at least 64 bytes remain, compared unsigned; the constant is 64 with its
			// sign bit flipped. I1 walks forward from ChunkI.
			while (((0x80000000 ^ Size)) >= (-2147483584)) {
				SBUtils.sbMove(Chunk, ((ChunkI + I1)), ChunkX, (int) (0), (int) 64);
				int[] aRef = {Context.A};
				int[] bRef = {Context.B};
				int[] cRef = {Context.C};
				int[] dRef = {Context.D};
				internalMD5(ChunkX, aRef, bRef, cRef, dRef);
				Context.A = aRef[0];
				Context.B = bRef[0];
				Context.C = cRef[0];
				Context.D = dRef[0];
				I1 = (int)(I1 + 64);
				Size = (int)(Size - 64);
			}
			// Any remainder of 1 to 63 bytes is stored at the start of the buffer. With none,
			// BufSize stays 0, either from the reset above or because it was already 0.
			if (((0x80000000 ^ Size)) > (-2147483648)) {
				SBUtils.sbMove(Chunk, ((ChunkI + I1)), Context.Buffer, (int) (0), (int) Size);
				Context.BufSize = Size;
			}
		} finally {
			int[][] chunkHolderL = new int[1][];
			system.fpc_initialize_array_dynarr(chunkHolderL, 0);
			chunkHolderL[0] = ChunkX;
			SBUtils.releaseArray(chunkHolderL, 0);
			int[] chunkRefL = chunkHolderL[0];
		}
	}


	/**
	 * Completes an MD5 stream. It builds the padded tail from the buffered bytes in a 128-byte
	 * array, compresses one or two blocks into the context and returns the state words. The
	 * context's state words are changed by this, so initializeMD5 must be called again before a
	 * new stream.
	 */
	public static final TMessageDigest128 finalizeMD5(TMD5Context Context) {
		TMessageDigest128 result;
		result = new TMessageDigest128();
		byte[] Tail = new byte[128];
		int[] Chunk = new int[0];
		byte[] ArrRec = new byte[0];
		try {
			
			int ToAdd = 0;
			int ToDo = 0;
			long Size64 = 0L;
			SBUtils.zeroMemory((byte[]) Tail, (int) (0), (int) 128);
			// Bit length taken from the full 64-bit byte count.
			Size64 = Context.Size << 3;
			if (((56 - Context.BufSize)) > (0))
				ToAdd = 56 - Context.BufSize;
			else
				ToAdd = 120 - Context.BufSize;
			if (((0x80000000 ^ Context.BufSize)) > (-2147483648))
				SBUtils.sbMove(Context.Buffer, (int) (0), Tail, (int) (0), Context.BufSize);
			// The 0x80 marker follows the buffered bytes; with BufSize 0 it is the first byte of
			// the block.
			Tail[Context.BufSize] = -128;
			ToDo = (int)(ToAdd + Context.BufSize);
			ArrRec = SBUtils.getByteArrayFromInt64LE(Size64);
			SBUtils.sbMove(ArrRec, ((0)), Tail, ((ToDo)), 8);
			ToDo = (int)(ToDo + 8);
			int[][] chunkHolder = new int[1][];
			system.fpc_initialize_array_dynarr(chunkHolder, 0);
			chunkHolder[0] = Chunk;
			SBUtils.setLength(chunkHolder, 16, false);
			Chunk = chunkHolder[0];
			SBUtils.sbMove(Tail, (int) (0), Chunk, (int) (0), (int) 64);
			int[] aRef = {Context.A};
			int[] bRef = {Context.B};
			int[] cRef = {Context.C};
			int[] dRef = {Context.D};
			internalMD5(Chunk, aRef, bRef, cRef, dRef);
			Context.A = aRef[0];
			Context.B = bRef[0];
			Context.C = cRef[0];
			Context.D = dRef[0];
			if (((0x80000000 ^ ToDo)) > (-2147483584)) {
				SBUtils.sbMove(Tail, 64, Chunk, (int) (0), (int) 64);
				int[] aRef2 = {Context.A};
				int[] bRef2 = {Context.B};
				int[] cRef2 = {Context.C};
				int[] dRef2 = {Context.D};
				internalMD5(Chunk, aRef2, bRef2, cRef2, dRef2);
				Context.A = aRef2[0];
				Context.B = bRef2[0];
				Context.C = cRef2[0];
				Context.D = dRef2[0];
			}
			result.A = Context.A;
			result.B = Context.B;
			result.C = Context.C;
			result.D = Context.D;
		} finally {
			int[][] chunkHolder = new int[1][];
			system.fpc_initialize_array_dynarr(chunkHolder, 0);
			chunkHolder[0] = Chunk;
			SBUtils.releaseArray(chunkHolder, 0);
			int[] chunkRef = chunkHolder[0];
			byte[][] arrRecHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(arrRecHolder, 0);
			arrRecHolder[0] = ArrRec;
			SBUtils.releaseArray(arrRecHolder);
			byte[] arrRecRef = arrRecHolder[0];
		}
		return result;
	}


	/**
	 * Computes an MD2 digest of the first Size bytes of Buffer without a context. It makes two
	 * passes over the same block sequence. The first builds the 16-byte checksum over the data
	 * blocks and the padding block. The second mixes the data, padding and then checksum blocks
	 * into the 48-byte X, whose first 16 bytes are the state.
	 */
	public static final TMessageDigest128 hashMD2(byte[] Buffer, int Size) {
		TMessageDigest128 result;
		result = new TMessageDigest128();
		byte[] X = new byte[0];
		byte[] Addon = new byte[16];
		byte[] CheckSum = new byte[16];
		int I1 = 0;
		int J = 0;
		int K = 0;
		int T = 0;
		int L = 0;
		int ToAdd = 0;
		X = new byte[48];
		SBUtils.zeroMemory((byte[]) X, (int) (0), (int) 48);
		SBUtils.zeroMemory((byte[]) CheckSum, (int) (0), (int) 16);
		// ToAdd is the partial-block length, Size mod 16. Addon receives those trailing bytes
		// followed by 16 - ToAdd bytes of Padding[16 - ToAdd], so the padding block is always
		// full. For Size 20, bytes 16..19 are followed by twelve bytes of value 12; for a multiple
		// of 16, Addon is all of Padding[16].
		ToAdd = Size & 0xf;
		if (((0x80000000 ^ ToAdd)) > (-2147483648))
			SBUtils.sbMove(Buffer, ((Size - ToAdd)), Addon, (int) (0), (int) ToAdd);
		SBUtils.sbMove(Padding[16 - ToAdd], (int) (0), Addon, (int) (ToAdd), (int) (16 - ToAdd));
		// L carries the last checksum byte of one block into the first lookup of the next.
		L = 0;
		I1 = 0;
		do {
			// Blocks that would pass Size are taken from Addon, compared unsigned. The loop stops
			// at Size + 16 - ToAdd, which covers the data blocks plus one padding block. For Size
			// 20, I1 0 reads Buffer and I1 16 reads Addon.
			if (((0x80000000 ^ (I1 + 16))) > (((0x80000000 ^ ((int)Size)))))
				for (J = 0; J <= 15; J++) {
					CheckSum[J] = (byte)((S[(L) ^ (Addon[(J)] & 0xFF) & 0xFF] & 0xFF) ^ (CheckSum[(J)] & 0xFF) & 0xFF);
					L = (CheckSum[J] & 0xFF);
				}
			else
				for (J = 0; J <= 15; J++) {
					CheckSum[J] = (byte)((S[(L) ^ (Buffer[(J + I1)] & 0xFF) & 0xFF] & 0xFF) ^ (CheckSum[(J)] & 0xFF) & 0xFF);
					L = (CheckSum[J] & 0xFF);
				}
			I1 = (int)(I1 + 16);
		} while ((((I1) & 0xffffffffL) != (((Size + 16) & 0xffffffffL) - ((ToAdd) & 0xffffffffL))));
		// The second pass runs one block further, to Size + 32 - ToAdd. For Size 20, I1 0 uses
		// Buffer, I1 16 uses Addon, and I1 32, being past Size, uses the checksum. For Size 0, I1
		// 0 uses Addon and I1 16 uses the checksum.
		I1 = 0;
		do {
			if (((0x80000000 ^ (I1 + 16))) > (((0x80000000 ^ ((int)Size)))))
				if (((0x80000000 ^ Size)) < ((0x80000000 ^ I1)))
					for (J = 0; J <= 15; J++) {
						// Each block sets X[16..32) to the block and X[32..48) to the state XOR
						// the block. X[0..16) keeps the state from the previous block.
						X[J + 16] = (byte)(CheckSum[(J)] & 0xFF);
						X[J + 32] = (byte)((X[(J)] & 0xFF) ^ (CheckSum[(J)] & 0xFF) & 0xFF);
					}
				else
					for (J = 0; J <= 15; J++) {
						X[J + 16] = (byte)(Addon[(J)] & 0xFF);
						X[J + 32] = (byte)((X[(J)] & 0xFF) ^ (Addon[(J)] & 0xFF) & 0xFF);
					}
			else
				for (J = 0; J <= 15; J++) {
					X[J + 16] = (byte)(Buffer[(J + I1)] & 0xFF);
					X[J + 32] = (byte)((X[(J)] & 0xFF) ^ (Buffer[J + I1] & 0xFF) & 0xFF);
				}
			// Eighteen rounds over all 48 bytes. Each byte is replaced by its XOR with S of the
			// previous result, and between rounds T is advanced by the round index modulo 256.
			T = 0;
			for (J = 0; J <= 17; J++) {
				for (K = 0; K <= 47; K++) {
					T = (S[(T)] & 0xFF) ^ (X[(K)] & 0xFF) & 0xFF;
					X[K] = (byte)(T & 0xFF);
				}
				T = ((T + J) & 0xff);
			}
			I1 = (int)(I1 + 16);
		} while ((((I1) & 0xffffffffL) != (((Size + 32) & 0xffffffffL) - ((ToAdd) & 0xffffffffL))));
		// Packs state bytes 0 to 15 into four ints, lowest byte first: A is X[0] | X[1]<<8 |
		// X[2]<<16 | X[3]<<24.
		result.A = ((X[(2)] & 0xFF) << 16) | ((X[(3)] & 0xFF) << 24) | ((X[(1)] & 0xFF) << 8) | (X[(0)] & 0xFF);
		result.B = ((X[(6)] & 0xFF) << 16) | ((X[(7)] & 0xFF) << 24) | ((X[(5)] & 0xFF) << 8) | (X[(4)] & 0xFF);
		result.C = ((X[(10)] & 0xFF) << 16) | ((X[(11)] & 0xFF) << 24) | ((X[(9)] & 0xFF) << 8) | (X[(8)] & 0xFF);
		result.D = ((X[(14)] & 0xFF) << 16) | ((X[(15)] & 0xFF) << 24) | ((X[(13)] & 0xFF) << 8) | (X[(12)] & 0xFF);
		return result;
	}


	/**
	 * Starts a new MD2 stream by zeroing the first 16 bytes of the context's existing checksum,
	 * buffer and state arrays and resetting both counters.
	 */
	public static final void initializeMD2(TMD2Context Context) {
		Context.Size = 0L;
		system.fillchar((byte[]) Context.Checksum, (int) (16), (byte) (0));
		system.fillchar((byte[]) Context.Buffer, (int) (16), (byte) (0));
		system.fillchar((byte[]) Context.State, (int) (16), (byte) (0));
		Context.BufSize = 0;
	}


	/**
	 * Mixes one 16-byte block, starting at StartIndex in Buffer, into the context state and
	 * running checksum, the same way as one block of the one-shot hashMD2. X is built as state,
	 * block, and state XOR block before the 18 mixing rounds, and its first 16 bytes become the
	 * new state.
	 */
	final static void md2ProcessBlock(TMD2Context Context, byte[] Buffer, int StartIndex) {
		byte[] X = new byte[48];
		int J = 0;
		int K = 0;
		int T = 0;
		SBUtils.sbMove(Context.State, (int) (0), X, (int) (0), (int) 16);
		SBUtils.sbMove(Buffer, ((StartIndex)), X, (int) (16), (int) 16);
		for (J = 0; J <= 15; J++)
			X[J + 32] = (byte)((Buffer[(J + StartIndex)] & 0xFF) ^ (Context.State[(J)] & 0xFF) & 0xFF);
		T = 0;
		for (J = 0; J <= 17; J++) {
			for (K = 0; K <= 47; K++) {
				X[K] = (byte)((S[(T)] & 0xFF) ^ (X[(K)] & 0xFF) & 0xFF);
				T = (X[(K)] & 0xFF);
			}
			T = ((T + J) & 0xff);
		}
		SBUtils.sbMove(X, (int) (0), Context.State, (int) (0), (int) 16);
		// Checksum chaining starts from the previous block's last checksum byte, matching the L
		// carry in the one-shot code. Each new byte is S of (block byte XOR previous byte), XORed
		// into the old checksum byte.
		T = (Context.Checksum[15] & 0xFF);
		for (J = 0; J <= 15; J++) {
			Context.Checksum[J] = (byte)((S[(Buffer[J + StartIndex] & 0xFF) ^ T] & 0xFF) ^ (Context.Checksum[(J)] & 0xFF) & 0xFF);
			T = (Context.Checksum[J] & 0xFF);
		}
	}


	/**
	 * Completes an MD2 stream by feeding padding and then the checksum through hashMD2, and
	 * returns the 16 state bytes packed lowest byte first. BufSize stays between 0 and 15 between
	 * calls, so ToAdd is 1 to 16, and Padding[ToAdd] exactly fills the buffer and triggers one
	 * block. With BufSize 0, a full block of sixteen 16s is added.
	 */
	public static final TMessageDigest128 finalizeMD2(TMD2Context Context) {
		TMessageDigest128 result;
		result = new TMessageDigest128();
		byte[] Checksum = new byte[0];
		byte[] Pad = new byte[0];
		int ToAdd = 0;
		ToAdd = (16 - Context.BufSize);
		Pad = Padding[ToAdd];
		hashMD2(Context, Pad, 0, (Pad != null ? Pad.length : 0));
		// The checksum is copied after the padding block has updated it and is then hashed as the
		// last block. That block changes Context.Checksum again, which plays no part in the
		// result.
		byte[][] checksumHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(checksumHolder, 0);
		checksumHolder[0] = Checksum;
		SBUtils.setLength(checksumHolder, 16);
		Checksum = checksumHolder[0];
		SBUtils.sbMove(Context.Checksum, (int) (0), Checksum, (int) (0), (int) 16);
		hashMD2(Context, Checksum, 0, 16);
		result.A = ((Context.State[(2)] & 0xFF) << 16) | ((Context.State[(3)] & 0xFF) << 24) | ((Context.State[(1)] & 0xFF) << 8) | (Context.State[(0)] & 0xFF);
		result.B = ((Context.State[(6)] & 0xFF) << 16) | ((Context.State[(7)] & 0xFF) << 24) | ((Context.State[(5)] & 0xFF) << 8) | (Context.State[(4)] & 0xFF);
		result.C = ((Context.State[(10)] & 0xFF) << 16) | ((Context.State[(11)] & 0xFF) << 24) | ((Context.State[(9)] & 0xFF) << 8) | (Context.State[(8)] & 0xFF);
		result.D = ((Context.State[(14)] & 0xFF) << 16) | ((Context.State[(15)] & 0xFF) << 24) | ((Context.State[(13)] & 0xFF) << 8) | (Context.State[(12)] & 0xFF);
		return result;
	}


	/**
	 * Feeds Size bytes of Buffer, starting at StartIndex. Len bytes top up the 16-byte buffer, and
	 * only once it is full is it processed, followed by whole blocks read straight from Buffer and
	 * a stored remainder. With 5 bytes buffered and Size 40, Len is 11: one buffered block and one
	 * direct block from StartIndex + 11 are processed, and 13 bytes are kept.
	 */
	public static final void hashMD2(TMD2Context Context, byte[] Buffer, int StartIndex, int Size) {
		int Len = 0;
		int I1 = 0;
		Context.Size = Size + Context.Size;
		Len = (int) (long) (SBUtils.min(((long)(16 - Context.BufSize)), ((long)Size)));
		SBUtils.sbMove(Buffer, ((StartIndex)), Context.Buffer, ((Context.BufSize)), ((Len)));
		Context.BufSize = (int)(Context.BufSize + Len);
		// If the new bytes do not fill the buffer, they are already stored and nothing else
		// happens; Size 0 copies nothing.
		if (!((Context.BufSize < 16))) {
			md2ProcessBlock(Context, Context.Buffer, 0);
			Context.BufSize = 0;
			I1 = (int)(StartIndex + Len);
			Size = (int)(Size - Len);
			while (!((Size < 16))) {
				md2ProcessBlock(Context, Buffer, I1);
				I1 = (int)(I1 + 16);
				Size = (int)(Size - 16);
			}
			SBUtils.sbMove(Buffer, ((I1)), Context.Buffer, (int) (0), ((Size)));
			Context.BufSize = Size;
		}
	}

	private static final void finalizeImplicit() {
	}
}
