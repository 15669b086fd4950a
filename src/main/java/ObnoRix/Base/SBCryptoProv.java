/*
 * Holds the constant table for a crypto provider layer: integer error codes built from a facility
 * base plus a flag, byte codes for algorithm classes, operation types, verification results,
 * symmetric modes and padding, and a long list of byte-array property keys. The integer and byte
 * values are compile-time constants, so Java copies them into callers and reading them does not
 * initialise this class. The property keys are objects: each is allocated empty by its field
 * initializer and then filled, in the same order, by the single static block. The first access to
 * any key field runs the field initializers and that block before the caller sees the value.
 */
package ObnoRix.Base;

public final class SBCryptoProv
{
  /* Error codes and flags */
  public static final short ERROR_CRYPTOPROV_ERROR_FLAG = (short)(0x0800);
  /**
   * Base for every provider error code below: 0x15000 is 86016. The flag on the line above is a
   * short, and 0x0800 widens to int 2048 with no sign change because it is below 0x8000. Base plus
   * flag is therefore 0x15800 (88064), and each error adds its own small offset to that.
   */
  public static final int ERROR_FACILITY_CRYPTOPROV = (0x15000);

  /**
   * Worked: 0x15000 + 0x0800 + 1 = 0x15801 (88065). Every code below uses the same base and flag,
   * so subtracting 0x15800 from a code recovers its offset. Because the sum is a constant
   * expression, it is fixed when callers are built and does not depend on when this class
   * initialises.
   */
  public static final int ERROR_CP_NOT_INITIALIZED = (SBCryptoProv.ERROR_FACILITY_CRYPTOPROV + SBCryptoProv.ERROR_CRYPTOPROV_ERROR_FLAG + 1);
  /**
   * Offset 2 gives 0x15802 (88066).
   */
  public static final int ERROR_CP_FEATURE_NOT_SUPPORTED = (SBCryptoProv.ERROR_FACILITY_CRYPTOPROV + SBCryptoProv.ERROR_CRYPTOPROV_ERROR_FLAG + 2);
  /**
   * Offset 5 gives 0x15805 (88069). The offsets in this group are 1, 2, 5, 6 and 7, not a run from
   * 1. A range or lookup that walks them must not assume every offset in between has a name here.
   */
  public static final int ERROR_CP_INVALID_KEY_SIZE = (SBCryptoProv.ERROR_FACILITY_CRYPTOPROV + SBCryptoProv.ERROR_CRYPTOPROV_ERROR_FLAG + 5);
  /**
   * Offset 6 gives 0x15806 (88070), one above the key-size code.
   */
  public static final int ERROR_CP_INVALID_IV_SIZE = (SBCryptoProv.ERROR_FACILITY_CRYPTOPROV + SBCryptoProv.ERROR_CRYPTOPROV_ERROR_FLAG + 6);
  /**
   * Offset 7 gives 0x15807 (88071), the largest error code in this class. A new code that reuses
   * an offset would compare equal to an existing one, because comparison is by integer value only.
   */
  public static final int ERROR_CP_BUFFER_TOO_SMALL = (SBCryptoProv.ERROR_FACILITY_CRYPTOPROV + SBCryptoProv.ERROR_CRYPTOPROV_ERROR_FLAG + 7);
  /* End of error codes and flags */

  public static final byte SB_CRYPTOPROV_GENERAL_ERROR = (byte)0x01;

  /* Algorithm and provider related constants*/
  public static final byte SB_ALGCLASS_NONE = (byte)0x00;     /* No algorithm       */
  /**
   * The classes run from 0 to 4, with 0 meaning no algorithm. A byte field Java leaves at its
   * default of zero therefore reads as the none class rather than as block, so a block cipher has
   * to be set to 1 explicitly.
   */
  public static final byte SB_ALGCLASS_BLOCK = (byte)0x01;     /* Block cipher       */
  public static final byte SB_ALGCLASS_STREAM = (byte)0x02;     /* Stream cipher      */
  public static final byte SB_ALGCLASS_PUBLICKEY = (byte)0x03;     /* Public key         */
  public static final byte SB_ALGCLASS_HASH = (byte)0x04;     /* Hash: CRC, SHA,...  */

