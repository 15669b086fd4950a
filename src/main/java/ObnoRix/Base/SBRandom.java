/*
 * Keeps one lazily created TElRandom in a static field and exposes it through synchronized static
 * methods. Every caller therefore shares one generator state, and calls are serialised on the
 * class lock. generator() creates the instance on first use, including after sbRndDestroy has
 * cleared it. Integers, byte buffers and TLInt values are all cut from the generator's output.
 */
package ObnoRix.Base;

/**
 * The library-wide random generator: one shared TElRandom behind static calls. sbRndInit creates
 * it (SBUtils does so at start-up); any call before that creates it on demand.
 */
public final class SBRandom
{
  private static TElRandom FGenerator;

  /**
   * It has no lock of its own; every caller in this class already holds the class lock.
   */
  private static TElRandom generator()
  {
    if (FGenerator == null)
      FGenerator = new TElRandom();
    return FGenerator;
  }

  public static synchronized void sbRndInit()
  {
    generator();
  }

  public static synchronized void sbRndDestroy()
  {
    if (FGenerator != null)
      FGenerator.Destroy();
    FGenerator = null;
  }

  /** Mixes the current time into the generator state. */
  public static synchronized void sbRndSeedTime()
  {
    generator().seed(SBUtils.getByteArrayFromInt64LE(System.nanoTime() ^ System.currentTimeMillis()));
  }

  /** A random number from 0 to Max - 1 (0 when Max is not positive). */
  public static synchronized int sbRndGenerate(int Max)
  {
    if (Max <= 0)
      return 0;
    byte[] Buf = generator().generate(4);
    // The four bytes form a big-endian unsigned value from 0 to 2^32-1. For example, bytes 00 00
    // 01 05 give 261, and with Max 100 the result is 61.
    long Value = ((Buf[0] & 0xffL) << 24) | ((Buf[1] & 0xffL) << 16) | ((Buf[2] & 0xffL) << 8) | (Buf[3] & 0xffL);
    return (int)(Value % Max);
  }

  public static synchronized void sbRndGenerate(byte[] Buffer, int Size)
  {
    if (Size > 0)
      generator().generate(Buffer, Size);
  }

  public static synchronized void sbRndGenerate(byte[] Buffer, int StartIndex, int Size)
  {
    if (Size > 0)
      generator().generate(Buffer, StartIndex, Size);
  }

  /** Fills A with a random number of Bytes bytes (32-bit little-endian digits). */
  public static synchronized void sbRndGenerateLInt(TLInt A, int Bytes)
  {
    if (Bytes < 1)
      Bytes = 1;
    byte[] Buf = generator().generate(Bytes);
    int Words = (Bytes + 3) >>> 2;
    // A.Digits must hold at least (Bytes + 3) / 4 entries.
    java.util.Arrays.fill(A.Digits, 0);
    for (int i = 0; i < Bytes; i++)
      A.Digits[i >>> 2] |= (Buf[i] & 0xff) << ((i & 3) << 3);
    A.Length = Words;
    // Zero top digits are dropped, but Length never goes below 1, so a zero value has length 1.
    while ((A.Length > 1) && (A.Digits[A.Length - 1] == 0))
      A.Length--;
    A.Sign = false;
  }
}
