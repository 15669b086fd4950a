/*
 * Encrypts and decrypts one 128-bit block, held as four 32-bit ints, with a table of 33 four-word
 * round keys. expandKey builds that table from a key of up to 32 bytes: it pads the key, stretches
 * it into 132 words with a rotate-and-XOR recurrence, and passes each group of four words through
 * one of eight bitsliced substitution functions. encryptBlock runs 32 rounds. Each round XORs in a
 * key row, applies a substitution function and then a fixed rotate-and-XOR mix, except round 32,
 * which ends with a final key row instead of the mix. decryptBlock walks the same rows from 32
 * down to 0 with the inverse functions (the sBoxNInv methods) and an inverse mix. No state is
 * shared between calls apart from the constant PHI, so the caller owns the key table and must fill
 * it with expandKey before using either block method.
 */
package ObnoRix.Base;

/**
 * All members are static. Every substitution function returns its four results through element 0
 * of caller-supplied arrays, and each call site in this class allocates four new ones.
 */
public final class SBSerpent {
  /**
   * Mixed into each of the 132 derived prekey words in expandKey together with the counter Index -
   * 8. As a Java int literal its top bit is set, so it is negative, which makes no difference to
   * the XOR.
   */
  static final int PHI = 0x9e3779b9;

  /**
   * Applies one 4-bit substitution to all 32 bit positions at once. Bit j of out0..out3 depends
   * only on bit j of in0..in3, because only AND, OR, XOR and NOT are used and none of them moves
   * bits between positions. The four output arrays must be distinct, because later steps read
   * out3[0], out2[0] and out0[0] back as intermediates. encryptBlock uses it in rounds 1, 9, 17
   * and 25, and expandKey uses it for round keys 3, 11, 19 and 27.
   */
  static final void sBox0(int in0, int in1, int in2, int in3, int[] out0,
                          int[] out1, int[] out2, int[] out3) {
    int t06 = 0;
    int t07 = 0;
    int t09 = 0;
    out0[0] = 0;
    out1[0] = 0;
    out2[0] = 0;
    out3[0] = 0;
    // out3 is used as scratch here: it holds in0 | in3 first, then its final value in1 ^ in2 ^
    // (in0 | in3), which the out2 chain then reads.
    out3[0] = in0 | in3;
    out3[0] = in1 ^ in2 ^ out3[0];
    t06 = in0 ^ in3;
    t07 = in1 | in2;
    t09 = in0 ^ in1;
    // t09 must take the AND with the old t07 (in1 | in2) before t07 is overwritten on the next
    // line; swapping these two lines changes out2 and out0.
    t09 = t07 & t09;
    t07 = t06 ^ t07;
    out2[0] = out3[0] | in2;
    out2[0] = out2[0] & in3;
    out2[0] = t09 ^ out2[0];
    // out0 is built from t09 and the finished out2, so out2 must be complete first.
    out0[0] = t09 & out2[0];
    out0[0] = out0[0] ^ t07;
    // The NOT flips all 32 bits of out0 at once. out1 below is derived from this inverted value,
    // so out0 has to be final before out1 starts.
    out0[0] = ~out0[0];
    out1[0] = in1 & t06;
    out1[0] = out0[0] ^ out1[0];
    out1[0] = in2 ^ out1[0];
    out1[0] = in3 ^ out1[0];
  }

  /**
   * Undoes sBox0 one bit position at a time. decryptBlock relies on this to reverse rounds 25, 17,
   * 9 and 1, after which round keys 24, 16, 8 and 0 are removed. The same calling rule as sBox0
   * applies: out1[0] and out2[0] are read back while later outputs are built, so the four arrays
   * must be distinct.
   */
  static final void sBox0Inv(int in0, int in1, int in2, int in3, int[] out0,
                             int[] out1, int[] out2, int[] out3) {
    int t01 = 0;
    int t03 = 0;
    int t05 = 0;
    int t13 = 0;
    int t14 = 0;
    out0[0] = 0;
    out1[0] = 0;
    out2[0] = 0;
    out3[0] = 0;
    // t01 = in2 ^ in3 is used twice, first inside t05 and then masked with in2 for out1.
    t01 = in2 ^ in3;
    t03 = in1 | in2;
    t05 = in0 | in1;
    t05 = t01 ^ t05;
    // out2 is final here and is read back when t14 is formed. If out2 and out3 shared an array,
    // the write to out3 would then destroy it.
    out2[0] = ~t05;
    out1[0] = in2 & t01;
    out1[0] = out1[0] | in0;
    t13 = in1 ^ in3;
    t13 = t13 & t03;
    out1[0] = out1[0] ^ t13;
    // t13 is reused only after its earlier value has been folded into out1[0], so the old value is
    // no longer needed.
    t13 = in0 | t05;
    t13 = out1[0] ^ t13;
    t14 = out2[0] | in3;
    t14 = t03 ^ t14;
    out3[0] = t14 ^ t13;
    // out0 combines t05, t13 and t14, all of which are already fixed, and then XORs in in0 and
    // in2.
    out0[0] = t05 & t13;
    out0[0] = out0[0] | t14;
    out0[0] = out0[0] ^ in0;
    out0[0] = out0[0] ^ in2;
  }

  /**
   * Second substitution, also bitsliced over 32 parallel columns. encryptBlock uses it in rounds
   * 2, 10, 18 and 26, and expandKey uses it for round keys 2, 10, 18 and 26. out3, out2 and out1
   * are each read back after being written, so the four arrays must not alias.
   */
  static final void sBox1(int in0, int in1, int in2, int in3, int[] out0,
                          int[] out1, int[] out2, int[] out3) {
    int t01 = 0;
    int t02 = 0;
    int t05 = 0;
    int t10 = 0;
    out0[0] = 0;
    out1[0] = 0;
    out2[0] = 0;
    out3[0] = 0;
    t01 = in0 | in3;
    t02 = in2 ^ in3;

    // ~ binds tighter than |, so this is in0 OR (NOT in1). t05 is used twice: to form out2, and as
    // the final mask on out0.
    t05 = in0 | ~in1;
    out2[0] = t02 ^ t05;
    t10 = in0 ^ in2;
    t10 = t10 & in3;
    t10 = t10 | in1;
    // out3 briefly holds t01 & t02 as scratch. It is folded into t10 and then replaced with ~t10,
    // so these lines must keep their order.
    out3[0] = t01 & t02;
    t10 = out3[0] ^ t10;
    out3[0] = ~t10;
    out1[0] = in1 & in3;
    out1[0] = out1[0] ^ out2[0];
    out1[0] = out1[0] ^ t01;
    out1[0] = out1[0] ^ t10;
    // out0 reads the finished out1 and t10, then masks with t05 and XORs with in2, so out0 is
    // computed last.
    out0[0] = out1[0] | t10;
    out0[0] = out0[0] & t05;
    out0[0] = in2 ^ out0[0];
  }

  /**
   * Inverse of sBox1, used by decryptBlock for rounds 26, 18, 10 and 2, before round keys 25, 17,
   * 9 and 1 are removed. out3 needs only the temporaries t01 and t04 and no other output, so it is
   * written last without reading back.
   */
  static final void sBox1Inv(int in0, int in1, int in2, int in3, int[] out0,
                             int[] out1, int[] out2, int[] out3) {
    int t01 = 0;
    int t03 = 0;
    int t04 = 0;
    int t05 = 0;
    int t06 = 0;
    out0[0] = 0;
    out1[0] = 0;
    out2[0] = 0;
    out3[0] = 0;
    t01 = in0 ^ in1;
    t03 = in0 & in2;
    t04 = in1 | in3;
    t04 = in2 ^ t04;
    t06 = in0 | t04;
    // t06 = (in0 ^ in1) & (in0 | t04) feeds out2, out1 and out0, so it is fixed before any of
    // them.
    t06 = t01 & t06;
    out2[0] = in3 | t03;
    out2[0] = out2[0] ^ t06;
    // The NOT completes out2, which out0 reads next. out0 also folds in out1, so it is computed
    // after both.
    out2[0] = ~out2[0];
    out1[0] = in1 ^ t06;
    out1[0] = out1[0] & in3;
    // t05 is formed from t04 and t03 only now, where out1 first needs it.
    t05 = t04 | t03;
    out1[0] = out1[0] ^ t05;
    out0[0] = out2[0] | in0;
    out0[0] = out0[0] ^ in2;
    out0[0] = out0[0] ^ t06;
    out0[0] = out0[0] ^ out1[0];
    out3[0] = t01 ^ t04;
  }

  /**
   * Third substitution, used by encryptBlock in rounds 3, 11, 19 and 27 and by expandKey for round
   * keys 1, 9, 17 and 25. It sets out0 first, from the XOR of in0 ^ in1, in3 and in0 | in2, and
   * derives the other outputs from it.
   */
  static final void sBox2(int in0, int in1, int in2, int in3, int[] out0,
                          int[] out1, int[] out2, int[] out3) {
    int t01 = 0;
    int t02 = 0;
    int t03 = 0;
    int t05 = 0;
    int t09 = 0;
    out0[0] = 0;
    out1[0] = 0;
    out2[0] = 0;
    out3[0] = 0;
    t01 = in0 | in2;
    t02 = in0 ^ in1;
    t03 = in3 ^ t01;
    out0[0] = t02 ^ t03;
    // t05 depends on the finished out0, so out0 must be assigned before this line.
    t05 = in2 ^ out0[0];
    t09 = in1 | t05;
    t09 = t03 ^ t09;
    out1[0] = in1 ^ t05;
    out1[0] = out1[0] & t01;
    // out3 is borrowed as scratch for t02 | t09 and folded into out1. It then gets its real value
    // ~t09, so these three lines must keep their order.
    out3[0] = t02 | t09;
    out1[0] = out1[0] ^ out3[0];
    out3[0] = ~t09;
    // out2 is built last, from in0 | in3, in1, t09 and the finished out1.
    out2[0] = in0 | in3;
    out2[0] = in1 ^ out2[0];
    out2[0] = out2[0] ^ t09;
    out2[0] = out2[0] ^ out1[0];
  }

  /**
   * Inverse of sBox2, applied by decryptBlock for rounds 27, 19, 11 and 3, before round keys 26,
   * 18, 10 and 2 are removed. out2 is assembled last from out0, out1 and out3, so all three must
   * already hold their final values.
   */
  static final void sBox2Inv(int in0, int in1, int in2, int in3, int[] out0,
                             int[] out1, int[] out2, int[] out3) {
    int t02 = 0;
    int t06 = 0;
    int t10 = 0;
    out0[0] = 0;
    out1[0] = 0;
    out2[0] = 0;
    out3[0] = 0;
    // out0 needs only the inputs and t02, so it is finished first and the other outputs can read
    // it.
    t02 = in2 ^ in3;
    out0[0] = in1 | t02;
    out0[0] = out0[0] ^ in0;
    out0[0] = out0[0] ^ in3;
    t06 = in0 | in2;
    t10 = in0 & in2;
    // The ~ applies to in3 alone: t10 becomes (NOT in3) OR (in0 AND in2).
    t10 = ~in3 | t10;
    out3[0] = in1 & t06;
    out3[0] = out3[0] ^ t10;
    out1[0] = out0[0] | in3;
    out1[0] = out1[0] & in1;
    // out2 is used as scratch for t06 & t02 and folded into out1. It is then rebuilt from out3 &
    // in2, so out1 must be complete before that rebuild.
    out2[0] = t06 & t02;
    out1[0] = out1[0] ^ out2[0];
    out2[0] = out3[0] & in2;
    out2[0] = out2[0] ^ out1[0];
    out2[0] = out2[0] ^ out0[0];
    out2[0] = out2[0] ^ t10;
  }

