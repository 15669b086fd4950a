/*
 * Holds a conversion table as a record of counters, an array of pages and a byte array, with hooks
 * to initialize and copy it.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TPlConversionTable extends org.freepascal.rtl.FpcBaseRecordType {
  public int MaxDirectMapped;
  public int PagesCount;
  public TPlConversionPage[] Pages;
  public int BackItemsCount;
  public byte[] ToSingleByte;
  
  public void fpcInitializeRec() {
    Pages = new TPlConversionPage[0];
    system.fpc_initialize_array_record(Pages, 0, new  TPlConversionPage());
    ToSingleByte = new byte[0];
  }

  /**
   * Dest receives the same Pages and ToSingleByte arrays, not copies, so changes to their elements
   * show through both records.
   */
  public void fpcDeepCopy(FpcBaseRecordType dest) {
    TPlConversionTable result = (TPlConversionTable) dest;
    result.MaxDirectMapped = MaxDirectMapped;
    result.PagesCount = PagesCount;
    result.Pages = Pages;
    result.BackItemsCount = BackItemsCount;
    result.ToSingleByte = ToSingleByte;
  }
  
  public static void fpc_init_typed_consts_helper () {
  }
  
  static {
    fpc_init_typed_consts_helper();
    
  }

}
