/*
 * Holds one distribution point: two general-name lists, for the name and the CRL issuer, plus
 * reason flags and an included value. The constructor allocates both lists and sets fixed default
 * flags. Destroy releases both lists before the base destroy.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElDistributionPoint extends TObject
{
    protected int FReasonFlags;
    protected short FIncluded;
    protected TElGeneralNames FCRLIssuer;
    protected TElGeneralNames FName;
    static {
        fpc_init_typed_consts_helper();
    }

    public void Destroy()
    {
        // Each list goes through SBUtils.freeAndNil, and the field takes back the array slot.
        Object[] os = {FName};
        SBUtils.freeAndNil(os);
        FName = (TElGeneralNames)os[0];
        Object[] os1 = {FCRLIssuer};
        SBUtils.freeAndNil(os1);
        FCRLIssuer = (TElGeneralNames)os1[0];
        super.Destroy();
    }

    public TElGeneralNames getCRLIssuer()
    {
        return FCRLIssuer;
    }

    public short getIncluded()
    {
        return FIncluded;
    }

    public TElGeneralNames getName()
    {
        return FName;
    }

    public int getReasonFlags()
    {
        return FReasonFlags;
    }

    public void setIncluded(short __fpc_newval__)
    {
        FIncluded = __fpc_newval__;
    }

    public void setReasonFlags(int __fpc_newval__)
    {
        FReasonFlags = __fpc_newval__;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElDistributionPoint()

    {
        super();
        // Both lists exist from construction and have no setters, so callers fill the objects
        // returned by the getters.
        FName = new TElGeneralNames();
        FCRLIssuer = new TElGeneralNames();
        FReasonFlags = 1919;
        FIncluded = 7;
    }

}
