/*
 * Computes message digests, checksums and MACs through one object selected by an integer algorithm
 * code. Each constructor checks the code and decides whether the HMAC construction applies, which
 * is every MAC code except the four UMAC values. It then calls initializeDigest to prepare the
 * matching context. update passes bytes or stream data to updateDigest, which dispatches on the
 * same code. finish calls finalizeDigest, which fills FDigest and, for HMAC codes, wraps the inner
 * hash in an outer one keyed with the key value. The contexts, FCRC32, FDigest and the key object
 * are per-instance state shared by these steps, so calls must go initialize, update any number of
 * times, then finish; reset restarts that sequence and clone carries the running state into a new
 * object.
 */
package ObnoRix.Base;

import java.io.IOException;
import java.io.InputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * One instance serves a single algorithm, fixed in FAlgorithm at construction. Only the context
 * fields that code's branches use carry meaningful state, but every context is allocated.
 */
public class TElBuiltInHashFunction extends TObject
{
	/**
	 * Running state for each algorithm family. FCtxSHA256 is shared by the SHA-224 and SHA-256
	 * branches and FCtxSHA512 by the SHA-384 and SHA-512 branches, so only one of each pair is
	 * live at a time.
	 */
	TMD2Context FCtxMD2 = new TMD2Context();
	TMD5Context FCtxMD5 = new TMD5Context();
	TSHA1Context FCtxSHA1 = new TSHA1Context();
	TSHA256Context FCtxSHA256 = new TSHA256Context();
	TSHA512Context FCtxSHA512 = new TSHA512Context();
	TRMD160Context FCtxRMD160 = new TRMD160Context();
	TWhirlpoolContext FCtxWhirlpool = new TWhirlpoolContext();
	/**
	 * Running CRC value, set to zero by initializeDigest and passed back into SBCRC.crc32 on each
	 * update so chunks chain into one checksum.
	 */
	int FCRC32;
	/**
	 * Defines the current hash function algorithm.
	 */
	int FAlgorithm;
	
	/**
	 * If True, the HMAC construction is applied on top of the underlying digest.
	 */
	boolean FUseHMAC;
	
	/**
	 * Represents the key material used by the hash function when it's configured to produce a message authentication code.
	 */
	TElCustomCryptoKey FKeyMaterial;
	
	/**
	 * The current size of the HMAC block, in bytes.
	 */
	int FHMACBlockSize;
	
	/**
	 * The internal buffer for hash function output.
	 */
	byte[] FDigest;
	
	/**
	 * Holds a TElGOSTMD for code 28940 or a TElGOST for 29460; null for other codes. Created
	 * lazily by initializeDigest and freed by Destroy.
	 */
	TElGOSTBase FCtxGOST;
	
	/**
	 * UMAC state for codes 29456 to 29459, recreated from the key on every initializeDigest call.
	 */
	TElUMAC FCtxUMAC;

