/*
 * Pairs a body part id with a TElCertificateRequest that the instance creates in its constructor
 * and frees in Destroy. loadFromTag accepts a constructed tag holding an INTEGER and a constructed
 * SEQUENCE. It re-encodes that SEQUENCE into bytes and parses them with the request's
 * loadFromBuffer. saveToTag goes the other way: it writes the id, encodes the request to bytes
 * with two saveToBuffer calls, and attaches those bytes as a headerless child under outer tag
 * 0xA0. That outer tag is the one TElTaggedRequest checks before it delegates here.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.EElCryptoKeyError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TSBInteger;

import org.freepascal.rtl.TObject;

@SuppressWarnings({"unused"})
public class TElTaggedCertificationRequest extends TObject
{

	int FBodyPartId;
	TElCertificateRequest FCertificationRequest;

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public TElTaggedCertificationRequest()
	{
		this.FBodyPartId = 0;
		this.FCertificationRequest = new TElCertificateRequest();
	}

	public void Destroy()
	{
		Object[] destructuredHack = new Object[]{ this.FCertificationRequest };
		SBUtils.freeAndNil(destructuredHack);
		this.FCertificationRequest = (TElCertificateRequest)(destructuredHack[0]);
		super.Destroy();
	}

	public final int getBodyPartId() { return this.FBodyPartId; }
	/**
	 * The ID of the body part related to the certification request.
	 */
	public final void setBodyPartId(int Value) { this.FBodyPartId = Value; }

	public final TElCertificateRequest getCertificationRequest() { return FCertificationRequest; }
	/**
	 * Contains the certification request body part.
	 * 
	 * DO NOT store this object’s pointer and free it, it is managed by the class
	 */
	public final void setCertificationRequest(TElCertificateRequest Value) { FCertificationRequest = Value; }

	protected final void loadFromTag(TElASN1ConstrainedTag Tag) throws NoSuchFieldException, EElBuiltInCryptoProviderError, EElCertificateError, EElCryptoKeyError, EElJCECryptoProviderError, EElLicenseError, 
		EElPublicKeyCryptoError, EElCertificateRequestError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError
	{
		TElASN1ConstrainedTag Ct;
		int Sz;
		byte[] Buf;
		Buf = new byte[] { };

		// Only a constructed tag with exactly two children, a primitive INTEGER and a constructed
		// SEQUENCE (0x30), passes; the outer tag id is left to the caller.
		if ((!((TElASN1CustomTag)(Tag)).getIsConstrained()) || (((TElASN1ConstrainedTag)(Tag)).getCount() != 2) || !((TElASN1CustomTag)(((TElASN1ConstrainedTag)(Tag)).getField(0))).checkType((byte)2, false) ||
			!((TElASN1CustomTag)(((TElASN1ConstrainedTag)(Tag)).getField(1))).checkType((byte)0x30, true))
				throw new EElCertificateRequestError("Invalid full PKI request data");

		// The finally block releases Buf even when reading the id or parsing the request throws.
		try
		{
			this.FBodyPartId = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag)).getField(0)));
			Ct = ((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(Tag)).getField(1)));
			byte[][] ba = new byte[][]{ Buf };
			SBUtils.setLength(ba, 0);
			Buf = ba[0];
			Sz = 0;
			// the first pass only reports the buffer size needed
			int[] SzRef = new int[]{ Sz };
			// Serializing Ct into the empty Buf fills SzRef with the needed size. Buf is then
			// grown to that size, the second call writes the encoding, and Buf is cut to the
			// written length.
			ba = new byte[][]{ Buf };
			((TElASN1CustomTag)(Ct)).saveToBuffer(/*var*/ ba, 0, /*var*/ SzRef);
			Buf = ba[0];
			Sz = SzRef[0];
			ba = new byte[][]{ Buf };
			SBUtils.setLength(ba, Sz);
			Buf = ba[0];
			SzRef = new int[]{ Sz };
			ba = new byte[][]{ Buf };
			((TElASN1CustomTag)(Ct)).saveToBuffer(/*var*/ ba, 0, /*var*/ SzRef);
			Buf = ba[0];
			Sz = SzRef[0];
			ba = new byte[][]{ Buf };
			SBUtils.setLength(ba, Sz);
			Buf = ba[0];
			// Any parse error from the request reaches the caller after Buf is released.
			this.FCertificationRequest.loadFromBuffer(Buf);
		}
		finally
		{

			byte[][] ba = new byte[][]{ Buf };
			SBUtils.releaseArray(ba);
			Buf = ba[0];
		}
	}

	protected final void saveToTag(TElASN1ConstrainedTag Tag) throws EElLicenseError, EElCertificateRequestError
	{
		TSBInteger Sz;
		byte[] Buf;
		Sz = new TSBInteger();
		Buf = new byte[] { };
		((TElASN1CustomTag)(Tag)).setTagId((byte)160);
		// Tag 160 (0xA0, context-specific constructed [0]) marks the first alternative read by
		// TElTaggedRequest; the body part id goes in first as a primitive INTEGER child.
		TElASN1SimpleTag St = null;
		St = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag)).getField(((TElASN1ConstrainedTag)(Tag)).addField(false))));
		SBASN1Tree.asn1WriteInteger(St, this.FBodyPartId);
		byte[][] ba = new byte[][]{ Buf };
		SBUtils.setLength(ba, 0);
		Buf = ba[0];
		// the first pass only reports the buffer size needed
		TSBInteger.assign(0).fpcDeepCopy(Sz);
		// Sz is 0 and Buf empty here; afterwards Sz holds the size that the following setLength
		// allocates.
		this.FCertificationRequest.saveToBuffer(Buf, Sz);
		ba = new byte[][]{ Buf };
		SBUtils.setLength(ba, TSBInteger.assign(Sz));
		Buf = ba[0];
		this.FCertificationRequest.saveToBuffer(Buf, Sz);
		ba = new byte[][]{ Buf };
		// Trims Buf to the length the second call reports in Sz.
		SBUtils.setLength(ba, TSBInteger.assign(Sz));
		Buf = ba[0];
		try
		{
			TElASN1ConstrainedTag Ct;
			Ct = ((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(Tag)).getField(((TElASN1ConstrainedTag)(Tag)).addField(true))));
			((TElASN1CustomTag)(Ct)).setWriteHeader(false);
			// The child is set not to write its own header and is parsed from the request's bytes;
			// a false result raises an error after Buf is released.
			if (!((TElASN1CustomTag)(Ct)).loadFromBuffer(Buf, 0, (Buf == null) ? 0 : Buf.length))
				throw new EElCertificateRequestError("Wrong parameters set");
		}
		finally
		{

			byte[][] releaseRef = new byte[][]{ Buf };
			SBUtils.releaseArray(releaseRef);
			Buf = releaseRef[0];
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
