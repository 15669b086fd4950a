package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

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
    /**
     * The three private-key lists run in parallel, so entry i of each belongs to the same key. The
     * bag handlers append to all three together, and only on success.
     */
	ArrayList FPrivateKeys;
	ArrayList FPrivateKeyParams;
	ArrayList FPrivateKeyAlgorithms;
	TElMemoryCertStorage FCertificates;
	TElMemoryCRLStorage FCRLs;
	TElRandom FRandom;
    /**
     * Consulted only when FPassword is null or empty. It then adds a second key-derivation attempt
     * for shrouded key bags.
     */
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
		FIterations = 2048;
		FUseEmptyPasswordWorkaround = true;
		FCertEncryptionAlgorithm = 29189;
		FCRLEncryptionAlgorithm = 29189;
		FKeyEncryptionAlgorithm = 29187;
		FCryptoProviderManager = null;
	}


    // --- from TElPKCS12Message.2.java



    protected final int processMACData(TElASN1ConstrainedTag Tag, byte[] Buffer) {
        int result;
        byte[] key = new byte[0];
        byte[] digest = new byte[0];
        boolean[] UseWA = new boolean[0];
        TElASN1ConstrainedTag CTag;
        TElASN1CustomTag ATag;
        TElHashFunction HashFunction;
        TElHMACKeyMaterial HMACKey;
        try {
            if (((Tag.getTagId() & 255) != 48) || (Tag.getCount() < 2) || (Tag.getCount() > 3)) {
                return 7943;
            }
            if ((!Tag.getField(0).getIsConstrained()) || ((Tag.getField(0).getTagId() & 255) != 48)) {
                return 7943;
            }
            CTag = (TElASN1ConstrainedTag)Tag.getField(0);
            if (CTag.getCount() != 2) {
                return 7943;
            }
            ATag = CTag.getField(0);
            byte[][] ref0 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref0, 0);
            ref0[0] = FDigestAlgorithm;
            byte[][] ref1 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref1, 0);
            ref1[0] = FDigestAlgorithmParams;
            result = SBPKCS7Utils.processAlgorithmIdentifier(ATag, ref0, ref1, false);
            FDigestAlgorithm = ref0[0];
            FDigestAlgorithmParams = ref1[0];
            if (result != 0) {
                return 7943;
            }
            if (CTag.getField(1).getIsConstrained() || ((CTag.getField(1).getTagId() & 255) != 4)) {
                return 7943;
            }
            FDigest = ((TElASN1SimpleTag)CTag.getField(1)).getContent();
            if (Tag.getField(1).getIsConstrained() || ((Tag.getField(1).getTagId() & 255) != 4)) {
                return 7943;
            }
            FSalt = ((TElASN1SimpleTag)Tag.getField(1)).getContent();
            if (Tag.getCount() != 3) {
                FIterations = 1;
            } else {
                if (Tag.getField(2).getIsConstrained() || ((Tag.getField(2).getTagId() & 255) != 2)) {
                    return 7943;
                }
                FIterations = SBPKCS12.bufToInt(((TElASN1SimpleTag)Tag.getField(2)).getContent());
            }
            result = 7953;
            // with an empty password, a second attempt uses the empty-password workaround
            if (((FPassword == null) ? 0 : FPassword.length()) == 0 && FUseEmptyPasswordWorkaround) {
                boolean[][] ref2 = new boolean[1][];
                system.fpc_initialize_array_dynarr(ref2, 0);
                ref2[0] = UseWA;
                SBUtils.setLength(ref2, 2);
                UseWA = ref2[0];
                UseWA[0] = false;
                UseWA[1] = true;
            } else {
                boolean[][] ref3 = new boolean[1][];
                system.fpc_initialize_array_dynarr(ref3, 0);
                ref3[0] = UseWA;
                SBUtils.setLength(ref3, 1);
                UseWA = ref3[0];
                UseWA[0] = false;
            }
            for (int i = 0; i <= ((UseWA == null) ? 0 : UseWA.length) - 1; i++) {
                key = deriveKeyFromPassword(FPassword, FSalt, (byte)3, 28929, FIterations, 20, UseWA[i]);
                HMACKey = new TElHMACKeyMaterial(null);
                HMACKey.setKey(key);
                HashFunction = new TElHashFunction(29441, HMACKey);
                HashFunction.update(Buffer, 0, (Buffer != null) ? Buffer.length : 0);
                digest = HashFunction.finish();
                Object[] ref4 = {HashFunction};
                SBUtils.freeAndNil(ref4);
                HashFunction = (TElHashFunction)ref4[0];
                Object[] ref5 = {HMACKey};
                SBUtils.freeAndNil(ref5);
                HMACKey = (TElHMACKeyMaterial)ref5[0];
                if (((digest != null) ? digest.length : 0) == ((FDigest != null) ? FDigest.length : 0) && SBUtils.compareMem(digest, FDigest)) {
                    return 0;
                }
            }
        } finally {
            byte[][] ref6 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref6, 0);
            ref6[0] = key;
            SBUtils.releaseArray(ref6);
            key = ref6[0];
            byte[][] ref7 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref7, 0);
            ref7[0] = digest;
            SBUtils.releaseArray(ref7);
            digest = ref7[0];
            boolean[][] ref8 = new boolean[1][];
            system.fpc_initialize_array_dynarr(ref8, 0);
            ref8[0] = UseWA;
            SBUtils.releaseArray(ref8);
            UseWA = ref8[0];
        }
        return result;
    }

    protected final int processSafeContents(TElPKCS7Message Mes) {
        int result;
        if (Mes.getContentType().fpcOrdinal() == 0) {
            result = processSafeBags(Mes.getData());
        } else if (Mes.getContentType().fpcOrdinal() == 5) {
            result = processEncryptedSafeBags(Mes);
        } else {
            result = 7944;
        }
        return result;
    }

    protected final int processSafeBags(byte[] P) {
        TElASN1ConstrainedTag CTag;
        int result;
        TElASN1ConstrainedTag SafeContents = TElASN1ConstrainedTag.createInstance();
        try {
            if (!SafeContents.loadFromBuffer(P)) {
                return 7944;
            }
            if ((SafeContents.getCount() == 1) && SafeContents.getField(0).getIsConstrained() && ((SafeContents.getField(0).getTagId() & 255) == 48)) {
                CTag = (TElASN1ConstrainedTag)SafeContents.getField(0);
            } else {
                return 7944;
            }
            int i = 0;
            result = 0;
            while (i <= CTag.getCount() - 1) {
                if (!CTag.getField(i).getIsConstrained() || ((CTag.getField(i).getTagId() & 255) != 48)) {
                    return 7944;
                }
                result = processSafeBag((TElASN1ConstrainedTag)CTag.getField(i));
                if (result != 0) {
                    break;
                }
                i++;
            }
        } finally {
            Object[] ref0 = {SafeContents};
            SBUtils.freeAndNil(ref0);
            SafeContents = (TElASN1ConstrainedTag)ref0[0];
        }
        return result;
    }

    protected final int processEncryptedSafeBags(TElPKCS7Message Tag) {
        int result;
        int alg;
        int keylen;
        int ivlen;
        int iter;
        int sz;
        byte[] salt = new byte[0];
        byte[] key = new byte[0];
        byte[] iv = new byte[0];
        byte[] outbuf = new byte[0];
        boolean[] usewa = new boolean[0];
        keylen = 0;
        ivlen = 0;
        iter = 0;
        sz = 0;
        byte[] ContentEncryptionAlgorithmParams;
        byte[] encrcont;
        byte[][] ref2;
        int[] ref3;
        boolean decrypted;
        try {
            alg = SBConstants.getPBEAlgorithmByOID(Tag.getEncryptedData().getEncryptedContent().getContentEncryptionAlgorithm());
            if (alg == 32767) {
                return 7947;
            }
            ContentEncryptionAlgorithmParams = Tag.getEncryptedData().getEncryptedContent().getContentEncryptionAlgorithmParams();
            byte[][] ref0 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref0, 0);
            ref0[0] = salt;
            ref3 = new int[]{iter};
            boolean paramsOk = SBPKCS12.processPBEAlgorithmParams(ContentEncryptionAlgorithmParams, ref0, ref3);
            salt = ref0[0];
            iter = ref3[0];
            if (!paramsOk) {
                return 7949;
            }
            int[] keylenRef = {keylen};
            int[] ivlenRef = {ivlen};
            boolean lengthsOk = getKeyAndIVLengths(alg, keylenRef, ivlenRef);
            keylen = keylenRef[0];
            ivlen = ivlenRef[0];
            if (!lengthsOk) {
                return 7948;
            }
            result = 7955;
            // with an empty password, a second attempt uses the empty-password workaround
            if (((FPassword == null) ? 0 : FPassword.length()) == 0 && FUseEmptyPasswordWorkaround) {
                boolean[][] ref1 = new boolean[1][];
                system.fpc_initialize_array_dynarr(ref1, 0);
                ref1[0] = usewa;
                SBUtils.setLength(ref1, 2);
                usewa = ref1[0];
                usewa[0] = false;
                usewa[1] = true;
            } else {
                boolean[][] ref1 = new boolean[1][];
                system.fpc_initialize_array_dynarr(ref1, 0);
                ref1[0] = usewa;
                SBUtils.setLength(ref1, 1);
                usewa = ref1[0];
                usewa[0] = false;
            }
            for (int i = 0; i <= ((usewa == null) ? 0 : usewa.length) - 1; i++) {
                key = deriveKeyFromPassword(FPassword, salt, (byte)1, 28929, iter, keylen, usewa[i]);
                iv = deriveKeyFromPassword(FPassword, salt, (byte)2, 28929, iter, ivlen, usewa[i]);
                encrcont = Tag.getEncryptedData().getEncryptedContent().getEncryptedContent();
                if (encrcont != null) {
                    sz = encrcont.length;
                } else {
                    sz = 0;
                }
                ref2 = new byte[1][];
                system.fpc_initialize_array_dynarr(ref2, 0);
                ref2[0] = outbuf;
                SBUtils.setLength(ref2, sz);
                outbuf = ref2[0];
                // PBE algorithm ids: 29185-29186 RC4, 29187 3DES, 29188-29189 RC2
                switch (alg) {
                    case 29185:
                    case 29186:
                        encrcont = Tag.getEncryptedData().getEncryptedContent().getEncryptedContent();
                        ref2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(ref2, 0);
                        ref2[0] = outbuf;
                        ref3 = new int[]{sz};
                        decrypted = decryptRC4(encrcont, ref2, ref3, key);
                        outbuf = ref2[0];
                        sz = ref3[0];
                        break;
                    case 29187:
                        encrcont = Tag.getEncryptedData().getEncryptedContent().getEncryptedContent();
                        ref2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(ref2, 0);
                        ref2[0] = outbuf;
                        ref3 = new int[]{sz};
                        decrypted = decrypt3DES(encrcont, ref2, ref3, key, iv);
                        outbuf = ref2[0];
                        sz = ref3[0];
                        break;
                    case 29189:
                    case 29188:
                        encrcont = Tag.getEncryptedData().getEncryptedContent().getEncryptedContent();
                        ref2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(ref2, 0);
                        ref2[0] = outbuf;
                        ref3 = new int[]{sz};
                        decrypted = decryptRC2(encrcont, ref2, ref3, key, iv);
                        outbuf = ref2[0];
                        sz = ref3[0];
                        break;
                    default:
                        decrypted = false;
                        break;
                }
                if (decrypted) {
                    result = 0;
                    break;
                }
            }
            if (result == 0) {
                ref2 = new byte[1][];
                system.fpc_initialize_array_dynarr(ref2, 0);
                ref2[0] = outbuf;
                SBUtils.setLength(ref2, sz);
                outbuf = ref2[0];
                result = processSafeBags(outbuf);
            }
            if (result != 0) {
                result = 7955;
            }
        } finally {
            byte[][] ref5 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref5, 0);
            ref5[0] = salt;
            SBUtils.releaseArray(ref5);
            salt = ref5[0];
            byte[][] ref6 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref6, 0);
            ref6[0] = key;
            SBUtils.releaseArray(ref6);
            key = ref6[0];
            byte[][] ref7 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref7, 0);
            ref7[0] = iv;
            SBUtils.releaseArray(ref7);
            iv = ref7[0];
            byte[][] ref8 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref8, 0);
            ref8[0] = outbuf;
            SBUtils.releaseArray(ref8);
            outbuf = ref8[0];
            boolean[][] ref9 = new boolean[1][];
            system.fpc_initialize_array_dynarr(ref9, 0);
            ref9[0] = usewa;
            SBUtils.releaseArray(ref9);
            usewa = ref9[0];
        }
        return result;
    }

    protected final int processSafeBag(TElASN1ConstrainedTag Tag) {
        int result;
        byte[] CT;
        if (((Tag.getTagId() & 255) != 48)) {
            return 7945;
        }
        if ((Tag.getCount() < 2) || (Tag.getCount() > 3)) {
            return 7945;
        }
        if ((Tag.getField(0).getIsConstrained()) || ((Tag.getField(0).getTagId() & 255) != 6)) {
            return 7945;
        }
        if (Tag.getField(1).getIsConstrained() && ((Tag.getField(1).getTagId() & 255) == 160)) {
            CT = ((TElASN1SimpleTag)Tag.getField(0)).getContent();
            if (SBUtils.compareContent(CT, TByteArrayConst.assign_2(SBPKCS12.SB_OID_PKCS8_SHROUDED_KEY_BAG))) {
                if ((((TElASN1ConstrainedTag)Tag.getField(1)).getCount() == 1) && ((TElASN1ConstrainedTag)Tag.getField(1)).getField(0).getIsConstrained()) {
                    result = processShroudedKeyBag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.getField(1)).getField(0));
                } else {
                    return 7945;
                }
            } else {
                if (SBUtils.compareContent(CT, TByteArrayConst.assign_2(SBPKCS12.SB_OID_CERT_BAG))) {
                    if ((((TElASN1ConstrainedTag)Tag.getField(1)).getCount() == 1) && ((TElASN1ConstrainedTag)Tag.getField(1)).getField(0).getIsConstrained()) {
                        result = processCertBag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.getField(1)).getField(0));
                    } else {
                        return 7945;
                    }
                } else {
                    if (SBUtils.compareContent(CT, TByteArrayConst.assign_2(SBPKCS12.SB_OID_KEY_BAG))) {
                        if ((((TElASN1ConstrainedTag)Tag.getField(1)).getCount() == 1) && ((TElASN1ConstrainedTag)Tag.getField(1)).getField(0).getIsConstrained()) {
                            result = processKeyBag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.getField(1)).getField(0));
                        } else {
                            return 7945;
                        }
                    } else {
                        if (SBUtils.compareContent(CT, TByteArrayConst.assign_2(SBPKCS12.SB_OID_CRL_BAG))) {
                            if ((((TElASN1ConstrainedTag)Tag.getField(1)).getCount() == 1) && ((TElASN1ConstrainedTag)Tag.getField(1)).getField(0).getIsConstrained()) {
                                result = processCRLBag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.getField(1)).getField(0));
                            } else {
                                return 7945;
                            }
                        } else {
                            result = 0;
                        }
                    }
                }
            }

        } else {
            return 7945;
        }
        return result;
    }

    // --- from TElPKCS12Message.3.java
