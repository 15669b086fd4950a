/*
 * Keeps the algorithm identifier of a subject public key alongside raw key data.
 * getPublicKeyAlgorithm reads the algorithm code from the identifier. The identifier starts out
 * null and is freed by clear and by Destroy.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElSubjectPublicKeyInfo extends TObject
{
    TElAlgorithmIdentifier FAlgorithm;
    byte[] FFullData;
    byte[] FRawData;

    public TElSubjectPublicKeyInfo()
    {
        super();
        FAlgorithm = null;
    }

    public void Destroy()
    {
        if (FAlgorithm != null)
        {
            Object[] TempObj = new Object[]{ FAlgorithm };
            SBUtils.freeAndNil(TempObj);
            FAlgorithm = (TElAlgorithmIdentifier) TempObj[0];
        }
        super.Destroy();
    }

    public final TElAlgorithmIdentifier getPublicKeyAlgorithmIdentifier()
    {
        return FAlgorithm;
    }

    public final int getPublicKeyAlgorithm()
    {
        int result;
        // With no identifier set, the code 32767 is returned instead of failing.
        if (FAlgorithm == null)
            result = 32767;
        else
            result = FAlgorithm.getAlgorithm();
        return result;
    }

    public final byte[] getRawData()
    {
        return FRawData;
    }

    /**
     * Only the identifier is freed; FRawData keeps its bytes.
     */
    public final void clear()
    {
        if (FAlgorithm != null)
        {
            Object[] TempObj = new Object[]{ FAlgorithm };
            SBUtils.freeAndNil(TempObj);
            FAlgorithm = (TElAlgorithmIdentifier) TempObj[0];
        }
    }

    static public void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
