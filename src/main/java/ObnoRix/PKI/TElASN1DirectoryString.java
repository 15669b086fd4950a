/*
 * Converts a text value to and from a DER-encoded ASN.1 directory string whose tag follows the
 * selected encoding. encode maps FEncoding to a string tag and writes a primitive whose bytes come
 * from the matching conversion. decode(byte[]) reads one primitive, converts its content by tag
 * and sets FEncoding from that same tag, so an encode then decode keeps both value and encoding
 * for the five supported tags. decode(TElASN1SimpleTag) serialises the tag and passes the bytes to
 * decode(byte[]).
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1SimpleTag;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElASN1DirectoryString extends TObject {
    /**
     * Returns an empty array if FEncoding has an ordinal outside 0..4, because TagID then stays 0
     * and the second switch has no case for it. Example: dseUTF8String maps to tag 12, so the
     * value is written as UTF-8 bytes under tag 12.
     */
    protected final byte[] encode() {
      short TagID = (short)0;
      byte[]  result = new byte[0];
      // maps the encoding ordinal to the ASN.1 string tag
      switch (FEncoding .fpcOrdinal())
      { 
       
        case 0 /*dseTeletexString*/: 
         
         { 
          TagID = (short)20 /*TeletexString*/;
           
         } 
        break ;
       
        case 1 /*dsePrintableString*/: 
         
         { 
          TagID = (short)19 /*PrintableString*/;
           
         } 
        break ;
       
        case 2 /*dseUniversalString*/: 
         
         { 
          TagID = (short)28 /*UniversalString*/;
           
         } 
        break ;
       
        case 3 /*dseUTF8String*/: 
         
         { 
          TagID = (short)12 /*UTF8String*/;
           
         } 
        break ;
       
        case 4 /*dseBMPString*/: 
         
         { 
          TagID = (short)30 /*BMPString*/;
           
         } 
        break ;
      } 
       
      switch (TagID)
      { 
       
        // PrintableString and TeletexString take the string's bytes as they are, UTF8String goes
        // through UTF-8, and UniversalString and BMPString share the UTF-16 helper; decode mirrors
        // these three groups.
        case 19 /*PrintableString*/: 
        case 20 /*TeletexString*/: 
         
         { 
          result = SBASN1.writePrimitive((byte)TagID, SBUtils.bytesOfString(FValue));
           
         } 
        break ;
       
        case 12 /*UTF8String*/: 
         
         { 
          result = SBASN1.writePrimitive((byte)TagID, SBStrUtils.strToUTF8(FValue));
           
         } 
        break ;
       
        case 28 /*UniversalString*/: 
        case 30 /*BMPString*/: 
         
         { 
          result = SBASN1.writePrimitive((byte)TagID, SBUtils.getBytesUTF16Str(FValue));
           
         } 
        break ;
      } 
       
      return result;
       
    } 
    
    /**
     * Value must hold one ASN.1 primitive; asn1ReadSimpleValue returns its content and reports the
     * tag through a one-element array. An unlisted tag is read as raw bytes and marked
     * PrintableString, so encoding it again writes tag 19 instead of the tag it came with.
     */
    protected final  void decode(byte[]  Value) throws  EElUnicodeError {
      byte[]  Decoded = new byte[0];
     try { 
       int TagID = 0;
       
      { 
       int[] TagIDRef = new int[]{TagID };
       Decoded = SBASN1Tree.asn1ReadSimpleValue((byte[]) Value,  TagIDRef);
       TagID = TagIDRef[0];
      }
      switch (TagID)
      { 
       
        case 12 /*UTF8String*/: 
         
         { 
          FValue = SBStrUtils.utf8ToStr(Decoded);
           
         } 
        break ;
       
        case 28 /*UniversalString*/: 
        case 30 /*BMPString*/: 
         
         { 
          FValue = SBUtils.getStringUTF16(Decoded, 0, Decoded != null ? Decoded.length : 0);
           
         } 
        break ;
        default: 
         
         { 
          FValue = SBUtils.stringOfBytes((byte[]) Decoded);
           
         } 
        break ;
      } 
       
      // FEncoding is set only after FValue, so a conversion error thrown above leaves both FValue
      // and FEncoding unchanged.
      switch (TagID)
      { 
       
        case 19 /*PrintableString*/: 
         
         { 
          FEncoding = TSBASN1DirectoryStringEncoding.dsePrintableString;
           
         } 
        break ;
       
        case 20 /*TeletexString*/: 
         
         { 
          FEncoding = TSBASN1DirectoryStringEncoding.dseTeletexString;
           
         } 
        break ;
       
        case 28 /*UniversalString*/: 
         
         { 
          FEncoding = TSBASN1DirectoryStringEncoding.dseUniversalString;
           
         } 
        break ;
       
        case 12 /*UTF8String*/: 
         
         { 
          FEncoding = TSBASN1DirectoryStringEncoding.dseUTF8String;
           
         } 
        break ;
       
        case 30 /*BMPString*/: 
         
         { 
          FEncoding = TSBASN1DirectoryStringEncoding.dseBMPString;
           
         } 
        break ;
        default: 
         
         { 
          FEncoding = TSBASN1DirectoryStringEncoding.dsePrintableString;
           
         } 
        break ;
      } 
       
     } 

     finally {
     { 
      // Decoded goes to releaseArray whether or not the conversion throws.
      byte[][] localDecoded = new byte[1][];
      system.fpc_initialize_array_dynarr(localDecoded, 0);
                            
      localDecoded[0] = Decoded;
      SBUtils.releaseArray(localDecoded);
      Decoded = localDecoded[0];                           
     } 
     }
     
    } 
    
    /**
     * Serialises Tag with two saveToBuffer calls: the first, on an empty buffer, reports the
     * needed size in Sz; the buffer is grown to it, and the second call fills it.
     */
    protected final  void decode(TElASN1SimpleTag Tag) throws  EElUnicodeError {
     byte[]  Buf = new byte[0];
      int Sz = 0;
       
      { 
       byte[][] localBuf = new byte[1][];
       system.fpc_initialize_array_dynarr(localBuf, 0);
                             
       localBuf[0] = Buf;
       int[] SzRef = new int[]{Sz };
       Tag.saveToBuffer( localBuf,  SzRef);
       Sz = (int)SzRef[0];
       Buf = localBuf[0];                             
      } 
      
      { 
       byte[][] localBuf = new byte[1][];
       system.fpc_initialize_array_dynarr(localBuf, 0);
                             
       localBuf[0] = Buf;
       SBUtils.setLength(localBuf, Sz);
       Buf = localBuf[0];                             
      } 
      
      { 
       byte[][] localBuf = new byte[1][];
       system.fpc_initialize_array_dynarr(localBuf, 0);
                             
       localBuf[0] = Buf;
       int[] SzRef = new int[]{Sz };
       Tag.saveToBuffer( localBuf,  SzRef);
       Sz = (int)SzRef[0];
       Buf = localBuf[0];                             
      } 
      
      { 
       byte[][] localBuf = new byte[1][];
       system.fpc_initialize_array_dynarr(localBuf, 0);
                             
       localBuf[0] = Buf;
       // Makes Buf's length match the size the second call reports before it is decoded.
       SBUtils.setLength(localBuf, Sz);
       Buf = localBuf[0];                             
      } 
      
      decode((byte[]) Buf);
      { 
       byte[][] localBuf = new byte[1][];
       system.fpc_initialize_array_dynarr(localBuf, 0);
                             
       localBuf[0] = Buf;
       // Buf is released only after decode has turned its content into FValue.
       SBUtils.releaseArray(localBuf);
       Buf = localBuf[0];                             
      } 
      
    } 
    
  public TElASN1DirectoryString() { super(); } 
  
    /**
     * A new instance encodes as PrintableString until setEncoding or decode changes it.
     */
    protected TSBASN1DirectoryStringEncoding FEncoding = TSBASN1DirectoryStringEncoding.dsePrintableString;
  
    /**
     * Stays null until setValue or decode assigns it.
     */
    protected String FValue;
  
  
  public TSBASN1DirectoryStringEncoding getEncoding(){
    return FEncoding;
  }
  public String getValue(){
    return FValue;
  }
  public void setEncoding(TSBASN1DirectoryStringEncoding value){
    this.FEncoding =  value;
  }
  public void setValue(String value){
    this.FValue =  value;
  }
  static 
{
{
fpc_init_typed_consts_helper();
}
}
 
 public static void fpc_init_typed_consts_helper() {
 }
  }
