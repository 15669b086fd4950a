/*
 * Runs Elgamal signing, verification, encryption and decryption as streamed operations, handing
 * each step to a crypto provider chosen for that operation. Each Init method clears the shared
 * FSpool buffer, builds a parameter set that carries the hash algorithm, and keeps the provider
 * context in FContext. Each Update appends provider output to FSpool. The sign, encrypt and
 * decrypt Final methods append the last output, pass the whole spool to writeToOutput and release
 * the context, while verifyFinal maps a status code instead. Calls must therefore run Init, then
 * any number of Updates, then Final, and every constructor and static create overload ends in an
 * initialize overload that checks the algorithm and sets the default hash.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;
import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElElGamalPublicKeyCrypto extends TElPublicKeyCrypto {
    /**
     * Output collected since the last Init. Each Init truncates it to length zero, each Update and
     * Final grows it, and the sign, encrypt and decrypt Final methods write it out whole. Its
     * length is always read with a null check, so a null spool counts as empty.
     */
    protected byte[] FSpool;

    static {
        // Runs the typed-constant helper when the class loads; the helper shown further down has
        // an empty body.
        fpc_init_typed_consts_helper();
    }

    /**
     * Returns true without looking at the key material; encryptInit and decryptInit do their own
     * key checks.
     */
    public boolean getSupportsEncryption()
    {
        boolean result = false;
        result = true;
      return result;
    }

    /**
     * Returns true without looking at the key material; signInit only checks that some material is
     * set.
     */
    public boolean getSupportsSigning()
    {
        boolean result = false;
        result = true;
      return result;
    }

    /**
     * Accepts only Elgamal key material; any other type raises EElPublicKeyCryptoError. While
     * FBusy is set, the call returns without checking the type and without changing FKeyMaterial,
     * so a key swap during a running operation is silently ignored.
     */
    public void setKeyMaterial(TElPublicKeyMaterial Material)
    {
    	try {
            if (!FBusy)
            {
                if (!(Material instanceof TElElGamalKeyMaterial))
                {
                    throw new EElPublicKeyCryptoError("Invalid key material type");
                }
                FKeyMaterial = Material;
            }
    	} catch (Throwable e) {
    		// The signature declares no checked exceptions, so the error is passed out unchanged
    		// through rethrowUnchecked rather than being wrapped.
    		throw rethrowUnchecked(e);
    	}
    }

    /**
     * Checks only that key material is present, not that it holds a secret key, then opens a
     * signing context in FContext.
     */
    protected void signInit(boolean Detached) throws EElCertStorageError, EElCryptoProviderError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException
    {
        TSBPublicKeyOperation Op;
        if (FKeyMaterial == null)
        {
            throw new EElPublicKeyCryptoError("Bad key material");
        }
        {
            {
                // Truncates the spool to zero length so bytes from an earlier operation are not
                // written again by signFinal. The one-element holder lets setLength replace the
                // array and hand the new one back.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; SBUtils.setLength(blobHolder, (0)); FSpool = blobHolder[0];
                TElCPParameters Params = new TElCPParameters();
                try
                {
                    // The base class fills its own properties first, and then the hash algorithm
                    // from FHashAlg is added; see adjustContextProps below.
                    adjustContextProps(Params);
                    // Detached selects the operation used to pick a provider, and the same flag is
                    // also passed to the provider's signInit.
                    if (!Detached)
                    {
                        Op = TSBPublicKeyOperation.pkoSign;
                    }
                    else
                    {
                        Op = TSBPublicKeyOperation.pkoSignDetached;
                    }
                    // The provider chosen for this operation creates the context, and FContext
                    // keeps it until signFinal releases it. The cast to TElKeyMaterial throws
                    // ClassCastException if the stored material is not of that type.
                    FContext = getSuitableCryptoProvider(Op, 29699, Params).signInit(29699, ((TElKeyMaterial)(FKeyMaterial)).FKey, Detached, Params, new TSBProgressFunc(), null);
                }
                finally
                {
                    // Params is freed in every case, including when provider lookup or context
                    // creation throws.
                    Object[] tempObjectArray = new Object[]{Params};
                    SBUtils.freeAndNil(tempObjectArray);
                    Params = (TElCPParameters)tempObjectArray[0];
                }
            }
        }
    }

    /**
     * Feeds a slice of Buffer to the signing context and appends any output the provider produces
     * to FSpool.
     */
    protected void signUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError, SignatureException
    {
        byte[] TmpBuf = new byte[0];
        TElCustomCryptoProvider Prov;
        int OutSize;
        {
            // FContext must have been set by signInit; if it is null, this dereference throws
            // NullPointerException.
            Prov = FContext.getCryptoProvider();
            OutSize = 0;
            {
                // The first call passes an empty buffer and a size of zero, and the size it hands
                // back through intHolder is taken as the room to reserve. The TmpBuf it fills is
                // not used afterwards.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = TmpBuf; int[] intHolder = new int[]{OutSize}; Prov.signUpdate(FContext, Buffer, Index, Size, blobHolder, 0, intHolder, null, new TSBProgressFunc(), null); TmpBuf = blobHolder[0]; OutSize = intHolder[0];
            }
            int i = -1;
            // Current spool length, which is the offset where this step's output will start.
            i = ((FSpool!= null) ? FSpool.length : 0);
            {
                // Grows the spool by the reported size and keeps the bytes already collected. For
                // example, 40 bytes spooled and 16 reported gives a length of 56, with the new
                // output going at offset 40.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; SBUtils.setLength(blobHolder, (i + OutSize)); FSpool = blobHolder[0];
            }
            {
                // The second call writes the real output into the spool at offset i and returns,
                // in OutSize, the count it actually wrote.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; int[] intHolder = new int[]{OutSize}; Prov.signUpdate(FContext, Buffer, Index, Size, blobHolder, i, intHolder, null, new TSBProgressFunc(), null); FSpool = blobHolder[0]; OutSize = intHolder[0];
            }
            {
                // Sets the spool to i plus the actual count, so reserved bytes that were not used
                // are dropped. With 40 spooled, 16 reserved and 0 written, the spool returns to
                // 40.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; SBUtils.setLength(blobHolder, (i + OutSize)); FSpool = blobHolder[0];
            }
        }
    }

    /**
     * Completes the signature, appends it after the update output, writes the whole spool to
     * output and releases the context.
     */
    protected void signFinal() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
    {
        byte[] TmpBuf = new byte[0];
        TElCustomCryptoProvider Prov;
        int OutSize;
        {
            Prov = FContext.getCryptoProvider();
            OutSize = 0;
            {
                // Size query as in signUpdate: a zero-length buffer goes in, and the OutSize that
                // comes back is the room needed.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = TmpBuf; int[] intHolder = new int[]{OutSize}; Prov.signFinal(FContext, blobHolder, 0, intHolder, null, new TSBProgressFunc(), null); TmpBuf = blobHolder[0]; OutSize = intHolder[0];
            }
            int OldLen = -1;
            // Spool length before the final output, used both as the write offset and as the base
            // for the final length.
            OldLen = ((FSpool!= null) ? FSpool.length : 0);
            {
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; SBUtils.setLength(blobHolder, (OldLen + OutSize)); FSpool = blobHolder[0];
            }
            {
                // Writes the final output directly after everything the updates spooled.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; int[] intHolder = new int[]{OutSize}; Prov.signFinal(FContext, blobHolder, OldLen, intHolder, null, new TSBProgressFunc(), null); FSpool = blobHolder[0]; OutSize = intHolder[0];
            }
            {
                // Trims the spool to the bytes actually written, for example OldLen 0 and 64
                // written gives 64.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; SBUtils.setLength(blobHolder, (OldLen + OutSize)); FSpool = blobHolder[0];
            }
            // Everything spooled since signInit goes out in a single writeToOutput call, update
            // output and final output together; a null spool gives a length of zero.
            writeToOutput(FSpool, 0, (((FSpool!= null) ? FSpool.length : 0)));
            {
                // Releases the context through its own provider. The holder lets
                // releaseCryptoContext replace the reference, and whatever it leaves there is
                // stored back in FContext.
                TElCustomCryptoContext[] sbClassHolder = new TElCustomCryptoContext[]{FContext}; FContext.getCryptoProvider().releaseCryptoContext(sbClassHolder); FContext = sbClassHolder[0];
            }
        }
    }

    /**
     * Encryption needs key material whose getPublicKey is true; missing material and material
     * without a public key both raise the same "Bad key material" error.
     */
    protected void encryptInit() throws EElCertStorageError, EElCryptoProviderError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        if (FKeyMaterial == null)
        {
            throw new EElPublicKeyCryptoError("Bad key material");
        }
        if (!FKeyMaterial.getPublicKey())
        {
            throw new EElPublicKeyCryptoError("Bad key material");
        }
        {
            {
                // Clears output left over from any earlier operation before a new context is
                // opened.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; SBUtils.setLength(blobHolder, (0)); FSpool = blobHolder[0];
                TElCPParameters Params = new TElCPParameters();
                try
                {
                    adjustContextProps(Params);
                    // Opens the encryption context with the same algorithm identifier used by
                    // every Init here and a second argument of 0; FContext holds the context until
                    // encryptFinal.
                    FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoEncrypt, 29699, Params).encryptInit(29699, 0, ((TElKeyMaterial)(FKeyMaterial)).FKey, Params , new TSBProgressFunc(), null);
                }
                finally
                {
                    // Params is freed even when provider lookup or context creation throws.
                    Object[] tempObjectArray = new Object[]{Params};
                    SBUtils.freeAndNil(tempObjectArray);
                    Params = (TElCPParameters)tempObjectArray[0];
                }
            }
        }
    }

    /**
     * Appends encrypted output for a slice of Buffer to FSpool, using the same query, reserve,
     * write and trim steps as signUpdate.
     */
    protected void encryptUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError
    {
        byte[] TmpBuf = new byte[0];
        TElCustomCryptoProvider Prov;
        int OutSize;
        {
            Prov = FContext.getCryptoProvider();
            OutSize = 0;
            {
                // Size query: an empty buffer and a size of zero go in, and the returned OutSize
                // is the room reserved next.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = TmpBuf; int[] intHolder = new int[]{OutSize}; Prov.encryptUpdate(FContext, Buffer, Index, Size, blobHolder, 0, intHolder, null , new TSBProgressFunc(), null); TmpBuf = blobHolder[0]; OutSize = intHolder[0];
            }
            int i = -1;
            // Offset in the spool where this slice's output begins.
            i = ((FSpool!= null) ? FSpool.length : 0);
            {
                // Reserves room after the existing bytes, for example 100 spooled and 32 reported
                // gives 132.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; SBUtils.setLength(blobHolder, (i + OutSize)); FSpool = blobHolder[0];
            }
            {
                // Writes the output at offset i; OutSize comes back as the count actually
                // produced.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; int[] intHolder = new int[]{OutSize}; Prov.encryptUpdate(FContext, Buffer, Index, Size, blobHolder, i, intHolder, null , new TSBProgressFunc(), null); FSpool = blobHolder[0]; OutSize = intHolder[0];
            }
            {
                // Drops any reserved bytes the provider did not fill.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; SBUtils.setLength(blobHolder, (i + OutSize)); FSpool = blobHolder[0];
            }
        }
    }

    /**
     * Finishes encryption, appends the last output, writes the whole spool out and releases the
     * context; encryptInit must have run first.
     */
    protected void encryptFinal() throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionError, EElJCECryptoProviderError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError, IOException
    {
        byte[] TmpBuf = new byte[0];
        TElCustomCryptoProvider Prov;
        int OutSize;
        {
            Prov = FContext.getCryptoProvider();
            OutSize = 0;
            {
                // Size query for the final block, done against an empty buffer.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = TmpBuf; int[] intHolder = new int[]{OutSize}; Prov.encryptFinal(FContext, blobHolder, 0, intHolder, null, new TSBProgressFunc(), null); TmpBuf = blobHolder[0]; OutSize = intHolder[0];
            }
            int OldLen = -1;
            OldLen = ((FSpool!= null) ? FSpool.length : 0);
            {
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; SBUtils.setLength(blobHolder, (OldLen + OutSize)); FSpool = blobHolder[0];
            }
            {
                // Writes the final output after the bytes already spooled.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; int[] intHolder = new int[]{OutSize}; Prov.encryptFinal(FContext, blobHolder, OldLen, intHolder, null, new TSBProgressFunc(), null); FSpool = blobHolder[0]; OutSize = intHolder[0];
            }
            {
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; SBUtils.setLength(blobHolder, (OldLen + OutSize)); FSpool = blobHolder[0];
            }
            // The output stream receives all ciphertext in one writeToOutput call, so the result
            // is spooled in memory until this point.
            writeToOutput(FSpool, 0, (((FSpool!= null) ? FSpool.length : 0)));
            {
                // Releases the context and stores back whatever reference releaseCryptoContext
                // leaves in the holder.
                TElCustomCryptoContext[] sbClassHolder = new TElCustomCryptoContext[]{FContext}; FContext.getCryptoProvider().releaseCryptoContext(sbClassHolder); FContext = sbClassHolder[0];
            }
        }
    }

    /**
     * Decryption needs key material whose getSecretKey is true; missing material and public-only
     * material both raise "Bad key material".
     */
    protected void decryptInit() throws EElCertStorageError, EElCryptoProviderError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        if (FKeyMaterial == null)
        {
            throw new EElPublicKeyCryptoError("Bad key material");
        }
        if (!FKeyMaterial.getSecretKey())
        {
            throw new EElPublicKeyCryptoError("Bad key material");
        }
        {
            {
                // Clears the spool so plaintext from an earlier operation is not repeated.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; SBUtils.setLength(blobHolder, (0)); FSpool = blobHolder[0];
                TElCPParameters Params = new TElCPParameters();
                try
                {
                    adjustContextProps(Params);
                    // Opens the decryption context; FContext holds it until decryptFinal.
                    FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoDecrypt, 29699, Params).decryptInit(29699, 0, ((TElKeyMaterial)(FKeyMaterial)).FKey, Params, new TSBProgressFunc(), null);
                }
                finally
                {
                    // Params is freed in every case, even when context creation throws.
                    Object[] tempObjectArray = new Object[]{Params};
                    SBUtils.freeAndNil(tempObjectArray);
                    Params = (TElCPParameters)tempObjectArray[0];
                }
            }
        }
    }

    /**
     * Appends decrypted output for a slice of Buffer to FSpool, using the same steps as
     * encryptUpdate.
     */
    protected void decryptUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError
    {
        byte[] TmpBuf = new byte[0];
        TElCustomCryptoProvider Prov;
        int OutSize;
        {
            Prov = FContext.getCryptoProvider();
            OutSize = 0;
            {
                // Size query against an empty buffer; the returned OutSize sets how much room to
                // reserve.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = TmpBuf; int[] intHolder = new int[]{OutSize}; Prov.decryptUpdate(FContext, Buffer, Index, Size, blobHolder, 0, intHolder, null, new TSBProgressFunc(), null); TmpBuf = blobHolder[0]; OutSize = intHolder[0];
            }
            int i = -1;
            // Spool length before this slice, used as the write offset.
            i = ((FSpool!= null) ? FSpool.length : 0);
            {
                // Reserves the reported room after the existing bytes.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; SBUtils.setLength(blobHolder, (i + OutSize)); FSpool = blobHolder[0];
            }
            {
                // Writes the output into the reserved room and returns the count actually written.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; int[] intHolder = new int[]{OutSize}; Prov.decryptUpdate(FContext, Buffer, Index, Size, blobHolder, i, intHolder, null, new TSBProgressFunc(), null); FSpool = blobHolder[0]; OutSize = intHolder[0];
            }
            {
                // Trims the spool to the bytes that were actually produced.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; SBUtils.setLength(blobHolder, (i + OutSize)); FSpool = blobHolder[0];
            }
        }
    }

    /**
     * Finishes decryption, writes all spooled plaintext out and releases the context.
     */
    protected void decryptFinal() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
    {
        byte[] TmpBuf = new byte[0];
        TElCustomCryptoProvider Prov;
        int OutSize;
        {
            Prov = FContext.getCryptoProvider();
            OutSize = 0;
            {
                // Size query for the final output.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = TmpBuf; int[] intHolder = new int[]{OutSize}; Prov.decryptFinal(FContext, blobHolder, 0, intHolder, null, new TSBProgressFunc(), null); TmpBuf = blobHolder[0]; OutSize = intHolder[0];
            }
            int OldLen = -1;
            OldLen = ((FSpool!= null) ? FSpool.length : 0);
            {
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; SBUtils.setLength(blobHolder, (OldLen + OutSize)); FSpool = blobHolder[0];
            }
            {
                // Writes the final output at OldLen, directly after the update output.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; int[] intHolder = new int[]{OutSize}; Prov.decryptFinal(FContext, blobHolder, OldLen, intHolder, null, new TSBProgressFunc(), null); FSpool = blobHolder[0]; OutSize = intHolder[0];
            }
            {
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; SBUtils.setLength(blobHolder, (OldLen + OutSize)); FSpool = blobHolder[0];
            }
            // All plaintext since decryptInit goes to writeToOutput in one call.
            writeToOutput(FSpool, 0, (((FSpool!= null) ? FSpool.length : 0)));
            {
                // Releases the context and stores back whatever the provider leaves in the holder.
                TElCustomCryptoContext[] sbClassHolder = new TElCustomCryptoContext[]{FContext}; FContext.getCryptoProvider().releaseCryptoContext(sbClassHolder); FContext = sbClassHolder[0];
            }
        }
    }

    /**
     * The signature is supplied here, before any data, so the provider holds it in the context and
     * judges it in verifyFinal.
     */
    protected void verifyInit(boolean Detached, byte[] Signature, int Index, int SigSize) throws EElCryptoProviderError, EElHashFunctionUnsupportedError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException
    {
        TSBPublicKeyOperation Op0;
        if (FKeyMaterial == null)
        {
            throw new EElPublicKeyCryptoError("Bad key material");
        }
        {
            {
                // Verification needs material whose getPublicKey is true; this check runs after
                // the null check above.
                if (!FKeyMaterial.getPublicKey())
                {
                    throw new EElPublicKeyCryptoError("Bad key material");
                }
                {
                    // Clears the spool before the new context is opened.
                    byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; SBUtils.setLength(blobHolder, (0)); FSpool = blobHolder[0];
                    TElCPParameters Params = new TElCPParameters();
                    try
                    {
                        adjustContextProps(Params);
                        // Detached selects which verify operation is used when a provider is
                        // chosen.
                        if (!Detached)
                        {
                            Op0 = TSBPublicKeyOperation.pkoVerify;
                        }
                        else
                        {
                            Op0 = TSBPublicKeyOperation.pkoVerifyDetached;
                        }
                        // The Index and SigSize slice of Signature goes to the provider along with
                        // the key, and FContext keeps the resulting context until verifyFinal.
                        FContext = getSuitableCryptoProvider(Op0, 29699, Params).verifyInit(29699, ((TElKeyMaterial)(FKeyMaterial)).FKey, Signature, Index, SigSize, Params, new TSBProgressFunc(), null);
                    }
                    finally
                    {
                        // Params is freed whether or not context creation succeeded.
                        Object[] tempObjectArray = new Object[]{Params};
                        SBUtils.freeAndNil(tempObjectArray);
                        Params = (TElCPParameters)tempObjectArray[0];
                    }
                }
            }
        }
    }

    /**
     * Feeds data to the verification context and spools any provider output. verifyFinal never
     * writes the spool, so this output is only kept in memory.
     */
    protected void verifyUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError, SignatureException
    {
        byte[] TmpBuf = new byte[0];
        TElCustomCryptoProvider Prov;
        int OutSize;
        {
            Prov = FContext.getCryptoProvider();
            OutSize = 0;
            {
                // Size query against an empty buffer, as in the other Update methods.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = TmpBuf; int[] intHolder = new int[]{OutSize}; Prov.verifyUpdate(FContext, Buffer, Index, Size, blobHolder, 0, intHolder, null, new TSBProgressFunc(), null); TmpBuf = blobHolder[0]; OutSize = intHolder[0];
            }
            int i = -1;
            // Offset where this slice's output will start.
            i = ((FSpool!= null) ? FSpool.length : 0);
            {
                // Reserves the reported room after the existing bytes.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; SBUtils.setLength(blobHolder, (i + OutSize)); FSpool = blobHolder[0];
            }
            {
                // Writes the output at offset i and returns the count actually written.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; int[] intHolder = new int[]{OutSize}; Prov.verifyUpdate(FContext, Buffer, Index, Size, blobHolder, i, intHolder, null, new TSBProgressFunc(), null); FSpool = blobHolder[0]; OutSize = intHolder[0];
            }
            {
                // Trims the spool to the bytes that were actually written.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; SBUtils.setLength(blobHolder, (i + OutSize)); FSpool = blobHolder[0];
            }
        }
    }

    /**
     * Ends verification and turns the provider's integer status into a result value, then releases
     * the context.
     */
    protected TSBPublicKeyVerificationResult verifyFinal() throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
    {
        byte[] TmpBuf = new byte[0];
        TSBPublicKeyVerificationResult result;
        int R;
        TElCustomCryptoProvider Prov;
        int OutSize;
        {
			// Initial value only; every path below overwrites it from R.
			result = TSBPublicKeyVerificationResult.pkvrSuccess;
            Prov = FContext.getCryptoProvider();
            OutSize = 0;
            {
                // Size query; the integer status this first call returns is discarded.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = TmpBuf; int[] intHolder = new int[]{OutSize}; Prov.verifyFinal(FContext, blobHolder, 0, intHolder, null, new TSBProgressFunc(), null); TmpBuf = blobHolder[0]; OutSize = intHolder[0];
            }
            int OldLen = -1;
            // Spool length before the final output.
            OldLen = ((FSpool!= null) ? FSpool.length : 0);
            {
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; SBUtils.setLength(blobHolder, (OldLen + OutSize)); FSpool = blobHolder[0];
            }
            {
                // R comes from this second call, the one that writes into the spool, so it alone
                // decides the result.
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; int[] intHolder = new int[]{OutSize}; R = Prov.verifyFinal(FContext, blobHolder, OldLen, intHolder, null, new TSBProgressFunc(), null); FSpool = blobHolder[0]; OutSize = intHolder[0];
            }
            {
                byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = FSpool; SBUtils.setLength(blobHolder, (OldLen + OutSize)); FSpool = blobHolder[0];
            }
            // Maps R as follows: 0 to success, 1 to an invalid signature, 2 to key not found, and
            // any other non-negative value such as 3 to failure.
            if (R >= 0)
            {
            	if (R == 0)
            		result = TSBPublicKeyVerificationResult.pkvrSuccess;
            	else 
            		if (R == 1)
            			result = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
            		else if (R == 2)
            			result = TSBPublicKeyVerificationResult.pkvrKeyNotFound;
            		else
            			result = TSBPublicKeyVerificationResult.pkvrFailure;
            }
            else
            {
                // A negative status is also reported as failure.
                result = TSBPublicKeyVerificationResult.pkvrFailure;
            }
            {
                // The context is released on every path that gets here; a provider exception above
                // skips this release.
                TElCustomCryptoContext[] sbClassHolder = new TElCustomCryptoContext[]{FContext}; FContext.getCryptoProvider().releaseCryptoContext(sbClassHolder); FContext = sbClassHolder[0];
            }
        }
        return result;
    }

    /**
     * Estimates the output size for an operation from the byte length of the key's P value, and
     * rejects input that is too long for operation ordinal 0.
     */
    protected int estimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation) throws EElPublicKeyCryptoError
    {
        int result = 0;
        // Only Elgamal key material has a P to measure; anything else, including null, raises "Bad
        // key material".
        if (!(this.getKeyMaterial() instanceof TElElGamalKeyMaterial))
        {
            throw new EElPublicKeyCryptoError("Bad key material");
        }
        // operations are distinguished by their ordinal value
        switch(Operation.fpcOrdinal())
  		  {
  		    // For ordinal 0, input longer than P is rejected. With a 128-byte P, an InSize of 129
  		    // throws and 128 passes. A null P counts as length 0, so any positive input throws.
  		    case 0:
  		    {
                if ((((((TElElGamalKeyMaterial)(getKeyMaterial())).getP()!= null) ? ((TElElGamalKeyMaterial)(getKeyMaterial())).getP().length : 0)< InSize))
                {
                    throw new EElPublicKeyCryptoError("Input is too long");
                }
                break;
  		    }
  		  }
        // Second switch: ordinals 0 and 3 share one size, 1 and 4 have their own, and any other
        // ordinal falls through to 0.
        switch(Operation.fpcOrdinal())
  		  {
  		    case 0:
  		    case 3:
  		    {
                // Twice the P length plus 16. For example, a 128-byte P gives 256 + 16 = 272, and
                // a null P gives 16.
                result = ((((((TElElGamalKeyMaterial)(getKeyMaterial())).getP()!= null) ? ((TElElGamalKeyMaterial)(getKeyMaterial())).getP().length : 0)) << 1) + 16;
                break;
  		    }
  		    case 1:
  		    {
                // Exactly the P length, or 0 when P is null.
                result = (((TElElGamalKeyMaterial)(getKeyMaterial())).getP()!= null) ? ((TElElGamalKeyMaterial)(getKeyMaterial())).getP().length : 0;
                break;
  		    }
  		    case 4:
  		    {
                result = 0;
                break;
  		    }
  		  }
  		return result;
    }

    
    /**
     * Returns false for every OID, with no lookup.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> ThisClass, byte[] OID) {
        boolean result = false;
        result = false;
        return result;
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> ThisClass, int Alg)
    {
        boolean result = false;
        // Accepts exactly the two numeric identifiers listed; every other value is rejected.
        result = (Alg == 14) || (Alg == 29699);
        return result;
    }


    /**
     * Fixed name returned for any class passed in.
     */
    protected static String getName__fpcvirtualclassmethod__(Class<?> ThisClass)
    {
        String result;
        result = "Elgamal";
        return result;
    }

    /**
     * Fixed description returned for any class passed in.
     */
    protected static String getDescription__fpcvirtualclassmethod__(Class<?> ThisClass)
    {
        String result;
        result = "Implements Elgamal signing and encryption operations.";
        return result;
    }

    /**
     * Restores the defaults: input treated as a hash, binary encoding for input and output, and
     * the same hash identifier that initialize sets.
     */
    protected void reset()
    {
// reset configurable properties to defaults;
        FInputIsHash = true;
        FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
        FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
        FHashAlg = 28929;
    }

    protected void adjustContextProps(TElCPParameters Params) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError
    {
        // The base properties are added first, and the hash entry is appended after them.
        super.adjustContextProps(Params);
        // Adds the OID of FHashAlg under the provider's hash-algorithm key, so the value of
        // FHashAlg at Init time decides the hash the context uses; the trailing 0 is passed as
        // given.
        Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM) , SBConstants.getOIDByHashAlgorithm(FHashAlg), (byte)0);
    }

    /**
     * Validates the OID through initialize and propagates EElPublicKeyCryptoError if it is
     * rejected.
     */
    public TElElGamalPublicKeyCrypto(byte[] OID, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
    { initialize(OID, CryptoProvider); }

    /**
     * initialize rethrows an unsupported identifier as an unchecked exception, so this constructor
     * declares none.
     */
    public  TElElGamalPublicKeyCrypto(int Alg, TElCustomCryptoProvider CryptoProvider)
    { initialize(Alg, CryptoProvider); }

    /**
     * Uses identifier 14, one of the two values that the int isAlgorithmSupported here accepts.
     */
    public TElElGamalPublicKeyCrypto(TElCustomCryptoProvider CryptoProvider)
    { initialize(14, CryptoProvider); }

    /**
     * OID form that also takes a provider manager.
     */
    public  TElElGamalPublicKeyCrypto(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
    { initialize(OID, Manager, CryptoProvider); }

    /**
     * Identifier form that also takes a provider manager.
     */
    public  TElElGamalPublicKeyCrypto(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
    { initialize(Alg, Manager, CryptoProvider); }

    /**
     * Manager form that defaults to identifier 14.
     */
    public  TElElGamalPublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
    { initialize(14, Manager, CryptoProvider); }

    /**
     * No provider is given; the null goes to the base initialize through the provider-only
     * overload.
     */
    public TElElGamalPublicKeyCrypto()
    { initialize((TElCustomCryptoProvider) null); }


    /**
     * Base setup runs before the check, so a rejected OID throws only after the base class has
     * initialized its state.
     */
    protected void initialize(byte[] OID, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
    {
        super.initialize(CryptoProvider);
        if (!isAlgorithmSupported(this.getClass(), OID))
        {
            throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
        }
        // Default hash identifier, the same value that reset restores.
        FHashAlg = 28929;
    }

    /**
     * Same steps as the OID form, but any checked error, including the unsupported-algorithm one,
     * leaves as an unchecked throw.
     */
    protected void initialize(int Alg, TElCustomCryptoProvider CryptoProvider)
    {
        try
        {
            super.initialize(CryptoProvider);
            if (!isAlgorithmSupported(this.getClass(), Alg))
            {
                throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
            }
            FHashAlg = 28929;
        }
        catch (Throwable e)
        {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Defaults to identifier 14 and goes through the int overload and its check.
     */
    protected void initialize(TElCustomCryptoProvider CryptoProvider)
    {
        initialize(14, CryptoProvider);
    }

    /**
     * Manager variant of the OID check; the base setup again runs first.
     */
    protected void initialize(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
    {
        super.initialize(Manager, CryptoProvider);
        if (!isAlgorithmSupported(this.getClass(), OID))
        {
            throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
        }
        FHashAlg = 28929;
    }

    /**
     * Manager variant of the identifier check, with the checked error declared instead of rethrown
     * unchecked.
     */
    protected void initialize(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
    {
        super.initialize(Manager, CryptoProvider);
        if (!isAlgorithmSupported(this.getClass(), Alg))
        {
            throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
        }
        FHashAlg = 28929;
    }

    /**
     * Defaults to identifier 14 through the manager-aware int overload.
     */
    protected void initialize(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
    {
        initialize(14, Manager, CryptoProvider);
    }

    /**
     * Adds nothing beyond the base teardown.
     */
    public void Destroy()
    {
        super.Destroy();
    }

    /**
     * Encodes the A and B slices into one blob using a two-step size convention. The caller's
     * BlobSize is the capacity, bytes are copied only if the encoding fits, and BlobSize always
     * comes back as the size needed. Passing 10 when 40 is needed copies nothing and returns 40.
     */
    public final void encodeResult(byte[] A, int AIndex, int ASize, byte[] B, int BIndex, int BSize, byte[][] Blob, int BlobIndex, int[] BlobSize)
    {
        byte[] TmpBlob = new byte[0];
        byte[] TmpA = SBStrUtils.copy(A, AIndex, ASize);
        byte[] TmpB = SBStrUtils.copy(B, BIndex, BSize);
        // The scratch blob is sized to the caller's capacity before SBElgamal.encodeResult fills
        // it.
        byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = TmpBlob; SBUtils.setLength(blobHolder, (BlobSize[0])); TmpBlob = blobHolder[0];
        int TmpBlobSize = BlobSize[0];
        {
            // SBElgamal.encodeResult may resize the scratch blob and reports the encoded length in
            // TmpBlobSize.
            byte[][] blobHolder1 = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder1,0); blobHolder1[0] = TmpBlob; int[] intHolder = new int[]{TmpBlobSize}; SBElgamal.encodeResult(TmpA, TmpB, blobHolder1, intHolder); TmpBlob = blobHolder1[0]; TmpBlobSize = intHolder[0];
        }
        // Copies only when the caller's capacity is enough; otherwise Blob is left untouched.
        if (BlobSize[0]>= TmpBlobSize)
        {
            SBUtils.sbMove(TmpBlob, 0, Blob[0], BlobIndex, TmpBlobSize);
        }
        // Reports the needed size whether or not anything was copied, so the caller can retry with
        // a larger buffer.
        BlobSize[0] = TmpBlobSize;
        byte[][] blobHolder1 = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder1,0); blobHolder1[0] = TmpA;
        byte[][] blobHolder2 = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder2,0); blobHolder2[0] = TmpB;
        byte[][] blobHolder3 = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder3,0); blobHolder3[0] = TmpBlob;
        // Releases the scratch arrays once the result has been copied or rejected.
        SBUtils.releaseArrays(blobHolder1, blobHolder2, blobHolder3); TmpA = blobHolder1[0]; TmpB = blobHolder2[0]; TmpBlob = blobHolder3[0];
    }

    /**
     * Splits a blob into A and B with the same capacity convention as encodeResult. Both results
     * are copied only if both fit, and both sizes are always reported back.
     */
    public final void decodeResult(byte[] Blob, int BlobIndex, int BlobSize, byte[][] A, int AIndex, int[] ASize, byte[][] B, int BIndex, int[] BSize)
    {
        byte[] TmpA = new byte[0];
        byte[] TmpB = new byte[0];
        byte[] TmpBlob = SBStrUtils.copy(Blob, BlobIndex, BlobSize);
        // The scratch arrays start at the callers' capacities.
        byte[][] blobHolder = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder,0); blobHolder[0] = TmpA; SBUtils.setLength(blobHolder, (ASize[0])); TmpA = blobHolder[0];
        byte[][] blobHolder1 = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder1,0); blobHolder1[0] = TmpB; SBUtils.setLength(blobHolder1, (BSize[0])); TmpB = blobHolder1[0];
        int TmpASize = ASize[0];
        int TmpBSize = BSize[0];
        {
            // SBElgamal.decodeResult fills TmpA and TmpB and reports their lengths.
            byte[][] blobHolder2 = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder2,0); blobHolder2[0] = TmpA; int[] intHolder = new int[]{TmpASize}; byte[][] blobHolder3 = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder3,0); blobHolder3[0] = TmpB; int[] intHolder1 = new int[]{TmpBSize}; SBElgamal.decodeResult(TmpBlob, blobHolder2, intHolder, blobHolder3, intHolder1); TmpA = blobHolder2[0]; TmpASize = intHolder[0]; TmpB = blobHolder3[0]; TmpBSize = intHolder1[0];
        }
        // If either part is too large, neither is copied, so A and B are never half updated.
        if ((ASize[0]>= TmpASize) && (BSize[0]>= TmpBSize))
        {
            SBUtils.sbMove(TmpA, 0, A[0], AIndex, TmpASize);
            SBUtils.sbMove(TmpB, 0, B[0], BIndex, TmpBSize);
        }
        // Needed sizes are returned even when nothing was copied.
        ASize[0] = TmpASize;
        BSize[0] = TmpBSize;
        byte[][] blobHolder2 = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder2,0); blobHolder2[0] = TmpA;
        byte[][] blobHolder3 = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder3,0); blobHolder3[0] = TmpB;
        byte[][] blobHolder4 = new byte[1][]; system.fpc_initialize_array_dynarr(blobHolder4,0); blobHolder4[0] = TmpBlob;
        // Frees the scratch copies of A, B and the blob.
        SBUtils.releaseArrays(blobHolder2, blobHolder3, blobHolder4); TmpA = blobHolder2[0]; TmpB = blobHolder3[0]; TmpBlob = blobHolder4[0];
    }

 // ----------- public static methods -----------
	public static  TElElGamalPublicKeyCrypto create(Class<?> ThisClass)
	{
		// Binds ThisClass, the static factory name and its parameter types into a
		// procedure-variable object, so the factory that runs is looked up on the class passed in.
		Create s = new Create(ThisClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class });
		Create t = new Create();
		// The binding is deep-copied into a fresh instance, and the call is made on that copy.
		s.fpcDeepCopy(t);
		return t.invoke();
	}

	public static TElElGamalPublicKeyCrypto create(Class<?> ThisClass, int Alg, TElCustomCryptoProvider CryptoProvider)
	{
		// Same binding pattern with int and provider parameter types; the int is boxed when
		// invoked.
		CreateByAlg s = new CreateByAlg(ThisClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TElCustomCryptoProvider.class });
		CreateByAlg t = new CreateByAlg();
		s.fpcDeepCopy(t);
		return t.invoke(Alg, CryptoProvider);
	}

	public static TElElGamalPublicKeyCrypto create(Class<?> ThisClass, int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		// Binding for the identifier, manager and provider factory.
		CreateByAlgManager s = new CreateByAlgManager(ThisClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
		CreateByAlgManager t = new CreateByAlgManager();
		s.fpcDeepCopy(t);
		return t.invoke(Alg, Manager, CryptoProvider);

	}

	public static  TElElGamalPublicKeyCrypto create(Class<?> ThisClass, TElCustomCryptoProvider CryptoProvider)
	{
		// Binding for the provider-only factory.
		CreateByProvider s = new CreateByProvider(ThisClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class });
		CreateByProvider t = new CreateByProvider();
		s.fpcDeepCopy(t);
		return t.invoke(CryptoProvider);
	}

	public static TElElGamalPublicKeyCrypto create(Class<?> ThisClass, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		// Binding for the manager and provider factory.
		CreateByManager s = new CreateByManager(ThisClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
		CreateByManager t = new CreateByManager();
		s.fpcDeepCopy(t);
		return t.invoke(Manager, CryptoProvider);

	}

	public static  TElElGamalPublicKeyCrypto create(Class<?> ThisClass, byte[] OID, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	  {
		// Class.forName("[B") names the byte-array class, which is needed to match the byte[] OID
		// parameter.
		CreateByOid s = new CreateByOid(ThisClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TElCustomCryptoProvider.class });
		CreateByOid t = new CreateByOid();
		s.fpcDeepCopy(t);
		return t.invoke(OID, CryptoProvider);
	  }

	  public static TElElGamalPublicKeyCrypto create(Class<?> ThisClass, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	  {
		// Binding for the OID, manager and provider factory; it also looks up the byte-array class
		// by name.
		CreateByOidManager s = new CreateByOidManager(ThisClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
		CreateByOidManager t = new CreateByOidManager();
		s.fpcDeepCopy(t);
		return t.invoke(OID, Manager, CryptoProvider);
	  }

	
	/**
	 * ThisClass is ignored, and a plain instance with a null provider is built.
	 */
	public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> ThisClass)
	{
		TElElGamalPublicKeyCrypto result = null;
		TElElGamalPublicKeyCrypto p = new TElElGamalPublicKeyCrypto();
  	  
		result = p;
		return result;
	}

	/**
	 * Builds the instance directly; ThisClass is not used.
	 */
	public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> ThisClass, int Alg, TElCustomCryptoProvider CryptoProvider)
	{
		TElElGamalPublicKeyCrypto result = null;
		TElElGamalPublicKeyCrypto p = new TElElGamalPublicKeyCrypto(Alg, CryptoProvider);
		result = p;
		return result;
	}

	/**
	 * Builds the instance with a provider manager; the checked error from the constructor is
	 * declared.
	 */
	public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> ThisClass, int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)  throws EElPublicKeyCryptoError
	{
		TElElGamalPublicKeyCrypto result = null;
		TElElGamalPublicKeyCrypto p = new TElElGamalPublicKeyCrypto(Alg, Manager, CryptoProvider);
		result = p;
		return result;
	}
	
	/**
	 * Builds an instance that defaults to identifier 14.
	 */
	public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> ThisClass, TElCustomCryptoProvider CryptoProvider)
	{
		TElElGamalPublicKeyCrypto result = null;
		TElElGamalPublicKeyCrypto p = new TElElGamalPublicKeyCrypto(CryptoProvider);
		result = p;
		return result;
	}

	/**
	 * Manager form that defaults to identifier 14.
	 */
	public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> ThisClass, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
	{
		TElElGamalPublicKeyCrypto result = null;
		TElElGamalPublicKeyCrypto p = new TElElGamalPublicKeyCrypto(Manager, CryptoProvider);
		result = p;
		return result;
	}
	
	  public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> ThisClass, byte[] OID, TElCustomCryptoProvider CryptoProvider)
	  {
		TElElGamalPublicKeyCrypto result = null;
		// The OID constructor declares a checked error, which is rethrown unchecked here because
		// this method declares none.
		TElElGamalPublicKeyCrypto p; try { p = new TElElGamalPublicKeyCrypto(OID, CryptoProvider); } catch (Throwable e) { throw rethrowUnchecked(e); }
		result = p;
		return result;
	  }

	  /**
	   * OID and manager form; the checked error is declared rather than rethrown.
	   */
	  public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> ThisClass, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
	  {
		TElElGamalPublicKeyCrypto result = null;
		TElElGamalPublicKeyCrypto p = new TElElGamalPublicKeyCrypto(OID, Manager, CryptoProvider);
		result = p;
		return result;
	  }

	/**
	 * Called from the static initializer; the body is empty.
	 */
	public static void fpc_init_typed_consts_helper(){
	}
	   
	 /**
	  * Wraps a reflective call with an OID and a provider, returning the created instance.
	  */
	 private static final class CreateByOid extends FpcBaseProcVarType
	  {
	  public CreateByOid() {}
	  public CreateByOid(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }
	  public CreateByOid(TMethod meth ) { super(meth); }
	  
	  /**
	   * Arguments are packed into an Object array in declared order, and the result is cast to
	   * this class.
	   */
	  public TElElGamalPublicKeyCrypto invoke(byte[] OID, TElCustomCryptoProvider CryptoProvider)
	  { return (TElElGamalPublicKeyCrypto) invokeObjectFunc(new Object[]{ OID, CryptoProvider }); }
	  }

