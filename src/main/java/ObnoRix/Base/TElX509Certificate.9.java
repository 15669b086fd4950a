package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;
import java.io.IOException;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

public class TElX509Certificate extends TObject implements TElICachableObject
{

    public final int saveKeyToStreamMS(TElStream Stream)
    {
        byte[] Buf = {};
        int Size;
        Size = 0;
        byte[][] BufRef = {Buf};
        int[] SizeRef = {Size};
        // the first call only reports the required size
        saveKeyToBufferMS(BufRef, SizeRef);
        SBUtils.setLength(BufRef, SizeRef[0]);
        int result = saveKeyToBufferMS(BufRef, SizeRef);
        Buf = BufRef[0];
        Size = SizeRef[0];
        if (result == 0)
            Stream.write(Buf, (int)((long)0), (int)((long)Size));

        SBUtils.releaseArray(BufRef);

        return result;
    }

    public final int saveKeyToStreamMS(OutputStream Stream) throws IOException {
        byte[] Buf = {};
        int Size;
        Size = 0;
        byte[][] BufRef = {Buf};
        int[] SizeRef = {Size};
        // the first call only reports the required size
        saveKeyToBufferMS(BufRef, SizeRef);
        SBUtils.setLength(BufRef, SizeRef[0]);
        int result = saveKeyToBufferMS(BufRef, SizeRef);
        Buf = BufRef[0];
        Size = SizeRef[0];
        if (result == 0)
            Stream.write(SBUtils.byteArrayToJByteArray(Buf), (int)((long)0), (int)((long)Size));

        return result;
    }

    public final int saveKeyToStreamPVK(TElStream Stream, String Password, boolean UseStrongEncryption)
    {
        byte[] Buf = {};
        int Size;
        Size = 0;
        byte[][] BufRef = {Buf};
        int[] SizeRef = {Size};
        // the first call only reports the required size
        saveKeyToBufferPVK(BufRef, SizeRef, Password, UseStrongEncryption);
        SBUtils.setLength(BufRef, SizeRef[0]);
        int result = saveKeyToBufferPVK(BufRef, SizeRef, Password, UseStrongEncryption);
        Buf = BufRef[0];
        Size = SizeRef[0];
        if (result == 0)
            Stream.write(Buf, (int)((long)0), (int)((long)Size));

        SBUtils.releaseArray(BufRef);

        return result;
    }

    public final int saveKeyToStreamPVK(OutputStream Stream, String Password, boolean UseStrongEncryption) throws IOException
    {
        byte[] Buf = {};
        int Size;
        Size = 0;
        byte[][] BufRef = {Buf};
        int[] SizeRef = {Size};
        // the first call only reports the required size
        saveKeyToBufferPVK(BufRef, SizeRef, Password, UseStrongEncryption);
        SBUtils.setLength(BufRef, SizeRef[0]);
        int result = saveKeyToBufferPVK(BufRef, SizeRef, Password, UseStrongEncryption);
        Buf = BufRef[0];
        Size = SizeRef[0];
        if (result == 0)
            Stream.write(SBUtils.byteArrayToJByteArray(Buf), (int)((long)0), (int)((long)Size));
        
        return result;
    }

    public final int saveKeyToBufferPVK(byte Buffer[][], String Password, boolean UseStrongEncryption)
    {
        int Size;
        Buffer[0] = null;
        Size = 0;
        int[] SizeRef = {Size};
        // the first call only reports the required size
        saveKeyToBufferPVK(Buffer, SizeRef, Password, UseStrongEncryption);
        SBUtils.setLength(Buffer, SizeRef[0]);
        int result = saveKeyToBufferPVK(Buffer, SizeRef, Password, UseStrongEncryption);
        Size = SizeRef[0];
        SBUtils.setLength(Buffer, Size);
        return result;
    }

public static final byte[] $saveKeyToBufferPVK$802$generateSalt(final $SBX509$$_fpc_nestedvars$221 ParentVars)
{
	byte[] result = {};
	byte[][] ResultRef = {result};
	SBUtils.setLength(ResultRef, 16);
	result = ResultRef[0];
	SBRandom.sbRndGenerate(result, result != null ? result.length : 0);
	return result;
}

public static final void $saveKeyToBufferPVK$802$encryptBlob(final $SBX509$$_fpc_nestedvars$221 ParentVars, byte[] Key, byte[] Buffer[])
{
	TRC4Context Context = new TRC4Context();
	byte[] Buf = {};
	SBRC4.initialize(Context, Key);
	byte[][] BufRef = {Buf};
    SBRC4.encrypt(Context, Buffer[0], BufRef, Buffer[0] != null ? Buffer[0].length : 0);
    Buf = BufRef[0];
	SBUtils.sbMove(Buf, 0, Buffer[0], 0, Buffer[0] != null ? Buffer[0].length : 0);
}