  /**
   * Fourth substitution. encryptBlock uses it in rounds 4, 12, 20 and 28, and expandKey uses it
   * for round keys 0, 8, 16, 24 and 32, which makes it the one applied to the first and the last
   * round key. out3 must be finished before out0, which reads it.
   */
  static final void sBox3(int in0, int in1, int in2, int in3, int[] out0,
                          int[] out1, int[] out2, int[] out3) {
    int t02 = 0;
    int t04 = 0;
    int t05 = 0;
    int t07 = 0;
    int t08 = 0;
    out0[0] = 0;
    out1[0] = 0;
    out2[0] = 0;
    out3[0] = 0;
    t02 = in0 | in3;
    t04 = in0 ^ in2;
    // t04 = (in0 | in3) & (in0 ^ in2) is needed by both t07 and out1, so it is computed before t07
    // is derived from it.
    t04 = t02 & t04;
    t05 = in0 & in3;
    t05 = in1 | t05;
    t07 = in3 ^ t04;
    t08 = in0 & in1;
    t08 = in2 | t08;
    out3[0] = t08 ^ in1;
    out3[0] = out3[0] ^ t07;
    out2[0] = in3 & t05;
    out2[0] = out2[0] ^ t08;
    out2[0] = out2[0] ^ t02;
    // out0 starts from the final out3, masked by in1.
    out0[0] = out3[0] | in3;
    out0[0] = out0[0] & in1;
    // t07 is overwritten only after out3 has consumed its old value, so the two uses of t07 see
    // different contents.
    t07 = in0 | t07;
    out0[0] = out0[0] ^ t07;
    out1[0] = t05 ^ t04;
  }

  /**
   * Inverse of sBox3, applied by decryptBlock for rounds 28, 20, 12 and 4, before round keys 27,
   * 19, 11 and 3 are removed. out3 first serves as scratch for in0 ^ t03 while out1 is built, and
   * is then recomputed from out2, so out1 must be finished before out3 gets its final value.
   */
  static final void sBox3Inv(int in0, int in1, int in2, int in3, int[] out0,
                             int[] out1, int[] out2, int[] out3) {
    int t01 = 0;
    int t02 = 0;
    int t03 = 0;
    int t05 = 0;
    out0[0] = 0;
    out1[0] = 0;
    out2[0] = 0;
    out3[0] = 0;
    t01 = in2 | in3;
    t02 = in0 | in3;
    t03 = in2 ^ t02;
    t05 = in0 ^ in3;
    // out2 needs only inputs and temporaries, so it is completed first; out3 reads it at the end.
    out2[0] = in1 ^ t02;
    out2[0] = out2[0] & t03;
    out2[0] = out2[0] ^ t05;
    out0[0] = in1 & t01;
    out0[0] = out0[0] ^ t03;
    out1[0] = out0[0] | t05;
    out3[0] = in0 ^ t03;
    out1[0] = out1[0] & out3[0];
    out1[0] = out1[0] ^ in1;
    out3[0] = out2[0] & in0;
    out3[0] = out3[0] | in1;
    // t01 is updated only now, after out0 has used its original value in1 & t01.
    t01 = t01 ^ t05;
    out3[0] = out3[0] ^ t01;
  }

  /**
   * Fifth substitution, used by encryptBlock in rounds 5, 13, 21 and 29 and by expandKey for round
   * keys 7, 15, 23 and 31. out0 first serves as scratch for in0 & t05, which is folded into out1.
   * Only after that does out0 get its own value, which is inverted at the end.
   */
  static final void sBox4(int in0, int in1, int in2, int in3, int[] out0,
                          int[] out1, int[] out2, int[] out3) {
    int t03 = 0;
    int t04 = 0;
    int t05 = 0;
    int t06 = 0;
    int t08 = 0;
    int t11 = 0;
    out0[0] = 0;
    out1[0] = 0;
    out2[0] = 0;
    out3[0] = 0;
    t03 = in1 | in2;
    t03 = in0 ^ t03;
    t04 = in1 ^ in3;
    t05 = in3 | t03;
    t06 = in0 | in1;
    t06 = in3 & t06;
    // out3 is final here and feeds t08, which out2 and out1 then use.
    out3[0] = t03 ^ t06;
    t08 = t04 & out3[0];
    t11 = in1 & in2;
    out2[0] = t11 | t03;
    out2[0] = out2[0] ^ t08;
    out1[0] = t04 ^ t08;
    out1[0] = out1[0] | t11;
    out0[0] = in0 & t05;
    out1[0] = out1[0] ^ out0[0];
    out0[0] = in2 ^ t06;
    // t08 is recomputed from t05 after its earlier value has been used by out2 and out1.
    t08 = t04 & t05;
    out0[0] = t08 ^ out0[0];
    out0[0] = ~out0[0];
  }

  /**
   * Inverse of sBox4, applied by decryptBlock for rounds 29, 21, 13 and 5, before round keys 28,
   * 20, 12 and 4 are removed. t09 combines the finished out1 with NOT t03 and feeds both out2 and
   * out0, so out1 is computed first.
   */
  static final void sBox4Inv(int in0, int in1, int in2, int in3, int[] out0,
                             int[] out1, int[] out2, int[] out3) {
    int t01 = 0;
    int t03 = 0;
    int t04 = 0;
    int t07 = 0;
    int t09 = 0;
    out0[0] = 0;
    out1[0] = 0;
    out2[0] = 0;
    out3[0] = 0;
    t01 = in1 | in3;
    t03 = in0 & t01;
    t04 = in2 | in3;
    t04 = in1 ^ t04;
    t07 = in0 & t04;
    out1[0] = in2 ^ in3;
    out1[0] = out1[0] ^ t07;
    // t09 starts as the complement of t03 and is then ORed with out1, which is already final.
    t09 = ~t03;
    t09 = out1[0] | t09;
    // out3 needs only t03, in3 and t04, so its position among the outputs is free.
    out3[0] = t03 ^ in3;
    out3[0] = out3[0] ^ t04;
    out2[0] = in0 ^ t07;
    out2[0] = out2[0] | in2;
    out2[0] = out2[0] ^ t01;
    out2[0] = out2[0] ^ t09;
    out0[0] = in0 ^ t04;
    out0[0] = out0[0] ^ t09;
  }

  /**
   * Sixth substitution, used by encryptBlock in rounds 6, 14, 22 and 30 and by expandKey for round
   * keys 6, 14, 22 and 30. out0 is finished first, and out2, out3 and out1 all read it.
   */
  static final void sBox5(int in0, int in1, int in2, int in3, int[] out0,
                          int[] out1, int[] out2, int[] out3) {
    int t01 = 0;
    int t03 = 0;
    int t05 = 0;
    int t07 = 0;
    int t08 = 0;
    out0[0] = 0;
    out1[0] = 0;
    out2[0] = 0;
    out3[0] = 0;
    t01 = in1 ^ in3;
    t03 = in0 & t01;
    t05 = in1 | in3;
    // XOR associates freely, so t05 = t03 XOR in2 XOR (in1 | in3); out0 is its complement.
    t05 = t03 ^ in2 ^ t05;
    out0[0] = ~t05;
    t07 = in0 ^ t01;
    t08 = in3 | out0[0];
    out2[0] = in3 ^ t08;
    out2[0] = out2[0] | t07;
    // out3 is used as scratch for in1 | t05 and folded into out2, then rebuilt from out0 and t03.
    out3[0] = in1 | t05;
    out2[0] = out2[0] ^ out3[0];
    out1[0] = t07 ^ t08;
    out3[0] = out0[0] | t03;
    out3[0] = out3[0] ^ t01;
    // t07 is widened by in1 only after out1 has used its earlier value in0 ^ t01.
    t07 = in1 | t07;
    out3[0] = out3[0] ^ t07;
  }

  /**
   * Inverse of sBox5, applied by decryptBlock for rounds 30, 22, 14 and 6, before round keys 29,
   * 21, 13 and 5 are removed. out0 is built first and is then read by out1, out3 and out2.
   */
  static final void sBox5Inv(int in0, int in1, int in2, int in3, int[] out0,
                             int[] out1, int[] out2, int[] out3) {
    int t01 = 0;
    int t02 = 0;
    out0[0] = 0;
    out1[0] = 0;
    out2[0] = 0;
    out3[0] = 0;
    t01 = in0 & in3;
    t02 = in2 ^ t01;
    out0[0] = in1 & t02;
    out0[0] = in0 ^ out0[0];
    out0[0] = in3 ^ out0[0];
    out1[0] = in0 & in2;
    out1[0] = in1 | out1[0];
    out1[0] = out0[0] ^ out1[0];
    out1[0] = t01 ^ out1[0];
    out3[0] = out0[0] & in0;
    // The NOT applies to in1 only, giving (NOT in1) OR (out0 & in0).
    out3[0] = ~in1 | out3[0];
    out3[0] = out3[0] ^ t02;
    out2[0] = out1[0] | out0[0];
    // t01 is reused only after out0 and out1 have consumed its first value, in0 & in3.
    t01 = in1 ^ in3;
    t01 = t01 ^ t02;
    out2[0] = t01 ^ out2[0];
  }

  /**
   * Seventh substitution, used by encryptBlock in rounds 7, 15, 23 and 31 and by expandKey for
   * round keys 5, 13, 21 and 29. out1 is finished first because out3 and out0 both read it.
   */
  static final void sBox6(int in0, int in1, int in2, int in3, int[] out0,
                          int[] out1, int[] out2, int[] out3) {
    int t03 = 0;
    int t07 = 0;
    out0[0] = 0;
    out1[0] = 0;
    out2[0] = 0;
    out3[0] = 0;
    t03 = in0 ^ in3;
    out1[0] = in0 & in3;
    out1[0] = out1[0] ^ in1;
    out1[0] = out1[0] ^ in2;
    out1[0] = ~out1[0];
    t07 = in1 | in2;
    t07 = t03 & t07;
    out2[0] = in0 | in2;
    out2[0] = out2[0] ^ t07;
    // out3 is scratch for out1 & in1, folded into out2 before out3 is given its own value from in1
    // | in3.
    out3[0] = out1[0] & in1;
    out2[0] = out2[0] ^ out3[0];
    out2[0] = ~out2[0];
    out3[0] = in1 | in3;
    out3[0] = out3[0] ^ in2;
    out3[0] = out3[0] ^ t07;
    // out0 reads the final out1 and out2, so it comes last.
    out0[0] = out1[0] & t03;
    out0[0] = out0[0] ^ out2[0];
    out0[0] = out0[0] ^ in1;
    out0[0] = out0[0] ^ in0;
  }

  /**
   * Inverse of sBox6, applied by decryptBlock for rounds 31, 23, 15 and 7, before round keys 30,
   * 22, 14 and 6 are removed. out0 must be final before out2, which reads it in its last step.
   */
  static final void sBox6Inv(int in0, int in1, int in2, int in3, int[] out0,
                             int[] out1, int[] out2, int[] out3) {
    int t01 = 0;
    int t02 = 0;
    int t05 = 0;
    int t07 = 0;
    out0[0] = 0;
    out1[0] = 0;
    out2[0] = 0;
    out3[0] = 0;
    t01 = in0 ^ in2;
    // t02 holds NOT in2 and is used three times, in t07, out1 and out2.
    t02 = ~in2;
    t05 = in1 & t01;
    t05 = in3 | t05;
    t07 = in1 | t02;
    t07 = in0 & t07;
    out1[0] = in0 | t02;
    out1[0] = in1 ^ out1[0];
    out1[0] = in3 ^ out1[0];
    out0[0] = t07 ^ t05;
    out0[0] = ~out0[0];
    out3[0] = t01 & t05;
    out3[0] = out3[0] ^ out1[0];
    out3[0] = out3[0] ^ in0;
    out3[0] = out3[0] ^ t07;
    out2[0] = in3 | t02;
    out2[0] = t01 ^ out2[0];
    // t07 is replaced only after out0 and out3 have used its first value.
    t07 = out0[0] & in1;
    out2[0] = out2[0] ^ t07;
  }

