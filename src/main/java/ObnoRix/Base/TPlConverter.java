/*
 * Converts text between a source and a destination charset by way of Unicode code points. The
 * string and Unicode entry points wrap their input and output in pooled streams and call the
 * stream convert. That method asks the source charset for one code point at a time, hands it to
 * the destination charset, and flushes the output buffer to the destination stream after each
 * character. The source charset reads through fInBuffer and the destination writes into
 * fOutBuffer; both are bound in the constructor and kept when a charset is replaced. The isConvert
 * methods force option bit 4 and turn a conversion error into false.
 */
package ObnoRix.Base;

import java.io.UnsupportedEncodingException;
import java.util.EnumSet;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

public class TPlConverter extends  org.freepascal.rtl.TObject {
  /**
   * Records whether the current line has been begun or ended; it persists between calls, so line
   * begin and end are written once per line.
   */
  EnumSet<TPlConverterLineState> fLineStates;
  IPlConvBuffer fInBuffer;
  IPlConvBuffer fOutBuffer;
  IPlCharset fSrc;
  IPlCharset fDst;
  

  /**
   * A null or empty Source gives a zero-length Dest. When both sides are the same charset object,
   * the bytes are copied unchanged. Otherwise they pass through the stream convert with no
   * character limit.
   */
  public final void convert(AnsistringClass Source,
                            final AnsistringClass[] Dest, final short Options)
    throws ObnoRix.Base.EPlConvError, ObnoRix.Base.EObnoRixError {
 
  Dest[0] = null;
  if ((Source == null ? 0 : Source.length()) == 0) {
      AnsistringClass[] P1 = new AnsistringClass[1];
      system.fpc_initialize_array_ansistring(P1, 0);
      P1[0] = Dest[0];
      SBUtils.setLength(P1, 0);
      Dest[0] = P1[0];
    }
  else {
      if (fDst != fSrc) {
        {
          // Streams come from a shared pool and go back in the finally block even when conversion
          // throws.
          TPlAnsiStringStream lSrcAnsi = SBChSConv.getAnsiStringStreamPool().acquireStream();
          lSrcAnsi.setData(Source);
          TPlAnsiStringStream lDstAnsi = SBChSConv.getAnsiStringStreamPool().acquireStream();
          try { 
            this.convert(lSrcAnsi, lDstAnsi, Options, 0);
            Dest[0] = SBUtils.ansiStringOfBytes(lDstAnsi.fData);
            lDstAnsi.clear();
          } finally {
            SBChSConv.getAnsiStringStreamPool().releaseStream(lDstAnsi);
            SBChSConv.getAnsiStringStreamPool().releaseStream(lSrcAnsi);
          }
        }
      }
      else {
        AnsistringClass[] P1 = new AnsistringClass[1];
        system.fpc_initialize_array_ansistring(P1, 0);
        P1[0] = Dest[0];
        SBUtils.setLength(P1, (Source == null ? 0 : Source.length()));
        Dest[0] = P1[0];
        AnsistringClass[] P2 = new AnsistringClass[1];
        system.fpc_initialize_array_ansistring(P2, 0);
        P2[0] = Dest[0];
        SBUtils.sbMove(Source, 0, P2, 0, (Source == null ? 0 : Source.length()));
        Dest[0] = P2[0];
      }
    }
  }
  
