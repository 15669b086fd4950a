/*
 * Reads and writes the content bytes of tags that carry algorithm parameters, hiding the sign byte
 * of ASN.1 INTEGER content. Reading drops one leading zero byte, and writing adds one when the
 * first byte has its high bit set. Content of any other tag ID passes through unchanged in both
 * directions.
 */
package ObnoRix.Base;

public final class SBAlgorithmIdentifier 
{
	static final String SInvalidAlgorithmIdentifer = "Invalid algorithm identifier";
	static final String SInvalidAlgorithmParameters = "Invalid algorithm identifier parameters";
	static final String SInvalidParameter = "Invalid parameter";
	static final String SUnknownAlgorithmIdentifier = "Unknown algorithm identifier";
	static final String SUnsupportedAlgorithmParameters = "Unsupported algorithm parameters";
	
	// Due to the trickiness of integer presentation in ASN.1, this set of functions
	// is used for reading and writing integer AlgorithmParameters values
	// Read tag data, skipping the leading zero (if any)
	static final byte[] readASN1TagData(TElASN1SimpleTag Tag)
	{
		// Empty content gives an empty array. Only INTEGER content that starts with 00 loses its
		// first byte: 00 80 reads as 80, and a lone 00 reads as an empty array.
		byte[] resultreadASN1TagData = new byte[0];
		if ( ((Tag.getContent() != null)?((int)Tag.getContent().length):((int)0)) != 0 )
		{
			if ( ((int)Tag.getTagId() & (int)0xFF) != SBASN1Tree.SB_ASN1_INTEGER || (int)((int)Tag.getContent()[(int)(int)0] & (int)0xFF) != 0 )
			{
				resultreadASN1TagData = Tag.getContent();
			}
			else
			{
				{ byte[][] a0 = new byte[][]{ resultreadASN1TagData }; SBUtils.setLength(a0, (int)(((Tag.getContent() != null)?((int)Tag.getContent().length):((int)0)) - 1)); resultreadASN1TagData = a0[0]; }
				if ( ((resultreadASN1TagData != null)?((int)resultreadASN1TagData.length):((int)0)) > (int)0 )
				{
					SBUtils.sbMove(Tag.getContent(), (int)1, resultreadASN1TagData, (int)0, ((resultreadASN1TagData != null)?((int)resultreadASN1TagData.length):((int)0)));
				}
			}
		}
		else
		{
			resultreadASN1TagData = SBUtils.emptyArray();
		}
		return resultreadASN1TagData;
	}
	
	// Write tag data, adding a leading zero (when necessary)
	static final void writeASN1TagData(TElASN1SimpleTag Tag, byte[] Value)
	{
			// Writing 80 to an INTEGER tag stores 00 80. Content such as 7F, or any content for
			// another tag ID, is stored as given, and a null or empty Value stores an empty array.
			byte[] Content = new byte[0];
		if ( ((Value != null)?((int)Value.length):((int)0)) != 0 )
		{
			if ( ((int)Tag.getTagId() & (int)0xFF) != SBASN1Tree.SB_ASN1_INTEGER || (int)((int)Value[(int)(int)0] & (int)0xFF) < (int)0x80 )
			{
				Tag.setContent(Value);
			}
			else
			{
				{ byte[][] a0 = new byte[][]{ Content }; SBUtils.setLength(a0, (int)(((Value != null) ? ((int)Value.length) : ((int)0)) + 1)); Content = a0[0]; }
				Content[(int)(int)0] = (byte)0;
				SBUtils.sbMove(Value, (int)0, Content, (int)1, (int)((Value != null) ? ((int)Value.length) : ((int)0)));
				Tag.setContent(Content);
				{ byte[][] a0 = new byte[][]{ Content }; SBUtils.releaseArray(a0); Content = a0[0]; }
			}
		}
		else
		{
			Tag.setContent(SBUtils.emptyArray());
		}
	}
	
}
