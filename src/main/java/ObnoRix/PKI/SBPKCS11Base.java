package ObnoRix.PKI;

import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.JNI;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElRelativeDistinguishedName;

import org.freepascal.rtl.system;

public final class SBPKCS11Base {

  public static final long ktRSA = 0;

  public static final long ktDSA = 1;

  public static final long ktDH = 2;

  public static final long ktEC = 3;

  public static final long stROPublicSession = 0;

  public static final long stROUserFunctions = 1;

  public static final long stRWPublicSession = 2;

  public static final long stRWUserFunctions = 3;

  public static final long stRWSOFunctions = 4;

  public static final long nfNone = 0;

  public static final long nfSurrender = 1;

  public static final long utSecurityOfficer = 0;

  public static final long utUser = 1;

  public static final String SAlgorithmDoesNotSupportEncryption = "Certificate algorithm (%d) does not support encryption"
  ;

  public static final String SAlgorithmDoesNotSupportSigning = "Certificate algorithm (%d) does not support signing";

  public static final String SAlreadyLoggedIn = "Already logged in";

  public static final String SOnlyOneSessionAllowedInOnDemandMode = "Only one session is allowed in on-demand mode";

  public static final String SReadOnlySessionsOnlyAllowedInOnDemandMode = "Read-only sessions are only allowed in on-demand mode"
  ;

  public static final String SNotLoggedIn = "Not logged in";

  public static final String SNotInOnDemandMode = "The session is running in non on-demand mode";

  public static final String SPKCS11Error = "PKCS#11 error";

  public static final String SNoPKCS11ProviderSpecified = "No PKCS#11 provider DLL has been specified";

  public static final String SPKCS11ProviderNotFound = "PKCS#11 provider DLL could not be found or loaded"
  ;

  public static final String SPKCS11ProviderNoFunctions = "PKCS#11 provider DLL doesn't export all required functions"
  ;

  public static final String SPKCS11ProviderNotOpened = "PKCS#11 storage is not opened";

  public static final String SPKCS11FunctionError = "PKCS#11 error in function #%d";

  /**
   * Format pattern filled through SBStrUtils.format, with the error name first and the function
   * name second, as pkcs11CheckError does.
   */
  public static final String SPKCS11FunctionErrorStr = "PKCS#11 error %s in function %s";

  public static final String SPKCS11ProviderError = "PKCS#11 provider DLL function returned fatal error";

  public static final String SInternalError = "Internal error";

  public static final String SUpdateFailedObjectsChanged = "Update failed (one or more objects have been modified outside the application)"
  ;

  public static final String SNumberOfSlotsChanged = "Number of available slots changed";

  public static final String SBufferTooSmall = "Buffer is too small";

  public static final String SNotPKCS11Certificate = "Not a PKCS#11 certificate";

  public static final String SIndexOutOfBounds = "Index out of bounds";

  public static final String SObjectDoesNotBelongToSession = "Object does not belong to any PKCS #11 session"
  ;

  public static final String SUnsupportedObjectType = "Unsupported object type";

  public static final String SObjectNotFound = "Object not found";

  /** PKCS#11 return values and flags (numbers from the PKCS#11 standard). */
  public static final long CKR_OK = 0x0L;
  public static final long CKR_CANT_LOCK = 0xAL;
  public static final long CKR_TOKEN_WRITE_PROTECTED = 0xE2L;
  public static final long CKR_CRYPTOKI_ALREADY_INITIALIZED = 0x191L;
  public static final long CKF_RW_SESSION = 0x2L;
  public static final long CKF_SERIAL_SESSION = 0x4L;
  public static final long CKF_OS_LOCKING_OK = 0x2L;

  /**
   * These identifiers are filled in the static initializer and serve as the attribute keys that
   * decodeErrorInfo looks up.
   */
  public static TByteArrayConst SB_OID_PKCS11_LASTERRORMTD = new TByteArrayConst();

  public static TByteArrayConst SB_OID_PKCS11_LASTERRORSTR = new TByteArrayConst();

  public static TByteArrayConst SB_OID_PKCS11_LASTERRORCLASS = new TByteArrayConst();

  static TByteArrayConst SB_LOADEXTMODULEPAR_NSS_PARAMS = new TByteArrayConst();

  static TByteArrayConst SB_LOADEXTMODULEPAR_NO_IMPLICIT_SLOTINFOUPDATES = new TByteArrayConst();

  static TElPKCS11AlgorithmConverter GlobalPKCS11AlgorithmConverter;

  /**
   * <p/>
   * Auto-refresh slot info on slot-info-specific errors
   * </summary>
   */

  public static short pcsoAutoRefreshSlotInfo = 1;

  /**
   * <p/>
   * Create public key objects in case provider tokens contain only keypairs
   * </summary>
   */

  public static short pcsoCreatePublicKeyObjects = 2;

  /**
   * <p/>
   * Emulate sessions at provider level (one session at a time)
   * </summary>
   */

  public static short pcsoOnDemandMode = 4;

  /**
   * <p/>
   * Assume that there is one token in slot (i.e. one session per slot id)
   * </summary>
   */

  public static short pcsoUniqueIDs = 8;

  /**
   * <p/>
   * Do not notify device removal/insertion on per-session basis
   * </summary>
   */

  public static short pcsoNoSessionLevelNotifications = 16;

  /**
   * <p/>
   * Try locating objects by components (public exponent, modulus) rather than
   * ids
   * </summary>
   */

  public static short pcsoWeakenedKeySearchCriteria = 32;

  /**
   * <p/>
   * Do not update slot info implicitly on errors
   * </summary>
   */

  public static short pcsoNoImplicitSlotInfoUpdates = 64;

  /**
   * <p/>
   * Assign template with default values for find operations
   * </summary>
   */

  public static short pcsoInitTemplateForFind = 128;

  /**
   * <p/>
   * Use DLL proc addresses returned by the operating system upon the DLL load.
   * </summary>
   */

  public static short pcsoUseSystemProcAddresses = 256;

  /**
   * Token property indexes run from SB_TOKEN_PROP_FIRST to SB_TOKEN_PROP_LAST. The values below
   * are not in declaration order (1, 4, 2, 3), and
   * SB_TOKEN_PROP_SUPPORTS_MODIFIABLE_FLAG_FOR_OBJECTS has the same value, 4, as the end marker.
   */
  public static final byte SB_TOKEN_PROP_FIRST = 0 ;

  public static final byte SB_TOKEN_PROP_REQUIRES_KEYS_TO_BE_ADDED_PRIOR_TO_CERTS = 1;

  public static final byte SB_TOKEN_PROP_SUPPORTS_MODIFIABLE_FLAG_FOR_OBJECTS = 4;

  public static final byte SB_TOKEN_PROP_REQUIRES_SENSITIVE_FLAG_FOR_PRIVATE_KEY = 2;

