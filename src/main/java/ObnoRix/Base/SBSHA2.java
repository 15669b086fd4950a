/*
 * Computes iterated block hashes over byte ranges in two word sizes: 32-bit words with 64-byte
 * blocks, and 64-bit words with 128-byte blocks. The 224- and 384-bit variants reuse the same
 * update and padding code with different starting words, and they shorten the result at the end. A
 * caller initialises a context, feeds it any number of byte ranges through the hash methods, then
 * finalises it once; the one-shot overloads run that sequence on a fresh context. The context
 * carries the chaining words, the running byte count Size, and a Buffer holding BufSize pending
 * bytes. The block methods add into the chaining words, reading the static round-constant tables
 * that the static initializer fills once.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBSHA2 {
/**
 * Keeps the first seven of the eight result words (A1..D1, A2..C2) and drops D2. Word values and
 * order are carried over unchanged.
 */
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
/**
 * Resets a context for the 224-bit variant. Buffer handling is the same as in initializeSHA256,
 * but the eight starting words differ, so the shared update and padding code produces the chaining
 * words that finalizeSHA224 then truncates. Run this before any hashSHA224 call on the context.
 */
public static final void initializeSHA224(TSHA256Context Context) {
  Context.Size = 0;
  // A buffer that is already 64 bytes long is zeroed and reused. A null or differently sized
  // buffer is resized to 64 through SBUtils.setLength.
  if ((((Context.Buffer != null) ? (Context.Buffer.length) : 0) == 64))  {
    SBUtils.zeroMemory(Context.Buffer);
  }
  else  {
    // setLength works on an array slot, so the current buffer goes into a one-element holder and
    // the possibly replaced array is read back into Context.Buffer.
    byte [][] BufferHolder = new byte [1][];
    system.fpc_initialize_array_dynarr( BufferHolder, 0);
    BufferHolder[ 0] = Context.Buffer ;
    SBUtils.setLength(BufferHolder, 64);
    Context.Buffer = BufferHolder[0];
  }
  Context.BufSize = 0;
  // Eight fixed starting chaining words for this variant; changing any of them changes every
  // digest it produces.
  Context.A = (int) -1056596264;
  Context.B = (int) 914150663;
  Context.C = (int) 812702999;
  Context.D = (int) -150054599;
  Context.E = (int) -4191439;
  Context.F = (int) 1750603025;
  Context.G = (int) 1694076839;
  Context.H = (int) -1090891868;
}
/**
 * Updating is identical for the 224- and 256-bit variants; only initialisation and finalisation
 * differ.
 */
public static final void hashSHA224(TSHA256Context Context, byte [] Chunk, int StartIndex, int Size) {
  SBSHA2.hashSHA256 (Context, Chunk, StartIndex, Size);
}
/**
 * One-shot form: fresh context, one update over the whole range, then finalise. The result matches
 * feeding the same bytes to hashSHA224 in any split.
 */
public static final TMessageDigest224 hashSHA224(byte [] Buffer, int StartIndex, int Size) {
  TMessageDigest224 result = new TMessageDigest224();

  TSHA256Context Ctx = new TSHA256Context();
  SBSHA2.initializeSHA224 (Ctx);
  SBSHA2.hashSHA224 (Ctx, Buffer, StartIndex, Size);
  SBSHA2.finalizeSHA224 (Ctx).fpcDeepCopy (result);
  return result;
}
/**
 * Runs the full 256-bit padding and final compression, then truncates to seven words. The context
 * ends in its finished state and needs re-initialising before reuse.
 */
public static final TMessageDigest224 finalizeSHA224(TSHA256Context Context) {
  TMessageDigest224 result = new TMessageDigest224();

  shaDigest256To224 (SBSHA2.finalizeSHA256 (Context)).fpcDeepCopy (result);

  return result;
}
/**
 * Resets the byte count, the pending-byte count and the eight chaining words to this variant's
 * starting values. Call before the first hashSHA256 on a context.
 */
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
/**
 * Per-round additive constants: 64 ints for the 32-bit rounds and 80 longs for the 64-bit rounds.
 * They are filled in the static block below and only read afterwards.
 */
