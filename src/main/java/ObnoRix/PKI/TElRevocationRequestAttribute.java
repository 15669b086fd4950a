package ObnoRix.PKI;

import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElRelativeDistinguishedName;
import ObnoRix.Base.TSBInteger;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/// <summary>
/// Represents the CMC revokeRequest control.
/// </summary>
public class TElRevocationRequestAttribute extends TElControlAttribute
{
	/**
	 * Destroy frees whatever object is held here, including one passed to setIssuerName.
	 */
	TElRelativeDistinguishedName FIssuerName;
	
	int FSerialNumber;
	
	int FReason;
	
	Date FInvalidityDate;
	
	byte[] FSharedSecret;
	
	String FComment;
	
	public TElRevocationRequestAttribute() {
		super();
		FIssuerName = null;
		FSerialNumber = 0;
		// Reason 1 is written unless the caller changes it.
		FReason = 1;
		// OLE date 0 marks "no invalidity date"; saveToBuffer omits the field while the date
		// equals it.
		FInvalidityDate = SBUtils.dateTimeFromOADate(0);
		byte[] initialSharedSecret = SBUtils.emptyArray();
		FSharedSecret = SBUtils.cloneArray(initialSharedSecret);
		FComment = "";
	}
	
	public void Destroy()
	{
		if (FIssuerName != null)
		{
			Object[] nameRef = { FIssuerName };
			SBUtils.freeAndNil(nameRef);
			FIssuerName = (TElRelativeDistinguishedName)nameRef[0];
		}
		super.Destroy();
	}
	
	public byte[] getOID()
	{
		byte[] result;
		result = TByteArrayConst.assign(SBConstants.SB_CMC_OID_REVOKE_REQUEST);
		return result;
	}
	
	/// <summary>
	/// An issuer of the certificate to be revoked.
	/// </summary>
	public final TElRelativeDistinguishedName getIssuerName()
	{
		TElRelativeDistinguishedName result;
		result = FIssuerName;
		return result;
	}
	
	/// <summary>
	/// An issuer of the certificate to be revoked.
	/// </summary>
	public final void setIssuerName(TElRelativeDistinguishedName Value)
	{
		// Stores the caller's object without copying; Destroy frees it, so the caller must not
		// free it as well.
		FIssuerName = Value;
	}
	
	/// <summary>
	/// A serial number for distinguishing certificates from same issuer name.
	/// </summary>
	public final int getSerialNumber()
	{
		int result;
		result = FSerialNumber;
		return result;
	}
	
	/// <summary>
	/// A serial number for distinguishing certificates from same issuer name.
	/// </summary>
	public final void setSerialNumber(int Value)
	{
		FSerialNumber = Value;
	}
	
	/// <summary>
	/// An integer value indicating the reason for the certificate revocation. This should correspond to a value of CRLReason
	/// within the standard CRL structure.
	/// </summary>
	public final int getReason()
	{
		int result;
		result = FReason;
		return result;
	}
	
	/// <summary>
	/// An integer value indicating the reason for the certificate revocation. This should correspond to a value of CRLReason
	/// within the standard CRL structure.
	/// </summary>
	public final void setReason(int Value)
	{
		FReason = Value;
	}
	
	/// <summary>
	/// The date the revocation occured. This field is optional.
	/// </summary>
	public final Date getInvalidityDate()
	{
		Date result;
		result = FInvalidityDate;
		return result;
	}
	
	/// <summary>
	/// The date the revocation occured. This field is optional.
	/// </summary>
	public final void setInvalidityDate(Date Value)
	{
		FInvalidityDate = Value;
	}
	
	/// <summary>
	/// shared secret between the requestor and the CA. This field is optional.
	/// </summary>
	public final byte[] getSharedSecret()
	{
		byte[] result;
		result = FSharedSecret;
		return result;
	}
	
	/// <summary>
	/// shared secret between the requestor and the CA. This field is optional.
	/// </summary>
	public final void setSharedSecret(byte[] Value)
	{
		FSharedSecret = SBUtils.cloneArray(Value);
	}
	
	/// <summary>
	/// An UTF8-encoded comment from the requestor. This field is optional, too.
	/// </summary>
	public final String getComment()
	{
		String result;
		result = FComment;
		return result;
	}
	
	/// <summary>
	/// An UTF8-encoded comment from the requestor. This field is optional, too.
	/// </summary>
	public final void setComment(String Value)
	{
		FComment = Value;
	}
	