  /**
   * Eighth substitution, used by encryptBlock in rounds 8, 16, 24 and 32 and by expandKey for
   * round keys 4, 12, 20 and 28. In round 32 of encryptBlock its output is XORed with key row 32
   * instead of going through the linear mix.
   */
  static final void sBox7(int in0, int in1, int in2, int in3, int[] out0,
                          int[] out1, int[] out2, int[] out3) {
    int t01 = 0;
    int t02 = 0;
    int t04 = 0;
    int t05 = 0;
    out0[0] = 0;
    out1[0] = 0;
    out2[0] = 0;
    out3[0] = 0;
    t01 = in0 & in2;
    t02 = ~in3;
    t04 = in1 | t01;
    t05 = in0 & in1;
    // The ~in3 stored in t02 is masked with in0 here, and later ORed into out0.
    out3[0] = in0 & t02;
    out3[0] = in2 ^ out3[0];
    out3[0] = t04 ^ out3[0];
    out1[0] = in3 | t05;
    out1[0] = in0 ^ out1[0];
    // out2 is scratch for out3 | in2, folded into out1. Its final value comes later, from out1 and
    // in1.
    out2[0] = out3[0] | in2;
    out1[0] = out1[0] ^ out2[0];
    out0[0] = out1[0] ^ t01;
    out0[0] = out0[0] | t02;
    out0[0] = out0[0] ^ in2;
    out0[0] = out0[0] ^ t05;
    out2[0] = out1[0] ^ in1;
    // t04 is narrowed by out3 only after out3 is final; its earlier value, in1 | t01, was used
    // when out3 was built.
    t04 = out3[0] & t04;
    out2[0] = out2[0] | t04;
    out2[0] = out2[0] ^ in0;
  }

  /**
   * Inverse of sBox7. decryptBlock applies it first, right after removing key row 32, and again
   * for rounds 24, 16 and 8. The four output arrays must be distinct because out3 and out1 are
   * read back.
   */
  static final void sBox7Inv(int in0, int in1, int in2, int in3, int[] out0,
                             int[] out1, int[] out2, int[] out3) {
    int t01 = 0;
    int t04 = 0;
    int t06 = 0;
    out0[0] = 0;
    out1[0] = 0;
    out2[0] = 0;
    out3[0] = 0;
    t01 = in0 & in1;
    t04 = in0 | in1;
    t04 = in3 & t04;
    out3[0] = in2 | t01;
    out3[0] = out3[0] ^ t04;
    t06 = in1 ^ t04;
    // out1 becomes in0 ^ (NOT(out3 ^ in3) | t06), so out3 must be final before it.
    out1[0] = out3[0] ^ in3;
    out1[0] = ~out1[0];
    out1[0] = out1[0] | t06;
    out1[0] = in0 ^ out1[0];
    out0[0] = out1[0] | in3;
    out0[0] = out0[0] ^ in2;
    out0[0] = out0[0] ^ t06;
    out2[0] = in1 ^ in3;
    out2[0] = out2[0] | t01;
    // t04 is reused for (in0 | in3) & in2 once out3 and t06 no longer need its old value.
    t04 = in0 | in3;
    t04 = t04 & in2;
    out2[0] = out2[0] ^ t04;
  }