static int[] SHA256K = new int  [64] ;
static long[] SHA512K = new long  [80] ;

static {
  // The runtime helper unpacks the string into 64 cardinal entries of SHA256K starting at index 0.
  // The next line does the same for 80 qword entries of SHA512K.
  system.fpc_tcon_cardinal_array_from_string("\u428a\u2f98\u7137\u4491\ub5c0\ufbcf\ue9b5\udba5\u3956\uc25b\u59f1\u11f1\u923f\u82a4\uab1c\u5ed5\ud807\uaa98\u1283\u5b01\u2431\u85be\u550c\u7dc3\u72be\u5d74\u80de\ub1fe\u9bdc\u06a7\uc19b\uf174\ue49b\u69c1\uefbe\u4786\u0fc1\u9dc6\u240c\ua1cc\u2de9\u2c6f\u4a74\u84aa\u5cb0\ua9dc\u76f9\u88da\u983e\u5152\ua831\uc66d\ub003\u27c8\ubf59\u7fc7\uc6e0\u0bf3\ud5a7\u9147\u06ca\u6351\u1429\u2967\u27b7\u0a85\u2e1b\u2138\u4d2c\u6dfc\u5338\u0d13\u650a\u7354\u766a\u0abb\u81c2\uc92e\u9272\u2c85\ua2bf\ue8a1\ua81a\u664b\uc24b\u8b70\uc76c\u51a3\ud192\ue819\ud699\u0624\uf40e\u3585\u106a\ua070\u19a4\uc116\u1e37\u6c08\u2748\u774c\u34b0\ubcb5\u391c\u0cb3\u4ed8\uaa4a\u5b9c\uca4f\u682e\u6ff3\u748f\u82ee\u78a5\u636f\u84c8\u7814\u8cc7\u0208\u90be\ufffa\ua450\u6ceb\ubef9\ua3f7\uc671\u78f2", SBSHA2.SHA256K, 0 , 64);
  system.fpc_tcon_qword_array_from_string("\u428a\u2f98\ud728\uae22\u7137\u4491\u23ef\u65cd\ub5c0\ufbcf\uec4d\u3b2f\ue9b5\udba5\u8189\udbbc\u3956\uc25b\uf348\ub538\u59f1\u11f1\ub605\ud019\u923f\u82a4\uaf19\u4f9b\uab1c\u5ed5\uda6d\u8118\ud807\uaa98\ua303\u0242\u1283\u5b01\u4570\u6fbe\u2431\u85be\u4ee4\ub28c\u550c\u7dc3\ud5ff\ub4e2\u72be\u5d74\uf27b\u896f\u80de\ub1fe\u3b16\u96b1\u9bdc\u06a7\u25c7\u1235\uc19b\uf174\ucf69\u2694\ue49b\u69c1\u9ef1\u4ad2\uefbe\u4786\u384f\u25e3\u0fc1\u9dc6\u8b8c\ud5b5\u240c\ua1cc\u77ac\u9c65\u2de9\u2c6f\u592b\u0275\u4a74\u84aa\u6ea6\ue483\u5cb0\ua9dc\ubd41\ufbd4\u76f9\u88da\u8311\u53b5\u983e\u5152\uee66\udfab\ua831\uc66d\u2db4\u3210\ub003\u27c8\u98fb\u213f\ubf59\u7fc7\ubeef\u0ee4\uc6e0\u0bf3\u3da8\u8fc2\ud5a7\u9147\u930a\ua725\u06ca\u6351\ue003\u826f\u1429\u2967\u0a0e\u6e70\u27b7\u0a85\u46d2\u2ffc\u2e1b\u2138\u5c26\uc926\u4d2c\u6dfc\u5ac4\u2aed\u5338\u0d13\u9d95\ub3df\u650a\u7354\u8baf\u63de\u766a\u0abb\u3c77\ub2a8\u81c2\uc92e\u47ed\uaee6\u9272\u2c85\u1482\u353b\ua2bf\ue8a1\u4cf1\u0364\ua81a\u664b\ubc42\u3001\uc24b\u8b70\ud0f8\u9791\uc76c\u51a3\u0654\ube30\ud192\ue819\ud6ef\u5218\ud699\u0624\u5565\ua910\uf40e\u3585\u5771\u202a\u106a\ua070\u32bb\ud1b8\u19a4\uc116\ub8d2\ud0c8\u1e37\u6c08\u5141\uab53\u2748\u774c\udf8e\ueb99\u34b0\ubcb5\ue19b\u48a8\u391c\u0cb3\uc5c9\u5a63\u4ed8\uaa4a\ue341\u8acb\u5b9c\uca4f\u7763\ue373\u682e\u6ff3\ud6b2\ub8a3\u748f\u82ee\u5def\ub2fc\u78a5\u636f\u4317\u2f60\u84c8\u7814\ua1f0\uab72\u8cc7\u0208\u1a64\u39ec\u90be\ufffa\u2363\u1e28\ua450\u6ceb\ude82\ubde9\ubef9\ua3f7\ub2c6\u7915\uc671\u78f2\ue372\u532b\uca27\u3ece\uea26\u619c\ud186\ub8c7\u21c0\uc207\ueada\u7dd6\ucde0\ueb1e\uf57d\u4f7f\uee6e\ud178\u06f0\u67aa\u7217\u6fba\u0a63\u7dc5\ua2c8\u98a6\u113f\u9804\ubef9\u0dae\u1b71\u0b35\u131c\u471b\u28db\u77f5\u2304\u7d84\u32ca\uab7b\u40c7\u2493\u3c9e\ube0a\u15c9\ubebc\u431d\u67c4\u9c10\u0d4c\u4cc5\ud4be\ucb3e\u42b6\u597f\u299c\ufc65\u7e2a\u5fcb\u6fab\u3ad6\ufaec\u6c44\u198c\u4a47\u5817", SBSHA2.SHA512K, 0 , 80);
};
/**
 * Compresses one 64-byte block at Buf[StartIndex] into the chaining words of Context; StartIndex +
 * 64 must not exceed Buf.length. Schedule is caller-owned scratch of at least 64 ints and is fully
 * overwritten, so one array can serve many blocks.
 */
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

  // Fills the first 16 schedule words from the block, four bytes apiece, through
  // SBUtils.swapUInt32.
  for (i = 0;i<=15; i++)
    Schedule[i] = SBUtils.swapUInt32(Buf, (i << 2) + StartIndex);

  // Expands to 64 words as W[i] = s1(W[i-2]) + W[i-7] + s0(W[i-15]) + W[i-16]. A left-rotate by n
  // equals a right-rotate by 32-n, so s1 rotates right by 17 and 19 and shifts right by 10, and s0
  // rotates right by 7 and 18 and shifts right by 3. Sums wrap modulo 2^32 through int overflow.
  for (i = 16;i<=63; i++)
    Schedule[i] = (((((Schedule[i - 2] << 13) | ((Schedule[i - 2]) >>> (32 - 13))) ^ ((Schedule[i - 2] << 15) | ((Schedule[i - 2]) >>> (32 - 15)))) ^ ((Schedule[i - 2]) >>> 10)) + Schedule[i - 7]) + (((((Schedule[i - 15] << 14) | ((Schedule[i - 15]) >>> (32 - 14))) ^ ((Schedule[i - 15] << 25) | ((Schedule[i - 15]) >>> (32 - 25)))) ^ ((Schedule[i - 15]) >>> 3)) + Schedule[i - 16]);

  // The rounds work on local copies, so the chaining words stay untouched until the feed-forward
  // at the end.
  a = Context.A;
  b = Context.B;
  c = Context.C;
  d = Context.D;
  e = Context.E;
  f = Context.F;
  g = Context.G;
  h = Context.H;
  for (i = 0;i<=63; i++) {
    // Right-rotations of e by 11, 6 and 25 (written as left by 21, 26 and 7), XORed together.
    T1 = h + ((((e << 21) | ((e) >>> (32 - 21))) ^ ((e << 26) | ((e) >>> (32 - 26)))) ^ ((e << 7) | ((e) >>> (32 - 7))));
    // Choice: each bit comes from f where e has a 1, and from g where e has a 0.
    T1 = T1 + ((e & f) ^ (~e & g));
    T1 = T1 + SBSHA2.SHA256K[i];
    T1 = T1 + Schedule[i];
    // Right-rotations of a by 13, 2 and 22, plus the majority of a, b and c. Majority sets each
    // bit that is set in at least two of the three words.
    T2 = ((((a << 19) | ((a) >>> (32 - 19))) ^ ((a << 30) | ((a) >>> (32 - 30)))) ^ ((a << 10) | ((a) >>> (32 - 10)))) + ((a & b) ^ (a & c) ^ (b & c));
    // The eight words shift down one place and only e and a receive new values. This assignment
    // order must be kept, since each line reads a word before it is overwritten.
    h = g;
    g = f;
    f = e;
    e = d + T1;
    d = c;
    c = b;
    b = a;
    a = T1 + T2;
  }
  // Feed-forward: the round results are added modulo 2^32 to the previous chaining words instead
  // of replacing them.
  Context.A += a;
  Context.B += b;
  Context.C += c;
  Context.D += d;
  Context.E += e;
  Context.F += f;
  Context.G += g;
  Context.H += h;
}
/**
 * Bytes that do not fill a block wait in Context.Buffer, with their count in BufSize (0..63);
 * whole blocks are compressed straight from Chunk. Example: BufSize 20 and Size 100 take 44 bytes
 * to complete the buffer and compress it, leaving 56 bytes. No whole block remains, so those 56
 * become the new buffer and BufSize becomes 56.
 */
