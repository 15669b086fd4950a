/*
 * Provides DSA signing and verification on top of a pluggable crypto provider. It checks that the
 * key material is DSA, picks a provider for the requested operation, and drives it through an
 * init, update and final sequence. The init methods clear FSpool and keep the provider context in
 * FContext; update and final calls append what the provider emits to FSpool, and the final methods
 * write the whole spool out and release FContext, so the order must be init, any number of
 * updates, then final. Helpers convert between separate R and S values and an encoded signature
 * through SBDSA, and static create methods build instances through proc-variable wrappers that
 * call a named factory method.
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
import org.freepascal.rtl.system;

/**
 * DSA public-key crypto object that passes the algorithm constant 29698 to every provider lookup
 * and to each provider signInit and verifyInit call.
 */
public class TElDSAPublicKeyCrypto extends TElPublicKeyCrypto {
   /**
    * Algorithm OID chosen during initialization; the integer path keeps it empty only until it can
    * tell whether the algorithm is unsupported, and throws if it is.
    */
   protected byte[] FOID;
   /**
    * Holds the bytes the provider returns during sign or verify. It is cleared by signInit and
    * verifyInit, grown by each update and final call, and written out in full by signFinal and
    * verifyFinal.
    */
   protected byte[] FSpool;

   static {
      // Runs the typed-constants helper once, when the class loads.
      fpc_init_typed_consts_helper();
   }

   /**
    * Reports false, since only signing operations are implemented here.
    */
   public boolean getSupportsEncryption() {
      return false;
   }

   public boolean getSupportsSigning() {
      return true;
   }

