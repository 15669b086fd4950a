package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;
import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** 
 * Base class for public key crypto key.
 */
public  class TElPublicKeyMaterial extends TElKeyMaterial
{
    protected TSBAsyncOperationFinishedEvent FOnAsyncOperationFinished = new TSBAsyncOperationFinishedEvent();
    protected TElCustomCryptoProvider FProvider;
    protected boolean FBusy;
    protected boolean FAsyncOperationFinished;
    protected boolean FAsyncOperationSucceeded;
    protected String FAsyncOperationError;
    protected TElThread FWorkingThread;
    protected TSBKeyStoreFormat FStoreFormat;
    protected TElCustomCryptoProviderManager FProviderManager;

    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Skips leading whitespace and checks whether the data starts with five dashes.
     */
    protected final boolean isPEM(byte[] Buffer, int Start, int Size) 
    {
        // Only tab, LF, CR and space are skipped; the first other byte decides the result. Empty
        // or all-whitespace input returns false.
        int Index = 0;
        Index = Start;
        boolean result = false;
        while ((Index < (Start + Size))) 
        {
            // The byte is masked with 0xFF so bytes above 127 are not negative and fall to the
            // default branch.
            switch (((int)(Buffer[Index] & 0xFF) & 0xFFFF)) 
            {
                case 9:
                case 10:
                case 13:
                case 32:
                    break;
                default:
                    // At least one byte must follow the dash marker. With Start=0, Size=7 and "
                    // -----", Index is 2 and 7 > 2+5 is false, so the result is false.
                    result = ((Start + Size) > (Index + SBUtils.constLength(SBConstants.FiveDashesByteArray))) && SBUtils.compareMem(SBConstants.FiveDashesByteArray.Data, 0, Buffer, Index, SBUtils.constLength(SBConstants.FiveDashesByteArray));
                    return result;
            }
            
            Index++;
        }
        
        return result;
    }
    
    protected void internalGenerate(int Bits) throws ObnoRix.Base.EElCryptoProviderError, ObnoRix.Base.EElECError, ObnoRix.Base.EElPublicKeyCryptoError, ObnoRix.Base.EElSymmetricCryptoError, ObnoRix.Base.EElUnicodeError, NoSuchFieldException
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    
    /** 
     * Assigns cryptographic key to this object.
     *            The external key's contents are <b>cloned</b> before assignment, so modifying the key or freeing it does not
     *            affect the key material object.
     *         
     * @param Key A cryptographic key to assign to the object.
     * @see TElCustomCryptoKey
     */
    @Override
    public void assignCryptoKey( TElCustomCryptoKey Key) throws ObnoRix.Base.EElBuiltInCryptoProviderError, ObnoRix.Base.EElCryptoKeyError, ObnoRix.Base.EElECError, ObnoRix.Base.EElJCECryptoProviderError, EElPKCS11CryptoProviderError
    {
        // The old key is released through the provider that owns it before the provider reference
        // is replaced. If FProvider is null, the old key is not released here.
        if (FProvider != null && FKey != null)
        {
            TElCustomCryptoKey[] keys = new TElCustomCryptoKey[1];
            keys[0] = FKey;
            FProvider.releaseKey(keys);
            FKey = keys[0];
        }

        // The key is cloned by its own provider, and FProvider is switched to that provider so
        // later releases go to the owner of the clone. A null Key throws here.
        FKey = Key.getCryptoProvider().cloneKey(Key);
        FProvider = Key.getCryptoProvider();
    }
    
    /** 
     * Generates a new key. Does nothing while an asynchronous operation is pending.
     *         
     * @param Bits Key's length in bits.
     */
    @Override
    public void generate(int Bits) throws EElCryptoProviderError, EElECError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, NoSuchFieldException
    {
        // Unlike beginGenerate, this returns silently while an asynchronous generation is running.
        if (FBusy)
            return;
        
        internalGenerate(Bits);
    }
    
