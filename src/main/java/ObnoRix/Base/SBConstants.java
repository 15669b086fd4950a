/*
 * Holds the fixed numbers and DER object-identifier bytes that the rest of the library compares
 * against, and translates between them through parallel tables. Each lookup pairs an array of OIDs
 * with an array of numbers at the same index. find walks from OID to number, oidOf walks from
 * number to OID, and in both the first match wins. getAlgorithmByOID and getOIDByAlgorithm chain
 * these lookups family by family, so the order of the tries decides which numbering a shared OID
 * or number gets. Certificate numbers 0..34 index SIG_HASH and SIG_BASE directly, which ties each
 * signature scheme to its hash and its key algorithm.
 */
package ObnoRix.Base;

/**
 * The library's algorithm numbers and object identifiers, the byte-array constants shared by the
 * PEM/MIME/HTTP code, and the lookups between numbers and OIDs.
 *
 * Algorithm numbers: 0x70xx symmetric ciphers, 0x71xx hashes, 0x72xx PKCS#12 PBE, 0x73xx MACs,
 * 0x74xx public-key algorithms (the crypto-provider constants), 0x201 MGF1. The small numbers
 * 0..34 are the certificate algorithm numbers of public-key and signature OIDs (0 RSA, 4 DSA,
 * 21 EC key, 23/24 GOST R 34.10-94/2001, the others signature schemes); normalizeAlgorithmConstant
 * turns them into the provider constants.
 * Each OID is held as the content bytes of its DER encoding, the form the callers compare with.
 */
public final class SBConstants
{
  /**
   * 32767 (0x7FFF) lies above every family range tested below and above 34. So
   * normalizeAlgorithmConstant and the is* tests leave it untouched, and it can pass through any
   * lookup as the no-match value.
   */
  public static final int SB_ALGORITHM_UNKNOWN = 32767;
  /**
   * Hash numbers run upward from 0x7101 (28929), inside the range isHashAlgorithm accepts.
   * HASH_ALGS below also uses 28937 and 28939..28941 for hashes that have no named constant here.
   */
  public static final int SB_ALGORITHM_DGST_SHA1 = 28929;
  public static final int SB_ALGORITHM_DGST_MD5 = 28930;
  public static final int SB_ALGORITHM_DGST_MD2 = 28931;
  public static final int SB_ALGORITHM_DGST_SHA256 = 28932;
  public static final int SB_ALGORITHM_DGST_SHA384 = 28933;
  public static final int SB_ALGORITHM_DGST_SHA512 = 28934;
  public static final int SB_ALGORITHM_DGST_SHA224 = 28935;
  /**
   * 0x201 is 513, outside every 0x70xx..0x74xx family range, so getOIDByAlgorithm tests for it by
   * value rather than by range.
   */
  public static final int SB_ALGORITHM_MGF1 = 0x201;

  /**
   * 10000 ticks per millisecond makes one tick 100 ns.
   */
  public static final long TicksPerMS = 10000L;
  public static final long TicksPerSec = 1000L * TicksPerMS;
  public static final long TicksPerMinute = 60L * TicksPerSec;
  public static final long TicksPerHour = 60L * TicksPerMinute;
  /**
   * Each unit builds on the one before it. A day is 864,000,000,000 ticks, which needs the long
   * type.
   */
  public static final long TicksPerDay = 24L * TicksPerHour;

  /**
   * Indexed by a boolean taken as 0 or 1, so false gives "False".
   */
  public static final String[] BooleanStrings = new String[] {"False", "True"};

  /**
   * lit stores each character as one byte, so these arrays hold the ASCII codes; for example,
   * CRLFByteArray is the two bytes 13 and 10.
   */
  public static final TByteArrayConst CRByteArray = lit("\r");
  public static final TByteArrayConst LFByteArray = lit("\n");
  public static final TByteArrayConst CRLFByteArray = lit("\r\n");
  public static final TByteArrayConst LFLFByteArray = lit("\n\n");
  public static final TByteArrayConst CRLFCRLFByteArray = lit("\r\n\r\n");
  /**
   * The CR CR LF forms are the line end and the blank line of text that carries an extra CR before
   * each LF.
   */
  public static final TByteArrayConst CRCRLFByteArray = lit("\r\r\n");
  public static final TByteArrayConst CRCRLFCRCRLFByteArray = lit("\r\r\n\r\r\n");
  public static final TByteArrayConst SpaceByteArray = lit(" ");
  public static final TByteArrayConst CommaByteArray = lit(",");
  public static final TByteArrayConst FiveDashesByteArray = lit("-----");
  /**
   * BeginLineByteArray starts a PEM header line. LFEndLineByteArray includes the newline in front
   * of an END line, so a match on it also shows that the line before has ended.
   */
  public static final TByteArrayConst BeginLineByteArray = lit("-----BEGIN ");
  public static final TByteArrayConst LFEndLineByteArray = lit("\n-----END ");