  /**
   * The option bits are used as follows: bit 1 keeps charset state and rewinds the input buffer
   * instead of resetting; bit 2 suppresses the default character on failures; bit 4 throws
   * EPlConvError; bit 8 forces a file header; bit 16 begins a line first; bit 32 ends a line after
   * the loop. The method returns without writing if either stream is null or no input remains
   * after the current position.
   */
  public final void convert(final TElStream Source, final TElStream Dest,
                            short Options, int MaxChars) throws EPlConvError, EObnoRixError {
  
    if (Source == null || Dest == null)
      return;
      
    if (Source.getLength() == 0)
      return;
      
      long position0 = Source.getPosition(); 
      
    if (Source.getLength() - position0 == 0)
      return;
    
    // A MaxChars of 0 means no limit.
    if (MaxChars == 0)
      MaxChars = Integer.MAX_VALUE;
      
    int CharsConverted = 0;
    
    if ((short) (Options & 1) == 0) {
      fSrc.reset();
      fDst.reset();
    } else
      fInBuffer.restart();
    // A header is also written when the destination is a file stream still at position 0.
    if (((short) (Options & 8) != 0) ||
        (Dest instanceof TElFileStream && Dest.getPosition() == 0))
      fDst.writeFileHeader();
    if ((short) (Options & 16) != 0) {
      fDst.writeLineBegin();
      system.fpc_enumset_copy(EnumSet.of(TPlConverterLineState.lsStarted), fLineStates);
    }
    boolean Exists;
    int Char;
    int Done;
    for(;;) {
      int[] P1 = new int[1];
      int Converted = fSrc.convertToUCS(Source, P1);
      Char = P1[0];
      // Converted 0 together with 65533, the Unicode replacement character U+FFFD, means the
      // source could not decode. One raw byte is then taken instead, and its absence ends the
      // loop.
      if (Converted == 0 && Char == 65533) {
        Exists = false;
        boolean[] P2 = new boolean[] {Exists};
        Char = (fInBuffer.getByte(Source, P2) & 255);
        Exists = P2[0];
        if (!Exists)
          break;
          if ((short) (Options & 4) != 0) {
            if (Char == 65533)
              throw new EPlConvError(false, fSrc, "Illegal character");
            else
              throw new EPlConvError(true, fDst, "Illegal character");
        }
        
        // Without bit 2, the raw byte becomes one default character and the loop moves on. With
        // bit 2, the raw byte value falls through and is handled as a code point, e.g. byte 0xE9
        // becomes 233.
        if ((short) (Options & 2) == 0) {
          fDst.writeDefaultChar();
          fInBuffer.clear(true);
          fOutBuffer.flush(Dest);
          if (MaxChars <= ++CharsConverted)
            break;
          else
            continue;
        }
      }
      // CR or LF ends the current line once, and any other character starts a line once, so a CR
      // LF pair writes a single line end.
      if ((Char == 13) || (Char == 10)) {
        if (!fLineStates.contains(TPlConverterLineState.lsFinished)) {
          fDst.writeLineEnd();
          system.fpc_enumset_copy(EnumSet.of(TPlConverterLineState.lsFinished), fLineStates);
        }
      } else
        if (!fLineStates.contains(TPlConverterLineState.lsStarted)) {
          fDst.writeLineBegin();
          system.fpc_enumset_copy(EnumSet.of(TPlConverterLineState.lsStarted), fLineStates);
        }
      // 65533 marks an undecodable character (Done -1), and 65535 writes nothing and counts as
      // done. Any other value goes to the destination, and a negative result from it is handled as
      // an illegal character.
      if (Char != 65533) {
          if (Char != 65535)  
            Done = fDst.convertFromUCS(Char);
          else
            Done = 0;
      }
      else
        Done = -1;
      if (Done < 0) {
        if ((short) (Options & 4) != 0) {
          if (Char == 65533)
            throw new EPlConvError(false, fSrc, "Illegal character");
          else
            throw new EPlConvError(true, fDst, "Illegal character");
        } else if ((short) (Options & 2) == 0)
        fDst.writeDefaultChar();
      }
      // clear(true) drops the consumed input but keeps any bytes the source read ahead. Flushing
      // after each character lets MaxChars stop the output at an exact count.
      fInBuffer.clear(true);
      fOutBuffer.flush(Dest);
      if (MaxChars <= ++CharsConverted)
        break;
    }
    // Reached only after the loop breaks; bit 32 closes the line and flushes it.
    if ((short) (Options & 32) == 0)
      return;
    fDst.writeLineEnd();
    system.fpc_enumset_copy(EnumSet.of(TPlConverterLineState.lsFinished), fLineStates);
    fOutBuffer.flush(Dest);   
  }

  /**
   * Catches only EPlConvError, so other errors still propagate; Dest stays null when conversion
   * fails.
   */
  public final boolean isConvert(AnsistringClass Source, AnsistringClass[] Dest, short Options) throws EObnoRixError {
    boolean result;
    Dest[0] = null;
    result = false;
    try { 
      convert(Source, Dest, (short) (Options | 4));
      result = true;
    } catch (final EPlConvError RE) {
      result = false;
    }
    return result;
  }

  /**
   * Bytes written to Dest before a failure stay there, since output is flushed per character.
   */
  public final boolean isConvert(TElStream Source, TElStream Dest, short Options, int MaxChars)
      throws EObnoRixError {
    boolean result = false;
    try { 
      convert(Source, Dest, (short) (Options | 4), MaxChars);
      result = true;
    } catch (EPlConvError e) {
      result = false;
    }
    return result;
  }

  /**
   * Feeds Source through a pooled wide-string stream into the converter and returns the produced
   * bytes; both streams go back to their pools in finally.
   */
  public final void convertFromUnicode(final String Source,
                                       final AnsistringClass[] Dest, final short Options)
      throws EPlConvError, EObnoRixError, UnsupportedEncodingException {
                                         
    Dest[0] = null;
    TPlWideStringStream lSrcWide = SBChSConv.getWideStringStreamPool().acquireStream();
    lSrcWide.setData(Source);
    TPlAnsiStringStream lDstAnsi = SBChSConv.getAnsiStringStreamPool().acquireStream();
    lDstAnsi.clear();

    try { 
      convert(lSrcWide, lDstAnsi, Options, 0);
      Dest[0] = SBUtils.ansiStringOfBytes(lDstAnsi.fData);
      lDstAnsi.clear();
    } finally {
      SBChSConv.getAnsiStringStreamPool().releaseStream(lDstAnsi);
      SBChSConv.getWideStringStreamPool().releaseStream(lSrcWide);
    }
  }