  public static final byte SB_TOKEN_PROP_REQUIRES_EXTRACTABLE_FLAG_FOR_PRIVATE_KEY = 3;

  /**
   * <p/>
   * For internal use only (end marker)
   * </summary>
   */

  public static final byte SB_TOKEN_PROP_LAST = 4;

  /**
   * Has the same value, 0, as SB_TOKEN_PROP_FIRST.
   */
  public static final byte SB_TOKEN_PROP_TOKEN_ATTR_UNSUPPORTED = 0;

  /**
   * Read once from the native layer when the class loads.
   */
  public static int PlatformLISize =  JNI.Pointer.getPlatformLongIntSize();

  static JNI.PKCS11NotifyProc PKCS11NotifyCallbackEvent;

  /**
   * Created when the class loads; releaseModuleList frees it and leaves the field as freeAndNil
   * sets it.
   */
  public static TElPKCS11ModuleList ModuleList = new TElPKCS11ModuleList();

  public static final int SB_PKCS11_ON_DEMAND_SESSION_HANDLE_START = 251658241;

  static {
    // Each identifier is the byte form of a fixed text string; decodeErrorInfo matches fields by
    // exactly these bytes, so changing a string changes which records it can read.
    TByteArrayConst.assign(SBUtils.bytesOfString("lastpkcs11drverrormtd@eldos.com"))
        .fpcDeepCopy(SB_OID_PKCS11_LASTERRORMTD);
    TByteArrayConst.assign(SBUtils.bytesOfString("lastpkcs11drverror@eldos.com"))
        .fpcDeepCopy(SB_OID_PKCS11_LASTERRORSTR);
    TByteArrayConst.assign(SBUtils.bytesOfString("lastpkcs11drverrorcls@eldos.com"))
        .fpcDeepCopy(SB_OID_PKCS11_LASTERRORCLASS);
    TByteArrayConst.assign(SBUtils.bytesOfString("nss-params@eldos.com"))
        .fpcDeepCopy(SB_LOADEXTMODULEPAR_NSS_PARAMS);
    TByteArrayConst.assign(SBUtils.bytesOfString("no-implicit-slotinfoupdates@eldos.com"))
        .fpcDeepCopy(SB_LOADEXTMODULEPAR_NO_IMPLICIT_SLOTINFOUPDATES);
    // One notification callback instance is created here and shared by the whole class.
    PKCS11NotifyCallbackEvent = new PKCS11NotifyCallback();
  }

  /**
   * Reads an error record: a single ASN.1 SEQUENCE holding a relative distinguished name whose
   * attributes are keyed by the SB_OID_PKCS11_LASTERROR* identifiers. Returns true only when the
   * buffer holds exactly one top-level SEQUENCE and the name loads from it. The three
   * out-parameters are one-element holders, and each must have room for index 0.
   */
  public static final boolean decodeErrorInfo(byte[] Buffer,
                                              int StartIndex,
                                              int Size,
                                              String[] MethodName,
                                              String[] ErrorStr,
                                              String[] ErrorClassName) throws EElUnicodeError {
    boolean result;
    TElASN1ConstrainedTag Tag;
    TElRelativeDistinguishedName Rdn;

    // The outputs are cleared before any parsing, so a false result always leaves them as empty
    // strings rather than values from an earlier call.
    MethodName[0] = "";
    ErrorStr[0] = "";
    ErrorClassName[0] = "";
    result = false;
    Tag = TElASN1ConstrainedTag.createInstance() ;
    try {
      // a single constructed SEQUENCE (0x30) is expected
      if (!Tag.loadFromBuffer(Buffer, StartIndex, Size) ||
          Tag.getCount() != 1 ||
          !Tag.getField(0).checkType((byte) 48, true))
        return result;
      Rdn = new TElRelativeDistinguishedName();
      try {
        Rdn.loadFromTag(((TElASN1ConstrainedTag)(Tag.getField(0))), false);
        // The lookups use exactly the identifier bytes set up in the static initializer; a record
        // written with different keys cannot be read here.
        MethodName[0] = SBStrUtils.utf8ToStr(Rdn.getFirstValueByOID(TByteArrayConst.assign(SB_OID_PKCS11_LASTERRORMTD)));
        ErrorStr[0] = SBStrUtils.utf8ToStr(Rdn.getFirstValueByOID(TByteArrayConst.assign(SB_OID_PKCS11_LASTERRORSTR)));
        ErrorClassName[0] = SBStrUtils.utf8ToStr(Rdn.getFirstValueByOID(TByteArrayConst.assign(SB_OID_PKCS11_LASTERRORCLASS)));
        // result becomes true only after all three lookups and conversions return without an
        // exception.
        result = true;
      }
      finally {
        {Object[] __temp_array = {Rdn};
          // freeAndNil takes an Object[] so it can clear the reference it frees; the slot is
          // copied back so Rdn ends up holding whatever freeAndNil left there.
          SBUtils.freeAndNil(__temp_array);
          Rdn = (TElRelativeDistinguishedName) __temp_array[0];}
      }
    }
    finally {
      {Object[] __temp_array = {Tag};
        // This runs on every exit path, including the early false return and any exception from
        // loading, so the tag is always released.
        SBUtils.freeAndNil(__temp_array);
        Tag = (TElASN1ConstrainedTag) __temp_array[0];}
    }
    return result;
  }

  static final long getNextInternalSessionHandle() {
    long result;
    result = 1;
    return result;
  }

  /**
   * Maps an internal function number to its name for error messages. Codes 0..67 index
   * SBPKCS11Common.PKCS11_FuncNames, which therefore needs at least 68 entries; any other code,
   * negatives included, gives "UNKNOWN".
   */
  static final String getPKCS11FunctionNameByCode(int Code) {
    String result;
    if (Code >= 0 && Code <= 67)
      result = SBPKCS11Common.PKCS11_FuncNames[  Code];
    else
      result = "UNKNOWN";
    return result;
  }

