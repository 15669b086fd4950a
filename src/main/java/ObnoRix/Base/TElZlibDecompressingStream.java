/*
 * Decompresses input on demand. The input is read either part by part from the compressed content
 * parts of a TElPKCS7CompressedData or sequentially from a stream. Each chunk goes to
 * SBZlib.decompressEx, which hands its output to zLibOutput, and zLibOutput appends it to a spool.
 * read serves callers from that spool, refilling it until the request is met or the input ends.
 * End of input finalizes the decompressor. Destroy finalizes only if read has not already done so,
 * and seek reports positions from the FWritten and FTotalOut counters.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class TElZlibDecompressingStream extends TElStream {
  long FTotalIn;
  long FTotalOut;
  boolean FFinalized;

  long FRead;
  long FWritten;
  byte[] FSpool;

  /**
   * Index of the content part being read and the offset within it; used only when the source is a
   * TElPKCS7CompressedData.
   */
  int FCurrentContentPart;
  long FCurrentContentPartRead;

  TElPKCS7CompressedData FSourceData;
  TElStream FSourceStream;
  TZlibContext FZLibCtx = new TZlibContext();
  
  protected TSBProgressEvent FOnProgress= new TSBProgressEvent();
  

  public TElZlibDecompressingStream(TElPKCS7CompressedData Source) throws ClassNotFoundException {
    super();
    FSourceData = Source;
    FCurrentContentPart = 0;
    FSourceStream = null;
    FRead = 0;
    FCurrentContentPartRead = 0;
    FWritten = 0;
    FSpool = new byte[0];

    FTotalIn = 0;
    // Input length is the sum of all content part sizes, e.g. parts of 100 and 50 bytes give 150.
    for (int i = 0; i <= Source.getCompressedContentPartCount() - 1; i++)
      FTotalIn = FTotalIn + Source.getCompressedContentPart(i).getSize();

    FTotalOut = 1;
    FFinalized = false;
    
    new TSBProgressEvent().fpcDeepCopy(FOnProgress);
    SBZlib.initializeDecompressionEx(FZLibCtx, true);
  }

  public TElZlibDecompressingStream(TElStream SourceStream, int Count) throws ClassNotFoundException {
    super();
    FSourceData = null;
    FSourceStream = SourceStream;
    FRead = 0;
    FWritten = 0;
    FSpool = new byte[0];

    // Count 0 takes everything from the current position to the end; otherwise the smaller of
    // Count and that remainder.
    if (Count != 0) FTotalIn = SBUtils.min(Count, SourceStream.getLength() - Long.valueOf(SourceStream.getPosition()));
    else FTotalIn = SourceStream.getLength() - Long.valueOf(SourceStream.getPosition());

    FTotalOut = 1;
    FFinalized = false;
    
    new TSBProgressEvent().fpcDeepCopy(FOnProgress);

    SBZlib.initializeDecompressionEx(FZLibCtx, true);
  }

  public void Destroy() {
  // read calls finalizeDecompressionEx when input ends, so this call covers only a stream
  // destroyed before then.
  if (!FFinalized)
    SBZlib.finalizeDecompressionEx(FZLibCtx);
  byte[][] FnParamSpool = new byte[1][];
  system.fpc_initialize_array_dynarr(FnParamSpool, 0);
  FnParamSpool[0] = FSpool;
  SBUtils.releaseArray(FnParamSpool);
  FSpool = FnParamSpool[0];
  super.Destroy();
  }

  final int readFromSpool(byte[] Buffer, int StartIndex, int Size) {
    int result;

  // Copies at most what the spool holds, moves the rest to the front and shrinks the spool by the
  // amount taken.
  result = (int)SBUtils.min((long) Size, (long) (FSpool != null ? FSpool.length : 0));
  SBUtils.sbMove(FSpool, 0, Buffer, StartIndex, result);
  SBUtils.sbMove(FSpool, result, FSpool, 0, (FSpool != null ? FSpool.length : 0) - result);
  FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[(FSpool != null ? FSpool.length : 0) - result], false, true);
  return result;
  }

  final void writeToSpool(byte[] Buffer, int StartIndex, int Size) {
    int OldLen;

  if (FSpool != null) OldLen = FSpool.length; else OldLen = 0;
  FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + Size], false, true);
  SBUtils.sbMove(Buffer, StartIndex, FSpool, OldLen, Size);
  }

  /**
   * Output callback for decompressEx: each block of decompressed bytes is appended to the spool;
   * Param is unused and true is always returned.
   */
  final boolean  /*TSBZLibOutputFunc*/ zLibOutput(byte[] Buffer, int Size, TObject Param) {
    boolean result;

    
  writeToSpool(Buffer, 0, Size);
  result = true;
  return result;
  }

  
  public int read(byte[] Buffer, int Offset, int Count) {
    int result;
    byte[] InBuffer;
    int Len;
    int DataLeft;
    boolean Cancel;
    int OutSize;
    int Ptr;

  try
  {
  InBuffer = new byte[0];
  InBuffer = (byte[])system.fpc_setlength_dynarr_generic(InBuffer, new byte[32768], false, true);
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
        // When the offset reaches the current part's size, moves to the next part at offset 0,
        // advancing one part per pass.
        if (FSourceData.getCompressedContentPart(FCurrentContentPart).getSize() <= FCurrentContentPartRead) 
        {
          FCurrentContentPart = FCurrentContentPart + 1;
          FCurrentContentPartRead = 0;
        } // if
        // Once past the last part, Len is 0, which leads to finalization below.
        if (FSourceData.getCompressedContentPartCount() <= FCurrentContentPart) 
          Len = 0; 
        else 
        {
          // The read size is capped by both the buffer and the remaining FTotalIn - FRead, and the
          // part is read at its own offset.
          Len = FSourceData.getCompressedContentPart(FCurrentContentPart).
            read(InBuffer, 0
            , (int)SBUtils.min(InBuffer != null ? InBuffer.length : 0, FTotalIn - FRead)
            , FCurrentContentPartRead);
          FCurrentContentPartRead = Len + FCurrentContentPartRead;
        }
      } 
      else 
      {
        Len = FSourceStream.read(InBuffer, 0, (int)SBUtils.min( InBuffer != null ? InBuffer.length : 0 , FTotalIn - FRead));
      }
      FRead = Len + FRead;
      Cancel = false;
      // End of input finalizes the decompressor here; this path adds nothing to the spool itself.
      if (Len <= 0) 
      {
        SBZlib.finalizeDecompressionEx(FZLibCtx); 
        FFinalized = true;
      } 
      else 
      {
        SBZlib.decompressEx(FZLibCtx, InBuffer, Len, new  TSBZLibOutputFunc(this, "zLibOutput", 
        new Class[] { byte[].class, int.class, TObject.class}), null);
      } // else of if (Len <= 0) {
      // Progress is reported after the chunk is processed, so on a cancel that chunk's output is
      // already spooled.
      if (FOnProgress.method.code != null)
        Cancel = FOnProgress.invoke( this,  FTotalIn,  FRead);

      if (Cancel) throw new  EElMessageError("Cancelled by user");
    } // if
    OutSize = (FSpool != null ? FSpool.length : 0);
    Len = (int)SBUtils.min((long) OutSize, (long) DataLeft);
    // readFromSpool caps the copy at the spool length, so passing DataLeft moves the same Len
    // bytes that are counted below.
    readFromSpool(Buffer, Ptr, DataLeft);
    Ptr = Ptr + Len;
    FWritten = Len + FWritten;
    result = result + Len;
    DataLeft = DataLeft - Len;
    // E.g. 100 bytes returned and 20 still spooled gives 121 before finalization; afterwards the
    // total equals the bytes returned.
    if (!FFinalized) FTotalOut = (FSpool != null ? FSpool.length : 0) + FWritten + 1; 
    else FTotalOut = FWritten;
    // Once finalized and drained the call returns fewer than Count bytes, and any later read
    // returns 0.
    if (FFinalized && ((FSpool != null ? FSpool.length : 0) == 0)) break;
    }
  } 
  finally
   {
    byte[][] FnParamI = new byte[1][];
    system.fpc_initialize_array_dynarr(FnParamI, 0);
    FnParamI[0] = InBuffer;
    SBUtils.releaseArray( FnParamI);
    InBuffer = FnParamI[0];
  }
  return result;
  }
  catch (Throwable e)
  {
    throw sneakyThrow(e);
  }
  }

  public void write(byte[] Buffer, int Offset, int Count) {
  }

  /**
   * Does not move the stream; only a zero offset from the end or from the current position returns
   * a value, and anything else returns 0.
   */
  public long seek(long Offset, TSBSeekOrigin Origin) {
    long result;

  result = 0;
  // ordinal 2: from end, ordinal 1: from current position
  if ((Origin.fpcOrdinal() == 2) && (Offset == 0)) 
   {
      result = FTotalOut;
}
  else
  if ((Origin.fpcOrdinal() == 1) && (Offset == 0)) 
    result = FWritten;
  
  return result;
  }

  public TElZlibDecompressingStream() {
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
