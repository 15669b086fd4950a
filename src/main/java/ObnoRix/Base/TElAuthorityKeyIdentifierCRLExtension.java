/*
 * Only the OID differs from the certificate form; parsing and encoding are inherited.
 */
package ObnoRix.Base;

/**
 * The authority key identifier as a CRL extension (RFC 5280 5.2.1); same syntax as the
 * certificate extension.
 */
public class TElAuthorityKeyIdentifierCRLExtension extends TElAuthorityKeyIdentifierExtension
{
	@Override
	public byte[] getOID()
	{
		return TByteArrayConst.assign(SBCRL.SB_OID_EXT_AUTHORITYKEYIDENTIFIER);
	}
}
