/*
 * Keeps an ordered list of byte arrays. add, insert and setItem store a copy made with sbCopy,
 * while getItem hands back the stored array itself. clear, delete and Destroy pass each removed
 * array to SBUtils.releaseArray, and indexOf compares contents rather than references.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElByteArrayList extends TObject {

  static {
    fpc_init_typed_consts_helper();
  }

  protected java.util.ArrayList FList = new java.util.ArrayList();

  /**
   * Returns the new item's index, the count after appending minus one; for a list of 3 items the
   * result is 3.
   */
  public final int add(byte[] S) {
    FList.add(SBStrUtils.sbCopy(S, 0, (S != null) ? S.length : 0));
    return getCount() - 1;
  }

  public final void addRange(TElByteArrayList List) {
    int I = 0;
    // the upper bound is taken once, before items are added
    int Last = List.getCount() - 1;
    // Because Last is fixed, passing this list as List appends each existing item once instead of
    // looping over the growing list.
    for (I = 0; I <= Last; I++) {
      add(List.getItem(I));
    }
  }

  public final void assign(TElByteArrayList Source) {
    int I = 0;
    // If Source is this list, clear empties it first, so the result is an empty list.
    clear();
    int Last = Source.getCount() - 1;
    for (I = 0; I <= Last; I++) {
      add(Source.getItem(I));
    }
  }

  public final void clear() {
    // Removes from the end so no remaining items shift, and routes each removed array through a
    // one-element holder because releaseArray takes the array by reference.
    while (getCount() > 0) {
      byte[] Tmp = getItem(getCount() - 1);
      FList.remove(getCount() - 1);
      byte[][] holder = null;
      holder = new byte [1][];
      system.fpc_initialize_array_dynarr(holder, 0);
      holder[0] = Tmp;
      SBUtils.releaseArray(holder);
      Tmp = holder[0];
    };
  }

  public final void delete(int Index) {
    // An out-of-range index is ignored without error.
    if ((Index >= 0) && (FList.size() > Index)) {
      byte[] Tmp = getItem(Index);
      FList.remove(Index);
      byte[][] holder = null;
      holder = new byte [1][];
      system.fpc_initialize_array_dynarr(holder, 0);
      holder[0] = Tmp;
      SBUtils.releaseArray(holder);
      Tmp = holder[0];
    }
  }

  @Override
  public void Destroy() {
    clear();
    super.Destroy();
  }

  public final int indexOf(byte[] S) {
    int t = 0;
    // The count is read on each pass; the first item with equal contents wins, and -1 means no
    // match.
    for (t = 0; t <= getCount() - 1; t++) {
      if (SBUtils.compareContent(getItem(t), S)) {
        return t;
      }
    }
    return -1;
  }

  public final void insert(int Index, byte[] S) {
    // ArrayList.add throws IndexOutOfBoundsException when Index is negative or above the count;
    // Index equal to the count appends.
    FList.add(Index, SBStrUtils.sbCopy(S, 0, (S != null) ? S.length : 0));
  }

  public final int getCount() {
    int result = 0;
    result = FList.size();
    return result;
  }

  public final int getCapacity() {
    int result = 0;
    result = FList.size();
    return result;
  }

  public final void setCapacity(int NewCapacity) {
    // ArrayList.ensureCapacity does nothing for values at or below the current capacity.
    FList.ensureCapacity(NewCapacity);
  }

  public final byte[] getItem(int Index) {
    // Starts with an empty array that is returned when the lookup fails, since any exception, such
    // as an out-of-range index, is swallowed.
    byte[] result = new byte [0];
    try {
      result = (byte[]) FList.get(Index);
    } catch (Throwable t) {
    }
    return result;
  }

  public final void setItem(int Index, byte[] Value) {
    // Unlike delete, an out-of-range Index makes ArrayList.set throw.
    FList.set(Index, SBStrUtils.sbCopy(Value, 0, (Value != null) ? Value.length : 0));
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
