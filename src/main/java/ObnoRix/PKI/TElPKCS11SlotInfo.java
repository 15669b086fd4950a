/*
 * Caches the slot and token details of one PKCS#11 slot and tracks the consumers that hold
 * sessions on it. Every native query goes through SBPKCS11Base with the module's library handle
 * and the stored slot ID. refresh and refreshSlot read slot info first and read token info only
 * when that succeeds. refresh also stores the token strings, versions and flags, and can rebuild
 * the list of supported mechanisms. The getters return whatever the last refresh stored, and the
 * version fields stay null until setSlotData or setTokenData has run. Destroy closes the sessions
 * of each registered consumer before freeing the list.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.JNI;
import ObnoRix.Base.SBUtils;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
  * The <c><b>TElPKCS11SlotInfo</b></c> provides information about slot.
 */
public class TElPKCS11SlotInfo extends TObject 
{
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Supplies the library handle passed to every native call, so it must be set before any
     * refresh.
     */
    protected TElPKCS11Module FModule;
    protected long FSlotID;

    protected String FSlotDescription;
    protected String FManufacturerID;

    protected JNI.CK_VERSION FHWVersion;
    protected JNI.CK_VERSION FFWVersion;

    protected boolean FTokenPresent;
    protected JNI.CK_VERSION FTokenHWVersion;
    protected JNI.CK_VERSION FTokenFWVersion;
    protected int FTokenFlags;

    protected String FTokenModel;
    protected String FTokenLabel;
    protected String FTokenManID;
    protected String FTokenSerial;

    protected boolean FReadOnly;
    protected int FLoggedIn;
    protected int FTotalPublicMemory;
    protected int FTotalPrivateMemory;
    protected int FFreePrivateMemory;
    protected int FFreePublicMemory;
    protected int FMaxRwSessionCount;
    protected int FMaxSessionCount;
    protected int FMinPinLen;
    protected int FMaxPinLen;    
    protected int FRwSessionCount;
    protected int FSessionCount;
    protected Date FUTCTime;

    /**
     * Runs parallel to FSupportedPKCS11MechanismInfos: after a successful reload both have the
     * same length, and entry i of the infos describes mechanism i.
     */
    protected long[] FSupportedPKCS11Mechanisms;
    protected JNI.CK_MECHANISM_INFO[] FSupportedPKCS11MechanismInfos;

    protected ArrayList FConsumers = new ArrayList();

    /**
     * When true, refresh empties both mechanism arrays and reloads them after slot info is read
     * successfully.
     */
    protected boolean FAutoRefreshSupportedAlgorithms;
	
	public void Destroy() 
	{
		while (FConsumers.getCount() > 0) ((TElPKCS11Consumer)FConsumers.getItem(0)).closeAllSessions(this);
        Object[] holder = { FConsumers }; SBUtils.freeAndNil(holder); FConsumers = (ArrayList)holder[0];
		super.Destroy();
	}	

	public final void addConsumer(TElPKCS11Consumer Consumer) 
	{
      FConsumers.add_2(Consumer);
    }
	
	public final TElPKCS11Consumer getConsumer(int Index) 
	{
      TElPKCS11Consumer result;
      result = (TElPKCS11Consumer)((FConsumers.getItem(Index)));
      return result;
    }
	
	public final int getConsumerCount() 
	{
      return FConsumers.getCount();
    }
	
	public final boolean getLoggedIn() 
	{
      boolean result;
      // The login state is held as a count, so any positive value means logged in.
      result = FLoggedIn > 0;
      return result;
    }

    /**
	  * Use this method to determine whether PIN is needed for current slot.
	 */
	public final boolean pinNeeded() 
	{
      boolean result;
      // 0x100: token has a protected authentication path
      result = (FTokenFlags & 0x100) == 0;
      return result;
    }

