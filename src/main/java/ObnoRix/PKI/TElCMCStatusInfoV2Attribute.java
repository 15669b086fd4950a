/*
 * Holds a CMC status value, a list of body part references, an optional status string and optional
 * detail data, and converts them to and from a SEQUENCE encoding. saveToBuffer builds the tree
 * straight from the fields. It writes at most one detail block, chosen by the three Has flags in
 * the order fail info, pend info, extended fail info. loadFromBuffer parses a wrapper tag holding
 * one SEQUENCE and fills the same fields. It hands the optional trailing element to
 * readOtherStatusInfo, which picks readFailInfo, readPendInfo or readExtendedFailInfo; each of
 * these sets its own flag and clears the other two. Destroy releases the body references, pending
 * info and extended fail info.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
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

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElCMCStatusInfoV2Attribute extends TElControlAttribute
{
	/**
	 * First INTEGER of the encoded sequence.
	 */
	int FCMCStatus = 0;
	/**
	 * Holds TElBodyPartID and TElBodyPartPath objects; saveToBuffer refuses to encode while it is
	 * empty.
	 */
	ArrayList FBodyList;
	String FStatusString = "";
	/**
	 * saveToBuffer checks these flags rather than whether the matching objects are null.
	 */
	boolean FHasFailInfo = false;
	boolean FHasPendInfo = false;
	boolean FHasExtendedFailInfo = false;
	int FFailInfo = 0;
	TElPendInfo FPendInfo = null;
	TElExtendedFailInfo FExtendedFailInfo = null;
	
	@Override
	public void Destroy()
	{
		// Each reference is released before the list itself is freed.
		for (int last = FBodyList.getCount() - 1, i = 0; i <= last; i++)
		{
			TElBodyPartReference O = (TElBodyPartReference) FBodyList.getItem(i);
			{
				Object[] holder = {O};
				SBUtils.freeAndNil(holder);
				O = (TElBodyPartReference) holder[0];
			}
		}
		{
			Object[] holder = {FBodyList};
			SBUtils.freeAndNil(holder);
			FBodyList = (ArrayList) holder[0];
		}
		// These objects exist only after a setter or a successful read, so they may still be null
		// here.
		if (FPendInfo != null)
		{
			Object[] holder = {FPendInfo};
			SBUtils.freeAndNil(holder);
			FPendInfo = (TElPendInfo) holder[0];
		}
		if (FExtendedFailInfo != null)
		{
			Object[] holder = {FExtendedFailInfo};
			SBUtils.freeAndNil(holder);
			FExtendedFailInfo = (TElExtendedFailInfo) holder[0];
		}
		super.Destroy();
	}
	
	public TElCMCStatusInfoV2Attribute() 
	{
		super();
		FBodyList = new ArrayList();
	}
	
	@Override
	public byte[] getOID() 
	{
		return TByteArrayConst.assign(SBConstants.SB_CMC_OID_STATUS_INFO_V2);
	}
	
	public final int getCMCStatus() 
	{
		return FCMCStatus;
	}
	
	final void setCMSStatus(int Value)
	{
		FCMCStatus = Value;
	}
	
	/**
	 * Returns the index assigned by the list; Destroy later releases the stored reference.
	 */
	public final int addBodyPartReference(TElBodyPartReference Ref) 
	{
		int Result = 0;
		Result = FBodyList.add_2(Ref);
		return Result;
	}
	
	/**
	 * Only unlinks the entry; this method does not release the removed object.
	 */
	public final void removeBodyPartReferece(int Idx) throws Exception 
	{
		if (Idx < 0 || FBodyList.getCount() <= Idx)
			throw new Exception("Index out of range");
		FBodyList.removeAt(Idx);
	}
	
	public final TElBodyPartReference getBodyList(int Index) throws Exception 
	{
		TElBodyPartReference Result = null;
		if (Index < 0 || FBodyList.getCount() <= Index)
			throw new Exception("Index out of range");
		Result = (TElBodyPartReference) FBodyList.getItem(Index);
		return Result;
	}
	
	public final int getBodyListCount() 
	{
		return FBodyList.getCount();
	}
	
	/**
	 * Shrinks by removing from the end or grows by appending null slots. For example, with 5 items
	 * and Value 3, last is 1, so two tail items go; with Value 7, two nulls are added.
	 * saveToBuffer's instanceof checks skip null slots.
	 */
	final void setBodyListCount(int Value)
	{
		if (FBodyList.getCount() >= Value)
		{
			for (int last = FBodyList.getCount() - Value - 1, i = 0; i <= last; i++)
			{
				FBodyList.removeAt(FBodyList.getCount() - 1);
			}
		}
		else
		{
			for (int i = 0, last = Value - FBodyList.getCount() - 1; i <= last; i++)
			{
				FBodyList.add((byte[]) null);
			}
		}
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
	
	public final boolean getHasExtendedFailInfo() 
	{
		return FHasExtendedFailInfo;
	}
	
	public final void setHasExtendedFailInfo(boolean Value)
	{
		FHasExtendedFailInfo = Value;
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
	
	public final TElExtendedFailInfo getExtendedFailInfo() 
	{
		return FExtendedFailInfo;
	}
	
	public final void setExtendedFailInfo(TElExtendedFailInfo Value)
	{
		FExtendedFailInfo = Value;
	}
	
	/**
	 * Produces SEQUENCE { status INTEGER, SEQUENCE of body references, optional UTF8String,
	 * optional detail }. The returned flag and Size come from the tree's own saveToBuffer.
	 */
	@Override
	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) throws EElCertificateRequestError 
	{
		boolean Result = false;
		TElASN1ConstrainedTag CTag = null;
		try
		{
			CTag = TElASN1ConstrainedTag.createInstance();
			// SEQUENCE
			CTag.setTagId((byte) 48);
			TElASN1SimpleTag STag = (TElASN1SimpleTag) CTag.getField(CTag.addField(false));
			SBASN1Tree.asn1WriteInteger(STag, FCMCStatus);
			// The status element is already added, but the finally block releases the partial tree
			// when this throws.
			if (FBodyList.getCount() == 0)
				throw new EElCertificateRequestError("BodyList property should contain at least one value");
			TElASN1ConstrainedTag CT = (TElASN1ConstrainedTag) CTag.getField(CTag.addField(true));
			CT.setTagId((byte) 48);
			// IDs become simple tags and paths become nested sequences; any other object in the
			// list adds nothing.
			for (int last = FBodyList.getCount() - 1, i = 0; i <= last; i++)
			{
				TObject O = (TObject) FBodyList.getItem(i);
				if (!(O instanceof TElBodyPartID))
				{
					if (O instanceof TElBodyPartPath)
					{
						TElASN1ConstrainedTag SubCT = (TElASN1ConstrainedTag) CT.getField(CT.addField(true));
						((TElBodyPartPath) O).saveToTag(SubCT);
					}
				}
				else
				{
					STag = (TElASN1SimpleTag) CT.getField(CT.addField(false));
					((TElBodyPartID) O).saveToTag(STag);
				}
			}
			// A null or empty string omits the element, so the encoded sequence then has 2 or 3
			// elements.
			if ((FStatusString == null ? 0 : FStatusString.length()) > 0)
			{
				STag = (TElASN1SimpleTag) CTag.getField(CTag.addField(false));
				// The header is turned off so the bytes returned by SBASN1.writeUTF8String are
				// emitted as they stand.
				STag.setWriteHeader(false);
				STag.setContent(SBASN1.writeUTF8String(FStatusString));
			}
			if (!FHasFailInfo)
			{
				if (!FHasPendInfo)
				{
					// The stored value is written back unchanged; readExtendedFailInfo keeps the
					// full encoding of that element for this reason.
					if (FHasExtendedFailInfo)
					{
						CT = (TElASN1ConstrainedTag) CTag.getField(CTag.addField(true));
						CT.setTagId((byte) 48);
						STag = (TElASN1SimpleTag) CT.getField(CT.addField(false));
						// OBJECT IDENTIFIER
						STag.setTagId((byte) 6);
						STag.setContent(FExtendedFailInfo.getFailInfoOID());
						STag = (TElASN1SimpleTag) CT.getField(CT.addField(false));
						STag.setWriteHeader(false);
						STag.setContent(FExtendedFailInfo.getFailInfoValue());
					}
				}
				else
				{
					// Reached only with FHasPendInfo set, which requires FPendInfo to be non-null.
					CT = (TElASN1ConstrainedTag) CTag.getField(CTag.addField(true));
					CT.setTagId((byte) 48);
					STag = (TElASN1SimpleTag) CT.getField(CT.addField(false));
					STag.setWriteHeader(false);
					STag.setContent(SBASN1.writeOctetString(FPendInfo.getPendToken()));
					STag = (TElASN1SimpleTag) CT.getField(CT.addField(false));
					STag.setWriteHeader(false);
					STag.setContent(SBASN1.writeGeneralizedTime(FPendInfo.getPendTime()));
				}
			}
			else
			{
				// The fail code sits directly in the outer sequence as an INTEGER, with no
				// wrapping SEQUENCE.
				STag = (TElASN1SimpleTag) CTag.getField(CTag.addField(false));
				SBASN1Tree.asn1WriteInteger(STag, FFailInfo);
			}
			Result = CTag.saveToBuffer(Buffer, StartIndex, Size);
		}
		finally
		{
			if (CTag != null)
			{
				Object[] holder = {CTag};
				SBUtils.freeAndNil(holder);
				CTag = (TElASN1ConstrainedTag) holder[0];
			}
		}
		return Result;
	}
	
	/**
	 * Takes the load frame so it can write into the attribute being loaded.
	 */
	public static final void readFailInfo(CMCStatusInfoV2AttributeLoadFromBufferNestedVars parentFrame, TElASN1SimpleTag Tag)
	{
		int Value = 0;
		Value = SBASN1Tree.asn1ReadInteger(Tag);
		parentFrame.self.FFailInfo = Value;
		parentFrame.self.FHasPendInfo = false;
		parentFrame.self.FHasFailInfo = true;
		parentFrame.self.FHasExtendedFailInfo = false;
	}
	/**
	 * The caller has already checked that Tag holds exactly two fields. On any failure the new
	 * PendInfo is freed and nulled before the rethrow, so no half-filled object remains.
	 */
	public static final void readPendInfo(CMCStatusInfoV2AttributeLoadFromBufferNestedVars parentFrame, TElASN1ConstrainedTag Tag) throws EElCertificateRequestError
	{
		parentFrame.self.FPendInfo = new TElPendInfo();
		try
		{
			TElASN1SimpleTag STag = (TElASN1SimpleTag) Tag.getField(0);
			// OCTET STRING
			if (!(STag.checkType((byte) 4, false)))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			parentFrame.self.FPendInfo.FPendToken = STag.getContent();
			STag = (TElASN1SimpleTag) Tag.getField(1);
			// GeneralizedTime
			if (!(STag.checkType((byte) 24, false)))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			// The content bytes are turned into a string before the GeneralizedTime is parsed.
			parentFrame.self.FPendInfo.FPendTime = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(STag.getContent()));
			parentFrame.self.FHasPendInfo = true;
			parentFrame.self.FHasFailInfo = false;
			parentFrame.self.FHasExtendedFailInfo = false;
		}
		catch (Throwable e)
		{
			{
				Object[] holder = {parentFrame.self.FPendInfo};
				SBUtils.freeAndNil(holder);
				parentFrame.self.FPendInfo = (TElPendInfo) holder[0];
			}
			throw e;
		}
	}
	
	/**
	 * The second element is stored as its complete encoding rather than only its content, matching
	 * how saveToBuffer writes it back with the header turned off.
	 */
	public static final void readExtendedFailInfo(CMCStatusInfoV2AttributeLoadFromBufferNestedVars parentFrame, TElASN1ConstrainedTag Tag) throws EElCertificateRequestError
	{
		byte[] Buf = new byte[0];
		parentFrame.self.FExtendedFailInfo = new TElExtendedFailInfo();
		try
		{
			TElASN1SimpleTag STag = (TElASN1SimpleTag) Tag.getField(0);
			if (!(STag.checkType((byte) 6, false)))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			parentFrame.self.FExtendedFailInfo.setFailInfoOID(STag.getContent());
			TElASN1CustomTag CTag = Tag.getField(1);
			byte[][] BufRef = {Buf};
			SBUtils.setLength(BufRef, 0);
			int[] SizeRef = {0};
			// the first call reports the required size, the second one writes the encoded tag
			CTag.saveToBuffer(BufRef, 0, SizeRef);
			SBUtils.setLength(BufRef, SizeRef[0]);
			CTag.saveToBuffer(BufRef, 0, SizeRef);
			// Trims the buffer to the length the second call actually wrote.
			SBUtils.setLength(BufRef, SizeRef[0]);
			Buf = BufRef[0];
			parentFrame.self.FExtendedFailInfo.setFailInfoValue(Buf);
			SBUtils.releaseArray(BufRef);
			parentFrame.self.FHasPendInfo = false;
			parentFrame.self.FHasFailInfo = false;
			parentFrame.self.FHasExtendedFailInfo = true;
		}
		catch (Throwable e)
		{
			{
				Object[] holder = {parentFrame.self.FExtendedFailInfo};
				SBUtils.freeAndNil(holder);
				parentFrame.self.FExtendedFailInfo = (TElExtendedFailInfo) holder[0];
			}
			throw e;
		}
	}
	
	/**
	 * An INTEGER becomes fail info, and a two-element SEQUENCE becomes pend or extended fail info
	 * depending on the tag of its first field. Any other tag leaves the fields unchanged.
	 */
	public static final void readOtherStatusInfo(CMCStatusInfoV2AttributeLoadFromBufferNestedVars parentFrame, TElASN1CustomTag Tag) throws EElCertificateRequestError
	{
		TElASN1ConstrainedTag CT = null;
		// INTEGER
		if (Tag.checkType((byte) 2, false))
			readFailInfo(parentFrame, (TElASN1SimpleTag) Tag);
		else
		if (Tag.checkType((byte) 48, true))
		{
			CT = (TElASN1ConstrainedTag) Tag;
			if (CT.getCount() != 2)
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			if (CT.getField(0).checkType((byte) 4, false))
				readPendInfo(parentFrame, CT);
			else
			if (CT.getField(0).checkType((byte) 6, false))
				readExtendedFailInfo(parentFrame, CT);
			else
				throw new EElCertificateRequestError("Control attribute values is corrupted");
		}
	}
	
	/**
	 * The outer parse must yield exactly one SEQUENCE with 2 to 4 elements. For example, a third
	 * element that is a UTF8String sets only the string, while a third INTEGER sets fail info.
	 */
	@Override
	public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElUnicodeError, EElCertificateRequestError
	{
		TElASN1CustomTag TTag = null;
		TElASN1ConstrainedTag SubCTag = null;
		TElASN1ConstrainedTag CTag = null;
		TElASN1ConstrainedTag CT = null;
		TElASN1ConstrainedTag SubCT = null;
		TElASN1SimpleTag STag = null;
		CMCStatusInfoV2AttributeLoadFromBufferNestedVars parentFrame = new CMCStatusInfoV2AttributeLoadFromBufferNestedVars();
		boolean CheckOtherStatusInfo = false;
		TElBodyPartReference BodyRef = null;
		parentFrame.self = this;
		CTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!(CTag.loadFromBuffer(Buffer, StartIndex, Size)) || CTag.getCount() != 1)
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			SubCTag = (TElASN1ConstrainedTag) CTag.getField(0);
			if (!(SubCTag.checkType((byte) 48, true)) || SubCTag.getCount() < 2 || SubCTag.getCount() > 4)
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			STag = (TElASN1SimpleTag) SubCTag.getField(0);
			if (!(STag.checkType((byte) 2, false)))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			parentFrame.self.FCMCStatus = SBASN1Tree.asn1ReadInteger(STag);
			CT = (TElASN1ConstrainedTag) SubCTag.getField(1);
			if (!(CT.checkType((byte) 48, true)))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			// Clearing first makes a reload replace earlier references instead of appending to
			// them.
			parentFrame.self.FBodyList.clear();
			for (int i = 0, last = CT.getCount() - 1; i <= last; i++)
			{
				if (!(CT.getField(i).checkType((byte) 2, false)))
				{
					if (!(CT.getField(i).checkType((byte) 48, true)))
						throw new EElCertificateRequestError("Control attribute values is corrupted");
					SubCT = (TElASN1ConstrainedTag) CT.getField(i);
					BodyRef = new TElBodyPartPath();
					((TElBodyPartPath) BodyRef).loadFromTag(SubCT);
					parentFrame.self.FBodyList.add_2(BodyRef);
				}
				else
				{
					STag = (TElASN1SimpleTag) CT.getField(i);
					BodyRef = new TElBodyPartID();
					((TElBodyPartID) BodyRef).loadFromTag(STag);
					parentFrame.self.FBodyList.add_2(BodyRef);
				}
			}
			// A fourth element is read only after a UTF8String third element; if the third already
			// held other info, a fourth is not read.
			if (SubCTag.getCount() > 2)
			{
				TTag = SubCTag.getField(2);
				// UTF8String
				if (!(TTag.checkType((byte) 12, false)))
					readOtherStatusInfo(parentFrame, TTag);
				else
				{
					CheckOtherStatusInfo = true;
					STag = (TElASN1SimpleTag) TTag;
					parentFrame.self.FStatusString = SBStrUtils.utf8ToStr(STag.getContent());
				}
				if (CheckOtherStatusInfo && SubCTag.getCount() == 4)
					readOtherStatusInfo(parentFrame, SubCTag.getField(3));
			}
		}
		finally
		{
			if (CTag != null)
			{
				Object[] holder = {CTag};
				SBUtils.freeAndNil(holder);
				CTag = (TElASN1ConstrainedTag) holder[0];
			}
		}
	}
	
	/**
	 * Looks up create__fpcvirtualclassmethod__ on the class c and invokes it, so the class passed
	 * in decides which instance is made.
	 */
	public static TElCMCStatusInfoV2Attribute create(Class<?> c)
	{
		// class method
		VirtualCreateProcVar procVar = new VirtualCreateProcVar();
		new VirtualCreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(procVar);
		return procVar.invoke();
	}
	
	public static TElCMCStatusInfoV2Attribute create__fpcvirtualclassmethod__(Class<?> c)
	{
		// class method
		return new TElCMCStatusInfoV2Attribute();
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Public setter that forwards to the package-level setCMSStatus.
	 */
	public final void setCMCStatus(int Value)
	{
		setCMSStatus(Value);
	}
	
	/**
	 * Wraps a method reference; invoke calls it with no arguments and casts the result.
	 */
	private static final class VirtualCreateProcVar extends FpcBaseProcVarType
	{
		public VirtualCreateProcVar()
		{
			super();
		}
		
		public VirtualCreateProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public VirtualCreateProcVar(TMethod meth)
		{
			super(meth);
		}
		
		public final TElCMCStatusInfoV2Attribute invoke()
		{
			return (TElCMCStatusInfoV2Attribute) invokeObjectFunc(new Object[0]);
		}
	}
}
