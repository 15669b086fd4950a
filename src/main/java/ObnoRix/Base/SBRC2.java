/*
 * Provides a 64-bit block cipher built on four 16-bit words, plus reading and writing of its ASN.1
 * parameters (a key bit count and an IV). expandKey turns a 1 to 128 byte key into 64 sixteen-bit
 * subkeys using the 256-byte substitution table filled at class load. encrypt and decrypt take
 * that subkey array and transform one block, held as two ints, in place. parseASN1Params and
 * writeASN1Params map key bit counts to and from a version integer in a DER sequence, and each
 * frees its tag tree in a finally block.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBRC2 {
	/**
	 * Block size in bytes: encrypt and decrypt handle two 32-bit ints, 8 bytes in total.
	 */
	public static final byte TRC2BufferSize = (byte)8;
	/**
	 * Matches the 64 sixteen-bit words that expandKey writes and that the rounds index (16 rounds
	 * of 4 subkeys).
	 */
	public static final byte TRC2ExpandedKeyLength = (byte)64;
	/**
	 * 256-entry substitution table used only during key expansion, filled once in the static block
	 * below and read as unsigned bytes.
	 */
	static byte[] RC2Box = new byte[256];

	static{
		// Unpacks the string constant into all 256 table bytes; class initialization runs this
		// before expandKey can read the table.
		system.fpc_tcon_byte_array_from_string("\ud978\uf9c4\u19dd\ub5ed\u28e9\ufd79\u4aa0\ud89d\uc67e\u3783\u2b76\u538e\u624c\u6488\u448b\ufba2\u179a\u59f5\u87b3\u4f13\u6145\u6d8d\u0981\u7d32\ubd8f\u40eb\u86b7\u7b0b\uf095\u2122\u5c6b\u4e82\u54d6\u6593\uce60\ub21c\u7356\uc014\ua78c\uf1dc\u1275\uca1f\u3bbe\ue4d1\u423d\ud430\ua33c\ub626\u6fbf\u0eda\u4669\u0757\u27f2\u1d9b\ubc94\u4303\uf811\uc7f6\u90ef\u3ee7\u06c3\ud52f\uc866\u1ed7\u08e8\ueade\u8052\ueef7\u84aa\u72ac\u354d\u6a2a\u961a\ud271\u5a15\u4974\u4b9f\ud05e\u0418\ua4ec\uc2e0\u416e\u0f51\ucbcc\u2491\uaf50\ua1f4\u7039\u997c\u3a85\u23b8\ub47a\ufc02\u365b\u2555\u9731\u2d5d\ufa98\ue38a\u92ae\u05df\u2910\u676c\ubac9\ud300\ue6cf\ue19e\ua82c\u6316\u013f\u58e2\u89a9\u0d38\u341b\uab33\uffb0\ubb48\u0c5f\ub9b1\ucd2e\uc5f3\udb47\ue5a5\u9c77\u0aa6\u2068\ufe7f\uc1ad",RC2Box,0,256);
	}
	public static final void expandKey(byte[] Key,short[] ExpandedKey)
	{
		try {
			byte[] TmpKey = new byte[127+1];
			// A null key counts as length zero, so the check below rejects it along with keys
			// longer than 128 bytes.
			int KeySize = (Key != null)? (Key.length) : (0);
			if ((KeySize <= 0) || (KeySize > 128))
				throw new EElEncryptionError("Invalid key size [%d bits]");

			// Effective key length in bits; since it is a byte count times 8, EfLen & 7 is always
			// 0 below.
			int EfLen = KeySize << 3;
			// Zeroes all 128 working bytes, index 0 through 127.
			for(int tempVar3 = (int)(0 - 1), tempRes5 = (int)(127);;) {
				tempVar3++;
				TmpKey[tempVar3] = 0;
				if(tempVar3 >= tempRes5) break;
			}

			// Copies the key into the front; KeySize is at least 1 here, so this break-at-end loop
			// copies at least one byte.
			for(int tempVar2 = (int)(0),tempRes0 = (int)(KeySize - 1);;) {
				TmpKey[tempVar2] = (byte)(Key[tempVar2] & (0xFF) &(0xFF));
				if(tempVar2>=tempRes0) break;
				tempVar2++;
			}
			// Fills the remaining bytes: each is the table entry for the sum, mod 256, of the byte
			// KeySize positions back and the previous byte. With a 5-byte key, byte 5 uses bytes 0
			// and 4.
			for(int i=KeySize;i<=127;i++)
				TmpKey[i] = (byte)(RC2Box[(TmpKey[i-KeySize] & (0xFF) &(0xFF))+(TmpKey[i-1] & (0xFF) &(0xFF)) & 0xFF] & (0xFF) &(0xFF));
			// Whole bytes covered by EfLen; this equals KeySize, so 40 bits gives 5.
			int byteCount = ((EfLen + 7) >>>3);
			// Mask for the top effective byte: with EfLen a multiple of 8 the shift is (8 - 0) % 8
			// = 0, giving 255, so no bits are masked off.
			short tmpv = (short)((255 >>> (int)((8L - (EfLen & 7 & 0xFFFFFFFFL)) % 8L)) & 0xFF);

			// Replaces the first of the last byteCount bytes (index 123 for a 5-byte key) with the
			// table value of its masked self.
			TmpKey[127+1-byteCount] = (byte)(RC2Box[TmpKey[127+1-byteCount] & (0xFF) &(0xFF) & tmpv & 0xFF] & (0xFF) &(0xFF));

			// Walks backwards so each new byte depends on the byte just rewritten at i+1 and the
			// byte byteCount ahead, spreading the key's effect down to byte 0.
			for(int tempVar1 = (int)(127-byteCount); tempVar1 >= 0; tempVar1--) {
				TmpKey[tempVar1] = (byte)(RC2Box[((TmpKey[tempVar1+byteCount] & (0xFF) &(0xFF)) ^ (TmpKey[tempVar1+1] & (0xFF) &(0xFF))) & 0xFF] & (0xFF) &(0xFF));
			}

			// Packs byte pairs little-endian into 64 words: word n is byte 2n plus byte 2n+1 times
			// 256. ExpandedKey must hold at least 64 entries.
			for(int tempVar0 = (int)(0 -1),tempRes2 = (int)(63);;) {
				tempVar0++;
				int tempidx = tempVar0<<1;
				int lpart = (int)(TmpKey[tempidx] & (0xFF) &(0xFF));
				int hpart = (int)(TmpKey[tempidx+1] & (0xFF) &(0xFF));
				ExpandedKey[tempVar0]=(short)((((hpart << 0x8) & 0xFFFF) + lpart) & 0xFFFF);
				if(tempVar0>=tempRes2) break;
			}
		} catch (Throwable e) {
			// Checked exceptions, including the key-size error, propagate unchanged without a
			// throws clause.
			throw sneakyThrow(e);
		}
	}
	/**
	 * Encrypts one block in place: block0[0] carries W0 in its low half and W1 in its high half,
	 * block1[0] carries W2 and W3. Only element 0 of each array is used, and ExpandedKey must hold
	 * the 64 words from expandKey.
	 */
	public static final void encrypt( int[] block0,int[] block1,short[] ExpandedKey )
	{
		int W0 = (int)(block0[0]&(0xFFFF));
		int W1 = (int)(((block0[0]>>>0x10)&(0xFFFF)));
		int W2 = (int)(block1[0]&(0xFFFF));
		int W3 = (int)(((block1[0]>>>0x10)&(0xFFFF)));
		// Starts at -1 so the pre-increment gives rounds 0 through 15, each reading subkeys
		// 4*round to 4*round+3.
		int tmp = 0 - 1;
		do {
			tmp=tmp+1;
			// Each word adds a bitwise choice between two other words, selected by a third, plus a
			// subkey, all mod 65536. It then rotates left within 16 bits by 1, 2, 3 or 5.
			W0 = (int)(((int)(W0+((W2&W3)&(0xFFFF))+((W1&(~W3))&(0xFFFF))+(ExpandedKey[tmp<<2]&(0xFFFF)&(0xFFFF)))&(0xFFFF)));
			W0 = ((int)(((W0>>>0xF)|(W0<<0x1))&(0xFFFF)));
			W1 = (int)(((int)(W1+((W3&W0)&(0xFFFF))+((W2&(~W0))&(0xFFFF))+(ExpandedKey[(tmp<< 2)+1]&(0xFFFF)&(0xFFFF)))&(0xFFFF)));
			W1 = (int)(((W1>>>0xE)|(W1<<0x2))&(0xFFFF));
			W2 = (int)(((int)(W2+((W0&W1)&(0xFFFF))+((W3&(~W1))&(0xFFFF))+(ExpandedKey[(tmp<< 2)+2]&(0xFFFF)&(0xFFFF)))&(0xFFFF)));
			W2 = (int)(((W2>>>0xD)|(W2<<0x3))&(0xFFFF));
			W3 = (int)(((int)(W3+((W1&W2)&(0xFFFF))+((W0&(~W2))&(0xFFFF))+(ExpandedKey[(tmp<< 2)+3]&(0xFFFF)&(0xFFFF)))&(0xFFFF)));
			W3 = (int)(((W3>>>0xB)|(W3<<0x5))&(0xFFFF));
			// After rounds 4 and 10, each word also adds the subkey picked by the low 6 bits of
			// the word before it, using already-updated values, so the order W0 to W3 matters.
			if((tmp==4)||(tmp==10))
			{
				W0 = (int)(((int)(W0 + (int)(ExpandedKey[((W3&(0x3F))&(0xFFFF))]&(0xFFFF)&(0xFFFF)))&(0xFFFF)));
				W1 = (int)(((int)(W1 + (int)(ExpandedKey[(W0&(0x3F))&(0xFFFF)]&(0xFFFF)&(0xFFFF)))&(0xFFFF)));
				W2 = (int)(((int)(W2 + (int)(ExpandedKey[(W1&(0x3F))&(0xFFFF)]&(0xFFFF)&(0xFFFF)))&(0xFFFF)));
				W3 = (int)(((int)(W3 + (int)(ExpandedKey[(W2&(0x3F))&(0xFFFF)]&(0xFFFF)&(0xFFFF)))&(0xFFFF)));
			}
		}while(tmp< 15);
		// Words are masked to 16 bits, so OR with the shifted high word rebuilds each int exactly.
		block0[0]= ( W0|(W1<< 0x10));
		block1[0] = ( W2|(W3<< 0x10));
	} 
	
	/**
	 * Undoes encrypt with the same subkeys: rounds run 15 down to 0, and within each round the
	 * words are restored from W3 down, each rotated right and then reduced by the same sum encrypt
	 * added.
	 */
	public static final void decrypt( int[] block0,int[] block1,short[] ExpandedKey ){
		int W0,W1,W2,W3;
		W0 = (block0[0]&(0xFFFF));
		W1 = (((block0[0]>>>0x10)&(0xFFFF)));
		W2 = (block1[0]&(0xFFFF));
		W3= (((block1[0]>>>0x10)&(0xFFFF)));
		int tmp = 16;
		do{
			tmp=tmp-1;
			W3 = ((W3<<0xB)|(W3>>>0x5))&(0xFFFF);
			W3 = (W3-((ExpandedKey[(tmp<<2)+3]&(0xFFFF)&(0xFFFF))+((W1&W2)&(0xFFFF))+((~W2)&(0xFFFF)&W0&(0xFFFF))))&(0xFFFF);
			W2 = ((W2<<0xD)|(W2>>>0x3))&(0xFFFF);
			W2 = (W2-((ExpandedKey[(tmp<<2)+2]&(0xFFFF)&(0xFFFF))+((W0&W1)&(0xFFFF))+((~W1)&(0xFFFF)&W3&(0xFFFF))))&(0xFFFF);
			W1 = ((W1<<0xE)|(W1>>>0x2))&(0xFFFF);
			W1 = (W1-((ExpandedKey[(tmp<<2)+1]&(0xFFFF)&(0xFFFF))+((W3&W0)&(0xFFFF))+((~W0)&(0xFFFF)&W2&(0xFFFF))))&(0xFFFF);
			W0 = ((W0<<0xF)|(W0>>>0x1))&(0xFFFF);
			W0 = (W0-((ExpandedKey[(tmp << 2)+0]&(0xFFFF)&(0xFFFF))+((W2&W3)&(0xFFFF))+((~W3)&(0xFFFF)&W1&(0xFFFF))))&(0xFFFF);
			// Fires after undoing rounds 11 and 5, just before undoing rounds 10 and 4, matching
			// where encrypt mixed. The subtractions run W3 to W0, so each index word still holds
			// the value encrypt used.
			if((tmp== 5)||(tmp== 11))
			{
				W3 = (int)((W3-(ExpandedKey[W2&(0x3F)]&(0xFFFF)&(0xFFFF)))&(0xFFFF));
				W2 = (int)((W2-(ExpandedKey[W1&(0x3F)]&(0xFFFF)&(0xFFFF)))&(0xFFFF));
				W1 = (int)((W1-(ExpandedKey[W0&(0x3F)]&(0xFFFF)&(0xFFFF)))&(0xFFFF));
				W0 = (int)((W0-(ExpandedKey[W3&(0x3F)]&(0xFFFF)&(0xFFFF)))&(0xFFFF));
			}
		}while(tmp>0);
		block0[0]= (W0|(W1<< 0x10));
		block1[0] = (W2|(W3<< 0x10));
	}
	
	/**
	 * Reads a DER sequence holding an optional INTEGER version and an OCTET STRING IV. Returns
	 * true only when the buffer loads as exactly one SEQUENCE whose IV element is an octet string,
	 * and IV[0] then receives its content. KeyBits[0] may be set even when false is returned.
	 */
	public static final boolean parseASN1Params(byte[] Params,byte[][] IV,int[] KeyBits){
		boolean result = false;
		int Ver;
		int Index;
		TElASN1ConstrainedTag SeqTag;
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try{
		int tmpsize = ((Params != null)? (Params.length) : (0));
		if(Tag.loadFromBuffer(Params,0,tmpsize))
		{
			if((Tag.getCount() == 1) && (Tag.getField(0).checkType((byte)(0x30), true)))
			{

				SeqTag = (TElASN1ConstrainedTag)Tag.getField(0);
				Index = 0;
				if(SeqTag.getCount() >= 1)
				{
					if(SeqTag.getField(0).checkType((byte)(0x2), false))
					{
						Ver = SBASN1Tree.asn1ReadInteger( (TElASN1SimpleTag) SeqTag.getField(0));
						// Maps version codes back to bit counts: 58 to 128, 120 to 64 and 160 to
						// 40. Any other value under 256 is rejected, and values from 256 up are
						// taken as the bit count itself.
						switch (Ver) {
							case 58:
								KeyBits[0] = (int)(128);
								break;
							case 120:
								KeyBits[0] = (int)(64);
								break;
							case 160:
								KeyBits[0] = (int)(40);
								break;
							default:
								if(Ver < 256)
									return false;
								KeyBits[0] = Ver;
								break;
						}
						// Moving past the version puts the IV at position 1; with no version, the
						// IV is at position 0 and the key is taken as 32 bits.
						Index=Index+1;
					}
					else KeyBits[0] = 32;
					if((SeqTag.getCount() > Index)&&(SeqTag.getField(Index).checkType((byte)(0x4), false)))
					{
						IV[0] = (((TElASN1SimpleTag)SeqTag.getField(Index)).getContent());
						result = true;
					}
				}
			}
		}
	} finally {
		// Frees the tag tree on every exit path, including the early false return.
		Object[] tmparr = new Object[]{Tag};
		SBUtils.freeAndNil(tmparr);
		Tag = ( TElASN1ConstrainedTag) tmparr[0];
	}
	return result;
};
/**
 * Builds the inverse of parseASN1Params: a SEQUENCE with a version INTEGER, omitted when KeyBits
 * is 32, and the IV as an OCTET STRING, storing the encoding in Params[0].
 */
