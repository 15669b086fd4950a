/*
 * Holds a single integer control value and converts it to and from an ASN.1 byte form.
 * saveToBuffer writes the number as one INTEGER through a simple tag, while loadFromBuffer parses
 * the buffer into a container tag and reads the number back from its only child. Each tag is freed
 * in a finally block, and create(Class) builds instances through a reflective call to the
 * class-level factory.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TSBInteger;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElAuthenticatedDataAttribute extends TElControlAttribute 
{
	/**
	 * Stays 0 until set or loaded.
	 */
	int FAuthPublish = 0;
	public byte[] getOID() 
	{
		return TByteArrayConst.assign(SBConstants.SB_CMC_OID_AUTH_DATA);
	}

	public final int getAuthPublish()
	{
		return FAuthPublish;
	}

	public final void setAuthPublish(int Value)
	{
		FAuthPublish =  Value;
	}

	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) 
	{
		boolean result;
		TElASN1SimpleTag STag;
		STag = TElASN1SimpleTag.createInstance();
		try
		{
			SBASN1Tree.asn1WriteInteger(STag, FAuthPublish);
			// The result is whatever the tag's saveToBuffer returns; Size is handed on unchanged.
			result = STag.saveToBuffer(Buffer, StartIndex, Size);
		}
		finally
		{
			Object[] STagRef = {STag};
			SBUtils.freeAndNil(STagRef);
			STag = (TElASN1SimpleTag) STagRef[0];
		}
		return result;
	}

	public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws
		EElCertificateRequestError 
	{
		TElASN1ConstrainedTag CTag;
		TElASN1SimpleTag STag;
		CTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// The buffer must parse and yield exactly one top-level element; zero or several both
			// raise the error.
			if (!CTag.loadFromBuffer(Buffer, StartIndex, Size) || (CTag.getCount() != 1))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			STag = (TElASN1SimpleTag)CTag.getField(0);
			// That element must be an INTEGER (tag 2).
			if (!STag.checkType((byte)2, false))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			FAuthPublish = SBASN1Tree.asn1ReadInteger(STag);
		}
		finally
		{
			Object[] CTagRef = {CTag};
			SBUtils.freeAndNil(CTagRef);
			CTag = (TElASN1ConstrainedTag) CTagRef[0];
		}
	}

	// dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElAuthenticatedDataAttribute create(Class<?> cls)
	{
		CreateVirtualClassProc proc = new CreateVirtualClassProc();
		new CreateVirtualClassProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(proc);
		return proc.invoke();
	}

	public static TElAuthenticatedDataAttribute create__fpcvirtualclassmethod__(Class<?> cls)
	{
		TElAuthenticatedDataAttribute result = null;
		// cls is not used; the result is always a new instance of this class.
		result = new TElAuthenticatedDataAttribute();
		return result;
	}

	private static final class CreateVirtualClassProc extends FpcBaseProcVarType
	{
		public CreateVirtualClassProc()
		{
		}

		public CreateVirtualClassProc(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateVirtualClassProc(TMethod meth)
		{
			super(meth);
		}

		public final TElAuthenticatedDataAttribute invoke()
		{
			return (TElAuthenticatedDataAttribute) invokeObjectFunc(new Object[0]);
		}
	}


}
