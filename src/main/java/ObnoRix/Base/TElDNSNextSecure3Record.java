/*
 * Holds one hashed next-secure DNS record: an algorithm byte, a flags byte whose low bit is the
 * opt-out flag, a 16-bit iteration count, a salt, a next owner name, and a type bitmap kept flat
 * with one bit per type code. read parses FData after the base class read. calcRData predicts the
 * encoded length and saveRData writes the same layout, so those two must agree byte for byte. The
 * bitmap is edited through the get/set by code or type methods, which grow it on demand. On the
 * wire the bitmap is cut into 32-byte windows, and windows with no nonzero byte are left out.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

public class TElDNSNextSecure3Record extends TElDNSResourceRecord 
{
protected byte FAlgorithm ;

protected byte FFlags ;

protected short FIterations ;

protected byte[] FNextOwnerName ;

/**
 * Flat type bitmap where byte code / 8 holds a type code's bit, so byte 32 * n is the first byte
 * of window n.
 */
protected byte[] FResources ;

protected byte[] FSalt ;

@Override
public void assign(TElDNSResourceRecord Source)
{
  super.assign(Source);
  // If Source is a different record type, only the base class fields are copied.
  if (Source instanceof TElDNSNextSecure3Record)
  {
    FAlgorithm = ((TElDNSNextSecure3Record)Source).FAlgorithm;
    FFlags = ((TElDNSNextSecure3Record)Source).FFlags;
    FIterations = ((TElDNSNextSecure3Record)Source).FIterations;
    FNextOwnerName = SBUtils.cloneArray(((TElDNSNextSecure3Record)Source).FNextOwnerName);
    FResources = SBUtils.cloneArray(((TElDNSNextSecure3Record)Source).FResources);
    FSalt = SBUtils.cloneArray(((TElDNSNextSecure3Record)Source).FSalt);
  }
}

@Override
protected int calcRData()
{
  int result = 0;
  int I = 0;
  int BlockSize = 0;
  byte[] FResourcesLocalArray = FResources; 
  byte[] FOwnerNameLocalArray = FNextOwnerName; 
  byte[] SaltLocalArray = FSalt; 
  // Five fixed bytes (algorithm, flags, two iteration bytes, salt length) plus one owner-name
  // length byte, then the two variable fields; with a 4-byte salt, a 20-byte name and only bitmap
  // byte 0 set the total is 6 + 20 + 4 + (2 + 1) = 33.
  result = 5 + 1 +
  (FOwnerNameLocalArray != null ? FOwnerNameLocalArray.length : 0) + 
  (SaltLocalArray != null ? SaltLocalArray.length : 0);
  for (I = 0 ; I<= ((FResourcesLocalArray != null ? FResourcesLocalArray.length : 0) - 1) ; I++) {
    // Every 32 bytes of FResources form one window, which runs to its last nonzero byte (RFC
    // 4034 4.1.2). For example, nonzero bytes at 0, 3 and 33 give (2+4) + (2+2) = 10.
    if ((BlockSize > 0) && ((I & 31) == 0))
    {
      result+= 2;
      result+= BlockSize;
      BlockSize = 0;
    }
    if ((0xFF & FResources[I]) != 0) BlockSize = (I & 31) + 1;
  }
  // The loop only closes a window when the next one begins, so the last window is added here.
  if (BlockSize > 0)
  {
    result+= 2;
    result+= BlockSize;
  }
  return result;
}

public TElDNSNextSecure3Record()
{
  super();
  // setLength takes the array wrapped in a holder so it can replace the reference; each of the
  // three arrays starts empty.
  byte[][] holder = {FNextOwnerName};
  SBUtils.setLength(holder, 0);
  FNextOwnerName = holder[0];
  holder = new byte[][] {FResources};
  SBUtils.setLength(holder, 0);
  FResources = holder[0];
  holder = new byte[][] {FSalt};
  SBUtils.setLength(holder, 0);
  FSalt = holder[0];
  setResourceType(TSBDNSResourceType.dnsNextSecure3);
}

public final boolean getOptOut()
{
  return ((0x01 & FFlags) != 0);
}

public final boolean getResourceByCode(short code)
{
  boolean result = false;
  int Index = 0;
  int Offset = 0;
  // The code is taken as unsigned 0 to 65535 and its byte is code / 8; code 46 gives byte 5 and
  // Bits[1], and codes past the end of the bitmap read as absent.
  Index = ((code) & 0xFFFF);
  Offset = ((Index >>> 3) & 0xFFFF);
  if (((FResources != null ? FResources.length : 0)) <= Offset) return result;
  // bit 0 of each bitmap byte is its most significant bit (RFC 4034 4.1.2)
  Index = 7 - (Index & 7);
  result = ((0xFF & FResources[Offset] & SBDNSSECTypes.Bits[Index]) != 0);
  return result;
}

