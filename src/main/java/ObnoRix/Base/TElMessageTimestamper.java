/*
 * Builds a timestamped-data PKCS7 message. The input is hashed with the first TSP client's hash
 * algorithm and that hash is timestamped. Each later client in the list then timestamps the
 * encoding of the timestamp before it, forming a chain. The stream overload does all the work; the
 * byte-array overloads copy data into memory streams or temporary buffers, delegate to it, and
 * report needed output sizes through OutSize. Properties set beforehand control metadata, whether
 * content is embedded and the message size encoding, and results are integer codes with 0 meaning
 * success.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElMessageTimestamper extends TElMessageProcessor
{
  /**
   * Passed to the message's setUseUndefSize before saving; defaults to true.
   */
  boolean FUseUndefSize;

  /**
   * When true the input range is attached as the message content; when false a data URI or file
   * name must be set, or timestamping returns 8228.
   */
  boolean FIncludeContent;

  /**
   * When true the encoded metadata is fed into the hash before the data, and the metadata is
   * marked hash-protected and available.
   */
  boolean FProtectMetadata;

  String FDataURI;

  String FFileName;

  String FMediaType;

  /**
   * Ordered TSP clients: index 0 timestamps the data hash and each later index timestamps the
   * previous entry's timestamp, so the order matters.
   */
  TSBObjectList FTSPClientList;

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Sets the same defaults as the parameterless constructor; AOwner is not stored.
   */
  public TElMessageTimestamper(TObject AOwner)
  {
    super();
    FUseUndefSize = true;
    FIncludeContent = true;
    FProtectMetadata = false;
    FDataURI = SBStrUtils.EmptyString;
    FFileName = SBStrUtils.EmptyString;
    FMediaType = SBStrUtils.EmptyString;
    FTSPClientList = new TSBObjectList();
  }

  public TElMessageTimestamper()
  {
    super();
    FUseUndefSize = true;
    FIncludeContent = true;
    FProtectMetadata = false;
    FDataURI = SBStrUtils.EmptyString;
    FFileName = SBStrUtils.EmptyString;
    FMediaType = SBStrUtils.EmptyString;
    FTSPClientList = new TSBObjectList();
  }

  @Override
  public void Destroy()
  {
    Object[] tempVar = new Object[]{FTSPClientList};
    SBUtils.freeAndNil(tempVar);
    FTSPClientList = (TSBObjectList)tempVar[0];
    super.Destroy();
  }

  /**
   * Returns null instead of throwing for a negative index or one past the end.
   */
  public final TElCustomTSPClient getTSPClients(int Index)
  {
	TElCustomTSPClient result;
    if ((Index >= 0) && (FTSPClientList.getCount() > Index))
    {
      result = (TElCustomTSPClient)FTSPClientList.getItem(Index);
    }
    else
    {
      result = null;
    }
    return result;
  }

  public final int getTSPClientsCount()
  {
    return FTSPClientList.getCount();
  }

  public final TElCustomTSPClient getTSPClient()
  {
    return getTSPClients(0);
  }

  /**
   * Replaces the first client if one exists and only appends when the list is empty.
   */
  public final void setTSPClient(TElCustomTSPClient Client)
  {
    if (FTSPClientList.getCount() <= 0)
    {
      this.addTSPClient(Client);
    }
    else
    {
      FTSPClientList.setItem(0, Client);
    }
  }

  public final int addTSPClient(TElCustomTSPClient Client)
  {
    return FTSPClientList.add_2(Client);
  }

  /**
   * Out-of-range indexes are ignored silently.
   */
  public final void removeTSPClient(int Index)
  {
    if ((Index >= 0) && (FTSPClientList.getCount() > Index))
    {
      FTSPClientList.removeAt(Index);
    }
  }

  public final void removeTSPClient(TElCustomTSPClient Client)
  {
    FTSPClientList.remove(Client);
  }

  /**
   * Upper-bound guess made before any hashing: input size plus 2048 plus 4096 per TSP client, e.g.
   * 1000 input bytes with two clients gives 1000 + 2048 + 8192 = 11240.
   */
  protected final int calculateEstimatedSize(int InputSize)
  {
    return InputSize + 2048 + (getTSPClientsCount() << 12);
  }

  /**
   * OutSize is both input (buffer capacity) and output (bytes written, or bytes required when 8196
   * is returned).
   */
  public final int timestamp(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize) 
      throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError,
      EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError,
      NoSuchFieldException, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError
  {
    int result = 0;
    int i = calculateEstimatedSize((InBuffer != null ? InBuffer.length : 0));
    // Checking the estimate first lets a caller learn a buffer size without contacting any TSP
    // server; 8196 is returned with the estimate in OutSize.
    if (TSBInteger.lower(OutSize, i)) {
      result = 8196;
      TSBInteger.assign(i).fpcDeepCopy(OutSize);
      return result;
    }
    TElMemoryStream InStream = new TElMemoryStream();
    TElMemoryStream OutStream = new TElMemoryStream();
    try
    {
      InStream.write(InBuffer, 0, (InBuffer != null ? InBuffer.length : 0));
      InStream.setPosition(0);
      // InCount 0 makes the stream overload process everything from position 0 to the end.
      result = this.timestamp(InStream, OutStream, 0);
      if (result == 0)
      {
        // The real message can still exceed the capacity; then the exact length is reported, 8196
        // is returned and nothing is copied.
        if (!TSBInteger.greater_or_equal(OutSize, (int)(OutStream.getLength())))
        {
          TSBInteger.assign((int)(OutStream.getLength())).fpcDeepCopy(OutSize);
          result = 8196;
        }
        else
        {
          TSBInteger.assign((int)(OutStream.getLength())).fpcDeepCopy(OutSize);
          OutStream.setPosition(0);
          OutStream.read(OutBuffer, 0, TSBInteger.assign(OutSize));
        }
      }
    }
    finally
    {
      Object[] tempVar = new Object[]{InStream};
      SBUtils.freeAndNil(tempVar);
      InStream = (TElMemoryStream)tempVar[0];
      Object[] tempVar1 = new Object[]{OutStream};
      SBUtils.freeAndNil(tempVar1);
      OutStream = (TElMemoryStream)tempVar1[0];
    }
    return result;
  }

  /**
   * Takes InSize bytes starting at InStartIndex and runs the buffer overload on a temporary output
   * buffer sized to OutSize. It then copies OutSize bytes into OutBuffer at OutStartIndex.
   */
  public final int timestamp(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, 
      TSBInteger OutSize)
      throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, 
      EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, 
      NoSuchFieldException, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError
  {
    byte[] TmpInBuf = new byte[0];
    byte[] TmpOutBuf = new byte[0];
    int result = 0;
    // The whole array is cloned only when the slice starts at 0 or below and its size equals the
    // array length; otherwise exactly InSize bytes are copied.
    if (((InStartIndex <= 0) && ((InBuffer != null ? InBuffer.length : 0) == InSize)))
    {
      TmpInBuf = SBUtils.cloneArray(InBuffer);
    }
    else
    {
      byte[][] ref = new byte[1][];
      system.fpc_initialize_array_dynarr(ref, 0);
      ref[0] = TmpInBuf;
      SBUtils.setLength(ref, InSize);
      TmpInBuf = ref[0];
      SBUtils.sbMove(InBuffer, InStartIndex, TmpInBuf, 0, InSize);
    }
    try
    {
      byte[][] ref = new byte[1][];
      system.fpc_initialize_array_dynarr(ref, 0);
      ref[0] = TmpOutBuf;
      SBUtils.setLength(ref, TSBInteger.assign(OutSize));
      TmpOutBuf = ref[0];
      result = this.timestamp(TmpInBuf, TmpOutBuf, OutSize);
      // On failure OutSize may hold a required size and nothing is copied, so callers should
      // reread OutSize before retrying.
      if ((result == 0) && TSBInteger.greater(OutSize, 0))
      {
        SBUtils.sbMove(TmpOutBuf, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
      }
    }
    finally
    {
      byte[][] ref = new byte[1][];
      system.fpc_initialize_array_dynarr(ref, 0);
      ref[0] = TmpInBuf;
      byte[][] ref1 = new byte[1][];
      system.fpc_initialize_array_dynarr(ref1, 0);
      ref1[0] = TmpOutBuf;
      SBUtils.releaseArrays(ref, ref1);
      TmpInBuf = ref[0];
      TmpOutBuf = ref1[0];
    }
    return result;
  }

  /**
   * Timestamps InCount bytes from InStream's current position (0 means up to the end) and writes
   * the encoded message to OutStream; the input position is restored after hashing.
   */
  public final int timestamp(TElStream InStream, TElStream OutStream, long InCount) 
      throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError,
      EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, 
      NoSuchFieldException, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError
  {
    int result = 0;
    long OriginalPos = 0;
    TElTSPReply Reply;
    int cInd = 0;
    TElHashFunction HashFunction;
    byte[] Hash;
    byte[] Buf;
    int count = 0;
    long Offset = 0;
    TElPKCS7Message FMessage;
    
    Reply = new TElTSPReply();
    Buf = new byte[0];
    SBUtils.checkLicenseKey();
    if ((SBUtils.getVersion() != 0) || 
      (system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0))
    {
      SBMessages.tickCounter();
    }
    // Without embedded content the message needs some reference to the data, so a data URI or a
    // file name is required.
    if ((!FIncludeContent && ((FDataURI == null ? 0 : FDataURI.length()) == 0) && 
      ((FFileName == null ? 0 : FFileName.length()) == 0)))
    {
      return 8228;
    }
    if (getTSPClientsCount() < 1)
    {
      return 8217;
    }
    FMessage = new TElPKCS7Message();
    FMessage.setContentType(TSBPKCS7ContentType.ctTimestampedData);
    try
    {
      FMessage.getTimestampedData().setDataURI(SBUtils.bytesOfString(FDataURI));
      FMessage.getTimestampedData().setFileName(SBStrUtils.strToUTF8(FFileName));
      FMessage.getTimestampedData().setMediaType(SBUtils.bytesOfString(FMediaType));
      FMessage.getTimestampedData().setHashProtected(FProtectMetadata);
      // Metadata counts as available when it is protected or when a file name or media type is
      // set; a data URI alone does not make it available.
      FMessage.getTimestampedData().setMetaDataAvailable(FProtectMetadata || 
        ((FFileName == null ? 0 : FFileName.length()) > 0) || ((FMediaType == null ? 0 : FMediaType.length()) > 0));
      FMessage.setUseUndefSize(FUseUndefSize);
      // Preset so that an unsupported hash algorithm returns 8212. It stays 8212 until success, so
      // an unsupported algorithm inside the chaining loop below also returns 8212.
      result = 8212;
      try
      {
        HashFunction = 
          new TElHashFunction(this.getTSPClients(0).getHashAlgorithm(), (TElCPParameters) null, FCryptoProviderManager,
          (TElCustomCryptoProvider) null);
      }
      catch (Exception ex)
      {
        // Only unsupported-algorithm errors become a return code; any other exception propagates.
        if (!(ex instanceof EElHashFunctionUnsupportedError)) throw ex;
        return result;
      }
      try
      {
        // Metadata is hashed before the content, so the first timestamp covers both in that order.
        if (FMessage.getTimestampedData().getMetaDataAvailable() && FProtectMetadata)
        {
          Buf = FMessage.getTimestampedData().writeMetadata();
          HashFunction.update(Buf);
        }
        // OriginalPos stays fixed while Offset advances; the loop reads until Offset reaches
        // OriginalPos + InCount.
        OriginalPos = InStream.getPosition();
        Offset = InStream.getPosition();
        if (InCount == 0)
        {
          InCount = InStream.getLength() - OriginalPos;
        }
        {
          byte[][] ref = new byte[1][];
          system.fpc_initialize_array_dynarr(ref, 0);
          ref[0] = Buf;
          // 32 KB read buffer; each read asks for the smaller of the buffer size and the bytes
          // still needed.
          SBUtils.setLength(ref, 0x8000);
          Buf = ref[0];
        }
        while (OriginalPos + InCount > Offset)
        {
          count = InStream.read(Buf, 0, (int)Math.min((Buf != null ? Buf.length : 0), OriginalPos + InCount - Offset));
          if (count > 0)
          {
            HashFunction.update(Buf, 0, count);
            Offset += count;
            // Progress is reported as the absolute stream offset against the full stream length,
            // not against InCount; a false return aborts with the user-cancelled error.
            if (!this.doProgress(InStream.getLength(), Offset))
            {
              this.raiseCancelledByUserError();
            }
          }
          else
          {
            // A stream that ends early stops the loop, and the hash then covers only the bytes
            // actually read.
            break;
          }
        }
        Hash = HashFunction.finish();
      }
      finally
      {
        Object[] tempVar = new Object[]{HashFunction};
        SBUtils.freeAndNil(tempVar);
        HashFunction = (TElHashFunction)tempVar[0];
        byte[][] ref = new byte[1][];
        system.fpc_initialize_array_dynarr(ref, 0);
        ref[0] = Buf;
        SBUtils.releaseArray(ref);
        Buf = ref[0];
      }
      // Rewinding matters because the content data source below is given the same range starting
      // at OriginalPos.
      InStream.setPosition(OriginalPos);
      // A nonzero client result and an empty reply both give 8229, and the message is discarded.
      if (getTSPClients(0).timestamp(Hash, Reply) != 0 || ((Reply.ReplyCMS != null ? Reply.ReplyCMS.length : 0) == 0))
      {
        result = 8229;
        return result;
      }
      FMessage.getTimestampedData().addTimestamp();
      // The reply bytes are cloned because Reply is reused by every later client.
      FMessage.getTimestampedData().getTimestamps(0).setEncodedTimestamp(SBUtils.cloneArray(Reply.ReplyCMS));
      // each further client timestamps the previous timestamp
      for (int jvar1 = 1, jvar2 = (this.getTSPClientsCount() - 1); jvar2 >= jvar1; jvar1++)
      {
        cInd = jvar1;
        try
        {
          // Each chained client may use its own hash algorithm.
          HashFunction = 
            new TElHashFunction(
            this.getTSPClients(cInd).getHashAlgorithm(), (TElCPParameters) null, FCryptoProviderManager,
            (TElCustomCryptoProvider) null);
        }
        catch (Exception ex)
        {
          if (!(ex instanceof EElHashFunctionUnsupportedError)) throw ex;
          return result;
        }
        try
        {
          // The hash input is the encoding of the previous timestamp from writeTimestampAndCRL,
          // hashed in one call rather than streamed.
          Buf = FMessage.getTimestampedData().writeTimestampAndCRL(FMessage.getTimestampedData().getTimestamps(
            cInd - 1));
          HashFunction.update(Buf);
          Hash = HashFunction.finish();
        }
        finally
        {
          Object[] tempVar1 = new Object[]{HashFunction};
          SBUtils.freeAndNil(tempVar1);
          HashFunction = (TElHashFunction)tempVar1[0];
          byte[][] ref = new byte[1][];
          system.fpc_initialize_array_dynarr(ref, 0);
          ref[0] = Buf;
          SBUtils.releaseArray(ref);
          Buf = ref[0];
        }
        if (getTSPClients(cInd).timestamp(Hash, Reply) != 0 || 
          ((Reply.ReplyCMS != null ? Reply.ReplyCMS.length : 0) == 0))
        {
          result = 8229;
          return result;
        }
        FMessage.getTimestampedData().addTimestamp();
        // Timestamps are added in step with the client index, so entry n comes from client n.
        FMessage.getTimestampedData().getTimestamps(cInd).setEncodedTimestamp(SBUtils.cloneArray(Reply.ReplyCMS));
      }
      if (FIncludeContent)
      {
        // Set before saveToStream so the written message carries the same range that was hashed.
        FMessage.getTimestampedData().getDataSource().init(InStream, OriginalPos, InCount);
      }
      FMessage.saveToStream(OutStream);
      result = 0;
    }
    finally
    {
      Object[] tempVar2 = new Object[]{FMessage};
      SBUtils.freeAndNil(tempVar2);
      FMessage = (TElPKCS7Message)tempVar2[0];
    }
    return result;
  }

  public String getDataURI()
  {
    return this.FDataURI;
  }

  public String getFileName()
  {
    return this.FFileName;
  }

  public boolean getIncludeContent()
  {
    return this.FIncludeContent;
  }

  public String getMediaType()
  {
    return this.FMediaType;
  }

  public boolean getProtectMetadata()
  {
    return this.FProtectMetadata;
  }

  public boolean getUseUndefSize()
  {
    return this.FUseUndefSize;
  }

  public void setDataURI(String __fpc_newval__)
  {
    this.FDataURI = __fpc_newval__;
  }

  public void setFileName(String __fpc_newval__)
  {
    this.FFileName = __fpc_newval__;
  }

  public void setIncludeContent(boolean __fpc_newval__)
  {
    this.FIncludeContent = __fpc_newval__;
  }

  public void setMediaType(String __fpc_newval__)
  {
    this.FMediaType = __fpc_newval__;
  }

  public void setProtectMetadata(boolean __fpc_newval__)
  {
    this.FProtectMetadata = __fpc_newval__;
  }

  public void setUseUndefSize(boolean __fpc_newval__)
  {
    this.FUseUndefSize = __fpc_newval__;
  }

  public static void fpc_init_typed_consts_helper()
  {
    
  }

}
