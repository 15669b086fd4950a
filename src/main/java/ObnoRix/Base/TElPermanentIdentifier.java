package ObnoRix.Base;

import org.freepascal.rtl.TObject;

///	<summary>
///	The PermanentIdentifier class defines an ASN.1 PermanentIdentifier type.
///	</summary>
public class TElPermanentIdentifier extends TObject{
	/**
	 * The getters return the stored arrays themselves, so writing into a returned array changes
	 * this object.
	 */
	protected byte[] FPermanentIdentifier;
	protected byte[] FAssigner;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	///	<summary>
	///	Per-assigner reference to the permanent identifier.
	///	</summary>
	public final void setPermanentIdentifier(byte[] V) {
		FPermanentIdentifier = SBUtils.cloneArray(V);
	}
	
	///	<summary>
	///	The assigner.
	///	</summary>
	public final void setAssigner(byte[] V) {
		FAssigner = SBUtils.cloneArray(V);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	///	<summary>
	///	The assigner.
	///	</summary>
	public byte[] getAssigner() {
		return FAssigner;
	}
	
	///	<summary>
	///	Per-assigner reference to the permanent identifier.
	///	</summary>
	public byte[] getPermanentIdentifier() {
		return FPermanentIdentifier;
	}
}
