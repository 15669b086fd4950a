/*
 * Record for one tar entry: name, size, modification time, link type byte and link target.
 * fpcDeepCopy writes this record's fields into the record passed in, and fpcInitializeRec sets
 * both strings to empty.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElFileTarHeader extends FpcBaseRecordType
{
  public String Name;
  public long Size;
  public Date MTime;
  public byte Link;
  public String LinkName;

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType srcRec)
  {
    TElFileTarHeader res = (TElFileTarHeader)srcRec;
    res.Name = Name;
    res.Size = Size;
    res.MTime = MTime;
    res.Link = (byte)(Link & 0xFF);
    res.LinkName = LinkName;
  }

  public final void fpcInitializeRec()
  {
    Name = "";
    LinkName = "";
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