public static final void hashSHA256(TSHA256Context Context, byte [] Chunk, int StartIndex, int Size) {
  int Needed;
  int [] Schedule = new int  [64] ;

  // Empty input leaves the context, including Size, unchanged.
  if ((Size==0))  return ;
  // Size is taken as unsigned 32-bit and added to the 64-bit running byte count, which
  // finalisation turns into the length field.
  Context.Size = ((long) Size & 4294967295L) + Context.Size;

  // XOR with 0x80000000 turns signed comparisons into unsigned ones. This one tests BufSize != 0,
  // meaning bytes are pending.
  if ((Context.BufSize ^ 0x80000000) > Integer.MIN_VALUE)  {
    Needed = 64 - Context.BufSize;
    // Unsigned Size < Needed: the input cannot complete the buffer, so it is appended and the
    // method returns.
    if ((Size ^ 0x80000000) < (Needed ^ 0x80000000))  {
      SBUtils.sbMove(Chunk, StartIndex, Context.Buffer, Context.BufSize, Size);

      Context.BufSize += Size;
      return ;
    }

    SBUtils.sbMove(Chunk, StartIndex, Context.Buffer, Context.BufSize, Needed);

    // The now-full buffer is compressed before BufSize is cleared, and the input is advanced past
    // the bytes just consumed.
    SBSHA2.blockSHA256 (Context.Buffer, 0, Context, Schedule);
    Context.BufSize = 0;

    StartIndex += Needed;
    Size -= Needed;
  }

  // The constant is Integer.MIN_VALUE + 64, so the loop runs while unsigned Size >= 64. Example:
  // Size 150 with an empty buffer compresses two blocks and leaves 22 bytes.
  while ((Size ^ 0x80000000) >= -2147483584)  {
    SBSHA2.blockSHA256 (Chunk, StartIndex, Context, Schedule);

    StartIndex += 64;
    Size -= 64;
  }

  // The remaining 0..63 bytes are stored at the buffer start for the next update or for
  // finalisation.
  Context.BufSize = Size;

  SBUtils.sbMove(Chunk, StartIndex, Context.Buffer, 0, Size);
}
/**
 * Same one-shot pattern as hashSHA224, but with this variant's starting words and a full
 * eight-word result.
 */
