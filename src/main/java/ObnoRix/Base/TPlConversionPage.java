/*
 * Holds one page of a conversion table as a record of two arrays, a bit set and four byte-sized
 * fields, with hooks the record support calls to initialize and copy it.
 */
package ObnoRix.Base;

import java.util.BitSet;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TPlConversionPage extends org.freepascal.rtl.FpcBaseRecordType {
  public short[] Chars;
  public byte[] HiBytes;
  public BitSet Prefixes;
  public byte CharsLoIndex;
  public byte CharsHiIndex;
  public byte PriorPageIndex;
  public byte PriorPageChar;
  
  public void fpcInitializeRec() {
    Chars = new short[0];
    HiBytes = new byte[0];
  }

  /**
   * Copies field values only, so dest shares the same Chars, HiBytes and Prefixes objects.
   * Prefixes is not created by fpcInitializeRec.
   */
  public void fpcDeepCopy(FpcBaseRecordType dest) {
    TPlConversionPage result = (TPlConversionPage) dest;
    result.Chars = Chars;
    result.HiBytes = HiBytes;
    result.Prefixes = Prefixes;
    result.CharsLoIndex = CharsLoIndex;
    result.CharsHiIndex = CharsHiIndex;
    result.PriorPageIndex = PriorPageIndex;
    result.PriorPageChar = PriorPageChar;
  }
  
  public static void fpc_init_typed_consts_helper () {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }

}
