/*
 * Performs ECDSA signing and verification by handing each step to a crypto provider chosen per
 * operation, and also packs and unpacks the R and S signature components through SBDSA. An
 * instance is set up from an algorithm OID, or from an integer code mapped to one. That OID fixes
 * the hash algorithm and, in adjustContextProps, whether plain-format signing is requested.
 * signInit or verifyInit must run first: they check the key material, empty the shared FSpool
 * buffer and open FContext. The Update calls append provider output to FSpool, and the Final call
 * appends the last output, writes the whole spool out and releases the context. The static create
 * overloads build instances through method wrappers bound by name to the matching
 * create__fpcvirtualclassmethod__ factory.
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

public class TElECDSAPublicKeyCrypto extends TElPublicKeyCrypto
{
	/**
	 * Holds a bound method so that invoke can call a factory taking an OID and a provider. The
	 * other Proc classes below follow the same pattern and differ only in the arguments they
	 * forward.
	 */
	private static final class CreateByOidProc extends FpcBaseProcVarType {
		public CreateByOidProc () { }
		public CreateByOidProc (Object inst, String mtdName, Class[] args) {
			super(inst, mtdName, args);
		}
		public CreateByOidProc (TMethod meth) {
			super(meth);
		}
		public final TElECDSAPublicKeyCrypto invoke(byte[] OID, TElCustomCryptoProvider CryptoProvider  )  {
			// Arguments go to invokeObjectFunc as an Object array in declaration order. The cast
			// throws ClassCastException if the bound target returns any other type.
			TElECDSAPublicKeyCrypto result = (TElECDSAPublicKeyCrypto) invokeObjectFunc(new Object[] {OID, CryptoProvider});
			return result;
		}
	}
	
	private static final class CreateByAlgProc extends FpcBaseProcVarType {
		public CreateByAlgProc () { }
		public CreateByAlgProc (Object inst, String mtdName, Class[] args) {
			super(inst, mtdName, args);
		}
		public CreateByAlgProc (TMethod meth) {
			super(meth);
		}
		public final TElECDSAPublicKeyCrypto invoke(int Alg, TElCustomCryptoProvider CryptoProvider  )  {
			// The int algorithm code is autoboxed to Integer when it is placed in the argument
			// array.
			TElECDSAPublicKeyCrypto result = (TElECDSAPublicKeyCrypto) invokeObjectFunc(new Object[] {Alg, CryptoProvider});
			return result;
		}
	}
	
	/**
	 * Variant whose target takes only a provider.
	 */
	private static final class CreateProc extends FpcBaseProcVarType {
		public CreateProc () { }
		public CreateProc (Object inst, String mtdName, Class[] args) {
			super(inst, mtdName, args);
		}
		public CreateProc (TMethod meth) {
			super(meth);
		}
		public final TElECDSAPublicKeyCrypto invoke(TElCustomCryptoProvider CryptoProvider  )  {
			TElECDSAPublicKeyCrypto result = (TElECDSAPublicKeyCrypto) invokeObjectFunc(new Object[] {CryptoProvider});
			return result;
		}
	}
	
	/**
	 * Variant forwarding an OID, a provider manager and a provider.
	 */
	private static final class CreateByOidManagerProc extends FpcBaseProcVarType {
		public CreateByOidManagerProc () { }
		public CreateByOidManagerProc (Object inst, String mtdName, Class[] args) {
			super(inst, mtdName, args);
		}
		public CreateByOidManagerProc (TMethod meth) {
			super(meth);
		}
		public final TElECDSAPublicKeyCrypto invoke(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider  )  {
			TElECDSAPublicKeyCrypto result = (TElECDSAPublicKeyCrypto) invokeObjectFunc(new Object[] {OID, Manager, CryptoProvider});
			return result;
		}
	}
	
	/**
	 * Variant forwarding an integer algorithm code, a provider manager and a provider.
	 */
	private static final class CreateByAlgManagerProc extends FpcBaseProcVarType {
		public CreateByAlgManagerProc () { }
		public CreateByAlgManagerProc (Object inst, String mtdName, Class[] args) {
			super(inst, mtdName, args);
		}
		public CreateByAlgManagerProc (TMethod meth) {
			super(meth);
		}
		public final TElECDSAPublicKeyCrypto invoke(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider  )  {
			TElECDSAPublicKeyCrypto result = (TElECDSAPublicKeyCrypto) invokeObjectFunc(new Object[] {Alg, Manager, CryptoProvider});
			return result;
		}
	}
	
	/**
	 * Variant forwarding a provider manager and a provider.
	 */
	private static final class CreateManagerProc extends FpcBaseProcVarType {
		public CreateManagerProc () { }
		public CreateManagerProc (Object inst, String mtdName, Class[] args) {
			super(inst, mtdName, args);
		}
		public CreateManagerProc (TMethod meth) {
			super(meth);
		}
		public final TElECDSAPublicKeyCrypto invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider  )  {
			TElECDSAPublicKeyCrypto result = (TElECDSAPublicKeyCrypto) invokeObjectFunc(new Object[] {Manager, CryptoProvider});
			return result;
		}
	}
	
	private static final class CreateDefaultProc extends FpcBaseProcVarType {
		public CreateDefaultProc () { }
		public CreateDefaultProc (Object inst, String mtdName, Class[] args) {
			super(inst, mtdName, args);
		}
		public CreateDefaultProc (TMethod meth) {
			super(meth);
		}
		public final TElECDSAPublicKeyCrypto invoke()  {
			// The default factory takes no arguments, so an empty array is passed.
			TElECDSAPublicKeyCrypto result = (TElECDSAPublicKeyCrypto) invokeObjectFunc(new Object[0]);
			return result;
		}
	}
	
  /**
   * Algorithm OID stored by initialize after it passes isAlgorithmSupported. adjustContextProps
   * compares it against the recommended and plain OIDs.
   */
  protected byte[] FOID;
  /**
   * Collects provider output from init to final. signInit and verifyInit empty it, and signFinal
   * and verifyFinal write all of it out.
   */
  protected byte[] FSpool;
  /**
   * Reports no encryption support; this class only signs and verifies.
   */
  public boolean getSupportsEncryption() { //override;
  	try {
    	return false;
    }
    catch(Throwable e) {
    	throw rethrow(e);
    }
		}
  public boolean getSupportsSigning() { //override;
  	try {
    	return true;
    }
    catch(Throwable e) {
    	throw rethrow(e);
    }
		}
  /**
   * Accepts only EC key material, and anything else throws. While FBusy is set, the call returns
   * without changing FKeyMaterial and without raising an error.
   */
  public void setKeyMaterial(TElPublicKeyMaterial Material) { //override;
  	try {
  		if(!FBusy) {
    		if(Material instanceof TElECKeyMaterial) {
      		FKeyMaterial = Material;
      	}
    		else {
      		throw new EElPublicKeyCryptoError("Bad key material");
      	}
    	}
    }
    catch(Throwable e) {
    	throw rethrow(e);
    }
		}
  /**
   * Reads only the hash algorithm from an ECDSA identifier. A null identifier also throws, because
   * instanceof is false for null.
   */
  public void loadParameters(TElAlgorithmIdentifier AlgorithmIdentifier) throws EElPublicKeyCryptoError { //override;
    	if(AlgorithmIdentifier instanceof TElECDSAAlgorithmIdentifier) {
      	setHashAlgorithm((int) ((TElECDSAAlgorithmIdentifier) AlgorithmIdentifier).getHashAlgorithm());
    	}
    	else {
      	throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
      	}
		}
  /**
   * Reverse of loadParameters: writes the current hash algorithm into the identifier. Null or
   * non-ECDSA identifiers throw.
   */
  public void saveParameters(TElAlgorithmIdentifier AlgorithmIdentifier) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPublicKeyCryptoError { //override;
    	if(AlgorithmIdentifier instanceof TElECDSAAlgorithmIdentifier) {
      	((TElECDSAAlgorithmIdentifier) AlgorithmIdentifier).setHashAlgorithm((int) (getHashAlgorithm()));
    	}
    	else {
      	throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
      	}
		}
  /**
   * Signing needs EC material that holds a secret key. The provider is looked up for
   * pkoSignDetached whatever Detached is; the flag itself is passed on to the provider's signInit.
   */
  protected void signInit(boolean Detached) throws EElCertStorageError, EElCryptoProviderError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException { //override;
    	if(!(FKeyMaterial instanceof TElECKeyMaterial)) {
      	throw new EElPublicKeyCryptoError("Bad key material");
      	}
    	if(FKeyMaterial.getSecretKey() == false) {
      	throw new EElPublicKeyCryptoError("Bad key material");
      	}
    	// Empties the spool so output left from an earlier operation does not end up in front of
    	// this signature.
    	byte[][] spoolRef = {FSpool};
    	SBUtils.setLength(spoolRef, 0);
    	FSpool = spoolRef[0];
    	TElCPParameters Params = new TElCPParameters();
    	try {
      	// Params must be filled before provider selection, since getSuitableCryptoProvider
      	// receives the same Params as signInit.
      	adjustContextProps(Params);
      	// FContext must be set here because signUpdate and signFinal start by calling
      	// FContext.getCryptoProvider().
      	FContext = 
        getSuitableCryptoProvider(TSBPublicKeyOperation.pkoSignDetached, 29702, Params).signInit(29702, ((TElKeyMaterial) FKeyMaterial).FKey, Detached, Params, (TSBProgressFunc) new TSBProgressFunc(), null);
    	}
    	finally {
      	// Freed in finally, so Params is released even when provider lookup or signInit throws.
      	Object[] paramsRef = {Params};
      	SBUtils.freeAndNil(paramsRef);
    	}
		}
  /**
   * Uses two calls. The first reports how much output the provider will produce; the second writes
   * that output onto the end of FSpool.
   */
  protected void signUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError, SignatureException { //override;
    	byte[] TmpBuf = new byte[0];
    	TElCustomCryptoProvider Prov = FContext.getCryptoProvider();
    	int OutSize = 0;
    	// the first call only reports the required output size
    	byte[][] tmpBufRef = {TmpBuf};
    	int[] outSizeRef = {OutSize};
    	// The empty buffer at offset 0 receives no data here; only outSizeRef is read back.
    	Prov.signUpdate((TElCustomCryptoContext) FContext, Buffer, (int) Index, (int) Size, tmpBufRef, 0, outSizeRef, null, (TSBProgressFunc) new TSBProgressFunc(), null);
    	OutSize = outSizeRef[0];
    	// A null spool counts as length zero.
    	int OldLen = ((FSpool != null)?FSpool.length:0);
    	byte[][] spoolRef = {FSpool};
    	// Grows the spool by the reported size so the second call can write at OldLen. For
    	// example, a 10-byte spool and a reported size of 4 give 14 bytes, written from index 10.
    	SBUtils.setLength(spoolRef, OldLen + OutSize);
    	FSpool = spoolRef[0];
    	outSizeRef = new int[] {OutSize};
    	// The buffer is passed in a holder array, so the provider may replace it; FSpool is reread
    	// right after.
    	Prov.signUpdate((TElCustomCryptoContext) FContext, Buffer, (int) Index, (int) Size, spoolRef, (int) OldLen, outSizeRef, null, (TSBProgressFunc) new TSBProgressFunc(), null);
    	FSpool = spoolRef[0];
    	OutSize = outSizeRef[0];
    	// Trims the spool to the size actually written. With the example above, a provider that
    	// reports 4 but then writes 0 takes the length from 14 back to 10.
    	SBUtils.setLength(spoolRef, OldLen + OutSize);
    	FSpool = spoolRef[0];
		}
  /**
   * Uses the same size-query pattern as signUpdate to append the signature to the spool, then
   * emits the spool and releases the context.
   */
  protected void signFinal() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException { //override;
    	byte[] TmpBuf = new byte[0];
    	TElCustomCryptoProvider Prov = FContext.getCryptoProvider();
    	int SigSize = 0;
    	// the first call only reports the required signature size
    	byte[][] tmpBufRef = {TmpBuf};
    	int[] sigSizeRef = {SigSize};
    	Prov.signFinal((TElCustomCryptoContext) FContext, tmpBufRef, 0, sigSizeRef, null, (TSBProgressFunc) new TSBProgressFunc(), null);
    	SigSize = sigSizeRef[0];
    	int OldLen = ((FSpool != null)?FSpool.length:0);
    	byte[][] spoolRef = {FSpool};
    	SBUtils.setLength(spoolRef, OldLen + SigSize);
    	FSpool = spoolRef[0];
    	sigSizeRef = new int[] {SigSize};
    	Prov.signFinal((TElCustomCryptoContext) FContext, spoolRef, (int) OldLen, sigSizeRef, null, (TSBProgressFunc) new TSBProgressFunc(), null);
    	FSpool = spoolRef[0];
    	SigSize = sigSizeRef[0];
    	SBUtils.setLength(spoolRef, OldLen + SigSize);
    	FSpool = spoolRef[0];
    	// Writes the whole spool, so any bytes collected by signUpdate come out ahead of the
    	// signature bytes.
    	writeToOutput(FSpool, 0, ((FSpool != null)?FSpool.length:0));
    	// releaseCryptoContext takes the context in a holder array. FContext is then set to
    	// whatever the provider leaves in that slot.
    	TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[] {FContext};
    	FContext.getCryptoProvider().releaseCryptoContext(contexts);
    	FContext = contexts[0];
		}
  /**
   * Verification needs EC material with a public key. The signature goes to the provider at init
   * time, so verifyUpdate only feeds data.
   */
  protected void verifyInit(boolean Detached, byte[] Signature, int Index, int SigSize) throws EElCryptoProviderError, EElHashFunctionUnsupportedError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException { //override;
    	if(!(FKeyMaterial instanceof TElECKeyMaterial)) {
      	throw new EElPublicKeyCryptoError("Bad key material");
      	}
    	if(!FKeyMaterial.getPublicKey()) {
      	throw new EElPublicKeyCryptoError("Bad key material");
      	}
    	byte[][] spoolRef = {FSpool};
    	SBUtils.setLength(spoolRef, 0);
    	FSpool = spoolRef[0];
    	TElCPParameters Params = new TElCPParameters();
    	try {
      	adjustContextProps(Params);
      	// The provider is looked up for pkoVerifyDetached whatever Detached is; the flag itself is
      	// not forwarded to verifyInit.
      	FContext = 
        getSuitableCryptoProvider(TSBPublicKeyOperation.pkoVerifyDetached, 29702, Params).verifyInit(29702, ((TElKeyMaterial) FKeyMaterial).FKey, Signature, (int) Index, SigSize, Params, (TSBProgressFunc) new TSBProgressFunc(), null);
    	}
    	finally {
      	Object[] paramsRef = {Params};
      	SBUtils.freeAndNil(paramsRef);
    	}
		}
  /**
   * Same size-query, grow, write and trim sequence as signUpdate, using the provider's verify
   * calls.
   */
  protected void verifyUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError, SignatureException { //override;
    	byte[] TmpBuf = new byte[0];
    	TElCustomCryptoProvider Prov = FContext.getCryptoProvider();
    	int OutSize = 0;
    	// the first call only reports the required output size
    	byte[][] tmpBufRef = {TmpBuf};
    	int[] outSizeRef = {OutSize};
    	Prov.verifyUpdate((TElCustomCryptoContext) FContext, Buffer, (int) Index, (int) Size, tmpBufRef, 0, outSizeRef, null, (TSBProgressFunc) new TSBProgressFunc(), null);
    	OutSize = outSizeRef[0];
    	int OldLen = ((FSpool != null)?FSpool.length:0);
    	byte[][] spoolRef = {FSpool};
    	SBUtils.setLength(spoolRef, OldLen + OutSize);
    	FSpool = spoolRef[0];
    	outSizeRef = new int[] {OutSize};
    	Prov.verifyUpdate((TElCustomCryptoContext) FContext, Buffer, (int) Index, (int) Size, spoolRef, (int) OldLen, outSizeRef, null, (TSBProgressFunc) new TSBProgressFunc(), null);
    	FSpool = spoolRef[0];
    	OutSize = outSizeRef[0];
    	SBUtils.setLength(spoolRef, OldLen + OutSize);
    	FSpool = spoolRef[0];
		}
  protected TSBPublicKeyVerificationResult verifyFinal() throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError, IOException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException { //override;
    	byte[] TmpBuf = new byte[0];
    	// The pkvrSuccess default is always replaced by the switch below.
    	TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
    	TElCustomCryptoProvider Prov = FContext.getCryptoProvider();
    	int OutSize = 0;
    	// the first call only reports the required output size
    	byte[][] tmpBufRef = {TmpBuf};
    	int[] outSizeRef = {OutSize};
    	Prov.verifyFinal((TElCustomCryptoContext) FContext, tmpBufRef, 0, outSizeRef, null, (TSBProgressFunc) new TSBProgressFunc(), null);
    	OutSize = outSizeRef[0];
    	int OldLen = ((FSpool != null)?FSpool.length:0);
    	byte[][] spoolRef = {FSpool};
    	SBUtils.setLength(spoolRef, OldLen + OutSize);
    	FSpool = spoolRef[0];
    	outSizeRef = new int[] {OutSize};
    	// R is the provider's verification code, separate from the output size returned through
    	// outSizeRef.
    	int R = Prov.verifyFinal((TElCustomCryptoContext) FContext, spoolRef, (int) OldLen, outSizeRef, null, (TSBProgressFunc) new TSBProgressFunc(), null);
    	FSpool = spoolRef[0];
    	OutSize = outSizeRef[0];
    	SBUtils.setLength(spoolRef, OldLen + OutSize);
    	FSpool = spoolRef[0];
    	// Maps the code: any negative value or any value above 2 gives pkvrFailure, 0 success, 1
    	// invalid signature and 2 key not found. For example, R = 3 falls to the default branch
    	// and gives pkvrFailure.
    	if(R < 0) {
      	result = TSBPublicKeyVerificationResult.pkvrFailure;
    	}
    	else {
      	switch(R) {
        	case 0 :
          	result = TSBPublicKeyVerificationResult.pkvrSuccess;
          break;
        	case 1 :
          	result = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
          break;
        	case 2 :
          	result = TSBPublicKeyVerificationResult.pkvrKeyNotFound;
          break;
        	default  :
          	result = TSBPublicKeyVerificationResult.pkvrFailure;
          break;
      	}
    	}
    	
    	// The spool is written and the context released whether or not the signature checked out.
    	writeToOutput(FSpool, 0, ((FSpool != null)?FSpool.length:0));
    	TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[] {FContext};
    	FContext.getCryptoProvider().releaseCryptoContext(contexts);
    	FContext = contexts[0];

    	return result;
		}
  /**
   * Output size depends only on the operation and on the key's N; the input buffer arguments are
   * not read.
   */
  protected int estimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation) throws EElPublicKeyCryptoError { //override;
  	int result = 0;
  	int ordinal = Operation.fpcOrdinal();
  	// operations with ordinals 0..2 and 4 are not supported
  	if(Integer.compareUnsigned(ordinal, 3) < 0 || ordinal == 4) {
    	throw new EElPublicKeyCryptoError("Unsupported operation");
  	}
  	if(!(getKeyMaterial() instanceof TElECKeyMaterial)) {
    	throw new EElPublicKeyCryptoError("Invalid key material type");
  	}
  	// Ordinal 3 is also refused unless the key material holds a secret key.
  	if(Operation.fpcOrdinal() == 3 && !FKeyMaterial.getSecretKey()) {
    	throw new EElPublicKeyCryptoError("Bad key material");
  	}
  	// Every ordinal above 4 that reaches here returns 0.
  	if(Operation.fpcOrdinal() != 3) {
    	result = 0;
  	}
  	else {
    	byte[] N = ((TElECKeyMaterial) FKeyMaterial).getN();
    	// Twice the length of N plus 16. For example, a 32-byte N gives 32 * 2 + 16 = 80.
    	result = ((N != null)?N.length:0) * 2 + 16;
    	// 16 means N was null or empty, so a fixed 8192 is returned instead.
    	if(result == 16) {
      	result = 8192;
    	}
  	}
  	
  	return result;	
   }
  /**
   * Accepts codes 15 to 20, 22 and 27 to 32, and nothing else; typeClass is not read.
   */
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> typeClass, int Alg) {
  	if((Alg >= 15 && Alg <= 20) || Alg == 22 || (Alg >= 27 && Alg <= 32)) {
  		return true;
  	}
  	return false;
  }
  /**
   * True when OID matches any of 14 listed OIDs byte for byte. The list includes the EC key OID as
   * well as the signature OIDs.
   */
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> typeClass, byte[] OID) {
  	boolean result;
    	result = 
      (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA1)) ||
      	SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_RECOMMENDED)) ||
      	SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA224)) ||
      	SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA256)) ||
      	SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA384)) ||
      	SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA512)) ||
      	SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SPECIFIED)) ||
      	SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_EC_KEY)) ||
      	SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA1)) ||
      	SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA224)) ||
      	SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA256)) ||
      	SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA384)) ||
      	SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA512)) ||
      	SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_RIPEMD160)));
  	return result;
  }
  protected static String getName__fpcvirtualclassmethod__(Class<?> typeClass) {
  	return 	"ECDSA";
  }
  protected static String getDescription__fpcvirtualclassmethod__(Class<?> typeClass) {
  	return 	"Implements ECDSA signing functionality";
  }
  /**
   * Restores data (not hash) input and binary input and output encodings. FOID, FHashAlg and the
   * key material are left as they are.
   */
  protected void reset() {
  	FInputIsHash = false;
  	FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
  	FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		}
  protected void adjustContextProps(TElCPParameters Params) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError { //override;
  	// The parent's properties are added first; the entries below are appended after them.
  	super.adjustContextProps(Params);
  	// For the recommended OID, the hash comes from the key. With no key material set, the value
  	// derived in initialize is kept.
  	if(SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_RECOMMENDED)) && FKeyMaterial != null) {
    	FHashAlg = ((TElECKeyMaterial) FKeyMaterial).getRecommendedHashAlgorithm();
  	}
  	if(SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA1)) ||
  		SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA224)) ||
  		SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA256)) ||
  		SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA384)) ||
  		SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA512)) ||
  		SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_RIPEMD160))) {
    	// Any of the six plain OIDs turns on the plain ECDSA property.
    	Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_EC_PLAIN_ECDSA), SBCryptoProvUtils.getBufferFromBool(true), (byte) 0x0);
  	}
  	else {
    	// Every other OID sets the property explicitly to false rather than leaving it out.
    	Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_EC_PLAIN_ECDSA), SBCryptoProvUtils.getBufferFromBool(false), (byte) 0x0);
  	}
  	// Added after the recommended-hash override, so the provider receives the hash that will
  	// actually be used.
  	Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByAlgorithm(FHashAlg), (byte) 0x0);
		}
  public void Destroy() //override;
  {
    	super.Destroy();
		}
  /**
   * Every constructor ends in initialize(byte[], Manager, Provider). Forms without a manager pass
   * null for it.
   */
  public TElECDSAPublicKeyCrypto(byte[] OID, TElCustomCryptoProvider CryptoProvider)
  {
  	initialize(OID, null, CryptoProvider);
		}
  public TElECDSAPublicKeyCrypto(int Alg, TElCustomCryptoProvider CryptoProvider)
  {
  	initialize(Alg, null, CryptoProvider);
		}
  public TElECDSAPublicKeyCrypto(TElCustomCryptoProvider CryptoProvider)
  {
  	// Without an OID or algorithm code, SB_OID_ECDSA_SHA1 is used.
  	initialize(TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_SHA1), CryptoProvider);
		}
  public TElECDSAPublicKeyCrypto(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
  {
  	initialize(OID, Manager, CryptoProvider);
		}
  public TElECDSAPublicKeyCrypto(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
  {
  	initialize(Alg, Manager, CryptoProvider);
		}
  public TElECDSAPublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
  {
  	initialize(TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_SHA1), Manager, CryptoProvider);
		}
  public TElECDSAPublicKeyCrypto()
  {
  	// The typed null local selects the initialize overload taking only a provider, which then
  	// applies the SHA1 default.
  	TElCustomCryptoProvider Prov = null;
  	initialize(Prov);
		}
  /**
   * These three overrides route the manager-less forms to the manager-aware ones with a null
   * manager.
   */
  protected void initialize(byte[] OID, TElCustomCryptoProvider CryptoProvider)  //override;
  {
  	initialize(OID, null, CryptoProvider);
		}
  protected void initialize(int Alg, TElCustomCryptoProvider CryptoProvider)  //override;
  {
  	initialize(Alg, null, CryptoProvider);
		}
  protected void initialize(TElCustomCryptoProvider CryptoProvider)  //override;
  {
  	initialize(TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_SHA1), CryptoProvider);
		}
  protected void initialize(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
  {
  	try {
    	// Base initialization runs before the OID check, so an unsupported OID throws after the
    	// parent state is already set up.
    	super.initialize(Manager, CryptoProvider);
    	if(!isAlgorithmSupported(getClass(), OID)) {
      	// The message embeds the OID in text form from oidToStr.
      	throw new EElPublicKeyCryptoError(SBStrUtils.format("Unsupported algorithm: %s", new Object[] {SBStrUtils.oidToStr(OID)}));
    	}
    	FOID = OID;
    	// Derives the hash in two steps: OID to signature algorithm, then signature algorithm to
    	// hash. For the recommended OID, adjustContextProps may replace it later.
    	FHashAlg = SBConstants.getHashAlgorithmBySigAlgorithm(SBConstants.getSigAlgorithmByOID(FOID));
    }
    catch(Throwable e) {
    	// Rethrows checked and unchecked exceptions unchanged, without wrapping them.
    	throw rethrow(e);
    }
		}
  protected void initialize(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
  {
  	// Tries the public-key algorithm mapping first. A null or empty result falls back to the
  	// signature-algorithm mapping, and whatever comes back is then validated as an OID.
  	byte[] OID = SBConstants.getOIDByPKAlgorithm(Alg);
  	if((OID != null ? OID.length : 0) == 0) {
    	OID = SBConstants.getOIDBySigAlgorithm(Alg);
  	}
  	initialize(OID, Manager, CryptoProvider);
		}
  protected void initialize(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
  {
  	initialize(TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_SHA1), Manager, CryptoProvider);
		}
  /**
   * SigSize[0] is both input and output: on entry it is the room available at Sig[0] from
   * SigIndex, and on exit it is the size SBDSA reports.
   */
  public final void encodeSignature(byte[] R, int RIndex, int RSize, byte[] S, int SIndex, int SSize, byte[][] Sig, int SigIndex, int[] SigSize)
  {
    	byte[] TmpSig = new byte[0];
    	byte[] TmpR = SBStrUtils.copy(R, RIndex, RSize);
    	byte[] TmpS = SBStrUtils.copy(S, SIndex, SSize);
    	byte[][] tmpSigRef = {TmpSig};
    	// The temporary buffer starts at the caller's stated capacity before SBDSA fills it and
    	// reports the needed length.
    	SBUtils.setLength(tmpSigRef, SigSize[0]);
    	TmpSig = tmpSigRef[0];
    	int TmpSigSize = SigSize[0];
    	tmpSigRef = new byte[][] {TmpSig};
    	int[] tmpSigSizeRef = {TmpSigSize};
    	SBDSA.encodeSignature(TmpR, TmpS, tmpSigRef, tmpSigSizeRef);
    	TmpSig = tmpSigRef[0];
    	TmpSigSize = tmpSigSizeRef[0];
    	// Bytes are copied only when they fit. A caller with too little room gets an untouched Sig
    	// and learns the needed length from SigSize[0].
    	if(SigSize[0] >= TmpSigSize) {
      	SBUtils.sbMove(TmpSig, 0, Sig[0], SigIndex, TmpSigSize);
    	}
    	SigSize[0] = TmpSigSize;
    	// All three temporary arrays go to releaseArrays once the result has been copied or
    	// skipped.
    	SBUtils.releaseArrays(new byte[][] {TmpS}, new byte[][] {TmpR}, new byte[][] {TmpSig});
		}
  /**
   * Splits an encoded signature into R and S. RSize[0] and SSize[0] are capacities on entry and
   * decoded lengths on exit.
   */
  public final void decodeSignature(byte[] Sig, int SigIndex, int SigSize, byte[][] R, int RIndex, int[] RSize, byte[][] S, int SIndex, int[] SSize)
  {
    	byte[] TmpR = new byte[0];
    	byte[] TmpS = new byte[0];
    	byte[] TmpSig = SBStrUtils.copy(Sig, SigIndex, SigSize);
    	byte[][] tmpRRef = {TmpR};
    	SBUtils.setLength(tmpRRef, RSize[0]);
    	TmpR = tmpRRef[0];
    	byte[][] tmpSRef = {TmpS};
    	SBUtils.setLength(tmpSRef, SSize[0]);
    	TmpS = tmpSRef[0];
    	int TmpRSize = RSize[0];
    	int TmpSSize = SSize[0];
    	tmpRRef = new byte[][] {TmpR};
    	int[] tmpRSizeRef = {TmpRSize};
    	tmpSRef = new byte[][] {TmpS};
    	int[] tmpSSizeRef = {TmpSSize};
    	SBDSA.decodeSignature(TmpSig, tmpRRef, tmpRSizeRef, tmpSRef, tmpSSizeRef);
    	TmpR = tmpRRef[0];
    	TmpRSize = tmpRSizeRef[0];
    	TmpS = tmpSRef[0];
    	TmpSSize = tmpSSizeRef[0];
    	// Both parts must fit or neither is copied. For example, capacities 32 and 32 with decoded
    	// sizes 33 and 32 copy nothing and return RSize[0] = 33.
    	if((RSize[0] >= TmpRSize) && (SSize[0] >= TmpSSize)) {
      	SBUtils.sbMove(TmpR, 0, R[0], RIndex, TmpRSize);
      	SBUtils.sbMove(TmpS, 0, S[0], SIndex, TmpSSize);
    	}
    	RSize[0] = TmpRSize;
    	SSize[0] = TmpSSize;
    	SBUtils.releaseArrays(new byte[][] {TmpR}, new byte[][] {TmpS}, new byte[][] {TmpSig});
		}
		
		/**
		 * Each create overload binds a wrapper by method name and parameter types to the matching
		 * create__fpcvirtualclassmethod__ on cls. It passes that wrapper to fpcDeepCopy with proc
		 * as the target, then invokes proc.
		 */
		public static TElECDSAPublicKeyCrypto create(Class<?> cls) {
			CreateDefaultProc proc = new CreateDefaultProc();
			((new CreateDefaultProc(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class} ))).fpcDeepCopy(proc);
			return proc.invoke();
		}
		
		public static TElECDSAPublicKeyCrypto create(Class<?> cls, int Alg, TElCustomCryptoProvider CryptoProvider) {
			CreateByAlgProc proc = new CreateByAlgProc();
			((new CreateByAlgProc(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TElCustomCryptoProvider.class}))).fpcDeepCopy(proc);
			return proc.invoke(Alg, CryptoProvider);
		}
		
		public static TElECDSAPublicKeyCrypto create(Class<?> cls, int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
			CreateByAlgManagerProc proc = new CreateByAlgManagerProc();
			((new CreateByAlgManagerProc(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}))).fpcDeepCopy(proc);
			return proc.invoke(Alg, Manager, CryptoProvider);
		}
		
		public static TElECDSAPublicKeyCrypto create(Class<?> cls, TElCustomCryptoProvider CryptoProvider) {
			CreateProc proc = new CreateProc();
			((new CreateProc(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProvider.class}))).fpcDeepCopy(proc);
			return proc.invoke(CryptoProvider);
		}
		
		public static TElECDSAPublicKeyCrypto create(Class<?> cls, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
			CreateManagerProc proc = new CreateManagerProc();
			((new CreateManagerProc(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}))).fpcDeepCopy(proc);
			return proc.invoke(Manager, CryptoProvider);
		}
		
		public static TElECDSAPublicKeyCrypto create(Class<?> cls, byte[] OID, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
			CreateByOidProc proc = new CreateByOidProc();
			((new CreateByOidProc(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TElCustomCryptoProvider.class}))).fpcDeepCopy(proc);
			return proc.invoke(OID, CryptoProvider);
		}
		
		public static TElECDSAPublicKeyCrypto create(Class<?> cls, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
			CreateByOidManagerProc proc = new CreateByOidManagerProc();
			((new CreateByOidManagerProc(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}))).fpcDeepCopy(proc);
			return proc.invoke(OID, Manager, CryptoProvider);
		}
		
		/**
		 * The factories ignore cls and always construct this class directly with the matching
		 * constructor.
		 */
		public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls) {
			TElECDSAPublicKeyCrypto result;
			result = new TElECDSAPublicKeyCrypto();
			return result;
		}
		
		public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, int Alg, TElCustomCryptoProvider CryptoProvider) {
			TElECDSAPublicKeyCrypto result;
			result = new TElECDSAPublicKeyCrypto(Alg, CryptoProvider);
			return result;
		}
		
		public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
			TElECDSAPublicKeyCrypto result;
			result = new TElECDSAPublicKeyCrypto(Alg, Manager, CryptoProvider);
			return result;
		}
		
		public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, TElCustomCryptoProvider CryptoProvider) {
			TElECDSAPublicKeyCrypto result;
			result = new TElECDSAPublicKeyCrypto(CryptoProvider);
			return result;
		}
		
		public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
			TElECDSAPublicKeyCrypto result;
			result = new TElECDSAPublicKeyCrypto(Manager, CryptoProvider);
			return result;
		}
		
		public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, byte[] OID, TElCustomCryptoProvider CryptoProvider) {
			TElECDSAPublicKeyCrypto result;
			result = new TElECDSAPublicKeyCrypto(OID, CryptoProvider);
			return result;
		}
		
		public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
			TElECDSAPublicKeyCrypto result;
			result = new TElECDSAPublicKeyCrypto(OID, Manager, CryptoProvider);
			return result;
		}
		
		// Accessor for virtual class methods 
		protected static boolean isAlgorithmSupported(Class<?> inst, int Alg) {
			// Forwards the class argument unchanged to the TElPublicKeyCrypto static of the same
			// name; the next three accessors do the same.
			return TElPublicKeyCrypto.isAlgorithmSupported(inst, Alg);
		}
		
		// Accessor for virtual class methods 
		protected static boolean isAlgorithmSupported(Class<?> inst, byte[] AlgorithmOID) {
			return TElPublicKeyCrypto.isAlgorithmSupported(inst, AlgorithmOID);
		}
		
		// Accessor for virtual class methods 
		protected static java.lang.String getDescription(Class<?> inst) {
			return TElPublicKeyCrypto.getDescription(inst);
		}
		
		// Accessor for virtual class methods 
		protected static java.lang.String getName(Class<?> inst) {
			return TElPublicKeyCrypto.getName(inst);
		}
		
		public static void fpc_init_typed_consts_helper() {

		}
		
		static {
			// Runs at class load; the helper body is empty.
			fpc_init_typed_consts_helper();
		}
		
		/**
		 * Because T is erased, the cast does nothing at run time, so any Throwable is thrown as
		 * is. Writing "throw rethrow(e)" lets callers end a method without declaring checked
		 * exceptions.
		 */
		private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
			throw (T) throwable;
		}
	}
