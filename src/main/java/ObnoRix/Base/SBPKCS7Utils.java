/*
 * Helpers that build and read ASN.1 trees for PKCS#7 structures, with error codes for PKCS#7
 * parsing. saveAttributes writes an attribute list as a tagged container of SEQUENCE {OID, SET of
 * values}. saveAlgorithmIdentifier writes an OID with optional parameters.
 * processAlgorithmIdentifier reads such a pair back, returning 0 on success or
 * SB_PKCS7_ERROR_INVALID_ALGORITHM. Attribute values and algorithm parameters are handled as
 * already-encoded bytes, so they are written without a new header and read back with their full
 * encoding.
 */
package ObnoRix.Base;

public final class SBPKCS7Utils
{

	/**
	 * The error codes form one consecutive block, from 7681 to 7714.
	 */
	public final static int SB_PKCS7_ERROR_INVALID_ASN_DATA = 7681;
	public final static int SB_PKCS7_ERROR_NO_DATA = 7682;
	public final static int SB_PKCS7_ERROR_INVALID_CONTENT_INFO = 7683;
	public final static int SB_PKCS7_ERROR_UNKNOWN_DATA_TYPE = 7684;
	public final static int SB_PKCS7_ERROR_INVALID_DATA = 7685;
	public final static int SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA = 7686;
	public final static int SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA_VERSION = 7687;
	public final static int SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA_CONTENT = 7688;
	public final static int SB_PKCS7_ERROR_INVALID_RECIPIENT_INFOS = 7689;
	public final static int SB_PKCS7_ERROR_INVALID_RECIPIENT_INFO = 7690;
	public final static int SB_PKCS7_ERROR_INVALID_RECIPIENT_INFO_VERSION = 7691;
	public final static int SB_PKCS7_ERROR_INVALID_RECIPIENT_INFO_KEY = 7692;
	public final static int SB_PKCS7_ERROR_INVALID_ISSUER = 7693;
	public final static int SB_PKCS7_ERROR_INVALID_ALGORITHM = 7694;
	public final static int SB_PKCS7_ERROR_INVALID_SIGNED_DATA = 7695;
	public final static int SB_PKCS7_ERROR_INVALID_SIGNED_DATA_VERSION = 7696;
	public final static int SB_PKCS7_ERROR_INVALID_SIGNER_INFOS = 7697;
	public final static int SB_PKCS7_ERROR_INVALID_SIGNER_INFO_VERSION = 7698;
	public final static int SB_PKCS7_ERROR_INVALID_SIGNER_INFO = 7699;
	public final static int SB_PKCS7_ERROR_INTERNAL_ERROR = 7700;
	public final static int SB_PKCS7_ERROR_INVALID_ATTRIBUTES = 7701;
	public final static int SB_PKCS7_ERROR_INVALID_DIGESTED_DATA = 7702;
	public final static int SB_PKCS7_ERROR_INVALID_DIGESTED_DATA_VERSION = 7703;
	public final static int SB_PKCS7_ERROR_INVALID_ENCRYPTED_DATA = 7704;
	public final static int SB_PKCS7_ERROR_INVALID_ENCRYPTED_DATA_VERSION = 7705;
	public final static int SB_PKCS7_ERROR_INVALID_SIGNED_AND_ENVELOPED_DATA = 7706;
	public final static int SB_PKCS7_ERROR_INVALID_SIGNED_AND_ENVELOPED_DATA_VERSION = 7707;
	public final static int SB_PKCS7_ERROR_INVALID_AUTHENTICATED_DATA = 7708;
	public final static int SB_PKCS7_ERROR_INVALID_AUTHENTICATED_DATA_VERSION = 7709;
	public final static int SB_PKCS7_ERROR_INVALID_COMPRESSED_DATA = 7710;
	public final static int SB_PKCS7_ERROR_INVALID_COMPRESSED_DATA_CONTENT = 7711;
	public final static int SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA = 7712;
	public final static int SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA_VERSION = 7713;
	public final static int SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA_CONTENT = 7714;
	
    /**
     * Overwrites Tag's id with TagId, then appends one constrained SEQUENCE per attribute, in list
     * order. Each SEQUENCE holds an OBJECT tag whose content is FAttributes item i, and a SET
     * holding one headerless simple tag per value of that attribute. An empty attribute list
     * leaves Tag with its new id and no fields.
     */
    public static void saveAttributes( TElASN1ConstrainedTag Tag, TElPKCS7Attributes Attributes, byte TagId )
    {
		int LastAttr = 0;
		int i = 0;
		TElASN1ConstrainedTag AttrTag = null;
		TElASN1ConstrainedTag ValuesTag = null;
		TElASN1SimpleTag Stag = null;
		
        Tag.setTagId( (byte)TagId );
        
        // The do-while loops bump the index before use, so this check is what keeps an empty list
        // from running the body once for index 0.
        LastAttr = Attributes.getCount() - 1;
        if ( LastAttr >= 0 )
        {
            i = - 1;
            do
            {
                i++;
                AttrTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
                AttrTag.setTagId((byte)SBASN1Tree.SB_ASN1_SEQUENCE);
                Stag = (TElASN1SimpleTag)AttrTag.getField(AttrTag.addField(false));
                Stag.setTagId((byte)SBASN1Tree.SB_ASN1_OBJECT);
                Stag.setContent( Attributes.FAttributes.getItem(i) );
                ValuesTag = (TElASN1ConstrainedTag)AttrTag.getField(AttrTag.addField(true));
                ValuesTag.setTagId((byte)SBASN1Tree.SB_ASN1_SET);
                // The same guard applies to values, so an attribute with no values gets an empty
                // SET.
                int LastValue = Attributes.getValue(i).getCount() - 1;
                if ( LastValue >= 0 )
                {
                    int k = - 1;
                    do
                    {
                        k++;
                        // values are already encoded, so they are written without an extra header
                        Stag = (TElASN1SimpleTag)ValuesTag.getField(ValuesTag.addField(false));
                        Stag.setWriteHeader( false );
                        Stag.setContent( Attributes.getValue(i).getItem(k) );
                    }
                    while (!( k == LastValue ));
                }
            }
            while (!( i == LastAttr ));
        }
    }

