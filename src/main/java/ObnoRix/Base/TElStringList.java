/*
 * Keeps an ordered list of strings, each paired with an object in the fObjects list at the same
 * index, so every insert, removal, swap, sort and reverse changes both lists together. With the
 * sorted flag set, add and find use a binary search on String.compareTo, and inserting at a chosen
 * index throws. Each change calls triggerChange, which runs the OnChange handler at once or,
 * between beginUpdate and endUpdate, marks a pending change that the outermost endUpdate fires
 * once. Text is split into lines on CR, LF or CR LF, joined with CR LF, and read from or written
 * to streams and files as UTF-8; entries of the form "name=value" can be looked up by name or
 * split into name and value.
 */
package ObnoRix.Base;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.freepascal.rtl.system;

public class TElStringList extends java.util.ArrayList
{
  protected char FDelimiter;
  protected char FQuoteChar;
  /**
   * Nesting depth of beginUpdate calls; notifications are held back while it is above zero.
   */
  protected int FUpdating;
  /**
   * Chooses between lowercased and exact matching in indexOf, lastIndexOf and indexOfName; the
   * sorted binary search in find always uses case-sensitive compareTo.
   */
  protected boolean fCaseSensitive;
  /**
   * Set when a change happens during an update, so endUpdate knows to fire one notification.
   */
  protected boolean fChanged;
  /**
   * When true, the strings are kept in compareTo order, which find's binary search depends on.
   */
  protected boolean fSorted;
  protected boolean fUnicode;
  protected TJNotifyEvent fOnChange = new TJNotifyEvent();
  /**
   * Holds one object per string at the same index; null fills the slot when a string is added
   * without an object.
   */
  protected ArrayList fObjects;

  public final int getCount()
  {
    return size();
  }

  public final Object getItem(int Index)
  {
    return get(Index);
  }

  public final void setItem(int Index, Object Value)
  {
    set(Index, Value);
  }
  
  public final int add(String value)
  {
    return addObject(value, null);
  } 

  public final int add(String name, String value)
  {
    String[] joined = { "" };
    // The concat helper writes its result into the one-element holder, so the entry becomes name,
    // "=", value, for example "port=80".
    system.fpc_unicodestr_concat_multi(joined, new String[] { name, "=", value });
    return addObject(joined[0], null);
  }

  public final int addObject(String Value, Object obj)
  {
    int result;
    int Index;

    int[] IndexTmp = new int[1];

    // The update bracket makes the single triggerChange below fire once, in endUpdate, unless an
    // outer update is still open.
    beginUpdate();
    try
    {
      if (!getSorted())
        Index = getCount();
      else
      {
        // In sorted mode find gives either a matching position or the insertion point, so
        // duplicates are accepted and placed beside an equal entry.
        find(Value, IndexTmp);
        Index = IndexTmp[0];

      }

      super.add(Index, Value);

      fObjects.add(Index, obj);
      triggerChange();

      result = Index;
    } finally {
      endUpdate();
    }
    return result;
  }

  public void clear()
  {
    super.clear();

    fObjects.clear();
    triggerChange();
  }
  
  public Object clone()
  {
    // super.clone copies fields one by one, so the copy would share this fObjects and fOnChange;
    // fObjects is replaced below with its own clone.
    TElStringList l = (TElStringList)super.clone();
    l.fObjects = (ArrayList)fObjects.clone();
    return l;
  }

  public boolean containsObject(Object item)
  {
    return fObjects.contains(item);
  }

  public TElStringList()
  {
    fObjects = new ArrayList();
  }

  protected final int doCompare(Object obj1, Object obj2, Comparator comparer)
  {
    int result;

    if (comparer == null) {
      // With no comparer, both items must be Strings, or the cast throws ClassCastException.
      result = ((String)obj1).compareTo((String)obj2);
    }
    else
    {
      result = comparer.compare(obj1, obj2);
    }
    return result;
  }

