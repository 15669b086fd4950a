/*
 * Record copied by fpcDeepCopy: the status and failure bits are assigned and ReplyCMS passes
 * through SBUtils.cloneArray; the target must be a TElTSPReply or the cast throws.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/** What a TSP client hands back: the PKI status, the failure info bits and the time-stamp token. */
public final class TElTSPReply extends FpcBaseRecordType
{
	public int ServerResult;
	public int FailureInfo;
	public byte[] ReplyCMS;

	@Override
	public void fpcDeepCopy(FpcBaseRecordType result)
	{
		TElTSPReply dst = (TElTSPReply) result;
		dst.ServerResult = ServerResult;
		dst.FailureInfo = FailureInfo;
		dst.ReplyCMS = SBUtils.cloneArray(ReplyCMS);
	}
}