  /**
   * Each OID follows the DER rule: the first byte is 40 times the first arc plus the second, and
   * larger arcs are split into 7-bit groups with the high bit set on all but the last. For
   * 1.2.840.113549.3.4: 1.2 gives 42 (octal 052); 840 = 6 * 128 + 72 gives octal 206 110; 113549 =
   * 6 * 16384 + 119 * 128 + 13 gives octal 206 367 015; then 3 and 4 take one byte each.
   */
  public static final TByteArrayConst SB_OID_RC4 = lit("\052\206\110\206\367\015\003\004"); // 1.2.840.113549.3.4
  public static final TByteArrayConst SB_OID_RC2_CBC = lit("\052\206\110\206\367\015\003\002"); // 1.2.840.113549.3.2
  /**
   * The 1.3 prefix encodes as 43 (octal 053), the first byte of every OID under that arc here.
   */
  public static final TByteArrayConst SB_OID_DES_CBC = lit("\053\016\003\002\007"); // 1.3.14.3.2.7
  public static final TByteArrayConst SB_OID_DES_EDE3_CBC = lit("\052\206\110\206\367\015\003\007"); // 1.2.840.113549.3.7
  /**
   * The three AES entries differ only in the last arc: 2, 22 and 42. Each is below 128, so each
   * takes a single byte.
   */
  public static final TByteArrayConst SB_OID_AES128_CBC = lit("\140\206\110\001\145\003\004\001\002"); // 2.16.840.1.101.3.4.1.2
  public static final TByteArrayConst SB_OID_AES192_CBC = lit("\140\206\110\001\145\003\004\001\026"); // 2.16.840.1.101.3.4.1.22
  public static final TByteArrayConst SB_OID_AES256_CBC = lit("\140\206\110\001\145\003\004\001\052"); // 2.16.840.1.101.3.4.1.42
  public static final TByteArrayConst SB_OID_BLOWFISH_CBC = lit("\053\006\001\004\001\227\125\001\002"); // 1.3.6.1.4.1.3029.1.2
  public static final TByteArrayConst SB_OID_CAST5_CBC = lit("\052\206\110\206\366\175\007\102\012"); // 1.2.840.113533.7.66.10
  public static final TByteArrayConst SB_OID_CAMELLIA128_CBC = lit("\052\203\010\214\232\113\075\001\001\001\002"); // 1.2.392.200011.61.1.1.1.2
  public static final TByteArrayConst SB_OID_CAMELLIA192_CBC = lit("\052\203\010\214\232\113\075\001\001\001\003"); // 1.2.392.200011.61.1.1.1.3
  public static final TByteArrayConst SB_OID_CAMELLIA256_CBC = lit("\052\203\010\214\232\113\075\001\001\001\004"); // 1.2.392.200011.61.1.1.1.4
  public static final TByteArrayConst SB_OID_SERPENT128_CBC = lit("\053\006\001\004\001\332\107\015\002\002"); // 1.3.6.1.4.1.11591.13.2.2
  public static final TByteArrayConst SB_OID_SERPENT192_CBC = lit("\053\006\001\004\001\332\107\015\002\026"); // 1.3.6.1.4.1.11591.13.2.22
  public static final TByteArrayConst SB_OID_SERPENT256_CBC = lit("\053\006\001\004\001\332\107\015\002\052"); // 1.3.6.1.4.1.11591.13.2.42
  public static final TByteArrayConst SB_OID_SEED = lit("\052\203\032\214\232\104\001\004"); // 1.2.410.200004.1.4
  public static final TByteArrayConst SB_OID_GOST_28147_1989 = lit("\052\205\003\002\002\025"); // 1.2.643.2.2.21
  public static final TByteArrayConst SB_OID_GOST_28147_1989_MAC = lit("\052\205\003\002\002\026"); // 1.2.643.2.2.22
  public static final TByteArrayConst SB_OID_MD2 = lit("\052\206\110\206\367\015\002\002"); // 1.2.840.113549.2.2
  public static final TByteArrayConst SB_OID_MD5 = lit("\052\206\110\206\367\015\002\005"); // 1.2.840.113549.2.5
  public static final TByteArrayConst SB_OID_SHA1 = lit("\053\016\003\002\032"); // 1.3.14.3.2.26
  public static final TByteArrayConst SB_OID_SHA224 = lit("\140\206\110\001\145\003\004\002\004"); // 2.16.840.1.101.3.4.2.4
  public static final TByteArrayConst SB_OID_SHA256 = lit("\140\206\110\001\145\003\004\002\001"); // 2.16.840.1.101.3.4.2.1
  public static final TByteArrayConst SB_OID_SHA384 = lit("\140\206\110\001\145\003\004\002\002"); // 2.16.840.1.101.3.4.2.2
  public static final TByteArrayConst SB_OID_SHA512 = lit("\140\206\110\001\145\003\004\002\003"); // 2.16.840.1.101.3.4.2.3
  public static final TByteArrayConst SB_OID_RIPEMD160 = lit("\053\044\003\002\001"); // 1.3.36.3.2.1
  /**
   * 1.0 starts with 40 (octal 050). 10118 = 79 * 128 + 6 gives octal 317 006, and the trailing
   * arcs 3, 0 and 55 take one byte each.
   */
  public static final TByteArrayConst SB_OID_WHIRLPOOL = lit("\050\317\006\003\000\067"); // 1.0.10118.3.0.55
  public static final TByteArrayConst SB_OID_GOST_R3411_1994 = lit("\052\205\003\002\002\011"); // 1.2.643.2.2.9
  public static final TByteArrayConst SB_OID_RSA_HMACSHA1 = lit("\052\206\110\206\367\015\002\007"); // 1.2.840.113549.2.7
  public static final TByteArrayConst SB_OID_RSA_HMACSHA224 = lit("\052\206\110\206\367\015\002\010"); // 1.2.840.113549.2.8
  public static final TByteArrayConst SB_OID_RSA_HMACSHA256 = lit("\052\206\110\206\367\015\002\011"); // 1.2.840.113549.2.9
  public static final TByteArrayConst SB_OID_RSA_HMACSHA384 = lit("\052\206\110\206\367\015\002\012"); // 1.2.840.113549.2.10
  public static final TByteArrayConst SB_OID_RSA_HMACSHA512 = lit("\052\206\110\206\367\015\002\013"); // 1.2.840.113549.2.11
  public static final TByteArrayConst SB_OID_HMACMD5 = lit("\053\006\001\005\005\010\001\001"); // 1.3.6.1.5.5.8.1.1
  public static final TByteArrayConst SB_OID_HMACRIPEMD160 = lit("\053\006\001\005\005\010\001\004"); // 1.3.6.1.5.5.8.1.4
  public static final TByteArrayConst SB_OID_RSAENCRYPTION = lit("\052\206\110\206\367\015\001\001\001"); // 1.2.840.113549.1.1.1
  public static final TByteArrayConst SB_OID_MD2_RSAENCRYPTION = lit("\052\206\110\206\367\015\001\001\002"); // 1.2.840.113549.1.1.2
  public static final TByteArrayConst SB_OID_MD4_RSAENCRYPTION = lit("\052\206\110\206\367\015\001\001\003"); // 1.2.840.113549.1.1.3
  public static final TByteArrayConst SB_OID_MD5_RSAENCRYPTION = lit("\052\206\110\206\367\015\001\001\004"); // 1.2.840.113549.1.1.4
  public static final TByteArrayConst SB_OID_SHA1_RSAENCRYPTION = lit("\052\206\110\206\367\015\001\001\005"); // 1.2.840.113549.1.1.5
  public static final TByteArrayConst SB_OID_RSAOAEP = lit("\052\206\110\206\367\015\001\001\007"); // 1.2.840.113549.1.1.7
  /**
   * SB_OID_MGF1 sits in no lookup table; getAlgorithmByOID and getOIDByAlgorithm compare against
   * it directly.
   */
  public static final TByteArrayConst SB_OID_MGF1 = lit("\052\206\110\206\367\015\001\001\010"); // 1.2.840.113549.1.1.8
  public static final TByteArrayConst SB_OID_OAEP_SRC_SPECIFIED = lit("\052\206\110\206\367\015\001\001\011"); // 1.2.840.113549.1.1.9
  public static final TByteArrayConst SB_OID_RSAPSS = lit("\052\206\110\206\367\015\001\001\012"); // 1.2.840.113549.1.1.10
  public static final TByteArrayConst SB_OID_SHA256_RSAENCRYPTION = lit("\052\206\110\206\367\015\001\001\013"); // 1.2.840.113549.1.1.11
  public static final TByteArrayConst SB_OID_SHA384_RSAENCRYPTION = lit("\052\206\110\206\367\015\001\001\014"); // 1.2.840.113549.1.1.12
  public static final TByteArrayConst SB_OID_SHA512_RSAENCRYPTION = lit("\052\206\110\206\367\015\001\001\015"); // 1.2.840.113549.1.1.13
  public static final TByteArrayConst SB_OID_SHA224_RSAENCRYPTION = lit("\052\206\110\206\367\015\001\001\016"); // 1.2.840.113549.1.1.14
  public static final TByteArrayConst SB_OID_SHA1_RSAENCRYPTION2 = lit("\053\016\003\002\035"); // 1.3.14.3.2.29
  /**
   * This holds the same bytes as SB_OID_SHA1_RSAENCRYPTION2. Both sit in SIG_OIDS with number 3,
   * and find compares content, so either name reaches the same entry.
   */
  public static final TByteArrayConst SB_OID_SHA1_RSA = lit("\053\016\003\002\035"); // 1.3.14.3.2.29
  /**
   * 2.5 starts with 85 (octal 125), as do the name-attribute OIDs further down.
   */
  public static final TByteArrayConst SB_OID_EA_RSA = lit("\125\010\001\001"); // 2.5.8.1.1
  public static final TByteArrayConst SB_OID_RSASIGNATURE_RIPEMD160 = lit("\053\044\003\003\001\002"); // 1.3.36.3.3.1.2
  public static final TByteArrayConst SB_OID_RSASIGNATURE_RIPEMD160_ISO9796 = lit("\053\044\003\004\003\002\002"); // 1.3.36.3.4.3.2.2
  /**
   * 10040 = 78 * 128 + 56 encodes as octal 316 070. The DH OID two lines down uses 10046 = 78 *
   * 128 + 62, which encodes as octal 316 076.
   */
  public static final TByteArrayConst SB_OID_DSA = lit("\052\206\110\316\070\004\001"); // 1.2.840.10040.4.1
  public static final TByteArrayConst SB_OID_DSA_SHA1 = lit("\052\206\110\316\070\004\003"); // 1.2.840.10040.4.3
  public static final TByteArrayConst SB_OID_DSA_ALT = lit("\053\016\003\002\014"); // 1.3.14.3.2.12
  public static final TByteArrayConst SB_OID_DSA_SHA1_ALT = lit("\053\016\003\002\033"); // 1.3.14.3.2.27
  public static final TByteArrayConst SB_OID_DH = lit("\052\206\110\316\076\002\001"); // 1.2.840.10046.2.1
  /**
   * 10045 = 78 * 128 + 61 encodes as octal 316 075. This run is shared by all the EC key, field,
   * curve and ECDSA OIDs that follow.
   */
  public static final TByteArrayConst SB_OID_EC_KEY = lit("\052\206\110\316\075\002\001"); // 1.2.840.10045.2.1
  public static final TByteArrayConst SB_OID_ECDSA_SHA1 = lit("\052\206\110\316\075\004\001"); // 1.2.840.10045.4.1
  public static final TByteArrayConst SB_OID_ECDSA_RECOMMENDED = lit("\052\206\110\316\075\004\002"); // 1.2.840.10045.4.2
  public static final TByteArrayConst SB_OID_ECDSA_SPECIFIED = lit("\052\206\110\316\075\004\003"); // 1.2.840.10045.4.3
  /**
   * The hash-specific ECDSA OIDs extend SB_OID_ECDSA_SPECIFIED by one arc. Only a whole-array
   * comparison, as find uses, tells them apart from it.
   */
  public static final TByteArrayConst SB_OID_ECDSA_SHA224 = lit("\052\206\110\316\075\004\003\001"); // 1.2.840.10045.4.3.1
  public static final TByteArrayConst SB_OID_ECDSA_SHA256 = lit("\052\206\110\316\075\004\003\002"); // 1.2.840.10045.4.3.2
  public static final TByteArrayConst SB_OID_ECDSA_SHA384 = lit("\052\206\110\316\075\004\003\003"); // 1.2.840.10045.4.3.3
  public static final TByteArrayConst SB_OID_ECDSA_SHA512 = lit("\052\206\110\316\075\004\003\004"); // 1.2.840.10045.4.3.4
  /**
   * 0.4 encodes as the single byte 4, and 127 is the largest arc that still fits in one byte
   * (octal 177).
   */
  public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA1 = lit("\004\000\177\000\007\001\001\004\001\001"); // 0.4.0.127.0.7.1.1.4.1.1
  public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA224 = lit("\004\000\177\000\007\001\001\004\001\002"); // 0.4.0.127.0.7.1.1.4.1.2
  public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA256 = lit("\004\000\177\000\007\001\001\004\001\003"); // 0.4.0.127.0.7.1.1.4.1.3
  public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA384 = lit("\004\000\177\000\007\001\001\004\001\004"); // 0.4.0.127.0.7.1.1.4.1.4
  public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA512 = lit("\004\000\177\000\007\001\001\004\001\005"); // 0.4.0.127.0.7.1.1.4.1.5
  public static final TByteArrayConst SB_OID_ECDSA_PLAIN_RIPEMD160 = lit("\004\000\177\000\007\001\001\004\001\006"); // 0.4.0.127.0.7.1.1.4.1.6
  public static final TByteArrayConst SB_OID_FLD_TYPE_FP = lit("\052\206\110\316\075\001\001"); // 1.2.840.10045.1.1
  public static final TByteArrayConst SB_OID_FLD_TYPE_F2M = lit("\052\206\110\316\075\001\002"); // 1.2.840.10045.1.2
  public static final TByteArrayConst SB_OID_EC_SECP192R1 = lit("\052\206\110\316\075\003\001\001"); // 1.2.840.10045.3.1.1
  /**
   * Under 1.3.132, 132 = 1 * 128 + 4 gives octal 201 004. The final arcs 33, 34 and 35 then end
   * the three curve OIDs on this arc.
   */
  public static final TByteArrayConst SB_OID_EC_SECP224R1 = lit("\053\201\004\000\041"); // 1.3.132.0.33
  public static final TByteArrayConst SB_OID_EC_SECP256R1 = lit("\052\206\110\316\075\003\001\007"); // 1.2.840.10045.3.1.7
  public static final TByteArrayConst SB_OID_EC_SECP384R1 = lit("\053\201\004\000\042"); // 1.3.132.0.34
  public static final TByteArrayConst SB_OID_EC_SECP521R1 = lit("\053\201\004\000\043"); // 1.3.132.0.35
  public static final TByteArrayConst SB_OID_GOST_R3410_1994 = lit("\052\205\003\002\002\024"); // 1.2.643.2.2.20
  public static final TByteArrayConst SB_OID_GOST_R3410_2001 = lit("\052\205\003\002\002\023"); // 1.2.643.2.2.19
  public static final TByteArrayConst SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994 = lit("\052\205\003\002\002\004"); // 1.2.643.2.2.4
  public static final TByteArrayConst SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001 = lit("\052\205\003\002\002\003"); // 1.2.643.2.2.3
  public static final TByteArrayConst SB_OID_GOST_28147_1989_PARAM_CP_TEST = lit("\052\205\003\002\002\037\000"); // 1.2.643.2.2.31.0
  public static final TByteArrayConst SB_OID_GOST_28147_1989_PARAM_CP_A = lit("\052\205\003\002\002\037\001"); // 1.2.643.2.2.31.1
  public static final TByteArrayConst SB_OID_GOST_28147_1989_PARAM_CP_B = lit("\052\205\003\002\002\037\002"); // 1.2.643.2.2.31.2
  public static final TByteArrayConst SB_OID_GOST_28147_1989_PARAM_CP_C = lit("\052\205\003\002\002\037\003"); // 1.2.643.2.2.31.3
  public static final TByteArrayConst SB_OID_GOST_28147_1989_PARAM_CP_D = lit("\052\205\003\002\002\037\004"); // 1.2.643.2.2.31.4
  public static final TByteArrayConst SB_OID_GOST_R3411_1994_PARAM_CP_TEST = lit("\052\205\003\002\002\036\000"); // 1.2.643.2.2.30.0
  public static final TByteArrayConst SB_OID_GOST_R3411_1994_PARAM_CP = lit("\052\205\003\002\002\036\001"); // 1.2.643.2.2.30.1
  public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_TEST = lit("\052\205\003\002\002\040\000"); // 1.2.643.2.2.32.0
  public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_A = lit("\052\205\003\002\002\040\002"); // 1.2.643.2.2.32.2
  public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_B = lit("\052\205\003\002\002\040\003"); // 1.2.643.2.2.32.3
  public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_C = lit("\052\205\003\002\002\040\004"); // 1.2.643.2.2.32.4
  public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_D = lit("\052\205\003\002\002\040\005"); // 1.2.643.2.2.32.5
  public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_XCHA = lit("\052\205\003\002\002\041\001"); // 1.2.643.2.2.33.1
  public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_XCHB = lit("\052\205\003\002\002\041\002"); // 1.2.643.2.2.33.2
  public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_XCHC = lit("\052\205\003\002\002\041\003"); // 1.2.643.2.2.33.3
  public static final TByteArrayConst SB_OID_EC_GOST_CP_TEST = lit("\052\205\003\002\002\043\000"); // 1.2.643.2.2.35.0
  public static final TByteArrayConst SB_OID_EC_GOST_CP_A = lit("\052\205\003\002\002\043\001"); // 1.2.643.2.2.35.1
  public static final TByteArrayConst SB_OID_EC_GOST_CP_B = lit("\052\205\003\002\002\043\002"); // 1.2.643.2.2.35.2
  public static final TByteArrayConst SB_OID_EC_GOST_CP_C = lit("\052\205\003\002\002\043\003"); // 1.2.643.2.2.35.3
  public static final TByteArrayConst SB_OID_EC_GOST_CP_XCHA = lit("\052\205\003\002\002\044\000"); // 1.2.643.2.2.36.0
  public static final TByteArrayConst SB_OID_EC_GOST_CP_XCHB = lit("\052\205\003\002\002\044\001"); // 1.2.643.2.2.36.1
  public static final TByteArrayConst SB_OID_PBE_SHA1_RC4_128 = lit("\052\206\110\206\367\015\001\014\001\001"); // 1.2.840.113549.1.12.1.1
  public static final TByteArrayConst SB_OID_PBE_SHA1_RC4_40 = lit("\052\206\110\206\367\015\001\014\001\002"); // 1.2.840.113549.1.12.1.2
  public static final TByteArrayConst SB_OID_PBE_SHA1_3DES = lit("\052\206\110\206\367\015\001\014\001\003"); // 1.2.840.113549.1.12.1.3
  public static final TByteArrayConst SB_OID_PBE_SHA1_RC2_128 = lit("\052\206\110\206\367\015\001\014\001\005"); // 1.2.840.113549.1.12.1.5
  public static final TByteArrayConst SB_OID_PBE_SHA1_RC2_40 = lit("\052\206\110\206\367\015\001\014\001\006"); // 1.2.840.113549.1.12.1.6
  public static final TByteArrayConst SB_OID_PBKDF2 = lit("\052\206\110\206\367\015\001\005\014"); // 1.2.840.113549.1.5.12
  public static final TByteArrayConst SB_OID_PKCS7_DATA = lit("\052\206\110\206\367\015\001\007\001"); // 1.2.840.113549.1.7.1
  /**
   * SB_OID_DATA repeats SB_OID_PKCS7_DATA byte for byte, so either name compares equal to the same
   * encoding.
   */
  public static final TByteArrayConst SB_OID_DATA = lit("\052\206\110\206\367\015\001\007\001"); // 1.2.840.113549.1.7.1
  public static final TByteArrayConst SB_OID_PKCS15 = lit("\052\206\110\206\367\015\001\017\003\001"); // 1.2.840.113549.1.15.3.1
  public static final TByteArrayConst SB_OID_CERT_EXTENSIONS = lit("\052\206\110\206\367\015\001\011\016"); // 1.2.840.113549.1.9.14
  public static final TByteArrayConst SB_OID_CERT_EXTENSIONS_MS = lit("\053\006\001\004\001\202\067\002\001\016"); // 1.3.6.1.4.1.311.2.1.14
  public static final TByteArrayConst SB_OID_CONTENT_TYPE = lit("\052\206\110\206\367\015\001\011\003"); // 1.2.840.113549.1.9.3
  public static final TByteArrayConst SB_OID_MESSAGE_DIGEST = lit("\052\206\110\206\367\015\001\011\004"); // 1.2.840.113549.1.9.4
  public static final TByteArrayConst SB_OID_SIGNING_TIME = lit("\052\206\110\206\367\015\001\011\005"); // 1.2.840.113549.1.9.5
  public static final TByteArrayConst SB_OID_COUNTER_SIGNATURE = lit("\052\206\110\206\367\015\001\011\006"); // 1.2.840.113549.1.9.6
  public static final TByteArrayConst SB_OID_TSTINFO = lit("\052\206\110\206\367\015\001\011\020\001\004"); // 1.2.840.113549.1.9.16.1.4
  public static final TByteArrayConst SB_OID_CONTENT_HINTS = lit("\052\206\110\206\367\015\001\011\020\002\004"); // 1.2.840.113549.1.9.16.2.4
  public static final TByteArrayConst SB_OID_CONTENT_IDENTIFIER = lit("\052\206\110\206\367\015\001\011\020\002\007"); // 1.2.840.113549.1.9.16.2.7
  public static final TByteArrayConst SB_OID_CONTENT_REFERENCE = lit("\052\206\110\206\367\015\001\011\020\002\012"); // 1.2.840.113549.1.9.16.2.10
  public static final TByteArrayConst SB_OID_SIGNING_CERTIFICATE = lit("\052\206\110\206\367\015\001\011\020\002\014"); // 1.2.840.113549.1.9.16.2.12
  public static final TByteArrayConst SB_OID_TIMESTAMP_TOKEN = lit("\052\206\110\206\367\015\001\011\020\002\016"); // 1.2.840.113549.1.9.16.2.14
  public static final TByteArrayConst SB_OID_SIGNATURE_POLICY = lit("\052\206\110\206\367\015\001\011\020\002\017"); // 1.2.840.113549.1.9.16.2.15
  public static final TByteArrayConst SB_OID_COMMITMENT_TYPE = lit("\052\206\110\206\367\015\001\011\020\002\020"); // 1.2.840.113549.1.9.16.2.16
  public static final TByteArrayConst SB_OID_SIGNER_LOCATION = lit("\052\206\110\206\367\015\001\011\020\002\021"); // 1.2.840.113549.1.9.16.2.17
  public static final TByteArrayConst SB_OID_SIGNER_ATTRIBUTES = lit("\052\206\110\206\367\015\001\011\020\002\022"); // 1.2.840.113549.1.9.16.2.18
  public static final TByteArrayConst SB_OID_CONTENT_TIMESTAMP = lit("\052\206\110\206\367\015\001\011\020\002\024"); // 1.2.840.113549.1.9.16.2.20
  public static final TByteArrayConst SB_OID_CERTIFICATE_REFS = lit("\052\206\110\206\367\015\001\011\020\002\025"); // 1.2.840.113549.1.9.16.2.21
  public static final TByteArrayConst SB_OID_REVOCATION_REFS = lit("\052\206\110\206\367\015\001\011\020\002\026"); // 1.2.840.113549.1.9.16.2.22
  public static final TByteArrayConst SB_OID_CERTIFICATE_VALUES = lit("\052\206\110\206\367\015\001\011\020\002\027"); // 1.2.840.113549.1.9.16.2.23
  public static final TByteArrayConst SB_OID_REVOCATION_VALUES = lit("\052\206\110\206\367\015\001\011\020\002\030"); // 1.2.840.113549.1.9.16.2.24
  public static final TByteArrayConst SB_OID_ESCTIMESTAMP = lit("\052\206\110\206\367\015\001\011\020\002\031"); // 1.2.840.113549.1.9.16.2.25
  public static final TByteArrayConst SB_OID_CERTCRLTIMESTAMP = lit("\052\206\110\206\367\015\001\011\020\002\032"); // 1.2.840.113549.1.9.16.2.26
  public static final TByteArrayConst SB_OID_ARCHIVETIMESTAMP = lit("\052\206\110\206\367\015\001\011\020\002\033"); // 1.2.840.113549.1.9.16.2.27
  public static final TByteArrayConst SB_OID_SIGNING_CERTIFICATEV2 = lit("\052\206\110\206\367\015\001\011\020\002\057"); // 1.2.840.113549.1.9.16.2.47
  public static final TByteArrayConst SB_OID_ARCHIVETIMESTAMP2 = lit("\052\206\110\206\367\015\001\011\020\002\060"); // 1.2.840.113549.1.9.16.2.48
  /**
   * After the leading byte 4 for 0.4, 1733 = 13 * 128 + 69 gives octal 215 105.
   */
  public static final TByteArrayConst SB_OID_ARCHIVETIMESTAMP3 = lit("\004\000\215\105\002\004"); // 0.4.0.1733.2.4
  public static final TByteArrayConst SB_OID_ATSHASHINDEX = lit("\004\000\215\105\002\005"); // 0.4.0.1733.2.5
  public static final TByteArrayConst SB_OID_PWRI_KEK = lit("\052\206\110\206\367\015\001\011\020\003\011"); // 1.2.840.113549.1.9.16.3.9
  public static final TByteArrayConst SB_OID_QT_CPS = lit("\053\006\001\005\005\007\002\001"); // 1.3.6.1.5.5.7.2.1
  public static final TByteArrayConst SB_OID_QT_UNOTICE = lit("\053\006\001\005\005\007\002\002"); // 1.3.6.1.5.5.7.2.2
  public static final TByteArrayConst SB_OID_SERVER_AUTH = lit("\053\006\001\005\005\007\003\001"); // 1.3.6.1.5.5.7.3.1
  public static final TByteArrayConst SB_OID_CLIENT_AUTH = lit("\053\006\001\005\005\007\003\002"); // 1.3.6.1.5.5.7.3.2
  public static final TByteArrayConst SB_OID_CODE_SIGNING = lit("\053\006\001\005\005\007\003\003"); // 1.3.6.1.5.5.7.3.3
  public static final TByteArrayConst SB_OID_EMAIL_PROT = lit("\053\006\001\005\005\007\003\004"); // 1.3.6.1.5.5.7.3.4
  public static final TByteArrayConst SB_OID_TIME_STAMPING = lit("\053\006\001\005\005\007\003\010"); // 1.3.6.1.5.5.7.3.8
  public static final TByteArrayConst SB_OID_OCSP_SIGNING = lit("\053\006\001\005\005\007\003\011"); // 1.3.6.1.5.5.7.3.9
  public static final TByteArrayConst SB_OID_ACCESS_METHOD_OCSP = lit("\053\006\001\005\005\007\060\001"); // 1.3.6.1.5.5.7.48.1
  public static final TByteArrayConst SB_OID_ACCESS_METHOD_CAISSUER = lit("\053\006\001\005\005\007\060\002"); // 1.3.6.1.5.5.7.48.2
  public static final TByteArrayConst SB_OID_SPC_INDIRECT_DATA = lit("\053\006\001\004\001\202\067\002\001\004"); // 1.3.6.1.4.1.311.2.1.4
  public static final TByteArrayConst SB_OID_SPC_STATEMENT_TYPE = lit("\053\006\001\004\001\202\067\002\001\013"); // 1.3.6.1.4.1.311.2.1.11
  public static final TByteArrayConst SB_OID_SPC_SP_OPUS_INFO = lit("\053\006\001\004\001\202\067\002\001\014"); // 1.3.6.1.4.1.311.2.1.12
  public static final TByteArrayConst SB_OID_SPC_PE_IMAGE_DATA = lit("\053\006\001\004\001\202\067\002\001\017"); // 1.3.6.1.4.1.311.2.1.15
  public static final TByteArrayConst SB_OID_SPC_INDIVIDUAL_SP_KEY_PURPOSE = lit("\053\006\001\004\001\202\067\002\001\025"); // 1.3.6.1.4.1.311.2.1.21
  public static final TByteArrayConst SB_OID_SPC_COMMERCIAL_SP_KEY_PURPOSE = lit("\053\006\001\004\001\202\067\002\001\026"); // 1.3.6.1.4.1.311.2.1.22
  /**
   * The arcs of 1.3.6.1.5.5.7 are all below 128, so each takes one byte after the leading 43. The
   * CMC identifiers then differ only in their last two arcs.
   */
  public static final TByteArrayConst SB_CMC_OID_STATUS_INFO = lit("\053\006\001\005\005\007\007\001"); // 1.3.6.1.5.5.7.7.1
  public static final TByteArrayConst SB_CMC_OID_IDENTIFICATION = lit("\053\006\001\005\005\007\007\002"); // 1.3.6.1.5.5.7.7.2
  public static final TByteArrayConst SB_CMC_OID_IDENTITY_PROOF = lit("\053\006\001\005\005\007\007\003"); // 1.3.6.1.5.5.7.7.3
  public static final TByteArrayConst SB_CMC_OID_DATA_RETURN = lit("\053\006\001\005\005\007\007\004"); // 1.3.6.1.5.5.7.7.4
  public static final TByteArrayConst SB_CMC_OID_TRANSACTION_ID = lit("\053\006\001\005\005\007\007\005"); // 1.3.6.1.5.5.7.7.5
  public static final TByteArrayConst SB_CMC_OID_SENDER_NONCE = lit("\053\006\001\005\005\007\007\006"); // 1.3.6.1.5.5.7.7.6
  public static final TByteArrayConst SB_CMC_OID_RECIPIENT_NONCE = lit("\053\006\001\005\005\007\007\007"); // 1.3.6.1.5.5.7.7.7
  public static final TByteArrayConst SB_CMC_OID_ADD_EXTENSIONS = lit("\053\006\001\005\005\007\007\010"); // 1.3.6.1.5.5.7.7.8
  public static final TByteArrayConst SB_CMC_OID_ENCRYPTED_POP = lit("\053\006\001\005\005\007\007\011"); // 1.3.6.1.5.5.7.7.9
  public static final TByteArrayConst SB_CMC_OID_DECRYPTED_POP = lit("\053\006\001\005\005\007\007\012"); // 1.3.6.1.5.5.7.7.10
  public static final TByteArrayConst SB_CMC_OID_LRA_POP_WITNESS = lit("\053\006\001\005\005\007\007\013"); // 1.3.6.1.5.5.7.7.11
  public static final TByteArrayConst SB_CMC_OID_GET_CERT = lit("\053\006\001\005\005\007\007\017"); // 1.3.6.1.5.5.7.7.15
  public static final TByteArrayConst SB_CMC_OID_GET_CRL = lit("\053\006\001\005\005\007\007\020"); // 1.3.6.1.5.5.7.7.16
  public static final TByteArrayConst SB_CMC_OID_REVOKE_REQUEST = lit("\053\006\001\005\005\007\007\021"); // 1.3.6.1.5.5.7.7.17
  public static final TByteArrayConst SB_CMC_OID_REG_INFO = lit("\053\006\001\005\005\007\007\022"); // 1.3.6.1.5.5.7.7.18
  public static final TByteArrayConst SB_CMC_OID_RESPONSE_INFO = lit("\053\006\001\005\005\007\007\023"); // 1.3.6.1.5.5.7.7.19
  public static final TByteArrayConst SB_CMC_OID_QUERY_PENDING = lit("\053\006\001\005\005\007\007\025"); // 1.3.6.1.5.5.7.7.21
  public static final TByteArrayConst SB_CMC_OID_POP_LINK_RANDOM = lit("\053\006\001\005\005\007\007\026"); // 1.3.6.1.5.5.7.7.22
  public static final TByteArrayConst SB_CMC_OID_POP_LINK_WITNESS = lit("\053\006\001\005\005\007\007\027"); // 1.3.6.1.5.5.7.7.23
  public static final TByteArrayConst SB_CMC_OID_CONFIRM_CERT_ACCEPTANCE = lit("\053\006\001\005\005\007\007\030"); // 1.3.6.1.5.5.7.7.24
  public static final TByteArrayConst SB_CMC_OID_STATUS_INFO_V2 = lit("\053\006\001\005\005\007\007\031"); // 1.3.6.1.5.5.7.7.25
  public static final TByteArrayConst SB_CMC_OID_TRUSTED_ANCHORS = lit("\053\006\001\005\005\007\007\032"); // 1.3.6.1.5.5.7.7.26
  public static final TByteArrayConst SB_CMC_OID_AUTH_DATA = lit("\053\006\001\005\005\007\007\033"); // 1.3.6.1.5.5.7.7.27
  public static final TByteArrayConst SB_CMC_OID_BATCH_REQUESTS = lit("\053\006\001\005\005\007\007\034"); // 1.3.6.1.5.5.7.7.28
  public static final TByteArrayConst SB_CMC_OID_BATCH_RESPONSES = lit("\053\006\001\005\005\007\007\035"); // 1.3.6.1.5.5.7.7.29
  public static final TByteArrayConst SB_CMC_OID_PUBLISH_CERT = lit("\053\006\001\005\005\007\007\036"); // 1.3.6.1.5.5.7.7.30
  public static final TByteArrayConst SB_CMC_OID_MOD_CERT_TEMPLATE = lit("\053\006\001\005\005\007\007\037"); // 1.3.6.1.5.5.7.7.31
  public static final TByteArrayConst SB_CMC_OID_CONTROL_PROCESSED = lit("\053\006\001\005\005\007\007\040"); // 1.3.6.1.5.5.7.7.32
  public static final TByteArrayConst SB_CMC_OID_POP_LINK_WITNESS_V2 = lit("\053\006\001\005\005\007\007\041"); // 1.3.6.1.5.5.7.7.33
  public static final TByteArrayConst SB_CMC_OID_IDENTITY_PROOF_V2 = lit("\053\006\001\005\005\007\007\042"); // 1.3.6.1.5.5.7.7.34
  public static final TByteArrayConst SB_CMC_OID_PKI_DATA = lit("\053\006\001\005\005\007\014\002"); // 1.3.6.1.5.5.7.12.2
  public static final TByteArrayConst SB_CMC_OID_PKI_RESPONSE = lit("\053\006\001\005\005\007\014\003"); // 1.3.6.1.5.5.7.12.3
  /**
   * The attribute OIDs under 2.5.4 are three bytes each: 85, 4 and the attribute number.
   */
  public static final TByteArrayConst SB_CERT_OID_COMMON_NAME = lit("\125\004\003"); // 2.5.4.3
  public static final TByteArrayConst SB_CERT_OID_SURNAME = lit("\125\004\004"); // 2.5.4.4
  public static final TByteArrayConst SB_CERT_OID_SERIAL_NUMBER = lit("\125\004\005"); // 2.5.4.5
  public static final TByteArrayConst SB_CERT_OID_COUNTRY = lit("\125\004\006"); // 2.5.4.6
  public static final TByteArrayConst SB_CERT_OID_LOCALITY = lit("\125\004\007"); // 2.5.4.7
  public static final TByteArrayConst SB_CERT_OID_STATE_OR_PROVINCE = lit("\125\004\010"); // 2.5.4.8
  public static final TByteArrayConst SB_CERT_OID_ORGANIZATION = lit("\125\004\012"); // 2.5.4.10
  public static final TByteArrayConst SB_CERT_OID_ORGANIZATION_UNIT = lit("\125\004\013"); // 2.5.4.11
  public static final TByteArrayConst SB_CERT_OID_TITLE = lit("\125\004\014"); // 2.5.4.12
  public static final TByteArrayConst SB_CERT_OID_NAME = lit("\125\004\051"); // 2.5.4.41
  public static final TByteArrayConst SB_CERT_OID_GIVEN_NAME = lit("\125\004\052"); // 2.5.4.42
  public static final TByteArrayConst SB_CERT_OID_INITIALS = lit("\125\004\053"); // 2.5.4.43
  public static final TByteArrayConst SB_CERT_OID_EMAIL = lit("\052\206\110\206\367\015\001\011\001"); // 1.2.840.113549.1.9.1
  /**
   * 0.9 is the single byte 9. 2342 = 18 * 128 + 38 gives octal 222 046, and 19200300 = 9 * 2097152
   * + 19 * 16384 + 114 * 128 + 44 takes the four bytes octal 211 223 362 054.
   */
  public static final TByteArrayConst SB_CERT_OID_DOMAIN_COMPONENT = lit("\011\222\046\211\223\362\054\144\001\031"); // 0.9.2342.19200300.100.1.25
  public static final TByteArrayConst SB_CERT_OID_PERMANENT_IDENTIFIER = lit("\053\006\001\005\005\007\010\003"); // 1.3.6.1.5.5.7.8.3

