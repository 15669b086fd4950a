// A small stand-in for the Free Pascal Java runtime (org.freepascal.rtl), written from its
// callers in ObnoRix: the compiler helpers of Pascal's System unit. Strings are 1-based where
// Pascal's are; a null string is Pascal's empty string.
package org.freepascal.rtl;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.function.Function;

public class system {
  private static String str(String s) {
    return s == null ? "" : s;
  }

  private static byte[] bytes(AnsistringClass s) {
    return s == null ? new byte[0] : s.bytes;
  }

  // Array initialisation: null elements get an empty value, after normalArrDim static dimensions.

  private static void initialize(Object arr, int normalArrDim, Function<Class<?>, Object> empty) {
    Object[] a = (Object[]) arr;
    for (int i = 0; i < a.length; i++) {
      if (normalArrDim > 0)
        initialize(a[i], normalArrDim - 1, empty);
      else if (a[i] == null)
        a[i] = empty.apply(a.getClass().getComponentType());
    }
  }

  /** Null elements become empty arrays of the element type. */
  public static void fpc_initialize_array_dynarr(Object arr, int normalArrDim) {
    initialize(arr, normalArrDim, c -> Array.newInstance(c.getComponentType(), 0));
  }

  public static void fpc_initialize_array_unicodestring(Object arr, int normalArrDim) {
    initialize(arr, normalArrDim, c -> "");
  }

  public static void fpc_initialize_array_ansistring(Object arr, int normalArrDim) {
    initialize(arr, normalArrDim, c -> new AnsistringClass(new byte[0]));
  }

  /** Null elements become copies of proto. */
  public static void fpc_initialize_array_record(Object arr, int normalArrDim, FpcBaseRecordType proto) {
    initialize(arr, normalArrDim, c -> proto.clone());
  }

  public static void fpc_initialize_array_procvar(Object arr, int normalArrDim, FpcBaseProcVarType proto) {
    initialize(arr, normalArrDim, c -> proto.clone());
  }

  // Dynamic arrays

  /** Pascal SetLength: newArr gets the first elements of old (when copy is set) and is returned. */
  public static <T> T fpc_setlength_dynarr_generic(T old, T newArr, boolean deep, boolean copy) {
    if (copy && old != null)
      System.arraycopy(old, 0, newArr, 0, Math.min(Array.getLength(old), Array.getLength(newArr)));
    return newArr;
  }

  /** SetLength for an array of records, whose elements newArr already holds: they get copies. */
  public static Object fpc_setlength_dynarr_jrecord(FpcBaseRecordType[] old, FpcBaseRecordType[] newArr, boolean deep) {
    for (int i = 0; old != null && i < Math.min(old.length, newArr.length); i++)
      if (old[i] != null)
        old[i].fpcDeepCopy(newArr[i]);
    return newArr;
  }

  /** Copies count elements from index from; from -1 and count -1 copy the whole array. */
  public static void fpc_copy_shallow_array(Object src, Object dst, int from, int count) {
    if (count < 0)
      count = Math.min(Array.getLength(src), Array.getLength(dst));
    from = Math.max(from, 0);
    System.arraycopy(src, from, dst, from, count);
  }

  public static void fillchar(byte[] a, int count, byte value) {
    Arrays.fill(a, 0, count, value);
  }

  public static void fillchar(int[] a, int count, byte value) {
    Arrays.fill(a, 0, count, (value & 0xff) * 0x01010101);
  }

  // Typed constants: each char of s holds 16 bits, the high one first.

  private static long bits(String s, int index, int chars) {
    long v = 0;
    for (int i = 0; i < chars; i++)
      v = v << 16 | (index * chars + i < s.length() ? s.charAt(index * chars + i) : 0);
    return v;
  }

  /** Two bytes per char; an odd count takes the high byte of the last char. */
  public static void fpc_tcon_byte_array_from_string(String s, byte[] a, int start, int count) {
    for (int i = 0; i < count; i++)
      a[start + i] = (byte) (bits(s, i / 2, 1) >> (i % 2 == 0 ? 8 : 0));
  }

  public static void fpc_tcon_cardinal_array_from_string(String s, int[] a, int start, int count) {
    for (int i = 0; i < count; i++)
      a[start + i] = (int) bits(s, i, 2);
  }

  public static void fpc_tcon_longint_array_from_string(String s, int[] a, int start, int count) {
    fpc_tcon_cardinal_array_from_string(s, a, start, count);
  }

