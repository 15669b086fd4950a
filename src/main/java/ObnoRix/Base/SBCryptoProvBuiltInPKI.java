/*
 * Holds RSA key-format name constants as byte arrays, filled in the static block. It also has two
 * helpers for integer bytes: trimParam, and a pass-through to SBUtils.lIntToPointer.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBCryptoProvBuiltInPKI 
{
    static TByteArrayConst SB_KEYPROP_RSA_KEYFORMAT_PKCS1 = new TByteArrayConst();
	static TByteArrayConst SB_KEYPROP_RSA_KEYFORMAT_OAEP = new TByteArrayConst();
	static TByteArrayConst SB_KEYPROP_RSA_KEYFORMAT_PSS = new TByteArrayConst();

	static
	{
		TByteArrayConst.assign(SBUtils.bytesOfString("pkcs#1")).fpcDeepCopy(SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
		TByteArrayConst.assign(SBUtils.bytesOfString("oaep")).fpcDeepCopy(SB_KEYPROP_RSA_KEYFORMAT_OAEP);
		TByteArrayConst.assign(SBUtils.bytesOfString("pss")).fpcDeepCopy(SB_KEYPROP_RSA_KEYFORMAT_PSS);
	}

    /*
     Removes leading zeros from a big-endian integer presented as octet string
     */
    static final byte[] trimParam(byte[] par)
    {
        int I  = 0;
        I = 0;
        while ((((par != null ? par.length : 0) > I) && ((int)par[I] == 0)))
        {
            I += 1;
        }
    
        byte[] result = SBStrUtils.copy(par, I, (par != null ? par.length : 0) - I);
        // An all-zero, empty or null input leaves nothing to copy, so the result becomes the
        // single byte {0} instead of an empty array; the holder lets SBUtils.setLength replace the
        // array, which is then read back from holder[0].
        if ((result != null ? result.length : 0) == 0)
        {
            byte[][] holder = new byte[1][];
            system.fpc_initialize_array_dynarr(holder, 0);
            holder[0] = result;
            SBUtils.setLength(holder, 1);
            result = holder[0];
            result[0] = 0;
        }
    
        return result;
    }

    static final void lIntToByteArray(TLInt value, byte[][] arr)
    {
        // arr is an out-parameter holder passed straight to SBUtils.lIntToPointer.
        SBUtils.lIntToPointer(value, arr);
    }

    private static final void finalizeImplicit()
    {
    }

}