  // Identifiers with no public OID: the library's own markers, never written to foreign data
  // except the cipher ones, which only this library reads back.
  public static final TByteArrayConst SB_OID_SSL3 = lit("ssl3-md5-sha1");
  /**
   * These are ASCII text, not DER arcs. The tables below list them beside the real OIDs, and find
   * compares them the same way, byte for byte.
   */
  public static final TByteArrayConst SB_OID_IDENTITY = lit("identity-cipher");
  public static final TByteArrayConst SB_OID_RABBIT = lit("rabbit-cipher");
  public static final TByteArrayConst SB_OID_FLD_CUSTOM = lit("ec-custom-field");

  /**
   * Every OID array here is parallel to the number array that follows it: index i of one belongs
   * to index i of the other. An entry added to one must therefore go into the other at the same
   * place, or every later pair shifts.
   */
  private static final TByteArrayConst[] HASH_OIDS = {SB_OID_SHA1, SB_OID_MD5, SB_OID_MD2, SB_OID_SHA256,
    SB_OID_SHA384, SB_OID_SHA512, SB_OID_SHA224, SB_OID_RIPEMD160, SB_OID_SSL3, SB_OID_GOST_R3411_1994,
    SB_OID_WHIRLPOOL};
  /**
   * SHA-1 comes first at 28929. After SHA-224 the numbers skip 28936 and 28938.
   */
  private static final int[] HASH_ALGS = {28929, 28930, 28931, 28932, 28933, 28934, 28935, 28937, 28939,
    28940, 28941};

