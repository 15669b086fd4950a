/*
 * Holds the parts of a PKCS#7 signed-and-enveloped message: the encrypted content, lists of
 * recipients and signers, certificate, CRL and OCSP storages, and cached encodings of the
 * certificates and CRLs. Through IElPKCS7SignedDataCommon it offers the signer-side view.
 * preSerialize refreshes the cached encodings by asking FOwner to write the storages into ASN.1
 * tags. The content type is kept on the encrypted content object. Recipients and signers added
 * here belong to their lists and are freed on removal or in Destroy.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS7SignedAndEnvelopedData extends TObject implements IElPKCS7SignedDataCommon
{
	ArrayList FSignerList;
	int FVersion;
	TElMemoryCertStorage FCertStorage;
	TElMemoryCRLStorage FCRLStorage;
	TElOCSPResponseStorage FOCSPStorage;
	byte[] FEncodedCertificates; 
	byte[] FEncodedCRLs;
	/**
	 * When true, serializeCertsAndCRLs keeps existing non-empty cached encodings instead of
	 * rebuilding them from the storages.
	 */
	boolean FPreserveCachedElements;
	byte[] FEnvelopedContentPrefix; 
	byte[] FEnvelopedContentPostfix; 
	TElPKCS7EncryptedContent FEncryptedContent;
	ArrayList FRecipientList;
	TElPKCS7Message FOwner;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElPKCS7SignedAndEnvelopedData()
    {
        super();
        FEncryptedContent = new TElPKCS7EncryptedContent();
        FCertStorage = new TElMemoryCertStorage(null);
        FCRLStorage = new TElMemoryCRLStorage();
        FOCSPStorage = new TElOCSPResponseStorage();
        FPreserveCachedElements = false;
        FRecipientList = new ArrayList();
        FSignerList = new ArrayList();
        // Prefix and postfix start as empty arrays, not null; within this class they are only
        // returned and released.
        FEnvelopedContentPrefix = SBUtils.emptyArray();
        FEnvelopedContentPostfix = SBUtils.emptyArray();
    }
    
    @Override
	public void Destroy()
	{
        Object __TempObject0 [] = { FEncryptedContent };
        SBUtils.freeAndNil(__TempObject0);
        FEncryptedContent = (TElPKCS7EncryptedContent) __TempObject0[0];
        // Each recipient and signer is freed as its list is emptied from the front, before the
        // lists themselves are released further down.
        while (FRecipientList.getCount() > 0)
        {
            ((TElPKCS7Recipient)FRecipientList.getItem(0)).Free();
            FRecipientList.removeAt(0);
        }
        while (FSignerList.getCount() > 0)
        {
            ((TElPKCS7Signer)FSignerList.getItem(0)).Free();
            FSignerList.removeAt(0);
        }
        Object __TempObject1 [] = { FCertStorage };
        SBUtils.freeAndNil(__TempObject1);
        FCertStorage = (TElMemoryCertStorage) __TempObject1[0];
        Object __TempObject2 [] = { FCRLStorage };
        SBUtils.freeAndNil(__TempObject2);
        FCRLStorage = (TElMemoryCRLStorage) __TempObject2[0];
        Object __TempObject3 [] = { FOCSPStorage };
        SBUtils.freeAndNil(__TempObject3);
        FOCSPStorage = (TElOCSPResponseStorage) __TempObject3[0];
        Object __TempObject4 [] = { FRecipientList };
        SBUtils.freeAndNil(__TempObject4);
        FRecipientList = (ArrayList) __TempObject4[0];
        Object __TempObject5 [] = { FSignerList };
        SBUtils.freeAndNil(__TempObject5);
        FSignerList = (ArrayList) __TempObject5[0];
        byte[][] __TempObject6 = new byte [1][];
        __TempObject6[0] = FEncodedCertificates;
        byte[][] __TempObject7 = new byte [1][];
        __TempObject7[0] = FEncodedCRLs;
        byte[][] __TempObject8 = new byte [1][];
        __TempObject8[0] = FEnvelopedContentPrefix;
        byte[][] __TempObject9 = new byte [1][];
        __TempObject9[0] = FEnvelopedContentPostfix;
        SBUtils.releaseArrays (__TempObject6,__TempObject7,__TempObject8,__TempObject9);
        FEncodedCertificates = __TempObject6[0];
        FEncodedCRLs = __TempObject7[0];
        FEnvelopedContentPrefix = __TempObject8[0];
        FEnvelopedContentPostfix = __TempObject9[0];
        super.Destroy();
	}

    public final TElPKCS7Recipient getRecipient(int Index) 
    {
        TElPKCS7Recipient result;
        // Only the upper bound is checked, and an Index at or past the count returns null.
        if (FRecipientList.getCount() <= Index)
            result = null;
        else
        	result = (TElPKCS7Recipient)FRecipientList.getItem(Index);
        
        return result;
    }

    public final int getRecipientCount() 
    {
        return FRecipientList.getCount();
    }   
    
    @Override
    public final TElPKCS7Signer getSigner(int Index) 
    {
        TElPKCS7Signer result = null;
        if (FSignerList.getCount() <= Index)
        {
            result = null;
        }
        else
        {
            result = (TElPKCS7Signer)FSignerList.getItem(Index);
        }
        return result;
    }
    
    @Override
    public final byte[] getContentType() 
    {
        // Returns the stored array itself, while setContentType stores a clone, so the caller's
        // array stays independent.
        return FEncryptedContent.FContentType;
    }

    @Override
    public final void setContentType(byte[] V) 
    {
    	byte[] cp=SBUtils.cloneArray(V);
    	FEncryptedContent.FContentType = cp;
    }
    
    @Override
    public final void preSerialize(boolean SerializeContent, boolean SerializeCertsAndCrls) 
    {
        // SerializeContent is not consulted; only the certificate and CRL caches are refreshed,
        // and only when SerializeCertsAndCrls is true.
        if (SerializeCertsAndCrls)
            serializeCertsAndCRLs();
    }
    
    final void serializeCertsAndCRLs() 
    {
        TElASN1ConstrainedTag Tag = null;
        byte[] Buf = null;
        int Size;
        Buf = new byte[0];
        // A cache counts as present if either encoded array is non-empty, and with
        // FPreserveCachedElements set the method then returns without touching either. If both are
        // empty, both are rebuilt even when preserving.
        if (((FEncodedCertificates != null) ? FEncodedCertificates.length : 0) > 0 || ((FEncodedCRLs != null) ? FEncodedCRLs.length : 0) > 0)
        {
            if (FPreserveCachedElements)
            {
                return;
            }
        }
        Tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            // clear cached certificates
            if (FCertStorage.getCount() <= 0)
            {
            	// An empty storage yields an empty encoding, not null.
            	FEncodedCertificates = SBUtils.emptyArray();
            }
            else
            {
                // re-generate certificates buffer
                FOwner.saveCertificates(FCertStorage, Tag);
                // The outer tag is set to 0xa0 here and to 0xa1 for the CRL block, so the two
                // cached encodings carry different tags.
                Tag.setTagId((byte)(0xa0));
                // Encoding takes two passes. The first saveToBuffer with size 0 reports the needed
                // length and the buffer is grown to it. The second call writes the bytes, and the
                // buffer is cut to the reported length before cloning. A 1,500-byte encoding is
                // measured, a 1,500-byte buffer is allocated and filled, and all 1,500 bytes are
                // kept.
                Size = 0;
                byte[][] bufRef=new byte[1][];
              	bufRef[0]=Buf;
                int[] sizeRef = {Size};
                // first pass obtains the required size
                Tag.saveToBuffer(bufRef, 0, sizeRef);
                Buf = bufRef[0];
                Size = sizeRef[0];
                SBUtils.setLength(bufRef, Size);
                Buf = bufRef[0];
                sizeRef[0] = Size;
                Tag.saveToBuffer(bufRef, 0, sizeRef);
                Buf = bufRef[0];
                Size = sizeRef[0];
                SBUtils.setLength(bufRef, Size);
                Buf = bufRef[0];
                FEncodedCertificates = SBUtils.cloneArray(Buf);
            }
            // Emptying the tag keeps the certificate fields written above out of the CRL encoding.
            Tag.clear();
            if (FCRLStorage.getCount() <= 0)
                FEncodedCRLs = SBUtils.emptyArray();
            else
            {
                // re-generate CRL buffer
                FOwner.saveCRLs(FCRLStorage, FOCSPStorage, Tag);
                // OCSP responses go to saveCRLs along with the CRLs, but this branch runs only
                // when the CRL storage has at least one entry.
                Tag.setTagId((byte)(0xa1));                
                Size = 0;
                byte[][] bufRef=new byte[1][];
            	// Buf may still hold the certificate encoding from above; the size-0 first pass
            	// only measures, and setLength then resizes it.
            	bufRef[0]=Buf;
                int[] sizeRef = {Size};
                Tag.saveToBuffer(bufRef, 0, sizeRef);
                Buf = bufRef[0];
                Size = sizeRef[0];
                SBUtils.setLength(bufRef, Size);
                Buf = bufRef[0];
                sizeRef[0] = Size;
                Tag.saveToBuffer(bufRef, 0, sizeRef);
                Buf = bufRef[0];
                Size = sizeRef[0];
                SBUtils.setLength(bufRef, Size);
                Buf = bufRef[0];
                FEncodedCRLs = SBUtils.cloneArray(Buf);
            }
        }
        finally
        {
        	// The temporary tag is freed whether or not the owner's save calls throw.
        	Object __TempObject7 [] = { Tag };
            SBUtils.freeAndNil(__TempObject7);
            Tag = (TElASN1ConstrainedTag) __TempObject7[0];
        }
    }
    
    @Override
    public final TElMemoryCertStorage getCertificates() 
    {
    	// Returns the live storage, so changes made through it show up in the next
    	// serializeCertsAndCRLs call.
    	TElMemoryCertStorage x= FCertStorage;
        return x;
    }
    
    @Override
    public final TElMemoryCRLStorage getCRLs() 
    {
    	TElMemoryCRLStorage x= FCRLStorage;
        return x;
    }
    
    @Override
    public final TElOCSPResponseStorage getOCSPs() 
    {
    	TElOCSPResponseStorage x= FOCSPStorage;
        return x;
    }  
    
    @Override
    public final byte[] getEncodedCertificates() 
    {
        // Returns the cache as last built, without rebuilding it; preSerialize with
        // SerializeCertsAndCrls true refreshes it.
        return FEncodedCertificates;
    }
    
    @Override
    public final byte[] getEncodedCRLs() 
    {
        return FEncodedCRLs;
    }
    
    @Override
    public final byte[] getEnvelopedContentPrefix() 
    {
        return FEnvelopedContentPrefix;
    }

    @Override
    public final byte[] getEnvelopedContentPostfix() 
    {
        return FEnvelopedContentPostfix;
    }
    
    @Override
    public final int getSignerCount() 
    {
		return FSignerList.getCount();
	}
    
    public final int addRecipient() 
    {
        // The new recipient belongs to the list and is freed by removeRecipient or Destroy.
        TElPKCS7Recipient rec = new TElPKCS7Recipient();
        
        int els=FRecipientList.add_2(rec);
        
        return els;
    }

    public final int addSigner() 
    {
        // Signers follow the same ownership, and removeSigner or Destroy frees them.
        TElPKCS7Signer Signer=new TElPKCS7Signer();
        int scount=FSignerList.add_2(Signer);
        return scount;
    }
    
    public final boolean removeRecipient(int Index) 
    {
    	boolean result=false;
        // An index at or past the count returns false and leaves the list untouched; otherwise the
        // entry is freed and then removed.
        if (FRecipientList.getCount() <= Index)
        {
            result = false;
        }
        else
        {
        	((TElPKCS7Recipient)FRecipientList.getItem(Index)).Free();
            FRecipientList.removeAt(Index) ;
            result = true;
        }
        return result;
    }    

    public final boolean removeSigner(int Index) 
    {
    	boolean result=false;
        if (FSignerList.getCount() <= Index)
        {
        	result=false;
        }
        else
        {
            ((TElPKCS7Signer)FSignerList.getItem(Index)).Free();
            FSignerList.removeAt(Index);
            result=true;
        }
        return result;
    }
    
    public TElPKCS7EncryptedContent getEncryptedContent() {
        return FEncryptedContent;
    }
    
    public boolean getPreserveCachedElements() {
        return FPreserveCachedElements;
    }
    
    public int getVersion() {
        return FVersion;
    }
    
    public void setPreserveCachedElements(boolean value) {
        FPreserveCachedElements = value;
    }
    
    public void setVersion(int value) {
        FVersion = value;
    }

	static public void fpc_init_typed_consts_helper()
	{
	}
}
