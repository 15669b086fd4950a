/*
 * Tar entry record whose two header records are allocated with the entry; fpcDeepCopy copies into
 * the target's own header objects rather than handing over these, and fpcInitializeRec resets only
 * the headers, leaving HasUStar, FilePos and FileSize untouched.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/** One member of a tar archive: its base and ustar headers, where its data starts and how long it is. */
public final class TElTarEntry extends FpcBaseRecordType
{
  public TElBaseTarHeader Base = new TElBaseTarHeader();
  public TElUStarTarHeader UStar = new TElUStarTarHeader();
  public boolean HasUStar;
  public long FilePos;
  public long FileSize;

  public final void fpcDeepCopy(FpcBaseRecordType dest)
  {
    TElTarEntry res = (TElTarEntry)dest;
    Base.fpcDeepCopy(res.Base);
    UStar.fpcDeepCopy(res.UStar);
    res.HasUStar = HasUStar;
    res.FilePos = FilePos;
    res.FileSize = FileSize;
  }

  public final void fpcInitializeRec()
  {
    Base.fpcInitializeRec();
    UStar.fpcInitializeRec();
  }

  public TElTarEntry()
  {
  }
}
