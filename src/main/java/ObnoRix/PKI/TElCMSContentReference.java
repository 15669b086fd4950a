/*
 * Content-reference CMS attribute holding a content type OID, a content identifier and an
 * originator signature value. These are encoded as a DER SEQUENCE of an OBJECT IDENTIFIER (tag 6)
 * followed by two OCTET STRINGs (tag 4), in that order. The setters store clones and mark the
 * encoding stale, and getValue re-encodes with a two-pass save and caches the result. setValue
 * parses strictly and throws EElCMSError unless there are exactly three elements with the expected
 * tags. Destroy releases the three arrays together before the base class is destroyed.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;

import org.freepascal.rtl.system;

public class TElCMSContentReference extends TElCMSProperty 
{
	/**
	 * Each field holds the content bytes of its tag, without the tag and length header.
	 */
	protected byte[] FContentIdentifier;
	
	protected byte[] FContentType;
	
	protected byte[] FOriginatorSignatureValue;
	
	@Override
	protected byte[] getObjectID()
	{
		byte[] result;
		result = TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_REFERENCE);
		return result;
	}
	
	public final void setContentType(byte[] Value)
	{
		// The value is cloned, so changes the caller later makes to its array do not alter the
		// encoding.
		FContentType = SBUtils.cloneArray(Value);
		FRecalculateValue = true;
	}
	
	public final void setContentIdentifier(byte[] Value)
	{
		FContentIdentifier = SBUtils.cloneArray(Value);
		FRecalculateValue = true;
	}
	
	public final void setOriginatorSignatureValue(byte[] Value)
	{
		FOriginatorSignatureValue = SBUtils.cloneArray(Value);
		FRecalculateValue = true;
	}
	
	@Override
	protected byte[] getValue()
	{
		byte[] result;
		result = new byte[0];
		if (!FRecalculateValue)
		{
			result = SBUtils.cloneArray(FValue);
		}
		else
		{
			TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
			try
			{
				int Size = 0;
				Tag.setTagId((byte)48);
				// The field order here (type, identifier, signature) must match the indices 0, 1
				// and 2 that setValue checks.
				TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
				STag.setTagId((byte)6);
				STag.setContent(FContentType);
				STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
				STag.setTagId((byte)4);
				STag.setContent(FContentIdentifier);
				STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
				STag.setTagId((byte)4);
				STag.setContent(FOriginatorSignatureValue);
				// first pass only computes the required size
				byte[][] resultRef = new byte[1][];
				system.fpc_initialize_array_dynarr(resultRef, 0);
				resultRef[0] = result;
				int[] sizeRef = {Size};
				Tag.saveToBuffer(resultRef, sizeRef);
				result = resultRef[0];
				Size = sizeRef[0];
				resultRef = new byte[1][];
				system.fpc_initialize_array_dynarr(resultRef, 0);
				resultRef[0] = result;
				// The buffer is sized to the length reported by the first pass, and the second
				// save fills it.
				SBUtils.setLength(resultRef, Size);
				result = resultRef[0];
				resultRef = new byte[1][];
				system.fpc_initialize_array_dynarr(resultRef, 0);
				resultRef[0] = result;
				sizeRef = new int[] {Size};
				Tag.saveToBuffer(resultRef, sizeRef);
				result = resultRef[0];
				Size = sizeRef[0];
				resultRef = new byte[1][];
				system.fpc_initialize_array_dynarr(resultRef, 0);
				resultRef[0] = result;
				// Trims the result to the length actually written by the second pass.
				SBUtils.setLength(resultRef, Size);
				result = resultRef[0];
			}
			finally
			{
				Object[] tagRef = {Tag};
				SBUtils.freeAndNil(tagRef);
			}
			// Caches a copy so that the cached value cannot be changed through the returned array.
			FValue = SBUtils.cloneArray(result);
		}
		return result;
	}
	
	@Override
	protected void setValue(byte[] Value)
		throws EElUnicodeError, EElCMSError {

		// The base class receives the raw value before any check, so that call happens even when
		// parsing below throws.
		super.setValue(Value);
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// Unlike content hints, a buffer that cannot be loaded is treated as an error here.
			if (!Tag.loadFromBuffer(Value))
			{
				throw new EElCMSError("Invalid content reference");
			}
			if (!(!((Tag.getCount() != 1) || !Tag.getField(0).checkType((byte)48, true))))
			{
				throw new EElCMSError("Invalid content reference");
			}
			TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag)Tag.getField(0);
			// Exactly three elements are accepted; a sequence with two or four elements is
			// rejected.
			if (Seq.getCount() != 3)
			{
				throw new EElCMSError("Invalid content reference");
			}
			if (!Seq.getField(0).checkType((byte)6, false))
			{
				throw new EElCMSError("Invalid content reference");
			}
			if (!Seq.getField(1).checkType((byte)4, false))
			{
				throw new EElCMSError("Invalid content reference");
			}
			if (!Seq.getField(2).checkType((byte)4, false))
			{
				throw new EElCMSError("Invalid content reference");
			}
			// The fields are assigned only after every check has passed, so a rejected value
			// leaves the earlier field values unchanged.
			FContentType = ((TElASN1SimpleTag)Seq.getField(0)).getContent();
			FContentIdentifier = ((TElASN1SimpleTag)Seq.getField(1)).getContent();
			FOriginatorSignatureValue = ((TElASN1SimpleTag)Seq.getField(2)).getContent();
		}
		finally
		{
			Object[] tagRef = {Tag};
			SBUtils.freeAndNil(tagRef);
		}
		// This line is not reached when an exception is thrown, so the stale flag keeps its
		// previous state if parsing fails.
		FRecalculateValue = false;
	}
	
	@Override
	public void Destroy()
	{
		byte[][] contentTypeRef = new byte[1][];
		system.fpc_initialize_array_dynarr(contentTypeRef, 0);
		contentTypeRef[0] = FContentType;
		byte[][] contentIdentifierRef = new byte[1][];
		system.fpc_initialize_array_dynarr(contentIdentifierRef, 0);
		contentIdentifierRef[0] = FContentIdentifier;
		byte[][] originatorSignatureValueRef = new byte[1][];
		system.fpc_initialize_array_dynarr(originatorSignatureValueRef, 0);
		originatorSignatureValueRef[0] = FOriginatorSignatureValue;
		// One call releases all three arrays, and the holders' results are then written back into
		// the fields.
		SBUtils.releaseArrays(contentTypeRef, contentIdentifierRef, originatorSignatureValueRef);
		FContentType = contentTypeRef[0];
		FContentIdentifier = contentIdentifierRef[0];
		FOriginatorSignatureValue = originatorSignatureValueRef[0];
		super.Destroy();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	public byte[] getContentIdentifier() {
		return FContentIdentifier;
	}
	
	public byte[] getContentType() {
		return FContentType;
	}
	
	public byte[] getOriginatorSignatureValue() {
		return FOriginatorSignatureValue;
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
}
