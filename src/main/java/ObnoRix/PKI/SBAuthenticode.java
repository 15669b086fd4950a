/*
 * Computes the PE image checksum in three calls that must come in order. initializeChecksum zeroes
 * a TChecksumContext, calcChecksum is called once per chunk in file order, and finalizeChecksum
 * flushes an odd last byte and adds the length. Separately, the class reads little-endian ints,
 * maps a digest number to its OID, hashes a buffer through TElHashFunction, and builds two byte
 * constants once at class load.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCryptoProviderManagerError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElHashFunction;

import org.freepascal.rtl.AnsistringClass;

/**
 * Helpers of the Authenticode signer and verifier: the PE image checksum (16-bit one's-complement
 * style sum of the image's little-endian words with the carries folded in, plus the file length),
 * little-endian integers, the digest algorithm numbers and the SpcPeImageData constants.
 */
public final class SBAuthenticode
{
	static long G_TickCounter;
	/** 1.3.6.1.4.1.311.3.2.1, SPC_TIME_STAMP_REQUEST_OBJID */
	public static TByteArrayConst SB_OID_TIMESTAMP_REQUEST = new TByteArrayConst();
	/** The SpcLink file name of SpcPeImageData, "<<<Obsolete>>>" as a BMPString */
	public static TByteArrayConst SB_AUTHENTICODE_PE_IMAGE_DATA_STAMP = new TByteArrayConst();

	/**
	 * The fields above were created by their initializers before this block runs, so fpcDeepCopy
	 * has a target to copy into.
	 */
	static
	{
		G_TickCounter = 0;
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\053\006\001\004\001\202\067\003\002\001", (short) 0))).fpcDeepCopy(SB_OID_TIMESTAMP_REQUEST);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\0<\0<\0<\0O\0b\0s\0o\0l\0e\0t\0e\0>\0>\0>", (short) 0))).fpcDeepCopy(SB_AUTHENTICODE_PE_IMAGE_DATA_STAMP);
	}

	static final void tickCounter()
	{
		G_TickCounter++;
	}

	/** The little-endian 32-bit value of the first four bytes. */
	public static final int bytesToInt(byte[] Buffer)
	{
		// Masking each byte with 0xFF stops sign extension: {0x78, 0x56, 0x34, 0x12} gives
		// 0x12345678, and a last byte of 0x80 or more makes the result negative. A buffer of fewer
		// than four bytes throws ArrayIndexOutOfBoundsException.
		return (Buffer[0] & 0xFF) | (Buffer[1] & 0xFF) << 8 | (Buffer[2] & 0xFF) << 16 | (Buffer[3] & 0xFF) << 24;
	}

	public static final void initializeChecksum(TChecksumContext Context)
	{
		Context.Current = 0;
		Context.Buffer = 0;
		Context.BufferInUse = false;
	}

	private static void addWord(TChecksumContext Context, int Word)
	{
		Context.Current += Word;
		// Folds the carry above bit 15 back in. One fold suffices because Current stays at most
		// 0xFFFF: 0xFFFF + 0xFFFF = 0x1FFFE becomes 0xFFFE + 1 = 0xFFFF.
		Context.Current = (Context.Current & 0xFFFF) + (Context.Current >>> 16);
	}

	/** Adds Size bytes; an odd byte left over waits in the context for the next chunk. */
	public static final void calcChecksum(TChecksumContext Context, byte[] Buffer, int Size)
	{
		for (int i = 0; i < Size; i++)
		{
			if (Context.BufferInUse)
			{
				// The held byte is the low half and the new byte the high half, so bytes 0x01 then
				// 0x02 add the word 0x0201, even when the two bytes arrive in different calls.
				addWord(Context, (Context.Buffer & 0xFF) | (Buffer[i] & 0xFF) << 8);
				Context.BufferInUse = false;
			}
			else
			{
				Context.Buffer = (short) (Buffer[i] & 0xFF);
				Context.BufferInUse = true;
			}
		}
	}

	/** The image checksum: the folded sum plus the file length. */
	public static final int finalizeChecksum(TChecksumContext Context, int FileLength)
	{
		if (Context.BufferInUse)
		{
			// A trailing odd byte counts as a word with a zero high byte: bytes 01 02 03 sum to
			// 0x0201 + 0x0003 = 0x0204, and a FileLength of 3 then gives 0x0207.
			addWord(Context, Context.Buffer & 0xFF);
			Context.BufferInUse = false;
		}
		return (Context.Current & 0xFFFF) + FileLength;
	}

	/** The OID of an Authenticode digest algorithm number (0 MD5, 1 SHA1, 2 SHA224, 3 SHA256, 4 SHA384, 5 SHA512). */
	public static final byte[] getACHashAlgOID(short Algorithm)
	{
		switch (Algorithm)
		{
			case 0: return TByteArrayConst.assign(SBConstants.SB_OID_MD5);
			case 1: return TByteArrayConst.assign(SBConstants.SB_OID_SHA1);
			case 2: return TByteArrayConst.assign(SBConstants.SB_OID_SHA224);
			case 3: return TByteArrayConst.assign(SBConstants.SB_OID_SHA256);
			case 4: return TByteArrayConst.assign(SBConstants.SB_OID_SHA384);
			case 5: return TByteArrayConst.assign(SBConstants.SB_OID_SHA512);
			// Any other number returns an empty array rather than throwing, so callers have to
			// check the length.
			default: return SBUtils.emptyArray();
		}
	}

	/** The digest of Count bytes from StartIndex, made with the hash algorithm given by its OID. */
	public static final byte[] hashBuffer(byte[] AlgOID, byte[] Buffer, int StartIndex, int Count)
		throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError
	{
		TElHashFunction HashFunc = new TElHashFunction(AlgOID, (TElCustomCryptoProvider) null);
		try
		{
			HashFunc.update(Buffer, StartIndex, Count);
			return HashFunc.finish();
		}
		finally
		{
			// Runs after finish has produced the return value, and also when update or finish
			// throws, so the hash function is always freed.
			HashFunc.Free();
		}
	}
}