  public void exchange(int index1, int index2)
  {
    Object O;

    String S = getString(index1);

    // Each setString call fires its own notification, and another one follows the swap of objects,
    // so outside an update one exchange notifies three times.
    setString(index1, getString(index2));
    setString(index2, S);

    O = fObjects.getItem(index1);
    fObjects.setItem(index1, fObjects.getItem(index2));
    fObjects.setItem(index2, O);

    triggerChange();
  }

  public boolean find(String S, int[] Index)
  {
    int C;
    int I1;
    int H;
    int L;
    boolean result;

    Index[0] = 0;
    // Binary search over [L, H]; when the loop ends, L is the first position whose string is not
    // below S, which is also where S would be inserted.
    if (getSorted()) {
      result = false;
      L = 0;
      H = getCount() - 1;
      while (H >= L) {
        I1 = L + H >>> 1;
        C = getString(I1).compareTo(S);
        if (C >= 0) {
          H = I1 - 1;
          // On a match, setting L to the midpoint ends the loop because H is now below it, so the
          // index is a match but not always the first of several equal ones: for ["b","b","b"] and
          // "b" it returns 1.
          if (C == 0) {
            result = true;
            L = I1;
          }
      }
      else L = I1 + 1;

      }

      Index[0] = L;
    } else {
      Index[0] = indexOf(S);
      result = Index[0] >= 0;
    }

    return result;
  }

  public ArrayList getObjectsRange(int index, int Count)
  {
    ArrayList result;
    int i1;
    int i;

    // Count is trimmed so the range stops at the last object, keeping the objects in their order.
    if (index + Count > fObjects.getCount()) Count = fObjects.getCount() - index;
    result = new ArrayList(Count);
    i1 = 0; for (i = Count - 1; i >= i1; i1++)
      result.setItem(i1, fObjects.getItem(i1 + index));
    return result;
  }

  public final String getString(int index)
  {
    String result = (String)get(index);
    return result;
  }

  public final String getText()
  {
    String result;

    result = "";

    // Every string, the last one too, gets a CR LF after it, and an empty list gives "".
    int I = 0; for (int i = size() - 1; i >= I; I++)
    {
      String[] joined = { result };
      system.fpc_unicodestr_concat_multi(joined, new String[] { result, getString(I), "\r\n" });
      result = joined[0];
    }
    return result;
  }

