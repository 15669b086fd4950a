/*
 * Decodes a BER-encoded ASN.1 byte stream pulled through the overridable onRead and onSkip hooks,
 * and reports each element through onTagHeader and onTag. parse calls decodeField again and again
 * until the source runs dry. decodeField reads the identifier octet, any multi-byte tag number
 * (through readRepackedBits) and the length, then reads the contents of a primitive element or
 * recursively decodes the children of a definite-length constructed one. asn1Read and asn1Skip
 * require the hooks to deliver exactly the requested count and add it to FReadSize, which each
 * decodeField call resets and returns as its consumed byte count. FCurrDepth tracks the recursion
 * against a fixed limit.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElASN1Parser extends TObject
{
    /**
     * Bytes consumed by the current decodeField call for its header and primitive contents. Each
     * call sets it to 1 for the identifier octet read directly through doRead, and asn1Read and
     * asn1Skip raise it. Nested calls reset it, so decodeField copies it into its result before
     * recursing.
     */
    long FReadSize;
    
    /**
     * Nesting level of the current decodeField call. parse sets it to 0, and it is raised and
     * lowered around each recursive call inside try/finally so that it stays balanced when a child
     * throws.
     */
    int FCurrDepth;
    
    /**
     * Upper bound on a declared content length; decodeField rejects any larger length, so with a
     * limit of zero every element whose length is positive fails.
     */
    long FMaxDataLength;
    /**
     * Primitive contents longer than this are skipped instead of read, unless the tag number byte
     * is 2; zero turns the limit off.
     */
    int FMaxSimpleTagLength;
    boolean FRaiseOnEOC;

    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Fires when tag parsing is done.
     */
    public void onTag(TObject Sender, short TagType, boolean TagConstrained, 
            byte[] Tag, int TagSize, long Size, 
            byte[] Data, int BitRest, boolean[] Valid/*var*/)
        throws EElASN1Error
    {
    }

    /**
     * Fires when tag header is parsed.
     */
    public void onTagHeader(TObject Sender, byte Tag, long Size, int HeaderLength, 
        boolean UndefinedSize)
    {
        int activity = (Tag & 0xff);
    }
    
    /**
     * Fires when a certain number of bytes should be read.
     */
    public void onRead(TObject Sender, byte[][] Buffer/*var*/, int[] ToRead/*var*/)
    {
    }
    
    /**
     * Fires when a certain amount of bytes should be skipped.
     */
    public void onSkip(TObject Sender, long[] Count/*var*/)
    {
    }

    /**
     * Passes the request to onRead through one-element holders and copies back whatever buffer and
     * count the hook leaves, so a hook may replace the buffer or report fewer bytes than asked.
     * FReadSize is not updated here.
     */
    protected final void doRead(byte[][] buffer/*var*/, int[] toRead/*var*/)
    {
        byte[][] buffer1 = new byte[][]{buffer[0]};
        int[] toRead1 = new int[]{toRead[0]};
        
        onRead(this, buffer1, toRead1);
        
        buffer[0] = buffer1[0];
        toRead[0] = toRead1[0];
    }
    
    /**
     * Invokes onTag and returns its valid flag through valid; decodeField uses a cleared flag to
     * stop descending into that element's children and to skip them instead.
     */
    protected final void doTag(short tagType, boolean constrained, byte[] tag, 
        int tagSize, long dataSize, byte[] data, int bitRest, boolean[] valid/*var*/)
        throws EElASN1Error
    {
        boolean[] valid1 = new boolean[]{valid[0]};
        
        onTag(this, tagType, constrained, tag, tagSize, dataSize, data, bitRest, valid1);
        
        valid[0] = valid1[0];
    }
    
    /**
     * Reads exactly toRead bytes into data[0] through doRead; any other count from the hook is a
     * read error. Callers size data[0] to at least toRead first.
     */
    protected final void asn1Read(byte[][] data/*var*/, int toRead, int fromIndex)
        throws EElASN1ReadError
    {
        int readCount = toRead;

        byte[][] data1 = new byte[][]{data[0]};
        int[] readCount1 = new int[]{readCount};
        
        doRead(data1, readCount1);
    
        data[0] = data1[0];
        readCount = readCount1[0];
        
        if (toRead != readCount)
            throw new EElASN1ReadError("Invalid ASN1 sequence");
        
        //stat
        FReadSize += readCount;
    }
    
    /**
     * Asks onSkip to pass over count[0] bytes; the hook must report the same count, or a read
     * error is thrown. The skipped bytes are then added to FReadSize.
     */
    protected final void asn1Skip(long[] count/*var*/)
        throws EElASN1ReadError
    {
        long skipCount = count[0];
        
        long[] count1 = new long[]{count[0]};
        
        onSkip(this, count1);
        
        count[0] = count1[0];
        
        if (count[0] != skipCount)
            throw new EElASN1ReadError("Invalid ASN1 sequence");
        //Stat
        FReadSize += skipCount;
    }
    
    /**
     * Reads length bytes one at a time and stores them from data[0][length-1] down to data[0][0],
     * reversing their order. For input 01 02 03 the array becomes 03 02 01, so a big-endian value
     * ends up least significant byte first. data[0] must hold at least length bytes.
     */
    protected final void readRevertBytes(byte[][] data/*var*/, int length)
        throws EElASN1ReadError
    {
        byte[] LTemp = new byte[0];
        int pData = length - 1;
        
        byte[][] setLengthTemp4 = new byte[][]{LTemp};
        SBUtils.setLength(setLengthTemp4, 1);
        LTemp = setLengthTemp4[0];
        
        while (length > 0) {

            byte[][] LTemp2 = new byte[][]{LTemp};
            asn1Read(LTemp2, 1, pData);
            LTemp = LTemp2[0];

            data[0][pData] =  (byte) LTemp[0];
            length--;
            pData--;
        }
    }
    
    // Reads tag, packing it from raw encoding.
    protected final void readRepackedBits(byte[] fPtr, int[] size/*var*/, int maxSize, boolean inverseEncoding)
        throws EElASN1Error, EElASN1ReadError
    {
        byte[] lTag = new byte[0];
        byte[] LTemp = new byte[0];
        byte[] zTag = new byte[0];
        int InTags = 1;
        int lfTag = 0;
        short k, y, z;
        // Each input octet carries seven value bits and a continuation flag in its high bit. b
        // counts the spare low bits in the current lTag byte, and each octet uses seven of them.
        // When fewer than seven remain, the octet's top bits finish that byte and the rest start
        // the next one (lfTag), with InTags counting the bytes in use.
        short b = 8;

        byte[][] setLengthTemp2 = new byte[][]{lTag};
        SBUtils.setLength(setLengthTemp2, maxSize);
        lTag = setLengthTemp2[0];

        // Example: for octets 81 00 (tag number 128) the first octet leaves b=1 and lTag[0]=02.
        // The second adds nothing to lTag[0] and sets b=2, lfTag=1 and lTag[1]=00.
        do {
            byte[][] LTemp2 = new byte[][]{LTemp};
            SBUtils.setLength(LTemp2, 1);
            LTemp = LTemp2[0];
            
            byte[][] LTemp2ref = new byte[][]{LTemp};
            asn1Read(LTemp2ref, 1, 0);
            LTemp = LTemp2ref[0];

            k = (short) (LTemp[0] & 0xFF);

            if (b >= 7) {
                b -= 7;
            }
            else {
                lTag[lfTag] = (byte) (((lTag[lfTag] & 0xFF) | (((k & 0x7F) & 0xFF) >>> (7 - b))) & 0xFF);
                b++;
                InTags ++;
                lfTag++;

                if (maxSize < InTags)
                    throw new EElASN1Error("Tag size too large");
            }

            lTag[lfTag] = (byte) ((((k & 0x7F) << (b)) & 0xFF));

        }
        while (((k & 0x80) & 0xFF) != 0);

        // With inverseEncoding false the result is built in a zeroed buffer and copied into fPtr
        // afterwards. Otherwise it is written straight into fPtr, whose bytes past the written
        // ones must be zero for the trailing-zero scan below.
        if (inverseEncoding == false) {
            byte[][] zTag2 = new byte[][]{zTag};
            SBUtils.setLength(zTag2, maxSize);
            zTag = zTag2[0];
        }
        else
            zTag = fPtr;
        int pTag = 0;
        size[0] = 1;
        k = 0;
        // Walks lTag back from its last byte, shifting each byte right by b and filling the high
        // bits from the byte before it. This gives one output byte per lTag byte, lowest first;
        // for 81 00 it yields zTag = 80 00, that is 128.
        do {
            k++;
        
            if (size[0] > maxSize)
                throw new EElASN1Error("Tag size too large");

            y = (short) ((lTag[lfTag] & 0xFF) >>> b);
            zTag[pTag] = (byte) (y & 0xFF);

            if (InTags > k)
            {
                lfTag --;
                z = (short) ((lTag[lfTag] & 0xFF) << (8 - b));
                zTag[pTag] = (byte) (( zTag[pTag] & 0xFF | z & 0xFF) & 0xFF);
            }
            size[0]++;
            pTag ++;
        }
        while (InTags > k);

        // strip trailing zero bytes
        while((pTag >= zTag.length) || (zTag[pTag] & 0xFF) == 0)
        {
            // size stays pTag+1, so it ends as one more than the index of the highest nonzero byte
            // (3 down to 1 in the example). A tag number that packs to all zeros throws here.
            if (pTag == 0)
                throw new EElASN1Error("Invalid ASN1 sequence");
            pTag--;
            size[0]--;
        }

        if (inverseEncoding == false)
            SBUtils.sbMove(zTag, 0, fPtr, 0, size[0]);
        
        // Clean lTag and LTemp
        byte[][] lTagArr= new byte[][]{lTag};
        SBUtils.releaseArray(lTagArr);
        lTag = lTagArr[0];
        
        byte[][] lTempArr= new byte[][]{LTemp};
        SBUtils.releaseArray(lTempArr);
        LTemp = lTempArr[0];
    }

    // Decodes the ASN1 field
    protected final long decodeField(boolean invokeCallBack)
        throws EElASN1Error, EElASN1ReadError
    {
        // Receives multi-byte tag numbers; its length of 100 is the maxSize passed to
        // readRepackedBits.
        byte[] lTagBufLarge = new byte[100];

        byte[] lTag = new byte[0];

        byte[] LTemp = new byte[0];

        byte[] fPtr;
        
        // -1 means no identifier octet was available. parse treats it as end of input, and a
        // parent element treats it as an error unless its children are complete.
        long result = -1;
        
        if (FCurrDepth > SBASN1.SB_MAX_ASN1_DEPTH)
            throw new EElASN1Error("Maximal ASN.1 tag depth exceeded");
        boolean lUndefSize = false, lRevert = false, lTagConstrained = false, lInvokeCallBack = invokeCallBack;
        int lTagSize = 0, lRet;
        long lSubSize, lSubResult, lSize = 0;
        byte[] lData = new byte[0];
        short lTagID = 0, lBitRest = 0;
        short lTagType, llTag, llLen;
        int lHeaderSize;
        
        try {

            // Counts the identifier octet read below through doRead, which does not update
            // FReadSize.
            FReadSize = 1;
            
            byte[][] LTemp2 = new byte[][]{LTemp};

            SBUtils.setLength(LTemp2, 1);
            LTemp = LTemp2[0];
            
            byte[][] LTemp1ref = new byte[][]{LTemp};
            int[] refSize = new int[]{LTemp2[0].length}; 
            // Read directly rather than through asn1Read, so that an empty source ends parsing
            // with -1 instead of throwing.
            doRead(LTemp1ref, refSize);
            LTemp=LTemp1ref[0];
            
            lRet =  refSize[0];
            llTag = (short) (LTemp[0] & 0xFF);

            if (lRet != 1)
            {
                return result;
            }
            
            // An identifier octet of zero starts an end-of-contents pair, which must be followed
            // by a zero length octet. It is reported as tag type 4 with a one-byte tag, and the
            // call returns 2 for the two octets consumed.
            if (llTag == 0)
            {

                // reading not needed octet!
                byte[][] pb1 = new byte[][]{LTemp};
                asn1Read(pb1, 1, 0);
                LTemp = pb1[0];
                
                llLen = (short) (LTemp[0] & 0xFF);

                if (llLen != 0)
                    throw new EElASN1Error("Invalid ASN1 Sequence");

                if (FRaiseOnEOC)
                    LTemp[0] = (byte)llTag;

                boolean zInvokeCallBack[] = new boolean[]{lInvokeCallBack};
                doTag((short) 4, false, LTemp, 1, 0, null, 0, zInvokeCallBack);

                result =  2;
                return result;
            }
            // Identifier octet layout: bits 7-6 give the class (lTagType) and bit 5 marks a
            // constructed element. Bits 4-0 hold the tag number, where 31 announces a multi-byte
            // number that follows.
            lTagID = llTag;
            lTagConstrained = (llTag & 0x20) == 0 ? false : true;
            lTagType = (short) ((llTag) >>> 6);
            llTag = (short) (llTag & 0x1F);
            
            lHeaderSize = 1;

            if (llTag >= 31) // We have to decode multibyte tag field here
            {
                fPtr = lTagBufLarge;                   

                final int[] tempLTagSize = {lTagSize};
                readRepackedBits(fPtr, tempLTagSize, 100, SBASN1.asn1RevertTagBytes);
                lTagSize = tempLTagSize[0];
                
                // lTag now aliases the 100-byte buffer, and lTagSize says how many of its bytes
                // hold the number.
                lTag = fPtr;
            }
            else
            {
                lTagSize = 1;

                byte[][] LTag1ref = new byte[][]{lTag};
                SBUtils.setLength(LTag1ref, lTagSize);
                lTag = LTag1ref[0];
                
                lTag[0] = (byte)llTag;
            }                                       
                
            // fetching the very first octet and size info
            byte[][] LTemp1ref_3 = new byte[][]{LTemp};
            asn1Read(LTemp1ref_3, 1, 0);
            LTemp = LTemp1ref_3[0];     
            
            // A length octet below 128 is the length itself. Exactly 128 means indefinite length,
            // allowed only for constructed elements. Above 128, its low seven bits count the
            // big-endian length octets that follow, at most 8.
            llLen = (short) (LTemp[0] & 0xFF);

            if (llLen <= 128)
            {
                if (llLen != 128)
                {
                    lSize = llLen;
                    lHeaderSize ++;
                }
                else
                {
                    if (lTagConstrained)
                        lUndefSize = true;
                    else
                        throw new EElASN1Error("Invalid ASN1 sequence");
                    lHeaderSize ++;
                }
            }
            else
            {
                llLen = (short) (llLen & 0x7F);
                
                if (llLen > 8)
                    throw new EElASN1Error("Block size too large");
                
                byte[][] LTemp1ref_5 = new byte[][]{LTemp};
                SBUtils.setLength(LTemp1ref_5, 8);
                LTemp = LTemp1ref_5[0];

                // Zeroing all 8 bytes lets fewer than 8 length octets be read reversed into the
                // low end and combined below as one 64-bit value.
                system.fillchar(LTemp, LTemp != null ? LTemp.length : 0, (byte) 0);

                byte[][] LTemp1ref_6 = new byte[][]{LTemp};
                readRevertBytes(LTemp1ref_6, (int)llLen);
                LTemp = LTemp1ref_6[0];
                
                // populating large integer value
                lSize = ((long)((LTemp[6] & 0xFF) & 0xFFFFFFFFFFFFFFFFl) << 48L) |
                        ((long)((LTemp[7] & 0xFF) & 0xFFFFFFFFFFFFFFFFl) << 56L) |
                        ((long)((LTemp[5] & 0xFF) & 0xFFFFFFFFFFFFFFFFl) << 40L) |
                        ((long)((LTemp[4] & 0xFF) & 0xFFFFFFFFFFFFFFFFl) << 32L) |
                        ((long)((LTemp[3] & 0xFF) & 0xFFFFFFFFFFFFFFFFl) << 24L) |
                        ((long)((LTemp[2] & 0xFF) & 0xFFFFFFFFFFFFFFFFl) << 16L) |
                        ((long)((LTemp[1] & 0xFF) & 0xFFFFFFFFFFFFFFFFl) << 8L) |
                        ((long)((LTemp[0] & 0xFF) & 0xFFFFFFFFFFFFFFFFl));
                
                // Example: octets 82 01 00 give llLen=2, LTemp[0]=00, LTemp[1]=01, lSize=256 and
                // lHeaderSize 1+2+1=4. If the top bit of an eighth length octet is set, the value
                // turns negative and is rejected.
                if (lSize < 0)
                    throw new EElASN1ReadError("Invalid size");
                
                lHeaderSize += llLen + 1;
            }                                                 

            // If we have tagType bitstring (3) and tag is not constructed - we read rest value
            if (SBASN1.isUniType(lTagType, lTag, lTagSize, (byte) 3) && !lTagConstrained)
            {
                // A primitive bit string's first content octet is the unused-bit count. It is read
                // into lBitRest and removed from lSize, so an empty bit string is invalid.
                if (lSize < 1)
                    throw new EElASN1Error("Invalid ASN1 sequence");
                lSize --;

                // fetching remaining bits value
                byte[][] LTemp1ref_6 = new byte[][]{LTemp};
                SBUtils.setLength(LTemp1ref_6, 1);
                LTemp = LTemp1ref_6[0];
                
                byte[][] LTemp1ref_7 = new byte[][]{LTemp};
                asn1Read(LTemp1ref_7, 1, 0);
                LTemp = LTemp1ref_7[0];
                
                lBitRest = (short) (LTemp[0] & 0xFF);
            }

            // If length goes out of expected range
            if (FMaxDataLength < lSize)
                throw new EElASN1ReadError("Invalid size");

            // onTagHeader receives the raw identifier octet, the content length (0 when
            // indefinite) and the header length counted above.
            onTagHeader(this, (byte) lTagID, lSize, lHeaderSize, lUndefSize);

            // we need to mark integer (2) data for revering, if required
            if (SBASN1.isUniType(lTagType, lTag, lTagSize, (byte) 2) && SBASN1.asn1RevertReadInts)
                 lRevert = true;

            // Only primitive contents are read here; a constructed element's contents are its
            // children, which are handled after the onTag call.
            if ((lSize > 0) && !lTagConstrained) // Reading data no more than required
            {
                // If we have too large simple data block - just skip it
                if ((FMaxSimpleTagLength != 0) && (FMaxSimpleTagLength < lSize) && (lTag[0] & 0xFF) != 2)
                {
                    // Skipped contents reach onTag as an empty array, while dataSize still reports
                    // the skipped length.
                    lData = new byte[0];

                    final long[] tempLSize = {lSize};
                    asn1Skip(tempLSize);
                    lSize = tempLSize[0];
                }
                else
                {
                    // Reading data block
                    if (lSize > Integer.MAX_VALUE)
                        throw new EElASN1ReadError("Invalid size");
                    byte[][] LTemp1ref_7 = new byte[][]{lData};
                    SBUtils.setLength(LTemp1ref_7, (int)lSize);
                    lData = LTemp1ref_7[0];
                    // Integers are read reversed when SBASN1.asn1RevertReadInts is set, so onTag
                    // receives them least significant byte first.
                    if (!lRevert)
                    {
                        byte[][] LTemp1ref_8 = new byte[][]{lData};
                        asn1Read(LTemp1ref_8, (int)lSize, 0);
                        lData = LTemp1ref_8[0];
                    }
                    else
                    {
                        byte[][] LTemp1ref_9 = new byte[][]{lData};
                        readRevertBytes(LTemp1ref_9, (int)lSize);
                        lData = LTemp1ref_9[0];
                    }
                }
            }
            // The handler may clear lInvokeCallBack through the valid flag. When it does, the
            // children of a constructed element are skipped rather than decoded and reported.
            if (lInvokeCallBack)
            {
                boolean zInvokeCallBack1[] = new boolean[]{lInvokeCallBack};
                doTag(lTagType, lTagConstrained, lTag, lTagSize, lSize, lData, lBitRest, zInvokeCallBack1);
                lInvokeCallBack = zInvokeCallBack1[0];
            }

            // Captured now because the recursive calls below reset FReadSize.
            result = FReadSize;
            
            lSubSize = 0;
            lSubResult = 0;
            
            // Only definite-length constructed elements are descended into here. For indefinite
            // length lSize is 0, so the children and the closing end-of-contents pair are decoded
            // by later calls at the caller's level.
            if (lTagConstrained && (lSize > 0))
            {
                if (lInvokeCallBack)
                {
                    // Child sizes are summed until they match lSize exactly. A child that runs
                    // past the declared length, or input that ends first, throws.
                    while (true)
                    {
                        if (lSize > 0)
                        {
                            if (lSize == lSubSize)
                                break;
                            else
                                if (lSize < lSubSize)
                                    throw new EElASN1Error("Invalid stream data");
                        }
                        FCurrDepth++;
                        try {
                            lSubResult = decodeField(lInvokeCallBack);
                        }
                        finally {
                            FCurrDepth--;
                        }
                        if (lSubResult < 0)
                        {
                            if (lSize != lSubSize)
                                throw new EElASN1Error("Unexpected stream end");
                        }

                        if (lSubResult > 0)
                            lSubSize += lSubResult;

                        if (!((lSubResult == 0) && (lSize <= 0)))
                            continue;
                                
                        break;
                    }
                      
                    if (lInvokeCallBack)
                    {
                        boolean zInvokeCallBack2[] = new boolean[]{lInvokeCallBack};
                        // A call with tag type 0, a null tag and zero sizes follows the last child
                        // and closes this element for the handler.
                        doTag((short) 0, false, null, 0, 0, null, 0, zInvokeCallBack2);
                    }
                }
                else
                {
                    // With callbacks declined, the whole contents are skipped in one step and
                    // counted as the children's size.
                    final long[] tempLSize = {lSize};
                    asn1Skip(tempLSize);
                    lSize = tempLSize[0];
                    
                    lSubSize = lSize;
                }
            }

            // Example: 30 03 02 01 05 gives 2 for the outer header plus 3 returned by the INTEGER
            // child, 5 in total.
            result += lSubSize;
            
        }
        catch(Exception e) {
            throw e;
        }
        finally {
            // Clean lTag, LTemp and lData
            byte[][] lTagArr= new byte[][]{lTag};
            // Runs on every exit, including the early returns and exceptions.
            SBUtils.releaseArray(lTagArr);
            lTag = lTagArr[0];
            
            byte[][] LTempArr= new byte[][]{LTemp};
            SBUtils.releaseArray(LTempArr);
            LTemp = LTempArr[0];
            
            byte[][] lDataArr= new byte[][]{lData};
            SBUtils.releaseArray(lDataArr);
            lData = lDataArr[0];
        }
        
        return result;
    }
    
    /**
     * Parses the ASN1 data available.
     */
    public final void parse()
        throws EElASN1Error, EElASN1ReadError
    {
        // Top-level elements are decoded in turn until decodeField returns a negative count
        // because no identifier octet was delivered; errors propagate as exceptions.
        FCurrDepth = 0;
        
        while (!(decodeField(true) < 0)){
           ;
        }
        
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
    
    public long getMaxDataLength()
    {
        return FMaxDataLength;
    }

    public int getMaxSimpleTagLength()
    {
        return FMaxSimpleTagLength;
    }

    public boolean getRaiseOnEOC()
    {
        return FRaiseOnEOC;
    }

    public void setMaxDataLength(long __fpc_newval__)
    {
        FMaxDataLength = __fpc_newval__;
    }

    public void setMaxSimpleTagLength(int __fpc_newval__)
    {
        FMaxSimpleTagLength = __fpc_newval__;
    }

    public void setRaiseOnEOC(boolean __fpc_newval__)
    {
        FRaiseOnEOC = __fpc_newval__;
    }
    
}
