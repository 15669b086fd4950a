package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCryptoKeyError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElHashFunctionUnsupportedError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyAsyncCalculatorError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.JNI;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBCryptoProv;
import ObnoRix.Base.SBCryptoProvManager;
import ObnoRix.Base.SBCryptoProvUtils;
import ObnoRix.Base.SBDSA;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElCPParameters;
import ObnoRix.Base.TElCustomCryptoContext;
import ObnoRix.Base.TElCustomCryptoKey;
import ObnoRix.Base.TElCustomCryptoKeyStorage;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElCustomCryptoProviderManager;
import ObnoRix.Base.TElCustomCryptoProviderOptions;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TSBProgressFunc;

import java.security.InvalidKeyException;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

//**
// * <p>
// *  Implements a PKCS11 cryptographic provider, responsible for
// *  the low-level interaction with PKCS11 drivers.
// * </p>
// * <p>
// *  PKCS11 drivers are hardware devices, DLLs, or combinations
// *  thereof that provide basic cryptographic facilities to the
// *  host. The PKCS11 provider offloads the computationally
// *  heavy operations, such as encryption or signature generation,
// *  to the driver as soon as a suitable mechanism is identified.
// * </p>
// * <p>
// *  Properties:
// * </p>
// * <p>
// *  <b>SB_PROVPROP_DLL_PATH</b> - the path to the PKCS<font
// *  face="Arial" size="-5">#</font>11 driver DLL. This property
// *  is mandatory.
// * </p>
// * <p>
// *  <b>SB_PROVPROP_SESSION_HANDLE</b> - the handle of a
// *  previously opened PKCS<font face="Arial" size="-5">#</font>11
// *  session. If an application has already opened a session by
// *  itself, it can be passed into the provider using this
// *  property.
// * </p>
// */
public class TElPKCS11CryptoProvider extends TElCustomCryptoProvider
{
    protected TSBPKCS11CryptoProviderAttributesPreparedEvent FOnAttributesPrepared = new TSBPKCS11CryptoProviderAttributesPreparedEvent();
    protected TElPKCS11Module FModule;
    TElSharedResource FLock;
    TElSharedResource FTokenLock;
    ArrayList FKeys;
    ArrayList FContexts;
    String FDLLPath;
    protected long FSessionHandle;

    final void clearKeys()
        {
            int i = 0, tmp = 0;
            FLock.waitToWrite();
            try
            {
                tmp = FKeys.getCount() - 1;
                if (tmp >= i)
                    for (i--; ++i <= tmp;)
                    {
                        TElCustomCryptoKey key = (TElCustomCryptoKey) FKeys.getItem(i);
                        key.Free();
                    }
                FKeys.clear();
            }
            finally
            {
                FLock.done();
            }
        }

    final void clearContexts()
        {
            int i = 0, tmp = 0;
            FLock.waitToWrite();
            try
            {
                tmp = FContexts.getCount() - 1;
                if (tmp >= i)
                    for (i--; ++i <= tmp;)
                    {
                        TElCustomCryptoContext context = (TElCustomCryptoContext) FContexts.getItem(i);
                        context.Free();
                    }
                FContexts.clear();
            }
            finally
            {
                FLock.done();
            }
        }

    public void init()
    {
        FModule = null;
        FLock = new TElSharedResource();
        FTokenLock = new TElSharedResource();
        FKeys = new ArrayList();
        FContexts = new ArrayList();
        FSessionHandle = 0;
        FDLLPath = "";
    }

    public void deinit()
    {
        clearKeys();
        clearContexts();
        Object[] keysRef = new Object[] { FKeys };
        SBUtils.freeAndNil(keysRef);
        FKeys = (ArrayList) keysRef[0];
        Object[] contextsRef = new Object[] { FContexts };
        SBUtils.freeAndNil(contextsRef);
        FContexts = (ArrayList) contextsRef[0];
        if ((FModule != null) && (SBPKCS11Base.ModuleList != null))
            SBPKCS11Base.ModuleList.unloadModule(FModule);
        FModule = null;
        Object[] lockRef = new Object[] { FLock };
        SBUtils.freeAndNil(lockRef);
        FLock = (TElSharedResource) lockRef[0];
        Object[] tokenLockRef = new Object[] { FTokenLock };
        SBUtils.freeAndNil(tokenLockRef);
        FTokenLock = (TElSharedResource) tokenLockRef[0];
    }

