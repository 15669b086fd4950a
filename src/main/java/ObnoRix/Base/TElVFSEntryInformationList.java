/*
 * Keeps an ordered list of entry-information objects in an ArrayList and exposes add, remove by
 * index, count and typed lookup. Destroy frees the list through SBUtils.freeAndNil.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElVFSEntryInformationList extends TObject
{
  // Methods
  // Destructors
  @Override
  public void Destroy()
  {
    Object[] FList_ = new Object[1];
    FList_[0] = FList;
    // Only the list object goes through freeAndNil; the entry objects it held are not freed here.
    SBUtils.freeAndNil(FList_);
    FList = (ArrayList)FList_[0];
    super.Destroy();
  }

  /**
   * The reference is stored as given, so later changes to Item show through the list.
   */
  public final void add(TElVFSEntryInformation Item){FList.add_2(Item);}
  public final void remove(int Index){FList.removeAt(Index);}
  public final int getCount(){return FList.getCount();}
  public final TElVFSEntryInformation getItem(int index)
  {
    // The cast holds because add accepts only TElVFSEntryInformation.
    TElVFSEntryInformation item = (TElVFSEntryInformation)FList.getItem(index);
    return item;
  }

  // Fields
  protected ArrayList FList = new ArrayList();

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper(){
    ;
  }
}
