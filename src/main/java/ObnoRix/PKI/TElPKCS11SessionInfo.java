/*
 * Manages one PKCS#11 session on a slot. It opens, logs in to and closes the native session
 * through SBPKCS11Base calls, and it keeps a list of wrapper objects for the token objects that
 * the session finds or creates. In on-demand mode, login, logout, PIN changes and object searches
 * wrap their native work in acquireSession and releaseSession. These two methods keep a reference
 * count: the first acquire opens the session, initialising the module if needed, and replays a
 * stored login, and the last release closes it. Login state is shared with the slot through a
 * counter, so C_Login and C_Logout run only for the first and last logged-in session on that slot,
 * and after either call every slot consumer is told to rescan. Each wrapper's subclass is picked
 * from the class attribute read off the token, and updateObjectList rebinds the existing wrappers
 * to the handles that a new search returns.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.JNI;
import ObnoRix.Base.SBCryptoProv;
import ObnoRix.Base.SBCryptoProvUtils;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElSharedResource;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS11SessionInfo extends TObject
{
  /**
   * Token model and slot manufacturer strings that updateTokenInfo compares against the slot's
   * reported values; the static initializer sets them through fpc_init_typed_consts_helper.
   */
  static String CERTGATE_MICROSD_TOKEN_MODEL_ID;
  static String KOBIL_MIDENTITY_XL_SLOT_MAN_ID;
  static String KOBIL_MIDENTITY_XL_TOKEN_MODEL_ID;
  static String ALADDIN_ETOKEN_MODEL_ID;
  protected TElPKCS11Consumer FConsumer;
  /**
   * Native session handle passed to every SBPKCS11Base call; in the persistent (non on-demand)
   * path of close, 0 means there is no session to close.
   */
  protected long FHandle;
  /**
   * Kept only in on-demand mode, so that acquireSession can log a freshly opened session back in;
   * logout resets it to an empty string.
   */
  protected String FLastPIN;
  protected TElPKCS11Module FModule;
  protected long FOpenFlags;
  protected TElPKCS11SlotInfo FSlot;
  /**
   * User type from the last on-demand login; acquireSession uses it again in the login replay.
   */
  protected long FUserType;
  /**
   * Five per-token flags that updateTokenInfo resets and sets; getTokenProp exposes them, and
   * index 4 decides whether addObject sends the Modifiable attribute.
   */
  protected boolean[] FTokenProps = new boolean[5];
  protected TElCustomCryptoProvider FCryptoProvider = null;
  /**
   * Write lock that clearObjectInstances holds while it frees the wrappers in FObjectList.
   */
  protected TElSharedResource FSharedResource = new TElSharedResource();
  protected TSBPKCS11TokenAccessMode FTokenAccessMode = TSBPKCS11TokenAccessMode.tamCompatible;
  protected ArrayList FObjectList = new ArrayList();
  /**
   * When true, the native session exists only between acquireSession and the matching
   * releaseSession, and FHandle is valid only in that window.
   */
  protected boolean FOnDemandMode = false;
  protected boolean FOpened = false;
  protected boolean FLoggedIn = false;
  /**
   * Number of outstanding acquireSession calls; 0 means no on-demand session is open.
   */
  protected int FAcquiredCount = 0;
  /**
   * Chooses whether c_OpenSession is given this object and PKCS11NotifyCallbackEvent as the
   * notification target, or null for both.
   */
  protected boolean FRequestNotifications = true;

  protected final void updateTokenInfo()
  {
    int i = 0;

    // The index starts at -1, so the do-while body clears indexes 0 through 4, matching the
    // array's five entries.
    i--;
    do
    {
      i++;
      FTokenProps[i] = false;
    }
    while (i < 4);

    if (SBUtils.compareStr(FSlot.getTokenModel(), CERTGATE_MICROSD_TOKEN_MODEL_ID) == 0)
      FTokenProps[0] = true;
    // Flag 0 is set only when both the slot manufacturer and the token model match; either one
    // alone is not enough.
    if ((SBUtils.compareStr(FSlot.getSlotManufacturerID(), KOBIL_MIDENTITY_XL_SLOT_MAN_ID) == 0) && 
      (SBUtils.compareStr(FSlot.getTokenModel(), KOBIL_MIDENTITY_XL_TOKEN_MODEL_ID) == 0))
      FTokenProps[0] = true;
    // Flags 1 to 4 are set together when stringIndexOf finds the model substring at a position of
    // 1 or higher.
    if (SBStrUtils.stringIndexOf(getSlot().getTokenModel(), ALADDIN_ETOKEN_MODEL_ID) >= 1)
    {
      FTokenProps[1] = true;
      FTokenProps[2] = true;
      FTokenProps[3] = true;
      FTokenProps[4] = true;
    }
  }

  public final boolean close()
  {
    boolean result = false;

    // In on-demand mode the native session belongs to acquireSession and releaseSession, so close
    // only forgets the handle and leaves FAcquiredCount as it is.
    if (!FOnDemandMode)
    {
      if (getHandle() == 0L)
      {
        result = false;
        return result;
      }
      // Errors from C_CloseSession are swallowed, so the handle is always cleared and true is
      // returned once a nonzero handle was present.
      try
      {
        SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 13, SBPKCS11Base.c_CloseSession(FSlot.FModule.getHLib(), FHandle));
      }
      catch (Throwable ignored)
      {
      }

      FHandle = 0L;
      result = true;
    }
    else
    {
      FHandle = 0L;
      result = true;
    }
    return result;
  }

  public final void login(long UserType, String PIN)
    throws Exception
  {
    JNI.Pointer pPin = null;
    int pPinLength = 0;

    // An on-demand login stores the PIN and user type before the native call, so that later
    // acquireSession calls can replay them on a new session.
    if (FOnDemandMode)
    {
      if (FLoggedIn)
        throw new EElPKCS11Error("Already logged in");
      acquireSession();
      FLastPIN = PIN;
      FUserType = UserType;
    }
    try
    {
      // The counter is shared by every session on the slot, so only the first login actually calls
      // C_Login. Later logins just increment the counter and mark this session as logged in.
      if (FSlot.FLoggedIn == 0)
      {
        // A slot that needs no PIN and an empty or null PIN give a NULL pointer with length 0;
        // otherwise the PIN is passed as a native buffer.
        if ((!FSlot.pinNeeded()) && ((PIN == null ? 0 : PIN.length()) <= 0))
        {
          pPin = JNI.Pointer.NULL;
          pPinLength = 0;
        }
        else
        {
          // The PIN is sent as UTF-8 bytes, and its length is the byte count, not the character
          // count: a four-digit PIN gives 4.
          byte[] aPin = SBStrUtils.strToUTF8(PIN);

          pPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(aPin));

          if (aPin != null) pPinLength = aPin.length;
          else
            pPinLength = 0;
        }

        int R = (int) SBPKCS11Base.c_Login(FSlot.FModule.getHLib(), FHandle, UserType, pPin, pPinLength);
        // Return codes 0 and 256 both count as success here; any other code goes to
        // pkcs11CheckError, which raises the error.
        if ((R != 0) && (R != 256))
          SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 18, R);
        JNI.CK_SESSION_INFO RSessionInfo = new JNI.CK_SESSION_INFO();

        JNI.Pointer PSessionInfo = JNI.Pointer.getInstance(RSessionInfo.getSize());
        try
        {
          SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 15, SBPKCS11Base.c_GetSessionInfo(FSlot.FModule.getHLib(), FHandle, PSessionInfo));
          RSessionInfo.deserialize(PSessionInfo);
        }
        finally
        {
          PSessionInfo.free();
        }

        // Consumers are visited in index order from 0, and each one rescans its contents through
        // this session after the login.
        int i = FSlot.FConsumers.getCount() - 1;
        int i1 = 0;
        if (i >= i1)
        {
          i1--;
          do
          {
            i1++;

            ((TElPKCS11Consumer)FSlot.FConsumers.getItem(i1)).rescanContents(this);
          }
          while (i > i1);
        }
      }

      // The slot counter is incremented whether or not C_Login was called, which keeps it balanced
      // with the decrement in logout.
      FSlot.FLoggedIn += 1;
      FLoggedIn = true;
    }
    finally
    {
      // The native PIN buffer is freed only when one was allocated. The on-demand release undoes
      // the acquire above, even when the login threw.
      if (pPinLength > 0)
        pPin.free();
      if (FOnDemandMode)
        releaseSession();
    }
  }

  public final void initPIN(String Pin) throws EElCertStorageError, EElCryptoProviderError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    JNI.Pointer pPin = null;
    int pPinLength = 0;
    if (FOnDemandMode)
      acquireSession();
    try
    {
      // A null or empty PIN is passed as a NULL pointer with length 0. Otherwise the length is the
      // string's character count, not a UTF-8 byte count.
      if ((Pin == null ? 0 : Pin.length()) <= 0)
      {
        pPin = JNI.Pointer.NULL;
        pPinLength = 0;
      }
      else
      {
        pPin = JNI.Pointer.getInstance(Pin, false);
        if (Pin == null) pPinLength = 0;
        else {
          pPinLength = Pin.length();
        }
      }

      // Sets the user PIN through the session's C_InitPIN; the session handle must belong to a
      // session on which the module accepts that call.
      SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 10, SBPKCS11Base.c_InitPIN(FSlot.FModule.getHLib(), FHandle, pPin, pPinLength));
    }
    finally
    {
      if (pPinLength > 0)
        pPin.free();
      if (FOnDemandMode)
        releaseSession();
    }
  }

  public final void setPIN(String OldPin, String NewPin)
    throws EElCertStorageError, EElCryptoProviderError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    JNI.Pointer pOldPin = null;
    JNI.Pointer pNewPin = null;

    int pOldPinLength = 0;
    int pNewPinLength = 0;

    if (FOnDemandMode)
      acquireSession();
    try
    {
      // Each PIN is converted on its own, so either one can be sent as NULL with length 0 while
      // the other is sent as a buffer.
      if ((OldPin == null ? 0 : OldPin.length()) <= 0)
      {
        pOldPin = JNI.Pointer.NULL;
        pOldPinLength = 0;
      }
      else
      {
        pOldPin = JNI.Pointer.getInstance(OldPin, false);
        if (OldPin == null) pOldPinLength = 0;
        else {
          pOldPinLength = OldPin.length();
        }
      }

      if ((NewPin == null ? 0 : NewPin.length()) <= 0)
      {
        pNewPin = JNI.Pointer.NULL;
        pNewPinLength = 0;
      }
      else
      {
        pNewPin = JNI.Pointer.getInstance(NewPin, false);
        if (NewPin == null) pNewPinLength = 0;
        else pNewPinLength = NewPin.length();

      }

      SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 11, SBPKCS11Base.c_SetPIN(FSlot.FModule.getHLib(), FHandle, pOldPin, pOldPinLength, pNewPin, pNewPinLength));
    }
    finally
    {
      // Each buffer is freed only when its length is positive, which is exactly when getInstance
      // allocated it.
      if (pOldPinLength > 0)
        pOldPin.free();
      if (pNewPinLength > 0)
        pNewPin.free();
      if (FOnDemandMode)
        releaseSession();
    }
  }

  public final void logout() throws EElCertStorageError, EElCryptoProviderError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    // An on-demand logout requires a prior login and clears the stored PIN, so that later
    // acquireSession calls stop replaying it.
    if (FOnDemandMode)
    {
      if (!FLoggedIn)
        throw new EElPKCS11Error("Not logged in");
      acquireSession();
      FLastPIN = "";
    }

    try
    {
      // The slot counter is decremented and C_Logout runs only when it reaches 0. With two
      // sessions logged in, the first logout takes it from 2 to 1 and leaves the token logged in.
      if (FSlot.FLoggedIn > 0)
      {
        FSlot.FLoggedIn -= 1;
        if (FSlot.FLoggedIn == 0)
        {
          SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 19, SBPKCS11Base.c_Logout(FSlot.FModule.getHLib(), FHandle));

          int i = FSlot.FConsumers.getCount() - 1;
          int i1 = 0;
          if (i >= i1)
          {
            i1--;
            do
            {
              i1++;

              ((TElPKCS11Consumer)FSlot.FConsumers.getItem(i1)).rescanContents(this);
            }
            while (i > i1);
          }

        }

      }

      // The session's own flag is cleared even when the slot counter was already 0 and nothing was
      // sent to the module.
      FLoggedIn = false;
    }
    finally
    {
      if (FOnDemandMode)
        releaseSession();
    }
  }

  public final void acquireSession() throws EElCertStorageError, EElCryptoProviderError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {

    try
    {
      // Outside on-demand mode this method does nothing, because the session is assumed to be open
      // already.
      if (FOnDemandMode)
      {
        // Only the first acquire opens a native session; nested acquires just increment the count
        // at the else branch below.
        if (FAcquiredCount <= 0)
        {
          // The module is initialised lazily here; releaseSession finalises it again when the last
          // reference is dropped.
          if (!FModule.FInit)
          {
            FModule.initModule();
          }
          try
          {
            // lets the catch below compile; pkcs11CheckError raises this error undeclared
            if (false)
              throw (EElPKCS11ModuleError) null;
            if (FRequestNotifications)
            {
              long[] ls1 = { FHandle };
              // The one-element array carries the handle that c_OpenSession writes, and FHandle
              // takes it before the result code is checked.
              long CKRes = SBPKCS11Base.c_OpenSession(FModule.getHLib(), FSlot.FSlotID, FOpenFlags, this, SBPKCS11Base.PKCS11NotifyCallbackEvent, ls1);
              FHandle = ls1[0];
              SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 12, CKRes);
            }
            else
            {
              long[] ls1 = { FHandle };
              long CKRes = SBPKCS11Base.c_OpenSession(FModule.getHLib(), FSlot.FSlotID, FOpenFlags, null, null, ls1);
              FHandle = ls1[0];
              SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 12, CKRes);
            }
          }
          catch (EElPKCS11ModuleError e)
          {
            // Error code 226 from the open marks the slot read-only before the error is passed on;
            // every other error is passed on unchanged.
            if (e.getErrorCode() == 226)
              FSlot.FReadOnly = true;
            throw e;
          }
          JNI.CK_SESSION_INFO RSessionInfo = new JNI.CK_SESSION_INFO();

          JNI.Pointer PSessionInfo = JNI.Pointer.getInstance(RSessionInfo.getSize());
          try
          {
            SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 15, SBPKCS11Base.c_GetSessionInfo(FModule.getHLib(), FHandle, PSessionInfo));

            RSessionInfo.deserialize(PSessionInfo);
          }
          finally
          {
            PSessionInfo.free();
          }

          // Set before the login replay, so the releaseSession that a failed replay makes closes
          // the session again.
          FAcquiredCount = 1;

          // Passes the new session handle to the crypto provider as an 8-byte buffer, so that its
          // operations use this session.
          FCryptoProvider.setProviderProp(TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_SESSION_HANDLE), SBCryptoProvUtils.getBufferFromInt64(FHandle));

          // Replays the stored login when the session was logged in before its last release, using
          // FLastPIN and FUserType from login.
          if (FLoggedIn)
          {
            JNI.Pointer pPin = null;
            int pPinLength = 0;
            if ((!FSlot.pinNeeded()) && ((FLastPIN == null ? 0 : FLastPIN.length()) <= 0))
            {
              pPin = JNI.Pointer.NULL;
              pPinLength = 0;
            }
            else
            {
              // The replayed PIN length is the character count of FLastPIN, whereas login sends
              // the UTF-8 byte count.
              pPin = JNI.Pointer.getInstance(FLastPIN, false);
              if (FLastPIN == null) pPinLength = 0;
              else {
                pPinLength = FLastPIN.length();
              }
            }

            try
            {
              SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 18, SBPKCS11Base.c_Login(FSlot.FModule.getHLib(), FHandle, FUserType, pPin, pPinLength));
            }
            catch (Throwable e)
            {
              // A failed replay releases the session; because the count is already 1, the session
              // is closed and the module finalised before the error is passed on.
              releaseSession();
              throw e;
            }
            finally
            {
              if (pPinLength > 0)
                pPin.free();
            }
            RSessionInfo = new JNI.CK_SESSION_INFO();

            PSessionInfo = JNI.Pointer.getInstance(RSessionInfo.getSize());
            try
            {
              SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 15, SBPKCS11Base.c_GetSessionInfo(FSlot.FModule.getHLib(), FHandle, PSessionInfo));
              RSessionInfo.deserialize(PSessionInfo);
            }
            finally
            {
              PSessionInfo.free();
            }

            // After a replayed login, consumers are asked to updateContents, rather than to rescan
            // as after an explicit login.
            int i = FSlot.FConsumers.getCount() - 1;
            int i1 = 0;
            if (i >= i1)
            {
              i1--;
              do
              {
                i1++;

                ((TElPKCS11Consumer)FSlot.FConsumers.getItem(i1)).updateContents(this);
              }
              while (i > i1);
            }

          }

        }
        else
        {
          FAcquiredCount += 1;
        }
      }
    }
    catch (Throwable localThrowable1)
    {
      // Any throwable, checked or not, leaves the method unchanged through rethrow.
      throw rethrow(localThrowable1);
    }
  }

  public final void releaseSession()
  {
    if (FOnDemandMode)
    {
      // At a count of 1 or less the session is closed, errors are ignored and the count goes to 0,
      // so a call at count 0 also takes the closing path. FHandle keeps its old value.
      if (FAcquiredCount <= 1)
      {
        try
        {
          SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 13, SBPKCS11Base.c_CloseSession(FSlot.FModule.getHLib(), FHandle));
        }
        catch (Throwable ignored)
        {
        }
        // The module is finalised only if it is still initialised, which mirrors the lazy
        // initModule in acquireSession.
        if (FModule.FInit) FModule.finalModule();
        FAcquiredCount = 0;
      }
      else
      {
        FAcquiredCount -= 1;
      }
    }
  }

  public final TElPKCS11Object getObject(int Index)
  {
    TElPKCS11Object result = (TElPKCS11Object)FObjectList.getItem(Index);
    return result;
  }

  public final int getObjectCount()
  {
    return FObjectList.getCount();
  }

  /**
   * Frees every wrapper and empties the list while holding the write lock. Unlike removeObject, it
   * never destroys the objects on the token.
   */
  public final void clearObjectInstances()
  {
    FSharedResource.waitToWrite();
    try
    {
      int i = FObjectList.getCount() - 1;
      int i1 = 0;
      if (i >= i1)
      {
        i1--;
        do
        {
          i1++;

          ((TElPKCS11Object)FObjectList.getItem(i1)).Free();
        }
        while (i > i1);
      }

      FObjectList.clear();
    }
    finally
    {
      FSharedResource.done();
    }
  }

  protected final int addObjectToList(long Handle)
    throws EElUnicodeError
  {
    long Cls = 0L;
    // Reads attribute 0 of the object as raw bytes; the value selects the wrapper subclass below.
    byte[] AttrValue = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FHandle, Handle, 0L, SBUtils.emptyArray());
    // A 4-byte value is read as little-endian: bytes 03 00 00 00 give class 3, which is wrapped as
    // TElPKCS11PrivateKeyObject. Any other length takes the 8-byte branch, and the result is
    // masked to 32 bits.
    if ((AttrValue != null ? AttrValue.length : 0) != 4)
    {
      Cls = ((AttrValue[1] & 0xFF & 0xFF) << 8 | AttrValue[0] & 0xFF & 0xFF | (AttrValue[2] & 0xFF & 0xFF) << 16 | (AttrValue[3] & 0xFF & 0xFF) << 24 | AttrValue[4] & 0xFF & 0xFF | (AttrValue[5] & 0xFF & 0xFF) << 40 | (AttrValue[6] & 0xFF & 0xFF) << 48 | (AttrValue[7] & 0xFF & 0xFF) << 56) & 0xFFFFFFFFL;
    }
    else Cls = ((AttrValue[1] & 0xFF & 0xFF) << 8 | AttrValue[0] & 0xFF & 0xFF | (AttrValue[2] & 0xFF & 0xFF) << 16 | (AttrValue[3] & 0xFF & 0xFF) << 24) & 0xFFFFFFFFL;

    TElPKCS11Object Obj;
    // Class values outside 0 to 5 fall back to the generic TElPKCS11Object wrapper.
    if ((Cls < 0L) || (Cls > 5L))
      Obj = new TElPKCS11Object(FModule, this, getSlot(), Handle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
    else {
      switch ((int) Cls)
      {
      case 0:
        Obj = new TElPKCS11DataObject(FModule, this, getSlot(), Handle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
        break;
      case 1:
        // For class 1, attribute 128 picks the certificate subclass: 0 gives X.509, 1 gives
        // attribute certificate, 2 gives WTLS, and any other value gives the generic certificate
        // wrapper.
        long CT = TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FHandle, Handle, 128L, 0L);
        if ((CT < 0L) || (CT > 2L))
          Obj = new TElPKCS11CertificateObject(FModule, this, getSlot(), Handle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
        else {
          switch ((int) CT)
          {
          case 0:
            Obj = new TElPKCS11X509CertificateObject(FModule, this, getSlot(), Handle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
            break;
          case 1:
            Obj = new TElPKCS11X509AttributeCertificateObject(FModule, this, getSlot(), Handle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
            break;
          case 2:
            Obj = new TElPKCS11WTLSCertificateObject(FModule, this, getSlot(), Handle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
            break;
          default:
            Obj = new TElPKCS11CertificateObject(FModule, this, getSlot(), Handle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
          }
        }break;
      case 2:
        Obj = new TElPKCS11PublicKeyObject(FModule, this, getSlot(), Handle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
        break;
      case 3:
        Obj = new TElPKCS11PrivateKeyObject(FModule, this, getSlot(), Handle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
        break;
      case 4:
        Obj = new TElPKCS11SecretKeyObject(FModule, this, getSlot(), Handle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
        break;
      case 5:
        Obj = new TElPKCS11Object(FModule, this, getSlot(), Handle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
        break;
        default: Obj = new TElPKCS11Object(FModule, this, getSlot(), Handle, FTokenAccessMode.fpcOrdinal() == 0, getSuitableCryptoProvider());
      }
    }

    // The class is stored on the wrapper so that updateObjectList can later check that the object
    // at the same position still has this class.
    Obj.FObjectClass = Cls;
    Obj.load();

    // In on-demand mode the properties are read now, while the caller's session is still acquired.
    if (FOnDemandMode)
    {
      Obj.readProperties();
    }
    // Returns the index of the new wrapper in FObjectList.
    return FObjectList.add_2(Obj);
  }

  public final void refreshObjectList()
    throws EElCertStorageError, EElCryptoProviderError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {

    try
    {
      // Read is the count of handles returned by the last c_FindObjects call, which is at most 16.
      long Read = 0L;
      JNI.Pointer ReadBufPin = null;
      long[] ReadBuf = null;
      if (FOnDemandMode)
        acquireSession();
      try
      {
        // A NULL template with 0 attributes asks the module for every object that the session can
        // see. Wrappers already in the list are kept, and the objects found are appended.
        long CKRes = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), getHandle(), JNI.Pointer.NULL, 0L);

        if (CKRes != 0L)
        {
          // return codes 18 and 19 leave the list unchanged without an error
          if ((CKRes != 18L) && (CKRes != 19L))
            SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 26, CKRes);
        }
        else
        {
          // Fetches handles in batches of 16. With 40 objects the batches are 16, 16 and 8, and
          // the short third batch ends the loop. With exactly 32, a third call returns 0 and ends
          // it.
          while (true)
          {
            ReadBufPin = JNI.Pointer.allocateNativeArray(16);
            try
            {
              long[] ls1 = { Read };
              CKRes = SBPKCS11Base.c_FindObjects(FModule.getHLib(), getHandle(), ReadBufPin, 16L, ls1);
              Read = ls1[0];
              ReadBuf = ReadBufPin.getNativeArrayAsLongs();
            }
            finally {
              ReadBufPin.free();
            }
            int i;
            // A nonzero code from c_FindObjects ends the loop without raising an error, and the
            // handles already added stay in the list.
            if ((CKRes == 0L) && (Read != 0L))
            {
              i = (int)(Read - 1L);
              int i1 = 0;
              if (i >= i1)
              {
                i1--;
                do
                {
                  i1++;

                  long ObjHandle = ReadBuf[i1];

                  addObjectToList(ObjHandle);
                }
                while (i > i1);
              }

              // a full buffer means more objects may follow
              if (Read >= 16L)
                continue;
            }
            break;
          }

          // The find operation is finished on both ways out of the loop; its return code is not
          // checked.
          SBPKCS11Base.c_FindObjectsFinal(FModule.getHLib(), getHandle());
        }
      }
      finally
      {
        if (FOnDemandMode)
          releaseSession();
      }
    }
    catch (Throwable localThrowable1)
    {
      throw rethrow(localThrowable1);
    }
  }

  /**
   * Rebinds the existing wrappers, position by position, to the handles of a new search. This
   * relies on the token returning the objects in the same order as the list holds them.
   */
  public final void updateObjectList()
    throws EElCertStorageError, EElCryptoProviderError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    long[] Handles = new long[0]; try {
      long Read = 0L;
      JNI.Pointer ReadBufPin = null;
      long[] ReadBuf = null;

      long[][] ls1 = new long[1][]; system.fpc_initialize_array_dynarr(ls1, 0);
      ls1[0] = Handles;
      // Starts from an empty handle array; each batch below extends it.
      SBUtils.setLength(ls1, 0);Handles = ls1[0];

      if (FOnDemandMode)
        acquireSession();
      try
      {
        long CKRes = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), getHandle(), JNI.Pointer.NULL, 0L);

        if (CKRes != 0L)
        {
          // return codes 18 and 19 are treated as an empty search result
          if ((CKRes != 18L) && (CKRes != 19L))
            SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 26, CKRes);
        }
        else
        {
          while (true)
          {
            ReadBufPin = JNI.Pointer.allocateNativeArray(16);
            try
            {
              long[] ls11 = { Read };
              CKRes = SBPKCS11Base.c_FindObjects(FModule.getHLib(), getHandle(), ReadBufPin, 16L, ls11);
              Read = ls11[0];
              ReadBuf = ReadBufPin.getNativeArrayAsLongs();
            }
            finally {
              ReadBufPin.free();
            }
            int Offset;
            if ((CKRes == 0L) && (Read != 0L))
            {
              // Offset is the number of handles collected so far. With 16 already held and a batch
              // of 5, the array grows to 21 and slots 16 to 20 receive the new batch.
              if (Handles != null) Offset = Handles.length;
              else {
                Offset = 0;
              }
              long[][] ls11 = new long[1][]; system.fpc_initialize_array_dynarr(ls11, 0);
              ls11[0] = Handles;
              SBUtils.setLength(ls11, (int)Read + Offset);
              Handles = ls11[0];

              int i = (int)(Read - 1L);
              int i1 = 0;
              if (i >= i1)
              {
                i1--;
                do
                {
                  i1++;

                  Handles[(Offset + i1)] = ReadBuf[i1];
                }
                while (i > i1);
              }

              // a full buffer means more objects may follow
              if (Read >= 16L)
                continue;
            }
            break;
          }

          SBPKCS11Base.c_FindObjectsFinal(FModule.getHLib(), getHandle());
        }

        // A count that differs from the list's count means objects were added or removed
        // elsewhere, so the update is refused before any wrapper changes.
        if ((Handles != null ? Handles.length : 0) != FObjectList.getCount())
          throw new EElPKCS11Error("Update failed (one or more objects have been modified outside the application)");

        int i = FObjectList.getCount() - 1;
        int i1 = 0;
        if (i >= i1)
        {
          i1--;
          do
          {
            i1++;
            long Cls = 0L;
            byte[] AttrValue = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FHandle, Handles[i1], 0L, SBUtils.emptyArray());
            if ((AttrValue != null ? AttrValue.length : 0) != 4)
            {
              Cls = ((AttrValue[1] & 0xFF & 0xFF) << 8 | AttrValue[0] & 0xFF & 0xFF | (AttrValue[2] & 0xFF & 0xFF) << 16 | (AttrValue[3] & 0xFF & 0xFF) << 24 | AttrValue[4] & 0xFF & 0xFF | (AttrValue[5] & 0xFF & 0xFF) << 40 | (AttrValue[6] & 0xFF & 0xFF) << 48 | (AttrValue[7] & 0xFF & 0xFF) << 56) & 0xFFFFFFFFL;
            }
            else Cls = ((AttrValue[1] & 0xFF & 0xFF) << 8 | AttrValue[0] & 0xFF & 0xFF | (AttrValue[2] & 0xFF & 0xFF) << 16 | (AttrValue[3] & 0xFF & 0xFF) << 24) & 0xFFFFFFFFL;

            // Each wrapper's stored class must match the class read for the handle at the same
            // position. On a mismatch the loop stops, and the wrappers before it already carry
            // their new handles.
            if (((TElPKCS11Object)FObjectList.getItem(i1)).FObjectClass != Cls)
              throw new EElPKCS11Error("Update failed (one or more objects have been modified outside the application)");
            ((TElPKCS11Object)FObjectList.getItem(i1)).FHandle = Handles[i1];

            if (FOnDemandMode)
              ((TElPKCS11Object)FObjectList.getItem(i1)).readProperties();
          }
          while (i > i1);
        }

      }
      finally
      {
        if (FOnDemandMode)
          releaseSession();
      }
    }
    catch (Throwable localThrowable1)
    {
      throw rethrow(localThrowable1);
    }
  }

  /**
   * Creates a new object on the token from a copy of the caller's attributes, so the caller's list
   * is never modified, and appends a wrapper for it.
   */
  public final int addObject(TSBPKCS11ObjectType ObjectType, boolean Token, boolean Private, boolean Modifiable, TElPKCS11AttributeList Attributes)
    throws EElPKCS11ModuleError, NoSuchFieldException
  {
    byte[] AttrBuf = new byte[0];

    JNI.Pointer AttrBufPin = null;
    long hObject = 0L;

    TElPKCS11AttributeList Attrs = new TElPKCS11AttributeList();
    JNI.Pointer pPointer;
    try {
      Class<? extends TElPKCS11Object> ObjCls = null;
      long ObjClsID = 0L;

      if (Attributes != null)
        Attrs.assign(Attributes);
      // Maps the type ordinal to a wrapper class and a class ID. Ordinals 2 and 3 both give X.509
      // certificates, the certificate types also add attribute 128 with the subtype, and any
      // ordinal without a case throws.
      int fpcOrdinal = ObjectType.fpcOrdinal();
      switch (fpcOrdinal)
      {
      case 1:
        ObjCls = TElPKCS11DataObject.class;
        ObjClsID = 0L;
        break;
      case 2:
      case 3:
        ObjCls = TElPKCS11X509CertificateObject.class;
        ObjClsID = 1L;

        Attrs.add(128L, 0L);
        break;
      case 4:
        ObjCls = TElPKCS11WTLSCertificateObject.class;
        ObjClsID = 1L;

        Attrs.add(128L, 2L);
        break;
      case 5:
        ObjCls = TElPKCS11X509AttributeCertificateObject.class;
        ObjClsID = 1L;

        Attrs.add(128L, 1L);
        break;
      case 6:
        ObjCls = TElPKCS11PublicKeyObject.class;
        ObjClsID = 2L;
        break;
      case 7:
        ObjCls = TElPKCS11PrivateKeyObject.class;
        ObjClsID = 3L;
        break;
      case 8:
        ObjCls = TElPKCS11SecretKeyObject.class;
        ObjClsID = 4L;
        break;
      case 10:
        ObjCls = TElPKCS11DomainParametersObject.class;
        ObjClsID = 6L;
        break;
      default: throw new EElPKCS11ModuleError("Unsupported object type");
      }

      // Both inserts go to position 0, so the class ID ends up first and the Token flag second,
      // ahead of the caller's attributes.
      Attrs.insert(0, 1L, Token);
      Attrs.insert(0, 0L, ObjClsID);

      Attrs.add(2L, Private);

      // The Modifiable attribute is sent only when token flag 4 was set by updateTokenInfo;
      // otherwise the argument has no effect.
      if (FTokenProps[4])
        Attrs.add(368L, Modifiable);

      // Serialises twice: the first pass, with a NULL pointer, only reports the size in is1[0],
      // and the second pass fills a buffer of that size.
      int[] is1;
      int[] is = is1 = new int[1];is1[0] = 0;
      pPointer = JNI.Pointer.NULL;
      Attrs.serialize(pPointer, is);
      int AttrSize = is1[0];
      byte[][] bs = new byte[1][]; system.fpc_initialize_array_dynarr(bs, 0);
      bs[0] = AttrBuf;
      SBUtils.setLength(bs, AttrSize);
      AttrBufPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(bs[0]));
      try {
        int[] is2 = { AttrSize };
        Attrs.serialize(AttrBufPin, is2);AttrSize = is2[0];

        long[] ls = { hObject };
        // The module receives the attribute count, not the byte size, along with the serialised
        // buffer.
        int R = (int) SBPKCS11Base.c_CreateObject(FModule.getHLib(), getHandle(), AttrBufPin, Attrs.getCount(), ls);
        hObject = ls[0];

        // return code 6 gets a single retry
        if (R == 6)
        {
          ls = new long[] { hObject };
          R = (int) SBPKCS11Base.c_CreateObject(FModule.getHLib(), getHandle(), AttrBufPin, Attrs.getCount(), ls);
          hObject = ls[0];
        }

        SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 20, R);
      } finally {
        AttrBufPin.free();
      }

      // The wrapper receives FCryptoProvider as it is, not getSuitableCryptoProvider, and load is
      // not called on it here.
      TElPKCS11Object Obj = TElPKCS11Object.create(ObjCls, FModule, this, getSlot(), hObject, FTokenAccessMode.fpcOrdinal() == 0, FCryptoProvider);
      int result = FObjectList.add_2(Obj);

      return result;
    }
    finally
    {
      // The private attribute copy is freed on every exit, including the throw for an unsupported
      // type.
      Object[] os = { Attrs };
      SBUtils.freeAndNil(os);
      Attrs = (TElPKCS11AttributeList)os[0];
    }
  }

  /**
   * Works like the five-argument overload, but sends no Private attribute and never a Modifiable
   * attribute, whatever the token flags are.
   */
  public final int addObject(TSBPKCS11ObjectType ObjectType, boolean Token, TElPKCS11AttributeList Attributes)
    throws EElPKCS11ModuleError, NoSuchFieldException
  {
    byte[] AttrBuf = new byte[0];
    JNI.Pointer AttrBufPin = null;
    long hObject = 0L;
    TElPKCS11AttributeList Attrs = new TElPKCS11AttributeList();
    JNI.Pointer pPointer;
    try {
      Class<? extends TElPKCS11Object> ObjCls = null;
      long ObjClsID = 0L;

      if (Attributes != null)
        Attrs.assign(Attributes);
      int fpcOrdinal = ObjectType.fpcOrdinal();
      switch (fpcOrdinal)
      {
      case 1:
        ObjCls = TElPKCS11DataObject.class;
        ObjClsID = 0L;
        break;
      case 2:
      case 3:
        ObjCls = TElPKCS11X509CertificateObject.class;
        ObjClsID = 1L;

        Attrs.add(128L, 0L);
        break;
      case 4:
        ObjCls = TElPKCS11WTLSCertificateObject.class;
        ObjClsID = 1L;

        Attrs.add(128L, 2L);
        break;
      case 5:
        ObjCls = TElPKCS11X509AttributeCertificateObject.class;
        ObjClsID = 1L;

        Attrs.add(128L, 1L);
        break;
      case 6:
        ObjCls = TElPKCS11PublicKeyObject.class;
        ObjClsID = 2L;
        break;
      case 7:
        ObjCls = TElPKCS11PrivateKeyObject.class;
        ObjClsID = 3L;
        break;
      case 8:
        ObjCls = TElPKCS11SecretKeyObject.class;
        ObjClsID = 4L;
        break;
      case 10:
        ObjCls = TElPKCS11DomainParametersObject.class;
        ObjClsID = 6L;
        break;
      default: throw new EElPKCS11ModuleError("Unsupported object type");
      }

      // As in the other overload, the class ID ends up first and the Token flag second.
      Attrs.insert(0, 1L, Token);
      Attrs.insert(0, 0L, ObjClsID);

      int AttrSize = 0;
      int[] is1;
      int[] is = is1 = new int[1];is1[0] = 0;
      pPointer = JNI.Pointer.NULL;
      Attrs.serialize(pPointer, is);
      AttrSize = is1[0];
      byte[][] bs = new byte[1][]; system.fpc_initialize_array_dynarr(bs, 0);
      bs[0] = AttrBuf;
      SBUtils.setLength(bs, AttrSize);
      AttrBufPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(bs[0]));
      try {
        int[] is2 = { AttrSize };
        Attrs.serialize(AttrBufPin, is2);AttrSize = is2[0];

        long[] ls = { hObject };
        int R = (int) SBPKCS11Base.c_CreateObject(FModule.getHLib(), getHandle(), AttrBufPin, Attrs.getCount(), ls);
        hObject = ls[0];

        // return code 6 gets a single retry
        if (R == 6)
        {
          ls = new long[] { hObject };
          R = (int) SBPKCS11Base.c_CreateObject(FModule.getHLib(), getHandle(), AttrBufPin, Attrs.getCount(), ls);
          hObject = ls[0];
        }

        SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 20, R);
      } finally {
        AttrBufPin.free();
      }

      TElPKCS11Object Obj = TElPKCS11Object.create(ObjCls, FModule, this, getSlot(), hObject, FTokenAccessMode.fpcOrdinal() == 0, FCryptoProvider);
      int result = FObjectList.add_2(Obj);

      return result;
    }
    finally
    {
      Object[] os = { Attrs };
      SBUtils.freeAndNil(os);
      Attrs = (TElPKCS11AttributeList)os[0];
    }
  }

  /**
   * Wraps a handle of an object that already exists on the token, reading its class and properties
   * as refreshObjectList does.
   */
  public final int addGeneratedObject(long Handle)
    throws EElUnicodeError
  {
    int result = addObjectToList(Handle);
    return result;
  }

  public final void removeObject(int Index)
  {
    TElPKCS11Object Obj = (TElPKCS11Object)FObjectList.getItem(Index);
    // The object is destroyed through its own session's handle before the wrapper is touched; if
    // the call fails, the list and the wrapper stay as they were.
    SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 22, SBPKCS11Base.c_DestroyObject(FModule.getHLib(), Obj.FSession.getHandle(), Obj.FHandle));
    FObjectList.removeAt(Index);

    Object[] os = { Obj };
    SBUtils.freeAndNil(os);
    Obj = (TElPKCS11Object)os[0];
  }

  public final void removeObject(TElPKCS11Object Obj)
  {
    // An object that is not in the list is silently ignored.
    int Index = FObjectList.indexOf(Obj);
    if (Index >= 0)
      removeObject(Index);
  }

  public final void removeObjectByHandle(long Handle)
  {
    int Index = -1;

    // Only the first wrapper whose handle matches is removed; if none matches, nothing happens.
    int i = FObjectList.getCount() - 1;
    int k = 0;
    if (i >= k)
    {
      k--;
      do
      {
        k++;
        if (((TElPKCS11Object)FObjectList.getItem(k)).FHandle == Handle)
        {
          Index = k;

          break;
        }
      }
      while (i > k);
    }

    if (Index >= 0)
    {
      removeObject(Index);
    }
  }

  public final void clearObjects()
  {
    // Destroys the objects on the token one by one from the front; an error stops the loop and
    // leaves the remaining wrappers in place.
    while (getObjectCount() > 0)
      removeObject(0);
  }

  public final int copyObject(int Index, boolean Token, boolean Private, boolean Modifiable, TElPKCS11AttributeList Attributes)
    throws NoSuchFieldException
  {
    // The clone made from the given attributes is appended, and its new index is returned.
    TElPKCS11Object NewObj = getObject(Index).clone(Token, Private, Modifiable, Attributes);
    return FObjectList.add_2(NewObj);
  }

  public final int copyObject(TElPKCS11Object Obj, boolean Token, boolean Private, boolean Modifiable, TElPKCS11AttributeList Attributes)
    throws EElPKCS11ModuleError, NoSuchFieldException
  {
    int Index = FObjectList.indexOf(Obj);
    // Unlike removeObject, copying an object that is not in the list throws.
    if (Index < 0) throw new EElPKCS11ModuleError("Object not found");
    return copyObject(Index, Token, Private, Modifiable, Attributes);
  }

  public final TElPKCS11Object getObjectByHandle(long Handle)
  {
    TElPKCS11Object result = null;

    // Linear search that returns the first wrapper with that handle, or null when none matches.
    int i = getObjectCount() - 1;
    int k = 0;
    if (i >= k)
    {
      k--;
      do
      {
        k++;

        if (getObject(k).getHandle() == Handle)
        {
          result = getObject(k);
          return result;
        }
      }
      while (i > k);
    }

    result = null;
    return result;
  }

  public final TElPKCS11Object getObjectBySubjectOrID(TSBPKCS11ObjectType ObjectType, byte[] Subject, byte[] ID)
  {
    // Shorthand that requires both the subject and the ID to either match or be empty on the
    // object.
    return getObjectBySubjectOrID(ObjectType, Subject, ID, true, true);
  }

  public final TElPKCS11Object getObjectBySubjectOrID(TSBPKCS11ObjectType ObjectType, byte[] Subject, byte[] ID, boolean SubjectMustMatch, boolean IDMustMatch)
  {
    TElPKCS11Object result = null;

    int i = getObjectCount() - 1;
    int k = 0;
    if (i >= k)
    {
      k--;
      do
      {
        k++;

        // Only wrappers of the requested type are compared. The subject is read only for ordinals
        // 3, 4, 6 and 7, and the ID only for 3, 6 and 7; other types and read errors leave the
        // value empty.
        if (ObjectType.fpcOrdinal() == getObject(k).FObjectType.fpcOrdinal())
        {
          byte[] ObjSubj = SBUtils.emptyArray();
          try
          {
            switch (ObjectType.fpcOrdinal())
            {
            case 3:
              ObjSubj = ((TElPKCS11X509CertificateObject)getObject(k)).getSubject();
              break;
            case 4:
              ObjSubj = ((TElPKCS11WTLSCertificateObject)getObject(k)).getSubject();
              break;
            case 6:
              ObjSubj = ((TElPKCS11PublicKeyObject)getObject(k)).getSubject();
              break;
            case 7:
              ObjSubj = ((TElPKCS11PrivateKeyObject)getObject(k)).getSubject();
            }

            // A subject stored as a single zero byte, or as the bytes of "0\0", is treated as
            // missing.
            if (SBUtils.compareContent(ObjSubj, SBUtils.getByteArrayFromByte((byte) 0)))
              ObjSubj = SBUtils.emptyArray();
            else if (SBUtils.compareContent(ObjSubj, SBUtils.bytesOfString("0\0")))
              ObjSubj = SBUtils.emptyArray();


          }
          catch (Throwable ignored)
          {
          }

          byte[] ObjID = SBUtils.emptyArray();
          try
          {
            switch (ObjectType.fpcOrdinal())
            {
            case 3:
              ObjID = ((TElPKCS11X509CertificateObject)getObject(k)).getKeyID();
              break;
            case 6:
              ObjID = ((TElPKCS11PublicKeyObject)getObject(k)).getKeyID();
              break;
            case 7:
              ObjID = ((TElPKCS11PrivateKeyObject)getObject(k)).getKeyID();
            }
          }
          catch (Throwable ignored)
          {
          }

          boolean SubjEmpty = (ObjSubj != null ? ObjSubj.length : 0) == 0;
          boolean IDEmpty = (ObjID != null ? ObjID.length : 0) == 0;
          boolean SubjEq = SBUtils.compareContent(Subject, ObjSubj);
          boolean IDEq = SBUtils.compareContent(ID, ObjID);
          boolean SubjOk = (SubjEq) || (SubjEmpty);
          boolean IDOk = (IDEq) || (IDEmpty);

          // At least one of the two values must actually be equal. For example, an object whose
          // subject is equal but whose ID is a different, non-empty value is rejected when
          // IDMustMatch is true and accepted when it is false.
          if (((SubjOk) || (!SubjectMustMatch)) && ((IDOk) || (!IDMustMatch)) && ((SubjEq) || (IDEq)))
          {
            result = getObject(k);
            return result;
          }
        }

      }
      while (i > k);
    }

    result = null;
    return result;
  }

  protected final TElCustomCryptoProvider getSuitableCryptoProvider()
  {
    TElCustomCryptoProvider result;
    // Without a provider set on this session, wrappers receive the provider returned by
    // SBCryptoProvPKCS11.pkcs11CryptoProvider.
    if (FCryptoProvider == null)
      result = SBCryptoProvPKCS11.pkcs11CryptoProvider();
    else
      result = FCryptoProvider;
    return result;
  }

  public final boolean getTokenProp(int Index)
  {
    // Valid indexes are 0 to 4; any other index throws ArrayIndexOutOfBoundsException.
    return FTokenProps[Index];
  }

  /**
   * Sets the four strings that updateTokenInfo compares the slot's model and manufacturer against.
   */
  public static void fpc_init_typed_consts_helper() {
    CERTGATE_MICROSD_TOKEN_MODEL_ID = "Certgate microSD";
    KOBIL_MIDENTITY_XL_SLOT_MAN_ID = "KOBIL Systems GmbH";
    KOBIL_MIDENTITY_XL_TOKEN_MODEL_ID = "4.3B";
    ALADDIN_ETOKEN_MODEL_ID = "eToken CardOS";
  }

  public void Destroy()
  {
    // The crypto provider is freed here, so any provider passed to setCryptoProvider is released
    // together with this session.
    if (FCryptoProvider != null)
    {
      Object[] os = { FCryptoProvider };
      SBUtils.freeAndNil(os);
      FCryptoProvider = (TElCustomCryptoProvider)os[0];
    }
    // Wrappers are freed while the list and the lock still exist, and only then are those two
    // freed. The token objects themselves are left in place.
    clearObjectInstances();

    Object[] os = { FObjectList };
    SBUtils.freeAndNil(os);
    FObjectList = (ArrayList)os[0];
    Object[] os1 = { FSharedResource };
    SBUtils.freeAndNil(os1);
    FSharedResource = (TElSharedResource)os1[0];

    super.Destroy();
  }

  public TElPKCS11Consumer getConsumer() {
    return FConsumer; } 
  public TElCustomCryptoProvider getCryptoProvider() {
    return FCryptoProvider; } 
  public long getHandle() {
    return FHandle; } 
  public boolean getIsOnDemandSession() {
    return FOnDemandMode; } 
  public TElPKCS11SlotInfo getSlot() {
    return FSlot; } 
  public TSBPKCS11TokenAccessMode getTokenAccessMode() {
    return FTokenAccessMode; } 
  public void setCryptoProvider(TElCustomCryptoProvider __fpc_newval__) {
    FCryptoProvider = __fpc_newval__;
  }
  public void setTokenAccessMode(TSBPKCS11TokenAccessMode __fpc_newval__) {
    FTokenAccessMode = __fpc_newval__;
  }

  // passes on any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The unchecked cast to a type variable lets checked exceptions pass without being declared,
    // and the RuntimeException return type lets callers write throw rethrow(...).
    throw (T) thrown;
  }

  static
  {
    // Runs once when the class loads, so the token strings are set before any updateTokenInfo
    // call.
    fpc_init_typed_consts_helper();
  }
}
