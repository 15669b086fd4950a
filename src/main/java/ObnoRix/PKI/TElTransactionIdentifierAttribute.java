/*
 * Holds a CMC transaction ID as a Java int and converts it to and from ASN.1. saveToBuffer writes
 * the value as a single INTEGER tag. loadFromBuffer expects a constructed tag whose only child is
 * an INTEGER, and reads that child back into the same field. create builds instances indirectly:
 * it binds a named static method on a given class through a proc-var wrapper and invokes it.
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

/**
 * Implements the transactionId control attribute as defined in CMC.
 * The control attribute is represented as integer.
  */
public class TElTransactionIdentifierAttribute extends TElControlAttribute
{
	/**
	 * Starts at 0 until it is set or loaded.
	 */
	int FTransactionId = 0;
	
	
	@Override
	public byte[] getOID()
	{
		return TByteArrayConst.assign(SBConstants.SB_CMC_OID_TRANSACTION_ID);
	}
	
	/**
	 * Determines the transaction ID for this {@link TElTransactionIdentifierAttribute} 
	 */
	public final int getTransactionId()
	{
		return FTransactionId;
	}
	
	public final void setTransactionId(int Value)
	{
		FTransactionId = Value;
	}


	@Override
	public boolean saveToBuffer(byte[] Buffer, int StartIndex,
			TSBInteger Size)
	{
		boolean result;
		// The temporary tag is owned here and released in the finally block.
		TElASN1SimpleTag STag = TElASN1SimpleTag.createInstance();
		try
		{
			SBASN1Tree.asn1WriteInteger(STag, FTransactionId);
			// Passes through whatever the tag's own saveToBuffer reports, and hands Size straight
			// on to it.
			result = STag.saveToBuffer(Buffer, StartIndex, Size);
		}
		finally
		{
			// Frees the tag whether or not encoding throws, so result is returned only on the
			// normal path.
			Object[] os = { STag };
			SBUtils.freeAndNil(os);
		}
		return result;
	}


	@Override
	public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size)
		throws EElCertificateRequestError
	{
		TElASN1ConstrainedTag CTag = TElASN1ConstrainedTag.createInstance();
		try
		{	
			// Rejects a buffer that does not parse and any constructed tag without exactly one
			// child; for example, a count of 2 throws before any field is read.
			if (!CTag.loadFromBuffer(Buffer, StartIndex, Size) || CTag.getCount() != 1)
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			TElASN1SimpleTag STag = (TElASN1SimpleTag) CTag.getField(0);
			// 2 is the ASN.1 INTEGER tag
			if (!STag.checkType((byte) 2, false))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			// Assigned last, so if either check throws, the ID held before the call stays
			// unchanged.
			FTransactionId = SBASN1Tree.asn1ReadInteger(STag);
		}
		finally
		{
			Object[] os = { CTag };
			SBUtils.freeAndNil(os);
		}
	}

	// Dispatches by name to the virtual class constructor of the given class
	public static TElTransactionIdentifierAttribute create(Class<?> c) {
		// The empty proc-var receives a deep copy of the method bound by the temporary one, which
		// names the static create__fpcvirtualclassmethod__ declared with a Class parameter on
		// class c.
		VirtualClassMethodProcVar procVar = new VirtualClassMethodProcVar();
		new VirtualClassMethodProcVar(c,
						"create__fpcvirtualclassmethod__", new Class[] { Class.class }).
						fpcDeepCopy(procVar);
		// Casts whatever the bound method returns to this type.
		return procVar.invoke();
	}

	/**
	 * Ignores c and returns a new instance whose ID is 0.
	 */
	public static TElTransactionIdentifierAttribute create__fpcvirtualclassmethod__(Class<?> c) {
		return new TElTransactionIdentifierAttribute();
	}


	public static void fpc_init_typed_consts_helper() {
	}

	static
	{
		fpc_init_typed_consts_helper();
	}


	/**
	 * Typed proc-var whose invoke casts the object result to TElTransactionIdentifierAttribute.
	 */
	private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
	{
		public VirtualClassMethodProcVar() {
		}

		public VirtualClassMethodProcVar(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public VirtualClassMethodProcVar(TMethod meth) {
			super(meth);
		}

		public final TElTransactionIdentifierAttribute invoke() {
			return (TElTransactionIdentifierAttribute) invokeObjectFunc(new Object[0]);
		}
	}

}
