/*
 * Stores an expanded key schedule: forty 32-bit subkey words, four S-box key words, four 256-byte
 * lookup tables and the key length. The arrays are allocated at fixed sizes on construction, and
 * both copy paths fill the target's own arrays instead of sharing this record's arrays.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

final public class TTwofishExpandedKey extends org.freepascal.rtl.FpcBaseRecordType
{
  public int[] ExpandedKey = new int[40];
  public int KeyLen;
  public int[] SBoxKey = new int[4];
  public byte[] SBox0 = new byte[256];
  public byte[] SBox1 = new byte[256];
  public byte[] SBox2 = new byte[256];
  public byte[] SBox3 = new byte[256];

  /**
   * Builds a new record and copies each array into that record's preallocated arrays, so the clone
   * can be changed without touching this one.
   */
  public final Object clone()
  {
    TTwofishExpandedKey result = new TTwofishExpandedKey();
    system.fpc_copy_shallow_array(this.ExpandedKey, result.ExpandedKey, -1, -1);
    system.fpc_copy_shallow_array(this.SBoxKey, result.SBoxKey, -1, -1);
    system.fpc_copy_shallow_array(this.SBox0, result.SBox0, -1, -1);
    system.fpc_copy_shallow_array(this.SBox1, result.SBox1, -1, -1);
    system.fpc_copy_shallow_array(this.SBox2, result.SBox2, -1, -1);
    system.fpc_copy_shallow_array(this.SBox3, result.SBox3, -1, -1);
    result.KeyLen = this.KeyLen;
    return (Object)result;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Does the same copying as clone but into an existing record. _result must be a
   * TTwofishExpandedKey, or the cast throws ClassCastException.
   */
  public final void fpcDeepCopy(org.freepascal.rtl.FpcBaseRecordType _result)
  {
    TTwofishExpandedKey res = (TTwofishExpandedKey)_result;
    system.fpc_copy_shallow_array(this.ExpandedKey, res.ExpandedKey, -1, -1);
    system.fpc_copy_shallow_array(this.SBoxKey, res.SBoxKey, -1, -1);
    system.fpc_copy_shallow_array(this.SBox0, res.SBox0, -1, -1);
    system.fpc_copy_shallow_array(this.SBox1, res.SBox1, -1, -1);
    system.fpc_copy_shallow_array(this.SBox2, res.SBox2, -1, -1);
    system.fpc_copy_shallow_array(this.SBox3, res.SBox3, -1, -1);
    res.KeyLen = this.KeyLen;
  }

}
