/*
 * Runs signing, verification, encryption and decryption through crypto-provider contexts,
 * following the TElPublicKeyCrypto Init, Update, Final cycle. Each Init checks the key material,
 * empties FSpool, builds a TElCPParameters set through adjustContextProps, and keeps the context
 * that the chosen provider returns in FContext for the matching Update and Final calls. Each
 * Update and Final call appends provider output to FSpool in two passes: one call asks for the
 * size, and a second call writes into the grown spool. The sign, encrypt and decrypt finals send
 * the spool to writeToOutput, and every Final releases the context. The UKM, ephemeral key and CEK
 * MAC arrays go into the context as properties and are read back from it after encryption, while
 * the static create methods build instances through class methods looked up by name.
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
import org.freepascal.rtl.TObject;

/**
 * FContext is set by each Init and passed to releaseCryptoContext by each Final. The Update and
 * Final overrides dereference it without a check, so they must come after a successful Init of the
 * same operation.
 */
public class TElGOST2001PublicKeyCrypto extends TElPublicKeyCrypto
{
	
	/**
	 * Runs once when the class loads; the helper it calls has an empty body.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
    
    /**
     * The UKM, ephemeral key and CEK MAC bytes stored by the setters through SBUtils.cloneArray.
     * reset empties them, adjustContextProps sends each only when it is non-empty, and
     * saveContextProps refills all three from the context.
     */
    protected byte [] FUKM;
    protected byte [] FEphemeralKey;
    protected byte [] FCEKMAC;

    protected byte [] FSpool; // output collected during the current operation

    // data processing
    @Override
    public boolean getSupportsEncryption(){
        return true;
    }

    @Override
    public boolean getSupportsSigning(){
        return true;
    }

    // key managing
    
    @Override
    public void setKeyMaterial(TElPublicKeyMaterial Material){
        // While FBusy is true the call returns and changes nothing. Otherwise only
        // TElGOST2001KeyMaterial is accepted; any other type, null included, raises
        // EElPublicKeyCryptoError.
        try {
        if (!FBusy)
        {
            if (!(Material instanceof TElGOST2001KeyMaterial))
                throw new EElPublicKeyCryptoError("Invalid key material type");

            FKeyMaterial =  Material;
        }
        } catch (Throwable undeclared) {
            // rethrow passes the original Throwable on unchanged, so checked exceptions leave this
            // method even though its signature declares none.
            throw rethrow(undeclared);
        }
    
    }
    /**
     * Takes effect at the next Init, where adjustContextProps adds it to the context parameters if
     * it has at least one byte; an empty array leaves the property out.
     */
    public final void setUKM(byte[] V)
    {
    
        FUKM = SBUtils.cloneArray(V);
    
    }
    
    /**
     * Follows the same rule as setUKM: it is sent at the next Init only when non-empty.
     * encryptFinal overwrites it with the value read back from the context.
     */
    public final void setEphemeralKey(byte[] V)
    {
        FEphemeralKey = SBUtils.cloneArray(V);
    }
    
    /**
     * Used like setUKM; after encryption, saveContextProps replaces it with the context's value.
     */
    public final void setCEKMAC(byte[] V)
    {
    
        FCEKMAC = SBUtils.cloneArray(V);
    
    }
    
    // signing

    @Override
    protected void signInit(boolean Detached)
    			throws EElCertStorageError, EElCryptoProviderError, EElPublicKeyCryptoError,
               EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError,
               NoSuchFieldException, InvalidKeyException
    {
    
    	// Replaced below by a sign operation that depends on Detached, before the provider lookup
    	// uses it.
    	TSBPublicKeyOperation Op = TSBPublicKeyOperation.pkoEncrypt;
        // Signing needs the secret part of the key. Null material, or material without that part,
        // fails before the spool or the context is touched.
        if (FKeyMaterial == null || !FKeyMaterial.getSecretKey())
            throw new EElPublicKeyCryptoError("Bad key material");
        // The one-element array acts as a by-reference argument: setLength may return a different
        // array, so the field is reassigned from slot 0 afterward. Emptying the spool keeps output
        // from an earlier operation out of this signature.
        byte[][] spoolRef = {FSpool};
        SBUtils.setLength(spoolRef, 0);
        FSpool = spoolRef[0];
        // adjustContextProps fills Params, which feeds both the provider lookup and the provider's
        // signInit. The finally block frees it even if either of those throws.
        TElCPParameters Params = new TElCPParameters();
       try {
        adjustContextProps(Params);
        // Detached selects pkoSignDetached, and otherwise pkoSign. The operation steers
        // getSuitableCryptoProvider, and Detached is also passed on to the provider's signInit.
        if (!Detached)
        {
        	Op = TSBPublicKeyOperation.pkoSign;
        }
        
        else
        {
        	Op = TSBPublicKeyOperation.pkoSignDetached;
        }
        // The algorithm code 29706 is used both to choose the provider and to open the context.
        // The key handle is read from TElKeyMaterial.FKey, so FKeyMaterial must be a
        // TElKeyMaterial or the cast throws.
        FContext = getSuitableCryptoProvider(Op, 29706,  Params).signInit(29706, ((TElKeyMaterial)FKeyMaterial).FKey, Detached,  Params, new TSBProgressFunc(), null);
       }
       finally {    	   
    	   // freeAndNil receives the reference through a one-element array; Params is not used
    	   // after this point.
    	   Object[] paramsRef = {Params};
    	   SBUtils.freeAndNil(paramsRef);
       }
       
    }