public static final void writeASN1Params(byte[] IV,int KeyBits,byte[][] Params){
	int Ver;
	TElASN1SimpleTag STag;
	byte[][] tmparr0 ;
	int[] tmparr1;
	TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
	try{
		Tag.setTagId((byte)(0x30));
			if(KeyBits != (int)(32))
			{
				// 40, 64 and 128 use the codes that parse maps back; other values are written
				// unchanged.
				switch (KeyBits) {
					case 40:
						Ver = 160;
						break;
					case 64:
						Ver = 120;
						break;
					case 128:
						Ver = 58;
						break;
					default:
						Ver = KeyBits;
						break;
				}
				STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
				STag.setTagId((byte)(0x2));
				SBASN1Tree.asn1WriteInteger(STag, (int)(Ver));
			}
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			STag.setTagId((byte)(0x4));
			STag.setContent(IV);
			// saveToBuffer runs twice. The first call starts with Size 0 and writes back a size,
			// which sets the length of Params[0]. The second call encodes into that buffer, and
			// the size it reports trims the array again.
			int Size = 0;
			{
				tmparr0 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmparr0,0);
				tmparr0[0] = Params[0];
				tmparr1 = new int[]{Size};
				Tag.saveToBuffer(tmparr0,tmparr1);
				Params[0] = tmparr0[0];
				Size = tmparr1[0];
			}
			{
				tmparr0 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmparr0,0);
				tmparr0[0] = Params[0];
				SBUtils.setLength(tmparr0,Size);
				Params[0] = tmparr0[0];
			}
			{
				tmparr0 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmparr0,0);
				tmparr0[0] = Params[0];
				tmparr1 = new int[]{Size};
				Tag.saveToBuffer(tmparr0,tmparr1);
				Params[0] = tmparr0[0];
				Size = tmparr1[0];
			}
			{
				tmparr0 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmparr0,0);
				tmparr0[0] = Params[0];
				SBUtils.setLength(tmparr0,Size);
				Params[0] = tmparr0[0];
			}
	} finally {
		// Releases the tag tree whether or not encoding succeeded.
		Object[] tmparr = new Object[]{Tag};
		SBUtils.freeAndNil(tmparr);
		Tag = ( TElASN1ConstrainedTag) tmparr[0];
	}
};

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
