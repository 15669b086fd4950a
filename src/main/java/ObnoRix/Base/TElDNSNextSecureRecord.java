/*
 * Holds a next-secure DNS record: the next domain name as a string and a flat type bitmap with one
 * bit per type code. read takes the name from the start of FData with
 * SBDNSSECUtils.readDomainName, then reads the bitmap windows that follow. saveRData writes the
 * name with writeDomainName and then the windows. calcRData must give exactly the byte count
 * saveRData writes. On the wire the bitmap is split into 32-byte windows, empty ones are skipped,
 * and each is cut after its last nonzero byte.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

public class TElDNSNextSecureRecord extends TElDNSResourceRecord 
{
protected String FNextDomainName ;

protected byte[] FResources ;

@Override
public void assign(TElDNSResourceRecord Source)
{
  // If Source is a different record type, only the base class fields are copied.
  super.assign(Source);
  if (Source instanceof TElDNSNextSecureRecord)
  {
    FNextDomainName = ((TElDNSNextSecureRecord)Source).FNextDomainName;
    FResources = SBUtils.cloneArray(((TElDNSNextSecureRecord)Source).FResources);
  }
}

@Override
protected int calcRData()
{
  int result = 0;
  int I = 0;
  int BlockSize = 0;
  byte[] FResourcesLocalArray = FResources; 
  // The name counts as its character count plus 2, and a null name as 2; a 12-character name with
  // only bitmap byte 1 set gives 14 + (2 + 2) = 18.
  result = 2 + (FNextDomainName == null ? 0 : FNextDomainName.length());
  for (I = 0 ; I<= ((FResourcesLocalArray != null ? FResourcesLocalArray.length : 0) - 1) ; I++) {
    if ((BlockSize > 0) && ((I & 31) == 0))
    {
      result+= 2;
      result+= BlockSize;
      BlockSize = 0;
    }
    // Each 32-byte window runs to its last nonzero byte (RFC 4034 4.1.2). For example, nonzero
    // bytes 0 and 5 give 2 + 6 = 8.
    if ((0xFF & FResources[I]) != 0) BlockSize = (I & 31) + 1;
  }
  if (BlockSize > 0)
  {
    result+= 2;
    result+= BlockSize;
  }
  return result;
}

public TElDNSNextSecureRecord()
{
  super();
  FNextDomainName = SBStrUtils.EmptyString;
  // setLength takes the array wrapped in a holder so it can replace the reference; the bitmap
  // starts empty.
  byte[][] holder = {FResources};
  SBUtils.setLength(holder, 0);
  FResources = holder[0];
  setResourceType(TSBDNSResourceType.dnsNextSecure);
}

public final boolean getResourceByCode(short code)
{
  boolean result = false;
  int Index = 0;
  int Offset = 0;
  Index = ((code) & 0xFFFF);
  Offset = ((Index >>> 3) & 0xFFFF);
  // Codes past the end of the bitmap read as absent; code 1 is byte 0 and Bits[6].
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
  int Local = 0;
  short Size = 0;
  short Block = 0;
  // readDomainName starts at offset 0, and the offset it leaves in the holder is where bitmap
  // parsing begins.
  short[] localHolder = {(short) Local};
  FNextDomainName = SBDNSSECUtils.readDomainName(FData, localHolder);
  Local = localHolder[0] & 0xFFFF;
  
  while ((FData != null ? FData.length : 0) > Local) {
    /* Block Number */ Block = (short)(0xFF & FData[Local]);
    Local = ((Local + 1) & 0xFFFF);
    if ((FData != null ? FData.length : 0) <= Local) break;
    Size = (short)(0xFF & FData[Local]);
    Local = ((Local + 1) & 0xFFFF);
    // A block cut off by the end of FData stops parsing and keeps the blocks already read.
    if (Local + Size > (FData != null ? FData.length : 0)) break;
    if (Size > 0)
    {
      byte[][] holder = {FResources};
      // The bitmap is resized to end at this block, with its bytes placed at Block * 32.
      SBUtils.setLength(holder, ((Block << 5) + Size));
      FResources = holder[0];
      SBUtils.sbMove(FData, Local, FResources, (Block << 5), Size);
      Local = ((Local + Size) & 0xFFFF);
    }
  } 
}

@Override
protected void saveRData(byte[][] Buffer, int[] Index)
{
  int BlockSize = 0;
  int I = 0;
  int BN = 0;
  // Writes into Buffer[0] from Index[0], advancing it; the buffer must hold calcRData() bytes from
  // there.
  SBDNSSECUtils.writeDomainName(FNextDomainName, Buffer, Index);
  BlockSize = 0;
  for (I = 0 ; I<= ((FResources != null ? FResources.length : 0) - 1) ; I++) {
    if ((BlockSize > 0) && ((I & 31) == 0))
    {
      // A window is flushed on reaching the first byte of the next one, so its number is (I >>> 5)
      // - 1.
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

public final void setResourceByCode(short code, boolean Value)
{
  int Index = 0;
  int Offset = 0;
  Index = ((code) & 0xFFFF);
  Offset = ((Index >>> 3) & 0xFFFF);
  // Setting a bit past the end grows the bitmap to Offset + 1 bytes; clearing such a bit is a
  // no-op.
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

// Dispatches to create__fpcvirtualclassmethod__ of the given class by name
public static TElDNSNextSecureRecord create(Class<?> c)
{
  CreateProc proc = new CreateProc();
  // The empty CreateProc receives the target bound to c through fpcDeepCopy, and invoke casts the
  // result to this type.
  new CreateProc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(proc);
  return proc.invoke();
}

public static TElDNSNextSecureRecord create__fpcvirtualclassmethod__(Class<?> c)
{
  return new TElDNSNextSecureRecord();
}

public String getNextDomainName()
{
  return (FNextDomainName);
}

public void setNextDomainName(String nextDomainName)
{
  FNextDomainName = nextDomainName;
}

private static final class CreateProc extends FpcBaseProcVarType
{
  public CreateProc()
  {
  }

  public CreateProc(Object inst, String methodName, Class[] argTypes)
  {
    super(inst, methodName, argTypes);
  }

  public final TElDNSNextSecureRecord invoke()
  {
    return (TElDNSNextSecureRecord) invokeObjectFunc(new Object[0]);
  }
}

}