  /* Public Key Algorithm Operations */
  public static final byte SB_OPTYPE_NONE = (byte)0x00;     /* No operation */
  /**
   * Operation codes are plain bytes starting after the zero none value. Encrypt and decrypt are 1
   * and 2; sign and verify each have a second code for the detached form, 4 and 6, next to the
   * attached form, 3 and 5.
   */
  public static final byte SB_OPTYPE_ENCRYPT = (byte)0x01;
  public static final byte SB_OPTYPE_DECRYPT = (byte)0x02;
  public static final byte SB_OPTYPE_SIGN = (byte)0x03;
  public static final byte SB_OPTYPE_SIGN_DETACHED = (byte)0x04;
  public static final byte SB_OPTYPE_VERIFY = (byte)0x05;
  public static final byte SB_OPTYPE_VERIFY_DETACHED = (byte)0x06;
  /**
   * Hash is 7, the last of the codes that are numbered in the same order they are declared.
   */
  public static final byte SB_OPTYPE_HASH = (byte)0x07;
  /**
   * Key generation is 8 and key decryption 9, still in order. After this the declaration order and
   * the numeric order part ways.
   */
  public static final byte SB_OPTYPE_KEY_GENERATE = (byte)0x08;     /* Key generation */
  public static final byte SB_OPTYPE_KEY_DECRYPT = (byte)0x09;     /* Encrypted key decryption */
  /**
   * Key creation is 0x0B (11) and key storage creation 0x0C (12), yet both are declared before
   * random data, which is 0x0A (10). By value, random sits between key decryption and key
   * creation. The full set is 0 through 12 with no gaps, so a table indexed by operation code
   * needs 13 slots.
   */
  public static final byte SB_OPTYPE_KEY_CREATE = (byte)0x0B;     /* Key creation through imported or external data */
  public static final byte SB_OPTYPE_KEYSTORAGE_CREATE = (byte)0x0C;     /* Key storage creation */
  /**
   * 0x0A sits out of declaration order, as noted above. Code that switches on these bytes matches
   * by value, so this order has no effect on behaviour.
   */
  public static final byte SB_OPTYPE_RANDOM = (byte)0x0A;     /* Generating random data */

  /* Signature result/status values */
  public static final byte SB_VR_SUCCESS = (byte)0x00;
  /**
   * Verification results: 0 is success, and any non-zero value is a reason for rejection. An
   * invalid signature (1) is a separate value from a missing key (2) and from a general failure
   * (3), so callers can tell them apart.
   */
  public static final byte SB_VR_INVALID_SIGNATURE = (byte)0x01;
  public static final byte SB_VR_KEY_NOT_FOUND = (byte)0x02;
  public static final byte SB_VR_FAILURE = (byte)0x03;

  /* Symmetric encryption parameters */
  public static final byte SB_SYMENC_MODE_DEFAULT = (byte)0x00;   // Mode defaults to value appropriate for particular algorithm
  /**
   * Modes are 0 to 7, and 0 defers the choice to the algorithm, as the comment above says. A byte
   * left at its Java default of zero therefore asks for the default mode rather than for plain
   * block mode, which needs an explicit 1.
   */
  public static final byte SB_SYMENC_MODE_BLOCK = (byte)0x01;   // Block
  public static final byte SB_SYMENC_MODE_CBC = (byte)0x02;   // Cipher Block Chaining
  public static final byte SB_SYMENC_MODE_CFB8 = (byte)0x03;   // Cipher FeedBack
  public static final byte SB_SYMENC_MODE_CTR = (byte)0x04;   // Counter
  public static final byte SB_SYMENC_MODE_ECB = (byte)0x05;   // Electronic CodeBook
  /**
   * CCM (6) and GCM (7) are the two modes here that the context keys for nonce, tag size and
   * associated data relate to. CCM also has its own keys for associated-data size and payload size
   * further down.
   */
  public static final byte SB_SYMENC_MODE_CCM = (byte)0x06;   // Counter with Cipher-Block Chaining-Message Authentication Code
  public static final byte SB_SYMENC_MODE_GCM = (byte)0x07;   // Galois Counter Mode

