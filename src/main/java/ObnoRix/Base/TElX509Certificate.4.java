package ObnoRix.Base;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElX509Certificate extends TObject implements TElICachableObject 
{
  protected int FAllSize;
  protected TElCustomCryptoProvider FCryptoProvider;
  protected TElPublicKeyMaterial FKeyMaterial;
  protected byte[] FPData;
  protected TElCertificateExtensions FCertificateExtensions;
  protected TElRelativeDistinguishedName FIssuerRDN;
  protected TElRelativeDistinguishedName FSubjectRDN;
  protected int FCertificateSize;
  protected int FCertificateOffset;
  protected TElAlgorithmIdentifier FSignatureAlgorithm;	
  protected TElCustomCryptoProviderManager FCryptoProviderManager;
  
  
  public final int loadFromStreamSPC(TElStream  Stream, int  Count)            
  {
    int  Result;
    byte[]/*unsafe*/ Buffer = new byte[0];
    int  Sz;
    if (Count !=  0)
        {
      // Count 0 means everything from the current position to the end. Otherwise the smaller of
      // Count and the remaining bytes is used. For example, length 100, position 40 and Count 80
      // give 60.
      Sz = (int) SBUtils.min((long) ( (int) (Stream.getLength() - Stream.getPosition() ) ), (long)   Count); 
    } else {
      Sz = (int) (Stream.getLength() -  Stream.getPosition()); 
    }
    
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buffer; SBUtils.setLength(_b, Sz); Buffer = _b[0];   }
    // The buffer is released even when loading throws.
    try {
        Stream.read(Buffer, 0,  (Buffer!=null)?Buffer.length:0);
        Result = loadFromBufferSPC(Buffer);
    } finally {
      { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buffer; SBUtils.releaseArray(_b);  Buffer = _b[0];  }
      
    }
    return Result;
  }
  
  
  public final void loadFromStream(InputStream  Stream, int  Count)            
  {
    byte[] Buffer = SBUtils.streamToBuffer(Stream, Count);
    loadFromBuffer(Buffer);
  }
  
  
  public final int loadFromStreamSPC(InputStream  Stream, int  Count)              
  {
    int  Result;
    byte[]/*unsafe*/ Buffer = SBUtils.streamToBuffer(Stream, Count);
    Result = loadFromBufferSPC(Buffer);
    return Result;
  }
  
  
  protected final boolean getCertificateSelfSigned()            
  {
    boolean  Result;
    Result = SBRDN.compareRDN(FIssuerRDN,FSubjectRDN);
    // both key identifier extensions present: they have to match as well
    if (Result &&  ((FCertificateExtensions.getIncluded() &  2) ==  2) &&  ((FCertificateExtensions.getIncluded() &  1) ==  1) )
        {
      Result = SBUtils.compareContent(FCertificateExtensions.getSubjectKeyIdentifier().getKeyIdentifier(), FCertificateExtensions.getAuthorityKeyIdentifier().getKeyIdentifier());
    }
    return Result;
  }
  
  
  /**
   * Only a self-signed certificate with a parsed signature algorithm can pass. It is verified with
   * its own key material, and any exception yields false.
   */
  public final boolean validate()            
  {
    boolean  Result;
    TElPublicKeyCrypto  CryptoProvider;
    SBUtils.checkLicenseKey();
    Result = false;
    try {
      if (getSelfSigned() && (FSignatureAlgorithm !=  null))
          {
        
        // pick the verifier matching the signature and public key algorithms
        if ( (getSignatureAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier) &&  ((getPublicKeyAlgorithm() ==  0) ||  (getPublicKeyAlgorithm() ==  11) ) )
            {
          CryptoProvider = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager,FCryptoProvider);
          
          ((TElRSAPublicKeyCrypto) CryptoProvider).setUseAlgorithmPrefix(true);
          
          
        } else 
          if ((getSignatureAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier) &&  (getPublicKeyAlgorithm() ==  0) )
            {
          CryptoProvider = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager,FCryptoProvider);
          
          ((TElRSAPublicKeyCrypto) CryptoProvider).setUseAlgorithmPrefix(true);
          
          
        } else 
            
          if ((getSignatureAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier) &&  (getPublicKeyAlgorithm() ==  4) )
              {
            CryptoProvider = new TElDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager,FCryptoProvider);
            
            
          } else 
              
              
            if ((getPublicKeyAlgorithm() ==  21) &&  (getSignatureAlgorithmIdentifier() instanceof TElECDSAAlgorithmIdentifier) )
                {
              CryptoProvider = new TElECDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager,FCryptoProvider);
              
              
            } else 
                
              if ((getPublicKeyAlgorithm() ==  23) && (getSignatureAlgorithm() ==  25))
                  {
                CryptoProvider = new TElGOST94PublicKeyCrypto(getSignatureAlgorithm()
                    , FCryptoProviderManager, FCryptoProvider);
                
                
                
              } else 
                  
                  
                if ((getPublicKeyAlgorithm() ==  24) && (getSignatureAlgorithm() ==  26))
                    {
                  CryptoProvider = new TElGOST2001PublicKeyCrypto(getSignatureAlgorithm()
                      , FCryptoProviderManager, FCryptoProvider);
                  
                  
                } else 
                    
                {
                  // Unsupported pairs of signature and key algorithm return false here, before any
                  // provider is created, so the finally block below only ever frees a provider
                  // that was actually built.
                  return Result;
                }
        // The provider is freed even when verification throws, and the outer catch reports false.
        try {
          CryptoProvider.setKeyMaterial(FKeyMaterial);
          
          CryptoProvider.loadParameters(FSignatureAlgorithm);
          // The signed range goes in as raw data, not as a precomputed hash.
          CryptoProvider.setInputIsHash(false);
          // Only the FCertificateSize bytes of FPData starting at FCertificateOffset are verified
          // against the signature. A null signature is passed with length 0. The check passes only
          // when the result ordinal is 0.
          Result = CryptoProvider.verifyDetached(FPData, FCertificateOffset, 
              FCertificateSize, getSignature(),
                  0, (getSignature()!=null)?getSignature().length:0).fpcOrdinal() ==  0;
          
          
          
        } finally {        { Object[] _oa = {CryptoProvider}; SBUtils.freeAndNil(_oa); CryptoProvider = (TElPublicKeyCrypto) _oa[0];}
	  
        }
      } else {
        Result = false;
      }
    } catch (Throwable ee){
      Result = false;
    }
    return Result;
  }
  
  
  /**
   * Checks only this certificate's signature, using the CA's key material. Issuer and subject
   * names are not compared here. Any exception yields false.
   */
  public final boolean validateWithCA(TElX509Certificate  CACertificate)         
  {
    boolean  Result;
    TElPublicKeyCrypto/*unsafe*/  CryptoProvider;
    
    
    Result = false;
    try {
      // pick the verifier matching the signature algorithm and the CA key algorithm
      if ((FSignatureAlgorithm instanceof TElRSAAlgorithmIdentifier)) 
          {
        
        if (CACertificate.getPublicKeyAlgorithm() ==  0) {
          CryptoProvider = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager,FCryptoProvider);
          
        } else {
          return Result;
        }
      } else 
          if (FSignatureAlgorithm instanceof TElRSAPSSAlgorithmIdentifier) 
            
            {
          
          if (! ((CACertificate.getPublicKeyAlgorithm() ==  0) ||  (CACertificate.getPublicKeyAlgorithm() ==  11) ) )
              {
            
            return Result;
          }
          CryptoProvider = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager,FCryptoProvider);
          
        } else 
            
          if (FSignatureAlgorithm.getAlgorithm() ==  5  ) 
              {
            
            if (! (CACertificate.getPublicKeyAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier))
                {
              return Result;
            }
            CryptoProvider = new TElDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager,FCryptoProvider);
            
          } else 
              
              
            if (FSignatureAlgorithm instanceof TElECDSAAlgorithmIdentifier) 
                {
              if (  (CACertificate.getPublicKeyAlgorithm() ==  21) &&  (FSignatureAlgorithm instanceof TElECDSAAlgorithmIdentifier) )
                  {
                CryptoProvider = new TElECDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
                
              } else 
                  {
                return Result;
              }
            } else 
                
              if (  FSignatureAlgorithm.getAlgorithm() ==  25 ) 
                  {
                if (!(CACertificate.getPublicKeyAlgorithm() ==  23) )
                    {
                  return Result;
                }
                CryptoProvider = new TElGOST94PublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
                
              } else 
                  
                if (FSignatureAlgorithm.getAlgorithm() ==  26  ) 
                    {
                  if (!(CACertificate.getPublicKeyAlgorithm() ==  24) )
                      {
                    return Result;
                  } else {
                    CryptoProvider = new TElGOST2001PublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
                    
                  }                 
                } else 
                    
                  {
                    return Result;
                  }
      
      try {
        CryptoProvider.setKeyMaterial(CACertificate.getKeyMaterial());
        
        CryptoProvider.loadParameters(FSignatureAlgorithm);
        CryptoProvider.setInputIsHash(false);
        Result = CryptoProvider.verifyDetached(FPData, FCertificateOffset, 
            FCertificateSize, getSignature(),
                0, (getSignature()!=null)?getSignature().length:0).fpcOrdinal() ==  0;
        
        
      } finally {        { Object[] _oa = {CryptoProvider}; SBUtils.freeAndNil(_oa); CryptoProvider = (TElPublicKeyCrypto) _oa[0];}
        
        }
    } catch (Throwable ee){
      Result = false;
    }
    return Result;
  }
  
  
  public final int getSignatureAlgorithm()
  {
    int  Result;
    if (FSignatureAlgorithm ==  null) {
      // With no parsed algorithm this gives 32767, which equals none of the codes that validate
      // tests against getSignatureAlgorithm.
      Result =  32767;
    } else {
      Result = FSignatureAlgorithm.getAlgorithm();
    }
    return Result;
  }
  
  
  /**
   * Always replaces Buffer[0] with a new array of exactly FAllSize bytes and returns true.
   */
  public final boolean saveToBuffer(byte[][] Buffer) 
  {
    boolean  Result;
    Buffer[0] = null;
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buffer[0]; SBUtils.setLength(_b, FAllSize); Buffer[0] = _b[0];   }
    SBUtils.sbMove(FPData, 0, Buffer[0], 0, FAllSize);
    Result = true;
    return Result;
  }
  
  
  /**
   * Two-call protocol. If Size is below FAllSize, nothing is copied, Size is set to FAllSize and
   * the result is false. For example, Size 0 with FAllSize 1200 gives Size 1200 and false.
   * Buffer[0] must hold FAllSize bytes.
   */
  public final boolean saveToBuffer(byte[][] Buffer, int[] Size) 
  {
    boolean  Result;
    Result = true;
    if (Size[0] < FAllSize)
    {
      Size[0] = FAllSize;
      Result = false;
    } else 
      
    {
      Size[0] = FAllSize;
      SBUtils.sbMove(FPData, 0, Buffer[0], 0, FAllSize);
    }
    
    return Result;
  }
  
  
  /**
   * The first call only learns the size, unless FAllSize is 0. The buffer is sized to match, and
   * the second call copies the data.
   */
  public final void saveToStream(OutputStream  Stream) throws IOException
  
  {
    byte[] Cert = new byte[0];
    
    int  Size;
    Size = 0;
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Cert; int[] _s = {Size}; saveToBuffer(_b, _s); Cert = _b[0]; Size = _s[0]; }
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Cert; SBUtils.setLength(_b, Size); Cert = _b[0];   }
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Cert; int[] _s = {Size}; saveToBuffer(_b, _s); Cert = _b[0]; Size = _s[0]; }
    Stream.write(SBUtils.byteArrayToJByteArray(Cert), 0, Size);
  }
  
  
  public final void saveToStream(TElStream  Stream)               
  {
    byte[] Cert = new byte[0];
    
    int  Size;
    
    Size = 0;
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Cert; int[] _s = {Size}; saveToBuffer(_b, _s); Cert = _b[0]; Size = _s[0]; }
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Cert; SBUtils.setLength(_b, Size); Cert = _b[0];   }
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Cert; int[] _s = {Size}; saveToBuffer(_b, _s); Cert = _b[0]; Size = _s[0]; }
    Stream.write(Cert, 0, Size);
  }
  
  
  public final boolean saveKeyToBuffer(byte[][] Buffer) 
  {
    boolean  Result;
    int  Sz;
    Buffer[0] = null;
    // -1 selects the allocating path of the two-argument overload.
    Sz = -1;
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buffer[0]; int[] _s = {Sz}; Result = saveKeyToBuffer(_b, _s); Buffer[0] = _b[0]; Sz = _s[0]; }
    return Result;
  }
  
  
  /**
   * Size of -1 makes this method allocate Buffer[0] itself. Otherwise Buffer[0] must hold at least
   * Size bytes. Returns false when there is no key material or when anything throws.
   */
  public final boolean saveKeyToBuffer(byte[][] Buffer, int[] Size) 
  {
    boolean  Result;
    TSBInteger Sz = new TSBInteger();
    byte[] TmpBuf = new byte[0];
    
    try {
      
      if (null == FKeyMaterial){
        Result = false;
      } else {
        // -1 asks for a buffer of the right size to be allocated
        if (Size[0] == -1) {
          
          // Saving into an empty buffer reports the needed length in Sz. The code then allocates
          // that length, saves again, and trims the buffer to the length actually written.
          TSBInteger.assign(0).fpcDeepCopy(Sz);
          
          FKeyMaterial.saveSecret(Buffer[0], 0, Sz);
          { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buffer[0]; SBUtils.setLength(_b, TSBInteger.assign(Sz)); Buffer[0] = _b[0]; }
          FKeyMaterial.saveSecret(Buffer[0], 0, Sz);
          { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buffer[0]; SBUtils.setLength(_b, TSBInteger.assign(Sz)); Buffer[0] = _b[0]; }
          Size[0] = TSBInteger.assign(Sz);
          Result = true;
        } else {
          
          TSBInteger.assign(0).fpcDeepCopy(Sz);
          
          // Only this path forces the raw store format; the -1 path keeps whatever format is
          // already set.
          FKeyMaterial.setStoreFormat(TSBKeyStoreFormat.ksfRaw);
          // TmpBuf is empty, so this call only measures the secret into Sz. The secret is copied
          // only when it fits, and Size is set to the needed length either way, so the caller can
          // allocate and retry.
          FKeyMaterial.saveSecret(TmpBuf, 0, Sz);
          if (TSBInteger.lower_or_equal(Sz, Size[0])) {
            FKeyMaterial.saveSecret(Buffer[0], 0, Sz);
            Result = true;
          } else {
            Result = false;
          }
          Size[0] = TSBInteger.assign(Sz);
        }
        
        
      }
    } catch (Throwable ee){
      Result = false;
    }
    return Result;
  }
  
  
  /**
   * Probe with size 0, allocate, then save. Without key material Size stays 0 and nothing is
   * written.
   */
  public final void saveKeyToStream(OutputStream  Stream) throws IOException
  {
    byte[] Buf = new byte[0];
    
    int  Size;
    
    Size = 0;
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buf; SBUtils.setLength(_b, Size); Buf = _b[0];   }
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buf; int[] _s = {Size}; saveKeyToBuffer(_b, _s); Buf = _b[0]; Size = _s[0]; }
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buf; SBUtils.setLength(_b, Size); Buf = _b[0];   }
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buf; int[] _s = {Size}; saveKeyToBuffer(_b, _s); Buf = _b[0]; Size = _s[0]; }
    Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, Size);
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buf; SBUtils.releaseArray(_b);  Buf = _b[0];  }
  }
  
  
  public final void saveKeyToStream(TElStream  Stream)               
  {
    byte[] Buf = new byte[0];
    
    int  Size;
    
    Size = 0;
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buf; SBUtils.setLength(_b, Size); Buf = _b[0];   }
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buf; int[] _s = {Size}; saveKeyToBuffer(_b, _s); Buf = _b[0]; Size = _s[0]; }
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buf; SBUtils.setLength(_b, Size); Buf = _b[0];   }
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buf; int[] _s = {Size}; saveKeyToBuffer(_b, _s); Buf = _b[0]; Size = _s[0]; }
    Stream.write(Buf, 0, Size);
  }
  
  
  public final void loadKeyFromBuffer(byte[] Buffer)               
  {
    // A null buffer counts as length 0.
    loadKeyFromBuffer(Buffer, 0,  (Buffer!=null)?Buffer.length:0);
  }
  
  
  public final void loadKeyFromBuffer(byte[] Buffer, int  StartIndex, int  Count)               
  {
    byte[]/*unsafe*/ TmpBuf = new byte[0];
    int  TmpBufSize;
    byte[]/*unsafe*/ BufCopy = new byte[0];
    
    // The old secret is cleared even when Count is 0, so a null or empty buffer leaves the key
    // material with no secret loaded.
    if (FKeyMaterial !=  null) {
      FKeyMaterial.clearSecret();
      
      if (Count !=  0) {
        TmpBufSize = Count;
        
        // The caller's array is cloned only when the whole of it is wanted. Otherwise Count bytes
        // are copied from StartIndex.
        if ((StartIndex ==  0) &&  ( ((Buffer!=null)?Buffer.length:0) <=  Count) ) {
          BufCopy = SBUtils.cloneArray(Buffer);
        } else {
          { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = BufCopy; SBUtils.setLength(_b, Count); BufCopy = _b[0];   }
          SBUtils.sbMove(Buffer, StartIndex, BufCopy, 0, Count);
        }
        
        // detect if key is base64-encoded
        if (SBPEM.isBase64UnicodeSequence(BufCopy) ) {
          { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = TmpBuf; SBUtils.setLength(_b, TmpBufSize); TmpBuf = _b[0];   }
          { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = TmpBuf; int[] _s = {TmpBufSize}; SBEncoding.base64UnicodeDecode(BufCopy, _b, _s); TmpBuf = _b[0]; TmpBufSize = _s[0]; }
          
        } else {
          if (SBPEM.isBase64Sequence(BufCopy) ) {
            { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = TmpBuf; SBUtils.setLength(_b, TmpBufSize); TmpBuf = _b[0];   }
            { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = TmpBuf; int[] _s = {TmpBufSize}; SBEncoding.base64Decode(BufCopy, _b, _s); TmpBuf = _b[0]; TmpBufSize = _s[0]; }
            
          } else {
            // Raw input is loaded as is. TmpBuf and BufCopy then refer to the same array.
            TmpBuf = BufCopy;
          }
        }
        FKeyMaterial.loadSecret(TmpBuf, 0, TmpBufSize);
        
        { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = TmpBuf; SBUtils.releaseArray(_b);  TmpBuf = _b[0];  }
        
        { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = BufCopy; SBUtils.releaseArray(_b);  BufCopy = _b[0];  }
        
      }
    }
  }
  
  
  public final void loadKeyFromStream(TElStream  Stream, int  Count)             
  {
    byte[]/*unsafe*/ P = new byte[0];
    int  Sz;
    if (Count !=  0)
        {
      // Same sizing rule as for certificates: Count 0 means read to the end.
      Sz = (int) SBUtils.min(Count, (long)(Stream.getLength() - Stream.getPosition()));
    } else {
      Sz = (int)(Stream.getLength() - Stream.getPosition());
    }
    // Nothing is left to read, so loadKeyFromBuffer is not called and the existing secret is kept.
    // Passing an empty buffer directly would clear it.
    if (Sz >  0) {
      { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = P; SBUtils.setLength(_b, Sz); P = _b[0];   }
      
      try {
        Stream.read(P, 0, Sz);
        loadKeyFromBuffer(P);
      } finally {
        { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = P; SBUtils.releaseArray(_b);  P = _b[0];  }
        
      }
    }
  }
  
  
  public final void loadKeyFromStream(InputStream  Stream, int  Count)              
  {
    byte[]/*unsafe*/ P = SBUtils.streamToBuffer(Stream, Count);
    loadKeyFromBuffer(P);
  }
}