    /**
     * Appends the provider's output for Buffer[Index..Index+Size) to FSpool, calling the provider
     * twice with the same input. The first call targets an empty buffer. The second writes into
     * the spool, grown by the reported size, at offset OldLen, and the spool is then cut to OldLen
     * plus the size the second call reports. Example: a 10-byte spool with 32 reported grows to
     * 42, and if the second call reports 20 it ends at 30.
     */
    @Override
    protected void signUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError, SignatureException
    {
    
        byte[] TmpBuf = new byte[0];
        TElCustomCryptoProvider Prov = FContext.getCryptoProvider();
        int OutSize = 0;
        // the first call only reports the required output size
        byte[][] tmpRef = {TmpBuf};
        int[] outSizeRef = {OutSize};
        Prov.signUpdate(FContext,  Buffer, Index, Size,  tmpRef, 0, outSizeRef, null, new TSBProgressFunc(), null);
        TmpBuf = tmpRef[0];
        OutSize = outSizeRef[0];
        // A null spool counts as length 0, so the first append starts at offset 0.
        int OldLen = FSpool != null ? FSpool.length : 0;
        byte[][] spoolRef = {FSpool};
        // Grows the spool by the reported size; bytes already collected stay at the front.
        SBUtils.setLength(spoolRef, OldLen + OutSize);
        FSpool = spoolRef[0];
    
        spoolRef = new byte[][] {FSpool};
        outSizeRef = new int[] {OutSize};
        // Writes at OldLen, after the collected bytes. outSizeRef goes in holding the reserved
        // size and comes back with the count the provider reports.
        Prov.signUpdate(FContext,  Buffer, Index, Size,  spoolRef, OldLen, outSizeRef, null, new TSBProgressFunc(), null);
        FSpool = spoolRef[0];
        OutSize = outSizeRef[0];
       
        spoolRef = new byte[][] {FSpool};
        // Cuts off reserved bytes the second call did not fill, so FSpool.length matches the bytes
        // collected so far.
        SBUtils.setLength(spoolRef, OldLen + OutSize);
        FSpool = spoolRef[0];
    
    }

    /**
     * Finishes the signature with the same two-pass append as signUpdate, then sends the whole
     * spool, update output followed by final output, to writeToOutput and releases the context.
     * Until this point, none of the spooled bytes have reached writeToOutput.
     */
    @Override
    protected void signFinal()
    			throws EElCertStorageError, EElCryptoProviderError, EElECError,
               EElHashFunctionUnsupportedError, EElOIDError, EElPublicKeyAsyncCalculatorError,
               EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError,
               IOException, NoSuchFieldException, InvalidKeyException, SignatureException,
               BadPaddingException, IllegalBlockSizeException
    {
        byte[] TmpBuf = new byte[0];
        TElCustomCryptoProvider Prov = FContext.getCryptoProvider();
        int OutSize = 0;
        // the first call only reports the required output size
        byte[][] tmpRef = {TmpBuf};
        int[] outSizeRef = {OutSize};
        Prov.signFinal(FContext,  tmpRef, 0, outSizeRef, null, new TSBProgressFunc(), null);
        TmpBuf = tmpRef[0];
        OutSize = outSizeRef[0];
        int OldLen = FSpool != null ? FSpool.length : 0;
        byte[][] spoolRef = {FSpool};
        SBUtils.setLength(spoolRef, OldLen + OutSize);
        FSpool = spoolRef[0];
        
        spoolRef = new byte[][] {FSpool};
        outSizeRef = new int[] {OutSize};
        Prov.signFinal(FContext,  spoolRef, OldLen, outSizeRef, null, new TSBProgressFunc(), null);
        FSpool = spoolRef[0];
        OutSize = outSizeRef[0];
        
        spoolRef = new byte[][] {FSpool};
        SBUtils.setLength(spoolRef, OldLen + OutSize);
        FSpool = spoolRef[0];
    
        // The length comes from the spool itself, with null counting as 0, so a final call that
        // produced nothing still flushes the update output.
        writeToOutput(FSpool, 0, (FSpool) != null ? ((FSpool)).length : 0);

        // releaseCryptoContext receives FContext through a one-element array, and the field takes
        // back whatever is left in that slot. The context must not be used after this.
        TElCustomCryptoProvider cryptoProvider = FContext.getCryptoProvider();
        TElCustomCryptoContext[] contextRef = {FContext};
        cryptoProvider.releaseCryptoContext(contextRef);
        FContext = contextRef[0];
    
    }

    // verification
    
    @Override
    protected void verifyInit(boolean Detached, byte[] Signature, int Index, int SigSize) throws EElCryptoProviderError,
    																					  EElHashFunctionUnsupportedError,
    																					  EElPublicKeyCryptoError,
    																					  EElSymmetricCryptoError,
    																					  EElPKCS11ModuleError,
    																					  NoSuchFieldException,
    																					  InvalidKeyException
    {
    	TSBPublicKeyOperation Op = TSBPublicKeyOperation.pkoEncrypt;
        // Verification needs the public part of the key; this is the counterpart of the secret-key
        // check in signInit.
        if (FKeyMaterial == null || FKeyMaterial.getPublicKey() != true)
            throw new EElPublicKeyCryptoError("Bad key material");
        // Empties the spool so that bytes from an earlier operation do not mix with this
        // verification's output.
        byte[][] spoolRef = {FSpool};
        SBUtils.setLength(spoolRef, 0);
        FSpool = spoolRef[0];
        TElCPParameters Params = new TElCPParameters();
        try {
        adjustContextProps(Params);
        // Detached only picks pkoVerify or pkoVerifyDetached here. Unlike signInit, the provider's
        // verifyInit receives no Detached flag and gets the signature bytes
        // Signature[Index..Index+SigSize) instead.
        if (!Detached)
        {
        	Op = TSBPublicKeyOperation.pkoVerify;
        }
        else
        {
        	Op = TSBPublicKeyOperation.pkoVerifyDetached;
        }
        
        // Uses the same algorithm code and key handle as signInit; Params is freed in the finally
        // block after the context is opened.
        FContext = getSuitableCryptoProvider(Op, 29706,  Params).verifyInit(29706, ((TElKeyMaterial)FKeyMaterial).FKey,  Signature, Index, SigSize, Params, new TSBProgressFunc(), null);
        } finally {
            Object[] paramsRef = {Params};
            SBUtils.freeAndNil(paramsRef); 
        }
    }