  /**
   * Returns the CKR_* constant name for a PKCS#11 return value, or "#" followed by the number when
   * the code has no name in this list.
   */
  public static final String getPKCS11ErrorNameByCode(long Code) {
    final String[] ss = new String[1];
    String result;

    result = "";
    // Negative codes skip the whole list and fall through to the "#" form, e.g. -1 gives "#-1".
    // Because Code is a long, 0x80000001L is positive and still reaches its name; the same bits
    // sign-extended from an int would be negative and would not match.
    if (Code >= 0)
      if (Code == 0x0L)
        result = "CKR_OK";
      else if (Code == (0x1L))
        result = "CKR_CANCEL";
      else if (Code == (0x2L))
        result = "CKR_HOST_MEMORY";
      else if (Code == (0x3L))
        result = "CKR_SLOT_ID_INVALID";
      else if (Code == (0x5L))
        result = "CKR_GENERAL_ERROR";
      else if (Code == (0x6L))
        result = "CKR_FUNCTION_FAILED";
      else if (Code == (0x7L))
        result = "CKR_ARGUMENTS_BAD";
      else if (Code == (0x8L))
        result = "CKR_NO_EVENT";
      else if (Code == (0x9L))
        result = "CKR_NEED_TO_CREATE_THREADS";
      else if (Code == (0xAL))
        result = "CKR_CANT_LOCK";
      else if (Code == (0x10L))
        result = "CKR_ATTRIBUTE_READ_ONLY";
      else if (Code == (0x11L))
        result = "CKR_ATTRIBUTE_SENSITIVE";
      else if (Code == (0x12L))
        result = "CKR_ATTRIBUTE_TYPE_INVALID";
      else if (Code == (0x13L))
        result = "CKR_ATTRIBUTE_VALUE_INVALID";
      else if (Code == (0x20L))
        result = "CKR_DATA_INVALID";
      else if (Code == (0x21L))
        result = "CKR_DATA_LEN_RANGE";
      else if (Code == (0x30L))
        result = "CKR_DEVICE_ERROR";
      else if (Code == (0x31L))
        result = "CKR_DEVICE_MEMORY";
      else if (Code == (0x32L))
        result = "CKR_DEVICE_REMOVED";
      else if (Code == (0x40L))
        result = "CKR_ENCRYPTED_DATA_INVALID";
      else if (Code == (0x41L))
        result = "CKR_ENCRYPTED_DATA_LEN_RANGE";
      else if (Code == (0x50L))
        result = "CKR_FUNCTION_CANCELED";
      else if (Code == (0x51L))
        result = "CKR_FUNCTION_NOT_PARALLEL";
      else if (Code == (0x54L))
        result = "CKR_FUNCTION_NOT_SUPPORTED";
      else if (Code == (0x60L))
        result = "CKR_KEY_HANDLE_INVALID";
      else if (Code == (0x62L))
        result = "CKR_KEY_SIZE_RANGE";
      else if (Code == (0x63L))
        result = "CKR_KEY_TYPE_INCONSISTENT";
      else if (Code == (0x64L))
        result = "CKR_KEY_NOT_NEEDED";
      else if (Code == (0x65L))
        result = "CKR_KEY_CHANGED";
      else if (Code == (0x66L))
        result = "CKR_KEY_NEEDED";
      else if (Code == (0x67L))
        result = "CKR_KEY_INDIGESTIBLE";
      else if (Code == (0x68L))
        result = "CKR_KEY_FUNCTION_NOT_PERMITTED";
      else if (Code == (0x69L))
        result = "CKR_KEY_NOT_WRAPPABLE";
      else if (Code == (0x6AL))
        result = "CKR_KEY_UNEXTRACTABLE";
      else if (Code == (0x70L))
        result = "CKR_MECHANISM_INVALID";
      else if (Code == (0x71L))
        result = "CKR_MECHANISM_PARAM_INVALID";
      else if (Code == (0x82L))
        result = "CKR_OBJECT_HANDLE_INVALID";
      else if (Code == (0x90L))
        result = "CKR_OPERATION_ACTIVE";
      else if (Code == (0x91L))
        result = "CKR_OPERATION_NOT_INITIALIZED";
      else if (Code == (0xA0L))
        result = "CKR_PIN_INCORRECT";
      else if (Code == (0xA1L))
        result = "CKR_PIN_INVALID";
      else if (Code == (0xA2L))
        result = "CKR_PIN_LEN_RANGE";
      else if (Code == (0xA3L))
        result = "CKR_PIN_EXPIRED";
      else if (Code == (0xA4L))
        result = "CKR_PIN_LOCKED";
      else if (Code == (0xB0L))
        result = "CKR_SESSION_CLOSED";
      else if (Code == (0xB1L))
        result = "CKR_SESSION_COUNT";
      else if (Code == (0xB3L))
        result = "CKR_SESSION_HANDLE_INVALID";
      else if (Code == (0xB4L))
        result = "CKR_SESSION_PARALLEL_NOT_SUPPORTED";
      else if (Code == (0xB5L))
        result = "CKR_SESSION_READ_ONLY";
      else if (Code == (0xB6L))
        result = "CKR_SESSION_EXISTS";
      else if (Code == (0xB7L))
        result = "CKR_SESSION_READ_ONLY_EXISTS";
      else if (Code == (0xB8L))
        result = "CKR_SESSION_READ_WRITE_SO_EXISTS";
      else if (Code == (0xC0L))
        result = "CKR_SIGNATURE_INVALID";
      else if (Code == (0xC1L))
        result = "CKR_SIGNATURE_LEN_RANGE";
      else if (Code == (0xD0L))
        result = "CKR_TEMPLATE_INCOMPLETE";
      else if (Code == (0xD1L))
        result = "CKR_TEMPLATE_INCONSISTENT";
      else if (Code == (0xE0L))
        result = "CKR_TOKEN_NOT_PRESENT";
      else if (Code == (0xE1L))
        result = "CKR_TOKEN_NOT_RECOGNIZED";
      else if (Code == (0xE2L))
        result = "CKR_TOKEN_WRITE_PROTECTED";
      else if (Code == (0xF0L))
        result = "CKR_UNWRAPPING_KEY_HANDLE_INVALID";
      else if (Code == (0xF1L))
        result = "CKR_UNWRAPPING_KEY_SIZE_RANGE";
      else if (Code == (0xF2L))
        result = "CKR_UNWRAPPING_KEY_TYPE_INCONSISTENT";
      else if (Code == (0x100L))
        result = "CKR_USER_ALREADY_LOGGED_IN";
      else if (Code == (0x101L))
        result = "CKR_USER_NOT_LOGGED_IN";
      else if (Code == (0x102L))
        result = "CKR_USER_PIN_NOT_INITIALIZED";
      else if (Code == (0x103L))
        result = "CKR_USER_TYPE_INVALID";
      else if (Code == (0x104L))
        result = "CKR_USER_ANOTHER_ALREADY_LOGGED_IN";
      else if (Code == (0x105L))
        result = "CKR_USER_TOO_MANY_TYPES";
      else if (Code == (0x110L))
        result = "CKR_WRAPPED_KEY_INVALID";
      else if (Code == (0x112L))
        result = "CKR_WRAPPED_KEY_LEN_RANGE";
      else if (Code == (0x113L))
        result = "CKR_WRAPPING_KEY_HANDLE_INVALID";
      else if (Code == (0x114L))
        result = "CKR_WRAPPING_KEY_SIZE_RANGE";
      else if (Code == (0x115L))
        result = "CKR_WRAPPING_KEY_TYPE_INCONSISTENT";
      else if (Code == (0x120L))
        result = "CKR_RANDOM_SEED_NOT_SUPPORTED";
      else if (Code == (0x121L))
        result = "CKR_RANDOM_NO_RNG";
      else if (Code == (0x150L))
        result = "CKR_BUFFER_TOO_SMALL";
      else if (Code == (0x160L))
        result = "CKR_SAVED_STATE_INVALID";
      else if (Code == (0x170L))
        result = "CKR_INFORMATION_SENSITIVE";
      else if (Code == (0x180L))
        result = "CKR_STATE_UNSAVEABLE";
      else if (Code == (0x190L))
        result = "CKR_CRYPTOKI_NOT_INITIALIZED";
      else if (Code == (0x191L))
        result = "CKR_CRYPTOKI_ALREADY_INITIALIZED";
      else if (Code == (0x1A0L))
        result = "CKR_MUTEX_BAD";
      else if (Code == (0x1A1L))
        result = "CKR_MUTEX_NOT_LOCKED";
      else if (Code == (0x80000001L))
        result = "CKR_SBPKCS11PROXY_UNHANDLED_EXCEPTION";
    // unknown codes are rendered as "#<code>"
    if (result.length() > 0)
      return result;
    // result is still empty on this path, so the concatenation yields only "#" and the number,
    // e.g. code 4 gives "#4".
    system.fpc_initialize_array_unicodestring(ss, 0);
    ss[0] = result;
    system.fpc_unicodestr_concat(ss, "#", SBStrUtils.intToStr(Code));
    result = ss[0];
    return result;
  }