    public final int saveKeyToBufferPVK(byte[] Buffer[], int Size[],
                           String Password, boolean UseStrongEncryption)
	{
	    TPVKHeader PVKHeader = new TPVKHeader();
	    $SBX509$$_fpc_nestedvars$221 _vars = new $SBX509$$_fpc_nestedvars$221();
	    byte[] Blob = {};
	    int BlobSize;
	    byte[] MSBlob = {};
	    int MSBlobSize;
	    byte[] Salt = {};
	    byte[] TmpBuf = {};
	    byte BlobType;
	
	    BlobSize = 0;
	    byte[][] BlobRef = {Blob};
	    int[] BlobSizeRef = {BlobSize};
	    saveKeyToBuffer(BlobRef, BlobSizeRef);
	    Blob = BlobRef[0];
	    BlobSize = BlobSizeRef[0];
	    if (BlobSize == 0 || !getPrivateKeyExists())
	        return 20483;
	
	    SBUtils.setLength(BlobRef, BlobSize);
	    boolean saved = saveKeyToBuffer(BlobRef, BlobSizeRef);
	    Blob = BlobRef[0];
	    BlobSize = BlobSizeRef[0];
	    if (!saved)
	        return 20483;
	
	    SBUtils.setLength(BlobRef, BlobSize);
	    Blob = BlobRef[0];
	    switch (getPublicKeyAlgorithm())
        {
        case 0:
	      BlobType = 1;
		  break;
        case 4:
	      BlobType = 2;
		  break;
	    default:
	      return 20484;
		}
	
	    MSBlobSize = 0;
	
	    byte[][] MSBlobRef = {MSBlob};
	    int[] MSBlobSizeRef = {MSBlobSize};
	    // the first call only reports the required size
	    SBMSKeyBlob.writeMSKeyBlob(Blob, MSBlobRef, MSBlobSizeRef, BlobType);
	    SBUtils.setLength(MSBlobRef, MSBlobSizeRef[0]);
	    boolean written = SBMSKeyBlob.writeMSKeyBlob(Blob, MSBlobRef, MSBlobSizeRef, BlobType);
	    MSBlob = MSBlobRef[0];
	    MSBlobSize = MSBlobSizeRef[0];
	    if (!written)
	        return 20485;
	
	    if (MSBlobSize < 8)
	        return 20486;
	
	    if ((Password == null ? 0 : Password.length()) > 0)
	    {
	        if (MSBlobSize + 16 + 24 > Size[0])
	        {
	            Size[0] = MSBlobSize + 16 + 24;
	            return 20487;
	        }
	        Salt = $saveKeyToBufferPVK$802$generateSalt(_vars);
	        byte[] Key = {};
	        Key = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(Password), Salt, !UseStrongEncryption);
	        // everything after the 8-byte blob header is encrypted
	        byte[][] TmpBufRef = {TmpBuf};
	        SBUtils.setLength(TmpBufRef, MSBlobSize - 8);
	        TmpBuf = TmpBufRef[0];
	        SBUtils.sbMove(MSBlob, 8, TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
	        $saveKeyToBufferPVK$802$encryptBlob(_vars, Key, TmpBufRef);
	        TmpBuf = TmpBufRef[0];
	        SBUtils.sbMove(TmpBuf, 0, MSBlob, 8, MSBlobSize - 8);
	        PVKHeader.encrypted = 1;
	        PVKHeader.saltlen = 16;
	    }
	    else
	    {
	        if (MSBlobSize + 24 > Size[0])
	        {
	            Size[0] = MSBlobSize + 24;
	            return 20487;
	        }
	        PVKHeader.encrypted = 0;
	        PVKHeader.saltlen = 0;
	    }
	    PVKHeader.magic = (int)0xB0B5F11E;
	    PVKHeader.reserved = 0;
	    if (BlobType != 1)
	        PVKHeader.keytype = 2;
	      else
	        PVKHeader.keytype =  1;


        PVKHeader.keylen = MSBlobSize;
	    // 24-byte header, then the salt, then the key blob
	    SBUtils.sbMove(SBX509.pvkHeaderToByteArray(PVKHeader), 0, Buffer[0], 0, 24);
	    SBUtils.sbMove(Salt, 0, Buffer[0], 24, PVKHeader.saltlen);
	    SBUtils.sbMove(MSBlob, 0, Buffer[0], PVKHeader.saltlen + 24, MSBlobSize);
	    Size[0] = PVKHeader.saltlen + 24 + MSBlobSize;
	    return 0;
	}


