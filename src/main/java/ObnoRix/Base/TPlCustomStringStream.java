/*
 * Growable in-memory byte stream. fData holds the bytes, fSize is the logical length and fPosition
 * is the cursor. read copies from the cursor up to fSize. write and seek past the end first grow
 * the array through internalSetSize.
 */
package ObnoRix.Base;

import java.util.Arrays;

public class TPlCustomStringStream extends TElStream
{

  byte[] fData;
  int fPosition;
  int fSize;

  static
  {
    fpc_init_typed_consts_helper();
  }


  public int read( byte[] Buffer, int Offset, int Count )
  {
    int result = 0;

    if( (Count > 0) && (((null == Buffer) ? 0 : Buffer.length) != 0) && (((null == fData) ? 0 : fData.length) != 0) )
    {
      int vPos = fPosition;
      // Bytes left before the end. Example: fSize 10, position 4, Count 8 copies 6.
      result = (int) ((((long)fSize) - ((long)vPos)));
      if( result != 0 )
      {
        if( Count < result )
          result = Count;
        SBUtils.sbMove(
          fData, vPos, Buffer, Offset, result );
        fPosition = fPosition + result;
      }
    }
    return result;
  }


  public long seek( long Offset, TSBSeekOrigin Origin )
  {
    long result = 0;
    switch( (Origin.fpcOrdinal()) )
    {
      case 0 : fPosition = (int) (Offset); break;

      case 1 : fPosition = fPosition + (int) (Offset); break;

      case 2 : fPosition = (int) (fSize + Offset); break;
    }
    if( fSize < fPosition )
      internalSetSize( fPosition );
    result = fPosition;
    return result;
  }


  protected void internalSetSize( long NewSize )
  {
    if( NewSize < 0 )
      NewSize = 0;
    fSize = (int) NewSize;
    // Arrays.copyOf truncates or zero-pads to the new size; the position is then clamped to it.
    if( fData.length != fSize )
      fData = Arrays.copyOf( fData, fSize );
    if( fSize < fPosition )
      fPosition = fSize;
  }


  public void setLength( long NewSize )
  {
    internalSetSize( NewSize );
  }


  public TPlCustomStringStream()
  {
    clear();
  }


  public void write( byte[] Buffer, int Offset, int Count )
  {
    long Result = 0;

    if( Count > 0 )
    {
      // The end position is computed before copying, so the array is large enough for the move.
      Result = fPosition + Count;
      if( fSize < Result )
        internalSetSize( Result );

      SBUtils.sbMove(
        Buffer, Offset, fData, fPosition, Count );

      fPosition = (int) Result;
    }
  }


  public final void clear()
  {
    fData = SBUtils.emptyArray();
    fSize = 0;
    fPosition = 0;
  }


  public static void fpc_init_typed_consts_helper() {}

}
