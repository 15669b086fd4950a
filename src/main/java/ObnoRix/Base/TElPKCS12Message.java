package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS12Message extends TObject 
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy()
	{
		// Each field is passed in a one-element array so freeAndNil can clear it, then read back
		// into the field.
		Object[] os = { FCertificates };
		SBUtils.freeAndNil(os);
		FCertificates = (TElMemoryCertStorage)os[0];
		Object[] os1 = { FCRLs };
		SBUtils.freeAndNil(os1);
		FCRLs = (TElMemoryCRLStorage)os1[0];
		Object[] os2 = { FPrivateKeys };
		SBUtils.freeAndNil(os2);
		FPrivateKeys = (ArrayList)os2[0];
		Object[] os3 = { FPrivateKeyParams };
		SBUtils.freeAndNil(os3);
		FPrivateKeyParams = (ArrayList)os3[0];
		Object[] os4 = { FPrivateKeyAlgorithms };
		SBUtils.freeAndNil(os4);
		FPrivateKeyAlgorithms = (ArrayList)os4[0];
		Object[] os5 = { FRandom };
		SBUtils.freeAndNil(os5);
		FRandom = (TElRandom)os5[0];

 		// The password is reset along with the key material.
 		FPassword = "";

		byte[][] bs = new byte[][] { FDigestAlgorithm };
		byte[][] bs1 = new byte[][] { FDigestAlgorithmParams };
		byte[][] bs2 = new byte[][] { FDigest };
		byte[][] bs3 = new byte[][] { FSalt };
		byte[][] bs4 = new byte[][] { FDigestAlgorithm };
		byte[][] bs5 = new byte[][] { FDigestAlgorithmParams };
		byte[][] bs6 = new byte[][] { FDigest };
		byte[][] bs7 = new byte[][] { FSalt };
 		SBUtils.releaseArrays(bs, bs1, bs2, bs3, bs4, bs5, bs6, bs7);
		FDigestAlgorithm = bs[0];
		FDigestAlgorithmParams = bs1[0];
		FDigest = bs2[0];
		FSalt = bs3[0];
		FDigestAlgorithm = bs4[0];
		FDigestAlgorithmParams = bs5[0];
		FDigest = bs6[0];
		FSalt = bs7[0];

 		FCryptoProviderManager = null;

		// The base class is destroyed only after every owned object is released.
		super.Destroy();
	}

	public final int loadFromBuffer(byte [] Buffer)
	{
		int Result = 0;

		byte [] CT = new byte[0];
		TElASN1ConstrainedTag Tag;
		TElASN1ConstrainedTag CTag;
		TElASN1SimpleTag STag;
		boolean B;
		boolean Composed;
		byte[] Buf = new byte[0];
		byte[] Content = new byte[0];
		int Sz;
		byte[][] ContentRef;
		byte[][] CTRef;
		byte[][] BufRef;
		int[] SzRef;

		
		SBUtils.checkLicenseKey();

		// Earlier contents are dropped first, so a second load replaces the previous file instead
		// of adding to it.
		while (FCertificates.getCount() > 0) 
		{
			FCertificates.remove(0);
		}
		FCRLs.clear();
		FPrivateKeys.clear();
		FPrivateKeyParams.clear();
		FPrivateKeyAlgorithms.clear();

		Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (Tag.loadFromBufferSingle(Buffer) == -1)
			{
				Result = 7937;
				return Result;
			}

			// The buffer must hold exactly one top-level element, an ASN.1 SEQUENCE (tag 0x30).
			if (Tag.getCount() == 1)
			{
				if ((!Tag.getField(0).getIsConstrained()) || ((Tag.getField(0).getTagId() & 0xff) != 48))
				{
					Result = 7939;
					return Result;
				}
			}
			else
			{
				{
					Result = 7938;
					return Result;
				}
			}

			CTag = (TElASN1ConstrainedTag)Tag.getField(0);
			// Two fields are required: the version and the content info. The optional third field
			// is the MAC data.
			if ((CTag.getCount() > 3) || (CTag.getCount() < 2))
			{
				Result = 7939;
				return Result;
			}

			// The version must be a primitive INTEGER (tag 0x02), and only the value 3 is
			// accepted.
			if ((CTag.getField(0).getIsConstrained()) || ((CTag.getField(0).getTagId() & 0xff) != 2))
			{
				Result = 7939;
				return Result;
			}
			STag = (TElASN1SimpleTag)CTag.getField(0);

			if ((!SBUtils.compareContent(STag.getContent(), SBUtils.getByteArrayFromByte((byte)3))))
			{
				Result = 7940;
				return Result;
			}

			if ((!CTag.getField(1).getIsConstrained()) || ((CTag.getField(1).getTagId() & 0xff) != 48))
			{
				Result = 7939;
				return Result;
			}

			Sz = 0;
			ContentRef = new byte[][] { Content };
			SBUtils.setLength(ContentRef, Sz);
			Content = ContentRef[0];
			ContentRef = new byte[][] { Content };
			SzRef = new int [] { Sz };
			CTRef = new byte[][] { CT };
			// The first call runs with an empty Content and only reports the needed length in Sz.
			// Content is then resized to Sz, and the second call fills it; only that call's result
			// is checked.
			SBPKCS7.processContentInfo((TElASN1ConstrainedTag)CTag.getField(1), ContentRef, SzRef, CTRef);
			Content = ContentRef[0];
			Sz = SzRef[0];
			CT = CTRef[0];
			ContentRef = new byte[][] { Content };
			SBUtils.setLength(ContentRef, Sz);
			Content = ContentRef[0];

			ContentRef = new byte[][] { Content };
			SzRef = new int [] { Sz };
			CTRef = new byte[][] { CT };
			B = SBPKCS7.processContentInfo((TElASN1ConstrainedTag)CTag.getField(1), ContentRef, SzRef, CTRef);
			Content = ContentRef[0];
			Sz = SzRef[0];
			CT = CTRef[0];

			if (!B)
			{
				Result = 7941;
				return Result;
			}

			// Only plain PKCS#7 data content is accepted at the outer level.
			if (!SBUtils.compareContent(CT, TByteArrayConst.assign_2(SBConstants.SB_OID_PKCS7_DATA)))
			{
				Result = 7941;
				return Result;
			}

			ContentRef = new byte[][] { Content };
			SBUtils.setLength(ContentRef, Sz);
			Content = ContentRef[0];
			Result = processAuthenticatedSafe(Content);
			if (Result != 0)
			{
				return Result;
			}

			// MAC data is checked against the same Content bytes that were parsed as the
			// authenticated safe.
			if (CTag.getCount() == 3)
			{
				if (!CTag.getField(2).getIsConstrained())
				{
					Result = 7939;
					return Result;
				}

				Result = processMACData((TElASN1ConstrainedTag)CTag.getField(2), Content);
				if (Result != 0)
				{
					return Result;
				}
			}

			// bind private keys to their certificates
			for (int i = 0, stop_2 = FCertificates.getCount() - 1; i <= stop_2; i++)
			{
				for (int j = 0, stop_3 = FPrivateKeys.getCount() - 1; j <= stop_3; j++)
				{
					B = keyCorresponds(FCertificates.getCertificate(i), (byte[])FPrivateKeys.getItem(j));
					if (B)
					{
						FCertificates.getCertificate(i).loadKeyFromBuffer(FPrivateKeys.getArrays(j));
						break;
					}
					if ((!B) && (FCertificates.getCertificate(i).getPublicKeyAlgorithm() == 4))
					{
						// try composing a DSA private key for the certificate
						Sz = 0;
						BufRef = new byte[][] { Buf };
						SBUtils.setLength(BufRef, Sz);
						Buf = BufRef[0];
						BufRef = new byte[][] { Buf };
						SzRef = new int [] { Sz };
						// Same size-query pattern as the content info: the first call sizes Buf,
						// and only the second call's result decides whether a key was composed.
						composeDSAPrivateKey((byte[])FPrivateKeys.getItem(j), FCertificates.getCertificate(i), BufRef, SzRef);
						Buf = BufRef[0];
						Sz = SzRef[0];
						BufRef = new byte[][] { Buf };
						SBUtils.setLength(BufRef, Sz);
						Buf = BufRef[0];
						BufRef = new byte[][] { Buf };
						SzRef = new int [] { Sz };
						Composed = composeDSAPrivateKey((byte[])FPrivateKeys.getItem(j), FCertificates.getCertificate(i), BufRef, SzRef);
						Buf = BufRef[0];
						Sz = SzRef[0];
						if (Composed)
						{
							BufRef = new byte[][] { Buf };
							SBUtils.setLength(BufRef, Sz);
							Buf = BufRef[0];
							FCertificates.getCertificate(i).loadKeyFromBuffer(Buf);
							break;
						}
					}
				}
			}

			Result = 0;
		}
		finally
		{
			// Tag is freed on every exit path, including early error returns.
			Object[] os = { Tag };
			SBUtils.freeAndNil(os);
			Tag = (TElASN1ConstrainedTag)os[0];
		}
		return Result;
	}

	protected final int processAuthenticatedSafe(byte [] Buffer)
	{
		int Result = 0;

		TElASN1ConstrainedTag Tag;
		TElASN1ConstrainedTag CTag;
		int Sz;
		TElPKCS7Message Msg;
		boolean EMsg;
		byte[] Buf = new byte[0];
		byte[][] BufRef;
		int[] SzRef;

		Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!Tag.loadFromBuffer(Buffer))
			{
				Result = 7937;
				return Result;
			}

			if (Tag.getCount() != 1)
			{
				Result = 7937;
				return Result;
			}

			if ((!Tag.getField(0).getIsConstrained()) || ((Tag.getField(0).getTagId() & 0xff) != 48))
			{
				Result = 7942;
				return Result;
			}

			CTag = (TElASN1ConstrainedTag)Tag.getField(0);

			// An empty sequence runs no iterations and returns 0.
			for (int i = 0, stop_1 = CTag.getCount() - 1; i <= stop_1; i++)
			{
				if ((!CTag.getField(i).getIsConstrained()) || ((CTag.getField(i).getTagId() & 0xff) != 48))
				{
					Result = 7942;
					return Result;
				}

				Sz = 0;
				Msg = new TElPKCS7Message();
				try
				{
					BufRef = new byte[][] { Buf };
					SBUtils.setLength(BufRef, Sz);
					Buf = BufRef[0];
					BufRef = new byte[][] { Buf };
					SzRef = new int [] { Sz };
					// Same two-pass pattern: the first pass only learns the encoded size, and the
					// second pass writes into a buffer of that size.
					CTag.getField(i).saveToBuffer(BufRef, SzRef);
					Buf = BufRef[0];
					Sz = SzRef[0];

					BufRef = new byte[][] { Buf };
					SBUtils.setLength(BufRef, Sz);
					Buf = BufRef[0];
					BufRef = new byte[][] { Buf };
					SzRef = new int [] { Sz };
					CTag.getField(i).saveToBuffer(BufRef, SzRef);
					Buf = BufRef[0];
					Sz = SzRef[0];

					BufRef = new byte[][] { Buf };
					SBUtils.setLength(BufRef, Sz);
					Buf = BufRef[0];

					// Any nonzero load result rejects the whole authenticated safe. The first bad
					// element ends the loop, and entries added by earlier elements stay in the
					// lists.
					EMsg = Msg.loadFromBuffer(Buf) != 0;
					if (EMsg)
					{
						Result = 7942;
						return Result;
					}

					Result = processSafeContents(Msg);
					if (Result != 0)
					{
						return Result;
					}

				}
				finally
				{
					Object[] os = { Msg };
					SBUtils.freeAndNil(os);
					Msg = (TElPKCS7Message)os[0];
				}
			}

		}
		finally
		{
			Object[] os = { Tag };
			SBUtils.freeAndNil(os);
			Tag = (TElASN1ConstrainedTag)os[0];

			// Buf is reused across loop iterations and released once here.
			BufRef = new byte[][] { Buf };
			SBUtils.releaseArray(BufRef);
			Buf = BufRef[0];

		}
		return Result;
	}

	byte [] FDigest;
	byte [] FDigestAlgorithm;
	byte [] FDigestAlgorithmParams;
	boolean FEstimatingSize;
	int FIterations;
	int FLastKeyId;
	String FPassword;
	byte [] FSalt;
	ArrayList FPrivateKeys;
	ArrayList FPrivateKeyParams;
	ArrayList FPrivateKeyAlgorithms;
	TElMemoryCertStorage FCertificates;
	TElMemoryCRLStorage FCRLs;
	TElRandom FRandom;
	boolean FUseEmptyPasswordWorkaround;
	int FCertEncryptionAlgorithm;
	int FCRLEncryptionAlgorithm;
	int FKeyEncryptionAlgorithm;
	TElCustomCryptoProviderManager FCryptoProviderManager;

    
	public TElPKCS12Message()
	{
		super();


 		byte[] Buf = new byte[0];

		byte[][] bs = new byte[][] { Buf };
 		SBUtils.setLength(bs, 16);
		Buf = bs[0];
		FPrivateKeys = new ArrayList();

 		FPrivateKeyParams = new ArrayList();

 		FPrivateKeyAlgorithms = new ArrayList();

		FCertificates = new TElMemoryCertStorage(null);

		FCRLs = new TElMemoryCRLStorage();

		FRandom = new TElRandom();


 		long C = SBUtils.getTickCount();
 		long D = SBUtils.now().getTime();
 		// Seed layout, 16 bytes: bytes 0..3 hold the tick count, 4..11 the current time, and
 		// 12..15 the tick count again.
 		SBUtils.sbMove(SBUtils.getByteArrayFromDWordLE((int)C), 0, Buf, 0, 4);
 		SBUtils.sbMove(SBUtils.getByteArrayFromInt64LE(D), 0, Buf, 4, 8);
 		SBUtils.sbMove(SBUtils.getByteArrayFromDWordLE((int)C), 0, Buf, 12, 4);
 		FRandom.randomize(Buf);

		// This is a default only; the algorithm codes below are also defaults that loading does
		// not change.
		FUseEmptyPasswordWorkaround = true;
		FCertEncryptionAlgorithm = 29189;
		FCRLEncryptionAlgorithm = 29189;
		FKeyEncryptionAlgorithm = 29187;
		FCryptoProviderManager = null;
	}


}