  private static final TByteArrayConst[] MAC_OIDS = {SB_OID_RSA_HMACSHA1, SB_OID_RSA_HMACSHA224,
    SB_OID_RSA_HMACSHA256, SB_OID_RSA_HMACSHA384, SB_OID_RSA_HMACSHA512, SB_OID_HMACMD5,
    SB_OID_HMACRIPEMD160, SB_OID_GOST_28147_1989_MAC};
  /**
   * 29460, for the GOST MAC, falls outside the 29441..29447 run but still inside the 0x73xx range
   * that isMACAlgorithm accepts.
   */
  private static final int[] MAC_ALGS = {29441, 29442, 29443, 29444, 29445, 29446, 29447, 29460};

  private static final TByteArrayConst[] SYM_OIDS = {SB_OID_RC4, SB_OID_DES_CBC, SB_OID_DES_EDE3_CBC,
    SB_OID_RC2_CBC, SB_OID_AES128_CBC, SB_OID_AES192_CBC, SB_OID_AES256_CBC, SB_OID_IDENTITY,
    SB_OID_BLOWFISH_CBC, SB_OID_CAST5_CBC, SB_OID_CAMELLIA128_CBC, SB_OID_CAMELLIA192_CBC,
    SB_OID_CAMELLIA256_CBC, SB_OID_SERPENT128_CBC, SB_OID_SERPENT192_CBC, SB_OID_SERPENT256_CBC, SB_OID_SEED,
    SB_OID_RABBIT, SB_OID_GOST_28147_1989};
  /**
   * Every number here lies in 28673..28707, inside 0x7001..0x70FF, so getOIDByAlgorithm routes
   * them to this table by range.
   */
  private static final int[] SYM_ALGS = {28673, 28674, 28675, 28676, 28677, 28678, 28679, 28682, 28688,
    28691, 28697, 28698, 28699, 28700, 28701, 28702, 28704, 28705, 28707};

