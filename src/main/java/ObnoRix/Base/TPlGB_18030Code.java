/*
 * Converts single characters between Unicode code points and the four-byte form of GB 18030, using
 * two parallel range tables held in static fields of SBChSCJK. loadResources fills those tables
 * once, under a lock, from a class-path resource, and the constructors call it unless NoInit is
 * true. finalizeCharset empties the tables for every instance. BMP characters are mapped by
 * finding their Unicode range with getRegion and offsetting into the matching raw range, while
 * characters from 0x10000 up are computed arithmetically. The static create overloads build
 * instances through the matching create__fpcvirtualclassmethod__ factory.
 */
package ObnoRix.Base;

import java.io.InputStream;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * The conversion tables live in SBChSCJK rather than in instances, so all objects of this class
 * share one loaded copy.
 */
public class TPlGB_18030Code extends TPlCharset 
{
  
    /**
     * Answers true for any class passed in.
     */
    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> jclass)
    {
        return true;
    }
  
    /**
     * Tables are loaded right after the base constructor, so a missing or empty resource makes
     * construction throw.
     */
    public TPlGB_18030Code() throws Exception
    {
        super();
        this.loadResources(false);
    }
    
    /**
     * With NoInit true the tables are not loaded here, and the conversion methods then depend on
     * them having been loaded by another call.
     */
    public TPlGB_18030Code(boolean NoInit) throws Exception
    {
        super(NoInit);
        if (!NoInit)
            this.loadResources(false);
    }
    
    
    /**
     * loadResources throws checked exceptions, and they are passed through SBUtils.rethrow because
     * this constructor declares none.
     */
    public TPlGB_18030Code(/*const*/ int Shift)
        
    {
        super(Shift);
        // the parts of TPlGB_18030 are made through this constructor, so it loads the range tables too
        try { this.loadResources(false); } catch (Exception e) { throw SBUtils.rethrow(e); }
    }

    /**
     * Fills SBChSCJK.GB_18030_Raw_Ranges and GB_18030_Uni_Ranges from the resource Charsets/ plus
     * getResID(). The layout is a 4-byte count, that many 16-bit words for the raw table, then a
     * second count and the Unicode table's words. With bFinallize true it does nothing. A
     * non-empty Uni table marks loading as done, so a load runs at most once until finalizeCharset
     * clears it.
     */
    protected final void loadResources(boolean bFinallize) throws Exception
    {
        byte[]  Buf = new byte[0];
        byte[][] BufRef = new byte[1][];
        short[][] RangesRef = new short[1][];
        int iLen = 0;
        int LI = 0;
        TElMemoryStream source = null;
        String ResId = "";

        if (!bFinallize)
        {
          // Checked first without the lock, so tables that are already loaded cost no locking.
          if( (SBChSCJK.GB_18030_Uni_Ranges != null ? SBChSCJK.GB_18030_Uni_Ranges.length : 0) <= 0)
            {
                ResId = this.getResID();
                SBChSConvBase.BackGeneratorLock.enter();
                try
                {
                //Recheck for parallel thread possibly generated this already
                  if ( (SBChSCJK.GB_18030_Uni_Ranges != null ? SBChSCJK.GB_18030_Uni_Ranges.length : 0) <= 0)
                  {
                  
                      try
                      {
                        // The resource comes from the thread context class loader, and any failure
                        // while opening or wrapping it is reported together with the charset ID.
                        ClassLoader eloader = java.lang.Thread.currentThread().getContextClassLoader();
                        InputStream xcs = eloader.getResourceAsStream("Charsets/" + ResId);
                        source = new TElMemoryStream(xcs);
                      }catch (Exception e){
                        throw new Exception("Charset ID: \"" + ResId + "\" not defined in resource", e);
                      }                    
                  
                      // A zero-length stream counts as an undefined charset, the same as a failed
                      // lookup.
                      if ((source == null) || (source.getLength() == 0))
                          throw new Exception("Charset ID: \"" + ResId + "\" not defined in resource");
                      
                      source.setPosition(0);
                      // Buf is passed through the one-element holder so that SBUtils.setLength can
                      // hand back a different array.
                      BufRef[0] = Buf;
                      SBUtils.setLength(BufRef, 4);
                      Buf = BufRef[0];
                      source.read(Buf, 0, 4);
                      // First count: the number of 16-bit entries in the raw table. Zero is
                      // rejected.
                      iLen = TPlCharset.integerFromBytes(Buf, 0);
                      if (iLen == 0)
                          throw new Exception("Charset ID: \"" + ResId + "\" not defined in resource");
                      
                      BufRef[0] = Buf;
                      // Two bytes per entry, e.g. an iLen of 6 reads 12 bytes.
                      SBUtils.setLength(BufRef, iLen << 1);
                      Buf = BufRef[0];
                      source.read(Buf, 0, (Buf != null ? Buf.length : 0));
                      // The raw table is resized and assigned to the shared field before it is
                      // filled. The load checks test only the Uni table.
                      RangesRef[0] = SBChSCJK.GB_18030_Raw_Ranges;
                      SBUtils.setLength(RangesRef, iLen);
                      SBChSCJK.GB_18030_Raw_Ranges = RangesRef[0];
                      
                      // Each entry is a little-endian 16-bit word
                      for(LI = 0; LI <= iLen - 1; LI++)
                          SBChSCJK.GB_18030_Raw_Ranges[LI] = (short)( ((int)(Buf[(LI << 1) + 1] & 0xFF) << 8 | (int)(Buf[LI << 1] & 0xFF)) & 0xFFFF);
                      
                      BufRef[0] = Buf;
                      SBUtils.setLength(BufRef, 4);
                      Buf = BufRef[0];
                      source.read(Buf, 0, 4);
                      // Second count: the entries of the Unicode table, which must line up pair
                      // for pair with the raw table because both are indexed by the same getRegion
                      // result.
                      iLen = TPlCharset.integerFromBytes(Buf, 0);
                      if (iLen == 0)
                          throw new Exception("Charset ID: \"" + ResId + "\" not defined in resource");
                      
                      BufRef[0] = Buf;
                      SBUtils.setLength(BufRef, iLen << 1);
                      Buf = BufRef[0];
                      source.read(Buf, 0, (Buf != null ? Buf.length : 0));
                      // Unlike the raw table, this one is filled in the holder and assigned to the
                      // shared field only after every entry is written.
                      RangesRef[0] = SBChSCJK.GB_18030_Uni_Ranges;
                      SBUtils.setLength(RangesRef, iLen);
                      
                      for(LI = 0; LI <= iLen - 1; LI++)
                          RangesRef[0][LI] = (short)( ((int)(Buf[(LI << 1) + 1] & 0xFF) << 8 | (int)(Buf[LI << 1] & 0xFF)) & 0xFFFF);
                      SBChSCJK.GB_18030_Uni_Ranges = RangesRef[0];
                  }
                }
                finally
                {
                 // Released in finally, so a failed load leaves the lock free and the Uni table
                 // empty, and a later call tries again.
                 SBChSConvBase.BackGeneratorLock.leave();
                }
            }
        }
    }


    /**
     * Empties both shared tables, which affects every instance, and the next loadResources call
     * then reloads them. The guard tests only the raw table.
     */
    @Override
    public  void finalizeCharset()
    {
        if ( (SBChSCJK.GB_18030_Raw_Ranges != null ? SBChSCJK.GB_18030_Raw_Ranges.length : 0) != 0)
        {
            short[][] RangesRef = new short[1][];
            RangesRef[0] = SBChSCJK.GB_18030_Raw_Ranges;
            SBUtils.setLength(RangesRef, 0);
            SBChSCJK.GB_18030_Raw_Ranges = RangesRef[0];
            RangesRef[0] = SBChSCJK.GB_18030_Uni_Ranges;
            SBUtils.setLength(RangesRef, 0);
            SBChSCJK.GB_18030_Uni_Ranges = RangesRef[0];
        }
    }


    /**
     * XOR with 0x80000000 followed by a signed compare acts as an unsigned compare: -2147418112 is
     * 0x80010000, so the test reads as Char < 0x10000. Code points from there up to 0x10FFFF pass
     * without a lookup (e.g. 0x1F600), and lower ones must fall inside a Unicode range.
     */
    @Override
    public  boolean canConvert(int Char)
    {
        return (!(Char >= 0x110000 || ((0x80000000 ^ Char) < -2147418112 && getRegion(Char, SBChSCJK.GB_18030_Uni_Ranges) < 0)));
    }


    /**
     * Writes the four-byte form of Char into the instance buffer and returns 4. It returns -1
     * without writing when Char is at least 0x110000 or in no Unicode range. Diff is a linear
     * index that is split into mixed-radix digits, starting from the last byte.
     */
    @Override
    public  int convertFromUCS(int Char) throws EObnoRixError
    {
        byte[] ResultBuf = new byte[0];
        int LI = 0;
        int BaseChar = 0;
        int Diff = 0;

        
        byte[][] ResultBufRef = { ResultBuf };
        SBUtils.setLength(ResultBufRef, 4);
        ResultBuf = ResultBufRef[0];
        if (Char >= 0x110000)
        {
            return -1;
        }
        else if ((0x80000000 ^ Char) >= -2147418112)
        {
            
            // Supplementary code points count from 0x10000 with a first byte based at 0x90. E.g.
            // 0x10000 gives Diff 0, so bytes 1 to 3 equal their bases and byte 0 is 0x90.
            Diff = Char - 0x10000;
            BaseChar = 0x90;
        }
        else
        {
            // BMP code points: getRegion returns the even index of the range start, and the same
            // index in the raw table gives the start of the matching linear range, so Diff = Char
            // - uniStart + rawStart.
            LI = getRegion(Char, SBChSCJK.GB_18030_Uni_Ranges);
            if (LI < 0)
                return -1;
            
            Diff = Char - (int)  ( (int) (SBChSCJK.GB_18030_Uni_Ranges[LI] & 0xFFFF ) & 0xFFFF)
                   + (int)  ( (int) (SBChSCJK.GB_18030_Raw_Ranges[LI] & 0xFFFF ) & (int)(int)0xFFFF);
            BaseChar = 0x81;
        }

        
        // Each lower byte gets its base plus Diff modulo its range width, and the quotient carries
        // upward. Whatever remains after byte 1 is added to BaseChar to form byte 0.
        for(LI = 3; LI >= 1; LI--)
        {
            ResultBuf[LI] = (byte)( (int) (SBChSCJK.GB_18030_Bases[LI] + (Diff % SBChSCJK.GB_18030_Ranges[LI])) & (int)(short)0xFF);
            Diff = Diff / SBChSCJK.GB_18030_Ranges[LI];
        }

        
        ResultBuf[0] =(byte)((int)(BaseChar + Diff) & (int)(short)0xFF);
        LI = 4;

        this.getBuffer().put(ResultBuf, 0, LI);

        return LI;
    }


    /**
     * Reads up to four bytes through the instance buffer and returns how many it consumed, with
     * the code point in Char[0]. If the stream ends early or a byte falls outside its allowed
     * span, every byte read is handed back, Char[0] becomes 0xFFFD and the result is 0. A valid
     * sequence with no mapping still consumes 4 bytes and yields 0xFFFD.
     */
    @Override
    public  int convertToUCS(TElStream Stream, int[] Char)
    {
        int[] AB = new int[4];
        boolean DataExists = false;
        int Res = 0;
        int Region = 0;

        Char[0] = 0;
        DataExists = false;
        // Res ends as the number of bytes actually read, e.g. 2 if the third read finds no data.
        for(Res =0; Res <  4; Res++)
        {
            boolean[] DataExistsI = new boolean[1];
            DataExistsI[0] = DataExists;
            
            AB[Res] = (int)(short)this.getBuffer().getByte(Stream, DataExistsI) & (int)(short)0xFF;
            DataExists = DataExistsI[0];
            if (!DataExists)
            {
                break;
            }
            
        }
        
        
        if (DataExists)
        {
            DataExists = true;
            // Each byte is reduced to its offset from its base. Checking stops at the first byte
            // outside [0, range), and later bytes are left unreduced.
            for(Res =0; Res <  4; Res++)
            {
                if (DataExists)
                {
                    AB[Res] -= SBChSCJK.GB_18030_Bases[Res];
                    if ( (AB[Res] < 0) || (AB[Res] >= SBChSCJK.GB_18030_Ranges[Res]))
                        DataExists = false;
                    else
                        DataExists = true;
                }
                
            }
            if (DataExists)
            {
                boolean Plane1 = false;
                // A first-byte offset of 0xF or more marks the supplementary range, 0 to 4 marks
                // the table-mapped BMP range, and 5 to 0xE is rejected.
                if (AB[0] >= 0xF)
                {
                    AB[0] -= 0xF;
                }
                else if (AB[0] <= 4)
                    Plane1 = true;
                else
                    DataExists = false;
                
                if (DataExists)
                {
                    // Builds the linear index with radices 10, 126 and 10 for the lower bytes, the
                    // inverse of the digit loop in convertFromUCS. E.g. offsets (0xF,0,0,0) become
                    // (0,0,0,0), giving index 0 and so U+10000.
                    Char[0] = ((AB[0] * 10 + AB[1]) * 126 + AB[2]) * 10 + AB[3];
                    if (!Plane1)
                    {
                        // Unsigned compare against 0x100000, since -2146435072 is 0x80100000.
                        // Indices at or above it would go past 0x10FFFF, so they map to 0xFFFD.
                        if ((Char[0] ^ 0x80000000) >= -2146435072)
                            Char[0] = 0xFFFD;
                        else
                            Char[0] += 0x10000;
                    }
                    else
                    {
                        // The index is looked up in the raw table, then shifted by the distance
                        // between the paired Unicode and raw starts.
                        Region = getRegion(Char[0], SBChSCJK.GB_18030_Raw_Ranges);
                        if (Region < 0)
                            Char[0] = 0xFFFD;
                        else
                            Char[0] = (int) (SBChSCJK.GB_18030_Uni_Ranges[Region] & 0xFFFF & 0xFFFF) +
                                   (Char[0] - (int)(SBChSCJK.GB_18030_Raw_Ranges[Region] & 0xFFFF & 0xFFFF) );
                    }
                    
                }
                
            }
            
        }
        
                //Return what has been read so far
        if (!DataExists)
        {
            // Calls returnByte once per byte read, counting Res down to 0, which then becomes the
            // result.
            while (true)
            {
                if (Res <= 0)
                    break;
                this.getBuffer().returnByte();
                Res--;
            }
            Char[0] = 0xFFFD;
        }

        return Res;
    }


    /**
     * Decodes the same way as convertToUCS, but straight from Buffer at Offset. A Count under 4
     * returns 0 with 0xFFFD, whatever IsLastChunk is. Invalid bytes also return 0, and a valid
     * sequence returns 4 even when it maps to 0xFFFD.
     */
    @Override
    public  int convertBufferToUCS(byte[] Buffer, /*const*/ int Offset, /*const*/ int Count, /*const*/ boolean IsLastChunk, int[] Char)
    {
        int[] AB = new int[4];
        boolean DataExists = false;
        int Res = 0;
        int Region = 0;

        Char[0] = 0;
        if (Count > 3)
        {
            Res = 4;

            // Bytes are masked to 0..255 before their bases are subtracted.
            AB[0] =  (int)  ((int) (Buffer[Offset] & (int)(short)0xFF) & (int)(short)0xFF);
            AB[1] =  (int)  ((int) (Buffer[Offset + 1] & (int)(short)0xFF) & (int)(short)0xFF);
            AB[2] =  (int)  ((int) (Buffer[Offset + 2] & (int)(short)0xFF) & (int)(short)0xFF);
            AB[3] =  (int)  ((int) (Buffer[Offset + 3]  & (int)(short)0xFF) & (int)(short)0xFF);

            DataExists = true;
            for(int i =0; i <  4; i++)
            {
                if (DataExists)
                {
                    AB[i] -= SBChSCJK.GB_18030_Bases[i];
                    if ( (AB[i] < 0) || (AB[i] >= SBChSCJK.GB_18030_Ranges[i]))
                        DataExists = false;
                    else
                        DataExists = true;
                }
                
            }
            if (DataExists)
            {
                boolean Plane1 = false;
                if (AB[0] >= 0xF)
                {
                    AB[0] -= 0xF;
                }
                else if (AB[0] <= 4)
                    Plane1 = true;
                else
                    DataExists = false;
                
                if (DataExists)
                {
                    Char[0] = ((AB[0] * 10 + AB[1]) * 126 + AB[2]) * 10 + AB[3];
                    if (!Plane1)
                    {
                        if ((Char[0] ^ 0x80000000) >= -2146435072)
                            Char[0] = 0xFFFD;
                        else
                            Char[0] = Char[0] + 0x10000;
                    }
                    else
                    {
                        Region = getRegion(Char[0], SBChSCJK.GB_18030_Raw_Ranges);
                        if (Region < 0)
                            Char[0] = 0xFFFD;
                        else
                            Char[0] = (int) (SBChSCJK.GB_18030_Uni_Ranges[Region] & 0xFFFF & 0xFFFF) +
                                   (Char[0] - (int)(SBChSCJK.GB_18030_Raw_Ranges[Region] & 0xFFFF & 0xFFFF ));
                    }
                    
                }
                
            }
            
        }
        else
        {
            Res = 0;
            Char[0] = 0xFFFD;
        }
        if (!DataExists)
        {
            Char[0] = 0xFFFD;
            Res = 0;
        }

        return Res;
    }

    /* GetRegion:
     Binary search over (start, end) pairs; returns the index of the start
     of the pair containing Value, or -1 */
    final  int getRegion(/*const*/ int  Value, /*const*/ short[] Regions)
    {
        int Result = 0;

        int Low = 0, High = 0, Index = 0;
        Result = -1;
        // Values below the first start or above the last end are rejected before any search.
        // Entries are read as unsigned 16-bit.
        if ((Regions[0] & 0xFFFF & 0xFFFF) <= Value)
            if ((Regions[(Regions != null ? Regions.length : 0) - 1] & 0xFFFF & 0xFFFF) >= Value)
            {
                Low = 0;
                // High is the index of the last pair. Index counts pairs, so a pair's start is at
                // Index<<1 and its end at (Index<<1)+1.
                High = (Regions != null ? Regions.length : 0) - 1 >>> 1;
                while (High >= Low)
                {
                    Index = High + Low >>> 1;

                    // When a pair ends at or after Value, the search moves left and returns at
                    // once if Value lies inside that pair. A Value that falls in a gap ends with
                    // -1. E.g. for {0x80,0xFF,0x200,0x2FF} and 0x250: Index 0 ends at 0xFF, so Low
                    // becomes 1; Index 1 spans 0x200 to 0x2FF, so 2 is returned.
                    if ((Regions[(Index << 1) + 1] & 0xFFFF & 0xFFFF) >= Value)
                    {
                        High = Index - 1;
                        if ((Value >= (Regions[(Index << 1)] & 0xFFFF & 0xFFFF)) &&
                                (Value <= (Regions[(Index << 1) + 1] & 0xFFFF & 0xFFFF)))
                            return (Index << 1);
                        
                    }
                    else
                        Low = Index + 1;
                }
                
            }
        
        return Result;
    }

    /**
     * Unlike the variant at the top, which always answers true, this one takes its answer from
     * TPlCharset.
     */
    protected static boolean allowSerializationData(Class<?> jclass)
    {
        return TPlCharset.allowSerializationData(jclass);
    }
    
    /**
     * Wraps a factory call that takes only the class, and invoke casts the result of
     * invokeObjectFunc to TPlGB_18030Code.
     */
    private final static class ProcVarCreate extends FpcBaseProcVarType
    {

        public ProcVarCreate()
        {
        }

        public ProcVarCreate(Object o, String s, Class[] aclass)
        {
            super(o, s, aclass);
        }

        public ProcVarCreate(TMethod tmethod)
        {
            super(tmethod);
        }

        public final TPlGB_18030Code invoke()
        {
            return (TPlGB_18030Code)invokeObjectFunc(new Object[0]);
        }
    }
    
        /**
         * Builds a holder from jclass, the factory name and its parameter types, deep-copies it
         * into procvar1 and invokes the copy with no further arguments.
         */
        public static TPlGB_18030Code create(Class<?> jclass)
    {
        ProcVarCreate procvar = null;
        ProcVarCreate procvar1 = null;
        procvar1 = new ProcVarCreate();
        procvar = new ProcVarCreate(jclass, "create__fpcvirtualclassmethod__", new Class[] {
            java.lang.Class.class
        });
        procvar.fpcDeepCopy(procvar1);
        return procvar1.invoke();
    }

    /**
     * Wraps a factory call that takes the class and an int.
     */
    private final static class ProcVarCreateShift extends FpcBaseProcVarType
    {

        public ProcVarCreateShift()
        {
        }

        public ProcVarCreateShift(Object o, String s, Class[] aclass)
        {
            super(o, s, aclass);
        }

        public ProcVarCreateShift(TMethod tmethod)
        {
            super(tmethod);
        }

        public final TPlGB_18030Code invoke(/*const*/int i)
        {
            return (TPlGB_18030Code)invokeObjectFunc(new Object[] {
                i
            });
        }
    }
    
        /**
         * Same pattern as create(Class), with i passed on as the Shift argument.
         */
        public static TPlGB_18030Code create(Class<?> jclass, /*const*/int i)
    {
        ProcVarCreateShift procvar = null;
        ProcVarCreateShift procvar1 = null;
        procvar1 = new ProcVarCreateShift();
        procvar = new ProcVarCreateShift(jclass, "create__fpcvirtualclassmethod__", new Class[] {
            java.lang.Class.class, Integer.TYPE
        });
        procvar.fpcDeepCopy(procvar1);
        return procvar1.invoke(i);
    }    
    
    /**
     * Wraps a factory call that takes the class and a boolean.
     */
    private final static class ProcVarCreateNoInit extends FpcBaseProcVarType
    {

        public ProcVarCreateNoInit()
        {
        }

        public ProcVarCreateNoInit(Object o, String s, Class[] aclass)
        {
            super(o, s, aclass);
        }

        public ProcVarCreateNoInit(TMethod tmethod)
        {
            super(tmethod);
        }

        public final TPlGB_18030Code invoke(/*const*/boolean Flag)
        {
            return (TPlGB_18030Code)invokeObjectFunc(new Object[] {
                Boolean.valueOf(Flag)
            });
        }
    }
    
        /**
         * Same pattern again, with Flag boxed and passed on as NoInit.
         */
        public static TPlGB_18030Code create(Class<?> jclass, /*const*/boolean Flag)
    {
        ProcVarCreateNoInit procvar = null;
        ProcVarCreateNoInit procvar1 = null;
        procvar1 = new ProcVarCreateNoInit();
        procvar = new ProcVarCreateNoInit(jclass, "create__fpcvirtualclassmethod__", new Class[] {
            java.lang.Class.class, Boolean.TYPE
        });
        procvar.fpcDeepCopy(procvar1);
        return procvar1.invoke(Flag);
    }

        /**
         * Checked exceptions from the constructor are rethrown through SBUtils.rethrow.
         */
        public static TPlGB_18030Code create__fpcvirtualclassmethod__(Class<?> jclass)
    {
        try {
        return (TPlGB_18030Code) new TPlGB_18030Code();
        } catch (Exception e) { throw SBUtils.rethrow(e); }
    }

    /**
     * The Shift constructor declares no checked exceptions, so no wrapping is needed here.
     */
    public static TPlGB_18030Code create__fpcvirtualclassmethod__(Class<?> jclass, /*const*/int i)
    {
        return (TPlGB_18030Code) new TPlGB_18030Code(i);
    }

    /**
     * Flag reaches the constructor as NoInit, so true gives an instance whose constructor skipped
     * loadResources.
     */
    public static TPlGB_18030Code create__fpcvirtualclassmethod__(Class<?> jclass, /*const*/boolean Flag)
    {
        try {
        return (TPlGB_18030Code) new TPlGB_18030Code(Flag);
        } catch (Exception e) { throw SBUtils.rethrow(e); }
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Runs the helper once when the class is initialized.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }


}