public static final TMessageDigest256 hashSHA256(byte [] Buffer, int StartIndex, int Size) {
  TMessageDigest256 result = new TMessageDigest256();

  TSHA256Context Ctx = new TSHA256Context();
  SBSHA2.initializeSHA256 (Ctx);
  SBSHA2.hashSHA256 (Ctx, Buffer, StartIndex, Size);
  SBSHA2.finalizeSHA256 (Ctx).fpcDeepCopy (result);
  return result;
}
/**
 * Pads the pending bytes, compresses one or two final blocks, and returns the chaining words. Tail
 * is a zeroed 128-byte work area, so two blocks of padding fit. The context must be re-initialised
 * before reuse.
 */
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

  // The byte count times 8 gives the length in bits; the top three bits of Size are shifted out.
  Count = Context.Size << 3;

  // Chooses where the 8-byte length field starts so the padded data ends on a 64-byte boundary.
  // BufSize 10 gives ToAdd 46, a field at 56..63, and one block. BufSize 56 gives 56 - 56 = 0,
  // which is not greater than 0, so ToAdd is 64, the field sits at 120..127, and two blocks are
  // compressed.
  ToAdd = (56 - Context.BufSize > 0) ? 56 - Context.BufSize : 120 - Context.BufSize;

  // Pending bytes (unsigned BufSize != 0) are copied to the front of Tail, ahead of the padding.
  if ((Context.BufSize ^ 0x80000000) > Integer.MIN_VALUE)
    SBUtils.sbMove(Context.Buffer, 0, Tail, 0, Context.BufSize);

  // SrcP[3] receives the most significant byte and SrcP[0] the least. The loop copies SrcP[3-j] to
  // ascending Tail positions, so the upper 32 bits of the bit count are written most significant
  // byte first.
  Temp = (int) (Count >>> 32);
  SrcP [ 3] = (byte) ((Temp >>> 24) & 255);
  SrcP [ 2] = (byte)((Temp >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Temp >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Temp) & 255 & 255);

  for (j = 0;j<=3; j += 1)
    Tail[Context.BufSize + ToAdd + j] = (byte)((SrcP [ 3 - j]) & 255 & 255);

  // The lower 32 bits are written the same way, directly after the upper four bytes.
  Temp = (int) Count;
  SrcP [ 3] = (byte) ((Temp >>> 24) & 255);
  SrcP [ 2] = (byte)((Temp >>> 16) & 255 & 255);
  SrcP [ 1] = (byte)((Temp >>> 8) & 255 & 255);
  SrcP [ 0] = (byte)((Temp) & 255 & 255);

  for (j = 0;j<=3; j += 1)
    Tail[Context.BufSize + ToAdd + 4 + j] = (byte)((SrcP [ 3 - j]) & 255 & 255);
  // Marker byte 0x80 goes right after the data. The bytes between it and the length field stay
  // zero from zeroMemory.
  Tail[Context.BufSize] = (byte) 128;

  // Total padded length, either 64 or 128 bytes.
  ToDo = (Context.BufSize + ToAdd) + 8;

  SBSHA2.blockSHA256 (Tail, 0, Context, Schedule);

  if ((0x80000000 ^ ToDo) > -2147483584)
    SBSHA2.blockSHA256 (Tail, 64, Context, Schedule);
  // Each chaining word is split into SrcP with its least significant byte in SrcP[0], then
  // reassembled with SrcP[0] as the top byte. The result field therefore holds the word
  // byte-reversed: 0x01020304 becomes 0x04030201. A..D fill A1..D1 and E..H fill A2..D2.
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
/**
 * Same reset as initializeSHA256, but with a 128-byte buffer and 64-bit starting words.
 */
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
/**
 * 64-bit counterpart of blockSHA256: a 128-byte block, 80 rounds, and long sums wrapping modulo
 * 2^64. Schedule must hold at least 80 longs, and StartIndex + 128 must not exceed Buffer.length.
 */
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

  // Loads 16 words of eight bytes each through SBUtils.swapInt64.
  for (i = 0;i<=15; i++)
    Schedule[i] = SBUtils.swapInt64(Buffer, (i << 3) + StartIndex);

  // Same expansion shape as the 32-bit version, extended to 80 words. s1 rotates right by 61 and
  // 19 and shifts right by 6; s0 rotates right by 8 and 1 and shifts right by 7.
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
    // Right-rotations of e by 18, 14 and 41.
    T1 = h + ((((e << 46) | ((e) >>> (64 - 46))) ^ ((e << 50) | ((e) >>> (64 - 50)))) ^ ((e << 23) | ((e) >>> (64 - 23))));
    // XOR with all ones equals ~e, so this is the same choice function as in the 32-bit rounds.
    T1 = T1 + ((e & f) ^ ((0xffffffffffffffffL ^ e) & g));
    T1 = T1 + SBSHA2.SHA512K[i];
    T1 = T1 + Schedule[i];
    // Right-rotations of a by 34, 28 and 39, plus the majority of a, b and c.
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
  // Feed-forward modulo 2^64 into the chaining words.
  Context.A += a;
  Context.B += b;
  Context.C += c;
  Context.D += d;
  Context.E += e;
  Context.F += f;
  Context.G += g;
  Context.H += h;
}
/**
 * Same buffering as hashSHA256, with 128-byte blocks and BufSize in 0..127. Example: an empty
 * buffer and Size 300 compress two blocks from Chunk and keep 44 bytes.
 */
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

  // The constant is Integer.MIN_VALUE + 128, so the loop runs while unsigned Size >= 128.
  while ((Size ^ 0x80000000) >= -2147483520)  {
    SBSHA2.blockSHA512 (Chunk, StartIndex, Context, Schedule);

    StartIndex += 128;
    Size -= 128;
  }

  Context.BufSize = Size;

  SBUtils.sbMove(Chunk, StartIndex, Context.Buffer, 0, Size);
}
/**
 * One-shot form for the 64-bit variant, with the full eight-word result.
 */
