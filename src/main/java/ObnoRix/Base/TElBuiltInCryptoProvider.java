/*
 * Implements a software crypto provider that answers capability queries, builds key objects and
 * per-operation contexts, runs encrypt, decrypt, sign, verify and hash operations through them,
 * and serves random data. Integer algorithm IDs and OID overloads share one path: each OID
 * overload resolves the OID with getAlgorithmByOID and, where it checks at all, treats 32767 as
 * unrecognized before handing off to the integer version. Each operation follows an Init, Update,
 * Final sequence on a TElBuiltInCryptoContext, whose context type picks the symmetric engine, the
 * public-key engine or the hash function. When the options report getStoreKeys, created keys and
 * contexts are recorded in lists guarded by FLock, and deinit destroys whatever is still recorded.
 * The random generator sits behind its own lock.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;
import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Calls that fill an output buffer share a size protocol: an empty (null or zero-length) output
 * buffer makes the call report the room it needs in the size slot, never less than 1, and a second
 * call with a real buffer does the work.
 */
public class TElBuiltInCryptoProvider extends TElCustomCryptoProvider
{
    /**
     * Contexts created by the Init methods and hashInit, recorded only while the options report
     * getStoreKeys true; entries leave through releaseCryptoContext or clearContexts.
     */
    ArrayList FContexts;
    /**
     * Keys created, cloned or decrypted here, recorded under the same getStoreKeys condition;
     * releaseKey removes single entries and clearKeys empties the list.
     */
    ArrayList FKeys;
    /**
     * Write lock held around each access to FKeys and FContexts, indexOf lookups included.
     */
    TElSharedResource FLock;
    /**
     * Generator behind randomSeed and randomGenerate; randomInit swaps it for a fresh instance.
     */
    TElRandom FRandom;
    /**
     * Lock held around each use of FRandom, generation included; it is separate from FLock, so
     * random requests do not wait on key or context bookkeeping.
     */
    TElSharedResource FRandomAccess;

    static
    {
        // Runs the empty typed-constant initializer once, when the class loads.
        fpc_init_typed_consts_helper();
    }
    
    @Override
    public void init()
    {
        // Allocates both registries, the generator and both locks; every other method relies on
        // these, so init has to run before any of them.
        this.FKeys = new ArrayList();
        this.FContexts = new ArrayList();
        this.FRandom = new TElRandom();
        this.FRandomAccess = new TElSharedResource();
        this.FLock = new TElSharedResource();
    }
    
    @Override
    public void deinit()
    {
        // Keys and contexts are destroyed first, while FLock and the lists still exist, because
        // clearKeys and clearContexts take FLock and walk the lists.
        clearKeys();
        clearContexts();
        
        {
            // The one-element array gives freeAndNil a by-reference slot; the element is read back
            // so the field holds whatever freeAndNil left there. The same holder pattern recurs
            // wherever Object[], byte[][] or int[] wrappers are passed.
            Object[] t = new Object[]{this.FKeys};
            SBUtils.freeAndNil(t);
            this.FKeys = (ArrayList)t[0];
        }

        {
            Object[] t = new Object[]{this.FContexts};
            SBUtils.freeAndNil(t);
            this.FContexts = (ArrayList)t[0];
        }

        {
            Object[] t = new Object[]{this.FRandom};
            SBUtils.freeAndNil(t);
            this.FRandom = (TElRandom)t[0];
        }

        {
            Object[] t = new Object[]{this.FRandomAccess};
            SBUtils.freeAndNil(t);
            this.FRandomAccess = (TElSharedResource)t[0];
        }

        {
            // FLock is freed last among the lock objects, after the clear calls above have made
            // their final use of it.
            Object[] t = new Object[]{this.FLock};
            SBUtils.freeAndNil(t);
            this.FLock = (TElSharedResource)t[0];
        }

    }
    
    @Override
    public boolean isAlgorithmSupported(int Algorithm, int Mode)
    {
        // Decides by family: symmetric IDs ask a temporary symmetric factory, hash and MAC IDs ask
        // TElBuiltInHashFunction, public-key IDs must be one of the nine listed, and any other
        // value yields false. Mode is not consulted.
        boolean Result = false;
        if (SBConstants.isSymmetricKeyAlgorithm(Algorithm))
        {
            // 28706 is accepted before any factory is built, so it counts as supported whatever
            // the factory would answer.
            if (Algorithm == 28706)
                return true;
            // A fresh factory is created for each query and freed in the finally block, so a
            // throwing lookup does not leave it allocated.
            TElBuiltInSymmetricCryptoFactory Fac = (TElBuiltInSymmetricCryptoFactory)(createSymmetricCryptoFactory());
            try
            {
                Result = Fac.isAlgorithmSupported(Algorithm);
            }
            finally
            {
                {
                    Object[] t = new Object[]{Fac};
                    SBUtils.freeAndNil(t);
                    Fac = (TElBuiltInSymmetricCryptoFactory)t[0];
                    t = null;
                }

            }

        }
        else
        {
            if (SBConstants.isHashAlgorithm(Algorithm) || SBConstants.isMACAlgorithm(Algorithm))
            {
                // 29448 is accepted directly, without asking TElBuiltInHashFunction.
                if (Algorithm == 29448)
                {
                    Result = true;
                    return Result;
                }
                Result = TElBuiltInHashFunction.isAlgorithmSupported(TElBuiltInHashFunction.class, Algorithm);
                return Result;
            }
            if (SBConstants.isPublicKeyAlgorithm(Algorithm))
            {
                // These are the same nine IDs that internalCreateKey maps to key classes; keep the
                // two lists in step when adding a public-key algorithm.
                Result = (Algorithm == 29697) || (Algorithm == 29698) || (Algorithm == 29699) || (Algorithm == 29703) || (Algorithm == 29702) || (Algorithm == 29705) || (Algorithm == 29701) || (Algorithm == 29700) || (Algorithm == 29706);
            }
        }

        return Result;
    }
    
    @Override
    public boolean isAlgorithmSupported(byte[] AlgOID, byte[] AlgParams, int Mode)
    {
        boolean Result;

        // 32767 is the value the code treats as an unrecognized OID and reports as unsupported
        // with no further checks. AlgParams is not used.
        int Alg = SBConstants.getAlgorithmByOID(AlgOID, true);
        if (Alg == 32767)
            Result = false;
        else
            Result = isAlgorithmSupported(Alg, Mode);

        return Result;
    }
    
    @Override
    public boolean isOperationSupported(int Operation, int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params)
    {
        // Checks run from broad to specific: algorithm-independent operations, then the two
        // operations refused outright, then algorithm support, then the key. Example: operation 1
        // on algorithm 29698 with a non-null key that passes every earlier test still ends false
        // at the final step.
        boolean Result = false;

        if (SBCryptoProvUtils.isAlgorithmIndependentOperation(Operation))
        {
            // Among algorithm-independent operations only 12 is refused; algorithm, key and
            // parameters are ignored on this path.
            if (Operation == 12)
                return false;

            return true;
        }

        // Operations 3 and 5 are refused for every algorithm.
        if ((Operation == 3) || (Operation == 5))
            return false;
        if (!isAlgorithmSupported(Algorithm, Mode))
        {
            Result = false;
            return Result;
        }
        // Operations that need no key succeed once the algorithm is supported; key-driven ones
        // fail on a null key.
        if (!SBCryptoProvUtils.isKeyDrivenOperation(Operation))
            Result = true;
        else if (Key == null)
            Result = false;
        else
        {
            // Secret-key operations also need a key that is both secret and exportable; a secret
            // but non-exportable key is refused.
            if (!SBCryptoProvUtils.isSecretKeyOperation(Operation))
                Result = true;
            else if (!(Key.getIsSecret() && Key.getIsExportable()))
                Result = false;
            else
                Result = true;
            
            // Operations 1 and 2 are refused for algorithms 29698 and 29702 even when every
            // earlier check passed.
            if (Result && ((Operation == 1) || (Operation == 2)))
                if ((Algorithm == 29698)
                     || (Algorithm == 29702))
                    Result = false;
                else
                    Result = true;
		}

        return Result;
    }
    