/**
 * Wraps a reflective call with an identifier and a provider.
 */
private static final class CreateByAlg extends FpcBaseProcVarType
	  {
	  public CreateByAlg() {}
	  public CreateByAlg(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }
	  public CreateByAlg(TMethod meth ) { super(meth); }
	  
	  /**
	   * The int is autoboxed into the argument array.
	   */
	  public TElElGamalPublicKeyCrypto invoke(int Alg, TElCustomCryptoProvider CryptoProvider)
	  { return (TElElGamalPublicKeyCrypto) invokeObjectFunc(new Object[]{ Alg, CryptoProvider }); }
	  }
	  
	  /**
	   * Wraps a reflective call that takes only a provider.
	   */
	  private static final class CreateByProvider extends FpcBaseProcVarType
	  {
	  public CreateByProvider() {}
	  public CreateByProvider(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }
	  public CreateByProvider(TMethod meth ) { super(meth); }
	  
	  public TElElGamalPublicKeyCrypto invoke(TElCustomCryptoProvider CryptoProvider)
	  { return (TElElGamalPublicKeyCrypto) invokeObjectFunc(new Object[]{ CryptoProvider }); }
	  }
	  
	  /**
	   * Wraps a reflective call with an OID, a manager and a provider.
	   */
	  private static final class CreateByOidManager extends FpcBaseProcVarType
	  {
	  public CreateByOidManager() {}
	  public CreateByOidManager(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }
	  public CreateByOidManager(TMethod meth ) { super(meth); }
	  
	  public TElElGamalPublicKeyCrypto invoke(byte[] OID,  TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	  { return (TElElGamalPublicKeyCrypto) invokeObjectFunc(new Object[]{ OID, Manager, CryptoProvider }); }
	  }

/**
 * Wraps a reflective call with an identifier, a manager and a provider.
 */
private static final class CreateByAlgManager extends FpcBaseProcVarType
	  {
	  public CreateByAlgManager() {}
	  public CreateByAlgManager(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }
	  public CreateByAlgManager(TMethod meth ) { super(meth); }
	  
	  public TElElGamalPublicKeyCrypto invoke(int Alg,  TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	  { return (TElElGamalPublicKeyCrypto) invokeObjectFunc(new Object[]{ Alg, Manager, CryptoProvider }); }
	  }
	  
	  /**
	   * Wraps a reflective call with a manager and a provider.
	   */
	  private static final class CreateByManager extends FpcBaseProcVarType
	  {
	  public CreateByManager() {}
	  public CreateByManager(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }
	  public CreateByManager(TMethod meth ) { super(meth); }
	  
	  public TElElGamalPublicKeyCrypto invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	  { return (TElElGamalPublicKeyCrypto) invokeObjectFunc(new Object[]{ Manager, CryptoProvider }); }
	  }
	  
	  /**
	   * Wraps a reflective call with no arguments beyond the bound class.
	   */
	  private static final class Create extends FpcBaseProcVarType
	  {
	  public Create() {}
	  public Create(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }
	  public Create(TMethod meth ) { super(meth); }
	  
	  /**
	   * An empty argument array matches the single Class parameter bound in create.
	   */
	  public TElElGamalPublicKeyCrypto invoke()
	  { return (TElElGamalPublicKeyCrypto) invokeObjectFunc(new Object[0]); }
	  }

	/**
	 * Delegates to the base class's static method and passes ThisClass unchanged.
	 */
	protected static String getDescription(Class<?> ThisClass)
	{
		return TElPublicKeyCrypto.getDescription(ThisClass);	
	}

	/**
	 * Delegates to the base class's static method and passes ThisClass unchanged.
	 */
	protected static String getName(Class<?> ThisClass)
	{
		return TElPublicKeyCrypto.getName(ThisClass);
	}

	/**
	 * The initialize overloads call this with getClass(); the work is done by the base class's
	 * static version.
	 */
	protected static boolean isAlgorithmSupported(Class<?> ThisClass, int Alg)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(ThisClass, Alg);
	}

	/**
	 * OID form of the delegation used by the OID initialize overloads.
	 */
	protected static boolean isAlgorithmSupported(Class<?> ThisClass, byte[] OID)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(ThisClass, OID);
	}
	 /**
	  * Throws any Throwable without a checked-exception declaration: the cast to T is erased at
	  * runtime, so the original exception leaves as it is. The RuntimeException return type only
	  * lets callers write throw in front of the call.
	  */
	 private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	  {
		  throw (T) thrown;
	  }
  
}
