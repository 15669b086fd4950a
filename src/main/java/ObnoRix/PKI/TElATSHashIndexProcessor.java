/*
 * Parses an ATSHashIndex attribute into three lists of hash values (certificates, revocation data
 * and other attributes) and the hash algorithm that produced them, then answers whether a given
 * certificate, CRL or OCSP response is covered. load checks the DER layout, sets FHashAlgorithm
 * and lets readHashes append each OCTET STRING of the three sequences as a TElCMSHash. The
 * presence checks serialise the object, hash it with FHashAlgorithm and scan the matching list, so
 * load must run first. The lists own their entries: clear frees them and Destroy frees the lists.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBOCSPCommon;
import ObnoRix.Base.SBPKCS7Utils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElCertificateRevocationList;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElOCSPResponse;
import ObnoRix.Base.TElX509Certificate;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElATSHashIndexProcessor extends TObject   {
    @Override
    public void Destroy(){
      Object[] holder;
     clear();
      holder = new Object[]{FCertHashes };
      SBUtils.freeAndNil( holder);
      FCertHashes = (ArrayList)holder[0];
      holder = new Object[]{FRevInfoHashes };
      SBUtils.freeAndNil( holder);
      FRevInfoHashes = (ArrayList)holder[0];
      holder = new Object[]{FAttrHashes };
      SBUtils.freeAndNil( holder);
      FAttrHashes = (ArrayList)holder[0];
      super.Destroy();
    } 
    
  /**
   * Frees every TElCMSHash in the three lists and then empties them, leaving FHashAlgorithm
   * untouched; an empty list gives lastIndex -1, so its loop body never runs.
   */
  public final void clear(){
    int lastIndex = 0;
    { 
      lastIndex = FCertHashes.getCount() - 1;
    if ( lastIndex >= 0) {
     for (int ind = 0; ind <= lastIndex; ind++) {
      ((TElCMSHash)FCertHashes .getItem(ind)).Free();
    } 
    }
    }
    
    // Emptying after the loop drops the references to entries that were just freed.
    FCertHashes.clear();
    { 
      lastIndex = FRevInfoHashes.getCount() - 1;
    if ( lastIndex >= 0) {
     for (int ind = 0; ind <= lastIndex; ind++) {
      ((TElCMSHash)FRevInfoHashes .getItem(ind)).Free();
    } 
    }
    }
    
    FRevInfoHashes.clear();
    { 
      lastIndex = FAttrHashes.getCount() - 1;
    if ( lastIndex >= 0) {
     for (int ind = 0; ind <= lastIndex; ind++) {
      ((TElCMSHash)FAttrHashes .getItem(ind)).Free();
    } 
    }
    }
    
    FAttrHashes.clear();
  } 
  
  /**
   * Appends one TElCMSHash per child of Seq that passes the OCTET STRING type check, holding a
   * clone of that child's content; other children are skipped without error. Example: a sequence
   * of OCTET STRING, INTEGER, OCTET STRING adds two entries.
   */
  public static final void readHashes(ATSHashIndexProcessorLoadNestedVars parent, TElASN1ConstrainedTag Seq, ArrayList List ){
    int lastIndex = 0;
    { 
      lastIndex = Seq.getCount() - 1;
    if ( lastIndex >= 0) {
     for (int ind = 0; ind <= lastIndex; ind++) {
      if ( ((TElASN1CustomTag)(Seq .getField(ind))).checkType((byte)4 /*OCTET_STRING_TAG*/,  false)) {
       TElCMSHash Hash = new TElCMSHash();
       Hash.FHashValue = SBUtils.cloneArray(((TElASN1SimpleTag)(Seq .getField(ind))).getContent());
       List.add_2( Hash);
      } 
    } 
    }
    }
    
  } 
  
  /**
   * Parses Count bytes of Buffer starting at StartIndex. Every error thrown before the readHashes
   * calls leaves the lists and FHashAlgorithm as they were. Entries are appended to what the lists
   * already hold, so call clear first to replace an earlier load.
   */
  public final void load(byte[]  Buffer, int StartIndex, int Count) throws  EElCMSError {
    ATSHashIndexProcessorLoadNestedVars nestedVars = new ATSHashIndexProcessorLoadNestedVars();
     byte[]  HashAlgOID = new byte[0];
      byte[]  HashAlgParameters = new byte[0];
      TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
     try { 
       int CurrIndex = 0;
       TElASN1ConstrainedTag Root;
       
       if (! Tag.loadFromBuffer((byte[]) Buffer,  StartIndex, Count)) {
        throw new EElCMSError("Invalid ATSHashIndex attribute");
        } 
         
       // The buffer must decode to exactly one top-level element, and it must be a constructed
       // SEQUENCE.
       if ( Tag.getCount() != 1 ||  !( ((TElASN1CustomTag)(Tag .getField(0))).checkType((byte)48 /*SEQUENCE_TAG*/,  true))) {
        throw new EElCMSError("Invalid ATSHashIndex attribute");
        } 
         
       Root = (TElASN1ConstrainedTag)Tag.getField(0);
       // Four SEQUENCE children mean an algorithm identifier followed by the three hash sequences;
       // failing that, exactly three SEQUENCE children are accepted as the hash sequences alone,
       // and anything else is rejected.
       if ( Root.getCount() != 4 ||  !( ((TElASN1CustomTag)(Root .getField(0))).checkType((byte)48 /*SEQUENCE_TAG*/,  true)) ||  !( ((TElASN1CustomTag)(Root .getField(1))).checkType((byte)48 /*SEQUENCE_TAG*/,  true)) ||  !( ((TElASN1CustomTag)(Root .getField(2))).checkType((byte)48 /*SEQUENCE_TAG*/,  true)) ||  !( ((TElASN1CustomTag)(Root .getField(3))).checkType((byte)48 /*SEQUENCE_TAG*/,  true))) {
        if ( Root.getCount() != 3 ||  !( ((TElASN1CustomTag)(Root .getField(0))).checkType((byte)48 /*SEQUENCE_TAG*/,  true)) ||  !( ((TElASN1CustomTag)(Root .getField(1))).checkType((byte)48 /*SEQUENCE_TAG*/,  true)) ||  !( ((TElASN1CustomTag)(Root .getField(2))).checkType((byte)48 /*SEQUENCE_TAG*/,  true))) {
         throw new EElCMSError("Invalid ATSHashIndex attribute");
         } 
         else  { 
         // no hash algorithm identifier present: the default algorithm is used
         CurrIndex = 0;
          FHashAlgorithm = 28932;
         } 
        } 
        else  { 
        // Index 1 skips the algorithm identifier, so the hash sequences are children 1, 2 and 3;
        // in the three-child form they are 0, 1 and 2.
        CurrIndex = 1;
         
        { 
         byte[][] localHashAlgOID = new byte[1][];
         system.fpc_initialize_array_dynarr(localHashAlgOID, 0);
                               
         localHashAlgOID[0] = HashAlgOID;
         byte[][] localHashAlgParameters = new byte[1][];
         system.fpc_initialize_array_dynarr(localHashAlgParameters, 0);
                               
         localHashAlgParameters[0] = HashAlgParameters;
         // A nonzero result rejects the attribute; only the OID feeds the algorithm lookup below.
         int localProcessAlgorithmIdentifier = SBPKCS7Utils.processAlgorithmIdentifier((TElASN1CustomTag)(Root .getField(0)),  localHashAlgOID,  localHashAlgParameters,  false);
         HashAlgParameters = localHashAlgParameters[0];
         HashAlgOID = localHashAlgOID[0];
                               
         if ( localProcessAlgorithmIdentifier != 0) {
          throw new EElCMSError("Invalid ATSHashIndex attribute");
          } 
           
        } 
         
        FHashAlgorithm = SBConstants.getHashAlgorithmByOID((byte[]) HashAlgOID);
        } 
       // Position fixes each list's meaning: certificates, then revocation data, then attributes;
       // the casts rely on the SEQUENCE checks above.
       readHashes(nestedVars, (TElASN1ConstrainedTag)Root.getField(CurrIndex), FCertHashes);
      readHashes(nestedVars, (TElASN1ConstrainedTag)Root.getField(CurrIndex + 1), FRevInfoHashes);
      readHashes(nestedVars, (TElASN1ConstrainedTag)Root.getField(CurrIndex + 2), FAttrHashes);
    } 

     finally {
     { 
      // Tag is freed whether parsing succeeds or throws.
      Object[] localTag = new Object[]{Tag };
      SBUtils.freeAndNil( localTag);
      Tag = (TElASN1ConstrainedTag)localTag[0];
     } 
     }
     
  } 
  
  protected final byte[]  getCertHash(int index){
    // Indexes straight into the list with no range check in this method; the public getCertHashes
    // wrapper forwards here.
    return ((TElCMSHash)FCertHashes .getItem(index)).FHashValue;
  }
  public final int getCertHashesCount(){
    return FCertHashes.getCount();
  }
  protected final byte[]  getRevInfoHash(int index){
    return ((TElCMSHash)FRevInfoHashes .getItem(index)).FHashValue;
  }
  public final int getRevInfoHashesCount(){
    return FRevInfoHashes.getCount();
  }
  protected final byte[]  getAttributeHash(int index){
    return ((TElCMSHash)FAttrHashes .getItem(index)).FHashValue;
  }
  public final int getAttributeHashesCount(){
    return FAttrHashes.getCount();
  }
  /**
   * Hashes the certificate's full saved encoding with FHashAlgorithm and reports whether any
   * stored certificate hash equals it; an empty list gives false.
   */
  public final boolean certPresent(TElX509Certificate Cert){
    int i = 0;
    boolean result = false;
    byte[]  Buf = new byte[0];
      int Size = 0;
       
      { 
       byte[][] localBuf = new byte[1][];
       system.fpc_initialize_array_dynarr(localBuf, 0);
                             
       localBuf[0] = Buf;
       int[] SizeRef = new int[]{Size };
       // The first call, on an empty buffer, only learns the needed size; the buffer is then grown
       // to it and the second call fills it.
       Cert.saveToBuffer( localBuf,  SizeRef);
       Size = (int)SizeRef[0];
       Buf = localBuf[0];                             
      } 
      
      { 
       byte[][] localBuf = new byte[1][];
       system.fpc_initialize_array_dynarr(localBuf, 0);
                             
       localBuf[0] = Buf;
       SBUtils.setLength(localBuf, Size);
       Buf = localBuf[0];                             
      } 
      
      { 
       byte[][] localBuf = new byte[1][];
       system.fpc_initialize_array_dynarr(localBuf, 0);
                             
       localBuf[0] = Buf;
       int[] SizeRef = new int[]{Size };
       Cert.saveToBuffer( localBuf,  SizeRef);
       Size = (int)SizeRef[0];
       Buf = localBuf[0];                             
      } 
      
     byte[]  Hash = new byte[0];
     // No crypto provider is passed; HF is freed in finally even when update or finish throws.
     TElHashFunction HF = new TElHashFunction((int)FHashAlgorithm, (TElCustomCryptoProvider)null);
     try { 
      HF.update((byte[]) Buf,  0, Size);
      Hash = HF.finish();
     } 

     finally {
     { 
      Object[] localHF = new Object[]{HF };
      SBUtils.freeAndNil( localHF);
      HF = (TElHashFunction)localHF[0];
     } 
     }
     
    { 
     byte[][] localBuf = new byte[1][];
     system.fpc_initialize_array_dynarr(localBuf, 0);
                           
     localBuf[0] = Buf;
     SBUtils.releaseArray(localBuf);
     Buf = localBuf[0];                           
    } 
    
      result  = false;
    i = 0;
     // Linear scan that stops at the first stored hash equal to the computed digest under
     // compareMem.
     while ( i < getCertHashesCount()) { 
      if ( SBUtils.compareMem(getCertHashes(i),  Hash)) {
       result  = true;
       break ;
      } 
       
      i++;
     } 
      
    { 
     byte[][] localHash = new byte[1][];
     system.fpc_initialize_array_dynarr(localHash, 0);
                           
     localHash[0] = Hash;
     SBUtils.releaseArray(localHash);
     Hash = localHash[0];                           
    } 
    
    return result;
  } 
  
  /**
   * Same flow as certPresent, but the CRL's encoding is looked up among the revocation-info
   * hashes. saveToBuffer here takes the array itself, so the first call with an empty array yields
   * the size and the second writes into the array grown to it.
   */
  public final boolean crlPresent(TElCertificateRevocationList Crl){
    int i = 0;
    boolean result = false;
    byte[]  Buf = new byte[0];
      int Size = 0;
       
      { 
       int[] SizeRef = new int[]{Size };
       Crl.saveToBuffer((byte[]) Buf, SizeRef);
       Size = (int)SizeRef[0];
      } 
      
      { 
       byte[][] localBuf = new byte[1][];
       system.fpc_initialize_array_dynarr(localBuf, 0);
                             
       localBuf[0] = Buf;
       SBUtils.setLength(localBuf, Size);
       Buf = localBuf[0];                             
      } 
      
      { 
       int[] SizeRef = new int[]{Size };
       Crl.saveToBuffer((byte[]) Buf, SizeRef);
       Size = (int)SizeRef[0];
      } 
      
     byte[]  Hash = new byte[0];
     TElHashFunction HF = new TElHashFunction((int)FHashAlgorithm, (TElCustomCryptoProvider)null);
     try { 
      HF.update((byte[]) Buf,  0, Size);
      Hash = HF.finish();
     } 

     finally {
     { 
      Object[] localHF = new Object[]{HF };
      SBUtils.freeAndNil( localHF);
      HF = (TElHashFunction)localHF[0];
     } 
     }
     
    { 
     byte[][] localBuf = new byte[1][];
     system.fpc_initialize_array_dynarr(localBuf, 0);
                           
     localBuf[0] = Buf;
     SBUtils.releaseArray(localBuf);
     Buf = localBuf[0];                           
    } 
    
      result  = false;
    i = 0;
     while ( i < getRevInfoHashesCount()) { 
      if ( SBUtils.compareMem(getRevInfoHashes(i),  Hash)) {
       result  = true;
       break ;
      } 
       
      i++;
     } 
      
    { 
     byte[][] localHash = new byte[1][];
     system.fpc_initialize_array_dynarr(localHash, 0);
                           
     localHash[0] = Hash;
     SBUtils.releaseArray(localHash);
     Hash = localHash[0];                           
    } 
    
    return result;
  } 
  
  /**
   * Wraps the response before hashing: a [1] element holding the OCSP response OID and then,
   * headerless, the response's own encoding. The DER of that whole wrapper is hashed with
   * FHashAlgorithm and searched among the revocation-info hashes, the same list crlPresent uses,
   * so a response matches only if the index holds the hash of this wrapped form.
   */
  public final boolean ocspResponsePresent(TElOCSPResponse OcspResponse){
    boolean result = false;
    byte[]  CBuf = new byte[0];
      int CSize = 0;
      TElASN1ConstrainedTag CTag = new TElASN1ConstrainedTag();
     try { 
       TElASN1SimpleTag STag;
       TElASN1SimpleTag SCntTag;
       // [1] constructed: OCSP response OID followed by the encoded response
       CTag.setTagId((byte)161);
       STag = (TElASN1SimpleTag)CTag.getField(CTag.addField( false));
       STag.setTagId((byte)6 /*OBJECT_IDENTIFIER_TAG*/);
       STag.setContent( TByteArrayConst.assign(SBOCSPCommon.SB_OID_OCSP_RESPONSE));
       SCntTag = (TElASN1SimpleTag)CTag.getField(CTag.addField( false));
       // With no header written, the content set below goes out as is, so the response's bytes
       // follow the OID directly inside the wrapper.
       SCntTag.setWriteHeader( false);
       { 
        int[] CSizeRef = new int[]{CSize };
        // Two-pass save: the first call with an empty buffer gives the size, the second fills the
        // grown buffer, and the following setLength keeps just the bytes written.
        OcspResponse.save((byte[])  CBuf,  0, CSizeRef);
        CSize = (int)CSizeRef[0];
       } 
       
       { 
        byte[][] localCBuf = new byte[1][];
        system.fpc_initialize_array_dynarr(localCBuf, 0);
                              
        localCBuf[0] = CBuf;
        SBUtils.setLength(localCBuf, CSize);
        CBuf = localCBuf[0];                             
       } 
       
       { 
        int[] CSizeRef = new int[]{CSize };
        OcspResponse.save((byte[])  CBuf,  0, CSizeRef);
        CSize = (int)CSizeRef[0];
       } 
       
       { 
        byte[][] localCBuf = new byte[1][];
        system.fpc_initialize_array_dynarr(localCBuf, 0);
                              
        localCBuf[0] = CBuf;
        SBUtils.setLength(localCBuf, CSize);
        CBuf = localCBuf[0];                             
       } 
       
      SCntTag.setContent((byte[]) CBuf);
       
      { 
       byte[][] localCBuf = new byte[1][];
       system.fpc_initialize_array_dynarr(localCBuf, 0);
                             
       localCBuf[0] = CBuf;
       SBUtils.releaseArray(localCBuf);
       CBuf = localCBuf[0];                           
      } 
      
      // CBuf was released above and CSize is reset to match before the wrapper is sized.
      CSize = 0;
       
      { 
       byte[][] localCBuf = new byte[1][];
       system.fpc_initialize_array_dynarr(localCBuf, 0);
                             
       localCBuf[0] = CBuf;
       int[] CSizeRef = new int[]{CSize };
       // Same two-pass sizing for the whole wrapper; the final setLength trims CBuf to the written
       // length before hashing.
       CTag.saveToBuffer( localCBuf,  CSizeRef);
       CSize = (int)CSizeRef[0];
       CBuf = localCBuf[0];                             
      } 
      
      { 
       byte[][] localCBuf = new byte[1][];
       system.fpc_initialize_array_dynarr(localCBuf, 0);
                             
       localCBuf[0] = CBuf;
       SBUtils.setLength(localCBuf, CSize);
       CBuf = localCBuf[0];                             
      } 
      
      { 
       byte[][] localCBuf = new byte[1][];
       system.fpc_initialize_array_dynarr(localCBuf, 0);
                             
       localCBuf[0] = CBuf;
       int[] CSizeRef = new int[]{CSize };
       CTag.saveToBuffer( localCBuf,  CSizeRef);
       CSize = (int)CSizeRef[0];
       CBuf = localCBuf[0];                             
      } 
      
      { 
       byte[][] localCBuf = new byte[1][];
       system.fpc_initialize_array_dynarr(localCBuf, 0);
                             
       localCBuf[0] = CBuf;
       SBUtils.setLength(localCBuf, CSize);
       CBuf = localCBuf[0];                             
      } 
      
     } 

     finally {
     { 
      // CTag is freed before hashing; CBuf already holds its serialised bytes.
      Object[] localCTag = new Object[]{CTag };
      SBUtils.freeAndNil( localCTag);
      CTag = (TElASN1ConstrainedTag)localCTag[0];
     } 
     }
     
     byte[]  Hash = new byte[0];
     TElHashFunction HF = new TElHashFunction((int)FHashAlgorithm, (TElCustomCryptoProvider)null);
     try { 
      HF.update((byte[]) CBuf,  0, CSize);
      Hash = HF.finish();
     } 

     finally {
     { 
      Object[] localHF = new Object[]{HF };
      SBUtils.freeAndNil( localHF);
      HF = (TElHashFunction)localHF[0];
     } 
     }
     
    { 
     byte[][] localCBuf = new byte[1][];
     system.fpc_initialize_array_dynarr(localCBuf, 0);
                           
     localCBuf[0] = CBuf;
     SBUtils.releaseArray(localCBuf);
     CBuf = localCBuf[0];                           
    } 
    
      result  = false;
    int i = 0;
     // Matches against the revocation-info hashes, with no separate list for OCSP responses.
     while ( i < getRevInfoHashesCount()) { 
      if ( SBUtils.compareMem(getRevInfoHashes(i),  Hash)) {
       result  = true;
       break ;
      } 
       
      i++;
     } 
      
    { 
     byte[][] localHash = new byte[1][];
     system.fpc_initialize_array_dynarr(localHash, 0);
                           
     localHash[0] = Hash;
     SBUtils.releaseArray(localHash);
     Hash = localHash[0];                           
    } 
    
    return result;
  } 
  
  public final byte[] getAttributeHashes(int i){
    return getAttributeHash(i);
  }
  public final byte[] getCertHashes(int i){
    return getCertHash(i);
  }
  public int getHashAlgorithm(){
    return FHashAlgorithm;
  }
  public final byte[] getRevInfoHashes(int i){
    return getRevInfoHash(i);
  }
  public static void fpc_init_typed_consts_helper() {
  }
  /**
   * Creates the three lists; FHashAlgorithm stays at 32767 until load sets it from the attribute
   * or to the default.
   */
  public TElATSHashIndexProcessor() { super(); 
      FHashAlgorithm = 32767;
      FCertHashes = new ArrayList();
      FRevInfoHashes = new ArrayList();
      FAttrHashes = new ArrayList();
  } 
  
    protected int FHashAlgorithm = 32767;
  
    /**
     * Owns the certificate TElCMSHash entries; clear frees the entries and Destroy frees the list.
     */
    protected ArrayList FCertHashes;
  
    /**
     * Owns the revocation-info entries, searched by both crlPresent and ocspResponsePresent.
     */
    protected ArrayList FRevInfoHashes;
  
    /**
     * Owns the attribute entries, read only through getAttributeHashes.
     */
    protected ArrayList FAttrHashes;
  
  
 static 
{
{
fpc_init_typed_consts_helper();
}
}
 

}
