/*
 * Pool of reusable string streams, with every list change done under FCS. Acquiring reuses the
 * last free stream or creates one through the overridable createUnderlyingStream, and records it
 * as occupied. Releasing clears it and moves it back to the free list. Destroy frees every stream
 * in both lists and then the lists and the lock.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TPlCustomStringStreamPool extends TObject
{

  protected TElSharedResource FCS = new TElSharedResource();
  protected ArrayList FFreeStreams = new ArrayList();
  protected ArrayList FOccupiedStreams = new ArrayList();

  static
  {
    fpc_init_typed_consts_helper();
  }


  protected TPlCustomStringStream createUnderlyingStream()
  {
    TPlCustomStringStream result = new TPlCustomStringStream();
    return result;
  }


  protected final TPlCustomStringStream internalAcquireStream()
  {
    TPlCustomStringStream result = null;
    FCS.waitToWrite();
    try
    {
      if( FFreeStreams.getCount() <= 0 )
      {
        result = createUnderlyingStream();
        FOccupiedStreams.add_2( result );
      }
      else
      {
        // Taking the last item removes it from the end of the list.
        result = (TPlCustomStringStream) FFreeStreams.getItem( FFreeStreams.getCount() - 1 );
        FFreeStreams.removeAt( FFreeStreams.getCount() - 1 );
        FOccupiedStreams.add_2( result );
      }
    }
    finally
    {
      FCS.done();
    }
    return result;
  }


  protected final void internalReleaseStream( TPlCustomStringStream Stream )
  {
    FCS.waitToWrite();
    try
    {
      int Idx = FOccupiedStreams.indexOf( Stream );
      // A stream not currently recorded as occupied is ignored, so releasing it twice does not put
      // it in the free list twice.
      if( Idx >= 0 )
      {
        // Cleared so the next acquirer starts with an empty stream.
        Stream.clear();
        FOccupiedStreams.removeAt( Idx );
        FFreeStreams.add_2(Stream);
      }
    }
    finally
    {
      FCS.done();
    }
  }


  public void Destroy()
  {
    FCS.waitToWrite();
	  try
    {
      for( int i = 0, upperBound = FFreeStreams.getCount() - 1; i <= upperBound; i++ )
        ((TPlCustomStringStream) FFreeStreams.getItem( i )).Free();

      // Streams still handed out are freed too, so callers must not use them after Destroy.
      for( int i = 0, upperBound = FOccupiedStreams.getCount() - 1; i <= upperBound; i++ )
        ((TPlCustomStringStream) FOccupiedStreams.getItem( i )).Free();
    }
    finally
    {
      FCS.done();
    }

    Object[] SBTemp1;
    SBTemp1 = new Object[1];
    SBTemp1[0] = FFreeStreams;
    SBUtils.freeAndNil( SBTemp1 );
    FFreeStreams = (ArrayList) SBTemp1[0];

    Object[] SBTemp2;
    SBTemp2 = new Object[1];
    SBTemp2[0] = FOccupiedStreams;
    SBUtils.freeAndNil( SBTemp2 );
    FOccupiedStreams = (ArrayList) SBTemp2[0];

    Object[] SBTemp3;
    SBTemp3 = new Object[1];
    SBTemp3[0] = FCS;
    SBUtils.freeAndNil( SBTemp3 );
    FCS = (TElSharedResource) SBTemp3[0];
  }


  public static void fpc_init_typed_consts_helper() {}

}