  /**
   * Padding is either 0 for none or 1 for PKCS5. Since 0 is also the Java default for a byte, an
   * unset padding field means no padding.
   */
  public static final byte SB_SYMENC_PADDING_NONE = (byte)0x00;
  public static final byte SB_SYMENC_PADDING_PKCS5 = (byte)0x01;

  /* Provider properties */
  public static TByteArrayConst SB_PROVPROP_DLL_PATH = new TByteArrayConst();
  /**
   * Provider-property keys, like every key field below, start as empty objects and get their bytes
   * only in the static block. The fields are public and not final, so the static block relies on
   * each field still pointing at the object created on its declaration line.
   */
  public static TByteArrayConst SB_PROVPROP_SESSION_HANDLE = new TByteArrayConst();

  /* Key properties */
  public static TByteArrayConst SB_KEYPROP_KEYPASSPHRASE = new TByteArrayConst();
  /**
   * Key-property keys start here. Each one stays empty until the static block runs, which happens
   * at the first access to any of these fields, before that access returns.
   */
  public static TByteArrayConst SB_KEYPROP_KEYFORMAT = new TByteArrayConst();
  /**
   * The static block gives this key the same name string as the context hash-algorithm key. Any
   * lookup that compares keys by content cannot tell the two apart.
   */
  public static TByteArrayConst SB_KEYPROP_HASH_ALGORITHM = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_MGF_ALGORITHM = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_TRAILER_FIELD = new TByteArrayConst();
  /**
   * Like the hash key above, this key shares its name string with the context salt-size key.
   */
  public static TByteArrayConst SB_KEYPROP_SALT_SIZE = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_STRLABEL = new TByteArrayConst();
  /**
   * RSA modulus, public exponent and private exponent each get a separate key. The next but one
   * key below is a raw-key form for RSA with its own name.
   */
  public static TByteArrayConst SB_KEYPROP_RSA_M = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_RSA_E = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_RSA_D = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_DSA_STRICT_VALIDATION = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_RSA_RAWKEY = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_DSA_P = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_DSA_Q = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_DSA_G = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_DSA_X = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_DSA_Y = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_DSA_QBITS = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_ELGAMAL_P = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_ELGAMAL_G = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_ELGAMAL_X = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_ELGAMAL_Y = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_DH_P = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_DH_G = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_DH_X = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_DH_Y = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_DH_PEER_Y = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_WIN32_CERTCONTEXT = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_WIN32_CONTAINERNAME = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_WIN32_PROVIDERNAME = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_WIN32_KEYPROVINFO = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_WIN32_KEYEXCHANGEPIN = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_WIN32_SIGNATUREPIN = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EFFECTIVE_KEY_LENGTH = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_PKCS11_KEY_HANDLE = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_PKCS11_SESSION_HANDLE = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_PKCS11_PUBKEY_HANDLE = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_PKCS11_PERSISTENT = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_PKCS11_LABEL = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_PKCS11_SUBJECT = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_PKCS11_ID = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_PKCS11_SENSITIVE = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_PKCS11_PRIVATE = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_PKCS11_CREATE_PUBLIC = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_PKCS11_ADD_PRIVATE_FLAG = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_PKCS11_FORCE_OBJECT_CREATION = new TByteArrayConst();
  /**
   * The elliptic-curve keys come in pairs for curve, field type and field, with an int variant
   * next to the plain one. Each variant has its own distinct name in the static block, so setting
   * one does not set the other.
   */
  public static TByteArrayConst SB_KEYPROP_EC_CURVE = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_CURVE_INT = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_FIELD_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_FIELD_TYPE_INT = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_FIELD_BITS = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_SUBGROUP_BITS = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_FIELD = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_FIELD_INT = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_P = new TByteArrayConst();
  // curve parameters
  public static TByteArrayConst SB_KEYPROP_EC_M = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_K1 = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_K2 = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_K3 = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_A = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_B = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_N = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_H = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_SEED = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_X = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_Y = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_BP = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_D = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_QX = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_QY = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_Q = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_COMPRESS_POINTS = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_EC_HYBRID_POINTS = new TByteArrayConst();
  /**
   * GOST R 34.10-1994 parameters have one key per letter. The parameter-set keys after them use a
   * different name pattern in the static block, with an underscore after the standard number
   * rather than after the year.
   */
  public static TByteArrayConst SB_KEYPROP_GOST_R3410_1994_T = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_GOST_R3410_1994_P = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_GOST_R3410_1994_Q = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_GOST_R3410_1994_A = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_GOST_R3410_1994_X0 = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_GOST_R3410_1994_C = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_GOST_R3410_1994_D = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_GOST_R3410_1994_X = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_GOST_R3410_1994_Y = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_GOST_R3410_PARAMSET = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_ENVELOPE_VALUE = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_SBB_KEYID_BLOB = new TByteArrayConst();

