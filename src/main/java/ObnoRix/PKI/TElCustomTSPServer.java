/*
 * Implements the server side of a time-stamp exchange. processRequest takes a raw, Base64 or
 * Unicode-Base64 request and parses it into fields on the instance, and createReply turns those
 * fields into a signed reply. Two request forms are recognized: a versioned request with a message
 * imprint, optional policy, nonce and certificate flag, and an Authenticode request carrying a
 * binary to sign. The parsed fields are read by createTSTInfo and createReply, so processRequest
 * must run first on the same instance. Serial number, time, accuracy and TSA name come from the
 * TSPInfo object, which callers reach through getTSPInfo.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElDCMessageError;
import ObnoRix.Base.EElDNSSECError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.EElMessageUserCancelledError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyAsyncCalculatorError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElPunycodeError;
import ObnoRix.Base.EElSocketError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBEncoding;
import ObnoRix.Base.SBPEM;
import ObnoRix.Base.SBTSPCommon;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElByteArrayList;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElMessageSigner;
import ObnoRix.Base.TElTSPClass;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBLicenseType;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * One instance holds the state of one request at a time, because every processRequest call
 * overwrites the parsed fields.
 */
public class TElCustomTSPServer extends TElTSPClass
{

	/**
	 * Complete DER encoding of the requested policy OID (tag, length, content), or empty when the
	 * request named none; createTSTInfo appends it as is.
	 */
	protected byte[] FReqPolicy;
	protected TElCustomCertStorage FCertificates;
	protected int FPKIFailureInfo;
	protected TElServerTSPInfo FTSPInfo;
	/**
	 * Encoded MessageImprint sequence copied verbatim from the request and placed unchanged in the
	 * token.
	 */
	protected byte[] FMessageImprint;
	protected boolean FIsAuthenticode;
	protected boolean FCertReq;
	protected boolean FIncludeNonce;
	/**
	 * Raw OID content without tag or length; createTSTInfo wraps it as an OID only when no policy
	 * was requested.
	 */
	protected byte[] FDefaultPolicy;
	/**
	 * Owned by this object and reconfigured on every createReply call.
	 */
	protected TElMessageSigner FSigner;
	/**
	 * Octet-string content taken from an Authenticode request; it is the data signed in the
	 * Authenticode branch.
	 */
	protected byte[] FAuthenticodeBinary;
	/**
	 * Owner is not stored. Certificates stay null until setCertificates is called, and createReply
	 * passes that value to the signer.
	 */
	public TElCustomTSPServer(TObject Owner){
		super();
		FCertificates = null;
		FTSPInfo = new TElServerTSPInfo();
		FDefaultPolicy = SBUtils.bytesOfString("");
		FSigner = new TElMessageSigner((TObject)null);
	}
	public TElCustomTSPServer(){
		this((TObject) null);
	}

	/**
	 * Frees only the objects this instance created; the certificate storage is only referenced, so
	 * it is cleared rather than freed.
	 */
	public void Destroy(){
		Object [] FTSPInfo_ =  new Object[] { FTSPInfo };
		SBUtils.freeAndNil(FTSPInfo_);
		FTSPInfo = (TElServerTSPInfo)(FTSPInfo_[0]);;
		Object [] FSigner_ =  new Object[] { FSigner };
		SBUtils.freeAndNil(FSigner_);
		FSigner = (TElMessageSigner)(FSigner_[0]);;
		byte[] [] FMessageImprint_ =  new byte[][] { FMessageImprint };
		byte[] [] FReqPolicy_ =  new byte[][] { FReqPolicy };
		byte[] [] FDefaultPolicy_ =  new byte[][] { FDefaultPolicy };
		byte[] [] FAuthenticodeBinary_ =  new byte[][] { FAuthenticodeBinary };
		SBUtils.releaseArrays( FMessageImprint_,FReqPolicy_,FDefaultPolicy_,FAuthenticodeBinary_);
		FMessageImprint = FMessageImprint_[0];
		FReqPolicy = FReqPolicy_[0];
		FDefaultPolicy = FDefaultPolicy_[0];
		FAuthenticodeBinary = FAuthenticodeBinary_[0];;
		FCertificates = null;
		super.Destroy();
	}