/**
 * Collects the contents of PKCS#12 bags: private keys with their algorithm OIDs and parameters,
 * certificates into FCertificates and CRLs into FCRLs. Each process method returns 0 on success or
 * a nonzero error code.
 */








    /**
     * Re-encodes an unencrypted key bag and parses it as a PrivateKeyInfo. On success the key,
     * parameters and algorithm are appended to the three lists. Returns processPrivateKeyInfo's
     * code.
     */
    protected final int processKeyBag(TElASN1ConstrainedTag Tag)
    {
        int result;
        byte[] Data, Alg, Key, Pars;
        int Size;
        Data = new byte[0];
        Alg = new byte[0];
        Key = new byte[0];
        Pars = new byte[0];
        Size = (int)(0);
        try
        {
            // first pass queries the encoded size, second pass fills the buffer
            byte[][] dataRef = new byte[1][];
            system.fpc_initialize_array_dynarr(dataRef,0);
            dataRef[0] = Data;
            int[] sizeRef = new int[]{Size};
            Tag.saveToBuffer(dataRef,sizeRef);
            Data = dataRef[0];
            Size = sizeRef[0];
            byte[][] dataRef1 = new byte[1][];
            system.fpc_initialize_array_dynarr(dataRef1,0);
            dataRef1[0] = Data;
            SBUtils.setLength(dataRef1, Size);
            Data = dataRef1[0];
            byte[][] dataRef2 = new byte[1][];
            system.fpc_initialize_array_dynarr(dataRef2,0);
            dataRef2[0] = Data;
            int[] sizeRef2 = new int[]{Size};
            Tag.saveToBuffer(dataRef2,sizeRef2);
            Data = dataRef2[0];
            Size = sizeRef2[0];
            byte[][] dataRef3 = new byte[1][];
            system.fpc_initialize_array_dynarr(dataRef3,0);
            dataRef3[0] = Data;
            // Trims Data to the size the second save reported.
            SBUtils.setLength(dataRef3, Size);
            Data = dataRef3[0];
            byte[][] algRef = new byte[1][];
            system.fpc_initialize_array_dynarr(algRef,0);
            algRef[0] = Alg;
            byte[][] keyRef = new byte[1][];
            system.fpc_initialize_array_dynarr(keyRef,0);
            keyRef[0] = Key;
            byte[][] parsRef = new byte[1][];
            system.fpc_initialize_array_dynarr(parsRef,0);
            parsRef[0] = Pars;
            result = processPrivateKeyInfo(Data, algRef, keyRef, parsRef);
            Alg = algRef[0];
            Key = keyRef[0];
            Pars = parsRef[0];
            // A failed bag appends nothing, which keeps the three lists the same length.
            if (result == 0)
            {
                FPrivateKeys.add( SBUtils.cloneArray(Key));
                FPrivateKeyParams.add( Pars);
                FPrivateKeyAlgorithms.add( Alg);
            }
        }
        finally
        {
            byte[][] dataRef = new byte[1][];
            system.fpc_initialize_array_dynarr(dataRef,0);
            dataRef[0] = Data;
            SBUtils.releaseArray(dataRef);
            Data = dataRef[0];
            byte[][] algRef = new byte[1][];
            system.fpc_initialize_array_dynarr(algRef,0);
            algRef[0] = Alg;
            SBUtils.releaseArray(algRef);
            Alg = algRef[0];
            byte[][] keyRef = new byte[1][];
            system.fpc_initialize_array_dynarr(keyRef,0);
            keyRef[0] = Key;
            SBUtils.releaseArray(keyRef);
            Key = keyRef[0];
            byte[][] parsRef = new byte[1][];
            system.fpc_initialize_array_dynarr(parsRef,0);
            parsRef[0] = Pars;
            SBUtils.releaseArray(parsRef);
            Pars = parsRef[0];
        }
        return result;
    }


    /**
     * Decrypts a shrouded key bag with a key and IV derived from FPassword, the salt and the
     * iteration count. The plaintext is then parsed as a PrivateKeyInfo and appended the same way
     * processKeyBag does.
     */
    protected final int processShroudedKeyBag(TElASN1ConstrainedTag Tag)
    {
        int result;
        byte[] Alg, Params, Key, Salt, IV, Data, Pars;
        boolean[] UseWorkaround;
        int Sz, KeyLen, IVLen;
        TElASN1CustomTag ACTag = null;
        Alg = new byte[0];
        Key = new byte[0];
        Params = new byte[0];
        Salt = new byte[0];
        IV = new byte[0];
        Pars = new byte[0];
        Data = new byte[0];
        UseWorkaround = new boolean[0];
        Sz = KeyLen = IVLen = 0;
        try
        {
            // 7946 covers any structural mismatch. Later checks replace it with 7947 for an
            // unknown PBE OID, 7948 for unknown key/IV lengths or an unsupported cipher, and 7955
            // when no attempt decrypts.
            result = 7946;
            // Expects a SEQUENCE (0x30) of two fields: an AlgorithmIdentifier and the encrypted
            // key as a primitive OCTET STRING.
            if (!(((byte)Tag.getTagId() ) == ((byte)48) && Tag.getCount()  == 2 ))
            {
                return result;
            }
            ACTag = Tag.getField( 0);
            byte[][] algRef = new byte[1][];
            system.fpc_initialize_array_dynarr(algRef,0);
            algRef[0] = Alg;
            byte[][] paramsRef = new byte[1][];
            system.fpc_initialize_array_dynarr(paramsRef,0);
            paramsRef[0] = Params;
            int algIdResult = SBPKCS7Utils.processAlgorithmIdentifier(ACTag, algRef, paramsRef, false);
            Alg = algRef[0];
            Params = paramsRef[0];
            if (algIdResult != 0)
            {
                return result;
            }
            int AlgId = SBConstants.getPBEAlgorithmByOID(Alg);
            if (AlgId == 32767)
            {
                result = 7947;
                return result;
            }
            int[] keyLenRef = new int[]{KeyLen};
            int[] ivLenRef = new int[]{IVLen};
            boolean lengthsKnown = getKeyAndIVLengths(AlgId, keyLenRef, ivLenRef);
            KeyLen = keyLenRef[0];
            IVLen = ivLenRef[0];
            if (!lengthsKnown)
            {
                result = 7948;
                return result;
            }
            // The encrypted-data field is checked only after the algorithm lookup. An unknown
            // algorithm is therefore reported as 7947 or 7948 even when this field is malformed.
            if (Tag.getField(1).getIsConstrained() || (((byte)Tag.getField(1).getTagId() ) != ((byte)4)))
            {
                return result;
            }
            TElASN1ConstrainedTag ParamsTag = TElASN1ConstrainedTag.createInstance();
            try
            {
                if (!ParamsTag.loadFromBuffer(Params))
                {
                    return result;
                }
                // The PBE parameters must wrap a single SEQUENCE of exactly two primitives: an
                // OCTET STRING salt followed by an INTEGER iteration count.
                if (!(ParamsTag.getCount()  == 1) || !ParamsTag.getField( 0).getIsConstrained() || (((byte)ParamsTag.getField( 0).getTagId()) != ((byte)SBASN1Tree.SB_ASN1_SEQUENCE)) || !(((TElASN1ConstrainedTag)ParamsTag.getField(0)).getCount()  == 2 ))
                {
                    return result;
                }
                if (((TElASN1ConstrainedTag)ParamsTag.getField(0)).getField( 0).getIsConstrained() || (((byte)((TElASN1ConstrainedTag)ParamsTag.getField(0)).getField( 0).getTagId() ) != ((byte)SBASN1Tree.SB_ASN1_OCTETSTRING)))
                {
                    return result;
                }
                if (((TElASN1ConstrainedTag)ParamsTag.getField(0)).getField( 1).getIsConstrained() || (((byte)((TElASN1ConstrainedTag)ParamsTag.getField(0)).getField( 1).getTagId() ) != ((byte)SBASN1Tree.SB_ASN1_INTEGER)))
                {
                    return result;
                }
                Salt = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)ParamsTag.getField(0)).getField( 0)).getContent();
                int Iterations = SBPKCS12.bufToInt(((TElASN1SimpleTag)((TElASN1ConstrainedTag)ParamsTag.getField(0)).getField( 1)).getContent());
                {
                    // with an empty password and the workaround enabled, both key derivation variants are tried
                    if ((((FPassword == null) ? 0 : FPassword.length()) != 0) || !FUseEmptyPasswordWorkaround)
                    {
                        boolean[][] useWaRef = new boolean[1][];
                        system.fpc_initialize_array_dynarr(useWaRef,0);
                        useWaRef[0] = UseWorkaround;
                        SBUtils.setLength(useWaRef, 1);
                        UseWorkaround = useWaRef[0];
                        UseWorkaround[0] = false;
                    }
                    else
                    {
                        boolean[][] useWaRef = new boolean[1][];
                        system.fpc_initialize_array_dynarr(useWaRef,0);
                        useWaRef[0] = UseWorkaround;
                        SBUtils.setLength(useWaRef, 2);
                        UseWorkaround = useWaRef[0];
                        UseWorkaround[0] = false;
                        UseWorkaround[1] = true;
                    }
                    result = 7955;
                    // Each pass derives a fresh key and IV and retries decryption. The first pass
                    // that decrypts stops the loop; if every pass fails, result stays 7955. When
                    // two passes exist, the plain derivation is always tried before the workaround
                    // one.
                    for (int attempt = 0, lastAttempt = - 1 + (UseWorkaround !=null ? UseWorkaround.length : 0); attempt <= lastAttempt; attempt++)
                    {
                        // PKCS#12 key derivation: diversifier 1 yields the key, 2 the IV
                        Key = deriveKeyFromPassword(FPassword, Salt, (byte)1, 28929, Iterations, KeyLen, UseWorkaround[attempt]);
                        IV = deriveKeyFromPassword(FPassword, Salt, (byte)2, 28929, Iterations, IVLen, UseWorkaround[attempt]);
                        // A null content counts as a zero-length ciphertext.
                        if (((TElASN1SimpleTag)Tag.getField(1)).getContent() != null)
                        {
                            Sz = ((TElASN1SimpleTag)Tag.getField(1)).getContent().length;
                        }
                        else
                        {
                            Sz = 0;
                        }
                        byte[][] dataRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(dataRef,0);
                        dataRef[0] = Data;
                        // Data is sized to the ciphertext length before each attempt. The decrypt
                        // call reports its output length back through szRef, and that length can
                        // differ from the input.
                        SBUtils.setLength(dataRef, Sz);
                        Data = dataRef[0];
                        byte[][] dataRef2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(dataRef2,0);
                        dataRef2[0] = Data;
                        int[] szRef = new int[]{Sz};
                        boolean decrypted;
                        // An AlgId below 29185 or past the last case returns 7948 at once, leaving
                        // the loop without trying the remaining derivation variant.
                        if (AlgId >= 29185)
                        {
                            switch (AlgId - 29185)
                            {
                                // Offsets from 29185: 0 and 1 decrypt with RC4, which takes no IV;
                                // 2 uses 3DES; 3 and 4 use RC2.
                                case 0:
                                case 1:
                                    decrypted = decryptRC4(((TElASN1SimpleTag)Tag.getField(1)).getContent(), dataRef2, szRef, Key);
                                    break;
                                case 2:
                                    decrypted = decrypt3DES(((TElASN1SimpleTag)Tag.getField(1)).getContent(), dataRef2, szRef, Key, IV);
                                    break;
                                case 3:
                                case 4:
                                    decrypted = decryptRC2(((TElASN1SimpleTag)Tag.getField(1)).getContent(), dataRef2, szRef, Key, IV);
                                    break;
                                default:
                                    result = 7948;
                                    return result;
                            }
                        }
                        else
                        {
                            result = 7948;
                            return result;
                        }
                        Data = dataRef2[0];
                        Sz = szRef[0];
                        if (decrypted)
                        {
                            result = 0;
                            break;
                        }
                    }
                    if (result == 0)
                    {
                        byte[][] dataRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(dataRef,0);
                        dataRef[0] = Data;
                        // Cuts the buffer to the length reported by the successful decrypt, so
                        // only those bytes reach processPrivateKeyInfo.
                        SBUtils.setLength(dataRef, Sz);
                        Data = dataRef[0];
                        byte[][] algRef2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(algRef2,0);
                        algRef2[0] = Alg;
                        byte[][] keyRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(keyRef,0);
                        keyRef[0] = Key;
                        byte[][] parsRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(parsRef,0);
                        parsRef[0] = Pars;
                        result = processPrivateKeyInfo(Data, algRef2, keyRef, parsRef);
                        Alg = algRef2[0];
                        Key = keyRef[0];
                        Pars = parsRef[0];
                        if (result == 0)
                        {
                            FPrivateKeys.add( SBUtils.cloneArray(Key));
                            FPrivateKeyParams.add( Pars);
                            FPrivateKeyAlgorithms.add( Alg);
                        }
                    }
                }
            }
            finally
            {
                // ParamsTag is freed on every path, including the early returns above.
                Object[] tempObjectArray = new Object[1];
                tempObjectArray[0] = ParamsTag;
                SBUtils.freeAndNil(tempObjectArray);
                ParamsTag = (TElASN1ConstrainedTag)tempObjectArray[0];
            }
            return result;
        }
        finally
        {
            byte[][] algRef = new byte[1][];
            system.fpc_initialize_array_dynarr(algRef,0);
            algRef[0] = Alg;
            SBUtils.releaseArray(algRef);
            Alg = algRef[0];
            byte[][] keyRef = new byte[1][];
            system.fpc_initialize_array_dynarr(keyRef,0);
            keyRef[0] = Key;
            SBUtils.releaseArray(keyRef);
            Key = keyRef[0];
            byte[][] paramsRef = new byte[1][];
            system.fpc_initialize_array_dynarr(paramsRef,0);
            paramsRef[0] = Params;
            SBUtils.releaseArray(paramsRef);
            Params = paramsRef[0];
            byte[][] saltRef = new byte[1][];
            system.fpc_initialize_array_dynarr(saltRef,0);
            saltRef[0] = Salt;
            SBUtils.releaseArray(saltRef);
            Salt = saltRef[0];
            byte[][] ivRef = new byte[1][];
            system.fpc_initialize_array_dynarr(ivRef,0);
            ivRef[0] = IV;
            SBUtils.releaseArray(ivRef);
            IV = ivRef[0];
            byte[][] parsRef = new byte[1][];
            system.fpc_initialize_array_dynarr(parsRef,0);
            parsRef[0] = Pars;
            SBUtils.releaseArray(parsRef);
            Pars = parsRef[0];
            byte[][] dataRef = new byte[1][];
            system.fpc_initialize_array_dynarr(dataRef,0);
            dataRef[0] = Data;
            SBUtils.releaseArray(dataRef);
            Data = dataRef[0];
            boolean[][] useWaRef = new boolean[1][];
            system.fpc_initialize_array_dynarr(useWaRef,0);
            useWaRef[0] = UseWorkaround;
            SBUtils.releaseArray(useWaRef);
            UseWorkaround = useWaRef[0];
        }
    }


    /**
     * Accepts SEQUENCE { OID, [0] { OCTET STRING } } where the OID is the X.509 certificate type.
     * Any other shape returns 7950, and a different OID returns 7951.
     */
    protected final int processCertBag(TElASN1ConstrainedTag Tag)
    {
        int result;
        TElX509Certificate Cert = null;
        result = 7950;
        do 
        {
            if (!(((byte)Tag.getTagId() ) == ((byte)48) && Tag.getCount()  == 2 ))
            {
                break;
            }
            if (Tag.getField( 0).getIsConstrained() || (((byte)Tag.getField( 0).getTagId() ) != ((byte)6)))
            {
                break;
            }
            // 160 is 0xA0, the constructed context tag [0]. Casting both sides to byte makes the
            // comparison hold despite Java's signed bytes.
            if (!Tag.getField( 1).getIsConstrained() || (((byte)Tag.getField( 1).getTagId() ) != ((byte)160)))
            {
                break;
            }
            if (!SBUtils.compareContent( ((TElASN1SimpleTag)Tag.getField(0)).getContent(), TByteArrayConst.assign_2(SBPKCS12.SB_OID_CERT_TYPE_X509)))
            {
                result = 7951;
                break;
            }
            if (((TElASN1ConstrainedTag)Tag.getField(1)).getCount()  == 1)
            {
                if (!((TElASN1ConstrainedTag)Tag.getField(1)).getField(0).getIsConstrained() && (((byte)((TElASN1ConstrainedTag)Tag.getField(1)).getField(0).getTagId() ) == ((byte)4)))
                {
                    Cert = new TElX509Certificate(null);
                    Cert.setCryptoProviderManager(FCryptoProviderManager  );
                    Cert.loadFromBuffer( ((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.getField(1)).getField(0)).getContent());
                    // Cert is freed immediately after being added, so whatever the storage keeps
                    // must not depend on this instance.
                    FCertificates.add(Cert, true);
                    Object[] tempObjectArray = new Object[1];
                    tempObjectArray[0] = Cert;
                    SBUtils.freeAndNil(tempObjectArray);
                    Cert = (TElX509Certificate)tempObjectArray[0];
                    result = 0;
                    break;
                }
                break;
            }
            break;
        } while (true);
        return result;
    }


    /**
     * Same bag shape as processCertBag but with the X.509 CRL type OID. A bad shape returns 7957,
     * and a different OID returns 7958.
     */
    protected final int processCRLBag(TElASN1ConstrainedTag Tag)
    {
        int result;
        byte[] Buf;
        TElCertificateRevocationList Crl = null;
        result = 7957;
        do 
        {
            if (!Tag.checkType((byte)48, true) || !(  Tag.getCount() == 2 ))
                break;

            if (Tag.getField(0).getIsConstrained() || (((byte)Tag.getField(0).getTagId() ) != ((byte)6)))
                break;

            if (!Tag.getField(1).getIsConstrained() || (((byte)Tag.getField(1).getTagId() ) != ((byte)160)))
                break;

            if (!SBUtils.compareContent(((TElASN1SimpleTag)Tag.getField(0)).getContent(), TByteArrayConst.assign_2(SBPKCS12.SB_OID_CRL_TYPE_X509)))
            {
                result = 7958;
                break;
            }
            if (((TElASN1ConstrainedTag)Tag.getField(1)).getCount() != 1 || ((TElASN1ConstrainedTag)Tag.getField(1)).getField(0).getIsConstrained()
                    || (((byte)((TElASN1ConstrainedTag)Tag.getField(1)).getField(0).getTagId()) != ((byte)4)))
                break;

            Buf = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.getField(1)).getField(0)).getContent();
            Crl = new TElCertificateRevocationList(null);
            try
            {
                // A CRL that fails to load is not added, yet the method still returns 0 once the
                // bag's shape is valid.
                if (Crl.loadFromBuffer(Buf) == 0)
                    FCRLs.add(Crl);
            }
            finally
            {
                Object[] tmpObject = new Object[1];
                tmpObject[0] = Crl;
                SBUtils.freeAndNil(tmpObject);
                Crl = (TElCertificateRevocationList) (tmpObject[0]);
            }
            result = 0;
            break;
        } while (true);
        return result;
    }


    /**
     * Parses a PKCS#8 PrivateKeyInfo: SEQUENCE { version 0, AlgorithmIdentifier, OCTET STRING key,
     * optional attributes }. A fourth field is accepted but not read. The outputs are complete
     * only on a 0 result, and Algorithm[0] may already be overwritten when a later check fails.
     */
    protected final int processPrivateKeyInfo(byte[] Buffer, byte[][] Algorithm, byte[][] PrivateKey, byte[][] PrivateKeyParams)
    {
        int result;
        TElASN1CustomTag ACTag = null;
        byte[] Params;
        TElASN1ConstrainedTag CTag = null;
        result = 7952;
        Params = new byte[0];
        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
        boolean err = false;
        try
        {
            do 
            {
                // Bytes that don't parse as ASN.1 give 7955. Structural faults give 7952 or the
                // algorithm identifier's own code.
                if (!Tag.loadFromBuffer( Buffer))
                {
                    result = 7955;
                    err = true;
                    break;
                }    
                if (!(Tag.getCount()  == 1 && Tag.getField( 0).getIsConstrained() && (((byte)Tag.getField( 0).getTagId()) == ((byte)SBASN1Tree.SB_ASN1_SEQUENCE))))
                {
                    err = true;
                    break;
                }

                CTag = (TElASN1ConstrainedTag)Tag.getField(0);
                if (!(CTag.getCount()  >= 3 && CTag.getCount()  <= 4))
                {
                    err = true;
                    break;
                }

                if (CTag.getField( 0).getIsConstrained() || (((byte)CTag.getField( 0).getTagId() ) != ((byte)SBASN1Tree.SB_ASN1_INTEGER)))
                {
                    err = true;
                    break;
                }

                // only version 0 is accepted
                if (!SBUtils.compareContent( ((TElASN1SimpleTag)CTag.getField(0)).getContent(), SBUtils.getByteArrayFromByte( (byte)0)))
                {
                    err = true;
                    break; 
                }
                ACTag = (TElASN1CustomTag)CTag.getField(1);
                byte[][] algorithmRef = new byte[1][];
                system.fpc_initialize_array_dynarr(algorithmRef,0);
                algorithmRef[0] = Algorithm[0];
                byte[][] paramsRef = new byte[1][];
                system.fpc_initialize_array_dynarr(paramsRef,0);
                paramsRef[0] = Params;
                result = SBPKCS7Utils.processAlgorithmIdentifier(ACTag, algorithmRef, paramsRef, false);
                Algorithm[0] = algorithmRef[0];
                Params = paramsRef[0];
                if (result != 0)    
                {
                    err = true;
                    break;
                }
                if (CTag.getField( 2).getIsConstrained() || (((byte)CTag.getField( 2).getTagId() ) != ((byte)4)))
                {
                    result = 7952;
                    err = true;
                    break;
                }    
                PrivateKey[0] = ((TElASN1SimpleTag)CTag.getField(2)).getContent();
                // Params is cloned, while PrivateKey takes the tag content as returned.
                PrivateKeyParams[0] = SBUtils.cloneArray(Params);
                break;
            } while (true);
        }
        finally
        {
            Object[] tmpObject = new Object[1];
            tmpObject[0] = Tag;
            SBUtils.freeAndNil(tmpObject);
            Tag = (TElASN1ConstrainedTag)tmpObject[0];
        }
        if (!err)
            return 0;

        return result;
    }

    // --- from TElPKCS12Message.4.java