  public final int indexOf(String Value, int StartIndex, int Count)
  {
    int i;
    int i1;
    String S;
    int result;

    if (!fCaseSensitive) {
      // Both sides are lowercased with SBStrUtils.stringToLower, and a zero result from the
      // compare helper counts as a match.
      S = SBStrUtils.stringToLower(Value);
      i1 = StartIndex; for (i = StartIndex + Count - 1; i >= i1; i1++) {
        if (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLower(getString(i1)), S) == 0) {
          result = i1;
          return result;
        }
      }
    } else {
      i1 = StartIndex; for (i = StartIndex + Count - 1; i >= i1; i1++) {
        if (system.fpc_unicodestr_compare_equal(getString(i1), Value) == 0) {
          result = i1;
         return result;
        }
      }
    }
    result = -1;
    return result;
  }

  public final int indexOf(String Value, int StartIndex)
  {
    return indexOf(Value, StartIndex, getCount() - StartIndex);
  }

  public final int indexOf(String Value)
  {
    int result;

    // A sorted list uses find, so the match is found with case-sensitive compareTo whatever
    // fCaseSensitive says.
    if (!getSorted()) {
      result = indexOf(Value, 0, getCount());
    } else {
      int[] is = new int[1];;
      boolean find = find(Value, is);
      result = is[0];
      if (!find) result = -1;

    }

    return result;
  }

  public final int indexOfName(String name)
  {
    int Pos;
    int I;
    String S;
    String TS;

    S = SBStrUtils.stringToLower(name);

    I = 0; for (int i = getCount() - 1; i >= I; I++)
    {
      TS = getString(I);
      Pos = SBStrUtils.stringIndexOf(TS, '=');
      // Entries whose '=' position is below 1 are skipped; otherwise the text before the '=' is
      // compared with the name, lowercased or exact, and the first entry that matches wins.
      if ((Pos < 1) || (
        (!getCaseSensitive()) && (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLower(SBStrUtils.stringSubstring(TS, 1, Pos - 1)), S) != 0)) || 
        ((getCaseSensitive()) && (system.fpc_unicodestr_compare_equal(SBStrUtils.stringSubstring(TS, 1, Pos - 1), name) != 0)))
        continue;
      return I;
    }

    return -1;
  }

  public final int indexOfObject(Object obj)
  {
    return fObjects.indexOf(obj);
  }

  public final int indexOfObject(Object obj, int StartIndex, int Count)
  {
    int result;
    int i1;
    int i;

    result = -1;
    i1 = StartIndex; for (i = StartIndex + Count - 1; i >= i1; i1++) {
      if (java.util.Objects.equals(fObjects.get(i1), obj)) {
        result = i1;
        return result;
      }
    }
    return result;
  }

  public final int indexOfObject(Object obj, int StartIndex)
  {
    return indexOfObject(obj, StartIndex, fObjects.size() - StartIndex);
  }

  public final int insert(int Index, String value)
    throws EElStringListError
  {
    int result;

    // Putting a string at a chosen index could break the order that find relies on, so sorted
    // lists accept only add.
    if (getSorted()) throw new EElStringListError("Insertion not allowed on sorted list. Use Add instead.");
    super.add(Index, value);

    fObjects.insert(Index, null);

    result = Index;
    triggerChange();
    return result;
  }

  public final int insertObject(int Index, String value, Object obj)
    throws EElStringListError
  {
    int result;

    if (getSorted()) throw new EElStringListError("Insertion not allowed on sorted list. Use Add instead.");
    super.add(Index, value);

    fObjects.insert(Index, obj);

    result = Index;
    triggerChange();
    return result;
  }

  public final void insertRange(int Index, Collection C)
    throws EElStringListError
  {
    int I;
    int i;
    int i1;

    if (getSorted()) throw new EElStringListError("Insertion not allowed on sorted list. Use Add instead.");
    super.addAll(Index, C);

    // One null object is inserted for each added string so the two lists keep the same length and
    // pairing.
    i1 = 0; for (i = C.size() - 1; i >= i1; i1++)
    {
      I = i1;

      fObjects.insert(Index + I, null);
    }

    triggerChange();
  }

  public final int lastIndexOf(String Value, int StartIndex)
  {
    int result;

    result = lastIndexOf(Value, StartIndex, getCount() - StartIndex);

    return result;
  }

  public final int lastIndexOf(String Value, int StartIndex, int Count)
  {
    int i;
    String S;
    int result;
    
    if (!fCaseSensitive) {
      S = Value.toLowerCase();
      // The do-while checks positions from StartIndex + Count - 1 down to StartIndex, so the last
      // match in the range is returned; lowercasing here uses String.toLowerCase, not SBStrUtils.
      i = StartIndex + Count - 1; if (StartIndex <= i) { i++; do
      {
        i--; if (getString(i).toLowerCase().equals(S)) {
          result = i;
          return result;
        }
      }
      while (StartIndex < i);
      }
    }
    else {
      i = StartIndex + Count - 1; if (StartIndex <= i) { i++; do
      {
        i--; if (getString(i).equals(Value)) {
          result = i;
          return result;
        }
      }
      while (StartIndex < i); }
    }
    result = -1;
    
    return result;
  }

  public final int lastIndexOf(String Value)
  {
    return lastIndexOf(Value, 0, getCount());
  }

  public final int lastIndexOfObject(Object obj)
  {
    return fObjects.lastIndexOf(obj);
  }

  public final int lastIndexOfObject(Object obj, int StartIndex)
  {
    int result;
    int i;

    result = -1;
    // Scans from the last object down to StartIndex; obj must not be null because equals is called
    // on it.
    i = fObjects.getCount() - 1; if (StartIndex <= i) { i++; do
    {
      i--; if (obj.equals(fObjects.getItem(i))) {
        result = i;
        return result;
      }
    }
    while (StartIndex < i); }
    return result;
  }

  public final int lastIndexOfObject(Object obj, int StartIndex, int Count)
  {
    int result;
    int i;

    result = -1;
    // The end of the range is clamped to the object count: with 10 objects, StartIndex 7 and Count
    // 5, the scan covers 9 down to 7.
    i = StartIndex + (StartIndex + Count > fObjects.getCount() ? fObjects.getCount() - StartIndex : Count) - 1; if (StartIndex <= i) { i++; do
    {
      i--; if (obj.equals(fObjects.getItem(i))) {
        result = i;
        return result;
      }
    }
    while (StartIndex < i); }
    return result;
  }

  public final String name(int Index)
  {
    String result;
    String TS;
    int Pos;

    TS = getString(Index);
    Pos = SBStrUtils.stringIndexOf(TS, '=');
    // Gives the text before the first '=', or "" when the entry has none.
    result = Pos >= 1 ? SBStrUtils.stringSubstring(TS, 1, Pos - 1) : "";
    return result;
  }

  // Sorts items L..R inclusive, keeping the associated objects in step
  protected final void quickSort(int L, int R, Comparator comparer)
  {
    int J;
    int I;
    Object pivot;

    do {
      I = L;
      J = R;
      pivot = getItem(L + R >>> 1);
      do {
        while (doCompare(getItem(I), pivot, comparer) < 0) I++;
        while (doCompare(getItem(J), pivot, comparer) > 0) J--;
        // Swapping the objects together with the strings keeps each object with its string.
        if (J >= I) {
          if (J != I)
          {
            Object tmp = getItem(I);
            setItem(I, getItem(J));
            setItem(J, tmp);

            Object objTmp = fObjects.getItem(I);

            fObjects.setItem(I, fObjects.getItem(J));
            fObjects.setItem(J, objTmp);
          }

          I++;
          J--;
        }
      } while (J >= I);

      if (J > L) quickSort(L, J, comparer);

      L = I;  } while (R > I);
  }

  public void remove(String s)
  {
    int i = indexOf(s);
    // A missing string gives -1, which removeAt ignores.
    removeAt(i);
  }
  
  public final void removeAt(int Index)
  {
    if (Index != -1) {
      // Index is an int, so this calls ArrayList.remove(int), which removes by position.
      remove(Index);

      fObjects.removeAt(Index);

      triggerChange();
    }
  }

  public void removeRange(int Index, int Count)
  {
    // The list's removeRange takes an exclusive end index, while fObjects.removeRange is called
    // with a count.
    super.removeRange(Index, Index + Count);

    fObjects.removeRange(Index, Count);

    triggerChange();
  }

  public final void reverse(int Index, int Count)
  {
    int i1;
    int i;
    List Tmp;

    Tmp = super.subList(Index, Index + Count);

    Collections.reverse(Tmp);
    // The sublists are views, so reversing them reorders that span in place in both lists.
    Collections.reverse(fObjects.subList(Index, Index + Count));
    i1 = 0; for (i = Tmp.size() - 1; i >= i1; i1++)
      super.set(Index + i1, Tmp.get(i1));
    triggerChange();
  }

  public final void reverse()
  {
    Collections.reverse(this);
    Collections.reverse(fObjects);

    triggerChange();
  }

  public final void setString(int index, String Value)
  {
    // setItem itself sends no notification, so this method triggers one.
    setItem(index, Value);
    triggerChange();
  }

  public final void setText(String Value)
  {
    String v;
    int s;
    int e;
    int l;
    int i;

    beginUpdate();
    try {
      // clear and the add calls below only mark a pending change, since the update is open;
      // endUpdate then notifies once.
      clear();

      s = 1;

      // A null value is treated as empty text, leaving the list cleared.
      i = 1; if (Value == null) l = 0; else l = Value.length();;
      if (l > 0) {
        while (l >= i) {
          // Every CR or LF ends a line, so "a\n\nb" gives "a", "" and "b".
          if ((Value.charAt(i - 1) == '\r') || (Value.charAt(i - 1) == '\n')) {
            e = i;

            v = Value.substring(s - 1, e - 1);
            add(v);
            e++;
            s = e;
            // a CR LF pair ends a single line
            if ((++i > 1) && (i <= l) && (Value.charAt(i - 1 - 1) == '\r') && (Value.charAt(i - 1) == '\n')) {
              s++;
              i++;
            }
          } else {
            i++;
          }
        }
        // Adds a last line that has no line break after it; text ending in a break adds no
        // trailing empty line.
        if (s < i) {
          v = Value.substring(s - 1, i - 1);
          add(v);
        }
      }
      triggerChange();
    } finally {
      endUpdate();
    }
  }

  public final boolean getCaseSensitive()
  {
    return fCaseSensitive;
  }

  public final void setCaseSensitive(boolean Value)
  {
    fCaseSensitive = Value;
  }

  public final boolean getSorted()
  {
    return fSorted;
  }

  public final void sort()
  {
    sort(0, getCount(), null);
  }

  public final void sort(Comparator Comparer)
  {
    sort(0, getCount(), Comparer);
  }

  public final void sort(int Index, int Count, Comparator Comparer)
  {
    if (Count > 0) {
      // A range that runs past the end is sorted up to the last item; a Count of zero or less does
      // nothing.
      if (Index + Count >= getCount()) quickSort(Index, getCount() - 1, Comparer);
      else quickSort(Index, Index + Count - 1, Comparer);

      triggerChange();
    }
  }
  
  public final String value(int Index)
  {
    String result;
    String TS;
    int Pos;

    TS = getString(Index);
    Pos = SBStrUtils.stringIndexOf(TS, '=');
    // Gives the text after the first '=', or "" when the entry has none.
    result = Pos >= 1 ? SBStrUtils.stringSubstring(TS, Pos + 1) : "";
    return result;
  }

  public final void beginUpdate()
  {
    FUpdating += 1;
  }

  public final void endUpdate()
  {
    FUpdating -= 1;
    // Only the outermost endUpdate, with a change pending, clears the flag and notifies.
    if ((FUpdating == 0) && (fChanged)) {
      fChanged = false;
      triggerChange();
    }
  }

  protected void triggerChange()
  {
    if (FUpdating <= 0) {
      // The handler runs only when its method code is set; otherwise the change passes without
      // notice.
      if (fOnChange.method.code != null) {
        ((TJNotifyEvent)fOnChange).invoke(this);
      }
    }
    else
      fChanged = true;
  }

  public final String value(String Name)
  {
    String result;
    int Pos;
    int Index;
    String TS;

    Index = indexOfName(Name);
    // Gives the text after the '=' in the first entry that indexOfName matches, or "" when no name
    // matches.
    result = Index != -1 ? 
      (Pos = SBStrUtils.stringIndexOf(TS = getString(Index), '=')) < 1 ? 
      "" : 
      SBStrUtils.stringSubstring(TS, Pos + 1) : 
      "";

    return result;
  }

  public final void assign(TElStringList Source)
  {
    // Each string comes with its object, as every other method keeps them paired.
    beginUpdate();
    try {
      clear();
      // A null Source leaves the list empty.
      for (int I = 0; Source != null && I < Source.getCount(); I++) addObject(Source.getString(I), Source.getObject(I));
    } finally {
      endUpdate();
    }
  }

  public final Object getObject(int index)
  {
    return fObjects.getItem(index);
  }

  public final void setObject(int index, Object Value)
  {
    fObjects.setItem(index, Value);
  }

  public final void loadFromStream(TElStream Stream)
  {
    byte[] Buf = new byte[0];

    byte[][] bufHolder = new byte[1][];
    system.fpc_initialize_array_dynarr(bufHolder, 0);
    bufHolder[0] = Buf;

    long position = Stream.getPosition();

    // The buffer is sized for the bytes from the current position to the end, so reading starts
    // where the stream already stands.
    SBUtils.setLength(bufHolder, (int)(Stream.getLength() - position));
    Buf = bufHolder[0];

    position = Stream.getPosition();

    Stream.read(Buf, 0, (int)(Stream.getLength() - position));
    // The bytes are decoded as UTF-8 and passed to setText, which replaces the whole contents.
    setText(SBUtils.getStringUTF8(Buf, 0, Buf != null ? Buf.length : 0));

    byte[][] releaseHolder = new byte[1][];
    system.fpc_initialize_array_dynarr(releaseHolder, 0);
    releaseHolder[0] = Buf;
    SBUtils.releaseArray(releaseHolder);
    Buf = releaseHolder[0];
  }

  public final void saveToStream(TElStream Stream) throws UnsupportedEncodingException
  {
    // Saves getText's CR-LF-joined lines as UTF-8, and the buffer is released in the finally block
    // even if the write throws.
    byte[] Buf = SBUtils.getBytesUTF8Str(getText());
    try
    {
      Stream.write(Buf, 0, Buf != null ? Buf.length : 0);
    } finally {
      byte[][] bufHolder = new byte[1][];
      system.fpc_initialize_array_dynarr(bufHolder, 0);
      bufHolder[0] = Buf;

      SBUtils.releaseArray(bufHolder);
      Buf = bufHolder[0];
    }
  }

  public final void loadFromFile(String FileName) throws IOException
  {
    TElFileStream S = new TElFileStream(FileName, (short)2);
    try {
      loadFromStream(S);
    }
    finally
    {
      Object[] holder = new Object[1];
      holder[0] = S;
      // The stream is freed in finally, so the file is released even if loading throws.
      SBUtils.freeAndNil(holder);
      S = (TElFileStream)holder[0];
    }
  }

  public final void saveToFile(String FileName) throws IOException
  {
    TElFileStream S = new TElFileStream(FileName, (short)1);
    try {
      saveToStream(S);
    }
    finally
    {
      Object[] holder = new Object[1];
      holder[0] = S;
      SBUtils.freeAndNil(holder);
      S = (TElFileStream)holder[0];
    }
  }

  public final void setSorted(boolean bSorted)
  {
    if (fSorted != bSorted) {
      // Sorting happens before the flag is set, using compareTo order so later binary searches
      // hold; turning the flag off leaves the order as it is.
      if ((bSorted) && (getCount() > 0)) sort();
      fSorted = bSorted;
    }
  }

  public TElStringList(int initialCapacity)
  {
    super(initialCapacity);
    fObjects = new ArrayList();
  }
  
  public TElStringList(Collection elements)
  {
    super(elements);
    fObjects = new ArrayList();
    // Gives each string from the collection a null object so both lists start with the same
    // length.
    for (int i = 0; i < size(); i++)
      fObjects.insert(i, null);
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public TJNotifyEvent getOnChange() {
    // Returns a new TJNotifyEvent that fpcDeepCopy fills from the stored handler, not the stored
    // instance itself.
    TJNotifyEvent fpcDeepCopy = new TJNotifyEvent();
    fOnChange.fpcDeepCopy(fpcDeepCopy);
    return fpcDeepCopy;
  }

  public void setOnChange(TJNotifyEvent value)  {
    // Fills the stored handler from value, keeping the same fOnChange instance; a null value
    // throws NullPointerException.
    value.fpcDeepCopy(fOnChange);
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
