package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;
import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.ShortstringClass;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElJCECryptoProvider extends TElCustomCryptoProvider
{
    private static final class ProcVarCreateNoOptions extends FpcBaseProcVarType
    {
        public ProcVarCreateNoOptions() {}

        public ProcVarCreateNoOptions(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public ProcVarCreateNoOptions(TMethod meth) {
            super(meth);
        }

        public final TElJCECryptoProvider invoke()
        {
            TElJCECryptoProvider result = (TElJCECryptoProvider) invokeObjectFunc(new Object[] { });
            return result;
        }
    }

    private static final class ProcVarCreateWithOptions extends FpcBaseProcVarType
    {
        public ProcVarCreateWithOptions() {}

        public ProcVarCreateWithOptions(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public ProcVarCreateWithOptions(TMethod meth) {
            super(meth);
        }

        public final TElJCECryptoProvider invoke(TElCustomCryptoProviderOptions Options)
        {
            TElJCECryptoProvider result = (TElJCECryptoProvider) invokeObjectFunc(new Object[] { Options });
            return result;
        }
    }

    ArrayList FKeys;
    ArrayList FContexts;
    TElSharedResource FLock;
    java.security.Provider FJCEProvider;
    String FStorePIN;
    String FStoreType;

    public void init()
    {
        FKeys = new ArrayList();
        FContexts = new ArrayList();
        FLock = new TElSharedResource();
        FJCEProvider = null;
        FStorePIN = "";
        FStoreType = "PKCS11";
    }

    public void deinit()
    {
        clearKeys();
        clearContexts();
        Object[] arr1 = new Object[] { FKeys };
        SBUtils.freeAndNil(arr1);
        FKeys = (ArrayList)arr1[0];
        Object[] arr2 = new Object[] { FContexts };
        SBUtils.freeAndNil(arr2);
        FContexts = (ArrayList)arr2[0];
        Object[] arr3 = new Object[] { FLock };
        SBUtils.freeAndNil(arr3);
        FLock = (TElSharedResource)arr3[0];
        FJCEProvider = null;
    }

    public boolean isAlgorithmSupported(int Algorithm, int Mode)
    {
        boolean result;
        result = (Algorithm == 28706) ||
            (Algorithm == 29448) ||
            (Algorithm == 28673) ||
            (Algorithm == 28674) ||
            (Algorithm == 28675) ||
            (Algorithm == 28677) ||
            (Algorithm == 28678) ||
            (Algorithm == 28679) ||
            (Algorithm == 28688) ||
            (Algorithm == 29446) ||
            (Algorithm == 29441) ||
            (Algorithm == 29443) ||
            (Algorithm == 29444) ||
            (Algorithm == 28931) ||
            (Algorithm == 28930) ||
            (Algorithm == 28929) ||
            (Algorithm == 28932) ||
            (Algorithm == 28933) ||
            (Algorithm == 28934) ||
            (Algorithm == 29445) ||
            (Algorithm == 29697) ||
            (Algorithm == 29698) ||
            ((Algorithm >= 0) && (Algorithm <= 5)) ||
            ((Algorithm >= 8) && (Algorithm <= 10));
        if (SBConstants.isSymmetricKeyAlgorithm(Algorithm))
            result = result && (Mode >= 0) && (Mode <= 2);
        return result;
    }

    public boolean isAlgorithmSupported(byte[] AlgOID, byte[] AlgParams, int Mode)
    {
        int Alg = SBConstants.getAlgorithmByOID(AlgOID, true);
        boolean result;
        if (Alg == 32767)
            result = false;
        else
            result = isAlgorithmSupported(Alg, Mode);
        return result;
    }

    public boolean isOperationSupported(int Operation, int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params)
    {
        boolean result;
        if (!SBCryptoProvUtils.isAlgorithmIndependentOperation(Operation))
        {
            if ((Operation == 3) || (Operation == 5))
                result = false;
            else if (!isAlgorithmSupported(Algorithm, Mode))
                result = false;
            else if (!SBCryptoProvUtils.isKeyDrivenOperation(Operation))
                result = true;
            else if (Key == null)
                result = false;
            else
            {
                if (!SBCryptoProvUtils.isSecretKeyOperation(Operation))
                    result = true;
                else
                    result = Key.getIsSecret();
                if (result && (Operation >= 1) && (Operation <= 2))
                    if (Algorithm == 29698)
                        result = false;
                    else
                        result = true;
            }
        }
        else if (Operation == 12)
            result = false;
        else
            result = true;
        return result;
    }

    public boolean isOperationSupported(int Operation, byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params)
    {
        int Alg = SBConstants.getAlgorithmByOID(AlgOID, true);
        return isOperationSupported(Operation, Alg, Mode, Key, Params);
    }

    public byte[] getAlgorithmProperty(int Algorithm, int Mode, byte[] PropID)
    {
        try
        {
            byte[] result = SBUtils.emptyArray();
            if (SBConstants.isHashAlgorithm(Algorithm) || SBConstants.isMACAlgorithm(Algorithm))
                if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_DIGEST_SIZE)))
                    result = SBCryptoProvUtils.getBufferFromInteger(SBUtils.getDigestSizeBits(Algorithm));
                else
                    throw new EElCryptoProviderError(SBStrUtils.format("Unknown algorithm property (%s)", new Object[]{SBUtils.stringOfBytes(PropID)}));
            else if (SBConstants.isSymmetricKeyAlgorithm(Algorithm))
            {
                if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)))
                {
                    int Value = 0;
                    switch (Algorithm)
                    {
                    case 28673:
                        Value = 16;
                        break;
                    case 28674:
                        Value = 8;
                        break;
                    case 28675:
                        Value = 24;
                        break;
                    case 28677:
                        Value = 16;
                        break;
                    case 28678:
                        Value = 24;
                        break;
                    case 28679:
                        Value = 32;
                        break;
                    case 28688:
                        Value = 16;
                    }
                    result = SBCryptoProvUtils.getBufferFromInteger(Value);
                }
                else
                {
                    if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)))
                    {
                        int Value = 0;
                        switch (Algorithm)
                        {
                        case 28674:
                            Value = 8;
                            break;
                        case 28675:
                            Value = 8;
                            break;
                        case 28677:
                            Value = 16;
                            break;
                        case 28678:
                            Value = 16;
                            break;
                        case 28679:
                            Value = 16;
                            break;
                        case 28688:
                            Value = 8;
                            break;
                        default:
                            Value = 0;
                        }
                        result = SBCryptoProvUtils.getBufferFromInteger(Value);
                    }
                }
            }
            else
                throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Algorithm}));
            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public byte[] getAlgorithmProperty(byte[] AlgOID, byte[] AlgParams, int Mode, byte[] PropID)
    {
        try
        {
            int Alg = SBConstants.getAlgorithmByOID(AlgOID, true);
            if (Alg == 32767)
                throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(AlgOID)}));
            else
                return getAlgorithmProperty(Alg, Mode, PropID);
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public int getAlgorithmClass(int Algorithm)
    {
        int result;
        if (SBConstants.isSymmetricKeyAlgorithm(Algorithm))
            if (Algorithm == 28673)
                result = 2;
            else
                result = 1;
        else if (SBConstants.isPublicKeyAlgorithm(Algorithm))
            result = 3;
        else if (SBConstants.isHashAlgorithm(Algorithm) || SBConstants.isMACAlgorithm(Algorithm))
            result = 4;
        else
            result = 0;
        return result;
    }

    public int getAlgorithmClass(byte[] AlgOID, byte[] AlgParams)
    {
        int Alg = SBConstants.getAlgorithmByOID(AlgOID, true);
        int result;
        if (Alg == 32767)
            result = 0;
        else
            result = getAlgorithmClass(Alg);
        return result;
    }

    final void clearContexts()
    {
        FLock.waitToWrite();
        try
        {
            for (int i = 0, ForEndVar = FContexts.getCount() - 1; i <= ForEndVar; i++)
            {
                doDestroyObject((TObject)FContexts.getItem(i));
                ((TElCustomCryptoContext)FContexts.getItem(i)).Free();
            }
            FContexts.clear();
        }
        finally
        {
            FLock.done();
        }
    }

    final void clearKeys()
    {
        FLock.waitToWrite();
        try
        {
            for (int i = 0, ForEndVar = FKeys.getCount() - 1; i <= ForEndVar; i++)
            {
                doDestroyObject((TObject)FKeys.getItem(i));
                ((TElCustomCryptoKey)FKeys.getItem(i)).Free();
            }
            FKeys.clear();
        }
        finally
        {
            FLock.done();
        }
    }

    public TElCustomCryptoKey createKey(int Algorithm, int Mode, TElCPParameters Params)
    {
        return internalCreateKey(Algorithm, Mode, SBUtils.emptyArray(), SBUtils.emptyArray(), Params);
    }

    public TElCustomCryptoKey createKey(byte[] AlgOID, byte[] AlgParams, TElCPParameters Params)
    {
        return internalCreateKey(32767, 0, AlgOID, AlgParams, Params);
    }

    final TElCustomCryptoKey internalCreateKey(int Algorithm, int Mode, byte[] AlgOID, byte[] AlgParams, TElCPParameters Params)
    {
        try
        {
            TElCustomCryptoKey result;
            if (Algorithm == 32767)
                Algorithm = SBConstants.getAlgorithmByOID(AlgOID, false);
            if (!isAlgorithmSupported(Algorithm, 0))
                throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Algorithm}));
            result = new TElJCECryptoKey(this, Algorithm, getStoreType());
            if (Params != null)
                for (int i = 0, ForEndVar = Params.getCount() - 1; i <= ForEndVar; i++)
                    result.setKeyProp(Params.getOID(i), Params.getValue(i));
            FLock.waitToWrite();
            try
            {
                FKeys.add_2(result);
                doCreateObject(result);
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

    public TElCustomCryptoKey cloneKey(TElCustomCryptoKey Key)
    throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElECError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError
    {
        int Index;
        TElCustomCryptoKey result;
        FLock.waitToRead();
        try
        {
            Index = FKeys.indexOf(Key);
        }
        finally
        {
            FLock.done();
        }
        if (Index < 0)
            throw new EElJCECryptoProviderError("Invalid key material");
        result = Key.clone(null);
        FLock.waitToWrite();
        try
        {
            if (FKeys.indexOf(result) < 0)
                FKeys.add_2(result);
            doCreateObject(result);
        }
        finally
        {
            FLock.done();
        }
        return result;
    }

    public void releaseKey(TElCustomCryptoKey[] Key)
    {
        int Index;
        FLock.waitToWrite();
        try
        {
            Index = FKeys.indexOf(Key[0]);
            if (Index >= 0)
            {
                doDestroyObject(Key[0]);
                FKeys.removeAt(Index);
                Object[] arr = new Object[] { Key[0] };
                SBUtils.freeAndNil(arr);
                Key[0] = (TElCustomCryptoKey)arr[0];
            }
        }
        finally
        {
            FLock.done();
        }
    }

    public void deleteKey(TElCustomCryptoKey[] Key)
    {
        TElCustomCryptoKey[] keyArr = new TElCustomCryptoKey[] { Key[0] };
        releaseKey(keyArr);
        Key[0] = keyArr[0];
    }

    public TElCustomCryptoKeyStorage createKeyStorage(boolean Persistent, TElCPParameters Params)
    {
        return null;
    }

    public void releaseKeyStorage(TElCustomCryptoKeyStorage[] KeyStorage)
    {
    }

    public void deleteKeyStorage(TElCustomCryptoKeyStorage[] KeyStorage)
    {
    }

    public TElCustomCryptoKey decryptKey(byte[] EncKey, int EncKeyStartIndex, int EncKeySize, byte[] EncKeyAlgOID, byte[] EncKeyAlgParams,
            TElCustomCryptoKey Key, byte[] KeyAlgOID, byte[] KeyAlgParams, TElCPParameters Params, TSBProgressFunc sbprogress_func, TObject ProgressData)
            throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElSymmetricCryptoError, EElUnicodeError,
            EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        byte[] Buf = new byte[0];
        TElCustomCryptoKey result;
        if (!isOperationSupported(9, KeyAlgOID, KeyAlgParams, 0, Key, Params))
            throw new EElJCECryptoProviderError("Decryption failed");
        {
            // first pass only queries the output size
            int Sz = 0;
            byte[][] RefBuf = new byte[1][]; system.fpc_initialize_array_dynarr(RefBuf, 0);
            RefBuf[0] = Buf;
            int[] RefSz = { Sz };
            decrypt(KeyAlgOID, KeyAlgParams, 0, Key, EncKey, EncKeyStartIndex, EncKeySize, RefBuf, 0, RefSz, Params, new TSBProgressFunc(), null);
            Buf = RefBuf[0];
            Sz = RefSz[0];
            byte[][] TmpBuf1 = new byte[1][]; system.fpc_initialize_array_dynarr(TmpBuf1, 0);
            TmpBuf1[0] = Buf; SBUtils.setLength(TmpBuf1, Sz); Buf = TmpBuf1[0];
            byte[][] RefBuf2 = new byte[1][]; system.fpc_initialize_array_dynarr(RefBuf2, 0);
            RefBuf2[0] = Buf;
            int[] RefSz2 = { Sz };
            decrypt(KeyAlgOID, KeyAlgParams, 0, Key, EncKey, EncKeyStartIndex, EncKeySize, RefBuf2, 0, RefSz2, Params, sbprogress_func, ProgressData);
            Buf = RefBuf2[0];
            Sz = RefSz2[0];
            byte[][] TmpBuf2 = new byte[1][]; system.fpc_initialize_array_dynarr(TmpBuf2, 0);
            TmpBuf2[0] = Buf; SBUtils.setLength(TmpBuf2, Sz); Buf = TmpBuf2[0];
        }
        result = createKey(EncKeyAlgOID, EncKeyAlgParams, Params);
        result.setValue(Buf);
        return result;
    }

    public void randomInit(byte[] BaseData, int BaseStartIndex, int BaseDataSize, TElCPParameters Params)
    throws EElJCECryptoProviderError
    {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    final void randomSeedTime()
    throws EElJCECryptoProviderError
    {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    public void randomSeed(byte[] Data, int DataStartIndex, int DataSize)
    throws EElJCECryptoProviderError
    {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    public void randomGenerate(byte[][] Buffer, int StartIndex, int Size)
    throws EElJCECryptoProviderError
    {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    public int randomGenerate(int MaxValue)
    throws EElJCECryptoProviderError
    {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    final void internalEncryptInit(TElCustomCryptoContext Context)
    throws EElJCECryptoProviderError
    {
        try
        {
            TElJCECryptoContext Ctx = (TElJCECryptoContext)Context;
            if (((TElJCECryptoContext)Context).FContextType.fpcOrdinal() == 1)
            {
                if (Ctx.FAlgorithm == 28673) // ARCFOUR takes no IV
                    Ctx.FCipher.init(Cipher.ENCRYPT_MODE, Ctx.FKey.getSecretKey());
                else
                Ctx.FCipher.init(Cipher.ENCRYPT_MODE, Ctx.FKey.getSecretKey(), new IvParameterSpec(SBUtils.byteArrayToJByteArray(Ctx.FKey.FIV)));
            }
            else if (((TElJCECryptoContext)Context).FContextType.fpcOrdinal() == 2)
            {
                byte[][] RefBuf = new byte[1][]; system.fpc_initialize_array_dynarr(RefBuf, 0);
                RefBuf[0] = Ctx.FSpool;
                SBUtils.setLength(RefBuf, 0);
                Ctx.FSpool = RefBuf[0];
                Ctx.FCipher.init(Cipher.ENCRYPT_MODE, Ctx.FKey.getPublicKey());
            }
            else
                throw new EElJCECryptoProviderError("Invalid algorithm");
            ((TElJCECryptoContext)Context).FOperation = TSBJCECryptoContextOperation.ccoEncrypt;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    final void internalDecryptInit(TElCustomCryptoContext Context)
    throws EElJCECryptoProviderError
    {
        try
        {
            TElJCECryptoContext Ctx = (TElJCECryptoContext)Context;
            if (((TElJCECryptoContext)Context).FContextType.fpcOrdinal() == 1)
            {
                if (Ctx.FAlgorithm == 28673) // ARCFOUR takes no IV
                    Ctx.FCipher.init(Cipher.DECRYPT_MODE, Ctx.FKey.getSecretKey());
                else
                Ctx.FCipher.init(Cipher.DECRYPT_MODE, Ctx.FKey.getSecretKey(), new IvParameterSpec(SBUtils.byteArrayToJByteArray(Ctx.FKey.FIV)));
            }
            else if (((TElJCECryptoContext)Context).FContextType.fpcOrdinal() == 2)
            {
                byte[][] RefBuf = new byte[1][]; system.fpc_initialize_array_dynarr(RefBuf, 0);
                RefBuf[0] = Ctx.FSpool;
                SBUtils.setLength(RefBuf, 0);
                Ctx.FSpool = RefBuf[0];
                Ctx.FCipher.init(Cipher.DECRYPT_MODE, Ctx.FKey.getSecretKey());
            }
            else
                throw new EElJCECryptoProviderError("Invalid algorithm");
            ((TElJCECryptoContext)Context).FOperation = TSBJCECryptoContextOperation.ccoDecrypt;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    final void internalMacInit(TElCustomCryptoContext Context)
    throws EElJCECryptoProviderError
    {
        try
        {
            if (((TElJCECryptoContext)Context).FContextType.fpcOrdinal() != 4)
                throw new EElJCECryptoProviderError("Invalid algorithm");
            ((TElJCECryptoContext)Context).FMac.init(((TElJCECryptoContext)Context).FKey.FSecretKey);
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    final void internalSignInit(TElCustomCryptoContext Context, boolean Detached)
    throws EElJCECryptoProviderError, InvalidKeyException
    {
        if (((TElJCECryptoContext)Context).FContextType.fpcOrdinal() != 2)
            throw new EElJCECryptoProviderError("Invalid algorithm");
        ((TElJCECryptoContext)Context).FSignature.initSign((PrivateKey)((TElJCECryptoContext)Context).FKey.getSecretKey());
        ((TElJCECryptoContext)Context).FSpool = SBUtils.emptyArray();
        if (!Detached)
            throw new EElJCECryptoProviderError("Invalid cipher mode of operation");
        ((TElJCECryptoContext)Context).FOperation = TSBJCECryptoContextOperation.ccoSignDetached;
    }

    final void internalVerifyInit(TElCustomCryptoContext Context, byte[] SigBuffer, int SigStartIndex, int SigSize)
    throws EElJCECryptoProviderError, InvalidKeyException
    {
        if (((TElJCECryptoContext)Context).FContextType.fpcOrdinal() != 2)
            throw new EElJCECryptoProviderError("Invalid algorithm");
        ((TElJCECryptoContext)Context).FSignature.initVerify((PublicKey)((TElJCECryptoContext)Context).FKey.getPublicKey());
        ((TElJCECryptoContext)Context).FBuf = SBUtils.byteArrayToJByteArray(SBStrUtils.sbCopy(SigBuffer, SigStartIndex, SigSize));
        ((TElJCECryptoContext)Context).FSpool = SBUtils.emptyArray();
        if (SigSize == 0)
            throw new EElJCECryptoProviderError("Invalid cipher mode of operation");
        ((TElJCECryptoContext)Context).FOperation = TSBJCECryptoContextOperation.ccoVerifyDetached;
    }

    public TElCustomCryptoContext encryptInit(int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params,
            TSBProgressFunc sbprogress_func, TObject ProgressData)
    throws EElCryptoProviderError
    {
        TElCustomCryptoContext result;
        if (!isAlgorithmSupported(Algorithm, Mode))
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Algorithm}));
        result = new TElJCECryptoContext(Algorithm, Mode, Key, this, Params);
        try
        {
            internalEncryptInit(result);
        }
        catch (Throwable e)
        {
            Object[] TmpBuf2 = new Object[] { result };
            SBUtils.freeAndNil(TmpBuf2);
            result = (TElCustomCryptoContext)TmpBuf2[0];
            throw e;
        }
        FLock.waitToWrite();
        try
        {
            FContexts.add_2(result);
            doCreateObject(result);
        }
        finally
        {
            FLock.done();
        }
        return result;
    }

    public TElCustomCryptoContext encryptInit(byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc sbprogress_func, TObject ProgressData)
    throws EElCryptoProviderError
    {
        TElCustomCryptoContext result;
        if (!isAlgorithmSupported(AlgOID, AlgParams, Mode))
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(AlgOID)}));
        result = new TElJCECryptoContext(AlgOID, AlgParams, Mode, Key, this, Params);
        try
        {
            internalEncryptInit(result);
        }
        catch (Throwable e)
        {
            Object[] TmpBuf2 = new Object[] { result };
            SBUtils.freeAndNil(TmpBuf2);
            result = (TElCustomCryptoContext)TmpBuf2[0];
            throw e;
        }
        FLock.waitToWrite();
        try
        {
            FContexts.add_2(result);
            doCreateObject(result);
        }
        finally
        {
            FLock.done();
        }
        return result;
    }

    public TElCustomCryptoContext decryptInit(int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc sbprogress_func, TObject ProgressData)
    throws EElCryptoProviderError
    {
        TElCustomCryptoContext result;
        if (!isAlgorithmSupported(Algorithm, Mode))
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Algorithm}));
        result = new TElJCECryptoContext(Algorithm, Mode, Key, this, Params);
        try
        {
            internalDecryptInit(result);
        }
        catch (Throwable e)
        {
            Object[] TmpBuf2 = new Object[] { result };
            SBUtils.freeAndNil(TmpBuf2);
            result = (TElCustomCryptoContext)TmpBuf2[0];
            throw e;
        }
        FLock.waitToWrite();
        try
        {
            FContexts.add_2(result);
            doCreateObject(result);
        }
        finally
        {
            FLock.done();
        }
        return result;
    }

    public TElCustomCryptoContext decryptInit(byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc sbprogress_func, TObject ProgressData)
    throws EElCryptoProviderError
    {
        TElCustomCryptoContext result;
        if (!isAlgorithmSupported(AlgOID, AlgParams, Mode))
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(AlgOID)}));
        result = new TElJCECryptoContext(AlgOID, AlgParams, Mode, Key, this, Params);
        try
        {
            internalDecryptInit(result);
        }
        catch (Throwable e)
        {
            Object[] TmpBuf2 = new Object[] { result };
            SBUtils.freeAndNil(TmpBuf2);
            result = (TElCustomCryptoContext)TmpBuf2[0];
            throw e;
        }
        FLock.waitToWrite();
        try
        {
            FContexts.add_2(result);
            doCreateObject(result);
        }
        finally
        {
            FLock.done();
        }
        return result;
    }

    public TElCustomCryptoContext signInit(int Algorithm, TElCustomCryptoKey Key, boolean Detached, TElCPParameters Params, TSBProgressFunc sbprogress_func, TObject ProgressData)
    throws EElCryptoProviderError, InvalidKeyException
    {
        TElCustomCryptoContext result;
        if (!isAlgorithmSupported(Algorithm, 0))
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Algorithm}));
        result = new TElJCECryptoContext(Algorithm, 0, Key, this, Params);
        try
        {
            internalSignInit(result, Detached);
        }
        catch (Throwable e)
        {
            Object[] TmpBuf2 = new Object[] { result };
            SBUtils.freeAndNil(TmpBuf2);
            result = (TElCustomCryptoContext)TmpBuf2[0];
            throw e;
        }
        FLock.waitToWrite();
        try
        {
            FContexts.add_2(result);
            doCreateObject(result);
        }
        finally
        {
            FLock.done();
        }
        return result;
    }

    public TElCustomCryptoContext signInit(byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, boolean Detached, TElCPParameters Params, TSBProgressFunc sbprogress_func, TObject ProgressData)
    throws EElCryptoProviderError, InvalidKeyException
    {
        TElCustomCryptoContext result;
        if (!isAlgorithmSupported(AlgOID, AlgParams, 0))
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(AlgOID)}));
        result = new TElJCECryptoContext(AlgOID, AlgParams, 0, Key, this, Params);
        try
        {
            internalSignInit(result, Detached);
        }
        catch (Throwable e)
        {
            Object[] TmpBuf2 = new Object[] { result };
            SBUtils.freeAndNil(TmpBuf2);
            result = (TElCustomCryptoContext)TmpBuf2[0];
            throw e;
        }
        FLock.waitToWrite();
        try
        {
            FContexts.add_2(result);
            doCreateObject(result);
        }
        finally
        {
            FLock.done();
        }
        return result;
    }

    public TElCustomCryptoContext verifyInit(int Algorithm, TElCustomCryptoKey Key, byte[] SigBuffer, int SigStartIndex, int SigSize, TElCPParameters Params, TSBProgressFunc sbprogress_func, TObject ProgressData)
    throws EElCryptoProviderError, InvalidKeyException
    {
        TElCustomCryptoContext result;
        if (!isAlgorithmSupported(Algorithm, 0))
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Algorithm}));
        result = new TElJCECryptoContext(Algorithm, 0, Key, this, Params);
        try
        {
            internalVerifyInit(result, SigBuffer, SigStartIndex, SigSize);
        }
        catch (Throwable e)
        {
            Object[] TmpBuf2 = new Object[] { result };
            SBUtils.freeAndNil(TmpBuf2);
            result = (TElCustomCryptoContext)TmpBuf2[0];
            throw e;
        }
        FLock.waitToWrite();
        try
        {
            FContexts.add_2(result);
            doCreateObject(result);
        }
        finally
        {
            FLock.done();
        }
        return result;
    }

    public TElCustomCryptoContext verifyInit(byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, byte[] SigBuffer, int SigStartIndex, int SigSize, TElCPParameters Params, TSBProgressFunc sbprogress_func, TObject ProgressData)
    throws EElCryptoProviderError, InvalidKeyException
    {
        TElCustomCryptoContext result;
        if (!isAlgorithmSupported(AlgOID, AlgParams, 0))
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(AlgOID)}));
        result = new TElJCECryptoContext(AlgOID, AlgParams, 0, Key, this, Params);
        try
        {
            internalVerifyInit(result, SigBuffer, SigStartIndex, SigSize);
        }
        catch (Throwable e)
        {
            Object[] TmpBuf2 = new Object[] { result };
            SBUtils.freeAndNil(TmpBuf2);
            result = (TElCustomCryptoContext)TmpBuf2[0];
            throw e;
        }
        FLock.waitToWrite();
        try
        {
            FContexts.add_2(result);
            doCreateObject(result);
        }
        finally
        {
            FLock.done();
        }
        return result;
    }

    public void encryptUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc sbprogress_func, TObject ProgressData)
    throws EElJCECryptoProviderError
    {
        TElJCECryptoContext Ctx;
        int Sz;
        int OldLen;
        byte[] Tmp;
        if (!(Context instanceof TElJCECryptoContext))
            throw new EElJCECryptoProviderError("Invalid context");
        if (((TElJCECryptoContext)Context).FContextType.fpcOrdinal() == 1)
        {
            Ctx = (TElJCECryptoContext)Context;
            Sz = Ctx.FCipher.getOutputSize(InSize);
            if (((OutBuffer[0] != null) ? OutBuffer[0].length : 0) != 0)
            {
                if (OutSize[0] < Sz)
                    throw new EElJCECryptoProviderError("Buffer too small");
                Tmp = Ctx.FCipher.update(SBUtils.byteArrayToJByteArray(InBuffer), InStartIndex, InSize);
                OutSize[0] = (Tmp != null) ? Tmp.length : 0;
                SBUtils.sbMove(Tmp, 0, OutBuffer[0], OutStartIndex, (Tmp != null) ? Tmp.length : 0, false);
            }
            else
            {
                OutSize[0] = Sz;
                if (OutSize[0] == 0)
                    OutSize[0] = 1;
            }
        }
        else if (((TElJCECryptoContext)Context).FContextType.fpcOrdinal() == 2)
        {
            // input is collected and processed at once in encryptFinal
            Ctx = (TElJCECryptoContext)Context;
            if (((OutBuffer[0] != null) ? OutBuffer[0].length : 0) == 0)
                OutSize[0] = 1;
            else
            {
                OldLen = ((Ctx.FSpool != null) ? Ctx.FSpool.length : 0);
                byte[][] TmpBuf5 = new byte[1][]; system.fpc_initialize_array_dynarr(TmpBuf5, 0);
                TmpBuf5[0] = Ctx.FSpool;
                SBUtils.setLength(TmpBuf5, OldLen + InSize);
                Ctx.FSpool = TmpBuf5[0];
                SBUtils.sbMove(InBuffer, InStartIndex, Ctx.FSpool, OldLen, InSize);
                OutSize[0] = 0;
            }
        }
        else
            throw new EElJCECryptoProviderError("Invalid context");
    }

    public void decryptUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc sbprogress_func, TObject ProgressData)
    throws EElJCECryptoProviderError
    {
        TElJCECryptoContext Ctx;
        int Sz;
        int OldLen;
        byte[] Tmp;
        if (!(Context instanceof TElJCECryptoContext))
            throw new EElJCECryptoProviderError("Invalid context");
        if (((TElJCECryptoContext)Context).FContextType.fpcOrdinal() == 1)
        {
            Ctx = (TElJCECryptoContext)Context;
            Sz = Ctx.FCipher.getOutputSize(InSize);
            if (((OutBuffer[0] != null) ? OutBuffer[0].length : 0) != 0)
            {
                if (OutSize[0] < Sz)
                    throw new EElJCECryptoProviderError("Buffer too small");
                Tmp = Ctx.FCipher.update(SBUtils.byteArrayToJByteArray(InBuffer), InStartIndex, InSize);
                OutSize[0] = (Tmp != null) ? Tmp.length : 0;
                SBUtils.sbMove(Tmp, 0, OutBuffer[0], OutStartIndex, (Tmp != null) ? Tmp.length : 0, false);
            }
            else
            {
                OutSize[0] = Sz;
                if (OutSize[0] == 0)
                    OutSize[0] = 1;
            }
        }
        else if (((TElJCECryptoContext)Context).FContextType.fpcOrdinal() == 2)
        {
            // input is collected and processed at once in decryptFinal
            Ctx = (TElJCECryptoContext)Context;
            if (((OutBuffer[0] != null) ? OutBuffer[0].length : 0) == 0)
                OutSize[0] = 1;
            else
            {
                OldLen = ((Ctx.FSpool != null) ? Ctx.FSpool.length : 0);
                byte[][] TmpBuf7 = new byte[1][]; system.fpc_initialize_array_dynarr(TmpBuf7, 0);
                TmpBuf7[0] = Ctx.FSpool;
                SBUtils.setLength(TmpBuf7, OldLen + InSize);
                Ctx.FSpool = TmpBuf7[0];
                SBUtils.sbMove(InBuffer, InStartIndex, Ctx.FSpool, OldLen, InSize);
                OutSize[0] = 0;
            }
        }
        else
            throw new EElJCECryptoProviderError("Invalid context");
    }

    public void signUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc sbprogress_func, TObject ProgressData)
            throws EElJCECryptoProviderError, SignatureException
    {
        TElJCECryptoContext Ctx;
        if (!(Context instanceof TElJCECryptoContext))
            throw new EElJCECryptoProviderError("Invalid context");
        if (((TElJCECryptoContext)Context).FContextType.fpcOrdinal() == 2)
        {
            Ctx = (TElJCECryptoContext)Context;
            if (((OutBuffer[0] != null) ? OutBuffer[0].length : 0) == 0)
                OutSize[0] = 1;
            else
            {
                if (Ctx.FInputIsHash && Ctx.FRSA)
                    Ctx.FSpool = SBUtils.sbConcatArrays(Ctx.FSpool, SBStrUtils.sbCopy(InBuffer, InStartIndex, InSize));
                else
                    Ctx.FSignature.update(SBUtils.byteArrayToJByteArray(InBuffer), InStartIndex, InSize);
                OutSize[0] = 0;
            }
        }
        else
            throw new EElJCECryptoProviderError("Invalid context");
    }

    public void verifyUpdate(TElCustomCryptoContext Context, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc sbprogress_func, TObject ProgressData)
    throws EElJCECryptoProviderError, SignatureException
    {
        TElJCECryptoContext Ctx;
        if (!(Context instanceof TElJCECryptoContext))
            throw new EElJCECryptoProviderError("Invalid context");
        if (((TElJCECryptoContext)Context).FContextType.fpcOrdinal() == 2)
        {
            Ctx = (TElJCECryptoContext)Context;
            if (((OutBuffer[0] != null) ? OutBuffer[0].length : 0) == 0)
                OutSize[0] = 1;
            else
            {
                if (Ctx.FInputIsHash && Ctx.FRSA)
                    Ctx.FSpool = SBUtils.sbConcatArrays(Ctx.FSpool, SBStrUtils.sbCopy(InBuffer, InStartIndex, InSize));
                else
                    Ctx.FSignature.update(SBUtils.byteArrayToJByteArray(InBuffer), InStartIndex, InSize);
                OutSize[0] = 0;
            }
        }
        else
            throw new EElJCECryptoProviderError("Invalid context");
    }

    public void encryptFinal(TElCustomCryptoContext Context, byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params, TSBProgressFunc sbprogress_func, TObject ProgressData)
            throws EElJCECryptoProviderError
    {
        try
        {
            TElJCECryptoContext Ctx;
            int Sz;
            byte[] TmpBuf;
            if (!(Context instanceof TElJCECryptoContext))
                throw new EElJCECryptoProviderError("Invalid context");
            Ctx = (TElJCECryptoContext)Context;
            if (((TElJCECryptoContext)Context).FContextType.fpcOrdinal() == 1)
            {
                Sz = Ctx.FCipher.getOutputSize(0);
                if (((Buffer[0] != null) ? Buffer[0].length : 0) != 0)
                {
                    if (Size[0] < Sz)
                        throw new EElJCECryptoProviderError("Buffer too small");
                    TmpBuf = Ctx.FCipher.doFinal();
                    Size[0] = (TmpBuf != null) ? TmpBuf.length : 0;
                    SBUtils.sbMove(TmpBuf, 0, Buffer[0], StartIndex, (TmpBuf != null) ? TmpBuf.length : 0, false);
                }
                else
                    Size[0] = Sz;
            }
            else if (((TElJCECryptoContext)Context).FContextType.fpcOrdinal() == 2)
            {
                Sz = Ctx.FCipher.getOutputSize((Ctx.FSpool != null) ? Ctx.FSpool.length : 0);
                if (((Buffer[0] != null) ? Buffer[0].length : 0) != 0)
                {
                    if (Size[0] < Sz)
                        throw new EElJCECryptoProviderError("Buffer too small");
                    TmpBuf = Ctx.FCipher.doFinal(SBUtils.byteArrayToJByteArray(Ctx.FSpool), 0, (Ctx.FSpool != null) ? Ctx.FSpool.length : 0);
                    Size[0] = (TmpBuf != null) ? TmpBuf.length : 0;
                    SBUtils.sbMove(TmpBuf, 0, Buffer[0], StartIndex, (TmpBuf != null) ? TmpBuf.length : 0, false);
                }
                else
                    Size[0] = Sz;
            }
            else
                throw new EElJCECryptoProviderError("Invalid context");
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public void decryptFinal(TElCustomCryptoContext Context, byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params, TSBProgressFunc sbprogress_func, TObject ProgressData)
            throws EElJCECryptoProviderError
    {
        try
        {
            TElJCECryptoContext Ctx;
            int Sz;
            byte[] TmpBuf;
            if (!(Context instanceof TElJCECryptoContext))
                throw new EElJCECryptoProviderError("Invalid context");
            Ctx = (TElJCECryptoContext)Context;
            if (((TElJCECryptoContext)Context).FContextType.fpcOrdinal() == 1)
            {
                Sz = Ctx.FCipher.getOutputSize(0);
                if (((Buffer[0] != null) ? Buffer[0].length : 0) != 0)
                {
                    if (Size[0] < Sz)
                        throw new EElJCECryptoProviderError("Buffer too small");
                    TmpBuf = Ctx.FCipher.doFinal();
                    Size[0] = (TmpBuf != null) ? TmpBuf.length : 0;
                    SBUtils.sbMove(TmpBuf, 0, Buffer[0], StartIndex, (TmpBuf != null) ? TmpBuf.length : 0, false);
                }
                else
                    Size[0] = Sz;
            }
            else if (((TElJCECryptoContext)Context).FContextType.fpcOrdinal() == 2)
            {
                Sz = Ctx.FCipher.getOutputSize((Ctx.FSpool != null) ? Ctx.FSpool.length : 0);
                if (((Buffer[0] != null) ? Buffer[0].length : 0) != 0)
                {
                    if (Size[0] < Sz)
                        throw new EElJCECryptoProviderError("Buffer too small");
                    TmpBuf = Ctx.FCipher.doFinal(SBUtils.byteArrayToJByteArray(Ctx.FSpool), 0, (Ctx.FSpool != null) ? Ctx.FSpool.length : 0);
                    Size[0] = (TmpBuf != null) ? TmpBuf.length : 0;
                    SBUtils.sbMove(TmpBuf, 0, Buffer[0], StartIndex, (TmpBuf != null) ? TmpBuf.length : 0, false);
                }
                else
                    Size[0] = Sz;
            }
            else
                throw new EElJCECryptoProviderError("Invalid context");
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    // Builds the DER DigestInfo structure around the hash value
    final byte[] addAlgorithmPrefix(TElCustomCryptoContext Context, byte[] Hash)
    {
        byte[] HashFuncOID = ((TElJCECryptoContext)Context).FHashOID;
        byte[] result;
        ShortstringClass OidTag = ShortstringClass.CreateFromLiteralStringBytes("\u0006");
        byte OidLen = ((byte)((((HashFuncOID != null) ? HashFuncOID.length : 0)) & 0xFF));
        ShortstringClass OidHeader = ShortstringClass.CreateEmpty((byte)0xFF);
        system.fpc_shortstr_concat(OidHeader, 0xFF, OidTag, system.fpc_char_to_shortstr(OidLen));
        result = SBUtils.sbConcatArrays(SBUtils.bytesOfString(system.fpc_shortstr_to_ansistr(OidHeader, (short)0)), HashFuncOID);
        result = SBUtils.sbConcatArrays(result, SBUtils.bytesOfString("\u0005\u0000"));
        ShortstringClass AlgSeqTag = ShortstringClass.CreateFromLiteralStringBytes("0");
        byte AlgSeqLen = ((byte)((((result != null) ? result.length : 0)) & 0xFF));
        ShortstringClass AlgSeqHeader = ShortstringClass.CreateEmpty((byte)0xFF);
        system.fpc_shortstr_concat(AlgSeqHeader, 0xFF, AlgSeqTag, system.fpc_char_to_shortstr(AlgSeqLen));
        result = SBUtils.sbConcatArrays(SBUtils.bytesOfString(system.fpc_shortstr_to_ansistr(AlgSeqHeader, (short)0)), result);
        ShortstringClass HashTag = ShortstringClass.CreateFromLiteralStringBytes("\u0004");
        byte HashLen = ((byte)((((Hash != null) ? Hash.length : 0)) & 0xFF));
        ShortstringClass HashHeader = ShortstringClass.CreateEmpty((byte)0xFF);
        system.fpc_shortstr_concat(HashHeader, 0xFF, HashTag, system.fpc_char_to_shortstr(HashLen));
        byte[] HashField = SBUtils.sbConcatArrays(SBUtils.bytesOfString(system.fpc_shortstr_to_ansistr(HashHeader, (short)0)), Hash);
        result = SBUtils.sbConcatArrays(result, HashField);
        ShortstringClass OuterSeqTag = ShortstringClass.CreateFromLiteralStringBytes("0");
        byte OuterSeqLen = ((byte)((((result != null) ? result.length : 0)) & 0xFF));
        ShortstringClass OuterSeqHeader = ShortstringClass.CreateEmpty((byte)0xFF);
        system.fpc_shortstr_concat(OuterSeqHeader, 0xFF, OuterSeqTag, system.fpc_char_to_shortstr(OuterSeqLen));
        result = SBUtils.sbConcatArrays(SBUtils.bytesOfString(system.fpc_shortstr_to_ansistr(OuterSeqHeader, (short)0)), result);
        return result;
    }

    public void signFinal(TElCustomCryptoContext Context, byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params, TSBProgressFunc sbprogress_func, TObject ProgressData)
    throws EElJCECryptoProviderError, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
    {
        TElJCECryptoContext Ctx;
        byte[] ToSign;
        if (!(Context instanceof TElJCECryptoContext))
            throw new EElJCECryptoProviderError("Invalid context");
        Ctx = (TElJCECryptoContext)Context;
        if (Ctx.FContextType.fpcOrdinal() != 2)
            throw new EElJCECryptoProviderError("Invalid context");
        if (Ctx.FInputIsHash && Ctx.FRSA)
        {
            if (((Ctx.FBuf != null) ? Ctx.FBuf.length : 0) == 0)
            {
                if (!Ctx.FUseAlgorithmPrefix)
                    ToSign = Ctx.FSpool;
                else
                    ToSign = addAlgorithmPrefix(Context, Ctx.FSpool);
                Ctx.FCipher.init(Cipher.ENCRYPT_MODE, Ctx.FKey.getSecretKey());
                Ctx.FBuf = Ctx.FCipher.doFinal(SBUtils.byteArrayToJByteArray(ToSign));
            }
        }
        else if (((Ctx.FBuf != null) ? Ctx.FBuf.length : 0) == 0)
            Ctx.FBuf = Ctx.FSignature.sign();
        if (((Buffer[0] != null) ? Buffer[0].length : 0) != 0)
        {
            if (((Ctx.FBuf != null) ? Ctx.FBuf.length : 0) > Size[0])
                throw new EElJCECryptoProviderError("Buffer too small");
            Size[0] = (Ctx.FBuf != null) ? Ctx.FBuf.length : 0;
            SBUtils.sbMove(Ctx.FBuf, 0, Buffer[0], StartIndex, (Ctx.FBuf != null) ? Ctx.FBuf.length : 0, false);
            byte[][] TmpBuf3 = new byte[1][]; system.fpc_initialize_array_dynarr(TmpBuf3, 0);
            TmpBuf3[0] = Ctx.FBuf;
            SBUtils.setLength(TmpBuf3, 0, false);
            Ctx.FBuf = TmpBuf3[0];
        }
        else
        {
            Size[0] = (Ctx.FBuf != null) ? Ctx.FBuf.length : 0;
            if (Size[0] == 0)
                Size[0] = 1;
        }
    }

    final byte[] removeAlgorithmPrefix(byte[] Value, byte[][] HashAlg, byte[][] HashPar)
    throws EElJCECryptoProviderError
    {
        byte[] result = new byte[0];
        boolean Processed = false;
        TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
        try
        {
            if (Tag.loadFromBuffer(Value, 0, (Value != null)
                        ? Value.length : 0) && 
                    (Tag.getCount() == 1) && Tag.getField(0).checkType((byte)48, true))
            {
                TElASN1ConstrainedTag TagSeq = (TElASN1ConstrainedTag)Tag.getField(0);
                if ((TagSeq.getCount() == 2) && TagSeq.getField(0)
                            .checkType((byte)48, true) && TagSeq.getField(1)
                        .checkType((byte)4, false))
                {
                    result = ((TElASN1SimpleTag)TagSeq.getField(1)).getContent();
                    TagSeq = (TElASN1ConstrainedTag)TagSeq.getField(0);
                    if ((TagSeq.getCount() <= 2) && TagSeq.getField(0).checkType((byte)6, false))
                    {
                        HashAlg[0] = ((TElASN1SimpleTag)TagSeq.getField(0)).getContent();
                        if (TagSeq.getCount() != 2)
                        {
                            byte[][] TmpBuf6 = new byte[1][]; system.fpc_initialize_array_dynarr(TmpBuf6, 0);
                            TmpBuf6[0] = HashPar[0]; SBUtils.setLength(TmpBuf6, 0); HashPar[0] = TmpBuf6[0];
                        }
                        else
                        {
                            int Size = 0;
                            {
                                byte[][] TmpBuf2 = new byte[1][]; system.fpc_initialize_array_dynarr(TmpBuf2, 0);
                                TmpBuf2[0] = HashPar[0]; int[] TmpSize1 = { Size };
                                TagSeq.getField(1).saveToBuffer(TmpBuf2, TmpSize1);
                                HashPar[0] = TmpBuf2[0]; Size = TmpSize1[0];
                                byte[][] TmpBuf3 = new byte[1][]; system.fpc_initialize_array_dynarr(TmpBuf3, 0);
                                TmpBuf3[0] = HashPar[0]; SBUtils.setLength(TmpBuf3, Size); HashPar[0] = TmpBuf3[0];
                                byte[][] TmpBuf4 = new byte[1][]; system.fpc_initialize_array_dynarr(TmpBuf4, 0);
                                TmpBuf4[0] = HashPar[0]; int[] TmpSize2 = { Size };
                                TagSeq.getField(1).saveToBuffer(TmpBuf4, TmpSize2);
                                HashPar[0] = TmpBuf4[0]; Size = TmpSize2[0];
                                byte[][] TmpBuf5 = new byte[1][]; system.fpc_initialize_array_dynarr(TmpBuf5, 0);
                                TmpBuf5[0] = HashPar[0]; SBUtils.setLength(TmpBuf5, Size); HashPar[0] = TmpBuf5[0];
                            }
                        }
                        Processed = true;
                    }
                }
            }
        }
        finally
        {
            Object[] TmpBuf9 = new Object[] { Tag };
            SBUtils.freeAndNil(TmpBuf9);
            Tag = (TElASN1ConstrainedTag)TmpBuf9[0];
        }
        if (!Processed)
            throw new EElJCECryptoProviderError("Bad signature formatting");
        return result;
    }

    public int verifyFinal(TElCustomCryptoContext Context, byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params, TSBProgressFunc sbprogress_func, TObject ProgressData)
    throws EElJCECryptoProviderError, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
    {
        TElJCECryptoContext Ctx;
        byte[] Hash;
        byte[] HashAlg;
        byte[] HashPar;
        byte[] DecData;
        byte[] DecHash;
        int result;
        HashAlg = new byte[0];
        HashPar = new byte[0];
        if (!(Context instanceof TElJCECryptoContext))
            throw new EElJCECryptoProviderError("Invalid context");
        Ctx = (TElJCECryptoContext)Context;
        if (Ctx.FContextType.fpcOrdinal() != 2)
            throw new EElJCECryptoProviderError("Invalid context");
        if (((Buffer[0] != null) ? Buffer[0].length : 0) == 0)
        {
            result = 3;
            Size[0] = 1;
        }
        else
        {
            if (Ctx.FInputIsHash && Ctx.FRSA)
            {
                Hash = Ctx.FSpool;
                Ctx.FCipher.init(Cipher.DECRYPT_MODE, Ctx.FKey.getPublicKey());
                DecData = SBUtils.jByteArrayToByteArray(Ctx.FCipher.doFinal(Ctx.FBuf));
                if (!Ctx.FUseAlgorithmPrefix)
                    DecHash = DecData;
                else
                {
                    byte[][] TmpBuf5 = new byte[1][]; system.fpc_initialize_array_dynarr(TmpBuf5, 0);
                    TmpBuf5[0] = HashAlg;
                    byte[][] TmpBuf6 = new byte[1][]; system.fpc_initialize_array_dynarr(TmpBuf6, 0);
                    TmpBuf6[0] = HashPar;
                    DecHash = removeAlgorithmPrefix(DecData, TmpBuf5, TmpBuf6);
                    HashAlg = TmpBuf5[0];
                    HashPar = TmpBuf6[0];
                }
                if (!SBUtils.compareMem(DecHash, Hash))
                    result = 1;
                else
                    result = 0;
            }
            else if (!Ctx.FSignature.verify(Ctx.FBuf))
                result = 1;
            else
                result = 0;
            byte[][] TmpBuf7 = new byte[1][]; system.fpc_initialize_array_dynarr(TmpBuf7, 0);
            TmpBuf7[0] = Ctx.FBuf;
            SBUtils.setLength(TmpBuf7, 0, false);
            Ctx.FBuf = TmpBuf7[0];
            Size[0] = 0;
        }
        return result;
    }

    public TElCustomCryptoContext hashInit(int Algorithm, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc sbprogress_func, TObject ProgressData)
    {
        try
        {
            TElCustomCryptoContext result;
            if (!isAlgorithmSupported(Algorithm, 0))
                throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Algorithm}));
            if (!SBConstants.isHashAlgorithm(Algorithm) && !SBConstants.isMACAlgorithm(Algorithm))
                throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported hash algorithm (%d)", new Object[]{Algorithm}));
            result = new TElJCECryptoContext(Algorithm, 0, Key, this, Params);
            if (SBConstants.isMACAlgorithm(Algorithm))
            {
                try
                {
                    internalMacInit(result);
                }
                catch (Throwable e)
                {
                    Object[] TmpBuf2 = new Object[] { result };
                    SBUtils.freeAndNil(TmpBuf2);
                    result = (TElCustomCryptoContext)TmpBuf2[0];
                    throw e;
                }
            }
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(result);
                doCreateObject(result);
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

    public TElCustomCryptoContext hashInit(byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc sbprogress_func, TObject ProgressData)
    throws EElJCECryptoProviderError
    {
        try
        {
            int Alg;
            TElCustomCryptoContext result;
            if (!isAlgorithmSupported(AlgOID, AlgParams, 0))
                throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(AlgOID)}));
            Alg = SBConstants.getAlgorithmByOID(AlgOID, true);
            if ((!SBConstants.isHashAlgorithm(Alg) && !SBConstants.isMACAlgorithm(Alg)) && (Alg != 32767))
                throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported hash algorithm (%d)", new Object[]{Alg}));
            result = new TElJCECryptoContext(AlgOID, AlgParams, 0, Key, this, Params);
            if (SBConstants.isMACAlgorithm(Alg))
            {
                try
                {
                    internalMacInit(result);
                }
                catch (Throwable e)
                {
                    Object[] TmpBuf2 = new Object[] { result };
                    SBUtils.freeAndNil(TmpBuf2);
                    result = (TElCustomCryptoContext)TmpBuf2[0];
                    throw e;
                }
            }
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(result);
                doCreateObject(result);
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

    public void hashUpdate(TElCustomCryptoContext Context, byte[] Buffer, int StartIndex, int Size, TElCPParameters Params, TSBProgressFunc sbprogress_func, TObject ProgressData)
    {
        try
        {
            if (!(Context instanceof TElJCECryptoContext))
                throw new EElJCECryptoProviderError("Invalid context");
            if ((((TElJCECryptoContext)Context).FContextType.fpcOrdinal() == 3) || (((TElJCECryptoContext)Context).FContextType.fpcOrdinal() == 4))
            {
                if (SBConstants.isHashAlgorithm(((TElJCECryptoContext)Context).FAlgorithm))
                    ((TElJCECryptoContext)Context).FHashFunction.update(SBUtils.byteArrayToJByteArray(Buffer), StartIndex, Size);
                else if (SBConstants.isMACAlgorithm(((TElJCECryptoContext)Context).FAlgorithm))
                    ((TElJCECryptoContext)Context).FMac.update(SBUtils.byteArrayToJByteArray(Buffer), StartIndex, Size);
            }
            else
                throw new EElJCECryptoProviderError("Invalid context");
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public byte[] hashFinal(TElCustomCryptoContext Context, TElCPParameters Params, TSBProgressFunc sbprogress_func, TObject ProgressData)
    {
        try
        {
            byte[] result = new byte[0];
            if (!(Context instanceof TElJCECryptoContext))
                throw new EElJCECryptoProviderError("Invalid context");
            if ((((TElJCECryptoContext)Context).FContextType.fpcOrdinal() == 3) || (((TElJCECryptoContext)Context).FContextType.fpcOrdinal() == 4))
            {
                if (SBConstants.isHashAlgorithm(((TElJCECryptoContext)Context).FAlgorithm))
                    result = SBUtils.cloneArray(SBUtils.jByteArrayToByteArray(((TElJCECryptoContext)Context).FHashFunction.digest()));
                else if (SBConstants.isMACAlgorithm(((TElJCECryptoContext)Context).FAlgorithm))
                    result = SBUtils.cloneArray(SBUtils.jByteArrayToByteArray(((TElJCECryptoContext)Context).FMac.doFinal()));
            }
            else
                throw new EElJCECryptoProviderError("Invalid context");
            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public void releaseCryptoContext(TElCustomCryptoContext[] Context)
    {
        try
        {
            int Index;
            if (!(Context[0] instanceof TElJCECryptoContext))
                throw new EElJCECryptoProviderError("Invalid context");
            FLock.waitToWrite();
            try
            {
                Index = FContexts.indexOf(Context[0]);
                if (Index >= 0)
                {
                    doDestroyObject(Context[0]);
                    FContexts.removeAt(Index);
                    Object[] TmpBuf2 = new Object[] { Context[0] };
                    SBUtils.freeAndNil(TmpBuf2);
                    Context[0] = (TElCustomCryptoContext)TmpBuf2[0];
                }
            }
            finally
            {
                FLock.done();
            }
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public static void setAsDefault__fpcvirtualclassmethod__(Class<?> c)
    throws EElCryptoProviderError
    {
        TElCustomCryptoProvider.doSetAsDefault(c, TElJCECryptoProvider.class);
    }

    public static void setAsDefault(Class<?> c)
    {
        TElCustomCryptoProvider.setAsDefault(c);
    }

    public TElCustomCryptoProvider getDefaultInstance()
    {
    	if (SBCryptoProvJCE.JCECryptoProv == null)
    	{
    		SBCryptoProvJCE.JCECryptoProv = new TElJCECryptoProvider();
    		SBUtils.registerGlobalObject(SBCryptoProvJCE.JCECryptoProv);
    	}
        return SBCryptoProvJCE.JCECryptoProv;
    }

    public java.security.Provider getJCEProvider() {
        return this.FJCEProvider;
    }

    public java.lang.String getStorePIN() {
        return this.FStorePIN;
    }

    public java.lang.String getStoreType() {
        return this.FStoreType;
    }

    public void setJCEProvider(java.security.Provider value) {
        this.FJCEProvider = value;
    }

    public void setStorePIN(java.lang.String value) {
        this.FStorePIN = value;
    }

    public void setStoreType(java.lang.String value) {
        this.FStoreType = value;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public static TElJCECryptoProvider create(Class<?> c) {
        return new ProcVarCreateNoOptions(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).invoke();
    }

    public static TElJCECryptoProvider create__fpcvirtualclassmethod__(Class<?> c) {
        TElJCECryptoProvider result = new TElJCECryptoProvider();
        return result;
    }

    public static TElJCECryptoProvider create(Class<?> c, TElCustomCryptoProviderOptions Options) {
        return new ProcVarCreateWithOptions(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElCustomCryptoProviderOptions.class }).invoke(Options);
    }

    public static TElJCECryptoProvider create__fpcvirtualclassmethod__(Class<?> c, TElCustomCryptoProviderOptions Options) {
        TElJCECryptoProvider result = new TElJCECryptoProvider(Options);
        return result;
    }

    static { fpc_init_typed_consts_helper(); }

    public TElJCECryptoProvider() {}

    public TElJCECryptoProvider(TElCustomCryptoProviderOptions Options) {
        super(Options);
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