  private static final TByteArrayConst[] PBE_OIDS = {SB_OID_PBE_SHA1_RC4_128, SB_OID_PBE_SHA1_RC4_40,
    SB_OID_PBE_SHA1_3DES, SB_OID_PBE_SHA1_RC2_128, SB_OID_PBE_SHA1_RC2_40};
  /**
   * These are 0x7201..0x7205. No range test covers this family, so getOIDByAlgorithm reaches it
   * only through a table lookup, after the range-tested families.
   */
  private static final int[] PBE_ALGS = {29185, 29186, 29187, 29188, 29189};

  // public-key algorithms by certificate number; the first OID of a number is the one written
  private static final TByteArrayConst[] PK_OIDS = {SB_OID_RSAENCRYPTION, SB_OID_EA_RSA, SB_OID_DSA,
    SB_OID_DSA_ALT, SB_OID_DH, SB_OID_RSAPSS, SB_OID_RSAOAEP, SB_OID_EC_KEY, SB_OID_GOST_R3410_1994,
    SB_OID_GOST_R3410_2001};
  /**
   * Numbers 0 and 4 each have two OIDs. oidOf returns the first, so RSA is written as
   * 1.2.840.113549.1.1.1 and DSA as 1.2.840.10040.4.1, while find accepts either form when
   * reading.
   */
  private static final int[] PK_ALGS = {0, 0, 4, 4, 6, 11, 12, 21, 23, 24};

