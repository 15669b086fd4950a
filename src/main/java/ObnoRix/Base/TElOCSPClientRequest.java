/*
 * Carries one request as a public byte array, which is empty until filled.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Holds the DER-encoded OCSP request that TElOCSPClient.createRequest builds.
 */
public class TElOCSPClientRequest extends TObject
{
	public byte[] Value = new byte[0];
}
