// A small stand-in for the Free Pascal Java runtime (org.freepascal.rtl), written from its
// callers in ObnoRix: the base of the translated Pascal records, which are copied by value.
package org.freepascal.rtl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class FpcBaseRecordType {
  /** Copies this record's fields into dst; the records that hold arrays or records override it. */
  public void fpcDeepCopy(FpcBaseRecordType dst) {
    try {
      for (Class<?> c = getClass(); c != FpcBaseRecordType.class; c = c.getSuperclass())
        for (Field f : c.getDeclaredFields())
          if (!Modifier.isStatic(f.getModifiers())) {
            f.setAccessible(true);
            f.set(dst, f.get(this));
          }
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  public void fpcInitializeRec() {}

  /** A new record of the same class (from its no-argument constructor) holding a copy of this. */
  public Object clone() {
    try {
      Constructor<? extends FpcBaseRecordType> c = getClass().getDeclaredConstructor();
      c.setAccessible(true);
      FpcBaseRecordType copy = c.newInstance();
      fpcDeepCopy(copy);
      return copy;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
