/*
 * Wraps a single Unicode String as a value record and gives it operator-style static methods.
 * These cover conversion to and from String, an explicit conversion to AnsistringClass, equality
 * and inequality against another TSBString or a plain String, and concatenation in three operand
 * orders. Comparison and concatenation are handed to system runtime helpers, while fpcDeepCopy and
 * fpcInitializeRec let the record runtime copy and reset instances.
 */
package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

@SuppressWarnings("all")
public final class TSBString extends FpcBaseRecordType {
  /**
   * The wrapped text, which every method here reads or writes directly.
   */
  public String value;

  public static TSBString assign(String Value) {
    TSBString result = new TSBString();
    result.value = Value;
    return result;
  }

  public static String assign(TSBString Value) {
    // Returns the wrapped String as is, and a null Value throws NullPointerException.
    return Value.value;
  }

  public static AnsistringClass explicit(TSBString Value) {
    return system.fpc_unicodestr_to_ansistr(Value.value, (short) 0);
  }

  public static boolean equal(TSBString Left, TSBString Right) {
    boolean result;
    // fpc_unicodestr_compare_equal returns zero for equal strings, so any nonzero result maps to
    // false. The not_equal methods invert the same test.
    if (system.fpc_unicodestr_compare_equal(Left.value, Right.value) != 0) {
      result = false;
    } else {
      result = true;
    }
    return result;
  }

  public static boolean not_equal(TSBString Left, TSBString Right) {
    boolean result;
    if (system.fpc_unicodestr_compare_equal(Left.value, Right.value) == 0) {
      result = false;
    } else {
      result = true;
    }
    return result;
  }

  public static boolean equal(TSBString Left, String Right) {
    boolean result;
    if (system.fpc_unicodestr_compare_equal(Left.value, Right) != 0) {
      result = false;
    } else {
      result = true;
    }
    return result;
  }

  public static boolean not_equal(TSBString Left, String Right) {
    boolean result;
    if (system.fpc_unicodestr_compare_equal(Left.value, Right) == 0) {
      result = false;
    } else {
      result = true;
    }
    return result;
  }

  public static TSBString plus(TSBString Left, TSBString Right) {
    TSBString result = new TSBString();
    String[] ss_0 = new String[1];
    system.fpc_initialize_array_unicodestring(ss_0, 0);
    // The result string sits in a one-element array so that fpc_unicodestr_concat can write the
    // joined text back through slot zero, which is then stored in result.value.
    ss_0[0] = result.value;
    system.fpc_unicodestr_concat(ss_0, Left.value, Right.value);
    result.value = ss_0[0];
    return result;
  }

  public static TSBString plus(TSBString Left, String Right) {
    TSBString result = new TSBString();
    String[] ss_1 = new String[1];
    system.fpc_initialize_array_unicodestring(ss_1, 0);
    ss_1[0] = result.value;
    system.fpc_unicodestr_concat(ss_1, Left.value, Right);
    result.value = ss_1[0];
    return result;
  }

  public static TSBString plus(String Left, TSBString Right) {
    TSBString result = new TSBString();
    String[] ss_2 = new String[1];
    system.fpc_initialize_array_unicodestring(ss_2, 0);
    ss_2[0] = result.value;
    system.fpc_unicodestr_concat(ss_2, Left, Right.value);
    result.value = ss_2[0];
    return result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public final void fpcDeepCopy(FpcBaseRecordType result) {
    TSBString res = (TSBString) result;
    // Only the string reference is copied. Java strings are immutable, so the two records sharing
    // it cannot change each other's text.
    res.value = value;
  }

  public final void fpcInitializeRec() {
    // Resets the record to the empty string rather than null.
    value = "";
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