    @Override
    public boolean isOperationSupported(int Operation, byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params)
    {
		// Unlike the other OID overloads, no 32767 check happens here; the resolved value goes
		// straight to the integer overload, where algorithm-independent operations still pass.
		int Alg = SBConstants.getAlgorithmByOID(AlgOID, true);
		return isOperationSupported(Operation, Alg, Mode, Key, Params);
    }
    
    @Override
    public byte[] getAlgorithmProperty(int Algorithm, int Mode, byte[] PropID)
    {
        try
        {
            // Values are returned as integers encoded by getBufferFromInteger. Hash and MAC
            // algorithms answer only the digest size in bits, symmetric algorithms answer default
            // key size or block size, and any other algorithm throws.
            byte[] Result = new byte[0];
		int KeyLen = 0;
		int BlockLen = 0;

		if (SBConstants.isHashAlgorithm(Algorithm) || SBConstants.isMACAlgorithm(Algorithm))
		{
			// PropID is matched by content, so any array holding the same bytes as the constant
			// selects this branch; any other PropID throws for hash and MAC algorithms.
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_DIGEST_SIZE)))
			{
                            Result = SBCryptoProvUtils.getBufferFromInteger(SBUtils.getDigestSizeBits(Algorithm));
			}
			else
				throw new EElCryptoProviderError(SBStrUtils.format("Unknown algorithm property (%s)", new Object[]{SBUtils.binaryToString(PropID)}));
		}
		else if (SBConstants.isSymmetricKeyAlgorithm(Algorithm))
		{
                    // A temporary factory supplies the lengths and is freed in finally on every
                    // path.
                    TElBuiltInSymmetricCryptoFactory Fac = (TElBuiltInSymmetricCryptoFactory)(createSymmetricCryptoFactory());				
                    try
                    {
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)))
			{
                            {
                                // getDefaultKeyAndBlockLengths fills both outputs through
                                // one-element holders, although each branch then uses only one of
                                // them.
                                int[] t1 = new int[]{ KeyLen }; 
                                int[] t2 = new int[]{ BlockLen };
                                Fac.getDefaultKeyAndBlockLengths(Algorithm, t1, t2);
                                KeyLen = t1[0]; 
                                BlockLen = t2[0];
                            }
                            Result = SBCryptoProvUtils.getBufferFromInteger(KeyLen);
			}
			else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)))
			{
                            {
                                int[] t1 = new int[]{ KeyLen }; 
                                int[] t2 = new int[]{ BlockLen };
                                Fac.getDefaultKeyAndBlockLengths(Algorithm, t1, t2);
                                KeyLen = t1[0]; 
                                BlockLen = t2[0];
                            }
                            Result = SBCryptoProvUtils.getBufferFromInteger(BlockLen);
			}
                    }
                    finally
                    {
                        {
                            Object[] t = new Object[]{Fac};
                            SBUtils.freeAndNil(t);
                            Fac = (TElBuiltInSymmetricCryptoFactory)t[0];
                            t = null;
                        }

                    }

		}
		else
		{
			throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Algorithm}));
		}

		// A symmetric algorithm with a PropID matching neither constant arrives here still holding
		// the empty array, without an error.
		return Result;
        }
        catch (Throwable e)
        {
            // sneakyThrow passes checked exceptions out of a method whose signature declares none.
            throw sneakyThrow(e);
        }
    }
    
    @Override
    public byte[] getAlgorithmProperty(byte[] AlgOID, byte[] AlgParams, int Mode, byte[] PropID)
    {
        try
        {
		// An unrecognized OID is reported by its string form from oidToStr, since the numeric ID
		// would only be 32767.
		int Alg = SBConstants.getAlgorithmByOID(AlgOID, true);
		if (Alg == 32767)
			throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(AlgOID)}));

		return getAlgorithmProperty(Alg, Mode, PropID);
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }
    
    @Override
    public int getAlgorithmClass(int Algorithm)
    {
        int Result;

		// Symmetric IDs give 1, except 28673 and 28682, which give 2; public-key IDs give 3; hash
		// and MAC IDs give 4; anything else 0. Only the family tests decide, not whether this
		// provider supports the algorithm.
		if (SBConstants.isSymmetricKeyAlgorithm(Algorithm))
			if ((Algorithm == 28673) || (Algorithm == 28682))
				Result = 2;
			else
				Result = 1;
		else 
			if (SBConstants.isPublicKeyAlgorithm(Algorithm))
				Result = 3;
			else 
				if (SBConstants.isHashAlgorithm(Algorithm) || SBConstants.isMACAlgorithm(Algorithm))
					Result = 4;
				else
					Result = 0;

		return Result;

    }
    
    @Override
    public int getAlgorithmClass(byte[] AlgOID, byte[] AlgParams)
    {
		// An unrecognized OID maps to class 0, the same as an ID outside every family.
		int Alg = SBConstants.getAlgorithmByOID(AlgOID, true);
		int Result;

		if (Alg == 32767)
			Result = 0;
		else
			Result = getAlgorithmClass(Alg);

		return Result;

    }
    
    final void clearContexts()
    {
        // FLock is held for the whole sweep, so no context is added or removed while the list is
        // destroyed and emptied.
        FLock.waitToWrite();
        try
        {
            int I;
            {
                int stop = FContexts.getCount() - 1;
                I = 0;
                if (stop >= I)
                {
                    I--;
                    do
                    {
                        I++;
                        // Each context gets its destroy notification before it is freed.
                        doDestroyObject((TObject)(FContexts.getItem(I)));
                        ((TElCustomCryptoContext)(FContexts.getItem(I))).Free();
                    }
                    while (stop > I);
                }
            }
            // The list is emptied only after the loop, so indices stay stable while items are
            // visited.
            FContexts.clear();
        }
        finally
        {
            FLock.done();
        }
    }
    
    final void clearKeys()
    {
        // Same sweep as clearContexts, applied to FKeys under FLock.
        FLock.waitToWrite();
        try
        {
            int I;
            {
                int stop = FKeys.getCount() - 1;
                I = 0;
                if (stop >= I)
                {
                    I--;
                    do
                    {
                        I++;
                        // Notification precedes Free here, matching the order in releaseKey.
                        doDestroyObject((TObject)(FKeys.getItem(I)));
                        ((TElCustomCryptoKey)(FKeys.getItem(I))).Free();
                    }
                    while (stop > I);
                }
            }
            FKeys.clear();
        }
        finally
        {
            FLock.done();
        }
    }
    
    @Override
    public TElCustomCryptoKey createKey(int Algorithm, int Mode, TElCPParameters Params)
    {
        // With empty OID and parameters, a symmetric key gets its OID from getOIDByAlgorithm
        // inside internalCreateKey.
        return internalCreateKey(Algorithm, Mode, SBUtils.emptyArray(), SBUtils.emptyArray(), Params);
    }
    
    @Override
    public TElCustomCryptoKey createKey(byte[] AlgOID, byte[] AlgParams, TElCPParameters Params)
    {
        // Algorithm 32767 with mode 0 tells internalCreateKey to resolve the algorithm from
        // AlgOID.
        return internalCreateKey(32767, 0, AlgOID, AlgParams, Params);
    }
    
    final TElCustomCryptoKey internalCreateKey(int Algorithm, int Mode, byte[] AlgOID, byte[] AlgParams, TElCPParameters Params)
    {
        try
        {
        // Builds the key object for the algorithm, applies Mode and then each Params entry as a
        // key property, records it in FKeys when storing is on, and signals doCreateObject before
        // returning it.
        TElCustomCryptoKey Result;
        if (Algorithm == 32767)
            Algorithm = SBConstants.getAlgorithmByOID(AlgOID, true);
        switch (Algorithm)
        {
            case 29697:
                Result = new TElBuiltInRSACryptoKey(this);
                break;
            case 29698:
                Result = new TElBuiltInDSACryptoKey(this);
                break;
            case 29699:
                Result = new TElBuiltInElgamalCryptoKey(this);
                break;
            case 29703:
                Result = new TElBuiltInDHCryptoKey(this);
                break;
            case 29701:
            case 29702:
            case 29705:
                Result = new TElBuiltInECCryptoKey(this);
                break;
            case 29700:
                Result = new TElBuiltInGOST341094CryptoKey(this);
                break;
            case 29706:
                Result = new TElBuiltInGOST34102001CryptoKey(this);
                break;
            default:
                // Symmetric keys are built with an OID: the caller's AlgOID passed through
                // cloneArray when non-empty, else the OID looked up for the ID. Other IDs become
                // MAC keys if they are in the MAC family; the rest throw.
                if (SBConstants.isSymmetricKeyAlgorithm(Algorithm))
                {
                    byte[] OID;
                    if (!((AlgOID != null ? AlgOID.length : 0) > 0))
						// empty if the algorithm was given by ID
                        OID = SBConstants.getOIDByAlgorithm(Algorithm);
                    else
                        OID = SBUtils.cloneArray(AlgOID);
                    
                    Result = new TElBuiltInSymmetricCryptoKey(this, OID, AlgParams);
                }
                else if (SBConstants.isMACAlgorithm(Algorithm))
                    Result = new TElBuiltInMACKey(this);
                else
                    throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Algorithm}));
                break;
        }
        ((TElBuiltInCryptoKey)(Result)).setMode(Mode);
        // Entries are applied in index order, so a later entry for the same OID is set after an
        // earlier one.
        if (Params != null)
        {
            {
                int stop = Params.getCount() - 1;
                int I = 0;
                if (stop >= I)
                {
                    I--;
                    do
                    {
                        I++;
                        Result.setKeyProp(Params.getOID(I), Params.getValue(I));
                    }
                    while (stop > I);
                }
            }
        }
        // The key is recorded only after it is fully configured; a throw from setKeyProp leaves it
        // unrecorded and without a create notification.
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FKeys.add_2(Result);
            }
            finally
            {
                FLock.done();
            }
        }
        // doCreateObject is signalled for each created key, stored or not.
        doCreateObject(Result);
        return Result;
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }
    
    @Override
    public TElCustomCryptoKey cloneKey(TElCustomCryptoKey Key)
            throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElECError, EElJCECryptoProviderError,
            		EElPKCS11CryptoProviderError
    {
        // Keys that ownsObject rejects cannot be cloned here and raise an error.
        TElCustomCryptoKey Result;
        if (!ownsObject(Key))
            throw new EElBuiltInCryptoProviderError("Invalid key material");
        // The indexOf guard below keeps FKeys from holding the same object twice if clone returned
        // an object already recorded.
        Result = Key.clone(null);
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                if (FKeys.indexOf(Result) < 0)
                    FKeys.add_2(Result);
            }
            finally
            {
                FLock.done();
            }
        }
        doCreateObject(Result);
        return Result;
    }
    
    @Override
    public void releaseKey(TElCustomCryptoKey[] Key)
    {
        // Keys that ownsObject rejects are ignored without error and the caller's slot is left as
        // is, unlike releaseCryptoContext, which throws.
        if (ownsObject(Key[0]))
        {
            // The destroy notification goes out before removal from FKeys and before freeing.
            doDestroyObject(Key[0]);
            FLock.waitToWrite();
            try
            {
                int Index;
                // A key created while storing was off is not in FKeys; indexOf returns a negative
                // value and nothing is removed, but the key is still freed.
                Index = FKeys.indexOf(Key[0]);
                if (Index >= 0)
                    FKeys.removeAt(Index);
            }
            finally
            {
                FLock.done();
            }
            {
                // Freeing through the caller's array slot lets freeAndNil update the caller's own
                // reference.
                Object[] t = new Object[]{Key[0]};
                SBUtils.freeAndNil(t);
                Key[0] = (TElCustomCryptoKey)t[0];
                t = null;
            }

        }
    }
    
    @Override
    public void deleteKey(TElCustomCryptoKey[] Key)
    {
        // Deleting is the same as releasing here, since createKeyStorage offers no key storage.
        releaseKey(Key);
    }
    
    @Override
    public TElCustomCryptoKey decryptKey(byte[] EncKey, int EncKeyStartIndex, int EncKeySize, byte[] EncKeyAlgOID, byte[] EncKeyAlgParams, TElCustomCryptoKey Key, byte[] KeyAlgOID, byte[] KeyAlgParams, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
            throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError,
            		EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
    {
        // Decrypts EncKey with Key under KeyAlgOID, then builds a new key for the EncKeyAlgOID
        // algorithm whose value is the decrypted bytes. The caller's progress callback is
        // deep-copied into ProgressFunc, which only the second decrypt pass receives.
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        TElCustomCryptoKey Result;
        byte[] Buf;
        int BufOffset = 0;
        int Sz;

        Buf = new byte[0];
        // Operation 9 must be supported for KeyAlgOID with this Key, or the call fails before
        // anything is decrypted.
        if (!isOperationSupported(9, KeyAlgOID, KeyAlgParams, 0, Key, Params))
            throw new EElBuiltInCryptoProviderError("Decryption failed");
        Sz = 0;
        // first pass only determines the required output size
        {
            // This pass gets a blank callback and null data, so progress is only reported by the
            // real pass below.
            int t1 = BufOffset + 0; byte[][] t2 = new byte[][]{Buf}; { int[] t3 = new int[]{ Sz }; decrypt(KeyAlgOID, KeyAlgParams, 0, Key, EncKey, EncKeyStartIndex, EncKeySize, t2, t1, t3, Params, new TSBProgressFunc(), null); Buf = t2[0]; BufOffset = t1; Sz = t3[0]; }
        }
        {
            // Buf is sized to the length reported by the first pass before the real pass writes
            // into it.
            byte[][] t = new byte[][]{ Buf };
            SBUtils.setLength(t, Sz);
            Buf = t[0];
            t = null;
        }

        {
            int t1 = BufOffset + 0; byte[][] t2 = new byte[][]{Buf}; { int[] t3 = new int[]{ Sz }; decrypt(KeyAlgOID, KeyAlgParams, 0, Key, EncKey, EncKeyStartIndex, EncKeySize, t2, t1, t3, Params, ProgressFunc, ProgressData); Buf = t2[0]; BufOffset = t1; Sz = t3[0]; }
        }
        {
            // Sz now holds the length reported by the second pass and Buf is cut to it; for
            // example, a 256-byte buffer with Sz 32 becomes a 32-byte key value.
            byte[][] t = new byte[][]{ Buf };
            SBUtils.setLength(t, Sz);
            Buf = t[0];
            t = null;
        }

        // createKey records and announces the result like any other key, so the caller releases it
        // through releaseKey.
        Result = createKey(EncKeyAlgOID, EncKeyAlgParams, Params);
        Result.setValue(Buf);
        return Result;
    }
    
    // context types by ordinal: 1 - symmetric cipher, 2 - public key, 3 - hash
    final void internalEncryptInit(TElCustomCryptoContext Context)
            throws EElBuiltInCryptoProviderError, EElSymmetricCryptoError
    {
        // Symmetric contexts initialize the cipher; public-key contexts only reset FSpool, because
        // their data is collected by the Update calls and processed at Final. Any other type
        // throws before FOperation is set.
        if (((TElBuiltInCryptoContext)(Context)).FContextType.fpcOrdinal() == 1)
        {
            ((TElBuiltInCryptoContext)(Context)).FSymCrypto.initializeEncryption();
        }
        else if (((TElBuiltInCryptoContext)(Context)).FContextType.fpcOrdinal() == 2)
        {
            TElBuiltInCryptoContext Ctx;
            Ctx = (TElBuiltInCryptoContext)(Context);
            {
                byte[][] t = new byte[][]{ Ctx.FSpool };
                SBUtils.setLength(t, 0);
                Ctx.FSpool = t[0];
                t = null;
            }
        }
        else
            throw new EElBuiltInCryptoProviderError("Invalid algorithm");
        ((TElBuiltInCryptoContext)(Context)).FOperation = TSBBuiltInCryptoContextOperation.ccoEncrypt;
    }
    
    final void internalDecryptInit(TElCustomCryptoContext Context)
            throws EElBuiltInCryptoProviderError, EElSymmetricCryptoError
    {
        // Mirrors internalEncryptInit with initializeDecryption and ccoDecrypt; emptying FSpool
        // discards anything left from earlier use of the context.
        if (((TElBuiltInCryptoContext)(Context)).FContextType.fpcOrdinal() == 1)
        {
            ((TElBuiltInCryptoContext)(Context)).FSymCrypto.initializeDecryption();
        }
        else if (((TElBuiltInCryptoContext)(Context)).FContextType.fpcOrdinal() == 2)
        {
            TElBuiltInCryptoContext Ctx;
            Ctx = (TElBuiltInCryptoContext)(Context);
            {
                byte[][] t = new byte[][]{ Ctx.FSpool };
                SBUtils.setLength(t, 0);
                Ctx.FSpool = t[0];
                t = null;
            }
        }
        else
            throw new EElBuiltInCryptoProviderError("Invalid algorithm");

        ((TElBuiltInCryptoContext)(Context)).FOperation = TSBBuiltInCryptoContextOperation.ccoDecrypt;
    }
    
    final void internalSignInit(TElCustomCryptoContext Context, boolean Detached)
            throws EElBuiltInCryptoProviderError
    {
        // Only public-key contexts can sign; Detached goes to signInit and also selects ccoSign or
        // ccoSignDetached.
        if (((TElBuiltInCryptoContext)(Context)).FContextType.fpcOrdinal() != 2)
            throw new EElBuiltInCryptoProviderError("Invalid algorithm");

        ((TElBuiltInCryptoContext)(Context)).FPKICrypto.signInit(Detached);
        if (!Detached)
            ((TElBuiltInCryptoContext)(Context)).FOperation = TSBBuiltInCryptoContextOperation.ccoSign;
        else
            ((TElBuiltInCryptoContext)(Context)).FOperation = TSBBuiltInCryptoContextOperation.ccoSignDetached;
    }
    
    final void internalVerifyInit(TElCustomCryptoContext Context, byte[] SigBuffer, int SigStartIndex, int SigSize)
            throws EElBuiltInCryptoProviderError, EElCryptoProviderInvalidSignatureError, EElHashFunctionUnsupportedError
    {
        // Only public-key contexts can verify. SigSize 0 is passed to verifyInit as true and sets
        // ccoVerify; any other size hands the signature bytes over now and sets ccoVerifyDetached.
        if (((TElBuiltInCryptoContext)(Context)).FContextType.fpcOrdinal() != 2)
            throw new EElBuiltInCryptoProviderError("Invalid algorithm");

        ((TElBuiltInCryptoContext)(Context)).FPKICrypto.verifyInit(SigSize == 0, SigBuffer, SigStartIndex, SigSize);
        if (SigSize != 0)
            ((TElBuiltInCryptoContext)(Context)).FOperation = TSBBuiltInCryptoContextOperation.ccoVerifyDetached;
        else
            ((TElBuiltInCryptoContext)(Context)).FOperation = TSBBuiltInCryptoContextOperation.ccoVerify;

    }
    
    @Override
    public TElCustomCryptoContext encryptInit(int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
            throws EElCryptoProviderError, EElSymmetricCryptoError 
    {
        // Shared shape of the Init methods: check support, build the context, run the internal
        // init, and only then record and announce the context. ProgressFunc is copied but not used
        // here.
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        if (!isAlgorithmSupported(Algorithm, Mode))
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Algorithm}));
        TElCustomCryptoContext Result = new TElBuiltInCryptoContext(Algorithm, Mode, Key, this, Params);
        try
        {
            internalEncryptInit(Result);
        }
        catch (Throwable __exception)
        {
            {
                // The context that failed to initialize is freed before the rethrow, so it never
                // reaches FContexts or doCreateObject.
                Object[] t = new Object[]{Result};
                SBUtils.freeAndNil(t);
                Result = (TElCustomCryptoContext)t[0];
                t = null;
            }

            throw __exception;
        }

        // Contexts are recorded under the same getStoreKeys option as keys.
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(Result);
            }
            finally
            {
                FLock.done();
            }
        }
        doCreateObject(Result);
        return Result;
    }
    
    @Override
    public TElCustomCryptoContext encryptInit(byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
            throws EElCryptoProviderError, EElSymmetricCryptoError
    {
        // OID form of encryptInit; the support check resolves the OID and the context is built
        // from AlgOID and AlgParams.
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        if (!isAlgorithmSupported(AlgOID, AlgParams, Mode))
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(AlgOID)}));
        TElCustomCryptoContext Result = new TElBuiltInCryptoContext(AlgOID, AlgParams, Mode, Key, this, Params);
        try
        {
            internalEncryptInit(Result);
        }
        catch (Throwable __exception)
        {
            {
                Object[] t = new Object[]{Result};
                SBUtils.freeAndNil(t);
                Result = (TElCustomCryptoContext)t[0];
                t = null;
            }

            throw __exception;
        }

        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(Result);
            }
            finally
            {
                FLock.done();
            }
        }
        doCreateObject(Result);
        return Result;
    }
    
    @Override
    public TElCustomCryptoContext decryptInit(int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
            throws EElCryptoProviderError, EElSymmetricCryptoError
    {
        // Same sequence as encryptInit, ending in internalDecryptInit.
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        if (!isAlgorithmSupported(Algorithm, Mode))
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Algorithm}));
        TElCustomCryptoContext Result = new TElBuiltInCryptoContext(Algorithm, Mode, Key, this, Params);
        try
        {
            internalDecryptInit(Result);
        }
        catch (Throwable __exception)
        {
            {
                Object[] t = new Object[]{Result};
                SBUtils.freeAndNil(t);
                Result = (TElCustomCryptoContext)t[0];
                t = null;
            }

            throw __exception;
        }

        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(Result);
            }
            finally
            {
                FLock.done();
            }
        }
        doCreateObject(Result);
        return Result;
    }
    
    @Override
    public TElCustomCryptoContext decryptInit(byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
            throws EElCryptoProviderError, EElSymmetricCryptoError
    {
        // OID form of decryptInit, with the same failure and ownership handling.
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        if (!isAlgorithmSupported(AlgOID, AlgParams, Mode))
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(AlgOID)}));
        TElCustomCryptoContext Result = new TElBuiltInCryptoContext(AlgOID, AlgParams, Mode, Key, this, Params);
        try
        {
            internalDecryptInit(Result);
        }
        catch (Throwable __exception)
        {
            {
                Object[] t = new Object[]{Result};
                SBUtils.freeAndNil(t);
                Result = (TElCustomCryptoContext)t[0];
                t = null;
            }

            throw __exception;
        }

        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(Result);
            }
            finally
            {
                FLock.done();
            }
        }
        doCreateObject(Result);
        return Result;
    }
    
    @Override
    public TElCustomCryptoContext signInit(int Algorithm, TElCustomCryptoKey Key, boolean Detached, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
            throws EElCryptoProviderError, EElSymmetricCryptoError
    {
        // Mode is fixed at 0 for both the support check and the context.
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        if (!isAlgorithmSupported(Algorithm, 0))
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Algorithm}));
        TElCustomCryptoContext Result = new TElBuiltInCryptoContext(Algorithm, 0, Key, this, Params);
        try
        {
            internalSignInit(Result, Detached);
        }
        catch (Throwable __exception)
        {
            {
                Object[] t = new Object[]{Result};
                SBUtils.freeAndNil(t);
                Result = (TElCustomCryptoContext)t[0];
                t = null;
            }

            throw __exception;
        }

        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(Result);
            }
            finally
            {
                FLock.done();
            }
        }
        doCreateObject(Result);
        return Result;
    }
    
    @Override
    public TElCustomCryptoContext signInit(byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, boolean Detached, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
            throws EElCryptoProviderError, EElSymmetricCryptoError 
    {
        // OID form of signInit, also with mode 0.
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        if (!isAlgorithmSupported(AlgOID, AlgParams, 0))
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(AlgOID)}));
        TElCustomCryptoContext Result = new TElBuiltInCryptoContext(AlgOID, AlgParams, 0, Key, this, Params);
        try
        {
            internalSignInit(Result, Detached);
        }
        catch (Throwable __exception)
        {
            {
                Object[] t = new Object[]{Result};
                SBUtils.freeAndNil(t);
                Result = (TElCustomCryptoContext)t[0];
                t = null;
            }

            throw __exception;
        }

        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(Result);
            }
            finally
            {
                FLock.done();
            }
        }
        doCreateObject(Result);
        return Result;
    }
    
    @Override
    public TElCustomCryptoContext verifyInit(int Algorithm, TElCustomCryptoKey Key, byte[] SigBuffer, int SigStartIndex, int SigSize, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
            throws EElCryptoProviderError, EElHashFunctionUnsupportedError, EElSymmetricCryptoError 
    {
        // The signature range passes to internalVerifyInit, where SigSize decides between attached
        // and detached verification; mode is fixed at 0.
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        if (!isAlgorithmSupported(Algorithm, 0))
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Algorithm}));
        TElCustomCryptoContext Result = new TElBuiltInCryptoContext(Algorithm, 0, Key, this, Params);
        try
        {
            internalVerifyInit(Result, SigBuffer, SigStartIndex, SigSize);
        }
        catch (Throwable __exception)
        {
            {
                Object[] t = new Object[]{Result};
                SBUtils.freeAndNil(t);
                Result = (TElCustomCryptoContext)t[0];
                t = null;
            }

            throw __exception;
        }

        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(Result);
            }
            finally
            {
                FLock.done();
            }
        }
        doCreateObject(Result);
        return Result;
    }
    
    @Override
    public TElCustomCryptoContext verifyInit(byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, byte[] SigBuffer, int SigStartIndex, int SigSize, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
            throws EElCryptoProviderError, EElHashFunctionUnsupportedError, EElSymmetricCryptoError
    {
        // OID form of verifyInit, with the same failure and recording handling.
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        if (!isAlgorithmSupported(AlgOID, AlgParams, 0))
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(AlgOID)}));
        TElCustomCryptoContext Result = new TElBuiltInCryptoContext(AlgOID, AlgParams, 0, Key, this, Params);
        try
        {
            internalVerifyInit(Result, SigBuffer, SigStartIndex, SigSize);
        }
        catch (Throwable __exception)
        {
            {
                Object[] t = new Object[]{Result};
                SBUtils.freeAndNil(t);
                Result = (TElCustomCryptoContext)t[0];
                t = null;
            }

            throw __exception;
        }

        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(Result);
            }
            finally
            {
                FLock.done();
            }
        }
        doCreateObject(Result);
        return Result;
    }
    
    @Override
    public void encryptUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer,  int OutBufferOffset, int[] OutSize, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
            throws EElBuiltInCryptoProviderError, EElSymmetricCryptoError 
    {
        // Symmetric contexts encrypt the chunk at once; public-key contexts only append it to
        // FSpool and report no output, because the whole message is encrypted in encryptFinal.
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        TElBuiltInCryptoContext Ctx;
        int OldLen;

        if (!(Context instanceof TElBuiltInCryptoContext))
            throw new EElBuiltInCryptoProviderError("Invalid context");
        // The license check runs on each update, after the context class has been validated.
        SBUtils.checkLicenseKey();

        if (((TElBuiltInCryptoContext)(Context)).FContextType.fpcOrdinal() == 1)
        {
            ((TElBuiltInCryptoContext)(Context)).FSymCrypto.encryptUpdate(InBuffer, InStartIndex, InSize, OutBuffer, OutBufferOffset, OutSize);
        }
        else if (((TElBuiltInCryptoContext)(Context)).FContextType.fpcOrdinal() == 2)
        {
            Ctx = (TElBuiltInCryptoContext)(Context);
            // An empty output buffer is a size query: OutSize becomes 1 and the input is not
            // spooled, so the caller must repeat the call with a non-empty buffer for the chunk to
            // count.
            if ((OutBuffer[0] != null ? OutBuffer[0].length : 0) == 0)
                OutSize[0] = 1;
            else
            {
                // A null spool counts as length 0. The spool grows and the chunk is copied after
                // the existing bytes: with 10 spooled bytes and InSize 6 it becomes 16 bytes, and
                // the chunk lands at offset 10.
                OldLen = (Ctx.FSpool != null ? Ctx.FSpool.length : 0);
                {
                    byte[][] t = new byte[][]{ Ctx.FSpool };
                    SBUtils.setLength(t, OldLen + InSize);
                    Ctx.FSpool = t[0];
                    t = null;
                }

                SBUtils.sbMove(InBuffer, InStartIndex, Ctx.FSpool, OldLen, InSize);
                // No output yet; everything is produced by encryptFinal.
                OutSize[0] = 0;
            }
        }
        else
            throw new EElBuiltInCryptoProviderError("Invalid context");

    }
    
    @Override
    public void decryptUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutBufferOffset, int[] OutSize, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
            throws EElBuiltInCryptoProviderError, EElSymmetricCryptoError
    {
        // Same handling as encryptUpdate, with the symmetric decryptUpdate; public-key ciphertext
        // is collected in FSpool for decryptFinal.
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);

        if (!(Context instanceof TElBuiltInCryptoContext))
            throw new EElBuiltInCryptoProviderError("Invalid context");
        SBUtils.checkLicenseKey();

        if (((TElBuiltInCryptoContext)(Context)).FContextType.fpcOrdinal() == 1)
        {
            ((TElBuiltInCryptoContext)(Context)).FSymCrypto.decryptUpdate(InBuffer, InStartIndex, InSize, OutBuffer, OutBufferOffset, OutSize);
        }
        else if (((TElBuiltInCryptoContext)(Context)).FContextType.fpcOrdinal() == 2)
        {
            // An empty output buffer only reports 1 and does not spool the chunk.
            if ((OutBuffer[0] != null ? OutBuffer[0].length : 0) == 0)
                OutSize[0] = 1;
            else
            {
                TElBuiltInCryptoContext Ctx;
                int OldLen;
                Ctx = (TElBuiltInCryptoContext)(Context);
                OldLen = (Ctx.FSpool != null ? Ctx.FSpool.length : 0);
                {
                    byte[][] t = new byte[][]{ Ctx.FSpool };
                    SBUtils.setLength(t, OldLen + InSize);
                    Ctx.FSpool = t[0];
                    t = null;
                }

                SBUtils.sbMove(InBuffer, InStartIndex, Ctx.FSpool, OldLen, InSize);
                OutSize[0] = 0;
            }
        }
        else
            throw new EElBuiltInCryptoProviderError("Invalid context");

    }
    
    @Override
    public void signUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutBufferOffset, int[] OutSize, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
            throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError
    {
        // Only public-key contexts accept sign data; the chunk goes to the signer, not to FSpool.
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);

        if (!(Context instanceof TElBuiltInCryptoContext))
            throw new EElBuiltInCryptoProviderError("Invalid context");
        SBUtils.checkLicenseKey();

        if (((TElBuiltInCryptoContext)(Context)).FContextType.fpcOrdinal() == 2)
        {
            // A size query answered with 1; the chunk is not fed to signUpdate.
            if ((OutBuffer[0] != null ? OutBuffer[0].length : 0) == 0)
                OutSize[0] = 1;
            else
            {
                ((TElBuiltInCryptoContext)(Context)).FPKICrypto.signUpdate(InBuffer, InStartIndex, InSize);
                OutSize[0] = 0;
            }

        }
        else
            throw new EElBuiltInCryptoProviderError("Invalid context");

    }
    
    @Override
    public void verifyUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutBufferOffset, int[] OutSize, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
            throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError
    {
        // Mirrors signUpdate, feeding FPKICrypto.verifyUpdate; the empty-buffer query again leaves
        // the chunk unprocessed.
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);

        if (!(Context instanceof TElBuiltInCryptoContext))
            throw new EElBuiltInCryptoProviderError("Invalid context");
        SBUtils.checkLicenseKey();

        if (((TElBuiltInCryptoContext)(Context)).FContextType.fpcOrdinal() == 2)
        {
            if ((OutBuffer[0] != null ? OutBuffer[0].length : 0) == 0)
                OutSize[0] = 1;
            else
            {
                ((TElBuiltInCryptoContext)(Context)).FPKICrypto.verifyUpdate(InBuffer, InStartIndex, InSize);
                OutSize[0] = 0;
            }

        }
        else
            throw new EElBuiltInCryptoProviderError("Invalid context");
    }
    
    @Override
    public void encryptFinal(TElCustomCryptoContext Context, byte[][] Buffer, int BufferOffset, int[] Size, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
            throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError,
            		EElSymmetricCryptoError
    {
        // For public-key contexts the spooled message is encrypted once into a scratch buffer to
        // learn the output size, then either that size is reported or the message is encrypted
        // again into the caller's buffer. Symmetric contexts hand the end of the stream to
        // finalizeEncryption.
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        int OutSize;
        byte[] TmpBuf;
        int TmpBufOffset = 0;

        if (!(Context instanceof TElBuiltInCryptoContext))
            throw new EElBuiltInCryptoProviderError("Invalid context");
        TmpBuf = new byte[0];
        try
        {
            if (((TElBuiltInCryptoContext)(Context)).FContextType.fpcOrdinal() == 2)
            {
                TElBuiltInCryptoContext Ctx;
                Ctx = (TElBuiltInCryptoContext)(Context);
                OutSize = 0;
                {
                    // Sizing pass: encrypting into the empty TmpBuf yields the needed length in
                    // OutSize.
                    int t1 = TmpBufOffset + 0; byte[][] t2 = new byte[][]{TmpBuf}; { int[] t3 = new int[]{ OutSize }; Ctx.FPKICrypto.encrypt(Ctx.FSpool, 0, (Ctx.FSpool != null ? Ctx.FSpool.length : 0), t2, t1, t3); TmpBuf = t2[0]; TmpBufOffset = t1; OutSize = t3[0]; }
                }
                if ((Buffer[0] != null ? Buffer[0].length : 0) != 0)
                {
                    // Size[0] carries the caller's capacity in and the written length out; a
                    // capacity below OutSize throws instead of writing part of the result.
                    if (Size[0] < OutSize)
                        throw new EElBuiltInCryptoProviderError("Buffer too small");
                    ((TElBuiltInCryptoContext)(Context)).FPKICrypto.encrypt(Ctx.FSpool, 0, (Ctx.FSpool != null ? Ctx.FSpool.length : 0), Buffer, BufferOffset, Size);
                }
                else
                {
                    // Without a buffer the needed size is reported, raised from 0 to 1, because an
                    // empty buffer already means query and 0 would not prompt the caller to
                    // allocate.
                    Size[0] = OutSize;
                    if (Size[0] == 0)
                        Size[0] = 1;
                }
            }
            else if (((TElBuiltInCryptoContext)(Context)).FContextType.fpcOrdinal() == 1)
            {
                ((TElBuiltInCryptoContext)(Context)).FSymCrypto.finalizeEncryption(Buffer, BufferOffset, Size);
            }
            else
                throw new EElBuiltInCryptoProviderError("Invalid context");

        }
        finally
        {
            {
                // The scratch buffer is released on every path, including a thrown exception.
                byte[][] t = new byte[][]{TmpBuf};
                SBUtils.releaseArray(t);
                TmpBuf = t[0];
                t = null;
            }

        }

    }
    
    @Override
    public void decryptFinal(TElCustomCryptoContext Context, byte[][] Buffer, int BufferOffset, int[] Size, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
            throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElECError, EElHashFunctionError,
            		EElJCECryptoProviderError, EElOIDError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError 
    {
        // Same two-step scheme as encryptFinal, using FPKICrypto.decrypt over FSpool; symmetric
        // contexts call finalizeDecryption.
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        int OutSize;
        byte[] TmpBuf;
        int TmpBufOffset = 0;

        if (!(Context instanceof TElBuiltInCryptoContext))
            throw new EElBuiltInCryptoProviderError("Invalid context");
        TmpBuf = new byte[0];
        try
        {
            if (((TElBuiltInCryptoContext)(Context)).FContextType.fpcOrdinal() == 2)
            {
                TElBuiltInCryptoContext Ctx;
                Ctx = (TElBuiltInCryptoContext)(Context);
                OutSize = 0;
                {
                    int t1 = TmpBufOffset + 0; byte[][] t2 = new byte[][]{TmpBuf}; { int[] t3 = new int[]{ OutSize }; Ctx.FPKICrypto.decrypt(Ctx.FSpool, 0, (Ctx.FSpool != null ? Ctx.FSpool.length : 0), t2, t1, t3); TmpBuf = t2[0]; TmpBufOffset = t1; OutSize = t3[0]; }
                }
                if ((Buffer[0] != null ? Buffer[0].length : 0) != 0)
                {
                    // Capacity check as in encryptFinal: Size[0] is the caller's room on entry and
                    // the produced length on exit.
                    if (Size[0] < OutSize)
                        throw new EElBuiltInCryptoProviderError("Buffer too small");
                    Ctx.FPKICrypto.decrypt(Ctx.FSpool, 0, (Ctx.FSpool != null ? Ctx.FSpool.length : 0), Buffer, BufferOffset, Size);
                }
                else
                {
                    // Query result, with 0 reported as 1.
                    Size[0] = OutSize;
                    if (Size[0] == 0)
                        Size[0] = 1;
                }
            }
            else if (((TElBuiltInCryptoContext)(Context)).FContextType.fpcOrdinal() == 1)
            {
                ((TElBuiltInCryptoContext)(Context)).FSymCrypto.finalizeDecryption(Buffer, BufferOffset, Size);
            }
            else
                throw new EElBuiltInCryptoProviderError("Invalid context");

        }
        finally
        {
            {
                byte[][] t = new byte[][]{TmpBuf};
                SBUtils.releaseArray(t);
                TmpBuf = t[0];
                t = null;
            }

        }

    }
    
    @Override
    public void signFinal(TElCustomCryptoContext Context, byte[][] Buffer, int BufferOffset, int[] Size, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
            throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElECError, EElHashFunctionUnsupportedError,
            		EElJCECryptoProviderError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError,
            		EElPKCS11CryptoProviderError 
    {
        // Only public-key contexts reach signFinal; when the caller gives a buffer,
        // FPKICrypto.signFinal runs twice, once into the scratch buffer to learn the length and
        // once into the caller's buffer.
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        int OutSize;
        byte[] TmpBuf;
        int TmpBufOffset = 0;

        if (!(Context instanceof TElBuiltInCryptoContext))
            throw new EElBuiltInCryptoProviderError("Invalid context");
        TmpBuf = new byte[0];
        try
        {
            if (((TElBuiltInCryptoContext)(Context)).FContextType.fpcOrdinal() == 2)
            {
                OutSize = 0;
                {
                    int t1 = TmpBufOffset + 0; byte[][] t2 = new byte[][]{TmpBuf}; { int[] t3 = new int[]{ OutSize }; ((TElBuiltInCryptoContext)(Context)).FPKICrypto.signFinal(t2, t1, t3); TmpBuf = t2[0]; TmpBufOffset = t1; OutSize = t3[0]; }
                }
                if ((Buffer[0] != null ? Buffer[0].length : 0) != 0)
                {
                    // A buffer that is too small throws after the sizing call has already run.
                    if (Size[0] < OutSize)
                        throw new EElBuiltInCryptoProviderError("Buffer too small");
                    ((TElBuiltInCryptoContext)(Context)).FPKICrypto.signFinal(Buffer, BufferOffset, Size);
                }
                else
                {
                    // Reports the signature length, at least 1.
                    Size[0] = OutSize;
                    if (Size[0] == 0)
                        Size[0] = 1;
                }

            }
            else
                throw new EElBuiltInCryptoProviderError("Invalid context");
        }
        finally
        {
            {
                byte[][] t = new byte[][]{TmpBuf};
                SBUtils.releaseArray(t);
                TmpBuf = t[0];
                t = null;
            }

        }

    }
    
    @Override
    public int verifyFinal(TElCustomCryptoContext Context, byte[][] Buffer, int BufferOffset, int[] Size, TElCPParameters Params, 
    		TSBProgressFunc func, TObject ProgressData)
            throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionUnsupportedError
    {
        // Only public-key contexts. An empty buffer returns 3 with Size 1 without touching the
        // verifier; otherwise the verdict from FPKICrypto.verifyFinal is returned and Size is set
        // to 0.
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        int Result;

        if (!(Context instanceof TElBuiltInCryptoContext))
            throw new EElBuiltInCryptoProviderError("Invalid context");

        if (((TElBuiltInCryptoContext)(Context)).FContextType.fpcOrdinal() == 2)
        {
            if ((Buffer[0] != null ? Buffer[0].length : 0) == 0)
            {
                Result = 3;
                Size[0] = 1;
            }
            else
            {
                Result = ((TElBuiltInCryptoContext)(Context)).FPKICrypto.verifyFinal();
                Size[0] = 0;
            }

        }
        else
            throw new EElBuiltInCryptoProviderError("Invalid context");
        return Result;
    }
    
    @Override
    public TElCustomCryptoContext hashInit(int Algorithm, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
    {
        try
        {
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        TElCustomCryptoContext Result;

        // Support is checked before the hash-or-MAC family, so a supported ID outside those
        // families gets the more specific error. No internal init runs; the context is ready for
        // hashUpdate as built.
        if (!isAlgorithmSupported(Algorithm, 0))
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Algorithm}));
        if (!(SBConstants.isHashAlgorithm(Algorithm) || SBConstants.isMACAlgorithm(Algorithm)))
            throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Unsupported hash algorithm (%d)", new Object[]{Algorithm}));
        Result = new TElBuiltInCryptoContext(Algorithm, 0, Key, this, Params);
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(Result);
            }
            finally
            {
                FLock.done();
            }
        }
        doCreateObject(Result);
        return Result;
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }
    
    @Override
    public TElCustomCryptoContext hashInit(byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
            throws EElBuiltInCryptoProviderError
    {
        try
        {
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        TElCustomCryptoContext Result;
        int Alg;

        // The OID is resolved twice, once inside the support check and again below for the family
        // test.
        if (!isAlgorithmSupported(AlgOID, AlgParams, 0))
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(AlgOID)}));
        Alg = SBConstants.getAlgorithmByOID(AlgOID, true);
        if (!(SBConstants.isHashAlgorithm(Alg) || SBConstants.isMACAlgorithm(Alg) || (Alg == 32767)))
            throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Unsupported hash algorithm (%d)", new Object[]{Alg}));
        Result = new TElBuiltInCryptoContext(AlgOID, AlgParams, 0, Key, this, Params);
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(Result);
            }
            finally
            {
                FLock.done();
            }
        }
        doCreateObject(Result);
        return Result;
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }
    
    @Override
    public void hashUpdate(TElCustomCryptoContext Context, byte[] Buffer, int BufferOffset, int Size, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
    {
        try
        {
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        // Only context type 3 accepts data; the bytes go straight to FHashFunction, with no
        // spooling or size protocol.
        if (!(Context instanceof TElBuiltInCryptoContext))
            throw new EElBuiltInCryptoProviderError("Invalid context");

        SBUtils.checkLicenseKey();
        if (((TElBuiltInCryptoContext)(Context)).FContextType.fpcOrdinal() == 3)
            ((TElBuiltInCryptoContext)(Context)).FHashFunction.update(Buffer, BufferOffset, Size);
        else
            throw new EElBuiltInCryptoProviderError("Invalid context");
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }
    
    @Override
    public byte[] hashFinal(TElCustomCryptoContext Context, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
    {
        try
        {
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        byte[] Result;

        if (!(Context instanceof TElBuiltInCryptoContext))
            throw new EElBuiltInCryptoProviderError("Invalid context");

        SBUtils.checkLicenseKey();
        if (((TElBuiltInCryptoContext)(Context)).FContextType.fpcOrdinal() == 3)
        {
            // The digest from finish is passed through cloneArray before being returned.
            Result = SBUtils.cloneArray(((TElBuiltInCryptoContext)(Context)).FHashFunction.finish());
  
        }
        else
            throw new EElBuiltInCryptoProviderError("Invalid context");
        return Result;
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }
    
    @Override
    public void releaseCryptoContext(TElCustomCryptoContext[] Context)
    {
        try
        {
        int Index;

        // Unlike releaseKey, a non-built-in context or one belonging to another provider throws
        // instead of being ignored; the provider check compares references.
        if ((!(Context[0] instanceof TElBuiltInCryptoContext)) || (Context[0].getCryptoProvider() != (TElCustomCryptoProvider)this))
            throw new EElBuiltInCryptoProviderError("Invalid context");

        FLock.waitToWrite();
        try
        {
            // A context created while storing was off is not found; it is still destroyed and
            // freed below.
            Index = FContexts.indexOf(Context[0]);
            if (Index >= 0)
                FContexts.removeAt(Index);
        }
        finally
        {
            FLock.done();
        }
        // Here the destroy notification follows removal from FContexts, the reverse of the order
        // in releaseKey.
        doDestroyObject(Context[0]);
        {
            Object[] t = new Object[]{Context[0]};
            SBUtils.freeAndNil(t);
            Context[0] = (TElCustomCryptoContext)t[0];
            t = null;
        }
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }
    
    @Override
    public TElCustomCryptoKeyStorage createKeyStorage(boolean Persistent, TElCPParameters Params)
    {
        // No key storage is offered; callers receive null.
        return null;
    }
    
    @Override
    public void releaseKeyStorage(TElCustomCryptoKeyStorage[] KeyStorage)
    {
        // Do nothing
    }
    
    @Override
    public void deleteKeyStorage(TElCustomCryptoKeyStorage[] KeyStorage)
    {
        // Do nothing
    }
    
    @Override
    public void randomInit(byte[] BaseData, int BaseStartIndex, int BaseDataSize, TElCPParameters Params)
    {
        // Replaces the generator, seeds it with the caller's bytes and then with time-derived
        // bytes, all while FRandomAccess is held; randomSeed and randomSeedTime acquire that lock
        // again inside.
        FRandomAccess.waitToWrite();
        try
        {
            {
                Object[] t = new Object[]{FRandom};
                SBUtils.freeAndNil(t);
                FRandom = (TElRandom)t[0];
                t = null;
            }

            FRandom = new TElRandom();
            randomSeed(BaseData, BaseStartIndex, BaseDataSize);
            randomSeedTime();
        }
        finally
        {
            FRandomAccess.done();
        }

    }
    
    final void randomSeedTime()
    {
        byte[] Arr;
        int C;
        long D;
        byte[] A;

        // Seeds FRandom with 48 bytes laid out as four 12-byte groups: a 4-byte tick count at
        // offsets 0, 12, 24 and 36, each followed by the 8-byte Unix time at 4, 16, 28 and 40.
        A = new byte[0];
        Arr = new byte[0];
        try
        {
            {
                byte[][] t = new byte[][]{A};
                SBUtils.setLength(t, 48);
                A = t[0];
            }

            // The tick count is cast to int, keeping its low 32 bits.
            C = (int)SBUtils.getTickCount();
            D = SBUtils.dateTimeToUnixTime(SBUtils.utcNow());
            Arr = SBUtils.getBytes32(C);
            SBUtils.sbMove(Arr, 0, A, 0, 4);
            SBUtils.sbMove(Arr, 0, A, 12, 4);
            SBUtils.sbMove(Arr, 0, A, 24, 4);
            SBUtils.sbMove(Arr, 0, A, 36, 4);
            Arr = SBUtils.getBytes64(D);
            SBUtils.sbMove(Arr, 0, A, 4, 8);
            SBUtils.sbMove(Arr, 0, A, 12+4, 8);
            SBUtils.sbMove(Arr, 0, A, 24+4, 8);
            SBUtils.sbMove(Arr, 0, A, 36+4, 8);
            randomSeed(A, 0, (A != null ? A.length : 0));
        }
        finally
        {
            {
                byte[][] t = new byte[][]{A};
                byte[][] t2 = new byte[][]{Arr};
                // Both temporaries are released even if seeding throws.
                SBUtils.releaseArrays(t, t2);
                A = t[0];
                Arr = t2[0];
                t = null;
                t2 = null;
            }

        }

    }

    @Override
    public void randomSeed(byte[] Data, int DataStartIndex, int DataSize)
    {
        FRandomAccess.waitToWrite();
        try
        {
            // Only the DataSize bytes starting at DataStartIndex are copied out and given to seed.
            FRandom.seed(SBUtils.cloneArray(Data, DataStartIndex, DataSize));
        }
        finally
        {
            FRandomAccess.done();
        }
    }

    @Override
    public void randomGenerate(byte[][] Buffer, int BufferOffset, int Size)
    {
        FRandomAccess.waitToWrite();
        try
        {
            // Writes Size bytes into Buffer[0] from BufferOffset; the holder's element is used in
            // place and is not reassigned here.
            FRandom.generate(Buffer[0], BufferOffset, Size);
        }
        finally
        {
            FRandomAccess.done();
        }

    }
    
    @Override
    public int randomGenerate(int MaxValue)
    {
        // Draws 4 bytes and reads them as a 32-bit value. When MaxValue is non-zero the value is
        // reduced modulo MaxValue; with MaxValue 0 the raw value is returned and may be negative
        // as an int.
        byte[] Buf;
        int Result;

        Buf = new byte[0];
        FRandomAccess.waitToWrite();
        try
        {
            {
                byte[][] t = new byte[][]{Buf};
                SBUtils.setLength(t, 4);
                Buf = t[0];
            }

            FRandom.generate(Buf, 4);
            Result = SBUtils.getUInt32(Buf, 0);
            // Masking with 0xFFFFFFFFL makes the value unsigned before the modulo: bytes read as
            // -1 become 4294967295, and 4294967295 % 10 gives 5.
            if (MaxValue != 0)
                Result = (int)((Result & 0xFFFFFFFFL) % MaxValue);
        }
        finally
        {
            // The lock is dropped first, then the scratch buffer is released, on success or
            // failure.
            FRandomAccess.done();
            {
                byte[][] t = new byte[][]{Buf};
                SBUtils.releaseArray(t);
                Buf = t[0];
                t = null;
            }

        }
        return Result;

    }
    
    protected TObject createSymmetricCryptoFactory()
    {
        TObject Result;
        // The factory comes from the shared MemoryManager, and each caller here frees it with
        // freeAndNil in a finally block. An override must still return a
        // TElBuiltInSymmetricCryptoFactory, because callers cast the result to it.
        Result = (TObject)SBUtils.MemoryManager.acquireObject(TElBuiltInSymmetricCryptoFactory.class);
        return Result;
    }
    
    public static void setAsDefault__fpcvirtualclassmethod__(Class<?> c) throws EElCryptoProviderError
    {
        // Hands c and this class to doSetAsDefault.
        doSetAsDefault(c, TElBuiltInCryptoProvider.class);
    }

    @Override
    public TElCustomCryptoProvider getDefaultInstance()
    {
        // Creates the shared instance on first use, stores it in
        // SBCryptoProvBuiltIn.BuiltInCryptoProv and registers it as a global object; later calls
        // return that same object.
        if (SBCryptoProvBuiltIn.BuiltInCryptoProv == null) 
        {
            SBCryptoProvBuiltIn.BuiltInCryptoProv = new TElBuiltInCryptoProvider();
            SBUtils.registerGlobalObject(SBCryptoProvBuiltIn.BuiltInCryptoProv);
        }
        return SBCryptoProvBuiltIn.BuiltInCryptoProv;
    }
    
    @Override
    protected TElCustomCryptoProviderOptions createOptions()
    {
        TElCustomCryptoProviderOptions Result;
        // Supplies TElBuiltInCryptoProviderOptions as this provider's options type.
        Result = new TElBuiltInCryptoProviderOptions();
        return Result;
    }

    public TElBuiltInCryptoProvider()
    {
    }

    public TElBuiltInCryptoProvider(TElCustomCryptoProviderOptions Options)
    {
        super(Options);
    }
           
    // dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElBuiltInCryptoProvider create(Class<?> c)
    {
        // The static factory is looked up by name on c and bound to a proc var, whose deep copy is
        // then invoked and its result cast to this class.
        CreateProcVar pv = new CreateProcVar();
        new CreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
        return pv.invoke();
    }

    // dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElBuiltInCryptoProvider create(Class<?> c, TElCustomCryptoProviderOptions Options)
    {
        // Same lookup as the one-argument form, choosing the overload that also takes options and
        // forwarding Options to it.
        CreateWithOptionsProcVar pv = new CreateWithOptionsProcVar();
        new CreateWithOptionsProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderOptions.class}).fpcDeepCopy(pv);
        return pv.invoke(Options);
    }
                
    public static TElBuiltInCryptoProvider create__fpcvirtualclassmethod__(Class<?> c)
    {
        // c is not used, so both class-level factories always build this exact class.
        TElBuiltInCryptoProvider Result = new TElBuiltInCryptoProvider();
        return Result;
    }
           
    public static TElBuiltInCryptoProvider create__fpcvirtualclassmethod__(Class<?> c, TElCustomCryptoProviderOptions Options)
    {
        TElBuiltInCryptoProvider Result = new TElBuiltInCryptoProvider(Options);
        return Result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public static void setAsDefault(Class<?> c)
    {
        // Delegates to the base class setAsDefault.
        TElCustomCryptoProvider.setAsDefault(c);
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the original throwable propagates unchanged while T is
        // inferred as RuntimeException at call sites. The RuntimeException return type lets
        // callers write throw sneakyThrow(e) to satisfy the compiler's flow checks.
        throw (T)thrown;
    }

    /**
     * Typed wrapper whose invoke casts the reflective call's result to TElBuiltInCryptoProvider.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar()
        {
        }

        public CreateProcVar(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateProcVar(TMethod meth)
        {
            super(meth);
        }

        public final TElBuiltInCryptoProvider invoke()
        {
            TElBuiltInCryptoProvider Result = (TElBuiltInCryptoProvider)invokeObjectFunc(new Object[0]);
            return Result;
        }
    }

    /**
     * Same as CreateProcVar, but invoke forwards one options argument.
     */
    private static final class CreateWithOptionsProcVar extends FpcBaseProcVarType
    {
        public CreateWithOptionsProcVar()
        {
        }

        public CreateWithOptionsProcVar(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateWithOptionsProcVar(TMethod meth)
        {
            super(meth);
        }

        public final TElBuiltInCryptoProvider invoke(TElCustomCryptoProviderOptions Options)
        {
            TElBuiltInCryptoProvider Result = (TElBuiltInCryptoProvider)invokeObjectFunc(new Object[]{Options});
            return Result;
        }
    }

}
