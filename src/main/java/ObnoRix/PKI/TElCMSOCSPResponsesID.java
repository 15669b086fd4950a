/*
 * Holds one OcspResponsesID entry and moves it between an OCSP response (import_), an ASN.1 tag
 * tree (loadFromTag, saveToTag) and a match test (ocspResponseMatches). The responder is kept
 * either as a SHA-1 key hash or as a name, and every method uses the key hash whenever it is
 * non-empty. The response hash comes from hashResponse over the response's saved bytes, and an
 * empty hash value is left out of both saving and matching. Destroy frees the owned objects, so
 * nothing may be called after it.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBRDN;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElOCSPResponderID;
import ObnoRix.Base.TElOCSPResponse;

import java.util.Date;

import org.freepascal.rtl.TObject;

/**
 * Records an OCSP response (RFC 5126 OcspResponsesID): SEQUENCE { OcspIdentifier SEQUENCE {
 * ResponderID ([1] Name | [2] KeyHash), producedAt GeneralizedTime }, ocspRepHash OtherHash
 * OPTIONAL }. It is the OCSP counterpart of TElCMSCRLValidatedID.
 */
public class TElCMSOCSPResponsesID extends TObject
{
	/**
	 * Owned by this object and freed in Destroy; import_ and loadFromTag clear and refill it
	 * instead of replacing it.
	 */
	protected TElOCSPResponderID FResponderID = new TElOCSPResponderID();
	protected Date FProducedAt = SBUtils.dateTimeFromOADate(0.0);
	/**
	 * An empty FHashValue means there is no ocspRepHash: saveToTag omits it and
	 * ocspResponseMatches skips the content check.
	 */
	protected TElCMSHash FOCSPRepHash = new TElCMSHash();

	@Override
	public void Destroy()
	{
		// freeAndNil needs a one-element array so it can null the reference; holder[0] is read
		// back to store that null in the field.
		Object[] holder = {FResponderID};
		SBUtils.freeAndNil(holder);
		FResponderID = (TElOCSPResponderID) holder[0];
		holder = new Object[] {FOCSPRepHash};
		SBUtils.freeAndNil(holder);
		FOCSPRepHash = (TElCMSHash) holder[0];
		super.Destroy();
	}

	/** The hash of the response's full encoding made with HashAlgorithm. */
	private static byte[] hashResponse(TElOCSPResponse Response, int HashAlgorithm)
	{
		// The first save into an empty buffer only reports the needed length in Size[0]; the
		// second call fills a buffer of that length.
		int[] Size = new int[] {0};
		Response.save(new byte[0], 0, Size);
		byte[] Buf = new byte[Size[0]];
		Response.save(Buf, 0, Size);
		TElHashFunction HashFunc = new TElHashFunction(HashAlgorithm, (TElCustomCryptoProvider) null);
		try
		{
			HashFunc.update(Buf, 0, Size[0]);
			return HashFunc.finish();
		}
		finally
		{
			HashFunc.Free();
		}
	}

	/** Fills the identifier from a response; the response hash is made with HashAlgorithm. */
	public final void import_(TElOCSPResponse Response, int HashAlgorithm)
	{
		// Both the name and the key hash are copied, so whichever form the response used is kept.
		FResponderID.clear();
		FResponderID.getName().assign(Response.getResponderID().getName());
		FResponderID.setSHA1KeyHash(Response.getResponderID().getSHA1KeyHash());
		FProducedAt = Response.getProducedAt();
		FOCSPRepHash.clear();
		FOCSPRepHash.FHashAlgorithm = HashAlgorithm;
		FOCSPRepHash.FHashValue = hashResponse(Response, HashAlgorithm);
	}