  /**
   * Fills ExpandedKey rows 0 to 32, four ints each, so the caller must allocate at least 33 rows
   * of at least 4 ints. The steps are: pad the key to 32 bytes, pack the bytes into 8
   * little-endian words, stretch those into 132 more words, and pass each group of four through a
   * substitution function. A null key behaves like an empty one, and bytes beyond 32 are ignored.
   */
  public static final void expandKey(byte[] Key, int[][] ExpandedKey) {
    int Index = 0;
    int Size = 0;
    int k0 = 0;
    int k1 = 0;
    int k2 = 0;
    int k3 = 0;
    // PreKey[0..7] hold the padded key and PreKey[8..139] the 132 derived words, exactly 33 groups
    // of four, one group per round key.
    int[] PreKey = new int[140];
    // New Java arrays start as zeros, so positions the key does not reach begin at zero.
    byte[] ExpKey = new byte[32];
    // A null key gives Size 0 and so the same table as an empty array.
    if (Key != null) {
      Size = Key.length;
    } else {
      Size = 0;
    }
    // Only the first 32 bytes count. A 40-byte key is cut to Size 32, so two keys that differ only
    // after byte 31 expand to the same table.
    if (Size > 32) {
      Size = 32;
    }
    // Skipped for Size 0, so a null Key is never passed on as a source.
    if (Size > 0) {
      SBUtils.sbMove(Key, 0, ExpKey, 0, Size);
    }
    // short keys are padded with a single 1 bit followed by zeros
    if (Size < 32) {
      // The pad byte sits directly after the key: Size 16 puts 0x01 at ExpKey[16], while a full
      // 32-byte key gets no pad at all.
      ExpKey[Size] = 0x01;
    }
    // For Size 31 the pad byte already fills the last position, so there is nothing to zero.
    // Otherwise 32 - Size - 1 bytes remain after the pad, for example 15 for Size 16.
    if (Size < 31) {
      SBUtils.fillChar(ExpKey, 32 - Size - 1, (byte) 0, Size + 1);
    }
    // Bytes are packed little-endian, with ExpKey[0] as the low byte, so bytes 01 02 03 04 give
    // PreKey[0] = 0x04030201. The & 0xFF keeps a negative byte from sign-extending over the higher
    // bytes: (byte)0x80 would otherwise widen to 0xFFFFFF80.
    PreKey[0] =
        ((ExpKey[1] & 0xFF) & 0xFF) << 8 | (ExpKey[0] & 0xFF) & 0xFF |
        ((ExpKey[2] & 0xFF) & 0xFF) << 16 | ((ExpKey[3] & 0xFF) & 0xFF) << 24;
    PreKey[1] =
        ((ExpKey[5] & 0xFF) & 0xFF) << 8 | (ExpKey[4] & 0xFF) & 0xFF |
        ((ExpKey[6] & 0xFF) & 0xFF) << 16 | ((ExpKey[7] & 0xFF) & 0xFF) << 24;
    PreKey[2] =
        ((ExpKey[9] & 0xFF) & 0xFF) << 8 | (ExpKey[8] & 0xFF) & 0xFF |
        ((ExpKey[10] & 0xFF) & 0xFF) << 16 | ((ExpKey[11] & 0xFF) & 0xFF) << 24;
    PreKey[3] =
        ((ExpKey[13] & 0xFF) & 0xFF) << 8 | (ExpKey[12] & 0xFF) & 0xFF |
        ((ExpKey[14] & 0xFF) & 0xFF) << 16 | ((ExpKey[15] & 0xFF) & 0xFF) << 24;
    // Bytes 16..19 form PreKey[4]. With a 16-byte key, the pad byte at ExpKey[16] makes PreKey[4]
    // = 0x00000001, and PreKey[5..7] stay zero.
    PreKey[4] =
        ((ExpKey[17] & 0xFF) & 0xFF) << 8 | (ExpKey[16] & 0xFF) & 0xFF |
        ((ExpKey[18] & 0xFF) & 0xFF) << 16 | ((ExpKey[19] & 0xFF) & 0xFF) << 24;
    PreKey[5] =
        ((ExpKey[21] & 0xFF) & 0xFF) << 8 | (ExpKey[20] & 0xFF) & 0xFF |
        ((ExpKey[22] & 0xFF) & 0xFF) << 16 | ((ExpKey[23] & 0xFF) & 0xFF) << 24;
    PreKey[6] =
        ((ExpKey[25] & 0xFF) & 0xFF) << 8 | (ExpKey[24] & 0xFF) & 0xFF |
        ((ExpKey[26] & 0xFF) & 0xFF) << 16 | ((ExpKey[27] & 0xFF) & 0xFF) << 24;
    PreKey[7] =
        ((ExpKey[29] & 0xFF) & 0xFF) << 8 | (ExpKey[28] & 0xFF) & 0xFF |
        ((ExpKey[30] & 0xFF) & 0xFF) << 16 | ((ExpKey[31] & 0xFF) & 0xFF) << 24;
    // prekey words: w[i] = (w[i-8] ^ w[i-5] ^ w[i-3] ^ w[i-1] ^ PHI ^ (i-8)) <<< 11
    Index = 8;
    // Each new word XORs the words 8, 5, 3 and 1 places back, PHI and the counter. For Index 8
    // that is PreKey[0]^PreKey[3]^PreKey[5]^PreKey[7]^PHI^0, and for Index 139 it is words 131,
    // 134, 136 and 138 with counter 131. The do-while runs 132 times, Index 8 through 139, and
    // reads only words written earlier.
    do {
      PreKey[Index] = PreKey[Index - 8] ^ PreKey[Index - 5] ^
          PreKey[Index - 3] ^ PreKey[Index - 1] ^ PHI ^ (Index - 8);
      // Shift binds tighter than |, and >>> shifts in zeros, so this is a true left rotation by
      // 11. Bit 20 (0x00100000) moves to bit 31 (0x80000000), and bit 21 (0x00200000) wraps round
      // to 0x00000001.
      PreKey[Index] = PreKey[Index] << 11 | PreKey[Index] >>> 21;
      Index++;
    }
    while (Index <= 139);
    // Round key 0 comes from PreKey[8..11] through sBox3. Every later round key k takes
    // PreKey[8+4k .. 11+4k] and substitution number (3 - k) mod 8, so the numbers step down 3, 2,
    // 1, 0, 7, 6, 5, 4 and repeat.
    k0 = PreKey[8];
    k1 = PreKey[8 + 1];
    k2 = PreKey[8 + 2];
    k3 = PreKey[8 + 3];
    // The substitution functions return results through element 0 of these arrays, because a Java
    // method cannot return four ints through its parameters.
    int[] out0 = new int[1];
    int[] out1 = new int[1];
    int[] out2 = new int[1];
    int[] out3 = new int[1];
    sBox3(k0, k1, k2, k3, out0, out1, out2, out3);
    // Rows are written in order from 0 to 32. If ExpandedKey has too few rows, an
    // ArrayIndexOutOfBoundsException is thrown partway, with the earlier rows already written.
    ExpandedKey[0][0] = out0[0];
    ExpandedKey[0][1] = out1[0];
    ExpandedKey[0][2] = out2[0];
    ExpandedKey[0][3] = out3[0];
    k0 = PreKey[12];
    k1 = PreKey[12 + 1];
    k2 = PreKey[12 + 2];
    k3 = PreKey[12 + 3];
    int[] out4 = new int[1];
    int[] out5 = new int[1];
    int[] out6 = new int[1];
    int[] out7 = new int[1];
    // Round key 1, from PreKey[12..15], uses sBox2 because (3 - 1) mod 8 = 2.
    sBox2(k0, k1, k2, k3, out4, out5, out6, out7);
    ExpandedKey[1][0] = out4[0];
    ExpandedKey[1][1] = out5[0];
    ExpandedKey[1][2] = out6[0];
    ExpandedKey[1][3] = out7[0];
    k0 = PreKey[16];
    k1 = PreKey[16 + 1];
    k2 = PreKey[16 + 2];
    k3 = PreKey[16 + 3];
    int[] out8 = new int[1];
    int[] out9 = new int[1];
    int[] out10 = new int[1];
    int[] out11 = new int[1];
    sBox1(k0, k1, k2, k3, out8, out9, out10, out11);
    ExpandedKey[2][0] = out8[0];
    ExpandedKey[2][1] = out9[0];
    ExpandedKey[2][2] = out10[0];
    ExpandedKey[2][3] = out11[0];
    k0 = PreKey[20];
    k1 = PreKey[20 + 1];
    k2 = PreKey[20 + 2];
    k3 = PreKey[20 + 3];
    int[] out12 = new int[1];
    int[] out13 = new int[1];
    int[] out14 = new int[1];
    int[] out15 = new int[1];
    // Round key 3 reaches sBox0; the next round key wraps round to sBox7.
    sBox0(k0, k1, k2, k3, out12, out13, out14, out15);
    ExpandedKey[3][0] = out12[0];
    ExpandedKey[3][1] = out13[0];
    ExpandedKey[3][2] = out14[0];
    ExpandedKey[3][3] = out15[0];
    k0 = PreKey[24];
    k1 = PreKey[24 + 1];
    k2 = PreKey[24 + 2];
    k3 = PreKey[24 + 3];
    int[] out16 = new int[1];
    int[] out17 = new int[1];
    int[] out18 = new int[1];
    int[] out19 = new int[1];
    // Since (3 - 4) mod 8 = 7, round key 4 uses sBox7, on PreKey[24..27].
    sBox7(k0, k1, k2, k3, out16, out17, out18, out19);
    ExpandedKey[4][0] = out16[0];
    ExpandedKey[4][1] = out17[0];
    ExpandedKey[4][2] = out18[0];
    ExpandedKey[4][3] = out19[0];
    k0 = PreKey[28];
    k1 = PreKey[28 + 1];
    k2 = PreKey[28 + 2];
    k3 = PreKey[28 + 3];
    int[] out20 = new int[1];
    int[] out21 = new int[1];
    int[] out22 = new int[1];
    int[] out23 = new int[1];
    sBox6(k0, k1, k2, k3, out20, out21, out22, out23);
    ExpandedKey[5][0] = out20[0];
    ExpandedKey[5][1] = out21[0];
    ExpandedKey[5][2] = out22[0];
    ExpandedKey[5][3] = out23[0];
    k0 = PreKey[32];
    k1 = PreKey[32 + 1];
    k2 = PreKey[32 + 2];
    k3 = PreKey[32 + 3];
    int[] out24 = new int[1];
    int[] out25 = new int[1];
    int[] out26 = new int[1];
    int[] out27 = new int[1];
    sBox5(k0, k1, k2, k3, out24, out25, out26, out27);
    ExpandedKey[6][0] = out24[0];
    ExpandedKey[6][1] = out25[0];
    ExpandedKey[6][2] = out26[0];
    ExpandedKey[6][3] = out27[0];
    k0 = PreKey[36];
    k1 = PreKey[36 + 1];
    k2 = PreKey[36 + 2];
    k3 = PreKey[36 + 3];
    int[] out28 = new int[1];
    int[] out29 = new int[1];
    int[] out30 = new int[1];
    int[] out31 = new int[1];
    sBox4(k0, k1, k2, k3, out28, out29, out30, out31);
    ExpandedKey[7][0] = out28[0];
    ExpandedKey[7][1] = out29[0];
    ExpandedKey[7][2] = out30[0];
    ExpandedKey[7][3] = out31[0];
    k0 = PreKey[40];
    k1 = PreKey[40 + 1];
    k2 = PreKey[40 + 2];
    k3 = PreKey[40 + 3];
    int[] out32 = new int[1];
    int[] out33 = new int[1];
    int[] out34 = new int[1];
    int[] out35 = new int[1];
    // Round key 8 starts the second pass of the cycle with sBox3 again, because 8 is a multiple of
    // 8.
    sBox3(k0, k1, k2, k3, out32, out33, out34, out35);
    ExpandedKey[8][0] = out32[0];
    ExpandedKey[8][1] = out33[0];
    ExpandedKey[8][2] = out34[0];
    ExpandedKey[8][3] = out35[0];
    k0 = PreKey[44];
    k1 = PreKey[44 + 1];
    k2 = PreKey[44 + 2];
    k3 = PreKey[44 + 3];
    int[] out36 = new int[1];
    int[] out37 = new int[1];
    int[] out38 = new int[1];
    int[] out39 = new int[1];
    sBox2(k0, k1, k2, k3, out36, out37, out38, out39);
    ExpandedKey[9][0] = out36[0];
    ExpandedKey[9][1] = out37[0];
    ExpandedKey[9][2] = out38[0];
    ExpandedKey[9][3] = out39[0];
    k0 = PreKey[48];
    k1 = PreKey[48 + 1];
    k2 = PreKey[48 + 2];
    k3 = PreKey[48 + 3];
    int[] out40 = new int[1];
    int[] out41 = new int[1];
    int[] out42 = new int[1];
    int[] out43 = new int[1];
    sBox1(k0, k1, k2, k3, out40, out41, out42, out43);
    ExpandedKey[10][0] = out40[0];
    ExpandedKey[10][1] = out41[0];
    ExpandedKey[10][2] = out42[0];
    ExpandedKey[10][3] = out43[0];
    k0 = PreKey[52];
    k1 = PreKey[52 + 1];
    k2 = PreKey[52 + 2];
    k3 = PreKey[52 + 3];
    int[] out44 = new int[1];
    int[] out45 = new int[1];
    int[] out46 = new int[1];
    int[] out47 = new int[1];
    sBox0(k0, k1, k2, k3, out44, out45, out46, out47);
    ExpandedKey[11][0] = out44[0];
    ExpandedKey[11][1] = out45[0];
    ExpandedKey[11][2] = out46[0];
    ExpandedKey[11][3] = out47[0];
    k0 = PreKey[56];
    k1 = PreKey[56 + 1];
    k2 = PreKey[56 + 2];
    k3 = PreKey[56 + 3];
    int[] out48 = new int[1];
    int[] out49 = new int[1];
    int[] out50 = new int[1];
    int[] out51 = new int[1];
    sBox7(k0, k1, k2, k3, out48, out49, out50, out51);
    ExpandedKey[12][0] = out48[0];
    ExpandedKey[12][1] = out49[0];
    ExpandedKey[12][2] = out50[0];
    ExpandedKey[12][3] = out51[0];
    k0 = PreKey[60];
    k1 = PreKey[60 + 1];
    k2 = PreKey[60 + 2];
    k3 = PreKey[60 + 3];
    int[] out52 = new int[1];
    int[] out53 = new int[1];
    int[] out54 = new int[1];
    int[] out55 = new int[1];
    sBox6(k0, k1, k2, k3, out52, out53, out54, out55);
    ExpandedKey[13][0] = out52[0];
    ExpandedKey[13][1] = out53[0];
    ExpandedKey[13][2] = out54[0];
    ExpandedKey[13][3] = out55[0];
    k0 = PreKey[64];
    k1 = PreKey[64 + 1];
    k2 = PreKey[64 + 2];
    k3 = PreKey[64 + 3];
    int[] out56 = new int[1];
    int[] out57 = new int[1];
    int[] out58 = new int[1];
    int[] out59 = new int[1];
    sBox5(k0, k1, k2, k3, out56, out57, out58, out59);
    ExpandedKey[14][0] = out56[0];
    ExpandedKey[14][1] = out57[0];
    ExpandedKey[14][2] = out58[0];
    ExpandedKey[14][3] = out59[0];
    k0 = PreKey[68];
    k1 = PreKey[68 + 1];
    k2 = PreKey[68 + 2];
    k3 = PreKey[68 + 3];
    int[] out60 = new int[1];
    int[] out61 = new int[1];
    int[] out62 = new int[1];
    int[] out63 = new int[1];
    sBox4(k0, k1, k2, k3, out60, out61, out62, out63);
    ExpandedKey[15][0] = out60[0];
    ExpandedKey[15][1] = out61[0];
    ExpandedKey[15][2] = out62[0];
    ExpandedKey[15][3] = out63[0];
    k0 = PreKey[72];
    k1 = PreKey[72 + 1];
    k2 = PreKey[72 + 2];
    k3 = PreKey[72 + 3];
    int[] out64 = new int[1];
    int[] out65 = new int[1];
    int[] out66 = new int[1];
    int[] out67 = new int[1];
    // Round key 16, from PreKey[72..75], begins the third pass with sBox3.
    sBox3(k0, k1, k2, k3, out64, out65, out66, out67);
    ExpandedKey[16][0] = out64[0];
    ExpandedKey[16][1] = out65[0];
    ExpandedKey[16][2] = out66[0];
    ExpandedKey[16][3] = out67[0];
    k0 = PreKey[76];
    k1 = PreKey[76 + 1];
    k2 = PreKey[76 + 2];
    k3 = PreKey[76 + 3];
    int[] out68 = new int[1];
    int[] out69 = new int[1];
    int[] out70 = new int[1];
    int[] out71 = new int[1];
    sBox2(k0, k1, k2, k3, out68, out69, out70, out71);
    ExpandedKey[17][0] = out68[0];
    ExpandedKey[17][1] = out69[0];
    ExpandedKey[17][2] = out70[0];
    ExpandedKey[17][3] = out71[0];
    k0 = PreKey[80];
    k1 = PreKey[80 + 1];
    k2 = PreKey[80 + 2];
    k3 = PreKey[80 + 3];
    int[] out72 = new int[1];
    int[] out73 = new int[1];
    int[] out74 = new int[1];
    int[] out75 = new int[1];
    sBox1(k0, k1, k2, k3, out72, out73, out74, out75);
    ExpandedKey[18][0] = out72[0];
    ExpandedKey[18][1] = out73[0];
    ExpandedKey[18][2] = out74[0];
    ExpandedKey[18][3] = out75[0];
    k0 = PreKey[84];
    k1 = PreKey[84 + 1];
    k2 = PreKey[84 + 2];
    k3 = PreKey[84 + 3];
    int[] out76 = new int[1];
    int[] out77 = new int[1];
    int[] out78 = new int[1];
    int[] out79 = new int[1];
    sBox0(k0, k1, k2, k3, out76, out77, out78, out79);
    ExpandedKey[19][0] = out76[0];
    ExpandedKey[19][1] = out77[0];
    ExpandedKey[19][2] = out78[0];
    ExpandedKey[19][3] = out79[0];
    k0 = PreKey[88];
    k1 = PreKey[88 + 1];
    k2 = PreKey[88 + 2];
    k3 = PreKey[88 + 3];
    int[] out80 = new int[1];
    int[] out81 = new int[1];
    int[] out82 = new int[1];
    int[] out83 = new int[1];
    sBox7(k0, k1, k2, k3, out80, out81, out82, out83);
    ExpandedKey[20][0] = out80[0];
    ExpandedKey[20][1] = out81[0];
    ExpandedKey[20][2] = out82[0];
    ExpandedKey[20][3] = out83[0];
    k0 = PreKey[92];
    k1 = PreKey[92 + 1];
    k2 = PreKey[92 + 2];
    k3 = PreKey[92 + 3];
    int[] out84 = new int[1];
    int[] out85 = new int[1];
    int[] out86 = new int[1];
    int[] out87 = new int[1];
    sBox6(k0, k1, k2, k3, out84, out85, out86, out87);
    ExpandedKey[21][0] = out84[0];
    ExpandedKey[21][1] = out85[0];
    ExpandedKey[21][2] = out86[0];
    ExpandedKey[21][3] = out87[0];
    k0 = PreKey[96];
    k1 = PreKey[96 + 1];
    k2 = PreKey[96 + 2];
    k3 = PreKey[96 + 3];
    int[] out88 = new int[1];
    int[] out89 = new int[1];
    int[] out90 = new int[1];
    int[] out91 = new int[1];
    sBox5(k0, k1, k2, k3, out88, out89, out90, out91);
    ExpandedKey[22][0] = out88[0];
    ExpandedKey[22][1] = out89[0];
    ExpandedKey[22][2] = out90[0];
    ExpandedKey[22][3] = out91[0];
    k0 = PreKey[100];
    k1 = PreKey[100 + 1];
    k2 = PreKey[100 + 2];
    k3 = PreKey[100 + 3];
    int[] out92 = new int[1];
    int[] out93 = new int[1];
    int[] out94 = new int[1];
    int[] out95 = new int[1];
    sBox4(k0, k1, k2, k3, out92, out93, out94, out95);
    ExpandedKey[23][0] = out92[0];
    ExpandedKey[23][1] = out93[0];
    ExpandedKey[23][2] = out94[0];
    ExpandedKey[23][3] = out95[0];
    k0 = PreKey[104];
    k1 = PreKey[104 + 1];
    k2 = PreKey[104 + 2];
    k3 = PreKey[104 + 3];
    int[] out96 = new int[1];
    int[] out97 = new int[1];
    int[] out98 = new int[1];
    int[] out99 = new int[1];
    // Round key 24, from PreKey[104..107], begins the fourth pass.
    sBox3(k0, k1, k2, k3, out96, out97, out98, out99);
    ExpandedKey[24][0] = out96[0];
    ExpandedKey[24][1] = out97[0];
    ExpandedKey[24][2] = out98[0];
    ExpandedKey[24][3] = out99[0];
    k0 = PreKey[108];
    k1 = PreKey[108 + 1];
    k2 = PreKey[108 + 2];
    k3 = PreKey[108 + 3];
    int[] out100 = new int[1];
    int[] out101 = new int[1];
    int[] out102 = new int[1];
    int[] out103 = new int[1];
    sBox2(k0, k1, k2, k3, out100, out101, out102, out103);
    ExpandedKey[25][0] = out100[0];
    ExpandedKey[25][1] = out101[0];
    ExpandedKey[25][2] = out102[0];
    ExpandedKey[25][3] = out103[0];
    k0 = PreKey[112];
    k1 = PreKey[112 + 1];
    k2 = PreKey[112 + 2];
    k3 = PreKey[112 + 3];
    int[] out104 = new int[1];
    int[] out105 = new int[1];
    int[] out106 = new int[1];
    int[] out107 = new int[1];
    sBox1(k0, k1, k2, k3, out104, out105, out106, out107);
    ExpandedKey[26][0] = out104[0];
    ExpandedKey[26][1] = out105[0];
    ExpandedKey[26][2] = out106[0];
    ExpandedKey[26][3] = out107[0];
    k0 = PreKey[116];
    k1 = PreKey[116 + 1];
    k2 = PreKey[116 + 2];
    k3 = PreKey[116 + 3];
    int[] out108 = new int[1];
    int[] out109 = new int[1];
    int[] out110 = new int[1];
    int[] out111 = new int[1];
    sBox0(k0, k1, k2, k3, out108, out109, out110, out111);
    ExpandedKey[27][0] = out108[0];
    ExpandedKey[27][1] = out109[0];
    ExpandedKey[27][2] = out110[0];
    ExpandedKey[27][3] = out111[0];
    k0 = PreKey[120];
    k1 = PreKey[120 + 1];
    k2 = PreKey[120 + 2];
    k3 = PreKey[120 + 3];
    int[] out112 = new int[1];
    int[] out113 = new int[1];
    int[] out114 = new int[1];
    int[] out115 = new int[1];
    sBox7(k0, k1, k2, k3, out112, out113, out114, out115);
    ExpandedKey[28][0] = out112[0];
    ExpandedKey[28][1] = out113[0];
    ExpandedKey[28][2] = out114[0];
    ExpandedKey[28][3] = out115[0];
    k0 = PreKey[124];
    k1 = PreKey[124 + 1];
    k2 = PreKey[124 + 2];
    k3 = PreKey[124 + 3];
    int[] out116 = new int[1];
    int[] out117 = new int[1];
    int[] out118 = new int[1];
    int[] out119 = new int[1];
    sBox6(k0, k1, k2, k3, out116, out117, out118, out119);
    ExpandedKey[29][0] = out116[0];
    ExpandedKey[29][1] = out117[0];
    ExpandedKey[29][2] = out118[0];
    ExpandedKey[29][3] = out119[0];
    k0 = PreKey[128];
    k1 = PreKey[128 + 1];
    k2 = PreKey[128 + 2];
    k3 = PreKey[128 + 3];
    int[] out120 = new int[1];
    int[] out121 = new int[1];
    int[] out122 = new int[1];
    int[] out123 = new int[1];
    sBox5(k0, k1, k2, k3, out120, out121, out122, out123);
    ExpandedKey[30][0] = out120[0];
    ExpandedKey[30][1] = out121[0];
    ExpandedKey[30][2] = out122[0];
    ExpandedKey[30][3] = out123[0];
    k0 = PreKey[132];
    k1 = PreKey[132 + 1];
    k2 = PreKey[132 + 2];
    k3 = PreKey[132 + 3];
    int[] out124 = new int[1];
    int[] out125 = new int[1];
    int[] out126 = new int[1];
    int[] out127 = new int[1];
    sBox4(k0, k1, k2, k3, out124, out125, out126, out127);
    ExpandedKey[31][0] = out124[0];
    ExpandedKey[31][1] = out125[0];
    ExpandedKey[31][2] = out126[0];
    ExpandedKey[31][3] = out127[0];
    // The last round key, 32, reads the final prekey words 136..139. decryptBlock XORs this row in
    // first, and encryptBlock XORs it in last.
    k0 = PreKey[136];
    k1 = PreKey[136 + 1];
    k2 = PreKey[136 + 2];
    k3 = PreKey[136 + 3];
    int[] out128 = new int[1];
    int[] out129 = new int[1];
    int[] out130 = new int[1];
    int[] out131 = new int[1];
    sBox3(k0, k1, k2, k3, out128, out129, out130, out131);
    ExpandedKey[32][0] = out128[0];
    ExpandedKey[32][1] = out129[0];
    ExpandedKey[32][2] = out130[0];
    ExpandedKey[32][3] = out131[0];
  }