  // signature algorithms by certificate number (key OIDs included: they also name signatures)
  private static final TByteArrayConst[] SIG_OIDS = {SB_OID_RSAENCRYPTION, SB_OID_EA_RSA,
    SB_OID_MD2_RSAENCRYPTION, SB_OID_MD5_RSAENCRYPTION, SB_OID_SHA1_RSAENCRYPTION, SB_OID_SHA1_RSAENCRYPTION2,
    SB_OID_SHA1_RSA, SB_OID_DSA, SB_OID_DSA_ALT, SB_OID_DSA_SHA1, SB_OID_DSA_SHA1_ALT, SB_OID_DH,
    SB_OID_SHA224_RSAENCRYPTION, SB_OID_SHA256_RSAENCRYPTION, SB_OID_SHA384_RSAENCRYPTION,
    SB_OID_SHA512_RSAENCRYPTION, SB_OID_RSAPSS, SB_OID_RSAOAEP, SB_OID_RSASIGNATURE_RIPEMD160, SB_OID_ECDSA_SHA1,
    SB_OID_ECDSA_RECOMMENDED, SB_OID_ECDSA_SHA224, SB_OID_ECDSA_SHA256, SB_OID_ECDSA_SHA384, SB_OID_ECDSA_SHA512,
    SB_OID_EC_KEY, SB_OID_ECDSA_SPECIFIED, SB_OID_GOST_R3410_1994, SB_OID_GOST_R3410_2001,
    SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994, SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001,
    SB_OID_ECDSA_PLAIN_SHA1, SB_OID_ECDSA_PLAIN_SHA224, SB_OID_ECDSA_PLAIN_SHA256, SB_OID_ECDSA_PLAIN_SHA384,
    SB_OID_ECDSA_PLAIN_SHA512, SB_OID_ECDSA_PLAIN_RIPEMD160, SB_OID_MD4_RSAENCRYPTION,
    SB_OID_RSASIGNATURE_RIPEMD160_ISO9796};
  /**
   * Number 14 has no OID here, so getOIDBySigAlgorithm(14) finds nothing, even though SIG_BASE and
   * SIG_HASH have a slot for it. Number 3 has three OIDs, and the reverse lookup returns the
   * first.
   */
  private static final int[] SIG_ALGS = {0, 0, 1, 2, 3, 3, 3, 4, 4, 5, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15, 16,
    17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34};
  // hash of each signature number 0..34 (32767: none or taken from elsewhere)
  private static final int[] SIG_HASH = {32767, 28931, 28930, 28929, 32767, 28929, 32767, 28935, 28932,
    28933, 28934, 32767, 32767, 28937, 32767, 28929, 32767, 28935, 28932, 28933, 28934, 32767, 32767, 32767,
    32767, 28940, 28940, 28929, 28935, 28932, 28933, 28934, 28937, 32767, 28937};
  // provider constant of each certificate number 0..34
  private static final int[] SIG_BASE = {29697, 29697, 29697, 29697, 29698, 29698, 29703, 29697, 29697,
    29697, 29697, 29697, 29697, 29697, 29699, 29702, 29702, 29702, 29702, 29702, 29702, 29701, 29702, 29700,
    29706, 29700, 29706, 29702, 29702, 29702, 29702, 29702, 29702, 29697, 29697};

