// A small stand-in for the Free Pascal Java runtime (org.freepascal.rtl), written from its
// callers in ObnoRix: a method pointer, the bound method (code) and its target (data).
package org.freepascal.rtl;

public class TMethod {
  public Object code;
  public Object data;

  public void fpcDeepCopy(TMethod dst) {
    dst.code = code;
    dst.data = data;
  }
}
