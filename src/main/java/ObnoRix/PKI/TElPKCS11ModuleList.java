package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.JNI;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElSharedResource;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Keeps one TElPKCS11Module per library name, shared through its use count; FRes guards both the
 * list and the use counts.
 */
public class TElPKCS11ModuleList extends TObject
{
	/**
	 * These are PKCS#11 return codes and flags in decimal form; 401 is 0x191 and 84 is 0x54.
	 */
	private static final int CKR_OK = 0;
	private static final int CKR_ARGUMENTS_BAD = 7;
	private static final int CKR_CANT_LOCK = 10;
	private static final int CKR_FUNCTION_NOT_SUPPORTED = 84;
	private static final int CKR_CRYPTOKI_ALREADY_INITIALIZED = 401;
	private static final long CKF_OS_LOCKING_OK = 2L;

	ArrayList FList = new ArrayList();
	TElSharedResource FRes = new TElSharedResource();

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	* Unloads all modules, releases resources and calls inherited destructor.
	*/
	@Override
	public void Destroy()
	{
		// Modules are unloaded before the list and the lock object are freed, because unloadModule
		// uses both.
		this.clearList();
		Object[] listRef = {FList};
		SBUtils.freeAndNil(listRef);
		FList = (ArrayList)listRef[0];
		Object[] resRef = {FRes};
		SBUtils.freeAndNil(resRef);
		FRes = (TElSharedResource)resRef[0];
		super.Destroy();
	}
	

	protected final void clearList() 
	{
		// unloadModule removes an entry only when its use count reaches zero, so item 0 is
		// unloaded repeatedly until it leaves the list.
		while (FList.getCount() > 0)
			unloadModule(((TElPKCS11Module)FList.getItem(0)));
	}
	
	public final int getModuleCount()
	{
		return FList.getCount();
	}
	
	public final TElPKCS11Module getModule(int Index)
	{
		TElPKCS11Module result = (TElPKCS11Module)FList.getItem(Index);
		return result;
	}
	
	/**
	* Loads a PKCS#11 library from the specified DLL.
	* @param ModuleName Supplies the name of the DLL to load the PKCS#11 library from.
	* @param UseSystemProcAddresses Specifies which method of getting function addresses to use.
	* @param TrySingleThreadedMode Set true if you need to try loading the module in single-threaded mode if the module fails to load in multi-threaded mode. Set false to forbid single-threaded mode.
	* @param AutoRefreshSlotInfo Set true to automatically refresh supported algorithms of the slots.
	* @return Returns the TElPKCS11Module instance corresponding to the loaded PKCS#11 library.
	*/
	public final TElPKCS11Module loadModule(String ModuleName, boolean UseSystemProcAddresses, boolean TrySingleThreadedMode, boolean AutoRefreshSlotInfo ) throws  EElUnicodeError, EElPKCS11ModuleError, IllegalAccessException, NoSuchFieldException
	{
		return loadModule(ModuleName, UseSystemProcAddresses, TrySingleThreadedMode, AutoRefreshSlotInfo, false, false);
	}
	
	/**
	* Loads a PKCS#11 library from the specified DLL or reuses an already loaded module with the same name.
	* @param ModuleName Supplies the name of the DLL to load the PKCS#11 library from.
	* @param UseSystemProcAddresses Specifies which method of getting function addresses to use.
	* @param TrySingleThreadedMode Set true if you need to try loading the module in single-threaded mode if the module fails to load in multi-threaded mode. Alternatively, set false to forbid single-threaded mode.
	* @param AutoRefreshSlotInfo Set to true to automatically refresh supported algorithms of the slots.
	* @param PreserveSettingsIfExists if true, slot settings of an already loaded module with the same name are kept.
	* @return Returns the TElPKCS11Module instance corresponding to the loaded PKCS#11 library.
	*/
	public final TElPKCS11Module loadModule(String ModuleName, boolean UseSystemProcAddresses, boolean TrySingleThreadedMode, boolean AutoRefreshSlotInfo, boolean PreserveSettingsIfExists) throws  EElUnicodeError, EElPKCS11ModuleError, IllegalAccessException, NoSuchFieldException
	{
		return loadModule(ModuleName, UseSystemProcAddresses, TrySingleThreadedMode, AutoRefreshSlotInfo, PreserveSettingsIfExists, false);
	}
	