    /** 
     * Begins generating a new key (sets up the working thread).
     * 
     * @param Bits No of bits.
     */
    public final void beginGenerate(int Bits) throws EElPublicKeyCryptoError
    {
        if (FBusy)
            throw new ObnoRix.Base.EElPublicKeyCryptoError("Async operation pending");
        
        // Flags are reset before the thread starts, so endGenerate waits for this run and not a
        // previous one. FBusy is set first so concurrent generate or prepare calls see the pending
        // state.
        FAsyncOperationFinished = false;
        FAsyncOperationSucceeded = false;
        FBusy = true;
        FWorkingThread = new TElPublicKeyMaterialWorkingThread(this);
        ((TElPublicKeyMaterialWorkingThread) FWorkingThread).setBits(Bits);
        // The thread frees itself; onThreadTerminate clears FWorkingThread, so the reference must
        // not be used after completion.
        FWorkingThread.setFreeOnTerminate(true);
        FWorkingThread.resume();
    }
    
    /** 
     * Waits for the asynchronous generate operation to complete.
     */
    public final void endGenerate() throws EElPublicKeyCryptoError
    {
        if (!FBusy)
            throw new ObnoRix.Base.EElPublicKeyCryptoError("No async operation pending");
        
        // Polls every 50 ms with no timeout until onThreadTerminate sets the finished flag.
        while (!FAsyncOperationFinished)
        {
            ObnoRix.Base.SBThreading.sleep(50);
        }
        // FBusy is cleared before the success check, so a failed run still allows a new operation.
        // The worker's error text stays in FAsyncOperationError and is not part of the exception.
        FBusy = false;
        
        if (!FAsyncOperationSucceeded)
            throw new ObnoRix.Base.EElPublicKeyCryptoError("Async operation failed");

    }
    
    /** 
     * Cancels the current asynchronous operation.
     */
    public final void cancelAsyncOperation() throws InterruptedException
    {
        // With no worker thread, cancellation is delegated to the key's own preparation, so FKey
        // must be non-null on this path.
        if (!FBusy || FWorkingThread == null)
            FKey.cancelPreparation();
        else
        {
            // terminate only requests a stop; the loop below waits until onThreadTerminate reports
            // completion.
            FWorkingThread.terminate();
            while (!FAsyncOperationFinished)
            {
                ObnoRix.Base.SBThreading.sleep(50);
            }
        }
        FBusy = false;
    }
    
    /** 
     * Prepares key for encryption operations.
     * 
     * @param MultiUse Indicates whether the key may be used for several times.
     */
    public void prepareForEncryption(boolean MultiUse) throws ObnoRix.Base.EElBuiltInCryptoProviderError, ObnoRix.Base.EElJCECryptoProviderError, ObnoRix.Base.EElPublicKeyCryptoError, EElPKCS11CryptoProviderError
    {
        // Refused while an asynchronous operation is pending because the worker thread uses the
        // same key.
        if (FBusy)
            throw new ObnoRix.Base.EElPublicKeyCryptoError("Async operation pending");
        
        FKey.prepareForEncryption(MultiUse);
    }
    
    /** 
     * Prepares key for signing operations.
     * 
     * @param MultiUse Indicates whether the key may be used for several times.
     */
    public void prepareForSigning(boolean MultiUse) throws ObnoRix.Base.EElBuiltInCryptoProviderError, ObnoRix.Base.EElJCECryptoProviderError, ObnoRix.Base.EElPublicKeyCryptoError, EElPKCS11CryptoProviderError
    {
        if (FBusy)
            throw new ObnoRix.Base.EElPublicKeyCryptoError("Async operation pending");
        
        FKey.prepareForSigning(MultiUse);
    }
    
    protected final void onThreadTerminate(TObject Sender)
    {
        // Success and error are read from the worker before the reference is dropped below.
        FAsyncOperationSucceeded = (boolean) ((TElPublicKeyMaterialWorkingThread) FWorkingThread).getSuccess();
        FAsyncOperationError = (String) ((TElPublicKeyMaterialWorkingThread) FWorkingThread).getErrorMessage();
        
        // Set after the result fields, so a poller that sees true also sees the final success
        // value.
        FAsyncOperationFinished = true;
        FWorkingThread = null;
        
        // The handler runs after the finished flag is set, so it may call endGenerate itself.
        if (FOnAsyncOperationFinished.method.code != null)
            FOnAsyncOperationFinished.invoke(this, FAsyncOperationSucceeded);
    }
    
