// A small stand-in for the Free Pascal Java runtime (org.freepascal.rtl), written from its
// callers in ObnoRix: a Pascal set of small integers.
package org.freepascal.rtl;

import java.util.BitSet;

public class FpcBitSet {
  final BitSet bits = new BitSet();

  public boolean contains(int n) {
    return n >= 0 && bits.get(n);
  }
}
