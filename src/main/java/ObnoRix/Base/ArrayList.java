/*
 * Every accessor is a one-line call to the inherited method, so index checks and their
 * IndexOutOfBoundsException come from java.util.ArrayList unchanged.
 */
package ObnoRix.Base;

import java.util.Collection;

/**
 * The list of untyped items the library keeps its objects in: a java.util.ArrayList with the
 * Pascal list face the code calls (Count, Items[], Add returning the index, Insert, Delete).
 * removeRange takes a start index and a COUNT, as the Pascal list does; nothing here takes a
 * subList, whose clear() would call it with an end index.
 */
public class ArrayList extends java.util.ArrayList<Object>
{
  public ArrayList()
  {
    super();
  }

  public ArrayList(int initialCapacity)
  {
    super(initialCapacity);
  }

  public ArrayList(Collection elements)
  {
    super(elements);
  }

  public final int getCount()
  {
    return size();
  }

  public final Object getItem(int index)
  {
    return get(index);
  }

  public final void setItem(int index, Object value)
  {
    set(index, value);
  }

  /** Appends value and returns its index. */
  public final int add_2(Object value)
  {
    add(value);
    // add always appends, so the new item sits at size() - 1.
    return size() - 1;
  }

  public final void insert(int index, Object value)
  {
    add(index, value);
  }

  public final void removeAt(int index)
  {
    remove(index);
  }

  /** The item at index as a byte array (the list holds byte arrays). */
  public final byte[] getArrays(int index)
  {
    // An item of any other type throws ClassCastException, and a null item comes back as null.
    return (byte[])get(index);
  }

  /** Removes count items starting at index. */
  @Override
  public void removeRange(int index, int count)
  {
    // Overriding also widens the inherited protected method to public; index 2 with count 3
    // becomes super.removeRange(2, 5), removing items 2, 3 and 4.
    super.removeRange(index, index + count);
  }
}