/**
 * PKCS#12 key derivation, iterated digest helpers and the symmetric decryption helpers
 * of TElPKCS12Message.
 */

	  protected final byte[] deriveKeyFromPassword(String Password, byte[] Salt, byte B,
			  	int HashAlgorithm, int Iters, int Size, boolean UseEmptyPassBugWorkaround) {
	    byte[] result;
	    TMessageDigest128 md5 = new TMessageDigest128();
	    TMessageDigest160 sha1 = new TMessageDigest160();

	    byte[] diversifier;
	    byte[] s;
	    byte[] p;
	    int i, j;
	    int v, u;
	    int l;
	    byte[] si;
	    int ival;
	    byte id;
	    byte[] tSi;
	    byte[] ai;
	    int aiLen;
	    byte[] formattedPassword;
	    int formattedPasswordLen;
	    int blen;
	    TLInt A, B1, C, D, E;
	    byte[] pHash;

  			result = new byte[0];
  			tSi = new byte[0];
  			p = new byte[0];
  			diversifier = new byte[0];
  			s = new byte[0];
  			si = new byte[0];
  			ival = 0;
  			id = (byte) (B & 0xFF);
  			formattedPassword = new byte[0];
  			formattedPasswordLen = 0;
  			pHash = new byte[0];
  			ai = new byte[0];
  			try {
  				formattedPassword = SBStrUtils.unicodeChangeEndianness(SBStrUtils.strToWideStr(Password));
  				formattedPasswordLen = formattedPassword == null ? 0 : formattedPassword.length;
  				byte[][] tmpbyteArray1 = new byte[1][];
  				    system.fpc_initialize_array_dynarr(tmpbyteArray1, 0);
  				tmpbyteArray1[0] = formattedPassword;
  				    SBUtils.setLength(tmpbyteArray1, formattedPasswordLen + 2);
  				formattedPassword = tmpbyteArray1[0];
  				formattedPassword[formattedPasswordLen] = 0;
  				formattedPassword[formattedPasswordLen + 1] = 0;
  				l = 0;
  				switch (HashAlgorithm) {
  					case 28929 : // SHA-1
  						u = 20;
  						v = 64;
  						break;
  					case 28930 : // MD5
  						u = 16;
  						v = 64;
  						break;
  					default: {
  						// unsupported hash algorithm: empty result
  						byte[][] tmpbyteArray0 = new byte[1][];
  						    system.fpc_initialize_array_dynarr(tmpbyteArray0, 0);
  						tmpbyteArray0[0] = result;
  						    SBUtils.setLength(tmpbyteArray0, 0);
  						result = tmpbyteArray0[0];
  						return result;
  					}
  				}
  				byte[][] tmpbyteArray1_0 = new byte[1][];
  				    system.fpc_initialize_array_dynarr(tmpbyteArray1_0, 0);
  				tmpbyteArray1_0[0] = diversifier;
  				    SBUtils.setLength(tmpbyteArray1_0, v);
  				diversifier = tmpbyteArray1_0[0];

  				// fill diversifier with ID byte
  				for (i = 0; i <= diversifier.length - 1; i++) {
  					diversifier[i] = (byte) id; 
  				}

  				// form S from Salt
  				blen = v * ((Salt == null ? 0 : Salt.length)/v);
  				if ((Salt == null ? 0 : Salt.length) % v != 0) {
  					blen += v;
  				}

  				if ((Salt == null ? 0 : Salt.length) > 0) {
  					byte[][] tmpbyteArray1_1 = new byte[1][];
  					    system.fpc_initialize_array_dynarr(tmpbyteArray1_1, 0);
  					tmpbyteArray1_1[0] = s;
  					    SBUtils.setLength(tmpbyteArray1_1, blen);
  					s = tmpbyteArray1_1[0];
  					for (i = 0; i * (Salt == null ? 0 : Salt.length) < blen; i++) {

  						if ((Salt == null ? 0 : Salt.length) > blen - i * (Salt == null ? 0 : Salt.length)) {
  							// copy partially
  							SBUtils.sbMove(Salt, 0, s, i * (Salt == null ? 0 : Salt.length), blen - i * (Salt == null ? 0 : Salt.length));
  						}
  						else {
  							// copy fully
  							SBUtils.sbMove(Salt, 0, s, i * (Salt == null ? 0 : Salt.length), (Salt == null ? 0 : Salt.length));
  						}
  					}
  				}
  				else {
  					s = SBUtils.emptyArray();
  				}

  				// form P from password
  				blen = v * ((formattedPassword == null ? 0 : formattedPassword.length)/v);
  				if ((formattedPassword == null ? 0 : formattedPassword.length) % v != 0) {
  					blen += v;
  				}

  				if ((Password == null ? 0 : Password.length()) > 0 || (UseEmptyPassBugWorkaround && (formattedPassword == null ? 0 : formattedPassword.length) > 0)) {
  					byte[][] tmpbyteArray1_2 = new byte[1][];
  					    system.fpc_initialize_array_dynarr(tmpbyteArray1_2, 0);
  					tmpbyteArray1_2[0] = p;
  					    SBUtils.setLength(tmpbyteArray1_2, blen);
  					p = tmpbyteArray1_2[0];
  					for (i = 0; i *
  						(formattedPassword == null ? 0 : formattedPassword.length) < blen; i++) {

  						if ((formattedPassword == null ? 0 : formattedPassword.length) > blen - i * (formattedPassword == null ? 0 : formattedPassword.length)) {
  							// copy partially
  							SBUtils.sbMove(formattedPassword, 0, p, i * (formattedPassword == null ? 0 : formattedPassword.length), blen - i * (formattedPassword == null ? 0 : formattedPassword.length));
  						}
  						else {
  							// copy fully
  							SBUtils.sbMove(formattedPassword, 0, p, i * (formattedPassword == null ? 0 : formattedPassword.length), (formattedPassword == null ? 0 : formattedPassword.length));
  						}
  					}
  				}
  				else
  					p = SBUtils.emptyArray();

  				// form I from S and P
  				si = SBUtils.sbConcatArrays(s, p);

  				// derive needed number of bytes
  				l = Size / u;
  				if (Size % u != 0) {
  					l++;
  				}
  				byte[][] tmpbyteArray1_3 = new byte[1][];
  				    system.fpc_initialize_array_dynarr(tmpbyteArray1_3, 0);
  				tmpbyteArray1_3[0] = result;
  				    SBUtils.setLength(tmpbyteArray1_3, 0);
  				result = tmpbyteArray1_3[0];

  				TLInt[] tmpTLIntArray1 = new TLInt[1];
  				    SBMath.lCreate(tmpTLIntArray1);
  				    A = tmpTLIntArray1[0];
  				TLInt[] tmpTLIntArray1_0 = new TLInt[1];
  				    SBMath.lCreate(tmpTLIntArray1_0);
  				    B1 = tmpTLIntArray1_0[0];
  				TLInt[] tmpTLIntArray1_1 = new TLInt[1];
  				    SBMath.lCreate(tmpTLIntArray1_1);
  				    C = tmpTLIntArray1_1[0];
  				TLInt[] tmpTLIntArray1_2 = new TLInt[1];
  				    SBMath.lCreate(tmpTLIntArray1_2);
  				    D = tmpTLIntArray1_2[0];
  				TLInt[] tmpTLIntArray1_3 = new TLInt[1];
  				    SBMath.lCreate(tmpTLIntArray1_3);
  				    E = tmpTLIntArray1_3[0];
  				TLInt[] tmpTLIntArray2 = {E};
  				    SBMath.lShiftLeft(tmpTLIntArray2, 16);
  				    E = tmpTLIntArray2[0];

  				for (i = 1; i <= l; i++) {
  					tSi = SBUtils.sbConcatArrays(diversifier, si);
  					switch (HashAlgorithm) {
  						case 28930 : 
  							calculateHashMD5(tSi, tSi == null ? 0 : tSi.length, Iters).fpcDeepCopy(md5);
  							pHash = SBUtils.digestToByteArray128(md5);
  							break;
  						case 28929 : 
  							calculateHashSHA1(tSi, tSi == null ? 0 : tSi.length, Iters).fpcDeepCopy(sha1);
  							pHash = SBUtils.digestToByteArray160(sha1);
  							break;
  					}

  					byte[][] tmpbyteArray1_4 = new byte[1][];
  					    system.fpc_initialize_array_dynarr(tmpbyteArray1_4, 0);
  					tmpbyteArray1_4[0] = tSi;
  					    SBUtils.setLength(tmpbyteArray1_4, v);
  					tSi = tmpbyteArray1_4[0];

  					for (j = 0; j <= (v / u) - 1; j++) 
  						SBUtils.sbMove(pHash, 0, tSi, j * u, u);
  					
  					SBUtils.sbMove(pHash, 0, tSi, (v / u) * u, v % u);
  					for (j = 0; j <= ((p == null ? 0 : p.length) + (s == null ? 0 : s.length))/v - 1; j++) {
  						byte[][] tmpref = new byte[1][];
  						    system.fpc_initialize_array_dynarr(tmpref, 0);
  						tmpref[0] = ai;
  						    SBUtils.setLength(tmpref, v);
  						ai = tmpref[0];
  						SBUtils.sbMove(si, j * v, ai, 0, v);
  						TLInt[] tmpTLIntArray1_4 = {A};
  						    SBUtils.pointerToLInt(tmpTLIntArray1_4, ai, v);
  						    A = tmpTLIntArray1_4[0];
  						TLInt[] tmpTLIntArray1_5 = {B1};
  						    SBUtils.pointerToLInt(tmpTLIntArray1_5, tSi, tSi == null ? 0 : tSi.length);
  						    B1 = tmpTLIntArray1_5[0];
  						TLInt[] tmpTLIntArray1_6 = {C};
  						    SBMath.lAdd(A, B1, tmpTLIntArray1_6);
  						    C = tmpTLIntArray1_6[0];
  						TLInt[] tmpTLIntArray1_7 = {A};
  						    SBMath.lAdd(C, D, tmpTLIntArray1_7);
  						    A = tmpTLIntArray1_7[0];
  						TLInt[] tmpTLIntArray1_8 = {B1};
  						    SBMath.lMod(A, E, tmpTLIntArray1_8);
  						    B1 = tmpTLIntArray1_8[0];
  						ival = v;
  						byte[][] _A0 = new byte[1][];
  						    system.fpc_initialize_array_dynarr(_A0, 0);
  						_A0[0] = ai;
  						int[] _ivalRef = {ival};
  						SBUtils.lIntToPointer(B1, _A0, _ivalRef);
  						ai = _A0[0];
  						ival = _ivalRef[0];
  						SBUtils.sbMove(ai, 0, si, j * v, v);
  					}

  					if (result == null) {
  						aiLen = 0;
  					}
  					else {
  						aiLen = result.length;
  					}
  					byte[][] tmpbyteArray1_5 = new byte[1][];
  					    system.fpc_initialize_array_dynarr(tmpbyteArray1_5, 0);
  					tmpbyteArray1_5[0] = result;
  					    SBUtils.setLength(tmpbyteArray1_5, aiLen + u);
  					result = tmpbyteArray1_5[0];
  					SBUtils.sbMove(pHash, 0, result, aiLen, u);
  				}

  				byte[][] tmpbyteArray1_6 = new byte[1][];
  				    system.fpc_initialize_array_dynarr(tmpbyteArray1_6, 0);
  				tmpbyteArray1_6[0] = result;
  				    SBUtils.setLength(tmpbyteArray1_6, Size);
  				result = tmpbyteArray1_6[0];
  				TLInt[] tmpTLIntArray1_9 = {A};
  				    SBMath.lDestroy(tmpTLIntArray1_9);
  				    A = tmpTLIntArray1_9[0];
  				TLInt[] tmpTLIntArray1_10 = {B1};
  				    SBMath.lDestroy(tmpTLIntArray1_10);
  				    B1 = tmpTLIntArray1_10[0];
  				TLInt[] tmpTLIntArray1_11 = {C};
  				    SBMath.lDestroy(tmpTLIntArray1_11);
  				    C = tmpTLIntArray1_11[0];
  				TLInt[] tmpTLIntArray1_12 = {D};
  				    SBMath.lDestroy(tmpTLIntArray1_12);
  				    D = tmpTLIntArray1_12[0];
  				TLInt[] tmpTLIntArray1_13 = {E};
  				    SBMath.lDestroy(tmpTLIntArray1_13);
  				    E = tmpTLIntArray1_13[0];
  			} finally {
  			byte[][] tmpref = {tSi};
  			    SBUtils.releaseArray(tmpref);
  			tSi = tmpref[0];
  			byte[][] tmpref_0 = {p};
  			    SBUtils.releaseArray(tmpref_0);
  			p = tmpref_0[0];
  			byte[][] tmpref_1 = {diversifier};
  			    SBUtils.releaseArray(tmpref_1);
  			diversifier = tmpref_1[0];
  			byte[][] tmpref_2 = {s};
  			    SBUtils.releaseArray(tmpref_2);
  			s = tmpref_2[0];
  			byte[][] tmpref_3 = {si};
  			    SBUtils.releaseArray(tmpref_3);
  			si = tmpref_3[0];
  			byte[][] tmpref_4 = {formattedPassword};
  			    SBUtils.releaseArray(tmpref_4);
  			formattedPassword = tmpref_4[0];
  			byte[][] tmpref_5 = {pHash};
  			    SBUtils.releaseArray(tmpref_5);
  			pHash = tmpref_5[0];
  			byte[][] tmpref_6 = {ai};
  			    SBUtils.releaseArray(tmpref_6);
  			ai = tmpref_6[0];
  		}
	    return result;
	  }


	  protected final TMessageDigest160 calculateHashSHA1(byte[] Buffer, int Size, int Iterations) {
	    TMessageDigest160 result = new TMessageDigest160();

	    int i;
	    byte[] tmp;

	    tmp = SBUtils.digestToByteArray160(SBSHA.hashSHA1(Buffer, Size));
	    for (i = 0; i <= Iterations - 1 - 1; i++) 
	      tmp = SBUtils.digestToByteArray160(SBSHA.hashSHA1(tmp, 20));;
	    SBUtils.byteArrayToDigest160(tmp, 0, result);

	    byte[][] tmpref = {tmp};
	        SBUtils.releaseArray(tmpref);
	    tmp = tmpref[0];
	    return result;
	  }

	  protected final TMessageDigest128 calculateHashMD5(byte[] Buffer, int Size, int Iterations) {
	    TMessageDigest128 result = new TMessageDigest128();

	    int i;
	    byte[] tmp;

	    tmp = SBUtils.digestToByteArray128(SBMD.hashMD5(Buffer, Size));
	    for (i = 0; i <= Iterations - 1 - 1; i++) 
	      tmp = SBUtils.digestToByteArray128(SBMD.hashMD5(tmp, 16));;
	    SBUtils.byteArrayToDigest128(tmp, 0, result);

	    byte[][] tmpref = {tmp};
	        SBUtils.releaseArray(tmpref);
	    tmp = tmpref[0];
	    return result;
	  }

	  protected final boolean checkPadding(byte[] Buffer, int StartIndex, int Size) {
	    boolean result;
	    int i;
	    int pad;
	    if (Size <= 0)
	      result = true;
	    else {
	      result = true;
	      pad = (Buffer[StartIndex + Size - 1] & 0xFF);
	      if (pad > Size || pad == 0)
	        result = false;
	      else
	        for (i = 0; i <= pad - 1; i++)
	          if (((Buffer[StartIndex + Size - 1 - i]) & 0xFF) != pad) {
	            result = false;
	            break;
	          }
	    }
	    return result;
	  }

	  protected final boolean decryptRC2(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, byte[] Key, byte[] IV) {
	    boolean result = false;
	    TElRC2SymmetricCrypto SymCryptor = null;
	    TElSymmetricKeyMaterial KeyMaterial = null;

		    SymCryptor = new TElRC2SymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
		    KeyMaterial = new TElSymmetricKeyMaterial(null);
		    try {
		      SymCryptor.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
		      KeyMaterial.setKey(Key);
		      KeyMaterial.setIV(IV);
		      SymCryptor.setKeyMaterial(KeyMaterial);
		      byte[][] _OutBuffer = new byte[1][];
		          system.fpc_initialize_array_dynarr(_OutBuffer, 0);
		      _OutBuffer[0] = OutBuffer[0];
		      int inLen = (InBuffer == null ? 0 : InBuffer.length);
		      int tmpint0 = OutSize[0];
		      int _i0 = SymCryptor.decrypt(InBuffer, 0, inLen, _OutBuffer, 0, tmpint0);
		      OutBuffer[0] = _OutBuffer[0];
		      OutSize[0] = _i0;
		      result = true;
		    } catch(Throwable ex) {
		      result = false;
		    }

	    {
	            Object[] tempVar_0 = {SymCryptor};
	          SBUtils.freeAndNil(tempVar_0);
	            SymCryptor = (TElRC2SymmetricCrypto) tempVar_0[0];
	        }
	    {
	            Object[] tempVar_1 = {KeyMaterial};
	          SBUtils.freeAndNil(tempVar_1);
	            KeyMaterial = (TElSymmetricKeyMaterial) tempVar_1[0];
	        }
	    return result;
	  }

	  protected final boolean decrypt3DES(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, byte[] Key, byte[] IV) {
	    boolean result = false;
	    TEl3DESSymmetricCrypto SymCryptor = null;
	    TElSymmetricKeyMaterial KeyMaterial = null;

	      SymCryptor = new TEl3DESSymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
	      KeyMaterial = new TElSymmetricKeyMaterial(null);
	      try {
	        SymCryptor.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
	        KeyMaterial.setKey(Key);
	        KeyMaterial.setIV(IV);
	        SymCryptor.setKeyMaterial(KeyMaterial);
	        byte[][] _OutBuffer = new byte[1][];
	        system.fpc_initialize_array_dynarr(_OutBuffer, 0);
	        _OutBuffer[0] = OutBuffer[0];
	        int inLen = (InBuffer == null ? 0 : InBuffer.length);
	        int tmpint0 = OutSize[0];
	        int _i0 = SymCryptor.decrypt(InBuffer, 0, inLen, _OutBuffer, 0, tmpint0);
	        OutBuffer[0] = _OutBuffer[0];
	        OutSize[0] = _i0;
	        result = true;
	      } catch(Throwable ex) {
	        result = false;
	      }

	    {
	            Object[] tempVar_0 = {SymCryptor};
	          SBUtils.freeAndNil(tempVar_0);
	            SymCryptor = (TEl3DESSymmetricCrypto) tempVar_0[0];
	        }
	    {
	            Object[] tempVar_1 = {KeyMaterial};
	          SBUtils.freeAndNil(tempVar_1);
	            KeyMaterial = (TElSymmetricKeyMaterial) tempVar_1[0];
	        }
	    return result;
	  }

	  protected final boolean decryptRC4(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, byte[] Key) {
	    boolean result = false;
	    TElRC4SymmetricCrypto SymCryptor = null;
	    TElSymmetricKeyMaterial KeyMaterial = null;

		    SymCryptor = new TElRC4SymmetricCrypto(TSBSymmetricCryptoMode.cmDefault, null);
		    KeyMaterial = new TElSymmetricKeyMaterial(null);
		    try {
		      SymCryptor.setPadding(TSBSymmetricCipherPadding.cpNone);
		      KeyMaterial.setKey(Key);
		      SymCryptor.setKeyMaterial(KeyMaterial);
		      byte[][] _OutBuffer = new byte[1][];
		          system.fpc_initialize_array_dynarr(_OutBuffer, 0);
		      _OutBuffer[0] = OutBuffer[0];
		      int inLen = (InBuffer == null ? 0 : InBuffer.length);
		      int tmpint0 = OutSize[0];
		      int _i0 = SymCryptor.decrypt(InBuffer, 0, inLen, _OutBuffer, 0, tmpint0);
		      OutBuffer[0] = _OutBuffer[0];
		      OutSize[0] = _i0;
		      result = true;
		    } catch(Throwable ex) {
		      result = false;
		    }

	    {
	            Object[] tempVar_0 = {SymCryptor};
	          SBUtils.freeAndNil(tempVar_0);
	            SymCryptor = (TElRC4SymmetricCrypto) tempVar_0[0];
	        }
	    {
	            Object[] tempVar_1 = {KeyMaterial};
	          SBUtils.freeAndNil(tempVar_1);
	            KeyMaterial = (TElSymmetricKeyMaterial) tempVar_1[0];
	        }
	    return result;
	  }

	  protected final boolean getKeyAndIVLengths(int AlgId, int[] KeyLen, int[] IVLen) {
	    boolean result = true;
	    // key and IV lengths per content encryption algorithm id
	    switch (AlgId) {
	      case 29185: 
	        IVLen[0] = 0;
	        KeyLen[0] = 16;
	        break;
	      case 29186: 
	        IVLen[0] = 0;
	        KeyLen[0] = 5;
	        break;
	      case 29187: 
	        IVLen[0] = 8;
	        KeyLen[0] = 24;
	        break;
	      case 29189: 
	        IVLen[0] = 8;
	        KeyLen[0] = 5;
	        break;
	      case 29188: 
	        IVLen[0] = 8;
	        KeyLen[0] = 16;
	        break;
	      default: result = false;
	    }
	    return result;
	  }

    // --- from TElPKCS12Message.5.java

    /**
     * Checks whether the private key in KeyBuffer belongs to the public key of the
     * given certificate. RSA and DSA keys are decoded and their public parameters
     * compared, EC keys are compared through their key material, and algorithms 23
     * and 24 are accepted without a check.
     */
    protected final boolean keyCorresponds(TElX509Certificate Certificate, byte[] KeyBuffer)
    {
        // Every buffer starts as an empty array rather than null, so the release in the finally
        // block gets a valid array even in branches that never touch it.
        byte[] A = new byte[0];
        byte[] B = new byte[0];
        byte[] C = new byte[0];
        byte[] D = new byte[0];
        byte[] E = new byte[0];
        byte[] F = new byte[0];
        byte[] G = new byte[0];
        byte[] H = new byte[0];
        byte[] I = new byte[0];

        // The result stays false for any algorithm not listed below, and whenever the private key
        // cannot be decoded.
        boolean res = false;

        try
        {
            // Algorithms 0, 11 and 12 all share the RSA decoding path.
            if (Certificate.getPublicKeyAlgorithm() == 0 ||
                    Certificate.getPublicKeyAlgorithm() == 11 ||
                    Certificate.getPublicKeyAlgorithm() == 12)
            {
                int ASize = 0;
                int BSize = 0;

                byte[][] templr1 = {A};
                // Sizes start at 0, so the buffers are empty before the sizing call.
                SBUtils.setLength(templr1, ASize);
                A = templr1[0];
                byte[][] templr2 = {B};
                SBUtils.setLength(templr2, BSize);
                B = templr2[0];

                // the first call with empty buffers only reports the required sizes
                byte[][] templr3 = {A};
                // Java has no out parameters, so each buffer and size travels in a one-element
                // array. Both are read back after the call because the callee may replace the
                // array.
                int[] ival1 = {ASize};
                byte[][] templr4 = {B};
                int[] ival2 = {BSize};
                Certificate.getRSAParams(templr3, ival1, templr4, ival2);
                A = templr3[0];
                ASize = ival1[0];
                B = templr4[0];
                BSize = ival2[0];

                byte[][] templr5 = {A};
                SBUtils.setLength(templr5, ASize);
                A = templr5[0];
                byte[][] templr6 = {B};
                SBUtils.setLength(templr6, BSize);
                B = templr6[0];

                byte[][] templr7 = {A};
                int[] ival3 = {ASize};
                byte[][] templr8 = {B};
                int[] ival4 = {BSize};
                // The second call fills the buffers sized by the first and reports the lengths it
                // actually wrote. The trim that follows drops any unused tail: if 256 bytes were
                // reserved and 255 written, the buffer ends at 255 bytes before the comparison.
                Certificate.getRSAParams(templr7, ival3, templr8, ival4);
                A = templr7[0];
                ASize = ival3[0];
                B = templr8[0];
                BSize = ival4[0];

                byte[][] templr9 = {A};
                SBUtils.setLength(templr9, ASize);
                A = templr9[0];
                byte[][] templr10 = {B};
                SBUtils.setLength(templr10, BSize);
                B = templr10[0];

                int CSize = 0;
                int DSize = 0;
                int ESize = 0;

                byte[][] templr11 = {C};
                SBUtils.setLength(templr11, CSize);
                C = templr11[0];
                byte[][] templr12 = {D};
                SBUtils.setLength(templr12, DSize);
                D = templr12[0];
                byte[][] templr13 = {E};
                SBUtils.setLength(templr13, ESize);
                E = templr13[0];

                byte[][] templr14 = {C};
                int[] ival5 = {CSize};
                byte[][] templr15 = {D};
                int[] ival6 = {DSize};
                byte[][] templr16 = {E};
                int[] ival7 = {ESize};
                // The private key is decoded with the same two-call pattern. The result of this
                // sizing call is ignored; only the second call decides.
                SBRSA.decodePrivateKey(KeyBuffer, templr14, ival5, templr15, ival6, templr16, ival7);
                C = templr14[0];
                CSize = ival5[0];
                D = templr15[0];
                DSize = ival6[0];
                E = templr16[0];
                ESize = ival7[0];

                byte[][] templr17 = {C};
                SBUtils.setLength(templr17, CSize);
                C = templr17[0];
                byte[][] templr18 = {D};
                SBUtils.setLength(templr18, DSize);
                D = templr18[0];
                byte[][] templr19 = {E};
                SBUtils.setLength(templr19, ESize);
                E = templr19[0];

                byte[][] templr20 = {C};
                int[] ival8 = {CSize};
                byte[][] templr21 = {D};
                int[] ival9 = {DSize};
                byte[][] templr22 = {E};
                int[] ival10 = {ESize};
                boolean res1 = SBRSA.decodePrivateKey(KeyBuffer, templr20, ival8, templr21, ival9, templr22, ival10);
                C = templr20[0];
                CSize = ival8[0];
                D = templr21[0];
                DSize = ival9[0];
                E = templr22[0];

                // A failed decode leaves res false. On success, C from the key must match A from
                // the certificate and D must match B, or the key is rejected.
                if (res1)
                {
                    byte[][] templr23 = {C};
                    SBUtils.setLength(templr23, CSize);
                    C = templr23[0];
                    byte[][] templr24 = {D};
                    SBUtils.setLength(templr24, DSize);
                    D = templr24[0];

                    //compare values
                    if (SBPKCS12.compareLongIntMem(C, A) && SBPKCS12.compareLongIntMem(B, D))
                    {
                        res = true;
                    }
                    else
                    {
                        res = false;
                    }
                }
            }
            else if (Certificate.getPublicKeyAlgorithm() == 4)
            {
                int ASize = 0;
                int BSize = 0;
                int CSize = 0;
                int DSize = 0;

                byte[][] templr1 = {A};
                SBUtils.setLength(templr1, ASize);
                A = templr1[0];
                byte[][] templr2 = {B};
                SBUtils.setLength(templr2, BSize);
                B = templr2[0];
                byte[][] templr3 = {C};
                SBUtils.setLength(templr3, CSize);
                C = templr3[0];
                byte[][] templr4 = {D};
                SBUtils.setLength(templr4, DSize);
                D = templr4[0];

                // the first call with empty buffers only reports the required sizes
                byte[][] templr5 = {A};
                int[] ival1 = {ASize};
                byte[][] templr6 = {B};
                int[] ival2 = {BSize};
                byte[][] templr7 = {C};
                int[] ival3 = {CSize};
                byte[][] templr8 = {D};
                int[] ival4 = {DSize};
                // Same two-call pattern as the RSA path, here with four certificate parameters.
                Certificate.getDSSParams(templr5, ival1, templr6, ival2, templr7, ival3, templr8, ival4);
                A = templr5[0];
                ASize = ival1[0];
                B = templr6[0];
                BSize = ival2[0];
                C = templr7[0];
                CSize = ival3[0];
                D = templr8[0];
                DSize = ival4[0];

                byte[][] templr9 = {A};
                SBUtils.setLength(templr9, ASize);
                A = templr9[0];
                byte[][] templr10 = {B};
                SBUtils.setLength(templr10, BSize);
                B = templr10[0];
                byte[][] templr11 = {C};
                SBUtils.setLength(templr11, CSize);
                C = templr11[0];
                byte[][] templr12 = {D};
                SBUtils.setLength(templr12, DSize);
                D = templr12[0];

                byte[][] templr13 = {A};
                int[] ival5 = {ASize};
                byte[][] templr14 = {B};
                int[] ival6 = {BSize};
                byte[][] templr15 = {C};
                int[] ival7 = {CSize};
                byte[][] templr16 = {D};
                int[] ival8 = {DSize};
                Certificate.getDSSParams(templr13, ival5, templr14, ival6, templr15, ival7, templr16, ival8);
                A = templr13[0];
                ASize = ival5[0];
                B = templr14[0];
                BSize = ival6[0];
                C = templr15[0];
                CSize = ival7[0];
                D = templr16[0];
                DSize = ival8[0];

                byte[][] templr17 = {A};
                SBUtils.setLength(templr17, ASize);
                A = templr17[0];
                byte[][] templr18 = {B};
                SBUtils.setLength(templr18, BSize);
                B = templr18[0];
                byte[][] templr19 = {C};
                SBUtils.setLength(templr19, CSize);
                C = templr19[0];
                byte[][] templr20 = {D};
                SBUtils.setLength(templr20, DSize);
                D = templr20[0];

                int ESize = 0;
                int FSize = 0;
                int GSize = 0;
                int HSize = 0;
                int ISize = 0;

                byte[][] templr21 = {E};
                SBUtils.setLength(templr21, ESize);
                E = templr21[0];
                byte[][] templr22 = {F};
                SBUtils.setLength(templr22, FSize);
                F = templr22[0];
                byte[][] templr23 = {G};
                SBUtils.setLength(templr23, GSize);
                G = templr23[0];
                byte[][] templr24 = {H};
                SBUtils.setLength(templr24, HSize);
                H = templr24[0];
                byte[][] templr25 = {I};
                SBUtils.setLength(templr25, ISize);
                I = templr25[0];

                byte[][] templr26 = {E};
                int[] ival9 = {ESize};
                byte[][] templr27 = {F};
                int[] ival10 = {FSize};
                byte[][] templr28 = {G};
                int[] ival11 = {GSize};
                byte[][] templr29 = {H};
                int[] ival12 = {HSize};
                byte[][] templr30 = {I};
                int[] ival13 = {ISize};
                SBDSA.decodePrivateKey(KeyBuffer, templr26, ival9, templr27, ival10, templr28, ival11,
                        templr29, ival12, templr30, ival13);
                E = templr26[0];
                ESize = ival9[0];
                F = templr27[0];
                FSize = ival10[0];
                G = templr28[0];
                GSize = ival11[0];
                H = templr29[0];
                HSize = ival12[0];
                I = templr30[0];
                ISize = ival13[0];

                byte[][] templr31 = {E};
                SBUtils.setLength(templr31, ESize);
                E = templr31[0];
                byte[][] templr32 = {F};
                SBUtils.setLength(templr32, FSize);
                F = templr32[0];
                byte[][] templr33 = {G};
                SBUtils.setLength(templr33, GSize);
                G = templr33[0];
                byte[][] templr34 = {H};
                SBUtils.setLength(templr34, HSize);
                H = templr34[0];
                byte[][] templr35 = {I};
                SBUtils.setLength(templr35, ISize);
                I = templr35[0];

                byte[][] templr36 = {E};
                int[] ival14 = {ESize};
                byte[][] templr37 = {F};
                int[] ival15 = {FSize};
                byte[][] templr38 = {G};
                int[] ival16 = {GSize};
                byte[][] templr39 = {H};
                int[] ival17 = {HSize};
                byte[][] templr40 = {I};
                int[] ival18 = {ISize};
                boolean res1 = SBDSA.decodePrivateKey(KeyBuffer, templr36, ival14, templr37, ival15, templr38, ival16,
                        templr39, ival17, templr40, ival18);
                E = templr36[0];
                ESize = ival14[0];
                F = templr37[0];
                FSize = ival15[0];
                G = templr38[0];
                GSize = ival16[0];
                H = templr39[0];
                HSize = ival17[0];
                I = templr40[0];

                // A failed decode leaves res false. On success, A to D from the certificate must
                // match E to H from the key in that order, and a single mismatch rejects the key.
                if (res1)
                {
                    byte[][] templr41 = {E};
                    SBUtils.setLength(templr41, ESize);
                    E = templr41[0];
                    byte[][] templr42 = {F};
                    SBUtils.setLength(templr42, FSize);
                    F = templr42[0];
                    byte[][] templr43 = {G};
                    SBUtils.setLength(templr43, GSize);
                    G = templr43[0];
                    byte[][] templr44 = {H};
                    SBUtils.setLength(templr44, HSize);
                    H = templr44[0];

                    //compare values
                    if (SBPKCS12.compareLongIntMem(A, E) && SBPKCS12.compareLongIntMem(B, F)
                            && SBPKCS12.compareLongIntMem(C, G) && SBPKCS12.compareLongIntMem(D, H))
                    {
                        res = true;
                    }
                    else
                    {
                        res = false;
                    }
                }
            }
            else if (Certificate.getPublicKeyAlgorithm() == 21)
            {
                // EC keys are compared through their key material; any failure means "no match"
                try
                {
                    // An exception raised while building or comparing the EC material is
                    // swallowed, so a malformed key before the comparison leaves res false instead
                    // of raising an error. The material is freed in the inner finally either way.
                    TElECKeyMaterial ECKM = new TElECKeyMaterial();
                    try
                    {
                        // The key material starts from the certificate's own material before the
                        // secret is loaded. Calling equals with true then compares the result
                        // against the certificate's material.
                        ECKM.assign(Certificate.getKeyMaterial());
                        // A null KeyBuffer is passed on as length 0 instead of being dereferenced.
                        ECKM.loadSecret(KeyBuffer, 0, KeyBuffer != null ? KeyBuffer.length : 0);
                        res = ECKM.equals(Certificate.getKeyMaterial(), true);
                    }
                    finally
                    {
                        Object[] tempvar = {ECKM};
                        SBUtils.freeAndNil(tempvar);
                    }
                }
                catch (Throwable e)
                {
                }
            }
            else if (Certificate.getPublicKeyAlgorithm() == 23 ||
                    Certificate.getPublicKeyAlgorithm() == 24)
            {
                // Algorithms 23 and 24 report a match without reading KeyBuffer, so even a null or
                // empty buffer returns true.
                res = true;
            }
        }
        finally
        {
            // The finally block runs on every path, including exceptions from the RSA and DSA
            // branches. Those are not caught here, so they propagate only after all nine buffers
            // are released. Each buffer is wrapped in a one-element array because releaseArrays
            // receives them by reference.
            byte[][] temp1 = {A};
            byte[][] temp2 = {B};
            byte[][] temp3 = {C};
            byte[][] temp4 = {D};
            byte[][] temp5 = {E};
            byte[][] temp6 = {F};
            byte[][] temp7 = {G};
            byte[][] temp8 = {H};
            byte[][] temp9 = {I};
            SBUtils.releaseArrays(temp1, temp2, temp3, temp4, temp5, temp6, temp7, temp8, temp9);
        }

        return res;
    }

    // --- from TElPKCS12Message.6.java