	/**
	 * Returns 0 when the request parses into one of the two recognized forms and -1 otherwise. A
	 * license without PKI support raises EElLicenseError before any decoding.
	 */
	protected final int processRequest(final byte[] Request) throws EElLicenseError{
		int Result;
		byte[] tmpBuf = new byte[0];

		SBUtils.checkLicenseKey();
		if (!SBUtils.getLicense().contains(TSBLicenseType.ltPKI))
		  throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		try 
		{
		  // Starts as the input length; the decoders overwrite it with the decoded length.
		  int tmpBufSize = (Request != null? Request.length : 0);
		  // Unicode Base64 is tried before plain Base64, and input that is neither is parsed as
		  // binary DER.
		  if (SBPEM.isBase64UnicodeSequence(Request))
		  {
			 byte[] []dummy1 = new byte[][]{tmpBuf};

			 // The buffer is sized to the encoded length, which is never below the decoded length,
			 // and then trimmed to the size the decoder reports; 8 Base64 characters, for example,
			 // decode to 6 bytes.
			 SBUtils.setLength(dummy1,(Request != null? Request.length : 0));
			 tmpBuf = dummy1[0];
			 byte[] []dummy2 = new byte[][]{tmpBuf};

			 int[]dummy3 = new int[]{tmpBufSize};

			 SBEncoding.base64UnicodeDecode(Request,dummy2,dummy3);
			 tmpBuf = dummy2[0];
			 tmpBufSize = dummy3[0];
			 byte[] []dummy4 = new byte[][]{tmpBuf};

			 SBUtils.setLength(dummy4,tmpBufSize);
			 tmpBuf = dummy4[0];
		  }
		  else
		  {
			 if (SBPEM.isBase64Sequence(Request))
			 {
				byte[] []dummy1 = new byte[][]{tmpBuf};

				SBUtils.setLength(dummy1,(Request != null? Request.length : 0));
				tmpBuf = dummy1[0];
				byte[] []dummy2 = new byte[][]{tmpBuf};

				int[]dummy3 = new int[]{tmpBufSize};

				SBEncoding.base64Decode(Request,dummy2,dummy3);
				tmpBuf = dummy2[0];
				tmpBufSize = dummy3[0];
				byte[] []dummy4 = new byte[][]{tmpBuf};

				SBUtils.setLength(dummy4,tmpBufSize);
				tmpBuf = dummy4[0];
			 }
			 else
				tmpBuf = SBUtils.cloneArray(Request);
		  }
		  // Defaults are set before parsing, so a request that fails partway returns -1 and
		  // carries over no certificate or nonce request.
		  Result = -1;
		  FCertReq = false;
		  FIncludeNonce = false;
		}
		catch (Throwable E)
		{
		  byte[][] _tmpBuf = new byte[][] {tmpBuf};
		  SBUtils.releaseArray(_tmpBuf); 
		  tmpBuf = _tmpBuf[0];
		  throw E;
		}
		try 
		{
		  TElASN1ConstrainedTag asn = TElASN1ConstrainedTag.createInstance();
		  try 
		  {
			 // Only the first top-level element is examined. It must hold at least two children:
			 // the version and imprint, or the Authenticode OID and its content.
			 if ((asn.loadFromBufferSingle(tmpBuf) != -1) && (asn.getCount() != 0))
			 {
				TElASN1ConstrainedTag elem = (TElASN1ConstrainedTag)asn.getField(0);
				TElASN1SimpleTag el_elem;
				if ((elem != null) && (elem.getIsConstrained()) && (elem.getCount() >= 2))
				{
				   // Reset for every request so that an earlier Authenticode request does not
				   // affect this one.
				   FIsAuthenticode = false;
				   el_elem = (TElASN1SimpleTag)elem.getField(0);
				   if ((el_elem != null) && (!el_elem.getIsConstrained()) && ((el_elem.getTagId() & 0xff) == 6) && (SBUtils.compareContent(el_elem.getContent(),TByteArrayConst.assign_2(SBTSPCommon.SB_TSP_OID_AUTHENTICODE_TIMESTAMP))))
					  FIsAuthenticode = true;
				   if (!FIsAuthenticode)
				   {
					  // The plain form requires the first child to be an INTEGER version equal to
					  // 1.
					  if ((el_elem != null) && (!el_elem.getIsConstrained()) && ((el_elem.getTagId() & 0xff) == 2) && (SBASN1Tree.asn1ReadInteger(el_elem) == 1))
					  {
						 TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag)elem.getField(1);
						 if ((seq != null) && (seq.getIsConstrained()))
						 {
							// Two-pass save: the first call with a zero-size buffer reports the
							// needed size, the array is grown to it, and the second call writes
							// the encoding.
							int tmpBufSize_ =  0;
							byte[] []dummy1_ = new byte[][]{FMessageImprint};

							SBUtils.setLength(dummy1_,tmpBufSize_);
							FMessageImprint = dummy1_[0];
							byte[] []dummy2_ = new byte[][]{FMessageImprint};

							int[]dummy3_ = new int[]{tmpBufSize_};

							seq.saveToBuffer(dummy2_,dummy3_);
							FMessageImprint = dummy2_[0];
							tmpBufSize_ = dummy3_[0];
							byte[] []dummy4_ = new byte[][]{FMessageImprint};

							SBUtils.setLength(dummy4_,tmpBufSize_);
							FMessageImprint = dummy4_[0];
							byte[] []dummy2__ = new byte[][]{FMessageImprint};

							int[]dummy3__ = new int[]{tmpBufSize_};

							seq.saveToBuffer(dummy2__,dummy3__);
							FMessageImprint = dummy2__[0];
							tmpBufSize_ = dummy3__[0];
							byte[] []dummy4__ = new byte[][]{FMessageImprint};

							SBUtils.setLength(dummy4__,tmpBufSize_);
							FMessageImprint = dummy4__[0];
							// Descends into the imprint's first field, the algorithm identifier,
							// whose first child must be the hash OID.
							seq = (TElASN1ConstrainedTag)seq.getField(0);
							if ((seq != null) && (seq.getIsConstrained()))
							{
							   el_elem = (TElASN1SimpleTag)seq.getField(0);
							   if ((el_elem != null) && (!el_elem.getIsConstrained()) && ((el_elem.getTagId() & 0xff) == 6))
							   {
								  FTSPInfo.FHashAlgorithm = SBConstants.getHashAlgorithmByOID(el_elem.getContent());
								  // An OID that getHashAlgorithmByOID maps to 65535 leaves the
								  // result at -1.
								  if (FTSPInfo.FHashAlgorithm != 65535)
								  {
									 // Optional fields follow the imprint in a fixed order (policy
									 // OID, nonce INTEGER, certReq BOOLEAN), and i advances only
									 // past the fields found. A request with a nonce but no
									 // policy, for example, has the nonce at index 2 and the
									 // boolean at 3.
									 int i = 2;
									 byte[] []dummy1__ = new byte[][]{FReqPolicy};

									 SBUtils.setLength(dummy1__,0);
									 FReqPolicy = dummy1__[0];
									 el_elem = (TElASN1SimpleTag)elem.getField(i);
									 if ((el_elem != null) && (!el_elem.getIsConstrained()) && ((el_elem.getTagId() & 0xff) == 6))
									 {
										// Stored re-encoded with its tag so that createTSTInfo can
										// append it directly.
										FReqPolicy = SBASN1.writePrimitive((byte)6,el_elem.getContent());
										i++;
										el_elem = (TElASN1SimpleTag)elem.getField(i);
									 }
									 if ((el_elem != null) && (!el_elem.getIsConstrained()) && ((el_elem.getTagId() & 0xff) == 2))
									 {
										// The nonce's raw content is echoed in the token, and
										// FIncludeNonce records that it was present.
										FTSPInfo.setNonce(el_elem.getContent());
										FIncludeNonce = true;
										i++;
										el_elem = (TElASN1SimpleTag)elem.getField(i);
									 }
									 FCertReq = false;
									 if ((el_elem != null) && (!el_elem.getIsConstrained()) && ((el_elem.getTagId() & 0xff) == 1))
									 {
										// A boolean whose content reads as a positive integer
										// requests certificates; an absent or non-positive value
										// leaves the flag false.
										if (SBASN1Tree.asn1ReadInteger(el_elem) <= 0)
										   FCertReq = false;
										else
										   FCertReq = true;
									 }
									 Result = 0;
								  }
							   }
							}
						 }
					  }
				   }
				   else
				   {
					  // Authenticode form: the second child must be a sequence tagged with the
					  // PKCS#7 data OID whose second field holds an OCTET STRING.
					  elem = (TElASN1ConstrainedTag)elem.getField(1);
					  if ((elem != null) && (elem.getIsConstrained()))
					  {
						 el_elem = (TElASN1SimpleTag)elem.getField(0);
						 if ((el_elem != null) && (!el_elem.getIsConstrained()) && ((el_elem.getTagId() & 0xff) == 6) && (SBUtils.compareContent(el_elem.getContent(),TByteArrayConst.assign_2(SBTSPCommon.SB_TSP_OID_PKCS7_DATA))))
						 {
							elem = (TElASN1ConstrainedTag)elem.getField(1);
							if (elem != null)
							{
							   el_elem = (TElASN1SimpleTag)elem.getField(0);
							   if ((el_elem != null) && (!el_elem.getIsConstrained()) && ((el_elem.getTagId() & 0xff) == 4))
							   {
								  // Only the content bytes are kept, and they are what createReply
								  // signs.
								  FAuthenticodeBinary = el_elem.getContent();
								  Result = 0;
							   }
							}
						 }
					  }
				   }
				}
			 }
		  }
		  finally
		  {
			 Object [] asn_ =  new Object[] { asn };
			 SBUtils.freeAndNil(asn_);
			 asn = (TElASN1ConstrainedTag)(asn_[0]);;
		  }
		}
		catch (Throwable E)
		{
		  // Malformed requests are not reported; the result keeps its current value
		}
		// The working copy is released on every path that reaches here, including after parse
		// errors that were swallowed.
		byte[][] _tmpBuf = new byte[][] {tmpBuf};
		SBUtils.releaseArray(_tmpBuf); 
		tmpBuf = _tmpBuf[0];
		return Result;
	}

	/**
	 * Builds the DER TSTInfo sequence in this order: version 1, policy, imprint, serial and
	 * generation time, followed by accuracy, nonce and TSA name only when set. Values come from
	 * the parsed request and from TSPInfo as it stands at call time.
	 */
	protected final byte[] createTSTInfo(){
		byte[] Result = new byte[0];
		byte[] accuracy = new byte[0];

		TElByteArrayList l = null;

		// Accuracy is a sequence of seconds as INTEGER, with milliseconds and microseconds under
		// context tags 0x80 and 0x81; all three are written whenever accuracy is set.
		if (FTSPInfo.getAccuracySet())
		{
		  l = new TElByteArrayList();

		  try 
		  {
			 l.add(SBASN1.writeInteger(FTSPInfo.getAccuracySec(),(byte)2));
			 l.add(SBASN1.writeInteger(FTSPInfo.getAccuracyMilli(),(byte)0x80));
			 l.add(SBASN1.writeInteger(FTSPInfo.getAccuracyMicro(),(byte)0x81));
			 accuracy = SBASN1.writeListSequence(l);
		  }
		  finally
		  {
			 Object [] l_ =  new Object[] { l };
			 SBUtils.freeAndNil(l_);
			 l = (TElByteArrayList)(l_[0]);;
		  }
		}

		l = new TElByteArrayList();
		try 
		{
		  l.add(SBASN1.writeInteger(1,(byte)2));
		  // A requested policy takes precedence, and the default policy is wrapped as an OID only
		  // when FReqPolicy is empty.
		  if ((FReqPolicy != null? FReqPolicy.length : 0) <= 0)
			 l.add(SBASN1.writePrimitive((byte)6,FDefaultPolicy));
		  else
			 l.add(FReqPolicy);
		  l.add(FMessageImprint);
		  l.add(SBASN1.writeInteger(FTSPInfo.getSerialNumber(),(byte)2));
		  l.add(SBASN1.writeGeneralizedTime(FTSPInfo.getTime()));
		  if (FTSPInfo.getAccuracySet())
			 l.add(accuracy);
		  if (FIncludeNonce)
			 l.add(SBASN1.writePrimitive((byte)2,FTSPInfo.getNonce()));
		  // The TSA name needs both a non-null value and the set flag to be included.
		  if ((FTSPInfo.getTSAName() != null) && (FTSPInfo.getTSANameSet()))
		  {
			 TElASN1SimpleTag tmp = TElASN1SimpleTag.createInstance();

			 try 
			 {
				// The name is saved to a tag, serialized with the size-query-then-write pattern,
				// and wrapped in a constructed [0] tag (0xA0) before being added.
				FTSPInfo.getTSAName().saveToTag(tmp);
				int tmpBufSize = 0;
				byte[] []dummy1 = new byte[][]{Result};

				SBUtils.setLength(dummy1,tmpBufSize);
				Result = dummy1[0];
				byte[] []dummy2 = new byte[][]{Result};

				int[]dummy3 = new int[]{tmpBufSize};

				tmp.saveToBuffer(dummy2,dummy3);
				Result = dummy2[0];
				tmpBufSize = dummy3[0];
				byte[] []dummy4 = new byte[][]{Result};

				SBUtils.releaseArray(dummy4);
				Result = dummy4[0];
				byte[] []dummy1__ = new byte[][]{Result};

				SBUtils.setLength(dummy1__,tmpBufSize);
				Result = dummy1__[0];
				byte[] []dummy2__ = new byte[][]{Result};

				int[]dummy3__ = new int[]{tmpBufSize};

				tmp.saveToBuffer(dummy2__,dummy3__);
				Result = dummy2__[0];
				tmpBufSize = dummy3__[0];
				byte[] []dummy4__ = new byte[][]{Result};

				SBUtils.setLength(dummy4__,tmpBufSize);
				Result = dummy4__[0];
				byte[] tmp2 = Result;
				Result = SBASN1.writePrimitive((byte)0xA0,tmp2);
				byte[] []dummy2___ = new byte[][]{tmp2};

				SBUtils.releaseArray(dummy2___);
				tmp2 = dummy2___[0];;
				// Result serves only as scratch here; it is replaced by the finished sequence once
				// all fields are added.
				l.add(Result);
				byte[] []dummy2____ = new byte[][]{Result};

				SBUtils.releaseArray(dummy2____);
				Result = dummy2____[0];;
			 }
			 finally
			 {
				Object [] tmp_ =  new Object[] { tmp };
				SBUtils.freeAndNil(tmp_);
				tmp = (TElASN1SimpleTag)(tmp_[0]);;
			 }
		  }
		  Result = SBASN1.writeListSequence(l);
		}
		finally
		{
		  Object [] l_ =  new Object[] { l };
		  SBUtils.freeAndNil(l_);
		  l = (TElByteArrayList)(l_[0]);;
		}
		return Result;
	}

	/**
	 * Signs the parsed state and writes the reply to Reply[0]. The plain form yields a DER
	 * sequence of status and signed token; the Authenticode form yields Base64 text of the signed
	 * message followed by CRLF. Returns false only when signing fails in the plain form, leaving
	 * Reply[0] empty. In the Authenticode form a failed sign also empties the reply but still
	 * returns true.
	 */
	protected final boolean createReply(final int ServerResult, final int FailureInfo, byte[][] Reply) throws EElCertStorageError,EElCryptoProviderError,EElDCMessageError,EElDNSSECError,EElECError,EElHashFunctionError,EElMessageUserCancelledError,EElOIDError,EElPublicKeyAsyncCalculatorError,EElPublicKeyCryptoError,EElPunycodeError,EElSocketError,EElSymmetricCryptoError,EElUnicodeError,EElPKCS11Error,EElPKCS11ModuleError,NoSuchFieldException{
		boolean Result;
		byte[] content = new byte[0];
		byte[] SigTime = new byte[0];
		TElByteArrayList l = null;
		TSBInteger signedSize = new TSBInteger();
		byte[] token = new byte[0];

		Result = false;
		try 
		{
		  // Set on every reply, since the storage may have been replaced after the previous one.
		  FSigner.setCertStorage(getCertificates());
		  if (!FIsAuthenticode)
		  {
			 // Certificates are placed in the token only if the request asked for them.
			 FSigner.setIncludeCertificates(FCertReq);
			 // One hash algorithm value is replaced by another before it reaches the signer; all
			 // other values are used as parsed.
			 if (FTSPInfo.FHashAlgorithm == 32767)
				FSigner.setHashAlgorithm(28929);
			 else
				FSigner.setHashAlgorithm(FTSPInfo.FHashAlgorithm);
			 FSigner.setUseUndefSize(false);
			 FSigner.setContentType(TByteArrayConst.assign(SBConstants.SB_OID_TSTINFO));
			 // Signed attributes are rebuilt each time so that values from a previous reply do not
			 // remain.
			 FSigner.getAuthenticatedAttributes().clear();
			 FSigner.getAuthenticatedAttributes().setCount(2);
			 FSigner.getAuthenticatedAttributes().setAttribute(0,SBConstants.SB_OID_CONTENT_TYPE.Data);
			 // The OID is encoded by hand as tag 6, a single length byte and the content, which
			 // holds only while the content is under 128 bytes.
			 FSigner.getAuthenticatedAttributes().getValue(0).add(SBUtils.sbConcatArrays((byte)6,(byte)(SBUtils.constLength(SBConstants.SB_OID_TSTINFO)),TByteArrayConst.assign(SBConstants.SB_OID_TSTINFO)));
			 FSigner.getAuthenticatedAttributes().setAttribute(1,TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_TIME));
			 // Times from 1950 up to but not including 2050 use UTCTime (tag 23), and all others
			 // use GeneralizedTime (tag 24). The Date year arguments count from 1900, so 50 and
			 // 150 mean 1950 and 2050.
			 if ((FTSPInfo.getTime().compareTo(new Date(150,0,1)) < 0) && (FTSPInfo.getTime().compareTo(new Date(50,0,1)) >= 0))
			 {
				byte[] tmpsig = SBUtils.bytesOfString(SBUtils.dateTimeToUTCTime(FTSPInfo.getTime(),false));
				SigTime = SBASN1Tree.formatAttributeValue(23,tmpsig);
				byte[] []dummy1 = new byte[][]{tmpsig};

				SBUtils.releaseArray(dummy1);
				tmpsig = dummy1[0];;
			 }
			 else
			 {
				byte[] tmpsig = SBUtils.bytesOfString(SBUtils.dateTimeToGeneralizedTime(FTSPInfo.getTime()));
				SigTime = SBASN1Tree.formatAttributeValue(24,tmpsig);
				byte[] []dummy1 = new byte[][]{tmpsig};

				SBUtils.releaseArray(dummy1);
				tmpsig = dummy1[0];;
			 }
			 FSigner.getAuthenticatedAttributes().getValue(1).add(SigTime);
			 content = createTSTInfo();
			 byte[] []dummy3 = new byte[][]{token};

			 SBUtils.setLength(dummy3,0);
			 token = dummy3[0];;
			 // Size query: with an empty token and signedSize 0, the first sign call is expected
			 // to return 8196 and report the needed size. Any other return ends with an empty
			 // reply.
			 TSBInteger.assign(0).fpcDeepCopy(signedSize);
			 if (FSigner.sign(content,token,signedSize,false) != 8196)
			 {
				byte[] []dummy1 = new byte[][]{Reply[0]};

				SBUtils.setLength(dummy1,0);
				Reply[0] = dummy1[0];;
				return Result;
			 }
			 byte[] []dummy3_ = new byte[][]{token};

			 // The second call writes into a buffer of the reported size, and the token is then
			 // trimmed to the size actually written.
			 SBUtils.setLength(dummy3_,TSBInteger.assign(signedSize));
			 token = dummy3_[0];;
			 if (FSigner.sign(content,token,signedSize,false) != 0)
			 {
				byte[] []dummy2_ = new byte[][]{Reply[0]};

				SBUtils.setLength(dummy2_,0);
				Reply[0] = dummy2_[0];;
				return Result;
			 }
			 byte[] []dummy3__ = new byte[][]{token};

			 SBUtils.setLength(dummy3__,TSBInteger.assign(signedSize));
			 token = dummy3__[0];;
			 l = new TElByteArrayList();
			 try 
			 {
				// The status is the caller's result code as an INTEGER and FailureInfo as a
				// four-byte big-endian BIT STRING; FailureInfo 2, for example, gives bytes 00 00
				// 00 02.
				l.add(SBASN1.writeInteger(ServerResult,(byte)2));
				l.add(SBASN1.writeBitString(SBUtils.getByteArrayFromDWordBE(FailureInfo)));
				content = SBASN1.writeListSequence(l);
			 }
			 finally
			 {
				Object [] l_ =  new Object[] { l };
				SBUtils.freeAndNil(l_);
				l = (TElByteArrayList)(l_[0]);;
			 }
			  // The outer reply holds the status sequence followed by the signed token.
			  l = new TElByteArrayList();
			 try 
			 {
				l.add(content);
				l.add(token);
				content = SBASN1.writeListSequence(l);
			 }
			 finally
			 {
				Object [] l_ =  new Object[] { l };
				SBUtils.freeAndNil(l_);
				l = (TElByteArrayList)(l_[0]);;
			 }
			 Reply[0] = SBUtils.cloneArray(content);
		  }
		  else
		  {
			 // Authenticode replies always include certificates and sign the stored binary as
			 // PKCS#7 data, with a UTCTime signing time whatever the year.
			 FSigner.setIncludeCertificates(true);
			 FSigner.getAuthenticatedAttributes().clear();
			 FSigner.getAuthenticatedAttributes().setCount(2);
			 FSigner.getAuthenticatedAttributes().setAttribute(0,SBConstants.SB_OID_CONTENT_TYPE.Data);
			 FSigner.getAuthenticatedAttributes().getValue(0).add(SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_OID_PKCS7_DATA)));
			 FSigner.getAuthenticatedAttributes().setAttribute(1,SBConstants.SB_OID_SIGNING_TIME.Data);
			 FSigner.getAuthenticatedAttributes().getValue(1).add(SBASN1.writeUTCTime(SBUtils.dateTimeToUTCTime(FTSPInfo.getTime(),false)));
			 TSBInteger.assign(0).fpcDeepCopy(signedSize);
			 // The result of this size query is not checked; only the second call decides whether
			 // the reply is kept.
			 FSigner.sign(FAuthenticodeBinary,Reply[0],signedSize,false);
			 byte[] []dummy17 = new byte[][]{Reply[0]};
			 SBUtils.setLength(dummy17,TSBInteger.assign(signedSize));
			 Reply[0] = dummy17[0];;
			 if (FSigner.sign(FAuthenticodeBinary,Reply[0],signedSize,false) != 0)
			 {
				byte[] []dummy2__ = new byte[][]{Reply[0]};

				SBUtils.setLength(dummy2__,0);
				Reply[0] = dummy2__[0];;
			 }
			 else
			 {
				byte[] []dummy19 = new byte[][]{Reply[0]};

				SBUtils.setLength(dummy19,TSBInteger.assign(signedSize));
				Reply[0] = dummy19[0];;
			 }
			 // The binary signature is replaced by its Base64 text with CRLF appended.
			 if ((Reply[0] != null? Reply[0].length : 0) > 0)
			 {
				String[] dummy3___ = new String[]{""};
				system.fpc_unicodestr_concat(dummy3___,SBEncoding.base64EncodeString(SBUtils.stringOfBytes(Reply[0]),true),"\r\n");
				Reply[0] = SBUtils.bytesOfString(dummy3___[0]);
			 }
		  }
		  Result = true;
		}
		finally
		{
		  // Releases the intermediate buffers on every exit, including early returns; Reply is
		  // left to the caller.
		  byte[]tmpBuf = token;
		  byte[][] __r_1_ = new byte[][] {tmpBuf};
		  SBUtils.releaseArray(__r_1_); 
		  tmpBuf = __r_1_[0];
		  tmpBuf = content;
		  byte[][] __r_2_ = new byte[][] {tmpBuf};
		  SBUtils.releaseArray(__r_2_); 
		  tmpBuf = __r_2_[0];
		  tmpBuf = SigTime;
		  byte[][] __r_3_ = new byte[][] {tmpBuf};
		  SBUtils.releaseArray(__r_3_); 
		  tmpBuf = __r_3_[0];
		}
		return Result;
	}

	/**
	 * Keeps a reference only; the storage is neither copied nor freed by this object.
	 */
	public final void setCertificates(final TElCustomCertStorage Value){
		if (FCertificates != Value)
		{
		  FCertificates = Value;
		}
	}

	/**
	 * Stores a copy, so later changes to the caller's array do not alter the policy.
	 */
	public final void setDefaultPolicy(final byte[] V){
		FDefaultPolicy = SBUtils.cloneArray(V);
	}

	/**
	 * Builds a wrapper naming create__fpcvirtualclassmethod__ on cls, copies it into ret and
	 * invokes it, returning the instance that method produces.
	 */
	public static TElCustomTSPServer create(Class<?> cls)
	{
		__fpc_virtualclassmethod_pv_t63 ret = new __fpc_virtualclassmethod_pv_t63();
		((__fpc_virtualclassmethod_pv_t63) new __fpc_virtualclassmethod_pv_t63(cls,"create__fpcvirtualclassmethod__",new Class[]{Class.class})).fpcDeepCopy(ret);
		return ret.invoke();
	}

	/**
	 * Ignores cls and returns a new instance without an owner.
	 */
	public static TElCustomTSPServer create__fpcvirtualclassmethod__(Class<?> cls)
	{
		TElCustomTSPServer result;
		result = new TElCustomTSPServer((TObject)null);
		 return result;
	}

	/**
	 * Has nothing to initialize; the static block calls it once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElCustomCertStorage getCertificates(){
		return FCertificates;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getDefaultPolicy(){
		return FDefaultPolicy;
	}

	/**
	 * Reflects the last request parsed by processRequest.
	 */
	public boolean getIsAuthenticode(){
		return FIsAuthenticode;
	}

	/**
	 * Returns the live info object, so values changed on it are read by the next createTSTInfo and
	 * createReply.
	 */
	public TElServerTSPInfo getTSPInfo(){
		return FTSPInfo;
	}

	/**
	 * Typed wrapper whose invoke casts the object returned by invokeObjectFunc to
	 * TElCustomTSPServer; the only caller is create.
	 */
	private static final class __fpc_virtualclassmethod_pv_t63 extends FpcBaseProcVarType 
	{
		public __fpc_virtualclassmethod_pv_t63()
		{
			super();;
		}

		public __fpc_virtualclassmethod_pv_t63(Object __self, String __methodName, Class[] __argTypes)
		{
			super(__self,__methodName,__argTypes);;
		}

		public __fpc_virtualclassmethod_pv_t63(TMethod meth)
		{
			super(meth);;
		}

		public final TElCustomTSPServer invoke()
		{
			TElCustomTSPServer result;
			result = (TElCustomTSPServer)this.invokeObjectFunc(new Object[] {});
			 return result;
		}

	}

}
