/*
 * Record of an object reference, an int lock count and an unlock time. fpcDeepCopy assigns all
 * three into another THashItem by reference, so both records then point to the same object and the
 * same Date.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.TObject;

final public class THashItem extends FpcBaseRecordType {
  public TObject fDataRef;
  public int fLockCount;
  public Date fUnLockedTime;
  
  public THashItem() {
    super();
  }
  
  public static void fpc_init_typed_consts_helper() { //class constructor
      }
    
    static {
      fpc_init_typed_consts_helper();
    }
    
    public final void fpcDeepCopy(FpcBaseRecordType r)
    {
      THashItem result = (THashItem)r;
      result.fDataRef = fDataRef;
      result.fLockCount = fLockCount;
      result.fUnLockedTime = fUnLockedTime;
    }
}
