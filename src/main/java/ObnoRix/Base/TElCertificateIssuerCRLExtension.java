package ObnoRix.Base;

/**
 * A CRL entry extension whose value is a set of general names, parsed into and rebuilt from
 * FIssuer.
 */
public class TElCertificateIssuerCRLExtension extends TElCustomExtension
{
	/**
	 * Owned by this extension and freed in Destroy.
	 */
	TElGeneralNames FIssuer = new TElGeneralNames();
	
    /**
     * Destroys the object.
     */
    @Override
    public void Destroy()
    {
		Object[] holder = {FIssuer};
		SBUtils.freeAndNil(holder);
		FIssuer = (TElGeneralNames)holder[0];
		super.Destroy();
    }
    
    /**
     * Clears the general names. 
     */
    @Override
    protected void clear()
    {
    	// Empties the names but keeps the same FIssuer object, so references from getIssuer stay
    	// valid.
    	FIssuer.clear();
    }
    
    /**
     * Returns the OID of the extension.
     */
    @Override
    public byte[] getOID()
    {
    	// The OID is fixed for this type, which is why setOID ignores its argument.
    	return TByteArrayConst.assign(SBCRL.SB_OID_EXT_CERTIFICATEISSUER);
    }
    
    /**
     * Should not be called on this type of the extension.
     */
    @Override
    public void setOID(byte[] Value)
    {
    	// empty
    }

    /**
     * Specifies the value of the extension.
     */
    @Override
    public void setValue(byte[] Value)
    {
		TElASN1ConstrainedTag tag = null;

    	// The raw bytes are passed to the base class before parsing, so they are stored even when
    	// parsing fails.
    	super.setValue(Value);
    	tag = TElASN1ConstrainedTag.createInstance();
		try
		{
	    	// The count check runs before getField(0), so an empty tag is never indexed. If any
	    	// condition fails, FIssuer is left as it was, not cleared.
	    	if (tag.loadFromBuffer(Value) && (tag.getCount() >= 1) && (tag.getField(0).getIsConstrained()))
				FIssuer.loadFromTag((TElASN1ConstrainedTag)tag.getField(0), false);
		}
		finally
		{
			// The parse tag is freed on both the success and the exception path.
			Object[] holder = {tag};
			SBUtils.freeAndNil(holder);
		}
    }
    
    /**
     * Returns the extension's value encoded from the issuer names.
     */
    @Override
    public byte[] getValue()
    {
		byte[] result = new byte[0];
		TElASN1ConstrainedTag tag = null;
		int size = 0;


		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// The value is always rebuilt from FIssuer, not from the bytes last given to setValue.
			FIssuer.saveToTag(tag);
			
			size = 0;
			byte[][] resultRef = {result};
			SBUtils.setLength(resultRef, 0);
			int[] sizeRef = {size};
			// the first call on an empty buffer only reports the required size
			tag.saveToBuffer(resultRef, sizeRef);
			size = sizeRef[0];
			// The buffer is sized to the reported length for the second call. The setLength after
			// that call trims it to the number of bytes actually written.
			SBUtils.setLength(resultRef, size);
			sizeRef[0] = size;
			tag.saveToBuffer(resultRef, sizeRef);
			size = sizeRef[0];
			SBUtils.setLength(resultRef, size);
			result = resultRef[0];
		}
		finally
		{
			Object[] holder = {tag};
			SBUtils.freeAndNil(holder);
		}
		return result;
    }

	public static void fpc_init_typed_consts_helper()
	{
	}

    
    static
    {
    	fpc_init_typed_consts_helper();
    }


	public TElGeneralNames getIssuer()
	{
		return FIssuer;
	}
	
}
