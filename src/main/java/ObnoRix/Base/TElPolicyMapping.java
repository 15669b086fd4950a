/*
 * Holds one pair of policy OIDs as byte arrays, issuer-domain and subject-domain. The setters
 * store copies, and the getters return the stored arrays directly.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

///	<summary>
///	This class represents a single policy mapping of the policy mappings extension.
///	</summary>
public class TElPolicyMapping  extends TObject{
	protected byte[] FIssuerDomainPolicy;
	protected byte[] FSubjectDomainPolicy;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
 	public void Destroy() 
	{
		{
			// Each field goes into a one-element holder so releaseArrays can replace it. The
			// holders are copied back into the fields before the base Destroy runs.
			byte [][] tgv = new byte[1][];
			system.fpc_initialize_array_dynarr(tgv, 0);
			tgv[0] = FIssuerDomainPolicy;
 			byte [][] tgv0 = new byte[1][];
			system.fpc_initialize_array_dynarr(tgv0, 0);
			tgv0[0] = FSubjectDomainPolicy;
			
 			SBUtils.releaseArrays(tgv, tgv0);
			FIssuerDomainPolicy = tgv[0];
			FSubjectDomainPolicy = tgv0[0];
		}
		super.Destroy();
	}

	public final void setIssuerDomainPolicy(byte[] V) {
		FIssuerDomainPolicy = SBUtils.cloneArray(V);
	}
	
	public final void setSubjectDomainPolicy(byte[] V) {
		FSubjectDomainPolicy = SBUtils.cloneArray(V);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public byte[] getIssuerDomainPolicy() {
		return FIssuerDomainPolicy;
	}
	
	public byte[] getSubjectDomainPolicy() {
		return FSubjectDomainPolicy;
	}
}