  /* Algorithm properties */
  public static TByteArrayConst SB_ALGPROP_DIGEST_SIZE = new TByteArrayConst();
  public static TByteArrayConst SB_ALGPROP_BLOCK_SIZE = new TByteArrayConst();
  public static TByteArrayConst SB_ALGPROP_DEFAULT_KEY_SIZE = new TByteArrayConst();

  /* Context properties */
  public static TByteArrayConst SB_CTXPROP_SKIP_KEYSTREAM_BYTES = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_USE_ALGORITHM_PREFIX = new TByteArrayConst();
  /**
   * Shares its name string with the key-property hash key, as noted there. The MGF, trailer-field
   * and salt-size context keys likewise share their strings with the matching key properties.
   */
  public static TByteArrayConst SB_CTXPROP_HASH_ALGORITHM = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_INPUT_IS_HASH = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_HASH_FUNC_OID = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_ALGORITHM_SCHEME = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_SALT_SIZE = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_STR_LABEL = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_TRAILER_FIELD = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_MGF_ALGORITHM = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_PADDING_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_GOSTR3411_1994_PARAMSET = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_GOSTR3411_1994_PARAMETERS = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_GOST28147_1989_PARAMSET = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_GOST28147_1989_PARAMETERS = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_GOST3410_UKM = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_GOST3410_EPHEMERAL_KEY = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_GOST3410_CEK_MAC = new TByteArrayConst();
  /**
   * The AEAD keys cover nonce, tag size and associated data for both CCM and GCM. The two CCM size
   * keys that follow apply only to CCM.
   */
  public static TByteArrayConst SB_CTXPROP_AEAD_NONCE = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_AEAD_TAG_SIZE = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_AEAD_ASSOCIATED_DATA = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_CCM_PAYLOAD_SIZE = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_CTR_LITTLE_ENDIAN = new TByteArrayConst();
  public static TByteArrayConst SB_CTXPROP_EC_PLAIN_ECDSA = new TByteArrayConst();