    /**
	  * Calling <c>Refresh</c> causes the information about a slot to be read from the driver for later use.
	 */
	public final void refresh() throws Exception 
	{
		JNI.CK_SLOT_INFO RSlotInfo;
        JNI.Pointer PSlotInfo;
		JNI.CK_TOKEN_INFO RTokenInfo;
        JNI.Pointer PTokenInfo;
		long CKRes;

		if (FAutoRefreshSupportedAlgorithms)
        {
          // The one-element holder lets setLength replace the array and hand the result back. A
          // length of 0 empties the list, so a failed reload leaves a count of 0 rather than stale
          // entries.
          long[][] mechsHolder = new long[][]{new long[0]};
          system.fpc_initialize_array_dynarr (mechsHolder, 0 );
          mechsHolder[0] = FSupportedPKCS11Mechanisms;
          SBUtils.setLength(mechsHolder, 0);
          FSupportedPKCS11Mechanisms = mechsHolder[0];
          FSupportedPKCS11MechanismInfos = new JNI.CK_MECHANISM_INFO[0];
        }
        
        RSlotInfo = new JNI.CK_SLOT_INFO();
        RTokenInfo = new JNI.CK_TOKEN_INFO();        
        // The buffer is sized to the struct and deserialized whatever the call returns, so its
        // contents count only when CKRes is 0.
        PSlotInfo = JNI.Pointer.getInstance(RSlotInfo.getSize());
        CKRes = SBPKCS11Base.c_GetSlotInfo(FModule.getHLib(), FSlotID, PSlotInfo);
        RSlotInfo.deserialize(PSlotInfo);
		if (CKRes == 0) 
		{
          setSlotData (FSlotID , RSlotInfo);
          if (FAutoRefreshSupportedAlgorithms) refreshSupportedAlgorithms();
          PTokenInfo = JNI.Pointer.getInstance(RTokenInfo.getSize());
          CKRes = SBPKCS11Base.c_GetTokenInfo(FModule.getHLib(), FSlotID, PTokenInfo);
          RTokenInfo.deserialize(PTokenInfo);
        }
		// CKRes now holds the token-info result if slot info succeeded, otherwise the slot-info
		// result. The six listed codes only mark the token absent, without throwing, and any other
		// nonzero code goes to pkcs11CheckError. In the absent case the slot data may already be
		// updated while the token fields keep their earlier values.
		if (CKRes != 0) 
		{
          if (((CKRes == 3) || (CKRes == 48)) || (CKRes == 225)) FTokenPresent = false;
          else if (((CKRes == 224) || (CKRes == 50)) || (CKRes == 6)) FTokenPresent = false;
          else SBPKCS11Base.pkcs11CheckError (FModule.getHLib(), 5, CKRes);
        }
		else 
		{
          FTokenPresent = true;
          setTokenData (RTokenInfo);
        }
    }

