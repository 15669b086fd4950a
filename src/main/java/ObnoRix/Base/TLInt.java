/*
 * Holds a fixed 768-element int array together with a length and a sign flag; reset is empty, so a
 * reset object keeps all its values.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TLInt extends TObject implements TElIManagedObject {
  public int[] Digits = new int[768];
  public int Length;
  public boolean Sign;

  public TLInt() {
    super();
  }
  
  @Override
  public final void reset() {}
  
  
  static public void fpc_init_typed_consts_helper() { //class constructor
  }
  
  
    static {
      fpc_init_typed_consts_helper();
    }
}
