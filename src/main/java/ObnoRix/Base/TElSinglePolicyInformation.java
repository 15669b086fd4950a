/*
 * Holds a policy identifier as bytes and a list of qualifier objects it owns, and frees them on
 * destroy.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElSinglePolicyInformation
	extends TObject
{
	protected byte [] FPolicyIdentifier;
	protected ArrayList FPolicyQualifiers;
	public TElSinglePolicyInformation() {
		FPolicyQualifiers = new ArrayList();
	}
	@Override
	public void Destroy() {
		// Each owned qualifier is freed before the list is released.
		for (int i = 0; i < FPolicyQualifiers.getCount(); i++) {
			((TElSinglePolicyQualifier) FPolicyQualifiers.getItem(i)).Free();
		}
		Object[] bobjectArray = {FPolicyQualifiers};
		SBUtils.freeAndNil(bobjectArray);
		FPolicyQualifiers = (ArrayList) bobjectArray[0];
		super.Destroy();
	}
	public final TElSinglePolicyQualifier getPolicyQualifier(int Index) {
		TElSinglePolicyQualifier result;
		result = (TElSinglePolicyQualifier) FPolicyQualifiers.getItem(Index);
		return result;
	}
	public final int getQualifierCount() {
		return  FPolicyQualifiers.getCount();
	}
	/**
	 * Grows by appending new empty qualifiers or shrinks from the end, freeing each one it
	 * removes; for example, a count of 3 with Value 1 frees items 2 then 1, and a negative Value
	 * empties the list.
	 */
	public final void setQualifierCount(int Value) {
		if (FPolicyQualifiers.getCount() <= Value)
			while (FPolicyQualifiers.getCount() < Value) {
				FPolicyQualifiers.add_2(new TElSinglePolicyQualifier());
			}
		 else
			while (FPolicyQualifiers.getCount() > Math.max(Value, 0)) {
				((TElSinglePolicyQualifier) FPolicyQualifiers.getItem(FPolicyQualifiers.getCount() - 1)).Free();
				// The item is freed before it is removed, so it is still reachable by index when
				// Free runs.
				FPolicyQualifiers.removeAt(FPolicyQualifiers.getCount() - 1);
			}
	}
	public byte [] getPolicyIdentifier() {
		return  FPolicyIdentifier;
	}
	public final void setPolicyIdentifier(byte [] newValue) {
		FPolicyIdentifier = SBUtils.cloneArray(newValue);
	}
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}
}
