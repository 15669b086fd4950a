// A small stand-in for the Free Pascal Java runtime (org.freepascal.rtl), written from its
// callers in ObnoRix: a procedure variable, bound by name and parameter types to a method of an
// object, or to a static method when it is given a Class.
package org.freepascal.rtl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class FpcBaseProcVarType implements Cloneable {
  public TMethod method = new TMethod();

  public FpcBaseProcVarType() {}

  public FpcBaseProcVarType(TMethod m) {
    m.fpcDeepCopy(method);
  }

  /** Looks the method up on inst's class (or on inst itself, a Class), then its superclasses. */
  public FpcBaseProcVarType(Object instOrClass, String methodName, Class[] argTypes) {
    Class<?> c = instOrClass instanceof Class ? (Class<?>) instOrClass : instOrClass.getClass();
    for (; c != null && method.code == null; c = c.getSuperclass()) {
      try {
        Method m = c.getDeclaredMethod(methodName, argTypes);
        m.setAccessible(true);
        method.code = m;
      } catch (NoSuchMethodException e) {
        // look in the superclass
      }
    }
    if (method.code == null)
      throw new IllegalArgumentException("No method " + methodName + " in " + instOrClass);
    method.data = instOrClass;
  }

  /**
   * Calls the bound method and returns its boxed result. A static class method gets the Class it
   * was bound on as its first argument when the caller leaves it out. The method's own exceptions
   * pass through unchanged.
   */
  public Object invokeObjectFunc(Object[] args) {
    Method m = (Method) method.code;
    boolean isStatic = Modifier.isStatic(m.getModifiers());
    if (isStatic && args.length == m.getParameterCount() - 1) {
      Object[] all = new Object[args.length + 1];
      all[0] = method.data;
      System.arraycopy(args, 0, all, 1, args.length);
      args = all;
    }
    try {
      return m.invoke(isStatic ? null : method.data, args);
    } catch (InvocationTargetException e) {
      throw FpcBaseProcVarType.<RuntimeException>rethrow(e.getCause());
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> T rethrow(Throwable t) throws T {
    throw (T) t;
  }

  public void fpcDeepCopy(FpcBaseProcVarType dst) {
    method.fpcDeepCopy(dst.method);
  }

  public Object clone() {
    try {
      FpcBaseProcVarType copy = (FpcBaseProcVarType) super.clone();
      copy.method = new TMethod();
      method.fpcDeepCopy(copy.method);
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
