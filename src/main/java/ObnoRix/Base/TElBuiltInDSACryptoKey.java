/*
 * Holds a DSA key as byte strings (P, Q, G, public Y and secret X) plus an encoded private-key
 * blob, and implements the generic crypto-key contract for them: generation, import, export,
 * property access, comparison and cloning. Key material enters through generate, importSecret,
 * importPublic or setKeyProp. Of these, generate and importSecret also fill the blob that
 * exportSecret hands out, and they finish by trimming leading zero bytes. The public and secret
 * flags are set by generate, importSecret and setKeyProp, cleared by reset and clearSecret, and
 * read by getIsValid. A separate path, prepareForSigning, loads P, Q and G into big integers and
 * starts an asynchronous signing computation; its token is polled by asyncOperationFinished and
 * released by cancelPreparation, reset or Destroy.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElBuiltInDSACryptoKey extends TElBuiltInCryptoKey
{
    	/**
    	 * Encoded private key built by encodePrivateKey in generate or copied verbatim from the
    	 * importSecret input; exportSecret returns it. setKeyProp does not rebuild it, so after
    	 * property edits it still reflects the last generate or import.
    	 */
    	byte[]  FKeyBlob;
		/**
		 * P, Q, G, Y and X are held as raw byte strings; every length check in this class treats
		 * null the same as an empty array.
		 */
		byte[]  FP;
		byte[]  FQ;
		byte[]  FG;
		byte[]  FY;
		byte[]  FX;
		/**
		 * Both flags are recomputed by setKeyProp from which components are non-empty, and set
		 * together by generate and importSecret.
		 */
		boolean FPublicKey;
		boolean FSecretKey;
		/**
		 * Passed straight to SBDSA.isValidKey and exposed through the strict-validation key
		 * property.
		 */
		boolean FStrictKeyValidation;
		boolean FReleaseToken;
		/**
		 * Zero means no hash chosen yet; the first getKeyProp request for the hash algorithm picks
		 * one from the size of Q and stores it here.
		 */
		int  FHashAlgorithm;

		/**
		 * Handle to an asynchronous signing computation started by prepareForSigning; non-null
		 * means the key is prepared and a second preparation is refused.
		 */
		TElPublicKeyComputationToken FToken;

	static
	{
		fpc_init_typed_consts_helper();
	}
    
    /**
     * Calls reset after the base constructor, so a key built this way starts empty, with both
     * flags false and no hash chosen.
     */
    public TElBuiltInDSACryptoKey(TElCustomCryptoProvider CryptoProvider) throws EElCryptoKeyError
	{
		super(CryptoProvider);

		reset();
	}

	/**
	 * Frees the signing token before the base class tears down the rest; freeAndNil works through
	 * a one-element array and writes back null.
	 */
	public void Destroy()
		{
		if (FToken != null)
			{
			TElPublicKeyComputationToken[] tokenRef = new TElPublicKeyComputationToken[]{FToken};
			SBUtils.freeAndNil(tokenRef);
			FToken = tokenRef[0];
			}
		super.Destroy();
		}

	/**
	 * Empties every component and the blob, clears both flags, the strict flag and the hash
	 * choice, and drops any pending signing token. Each setLength call goes through a one-element
	 * array because the helper replaces the array it is given.
	 */
	public void reset() throws EElCryptoKeyError
	{
		super.reset();
		FPublicKey = false;
		FSecretKey = false;
		{
		 
     byte[] tmp=FKeyBlob;	 
		byte[][] tmpRef = new byte[][]{tmp};
		SBUtils.setLength(tmpRef, 0);
		FKeyBlob = tmpRef[0];;
		}
		{
		byte[] tmp=FP;
		byte[][] tmpRef = new byte[][]{tmp};
		SBUtils.setLength(tmpRef, 0);
		FP = tmpRef[0];
		}
		{
		byte[] tmp=FQ;
		byte[][] tmpRef = new byte[][]{tmp};
		SBUtils.setLength(tmpRef, 0);
		FQ = tmpRef[0];
		}
		{
		byte[] tmp=FG;
		byte[][] tmpRef = new byte[][]{tmp};
		SBUtils.setLength(tmpRef, 0);
		FG = tmpRef[0];
		}
		{
		byte[] tmp=FY;
		byte[][] tmpRef = new byte[][]{tmp};
		SBUtils.setLength(tmpRef, 0);
		FY = tmpRef[0];
		}
		{
		byte[] tmp=FX;
		byte[][] tmpRef = new byte[][]{tmp};
		SBUtils.setLength(tmpRef, 0);
		FX = tmpRef[0];
		}
		FStrictKeyValidation = false;
		FHashAlgorithm = 0;

		if (FToken != null)
			{
			TElPublicKeyComputationToken[] tokenRef = new TElPublicKeyComputationToken[]{FToken};
			SBUtils.freeAndNil(tokenRef);
			FToken = tokenRef[0];
			}
	}

	/**
	 * Builds a fresh key pair with a P of PBits and a Q of QBits bits. Each generator is called
	 * twice: the first call only reports the five output sizes, the arrays are sized from them,
	 * and the second call fills them and returns success. The private-key blob is then encoded the
	 * same way, first for its size and then for real.
	 */
	final void generate(int PBits, int QBits) throws EElBuiltInCryptoProviderError
	{
		int PSize = 0, QSize = 0, GSize = 0, YSize = 0, XSize = 0, BlSize = 0;
		boolean UseExtGenerator;
		boolean BoolRes;
		byte[] pVal;
		byte[] qVal;
		byte[] gVal;
		byte[] yVal;
		byte[] xVal;

		// A maximum public key size of 0 means no limit; with a limit of 2048, PBits 3072 raises
		// the error before any work is done.
		if (FCryptoProvider != null && FCryptoProvider.getOptions().getMaxPublicKeySize() > 0 && FCryptoProvider.getOptions().getMaxPublicKeySize() < PBits)
			throw new EElBuiltInCryptoProviderError("Public key is too long");

		// The platform generator is used only when the provider is the built-in one, its options
		// ask for platform generation, and it is not the case that external generation is
		// unsupported while rollback is allowed. For example, platform on, unsupported and
		// rollback off still selects the external path.
		if (!(FCryptoProvider instanceof TElBuiltInCryptoProvider))
			UseExtGenerator = false;
		else if (!((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FCryptoProvider).getOptions()).getUsePlatformKeyGeneration() || (!SBDSA.externalGenerationSupported() && ((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FCryptoProvider).getOptions()).getRollbackToBuiltInKeyGeneration())) 
			UseExtGenerator = false;
		else
			UseExtGenerator = true;

		/* first pass obtains the buffer sizes */
		if (!UseExtGenerator)
		{
			{
			byte[] tmp=FP;
			int tmpSize =PSize;
			byte[][] tmpRef = new byte[][]{tmp};
			int[] tmpSizeRef = new int[]{tmpSize};
			byte[] s1 = FQ;
			int s1Size = QSize;
			byte[][] s1Ref = new byte[][]{s1};
			int[] s1SizeRef = new int[]{s1Size};
			byte[] s2 = FG;
			int s2Size = GSize;
			byte[][] s2Ref = new byte[][]{s2};
			int[] s2SizeRef = new int[]{s2Size};
			byte[] s3 = FY;
			int s3Size = YSize;
			byte[][] s3Ref = new byte[][]{s3};
			int[] s3SizeRef = new int[]{s3Size};
			byte[] s4 = FX;
			int s4Size = XSize;
			byte[][] s4Ref = new byte[][]{s4};
			int[] s4SizeRef = new int[]{s4Size};
			// The Boolean result of this sizing call is ignored; only the sizes written back
			// through the one-element arrays matter.
			SBDSA.generateEx(PBits, QBits, tmpRef, tmpSizeRef, s1Ref, s1SizeRef, s2Ref, s2SizeRef, s3Ref, s3SizeRef, s4Ref, s4SizeRef, new TSBMathProgressFunc(), null);
			FP = tmpRef[0];;
			PSize = tmpSizeRef[0];
			FQ = s1Ref[0];
			QSize = s1SizeRef[0];
			FG = s2Ref[0];
			GSize = s2SizeRef[0];
			FY = s3Ref[0];
			YSize = s3SizeRef[0];
			FX = s4Ref[0];
			XSize = s4SizeRef[0];
			}
		}
		else
		{
			{
			byte[] tmp=FP;
			int tmpSize =PSize;
			byte[][] tmpRef = new byte[][]{tmp};
			int[] tmpSizeRef = new int[]{tmpSize};
			byte[] s1 = FQ;
			int s1Size = QSize;
			byte[][] s1Ref = new byte[][]{s1};
			int[] s1SizeRef = new int[]{s1Size};
			byte[] s2 = FG;
			int s2Size = GSize;
			byte[][] s2Ref = new byte[][]{s2};
			int[] s2SizeRef = new int[]{s2Size};
			byte[] s3 = FY;
			int s3Size = YSize;
			byte[][] s3Ref = new byte[][]{s3};
			int[] s3SizeRef = new int[]{s3Size};
			byte[] s4 = FX;
			int s4Size = XSize;
			byte[][] s4Ref = new byte[][]{s4};
			int[] s4SizeRef = new int[]{s4Size};
			SBDSA.externalGenerateEx(PBits, QBits, tmpRef, tmpSizeRef, s1Ref, s1SizeRef, s2Ref, s2SizeRef, s3Ref, s3SizeRef, s4Ref, s4SizeRef, new TSBMathProgressFunc(), null);
			FP = tmpRef[0];;
			PSize = tmpSizeRef[0];
			FQ = s1Ref[0];
			QSize = s1SizeRef[0];
			FG = s2Ref[0];
			GSize = s2SizeRef[0];
			FY = s3Ref[0];
			YSize = s3SizeRef[0];
			FX = s4Ref[0];
			XSize = s4SizeRef[0];
			}
		}

		{
		// Sizes each component array to the length the sizing pass reported, so the second
		// generator call has room to write into.
		byte[] tmp=FP;
		byte[][] tmpRef = new byte[][]{tmp};
		SBUtils.setLength(tmpRef, PSize);
		FP = tmpRef[0];
		}
		{
		byte[] tmp=FQ;
		byte[][] tmpRef = new byte[][]{tmp};
		SBUtils.setLength(tmpRef, QSize);
		FQ = tmpRef[0];
		}
		{
		byte[] tmp=FG;
		byte[][] tmpRef = new byte[][]{tmp};
		SBUtils.setLength(tmpRef, GSize);
		FG = tmpRef[0];
		}
		{
		byte[] tmp=FY;
		byte[][] tmpRef = new byte[][]{tmp};
		SBUtils.setLength(tmpRef, YSize);
		FY = tmpRef[0];
		}
		{
		byte[] tmp=FX;
		byte[][] tmpRef = new byte[][]{tmp};
		SBUtils.setLength(tmpRef, XSize);
		FX = tmpRef[0];
		}

		/* generating key */
		if (!UseExtGenerator)
		{
			{
			byte[] tmp=FP;
			int tmpSize =PSize;
			byte[][] tmpRef = new byte[][]{tmp};
			int[] tmpSizeRef = new int[]{tmpSize};
			byte[] s1 = FQ;
			int s1Size = QSize;
			byte[][] s1Ref = new byte[][]{s1};
			int[] s1SizeRef = new int[]{s1Size};
			byte[] s2 = FG;
			int s2Size = GSize;
			byte[][] s2Ref = new byte[][]{s2};
			int[] s2SizeRef = new int[]{s2Size};
			byte[] s3 = FY;
			int s3Size = YSize;
			byte[][] s3Ref = new byte[][]{s3};
			int[] s3SizeRef = new int[]{s3Size};
			byte[] s4 = FX;
			int s4Size = XSize;
			byte[][] s4Ref = new byte[][]{s4};
			int[] s4SizeRef = new int[]{s4Size};
			BoolRes = SBDSA.generateEx(PBits, QBits, tmpRef, tmpSizeRef, s1Ref, s1SizeRef, s2Ref, s2SizeRef, s3Ref, s3SizeRef, s4Ref, s4SizeRef, new TSBMathProgressFunc(), null);
			FP = tmpRef[0];;
			PSize = tmpSizeRef[0];
			FQ = s1Ref[0];
			QSize = s1SizeRef[0];
			FG = s2Ref[0];
			GSize = s2SizeRef[0];
			FY = s3Ref[0];
			YSize = s3SizeRef[0];
			FX = s4Ref[0];
			XSize = s4SizeRef[0];
			}
		}
		else
		{
			{
			byte[] tmp=FP;
			int tmpSize =PSize;
			byte[][] tmpRef = new byte[][]{tmp};
			int[] tmpSizeRef = new int[]{tmpSize};
			byte[] s1 = FQ;
			int s1Size = QSize;
			byte[][] s1Ref = new byte[][]{s1};
			int[] s1SizeRef = new int[]{s1Size};
			byte[] s2 = FG;
			int s2Size = GSize;
			byte[][] s2Ref = new byte[][]{s2};
			int[] s2SizeRef = new int[]{s2Size};
			byte[] s3 = FY;
			int s3Size = YSize;
			byte[][] s3Ref = new byte[][]{s3};
			int[] s3SizeRef = new int[]{s3Size};
			byte[] s4 = FX;
			int s4Size = XSize;
			byte[][] s4Ref = new byte[][]{s4};
			int[] s4SizeRef = new int[]{s4Size};
			BoolRes = SBDSA.externalGenerateEx(PBits, QBits, tmpRef, tmpSizeRef, s1Ref, s1SizeRef, s2Ref, s2SizeRef, s3Ref, s3SizeRef, s4Ref, s4SizeRef, new TSBMathProgressFunc(), null);
			FP = tmpRef[0];;
			PSize = tmpSizeRef[0];
			FQ = s1Ref[0];
			QSize = s1SizeRef[0];
			FG = s2Ref[0];
			GSize = s2SizeRef[0];
			FY = s3Ref[0];
			YSize = s3SizeRef[0];
			FX = s4Ref[0];
			XSize = s4SizeRef[0];
			}
		}

		// BoolRes is set by whichever second-pass generator ran; a false result aborts before the
		// blob is built or any flag is set.
		if (!BoolRes)
			throw new EElBuiltInCryptoProviderError("Key generation failed");

		pVal = FP;
		qVal = FQ;
		gVal = FG;
		yVal = FY;
		xVal = FX;
		{
		byte[] tmp=FKeyBlob;
		int tmpSize =BlSize;
		byte[][] tmpRef = new byte[][]{tmp};
		int[] tmpSizeRef = new int[]{tmpSize};
		// Called with the blob at its current length and a size of 0 to learn the encoded length,
		// which the next block uses to size FKeyBlob.
		SBDSA.encodePrivateKey(pVal, qVal, gVal, yVal, xVal, tmpRef, tmpSizeRef);
		FKeyBlob = tmpRef[0];;
		BlSize = tmpSizeRef[0];
		}
		{
		byte[] tmp=FKeyBlob;
		byte[][] tmpRef = new byte[][]{tmp};
		SBUtils.setLength(tmpRef, BlSize);
		FKeyBlob = tmpRef[0];
		}
		pVal = FP;
		qVal = FQ;
		gVal = FG;
		yVal = FY;
		xVal = FX;
		{
		byte[] tmp=FKeyBlob;
		int tmpSize =BlSize;
		byte[][] tmpRef = new byte[][]{tmp};
		int[] tmpSizeRef = new int[]{tmpSize};
		// Second call writes the encoding into the blob that now has the reported length; BlSize
		// comes back as the length actually written.
		SBDSA.encodePrivateKey(pVal, qVal, gVal, yVal, xVal, tmpRef, tmpSizeRef);
		FKeyBlob = tmpRef[0];;
		BlSize = tmpSizeRef[0];
		}

		{
		// Cuts every array, including the blob, to the final reported lengths in case the calls
		// left them longer.
		byte[] tmp=FP;
		byte[][] tmpRef = new byte[][]{tmp};
		SBUtils.setLength(tmpRef, PSize);
		FP = tmpRef[0];
		}
		{
		byte[] tmp=FQ;
		byte[][] tmpRef = new byte[][]{tmp};
		SBUtils.setLength(tmpRef, QSize);
		FQ = tmpRef[0];
		}
		{
		byte[] tmp=FG;
		byte[][] tmpRef = new byte[][]{tmp};
		SBUtils.setLength(tmpRef, GSize);
		FG = tmpRef[0];
		}
		{
		byte[] tmp=FY;
		byte[][] tmpRef = new byte[][]{tmp};
		SBUtils.setLength(tmpRef, YSize);
		FY = tmpRef[0];
		}
		{
		byte[] tmp=FX;
		byte[][] tmpRef = new byte[][]{tmp};
		SBUtils.setLength(tmpRef, XSize);
		FX = tmpRef[0];
		}
		{
		byte[] tmp=FKeyBlob;
		byte[][] tmpRef = new byte[][]{tmp};
		SBUtils.setLength(tmpRef, BlSize);
		FKeyBlob = tmpRef[0];
		}

		// As after an import, the stored numbers carry no leading zero bytes.
		trimParams();
		// Flags are set only after trimming succeeds, so an exception anywhere above leaves them
		// as reset left them.
		FSecretKey = true;
		FPublicKey = true;
	}

	/**
	 * Chooses the Q size and delegates to generate(PBits, QBits). ProgressFunc receives a copy of
	 * the caller's callback, but the generator calls create their own.
	 */
	public void generate(int Bits, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData) throws EElBuiltInCryptoProviderError
	{
		int i;
		int QBits;
		int HashBits;

		TSBProgressFunc ProgressFunc = new TSBProgressFunc();func.fpcDeepCopy(ProgressFunc);
		
		if (FCryptoProvider != null && FCryptoProvider.getOptions().getMaxPublicKeySize() > 0 && FCryptoProvider.getOptions().getMaxPublicKeySize() < Bits)
			throw new EElBuiltInCryptoProviderError("Public key is too long");

		/* Q size given explicitly in the parameters */
		QBits = 0;
		// The first parameter whose OID matches the Q-bits property wins; its value is read as an
		// integer from offset 0.
		if (Params != null)
			for (i = 0; i <= Params.getCount() - 1; i++)
				if (SBUtils.compareContent(Params.getOID(i), TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_QBITS))) //SB_KEYPROP_DSA_QBITS
				{
					QBits = SBCryptoProvUtils.getIntegerPropFromBuffer(Params.getValue(i), 0);
					break;
				}

		/* otherwise Q size matching the hash algorithm */
		HashBits = 0;
		// Maps each of five hash-algorithm codes to a bit length; any other code, including 0,
		// leaves HashBits at 0.
		switch (FHashAlgorithm)
		{
		case 28929: HashBits = 160; break;
		case 28935: HashBits = 224; break;
		case 28932: HashBits = 256; break;
		case 28933: HashBits = 384; break;
		case 28934: HashBits = 512; break;
		}

		// An explicit Q size from Params takes precedence; for example, a stored code 28932 with
		// no Q-size parameter gives QBits 256.
		if (QBits == 0)
			QBits = HashBits;

		/* otherwise Q size derived from the key size */
		if (QBits == 0)
		{
			// Fallback by key size: 1024 gives 160, 2048 and 3072 give 256, 4096 up to 8192 give
			// 384, and anything above gives 512.
			if (Bits <= 1024)
				QBits = 160;
			else if (Bits <= 2048)
				QBits = 256;
			else if (Bits <= 3072)
				QBits = 256;
			else if (Bits <= 8192)
				QBits = 384;
			else
				QBits = 512;
		}

		generate(Bits, QBits);
	}

	/**
	 * Accepts only a buffer holding exactly one element with tag 2 (INTEGER) and stores its
	 * content as Y. P, Q, G, X, the blob and both flags are left unchanged. The tag is freed in
	 * finally, whether parsing succeeded or the error was thrown.
	 */
	public void importPublic(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params) throws EElBuiltInCryptoProviderError
	{
	        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		boolean Succ = false;

		try
		{
			/* single ASN.1 INTEGER holding Y */
			if (Tag.loadFromBuffer(Buffer, StartIndex, Size) && (Tag.getCount() == 1) && Tag.getField(0).checkType((byte)2, false))
			{
				// Y is taken as the tag content without trimming, so any leading zero byte in the
				// encoding is kept.
				FY = ((TElASN1SimpleTag)Tag.getField(0)).getContent();
				Succ = true;
			}

			if (!Succ)
				throw new EElBuiltInCryptoProviderError("Invalid public key");
		}
		finally
		{
			TElASN1ConstrainedTag[] tagRef = new TElASN1ConstrainedTag[]{Tag};
			SBUtils.freeAndNil(tagRef);
                    Tag = tagRef[0];
			
		}
	}

	/**
	 * Decodes a private-key structure into P, Q, G, Y and X, keeps the input bytes as the blob,
	 * and sets both flags. Checked errors escape through rethrow, because the method declares no
	 * exceptions.
	 */
	public void importSecret(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
	{
		byte[] TmpBuf;
		int PSize, QSize, GSize, YSize, XSize;

		TmpBuf = new byte[]{};
		PSize = 0;
		QSize = 0;
		GSize = 0;
		YSize = 0;
		XSize = 0;

		try
		{
		try
		{
			// Works on a copy of the requested slice; that copy is both decoded and later stored
			// as the blob, and it is released in finally.
			TmpBuf = SBUtils.cloneArray(Buffer, StartIndex, Size);
			{
			byte[] tmp=FP;
			int tmpSize =PSize;
			byte[][] tmpRef = new byte[][]{tmp};
			int[] tmpSizeRef = new int[]{tmpSize};
			byte[] s1 = FQ;
			int s1Size = QSize;
			byte[][] s1Ref = new byte[][]{s1};
			int[] s1SizeRef = new int[]{s1Size};
			byte[] s2 = FG;
			int s2Size = GSize;
			byte[][] s2Ref = new byte[][]{s2};
			int[] s2SizeRef = new int[]{s2Size};
			byte[] s3 = FY;
			int s3Size = YSize;
			byte[][] s3Ref = new byte[][]{s3};
			int[] s3SizeRef = new int[]{s3Size};
			byte[] s4 = FX;
			int s4Size = XSize;
			byte[][] s4Ref = new byte[][]{s4};
			int[] s4SizeRef = new int[]{s4Size};
			// Sizing pass: the decoder reports the five lengths, and its Boolean result is not
			// used here.
			SBDSA.decodePrivateKey(TmpBuf, tmpRef, tmpSizeRef, s1Ref, s1SizeRef, s2Ref, s2SizeRef, s3Ref, s3SizeRef, s4Ref, s4SizeRef);
			FP = tmpRef[0];;
			PSize = tmpSizeRef[0];
			FQ = s1Ref[0];
			QSize = s1SizeRef[0];
			FG = s2Ref[0];
			GSize = s2SizeRef[0];
			FY = s3Ref[0];
			YSize = s3SizeRef[0];
			FX = s4Ref[0];
			XSize = s4SizeRef[0];
			}

			// A zero length for any component rejects the input before arrays are sized, so a
			// structure missing X counts as invalid.
			if (PSize <= 0 || QSize <= 0 || GSize <= 0 || YSize <= 0 || XSize <= 0)
				throw new EElCryptoKeyError("Invalid secret key");

			{
			byte[] tmp=FP;
			byte[][] tmpRef = new byte[][]{tmp};
			SBUtils.setLength(tmpRef, PSize);
			FP = tmpRef[0];
			}
			{
			byte[] tmp=FQ;
			byte[][] tmpRef = new byte[][]{tmp};
			SBUtils.setLength(tmpRef, QSize);
			FQ = tmpRef[0];
			}
			{
			byte[] tmp=FG;
			byte[][] tmpRef = new byte[][]{tmp};
			SBUtils.setLength(tmpRef, GSize);
			FG = tmpRef[0];
			}
			{
			byte[] tmp=FY;
			byte[][] tmpRef = new byte[][]{tmp};
			SBUtils.setLength(tmpRef, YSize);
			FY = tmpRef[0];
			}
			{
			byte[] tmp=FX;
			byte[][] tmpRef = new byte[][]{tmp};
			SBUtils.setLength(tmpRef, XSize);
			FX = tmpRef[0];
			}

			{
			boolean Decoded;
			byte[][] tmpRef = new byte[][]{FP};
			int[] tmpSizeRef = new int[]{PSize};
			byte[][] s1Ref = new byte[][]{FQ};
			int[] s1SizeRef = new int[]{QSize};
			byte[][] s2Ref = new byte[][]{FG};
			int[] s2SizeRef = new int[]{GSize};
			byte[][] s3Ref = new byte[][]{FY};
			int[] s3SizeRef = new int[]{YSize};
			byte[][] s4Ref = new byte[][]{FX};
			int[] s4SizeRef = new int[]{XSize};
			// Real decode into arrays of the reported sizes; only this call's result decides
			// success.
			Decoded = SBDSA.decodePrivateKey(TmpBuf, tmpRef, tmpSizeRef, s1Ref, s1SizeRef, s2Ref, s2SizeRef, s3Ref, s3SizeRef, s4Ref, s4SizeRef);
			FP = tmpRef[0];
			FQ = s1Ref[0];
			FG = s2Ref[0];
			FY = s3Ref[0];
			FX = s4Ref[0];
			if (!Decoded)
				throw new EElCryptoKeyError("Invalid secret key");
			}

			FPublicKey = true;
			FSecretKey = true;

			{
			byte[] tmp=FKeyBlob;
			byte[][] tmpRef = new byte[][]{tmp};
			// The blob takes exactly Size bytes, the length of the copied slice, and is filled
			// from TmpBuf on the next line.
			SBUtils.setLength(tmpRef, Size);
			FKeyBlob = tmpRef[0];
			}

			SBUtils.sbMove(TmpBuf, 0, FKeyBlob, 0, FKeyBlob!=null?FKeyBlob.length:0);
			// Trimming happens after the blob copy, so the blob keeps the original encoding while
			// the stored components lose leading zero bytes.
			trimParams();
		}
		finally
		{
			{
			byte[] a1 = TmpBuf;
			byte[][] a1Ref = new byte[][]{a1};
			SBUtils.releaseArray(a1Ref);
			TmpBuf = a1Ref[0];
			}
		}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Writes Y as a one-element INTEGER encoding. Size[0] is in/out: 0 asks only for the required
	 * length, a smaller nonzero value is an error, and otherwise the encoding is copied to
	 * Buffer[0] at StartIndex and Size[0] becomes the bytes written.
	 */
	public void exportPublic(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params) throws EElBuiltInCryptoProviderError
	{
		byte[] TmpBuf;
		TElASN1SimpleTag Tag;
		int EstSize;

		TmpBuf = SBUtils.emptyArray();
		Tag = TElASN1SimpleTag.createInstance();

		try
		{
			/* ASN.1 INTEGER holding Y */
			Tag.setTagId((byte)2);
			Tag.setContent(FY);
			EstSize = 0;
			{
			byte[] s1 = TmpBuf;
			byte[][] s1Ref = new byte[][]{s1};
			int[] s1SizeRef = new int[]{EstSize};
			// First save with an empty buffer and size 0 only measures the encoding; EstSize
			// receives the length.
			Tag.saveToBuffer(s1Ref, s1SizeRef);

			TmpBuf = s1Ref[0];
			
			EstSize = s1SizeRef[0];
			}

			if (Size[0] < EstSize)
			{
				if (Size[0] == 0)
					Size[0] = EstSize;
				else
					throw new EElBuiltInCryptoProviderError("Buffer too small");
			}
			else
			{
				{
				byte[] tmp=TmpBuf;
				byte[][] tmpRef = new byte[][]{tmp};
				// Sizes the scratch buffer to the measured length before the second save fills it.
				SBUtils.setLength(tmpRef, (int)EstSize);
				TmpBuf = tmpRef[0];

		        }
				{
				byte[] a1 = TmpBuf;
				byte[][] a1Ref = new byte[][]{a1};
				int[] a1SizeRef = new int[]{Size[0]};
				Tag.saveToBuffer(a1Ref, a1SizeRef);

				TmpBuf = a1Ref[0];
				
				Size[0] = a1SizeRef[0];
				}

				// Copies Size[0] bytes as reported by the second save, not the caller's original
				// capacity.
				SBUtils.sbMove(TmpBuf, 0, Buffer[0], StartIndex, Size[0]);
			}
		}
		finally
		{
			{
			TElASN1SimpleTag tmp=Tag;
			TElASN1SimpleTag[] tmpRef = new TElASN1SimpleTag[]{tmp};
			SBUtils.freeAndNil(tmpRef);
			Tag = tmpRef[0];
			}
			{
			byte[] a2 = TmpBuf;
			byte[][] a2Ref = new byte[][]{a2};
			SBUtils.releaseArray(a2Ref);
			TmpBuf = a2Ref[0];
			}
		}
	}

	/**
	 * Returns the stored blob under the same size convention as exportPublic: Size[0] of 0 returns
	 * the blob length without copying, and a nonzero capacity below the blob length throws. An
	 * empty or null blob yields size 0.
	 */
	public void exportSecret(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params) throws EElCryptoKeyError
	{
		if (Size[0] != 0)
		{
			if ((FKeyBlob!=null?FKeyBlob.length:0) > Size[0])
				throw new EElCryptoKeyError("Buffer too small");

			Size[0] = FKeyBlob!=null?FKeyBlob.length:0;
			SBUtils.sbMove(FKeyBlob, 0, Buffer[0], StartIndex, Size[0]);
		}
		else
			Size[0] = FKeyBlob!=null?FKeyBlob.length:0;
	}

	/**
	 * Builds a new key on the same provider and copies every component, the blob, both flags, the
	 * hash code and the strict flag. The signing token is not carried over, so the copy starts
	 * unprepared.
	 */
	public TElCustomCryptoKey clone(TElCPParameters Params) throws EElCryptoKeyError
	{
		TElCustomCryptoKey result;
		TElBuiltInDSACryptoKey Res;

		Res = new TElBuiltInDSACryptoKey(FCryptoProvider);
		Res.FKeyBlob = SBUtils.cloneArray(FKeyBlob);
		Res.FP = SBUtils.cloneArray(FP);
		Res.FQ = SBUtils.cloneArray(FQ);
		Res.FG = SBUtils.cloneArray(FG);
		Res.FY = SBUtils.cloneArray(FY);
		Res.FX = SBUtils.cloneArray(FX);
		Res.FPublicKey = FPublicKey;
		Res.FSecretKey = FSecretKey;
		Res.FHashAlgorithm = FHashAlgorithm;
		Res.FStrictKeyValidation = FStrictKeyValidation;

		result = Res;
		return result;
	}

	/**
	 * Matches Source against this key through Source's own key properties, so any key whose
	 * getAlgorithm equals this one can be compared. Each component must have the same length and
	 * bytes; X is skipped when PublicOnly is true. B1 holds whatever was fetched last and is
	 * released in finally.
	 */
	public boolean equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params)
	{
		boolean result;
		byte[] B1;

		B1 = new byte[]{};

		try
		{
			result = false;
			if (Source.getAlgorithm() == getAlgorithm())
			{
				result = true;
				B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
				// Lengths are checked before compareMem, so for example a 128-byte P against a
				// 129-byte value with a leading zero compares unequal.
				result = result && (((FP!=null?FP.length:0) == (B1!=null?B1.length:0)) && SBUtils.compareMem(FP, 0, B1, 0, FP!=null?FP.length:0));
				B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
				result = result && (((FQ!=null?FQ.length:0) == (B1!=null?B1.length:0)) && SBUtils.compareMem(FQ, 0, B1, 0, FQ!=null?FQ.length:0));
				B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
				result = result && (((FG!=null?FG.length:0) == (B1!=null?B1.length:0)) && SBUtils.compareMem(FG, 0, B1, 0, FG!=null?FG.length:0));
				B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
				// X is still fetched from Source when PublicOnly is true, but its value is then
				// ignored.
				result = result && (PublicOnly || (((FX!=null?FX.length:0) == (B1!=null?B1.length:0)) && SBUtils.compareMem(FX, 0, B1, 0, FX!=null?FX.length:0)));
				B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
				result = result && (((FY!=null?FY.length:0) == (B1!=null?B1.length:0)) && SBUtils.compareMem(FY, 0, B1, 0, FY!=null?FY.length:0));
			}
			else
				result = false;
		}
		finally
		{
			{
			byte[] a3 = B1;
			byte[][] a3Ref = new byte[][]{a3};
			SBUtils.releaseArray(a3Ref);
			B1 = a3Ref[0];
			}
		}

		return result;
	}

	/**
	 * The copy loses X, its secret flag and the blob but keeps the public flag.
	 */
	public TElCustomCryptoKey clonePublic(TElCPParameters Params) throws EElCryptoKeyError
	{
		TElCustomCryptoKey result;
		TElBuiltInDSACryptoKey Res;

		result = clone(Params);
		Res = (TElBuiltInDSACryptoKey)result;
		Res.FX = SBUtils.emptyArray();
		Res.FKeyBlob = SBUtils.emptyArray();
		Res.FSecretKey = false;

		return result;
	}

	public boolean getIsPublic()
	{
		return FPublicKey;
	}

	public boolean getIsSecret()
	{
		return FSecretKey;
	}

	public boolean getIsExportable()
	{
		return true;
	}

	public boolean getIsPersistent()
	{
		return false;
	}

	/**
	 * Passes the secret flag as the sixth argument and the strict flag as the seventh to the
	 * shared DSA validator.
	 */
	public boolean getIsValid()
	{
		boolean result;

		if (!FSecretKey)
			result = SBDSA.isValidKey(FP, FQ, FG, FY, FX, false, FStrictKeyValidation);
		else
			result = SBDSA.isValidKey(FP, FQ, FG, FY, FX, true, FStrictKeyValidation);

		return result;
	}

	public int getBits()
	{
		// Key size in bits is the byte length of P times 8; for example, a 128-byte P reports
		// 1024. Before trimming, a leading zero byte would count too.
		return (FP!=null?FP.length:0) << 3;
	}

	public int getAlgorithm()
	{
		return 0x7402; /* DSA algorithm identifier */
	}

	/**
	 * Keys of this class have no storage object behind them.
	 */
	public TElCustomCryptoKeyStorage getKeyStorage()
	{
		return null;
	}

	/**
	 * Strips leading zero bytes through the shared helper; X is trimmed only when non-empty, so an
	 * empty X stays empty.
	 */
	final void trimParams()
	{
		FP = SBCryptoProvBuiltInPKI.trimParam(FP);
		FQ = SBCryptoProvBuiltInPKI.trimParam(FQ);
		FG = SBCryptoProvBuiltInPKI.trimParam(FG);
		FY = SBCryptoProvBuiltInPKI.trimParam(FY);

		if ((FX!=null?FX.length:0) > 0)
			FX = SBCryptoProvBuiltInPKI.trimParam(FX);
	}

	/**
	 * Serves the strict flag and hash algorithm first, then copies of the components, with Default
	 * for any other ID. Component arrays are cloned, so callers cannot alter the key through the
	 * result.
	 */
	public byte[] getKeyProp(byte[] PropID, byte[] Default)
	{
		byte[] result;
		byte[] TrimmedQ;
		int B;

		/* general property found? return it */

		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION))) //SB_KEYPROP_DSA_STRICT_VALIDATION
			return SBCryptoProvUtils.getBufferFromBool(FStrictKeyValidation);
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))) //SB_KEYPROP_HASH_ALGORITHM
		{
			/* no hash algorithm set: pick one matching the Q size */
			if (FHashAlgorithm == 0)
			{
				// Q is trimmed here so a leading zero byte does not inflate the size; for example,
				// a 20-byte Q gives 160 and code 28929, and a 32-byte Q gives 256 and code 28932.
				// The choice is stored, so later requests return the same code even if Q changes.
				TrimmedQ = SBCryptoProvBuiltInPKI.trimParam(FQ);
				B = (TrimmedQ!=null?TrimmedQ.length:0) << 3;
				if (B > 160)
					if (B > 224)
						if (B > 256)
							if (B > 384)
								FHashAlgorithm = 28934;
							else
								FHashAlgorithm = 28933;
						else
							FHashAlgorithm = 28932;
					else
						FHashAlgorithm = 28935;
				else
					FHashAlgorithm = 28929;
			}

			return SBConstants.getOIDByHashAlgorithm(FHashAlgorithm);
		}

		/* not found? then attempt to return property of the representation */
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P))) //SB_KEYPROP_DSA_P
			result = SBUtils.cloneArray(FP);
		else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q))) //SB_KEYPROP_DSA_Q
			result = SBUtils.cloneArray(FQ);
		else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G))) //SB_KEYPROP_DSA_G
			result = SBUtils.cloneArray(FG);
		else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_X))) //SB_KEYPROP_DSA_X
			result = SBUtils.cloneArray(FX);
		else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y))) //SB_KEYPROP_DSA_Y
			result = SBUtils.cloneArray(FY);
		else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_QBITS))) //SB_KEYPROP_DSA_QBITS
			result = SBCryptoProvUtils.getBufferFromInteger((FQ!=null?FQ.length:0) << 3);
		else
			result = Default;

		return result;
	}

	/**
	 * Sets one property, then recomputes both flags from which components are non-empty. For
	 * example, supplying P, Q, G and X but no Y makes the key secret but not public. Unknown IDs
	 * change nothing but still trigger the recomputation, and the blob is never updated here.
	 */
	public void setKeyProp(byte[] PropID, byte[] Value)
	{
		try
		{
		/* general properties set? set them */
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION))) //SB_KEYPROP_DSA_STRICT_VALIDATION
			FStrictKeyValidation = SBCryptoProvUtils.getBoolFromBuffer(Value, false);
		else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))) //SB_KEYPROP_HASH_ALGORITHM
			FHashAlgorithm = SBConstants.getHashAlgorithmByOID(Value);
		else
		{
			/* not found? then attempt to set property of the representation */
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P))) //SB_KEYPROP_DSA_P
				FP = SBUtils.cloneArray(Value);
			else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q))) //SB_KEYPROP_DSA_Q
				FQ = SBUtils.cloneArray(Value);
			else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G))) //SB_KEYPROP_DSA_G
				FG = SBUtils.cloneArray(Value);
			else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_X))) //SB_KEYPROP_DSA_X
				FX = SBUtils.cloneArray(Value);
			else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y))) //SB_KEYPROP_DSA_Y
				FY = SBUtils.cloneArray(Value);
			else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_QBITS))) //SB_KEYPROP_DSA_QBITS
				throw new EElBuiltInCryptoProviderError("Cannot modify read-only property");
		}
		if ((((FP!=null?FP.length:0) > 0) && ((FQ!=null?FQ.length:0) > 0) && ((FG!=null?FG.length:0) > 0) && ((FY!=null?FY.length:0) > 0)))
			FPublicKey = true;
		else
			FPublicKey = false;

		if ((((FP!=null?FP.length:0) > 0) && ((FQ!=null?FQ.length:0) > 0) && ((FG!=null?FG.length:0) > 0) && ((FX!=null?FX.length:0) > 0)))
			FSecretKey = true;
		else
			FSecretKey = false;
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Clearing the public part clears everything, because reset empties every component, the blob
	 * and the signing token.
	 */
	public void clearPublic() throws EElCryptoKeyError
	{
		reset();
	}

	/**
	 * Only X and the secret flag are cleared; the blob still holds the encoded private key and
	 * exportSecret keeps returning it.
	 */
	public void clearSecret()
	{
		FX = SBUtils.emptyArray();
		FSecretKey = false;
	}

	/**
	 * Converts P, Q and G into big integers and asks the global async calculator to start DSA
	 * signing work, storing the returned token. MultiUse false records that the token is for a
	 * single use. The three integers are destroyed in finally whether or not the request succeeds.
	 */
	public void prepareForSigning(boolean MultiUse) throws EElBuiltInCryptoProviderError
	{
		TLInt DSAP = null;
		TLInt DSAQ = null;
		TLInt DSAG = null;


		if (FToken != null)
			throw new EElBuiltInCryptoProviderError("Key is already prepared");

		// Uses getBits, the length of P in bits, against the same limit that generate checks.
		if (FCryptoProvider != null && FCryptoProvider.getOptions().getMaxPublicKeySize() > 0 && FCryptoProvider.getOptions().getMaxPublicKeySize() < getBits())
			throw new EElBuiltInCryptoProviderError("Public key is too long");

		{
		TLInt p=DSAP;
		TLInt []pRef = new TLInt[]{p};
		SBMath.lCreate(pRef);
		DSAP = pRef[0];
		}
		{
		TLInt p=DSAQ;
		TLInt []pRef = new TLInt[]{p};
		SBMath.lCreate(pRef);
		DSAQ = pRef[0];
		}
		{
		TLInt p=DSAG;
		TLInt []pRef = new TLInt[]{p};
		SBMath.lCreate(pRef);
		DSAG = pRef[0];
		}

		try
		{
			{
			TLInt d=DSAP;
			TLInt[]dRef = new TLInt[]{d};
			SBUtils.pointerToLInt(dRef, FP, 0, FP!=null?FP.length:0);
			DSAP = dRef[0];
			}
			{
			TLInt d=DSAQ;
			TLInt[]dRef = new TLInt[]{d};
			SBUtils.pointerToLInt(dRef, FQ, 0, FQ!=null?FQ.length:0);
			DSAQ = dRef[0];
			}
			{
			TLInt d=DSAG;
			TLInt[]dRef = new TLInt[]{d};
			SBUtils.pointerToLInt(dRef, FG, 0, FG!=null?FG.length:0);
			DSAG = dRef[0];
			}
			FToken = SBPKIAsync.getGlobalAsyncCalculator().beginDSASigning(DSAP, DSAQ, DSAG);

			if (!MultiUse)
				FReleaseToken = true;
			else
				FReleaseToken = false;
		}
		finally
		{
			{
			TLInt d=DSAP;
			TLInt[]dRef = new TLInt[]{d};
			SBMath.lDestroy(dRef);
			DSAP = dRef[0];
			}
			{
			TLInt d=DSAQ;
			TLInt[]dRef = new TLInt[]{d};
			SBMath.lDestroy(dRef);
			DSAQ = dRef[0];
			}
			{
			TLInt d=DSAG;
			TLInt[]dRef = new TLInt[]{d};
			SBMath.lDestroy(dRef);
			DSAG = dRef[0];
			}
		}
	}

	/**
	 * Asks the pending computation to stop, then frees the token in finally so it is dropped even
	 * if cancel throws. Without a token this does nothing.
	 */
	public void cancelPreparation()throws InterruptedException
	{
		if (FToken != null)
			try
			{
				FToken.cancel();
			}
			finally
			{
			TElPublicKeyComputationToken[] tokenRef = new TElPublicKeyComputationToken[]{FToken};
			SBUtils.freeAndNil(tokenRef);
			FToken = tokenRef[0];
			}
	}

	/**
	 * Reports false when nothing is prepared, otherwise the token's own finished state.
	 */
	public boolean asyncOperationFinished()
	{
		boolean result;

		if (FToken == null)
			result = false;
		else
			result = FToken.getFinished();

		return result;
	}

	/**
	 * Unlike the provider constructor, this leaves every field at its Java default, with
	 * components null and no reset performed.
	 */
	public TElBuiltInDSACryptoKey()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	
	}

	/* throws a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
	/**
	 * Builds a procedure variable bound by name to the static factory below and invokes it with
	 * the provider, returning the key it creates.
	 */
	public static TElBuiltInDSACryptoKey create(Class<?> c, TElCustomCryptoProvider CryptoProvider) {
        TElBuiltInDSACryptoKey.CreateProcVar pv = new TElBuiltInDSACryptoKey.CreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class});
        return ((TElBuiltInDSACryptoKey.CreateProcVar) pv).invoke(CryptoProvider);
    }
    
    public static TElBuiltInDSACryptoKey create__fpcvirtualclassmethod__(Class<?> c,  TElCustomCryptoProvider CryptoProvider) throws EElCryptoKeyError{
        TElBuiltInDSACryptoKey result;
        result = new TElBuiltInDSACryptoKey(CryptoProvider);

        return result;
    }
	
	/**
	 * Procedure-variable wrapper whose invoke passes the provider through invokeObjectFunc and
	 * casts the result back to this key class.
	 */
	private final static class CreateProcVar extends FpcBaseProcVarType{

        
        public CreateProcVar(){
            super();
        }
        public CreateProcVar(Object inst, String methodName, Class[]argTypes){
            super(inst,methodName,argTypes);
        }
        public CreateProcVar(TMethod meth){
            super(meth);
        }
        public final TElBuiltInDSACryptoKey invoke(TElCustomCryptoProvider CryptoProvider){
            java.lang.Object result;
            result = invokeObjectFunc(new Object[]{ CryptoProvider});
            return (TElBuiltInDSACryptoKey) result;
        }
    }

}
