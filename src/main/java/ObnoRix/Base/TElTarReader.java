/*
 * Reads a TAR archive from a stream by walking its 512-byte headers in order until an all-zero
 * block or a failed read. For each member it keeps the parsed header, the size of the member and
 * the offset of the member's data. The constructor does this scan through loadLibrary, which calls
 * readNextItem for each header. Later calls seek back to a stored offset to copy a member out, or
 * decode its header bytes into names, sizes and times. Destroy releases each entry's byte fields
 * and then empties the array.
 */
package ObnoRix.Base;

import java.io.UnsupportedEncodingException;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElTarReader extends TObject
{
  /**
   * Shared by readNextItem and extractToStream, which both move its position; the FilePos values
   * in FTarContent are absolute offsets into it.
   */
  protected TElStream FTarStream;
  /**
   * One entry per archive member, in archive order; it holds no slot for the end marker once
   * loadLibrary returns.
   */
  protected TElTarEntry[] FTarContent;

  static 
  {
    fpc_init_typed_consts_helper();
  }

  // SBUtils works on by-reference arrays, so these wrap a single array in an outer one
  private static byte[] release(byte[] data)
  {
    byte[][] ref = new byte[][] {data};
    SBUtils.releaseArray(ref);
    return ref[0];
  }

  private static byte[] resize(byte[] data, int len)
  {
    byte[][] ref = new byte[][] {data};
    SBUtils.setLength(ref, len);
    return ref[0];
  }

  private void resizeContent(int len)
  {
    TElTarEntry[][] ref = new TElTarEntry[][] {this.FTarContent};
    SBTar.setLength(ref, len);
    this.FTarContent = ref[0];
  }

  /**
   * Releases every byte field of both header parts; Destroy calls it for each entry before
   * shrinking the array.
   */
  private void FreeItem(TElTarEntry Item)
  {
    Item.Base.Name = release(Item.Base.Name);
    Item.Base.Mode = release(Item.Base.Mode);
    Item.Base.UID = release(Item.Base.UID);
    Item.Base.GID = release(Item.Base.GID);
    Item.Base.Size = release(Item.Base.Size);
    Item.Base.MTime = release(Item.Base.MTime);
    Item.Base.CheckSum = release(Item.Base.CheckSum);
    Item.Base.Link = release(Item.Base.Link);
    Item.Base.LinkName = release(Item.Base.LinkName);
    Item.UStar.Magic = release(Item.UStar.Magic);
    Item.UStar.UName = release(Item.UStar.UName);
    Item.UStar.GName = release(Item.UStar.GName);
    Item.UStar.DevMajor = release(Item.UStar.DevMajor);
    Item.UStar.DevMinor = release(Item.UStar.DevMinor);
  }

  @Override
  public void Destroy()
  {
    this.FTarStream = null;
    // A null array counts as zero entries.
    int ItemCt = (this.FTarContent != null) ? this.FTarContent.length : 0;
    for (int i = 0; i < ItemCt; i++)
      FreeItem(this.FTarContent[i]);
    resizeContent(0);
    super.Destroy();
  }

  public final int getFilesCount()
  {
	int result;
	if (((this.FTarContent != null) ? this.FTarContent.length : 0 ) == 0) 
		result = 0;
	else
		result = this.FTarContent.length;
    return result;
  }

  protected final TElFileTarHeader getItemInfo(int FileIndex) throws EElTarError
  {
    TElFileTarHeader result = new TElFileTarHeader();
    TElBaseTarHeader Base = new TElBaseTarHeader();
    int ItemCt;
    ItemCt = ((this.FTarContent != null) ? this.FTarContent.length : 0 );
    if (FileIndex >= ItemCt)
      throw new EElTarError(SBStrUtils.format("Out of TAR library index", 
        new Object[] {String.valueOf(FileIndex)}));

    this.FTarContent[FileIndex].Base.fpcDeepCopy(Base);
    // Header fields are fixed-width text cut at the first terminator and trimmed. Size and MTime
    // are octal, so a Size of "1750" gives 1000.
    result.Name = SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBTar.truncArray(Base.Name)));
    result.Size = SBTar.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBTar.truncArray(Base.Size))));
    result.MTime = SBUtils.unixTimeToDateTime(SBTar.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBTar.truncArray(Base.MTime)))));
    // The first byte of the link field is kept raw as the type flag.
    result.Link = (byte) Base.Link[0];
    result.LinkName = SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBTar.truncArray(Base.LinkName)));
    return result;
  }

  public TElTarReader(TElStream TarStream) throws EElTarError, UnsupportedEncodingException
  {
    this.FTarStream = TarStream;
    resizeContent(0);
    this.loadLibrary();
  }

  public final void loadLibrary() throws EElTarError, UnsupportedEncodingException
  {
    int ItemCt = (this.FTarContent != null) ? this.FTarContent.length : 0;
    long NextItem;
 
    // Each pass grows the array by one and reads into the new last slot; scanning continues while
    // the returned offset is positive.
    resizeContent(ItemCt + 1);
    SBTar.fillItem(this.FTarContent[ItemCt]);
    NextItem = this.readNextItem(this.FTarContent[ItemCt], true);
    this.FTarContent[ItemCt].FilePos = NextItem;

    while (this.FTarContent[ItemCt].FilePos > 0L)
    {
      ItemCt++;
      resizeContent(ItemCt + 1);
      SBTar.fillItem(this.FTarContent[ItemCt]);
      NextItem = this.readNextItem(this.FTarContent[ItemCt], true);
      this.FTarContent[ItemCt].FilePos = NextItem;
    }
    // the last entry is the end marker (0) or a failed read (-1)
    long LastPos = this.FTarContent[ItemCt].FilePos;
    // Drops that final slot before any error is raised.
    resizeContent(ItemCt);
    if (LastPos == -1L)
      throw new EElTarError("Corrupted data");
  }

  protected final long readNextItem(TElTarEntry Item, boolean MoveToNext) throws EElTarError,
      UnsupportedEncodingException
  {
    byte[] Marker = new byte[0];
    byte[] B1 = new byte[0];

    // Stays -1 on any short read, which loadLibrary treats as corruption.
    long result = -1L;

    B1 = resize(B1, 257);
    if (this.FTarStream.read(B1, 0, 257) == 257)
    {
      SBTar.byteToBaseHeader(B1, Item.Base);
      Marker = resize(Marker, 257);
      system.fillchar(Marker, 257, (byte) 0);
      // A 257-byte block of zeros marks the end of the archive and yields 0.
      if (SBUtils.compareMem(B1, Marker))
      {
        result = 0L;
      }
      else
      {
        Marker = resize(Marker, 5);
        if (this.FTarStream.read(Marker, 0, 5) == 5)
        {
          // Steps back so that the magic is read again as the start of the 88-byte UStar part.
          this.FTarStream.seek(-5L, TSBSeekOrigin.soFromCurrent);
          Item.HasUStar = false;
          if (system.fpc_unicodestr_compare_equal(SBUtils.stringOfBytes(SBStrUtils.sbUppercase(Marker)), "USTAR") == 0)
          {
            Item.HasUStar = true;
            B1 = resize(B1, 88);
            if (this.FTarStream.read(B1, 0, 88) != 88)
              return result;
            SBTar.byteToUStarHeader(B1, Item.UStar);
          }

          // 257 + 255 or 257 + 88 + 167 both make 512, so the stream lands at the start of the
          // member's data and result is that offset.
          long Size = 255L;
          if (Item.HasUStar)
            Size -= 88;
          result = this.FTarStream.seek(Size, TSBSeekOrigin.soFromCurrent);
          B1 = resize(B1, (Item.Base.Size != null) ? Item.Base.Size.length : 0);
          SBUtils.sbMove(Item.Base.Size, 0, B1, 0, (Item.Base.Size != null) ? Item.Base.Size.length : 0);
          String st = SBStrUtils.stringTrim(SBUtils.stringOfBytes(B1));
          Item.FileSize = SBTar.oct2Dec(st);
          Size = 0L;
          if (MoveToNext)
            Size = (Item.FileSize + 511L) / 512L << 9;
          this.FTarStream.seek(Size, TSBSeekOrigin.soFromCurrent);
        }
      }
    }
    return result;
  }

  public final boolean extractToStream(int Index, TElStream Stream) throws EElTarError
  {
    byte[] Buffer = new byte[0];

    int ItemCt = (this.FTarContent != null) ? this.FTarContent.length : 0;
    if (Index >= ItemCt)
      throw new EElTarError(SBStrUtils.format("Out of TAR library index", 
        new Object[] {String.valueOf(Index)}));

    // seek returns the new position, so a mismatch means the stored offset could not be reached.
    long CurPos = this.FTarStream.seek(this.FTarContent[Index].FilePos, TSBSeekOrigin.soFromBeginning);
    if (this.FTarContent[Index].FilePos != CurPos)
      throw new EElTarError(SBStrUtils.format("Out of TAR", 
        new Object[] {String.valueOf(this.FTarContent[Index].FilePos)}));

    Buffer = resize(Buffer, 10240);

    long Size = this.FTarContent[Index].FileSize;

    while (Size != 0)
    {
      // Copies in chunks of at most 10240 bytes: 25000 bytes go as 10240, 10240 and 4520.
      int Count = Size <= 10240L ? (int)Size : 10240;

      long NewCount = this.FTarStream.read(Buffer, 0, Count);
      if (Count != NewCount)
        throw new EElTarError(SBStrUtils.format("Error while reading file", 
          new Object[] {"TAR"}));

      // A successful write is judged by how far the target's position moved, not by a return
      // value.
      NewCount = Stream.getPosition();
      Stream.write(Buffer, 0, Count);
      NewCount = Stream.getPosition() - NewCount;
      if (Count != NewCount)
        throw new EElTarError("Error while writing file");
      Size -= Count;
    }
    return true;
  }

  public TElTarReader()
  {
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public final TElFileTarHeader getFiles(int FileIndex) throws EElTarError
  {
    TElFileTarHeader result = new TElFileTarHeader();
    TElFileTarHeader tmp;
    tmp = this.getItemInfo(FileIndex);
    // The caller receives a separate object filled from the decoded header.
    tmp.fpcDeepCopy(result);
    return result;
  }
}