    /** 
     * Loads public key in a crypt format from a buffer.
     *           This method can be overridden by derived classes; the base implementation always fails.
     * 
     * @param Buffer Buffer.
     * @param Index Offset in 'Buffer' where cryptographic data starts.
     * @param Size No of bytes in 'Buffer' after, and including, 'Index' offset.
     */
    public void loadPublic(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElJCECryptoProviderError, EElPublicKeyCryptoError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    
    /** 
     * Loads secret key in a crypt format from a buffer.
     *           This method can be overridden by derived classes; the base implementation always fails.
     * 
     * @param Buffer Buffer.
     * @param Index Offset in 'Buffer' where cryptographic data starts.
     * @param Size No of bytes in 'Buffer' after, and including, 'Index' offset.
     */
    public void loadSecret(byte[] Buffer, int Index, int Size)
    {
        try
        {
            // The checked exception is thrown through rethrow because this signature declares
            // none.
            throw new EElPublicKeyCryptoError("Unsupported operation");
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    /** 
     * Serializes public key to binary buffer, in a crypt format.
     *           This method can be overridden by derived classes; the base implementation always fails.
     * 
     * @param Buffer Crypt format key buffer.
     * @param Index Offset in 'Buffer' where cryptographic data should start.
     * @param Size Initially contains buffer size. After the operation it gets actual key length.
     */
    public void savePublic(byte[] Buffer, int Index, TSBInteger Size) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    
    /** 
     * Serializes full key (pubkey and secret key) to binary buffer, in a crypt format.
     *           This method can be overridden by derived classes; the base implementation always fails.
     * 
     * @param Buffer Output buffer.
     * @param Index Offset in 'Buffer' where cryptographic data should start.
     * @param Size Initially contains buffer size. After the operation it gets actual key length.
     */
    public void saveSecret(byte[] Buffer, int Index, TSBInteger Size) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    
    /** 
     * Loads key parameters from a TElAlgorithmIdentifier.
     *           This method can be overridden by derived classes; the base implementation always fails.
     * 
     * @param AlgorithmIdentifier Partially filled algorithm identifier.
     */
    public void loadParameters(TElAlgorithmIdentifier AlgorithmIdentifier) throws EElPublicKeyCryptoError
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    
    /** 
     * Saves key parameters to a TElAlgorithmIdentifier.
     *           This method can be overridden by derived classes; the base implementation always fails.
     * 
     * @param AlgorithmIdentifier Partially filled algorithm identifier.
     */
    public void saveParameters(TElAlgorithmIdentifier AlgorithmIdentifier) throws EElPublicKeyCryptoError
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    
    /** 
     * Loads a public key in crypt format from a stream.
     * 
     * @param Stream Stream containing the key in crypt format.
     * @param Count No of bytes to read from 'Stream'.
     */
    public final void loadPublic(InputStream Stream, int Count) throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElJCECryptoProviderError, EElPublicKeyCryptoError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
    {
        byte[] Buf = SBUtils.streamToBuffer(Stream, Count);
        // A null buffer from the stream is passed on as size 0.
        loadPublic(Buf, 0, (Buf != null) ? (Buf.length) : (0));
    }
    
    /** 
     * Loads full key (private and public) in crypt format from a stream.
     * 
     * @param Stream Stream containing private key in crypt format.
     * @param Count No of bytes to read from 'Stream'.
     */
    public final void loadSecret(InputStream Stream, int Count)
    {
        // The buffer holding secret key bytes is passed to releaseArray in the finally block, even
        // when loading throws.
        byte[] Buf = new byte[0];
        try
        {
            Buf = SBUtils.streamToBuffer(Stream, Count);
            loadSecret(Buf, 0, (Buf != null) ? (Buf.length) : (0));
        }
        finally
        {
            byte[][] released = new byte[1][];
            released[0] = Buf;
            SBUtils.releaseArray(released, true);
            Buf = released[0];
        }

    }
    
    /** 
     * Serializes current public key to a stream, in crypt format.
     * 
     * @param Stream Stream to write the crypt format data to.
     */
    public void savePublic(OutputStream Stream) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
    {
        TSBInteger Size = new TSBInteger();
        byte[] Buf = new byte[0];
        
        // first call obtains the required size
        TSBInteger.assign(0).fpcDeepCopy(Size);
        // First pass: an empty buffer with Size 0 lets the overriding savePublic report the
        // required length in Size.
        savePublic(Buf, 0, Size);
        
        byte[][] released = new byte[1][];
        released[0] = Buf;
        SBUtils.setLength(released, TSBInteger.assign(Size));
        Buf = released[0];
        // Second pass fills the resized buffer. Only Size bytes are written, so if the first pass
        // reports 270 and the second sets 268, 268 bytes reach the stream.
        savePublic(Buf, 0, Size);
        Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, (int) TSBInteger.assign(Size));
    }
    
    /** 
     * Serializes full key (public and private) to a stream, in crypt format.
     * 
     * @param Stream Stream to write the crypt format data to.
     */
    public void saveSecret(OutputStream Stream) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
    {
        TSBInteger Size = new TSBInteger();
        byte[] Buf = new byte[0];

        // first call obtains the required size
        TSBInteger.assign(0).fpcDeepCopy(Size);
        // First pass obtains the required length in Size; the second pass below fills the resized
        // buffer.
        saveSecret(Buf, 0, Size);
        
        byte[][] resized = new byte[1][];
        resized[0] = Buf;
        SBUtils.setLength(resized, TSBInteger.assign(Size));
        Buf = resized[0];
        saveSecret(Buf, 0, Size);
        Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, (int) TSBInteger.assign(Size));

        // The serialized secret key buffer is released after it has been written.
        byte[][] released = new byte[1][];
        released[0] = Buf;
        SBUtils.releaseArray(released, true);
        Buf = released[0];
    }
    
    /** 
     * Writes a key to a stream in crypt format.
     *           Saves the secret key if present, otherwise the public key.
     * 
     * @param Stream Stream to write the crypt format key to.
     */
    @Override
    public  void save(OutputStream Stream) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
    {
        // Chooses the secret form whenever the key holds a secret part, otherwise the public form.
        if (!(getSecretKey()))
            savePublic(Stream);
        else
            saveSecret(Stream);

    }
    
    /** 
     * Loads a key from a stream in crypt format.
     *           Tries to load a secret key first and falls back to a public key.
     * 
     * @param Stream Stream with crypt format key.
     * @param Count No of bytes to read from stream.
     */
    @Override
    public  void load(InputStream Stream, int Count) throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElJCECryptoProviderError, EElPublicKeyCryptoError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
    {
        // The stream is read once into a buffer, so both load attempts below parse the same bytes.
        byte[] Tmp = SBUtils.streamToBuffer(Stream, Count);
        boolean B = true;
        try
        {
            loadSecret(Tmp, 0, (Tmp != null) ? (Tmp.length) : (0));
        }
        catch (Throwable e)
        {
            // Any failure of loadSecret is discarded; only an exception from loadPublic reaches
            // the caller.
            B = false;
        }

        if (!B)
            loadPublic(Tmp, 0, (Tmp != null) ? (Tmp.length) : (0));

    }
    
    /** 
     * Loads the current public key from an XML string.
     * 
     * @param Str XML string containing the key.
     */
    public void loadFromXML(String Str) throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElJCECryptoProviderError, EElPublicKeyCryptoError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    
    /** 
     * Writes the current key to an XML string.
     *           The base implementation always fails.
     * 
     * @param IncludePrivateKey Specifies whether the result XML string must include the private key part.
     * @return A new XML string.
     */
    public String saveToXML(boolean IncludePrivateKey) throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElJCECryptoProviderError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    
    /** 
     * Indicates if the key object contains valid key.
     * 
     * @return True if the object contains valid key. 
     */
    @Override
    public boolean getValid()
    {
        // The base class never holds a valid key; subclasses override this.
        return false;
    }
    
    protected final boolean getIsPublicKey()
    {
        // A missing key counts as not public.
        return (FKey == null) ? (false) : (FKey.getIsPublic());
    }
    
    protected final boolean getIsSecretKey()
    {
        return (FKey == null) ? (false) : (FKey.getIsSecret());
    }
    
    
    /**
     * Cloning is prohibited. Calling it raises an exception.
     */
    @Override
    public  Object clone()
    {
        try
        {
            throw new EElPublicKeyCryptoError("Unsupported operation");
        }
        catch (Throwable e)
        {
            // Cloning always fails; the checked exception is thrown through rethrow.
            throw rethrow(e);
        }
    }
    
    /** 
     * Comparison is not supported by the base class; calling it raises an exception.
     * 
     * @param Source 
     * @param PublicOnly 
     */
    @Override
    public boolean equals( TElKeyMaterial Source, boolean PublicOnly) throws EElCryptoProviderError, EElPublicKeyCryptoError
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }
    