  /**
   * Casts each char to byte, keeping its low 8 bits. The escapes above never exceed octal 377, so
   * every character maps to exactly one byte; for example, octal 206 becomes (byte)0x86, which
   * Java reads as -122.
   */
  private static TByteArrayConst lit(String s)
  {
    TByteArrayConst result = new TByteArrayConst();
    result.Data = new byte[s.length()];
    for (int i = 0; i < s.length(); i++)
      result.Data[i] = (byte)s.charAt(i);
    return result;
  }

  private static int find(byte[] OID, TByteArrayConst[] OIDs, int[] Algs)
  {
    // A null or empty OID returns SB_ALGORITHM_UNKNOWN before the scan, so callers need no null
    // check. Otherwise the first index whose bytes match in length and content wins.
    if ((OID == null) || (OID.length == 0))
      return SB_ALGORITHM_UNKNOWN;
    for (int i = 0; i < OIDs.length; i++)
      if (java.util.Arrays.equals(OID, OIDs[i].Data))
        return Algs[i];
    return SB_ALGORITHM_UNKNOWN;
  }

  private static byte[] oidOf(int Alg, TByteArrayConst[] OIDs, int[] Algs)
  {
    // This is the reverse walk: the first index holding Alg decides the OID, which is why table
    // order sets the preferred encoding. Callers treat a zero-length result as no match.
    for (int i = 0; i < Algs.length; i++)
      if (Algs[i] == Alg)
        return SBUtils.cloneArray(OIDs[i].Data);
    return SBUtils.emptyArray();
  }

  public static boolean isSymmetricKeyAlgorithm(int Algorithm)
  {
    // The lower bound is exclusive, so 0x7000 itself is not a cipher and the first valid number is
    // 0x7001 (28673). The hash, MAC and key tests follow the same pattern.
    return (Algorithm > 0x7000) && (Algorithm <= 0x70FF);
  }

  public static boolean isHashAlgorithm(int Algorithm)
  {
    return (Algorithm > 0x7100) && (Algorithm <= 0x71FF);
  }

  public static boolean isMACAlgorithm(int Algorithm)
  {
    return (Algorithm > 0x7300) && (Algorithm <= 0x73FF);
  }

  public static boolean isPublicKeyAlgorithm(int Algorithm)
  {
    // Normalising first lets certificate numbers pass: 4 becomes 29698 (0x7402), inside the range,
    // while 40 stays 40 and fails.
    int Alg = normalizeAlgorithmConstant(Algorithm);
    return (Alg > 0x7400) && (Alg <= 0x74FF);
  }

  /** Certificate algorithm numbers become provider constants (3 gives 29697); others stay. */
  public static int normalizeAlgorithmConstant(int Alg)
  {
    // Any value from 0 to 34 indexes SIG_BASE; for example, 21 gives 29701 and 14 gives 29699.
    // Negative values and values of 35 or more, including provider constants and
    // SB_ALGORITHM_UNKNOWN, come back unchanged, so a second call changes nothing.
    return ((Alg >= 0) && (Alg < SIG_BASE.length)) ? SIG_BASE[Alg] : Alg;
  }

  public static int getHashAlgorithmByOID(byte[] OID)
  {
    return find(OID, HASH_OIDS, HASH_ALGS);
  }

