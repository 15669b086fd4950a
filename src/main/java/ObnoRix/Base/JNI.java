/*
 * Loads a platform-specific native library and declares static native bindings for PKCS #11
 * (Cryptoki) calls and for Windows CryptoAPI, certificate-store, CryptUI and NCrypt calls,
 * together with Java mirrors of the C structures they exchange. Each Structure subclass lists its
 * C layout as "TYPE name" strings, and Structure uses reflection on public fields to turn that
 * layout into little-endian bytes, honouring packing and alignment, and to read such bytes back.
 * Pointer wraps native addresses; buffers made for nested strings, byte arrays and struct arrays
 * stay registered in the owning Structure until free(). initialize() or initialize(String) must
 * run before any native call or Structure subclass is used, because Structure's static constants
 * call native Pointer methods.
 */
package ObnoRix.Base;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;

/**
 * Every member is static or a nested type, so the only mutable state shared at this level is the
 * inited flag.
 */
public class JNI {
	
	/**
	 * Codes returned by detectOS; initialize() loads a library for each of the four known codes
	 * and throws UnknownOSException for OS_UNKNOWN.
	 */
	private final static int OS_UNKNOWN = -1;
	private final static int OS_WINDOWS = 0;
	private final static int OS_MAC = 1;
	private final static int OS_LINUX = 2;
	private final static int OS_ANDROID = 3;
	
	/**
	 * Base names for System.loadLibrary, which maps each one to the platform's file-name form and
	 * searches java.library.path; the Windows and Linux constants share base names, so only that
	 * mapping tells the two files apart.
	 */
	private final static String LIBRARY_WIN_32 = "sbbjni32";
	private final static String LIBRARY_WIN_64 = "sbbjni64";
	private final static String LIBRARY_LINUX_32 = "sbbjni32";
	private final static String LIBRARY_LINUX_64 = "sbbjni64";
	private final static String LIBRARY_OSX_64 = "sbbjni64";
	private final static String LIBRARY_ANDROID = "sbbjni";
	
	/**
	 * Set true only after a load call returns without throwing, so a failed load leaves it false
	 * and a later initialize call tries again; both initialize variants share it, so whichever
	 * succeeds first turns every later call of either into a no-op.
	 */
	private static boolean inited = false;
	