public static final TMessageDigest512 hashSHA512(byte [] Buffer, int StartIndex, int Size) {
  TMessageDigest512 result = new TMessageDigest512();

  TSHA512Context Ctx = new TSHA512Context();
  SBSHA2.initializeSHA512 (Ctx);
  SBSHA2.hashSHA512 (Ctx, Buffer, StartIndex, Size);
  SBSHA2.finalizeSHA512 (Ctx).fpcDeepCopy (result);
  return result;
}
/**
 * Pads with a 16-byte length field inside a zeroed 256-byte Tail, compresses one or two 128-byte
 * blocks, and returns the eight words byte-reversed as in finalizeSHA256.
 */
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

  // The upper 64 bits of the 128-bit bit count are the three bits that Size << 3 shifts out. They
  // are written first, most significant byte first.
  Temp = Context.Size >>> 61;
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

  // The lower 64 bits follow at field offset 8.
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

  // Total padded length, either 128 or 256 bytes.
  ToDo = (Context.BufSize + ToAdd) + 16;

  SBSHA2.blockSHA512 (Tail, 0, Context, Schedule);

  if ((0x80000000 ^ ToDo) > -2147483520)
    SBSHA2.blockSHA512 (Tail, 128, Context, Schedule);
  // Same byte reversal as the 32-bit version: 0x0102030405060708 becomes 0x0807060504030201.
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
/**
 * Reset for the 384-bit variant. It shares update and padding with the 64-bit code and differs
 * only in its starting words.
 */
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
/**
 * Updating is identical to hashSHA512.
 */
public static final void hashSHA384(TSHA512Context Context, byte [] Chunk, int StartIndex, int Size) {
  SBSHA2.hashSHA512 (Context, Chunk, StartIndex, Size);
}
/**
 * One-shot form, producing the six-word result.
 */
public static final TMessageDigest384 hashSHA384(byte [] Buffer, int StartIndex, int Size) {
  TMessageDigest384 result = new TMessageDigest384();

  TSHA512Context Ctx = new TSHA512Context();
  SBSHA2.initializeSHA384 (Ctx);
  SBSHA2.hashSHA384 (Ctx, Buffer, StartIndex, Size);
  SBSHA2.finalizeSHA384 (Ctx).fpcDeepCopy (result);
  return result;
}
/**
 * Finalises as the 64-bit variant and keeps six of the eight words, dropping C2 and D2. The
 * context is left finished.
 */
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