	/**
	* Loads a PKCS#11 library from the specified DLL or reuses an already loaded module with the same name.
	* @param ModuleName Supplies the name of the DLL to load the PKCS#11 library from.
	* @param UseSystemProcAddresses Specifies which method of getting function addresses to use.
	* @param TrySingleThreadedMode Set true if you need to try loading the module in single-threaded mode if the module fails to load in multi-threaded mode. Alternatively, set false to forbid single-threaded mode.
	* @param AutoRefreshSlotInfo Set to true to automatically refresh supported algorithms of the slots.
	* @param PreserveSettingsIfExists if true, slot settings of an already loaded module with the same name are kept.
	* @param OnDemandMode if true, the module is loaded in on-demand mode and finalized after loading.
	* @return Returns the TElPKCS11Module instance corresponding to the loaded PKCS#11 library.
	*/
	public final TElPKCS11Module loadModule(String ModuleName, boolean UseSystemProcAddresses, boolean TrySingleThreadedMode, boolean AutoRefreshSlotInfo, boolean PreserveSettingsIfExists, boolean OnDemandMode) throws  EElUnicodeError, EElPKCS11ModuleError, IllegalAccessException, NoSuchFieldException
	{
		return loadModule(ModuleName, UseSystemProcAddresses, TrySingleThreadedMode, AutoRefreshSlotInfo, PreserveSettingsIfExists, OnDemandMode, null, false);
	}
	