	/**
	 * FIssuerName must be set first, because it is dereferenced without a null check. Fields go
	 * into one SEQUENCE (tag 48) in a fixed order: issuer, serial, reason, then the optional date,
	 * secret and comment. This is the order loadFromBuffer matches by position. Size behaves as in
	 * CTag.saveToBuffer.
	 */
	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size)
	{
		boolean result;
		TElASN1SimpleTag STag = null;
		TElASN1ConstrainedTag CT = null;
		TElASN1ConstrainedTag CTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			CTag.setTagId((byte)48);
			CT = (TElASN1ConstrainedTag)(CTag.getField(CTag.addField(true)));
			FIssuerName.saveToTag(CT);
			STag = (TElASN1SimpleTag)(CTag.getField(CTag.addField(false)));
			SBASN1Tree.asn1WriteInteger(STag, FSerialNumber);
			STag = (TElASN1SimpleTag)(CTag.getField(CTag.addField(false)));
			SBASN1Tree.asn1WriteInteger(STag, FReason);
			// Written as an INTEGER, then retagged 10 (ENUMERATED), which is the tag
			// loadFromBuffer checks for.
			STag.setTagId((byte)10);
			if (!FInvalidityDate.equals(SBUtils.dateTimeFromOADate(0)))
			{
				STag = (TElASN1SimpleTag)(CTag.getField(CTag.addField(false)));
				// The content set below is already a complete encoded element, so the field's own
				// header is suppressed to avoid a second tag and length.
				STag.setWriteHeader(false);
				STag.setContent(SBASN1.writeGeneralizedTime(FInvalidityDate));
			}
			// An empty secret is left out entirely, as is an empty or null comment.
			if ((FSharedSecret != null ? FSharedSecret.length : 0) > 0)
			{
				STag = (TElASN1SimpleTag)(CTag.getField(CTag.addField(false)));
				STag.setWriteHeader(false);
				STag.setContent(SBASN1.writeOctetString(FSharedSecret));
			}
			if ((FComment == null ? 0 : FComment.length()) > 0)
			{
				STag = (TElASN1SimpleTag)(CTag.getField(CTag.addField(false)));
				STag.setWriteHeader(false);
				STag.setContent(SBASN1.writeUTF8String(FComment));
			}
			result = CTag.saveToBuffer(Buffer, StartIndex, Size);
		}
		finally
		{
			Object[] tagRef = { CTag };
			SBUtils.freeAndNil(tagRef);
			CTag = (TElASN1ConstrainedTag)tagRef[0];
		}
		return result;
	}
	
	public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElUnicodeError, EElCertificateRequestError
	{
		int N = 0;
		TElASN1CustomTag TTag = null;
		TElASN1ConstrainedTag CT = null;
		TElASN1ConstrainedTag SubCT = null;
		TElASN1ConstrainedTag CTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// The buffer must parse to exactly one element, the SEQUENCE, and that element must
			// hold 3 to 6 fields.
			if (!CTag.loadFromBuffer(Buffer, StartIndex, Size))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			if (CTag.getCount() != 1)
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			SubCT = (TElASN1ConstrainedTag)(CTag.getField(0));
			if ((SubCT.getCount() < 3) || (SubCT.getCount() > 6))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			CT = (TElASN1ConstrainedTag)(SubCT.getField(0));
			FIssuerName = new TElRelativeDistinguishedName();
			if (!FIssuerName.loadFromTag(CT, false))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			TTag = SubCT.getField(1);
			// The serial must be an INTEGER (2) and the reason an ENUMERATED (10).
			if (!TTag.checkType((byte)2, false))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			FSerialNumber = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)TTag);
			TTag = SubCT.getField(2);
			if (!TTag.checkType((byte)10, false))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			FReason = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)TTag);
			// Optional fields are matched by position. A GeneralizedTime (24) is accepted only at
			// index 3, and an OCTET STRING (4) only at index 3 or 4. A UTF8String (12) is accepted
			// anywhere, and any other tag fails. A repeated UTF8String is accepted, and the last
			// one wins. Absent fields keep the values already held, such as the constructor
			// defaults.
			N = 3;
			while (SubCT.getCount() > N)
			{
				TTag = SubCT.getField(N);
				if ((N == 3) && TTag.checkType((byte)24, false))
					FInvalidityDate = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes((((TElASN1SimpleTag)TTag).getContent())));
				else
				{
					if (((N == 3) || (N == 4)) && TTag.checkType((byte)4, false))
						FSharedSecret = ((TElASN1SimpleTag)TTag).getContent();
					else
					{
						if (!TTag.checkType((byte)12, false))
							throw new EElCertificateRequestError("Control attribute values is corrupted");
						// The comment bytes are decoded as UTF-8.
						FComment = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)TTag).getContent());
					}
				}
				N++;
			}
		}
		finally
		{
			Object[] tagRef = { CTag };
			SBUtils.freeAndNil(tagRef);
			CTag = (TElASN1ConstrainedTag)tagRef[0];
		}
	}
	
	/**
	 * Resolves create__fpcvirtualclassmethod__ by name on typecls, so the method of the class
	 * passed in runs.
	 */
	public static TElRevocationRequestAttribute create(Class<?> typecls)
	{
		final CreateProc proc = new CreateProc();
		new CreateProc(typecls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(proc);
		return proc.invoke();
	}
	
	public static TElRevocationRequestAttribute create__fpcvirtualclassmethod__(Class<?> cls)
	{
		TElRevocationRequestAttribute result;
		result = new TElRevocationRequestAttribute();
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	private static final class CreateProc extends FpcBaseProcVarType
	{
		public CreateProc() {}
		public CreateProc(Object instance, String methodName, Class[] parameterTypes)
		{
			super(instance, methodName, parameterTypes);
		}
		public CreateProc(TMethod value)
		{
			super(value);
		}
		public TElRevocationRequestAttribute invoke()
		{

			return (TElRevocationRequestAttribute)(invokeObjectFunc(new Object[] {}));
		}
	}

}
