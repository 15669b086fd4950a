/*
 * Holds one of three request forms and shows which one by which field is set: a
 * TElTaggedCertificationRequest, raw CRMF message bytes, or a
 * TElExternallyDefinedCertificationRequest. loadFromTag picks the form from the outer tag, 0xA0,
 * 0xA1 or 0xA2 (context-specific constructed [0], [1], [2]), and fills the matching field. getType
 * and saveToTag test the fields in the same order: the tagged request first, then non-empty bytes,
 * then the external request. When several are set, only the first one found counts.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.EElCryptoKeyError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;

import org.freepascal.rtl.TObject;

@SuppressWarnings({"unused", "ForLoopReplaceableByForEach"})
public class TElTaggedRequest extends TObject
{

	TElTaggedCertificationRequest FTaggedCertificationRequest;
	// Holds the bytes saveToBuffer produces for the whole 0xA1 tag; saveToTag loads them back into
	// a tag and then resets its id to 0xA1.
	byte[] FCertReqMsg;
	TElExternallyDefinedCertificationRequest FExternallyDefinedCertificationRequest;

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public TElTaggedRequest()
	{
		this.FTaggedCertificationRequest = null;
		this.FCertReqMsg = SBUtils.emptyArray();
		this.FExternallyDefinedCertificationRequest = null;
	}

	public void Destroy()
	{
		Object[] destructuredHack;
		// Only non-null objects are freed, so objects handed to the setters are freed here as
		// well.
		if (this.FTaggedCertificationRequest != null)
		{
			destructuredHack = new Object[]{ this.FTaggedCertificationRequest };
			SBUtils.freeAndNil(destructuredHack);
			this.FTaggedCertificationRequest = (TElTaggedCertificationRequest)(destructuredHack[0]);
		}

		if (this.FExternallyDefinedCertificationRequest != null)
		{
			destructuredHack = new Object[]{ this.FExternallyDefinedCertificationRequest };
			SBUtils.freeAndNil(destructuredHack);
			this.FExternallyDefinedCertificationRequest = (TElExternallyDefinedCertificationRequest)(destructuredHack[0]);
		}

		super.Destroy();
	}

	final TSBTaggedRequestType getType()
	{
		TSBTaggedRequestType result = TSBTaggedRequestType.trtUnknown;

		// Example: with no tagged request, empty FCertReqMsg and an external request set, the
		// result is trtExternal; with nothing set it is trtUnknown.
		if (this.FTaggedCertificationRequest == null)
		{
			if (((this.FCertReqMsg == null) ? 0 : this.FCertReqMsg.length) > 0) {
				result = TSBTaggedRequestType.trtCRMF;
			}
			else 
			if (getExternallyDefinedCertificationRequest() == null) {
				result = TSBTaggedRequestType.trtUnknown;
			}
			else
				result = TSBTaggedRequestType.trtExternal;
		}
		else
			result = TSBTaggedRequestType.trtPKCS10;

		return result;
	}

	public final TElTaggedCertificationRequest getTaggedCertificationRequest() { return FTaggedCertificationRequest; }
	public final void setTaggedCertificationRequest(TElTaggedCertificationRequest Value) { FTaggedCertificationRequest = Value; }

	public final byte[] getCertReqMsg() { return FCertReqMsg; }
	public final void setCertReqMsg(byte[] Value) { this.FCertReqMsg = SBUtils.cloneArray(Value); }

	public final TElExternallyDefinedCertificationRequest getExternallyDefinedCertificationRequest() { return FExternallyDefinedCertificationRequest; }

	public final void setExternallyDefinedCertificationRequest(TElExternallyDefinedCertificationRequest Value) { FExternallyDefinedCertificationRequest = Value; }

	protected final void loadFromTag(TElASN1ConstrainedTag Tag) throws NoSuchFieldException, EElBuiltInCryptoProviderError, EElCertificateError, EElCryptoKeyError, EElJCECryptoProviderError, EElLicenseError, 
		EElPublicKeyCryptoError, EElCertificateRequestError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError
	{
		// Tags other than 0xA0, 0xA1 or 0xA2 raise an error; each branch replaces the matching
		// field with a new object or new bytes.
		if (!((TElASN1CustomTag)(Tag)).checkType((byte)160, true))
		{
			if (!((TElASN1CustomTag)(Tag)).checkType((byte)161, true))
			{
				if (!((TElASN1CustomTag)(Tag)).checkType((byte)162, true))
					throw new EElCertificateRequestError("Invalid full PKI request data");
				else
				{
					this.FExternallyDefinedCertificationRequest = new TElExternallyDefinedCertificationRequest();
					this.FExternallyDefinedCertificationRequest.loadFromTag(Tag);
				}
			}
			else
			{
				// The bytes are emptied first so that the size-query call gets a zero-length
				// buffer.
				byte[][] ba = new byte[][]{ this.FCertReqMsg };
				SBUtils.setLength(ba, 0);
				this.FCertReqMsg = ba[0];
				int Sz = 0;
				// the first pass only reports the buffer size needed
				int[] SzRef = new int[]{ Sz };
				ba = new byte[][]{ this.FCertReqMsg };
				((TElASN1CustomTag)(Tag)).saveToBuffer(/*var*/ ba, 0, /*var*/ SzRef);
				this.FCertReqMsg = ba[0];
				Sz = SzRef[0];
				ba = new byte[][]{ this.FCertReqMsg };
				SBUtils.setLength(ba, Sz);
				this.FCertReqMsg = ba[0];
				SzRef = new int[]{ Sz };
				// The second call writes the encoding into the sized buffer, and the following
				// setLength trims it to the written size.
				ba = new byte[][]{ this.FCertReqMsg };
				((TElASN1CustomTag)(Tag)).saveToBuffer(/*var*/ ba, 0, /*var*/ SzRef);
				this.FCertReqMsg = ba[0];
				Sz = SzRef[0];
				ba = new byte[][]{ this.FCertReqMsg };
				SBUtils.setLength(ba, Sz);
				this.FCertReqMsg = ba[0];
			}
		}
		else
		{
			this.FTaggedCertificationRequest = new TElTaggedCertificationRequest();
			this.FTaggedCertificationRequest.loadFromTag(Tag);
		}
	}

	protected final void saveToTag(TElASN1ConstrainedTag Tag) throws EElLicenseError, EElCertificateRequestError
	{
		if (this.FTaggedCertificationRequest == null)
		{
			// An empty byte array counts as unset. An empty CRMF message therefore falls through
			// to the external request, and with neither present the save fails.
			if (((this.FCertReqMsg == null) ? 0 : this.FCertReqMsg.length) != 0) {
				if (((this.FCertReqMsg == null) ? 0 : this.FCertReqMsg.length) > 0)
				{
					// Tag is loaded from the stored bytes and its id is then set to 161 (0xA1), so
					// the output carries the CRMF alternative's tag.
					if (!((TElASN1CustomTag)(Tag)).loadFromBuffer(this.FCertReqMsg, 0, (this.FCertReqMsg == null) ? 0 : this.FCertReqMsg.length))
						throw new EElCertificateRequestError("Wrong parameters set");

					((TElASN1CustomTag)(Tag)).setTagId((byte)161);
				}
			}

			else 
			if (this.FExternallyDefinedCertificationRequest == null)
				throw new EElCertificateRequestError("Wrong parameters set");
			else
				this.FExternallyDefinedCertificationRequest.saveToTag(Tag);
		}
		else
			this.FTaggedCertificationRequest.saveToTag(Tag);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	
	// Public access to the package-private getType, with the same field precedence.
	public final TSBTaggedRequestType getRequestType() { return getType(); }
	
}
