/*
 * Manages one PKCS#11 provider library, one session opened on one of its slots, and an in-memory
 * list of wrapper objects for the token objects visible in that session. open loads the module and
 * openSession opens a session, registers the consumer on that session's slot and fills the list
 * through refreshObjects. refreshObjects enumerates object handles in batches, reads each object's
 * class attribute and builds the matching wrapper subclass. FOpened, FModule, FSession and
 * FObjects are shared by every method, so open must come before openSession, and a session must
 * exist before objects are added, removed or enumerated. Values are handed to the native module
 * through JNI pins, which are freed after each call that uses them.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.JNI;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TSBLicenseType;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Tracks a single session reference; each successful openSession replaces FSession without closing
 * the earlier one.
 */
public class TElPKCS11Manager extends TObject
{
	/**
	 * Path of the provider library; setDLLName closes an open module before storing a different
	 * name.
	 */
	protected String FDLLName;
	/**
	 * Set by open and cleared by close, so it is meaningful only while FOpened is true.
	 */
	protected TElPKCS11Module FModule;
	protected boolean FOpened;
	/**
	 * Set by openSession and cleared by closeSession; addObject, refreshObjects, removeObject and
	 * handleNotification read its handle.
	 */
	protected TElPKCS11SessionInfo FSession;
	/**
	 * Handler called by doNotification; the accessors deep-copy it instead of sharing this
	 * instance.
	 */
	protected TElPKCSNotifyEvent FOnNotification = new TElPKCSNotifyEvent();
	/**
	 * Wrappers for token objects; rebuilt by refreshObjects, extended by addObject and freed by
	 * clearObjects.
	 */
	protected ArrayList FObjects = new ArrayList();
	/**
	 * Its FOwner points back to this manager; it is added to the session's slot in openSession and
	 * removed in closeSession.
	 */
	protected TElPKCS11ConsumerManager FPKCS11Consumer = new TElPKCS11ConsumerManager();
	/**
	 * Bit flags tested against pcsoUseSystemProcAddresses in open and pcsoInitTemplateForFind in
	 * refreshObjects.
	 */
	protected int FPKCS11Options;