    protected final void acquireSession()
        throws EElCertStorageError, EElCryptoProviderError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        FModule.getSessionByHandle(FSessionHandle).acquireSession();
    }

    protected final void releaseSession()
        {
            FModule.getSessionByHandle(FSessionHandle).releaseSession();
        }

    public boolean isAlgorithmSupported(int Algorithm_, int Mode)
    {
        try
        {
            boolean result = false;
            int Algorithm = 0;
            TElPKCS11CryptoProviderOptions Ops;
            ArrayList Infos;
            TElPKCS11SessionInfo Sess;
            boolean Supported = false;
            int i = 0, tmp = 0;
            int j = 0, tmp1 = 0;
            result = false;
            Algorithm = SBConstants.normalizeAlgorithmConstant(Algorithm_);
            Ops = (TElPKCS11CryptoProviderOptions) FOptions;
            if (((SBConstants.isSymmetricKeyAlgorithm(Algorithm) && !Ops.FUseForSymmetricKeyOperations)) || (((SBConstants.isHashAlgorithm(Algorithm) || SBConstants.isMACAlgorithm(Algorithm)) && !Ops.FUseForHashingOperations)) || ((SBConstants.isPublicKeyAlgorithm(Algorithm) && !Ops.FUseForPublicKeyOperations)))
            {
                result = false;
                return result;
            }
            if (!Ops.FIgnoreReportedSupportedAlgorithms)
            {
                Sess = FModule.getSessionByHandle(FSessionHandle);
                if (Sess == null)
                    throw new EElPKCS11CryptoProviderError("PKCS#11 session not found");
                Supported = false;
                Infos = new ArrayList();
                try
                {
                    SBPKCS11Base.pkcs11AlgorithmConverter().find(Algorithm, Mode, Infos);
                    tmp1 = Infos.getCount() - 1;
                    if (tmp1 >= j)
                        for (j--; ++j <= tmp1;)
                        {
                            i = 0;
                            tmp = Sess.getSlot().getSupportedPKCS11MechanismCount() - 1;
                            if (tmp >= i)
                                for (i--; ++i <= tmp;)
                                {
                                    if ((Sess.getSlot().getSupportedPKCS11Mechanism(i) == ((TElPKCS11AlgorithmInfo) Infos.getItem(j)).getMechanism()))
                                    {
                                        Supported = true;
                                        break;
                                    }
                                }
                            if (Supported)
                                break;
                        }
                }
                finally
                {
                    Object[] infosRef = new Object[] { Infos };
                    SBUtils.freeAndNil(infosRef);
                    Infos = (ArrayList) infosRef[0];
                }
                result = Supported;
            }
            else
                result = true;
            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public boolean isAlgorithmSupported(byte[] AlgOID, byte[] AlgParams, int Mode)
    {
        boolean result = false;
        result = isAlgorithmSupported(SBConstants.getAlgorithmByOID(AlgOID, true), Mode);
        return result;
    }

    public boolean isOperationSupported(int Operation, int Algorithm_, int Mode, TElCustomCryptoKey Key, TElCPParameters Params)
        throws EElPKCS11CryptoProviderError
    {
        boolean result = false;
        int Algorithm = 0;
        TElPKCS11CryptoProviderOptions Ops;
        boolean Supported = false;
        TElPKCS11SessionInfo Sess;
        int Idx = 0;
        boolean InputIsHash = false;
        int HashAlg = 0;
        int j = 0, tmp = 0;
        ArrayList Infos;
        int k = 0, tmp1 = 0;
        Supported = false;
        Algorithm = Algorithm_;
        Ops = (TElPKCS11CryptoProviderOptions) FOptions;
        // operations 1, 5 and 6 need no private key
        if (((SBConstants.isSymmetricKeyAlgorithm(Algorithm) && !Ops.FUseForSymmetricKeyOperations)) || (((SBConstants.isHashAlgorithm(Algorithm) || SBConstants.isMACAlgorithm(Algorithm)) && !Ops.FUseForHashingOperations)) || ((SBConstants.isPublicKeyAlgorithm(Algorithm) && !Ops.FUseForPublicKeyOperations)) || ((SBConstants.isPublicKeyAlgorithm(Algorithm) && ((Operation == 1) || (Operation == 5) || (Operation == 6)) && !Ops.FUseForNonPrivateOperations)))
        {
            result = false;
            return result;
        }
        if (!Ops.FIgnoreReportedSupportedAlgorithms)
        {
            Sess = FModule.getSessionByHandle(FSessionHandle);
            if (Sess == null)
                throw new EElPKCS11CryptoProviderError("PKCS#11 session not found");
            if (Operation == 11)
            {
                Infos = new ArrayList();
                try
                {
                    SBPKCS11Base.pkcs11AlgorithmConverter().find(Algorithm, Mode, Infos);
                    Supported = Infos.getCount() > 0;
                }
                finally
                {
                    Object[] infosRef = new Object[] { Infos };
                    SBUtils.freeAndNil(infosRef);
                    Infos = (ArrayList) infosRef[0];
                }
            }
            else
            {
                Idx = SBPKCS11Base.pkcs11AlgorithmConverter().find(Algorithm, Mode, Operation, true);
                if (Idx >= 0)
                {
                    k = 0;
                    tmp1 = Sess.getSlot().getSupportedPKCS11MechanismCount() - 1;
                    if (tmp1 >= k)
                        for (k--; ++k <= tmp1;)
                            if ((Sess.getSlot().getSupportedPKCS11Mechanism(k) == SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(Idx).getMechanism()))
                            {
                                Supported = true;
                                break;
                            }
                }
                if (!Supported && ((Operation == 4) && (Params != null)))
                {
                    InputIsHash = false;
                    HashAlg = 32767;
                    for (j = 0, tmp = Params.getCount() - 1; j <= tmp; j++)
                        if (SBUtils.compareContent(Params.getOID(j), TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH)))
                            InputIsHash = SBCryptoProvUtils.getBoolFromBuffer(Params.getValue(j), false);
                        else
                            if (SBUtils.compareContent(Params.getOID(j), TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM)))
                                HashAlg = SBConstants.getAlgorithmByOID(Params.getValue(j), false);
                    if (!InputIsHash && (HashAlg != 32767))
                    {
                        Idx = SBPKCS11Base.pkcs11AlgorithmConverter().findSignatureAlgorithmInfo(Algorithm, HashAlg);
                        if (Idx >= 0)
                        {
                            k = 0;
                            tmp1 = Sess.getSlot().getSupportedPKCS11MechanismCount() - 1;
                            if (tmp1 >= k)
                                for (k--; ++k <= tmp1;)
                                    if ((Sess.getSlot().getSupportedPKCS11Mechanism(k) == SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(Idx).getMechanism()))
                                    {
                                        Supported = true;
                                        break;
                                    }
                        }
                    }
                }
                Supported = Supported && ((Key != null && !(Key instanceof TElPKCS11CryptoKey)) ? false : true);
            }
            result = Supported;
        }
        else
            result = true;
        return result;
    }

    public boolean isOperationSupported(int Operation, byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params)
        throws EElPKCS11CryptoProviderError
    {
        boolean result = false;
        result = isOperationSupported(Operation, SBConstants.getAlgorithmByOID(AlgOID, true), Mode, Key, Params);
        return result;
    }

    public byte[] getAlgorithmProperty(int Algorithm, int Mode, byte[] PropID)
    {
        byte[] result = new byte[0];
        if (!isAlgorithmSupported(Algorithm, Mode))
            result = returnCryptoProviderManager().getAlgorithmProperty(Algorithm, Mode, PropID);
        else
            result = SBUtils.emptyArray();
        return result;
    }

    public byte[] getAlgorithmProperty(byte[] AlgOID, byte[] AlgParams, int Mode, byte[] PropID)
    {
        byte[] result = new byte[0];
        if (!isAlgorithmSupported(AlgOID, AlgParams, Mode))
            result = returnCryptoProviderManager().getAlgorithmProperty(AlgOID, AlgParams, Mode, PropID);
        else
            result = SBUtils.emptyArray();
        return result;
    }

    public int getAlgorithmClass(int Algorithm)
    {
        int result = 0;
        if (!isAlgorithmSupported(Algorithm, 0))
            result = returnCryptoProviderManager().getAlgorithmClass(Algorithm);
        else
            result = 3;
        return result;
    }

    public int getAlgorithmClass(byte[] AlgOID, byte[] AlgParams)
    {
        int result = 0;
        if (!isAlgorithmSupported(AlgOID, AlgParams, 0))
            result = returnCryptoProviderManager().getAlgorithmClass(AlgOID, AlgParams);
        else
            result = 3;
        return result;
    }

    public TElCustomCryptoKey createKey(int Algorithm_, int Mode, TElCPParameters Params)
    {
        try
        {
            TElCustomCryptoKey result = null;
            int Algorithm = 0;
            Algorithm = SBConstants.normalizeAlgorithmConstant(Algorithm_);
            if (!isAlgorithmSupported(Algorithm, Mode))
                throw new EElPKCS11CryptoProviderError("Unsupported algorithm (%d)", new Object[] { Integer.valueOf(Algorithm) });
            result = new TElPKCS11CryptoKey(this);
            ((TElPKCS11CryptoKey) result).FAlgorithm = Algorithm;
            ((TElPKCS11CryptoKey) result).FSessionHandle = FSessionHandle;
            if (FOptions.getStoreKeys())
            {
                FLock.waitToWrite();
                try
                {
                    FKeys.add_2(result);
                }
                finally
                {
                    FLock.done();
                }
            }
            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public TElCustomCryptoKey createKey(byte[] AlgOID, byte[] AlgParams, TElCPParameters Params)
        throws EElPKCS11CryptoProviderError
    {
        TElCustomCryptoKey result = null;
        if (!isAlgorithmSupported(AlgOID, AlgParams, 0))
            throw new EElPKCS11CryptoProviderError("Unsupported algorithm (%s)", new Object[] { SBStrUtils.oidToStr(AlgOID) });
        result = new TElPKCS11CryptoKey(this);
        ((TElPKCS11CryptoKey) result).FAlgorithm = SBConstants.getAlgorithmByOID(AlgOID, false);
        ((TElPKCS11CryptoKey) result).FSessionHandle = FSessionHandle;
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FKeys.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }
        return result;
    }

    public TElCustomCryptoKey cloneKey(TElCustomCryptoKey Key)
        throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElECError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError
    {
        TElCustomCryptoKey result = null;
        if (!ownsObject(Key))
            throw new EElPKCS11CryptoProviderError("Invalid key material");
        result = Key.clone(null);
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                if (FKeys.indexOf(result) < 0)
                    FKeys.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }
        return result;
    }

    public void releaseKey(TElCustomCryptoKey[] Key)
    {
        int Index = 0;
        if (ownsObject(Key[0]))
        {
            FLock.waitToWrite();
            try
            {
                Index = FKeys.indexOf(Key[0]);
                if (Index >= 0)
                    FKeys.removeAt(Index);
            }
            finally
            {
                FLock.done();
            }
            ((TElPKCS11CryptoKey) Key[0]).dropObject();
            Object[] keyRef = new Object[] { Key[0] };
            SBUtils.freeAndNil(keyRef);
            Key[0] = (TElCustomCryptoKey) keyRef[0];
        }
    }

    public void deleteKey(TElCustomCryptoKey[] Key)
    {
        int Index = 0;
        TElPKCS11SessionInfo Sess;
        TElPKCS11Object Obj;
        if (ownsObject(Key[0]))
        {
            FLock.waitToWrite();
            try
            {
                Index = FKeys.indexOf(Key[0]);
                if (Index >= 0)
                    FKeys.removeAt(Index);
            }
            finally
            {
                FLock.done();
            }
            Sess = ((TElPKCS11CryptoKey) Key[0]).getSession();
            enterCS();
            try
            {
                Obj = Sess.getObjectByHandle(((TElPKCS11CryptoKey) Key[0]).FHandle);
                Sess.removeObject(Obj);
            }
            finally
            {
                leaveCS();
            }
            Object[] keyRef = new Object[] { Key[0] };
            SBUtils.freeAndNil(keyRef);
            Key[0] = (TElCustomCryptoKey) keyRef[0];
        }
    }

    public TElCustomCryptoKey decryptKey(byte[] EncKey, int EncKeyStartIndex, int EncKeySize, byte[] EncKeyAlgOID, byte[] EncKeyAlgParams, TElCustomCryptoKey Key, byte[] KeyAlgOID, byte[] KeyAlgParams, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
        throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        TElCustomCryptoKey result = null;
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        byte[] DecryptedKey = new byte[0];
        TElCustomCryptoProvider Prov;
        int Sz = 0;
        if (!(Key instanceof TElPKCS11CryptoKey))
            throw new EElPKCS11CryptoProviderError("Unsupported key material");
        Sz = 0;
        byte[][] probeKeyRef = new byte[1][];
        system.fpc_initialize_array_dynarr(probeKeyRef, 0);
        probeKeyRef[0] = DecryptedKey;
        int[] probeSizeRef = new int[] { Sz };
        decrypt(KeyAlgOID, KeyAlgParams, 0, Key, EncKey, EncKeyStartIndex, EncKeySize, probeKeyRef, 0, probeSizeRef, null, (TSBProgressFunc) new TSBProgressFunc(), null);
        DecryptedKey = probeKeyRef[0];
        Sz = probeSizeRef[0];
        byte[][] allocRef = new byte[1][];
        system.fpc_initialize_array_dynarr(allocRef, 0);
        allocRef[0] = DecryptedKey;
        SBUtils.setLength(allocRef, Sz);
        DecryptedKey = allocRef[0];
        byte[][] keyRef = new byte[1][];
        system.fpc_initialize_array_dynarr(keyRef, 0);
        keyRef[0] = DecryptedKey;
        int[] sizeRef = new int[] { Sz };
        decrypt(KeyAlgOID, KeyAlgParams, 0, Key, EncKey, EncKeyStartIndex, EncKeySize, keyRef, 0, sizeRef, Params, ProgressFunc, ProgressData);
        DecryptedKey = keyRef[0];
        Sz = sizeRef[0];
        byte[][] trimRef = new byte[1][];
        system.fpc_initialize_array_dynarr(trimRef, 0);
        trimRef[0] = DecryptedKey;
        SBUtils.setLength(trimRef, Sz);
        DecryptedKey = trimRef[0];
        Prov = returnCryptoProviderManager().getSuitableProvider(EncKeyAlgOID, EncKeyAlgParams, 0);
        result = Prov.createKey(EncKeyAlgOID, EncKeyAlgParams, Params);
        result.setValue(DecryptedKey);
        return result;
    }

    public TElCustomCryptoContext encryptInit(int Algorithm_, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
        throws EElCertStorageError,
        EElCryptoProviderError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        try
        {
            TElCustomCryptoContext result = null;
            long DummyPSS;
            TSBProgressFunc ProgressFunc = new TSBProgressFunc();
            func.fpcDeepCopy(ProgressFunc);
            if (!isOperationSupported(1, Algorithm_, Mode, Key, Params))
                throw new EElPKCS11CryptoProviderError("Unsupported operation");
            result = new TElPKCS11CryptoContext(Algorithm_, Mode, Key, TSBPKCS11CryptoContextOperation.ccoEncrypt, this, Params);
            FLock.waitToWrite();
            try
            {
                if (FOptions.getStoreKeys())
                    FContexts.add_2(result);
                try
                {
                    enterCS();
                    try
                    {
                        JNI.Pointer _pP = ((TElPKCS11CryptoContext) result).FMechanism.getPointer();
                        try
                        {
                            DummyPSS = SBPKCS11Base.c_EncryptInit(FModule.getHLib(), ((TElPKCS11CryptoContext) result).FSessionHandle, _pP, ((TElPKCS11CryptoContext) result).FActualKeyHandle);
                            SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 29, DummyPSS);
                        }
                        finally
                        {
                            _pP.free();
                        }
                    }
                    finally
                    {
                        leaveCS();
                    }
                }
                catch (Throwable e)
                {
                    TElCustomCryptoContext[] contextRef = new TElCustomCryptoContext[] { result };
                    releaseCryptoContext(contextRef);
                    result = contextRef[0];
                    throw e;
                }
            }
            finally
            {
                FLock.done();
            }
            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public TElCustomCryptoContext encryptInit(byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
        throws EElCertStorageError,
        EElCryptoProviderError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        TElCustomCryptoContext result = null;
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        result = encryptInit(SBConstants.getAlgorithmByOID(AlgOID, false), Mode, Key, Params, ProgressFunc, ProgressData);
        return result;
    }

    public TElCustomCryptoContext decryptInit(int Algorithm_, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
        throws EElCertStorageError,
        EElCryptoProviderError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        try
        {
            TElCustomCryptoContext result = null;
            long DummyPSS;
            TSBProgressFunc ProgressFunc = new TSBProgressFunc();
            func.fpcDeepCopy(ProgressFunc);
            if (!isOperationSupported(2, Algorithm_, Mode, Key, Params))
                throw new EElPKCS11CryptoProviderError("Unsupported operation");
            result = new TElPKCS11CryptoContext(Algorithm_, Mode, Key, TSBPKCS11CryptoContextOperation.ccoDecrypt, this, Params);
            FLock.waitToWrite();
            try
            {
                if (FOptions.getStoreKeys())
                    FContexts.add_2(result);
                if (SBConstants.isSymmetricKeyAlgorithm(Algorithm_))
                {
                    enterCS();
                    try
                    {
                        JNI.Pointer _pP = ((TElPKCS11CryptoContext) result).FMechanism.getPointer();
                        try
                        {
                            DummyPSS = SBPKCS11Base.c_DecryptInit(FModule.getHLib(), ((TElPKCS11CryptoContext) result).FSessionHandle, _pP, ((TElPKCS11CryptoContext) result).FActualKeyHandle);
                            SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 33, DummyPSS);
                        }
                        finally
                        {
                            _pP.free();
                        }
                    }
                    finally
                    {
                        leaveCS();
                    }
                }
            }
            finally
            {
                FLock.done();
            }
            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public TElCustomCryptoContext decryptInit(byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
        throws EElCertStorageError,
        EElCryptoProviderError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        TElCustomCryptoContext result = null;
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        if (!isOperationSupported(2, AlgOID, AlgParams, Mode, Key, Params))
            throw new EElPKCS11CryptoProviderError("Unsupported operation");
        result = new TElPKCS11CryptoContext(AlgOID, AlgParams, Mode, Key, TSBPKCS11CryptoContextOperation.ccoDecrypt, this, Params);
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }
        return result;
    }

    final void initSigningForImplicitHashing(TElCustomCryptoContext Context)
        {
            try
            {
                TElPKCS11CryptoContext Ctx = null;
                Ctx = (TElPKCS11CryptoContext) Context;
                JNI.CK_MECHANISM Mech = new JNI.CK_MECHANISM();
                Mech.mechanism = Ctx.FSpecSignMechanism;
                Mech.pParameter = 0;
                Mech.ulParameterLen = 0;
                enterCS();
                try
                {
                    JNI.Pointer _pP = Mech.getPointer();
                    try
                    {
                        SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 42, SBPKCS11Base.c_SignInit(FModule.getHLib(), ((TElPKCS11CryptoKey) Ctx.FKey).FSessionHandle, _pP, ((TElPKCS11CryptoKey) Ctx.FKey).FHandle));
                    }
                    finally
                    {
                        _pP.free();
                    }
                    optionallyAuthenticateOperation(((TElPKCS11CryptoKey) Ctx.FKey).FHandle);
                }
                finally
                {
                    leaveCS();
                }
            }
            catch (Throwable undeclared)
            {
                throw rethrow(undeclared);
            }
        }

    public TElCustomCryptoContext signInit(int Algorithm_, TElCustomCryptoKey Key, boolean Detached, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
        throws EElCertStorageError,
        EElCryptoProviderError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        TElCustomCryptoContext result = null;
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        if (!isOperationSupported(4, Algorithm_, 0, Key, Params))
            throw new EElPKCS11CryptoProviderError("Unsupported operation");
        if (!Detached)
            throw new EElPKCS11CryptoProviderError("Feature not available");
        result = new TElPKCS11CryptoContext(Algorithm_, 0, Key, TSBPKCS11CryptoContextOperation.ccoSignDetached, this, Params);
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }
        if (((TElPKCS11CryptoContext) result).FSpecSignMechanism != -1)
            initSigningForImplicitHashing(result);
        return result;
    }

    public TElCustomCryptoContext signInit(byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, boolean Detached, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
        throws EElCertStorageError,
        EElCryptoProviderError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        TElCustomCryptoContext result = null;
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        if (!isOperationSupported(4, AlgOID, AlgParams, 0, Key, Params))
            throw new EElPKCS11CryptoProviderError("Unsupported operation");
        if (!Detached)
            throw new EElPKCS11CryptoProviderError("Feature not available");
        result = new TElPKCS11CryptoContext(AlgOID, AlgParams, 0, Key, TSBPKCS11CryptoContextOperation.ccoSignDetached, this, Params);
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }
        if (((TElPKCS11CryptoContext) result).FSpecSignMechanism != -1)
            initSigningForImplicitHashing(result);
        return result;
    }

    public TElCustomCryptoContext verifyInit(int Algorithm_, TElCustomCryptoKey Key, byte[] SigBuffer, int SigStartIndex, int SigSize, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
        throws EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
    {
        TElCustomCryptoContext result = null;
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        TElCustomCryptoKey RealKey = null;
        result = null;
        if (!isOperationSupported(6, Algorithm_, 0, Key, Params))
            throw new EElPKCS11CryptoProviderError("Unsupported operation");
        RealKey = ((TElPKCS11CryptoKey) Key).getPublic();
        if (RealKey == null)
            RealKey = Key;
        try
        {
            result = new TElPKCS11CryptoContext(Algorithm_, 0, RealKey, TSBPKCS11CryptoContextOperation.ccoVerifyDetached, this, Params);
            ((TElPKCS11CryptoContext) result).FSignature = SBUtils.cloneArray(SigBuffer, (int) SigStartIndex, SigSize);
            if (Key != RealKey)
                ((TElPKCS11CryptoContext) result).FReleaseKeyObject = true;
            if (FOptions.getStoreKeys())
            {
                FLock.waitToWrite();
                try
                {
                    FContexts.add_2(result);
                }
                finally
                {
                    FLock.done();
                }
            }
        }
        catch (Throwable e)
        {
            if (Key != RealKey)
            {
                TElCustomCryptoKey[] keyRef = new TElCustomCryptoKey[] { RealKey };
                RealKey.getCryptoProvider().releaseKey(keyRef);
                RealKey = keyRef[0];
            }
            throw rethrow(e);
        }
        return result;
    }

    public TElCustomCryptoContext verifyInit(byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, byte[] SigBuffer, int SigStartIndex, int SigSize, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
        throws EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
    {
        TElCustomCryptoContext result = null;
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        TElCustomCryptoKey RealKey = null;
        if (!isOperationSupported(6, AlgOID, AlgParams, 0, Key, Params))
            throw new EElPKCS11CryptoProviderError("Unsupported operation");
        result = null;
        RealKey = ((TElPKCS11CryptoKey) Key).getPublic();
        if (RealKey == null)
            RealKey = Key;
        try
        {
            result = new TElPKCS11CryptoContext(AlgOID, AlgParams, 0, RealKey, TSBPKCS11CryptoContextOperation.ccoVerifyDetached, this, Params);
            ((TElPKCS11CryptoContext) result).FSignature = SBUtils.cloneArray(SigBuffer, (int) SigStartIndex, SigSize);
            if (Key != RealKey)
                ((TElPKCS11CryptoContext) result).FReleaseKeyObject = true;
            if (FOptions.getStoreKeys())
            {
                FLock.waitToWrite();
                try
                {
                    FContexts.add_2(result);
                }
                finally
                {
                    FLock.done();
                }
            }
        }
        catch (Throwable e)
        {
            if (Key != RealKey)
            {
                TElCustomCryptoKey[] keyRef = new TElCustomCryptoKey[] { RealKey };
                RealKey.getCryptoProvider().releaseKey(keyRef);
                RealKey = keyRef[0];
            }
            throw rethrow(e);
        }
        return result;
    }

    public void encryptUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
        throws EElPKCS11CryptoProviderError
    {
        try
        {
            TElPKCS11CryptoContext Ctx = null;
            JNI.Pointer InBufferPin, OutBufferPin;
            TSBProgressFunc ProgressFunc = new TSBProgressFunc();
            func.fpcDeepCopy(ProgressFunc);
            long EncLen = 0;
            long DummyPSS;
            if (!(Context instanceof TElPKCS11CryptoContext))
                throw new EElPKCS11CryptoProviderError("Invalid context");
            Ctx = (TElPKCS11CryptoContext) Context;
            if (Ctx.FContextType.fpcOrdinal() == 1)
            {
                enterCS();
                try
                {
                    InBufferPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(InBuffer), InStartIndex);
                    try
                    {
                        OutBufferPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(OutBuffer[0]), OutStartIndex);
                        try
                        {
                            long[] encLenRef = new long[] { EncLen };
                            DummyPSS = SBPKCS11Base.c_EncryptUpdate(FModule.getHLib(), Ctx.FSessionHandle, InBufferPin, InSize, OutBufferPin, encLenRef);
                            EncLen = encLenRef[0];
                            SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 31, DummyPSS);
                            OutSize[0] = (int) EncLen;
                        }
                        finally
                        {
                            OutBufferPin.free();
                        }
                    }
                    finally
                    {
                        InBufferPin.free();
                    }
                }
                finally
                {
                    leaveCS();
                }
            }
            else
                if (Ctx.FContextType.fpcOrdinal() == 2)
                {
                    if ((((OutBuffer[0]) != null) ? ((OutBuffer[0]).length) : 0) == 0)
                        OutSize[0] = 1;
                    else
                    {
                        int OldLen = ((Ctx.FSpool) != null) ? ((Ctx.FSpool).length) : 0;
                        byte[][] spoolRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(spoolRef, 0);
                        spoolRef[0] = Ctx.FSpool;
                        SBUtils.setLength(spoolRef, OldLen + InSize);
                        Ctx.FSpool = spoolRef[0];
                        SBUtils.sbMove(InBuffer, (int) InStartIndex, Ctx.FSpool, OldLen, InSize);
                        OutSize[0] = 0;
                    }
                }
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public void decryptUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
        throws EElPKCS11CryptoProviderError
    {
        try
        {
            TElPKCS11CryptoContext Ctx = null;
            JNI.Pointer InBufferPin, OutBufferPin;
            TSBProgressFunc ProgressFunc = new TSBProgressFunc();
            func.fpcDeepCopy(ProgressFunc);
            long EncLen = 0;
            long DummyPSS;
            if (!(Context instanceof TElPKCS11CryptoContext))
                throw new EElPKCS11CryptoProviderError("Invalid context");
            Ctx = (TElPKCS11CryptoContext) Context;
            if (Ctx.FContextType.fpcOrdinal() == 2)
            {
                if ((((OutBuffer[0]) != null) ? ((OutBuffer[0]).length) : 0) == 0)
                    OutSize[0] = 1;
                else
                {
                    int OldLen = ((Ctx.FSpool) != null) ? ((Ctx.FSpool).length) : 0;
                    byte[][] spoolRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(spoolRef, 0);
                    spoolRef[0] = Ctx.FSpool;
                    SBUtils.setLength(spoolRef, OldLen + InSize);
                    Ctx.FSpool = spoolRef[0];
                    SBUtils.sbMove(InBuffer, (int) InStartIndex, Ctx.FSpool, OldLen, InSize);
                    OutSize[0] = 0;
                }
            }
            else
                if (Ctx.FContextType.fpcOrdinal() == 1)
                {
                    Ctx = (TElPKCS11CryptoContext) Context;
                    enterCS();
                    try
                    {
                        InBufferPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(InBuffer), InStartIndex);
                        try
                        {
                            OutBufferPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(OutBuffer[0]), OutStartIndex);
                            try
                            {
                                long[] encLenRef = new long[] { EncLen };
                                DummyPSS = SBPKCS11Base.c_DecryptUpdate(FModule.getHLib(), Ctx.FSessionHandle, InBufferPin, InSize, OutBufferPin, encLenRef);
                                EncLen = encLenRef[0];
                                SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 35, DummyPSS);
                                OutSize[0] = (int) EncLen;
                            }
                            finally
                            {
                                OutBufferPin.free();
                            }
                        }
                        finally
                        {
                            InBufferPin.free();
                        }
                    }
                    finally
                    {
                        leaveCS();
                    }
                }
                else
                    throw new EElPKCS11CryptoProviderError("Unsupported operation");
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public void signUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
        throws EElPKCS11CryptoProviderError
    {
        TElPKCS11CryptoContext Ctx = null;
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        if (!(Context instanceof TElPKCS11CryptoContext))
            throw new EElPKCS11CryptoProviderError("Invalid context");
        if (((TElPKCS11CryptoContext) Context).FContextType.fpcOrdinal() == 2)
            if ((((OutBuffer[0]) != null) ? ((OutBuffer[0]).length) : 0) == 0)
                OutSize[0] = 1;
            else
            {
                Ctx = (TElPKCS11CryptoContext) Context;
                if (!Ctx.FInputIsHash)
                {
                    if (Ctx.FSpecSignMechanism == -1)
                    {
                        Ctx.FHashContext.getCryptoProvider().hashUpdate(Ctx.FHashContext, InBuffer, (int) InStartIndex, InSize, Params, (TSBProgressFunc) new TSBProgressFunc(), null);
                    }
                    else
                    {
                        enterCS();
                        try
                        {
                            JNI.Pointer InBufferPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(InBuffer), InStartIndex);
                            try
                            {
                                SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 44, SBPKCS11Base.c_SignUpdate(FModule.getHLib(), ((TElPKCS11CryptoKey) Ctx.FKey).FSessionHandle, InBufferPin, InSize));
                            }
                            finally
                            {
                                InBufferPin.free();
                            }
                        }
                        finally
                        {
                            leaveCS();
                        }
                    }
                    OutSize[0] = 0;
                }
                else
                {
                    int OldLen = ((Ctx.FSpool) != null) ? ((Ctx.FSpool).length) : 0;
                    byte[][] spoolRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(spoolRef, 0);
                    spoolRef[0] = Ctx.FSpool;
                    SBUtils.setLength(spoolRef, OldLen + InSize);
                    Ctx.FSpool = spoolRef[0];
                    SBUtils.sbMove(InBuffer, (int) InStartIndex, Ctx.FSpool, OldLen, InSize);
                    OutSize[0] = 0;
                }
            }
    }

    public void verifyUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
        throws EElPKCS11CryptoProviderError
    {
        TElPKCS11CryptoContext Ctx = null;
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        if (!(Context instanceof TElPKCS11CryptoContext))
            throw new EElPKCS11CryptoProviderError("Invalid context");
        if (((TElPKCS11CryptoContext) Context).FContextType.fpcOrdinal() == 2)
            if ((((OutBuffer[0]) != null) ? ((OutBuffer[0]).length) : 0) == 0)
                OutSize[0] = 1;
            else
            {
                Ctx = (TElPKCS11CryptoContext) Context;
                if (!Ctx.FInputIsHash)
                {
                    Ctx.FHashContext.getCryptoProvider().hashUpdate(Ctx.FHashContext, InBuffer, (int) InStartIndex, InSize, Params, (TSBProgressFunc) new TSBProgressFunc(), null);
                    OutSize[0] = 0;
                }
                else
                {
                    int OldLen = ((Ctx.FSpool) != null) ? ((Ctx.FSpool).length) : 0;
                    byte[][] spoolRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(spoolRef, 0);
                    spoolRef[0] = Ctx.FSpool;
                    SBUtils.setLength(spoolRef, OldLen + InSize);
                    Ctx.FSpool = spoolRef[0];
                    SBUtils.sbMove(InBuffer, (int) InStartIndex, Ctx.FSpool, OldLen, InSize);
                    OutSize[0] = 0;
                }
            }
    }

    public void encryptFinal(TElCustomCryptoContext Context, byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
        throws EElPKCS11CryptoProviderError
    {
        try
        {
            TElPKCS11CryptoContext Ctx = null;
            long EncLen;
            JNI.Pointer InBufferPin, OutBufferPin;
            TSBProgressFunc ProgressFunc = new TSBProgressFunc();
            func.fpcDeepCopy(ProgressFunc);
            long DummyPSS;
            byte[] Buf = new byte[0];
            Buf = SBUtils.emptyArray();
            if (!(Context instanceof TElPKCS11CryptoContext))
                throw new EElPKCS11CryptoProviderError("Invalid context");
            Ctx = (TElPKCS11CryptoContext) Context;
            if (Ctx.FContextType.fpcOrdinal() == 1)
            {
                enterCS();
                try
                {
                    EncLen = Size[0] & 0xFFFFFFFFL;
                    OutBufferPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Buffer[0]), StartIndex);
                    try
                    {
                        long[] encLenRef = new long[] { EncLen };
                        DummyPSS = SBPKCS11Base.c_EncryptFinal(FModule.getHLib(), Ctx.FSessionHandle, OutBufferPin, encLenRef);
                        EncLen = encLenRef[0];
                        SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 32, DummyPSS);
                        Size[0] = (int) EncLen;
                    }
                    finally
                    {
                        OutBufferPin.free();
                    }
                }
                finally
                {
                    leaveCS();
                }
            }
            else
                if (Ctx.FContextType.fpcOrdinal() == 2)
                {
                    enterCS();
                    try
                    {
                        EncLen = 0;
                        Buf = Ctx.FSpool;
                        OutBufferPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Buf));
                        try
                        {
                            long[] encLenRef = new long[] { EncLen };
                            DummyPSS = SBPKCS11Base.c_Encrypt(FModule.getHLib(), Ctx.FSessionHandle, OutBufferPin, (((Buf) != null) ? ((Buf).length) : 0), JNI.Pointer.NULL, encLenRef);
                            EncLen = encLenRef[0];
                            SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 30, DummyPSS);
                        }
                        finally
                        {
                            OutBufferPin.free();
                        }
                        if ((((Buffer[0]) != null) ? ((Buffer[0]).length) : 0) == 0)
                        {
                            Size[0] = (int) EncLen;
                            if (Size[0] == 0)
                                Size[0] = 1;
                        }
                        else
                        {
                            if ((Size[0] & 0xFFFFFFFFL) < EncLen)
                                throw new EElPKCS11CryptoProviderError("Buffer is too small");
                            else
                            {
                                OutBufferPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Buffer[0]), StartIndex);
                                try
                                {
                                    InBufferPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Buf));
                                    try
                                    {
                                        long[] outLenRef = new long[] { EncLen };
                                        DummyPSS = SBPKCS11Base.c_Encrypt(FModule.getHLib(), Ctx.FSessionHandle, InBufferPin, (((Buf) != null) ? ((Buf).length) : 0), OutBufferPin, outLenRef);
                                        EncLen = outLenRef[0];
                                        SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 30, DummyPSS);
                                    }
                                    finally
                                    {
                                        InBufferPin.free();
                                    }
                                    Size[0] = (int) EncLen;
                                }
                                finally
                                {
                                    OutBufferPin.free();
                                }
                            }
                        }
                    }
                    finally
                    {
                        leaveCS();
                    }
                }
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public void decryptFinal(TElCustomCryptoContext Context, byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
        throws EElCertStorageError,
        EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        try
        {
            TElPKCS11CryptoContext Ctx = null;
            int OutSize = 0;
            byte[] TmpBuf = new byte[0];
            long EncLen;
            JNI.Pointer OutBufferPin;
            TSBProgressFunc ProgressFunc = new TSBProgressFunc();
            func.fpcDeepCopy(ProgressFunc);
            long DummyPSS;
            if (!(Context instanceof TElPKCS11CryptoContext))
                throw new EElPKCS11CryptoProviderError("Invalid context");
            Ctx = (TElPKCS11CryptoContext) Context;
            if (Ctx.FContextType.fpcOrdinal() == 2)
            {
                OutSize = 0;
                byte[][] tmpRef = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpRef, 0);
                tmpRef[0] = TmpBuf;
                int[] outSizeRef = new int[] { OutSize };
                decryptPKI(Ctx, Ctx.FSpool, 0, (((Ctx.FSpool) != null) ? ((Ctx.FSpool).length) : 0), tmpRef, 0, outSizeRef);
                TmpBuf = tmpRef[0];
                OutSize = outSizeRef[0];
                if ((((Buffer[0]) != null) ? ((Buffer[0]).length) : 0) == 0)
                {
                    Size[0] = OutSize;
                    if (Size[0] == 0)
                        Size[0] = 1;
                }
                else
                {
                    if (Size[0] < OutSize)
                        throw new EElPKCS11CryptoProviderError("Buffer is too small");
                    byte[][] bufferRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(bufferRef, 0);
                    bufferRef[0] = Buffer[0];
                    int[] sizeRef = new int[] { Size[0] };
                    decryptPKI(Ctx, Ctx.FSpool, 0, (((Ctx.FSpool) != null) ? ((Ctx.FSpool).length) : 0), bufferRef, (int) StartIndex, sizeRef);
                    Buffer[0] = bufferRef[0];
                    Size[0] = sizeRef[0];
                }
            }
            else
                if (Ctx.FContextType.fpcOrdinal() == 1)
                {
                    enterCS();
                    try
                    {
                        EncLen = Size[0] & 0xFFFFFFFFL;
                        OutBufferPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Buffer[0]), StartIndex);
                        try
                        {
                            long[] encLenRef = new long[] { EncLen };
                            DummyPSS = SBPKCS11Base.c_DecryptFinal(FModule.getHLib(), Ctx.FSessionHandle, OutBufferPin, encLenRef);
                            EncLen = encLenRef[0];
                            SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 36, DummyPSS);
                            Size[0] = (int) EncLen;
                        }
                        finally
                        {
                            OutBufferPin.free();
                        }
                    }
                    finally
                    {
                        leaveCS();
                    }
                }
                else
                    Size[0] = 0;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public void signFinal(TElCustomCryptoContext Context, byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
        throws EElCertStorageError,
        EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException, SignatureException,
        BadPaddingException, IllegalBlockSizeException
    {
        TElPKCS11CryptoContext Ctx = null;
        int OutSize = 0;
        byte[] TmpBuf = new byte[0];
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        if (!(Context instanceof TElPKCS11CryptoContext))
            throw new EElPKCS11CryptoProviderError("Invalid context");
        if (((TElPKCS11CryptoContext) Context).FContextType.fpcOrdinal() != 2)
            return;
        Ctx = (TElPKCS11CryptoContext) Context;
        if ((((Ctx.FSignSource) != null) ? ((Ctx.FSignSource).length) : 0) == 0)
        {
            if (!Ctx.FInputIsHash)
            {
                byte[] HashResult = new byte[0];
                if (Ctx.FHashContext == null)
                    HashResult = SBUtils.emptyArray();
                else
                {
                    HashResult = SBUtils.cloneArray(Ctx.FHashContext.getCryptoProvider().hashFinal(Ctx.FHashContext, null, (TSBProgressFunc) new TSBProgressFunc(), null));
                    if (Ctx.FHashContext.getCryptoProvider() != null)
                    {
                        TElCustomCryptoContext[] hashContextRef = new TElCustomCryptoContext[] { Ctx.FHashContext };
                        Ctx.FHashContext.getCryptoProvider().releaseCryptoContext(hashContextRef);
                        Ctx.FHashContext = hashContextRef[0];
                    }
                }
                Ctx.FSignSource = SBUtils.cloneArray(HashResult);
            }
            else
                Ctx.FSignSource = SBUtils.cloneArray(Ctx.FSpool);
            // DSA and ECDSA sign the bare hash
            if (Ctx.FUseAlgorithmPrefix && (Ctx.getAlgorithm() != 29698) && (Ctx.getAlgorithm() != 29701) && (Ctx.getAlgorithm() != 29702))
                Ctx.FSignSource = addAlgorithmPrefix(Ctx.getUsedHashFunctionOID(), Ctx.FSignSource);
        }
        OutSize = 0;
        byte[][] tmpRef = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpRef, 0);
        tmpRef[0] = TmpBuf;
        int[] outSizeRef = new int[] { OutSize };
        signPKI(Ctx, Ctx.FSignSource, 0, (((Ctx.FSignSource) != null) ? ((Ctx.FSignSource).length) : 0), tmpRef, 0, outSizeRef);
        TmpBuf = tmpRef[0];
        OutSize = outSizeRef[0];
        if ((((Buffer[0]) != null) ? ((Buffer[0]).length) : 0) == 0)
        {
            Size[0] = OutSize;
            if (Size[0] == 0)
                Size[0] = 1;
        }
        else
        {
            boolean B_ = false;
            if (Size[0] < OutSize)
                throw new EElPKCS11CryptoProviderError("Buffer is too small");
            byte[][] bufferRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufferRef, 0);
            bufferRef[0] = Buffer[0];
            int[] sizeRef = new int[] { Size[0] };
            B_ = signPKI(Ctx, Ctx.FSignSource, 0, (((Ctx.FSignSource) != null) ? ((Ctx.FSignSource).length) : 0), bufferRef, (int) StartIndex, sizeRef);
            Buffer[0] = bufferRef[0];
            Size[0] = sizeRef[0];
            if (!B_)
                throw new EElPKCS11CryptoProviderError("Signing failed");
        }
    }

    public int verifyFinal(TElCustomCryptoContext Context, byte[][] Data, int StartIndex, int[] Size, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
        throws EElPKCS11CryptoProviderError
    {
        try
        {
            int result = 0;
            TElPKCS11CryptoContext Ctx = null;
            JNI.Pointer BufPin, SigPin;
            JNI.CK_MECHANISM Mech = new JNI.CK_MECHANISM();
            byte[] Buf = new byte[0], SigBuf = new byte[0];
            long DummyPSS;
            int KeyBytes = 0;
            byte[] DSAR = new byte[0];
            byte[] DSAS = new byte[0];
            int DSARSize, DSASSize;
            TSBProgressFunc ProgressFunc = new TSBProgressFunc();
            func.fpcDeepCopy(ProgressFunc);
            DSARSize = 0;
            DSASSize = 0;
            if (!(Context instanceof TElPKCS11CryptoContext))
                throw new EElPKCS11CryptoProviderError("Invalid context");
            result = 3;
            Buf = SBUtils.emptyArray();
            Ctx = (TElPKCS11CryptoContext) Context;
            if (Ctx.FOperationDone)
            {
                result = Ctx.FOperationResult;
                return result;
            }
            if (Ctx.FContextType.fpcOrdinal() == 2)
            {
                if ((((Ctx.FSignSource) != null) ? ((Ctx.FSignSource).length) : 0) == 0)
                {
                    if (!Ctx.FInputIsHash)
                    {
                        byte[] HashResult = new byte[0];
                        if (Ctx.FHashContext == null)
                            HashResult = SBUtils.emptyArray();
                        else
                        {
                            HashResult = SBUtils.cloneArray(Ctx.FHashContext.getCryptoProvider().hashFinal(Ctx.FHashContext, null, (TSBProgressFunc) new TSBProgressFunc(), null));
                            if (Ctx.FHashContext.getCryptoProvider() != null)
                            {
                                TElCustomCryptoContext[] hashContextRef = new TElCustomCryptoContext[] { Ctx.FHashContext };
                                Ctx.FHashContext.getCryptoProvider().releaseCryptoContext(hashContextRef);
                                Ctx.FHashContext = hashContextRef[0];
                            }
                        }
                        Ctx.FSignSource = SBUtils.cloneArray(HashResult);
                    }
                    else
                        Ctx.FSignSource = SBUtils.cloneArray(Ctx.FSpool);
                    if (Ctx.FUseAlgorithmPrefix && (Ctx.getAlgorithm() != 29698) && (Ctx.getAlgorithm() != 29701) && (Ctx.getAlgorithm() != 29702))
                        Ctx.FSignSource = addAlgorithmPrefix(Ctx.getUsedHashFunctionOID(), Ctx.FSignSource);
                }
                if ((Ctx.getAlgorithm() == 29701) || (Ctx.getAlgorithm() == 29702))
                {
                    Mech.mechanism = 4161L;
                    DSARSize = 0;
                    byte[][] probeRRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(probeRRef, 0);
                    probeRRef[0] = DSAR;
                    int[] probeRSizeRef = new int[] { DSARSize };
                    byte[][] probeSRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(probeSRef, 0);
                    probeSRef[0] = DSAS;
                    int[] probeSSizeRef = new int[] { DSASSize };
                    SBDSA.decodeSignature(Ctx.FSignature, probeRRef, probeRSizeRef, probeSRef, probeSSizeRef);
                    DSAR = probeRRef[0];
                    DSARSize = probeRSizeRef[0];
                    DSAS = probeSRef[0];
                    DSASSize = probeSSizeRef[0];
                    byte[][] rLenRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(rLenRef, 0);
                    rLenRef[0] = DSAR;
                    SBUtils.setLength(rLenRef, DSARSize);
                    DSAR = rLenRef[0];
                    byte[][] sLenRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(sLenRef, 0);
                    sLenRef[0] = DSAS;
                    SBUtils.setLength(sLenRef, DSASSize);
                    DSAS = sLenRef[0];
                    byte[][] rRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(rRef, 0);
                    rRef[0] = DSAR;
                    int[] rSizeRef = new int[] { DSARSize };
                    byte[][] sRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(sRef, 0);
                    sRef[0] = DSAS;
                    int[] sSizeRef = new int[] { DSASSize };
                    if (!SBDSA.decodeSignature(Ctx.FSignature, rRef, rSizeRef, sRef, sSizeRef))
                        throw new EElPKCS11CryptoProviderError("Bad signature formatting");
                    DSAR = rRef[0];
                    DSARSize = rSizeRef[0];
                    DSAS = sRef[0];
                    DSASSize = sSizeRef[0];
                    if (Ctx.FKey.getBits() <= 0)
                        KeyBytes = 0;
                    else
                        KeyBytes = (int) ((Ctx.FKey.getBits() - 1 >>> 3) + 1);
                    if (KeyBytes <= 0)
                    {
                        // key size unknown: strip leading zero bytes from R and S
                        while ((DSAR != null? DSAR.length : 0) > 0)
                        {
                            if ((int) ((DSAR[0] & 0xFF) & 0xff) == 0)
                                DSAR = SBUtils.cloneArray(DSAR, 1, (DSAR != null? DSAR.length : 0) - 1);
                            else
                                break;
                        }
                        while ((DSAS != null? DSAS.length : 0) > 0)
                        {
                            if ((int) ((DSAS[0] & 0xFF) & 0xff) == 0)
                                DSAS = SBUtils.cloneArray(DSAS, 1, (DSAS != null? DSAS.length : 0) - 1);
                            else
                                break;
                        }
                        byte[][] sigRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(sigRef, 0);
                        sigRef[0] = Ctx.FSignature;
                        SBUtils.setLength(sigRef, (int) ((DSAR != null? DSAR.length : 0) + (DSAS != null? DSAS.length : 0)));
                        Ctx.FSignature = sigRef[0];
                        SBUtils.sbMove(DSAR, 0, Ctx.FSignature, 0, DSAR != null? DSAR.length : 0);
                        SBUtils.sbMove(DSAS, 0, Ctx.FSignature, DSAR != null? DSAR.length : 0, DSAS != null? DSAS.length : 0);
                    }
                    else
                    {
                        if ((int) (DSAR != null? DSAR.length : 0) > KeyBytes)
                            DSAR = SBUtils.cloneArray(DSAR, (int) ((DSAR != null? DSAR.length : 0) - KeyBytes), KeyBytes);
                        if ((int) (DSAR != null? DSAR.length : 0) < KeyBytes)
                            DSAR = SBUtils.prefixByteArray(DSAR, (int) (KeyBytes - (DSAR != null? DSAR.length : 0)), (byte) (0));
                        if ((int) (DSAS != null? DSAS.length : 0) > KeyBytes)
                            DSAS = SBUtils.cloneArray(DSAS, (int) ((DSAS != null? DSAS.length : 0) - KeyBytes), KeyBytes);
                        if ((int) (DSAS != null? DSAS.length : 0) < KeyBytes)
                            DSAS = SBUtils.prefixByteArray(DSAS, (int) (KeyBytes - (DSAS != null? DSAS.length : 0)), (byte) (0));
                        byte[][] sigRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(sigRef, 0);
                        sigRef[0] = Ctx.FSignature;
                        SBUtils.setLength(sigRef, (int) (2 * KeyBytes));
                        Ctx.FSignature = sigRef[0];
                        SBUtils.sbMove(DSAR, 0, Ctx.FSignature, 0, KeyBytes);
                        SBUtils.sbMove(DSAS, 0, Ctx.FSignature, KeyBytes, KeyBytes);
                    }
                }
                else
                    if (Ctx.getAlgorithm() == 29698)
                    {
                        Mech.mechanism = 17L;
                        DSARSize = 0;
                        byte[][] probeRRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(probeRRef, 0);
                        probeRRef[0] = DSAR;
                        int[] probeRSizeRef = new int[] { DSARSize };
                        byte[][] probeSRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(probeSRef, 0);
                        probeSRef[0] = DSAS;
                        int[] probeSSizeRef = new int[] { DSASSize };
                        SBDSA.decodeSignature(Ctx.FSignature, probeRRef, probeRSizeRef, probeSRef, probeSSizeRef);
                        DSAR = probeRRef[0];
                        DSARSize = probeRSizeRef[0];
                        DSAS = probeSRef[0];
                        DSASSize = probeSSizeRef[0];
                        byte[][] rLenRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(rLenRef, 0);
                        rLenRef[0] = DSAR;
                        SBUtils.setLength(rLenRef, DSARSize);
                        DSAR = rLenRef[0];
                        byte[][] sLenRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(sLenRef, 0);
                        sLenRef[0] = DSAS;
                        SBUtils.setLength(sLenRef, DSASSize);
                        DSAS = sLenRef[0];
                        byte[][] rRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(rRef, 0);
                        rRef[0] = DSAR;
                        int[] rSizeRef = new int[] { DSARSize };
                        byte[][] sRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(sRef, 0);
                        sRef[0] = DSAS;
                        int[] sSizeRef = new int[] { DSASSize };
                        if (!SBDSA.decodeSignature(Ctx.FSignature, rRef, rSizeRef, sRef, sSizeRef))
                            throw new EElPKCS11CryptoProviderError("Bad signature formatting");
                        DSAR = rRef[0];
                        DSARSize = rSizeRef[0];
                        DSAS = sRef[0];
                        DSASSize = sSizeRef[0];
                        if ((int) (DSAR != null? DSAR.length : 0) > 20)
                        {
                            DSAR = SBUtils.cloneArray(DSAR, (int) ((DSAR != null? DSAR.length : 0) - 20), 20);
                        }
                        if ((int) (DSAR != null? DSAR.length : 0) < 20)
                        {
                            DSAR = SBUtils.prefixByteArray(DSAR, (int) (20 - (DSAR != null? DSAR.length : 0)), (byte) (0));
                        }
                        if ((int) (DSAS != null? DSAS.length : 0) > 20)
                        {
                            DSAS = SBUtils.cloneArray(DSAS, (int) ((DSAS != null? DSAS.length : 0) - 20), 20);
                        }
                        if ((int) (DSAS != null? DSAS.length : 0) < 20)
                        {
                            DSAS = SBUtils.prefixByteArray(DSAS, (int) (20 - (DSAS != null? DSAS.length : 0)), (byte) (0));
                        }
                        byte[][] sigRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(sigRef, 0);
                        sigRef[0] = Ctx.FSignature;
                        SBUtils.setLength(sigRef, 2 * 20);
                        Ctx.FSignature = sigRef[0];
                        SBUtils.sbMove(DSAR, 0, Ctx.FSignature, 0, 20);
                        SBUtils.sbMove(DSAS, 0, Ctx.FSignature, 20, 20);
                    }
                    else
                        if (Ctx.getAlgorithm() == 29697)
                        {
                            Mech.mechanism = 1L;
                        }
                        else
                            throw new EElPKCS11CryptoProviderError("Certificate algorithm (%d) does not support signing", new Object[] { Integer.valueOf(Ctx.getAlgorithm()) });
                Mech.pParameter = 0;
                Mech.ulParameterLen = 0;
                enterCS();
                try
                {
                    JNI.Pointer _pP = Mech.getPointer();
                    try
                    {
                        SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 48, SBPKCS11Base.c_VerifyInit(FModule.getHLib(), ((TElPKCS11CryptoKey) Ctx.FKey).FSessionHandle, _pP, ((TElPKCS11CryptoKey) Ctx.FKey).FHandle));
                    }
                    finally
                    {
                        _pP.free();
                    }
                    Buf = SBUtils.cloneArray(Ctx.FSignSource);
                    SigBuf = SBUtils.cloneArray(Ctx.FSignature);
                    SigPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(SigBuf));
                    try
                    {
                        BufPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Buf));
                        try
                        {
                            DummyPSS = SBPKCS11Base.c_Verify(FModule.getHLib(), ((TElPKCS11CryptoKey) Ctx.FKey).FSessionHandle, BufPin, (((Buf) != null) ? ((Buf).length) : 0), SigPin, (((SigBuf) != null) ? ((SigBuf).length) : 0));
                        }
                        finally
                        {
                            BufPin.free();
                        }
                    }
                    finally
                    {
                        SigPin.free();
                    }
                }
                finally
                {
                    leaveCS();
                }
                switch ((int) DummyPSS)
                {
                    case 0:
                        result = 0;
                        break;
                    // CKR_SIGNATURE_INVALID
                    case 192:
                        result = 1;
                        break;
                    // CKR_SIGNATURE_LEN_RANGE
                    case 193:
                        throw new EElPKCS11CryptoProviderError("Signature value is too long");
                    default:
                        result = 3;
                        break;
                }
                Ctx.FOperationDone = true;
                Ctx.FOperationResult = result;
            }
            else
                throw new EElPKCS11CryptoProviderError("Invalid context");
            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public TElCustomCryptoContext hashInit(int Algorithm_, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
    {
        try
        {
            TElCustomCryptoContext result = null;
            long DummyPSS;
            TSBProgressFunc ProgressFunc = new TSBProgressFunc();
            func.fpcDeepCopy(ProgressFunc);
            if (!isOperationSupported(7, Algorithm_, 0, Key, Params))
                throw new EElPKCS11CryptoProviderError("Unsupported operation");
            result = new TElPKCS11CryptoContext(Algorithm_, 0, Key, TSBPKCS11CryptoContextOperation.ccoHash, this, Params);
            FLock.waitToWrite();
            try
            {
                if (FOptions.getStoreKeys())
                    FContexts.add_2(result);
                enterCS();
                try
                {
                    if (SBConstants.isMACAlgorithm(Algorithm_))
                    {
                        JNI.Pointer _pP = ((TElPKCS11CryptoContext) result).FMechanism.getPointer();
                        try
                        {
                            DummyPSS = SBPKCS11Base.c_SignInit(FModule.getHLib(), ((TElPKCS11CryptoContext) result).FSessionHandle, _pP, ((TElPKCS11CryptoContext) result).FActualKeyHandle);
                            SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 42, DummyPSS);
                        }
                        finally
                        {
                            _pP.free();
                        }
                    }
                    else
                    {
                        JNI.Pointer _pP = ((TElPKCS11CryptoContext) result).FMechanism.getPointer();
                        try
                        {
                            DummyPSS = SBPKCS11Base.c_DigestInit(FModule.getHLib(), ((TElPKCS11CryptoContext) result).FSessionHandle, _pP);
                            SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 37, DummyPSS);
                        }
                        finally
                        {
                            _pP.free();
                        }
                    }
                    optionallyAuthenticateOperation(((TElPKCS11CryptoContext) result).FActualKeyHandle);
                }
                finally
                {
                    leaveCS();
                }
            }
            finally
            {
                FLock.done();
            }
            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public TElCustomCryptoContext hashInit(byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
        throws EElPKCS11CryptoProviderError
    {
        TElCustomCryptoContext result = null;
        int Alg = 0;
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        Alg = SBConstants.getHashAlgorithmByOID(AlgOID);
        if (Alg == 32767)
            throw new EElPKCS11CryptoProviderError("Unsupported algorithm (%s)", new Object[] { SBStrUtils.oidToStr(AlgOID) });
        result = hashInit(Alg, Key, Params, ProgressFunc, ProgressData);
        return result;
    }

    public void hashUpdate(TElCustomCryptoContext Context, byte[] Buffer, int StartIndex, int Size, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
    {
        try
        {
            TElPKCS11CryptoContext Ctx = null;
            JNI.Pointer BufPin;
            TSBProgressFunc ProgressFunc = new TSBProgressFunc();
            func.fpcDeepCopy(ProgressFunc);
            if (!(Context instanceof TElPKCS11CryptoContext))
                throw new EElPKCS11CryptoProviderError("Invalid context");
            enterCS();
            try
            {
                Ctx = (TElPKCS11CryptoContext) Context;
                if (Ctx.FContextType.fpcOrdinal() == 3)
                {
                    BufPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Buffer), StartIndex);
                    try
                    {
                        SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 39, SBPKCS11Base.c_DigestUpdate(FModule.getHLib(), Ctx.FSessionHandle, BufPin, Size));
                    }
                    finally
                    {
                        BufPin.free();
                    }
                }
                else
                    if (Ctx.FContextType.fpcOrdinal() == 4)
                    {
                        BufPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Buffer), StartIndex);
                        try
                        {
                            SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 44, SBPKCS11Base.c_SignUpdate(FModule.getHLib(), Ctx.FSessionHandle, BufPin, Size));
                        }
                        finally
                        {
                            BufPin.free();
                        }
                    }
                    else
                        throw new EElPKCS11CryptoProviderError("Invalid context");
            }
            finally
            {
                leaveCS();
            }
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public byte[] hashFinal(TElCustomCryptoContext Context, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
    {
        try
        {
            byte[] result = new byte[0];
            TElPKCS11CryptoContext Ctx = null;
            JNI.Pointer BufPin;
            long BufLen;
            byte[] Buf = new byte[0];
            TSBProgressFunc ProgressFunc = new TSBProgressFunc();
            func.fpcDeepCopy(ProgressFunc);
            long DummyPSS;
            Buf = new byte[0];
            if (!(Context instanceof TElPKCS11CryptoContext))
                throw new EElPKCS11CryptoProviderError("Invalid context");
            enterCS();
            try
            {
                Ctx = (TElPKCS11CryptoContext) Context;
                if (Ctx.FContextType.fpcOrdinal() == 3)
                {
                    BufLen = SBUtils.getDigestSizeBits(Ctx.FAlgorithm) >>> 3;
                    byte[][] bufRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(bufRef, 0);
                    bufRef[0] = Buf;
                    SBUtils.setLength(bufRef, (int) BufLen);
                    Buf = bufRef[0];
                    BufPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Buf));
                    try
                    {
                        long[] bufLenRef = new long[] { BufLen };
                        DummyPSS = SBPKCS11Base.c_DigestFinal(FModule.getHLib(), Ctx.FSessionHandle, BufPin, bufLenRef);
                        BufLen = bufLenRef[0];
                        SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 41, DummyPSS);
                    }
                    finally
                    {
                        BufPin.free();
                    }
                    byte[][] resultRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(resultRef, 0);
                    resultRef[0] = Buf;
                    SBUtils.setLength(resultRef, (int) BufLen);
                    result = SBUtils.cloneArray(resultRef[0]);
                }
                else
                    if (Ctx.FContextType.fpcOrdinal() == 4)
                    {
                        BufLen = SBUtils.getDigestSizeBits(Ctx.FAlgorithm) >>> 3;
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = Buf;
                        SBUtils.setLength(bufRef, (int) BufLen);
                        Buf = bufRef[0];
                        BufPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Buf));
                        try
                        {
                            long[] bufLenRef = new long[] { BufLen };
                            DummyPSS = SBPKCS11Base.c_SignFinal(FModule.getHLib(), Ctx.FSessionHandle, BufPin, bufLenRef);
                            BufLen = bufLenRef[0];
                            SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 45, DummyPSS);
                        }
                        finally
                        {
                            BufPin.free();
                        }
                        byte[][] resultRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(resultRef, 0);
                        resultRef[0] = Buf;
                        SBUtils.setLength(resultRef, (int) BufLen);
                        result = SBUtils.cloneArray(resultRef[0]);
                    }
                    else
                        throw new EElPKCS11CryptoProviderError("Invalid context");
            }
            finally
            {
                leaveCS();
            }
            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    protected final void optionallyAuthenticateOperation(long Handle)
        {
            TElPKCS11SessionInfo SessInfo = null;
            String Pin = "";
            byte[] aPin = new byte[0];
            int R;
            JNI.Pointer pPin;
            int pPinLength = 0;
            if (((((TElPKCS11CryptoProviderOptions) FOptions).FOperationPIN) != null ? (((TElPKCS11CryptoProviderOptions) FOptions).FOperationPIN).length() : 0) == 0)
                return;
            // 514 is CKA_ALWAYS_AUTHENTICATE
            if (!TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSessionHandle, Handle, 514L, false))
                return;
            SessInfo = FModule.getSessionByHandle(FSessionHandle);
            if (SessInfo != null)
            {
                Pin = ((TElPKCS11CryptoProviderOptions) FOptions).FOperationPIN;
                if ((((Pin) != null ? (Pin).length() : 0) > 0))
                {
                    aPin = SBStrUtils.strToUTF8(Pin);
                    pPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(aPin));
                    pPinLength = (int) ((aPin) != null ? aPin.length : 0);
                }
                else
                {
                    pPin = JNI.Pointer.NULL;
                    pPinLength = 0;
                }
                // user type 2 is CKU_CONTEXT_SPECIFIC; code 256 (user already logged in) is accepted next to 0
                R = (int) SBPKCS11Base.c_Login(FModule.getHLib(), SessInfo.getHandle(), 2L, pPin, pPinLength);
                if ((R != 0) && (R != 256))
                    SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 18, R);
            }
        }

    public void releaseCryptoContext(TElCustomCryptoContext[] Context)
    {
        try
        {
            int Index = 0;
            if (!(Context[0] instanceof TElPKCS11CryptoContext) || (Context[0].getCryptoProvider() != this))
                throw new EElPKCS11CryptoProviderError("Invalid context");
            FLock.waitToWrite();
            try
            {
                Index = FContexts.indexOf(Context[0]);
                if (Index >= 0)
                    FContexts.removeAt(Index);
            }
            finally
            {
                FLock.done();
            }
            Object[] contextRef = new Object[] { Context[0] };
            SBUtils.freeAndNil(contextRef);
            Context[0] = (TElCustomCryptoContext) contextRef[0];
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public TElCustomCryptoKeyStorage createKeyStorage(boolean Persistent, TElCPParameters Params)
        throws EElPKCS11CryptoProviderError
    {
        throw new EElPKCS11CryptoProviderError("Feature not available");
    }

    public void releaseKeyStorage(TElCustomCryptoKeyStorage[] KeyStorage)
        throws EElPKCS11CryptoProviderError
    {
        throw new EElPKCS11CryptoProviderError("Feature not available");
    }

    public void deleteKeyStorage(TElCustomCryptoKeyStorage[] KeyStorage)
        throws EElPKCS11CryptoProviderError
    {
        throw new EElPKCS11CryptoProviderError("Feature not available");
    }

    public void randomInit(byte[] BaseData, int BaseStartIndex, int BaseDataSize, TElCPParameters Params)
        throws EElPKCS11CryptoProviderError
    {
        randomSeed(BaseData, (int) BaseStartIndex, BaseDataSize);
    }

    public void randomSeed(byte[] Data, int DataStartIndex, int DataSize)
        throws EElPKCS11CryptoProviderError
    {
        TElPKCS11SessionInfo Sess = null;
        JNI.Pointer BufPin;
        Sess = FModule.getSessionByHandle(FSessionHandle);
        if (Sess == null)
            throw new EElPKCS11CryptoProviderError("PKCS#11 session not found");
        BufPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Data), DataStartIndex);
        try
        {
            SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 63, SBPKCS11Base.c_SeedRandom(FModule.getHLib(), Sess.getHandle(), BufPin, DataSize));
        }
        finally
        {
            BufPin.free();
        }
    }

    public void randomGenerate(byte[][] Buffer, int StartIndex, int Size)
        throws EElPKCS11CryptoProviderError
    {
        TElPKCS11SessionInfo Sess = null;
        JNI.Pointer BufPin;
        Sess = FModule.getSessionByHandle(FSessionHandle);
        if (Sess == null)
            throw new EElPKCS11CryptoProviderError("PKCS#11 session not found");
        BufPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Buffer[0]), StartIndex);
        try
        {
            SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 64, SBPKCS11Base.c_GenerateRandom(FModule.getHLib(), Sess.getHandle(), BufPin, Size));
        }
        finally
        {
            BufPin.free();
        }
    }

    public int randomGenerate(int MaxValue)
        throws EElPKCS11CryptoProviderError
    {
        throw new EElPKCS11CryptoProviderError("Unsupported operation");
    }

    final boolean decryptPKI(TElCustomCryptoContext Context, byte[] Buffer, int StartIndex, int Size, byte[][] OutBuffer, int OutStartIndex, int[] OutSize)
        throws EElCertStorageError,
        EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        try
        {
            boolean result = false;
            TElPKCS11CryptoContext Ctx = null;
            JNI.CK_MECHANISM Mech = new JNI.CK_MECHANISM();
            JNI.Pointer MechPin, InBufferPin;
            JNI.Pointer OutBufferPin;
            long Len;
            long DummyPSS;
            byte[] NormalizedInput = new byte[0];
            int RequiredSize, DecKeyLen;
            checkDriverAvailability();
            if (!(Context instanceof TElPKCS11CryptoContext))
                throw new EElPKCS11CryptoProviderError("Invalid context");
            result = false;
            Ctx = (TElPKCS11CryptoContext) Context;
            if (!Ctx.FUseOAEP)
            {
                if (((Ctx.FKey.getBits() - 1 >>> 3) + 1) > OutSize[0])
                {
                    OutSize[0] = (int) ((Ctx.FKey.getBits() - 1 >>> 3) + 1);
                    return result;
                }
                Mech = new JNI.CK_MECHANISM();
                if (Ctx.getAlgorithm() == 29697)
                {
                    Mech.mechanism = 1L;
                }
                else
                    throw new EElPKCS11CryptoProviderError("Certificate algorithm (%d) does not support encryption", new Object[] { Integer.valueOf(Ctx.getAlgorithm()) });
                Mech.pParameter = 0;
                Mech.ulParameterLen = 0;
                RequiredSize = Size;
                if ((OutSize[0] < RequiredSize) || ((((OutBuffer[0]) != null) ? ((OutBuffer[0]).length) : 0) == 0))
                {
                    OutSize[0] = RequiredSize;
                    return result;
                }
                enterCS();
                try
                {
                    MechPin = Mech.getPointer();
                    try
                    {
                        SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 33, SBPKCS11Base.c_DecryptInit(FModule.getHLib(), ((TElPKCS11CryptoKey) Ctx.FKey).FSessionHandle, MechPin, ((TElPKCS11CryptoKey) Ctx.FKey).FHandle));
                    }
                    finally
                    {
                        MechPin.free();
                    }
                    optionallyAuthenticateOperation(((TElPKCS11CryptoKey) Ctx.FKey).FHandle);
                    if (!((TElPKCS11CryptoProviderOptions) getOptions()).getNormalizeSourceLength())
                        NormalizedInput = SBUtils.cloneArray(Buffer, (int) StartIndex, Size);
                    else
                    {
                        DecKeyLen = (int) ((Ctx.FKey.getBits() - 1 >>> 3) + 1);
                        if (DecKeyLen <= Size)
                        {
                            if (DecKeyLen < Size)
                            {
                                int ZeroCount = 0;
                                while (((int) ((Buffer[StartIndex + ZeroCount] & 0xFF) & 0xff) == 0) && ((Size - ZeroCount) > DecKeyLen) && (ZeroCount < Size))
                                    ZeroCount++;
                                byte[][] inputRef = new byte[1][];
                                system.fpc_initialize_array_dynarr(inputRef, 0);
                                inputRef[0] = NormalizedInput;
                                SBUtils.setLength(inputRef, (int) (Size - ZeroCount));
                                NormalizedInput = inputRef[0];
                                SBUtils.sbMove(Buffer, (int) (StartIndex + ZeroCount), NormalizedInput, 0, (int) (Size - ZeroCount));
                            }
                            else
                                NormalizedInput = SBUtils.cloneArray(Buffer, (int) StartIndex, Size);
                        }
                        else
                        {
                            byte[][] inputRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(inputRef, 0);
                            inputRef[0] = NormalizedInput;
                            SBUtils.setLength(inputRef, (int) DecKeyLen);
                            NormalizedInput = inputRef[0];
                            SBUtils.fillChar(NormalizedInput, (int) 0, (byte) ((DecKeyLen - Size) & 0xFF), (byte) (0));
                            SBUtils.sbMove(Buffer, (int) StartIndex, NormalizedInput, (int) (DecKeyLen - Size), (int) Size);
                        }
                    }
                    Len = OutSize[0];
                    InBufferPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(NormalizedInput), 0);
                    try
                    {
                        OutBufferPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(OutBuffer[0]), OutStartIndex);
                        try
                        {
                            long[] lenRef = new long[] { Len };
                            DummyPSS = SBPKCS11Base.c_Decrypt(FModule.getHLib(), ((TElPKCS11CryptoKey) Ctx.FKey).FSessionHandle, InBufferPin, (NormalizedInput != null ? NormalizedInput.length : 0), OutBufferPin, lenRef);
                            Len = lenRef[0];
                        }
                        finally
                        {
                            OutBufferPin.free();
                        }
                    }
                    finally
                    {
                        InBufferPin.free();
                    }
                    SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 34, DummyPSS);
                    OutSize[0] = (int) Len;
                }
                finally
                {
                    leaveCS();
                }
                result = true;
            }
            else
            {
                byte[][] outRef = new byte[1][];
                system.fpc_initialize_array_dynarr(outRef, 0);
                outRef[0] = OutBuffer[0];
                int[] outSizeRef = new int[] { OutSize[0] };
                result = decryptPKIOAEP(Context, Buffer, (int) StartIndex, Size, outRef, (int) OutStartIndex, outSizeRef);
                OutBuffer[0] = outRef[0];
                OutSize[0] = outSizeRef[0];
            }
            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public static final void setupDecryptPKIOAEPParams(DecryptPKIOAEPVars parentFp)
        {
            parentFp.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.getBufferFromBool(true), (byte) (0));
            parentFp.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByAlgorithm(parentFp.TokenCtx.FHashAlgorithm), (byte) (0));
            parentFp.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.getBufferFromBool(parentFp.TokenCtx.FInputIsHash), (byte) (0));
            parentFp.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID), parentFp.TokenCtx.FHashFuncOID, (byte) (0));
            parentFp.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign(SBCryptoProvPKCS11.SB_ALGSCHEME_OAEP), (byte) (0));
        }

    final boolean decryptPKIOAEP(TElCustomCryptoContext Context, byte[] Buffer, int StartIndex, int Size, byte[][] OutBuffer, int OutStartIndex, int[] OutSize)
        throws EElCertStorageError,
        EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        try
        {
            boolean result = false;
            DecryptPKIOAEPVars DecryptPKIOAEPFp = new DecryptPKIOAEPVars();
            DecryptPKIOAEPFp.hiddenPars = null;
            DecryptPKIOAEPFp.hiddenTokenCtx = null;
            byte[] KeyBlob = new byte[0];
            TElCustomCryptoProvider Prov = null;
            TElCustomCryptoKey CryptoKey = null;
            int EstSize, Sz;
            result = false;
            EstSize = (int) ((((TElPKCS11CryptoContext) Context).FKey.getBits() >>> 3) + 1);
            if (OutSize[0] < EstSize)
            {
                OutSize[0] = (int) EstSize;
                return result;
            }
            DecryptPKIOAEPFp.TokenCtx = (TElPKCS11CryptoContext) Context;
            if (!DecryptPKIOAEPFp.TokenCtx.FKey.getIsExportable())
                throw new EElPKCS11CryptoProviderError("Failed to export secret key");
            DecryptPKIOAEPFp.Pars = new TElCPParameters();
            try
            {
                setupDecryptPKIOAEPParams(DecryptPKIOAEPFp);
                Prov = returnCryptoProviderManager().getSuitableProvider(2, 29697, 0, DecryptPKIOAEPFp.TokenCtx.FKey, DecryptPKIOAEPFp.Pars);
                CryptoKey = Prov.createKey(29697, 0, null);
                try
                {
                    Sz = 0;
                    byte[][] probeBlobRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(probeBlobRef, 0);
                    probeBlobRef[0] = KeyBlob;
                    int[] probeSizeRef = new int[] { Sz };
                    DecryptPKIOAEPFp.TokenCtx.FKey.exportSecret(probeBlobRef, 0, probeSizeRef, null);
                    KeyBlob = probeBlobRef[0];
                    Sz = probeSizeRef[0];
                    byte[][] blobLenRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(blobLenRef, 0);
                    blobLenRef[0] = KeyBlob;
                    SBUtils.setLength(blobLenRef, Sz);
                    KeyBlob = blobLenRef[0];
                    byte[][] blobRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(blobRef, 0);
                    blobRef[0] = KeyBlob;
                    int[] blobSizeRef = new int[] { Sz };
                    DecryptPKIOAEPFp.TokenCtx.FKey.exportSecret(blobRef, 0, blobSizeRef, null);
                    KeyBlob = blobRef[0];
                    Sz = blobSizeRef[0];
                    CryptoKey.importSecret(KeyBlob, 0, Sz, null);
                    byte[][] outRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(outRef, 0);
                    outRef[0] = OutBuffer[0];
                    int[] outSizeRef = new int[] { OutSize[0] };
                    Prov.decrypt(29697, 0, CryptoKey, Buffer, (int) StartIndex, Size, outRef, (int) OutStartIndex, outSizeRef, DecryptPKIOAEPFp.Pars, (TSBProgressFunc) new TSBProgressFunc(), null);
                    OutBuffer[0] = outRef[0];
                    OutSize[0] = outSizeRef[0];
                    result = true;
                }
                finally
                {
                    TElCustomCryptoKey[] keyRef = new TElCustomCryptoKey[] { CryptoKey };
                    Prov.releaseKey(keyRef);
                    CryptoKey = keyRef[0];
                }
            }
            finally
            {
                Object[] parsRef = new Object[] { DecryptPKIOAEPFp.Pars };
                SBUtils.freeAndNil(parsRef);
                DecryptPKIOAEPFp.Pars = (TElCPParameters) parsRef[0];
            }
            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    final boolean signPKI(TElCustomCryptoContext Context, byte[] Buffer, int StartIndex, int Size, byte[][] OutBuffer, int OutStartIndex, int[] OutSize)
        throws EElCertStorageError,
        EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException,
            SignatureException, BadPaddingException, IllegalBlockSizeException
    {
        try
        {
            boolean result = false;
            TElPKCS11CryptoContext Ctx = null;
            JNI.CK_MECHANISM Mech = new JNI.CK_MECHANISM();
            JNI.Pointer MechPin, InBufferPin;
            JNI.Pointer BufPin;
            long Len;
            long DummyPSS;
            byte[] Buf = new byte[0], TmpBuf = new byte[0];
            int RequiredSize = 0;
            checkDriverAvailability();
            if (!(Context instanceof TElPKCS11CryptoContext))
                throw new EElPKCS11CryptoProviderError("Invalid context");
            result = false;
            Ctx = (TElPKCS11CryptoContext) Context;
            if (Ctx.FUsePSS)
            {
                byte[][] outRef = new byte[1][];
                system.fpc_initialize_array_dynarr(outRef, 0);
                outRef[0] = OutBuffer[0];
                int[] outSizeRef = new int[] { OutSize[0] };
                result = signPKIPSS(Context, Buffer, (int) StartIndex, Size, outRef, (int) OutStartIndex, outSizeRef);
                OutBuffer[0] = outRef[0];
                OutSize[0] = outSizeRef[0];
                return result;
            }
            Mech = new JNI.CK_MECHANISM();
            if (Ctx.getAlgorithm() == 29697)
            {
                Mech.mechanism = 1L;
                RequiredSize = (int) ((Ctx.getKeySize() >>> 3) + 1);
            }
            else
                if (Ctx.getAlgorithm() == 29698)
                {
                    Mech.mechanism = 17L;
                    RequiredSize = 0;
                    byte[][] bufRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(bufRef, 0);
                    bufRef[0] = Buf;
                    SBUtils.setLength(bufRef, 20);
                    Buf = bufRef[0];
                    byte[][] tmpRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmpRef, 0);
                    tmpRef[0] = TmpBuf;
                    int[] requiredSizeRef = new int[] { RequiredSize };
                    SBDSA.encodeSignature(Buf, Buf, tmpRef, requiredSizeRef);
                    TmpBuf = tmpRef[0];
                    RequiredSize = requiredSizeRef[0];
                }
                else
                    if ((Ctx.getAlgorithm() == 29701) || (Ctx.getAlgorithm() == 29702))
                    {
                        Mech.mechanism = 4161L;
                        if (Ctx.FKey.getBits() <= 0)
                            RequiredSize = 4096;
                        else
                            RequiredSize = (((((Ctx.FKey.getBits() - 1) >>> 3) + 1) + 8) << 1) + 32;
                    }
                    else
                        throw new EElPKCS11CryptoProviderError("Certificate algorithm (%d) does not support signing", new Object[] { Integer.valueOf(Ctx.getAlgorithm()) });
            if ((OutSize[0] < RequiredSize))
            {
                OutSize[0] = RequiredSize;
                return result;
            }
            Mech.pParameter = 0;
            Mech.ulParameterLen = 0;
            enterCS();
            try
            {
                if (Ctx.FSpecSignMechanism != -1)
                {
                    Len = RequiredSize;
                    byte[][] bufRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(bufRef, 0);
                    bufRef[0] = Buf;
                    SBUtils.setLength(bufRef, (int) Len);
                    Buf = bufRef[0];
                    BufPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Buf));
                    try
                    {
                        long[] lenRef = new long[] { Len };
                        DummyPSS = SBPKCS11Base.c_SignFinal(FModule.getHLib(), ((TElPKCS11CryptoKey) Ctx.FKey).FSessionHandle, BufPin, lenRef);
                        Len = lenRef[0];
                        SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 45, DummyPSS);
                    }
                    finally
                    {
                        BufPin.free();
                    }
                }
                else
                {
                    MechPin = Mech.getPointer();
                    try
                    {
                        SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 42, SBPKCS11Base.c_SignInit(FModule.getHLib(), ((TElPKCS11CryptoKey) Ctx.FKey).FSessionHandle, MechPin, ((TElPKCS11CryptoKey) Ctx.FKey).FHandle));
                    }
                    finally
                    {
                        MechPin.free();
                    }
                    optionallyAuthenticateOperation(((TElPKCS11CryptoKey) Ctx.FKey).FHandle);
                    Len = RequiredSize;
                    byte[][] bufRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(bufRef, 0);
                    bufRef[0] = Buf;
                    SBUtils.setLength(bufRef, (int) Len);
                    Buf = bufRef[0];
                    InBufferPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Buffer), StartIndex);
                    try
                    {
                        BufPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Buf));
                        try
                        {
                            long[] lenRef = new long[] { Len };
                            DummyPSS = SBPKCS11Base.c_Sign(FModule.getHLib(), ((TElPKCS11CryptoKey) Ctx.FKey).FSessionHandle, InBufferPin, (int) Size, BufPin, lenRef);
                            Len = lenRef[0];
                        }
                        finally
                        {
                            BufPin.free();
                        }
                    }
                    finally
                    {
                        InBufferPin.free();
                    }
                    SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 43, DummyPSS);
                }
            }
            finally
            {
                leaveCS();
            }
            if (Ctx.getAlgorithm() == 29697)
            {
                SBUtils.sbMove(Buf, 0, OutBuffer[0], OutStartIndex, (int) Len);
                OutSize[0] = (int) Len;
                result = true;
            }
            else
                if (Ctx.getAlgorithm() == 29698)
                {
                    if (Len != (20 * 2))
                    {
                        OutSize[0] = (int) Len;
                        SBUtils.sbMove(Buf, 0, OutBuffer[0], OutStartIndex, OutSize[0]);
                        result = true;
                    }
                    else
                    {
                        byte[][] tmpRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpRef, 0);
                        tmpRef[0] = TmpBuf;
                        SBUtils.setLength(tmpRef, 20);
                        TmpBuf = tmpRef[0];
                        SBUtils.sbMove(Buf, 20, TmpBuf, 0, 20);
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = Buf;
                        SBUtils.setLength(bufRef, 20);
                        Buf = bufRef[0];
                        byte[][] outRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(outRef, 0);
                        outRef[0] = OutBuffer[0];
                        int[] outSizeRef = new int[] { OutSize[0] };
                        result = SBDSA.encodeSignature(Buf, TmpBuf, outRef, outSizeRef);
                        OutBuffer[0] = outRef[0];
                        OutSize[0] = outSizeRef[0];
                        if (!result)
                            throw new EElPKCS11CryptoProviderError("Internal error");
                        result = true;
                    }
                }
                else
                    if ((Ctx.getAlgorithm() == 29701) || (Ctx.getAlgorithm() == 29702))
                    {
                        if ((Ctx.FKey.getBits() == 0) || (((int) ((Ctx.FKey.getBits() - 1 >>> 3) + 1) << 1) == Len))
                        {
                            int halfLen = (int) (Len >>> 1);
                            byte[][] tmpRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(tmpRef, 0);
                            tmpRef[0] = TmpBuf;
                            SBUtils.setLength(tmpRef, halfLen);
                            TmpBuf = tmpRef[0];
                            SBUtils.sbMove(Buf, halfLen, TmpBuf, 0, halfLen);
                            byte[][] bufRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(bufRef, 0);
                            bufRef[0] = Buf;
                            SBUtils.setLength(bufRef, halfLen);
                            Buf = bufRef[0];
                            byte[][] outRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(outRef, 0);
                            outRef[0] = OutBuffer[0];
                            int[] outSizeRef = new int[] { OutSize[0] };
                            result = SBDSA.encodeSignature(Buf, TmpBuf, outRef, outSizeRef);
                            OutBuffer[0] = outRef[0];
                            OutSize[0] = outSizeRef[0];
                            if (!result)
                                throw new EElPKCS11CryptoProviderError("Internal error");
                            result = true;
                        }
                        else
                        {
                            OutSize[0] = (int) Len;
                            SBUtils.sbMove(Buf, 0, OutBuffer[0], OutStartIndex, OutSize[0]);
                            result = true;
                        }
                    }
                    else
                        throw new EElPKCS11CryptoProviderError("Internal error");
            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public static final void setupSignPKIPSSParams(SignPKIPSSVars parentFp)
        {
            parentFp.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.getBufferFromBool(true), (byte) (0));
            parentFp.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByAlgorithm(parentFp.TokenCtx.FHashAlgorithm), (byte) (0));
            parentFp.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH), SBCryptoProvUtils.getBufferFromBool(true), (byte) (0));
            parentFp.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID), parentFp.TokenCtx.FHashFuncOID, (byte) (0));
            parentFp.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign(SBCryptoProvPKCS11.SB_ALGSCHEME_PSS), (byte) (0));
        }

    final boolean signPKIPSS(TElCustomCryptoContext Context, byte[] Buffer, int StartIndex, int Size, byte[][] OutBuffer, int OutStartIndex, int[] OutSize)
        throws EElCertStorageError,
        EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException,
            SignatureException, BadPaddingException, IllegalBlockSizeException
    {
        try
        {
            boolean result = false;
            SignPKIPSSVars SignPKIPSSFp = new SignPKIPSSVars();
            SignPKIPSSFp.hiddenPars = null;
            SignPKIPSSFp.hiddenTokenCtx = null;
            byte[] KeyBlob = new byte[0];
            TElCustomCryptoProvider Prov = null;
            TElCustomCryptoKey CryptoKey = null;
            int EstSize, Sz;
            result = false;
            EstSize = (int) ((((TElPKCS11CryptoContext) Context).FKey.getBits() >>> 3) + 1);
            if (OutSize[0] < EstSize)
            {
                OutSize[0] = (int) EstSize;
                return result;
            }
            SignPKIPSSFp.TokenCtx = (TElPKCS11CryptoContext) Context;
            if (!SignPKIPSSFp.TokenCtx.FKey.getIsExportable())
                throw new EElPKCS11CryptoProviderError("Failed to export secret key");
            SignPKIPSSFp.Pars = new TElCPParameters();
            try
            {
                setupSignPKIPSSParams(SignPKIPSSFp);
                Prov = returnCryptoProviderManager().getSuitableProvider(4, 29697, 0, SignPKIPSSFp.TokenCtx.FKey, SignPKIPSSFp.Pars);
                CryptoKey = Prov.createKey(29697, 0, null);
                try
                {
                    Sz = 0;
                    byte[][] probeBlobRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(probeBlobRef, 0);
                    probeBlobRef[0] = KeyBlob;
                    int[] probeSizeRef = new int[] { Sz };
                    SignPKIPSSFp.TokenCtx.FKey.exportSecret(probeBlobRef, 0, probeSizeRef, null);
                    KeyBlob = probeBlobRef[0];
                    Sz = probeSizeRef[0];
                    byte[][] blobLenRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(blobLenRef, 0);
                    blobLenRef[0] = KeyBlob;
                    SBUtils.setLength(blobLenRef, Sz);
                    KeyBlob = blobLenRef[0];
                    byte[][] blobRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(blobRef, 0);
                    blobRef[0] = KeyBlob;
                    int[] blobSizeRef = new int[] { Sz };
                    SignPKIPSSFp.TokenCtx.FKey.exportSecret(blobRef, 0, blobSizeRef, null);
                    KeyBlob = blobRef[0];
                    Sz = blobSizeRef[0];
                    CryptoKey.importSecret(KeyBlob, 0, Sz, null);
                    byte[][] outRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(outRef, 0);
                    outRef[0] = OutBuffer[0];
                    int[] outSizeRef = new int[] { OutSize[0] };
                    Prov.sign(29697, CryptoKey, true, Buffer, (int) StartIndex, Size, outRef, (int) OutStartIndex, outSizeRef, SignPKIPSSFp.Pars, (TSBProgressFunc) new TSBProgressFunc(), null);
                    OutBuffer[0] = outRef[0];
                    OutSize[0] = outSizeRef[0];
                    result = true;
                }
                finally
                {
                    TElCustomCryptoKey[] keyRef = new TElCustomCryptoKey[] { CryptoKey };
                    Prov.releaseKey(keyRef);
                    CryptoKey = keyRef[0];
                }
            }
            finally
            {
                Object[] parsRef = new Object[] { SignPKIPSSFp.Pars };
                SBUtils.freeAndNil(parsRef);
                SignPKIPSSFp.Pars = (TElCPParameters) parsRef[0];
            }
            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    // builds the DER DigestInfo: SEQUENCE { SEQUENCE { OID, NULL }, OCTET STRING hash }
    final byte[] addAlgorithmPrefix(byte[] OID, byte[] Hash)
        {
            byte[] result = new byte[0];
            result = SBUtils.sbConcatArrays((byte) (6), (byte) ((((OID) != null) ? ((OID).length) : 0) & 0xFF), OID);
            result = SBUtils.sbConcatArrays(result, SBUtils.bytesOfString("\u0005\0"));
            result = SBUtils.sbConcatArrays((byte) (48), (byte) ((((result) != null) ? ((result).length) : 0) & 0xFF), result);
            result = SBUtils.sbConcatArrays(result, SBUtils.sbConcatArrays((byte) (4), (byte) ((((Hash) != null) ? ((Hash).length) : 0) & 0xFF), Hash));
            result = SBUtils.sbConcatArrays((byte) (48), (byte) ((((result) != null) ? ((result).length) : 0) & 0xFF), result);
            return result;
        }

    public byte[] getProviderProp(byte[] PropID, byte[] Default)
        throws EElPKCS11CryptoProviderError
    {
        byte[] result = new byte[0];
        if (!SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_PROVPROP_DLL_PATH)))
        {
            if (!SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_PROVPROP_SESSION_HANDLE)))
                throw new EElPKCS11CryptoProviderError("Unsupported property (%s)", new Object[] { SBUtils.binaryToString(PropID) });
            result = SBCryptoProvUtils.getBufferFromInt64(FSessionHandle);
        }
        else
            result = SBStrUtils.strToUTF8(FDLLPath);
        return result;
    }

    public void setProviderProp(byte[] PropID, byte[] Value)
        throws EElUnicodeError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError, IllegalAccessException, NoSuchFieldException
    {
        long Handle = 0;
        String NewVal = "";
        TElPKCS11SlotInfo Slot = null;
        int i = 0, tmp = 0;
        int j = 0, tmp1 = 0;
        if (!SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_PROVPROP_DLL_PATH)))
        {
            if (!SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_PROVPROP_SESSION_HANDLE)))
                throw new EElPKCS11CryptoProviderError("Unsupported property (%s)", new Object[] { SBUtils.binaryToString(PropID) });
            Handle = SBCryptoProvUtils.getInt64PropFromBuffer(Value, 0);
            if (FSessionHandle != Handle)
            {
                FSessionHandle = Handle;
                if (FModule != null)
                    for (i = 0, tmp = FModule.getSessionCount() - 1; i <= tmp; i++)
                        if (FModule.getSession(i).getHandle() == FSessionHandle)
                        {
                            Slot = FModule.getSession(i).getSlot();
                            if (Slot != null)
                            {
                                if (Slot.getSupportedPKCS11MechanismCount() == 0)
                                    Slot.refreshSupportedAlgorithms();
                                tmp1 = Slot.getSupportedPKCS11MechanismCount() - 1;
                                if (tmp1 >= j)
                                    for (j--; ++j <= tmp1;)
                                        ;
                            }
                            break;
                        }
            }
        }
        else
        {
            NewVal = SBStrUtils.utf8ToStr(Value);
            if (FDLLPath.compareToIgnoreCase(NewVal) != 0)
            {
                FDLLPath = NewVal;
                resetStorage();
            }
        }
    }

    final void resetStorage()
        throws EElUnicodeError, EElPKCS11ModuleError, IllegalAccessException, NoSuchFieldException
    {
        if (FModule != null)
            SBPKCS11Base.ModuleList.unloadModule(FModule);
        FModule = null;
        FModule = SBPKCS11Base.ModuleList.loadModule(FDLLPath, true, false, true);
    }

    final void checkDriverAvailability()
        throws EElPKCS11CryptoProviderError
    {
        if (FModule == null)
            throw new EElPKCS11CryptoProviderError("Driver not found");
    }

    public static void setAsDefault__fpcvirtualclassmethod__(Class<?> c)
        throws EElCryptoProviderError
    {
        TElCustomCryptoProvider.doSetAsDefault(c, TElPKCS11CryptoProvider.class);
    }

    public TElCustomCryptoProvider getDefaultInstance()
        {
            if (SBCryptoProvPKCS11.PKCS11CryptoProv == null)
            {
                SBCryptoProvPKCS11.PKCS11CryptoProv = new TElPKCS11CryptoProvider();
                SBUtils.registerGlobalObject(SBCryptoProvPKCS11.PKCS11CryptoProv);
            }
            return SBCryptoProvPKCS11.PKCS11CryptoProv;
        }

    public TElCustomCryptoProvider clone_2()
        throws EElUnicodeError, EElPKCS11ModuleError, IllegalAccessException, NoSuchFieldException
    {
        TElCustomCryptoProvider result = null;
        result = new TElPKCS11CryptoProvider();
        result.getOptions().assign(getOptions());
        ((TElPKCS11CryptoProvider) result).FDLLPath = FDLLPath;
        ((TElPKCS11CryptoProvider) result).FModule = SBPKCS11Base.ModuleList.loadModule(FDLLPath, true, false, true);
        ((TElPKCS11CryptoProvider) result).FSessionHandle = FSessionHandle;
        return result;
    }

    protected TElCustomCryptoProviderOptions createOptions()
        {
            TElCustomCryptoProviderOptions result = null;
            result = new TElPKCS11CryptoProviderOptions();
            return result;
        }

    protected final void enterCS()
        {
            if (((TElPKCS11CryptoProviderOptions) getOptions()).FThreadSafe)
                FTokenLock.waitToWrite();
        }

    protected final void leaveCS()
        {
            if (((TElPKCS11CryptoProviderOptions) getOptions()).FThreadSafe)
                FTokenLock.done();
        }

    protected final TElCustomCryptoProviderManager returnCryptoProviderManager()
        {
            TElCustomCryptoProviderManager result = null;
            if (FCryptoProviderManager == null)
                result = SBCryptoProvManager.defaultCryptoProviderManager();
            else
                result = FCryptoProviderManager;
            return result;
        }

    public TElPKCS11CryptoProvider()
    {
    }

    public TElPKCS11CryptoProvider(TElCustomCryptoProviderOptions Options)
    {
        super(Options);
    }

    public static TElPKCS11CryptoProvider create(Class<?> c, TElCustomCryptoProviderOptions Options)
    {
        VirtualClassMethodPv163 pv = new VirtualClassMethodPv163();
        new VirtualClassMethodPv163(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderOptions.class}).fpcDeepCopy(pv);
        return pv.invoke(Options);
    }

    public static TElPKCS11CryptoProvider create(Class<?> c)
    {
        VirtualClassMethodPv153 pv = new VirtualClassMethodPv153();
        new VirtualClassMethodPv153(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
        return pv.invoke();
    }

    public static TElPKCS11CryptoProvider create__fpcvirtualclassmethod__(Class<?> c)
    {
        TElPKCS11CryptoProvider result = new TElPKCS11CryptoProvider();
        return result;
    }

    public static TElPKCS11CryptoProvider create__fpcvirtualclassmethod__(Class<?> c, TElCustomCryptoProviderOptions Options)
    {
        TElPKCS11CryptoProvider result = new TElPKCS11CryptoProvider(Options);
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void setAsDefault(Class<?> c)
    {
        TElCustomCryptoProvider.setAsDefault(c);
    }

    public TSBPKCS11CryptoProviderAttributesPreparedEvent getOnAttributesPrepared()
    {
        TSBPKCS11CryptoProviderAttributesPreparedEvent result = new TSBPKCS11CryptoProviderAttributesPreparedEvent();
        FOnAttributesPrepared.fpcDeepCopy(result);
        return result;
    }

    public void setOnAttributesPrepared(TSBPKCS11CryptoProviderAttributesPreparedEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnAttributesPrepared);
    }

    private static final class VirtualClassMethodPv153 extends FpcBaseProcVarType
    {
        public VirtualClassMethodPv153() {}

        public VirtualClassMethodPv153(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public VirtualClassMethodPv153(TMethod meth)
        {
            super(meth);
        }

        public final  TElPKCS11CryptoProvider invoke()
        {
            TElPKCS11CryptoProvider result = (TElPKCS11CryptoProvider) invokeObjectFunc(new Object[0]);
            return result;
        }
    }

    private static final class VirtualClassMethodPv163 extends FpcBaseProcVarType
    {
        public VirtualClassMethodPv163() {}

        public VirtualClassMethodPv163(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public VirtualClassMethodPv163(TMethod meth)
        {
            super(meth);
        }

        public final  TElPKCS11CryptoProvider invoke(TElCustomCryptoProviderOptions Options)
        {
            TElPKCS11CryptoProvider result = (TElPKCS11CryptoProvider) invokeObjectFunc(new Object[] { Options });
            return result;
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }
}