    /**
     * Uses the same two-pass append as signUpdate, through the provider's verifyUpdate. Whatever
     * the provider emits while verifying is kept in FSpool.
     */
    @Override
    protected void verifyUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError,
    EElHashFunctionUnsupportedError,
    EElJCECryptoProviderError,
    EElPKCS11CryptoProviderError,
    SignatureException 
    {
        byte[] TmpBuf  = new byte[0];
        TElCustomCryptoProvider Prov = FContext.getCryptoProvider();
        int OutSize = 0;
        // the first call only reports the required output size
        byte[][] tmpRef = {TmpBuf};
        int[] outSizeRef = {OutSize};
        Prov.verifyUpdate(FContext,  Buffer, Index, Size,  tmpRef, 0, outSizeRef, null, new TSBProgressFunc(), null);
        TmpBuf = tmpRef[0];
        OutSize = outSizeRef[0];
        int OldLen = FSpool != null ? FSpool.length : 0;
        byte[][] spoolRef = {FSpool};
        SBUtils.setLength(spoolRef, OldLen + OutSize);
        FSpool = spoolRef[0];
        
        spoolRef = new byte[][] {FSpool};
        outSizeRef = new int[] {OutSize};
        Prov.verifyUpdate(FContext,  Buffer, Index, Size,  spoolRef, OldLen, outSizeRef, null, new TSBProgressFunc(), null);
        FSpool = spoolRef[0];
        OutSize = outSizeRef[0];
        
        spoolRef = new byte[][] {FSpool};
        SBUtils.setLength(spoolRef, OldLen + OutSize);
        FSpool = spoolRef[0];
    
    }

    /**
     * Completes verification with the same two-pass append, turns the provider's integer status
     * into a TSBPublicKeyVerificationResult and releases the context. The spool is not passed to
     * writeToOutput here, and a status of 1 or 2 is returned rather than thrown.
     */
    @Override
    protected TSBPublicKeyVerificationResult verifyFinal() throws EElBuiltInCryptoProviderError,
    														EElECError,
    														EElHashFunctionUnsupportedError,
    														EElJCECryptoProviderError,
    														EElPKCS11CryptoProviderError,
    														InvalidKeyException,
    														SignatureException,
    														BadPaddingException,
    														IllegalBlockSizeException
    {
        byte[] TmpBuf = new byte[0];
        TSBPublicKeyVerificationResult Temp = TSBPublicKeyVerificationResult.pkvrSuccess;
        TElCustomCryptoProvider Prov = FContext.getCryptoProvider();
        int OutSize = 0;
        // the first call only reports the required output size
        byte[][] tmpRef = {TmpBuf};
        int[] outSizeRef = {OutSize};
        Prov.verifyFinal(FContext,  tmpRef, 0, outSizeRef, null, new TSBProgressFunc(), null);
        TmpBuf = tmpRef[0];
        OutSize = outSizeRef[0];
        int OldLen = FSpool != null ? FSpool.length : 0;
        byte[][] spoolRef = {FSpool};
        SBUtils.setLength(spoolRef, OldLen + OutSize);
        FSpool = spoolRef[0];
        
        spoolRef = new byte[][] {FSpool};
        outSizeRef = new int[] {OutSize};
        // R comes from the call that writes into the spool; the return value of the size query is
        // not kept.
        int R = Prov.verifyFinal(FContext,  spoolRef, OldLen, outSizeRef, null, new TSBProgressFunc(), null);
        FSpool = spoolRef[0];
        OutSize = outSizeRef[0];
        
        spoolRef = new byte[][] {FSpool};
        SBUtils.setLength(spoolRef, OldLen + OutSize);
        FSpool = spoolRef[0];
       
        // Maps 0 to pkvrSuccess, 1 to pkvrInvalidSignature and 2 to pkvrKeyNotFound; any other
        // value, negative or above 2, gives pkvrFailure. Example: R = 2 yields pkvrKeyNotFound,
        // while R = 3 and R = -1 both yield pkvrFailure.
        if (R >= 0)
        {
            if (R == 0)
                Temp = TSBPublicKeyVerificationResult.pkvrSuccess;
            else
                if (R == 1)
                    Temp = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
                else
                    if (R == 2)
                        Temp = TSBPublicKeyVerificationResult.pkvrKeyNotFound;
                    else
                        Temp = TSBPublicKeyVerificationResult.pkvrFailure;
        }
        
        else
            Temp = TSBPublicKeyVerificationResult.pkvrFailure;
        // The context is released after the mapping, whatever R was.
        TElCustomCryptoProvider cryptoProvider = FContext.getCryptoProvider();
        TElCustomCryptoContext[] contextRef = {FContext};
        cryptoProvider.releaseCryptoContext(contextRef);
        FContext = contextRef[0];
    
        return Temp;
    }

    
    