/**
 * Writes a PKCS #12 structure built from FCertificates and FCRLs. Every writer here follows the
 * same two-pass rule: call with an empty buffer and size 0 to learn the length, resize to that
 * length, call again, then trim to the length actually written.
 */
    public final int saveToBuffer(byte[][] Buffer) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int result;
        int OutSz;
        OutSz = 0;
        // Dropping the incoming array forces the first call into estimating mode, because the
        // two-argument overload sees an empty buffer and size 0.
        Buffer[0] = null;
        byte[][] Buffer1 = new byte[1][];
        system.fpc_initialize_array_dynarr(Buffer1, 0);
        Buffer1[0] = Buffer[0];
        int[] OutSz1 = {OutSz};
        result = saveToBuffer(Buffer1, OutSz1);
        Buffer[0] = Buffer1[0];
        OutSz = OutSz1[0];
        // 7956 is what the two-argument overload returns when the ASN.1 writer rejects the given
        // buffer. OutSz then holds the reported length, so the retry allocates exactly that.
        if (result == 7956) {
            byte[][] Buffer2 = new byte[1][];
            system.fpc_initialize_array_dynarr(Buffer2, 0);
            Buffer2[0] = Buffer[0];
            SBUtils.setLength(Buffer2, OutSz);
            Buffer[0] = Buffer2[0];
            byte[][] Buffer3 = new byte[1][];
            system.fpc_initialize_array_dynarr(Buffer3, 0);
            Buffer3[0] = Buffer[0];
            int[] OutSz2 = {OutSz};
            result = saveToBuffer(Buffer3, OutSz2);
            Buffer[0] = Buffer3[0];
            OutSz = OutSz2[0];
            byte[][] Buffer4 = new byte[1][];
            system.fpc_initialize_array_dynarr(Buffer4, 0);
            Buffer4[0] = Buffer[0];
            // Trims to the length written by the second pass. If that pass also failed, its code
            // is returned with the buffer trimmed to whatever OutSz it reported.
            SBUtils.setLength(Buffer4, OutSz);
            Buffer[0] = Buffer4[0];
        }
        return result;
    }

    public final int saveToBuffer(byte[][] Buffer, int[] Size) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int result;
        byte[] Current = Buffer[0];
        // A missing, empty or zero-sized buffer selects estimating mode. Any non-empty buffer with
        // a non-zero size is treated as a real write.
        if ((Current != null ? Current.length : 0) == 0 || Size[0] == 0) {
            FEstimatingSize = true;
        } else {
            FEstimatingSize = false;
        }
        // Reset on every save, so repeated saves of the same object start counting from the same
        // value.
        FLastKeyId = 16777217;
        TElASN1ConstrainedTag Msg = TElASN1ConstrainedTag.createInstance();
        try {
            // Outer SEQUENCE { version INTEGER 3, authenticated safe, MAC data }. The fields are
            // added in this order, and the encoding follows insertion order.
            Msg.setTagId((byte) 0x30);
            TElASN1SimpleTag STag = (TElASN1SimpleTag) Msg.getField(Msg.addField(false));
            STag.setContent(SBUtils.getByteArrayFromByte((byte) 0x03));
            STag.setTagId((byte) 0x02);
            TElASN1ConstrainedTag TagAuth, TagMac;
            TagAuth = (TElASN1ConstrainedTag) Msg.getField(Msg.addField(true));
            TagMac = (TElASN1ConstrainedTag) Msg.getField(Msg.addField(true));
            // Both child tags must already be attached to Msg, so they are encoded and freed with
            // it.
            result = saveAuthenticatedSafe(TagAuth, TagMac);
            if (result == 0) {
                byte[][] Buffer1 = new byte[1][];
                system.fpc_initialize_array_dynarr(Buffer1, 0);
                Buffer1[0] = Buffer[0];
                int[] Size1 = {Size[0]};
                boolean saved = Msg.saveToBuffer(Buffer1, Size1);
                Buffer[0] = Buffer1[0];
                Size[0] = Size1[0];
                // A false result from the writer is reported as 7956, the code the single-argument
                // overload retries on.
                if (!saved) {
                    result = 7956;
                } else {
                    result = 0;
                }
            }
        } finally {
            // Frees Msg on every path, including exceptions thrown while building the bags.
            Object[] os = {Msg};
            SBUtils.freeAndNil(os);
            Msg = (TElASN1ConstrainedTag) os[0];
        }
        return result;
    }

    /**
     * Only Size.value reaches the caller. Reassigning Buffer changes this method's local copy
     * only.
     */
    public final int saveToBuffer(byte[] Buffer, TSBInteger Size) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int result;
        byte[][] Buffer1 = new byte[1][];
        system.fpc_initialize_array_dynarr(Buffer1, 0);
        Buffer1[0] = Buffer;
        int[] Size1 = {Size.value};
        result = saveToBuffer(Buffer1, Size1);
        Buffer = Buffer1[0];
        Size.value = Size1[0];
        return result;
    }




    /**
     * Builds ContentInfo { data OID, [0] { OCTET STRING } } in Tag. The OCTET STRING receives the
     * encoded sequence of bags only if every bag was written, and MAC data is produced from those
     * same bytes.
     */
    protected final int saveAuthenticatedSafe(TElASN1ConstrainedTag Tag, TElASN1ConstrainedTag MAC) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int result;
        byte[] Buf = new byte[0];
        byte[] Encrypted = new byte[0];
        try {
            result = 0;
            Tag.setTagId((byte) 0x30);
            TElASN1SimpleTag STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
            STag.setTagId((byte) 0x06);
            STag.setContent(TByteArrayConst.assign(SBConstants.SB_OID_PKCS7_DATA));
            TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
            CTag.setTagId((byte) 0xA0);
            STag = (TElASN1SimpleTag) CTag.getField(CTag.addField(false));
            STag.setTagId((byte) 0x04);
            TElASN1ConstrainedTag CTagSeq = TElASN1ConstrainedTag.createInstance();
            boolean failed = false;
            try {
                CTagSeq.setTagId((byte) 0x30);
                saving:
                {
                    TElASN1SimpleTag STagSeq;
                    int i;
                    int stop;
                    // With an empty storage, stop is -1 and the guard below skips the loop
                    // entirely.
                    stop = FCertificates.getCount() - 1;
                    {
                        i = 0;
                        if (stop >= i) {
                            i--;
                            do {
                                i++;

                                /* saving key if exists */
                                if (FCertificates.getCertificate(i).getPrivateKeyExists() && FCertificates.getCertificate(i).getPrivateKeyExtractable() && FCertificates.getCertificate(i).getPublicKeyAlgorithm() != 6) {
                                    int OutSz = 0;
                                    byte[][] Encrypted1 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Encrypted1, 0);
                                    Encrypted1[0] = Encrypted;
                                    // Encrypted is emptied first so that, with OutSz 0, the first
                                    // call only reports the needed size. That call's return value
                                    // is ignored; only the second call's result decides success.
                                    SBUtils.setLength(Encrypted1, OutSz);
                                    Encrypted = Encrypted1[0];
                                    byte[][] Encrypted2 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Encrypted2, 0);
                                    Encrypted2[0] = Encrypted;
                                    int[] OutSz1 = {OutSz};
                                    saveShroudedKeyBag(Encrypted2, OutSz1, FCertificates.getCertificate(i));
                                    Encrypted = Encrypted2[0];
                                    OutSz = OutSz1[0];
                                    byte[][] Encrypted3 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Encrypted3, 0);
                                    Encrypted3[0] = Encrypted;
                                    SBUtils.setLength(Encrypted3, OutSz);
                                    Encrypted = Encrypted3[0];
                                    byte[][] Encrypted4 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Encrypted4, 0);
                                    Encrypted4[0] = Encrypted;
                                    int[] OutSz2 = {OutSz};
                                    result = saveShroudedKeyBag(Encrypted4, OutSz2, FCertificates.getCertificate(i));
                                    Encrypted = Encrypted4[0];
                                    OutSz = OutSz2[0];
                                    if (result != 0) {
                                        failed = true;
                                        // On a failed bag, the loop stops and nothing more is
                                        // added. The [0] OCTET STRING stays without content, no
                                        // MAC data is written, and the bag's error code is
                                        // returned.
                                        break saving;
                                    }
                                    byte[][] Encrypted5 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Encrypted5, 0);
                                    Encrypted5[0] = Encrypted;
                                    SBUtils.setLength(Encrypted5, OutSz);
                                    Encrypted = Encrypted5[0];
                                    STagSeq = (TElASN1SimpleTag) CTagSeq.getField(CTagSeq.addField(false));
                                    // The bag bytes are already a complete encoding, so the header
                                    // is turned off to emit them as they are, without a second tag
                                    // and length around them.
                                    STagSeq.setWriteHeader(false);
                                    // Encrypted is resized again on the next step, so the tag
                                    // keeps its own copy.
                                    STagSeq.setContent(SBUtils.cloneArray(Encrypted));
                                }
                                int OutSz = 0;
                                byte[][] Encrypted6 = new byte[1][];
                                system.fpc_initialize_array_dynarr(Encrypted6, 0);
                                Encrypted6[0] = Encrypted;
                                SBUtils.setLength(Encrypted6, OutSz);
                                // Reset to empty so that saveCertBag's first call only measures.
                                Encrypted = Encrypted6[0];
                                {
                                    byte[] Buf1 = FCertificates.getCertificate(i).getCertificateBinary();
                                    byte[][] Encrypted7 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Encrypted7, 0);
                                    Encrypted7[0] = Encrypted;
                                    int[] OutSz3 = {OutSz};
                                    saveCertBag(Buf1, Encrypted7, OutSz3);
                                    Encrypted = Encrypted7[0];
                                    OutSz = OutSz3[0];
                                }
                                byte[][] Encrypted19 = new byte[1][];
                                system.fpc_initialize_array_dynarr(Encrypted19, 0);
                                Encrypted19[0] = Encrypted;
                                SBUtils.setLength(Encrypted19, OutSz);
                                Encrypted = Encrypted19[0];
                                {
                                    byte[] Buf1 = FCertificates.getCertificate(i).getCertificateBinary();
                                    byte[][] Encrypted8 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Encrypted8, 0);
                                    Encrypted8[0] = Encrypted;
                                    int[] OutSz4 = {OutSz};
                                    result = saveCertBag(Buf1, Encrypted8, OutSz4);
                                    Encrypted = Encrypted8[0];
                                    OutSz = OutSz4[0];
                                }
                                if (result != 0) {
                                    failed = true;
                                    break saving;
                                }
                                byte[][] Encrypted9 = new byte[1][];
                                system.fpc_initialize_array_dynarr(Encrypted9, 0);
                                Encrypted9[0] = Encrypted;
                                SBUtils.setLength(Encrypted9, OutSz);
                                Encrypted = Encrypted9[0];
                                STagSeq = (TElASN1SimpleTag) CTagSeq.getField(CTagSeq.addField(false));
                                STagSeq.setWriteHeader(false);
                                STagSeq.setContent(SBUtils.cloneArray(Encrypted));
                                // Advances once per certificate, after both its key bag and its
                                // cert bag are written.
                                FLastKeyId++;
                            }
                            while (stop > i);
                        }
                    }

                    /* saving CRLs if exists */
                    int i1;
                    int stop1;
                    stop1 = FCRLs.getCount() - 1;
                    {
                        i1 = 0;
                        if (stop1 >= i1) {
                            i1--;
                            do {
                                i1++;

                                // Buf keeps the previous CRL's bytes across iterations. Passing
                                // size 0 still makes the first call a size query, and the return
                                // values of both CRL writes are not checked.
                                int OutSz0 = 0;
                                {
                                    TElCertificateRevocationList __unwrap2 = FCRLs.getCRL(i1);
                                    int[] OutSz2 = {OutSz0};
                                    __unwrap2.saveToBuffer(Buf, OutSz2);
                                    OutSz0 = OutSz2[0];
                                }
                                byte[][] Buf2 = new byte[1][];
                                system.fpc_initialize_array_dynarr(Buf2, 0);
                                Buf2[0] = Buf;
                                SBUtils.setLength(Buf2, OutSz0);
                                Buf = Buf2[0];
                                {
                                    TElCertificateRevocationList __unwrap3 = FCRLs.getCRL(i1);
                                    int[] OutSz5 = {OutSz0};
                                    __unwrap3.saveToBuffer(Buf, OutSz5);
                                    OutSz0 = OutSz5[0];
                                }
                                byte[][] Buf3 = new byte[1][];
                                system.fpc_initialize_array_dynarr(Buf3, 0);
                                Buf3[0] = Buf;
                                SBUtils.setLength(Buf3, OutSz0);
                                Buf = Buf3[0];

                                // The CRL bag uses the same measure, resize, write and trim
                                // sequence as the certificate bags. Only the second saveCRLBag
                                // result is checked.
                                int OutSz = 0;
                                byte[][] Encrypted10 = new byte[1][];
                                system.fpc_initialize_array_dynarr(Encrypted10, 0);
                                Encrypted10[0] = Encrypted;
                                SBUtils.setLength(Encrypted10, OutSz);
                                Encrypted = Encrypted10[0];
                                {
                                    byte[][] Encrypted11 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Encrypted11, 0);
                                    Encrypted11[0] = Encrypted;
                                    int[] OutSz6 = {OutSz};
                                    saveCRLBag(Buf, Encrypted11, OutSz6);
                                    Encrypted = Encrypted11[0];
                                    OutSz = OutSz6[0];
                                }
                                byte[][] Encrypted20 = new byte[1][];
                                system.fpc_initialize_array_dynarr(Encrypted20, 0);
                                Encrypted20[0] = Encrypted;
                                SBUtils.setLength(Encrypted20, OutSz);
                                Encrypted = Encrypted20[0];
                                {
                                    byte[][] Encrypted12 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Encrypted12, 0);
                                    Encrypted12[0] = Encrypted;
                                    int[] OutSz7 = {OutSz};
                                    result = saveCRLBag(Buf, Encrypted12, OutSz7);
                                    Encrypted = Encrypted12[0];
                                    OutSz = OutSz7[0];
                                }
                                if (result != 0) {
                                    failed = true;
                                    break saving;
                                }
                                byte[][] Encrypted13 = new byte[1][];
                                system.fpc_initialize_array_dynarr(Encrypted13, 0);
                                Encrypted13[0] = Encrypted;
                                SBUtils.setLength(Encrypted13, OutSz);
                                Encrypted = Encrypted13[0];
                                STagSeq = (TElASN1SimpleTag) CTagSeq.getField(CTagSeq.addField(false));
                                STagSeq.setWriteHeader(false);
                                STagSeq.setContent(SBUtils.cloneArray(Encrypted));
                                // The counter also advances once per CRL, continuing from the
                                // certificate count.
                                FLastKeyId++;
                            }
                            while (stop1 > i1);
                        }
                    }

                    // Serializes the whole bag sequence into Encrypted, with the same two-pass
                    // sizing. An empty storage still yields an encoded empty SEQUENCE.
                    int OutSz = 0;
                    byte[][] Encrypted14 = new byte[1][];
                    system.fpc_initialize_array_dynarr(Encrypted14, 0);
                    Encrypted14[0] = Encrypted;
                    SBUtils.setLength(Encrypted14, OutSz);
                    Encrypted = Encrypted14[0];
                    {
                        byte[][] Encrypted24 = new byte[1][];
                        system.fpc_initialize_array_dynarr(Encrypted24, 0);
                        Encrypted24[0] = Encrypted;
                        int[] OutSz8 = {OutSz};
                        CTagSeq.saveToBuffer(Encrypted24, OutSz8);
                        Encrypted = Encrypted24[0];
                        OutSz = OutSz8[0];
                    }
                    byte[][] Encrypted15 = new byte[1][];
                    system.fpc_initialize_array_dynarr(Encrypted15, 0);
                    Encrypted15[0] = Encrypted;
                    SBUtils.setLength(Encrypted15, OutSz);
                    Encrypted = Encrypted15[0];
                    {
                        byte[][] Encrypted16 = new byte[1][];
                        system.fpc_initialize_array_dynarr(Encrypted16, 0);
                        Encrypted16[0] = Encrypted;
                        int[] OutSz9 = {OutSz};
                        CTagSeq.saveToBuffer(Encrypted16, OutSz9);
                        Encrypted = Encrypted16[0];
                        OutSz = OutSz9[0];
                    }
                    byte[][] Encrypted17 = new byte[1][];
                    system.fpc_initialize_array_dynarr(Encrypted17, 0);
                    Encrypted17[0] = Encrypted;
                    SBUtils.setLength(Encrypted17, OutSz);
                    Encrypted = Encrypted17[0];
                }
            } finally {
                // CTagSeq is freed before its encoding is used, which works because Encrypted
                // already holds the bytes.
                Object[] os = {CTagSeq};
                SBUtils.freeAndNil(os);
                CTagSeq = (TElASN1ConstrainedTag) os[0];
            }
            if (!failed) {
                // The content is set before the MAC data is computed, so both cover exactly the
                // same byte sequence.
                STag.setContent(SBUtils.cloneArray(Encrypted));
                saveMACData(Encrypted, MAC);
                result = 0;
            }
        } finally {
            // Runs on every path, including failures and exceptions, so the working buffers are
            // always released.
            byte[][] Buf4 = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf4, 0);
            Buf4[0] = Buf;
            byte[][] Encrypted18 = new byte[1][];
            system.fpc_initialize_array_dynarr(Encrypted18, 0);
            Encrypted18[0] = Encrypted;
            SBUtils.releaseArrays(Buf4, Encrypted18);
            Buf = Buf4[0];
            Encrypted = Encrypted18[0];
        }
        return result;
    }

    // --- from TElPKCS12Message.7.java
	protected final int saveShroudedKeyBag(byte[][] OutBuffer, int[] OutSize, TElX509Certificate Cert) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		try
		{
			int result = 0;
			boolean Estimating;
			TSBInteger TmpSz;
			TElASN1ConstrainedTag MainTag;
			TElASN1ConstrainedTag KeyTagSeq;
			TElASN1ConstrainedTag GlobalTag;
			TElASN1ConstrainedTag KeyTag;
			TElASN1SimpleTag STag;
			TElASN1ConstrainedTag CTag;
			TElASN1ConstrainedTag Tag;
			int KeyLen;
			int IVLen;
			byte[] Alg;
			byte[] Params;
			byte[] Salt;
			byte[] Key;
			byte[] IV;
			TElPKCS7Attributes Attrs;
			int Sz;
			byte[] TmpS;
			TElPKCS7Message Msg;
			byte[][] TmpSRef;
			byte[][] ParamsRef;
			int[] SzRef;
			Alg = new byte[0];
			Params = new byte[0];
			Salt = new byte[0];
			Key = new byte[0];
			IV = new byte[0];
			TmpS = new byte[0];
			TmpSz = new TSBInteger();

			try 
			{
				result = 0;
				KeyLen = 0;
				IVLen = 0;
				TSBInteger.assign(0).fpcDeepCopy(TmpSz);
				byte[] Out = OutBuffer[0];
				Estimating = (Out != null ? Out.length : 0) == 0 || FEstimatingSize;
				Alg = SBConstants.getOIDByPBEAlgorithm(FKeyEncryptionAlgorithm);
				if ((Alg != null ? Alg.length : 0) == 0) 
				{
					result = 7947;
					return result;
				}
				MainTag = TElASN1ConstrainedTag.createInstance();
				try 
				{
					MainTag.setTagId((byte)48); //writing empty sequence
					GlobalTag = (TElASN1ConstrainedTag)(MainTag.getField(MainTag.addField(true))); //write global tag
					GlobalTag.setTagId((byte)48);
					STag = (TElASN1SimpleTag)(GlobalTag.getField(GlobalTag.addField(false))); //writing shrouded key bag OID
					STag.setTagId((byte)6);
					STag.setContent(TByteArrayConst.assign(SBPKCS12.SB_OID_PKCS8_SHROUDED_KEY_BAG));
					CTag = (TElASN1ConstrainedTag)(GlobalTag.getField(GlobalTag.addField(true))); //writing shrouded key
					CTag.setTagId((byte)-96);
					Tag = (TElASN1ConstrainedTag)(CTag.getField(CTag.addField(true)));
					Tag.setTagId((byte)48);
					TElASN1ConstrainedTag CTagSeq = (TElASN1ConstrainedTag)(Tag.getField(Tag.addField(true)));
					CTagSeq.setTagId((byte)48); //creating empty sequence
					STag = (TElASN1SimpleTag)(CTagSeq.getField(CTagSeq.addField(false))); //writing OID
					STag.setTagId((byte)6);
					STag.setContent(Alg);
					CTagSeq = (TElASN1ConstrainedTag)(CTagSeq.getField(CTagSeq.addField(true))); //creating empty sequence
					
					/* Writing parameters */
					Salt = FRandom.generate(8);
					SBPKCS12.savePBEAlgorithmParams(Salt, FIterations, CTagSeq);

					int[] KeyLenRef = {KeyLen};
					int[] IVLenRef = {IVLen};
					boolean LengthsOk = getKeyAndIVLengths(FKeyEncryptionAlgorithm, KeyLenRef, IVLenRef);
					KeyLen = KeyLenRef[0];
					IVLen = IVLenRef[0];
					if (!LengthsOk) 
					{
						result = 7948;
						return result;
					}
					if (!Estimating) 
					{
						Key = deriveKeyFromPassword(FPassword, Salt, (byte)1, 28929, FIterations, KeyLen, false);
						IV = deriveKeyFromPassword(FPassword, Salt, (byte)2, 28929, FIterations, IVLen, false);
					}
					KeyTag = TElASN1ConstrainedTag.createInstance();
					KeyTag.setTagId((byte)48); //creating key sequence
					STag = (TElASN1SimpleTag)(KeyTag.getField(KeyTag.addField(false)));
					STag.setTagId((byte)2);
					STag.setContent(SBUtils.getByteArrayFromByte((byte)0)); //writing version
					KeyTagSeq = (TElASN1ConstrainedTag)(KeyTag.getField(KeyTag.addField(true)));
					KeyTagSeq.setTagId((byte)48);
					Cert.getPublicKeyAlgorithmIdentifier().saveToTag(KeyTagSeq); //writing key algorithm
					
					if (Cert.getKeyMaterial() instanceof TElDSAKeyMaterial) 
					{
						TmpS = SBASN1.writeInteger(((TElDSAKeyMaterial)Cert.getKeyMaterial()).getX(), (byte)2);
					}
					else if (Cert.getKeyMaterial() instanceof TElDHKeyMaterial) 
					{
						result = 7951;
						return result;
					}
					else 
					{
						TSBInteger.assign(0).fpcDeepCopy(TmpSz);
						Cert.getKeyMaterial().setStoreFormat(TSBKeyStoreFormat.ksfRaw);
						// first call only obtains the required size
						Cert.getKeyMaterial().saveSecret(TmpS, 0, TmpSz);
						TmpSRef = new byte[][]{TmpS};
						SBUtils.setLength(TmpSRef, TSBInteger.assign(TmpSz));
						TmpS = TmpSRef[0];
						Cert.getKeyMaterial().saveSecret(TmpS, 0, TmpSz);
						TmpSRef = new byte[][]{TmpS};
						SBUtils.setLength(TmpSRef, TSBInteger.assign(TmpSz));
						TmpS = TmpSRef[0];
					}
					STag = (TElASN1SimpleTag)(KeyTag.getField(KeyTag.addField(false)));
					STag.setTagId((byte)4);
					STag.setContent(SBUtils.cloneArray(TmpS)); //writing private key (SEQ or INT - depends on algorithm)
					
					KeyTagSeq = (TElASN1ConstrainedTag)(KeyTag.getField(KeyTag.addField(true)));
					
					Attrs = new TElPKCS7Attributes();
					try 
					{
						Attrs.setCount(1);
						Attrs.setAttribute(0, TByteArrayConst.assign(SBPKCS12.SB_OID_LOCAL_KEY_ID));
						TmpS = SBUtils.getByteArrayFromDWordBE(FLastKeyId);
						Attrs.getValue(0).add(SBUtils.sbConcatArrays(SBUtils.bytesOfString("\u0004\u0004"), TmpS));
						SBPKCS7Utils.saveAttributes(KeyTagSeq, Attrs, (byte)49); //writing attributes
						KeyTagSeq.setTagId((byte)-96);
						Sz = 0;
						TmpSRef = new byte[][]{TmpS};
						SBUtils.setLength(TmpSRef, Sz);
						TmpS = TmpSRef[0];
						// first call only obtains the required size
						TmpSRef = new byte[][]{TmpS};
						SzRef = new int[]{Sz};
						KeyTag.saveToBuffer(TmpSRef, SzRef);
						TmpS = TmpSRef[0];
						Sz = SzRef[0];
						TmpSRef = new byte[][]{TmpS};
						SBUtils.setLength(TmpSRef, Sz);
						TmpS = TmpSRef[0];
						TmpSRef = new byte[][]{TmpS};
						SzRef = new int[]{Sz};
						KeyTag.saveToBuffer(TmpSRef, SzRef);
						TmpS = TmpSRef[0];
						Sz = SzRef[0];
						TmpSRef = new byte[][]{TmpS};
						SBUtils.setLength(TmpSRef, Sz);
						TmpS = TmpSRef[0];
						SBUtils.freeAndNil(new Object[]{KeyTag});
						ParamsRef = new byte[][]{Params};
						SBUtils.setLength(ParamsRef, Sz + IVLen);
						Params = ParamsRef[0];
						if (Params != null)
							Sz = Params.length;
						else
							Sz = 0;
						if (!Estimating) 
						{
							ParamsRef = new byte[][]{Params};
							SzRef = new int[]{Sz};
							boolean Encrypted = encryptContent(TmpS, ParamsRef, SzRef, FKeyEncryptionAlgorithm, Key, IV);
							Params = ParamsRef[0];
							Sz = SzRef[0];
							if (!Encrypted)
							{
								result = 7948;
								return result;
							}
						}
						ParamsRef = new byte[][]{Params};
						SBUtils.setLength(ParamsRef, Sz);
						Params = ParamsRef[0];
						STag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
						STag.setTagId((byte)4);
						/* Writing encrypted content */
						STag.setContent(SBUtils.cloneArray(Params));
						CTag = (TElASN1ConstrainedTag)(GlobalTag.getField(GlobalTag.addField(true)));
						SBPKCS7Utils.saveAttributes(CTag, Attrs, (byte)49);
					}
					finally 
					{
						SBUtils.freeAndNil(new Object[]{Attrs});
					}
					Sz = 0;
					TmpSRef = new byte[][]{TmpS};
					SBUtils.setLength(TmpSRef, Sz);
					TmpS = TmpSRef[0];
					// first call only obtains the required size
					TmpSRef = new byte[][]{TmpS};
					SzRef = new int[]{Sz};
					MainTag.saveToBuffer(TmpSRef, SzRef);
					TmpS = TmpSRef[0];
					Sz = SzRef[0];
					TmpSRef = new byte[][]{TmpS};
					SBUtils.setLength(TmpSRef, Sz);
					TmpS = TmpSRef[0];
					TmpSRef = new byte[][]{TmpS};
					SzRef = new int[]{Sz};
					MainTag.saveToBuffer(TmpSRef, SzRef);
					TmpS = TmpSRef[0];
					Sz = SzRef[0];
					TmpSRef = new byte[][]{TmpS};
					SBUtils.setLength(TmpSRef, Sz);
					TmpS = TmpSRef[0];
				}
				finally 
				{
					SBUtils.freeAndNil(new Object[]{MainTag});
				}
				/* Placing encoded structure into PKCS#7 */
				Msg = new TElPKCS7Message();
				try 
				{
					Msg.setContentType(TSBPKCS7ContentType.ctData);
					Msg.setData(TmpS);
					if (!Msg.saveToBuffer(OutBuffer, OutSize))
					{
						result = 7948;
					}
					else
					{
						result = 0;
					}
				}
				finally 
				{
					SBUtils.freeAndNil(new Object[]{Msg});
				}
				if (Estimating) 
				{
					OutSize[0] += 64;
				}
			}
			finally 
			{
				SBUtils.releaseArrays(new byte[][]{Alg}, new byte[][]{Params}, new byte[][]{Salt}, new byte[][]{Key}, new byte[][]{IV}, new byte[][]{TmpS});
			}
			return result;
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}
    // --- from TElPKCS12Message.8.java

    // Builds a certificate bag for CertBuffer, encrypts it with the certificate encryption
    // algorithm and saves it as a PKCS#7 EncryptedData message to OutBuffer.
    protected final int saveCertBag(byte[] CertBuffer, byte[][] OutBuffer, int[] OutSize) {
    try {
    int result = 0;
    byte[] Salt = {};
    byte[] Alg = {};
    byte[] S = {};
    byte[] TmpS = {};
    byte[] Key = {};
    byte[] IV = {};
    byte[] Cnt = {};
    boolean Estimating = false;
    try {
        int KeyLen = 0;
        int IVLen = 0;
        int Sz = 0;
        TElASN1ConstrainedTag GlobalTag = null;
        TElASN1ConstrainedTag CTag = null;
        TElASN1ConstrainedTag Tag = null;
        TElASN1SimpleTag STag = null;
        TElASN1ConstrainedTag AttrTag = null;
        TElPKCS7Attributes Attrs = null;
        Estimating = ((OutBuffer[0] != null? OutBuffer[0].length : 0) == 0 || FEstimatingSize);
        Alg = SBConstants.getOIDByPBEAlgorithm(FCertEncryptionAlgorithm);
        if ((Alg != null? Alg.length : 0) == 0) {
            result = 7947;
        return result;
        }
        
        GlobalTag = TElASN1ConstrainedTag.createInstance();
        try {
        GlobalTag.setTagId((byte)48);
        CTag = (TElASN1ConstrainedTag)GlobalTag.getField(GlobalTag.addField(true));
        CTag.setTagId((byte)48);
        STag = (TElASN1SimpleTag)CTag.getField(CTag.addField(false));
        STag.setTagId((byte)6);
        STag.setContent(TByteArrayConst.assign(SBPKCS12.SB_OID_CERT_BAG));
        Tag = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
        Tag.setTagId((byte)-96); // [0]
        AttrTag = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
        Attrs = new TElPKCS7Attributes();
        try {
            Attrs.setCount(1);
            Attrs.setAttribute(0, TByteArrayConst.assign(SBPKCS12.SB_OID_LOCAL_KEY_ID));
            TmpS = SBUtils.getByteArrayFromDWordBE(FLastKeyId);
            Attrs.getValue(0).add(SBUtils.sbConcatArrays(SBUtils.bytesOfString("\u0004\u0004"), TmpS));
            SBPKCS7Utils.saveAttributes(AttrTag, Attrs, (byte)49);
        }
        finally
        {
            Object[] AttrsRef = {Attrs};
            SBUtils.freeAndNil(AttrsRef);
        }
        AttrTag.setTagId((byte)49);
        Tag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
        Tag.setTagId((byte)48);
        STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
        STag.setTagId((byte)6);
        STag.setContent(TByteArrayConst.assign(SBPKCS12.SB_OID_CERT_TYPE_X509));
        Tag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
        Tag.setTagId((byte)-96); // [0]
        STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
        STag.setTagId((byte)4);
        byte[][] TmpSRef = {TmpS};
        SBUtils.setLength(TmpSRef, (CertBuffer!= null ? CertBuffer.length : 0));
        TmpS = TmpSRef[0];
        if (!Estimating)
            SBUtils.sbMove(CertBuffer, 0, TmpS, 0, (CertBuffer!= null ? CertBuffer.length : 0));
        STag.setContent(SBUtils.cloneArray(TmpS));
        // saving cert bag.
        Sz = 0;
        byte[][] SRef = {S};
        SBUtils.setLength(SRef, Sz);
        int[] SzRef = {Sz};
        GlobalTag.saveToBuffer(SRef, SzRef);
        Sz = SzRef[0];
        SBUtils.setLength(SRef, Sz);
        SzRef[0] = Sz;
        GlobalTag.saveToBuffer(SRef, SzRef);
        Sz = SzRef[0];
        SBUtils.setLength(SRef, Sz);
        S = SRef[0];
        }
        finally
        {
            Object[] GlobalTagRef = {GlobalTag};
            SBUtils.freeAndNil(GlobalTagRef);
        }
        Tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            Salt = FRandom.generate(8);
            SBPKCS12.savePBEAlgorithmParams(Salt, FIterations, Tag);
            Sz = 0;
            byte[][] TmpSRef = {TmpS};
            SBUtils.setLength(TmpSRef, Sz);
            int[] SzRef = {Sz};
            Tag.saveToBuffer(TmpSRef, SzRef);
            Sz = SzRef[0];
            SBUtils.setLength(TmpSRef, Sz);
            SzRef[0] = Sz;
            Tag.saveToBuffer(TmpSRef, SzRef);
            Sz = SzRef[0];
            SBUtils.setLength(TmpSRef, Sz);
            TmpS = TmpSRef[0];
        }
        finally
        {
            Object[] TagRef = {Tag};
            SBUtils.freeAndNil(TagRef);
        }
        int[] KeyLenRef = {KeyLen};
        int[] IVLenRef = {IVLen};
        boolean lengthsFound = getKeyAndIVLengths(FCertEncryptionAlgorithm, KeyLenRef, IVLenRef);
        KeyLen = KeyLenRef[0];
        IVLen = IVLenRef[0];
        if (!lengthsFound) {
            result = 7948;
        return result;
        }
        
        if (!Estimating) {
            Key = deriveKeyFromPassword(FPassword, Salt, (byte)1, 28929, FIterations, KeyLen, false);
            IV = deriveKeyFromPassword(FPassword, Salt, (byte)2, 28929, FIterations, IVLen, false);
        }
        Sz = IVLen + (S != null? S.length : 0);
        byte[][] CntRef = {Cnt};
        SBUtils.setLength(CntRef, Sz);
        Cnt = CntRef[0];
        if (!Estimating) {
            int[] SzRef = {Sz};
            boolean encrypted = encryptContent(S, CntRef, SzRef, FCertEncryptionAlgorithm, Key, IV);
            Cnt = CntRef[0];
            Sz = SzRef[0];
            if (!encrypted) {
                result = 7948;
        return result;
            }
            
            SBUtils.setLength(CntRef, Sz);
            Cnt = CntRef[0];
        }   
        TElPKCS7Message Msg = new TElPKCS7Message();
        try
        {
            Msg.setContentType(TSBPKCS7ContentType.ctEncryptedData);
            Msg.getEncryptedData().getEncryptedContent().setContentType(TByteArrayConst.assign(SBConstants.SB_OID_PKCS7_DATA));
            Msg.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithm(Alg);
            Msg.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithmParams(TmpS);
            Msg.getEncryptedData().getEncryptedContent().setEncryptedContent(Cnt);
            if (!Msg.saveToBuffer(OutBuffer, OutSize))
                result = 7948;
            else
                result = 0;
        }
        finally
        {
            Object[] MsgRef = {Msg};
            SBUtils.freeAndNil(MsgRef);
        }
        if (Estimating)
            OutSize[0] = OutSize[0] + 64; // extra margin for the estimated size
    }
    finally
    {
        byte[][] AlgArr = {Alg};
        byte[][] SaltArr = {Salt};
        byte[][] TmpSArr = {TmpS};
        byte[][] SArr = {S};
        byte[][] CntArr = {Cnt};
        SBUtils.releaseArrays(AlgArr, SaltArr, TmpSArr, SArr, CntArr);
    }
    return result;
    } catch (Throwable e) {
        throw rethrow(e);
    }
    }
    // --- from TElPKCS12Message.9.java

  // -- fields ------------------------------------------------------------- //  
  
  
  // -- routines ----------------------------------------------------------- //
  
  protected final int saveCRLBag(byte[] CRLBuffer, byte[][] OutBuffer, int[] OutSize) {
    // Wraps one X.509 CRL in a PKCS#12 CRL bag and encrypts it with the password-based algorithm
    // in FCRLEncryptionAlgorithm. The result goes into OutBuffer[0] as PKCS#7 EncryptedData.
    // Returns 0 on success; any other code means an unknown algorithm or a failed encryption or
    // save.
    int result = 0;
    byte [] Alg = new byte[0];
    byte [] Salt = new byte[0];
    byte [] TmpBuffer = new byte[0];
    byte [] Payload = new byte[0];
    byte [] Encrypted = new byte[0];
    byte [] Key = new byte[0];
    byte [] IV = new byte[0];
    try {
      int KeyLen = 0;
      int IVLen = 0;
      int Sz;
      TElASN1ConstrainedTag Tag, CTag, GlobalTag;
      TElASN1SimpleTag STag;
      TElPKCS7Message Msg;
      boolean Estimating;
      boolean Saved;
      // A null or empty output buffer, or FEstimatingSize, switches to size estimation. Every
      // buffer still gets its final length, but no CRL bytes are copied, no key is derived and
      // nothing is encrypted.
      Estimating = ((OutBuffer[0] == null ? 0 : OutBuffer[0].length) == 0) || FEstimatingSize;
      Alg = SBConstants.getOIDByPBEAlgorithm(FCRLEncryptionAlgorithm); 
      if ((Alg == null ? 0 : Alg.length) == 0)
      {
        result = 7947;
        return result;
      }
      // Outer SEQUENCE holding one bag: SEQUENCE { crlBag OID, [0] { SEQUENCE { X.509 CRL OID, [0]
      // { OCTET STRING crl } } } }. The encoded field order follows the order of the addField
      // calls.
      GlobalTag = TElASN1ConstrainedTag.createInstance();
      try
      {
        GlobalTag.setTagId((byte)(48));
        
        CTag = (TElASN1ConstrainedTag) (GlobalTag.getField(GlobalTag.addField(true)));
        CTag.setTagId((byte)(48));
        
        STag = (TElASN1SimpleTag) (CTag.getField(CTag.addField(false)));
        STag.setTagId((byte)(6));
        STag.setContent(TByteArrayConst.assign(SBPKCS12.SB_OID_CRL_BAG));
        
        Tag = (TElASN1ConstrainedTag) (CTag.getField(CTag.addField(true)));
        Tag.setTagId((byte)(0xA0));
        
        Tag = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
        Tag.setTagId((byte)(48));
        
        STag = (TElASN1SimpleTag) (Tag.getField(Tag.addField(false)));
        STag.setTagId((byte)(6));
        STag.setContent(TByteArrayConst.assign(SBPKCS12.SB_OID_CRL_TYPE_X509));
        
        Tag = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
        Tag.setTagId((byte)(0xA0));
        
        STag = (TElASN1SimpleTag) (Tag.getField(Tag.addField(false)));
        STag.setTagId((byte)(4));
        { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = TmpBuffer; SBUtils.setLength(A, CRLBuffer == null ? 0 : CRLBuffer.length);  TmpBuffer = A[0]; }
        if (!(Estimating)) 
        {
          SBUtils.sbMove(CRLBuffer, 0, TmpBuffer, 0, CRLBuffer == null ? 0 : CRLBuffer.length); 
        }
        
        STag.setContent(
        SBUtils.cloneArray(TmpBuffer));
        
        // The first save, into an empty buffer, only reports the needed size in Sz. The second
        // fills a buffer of that size, and the last setLength trims it to what was written.
        Sz = 0;
        { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = Payload; SBUtils.setLength(A,Sz);  Payload = A[0]; }
        { byte[][] A = new byte[1][]; int[] B = {Sz}; system.fpc_initialize_array_dynarr(A,0); A[0] = Payload; GlobalTag.saveToBuffer(A, B);  Payload = A[0]; Sz = B[0]; }
        { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = Payload; SBUtils.setLength(A,Sz);  Payload = A[0]; }
        { byte[][] A = new byte[1][]; int[] B = {Sz}; system.fpc_initialize_array_dynarr(A,0); A[0] = Payload; GlobalTag.saveToBuffer(A, B);  Payload = A[0]; Sz = B[0]; }
        { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = Payload; SBUtils.setLength(A,Sz);  Payload = A[0]; }
      }
      finally
      {
        { Object[] O = {GlobalTag}; SBUtils.freeAndNil(O); GlobalTag = (TElASN1ConstrainedTag) O[0]; }
      }
      
      Tag = TElASN1ConstrainedTag.createInstance();
      try
      {
        // The salt is generated in estimation mode too, because its length counts in the encoded
        // parameters.
        Salt = FRandom .generate(8/*salt size*/);
        SBPKCS12.savePBEAlgorithmParams(Salt, FIterations, Tag);
        Sz = 0;
        { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = TmpBuffer; SBUtils.setLength(A,Sz);  TmpBuffer = A[0]; }
        { byte[][] A = new byte[1][]; int[] B = {Sz}; system.fpc_initialize_array_dynarr(A,0); A[0] = TmpBuffer; Tag.saveToBuffer(A, B);  TmpBuffer = A[0]; Sz = B[0]; }
        { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = TmpBuffer; SBUtils.setLength(A,Sz);  TmpBuffer = A[0]; }
        { byte[][] A = new byte[1][]; int[] B = {Sz}; system.fpc_initialize_array_dynarr(A,0); A[0] = TmpBuffer; Tag.saveToBuffer(A, B);  TmpBuffer = A[0]; Sz = B[0]; }
        { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = TmpBuffer; SBUtils.setLength(A,Sz);  TmpBuffer = A[0]; }
      }
      finally
      {
        { Object[] O = {Tag}; SBUtils.freeAndNil(O); Tag = (TElASN1ConstrainedTag) O[0]; }
      }
      
      { int[] A = {KeyLen}; int[] B = {IVLen}; boolean Found = getKeyAndIVLengths(FCRLEncryptionAlgorithm, A, B); KeyLen = A[0]; IVLen = B[0]; if (!Found) 
      {
        // This exit is taken in estimation mode as well, since IVLen is needed to size the
        // ciphertext.
        result = 7948;
        return result;
      } }
      if (!Estimating) 
      {
        // Key and IV come from the same password, salt and iteration count and differ only in the
        // byte argument.
        Key = deriveKeyFromPassword(FPassword, Salt, (byte)(1), 28929, FIterations, KeyLen, false);
        IV = deriveKeyFromPassword(FPassword, Salt, (byte)(2), 28929, FIterations, IVLen, false);
      }
      
      // IVLen extra bytes leave room for padding. Example: a 100-byte payload with an 8-byte IV
      // gives 108, above the 104 that encryptContent asks for.
      Sz = IVLen + (Payload == null ? 0 : Payload.length);
      { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = Encrypted; SBUtils.setLength(A,Sz);  Encrypted = A[0]; }
      if (!Estimating) 
      {
        { byte[][] A = new byte[1][]; int[] B = {Sz}; system.fpc_initialize_array_dynarr(A,0); A[0] = Encrypted; if (!(encryptContent(Payload, A, B, FCRLEncryptionAlgorithm, Key, IV))) 
        {
          result = 7948;
          return result;
        }  Encrypted = A[0]; Sz = B[0]; };
        { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = Encrypted; SBUtils.setLength(A,Sz);  Encrypted = A[0]; }
      }
      Msg = new TElPKCS7Message();
      try
      {
        Msg.setContentType(ObnoRix.Base.TSBPKCS7ContentType.ctEncryptedData);
        Msg.getEncryptedData().getEncryptedContent().setContentType(TByteArrayConst.assign(SBConstants.SB_OID_PKCS7_DATA));
        Msg.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithm(Alg);
        Msg.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithmParams(TmpBuffer);
        Msg.getEncryptedData().getEncryptedContent().setEncryptedContent(Encrypted);
        { byte[][] A = new byte[1][]; int[] B = {OutSize[0]}; system.fpc_initialize_array_dynarr(A,0); A[0] = OutBuffer[0]; Saved = Msg.saveToBuffer(A, B);  OutBuffer[0] = A[0]; OutSize[0] = B[0]; };
      }
      finally
      {
        { Object[] O = {Msg}; SBUtils.freeAndNil(O); Msg = (TElPKCS7Message) O[0]; }
      }
      if (!Saved)
      {
        result = 7948;
      }
      else
      {
        result = 0;
      }
      
      // When estimating, Encrypted holds no ciphertext, so 64 bytes are added to the reported size
      // as a margin.
      if (Estimating) 
      {
        /* leave some slack in the estimated size */
        OutSize[0] = OutSize[0] + 64;
      }
    }
    finally
    {
      { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = Alg; byte[][] B = new byte[1][]; system.fpc_initialize_array_dynarr(B,0); B[0] = Salt; byte[][] C = new byte[1][]; system.fpc_initialize_array_dynarr(C,0); C[0] = TmpBuffer; byte[][] D = new byte[1][]; system.fpc_initialize_array_dynarr(D,0); D[0] = Payload; byte[][] E = new byte[1][]; system.fpc_initialize_array_dynarr(E,0); E[0] = Encrypted; SBUtils.releaseArrays(A, B, C, D, E); Alg = A[0]; Salt = B[0]; TmpBuffer = C[0]; Payload = D[0]; Encrypted = E[0]; }
    }
    return result;
  }
  
  /**
   * Fills Tag with PKCS#12 MacData: SEQUENCE { SEQUENCE { SHA-1 AlgorithmIdentifier, OCTET STRING
   * mac }, OCTET STRING salt, INTEGER iterations }. The MAC is an HMAC over Buffer keyed from
   * FPassword, so Buffer must already hold the final bytes to protect.
   */
  protected final int saveMACData(byte[] Buffer, TElASN1ConstrainedTag Tag) {
    int result = 0;
    byte [] Salt = new byte[0];
    byte [] Key = new byte[0];
    byte [] Hash = new byte[0];
    byte [] TmpBuffer = new byte[0];
    try {
      TElASN1ConstrainedTag CTag, CTagId;
      TElASN1SimpleTag STag, STagParam;
      TElHMACKeyMaterial KM;
      TElHashFunction HashFunction;
      Tag.setTagId((byte)(48));
      
      CTag = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
      CTag.setTagId((byte)(48));
      
      CTagId = (TElASN1ConstrainedTag) (CTag.getField(CTag.addField(true)));
      CTagId.setTagId((byte)(48));
      
      { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = TmpBuffer; SBUtils.setLength(A,0);  TmpBuffer = A[0]; }
      SBPKCS7Utils.saveAlgorithmIdentifier(CTagId, TByteArrayConst.assign(SBConstants.SB_OID_SHA1), TmpBuffer, (byte)(0), true);
      
      // The MAC slot is added here to keep its place before the salt. Its content is set only
      // after the HMAC is computed.
      STag = (TElASN1SimpleTag) (CTag.getField(CTag.addField(false)));
      STag.setTagId((byte)(4));
      
      Salt = FRandom .generate(20/*salt size*/);
      
      STagParam = (TElASN1SimpleTag) (Tag.getField(Tag.addField(false)));
      STagParam.setTagId((byte)(4));
      STagParam.setContent(
      SBUtils.cloneArray(Salt));
      
      STagParam = (TElASN1SimpleTag) (Tag.getField(Tag.addField(false)));
      STagParam.setTagId((byte)(2));
      STagParam.setContent(SBPKCS12.intToBuf(FIterations));
      
      // The 20-byte key uses the same salt and iteration count that are written beside it, so a
      // reader can recompute the MAC.
      Key = deriveKeyFromPassword(FPassword, Salt, (byte)(3), 28929, FIterations, 20, false);
      KM = new TElHMACKeyMaterial(null);
      KM.setKey(Key);
      HashFunction = new TElHashFunction(29441, KM);
      HashFunction.update(Buffer, 0, Buffer == null ? 0 : Buffer.length);
      Hash = HashFunction.finish();
      { Object[] O = {HashFunction}; SBUtils.freeAndNil(O); HashFunction = (TElHashFunction) O[0]; }
      { Object[] O = {KM}; SBUtils.freeAndNil(O); KM = (TElHMACKeyMaterial) O[0]; }
      STag.setContent(
      SBUtils.cloneArray(Hash));
      result = 0;
    }
    finally
    {
      { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = Salt; byte[][] B = new byte[1][]; system.fpc_initialize_array_dynarr(B,0); B[0] = Key; byte[][] C = new byte[1][]; system.fpc_initialize_array_dynarr(C,0); C[0] = Hash; byte[][] D = new byte[1][]; system.fpc_initialize_array_dynarr(D,0); D[0] = TmpBuffer; SBUtils.releaseArrays(A, B, C, D); Salt = A[0]; Key = B[0]; Hash = C[0]; TmpBuffer = D[0]; }
    }
    return result;
  }
  
  /**
   * Encrypts InBuffer with RC4, 3DES-CBC or RC2-CBC using PKCS#5 padding. Returns false when
   * OutSize[0] is too small (it then holds the needed size), when the algorithm is none of these,
   * or when the cipher throws.
   */
  protected final boolean encryptContent(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, int Algorithm, byte[] Key, byte[] IV) {
    boolean result = false;
    TElSymmetricKeyMaterial KeyMaterial;
    TElSymmetricCrypto Crypto;
    int InSize , BlockSize ;
    { int Index = 0; boolean IsEmpty = (InBuffer == null || (Index >= InBuffer.length)) && ((IV == null || (Index >= IV.length))); if (!IsEmpty) InSize = InBuffer==null?0:InBuffer.length; else InSize = 0; };
    { int Index = 0; boolean IsEmpty = (IV == null || (Index >= IV.length)); if (!IsEmpty) BlockSize = IV==null?0:IV.length; else BlockSize = 0; };
    if (BlockSize != 0) 
    {
      // PKCS#5 padding always adds 1 to BlockSize bytes, so 16 input bytes with an 8-byte block
      // need 24.
      if (OutSize[0] < ((InSize / BlockSize) + 1) * BlockSize) 
      {
        OutSize[0] = ((InSize / BlockSize) + 1) * BlockSize;
        return result;
      }
    }
    else
      if (OutSize[0] < InSize) 
      {
        OutSize[0] = InSize;
        return result;
      }
      
    switch (Algorithm)
    {
      case 29185:
      case 29186:
      {
        Crypto = new TElRC4SymmetricCrypto(ObnoRix.Base.TSBSymmetricCryptoMode.cmDefault, null);
        break;
      }
      case 29187:
      {
        Crypto = new TEl3DESSymmetricCrypto(ObnoRix.Base.TSBSymmetricCryptoMode.cmCBC, null);
        break;
      }
      case 29188:
      case 29189:
      {
        Crypto = new TElRC2SymmetricCrypto(ObnoRix.Base.TSBSymmetricCryptoMode.cmCBC, null);
        break;
      }
      default:
        return result;
    }
    
    KeyMaterial = new TElSymmetricKeyMaterial(null);
    try
    {
      KeyMaterial.setKey(Key);
      KeyMaterial.setIV(IV);
      Crypto.setKeyMaterial(KeyMaterial);
      Crypto.setPadding(ObnoRix.Base.TSBSymmetricCipherPadding.cpPKCS5);
      { byte[][] A = new byte[1][]; system.fpc_initialize_array_dynarr(A,0); A[0] = OutBuffer[0]; int Written = Crypto.encrypt(InBuffer, 0, InSize, A, 0, OutSize[0]);  OutBuffer[0] = A[0]; OutSize[0] = Written; };
      result = true;
    }
    catch (Throwable e)
    {
      // a failed encryption is reported through the result
    }
    { Object[] O = {Crypto}; SBUtils.freeAndNil(O); Crypto = (TElSymmetricCrypto) O[0]; }
    { Object[] O = {KeyMaterial}; SBUtils.freeAndNil(O); KeyMaterial = (TElSymmetricKeyMaterial) O[0]; }
    return result;
  }
    // --- from TElPKCS12Message.10.java

	/**
	 * Builds a DER SEQUENCE of version 0, P, Q, G, Y and the private value from the certificate's
	 * DSS parameters and the INTEGER in X. Returns false on any early exit, leaving OutBuffer
	 * untouched.
	 */
	protected final boolean composeDSAPrivateKey(byte[] X, TElX509Certificate Certificate,
			byte[][] OutBuffer, int[] OutSize) {
		byte[] P = new byte[0];
		byte[] Q = new byte[0];
		byte[] G = new byte[0];
		byte[] Y = new byte[0];
		byte[] PK = new byte[0];

		boolean result = false;

		// Only certificates whose public key algorithm reports 4 are handled.
		if (Certificate.getPublicKeyAlgorithm() != 4) {
			return result;
		}

		try {
			{
				TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
				try
				{
					// (DSA_PK ::= INTEGER)
					Tag.loadFromBuffer(X);

					// structure to compose:
					// SEQUENCE
					// INTEGER = version (0)
					// INTEGER = P
					// INTEGER = Q
					// INTEGER = G
					// INTEGER = Y = G^X mod P
					// INTEGER = DSA PK

					if ((Tag.getCount() != 1) || (Tag.getField(0).getIsConstrained()) ||
							((Tag.getField(0).getTagId()&0xff) != 2)) {
						return result;
					}
					// X must hold exactly one primitive INTEGER. Its content is copied so it
					// outlives the freed Tag.
					PK = SBUtils.cloneArray((((TElASN1SimpleTag) (((TElASN1CustomTag) (Tag.getField(0))))).getContent()));
				}
				finally
				{
					Object[] os = {Tag};
					SBUtils.freeAndNil(os);
					Tag = (TElASN1ConstrainedTag) os[0];
				}

				// The sizes start at zero, so the first call gets empty buffers and only reports
				// the lengths it needs.
				int PSize = 0;
				int QSize = 0;
				int GSize = 0;
				int YSize = 0;

				// first call only reports the sizes of the parameters
				{
					byte[][] refP = {P};
					byte[][] refQ = {Q};
					byte[][] refG = {G};
					byte[][] refY = {Y};
					SBUtils.setLength(refP, PSize);
					SBUtils.setLength(refQ, QSize);
					SBUtils.setLength(refG, GSize);
					SBUtils.setLength(refY, YSize);
					int[] stemp1 = {PSize};
					int[] stemp2 = {QSize};
					int[] stemp3 = {GSize};
					int[] stemp4 = {YSize};
					Certificate.getDSSParams(refP, stemp1, refQ, stemp2, refG, stemp3, refY, stemp4);
					P = refP[0];
					PSize = stemp1[0];
					Q = refQ[0];
					QSize = stemp2[0];
					G = refG[0];
					GSize = stemp3[0];
					Y = refY[0];
					YSize = stemp4[0];
				}

				// If any parameter is missing, the result is false.
				if ((PSize <= 0) || (QSize <= 0) || (GSize <= 0) || (YSize <= 0)) {
					return result;
				}

				{
					byte[][] refP = {P};
					byte[][] refQ = {Q};
					byte[][] refG = {G};
					byte[][] refY = {Y};
					SBUtils.setLength(refP, PSize);
					SBUtils.setLength(refQ, QSize);
					SBUtils.setLength(refG, GSize);
					SBUtils.setLength(refY, YSize);
					int[] stemp5 = {PSize};
					int[] stemp6 = {QSize};
					int[] stemp7 = {GSize};
					int[] stemp8 = {YSize};
					// The second call fills buffers sized from the lengths the first call
					// reported.
					Certificate.getDSSParams(refP, stemp5, refQ, stemp6, refG, stemp7, refY, stemp8);
					P = refP[0];
					PSize = stemp5[0];
					Q = refQ[0];
					QSize = stemp6[0];
					G = refG[0];
					GSize = stemp7[0];
					Y = refY[0];
					YSize = stemp8[0];
				}

				{
					// Trims each buffer to the length the second call actually wrote.
					byte[][] refP = {P};
					byte[][] refQ = {Q};
					byte[][] refG = {G};
					byte[][] refY = {Y};
					SBUtils.setLength(refP, PSize);
					SBUtils.setLength(refQ, QSize);
					SBUtils.setLength(refG, GSize);
					SBUtils.setLength(refY, YSize);
					P = refP[0];
					Q = refQ[0];
					G = refG[0];
					Y = refY[0];
				}

				// 48 is the SEQUENCE tag (0x30).
				Tag = TElASN1ConstrainedTag.createInstance();
				Tag.setTagId((byte) 48);
				TElASN1SimpleTag STag;
				STag = ((TElASN1SimpleTag) (Tag.getField(Tag.addField(false))));
				STag.setTagId((byte) 2);
				STag.setContent(SBUtils.getByteArrayFromByte((byte) 0));

				// a leading zero byte keeps INTEGERs with the high bit set positive
				STag = ((TElASN1SimpleTag) (Tag.getField(Tag.addField(false))));
				STag.setTagId((byte) 2);
				// A value whose first byte is 0x9A and whose length is 128 becomes 129 bytes, 00
				// 9A ..., so it still reads as positive.
				if ((P[0]&0xff&0xff) >= 0x80) {
					byte[][] refP = {P};
					SBUtils.setLength(refP, ((P != null) ? P.length : 0) + 1);
					P = refP[0];
					SBUtils.sbMove(P, 0, P, 1, ((P != null) ? P.length : 0) - 1);
					P[0] = 0;
				}
				STag.setContent(SBUtils.cloneArray(P));
				STag = ((TElASN1SimpleTag) (Tag.getField(Tag.addField(false))));
				STag.setTagId((byte) 2);
				if ((Q[0]&0xff&0xff) >= 0x80) {
					byte[][] refQ = {Q};
					SBUtils.setLength(refQ, ((Q != null) ? Q.length : 0) + 1);
					Q = refQ[0];
					SBUtils.sbMove(Q, 0, Q, 1, ((Q != null) ? Q.length : 0) - 1);
					Q[0] = 0;
				}
				STag.setContent(SBUtils.cloneArray(Q));
				STag = ((TElASN1SimpleTag) (Tag.getField(Tag.addField(false))));
				STag.setTagId((byte) 2);
				if ((G[0]&0xff&0xff) >= 0x80) {
					byte[][] refG = {G};
					SBUtils.setLength(refG, ((G != null) ? G.length : 0) + 1);
					G = refG[0];
					SBUtils.sbMove(G, 0, G, 1, ((G != null) ? G.length : 0) - 1);
					G[0] = 0;
				}
				STag.setContent(SBUtils.cloneArray(G));
				STag = ((TElASN1SimpleTag) (Tag.getField(Tag.addField(false))));
				STag.setTagId((byte) 2);
				if ((Y[0]&0xff&0xff) >= 0x80) {
					byte[][] refY = {Y};
					SBUtils.setLength(refY, ((Y != null) ? Y.length : 0) + 1);
					Y = refY[0];
					SBUtils.sbMove(Y, 0, Y, 1, ((Y != null) ? Y.length : 0) - 1);
					Y[0] = 0;
				}
				STag.setContent(SBUtils.cloneArray(Y));

				STag = ((TElASN1SimpleTag) (Tag.getField(Tag.addField(false))));
				STag.setTagId((byte) 2);
				if ((PK[0]&0xff&0xff) >= 0x80) {
					byte[][] refPK = {PK};
					SBUtils.setLength(refPK, ((PK != null) ? PK.length : 0) + 1);
					PK = refPK[0];
					SBUtils.sbMove(PK, 0, PK, 1, ((PK != null) ? PK.length : 0) - 1);
					PK[0] = 0;
				}
				STag.setContent(SBUtils.cloneArray(PK));

				{
					byte[][] stempBuf = {OutBuffer[0]};
					int[] stemp9 = {OutSize[0]};
					// The result is whatever saveToBuffer reports.
					result = Tag.saveToBuffer(stempBuf, stemp9);
					OutBuffer[0] = stempBuf[0];
					OutSize[0] = stemp9[0];
				}

				{
					Object[] os = {Tag};
					SBUtils.freeAndNil(os);
					Tag = (TElASN1ConstrainedTag) os[0];
				}
			}
		}
		finally
		{
			byte[][] refP = {P};
			byte[][] refQ = {Q};
			byte[][] refG = {G};
			byte[][] refY = {Y};
			byte[][] refPK = {PK};
			// This release runs on every exit, including the early returns.
			SBUtils.releaseArrays(refP, refQ, refG, refY, refPK);
			P = refP[0];
			Q = refQ[0];
			G = refG[0];
			Y = refY[0];
			PK = refPK[0];
		}

		return result;
	}
    // --- from TElPKCS12Message.11.java
