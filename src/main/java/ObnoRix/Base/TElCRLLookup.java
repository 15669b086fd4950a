/*
 * Holds criteria for searching a CRL storage and remembers where the last search stopped, so
 * repeated findNext calls walk through successive matches. setCriteria restarts the search from
 * the first CRL. Among the stored criteria, findNext tests the issuer bit 0x01, comparing
 * FIssuerRDN with each CRL's issuer.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCRLLookup extends TObject
{
	protected int FCriteria;
	/**
	 * Index of the last CRL examined; -1 means the next search starts at index 0.
	 */
	protected int FLastIndex = -1;
	protected TElRelativeDistinguishedName FIssuerRDN = new TElRelativeDistinguishedName();
	protected byte[] FNumber;
	protected byte[] FAuthorityKeyIdentifier;
	protected byte[] FBaseCRLNumber;
	protected int FReasons;
	protected TElGeneralName FDistributionPoint;
	protected short FOptions;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public void Destroy()
	{
		Object[] tempVar = {FIssuerRDN};
		SBUtils.freeAndNil(tempVar);
		FIssuerRDN = (TElRelativeDistinguishedName)tempVar[0];
		super.Destroy();
	}

	public final void setCriteria(int Value)
	{
		FCriteria = Value;
		// Changing criteria restarts the scan from the beginning.
		FLastIndex = -1;
	}

	// Use this property to specify the binary CRL number for search.
	public final void setNumber(byte[] V)
	{
		// The number and the other byte setters below store the result of cloneArray rather than
		// the argument.
		FNumber = SBUtils.cloneArray(V);
	}

	/**
	 * Use this property to specify the Key Identifier for search.
	 */
	public final void setAuthorityKeyIdentifier(byte[] V)
	{
		FAuthorityKeyIdentifier = SBUtils.cloneArray(V);
	}

	/**
	 * Use this property to specify the Base CRL Number for search.
	 */
	public final void setBaseCRLNumber(byte[] V)
	{
		FBaseCRLNumber = SBUtils.cloneArray(V);
	}

	/**
	 * Returns the index of the first CRL after FLastIndex that matches, or -1 when the storage
	 * runs out; FLastIndex moves to every CRL examined, so the next call resumes after the hit.
	 * For example, after a hit at index 3 the next call starts at 4.
	 */
	protected int findNext(TElCustomCRLStorage Storage)
	{
		int result = 0;
		int Index = FLastIndex + 1;
		result = -1;
		while ((Storage.getCount() > Index))
		{
			FLastIndex = Index;
			boolean B = false;
			TElCertificateRevocationList CRL = Storage.getCRL(Index);
			boolean MatchOne = false;
			Index++;
			if ((FCriteria & 0x00000001) == 0x00000001)
			{
				// Options bit 0x01 selects strict RDN comparison; otherwise the non-strict
				// comparison is used.
				if ((short)(FOptions & 0x01) != 0x01)
					B = SBRDN.nonstrictCompareRDN(FIssuerRDN, CRL.getIssuer());
				else
					B = SBRDN.compareRDN(FIssuerRDN, CRL.getIssuer());
				// With options bit 0x02 a mismatch skips straight to the next CRL, with the same
				// outcome as the no-match path below.
				if ((B == false) && ((short)(FOptions & 0x02) == 0x02))
					continue;
				if ((MatchOne == false) && (B == false))
					MatchOne = false;
				else
					MatchOne = true;
			}
			if (MatchOne)
			{
				result = Index - 1;
				break;
			}
		}
		return result;
	}

    public static void fpc_init_typed_consts_helper()
    {}

    /**
     * The owner argument is not stored.
     */
    public TElCRLLookup(TObject AOwner)
    {}

    public TElCRLLookup()
    {
        this(null);
    }

    public byte[] getAuthorityKeyIdentifier()
    { return FAuthorityKeyIdentifier; }

    public byte[] getBaseCRLNumber()
    { return FBaseCRLNumber; }

    public int getCriteria()
    { return FCriteria; }

    public TElGeneralName getDistributionPoint()
    { return FDistributionPoint; }

    public TElRelativeDistinguishedName getIssuerRDN()
    { return FIssuerRDN; }

    public byte[] getNumber()
    { return FNumber; }

    public short getOptions()
    { return FOptions; }

    public void setOptions(short __fpc_newval__) {
        FOptions = __fpc_newval__;
    }

    public int getReasons()
    { return FReasons; }

    public void setReasons(int __fpc_newval__) {
        FReasons = __fpc_newval__;
    }

}