    // encryption
    @Override
    protected void encryptInit() throws EElCertStorageError,
    									EElCryptoProviderError,
    									EElPublicKeyCryptoError,
    									EElSymmetricCryptoError,
    									EElUnicodeError,
    									EElPKCS11Error,
    									EElPKCS11ModuleError,
    									NoSuchFieldException
    {
        // instanceof also rejects null, so missing key material fails here with the same message
        // as a wrong type.
        if (!(FKeyMaterial instanceof TElGOST2001KeyMaterial))
            throw new EElPublicKeyCryptoError("Bad key material");
        // Encryption also requires secret key material, the same flag that signInit and
        // decryptInit check.
        if (!FKeyMaterial.getSecretKey())
            throw new EElPublicKeyCryptoError("Bad key material");
        byte[][] spoolRef = {FSpool};
        SBUtils.setLength(spoolRef, 0);
        FSpool = spoolRef[0];
        // Params picks up the UKM, ephemeral key and CEK MAC set before this call, so those
        // setters must run before encryptInit to have any effect.
        TElCPParameters Params = new TElCPParameters();
        try {
        adjustContextProps(Params);
        // Opens a pkoEncrypt context with algorithm code 29706 and the key handle from FKey.
        FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoEncrypt, 29706,  Params).encryptInit(29706, 0, ((TElKeyMaterial)FKeyMaterial).FKey,  Params, new TSBProgressFunc(), null);
        } finally {
            Object[] paramsRef = {Params};
            SBUtils.freeAndNil(paramsRef);
        }
    }

    /**
     * Uses the same two-pass append as signUpdate. The ciphertext stays in FSpool until
     * encryptFinal writes it out.
     */
    @Override
    protected void encryptUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, 
    																		EElJCECryptoProviderError, 
    																			EElSymmetricCryptoError, 
    																				EElPKCS11CryptoProviderError
    {
        byte[] TmpBuf = new byte[0];
        TElCustomCryptoProvider Prov = FContext.getCryptoProvider();
        int OutSize = 0;
        // the first call only reports the required output size
        byte[][] tmpRef = {TmpBuf};
        int[] outSizeRef = {OutSize};
        Prov.encryptUpdate(FContext,  Buffer, Index, Size,  tmpRef, 0, outSizeRef, null, new TSBProgressFunc(), null);
        TmpBuf = tmpRef[0];
        OutSize = outSizeRef[0];
        int OldLen = FSpool != null ? FSpool.length : 0;
        byte[][] spoolRef = {FSpool};
        SBUtils.setLength(spoolRef, OldLen + OutSize);
        FSpool = spoolRef[0];
        
        spoolRef = new byte[][] {FSpool};
        outSizeRef = new int[] {OutSize};
        Prov.encryptUpdate(FContext, Buffer, Index, Size, spoolRef, OldLen, outSizeRef, null, new TSBProgressFunc(), null);
        FSpool = spoolRef[0];
        OutSize = outSizeRef[0];
        
        spoolRef = new byte[][] {FSpool};
        SBUtils.setLength(spoolRef, OldLen + OutSize);
        FSpool = spoolRef[0];
    
    }

    /**
     * Appends the provider's final output to FSpool, writes the whole spool to the output, and
     * copies UKM, ephemeral key and CEK MAC back from the context. Only after that is the context
     * released.
     */
    @Override
    protected void encryptFinal() throws EElBuiltInCryptoProviderError,
                                           EElECError,
                                           EElHashFunctionError,
                                           EElJCECryptoProviderError,
                                           EElPublicKeyAsyncCalculatorError, 
                                           EElSymmetricCryptoError,
                                           EElPKCS11CryptoProviderError, 
                                           IOException
    {
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        byte[] TmpBuf = new byte[0];
        // ProgressFunc becomes a copy of an empty proc var, or, when a working thread is set, a
        // copy of one bound to that thread's progressHandler(long, long, TObject).
        if (FWorkingThread == null)
        	new TSBProgressFunc().fpcDeepCopy(ProgressFunc);
        else
        	new TSBProgressFunc(FWorkingThread, "progressHandler",
        			new Class[] {long.class, long.class, TObject.class}).fpcDeepCopy(ProgressFunc);
        TElCustomCryptoProvider Prov = FContext.getCryptoProvider();
        // SigSize holds the byte count of the final encrypted output and is handled exactly like
        // OutSize in the update methods.
        int SigSize = 0;
        // the first call only reports the required output size
        byte[][] tmpRef = {TmpBuf};
        int[] sigSizeRef = {SigSize};
        Prov.encryptFinal(FContext,  tmpRef, 0, sigSizeRef, null, new TSBProgressFunc(), null);
        TmpBuf = tmpRef[0];
        SigSize = sigSizeRef[0];
        int OldLen = FSpool != null ? FSpool.length : 0;
        byte[][] spoolRef = {FSpool};
        SBUtils.setLength(spoolRef, OldLen + SigSize);
        FSpool = spoolRef[0];
        
        spoolRef = new byte[][] {FSpool};
        sigSizeRef = new int[] {SigSize};
        Prov.encryptFinal(FContext,  spoolRef, OldLen, sigSizeRef, null, new TSBProgressFunc(), null);
        FSpool = spoolRef[0];
        SigSize = sigSizeRef[0];
        
        // Set size back to exactly as much as the data
        spoolRef = new byte[][] {FSpool};
        SBUtils.setLength(spoolRef, OldLen + SigSize);
        FSpool = spoolRef[0];
    
        // After the trim above, OldLen + SigSize equals the spool length, so the full spool is
        // written.
        writeToOutput(FSpool, 0, OldLen + SigSize);
        // Must run before the release below because it reads the properties from FContext.
        // Afterward, getUKM, getEphemeralKey and getCEKMAC return the context's values.
        saveContextProps();
        TElCustomCryptoProvider cryptoProvider = FContext.getCryptoProvider();
        TElCustomCryptoContext[] contextRef = {FContext};
        cryptoProvider.releaseCryptoContext(contextRef);
        FContext = contextRef[0];
    
    }

    @Override
    protected void decryptInit()  throws EElCertStorageError,
									    EElCryptoProviderError,
									    EElPublicKeyCryptoError,
									    EElSymmetricCryptoError,
									    EElUnicodeError,
									    EElPKCS11Error,
									    EElPKCS11ModuleError,
									    NoSuchFieldException
    {
        // Applies the same checks as encryptInit: the material must be TElGOST2001KeyMaterial and
        // carry a secret key, and null is rejected by instanceof.
        if (!(FKeyMaterial instanceof TElGOST2001KeyMaterial))
            throw new EElPublicKeyCryptoError("Bad key material");
        if (FKeyMaterial.getSecretKey() != true)
            throw new EElPublicKeyCryptoError("Bad key material");
        byte[][] spoolRef = {FSpool};
        SBUtils.setLength(spoolRef, 0);
        FSpool = spoolRef[0];
        TElCPParameters Params = new TElCPParameters();
        try {
        adjustContextProps(Params);
        // Opens a pkoDecrypt context; any UKM, ephemeral key and CEK MAC set beforehand reach the
        // provider through Params.
        FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoDecrypt, 29706,  Params).decryptInit(29706, 0, ((TElKeyMaterial)FKeyMaterial).FKey,  Params, new TSBProgressFunc(), null);
        } finally {
            Object[] paramsRef = {Params};
            SBUtils.freeAndNil(paramsRef);
        }
    }

    /**
     * Appends decrypted bytes to FSpool in two passes, as signUpdate does.
     */
    @Override
    protected void decryptUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError
    {
        byte[] TmpBuf = new byte[0];
        TElCustomCryptoProvider Prov = FContext.getCryptoProvider();
        int OutSize = 0;
        // the first call only reports the required output size
        byte[][] tmpRef = {TmpBuf};
        int[] outSizeRef = {OutSize};
        Prov.decryptUpdate(FContext,  Buffer, Index, Size,  tmpRef, 0, outSizeRef, null, new TSBProgressFunc(), null);
        TmpBuf = tmpRef[0];
        OutSize = outSizeRef[0];
        
        int OldLen = FSpool != null ? FSpool.length : 0;
        byte[][] spoolRef = {FSpool};
        SBUtils.setLength(spoolRef, OldLen + OutSize);
        FSpool = spoolRef[0];
    
        spoolRef = new byte[][] {FSpool};
        outSizeRef = new int[] {OutSize};
        Prov.decryptUpdate(FContext, Buffer, Index, Size, spoolRef, OldLen, outSizeRef, null, new TSBProgressFunc(), null);
        FSpool = spoolRef[0];
        OutSize = outSizeRef[0];
    
        spoolRef = new byte[][] {FSpool};
        SBUtils.setLength(spoolRef, OldLen + OutSize);
        FSpool = spoolRef[0];
       
    }

    /**
     * Works like encryptFinal except that saveContextProps is not called. The UKM, ephemeral key
     * and CEK MAC fields therefore keep the values they had before decryption.
     */
    @Override
    protected void decryptFinal() throws EElCertStorageError,
    									EElCryptoProviderError,
    									EElECError,
    									EElHashFunctionError,
    									EElOIDError,
    									EElSymmetricCryptoError,
    									EElUnicodeError,
    									EElPKCS11Error,
    									EElPKCS11ModuleError,
    									IOException,
    									NoSuchFieldException
    {
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        
        byte[] TmpBuf = new byte[0];
        if (FWorkingThread == null)
        {
        	new TSBProgressFunc().fpcDeepCopy(ProgressFunc);
        }
        else
        {
        	new TSBProgressFunc(FWorkingThread, "progressHandler",
        			new Class[] {long.class, long.class, TObject.class}).fpcDeepCopy(ProgressFunc);
        }

        TElCustomCryptoProvider Prov = FContext.getCryptoProvider();
        int SigSize = 0;
        // the first call only reports the required output size
        byte[][] tmpRef = {TmpBuf};
        int[] sigSizeRef = {SigSize};
        Prov.decryptFinal(FContext, tmpRef, 0, sigSizeRef, null, new TSBProgressFunc(), null);
        TmpBuf = tmpRef[0];
        SigSize = sigSizeRef[0];
        
        // Offsets and sizes follow the same pattern as encryptFinal: reserve the reported size,
        // write at OldLen, then trim to what was written.
        int OldLen = FSpool != null ? FSpool.length : 0;
        byte[][] spoolRef = {FSpool};
        SBUtils.setLength(spoolRef, OldLen + SigSize);
        FSpool = spoolRef[0];
        
        spoolRef = new byte[][] {FSpool};
        sigSizeRef = new int[] {SigSize};
        Prov.decryptFinal(FContext,  spoolRef, OldLen, sigSizeRef, null, new TSBProgressFunc(), null);
        FSpool = spoolRef[0];
        SigSize = sigSizeRef[0];
    
        spoolRef = new byte[][] {FSpool};
        SBUtils.setLength(spoolRef, OldLen + SigSize);
        FSpool = spoolRef[0];
    
        // Writes every decrypted byte collected since decryptInit in one call.
        writeToOutput(FSpool, 0, OldLen + SigSize);
        TElCustomCryptoProvider cryptoProvider = FContext.getCryptoProvider();
        TElCustomCryptoContext[] contextRef = {FContext};
        cryptoProvider.releaseCryptoContext(contextRef);
        FContext = contextRef[0];
    
    }

    // Returns the expected output size for the given operation
    @Override
    protected int estimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation) throws EElPublicKeyCryptoError
    {

        // Checks getKeyMaterial() rather than the field. The input buffer, index and size are
        // never read, so the estimate depends only on the operation.
        if (!(getKeyMaterial() instanceof TElGOST2001KeyMaterial))
            throw new EElPublicKeyCryptoError("Bad key material");
		// Ordinal 3 gives 64, ordinal 4 gives 0, ordinals 0 and 1 give 32, and every other ordinal
		// throws. Example: an operation whose fpcOrdinal() is 1 yields 32 whatever InSize is.
		int Result;
        // cases are ordinals of TSBPublicKeyOperation
        switch (Operation.fpcOrdinal())
        {
            case 3:
                Result = 64;
            	break;
            case 4:
                Result = 0;
            	break;
            case 0:
            case 1:
                Result = 32;
            	break;
            default:
                throw new EElPublicKeyCryptoError("Unsupported operation");
        }
        return Result;
    }
    
    @Override
    protected void reset()
    {
    	// Sets FInputIsHash, makes both encodings binary and sets hash algorithm code 28940. It
    	// then empties the three byte arrays so that the next adjustContextProps leaves their
    	// properties out.
    	FInputIsHash = true;
    	FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
    	FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
    	FHashAlg = 28940;
    	byte[][] ukmRef = {FUKM};
    	SBUtils.setLength(ukmRef, 0);
    	FUKM = ukmRef[0];
        byte[][] ephemeralKeyRef = {FEphemeralKey};
        SBUtils.setLength(ephemeralKeyRef, 0);
        FEphemeralKey = ephemeralKeyRef[0];
        byte[][] cekMacRef = {FCEKMAC};
        SBUtils.setLength(cekMacRef, 0);
        FCEKMAC = cekMacRef[0];
    }
    
    @Override
    protected void adjustContextProps(TElCPParameters Params) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError
    {
        // The base class's properties go in first. After them, this class always adds the hash
        // algorithm OID derived from FHashAlg.
        super.adjustContextProps(Params);
        Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM),
        		SBConstants.getOIDByHashAlgorithm(FHashAlg), (byte)0);
        // Each of UKM, ephemeral key and CEK MAC is added only when it is non-null with at least
        // one byte, in that order. Example: after reset only the hash property is added; after
        // setUKM with 8 bytes, a UKM property follows it.
        if (((FUKM != null)?FUKM.length:0) > 0)
        
        {
            Params.add( TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_UKM),
            		FUKM, (byte)0);
        }
        
        if (((FEphemeralKey != null)?FEphemeralKey.length:0) > 0)
            Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_EPHEMERAL_KEY),
            		FEphemeralKey, (byte)0);
        if (((FCEKMAC != null)?FCEKMAC.length:0) > 0)
            Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_CEK_MAC),
            		FCEKMAC, (byte)0);
    }
    
    @Override
    protected void saveContextProps() throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError
    {
        // Reads the three properties from FContext with null as the default and passes each
        // through SBUtils.cloneArray. FContext must still be open, which is why encryptFinal calls
        // this before releasing it.
        super.saveContextProps();
        FUKM = SBUtils.cloneArray(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_UKM),null));
        FEphemeralKey = SBUtils.cloneArray(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_EPHEMERAL_KEY),null));
        FCEKMAC = SBUtils.cloneArray(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_CEK_MAC),null));
    }
    
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte []  OID)
    {
        // Converts the OID to an algorithm code with SBConstants.getAlgorithmByOID(OID, false),
        // then checks that code through the class-based isAlgorithmSupported.
        return isAlgorithmSupported(c, SBConstants.getAlgorithmByOID(OID, false));
    }
    
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int Alg)
    {
        // Accepts exactly three codes: 26, 24 and 29706. The last is the code the constructors and
        // initialize use when none is given.
        return Alg == 26 || Alg == 24 || Alg == 29706;
    }

    protected static String getName__fpcvirtualclassmethod__(Class<?> c) {
        // Class-level display name returned for this implementation.
        return "GOST R 34.10-2001";
    }
    
    protected static String getDescription__fpcvirtualclassmethod__(Class<?> c) {
        // Class-level description text; this method does not check the algorithm code.
        return "Implements GOST 34.10-2001 digital signature and key derivation operations.";
    }
    
    public TElGOST2001PublicKeyCrypto(byte [] OID, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
    {
        // Each constructor only delegates to the initialize overload that takes the same
        // arguments.
        initialize(OID, CryptoProvider);
    }
    
    /**
     * Declares no checked exception, because initialize(int, provider) rethrows an
     * unsupported-algorithm error without declaring it.
     */
    public TElGOST2001PublicKeyCrypto(int Alg, TElCustomCryptoProvider CryptoProvider)
    {
        initialize(Alg, CryptoProvider);
    }
    
    public TElGOST2001PublicKeyCrypto(TElCustomCryptoProvider CryptoProvider)
    {
        // Defaults to algorithm code 29706, which isAlgorithmSupported accepts.
        initialize(29706, CryptoProvider);
    }
    
    public TElGOST2001PublicKeyCrypto(byte [] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
    {
        initialize(OID, Manager, CryptoProvider);
    }
    
    public TElGOST2001PublicKeyCrypto(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
    {
        initialize(Alg, Manager, CryptoProvider);
    }
    
    public TElGOST2001PublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
    {
        initialize(29706, Manager, CryptoProvider);
    }
    
    /**
     * Uses no particular provider and passes null down to initialize.
     */
    public TElGOST2001PublicKeyCrypto()
    {
        initialize((TElCustomCryptoProvider)null);
    }
    
    @Override
    protected void initialize(byte [] OID, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
    {
        // Base initialization runs first, so it has already happened when the OID check throws.
        // FHashAlg is set to 28940 only after the check passes.
        super.initialize(CryptoProvider);
        if (!isAlgorithmSupported((Class) getClass(), OID))
            throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
        FHashAlg = 28940;
    }
    
    @Override
    protected void initialize(int Alg, TElCustomCryptoProvider CryptoProvider)
    {
        // Follows the same steps as the OID form, but any Throwable, including the checked
        // EElPublicKeyCryptoError, leaves through rethrow without a throws clause.
        try {
        super.initialize(CryptoProvider);
        if (!isAlgorithmSupported((Class) getClass(), Alg))
            throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
        FHashAlg = 28940;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
    
    @Override
    protected void initialize( TElCustomCryptoProvider CryptoProvider)
    {
        // Supplies the default algorithm code 29706.
        initialize(29706, CryptoProvider);
    }
    
    @Override
    protected void initialize(byte [] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
    {
        // This manager-aware variant gives the base class both Manager and CryptoProvider, then
        // applies the same OID check and hash default.
        super.initialize(Manager, CryptoProvider);
        if (!isAlgorithmSupported((Class) getClass(), OID))
            throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
        FHashAlg = 28940;
    }
    
    @Override
    protected void initialize(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)  throws EElPublicKeyCryptoError
    {
        // Follows the same order as the OID version: base initialization with Manager, then the
        // algorithm check, then the default FHashAlg.
        super.initialize(Manager, CryptoProvider);
        if (!isAlgorithmSupported((Class) getClass(), Alg))
            throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
        FHashAlg = 28940;
    }
    
    @Override
    protected void initialize(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws  EElPublicKeyCryptoError
    {
        // Defaults to code 29706 with the given manager and provider.
        initialize(29706, Manager, CryptoProvider);
    }
    
    @Override
    public void Destroy()
    {
        // Adds nothing to base destruction; no field of this class is cleared here.
        super.Destroy();
    }
    
    // Class-based factories; each dispatches to the matching create__fpcvirtualclassmethod__ of the given class
    
	public static TElGOST2001PublicKeyCrypto create(Class<?> c) {
		// pv starts empty and receives a copy of a proc var bound by name to c's
		// create__fpcvirtualclassmethod__ that takes a Class argument. invoke then calls it and
		// casts the result.
		CreateNoArgProcVar pv = new CreateNoArgProcVar();
		new CreateNoArgProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(pv);
		return pv.invoke();
	}

	public static TElGOST2001PublicKeyCrypto create(Class<?> c, int Alg,
			TElCustomCryptoProvider CryptoProvider) {
		CreateByAlgProcVar pv = new CreateByAlgProcVar();
		// The listed parameter types name the overload of create__fpcvirtualclassmethod__ meant
		// here, the one taking an algorithm code and a provider.
		new CreateByAlgProcVar(c, "create__fpcvirtualclassmethod__",
				new Class[] {Class.class, int.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(Alg, CryptoProvider);
	}

	public static TElGOST2001PublicKeyCrypto create(Class<?> c, int Alg,
			TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		CreateByAlgManagerProcVar pv = new CreateByAlgManagerProcVar();
		// Binds the overload that takes an algorithm code, a manager and a provider, and passes
		// the three arguments on in that order.
		new CreateByAlgManagerProcVar(c, "create__fpcvirtualclassmethod__",
				new Class[] {Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})
				.fpcDeepCopy(pv);
		return pv.invoke(Alg, Manager, CryptoProvider);
	}

	public static TElGOST2001PublicKeyCrypto create(Class<?> c,
			TElCustomCryptoProvider CryptoProvider) {
		CreateByProviderProcVar pv = new CreateByProviderProcVar();
		// Binds the overload that takes only a provider; the resulting instance uses algorithm
		// code 29706.
		new CreateByProviderProcVar(c, "create__fpcvirtualclassmethod__",
				new Class[] {Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(CryptoProvider);
	}

	public static TElGOST2001PublicKeyCrypto create(Class<?> c,
			TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		CreateByManagerProcVar pv = new CreateByManagerProcVar();
		// Binds the overload that takes a manager and a provider.
		new CreateByManagerProcVar(c, "create__fpcvirtualclassmethod__",
				new Class[] {Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})
				.fpcDeepCopy(pv);
		return pv.invoke(Manager, CryptoProvider);
	}

	public static TElGOST2001PublicKeyCrypto create(Class<?> c, byte[] OID,
			TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
		CreateByOidProcVar pv = new CreateByOidProcVar();
		new CreateByOidProcVar(c, "create__fpcvirtualclassmethod__",
				new Class[] {Class.class, Class.forName("[B"), TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(OID, CryptoProvider);
	}

	public static TElGOST2001PublicKeyCrypto create(Class<?> c, byte[] OID,
			TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
			throws ClassNotFoundException {
		CreateByOidManagerProcVar pv = new CreateByOidManagerProcVar();
		// Uses the same "[B" lookup for the OID parameter, followed by the manager and provider
		// types.
		new CreateByOidManagerProcVar(c, "create__fpcvirtualclassmethod__",
				new Class[] {Class.class, Class.forName("[B"), TElCustomCryptoProviderManager.class,
				TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(OID, Manager, CryptoProvider);
	}

	public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c) {
		// c is not consulted; this always builds a TElGOST2001PublicKeyCrypto with the no-argument
		// constructor.
		return new TElGOST2001PublicKeyCrypto();
	}

	public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c,
			int Alg, TElCustomCryptoProvider CryptoProvider) {
		// Like the other overloads, this ignores c and calls the constructor that matches the
		// arguments.
		return new TElGOST2001PublicKeyCrypto(Alg, CryptoProvider);
	}

	public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c,
			int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
			throws EElPublicKeyCryptoError {
		// An unsupported Alg surfaces here as EElPublicKeyCryptoError from initialize.
		return new TElGOST2001PublicKeyCrypto(Alg, Manager, CryptoProvider);
	}

	public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c,
			TElCustomCryptoProvider CryptoProvider) {
		return new TElGOST2001PublicKeyCrypto(CryptoProvider);
	}

	public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c,
			TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
			throws EElPublicKeyCryptoError {
		return new TElGOST2001PublicKeyCrypto(Manager, CryptoProvider);
	}

	public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c,
			byte[] OID, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError {
		// An OID that does not resolve to an accepted code throws from initialize.
		return new TElGOST2001PublicKeyCrypto(OID, CryptoProvider);
	}

	public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c,
			byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
			throws EElPublicKeyCryptoError {
		return new TElGOST2001PublicKeyCrypto(OID, Manager, CryptoProvider);
	}

	/**
	 * Has an empty body.
	 */
	public static void fpc_init_typed_consts_helper() {}
	
	/* Class-based member access */
	protected static String getDescription(Class<?> c) {
		// Static methods with these signatures hide the TElPublicKeyCrypto versions rather than
		// override them; each forwards to the base class's class-based lookup with c.
		return TElPublicKeyCrypto.getDescription(c);
	}
	
	protected static String getName(Class<?> c){
		return TElPublicKeyCrypto.getName(c);
	}

	protected static boolean isAlgorithmSupported(Class<?> c, int Alg) {
		// Called by the OID variant above and by the initialize overloads, which pass getClass()
		// as c.
		return TElPublicKeyCrypto.isAlgorithmSupported(c, Alg);
	}
	
	protected static boolean isAlgorithmSupported(Class<?> c, byte []  OID) {
		return TElPublicKeyCrypto.isAlgorithmSupported(c, OID);
	}

	public byte [] getCEKMAC()
	{  
	    // Returns the stored array itself, which may be null or empty after reset. Changing its
	    // contents changes what the next adjustContextProps sends.
	    return FCEKMAC;
	}
	
	public byte[] getEphemeralKey()
	{
		// Returns the stored array itself. After encryption it holds the context's value, read by
		// saveContextProps.
		return FEphemeralKey;
	}

	public byte[] getUKM()
	{
		// Returns the stored array itself; its state is the same as for getEphemeralKey.
		return FUKM;
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased, so the original Throwable is thrown as is. The
		// RuntimeException return type only lets callers write throw rethrow(x), so the compiler
		// treats that path as ending.
		throw (T) thrown;
	}

	/**
	 * Callable wrapper around a create method that takes an OID and a provider. The empty
	 * constructor makes the target that fpcDeepCopy fills; the other two bind either by instance,
	 * method name and argument types, or by a TMethod.
	 */
	private static final class CreateByOidProcVar extends FpcBaseProcVarType
	{

		public CreateByOidProcVar()
		{
		}

        public CreateByOidProcVar(Object inst, String methodName, Class[] argTypes)
        {
			super(inst, methodName, argTypes);
		}

		public CreateByOidProcVar(TMethod meth)
        {
			super(meth);
		}

		public final TElGOST2001PublicKeyCrypto invoke(byte[] OID,
				TElCustomCryptoProvider CryptoProvider)
		{
			// Arguments are passed as an Object array in declared order, and the untyped result is
			// cast back to TElGOST2001PublicKeyCrypto.
			TElGOST2001PublicKeyCrypto result = (TElGOST2001PublicKeyCrypto) invokeObjectFunc(new Object[] {OID, CryptoProvider});
			return result;
		}
	}

	/**
	 * Has the same shape as CreateByOidProcVar but binds an algorithm code and a provider.
	 */
	private static final class CreateByAlgProcVar extends FpcBaseProcVarType
	{

		public CreateByAlgProcVar()
		{
		}

        public CreateByAlgProcVar(Object inst, String methodName, Class[] argTypes)
        {
			super(inst, methodName, argTypes);
		}

		public CreateByAlgProcVar(TMethod meth)
        {
			super(meth);
		}

		public final TElGOST2001PublicKeyCrypto invoke(int Alg,
				TElCustomCryptoProvider CryptoProvider)
		{
			// Alg is autoboxed to Integer when it is placed in the argument array.
			TElGOST2001PublicKeyCrypto result = (TElGOST2001PublicKeyCrypto) invokeObjectFunc(new Object[] {Alg, CryptoProvider});
			return result;
		}
	}

	/**
	 * Wrapper for the provider-only create overload.
	 */
	private static final class CreateByProviderProcVar extends FpcBaseProcVarType
	{

		public CreateByProviderProcVar()
		{
		}

        public CreateByProviderProcVar(Object inst, String methodName, Class[] argTypes)
        {
			super(inst, methodName, argTypes);
		}

		public CreateByProviderProcVar(TMethod meth)
        {
			super(meth);
		}

		public final TElGOST2001PublicKeyCrypto invoke(
				TElCustomCryptoProvider CryptoProvider)
		{
			TElGOST2001PublicKeyCrypto result = (TElGOST2001PublicKeyCrypto) invokeObjectFunc(new Object[] {CryptoProvider});
			return result;
		}
	}

	/**
	 * Wrapper for the overload taking an OID, a manager and a provider.
	 */
	private static final class CreateByOidManagerProcVar extends FpcBaseProcVarType
	{

		public CreateByOidManagerProcVar()
		{
		}

        public CreateByOidManagerProcVar(Object inst, String methodName, Class[] argTypes)
        {
			super(inst, methodName, argTypes);
		}

		public CreateByOidManagerProcVar(TMethod meth)
        {
			super(meth);
		}

		public final TElGOST2001PublicKeyCrypto invoke(byte[] OID,
				TElCustomCryptoProviderManager Manager,
				TElCustomCryptoProvider CryptoProvider)
		{
			TElGOST2001PublicKeyCrypto result = (TElGOST2001PublicKeyCrypto) invokeObjectFunc(new Object[] {OID, Manager, CryptoProvider});
			return result;
		}
	}

	/**
	 * Wrapper for the overload taking an algorithm code, a manager and a provider.
	 */
	private static final class CreateByAlgManagerProcVar extends FpcBaseProcVarType
	{

		public CreateByAlgManagerProcVar()
		{
		}

        public CreateByAlgManagerProcVar(Object inst, String methodName, Class[] argTypes)
        {
			super(inst, methodName, argTypes);
		}

		public CreateByAlgManagerProcVar(TMethod meth)
        {
			super(meth);
		}

		public final TElGOST2001PublicKeyCrypto invoke(int Alg,
				TElCustomCryptoProviderManager Manager,
				TElCustomCryptoProvider CryptoProvider)
		{
			// Alg is autoboxed, and the three values keep the order of the bound method's
			// parameters after the Class argument.
			TElGOST2001PublicKeyCrypto result = (TElGOST2001PublicKeyCrypto) invokeObjectFunc(new Object[] {Alg, Manager, CryptoProvider});
			return result;
		}
	}

	/**
	 * Wrapper for the overload taking a manager and a provider.
	 */
	private static final class CreateByManagerProcVar extends FpcBaseProcVarType
	{

		public CreateByManagerProcVar()
		{
		}

        public CreateByManagerProcVar(Object inst, String methodName, Class[] argTypes)
        {
			super(inst, methodName, argTypes);
		}

		public CreateByManagerProcVar(TMethod meth)
        {
			super(meth);
		}

		public final TElGOST2001PublicKeyCrypto invoke(
				TElCustomCryptoProviderManager Manager,
				TElCustomCryptoProvider CryptoProvider)
		{
			TElGOST2001PublicKeyCrypto result = (TElGOST2001PublicKeyCrypto) invokeObjectFunc(new Object[] {Manager, CryptoProvider});
			return result;
		}
	}

    /**
     * Wrapper for the create overload whose only parameter is the class.
     */
    private static final class CreateNoArgProcVar extends FpcBaseProcVarType
    {

		public CreateNoArgProcVar()
		{
		}

        public CreateNoArgProcVar(Object inst, String methodName, Class[] argTypes)
        {
			super(inst, methodName, argTypes);
		}

		public CreateNoArgProcVar(TMethod meth)
        {
			super(meth);
		}

		public final TElGOST2001PublicKeyCrypto invoke()
        {
    		// Calls the bound method with an empty argument array and casts the returned object.
    		TElGOST2001PublicKeyCrypto result = (TElGOST2001PublicKeyCrypto) invokeObjectFunc(new Object[0]);
    		return result;
		}
    }
}
