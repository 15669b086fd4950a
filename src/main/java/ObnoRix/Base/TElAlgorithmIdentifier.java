/*
 * Models an ASN.1 AlgorithmIdentifier: an object identifier plus optional parameters, held as raw
 * OID bytes and an int algorithm code that change together. Decoding runs from a byte buffer into
 * a parsed constrained tag. It then checks the field count and the OID tag, and passes through
 * checkAlgorithmOID, setAlgorithmOID and loadParameters. Encoding runs the other way, through
 * saveToTag, saveParameters and the tag's saveToBuffer. The static factories pick a concrete class
 * by comparing the OID with fixed constant groups, then fill the new instance. The base
 * checkAlgorithmOID rejects every OID, so on a base instance setAlgorithmOID leaves both fields
 * unchanged and loadFromTag throws.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Each factory below returns an instance of a class chosen by OID, assigned to this type.
 */
public class TElAlgorithmIdentifier extends TObject 
{
	/**
	 * Expects the SEQUENCE to hold exactly the OID and a second field tagged 0x05 (ASN.1 NULL). A
	 * one-field tag passes loadFromTag's own count check but fails here with the parameters error.
	 */
	void loadParameters(TElASN1ConstrainedTag Tag) throws EElAlgorithmIdentifierError {
		if (Tag.getCount() != 2)
			throw(new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters"));
		if (!Tag.getField(1).checkType((byte) 0x05, false))
			throw(new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters"));
	}

	/**
	 * Appends the parameters as a second, simple field tagged NULL. It relies on saveToTag having
	 * already put the OID at index 0, so the new field lands at index 1.
	 */
	void saveParameters(TElASN1ConstrainedTag Tag) {
		Tag.addField(false);
		Tag.getField(1).setTagId((byte) 0x05);
	}

	/**
	 * Gate for every OID assignment: setAlgorithmOID, loadFromTag and isAlgorithmSupported all
	 * defer to it, and here it rejects everything.
	 */
	boolean checkAlgorithmOID(byte[] OID) {
		return false;
	}

	// AlgorithmIdentifier ::= SEQUENCE {
	//       algorithm OBJECT IDENTIFIER,
	//       parameters ANY DEFINED BY algorithm OPTIONAL }


	byte[] FAlgorithmOID = SBUtils.emptyArray();
	/**
	 * Algorithm code paired with FAlgorithmOID. It stays 32767 until an OID is accepted.
	 * setAlgorithmOID then sets it from the public-key lookup, or from the signature lookup when
	 * that lookup yields 32767.
	 */
	int FAlgorithm = 32767;

	/**
	 * The base answers false to each of these kind queries and 32767 for the signature hash.
	 */
	public boolean getIsSignatureAlgorithm() {
		return false;
	}
	public boolean getIsPublicKeyAlgorithm() {
		return false;
	}
	public boolean getIsEncryptionAlgorithm() {
		return false;
	}
	public boolean getIsHashAlgorithm() {
		return false;
	}
	public int getSignatureHashAlgorithm() {
		return 32767;
	}

	/**
	 * Copies the OID and algorithm code from Source. A null Source fails the instanceof test and
	 * raises the identifier error, which rethrow passes on unchanged even though the method
	 * declares no checked exception.
	 */
	public void assign(TElAlgorithmIdentifier Source) 
	{
		try {
			if (!(Source instanceof TElAlgorithmIdentifier))
				throw(new EElAlgorithmIdentifierError("Invalid algorithm identifier"));
			FAlgorithmOID = SBUtils.cloneArray(Source.FAlgorithmOID);
			FAlgorithm = Source.FAlgorithm;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Builds a fresh instance of the class chosen for this OID through createByAlgorithmOID, then
	 * copies both fields into it. An OID that no factory group matches makes it throw the
	 * unknown-algorithm error instead of returning.
	 */
	public Object clone() {
		TElAlgorithmIdentifier Temp;
		TElAlgorithmIdentifier Result;
		Temp = createByAlgorithmOID(TElAlgorithmIdentifier.class, FAlgorithmOID);
		Temp.assign(this);
		Result = Temp;
		return Result;
	}

	/**
	 * Compares serialized encodings rather than fields. Each side is encoded in a first pass that
	 * reports the size, then resized, then filled in a second pass. Differing sizes give false at
	 * once. Equal sizes compare bytes, so two 13-byte encodings match only if all 13 bytes do. A
	 * zero-length encoding gives false even when both sides are empty.
	 */
	public boolean equals(TElAlgorithmIdentifier Algorithm) {
		boolean Result;
		byte[][] Buf1 = {new byte[0]}, Buf2 = {new byte[0]};
		int[] Size1 = {0}, Size2 = {0};
		saveToBuffer(Buf1, Size1);
		Algorithm.saveToBuffer(Buf2, Size2);
		SBUtils.setLength(Buf1, Size1[0]);
		SBUtils.setLength(Buf2, Size2[0]);
		saveToBuffer(Buf1, Size1);
		Algorithm.saveToBuffer(Buf2, Size2);
		SBUtils.setLength(Buf1, Size1[0]);
		SBUtils.setLength(Buf2, Size2[0]);
		if (Size2[0] != Size1[0])
			Result = false;
		else
		{
			if (Size1[0] > 0)
				Result = SBUtils.compareMem(Buf1[0], 0, Buf2[0], 0, Size1[0]);
			else
				Result = false;
			SBUtils.releaseArrays(Buf1, Buf2);
		}
		return Result;
	}

	public int getAlgorithm() {
		return FAlgorithm;
	}

	/**
	 * Returns the stored array itself, so a caller that edits it changes this identifier.
	 */
	public byte[] getAlgorithmOID() {
		return FAlgorithmOID;
	}

	/**
	 * Resolves the code to an OID through the public-key table, falling back to the signature
	 * table when that gives null or empty. The OID then goes through setAlgorithmOID, so the
	 * change takes effect only if checkAlgorithmOID accepts it.
	 */
	public void setAlgorithm(int Value) 
	{
		byte[] OID = SBConstants.getOIDByPKAlgorithm(Value);
		if ((OID != null ? OID.length : 0) == 0)
			OID = SBConstants.getOIDBySigAlgorithm(Value);
		setAlgorithmOID(OID);
	}

	public void setAlgorithmOID(byte[] Value) 
	{
		// A rejected OID is ignored silently: neither field changes and nothing is thrown.
		if (checkAlgorithmOID(Value)) 
		{
			// The code is derived from the OID rather than taken from a caller, which keeps the
			// two fields consistent.
			int Alg = SBConstants.getPKAlgorithmByOID(Value);
			if (Alg == 32767)
				Alg = SBConstants.getSigAlgorithmByOID(Value);

			FAlgorithmOID = SBUtils.cloneArray(Value);
			FAlgorithm = Alg;
		}
	}

	/**
	 * Accepts one or two fields, the first tagged 0x06 (OBJECT IDENTIFIER). The OID must pass
	 * checkAlgorithmOID before it is stored, and parameters are read only after the OID is set.
	 */
	public void loadFromTag(TElASN1ConstrainedTag Tag) throws EElAlgorithmIdentifierError 
	{
		if (Tag.getCount() < 1 || Tag.getCount() > 2)
			throw(new EElAlgorithmIdentifierError("Invalid algorithm identifier"));
		if (!Tag.getField(0).checkType((byte) 0x06, false))
			throw(new EElAlgorithmIdentifierError("Invalid algorithm identifier"));
		if (!checkAlgorithmOID(((TElASN1SimpleTag) Tag.getField(0)).getContent()))
			throw(new EElAlgorithmIdentifierError("Unknown algorithm identifier"));
		setAlgorithmOID(((TElASN1SimpleTag) Tag.getField(0)).getContent());
		loadParameters(Tag);
	}

	/**
	 * Parses Buffer into a temporary container and decodes its first field, which must be
	 * constrained. Fields after the first are ignored here, unlike createFromBuffer, which
	 * requires exactly one. The container is freed in finally whether decoding succeeds or throws.
	 */
	public void loadFromBuffer(byte[] Buffer) throws EElAlgorithmIdentifierError 
	{
		TElASN1ConstrainedTag cTag;
		cTag = TElASN1ConstrainedTag.createInstance();
		try {
			if (!cTag.loadFromBuffer(Buffer))
				throw(new EElAlgorithmIdentifierError("Invalid algorithm identifier"));
			if (cTag.getCount() < 1 || !cTag.getField(0).getIsConstrained())
				throw(new EElAlgorithmIdentifierError("Invalid algorithm identifier"));
			loadFromTag((TElASN1ConstrainedTag) cTag.getField(0));
		}
		finally
		{
			// freeAndNil takes the reference through a one-element array so it can clear it; the
			// cleared value is copied back into cTag.
			Object[] os = {cTag};
			SBUtils.freeAndNil(os);
			cTag = (TElASN1ConstrainedTag) os[0];
		}
	}

	/**
	 * Clears Tag first so a reused tag keeps no stale fields, then writes a SEQUENCE (0x30) whose
	 * first field holds the OID. That field is simple, as the cast shows, and its content is the
	 * stored array.
	 */
	public void saveToTag(TElASN1ConstrainedTag Tag) 
	{
		Tag.clear();
		Tag.setTagId((byte) 0x30);
		Tag.addField(false);
		Tag.getField(0).setTagId((byte) 0x06);
		((TElASN1SimpleTag) Tag.getField(0)).setContent(FAlgorithmOID);
		saveParameters(Tag);
	}

	/**
	 * Returns the encoded parameters field alone, or an empty array when saveToTag leaves only the
	 * OID. With the base saveParameters the tag has two fields, so the NULL field is encoded.
	 */
	public byte[] writeParameters() 
	{
		byte[] Result = new byte[0];
		TElASN1ConstrainedTag Tag;
		Tag = TElASN1ConstrainedTag.createInstance();
		try {
			saveToTag(Tag);
			if (Tag.getCount() != 1)
			{
				int[] Size = {0};
				byte[][] Buf = {Result};
				// The first call learns the size, setLength resizes the holder, and the second
				// call fills it.
				Tag.getField(1).saveToBuffer(Buf, Size);
				SBUtils.setLength(Buf, Size[0]);
				Tag.getField(1).saveToBuffer(Buf, Size);
				Result = Buf[0];
			}
			else
				Result = SBUtils.emptyArray();
		}
		finally
		{
			Object[] os = {Tag};
			SBUtils.freeAndNil(os);
			Tag = (TElASN1ConstrainedTag) os[0];
		}
		return Result;
	}

	/**
	 * Out-parameter form: Buffer[0] and Size[0] go to the container's saveToBuffer. Callers in
	 * this class call it once to learn the size and again after resizing.
	 */
	public void saveToBuffer(byte[][] Buffer, int[] Size) 
	{
		TElASN1ConstrainedTag cTag;
		cTag = TElASN1ConstrainedTag.createInstance();
		try {
			saveToTag(cTag);
			cTag.saveToBuffer(Buffer, Size);
		}
		finally
		{
			Object[] os = {cTag};
			SBUtils.freeAndNil(os);
			cTag = (TElASN1ConstrainedTag) os[0];
		}
	}

	/**
	 * Convenience form that runs the size-then-fill sequence and trims the array to the final
	 * size.
	 */
	public final byte[] saveToBuffer() 
	{
		int[] Sz;
		byte[][] Result = {SBUtils.emptyArray()};
		Sz = new int[] {0};
		saveToBuffer(Result, Sz);
		SBUtils.setLength(Result, Sz[0]);
		saveToBuffer(Result, Sz);
		SBUtils.setLength(Result, Sz[0]);
		return Result[0];
	}

	/**
	 * Requires the buffer to parse into exactly one constrained field, then delegates to
	 * createFromTag. The temporary container is freed on every path, including the return.
	 */
	public static TElAlgorithmIdentifier createFromBuffer(Class<? extends TElAlgorithmIdentifier> algorithmClass, byte[] Buffer) throws EElAlgorithmIdentifierError {
		TElASN1ConstrainedTag cTag;
		cTag = TElASN1ConstrainedTag.createInstance();
		try {
			if (!cTag.loadFromBuffer(Buffer))
				throw(new EElAlgorithmIdentifierError("Invalid algorithm identifier"));
			if (cTag.getCount() != 1 || !cTag.getField(0).getIsConstrained())
				throw(new EElAlgorithmIdentifierError("Invalid algorithm identifier"));
			TElAlgorithmIdentifier result = createFromTag(algorithmClass, (TElASN1ConstrainedTag) cTag.getField(0));
			return result;
		}
		finally
		{
			Object[] os = {cTag};
			SBUtils.freeAndNil(os);
			cTag = (TElASN1ConstrainedTag) os[0];
		}
	}

	/**
	 * Validates the field count and the OID tag, picks the class by comparing the OID with each
	 * constant group in order, and has the new instance decode the whole tag. An OID outside all
	 * groups throws the unknown-algorithm error. The RSA group here also lists SB_OID_MD5, which
	 * createByAlgorithmOID does not.
	 */
	public static TElAlgorithmIdentifier createFromTag(Class<? extends TElAlgorithmIdentifier> algorithmClass, TElASN1ConstrainedTag Tag) 
	{
		try {
		TElAlgorithmIdentifier Result = null;

		if (Tag.getCount() < 1 || Tag.getCount() > 2)
			throw(new EElAlgorithmIdentifierError("Invalid algorithm identifier"));
		if (!Tag.getField(0).checkType((byte) 0x06, false))
			throw(new EElAlgorithmIdentifierError("Invalid algorithm identifier"));

		byte[] OID = ((TElASN1SimpleTag) Tag.getField(0)).getContent();
		
		// The first group that matches decides the class, so an OID listed in two groups would go
		// to the earlier one.
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION)) || 
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSASIGNATURE_RIPEMD160)) || 
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD2_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD5_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION2)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSA)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA224_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA256_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA384_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA512_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_EA_RSA)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD5)))
			Result = new TElRSAAlgorithmIdentifier();
		else
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS)))
			Result = new TElRSAPSSAlgorithmIdentifier();
		else
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAOAEP)))
			Result = new TElRSAOAEPAlgorithmIdentifier();
		else
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_DSA)) || 
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_DSA_SHA1)) || 
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_DSA_ALT)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_DSA_SHA1_ALT)))
			Result = new TElDSAAlgorithmIdentifier();
		else
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_DH)))
			Result = new TElDHAlgorithmIdentifier();
		else
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_EC_KEY)))
			Result = new TElECAlgorithmIdentifier();
		else
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA1)) || 
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_RECOMMENDED)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA224)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA256)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA384)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA512)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SPECIFIED)))
			Result = new TElECDSAAlgorithmIdentifier();
		else
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_1994)) || 
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_2001)))
			Result = new TElGOST3410AlgorithmIdentifier();
		else
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994)) || 
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001)))
			Result = new TElGOST3411WithGOST3410AlgorithmIdentifier();
		else
			throw(new EElAlgorithmIdentifierError("Unknown algorithm identifier"));
		if (Result != null) {
			// loadFromTag runs the chosen class's own OID check and parameter parsing, so a known
			// OID with malformed parameters still throws.
			Result.loadFromTag(Tag);
		}
		return Result;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}


	/**
	 * Uses the same public-key-then-signature OID lookup as setAlgorithm. The resulting OID goes
	 * to createByAlgorithmOID, which throws if no group matches it.
	 */
	public static TElAlgorithmIdentifier createByAlgorithm(Class<? extends TElAlgorithmIdentifier> algorithmClass, int Algorithm) {
		byte[] OID;

		OID = SBConstants.getOIDByPKAlgorithm(Algorithm);

		if ((OID != null ? OID.length : 0) == 0)
			OID = SBConstants.getOIDBySigAlgorithm(Algorithm);

		return createByAlgorithmOID(algorithmClass, OID);
	}

	/**
	 * Chooses the class the same way createFromTag does, but from a bare OID with no parameters
	 * read. setAlgorithmOID then stores the OID only if that class's check accepts it.
	 */
	public static TElAlgorithmIdentifier createByAlgorithmOID(Class<? extends TElAlgorithmIdentifier> algorithmClass, byte[] OID) 
	{
		try {
		TElAlgorithmIdentifier Result;
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION)) || 
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSASIGNATURE_RIPEMD160)) || 
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD2_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD5_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION2)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSA)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA224_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA256_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA384_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA512_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_EA_RSA)))
			Result = new TElRSAAlgorithmIdentifier();
		else
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS)))
			Result = new TElRSAPSSAlgorithmIdentifier();
		else
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAOAEP)))
			Result = new TElRSAOAEPAlgorithmIdentifier();
		else
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_DSA)) || 
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_DSA_SHA1)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_DSA_ALT)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_DSA_SHA1_ALT)))
			Result = new TElDSAAlgorithmIdentifier();
		else
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_DH)))
			Result = new TElDHAlgorithmIdentifier();
		else
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_EC_KEY)))
			Result = new TElECAlgorithmIdentifier();
		else
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA1)) || 
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_RECOMMENDED)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA224)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA256)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA384)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA512)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SPECIFIED)))
				
			Result = new TElECDSAAlgorithmIdentifier();
		else
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_1994)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_2001)))
			Result = new TElGOST3410AlgorithmIdentifier();
		else
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994)) || 
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001)))
			Result = new TElGOST3411WithGOST3410AlgorithmIdentifier();
		else
			throw(new EElAlgorithmIdentifierError("Unknown algorithm identifier"));
		Result.setAlgorithmOID(OID);
		return Result;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Looks up the OID with getOIDByAlgorithm, then in the signature table when that gives null or
	 * empty. It reports whether this instance's checkAlgorithmOID accepts the OID, so the answer
	 * depends on the runtime class.
	 */
	public boolean isAlgorithmSupported(int Algorithm) {
		byte[] OID;

		OID = SBConstants.getOIDByAlgorithm(Algorithm);
		if ((OID != null ? OID.length : 0) == 0)
			OID = SBConstants.getOIDBySigAlgorithm(Algorithm);

		return checkAlgorithmOID(OID);
	}
	
	/**
	 * Empty hook, run once from the static initializer when the class is initialized.
	 */
	public static void fpc_init_typed_consts_helper() 
	{
	
	}
	
    static 
    {
    	fpc_init_typed_consts_helper();
    }

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