    /**
	  * This method refreshes list of algorithms supported by this slot. 
	 */
	public final void refreshSupportedAlgorithms() throws IllegalAccessException, NoSuchFieldException 
	{
		long CkRes;
		long Cnt;
		long[] CntHolder;
		JNI.Pointer MechsPin;
		JNI.Pointer MechInf;
		long[] Mechs;
		JNI.CK_MECHANISM_INFO Info;
		Info = new  JNI.CK_MECHANISM_INFO();
		
		Cnt = 0;
		CntHolder = new long[]{ Cnt };
		// The first call passes a NULL buffer, so it only reports the count. On an error or a zero
		// count the method returns and leaves both arrays as they were.
		CkRes = SBPKCS11Base.c_GetMechanismList(FModule.getHLib(), FSlotID, JNI.Pointer.NULL, CntHolder); Cnt = CntHolder[0];
		if ((CkRes != 0) || (Cnt <= 0)) return;
		MechsPin = JNI.Pointer.allocateNativeArray((int)(Cnt) );
		try 
		{
          CntHolder = new long[]{ Cnt };
          // The second call fills the buffer and may lower Cnt to the number actually written, and
          // that value sizes the arrays below.
          CkRes = SBPKCS11Base.c_GetMechanismList(FModule.getHLib(), FSlotID, MechsPin, CntHolder); Cnt = CntHolder[0];
          Mechs = MechsPin.getNativeArrayAsLongs();
		}
        finally 
		{
          // Freeing in finally releases the native buffer even if reading it throws.
          MechsPin.free();
        }

		if (CkRes == 0) 
		{
          long[][] mechsHolder = new long[][]{new long[0]};
          system.fpc_initialize_array_dynarr (mechsHolder, 0 );
          mechsHolder[0] = FSupportedPKCS11Mechanisms;
          // Both arrays are resized to Cnt; for example, Cnt = 3 gives arrays of length 3 indexed
          // 0 to 2.
          SBUtils.setLength(mechsHolder, (int)(Cnt) );
          FSupportedPKCS11Mechanisms = mechsHolder[0];
          FSupportedPKCS11MechanismInfos = (JNI.CK_MECHANISM_INFO[]) system.fpc_setlength_dynarr_generic (FSupportedPKCS11MechanismInfos, new JNI.CK_MECHANISM_INFO[(int)(Cnt)], false, true);
          for (long i = 0; i <= (Cnt) - (long)(1); ++i) 
		  {
            FSupportedPKCS11Mechanisms[(int)(i)] = Mechs[(int)(i)];
            Info = new  JNI.CK_MECHANISM_INFO();
            MechInf = JNI.Pointer.getInstance(Info.getSize());
            try {
			 CkRes = SBPKCS11Base.c_GetMechanismInfo(FModule.getHLib(), FSlotID, Mechs[(int)(i)], MechInf);
             // rethrow lets checked exceptions from deserialize pass through without being
             // declared.
             try { Info.deserialize(MechInf); } catch (Exception e) { throw rethrow(e); }
			}
            finally
            {
                MechInf.free();
            }
            // A failed info query keeps the mechanism ID but reports zero key sizes and no flags
            // for that entry.
            if (CkRes != 0) 
            {
              FSupportedPKCS11MechanismInfos[(int)(i)].ulMinKeySize = 0;
              FSupportedPKCS11MechanismInfos[(int)(i)].ulMaxKeySize = 0;
              FSupportedPKCS11MechanismInfos[(int)(i)].flags = 0;
            }
            else FSupportedPKCS11MechanismInfos[(int)(i)] = Info;
          }
        }
    };