  public static void fpc_tcon_int64_array_from_string(String s, long[] a, int start, int count) {
    for (int i = 0; i < count; i++)
      a[start + i] = bits(s, i, 4);
  }

  public static void fpc_tcon_qword_array_from_string(String s, long[] a, int start, int count) {
    fpc_tcon_int64_array_from_string(s, a, start, count);
  }

  // Sets: element n is bit 0x8000 >> (n % 16) of char n / 16.

  private static boolean member(String s, int n) {
    return (s.charAt(n / 16) & (0x8000 >> (n % 16))) != 0;
  }

  public static FpcBitSet fpc_bitset_from_string(String s) {
    FpcBitSet set = new FpcBitSet();
    for (int n = 0; n < s.length() * 16; n++)
      if (member(s, n))
        set.bits.set(n);
    return set;
  }

  public static void fpc_bitset_copy(FpcBitSet src, FpcBitSet dst) {
    dst.bits.clear();
    dst.bits.or(src.bits);
  }

  /** The set of sample's enum type whose ordinals are set in s. */
  public static <E extends Enum<E>> EnumSet<E> fpc_enumset_from_string(E sample, String s) {
    EnumSet<E> set = EnumSet.noneOf(sample.getDeclaringClass());
    for (E e : sample.getDeclaringClass().getEnumConstants())
      if (ordinal(e) < s.length() * 16 && member(s, ordinal(e)))
        set.add(e);
    return set;
  }

  /** The Pascal ordinal: fpcOrdinal() where the enum declares one, else its position. */
  private static int ordinal(Enum<?> e) {
    try {
      Method m = e.getDeclaringClass().getMethod("fpcOrdinal");
      m.setAccessible(true);
      return (Integer) m.invoke(e);
    } catch (ReflectiveOperationException x) {
      return e.ordinal();
    }
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  public static void fpc_enumset_copy(EnumSet src, EnumSet dst) {
    dst.clear();
    dst.addAll(src);
  }

  // UnicodeString

  /** 0 when equal. */
  public static int fpc_unicodestr_compare_equal(String a, String b) {
    return str(a).equals(str(b)) ? 0 : 1;
  }

  public static void fpc_unicodestr_concat(String[] dst, String a, String b) {
    dst[0] = str(a) + str(b);
  }

  public static void fpc_unicodestr_concat_multi(String[] dst, String[] parts) {
    StringBuilder sb = new StringBuilder();
    for (String p : parts)
      sb.append(str(p));
    dst[0] = sb.toString();
  }

  /** s with its char at 1-based index replaced by c. */
  public static String fpc_unicodestr_setchar(String s, int index, char c) {
    StringBuilder sb = new StringBuilder(str(s));
    sb.setCharAt(index - 1, c);
    return sb.toString();
  }

  /** Pascal SetLength: cuts s[0] or pads it with #0. */
  public static void fpc_unicodestr_setlength(String[] s, int length) {
    StringBuilder sb = new StringBuilder(str(s[0]));
    sb.setLength(Math.max(length, 0));
    s[0] = sb.toString();
  }

  /** Pascal Copy: count chars from 1-based index, clamped to the string. */
  public static String fpc_unicodestr_copy(String s, int index, int count) {
    s = str(s);
    index = Math.max(index, 1);
    if (index > s.length() || count <= 0)
      return "";
    return s.substring(index - 1, index - 1 + Math.min(count, s.length() - index + 1));
  }

  /** Pascal Delete: removes count chars from 1-based index. */
  public static void Delete(String[] s, int index, int count) {
    String v = str(s[0]);
    if (index < 1 || index > v.length() || count <= 0)
      return;
    s[0] = v.substring(0, index - 1) + v.substring(index - 1 + Math.min(count, v.length() - index + 1));
  }

  /** Pascal Pos: 1-based position of sub in s, 0 when absent. */
  public static int Pos(String sub, String s) {
    return str(sub).isEmpty() ? 0 : str(s).indexOf(sub) + 1;
  }

  public static char upCase(char c) {
    return c >= 'a' && c <= 'z' ? (char) (c - 'a' + 'A') : c;
  }

  public static String fpc_uchar_to_unicodestr(char c) {
    return String.valueOf(c);
  }

  public static String fpc_char_to_unicodestr(byte c) {
    return String.valueOf((char) (c & 0xff));
  }

  /** Chars above #255 become '?'. */
  public static byte fpc_uchar_to_char(char c) {
    return c > 0xff ? (byte) '?' : (byte) c;
  }

  /**
   * Pascal Val for a signed integer of size bytes: the value, and code[0] = 0, or the 1-based
   * position of the first char that is not part of the number.
   */
  public static int fpc_val_sint_unicodestr(int size, String s, int[] code) {
    s = str(s);
    long max = size >= 8 ? Long.MAX_VALUE : (1L << (size * 8 - 1)) - 1;
    int i = 0, radix = 10;
    while (i < s.length() && (s.charAt(i) == ' ' || s.charAt(i) == '\t'))
      i++;
    boolean negative = i < s.length() && s.charAt(i) == '-';
    if (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '+'))
      i++;
    if (i < s.length() && s.charAt(i) == '$') {
      radix = 16;
      i++;
    }
    code[0] = i + 1;
    if (i == s.length())
      return 0;
    long v = 0;
    for (; i < s.length(); i++) {
      int d = Character.digit(s.charAt(i), radix);
      if (d < 0 || v > (max - d) / radix) {
        code[0] = i + 1;
        return 0;
      }
      v = v * radix + d;
    }
    code[0] = 0;
    return (int) (negative ? -v : v);
  }