/**
 * Holds the settings of a PKCS#12 message: password, iteration count, algorithm identifiers for
 * certificates, CRLs and keys, and the certificate and CRL storages.
 */
	
	/**
	 * Splits a DSA key blob into DER parts: Params gets SEQUENCE { P, Q, G } and PrivateKey gets a
	 * lone INTEGER X. Y is decoded but written nowhere. Returns false if any part is empty or
	 * either encoding fails.
	 */
	protected final boolean decomposeDSAPrivateKey(byte[] KeyBlob, byte[][] PrivateKey, int[] PrivateKeySize, byte[][] Params, int[] ParamsSize)
	{
		try
		{
			boolean result;
			byte[] P;
			int PSize;
			byte[] Q;
			int QSize;
			byte[] G;
			int GSize;
			byte[] Y;
			int YSize;
			byte[] X;
			int XSize;
			TElASN1ConstrainedTag tag = null;
			TElASN1SimpleTag p = null;
			P = new byte[]{};
			Q = new byte[]{};
			G = new byte[]{};
			Y = new byte[]{};
			X = new byte[]{};
			PSize = 0;
			QSize = 0;
			GSize = 0;
			YSize = 0;
			XSize = 0;
			try
			{
				result = false;
				
				// First pass with empty buffers obtains the component sizes
				byte[][] pba = new byte[1][];
				pba[0] = P;
				SBUtils.setLength(pba, PSize);
				P = pba[0];

				pba = new byte[1][];
				pba[0] = Q;
				SBUtils.setLength(pba, QSize);
				Q = pba[0];
				
				pba = new byte[1][];
				pba[0] = G;
				SBUtils.setLength(pba, GSize);
				G = pba[0];
				
				pba = new byte[1][];
				pba[0] = Y;
				SBUtils.setLength(pba, YSize);
				Y = pba[0];
				
				pba = new byte[1][];
				pba[0] = X;
				SBUtils.setLength(pba, XSize);
				X = pba[0];
				
				pba = new byte[1][];
				pba[0] = P;
				int[] psa = new int[]{PSize};
				
				byte[][] pbb = new byte[1][];			
				pbb[0] = Q;
				int[] psb = new int[]{QSize};
				
				byte[][] pbc = new byte[1][];
				pbc[0] = G;
				int[] psc = new int[]{GSize};
				
				byte[][] pbd = new byte[1][];	
				pbd[0] = Y;
				int[] psd = new int[]{YSize};
				
				byte[][] pbe = new byte[1][];	
				pbe[0] = X;
				int[] pse = new int[]{XSize};
				
				SBDSA.decodePrivateKey(KeyBlob, pba, psa, pbb, psb, pbc, psc, pbd, psd, pbe, pse);
				
				P = pba[0];
				PSize = psa[0];
				Q = pbb[0];			
				QSize = psb[0];
				G = pbc[0];
				GSize = psc[0];
				Y = pbd[0];
				YSize = psd[0];
				X = pbe[0];
				XSize = pse[0];

				
				// The result of the first decode is ignored; only the reported sizes count. A zero
				// size for any part rejects the key, and that check also keeps the P[0], Q[0],
				// G[0] and X[0] reads below in bounds.
				if ((PSize <= 0) || (QSize <= 0) || (GSize <= 0) || (XSize <= 0) || (YSize <= 0))
				{
					return false;
				}
				pba = new byte[1][];
				pba[0] = P;			
				SBUtils.setLength(pba, PSize);
				P = pba[0];
				
				pba = new byte[1][];			
				pba[0] = Q;			
				SBUtils.setLength(pba, QSize);
				Q = pba[0];
				
				pba = new byte[1][];
				pba[0] = G;
				
				SBUtils.setLength(pba, GSize);
				G = pba[0];
				
				pba = new byte[1][];			
				pba[0] = Y;			
				SBUtils.setLength(pba, YSize);
				Y = pba[0];
				
				pba = new byte[1][];			
				pba[0] = X;			
				SBUtils.setLength(pba, XSize);
				X = pba[0];
				
				pba = new byte[1][];						
				pba[0] = P;
				psa = new int[]{PSize};
				
				pbb = new byte[1][];
				pbb[0] = Q;
				psb = new int[]{QSize};
				
				pbc = new byte[1][];
				pbc[0] = G;
				psc = new int[]{GSize};
				
				pbd = new byte[1][];
				pbd[0] = Y;
				psd = new int[]{YSize};
				
				pbe = new byte[1][];
				pbe[0] = X;			
				pse = new int[]{XSize};
				result = SBDSA.decodePrivateKey(KeyBlob, pba, psa, pbb, psb, pbc, psc, pbd, psd, pbe, pse);
				P = pba[0];
				PSize = psa[0];
				Q = pbb[0];
				QSize = psb[0];
				G = pbc[0];
				GSize = psc[0];
				Y = pbd[0];
				YSize = psd[0];
				X = pbe[0];			
				XSize = pse[0];
				
				if(!result)
					return false;
				
				// Trims each buffer to the size the second decode actually wrote, so no trailing
				// padding reaches the encoded INTEGERs.
				pba = new byte[1][];
				pba[0] = P;			
				SBUtils.setLength(pba, PSize);
				P = pba[0];
				
				pba = new byte[1][];
				pba[0] = Q;			
				SBUtils.setLength(pba, QSize);
				Q = pba[0];
				
				pba = new byte[1][];
				pba[0] = G;
				SBUtils.setLength(pba, GSize);
				G = pba[0];
				
				pba = new byte[1][];
				pba[0] = Y;			
				SBUtils.setLength(pba, YSize);
				Y = pba[0];
				
				pba = new byte[1][];
				pba[0] = X;			
				SBUtils.setLength(pba, XSize);
				X = pba[0];
				
				tag = TElASN1ConstrainedTag.createInstance();
				try
				{
					tag.setTagId((byte)0x30);
					p = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
					
					p.setTagId((byte)2);
					
					// A leading zero byte keeps the INTEGER positive
					if ((P[0] & 0xff & 0xff) >= 0x80)
					{
					
						pba = new byte[1][];
						pba[0] = P;
						// Grows the array by one, shifts the bytes right and sets byte 0 to zero,
						// so 0x80 0x01 becomes 0x00 0x80 0x01.
						SBUtils.setLength(pba, ((P != null) ? P.length : 0) + 1);
						P = pba[0];
						SBUtils.sbMove( P, 0, P, 1, ((P != null) ? P.length : 0) - 1);
						P[0] = 0;
					}
					
					p.setContent(SBUtils.cloneArray(P));
					p = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
					
					p.setTagId((byte)2);
					if ((Q[0] & (byte)0xff & 0xff) >= 0x80)
					{
					
						pba = new byte[1][];
						pba[0] = Q;
						SBUtils.setLength(pba, ((Q != null) ? Q.length : 0) + 1);				
						Q = pba[0];
					
						SBUtils.sbMove( Q, 0, Q, 1, ((Q != null) ? Q.length : 0) - 1);
						Q[0] = 0;
					}
					
					p.setContent(SBUtils.cloneArray(Q));
					p = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
					
					p.setTagId((byte)2);
					if ((G[0] & 0xff & 0xff) >= 0x80)
					{
					
						pba = new byte[1][];
						pba[0] = G;
						SBUtils.setLength(pba, ((G != null) ? G.length : 0) + 1);
						G = pba[0];
						SBUtils.sbMove( G, 0, G, 1, ((G != null) ? G.length : 0) - 1);
						G[0] = 0;
					}
					
					p.setContent(SBUtils.cloneArray(G));
					// X is built as a standalone tag outside the sequence, so it is freed in its
					// own finally block. The P, Q and G fields belong to the sequence and are
					// freed with it.
					p = TElASN1SimpleTag.createInstance();
					
					try
					{
						p.setTagId((byte)2);
						if ((X[0] & 0xff & 0xff) >= 0x80)
						{
							pba = new byte[1][];
							pba[0] = X;
							SBUtils.setLength(pba, ((X != null) ? X.length : 0) + 1);
							X = pba[0];
							SBUtils.sbMove( X, 0, X, 1, ((X != null) ? X.length : 0) - 1);
							X[0] = 0;
						}
						
						p.setContent(SBUtils.cloneArray(X));

						pbd = new byte[1][];
						pbd[0] = Params[0];
						psd = new int[]{ParamsSize[0]};
						
						// Params and ParamsSize are in/out: the caller's buffer and size go in,
						// and the values written come back.
						result = tag.saveToBuffer(pbd, psd);
						
						Params[0] = pbd[0];
						ParamsSize[0] = psd[0];
						
						pbc = new byte[1][];
						pbc[0] = PrivateKey[0];
						psc = new int[]{PrivateKeySize[0]};
						boolean saveToBuffer = p.saveToBuffer(pbc, psc);
						
						PrivateKey[0] = pbc[0];
						PrivateKeySize[0] = psc[0];
						// Both encodings are always attempted; the method fails if either one
						// fails.
						if(!saveToBuffer || !result)
							return false;
						return true;
					}
					finally
					{				
						Object[] os = {p};
						SBUtils.freeAndNil(os);
						p = (TElASN1SimpleTag)os[0];
					}
				}
				finally
				{
					Object[] os = {tag};
					SBUtils.freeAndNil(os);
					tag = (TElASN1ConstrainedTag)os[0];
				}
			}
			finally
			{			
				// Runs on every exit, including the early false returns, and releases the
				// intermediate component arrays.
				byte[][] pba = new byte[1][];
				pba[0] = P;
				
				byte[][] pbb = new byte[1][];
				pbb[0] = Q;			
				
				byte[][] pbc = new byte[1][];			
				pbc[0] = G;
				
				byte[][] pbd = new byte[1][];
				pbd[0] = Y;
				
				byte[][] pbe = new byte[1][];
				pbe[0] = X;
				
				SBUtils.releaseArrays(pba, pbb, pbc, pbd, pbe );
			}
		}
		catch (Throwable e)
		{
			// Checked exceptions pass through unchanged without being wrapped.
			throw rethrow(e);
		}
	}

	
	public final String getPassword()
	{
		return FPassword;
	}
	
	public final void setPassword(String Value)
	{
		FPassword = Value;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	public int getCRLEncryptionAlgorithm() {
		return FCRLEncryptionAlgorithm;
	}

	public TElMemoryCRLStorage getCRLs() {
		return FCRLs;
	}

	public int getCertEncryptionAlgorithm() {
		return FCertEncryptionAlgorithm;
	}

	public TElMemoryCertStorage getCertificates() {
		return FCertificates;
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager() {
		return FCryptoProviderManager;
	}

	public int getIterations() {
		return FIterations;
	}

	public int getKeyEncryptionAlgorithm() {
		return FKeyEncryptionAlgorithm;
	}

	public boolean getUseEmptyPasswordWorkaround() {
		return FUseEmptyPasswordWorkaround;
	}

	public void setCRLEncryptionAlgorithm(int newValue) {
		this.FCRLEncryptionAlgorithm = newValue;
	}

	public void setCertEncryptionAlgorithm(int newValue) {
		this.FCertEncryptionAlgorithm = newValue;
	}

	public void setCryptoProviderManager(TElCustomCryptoProviderManager newValue) {
		this.FCryptoProviderManager = newValue;
	}

	public void setIterations(int newValue) {
		this.FIterations = newValue;
	}

	public void setKeyEncryptionAlgorithm(int newValue) {
		this.FKeyEncryptionAlgorithm = newValue;
	}

	public void setUseEmptyPasswordWorkaround(boolean newValue) {
		this.FUseEmptyPasswordWorkaround = newValue;
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
