/*
 * Wraps a loaded PKCS#11 library handle and keeps two lists: slot objects and open session
 * objects. initModule calls C_Initialize, retrying with weaker locking arguments. It then reads
 * the library info and creates or updates one slot object per slot ID from C_GetSlotList.
 * finalModule calls C_Finalize only when initialization succeeded. Sessions are opened against a
 * slot index and added to the session list before any native call, so a failure can remove and
 * free them; closeSession closes, removes and frees one. Destroy frees the slot objects, both
 * lists and the random 16-byte identifier.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.EObnoRixError;
import ObnoRix.Base.JNI;
import ObnoRix.Base.SBRandom;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TSBLicenseType;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

// *****************************************************************************
// The TElPKCS11Module class
// *****************************************************************************
public class TElPKCS11Module extends TObject
{

    int UseCount;
    /**
     * Library handle passed, through getHLib, as the first argument of every native call in this
     * class.
     */
    long FHLib;
    /**
     * Set only once C_Initialize reports success or already-initialized, so finalModule skips
     * C_Finalize after a failed start.
     */
    boolean FInit;
    protected String FProviderDescription;
    byte[] FUniqueID;
    /**
     * When true, openSessionEx opens no native session and allows a single read-only session.
     */
    boolean FOnDemandMode;
    boolean FAutoRefreshSlotInfo;
    ArrayList FSlotList;
    ArrayList FSessionList;
    /**
     * When true, initModule fills in slot IDs without calling refresh on each slot.
     */
    boolean FNoImplicitSlotInfoUpdates;
    byte[] FNSSLibraryParams;
    /**
     * Arguments handed to C_Initialize; initModule rewrites their fields between retries and may
     * set this to null.
     */
    JNI.CK_C_INITIALIZE_ARGS FActualInitArgs;
    JNI.CK_C_INITIALIZE_ARGS FInitArgs;
    JNI.CK_C_INITIALIZE_ARGS_NSS FInitArgsNSS;
    String Name;
    boolean FUseGetFunctionList;

    public TElPKCS11Module()
    {
        super();
        // The one-element array lets setLength replace the array by reference; the result is
        // copied back into FUniqueID.
        final byte[][] uniqueIdRef = new byte[1][];
        system.fpc_initialize_array_dynarr(uniqueIdRef,0);
        uniqueIdRef[0] = FUniqueID;
        SBUtils.setLength(uniqueIdRef,16);
        FUniqueID = uniqueIdRef[0];
        byte[] idBuf = FUniqueID;
        byte[] idBufLen = FUniqueID;
        // idBufLen is the same 16-byte array, so all 16 bytes are filled with random data.
        SBRandom.sbRndGenerate(idBuf, idBufLen!=null?idBufLen.length:0);
        this.FSlotList = new ArrayList();
        this.FSessionList = new ArrayList();
        this.FAutoRefreshSlotInfo = true;
        this.FNoImplicitSlotInfoUpdates = false;
        this.FUseGetFunctionList = true;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public long getHLib()
    {
        return FHLib;
    }

    public String getProviderDescription()
    {
        return FProviderDescription;
    }

    public byte[] getUniqueID()
    {
        return FUniqueID;
    }

    public boolean getUseGetFunctionList()
    {
        return FUseGetFunctionList;
    }

    public void Destroy()
    {
        // Slots are freed while FSlotList still exists, since releaseSlots reads and empties that
        // list.
        releaseSlots();
        final Object[] slotListRef = new Object[]{this.FSlotList};
        SBUtils.freeAndNil(slotListRef);
        this.FSlotList = (ArrayList) slotListRef[0];
        final Object[] sessionListRef = new Object[]{this.FSessionList};
        SBUtils.freeAndNil(sessionListRef);
        this.FSessionList = (ArrayList) sessionListRef[0];
        final byte[][] uniqueIdRef = new byte[1][];
        system.fpc_initialize_array_dynarr(uniqueIdRef,0);
        uniqueIdRef[0] = FUniqueID;
        SBUtils.releaseArray(uniqueIdRef);
        FUniqueID = uniqueIdRef[0];
        super.Destroy();
    }

    /**
     * The session is removed from the list and freed whatever close returns; clearing the local
     * copy does not touch the caller's reference.
     */
    public final boolean closeSession(TElPKCS11SessionInfo SessionInfo)
    {
        boolean result;
        result = SessionInfo.close();
        this.FSessionList.remove(SessionInfo);
        final Object[] sessionRef = new Object[]{SessionInfo};
        SBUtils.freeAndNil(sessionRef);
        SessionInfo = (TElPKCS11SessionInfo) sessionRef[0];
        return result;
    }

    /**
     * No bounds check here; an invalid index is handled however ArrayList.getItem handles it.
     */
    public final TElPKCS11SessionInfo getSession(int Index)
    {
        TElPKCS11SessionInfo result = null;
        result = (TElPKCS11SessionInfo) this.FSessionList.getItem(Index);
        return result;
    }

    public final int getSessionCount()
    {
        int result = 0;
        result = this.FSessionList.getCount();
        return result;
    }

    public final TElPKCS11SlotInfo getSlot(int Index)
    {
        TElPKCS11SlotInfo result = null;
        result = (TElPKCS11SlotInfo) this.FSlotList.getItem(Index);
        return result;
    }

    public final int getSlotCount()
    {
        int result = 0;
        result = this.FSlotList.getCount();
        return result;
    }

    public final TElPKCS11SessionInfo openSession(int SlotIndex, boolean ReadOnly, TElPKCS11Consumer Consumer)
            throws Exception
    {
        TElPKCS11SessionInfo result = null;
        // Same as openSessionEx with slot event notifications requested.
        result = openSessionEx(SlotIndex, ReadOnly, Consumer, true);
        return result;
    }

    public final TElPKCS11SessionInfo openSessionEx(int SlotIndex, boolean ReadOnly, TElPKCS11Consumer Consumer, 
            boolean RequestNotifications)
            throws Exception
    {
        TElPKCS11SessionInfo result = null;
        long Flags;
        TElPKCS11SessionInfo FSessionInfo = null;
        TElPKCS11SlotInfo SlotInfo;
        JNI.Pointer PSessionInfo = null;
        JNI.CK_SESSION_INFO RSessionInfo = null;
        SBUtils.checkLicenseKey();
        if (!(SBUtils.getLicense().contains(TSBLicenseType.ltPKI)))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        // Valid indexes are 0 to count-1; with 3 slots, index 3 fails because 3-1 < 3.
        if ((SlotIndex < 0) || (this.FSlotList.getCount() - 1 < SlotIndex))
            throw new EElPKCS11Error("Index out of bounds",-1);
        if ((this.FOnDemandMode) && (this.FSessionList.getCount() > 0))
            throw new EElPKCS11Error("Only one session is allowed in on-demand mode");
        // On-demand mode also requires ReadOnly to be true.
        if ((this.FOnDemandMode) && !ReadOnly)
            throw new EElPKCS11Error("Read-only sessions are only allowed in on-demand mode");
        SlotInfo = (TElPKCS11SlotInfo) FSlotList.getItem(SlotIndex);
        // A read-only request passes only CKF_SERIAL_SESSION; a read-write one ORs in
        // CKF_RW_SESSION.
        Flags = SBPKCS11Base.CKF_SERIAL_SESSION;
        if (!ReadOnly)
            Flags = Flags | SBPKCS11Base.CKF_RW_SESSION;
        FSessionInfo = new TElPKCS11SessionInfo();
        try {
            // Added before any native call so the catch block below can remove and free it on
            // failure.
            FSessionList.add_2(FSessionInfo);
            FSessionInfo.FSlot = SlotInfo;
            FSessionInfo.updateTokenInfo();
            // Records the requested mode on the slot; it is switched to true below if the token
            // reports write protection.
            SlotInfo.FReadOnly = ReadOnly;
            FSessionInfo.FOnDemandMode = FOnDemandMode;
            if (!this.FOnDemandMode)
            {
                {
                try {
                    // the session handle is returned through the array and stored before the result is checked
                    final long[] handleRef = new long[]{FSessionInfo.FHandle};
                    long rv;
                    // Without notifications no application pointer or callback is passed; with
                    // them this module is the application pointer and PKCS11NotifyCallbackEvent
                    // the callback.
                    if (!RequestNotifications)
                        rv = SBPKCS11Base.c_OpenSession(getHLib(), SlotInfo.FSlotID, Flags, JNI.Pointer.NULL, null, handleRef);
                    else
                        rv = SBPKCS11Base.c_OpenSession(getHLib(), SlotInfo.FSlotID, Flags, this, SBPKCS11Base.PKCS11NotifyCallbackEvent, handleRef);
                    FSessionInfo.FHandle = handleRef[0];
                    SBPKCS11Base.pkcs11CheckError(getHLib(), 12, rv);
                }
                catch (Exception E)
                {
                    // A write-protected token marks the slot read-only before the exception
                    // propagates.
                    if (E instanceof EObnoRixError && ((EObnoRixError) E).getErrorCode() == SBPKCS11Base.CKR_TOKEN_WRITE_PROTECTED)
                        SlotInfo.FReadOnly = true;
                    throw E;
                }
                RSessionInfo = new JNI.CK_SESSION_INFO();
                // The native buffer is sized from the structure and freed in the finally block
                // even if the call or deserialization fails.
                PSessionInfo = JNI.Pointer.getInstance(RSessionInfo.getSize());
                try {
                    SBPKCS11Base.pkcs11CheckError(getHLib(), 15, SBPKCS11Base.c_GetSessionInfo(getHLib(), FSessionInfo.getHandle(), PSessionInfo));
                    RSessionInfo.deserialize(PSessionInfo);
                }
                finally {
                    PSessionInfo.free();
                    PSessionInfo = null;
                }
                }
            }
            else
            {
                // Instead of a native session, the flags and notification choice are stored and
                // the handle is fixed at 1.
                FSessionInfo.FOpenFlags = Flags;
                FSessionInfo.FHandle = 1;
                FSessionInfo.FRequestNotifications = RequestNotifications;
            }
            FSessionInfo.FConsumer = Consumer;
        }
        catch (Throwable e)
        {
            // Any failure, checked or not, removes and frees the half-built session, then rethrows
            // the original exception unchanged.
            FSessionList.remove(FSessionInfo);
            final Object[] sessionRef = new Object[]{FSessionInfo};
            SBUtils.freeAndNil(sessionRef);
            FSessionInfo = (TElPKCS11SessionInfo) sessionRef[0];
            throw rethrow(e);
        }
        // The module back-reference is set only on success.
        FSessionInfo.FModule = this;
        result = FSessionInfo;
        return result;
    }

    public final void initToken(int SlotIndex, String Pin, String TokenLabel)
            throws EElPKCS11Error
    {
        TElPKCS11SlotInfo SlotInfo;
        byte[] PinBuf = null;
        byte[] LabelBuf = null;
        JNI.Pointer PinPin = null;
        JNI.Pointer LabelPin = null;
        if ((SlotIndex < 0) || (this.FSlotList.getCount() - 1 < SlotIndex))
            throw new EElPKCS11Error("Index out of bounds",-1);
        SlotInfo = (TElPKCS11SlotInfo) FSlotList.getItem(SlotIndex);
        // The PIN is sent as UTF-8, and its byte length, not its character count, is passed to
        // C_InitToken.
        PinBuf = SBStrUtils.strToUTF8(Pin);
        LabelBuf = SBStrUtils.strToUTF8(TokenLabel);
        // the token label is padded with spaces or cut to exactly 32 bytes
        if ((LabelBuf!=null?LabelBuf.length:0) < 32)
            LabelBuf = SBUtils.suffixByteArray(LabelBuf, 32 - (LabelBuf!=null?LabelBuf.length:0), (byte) 32);
        if ((LabelBuf!=null?LabelBuf.length:0) > 32)
        {
            final byte[][] labelRef = new byte[1][];
            system.fpc_initialize_array_dynarr(labelRef,0);
            labelRef[0] = LabelBuf;
            SBUtils.setLength(labelRef,32);
            LabelBuf = labelRef[0];
        }
        // Both native buffers are released in nested finally blocks, the label first and then the
        // PIN.
        PinPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(PinBuf));
        try {
            LabelPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(LabelBuf));
            try {
                SBPKCS11Base.pkcs11CheckError(getHLib(), 9, SBPKCS11Base.c_InitToken(getHLib(), SlotInfo.FSlotID, PinPin, PinBuf!=null?PinBuf.length:0, LabelPin));
            }
            finally {
                LabelPin.free();
                LabelPin = null;
            }
        }
        finally {
            PinPin.free();
            PinPin = null;
        }
    }

    protected final void releaseSlots()
    {
        // Frees and removes the first item until the list is empty.
        while (FSlotList.getCount() > 0)
        {
            ((TElPKCS11SlotInfo) FSlotList.getItem(0)).Free();
            FSlotList.removeAt(0);
        }
    }

    /**
     * Linear search returning the first session whose handle matches, or null. In on-demand mode
     * the handle is always 1.
     */
    public final TElPKCS11SessionInfo getSessionByHandle(long Handle)
    {
        TElPKCS11SessionInfo result = null;
        result = null;
        {
            int lastIndex = getSessionCount() - 1;
            for (int i = 0; i <= lastIndex; i++)
                if (getSession(i).getHandle() == Handle)
                {
                    result = getSession(i);
                    break;
                }
        }
        return result;
    }

    protected final void initModule()
            throws Exception
    {
        JNI.CK_INFO Info = null;
        long[] pSlotList = null;
        long pulCount = 0;
        TElPKCS11SlotInfo SlotInfo;
        int FI = 0;
        int FN = 0;
        JNI.Pointer pInfo = null;
        JNI.Pointer pSlotListPin = null;
        boolean FirstCall = false;
        pulCount = 0;
        pSlotList = null;
        SlotInfo = null;
        // initialization is retried with progressively weaker locking arguments
        if (FActualInitArgs != null)
        {
            // First attempt: mutexes with the OS-locking flag.
            FActualInitArgs.useMutexes = true;
            FActualInitArgs.pReserved = 0;
            FActualInitArgs.flags = SBPKCS11Base.CKF_OS_LOCKING_OK;
        }
        // Only the low 16 bits of the return value are compared.
        FI = (int) (SBPKCS11Base.c_Initialize(getHLib(), FActualInitArgs)) & 0xffff;
        // On 7 or CKR_CANT_LOCK the call is retried: next without mutexes, then with no flags, and
        // finally with null arguments.
        if (((FI) == 7) || ((FI) == SBPKCS11Base.CKR_CANT_LOCK))
        {
            if (FActualInitArgs != null)
            {
                FActualInitArgs.useMutexes = false;
                FActualInitArgs.flags = SBPKCS11Base.CKF_OS_LOCKING_OK;
            }
            FI = (int) (SBPKCS11Base.c_Initialize(getHLib(), FActualInitArgs)) & 0xffff;
            if (((FI) == 7) || ((FI) == SBPKCS11Base.CKR_CANT_LOCK))
            {
                if (FActualInitArgs != null)
                {
                    FActualInitArgs.useMutexes = false;
                    FActualInitArgs.pReserved = 0;
                    FActualInitArgs.flags = 0;
                }
                FI = (int) (SBPKCS11Base.c_Initialize(getHLib(), FActualInitArgs)) & 0xffff;
                if (((FI) == 7) || ((FI) == SBPKCS11Base.CKR_CANT_LOCK))
                {
                    // Clearing the field makes any later initModule call pass null arguments from
                    // its first attempt.
                    FActualInitArgs = null;
                    FI = (int) (SBPKCS11Base.c_Initialize(getHLib(), null)) & 0xffff;
                }
            }
        }
        if (((FI) != SBPKCS11Base.CKR_OK) && ((FI) != SBPKCS11Base.CKR_CRYPTOKI_ALREADY_INITIALIZED))
        {
        }
        else
        {
            // Both CKR_OK and already-initialized count as a start; FI is then overwritten by the
            // C_GetInfo result.
            FInit = true;
            Info = new JNI.CK_INFO();
            pInfo = JNI.Pointer.getInstance(Info.getSize());
            try {
                FI = (int) (SBPKCS11Base.c_GetInfo(getHLib(), pInfo));
                Info.deserialize(pInfo);
            }
            finally {
                pInfo.free();
                pInfo = null;
            }
        }
        // A Cryptoki major version below 2 turns success into a nonzero code so the check below
        // fails.
        if (((FI) == SBPKCS11Base.CKR_OK) && (Info.cryptokiVersion.major < 2))
            FI = 84;
        if ((FI) != SBPKCS11Base.CKR_OK)
        {
            // finalModule is called before throwing; it does nothing if C_Initialize itself
            // failed, because FInit is still false.
            finalModule();
            throw new EElPKCS11ModuleError("PKCS#11 provider DLL function returned fatal error",FI);
        }
        // The library description is read from its fixed 32-byte field.
        FProviderDescription = SBPKCS11Base.getPKCS11String(SBUtils.jByteArrayToByteArray(Info.libraryDescription), 32);
        pulCount = 0;
        final long[] countRef = new long[]{pulCount};
        // First call with a null buffer only fetches the slot count; the second fills a native
        // array of that size.
        long rv = SBPKCS11Base.c_GetSlotList(getHLib(), false, JNI.Pointer.NULL, countRef);
        pulCount = countRef[0];
        SBPKCS11Base.pkcs11CheckError(getHLib(), 4, rv);
        // With no slots the slot list is left as it was.
        if (pulCount <= 0)
            return;
        pSlotListPin = JNI.Pointer.allocateNativeArray((int) pulCount);
        try {
            final long[] listCountRef = new long[]{pulCount};
            long listRv = SBPKCS11Base.c_GetSlotList(getHLib(), false, pSlotListPin, listCountRef);
            pulCount = listCountRef[0];
            SBPKCS11Base.pkcs11CheckError(getHLib(), 4, listRv);
            pSlotList = pSlotListPin.getNativeArrayAsLongs();
        }
        finally {
            pSlotListPin.free();
            pSlotListPin = null;
        }
        // On a repeat call the slot count must match the existing list; an empty list accepts any
        // count.
        if ((this.FSlotList.getCount() != 0) && ((int) pulCount != this.FSlotList.getCount()))
            throw new EElPKCS11Error("Number of available slots changed");
        // The first call creates one slot object per slot ID; later calls reuse the objects by
        // index and update their IDs.
        FirstCall = this.FSlotList.getCount() == 0;
        FN = (int) (pulCount - 1);
        if (FN < 0)
            return;
        {
            int lastIndex = FN;
            for (int j = 0; j <= lastIndex; j++)
            {
                if (!FirstCall)
                    SlotInfo = (TElPKCS11SlotInfo) FSlotList.getItem(j);
                else
                {
                    SlotInfo = new TElPKCS11SlotInfo();
                    this.FSlotList.add_2(SlotInfo);
                    SlotInfo.FModule = this;
                }
                SlotInfo.FSlotID = pSlotList[j];
                SlotInfo.FAutoRefreshSupportedAlgorithms = true;
                if (!this.FNoImplicitSlotInfoUpdates)
                    SlotInfo.refresh();
                // Stops after the last index, the same bound the loop already has.
                if (FN > j)
                    continue;
                else break;
            }
        }
    }

    protected final void finalModule()
    {
        if (FInit)
        {
            // The 0 argument is passed as the reserved pointer.
            SBPKCS11Base.c_Finalize(getHLib(), 0L);
            FInit = false;
        }
    }

    public void setProviderDescription(String value)
    {
        FProviderDescription = value;
    }

    public void setUseGetFunctionList(boolean value)
    {
        FUseGetFunctionList = value;
    }

    /**
     * The unchecked generic cast throws any Throwable without declaring it; the return type lets
     * callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T
    {
        throw (T) x;
    }


    static
    {
        // Runs the empty constant-initialization helper once when the class loads.
        fpc_init_typed_consts_helper();
    }
}