	/**
	 * Throws EElHashFunctionUnsupportedError for an unknown code, unchecked through
	 * rethrowUnchecked. An exception from initializeDigest, such as a missing key for an HMAC
	 * code, surfaces the same way.
	 */
	public TElBuiltInHashFunction(int Algorithm, TElCPParameters Parameters, TElCustomCryptoKey Key) {
		try {
		// isAlgorithmSupported throws from getDigestSizeBits when the size is negative, and
		// returns false only for a zero size; both cases reject the code here.
		if (!isAlgorithmSupported((Class<? extends TElBuiltInHashFunction>)getClass(), Algorithm))
			throw new EElHashFunctionUnsupportedError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Algorithm}));

		FAlgorithm = Algorithm;
		// UMAC algorithms are MACs that do not use the HMAC construction
		FUseHMAC = SBConstants.isMACAlgorithm(FAlgorithm) && 
	    !(FAlgorithm == 29456) &&
		!(FAlgorithm == 29457) && 
		!(FAlgorithm == 29458) &&
		!(FAlgorithm == 29459);

		// The key object is kept by reference. For HMAC codes initializeDigest may overwrite its
		// value with the digest of an over-long key.
		FKeyMaterial = Key;
		FCtxGOST = null;
		FCtxUMAC = null;
		// Must come last, because initializeDigest reads FAlgorithm, FUseHMAC and FKeyMaterial.
		initializeDigest(Parameters);
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * Same setup as the integer constructor, but the code comes from the OID lookup and the
	 * checked exception is declared rather than rethrown.
	 */
	public TElBuiltInHashFunction(byte[] OID, TElCPParameters Parameters, TElCustomCryptoKey Key) throws EElHashFunctionUnsupportedError {
		super();
		int Alg = SBConstants.getHashAlgorithmByOID(OID);
		if (!isAlgorithmSupported((Class<? extends TElBuiltInHashFunction>)getClass(), Alg))
			throw new EElHashFunctionUnsupportedError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Alg}));

		FAlgorithm = Alg;
		// UMAC algorithms are MACs that do not use the HMAC construction
		FUseHMAC = SBConstants.isMACAlgorithm(FAlgorithm) && 
	    !(FAlgorithm == 29456) &&
		!(FAlgorithm == 29457) && 
		!(FAlgorithm == 29458) &&
		!(FAlgorithm == 29459);
		FKeyMaterial = Key;
		FCtxGOST = null;
		FCtxUMAC = null;
		initializeDigest(Parameters);
	}

	/**
	 * Frees the UMAC and GOST helper objects and releases FDigest. The key is only dereferenced,
	 * not freed, since the caller supplied it.
	 */
	@Override
	public void Destroy()
	{
		if (FCtxUMAC != null)
		{
			Object[] p = { FCtxUMAC };
			SBUtils.freeAndNil(p);
			FCtxUMAC = (TElUMAC)p[0];
		}
		if (FCtxGOST != null)
		{
			Object[] p = { FCtxGOST };
			SBUtils.freeAndNil(p);
			FCtxGOST = (TElGOSTBase)p[0];
		}
		byte[][] b = {FDigest};
		SBUtils.releaseArray(b);
		FDigest = b[0];
		FKeyMaterial = null;
		super.Destroy();
	}

	/**
	 * Prepares the context for FAlgorithm. For HMAC codes it first builds the inner pad (key XOR
	 * 0x36, one block long) and feeds it into the fresh context, so later update data follows the
	 * pad as HMAC requires. Unknown codes throw.
	 */
	final void initializeDigest(TElCPParameters Parameters)
	{
		try {
		// Holders for the digest of an over-long HMAC key; only the one matching the algorithm is
		// used.
		TMessageDigest128 M128 = new TMessageDigest128();
		TMessageDigest160 M160 = new TMessageDigest160();
		TMessageDigest224 M224 = new TMessageDigest224();
		TMessageDigest256 M256 = new TMessageDigest256();
		TMessageDigest384 M384 = new TMessageDigest384();
		TMessageDigest512 M512 = new TMessageDigest512();
		// k is the working key and p the inner pad; the finally block releases both on every exit
		// path.
		byte[] k = new byte[0];
		byte[] p = new byte[0];
		try {
		if (FUseHMAC)
		{
			switch (FAlgorithm)
			{
				case 29444:
				case 29445:
					// The two codes whose branches use the SHA-384/SHA-512 context get a 128-byte
					// block. Every other HMAC code uses 64.
					FHMACBlockSize = 128;break;
				default:
					FHMACBlockSize = 64;
			}
			// Also rejects a null key, since instanceof is false for null.
			if (!(FKeyMaterial instanceof TElBuiltInMACKey))
				throw new EElHashFunctionError("Invalid key material");
			byte[] t;
			t = FKeyMaterial.getValue();
			// keys longer than the block size are replaced by their digest
			if (((t != null) ? t.length : 0) > FHMACBlockSize)
			{
				// Example: a 100-byte key under code 29441 (block 64) exceeds the block, so it is
				// hashed with SHA-1 down to 20 bytes before padding.
				k = SBUtils.cloneArray(FKeyMaterial.getValue());
				switch (FAlgorithm)
				{
					case 29441:
					{
						SBSHA.hashSHA1(k, (k != null) ? k.length : 0).fpcDeepCopy(M160);
						k = SBUtils.digestToByteArray160(M160);
						break;
					}
					case 29442:
					{
						SBSHA2.hashSHA224(k, 0, (k != null) ? k.length : 0).fpcDeepCopy(M224);
						k = SBUtils.digestToByteArray224(M224);
						break;
					}
					case 29443:
					{
						SBSHA2.hashSHA256(k, 0, (k != null) ? k.length : 0).fpcDeepCopy(M256);
						k = SBUtils.digestToByteArray256(M256);
						break;
					}
					case 29444:
					{
						SBSHA2.hashSHA384(k, 0, (k != null) ? k.length : 0).fpcDeepCopy(M384);
						k = SBUtils.digestToByteArray384(M384);
						break;
					}
					case 29445:
					{
						SBSHA2.hashSHA512(k, 0, (k != null) ? k.length : 0).fpcDeepCopy(M512);
						k = SBUtils.digestToByteArray512(M512);
						break;
					}
					case 29446:
					{
						SBMD.hashMD5(k, (k != null) ? k.length : 0).fpcDeepCopy(M128);
						k = SBUtils.digestToByteArray128(M128);
						break;
					}
					case 29447:
					{
						SBRIPEMD.hashRMD160(k, (k != null) ? k.length : 0).fpcDeepCopy(M160);
						k = SBUtils.digestToByteArray160(M160);
						break;
					}

					// An HMAC code with no long-key branch here throws, but only when its key
					// exceeds the block size.
					default:
						throw new EElHashFunctionUnsupportedError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{FAlgorithm}));
				}
				// Writes the shortened key back into the key object. finalizeDigest reads the key
				// again for the outer pad and so gets this same reduced value. A later reset finds
				// the key within the block size and skips rehashing.
				FKeyMaterial.setValue(SBUtils.cloneArray(k));
			}
			else
				k = SBUtils.cloneArray(FKeyMaterial.getValue());
			
			// The one-element array lets setLength replace the reference; p is then exactly
			// FHMACBlockSize bytes.
			byte[][] b = {p};
			SBUtils.setLength(b, FHMACBlockSize);
			p = b[0];
			byte[] buf1;
			buf1 = p;
			byte b1 = 0x36;
			// Fills the whole block with 0x36 before the key is XORed in. Bytes past the key's end
			// keep plain 0x36.
			system.fillchar(buf1, FHMACBlockSize, b1);
			{
				byte[] buf2;
				buf2 = k;
				int len = (buf2 != null) ? buf2.length : 0;
				// The key length is at most FHMACBlockSize here, because longer keys were replaced
				// by a digest, so indexing p by i stays in range.
				for (int i = 0; i < len; i++)
				{
					p[i] = (byte)((p[i] & 0xFF) ^ (k[i] & 0xFF));
				}
			}
		}
		
		// Non-HMAC codes only initialize a context. HMAC codes initialize and then absorb the full
		// inner pad block.
		switch (FAlgorithm)
		{
			case 28931:
			{
				SBMD.initializeMD2(FCtxMD2);
				return;
			}
			case 28930:
			{
				SBMD.initializeMD5(FCtxMD5);
				return;
			}
			case 28929:
			{
				SBSHA.initializeSHA1(FCtxSHA1);
				return;
			}
			case 28935:
			{
				SBSHA2.initializeSHA224(FCtxSHA256);
				return;
			}
			case 28932:
			{
				SBSHA2.initializeSHA256(FCtxSHA256);
				return;
			}
			case 28933:
			{
				SBSHA2.initializeSHA384(FCtxSHA512);
				return;
			}
			case 28934:
			{
				SBSHA2.initializeSHA512(FCtxSHA512);
				return;
			}
			case 28937:
			{
				SBRIPEMD.initializeRMD160(FCtxRMD160);
				return;
			}
			case 28938:
			{
				FCRC32 = 0;
				return;
			}
			case 28939:
			{
				SBSHA.initializeSHA1(FCtxSHA1);
				SBMD.initializeMD5(FCtxMD5);
				// This code keeps two parallel contexts; updates feed both and finalizeDigest
				// concatenates their outputs.
				return;
			}
			case 28940:
			{
				// An existing GOST hash object is kept rather than recreated, so a reset does not
				// discard the object set up through setHashFunctionProp.
				if (FCtxGOST == null)
					FCtxGOST = new TElGOSTMD();
				return;
			}
			case 28941:
			{
				SBWhirlpool.initializeWhirlpool(FCtxWhirlpool);
				return;
			}
			case 29441:
			{
				SBSHA.initializeSHA1(FCtxSHA1);
				// Hashes all FHMACBlockSize bytes of p, which is why p was sized to the block and
				// not to the key.
				SBSHA.hashSHA1(FCtxSHA1, p, FHMACBlockSize);
				return;
			}
			case 29442:
			{
				SBSHA2.initializeSHA224(FCtxSHA256);
				SBSHA2.hashSHA224(FCtxSHA256, p, 0, FHMACBlockSize);
				return;
			}
			case 29443:
			{
				SBSHA2.initializeSHA256(FCtxSHA256);
				SBSHA2.hashSHA256(FCtxSHA256, p, 0, FHMACBlockSize);
				return;
			}
			case 29444:
			{
				SBSHA2.initializeSHA384(FCtxSHA512);
				SBSHA2.hashSHA384(FCtxSHA512, p, 0, FHMACBlockSize);
				return;
			}
			case 29445:
			{
				SBSHA2.initializeSHA512(FCtxSHA512);
				SBSHA2.hashSHA512(FCtxSHA512, p, 0, FHMACBlockSize);
				return;
			}
			case 29446:
			{
				SBMD.initializeMD5(FCtxMD5);
				SBMD.hashMD5(FCtxMD5, p, FHMACBlockSize);
				return;
			}
			case 29447:
			{
				SBRIPEMD.initializeRMD160(FCtxRMD160);
				SBRIPEMD.hashRMD160(FCtxRMD160, p, FHMACBlockSize);
				return;
			}
			case 29456:
			{
				// Any previous UMAC object is freed first, because each call builds a new one from
				// the current key value.
				if (FCtxUMAC != null)
				{
					Object[] h = { FCtxUMAC };
					SBUtils.freeAndNil(h);
					FCtxUMAC = (TElUMAC)h[0];
				}
				// The four UMAC codes differ only in this second constructor argument: 4, 8, 12 or
				// 16.
				FCtxUMAC = new TElUMAC(FKeyMaterial.getValue(), 4);
				return;
			}
			case 29457:
			{
				if (FCtxUMAC != null)
				{
					Object[] h = { FCtxUMAC };
					SBUtils.freeAndNil(h);
					FCtxUMAC = (TElUMAC)h[0];
				}
				FCtxUMAC = new TElUMAC(FKeyMaterial.getValue(), 8);
				return;
			}
			case 29458:
			{
				if (FCtxUMAC != null)
				{
					Object[] h = { FCtxUMAC };
					SBUtils.freeAndNil(h);
					FCtxUMAC = (TElUMAC)h[0];
				}
				FCtxUMAC = new TElUMAC(FKeyMaterial.getValue(), 12);
				return;
			}
			case 29459:
			{
				if (FCtxUMAC != null)
				{
					Object[] h = { FCtxUMAC };
					SBUtils.freeAndNil(h);
					FCtxUMAC = (TElUMAC)h[0];
				}
				FCtxUMAC = new TElUMAC(FKeyMaterial.getValue(), 16);
				return;
			}
			case 29460:
			{
				if (FCtxGOST == null)
					FCtxGOST = new TElGOST();
				((TElGOST)FCtxGOST).setIV(FKeyMaterial.getIV());
				((TElGOST)FCtxGOST).setKey(FKeyMaterial.getValue());
				// Called after the IV and key are loaded, so the GOST MAC state starts from that
				// key material.
				FCtxGOST.reset();
				return;
			}
			default:
				throw new EElHashFunctionUnsupportedError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{FAlgorithm}));
		}
		}
		finally
		{
			// Safe to release here because the contexts have already consumed the pad.
			byte[][] b1 = {p};
			SBUtils.releaseArray(b1);
			p = b1[0];
			byte[][] b2 = {k};
			SBUtils.releaseArray(b2);
			k = b2[0];
		}
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * Adds Count bytes of Buffer from StartIndex to the running state for FAlgorithm. Unknown
	 * codes throw.
	 */
	final void updateDigest(byte[] Buffer, int StartIndex, int Count) throws EElHashFunctionUnsupportedError
	{
		byte[] p = new byte[0];
		try {
		switch (FAlgorithm)
		{
			case 28931:
			{
				SBMD.hashMD2(FCtxMD2, Buffer, StartIndex, Count);
				return;
			}
			case 28930:
			{
				// hashMD5, hashSHA1 and hashRMD160 as called here take no start offset, so p is
				// built from Buffer, StartIndex and Count and hashed from index 0.
				p = SBUtils.cloneArray(Buffer, StartIndex, Count);
				SBMD.hashMD5(FCtxMD5, p, Count);
				return;
			}
			case 28929:
			{
				p = SBUtils.cloneArray(Buffer, StartIndex, Count);
				SBSHA.hashSHA1(FCtxSHA1, p, Count);
				return;
			}
			case 28935:
			{
				SBSHA2.hashSHA224(FCtxSHA256, Buffer, StartIndex, Count);
				return;
			}
			case 28932:
			{
				SBSHA2.hashSHA256(FCtxSHA256, Buffer, StartIndex, Count);
				return;
			}
			case 28933:
			{
				SBSHA2.hashSHA384(FCtxSHA512, Buffer, StartIndex, Count);
				return;
			}
			case 28934:
			{
				SBSHA2.hashSHA512(FCtxSHA512, Buffer, StartIndex, Count);
				return;
			}
			case 28937:
			{
				p = SBUtils.cloneArray(Buffer, StartIndex, Count);
				SBRIPEMD.hashRMD160(FCtxRMD160, p, Count);
				return;
			}
			case 28938:
			{
				// The previous CRC value goes in and the updated one comes back. Example: two
				// calls over 10 and 5 bytes chain into one 15-byte checksum.
				FCRC32 = SBCRC.crc32(Buffer, StartIndex, Count, FCRC32);
				return;
			}
			case 28939:
			{
				// Each of the two contexts receives its own array built from the same slice.
				p = SBUtils.cloneArray(Buffer, StartIndex, Count);
				SBSHA.hashSHA1(FCtxSHA1, p, Count);
				p = SBUtils.cloneArray(Buffer, StartIndex, Count);
				SBMD.hashMD5(FCtxMD5, p, Count);
				return;
			}
			case 28940:
			{
				((TElGOSTMD)FCtxGOST).update(Buffer, StartIndex, Count);
				return;
			}
			case 28941:
			{
				SBWhirlpool.hashWhirlpool(FCtxWhirlpool, Buffer, StartIndex, Count);
				return;
			}
			case 29441:
			{
				p = SBUtils.cloneArray(Buffer, StartIndex, Count);
				SBSHA.hashSHA1(FCtxSHA1, p, Count);
				return;
			}
			case 29442:
			{
				SBSHA2.hashSHA224(FCtxSHA256, Buffer, StartIndex, Count);
				return;
			}
			case 29443:
			{
				SBSHA2.hashSHA256(FCtxSHA256, Buffer, StartIndex, Count);
				return;
			}
			case 29444:
			{
				SBSHA2.hashSHA384(FCtxSHA512, Buffer, StartIndex, Count);
				return;
			}
			case 29445:
			{
				SBSHA2.hashSHA512(FCtxSHA512, Buffer, StartIndex, Count);
				return;
			}
			case 29446:
			{
				p = SBUtils.cloneArray(Buffer, StartIndex, Count);
				SBMD.hashMD5(FCtxMD5, p, Count);
				return;
			}
			case 29447:
			{
				p = SBUtils.cloneArray(Buffer, StartIndex, Count);
				SBRIPEMD.hashRMD160(FCtxRMD160, p, Count);
				return;
			}
			case 29456:
			case 29457:
			case 29458:
			case 29459:
			{
				// The four UMAC codes share one update path; their differences were fixed when the
				// object was built.
				FCtxUMAC.update(Buffer, StartIndex, Count);
				return;
			}
			// The GOST MAC code feeds data through mac_Block rather than a hash update.
			case 29460:
			{
				((TElGOST)FCtxGOST).mac_Block(Buffer, StartIndex, Count);
				return;
			}
			default:
				throw new EElHashFunctionUnsupportedError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{FAlgorithm}));
		}
		}
		finally
		{
			// p is released whichever branch ran or threw.
			byte[][] b = {p};
			SBUtils.releaseArray(b);
			p = b[0];
		}
	}

	/**
	 * Writes the final result to FDigest. For HMAC codes it builds the outer pad (key XOR 0x5C),
	 * finishes the inner hash, then hashes pad followed by inner digest in a reinitialized
	 * context.
	 */
	final void finalizeDigest() throws EElHashFunctionUnsupportedError
	{
		TMessageDigest128 M128 = new TMessageDigest128();
		TMessageDigest160 M160 = new TMessageDigest160();
		TMessageDigest224 M224 = new TMessageDigest224();
		TMessageDigest256 M256 = new TMessageDigest256();
		TMessageDigest384 M384 = new TMessageDigest384();
		TMessageDigest512 M512 = new TMessageDigest512();
		byte[] p = new byte[0];
		try {
		// The outer pad is built only for HMAC codes; other branches leave p empty or overwrite it
		// with their own output.
		if (FUseHMAC)
		{
			{
				byte[][] b = {p};
				SBUtils.setLength(b, FHMACBlockSize);
				p = b[0];
				byte[] buf1;
				buf1 = p;
				byte b1 = 0x5C;				
				system.fillchar(buf1, FHMACBlockSize, b1);
				byte[] buf2;
				buf2 = FKeyMaterial.getValue();
				int len = (buf2 != null) ? buf2.length : 0;
				// Reads the key value that initializeDigest may have replaced with its digest, so
				// inner and outer pads use the same key bytes.
				for (int i = 0; i < len; i++)
				{
					p[i] = (byte)((p[i] & 0xFF) ^ (FKeyMaterial.getValue()[i] & 0xFF));
				}
			}
		}
		switch (FAlgorithm)
		{
			case 28931:
			{
				SBMD.finalizeMD2(FCtxMD2).fpcDeepCopy(M128);
				FDigest = SBUtils.digestToByteArray128(M128);
				return;
			}
			case 28930:
			{
				SBMD.finalizeMD5(FCtxMD5).fpcDeepCopy(M128);
				FDigest = SBUtils.digestToByteArray128(M128);
				return;
			}
			case 28929:
			{
				SBSHA.finalizeSHA1(FCtxSHA1).fpcDeepCopy(M160);
				FDigest = SBUtils.digestToByteArray160(M160);
				return;
			}
			case 28935:
			{
				SBSHA2.finalizeSHA224(FCtxSHA256).fpcDeepCopy(M224);
				FDigest = SBUtils.digestToByteArray224(M224);
				return;
			}
			case 28932:
			{
				SBSHA2.finalizeSHA256(FCtxSHA256).fpcDeepCopy(M256);
				FDigest = SBUtils.digestToByteArray256(M256);
				return;
			}
			case 28933:
			{
				SBSHA2.finalizeSHA384(FCtxSHA512).fpcDeepCopy(M384);
				FDigest = SBUtils.digestToByteArray384(M384);
				return;
			}
			case 28934:
			{
				SBSHA2.finalizeSHA512(FCtxSHA512).fpcDeepCopy(M512);
				FDigest = SBUtils.digestToByteArray512(M512);
				return;
			}
			case 28937:
			{
				SBRIPEMD.finalizeRMD160(FCtxRMD160).fpcDeepCopy(M160);
				FDigest = SBUtils.digestToByteArray160(M160);
				return;
			}
			case 28938:
			{
				// The CRC is emitted low byte first. Example: 0x12345678 gives bytes 78 56 34 12.
				byte[][] b = {FDigest};
				SBUtils.setLength(b, 4);
				FDigest = b[0];
				FDigest[0] = (byte)(FCRC32 & 0xFF);
				FDigest[1] = (byte)((FCRC32 >>> 8) & 0xFF);
				FDigest[2] = (byte)((FCRC32 >>> 16) & 0xFF);
				FDigest[3] = (byte)((FCRC32 >>> 24) & 0xFF);
				return;
			}
			case 28939:
			{
				// The MD5 output comes first and the SHA-1 output follows; 16 + 20 gives a 36-byte
				// result.
				SBMD.finalizeMD5(FCtxMD5).fpcDeepCopy(M128);
				FDigest = SBUtils.digestToByteArray128(M128);
				SBSHA.finalizeSHA1(FCtxSHA1).fpcDeepCopy(M160);
				FDigest = SBUtils.sbConcatArrays(FDigest, SBUtils.digestToByteArray160(M160));
				return;
			}
			case 28940:
			{
				TElGOSTMD x = (TElGOSTMD)FCtxGOST;
				{
					byte[][] h = new byte[1][];
					system.fpc_initialize_array_dynarr(h, 0);
					// The GOST output lands in p so the finally block can release it after FDigest
					// receives it through cloneArray.
					x.final_(h);
					p = h[0];
				}
				FDigest = SBUtils.cloneArray(p);
				return;
			}
			case 28941:
			{
				SBWhirlpool.finalizeWhirlpool(FCtxWhirlpool).fpcDeepCopy(M512);
				FDigest = SBUtils.digestToByteArray512(M512);
				return;
			}
			case 29441:
			{
				// Example for code 29441: the inner hash gives 20 bytes, the outer hash covers 64
				// pad bytes plus those 20, and its 20-byte result replaces FDigest.
				SBSHA.finalizeSHA1(FCtxSHA1).fpcDeepCopy(M160);
				FDigest = SBUtils.digestToByteArray160(M160);
				SBSHA.initializeSHA1(FCtxSHA1);
				SBSHA.hashSHA1(FCtxSHA1, p, FHMACBlockSize);
				SBSHA.hashSHA1(FCtxSHA1, FDigest, (FDigest != null) ? FDigest.length : 0);
				SBSHA.finalizeSHA1(FCtxSHA1).fpcDeepCopy(M160);
				FDigest = SBUtils.digestToByteArray160(M160);
				return;
			}
			case 29442:
			{
				SBSHA2.finalizeSHA224(FCtxSHA256).fpcDeepCopy(M224);
				FDigest = SBUtils.digestToByteArray224(M224);
				SBSHA2.initializeSHA224(FCtxSHA256);
				SBSHA2.hashSHA224(FCtxSHA256, p, 0, FHMACBlockSize);
				SBSHA2.hashSHA224(FCtxSHA256, FDigest, 0, (FDigest != null) ? FDigest.length : 0);
				SBSHA2.finalizeSHA224(FCtxSHA256).fpcDeepCopy(M224);
				FDigest = SBUtils.digestToByteArray224(M224);
				return;
			}
			case 29443:
			{
				SBSHA2.finalizeSHA256(FCtxSHA256).fpcDeepCopy(M256);
				FDigest = SBUtils.digestToByteArray256(M256);
				SBSHA2.initializeSHA256(FCtxSHA256);
				SBSHA2.hashSHA256(FCtxSHA256, p, 0, FHMACBlockSize);
				SBSHA2.hashSHA256(FCtxSHA256, FDigest, 0, (FDigest != null) ? FDigest.length : 0);
				SBSHA2.finalizeSHA256(FCtxSHA256).fpcDeepCopy(M256);
				FDigest = SBUtils.digestToByteArray256(M256);
				return;
			}
			case 29444:
			{
				SBSHA2.finalizeSHA384(FCtxSHA512).fpcDeepCopy(M384);
				FDigest = SBUtils.digestToByteArray384(M384);
				SBSHA2.initializeSHA384(FCtxSHA512);
				SBSHA2.hashSHA384(FCtxSHA512, p, 0, FHMACBlockSize);
				SBSHA2.hashSHA384(FCtxSHA512, FDigest, 0, (FDigest != null) ? FDigest.length : 0);
				SBSHA2.finalizeSHA384(FCtxSHA512).fpcDeepCopy(M384);
				FDigest = SBUtils.digestToByteArray384(M384);
				return;
			}
			case 29445:
			{
				SBSHA2.finalizeSHA512(FCtxSHA512).fpcDeepCopy(M512);
				FDigest = SBUtils.digestToByteArray512(M512);
				SBSHA2.initializeSHA512(FCtxSHA512);
				SBSHA2.hashSHA512(FCtxSHA512, p, 0, FHMACBlockSize);
				SBSHA2.hashSHA512(FCtxSHA512, FDigest, 0, (FDigest != null) ? FDigest.length : 0);
				SBSHA2.finalizeSHA512(FCtxSHA512).fpcDeepCopy(M512);
				FDigest = SBUtils.digestToByteArray512(M512);
				return;
			}
			case 29446:
			{
				SBMD.finalizeMD5(FCtxMD5).fpcDeepCopy(M128);
				FDigest = SBUtils.digestToByteArray128(M128);
				SBMD.initializeMD5(FCtxMD5);
				SBMD.hashMD5(FCtxMD5, p, FHMACBlockSize);
				SBMD.hashMD5(FCtxMD5, FDigest, (FDigest != null) ? FDigest.length : 0);
				SBMD.finalizeMD5(FCtxMD5).fpcDeepCopy(M128);
				FDigest = SBUtils.digestToByteArray128(M128);
				return;
			}
			case 29447:
			{
				SBRIPEMD.finalizeRMD160(FCtxRMD160).fpcDeepCopy(M160);
				FDigest = SBUtils.digestToByteArray160(M160);
				SBRIPEMD.initializeRMD160(FCtxRMD160);
				SBRIPEMD.hashRMD160(FCtxRMD160, p, FHMACBlockSize);
				SBRIPEMD.hashRMD160(FCtxRMD160, FDigest, (FDigest != null) ? FDigest.length : 0);
				SBRIPEMD.finalizeRMD160(FCtxRMD160).fpcDeepCopy(M160);
				FDigest = SBUtils.digestToByteArray160(M160);
				return;
			}
			case 29456:
			case 29457:
			case 29458:
			case 29459:
			{
				TElUMAC x = FCtxUMAC;
				{
					// The key's IV is passed to final_ together with the output holder.
					byte[] iv = FKeyMaterial.getIV();
					byte[][] h = new byte[1][];
					system.fpc_initialize_array_dynarr(h, 0);
					x.final_(iv, h);
					p = h[0];
				}
				FDigest = SBUtils.cloneArray(p);
				return;
			}
			case 29460:
			{
				TElGOST x = (TElGOST)FCtxGOST;
				{
					// The MAC length requested from the GOST object is this code's digest size in
					// bits.
					int digestSizeBits = getDigestSizeBits((Class<? extends TElBuiltInHashFunction>)getClass(), FAlgorithm);
					byte[][] h = new byte[1][];
					system.fpc_initialize_array_dynarr(h, 0);
					x.mac_Finalize(digestSizeBits, h);
					p = h[0];
				}
				FDigest = SBUtils.cloneArray(p);

				return;
			}
			default:
				throw new EElHashFunctionUnsupportedError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{FAlgorithm}));
		}
		}
		finally
		{
			byte[][] b = {p};
			SBUtils.releaseArray(b);
			p = b[0];
		}
	}

	/**
	 * True when the size is positive. A zero size gives false, while a negative size throws from
	 * getDigestSizeBits instead.
	 */
	public static boolean isAlgorithmSupported(Class<? extends TElBuiltInHashFunction> c,int Algorithm ){
		return getDigestSizeBits((Class<? extends TElBuiltInHashFunction>)c, Algorithm) > 0;
	}

	/**
	 * Maps the OID to a code and applies the integer check.
	 */
	public static boolean isAlgorithmSupported(Class<? extends TElBuiltInHashFunction> c,byte[] OID ){
		int Alg = SBConstants.getHashAlgorithmByOID(OID);
		return isAlgorithmSupported((Class<? extends TElBuiltInHashFunction>)c, Alg);
	}

	/**
	 * Asks SBUtils for the size in bits and converts a negative answer into an unchecked
	 * EElHashFunctionUnsupportedError. The class argument is not read.
	 */
	public static int getDigestSizeBits(Class<? extends TElBuiltInHashFunction> c,int Algorithm ){
		try {
		int result;
		result = SBUtils.getDigestSizeBits(Algorithm);
		if (result < 0)
			throw new EElHashFunctionUnsupportedError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Algorithm}));

		return result;
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}

	public static int getDigestSizeBits(Class<? extends TElBuiltInHashFunction> c,byte[] OID )throws EElHashFunctionUnsupportedError{
		int result;
		int Alg = SBConstants.getHashAlgorithmByOID(OID);
		// When the OID lookup yields 32767, the error reports the OID text from oidToStr instead
		// of a numeric code.
		if (Alg == 32767)
			throw new EElHashFunctionUnsupportedError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(OID)}));
		else
			result = getDigestSizeBits((Class<? extends TElBuiltInHashFunction>)c, Alg);

		return result;
	}

	/**
	 * Re-runs initializeDigest with the current key, rebuilding the HMAC inner pad or UMAC/GOST
	 * state; setKeyMaterial takes effect only through this.
	 */
	public final void reset()
	{
		initializeDigest(null);
	}

	public final void update(byte[] Buffer, int StartIndex, int Count) throws EElHashFunctionUnsupportedError
	{
		updateDigest(Buffer, StartIndex, Count);
	}

	/**
	 * Reads the stream in chunks of up to 32768 bytes into updateDigest. Count zero means read to
	 * end of stream.
	 */
	public final void update(InputStream Stream, long Count) throws EElHashFunctionUnsupportedError, IOException
	{
		byte[] buffer = new byte[0];
		byte[][] b = {buffer};
		SBUtils.setLength(b, 32768, false);
		buffer = b[0];
		int i = 0;

		// a count of zero means "read until the end of the stream"
		if (Count == 0)
			Count = Long.MAX_VALUE;
		// Stops once Count bytes are consumed or read returns -1. Example: Count 70000 reads
		// 32768, 32768, then 4464.
		while ((Count > 0) && (i != -1))
		{
			// The request never exceeds the buffer length, so the cast to int cannot overflow.
			i = Stream.read(buffer, 0, (int)SBUtils.min(Count, (buffer != null) ? buffer.length : 0));
			// A zero-length read neither updates nor decrements, and the loop tries again.
			if (i > 0)
			{
				updateDigest((byte[])SBUtils.jByteArrayToByteArray(buffer), 0, i);
				Count = Count - i;
			}
		}
	}

	/**
	 * Runs finalizeDigest and returns FDigest through cloneArray.
	 */
	public final byte[] finish() throws EElHashFunctionUnsupportedError
	{
		finalizeDigest();
		return SBUtils.cloneArray(FDigest);
	}

	/**
	 * Builds a new object for the same code and key through the constructor, which runs
	 * initializeDigest. Every context's fields are then overwritten from this one, so the copy
	 * continues from the current position.
	 */
	@Override
	public Object clone(){
				
		TElBuiltInHashFunction Res = new TElBuiltInHashFunction(FAlgorithm, null, FKeyMaterial);
		Res.FAlgorithm = FAlgorithm;
		Res.FUseHMAC = FUseHMAC;
		Res.FHMACBlockSize = FHMACBlockSize;
		Res.FCRC32 = FCRC32;
		// Every context is initialized before the field copies, whichever algorithm is active, so
		// each has its arrays in place to receive the copies.
		SBMD.initializeMD2(Res.FCtxMD2);
		SBMD.initializeMD5(Res.FCtxMD5);
		SBSHA.initializeSHA1(Res.FCtxSHA1);
		SBSHA2.initializeSHA224(Res.FCtxSHA256);
		SBSHA2.initializeSHA256(Res.FCtxSHA256);
		SBSHA2.initializeSHA512(Res.FCtxSHA512);
		SBSHA2.initializeSHA384(Res.FCtxSHA512);
		SBRIPEMD.initializeRMD160(Res.FCtxRMD160);
		Res.FCtxMD2.Size = FCtxMD2.Size;
		SBUtils.sbMove(FCtxMD2.Buffer, 0 , Res.FCtxMD2.Buffer, 0, 16);
		Res.FCtxMD2.BufSize = FCtxMD2.BufSize;
		SBUtils.sbMove(FCtxMD2.Checksum, 0, Res.FCtxMD2.Checksum, 0, 16);
		SBUtils.sbMove(FCtxMD2.State, 0, Res.FCtxMD2.State, 0, 16);
		Res.FCtxMD5.Size = FCtxMD5.Size;
		SBUtils.sbMove(FCtxMD5.Buffer, 0, Res.FCtxMD5.Buffer, 0, 64);
		Res.FCtxMD5.BufSize = FCtxMD5.BufSize;
		Res.FCtxMD5.A = FCtxMD5.A;
		Res.FCtxMD5.B = FCtxMD5.B;
		Res.FCtxMD5.C = FCtxMD5.C;
		Res.FCtxMD5.D = FCtxMD5.D;
		
		Res.FCtxSHA1.Size = FCtxSHA1.Size;
		SBUtils.sbMove(FCtxSHA1.Buffer, 0, Res.FCtxSHA1.Buffer, 0, 64);
		Res.FCtxSHA1.BufSize = FCtxSHA1.BufSize;
		
		Res.FCtxSHA1.A = FCtxSHA1.A;
		Res.FCtxSHA1.B = FCtxSHA1.B;
		Res.FCtxSHA1.C = FCtxSHA1.C;
		Res.FCtxSHA1.D = FCtxSHA1.D;
		Res.FCtxSHA1.E = FCtxSHA1.E;
		// Buffers are copied only when the source holds one, which avoids moving 64 bytes from an
		// empty array.
		if ((FCtxRMD160.Buffer != null ? FCtxRMD160.Buffer.length : 0) != 0)
			SBUtils.sbMove(FCtxRMD160.Buffer, 0, Res.FCtxRMD160.Buffer, 0, 64);
		Res.FCtxRMD160.BufSize = FCtxRMD160.BufSize;
		Res.FCtxRMD160.MessageSizeLo = FCtxRMD160.MessageSizeLo;
		Res.FCtxRMD160.MessageSizeHi = FCtxRMD160.MessageSizeHi;
		Res.FCtxRMD160.h1 = FCtxRMD160.h1;
		Res.FCtxRMD160.h2 = FCtxRMD160.h2;
		Res.FCtxRMD160.h3 = FCtxRMD160.h3;
		Res.FCtxRMD160.h4 = FCtxRMD160.h4;
		Res.FCtxRMD160.h5 = FCtxRMD160.h5;
		if ((FCtxSHA256.Buffer != null ? FCtxSHA256.Buffer.length : 0) != 0)
			SBUtils.sbMove(FCtxSHA256.Buffer, 0, Res.FCtxSHA256.Buffer, 0, 64);
		Res.FCtxSHA256.Size = FCtxSHA256.Size;
		Res.FCtxSHA256.BufSize = FCtxSHA256.BufSize;
		Res.FCtxSHA256.A = FCtxSHA256.A;
		Res.FCtxSHA256.B = FCtxSHA256.B;
		Res.FCtxSHA256.C = FCtxSHA256.C;
		Res.FCtxSHA256.D = FCtxSHA256.D;
		Res.FCtxSHA256.E = FCtxSHA256.E;
		Res.FCtxSHA256.F = FCtxSHA256.F;
		Res.FCtxSHA256.G = FCtxSHA256.G;
		Res.FCtxSHA256.H = FCtxSHA256.H;
		if ((FCtxSHA512.Buffer != null ? FCtxSHA512.Buffer.length : 0) != 0)
			SBUtils.sbMove(FCtxSHA512.Buffer, 0, Res.FCtxSHA512.Buffer, 0, 128);
		Res.FCtxSHA512.Size = FCtxSHA512.Size;
		Res.FCtxSHA512.BufSize = FCtxSHA512.BufSize;
		Res.FCtxSHA512.A = FCtxSHA512.A;
		Res.FCtxSHA512.B = FCtxSHA512.B;
		Res.FCtxSHA512.C = FCtxSHA512.C;
		Res.FCtxSHA512.D = FCtxSHA512.D;
		Res.FCtxSHA512.E = FCtxSHA512.E;
		Res.FCtxSHA512.F = FCtxSHA512.F;
		Res.FCtxSHA512.G = FCtxSHA512.G;
		Res.FCtxSHA512.H = FCtxSHA512.H;
		SBWhirlpool.initializeWhirlpool(Res.FCtxWhirlpool);
		if ((FCtxWhirlpool.Buffer != null ? FCtxWhirlpool.Buffer.length : 0) != 0)
		{
			SBUtils.sbMove(FCtxWhirlpool.BitsHashed, 0, Res.FCtxWhirlpool.BitsHashed, 0, (FCtxWhirlpool.BitsHashed != null ? FCtxWhirlpool.BitsHashed.length : 0));
			SBUtils.sbMove(FCtxWhirlpool.Buffer, 0, Res.FCtxWhirlpool.Buffer, 0, (FCtxWhirlpool.Buffer != null ? FCtxWhirlpool.Buffer.length : 0));
			SBUtils.sbMove(FCtxWhirlpool.State, 0, Res.FCtxWhirlpool.State, 0, (FCtxWhirlpool.State != null ? FCtxWhirlpool.State.length : 0) * 8);
		}
		Res.FCtxWhirlpool.BufferSize = FCtxWhirlpool.BufferSize;
		// The constructor may already have built a UMAC object for this key; it is freed before
		// the clone of this object's UMAC state replaces it.
		if (FCtxUMAC != null)
		{
			if (Res.FCtxUMAC != null)
			{
				Object[] p = { Res.FCtxUMAC };
				SBUtils.freeAndNil(p);
				Res.FCtxUMAC = (TElUMAC)p[0];
			}
			Res.FCtxUMAC = (TElUMAC) FCtxUMAC.clone();
		}
		if (FCtxGOST != null)
		{
			if (Res.FCtxGOST != null)
			{
				Object[] p = { Res.FCtxGOST };
				SBUtils.freeAndNil(p);
				Res.FCtxGOST = (TElGOSTBase)p[0];
			}
			// The copy gets the same GOST kind as the source, then clone(FCtxGOST) loads the
			// source's state into it.
			if(!(FCtxGOST instanceof TElGOSTMD))
				Res.FCtxGOST = new TElGOST();
			else
				Res.FCtxGOST = new TElGOSTMD();
			Res.FCtxGOST.clone(FCtxGOST);
		}
		return Res;
	}

	/**
	 * Acts only for code 28940; other codes, and unrecognized PropID values under 28940, return
	 * without effect.
	 */
	public final void setHashFunctionProp(byte[] PropID, byte[] Value) throws EElHashFunctionError
	{
		if (FAlgorithm == 28940)
		{
			
			// The parameter-set property accepts one of two OIDs, each selecting a fixed
			// substitution table; any other value throws.
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMSET)))
			{
				if (SBUtils.compareContent(Value, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP_TEST)))
				{
					FCtxGOST.init(TElGOSTBase.makeSubstBlock(TElGOST.class, SBGOSTCommon.SB_GOSTR3411_94_TestParamSet));
				}
				else if (SBUtils.compareContent(Value,TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP)))
				{
					FCtxGOST.init(TElGOSTBase.makeSubstBlock(TElGOST.class, SBGOSTCommon.SB_GOSTR3411_94_CryptoProParamSet));
				}
				else
					throw new EElHashFunctionError("Invalid property value");
			}
			else if (SBUtils.compareContent(PropID,TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMETERS)))
			{
				// Raw substitution parameters must be exactly 128 bytes (32 * 4); any other length
				// throws before init is called.
				if ((Value != null ? Value.length : 0) != 32 * 4)
					throw new EElHashFunctionError("Invalid property value");
				FCtxGOST.init(TElGOSTBase.makeSubstBlock(TElGOST.class, SBUtils.stringOfBytes(Value)));
			}
		}
	}

	/**
	 * No property is read; every PropID gets the caller's Default back.
	 */
	public final byte[] getHashFunctionProp(byte[] PropID, byte[] Default)
	{
		return Default;
	}

	/**
	 * Leaves FAlgorithm at 0 and the key null; the context fields are still allocated by their
	 * initializers.
	 */
	public TElBuiltInHashFunction() {};

	public static void fpc_init_typed_consts_helper()
	{
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public int getAlgorithm()
	{
		return FAlgorithm;
	}

	public TElCustomCryptoKey getKeyMaterial()
	{
		return FKeyMaterial;
	}

	/**
	 * Only stores the reference. The running state keeps the old key until reset calls
	 * initializeDigest.
	 */
	public void setKeyMaterial(TElCustomCryptoKey __fpc_newval__)
	{
		FKeyMaterial = __fpc_newval__;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// At call sites T is inferred as RuntimeException and the cast is erased, so the original
		// Throwable, checked or not, propagates unchanged. The return type exists only so callers
		// can write throw rethrowUnchecked(e).
		throw (T) thrown;
	}
}
