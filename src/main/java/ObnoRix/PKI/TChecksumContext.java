/*
 * Holds checksum state as a record: a running value, a pending buffered value and a flag telling
 * whether that buffer is in use.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

public final  class TChecksumContext extends FpcBaseRecordType {
    public int Current = 0;
    
    public short Buffer = (short)(byte)0;
    
    public boolean BufferInUse = false;
    public TChecksumContext() {
    }
    @Override 
    public final void fpcDeepCopy(FpcBaseRecordType result) {
      TChecksumContext res = (TChecksumContext) result;
      res.Current = Current;
      res.Buffer = (short)(Buffer & 0xffff);
      res.BufferInUse = BufferInUse;
    }
     
  static 
{
{
fpc_init_typed_consts_helper();
}
}
 
 public static void fpc_init_typed_consts_helper() {
 }
  }
