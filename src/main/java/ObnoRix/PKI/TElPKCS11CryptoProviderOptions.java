/*
 * Holds the settings for a PKCS#11 crypto provider. These are flags selecting which kinds of
 * operation use the token, switches for delayed public key import, thread safety,
 * reported-algorithm handling and source length normalization, an operation PIN, and a default RSA
 * public exponent. init sets the defaults and assign takes them from another options object of
 * this class. Plain getters and setters expose each field.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCryptoProviderOptions;

import org.freepascal.rtl.system;

public class TElPKCS11CryptoProviderOptions extends TElCustomCryptoProviderOptions
{
    protected boolean FUseForPublicKeyOperations;
    protected boolean FUseForSymmetricKeyOperations;
    protected boolean FUseForHashingOperations;
    protected boolean FUseForNonPrivateOperations;
    protected boolean FForceUseForIndirectHashingOperations;
    protected boolean FDelayedPublicKeyImport;
    protected boolean FThreadSafe;
    protected boolean FIgnoreReportedSupportedAlgorithms;
    protected boolean FNormalizeSourceLength;
    protected String FOperationPIN;
    protected byte[] FDefRSAPublicExponent;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Defaults applied after the base init. Among the UseFor flags only public-key operations are
     * on; delayed public key import and source length normalization are also on, and the PIN is
     * empty.
     */
    protected void init()
    {
        super.init();
        FUseForPublicKeyOperations = true;
        FUseForSymmetricKeyOperations = false;
        FUseForHashingOperations = false;
        FUseForNonPrivateOperations = false;
        FForceUseForIndirectHashingOperations = false;
        FDelayedPublicKeyImport = true;
        FThreadSafe = false;
        FIgnoreReportedSupportedAlgorithms = false;
        FNormalizeSourceLength = true;
        FOperationPIN = "";
        // The one-element holder lets SBUtils.setLength replace the array reference. The resized
        // array is stored back before its three bytes are set to 1, 0 and 1 in that order.
        byte[][] bs = new byte[1][];
        system.fpc_initialize_array_dynarr(bs, 0);
        bs[0] = FDefRSAPublicExponent;
        SBUtils.setLength(bs, 3);
        FDefRSAPublicExponent = bs[0];
        FDefRSAPublicExponent[0] = 1;
        FDefRSAPublicExponent[1] = 0;
        FDefRSAPublicExponent[2] = 1;
    }

    public void assign(TElCustomCryptoProviderOptions Options)
    {
        super.assign(Options);
        // When Options is not a TElPKCS11CryptoProviderOptions, including when it is null, only
        // the base fields are taken and every field declared here keeps its current value.
        if ((Options instanceof TElPKCS11CryptoProviderOptions))
        {
            FUseForPublicKeyOperations = ((TElPKCS11CryptoProviderOptions)Options).FUseForPublicKeyOperations;
            FUseForSymmetricKeyOperations = ((TElPKCS11CryptoProviderOptions)Options).FUseForSymmetricKeyOperations;
            FUseForHashingOperations = ((TElPKCS11CryptoProviderOptions)Options).FUseForHashingOperations;
            FUseForNonPrivateOperations = ((TElPKCS11CryptoProviderOptions)Options).FUseForNonPrivateOperations;
            FForceUseForIndirectHashingOperations = ((TElPKCS11CryptoProviderOptions)Options).FForceUseForIndirectHashingOperations;
            FDelayedPublicKeyImport = ((TElPKCS11CryptoProviderOptions)Options).FDelayedPublicKeyImport;
            FThreadSafe = ((TElPKCS11CryptoProviderOptions)Options).FThreadSafe;
            FIgnoreReportedSupportedAlgorithms = ((TElPKCS11CryptoProviderOptions)Options).FIgnoreReportedSupportedAlgorithms;
            FNormalizeSourceLength = ((TElPKCS11CryptoProviderOptions)Options).FNormalizeSourceLength;
            FOperationPIN = ((TElPKCS11CryptoProviderOptions)Options).FOperationPIN;
            // The exponent is assigned from SBUtils.cloneArray rather than taken directly from the
            // source field. The PIN string is shared, which Java string immutability makes
            // harmless.
            FDefRSAPublicExponent = SBUtils.cloneArray(((TElPKCS11CryptoProviderOptions)Options).FDefRSAPublicExponent);
        }
    }

    public final void setDefaultRSAPublicExponent(byte[] V)
    {
        // Stores the result of SBUtils.cloneArray(V) rather than V itself. No length check is
        // made, so an empty or null V is passed on as is.
        FDefRSAPublicExponent = SBUtils.cloneArray(V);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public byte[] getDefaultRSAPublicExponent()
    {
        // Returns the stored array reference itself, so writing into the returned array changes
        // this object's default exponent.
        return FDefRSAPublicExponent;
    }

    public boolean getDelayedPublicKeyImport()
    {
        return FDelayedPublicKeyImport;
    }

    public boolean getForceUseForIndirectHashingOperations()
    {
        return FForceUseForIndirectHashingOperations;
    }

    public boolean getIgnoreReportedSupportedAlgorithms()
    {
        return FIgnoreReportedSupportedAlgorithms;
    }

    public boolean getNormalizeSourceLength()
    {
        return FNormalizeSourceLength;
    }

    public String getOperationPIN()
    {
        // The PIN is kept as a plain String; init sets it to the empty string.
        return FOperationPIN;
    }

    public boolean getThreadSafe()
    {
        return FThreadSafe;
    }

    public boolean getUseForHashingOperations()
    {
        return FUseForHashingOperations;
    }

    public boolean getUseForNonPrivateOperations()
    {
        return FUseForNonPrivateOperations;
    }

    public boolean getUseForPublicKeyOperations()
    {
        return FUseForPublicKeyOperations;
    }

    public boolean getUseForSymmetricKeyOperations()
    {
        return FUseForSymmetricKeyOperations;
    }

    public void setDelayedPublicKeyImport(boolean value)
    {
        FDelayedPublicKeyImport = value;
    }

    public void setForceUseForIndirectHashingOperations(boolean value)
    {
        FForceUseForIndirectHashingOperations = value;
    }

    public void setIgnoreReportedSupportedAlgorithms(boolean value)
    {
        FIgnoreReportedSupportedAlgorithms = value;
    }

    public void setNormalizeSourceLength(boolean value)
    {
        FNormalizeSourceLength = value;
    }

    public void setOperationPIN(String value)
    {
        // No validation is done; null or an empty string is stored as given.
        FOperationPIN = value;
    }

    public void setThreadSafe(boolean value)
    {
        // Only stores the flag; within this class only the getter and assign read it.
        FThreadSafe = value;
    }

    public void setUseForHashingOperations(boolean value)
    {
        FUseForHashingOperations = value;
    }

    public void setUseForNonPrivateOperations(boolean value)
    {
        FUseForNonPrivateOperations = value;
    }

    public void setUseForPublicKeyOperations(boolean value)
    {
        FUseForPublicKeyOperations = value;
    }

    public void setUseForSymmetricKeyOperations(boolean value)
    {
        FUseForSymmetricKeyOperations = value;
    }

}
