/*
 * Holds the parts of a PKCS#7 enveloped message: an encrypted content object, a list of
 * recipients, originator certificates and CRLs, unprotected attributes, and version and algorithm
 * values. The list owns its TElPKCS7Recipient entries: addRecipient creates them, and
 * removeRecipient, clear and Destroy free them. saveToBuffer does not encode these fields itself.
 * It asks FOwner to write the enveloped structure into a temporary ASN.1 tag, then copies the
 * first field of that tag into the caller's buffer, so FOwner must be set before saving.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS7EnvelopedData extends TObject 
{
	TElPKCS7EncryptedContent FEncryptedContent;
	ArrayList FRecipientList;
	int FVersion;
	int FContentEncryptionAlgorithm;
	TElMemoryCertStorage FOriginatorCertificates;
	TElMemoryCRLStorage FOriginatorCRLs;
	TElPKCS7Attributes FUnprotectedAttributes;
	TElPKCS7Message FOwner;
    boolean FCMSFormat;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElPKCS7EnvelopedData()
    {
        super();
        FEncryptedContent = new TElPKCS7EncryptedContent();
        FRecipientList = new ArrayList();
        FCMSFormat = false;
        FOriginatorCertificates = new TElMemoryCertStorage(null);
        FOriginatorCRLs = new TElMemoryCRLStorage();
        FUnprotectedAttributes = new TElPKCS7Attributes();
    }
    
    @Override
	public void Destroy()
	{
        // clear runs first so that each recipient is freed before the list holding them is
        // released.
        clear();
        // freeAndNil gets the reference in a one-element array so it can replace the slot, and the
        // slot is written back to the field; the same pattern repeats for each owned object below.
        Object __TempObject0 [] = { FRecipientList };
        SBUtils.freeAndNil(__TempObject0);
        FRecipientList = (ArrayList) __TempObject0[0];
        Object __TempObject1 [] = { FEncryptedContent };
        SBUtils.freeAndNil(__TempObject1);
        FEncryptedContent = (TElPKCS7EncryptedContent) __TempObject1[0];
        Object __TempObject2 [] = { FOriginatorCertificates };
        SBUtils.freeAndNil(__TempObject2);
        FOriginatorCertificates = (TElMemoryCertStorage) __TempObject2[0];
        Object __TempObject3 [] = { FOriginatorCRLs };
        SBUtils.freeAndNil(__TempObject3);
        FOriginatorCRLs = (TElMemoryCRLStorage) __TempObject3[0];
        Object __TempObject4 [] = { FUnprotectedAttributes };
        SBUtils.freeAndNil(__TempObject4);
        FUnprotectedAttributes = (TElPKCS7Attributes) __TempObject4[0];
		super.Destroy();
	}

    public final TElPKCS7Recipient getRecipient(int Index) 
    {
        TElPKCS7Recipient result;
        // Only the upper bound is checked, and an Index at or past the count yields null; with 2
        // recipients, index 1 returns the second and index 2 returns null.
        if (FRecipientList.getCount() <= Index)
    	{
            result = null;
    	}
        else
        {
        	result = (TElPKCS7Recipient)FRecipientList.getItem(Index);
        }
    	return result;
    }

    public final int getRecipientCount() 
    {
        return FRecipientList.getCount();
    }      
    
    final void clear() 
    {
        TElPKCS7Recipient Rec = null;
        // Entry 0 is taken each time, so the loop ends exactly when the list is empty; each
        // recipient leaves the list before it is freed.
        while (FRecipientList.getCount() > 0)
        {
            Rec = (TElPKCS7Recipient)FRecipientList.getItem(0);
            FRecipientList.removeAt(0);
            Object __TempObject5 [] = { Rec };
            SBUtils.freeAndNil(__TempObject5);
            Rec = (TElPKCS7Recipient) __TempObject5[0];
        }
        // Version, content algorithm and encrypted content keep their values; only recipients,
        // originator certificates, CRLs and unprotected attributes are emptied.
        FOriginatorCertificates.clear();
        FOriginatorCRLs.clear();
        FUnprotectedAttributes.setCount(0);      
    }

    public final int addRecipient() 
    {
    	// From here the new recipient belongs to the list and is freed by removeRecipient, clear
    	// or Destroy.
    	TElPKCS7Recipient rec = new TElPKCS7Recipient();
        return FRecipientList.add_2(rec);
    }

    public final boolean removeRecipient(int Index) 
    {
        boolean result = false;
        TElPKCS7Recipient Rec = null;
        
        // An index at or past the count returns false and changes nothing; otherwise the entry is
        // removed from the list first and then freed.
        if (FRecipientList.getCount() <= Index)
        {
            result = false;
        }
        else
        {
            Rec = (TElPKCS7Recipient)FRecipientList.getItem(Index);
            FRecipientList.removeAt(Index);
            Object __TempObject6 [] = { Rec };
            SBUtils.freeAndNil(__TempObject6);
            Rec = (TElPKCS7Recipient) __TempObject6[0];
            result = true;
        }
        
        return result;
    }

    /**
     * Size[0] is both input and output: on entry it is the length of the scratch buffer, and on
     * return it holds the size reported by the field's saveToBuffer. Buffer[0] needs room for
     * StartIndex + Size[0] bytes. If FOwner writes no fields into the tag, the result is false and
     * Size is unchanged.
     */
    public final boolean saveToBuffer(byte[][] Buffer, int StartIndex, int[] Size) 
    {
        boolean result = false;
        TElASN1ConstrainedTag Tag = null;
        byte[] Buf = new byte[0];
        Tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            FOwner.saveEnvelopedData(Tag);
            if (Tag.getCount() > 0) 
            {
                byte[][] bufRef=new byte[1][];
            	bufRef[0]=Buf;
            	// The scratch buffer is sized from the caller's Size; Size 512 gives a 512-byte
            	// buffer for the encoded field.
            	SBUtils.setLength(bufRef, Size[0]);
            	Buf = bufRef[0];
            	
                int[] sizeRef = { Size[0] };
                result = ((TElASN1CustomTag) Tag.getField(0)).saveToBuffer(bufRef, sizeRef);
                Buf = bufRef[0];
                Size[0] = sizeRef[0];
                if (result)
                {
                	// Bytes are copied only when encoding succeeded, but Size[0] carries the
                	// reported value either way.
                	SBUtils.sbMove(Buf,0,Buffer[0],StartIndex,Size[0]);
                }
                bufRef[0]=Buf;
            	SBUtils.releaseArray(bufRef);
                Buf = bufRef[0];
            }
        }
        finally
        {
        	// The temporary tag is freed even if FOwner or the encoding throws.
        	Object __TempObject7 [] = { Tag };
            SBUtils.freeAndNil(__TempObject7);
            Tag = (TElASN1ConstrainedTag) __TempObject7[0];
        }
        return result;
    }

    /**
     * Adapts the TSBInteger form to the array form, and Size.value goes in and comes back updated.
     * The bytes land in the caller's own Buffer, because the wrapper slot holds that same array
     * object.
     */
    public final boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) 
    {
        boolean result = false;
        int Tmp = 0;
        
        Tmp = Size.value;
        byte [][] temp = new byte[1] [];
        temp[0] = Buffer;
        int[] tmpRef = { Tmp };
        result = saveToBuffer(temp, StartIndex, tmpRef);
        Buffer = temp[0];
        Tmp = tmpRef[0];
        Size.value = Tmp;
        
        return result;
    }

    public boolean getCMSFormat() {
        return FCMSFormat;
    }
    
    public int getContentEncryptionAlgorithm() {
        return FContentEncryptionAlgorithm;
    }
    
    public TElPKCS7EncryptedContent getEncryptedContent() {
        return FEncryptedContent;
    }
    
    public TElMemoryCRLStorage getOriginatorCRLs() {
        return FOriginatorCRLs;
    }
    
    public TElMemoryCertStorage getOriginatorCertificates() {
        return FOriginatorCertificates;
    }
    
    public TElPKCS7Attributes getUnprotectedAttributes() {
        return FUnprotectedAttributes;
    }
    
    public int getVersion() {
        return FVersion;
    }
    
    public void setCMSFormat(boolean value) {
        FCMSFormat = value;
    }

    public void setContentEncryptionAlgorithm(int value) {
        FContentEncryptionAlgorithm = value;
    }
    
    /**
     * Stores the given object itself; Destroy frees whatever is held here at that time.
     */
    public void setEncryptedContent(TElPKCS7EncryptedContent value) {
        FEncryptedContent = value;
    }
    
    public void setVersion(int value) {
        FVersion = value;
    }

	static public void fpc_init_typed_consts_helper()
	{
	}
}
