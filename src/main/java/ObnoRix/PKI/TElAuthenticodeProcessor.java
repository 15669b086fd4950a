/*
 * Builds a nested ASN.1 request: the request bytes become an OCTET STRING wrapped by writeA0,
 * which is paired with the PKCS#7 data OID in a SEQUENCE, and that in turn is paired with the
 * timestamp-request OID in an outer SEQUENCE.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;

import org.freepascal.rtl.TObject;

public class TElAuthenticodeProcessor extends TObject 
{
	protected final byte[] createTSPRequest(byte[] Request)
	{
		byte[] result;
		byte[][] li;
		byte[] s;
		li = new byte[0][];
		byte[][][] liRef = new byte[][][]{li};
		SBUtils.setLength(liRef, 1);
		li = liRef[0];
		li[0] = SBASN1.writeOctetString(SBUtils.stringOfBytes(Request));
		s = SBASN1.writeA0(li);
		liRef = new byte[][][]{li};
		SBUtils.setLength(liRef, 2);
		li = liRef[0];
		li[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_OID_PKCS7_DATA));
		li[1] = s;
		s = SBASN1.writeArraySequence(li);
		// li is reused, so both slots are overwritten only after the inner SEQUENCE has been
		// encoded into s.
		li[0] = SBASN1.writeOID(TByteArrayConst.assign(SBAuthenticode.SB_OID_TIMESTAMP_REQUEST));
		li[1] = s;
		result = SBASN1.writeArraySequence(li);
		return result;
	}


}