	/** True when the response has this responder, production time and (if recorded) hash. */
	public final boolean ocspResponseMatches(TElOCSPResponse Response)
	{
		// Any exception raised while comparing or hashing yields false instead of propagating.
		try
		{
			byte[] KeyHash = FResponderID.getSHA1KeyHash();
			// A recorded key hash is compared on its own; the name is compared only when no key
			// hash was recorded.
			if ((KeyHash != null ? KeyHash.length : 0) > 0)
			{
				if (!SBUtils.compareContent(KeyHash, Response.getResponderID().getSHA1KeyHash()))
					return false;
			}
			else if (!SBRDN.compareRDN(FResponderID.getName(), Response.getResponderID().getName()))
				return false;
			if (FProducedAt.compareTo(Response.getProducedAt()) != 0)
				return false;
			// The response is re-hashed with the algorithm recorded at import, so a response whose
			// saved bytes differ fails even when the responder and time match.
			return (FOCSPRepHash.FHashValue != null ? FOCSPRepHash.FHashValue.length : 0) == 0
				|| SBUtils.compareContent(FOCSPRepHash.FHashValue, hashResponse(Response, FOCSPRepHash.FHashAlgorithm));
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	protected final void loadFromTag(TElASN1ConstrainedTag Tag) throws EElCMSError
	{
		// Both are cleared first, so a parse error thrown below leaves no old responder ID or hash
		// behind.
		FResponderID.clear();
		FOCSPRepHash.clear();
		// The outer SEQUENCE must hold 1 or 2 items, and the first must be a constructed SEQUENCE
		// holding the responder ID and the GeneralizedTime.
		if ((Tag.getTagId() & 0xFF) != 48 || Tag.getCount() < 1 || Tag.getCount() > 2 || !Tag.getField(0).checkType((byte) 48, true))
			throw new EElCMSError("Invalid OCSP responses ID");
		TElASN1ConstrainedTag Ident = (TElASN1ConstrainedTag) Tag.getField(0);
		if (Ident.getCount() != 2 || !Ident.getField(1).checkType((byte) 24, false))
			throw new EElCMSError("Invalid OCSP identifier");
		// [1] must wrap exactly one SEQUENCE (a Name) and [2] exactly one OCTET STRING (the key
		// hash); any other responder form is rejected.
		if (Ident.getField(0).checkType((byte) 0xA1, true) && ((TElASN1ConstrainedTag) Ident.getField(0)).getCount() == 1
			&& ((TElASN1ConstrainedTag) Ident.getField(0)).getField(0).checkType((byte) 48, true))
			FResponderID.getName().loadFromTag((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) Ident.getField(0)).getField(0), false);
		else if (Ident.getField(0).checkType((byte) 0xA2, true) && ((TElASN1ConstrainedTag) Ident.getField(0)).getCount() == 1
			&& ((TElASN1ConstrainedTag) Ident.getField(0)).getField(0).checkType((byte) 4, false))
			FResponderID.setSHA1KeyHash(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Ident.getField(0)).getField(0)).getContent());
		else
			throw new EElCMSError("Invalid OCSP responder ID");
		FProducedAt = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) Ident.getField(1)).getContent()));
		// A second item is the ocspRepHash; without it FOCSPRepHash stays cleared.
		if (Tag.getCount() == 2)
			FOCSPRepHash.loadFromTag(Tag.getField(1));
	}

	protected final void saveToTag(TElASN1ConstrainedTag Tag)
	{
		// addField appends, so the identifier and the hash are placed after any fields Tag already
		// holds.
		Tag.setTagId((byte) 48);
		TElASN1ConstrainedTag Ident = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
		Ident.setTagId((byte) 48);
		TElASN1ConstrainedTag RespID = (TElASN1ConstrainedTag) Ident.getField(Ident.addField(true));
		byte[] KeyHash = FResponderID.getSHA1KeyHash();
		if ((KeyHash != null ? KeyHash.length : 0) > 0)
		{
			RespID.setTagId((byte) 0xA2);
			TElASN1SimpleTag STag = (TElASN1SimpleTag) RespID.getField(RespID.addField(false));
			STag.setTagId((byte) 4);
			STag.setContent(KeyHash);
		}
		else
		{
			RespID.setTagId((byte) 0xA1);
			TElASN1ConstrainedTag Name = (TElASN1ConstrainedTag) RespID.getField(RespID.addField(true));
			Name.setTagId((byte) 48);
			FResponderID.getName().saveToTag(Name);
		}
		TElASN1SimpleTag STag = (TElASN1SimpleTag) Ident.getField(Ident.addField(false));
		STag.setTagId((byte) 24);
		STag.setContent(SBUtils.bytesOfString(SBUtils.dateTimeToGeneralizedTime(FProducedAt)));
		if ((FOCSPRepHash.FHashValue != null ? FOCSPRepHash.FHashValue.length : 0) > 0)
			FOCSPRepHash.saveToTag((TElASN1ConstrainedTag) Tag.getField(Tag.addField(true)));
	}
}