  static {
    // Each line builds a value from the bytes SBUtils.bytesOfString yields for a name and passes
    // the existing field object as the target of fpcDeepCopy, so the field keeps its identity.
    // Java runs static initializers and static blocks in textual order, so every field above
    // already holds its empty object here. A field declaration moved below this block would still
    // be null when this block passes it, and its own initializer would then replace it with an
    // empty object.
    TByteArrayConst.assign(SBUtils.bytesOfString("dll-path@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_PROVPROP_DLL_PATH);
    TByteArrayConst.assign(SBUtils.bytesOfString("session-handle@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_PROVPROP_SESSION_HANDLE);
    // Key-property names start here. Every name in the block shares one suffix after the at sign,
    // so any two keys differ only in the part before it.
    TByteArrayConst.assign(SBUtils.bytesOfString("key-passphrase@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_KEYPASSPHRASE);
    TByteArrayConst.assign(SBUtils.bytesOfString("key-format@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_KEYFORMAT);
    // The same name string as the context hash-algorithm key further down, which sets that key to
    // equal bytes.
    TByteArrayConst.assign(SBUtils.bytesOfString("hash-algorithm@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM);
    TByteArrayConst.assign(SBUtils.bytesOfString("mgf-algorithm@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM);
    TByteArrayConst.assign(SBUtils.bytesOfString("trailer-field@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD);
    TByteArrayConst.assign(SBUtils.bytesOfString("salt-size@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_SALT_SIZE);
    // The name here is written without a hyphen, while the context label key below uses a hyphen.
    // Those two keys therefore hold different bytes even though both concern a label.
    TByteArrayConst.assign(SBUtils.bytesOfString("strlabel@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_STRLABEL);
    TByteArrayConst.assign(SBUtils.bytesOfString("rsa-m@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_RSA_M);
    TByteArrayConst.assign(SBUtils.bytesOfString("rsa-e@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_RSA_E);
    TByteArrayConst.assign(SBUtils.bytesOfString("rsa-d@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_RSA_D);
    TByteArrayConst.assign(SBUtils.bytesOfString("dsa-strict@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION);
    TByteArrayConst.assign(SBUtils.bytesOfString("rsa-raw-key@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_RSA_RAWKEY);
    TByteArrayConst.assign(SBUtils.bytesOfString("dsa-p@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_DSA_P);
    TByteArrayConst.assign(SBUtils.bytesOfString("dsa-q@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_DSA_Q);
    TByteArrayConst.assign(SBUtils.bytesOfString("dsa-g@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_DSA_G);
    TByteArrayConst.assign(SBUtils.bytesOfString("dsa-x@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_DSA_X);
    TByteArrayConst.assign(SBUtils.bytesOfString("dsa-y@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_DSA_Y);
    TByteArrayConst.assign(SBUtils.bytesOfString("dsa-qbits@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_DSA_QBITS);
    TByteArrayConst.assign(SBUtils.bytesOfString("elg-p@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_ELGAMAL_P);
    TByteArrayConst.assign(SBUtils.bytesOfString("elg-g@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_ELGAMAL_G);
    TByteArrayConst.assign(SBUtils.bytesOfString("elg-x@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_ELGAMAL_X);
    TByteArrayConst.assign(SBUtils.bytesOfString("elg-y@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y);
    TByteArrayConst.assign(SBUtils.bytesOfString("dh-p@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_DH_P);
    TByteArrayConst.assign(SBUtils.bytesOfString("dh-g@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_DH_G);
    TByteArrayConst.assign(SBUtils.bytesOfString("dh-x@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_DH_X);
    TByteArrayConst.assign(SBUtils.bytesOfString("dh-y@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_DH_Y);
    TByteArrayConst.assign(SBUtils.bytesOfString("dh-peer-y@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_DH_PEER_Y);
    TByteArrayConst.assign(SBUtils.bytesOfString("win32-certcontext@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_WIN32_CERTCONTEXT);
    TByteArrayConst.assign(SBUtils.bytesOfString("win32-containername@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_WIN32_CONTAINERNAME);
    TByteArrayConst.assign(SBUtils.bytesOfString("win32-providername@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_WIN32_PROVIDERNAME);
    TByteArrayConst.assign(SBUtils.bytesOfString("win32-keyprovinfo@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_WIN32_KEYPROVINFO);
    TByteArrayConst.assign(SBUtils.bytesOfString("win32-keyexchangepin@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_WIN32_KEYEXCHANGEPIN);
    TByteArrayConst.assign(SBUtils.bytesOfString("win32-signaturepin@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_WIN32_SIGNATUREPIN);
    TByteArrayConst.assign(SBUtils.bytesOfString("effective-key-length@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EFFECTIVE_KEY_LENGTH);
    TByteArrayConst.assign(SBUtils.bytesOfString("p11-key-handle@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE);
    TByteArrayConst.assign(SBUtils.bytesOfString("p11-session-handle@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE);
    TByteArrayConst.assign(SBUtils.bytesOfString("p11-pubkey-handle@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE);
    TByteArrayConst.assign(SBUtils.bytesOfString("p11-persistent@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT);
    TByteArrayConst.assign(SBUtils.bytesOfString("p11-label@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL);
    TByteArrayConst.assign(SBUtils.bytesOfString("p11-subject@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT);
    TByteArrayConst.assign(SBUtils.bytesOfString("p11-id@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_PKCS11_ID);
    TByteArrayConst.assign(SBUtils.bytesOfString("p11-sensitive@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_PKCS11_SENSITIVE);
    TByteArrayConst.assign(SBUtils.bytesOfString("p11-private@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_PKCS11_PRIVATE);
    TByteArrayConst.assign(SBUtils.bytesOfString("p11-create-public@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_PUBLIC);
    TByteArrayConst.assign(SBUtils.bytesOfString("p11-add-private-flag@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_PKCS11_ADD_PRIVATE_FLAG);
    TByteArrayConst.assign(SBUtils.bytesOfString("p11-force-object-creation@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_PKCS11_FORCE_OBJECT_CREATION);
    // The elliptic-curve names follow their field declarations one for one. The int variants add a
    // suffix to the plain name, which keeps each pair distinct.
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-curve@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_CURVE);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-curve-int@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-field-type@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-field-type-int@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-field-bits@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-subgroup-bits@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_SUBGROUP_BITS);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-field@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_FIELD);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-field-int@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-p@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_P);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-m@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_M);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-k1@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_K1);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-k2@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_K2);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-k3@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_K3);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-a@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_A);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-b@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_B);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-n@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_N);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-h@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_H);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-seed@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_SEED);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-x@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_X);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-y@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_Y);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-bp@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_BP);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-d@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_D);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-qx@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_QX);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-qy@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_QY);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-q@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_Q);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-compress@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS);
    TByteArrayConst.assign(SBUtils.bytesOfString("ec-hybrid@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS);
    // The GOST R 34.10-1994 parameter names use an underscore before the parameter letter, unlike
    // the hyphenated names elsewhere. A caller that builds these names itself has to match that
    // form byte for byte.
    TByteArrayConst.assign(SBUtils.bytesOfString("gost-R3410-1994_t@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_T);
    TByteArrayConst.assign(SBUtils.bytesOfString("gost-R3410-1994_p@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P);
    TByteArrayConst.assign(SBUtils.bytesOfString("gost-R3410-1994_q@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q);
    TByteArrayConst.assign(SBUtils.bytesOfString("gost-R3410-1994_a@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A);
    TByteArrayConst.assign(SBUtils.bytesOfString("gost-R3410-1994_x0@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X0);
    TByteArrayConst.assign(SBUtils.bytesOfString("gost-R3410-1994_c@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_C);
    TByteArrayConst.assign(SBUtils.bytesOfString("gost-R3410-1994_d@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_D);
    TByteArrayConst.assign(SBUtils.bytesOfString("gost-R3410-1994_x@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X);
    TByteArrayConst.assign(SBUtils.bytesOfString("gost-R3410-1994_y@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y);
    TByteArrayConst.assign(SBUtils.bytesOfString("gost-R3410_paramset@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET);
    TByteArrayConst.assign(SBUtils.bytesOfString("gost-R3410_digest_paramset@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET);
    TByteArrayConst.assign(SBUtils.bytesOfString("gost-R3410_encryption_paramset@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET);
    TByteArrayConst.assign(SBUtils.bytesOfString("envelope-value@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_ENVELOPE_VALUE);
    TByteArrayConst.assign(SBUtils.bytesOfString("sbb-keyid@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_KEYPROP_SBB_KEYID_BLOB);
    // Algorithm-property names start here, right after the two last key properties.
    TByteArrayConst.assign(SBUtils.bytesOfString("digest-size@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_ALGPROP_DIGEST_SIZE);
    TByteArrayConst.assign(SBUtils.bytesOfString("block-size@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE);
    TByteArrayConst.assign(SBUtils.bytesOfString("default-key-size@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE);
    // Context-property names start here. Several of them repeat key-property names exactly, as the
    // following lines show.
    TByteArrayConst.assign(SBUtils.bytesOfString("skip-keystream-bytes@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES);
    TByteArrayConst.assign(SBUtils.bytesOfString("use-algorithm-prefix@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX);
    // Equal in content to the key-property hash-algorithm name set above, so both fields hold the
    // same bytes.
    TByteArrayConst.assign(SBUtils.bytesOfString("hash-algorithm@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM);
    TByteArrayConst.assign(SBUtils.bytesOfString("input-is-hash@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH);
    TByteArrayConst.assign(SBUtils.bytesOfString("hash-func-oid@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID);
    TByteArrayConst.assign(SBUtils.bytesOfString("alg-scheme@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME);
    // Repeats the salt-size name from the key properties. The trailer-field and MGF context names
    // two and three lines down likewise repeat their key-property names.
    TByteArrayConst.assign(SBUtils.bytesOfString("salt-size@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_SALT_SIZE);
    // Hyphenated, so it differs from the unhyphenated key-property label name above.
    TByteArrayConst.assign(SBUtils.bytesOfString("str-label@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_STR_LABEL);
    TByteArrayConst.assign(SBUtils.bytesOfString("trailer-field@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_TRAILER_FIELD);
    TByteArrayConst.assign(SBUtils.bytesOfString("mgf-algorithm@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM);
    TByteArrayConst.assign(SBUtils.bytesOfString("padding-type@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_PADDING_TYPE);
    TByteArrayConst.assign(SBUtils.bytesOfString("gost-R3411-1994-paramset@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMSET);
    TByteArrayConst.assign(SBUtils.bytesOfString("gost-R3411-1994-parameters@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMETERS);
    TByteArrayConst.assign(SBUtils.bytesOfString("gost-28147-1989-paramset@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET);
    TByteArrayConst.assign(SBUtils.bytesOfString("gost-28147-1989-parameters@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS);
    TByteArrayConst.assign(SBUtils.bytesOfString("gost-28147-1989-use-key-meshing@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING);
    TByteArrayConst.assign(SBUtils.bytesOfString("gost-3410-ukm@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_GOST3410_UKM);
    TByteArrayConst.assign(SBUtils.bytesOfString("gost-3410-ephemeral-key@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_GOST3410_EPHEMERAL_KEY);
    TByteArrayConst.assign(SBUtils.bytesOfString("gost-3410-cek-mac@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_GOST3410_CEK_MAC);
    TByteArrayConst.assign(SBUtils.bytesOfString("aead-nonce@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_AEAD_NONCE);
    TByteArrayConst.assign(SBUtils.bytesOfString("aead-tag-size@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE);
    TByteArrayConst.assign(SBUtils.bytesOfString("aead-associated-data@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_AEAD_ASSOCIATED_DATA);
    // The CCM associated-data size uses a shortened name that does not match the field name. Code
    // that looks keys up by name must use this string, not one derived from the field.
    TByteArrayConst.assign(SBUtils.bytesOfString("ccm-a-size@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE);
    TByteArrayConst.assign(SBUtils.bytesOfString("ccm-payload-size@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE);
    TByteArrayConst.assign(SBUtils.bytesOfString("ctr-little-endian@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN);
    // The last assignment in the block. Its field is the last key declared above, so every key
    // field has been filled once this line finishes.
    TByteArrayConst.assign(SBUtils.bytesOfString("ecdsa-plain@eldos.com")).fpcDeepCopy(SBCryptoProv.SB_CTXPROP_EC_PLAIN_ECDSA);
  }

  /**
   * The body is empty, so a call does nothing. Since it is private, only code inside this class
   * could call it.
   */
  private static final void finalizeImplicit() {}
}
