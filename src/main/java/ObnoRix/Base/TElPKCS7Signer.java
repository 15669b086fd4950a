/*
 * Holds one PKCS#7 signer: its version, issuer, digest and signature algorithm identifiers with
 * their parameters, the encrypted digest, two attribute sets and several cached encodings. The
 * byte-array setters store copies, but the getters return the stored arrays themselves.
 * getAuthenticatedAttributesPlain builds the encoding of the authenticated attributes as a SET and
 * caches it. recalculateAuthenticatedAttributes empties that cache to force a rebuild, and
 * recalculate writes the whole signer out through SBPKCS7 and reads it back into this object.
 * Destroy frees the owned attribute and issuer objects and releases every byte array.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS7Signer extends TObject {
	/**
	 * Owned by this signer and freed in Destroy. Changing these attributes does not refresh
	 * FAuthenticatedAttributesPlain until recalculateAuthenticatedAttributes is called.
	 */
	TElPKCS7Attributes FAuthenticatedAttributes = new TElPKCS7Attributes();
	TElPKCS7Attributes FUnauthenticatedAttributes = new TElPKCS7Attributes();
	TElPKCS7Issuer FIssuer = new TElPKCS7Issuer();

	byte[] FArchivalEncodedValue;
	/**
	 * Cached encoding of FAuthenticatedAttributes. A null or zero-length value means it has not
	 * been built yet.
	 */
	byte[] FAuthenticatedAttributesPlain;
	byte[] FContent;
	byte[] FDigestAlgorithm;
	byte[] FDigestAlgorithmParams;
	byte[] FDigestEncryptionAlgorithm;
	byte[] FDigestEncryptionAlgorithmParams;
	byte[] FEncodedValue;
	byte[] FEncryptedDigest;
	int FVersion;
	
	/**
	 * Starts as true and is carried over by assign.
	 */
	boolean FWriteNullInDigestEncryptionAlgID = true;
	
	@Override
	public void Destroy() {
		// Each owned object goes through a one-element array so freeAndNil can free it and hand
		// back the slot's new value, which is then written back into the field.
		Object[] tempObject = new Object[1];
		tempObject[0] = FAuthenticatedAttributes;
		SBUtils.freeAndNil(tempObject);
		FAuthenticatedAttributes = (TElPKCS7Attributes)(tempObject[0]);
		tempObject[0] = FUnauthenticatedAttributes;
		SBUtils.freeAndNil(tempObject);
		FUnauthenticatedAttributes = (TElPKCS7Attributes)(tempObject[0]);
		tempObject[0] = FIssuer;
		SBUtils.freeAndNil(tempObject);
		FIssuer = (TElPKCS7Issuer)(tempObject[0]);
		// The byte arrays are wrapped the same way, so releaseArrays can release all nine in one
		// call and the fields take back whatever it leaves in each slot; super.Destroy runs only
		// after this.
		byte[][] tempArrays = new byte[1][];
		tempArrays[0] = FDigestAlgorithm;
		byte[][] tempArrays2 = new byte[1][];
		tempArrays2[0] = FDigestAlgorithmParams;
		byte[][] tempArrays3 = new byte[1][];
		tempArrays3[0] = FDigestEncryptionAlgorithm;
		byte[][] tempArrays4 = new byte[1][];
		tempArrays4[0] = FDigestEncryptionAlgorithmParams;
		byte[][] tempArrays5 = new byte[1][];
		tempArrays5[0] = FEncryptedDigest;
		byte[][] tempArrays6 = new byte[1][];
		tempArrays6[0] = FAuthenticatedAttributesPlain;
		byte[][] tempArrays7 = new byte[1][];
		tempArrays7[0] = FContent;
		byte[][] tempArrays8 = new byte[1][];
		tempArrays8[0] = FEncodedValue;
		byte[][] tempArrays9 = new byte[1][];
		tempArrays9[0] = FArchivalEncodedValue;
		SBUtils.releaseArrays(tempArrays, tempArrays2, tempArrays3, tempArrays4, tempArrays5, tempArrays6, tempArrays7, tempArrays8, tempArrays9);
		FDigestAlgorithm = tempArrays[0];
		FDigestAlgorithmParams = tempArrays2[0];
		FDigestEncryptionAlgorithm = tempArrays3[0];
		FDigestEncryptionAlgorithmParams = tempArrays4[0];
		FEncryptedDigest = tempArrays5[0];
		FAuthenticatedAttributesPlain = tempArrays6[0];
		FContent = tempArrays7[0];
		FEncodedValue = tempArrays8[0];
		FArchivalEncodedValue = tempArrays9[0];
		super.Destroy();
	}

	public final byte[] getAuthenticatedAttributesPlain() {
		// A cache hit returns a copy, and a null cache counts as length 0. Otherwise the
		// attributes are encoded under tag 49 into a fresh tag.
		if ((FAuthenticatedAttributesPlain != null ? FAuthenticatedAttributesPlain.length : 0) > 0) 
			return SBUtils.cloneArray(FAuthenticatedAttributesPlain);
		TElASN1ConstrainedTag tg = TElASN1ConstrainedTag.createInstance();
		try {
			// 49 = ASN.1 SET tag
			SBPKCS7Utils.saveAttributes(tg, FAuthenticatedAttributes, (byte) 49);
			// Two passes: the cache is first emptied and saveToBuffer is called with sz 0. The
			// buffer is then resized to the sz that call wrote back, and the second call fills it.
			int sz = 0;
			byte[][] tempArrays = new byte[1][];
			tempArrays[0] = FAuthenticatedAttributesPlain;
			SBUtils.setLength(tempArrays, sz);
			FAuthenticatedAttributesPlain = tempArrays[0];
			tempArrays = new byte[1][];
			tempArrays[0] = FAuthenticatedAttributesPlain;
			int[] tempInts37 = new int[1];
			tempInts37[0] = sz;
			tg.saveToBuffer(tempArrays, tempInts37);
			FAuthenticatedAttributesPlain = tempArrays[0];
			sz = tempInts37[0];
			tempArrays = new byte[1][];
			tempArrays[0] = FAuthenticatedAttributesPlain;
			SBUtils.setLength(tempArrays, sz);
			FAuthenticatedAttributesPlain = tempArrays[0];
			tempArrays = new byte[1][];
			tempArrays[0] = FAuthenticatedAttributesPlain;
			tempInts37 = new int[1];
			tempInts37[0] = sz;
			tg.saveToBuffer(tempArrays, tempInts37);
			FAuthenticatedAttributesPlain = tempArrays[0];
			sz = tempInts37[0];
		} finally {
			// The temporary tag is freed in finally, even when encoding throws.
			Object[] tempObject = new Object[1];
			tempObject[0] = tg;
			SBUtils.freeAndNil(tempObject);
			tg = (TElASN1ConstrainedTag)(tempObject[0]);
		}
		
		// The encoding stays cached in the field, and the caller gets a copy, so editing the
		// result leaves the cache unchanged.
		return SBUtils.cloneArray(FAuthenticatedAttributesPlain);
	}

	/**
	 * Each setter stores a copy of Value, while the matching getters further down return the field
	 * itself.
	 */
	public final void setDigestAlgorithm(byte[] Value) {
		FDigestAlgorithm = SBUtils.cloneArray(Value);
	}

	public final void setDigestAlgorithmParams(byte[] Value) {
		FDigestAlgorithmParams = SBUtils.cloneArray(Value);
	}

	public final void setDigestEncryptionAlgorithm(byte[] Value) {
		FDigestEncryptionAlgorithm = SBUtils.cloneArray(Value);
	}

	public final void setDigestEncryptionAlgorithmParams(byte[] Value) {
		FDigestEncryptionAlgorithmParams = SBUtils.cloneArray(Value);
	}

	public final void setEncryptedDigest(byte[] Value) {
		FEncryptedDigest = SBUtils.cloneArray(Value);
	}

	public final void recalculateAuthenticatedAttributes() {
		recalculateAuthenticatedAttributes(false);
	}
	
	/**
	 * With Reorder the attributes are sorted before re-encoding, so the new cache follows the
	 * sorted order. Clearing the cache to length 0 makes getAuthenticatedAttributesPlain rebuild
	 * it, and the copy it returns is discarded.
	 */
	public final void recalculateAuthenticatedAttributes(boolean Reorder) {
		if (Reorder)
			FAuthenticatedAttributes.sortLexicographically();
		byte[][] tempArrays = new byte[1][];
		tempArrays[0] = FAuthenticatedAttributesPlain;
		SBUtils.setLength(tempArrays, 0);
		FAuthenticatedAttributesPlain = tempArrays[0];
		getAuthenticatedAttributesPlain();
	}
	
	/**
	 * Writes this signer into a fresh tag and then processes that same tag back into this object.
	 * The tag is freed in finally.
	 */
	public final void recalculate() {
		TElASN1ConstrainedTag tg = TElASN1ConstrainedTag.createInstance();
		try {
			SBPKCS7.saveSignerInfo(tg, this);
			SBPKCS7.processSignerInfo(tg, this);
		} finally {
			Object[] tempObject2 = new Object[1];
			tempObject2[0] = tg;
			SBUtils.freeAndNil(tempObject2);
			tg = (TElASN1ConstrainedTag)(tempObject2[0]);
		}
	}
	
	/**
	 * Copies every field from Source, which must not be null. The issuer is copied through its own
	 * assign and each array is cloned. The attribute sets go from Source into this, because copy
	 * is called on Source's set with this object's set as the target.
	 */
	public final void assign(TElPKCS7Signer Source) {
		this.FVersion = Source.FVersion;
		this.FIssuer.assign(Source.FIssuer);
		this.FDigestAlgorithm 				= SBUtils.cloneArray(Source.FDigestAlgorithm);
		this.FDigestAlgorithmParams 		= SBUtils.cloneArray(Source.FDigestAlgorithmParams);
		Source.FAuthenticatedAttributes.copy(this.FAuthenticatedAttributes);		
		Source.FUnauthenticatedAttributes.copy(this.FUnauthenticatedAttributes);
		this.FDigestEncryptionAlgorithm 	= SBUtils.cloneArray(Source.FDigestEncryptionAlgorithm);
		this.FDigestEncryptionAlgorithmParams = SBUtils.cloneArray(Source.FDigestEncryptionAlgorithmParams);
		this.FEncryptedDigest 				= SBUtils.cloneArray(Source.FEncryptedDigest);
		this.FAuthenticatedAttributesPlain 	= SBUtils.cloneArray(Source.FAuthenticatedAttributesPlain);
		this.FContent 						= SBUtils.cloneArray(Source.FContent);
		this.FEncodedValue 					= SBUtils.cloneArray(Source.FEncodedValue);
		this.FArchivalEncodedValue 			= SBUtils.cloneArray(Source.FArchivalEncodedValue);
		this.FWriteNullInDigestEncryptionAlgID = Source.FWriteNullInDigestEncryptionAlgID;
	}

	public TElPKCS7Signer() {
		super();
	}

	/**
	 * Like the other getters below, returns the internal array, so changes made by the caller
	 * reach the signer.
	 */
	public byte[] getArchivalEncodedValue() {
		return FArchivalEncodedValue;
	}

	public TElPKCS7Attributes getAuthenticatedAttributes() {
		return FAuthenticatedAttributes;
	}

	public byte[] getContent() {
		return FContent;
	}

	public byte[] getDigestAlgorithm() {
		return FDigestAlgorithm;
	}

	public byte[] getDigestAlgorithmParams() {
		return FDigestAlgorithmParams;
	}

	public byte[] getDigestEncryptionAlgorithm() {
		return FDigestEncryptionAlgorithm;
	}

	public byte[] getDigestEncryptionAlgorithmParams() {
		return FDigestEncryptionAlgorithmParams;
	}

	public byte[] getEncodedValue() {
		return FEncodedValue;
	}

	public byte[] getEncryptedDigest() {
		return FEncryptedDigest;
	}

	public TElPKCS7Issuer getIssuer() {
		return FIssuer;
	}

	public TElPKCS7Attributes getUnauthenticatedAttributes() {
		return FUnauthenticatedAttributes;
	}

	public int getVersion() {
		return FVersion;
	}

	public void setVersion(int newValue) {
		FVersion = newValue;
	}

	
}
