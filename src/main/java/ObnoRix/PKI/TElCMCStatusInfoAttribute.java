/*
 * Encodes and decodes a CMC status-info control attribute as an ASN.1 SEQUENCE. The SEQUENCE holds
 * an INTEGER status, a SEQUENCE of INTEGER body references, an optional UTF8String, and an
 * optional INTEGER fail info or a pend-info SEQUENCE (OCTET STRING token, GeneralizedTime).
 * saveToBuffer builds a tag tree from the fields. loadFromBuffer fills the fields through a
 * nested-vars holder whose self points at this instance, and the static read helpers store fail or
 * pend info there. FHasFailInfo and FHasPendInfo select which optional branch is written, and each
 * reader sets one flag while clearing the other.
 */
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
import ObnoRix.Base.TSBInteger;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElCMCStatusInfoAttribute extends TElControlAttribute
{
	int FCMCStatus = 0;
	/**
	 * Must hold at least one value when saving, or saveToBuffer throws before serializing
	 * anything.
	 */
	int[] FBodyList;
	String FStatusString;
	boolean FHasFailInfo;
	boolean FHasPendInfo;
	int FFailInfo;
	/**
	 * Owned by this attribute: Destroy frees it, and readPendInfo frees it again when parsing
	 * fails.
	 */
	TElPendInfo FPendInfo;
	
	public TElCMCStatusInfoAttribute()
	{
		// The one-element holder lets setLength replace the array reference, which is then copied
		// back into FBodyList.
		int[][] bodyListRef = new int[1][];
		system.fpc_initialize_array_dynarr(bodyListRef, 0);
		bodyListRef[0] = FBodyList;
		SBUtils.setLength(bodyListRef, 0);
		FBodyList = bodyListRef[0];
		FStatusString = "";
		FHasFailInfo = false;
		FHasPendInfo = false;
		FFailInfo = 0;
		FPendInfo = null;
	}

	@Override
	public void Destroy()
	{
		if (FPendInfo != null)
		{
			// freeAndNil works on a holder array so it can change the reference; the holder's
			// value is then written back into the field.
			Object[] pendInfoRef = {FPendInfo};
			SBUtils.freeAndNil(pendInfoRef);
			FPendInfo = (TElPendInfo)pendInfoRef[0];
		}
		super.Destroy();
	}
	
	@Override
	public byte[] getOID()
	{
		return  TByteArrayConst.assign(SBConstants.SB_CMC_OID_STATUS_INFO);
	}
	
	public final int getCMCStatus()
	{
		return FCMCStatus;
	}
	
	/**
	 * Both this and setCMCStatus assign FCMCStatus; the public setter only delegates here.
	 */
	final void setCMSStatus(int Value)
	{
		FCMCStatus = Value;
	}
	
	public final void setCMCStatus(int Value)
	{
		setCMSStatus(Value);
	}
	
	public final int[] getBodyList()
	{
		return FBodyList;
	}
	
	public final void setBodyList(int[] Value)
	{
		FBodyList = SBUtils.cloneArray(Value);
	}
	
	public final String getStatusString()
	{
		return FStatusString;
	}
	
	public final void setStatusString(String Value)
	{
		FStatusString = Value;
	}
	
	public final boolean getHasPendInfo()
	{
		return FHasPendInfo;
	}
	
	public final void setHasPendInfo(boolean Value)
	{
		FHasPendInfo = Value;
	}
	
	public final boolean getHasFailInfo()
	{
		return FHasFailInfo;
	}
	
	public final void setHasFailInfo(boolean Value)
	{
		FHasFailInfo = Value;
	}
	
	public final int getFailInfo()
	{
		return FFailInfo;
	}
	
	public final void setFailInfo(int Value)
	{
		FFailInfo = Value;
	}
	
	public final TElPendInfo getPendInfo()
	{
		return FPendInfo;
	}
	
	public final void setPendInfo(TElPendInfo Value)
	{
		FPendInfo = Value;
	}
	
	/**
	 * Returns whatever cTag.saveToBuffer returns, with Size passed through. Example: status 0,
	 * body list {1,2}, empty string and both flags false gives SEQUENCE { INTEGER 0, SEQUENCE {
	 * INTEGER 1, INTEGER 2 } }.
	 */
	@Override
	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size)throws EElCertificateRequestError
	{
		TElASN1ConstrainedTag cTag,ct;
		TElASN1SimpleTag sTag;
		boolean result;
		int i;
		
		cTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// SEQUENCE
			cTag.setTagId((byte)48);
			sTag = (TElASN1SimpleTag)(cTag.getField(cTag.addField(false)));
			SBASN1Tree.asn1WriteInteger(sTag, FCMCStatus);
			
			// The status INTEGER has already been added by this point, but throwing here skips
			// serialization while the finally block still frees cTag.
			if ((FBodyList == null? 0 : FBodyList.length) == 0)
			{
				throw new EElCertificateRequestError("BodyList property should contain at least one value");
			}
			
			ct = (TElASN1ConstrainedTag)(cTag.getField(cTag.addField(true)));
			ct.setTagId((byte)48);
			
			for(i = 0; i<= (FBodyList == null? 0 : FBodyList.length)-1; i++) 
			{
				sTag = (TElASN1SimpleTag)(ct.getField(ct.addField(false)));
				SBASN1Tree.asn1WriteInteger(sTag, FBodyList[i]);
			}
			
			if ((FStatusString == null? 0 : FStatusString.length()) > 0)
			{
				sTag = (TElASN1SimpleTag)(cTag.getField(cTag.addField(false)));
				// The header is turned off and the content comes from writeUTF8String, so the
				// bytes that helper produces are emitted as they are.
				sTag.setWriteHeader(false);
				sTag.setContent(SBASN1.writeUTF8String(FStatusString));
			}
			
			// Fail info is tested first, so when both flags are true only the INTEGER is written.
			if (FHasFailInfo)
			{
				sTag = (TElASN1SimpleTag)(cTag.getField(cTag.addField(false)));
				SBASN1Tree.asn1WriteInteger(sTag, FFailInfo);
			}
			else if (FHasPendInfo)
			{
				// Pend info is written as a nested SEQUENCE, token first and time second, both
				// read from FPendInfo.
				ct = (TElASN1ConstrainedTag)(cTag.getField(cTag.addField(true)));
				ct.setTagId((byte)48);
				
				sTag = (TElASN1SimpleTag)(ct.getField(ct.addField(false)));
				sTag.setWriteHeader(false);
				sTag.setContent(SBASN1.writeOctetString(FPendInfo.getPendToken()));
				
				sTag = (TElASN1SimpleTag)(ct.getField(ct.addField(false)));
				sTag.setWriteHeader(false);
				sTag.setContent(SBASN1.writeGeneralizedTime(FPendInfo.getPendTime()));
			}
			
			result = cTag.saveToBuffer(Buffer, StartIndex, Size);
		}
		finally
		{
			Object[] cTagRef = {cTag};
			SBUtils.freeAndNil(cTagRef);
			cTag = (TElASN1ConstrainedTag)cTagRef[0];
		}
		return result;
	}
	
	/**
	 * Fail info and pend info are kept mutually exclusive: reading one clears the flag of the
	 * other.
	 */
	public static final void readFailInfo(final CMCStatusInfoAttributeLoadFromBufferNestedVars parentFp, TElASN1SimpleTag Tag)
	{
		parentFp.self.FFailInfo = SBASN1Tree.asn1ReadInteger(Tag);
		parentFp.self.FHasPendInfo = false;
		parentFp.self.FHasFailInfo = true;
	}
	
	/**
	 * Replaces FPendInfo with a new object. Field 0 must be an OCTET STRING and field 1 a
	 * GeneralizedTime. The flags change only after both fields are read. On any throwable the new
	 * object is freed and the error rethrown, so the flags keep their earlier values.
	 */
	public static final void readPendInfo(final CMCStatusInfoAttributeLoadFromBufferNestedVars parentFp, TElASN1ConstrainedTag Tag)throws EElCertificateRequestError
	{
		TElASN1SimpleTag sTag;
		byte[] content;
		Date date;
		
		parentFp.self.FPendInfo = new TElPendInfo();
		try
		{
			sTag = (TElASN1SimpleTag)(Tag.getField(0));
			
			// OCTET STRING
			if (!sTag.checkType((byte)4, false))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			
			content = sTag.getContent();
			parentFp.self.FPendInfo.FPendToken = content;
			
			sTag = (TElASN1SimpleTag)(Tag.getField(1));
			
			// GeneralizedTime
			if (!sTag.checkType((byte)24, false))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			
			// The time content bytes are turned into a string and parsed as GeneralizedTime text.
			date = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(sTag.getContent()));
			parentFp.self.FPendInfo.FPendTime = date;
			parentFp.self.FHasPendInfo = true;
			parentFp.self.FHasFailInfo = false;
		}
		catch(Throwable e)
		{
			Object[] pendInfoRef = {parentFp.self.FPendInfo};
			SBUtils.freeAndNil(pendInfoRef);
			parentFp.self.FPendInfo = (TElPendInfo)pendInfoRef[0];
			
			throw e;
		}
	}
	
	/**
	 * Tags that are neither INTEGER nor SEQUENCE fall through both branches, so nothing is read
	 * and no flag changes.
	 */
	public static final void readOtherStatusInfo(final CMCStatusInfoAttributeLoadFromBufferNestedVars parentFp, TElASN1CustomTag Tag)throws EElCertificateRequestError
	{
		TElASN1ConstrainedTag CT;
		
		// INTEGER
		if (Tag.checkType((byte)2, false))
		{
			readFailInfo(parentFp, (TElASN1SimpleTag)Tag);
		}
		// SEQUENCE
		else if (Tag.checkType((byte)48, true))
		{
			CT = (TElASN1ConstrainedTag)Tag;
			
			// Exactly two fields are required and the first must be an OCTET STRING before
			// readPendInfo runs its own checks.
			if (CT.getCount() != 2)
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			
			if (!CT.getField(0).checkType((byte)4, false))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			
			readPendInfo(parentFp, CT);
		}
	}
	
	/**
	 * The input must parse as one element, the status-info SEQUENCE. Fields 0 and 1 are required.
	 * Field 2 is either a UTF8String or the other-status-info, and field 3 is read only after a
	 * string. Fields absent from the input keep their previous values. Example: three fields with
	 * field 2 INTEGER 5 give FFailInfo 5 and HasFailInfo true, while FStatusString stays
	 * unchanged.
	 */
	@Override
	public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size)throws EElUnicodeError,EElCertificateRequestError
	{
		CMCStatusInfoAttributeLoadFromBufferNestedVars parentFp = new CMCStatusInfoAttributeLoadFromBufferNestedVars();
		parentFp.self = this;
		int i;
		TElASN1ConstrainedTag cTag,subCt,ct;
		TElASN1SimpleTag sTag;
		String s;
		boolean CheckOtherStatusInfo;
		TElASN1CustomTag tTag;
		
		cTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!cTag.loadFromBuffer(Buffer, StartIndex, Size))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			
			if (cTag.getCount() != 1)
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			
			subCt = (TElASN1ConstrainedTag)(cTag.getField(0));
			
			sTag = (TElASN1SimpleTag)(subCt.getField(0));
			if (!sTag.checkType((byte)2, false))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			
			parentFp.self.FCMCStatus = SBASN1Tree.asn1ReadInteger(sTag);
			
			ct = (TElASN1ConstrainedTag)(subCt.getField(1));
			if (!ct.checkType((byte)48, true))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
			
			int[][] bodyListRef = new int[1][];
			system.fpc_initialize_array_dynarr(bodyListRef, 0);
			bodyListRef[0] = parentFp.self.FBodyList;
			// The list is sized to the inner SEQUENCE's element count before being filled by
			// index.
			SBUtils.setLength(bodyListRef, ct.getCount());
			parentFp.self.FBodyList = bodyListRef[0];
			
			for(i = 0; i<= ct.getCount()-1; i++) 
			{
				sTag = (TElASN1SimpleTag)(ct.getField(i));
				parentFp.self.FBodyList[i] = SBASN1Tree.asn1ReadInteger(sTag);
			}
			
			// With only status and body list present, no optional field is touched.
			if (subCt.getCount() > 2)
			{
				tTag = subCt.getField(2);
				
				// UTF8String
				if (tTag.checkType((byte)12, false))
				{
					CheckOtherStatusInfo = true;
					sTag = (TElASN1SimpleTag)tTag;
					s = SBStrUtils.utf8ToStr(sTag.getContent());
					parentFp.self.FStatusString = s;
				}
				else
				{
					CheckOtherStatusInfo = false;
					readOtherStatusInfo(parentFp, tTag);
				}
				
				if (CheckOtherStatusInfo)
				{
					// A string followed by a fourth element reads that element as fail or pend
					// info; with three elements nothing more is read.
					if (subCt.getCount() == 4)
					{
						readOtherStatusInfo(parentFp, subCt.getField(3));
					}
				}
			}
		}
		finally
		{
			Object[] cTagRef = {cTag};
			SBUtils.freeAndNil(cTagRef);
			cTag = (TElASN1ConstrainedTag)cTagRef[0];
		}
	}
	
	/**
	 * Binds a procedure variable to create__fpcvirtualclassmethod__ on c, copies it into pv with
	 * fpcDeepCopy, then calls it and casts the result to this type.
	 */
	public static TElCMCStatusInfoAttribute create(Class<?> c)
	{
		VirtualClassMethodPv pv = new VirtualClassMethodPv();
		// the method is looked up by name on the given class
		new VirtualClassMethodPv(c, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class }).fpcDeepCopy(pv);
		return pv.invoke();
	}
	
	public static TElCMCStatusInfoAttribute create__fpcvirtualclassmethod__(Class<?> c)
	{
		// Returns an instance with the constructor's defaults: no flags set, empty status string
		// and null pend info.
		TElCMCStatusInfoAttribute result = new TElCMCStatusInfoAttribute();
		return result;
	}
	
	private static final class VirtualClassMethodPv extends FpcBaseProcVarType
	{
		public VirtualClassMethodPv()
		{
			super();
		}
		
		public VirtualClassMethodPv(Object inst, String methodName, Class<?>[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public VirtualClassMethodPv(TMethod meth)
		{
			super(meth);
		}
		
		public final TElCMCStatusInfoAttribute invoke()
		{
			// Calls the bound method with an empty argument array and casts the returned object.
			final TElCMCStatusInfoAttribute result = (TElCMCStatusInfoAttribute)(invokeObjectFunc(new Object[] { }));
			return result;
		}
	}
	
	static
	{
		// Runs the typed-constant helper once when the class is loaded.
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