	/**
	* Loads a PKCS#11 library from the specified DLL or reuses an already loaded module with the same name.
	* @param ModuleName Supplies the name of the DLL to load the PKCS#11 library from.
	* @param UseSystemProcAddresses Specifies which method of getting function addresses to use.
	* @param TrySingleThreadedMode Set true if you need to try loading the module in single-threaded mode if the module fails to load in multi-threaded mode. Alternatively, set false to forbid single-threaded mode.
	* @param AutoRefreshSlotInfo Set to true to automatically refresh supported algorithms of the slots.
	* @param PreserveSettingsIfExists if true, slot settings of an already loaded module with the same name are kept.
	* @param OnDemandMode if true, the module is loaded in on-demand mode and finalized after loading.
	* @param NSSParams PKCS11 NSS parameters to be used for loading the module
	* @param NoImplicitSlotInfoUpdates disables updates of slot information by the component, all slot info is acquired explicitly through TElPKCS11SlotInfo calls
	* @return Returns the TElPKCS11Module instance corresponding to the loaded PKCS#11 library.
	*/
	public final TElPKCS11Module loadModule(String ModuleName, boolean UseSystemProcAddresses, boolean TrySingleThreadedMode, boolean AutoRefreshSlotInfo, boolean PreserveSettingsIfExists, boolean OnDemandMode, TElPKCS11NSSParams NSSParams, boolean NoImplicitSlotInfoUpdates) throws  EElUnicodeError, EElPKCS11ModuleError, IllegalAccessException, NoSuchFieldException
	{
		// Reuses a loaded module with the same name and raises its use count, or else loads and
		// initializes the library and appends it with a use count of 1. Each returned module is
		// meant to be matched by one unloadModule call.
		int I; 
		TElPKCS11Module Module;
		int Status;
		JNI.CK_INFO Info;
		long HLib;
		int RV;
		TElPKCS11Module aModule;
		int I1; 
		TElPKCS11SlotInfo SlotInfo;
		JNI.Pointer SlotListPin;
		JNI.Pointer pInfo;
		long SlotCount, i1_long;
		long[] pSlotList;
		// Status 1 means the module must be loaded, and 2 means an existing one was reused.
		Status = 0;
		Module = null;
		FRes.waitToWrite();
		try
		{
			I = 0;
			// For an empty list this is -1, so the search is skipped.
			long lastIndex = FList.getCount() - 1;
			if (I <= lastIndex)
			{
				do
				{
					// Zero means equal, and both names are lowercased, so "P11.dll" and "p11.DLL"
					// share one entry.
					if (system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(((TElPKCS11Module)FList.getItem(I)).Name), SBStrUtils.lowerCase(ModuleName)) == 0)
					{
						Module = ((TElPKCS11Module)FList.getItem(I));
						// An on-demand module stays finalized between uses, so it is initialized
						// for the slot update and finalized again in the finally block, even if a
						// slot refresh throws.
						if (Module.FOnDemandMode)
							try { Module.initModule(); } catch (Exception e) { throw rethrow(e); }
						try
						{
							I1 = 0;
							long lastSlotIndex = Module.getSlotCount() - 1;
							if (I1 <= lastSlotIndex)
							{
								do
								{
									// With PreserveSettingsIfExists set, the slots keep the flag
									// from the earlier load.
									if (!PreserveSettingsIfExists)
										Module.getSlot(I1).FAutoRefreshSupportedAlgorithms = AutoRefreshSlotInfo;
									if (!Module.FNoImplicitSlotInfoUpdates && !Module.FOnDemandMode)
									{
										try { Module.getSlot(I1).refresh(); } catch (Exception e) { throw rethrow(e); }
										if (Module.FOnDemandMode && !Module.getSlot(I1).FAutoRefreshSupportedAlgorithms)
											try
											{
												Module.getSlot(I1).refreshSupportedAlgorithms();
											}
											catch (Throwable e)
											{
												//ignore
											}
									
									}
									
								}
								while (!(I1++ == lastSlotIndex));
							
							}
						
						}
						finally
						{
							if (Module.FOnDemandMode)
								Module.finalModule();
						
						}
						Module.UseCount++;
						Status = 2;
						break;
					
					}
					
				}
				while (!(I++ == lastIndex));
			
			}
			
			//module is not loaded yet
			if (Status == 0)
				Status = 1;
		
		}
		finally
		{
			if (Status != 1)
				FRes.done();
		}
		// The lock stays held while the library is loaded and initialized and the new module is
		// appended, so a second caller with the same name waits and then reuses it.
		if (Status == 1)
		try
		{
			Info = new JNI.CK_INFO();
			//load an external library
			HLib = SBPKCS11Base.loadExternalModule(ModuleName);
			if (HLib == 0)
				throw new EElPKCS11ModuleError("PKCS#11 provider DLL could not be found or loaded", -1);
			aModule = new TElPKCS11Module();
			try
			{
				//load all functions and initialize
				if (!UseSystemProcAddresses)
					aModule.FUseGetFunctionList = true;
				else
					aModule.FUseGetFunctionList = false;
				aModule.FAutoRefreshSlotInfo = AutoRefreshSlotInfo;
				aModule.FNoImplicitSlotInfoUpdates = NoImplicitSlotInfoUpdates;
				aModule.FOnDemandMode = OnDemandMode;
				aModule.FInit = false;
				aModule.FHLib = HLib;
				aModule.FInitArgs = new JNI.CK_C_INITIALIZE_ARGS();
				aModule.FInitArgsNSS = new JNI.CK_C_INITIALIZE_ARGS_NSS();
				if (NSSParams == null || !NSSParams.getUseNSSMode())
					aModule.FActualInitArgs = aModule.FInitArgs;
				else
					aModule.FActualInitArgs = aModule.FInitArgsNSS;
				// Only the selected argument block is filled. With NSS parameters, the NSS block
				// carries the same locking fields plus the library parameter string.
				aModule.FActualInitArgs.useMutexes = true;
				aModule.FActualInitArgs.pReserved = 0;
				aModule.FActualInitArgs.flags = CKF_OS_LOCKING_OK ;
				if (NSSParams != null && NSSParams.getUseNSSMode())
				{
					aModule.FNSSLibraryParams = NSSParams.getParamsString();
					((JNI.CK_C_INITIALIZE_ARGS_NSS)aModule.FActualInitArgs).LibraryParams = SBUtils.stringOfBytes(aModule.FNSSLibraryParams);
					((JNI.CK_C_INITIALIZE_ARGS_NSS)aModule.FActualInitArgs).pReserved = (long)(0L);
				}
				
				RV = (int)(SBPKCS11Base.c_Initialize(HLib, aModule.FActualInitArgs));
				// On CKR_CANT_LOCK or CKR_ARGUMENTS_BAD the code falls back in steps. It first
				// drops the mutexes but keeps OS locking. Then, only if TrySingleThreadedMode is
				// set, it clears all flags. Last, it passes no arguments at all.
				if (RV == CKR_CANT_LOCK || RV == CKR_ARGUMENTS_BAD)
				{
					aModule.FActualInitArgs.useMutexes = false;
					aModule.FActualInitArgs.flags = CKF_OS_LOCKING_OK;
					// Only the low 16 bits are kept, so 65543 (65536 + 7) reads as
					// CKR_ARGUMENTS_BAD.
					RV = (int)((long)SBPKCS11Base.c_Initialize(HLib, aModule.FActualInitArgs) & 65535);
					if ((RV == CKR_CANT_LOCK || RV == CKR_ARGUMENTS_BAD) && TrySingleThreadedMode)
					{
						aModule.FActualInitArgs.useMutexes = false;
						aModule.FActualInitArgs.flags = 0;
						RV = (int)((long)SBPKCS11Base.c_Initialize(HLib, aModule.FActualInitArgs) & 65535);
						//fall back to initialization without arguments
						if (RV == CKR_CANT_LOCK || RV == CKR_ARGUMENTS_BAD)
						{
							aModule.FActualInitArgs = null;
							RV = (int)((long)SBPKCS11Base.c_Initialize(HLib, null) & 65535);
						
						}
						
					
					}
					
				
				}
				
				// CKR_CRYPTOKI_ALREADY_INITIALIZED counts as success, so FInit is set and
				// unloadModule will call C_Finalize for this module.
				if (RV == CKR_OK || RV == CKR_CRYPTOKI_ALREADY_INITIALIZED)
				{
					aModule.FInit = true;
					pInfo = JNI.Pointer.getInstance(Info.getSize());
					try
					{
						RV = (int)(long)SBPKCS11Base.c_GetInfo(HLib, pInfo);
						Info.deserialize(pInfo);
					}
					finally
					{
						pInfo.free();
					}
				
				}
				
				// Libraries that report a Cryptoki major version below 2 are rejected.
				if (RV == CKR_OK && Info.cryptokiVersion.major < 2)
					RV = CKR_FUNCTION_NOT_SUPPORTED ;
				
				// C_Finalize is called only if initialization succeeded; the library is then
				// unloaded and FHLib zeroed before the throw.
				if (RV != CKR_OK)
				{
					//initialization failed
					if (aModule.FInit)
						SBPKCS11Base.c_Finalize(HLib, 0);
					//release the library
					SBPKCS11Base.unloadExternalModule(aModule.getHLib());
					aModule.FHLib = 0;
					throw new EElPKCS11ModuleError("PKCS#11 provider DLL function returned fatal error", RV);
				
				}
				
				aModule.FProviderDescription = SBPKCS11Base.getPKCS11String(SBUtils.jByteArrayToByteArray(Info.libraryDescription), 32);
				SlotCount = 0;
				long[] slotCountRef = {SlotCount};
				// The first call passes no buffer, only to learn the slot count. Passing false
				// asks for every slot, not only those with a token present.
				long getSlotListResult = SBPKCS11Base.c_GetSlotList(aModule.getHLib(), false, JNI.Pointer.NULL, slotCountRef);
				SlotCount = slotCountRef[0];
				SBPKCS11Base.pkcs11CheckError(aModule.getHLib(), 4, getSlotListResult);
				//retrieve slot list
				if (SlotCount > 0)
				{
					SlotListPin = JNI.Pointer.allocateNativeArray((int)SlotCount);
					try
					{
						long[] slotListCountRef = {SlotCount};
						long getSlotListResult1 = SBPKCS11Base.c_GetSlotList(aModule.getHLib(), false, SlotListPin, slotListCountRef);
						// The second call may report a different count, and the loop below uses
						// this value.
						SlotCount = slotListCountRef[0];
						SBPKCS11Base.pkcs11CheckError(aModule.getHLib(), 4, getSlotListResult1);
						pSlotList = SlotListPin.getNativeArrayAsLongs();
					}
					finally
					{
						SlotListPin.free();
					}
					//get slot description
					i1_long = 0;
					long lastSlotListIndex = SlotCount - 1;
					if (i1_long <= lastSlotListIndex)
					{
						do
						{
							//create a slot object
							SlotInfo = new TElPKCS11SlotInfo();
							// The slot joins the module before its refresh, so a failing refresh
							// leaves it in the module that the catch block frees.
							aModule.FSlotList.add_2(SlotInfo);
							//this variable is used in the slot initialization
							SlotInfo.FModule = aModule;
							SlotInfo.FSlotID = pSlotList[(int)i1_long];
							SlotInfo.FAutoRefreshSupportedAlgorithms = AutoRefreshSlotInfo;
							if (!NoImplicitSlotInfoUpdates)
								SlotInfo.refresh();
							
						}
						while (!(i1_long++ == lastSlotListIndex));
					
					}
					
				}
				
				aModule.Name = ModuleName;
				aModule.UseCount = 1;
				//add the module to the loaded modules list
				FList.add_2(aModule);
				Module = aModule;
				// The on-demand module is stored finalized, and reuse initializes it again.
				if (OnDemandMode)
					aModule.finalModule();
			}
			catch (Throwable e)
			{
				// Any failure after the module object exists frees it and rethrows the original
				// exception.
				Object[] moduleRef = {aModule};
				SBUtils.freeAndNil(moduleRef);
				aModule = (TElPKCS11Module)moduleRef[0];
				throw rethrow(e);
			}
		
		}
		finally
		{
			FRes.done();
		}
		