    @Override
    public boolean getExportable()
    {
        // A missing key counts as not exportable.
        return (FKey == null) ? (false) : (FKey.getIsExportable());
    }
    
    /** 
     * Clears the secret key data. Does nothing in the base class.
     */
    public void clearSecret(){
    

    
    }
    
    /** 
     * Clears public key data. Does nothing in the base class.
     */
    public void clearPublic() throws EElCryptoKeyError
    {
        return;
    }
    
    /** 
     * Deletes the content of the key object (clears the public and secret key data).
     */
    public final void clear() throws EElCryptoKeyError
    {
        // Public data is cleared before secret data.
        clearPublic();
        clearSecret();
    }
    
    /** 
     * A native Java KeyPair.
     * 
     */
    public final KeyPair getKeyPair()
    {
        // Only JCE-backed keys expose a KeyPair; any other key type returns null.
        if (!(FKey instanceof TElJCECryptoKey))
            return null;
        return (KeyPair) (new KeyPair(((PublicKey) ((TElJCECryptoKey) FKey).getPublicKey()),
            ((PrivateKey) ((TElJCECryptoKey) FKey).getSecretKey())));
    }
    
    public final void setKeyPair(KeyPair Value)
    {
        // Ignored for non-JCE keys. A null Value throws for JCE keys.
        if (FKey instanceof TElJCECryptoKey)
        {
            ((TElJCECryptoKey) FKey).setPublicKey(Value.getPublic());
            ((TElJCECryptoKey) FKey).setSecretKey(Value.getPrivate());
        }
    }
    