	/**
	 * Classifies os.name by substring, testing for Windows first, then Mac, then Unix-like names;
	 * the VM name and vendor are read only inside the Unix-like branch, giving Android when the VM
	 * name contains dalvik or the vendor contains android and Linux otherwise. Any other name
	 * leaves OS_UNKNOWN.
	 */
	private static int detectOS() {
		int result = OS_UNKNOWN;
		String sys = System.getProperty("os.name").toLowerCase();
		// specialized check for Android
		if (sys != null) {
			if (sys.indexOf("win") >= 0) {
				result = OS_WINDOWS;
			} else if (sys.indexOf("mac") >= 0) {
				result = OS_MAC;
			} else if ((sys.indexOf("nix") >= 0)
					|| (sys.indexOf("nux") >= 0)
					|| (sys.indexOf("aix") > 0)) {
				// sys is reused for the VM name from here on; a Windows or Mac os.name never
				// reaches this Android test.
				sys = System.getProperty("java.vm.name").toLowerCase();
				String venName = System.getProperty("java.vm.vendor").toLowerCase();
				if (((sys != null) && (sys.indexOf("dalvik") >= 0))
					|| ((venName != null) && (venName.indexOf("android") >= 0))) {
					result = OS_ANDROID;
				} else {
					result = OS_LINUX;
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads the JVM data-model property: a value containing 32 gives 32, any other present value
	 * gives 64, and a missing property gives -1. initialize() only tests for 32, so -1 picks the
	 * same library as 64.
	 */
	private static int detectBitness() {
		int bitness = -1;
		String bitnessInfo = System.getProperty("sun.arch.data.model");
		if (bitnessInfo != null) {
			if (bitnessInfo.indexOf("32") >= 0) {
				bitness = 32;
			} else {
				bitness = 64;
			}
		} else {
			bitness = -1;
		}
		return bitness;
	}
	
	/**
	 * Loads the native library once, choosing the base name from detectOS and detectBitness; it
	 * has to run before any native method or Structure subclass is used.
	 */
	public static void initialize() {
		if (!inited) {
			// doPrivileged runs the load with this class's own permissions when a security manager
			// is installed; an unchecked exception from run, such as UnknownOSException or a link
			// error from loadLibrary, passes straight out to the caller.
			AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					int bitness = detectBitness();
					switch (detectOS()) {
						// A 32-bit JVM loads the 32 name; any other bitness, including the unknown
						// -1, loads the 64 name. Mac always takes its single name, and Android a
						// name with no bitness suffix.
						case OS_WINDOWS: System.loadLibrary((bitness == 32) ? LIBRARY_WIN_32 : LIBRARY_WIN_64);
									break;
						case OS_MAC: System.loadLibrary(LIBRARY_OSX_64);
									break;
						case OS_LINUX: System.loadLibrary((bitness == 32) ? LIBRARY_LINUX_32 : LIBRARY_LINUX_64);
									break;
						case OS_ANDROID: System.loadLibrary(LIBRARY_ANDROID);
									break;
						default: throw new UnknownOSException();
					}
					// Reached only when loadLibrary returned normally, which is what lets a failed
					// attempt be retried.
					inited = true;
					return null;
				}
			});
		}
	}
	
	/**
	 * Loads the library from an explicit file with System.load, which needs an absolute path,
	 * instead of choosing a name by OS; it does nothing when either variant has already succeeded.
	 */
	public static void initialize(final String dll) {
		if (!inited) {
			AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					System.load(dll);
					inited = true;
					return null;
				}
			});
		}
	}
	
	/**
	 * Reports only that some load call succeeded, not which variant or library it was.
	 */
	public static boolean isInitialized() {
		return inited;
	}
	
	/**
	 * Bindings named after the PKCS #11 C_ functions: the first argument identifies the loaded
	 * module, structured data travels as Pointer buffers built with Structure.getPointer or
	 * StructArray.getPointer, and one-element long arrays such as count, newSession or key are the
	 * only way a native call can hand a value back, because Java passes long by value. Each
	 * returns a long.
	 */
	public native static long c_Initialize(long library, ObnoRix.Base.JNI.CK_C_INITIALIZE_ARGS params);
	public native static long c_Finalize(long library, long pReserved);
	public native static long c_GetInfo(long library, Pointer info);
	public native static long c_GetSlotList(long library, boolean tokenPresent, Pointer slotList, long[] count);
	public native static long c_GetSlotInfo(long library, long slot, Pointer slotInfo);
	public native static long c_GetTokenInfo(long library, long slot, Pointer tokenInfo);
	public native static long c_GetMechanismList(long library, long slot, Pointer mechanismList, long[] count);
	public native static long c_GetMechanismInfo(long library, long slot, long mechanism, Pointer mechanismInfo);
	/**
	 * notify is the Java callback described by PKCS11NotifyProc; the application object given here
	 * has the same type as that callback's last parameter.
	 */
	public native static long c_OpenSession(long library, long slot, long flags, Object application, PKCS11NotifyProc notify, long[] newSession);
	public native static long c_CloseSession(long library, long session);
	public native static long c_CloseAllSessions(long library, long slot);
	public native static long c_GetSessionInfo(long library, long session, Pointer sessionInfo);
	public native static long c_InitToken(long library, long slot, Pointer pin, long pinLen, Pointer label);
	public native static long c_InitPIN(long library, long session, Pointer pin, long pinLen);
	public native static long c_SetPIN(long library, long session, Pointer oldPIN, long oldPINLen, Pointer newPIN, long newPINLen);
	public native static long c_Login(long library, long session, long userType, Pointer pin, long pinLen);
	public native static long c_Logout(long library, long session);
	public native static long c_CreateObject(long library, long session, Pointer tmpl, long count, long[] object);
	public native static long c_CopyObject(long library, long session, long _object, Pointer tmpl, long count, long[] newO);
	public native static long c_DestroyObject(long library, long session, long _object);
	public native static long c_GetObjectSize(long library, long session, long _object, long[] size);
	public native static long c_GetAttributeValue(long library, long session, long _object, Pointer tmpl, long count);
	public native static long c_SetAttributeValue(long library, long session, long _object, Pointer tmpl, long count);
	public native static long c_FindObjectsInit(long library, long session, Pointer tmpl, long count);
	public native static long c_FindObjects(long library, long session, Pointer _object, long maxObjectCount, long[] objectCount);
	public native static long c_FindObjectsFinal(long library, long session);
	public native static long c_EncryptInit(long library, long session, Pointer mechanism, long key);
	public native static long c_Encrypt(long library, long session, Pointer data, long dataLen, Pointer encryptedData, long[] encryptedDataLen);
	public native static long c_EncryptUpdate(long library, long session, Pointer part, long partLen, Pointer encryptedPart, long[] encryptedPartLen);
	public native static long c_EncryptFinal(long library, long session, Pointer lastEncryptedPart, long[] lastEncryptedPartLen);
	public native static long c_DecryptInit(long library, long session, Pointer mechanism, long key);
	public native static long c_Decrypt(long library, long session, Pointer encryptedData, long encryptedDataLen, Pointer data, long[] dataLen);
	public native static long c_DecryptUpdate(long library, long session, Pointer encryptedPart, long encryptedPartLen, Pointer part, long[] partLen);
	public native static long c_DecryptFinal(long library, long session, Pointer lastPart, long[] lastPartLen);
	public native static long c_DigestInit(long library, long session, Pointer mechanism);
	public native static long c_Digest(long library, long session, Pointer data, long dataLen, Pointer digest, long[] digestLen);
	public native static long c_DigestUpdate(long library, long session, Pointer part, long partLen);
	public native static long c_DigestKey(long library, long session, long key);
	public native static long c_DigestFinal(long library, long session, Pointer digest, long[] digestLen);
	public native static long c_SignInit(long library, long session, Pointer mechanism, long key);
	public native static long c_Sign(long library, long session, Pointer data, long dataLen, Pointer signature, long[] signatureLen);
	public native static long c_SignUpdate(long library, long session, Pointer part, long partLen);
	public native static long c_SignFinal(long library, long session, Pointer signature, long[] signatureLen);
	public native static long c_SignRecoverInit(long library, long session, Pointer mechanism, long key);
	public native static long c_SignRecover(long library, long session, Pointer data, long dataLen, Pointer signature, long[] signatureLen);
	public native static long c_VerifyInit(long library, long session, Pointer mechanism, long key);
	public native static long c_Verify(long library, long session, Pointer data, long dataLen, Pointer signature, long signatureLen);
	public native static long c_VerifyUpdate(long library, long session, Pointer part, long partLen);
	public native static long c_VerifyFinal(long library, long session, Pointer signature, long signatureLen);
	public native static long c_VerifyRecoverInit(long library, long session, Pointer mechanism, long key);
	public native static long c_VerifyRecover(long library, long session, Pointer signature, long signatureLen, Pointer data, long[] dataLen);
	public native static long c_DigestEncryptUpdate(long library, long session, Pointer part, long partLen, Pointer encryptedPart, long[] encryptedPartLen);
	public native static long c_DecryptDigestUpdate(long library, long session, Pointer encryptedPart, long encryptedPartLen, Pointer part, long[] partLen);
	public native static long c_SignEncryptUpdate(long library, long session, Pointer part, long partLen, Pointer encryptedPart, long[] encryptedPartLen);
	public native static long c_DecryptVerifyUpdate(long library, long session, Pointer encryptedPart, long encryptedPartLen, Pointer part, long[] partLen);
	public native static long c_GenerateKey(long library, long session, Pointer mech, Pointer tmpl, long count, long[] key);
	public native static long c_GenerateKeyPair(long library, long session, Pointer mechanism, Pointer publicKeyTemplate, long publicKeyAttributeCount, Pointer privateKeyTemplate, long privateKeyAttributeCount, long[] publicKey, long[] privateKey);
	public native static long c_WrapKey(long library, long session, Pointer mechanism, long wrappingKey, long key, Pointer wrappedKey, long[] wrappedKeyLen);
	public native static long c_UnwrapKey(long library, long session, Pointer mechanism, long unwrappingKey, Pointer wrappedKey, long wrappedKeyLen, Pointer tmpl, long count, long[] key);
	public native static long c_DeriveKey(long library, long session, Pointer mechanism, long baseKey, Pointer tmpl, long count, long[] key);
	public native static long c_SeedRandom(long library, long session, Pointer seed, long seedLen);
	public native static long c_GenerateRandom(long library, long session, Pointer randomData, long randomLen);
	public native static long c_GetFunctionStatus(long library, long session);
	public native static long c_CancelFunction(long library, long session);
	public native static long c_GetOperationState(long library, long session, Pointer operationState, long[] operationStateLen);
	public native static long c_SetOperationState(long library, long session, Pointer operationState, long operationStateLen, long encryptionKey, long autenticationKey);
	public native static long c_WaitForSlotEvent(long library, long flags, long[] slot, long pReserved);
	/**
	 * Callback shape for c_OpenSession: a session handle, an event code and the application
	 * object, returning a long.
	 */
	public static interface PKCS11NotifyProc {
		long callback(long session, long event, Object application);
	}
	
	/**
	 * Windows CryptoAPI, registry, certificate-store and CryptUI bindings: most return a boolean,
	 * and getLastError reads the native error code. Handles travel as long, and values come back
	 * through one-element long, int or boolean arrays.
	 */
	public native static int getLastError();
	public native static boolean cryptAcquireContext(long[] provider, String container, String providerName, int providerType, int flags);
	public native static boolean cryptContextAddRef(long provider, long reserved, int flags);
	public native static int regCloseKey(long key);
	public native static boolean cryptCreateHash(long provider, int algId, long key, int flags, long[] hash);
	public native static boolean cryptDecrypt(long key, long hash, boolean isFinal, int flags, Pointer data, int[] dataLen);
	public native static boolean cryptDecryptMessage(Pointer para, Pointer encrypted, int encryptedLen, Pointer decrypted, int[] decryptedLen, Pointer certContext);
	public native static boolean cryptDeriveKey(long provider, int algId, long baseData, int flags, long[] key);
	public native static boolean cryptDestroyHash(long hash);
	public native static boolean cryptDestroyKey(long key);
	public native static boolean cryptDuplicateKey(long key, long reserved, int flags, long[] copy);
	public native static boolean cryptEncrypt(long key, long hash, boolean isFinal, int flags, Pointer data, int[] dataLen, int bufLen);
	public native static boolean cryptEnumProviders(int index, int[] reserved, int flags, int[] providerType, Pointer providerName, int[] providerNameLen);
	public native static boolean cryptExportKey(long key, long exportKey, int blobType, int flags, Pointer blob, int[] blobLen);
	public native static boolean cryptGenKey(long provider, int algId, int flags, long[] key);
	public native static boolean cryptGetHashParam(long hash, int paramId, Pointer data, int[] dataLen, int flags);
	public native static boolean cryptGetKeyParam(long key, int paramId, Pointer data, int[] dataLen, int flags);
	public native static boolean cryptGetProvParam(long provider, int paramId, Pointer data, int[] dataLen, int flags);
	public native static boolean cryptGetUserKey(long provider, int keySpec, long[] key);
	public native static boolean cryptHashData(long hash, Pointer data, int dataLen, int flags);
	public native static boolean cryptImportKey(long provider, Pointer data, int dataLen, long importKey, int flags, long[] key);
	public native static boolean cryptSetHashParam(long hash, int paramId, Pointer data, int flags);
	public native static boolean cryptSetKeyParam(long key, int paramId, Pointer data, int flags);
	public native static boolean cryptSetProvParam(long provider, int paramId, Pointer data, int flags);
	public native static boolean cryptSignHash(long hash, int keySpec, String description, int flags, Pointer signature, int[] signatureLen);
	/**
	 * toBeSigned and toBeSignedLen are parallel arrays, one length per data pointer, and
	 * toBeSignedCount gives how many entries they hold.
	 */
	public native static boolean cryptSignMessage(Pointer para, boolean detached, int toBeSignedCount, Pointer[] toBeSigned, int[] toBeSignedLen, Pointer signature, int[] signatureLen);
	public native static boolean cryptVerifySignature(long hash, Pointer signature, int signatureLen, long key, String description, int flags);
	public native static boolean cryptReleaseContext(long provider, int flags);
	public native static String cryptFindLocalizedName(String wType);
	public native static boolean cryptRegisterOIDFunction(int encodingType, String funcName, String oid, String dllName, String overrideFuncName);
	public native static boolean cryptUnregisterOIDFunction(int encodingType, String funcName, String oid);
	public native static boolean cryptInstallOIDFunctionAddress(long hModule, int encodingType, String funcName, int functionCount, Pointer funcTableStruct, int flags);
	public native static int regOpenKeyEx(long key, String subKey, int options, int samDesired, long[] result);
	/**
	 * Returns a long module handle that unloadExternalModule takes back.
	 */
	public native static long loadExternalModule(String library);
	public native static void unloadExternalModule(long hLibrary);
	public native static boolean certAddEncodedCertificateToStore(long store, int certEncodingType, Pointer certEncoded, int certEncodedLen, int addDisposition, Pointer certContext);
	public native static boolean certCloseStore(long store, int flags);
	public native static Pointer certCreateCertificateContext(int certEncodingType, Pointer certEncoded, int certEncodedLen);
	public native static boolean certDeleteCertificateFromStore(Pointer certContext);
	public native static Pointer certDuplicateCertificateContext(Pointer certContext);
	public native static Pointer certEnumCertificatesInStore(long store, Pointer prevCertContext);
	/**
	 * The callback's last parameter has the same type as arg, and CERT_SYSTEM_STORE_INFO is the
	 * info type it receives.
	 */
	public native static boolean certEnumPhysicalStore(Pointer systemStore, int flags, Object arg, PFN_CERT_ENUM_PHYSICAL_STORE callback);
	public static interface PFN_CERT_ENUM_PHYSICAL_STORE {
		boolean callback(Pointer systemStore, int flags, String storeName, CERT_SYSTEM_STORE_INFO info, Object reserved, Object arg);
	}
	public native static boolean certEnumSystemStore(int flags, Pointer pvSystemStoreLocationPara, Object arg, PFN_CERT_ENUM_SYSTEM_STORE callback);
	public static interface PFN_CERT_ENUM_SYSTEM_STORE {
		boolean callback(Pointer storeName, int flags, CERT_SYSTEM_STORE_INFO info, Object reserved, Object arg);
	}
	public native static Pointer certFindCertificateInStore(long store, int encodingType, int flags, int findType, Pointer findPara, Pointer prevCertContext);
	public native static boolean certFreeCertificateContext(Pointer certContext);
	public native static boolean certGetCertificateContextProperty(Pointer certContext, int propId, Pointer data, int[] dataLen);
	public native static long certOpenStore(String storeProvider, int encodingType, long hCryptProv, int flags, Pointer para);
	public native static boolean certSetCertificateContextProperty(Pointer certContext, int propId, int flags, Pointer data);
	public native static Pointer cryptUIDlgSelectCertificate(Pointer para);
	public native static boolean cryptUIDlgViewCertificate(Pointer para, boolean[] propsChanged);
	public native static boolean cryptUIWizImport(int flags, long parentWnd, String fileName, Pointer keyPasswordParams, long provider);
	public native static long certOpenSystemStore(long hCryptProv, String storeName);
	public native static boolean cryptAcquireCertificatePrivateKey(Pointer certContext, int flags, long reserved, long[] keyProv, int[] keySpec, boolean[] freeKeyProv);
	/**
	 * NCrypt bindings return an int status instead of a boolean; calls that produce data take the
	 * output buffer, its length and an int[] through which a length can come back.
	 */
	public native static int nCryptOpenKey(long hProvider, long[] hKey, String keyName, int keyType, int flags);
	public native static int nCryptOpenStorageProvider(long[] hProvider, String providerName, int flags);
	public native static int nCryptGetProperty(long hObject, String property, Pointer output, int outputLength, int[] output2, int flags);
	public native static int nCryptEncrypt(long hKey, Pointer input, int inputLen, Pointer paddingInfo, Pointer output, int outputLen, int[] output2, int flags);
	public native static int nCryptDecrypt(long hKey, Pointer input, int inputLen, Pointer paddingInfo, Pointer output, int outputLen, int[] output2, int flags);
	public native static int nCryptIsAlgSupported(long provider, String id, int flags);
	public native static int nCryptFreeObject(long hObject);
	public native static boolean nCryptIsKeyHandle(long hKey);
	public native static int nCryptCreatePersistedKey(long hProvider, long[] hKey, String algId, String keyName, int keyType, int flags);
	public native static int nCryptSetProperty(long hObject, String property, Pointer input, int inputLen, int flags);
	public native static int nCryptFinalizeKey(long hKey, int flags);
	public native static int nCryptSignHash(long hKey, Pointer paddingInfo, Pointer hashValue, int hashValueLen, Pointer signature, int signatureLen, int[] output, int flags);
	public native static int nCryptVerifySignature(long hKey, Pointer paddingInfo, Pointer hashValue, int hashValueLen, Pointer signature, int signatureLen, int flags);
	public native static int nCryptDeleteKey(long hKey, int flags);
	public native static int nCryptExportKey(long hKey, long hExportKey, String wszBlobType, Pointer pParameterList, Pointer output, int outputLen, int[] output2, int flags);
	public native static int nCryptImportKey(long hProvider, long hImportKey, String wszBlobType, Pointer pParameterList, long[] hKey, Pointer pData, int dataLen, int flags);
	public native static int nCryptDeriveKey(long hSharedSecret, String kdfFunction, Pointer kdfParameter, Pointer output, int outputLen, int[] output2, int flags);
	public native static int nCryptSecretAgreement(long hPrivKey, long hPubKey, long[] hAgreedSecret, int flags);
	public native static int nCryptTranslateHandle(long[] phProvider, long[] phKey, long hCryptProv, long hLegacyKey, int keySpec, int flags);
	public native static long coCreateGuid(Pointer guid);
	public native static boolean getVersionEx(Pointer osInfo);
	public native static int nCryptNotifyChangeKey(long hProvider, long[] phEvent, int flags);
	public native static int nCryptFreeBuffer(Pointer pvInput);
	
	/**
	 * Not a Structure: c_Initialize receives the Java object itself, so its fields never pass
	 * through the layout serializer; useMutexes starts false.
	 */
	public static class CK_C_INITIALIZE_ARGS {
	    public long flags;
	    public long pReserved;
	    public boolean useMutexes = false;
	}
	
	/**
	 * Adds a LibraryParams string; as a subclass it can be passed wherever c_Initialize expects
	 * CK_C_INITIALIZE_ARGS.
	 */
	public static class CK_C_INITIALIZE_ARGS_NSS extends CK_C_INITIALIZE_ARGS {
        public String LibraryParams;
    }
	
	/**
	 * Two packed one-byte fields, so it always takes exactly 2 bytes and has an alignment of 1,
	 * which places it at the current offset when nested.
	 */
	public static class CK_VERSION extends Structure {
	    public byte major;
	    public byte minor;
	    public CK_VERSION()  {
	        super(new String[] { "BYTE major", "BYTE minor"}, null, true);
	    }
	}
	
	/**
	 * Packed layout whose flags width follows the native long size. Traced with LI64:
	 * cryptokiVersion 0..2, manufacturerID 2..34, flags 34..42, libraryDescription 42..74,
	 * libraryVersion 74..76, 76 bytes in all; with 4-byte native longs flags takes 4 bytes and the
	 * total is 72.
	 */
	public static class CK_INFO extends Structure {
	    public CK_VERSION cryptokiVersion = new CK_VERSION();
	    public byte[] manufacturerID = new byte[32];
	    public long flags;
	    public byte[] libraryDescription = new byte[32];
	    public CK_VERSION libraryVersion = new CK_VERSION();
	    private static String[] tmpl;
	    static {
	        // Reading LI64 initializes Structure, whose constants call native Pointer methods, so
	        // this static block fails unless the library is already loaded; the layout is chosen
	        // once per class.
	        if (LI64) {
	            tmpl = new String[] { "STRUCT cryptokiVersion", "ARRAY manufacturerID", "INT64 flags", "ARRAY libraryDescription", "STRUCT libraryVersion" };
	        } else {
	            tmpl = new String[] { "STRUCT cryptokiVersion", "ARRAY manufacturerID", "DWORD flags", "ARRAY libraryDescription", "STRUCT libraryVersion" };
	        }
	    }
	    public CK_INFO()  {
	        super(tmpl, null, true);
	    }
	}

	/**
	 * Packed: 64 + 32 byte arrays, flags, then two 2-byte versions, which gives 108 bytes with
	 * 8-byte native longs and 104 with 4-byte ones.
	 */
	public static class CK_SLOT_INFO extends Structure {
	    public byte[] slotDescription = new byte[64];
	    public byte[] manufacturerID = new byte[32];
	    public long flags;
	    public CK_VERSION hardwareVersion = new CK_VERSION();
	    public CK_VERSION firmwareVersion = new CK_VERSION();
	    private static String[] tmpl;
	    static {
	        if (LI64) {
	            tmpl = new String[] { "ARRAY slotDescription", "ARRAY manufacturerID", "INT64 flags", "STRUCT hardwareVersion", "STRUCT firmwareVersion" };
	        } else {
	            tmpl = new String[] { "ARRAY slotDescription", "ARRAY manufacturerID", "DWORD flags", "STRUCT hardwareVersion", "STRUCT firmwareVersion" };
	        }
	    }
	    public CK_SLOT_INFO()  {
	        super(tmpl, null, true);
	    }
	}
	
	/**
	 * Packed: four byte arrays (96 bytes), eleven counters, two versions (4 bytes) and utcTime (16
	 * bytes), giving 96 + 88 + 4 + 16 = 204 bytes with 8-byte native longs and 96 + 44 + 4 + 16 =
	 * 160 with 4-byte ones. In DWORD mode the long fields are cut to their low 32 bits on writing.
	 */
	public static class CK_TOKEN_INFO extends Structure {
	    public byte[] _label = new byte[32];
	    public byte[] manufacturerID = new byte[32];
	    public byte[] model = new byte[16];
	    public byte[] serialNumber = new byte[16];
	    public long flags;
	    public long ulMaxSessionCount;
	    public long ulSessionCount;
	    public long ulMaxRwSessionCount;
	    public long ulRwSessionCount;
	    public long ulMaxPinLen;
	    public long ulMinPinLen;
	    public long ulTotalPublicMemory;
	    public long ulFreePublicMemory;
	    public long ulTotalPrivateMemory;
	    public long ulFreePrivateMemory;
	    public CK_VERSION hardwareVersion = new CK_VERSION();
	    public CK_VERSION firmwareVersion = new CK_VERSION();
	    public byte[] utcTime = new byte[16];
	    private static String[] tmpl;
	    static {
	        // The layout order here, not the order of the Java field declarations, decides the
	        // byte order; both templates must keep the same field names.
	        if (LI64) {
	            tmpl = new String[] { "ARRAY _label", "ARRAY manufacturerID", "ARRAY model", "ARRAY serialNumber", "INT64 flags", "INT64 ulMaxSessionCount", "INT64 ulSessionCount", 
	                    "INT64 ulMaxRwSessionCount", "INT64 ulRwSessionCount", "INT64 ulMaxPinLen", "INT64 ulMinPinLen", "INT64 ulTotalPublicMemory", "INT64 ulFreePublicMemory", 
	                    "INT64 ulTotalPrivateMemory", "INT64 ulFreePrivateMemory", "STRUCT hardwareVersion", "STRUCT firmwareVersion", "ARRAY utcTime" };
	        } else {
	            tmpl = new String[] { "ARRAY _label", "ARRAY manufacturerID", "ARRAY model", "ARRAY serialNumber", "DWORD flags", "DWORD ulMaxSessionCount", "DWORD ulSessionCount", 
	                    "DWORD ulMaxRwSessionCount", "DWORD ulRwSessionCount", "DWORD ulMaxPinLen", "DWORD ulMinPinLen", "DWORD ulTotalPublicMemory", "DWORD ulFreePublicMemory", 
	                    "DWORD ulTotalPrivateMemory", "DWORD ulFreePrivateMemory", "STRUCT hardwareVersion", "STRUCT firmwareVersion", "ARRAY utcTime" };
	        }
	    }
	    public CK_TOKEN_INFO()  {
	        super(tmpl, null, true);
	    }
	}
	
	/**
	 * Four native longs packed back to back: 32 bytes with LI64, 16 without.
	 */
	public static class CK_SESSION_INFO extends Structure {
	    public long slotID;
	    public long state;
	    public long flags;
	    public long ulDeviceError;
	    private static String[] tmpl;
	    static {
	        if (LI64) {
	            tmpl = new String[] { "INT64 slotID", "INT64 state", "INT64 flags", "INT64 ulDeviceError" };
	        } else {
	            tmpl = new String[] { "DWORD slotID", "DWORD state", "DWORD flags", "DWORD ulDeviceError" };
	        }
	    }
	    public CK_SESSION_INFO()  {
	        super(tmpl, null, true);
	    }
	}
	
	/**
	 * pValue is a raw address: set it from a Pointer's getValue and keep that Pointer reachable
	 * while the attribute is in use, since serialization copies only the number and
	 * Pointer.finalize frees. With 8-byte native longs and pointers it takes 24 bytes; with 4-byte
	 * longs and 8-byte pointers, 16. Arrays of these go to native calls through StructArray.
	 */
	public static class CK_ATTRIBUTE extends Structure {
	    public long _type;
	    public long pValue;
	    public long ulValueLen;
	    private static String[] tmpl;
	    static {
	        if (LI64) {
	            tmpl = new String[] { "INT64 _type", "POINTER pValue", "INT64 ulValueLen" };
	        } else {
	            tmpl = new String[] { "DWORD _type", "POINTER pValue", "DWORD ulValueLen" };
	        }
	    }
	    public CK_ATTRIBUTE()  {
	        super(tmpl, null, true);
	    }
	}
	
	/**
	 * Eight packed bytes: four for year, then two each for month and day, with no padding.
	 */
	public static class CK_DATE extends Structure {
	    public byte[] year = new byte[4];
	    public byte[] month = new byte[2];
	    public byte[] day = new byte[2];
	    public CK_DATE()  {
	        super(new String[] { "ARRAY year", "ARRAY month", "ARRAY day" }, null, true);
	    }
	}
	
	/**
	 * Same shape as CK_ATTRIBUTE: pParameter is a raw address whose Pointer must stay reachable,
	 * and ulParameterLen is written as set.
	 */
	public static class CK_MECHANISM extends Structure {
	    public long mechanism;
	    public long pParameter;
	    public long ulParameterLen;
	    private static String[] tmpl;
	    static {
	        if (LI64) {
	            tmpl = new String[] { "INT64 mechanism", "POINTER pParameter", "INT64 ulParameterLen" };
	        } else {
	            tmpl = new String[] { "DWORD mechanism", "POINTER pParameter", "DWORD ulParameterLen" };
	        }
	    }
	    public CK_MECHANISM()  {
	        super(tmpl, null, true);
	    }
	}
	
	/**
	 * Three native longs packed: 24 bytes with LI64, 12 without.
	 */
	public static class CK_MECHANISM_INFO extends Structure {
	    public long ulMinKeySize;
	    public long ulMaxKeySize;
	    public long flags;
	    private static String[] tmpl;
	    static {
	        if (LI64) {
	            tmpl = new String[] { "INT64 ulMinKeySize", "INT64 ulMaxKeySize", "INT64 flags" };
	        } else {
	            tmpl = new String[] { "DWORD ulMinKeySize", "DWORD ulMaxKeySize", "DWORD flags" };
	        }
	    }
	    public CK_MECHANISM_INFO()  {
	        super(tmpl, null, true);
	    }
	}
	
	/**
	 * Serializes to one pointer-sized slot holding the address of a native wide-string buffer made
	 * from pszAlgId; a null pszAlgId writes address 0.
	 */
	public static class BCRYPT_PKCS1_PADDING_INFO extends Structure {
	    public String pszAlgId;
	    public BCRYPT_PKCS1_PADDING_INFO()  {
	        super(new String[] { "WSTR* pszAlgId" });
	    }
	}
	
	/**
	 * Not packed: on an 8-byte-pointer platform the two string addresses take 0..16 and the DWORDs
	 * 16..20 and 20..24, 24 bytes in all.
	 */
	public static class NCryptKeyName extends Structure {
	    public String pszName;
	    public String pszAlgid;
	    public int dwLegacyKeySpec;
	    public int dwFlags;
	    public NCryptKeyName()  {
	        super(new String[] { "WSTR* pszName", "WSTR* pszAlgid", "DWORD dwLegacyKeySpec", "DWORD dwFlags" });
	    }
	}
	
	/**
	 * On an 8-byte-pointer platform pszName takes 0..8 and the three DWORDs 8..20, and the closing
	 * alignment rounds the size up to 24; with 4-byte pointers it is 16.
	 */
	public static class NCryptAlgorithmName extends Structure {
	    public String pszName;
	    public int dwClass;
	    public int dwAlgOperations;
	    public int dwFlags;
	    public NCryptAlgorithmName()  {
	        super(new String[] { "WSTR* pszName", "DWORD dwClass", "DWORD dwAlgOperations", "DWORD dwFlags" });
	    }
	}
	
	/**
	 * cBuffers is written exactly as set, while the pBuffers buffer is sized from the Java array,
	 * so the caller must keep the two equal. On reading, cBuffers decides how many NCryptBuffer
	 * elements are fetched from the pBuffers address. A null pBuffers writes address 0.
	 */
	public static class NCryptBufferDesc extends Structure {
	    public int ulVersion;
	    public int cBuffers;
	    public NCryptBuffer[] pBuffers;
	    public NCryptBufferDesc()  {
	        super(new String[] { "DWORD ulVersion", "DWORD cBuffers", "STRUCT[] pBuffers" }, new String[] { "pBuffers=cBuffers" });
	    }
	}
	
	/**
	 * Two DWORDs followed by a raw address: 16 bytes with 8-byte pointers, 12 with 4-byte ones.
	 */
	public static class NCryptBuffer extends Structure {
	    public int cbBuffer;
	    public int BufferType;
	    public long pvBuffer;
	    public NCryptBuffer()  {
	        super(new String[] { "DWORD cbBuffer", "DWORD BufferType", "POINTER pvBuffer" });
	    }
	}
	
	/**
	 * szName's 20 bytes give 20 mod 8 = 4 toward the alignment on an 8-byte-pointer platform, so
	 * the alignment is 4 and the size is 12 + 20 = 32 with no padding.
	 */
	public static class PROV_ENUMALGS extends Structure {
	    public int aiAlgid;
	    public int dwBitLen;
	    public int dwNameLen;
	    public byte[] szName = new byte[20];
	    public PROV_ENUMALGS()  {
	        super(new String[] { "DWORD aiAlgid", "DWORD dwBitLen", "DWORD dwNameLen", "ARRAY szName" });
	    }
	}
	
	/**
	 * On an 8-byte-pointer platform: HashAlgid 0..4, padding, pbInnerString 8..16, cbInnerString
	 * 16..20, padding, pbOuterString 24..32, cbOuterString 32..36, then rounding to 40. Each byte
	 * array goes whole into its own native buffer, and on reading the cb field gives how many
	 * bytes are fetched.
	 */
	public static class HMAC_INFO extends Structure {
	    public int HashAlgid;
	    public byte[] pbInnerString;
	    public int cbInnerString;
	    public byte[] pbOuterString;
	    public int cbOuterString;
	    public HMAC_INFO()  {
	        super(new String[] { "DWORD HashAlgid", "BYTE* pbInnerString", "DWORD cbInnerString", "BYTE* pbOuterString", "DWORD cbOuterString" }, new String[] { "pbInnerString" + "=" + "cbInnerString", "pbOuterString" + "=" + "cbOuterString" });
	    }
	}
	
	/**
	 * Five DWORDs and a 256-byte array whose length is a multiple of the pointer size, so the
	 * alignment is 4 and the size is 20 + 256 = 276 on both pointer sizes; dwOSVersionInfoSize is
	 * written exactly as set.
	 */
	public static class OSVERSIONINFO extends Structure {
	    public int dwOSVersionInfoSize;
	    public int dwMajorVersion;
	    public int dwMinorVersion;
	    public int dwBuildNumber;
	    public int dwPlatformId;
	    public byte[] szCSDVersion = new byte[256];
	    public OSVERSIONINFO()  {
	        super(new String[] { "DWORD dwOSVersionInfoSize", "DWORD dwMajorVersion", "DWORD dwMinorVersion", "DWORD dwBuildNumber", "DWORD dwPlatformId", "ARRAY szCSDVersion" });
	    }
	}
	
	/**
	 * On an 8-byte-pointer platform: dwParam 0..4, padding, pbData 8..16, cbData 16..20, dwFlags
	 * 20..24. pbData goes whole into its own buffer, so cbData has to match it for a native
	 * reader.
	 */
	public static class CRYPT_KEY_PROV_PARAM extends Structure {
	    public int dwParam;
	    public byte[] pbData;
	    public int cbData;
	    public int dwFlags;
	    public CRYPT_KEY_PROV_PARAM()  {
	        super(new String[] { "DWORD dwParam", "BYTE* pbData", "DWORD cbData", "DWORD dwFlags" }, new String[] { "pbData" + "=" + "cbData" });
	    }
	}
	
	/**
	 * The two strings start as empty rather than null, so they always serialize to real string
	 * buffers; a null rgProvParam writes address 0, while cProvParam is written as set either way.
	 */
	public static class CRYPT_KEY_PROV_INFO extends Structure {
	    public String pwszContainerName = "";
	    public String pwszProvName = "";
	    public int dwProvType;
	    public int dwFlags;
	    public int cProvParam;
	    public CRYPT_KEY_PROV_PARAM[] rgProvParam;
	    public int dwKeySpec;
	    public CRYPT_KEY_PROV_INFO()  {
	        super(new String[] { "WSTR* pwszContainerName", "WSTR* pwszProvName", "DWORD dwProvType", "DWORD dwFlags", "DWORD cProvParam", "STRUCT[] rgProvParam", "DWORD dwKeySpec" }, new String[] { "rgProvParam" + "=" + "cProvParam" });
	    }
	}
	
	/**
	 * The layout writes pvBase before pvSystemStore, the reverse of the Java declaration order;
	 * serialization follows the layout strings.
	 */
	public static class CERT_SYSTEM_STORE_RELOCATE_PARA extends Structure {
	    public long pvSystemStore;
	    public long pvBase;
	    public CERT_SYSTEM_STORE_RELOCATE_PARA()  {
	        super(new String[] { "POINTER pvBase", "POINTER pvSystemStore" });
	    }
	}
	
	/**
	 * Two inline blobs, each 16 bytes with 8-byte alignment on an 8-byte-pointer platform, so 32
	 * bytes in all.
	 */
	public static class CERT_ISSUER_SERIAL_NUMBER extends Structure {
	    public CERT_NAME_BLOB Issuer = new CERT_NAME_BLOB();
	    public CRYPT_INTEGER_BLOB SerialNumber = new CRYPT_INTEGER_BLOB();
	    public CERT_ISSUER_SERIAL_NUMBER()  {
	        super(new String[] { "STRUCT Issuer", "STRUCT SerialNumber" });
	    }
	}
	
	/**
	 * Adds nothing to CTL_USAGE and so shares its layout and its count helper.
	 */
	public static class CERT_ENHKEY_USAGE extends CTL_USAGE {
	}
	
	/**
	 * The HANDLE[] and POINTER[] fields are each written to a separate native buffer of
	 * pointer-sized slots sized from the Java array, while cDisplayStores, cStores and
	 * cPropSheetPages are written as set, so callers keep each count equal to its array length.
	 */
	public static class CRYPTUI_SELECTCERTIFICATE_STRUCT extends Structure {
	    public int dwSize;
	    public long hwndParent;
	    public int dwFlags;
	    public String szTitle;
	    public int dwDontUseColumn;
	    public String szDisplayString;
	    public long pFilterCallback;
	    public long pDisplayCallback;
	    public long pvCallbackData;
	    public int cDisplayStores;
	    public long[] rghDisplayStores;
	    public int cStores;
	    public long[] rghStores;
	    public int cPropSheetPages;
	    public long[] rgPropSheetPages;
	    public long hSelectedCertStore;
	    public CRYPTUI_SELECTCERTIFICATE_STRUCT()  {
	        super(new String[] { "DWORD dwSize", "HANDLE hwndParent", "DWORD dwFlags", "WSTR* szTitle", "DWORD dwDontUseColumn", "WSTR* szDisplayString", "POINTER pFilterCallback", "POINTER pDisplayCallback", "POINTER pvCallbackData", "DWORD cDisplayStores", "HANDLE[] rghDisplayStores", "DWORD cStores", "HANDLE[] rghStores", "DWORD cPropSheetPages", "POINTER[] rgPropSheetPages", "HANDLE hSelectedCertStore" });
	    }
	}
	
	/**
	 * The two BOOL fields come from Java booleans and are written as 4-byte 1 or 0; pCertContext
	 * and Union are raw addresses copied as numbers.
	 */
	public static class CRYPTUI_VIEWCERTIFICATE_STRUCT extends Structure {
	    public int dwSize;
	    public long hwndParent;
	    public int dwFlags;
	    public String szTitle;
	    public long pCertContext;
	    public long[] rgszPurposes;
	    public int cPurposes;
	    public long Union;
	    public boolean fpCryptProviderDataTrustedUsage;
	    public int idxSigner;
	    public int idxCert;
	    public boolean fCounterSigner;
	    public int idxCounterSigner;
	    public int cStores;
	    public long[] rghStores;
	    public int cPropSheetPages;
	    public long[] rgPropSheetPages;
	    public int nStartPage;
	    public CRYPTUI_VIEWCERTIFICATE_STRUCT()  {
	        super(new String[] { "DWORD dwSize", "HANDLE hwndParent", "DWORD dwFlags", "WSTR* szTitle", "POINTER pCertContext", "POINTER[] rgszPurposes", "DWORD cPurposes", "POINTER Union", "BOOL fpCryptProviderDataTrustedUsage", "DWORD idxSigner", "DWORD idxCert", "BOOL fCounterSigner", "DWORD idxCounterSigner", "DWORD cStores", "HANDLE[] rghStores", "DWORD cPropSheetPages", "POINTER[] rgPropSheetPages", "DWORD nStartPage" });
	    }
	}
	
	/**
	 * Serializes to one pointer slot addressing a buffer that holds the entries back to back; the
	 * structure itself carries no count.
	 */
	public static class PCRYPT_OID_FUNC_ENTRY extends Structure {
	    public CRYPT_OID_FUNC_ENTRY[] rgFuncEntry;
	    public PCRYPT_OID_FUNC_ENTRY()  {
	        super(new String[] { "STRUCT[] rgFuncEntry" });
	    }
	}
	
	/**
	 * pszOID is written as a single-byte string buffer; on an 8-byte-pointer platform the entry is
	 * 16 bytes.
	 */
	public static class CRYPT_OID_FUNC_ENTRY extends Structure {
	    public String pszOID = "";
	    public long pvFuncAddr = 0;
	    public CRYPT_OID_FUNC_ENTRY()  {
	        super(new String[] { "STR* pszOID", "POINTER pvFuncAddr" });
	    }
	}
	
	/**
	 * On an 8-byte-pointer platform: three DWORDs 0..12, padding, rghCertStore 16..24, dwFlags
	 * 24..28, then rounding to 32. cCertStore must equal the handle array's length, since reading
	 * fetches that many handles.
	 */
	public static class CRYPT_DECRYPT_MESSAGE_PARA extends Structure {
	    public int cbSize;
	    public int dwMsgAndCertEncodingType;
	    public int cCertStore;
	    public long[] rghCertStore;
	    public int dwFlags;
	    public CRYPT_DECRYPT_MESSAGE_PARA()  {
	        super(new String[] { "DWORD cbSize", "DWORD dwMsgAndCertEncodingType", "DWORD cCertStore", "HANDLE[] rghCertStore", "DWORD dwFlags" }, new String[] { "rghCertStore" + "=" + "cCertStore" });
	    }
	}
	
	/**
	 * pSigningCert is serialized through its own getPointer and only its address is written here,
	 * while HashAlgorithm and HashEncryptionAlgorithm are written inline; each array goes to its
	 * own buffer and its count field is written as set.
	 */
	public static class CRYPT_SIGN_MESSAGE_PARA extends Structure {
	    public int cbSize;
	    public int dwMsgEncodingType;
	    public CERT_CONTEXT pSigningCert = new CERT_CONTEXT();
	    public CRYPT_ALGORITHM_IDENTIFIER HashAlgorithm = new CRYPT_ALGORITHM_IDENTIFIER();
	    public long pvHashAuxInfo;
	    public int cMsgCert;
	    public long[] rgpMsgCert;
	    public int cMsgCrl;
	    public long[] rgpMsgCrl;
	    public int cAuthAttr;
	    public CRYPT_ATTRIBUTE[] rgAuthAttr;
	    public int cUnauthAttr;
	    public CRYPT_ATTRIBUTE[] rgUnauthAttr;
	    public int dwFlags;
	    public int dwInnerContentType;
	    public CRYPT_ALGORITHM_IDENTIFIER HashEncryptionAlgorithm = new CRYPT_ALGORITHM_IDENTIFIER();
	    public long pvHashEncryptionAuxInfo;
	    public CRYPT_SIGN_MESSAGE_PARA()  {
	        super(new String[] { "DWORD cbSize", "DWORD dwMsgEncodingType", "STRUCT* pSigningCert", "STRUCT HashAlgorithm", "POINTER pvHashAuxInfo", "DWORD cMsgCert", "POINTER[] rgpMsgCert", "DWORD cMsgCrl", "POINTER[] rgpMsgCrl", "DWORD cAuthAttr", "STRUCT[] rgAuthAttr", "DWORD cUnauthAttr", "STRUCT[] rgUnauthAttr", "DWORD dwFlags", "DWORD dwInnerContentType", "STRUCT HashEncryptionAlgorithm", "POINTER pvHashEncryptionAuxInfo" }, new String[] { "rgpMsgCert" + "=" + "cMsgCert", "rgpMsgCrl" + "=" + "cMsgCrl", "rgAuthAttr" + "=" + "cAuthAttr", "rgUnauthAttr" + "=" + "cUnauthAttr" });
	    }
	}
	
	/**
	 * rgValue goes to a buffer of blobs back to back, and on reading cValue gives how many blobs
	 * are fetched.
	 */
	public static class CRYPT_ATTRIBUTE extends Structure {
	    public String pszObjId = "";
	    public int cValue;
	    public CRYPT_ATTR_BLOB[] rgValue;
	    public CRYPT_ATTRIBUTE()  {
	        super(new String[] { "STR* pszObjId", "DWORD cValue", "STRUCT[] rgValue" }, new String[] { "rgValue" + "=" + "cValue" });
	    }
	}
	
	/**
	 * OpenParameters is an inline blob placed at the blob's own alignment; pszOpenStoreProvider
	 * starts as empty rather than null.
	 */
	public static class CERT_PHYSICAL_STORE_INFO extends Structure {
	    public int cbSize;
	    public String pszOpenStoreProvider = "";
	    public int dwOpenEncodingType;
	    public int dwOpenFlags;
	    public CRYPT_DATA_BLOB OpenParameters = new CRYPT_DATA_BLOB();
	    public int dwFlags;
	    public int dwPriority;
	    public CERT_PHYSICAL_STORE_INFO()  {
	        super(new String[] { "DWORD cbSize", "STR* pszOpenStoreProvider", "DWORD dwOpenEncodingType", "DWORD dwOpenFlags", "STRUCT OpenParameters", "DWORD dwFlags", "DWORD dwPriority" });
	    }
	}
	
	/**
	 * A single DWORD, 4 bytes.
	 */
	public static class CERT_SYSTEM_STORE_INFO extends Structure {
	    public int cbSize;
	    public CERT_SYSTEM_STORE_INFO()  {
	        super(new String[] { "DWORD cbSize" });
	    }
	}
	
	/**
	 * On reading, pCrlInfo is filled in place by reading getSize() bytes at the stored address,
	 * then pbCrlEncoded is fetched using cbCrlEncoded.
	 */
	public static class CRL_CONTEXT extends Structure {
	    public int dwCertEncodingType;
	    public byte[] pbCrlEncoded;
	    public int cbCrlEncoded;
	    public CRL_INFO pCrlInfo = new CRL_INFO();
	    public long hCertStore;
	    public CRL_CONTEXT()  {
	        super(new String[] { "DWORD dwCertEncodingType", "BYTE* pbCrlEncoded", "DWORD cbCrlEncoded", "STRUCT* pCrlInfo", "HANDLE hCertStore" }, new String[] { "pbCrlEncoded" + "=" + "cbCrlEncoded" });
	    }
	}
	
	/**
	 * On an 8-byte-pointer platform: dwCertEncodingType 0..4, padding, pbCertEncoded 8..16,
	 * cbCertEncoded 16..20, padding, pCertInfo 24..32, hCertStore 32..40. Reading follows
	 * pCertInfo and fills the existing CERT_INFO instance, whose own blobs are then fetched in
	 * turn.
	 */
	public static class CERT_CONTEXT extends Structure {
	    public int dwCertEncodingType;
	    public byte[] pbCertEncoded;
	    public int cbCertEncoded;
	    public CERT_INFO pCertInfo = new CERT_INFO();
	    public long hCertStore;
	    public CERT_CONTEXT()  {
	        super(new String[] { "DWORD dwCertEncodingType", "BYTE* pbCertEncoded", "DWORD cbCertEncoded", "STRUCT* pCertInfo", "HANDLE hCertStore" }, new String[] { "pbCertEncoded" + "=" + "cbCertEncoded" });
	    }
	}
	
	/**
	 * Alignment 4; Data1 0..4, Data2 4..6, Data3 6..8 and Data4 8..16, 16 bytes, each number
	 * written little-endian.
	 */
	public static class GUID extends Structure {
	    public int Data1;
	    public short Data2;
	    public short Data3;
	    public byte[] Data4 = new byte[8];
	    public GUID()  {
	        super(new String[] { "DWORD Data1", "WORD Data2", "WORD Data3", "ARRAY Data4" });
	    }
	}
	
	/**
	 * The identifiers are raw string addresses copied into a pointer array buffer;
	 * cUsageIdentifier gives how many are fetched back.
	 */
	public static class CTL_USAGE extends Structure {
	    public int cUsageIdentifier;
	    public long[] rgpszUsageIdentifier;
	    public CTL_USAGE()  {
	        super(new String[] { "DWORD cUsageIdentifier", "POINTER[] rgpszUsageIdentifier" }, new String[] { "rgpszUsageIdentifier" + "=" + "cUsageIdentifier" });
	    }
	}
	
	/**
	 * rgRDNAttr is read back as cRDNAttr elements, each CERT_RDN_ATTR sized through sizeOf.
	 */
	public static class CERT_RDN extends Structure {
	    public int cRDNAttr;
	    public CERT_RDN_ATTR[] rgRDNAttr;
	    public CERT_RDN()  {
	        super(new String[] { "DWORD cRDNAttr", "STRUCT[] rgRDNAttr" }, new String[] { "rgRDNAttr" + "=" + "cRDNAttr" });
	    }
	}
	
	public static class CERT_RDN_ATTR extends Structure {
	    public String pszObjId = "";
	    public int dwValueType;
	    public CERT_RDN_VALUE_BLOB Value = new CERT_RDN_VALUE_BLOB();
	    public CERT_RDN_ATTR()  {
	        super(new String[] { "STR* pszObjId", "DWORD dwValueType", "STRUCT Value" });
	    }
	}
	
	/**
	 * Both arrays are resolved after the fixed part, each by its own count field; the FILETIME
	 * values and blobs sit inline.
	 */
	public static class CRL_INFO extends Structure {
	    public int dwVersion;
	    public CRYPT_ALGORITHM_IDENTIFIER SignatureAlgorithm = new CRYPT_ALGORITHM_IDENTIFIER();
	    public CERT_NAME_BLOB Issuer = new CERT_NAME_BLOB();
	    public FILETIME ThisUpdate = new FILETIME();
	    public FILETIME NextUpdate = new FILETIME();
	    public int cCRLEntry;
	    public CRL_ENTRY[] rgCRLEntry;
	    public int cExtension;
	    public CERT_EXTENSION[] rgExtension;
	    public CRL_INFO()  {
	        super(new String[] { "DWORD dwVersion", "STRUCT SignatureAlgorithm", "STRUCT Issuer", "STRUCT ThisUpdate", "STRUCT NextUpdate", "DWORD cCRLEntry", "STRUCT[] rgCRLEntry", "DWORD cExtension", "STRUCT[] rgExtension" }, new String[] { "rgCRLEntry" + "=" + "cCRLEntry", "rgExtension" + "=" + "cExtension" });
	    }
	}

	/**
	 * Nested blobs are aligned by their own alignment: on an 8-byte-pointer platform dwVersion
	 * takes 0..4 and SerialNumber, 16 bytes with alignment 8, is moved to 8..24.
	 */
	public static class CERT_INFO extends Structure {
	    public int dwVersion;
	    public CRYPT_INTEGER_BLOB SerialNumber = new CRYPT_INTEGER_BLOB();
	    public CRYPT_ALGORITHM_IDENTIFIER SignatureAlgorithm = new CRYPT_ALGORITHM_IDENTIFIER();
	    public CERT_NAME_BLOB Issuer = new CERT_NAME_BLOB();
	    public FILETIME NotBefore = new FILETIME();
	    public FILETIME NotAfter = new FILETIME();
	    public CERT_NAME_BLOB Subject = new CERT_NAME_BLOB();
	    public CERT_PUBLIC_KEY_INFO SubjectPublicKeyInfo = new CERT_PUBLIC_KEY_INFO();
	    public CRYPT_BIT_BLOB IssuerUniqueId = new CRYPT_BIT_BLOB();
	    public CRYPT_BIT_BLOB SubjectUniqueId = new CRYPT_BIT_BLOB();
	    public int cExtension;
	    public CERT_EXTENSION[] rgExtension;
	    public CERT_INFO()  {
	        super(new String[] { "DWORD dwVersion", "STRUCT SerialNumber", "STRUCT SignatureAlgorithm", "STRUCT Issuer", "STRUCT NotBefore", "STRUCT NotAfter", "STRUCT Subject", "STRUCT SubjectPublicKeyInfo", "STRUCT IssuerUniqueId", "STRUCT SubjectUniqueId", "DWORD cExtension", "STRUCT[] rgExtension" }, new String[] { "rgExtension" + "=" + "cExtension" });
	    }
	}
	
	/**
	 * The blob and FILETIME sit inline; rgExtension is fetched afterwards using cExtension.
	 */
	public static class CRL_ENTRY extends Structure {
	    public CRYPT_INTEGER_BLOB SerialNumber = new CRYPT_INTEGER_BLOB();
	    public FILETIME RevocationDate = new FILETIME();
	    public int cExtension;
	    public CERT_EXTENSION[] rgExtension;
	    public CRL_ENTRY()  {
	        super(new String[] { "STRUCT SerialNumber", "STRUCT RevocationDate", "DWORD cExtension", "STRUCT[] rgExtension" }, new String[] { "rgExtension" + "=" + "cExtension" });
	    }
	}
	
	/**
	 * Two DWORDs, 8 bytes with alignment 4.
	 */
	public static class FILETIME extends Structure {
	    public int dwLowDateTime;
	    public int dwHighDateTime;
	    public FILETIME()  {
	        super(new String[] { "DWORD dwLowDateTime", "DWORD dwHighDateTime" });
	    }
	}
	
	/**
	 * On an 8-byte-pointer platform pszObjId takes 0..8, fCritical 8..12 and the Value blob is
	 * moved to 16..32, 32 bytes in all.
	 */
	public static class CERT_EXTENSION extends Structure {
	    public String pszObjId = "";
	    public boolean fCritical = false;
	    public CRYPT_OBJID_BLOB Value = new CRYPT_OBJID_BLOB();
	    public CERT_EXTENSION()  {
	        super(new String[] { "STR* pszObjId", "BOOL fCritical", "STRUCT Value" });
	    }
	}

	/**
	 * Both members are inline structures, each placed at its own alignment.
	 */
	public static class CERT_PUBLIC_KEY_INFO extends Structure {
	    public CRYPT_ALGORITHM_IDENTIFIER Algorithm = new CRYPT_ALGORITHM_IDENTIFIER();
	    public CRYPT_BIT_BLOB PublicKey = new CRYPT_BIT_BLOB();
	    public CERT_PUBLIC_KEY_INFO()  {
	        super(new String[] { "STRUCT Algorithm", "STRUCT PublicKey" });
	    }
	}
	
	/**
	 * On an 8-byte-pointer platform: pszObjId 0..8 and Parameters 8..24, 24 bytes.
	 */
	public static class CRYPT_ALGORITHM_IDENTIFIER extends Structure {
	    public String pszObjId = "";
	    public CRYPT_OBJID_BLOB Parameters = new CRYPT_OBJID_BLOB();
	    public CRYPT_ALGORITHM_IDENTIFIER()  {
	        super(new String[] { "STR* pszObjId", "STRUCT Parameters" });
	    }
	}
	
	/**
	 * On an 8-byte-pointer platform: cbData 0..4, padding, pbData 8..16, cUnusedBits 16..20, and
	 * the closing rounding brings the size to 24.
	 */
	public static class CRYPT_BIT_BLOB extends Structure {
	    public int cbData;
	    public byte[] pbData;
	    public int cUnusedBits;
	    public CRYPT_BIT_BLOB()  {
	        super(new String[] { "DWORD cbData", "BYTE* pbData", "DWORD cUnusedBits" }, new String[] { "pbData" + "=" + "cbData" });
	    }
	}
	
	/**
	 * These empty subclasses differ from CRYPTOAPI_BLOB only in type name; each shares its layout
	 * and its pbData=cbData helper.
	 */
	public static class CRYPT_ATTR_BLOB extends CRYPTOAPI_BLOB {
	}
	
	public static class CRYPT_DER_BLOB extends CRYPTOAPI_BLOB {
	}
	
	public static class CRYPT_DIGEST_BLOB extends CRYPTOAPI_BLOB {
	}
	
	public static class CRYPT_HASH_BLOB extends CRYPTOAPI_BLOB {
	}
	
	public static class CRYPT_DATA_BLOB extends CRYPTOAPI_BLOB {
	}
	
	public static class DATA_BLOB extends CRYPTOAPI_BLOB {
	}
	
	public static class CRL_BLOB extends CRYPTOAPI_BLOB {
	}
	
	public static class CERT_BLOB extends CRYPTOAPI_BLOB {
	}
	
	public static class CERT_RDN_VALUE_BLOB extends CRYPTOAPI_BLOB {
	}
	
	public static class CERT_NAME_BLOB extends CRYPTOAPI_BLOB {
	}
	
	public static class CRYPT_OBJID_BLOB extends CRYPTOAPI_BLOB {
	}
	
	public static class CRYPT_UINT_BLOB extends CRYPTOAPI_BLOB {
	}
	
	public static class CRYPT_INTEGER_BLOB extends CRYPTOAPI_BLOB {
	}
	
	/**
	 * cbData is written as set while pbData is copied whole into its own buffer, so the two must
	 * agree; reading fetches cbData bytes from the stored address. On an 8-byte-pointer platform
	 * the size is 16 and the alignment 8.
	 */
	public static class CRYPTOAPI_BLOB extends Structure {
		public int cbData;
		public byte[] pbData;
		
		public CRYPTOAPI_BLOB() {
			super(new String[] { "DWORD cbData", "BYTE* pbData" }, new String[] { "pbData=cbData" });
		}
	}
	
	/**
	 * Wraps an array of structures so that it can reach native code as one buffer; its getPointer
	 * replaces Structure's, so the STRUCT[] layout given to the superclass is not used there.
	 */
	public static class StructArray extends Structure {
		private Structure[] values;
		
		public StructArray(Structure[] values) {
			super(new String[] { "STRUCT[] values"} );
			this.values = values;
		}
		
		/**
		 * The elements back to back, as a CK_ATTRIBUTE template is passed.
		 */
		public Pointer getPointer() throws Exception {
			// Each element starts where the previous one ended, including that element's trailing
			// padding, and the buffer becomes selfPtr, which free() releases.
			byte[] buf = new byte[Structure.structuresSize(values)];
			for (int i = 0, pos = 0; i < values.length; i++) pos = Structure.serialize(values[i], buf, pos);
			selfPtr = Pointer.getInstance(buf);
			return selfPtr;
		}
	}
	
	public static class Structure {
		/**
		 * Filled at class initialization from native calls; X64 decides whether pointer values
		 * take 8 bytes, and LI64 lets the CK_ types choose INT64 or DWORD.
		 */
		public final static boolean X64 = (Pointer.getPlatformSize() == 8);
		public final static boolean LI64 = (Pointer.getPlatformLongIntSize() == 8);
		
		/**
		 * Native buffers made for pointer fields during serialization; they stay registered,
		 * across repeated serializations, until free(), so addresses written into a serialized
		 * buffer stay valid until then.
		 */
		protected java.util.ArrayList pointers = new java.util.ArrayList();
		/**
		 * When true every field is written at the current offset with alignment 1; when false the
		 * alignment comes from getAlignment.
		 */
		protected boolean packed = false;
		/**
		 * Parallel arrays in layout order: fields holds public field names, types their layout
		 * type words.
		 */
		protected String[] fields;
		protected String[] types;
		/**
		 * Maps an array or BYTE* field name to the name of the field holding its element count; it
		 * stays null when no helpers are given.
		 */
		protected HashMap helpers;
		/**
		 * The buffer last made by getPointer or taken over by deserialize(Pointer); free()
		 * releases it.
		 */
		protected Pointer selfPtr = null;
		
		/**
		 * Each entry is split at its first space, so "STRUCT[] pBuffers" gives type STRUCT[] and
		 * name pBuffers; an entry without a space throws StringIndexOutOfBoundsException. Names
		 * must be public fields, since every lookup uses getField.
		 */
		public Structure(String[] fields_types_) {
			// parse input
			fields = new String[fields_types_.length];
			types = new String[fields_types_.length];
			for (int i = 0; i < fields_types_.length; i++) {
				int j = fields_types_[i].indexOf(" ");
				types[i] = fields_types_[i].substring(0, j);
				fields[i] = fields_types_[i].substring(j + 1);
			}
		}
		
		/**
		 * Each helper is split at its first '='; a null or empty helper array leaves helpers null,
		 * and a later count lookup then fails with a RuntimeException.
		 */
		public Structure(String[] fields_types_, String[] helpers_) {
			this(fields_types_);
			if (helpers_ != null) {
				if (helpers_.length > 0) {
					helpers = new HashMap();
					for (int i = 0; i < helpers_.length; i++) {
						int eq = helpers_[i].indexOf("=");
						addHelper(helpers_[i].substring(0, eq), helpers_[i].substring(eq + 1));
					}
				}
			}
		}
		
		public Structure(String[] fields_types_, String[] helpers_, boolean packed_) {
			this(fields_types_, helpers_);
			packed = packed_;
		}
		
		/**
		 * Makes garbage collection release the registered native buffers and selfPtr.
		 */
		protected void finalize() {
			free();
		}
		
		/**
		 * Frees inline STRUCT fields recursively and swallows any reflection error; STRUCT*
		 * targets are not visited here because their buffers sit in pointers. After this the
		 * layout arrays are null, so the instance can no longer be serialized or deserialized.
		 */
		public void free() {
			try {
				for (int i = 0; i < types.length; i++) {
					if ((types[i].equalsIgnoreCase("STRUCT"))) {
						Structure str = (Structure)(this.getClass().getField(fields[i]).get(this));
						str.free();
					}
				}
			} catch (Exception e) {}
			for (int i = 0; i < pointers.size(); i++) {
				((Pointer)pointers.get(i)).free();
			}
			pointers.clear();
			fields = null;
			types = null;
			helpers = null;
			if (selfPtr != null) {
				selfPtr.free();
			}
		}
		
		private void addHelper(String fieldName, String lengthName) {
			helpers.put(fieldName, lengthName);
		}
		
		/**
		 * Reads the count through getInt, so the length field has to be a public field readable as
		 * int; for a blob with cbData 5 the result is 5.
		 */
		private int getFieldLengthByHelper(String fieldName) throws NoSuchFieldException, IllegalAccessException {
			int result = 0;
			if (helpers != null) {
				String lengthFieldName = (String)(helpers.get(fieldName));
				if (lengthFieldName != null) {
					Field lengthField = this.getClass().getField(lengthFieldName);
					result = lengthField.getInt(this);
				} else {
					throw new RuntimeException("Internal error: helper not found");
				}
			} else {
				throw new RuntimeException("Internal error: helpers hash-map is not initialized");
			}
			return result;
		}
		
		/**
		 * Any type word with "*" or "[]" after its first character counts as one pointer; an
		 * unknown word throws RuntimeException("Unknown type").
		 */
		private int getSimpleTypeLength(String typeName) {
			// check for simple types
			byte fieldSize = 0;
			if (typeName.equalsIgnoreCase("BYTE") || typeName.equalsIgnoreCase("CHAR")) {
				fieldSize = 1;
			} else if (typeName.equalsIgnoreCase("WORD") || typeName.equalsIgnoreCase("WCHAR")) {
				fieldSize = 2;
			} else if (typeName.equalsIgnoreCase("DWORD") || typeName.equalsIgnoreCase("INT") || typeName.equalsIgnoreCase("BOOL")) {
				fieldSize = 4;
			} else if (typeName.equalsIgnoreCase("INT64")) {
				fieldSize = 8;
			} else if (typeName.equalsIgnoreCase("HANDLE") || typeName.equalsIgnoreCase("POINTER") || (typeName.indexOf("*") > 0) || (typeName.indexOf("[]") > 0)) {
				fieldSize = (byte)(Pointer.getPlatformSize());
			} else {
				throw new RuntimeException("Unknown type");
			}
			return (int)(fieldSize);
		}
		
		/**
		 * Serves only to size serializeInt's scratch buffer: the largest item, with nested structs
		 * counting their alignment and byte arrays their whole length, is multiplied by
		 * getFieldsCount. For CK_INFO that is 32 × 7 = 224.
		 */
		private int getMaxAlignment() throws NoSuchFieldException, IllegalAccessException {
			int alignment = 0;
			for (int i = 0; i < types.length; i++) {
				int fieldSize = 0;
				if ((types[i].equalsIgnoreCase("STRUCT"))) {
					// get size from structure itself
					Field field = this.getClass().getField(fields[i]);
					Structure str = (Structure)(field.get(this));
					fieldSize = str.getAlignment();
				} else if ((types[i].equalsIgnoreCase("ARRAY"))) {
					// byte array counts with its whole length
					Field field = this.getClass().getField(fields[i]);
					byte[] arr = (byte[])(field.get(this));
					fieldSize = arr.length;
				} else {
					fieldSize = getSimpleTypeLength(types[i]);
				}
				if (fieldSize > alignment) {
					alignment = fieldSize;
				}
			}
			return alignment;
		}
		
		/**
		 * Nested structs are skipped and a byte array adds its length modulo the pointer size, so
		 * on an 8-byte platform a 32-byte array adds 0 and a 20-byte one adds 4. A non-empty
		 * layout that yields 0 falls back to the pointer size, and an empty layout returns 0.
		 */
		private int getAlignment() throws NoSuchFieldException, IllegalAccessException {
			int alignment = 0;
			for (int i = 0; i < types.length; i++) {
				int fieldSize = 0;
				if ((types[i].equalsIgnoreCase("STRUCT"))) {
					// skip, if we are dealing with internal structure
					continue;
				} else if ((types[i].equalsIgnoreCase("ARRAY"))) {
					// byte array counts with its length modulo the pointer size
					Field field = this.getClass().getField(fields[i]);
					byte[] arr = (byte[])(field.get(this));
					fieldSize = (arr.length % Pointer.getPlatformSize());
				} else {
					fieldSize = getSimpleTypeLength(types[i]);
				}
				if (fieldSize > alignment) {
					alignment = fieldSize;
				}
			}
			if ((alignment == 0) && (types.length > 0)) {
				alignment = (int)(Pointer.getPlatformSize());
			}
			return alignment;
		}
		
		private boolean getPacked() {
			return packed;
		}
		
		/**
		 * Builds an instance through the public no-arg constructor and returns 0 on any failure,
		 * which then sizes an array read to zero bytes.
		 */
		public static int sizeOf(Class structCls) {
			int result = 0;
			try {
				Structure str = (Structure)(structCls.newInstance());
				result = str.getSize();
			} catch (Exception e) {}
			return result;
		}
		
		/**
		 * Uses a two-call protocol: a call with no target throws BufferTooSmallException carrying
		 * the scratch length, and a size-only pass into a buffer of that length returns the exact
		 * aligned size without creating native buffers.
		 */
		public int getSize() throws NoSuchFieldException, IllegalAccessException {
			int result = 0;
			try {
				serializeInt(this, null, 0, true);
			} catch (BufferTooSmallException e) {
				// first method call returns buffer size rather than fills output buffer
				byte[] buf = new byte[e.getNeededSize()];
				try {
					result = serializeInt(this, buf, 0, true);
				} catch (BufferTooSmallException e2) {
					// we should never get here - else an internal error happen
					throw new RuntimeException("Internal error");
				}
			}
			return result;
		}
		
		public int getFieldsCount() throws NoSuchFieldException, IllegalAccessException {
			// nested structures contribute their own field count
			int count = 0;
			for (int i = 0; i < types.length; i++) {
				if (!(types[i].equalsIgnoreCase("STRUCT"))) {
					count++;
				} else {
					Field field = this.getClass().getField(fields[i]);
					Structure str = (Structure)(field.get(this));
					count += str.getFieldsCount();
				}
			}
			return count;
		}
		
		/**
		 * Each write helper returns the offset just past the value and, with sizeOnly, advances
		 * without touching dest.
		 */
		private static int writeByte(byte data, byte[] dest, int offset, boolean sizeOnly) {
			int result = offset;
			if (!sizeOnly) {
				dest[offset] = data;
			}
			result++;
			return result;
		}
		
		private static int readByte(byte[] output, byte[] data, int offset) {
			int result = offset;
			output[0] = data[offset];
			result++;
			return result;
		}
		
		private static int writeShort(short data, byte[] dest, int offset, boolean sizeOnly) {
			int result = offset;
			if (!sizeOnly) {
				// Little-endian: 0x1234 is written as 0x34 then 0x12.
				dest[offset] = (byte)(((int)data << 16) >> 16);
				offset++;
				dest[offset] = (byte)(((int)data << 8) >> 16);
			}
			result += 2;
			return result;
		}
		
		/**
		 * Rebuilds the value little-endian: bytes 0x34, 0x12 give 0x1234.
		 */
		private static int readShort(short[] output, byte[] data, int offset) {
			int result = offset;
			short value = 0;
			value |= data[offset + 1] & 0x00FF;
			value <<= 8;
			value |= data[offset] & 0x00FF;
			output[0] = value;
			result += 2;
			return result;
		}
		
		/**
		 * Little-endian: 0x11223344 becomes 44 33 22 11.
		 */
		private static int writeInt(int data, byte[] dest, int offset, boolean sizeOnly) {
			int result = offset;
			if (!sizeOnly) {
				dest[offset] = (byte)(((int)data << 24) >> 24);
				offset++;
				dest[offset] = (byte)(((int)data << 16) >> 24);
				offset++;
				dest[offset] = (byte)(((int)data << 8) >> 24);
				offset++;
				dest[offset] = (byte)(((int)data) >> 24);
			}
			result += 4;
			return result;
		}
		
		private static int readInt(int[] output, byte[] data, int offset) {
			int result = offset;
			int value = 0;
			value |= (data[offset + 3] & 0x000000FF);
			value <<= 8;
			value |= (data[offset + 2] & 0x000000FF);
			value <<= 8;
			value |= (data[offset + 1] & 0x000000FF);
			value <<= 8;
			value |= data[offset] & 0x000000FF;
			output[0] = value;
			result += 4;
			return result;
		}
		
		/**
		 * The same little-endian scheme over eight bytes, low byte first.
		 */
		private static int writeInt64(long data, byte[] dest, int offset, boolean sizeOnly) {
			int result = offset;
			if (!sizeOnly) {
				dest[offset] = (byte)(((long)data << 56) >> 56);
				offset++;
				dest[offset] = (byte)(((long)data << 48) >> 56);
				offset++;
				dest[offset] = (byte)(((long)data << 40) >> 56);
				offset++;
				dest[offset] = (byte)(((long)data << 32) >> 56);
				offset++;
				dest[offset] = (byte)(((long)data << 24) >> 56);
				offset++;
				dest[offset] = (byte)(((long)data << 16) >> 56);
				offset++;
				dest[offset] = (byte)(((long)data << 8) >> 56);
				offset++;
				dest[offset] = (byte)(((long)data) >> 56);
			}
			result += 8;
			return result;
		}
		
		private static int readInt64(long[] output, byte[] data, int offset) {
			int result = offset;
			long value = 0;
			value |= (data[offset + 7] & 0x00000000000000FF);
			value <<= 8;
			value |= (data[offset + 6] & 0x00000000000000FF);
			value <<= 8;
			value |= (data[offset + 5] & 0x00000000000000FF);
			value <<= 8;
			value |= (data[offset + 4] & 0x00000000000000FF);
			value <<= 8;
			value |= (data[offset + 3] & 0x00000000000000FF);
			value <<= 8;
			value |= (data[offset + 2] & 0x00000000000000FF);
			value <<= 8;
			value |= (data[offset + 1] & 0x00000000000000FF);
			value <<= 8;
			value |= data[offset + 0] & 0x00000000000000FF;
			output[0] = value;
			result += 8;
			return result;
		}
		
		/**
		 * Writes the low four bytes and, when X64, the high four; the offset always advances by
		 * the pointer size, even in a size-only pass.
		 */
		private static int writePointer(long data, byte[] dest, int offset, boolean sizeOnly) {
			int result = offset;
			byte align = Pointer.getPlatformSize();
			if (!sizeOnly) {
				dest[offset] = (byte)(((long)data << 56) >> 56);
				offset++;
				dest[offset] = (byte)(((long)data << 48) >> 56);
				offset++;
				dest[offset] = (byte)(((long)data << 40) >> 56);
				offset++;
				dest[offset] = (byte)(((long)data << 32) >> 56);
				offset++;
				if (X64) {
					dest[offset] = (byte)(((long)data << 24) >> 56);
					offset++;
					dest[offset] = (byte)(((long)data << 16) >> 56);
					offset++;
					dest[offset] = (byte)(((long)data << 8) >> 56);
					offset++;
					dest[offset] = (byte)(((long)data) >> 56);
					offset++;
				}
			}
			result += align;
			return result;
		}
		
		/**
		 * The & 0xFF masks zero-extend, so on a 4-byte platform the bytes FF FF FF FF read as
		 * 4294967295, not -1.
		 */
		private static int readPointer(long[] output, byte[] data, int offset) {
			int result = offset;
			long value = 0;
			byte align = Pointer.getPlatformSize();
			if (X64) {
				value |= (data[offset + 7] & 0x00000000000000FF);
				value <<= 8;
				value |= (data[offset + 6] & 0x00000000000000FF);
				value <<= 8;
				value |= (data[offset + 5] & 0x00000000000000FF);
				value <<= 8;
				value |= (data[offset + 4] & 0x00000000000000FF);
				value <<= 8;
				value |= (data[offset + 3] & 0x00000000000000FF);
				value <<= 8;
				value |= (data[offset + 2] & 0x00000000000000FF);
				value <<= 8;
				value |= (data[offset + 1] & 0x00000000000000FF);
				value <<= 8;
				value |= data[offset + 0] & 0x00000000000000FF;
			} else {
				value |= (data[offset + 3] & 0x00000000000000FF);
				value <<= 8;
				value |= (data[offset + 2] & 0x00000000000000FF);
				value <<= 8;
				value |= (data[offset + 1] & 0x00000000000000FF);
				value <<= 8;
				value |= data[offset + 0] & 0x00000000000000FF;
			}
			output[0] = value;
			result += align;
			return result;
		}
		
		/**
		 * Sums each element's own aligned size; a null array gives 0.
		 */
		private static int structuresSize(Structure[] arr) throws NoSuchFieldException, IllegalAccessException {
			int result = 0;
			if (arr != null) {
				int totalSize = 0;
				for (int i = 0; i < arr.length; i++) {
					totalSize += arr[i].getSize();
				}
				result = totalSize;
			}
			return result;
		}
		
		/**
		 * Rounds offset up to a multiple of alignment only when fieldSize is 0 or at least
		 * alignment: seek(8, 8, 12) gives 16, seek(4, 8, 12) stays 12, seek(0, 8, 13) gives 16. An
		 * alignment of 0 would divide by zero.
		 */
		private static int seek(int fieldSize, int alignment, int offset) {
			int result;
			if ((fieldSize == 0) || (fieldSize >= alignment)) {
                // align it
                for (result = offset; (result % alignment) != 0; result++);
            } else {
                result = offset;
            }
			return result;
		}
		
		/**
		 * Frees the Pointer returned by the previous call before making a new one, so only the
		 * latest returned Pointer should be used.
		 */
		public Pointer getPointer() throws Exception {
			if (selfPtr != null) {
				selfPtr.free();
			}
			selfPtr = Pointer.getInstance(this.serialize());
			return selfPtr;
		}
		
		/**
		 * The address comes from a fresh serialization kept in selfPtr, so it stays valid until
		 * the next getPointer or free.
		 */
		public long getPointerValue() throws Exception {
			return this.getPointer().getValue();
		}
		
		/**
		 * Sizes the array with a size-only pass, then fills it with a real pass that creates the
		 * native buffers for pointer fields.
		 */
		public byte[] serialize() throws Exception {
			byte[] result = new byte[this.getSize()];
			serialize(this, result, 0);
			return result;
		}
		
		public static int serialize(Structure input, byte[] dest, int offset) throws NoSuchFieldException, IllegalAccessException, BufferTooSmallException {
			return serializeInt(input, dest, offset, false);
		}
		
		/**
		 * Writes input's fields in layout order into a private scratch buffer, copies the used
		 * bytes to dest at offset and returns the end rounded up to the structure's alignment.
		 * With sizeOnly nothing is stored and no native buffers are made, but offsets move as in a
		 * real pass. Pointer-typed fields get their own native buffers and a pointer-sized slot
		 * holding the address. Traced for CRYPT_BIT_BLOB with 8-byte pointers: cbData 0..4, pbData
		 * 8..16, cUnusedBits 16..20, result 24.
		 */
		private static int serializeInt(Structure input, byte[] dest, int offset, boolean sizeOnly) throws NoSuchFieldException, IllegalAccessException, BufferTooSmallException {
			int result = offset;
			int globalAlignment;
			// Packed layouts use alignment 1, so every seek leaves the offset where it is.
			if (input.getPacked()) {
				globalAlignment = 1;
			} else {
				globalAlignment = input.getAlignment();
			}
			// scratch buffer large enough for every field; a null target only asks for its size
			byte[] buf = new byte[input.getMaxAlignment() * input.getFieldsCount()];
			// A null target is how size discovery starts: the exception reports the scratch length
			// so that getSize can allocate.
			if (dest != null) {
				// Only an empty unpacked layout has alignment 0; skipping it avoids a modulo by
				// zero in seek and returns offset unchanged.
				if (globalAlignment != 0) {
					// index counts from 0 inside the scratch buffer whatever offset the caller
					// gave; after the loop the first index bytes go to dest at offset and the
					// result is index rounded to the alignment plus offset, so padding bytes past
					// index stay as dest had them.
					int index = 0;
					for (int i = 0; i < input.types.length; i++) {
						// get field
						Field field = input.getClass().getField(input.fields[i]);
						if ((input.types[i].equalsIgnoreCase("BYTE") || input.types[i].equalsIgnoreCase("CHAR"))) {
							// before writing aligning buffer
							byte bt = field.getByte(input);
							// A field smaller than the alignment is never moved by seek, so BYTEs
							// and array bytes are always contiguous, and in an 8-aligned structure
							// a DWORD following a DWORD lands at 4, not 8.
							int newIndex = seek(1, globalAlignment, index);
							index = seek(1, globalAlignment, writeByte(bt, buf, newIndex, sizeOnly));
						} else if ((input.types[i].equalsIgnoreCase("ARRAY"))) {
							// serializing array is equivalent to serialize each element
							byte[] barr = (byte[])(field.get(input));
							for (int j = 0; j < barr.length; j++) {
								int newIndex = seek(1, globalAlignment, index);
								index = seek(1, globalAlignment, writeByte(barr[j], buf, newIndex, sizeOnly));
							}
						} else if ((input.types[i].equalsIgnoreCase("WORD") || input.types[i].equalsIgnoreCase("WCHAR"))) {
							// before writing aligning buffer
							short sh = field.getShort(input);
							int newIndex = seek(2, globalAlignment, index);
							index = seek(2, globalAlignment, writeShort(sh, buf, newIndex, sizeOnly));
						} else if ((input.types[i].equalsIgnoreCase("BOOL"))) {
							// before writing aligning buffer
							boolean bl = field.getBoolean(input);
							int newIndex = seek(4, globalAlignment, index);
							index = seek(4, globalAlignment, writeInt(bl ? 1 : 0, buf, newIndex, sizeOnly));
						} else if ((input.types[i].equalsIgnoreCase("DWORD") || input.types[i].equalsIgnoreCase("INT"))) {
							// before writing aligning buffer
							long longValue = 0;
							int intValue = 0;
							// DWORD may be backed by a long field, as in the CK_ types on
							// 4-byte-long platforms; only the low 32 bits are kept, so
							// 0x100000005L is written as 5.
							boolean isLongType = (field.getType() == long.class);
							int newIndex = seek(4, globalAlignment, index);
							if (isLongType) {
								longValue = field.getLong(input);
								intValue = (int)(longValue);
							} else {
								intValue = field.getInt(input);
							}
							index = seek(4, globalAlignment, writeInt(intValue, buf, newIndex, sizeOnly));
						} else if ((input.types[i].equalsIgnoreCase("INT64"))) {
							// before writing aligning buffer
							long lg = field.getLong(input);
							int newIndex = seek(8, globalAlignment, index);
							index = seek(8, globalAlignment, writeInt64(lg, buf, newIndex, sizeOnly));
						} else if ((input.types[i].equalsIgnoreCase("HANDLE") || input.types[i].equalsIgnoreCase("POINTER"))) {
							// before writing aligning buffer
							long longValue = field.getLong(input);
							int newIndex = seek(Pointer.getPlatformSize(), globalAlignment, index);
							index = seek(Pointer.getPlatformSize(), globalAlignment, writePointer(longValue, buf, newIndex, sizeOnly));
						} else if ((input.types[i].equalsIgnoreCase("STRUCT"))) {
							// write internal structure into buffer
							Structure str = (Structure)(field.get(input));
							// first, it needs to be aligned
							int newIndex = seek(str.getSize(), str.getAlignment(), index);
							index = newIndex;
							// The nested call writes into this scratch buffer at index and returns
							// its end including trailing padding.
							index = serializeInt(str, buf, index, sizeOnly);
						} else if ((input.types[i].equalsIgnoreCase("STRUCT[]"))) {
							Pointer bufPtr = null;
							// Native buffers are made only in a real pass, so size queries create
							// none.
							if (!sizeOnly) {
								// serializing array of structs, create new buffer with subsequent serialization and register it to pointers
								Structure[] values = (Structure[])(field.get(input));
								if (values != null) {
									// Elements are serialized back to back into one buffer, which
									// is registered in pointers so that free() releases it.
									byte[] arr = new byte[structuresSize(values)];
									int lastPos = 0;
									for (int j = 0; j < values.length; j++) {
										lastPos = Structure.serialize(values[j], arr, lastPos);
									}
									bufPtr = Pointer.getInstance(arr);
									input.pointers.add(bufPtr);
								}
							}
							// first, this pointer value needs to be aligned
							int newIndex = seek(Pointer.getPlatformSize(), globalAlignment, index);
							// A null array writes address 0.
							index = seek(Pointer.getPlatformSize(), globalAlignment, writePointer((bufPtr == null) ? 0 : bufPtr.getValue(), buf, newIndex, sizeOnly));
						} else if ((input.types[i].equalsIgnoreCase("HANDLE[]") || input.types[i].equalsIgnoreCase("POINTER[]"))) {
							Pointer bufPtr = null;
							if (!sizeOnly) {
								// serializing array of pointers/handles, create new buffer with subsequent serialization and register it to pointers
								long[] arr2 = (long[])(field.get(input));
								if (arr2 != null) {
									// Each handle or pointer gets one pointer-sized little-endian
									// slot.
									byte[] arr = new byte[arr2.length * Pointer.getPlatformSize()];
									int lastPos = 0;
									for (int j = 0; j < arr2.length; j++) {
										lastPos = writePointer(arr2[j], arr, lastPos, sizeOnly);
									}
									bufPtr = Pointer.getInstance(arr);
									input.pointers.add(bufPtr);
								}
							}
							// first, this pointer value needs to be aligned
							int newIndex = seek(Pointer.getPlatformSize(), globalAlignment, index);
							index = seek(Pointer.getPlatformSize(), globalAlignment, writePointer((bufPtr == null) ? 0 : bufPtr.getValue(), buf, newIndex, sizeOnly));
						} else if (input.types[i].indexOf("*") > 0) {
							Pointer bufPtr = null;
							if (!sizeOnly) {
								// A STRUCT* target is serialized through its own getPointer, which
								// also replaces that target's selfPtr; if that throws, bufPtr
								// stays null and address 0 is written.
								if ((input.types[i].equalsIgnoreCase("STRUCT*"))) {
									Structure str = (Structure)(field.get(input));
									if (str != null) {
										try {
											bufPtr = str.getPointer();
										} catch (Exception e) {
											// IT SHOULD NEVER HAPPEN
										}
									}
								} else if ((input.types[i].equalsIgnoreCase("BYTE*"))) {
									byte[] barr = (byte[])(field.get(input));
									if (barr != null) {
										bufPtr = Pointer.getInstance(barr);
									}
								} else if ((input.types[i].equalsIgnoreCase("STR*"))) {
									String str = (String)(field.get(input));
									if (str != null) {
										// STR* makes a single-byte string buffer and WSTR* a wide
										// one; a null String writes address 0.
										bufPtr = Pointer.getInstance(str, false);
									}
								} else if ((input.types[i].equalsIgnoreCase("WSTR*"))) {
									String str = (String)(field.get(input));
									if (str != null) {
										bufPtr = Pointer.getInstance(str, true);
									}
								}
								// Registration ties each buffer's life to this structure until
								// free().
								if (bufPtr != null) {
									input.pointers.add(bufPtr);
								}
							}
							// first, this pointer value needs to be aligned
							int newIndex = seek(Pointer.getPlatformSize(), globalAlignment, index);
							index = seek(Pointer.getPlatformSize(), globalAlignment, writePointer(((bufPtr == null) ? 0 : bufPtr.getValue()), buf, newIndex, sizeOnly));
						}
					}
					// initial buf is filled, copy it to target buffer
					System.arraycopy(buf, 0, dest, offset, index);
					// result is the offset just past the aligned structure
					result = seek(0, globalAlignment, index) + offset;
				}
			} else {
				throw new BufferTooSmallException(buf.length);
			}
			return result;
		}
		
		/**
		 * Reads from the start of the byte array into this instance's existing fields.
		 */
		public void deserialize(byte[] input) throws Exception {
			Structure.deserialize(this, input, 0);
		}
		
		/**
		 * After reading, ptr is adopted as selfPtr through clone, which adds a native reference
		 * and returns the same instance; the previous selfPtr is freed unless it is that same
		 * object.
		 */
		public void deserialize(Pointer ptr) throws Exception {
			Structure.deserialize(this, ptr.getContent(), 0);
			if (selfPtr != ptr) {
				if (selfPtr != null) {
					selfPtr.free();
				}
				selfPtr = ptr.clone();
			}
		}
		
		/**
		 * Wraps an existing address with a byte size and reads from it.
		 */
		public void deserialize(long value, int size) throws Exception {
			this.deserialize(Pointer.getInstance(value, size));
		}
		
		/**
		 * Reads the fixed part in layout order with the same alignment rules as serialization,
		 * filling the existing nested instances. Addresses of STRUCT[], HANDLE[], POINTER[] and
		 * BYTE* fields are only queued in the first pass; a second pass fetches them once every
		 * count field has been read, whatever its position. Returns the aligned end of the fixed
		 * part.
		 */
		public static int deserialize(Structure output, byte[] input, int offset) throws NoSuchFieldException, IllegalAccessException, BufferTooSmallException, InstantiationException {
			// pointer values of array and BYTE* fields are collected here and resolved after the fixed part is read
			java.util.ArrayList pointerValues = new java.util.ArrayList();
			int globalAlignment;
			if (output.getPacked()) {
				globalAlignment = 1;
			} else {
				globalAlignment = output.getAlignment();
			}
			int index = offset;
			for (int i = 0; i < output.types.length; i++) {
				// get field
				Field field = output.getClass().getField(output.fields[i]);
				if ((output.types[i].equalsIgnoreCase("BYTE") || output.types[i].equalsIgnoreCase("CHAR"))) {
					// align before reading
					byte[] barr = new byte[1];
					// Same seek rules as writing, so a layout reads back at exactly the offsets it
					// was written at.
					int newIndex = seek(1, globalAlignment, index);
					index = seek(1, globalAlignment, readByte(barr, input, newIndex));
					field.setByte(output, barr[0]);
				} else if ((output.types[i].equalsIgnoreCase("ARRAY"))) {
					// deserializing array is equivalent to reading each element
					byte[] barr = (byte[])(field.get(output));
					byte[] one = new byte[1];
					for (int j = 0; j < barr.length; j++) {
						int newIndex = seek(1, globalAlignment, index);
						index = seek(1, globalAlignment, readByte(one, input, newIndex));
						barr[j] = one[0];
					}
					field.set(output, barr);
				} else if ((output.types[i].equalsIgnoreCase("WORD") || output.types[i].equalsIgnoreCase("WCHAR"))) {
					// align before reading
					short[] shArr = new short[1];
					int newIndex = seek(2, globalAlignment, index);
					index = seek(2, globalAlignment, readShort(shArr, input, newIndex));
					field.setShort(output, shArr[0]);
				} else if ((output.types[i].equalsIgnoreCase("BOOL"))) {
					// align before reading
					int[] intArr = new int[1];
					int newIndex = seek(4, globalAlignment, index);
					index = seek(4, globalAlignment, readInt(intArr, input, newIndex));
					// Only positive values read as true, so 1 gives true and 0xFFFFFFFF gives
					// false.
					field.setBoolean(output, (intArr[0] > 0) ? true : false);
				} else if ((output.types[i].equalsIgnoreCase("DWORD") || output.types[i].equalsIgnoreCase("INT"))) {
					// align before reading
					int[] intArr = new int[1];
					int newIndex = seek(4, globalAlignment, index);
					index = seek(4, globalAlignment, readInt(intArr, input, newIndex));
					// A long field receives the int sign-extended, so 0xFFFFFFFF reads back as -1.
					if ((field.getType() == long.class)) {
						field.setLong(output, intArr[0]);
					} else {
						field.setInt(output, intArr[0]);
					}
				} else if ((output.types[i].equalsIgnoreCase("INT64"))) {
					// align before reading
					long[] lgArr = new long[1];
					int newIndex = seek(8, globalAlignment, index);
					index = seek(8, globalAlignment, readInt64(lgArr, input, newIndex));
					field.setLong(output, lgArr[0]);
				} else if ((output.types[i].equalsIgnoreCase("HANDLE") || output.types[i].equalsIgnoreCase("POINTER"))) {
					// align before reading
					long[] lgArr = new long[1];
					int newIndex = seek(Pointer.getPlatformSize(), globalAlignment, index);
					index = seek(Pointer.getPlatformSize(), globalAlignment, readPointer(lgArr, input, newIndex));
					field.setLong(output, lgArr[0]);
				} else if ((output.types[i].equalsIgnoreCase("STRUCT"))) {
					// read internal structure from buffer
					Structure str = (Structure)(field.get(output));
					// first, it needs to be aligned
					int newIndex = seek(str.getSize(), str.getAlignment(), index);
					index = newIndex;
					index = deserialize(str, input, index);
					field.set(output, str);
				} else if ((output.types[i].equalsIgnoreCase("STRUCT[]")) || (output.types[i].equalsIgnoreCase("HANDLE[]")) || (output.types[i].equalsIgnoreCase("POINTER[]"))) {
					// Only the address is read now; the pointed-to elements are fetched in the
					// second pass once their count field is known.
					long[] lgArr = new long[1];
					int newIndex = seek(Pointer.getPlatformSize(), globalAlignment, index);
					index = seek(Pointer.getPlatformSize(), globalAlignment, readPointer(lgArr, input, newIndex));
					pointerValues.add(new Long(lgArr[0]));
				} else if (output.types[i].indexOf("*") > 0) {
					// read pointer value; BYTE* content is resolved after the fixed part
					long[] lgArr = new long[1];
					int newIndex = seek(Pointer.getPlatformSize(), globalAlignment, index);
					index = seek(Pointer.getPlatformSize(), globalAlignment, readPointer(lgArr, input, newIndex));
					// A STRUCT* target is read at once: getSize() bytes at the stored address go
					// into the existing nested instance.
					if ((output.types[i].equalsIgnoreCase("STRUCT*"))) {
						long handle = lgArr[0];
						Structure str = (Structure)(field.get(output));
						Structure.deserialize(str, Pointer.getInstance(handle, str.getSize()).getContent(), 0);
					} else if ((output.types[i].equalsIgnoreCase("STR*"))) {
						// The string is read from the stored address, single-byte for STR* and
						// wide for WSTR*.
						long handle = lgArr[0];
						field.set(output, Pointer.getInstance(handle).getContentAsString(false));
					} else if ((output.types[i].equalsIgnoreCase("WSTR*"))) {
						long handle = lgArr[0];
						field.set(output, Pointer.getInstance(handle).getContentAsString(true));
					} else if ((output.types[i].equalsIgnoreCase("BYTE*"))) {
						Long handle = new Long(lgArr[0]);
						pointerValues.add(handle);
					}
				}
			}
			// The second pass below reads from separate native buffers and does not change this
			// result.
			int result = seek(0, globalAlignment, index);
			// now resolve the collected pointer values, in field order
			int ptrIndex = 0;
			// ptrIndex walks pointerValues in the order the first pass filled it; the first pass
			// adds exactly one entry for each STRUCT[], HANDLE[], POINTER[] and BYTE* field and
			// this pass takes one for each.
			for (int i = 0; i < output.types.length; i++) {
				// get field
				Field field = output.getClass().getField(output.fields[i]);
				// The byte length is count × element size, so with cExtension 3 and 32-byte
				// CERT_EXTENSION elements on an 8-byte-pointer platform, 96 bytes are read.
				if ((output.types[i].equalsIgnoreCase("STRUCT[]"))) {
					// deserialize each substructure in array
					// first, extract array itself
					Pointer ptr = Pointer.getInstance((long)(pointerValues.get(ptrIndex)), output.getFieldLengthByHelper(output.fields[i]) * Structure.sizeOf(field.getType().getComponentType()));
					ptrIndex++;
					// deserialize array to substructures
					Class cls = field.getType().getComponentType();
					Structure str = (Structure)(cls.newInstance());
					int elementSize = str.getSize();
					input = ptr.getContent();
					index = 0;
					// The element count comes from the content length, and each deserialize call
					// returns where the next element starts.
					int count = input.length / elementSize;
					Structure[] arr = (Structure[])(Array.newInstance(cls, count));
					for (int j = 0; j < count; j++) {
						arr[j] = (Structure)(cls.newInstance());
						index = Structure.deserialize(arr[j], input, index);
					}
					field.set(output, arr);
				} else if ((output.types[i].equalsIgnoreCase("HANDLE[]")) || (output.types[i].equalsIgnoreCase("POINTER[]"))) {
					// extract array of handles/pointers
					// first, extract array itself
					Pointer ptr = Pointer.getInstance((long)(pointerValues.get(ptrIndex)), output.getFieldLengthByHelper(output.fields[i]) * Pointer.getPlatformSize());
					ptrIndex++;
					// The byte length here is the count field times the pointer size, each slot
					// read by readPointer.
					input = ptr.getContent();
					index = 0;
					long[] value = new long[1];
					int count = input.length / Pointer.getPlatformSize();
					long[] arr = new long[count];
					for (int j = 0; j < count; j++) {
						index = readPointer(value, input, index);
						arr[j] = (long)(value[0]);
					}
					field.set(output, arr);
				} else if (output.types[i].equalsIgnoreCase("BYTE*")) {
					// just read byte array
					Pointer ptr = Pointer.getInstance((long)(pointerValues.get(ptrIndex)), output.getFieldLengthByHelper(output.fields[i]));
					ptrIndex++;
					// The byte length is the count field itself, so cbData 5 yields a 5-byte
					// array.
					field.set(output, ptr.getContent());
				}
			}
			return result;
		}
	}
	
	/**
	 * Holds an address with an optional byte size; Java-side factories only wrap numbers, while
	 * the native overloads build pointers from Java data and native code frees them.
	 */
	public static class Pointer {
	    public final static int UNKNOWN_SIZE = -1;
	    /**
	     * Address 0 with unknown size.
	     */
	    public final static Pointer NULL = new Pointer(0, null, UNKNOWN_SIZE);
	    private long address;
	    private Object reference;
	    private int size;
	    protected Pointer()  {
	        address = 0;
	        reference = null;
	        size = UNKNOWN_SIZE;
	    }
	    protected Pointer(long address, Object reference, int size)  {
	        this.address = address;
	        this.reference = reference;
	        this.size = size;
	    }
	    protected void finalize()  {
	        free();
	    }
	    /**
	     * Wraps an address that already exists; the number is stored as given and isNull is true
	     * only for 0.
	     */
	    public static Pointer getInstance(long value)  {
	        return new Pointer(value, null, UNKNOWN_SIZE);
	    }
	    public static Pointer getInstance(long value, int size)  {
	        return new Pointer(value, null, size);
	    }
	    /**
	     * Calls the native int overload, not the long wrapper, with a byte count: 4 elements with
	     * 8-byte native longs pass 32.
	     */
	    public static Pointer allocateNativeArray(int elementsCount)  {
	        return Pointer.getInstance(Pointer.getPlatformLongIntSize() * elementsCount);
	    }
	    public int getSize()  {
	        return size;
	    }
	    public long getValue()  {
	        return address;
	    }
	    public boolean isNull()  {
	        return (address == 0) ? true : false;
	    }
	    /**
	     * Returns this very instance after adding a native reference, so the clone and the
	     * original share address and size.
	     */
	    public Pointer clone()  {
	        addReference();
	        return this;
	    }
	    public static native Pointer getInstance(String value, boolean wide);
	    public static native Pointer getInstance(byte[] values, int size);
	    public static native Pointer getInstance(byte[] values);
	    public static native Pointer getInstance(long[] values);
	    public static native Pointer getInstance(int[] values);
	    public static native Pointer getInstance(int value);
	    public static native void copy(byte[] values, int index, Pointer nativePtr, int size, int num);
	    /**
	     * Sizes in bytes that fix Structure.X64 and Structure.LI64 and every pointer slot width.
	     */
	    public static native byte getPlatformSize();
	    public static native byte getPlatformLongIntSize();
	    protected native void addReference();
	    public native void free();
	    public native byte[] getContent();
	    public native long[] getNativeArrayAsLongs();
	    public native String getContentAsString(boolean wide);
	}
	
	/**
	 * Thrown by serializeInt when no target is given; the carried value is the scratch length,
	 * which getSize uses for its size-only pass.
	 */
	public static class BufferTooSmallException extends Exception {
	    private final int size;
	    public BufferTooSmallException(int realSize)  {
	        size = realSize;
	    }
	    public int getNeededSize()  {
	        return size;
	    }
	}

	/**
	 * Thrown by initialize() when detectOS matches none of the known platforms.
	 */
	public static class UnknownOSException extends RuntimeException {
	}
	
}
