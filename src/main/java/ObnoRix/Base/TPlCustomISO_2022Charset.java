/*
 * Converts between Unicode and an ISO 2022-style stateful byte encoding built from several
 * sub-charsets. Subclasses supply designation strings per charset, a group per charset, and
 * locking-shift and single-shift strings per group. FGroups records which charset is currently
 * designated into each group. Decoding first tries to match a designation, then a shift or single
 * shift, at the input position; otherwise it hands one character to FNextActive. Encoding picks a
 * charset that can convert the character, writes whatever designation and shift bytes are needed,
 * then appends that charset's output. writeLineBegin reseeds the groups and writeLineEnd shifts
 * back to group 0.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCustomISO_2022Charset extends TPlMixedCharset
{

  /**
   * Indexed by the group number from getCharsetGroup; each slot holds the charset currently
   * designated into that group. The capacity is fixed at 16, so group numbers must stay below 16.
   */
  protected TPlCharset[] FGroups = new TPlCharset [16];
  /**
   * Cached from getGroupsCount by the constructors. It bounds the clearing in initGroups and the
   * shift-string searches in the decoders.
   */
  protected int FGroupsCount;

  /**
   * Group the encoder is currently shifted into. It is -1 after a designation into a group that
   * has a shift or single-shift string, so convertFromUCS still has to emit that shift.
   */
  protected int FActiveGroup;
  /**
   * Index into FCharsets of the encoder's current charset, used to find its group when FActive is
   * reused.
   */
  protected int FActiveIndex;
  protected TPlCharset FActive;
  /**
   * Charset used for the next decoded character. It differs from FActive only after a single
   * shift, and is reset to FActive once that character is decoded.
   */
  protected TPlCharset FNextActive;

  static
  {
    fpc_init_typed_consts_helper();
  }


  protected byte[]
    getCharsetDesignationString( int Index )
  {
    // An empty designation marks a charset that needs no escape; initGroups seeds groups only from
    // such charsets.
    byte[] result = { };
    return result;
  }


  protected int
    getCharsetGroup( int Index )
  {
    int result = -1;
    SBChSConvBase.abstractError( this.getClass().getName(), "GetCharsetGroup" );
    return result;
  }


  protected int
    getGroupsCount()
  {
    // The base reports zero groups, so no shift sequences are searched unless a subclass overrides
    // this.
    int result = 0;
    return result;
  }


  protected byte[]
    getGroupShiftString( int GroupIndex )
  {
    byte[] result = { };
    SBChSConvBase.abstractError( this.getClass().getName(), "GetGroupShiftString" );
    return result;
  }


  protected byte[]
    getGroupSingleShiftString( int GroupIndex )
  {
    // An empty result means the group has no single shift, so convertFromUCS falls back to the
    // locking shift.
    byte[] result = { };
    return result;
  }




  /**
   * Clears the first FGroupsCount slots, then places each charset with an empty designation into
   * its group, unless an earlier one already took it. Charsets that need an escape enter FGroups
   * only when their designation is read or written. Example: charset 0 (group 0, empty
   * designation) and charset 1 (group 0, with escape) leave FGroups[0] holding charset 0.
   */
  protected final void initGroups()
  {
    int i;
    byte[] S = null;
    for( i = 0; i <= (FGroupsCount - 1); i ++ ) // Iterate
      FGroups[i] = null;
    for( i = 0; i < FCount; i ++ ) // Iterate
    {
      S = this.getCharsetDesignationString( i );
      if( ((null == S) ? 0 : S.length) == 0 )
        if( FGroups[this.getCharsetGroup( i )] == null )
          FGroups[this.getCharsetGroup( i )] = FCharsets[i];
    } // for
  }


  public void reset() throws EObnoRixError
  {
    // Decoding restarts from charset 0 with no pending single shift. FGroups and FActiveGroup are
    // left unchanged.
    super.reset();
    FActive = FCharsets[0];
    FNextActive = FActive;
  }


  public int writeLineBegin()
  {
    // Groups are reseeded so designations made on a previous line are not assumed on this one.
    initGroups();
    return super.writeLineBegin();
  }


  public int writeLineEnd() throws EObnoRixError
  {
    byte[] Str = new byte[0];
    // If the encoder is in another group, or at -1 with a shift still pending, it emits group 0's
    // shift so the line ends in group 0. Clearing FActive makes the next convertFromUCS search the
    // charsets again.
    if( FActiveGroup != 0 )
    {
      Str = this.getGroupShiftString( 0 );
      writeString( SBUtils.ansiStringOfBytes( Str ) );
      FActiveGroup = 0;
      FActiveIndex = 0;
      FActive = null;
    }
    int result = super.writeLineEnd();
    byte[][] StrRef = { Str };
    SBUtils.releaseArray( StrRef );
    return result;
  }


  public TPlCustomISO_2022Charset( boolean NoInit )
  {
    super( NoInit );
  }


  public TPlCustomISO_2022Charset()
  {
    // The group count must be set before initGroups, which clears slots up to it.
    FGroupsCount = getGroupsCount();
    initGroups();
    FActiveGroup = 0;
    // Matches FActive until convertFromUCS picks a charset.
    FActiveIndex = 0;
    FActive = FCharsets[0];
    FNextActive = FActive;
  }


  /**
   * FActiveGroup and FActiveIndex keep their default 0 here.
   */
  public TPlCustomISO_2022Charset( int Shift )
  {
    super( Shift );
    FGroupsCount = getGroupsCount();
    initGroups();
    FActive = FCharsets[0];
    FNextActive = FActive;
  }


  /**
   * Char is a one-element out parameter. The result is the number of bytes consumed. 0xFFFF means
   * only a control sequence was consumed, and no character was produced.
   */
  public int convertToUCS( TElStream Stream, int[] Char )
  {
    int result = 0;
    byte[] Str = new byte[0];
    Char[0] = 0;
    int iter = 0;
    // Default replacement character, kept only if nothing below sets Char.
    Char[0] = 0xFFFD;
    while( FCount > iter )
    {
      Str = getCharsetDesignationString( iter );
      if( getBuffer().checkString( Stream, SBUtils.ansiStringOfBytes( Str ), 0 ) )
      {
        // A matched designation records the charset in its group and makes it current for both
        // locking and next-character decoding.
        FGroups[getCharsetGroup( iter )] = FCharsets[iter];
        FActive = FCharsets[iter];
        FNextActive = FActive;
        Char[0] = 0xFFFF;
        result = ((null == Str) ? 0 : Str.length);
        break;
      } // if
      iter ++;
    } // while
    if( result == 0 )
    {
      for( iter = 0; iter < FGroupsCount; iter ++ ) // Iterate
      {
        Str = getGroupShiftString( iter );
        if( getBuffer().checkString( Stream, SBUtils.ansiStringOfBytes( Str ), 0 ) )
        {
          Char[0] = 0xFFFF;
          // A locking shift switches decoding to the group's charset until the next shift. A
          // single shift below sets only FNextActive, so it affects just one following character.
          FActive = FGroups[iter];
          FNextActive = FActive;
          result  = ((null == Str) ? 0 : Str.length);
          break;
        } // if
        else
        {
          Str = getGroupSingleShiftString( iter );
          if( getBuffer().checkString( Stream, SBUtils.ansiStringOfBytes( Str ), 0 ) )
          {
            Char[0] = 0xFFFF;
            FNextActive = FGroups[iter];
            result = ((null == Str) ? 0 : Str.length);
            break;
          } // if
        }
      } // for
    }
    if( result == 0 )
    {
      int[] SBTemp1;
      SBTemp1 = new int[1];
      // No control sequence matched, so one character is decoded by FNextActive.
      result = FNextActive.convertToUCS( Stream, SBTemp1 );
      Char[0] = SBTemp1[0];
      // This ends a single shift. Example: FActive is A and a single shift selects B; the next
      // call decodes one character with B, then FNextActive returns to A.
      if( FActive != FNextActive )
      {
        FNextActive = FActive;
      }
    }
    byte[][] StrRef = { Str };
    SBUtils.releaseArray( StrRef );
    return result;
  }


  /**
   * Returns the total bytes written (designation, shift and character bytes), or -1 when no
   * charset can convert Char.
   */
  public int convertFromUCS( int Char ) throws EObnoRixError
  {
    int result = 0;
    byte[] Str = new byte[0];
    byte[] SingleStr = new byte[0];
    TPlCharset Act = null;
    int I = 0;
    int G = FActiveGroup;
    I = FActiveIndex;
    // Keeps the current charset when it can convert Char, which avoids escapes; otherwise it takes
    // the first charset in FCharsets order that can.
    if( (FActive == null) || (! FActive.canConvert( Char )) )
    {
      I = 0;
      Act = null;
      while( FCount > I ) // while-do
      {
        if( FCharsets[I].canConvert( Char ) )
        {
          G = getCharsetGroup( I );
          Act = FCharsets[I];
          break;
        }
        I ++;
      } // while
    }
    else
    {
      Act = FActive;
      G = getCharsetGroup( I );
    }
    if( Act == null )
      result = -1;
    else
    {
      result = 0;
      // The chosen charset is not designated into its group yet, so its designation is written
      // first.
      if( FGroups[G] != Act )
      {
        Str = getCharsetDesignationString( I );
        writeString( SBUtils.ansiStringOfBytes( Str ) );
        FActive = Act;
        byte[] GroupShiftStringRef = getGroupShiftString( G );
        // When the group has neither a shift nor a single-shift string, the designation alone
        // invokes it. Otherwise -1 forces the shift step below.
        if( ((null == GroupShiftStringRef) ? 0 : GroupShiftStringRef.length) == 0 )
        {
          byte[] GroupSingleShiftStringRef = getGroupSingleShiftString( G );
          if( ((null == GroupSingleShiftStringRef) ? 0 : GroupSingleShiftStringRef.length) == 0 )
          {
            FActiveGroup = G;
          }
          else
          {
            FActiveGroup = -1;
          }
        }
        else
        {
          FActiveGroup = -1;
        }
        FActiveIndex = I;
        FGroups[G] = Act;
        result = result + ((null == Str) ? 0 : Str.length);
      }
      // Invokes the group if it is not current. A locking shift is used when one exists, or when
      // there is no single shift either. Otherwise a single shift is written, which leaves
      // FActiveGroup unchanged, so each later character of that group repeats it. Example: a group
      // with only single shift SS encodes two characters as SS c1 SS c2.
      if( FActiveGroup != G )
      {
        SingleStr = getGroupSingleShiftString( G );
        Str = getGroupShiftString( G );
        if( (((null == Str) ? 0 : Str.length) != 0) || (((null == SingleStr) ? 0 : SingleStr.length) <= 0) )
        {
          writeString( SBUtils.ansiStringOfBytes( Str ) );
          FActive = Act;
          FActiveGroup = G;
          FActiveIndex = I;
          FGroups[G] = Act;
          result = result + ((null == Str) ? 0 : Str.length);
        } // if
        else
        {
          writeString( SBUtils.ansiStringOfBytes( SingleStr ) );
          result += ((null == SingleStr) ? 0 : SingleStr.length);
        }
      }
      result = result + Act.convertFromUCS( Char );
    }
    byte[][] StrRef = { Str };
    byte[][] SingleStrRef = { SingleStr };
    SBUtils.releaseArrays( StrRef, SingleStrRef );
    return result;
  }


  // True when Buffer holds the non-empty Str starting at Offset
  private static boolean checkString( byte[] Buffer, int Offset, byte[] Str )
  {
    int Len = (null == Str) ? 0 : Str.length;
    // An empty sequence never matches, so a charset or group without an escape is never selected
    // by a zero-length match.
    if( Len == 0 )
      return false;
    int I = 0;
    while( (I < Len) && (Buffer[Offset + I] == Str[I]) )
      I ++;
    return I == Len;
  }


  /**
   * Works like convertToUCS but over Buffer from Offset with Count bytes available. A sequence
   * longer than Count is not tried, so those bytes go to the sub-charset instead.
   */
  public int convertBufferToUCS( byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char )
  {
    int result = 0;
    int I = 0;
    byte[] Str = new byte[0];

    Char[0] = 0;
    I = 0;
    Char[0] = 0xFFFD;

    while( FCount > I )
    {
      Str = getCharsetDesignationString( I );
      // Designations longer than the bytes available are skipped before comparing.
      if( ((null == Str) ? 0 : Str.length) <= Count )
      {
        if( checkString( Buffer, Offset, Str ) )
        {
          FGroups[getCharsetGroup( I )] = FCharsets[I];
          FActive = FCharsets[I];
          FNextActive = FActive;
          Char[0] = 0xFFFF;
          result = ((null == Str) ? 0 : Str.length);
          break;
        }
      }
      I ++;
    } // while
    if( result == 0 )
    {
      I = 0;

      while( I < FGroupsCount )
      {
        Str = getGroupShiftString( I );
        if( (((null == Str) ? 0 : Str.length) <= Count) && checkString( Buffer, Offset, Str ) )
        {
          Char[0] = 0xFFFF;
          FActive = FGroups[I];
          FNextActive = FActive;
          result = ((null == Str) ? 0 : Str.length);
          break;
        }
        else
        {
          Str = getGroupSingleShiftString( I );
          if( ((null == Str) ? 0 : Str.length) <= Count )
          {
            if( checkString( Buffer, Offset, Str ) )
            {
              Char[0] = 0xFFFF;
              FNextActive = FGroups[I];
              result = ((null == Str) ? 0 : Str.length);
              break;
            }
          }
        }
        I ++;
      } // while
    }
    if( result == 0 )
    {
      int[] SBTemp1;
      SBTemp1 = new int[1];
      // IsLastChunk is passed through so the sub-charset decides how to treat an incomplete
      // character.
      result = FNextActive.convertBufferToUCS( Buffer, Offset, Count, IsLastChunk, SBTemp1 );
      Char[0] = SBTemp1[0];
      if( FActive != FNextActive )
      {
        FNextActive = FActive;
      }
    }
    byte[][] StrRef = { Str };
    SBUtils.releaseArray( StrRef );
    return result;
  }


  protected static boolean allowSerializationData( Class<?> c )
  {
    return TPlMixedCharset.allowSerializationData( c );
  }


  protected static boolean allowSerializationData__fpcvirtualclassmethod__( Class<?> c )
  {
    return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__( c );
  }


  /**
   * Binds a proc var to c's create__fpcvirtualclassmethod__ taking a Class, and invokes it, so the
   * factory chosen depends on c. The two overloads below do the same with Shift and NoInit.
   */
  public static TPlCustomISO_2022Charset create( Class<?> c )
  {
    CreateProcVar pv = new CreateProcVar();
    new CreateProcVar( c, "create__fpcvirtualclassmethod__",
      new Class[]{ Class.class } ).fpcDeepCopy( pv );
    return pv.invoke();
  }


  public static TPlCustomISO_2022Charset create( Class<?> c, int Shift )
  {
    CreateShiftProcVar pv = new CreateShiftProcVar();
    new CreateShiftProcVar( c, "create__fpcvirtualclassmethod__",
      new Class[]{ Class.class, int.class } ).fpcDeepCopy( pv );
    return pv.invoke( Shift );
  }


  public static TPlCustomISO_2022Charset create( Class<?> c, boolean NoInit )
  {
    CreateNoInitProcVar pv = new CreateNoInitProcVar();
    new CreateNoInitProcVar( c, "create__fpcvirtualclassmethod__",
      new Class[]{ Class.class, boolean.class } ).fpcDeepCopy( pv );
    return pv.invoke( NoInit );
  }


  public static TPlCustomISO_2022Charset create__fpcvirtualclassmethod__( Class<?> c )
  {
    // The base factory ignores c and always builds this class.
    TPlCustomISO_2022Charset result = new TPlCustomISO_2022Charset();
    return result;
  }


  public static TPlCustomISO_2022Charset create__fpcvirtualclassmethod__( Class<?> c,
    int Shift )
  {
    TPlCustomISO_2022Charset result = new TPlCustomISO_2022Charset( Shift );
    return result;
  }


  public static TPlCustomISO_2022Charset create__fpcvirtualclassmethod__( Class<?> c,
    boolean NoInit )
  {
    TPlCustomISO_2022Charset result = new TPlCustomISO_2022Charset( NoInit );
    return result;
  }


  public static void fpc_init_typed_consts_helper() {}


  // Dispatches the virtual class constructor without arguments
  private static final class CreateProcVar extends FpcBaseProcVarType
  {
    public CreateProcVar() {}

    public CreateProcVar( Object inst, String methodName, Class[] argTypes )
    {
      super( inst, methodName, argTypes );
    }

    public CreateProcVar( TMethod meth )
    {
      super( meth );
    }

    public final TPlCustomISO_2022Charset invoke()
    {
      TPlCustomISO_2022Charset result = (TPlCustomISO_2022Charset) invokeObjectFunc( new Object[0] );
      return result;
    }
  }


  // Dispatches the virtual class constructor taking NoInit
  private static final class CreateNoInitProcVar extends FpcBaseProcVarType
  {
    public CreateNoInitProcVar() {}

    public CreateNoInitProcVar( Object inst, String methodName, Class[] argTypes )
    {
      super( inst, methodName, argTypes );
    }

    public CreateNoInitProcVar( TMethod meth )
    {
      super( meth );
    }

    public final TPlCustomISO_2022Charset invoke( boolean NoInit )
    {
      TPlCustomISO_2022Charset result = (TPlCustomISO_2022Charset) invokeObjectFunc( new Object[]{ NoInit } );
      return result;
    }
  }


  // Dispatches the virtual class constructor taking Shift
  private static final class CreateShiftProcVar extends FpcBaseProcVarType
  {
    public CreateShiftProcVar() {}

    public CreateShiftProcVar( Object inst, String methodName, Class[] argTypes )
    {
      super( inst, methodName, argTypes );
    }

    public CreateShiftProcVar( TMethod meth )
    {
      super( meth );
    }

    public final TPlCustomISO_2022Charset invoke( int Shift )
    {
      TPlCustomISO_2022Charset result = (TPlCustomISO_2022Charset) invokeObjectFunc( new Object[]{ Shift } );
      return result;
    }
  }

}
