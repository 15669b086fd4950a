/*
 * Wraps a TElPKCS7EncryptedContent that it owns and writes the encoded encrypted data into a
 * caller's buffer. It does this by having the owning message build the ASN.1 structure into a
 * temporary tag. FOwner must refer to a message before saveToBuffer is called. Destroy frees the
 * wrapped content.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS7EncryptedData extends TObject
{

	TElPKCS7Message FOwner;
	int FVersion;
	/**
	 * Owned by this object and freed in Destroy; the getter returns this live object.
	 */
	TElPKCS7EncryptedContent FEncryptedContent = new TElPKCS7EncryptedContent();

	public TElPKCS7EncryptedData()
	{
		super();
		FVersion = 0;
	}

	public void Destroy()
	{
		Object tempObj3[] = new Object[1];
		tempObj3[0] = FEncryptedContent;
		SBUtils.freeAndNil(tempObj3);
		FEncryptedContent = (TElPKCS7EncryptedContent)tempObj3[0];
		super.Destroy();
	}

	/**
	 * Size[0] gives the capacity on entry and is replaced by the count the field's save reports.
	 * Only the first field of the tag FOwner fills is encoded into a scratch buffer of Size[0]
	 * bytes. When the tag has no fields, the method returns false and leaves Size unchanged.
	 */
	public final boolean saveToBuffer(byte[][] Buffer, int StartIndex, int[] Size)
	{
		byte[] Buf = new byte[0];
		boolean result = false;
		TElASN1ConstrainedTag attributesTag = TElASN1ConstrainedTag.createInstance();
        try
		{
		    FOwner.saveEncryptedData(attributesTag);
		
		    if (attributesTag.getCount() > 0)
		    {
		        byte[][] tempArr7 = new byte[1][];
		        system.fpc_initialize_array_dynarr(tempArr7,0);
		        tempArr7[0] = Buf;
		        SBUtils.setLength(tempArr7,Size[0]);
		        Buf = tempArr7[0];
		        TElASN1CustomTag field = attributesTag.getField(0);
				byte[][] tempArr9 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempArr9,0);
				tempArr9[0] = Buf;
				int[] tempArr11 = new int[1];
				tempArr11[0] = Size[0];
		        result = field.saveToBuffer(tempArr9,tempArr11);
				Buf = tempArr9[0];
		        Size[0] = tempArr11[0];
		        // Bytes reach Buffer[0] at StartIndex only after a successful save, so a failed
		        // save leaves the caller's buffer untouched.
		        if (result)
		            SBUtils.sbMove(Buf, 0, Buffer[0], StartIndex, Size[0]);
		        byte[][] tempArr32 = new byte[1][];
		        system.fpc_initialize_array_dynarr(tempArr32,0);
		        tempArr32[0] = Buf;
		        SBUtils.releaseArray(tempArr32);
		        Buf = tempArr32[0];    
		    }
		}
	    finally
	    {
	        // Runs even if encoding throws, so the temporary tag is always freed.
	        Object tempObj35[] = new Object[1];
	        tempObj35[0] = attributesTag;
	        SBUtils.freeAndNil(tempObj35);
	        attributesTag = (TElASN1ConstrainedTag)tempObj35[0];
	    }
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElPKCS7EncryptedContent getEncryptedContent()
	{
		return FEncryptedContent;
	}

	public int getVersion()
	{
		return FVersion;
	}

	public void setVersion(int __fpc_newval__)
	{
		FVersion = __fpc_newval__;
	}

}