    public final int saveToFile(String Filename, String Password, int Format) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
    {
        int result;
        TElFileStream F;
        F = new TElFileStream(Filename, (short) 21);
        try
        {
        result = 0;
        switch (Format)
        {
        case 2:
       	  try
        {
	        saveToStreamPEM(F, Password);
        } catch (java.lang.Throwable e) {
        	result = -1;
        }
	      break;
        case 1:
       	  try
        {
	        saveToStream(F);
	    } catch (java.lang.Throwable e) {
	    	result = -1;
	    }
	      break;
        case 4:
        result = saveToStreamSPC(F);
        break;
        case 3:
        result = saveToStreamPFX(F, Password);
        break;
	    default:
	      result = -1;
	    }
        }
        finally
        {
        Object[] os = {F};
        SBUtils.freeAndNil(os);
        F = (TElFileStream)os[0];
        }
	    return result;
    }

    public final int saveKeyToFile(String Filename, String Password, int Format) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
    {
        int result;
        TElFileStream F;
        F = new TElFileStream(Filename, (short) 21);
	    try
	    {
	    result = 0;
	    switch (Format)
	    {
        case 2:
	       	try
	       	{
	    	    saveKeyToStreamPEM(F, Password);
	    	} catch (java.lang.Throwable e ) {
	    		result = -1;
	    	}
	      break;
	    case 1:
	       	 try
	       	 {
	    	    saveKeyToStream(F);
	    	 } catch (java.lang.Throwable e) {
	    		 result = -1;
	    	 }
	      break;
	    case 3:
	      result = saveToStreamPFX(F, Password);
	      break;
	    case 4:
	      result = saveKeyToStreamPVK(F, Password, true);
	      break;
	    case 5:
	      result = saveKeyToStreamNET(F, Password);
	      break;
	    default:
	      result = -1;
	    }
	    }
	    finally
	    {
	    Object[] os = {F};
	    SBUtils.freeAndNil(os);
	    F = (TElFileStream)os[0];
	    }
	  return result;
	}

public static final byte[] $loadKeyFromBufferPKCS15$644$prfhmacsha1(final $SBX509$$_fpc_nestedvars$185 ParentVars,
  String Pass, byte[] K)
{
    TElHMACKeyMaterial Key3 = new TElHMACKeyMaterial(null);
    Key3.setKey(SBUtils.bytesOfString(Pass));

    // HMAC-SHA1
    TElHashFunction HashFunction = new TElHashFunction(29441, Key3);
    HashFunction.update(K, 0, K != null ? K.length : 0);

    byte[] result = HashFunction.finish();

    Object[] os = {HashFunction};
    SBUtils.freeAndNil(os);
    HashFunction = (TElHashFunction)os[0];
    Object[] os1 = {Key3};
    SBUtils.freeAndNil(os1);
    Key3 = (TElHMACKeyMaterial)os1[0];
    return result;
}

public static final void $loadKeyFromBufferPKCS15$644$deriveKeyKDF2(final $SBX509$$_fpc_nestedvars$185 ParentVars,
  String Pass, byte[] Salt, int Iterations, int Size, byte[] Key[])
{
   byte[] U = {}; 
   byte[] Chunk = {};
   int DigestSize = 20;  // SHA-1 digest length
   int Count = ((Size - 1) / DigestSize) + 1;
   SBUtils.setLength(Key, Count * DigestSize);
   for( int I = 1; I <= Count; I++)
   {
     byte[][] ChunkRef = {Chunk};
     SBUtils.setLength(ChunkRef, DigestSize);
     Chunk = ChunkRef[0];
     SBUtils.fillChar(Chunk, DigestSize, (byte)0, 0);
     int lenSalt = Salt != null ? Salt.length : 0;
     // U = Salt followed by the 32-bit block index
     byte[][] URef = {U};
     SBUtils.setLength(URef, (lenSalt + 4));
     U = URef[0];
     SBUtils.sbMove(Salt, 0, U, 0, lenSalt);
     SBUtils.getBytes32(I, URef, lenSalt);
     U = URef[0];
     for ( int J = 0; J <= Iterations - 1; J++)
     {
       U = $loadKeyFromBufferPKCS15$644$prfhmacsha1(ParentVars, Pass, U);
       for ( int Z = 0; Z <= (U != null ? U.length : 0) - 1; Z++)
       {
       	  Chunk[Z] = (byte)((U[Z]&0xff&0xff ^ Chunk[Z]&0xff&0xff)&0xff);
       }
     }
     SBUtils.sbMove(Chunk, 0, Key[0], (I - 1) * DigestSize, DigestSize);
   }
   SBUtils.setLength(Key, Size);
}

}