    /**
	  * Calling <c>RefreshSlot</c> causes the information about a slot to be read from the driver for later use.
	 */
	public final void refreshSlot() throws Exception 
	{
		JNI.CK_SLOT_INFO RSlotInfo;
        JNI.Pointer PSlotInfo;
		JNI.CK_TOKEN_INFO RTokenInfo;
        JNI.Pointer PTokenInfo;
		long CKRes;
        RSlotInfo = new JNI.CK_SLOT_INFO();
        RTokenInfo = new JNI.CK_TOKEN_INFO();        
        PSlotInfo = JNI.Pointer.getInstance(RSlotInfo.getSize());
        CKRes = SBPKCS11Base.c_GetSlotInfo(FModule.getHLib(), FSlotID, PSlotInfo);
        RSlotInfo.deserialize(PSlotInfo);
		
		if (CKRes == 0) 
		{
          setSlotData(FSlotID , RSlotInfo);
          // Unlike refresh, this reads token info only to learn whether a token is present; the
          // token fields and the mechanism lists are left unchanged.
          PTokenInfo = JNI.Pointer.getInstance(RTokenInfo.getSize());
          CKRes = SBPKCS11Base.c_GetTokenInfo(FModule.getHLib(), FSlotID, PTokenInfo);
          RTokenInfo.deserialize(PTokenInfo);
        }
		
		if (CKRes != 0) 
		{
          if (((CKRes == 3) || (CKRes == 48)) || (CKRes == 225)) FTokenPresent = false;
          else if (((CKRes == 224) || (CKRes == 50)) || (CKRes == 6)) FTokenPresent = false;
          else SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 5, CKRes);
        }
		else FTokenPresent = true;
    }

    /**
	  * Use this method to remove a consumer handle from internal list.
	  * @param Consumer consumer to remove
	 */
	public final void removeConsumer(TElPKCS11Consumer Consumer) 
	{
      FConsumers.remove (Consumer);
    }
	
	protected final void setSlotData(long SlotID, JNI.CK_SLOT_INFO SlotInfo) throws EElUnicodeError 
	{
		FSlotID = SlotID;
		// The manufacturer and description come from fixed-width byte fields of 32 and 64 bytes.
		FManufacturerID = SBPKCS11Base.getPKCS11String(SBUtils.jByteArrayToByteArray(SlotInfo.manufacturerID), 32);
		FSlotDescription = SBPKCS11Base.getPKCS11String(SBUtils.jByteArrayToByteArray(SlotInfo.slotDescription), 64);
		FHWVersion = SlotInfo.hardwareVersion;
		FFWVersion = SlotInfo.firmwareVersion;
    }
	
	protected final void setTokenData(JNI.CK_TOKEN_INFO TokenInfo) throws EElUnicodeError 
	{
		FTokenManID = SBPKCS11Base.getPKCS11String(SBUtils.jByteArrayToByteArray(TokenInfo.manufacturerID), 32);
		FTokenLabel = SBPKCS11Base.getPKCS11String(SBUtils.jByteArrayToByteArray(TokenInfo._label), 32);
		FTokenModel = SBPKCS11Base.getPKCS11String(SBUtils.jByteArrayToByteArray(TokenInfo.model), 16);
		FTokenSerial = SBPKCS11Base.getPKCS11String(SBUtils.jByteArrayToByteArray(TokenInfo.serialNumber), 16);
		FTokenHWVersion = TokenInfo.hardwareVersion;
		FTokenFWVersion = TokenInfo.firmwareVersion;
		// Flags are narrowed to int; pinNeeded tests them.
		FTokenFlags = (int)TokenInfo.flags;
		
    }
	
	public TElPKCS11Module getModule()
    {
        return FModule;
    }
	
	public boolean getReadOnly()
    {
        return FReadOnly;
    }
	
	public String getSlotDescription()
    {
        return FSlotDescription;
    }
	
	public byte getSlotFirmwareVersionHi()
    {
        return FFWVersion.major;
    }
	
	public byte getSlotFirmwareVersionLo()
    {
        return FFWVersion.minor;
    }    
	
	public byte getSlotHardwareVersionHi()
    {
        return FHWVersion.major;
    }
	
	public byte getSlotHardwareVersionLo()
    {
        return FHWVersion.minor;
    }
	
	public long getSlotID()
    {
        return FSlotID;
    }
	
	public String getSlotManufacturerID()
    {
        return FManufacturerID;
    }
	
	public final long getSupportedPKCS11Mechanism(int Index) 
	{
      return FSupportedPKCS11Mechanisms[Index];
    }
	
	public final int getSupportedPKCS11MechanismCount() 
	{
      // Reports 0 before any mechanism list has been loaded.
      return (FSupportedPKCS11Mechanisms != null) ? (FSupportedPKCS11Mechanisms.length) : (0);
    }
	
	public byte getTokenFirmwareVersionHi()
    {
        return FTokenFWVersion.major;
    }
	
	public byte getTokenFirmwareVersionLo()
    {
        return FTokenFWVersion.minor;
    }
	
	public int getTokenFlags()
    {
        return FTokenFlags;
    }
	
	public byte getTokenHardwareVersionHi()
    {
        return FTokenHWVersion.major;
    }
	
	public byte getTokenHardwareVersionLo()
    {
        return FTokenHWVersion.minor;
    }
	
	public String getTokenLabel()
    {
        return FTokenLabel;
    }
	
	public String getTokenManufacturerID()
    {
        return FTokenManID;
    }
	
	public String getTokenModel()
    {
        return FTokenModel;
    }
	
	public boolean getTokenPresent()
    {
        return FTokenPresent;
    }
	
	public String getTokenSerial()
    {
        return FTokenSerial;
    }
	
	public static void fpc_init_typed_consts_helper()
	{
	
	}


	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to a type variable is erased, so any Throwable is thrown unchecked. The return
		// type exists only so callers can write throw rethrow(e).
		throw (T) thrown;
	}
}
