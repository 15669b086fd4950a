/*
 * Resolves a certificate that came from a PKCS#11 certificate storage back to the storage context
 * that holds it. extractData parses CRLF-terminated fields out of the certificate's storage name.
 * getContextByCertificate then uses those fields to walk the global module list, the chosen
 * module's slots, the slot's consumers and the owning storage's context list, matching module ID,
 * then slot ID plus token serial, then consumer ID, then hash. truncateZeros is a separate helper
 * that strips leading zero bytes from a buffer.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElX509Certificate;

import org.freepascal.rtl.system;

public final class SBPKCS11CertStorage {
  static final String SComponentRequiresElevatedPermissions = "The component requires elevated permissions";
  static final String SIndexOutOfBounds = "Index out of bounds";
  static final String SInternalError = "Internal error";
  static final String SOnlyOneSessionAllowed = "Only one session allowed";
  static final String SNoPKCS11ProviderSpecified = "No PKCS#11 provider DLL has been specified";
  static final String SPKCS11ProviderNotOpened = "PKCS#11 storage is not opened";
  static final String SNotPKCS11Certificate = "Not a PKCS#11 certificate";
  static final String SAlgorithmDoesNotSupportSigning = "Certificate algorithm (%d) does not support signing";
  static final String SAlgorithmDoesNotSupportEncryption = "Certificate algorithm (%d) does not support encryption";
  static final String SObjectNotFound = "Object not found";
  static final String SUnsupportedKeyType = "Unsupported key type";
  static final String SUnsupportedCertificateType = "Unsupported certificate type";
  static final byte[] truncateZeros(byte[] Buffer, int Size) {
    int Index;
    // Truncate leading zeros from the integer.
    for (Index = 0; Index <= Size - 1; ++Index) {
      // Scanning stops at the first non-zero byte. For {0,0,5,7} with Size 4, Index ends at 2 and
      // {5,7} is returned; an all-zero buffer gives Index = Size and an empty array. Size must not
      // exceed Buffer.length.
      if (((Buffer[Index] & 255) & 255) != 0) {
        break;
      }
    }
    return SBUtils.cloneArray(Buffer, Index, Size - Index);
  }
  public static final boolean extractData(String S, String[] TokenSerial, long[] SlotID, String[] Hash, byte[][] ModuleID, byte[][] ConsumerID) {
    boolean result = false;
    int Index;
    String Tmp;
    result = false;
    Index = SBStrUtils.stringIndexOf(S, "\r\n");
    // The text before the first CRLF is skipped. After that the fields are, in order: token
    // serial, hash, slot ID, module ID in hex and consumer ID in hex. Each field must end with
    // CRLF, and a missing terminator makes the method return false.
    if (Index < 1) {
      return result;
    }
    Tmp = SBStrUtils.stringSubstring(S, Index + 2, S == null ? 0 : S.length());
    Index = SBStrUtils.stringIndexOf(Tmp, "\r\n");
    if (Index < 1) {
      return result;
    }
    TokenSerial[0] = SBStrUtils.stringSubstring(Tmp, 1, Index - 1);
    Tmp = SBStrUtils.stringSubstring(Tmp, Index + 2, Tmp == null ? 0 : Tmp.length());
    Index = SBStrUtils.stringIndexOf(Tmp, "\r\n");
    if (Index < 1) {
      return result;
    }
    Hash[0] = SBStrUtils.stringSubstring(Tmp, 1, Index - 1);
    Tmp = SBStrUtils.stringSubstring(Tmp, Index + 2, Tmp == null ? 0 : Tmp.length());
    Index = SBStrUtils.stringIndexOf(Tmp, "\r\n");
    if (Index < 1) {
      return result;
    }
    try {
      // A slot ID that strToInt cannot parse makes the whole extraction fail rather than propagate
      // the exception.
      SlotID[0] = SBStrUtils.strToInt(SBStrUtils.stringSubstring(Tmp, 1, Index - 1));
    }
    catch (Throwable __exception) {
      return result;
    }
    Tmp = SBStrUtils.stringSubstring(Tmp, Index + 2, Tmp == null ? 0 : Tmp.length());
    Index = SBStrUtils.stringIndexOf(Tmp, "\r\n");
    if (Index < 1) {
      return result;
    }
    try {
      // Hex string: two characters per byte.
      int Size = (Index - 1) >>> 1;
      SBUtils.setLength(ModuleID, Size);
      int[] Size_ref = new int[]{Size};
      SBUtils.stringToBinary(SBStrUtils.stringSubstring(Tmp, 1, Index - 1), ModuleID[0], Size_ref);
      Size = Size_ref[0];
      SBUtils.setLength(ModuleID, Size);
    }
    catch (Throwable __exception) {
      return result;
    }
    Tmp = SBStrUtils.stringSubstring(Tmp, Index + 2, Tmp == null ? 0 : Tmp.length());
    Index = SBStrUtils.stringIndexOf(Tmp, "\r\n");
    if (Index < 1) {
      return result;
    }
    try {
      int Size = (Index - 1) >>> 1;
      SBUtils.setLength(ConsumerID, Size);
      int[] Size_ref = new int[]{Size};
      SBUtils.stringToBinary(SBStrUtils.stringSubstring(Tmp, 1, Index - 1), ConsumerID[0], Size_ref);
      Size = Size_ref[0];
      SBUtils.setLength(ConsumerID, Size);
      // True is returned only once the consumer ID, the last field, has converted; any earlier
      // failure leaves the outputs partly filled.
      result = true;
    }
    catch (Throwable __exception) {
      // converting error 
    }
    return result;
  }
  public static final TElPKCS11StgCtx getContextByCertificate(TElX509Certificate Cert) throws EElCertStorageError {
    TElPKCS11StgCtx result = null;
    String Hash = "";
    String Serial = "";
    byte[] ModuleID = new byte[0];
    byte[] ConsumerID = new byte[0];
    long SlotID = 0;
    TElPKCS11CertStorage Storage = null;
    int I = 0;
    int K = 0;
    int J = 0;
    TElPKCS11Module M = null;
    TElPKCS11SlotInfo S = null;
    // Extract hash from certificate's storage name (contains list of certificate properties).
    if (Cert.getBelongsTo() != 2) {
      throw new EElCertStorageError(SNotPKCS11Certificate);
    }
    {
      String[] Serial_ref = new String[]{Serial};
      long[] SlotID_ref = new long[]{SlotID};
      String[] Hash_ref = new String[]{Hash};
      byte[][] ModuleID_ref = new byte[][]{ModuleID};
      byte[][] ConsumerID_ref = new byte[][]{ConsumerID};
      boolean extracted = extractData(Cert.getStorageName(), Serial_ref, SlotID_ref, Hash_ref, ModuleID_ref, ConsumerID_ref);
      Serial = Serial_ref[0];
      SlotID = SlotID_ref[0];
      Hash = Hash_ref[0];
      ModuleID = ModuleID_ref[0];
      ConsumerID = ConsumerID_ref[0];
      if (!extracted) {
        throw new EElCertStorageError(SNotPKCS11Certificate);
      }
    }
    result = null;
    Storage = null;
    // Locate the corresponding PKCS#11 module.
    I = -1;
    {
      K = SBPKCS11Base.ModuleList.getModuleCount() - 1;
      J = 0;
      if (K >= J) {
        // Starting J at -1 and incrementing before each test scans indices 0 through K, and the
        // first matching module wins.
        J--;
        do {
          J++;
          if (SBUtils.compareMem(ModuleID, SBPKCS11Base.ModuleList.getModule(J).getUniqueID())) {
            I = J;
            break;
          }
        } while (K > J);
      }
    }
    if (I == -1) {
      return result;
    }
    M = SBPKCS11Base.ModuleList.getModule(I);
    // Locate the corresponding PKCS#11 slot among all available slots and their tokens.
    I = -1;
    {
      K = M.getSlotCount() - 1;
      J = 0;
      if (K >= J) {
        J--;
        do {
          J++;
          // A slot matches only when both its slot ID and its token serial equal the parsed
          // values.
          if (M.getSlot(J).getSlotID() == SlotID && system.fpc_unicodestr_compare_equal(M.getSlot(J).getTokenSerial(), Serial) == 0) {
            I = J;
            break;
          }
        } while (K > J);
      }
    }
    if (I == -1) {
      return result;
    }
    S = M.getSlot(I);
    // Locate the corresponding certificate storage consumer.
    I = -1;
    {
      K = S.getConsumerCount() - 1;
      J = 0;
      if (K >= J) {
        J--;
        do {
          J++;
          // Only consumers that are TElPKCS11ConsumerCertStorage take part; the comparison uses
          // the unique ID of the storage that owns the consumer.
          if ((Object)(S.getConsumer(J)) instanceof TElPKCS11ConsumerCertStorage) {
            Storage = ((TElPKCS11ConsumerCertStorage)(S.getConsumer(J))).FOwner;
            if (SBUtils.compareMem(ConsumerID, Storage.getUniqueID())) {
              I = J;
              break;
            }
          }
        } while (K > J);
      }
    }
    if (I == -1) {
      return result;
    }
    if ((Object)(S.getConsumer(I)) instanceof TElPKCS11ConsumerCertStorage) {
      // Storage is set again from the consumer at index I, so the context search runs in the
      // matched storage.
      Storage = ((TElPKCS11ConsumerCertStorage)(S.getConsumer(I))).FOwner;
    }
    // Locate the corresponding PKCS#11 context object.
    I = -1;
    {
      K = Storage.FCtxList.getCount() - 1;
      J = 0;
      if (K >= J) {
        J--;
        do {
          J++;
          // The first context whose Hash equals the parsed hash is returned.
          if (system.fpc_unicodestr_compare_equal(((TElPKCS11StgCtx)(Storage.FCtxList.getItem(J))).Hash, Hash) == 0) {
            I = J;
            break;
          }
        } while (K > J);
      }
    }
    if (I == -1) {
      return result;
    }
    result = ((TElPKCS11StgCtx)(Storage.FCtxList.getItem(I)));
    return result;
  }
}
