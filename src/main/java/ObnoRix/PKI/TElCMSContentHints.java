/*
 * Content-hints CMS attribute made of an optional UTF-8 description and a content type OID,
 * encoded as a DER SEQUENCE. The setters mark the cached encoding stale. getValue rebuilds the
 * encoding when it is stale and otherwise returns a copy of the cached FValue. setValue resets
 * both fields, hands the raw value to the base class, parses the sequence and then marks the cache
 * current.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;

import org.freepascal.rtl.system;

public class TElCMSContentHints extends TElCMSProperty 
{
	protected String FContentDescription;
	
	protected byte[] FContentType;
	
	@Override
	public void Destroy()
	{
		String[] contentDescriptionRef = new String[1];
		system.fpc_initialize_array_unicodestring(contentDescriptionRef, 0);
		contentDescriptionRef[0] = FContentDescription;
		SBUtils.releaseString(contentDescriptionRef);
		FContentDescription = contentDescriptionRef[0];
		byte[][] contentTypeRef = new byte[1][];
		system.fpc_initialize_array_dynarr(contentTypeRef, 0);
		contentTypeRef[0] = FContentType;
		SBUtils.releaseArray(contentTypeRef);
		FContentType = contentTypeRef[0];
		super.Destroy();
	}
	
	@Override
	protected byte[] getObjectID()
	{
		byte[] result;
		result = TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_HINTS);
		return result;
	}
	
	public final void setContentDescription(String Value)
	{
		FContentDescription = Value;
		// Marks the encoding stale so the next getValue re-encodes it.
		FRecalculateValue = true;
	}
	
	public final void setContentType(byte[] Value)
	{
		FContentType = SBUtils.cloneArray(Value);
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
				// Tag 48 is a constructed SEQUENCE, tag 12 below is a UTF8String and tag 6 is an
				// OBJECT IDENTIFIER.
				Tag.setTagId((byte)48);
				TElASN1SimpleTag STag;
				// The description is optional and is written only when non-empty; the content type
				// is always written.
				if ((FContentDescription != null ? FContentDescription.length() : 0) > 0)
				{
					STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
					STag.setTagId((byte)12);
					STag.setContent(SBStrUtils.strToUTF8(FContentDescription));
				}
				STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
				STag.setTagId((byte)6);
				STag.setContent(FContentType);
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
				// save then writes the encoding into it.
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
				// Trims the result to the length the second pass reports as actually written.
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

		// The fields are reset before parsing, so a value that does not load leaves them empty
		// rather than holding earlier data.
		FContentDescription = "";
		FContentType = SBUtils.emptyArray();
		super.setValue(Value);
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// A buffer that fails to load raises no error here; the fields simply stay empty.
			if (Tag.loadFromBuffer(Value))
			{
				// Requires exactly one top-level element, and that element must be a constructed
				// SEQUENCE.
				if (!(!((Tag.getCount() != 1) || !Tag.getField(0).checkType((byte)48, true))))
				{
					throw new EElCMSError("Invalid content hints");
				}
				int CurrIndex = 0;
				TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag)Tag.getField(0);
				// The description is optional: it is read only if the first element is a
				// UTF8String, and CurrIndex then moves past it. For a sequence holding only an
				// OID, the description stays empty and the type is read from index 0.
				if (((Seq.getCount() > CurrIndex)) && (Seq.getField(CurrIndex).checkType((byte)12, false)))
				{
					FContentDescription = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)Seq.getField(CurrIndex)).getContent());
					CurrIndex++;
				}
				if (((Seq.getCount() > CurrIndex)) && (Seq.getField(CurrIndex).checkType((byte)6, false)))
				{
					FContentType = ((TElASN1SimpleTag)Seq.getField(CurrIndex)).getContent();
				}
			}
		}
		finally
		{
			Object[] tagRef = {Tag};
			SBUtils.freeAndNil(tagRef);
		}
		// The fields now match the parsed value, so the cache is treated as current.
		FRecalculateValue = false;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	public String getContentDescription() {
		return FContentDescription;
	}
	
	public byte[] getContentType() {
		return FContentType;
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
}