  public static byte[] getOIDByHashAlgorithm(int Algorithm)
  {
    return oidOf(Algorithm, HASH_OIDS, HASH_ALGS);
  }

  public static int getPKAlgorithmByOID(byte[] OID)
  {
    return find(OID, PK_OIDS, PK_ALGS);
  }

  /** Takes a certificate number or a provider constant; empty when neither names a key type. */
  public static byte[] getOIDByPKAlgorithm(int Algorithm)
  {
    // Maps a provider constant back to the certificate number whose PK_OIDS entry names that key
    // type; 29701 and 29702 both land on 21, the EC key OID. Certificate numbers pass through
    // unchanged. Constants without a case, such as 29699, also fall through and find no entry.
    switch (Algorithm)
    {
      case 29697: Algorithm = 0; break;
      case 29698: Algorithm = 4; break;
      case 29703: Algorithm = 6; break;
      case 29701: case 29702: Algorithm = 21; break;
      case 29700: Algorithm = 23; break;
      case 29706: Algorithm = 24; break;
    }
    return oidOf(Algorithm, PK_OIDS, PK_ALGS);
  }

  public static int getSigAlgorithmByOID(byte[] OID)
  {
    return find(OID, SIG_OIDS, SIG_ALGS);
  }

  public static byte[] getOIDBySigAlgorithm(int Algorithm)
  {
    // Number 3 returns the first of its three OIDs, SB_OID_SHA1_RSAENCRYPTION.
    return oidOf(Algorithm, SIG_OIDS, SIG_ALGS);
  }

  public static int getHashAlgorithmBySigAlgorithm(int Algorithm)
  {
    // The table is indexed directly by certificate number; for example, 8 gives SHA-256 (28932).
    // Schemes whose hash is absent or comes from parameters, such as 4, 11 and 16, give
    // SB_ALGORITHM_UNKNOWN, as does any number outside 0..34.
    return ((Algorithm >= 0) && (Algorithm < SIG_HASH.length)) ? SIG_HASH[Algorithm] : SB_ALGORITHM_UNKNOWN;
  }

  /** The signature number for a key algorithm (either numbering) and a hash, e.g. (21, SHA-256) gives 18. */
  public static int getSigAlgorithmByHashAlgorithm(int BasePKAlg, int HashAlg)
  {
    // Both numberings work because normalising turns 0..34 into provider constants first. For
    // example, (0, SHA-1) normalises to 29697 and stops at index 3.
    int Base = normalizeAlgorithmConstant(BasePKAlg);
    // In SIG_BASE only index 21, the bare EC key, carries 29701, while every ECDSA scheme carries
    // 29702. Without this fold an EC key would never match a signature that has a hash.
    if (Base == 29701)
      Base = 29702;
    // The scan goes upward and returns the first match, so numbers 15..20 win over 27..31, which
    // share the same base and hash. An unknown hash is refused outright, because the 32767 entries
    // in SIG_HASH would otherwise match it.
    for (int i = 0; i < SIG_HASH.length; i++)
      if ((SIG_BASE[i] == Base) && (SIG_HASH[i] == HashAlg) && (HashAlg != SB_ALGORITHM_UNKNOWN))
        return i;
    return SB_ALGORITHM_UNKNOWN;
  }

  public static int getPBEAlgorithmByOID(byte[] OID)
  {
    return find(OID, PBE_OIDS, PBE_ALGS);
  }

  public static byte[] getOIDByPBEAlgorithm(int Algorithm)
  {
    return oidOf(Algorithm, PBE_OIDS, PBE_ALGS);
  }

  /** MGF1 is defined over SHA-1 unless parameters say otherwise. */
  public static int hashAlgorithmByMGF1(int Algorithm)
  {
    // Returns SHA-1 only for MGF1 itself. Any other input, including a hash number, gives
    // SB_ALGORITHM_UNKNOWN.
    return (Algorithm == SB_ALGORITHM_MGF1) ? SB_ALGORITHM_DGST_SHA1 : SB_ALGORITHM_UNKNOWN;
  }

  /** MGF1 is the only mask generation function; its hash travels separately. */
  public static int mgf1AlgorithmByHash(int Algorithm)
  {
    // Every number in the hash range maps to MGF1, and anything else to SB_ALGORITHM_UNKNOWN.
    return isHashAlgorithm(Algorithm) ? SB_ALGORITHM_MGF1 : SB_ALGORITHM_UNKNOWN;
  }

  /**
   * Any algorithm OID to its number: hashes, MACs, ciphers, PBE, MGF1, then key and signature OIDs,
   * as provider constants when UseCryptoProvConstants is set and as certificate numbers otherwise.
   */
  public static int getAlgorithmByOID(byte[] OID, boolean UseCryptoProvConstants)
  {
    // The families are tried in a fixed order, and each later try runs only while the result is
    // still unknown. Only the key and signature tables share OIDs, so the order matters mainly
    // there.
    int result = getHashAlgorithmByOID(OID);
    if (result == SB_ALGORITHM_UNKNOWN)
      result = find(OID, MAC_OIDS, MAC_ALGS);
    if (result == SB_ALGORITHM_UNKNOWN)
      result = find(OID, SYM_OIDS, SYM_ALGS);
    if (result == SB_ALGORITHM_UNKNOWN)
      result = getPBEAlgorithmByOID(OID);
    // MGF1 has no table, so it is matched here by a direct comparison with its bytes.
    if ((result == SB_ALGORITHM_UNKNOWN) && (OID != null) && java.util.Arrays.equals(OID, SB_OID_MGF1.Data))
      result = SB_ALGORITHM_MGF1;
    if (result == SB_ALGORITHM_UNKNOWN)
    {
      // Key OIDs are tried before signature OIDs, so an OID listed in both, such as rsaEncryption
      // or the EC key OID, takes its key number. For example, the DSA-with-SHA1 OID misses PK_OIDS
      // and gets 5 from the signature table.
      result = getPKAlgorithmByOID(OID);
      if (result == SB_ALGORITHM_UNKNOWN)
        result = getSigAlgorithmByOID(OID);
      // Only this last branch is normalised. An unknown result stays 32767 because normalising
      // leaves values above 34 alone. For example, the ECDSA-with-SHA256 OID gives 18, or 29702
      // with the flag set.
      if (UseCryptoProvConstants)
        result = normalizeAlgorithmConstant(result);
    }
    return result;
  }

  public static byte[] getOIDByAlgorithm(int Algorithm)
  {
    // Range tests pick the family for 0x70xx, 0x71xx and 0x73xx numbers, and MGF1 is matched by
    // value. PBE, key and signature numbers are then tried through their tables, in that order.
    if (isHashAlgorithm(Algorithm))
      return getOIDByHashAlgorithm(Algorithm);
    if (isMACAlgorithm(Algorithm))
      return oidOf(Algorithm, MAC_OIDS, MAC_ALGS);
    if (isSymmetricKeyAlgorithm(Algorithm))
      return oidOf(Algorithm, SYM_OIDS, SYM_ALGS);
    if (Algorithm == SB_ALGORITHM_MGF1)
      return SBUtils.cloneArray(SB_OID_MGF1.Data);
    byte[] result = getOIDByPBEAlgorithm(Algorithm);
    // A provider constant such as 29697 misses the PBE table and is mapped by getOIDByPKAlgorithm
    // to rsaEncryption. A certificate number is tried as a key first, so 4 yields the DSA key OID;
    // only numbers with no key entry, such as 8, reach the signature table and yield
    // SB_OID_SHA256_RSAENCRYPTION.
    if (result.length == 0)
      result = getOIDByPKAlgorithm(Algorithm);
    if (result.length == 0)
      result = getOIDBySigAlgorithm(Algorithm);
    return result;
  }
}
