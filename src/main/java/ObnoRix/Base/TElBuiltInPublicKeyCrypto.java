/*
 * Runs public-key operations (encrypt, decrypt, sign, signDetached, verify, verifyDetached), each
 * in a buffer form and a stream form. Every entry point checks a capability getter and whether the
 * key is public or secret, clears the output state, asks for an output size estimate, then drives
 * an Init/Update/Final sequence of overridable hooks. In this class those hooks and getters throw
 * "Unsupported operation", so the work is left to subclasses. Hook output goes through
 * writeToOutput, either into the FOutput array or to FOutputStream, as FOutputIsStream selects.
 * Class-level create, getName, getDescription and isAlgorithmSupported wrap a method named by
 * string and typed by its parameters on a given Class, then invoke it.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInPublicKeyCrypto extends TObject 
{

    //  OPERATIONS
    //  --------------------------------------------------------------------
    protected TElCustomCryptoProvider FCryptoProvider;
    /**
     * Set to false by reset and prepareForOperation at the start of each operation.
     */
    protected boolean FFinished;
    /**
     * Output collected in buffer mode; writeToOutput appends to it, and the buffer-form encrypt,
     * decrypt and verify copy it to the caller.
     */
    protected byte[] FOutput;
    /**
     * When true, writeToOutput sends bytes to FOutputStream instead of growing FOutput; only the
     * stream-form entry points set it.
     */
    protected boolean FOutputIsStream;
    /**
     * Caller-supplied target in stream mode; Destroy and prepareForOperation only drop the
     * reference and never close the stream.
     */
    protected TElStream FOutputStream;
    //  --------------------------------------------------------------------
    //  KEYS
    //  --------------------------------------------------------------------
    protected boolean FInputIsHash;
    /**
     * Checked at each entry point: encrypt and verify require getIsPublic, while decrypt and sign
     * require getIsSecret. A null value makes every operation throw.
     */
    protected TElCustomCryptoKey FKeyMaterial;
    //  --------------------------------------------------------------------
    //  CONSTRUCTORS/DESTRUCTORS
    //  --------------------------------------------------------------------
    public TElBuiltInPublicKeyCrypto(int Alg) {

    }
    /**
     * Empty body; every field starts null or false.
     */
    public TElBuiltInPublicKeyCrypto() {

    }
    /**
     * Empty body; OID is not stored by this constructor.
     */
    public TElBuiltInPublicKeyCrypto(byte[] OID) {

    }

    /**
     * Releases the output array, drops the key, stream and provider references, and only then
     * calls super.Destroy so that the base teardown runs last.
     */
    public void Destroy() {
        // The one-element array stands in for a by-reference argument: the callee may put a
        // different array in slot 0, which is then copied back to the field. The same pattern
        // recurs below.
        byte[][] refFOutput = new byte[1][];
        system.fpc_initialize_array_dynarr(refFOutput, 0);
        refFOutput[0] = FOutput;
        SBUtils.releaseArray(refFOutput);
        FOutput = refFOutput[0];
        FKeyMaterial = null;
        FOutputStream = null;
        FCryptoProvider = null;
        super.Destroy();
    }
    /**
     * Reports lack of support by throwing rather than returning false, so every public entry point
     * of this class fails at its first check unless a subclass overrides this.
     */
    public boolean getSupportsEncryption() throws EElBuiltInCryptoProviderError{
        throw new EElBuiltInCryptoProviderError("Unsupported operation");
    }

    /**
     * Guards sign, signDetached, verify and verifyDetached; throwing here stops them before any
     * key check.
     */
    public boolean getSupportsSigning() throws EElBuiltInCryptoProviderError{
        throw new EElBuiltInCryptoProviderError("Unsupported operation");
    }

    /**
     * Detached is true when called from signDetached and false from sign.
     */
    public void signInit(boolean Detached) throws EElBuiltInCryptoProviderError{
        throw new EElBuiltInCryptoProviderError("Unsupported operation");
    }

    public void signUpdate(byte[] Buffer,  int Index,  int Size) throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError{
        throw new EElBuiltInCryptoProviderError("Unsupported operation");
    }

    /**
     * Unlike the other Final hooks, this one receives the caller's output array, start index and
     * capacity through holders, so an override can write the signature in place and report its
     * length in Size[0].
     */
    public void signFinal(byte[][] Buffer,  int StartIndex, int[] Size) throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElECError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError{
        throw new EElBuiltInCryptoProviderError("Unsupported operation");
    }

    public void encryptInit() throws EElBuiltInCryptoProviderError{
        throw new EElBuiltInCryptoProviderError("Unsupported operation");
    }

    public void encryptUpdate(byte[] Buffer,  int Index,  int Size) throws EElBuiltInCryptoProviderError{
        throw new EElBuiltInCryptoProviderError("Unsupported operation");
    }

    public void encryptFinal() throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError{
        throw new EElBuiltInCryptoProviderError("Unsupported operation");
    }

    public void decryptInit() throws EElBuiltInCryptoProviderError{
        throw new EElBuiltInCryptoProviderError("Unsupported operation");
    }

    public void decryptUpdate(byte[] Buffer,  int Index,  int Size) throws EElBuiltInCryptoProviderError{
        throw new EElBuiltInCryptoProviderError("Unsupported operation");
    }

    public void decryptFinal() throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElECError, EElHashFunctionError, EElJCECryptoProviderError, EElOIDError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError{
        throw new EElBuiltInCryptoProviderError("Unsupported operation");
    }

    /**
     * Signature, Index and SigSize matter only for detached verification; the attached verify
     * calls pass null, 0, 0.
     */
    public void verifyInit(boolean Detached,  byte[] Signature, int Index, int SigSize) throws EElBuiltInCryptoProviderError, EElCryptoProviderInvalidSignatureError, EElHashFunctionUnsupportedError{
        throw new EElBuiltInCryptoProviderError("Unsupported operation");
    }

    public void verifyUpdate(byte[] Buffer,  int Index,  int Size) throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError{
        throw new EElBuiltInCryptoProviderError("Unsupported operation");
    }

    /**
     * Its int result is returned unchanged by verify and verifyDetached.
     */
    public int verifyFinal() throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionUnsupportedError{
        throw new EElBuiltInCryptoProviderError("Unsupported operation");
    }

    /**
     * Stream-form entry points call this with a null InBuffer and index 0, so an override has to
     * accept a null buffer.
     */
    public long estimateOutputSize(byte[] InBuffer, long InIndex, long InSize, TSBBuiltInPublicKeyOperation Operation) throws EElBuiltInCryptoProviderError {
        throw new EElBuiltInCryptoProviderError("Unsupported operation");
    }

    /**
     * Size-only form: builds a zero-length array and forwards it with index 0. An override of the
     * four-argument form may therefore get InSize larger than the buffer it is handed.
     */
    public long estimateOutputSize(long InSize, TSBBuiltInPublicKeyOperation Operation) throws EElBuiltInCryptoProviderError{
        byte[] TmpBuf = new byte[0];
        byte[][] refTmpBuf = new byte[1][];
        system.fpc_initialize_array_dynarr(refTmpBuf, 0);
        refTmpBuf[0] = TmpBuf;
        SBUtils.setLength(refTmpBuf, 0);
        TmpBuf = refTmpBuf[0];
        return estimateOutputSize(TmpBuf, 0, InSize, Operation);
    }

    /**
     * Buffer mode reallocates FOutput to OldLen+Size and copies the new bytes after the old ones.
     * For example, 10 stored bytes plus Size 5 gives a 15-byte array with the new bytes at 10..14.
     * Stream mode writes straight to FOutputStream, which must be non-null by then.
     */
    protected void writeToOutput(byte[] Buffer,  int Index,  int Size){
        int OldLen = 0;
        if( !FOutputIsStream ){
            // A null FOutput counts as length 0, so the first write creates the array.
            OldLen = ((FOutput!= null) ? FOutput.length : 0);
            byte[][] refFOutput = new byte[1][];
            system.fpc_initialize_array_dynarr(refFOutput, 0);
            refFOutput[0] = FOutput;
            SBUtils.setLength(refFOutput, OldLen+Size);
            FOutput = refFOutput[0];
            SBUtils.sbMove(Buffer, Index, FOutput, OldLen, Size);
        }
        else
            FOutputStream.write(Buffer, Index, Size);
    }

    /**
     * Clears the output to an empty array, leaves stream mode and clears FFinished; it takes the
     * same steps as prepareForOperation.
     */
    protected void reset(){
        byte[][] refFOutput = new byte[1][];
        system.fpc_initialize_array_dynarr(refFOutput, 0);
        refFOutput[0] = FOutput;
        SBUtils.setLength(refFOutput, 0);
        FOutput = refFOutput[0];
        FOutputStream = null;
        FOutputIsStream = false;
        FFinished = false;
    }

    /**
     * Called before estimateOutputSize in every entry point except buffer-form verifyDetached. It
     * keeps bytes or a stream target left from an earlier operation from mixing into the current
     * one.
     */
    protected void prepareForOperation(){
        byte[][] refFOutput = new byte[1][];
        system.fpc_initialize_array_dynarr(refFOutput, 0);
        refFOutput[0] = FOutput;
        SBUtils.setLength(refFOutput, 0);
        FOutput = refFOutput[0];
        FOutputStream = null;
        FOutputIsStream = false;
        FFinished = false;
    }

    /**
     * Follows a size-query protocol on OutSize[0]. If it is at least the estimate, the operation
     * runs. If it is 0, the estimate is returned and nothing is encrypted. Otherwise "Buffer too
     * small" is thrown. With an estimate of 256: an input of 0 returns 256, 100 throws, and 300
     * runs and ends with the actual length in OutSize[0]. An estimate of 0 with OutSize 0 takes
     * the first branch and runs.
     */
    public final void encrypt(byte[] InBuffer,  int InIndex,  int InSize, byte[][] OutBuffer, int OutIndex, int[] OutSize) throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError{
        int Needed = 0;
        if( !getSupportsEncryption() ) throw new EElBuiltInCryptoProviderError("Unsupported operation");
        if( (FKeyMaterial == null) || !FKeyMaterial.getIsPublic() ) throw new EElBuiltInCryptoProviderError("Public key not found");
        prepareForOperation();
        // The long estimate is narrowed to int before it is compared with OutSize[0].
        Needed = (int)estimateOutputSize(InBuffer, InIndex, InSize, TSBBuiltInPublicKeyOperation.pkoEncrypt);
        if( OutSize[0] >= Needed ){
            encryptInit();
            try
            {
                encryptUpdate(InBuffer, InIndex, InSize);
            }
            
            finally
            {
                // Runs even when encryptUpdate throws, so the hook always gets its finalization.
                // If both throw, Java lets the exception from encryptFinal replace the earlier
                // one.
                encryptFinal();
            }
            // The hooks may have produced more than the caller's stated capacity; this stops the
            // copy below from running past OutSize[0].
            if( ((FOutput!= null) ? FOutput.length : 0) > OutSize[0] ) throw new EElBuiltInCryptoProviderError("Internal error");
            // OutSize[0] now holds the bytes actually produced, which may be less than the
            // estimate, and exactly that many are copied to OutBuffer[0] at OutIndex.
            OutSize[0] = ((FOutput!= null) ? FOutput.length : 0);
            SBUtils.sbMove(FOutput, 0,OutBuffer[0], OutIndex,OutSize[0]);
        }
        else if( OutSize[0] == 0 ) OutSize[0] = Needed;
        else throw new EElBuiltInCryptoProviderError("Buffer too small");
    }

    /**
     * Same flow and size protocol as the buffer encrypt, but it needs a secret key and estimates
     * with pkoDecrypt.
     */
    public final void decrypt(byte[] InBuffer,  int InIndex,  int InSize, byte[][] OutBuffer, int OutIndex, int[] OutSize) throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElECError, EElHashFunctionError, EElJCECryptoProviderError, EElOIDError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError{
        int Needed = 0;
        if( !getSupportsEncryption() ) throw new EElBuiltInCryptoProviderError("Unsupported operation");
        if( (FKeyMaterial == null) || !FKeyMaterial.getIsSecret() ) throw new EElBuiltInCryptoProviderError("Secret key not found");
        prepareForOperation();
        Needed = (int)estimateOutputSize(InBuffer, InIndex, InSize, TSBBuiltInPublicKeyOperation.pkoDecrypt);
        if( OutSize[0] >= Needed ){
            decryptInit();
            try
            {
                decryptUpdate(InBuffer, InIndex, InSize);
            }
            
            finally
            {
                decryptFinal();
            }
            if( ((FOutput!= null) ? FOutput.length : 0) > OutSize[0] ) throw new EElBuiltInCryptoProviderError("Internal error");
            OutSize[0] = ((FOutput!= null) ? FOutput.length : 0);
            SBUtils.sbMove(FOutput, 0,OutBuffer[0], OutIndex,OutSize[0]);
        }
        else if( OutSize[0] == 0 ) OutSize[0] = Needed;
        else throw new EElBuiltInCryptoProviderError("Buffer too small");
    }

    /**
     * Same size protocol as encrypt, but signFinal writes the signature straight into the caller's
     * buffer and sets the size. FOutput is not copied out here; it only feeds the length check
     * after finalization.
     */
    public final void sign(byte[] InBuffer,  int InIndex,  int InSize, byte[][] OutBuffer, int OutIndex, int[] OutSize) throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElECError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError{
        int Needed = 0;
        if( !getSupportsSigning() ) throw new EElBuiltInCryptoProviderError("Unsupported operation");
        if( (FKeyMaterial == null) || !FKeyMaterial.getIsSecret() ) throw new EElBuiltInCryptoProviderError("Secret key not found");
        prepareForOperation();
        Needed = (int)estimateOutputSize(InBuffer, InIndex, InSize, TSBBuiltInPublicKeyOperation.pkoSign);
        if( OutSize[0] >= Needed ){
            signInit(false);
            try
            {
                signUpdate(InBuffer, InIndex, InSize);
            }
            
            finally
            {
                // Holders pass the caller's array and capacity to signFinal by reference; copying
                // them back lets the caller see a replaced array and the written length.
                byte[][] refOutBuffer = new byte[1][];
                system.fpc_initialize_array_dynarr(refOutBuffer, 0);
                refOutBuffer[0] = OutBuffer[0];
                int[] refOutSize = new int[]{OutSize[0]};
                signFinal(refOutBuffer, OutIndex, refOutSize);
                OutBuffer[0] = refOutBuffer[0];
                OutSize[0] = refOutSize[0];
            }
            // Compares whatever collected in FOutput with the size signFinal reported.
            if( ((FOutput!= null) ? FOutput.length : 0) > OutSize[0] ) throw new EElBuiltInCryptoProviderError("Internal error");
        }
        else if( OutSize[0] == 0 ) OutSize[0] = Needed;
        else throw new EElBuiltInCryptoProviderError("Buffer too small");
    }

    /**
     * Identical to sign except signInit(true) and the pkoSignDetached estimate.
     */
    public final void signDetached(byte[] InBuffer,  int InIndex,  int InSize, byte[][] OutBuffer, int OutIndex, int[] OutSize) throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElECError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError{
        int Needed = 0;
        if( !getSupportsSigning() ) throw new EElBuiltInCryptoProviderError("Unsupported operation");
        if( (FKeyMaterial == null) || !FKeyMaterial.getIsSecret() ) throw new EElBuiltInCryptoProviderError("Secret key not found");
        prepareForOperation();
        Needed = (int)estimateOutputSize(InBuffer, InIndex, InSize, TSBBuiltInPublicKeyOperation.pkoSignDetached);
        if( OutSize[0] >= Needed ){
            signInit(true);
            try
            {
                signUpdate(InBuffer, InIndex, InSize);
            }
            
            finally
            {
                byte[][] refOutBuffer = new byte[1][];
                system.fpc_initialize_array_dynarr(refOutBuffer, 0);
                refOutBuffer[0] = OutBuffer[0];
                int[] refOutSize = new int[]{OutSize[0]};
                signFinal(refOutBuffer, OutIndex, refOutSize);
                OutBuffer[0] = refOutBuffer[0];
                OutSize[0] = refOutSize[0];
            }
            if( ((FOutput!= null) ? FOutput.length : 0) > OutSize[0] ) throw new EElBuiltInCryptoProviderError("Internal error");
        }
        else if( OutSize[0] == 0 ) OutSize[0] = Needed;
        else throw new EElBuiltInCryptoProviderError("Buffer too small");
    }

    /**
     * Uses catch-and-rethrow rather than finally. On an update failure verifyFinal still runs, its
     * result is dropped and the original exception is rethrown; if verifyFinal throws there, its
     * exception propagates instead. On success the result of verifyFinal is returned and FOutput
     * is copied out as in encrypt.
     */
    public final int verify(byte[] InBuffer,  int InIndex,  int InSize, byte[][] OutBuffer, int OutIndex, int[] OutSize) throws EElBuiltInCryptoProviderError, EElCryptoProviderInvalidSignatureError, EElECError, EElHashFunctionUnsupportedError{
        int result = 0;
        int Needed = 0;
        if( !getSupportsSigning() ) throw new EElBuiltInCryptoProviderError("Unsupported operation");
        if( (FKeyMaterial == null) || !FKeyMaterial.getIsPublic() ) throw new EElBuiltInCryptoProviderError("Public key not found");
        prepareForOperation();
        Needed = (int)estimateOutputSize(InBuffer, InIndex, InSize, TSBBuiltInPublicKeyOperation.pkoVerify);
        if( OutSize[0] >= Needed ){
            verifyInit(false, null, 0, 0);
            try
            {
                verifyUpdate(InBuffer, InIndex, InSize);
            }
            catch(Throwable e)
            {
                verifyFinal();
                throw e;
            }
            result = verifyFinal();
            if( ((FOutput!= null) ? FOutput.length : 0) > OutSize[0] ) throw new EElBuiltInCryptoProviderError("Internal error");
            OutSize[0] = ((FOutput!= null) ? FOutput.length : 0);
            SBUtils.sbMove(FOutput, 0,OutBuffer[0], OutIndex,OutSize[0]);
        }
        else if( OutSize[0] == 0 ) {
            OutSize[0] = Needed;
            // A size query returns 3 without running any verification.
            result = 3;
        }
        else throw new EElBuiltInCryptoProviderError("Buffer too small");
        return result;
    }

    /**
     * Has no size protocol and no output copy; the signature range goes to verifyInit and the
     * result of verifyFinal is returned. Failure handling is the same as in verify.
     */
    public final int verifyDetached(byte[] InBuffer,  int InIndex,  int InSize,  byte[] SigBuffer,  int SigIndex,  int SigSize) throws EElBuiltInCryptoProviderError, EElCryptoProviderInvalidSignatureError, EElECError, EElHashFunctionUnsupportedError{
        int result = 0;
        if( !getSupportsSigning() ) throw new EElBuiltInCryptoProviderError("Unsupported operation");
        if( (FKeyMaterial == null) || !FKeyMaterial.getIsPublic() ) throw new EElBuiltInCryptoProviderError("Public key not found");
        verifyInit(true, SigBuffer, SigIndex, SigSize);
        try {
            verifyUpdate(InBuffer, InIndex, InSize);
        }
        catch(Throwable e) {
            verifyFinal();
            throw e;
        }
        result = verifyFinal();
        return result;
    }

    /**
     * A Count of 0 means "rest of InStream from its current position": length 1000 at position 200
     * gives 800. The input is fed in chunks of at most the buffer size, and the output goes to
     * OutStream through writeToOutput.
     */
    public final void encrypt(TElStream InStream, TElStream OutStream, int Count) throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError{
        byte[] Buf = new byte[0];
        if( !getSupportsEncryption() ) throw new EElBuiltInCryptoProviderError("Unsupported operation");
        if( (FKeyMaterial == null) || !FKeyMaterial.getIsPublic() ) throw new EElBuiltInCryptoProviderError("Public key not found");
        prepareForOperation();
        if( Count == 0 )
            Count = (int)(InStream.getLength()-InStream.getPosition());

        // Called with a null buffer, and the returned estimate is not used in this path.
        estimateOutputSize(null, 0, Count, TSBBuiltInPublicKeyOperation.pkoEncrypt);
        Buf = new byte[SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE];
        // Stream mode has to be set after prepareForOperation, which clears it, and before
        // encryptInit, so that any output from the hooks reaches OutStream.
        FOutputStream = OutStream;
        FOutputIsStream = true;
        encryptInit();
        try {
            while( Count > 0 ){
                // Each read asks for min(buffer length, remaining). With buffer size B and Count
                // 2.5B the requests are B, B and 0.5B, and Count drops by the amount read returns.
                int Read = InStream.read(Buf, 0, (int)Math.min((Buf!= null) ? Buf.length : 0, Count));
                encryptUpdate(Buf, 0, Read);
                Count -= Read;
            }
        }
        catch(Throwable e) {
            // The failure path finalizes and rethrows; the success path finalizes once after the
            // loop.
            encryptFinal();
            throw e;
        }
        encryptFinal();
    }

    /**
     * Same chunked flow as stream encrypt, but it needs a secret key and uses the decrypt hooks.
     */
    public final void decrypt(TElStream InStream, TElStream OutStream, int Count) throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElECError, EElHashFunctionError, EElJCECryptoProviderError, EElOIDError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError{
        byte[] Buf = new byte[0];
        if( !getSupportsEncryption() ) throw new EElBuiltInCryptoProviderError("Unsupported operation");
        if( (FKeyMaterial == null) || !FKeyMaterial.getIsSecret() ) throw new EElBuiltInCryptoProviderError("Secret key not found");
        prepareForOperation();
        if( Count == 0 )
            Count = (int)(InStream.getLength()-InStream.getPosition());

        estimateOutputSize(null, 0, Count, TSBBuiltInPublicKeyOperation.pkoDecrypt);
        Buf = new byte[SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE];
        FOutputStream = OutStream;
        FOutputIsStream = true;
        decryptInit();
        try {
            while( Count > 0 ){
                int Read = InStream.read(Buf, 0, (int)Math.min((Buf!= null) ? Buf.length : 0, Count));
                decryptUpdate(Buf, 0, Read);
                Count -= Read;
            }
        }
        catch(Throwable e) {
            decryptFinal();
            throw e;
        }
        decryptFinal();
    }

    /**
     * Signature bytes reach OutStream through writeToOutput. signFinal therefore gets an empty
     * array and a size of 0 instead of a caller buffer, and Read is reused as its size holder.
     */
    public final void sign(TElStream InStream, TElStream OutStream, int Count) throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElECError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError{
        int Read = 0;
        byte[] Buf = new byte[0];
        byte[] EmptyBuf = new byte[0];
        if( !getSupportsSigning() ) throw new EElBuiltInCryptoProviderError("Unsupported operation");
        if( (FKeyMaterial == null) || !FKeyMaterial.getIsSecret() ) throw new EElBuiltInCryptoProviderError("Secret key not found");
        prepareForOperation();
        if( Count == 0 )
            Count = (int)(InStream.getLength()-InStream.getPosition());

        estimateOutputSize(null, 0, Count, TSBBuiltInPublicKeyOperation.pkoSign);
        Buf = new byte[SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE];
        FOutputStream = OutStream;
        FOutputIsStream = true;
        signInit(false);
        try {
            while( Count > 0 ){
                Read = InStream.read(Buf, 0, (int)Math.min((Buf!= null) ? Buf.length : 0, Count));
                signUpdate(Buf, 0, Read);
                Count -= Read;
            }
        }
        catch(Throwable e) {
            // Read still holds the last chunk size, so it is reset to 0 before serving as
            // signFinal's capacity; then the original exception is rethrown.
            Read = 0;
            EmptyBuf = SBUtils.emptyArray();
            byte[][] refEmptyBuf = new byte[1][];
            system.fpc_initialize_array_dynarr(refEmptyBuf, 0);
            refEmptyBuf[0] = EmptyBuf;
            int[] refRead = new int[]{Read};
            signFinal(refEmptyBuf, 0, refRead);
            EmptyBuf = refEmptyBuf[0];
            Read = refRead[0];
            throw e;
        }
        // Same finalization as the failure path, but after a fully read input; Read is zeroed for
        // the same reason.
        Read = 0;
        EmptyBuf = SBUtils.emptyArray();
        byte[][] refEmptyBuf = new byte[1][];
        system.fpc_initialize_array_dynarr(refEmptyBuf, 0);
        refEmptyBuf[0] = EmptyBuf;
        int[] refRead = new int[]{Read};
        signFinal(refEmptyBuf, 0, refRead);
        EmptyBuf = refEmptyBuf[0];
        Read = refRead[0];
    }

    /**
     * Identical to stream sign except signInit(true) and the pkoSignDetached estimate.
     */
    public final void signDetached(TElStream InStream, TElStream OutStream, int Count) throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElECError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError{
        int Read = 0;
        byte[] Buf = new byte[0];
        byte[] EmptyBuf = new byte[0];
        if( !getSupportsSigning() ) throw new EElBuiltInCryptoProviderError("Unsupported operation");
        if( (FKeyMaterial == null) || !FKeyMaterial.getIsSecret() ) throw new EElBuiltInCryptoProviderError("Secret key not found");
        prepareForOperation();
        if( Count == 0 )
            Count = (int)(InStream.getLength()-InStream.getPosition());

        estimateOutputSize(null, 0, Count, TSBBuiltInPublicKeyOperation.pkoSignDetached);
        Buf = new byte[SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE];
        FOutputStream = OutStream;
        FOutputIsStream = true;
        signInit(true);
        try {
            while( Count > 0 ){
                Read = InStream.read(Buf, 0, (int)Math.min((Buf!= null) ? Buf.length : 0, Count));
                signUpdate(Buf, 0, Read);
                Count -= Read;
            }
        }
        catch(Throwable e) {
            Read = 0;
            EmptyBuf = SBUtils.emptyArray();
            byte[][] refEmptyBuf = new byte[1][];
            system.fpc_initialize_array_dynarr(refEmptyBuf, 0);
            refEmptyBuf[0] = EmptyBuf;
            int[] refRead = new int[]{Read};
            signFinal(refEmptyBuf, 0, refRead);
            EmptyBuf = refEmptyBuf[0];
            Read = refRead[0];
            throw e;
        }
        Read = 0;
        EmptyBuf = SBUtils.emptyArray();
        byte[][] refEmptyBuf = new byte[1][];
        system.fpc_initialize_array_dynarr(refEmptyBuf, 0);
        refEmptyBuf[0] = EmptyBuf;
        int[] refRead = new int[]{Read};
        signFinal(refEmptyBuf, 0, refRead);
        EmptyBuf = refEmptyBuf[0];
        Read = refRead[0];
    }

    /**
     * Any output from the verify hooks goes to OutStream, and the result of verifyFinal is
     * returned; a Count of 0 reads to the end of InStream.
     */
    public final int verify(TElStream InStream, TElStream OutStream, int Count) throws EElBuiltInCryptoProviderError, EElCryptoProviderInvalidSignatureError, EElECError, EElHashFunctionUnsupportedError{
        int result = 0;
        byte[] Buf = new byte[0];
        if( !getSupportsSigning() ) throw new EElBuiltInCryptoProviderError("Unsupported operation");
        if( (FKeyMaterial == null) || !FKeyMaterial.getIsPublic() ) throw new EElBuiltInCryptoProviderError("Public key not found");
        prepareForOperation();
        if( Count == 0 )
            Count = (int)(InStream.getLength()-InStream.getPosition());

        estimateOutputSize(null, 0, Count, TSBBuiltInPublicKeyOperation.pkoVerify);
        Buf = new byte[SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE];
        FOutputStream = OutStream;
        FOutputIsStream = true;
        verifyInit(false, null, 0, 0);
        try {
            while( Count > 0 ){
                int Read = InStream.read(Buf, 0, (int)Math.min((Buf!= null) ? Buf.length : 0, Count));
                verifyUpdate(Buf, 0, Read);
                Count -= Read;
            }
        }
        catch(Throwable e) {
            verifyFinal();
            throw e;
        }
        result = verifyFinal();
        return result;
    }

    /**
     * The whole signature is read into memory before any data, because verifyInit takes the
     * signature up front. The data stream is then fed in chunks.
     */
    public final int verifyDetached(TElStream InStream, TElStream SigStream, int InCount, int SigCount) throws EElBuiltInCryptoProviderError, EElCryptoProviderInvalidSignatureError, EElECError, EElHashFunctionUnsupportedError{
        int result = 0;
        byte[] Buf = new byte[0];
        byte[] SigBuf = new byte[0];
        if( !getSupportsSigning() ) throw new EElBuiltInCryptoProviderError("Unsupported operation");
        if( (FKeyMaterial == null) || !FKeyMaterial.getIsPublic() ) throw new EElBuiltInCryptoProviderError("Public key not found");
        // FOutputStream stays null and stream mode stays off here, so anything the hooks write
        // goes into FOutput.
        prepareForOperation();
        if( InCount == 0 )
            InCount = (int)(InStream.getLength()-InStream.getPosition());

        if( SigCount == 0 )
            SigCount = (int)(SigStream.getLength()-SigStream.getPosition());

        byte[][] refSigBuf = new byte[1][];
        system.fpc_initialize_array_dynarr(refSigBuf, 0);
        refSigBuf[0] = SigBuf;
        SBUtils.setLength(refSigBuf, SigCount);
        SigBuf = refSigBuf[0];
        // A single read call asks for SigCount bytes into SigBuf; SigCount 0 has already been
        // replaced by the rest of SigStream.
        SigStream.read(SigBuf, 0, SigCount);
        verifyInit(true, SigBuf, 0, SigCount);
        Buf = new byte[SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE];
        try {
            while( InCount > 0 ){
                int Read = InStream.read(Buf, 0, (int)Math.min((Buf!= null) ? Buf.length : 0, InCount));
                verifyUpdate(Buf, 0, Read);
                InCount -= Read;
            }
        }
        catch(Throwable e) {
            verifyFinal();
            throw e;
        }
        result = verifyFinal();
        return result;
    }

    /**
     * Base implementation reached by getName(cls) through a lookup by this method name on cls.
     */
    protected static String getName__fpcvirtualclassmethod__(Class<?> cls){
        return "Empty";
    }

    /**
     * Base implementation reached by getDescription(cls).
     */
    protected static String getDescription__fpcvirtualclassmethod__(Class<?> cls){
        return "Base class for public key encryption. Do not instantiate.";
    }

    /**
     * Stores the reference without checks; whether the key is public or secret is checked by each
     * entry point at call time.
     */
    public void setKeyMaterial(TElCustomCryptoKey Material) throws EElBuiltInCryptoProviderError{
        FKeyMaterial = Material;
    }

    // Class-level virtual dispatch: the implementation is looked up by name on the given class
    protected static String getDescription(Class<?> cls){
        // The wrapper is built bound to cls and the method name, deep-copied into t with
        // fpcDeepCopy, and then invoked; the result is whatever String the found method returns.
        GetDescriptionProcVar t = new GetDescriptionProcVar();
        ((GetDescriptionProcVar) new GetDescriptionProcVar(cls, "getDescription__fpcvirtualclassmethod__", new Class[] { Class.class })).fpcDeepCopy(t);
        return ((GetDescriptionProcVar) t).invoke();
    }

    /**
     * Returns a new instance of this base class, whatever cls is.
     */
    public static TElBuiltInPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls){
        TElBuiltInPublicKeyCrypto result;
        result = new TElBuiltInPublicKeyCrypto();
        return result;
    }

    /**
     * Looks up create__fpcvirtualclassmethod__ taking a Class on cls and casts its result to this
     * type.
     */
    public static TElBuiltInPublicKeyCrypto create(Class<?> cls){
        CreateProcVar t = new CreateProcVar();
        ((CreateProcVar) new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class })).fpcDeepCopy(t);
        return ((CreateProcVar) t).invoke();
    }

    /**
     * The base class claims no algorithm, for any Alg.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cls, int Alg){
        return false;
    }

    /**
     * Same name-based lookup as getDescription, aimed at getName__fpcvirtualclassmethod__.
     */
    protected static String getName(Class<?> cls){
        GetNameProcVar t = new GetNameProcVar();
        ((GetNameProcVar) new GetNameProcVar(cls, "getName__fpcvirtualclassmethod__", new Class[] { Class.class })).fpcDeepCopy(t);
        return ((GetNameProcVar) t).invoke();
    }

    /**
     * Integer.TYPE selects the overload with a primitive int; Alg is boxed when it is invoked.
     */
    protected static boolean isAlgorithmSupported(Class<?> cls, int Alg){
        IsAlgorithmSupportedIntProcVar t = new IsAlgorithmSupportedIntProcVar();
        ((IsAlgorithmSupportedIntProcVar) new IsAlgorithmSupportedIntProcVar(cls, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE })).fpcDeepCopy(t);
        return ((IsAlgorithmSupportedIntProcVar) t).invoke(Alg);
    }

    /**
     * Builds a base instance with the Alg constructor, which keeps no state.
     */
    public static TElBuiltInPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, int Alg) throws EElBuiltInCryptoProviderError{
        TElBuiltInPublicKeyCrypto result;
        result = new TElBuiltInPublicKeyCrypto(Alg);
        return result;
    }

    /**
     * The base class claims no algorithm, for any OID.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cls, byte[] OID){
        return false;
    }

    /**
     * Class.forName("[B") yields the byte[] class that selects this overload; that lookup is why
     * ClassNotFoundException is declared.
     */
    protected static boolean isAlgorithmSupported(Class<?> cls, byte[] OID) throws ClassNotFoundException{
        IsAlgorithmSupportedBytesProcVar t = new IsAlgorithmSupportedBytesProcVar();
        ((IsAlgorithmSupportedBytesProcVar) new IsAlgorithmSupportedBytesProcVar(cls, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B") })).fpcDeepCopy(t);
        return ((IsAlgorithmSupportedBytesProcVar) t).invoke(OID);
    }

    /**
     * Selects the create overload taking (Class, int) by name and parameter types, then passes
     * Alg.
     */
    public static TElBuiltInPublicKeyCrypto create(Class<?> cls, int Alg){
        CreateIntProcVar t = new CreateIntProcVar();
        ((CreateIntProcVar) new CreateIntProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE })).fpcDeepCopy(t);
        return ((CreateIntProcVar) t).invoke(Alg);
    }

    /**
     * Builds a base instance with the OID constructor, which keeps no state.
     */
    public static TElBuiltInPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, byte[] OID) throws EElBuiltInCryptoProviderError, ClassNotFoundException{
        TElBuiltInPublicKeyCrypto result;
        result = new TElBuiltInPublicKeyCrypto(OID);
        return result;
    }

    /**
     * Selects the create overload taking (Class, byte[]) through the "[B" class lookup, then
     * passes OID.
     */
    public static TElBuiltInPublicKeyCrypto create(Class<?> cls, byte[] OID) throws ClassNotFoundException{
        CreateBytesProcVar t = new CreateBytesProcVar();
        ((CreateBytesProcVar) new CreateBytesProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B") })).fpcDeepCopy(t);
        return ((CreateBytesProcVar) t).invoke(OID);
    }

    /**
     * Empty body; it runs once from the static initializer when the class loads.
     */
    public static void fpc_init_typed_consts_helper(){
    }

    public boolean getInputIsHash(){
        return FInputIsHash;
    }

    public TElCustomCryptoKey getKeyMaterial(){
        return FKeyMaterial;
    }

    public void setInputIsHash(boolean value){
        FInputIsHash = value;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Typed wrapper over FpcBaseProcVarType whose invoke returns boolean. Its constructors give an
     * empty instance (the copy target of fpcDeepCopy), one bound by target and method name, or one
     * built from a TMethod.
     */
    private static final class IsAlgorithmSupportedIntProcVar extends FpcBaseProcVarType
    {
        public IsAlgorithmSupportedIntProcVar()
        {
            super();
        }

        public IsAlgorithmSupportedIntProcVar(Object inst,String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public IsAlgorithmSupportedIntProcVar(TMethod meth)
        {
            super(meth);
        }

        public boolean invoke(int Alg)
        {
            // The Object result is cast to Boolean and unboxed, so a null result would raise
            // NullPointerException.
            return (java.lang.Boolean)invokeObjectFunc(new Object[] { Alg});
        }
    }

    /**
     * Same wrapper shape as the int version, for the byte[] overload.
     */
    private static final class IsAlgorithmSupportedBytesProcVar extends FpcBaseProcVarType
    {
        public IsAlgorithmSupportedBytesProcVar()
        {
            super();
        }

        public IsAlgorithmSupportedBytesProcVar(Object inst,String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public IsAlgorithmSupportedBytesProcVar(TMethod meth)
        {
            super(meth);
        }

        public boolean invoke(byte[] OID)
        {
            // OID goes in as one element of the argument array and is not spread into separate
            // arguments.
            return (java.lang.Boolean)invokeObjectFunc(new Object[] { OID});
        }
    }

    /**
     * Wrapper whose invoke returns String and passes an empty argument array.
     */
    private static final class GetNameProcVar extends FpcBaseProcVarType
    {
        public GetNameProcVar()
        {
            super();
        }

        public GetNameProcVar(Object inst,String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public GetNameProcVar(TMethod meth)
        {
            super(meth);
        }

        public String invoke()
        {
            return (String)invokeObjectFunc(new Object[]{});
        }
    }

    /**
     * Same shape as GetNameProcVar; used by getDescription.
     */
    private static final class GetDescriptionProcVar extends FpcBaseProcVarType
    {
        public GetDescriptionProcVar()
        {
            super();
        }

        public GetDescriptionProcVar(Object inst,String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public GetDescriptionProcVar(TMethod meth)
        {
            super(meth);
        }

        public String invoke()
        {
            return (String)invokeObjectFunc(new Object[]{});
        }
    }

    /**
     * Wrapper whose invoke casts the result to this class; it is used by create(cls, OID).
     */
    private static final class CreateBytesProcVar extends FpcBaseProcVarType
    {
        public CreateBytesProcVar()
        {
            super();
        }

        public CreateBytesProcVar(Object inst,String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateBytesProcVar(TMethod meth)
        {
            super(meth);
        }

        public TElBuiltInPublicKeyCrypto invoke(byte[] OID)
        {
            return (TElBuiltInPublicKeyCrypto)invokeObjectFunc(new Object[] { OID});
        }
    }

    /**
     * Wrapper used by create(cls, Alg); Alg is boxed into the argument array.
     */
    private static final class CreateIntProcVar extends FpcBaseProcVarType
    {
        public CreateIntProcVar()
        {
            super();
        }

        public CreateIntProcVar(Object inst,String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateIntProcVar(TMethod meth)
        {
            super(meth);
        }

        public TElBuiltInPublicKeyCrypto invoke(int Alg)
        {
            return (TElBuiltInPublicKeyCrypto)invokeObjectFunc(new Object[] { Alg});
        }
    }

    /**
     * Wrapper used by create(cls); invoke passes no arguments and casts the result.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar()
        {
            super();
        }

        public CreateProcVar(Object inst,String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateProcVar(TMethod meth)
        {
            super(meth);
        }

        public TElBuiltInPublicKeyCrypto invoke()
        {
            return (TElBuiltInPublicKeyCrypto)invokeObjectFunc(new Object[]{});
        }
    }
}
