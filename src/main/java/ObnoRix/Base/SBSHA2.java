package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBSHA2 {
static final TMessageDigest224 shaDigest256To224(TMessageDigest256 Digest) {
  TMessageDigest224 result = new TMessageDigest224();

  result.A1 = Digest.A1;
  result.B1 = Digest.B1;
  result.C1 = Digest.C1;
  result.D1 = Digest.D1;
  result.A2 = Digest.A2;
  result.B2 = Digest.B2;
  result.C2 = Digest.C2;
  return result;
}
public static final void initializeSHA224(TSHA256Context Context) {
  Context.Size = 0;
  if ((((Context.Buffer != null) ? (Context.Buffer.length) : 0) == 64))  {
    SBUtils.zeroMemory(Context.Buffer);
  }
  else  {
    byte [][] BufferHolder = new byte [1][];
    system.fpc_initialize_array_dynarr( BufferHolder, 0);
    BufferHolder[ 0] = Context.Buffer ;
    SBUtils.setLength(BufferHolder, 64);
    Context.Buffer = BufferHolder[0];
  }
  Context.BufSize = 0;
  Context.A = (int) -1056596264;
  Context.B = (int) 914150663;
  Context.C = (int) 812702999;
  Context.D = (int) -150054599;
  Context.E = (int) -4191439;
  Context.F = (int) 1750603025;
  Context.G = (int) 1694076839;
  Context.H = (int) -1090891868;
}
public static final void hashSHA224(TSHA256Context Context, byte [] Chunk, int StartIndex, int Size) {
  SBSHA2.hashSHA256 (Context, Chunk, StartIndex, Size);
}
public static final TMessageDigest224 hashSHA224(byte [] Buffer, int StartIndex, int Size) {
  TMessageDigest224 result = new TMessageDigest224();

  TSHA256Context Ctx = new TSHA256Context();
  SBSHA2.initializeSHA224 (Ctx);
  SBSHA2.hashSHA224 (Ctx, Buffer, StartIndex, Size);
  SBSHA2.finalizeSHA224 (Ctx).fpcDeepCopy (result);
  return result;
}
public static final TMessageDigest224 finalizeSHA224(TSHA256Context Context) {
  TMessageDigest224 result = new TMessageDigest224();

  shaDigest256To224 (SBSHA2.finalizeSHA256 (Context)).fpcDeepCopy (result);

  return result;
}
public static final void initializeSHA256(TSHA256Context Context) {
  Context.Size = 0;
  if ((((Context.Buffer != null) ? (Context.Buffer.length) : 0) == 64))  {
    SBUtils.zeroMemory(Context.Buffer);
  }
  else  {
    byte [][] BufferHolder = new byte [1][];
    system.fpc_initialize_array_dynarr( BufferHolder, 0);
    BufferHolder[ 0] = Context.Buffer ;
    SBUtils.setLength(BufferHolder, 64);
    Context.Buffer = BufferHolder[0];
  }
  Context.BufSize = 0;
  Context.A = (int) 1779033703;
  Context.B = (int) -1150833019;
  Context.C = (int) 1013904242;
  Context.D = (int) -1521486534;
  Context.E = (int) 1359893119;
  Context.F = (int) -1694144372;
  Context.G = (int) 528734635;
  Context.H = (int) 1541459225;
}
static int[] SHA256K = new int  [64] ;
static long[] SHA512K = new long  [80] ;

static {
  system.fpc_tcon_cardinal_array_from_string("", SBSHA2.SHA256K, 0 , 64);
  system.fpc_tcon_qword_array_from_string("", SBSHA2.SHA512K, 0 , 80);
};
static final void blockSHA256(byte [] Buf, int StartIndex, TSHA256Context Context, int [] Schedule) {
  int i;
  int T1;
  int T2;
  int a;
  int b;
  int c;
  int d;
  int e;
  int f;
  int g;
  int h;

  for (i = 0;i<=15; i++)
    Schedule[i] = SBUtils.swapUInt32(Buf, (i << 2) + StartIndex);

  for (i = 16;i<=63; i++)
    Schedule[i] = (((((Schedule[i - 2] << 13) | ((Schedule[i - 2]) >>> (32 - 13))) ^ ((Schedule[i - 2] << 15) | ((Schedule[i - 2]) >>> (32 - 15)))) ^ ((Schedule[i - 2]) >>> 10)) + Schedule[i - 7]) + (((((Schedule[i - 15] << 14) | ((Schedule[i - 15]) >>> (32 - 14))) ^ ((Schedule[i - 15] << 25) | ((Schedule[i - 15]) >>> (32 - 25)))) ^ ((Schedule[i - 15]) >>> 3)) + Schedule[i - 16]);

  a = Context.A;
  b = Context.B;
  c = Context.C;
  d = Context.D;
  e = Context.E;
  f = Context.F;
  g = Context.G;
  h = Context.H;
  for (i = 0;i<=63; i++) {
    T1 = h + ((((e << 21) | ((e) >>> (32 - 21))) ^ ((e << 26) | ((e) >>> (32 - 26)))) ^ ((e << 7) | ((e) >>> (32 - 7))));
    T1 = T1 + ((e & f) ^ (~e & g));
    T1 = T1 + SBSHA2.SHA256K[i];
    T1 = T1 + Schedule[i];
    T2 = ((((a << 19) | ((a) >>> (32 - 19))) ^ ((a << 30) | ((a) >>> (32 - 30)))) ^ ((a << 10) | ((a) >>> (32 - 10)))) + ((a & b) ^ (a & c) ^ (b & c));
    h = g;
    g = f;
    f = e;
    e = d + T1;
    d = c;
    c = b;
    b = a;
    a = T1 + T2;
  }
  Context.A += a;
  Context.B += b;
  Context.C += c;
  Context.D += d;
  Context.E += e;
  Context.F += f;
  Context.G += g;
  Context.H += h;
}
public static final void hashSHA256(TSHA256Context Context, byte [] Chunk, int StartIndex, int Size) {
  int Needed;
  int [] Schedule = new int  [64] ;

  if ((Size==0))  return ;
  Context.Size = ((long) Size & 4294967295L) + Context.Size;

  if ((Context.BufSize ^ 0x80000000) > Integer.MIN_VALUE)  {
    Needed = 64 - Context.BufSize;
    if ((Size ^ 0x80000000) < (Needed ^ 0x80000000))  {
      SBUtils.sbMove(Chunk, StartIndex, Context.Buffer, Context.BufSize, Size);

      Context.BufSize += Size;
      return ;
    }

    SBUtils.sbMove(Chunk, StartIndex, Context.Buffer, Context.BufSize, Needed);

    SBSHA2.blockSHA256 (Context.Buffer, 0, Context, Schedule);
    Context.BufSize = 0;

    StartIndex += Needed;
    Size -= Needed;
  }

  while ((Size ^ 0x80000000) >= -2147483584)  {
    SBSHA2.blockSHA256 (Chunk, StartIndex, Context, Schedule);

    StartIndex += 64;
    Size -= 64;
  }

  Context.BufSize = Size;

  SBUtils.sbMove(Chunk, StartIndex, Context.Buffer, 0, Size);
}
public static final TMessageDigest256 hashSHA256(byte [] Buffer, int StartIndex, int Size) {
  TMessageDigest256 result = new TMessageDigest256();

  TSHA256Context Ctx = new TSHA256Context();
  SBSHA2.initializeSHA256 (Ctx);
  SBSHA2.hashSHA256 (Ctx, Buffer, StartIndex, Size);
  SBSHA2.finalizeSHA256 (Ctx).fpcDeepCopy (result);
  return result;
}
public static final TMessageDigest256 finalizeSHA256(TSHA256Context Context) {
  TMessageDigest256 result = new TMessageDigest256();

  int [] Schedule = new int  [64] ;
  byte [] SrcP = new byte  [ 0 ];
  byte [] Tail = new byte  [ 0 ];
  byte [][] TailHolder = new byte [1][];
  system.fpc_initialize_array_dynarr( TailHolder, 0);
  TailHolder[ 0] = Tail ;
  SBUtils.setLength(TailHolder, 128);
  Tail = TailHolder[0];
  SBUtils.zeroMemory(Tail);
  long Count;
  byte [][] SrcPHolder = new byte [1][];
  system.fpc_initialize_array_dynarr( SrcPHolder, 0);
  SrcPHolder[ 0] = SrcP ;
  SBUtils.setLength(SrcPHolder, 4);
  SrcP = SrcPHolder[0];
  int ToDo;
  int ToAdd;
  short j;
  int Temp;

  Count = Context.Size << 3;

  ToAdd = (56 - Context.BufSize > 0) ? 56 - Context.BufSize : 120 - Context.BufSize;

  if ((Context.BufSize ^ 0x80000000) > Integer.MIN_VALUE)
    SBUtils.sbMove(Context.Buffer, 0, Tail, 0, Context.BufSize);

  Temp = (int) (Count >>> 32);
  SrcP [ 3] = (byte) ((Temp >>> 24) & 255);
  SrcP [ 2] = (byte)((Temp >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Temp >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Temp) & 255 & 255);

  for (j = 0;j<=3; j += 1)
    Tail[Context.BufSize + ToAdd + j] = (byte)((SrcP [ 3 - j]) & 255 & 255);

  Temp = (int) Count;
  SrcP [ 3] = (byte) ((Temp >>> 24) & 255);
  SrcP [ 2] = (byte)((Temp >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Temp >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Temp) & 255 & 255);

  for (j = 0;j<=3; j += 1)
    Tail[Context.BufSize + ToAdd + 4 + j] = (byte)((SrcP [ 3 - j]) & 255 & 255);
  Tail[Context.BufSize] = (byte) 128;

  ToDo = (Context.BufSize + ToAdd) + 8;

  SBSHA2.blockSHA256 (Tail, 0, Context, Schedule);

  if ((0x80000000 ^ ToDo) > -2147483584)
    SBSHA2.blockSHA256 (Tail, 64, Context, Schedule);
  SrcP [ 3] = (byte) ((Context.A >>> 24) & 255);
  SrcP [ 2] = (byte)((Context.A >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Context.A >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Context.A) & 255 & 255);

  result.A1 = (int)((SrcP [ 1] & 255 & 255) << 16) | (int)((SrcP [ 0] & 255 & 255) << 24) | (int)((SrcP [ 2] & 255 & 255) << 8) | (int)(SrcP [ 3] & 255 & 255) ;
  SrcP [ 3] = (byte) ((Context.B >>> 24) & 255);
  SrcP [ 2] = (byte)((Context.B >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Context.B >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Context.B) & 255 & 255);

  result.B1 = (int)((SrcP [ 1] & 255 & 255) << 16) | (int)((SrcP [ 0] & 255 & 255) << 24) | (int)((SrcP [ 2] & 255 & 255) << 8) | (int)(SrcP [ 3] & 255 & 255) ;
  SrcP [ 3] = (byte) ((Context.C >>> 24) & 255);
  SrcP [ 2] = (byte)((Context.C >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Context.C >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Context.C) & 255 & 255);

  result.C1 = (int)((SrcP [ 1] & 255 & 255) << 16) | (int)((SrcP [ 0] & 255 & 255) << 24) | (int)((SrcP [ 2] & 255 & 255) << 8) | (int)(SrcP [ 3] & 255 & 255) ;
  SrcP [ 3] = (byte) ((Context.D >>> 24) & 255);
  SrcP [ 2] = (byte)((Context.D >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Context.D >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Context.D) & 255 & 255);

  result.D1 = (int)((SrcP [ 1] & 255 & 255) << 16) | (int)((SrcP [ 0] & 255 & 255) << 24) | (int)((SrcP [ 2] & 255 & 255) << 8) | (int)(SrcP [ 3] & 255 & 255) ;
  SrcP [ 3] = (byte) ((Context.E >>> 24) & 255);
  SrcP [ 2] = (byte)((Context.E >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Context.E >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Context.E) & 255 & 255);

  result.A2 = (int)((SrcP [ 1] & 255 & 255) << 16) | (int)((SrcP [ 0] & 255 & 255) << 24) | (int)((SrcP [ 2] & 255 & 255) << 8) | (int)(SrcP [ 3] & 255 & 255) ;
  SrcP [ 3] = (byte) ((Context.F >>> 24) & 255);
  SrcP [ 2] = (byte)((Context.F >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Context.F >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Context.F) & 255 & 255);

  result.B2 = (int)((SrcP [ 1] & 255 & 255) << 16) | (int)((SrcP [ 0] & 255 & 255) << 24) | (int)((SrcP [ 2] & 255 & 255) << 8) | (int)(SrcP [ 3] & 255 & 255) ;
  SrcP [ 3] = (byte) ((Context.G >>> 24) & 255);
  SrcP [ 2] = (byte)((Context.G >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Context.G >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Context.G) & 255 & 255);

  result.C2 = (int)((SrcP [ 1] & 255 & 255) << 16) | (int)((SrcP [ 0] & 255 & 255) << 24) | (int)((SrcP [ 2] & 255 & 255) << 8) | (int)(SrcP [ 3] & 255 & 255) ;
  SrcP [ 3] = (byte) ((Context.H >>> 24) & 255);
  SrcP [ 2] = (byte)((Context.H >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Context.H >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Context.H) & 255 & 255);

  result.D2 = (int)((SrcP [ 1] & 255 & 255) << 16) | (int)((SrcP [ 0] & 255 & 255) << 24) | (int)((SrcP [ 2] & 255 & 255) << 8) | (int)(SrcP [ 3] & 255 & 255) ;

  return result;
}
public static final void initializeSHA512(TSHA512Context Context) {
  Context.Size = 0;
  if ((((Context.Buffer != null) ? (Context.Buffer.length) : 0) == 128))  {
    SBUtils.zeroMemory(Context.Buffer);
  }
  else  {
    byte [][] BufferHolder = new byte [1][];
    system.fpc_initialize_array_dynarr( BufferHolder, 0);
    BufferHolder[ 0] = Context.Buffer ;
    SBUtils.setLength(BufferHolder, 128);
    Context.Buffer = BufferHolder[0];
  }
  Context.BufSize = 0;
  Context.A = 7640891576956012808L;
  Context.B = -4942790177534073029L;
  Context.C = 4354685564936845355L;
  Context.D = -6534734903238641935L;
  Context.E = 5840696475078001361L;
  Context.F = -7276294671716946913L;
  Context.G = 2270897969802886507L;
  Context.H = 6620516959819538809L;
}
static final void blockSHA512(byte [] Buffer, int StartIndex, TSHA512Context Context, long [] Schedule) {
  int i;
  long T1;
  long T2;
  long a;
  long b;
  long c;
  long d;
  long e;
  long f;
  long g;
  long h;

  for (i = 0;i<=15; i++)
    Schedule[i] = SBUtils.swapInt64(Buffer, (i << 3) + StartIndex);

  for (i = 16;i<=79; i++)
    Schedule[i] = (((((Schedule[i - 2] << 3) | ((Schedule[i - 2]) >>> (64 - 3))) ^ ((Schedule[i - 2] << 45) | ((Schedule[i - 2]) >>> (64 - 45)))) ^ ((Schedule[i - 2]) >>> 6)) + Schedule[i - 7]) + (((((Schedule[i - 15] << 56) | ((Schedule[i - 15]) >>> (64 - 56))) ^ ((Schedule[i - 15] << 63) | ((Schedule[i - 15]) >>> (64 - 63)))) ^ ((Schedule[i - 15]) >>> 7)) + Schedule[i - 16]);

  a = Context.A;
  b = Context.B;
  c = Context.C;
  d = Context.D;
  e = Context.E;
  f = Context.F;
  g = Context.G;
  h = Context.H;
  for (i = 0;i<=79; i++) {
    T1 = h + ((((e << 46) | ((e) >>> (64 - 46))) ^ ((e << 50) | ((e) >>> (64 - 50)))) ^ ((e << 23) | ((e) >>> (64 - 23))));
    T1 = T1 + ((e & f) ^ ((0xffffffffffffffffL ^ e) & g));
    T1 = T1 + SBSHA2.SHA512K[i];
    T1 = T1 + Schedule[i];
    T2 = ((((a << 30) | ((a) >>> (64 - 30))) ^ ((a << 36) | ((a) >>> (64 - 36)))) ^ ((a << 25) | ((a) >>> (64 - 25)))) + ((a & b) ^ (a & c) ^ (b & c));
    h = g;
    g = f;
    f = e;
    e = d + T1;
    d = c;
    c = b;
    b = a;
    a = T1 + T2;
  }
  Context.A += a;
  Context.B += b;
  Context.C += c;
  Context.D += d;
  Context.E += e;
  Context.F += f;
  Context.G += g;
  Context.H += h;
}
public static final void hashSHA512(TSHA512Context Context, byte [] Chunk, int StartIndex, int Size) {
  int Needed;
  long [] Schedule = new long  [80] ;

  if ((Size==0))  return ;
  Context.Size = ((long) Size & 4294967295L) + Context.Size;

  if ((Context.BufSize ^ 0x80000000) > Integer.MIN_VALUE)  {
    Needed = 128 - Context.BufSize;
    if ((Size ^ 0x80000000) < (Needed ^ 0x80000000))  {
      SBUtils.sbMove(Chunk, StartIndex, Context.Buffer, Context.BufSize, Size);

      Context.BufSize += Size;
      return ;
    }

    SBUtils.sbMove(Chunk, StartIndex, Context.Buffer, Context.BufSize, Needed);

    SBSHA2.blockSHA512 (Context.Buffer, 0, Context, Schedule);
    Context.BufSize = 0;

    StartIndex += Needed;
    Size -= Needed;
  }

  while ((Size ^ 0x80000000) >= -2147483520)  {
    SBSHA2.blockSHA512 (Chunk, StartIndex, Context, Schedule);

    StartIndex += 128;
    Size -= 128;
  }

  Context.BufSize = Size;

  SBUtils.sbMove(Chunk, StartIndex, Context.Buffer, 0, Size);
}
public static final TMessageDigest512 hashSHA512(byte [] Buffer, int StartIndex, int Size) {
  TMessageDigest512 result = new TMessageDigest512();

  TSHA512Context Ctx = new TSHA512Context();
  SBSHA2.initializeSHA512 (Ctx);
  SBSHA2.hashSHA512 (Ctx, Buffer, StartIndex, Size);
  SBSHA2.finalizeSHA512 (Ctx).fpcDeepCopy (result);
  return result;
}
public static final TMessageDigest512 finalizeSHA512(TSHA512Context Context) {
  TMessageDigest512 result = new TMessageDigest512();

  long [] Schedule = new long  [80] ;
  byte [] SrcP = new byte  [ 0 ];
  byte [] Tail = new byte  [ 0 ];
  byte [][] TailHolder = new byte [1][];
  system.fpc_initialize_array_dynarr( TailHolder, 0);
  TailHolder[ 0] = Tail ;
  SBUtils.setLength(TailHolder, 256);
  Tail = TailHolder[0];
  SBUtils.zeroMemory(Tail);
  long Count;
  byte [][] SrcPHolder = new byte [1][];
  system.fpc_initialize_array_dynarr( SrcPHolder, 0);
  SrcPHolder[ 0] = SrcP ;
  SBUtils.setLength(SrcPHolder, 16);
  SrcP = SrcPHolder[0];
  int ToDo;
  int ToAdd;
  short j;
  long Temp;

  Count = Context.Size << 3;

  ToAdd = (112 - Context.BufSize > 0) ? 112 - Context.BufSize : 240 - Context.BufSize;

  if ((Context.BufSize ^ 0x80000000) > Integer.MIN_VALUE)
    SBUtils.sbMove(Context.Buffer, 0, Tail, 0, Context.BufSize);

  Temp = Count >>> 32;
  SrcP [ 7] = (byte) ((Temp >>> 56) & 255);
  SrcP [ 6] = (byte)((Temp >>> 48) & 255 & 255);
  SrcP [ 5] = (byte)((Temp >>> 40) & 255 & 255);
  SrcP [ 4] = (byte)((Temp >>> 32) & 255 & 255);
  SrcP [ 3] = (byte)((Temp >>> 24) & 255 & 255);
  SrcP [ 2] = (byte)((Temp >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Temp >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Temp) & 255 & 255);

  for (j = 0;j<=7; j += 1)
    Tail[(int)(Context.BufSize + ToAdd + j)] = (byte)((SrcP [ 7 - j]) & 255 & 255);

  Temp = Count;
  SrcP [ 7] = (byte) ((Temp >>> 56) & 255);
  SrcP [ 6] = (byte)((Temp >>> 48) & 255 & 255);
  SrcP [ 5] = (byte)((Temp >>> 40) & 255 & 255);
  SrcP [ 4] = (byte)((Temp >>> 32) & 255 & 255);
  SrcP [ 3] = (byte)((Temp >>> 24) & 255 & 255);
  SrcP [ 2] = (byte)((Temp >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Temp >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Temp) & 255 & 255);

  for (j = 0;j<=7; j += 1)
    Tail[(int)(Context.BufSize + ToAdd + 8 + j)] = (byte)((SrcP [ 7 - j]) & 255 & 255);
  Tail[Context.BufSize] = (byte) 128;

  ToDo = (Context.BufSize + ToAdd) + 16;

  SBSHA2.blockSHA512 (Tail, 0, Context, Schedule);

  if ((0x80000000 ^ ToDo) > -2147483520)
    SBSHA2.blockSHA512 (Tail, 128, Context, Schedule);
  SrcP [ 7] = (byte) ((Context.A >>> 56) & 255);
  SrcP [ 6] = (byte)((Context.A >>> 48) & 255 & 255);
  SrcP [ 5] = (byte)((Context.A >>> 40) & 255 & 255);
  SrcP [ 4] = (byte)((Context.A >>> 32) & 255 & 255);
  SrcP [ 3] = (byte)((Context.A >>> 24) & 255 & 255);
  SrcP [ 2] = (byte)((Context.A >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Context.A >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Context.A) & 255 & 255);

  result.A1 = (long)((long)(SrcP [ 1] & 255 & 255) << 48) | (long)((long)(SrcP [ 0] & 255 & 255) << 56) | (long)((long)(SrcP [ 2] & 255 & 255) << 40) | (long)((long)(SrcP [ 3] & 255 & 255) << 32) | (long)((long)(SrcP [ 4] & 255 & 255) << 24) | (long)((long)(SrcP [ 5] & 255 & 255) << 16) | (long)((long)(SrcP [ 6] & 255 & 255) << 8) | (long)(SrcP [ 7] & 255 & 255) ;
  SrcP [ 7] = (byte) ((Context.B >>> 56) & 255);
  SrcP [ 6] = (byte)((Context.B >>> 48) & 255 & 255);
  SrcP [ 5] = (byte)((Context.B >>> 40) & 255 & 255);
  SrcP [ 4] = (byte)((Context.B >>> 32) & 255 & 255);
  SrcP [ 3] = (byte)((Context.B >>> 24) & 255 & 255);
  SrcP [ 2] = (byte)((Context.B >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Context.B >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Context.B) & 255 & 255);

  result.B1 = (long)((long)(SrcP [ 1] & 255 & 255) << 48) | (long)((long)(SrcP [ 0] & 255 & 255) << 56) | (long)((long)(SrcP [ 2] & 255 & 255) << 40) | (long)((long)(SrcP [ 3] & 255 & 255) << 32) | (long)((long)(SrcP [ 4] & 255 & 255) << 24) | (long)((long)(SrcP [ 5] & 255 & 255) << 16) | (long)((long)(SrcP [ 6] & 255 & 255) << 8) | (long)(SrcP [ 7] & 255 & 255) ;
  SrcP [ 7] = (byte) ((Context.C >>> 56) & 255);
  SrcP [ 6] = (byte)((Context.C >>> 48) & 255 & 255);
  SrcP [ 5] = (byte)((Context.C >>> 40) & 255 & 255);
  SrcP [ 4] = (byte)((Context.C >>> 32) & 255 & 255);
  SrcP [ 3] = (byte)((Context.C >>> 24) & 255 & 255);
  SrcP [ 2] = (byte)((Context.C >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Context.C >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Context.C) & 255 & 255);

  result.C1 = (long)((long)(SrcP [ 1] & 255 & 255) << 48) | (long)((long)(SrcP [ 0] & 255 & 255) << 56) | (long)((long)(SrcP [ 2] & 255 & 255) << 40) | (long)((long)(SrcP [ 3] & 255 & 255) << 32) | (long)((long)(SrcP [ 4] & 255 & 255) << 24) | (long)((long)(SrcP [ 5] & 255 & 255) << 16) | (long)((long)(SrcP [ 6] & 255 & 255) << 8) | (long)(SrcP [ 7] & 255 & 255) ;
  SrcP [ 7] = (byte) ((Context.D >>> 56) & 255);
  SrcP [ 6] = (byte)((Context.D >>> 48) & 255 & 255);
  SrcP [ 5] = (byte)((Context.D >>> 40) & 255 & 255);
  SrcP [ 4] = (byte)((Context.D >>> 32) & 255 & 255);
  SrcP [ 3] = (byte)((Context.D >>> 24) & 255 & 255);
  SrcP [ 2] = (byte)((Context.D >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Context.D >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Context.D) & 255 & 255);

  result.D1 = (long)((long)(SrcP [ 1] & 255 & 255) << 48)| (long)((long)(SrcP [ 0] & 255 & 255) << 56) | (long)((long)(SrcP [ 2] & 255 & 255) << 40)| (long)((long)(SrcP [ 3] & 255 & 255) << 32)| (long)((long)(SrcP [ 4] & 255 & 255) << 24)| (long)((long)(SrcP [ 5] & 255 & 255) << 16) | (long)((long)(SrcP [ 6] & 255 & 255) << 8) | (long)(SrcP [ 7] & 255 & 255) ;
  SrcP [ 7] = (byte) ((Context.E >>> 56) & 255);
  SrcP [ 6] = (byte)((Context.E >>> 48) & 255 & 255);
  SrcP [ 5] = (byte)((Context.E >>> 40) & 255 & 255);
  SrcP [ 4] = (byte)((Context.E >>> 32) & 255 & 255);
  SrcP [ 3] = (byte)((Context.E >>> 24) & 255 & 255);
  SrcP [ 2] = (byte)((Context.E >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Context.E >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Context.E) & 255 & 255);

  result.A2 = (long)((long)(SrcP [ 1] & 255 & 255) << 48) | (long)((long)(SrcP [ 0] & 255 & 255) << 56) | (long)((long)(SrcP [ 2] & 255 & 255) << 40) | (long)((long)(SrcP [ 3] & 255 & 255) << 32) | (long)((long)(SrcP [ 4] & 255 & 255) << 24) | (long)((long)(SrcP [ 5] & 255 & 255) << 16) | (long)((long)(SrcP [ 6] & 255 & 255) << 8) | (long)(SrcP [ 7] & 255 & 255) ;
  SrcP [ 7] = (byte) ((Context.F >>> 56) & 255);
  SrcP [ 6] = (byte)((Context.F >>> 48) & 255 & 255);
  SrcP [ 5] = (byte)((Context.F >>> 40) & 255 & 255);
  SrcP [ 4] = (byte)((Context.F >>> 32) & 255 & 255);
  SrcP [ 3] = (byte)((Context.F >>> 24) & 255 & 255);
  SrcP [ 2] = (byte)((Context.F >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Context.F >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Context.F) & 255 & 255);

  result.B2 = (long)((long)(SrcP [ 1] & 255 & 255) << 48) | (long)((long)(SrcP [ 0] & 255 & 255) << 56) | (long)((long)(SrcP [ 2] & 255 & 255) << 40) | (long)((long)(SrcP [ 3] & 255 & 255) << 32) | (long)((long)(SrcP [ 4] & 255 & 255) << 24) | (long)((long)(SrcP [ 5] & 255 & 255) << 16) | (long)((long)(SrcP [ 6] & 255 & 255) << 8) | (long)(SrcP [ 7] & 255 & 255) ;
  SrcP [ 7] = (byte) ((Context.G >>> 56) & 255);
  SrcP [ 6] = (byte)((Context.G >>> 48) & 255 & 255);
  SrcP [ 5] = (byte)((Context.G >>> 40) & 255 & 255);
  SrcP [ 4] = (byte)((Context.G >>> 32) & 255 & 255);
  SrcP [ 3] = (byte)((Context.G >>> 24) & 255 & 255);
  SrcP [ 2] = (byte)((Context.G >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Context.G >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Context.G) & 255 & 255);

  result.C2 = (long)((long)(SrcP [ 1] & 255 & 255) << 48) | (long)((long)(SrcP [ 0] & 255 & 255) << 56) | (long)((long)(SrcP [ 2] & 255 & 255) << 40) | (long)((long)(SrcP [ 3] & 255 & 255) << 32) | (long)((long)(SrcP [ 4] & 255 & 255) << 24) | (long)((long)(SrcP [ 5] & 255 & 255) << 16) | (long)((long)(SrcP [ 6] & 255 & 255) << 8) | (long)(SrcP [ 7] & 255 & 255) ;
  SrcP [ 7] = (byte) ((Context.H >>> 56) & 255);
  SrcP [ 6] = (byte)((Context.H >>> 48) & 255 & 255);
  SrcP [ 5] = (byte)((Context.H >>> 40) & 255 & 255);
  SrcP [ 4] = (byte)((Context.H >>> 32) & 255 & 255);
  SrcP [ 3] = (byte)((Context.H >>> 24) & 255 & 255);
  SrcP [ 2] = (byte)((Context.H >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Context.H >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Context.H) & 255 & 255);

  result.D2 = (long)((long)(SrcP [ 1] & 255 & 255) << 48) | (long)((long)(SrcP [ 0] & 255 & 255) << 56) | (long)((long)(SrcP [ 2] & 255 & 255) << 40) | (long)((long)(SrcP [ 3] & 255 & 255) << 32) | (long)((long)(SrcP [ 4] & 255 & 255) << 24) | (long)((long)(SrcP [ 5] & 255 & 255) << 16) | (long)((long)(SrcP [ 6] & 255 & 255) << 8) | (long)(SrcP [ 7] & 255 & 255) ;

  return result;
}
public static final void initializeSHA384(TSHA512Context Context) {
  Context.Size = 0;
  if ((((Context.Buffer != null) ? (Context.Buffer.length) : 0) == 128))  {
    SBUtils.zeroMemory(Context.Buffer);
  }
  else  {
    byte [][] BufferHolder = new byte [1][];
    system.fpc_initialize_array_dynarr(BufferHolder, 0);
    BufferHolder[ 0] = Context.Buffer ;
    SBUtils.setLength(BufferHolder, 128);
    Context.Buffer = BufferHolder[0];
  }
  Context.BufSize = 0;
  Context.A = -3766243637369397544L;
  Context.B = 7105036623409894663L;
  Context.C = -7973340178411365097L;
  Context.D = 1526699215303891257L;
  Context.E = 7436329637833083697L;
  Context.F = -8163818279084223215L;
  Context.G = -2662702644619276377L;
  Context.H = 5167115440072839076L;
}
public static final void hashSHA384(TSHA512Context Context, byte [] Chunk, int StartIndex, int Size) {
  SBSHA2.hashSHA512 (Context, Chunk, StartIndex, Size);
}
public static final TMessageDigest384 hashSHA384(byte [] Buffer, int StartIndex, int Size) {
  TMessageDigest384 result = new TMessageDigest384();

  TSHA512Context Ctx = new TSHA512Context();
  SBSHA2.initializeSHA384 (Ctx);
  SBSHA2.hashSHA384 (Ctx, Buffer, StartIndex, Size);
  SBSHA2.finalizeSHA384 (Ctx).fpcDeepCopy (result);
  return result;
}
public static final TMessageDigest384 finalizeSHA384(TSHA512Context Context) {
  TMessageDigest384 result = new TMessageDigest384();

  TMessageDigest512 Digest = new TMessageDigest512();
  SBSHA2.finalizeSHA512 (Context).fpcDeepCopy (Digest);

  result.A = Digest.A1;
  result.B = Digest.B1;
  result.C = Digest.C1;
  result.D = Digest.D1;
  result.E = Digest.A2;
  result.F = Digest.B2;

  return result;
}
}