    /**
     * A TagId of 0 selects the default SEQUENCE tag. Non-empty Params must already be a complete
     * encoding, because they are emitted without a header.
     */
    public static void saveAlgorithmIdentifier( TElASN1ConstrainedTag Tag, byte[] Algorithm, byte[] Params, byte TagId, boolean WriteNullIfParamsAreEmpty )
    {
        TElASN1SimpleTag Stag = null;
		
        if ( TagId != 0 )
            Tag.setTagId( (byte)TagId );
        else
            Tag.setTagId((byte)SBASN1Tree.SB_ASN1_SEQUENCE);
        Stag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
        Stag.setTagId((byte)SBASN1Tree.SB_ASN1_OBJECT);
        Stag.setContent( SBUtils.cloneArray(Algorithm) );
        // For example, null Params with WriteNullIfParamsAreEmpty true add a NULL tag with empty
        // content. With the flag false, the container holds only the OID.
        if ((( Params != null ? Params.length : 0) > 0) || WriteNullIfParamsAreEmpty )
        {
            Stag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
            Stag.setContent( SBUtils.cloneArray(Params) );
            if ((( Params != null ? Params.length : 0) != 0))
                Stag.setWriteHeader(false);
            else
                Stag.setTagId((byte)SBASN1Tree.SB_ASN1_NULL);
        }
    }

    /**
     * Results come back through the first slot of Algorithm and Params. ImplicitTagging skips only
     * the check that the outer tag is a SEQUENCE; the tag must still be constrained.
     */
    public static int processAlgorithmIdentifier( TElASN1CustomTag Tag, byte[][] Algorithm, byte[][] Params, boolean ImplicitTagging )
    {
        int Result = 0;
		byte[][] Buf = new byte[1][];
		int[] Size = new int[1];
		
        Result = 0;
        
        // The tag id is masked to 0..255 so the signed byte compares correctly with the SEQUENCE
        // constant.
        if (!( Tag.getIsConstrained() ) || ( !ImplicitTagging && ((short) (Tag.getTagId() & 0xFF) & 0xFF) != SBASN1Tree.SB_ASN1_SEQUENCE ))
        {
            Result = SB_PKCS7_ERROR_INVALID_ALGORITHM;
        }
        else
        {
            // Accepts one or two fields, and the first must be a simple tag with id 6, the ASN.1
            // OBJECT IDENTIFIER tag.
            if (( ((TElASN1ConstrainedTag)Tag).getCount() > 2 ) || ( ((TElASN1ConstrainedTag)Tag).getCount() < 1 ) || (  ((TElASN1ConstrainedTag)Tag).getField(0).getIsConstrained() || ((short) (((TElASN1ConstrainedTag)Tag).getField(0).getTagId() & 0xFF) & 0xFF) != 6 ))
                Result = SB_PKCS7_ERROR_INVALID_ALGORITHM;
            else
            {
                // Algorithm receives the raw OID content. With a single field, Params is set to an
                // empty array.
                Algorithm[0] = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)Tag).getField(0))).getContent();
                if (( ((TElASN1ConstrainedTag)Tag).getCount() != 2 ))
                    Params[0] = SBUtils.emptyArray();
                else
                {
                    TElASN1CustomTag Field;
                    if ( ! ((TElASN1ConstrainedTag)Tag).getField(1).getIsConstrained() )
                        Field = (TElASN1SimpleTag)(((TElASN1ConstrainedTag)Tag).getField(1));
                    else
                        Field = (TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)Tag).getField(1));
                    // the first call only reports the required size, the second one fills the buffer
                    Size[0] = 0;
                    // Params receives the whole encoding of the second field, header included,
                    // which mirrors how saveAlgorithmIdentifier writes non-empty parameters
                    // without adding a header.
                    Buf[0] = Params[0];
                    SBUtils.setLength(Buf, Size[0]);
                    Field.saveToBuffer(Buf, Size);
                    SBUtils.setLength(Buf, Size[0]);
                    Field.saveToBuffer(Buf, Size);
                    // This final resize trims the buffer to the size the second call reports as
                    // written.
                    SBUtils.setLength(Buf, Size[0]);
                    Params[0] = Buf[0];
                }
            }
        }
        return Result;
    }

    public SBPKCS7Utils()
    {
        super();
    }

}