  /**
   * Encrypts one block in place. The four words are read from element 0 of block0..block3, and the
   * result overwrites them. The four arrays must be distinct, because all inputs are read before
   * any output is written. ExpandedKey must come from expandKey; each of rows 0 to 32 is used
   * once. Rounds 1 to 31 apply a key XOR, substitution function number (round - 1) mod 8, and the
   * linear mix. Round 32 ends with the XOR of row 32 in place of the mix.
   */
  public static final void encryptBlock(int[] block0, int[] block1,
                                        int[] block2, int[] block3,
                                        int[][] ExpandedKey) {
    int X0 = 0;
    int X1 = 0;
    int X2 = 0;
    int X3 = 0;
    int Y0 = 0;
    int Y1 = 0;
    int Y2 = 0;
    int Y3 = 0;
    //1
    X0 = ExpandedKey[0][0] ^ block0[0];
    X1 = ExpandedKey[0][1] ^ block1[0];
    X2 = ExpandedKey[0][2] ^ block2[0];
    X3 = ExpandedKey[0][3] ^ block3[0];
    int[] out0 = new int[1];
    int[] out1 = new int[1];
    int[] out2 = new int[1];
    int[] out3 = new int[1];
    sBox0(X0, X1, X2, X3, out0, out1, out2, out3);
    // Y0..Y3 keep the substitution output so that the mix can rebuild X0..X3 from it.
    Y0 = out0[0];
    Y1 = out1[0];
    Y2 = out2[0];
    Y3 = out3[0];
    // The linear mix follows every substitution except the last. It rotates Y0 left 13 and Y2 left
    // 3, folds them into Y1 and Y3, rotates those left 1 and 7, folds them back into X0 and X2,
    // and rotates those left 5 and 22. Example: Y0 = 0x00080000 (bit 19) rotates to X0 =
    // 0x00000001.
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    // Shift binds tighter than ^, so this is Y3 ^ X2 ^ (X0 << 3). The << 3 is a plain shift, not a
    // rotation, so the top three bits of X0 are dropped: X0 = 0xE0000001 contributes only
    // 0x00000008.
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    // This is likewise X2 ^ X3 ^ (X1 << 7) with a plain shift. X1 and X3 are already rotated here,
    // and decryptBlock relies on that order when it cancels these XORs before undoing those
    // rotations.
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    // A left rotation by 22 equals a right rotation by 10: X2 = 0x00000400 (bit 10) becomes
    // 0x00000001.
    X2 = X2 << 22 | X2 >>> 10;
    //2
    X0 ^= ExpandedKey[1][0];
    X1 ^= ExpandedKey[1][1];
    X2 ^= ExpandedKey[1][2];
    X3 ^= ExpandedKey[1][3];
    int[] out4 = new int[1];
    int[] out5 = new int[1];
    int[] out6 = new int[1];
    int[] out7 = new int[1];
    sBox1(X0, X1, X2, X3, out4, out5, out6, out7);
    Y0 = out4[0];
    Y1 = out5[0];
    Y2 = out6[0];
    Y3 = out7[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //3
    X0 ^= ExpandedKey[2][0];
    X1 ^= ExpandedKey[2][1];
    X2 ^= ExpandedKey[2][2];
    X3 ^= ExpandedKey[2][3];
    int[] out8 = new int[1];
    int[] out9 = new int[1];
    int[] out10 = new int[1];
    int[] out11 = new int[1];
    // Round r uses substitution function (r - 1) mod 8; here that is 2 with row 2.
    sBox2(X0, X1, X2, X3, out8, out9, out10, out11);
    Y0 = out8[0];
    Y1 = out9[0];
    Y2 = out10[0];
    Y3 = out11[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //4
    X0 ^= ExpandedKey[3][0];
    X1 ^= ExpandedKey[3][1];
    X2 ^= ExpandedKey[3][2];
    X3 ^= ExpandedKey[3][3];
    int[] out12 = new int[1];
    int[] out13 = new int[1];
    int[] out14 = new int[1];
    int[] out15 = new int[1];
    sBox3(X0, X1, X2, X3, out12, out13, out14, out15);
    Y0 = out12[0];
    Y1 = out13[0];
    Y2 = out14[0];
    Y3 = out15[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //5
    X0 ^= ExpandedKey[4][0];
    X1 ^= ExpandedKey[4][1];
    X2 ^= ExpandedKey[4][2];
    X3 ^= ExpandedKey[4][3];
    int[] out16 = new int[1];
    int[] out17 = new int[1];
    int[] out18 = new int[1];
    int[] out19 = new int[1];
    // Round 5 uses sBox4 on the words after XOR with row 4.
    sBox4(X0, X1, X2, X3, out16, out17, out18, out19);
    Y0 = out16[0];
    Y1 = out17[0];
    Y2 = out18[0];
    Y3 = out19[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //6
    X0 ^= ExpandedKey[5][0];
    X1 ^= ExpandedKey[5][1];
    X2 ^= ExpandedKey[5][2];
    X3 ^= ExpandedKey[5][3];
    int[] out20 = new int[1];
    int[] out21 = new int[1];
    int[] out22 = new int[1];
    int[] out23 = new int[1];
    sBox5(X0, X1, X2, X3, out20, out21, out22, out23);
    Y0 = out20[0];
    Y1 = out21[0];
    Y2 = out22[0];
    Y3 = out23[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //7
    X0 ^= ExpandedKey[6][0];
    X1 ^= ExpandedKey[6][1];
    X2 ^= ExpandedKey[6][2];
    X3 ^= ExpandedKey[6][3];
    int[] out24 = new int[1];
    int[] out25 = new int[1];
    int[] out26 = new int[1];
    int[] out27 = new int[1];
    sBox6(X0, X1, X2, X3, out24, out25, out26, out27);
    Y0 = out24[0];
    Y1 = out25[0];
    Y2 = out26[0];
    Y3 = out27[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //8
    X0 ^= ExpandedKey[7][0];
    X1 ^= ExpandedKey[7][1];
    X2 ^= ExpandedKey[7][2];
    X3 ^= ExpandedKey[7][3];
    int[] out28 = new int[1];
    int[] out29 = new int[1];
    int[] out30 = new int[1];
    int[] out31 = new int[1];
    // Round 8 finishes the first pass of the eight substitution functions with sBox7.
    sBox7(X0, X1, X2, X3, out28, out29, out30, out31);
    Y0 = out28[0];
    Y1 = out29[0];
    Y2 = out30[0];
    Y3 = out31[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //9
    X0 ^= ExpandedKey[8][0];
    X1 ^= ExpandedKey[8][1];
    X2 ^= ExpandedKey[8][2];
    X3 ^= ExpandedKey[8][3];
    int[] out32 = new int[1];
    int[] out33 = new int[1];
    int[] out34 = new int[1];
    int[] out35 = new int[1];
    // Round 9 wraps back to sBox0, since (9 - 1) mod 8 = 0. Rounds 9 to 16 repeat the sequence of
    // rounds 1 to 8 with rows 8 to 15.
    sBox0(X0, X1, X2, X3, out32, out33, out34, out35);
    Y0 = out32[0];
    Y1 = out33[0];
    Y2 = out34[0];
    Y3 = out35[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //10
    X0 ^= ExpandedKey[9][0];
    X1 ^= ExpandedKey[9][1];
    X2 ^= ExpandedKey[9][2];
    X3 ^= ExpandedKey[9][3];
    int[] out36 = new int[1];
    int[] out37 = new int[1];
    int[] out38 = new int[1];
    int[] out39 = new int[1];
    sBox1(X0, X1, X2, X3, out36, out37, out38, out39);
    Y0 = out36[0];
    Y1 = out37[0];
    Y2 = out38[0];
    Y3 = out39[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //11
    X0 ^= ExpandedKey[10][0];
    X1 ^= ExpandedKey[10][1];
    X2 ^= ExpandedKey[10][2];
    X3 ^= ExpandedKey[10][3];
    int[] out40 = new int[1];
    int[] out41 = new int[1];
    int[] out42 = new int[1];
    int[] out43 = new int[1];
    sBox2(X0, X1, X2, X3, out40, out41, out42, out43);
    Y0 = out40[0];
    Y1 = out41[0];
    Y2 = out42[0];
    Y3 = out43[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //12
    X0 ^= ExpandedKey[11][0];
    X1 ^= ExpandedKey[11][1];
    X2 ^= ExpandedKey[11][2];
    X3 ^= ExpandedKey[11][3];
    int[] out44 = new int[1];
    int[] out45 = new int[1];
    int[] out46 = new int[1];
    int[] out47 = new int[1];
    // Round 12 uses sBox3 with row 11, the same function as rounds 4, 20 and 28.
    sBox3(X0, X1, X2, X3, out44, out45, out46, out47);
    Y0 = out44[0];
    Y1 = out45[0];
    Y2 = out46[0];
    Y3 = out47[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //13
    X0 ^= ExpandedKey[12][0];
    X1 ^= ExpandedKey[12][1];
    X2 ^= ExpandedKey[12][2];
    X3 ^= ExpandedKey[12][3];
    int[] out48 = new int[1];
    int[] out49 = new int[1];
    int[] out50 = new int[1];
    int[] out51 = new int[1];
    sBox4(X0, X1, X2, X3, out48, out49, out50, out51);
    Y0 = out48[0];
    Y1 = out49[0];
    Y2 = out50[0];
    Y3 = out51[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //14
    X0 ^= ExpandedKey[13][0];
    X1 ^= ExpandedKey[13][1];
    X2 ^= ExpandedKey[13][2];
    X3 ^= ExpandedKey[13][3];
    int[] out52 = new int[1];
    int[] out53 = new int[1];
    int[] out54 = new int[1];
    int[] out55 = new int[1];
    sBox5(X0, X1, X2, X3, out52, out53, out54, out55);
    Y0 = out52[0];
    Y1 = out53[0];
    Y2 = out54[0];
    Y3 = out55[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //15
    X0 ^= ExpandedKey[14][0];
    X1 ^= ExpandedKey[14][1];
    X2 ^= ExpandedKey[14][2];
    X3 ^= ExpandedKey[14][3];
    int[] out56 = new int[1];
    int[] out57 = new int[1];
    int[] out58 = new int[1];
    int[] out59 = new int[1];
    sBox6(X0, X1, X2, X3, out56, out57, out58, out59);
    Y0 = out56[0];
    Y1 = out57[0];
    Y2 = out58[0];
    Y3 = out59[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //16
    X0 ^= ExpandedKey[15][0];
    X1 ^= ExpandedKey[15][1];
    X2 ^= ExpandedKey[15][2];
    X3 ^= ExpandedKey[15][3];
    int[] out60 = new int[1];
    int[] out61 = new int[1];
    int[] out62 = new int[1];
    int[] out63 = new int[1];
    sBox7(X0, X1, X2, X3, out60, out61, out62, out63);
    Y0 = out60[0];
    Y1 = out61[0];
    Y2 = out62[0];
    Y3 = out63[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //17
    X0 ^= ExpandedKey[16][0];
    X1 ^= ExpandedKey[16][1];
    X2 ^= ExpandedKey[16][2];
    X3 ^= ExpandedKey[16][3];
    int[] out64 = new int[1];
    int[] out65 = new int[1];
    int[] out66 = new int[1];
    int[] out67 = new int[1];
    // Round 17 starts the third pass, rows 16 to 23.
    sBox0(X0, X1, X2, X3, out64, out65, out66, out67);
    Y0 = out64[0];
    Y1 = out65[0];
    Y2 = out66[0];
    Y3 = out67[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //18
    X0 ^= ExpandedKey[17][0];
    X1 ^= ExpandedKey[17][1];
    X2 ^= ExpandedKey[17][2];
    X3 ^= ExpandedKey[17][3];
    int[] out68 = new int[1];
    int[] out69 = new int[1];
    int[] out70 = new int[1];
    int[] out71 = new int[1];
    sBox1(X0, X1, X2, X3, out68, out69, out70, out71);
    Y0 = out68[0];
    Y1 = out69[0];
    Y2 = out70[0];
    Y3 = out71[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //19
    X0 ^= ExpandedKey[18][0];
    X1 ^= ExpandedKey[18][1];
    X2 ^= ExpandedKey[18][2];
    X3 ^= ExpandedKey[18][3];
    int[] out72 = new int[1];
    int[] out73 = new int[1];
    int[] out74 = new int[1];
    int[] out75 = new int[1];
    sBox2(X0, X1, X2, X3, out72, out73, out74, out75);
    Y0 = out72[0];
    Y1 = out73[0];
    Y2 = out74[0];
    Y3 = out75[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //20
    X0 ^= ExpandedKey[19][0];
    X1 ^= ExpandedKey[19][1];
    X2 ^= ExpandedKey[19][2];
    X3 ^= ExpandedKey[19][3];
    int[] out76 = new int[1];
    int[] out77 = new int[1];
    int[] out78 = new int[1];
    int[] out79 = new int[1];
    sBox3(X0, X1, X2, X3, out76, out77, out78, out79);
    Y0 = out76[0];
    Y1 = out77[0];
    Y2 = out78[0];
    Y3 = out79[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //21
    X0 ^= ExpandedKey[20][0];
    X1 ^= ExpandedKey[20][1];
    X2 ^= ExpandedKey[20][2];
    X3 ^= ExpandedKey[20][3];
    int[] out80 = new int[1];
    int[] out81 = new int[1];
    int[] out82 = new int[1];
    int[] out83 = new int[1];
    // Round 21 uses sBox4 with row 20.
    sBox4(X0, X1, X2, X3, out80, out81, out82, out83);
    Y0 = out80[0];
    Y1 = out81[0];
    Y2 = out82[0];
    Y3 = out83[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //22
    X0 ^= ExpandedKey[21][0];
    X1 ^= ExpandedKey[21][1];
    X2 ^= ExpandedKey[21][2];
    X3 ^= ExpandedKey[21][3];
    int[] out84 = new int[1];
    int[] out85 = new int[1];
    int[] out86 = new int[1];
    int[] out87 = new int[1];
    sBox5(X0, X1, X2, X3, out84, out85, out86, out87);
    Y0 = out84[0];
    Y1 = out85[0];
    Y2 = out86[0];
    Y3 = out87[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //23
    X0 ^= ExpandedKey[22][0];
    X1 ^= ExpandedKey[22][1];
    X2 ^= ExpandedKey[22][2];
    X3 ^= ExpandedKey[22][3];
    int[] out88 = new int[1];
    int[] out89 = new int[1];
    int[] out90 = new int[1];
    int[] out91 = new int[1];
    sBox6(X0, X1, X2, X3, out88, out89, out90, out91);
    Y0 = out88[0];
    Y1 = out89[0];
    Y2 = out90[0];
    Y3 = out91[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //24
    X0 ^= ExpandedKey[23][0];
    X1 ^= ExpandedKey[23][1];
    X2 ^= ExpandedKey[23][2];
    X3 ^= ExpandedKey[23][3];
    int[] out92 = new int[1];
    int[] out93 = new int[1];
    int[] out94 = new int[1];
    int[] out95 = new int[1];
    sBox7(X0, X1, X2, X3, out92, out93, out94, out95);
    Y0 = out92[0];
    Y1 = out93[0];
    Y2 = out94[0];
    Y3 = out95[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //25
    X0 ^= ExpandedKey[24][0];
    X1 ^= ExpandedKey[24][1];
    X2 ^= ExpandedKey[24][2];
    X3 ^= ExpandedKey[24][3];
    int[] out96 = new int[1];
    int[] out97 = new int[1];
    int[] out98 = new int[1];
    int[] out99 = new int[1];
    // Round 25 starts the fourth and last pass, rows 24 to 31.
    sBox0(X0, X1, X2, X3, out96, out97, out98, out99);
    Y0 = out96[0];
    Y1 = out97[0];
    Y2 = out98[0];
    Y3 = out99[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //26
    X0 ^= ExpandedKey[25][0];
    X1 ^= ExpandedKey[25][1];
    X2 ^= ExpandedKey[25][2];
    X3 ^= ExpandedKey[25][3];
    int[] out100 = new int[1];
    int[] out101 = new int[1];
    int[] out102 = new int[1];
    int[] out103 = new int[1];
    sBox1(X0, X1, X2, X3, out100, out101, out102, out103);
    Y0 = out100[0];
    Y1 = out101[0];
    Y2 = out102[0];
    Y3 = out103[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //27
    X0 ^= ExpandedKey[26][0];
    X1 ^= ExpandedKey[26][1];
    X2 ^= ExpandedKey[26][2];
    X3 ^= ExpandedKey[26][3];
    int[] out104 = new int[1];
    int[] out105 = new int[1];
    int[] out106 = new int[1];
    int[] out107 = new int[1];
    sBox2(X0, X1, X2, X3, out104, out105, out106, out107);
    Y0 = out104[0];
    Y1 = out105[0];
    Y2 = out106[0];
    Y3 = out107[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //28
    X0 ^= ExpandedKey[27][0];
    X1 ^= ExpandedKey[27][1];
    X2 ^= ExpandedKey[27][2];
    X3 ^= ExpandedKey[27][3];
    int[] out108 = new int[1];
    int[] out109 = new int[1];
    int[] out110 = new int[1];
    int[] out111 = new int[1];
    sBox3(X0, X1, X2, X3, out108, out109, out110, out111);
    Y0 = out108[0];
    Y1 = out109[0];
    Y2 = out110[0];
    Y3 = out111[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //29
    X0 ^= ExpandedKey[28][0];
    X1 ^= ExpandedKey[28][1];
    X2 ^= ExpandedKey[28][2];
    X3 ^= ExpandedKey[28][3];
    int[] out112 = new int[1];
    int[] out113 = new int[1];
    int[] out114 = new int[1];
    int[] out115 = new int[1];
    // Round 29 uses sBox4 with row 28; three full mixed rounds remain after it.
    sBox4(X0, X1, X2, X3, out112, out113, out114, out115);
    Y0 = out112[0];
    Y1 = out113[0];
    Y2 = out114[0];
    Y3 = out115[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //30
    X0 ^= ExpandedKey[29][0];
    X1 ^= ExpandedKey[29][1];
    X2 ^= ExpandedKey[29][2];
    X3 ^= ExpandedKey[29][3];
    int[] out116 = new int[1];
    int[] out117 = new int[1];
    int[] out118 = new int[1];
    int[] out119 = new int[1];
    sBox5(X0, X1, X2, X3, out116, out117, out118, out119);
    Y0 = out116[0];
    Y1 = out117[0];
    Y2 = out118[0];
    Y3 = out119[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //31
    X0 ^= ExpandedKey[30][0];
    X1 ^= ExpandedKey[30][1];
    X2 ^= ExpandedKey[30][2];
    X3 ^= ExpandedKey[30][3];
    int[] out120 = new int[1];
    int[] out121 = new int[1];
    int[] out122 = new int[1];
    int[] out123 = new int[1];
    // Round 31 is the last round followed by the linear mix.
    sBox6(X0, X1, X2, X3, out120, out121, out122, out123);
    Y0 = out120[0];
    Y1 = out121[0];
    Y2 = out122[0];
    Y3 = out123[0];
    X0 = Y0 << 13 | Y0 >>> 19;
    X2 = Y2 << 3 | Y2 >>> 29;
    X1 = Y1 ^ X0 ^ X2;
    X3 = Y3 ^ X2 ^ X0 << 3;
    X1 = X1 << 1 | X1 >>> 31;
    X3 = X3 << 7 | X3 >>> 25;
    X0 = X0 ^ X1 ^ X3;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 << 5 | X0 >>> 27;
    X2 = X2 << 22 | X2 >>> 10;
    //32
    X0 ^= ExpandedKey[31][0];
    X1 ^= ExpandedKey[31][1];
    X2 ^= ExpandedKey[31][2];
    X3 ^= ExpandedKey[31][3];
    int[] out124 = new int[1];
    int[] out125 = new int[1];
    int[] out126 = new int[1];
    int[] out127 = new int[1];
    // Round 32 stops after the substitution. No linear mix follows, and row 32 is XORed in
    // instead, which lets decryptBlock begin directly with sBox7Inv.
    sBox7(X0, X1, X2, X3, out124, out125, out126, out127);
    Y0 = out124[0];
    Y1 = out125[0];
    Y2 = out126[0];
    Y3 = out127[0];
    //last key
    block0[0] = Y0 ^ ExpandedKey[32][0];
    block1[0] = Y1 ^ ExpandedKey[32][1];
    block2[0] = Y2 ^ ExpandedKey[32][2];
    block3[0] = Y3 ^ ExpandedKey[32][3];
  }

  /**
   * Reverses encryptBlock in place using the same ExpandedKey. Rows are consumed from 32 down to
   * 0. For each round, decryption removes the key row, applies the inverse substitution, and then
   * undoes the linear mix that came before it. The four block arrays must be distinct
   * single-element arrays, and the recovered words replace the ciphertext.
   */
  public static final void decryptBlock(int[] block0, int[] block1,
                                        int[] block2, int[] block3,
                                        int[][] ExpandedKey) {
    int X0 = 0;
    int X1 = 0;
    int X2 = 0;
    int X3 = 0;
    int Y0 = 0;
    int Y1 = 0;
    int Y2 = 0;
    int Y3 = 0;
    //32
    X0 = ExpandedKey[32][0] ^ block0[0];
    X1 = ExpandedKey[32][1] ^ block1[0];
    X2 = ExpandedKey[32][2] ^ block2[0];
    X3 = ExpandedKey[32][3] ^ block3[0];
    int[] out4 = new int[1];
    int[] out5 = new int[1];
    int[] out6 = new int[1];
    int[] out7 = new int[1];
    // sBox7Inv undoes the sBox7 of encryption round 32.
    sBox7Inv(X0, X1, X2, X3, out4, out5, out6, out7);
    Y0 = out4[0];
    Y1 = out5[0];
    Y2 = out6[0];
    Y3 = out7[0];
    // Row 31 was XORed in just before that substitution, so it comes off right after the inverse.
    // The words now equal the output of round 31's linear mix.
    X0 = Y0 ^ ExpandedKey[31][0];
    X1 = Y1 ^ ExpandedKey[31][1];
    X2 = Y2 ^ ExpandedKey[31][2];
    X3 = Y3 ^ ExpandedKey[31][3];
    //31
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    // Forward, X2 gained X3 ^ (X1 << 7) with X1 and X3 already rotated. XORing the same value
    // again cancels it, and this works because X1 and X3 still hold those rotated values here.
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    // X3 and X1 are rotated back by 7 and 1 only now, because the two XORs above needed their
    // rotated forms.
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    // Cancels X2 ^ (X0 << 3) from X3 and X0 ^ X2 from X1, using X0 and X2 still in their rotated
    // state; those rotations by 13 and 3 are undone last.
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out8 = new int[1];
    int[] out9 = new int[1];
    int[] out10 = new int[1];
    int[] out11 = new int[1];
    // sBox6Inv undoes the sBox6 of round 31; row 30 is removed next.
    sBox6Inv(X0, X1, X2, X3, out8, out9, out10, out11);
    Y0 = out8[0];
    Y1 = out9[0];
    Y2 = out10[0];
    Y3 = out11[0];
    X0 = Y0 ^ ExpandedKey[30][0];
    X1 = Y1 ^ ExpandedKey[30][1];
    X2 = Y2 ^ ExpandedKey[30][2];
    X3 = Y3 ^ ExpandedKey[30][3];
    //30
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out12 = new int[1];
    int[] out13 = new int[1];
    int[] out14 = new int[1];
    int[] out15 = new int[1];
    // Round 30 used sBox5, so its inverse comes next, followed by row 29.
    sBox5Inv(X0, X1, X2, X3, out12, out13, out14, out15);
    Y0 = out12[0];
    Y1 = out13[0];
    Y2 = out14[0];
    Y3 = out15[0];
    X0 = Y0 ^ ExpandedKey[29][0];
    X1 = Y1 ^ ExpandedKey[29][1];
    X2 = Y2 ^ ExpandedKey[29][2];
    X3 = Y3 ^ ExpandedKey[29][3];
    //29
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out16 = new int[1];
    int[] out17 = new int[1];
    int[] out18 = new int[1];
    int[] out19 = new int[1];
    // sBox4Inv undoes round 29, and row 28 follows.
    sBox4Inv(X0, X1, X2, X3, out16, out17, out18, out19);
    Y0 = out16[0];
    Y1 = out17[0];
    Y2 = out18[0];
    Y3 = out19[0];
    X0 = Y0 ^ ExpandedKey[28][0];
    X1 = Y1 ^ ExpandedKey[28][1];
    X2 = Y2 ^ ExpandedKey[28][2];
    X3 = Y3 ^ ExpandedKey[28][3];
    //28
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out20 = new int[1];
    int[] out21 = new int[1];
    int[] out22 = new int[1];
    int[] out23 = new int[1];
    sBox3Inv(X0, X1, X2, X3, out20, out21, out22, out23);
    Y0 = out20[0];
    Y1 = out21[0];
    Y2 = out22[0];
    Y3 = out23[0];
    X0 = Y0 ^ ExpandedKey[27][0];
    X1 = Y1 ^ ExpandedKey[27][1];
    X2 = Y2 ^ ExpandedKey[27][2];
    X3 = Y3 ^ ExpandedKey[27][3];
    //27
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out24 = new int[1];
    int[] out25 = new int[1];
    int[] out26 = new int[1];
    int[] out27 = new int[1];
    // sBox2Inv undoes round 27, and row 26 follows.
    sBox2Inv(X0, X1, X2, X3, out24, out25, out26, out27);
    Y0 = out24[0];
    Y1 = out25[0];
    Y2 = out26[0];
    Y3 = out27[0];
    X0 = Y0 ^ ExpandedKey[26][0];
    X1 = Y1 ^ ExpandedKey[26][1];
    X2 = Y2 ^ ExpandedKey[26][2];
    X3 = Y3 ^ ExpandedKey[26][3];
    //26
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out28 = new int[1];
    int[] out29 = new int[1];
    int[] out30 = new int[1];
    int[] out31 = new int[1];
    sBox1Inv(X0, X1, X2, X3, out28, out29, out30, out31);
    Y0 = out28[0];
    Y1 = out29[0];
    Y2 = out30[0];
    Y3 = out31[0];
    X0 = Y0 ^ ExpandedKey[25][0];
    X1 = Y1 ^ ExpandedKey[25][1];
    X2 = Y2 ^ ExpandedKey[25][2];
    X3 = Y3 ^ ExpandedKey[25][3];
    //25
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out32 = new int[1];
    int[] out33 = new int[1];
    int[] out34 = new int[1];
    int[] out35 = new int[1];
    // sBox0Inv undoes round 25, the first round of the last pass. The row removed next, row 24, is
    // the row XORed in at that round.
    sBox0Inv(X0, X1, X2, X3, out32, out33, out34, out35);
    Y0 = out32[0];
    Y1 = out33[0];
    Y2 = out34[0];
    Y3 = out35[0];
    X0 = Y0 ^ ExpandedKey[24][0];
    X1 = Y1 ^ ExpandedKey[24][1];
    X2 = Y2 ^ ExpandedKey[24][2];
    X3 = Y3 ^ ExpandedKey[24][3];
    //24
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out36 = new int[1];
    int[] out37 = new int[1];
    int[] out38 = new int[1];
    int[] out39 = new int[1];
    // Round 24 used sBox7, so the inverse sequence restarts at sBox7Inv.
    sBox7Inv(X0, X1, X2, X3, out36, out37, out38, out39);
    Y0 = out36[0];
    Y1 = out37[0];
    Y2 = out38[0];
    Y3 = out39[0];
    X0 = Y0 ^ ExpandedKey[23][0];
    X1 = Y1 ^ ExpandedKey[23][1];
    X2 = Y2 ^ ExpandedKey[23][2];
    X3 = Y3 ^ ExpandedKey[23][3];
    //23
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out40 = new int[1];
    int[] out41 = new int[1];
    int[] out42 = new int[1];
    int[] out43 = new int[1];
    sBox6Inv(X0, X1, X2, X3, out40, out41, out42, out43);
    Y0 = out40[0];
    Y1 = out41[0];
    Y2 = out42[0];
    Y3 = out43[0];
    X0 = Y0 ^ ExpandedKey[22][0];
    X1 = Y1 ^ ExpandedKey[22][1];
    X2 = Y2 ^ ExpandedKey[22][2];
    X3 = Y3 ^ ExpandedKey[22][3];
    //22
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out44 = new int[1];
    int[] out45 = new int[1];
    int[] out46 = new int[1];
    int[] out47 = new int[1];
    sBox5Inv(X0, X1, X2, X3, out44, out45, out46, out47);
    Y0 = out44[0];
    Y1 = out45[0];
    Y2 = out46[0];
    Y3 = out47[0];
    X0 = Y0 ^ ExpandedKey[21][0];
    X1 = Y1 ^ ExpandedKey[21][1];
    X2 = Y2 ^ ExpandedKey[21][2];
    X3 = Y3 ^ ExpandedKey[21][3];
    //21
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out48 = new int[1];
    int[] out49 = new int[1];
    int[] out50 = new int[1];
    int[] out51 = new int[1];
    sBox4Inv(X0, X1, X2, X3, out48, out49, out50, out51);
    Y0 = out48[0];
    Y1 = out49[0];
    Y2 = out50[0];
    Y3 = out51[0];
    X0 = Y0 ^ ExpandedKey[20][0];
    X1 = Y1 ^ ExpandedKey[20][1];
    X2 = Y2 ^ ExpandedKey[20][2];
    X3 = Y3 ^ ExpandedKey[20][3];
    //20
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out52 = new int[1];
    int[] out53 = new int[1];
    int[] out54 = new int[1];
    int[] out55 = new int[1];
    sBox3Inv(X0, X1, X2, X3, out52, out53, out54, out55);
    Y0 = out52[0];
    Y1 = out53[0];
    Y2 = out54[0];
    Y3 = out55[0];
    X0 = Y0 ^ ExpandedKey[19][0];
    X1 = Y1 ^ ExpandedKey[19][1];
    X2 = Y2 ^ ExpandedKey[19][2];
    X3 = Y3 ^ ExpandedKey[19][3];
    //19
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out56 = new int[1];
    int[] out57 = new int[1];
    int[] out58 = new int[1];
    int[] out59 = new int[1];
    sBox2Inv(X0, X1, X2, X3, out56, out57, out58, out59);
    Y0 = out56[0];
    Y1 = out57[0];
    Y2 = out58[0];
    Y3 = out59[0];
    X0 = Y0 ^ ExpandedKey[18][0];
    X1 = Y1 ^ ExpandedKey[18][1];
    X2 = Y2 ^ ExpandedKey[18][2];
    X3 = Y3 ^ ExpandedKey[18][3];
    //18
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out60 = new int[1];
    int[] out61 = new int[1];
    int[] out62 = new int[1];
    int[] out63 = new int[1];
    sBox1Inv(X0, X1, X2, X3, out60, out61, out62, out63);
    Y0 = out60[0];
    Y1 = out61[0];
    Y2 = out62[0];
    Y3 = out63[0];
    X0 = Y0 ^ ExpandedKey[17][0];
    X1 = Y1 ^ ExpandedKey[17][1];
    X2 = Y2 ^ ExpandedKey[17][2];
    X3 = Y3 ^ ExpandedKey[17][3];
    //17
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out64 = new int[1];
    int[] out65 = new int[1];
    int[] out66 = new int[1];
    int[] out67 = new int[1];
    // sBox0Inv undoes round 17, and row 16 follows.
    sBox0Inv(X0, X1, X2, X3, out64, out65, out66, out67);
    Y0 = out64[0];
    Y1 = out65[0];
    Y2 = out66[0];
    Y3 = out67[0];
    X0 = Y0 ^ ExpandedKey[16][0];
    X1 = Y1 ^ ExpandedKey[16][1];
    X2 = Y2 ^ ExpandedKey[16][2];
    X3 = Y3 ^ ExpandedKey[16][3];
    //16
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out68 = new int[1];
    int[] out69 = new int[1];
    int[] out70 = new int[1];
    int[] out71 = new int[1];
    // sBox7Inv undoes round 16, the start of the third inverse pass, rounds 16 down to 9.
    sBox7Inv(X0, X1, X2, X3, out68, out69, out70, out71);
    Y0 = out68[0];
    Y1 = out69[0];
    Y2 = out70[0];
    Y3 = out71[0];
    X0 = Y0 ^ ExpandedKey[15][0];
    X1 = Y1 ^ ExpandedKey[15][1];
    X2 = Y2 ^ ExpandedKey[15][2];
    X3 = Y3 ^ ExpandedKey[15][3];
    //15
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out72 = new int[1];
    int[] out73 = new int[1];
    int[] out74 = new int[1];
    int[] out75 = new int[1];
    sBox6Inv(X0, X1, X2, X3, out72, out73, out74, out75);
    Y0 = out72[0];
    Y1 = out73[0];
    Y2 = out74[0];
    Y3 = out75[0];
    X0 = Y0 ^ ExpandedKey[14][0];
    X1 = Y1 ^ ExpandedKey[14][1];
    X2 = Y2 ^ ExpandedKey[14][2];
    X3 = Y3 ^ ExpandedKey[14][3];
    //14
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out76 = new int[1];
    int[] out77 = new int[1];
    int[] out78 = new int[1];
    int[] out79 = new int[1];
    sBox5Inv(X0, X1, X2, X3, out76, out77, out78, out79);
    Y0 = out76[0];
    Y1 = out77[0];
    Y2 = out78[0];
    Y3 = out79[0];
    X0 = Y0 ^ ExpandedKey[13][0];
    X1 = Y1 ^ ExpandedKey[13][1];
    X2 = Y2 ^ ExpandedKey[13][2];
    X3 = Y3 ^ ExpandedKey[13][3];
    //13
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out80 = new int[1];
    int[] out81 = new int[1];
    int[] out82 = new int[1];
    int[] out83 = new int[1];
    // sBox4Inv undoes round 13, and row 12 follows.
    sBox4Inv(X0, X1, X2, X3, out80, out81, out82, out83);
    Y0 = out80[0];
    Y1 = out81[0];
    Y2 = out82[0];
    Y3 = out83[0];
    X0 = Y0 ^ ExpandedKey[12][0];
    X1 = Y1 ^ ExpandedKey[12][1];
    X2 = Y2 ^ ExpandedKey[12][2];
    X3 = Y3 ^ ExpandedKey[12][3];
    //12
    X2 = X2 >>> 22 | X2 << 10;
    // >>> keeps the rotation free of sign bits. X0 = 0x80000000 >>> 5 gives 0x04000000, where a
    // signed >> would give 0xFC000000 and corrupt the word.
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out84 = new int[1];
    int[] out85 = new int[1];
    int[] out86 = new int[1];
    int[] out87 = new int[1];
    sBox3Inv(X0, X1, X2, X3, out84, out85, out86, out87);
    Y0 = out84[0];
    Y1 = out85[0];
    Y2 = out86[0];
    Y3 = out87[0];
    X0 = Y0 ^ ExpandedKey[11][0];
    X1 = Y1 ^ ExpandedKey[11][1];
    X2 = Y2 ^ ExpandedKey[11][2];
    X3 = Y3 ^ ExpandedKey[11][3];
    //11
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out88 = new int[1];
    int[] out89 = new int[1];
    int[] out90 = new int[1];
    int[] out91 = new int[1];
    sBox2Inv(X0, X1, X2, X3, out88, out89, out90, out91);
    Y0 = out88[0];
    Y1 = out89[0];
    Y2 = out90[0];
    Y3 = out91[0];
    X0 = Y0 ^ ExpandedKey[10][0];
    X1 = Y1 ^ ExpandedKey[10][1];
    X2 = Y2 ^ ExpandedKey[10][2];
    X3 = Y3 ^ ExpandedKey[10][3];
    //10
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out92 = new int[1];
    int[] out93 = new int[1];
    int[] out94 = new int[1];
    int[] out95 = new int[1];
    sBox1Inv(X0, X1, X2, X3, out92, out93, out94, out95);
    Y0 = out92[0];
    Y1 = out93[0];
    Y2 = out94[0];
    Y3 = out95[0];
    X0 = Y0 ^ ExpandedKey[9][0];
    X1 = Y1 ^ ExpandedKey[9][1];
    X2 = Y2 ^ ExpandedKey[9][2];
    X3 = Y3 ^ ExpandedKey[9][3];
    //9
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out96 = new int[1];
    int[] out97 = new int[1];
    int[] out98 = new int[1];
    int[] out99 = new int[1];
    // sBox0Inv undoes round 9, and row 8 follows.
    sBox0Inv(X0, X1, X2, X3, out96, out97, out98, out99);
    Y0 = out96[0];
    Y1 = out97[0];
    Y2 = out98[0];
    Y3 = out99[0];
    X0 = Y0 ^ ExpandedKey[8][0];
    X1 = Y1 ^ ExpandedKey[8][1];
    X2 = Y2 ^ ExpandedKey[8][2];
    X3 = Y3 ^ ExpandedKey[8][3];
    //8
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    // X0 << 3 is the same plain shift used in encryption, computed on the same X0 value, so the
    // XOR removes exactly what was added.
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out100 = new int[1];
    int[] out101 = new int[1];
    int[] out102 = new int[1];
    int[] out103 = new int[1];
    // sBox7Inv undoes round 8, the start of the last inverse pass, rounds 8 down to 1.
    sBox7Inv(X0, X1, X2, X3, out100, out101, out102, out103);
    Y0 = out100[0];
    Y1 = out101[0];
    Y2 = out102[0];
    Y3 = out103[0];
    X0 = Y0 ^ ExpandedKey[7][0];
    X1 = Y1 ^ ExpandedKey[7][1];
    X2 = Y2 ^ ExpandedKey[7][2];
    X3 = Y3 ^ ExpandedKey[7][3];
    //7
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out104 = new int[1];
    int[] out105 = new int[1];
    int[] out106 = new int[1];
    int[] out107 = new int[1];
    sBox6Inv(X0, X1, X2, X3, out104, out105, out106, out107);
    Y0 = out104[0];
    Y1 = out105[0];
    Y2 = out106[0];
    Y3 = out107[0];
    X0 = Y0 ^ ExpandedKey[6][0];
    X1 = Y1 ^ ExpandedKey[6][1];
    X2 = Y2 ^ ExpandedKey[6][2];
    X3 = Y3 ^ ExpandedKey[6][3];
    //6
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out108 = new int[1];
    int[] out109 = new int[1];
    int[] out110 = new int[1];
    int[] out111 = new int[1];
    sBox5Inv(X0, X1, X2, X3, out108, out109, out110, out111);
    Y0 = out108[0];
    Y1 = out109[0];
    Y2 = out110[0];
    Y3 = out111[0];
    X0 = Y0 ^ ExpandedKey[5][0];
    X1 = Y1 ^ ExpandedKey[5][1];
    X2 = Y2 ^ ExpandedKey[5][2];
    X3 = Y3 ^ ExpandedKey[5][3];
    //5
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out112 = new int[1];
    int[] out113 = new int[1];
    int[] out114 = new int[1];
    int[] out115 = new int[1];
    // sBox4Inv undoes round 5, and row 4 follows.
    sBox4Inv(X0, X1, X2, X3, out112, out113, out114, out115);
    Y0 = out112[0];
    Y1 = out113[0];
    Y2 = out114[0];
    Y3 = out115[0];
    X0 = Y0 ^ ExpandedKey[4][0];
    X1 = Y1 ^ ExpandedKey[4][1];
    X2 = Y2 ^ ExpandedKey[4][2];
    X3 = Y3 ^ ExpandedKey[4][3];
    //4
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out116 = new int[1];
    int[] out117 = new int[1];
    int[] out118 = new int[1];
    int[] out119 = new int[1];
    sBox3Inv(X0, X1, X2, X3, out116, out117, out118, out119);
    Y0 = out116[0];
    Y1 = out117[0];
    Y2 = out118[0];
    Y3 = out119[0];
    X0 = Y0 ^ ExpandedKey[3][0];
    X1 = Y1 ^ ExpandedKey[3][1];
    X2 = Y2 ^ ExpandedKey[3][2];
    X3 = Y3 ^ ExpandedKey[3][3];
    //3
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out120 = new int[1];
    int[] out121 = new int[1];
    int[] out122 = new int[1];
    int[] out123 = new int[1];
    sBox2Inv(X0, X1, X2, X3, out120, out121, out122, out123);
    Y0 = out120[0];
    Y1 = out121[0];
    Y2 = out122[0];
    Y3 = out123[0];
    X0 = Y0 ^ ExpandedKey[2][0];
    X1 = Y1 ^ ExpandedKey[2][1];
    X2 = Y2 ^ ExpandedKey[2][2];
    X3 = Y3 ^ ExpandedKey[2][3];
    //2
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out124 = new int[1];
    int[] out125 = new int[1];
    int[] out126 = new int[1];
    int[] out127 = new int[1];
    // sBox1Inv undoes round 2, and row 1 follows.
    sBox1Inv(X0, X1, X2, X3, out124, out125, out126, out127);
    Y0 = out124[0];
    Y1 = out125[0];
    Y2 = out126[0];
    Y3 = out127[0];
    // After row 1 is removed, one more inverse mix recovers the output of round 1's sBox0.
    X0 = Y0 ^ ExpandedKey[1][0];
    X1 = Y1 ^ ExpandedKey[1][1];
    X2 = Y2 ^ ExpandedKey[1][2];
    X3 = Y3 ^ ExpandedKey[1][3];
    //1
    X2 = X2 >>> 22 | X2 << 10;
    X0 = X0 >>> 5 | X0 << 27;
    X2 = X2 ^ X3 ^ X1 << 7;
    X0 = X0 ^ X1 ^ X3;
    X3 = X3 >>> 7 | X3 << 25;
    X1 = X1 >>> 1 | X1 << 31;
    X3 = X3 ^ X2 ^ X0 << 3;
    X1 = X1 ^ X0 ^ X2;
    X2 = X2 >>> 3 | X2 << 29;
    X0 = X0 >>> 13 | X0 << 19;
    int[] out128 = new int[1];
    int[] out129 = new int[1];
    int[] out130 = new int[1];
    int[] out131 = new int[1];
    // sBox0Inv undoes round 1's substitution, leaving the original words XORed with row 0 only.
    sBox0Inv(X0, X1, X2, X3, out128, out129, out130, out131);
    Y0 = out128[0];
    Y1 = out129[0];
    Y2 = out130[0];
    Y3 = out131[0];
    //last key
    block0[0] = Y0 ^ ExpandedKey[0][0];
    block1[0] = Y1 ^ ExpandedKey[0][1];
    block2[0] = Y2 ^ ExpandedKey[0][2];
    block3[0] = Y3 ^ ExpandedKey[0][3];
  }
}