    public final SecretKey getSymmetricKey()
    {
        // Only JCE-backed keys expose a SecretKey; any other key type returns null.
        if (!(FKey instanceof TElJCECryptoKey))
            return null;
        return (SecretKey) (((SecretKey) ((TElJCECryptoKey) FKey).getSecretKey()));
    }
    
    public final void setSymmetricKey(SecretKey Value)
    {
        if (FKey instanceof TElJCECryptoKey)
            ((TElJCECryptoKey) FKey).setSecretKey(Value);
    }
    
    /** 
     * A handle to the corresponding PKCS11's object.
     * 
     */
    public final long getKeyHandle()
    {
        // The handle is stored as a key property and decoded as a 64-bit value. FKey must be
        // non-null.
        return (long) (ObnoRix.Base.SBCryptoProvUtils.getInt64PropFromBuffer(FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBUtils.emptyArray()), 0));
    }
    
    public final void setKeyHandle(long Value)
    {
        // The handle is encoded into a 64-bit buffer and stored as a key property.
        FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(Value));
    }
    
    /** 
     * A handle to the corresponding PKCS11's session.
     * 
     */
    public final long getSessionHandle()
    {
        return (long) (SBCryptoProvUtils.getInt64PropFromBuffer(FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE), SBUtils.emptyArray()), 0));
    }
    
    public final void setSessionHandle(long Value)
    {
        // Same encoding as setKeyHandle, under the session-handle property.
        FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE), SBCryptoProvUtils.getBufferFromInt64(Value));
    }
    
    /** 
     * This property indicates whether the last asynchronous operation has finished.
     * 
     */
    public boolean getAsyncOperationFinished()
    {
        boolean result = false;
        result = FAsyncOperationFinished;
        // Falls back to the key's own asynchronous state when no worker thread has reported
        // completion.
        if (!result)
            result = FKey.asyncOperationFinished();
        return result;
    }
    
    /**
     * The factory method is resolved by name and parameter types, so renaming or changing the
     * signature of create__fpcvirtualclassmethod__ breaks these create overloads.
     */
    public static TElPublicKeyMaterial create( Class<?> c)
    {
        CreateNoArgs pv = new CreateNoArgs();
        ((CreateNoArgs) new CreateNoArgs(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(pv);
        return ((CreateNoArgs) pv).invoke();
    }
    
    public static TElPublicKeyMaterial create( Class<?> c, TElCustomCryptoProvider Prov)
    {
        CreateOneArg pv = new CreateOneArg();
        ((CreateOneArg) new CreateOneArg(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class})).fpcDeepCopy(pv);
        return ((CreateOneArg) pv).invoke(Prov);
    }
    
    public static TElPublicKeyMaterial create( Class<?> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
    {
        CreateTwoArgs pv = new CreateTwoArgs();
        ((CreateTwoArgs) new CreateTwoArgs(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(pv);
        return ((CreateTwoArgs) pv).invoke(Manager, Prov);
    }
    
    public static TElPublicKeyMaterial create__fpcvirtualclassmethod__( Class<?> c)
    {
        TElPublicKeyMaterial result = null;
        // The class argument is ignored here; the base version always returns a plain
        // TElPublicKeyMaterial.
        result = new TElPublicKeyMaterial();
        return result;
    }
    
    public static TElPublicKeyMaterial create__fpcvirtualclassmethod__( Class<?> c, TElCustomCryptoProvider Prov)
    {
        TElPublicKeyMaterial result = null;
        result = new TElPublicKeyMaterial(Prov);
        return result;
    }
    
    public static TElPublicKeyMaterial create__fpcvirtualclassmethod__( Class<?> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
    {
        TElPublicKeyMaterial result = null;
        result = new TElPublicKeyMaterial(Manager, Prov);
        return result;
    }
    
    public static int getMaxPublicKeySize( Class<? extends TElPublicKeyMaterial> c, TElCustomCryptoProvider Prov)
    {
        // A null provider falls back to the default provider of the default manager.
        return (int) ((Prov == null) ? (SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider()) : (Prov)).getOptions().getMaxPublicKeySize();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    

    
    }

    public TElPublicKeyMaterial( TElCustomCryptoProvider Prov)
    {
        super();
        // FProviderManager is left null in this constructor.
        FProvider = (Prov == null) ? (SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider()) : (Prov);
        FKey = null;
        FBusy = false;
        FAsyncOperationFinished = false;
        FAsyncOperationSucceeded = false;
        ((TSBAsyncOperationFinishedEvent) new TSBAsyncOperationFinishedEvent()).fpcDeepCopy(FOnAsyncOperationFinished);
        FAsyncOperationError = "";
        FWorkingThread = null;
        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }

    public TElPublicKeyMaterial( TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
    {
        super();
        // The manager is defaulted only when no provider is given. With a provider and a null
        // manager, FProviderManager stays null.
        if (Prov == null)
        {
            if (Manager == null)
                Manager = SBCryptoProvManager.defaultCryptoProviderManager();
            Prov = Manager.getDefaultCryptoProvider();
        }
        FProvider = Prov;
        FProviderManager = Manager;
        FKey = null;
        FBusy = false;
        FAsyncOperationFinished = false;
        FAsyncOperationSucceeded = false;
        ((TSBAsyncOperationFinishedEvent) new TSBAsyncOperationFinishedEvent()).fpcDeepCopy(FOnAsyncOperationFinished);
        FAsyncOperationError = "";
        FWorkingThread = null;
        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }

    public TElPublicKeyMaterial()
    {
        super();
        TElCustomCryptoProvider Prov = SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider();
        FProvider = Prov;
        FKey = null;
        FBusy = false;
        FAsyncOperationFinished = false;
        FAsyncOperationSucceeded = false;
        ((TSBAsyncOperationFinishedEvent) new TSBAsyncOperationFinishedEvent()).fpcDeepCopy(FOnAsyncOperationFinished);
        FAsyncOperationError = "";
        FWorkingThread = null;
        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }
    
    @Override
    public void Destroy()
    {
        // The key is released through FProvider, so this must run before FProvider is cleared
        // below.
        if (FKey != null)
        {
            TElCustomCryptoKey[] keys = new TElCustomCryptoKey[1];
            keys[0] = FKey;
            FProvider.releaseKey(keys);
            FKey = keys[0];
        }
        FProvider = null;
        FProviderManager = null;
        FWorkingThread = null;
        super.Destroy();
    }
    
    public boolean getBusy()
    {
        return FBusy;
    }
    
    public TSBAsyncOperationFinishedEvent getOnAsyncOperationFinished()
    {
        // Returns a copy; changing it does not change the stored handler.
        TSBAsyncOperationFinishedEvent result = new TSBAsyncOperationFinishedEvent();
        FOnAsyncOperationFinished.fpcDeepCopy(result);
        return result;
    }
    
    public final void setOnAsyncOperationFinished( TSBAsyncOperationFinishedEvent value)
    {
        TSBAsyncOperationFinishedEvent Value = new TSBAsyncOperationFinishedEvent();
        value.fpcDeepCopy(Value);
        // A new handler is ignored while an operation is pending, so the handler the worker will
        // call cannot change mid-run.
        if (!FBusy)
            Value.fpcDeepCopy(FOnAsyncOperationFinished);
    }

    public final boolean getPublicKey() {
        return getIsPublicKey();
    }

    public final boolean getSecretKey() {
        return getIsSecretKey();
    }

    public TSBKeyStoreFormat getStoreFormat() {
        TSBKeyStoreFormat result;
        result = TSBKeyStoreFormat.ksfRaw;

        // The stored format replaces the default assigned just above.
        result = FStoreFormat;
        return result;
    }

    public void setStoreFormat( TSBKeyStoreFormat value) {
        FStoreFormat = value;
    }

    // throws a checked exception from a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // T is inferred as an unchecked type at the call sites. The RuntimeException return type
        // lets callers write "throw rethrow(e)", so the compiler sees the method end in a throw.
        throw (T) thrown;
    }

    /**
     * Typed wrapper that casts the reflectively invoked factory result to TElPublicKeyMaterial.
     */
    private static final class CreateOneArg extends FpcBaseProcVarType
    {
        public CreateOneArg()
        {
        }

        public CreateOneArg( Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateOneArg( TMethod meth)
        {
            super(meth);
        }

        public final TElPublicKeyMaterial invoke(TElCustomCryptoProvider Prov)
        {
            TElPublicKeyMaterial result;
            result = (TElPublicKeyMaterial) invokeObjectFunc(new Object[] {
                        Prov });
            return result;
        }
    }

    private static final class CreateNoArgs extends FpcBaseProcVarType
    {
        public CreateNoArgs()
        {
        }

        public CreateNoArgs( Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateNoArgs( TMethod meth)
        {
            super(meth);
        }

        public final TElPublicKeyMaterial invoke()
        {
            TElPublicKeyMaterial result;
            result = (TElPublicKeyMaterial) invokeObjectFunc(new Object[0]);
            return result;
        }
    }

    private static final class CreateTwoArgs extends FpcBaseProcVarType
    {
        public CreateTwoArgs()
        {
        }

        public CreateTwoArgs( Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateTwoArgs( TMethod meth)
        {
            super(meth);
        }

        public final TElPublicKeyMaterial invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
        {
            TElPublicKeyMaterial result;
            result = (TElPublicKeyMaterial) invokeObjectFunc(new Object[] {
                        Manager, Prov });
            return result;
        }
    }
}