  /**
   * Turns a nonzero PKCS#11 return value into an EElPKCS11Error whose message names both the error
   * and the function, e.g. "PKCS#11 error CKR_PIN_INCORRECT in function" followed by the function
   * name; a zero result returns without effect.
   */
  public static final void pkcs11CheckError(long HLib, int FunctionCode, long ResultCode) {
    try {
      // The (int) cast keeps only the low 32 bits, so 0x80000001 is stored in the exception as
      // -2147483647, while the message text still carries the full error name.
      if (ResultCode != 0L)
        throw new EElPKCS11Error(SBStrUtils.format(SPKCS11FunctionErrorStr, new Object[] {getPKCS11ErrorNameByCode(ResultCode), getPKCS11FunctionNameByCode(FunctionCode)}), (int) ResultCode, false);
    }
    catch (java.lang.Throwable error) {
      // The throwable is passed on through rethrow as it is, so callers catch the EElPKCS11Error
      // itself rather than a wrapper around it.
      throw rethrow(error);
    }
  }

  /**
   * Converts a fixed-width token text field to a string by dropping trailing bytes that are 0 or
   * 32 (space), then decoding what is left as UTF-8. MaxLength must not exceed Buffer.length,
   * because Buffer[MaxLength - 1] is the first byte read. Example: MaxLength 8 over the bytes of
   * "Token" followed by one zero and two spaces ends with i = 5 and returns "Token".
   */
  public static final String getPKCS11String(byte[] Buffer, int MaxLength) throws EElUnicodeError {
    final String[] ss = new String[1];
    String result;
    int i;
    int I;

    result = "";
    // remove all trailing zeroes and spaces from the string

    i = MaxLength;
    // i counts the bytes to keep, so Buffer[i - 1] is the byte under test; the pre-increment lets
    // the first pass of the loop test Buffer[MaxLength - 1].
    if (i >= 1) {
      i++;
      // The loop stops at the first byte from the end that is neither 0 nor 32, or once i reaches
      // 1. Because i never goes below 1 here, Buffer[0] is always kept whenever MaxLength is at
      // least 1.
      do {
        i--;
        // Masking with 0xff turns the signed Java byte into 0..255 before it is compared with 32
        // and 0.
        I = Buffer[  i - 1] & 0xff &0xff;
      }
      while (!((I != 32) && (I != 0) || (i <= 1 )));
    }
    // i is at most 0 only when MaxLength is zero or negative; the result is then an empty string
    // and Buffer is never read.
    if (i <= 0) {
      system.fpc_initialize_array_unicodestring(ss, 0);
      ss[0] = result;
      SBUtils.setLength(ss, 0);
      result = ss[0];
    }
    else
      result = SBStrUtils.utf8ToStr(SBUtils.cloneArray(Buffer, 0, i));
    return result;
  }

  /**
   * Appends one attribute to the array held in Attributes[0], growing it by exactly one element
   * per call; a null array counts as empty, so the first call yields length 1. The grown array is
   * written back into the holder and may be a different array object, so callers should read
   * Attributes[0] again after each call instead of keeping an older reference.
   */
  public static final void pkcs11AddAttribute(final JNI.CK_ATTRIBUTE[][] Attributes, long _type, JNI.Pointer pValue, long ulValueLen) {
    int OldLen;
    JNI.CK_ATTRIBUTE tmpVar;
    JNI.CK_ATTRIBUTE[] OldAttributes;

    OldAttributes = Attributes[0];
    if (OldAttributes != null)
      OldLen = OldAttributes.length;
    else
      OldLen = 0;
    Attributes[0] = (JNI.CK_ATTRIBUTE[]) system.fpc_setlength_dynarr_generic(Attributes[0],
        new JNI.CK_ATTRIBUTE[OldLen + 1], false, true);
    tmpVar = new JNI.CK_ATTRIBUTE();
    // A fresh CK_ATTRIBUTE is placed in the new last slot before its fields are set, so that slot
    // is never null when written.
    Attributes[0][OldLen] = tmpVar;

    Attributes[0][OldLen]._type = _type;
    // Only the value returned by pValue.getValue() is stored, not the Pointer object itself;
    // pValue must not be null.
    Attributes[0][OldLen].pValue = pValue.getValue();
    Attributes[0][OldLen].ulValueLen = ulValueLen;
  }

  /**
   * <p/>
   * Returns the default global PKCS#11 algorithm converter
   * </summary>
   */

  public static final TElPKCS11AlgorithmConverter pkcs11AlgorithmConverter() {
    TElPKCS11AlgorithmConverter result;

    if (GlobalPKCS11AlgorithmConverter == null) {
      GlobalPKCS11AlgorithmConverter = new TElPKCS11AlgorithmConverter();
      SBUtils.registerGlobalObject(GlobalPKCS11AlgorithmConverter);
    }
    result = GlobalPKCS11AlgorithmConverter;
    return result;
  }

  /**
   * <p/>
   * Loads the module with the given name
   * </summary>
   */

  public static final long loadExternalModule(String ModuleName) {
    // Returns the native module context that unloadExternalModule takes later.
    long result;
    result = JNI.loadExternalModule(ModuleName);
    return result;
  }

  /**
   * <p/>
   * Unloads the loaded module and frees resources
   * </summary>
   */

  public static final void unloadExternalModule(long ModuleContext) {
    JNI.unloadExternalModule(ModuleContext);
  }