  /**
   * Bytes go in through a pooled ansi stream, and the wide-string output becomes Dest.
   */
  public final void convertToUnicode(final AnsistringClass Source,
                                     final String[] Dest, final short Options)
      throws EPlConvError, EObnoRixError {
    
    Dest[0] = null;
    TPlAnsiStringStream lSrcAnsi = SBChSConv.getAnsiStringStreamPool().acquireStream();
    lSrcAnsi.setData(Source);
    TPlWideStringStream lDstWide = SBChSConv.getWideStringStreamPool().acquireStream();
    lDstWide.clear();

    try { 
      convert(lSrcAnsi, lDstWide, Options, 0);
      Dest[0] = SBUtils.wideStringOf(lDstWide.fData);
      lDstWide.clear();
    } finally {
      SBChSConv.getAnsiStringStreamPool().releaseStream(lSrcAnsi);
      SBChSConv.getWideStringStreamPool().releaseStream(lDstWide);
    }
  }

  /**
   * Catches every Throwable, including the encoding exception, and leaves a zero-length Dest on
   * failure.
   */
  public final boolean isConvertFromUnicode(final String Source,
                                            final AnsistringClass[] Dest, final short Options) {
    boolean result;
    
    Dest[0] = null;
    result = false;
    try {
      convertFromUnicode(Source, Dest, (short) (Options | 4));
      result = true;
    } catch (final Throwable E) {
      AnsistringClass[] P1 = new AnsistringClass[1];
      system.fpc_initialize_array_ansistring(P1, 0);
      P1[0] = Dest[0];
      SBUtils.setLength(P1, 0);
      Dest[0] = P1[0]; result = false;
    }
    return result;
  }

  /**
   * On any failure Dest becomes an empty string rather than null.
   */
  public final boolean isConvertToUnicode(final AnsistringClass Source, final String[] Dest,
      final short Options) {

    Dest[0] = null;
    boolean result;
    try {
      Dest[0] = null;
      convertToUnicode(Source, Dest, (short) (Options | 4));
      result = true;
    } catch (final Throwable E) {
      Dest[0] = ""; result = false;
    }
    return result;
  }
 
  
  /**
   * Both sides use the system default charset name.
   */
  public TPlConverter() {
    this( SBChSConv.getSystemDefaultCharsetName(), 
          SBChSConv.getSystemDefaultCharsetName() );
  }

  public TPlConverter(final String SrcCharset, final String DstCharset) {
    // Java evaluates arguments left to right, so the source helper's initCharsets call runs before
    // the destination charset is created.
    this( 
         initAndCreateCharset(SrcCharset),  
          SBChSConv.createCharset(DstCharset) );
  }

  // Charsets must be initialized before the first one is created
  private static IPlCharset initAndCreateCharset(final String Charset) {
    SBChSConv.initCharsets();
    return SBChSConv.createCharset(Charset);
  }

  
  /**
   * Binds each charset to its own buffer; the stream convert relies on fSrc reading from fInBuffer
   * and fDst writing to fOutBuffer.
   */
  public TPlConverter(IPlCharset SrcCharset, IPlCharset DstCharset) {
    fLineStates =  EnumSet.noneOf(TPlConverterLineState.class);
    fInBuffer = new TPlConvBuffer();
    fOutBuffer = new TPlConvBuffer();
  
    fSrc = SrcCharset; fSrc.setBuffer(fInBuffer);
    fDst = DstCharset; fDst.setBuffer(fOutBuffer);
    system.fpc_enumset_copy(EnumSet.noneOf(TPlConverterLineState.class), fLineStates);
  }
  

  public void Destroy() {
    super.Destroy();
  }

  protected final String getDstName() {
    return fDst.getName();
  }

  protected final String getSrcName() {
    return fSrc.getName();
  }

  /**
   * The new charset takes over the existing output buffer, so its contents are kept.
   */
  protected final void setDstName(final String Value) {
    IPlCharset NewCharset = SBChSConv.createCharset(Value);
    NewCharset.setBuffer(fOutBuffer); fDst = NewCharset;
  }

  /**
   * The new charset reads from the existing input buffer, so buffered input bytes survive the
   * swap.
   */
  protected final void setSrcName(final String Value) {
    IPlCharset NewCharset = SBChSConv.createCharset(Value);
    NewCharset.setBuffer(fInBuffer); fSrc = NewCharset;
  }
  
  public static void fpc_init_typed_consts_helper () {
    
  }

  static {
    fpc_init_typed_consts_helper();
    // Runs once when the class loads, before any constructor.
    SBChSConv.initialize();
  }

  public IPlCharset getDstCharset()
  {
     return fDst ;
  }

  /**
   * property DstCharsetName: String;
   */
  public final String getDstCharsetName()
  {
    return getDstName() ;
  }

  public final void setDstCharsetName(
                final String Value)
  {
    setDstName(Value) ;
  }

  public IPlCharset getSrcCharset()
  {
     return fSrc ;
  }
  
  /**
   * property SrcCharsetName: String;
   */
  public final String getSrcCharsetName()
  {
      return getSrcName() ;
  }

  public final void setSrcCharsetName(
                final String Value)
  {
     setSrcName(Value) ;
  }

}
