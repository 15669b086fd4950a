package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBEncoding {
    public static final byte BASE64_DECODE_INVALID_CHARACTER = 1;
    public static final byte BASE64_DECODE_NOT_ENOUGH_SPACE = 3;
    public static final byte BASE64_DECODE_OK = 0;
    public static final byte BASE64_DECODE_WRONG_DATA_SIZE = 2;
    public static final short SB_BASE32_ERROR_BASE = 288;
    public static final short SB_BASE32_INVALID_DATA = 290;
    public static final short SB_BASE32_INVALID_DATA_SIZE = 289;
    public static final byte base64PadByte = 61;
    public static byte[] Base64Symbols = new byte[64];
    public static byte[] Base64Values = new byte[256];
    public static byte[] Base32Symbols = new byte[32];
    public static byte[] Base32Values = new byte[256];
    public static byte[] Base32ExtSymbols = new byte[32];
    public static byte[] Base32ExtValues = new byte[256];
    static byte[] urlDecode$$103$HexCharsHigh = new byte[16];
    static String LowerAlphabet;
    static String UpperAlphabet;
    public static final int b32EstimateEncodedSize(TSBBase32Context Context, int InSize) {
        int result = InSize;
          result = (InSize + 4) / 5 << 3;
          return result;
    }
    public static final void b32InitializeEncoding(TSBBase32Context Context, boolean UseExtendedAlphabet) {
        Context.TailSize = 0;
        { byte[][] tailRef = new byte[1][]; system.fpc_initialize_array_dynarr(tailRef,0); tailRef[0] = Context.Tail; SBUtils.setLength(tailRef,5); Context.Tail = tailRef[0]; };
        { byte[][] tailRef = new byte[1][]; system.fpc_initialize_array_dynarr(tailRef,0); tailRef[0] = Context.Tail; SBUtils.setLength(tailRef,5); Context.Tail = tailRef[0]; };
        Context.UseExtAlphabet = UseExtendedAlphabet;
    }
    static final void b32EncodeBlock(byte[] InBlock, int InStart, byte[] OutBlock, int OutStart, boolean UseExtendedAlphabet) {
        byte[] Alphabet = new byte[0];
        if (!UseExtendedAlphabet) {
          { byte[][] alphabetRef = new byte[1][]; system.fpc_initialize_array_dynarr(alphabetRef,0); alphabetRef[0] = Alphabet; SBUtils.setLength(alphabetRef,32); Alphabet = alphabetRef[0]; };
          SBUtils.sbMove(Base32Symbols, 0, Alphabet, 0, 32);
        }
        else {
          { byte[][] alphabetRef = new byte[1][]; system.fpc_initialize_array_dynarr(alphabetRef,0); alphabetRef[0] = Alphabet; SBUtils.setLength(alphabetRef,32); Alphabet = alphabetRef[0]; };
          SBUtils.sbMove(Base32ExtSymbols, 0, Alphabet, 0, 32);
        }
        OutBlock[OutStart] = (byte)((Alphabet[(InBlock[InStart] & 0xff & 0xFF) >>> 3]) & 0xFF);
        OutBlock[OutStart + 1] = (byte)((Alphabet[((InBlock[InStart] & 0xFF) & 7) << 2 | (InBlock[InStart + 1] & 0xFF) >>> 6]) & 0xFF);
        OutBlock[OutStart + 2] = (byte)((Alphabet[((InBlock[InStart + 1] & 0xFF) & 62) >>> 1]) & 0xFF);
        OutBlock[OutStart + 3] = (byte)((Alphabet[((InBlock[InStart + 1] & 0xFF) & 1) << 4 | (InBlock[InStart + 2] & 0xFF) >>> 4]) & 0xFF);
        OutBlock[OutStart + 4] = (byte)((Alphabet[((InBlock[InStart + 2] & 0xFF) & 15) << 1 | (InBlock[InStart + 3] & 0xFF) >>> 7]) & 0xFF);
        OutBlock[OutStart + 5] = (byte)((Alphabet[((InBlock[InStart + 3] & 0xFF) & 124) >>> 2]) & 0xFF);
        OutBlock[OutStart + 6] = (byte)((Alphabet[((InBlock[InStart + 3] & 0xFF) & 3) << 3 | (InBlock[InStart + 4] & 0xFF) >>> 5]) & 0xFF);
        OutBlock[OutStart + 7] = (byte)((Alphabet[((InBlock[InStart + 4] & 0xFF) & 31)]) & 0xFF);
    }
    public static final boolean b32Encode(TSBBase32Context Context, /*CONST*/byte[] Buffer, int Index, int Size, byte[][] OutBuffer, int OutIndex, final int[] OutSizeRef) {
        boolean result = false;
        int OutSize = OutSizeRef[0];
        try {
          int Temp = 0;
          result = Size >= 0;
          if (Size > 0) {
            if (Context.TailSize + Size >= 5) {
              Temp = ((Context.TailSize + Size) / 5) << 3;
              result = OutSize >= Temp;
              if (result) {
                OutSize = 0;
                if (Context.TailSize > 0) {
                  Temp = 5 - Context.TailSize;
                  SBUtils.sbMove(Buffer, Index, Context.Tail, Context.TailSize, Temp);
                  Index += Temp;
                  Size -= Temp;
                  b32EncodeBlock(Context.Tail,0,OutBuffer[0],OutIndex,Context.UseExtAlphabet);
                  OutIndex += 8;
                  OutSize += 8;
                  { byte[][] tailRef = new byte[1][]; system.fpc_initialize_array_dynarr(tailRef,0); tailRef[0] = Context.Tail; SBUtils.setLength(tailRef,5); Context.Tail = tailRef[0]; };
                  Context.TailSize = 0;
                }
                while (Size >= 5) {
                  b32EncodeBlock(Buffer,Index,OutBuffer[0],OutIndex,Context.UseExtAlphabet);
                  Index += 5;
                  Size = Size - 5;
                  OutIndex += 8;
                  OutSize += 8;
                }
                if (Size > 0) {
                  SBUtils.sbMove(Buffer, Index, Context.Tail, 0, Size);
                  Context.TailSize = Size;
                }
              }
              else 
              OutSize = Temp;
            }
            else {
              OutSize = 0;
              SBUtils.sbMove(Buffer, Index, Context.Tail, Context.TailSize, Size);
              Context.TailSize += Size;
            }
          }
        }
        finally {
          OutSizeRef[0] = OutSize;
        }
        return result;
    }
    public static final boolean b32FinalizeEncoding(TSBBase32Context Context, byte[][] OutBuffer, int OutIndex, final int[] OutSizeRef) {
        boolean result = false;
        int OutSize = OutSizeRef[0];
        try {
          if (Context.TailSize != 0) {
            result = OutSize >= 8;
            OutSize = 8;
            if (result) {
              b32EncodeBlock(Context.Tail,0,OutBuffer[0],OutIndex,Context.UseExtAlphabet);
              OutBuffer[0][OutIndex + 7] = 61;
              if (Context.TailSize < 4) {
                OutBuffer[0][OutIndex + 6] = 61;
                OutBuffer[0][OutIndex + 5] = 61;
              }
              if (Context.TailSize < 3) OutBuffer[0][OutIndex + 4] = 61;
              if (Context.TailSize < 2) {
                OutBuffer[0][OutIndex + 3] = 61;
                OutBuffer[0][OutIndex + 2] = 61;
              }
            }
          }
          else {
            OutSize = 0;
            result = true;
          }
          return result;
        }
        finally {
          OutSizeRef[0] = OutSize;
        }
    }
    public static final boolean base32Encode(/*CONST*/byte[] InBuffer, int InIndex, int InSize, byte[][] OutBuffer, int OutIndex, final int[] OutSizeRef, boolean UseExtendedAlphabet) {
        boolean result = false;
        int OutSize = OutSizeRef[0];
        try {
          TSBBase32Context Context = new TSBBase32Context();
          int Size = 0;
          b32InitializeEncoding(Context, UseExtendedAlphabet);
          Size = b32EstimateEncodedSize(Context, InSize);
          result = OutSize >= Size;
          OutSize = Size;
          if (result) {
            int[] SizeRef = new int[]{Size};
            result = b32Encode(Context, InBuffer, InIndex, InSize, OutBuffer, OutIndex, SizeRef);
            Size = SizeRef[0];
            if (result) result = b32FinalizeEncoding(Context, OutBuffer, OutIndex + Size, new int[]{OutSize - Size});
          }
          return result;
        }
        finally {
          OutSizeRef[0] = OutSize;
        }
    }
    public static final byte[] base32EncodeBuffer(/*CONST*/byte[] Data, boolean UseExtendedAlphabet) {
        byte[] result = new byte[0];
        TSBBase32Context Context = new TSBBase32Context();
        int Size = 0;
        result = SBUtils.emptyArray();
        if ((Data != null ? Data.length : 0) == 0) return result;
        b32InitializeEncoding(Context, UseExtendedAlphabet);
        Size = b32EstimateEncodedSize(Context, Data != null ? Data.length : 0);
        { byte[][] resultRef = new byte[1][]; system.fpc_initialize_array_dynarr(resultRef,0); resultRef[0] = result; SBUtils.setLength(resultRef,Size); result = resultRef[0]; };
        int[] SizeRef = new int[]{Size};
        boolean Encoded = b32Encode(Context, Data, 0, Data != null ? Data.length : 0, new byte[][]{ result }, 0, SizeRef);
        Size = SizeRef[0];
        if (!Encoded) { { byte[][] resultRef = new byte[1][]; system.fpc_initialize_array_dynarr(resultRef,0); resultRef[0] = result; SBUtils.setLength(resultRef,0); result = resultRef[0]; }; return result; }
        if (!b32FinalizeEncoding(Context, new byte[][]{ result }, Size, new int[]{(result != null ? result.length : 0) - Size})) { { byte[][] resultRef = new byte[1][]; system.fpc_initialize_array_dynarr(resultRef,0); resultRef[0] = result; SBUtils.setLength(resultRef,0); result = resultRef[0]; }; return result; }
        return result;
    }
    public static final String base32EncodeString(/*CONST*/String Data, boolean UseExtendedAlphabet) {
        String result;
        result = (Data == null ? 0 : Data.length()) == 0 ? (String)"" : SBUtils.stringOfBytes(SBEncoding.base32EncodeBuffer(SBUtils.bytesOfString(Data), UseExtendedAlphabet));
        return result;
    }
    public static final int b32EstimateDecodedSize(TSBBase32Context Context, int InSize) {
        int result = InSize;
          result = ((InSize % 8 != 0) ? -1 : ((InSize >>> 3) * 5));
          return result;
    }
    static final int b32DecodeBlock(/*CONST*/byte[] InBlock, int InStart, byte[] OutBlock, int OutStart, boolean UseExtendedAlphabet) {
        int result = 0;
        short B1 = 0;
        short B2 = 0;
        short B3 = 0;
        byte[] Alphabet = new byte[0];
        if (!UseExtendedAlphabet) {
          { byte[][] alphabetRef = new byte[1][]; system.fpc_initialize_array_dynarr(alphabetRef,0); alphabetRef[0] = Alphabet; SBUtils.setLength(alphabetRef,256); Alphabet = alphabetRef[0]; };
          SBUtils.sbMove(Base32Values, 0, Alphabet, 0, 256);
        }
        else {
          { byte[][] alphabetRef = new byte[1][]; system.fpc_initialize_array_dynarr(alphabetRef,0); alphabetRef[0] = Alphabet; SBUtils.setLength(alphabetRef,256); Alphabet = alphabetRef[0]; };
          SBUtils.sbMove(Base32ExtValues, 0, Alphabet, 0, 256);
        }
        // 255 marks an invalid symbol, 61 is the padding character
        B1 = (short)((Alphabet[InBlock[InStart] & 0xff & 0xFF]) & 0xFF);
        B2 = (short)((Alphabet[InBlock[InStart + 1] & 0xff & 0xFF]) & 0xFF);
        if (B1 == 255 || B2 == 255) return result;
        OutBlock[OutStart] = (byte)((B2 >>> 2 | (byte)(B1 << 3)) & 0xFF);
        B1 = (short)((InBlock[InStart + 2] & 0xFF));
        if (B1 == 61) 
          result = 1;
        else {
          B1 = (short)((Alphabet[B1] & 0xff & 0xFF));
          B3 = (short)((Alphabet[InBlock[InStart + 3] & 0xff & 0xFF]) & 0xFF);
          if (B1 == 255 || B3 == 255) return result;
          OutBlock[OutStart + 1] = (byte)((B1 << 1 | (byte)(B2 << 6) | B3 >>> 4) & 0xFF);
          B1 = (short)((InBlock[InStart + 4] & 0xFF));
          if (B1 == 61) 
            result = 2;
          else {
            B1 = (short)((Alphabet[B1] & 0xff & 0xFF));
            if (B1 == 255) return result;
            OutBlock[OutStart + 2] = (byte)((B1 >>> 1 | (byte)(B3 << 4)) & 0xFF);
            B2 = (short)((InBlock[InStart + 5] & 0xFF));
            if (B2 == 61) 
              result = 3;
            else {
              B2 = (short)((Alphabet[B2] & 0xff & 0xFF));
              B3 = (short)((Alphabet[InBlock[InStart + 6] & 0xff & 0xFF]) & 0xFF);
              if (B2 == 255 || B3 == 255) return result;
              OutBlock[OutStart + 3] = (byte)((B2 << 2 | (byte)(B1 << 7) | B3 >>> 3) & 0xFF);
              B1 = (short)((InBlock[InStart + 7] & 0xFF));
              if (B1 == 61) 
                result = 4;
              else {
                B1 = (short)((Alphabet[B1] & 0xff & 0xFF));
                if (B1 == 255) return result;
                OutBlock[OutStart + 4] = (byte)((B3 << 5 | B1) & 0xFF);
                result = 5;
              }
            }
          }
        }
        return result;
    }
    public static final void b32InitializeDecoding(TSBBase32Context Context, boolean UseExtendedAlphabet) {
        Context.TailSize = 0;
        { byte[][] tailRef = new byte[1][]; system.fpc_initialize_array_dynarr(tailRef,0); tailRef[0] = Context.Tail; SBUtils.setLength(tailRef,8); Context.Tail = tailRef[0]; };
        Context.UseExtAlphabet = UseExtendedAlphabet;
    }
    public static final boolean b32Decode(TSBBase32Context Context, /*CONST*/byte[] Buffer, int Index, int Size, byte[][] OutBuffer, int OutIndex, final int[] OutSizeRef) {
        boolean result = false;
        int OutSize = OutSizeRef[0];
        try {
          int Temp = 0;
          if (Size > 0) {
            if (Context.TailSize + Size >= 8) {
              Temp = ((Context.TailSize + Size) >>> 3) * 5;
              if (OutSize >= Temp) {
                OutSize = 0;
                if (Context.TailSize > 0) {
                  Temp = 8 - Context.TailSize;
                  SBUtils.sbMove(Buffer, Index, Context.Tail, Context.TailSize, Temp);
                  Index += Temp;
                  Size -= Temp;
                  Temp = b32DecodeBlock(Context.Tail,0,OutBuffer[0],OutIndex,Context.UseExtAlphabet);
                  if (Temp == 0) {
                    OutSize = -1;
                    return result;
                  }
                  OutIndex += Temp;
                  OutSize += Temp;
                  { byte[][] tailRef = new byte[1][]; system.fpc_initialize_array_dynarr(tailRef,0); tailRef[0] = Context.Tail; SBUtils.setLength(tailRef,8); Context.Tail = tailRef[0]; };
                  Context.TailSize = 0;
                  if (Temp < 5) return true;
                }
                do {
                  if (Size < 8) {
                    if (Size > 0) {
                      SBUtils.sbMove(Buffer, Index, Context.Tail, 0, Size);
                      Context.TailSize = Size;
                    }
                    return true;
                  }
                  Temp = b32DecodeBlock(Buffer,Index,OutBuffer[0],OutIndex,Context.UseExtAlphabet);
                  if (Temp == 0) {
                    OutSize = -1;
                    return result;
                  }
                  Index += 8;
                  Size -= 8;
                  OutIndex += Temp;
                  OutSize += Temp;
                }while(!(Temp < 5));
                return true;
              }
              OutSize = Temp;
            }
            else {
              OutSize = 0;
              SBUtils.sbMove(Buffer, Index, Context.Tail, Context.TailSize, Size);
              Context.TailSize += Size;
              result = true;
            }
          }
          else {
            result = Size == 0;
            OutSize = 0;
          }
          return result;
        }
        finally {
          OutSizeRef[0] = OutSize;
        }
    }
    public static final boolean b32FinalizeDecoding(TSBBase32Context Context) {
        boolean result = false;
        result = Context.TailSize == 0;
        return result;
    }
    public static final boolean base32Decode(/*CONST*/byte[] InBuffer, int InIndex, int InSize, byte[][] OutBuffer, int OutIndex, final int[] OutSizeRef, boolean UseExtendedAlphabet) {
        boolean result = false;
        int OutSize = OutSizeRef[0];
        try {
          TSBBase32Context Context = new TSBBase32Context();
          int Size = 0;
          b32InitializeDecoding(Context, UseExtendedAlphabet);
          Size = b32EstimateDecodedSize(Context, InSize);
          result = OutSize >= Size;
          OutSize = Size;
          if (result) {
            int[] OutSizeTmp = new int[]{OutSize};
            result = b32Decode(Context, InBuffer, InIndex, InSize, OutBuffer, OutIndex, OutSizeTmp);
            OutSize = OutSizeTmp[0];
            if (result) result = b32FinalizeDecoding(Context);
          }
          return result;
        }
        finally {
          OutSizeRef[0] = OutSize;
        }
    }
    public static final byte[] base32DecodeBuffer(/*CONST*/byte[] Data, boolean UseExtendedAlphabet) throws EElBase32Error {
        byte[] result = new byte[0];
        TSBBase32Context Context = new TSBBase32Context();
        int Size = 0;
        result = SBUtils.emptyArray();
        if ((Data != null ? Data.length : 0) == 0) return result;
        b32InitializeDecoding(Context, UseExtendedAlphabet);
        Size = b32EstimateDecodedSize(Context, Data != null ? Data.length : 0);
        if (Size < 0) throw new EElBase32Error("", (int)SB_BASE32_INVALID_DATA_SIZE);
        { byte[][] resultRef = new byte[1][]; system.fpc_initialize_array_dynarr(resultRef,0); resultRef[0] = result; SBUtils.setLength(resultRef,Size); result = resultRef[0]; };
        int[] SizeRef = new int[]{Size};
        boolean Decoded = b32Decode(Context, Data, 0, Data != null ? Data.length : 0, new byte[][]{ result }, 0, SizeRef);
        Size = SizeRef[0];
        if (!Decoded) {
          { byte[][] resultRef = new byte[1][]; system.fpc_initialize_array_dynarr(resultRef,0); resultRef[0] = result; SBUtils.setLength(resultRef,0); result = resultRef[0]; };
          if (Size < 0) throw new EElBase32Error("", (int)SB_BASE32_INVALID_DATA);
          return result;
        }
        if (!b32FinalizeDecoding(Context)) { { byte[][] resultRef = new byte[1][]; system.fpc_initialize_array_dynarr(resultRef,0); resultRef[0] = result; SBUtils.setLength(resultRef,0); result = resultRef[0]; }; return result; }
          else if ((result != null ? result.length : 0) > Size) { { byte[][] resultRef = new byte[1][]; system.fpc_initialize_array_dynarr(resultRef,0); resultRef[0] = result; SBUtils.setLength(resultRef,Size); result = resultRef[0]; }; return result; }
          return result;
    }
    public static final String base32DecodeString(/*CONST*/String Data, boolean UseExtendedAlphabet) throws EElBase32Error {
        String result;
        result = (Data == null ? 0 : Data.length()) == 0 ? (String)"" : SBUtils.stringOfBytes(SBEncoding.base32DecodeBuffer(SBUtils.bytesOfString(Data), UseExtendedAlphabet));
        return result;
    }
    public static final byte[] base32Extract(/*CONST*/byte[] Data, int Start, int Size, boolean UseExtendedAlphabet) {
        byte[] result = new byte[0];
        int End = 0;
        int Count = 0;
        int I = 0;
        byte[] Alphabet = new byte[0];
        result = SBUtils.emptyArray();
        Count = Data != null ? Data.length : 0;
        if (Count == 0 || Count <= Start) return result;
        if (Size != 0) 
          End = (int)SBUtils.min((long)Count, (long)(Start + Size));
        else 
          End = Count;
        try {
          Count = 0;
          if (!UseExtendedAlphabet) {
            { byte[][] alphabetRef = new byte[1][]; system.fpc_initialize_array_dynarr(alphabetRef,0); alphabetRef[0] = Alphabet; SBUtils.setLength(alphabetRef,256); Alphabet = alphabetRef[0]; };
            SBUtils.sbMove(Base32Values, 0, Alphabet, 0, 256);
          }
          else {
            { byte[][] alphabetRef = new byte[1][]; system.fpc_initialize_array_dynarr(alphabetRef,0); alphabetRef[0] = Alphabet; SBUtils.setLength(alphabetRef,256); Alphabet = alphabetRef[0]; };
            SBUtils.sbMove(Base32ExtValues, 0, Alphabet, 0, 256);
          }
          // count leading symbols that are padding or valid alphabet characters
          for(I = Start; I <= End - 1; I++) { short B = (short)((Data[I] & 0xff & 0xFF)); if (B == 61 || (Alphabet[B] & 0xff & 0xFF) != 255) Count++;
          else 
            break; }
          Count &= 0x7ffffff8;
          { byte[][] resultRef = new byte[1][]; system.fpc_initialize_array_dynarr(resultRef,0); resultRef[0] = result; SBUtils.setLength(resultRef,Count); result = resultRef[0]; };
          if (Count > 0) SBUtils.sbMove(Data, Start, result, 0, Count);
        }
        finally {
          { byte[][] alphabetRef = new byte[1][]; system.fpc_initialize_array_dynarr(alphabetRef,0); alphabetRef[0] = Alphabet; SBUtils.releaseArray(alphabetRef); Alphabet = alphabetRef[0]; };
        }
        return result;
    }
    public static final String base32Extract(/*CONST*/String Data, int Start, int Size, boolean UseExtendedAlphabet) {
        String result = null;
        result = SBUtils.stringOfBytes(SBEncoding.base32Extract(SBUtils.bytesOfString(Data), Start - 1, Size, UseExtendedAlphabet));
        return result;
    }
    public static final int b64EstimateEncodedSize(TSBBase64Context context, int InSize) {
        int result = InSize;
        TSBBase64Context Ctx;
        Ctx = new TSBBase64Context();

          context.fpcDeepCopy(Ctx);

          result = (InSize + 2) / 3 << 2;
          if (Ctx.EOLSize > 0 && Ctx.LineSize > 0) {
            result += (result + Ctx.LineSize - 1) / Ctx.LineSize * Ctx.EOLSize;
            if (!Ctx.TrailingEol) 
              result -= Ctx.EOLSize;
          }
          return result;
    }
    public static final boolean b64InitializeDecoding(TSBBase64Context Ctx) {
        Ctx.TailBytes = 0;
        Ctx.EQUCount = 0;
        Ctx.LiberalMode = false;
        return true;
    }
    public static final boolean b64InitializeDecoding(TSBBase64Context Ctx, boolean LiberalMode) {
        Ctx.TailBytes = 0;
        Ctx.EQUCount = 0;
        Ctx.LiberalMode = LiberalMode;
        return true;
    }
    public static final boolean b64InitializeEncoding(TSBBase64Context Ctx, int LineSize, TSBEOLMarker EOL, boolean TrailingEOL) {
        boolean result = false;
        Ctx.TailBytes = 0;
        Ctx.LineSize = LineSize;
        Ctx.LineWritten = 0;
        Ctx.EQUCount = 0;
        Ctx.TrailingEol = TrailingEOL;
        Ctx.PutFirstEol = false;
        result = LineSize >= 4;
        if (!result) return result;
        switch(EOL.fpcOrdinal()) {
          case 0: 
            SBUtils.sbMove(SBConstants.CRLFByteArray, 0, Ctx.EOL, 0, SBUtils.constLength(SBConstants.CRLFByteArray));
            Ctx.EOLSize = SBUtils.constLength(SBConstants.CRLFByteArray);
            break;
          case 1: 
            SBUtils.sbMove(SBConstants.CRByteArray, 0, Ctx.EOL, 0, SBUtils.constLength(SBConstants.CRByteArray));
            Ctx.EOLSize = SBUtils.constLength(SBConstants.CRByteArray);
            break;
          case 2: 
            SBUtils.sbMove(SBConstants.LFByteArray, 0, Ctx.EOL, 0, SBUtils.constLength(SBConstants.LFByteArray));
            Ctx.EOLSize = SBUtils.constLength(SBConstants.LFByteArray);
            break;
          default: 
            Ctx.EOLSize = 0;
        }
        return result;
    }
    public static final boolean b64Encode(TSBBase64Context Ctx, /*CONST*/byte[] Buffer, int Index, int Size, byte[][] OutBuffer, int OutIndex, final int[] OutSizeRef) {
        boolean result = false;
        int OutSize = OutSizeRef[0];
        try {
          int EstSize = 0;
          int I = 0;
          int LeftToWrite = 0;
          int LeftOnLine = 0;
          boolean PreserveLastEol = false;
          EstSize = (Ctx.TailBytes + Size) / 3 << 2;
          if (Ctx.LineSize > 0 && Ctx.EOLSize > 0) {
            if (EstSize > 0 && (Ctx.LineWritten + EstSize) % Ctx.LineSize == 0 && (Ctx.TailBytes + Size) % 3 == 0) 
              PreserveLastEol = true;
            EstSize = EstSize + (Ctx.LineWritten + EstSize) / Ctx.LineSize * Ctx.EOLSize;
            if (PreserveLastEol)
              EstSize = EstSize - Ctx.EOLSize;
          }
          if (Ctx.PutFirstEol) EstSize = EstSize + Ctx.EOLSize;
          result = OutSize >= EstSize;
          if (result) {
            OutSize = EstSize;
            if (Ctx.PutFirstEol) {
              SBUtils.sbMove(Ctx.EOL, 0, OutBuffer[0], OutIndex, Ctx.EOLSize);
              OutIndex += Ctx.EOLSize;
              Ctx.PutFirstEol = false;
            }
            if (Ctx.TailBytes + Size >= 3) {
              if (Ctx.TailBytes > 0) {
                for(I = 0; I <= 2 - Ctx.TailBytes; I++) {Ctx.Tail[Ctx.TailBytes + I] = (byte)((Buffer[Index + I] & 0xff & 0xFF));};
                Index = Index + 3 - Ctx.TailBytes;
                Size = Size - (3 - Ctx.TailBytes);
                Ctx.TailBytes = 0;
                Ctx.OutBuf[0] = (byte)((Base64Symbols[(Ctx.Tail[0] & 0xFF) >>> 2]) & 0xFF);
                Ctx.OutBuf[1] = (byte)((Base64Symbols[(byte)(Ctx.Tail[0] & 3) << 4 | (Ctx.Tail[1] & 0xFF) >>> 4]) & 0xFF);
                Ctx.OutBuf[2] = (byte)((Base64Symbols[(byte)(Ctx.Tail[1] & 15) << 2 | (Ctx.Tail[2] & 0xFF) >>> 6]) & 0xFF);
                Ctx.OutBuf[3] = (byte)((Base64Symbols[(byte)(Ctx.Tail[2] & 63)]) & 0xFF);
                if (Ctx.LineSize == 0 || Ctx.LineSize > Ctx.LineWritten + 4) {
                  SBUtils.sbMove(Ctx.OutBuf, 0, OutBuffer[0], OutIndex, 4);
                  OutIndex += 4;
                  Ctx.LineWritten += 4;
                }
                else {
                  LeftOnLine = Ctx.LineSize - Ctx.LineWritten;
                  SBUtils.sbMove(Ctx.OutBuf, 0, OutBuffer[0], OutIndex, LeftOnLine);
                  OutIndex += LeftOnLine;
                  if (Size > 0 || LeftOnLine < 4 || !PreserveLastEol) {
                    SBUtils.sbMove(Ctx.EOL, 0, OutBuffer[0], OutIndex, Ctx.EOLSize);
                    OutIndex += Ctx.EOLSize;
                  }
                  SBUtils.sbMove(Ctx.OutBuf, LeftOnLine, OutBuffer[0], OutIndex, 4 - LeftOnLine);
                  OutIndex += 4 - LeftOnLine;
                  Ctx.LineWritten = 4 - LeftOnLine;
                }
              }
              while (Size >= 3) {
                if (Ctx.LineSize <= 0) 
                  LeftToWrite = Size / 3;
                else {
                  LeftToWrite = (Ctx.LineSize - Ctx.LineWritten) >>> 2;
                  if (Size / 3 < LeftToWrite) LeftToWrite = Size / 3;
                }
                { int K = 0; for(K = 0; K <= LeftToWrite - 1; K++) {
                  OutBuffer[0][OutIndex] = (byte)((Base64Symbols[(Buffer[Index] & 0xFF) >>> 2]) & 0xFF);
                  OutIndex += 1;
                  OutBuffer[0][OutIndex] = (byte)((Base64Symbols[(byte)(Buffer[Index] & 3) << 4 | (Buffer[Index + 1] & 0xFF) >>> 4]) & 0xFF);
                  OutIndex += 1;
                  OutBuffer[0][OutIndex] = (byte)((Base64Symbols[(byte)(Buffer[Index + 1] & 15) << 2 | (Buffer[Index + 2] & 0xFF) >>> 6]) & 0xFF);
                  OutIndex += 1;
                  OutBuffer[0][OutIndex] = (byte)((Base64Symbols[(byte)(Buffer[Index + 2] & 63)]) & 0xFF);
                  OutIndex += 1;
                  Index += 3;
                } } ;
                Size -= LeftToWrite * 3;
                if (Ctx.LineSize > 0) {
                  Ctx.LineWritten += (LeftToWrite << 2);
                  if (Size >= 3 && Ctx.LineSize - Ctx.LineWritten > 0) {
                    Ctx.OutBuf[0] = (byte)((Base64Symbols[(Buffer[Index] & 0xFF) >>> 2]) & 0xFF);
                    Ctx.OutBuf[1] = (byte)((Base64Symbols[(byte)(Buffer[Index] & 3) << 4 | (Buffer[Index + 1] & 0xFF) >>> 4]) & 0xFF);
                    Ctx.OutBuf[2] = (byte)((Base64Symbols[(byte)(Buffer[Index + 1] & 15) << 2 | (Buffer[Index + 2] & 0xFF) >>> 6]) & 0xFF);
                    Ctx.OutBuf[3] = (byte)((Base64Symbols[(byte)(Buffer[Index + 2] & 63)]) & 0xFF);
                    Index += 3;
                    Size -= 3;
                    LeftOnLine = Ctx.LineSize - Ctx.LineWritten;
                    SBUtils.sbMove(Ctx.OutBuf, 0, OutBuffer[0], OutIndex, LeftOnLine);
                    OutIndex += LeftOnLine;
                    if (Ctx.EOLSize > 0 && (LeftOnLine < 4 || Size > 0 || !PreserveLastEol)) {
                      SBUtils.sbMove(Ctx.EOL, 0, OutBuffer[0], OutIndex, Ctx.EOLSize);
                      OutIndex += Ctx.EOLSize;
                    }
                    SBUtils.sbMove(Ctx.OutBuf, LeftOnLine, OutBuffer[0], OutIndex, 4 - LeftOnLine);
                    OutIndex += 4 - LeftOnLine;
                    Ctx.LineWritten = 4 - LeftOnLine;
                  }
                  else if (Ctx.LineSize == Ctx.LineWritten) {
                    Ctx.LineWritten = 0;
                    if (Ctx.EOLSize > 0 && (Size > 0 || !PreserveLastEol)) {
                      SBUtils.sbMove(Ctx.EOL, 0, OutBuffer[0], OutIndex, Ctx.EOLSize);
                      OutIndex += Ctx.EOLSize;
                    }
                  }
                }
              }
              if (Size <= 0) {
                if (PreserveLastEol) Ctx.PutFirstEol = true;
              }
              else {
                SBUtils.sbMove(Buffer, Index, Ctx.Tail, 0, Size);
                Ctx.TailBytes = Size;
              }
              return true;
            }
            else {
              for(I = 0; I <= Size - 1; I++) {Ctx.Tail[Ctx.TailBytes + I] = (byte)((Buffer[Index + I] & 0xff & 0xFF));};
              Ctx.TailBytes += Size;
              result = true;
            }
          }
          else 
          OutSize = EstSize;
          return result;
        }
        finally {
          OutSizeRef[0] = OutSize;
        }
    }
    public static final boolean b64Decode(TSBBase64Context Ctx, /*CONST*/byte[] Buffer, int Index, int Size, byte[][] OutBuffer, int OutIndex, final int[] OutSizeRef) {
        boolean result = false;
        int OutSize = OutSizeRef[0];
        try {
          short C = 0;
          int EstSize = 0;
          int I = 0;
          int BufPtr = 0;
          int EQUCount = 0;
          if (Size != 0) {
            EQUCount = Ctx.EQUCount;
            EstSize = Ctx.TailBytes;
            BufPtr = Index;
            // values below 64 are data, 253 marks padding, 255 an invalid character
            for(I = 0; I <= Size - 1; I++) {
              C = (short)((Base64Values[Buffer[BufPtr] & 0xff & 0xFF]) & 0xFF);
              if (C < 64) 
                EstSize++;
              else 
                switch((int)(C)) {
                  case 253: 
                    if (EQUCount > 1) {
                      OutSize = 0;
                      return result;
                    }
                    EQUCount++;
                    break;
                  case 255: 
                    if (!Ctx.LiberalMode) {
                      OutSize = 0;
                      return result;
                    }
                    break;
                }
              BufPtr++;
            }
            EstSize = (EstSize >>> 2) * 3;
            result = OutSize >= EstSize;
            if (result) {
              Ctx.EQUCount = EQUCount;
              OutSize = EstSize;
              for(I = 0; I <= Size - 1; I++) {
                C = (short)((Base64Values[Buffer[Index] & 0xff & 0xFF]) & 0xFF);
                if (C < 64) {
                  Ctx.Tail[Ctx.TailBytes] = (byte)(C);
                  Ctx.TailBytes++;
                  if (Ctx.TailBytes == 4) {
                    OutBuffer[0][OutIndex] = (byte)((Ctx.Tail[1] >>> 4 | (byte)(Ctx.Tail[0] << 2)) & 0xFF);
                    OutIndex += 1;
                    OutBuffer[0][OutIndex] = (byte)((Ctx.Tail[1] & 15) << 4 | Ctx.Tail[2] >>> 2);
                    OutIndex += 1;
                    OutBuffer[0][OutIndex] = (byte)((Ctx.Tail[2] & 3) << 6 | Ctx.Tail[3]);
                    OutIndex += 1;
                    Ctx.TailBytes = 0;
                  }
                }
                Index += 1;
              }
            }
            else 
            OutSize = EstSize;
          }
          else {
            result = true;
            OutSize = 0;
          }
          return result;
        }
        finally {
          OutSizeRef[0] = OutSize;
        }
    }
    public static final boolean b64FinalizeEncoding(TSBBase64Context Ctx, byte[][] OutBuffer, int OutIndex, final int[] OutSizeRef) {
        boolean result = false;
        int OutSize = OutSizeRef[0];
        try {
          int EstSize = 0;
          EstSize = (Ctx.TailBytes > 0) ? 4 : 0;
          if (Ctx.TrailingEol) EstSize = EstSize + Ctx.EOLSize;
          result = OutSize >= EstSize;
          if (result) {
            OutSize = EstSize;
            switch((int)(Ctx.TailBytes)) {
              case 0: 
                if (Ctx.EOLSize > 0 && Ctx.TrailingEol) {
                  OutSize = Ctx.EOLSize;
                  SBUtils.sbMove(Ctx.EOL, 0, OutBuffer[0], OutIndex, Ctx.EOLSize);
                }
                break;
              case 1: 
                OutBuffer[0][OutIndex] = (byte)((Base64Symbols[(Ctx.Tail[0] & 0xFF) >>> 2]) & 0xFF);
                OutBuffer[0][OutIndex + 1] = (byte)((Base64Symbols[(byte)(Ctx.Tail[0] & 3) << 4]) & 0xFF);
                OutBuffer[0][OutIndex + 2] = base64PadByte;
                OutBuffer[0][OutIndex + 3] = base64PadByte;
                break;
              case 2: 
                OutBuffer[0][OutIndex] = (byte)((Base64Symbols[(Ctx.Tail[0] & 0xFF) >>> 2]) & 0xFF);
                OutBuffer[0][OutIndex + 1] = (byte)((Base64Symbols[(byte)(Ctx.Tail[0] & 3) << 4 | (Ctx.Tail[1] & 0xFF) >>> 4]) & 0xFF);
                OutBuffer[0][OutIndex + 2] = (byte)((Base64Symbols[(byte)(Ctx.Tail[1] & 15) << 2]) & 0xFF);
                OutBuffer[0][OutIndex + 3] = base64PadByte;
                break;
            }
            if (Ctx.TailBytes != 0 && Ctx.EOLSize > 0 && Ctx.TrailingEol) 
              SBUtils.sbMove(Ctx.EOL, 0, OutBuffer[0], OutIndex + 4, Ctx.EOLSize);
          }
          else 
          OutSize = EstSize;
          return result;
        }
        finally {
          OutSizeRef[0] = OutSize;
        }
    }
    public static final boolean b64FinalizeDecoding(TSBBase64Context Ctx, byte[][] OutBuffer, int OutIndex, final int[] OutSizeRef) {
        boolean result = false;
        int OutSize = OutSizeRef[0];
        try {
          if (Ctx.EQUCount == 0) {
            OutSize = 0;
            result = Ctx.TailBytes == 0;
          }
          else 
            switch((int)(Ctx.EQUCount)) {
              case 1: 
                if (Ctx.TailBytes != 3) {
                  OutSize = 0;
                  return result;
                }
                if (OutSize >= 2) {
                  OutBuffer[0][OutIndex] = (byte)((Ctx.Tail[1] >>> 4 | (byte)(Ctx.Tail[0] << 2)) & 0xFF);
                  OutBuffer[0][OutIndex + 1] = (byte)((Ctx.Tail[1] & 15) << 4 | Ctx.Tail[2] >>> 2);
                  OutSize = 2;
                  result = true;
                }
                else {
                  OutSize = 2;
                  return result;
                }
                break;
              case 2: 
                if (Ctx.TailBytes != 2) {
                  OutSize = 0;
                  return result;
                }
                if (OutSize >= 1) {
                  OutBuffer[0][OutIndex] = (byte)((Ctx.Tail[1] >>> 4 | (byte)(Ctx.Tail[0] << 2)) & 0xFF);
                  OutSize = 1;
                  result = true;
                }
                else {
                  OutSize = 1;
                  return result;
                }
                break;
              default: 
                OutSize = 0;
                return result;
            }
          return result;
        }
        finally {
          OutSizeRef[0] = OutSize;
        }
    }
    public static final String base64EncodeString(String InText, boolean WrapLines) {
        String result = null;
        byte[] InBuf = new byte[0];
        int Size = 0;
        byte[] OutBuf = new byte[0];
        result = "";
        if ((InText == null ? 0 : InText.length()) == 0) return result;
        InBuf = SBUtils.bytesOfString(InText);
        try {
          { byte[][] outBufRef = new byte[1][]; system.fpc_initialize_array_dynarr(outBufRef,0); outBufRef[0] = OutBuf; SBUtils.setLength(outBufRef,0); OutBuf = outBufRef[0]; };
          Size = 0;
          // first call only reports the required size
          int[] SizeRef = new int[]{Size};
          SBEncoding.base64Encode(InBuf, new byte[][]{ OutBuf }, SizeRef, WrapLines);
          Size = SizeRef[0];
          { byte[][] outBufRef = new byte[1][]; system.fpc_initialize_array_dynarr(outBufRef,0); outBufRef[0] = OutBuf; SBUtils.setLength(outBufRef,Size); OutBuf = outBufRef[0]; };
          SizeRef = new int[]{Size};
          SBEncoding.base64Encode(InBuf, new byte[][]{ OutBuf }, SizeRef, WrapLines);
          Size = SizeRef[0];
          { byte[][] outBufRef = new byte[1][]; system.fpc_initialize_array_dynarr(outBufRef,0); outBufRef[0] = OutBuf; SBUtils.setLength(outBufRef,Size); OutBuf = outBufRef[0]; };
          result = SBUtils.stringOfBytes(OutBuf);
        }
        finally {
          { byte[][] inBufRef = new byte[1][]; system.fpc_initialize_array_dynarr(inBufRef,0); inBufRef[0] = InBuf; SBUtils.releaseArray(inBufRef); InBuf = inBufRef[0]; };
          { byte[][] outBufRef = new byte[1][]; system.fpc_initialize_array_dynarr(outBufRef,0); outBufRef[0] = OutBuf; SBUtils.releaseArray(outBufRef); OutBuf = outBufRef[0]; };
        }
        return result;
    }
    public static final String base64EncodeArray(byte[] InBuf, boolean WrapLines) {
        String result = null;
        int Size = 0;
        byte[] OutBuf = new byte[0];
        result = SBStrUtils.EmptyString;
        if ((InBuf != null ? InBuf.length : 0) == 0) return result;
        try {
          { byte[][] outBufRef = new byte[1][]; system.fpc_initialize_array_dynarr(outBufRef,0); outBufRef[0] = OutBuf; SBUtils.setLength(outBufRef,0); OutBuf = outBufRef[0]; };
          Size = 0;
          int[] SizeRef = new int[]{Size};
          SBEncoding.base64Encode(InBuf, new byte[][]{ OutBuf }, SizeRef, WrapLines);
          Size = SizeRef[0];
          { byte[][] outBufRef = new byte[1][]; system.fpc_initialize_array_dynarr(outBufRef,0); outBufRef[0] = OutBuf; SBUtils.setLength(outBufRef,Size); OutBuf = outBufRef[0]; };
          SizeRef = new int[]{Size};
          SBEncoding.base64Encode(InBuf, new byte[][]{ OutBuf }, SizeRef, WrapLines);
          Size = SizeRef[0];
          { byte[][] outBufRef = new byte[1][]; system.fpc_initialize_array_dynarr(outBufRef,0); outBufRef[0] = OutBuf; SBUtils.setLength(outBufRef,Size); OutBuf = outBufRef[0]; };
          result = SBUtils.stringOfBytes(OutBuf);
        }
        finally {
          { byte[][] outBufRef = new byte[1][]; system.fpc_initialize_array_dynarr(outBufRef,0); outBufRef[0] = OutBuf; SBUtils.releaseArray(outBufRef); OutBuf = outBufRef[0]; };
        }
        return result;
    }
    public static final byte[] base64DecodeArray(String InBuf) {
        byte[] result = new byte[0];
        int Size = 0;
        byte[] InBytes = SBUtils.emptyArray();
        result = SBUtils.emptyArray();
        if ((InBuf == null ? 0 : InBuf.length()) == 0) 
          result = SBUtils.emptyArray();
        else 
        try {
          InBytes = SBUtils.bytesOfString(InBuf);
          Size = InBytes != null ? InBytes.length : 0;
          { byte[][] resultRef = new byte[1][]; system.fpc_initialize_array_dynarr(resultRef,0); resultRef[0] = result; SBUtils.setLength(resultRef,Size); result = resultRef[0]; };
          int[] SizeRef = new int[]{Size};
          SBEncoding.base64Decode(InBytes, new byte[][]{ result }, SizeRef);
          Size = SizeRef[0];
          { byte[][] resultRef = new byte[1][]; system.fpc_initialize_array_dynarr(resultRef,0); resultRef[0] = result; SBUtils.setLength(resultRef,Size); result = resultRef[0]; };
        }
        finally {
          { byte[][] inBytesRef = new byte[1][]; system.fpc_initialize_array_dynarr(inBytesRef,0); inBytesRef[0] = InBytes; SBUtils.releaseArray(inBytesRef); InBytes = inBytesRef[0]; };
        }
        return result;
    }
    public static final String base64DecodeString(/*CONST*/String InText) {
        String result = null;
        byte[] InBuf = new byte[0];
        int Size = 0;
        byte[] OutBuf = new byte[0];
        if ((InText == null ? 0 : InText.length()) == 0) return "";
        try {
          InBuf = SBUtils.bytesOfString(InText);
          { byte[][] outBufRef = new byte[1][]; system.fpc_initialize_array_dynarr(outBufRef,0); outBufRef[0] = OutBuf; SBUtils.setLength(outBufRef,0); OutBuf = outBufRef[0]; };
          Size = 0;
          // first call only reports the required size
          int[] SizeRef = new int[]{Size};
          SBEncoding.base64Decode(InBuf, new byte[][]{ OutBuf }, SizeRef);
          Size = SizeRef[0];
          { byte[][] outBufRef = new byte[1][]; system.fpc_initialize_array_dynarr(outBufRef,0); outBufRef[0] = OutBuf; SBUtils.setLength(outBufRef,Size); OutBuf = outBufRef[0]; };
          SizeRef = new int[]{Size};
          SBEncoding.base64Decode(InBuf, new byte[][]{ OutBuf }, SizeRef);
          Size = SizeRef[0];
          { byte[][] outBufRef = new byte[1][]; system.fpc_initialize_array_dynarr(outBufRef,0); outBufRef[0] = OutBuf; SBUtils.setLength(outBufRef,Size); OutBuf = outBufRef[0]; };
          result = SBUtils.stringOfBytes(OutBuf);
        }
        finally {
          { byte[][] inBufRef = new byte[1][]; system.fpc_initialize_array_dynarr(inBufRef,0); inBufRef[0] = InBuf; SBUtils.releaseArray(inBufRef); InBuf = inBufRef[0]; };
          { byte[][] outBufRef = new byte[1][]; system.fpc_initialize_array_dynarr(outBufRef,0); outBufRef[0] = OutBuf; SBUtils.releaseArray(outBufRef); OutBuf = outBufRef[0]; };
        }
        return result;
    }
    public static final boolean base64Encode(/*CONST*/byte[] InBuffer, byte[][] OutBuffer, final int[] OutSizeRef, boolean WrapLines) {
        boolean result = false;
        int OutSize = OutSizeRef[0];
        try {
          TSBBase64Context Ctx = new TSBBase64Context();
          int TmpSize = 0;
          int InSize = InBuffer != null ? InBuffer.length : 0;
          if (!WrapLines) 
            b64InitializeEncoding(Ctx, 0, TSBEOLMarker.emNone, false);
          else 
            b64InitializeEncoding(Ctx, 64, TSBEOLMarker.emCRLF, false);
          TmpSize = b64EstimateEncodedSize(Ctx, InSize);
          result = OutSize >= TmpSize;
          if (result) {
            TmpSize = OutSize;
            int[] TmpSizeRef = new int[]{TmpSize};
            b64Encode(Ctx, InBuffer, 0, InSize, OutBuffer, 0, TmpSizeRef);
            TmpSize = TmpSizeRef[0];
            OutSize = OutSize - TmpSize;
            int[] OutSizeTmp = new int[]{OutSize};
            b64FinalizeEncoding(Ctx, OutBuffer, TmpSize, OutSizeTmp);
            OutSize = OutSizeTmp[0];
            OutSize = OutSize + TmpSize;
          }
          else {
            OutSize = TmpSize;
          }
          return result;
        }
        finally {
          OutSizeRef[0] = OutSize;
        }
    }
    public static final boolean base64Encode(/*CONST*/byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, final int[] OutSizeRef, boolean WrapLines) {
        boolean result = false;
        int OutSize = OutSizeRef[0];
        try {
          TSBBase64Context Ctx = new TSBBase64Context();
          int TmpSize = 0;
          if (!WrapLines) 
            b64InitializeEncoding(Ctx, 0, TSBEOLMarker.emNone, false);
          else 
            b64InitializeEncoding(Ctx, 64, TSBEOLMarker.emCRLF, false);
          TmpSize = b64EstimateEncodedSize(Ctx, InSize);
          result = OutSize >= TmpSize;
          if (result) {
            TmpSize = OutSize;
            int[] TmpSizeRef = new int[]{TmpSize};
            b64Encode(Ctx, InBuffer, InStartIndex, InSize, OutBuffer, OutStartIndex, TmpSizeRef);
            TmpSize = TmpSizeRef[0];
            OutSize = OutSize - TmpSize;
            int[] OutSizeTmp = new int[]{OutSize};
            b64FinalizeEncoding(Ctx, OutBuffer, OutStartIndex + TmpSize, OutSizeTmp);
            OutSize = OutSizeTmp[0];
            OutSize = OutSize + TmpSize;
          }
          else {
            OutSize = TmpSize;
          }
          return result;
        }
        finally {
          OutSizeRef[0] = OutSize;
        }
    }
    public static final int base64UnicodeDecode(/*CONST*/byte[] InBuffer, byte[][] OutBuffer, final int[] OutSizeRef) {
        int result = 0;
        int OutSize = OutSizeRef[0];
        try {
          byte[] Buf = new byte[0];
          int ChS = 0;
          int I = 0;
          int ExtraSyms = 0;
          if (((InBuffer != null ? InBuffer.length : 0) & 1) == 1) return BASE64_DECODE_WRONG_DATA_SIZE;
          ChS = (InBuffer != null ? InBuffer.length : 0) >>> 1;
          { int J = 0; for(I = 0; I <= (InBuffer != null ? InBuffer.length : 0) - 1; I++) {
            J = InBuffer[I] & 0xff & 0xFF;
            if ((J == 13 || J == 10) && (InBuffer[I + 1] & 0xff & 0xFF) == 0) ExtraSyms++;
          } } ;
          try {
            { byte[][] bufRef = new byte[1][]; system.fpc_initialize_array_dynarr(bufRef,0); bufRef[0] = Buf; SBUtils.setLength(bufRef,ChS); Buf = bufRef[0]; };
            // keep the low byte of every UTF-16LE character
            for(I = 0; I <= ChS - 1; I++) {Buf[I] = (byte)((InBuffer[I << 1] & 0xff & 0xFF));};
            int[] OutSizeTmp = new int[]{OutSize};
            result = SBEncoding.base64Decode(Buf, OutBuffer, OutSizeTmp);
            OutSize = OutSizeTmp[0];
          }
          finally {
            { byte[][] bufRef = new byte[1][]; system.fpc_initialize_array_dynarr(bufRef,0); bufRef[0] = Buf; SBUtils.releaseArray(bufRef); Buf = bufRef[0]; };
          }
          return result;
        }
        finally {
          OutSizeRef[0] = OutSize;
        }
    }
    public static final int base64Decode(/*CONST*/byte[] InBuffer, byte[][] OutBuffer, final int[] OutSizeRef) {
        int result = 0;
        int OutSize = OutSizeRef[0];
        try {
          int[] OutSizeTmp = new int[]{OutSize};
          result = SBEncoding.base64Decode(InBuffer, OutBuffer, OutSizeTmp, false);
          OutSize = OutSizeTmp[0];
          return result;
        }
        finally {
          OutSizeRef[0] = OutSize;
        }
    }
    public static final int base64Decode(/*CONST*/byte[] InBuffer, byte[][] OutBuffer, final int[] OutSizeRef, boolean LiberalMode) {
        int result = 0;
        int OutSize = OutSizeRef[0];
        try {
          TSBBase64Context Ctx = new TSBBase64Context();
          int ExtraSyms = 0;
          int InSize = 0;
          int I = 0;
          int J = 0;
          int TmpSize = 0;
          InSize = InBuffer != null ? InBuffer.length : 0;
          ExtraSyms = 0;
          for(I = 0; I <= InSize - 1; I++) {
            J = InBuffer[I] & 0xff & 0xFF;
            if (J == 13 || J == 10 || J == 0) ExtraSyms++;
          }
          if (!LiberalMode && (InSize - ExtraSyms & 3) != 0) {
            OutSize = 0;
            return BASE64_DECODE_WRONG_DATA_SIZE;
          }
          TmpSize = (InSize - ExtraSyms >>> 2) * 3;
          if (OutSize >= TmpSize) {
            b64InitializeDecoding(Ctx, LiberalMode);
            TmpSize = OutSize;
            int[] TmpSizeRef = new int[]{TmpSize};
            boolean Decoded = b64Decode(Ctx, InBuffer, 0, InSize, OutBuffer, 0, TmpSizeRef);
            TmpSize = TmpSizeRef[0];
            if (!Decoded) {
              OutSize = 0;
              return BASE64_DECODE_INVALID_CHARACTER;
            }
            OutSize -= TmpSize;
            int[] OutSizeTmp = new int[]{OutSize};
            boolean Finalized = b64FinalizeDecoding(Ctx, OutBuffer, TmpSize, OutSizeTmp);
            OutSize = OutSizeTmp[0];
            if (!Finalized) {
              OutSize = 0;
              return BASE64_DECODE_INVALID_CHARACTER;
            }
            OutSize = OutSize + TmpSize;
            result = BASE64_DECODE_OK;
          }
          else {
            OutSize = TmpSize;
            result = BASE64_DECODE_NOT_ENOUGH_SPACE;
          }
          return result;
        }
        finally {
          OutSizeRef[0] = OutSize;
        }
    }
    public static final String urlEncode(/*CONST*/String Data) {
        String result = null;
        byte[] UTF8Src = new byte[0];
        short B1 = 0;
        int I = 0;
        result = "";
        try {
          UTF8Src = SBStrUtils.strToUTF8(Data);
          for(I = 0; I <= (UTF8Src != null ? UTF8Src.length : 0) - 1; I++) {
            B1 = (short)((UTF8Src[I] & 0xff & 0xFF));
            if ((B1 < (0x41 & 0xFF) || B1 > (0x5A & 0xFF)) && (B1 < (0x61 & 0xFF) || B1 > (0x7A & 0xFF)) && (B1 < (0x30 & 0xFF) || B1 > (0x39 & 0xFF)) && B1 != (0x2D & 0xFF) && B1 != (0x2E & 0xFF) && B1 != (0x5F & 0xFF) && B1 != (0x7E & 0xFF)) {
              { String[] resultRef = new String[1]; system.fpc_initialize_array_unicodestring(resultRef,0); resultRef[0] = result; system.fpc_unicodestr_concat_multi(resultRef,new String[]{ result, "%", SBStrUtils.upperCase(SBUtils.intToHex(B1, 2)) }); result = resultRef[0]; };
            }
            else 
              { String[] resultRef = new String[1]; system.fpc_initialize_array_unicodestring(resultRef,0); resultRef[0] = result; system.fpc_unicodestr_concat(resultRef,result,system.fpc_char_to_unicodestr((byte)B1)); result = resultRef[0]; };
          }
        }
        finally {
          { byte[][] utf8SrcRef = new byte[1][]; system.fpc_initialize_array_dynarr(utf8SrcRef,0); utf8SrcRef[0] = UTF8Src; SBUtils.releaseArray(utf8SrcRef); UTF8Src = utf8SrcRef[0]; };
        }
        return result;
    }
    public static final String urlDecode(/*CONST*/String Data, boolean FormEncoded) throws EElURLDecodeError, EElUnicodeError {
        String result = null;
        byte[] UTF8Str = new byte[0];
        byte[] DataArr = new byte[0];
        short B1 = 0;
        short B2 = 0;
        short BV = 0;
        byte[] Tmp = new byte[0];
        short State = 0;
        int I = 0;
        UTF8Str = SBUtils.emptyArray();
        DataArr = SBUtils.bytesOfString(Data);
        State = 0;
        // State 0: plain text, 1: first hex digit expected, 2: second hex digit expected
        for(I = 0; I <= (DataArr != null ? DataArr.length : 0) - 1; I++) {
          B2 = (short)((DataArr[I] & 0xff & 0xFF));
          switch((int)(State)) {
            case 0: 
              if (B2 == (0x25 & 0xFF)) 
                State = 1;
              else if (FormEncoded && B2 == (0x2B & 0xFF)) {
                Tmp = UTF8Str;
                UTF8Str = SBUtils.sbConcatArrays(Tmp, (byte)32);
                { byte[][] tmpRef = new byte[1][]; system.fpc_initialize_array_dynarr(tmpRef,0); tmpRef[0] = Tmp; SBUtils.releaseArray(tmpRef); Tmp = tmpRef[0]; };
              }
              else {
                Tmp = UTF8Str;
                UTF8Str = SBUtils.sbConcatArrays(Tmp, (byte)((Data.charAt(I + 1 - 1) & 0xFF) & 0xFF));
                { byte[][] tmpRef = new byte[1][]; system.fpc_initialize_array_dynarr(tmpRef,0); tmpRef[0] = Tmp; SBUtils.releaseArray(tmpRef); Tmp = tmpRef[0]; };
              }
              break;
            case 1: 
            case 2: 
              if (B2 >= (0x41 & 0xFF) && B2 <= (0x46 & 0xFF)) 
                BV = (short)((B2 - 0x37 & 0xFF));
              else if (B2 >= (0x61 & 0xFF) && B2 <= (0x66 & 0xFF)) 
                BV = (short)((B2 - 0x57 & 0xFF));
              else if (B2 >= (0x30 & 0xFF) && B2 <= (0x39 & 0xFF)) 
                BV = (short)((B2 - 0x30 & 0xFF));
              else {
                String Msg;
                { String[] msgRef = new String[1]; system.fpc_initialize_array_unicodestring(msgRef,0); msgRef[0] = ""; system.fpc_unicodestr_concat(msgRef,"",SBUtils.intToHex(B2, 2)); Msg = msgRef[0]; };
                throw new EElURLDecodeError(Msg);
              }
              if (State == 1) {
                State = 2;
                B1 = BV;
              }
              else {
                B2 = (short)((B1 << 4 | BV) & 0xFF);
                Tmp = UTF8Str;
                UTF8Str = SBUtils.sbConcatArrays(Tmp, (byte)(B2 & 0xFF));
                { byte[][] tmpRef = new byte[1][]; system.fpc_initialize_array_dynarr(tmpRef,0); tmpRef[0] = Tmp; SBUtils.releaseArray(tmpRef); Tmp = tmpRef[0]; };
                State = 0;
              }
              break;
          }
        }
        result = SBStrUtils.utf8ToStr(UTF8Str);
        { byte[][] utf8StrRef = new byte[1][]; system.fpc_initialize_array_dynarr(utf8StrRef,0); utf8StrRef[0] = UTF8Str; SBUtils.releaseArray(utf8StrRef); UTF8Str = utf8StrRef[0]; };
        { byte[][] dataArrRef = new byte[1][]; system.fpc_initialize_array_dynarr(dataArrRef,0); dataArrRef[0] = DataArr; SBUtils.releaseArray(dataArrRef); DataArr = dataArrRef[0]; };
        return result;
    }
    static final int getHexNum(char C) {
        int result = 0;
          for(int I = 1; I <= 16; I++) {
            if (LowerAlphabet.charAt(I - 1) == C || UpperAlphabet.charAt(I - 1) == C) {
              result = I - 1;
              return result;
            }
          }
          result = 0;
          return result;
    }
    /// <summary>
    ///   <para>
    ///     Decodes a hex-encoded string into bytes.
    ///   </para>
    /// </summary>
    /// <param name="Data">
    ///   Data to be decoded.
    /// </param>
    public static final byte[] base16DecodeString(/*CONST*/String Data) {
        byte[] result = new byte[0];
        int OutIdx = 0;
        int Idx = 0;
        { byte[][] resultRef = new byte[1][]; system.fpc_initialize_array_dynarr(resultRef,0); resultRef[0] = result; SBUtils.setLength(resultRef,(Data == null ? 0 : Data.length()) >>> 1); result = resultRef[0]; };
        OutIdx = 0;
        Idx = 1;
        while ((Data == null ? 0 : Data.length()) > Idx) {
          result[OutIdx] = (byte)(((byte)(getHexNum(Data.charAt(Idx + 1 - 1)) | (byte)(getHexNum(Data.charAt(Idx - 1)) << 4)) & 0xFF));
          Idx += 2;
          OutIdx += 1;
        }
        return result;
    }
    static {
	  system.fpc_tcon_byte_array_from_string("\u4142\u4344\u4546\u4748\u494a\u4b4c\u4d4e\u4f50\u5152\u5354\u5556\u5758\u595a\u6162\u6364\u6566\u6768\u696a\u6b6c\u6d6e\u6f70\u7172\u7374\u7576\u7778\u797a\u3031\u3233\u3435\u3637\u3839\u2b2f", Base64Symbols, 0, 64);
	  system.fpc_tcon_byte_array_from_string("\uffff\uffff\uffff\uffff\ufffe\ufeff\ufffe\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\ufeff\uffff\uffff\uffff\uffff\uff3e\uffff\uff3f\u3435\u3637\u3839\u3a3b\u3c3d\uffff\ufffd\uffff\uff00\u0102\u0304\u0506\u0708\u090a\u0b0c\u0d0e\u0f10\u1112\u1314\u1516\u1718\u19ff\uffff\uffff\uff1a\u1b1c\u1d1e\u1f20\u2122\u2324\u2526\u2728\u292a\u2b2c\u2d2e\u2f30\u3132\u33ff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff", Base64Values, 0, 256);
	  system.fpc_tcon_byte_array_from_string("\u4142\u4344\u4546\u4748\u494a\u4b4c\u4d4e\u4f50\u5152\u5354\u5556\u5758\u595a\u3233\u3435\u3637", Base32Symbols, 0, 32);
	  system.fpc_tcon_byte_array_from_string("\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u1a1b\u1c1d\u1e1f\uffff\uffff\uffff\uffff\uff00\u0102\u0304\u0506\u0708\u090a\u0b0c\u0d0e\u0f10\u1112\u1314\u1516\u1718\u19ff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff", Base32Values, 0, 256);
	  system.fpc_tcon_byte_array_from_string("\u3031\u3233\u3435\u3637\u3839\u4142\u4344\u4546\u4748\u494a\u4b4c\u4d4e\u4f50\u5152\u5354\u5556", Base32ExtSymbols, 0, 32);
	  system.fpc_tcon_byte_array_from_string("\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u0001\u0203\u0405\u0607\u0809\uffff\uffff\uffff\uff0a\u0b0c\u0d0e\u0f10\u1112\u1314\u1516\u1718\u191a\u1b1c\u1d1e\u1fff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff", Base32ExtValues, 0, 256);
	  system.fpc_tcon_byte_array_from_string("", urlDecode$$103$HexCharsHigh, 0, 16);
	  LowerAlphabet = "0123456789abcdef";
	  UpperAlphabet = "0123456789ABCDEF";
	}
}