	/**
	 * Only data objects are created; any other wrapper type falls through and false is returned.
	 * The template holds class, token flag, label, application and value, and on success the
	 * returned handle is stored, properties are loaded and the wrapper is appended to FObjects.
	 */
	public final boolean addObject(TElPKCS11ManagerObject AnObject) throws  Exception
	{
		boolean result = false;
		JNI.CK_ATTRIBUTE[] Attribs = null;
		long hObj = 0;
		byte[] sValue = new byte[0], sLabel = null, sApp = null, sAppBuf = new byte[0];
		JNI.Pointer AttribsPin, sValuePin, bTruePin, dataClassPin, sLabelPin, sAppPin;
		int lVL;
		// Used as the boolean true for CKA_TOKEN, so the new object is stored on the token rather
		// than only in the session.
		final short data = 1;
		// CKO_DATA
		final long dataClass = 0L;
		try 
		{
			if (AnObject instanceof TElPKCS11ManagerDataObject)
			{
				Attribs = new JNI.CK_ATTRIBUTE[0];
				dataClassPin = JNI.Pointer.getInstance (SBUtils.byteArrayToJByteArray (SBUtils.getByteArrayFromDWordLE ((int)dataClass)));
				// CKA_CLASS
				JNI.CK_ATTRIBUTE[][] attributes = new JNI.CK_ATTRIBUTE[][] { Attribs };
				// pkcs11AddAttribute takes the array through a one-element wrapper, so the grown
				// array must be read back from attributes[0] after every call.
				SBPKCS11Base.pkcs11AddAttribute(attributes, 0L, dataClassPin, 8);
				Attribs = attributes[0];
				bTruePin = JNI.Pointer.getInstance (SBPKCS11Manager.bBoolToArray ((byte)data));
				// CKA_TOKEN
				attributes = new JNI.CK_ATTRIBUTE[][] { Attribs };
				SBPKCS11Base.pkcs11AddAttribute(attributes, 1L, bTruePin, 1);
				Attribs = attributes[0];
				sLabel = SBUtils.bytesOfString (((TElPKCS11ManagerDataObject)AnObject).getLabel_());
				sLabelPin = JNI.Pointer.getInstance (SBUtils.byteArrayToJByteArray (sLabel));
				// CKA_LABEL
				attributes = new JNI.CK_ATTRIBUTE[][] { Attribs };
				SBPKCS11Base.pkcs11AddAttribute(attributes, 3L, sLabelPin, (sLabel != null) ? sLabel.length:0);
				Attribs = attributes[0];
				sApp = SBUtils.bytesOfString (((TElPKCS11ManagerDataObject)AnObject).getApplication());
				sAppPin = JNI.Pointer.getInstance (SBUtils.byteArrayToJByteArray (sApp));
				// CKA_APPLICATION
				attributes = new JNI.CK_ATTRIBUTE[][] { Attribs };
				SBPKCS11Base.pkcs11AddAttribute(attributes, 16L, sAppPin, (sApp != null) ? sApp.length:0);
				Attribs = attributes[0];
				// A null value gives length 0, so the object gets an empty CKA_VALUE.
				lVL = (((TElPKCS11ManagerDataObject)AnObject).getValue() != null) ? 
					((TElPKCS11ManagerDataObject)AnObject).getValue().length:0;
				byte[][] sValueRef = new byte[][] { sValue };
				// Copies the value into a fresh buffer of exactly lVL bytes; a 5-byte value yields
				// a 5-byte sValue.
				SBUtils.setLength(sValueRef, lVL);
				sValue = sValueRef[0];
				SBUtils.sbMove(((TElPKCS11ManagerDataObject)AnObject).getValue(), 0, sValue, 0, lVL);
				sValuePin = JNI.Pointer.getInstance (SBUtils.byteArrayToJByteArray (sValue));
				// CKA_VALUE
				attributes = new JNI.CK_ATTRIBUTE[][] { Attribs };
				SBPKCS11Base.pkcs11AddAttribute(attributes, 17L, sValuePin, lVL);
				Attribs = attributes[0];
				// The struct array is pinned into native memory; the finally block frees it
				// whether or not the create call succeeds.
				AttribsPin = new JNI.StructArray(Attribs).getPointer();
				try
				{
					// One-element array used as the out parameter that receives the new object
					// handle.
					long[] hObjRef = new long[] { hObj };
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 20, SBPKCS11Base.c_CreateObject(FModule.getHLib(),
													   FSession.getHandle(), AttribsPin, (Attribs != null) ? Attribs.length:0, hObjRef));
					hObj = hObjRef[0];
				}
				finally 
				{
					AttribsPin.free();
				}
				((TElPKCS11ManagerDataObject)AnObject).FHandle = hObj;
				// loadProperties reads attributes through the handle, so the handle has to be
				// assigned first.
				AnObject.loadProperties();
				FObjects.add_2(AnObject);
				// The template points into these pins, so they are freed only after C_CreateObject
				// has returned.
				dataClassPin.free();
				sLabelPin.free();
				sAppPin.free();
				sValuePin.free();
				result = true;
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] { sAppBuf });
		}
		return result;
	}
	/**
	 * Frees the wrappers from the last one backward and removes each slot after freeing it;
	 * objects on the token are not touched.
	 */
	protected final void clearObjects()
	{
		while (FObjects.getCount() > 0) 
		{
			TElPKCS11ManagerObject AnObject  = (TElPKCS11ManagerObject)FObjects.getItem(FObjects.getCount() - 1);
			Object[] AnObjectRef = new Object[] { AnObject };
			SBUtils.freeAndNil(AnObjectRef);
			FObjects.removeAt(FObjects.getCount() - 1);
		}
	}

	/**
	 * Does nothing when not opened; the session is closed first because closeSession still needs
	 * FOpened and FModule.
	 */
	public final void close()
	{
		if (FOpened) 
		{
			closeSession();
			SBPKCS11Base.ModuleList.unloadModule(FModule);
			FModule = null;
			FOpened = false;
		}
	}
	/**
	 * Throws when the module is not opened and does nothing when no session is held. The consumer
	 * is removed from the slot before the session is closed.
	 */
	public final void closeSession() 
	{
		try
		{
			if (!FOpened) 
			{
				throw new EPKCS11ManagerError("PKCS#11 storage is not opened", -1);
			}
			if (FSession != null) 
			{
				FSession.getSlot().removeConsumer(FPKCS11Consumer);
				FModule.closeSession(FSession);
				FSession = null;
			}
		}
		catch (Throwable t)
		{
			// sneakyThrow rethrows the caught throwable unchanged, checked ones included, without
			// declaring them.
			throw sneakyThrow(t);
		}
	}
	/**
	 * The handler runs only when its code is set; its return value becomes AbortOperation[0].
	 */
	protected void doNotification(TElPKCS11SessionInfo SessionInfo, long NotificationFlag, boolean[] AbortOperation)
	{
		if (FOnNotification.method.code != null) 
		{
			AbortOperation[0] = FOnNotification.invoke(this, SessionInfo, NotificationFlag);
		}
	}

	public final int getCount()
	{
		int result = 0;
		result = FObjects.getCount();
		return result;
	}

	/**
	 * Uses two calls: the first, with a null pValue and length 0, gets the length, and a nonzero
	 * result goes to pkcs11CheckError. A buffer of that length is then attached and the call
	 * repeated; for an 8-byte class attribute the result is 8 bytes. A zero length returns an
	 * empty array without the second call.
	 */
	protected final byte[] getObjectAttribute(long hSession, long hObject, long Attribute) throws EElPKCS11Error
	{
		try
		{
			byte[] result = new byte[0];
			JNI.CK_ATTRIBUTE Attribs = new JNI.CK_ATTRIBUTE();
			JNI.Pointer pAttribs, ResultPin;
			long CKRes = 0;
			// first call only queries the value length
			Attribs._type = Attribute;
			Attribs.ulValueLen = 0;
			Attribs.pValue = 0;
			pAttribs = Attribs.getPointer();
			CKRes = SBPKCS11Base.c_GetAttributeValue(FModule.getHLib(), hSession, hObject, pAttribs, 1);
			if (CKRes != 0L) 
			{
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 24, CKRes);
			}
			else
			{
				// Reads back the ulValueLen that the module wrote into the native structure.
				Attribs.deserialize(pAttribs);
				byte[][] resultRef = new byte[][] { result };
				SBUtils.setLength(resultRef, (int)Attribs.ulValueLen);
				result = resultRef[0];
				if (((result != null) ? result.length:0) > 0) 
				{
					ResultPin = JNI.Pointer.getInstance (SBUtils.byteArrayToJByteArray (result));
					Attribs.pValue = ResultPin.getValue();
					pAttribs = Attribs.getPointer();
					try 
					{
						SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 24, 
													SBPKCS11Base.c_GetAttributeValue(FModule.getHLib(), hSession, hObject, pAttribs, 1));
					}
					finally 
					{
						ResultPin.free();
					}
				}
			}
			return result;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	/**
	 * Searches for the object that has both the given class and CKA_ID, reading at most one
	 * handle. It returns 0 when nothing matches or when FindObjectsInit reports 18 or 19.
	 */
	protected final long getObjectByID(long hSession, long ObjectClass, byte[] ID) throws Exception 
	{
		long result = 0;
		JNI.CK_ATTRIBUTE[] Attribs;
		long CKRes = 0;
		JNI.Pointer ObjectClassPin, IDPin, AttribsPin, ReadBufPin;
		long[] Read = new long[] { 0 };
		long Buf = 0;
		Attribs = new JNI.CK_ATTRIBUTE[2];
		Attribs[0] = new JNI.CK_ATTRIBUTE();
		// CKA_CLASS
		Attribs[0]._type = 0L;
		Attribs[0].ulValueLen = 8;
		// The class is encoded the same way as in addObject.
		ObjectClassPin = JNI.Pointer.getInstance (SBUtils.byteArrayToJByteArray (SBUtils.getByteArrayFromDWordLE ((int)ObjectClass)));
		Attribs[0].pValue = ObjectClassPin.getValue();
		Attribs[1] = new JNI.CK_ATTRIBUTE();
		// CKA_ID
		Attribs[1]._type = 258L;
		Attribs[1].ulValueLen = (ID != null) ? ID.length:0;
		IDPin = JNI.Pointer.getInstance (SBUtils.byteArrayToJByteArray (ID));
		Attribs[1].pValue = IDPin.getValue();
		AttribsPin = new JNI.StructArray(Attribs).getPointer();
		CKRes = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), hSession, AttribsPin, 2);
		// The template is no longer needed once the search has been initialised, so its pins are
		// freed here.
		ObjectClassPin.free();
		IDPin.free();
		AttribsPin.free();
		if (CKRes != 0L) 
		{
			// CKR_ATTRIBUTE_TYPE_INVALID and CKR_ATTRIBUTE_VALUE_INVALID mean "not found"
			if ((CKRes != 18L) && (CKRes != 19L)) 
			{
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 26, CKRes);
			}
			result = 0;
		}
		else 
		{
			// A buffer, filled from Buf (0), that receives one handle; the handle is read back
			// with getInt32.
			ReadBufPin = JNI.Pointer.getInstance (SBUtils.byteArrayToJByteArray (SBUtils.getByteArrayFromDWordLE ((int)Buf)));
			try 
			{
				CKRes = SBPKCS11Base.c_FindObjects(FModule.getHLib(), hSession, ReadBufPin, 1, Read);
				Buf = SBUtils.getInt32 (SBUtils.jByteArrayToByteArray (ReadBufPin.getContent()), ReadBufPin.getSize());
			}
			finally 
			{
				ReadBufPin.free();
			}
			// Read[0] holds how many handles the module wrote; 0 means no match.
			if ((CKRes == 0L) && (Read[0] > 0)) 
			{
				result = Buf;
			}
			else
			{
				result = 0;
			}
			// FindObjectsFinal is called only in this branch, after FindObjectsInit has succeeded.
			SBPKCS11Base.c_FindObjectsFinal(FModule.getHLib(), hSession);
		}
		return result;
	}
	/**
	 * Same search as getObjectByID, with CKA_SUBJECT added, so class, ID and subject must all
	 * match.
	 */
	protected final long getObjectBySubjectID(long hSession, long ObjectClass, byte[] Subject, byte[] ID) throws  Exception 
	{
		long result = 0;
		JNI.CK_ATTRIBUTE[] Attribs;
		long CKRes = 0;
		JNI.Pointer ObjectClassPin, IDPin, SubjectPin, ResultPin, AttribsPin;
		long[] Read = new long[] { 0 };
		long Buf = 0;
		Attribs = new JNI.CK_ATTRIBUTE[3];
		Attribs[0] = new JNI.CK_ATTRIBUTE();
		// CKA_CLASS
		Attribs[0]._type = 0L;
		Attribs[0].ulValueLen = 8;
		ObjectClassPin = JNI.Pointer.getInstance (SBUtils.byteArrayToJByteArray (SBUtils.getByteArrayFromDWordLE ((int)ObjectClass)));
		Attribs[0].pValue = ObjectClassPin.getValue();
		Attribs[1] = new JNI.CK_ATTRIBUTE();
		// CKA_ID
		Attribs[1]._type = 258L;
		Attribs[1].ulValueLen = (ID != null) ? ID.length:0;
		IDPin = JNI.Pointer.getInstance (SBUtils.byteArrayToJByteArray (ID));
		Attribs[1].pValue = IDPin.getValue();
		Attribs[2] = new JNI.CK_ATTRIBUTE();
		// CKA_SUBJECT
		Attribs[2]._type = 257L;
		Attribs[2].ulValueLen = (Subject != null) ? Subject.length:0;
		SubjectPin = JNI.Pointer.getInstance (SBUtils.byteArrayToJByteArray (Subject));
		Attribs[2].pValue = SubjectPin.getValue();
		AttribsPin = new JNI.StructArray(Attribs).getPointer();
		CKRes = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), hSession, AttribsPin, 3);
		ObjectClassPin.free();
		IDPin.free();
		SubjectPin.free();
		AttribsPin.free();
		if (CKRes != 0L) 
		{
			// CKR_ATTRIBUTE_TYPE_INVALID and CKR_ATTRIBUTE_VALUE_INVALID mean "not found"
			if ((CKRes != 18L) && (CKRes != 19L)) 
			{
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 26, CKRes);
			}
			result = 0;
		}
		else 
		{
			ResultPin = JNI.Pointer.getInstance (SBUtils.byteArrayToJByteArray (SBUtils.getByteArrayFromDWordLE ((int)Buf)));
			try 
			{
				CKRes = SBPKCS11Base.c_FindObjects(FModule.getHLib(), hSession, ResultPin, 1, Read);
				Buf = SBUtils.getInt32 (SBUtils.jByteArrayToByteArray (ResultPin.getContent()), ResultPin.getSize());
			}
			finally 
			{
				ResultPin.free();
			}
			if ((CKRes == 0L) && (Read[0] > 0L)) 
			{
				result = Buf;
			}
			else
			{
				result = 0;
			}
			SBPKCS11Base.c_FindObjectsFinal(FModule.getHLib(), hSession);
		}
		return result;
	}
	protected final byte[] getObjectID(long hSession, long hObject) throws EElPKCS11Error
	{
		// CKA_ID
		return getObjectAttribute(hSession, hObject, 258L);
	}
	/**
	 * Returns the wrapper at the position it has in FObjects, the same index that indexOfObject
	 * reports.
	 */
	public final TElPKCS11ManagerObject getObject(int Index)
	{
		return (TElPKCS11ManagerObject)FObjects.getItem(Index);
	}
	/**
	 * Events for other sessions are ignored and give 0. An event of 0 is passed on as flag 1 and
	 * any other event as flag 0, so aEvent = 0 calls doNotification(FSession, 1, …). The result is
	 * 1 when the handler asks to abort.
	 */
	protected final long handleNotification(long hSession, long aEvent)
	{
		long result = 0;
		boolean[] AbortOperation = new boolean[] { false };
		if (FSession.getHandle() == hSession) 
		{
			if (aEvent >= 0 && aEvent == 0)
			{
				doNotification(FSession, 1L, AbortOperation);
			}
			else
			{
				doNotification(FSession, 0, AbortOperation);
			}
			if (AbortOperation[0]) 
			{
				result = 1;
			}
		}
		return result;
	}
	/**
	 * The license is checked on every call, even when the module is already open. A null or empty
	 * library name raises an error, and the module is loaded with system procedure addresses only
	 * when that option bit is set.
	 */
	public final void open() throws  EElLicenseError, EElUnicodeError, EElPKCS11ModuleError, EPKCS11ManagerError, IllegalAccessException, NoSuchFieldException
	{
		SBUtils.checkLicenseKey();
		if (!SBUtils.getLicense().contains(TSBLicenseType.ltPKI)) 
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (!FOpened) 
		{
			if ((FDLLName == null ? 0 : FDLLName.length()) == 0) 
			{
				throw new EPKCS11ManagerError("No PKCS#11 provider DLL has been specified");
			}
			FModule = SBPKCS11Base.ModuleList.loadModule(FDLLName, (getPKCS11Options() & SBPKCS11Base.pcsoUseSystemProcAddresses) == SBPKCS11Base.pcsoUseSystemProcAddresses, true, true);
			FOpened = true;
		}
	}
	/**
	 * Requires an opened module. When openSession returns null, FSession keeps its earlier value
	 * and no consumer is added, but refreshObjects still runs. Any exception from the refresh is
	 * swallowed, so the list may be empty or partly filled, and the returned session may be null.
	 */
	public final TElPKCS11SessionInfo openSession(int SlotIndex, boolean ReadOnly) throws  Exception 
	{
		TElPKCS11SessionInfo result = null;
		TElPKCS11SessionInfo FSessionInfo = null;
		if (!FOpened) 
		{
			throw new EPKCS11ManagerError("PKCS#11 storage is not opened", -1);
		}
		FSessionInfo = FModule.openSession(SlotIndex, ReadOnly, FPKCS11Consumer);
		if (FSessionInfo != null) 
		{
			FSession = FSessionInfo;
			FSessionInfo.getSlot().addConsumer(FPKCS11Consumer);
		}
		try 
		{
			refreshObjects();
		}
		catch (Throwable t) 
		{
		}
		result = FSessionInfo;
		return result;
	}
	/**
	 * Linear search returning the first wrapper with this handle, or -1 when there is none.
	 */
	public final int indexOfObject(long Handle)
	{
		int result = 0;
		result = -1;
		int i, lastIndex;
		i = 0;
		for (lastIndex = FObjects.getCount() - 1; i <= lastIndex; i++) 
		{
			if (((TElPKCS11ManagerObject)FObjects.getItem(i)).getHandle() == Handle) 
			{
				result = i;
				return result;
			}
		}
		return result;
	}
	/**
	 * Compares references, so only this exact wrapper instance matches; otherwise the result is
	 * -1.
	 */
	public final int indexOfObject(TElPKCS11ManagerObject AnObject)
	{
		int result = 0;
		result = -1;
		int i, lastIndex;
		i = 0;
		for (lastIndex = FObjects.getCount() - 1; i <= lastIndex; i++) 
		{
			if (FObjects.getItem(i) == AnObject) 
			{
				result = i;
				return result;
			}
		}
		return result;
	}
	/**
	 * Throws when the module is not opened, then empties the list before enumerating. Without
	 * pcsoInitTemplateForFind the search starts with a null template; with it, a one-attribute
	 * class template is built.
	 */
	public final void refreshObjects() throws  EElPKCS11Error, EElPKCS11ModuleError
	{
		try
		{
			// objects are fetched in batches of 16 handles
			long[] ReadBuf  = new long[16];
			JNI.CK_ATTRIBUTE[] Attribs;
			JNI.Pointer ReadBufPin, AttribsPin;
			long CKRes = 0;
			TElPKCS11ManagerObject FObject;
			int i, FType;
			byte[] pBuf = new byte[0];
			long[] Read = new long[] { 0 };
			if (!FOpened) 
			{
				throw new EElPKCS11ModuleError("PKCS#11 storage is not opened", -1);
			}
			try 
			{
				clearObjects();
				if ((getPKCS11Options() & SBPKCS11Base.pcsoInitTemplateForFind) != SBPKCS11Base.pcsoInitTemplateForFind) 
				{
					CKRes = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), FSession.getHandle(), JNI.Pointer.NULL, 0);
				}
				else 
				{
					Attribs = new JNI.CK_ATTRIBUTE[1];
					Attribs[0] = new JNI.CK_ATTRIBUTE();
					// CKA_CLASS
					Attribs[0]._type = 0L;
					Attribs[0].ulValueLen = 0;
					Attribs[0].pValue = 0;
					AttribsPin = new JNI.StructArray(Attribs).getPointer();
					CKRes = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), FSession.getHandle(), AttribsPin, 0);
					AttribsPin.free();
				}
				if (CKRes != 0L) 
				{
					// CKR_ATTRIBUTE_TYPE_INVALID and CKR_ATTRIBUTE_VALUE_INVALID mean "nothing found"
					if ((CKRes != 18L) && (CKRes != 19L)) 
					{
						SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 26, CKRes);
					}
				}
				else 
				{
					// Each FindObjects call fills up to 16 handles, and the loop goes on only
					// while a full batch comes back. With 20 objects the batches are 16 and 4;
					// with 32 they are 16, 16 and then an empty call that breaks.
					do 
					{
						ReadBufPin = JNI.Pointer.getInstance(ReadBuf);
						CKRes = SBPKCS11Base.c_FindObjects(FModule.getHLib(), FSession.getHandle(), ReadBufPin, 
							16L, Read);
						ReadBufPin.free();
						if ((CKRes != 0L) || (Read[0] == 0)) 
						{
							break;
						}
						for (i = 0; i <= (int)(Read[0] - 1L); i++) 
						{
							// CKA_CLASS
							pBuf = getObjectAttribute(FSession.getHandle(), ReadBuf[i], 0L);
							// Any class attribute whose length is not 8 bytes falls back to the
							// generic wrapper.
							if ((pBuf != null ? pBuf.length:0) != 8) 
							{
								FObject = new TElPKCS11ManagerObject(this);
							}
							else 
							{
								// object class, little-endian
								FType = (pBuf[0] & 0xff) | (pBuf[1] & 0xff) << 8 | (pBuf[2] & 0xff) << 16 | (pBuf[3] & 0xff) << 24;
								// FType is built from the low four bytes only, read
								// least-significant first.
								switch (FType) 
								{
									case 0: // CKO_DATA
										FObject = new TElPKCS11ManagerDataObject(this);
										break;
									case 1: // CKO_CERTIFICATE
										FObject = new TElPKCS11ManagerCertificateObject(this);
										break;
									case 2: // CKO_PUBLIC_KEY
										FObject = new TElPKCS11ManagerPublicKeyObject(this);
										break;
									case 3: // CKO_PRIVATE_KEY
										FObject = new TElPKCS11ManagerPrivateKeyObject(this);
										break;
									case 4: // CKO_SECRET_KEY
										FObject = new TElPKCS11ManagerSecretKeyObject(this);
										break;
									default:
										FObject = new TElPKCS11ManagerObject(this);
										break;
								}
							}
							// The handle must be set before loadProperties reads the object's
							// attributes.
							FObject.FHandle = ReadBuf[i];
							FObject.loadProperties();
							FObjects.add_2(FObject);
						}
					}
					while (Read[0] >= 16L);
					// Ends the search; this runs only after FindObjectsInit succeeded.
					SBPKCS11Base.c_FindObjectsFinal(FModule.getHLib(), FSession.getHandle());
				}
			}
			finally 
			{
				SBUtils.releaseArray(new byte[][] { pBuf });
			}
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	/**
	 * Destroys the object on the token with C_DestroyObject; FObjects is not changed, so
	 * refreshObjects is needed to bring the list back in line.
	 */
	public final void removeObject(long Handle)
	{
		SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 22, 
			SBPKCS11Base.c_DestroyObject(FModule.getHLib(), FSession.getHandle(), Handle));
	}
	/**
	 * A null wrapper, or one with handle 0, is ignored.
	 */
	public final void removeObject(TElPKCS11ManagerObject AnObject)
	{
		if (AnObject != null && AnObject.getHandle() != 0) 
		{
			removeObject(AnObject.getHandle());
		}
	}
	/**
	 * Checks that the module is opened and that the index is within 0..count-1, then destroys by
	 * handle; the wrapper stays in the list.
	 */
	public final void removeObjectAt(int Index) throws EPKCS11ManagerError
	{
		if (!FOpened) 
		{
			throw new EPKCS11ManagerError("PKCS#11 storage is not opened", -1);
		}
		if (Index < 0 || FObjects.getCount() - 1 < Index) 
		{
			throw new EPKCS11ManagerError("Index out of bounds", -1);
		}
		removeObject(((TElPKCS11ManagerObject)FObjects.getItem(Index)).getHandle());
	}
	/**
	 * When the name differs, an open module is closed before the new name is stored; open must be
	 * called again afterwards.
	 */
	public final void setDLLName(String Value)
	{
		if (system.fpc_unicodestr_compare_equal(FDLLName, Value) != 0) 
		{
			if (FOpened) 
			{
				close();
			}
			FDLLName = Value;
		}
	}

	public TElPKCS11Manager()
	{
		this(null);
	}

	/**
	 * Links the consumer back to this manager so its callbacks reach it; options start at 0, so
	 * neither option flag is set.
	 */
	public TElPKCS11Manager(TObject Owner)
	{
		super ();
	    FPKCS11Consumer.FOwner = this;
	    FPKCS11Options = 0;
	}
	/**
	 * Closes the session and module first, then frees the consumer and the object list.
	 */
	@Override
	public void Destroy()
	{
		close();
		Object[] consumerRef = new Object[] { FPKCS11Consumer };
		SBUtils.freeAndNil(consumerRef);
		FPKCS11Consumer = (TElPKCS11ConsumerManager)consumerRef[0];
		Object[] objectsRef = new Object[] { FObjects };
		SBUtils.freeAndNil(objectsRef);
		FObjects = (ArrayList)objectsRef[0];
		super.Destroy();
	}
	public String getDLLName()
	{
		return FDLLName;
	}
	public TElPKCS11Module getModule()
	{
		return FModule;
	}
	/**
	 * Returns a copy, so changing it does not affect the stored handler.
	 */
	public TElPKCSNotifyEvent getOnNotification() 
	{
		TElPKCSNotifyEvent result = new TElPKCSNotifyEvent();
		FOnNotification.fpcDeepCopy(result);
		return result;
	}
	/**
	 * Copies the given handler into the stored instance instead of keeping the reference.
	 */
	public void setOnNotification(TElPKCSNotifyEvent __fpc_newval__) 
	{
		__fpc_newval__.fpcDeepCopy(FOnNotification);
	}
	public int getPKCS11Options() 
	{
		return FPKCS11Options;
	}
	public void setPKCS11Options(int __fpc_newval__) 
	{
		FPKCS11Options = __fpc_newval__;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	/**
	 * Called from the static initialiser; its body is empty.
	 */
	public static void fpc_init_typed_consts_helper()
	{

	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