  /**
   * <p/>
   * Legacy PKCS#11 function
   * </summary>
   */

  public static final long c_CancelFunction(long hLib, long hSession) {
    long result;
    result = JNI.c_CancelFunction(hLib, hSession);
    return result;
  }

  /**
   * <p/>
   * Closes all open sessions with the token
   * </summary>
   */

  public static final long c_CloseAllSessions(long hLib, long slotID) {
    long result;
    result = JNI.c_CloseAllSessions(hLib, slotID);
    return result;
  }

  /**
   * <p/>
   * Closes a session with a token
   * </summary>
   */

  public static final long c_CloseSession(long hLib, long hSession) {
    long result;
    result = JNI.c_CloseSession(hLib, hSession);
    return result;
  }

  /**
   * <p/>
   * Copies an object creating a new object for the copy
   * </summary>
   */

  public static final long c_CopyObject(long hLib, long hSession, long hObject, JNI.Pointer pTemplate, long ulCount, long[] phNewObject) {
    long result;
    // Out-parameters are one-element arrays: the current value at index 0 is sent in, and whatever
    // the native call leaves there is copied back, even when the call fails. The caller's array
    // must have at least one element. The raw return code is handed back unchecked; pass it to
    // pkcs11CheckError to raise an exception on failure.
    long[] outValue = {phNewObject[0]};
    result = JNI.c_CopyObject(hLib, hSession, hObject, pTemplate, ulCount, outValue);
    phNewObject[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Creates a new object and returns its handle
   * </summary>
   */

  public static final long c_CreateObject(long hLib, long hSession, JNI.Pointer pTemplate, long ulCount, long[] phObject) {
    long result;
    long[] outValue = {phObject[0]};
    result = JNI.c_CreateObject(hLib, hSession, pTemplate, ulCount, outValue);
    phObject[0] = outValue[0];
    return result;
  }

  /**
   * Decrypts in a single step. pulDataLen[0] goes in as the space available at pData and comes
   * back as the value set by the native call.
   */
  public static final long c_Decrypt(long hLib, long hSession, JNI.Pointer pEncryptedData, long ulEncryptedDataLen, JNI.Pointer pData, long[] pulDataLen) {
    long result;
    long[] outValue = {pulDataLen[0]};
    result = JNI.c_Decrypt(hLib, hSession, pEncryptedData, ulEncryptedDataLen, pData, outValue);
    pulDataLen[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Continues a multiple-part decryption and digesting operation
   * </summary>
   */

  public static final long c_DecryptDigestUpdate(long hLib, long hSession, JNI.Pointer pEncryptedPart, long ulEncryptedPartLen, JNI.Pointer pPart, long[] pulPartLen) {
    long result;
    long[] outValue = {pulPartLen[0]};
    result = JNI.c_DecryptDigestUpdate(hLib, hSession, pEncryptedPart, ulEncryptedPartLen, pPart, outValue);
    pulPartLen[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Finishes the decryption operation
   * </summary>
   */

  public static final long c_DecryptFinal(long hLib, long hSession, JNI.Pointer pLastPart, long[] pulLastPartLen) {
    long result;
    long[] outValue = {pulLastPartLen[0]};
    result = JNI.c_DecryptFinal(hLib, hSession, pLastPart, outValue);
    pulLastPartLen[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Initializes the decryption operation by choosing the decryption mechanism
   * and the corresponding key
   * </summary>
   */

  public static final long c_DecryptInit(long hLib, long hSession, JNI.Pointer pMechanism, long hKey) {
    long result;
    result = JNI.c_DecryptInit(hLib, hSession, pMechanism, hKey);
    return result;
  }

  /**
   * <p/>
   * Decrypts the data part of the operation. The function can be called several
   * times in order to decrypt several data parts
   * </summary>
   */

  public static final long c_DecryptUpdate(long hLib, long hSession, JNI.Pointer pEncryptedPart, long ulEncryptedPartLen, JNI.Pointer pPart, long[] pulPartLen) {
    long result;
    long[] outValue = {pulPartLen[0]};
    result = JNI.c_DecryptUpdate(hLib, hSession, pEncryptedPart, ulEncryptedPartLen, pPart, outValue);
    pulPartLen[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Decrypts the encrypted data part of an operation and continues a
   * multiple-part verification operation
   * </summary>
   */

  public static final long c_DecryptVerifyUpdate(long hLib, long hSession, JNI.Pointer pEncryptedPart, long ulEncryptedPartLen, JNI.Pointer pPart, long[] pulPartLen) {
    long result;
    long[] outValue = {pulPartLen[0]};
    result = JNI.c_DecryptVerifyUpdate(hLib, hSession, pEncryptedPart, ulEncryptedPartLen, pPart, outValue);
    pulPartLen[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Generates a secret key from other key
   * </summary>
   */

  public static final long c_DeriveKey(long hLib, long hSession, JNI.Pointer pMechanism, long hBaseKey, JNI.Pointer pTemplate, long ulAttributeCount, long[] phKey) {
    long result;
    long[] outValue = {phKey[0]};
    result = JNI.c_DeriveKey(hLib, hSession, pMechanism, hBaseKey, pTemplate, ulAttributeCount, outValue);
    phKey[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Destroys a previously created object
   * </summary>
   */

  public static final long c_DestroyObject(long hLib, long hSession, long hObject) {
    long result;
    result = JNI.c_DestroyObject(hLib, hSession, hObject);
    return result;
  }

  /**
   * Digests data in a single step; pulDigestLen[0] carries the buffer size in and the digest
   * length out, as for c_Decrypt.
   */
  public static final long c_Digest(long hLib, long hSession, JNI.Pointer pData, long ulDataLen, JNI.Pointer pDigest, long[] pulDigestLen) {
    long result;
    long[] outValue = {pulDigestLen[0]};
    result = JNI.c_Digest(hLib, hSession, pData, ulDataLen, pDigest, outValue);
    pulDigestLen[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Continues a multiple-part encryption and digesting operation
   * </summary>
   */

  public static final long c_DigestEncryptUpdate(long hLib, long hSession, JNI.Pointer pPart, long ulPartLen, JNI.Pointer pEncryptedPart, long[] pulEncryptedPartLen) {
    long result;
    long[] outValue = {pulEncryptedPartLen[0]};
    result = JNI.c_DigestEncryptUpdate(hLib, hSession, pPart, ulPartLen, pEncryptedPart, outValue);
    pulEncryptedPartLen[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Finishes a multiple-part digesting operation
   * </summary>
   */

  public static final long c_DigestFinal(long hLib, long hSession, JNI.Pointer pDigest, long[] pulDigestLen) {
    long result;
    long[] outValue = {pulDigestLen[0]};
    result = JNI.c_DigestFinal(hLib, hSession, pDigest, outValue);
    pulDigestLen[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Initializes a message-digesting operation
   * </summary>
   */

  public static final long c_DigestInit(long hLib, long hSession, JNI.Pointer pMechanism) {
    long result;
    result = JNI.c_DigestInit(hLib, hSession, pMechanism);
    return result;
  }

  /**
   * <p/>
   * Digests an existing key
   * </summary>
   */

  public static final long c_DigestKey(long hLib, long hSession, long hKey) {
    long result;
    result = JNI.c_DigestKey(hLib, hSession, hKey);
    return result;
  }

  /**
   * <p/>
   * Continues a multiple-part digesting operation
   * </summary>
   */

  public static final long c_DigestUpdate(long hLib, long hSession, JNI.Pointer pPart, long ulPartLen) {
    long result;
    result = JNI.c_DigestUpdate(hLib, hSession, pPart, ulPartLen);
    return result;
  }

  /**
   * <p/>
   * Encrypts the data in a single step
   * </summary>
   */

  public static final long c_Encrypt(long hLib, long hSession, JNI.Pointer pData, long ulDataLen, JNI.Pointer pEncryptedData, long[] pulEncryptedDataLen) {
    long result;
    long[] outValue = {pulEncryptedDataLen[0]};
    result = JNI.c_Encrypt(hLib, hSession, pData, ulDataLen, pEncryptedData, outValue);
    pulEncryptedDataLen[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Terminates an multiple-part encryption operation
   * </summary>
   */

  public static final long c_EncryptFinal(long hLib, long hSession, JNI.Pointer pLastEncryptedPart, long[] pulLastEncryptedPartLen) {
    long result;
    long[] outValue = {pulLastEncryptedPartLen[0]};
    result = JNI.c_EncryptFinal(hLib, hSession, pLastEncryptedPart, outValue);
    pulLastEncryptedPartLen[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Initializes the multiple-part encryption operation
   * </summary>
   */

  public static final long c_EncryptInit(long hLib, long hSession, JNI.Pointer pMechanism, long hKey) {
    long result;
    result = JNI.c_EncryptInit(hLib, hSession, pMechanism, hKey);
    return result;
  }

  /**
   * <p/>
   * Encrypts the data. The function can be called several times in order to
   * encrypt several data parts
   * </summary>
   */

  public static final long c_EncryptUpdate(long hLib, long hSession, JNI.Pointer pPart, long ulPartLen, JNI.Pointer pEncryptedPart, long[] pulEncryptedPartLen) {
    long result;
    long[] outValue = {pulEncryptedPartLen[0]};
    result = JNI.c_EncryptUpdate(hLib, hSession, pPart, ulPartLen, pEncryptedPart, outValue);
    pulEncryptedPartLen[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Indicates that an application is done with the PKCS#11 library
   * </summary>
   */

  public static final long c_Finalize(long hLib, long pReserved) {
    long result;
    result = JNI.c_Finalize(hLib, pReserved);
    return result;
  }

  /**
   * Fetches up to ulMaxObjectCount handles into phObject after c_FindObjectsInit; the number
   * actually returned comes back in pulObjectCount[0].
   */
  public static final long c_FindObjects(long hLib, long hSession, JNI.Pointer phObject, long ulMaxObjectCount, long[] pulObjectCount) {
    long result;
    long[] outValue = {pulObjectCount[0]};
    result = JNI.c_FindObjects(hLib, hSession, phObject, ulMaxObjectCount, outValue);
    pulObjectCount[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Finishes the search for token and session objects
   * </summary>
   */

  public static final long c_FindObjectsFinal(long hLib, long hSession) {
    long result;
    result = JNI.c_FindObjectsFinal(hLib, hSession);
    return result;
  }

  /**
   * <p/>
   * Initializes a search for token and session objects that match a template
   * </summary>
   */

  public static final long c_FindObjectsInit(long hLib, long hSession, JNI.Pointer pTemplate, long ulCount) {
    long result;
    result = JNI.c_FindObjectsInit(hLib, hSession, pTemplate, ulCount);
    return result;
  }

  /**
   * <p/>
   * Generates a secret key or set of domain parameters, creating a new object
   * </summary>
   */

  public static final long c_GenerateKey(long hLib, long hSession, JNI.Pointer pMechanism, JNI.Pointer pTemplate, long ulCount, long[] phKey) {
    long result;
    long[] outValue = {phKey[0]};
    result = JNI.c_GenerateKey(hLib, hSession, pMechanism, pTemplate, ulCount, outValue);
    phKey[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Generates a public-key/private-key pair, creating new key objects
   * </summary>
   */

  public static final long c_GenerateKeyPair(long hLib, long hSession, JNI.Pointer pMechanism, JNI.Pointer pPublicKeyTemplate, long ulPublicKeyAttributeCount, JNI.Pointer pPrivateKeyTemplate, long ulPrivateKeyAttributeCount, long[] phPublicKey, long[] phPrivateKey) {
    long result;
    // Both handles are copied back together after the call, whatever it returned; each holder
    // needs at least one element.
    long[] publicKey = {phPublicKey[0]};
    long[] privateKey = {phPrivateKey[0]};
    result = JNI.c_GenerateKeyPair(hLib, hSession, pMechanism, pPublicKeyTemplate, ulPublicKeyAttributeCount, pPrivateKeyTemplate, ulPrivateKeyAttributeCount, publicKey, privateKey);
    phPublicKey[0] = publicKey[0];
    phPrivateKey[0] = privateKey[0];
    return result;
  }

  /**
   * <p/>
   * Generates random data
   * </summary>
   */

  public static final long c_GenerateRandom(long hLib, long hSession, JNI.Pointer pRandomData, long ulRandomLen) {
    long result;
    result = JNI.c_GenerateRandom(hLib, hSession, pRandomData, ulRandomLen);
    return result;
  }

  /**
   * <p/>
   * Obtains the value of one or more attributes of an object
   * </summary>
   */

  public static final long c_GetAttributeValue(long hLib, long hSession, long hObject, JNI.Pointer pTemplate, long ulCount) {
    long result;
    result = JNI.c_GetAttributeValue(hLib, hSession, hObject, pTemplate, ulCount);
    return result;
  }

  /**
   * <p/>
   * Legacy PKCS#11 function
   * </summary>
   */

  public static final long c_GetFunctionStatus(long hLib, long hSession) {
    long result;
    result = JNI.c_GetFunctionStatus(hLib, hSession);
    return result;
  }

  /**
   * <p/>
   * Returns general information about the library
   * </summary>
   */

  public static final long c_GetInfo(long hLib, JNI.Pointer pInfo) {
    long result;
    result = JNI.c_GetInfo(hLib, pInfo);
    return result;
  }

  /**
   * <p/>
   * Obtains information about a particular mechanism
   * </summary>
   */

  public static final long c_GetMechanismInfo(long hLib, long slotID, long _type, JNI.Pointer pInfo) {
    long result;
    result = JNI.c_GetMechanismInfo(hLib, slotID, _type, pInfo);
    return result;
  }

  /**
   * <p/>
   * Obtains a list of mechanism types supported by a token
   * </summary>
   */

  public static final long c_GetMechanismList(long hLib, long slotID, JNI.Pointer pMechanismList, long[] pulCount) {
    long result;
    long[] outValue = {pulCount[0]};
    result = JNI.c_GetMechanismList(hLib, slotID, pMechanismList, outValue);
    pulCount[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Gets the size of an object in bytes
   * </summary>
   */

  public static final long c_GetObjectSize(long hLib, long hSession, long hObject, long[] pulSize) {
    long result;
    long[] outValue = {pulSize[0]};
    result = JNI.c_GetObjectSize(hLib, hSession, hObject, outValue);
    pulSize[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Obtains a copy of the cryptographic operations state of a session,
   * encoded as a string of bytes
   * </summary>
   */

  public static final long c_GetOperationState(long hLib, long hSession, JNI.Pointer pOperationState, long[] pulOperationStateLen) {
    long result;
    long[] outValue = {pulOperationStateLen[0]};
    result = JNI.c_GetOperationState(hLib, hSession, pOperationState, outValue);
    pulOperationStateLen[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Obtains the information about the session
   * </summary>
   */

  public static final long c_GetSessionInfo(long hLib, long hSession, JNI.Pointer pInfo) {
    long result;
    result = JNI.c_GetSessionInfo(hLib, hSession, pInfo);
    return result;
  }

  /**
   * <p/>
   * Obtains information about a particular slot in the system
   * </summary>
   */

  public static final long c_GetSlotInfo(long hLib, long slotID, JNI.Pointer pInfo) {
    long result;
    result = JNI.c_GetSlotInfo(hLib, slotID, pInfo);
    return result;
  }

  /**
   * <p/>
   * Obtains a list of slots in the system
   * </summary>
   */

  public static final long c_GetSlotList(long hLib, boolean tokenPresent, JNI.Pointer pSlotList, long[] pulCount) {
    long result;
    long[] outValue = {pulCount[0]};
    result = JNI.c_GetSlotList(hLib, tokenPresent, pSlotList, outValue);
    pulCount[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Obtains information about a particular token
   * </summary>
   */

  public static final long c_GetTokenInfo(long hLib, long slotID, JNI.Pointer pInfo) {
    long result;
    result = JNI.c_GetTokenInfo(hLib, slotID, pInfo);
    return result;
  }

  /**
   * Initializes the library behind hLib; pInitArgs is handed to the native layer as given.
   */
  public static final long c_Initialize(long hLib, JNI.CK_C_INITIALIZE_ARGS pInitArgs) {
    long result;
    result = JNI.c_Initialize(hLib, pInitArgs);
    return result;
  }

  /**
   * <p/>
   * Initializes normal user's PIN
   * </summary>
   */

  public static final long c_InitPIN(long hLib, long hSession, JNI.Pointer pPin, long ulPinLen) {
    long result;
    result = JNI.c_InitPIN(hLib, hSession, pPin, ulPinLen);
    return result;
  }

  /**
   * <p/>
   * Initializes a token
   * </summary>
   */

  public static final long c_InitToken(long hLib, long slotID, JNI.Pointer pPin, long ulPinLen, JNI.Pointer pLabel) {
    long result;
    result = JNI.c_InitToken(hLib, slotID, pPin, ulPinLen, pLabel);
    return result;
  }

  /**
   * <p/>
   * Logs a user into a token
   * </summary>
   */

  public static final long c_Login(long hLib, long hSession, long userType, JNI.Pointer pPin, long ulPinLen) {
    long result;
    result = JNI.c_Login(hLib, hSession, userType, pPin, ulPinLen);
    return result;
  }

  /**
   * <p/>
   * Logs a user out from a token
   * </summary>
   */

  public static final long c_Logout(long hLib, long hSession) {
    long result;
    result = JNI.c_Logout(hLib, hSession);
    return result;
  }

  /**
   * <p/>
   * Opens a session between an application and a token
   * </summary>
   */

  public static final long c_OpenSession(long hLib, long slotID, long flags, Object pApplication, JNI.PKCS11NotifyProc Notify, long[] phSession) {
    // pApplication and Notify are passed to the native layer as given; the new session handle
    // comes back in phSession[0].
    long result;
    long[] outValue = {phSession[0]};
    result = JNI.c_OpenSession(hLib, slotID, flags, pApplication, Notify, outValue);
    phSession[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Mixes additional seed material into the token's random number generator
   * </summary>
   */

  public static final long c_SeedRandom(long hLib, long hSession, JNI.Pointer pSeed, long ulSeedLen) {
    long result;
    result = JNI.c_SeedRandom(hLib, hSession, pSeed, ulSeedLen);
    return result;
  }

  /**
   * <p/>
   * modifies the value of one or more attributes of an object
   * </summary>
   */

  public static final long c_SetAttributeValue(long hLib, long hSession, long hObject, JNI.Pointer pTemplate, long ulCount) {
    long result;
    result = JNI.c_SetAttributeValue(hLib, hSession, hObject, pTemplate, ulCount);
    return result;
  }

  /**
   * <p/>
   * Restores the cryptographic operations state of a session
   * </summary>
   */

  public static final long c_SetOperationState(long hLib, long hSession, JNI.Pointer pOperationState, long ulOperationStateLen, long hEncryptionKey, long hAuthenticationKey) {
    long result;
    result = JNI.c_SetOperationState(hLib, hSession, pOperationState, ulOperationStateLen, hEncryptionKey, hAuthenticationKey);
    return result;
  }

  /**
   * <p/>
   * Modifies the PIN of the user who is logged in
   * </summary>
   */

  public static final long c_SetPIN(long hLib, long hSession, JNI.Pointer pOldPin, long ulOldLen, JNI.Pointer pNewPin, long ulNewLen) {
    long result;
    result = JNI.c_SetPIN(hLib, hSession, pOldPin, ulOldLen, pNewPin, ulNewLen);
    return result;
  }

  /**
   * Signs in a single step; pulSignatureLen[0] carries the buffer size in and the signature length
   * out.
   */
  public static final long c_Sign(long hLib, long hSession, JNI.Pointer pData, long ulDataLen, JNI.Pointer pSignature, long[] pulSignatureLen) {
    long result;
    long[] outValue = {pulSignatureLen[0]};
    result = JNI.c_Sign(hLib, hSession, pData, ulDataLen, pSignature, outValue);
    pulSignatureLen[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Continues a multiple-part signing and encryption operation
   * </summary>
   */

  public static final long c_SignEncryptUpdate(long hLib, long hSession, JNI.Pointer pPart, long ulPartLen, JNI.Pointer pEncryptedPart, long[] pulEncryptedPartLen) {
    long result;
    long[] outValue = {pulEncryptedPartLen[0]};
    result = JNI.c_SignEncryptUpdate(hLib, hSession, pPart, ulPartLen, pEncryptedPart, outValue);
    pulEncryptedPartLen[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Finishes a multiple-part signature operation
   * </summary>
   */

  public static final long c_SignFinal(long hLib, long hSession, JNI.Pointer pSignature, long[] pulSignatureLen) {
    long result;
    long[] outValue = {pulSignatureLen[0]};
    result = JNI.c_SignFinal(hLib, hSession, pSignature, outValue);
    pulSignatureLen[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Initializes a signature operation
   * </summary>
   */

  public static final long c_SignInit(long hLib, long hSession, JNI.Pointer pMechanism, long hKey) {
    long result;
    result = JNI.c_SignInit(hLib, hSession, pMechanism, hKey);
    return result;
  }

  /**
   * <p/>
   * Signs data in a single operation, where the data can be recovered from the
   * signature
   * </summary>
   */

  public static final long c_SignRecover(long hLib, long hSession, JNI.Pointer pData, long ulDataLen, JNI.Pointer pSignature, long[] pulSignatureLen) {
    long result;
    long[] outValue = {pulSignatureLen[0]};
    result = JNI.c_SignRecover(hLib, hSession, pData, ulDataLen, pSignature, outValue);
    pulSignatureLen[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Initializes a signature operation, where the data can be recovered from the
   * signature
   * </summary>
   */

  public static final long c_SignRecoverInit(long hLib, long hSession, JNI.Pointer pMechanism, long hKey) {
    long result;
    result = JNI.c_SignRecoverInit(hLib, hSession, pMechanism, hKey);
    return result;
  }

  /**
   * <p/>
   * Continues a multiple-part signature operation
   * </summary>
   */

  public static final long c_SignUpdate(long hLib, long hSession, JNI.Pointer pPart, long ulPartLen) {
    long result;
    result = JNI.c_SignUpdate(hLib, hSession, pPart, ulPartLen);
    return result;
  }

  /**
   * Unwraps a key with hUnwrappingKey into a new object built from the template; its handle comes
   * back in phKey[0].
   */
  public static final long c_UnwrapKey(long hLib, long hSession, JNI.Pointer pMechanism, long hUnwrappingKey, JNI.Pointer pWrappedKey, long ulWrappedKeyLen, JNI.Pointer pTemplate, long ulAttributeCount, long[] phKey) {
    long result;
    long[] outValue = {phKey[0]};
    result = JNI.c_UnwrapKey(hLib, hSession, pMechanism, hUnwrappingKey, pWrappedKey, ulWrappedKeyLen, pTemplate, ulAttributeCount, outValue);
    phKey[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Verifies a signature in a single-part operation
   * </summary>
   */

  public static final long c_Verify(long hLib, long hSession, JNI.Pointer pData, long ulDataLen, JNI.Pointer pSignature, long ulSignatureLen) {
    long result;
    result = JNI.c_Verify(hLib, hSession, pData, ulDataLen, pSignature, ulSignatureLen);
    return result;
  }

  /**
   * <p/>
   * Finishes a multiple-part verification operation
   * </summary>
   */

  public static final long c_VerifyFinal(long hLib, long hSession, JNI.Pointer pSignature, long ulSignatureLen) {
    long result;
    result = JNI.c_VerifyFinal(hLib, hSession, pSignature, ulSignatureLen);
    return result;
  }

  /**
   * <p/>
   * Initializes a verification operation where the signature is an appendix to
   * the data
   * </summary>
   */

  public static final long c_VerifyInit(long hLib, long hSession, JNI.Pointer pMechanism, long hKey) {
    long result;
    result = JNI.c_VerifyInit(hLib, hSession, pMechanism, hKey);
    return result;
  }

  /**
   * <p/>
   * Verifies a signature in a Single-part, where the data is recovered from the
   * signature
   * </summary>
   */

  public static final long c_VerifyRecover(long hLib, long hSession, JNI.Pointer pSignature, long ulSignatureLen, JNI.Pointer pData, long[] pulDataLen) {
    long result;
    long[] outValue = {pulDataLen[0]};
    result = JNI.c_VerifyRecover(hLib, hSession, pSignature, ulSignatureLen, pData, outValue);
    pulDataLen[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Initializes a Verification operation where
   * the data is recovered from the signature
   * </summary>
   */

  public static final long c_VerifyRecoverInit(long hLib, long hSession, JNI.Pointer pMechanism, long hKey) {
    long result;
    result = JNI.c_VerifyRecoverInit(hLib, hSession, pMechanism, hKey);
    return result;
  }

  /**
   * <p/>
   * Continues a multiple-part verification operation
   * </summary>
   */

  public static final long c_VerifyUpdate(long hLib, long hSession, JNI.Pointer pPart, long ulPartLen) {
    long result;
    result = JNI.c_VerifyUpdate(hLib, hSession, pPart, ulPartLen);
    return result;
  }

  /**
   * <p/>
   * Waits for a slot event to occur
   * </summary>
   */

  public static final long c_WaitForSlotEvent(long hLib, long flags, long[] pSlot, long pReserved) {
    long result;
    long[] outValue = {pSlot[0]};
    result = JNI.c_WaitForSlotEvent(hLib, flags, outValue, pReserved);
    pSlot[0] = outValue[0];
    return result;
  }

  /**
   * <p/>Wraps (encrypts) an already existing key....</summary>
   */

  public static final long c_WrapKey(long hLib, long hSession, JNI.Pointer pMechanism, long hWrappingKey, long hKey, JNI.Pointer pWrappedKey, long[] pulWrappedKeyLen) {
    long result;
    long[] outValue = {pulWrappedKeyLen[0]};
    result = JNI.c_WrapKey(hLib, hSession, pMechanism, hWrappingKey, hKey, pWrappedKey, outValue);
    pulWrappedKeyLen[0] = outValue[0];
    return result;
  }

  /**
   * <p/>
   * Releases the global module list on unit finalization
   * </summary>
   */

  private static final void releaseModuleList() {
    // Any failure while freeing is swallowed so that the rest of finalization still runs;
    // ModuleList is left as freeAndNil sets it.
    try {
      {Object[] __temp_array = {ModuleList};
        SBUtils.freeAndNil(__temp_array);
        ModuleList = (TElPKCS11ModuleList) __temp_array[0];}
    }
    catch (java.lang.Throwable __exception) {
    }
  }

  // Rethrows any throwable unchanged, checked ones included
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site and the unchecked cast is erased, so the
    // original throwable leaves unchanged and unwrapped. The RuntimeException return type exists
    // only so callers can write "throw rethrow(e)" and satisfy the compiler's flow checks.
    throw (T) thrown;
  }
}
