// A small stand-in for the Free Pascal Java runtime (org.freepascal.rtl), written from its
// callers in ObnoRix: the root class of the translated Pascal classes.
package org.freepascal.rtl;

public class TObject implements Cloneable {
  public TObject() {}

  /** Pascal's destructor; the subclasses free their own resources and call super.Destroy(). */
  public void Destroy() {}

  /** Pascal's Free: runs the destructor. */
  public void Free() {
    Destroy();
  }

  /** A shallow copy, for the subclasses' clone() overrides. */
  protected Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
