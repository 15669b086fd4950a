/*
 * Computes UMAC message authentication tags of 4, 8, 12 or 16 bytes from a key of up to 16 bytes.
 * The key is expanded with AES-128 into a 44-word schedule. That schedule seeds both the
 * nonce-based pad generator and the layered hash keys: NH over 1024-byte stripes, a polynomial
 * stage per stripe, and a closing inner-product stage. Callers either stream data through update
 * and then call final_, or hash one buffer with calculate. Both XOR the hash with a pad derived
 * from the nonce, then reset the running state so the same keyed instance can take the next
 * message.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElUMAC extends TObject {
  /**
   * Bytes of message NH takes per stripe, and the size at which messages switch from the short
   * path to the long path; masking with NH_HASH_STRIPE_BYTES - 1 works only because it is a power
   * of two.
   */
  private static final int NH_HASH_STRIPE_BYTES = 1024;

  protected int fOutputLen;

  /**
   * Number of parallel hash streams, one per 4 tag bytes (TagLen 8 gives 2); every per-stream
   * array in fHash is sized from it.
   */
  protected int fStreams;
  protected TUHASHContext fHash = new TUHASHContext();
  protected TPDFContext fPDF = new TPDFContext();

  static {
    fpc_init_typed_consts_helper();
  }

  public void Destroy() {
    super.Destroy();
  }

  public TElUMAC() {
  }

  /**
   * Only the first 16 characters are used, and each keeps only its low 8 bits; a null or empty
   * string gives an empty key, which initialize_UMAC zero-pads.
   */
  public TElUMAC(String Key, int TagLen) {
    super();
    byte[] aKey = new byte[0];
    int klen = Key == null ? 0 : Key.length();
    if (klen > 16)
      klen = 16;

    byte[][] refLocal = new byte[1][];
    system.fpc_initialize_array_dynarr(refLocal, 0);
    refLocal[0] = aKey;
    SBUtils.setLength(refLocal, klen);
    aKey = refLocal[0];

    SBUMAC.clear_Array(aKey);
    // Copies characters 1..klen into bytes 0..klen-1; the guard skips the loop for an empty key,
    // so Key is never read when it is null.
    int idx = 1;
    if (klen >= idx) {
      --idx;
      do {
        ++idx;
        aKey[idx - 1] = (byte) (Key.charAt(idx - 1) & 255);
      }
      while (klen > idx);

    }
    initialize_UMAC(aKey, TagLen);
  }

  /**
   * The bytes are passed on as given; initialize_UMAC truncates them or zero-pads them to 16.
   */
  public TElUMAC(byte[] Key, int TagLen) {
    initialize_UMAC(Key, TagLen);
  }

  /**
   * Sizes every per-stream array from fStreams and clears the message counters, so fStreams must
   * be set first. For a 16-byte tag (4 streams), NH_Key gets 1024 + 16*3 = 1072 bytes, IP_Keys
   * gets 16 words and IP_Trans gets 16 bytes.
   */
  protected final void init_Members() {
    long[][] refLocal2 = new long[1][];
    system.fpc_initialize_array_dynarr(refLocal2, 0);
    refLocal2[0] = fHash.Poly_Key_8;
    SBUtils.setLength(refLocal2, fStreams);
    fHash.Poly_Key_8 = refLocal2[0];

    long[][] refLocal3 = new long[1][];
    system.fpc_initialize_array_dynarr(refLocal3, 0);
    refLocal3[0] = fHash.Poly_Accum;
    SBUtils.setLength(refLocal3, fStreams);
    fHash.Poly_Accum = refLocal3[0];

    long[][] ref = new long[1][];
    system.fpc_initialize_array_dynarr(ref, 0);
    ref[0] = fHash.IP_Keys;
    SBUtils.setLength(ref, fStreams << 2);
    fHash.IP_Keys = ref[0];

    byte[][] ref2 = new byte[1][];
    system.fpc_initialize_array_dynarr(ref2, 0);
    ref2[0] = fHash.IP_Trans;
    SBUtils.setLength(ref2, fStreams << 2);
    fHash.IP_Trans = ref2[0];

    byte[][] ref3 = new byte[1][];
    system.fpc_initialize_array_dynarr(ref3, 0);
    ref3[0] = fHash.Hash.NH_Key;
    SBUtils.setLength(ref3, 1024 + 16 * (fStreams - 1));
    fHash.Hash.NH_Key = ref3[0];

    byte[][] arrref3 = new byte[1][];
    system.fpc_initialize_array_dynarr(arrref3, 0);
    arrref3[0] = fHash.Hash.Data;
    // The Data buffer stays 64 bytes whatever the stream count.
    SBUtils.setLength(arrref3, 64);
    fHash.Hash.Data = arrref3[0];

    long[][] arrref2 = new long[1][];
    system.fpc_initialize_array_dynarr(arrref2, 0);
    arrref2[0] = fHash.Hash.State;
    SBUtils.setLength(arrref2, fStreams);
    fHash.Hash.State = arrref2[0];

    // Counters start at zero so a fresh or cloned instance begins with an empty message.
    fHash.Msg_Len = 0;
    fHash.Hash.Next_Data_Empty = 0;
    fHash.Hash.Bytes_Hashed = 0;
  }

  /**
   * Rejects any tag length other than 4, 8, 12 or 16 before touching state, then sizes the arrays,
   * builds a 16-byte AES key and derives every subkey from its schedule. Must run before any
   * hashing; clone uses the no-argument constructor and fills the fields itself instead.
   */
  protected final void initialize_UMAC(byte[] Key, int TagLen) {
    try {
      byte[] aKey = new byte[16];
      int klen;
      int[] PRF_Key = new int[44];

      if ((TagLen != 4) && (TagLen != 8) && (TagLen != 12) && (TagLen != 16)) {
        throw new EObnoRixError("Invalid UMAC tag size");
      }

      fOutputLen = TagLen;
      // 4 bytes per stream, e.g. TagLen 12 gives 3 streams.
      fStreams = fOutputLen >>> 2;

      init_Members();

      // Zero-fills all 16 key bytes so a shorter key ends up padded with zeros.
      int idx = 0;
      --idx;
      do {
        ++idx;
        aKey[idx] = 0;
      }
      while (idx < 15);

      // At most 16 key bytes are used; a null or empty key copies nothing.
      klen = Key != null ? Key.length : 0;
      if (klen > 16)
        klen = 16;

      idx = 0;
      if (klen - 1 >= idx) {
        --idx;
        do {
          ++idx;
          aKey[idx] = (byte) (Key[idx] & 255 & 255);
        }
        while (klen - 1 > idx);

      }

      // The 44-word schedule is shared by the pad generator and the hash-key derivation below.
      SBAES.expandKeyForEncryption128(aKey, PRF_Key);
      SBUMAC.pdf_Init(fPDF, PRF_Key);
      uhash_Init(PRF_Key);
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Derives the hash keys from the AES schedule in a fixed order. The NH key comes first, then kdf
   * index 2 gives one polynomial key per stream, index 3 gives four inner-product keys per stream,
   * and index 4 gives the translation bytes. Buf holds (4 + 8*fStreams)*8 bytes, e.g. 160 for 2
   * streams, and each kdf call refills it.
   */
  protected final void uhash_Init(int[] PRF_Key) {
    int table_limit;
    int i;
    int j;
    long[] index1;
    int indx2;
    byte[] Buf = new byte[0];

    byte[][] ref = new byte[1][];
    system.fpc_initialize_array_dynarr(ref, 0);
    ref[0] = Buf;
    SBUtils.setLength(ref, 4 + (fStreams << 3) << 3);
    Buf = ref[0];

    SBUMAC.nh_Init(fHash.Hash, PRF_Key);
    ref = new byte[1][];
    system.fpc_initialize_array_dynarr(ref, 0);
    ref[0] = Buf;
    SBUMAC.kdf(ref, PRF_Key, 2, ref[0] != null ? ref[0].length : 0);
    Buf = ref[0];

    long val;
    table_limit = fStreams - 1;
    i = 0;
    if (table_limit >= i) {
      --i;
      do {
        ++i;

        index1 = fHash.Poly_Key_8;
        indx2 = i;
        // Stream i reads its key at position i*3, then its byte order is adjusted before masking.
        val = SBUMAC.get_UINT64(Buf, i * 3);
        index1[indx2] = val;
        long[][] refLocal = new long[1][];
        system.fpc_initialize_array_dynarr(refLocal, 0);
        refLocal[0] = fHash.Poly_Key_8;
        SBUMAC.endian_Convert_if_LE_8(refLocal, i, 1);
        fHash.Poly_Key_8 = refLocal[0];
        // The mask keeps the low 25 bits of each 32-bit half and clears the top 7.
        fHash.Poly_Key_8[i] &= 0x1ffffff01ffffffL;

        // Each polynomial accumulator starts at 1; reset restores the same value.
        fHash.Poly_Accum[i] = 1;
      }
      while (table_limit > i);
    }

    ref = new byte[1][];
    system.fpc_initialize_array_dynarr(ref, 0);
    ref[0] = Buf;
    SBUMAC.kdf(ref, PRF_Key, 3, ref[0] != null ? ref[0].length : 0);
    Buf = ref[0];

    table_limit = fStreams - 1;
    i = 0;
    if (table_limit >= i) {
      --i;
      do {
        ++i;

        // Stream i fills IP_Keys[4i..4i+3] from Buf positions 4+8i .. 4+8i+3; stream 1, for
        // example, fills IP_Keys[4..7] from positions 12..15.
        int base = i << 2;
        int extratest = 4 + (i << 3);
        j = 0;
        --j;
        do {
          ++j;

          index1 = fHash.IP_Keys;
          indx2 = base + j;

          val = SBUMAC.get_UINT64(Buf, extratest + j);
          index1[indx2] = val;
        }
        while (j < 3);
      }
      while (table_limit > i);

    }
    long[][] refLocal2 = new long[1][];
    system.fpc_initialize_array_dynarr(refLocal2, 0);
    refLocal2[0] = fHash.IP_Keys;
    int tableLimit2 = fHash.IP_Keys != null ? fHash.IP_Keys.length : 0;
    // Byte order is adjusted for all inner-product keys at once, before the reduction, so the
    // reduction sees the adjusted values.
    SBUMAC.endian_Convert_if_LE_8(refLocal2, 0, tableLimit2);
    fHash.IP_Keys = refLocal2[0];

    table_limit = (fStreams << 2) - 1;
    i = 0;
    if (table_limit >= i) {
      --i;
      do {
        ++i;

        index1 = fHash.IP_Keys;
        indx2 = i;
        // Each key is replaced by its remainder modulo p36.
        val = SBUMAC.calc_MOD(fHash.IP_Keys[i], SBUMAC.p36);
        index1[indx2] = val;
      }
      while (table_limit > i);
    }

    byte[][] refLocal3 = new byte[1][];
    system.fpc_initialize_array_dynarr(refLocal3, 0);
    refLocal3[0] = fHash.IP_Trans;
    // kdf index 4 yields 4 bytes per stream, then fStreams 4-byte words are byte-order adjusted.
    SBUMAC.kdf(refLocal3, PRF_Key, 4, fStreams << 2);
    fHash.IP_Trans = refLocal3[0];

    byte[][] refLocal4 = new byte[1][];
    system.fpc_initialize_array_dynarr(refLocal4, 0);
    refLocal4[0] = fHash.IP_Trans;
    SBUMAC.endian_Convert_if_LE_4(refLocal4, 0, fStreams);
    fHash.IP_Trans = refLocal4[0];

    byte[][] arrref = new byte[1][];
    system.fpc_initialize_array_dynarr(arrref, 0);
    arrref[0] = Buf;
    // Releases the scratch buffer once every key has been copied out of it.
    SBUtils.releaseArray(arrref);
    Buf = arrref[0];
  }

  /**
   * Starts a new message under the same keys: NH state and Msg_Len are cleared and every
   * polynomial accumulator goes back to 1, while keys and pad state are left alone. final_ calls
   * it at its end; calculate calls it both before and after hashing.
   */
  public final void reset() {
    int table_limit;
    int i;

    SBUMAC.nh_Reset(fHash.Hash);
    fHash.Msg_Len = 0;

    table_limit = (fHash.Poly_Accum != null ? fHash.Poly_Accum.length : 0) - 1;
    i = 0;
    if (table_limit >= i) {
      --i;

      do {
        ++i;
        fHash.Poly_Accum[i] = 1;
      }
      while (table_limit > i);

    }
  }

  /**
   * Feeds Len bytes at StartIndex + Offset into NH's buffered update and adds them to Msg_Len, the
   * running total that update and final_ use to find stripe boundaries.
   */
  public static final void updateNhBlock(UpdateVars Refcontants, int Offset, int Len) {
    SBUMAC.nh_Update(Refcontants.owner.fHash.Hash, Refcontants.In_Buf, Refcontants.StartIndex + Offset, Len,
        Refcontants.owner.fOutputLen);
    Refcontants.owner.fHash.Msg_Len += Len;
  }

  /**
   * Streams one chunk into the hash. While the total stays within one stripe, NH only buffers the
   * bytes. Otherwise the pending stripe is topped up to 1024 bytes, finished and folded into the
   * polynomial stage; whole stripes are then hashed directly and any tail is buffered. Example:
   * Msg_Len 1000 and Len 50 fills the stripe with 24 bytes, flushes it and buffers the other 26.
   */
  public final void update(byte[] In_Buf, int StartIndex,
                           int Len) {
    UpdateVars Refcontants = new UpdateVars();

    int Bytes_Hashed;
    int Bytes_Remaining;

    byte[] NH_Result = new byte[0];

    Refcontants.StartIndex = StartIndex;
    Refcontants.In_Buf = In_Buf;
    Refcontants.owner = this;

    byte[][] refLocal = new byte[1][];
    system.fpc_initialize_array_dynarr(refLocal, 0);
    refLocal[0] = NH_Result;
    SBUtils.setLength(refLocal, Refcontants.owner.fStreams << 3);
    NH_Result = refLocal[0];

    // lengths are compared as unsigned values
    if (Integer.compareUnsigned(Refcontants.owner.fHash.Msg_Len + Len, NH_HASH_STRIPE_BYTES) <= 0) {
      updateNhBlock(Refcontants, 0, Len);
    } else {
      int offset = 0;

      // Bytes already in the current stripe; Msg_Len of exactly 1024 counts as a full stripe still
      // pending, not as 0, so this call flushes it with Bytes_Remaining 0.
      Bytes_Hashed = Refcontants.owner.fHash.Msg_Len & (NH_HASH_STRIPE_BYTES - 1);

      if (Refcontants.owner.fHash.Msg_Len == NH_HASH_STRIPE_BYTES) {
        Bytes_Hashed = NH_HASH_STRIPE_BYTES;
      }

      // If the chunk does not reach the stripe end (e.g. 52 bytes pending plus 10), nothing is
      // flushed and the bytes go to the tail buffer below.
      if (Integer.compareUnsigned(Bytes_Hashed + Len, NH_HASH_STRIPE_BYTES) >= 0) {
        if (Bytes_Hashed != 0) {
          Bytes_Remaining = NH_HASH_STRIPE_BYTES - Bytes_Hashed;

          updateNhBlock(Refcontants, 0, Bytes_Remaining);

          refLocal = new byte[1][];
          system.fpc_initialize_array_dynarr(refLocal, 0);
          refLocal[0] = NH_Result;
          SBUMAC.nh_Final(Refcontants.owner.fHash.Hash, refLocal, Refcontants.owner.fOutputLen);
          NH_Result = refLocal[0];

          refLocal = new byte[1][];
          system.fpc_initialize_array_dynarr(refLocal, 0);
          refLocal[0] = NH_Result;
          SBUMAC.poly_Hash(
              Refcontants.owner.fHash, refLocal, Refcontants.owner.fStreams);
          NH_Result = refLocal[0];

          Len -= Bytes_Remaining;
          offset += Bytes_Remaining;
        }

        // Whole stripes bypass the NH buffer and updateNhBlock, so Msg_Len is advanced here by
        // hand.
        while (Integer.compareUnsigned(Len, NH_HASH_STRIPE_BYTES) >= 0) {
          refLocal = new byte[1][];
          system.fpc_initialize_array_dynarr(refLocal, 0);
          refLocal[0] = NH_Result;
          SBUMAC.nh(Refcontants.owner.fHash.Hash, Refcontants.In_Buf, Refcontants.StartIndex + offset,
              NH_HASH_STRIPE_BYTES, NH_HASH_STRIPE_BYTES,
              refLocal, Refcontants.owner.fOutputLen);
          NH_Result = refLocal[0];

          refLocal = new byte[1][];
          system.fpc_initialize_array_dynarr(refLocal, 0);
          refLocal[0] = NH_Result;
          SBUMAC.poly_Hash(
              Refcontants.owner.fHash, refLocal, Refcontants.owner.fStreams);
          NH_Result = refLocal[0];

          Len -= NH_HASH_STRIPE_BYTES;
          offset += NH_HASH_STRIPE_BYTES;
          Refcontants.owner.fHash.Msg_Len += NH_HASH_STRIPE_BYTES;
        }
      }
      if (Len != 0) {
        updateNhBlock(Refcontants, offset, Len);
      }
    }
    byte[][] arrref = new byte[1][];
    system.fpc_initialize_array_dynarr(arrref, 0);
    arrref[0] = NH_Result;
    SBUtils.releaseArray(arrref);
    NH_Result = arrref[0];
  }

  /**
   * Finishes a streamed message into Tag[0], which is set to a new array of fOutputLen bytes. A
   * total of at most 1024 bytes is finished by NH alone and ip_Short. Longer messages first fold
   * any partial last stripe into the polynomial stage, then use ip_Long. The result is XORed with
   * the pad for Nonce and the state is reset.
   */
  public final void final_(byte[] Nonce, byte[][] Tag) {
    Tag[0] = null;
    int Extra_Bytes;

    byte[] NH_Result = new byte[0];
    byte[][] arrref = new byte[1][];
    system.fpc_initialize_array_dynarr(arrref, 0);
    arrref[0] = Tag[0];
    SBUtils.setLength(arrref, fOutputLen);
    Tag[0] = arrref[0];

    byte[][] arrref2 = new byte[1][];
    system.fpc_initialize_array_dynarr(arrref2, 0);
    arrref2[0] = NH_Result;
    SBUtils.setLength(arrref2, fStreams << 3);
    NH_Result = arrref2[0];

    if (Integer.compareUnsigned(fHash.Msg_Len, NH_HASH_STRIPE_BYTES) <= 0) {
      arrref2 = new byte[1][];
      system.fpc_initialize_array_dynarr(arrref2, 0);
      arrref2[0] = NH_Result;
      SBUMAC.nh_Final(fHash.Hash, arrref2, fOutputLen);
      NH_Result = arrref2[0];
      arrref = new byte[1][];
      system.fpc_initialize_array_dynarr(arrref, 0);
      arrref[0] = Tag[0];
      SBUMAC.ip_Short(fHash, NH_Result, arrref, fOutputLen);
      Tag[0] = arrref[0];
    } else {
      // Bytes in the last partial stripe, e.g. Msg_Len 2100 leaves 52.
      Extra_Bytes = fHash.Msg_Len & (NH_HASH_STRIPE_BYTES - 1);
      if (Extra_Bytes != 0) {
        arrref2 = new byte[1][];
        system.fpc_initialize_array_dynarr(arrref2, 0);
        arrref2[0] = NH_Result;
        SBUMAC.nh_Final(fHash.Hash, arrref2, fOutputLen);
        NH_Result = arrref2[0];

        arrref2 = new byte[1][];
        system.fpc_initialize_array_dynarr(arrref2, 0);
        arrref2[0] = NH_Result;
        SBUMAC.poly_Hash(
            fHash, arrref2, fStreams);
        NH_Result = arrref2[0];
      }

      arrref = new byte[1][];
      system.fpc_initialize_array_dynarr(arrref, 0);
      arrref[0] = Tag[0];
      SBUMAC.ip_Long(fHash, arrref, fStreams);
      Tag[0] = arrref[0];
    }

    arrref = new byte[1][];
    system.fpc_initialize_array_dynarr(arrref, 0);
    arrref[0] = Tag[0];
    SBUMAC.pdf_gen_XOR(fPDF, Nonce, arrref, fOutputLen);
    Tag[0] = arrref[0];

    reset();

    arrref2 = new byte[1][];
    system.fpc_initialize_array_dynarr(arrref2, 0);
    arrref2[0] = NH_Result;
    SBUtils.releaseArray(arrref2);
    NH_Result = arrref2[0];
  }

  /**
   * Hashes one whole buffer in a single pass, discarding any data already given to update. Above
   * 1024 bytes, whole stripes go straight to NH and the tail is copied into wBuf, zero-padded to a
   * multiple of 32, then finished with ip_Long. Lengths 0..1024 are padded the same way and
   * finished with ip_Short.
   */
  public final void calculate(byte[] In_Buf, int StartIndex, int Len, byte[] Nonce, byte[][] Tag) {
    Tag[0] = null;
    int Extra_Bytes, NH_Len;

    byte[] wBuf = new byte[0];
    byte[] NH_Result = new byte[0];

    reset();
    byte[][] arrref = new byte[1][];
    system.fpc_initialize_array_dynarr(arrref, 0);
    arrref[0] = Tag[0];
    SBUtils.setLength(arrref, fOutputLen);
    Tag[0] = arrref[0];

    byte[][] arrref2 = new byte[1][];
    system.fpc_initialize_array_dynarr(arrref2, 0);
    arrref2[0] = wBuf;
    SBUtils.setLength(arrref2, NH_HASH_STRIPE_BYTES);
    wBuf = arrref2[0];

    byte[][] arrref3 = new byte[1][];
    system.fpc_initialize_array_dynarr(arrref3, 0);
    arrref3[0] = NH_Result;
    SBUtils.setLength(arrref3, fStreams << 3);
    NH_Result = arrref3[0];

    // lengths are compared as unsigned values
    if (Integer.compareUnsigned(Len, NH_HASH_STRIPE_BYTES) > 0) {
      int offset = 0;

      while (Integer.compareUnsigned(Len, NH_HASH_STRIPE_BYTES) >= 0) {
        arrref3 = new byte[1][];
        system.fpc_initialize_array_dynarr(arrref3, 0);
        arrref3[0] = NH_Result;
        SBUMAC.nh(fHash.Hash,
            In_Buf, StartIndex + offset, NH_HASH_STRIPE_BYTES, NH_HASH_STRIPE_BYTES, arrref3, fOutputLen);
        NH_Result = arrref3[0];

        arrref3 = new byte[1][];
        system.fpc_initialize_array_dynarr(arrref3, 0);
        arrref3[0] = NH_Result;
        SBUMAC.poly_Hash(
            fHash, arrref3, fStreams);
        NH_Result = arrref3[0];
        Len -= NH_HASH_STRIPE_BYTES;
        offset += NH_HASH_STRIPE_BYTES;
      }

      if (Len != 0) {
        // Rounds up to a multiple of 32: Len 100 gives NH_Len 128 and 28 zero bytes, and nh is
        // also given the real length.
        NH_Len = (Len + 31) & ~31;
        Extra_Bytes = NH_Len - Len;

        SBUMAC.copy_Array(wBuf, 0, In_Buf, StartIndex + offset, Len);
        SBUMAC.clear_Array(wBuf, Len, Extra_Bytes);

        arrref3 = new byte[1][];
        system.fpc_initialize_array_dynarr(arrref3, 0);
        arrref3[0] = NH_Result;
        SBUMAC.nh(fHash.Hash, wBuf, 0,
            NH_Len, Len, arrref3, fOutputLen);
        NH_Result = arrref3[0];

        arrref3 = new byte[1][];
        system.fpc_initialize_array_dynarr(arrref3, 0);
        arrref3[0] = NH_Result;
        SBUMAC.poly_Hash(
            fHash, arrref3, fStreams);
        NH_Result = arrref3[0];
      }
      arrref = new byte[1][];
      system.fpc_initialize_array_dynarr(arrref, 0);
      arrref[0] = Tag[0];
      SBUMAC.ip_Long(fHash, arrref, fStreams);
      Tag[0] = arrref[0];
    } else {
      /* 0 <= sample_length <= L1_KEY_LEN = 1024        */

      if (Len != 0) {
        NH_Len = (Len + 31) & ~31;
        Extra_Bytes = NH_Len - Len;
      } else {
        // Empty input still hashes one 32-byte zero block, with 0 passed as the real length.
        Extra_Bytes = NH_Len = 32;
      }
      SBUMAC.copy_Array(wBuf, 0, In_Buf, StartIndex, Len);
      SBUMAC.clear_Array(wBuf, Len, Extra_Bytes);

      arrref3 = new byte[1][];
      system.fpc_initialize_array_dynarr(arrref3, 0);
      arrref3[0] = NH_Result;
      SBUMAC.nh(fHash.Hash, wBuf, 0,
          NH_Len, Len, arrref3, fOutputLen);
      NH_Result = arrref3[0];
      arrref = new byte[1][];
      system.fpc_initialize_array_dynarr(arrref, 0);
      arrref[0] = Tag[0];
      SBUMAC.ip_Short(fHash, NH_Result, arrref, fOutputLen);
      Tag[0] = arrref[0];
    }

    arrref = new byte[1][];
    system.fpc_initialize_array_dynarr(arrref, 0);
    arrref[0] = Tag[0];
    SBUMAC.pdf_gen_XOR(fPDF, Nonce, arrref, fOutputLen);
    Tag[0] = arrref[0];

    reset();

    arrref2 = new byte[1][];
    system.fpc_initialize_array_dynarr(arrref2, 0);
    arrref2[0] = wBuf;

    arrref3 = new byte[1][];
    system.fpc_initialize_array_dynarr(arrref3, 0);
    arrref3[0] = NH_Result;

    SBUtils.releaseArrays(arrref2, arrref3);
    wBuf = arrref2[0];
    NH_Result = arrref3[0];
  }

  /**
   * Builds a copy with the same keys and mid-message state: init_Members sizes its arrays from the
   * copied stream count, then they are filled from this instance, so the copy can go on with
   * update or final_.
   */
  public Object clone() {
    int i1;

    TElUMAC Res = new TElUMAC();

    Res.fOutputLen = fOutputLen;
    Res.fStreams = fStreams;
    Res.init_Members();

    i1 = 0;
    --i1;
    do {
      ++i1;
      Res.fPDF.Cache[i1] = (byte) (fPDF.Cache[i1] & 255 & 255);
    }
    while (i1 < 15);

    i1 = 0;
    --i1;
    do {
      ++i1;
      Res.fPDF.Nonce[i1] = (byte) (fPDF.Nonce[i1] & 255 & 255);
    }
    while (i1 < 15);

    i1 = 0;
    --i1;
    do {
      ++i1;
      // All 44 words of the AES schedule.
      Res.fPDF.PRF_Key[i1] = fPDF.PRF_Key[i1];
    }
    while (i1 < 43);

    Res.fHash.Msg_Len = fHash.Msg_Len;

    Res.fHash.Hash.Next_Data_Empty = fHash.Hash.Next_Data_Empty;
    Res.fHash.Hash.Bytes_Hashed = fHash.Hash.Bytes_Hashed;

    SBUMAC.copy_Array(Res.fHash.Hash.NH_Key, fHash.Hash.NH_Key);
    SBUMAC.copy_Array(Res.fHash.Hash.Data, fHash.Hash.Data);

    long[][] arrref = new long[1][];
    system.fpc_initialize_array_dynarr(arrref, 0);
    arrref[0] = Res.fHash.Hash.State;
    SBUMAC.copy_Array(arrref, fHash.Hash.State);
    Res.fHash.Hash.State = arrref[0];

    long[][] arrref2 = new long[1][];
    system.fpc_initialize_array_dynarr(arrref2, 0);
    arrref2[0] = Res.fHash.Poly_Key_8;
    SBUMAC.copy_Array(arrref2, fHash.Poly_Key_8);
    Res.fHash.Poly_Key_8 = arrref2[0];

    long[][] arrref3 = new long[1][];
    system.fpc_initialize_array_dynarr(arrref3, 0);
    arrref3[0] = Res.fHash.Poly_Accum;
    SBUMAC.copy_Array(arrref3, fHash.Poly_Accum);
    Res.fHash.Poly_Accum = arrref3[0];

    long[][] ref = new long[1][];
    system.fpc_initialize_array_dynarr(ref, 0);
    ref[0] = Res.fHash.IP_Keys;
    SBUMAC.copy_Array(ref, fHash.IP_Keys);
    Res.fHash.IP_Keys = ref[0];

    SBUMAC.copy_Array(Res.fHash.IP_Trans, fHash.IP_Trans);
    return Res;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Throws any Throwable unchanged without declaring it, because the generic cast is unchecked;
   * initialize_UMAC uses it to pass exceptions through as they are.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable evt) throws T {
    throw (T) evt;
  }

}