		return Module;
	}
	
	/**
	* Decrements the use count of the module and unloads the PKCS#11 library from memory when it is no longer used.
	*/
	public final void unloadModule(TElPKCS11Module aModule)
	{
		long HLib;
		FRes.waitToWrite();
		try
		{
			aModule.UseCount--;
			// At zero, the slots are released before C_Finalize, and the library handle is
			// unloaded last, after the module object is freed.
			if (aModule.UseCount == 0)
			{
				if (aModule.FInit)
				{
					//module was successfully initialized, finalize it now
					aModule.releaseSlots();
					SBPKCS11Base.c_Finalize(aModule.getHLib(), 0);
					aModule.FInit = false;
				
				}
				
				// The handle is read before the module is freed, because the library is unloaded
				// afterwards.
				HLib = aModule.getHLib();
				//remove it from the loaded modules list
				FList.remove(aModule);
				Object[] moduleRef = {aModule};
				SBUtils.freeAndNil(moduleRef);
				aModule = (TElPKCS11Module)moduleRef[0];
				//release the external library
				SBPKCS11Base.unloadExternalModule(HLib);
			
			}
		
		}
		finally
		{
			FRes.done();
		}
	}
	
	public static void  fpc_init_typed_consts_helper () 
	{
		;
	}


	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