public final boolean getResourceByType(TSBDNSResourceType Index)
{
  boolean result = false;
  result = getResourceByCode((short)(SBDNSSECUtils.resourceTypeToCode(Index)));
  return result;
}

@Override
public void read(byte[] Buffer, short[] Offset)
{
  super.read(Buffer, Offset);
  int Index = 0;
  short Size = 0;
  short Block = 0;
  int DataLength = (FData != null ? FData.length : 0);
  // Fewer than five bytes leaves every field as it was.
  if (DataLength < 5) return;
  FAlgorithm = (byte)(FData[0]);
  FFlags = (byte)(FData[1]);
  FIterations = (short)(SBUtils.swapUInt16(FData, 2));
  Size = (short)(0xFF & FData[4]);
  // Returns unless at least one byte follows the salt, since the owner-name length byte comes
  // next; the salt and later fields then keep their old values.
  if (5 + Size >= DataLength) return;
  byte[][] holder = {FSalt};
  SBUtils.setLength(holder, Size);
  FSalt = holder[0];
  SBUtils.sbMove(FData, 5, FSalt, 0, Size);
  Index = ((5 + Size) & 0xFFFF);
  Size = (short)(0xFF & FData[Index]);
  Index = ((Index + 1) & 0xFFFF);
  // The whole name must fit in FData, otherwise the name and bitmap are not read.
  if (Index + Size > DataLength) return;
  holder = new byte[][] {FNextOwnerName};
  SBUtils.setLength(holder, Size);
  FNextOwnerName = holder[0];
  SBUtils.sbMove(FData, Index, FNextOwnerName, 0, Size);
  Index = ((Index + Size) & 0xFFFF);
  
  // Each block is a block number, then a length byte, then that many bitmap bytes placed at Block
  // * 32. A cut-off block ends the loop and keeps the blocks already read.
  while ((FData != null ? FData.length : 0) > Index) {
    /* Block Number */ Block = (short)(0xFF & FData[Index]);
    Index = ((Index + 1) & 0xFFFF);
    if ((FData != null ? FData.length : 0) <= Index) break;
    Size = (short)(0xFF & FData[Index]);
    Index = ((Index + 1) & 0xFFFF);
    if (Index + Size > (FData != null ? FData.length : 0)) break;
    if (Size > 0)
    {
      holder = new byte[][] {FResources};
      // The bitmap is resized to end at this block, so block 1 with 3 bytes gives length 35 with
      // the bytes at 32 to 34.
      SBUtils.setLength(holder, ((Block << 5) + Size));
      FResources = holder[0];
      SBUtils.sbMove(FData, Index, FResources, (Block << 5), Size);
      Index = ((Index + Size) & 0xFFFF);
    }
  } 
}

@Override
protected void saveRData(byte[][] Buffer, int[] Index)
{
  int BlockSize = 0;
  int I = 0;
  int BN = 0;
  // Writes into Buffer[0] from Index[0] and leaves Index[0] just past the data; the buffer must
  // have room for calcRData() bytes from that point.
  Buffer[0][Index[0]] = (byte)(FAlgorithm);
  Index[0] += 1;
  Buffer[0][Index[0]] = (byte)(FFlags);
  Index[0] += 1;
  SBUtils.swapUInt16(FIterations, Buffer, Index);
  BlockSize = (FSalt != null ? FSalt.length : 0);
  Buffer[0][Index[0]] = (byte)(BlockSize);
  Index[0] += 1;
  if (BlockSize > 0)
  {
    SBUtils.sbMove(FSalt, 0, Buffer[0], Index[0], BlockSize);
    Index[0] += BlockSize;
  }
  BlockSize = (FNextOwnerName != null ? FNextOwnerName.length : 0);
  Buffer[0][Index[0]] = (byte)(BlockSize);
  Index[0] += 1;
  if (BlockSize > 0)
  {
    SBUtils.sbMove(FNextOwnerName, 0, Buffer[0], Index[0], BlockSize);
    Index[0] += BlockSize;
  }
  BlockSize = 0;
  // A window is written when the loop reaches the first byte of the next one, so its number is (I
  // >>> 5) - 1; a window with no nonzero byte leaves BlockSize at 0 and is skipped.
  for (I = 0 ; I<= ((FResources != null ? FResources.length : 0) - 1) ; I++) {
    if ((BlockSize > 0) && ((I & 31) == 0))
    {
      BN = (I >>> 5) - 1;
      Buffer[0][Index[0]] = (byte)(BN);
      Index[0] += 1;
      Buffer[0][Index[0]] = (byte)(BlockSize);
      Index[0] += 1;
      SBUtils.sbMove(FResources, BN << 5, Buffer[0], Index[0], BlockSize);
      Index[0] += BlockSize;
      BlockSize = 0;
    }
    if ((0xFF & FResources[I]) != 0) BlockSize = (I & 31) + 1;
  } 
  if (BlockSize > 0)
  {
    BN = (I - 1) >>> 5;
    Buffer[0][Index[0]] = (byte)(BN);
    Index[0] += 1;
    Buffer[0][Index[0]] = (byte)(BlockSize);
    Index[0] += 1;
    SBUtils.sbMove(FResources, BN << 5, Buffer[0], Index[0], BlockSize);
    Index[0] += BlockSize;
  }
}

