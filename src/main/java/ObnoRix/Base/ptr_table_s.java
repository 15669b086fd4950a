/*
 * Holds two array references per table entry; org_ptr and new_ptr both start null.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/** An entry of SBZCommonUnit.table: a block as allocated and as handed out. */
public final class ptr_table_s extends FpcBaseRecordType
{
  public byte[] org_ptr;
  public byte[] new_ptr;
}