   /**
    * Replaces the key material only when no operation is running; while FBusy is true the call
    * returns without changing anything or raising an error.
    */
   public void setKeyMaterial(TElPublicKeyMaterial Material) {
      try {
         if(!FBusy) {
            // Non-DSA material is rejected before assignment, so FKeyMaterial keeps its old value;
            // the error reaches the caller as an unchecked throw through rethrow.
            if(!(Material instanceof TElDSAKeyMaterial)) {
               throw new EElPublicKeyCryptoError("Bad key material");
            }

            FKeyMaterial = Material;
         }

      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * Accepts only a DSA algorithm identifier and copies its signature hash algorithm into this
    * object, which adjustContextProps later adds to the provider parameters.
    */
   public void loadParameters(TElAlgorithmIdentifier Ai) throws EElPublicKeyCryptoError {
      if(!(Ai instanceof TElDSAAlgorithmIdentifier)) {
         throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
      } else {
         setHashAlgorithm(Ai.getSignatureHashAlgorithm());
      }
   }

   /**
    * Only validates the identifier type; nothing from this object is written into it.
    */
   public void saveParameters(TElAlgorithmIdentifier Ai) throws EElPublicKeyCryptoError {
      if(!(Ai instanceof TElDSAAlgorithmIdentifier)) {
         throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
      }
   }

   /**
    * Builds an encoded signature from the R and S ranges; SigSize[0] holds the caller's capacity
    * on entry and the encoded length on exit.
    */
   public final void encodeSignature(byte[] R, int RIndex, int RSize, byte[] S, int SIndex, int SSize, byte[][] Sig, int SigIndex, int[] SigSize) {
      byte[] TmpSig = new byte[0];
      byte[] TmpR = SBStrUtils.copy(R, RIndex, RSize);
      byte[] TmpS = SBStrUtils.copy(S, SIndex, SSize);
      byte[][] SigRef = new byte[1][];
      system.fpc_initialize_array_dynarr(SigRef, 0);
      SigRef[0] = TmpSig;
      // The temporary output is allocated at the caller's capacity, and that same capacity goes to
      // SBDSA as Code, which comes back holding the encoded length.
      SBUtils.setLength(SigRef, SigSize[0]);
      TmpSig = SigRef[0];
      int Code = SigSize[0];
      byte[][] EncodedRef = new byte[1][];
      system.fpc_initialize_array_dynarr(EncodedRef, 0);
      EncodedRef[0] = TmpSig;
      int[] CodeRef = new int[]{Code};
      SBDSA.encodeSignature(TmpR, TmpS, EncodedRef, CodeRef);
      TmpSig = EncodedRef[0];
      Code = CodeRef[0];
      // Bytes are copied only when they fit. If SBDSA reports 46 bytes against a capacity of 0,
      // nothing is written to Sig[0] but SigSize[0] becomes 46, so a caller can size a buffer and
      // call again.
      if(SigSize[0] >= Code) {
         SBUtils.sbMove(TmpSig, 0, Sig[0], SigIndex, Code);
      }

      SigSize[0] = Code;
      byte[][] ReleaseR = new byte[1][];
      system.fpc_initialize_array_dynarr(ReleaseR, 0);
      ReleaseR[0] = TmpR;
      byte[][] ReleaseS = new byte[1][];
      system.fpc_initialize_array_dynarr(ReleaseS, 0);
      ReleaseS[0] = TmpS;
      byte[][] ReleaseSig = new byte[1][];
      system.fpc_initialize_array_dynarr(ReleaseSig, 0);
      ReleaseSig[0] = TmpSig;
      // Hands the three temporaries to SBUtils.releaseArrays once the result has been copied and
      // the size reported.
      SBUtils.releaseArrays(ReleaseR, ReleaseS, ReleaseSig);
      byte[] ReleasedR = ReleaseR[0];
      byte[] ReleasedS = ReleaseS[0];
      byte[] ReleasedSig = ReleaseSig[0];
   }

   /**
    * Splits an encoded signature range into R and S; RSize[0] and SSize[0] give the capacities of
    * R[0] and S[0] on entry and the decoded lengths on exit.
    */
   public final void decodeSignature(byte[] Sig, int SigIndex, int SigSize, byte[][] R, int RIndex, int[] RSize, byte[][] S, int SIndex, int[] SSize) {
      byte[] TmpR = new byte[0];
      byte[] TmpS = new byte[0];
      byte[] TmpSig = SBStrUtils.copy(Sig, SigIndex, SigSize);
      byte[][] RRef = new byte[1][];
      system.fpc_initialize_array_dynarr(RRef, 0);
      RRef[0] = TmpR;
      SBUtils.setLength(RRef, RSize[0]);
      TmpR = RRef[0];
      byte[][] SRef = new byte[1][];
      system.fpc_initialize_array_dynarr(SRef, 0);
      SRef[0] = TmpS;
      SBUtils.setLength(SRef, SSize[0]);
      TmpS = SRef[0];
      // Code starts as the R capacity and TmpSSize as the S capacity; SBDSA replaces both with the
      // decoded lengths.
      int Code = RSize[0];
      int TmpSSize = SSize[0];
      byte[][] DecodedR = new byte[1][];
      system.fpc_initialize_array_dynarr(DecodedR, 0);
      DecodedR[0] = TmpR;
      int[] CodeRef = new int[]{Code};
      byte[][] DecodedS = new byte[1][];
      system.fpc_initialize_array_dynarr(DecodedS, 0);
      DecodedS[0] = TmpS;
      int[] SSizeRef = new int[]{TmpSSize};
      SBDSA.decodeSignature(TmpSig, DecodedR, CodeRef, DecodedS, SSizeRef);
      TmpR = DecodedR[0];
      Code = CodeRef[0];
      TmpS = DecodedS[0];
      TmpSSize = SSizeRef[0];
      // Both parts are copied only when both fit, so a short S buffer also blocks the R copy, and
      // the sizes are updated either way. Example: capacities 20 and 20 with decoded lengths 20
      // and 21 leave both outputs untouched and report 20 and 21.
      if(RSize[0] >= Code && SSize[0] >= TmpSSize) {
         SBUtils.sbMove(TmpR, 0, R[0], RIndex, Code);
         SBUtils.sbMove(TmpS, 0, S[0], SIndex, TmpSSize);
      }

      RSize[0] = Code;
      SSize[0] = TmpSSize;
      byte[][] ReleaseR = new byte[1][];
      system.fpc_initialize_array_dynarr(ReleaseR, 0);
      ReleaseR[0] = TmpR;
      byte[][] ReleaseS = new byte[1][];
      system.fpc_initialize_array_dynarr(ReleaseS, 0);
      ReleaseS[0] = TmpS;
      byte[][] ReleaseSig = new byte[1][];
      system.fpc_initialize_array_dynarr(ReleaseSig, 0);
      ReleaseSig[0] = TmpSig;
      SBUtils.releaseArrays(ReleaseR, ReleaseS, ReleaseSig);
      byte[] ReleasedR = ReleaseR[0];
      byte[] ReleasedS = ReleaseS[0];
      byte[] ReleasedSig = ReleaseSig[0];
   }

   /**
    * Starts a signing operation and needs DSA material that holds the secret key; either failed
    * check throws before any state changes.
    */
   protected void signInit(boolean Detached) throws EElCertStorageError, EElCryptoProviderError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException {
      TSBPublicKeyOperation Op = TSBPublicKeyOperation.pkoEncrypt;
      if(!(FKeyMaterial instanceof TElDSAKeyMaterial)) {
         throw new EElPublicKeyCryptoError("Bad key material");
      } else if(!FKeyMaterial.getSecretKey()) {
         throw new EElPublicKeyCryptoError("Bad key material");
      } else {
         byte[][] SpoolRef = new byte[1][];
         system.fpc_initialize_array_dynarr(SpoolRef, 0);
         SpoolRef[0] = FSpool;
         // Empties the spool so output from an earlier operation is not written out again by
         // signFinal.
         SBUtils.setLength(SpoolRef, 0);
         FSpool = SpoolRef[0];
         TElCPParameters Params = new TElCPParameters();

         try {
            this.adjustContextProps(Params);
            // Detached selects the detached-sign operation for the provider lookup; the same flag
            // is also passed on to the provider's signInit.
            if(!Detached) {
               Op = TSBPublicKeyOperation.pkoSign;
            } else {
               Op = TSBPublicKeyOperation.pkoSignDetached;
            }

            // The chosen provider's context is kept in FContext, which signUpdate and signFinal
            // read, so this call must come first.
            FContext = this.getSuitableCryptoProvider(Op, 29698, Params).signInit(29698, ((TElKeyMaterial)FKeyMaterial).FKey, Detached, Params, new TSBProgressFunc(), (TObject)null);
         } finally {
            // Params is freed even when the provider lookup or init throws.
            Object[] ParamsRef = new Object[]{Params};
            SBUtils.freeAndNil(ParamsRef);
            Params = (TElCPParameters)ParamsRef[0];
         }

      }
   }

   /**
    * Feeds a data range to the provider and appends the bytes it emits to FSpool, using two
    * provider calls.
    */
   protected void signUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError, SignatureException {
      byte[] TmpBuf = new byte[0];
      TElCustomCryptoProvider Prov = FContext.getCryptoProvider();
      int OutIndex = 0;
      TElCustomCryptoContext Context = FContext;
      byte[][] TmpBufRef = new byte[1][];
      system.fpc_initialize_array_dynarr(TmpBufRef, 0);
      TmpBufRef[0] = TmpBuf;
      int[] OutSizeRef = new int[]{OutIndex};
      // The first call passes a fresh empty buffer at offset 0; only the size it reports back in
      // OutSizeRef is kept, as OutIndex.
      Prov.signUpdate(Context, Buffer, Index, Size, TmpBufRef, 0, OutSizeRef, (TElCPParameters)null, new TSBProgressFunc(), (TObject)null);
      TmpBuf = TmpBufRef[0];
      OutIndex = OutSizeRef[0];

      int OldLen = FSpool != null?FSpool.length:0;
      byte[][] SpoolRef = new byte[1][];
      system.fpc_initialize_array_dynarr(SpoolRef, 0);
      SpoolRef[0] = FSpool;
      // The spool is grown by that size so the second call can write right after the existing
      // bytes, at OldLen. Example: a 10-byte spool and a reported size of 4 grow it to 14, and the
      // write starts at index 10.
      SBUtils.setLength(SpoolRef, OldLen + OutIndex);
      FSpool = SpoolRef[0];
      TElCustomCryptoContext UpdateContext = FContext;
      byte[][] OutRef = new byte[1][];
      system.fpc_initialize_array_dynarr(OutRef, 0);
      OutRef[0] = FSpool;
      int[] WrittenRef = new int[]{OutIndex};
      // WrittenRef starts at the reported size and comes back with the count actually written.
      Prov.signUpdate(UpdateContext, Buffer, Index, Size, OutRef, OldLen, WrittenRef, (TElCPParameters)null, new TSBProgressFunc(), (TObject)null);
      FSpool = OutRef[0];
      OutIndex = WrittenRef[0];

      SpoolRef = new byte[1][];
      system.fpc_initialize_array_dynarr(SpoolRef, 0);
      SpoolRef[0] = FSpool;
      // Trims the spool to OldLen plus the written count, so a write shorter than the first report
      // leaves no stale tail. Example: 14 bytes allocated and 2 written give a length of 12.
      SBUtils.setLength(SpoolRef, OldLen + OutIndex);
      FSpool = SpoolRef[0];
   }

   /**
    * Finishes signing with the same two-call sizing as signUpdate, writes the whole spool, then
    * releases the provider context.
    */
   protected void signFinal() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException {
      TSBProgressFunc ProgressFunc = new TSBProgressFunc();
      byte[] TmpBuf = new byte[0];
      if(FWorkingThread == null) {
         (new TSBProgressFunc()).fpcDeepCopy(ProgressFunc);
      } else {
         (new TSBProgressFunc((TElPublicKeyCryptoWorkingThread)FWorkingThread, "progressHandler", new Class[]{Long.TYPE, Long.TYPE, TObject.class})).fpcDeepCopy(ProgressFunc);
      }

      TElCustomCryptoProvider Prov = FContext.getCryptoProvider();
      int Index = 0;
      TElCustomCryptoContext Context = FContext;
      byte[][] TmpBufRef = new byte[1][];
      system.fpc_initialize_array_dynarr(TmpBufRef, 0);
      TmpBufRef[0] = TmpBuf;
      int[] SigSizeRef = new int[]{Index};
      // Sizing call with an empty buffer at offset 0; only the reported size is kept.
      Prov.signFinal(Context, TmpBufRef, 0, SigSizeRef, (TElCPParameters)null, new TSBProgressFunc(), (TObject)null);
      TmpBuf = TmpBufRef[0];
      Index = SigSizeRef[0];

      int OldLen = FSpool != null?FSpool.length:0;
      byte[][] SpoolRef = new byte[1][];
      system.fpc_initialize_array_dynarr(SpoolRef, 0);
      SpoolRef[0] = FSpool;
      SBUtils.setLength(SpoolRef, OldLen + Index);
      FSpool = SpoolRef[0];
      TElCustomCryptoContext FinalContext = FContext;
      byte[][] OutRef = new byte[1][];
      system.fpc_initialize_array_dynarr(OutRef, 0);
      OutRef[0] = FSpool;
      int[] WrittenRef = new int[]{Index};
      // Writes the final bytes after the spooled update output, at offset OldLen.
      Prov.signFinal(FinalContext, OutRef, OldLen, WrittenRef, (TElCPParameters)null, new TSBProgressFunc(), (TObject)null);
      FSpool = OutRef[0];
      Index = WrittenRef[0];

      SpoolRef = new byte[1][];
      system.fpc_initialize_array_dynarr(SpoolRef, 0);
      SpoolRef[0] = FSpool;
      SBUtils.setLength(SpoolRef, OldLen + Index);
      FSpool = SpoolRef[0];
      byte[] Output = FSpool;
      byte[] Spool = FSpool;
      int Size = Spool != null?Spool.length:0;
      // Emits the full spool, including bytes from earlier updates, in one writeToOutput call.
      this.writeToOutput(Output, 0, Size);
      TElCustomCryptoProvider CryptoProvider = FContext.getCryptoProvider();
      TElCustomCryptoContext[] ContextRef = new TElCustomCryptoContext[]{FContext};
      // Releases the context through its own provider; FContext takes whatever value the release
      // leaves in the slot.
      CryptoProvider.releaseCryptoContext(ContextRef);
      FContext = ContextRef[0];
   }

   /**
    * Starts verification; the material must be DSA and hold a public key, and the signature range
    * is handed to the provider's verifyInit.
    */
   protected void verifyInit(boolean Detached, byte[] Signature, int Index, int Size) throws EElCryptoProviderError, EElHashFunctionUnsupportedError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException {
      TSBPublicKeyOperation Op = TSBPublicKeyOperation.pkoEncrypt;
      if(!(FKeyMaterial instanceof TElDSAKeyMaterial)) {
         throw new EElPublicKeyCryptoError("Bad key material");
      } else if(!FKeyMaterial.getPublicKey()) {
         throw new EElPublicKeyCryptoError("Bad key material");
      } else {
         byte[][] SpoolRef = new byte[1][];
         system.fpc_initialize_array_dynarr(SpoolRef, 0);
         SpoolRef[0] = FSpool;
         // Clears leftover spool bytes so verifyFinal writes only this operation's output.
         SBUtils.setLength(SpoolRef, 0);
         FSpool = SpoolRef[0];
         TElCPParameters Params = new TElCPParameters();

         try {
            this.adjustContextProps(Params);
            // Detached selects the detached-verify operation for choosing a provider.
            if(!Detached) {
               Op = TSBPublicKeyOperation.pkoVerify;
            } else {
               Op = TSBPublicKeyOperation.pkoVerifyDetached;
            }

            // Stores the provider context in FContext for verifyUpdate and verifyFinal.
            FContext = this.getSuitableCryptoProvider(Op, 29698, Params).verifyInit(29698, ((TElKeyMaterial)FKeyMaterial).FKey, Signature, Index, Size, Params, new TSBProgressFunc(), (TObject)null);
         } finally {
            // Params is freed whether or not the provider calls throw.
            Object[] ParamsRef = new Object[]{Params};
            SBUtils.freeAndNil(ParamsRef);
            Params = (TElCPParameters)ParamsRef[0];
         }

      }
   }

   /**
    * Same two-call pattern as signUpdate, through the provider's verifyUpdate: size with an empty
    * buffer, grow the spool, write at OldLen, then trim to the written count.
    */
   protected void verifyUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError, SignatureException {
      byte[] TmpBuf = new byte[0];
      TElCustomCryptoProvider Prov = FContext.getCryptoProvider();
      int OutIndex = 0;
      TElCustomCryptoContext Context = FContext;
      byte[][] TmpBufRef = new byte[1][];
      system.fpc_initialize_array_dynarr(TmpBufRef, 0);
      TmpBufRef[0] = TmpBuf;
      int[] OutSizeRef = new int[]{OutIndex};
      Prov.verifyUpdate(Context, Buffer, Index, Size, TmpBufRef, 0, OutSizeRef, (TElCPParameters)null, new TSBProgressFunc(), (TObject)null);
      TmpBuf = TmpBufRef[0];
      OutIndex = OutSizeRef[0];

      int OldLen = FSpool != null?FSpool.length:0;
      byte[][] SpoolRef = new byte[1][];
      system.fpc_initialize_array_dynarr(SpoolRef, 0);
      SpoolRef[0] = FSpool;
      SBUtils.setLength(SpoolRef, OldLen + OutIndex);
      FSpool = SpoolRef[0];
      TElCustomCryptoContext UpdateContext = FContext;
      byte[][] OutRef = new byte[1][];
      system.fpc_initialize_array_dynarr(OutRef, 0);
      OutRef[0] = FSpool;
      int[] WrittenRef = new int[]{OutIndex};
      Prov.verifyUpdate(UpdateContext, Buffer, Index, Size, OutRef, OldLen, WrittenRef, (TElCPParameters)null, new TSBProgressFunc(), (TObject)null);
      FSpool = OutRef[0];
      OutIndex = WrittenRef[0];

      SpoolRef = new byte[1][];
      system.fpc_initialize_array_dynarr(SpoolRef, 0);
      SpoolRef[0] = FSpool;
      SBUtils.setLength(SpoolRef, OldLen + OutIndex);
      FSpool = SpoolRef[0];
   }

   /**
    * Completes verification: it turns the provider's integer result into a verification result,
    * flushes the spool and releases the context.
    */
   protected TSBPublicKeyVerificationResult verifyFinal() throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError, IOException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException {
      TSBProgressFunc ProgressFunc = new TSBProgressFunc();
      byte[] TmpBuf = new byte[0];
      // Starts as success, but each branch of the mapping below assigns it again.
      TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
      if(FWorkingThread == null) {
         (new TSBProgressFunc()).fpcDeepCopy(ProgressFunc);
      } else {
         (new TSBProgressFunc((TElPublicKeyCryptoWorkingThread)FWorkingThread, "progressHandler", new Class[]{Long.TYPE, Long.TYPE, TObject.class})).fpcDeepCopy(ProgressFunc);
      }

      TElCustomCryptoProvider Prov = FContext.getCryptoProvider();
      int Index = 0;
      TElCustomCryptoContext Context = FContext;
      byte[][] TmpBufRef = new byte[1][];
      system.fpc_initialize_array_dynarr(TmpBufRef, 0);
      TmpBufRef[0] = TmpBuf;
      int[] OutSizeRef = new int[]{Index};
      // Sizing call; only the size reported in OutSizeRef is kept.
      Prov.verifyFinal(Context, TmpBufRef, 0, OutSizeRef, (TElCPParameters)null, new TSBProgressFunc(), (TObject)null);
      TmpBuf = TmpBufRef[0];
      Index = OutSizeRef[0];

      int OldLen = FSpool != null?FSpool.length:0;
      byte[][] SpoolRef = new byte[1][];
      system.fpc_initialize_array_dynarr(SpoolRef, 0);
      SpoolRef[0] = FSpool;
      SBUtils.setLength(SpoolRef, OldLen + Index);
      FSpool = SpoolRef[0];
      TElCustomCryptoContext FinalContext = FContext;
      byte[][] OutRef = new byte[1][];
      system.fpc_initialize_array_dynarr(OutRef, 0);
      OutRef[0] = FSpool;
      int[] WrittenRef = new int[]{Index};
      // The integer returned by this second call is the verification outcome that is mapped below.
      int R = Prov.verifyFinal(FinalContext, OutRef, OldLen, WrittenRef, (TElCPParameters)null, new TSBProgressFunc(), (TObject)null);
      FSpool = OutRef[0];
      Index = WrittenRef[0];

      // provider result codes: 0 - success, 1 - invalid signature, 2 - key not found
      if(R < 0) {
         // Negative codes count as failure.
         result = TSBPublicKeyVerificationResult.pkvrFailure;
      } else if(R == 0) {
         result = TSBPublicKeyVerificationResult.pkvrSuccess;
      } else {
         if(R == 1) {
            result = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
         } else {
            // Decrementing R turns code 2 into 1 for the key-not-found test. Example: R = 2
            // becomes 1 and gives pkvrKeyNotFound, while R = 7 becomes 6 and gives pkvrFailure.
            --R;
            if(R == 1) {
               result = TSBPublicKeyVerificationResult.pkvrKeyNotFound;
            } else {
               result = TSBPublicKeyVerificationResult.pkvrFailure;
            }
         }
      }

      SpoolRef = new byte[1][];
      system.fpc_initialize_array_dynarr(SpoolRef, 0);
      SpoolRef[0] = FSpool;
      // Trims the spool to the bytes actually written before it is flushed.
      SBUtils.setLength(SpoolRef, OldLen + Index);
      FSpool = SpoolRef[0];
      byte[] Output = FSpool;
      byte[] Spool = FSpool;
      int Size = Spool != null?Spool.length:0;
      // The output is written before the context is released and the result returned.
      this.writeToOutput(Output, 0, Size);
      TElCustomCryptoProvider CryptoProvider = FContext.getCryptoProvider();
      TElCustomCryptoContext[] ContextRef = new TElCustomCryptoContext[]{FContext};
      CryptoProvider.releaseCryptoContext(ContextRef);
      FContext = ContextRef[0];
      return result;
   }

   /**
    * Returns a buffer size for the operation. Only operations with ordinal 3 or ordinal 5 and up
    * are accepted; the others raise "Unsupported operation".
    */
   protected int estimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPublicKeyCryptoError {
      if(Operation.fpcOrdinal() >= 3 && Operation.fpcOrdinal() != 4) {
         if(!(this.getKeyMaterial() instanceof TElDSAKeyMaterial)) {
            throw new EElPublicKeyCryptoError("Invalid key material type");
         } else if(Operation.fpcOrdinal() == 3 && !FKeyMaterial.getSecretKey()) {
            throw new EElPublicKeyCryptoError("Bad key material");
         } else {
            // For ordinal 3 the key-based bound is twice the Q size in bytes plus 16, and for the
            // rest it starts at 0. Example: QBits 160 gives 160 >>> 3 = 20, then 2 * 20 + 16 = 56.
            int AddressableOutSize = Operation.fpcOrdinal() != 3?0:2 * (((TElDSAKeyMaterial)FKeyMaterial).getQBits() >>> 3) + 16;
            int CPEstSize = 0;
            TElCPParameters Params = new TElCPParameters();

            // If building the parameters fails, Params is freed here and the error propagates; the
            // later finally does not run on that path.
            try {
               this.adjustContextProps(Params);
            } catch (Throwable e) {
               Object[] ParamsRef = new Object[]{Params};
               SBUtils.freeAndNil(ParamsRef);
               Params = (TElCPParameters)ParamsRef[0];
               throw e;
            }

            try {
               // Always probes with a detached-sign context, whatever Operation was requested, and
               // asks it to estimate for InSize.
               TElCustomCryptoContext Ctx = this.getSuitableCryptoProvider(TSBPublicKeyOperation.pkoSignDetached, 29698, Params).signInit(29698, ((TElKeyMaterial)FKeyMaterial).FKey, true, Params, new TSBProgressFunc(), (TObject)null);

               try {
                  long EstSize = Ctx.estimateOutputSize((long)InSize);
                  // The long estimate is narrowed to int.
                  CPEstSize = (int)EstSize;
               } finally {
                  // The probe context is released even when estimating throws.
                  TElCustomCryptoProvider CryptoProvider = Ctx.getCryptoProvider();
                  TElCustomCryptoContext[] ContextRef = new TElCustomCryptoContext[]{Ctx};
                  CryptoProvider.releaseCryptoContext(ContextRef);
                  TElCustomCryptoContext ReleasedCtx = ContextRef[0];
               }
            } catch (Throwable e) {
               // the provider estimate is optional; the key-based size is used instead
            } finally {
               Object[] ParamsRef = new Object[]{Params};
               SBUtils.freeAndNil(ParamsRef);
               Params = (TElCPParameters)ParamsRef[0];
            }

            // The larger of the key-based bound and the provider estimate wins. Example: 56
            // against a provider estimate of 72 returns 72; if the provider estimate is 0, it
            // returns 56.
            if(AddressableOutSize < CPEstSize) {
               AddressableOutSize = CPEstSize;
            }

            return AddressableOutSize;
         }
      } else {
         throw new EElPublicKeyCryptoError("Unsupported operation");
      }
   }

   /**
    * True only for the algorithm constants 4, 5 and 29698.
    */
   protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> Self, int Alg) {
      return Alg != 4 && Alg != 5 && Alg != 29698?false:true;
   }

   /**
    * True when the OID matches SB_OID_DSA or SB_OID_DSA_SHA1 byte for byte.
    */
   protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> Self, byte[] OID) {
      return !SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_DSA)) && !SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_DSA_SHA1))?false:true;
   }

   protected static String getName__fpcvirtualclassmethod__(Class<?> Self) {
      return "DSA";
   }

   protected static String getDescription__fpcvirtualclassmethod__(Class<?> Self) {
      return "Implements DSA signing functionality";
   }

   /**
    * Restores binary input and output encodings and treats input as data rather than a precomputed
    * hash.
    */
   protected void reset() {
      FInputIsHash = false;
      FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
      FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
   }

   public TElDSAPublicKeyCrypto(byte[] OID, TElCustomCryptoProvider CryptoProvider) {
      this.initialize(OID, (TElCustomCryptoProviderManager)null, CryptoProvider);
   }

   public TElDSAPublicKeyCrypto(int Alg, TElCustomCryptoProvider CryptoProvider) {
      this.initialize(Alg, (TElCustomCryptoProviderManager)null, CryptoProvider);
   }

   /**
    * Uses the plain DSA OID and then sets FHashAlg to 28929, replacing whatever the OID lookup
    * chose.
    */
   public TElDSAPublicKeyCrypto(TElCustomCryptoProvider CryptoProvider) {
      this.initialize(TByteArrayConst.assign(SBConstants.SB_OID_DSA), CryptoProvider);
      FHashAlg = 28929;
   }

   public TElDSAPublicKeyCrypto(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
      this.initialize(OID, Manager, CryptoProvider);
   }

   public TElDSAPublicKeyCrypto(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
      this.initialize(Alg, Manager, CryptoProvider);
   }

   /**
    * Uses the DSA OID but keeps the hash algorithm derived from it, without the explicit 28929
    * that the provider-only variants set.
    */
   public TElDSAPublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
      this.initialize(TByteArrayConst.assign(SBConstants.SB_OID_DSA), Manager, CryptoProvider);
   }

   /**
    * Delegates through initialize with a null provider, so it ends with the DSA OID and FHashAlg
    * 28929.
    */
   public TElDSAPublicKeyCrypto() {
      this.initialize((TElCustomCryptoProvider)null);
   }

   /**
    * Overload that passes a null manager, used by the constructors that take none.
    */
   protected void initialize(byte[] OID, TElCustomCryptoProvider CryptoProvider) {
      this.initialize(OID, (TElCustomCryptoProviderManager)null, CryptoProvider);
   }

   protected void initialize(int Alg, TElCustomCryptoProvider CryptoProvider) {
      this.initialize(Alg, (TElCustomCryptoProviderManager)null, CryptoProvider);
   }

   /**
    * Same chain as the no-argument constructor: the DSA OID first, then FHashAlg forced to 28929.
    */
   protected void initialize(TElCustomCryptoProvider CryptoProvider) {
      this.initialize(TByteArrayConst.assign(SBConstants.SB_OID_DSA), CryptoProvider);
      FHashAlg = 28929;
   }

   /**
    * Base initialization runs first, then FOID is stored before validation, so it holds the OID
    * even when the check below throws.
    */
   protected void initialize(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
      try {
         super.initialize(Manager, CryptoProvider);
         FOID = OID;
         // The support check goes through the static helper with this object's runtime class.
         if(!isAlgorithmSupported(this.getClass(), OID)) {
            throw new EElPublicKeyCryptoError(SBStrUtils.format("Unsupported algorithm: %s", new Object[]{SBStrUtils.oidToStr(OID)}));
         } else {
            int HAlg = SBConstants.getHashAlgorithmBySigAlgorithm(SBConstants.getAlgorithmByOID(OID, false));
            // The hash algorithm changes only when the lookup returns something other than the
            // constant compared here; otherwise the current FHashAlg stays.
            if(HAlg != '翿') {
               FHashAlg = HAlg;
            }

         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * Resolves an integer algorithm to an OID, first as a public-key algorithm and then as a
    * signature algorithm when the first mapping gives nothing.
    */
   protected void initialize(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
      try {
         super.initialize(Manager, CryptoProvider);
         // FOID starts empty so that an unsupported or unmapped Alg can still be detected below.
         FOID = SBUtils.emptyArray();
         if(isAlgorithmSupported(this.getClass(), Alg)) {
            FOID = SBConstants.getOIDByPKAlgorithm(Alg);
            byte[] Oid = FOID;
            int OidLen = Oid != null?Oid.length:0;
            if(OidLen == 0) {
               FOID = SBConstants.getOIDBySigAlgorithm(Alg);
            }
         }

         // The hash lookup runs even for an unsupported Alg, so FHashAlg may change before the
         // error is raised.
         int HAlg = SBConstants.getHashAlgorithmBySigAlgorithm(Alg);
         if(HAlg != '翿') {
            FHashAlg = HAlg;
         }

         // An OID still equal to the empty array means Alg was unsupported or unmapped, and the
         // message reports the raw number.
         if(SBUtils.compareContent(FOID, (byte[])SBUtils.emptyArray())) {
            throw new EElPublicKeyCryptoError(SBStrUtils.format("Unsupported algorithm: %d", new Object[]{Integer.valueOf(Alg)}));
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * Overload with a manager that fixes the DSA OID and then forces FHashAlg to 28929.
    */
   protected void initialize(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
      this.initialize(TByteArrayConst.assign(SBConstants.SB_OID_DSA), Manager, CryptoProvider);
      FHashAlg = 28929;
   }

   /**
    * Adds the OID of getHashAlgorithm() as the hash-algorithm property on top of the base context
    * properties; signInit, verifyInit and estimateOutputSize pass these to provider lookup and
    * init.
    */
   protected void adjustContextProps(TElCPParameters Params) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError {
      super.adjustContextProps(Params);
      Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByAlgorithm(this.getHashAlgorithm()), (byte)0);
   }

   /**
    * Only delegates to the base teardown.
    */
   public void Destroy() {
      super.Destroy();
   }

   /**
    * Builds a proc variable from c, the method name create__fpcvirtualclassmethod__ and its
    * parameter types, copies it into pv with fpcDeepCopy, and invokes it. The create overloads
    * below follow this same shape with their own argument lists.
    */
   public static TElDSAPublicKeyCrypto create(Class<?> c) {
      CreateProc pv = new CreateProc();
      (new CreateProc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(pv);
      return pv.invoke();
   }

   public static TElDSAPublicKeyCrypto create(Class<?> c, int Alg, TElCustomCryptoProvider CryptoProvider) {
      CreateByAlgProc pv = new CreateByAlgProc();
      (new CreateByAlgProc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TElCustomCryptoProvider.class})).fpcDeepCopy(pv);
      return pv.invoke(Alg, CryptoProvider);
   }

   public static TElDSAPublicKeyCrypto create(Class<?> c, int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
      CreateByAlgManagerProc pv = new CreateByAlgManagerProc();
      (new CreateByAlgManagerProc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(pv);
      return pv.invoke(Alg, Manager, CryptoProvider);
   }

   public static TElDSAPublicKeyCrypto create(Class<?> c, TElCustomCryptoProvider CryptoProvider) {
      CreateByProvProc pv = new CreateByProvProc();
      (new CreateByProvProc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class})).fpcDeepCopy(pv);
      return pv.invoke(CryptoProvider);
   }

   public static TElDSAPublicKeyCrypto create(Class<?> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
      CreateByManagerProc pv = new CreateByManagerProc();
      (new CreateByManagerProc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(pv);
      return pv.invoke(Manager, CryptoProvider);
   }

   /**
    * Class.forName("[B") is the JVM name for byte[] and matches the OID parameter; it is also why
    * ClassNotFoundException is declared.
    */
   public static TElDSAPublicKeyCrypto create(Class<?> c, byte[] OID, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
      CreateByOidProc pv = new CreateByOidProc();
      (new CreateByOidProc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TElCustomCryptoProvider.class})).fpcDeepCopy(pv);
      return pv.invoke(OID, CryptoProvider);
   }

   public static TElDSAPublicKeyCrypto create(Class<?> c, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
      CreateByOidManagerProc pv = new CreateByOidManagerProc();
      (new CreateByOidManagerProc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(pv);
      return pv.invoke(OID, Manager, CryptoProvider);
   }

   /**
    * Ignores c and always constructs this class; the other overloads likewise ignore c and forward
    * their arguments to the matching constructor.
    */
   public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c) {
      TElDSAPublicKeyCrypto result = new TElDSAPublicKeyCrypto();
      return result;
   }

   public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, int Alg, TElCustomCryptoProvider CryptoProvider) {
      TElDSAPublicKeyCrypto result = new TElDSAPublicKeyCrypto(Alg, CryptoProvider);
      return result;
   }

   public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
      TElDSAPublicKeyCrypto result = new TElDSAPublicKeyCrypto(Alg, Manager, CryptoProvider);
      return result;
   }

   public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, TElCustomCryptoProvider CryptoProvider) {
      TElDSAPublicKeyCrypto result = new TElDSAPublicKeyCrypto(CryptoProvider);
      return result;
   }

   public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
      TElDSAPublicKeyCrypto result = new TElDSAPublicKeyCrypto(Manager, CryptoProvider);
      return result;
   }

   public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElCustomCryptoProvider CryptoProvider) {
      TElDSAPublicKeyCrypto result = new TElDSAPublicKeyCrypto(OID, CryptoProvider);
      return result;
   }

   public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
      TElDSAPublicKeyCrypto result = new TElDSAPublicKeyCrypto(OID, Manager, CryptoProvider);
      return result;
   }

   /**
    * Has no body, so the static initializer sets up nothing.
    */
   public static void fpc_init_typed_consts_helper() {
   }

   /**
    * Forwards to the base class's static with the given class.
    */
   protected static String getDescription(Class<?> c) {
      return TElPublicKeyCrypto.getDescription(c);
   }

   protected static String getName(Class<?> c) {
      return TElPublicKeyCrypto.getName(c);
   }

   /**
    * Used by initialize; it passes c on to the base class's static check.
    */
   protected static boolean isAlgorithmSupported(Class<?> c, int Alg) {
      return TElPublicKeyCrypto.isAlgorithmSupported(c, Alg);
   }

   protected static boolean isAlgorithmSupported(Class<?> c, byte[] OID) {
      return TElPublicKeyCrypto.isAlgorithmSupported(c, OID);
   }

   // rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The declared RuntimeException return type lets callers write throw rethrow(e); this line
      // always throws and never returns.
      throw (T) thrown;
   }

   /**
    * Typed wrapper whose invoke packs the OID and provider into an Object array for
    * invokeObjectFunc and casts the result; the other Proc classes differ only in the arguments
    * they pack.
    */
   private static final class CreateByOidProc extends FpcBaseProcVarType {
      public CreateByOidProc() {
      }

      public CreateByOidProc(Object inst, String methodName, Class[] argTypes) {
         super(inst, methodName, argTypes);
      }

      public CreateByOidProc(TMethod meth) {
         super(meth);
      }

      public final TElDSAPublicKeyCrypto invoke(byte[] OID, TElCustomCryptoProvider CryptoProvider) {
         TElDSAPublicKeyCrypto result = (TElDSAPublicKeyCrypto)this.invokeObjectFunc(new Object[]{OID, CryptoProvider});
         return result;
      }
   }

   private static final class CreateByAlgProc extends FpcBaseProcVarType {
      public CreateByAlgProc() {
      }

      public CreateByAlgProc(Object inst, String methodName, Class[] argTypes) {
         super(inst, methodName, argTypes);
      }

      public CreateByAlgProc(TMethod meth) {
         super(meth);
      }

      /**
       * The int is boxed with Integer.valueOf because invokeObjectFunc takes Object arguments.
       */
      public final TElDSAPublicKeyCrypto invoke(int Alg, TElCustomCryptoProvider CryptoProvider) {
         TElDSAPublicKeyCrypto result = (TElDSAPublicKeyCrypto)this.invokeObjectFunc(new Object[]{Integer.valueOf(Alg), CryptoProvider});
         return result;
      }
   }

   private static final class CreateByProvProc extends FpcBaseProcVarType {
      public CreateByProvProc() {
      }

      public CreateByProvProc(Object inst, String methodName, Class[] argTypes) {
         super(inst, methodName, argTypes);
      }

      public CreateByProvProc(TMethod meth) {
         super(meth);
      }

      public final TElDSAPublicKeyCrypto invoke(TElCustomCryptoProvider CryptoProvider) {
         TElDSAPublicKeyCrypto result = (TElDSAPublicKeyCrypto)this.invokeObjectFunc(new Object[]{CryptoProvider});
         return result;
      }
   }

   private static final class CreateByOidManagerProc extends FpcBaseProcVarType {
      public CreateByOidManagerProc() {
      }

      public CreateByOidManagerProc(Object inst, String methodName, Class[] argTypes) {
         super(inst, methodName, argTypes);
      }

      public CreateByOidManagerProc(TMethod meth) {
         super(meth);
      }

      public final TElDSAPublicKeyCrypto invoke(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
         TElDSAPublicKeyCrypto result = (TElDSAPublicKeyCrypto)this.invokeObjectFunc(new Object[]{OID, Manager, CryptoProvider});
         return result;
      }
   }

   private static final class CreateByAlgManagerProc extends FpcBaseProcVarType {
      public CreateByAlgManagerProc() {
      }

      public CreateByAlgManagerProc(Object inst, String methodName, Class[] argTypes) {
         super(inst, methodName, argTypes);
      }

      public CreateByAlgManagerProc(TMethod meth) {
         super(meth);
      }

      public final TElDSAPublicKeyCrypto invoke(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
         TElDSAPublicKeyCrypto result = (TElDSAPublicKeyCrypto)this.invokeObjectFunc(new Object[]{Integer.valueOf(Alg), Manager, CryptoProvider});
         return result;
      }
   }

   private static final class CreateByManagerProc extends FpcBaseProcVarType {
      public CreateByManagerProc() {
      }

      public CreateByManagerProc(Object inst, String methodName, Class[] argTypes) {
         super(inst, methodName, argTypes);
      }

      public CreateByManagerProc(TMethod meth) {
         super(meth);
      }

      public final TElDSAPublicKeyCrypto invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
         TElDSAPublicKeyCrypto result = (TElDSAPublicKeyCrypto)this.invokeObjectFunc(new Object[]{Manager, CryptoProvider});
         return result;
      }
   }

   /**
    * Wrapper for the no-argument factory path; its invoke passes an empty argument array.
    */
   private static final class CreateProc extends FpcBaseProcVarType {
      public CreateProc() {
      }

      public CreateProc(Object inst, String methodName, Class[] argTypes) {
         super(inst, methodName, argTypes);
      }

      public CreateProc(TMethod meth) {
         super(meth);
      }

      public final TElDSAPublicKeyCrypto invoke() {
         TElDSAPublicKeyCrypto result = (TElDSAPublicKeyCrypto)this.invokeObjectFunc(new Object[0]);
         return result;
      }
   }
}
