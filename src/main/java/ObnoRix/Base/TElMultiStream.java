/*
 * Presents several streams as one read-only stream whose bytes are the added streams in insertion
 * order. One logical position is kept. Reads find the stream holding that position by summing
 * lengths, then continue into the following streams until the request is met. The total length is
 * cached and summed again after each addStream. Writing and resizing throw
 * UnsupportedOperationException.
 */
package ObnoRix.Base;

public class TElMultiStream extends TElStream
{
  protected long FPosition;

  /**
   * Holds TElDataStream wrappers, each pairing a stream with the FreeStream flag it was added
   * with.
   */
  protected ArrayList FStreams;

  /**
   * Set to false by addStream so getTotalSize sums the lengths again on its next use.
   */
  protected boolean FSizeValid;

  protected long FTotalSize;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public TElMultiStream()
  {
    super();
    FStreams = new ArrayList();
    FSizeValid = true;
    FTotalSize = 0;
  }

  @Override
  public void Destroy()
  {
    this.cleanupStreams();
    super.Destroy();
  }

  /**
   * Returns false and adds nothing if the same stream instance is already present.
   */
  public final boolean addStream(TElStream AStream, boolean FreeStream)
  {
	boolean result;
    TElDataStream DS;

    for (int jvar1 = 0, jvar2 = (FStreams.getCount() - 1); jvar2 >= jvar1; jvar1++)
    {
      int i =  jvar1;
      if (((TElDataStream)FStreams.getItem(i)).getStream() == AStream)
      {
        result = false;
        return result;
      }
    }
    DS = new TElDataStream(AStream, FreeStream);
    FStreams.add_2(DS);
    FSizeValid = false;
    result = true;
    return result;
  }

  protected final void cleanupStreams()
  {
    for (int jvar1 = 0, jvar2 = (FStreams.getCount() - 1); jvar2 >= jvar1; jvar1++)
    {
      int i =  jvar1;
      ((TElDataStream)FStreams.getItem(i)).Free();
    }
    FStreams.clear();
  }

  /**
   * Example: streams of 10 and 20 bytes, position 8, Count 5. The first stream holds position 8
   * and gives 2 bytes, then StreamStart becomes 10 and 3 bytes come from the second stream at its
   * position 0, leaving position 13.
   */
  protected final int doRead(byte[] Buffer, int Offset, int Count)
  {
    long LeftToRead = Count;
    long CurStreamNo = 0;
    long StreamStart = 0;
    while (FStreams.getCount() > CurStreamNo)
    {
      long StreamLen = ((TElDataStream)FStreams.getItem((int)(CurStreamNo))).getStream().getLength();
      if ((StreamStart + StreamLen > FPosition))
      {
        break;
      }
      StreamStart += StreamLen;
      CurStreamNo++;
    }
    int result = 0;
    // A position at or past the end of every stream reads nothing and returns 0.
    if (FStreams.getCount() == CurStreamNo)
    {
      result = 0;
      return result;
    }
    for (int jvar1 = (int)(CurStreamNo), jvar2 = (FStreams.getCount() - 1); jvar2 >= jvar1; jvar1++)
    {
      int i =  jvar1;
      TElStream CurStream = ((TElDataStream)FStreams.getItem(i)).getStream();
      // For the first stream this is the offset inside it; for later streams it is 0 once the
      // previous stream was read to its end, since FPosition and StreamStart advanced by the same
      // length.
      CurStream.setPosition((FPosition - StreamStart));
      long iStreamRead = CurStream.read(Buffer, 
        Offset, (int)(SBUtils.min(CurStream.getLength() - CurStream.getPosition(), LeftToRead)));
      FPosition += iStreamRead;
      result += (int)(iStreamRead);
      Offset += (int)(iStreamRead);
      LeftToRead -= iStreamRead;
      if (LeftToRead == 0)
      {
        break;
      }
      StreamStart += CurStream.getLength();
    }
    return result;
  }

  @Override
  public long seek(long Offset, TSBSeekOrigin Origin)
  {
    long Total = this.getTotalSize();
    switch (Origin)
    {
      case soFromBeginning: 
        if (Offset >= 0)
        {
          // A negative offset from the beginning leaves the position unchanged; larger ones are
          // clamped to the total size.
          FPosition = SBUtils.min(Total, Offset);
        }
        break;
      case soFromCurrent: 
        if (Offset >= 0)
        {
          if (Offset > 0)
          {
            FPosition = SBUtils.min(Total, FPosition + Offset);
          }
        }
        else
        {
          FPosition = SBUtils.max(0, FPosition + Offset);
        }
        break;
      case soFromEnd: 
        // Offset counts backwards from the end: total 30 and offset 5 give 25. An offset at or
        // past the total gives 0, and a negative offset leaves the position unchanged.
        if (Total > Offset)
        {
          if (Offset >= 0)
          {
            FPosition = Total - Offset;
          }
        }
        else
        {
          FPosition = 0;
        }
    }
    return FPosition;
  }

  protected final long getTotalSize()
  {
    long result;
    if (!FSizeValid)
    {
      result = 0;
      for (int jvar1 = 0, jvar2 = (FStreams.getCount() - 1); jvar2 >= jvar1; jvar1++)
      {
        int i =  jvar1;
        result += ((TElDataStream)FStreams.getItem(i)).getStream().getLength();
      }
      FTotalSize = result;
      FSizeValid = true;
    }
    else
    {
      result = FTotalSize;
    }
    return result;
  }

  @Override
  public int read(byte[] Buffer, int Offset, int Count)
  {
    int result = doRead(Buffer, Offset, Count);
    return result;
  }

  @Override
  public void write(byte[] Buffer, int Offset, int Count)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getLength()
  {
    long result = this.getTotalSize();
    return result;
  }

  @Override
  public void setLength(long NewSize)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getPosition()
  {
    long result = FPosition;
    return result;
  }

  @Override
  public void setPosition(long Pos)
  {
    this.seek(Pos, TSBSeekOrigin.soFromBeginning);
  }

  public static void fpc_init_typed_consts_helper()
  {
    
  }

}
