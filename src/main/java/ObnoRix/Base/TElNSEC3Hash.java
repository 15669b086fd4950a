/*
 * Caches the NSEC3 hash of a name under a given salt and iteration count, together with its text
 * form and its domain name under the zone. recalc recomputes all three. It runs on construction,
 * when setName receives a name that sameText reports as different, and when validate receives a
 * different salt or iteration count. The parameterless constructor does not call recalc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

class TElNSEC3Hash extends TObject
{
  String FText;

  String FDomain;

  byte[] FValue;

  /**
   * Stored in a short but always read through a 0xffff mask, so values above 32767 act as unsigned
   * 16-bit counts.
   */
  short FIterations;

  byte[] FSalt;

  String FName;

  String FZone;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public TElNSEC3Hash(String AName, String AZone, byte[] ASalt, short AIterations)
  {
    super();
    FIterations = (short) (AIterations & 0xffff & 0xffff);
    FName = AName;
    FSalt = SBUtils.cloneArray(ASalt);
    FZone = AZone;
    this.recalc();
  }

  public TElNSEC3Hash()
  {
  }

  final void recalc()
  {
    FValue = SBDNSSEC.hashNSEC3ToBuffer(FName, FSalt, FIterations & 0xffff & 0xffff);
    FText = SBDNSSEC.nsec3HashToString(FValue, true);
    FDomain = SBDNSSEC.nsec3HashToDomainName(FValue, FZone, true);
  }

  public final void setName(String AValue)
  {
    if (!SBStrUtils.sameText(FName, AValue))
    {
      FName = AValue;
      this.recalc();
    }
  }

  /**
   * Recalculates only when the iterations or salt differ, so repeated calls with the same
   * parameters do no hashing.
   */
  public final void validate(byte[] ASalt, short AIterations)
  {
    if (((FIterations & 0xffff & 0xffff) != (AIterations & 0xffff & 0xffff)) || 
      !SBUtils.compareMem(FSalt,ASalt))
    {
      FIterations = (short) (AIterations & 0xffff & 0xffff);
      FSalt = SBUtils.cloneArray(ASalt);
      this.recalc();
    }
  }

  public String getDomain()
  {
    return this.FDomain;
  }

  public short getIterations()
  {
    return (short) (this.FIterations & 0xffff & 0xffff);
  }

  public String getName()
  {
    return this.FName;
  }

  public byte[] getSalt()
  {
    return this.FSalt;
  }

  public String getText()
  {
    return this.FText;
  }

  public byte[] getValue()
  {
    return this.FValue;
  }

  public String getZone()
  {
    return this.FZone;
  }

  
  public static void fpc_init_typed_consts_helper()
  {
  }

}
