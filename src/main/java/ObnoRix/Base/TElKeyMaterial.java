/*
 * Wraps an optional crypto key object and reaches its identifier, subject, algorithm and
 * persistence through it. The identifier and subject are stored as key properties on FKey, so each
 * accessor reads or writes those properties. Every accessor checks FKey for null first; with no
 * key, getters return an empty array or a fixed number and setters do nothing.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;
import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.freepascal.rtl.TObject;

public class TElKeyMaterial extends TObject
{
    protected TElCustomCryptoKey FKey = null;

    public void Destroy() 
    {
        // Drops the reference to the key before the base class teardown.
        FKey = null;
        super.Destroy();
    }

    public final byte[] getKeyID()
    {
        byte[] result;
        // Reads the PKCS#11 ID property first and falls back to the Win32 container name when that
        // is null or empty; with no key it returns an empty array.
        if (FKey == null) {
            result = SBUtils.emptyArray();
        } else {
            int vx1 = 0;
            result = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_ID), SBUtils.emptyArray());
            if ( ((result != null) ? result.length : vx1) == 0) {
                result = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_WIN32_CONTAINERNAME), SBUtils.emptyArray());
            }
        }
        return result;
    }

    public final byte[] getKeySubject()
    {
        byte[] result;
        if (FKey == null) {
            result = SBUtils.emptyArray();
        } else {
            result = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT), SBUtils.emptyArray());
        }
        return result;
    }

    public final void setKeyID(byte[] Value)
    {
        // Writes the same bytes under both properties, so getKeyID finds them whichever one it
        // reads.
        if (FKey != null) {
            FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_ID), Value);
            FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_WIN32_CONTAINERNAME), Value);
        }
    }

    public final void setKeySubject(byte[] Value)
    {
        if (FKey != null) {
            FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT), Value);
        }
    }

    public void generate(int Bits)  throws EElCryptoProviderError, EElECError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, NoSuchFieldException
    {
     
    }

    public void save(OutputStream Stream)  throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
    {

    }

    public void load(InputStream Stream, int Count)  throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElJCECryptoProviderError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError, IOException, NoSuchFieldException
    {

    }

    public boolean getValid()
    {
        return false;
    }

    public int getBits()
    {
        return 0;
    }

    /**
     * Always throws EObnoRixError.
     */
    public void assign(TElKeyMaterial Source)
    {
        // the checked error is thrown without being declared
        try {
            throw new EObnoRixError("Not implemented");
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public boolean equals(TElKeyMaterial Source, boolean PublicOnly) throws EObnoRixError
    {
        throw new EObnoRixError("Not implemented");
    }

    public void assignCryptoKey(TElCustomCryptoKey Key) throws EObnoRixError
    {
        throw new EObnoRixError("Not implemented");
    }

    public boolean getExportable()
    {
        return false;
    }

    /**
     * Algorithm of the key material.
     */
    public int getAlgorithm()
    {
        int result;
        // Returns 32767 when no key is attached, otherwise the key's own algorithm value.
        if (FKey == null) {
            result = 32767;
        } else {
            result = FKey.getAlgorithm();
        }
        return result;
    }
    
    public void persistentiate() throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElX509Error, EElPKCS11Error, EElPKCS11ModuleError, IOException, KeyStoreException, NoSuchFieldException, NoSuchAlgorithmException, CertificateException
    {
        // Delegates to the key when one is attached; with no key this is a no-op.
        if(FKey != null) FKey.persistentiate();
    }

    public static void fpc_init_typed_consts_helper() {}
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Returns the attached key itself, or null when there is none.
     */
    public TElCustomCryptoKey getKey() {
        return FKey;
    }

    /**
     * The unchecked cast to T is erased, and T is inferred as an unchecked type at the call site,
     * so any Throwable propagates unchanged. The method never returns normally; its
     * RuntimeException return type lets callers write throw rethrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
