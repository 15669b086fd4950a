/*
 * Holds an ordered list of child ASN.1 tags and encodes or decodes them as one constructed tag.
 * Loading copies the input into FBuffer, or points FInputStream at a stream, then hands this
 * object to a parser that fills FList; the copy is released once parsing ends. Saving either
 * concatenates the children's encodings or wraps them in a header, using a definite length or an
 * indefinite-length form closed by two zero bytes. Children in FList belong to this tag and are
 * freed on Destroy, reset, clearList and removeField. Sizing follows a two-pass pattern: measure
 * each child first, then write into the caller's buffer.
 */
package ObnoRix.Base;

import static org.freepascal.rtl.system.fpc_initialize_array_dynarr;

public class TElASN1ConstrainedTag extends TElASN1CustomTag {
	/**
	 * Owned child tags in encoding order; every removal path frees the tag as well as dropping it
	 * from the list.
	 */
	protected ArrayList FList = new ArrayList();
	protected ArrayList FStack = new ArrayList();
	protected TElStream FInputStream;
	/**
	 * Private copy of the bytes being parsed by the buffer loaders; it is sized to the input
	 * before parse() and released right after.
	 */
	protected byte[] FBuffer;
	/**
	 * Read position handed to the parser: zero for buffer loads, the stream's current position for
	 * stream loads; loadFromBufferSingle returns its value after parsing.
	 */
	protected long FCurrBufferIndex;
	protected boolean FSingleLoad;
	protected boolean FDataProcessed;
	protected long FSizeLeft;
	protected int FLastHeaderLen;
	/**
	 * Absolute stream position where stream parsing stops, set from the start position plus Count
	 * or from the stream length.
	 */
	protected long FMaxStreamPos;
	/**
	 * Passed unchanged to every parser this class creates.
	 */
	protected int FMaxSimpleTagLength;
	protected TSBASN1StreamAccess FStreamAccess = TSBASN1StreamAccess.saStoreStream;
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}
	/**
	 * Frees every child before freeing the list that holds them, so no child outlives its parent;
	 * the lists, buffer and stream reference are then dropped before the base class is destroyed.
	 */
	public void Destroy() {
		TElASN1CustomTag P = null;
		int I1 = 0;
		int Tm1 = 0;
		// Count minus one as the last index; on an empty list the guard skips the loop, and the
		// pre-decrement lets the do-while start at index zero.
		Tm1 = FList.getCount() - 1;
		I1 = 0;
		if (Tm1 >= I1) {
		  I1--;
		  do {
				I1++;
		      P = (TElASN1CustomTag)(FList.getItem(I1));
		      Object[] TempObj = new Object[1];
		      TempObj[0] = P;
		      SBUtils.freeAndNil(TempObj);
		      P = (TElASN1CustomTag)(TempObj[0]);
		    } while (Tm1 > I1);
		} 
		Object[] TempObj = new Object[1];
		TempObj[0] = FList;
		SBUtils.freeAndNil(TempObj);
		FList = (ArrayList)(TempObj[0]);
		Object[] TempObj1 = new Object[1];
		TempObj1[0] = FStack;
		SBUtils.freeAndNil(TempObj1);
		FStack = (ArrayList)(TempObj1[0]);
		byte[][] TempRef0 = new byte[1][]; 
		fpc_initialize_array_dynarr(TempRef0, 0);
		TempRef0[0] = FBuffer;
		SBUtils.releaseArray(TempRef0);
		FBuffer = TempRef0[0];
		FInputStream = null;
		super.Destroy();
	}
	public int getMaxSimpleTagLength() {
		return FMaxSimpleTagLength;
	}
	public TSBASN1StreamAccess getStreamAccess() {
		// The local copy of the default is not used; the method returns the field as it stands.
		TSBASN1StreamAccess saStoreStream = TSBASN1StreamAccess.saStoreStream;
		return FStreamAccess;
	}
	public void setMaxSimpleTagLength(int value) {
		FMaxSimpleTagLength = value;
	}
	public void setStreamAccess(TSBASN1StreamAccess value) {
		FStreamAccess = value;
	}
	/**
	 * Takes the instance from the shared memory manager, so a pooled object may come back; reset
	 * restores its fields to their defaults.
	 */
	public static TElASN1ConstrainedTag createInstance() {
		TElASN1ConstrainedTag result;
		result = (TElASN1ConstrainedTag)(SBUtils.MemoryManager.acquireObject(TElASN1ConstrainedTag.class));
		return result;
	}
	public void reset() {
		TElASN1CustomTag P = null;
		int I1 = 0;
		int Tm1 = 0;
		// Base state is reset first, then the children are freed and both lists emptied, so a
		// pooled instance starts with no fields.
		super.reset();
		Tm1 = FList.getCount() - 1;
		I1 = 0;
		if (Tm1 >= I1) {
		  I1--;
		  do {
				I1++;
		      P = (TElASN1CustomTag)(FList.getItem(I1));
		      Object[] TempObj = new Object[1];
		      TempObj[0] = P;
		      SBUtils.freeAndNil(TempObj);
		      P = (TElASN1CustomTag)(TempObj[0]);
		    } while (Tm1 > I1);
		} 
		FList.clear();
		FStack.clear();
		byte[][] TempRef0 = new byte[1][]; 
		fpc_initialize_array_dynarr(TempRef0, 0);
		TempRef0[0] = FBuffer;
		SBUtils.releaseArray(TempRef0);
		FBuffer = TempRef0[0];
		// A fresh empty array replaces the released buffer, so later code never sees a null
		// FBuffer.
		FBuffer = new byte[0];
		// Every loader and saver field goes back to its default here, including the parser limit,
		// which falls back to zero.
		FStreamAccess = TSBASN1StreamAccess.saStoreStream;
		FInputStream = null;
		FCurrBufferIndex = 0;
		FSingleLoad = false;
		FDataProcessed = false;
		FSizeLeft = 0;
		FLastHeaderLen = 0;
		FMaxStreamPos = 0;
		FMaxSimpleTagLength = 0;
	}
	/**
	 * Takes from the front until the list is empty, freeing each child after unlinking it so the
	 * list never holds a freed tag.
	 */
	protected final void clearList() {
		TElASN1CustomTag P = null;
		while (FList.getCount() > 0) {
		  P = (TElASN1CustomTag)(FList.getItem(0));
		  FList.removeAt(0);
		  Object[] TempObj = new Object[1];
		  TempObj[0] = P;
		  SBUtils.freeAndNil(TempObj);
		  P = (TElASN1CustomTag)(TempObj[0]);
		} 
	}
	/**
	 * Returns false without parsing when Count exceeds G_MaxASN1BufferLength; otherwise
	 * Buffer[StartIndex..StartIndex+Count) is copied into FBuffer and parsed into this tag.
	 */
	public boolean loadFromBuffer(byte[] Buffer, int StartIndex, int Count) {
		boolean result;
		TElASN1Parser ASN1Parser = null;
		boolean NoException = false;
		result = false;
		if (SBASN1Tree.G_MaxASN1BufferLength >= Count) {
		  FSingleLoad = false;
		  FDataProcessed = false;
		  // The parser is given this object, so parsed children arrive in FList through it rather
		  // than through a return value.
		  ASN1Parser = new TElASN1ParserArray(this);
		  	try 
		  	{
						FInputStream = null;
						// Turns on raising at end-of-contents; any exception during parse is
						// caught below and turns the result to false.
						ASN1Parser.setRaiseOnEOC(true);
						ASN1Parser.setMaxSimpleTagLength(FMaxSimpleTagLength);
						byte[][] TempRef0 = new byte[1][]; 
						fpc_initialize_array_dynarr(TempRef0, 0);
						TempRef0[0] = FBuffer;
						SBUtils.setLength(TempRef0, Count);
						FBuffer = TempRef0[0];
						SBUtils.sbMove(Buffer, StartIndex, FBuffer, 0, Count);
						ASN1Parser.setMaxDataLength(Count);
						FCurrBufferIndex = 0;
						// Set to true before parsing so that only an exception can make the call
						// fail.
						result = true;
						NoException = false;
						try {
						  try 
						  {
								ASN1Parser.parse();
								NoException = true;
						  } 
						  finally 
						  {
						  }
						} 
						catch (Throwable e) 
						{
						  if (!NoException) {
						    result =  false;
						  } 
						} 
						// The copied input is released whether or not parsing threw, because the
						// catch above swallows the error.
						byte[][] TempRef1 = new byte[1][]; 
						fpc_initialize_array_dynarr(TempRef1, 0);
						TempRef1[0] = FBuffer;
						SBUtils.releaseArray(TempRef1);
						FBuffer = TempRef1[0];
			  } 
		  	finally 
		  	{
		    	// The parser is freed in every case, including when copying the input fails.
		    	Object[] TempObj = new Object[1];
		    	TempObj[0] = ASN1Parser;
		    	SBUtils.freeAndNil(TempObj);
		    	ASN1Parser = (TElASN1Parser)(TempObj[0]);
		  }
		} 
		return result;
	}
	/**
	 * Same steps as the ranged overload, but over the whole array; a null array counts as length
	 * zero and parses an empty input.
	 */
	public boolean loadFromBuffer(byte[] Buffer) {
		boolean result;
		TElASN1Parser ASN1Parser = null;
		boolean NoException = false;
		result = false;
		if ((Buffer != null ? Buffer.length: 0) <= SBASN1Tree.G_MaxASN1BufferLength) {
		  FSingleLoad = false;
		  FDataProcessed = false;
		  ASN1Parser = new TElASN1ParserArray(this);
		  	try 
		  	{
						FInputStream = null;
						ASN1Parser.setRaiseOnEOC(true);
						ASN1Parser.setMaxSimpleTagLength(FMaxSimpleTagLength);
						byte[][] TempRef0 = new byte[1][]; 
						fpc_initialize_array_dynarr(TempRef0, 0);
						TempRef0[0] = FBuffer;
						SBUtils.setLength(TempRef0,  (Buffer != null ? Buffer.length: 0) );
						FBuffer = TempRef0[0];
						SBUtils.sbMove(Buffer, 0, FBuffer, 0,  (Buffer != null ? Buffer.length: 0) );
						ASN1Parser.setMaxDataLength( (Buffer != null ? Buffer.length: 0) );
						FCurrBufferIndex = 0;
						result = true;
						NoException = false;
						try {
						  try 
						  {
								ASN1Parser.parse();
								NoException = true;
						  } 
						  finally 
						  {
						  }
						} 
						catch (Throwable e) 
						{
						  if (!NoException) {
						    result =  false;
						  } 
						} 
						byte[][] TempRef1 = new byte[1][]; 
						fpc_initialize_array_dynarr(TempRef1, 0);
						TempRef1[0] = FBuffer;
						SBUtils.releaseArray(TempRef1);
						FBuffer = TempRef1[0];
			  } 
		  	finally 
		  	{
		    	Object[] TempObj = new Object[1];
		    	TempObj[0] = ASN1Parser;
		    	SBUtils.freeAndNil(TempObj);
		    	ASN1Parser = (TElASN1Parser)(TempObj[0]);
		  }
		} 
		return result;
	}
	/**
	 * Parses with FSingleLoad set and returns FCurrBufferIndex as the parser left it, or -1 when
	 * the input is too large or parsing throws.
	 */
	public final int loadFromBufferSingle(byte[] Buffer) {
		int result;
		TElASN1Parser ASN1Parser;
		boolean NoException;
		result =  - 1;
		if ((Buffer != null ? Buffer.length: 0) <= SBASN1Tree.G_MaxASN1BufferLength) {
		  FSingleLoad = true;
		  FDataProcessed = false;
		  FInputStream = null;
		  ASN1Parser = new TElASN1ParserArray(this);
		  	try 
		  	{
						ASN1Parser.setRaiseOnEOC(true);
						ASN1Parser.setMaxSimpleTagLength(FMaxSimpleTagLength);
						byte[][] TempRef0 = new byte[1][]; 
						fpc_initialize_array_dynarr(TempRef0, 0);
						TempRef0[0] = FBuffer;
						SBUtils.setLength(TempRef0,  (Buffer != null ? Buffer.length: 0) );
						FBuffer = TempRef0[0];
						SBUtils.sbMove(Buffer, 0, FBuffer, 0,  (Buffer != null ? Buffer.length: 0) );
						ASN1Parser.setMaxDataLength( (Buffer != null ? Buffer.length: 0) );
						FCurrBufferIndex = 0;
						result =  - 1;
						NoException = false;
						try {
						  try 
						  {
								ASN1Parser.parse();
								// Read only after parse() returns normally, so a failed parse
								// keeps -1.
								result = (int)(FCurrBufferIndex);
								NoException = true;
						  } 
						  finally 
						  {
						  }
						} 
						catch (Throwable e) 
						{
						  if (!NoException) {
						    result =  - 1;
						  } 
						} 
						byte[][] TempRef1 = new byte[1][]; 
						fpc_initialize_array_dynarr(TempRef1, 0);
						TempRef1[0] = FBuffer;
						SBUtils.releaseArray(TempRef1);
						FBuffer = TempRef1[0];
			  } 
		  	finally 
		  	{
		    	Object[] TempObj = new Object[1];
		    	TempObj[0] = ASN1Parser;
		    	SBUtils.freeAndNil(TempObj);
		    	ASN1Parser = (TElASN1Parser)(TempObj[0]);
		  }
		} 
		return result;
	}
	/**
	 * Copies the requested slice into a temporary array and delegates to the single-array
	 * overload; the temporary is released even if that call throws.
	 */
	public final int loadFromBufferSingle(byte[] Buffer, int StartIndex, int Count) {
		int result;
		byte[] TmpBuf = null;
		result =  - 1;
		if (SBASN1Tree.G_MaxASN1BufferLength >= Count) {
		  TmpBuf = new byte[0];
		  try {
		    byte[][] TempRef0 = new byte[1][]; 
		    fpc_initialize_array_dynarr(TempRef0, 0);
		    TempRef0[0] = TmpBuf;
		    SBUtils.setLength(TempRef0, Count);
		    TmpBuf = TempRef0[0];
		    SBUtils.sbMove(Buffer, StartIndex, TmpBuf, 0, Count);
		    result = loadFromBufferSingle(TmpBuf);
		  } 
		  finally {
				byte[][] TempRef00 = new byte[1][]; 
				fpc_initialize_array_dynarr(TempRef00, 0);
				TempRef00[0] = TmpBuf;
				SBUtils.releaseArray(TempRef00);
				TmpBuf = TempRef00[0];
		  }
		} 
		return result;
	}
	/**
	 * Returns true and the bytes written in Size[0] on success; when Size[0] is too small it
	 * returns false with Size[0] set to the bytes needed, so callers can retry with a larger
	 * buffer.
	 */
	public boolean saveToBuffer(byte[][] Buffer, int StartIndex, int[] Size) {
		boolean result;
		int Len = 0;
		int Tmp = 0;
		byte[] TmpBuf = null;
		int I1 = 0;
		int HLen = 0;
		result = false;
		TmpBuf = new byte[0];
		try {
		  Tmp = 0;
		  Len = 0;
		  // Without a header the output is just the children's encodings placed back to back.
		  if (!FWriteHeader) {
		    Len = 0;
		    int Tm2 = 0;
		    Tm2 = FList.getCount() - 1;
		    I1 = 0;
		    if (Tm2 >= I1) {
		      I1--;
		      do {
						I1++;
		        // First pass: each child is asked to save into a scratch buffer with zero room,
		        // and the size it reports back is added up to get the total.
		        Tmp = 0;
		        TElASN1CustomTag TempItem0 = (TElASN1CustomTag)(FList.getItem(I1));
		        byte[][] TempRef0 = new byte[1][]; 
		        fpc_initialize_array_dynarr(TempRef0, 0);
		        TempRef0[0] = TmpBuf;
		        int[] TempRef00 = new int[1]; 
		        TempRef00[0] = Tmp;
		        TempItem0.saveToBuffer(TempRef0, 0, TempRef00);
		        TmpBuf = TempRef0[0];
		        Tmp = TempRef00[0];
		        Len +=  Tmp;
		      } while (Tm2 > I1);
		    } 
		    // Second pass runs only if the whole content fits; each child gets the room still left
		    // and the offset just past the previous child.
		    if (Size[0] >= Len) {
		      Tmp = 0;
		      int Tm3 = 0;
		      Tm3 = FList.getCount() - 1;
		      I1 = 0;
		      if (Tm3 >= I1) {
		        I1--;
		        do {
							I1++;
		          // Room left equals the caller's size minus what has been written so far; the
		          // child's reported size then moves the offset on.
		          Len = Size[0] - Tmp;
		          TElASN1CustomTag TempItem1 = (TElASN1CustomTag)(FList.getItem(I1));
		          byte[][] TempRef1 = new byte[1][]; 
		          fpc_initialize_array_dynarr(TempRef1, 0);
		          TempRef1[0] = Buffer[0];
		          int[] TempRef2 = new int[1]; 
		          TempRef2[0] = Len;
		          TempItem1.saveToBuffer(TempRef1, StartIndex + Tmp, TempRef2);
		          Buffer[0] = TempRef1[0];
		          Len = TempRef2[0];
		          Tmp +=  Len;
		        } while (Tm3 > I1);
		      } 
		      Size[0] = Tmp;
		      result = true;
		    }
		    else 
		    {
		      Size[0] = Len;
		    } 
		  }
		  else 
		  {
		    // Definite length: the header is the tag byte plus the length field, and the body is
		    // measured first so the length is known before writing.
		    if (!FUndefSize) {
		      Len = 0;
		      int Tm4 = 0;
		      Tm4 = FList.getCount() - 1;
		      I1 = 0;
		      if (Tm4 >= I1) {
		        I1--;
		        do {
							I1++;
		          Tmp = 0;
		          TElASN1CustomTag TempItem2 = (TElASN1CustomTag)(FList.getItem(I1));
		          byte[][] TempRef3 = new byte[1][]; 
		          fpc_initialize_array_dynarr(TempRef3, 0);
		          TempRef3[0] = TmpBuf;
		          int[] TempRef4 = new int[1]; 
		          TempRef4[0] = Tmp;
		          TempItem2.saveToBuffer(TempRef3, 0, TempRef4);
		          TmpBuf = TempRef3[0];
		          Tmp = TempRef4[0];
		          Len +=  Tmp;
		        } while (Tm4 > I1);
		      } 
		      // Short form uses one length byte up to 127; above that HLen counts one prefix byte
		      // plus one byte per significant byte of Len. For Len 300 the shifts give 1 then 0,
		      // so HLen is 3.
		      if (Len > 127) {
		        HLen = 1;
		        Tmp = Len;
		        while (Tmp > 0) {
		          Tmp = Tmp >>> 8;
		          HLen++;
		        } 
		      }
		      else 
		      {
		        HLen = 1;
		      } 
		      // Full size is content plus length field plus tag byte; for Len 300 that is 300 + 3
		      // + 1 = 304.
		      if (Len + HLen + 1 <= Size[0]) {
		        // Only the low eight bits of FTagId are written as the tag byte.
		        Buffer[0][StartIndex] = (byte)((byte)(FTagId & 255 )& 255 );
		        if (Len > 127) {
		          // Long-form prefix is 128 plus the count of length bytes, so HLen 3 gives 130
		          // (0x82).
		          Buffer[0][StartIndex + 1] = (byte)(128 + (byte)(HLen - 1) & 255 );
		          int Tm5 = 0;
		          Tm5 = HLen;
		          // Writes the length big-endian at offsets 2..HLen; for Len 300 and HLen 3,
		          // offset 2 gets 300 >>> 8 = 1 and offset 3 gets 300 & 255 = 44.
		          I1 = 2;
		          if (Tm5 >= I1) {
		            I1--;
		            do {
									I1++;
		              Buffer[0][StartIndex + I1] = (byte)(((byte)(Len >>> (8 * (HLen - I1))) & 255 ) & 255 );
		            } while (Tm5 > I1);
		          } 
		        }
		        else 
		        {
		          Buffer[0][StartIndex + 1] = (byte)((byte)(Len)& 255 );
		        } 
		        // Children start right after the header, at offset HLen + 1.
		        Tmp = HLen + 1;
		        int Tm6 = 0;
		        Tm6 = FList.getCount() - 1;
		        I1 = 0;
		        if (Tm6 >= I1) {
		          I1--;
		          do {
								I1++;
		            Len = Size[0] - Tmp;
		            TElASN1CustomTag TempItem3 = (TElASN1CustomTag)(FList.getItem(I1));
		            byte[][] TempRef5 = new byte[1][]; 
		            fpc_initialize_array_dynarr(TempRef5, 0);
		            TempRef5[0] = Buffer[0];
		            int[] TempRef6 = new int[1]; 
		            TempRef6[0] = Len;
		            TempItem3.saveToBuffer(TempRef5, StartIndex + Tmp, TempRef6);
		            Buffer[0] = TempRef5[0];
		            Len = TempRef6[0];
		            Tmp +=  Len;
		          } while (Tm6 > I1);
		        } 
		        Size[0] = Tmp;
		        result = true;
		      }
		      else 
		      {
		        Size[0] = Len + HLen + 1;
		        result = false;
		      } 
		    }
		    else 
		    {
		      // Indefinite length is handled by saveToBufferUndefSize; the holders carry its
		      // buffer and size back to this caller.
		      byte[][] TempRef7 = new byte[1][]; 
		      fpc_initialize_array_dynarr(TempRef7, 0);
		      TempRef7[0] = Buffer[0];
		      int[] TempRef8 = new int[1]; 
		      TempRef8[0] = Size[0];
		      result = saveToBufferUndefSize(TempRef7, StartIndex, TempRef8);
		      Buffer[0] = TempRef7[0];
		      Size[0] = TempRef8[0];
		    } 
		  } 
		} 
		finally {
			// The scratch buffer from the measuring pass is released on every exit path.
			byte[][] TempRef9 = new byte[1][]; 
			fpc_initialize_array_dynarr(TempRef9, 0);
			TempRef9[0] = TmpBuf;
			SBUtils.releaseArray(TempRef9);
			TmpBuf = TempRef9[0];
		}
		return result;
	}
	/**
	 * Adapts the int-holder signature to the array-holder one; the buffer is passed in by
	 * reference, so the callee writes into the same array, and only the size is copied back.
	 */
	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) {
		boolean result;
		int Tmp = 0;
		Tmp = Size.value;
		byte[][] TempRef0 = new byte[1][]; 
		fpc_initialize_array_dynarr(TempRef0, 0);
		TempRef0[0] = Buffer;
		int[] TempRef00 = new int[1]; 
		TempRef00[0] = Tmp;
		result = saveToBuffer(TempRef0, StartIndex, TempRef00);
		
		Tmp = TempRef00[0];
		Size.value = Tmp;
		return result;
	}
	/**
	 * Indefinite-length form: tag byte, 0x80, the children, then two zero bytes, so it needs
	 * exactly four bytes more than the content.
	 */
	protected final boolean saveToBufferUndefSize(byte[][] Buffer, int StartIndex, int[] Size) {
		boolean result;
		int Len = 0;
		int Tmp = 0;
		byte[] TmpBuf = null;
		int I1 = 0;
		result = false;
		TmpBuf = new byte[0];
		try {
		  Len = 0;
		  int Tm1 = 0;
		  Tm1 = FList.getCount() - 1;
		  I1 = 0;
		  if (Tm1 >= I1) {
		    I1--;
		    do {
					I1++;
		      Tmp = 0;
		      TElASN1CustomTag TempItem0 = (TElASN1CustomTag)(FList.getItem(I1));
		      byte[][] TempRef0 = new byte[1][]; 
		      fpc_initialize_array_dynarr(TempRef0, 0);
		      TempRef0[0] = TmpBuf;
		      int[] TempRef00 = new int[1]; 
		      TempRef00[0] = Tmp;
		      TempItem0.saveToBuffer(TempRef0, 0, TempRef00);
		      TmpBuf = TempRef0[0];
		      Tmp = TempRef00[0];
		      Len +=  Tmp;
		    } while (Tm1 > I1);
		  } 
		  // Fails when the content plus four bytes does not fit, with Size[0] set to that total as
		  // the needed size.
		  if (Len + 4 <= Size[0]) {
		    // Size[0] is set to the full total before the children are written, so each child's
		    // room is measured against it.
		    Size[0] = Len + 4;
		    Buffer[0][StartIndex] = (byte)((byte)(FTagId & 255 )& 255 );
		    Buffer[0][StartIndex + 1] = (byte)(128);
		    // Children start after the two header bytes.
		    Tmp = 2;
		    int Tm2 = 0;
		    Tm2 = FList.getCount() - 1;
		    I1 = 0;
		    if (Tm2 >= I1) {
		      I1--;
		      do {
					I1++;
		        Len = Size[0] - Tmp;
		        TElASN1CustomTag TempItem1 = (TElASN1CustomTag)(FList.getItem(I1));
		        byte[][] TempRef1 = new byte[1][]; 
		        fpc_initialize_array_dynarr(TempRef1, 0);
		        TempRef1[0] = Buffer[0];
		        int[] TempRef2 = new int[1]; 
		        TempRef2[0] = Len;
		        TempItem1.saveToBuffer(TempRef1, StartIndex + Tmp, TempRef2);
		        Buffer[0] = TempRef1[0];
		        Len = TempRef2[0];
		        Tmp +=  Len;
		      } while (Tm2 > I1);
		    } 
		    // The end-of-contents marker goes straight after the last child, and the final size
		    // adds its two bytes.
		    Buffer[0][StartIndex + Tmp] = 0;
		    Buffer[0][StartIndex + Tmp + 1] = 0;
		    Size[0] = Tmp + 2;
		    result = true;
		  }
		  else 
		  {
		    Size[0] = Len + 4;
		  } 
		} 
		finally {
			byte[][] TempRef2 = new byte[1][]; 
			fpc_initialize_array_dynarr(TempRef2, 0);
			TempRef2[0] = TmpBuf;
			SBUtils.releaseArray(TempRef2);
			TmpBuf = TempRef2[0];
		}
		return result;
	}
	/**
	 * Creates a simple or constrained child through its pooled factory and appends it; the return
	 * value is whatever FList.add_2 returns for the new entry.
	 */
	public final int addField(boolean Constrained) {
		int result;
		TElASN1CustomTag Tag;
		if (!Constrained) {
		  Tag = TElASN1SimpleTag.createInstance();
		}
		else 
		{
		  Tag = TElASN1ConstrainedTag.createInstance();
		} 
		result = FList.add_2(Tag);
		return result;
	}
	/**
	 * An index outside 0..count-1 returns false and changes nothing; a valid one unlinks the child
	 * and frees it.
	 */
	public final boolean removeField(int Index) {
		boolean result;
		TElASN1CustomTag Tag = null;
		if (FList.getCount() <= Index || Index < 0) {
		  result = false;
		}
		else 
		{
		  Tag = (TElASN1CustomTag)(FList.getItem(Index));
		  FList.removeAt(Index);
		  Object[] TempObj = new Object[1];
		  TempObj[0] = Tag;
		  SBUtils.freeAndNil(TempObj);
		  Tag = (TElASN1CustomTag)(TempObj[0]);
		  result = true;
		} 
		return result;
	}
	/**
	 * Returns null rather than throwing for an index outside the list; the returned child is still
	 * owned by this tag.
	 */
	public final TElASN1CustomTag getField(int Index) {
		TElASN1CustomTag result;
		if (FList.getCount() <= Index || Index < 0) {
		  result = null;
		}
		else 
		{
		  result = (TElASN1CustomTag)(FList.getItem(Index));
		} 
		return result;
	}
	public final int getCount() {
		int result;
		result = FList.getCount();
		return result;
	}
	/**
	 * True as soon as any child reports an unknown size, so saving falls back to the indefinite
	 * form; an empty list gives false.
	 */
	protected boolean unknownSize() {
		boolean result;
		int I1 = 0;
		int Tm1 = 0;
		Tm1 = getCount() - 1;
		I1 = 0;
		if (Tm1 >= I1) {
		  I1--;
		  do {
				I1++;
		    if (getField(I1).unknownSize()) {
		      result = true;
		      return result;
		    } 
		  } while (Tm1 > I1);
		} 
		result = false;
		return result;
	}
	/**
	 * Parses from Stream's current position; a Count of zero uses the stream's full length both as
	 * the end position and as the parser's data limit.
	 */
	public boolean loadFromStream(TElStream Stream, long Count) {
		boolean result;
		TElASN1Parser ASN1Parser = null;
		boolean NoException = false;
		FSingleLoad = false;
		FDataProcessed = false;
		ASN1Parser = new TElASN1ParserStream(this);
		  	try 
		  	{
						// The stream is kept in FInputStream, so the parser reads through this
						// object; nothing is copied into FBuffer here.
						FInputStream = Stream;
						ASN1Parser.setRaiseOnEOC(true);
						ASN1Parser.setMaxSimpleTagLength(FMaxSimpleTagLength);
						FCurrBufferIndex = FInputStream.getPosition();
						if (Count != 0) {
						  FMaxStreamPos = FCurrBufferIndex + Count;
						  ASN1Parser.setMaxDataLength(Count);
						}
						else 
						{
						  FMaxStreamPos = FInputStream.getLength();
						  ASN1Parser.setMaxDataLength(FMaxStreamPos);
						} 
						NoException = false;
						result = true;
						try {
						  try 
						  {
								ASN1Parser.parse();
								NoException = true;
						  } 
						  finally 
						  {
						  }
						} 
						catch (Exception E) 
						{
						  if (!NoException) {
						    result =  false;
						  } 
						} 
			  } 
		  	finally 
		  	{
		    	Object[] TempObj = new Object[1];
		    	TempObj[0] = ASN1Parser;
		    	SBUtils.freeAndNil(TempObj);
		    	ASN1Parser = (TElASN1Parser)(TempObj[0]);
		  }
		return result;
	}
	/**
	 * Same as loadFromStream but sets FSingleLoad; the boolean result reports only whether parse()
	 * threw.
	 */
	public final boolean loadFromStreamSingle(TElStream Stream, long Count) {
		boolean result;
		TElASN1Parser ASN1Parser = null;
		boolean NoException = false;
		result = false;
		FSingleLoad = true;
		FDataProcessed = false;
		ASN1Parser = new TElASN1ParserStream(this);
		  	try 
		  	{
						FInputStream = Stream;
						ASN1Parser.setRaiseOnEOC(true);
						ASN1Parser.setMaxSimpleTagLength(FMaxSimpleTagLength);
						FCurrBufferIndex = FInputStream.getPosition();
						if (Count != 0) {
						  FMaxStreamPos = FCurrBufferIndex + Count;
						  ASN1Parser.setMaxDataLength(Count);
						}
						else 
						{
						  FMaxStreamPos = FInputStream.getLength();
						  ASN1Parser.setMaxDataLength(FMaxStreamPos);
						} 
						NoException = false;
						result = true;
						try {
						  try 
						  {
								ASN1Parser.parse();
								NoException = true;
						  } 
						  finally 
						  {
						  }
						} 
						catch (Exception E) 
						{
						  if (!NoException) {
						    result =  false;
						  } 
						} 
			  } 
		  	finally 
		  	{
		    	Object[] TempObj = new Object[1];
		    	TempObj[0] = ASN1Parser;
		    	SBUtils.freeAndNil(TempObj);
		    	ASN1Parser = (TElASN1Parser)(TempObj[0]);
		  }
		return result;
	}
	/**
	 * Mirrors saveToBuffer's size arithmetic without writing anything: raw content length with no
	 * header, content plus tag and length bytes for definite length, or content plus four bytes
	 * for indefinite length.
	 */
	protected long getEncodedLen() {
		long result;
		int I = 0;
		long DataLen = 0;
		int Tm1 = 0;
		DataLen = 0;
		Tm1 = FList.getCount() - 1;
		I = 0;
		if (Tm1 >= I) {
		  I--;
		  do {
				I++;
		    DataLen +=  ((TElASN1CustomTag)(FList.getItem(I))).getEncodedLen();
		  } while (Tm1 > I);
		} 
		if (!FWriteHeader) {
		  result = DataLen;
		}
		else 
		{
		  if (!FUndefSize) {
		    long HLen = 0;
		    long Tmp = 0;
		    if (DataLen > 127) {
		      HLen = 1;
		      Tmp = DataLen;
		      while (Tmp > 0) {
		        Tmp = Tmp >>> 8;
		        HLen++;
		      } 
		    }
		    else 
		    {
		      HLen = 1;
		    } 
		    result = DataLen + HLen + 1;
		  }
		  else 
		  {
		    result = DataLen + 4;
		  } 
		} 
		return result;
	}
	public void saveToStream(TElStream Stream) {
		byte[] HeaderBuf = null;
		boolean UseUndefSize = false;
		long Len = 0;
		int I = 0;
		HeaderBuf = new byte[0];
		try {
		  // Starts from FUndefSize but switches to the indefinite form whenever any child's size
		  // is unknown, since a definite length cannot then be written up front.
		  UseUndefSize = FUndefSize;
		  // The content length is summed only when every size is known; otherwise Len stays zero
		  // and is not used.
		  if (!unknownSize()) {
		    Len = 0;
		    int Tm1 = 0;
		    Tm1 = FList.getCount() - 1;
		    I = 0;
		    if (Tm1 >= I) {
		      I--;
		      do {
						I++;
		        Len +=  ((TElASN1CustomTag)(FList.getItem(I))).getEncodedLen();
		      } while (Tm1 > I);
		    } 
		  }
		  else 
		  {
		    UseUndefSize = true;
		  } 
		  if (FWriteHeader) {
		    if (!UseUndefSize) {
		      // The definite-length header comes from composeHeader with the summed content
		      // length.
		      HeaderBuf = composeHeader(Len);
		    }
		    else 
		    {
		      byte[][] TempRef0 = new byte[1][]; 
		      fpc_initialize_array_dynarr(TempRef0, 0);
		      TempRef0[0] = HeaderBuf;
		      SBUtils.setLength(TempRef0, 2);
		      HeaderBuf = TempRef0[0];
		      // The indefinite header is the low byte of the tag id followed by 0x80.
		      HeaderBuf[0] = (byte)((byte)(getTagId()) & 255 );
		      HeaderBuf[1] = (byte)(128);
		    } 
		    Stream.write(HeaderBuf, 0,  (HeaderBuf != null ? HeaderBuf.length: 0) );
		  } 
		  int Tm2 = 0;
		  Tm2 = FList.getCount() - 1;
		  I = 0;
		  if (Tm2 >= I) {
		    I--;
		    do {
					I++;
		      ((TElASN1CustomTag)(FList.getItem(I))).saveToStream(Stream);
		    } while (Tm2 > I);
		  } 
		  // The two zero bytes close the indefinite form and are written only when a header was
		  // written with that form.
		  if (FWriteHeader && UseUndefSize) {
		    byte[][] TempRef1 = new byte[1][]; 
		    fpc_initialize_array_dynarr(TempRef1, 0);
		    TempRef1[0] = HeaderBuf;
		    SBUtils.setLength(TempRef1, 2);
		    HeaderBuf = TempRef1[0];
		    HeaderBuf[0] = 0;
		    HeaderBuf[1] = 0;
		    Stream.write(HeaderBuf, 0, 2);
		  } 
		} 
		finally {
			// The header array is released even if a write to the stream throws.
			byte[][] TempRef2 = new byte[1][]; 
			fpc_initialize_array_dynarr(TempRef2, 0);
			TempRef2[0] = HeaderBuf;
			SBUtils.releaseArray(TempRef2);
			HeaderBuf = TempRef2[0];
		}
	}
	/**
	 * Frees and removes every child, then empties the stack as well.
	 */
	public final void clear() {
		clearList();
		FStack.clear();
	}
	protected boolean getConstrained() {
		boolean result;
		result = true;
		return result;
	}
	/**
	 * Concatenates the raw contents of all children into Buffer[0]; it returns false at once,
	 * leaving Size[0] unchanged, if any child is constrained.
	 */
	public final boolean saveContentToBuffer(byte[][] Buffer, int[] Size) {
		boolean result;
		int I1 = 0;
		int Needed = 0;
		int Ptr = 0;
		int ChunkSize = 0;
		result = false;
		Needed = 0;
		int Tm1 = 0;
		Tm1 = getCount() - 1;
		I1 = 0;
		if (Tm1 >= I1) {
		  I1--;
		  do {
				I1++;
		    if (getField(I1).getIsConstrained()) {
		      result = false;
		      return result;
		    } 
		    // A child with null content adds nothing to the total.
		    Needed += (((TElASN1SimpleTag)getField(I1)).getContent() != null ? ((TElASN1SimpleTag)getField(I1)).getContent().length: 0);
		  } while (Tm1 > I1);
		} 
		// Copying happens only if everything fits; either way Size[0] ends as the total content
		// length, which a caller can use to size a new buffer.
		if (Size[0] >= Needed) {
		  Ptr = 0;
		  int Tm2 = 0;
		  Tm2 = getCount() - 1;
		  I1 = 0;
		  if (Tm2 >= I1) {
		    I1--;
		    do {
					I1++;
		      ChunkSize = (((TElASN1SimpleTag)getField(I1)).getContent() != null ? ((TElASN1SimpleTag)getField(I1)).getContent().length: 0);
		      SBUtils.sbMove(((TElASN1SimpleTag)getField(I1)).getContent(), 0, Buffer[0], Ptr, ChunkSize);
		      Ptr +=  ChunkSize;
		    } while (Tm2 > I1);
		  } 
		  result = true;
		} 
		Size[0] = Needed;
		return result;
	}
	/**
	 * Reads one byte at absolute Offset without moving the stream for the caller: the old position
	 * is restored in finally, even when the read throws.
	 */
	protected final byte getByteFromStream(TElStream Stream, long Offset) throws EElASN1Error {
		byte result;
		byte[] B1 = null;
		short B2 = 0;
		long OldPos = 0;
		B1 = new byte[0];
		OldPos = Stream.getPosition();
		try {
		  Stream.setPosition(Offset);
		  byte[][] TempRef0 = new byte[1][]; 
		  fpc_initialize_array_dynarr(TempRef0, 0);
		  TempRef0[0] = B1;
		  SBUtils.setLength(TempRef0, 1);
		  B1 = TempRef0[0];
		  // A read that returns no bytes raises EElASN1Error instead of returning a made-up byte.
		  if (Stream.read(B1, 0, 1) == 0) {
		    throw new EElASN1Error("End of stream reached" );
		  } 
		  // Masks to 0..255 before the value is narrowed back to a byte for the result.
		  B2 = (short)((byte)(B1[0]) & 255 );
		} 
		finally {
			Stream.setPosition(OldPos);
			byte[][] TempRef00 = new byte[1][]; 
			fpc_initialize_array_dynarr(TempRef00, 0);
			TempRef00[0] = B1;
			SBUtils.releaseArray(TempRef00);
			B1 = TempRef00[0];
		}
		result = (byte) B2;
		return result;
	}
}
