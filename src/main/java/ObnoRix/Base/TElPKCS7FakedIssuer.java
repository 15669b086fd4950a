/*
 * Adds nothing to TElPKCS7Issuer; its constructor only runs the inherited one.
 */
package ObnoRix.Base;

/**
 * A stand-alone copy of a signer's or recipient's issuer ID, built field by field so that it
 * outlives the message it was read from.
 */
public class TElPKCS7FakedIssuer extends TElPKCS7Issuer
{
	public TElPKCS7FakedIssuer()
	{
		super();
	}
}
