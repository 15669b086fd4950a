/*
 * Models the X.509 policy constraints extension as two integers with a fixed OID. setValue decodes
 * the DER value into those integers and clear resets both to zero.
 */
package ObnoRix.Base;

///	<summary>
///	This class implements the policy constraints extension.
///	</summary>
public class TElPolicyConstraintsExtension extends TElCustomExtension{
	protected int FRequireExplicitPolicy;
	protected int FInhibitPolicyMapping;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	protected void clear()
	{
		FRequireExplicitPolicy = 0;
		FInhibitPolicyMapping = 0;
	}

	@Override
	public byte[] getOID()
	{
		return TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_POLICY_CONSTRAINTS);
	}

	@Override
	public void setOID(byte[] Value)
	{
		// do nothing, as OID is constant
	}

	@Override
	public void setValue(byte[] Value)
	{
		super.setValue(Value);
		TElASN1ConstrainedTag Tag = null;
		TElASN1ConstrainedTag SeqTag = null;
		int CurrIndex = 0;
		Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!Tag.loadFromBuffer(Value))
				raiseInvalidExtensionError();
			else
			{
				// The decoded value must be exactly one constructed SEQUENCE (tag 48); anything
				// else raises the invalid-extension error.
				if ((Tag.getCount() != 1) || (!Tag.getField(0).checkType((byte) 48, true)))
					raiseInvalidExtensionError();
				else
				{
					SeqTag = (TElASN1ConstrainedTag) Tag.getField(0);
					CurrIndex = 0;
					// trying to load requireExplicitPolicy
					if ((SeqTag.getCount() > CurrIndex) && (SeqTag.getField(CurrIndex).checkType((byte) -128, false)))
					{
						// Tag -128 is context-specific [0]. CurrIndex moves on only when this
						// element exists, so [1] is looked for at position 0 when [0] is absent.
						FRequireExplicitPolicy = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) SeqTag.getField(CurrIndex));
						CurrIndex++;
					}
					// trying to load inhibitPolicyMapping
					if ((SeqTag.getCount() > CurrIndex) && (SeqTag.getField(CurrIndex).checkType((byte) -127, false)))
					{
						// Tag -127 is context-specific [1]. This method does not touch a field
						// whose element is absent.
						FInhibitPolicyMapping = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) SeqTag.getField(CurrIndex));
					}
				}
			}
		}
		finally
		{
			// Runs even when raiseInvalidExtensionError throws, so the parsed tree is always
			// freed.
			Object[] aObjs = {Tag};
			SBUtils.freeAndNil(aObjs);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public int getInhibitPolicyMapping() {
		return FInhibitPolicyMapping;
	}
	
	public void setInhibitPolicyMapping(int __fpc_newval__) {
		FInhibitPolicyMapping = __fpc_newval__;
	}
	
	public int getRequireExplicitPolicy() {
		return FRequireExplicitPolicy;
	}
	
	public void setRequireExplicitPolicy(int __fpc_newval__) {
		FRequireExplicitPolicy = __fpc_newval__;
	}
	
}
