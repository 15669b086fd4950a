/*
 * Holds one name constraint: a general name base plus minimum and maximum values. The base is
 * created with the object and owned by it, and is freed in Destroy. The minimum and maximum are
 * plain integers with no range checks and default to 0.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElNameConstraint extends TObject
{
  protected TElGeneralName FBase;

  protected int FMaximum;

  protected int FMinimum;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public TElNameConstraint()
  {
    super();
    FBase = new TElGeneralName();
  }

  @Override
  public void Destroy()
  {
    Object[] tempVar = new Object[]{FBase};
    SBUtils.freeAndNil(tempVar);
    FBase = (TElGeneralName)tempVar[0];
    super.Destroy();
  }

  public TElGeneralName getBase()
  {
    return this.FBase;
  }

  public int getMaximum()
  {
    return this.FMaximum;
  }

  public int getMinimum()
  {
    return this.FMinimum;
  }

  public void setMaximum(int __fpc_newval__)
  {
    this.FMaximum = __fpc_newval__;
  }

  public void setMinimum(int __fpc_newval__)
  {
    this.FMinimum = __fpc_newval__;
  }

  public static void fpc_init_typed_consts_helper()
  {
    
  }

}
