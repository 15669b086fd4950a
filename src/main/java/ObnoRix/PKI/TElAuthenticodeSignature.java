/*
 * Holds the parts of one signature record: issuer name, serial number, digest and encryption
 * algorithm identifiers, encrypted digest, counter-signature bytes and an attribute set. The
 * constructor creates the issuer and attribute objects, which the instance owns and Destroy frees.
 * Byte-array setters store cloneArray's result, while the getters return the fields themselves, so
 * callers share the stored arrays and objects.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElPKCS7Attributes;
import ObnoRix.Base.TElRelativeDistinguishedName;

import org.freepascal.rtl.TObject;

class TElAuthenticodeSignature extends TObject 
{
	TElPKCS7Attributes FAttributes;
	/**
	 * The byte-array fields stay null until their setters run.
	 */
	byte[] FCounterSignature;
	byte[] FDigestAlgorithm;
	byte[] FEncryptedDigest;
	byte[] FEncryptionAlgorithm;
	TElRelativeDistinguishedName FIssuer;
	byte[] FSerialNumber;
	public TElAuthenticodeSignature()
	{
		super();
		this.FAttributes = new TElPKCS7Attributes();
		this.FIssuer = new TElRelativeDistinguishedName();
	}

	public void Destroy() 
	{
		// Both owned objects are freed and their fields set to null before the parent teardown.
		Object[] IssuerRef = {FIssuer};
		SBUtils.freeAndNil(IssuerRef);
		FIssuer = (TElRelativeDistinguishedName) IssuerRef[0];
		Object[] AttributesRef = {FAttributes};
		SBUtils.freeAndNil(AttributesRef);
		FAttributes = (TElPKCS7Attributes) AttributesRef[0];
		super.Destroy();
	}

	public final void setDigestAlgorithm(byte[] V)
	{
		FDigestAlgorithm = SBUtils.cloneArray(V);
	}

	public final void setEncryptedDigest(byte[] V)
	{
		FEncryptedDigest = SBUtils.cloneArray(V);
	}

	public final void setEncryptionAlgorithm(byte[] V)
	{
		FEncryptionAlgorithm = SBUtils.cloneArray(V);
	}

	public final void setSerialNumber(byte[] V)
	{
		FSerialNumber = SBUtils.cloneArray(V);
	}

	public final void setCounterSignature(byte[] V)
	{
		FCounterSignature = SBUtils.cloneArray(V);
	}


	public TElPKCS7Attributes getAttributes()
	{
		return FAttributes;
	}


	public byte[] getCounterSignature()
	{
		return FCounterSignature;
	}


	public byte[] getDigestAlgorithm()
	{
		return FDigestAlgorithm;
	}


	public byte[] getEncryptedDigest()
	{
		return FEncryptedDigest;
	}


	public byte[] getEncryptionAlgorithm()
	{
		return FEncryptionAlgorithm;
	}


	public TElRelativeDistinguishedName getIssuer()
	{
		return FIssuer;
	}


	public byte[] getSerialNumber()
	{
		return FSerialNumber;
	}


}
