package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBWhirlpool {
static long[] C0;
static long[] C1;
static long[] C2;
static long[] C3;
static long[] C4;
static long[] C5;
static long[] C6;
static long[] C7;
static long[] RC;
static long BYTE_MASK;
public static final void initializeWhirlpool(TWhirlpoolContext Context) {
int I = 0;
byte[][] bitsHashedRef;
{
bitsHashedRef = new byte[1][];
system.fpc_initialize_array_dynarr(bitsHashedRef, 0);
bitsHashedRef[0] = Context.BitsHashed;
}
SBUtils.setLength(bitsHashedRef, 32);
Context.BitsHashed = bitsHashedRef[0];
SBUtils.zeroMemory(Context.BitsHashed);
byte[][] bufferRef;
{
bufferRef = new byte[1][];
system.fpc_initialize_array_dynarr(bufferRef, 0);
bufferRef[0] = Context.Buffer;
}
SBUtils.setLength(bufferRef, 64);
Context.Buffer = bufferRef[0];
SBUtils.zeroMemory(Context.Buffer);
long[][] stateRef;
{
stateRef = new long[1][];
system.fpc_initialize_array_dynarr(stateRef, 0);
stateRef[0] = Context.State;
}
SBUtils.setLength(stateRef, 8);
Context.State = stateRef[0];
I=-1;do {
++I;
Context.State[I] = (long) 0;
}
while(I!=7);
Context.BufferSize = 0;
}
static final void prepareWhirlpoolBlock(byte[] Buffer, int Offset, long[][] Block) {
int I = 0;
// Reads eight big-endian 64-bit words from the buffer
I=-1;do {
++I;
Block[0][I] =
((long) ((Buffer[(Offset+1)]) & 0xff) << 48) ^
((long) ((Buffer[(Offset+0)]) & 0xff) << 56) ^
((long) ((Buffer[(Offset+2)]) & 0xff) << 40) ^
((long) ((Buffer[(Offset+3)]) & 0xff) << 32) ^
((long) ((Buffer[(Offset+4)]) & 0xff) << 24) ^
((long) ((Buffer[(Offset+5)]) & 0xff) << 16) ^
((long) ((Buffer[(Offset+6)]) & 0xff) << 8) ^
((long) ((Buffer[(Offset+7)]) & 0xff));
Offset+=8;
}
while(I!=7);
}
static final void hashWhirlpoolBlock(long[] Block, long[][] Hash) {
long[] K = new long[0];
long[] L = new long[0];
long[] State = new long[0];
int R;
long[][] lRef;
{
lRef = new long[1][];
system.fpc_initialize_array_dynarr(lRef, 0);
lRef[0] = L;
}
SBUtils.setLength(lRef, 8);
L = lRef[0];
long[][] kRef;
{
kRef = new long[1][];
system.fpc_initialize_array_dynarr(kRef, 0);
kRef[0] = K;
}
SBUtils.setLength(kRef, 8);
K = kRef[0];
K[0] = Hash[0][0];
K[1] = Hash[0][1];
K[2] = Hash[0][2];
K[3] = Hash[0][3];
K[4] = Hash[0][4];
K[5] = Hash[0][5];
K[6] = Hash[0][6];
K[7] = Hash[0][7];
long[][] stateRef;
{
stateRef = new long[1][];
system.fpc_initialize_array_dynarr(stateRef, 0);
stateRef[0] = State;
}
SBUtils.setLength(stateRef, 8);
State = stateRef[0];
State[0] = K[0] ^ Block[0];
State[1] = K[1] ^ Block[1];
State[2] = K[2] ^ Block[2];
State[3] = K[3] ^ Block[3];
State[4] = K[4] ^ Block[4];
State[5] = K[5] ^ Block[5];
State[6] = K[6] ^ Block[6];
State[7] = K[7] ^ Block[7];
// Ten rounds: the key schedule uses RC[1]..RC[10]
R=0;do {
++R;
L[0] = C0[(int) (long) (K[0] >>> 56)] ^ C1[(int) (long) ((K[7] >>> 48) & 255L)] ^ C2[(int) (long) ((K[6] >>> 40) & 255L)] ^ C3[(int) (long) ((K[5] >>> 32) & 255L)] ^ C4[(int) (long) ((K[4] >>> 24) & 255L)] ^ C5[(int) (long) ((K[3] >>> 16) & 255L)] ^ C6[(int) (long) ((K[2] >>> 8) & 255L)] ^ C7[(int) (long) (K[1]  & 255L)] ^ RC[R];
L[1] = C0[(int) (long) (K[1] >>> 56)] ^ C1[(int) (long) ((K[0] >>> 48) & 255L)] ^ C2[(int) (long) ((K[7] >>> 40) & 255L)] ^ C3[(int) (long) ((K[6] >>> 32) & 255L)] ^ C4[(int) (long) ((K[5] >>> 24) & 255L)] ^ C5[(int) (long) ((K[4] >>> 16) & 255L)] ^ C6[(int) (long) ((K[3] >>> 8) & 255L)] ^ C7[(int) (long) (K[2]  & 255L)];
L[2] = C0[(int) (long) (K[2] >>> 56)] ^ C1[(int) (long) ((K[1] >>> 48) & 255L)] ^ C2[(int) (long) ((K[0] >>> 40) & 255L)] ^ C3[(int) (long) ((K[7] >>> 32) & 255L)] ^ C4[(int) (long) ((K[6] >>> 24) & 255L)] ^ C5[(int) (long) ((K[5] >>> 16) & 255L)] ^ C6[(int) (long) ((K[4] >>> 8) & 255L)] ^ C7[(int) (long) (K[3]  & 255L)];
L[3] = C0[(int) (long) (K[3] >>> 56)] ^ C1[(int) (long) ((K[2] >>> 48) & 255L)] ^ C2[(int) (long) ((K[1] >>> 40) & 255L)] ^ C3[(int) (long) ((K[0] >>> 32) & 255L)] ^ C4[(int) (long) ((K[7] >>> 24) & 255L)] ^ C5[(int) (long) ((K[6] >>> 16) & 255L)] ^ C6[(int) (long) ((K[5] >>> 8) & 255L)] ^ C7[(int) (long) (K[4]  & 255L)];
L[4] = C0[(int) (long) (K[4] >>> 56)] ^ C1[(int) (long) ((K[3] >>> 48) & 255L)] ^ C2[(int) (long) ((K[2] >>> 40) & 255L)] ^ C3[(int) (long) ((K[1] >>> 32) & 255L)] ^ C4[(int) (long) ((K[0] >>> 24) & 255L)] ^ C5[(int) (long) ((K[7] >>> 16) & 255L)] ^ C6[(int) (long) ((K[6] >>> 8) & 255L)] ^ C7[(int) (long) (K[5]  & 255L)];
L[5] = C0[(int) (long) (K[5] >>> 56)] ^ C1[(int) (long) ((K[4] >>> 48) & 255L)] ^ C2[(int) (long) ((K[3] >>> 40) & 255L)] ^ C3[(int) (long) ((K[2] >>> 32) & 255L)] ^ C4[(int) (long) ((K[1] >>> 24) & 255L)] ^ C5[(int) (long) ((K[0] >>> 16) & 255L)] ^ C6[(int) (long) ((K[7] >>> 8) & 255L)] ^ C7[(int) (long) (K[6]  & 255L)];
L[6] = C0[(int) (long) (K[6] >>> 56)] ^ C1[(int) (long) ((K[5] >>> 48) & 255L)] ^ C2[(int) (long) ((K[4] >>> 40) & 255L)] ^ C3[(int) (long) ((K[3] >>> 32) & 255L)] ^ C4[(int) (long) ((K[2] >>> 24) & 255L)] ^ C5[(int) (long) ((K[1] >>> 16) & 255L)] ^ C6[(int) (long) ((K[0] >>> 8) & 255L)] ^ C7[(int) (long) (K[7]  & 255L)];
L[7] = C0[(int) (long) (K[7] >>> 56)] ^ C1[(int) (long) ((K[6] >>> 48) & 255L)] ^ C2[(int) (long) ((K[5] >>> 40) & 255L)] ^ C3[(int) (long) ((K[4] >>> 32) & 255L)] ^ C4[(int) (long) ((K[3] >>> 24) & 255L)] ^ C5[(int) (long) ((K[2] >>> 16) & 255L)] ^ C6[(int) (long) ((K[1] >>> 8) & 255L)] ^ C7[(int) (long) (K[0]  & 255L)];
K[0] = L[0];
K[1] = L[1];
K[2] = L[2];
K[3] = L[3];
K[4] = L[4];
K[5] = L[5];
K[6] = L[6];
K[7] = L[7];
L[0] = C0[(int) (long) (State[0] >>> 56)] ^ C1[(int) (long) ((State[7] >>> 48) & 255L)] ^ C2[(int) (long) ((State[6] >>> 40) & 255L)] ^ C3[(int) (long) ((State[5] >>> 32) & 255L)] ^ C4[(int) (long) ((State[4] >>> 24) & 255L)] ^ C5[(int) (long) ((State[3] >>> 16) & 255L)] ^ C6[(int) (long) ((State[2] >>> 8) & 255L)] ^ C7[(int) (long) (State[1]  & 255L)] ^ K[0];
L[1] = C0[(int) (long) (State[1] >>> 56)] ^ C1[(int) (long) ((State[0] >>> 48) & 255L)] ^ C2[(int) (long) ((State[7] >>> 40) & 255L)] ^ C3[(int) (long) ((State[6] >>> 32) & 255L)] ^ C4[(int) (long) ((State[5] >>> 24) & 255L)] ^ C5[(int) (long) ((State[4] >>> 16) & 255L)] ^ C6[(int) (long) ((State[3] >>> 8) & 255L)] ^ C7[(int) (long) (State[2]  & 255L)] ^ K[1];
L[2] = C0[(int) (long) (State[2] >>> 56)] ^ C1[(int) (long) ((State[1] >>> 48) & 255L)] ^ C2[(int) (long) ((State[0] >>> 40) & 255L)] ^ C3[(int) (long) ((State[7] >>> 32) & 255L)] ^ C4[(int) (long) ((State[6] >>> 24) & 255L)] ^ C5[(int) (long) ((State[5] >>> 16) & 255L)] ^ C6[(int) (long) ((State[4] >>> 8) & 255L)] ^ C7[(int) (long) (State[3]  & 255L)] ^ K[2];
L[3] = C0[(int) (long) (State[3] >>> 56)] ^ C1[(int) (long) ((State[2] >>> 48) & 255L)] ^ C2[(int) (long) ((State[1] >>> 40) & 255L)] ^ C3[(int) (long) ((State[0] >>> 32) & 255L)] ^ C4[(int) (long) ((State[7] >>> 24) & 255L)] ^ C5[(int) (long) ((State[6] >>> 16) & 255L)] ^ C6[(int) (long) ((State[5] >>> 8) & 255L)] ^ C7[(int) (long) (State[4]  & 255L)] ^ K[3];
L[4] = C0[(int) (long) (State[4] >>> 56)] ^ C1[(int) (long) ((State[3] >>> 48) & 255L)] ^ C2[(int) (long) ((State[2] >>> 40) & 255L)] ^ C3[(int) (long) ((State[1] >>> 32) & 255L)] ^ C4[(int) (long) ((State[0] >>> 24) & 255L)] ^ C5[(int) (long) ((State[7] >>> 16) & 255L)] ^ C6[(int) (long) ((State[6] >>> 8) & 255L)] ^ C7[(int) (long) (State[5]  & 255L)] ^ K[4];
L[5] = C0[(int) (long) (State[5] >>> 56)] ^ C1[(int) (long) ((State[4] >>> 48) & 255L)] ^ C2[(int) (long) ((State[3] >>> 40) & 255L)] ^ C3[(int) (long) ((State[2] >>> 32) & 255L)] ^ C4[(int) (long) ((State[1] >>> 24) & 255L)] ^ C5[(int) (long) ((State[0] >>> 16) & 255L)] ^ C6[(int) (long) ((State[7] >>> 8) & 255L)] ^ C7[(int) (long) (State[6]  & 255L)] ^ K[5];
L[6] = C0[(int) (long) (State[6] >>> 56)] ^ C1[(int) (long) ((State[5] >>> 48) & 255L)] ^ C2[(int) (long) ((State[4] >>> 40) & 255L)] ^ C3[(int) (long) ((State[3] >>> 32) & 255L)] ^ C4[(int) (long) ((State[2] >>> 24) & 255L)] ^ C5[(int) (long) ((State[1] >>> 16) & 255L)] ^ C6[(int) (long) ((State[0] >>> 8) & 255L)] ^ C7[(int) (long) (State[7]  & 255L)] ^ K[6];
L[7] = C0[(int) (long) (State[7] >>> 56)] ^ C1[(int) (long) ((State[6] >>> 48) & 255L)] ^ C2[(int) (long) ((State[5] >>> 40) & 255L)] ^ C3[(int) (long) ((State[4] >>> 32) & 255L)] ^ C4[(int) (long) ((State[3] >>> 24) & 255L)] ^ C5[(int) (long) ((State[2] >>> 16) & 255L)] ^ C6[(int) (long) ((State[1] >>> 8) & 255L)] ^ C7[(int) (long) (State[0]  & 255L)] ^ K[7];
State[0] = L[0];
State[1] = L[1];
State[2] = L[2];
State[3] = L[3];
State[4] = L[4];
State[5] = L[5];
State[6] = L[6];
State[7] = L[7];
}
while(R!=10);
Hash[0][0]=Hash[0][0]^(Block[0] ^ State[0]);
Hash[0][1]=Hash[0][1]^(Block[1] ^ State[1]);
Hash[0][2]=Hash[0][2]^(Block[2] ^ State[2]);
Hash[0][3]=Hash[0][3]^(Block[3] ^ State[3]);
Hash[0][4]=Hash[0][4]^(Block[4] ^ State[4]);
Hash[0][5]=Hash[0][5]^(Block[5] ^ State[5]);
Hash[0][6]=Hash[0][6]^(Block[6] ^ State[6]);
Hash[0][7]=Hash[0][7]^(Block[7] ^ State[7]);
}
public final static void hashWhirlpool(TWhirlpoolContext Context,byte[] Chunk,int ChunkOffset, int ChunkSize) {
long[] Block = new long[0];
int Size = 0;
long TempLen = 0;
int I = 0;
int Carry = 0;
if(ChunkSize==0)
return;
Carry=0;
// Adds the chunk length in bits to the 256-bit big-endian counter
TempLen=((long) (ChunkSize) << 3) & 0xffffffffL;
I=32;do {
--I;
Carry= (int)(Carry + ((Context.BitsHashed[I] & 0xff) + ((int) (long) (TempLen) & 255)));
Context.BitsHashed[I] = (byte) (Carry & 255);
Carry>>>=8;
TempLen>>>=8;
}
while(I>0);
if(((Context.BufferSize + ChunkSize)^-2147483648)<-2147483584)
{
SBUtils.sbMove(Chunk, ChunkOffset, Context.Buffer,
Context.BufferSize, ChunkSize);
Context.BufferSize+=ChunkSize;
}
else
{
long[][] blockLengthRef;
{
blockLengthRef = new long[1][];
system.fpc_initialize_array_dynarr(blockLengthRef, 0);
blockLengthRef[0] = Block;
}
SBUtils.setLength(blockLengthRef, 8);
Block = blockLengthRef[0];
if(Context.BufferSize!=0)
{
Size = ((Context.Buffer!=null) ? Context.Buffer.length : 0) -
Context.BufferSize;
SBUtils.sbMove(Chunk, ChunkOffset, Context.Buffer,
Context.BufferSize, Size);
ChunkOffset+=Size;
ChunkSize-=Size;
byte[] bufferBlock;
long[][] bufferBlockRef;
{
bufferBlock = Context.Buffer;
bufferBlockRef = new long[1][];
system.fpc_initialize_array_dynarr(bufferBlockRef, 0);
bufferBlockRef[0] = Block;
}
prepareWhirlpoolBlock(bufferBlock,0, bufferBlockRef);
Block = bufferBlockRef[0];
long[][] bufferStateRef;
{
bufferStateRef = new long[1][];
system.fpc_initialize_array_dynarr(bufferStateRef, 0);
bufferStateRef[0] = Context.State;
}
hashWhirlpoolBlock(Block, bufferStateRef);
Context.State = bufferStateRef[0];
Context.BufferSize=0;
}
while((ChunkSize^-2147483648)>=-2147483584) {
byte[] chunkBlock;
long[][] chunkBlockRef;
{
chunkBlock = Chunk;
chunkBlockRef = new long[1][];
system.fpc_initialize_array_dynarr(chunkBlockRef, 0);
chunkBlockRef[0] = Block;
}
prepareWhirlpoolBlock(chunkBlock, ChunkOffset,
chunkBlockRef);
Block = chunkBlockRef[0];
long[][] chunkStateRef;
{
chunkStateRef = new long[1][];
system.fpc_initialize_array_dynarr(chunkStateRef, 0);
chunkStateRef[0] = Context.State;
}
hashWhirlpoolBlock(Block, chunkStateRef);
Context.State = chunkStateRef[0];
ChunkOffset+=64;
ChunkSize -=64;
}
if(ChunkSize!=0)
{
SBUtils.sbMove(Chunk, ChunkOffset, Context.Buffer,0, ChunkSize);
Context.BufferSize=ChunkSize;
}
long[][] blockReleaseRef;
{
blockReleaseRef = new long[1][];
system.fpc_initialize_array_dynarr(blockReleaseRef, 0);
blockReleaseRef[0] = Block;
}
SBUtils.setLength(blockReleaseRef, 0);
Block = blockReleaseRef[0];
}
}
public static final TMessageDigest512 finalizeWhirlpool(TWhirlpoolContext Context) {
TMessageDigest512 result = new TMessageDigest512();
long[] Block = new long[0];
long[][] blockLengthRef;
{
blockLengthRef = new long[1][];
system.fpc_initialize_array_dynarr(blockLengthRef, 0);
blockLengthRef[0] = Block;
}
SBUtils.setLength(blockLengthRef, 8);
Block = blockLengthRef[0];
// Pads with 0x80 and zeros; the last 32 bytes hold the bit counter
Context.Buffer[Context.BufferSize] = (byte) 128;
Context.BufferSize++;
if((int)(Context.BufferSize)>32)
{
while((int)(Context.BufferSize)<64)
{
Context.Buffer[Context.BufferSize] = (byte) 0;
Context.BufferSize++;
}
byte[] paddedBuffer;
long[][] paddedBlockRef;
{
paddedBuffer = Context.Buffer;
paddedBlockRef = new long[1][];
system.fpc_initialize_array_dynarr(paddedBlockRef, 0);
paddedBlockRef[0] = Block;
}
prepareWhirlpoolBlock(paddedBuffer,0, paddedBlockRef);
Block = paddedBlockRef[0];
long[][] paddedStateRef;
{
paddedStateRef = new long[1][];
system.fpc_initialize_array_dynarr(paddedStateRef, 0);
paddedStateRef[0] = Context.State;
}
hashWhirlpoolBlock(Block, paddedStateRef);
Context.State = paddedStateRef[0];
Context.BufferSize = 0;
}
while((int)(Context.BufferSize)<32)
{
Context.Buffer[Context.BufferSize] = (byte) 0;
Context.BufferSize++;
}
SBUtils.sbMove(Context.BitsHashed,0, Context.Buffer,32, 32);
byte[] finalBuffer;
long[][] finalBlockRef;
{
finalBuffer = Context.Buffer;
finalBlockRef = new long[1][];
system.fpc_initialize_array_dynarr(finalBlockRef, 0);
finalBlockRef[0] = Block;
}
prepareWhirlpoolBlock(finalBuffer,0, finalBlockRef);
Block = finalBlockRef[0];
long[][] finalStateRef;
{
finalStateRef = new long[1][];
system.fpc_initialize_array_dynarr(finalStateRef, 0);
finalStateRef[0] = Context.State;
}
hashWhirlpoolBlock(Block, finalStateRef);
Context.State = finalStateRef[0];
result.A1 = SBUtils.swapInt64(Context.State[0]);
result.B1 = SBUtils.swapInt64(Context.State[1]);
result.C1 = SBUtils.swapInt64(Context.State[2]);
result.D1 = SBUtils.swapInt64(Context.State[3]);
result.A2 = SBUtils.swapInt64(Context.State[4]);
result.B2 = SBUtils.swapInt64(Context.State[5]);
result.C2 = SBUtils.swapInt64(Context.State[6]);
result.D2 = SBUtils.swapInt64(Context.State[7]);
byte[][] bitsHashedRef;
{
bitsHashedRef = new byte[1][];
system.fpc_initialize_array_dynarr(bitsHashedRef, 0);
bitsHashedRef[0] = Context.BitsHashed;
}
SBUtils.releaseArray(bitsHashedRef);
Context.BitsHashed = bitsHashedRef[0];
byte[][] bufferRef;
{
bufferRef = new byte[1][];
system.fpc_initialize_array_dynarr(bufferRef, 0);
bufferRef[0] = Context.Buffer;
}
SBUtils.releaseArray(bufferRef);
Context.Buffer = bufferRef[0];
long[][] stateRef;
{
stateRef = new long[1][];
system.fpc_initialize_array_dynarr(stateRef, 0);
stateRef[0] = Context.State;
}
SBUtils.setLength(stateRef, 0);
Context.State = stateRef[0];
Context.BufferSize=0;
long[][] blockReleaseRef;
{
blockReleaseRef = new long[1][];
system.fpc_initialize_array_dynarr(blockReleaseRef, 0);
blockReleaseRef[0] = Block;
}
SBUtils.setLength(blockReleaseRef, 0);
Block = blockReleaseRef[0];
return result;
}
static
{
C0 = new long[256]; system.fpc_tcon_int64_array_from_string("", C0, 0, 256);
C1 = new long[256]; system.fpc_tcon_int64_array_from_string("", C1, 0, 256);
C2 = new long[256]; system.fpc_tcon_int64_array_from_string("", C2, 0, 256);
C3 = new long[256]; system.fpc_tcon_int64_array_from_string("", C3, 0, 256);
C4 = new long[256]; system.fpc_tcon_int64_array_from_string("", C4, 0, 256);
C5 = new long[256]; system.fpc_tcon_int64_array_from_string("", C5, 0, 256);
C6 = new long[256]; system.fpc_tcon_int64_array_from_string("", C6, 0, 256);
C7 = new long[256]; system.fpc_tcon_int64_array_from_string("", C7, 0, 256);
RC = new long[11]; system.fpc_tcon_int64_array_from_string("", RC, 0, 11);
BYTE_MASK = 255L;
}
}