  // AnsiString and ShortString (code pages are ignored: a char is its byte, as in Latin-1)

  public static AnsistringClass fpc_unicodestr_to_ansistr(String s, short codePage) {
    return new AnsistringClass(str(s).getBytes(StandardCharsets.ISO_8859_1));
  }

  public static String fpc_ansistr_to_unicodestr(AnsistringClass s) {
    return new String(bytes(s), StandardCharsets.ISO_8859_1);
  }

  public static AnsistringClass fpc_char_to_ansistr(byte c, short codePage) {
    return new AnsistringClass(new byte[] {c});
  }

  /** s with its byte at 1-based index replaced by c. */
  public static AnsistringClass fpc_ansistr_setchar(AnsistringClass s, int index, byte c) {
    byte[] b = bytes(s).clone();
    b[index - 1] = c;
    return new AnsistringClass(b);
  }

  /** Pascal SetLength: cuts s[0] or pads it with #0. */
  public static void fpc_ansistr_setlength(AnsistringClass[] s, int length, short codePage) {
    s[0] = new AnsistringClass(Arrays.copyOf(bytes(s[0]), Math.max(length, 0)));
  }

  public static void fpc_ansistr_concat(AnsistringClass[] dst, AnsistringClass a, AnsistringClass b, short codePage) {
    byte[] r = Arrays.copyOf(bytes(a), bytes(a).length + bytes(b).length);
    System.arraycopy(bytes(b), 0, r, bytes(a).length, bytes(b).length);
    dst[0] = new AnsistringClass(r);
  }

  /** 0 when equal. */
  public static int fpc_ansistr_compare_equal(AnsistringClass a, AnsistringClass b) {
    return Arrays.equals(bytes(a), bytes(b)) ? 0 : 1;
  }

  public static ShortstringClass fpc_char_to_shortstr(byte c) {
    return new ShortstringClass(new byte[] {c}, 255);
  }

  /** dst becomes a followed by b, cut to maxLength and to dst's own capacity. */
  public static void fpc_shortstr_concat(ShortstringClass dst, int maxLength, ShortstringClass a, ShortstringClass b) {
    byte[] r = Arrays.copyOf(a.bytes, a.bytes.length + b.bytes.length);
    System.arraycopy(b.bytes, 0, r, a.bytes.length, b.bytes.length);
    dst.bytes = Arrays.copyOf(r, Math.min(r.length, Math.min(maxLength, dst.maxLength)));
  }

  public static AnsistringClass fpc_shortstr_to_ansistr(ShortstringClass s, short codePage) {
    return new AnsistringClass(s.bytes.clone());
  }

  // Reals

  /** Pascal Round: halves go to the even neighbour. */
  public static long fpc_round_real(double d) {
    return (long) Math.rint(d);
  }

  public static double fpc_sqrt_real(double d) {
    return Math.sqrt(d);
  }

  /** A var parameter's copies disagree after a call: the translated code is inconsistent. */
  public static void fpc_var_copyout_mismatch(int line, int column) {
    throw new IllegalStateException("var parameter copy-out mismatch at " + line + ":" + column);
  }
}