public final void setOptOut(boolean Value)
{
  // Only bit 0 changes; the other flag bits are kept.
  if (!Value)
    FFlags = (byte)((0xFF & FFlags & ~0x01));
  else
    FFlags = (byte)((0xFF & FFlags) | 0x01);
}

public final void setResourceByCode(short code, boolean Value)
{
  int Index = 0;
  int Offset = 0;
  Index = ((code) & 0xFFFF);
  Offset = ((Index >>> 3) & 0xFFFF);
  // Setting a bit past the end grows the bitmap to Offset + 1 bytes (code 46 gives 6); clearing
  // such a bit needs nothing, as it already reads as absent.
  if (((FResources != null ? FResources.length : 0)) <= Offset)
  {
    if (!Value)
      return;
    else
    {
      byte[][] holder = {FResources};
      SBUtils.setLength(holder, Offset + 1);
      FResources = holder[0];
    }
  }

  // bit 0 of each bitmap byte is its most significant bit (RFC 4034 4.1.2)
  Index = 7 - (Index & 7);
  if (!Value)
    FResources[Offset] = (byte)((0xFF & FResources[Offset] & SBDNSSECTypes.NotBits[Index]));
  else
    FResources[Offset] = (byte)((0xFF & FResources[Offset]) | (0xFF & SBDNSSECTypes.Bits[Index]));
}

public final void setResourceByType(TSBDNSResourceType Index, boolean Value)
{
  setResourceByCode((short)(SBDNSSECUtils.resourceTypeToCode(Index)), Value);
}

public final void setSalt(byte[] V)
{
  FSalt = SBUtils.cloneArray(V);
}

public final void setNextOwnerName(byte[] V)
{
  FNextOwnerName = SBUtils.cloneArray(V);
}

// Dispatches to create__fpcvirtualclassmethod__ of the given class by name
public static TElDNSNextSecure3Record create(Class<?> c)
{
  // The empty CreateProc receives the target bound to c through fpcDeepCopy, and invoke casts the
  // result to this type.
  CreateProc proc = new CreateProc();
  new CreateProc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(proc);
  return proc.invoke();
}

public static TElDNSNextSecure3Record create__fpcvirtualclassmethod__(Class<?> c)
{
  return new TElDNSNextSecure3Record();
}

public byte getAlgorithm()
{
  return FAlgorithm;
}

public void setAlgorithm(byte algorithm)
{
  FAlgorithm = (byte)(algorithm);
}

public byte getFlags()
{
  return FFlags;
}

public void setFlags(byte flags)
{
  FFlags = (byte)(flags);
}

public short getIterations()
{
  return (FIterations);
}

public void setIterations(short iterations)
{
  FIterations = (short)(iterations);
}

public byte[] getNextOwnerName()
{
  // Returns the stored array itself, so edits by the caller change the record.
  return (FNextOwnerName);
}

public byte[] getSalt()
{
  // Returns the stored array itself, not a copy.
  return (FSalt);
}

/**
 * Typed wrapper over FpcBaseProcVarType that create uses to call a static factory by name.
 */
private static final class CreateProc extends FpcBaseProcVarType
{
  public CreateProc()
  {
  }

  public CreateProc(Object inst, String methodName, Class[] argTypes)
  {
    super(inst, methodName, argTypes);
  }

  public final TElDNSNextSecure3Record invoke()
  {
    return (TElDNSNextSecure3Record) invokeObjectFunc(new Object[0]);
  }
}

}
