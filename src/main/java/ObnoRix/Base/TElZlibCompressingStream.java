/*
 * Compresses input on demand through SBZlib. The raw bytes come from either an ASN.1 data source
 * or a stream, and the compressed bytes go into a spool that read hands out to callers. Each read
 * first drains what is already spooled, then alternates refilling and draining until the request
 * is met or the input is used up and the compressor is finalized. FRead, FWritten, FSpool and
 * FFinalized are shared by read, finalizeCompression and Destroy. seek reports positions from
 * these counters without moving anything.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

class TElZlibCompressingStream extends TElStream {
  /**
   * Number of raw input bytes to consume, fixed at construction; every input read is capped at
   * FTotalIn - FRead.
   */
  long FTotalIn;
  /**
   * Reported output length: while compressing it stays one past the bytes known so far, and after
   * finalization it equals FWritten exactly.
   */
  long FTotalOut;
  boolean FFinalized;
  long FRead;
  long FWritten;
  /**
   * Compressed bytes produced but not yet returned; readFromSpool takes from the front and
   * writeToSpool appends to the end, so output order is kept.
   */
  byte[] FSpool;
  TElASN1DataSource FDataSource;
  TElStream FSourceStream;
  TZlibContext FZLibCtx = new TZlibContext();

  protected TSBProgressEvent FOnProgress = new TSBProgressEvent();

  /**
   * Takes the data source's full size as the input length; the source is later read by the
   * absolute offset FRead rather than by a position of its own.
   */
  public TElZlibCompressingStream(TElASN1DataSource Source, int CompressionLevel) throws ClassNotFoundException {
    super();
    FDataSource = Source;
    FSourceStream = null;
    FRead = 0;
    FWritten = 0;
    FSpool = new byte[0];

    FTotalIn = Source.getSize();
    FTotalOut = 1;
    FFinalized = false;

    // Copying a freshly constructed event over FOnProgress resets it until setOnProgress is
    // called.
    new TSBProgressEvent().fpcDeepCopy(FOnProgress);

    SBZlib.initializeCompressionEx(FZLibCtx, CompressionLevel, -13);
  }

  public TElZlibCompressingStream(TElStream SourceStream, int CompressionLevel, int Count) throws ClassNotFoundException {
    super();
    FDataSource = null;
    FSourceStream = SourceStream;
    FRead = 0;
    FWritten = 0;
    FSpool = new byte[0];

    if (Count != 0) 
      FTotalIn = SBUtils.min(Count, SourceStream.getLength() - Long.valueOf(SourceStream.getPosition()));
    else FTotalIn = SourceStream.getLength() - Long.valueOf(SourceStream.getPosition());

    FTotalOut = 1;
    FFinalized = false;
    
    new TSBProgressEvent().fpcDeepCopy(FOnProgress);

    SBZlib.initializeCompressionEx(FZLibCtx, CompressionLevel, -13);
  }

  public void Destroy() {
  // If read never reached the end of input, this puts the compressor's remaining tail into the
  // spool, which is then released.
  finalizeCompression();

  byte[][] FnParamSpool = new byte[1][];
  system.fpc_initialize_array_dynarr(FnParamSpool, 0);
  FnParamSpool[0] = FSpool;
  SBUtils.releaseArray(FnParamSpool);
  FSpool = FnParamSpool[0];
  super.Destroy();
  }

  final int readFromSpool(byte[] Buffer, int StartIndex, int Size) {
    int result;

  // Copies at most what the spool holds, e.g. a 10-byte spool and Size 4 copies 4 bytes, moves the
  // other 6 to the front and shrinks the spool to 6.
  result = (int)SBUtils.min((long) Size, (long) (FSpool != null ? FSpool.length : 0));
  SBUtils.sbMove(FSpool, 0, Buffer, StartIndex, result);
  SBUtils.sbMove(FSpool, result, FSpool, 0, (FSpool != null ? FSpool.length : 0) - result);
  FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[(FSpool != null ? FSpool.length : 0) - result], false, true);
  return result;
  }

  final void writeToSpool(byte[] Buffer, int StartIndex, int Size) {
    int OldLen;

  if (FSpool != null) OldLen = FSpool.length;  else OldLen = 0;
  // Grows the spool by Size and copies the new bytes after the old ones.
  FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + Size], false, true);
  SBUtils.sbMove(Buffer, StartIndex, FSpool, OldLen, Size);
  }

  final void finalizeCompression() {
    byte[] Buffer;
    int Size;

  Buffer = new byte[0];
  // The guard makes the finalize call run once; a later call from Destroy after read has finalized
  // does nothing.
  if (!FFinalized) {
  Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[65536], false, true);
  if (Buffer != null) Size = Buffer.length; else Size = 0;
  try 
  {
    TZlibContext FnParamIs_1 = FZLibCtx;
    byte[][] FnParamBufIs = new byte[1][];
    system.fpc_initialize_array_dynarr(FnParamBufIs, 0);
    FnParamBufIs[0] = Buffer;
    int[] FnParamSizeIs = new int[1];
    // Size goes in as the buffer capacity and comes back as the number of tail bytes produced,
    // which is the count appended below.
    FnParamSizeIs[0] = Size;
    SBZlib.finalizeCompressionEx(FnParamIs_1, FnParamBufIs, FnParamSizeIs);
    Buffer = FnParamBufIs[0];
    Size = FnParamSizeIs[0];
    writeToSpool(Buffer, 0, Size);
    // Set only after the tail is spooled, so an exception leaves the stream unfinalized.
    FFinalized = true;
  } 
  finally
   {
    byte[][] FnParamBufDe = new byte[1][];
    system.fpc_initialize_array_dynarr(FnParamBufDe, 0);
    FnParamBufDe[0] = Buffer;
    SBUtils.releaseArray(FnParamBufDe);
    Buffer = FnParamBufDe[0];
  }
  }
}

  
  public int read(byte[] Buffer, int Offset, int Count) {
    int result;
    byte[] InBuffer;
    byte[] OutBuffer;
    int Len;
    int DataLeft;
    boolean Cancel;
    int OutSize;
    int Ptr;

  try
  {
  InBuffer = new byte[0];
  OutBuffer = new byte[0];

  InBuffer = (byte[])system.fpc_setlength_dynarr_generic(InBuffer, new byte[32768], false, true);
  OutBuffer = (byte[])system.fpc_setlength_dynarr_generic(OutBuffer, new byte[40000], false, true);
  try 
  {
    result = 0;
    DataLeft = Count;
    Ptr = Offset;
    // Bytes left over from earlier calls are served before any new input is read.
    Len = readFromSpool(Buffer, Ptr, DataLeft);
    Ptr = Ptr + Len;
    DataLeft = DataLeft - Len;
    FWritten = Len + FWritten;
    result = result + Len;
    while (DataLeft > 0) {
    if (!FFinalized) 
    {
      if (FSourceStream == null) 
      {
        // The data source is read at explicit offset FRead, while the stream path relies on the
        // stream's own position advancing.
        Len = FDataSource.read(InBuffer, 0, (int)SBUtils.min((InBuffer != null ? InBuffer.length : 0) , FTotalIn - FRead), FRead);
      } 
      else 
      {
        Len = FSourceStream.read(InBuffer, 0, (int)SBUtils.min((InBuffer != null ? InBuffer.length : 0) , FTotalIn - FRead));
      }
      FRead = Len + FRead;
      Cancel = false;
      if (FOnProgress.method.code != null)
        Cancel = FOnProgress.invoke( this,  FTotalIn,  FRead);

      // The cancel check comes before the chunk is compressed, so a cancel drops the chunk just
      // read.
      if (Cancel) throw new  EElMessageError("Cancelled by user");
      // No input left switches to finalization, which spools the compressor's tail; this includes
      // the case where FTotalIn - FRead is zero and nothing is read.
      if (Len <= 0) 
      {
        finalizeCompression(); 
      } 
      else 
      {
        if (OutBuffer != null) OutSize = OutBuffer.length;
        else OutSize = 0;
        TZlibContext FnParamIs_1 = FZLibCtx;
        byte[] FnParamInIs = InBuffer;
        int FnParamInIs_1 = Len;
        byte[][] FnParamBufIs = new byte[1][];
        system.fpc_initialize_array_dynarr(FnParamBufIs, 0);
        FnParamBufIs[0] = OutBuffer;
        int[] FnParamSizeIs = new int[1];
        // OutSize goes in as the output capacity and comes back as the count of compressed bytes
        // for this chunk, which may be zero.
        FnParamSizeIs[0] = OutSize;
        SBZlib.compressEx(FnParamIs_1, FnParamInIs, FnParamInIs_1, FnParamBufIs, FnParamSizeIs);
        OutBuffer = FnParamBufIs[0];
        OutSize = FnParamSizeIs[0];
        writeToSpool(OutBuffer, 0, OutSize);
      }
    } // if
    OutSize = (FSpool != null ? FSpool.length : 0);
    // Takes only what the caller still needs; the rest stays spooled for the next read.
    Len = (int)SBUtils.min((long) OutSize , DataLeft);
    readFromSpool(Buffer, Ptr, Len);
    Ptr = Ptr + Len;
    FWritten = Len + FWritten;
    result = result + Len;
    DataLeft = DataLeft - Len;
    // E.g. 100 bytes returned and 20 still spooled gives 121 before finalization, so the total
    // stays above the position until the real end is known.
    if (!FFinalized) FTotalOut = (FSpool != null ? FSpool.length : 0) + FWritten + 1; 
    else FTotalOut = FWritten;
    // Once finalized and drained the call returns fewer than Count bytes, and any later read
    // returns 0.
    if (FFinalized && ((FSpool != null ? FSpool.length : 0) == 0)) break;
    }
  } 
  finally
  {
    byte[][] FnParamO = new byte[1][];
    system.fpc_initialize_array_dynarr(FnParamO, 0);
    FnParamO[0] = OutBuffer;
    byte[][] FnParamI = new byte[1][];
    system.fpc_initialize_array_dynarr(FnParamI, 0);
    FnParamI[0] = InBuffer;
    SBUtils.releaseArrays( FnParamO,  FnParamI);
    OutBuffer = FnParamO[0];
    InBuffer = FnParamI[0];
  }
  return result;
  }
  catch (Throwable e)
  {
    // Rethrows any failure unchanged, including the cancel error, without declaring it.
    throw sneakyThrow(e);
  }
  }

  public void write(byte[] Buffer, int Offset, int Count) {
  }

  /**
   * Does not move the stream; a zero offset from the end or from the current position returns a
   * value, and every other request returns 0.
   */
  public long seek(long Offset, TSBSeekOrigin Origin) {
    long result;

  result = 0;
  // ordinal 2: from end, ordinal 1: from current position
  if ((Origin.fpcOrdinal() == 2) && (Offset == 0)) 
    result = FTotalOut;
  else
  if ((Origin.fpcOrdinal() == 1) && (Offset == 0)) 
    result = FWritten;
  
  return result;
  }

  public TElZlibCompressingStream() {
    super();
  }

  
    static public void fpc_init_typed_consts_helper() { //class constructor
      }

  public TSBProgressEvent getOnProgress()
  {
    // Returns a copy, so changes to the returned event do not affect the handler in use.
    TSBProgressEvent result = new TSBProgressEvent();
    FOnProgress.fpcDeepCopy(result);
    return result;
  }

  public void setOnProgress(TSBProgressEvent value)
  {
    value.fpcDeepCopy(FOnProgress);
  }

  // rethrows checked exceptions that the caller doesn't declare
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

    static {
      fpc_init_typed_consts_helper();
    }

};
