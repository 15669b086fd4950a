/*
 * Holds the extensions of one X.509 certificate: a fixed set of typed extension objects, each
 * created along with the container, plus a list of generic TElCustomExtension entries for anything
 * else. Callers reach the typed objects through getters that return the live instances, and some
 * of them can be swapped through setters. The custom list is managed by index through
 * getOtherCount, setOtherCount, getOtherExtension and removeOther. The container owns every object
 * it holds: clearExtensions resets them in place, while Destroy frees each one and then the list.
 * FIncluded is an integer stored alongside, and clearExtensions resets it to zero.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * This class holds information about X509 extensions of a certificate. Keys and values which do not have
 * dedicated fields are maintained in the OtherList property, the others are the subfields.
 */
public class TElCertificateExtensions extends TObject
{
	/**
	 * Each typed extension is built once, when the container is constructed, and the getters
	 * return these same instances, so callers share one object per extension.
	 */
	protected TElAuthorityKeyIdentifierExtension FAuthorityKeyIdentifier = new TElAuthorityKeyIdentifierExtension();
    protected TElSubjectKeyIdentifierExtension FSubjectKeyIdentifier = new TElSubjectKeyIdentifierExtension();
    protected TElKeyUsageExtension FKeyUsage = new TElKeyUsageExtension();
    protected TElPrivateKeyUsagePeriodExtension FPrivateKeyUsagePeriod = new TElPrivateKeyUsagePeriodExtension();
    /**
     * The subject and issuer alternative names use the same type and differ only in the flag
     * passed to the constructor.
     */
    protected TElAlternativeNameExtension FSubjectAlternativeName = new TElAlternativeNameExtension(false);
    protected TElAlternativeNameExtension FIssuerAlternativeName = new TElAlternativeNameExtension(true);
    protected TElBasicConstraintsExtension FBasicConstraints = new TElBasicConstraintsExtension();
    protected TElExtendedKeyUsageExtension FExtendedKeyUsage = new TElExtendedKeyUsageExtension();
    protected TElPolicyMappingsExtension FPolicyMappings = new TElPolicyMappingsExtension();
    protected TElNameConstraintsExtension FNameConstraints = new TElNameConstraintsExtension();
    protected TElPolicyConstraintsExtension FPolicyConstraints = new TElPolicyConstraintsExtension();
    protected TElCertificatePoliciesExtension FCertificatePolicies = new TElCertificatePoliciesExtension();
    protected TElCRLDistributionPointsExtension FCRLDistributionPoints = new TElCRLDistributionPointsExtension();
    protected TElAuthorityInformationAccessExtension FAuthorityInformationAccess = new TElAuthorityInformationAccessExtension();
    protected TElNetscapeCertTypeExtension FNetscapeCertType = new TElNetscapeCertTypeExtension();
    protected TElNetscapeCAPolicy FNetscapeCAPolicy = new TElNetscapeCAPolicy();
    protected TElNetscapeCARevokeURL FNetscapeCARevokeURL = new TElNetscapeCARevokeURL();
    protected TElNetscapeRevokeURL FNetscapeRevokeURL = new TElNetscapeRevokeURL();
    protected TElNetscapeServerName FNetscapeServerName = new TElNetscapeServerName();
    protected TElNetscapeBaseURL FNetscapeBaseURL = new TElNetscapeBaseURL();
    protected TElNetscapeRenewalURL FNetscapeRenewalURL = new TElNetscapeRenewalURL();
    protected TElNetscapeComment FNetscapeComment = new TElNetscapeComment();
    protected TElCommonName FCommonName = new TElCommonName();
    protected TElSubjectDirectoryAttributesExtension FSubjectDirectoryAttributes = new TElSubjectDirectoryAttributesExtension();
    /**
     * In this class only TElCustomExtension objects are added here, and every removal path frees
     * the entry it removes, so the list owns its items.
     */
    protected ArrayList FOtherList = new ArrayList();
    /**
     * Stored and returned as given; apart from setIncluded, only clearExtensions changes it,
     * resetting it to 0.
     */
    protected int FIncluded;

    /**
     * Frees every typed extension object, then the custom entries, then the list itself, and last
     * runs the inherited destroy. The object must not be used afterwards.
     */
    @Override
    public void Destroy()
    {
		// freeAndNil works on a one-element holder and stores the cleared reference back into it
		Object[] holder;

		holder = new Object[] {FAuthorityKeyIdentifier};
		SBUtils.freeAndNil(holder);
		FAuthorityKeyIdentifier = (TElAuthorityKeyIdentifierExtension)holder[0];
		holder = new Object[] {FKeyUsage};
		SBUtils.freeAndNil(holder);
		FKeyUsage = (TElKeyUsageExtension)holder[0];
		holder = new Object[] {FPrivateKeyUsagePeriod};
		SBUtils.freeAndNil(holder);
		FPrivateKeyUsagePeriod = (TElPrivateKeyUsagePeriodExtension)holder[0];
		holder = new Object[] {FSubjectAlternativeName};
		SBUtils.freeAndNil(holder);
		FSubjectAlternativeName = (TElAlternativeNameExtension)holder[0];
		holder = new Object[] {FIssuerAlternativeName};
		SBUtils.freeAndNil(holder);
		FIssuerAlternativeName = (TElAlternativeNameExtension)holder[0];
		holder = new Object[] {FBasicConstraints};
		SBUtils.freeAndNil(holder);
		FBasicConstraints = (TElBasicConstraintsExtension)holder[0];
		holder = new Object[] {FExtendedKeyUsage};
		SBUtils.freeAndNil(holder);
		FExtendedKeyUsage = (TElExtendedKeyUsageExtension)holder[0];
		holder = new Object[] {FPolicyMappings};
		SBUtils.freeAndNil(holder);
		FPolicyMappings = (TElPolicyMappingsExtension)holder[0];
		holder = new Object[] {FNameConstraints};
		SBUtils.freeAndNil(holder);
		FNameConstraints = (TElNameConstraintsExtension)holder[0];
		holder = new Object[] {FPolicyConstraints};
		SBUtils.freeAndNil(holder);
		FPolicyConstraints = (TElPolicyConstraintsExtension)holder[0];
		holder = new Object[] {FSubjectKeyIdentifier};
		SBUtils.freeAndNil(holder);
		FSubjectKeyIdentifier = (TElSubjectKeyIdentifierExtension)holder[0];
		holder = new Object[] {FCertificatePolicies};
		SBUtils.freeAndNil(holder);
		FCertificatePolicies = (TElCertificatePoliciesExtension)holder[0];
		holder = new Object[] {FCRLDistributionPoints};
		SBUtils.freeAndNil(holder);
		FCRLDistributionPoints = (TElCRLDistributionPointsExtension)holder[0];
		holder = new Object[] {FAuthorityInformationAccess};
		SBUtils.freeAndNil(holder);
		FAuthorityInformationAccess = (TElAuthorityInformationAccessExtension)holder[0];
		holder = new Object[] {FNetscapeCertType};
		SBUtils.freeAndNil(holder);
		FNetscapeCertType = (TElNetscapeCertTypeExtension)holder[0];
		holder = new Object[] {FNetscapeCAPolicy};
		SBUtils.freeAndNil(holder);
		FNetscapeCAPolicy = (TElNetscapeCAPolicy)holder[0];
		holder = new Object[] {FNetscapeCARevokeURL};
		SBUtils.freeAndNil(holder);
		FNetscapeCARevokeURL = (TElNetscapeCARevokeURL)holder[0];
		holder = new Object[] {FNetscapeRevokeURL};
		SBUtils.freeAndNil(holder);
		FNetscapeRevokeURL = (TElNetscapeRevokeURL)holder[0];
		holder = new Object[] {FNetscapeServerName};
		SBUtils.freeAndNil(holder);
		FNetscapeServerName = (TElNetscapeServerName)holder[0];
		holder = new Object[] {FNetscapeBaseURL};
		SBUtils.freeAndNil(holder);
		FNetscapeBaseURL = (TElNetscapeBaseURL)holder[0];
		holder = new Object[] {FNetscapeRenewalURL};
		SBUtils.freeAndNil(holder);
		FNetscapeRenewalURL = (TElNetscapeRenewalURL)holder[0];
		holder = new Object[] {FNetscapeComment};
		SBUtils.freeAndNil(holder);
		FNetscapeComment = (TElNetscapeComment)holder[0];
		holder = new Object[] {FCommonName};
		SBUtils.freeAndNil(holder);
		FCommonName = (TElCommonName)holder[0];
		holder = new Object[] {FSubjectDirectoryAttributes};
		SBUtils.freeAndNil(holder);
		FSubjectDirectoryAttributes = (TElSubjectDirectoryAttributesExtension)holder[0];

		// The custom entries must be freed while the list can still be walked, because once
		// freeAndNil has run on FOtherList the field no longer refers to the list.
		clearOtherList();
		holder = new Object[] {FOtherList};
		SBUtils.freeAndNil(holder);
		FOtherList = (ArrayList)holder[0];
		super.Destroy();
    }

    /**
     * Clears the contents of the extension list.
     */
    public final void clearExtensions()
    {
        // Each object is cleared in place rather than replaced, so references handed out earlier
        // by the getters stay valid and now show empty values. If a setter has stored null, the
        // matching call here throws.
        FAuthorityKeyIdentifier.clear();
        FSubjectKeyIdentifier.clear();
        FKeyUsage.clear();
        FPrivateKeyUsagePeriod.clear();
        FCertificatePolicies.clear();
        FPolicyMappings.clear();
        FSubjectAlternativeName.clear();
        FIssuerAlternativeName.clear();
        FBasicConstraints.clear();
        FNameConstraints.clear();
        FPolicyConstraints.clear();
        FExtendedKeyUsage.clear();
        FCRLDistributionPoints.clear();
        FAuthorityInformationAccess.clear();
        FNetscapeCertType.clear();
        FNetscapeComment.clear();
        FNetscapeCAPolicy.clear();
        FNetscapeCARevokeURL.clear();
        FNetscapeRevokeURL.clear();
        FNetscapeServerName.clear();
        FNetscapeBaseURL.clear();
        FNetscapeRenewalURL.clear();
        FCommonName.clear();
        FSubjectDirectoryAttributes.clear();
        clearOtherList();
        FIncluded = 0;
    }

    protected final void clearOtherList()
    {
        // Always takes item 0 and removes it before freeing it, so the list never holds a freed
        // object. On an empty list the loop does not run, and the count ends at zero in every
        // case.
        while (FOtherList.getCount() > 0)
		{
        	TElCustomExtension tempObj = (TElCustomExtension)FOtherList.getItem(0);
            FOtherList.removeAt(0);
            Object[] holder = {tempObj};
            SBUtils.freeAndNil(holder);
		}
    }

    /**
     * Returns custom extensions.
     */
    public final TElCustomExtension getOtherExtension(int Index)
    {
    	// The index goes to the list with no range check here. The returned object stays owned by
    	// the container and is freed by removeOther, setOtherCount, clearExtensions or Destroy.
    	TElCustomExtension tempResult = (TElCustomExtension)FOtherList.getItem(Index);
        return tempResult;
    }

    /**
     * Specifies the number of custom extensions.
     */
    public final int getOtherCount()
    {
        // Counts only the custom entries, not the typed extension fields.
        return FOtherList.getCount();
    }

    /**
     * Specifies the number of custom extensions.
     */
    public final void setOtherCount(int Value)
    {
        // Shrinks from the end and grows at the end, so entries below the new count keep their
        // positions. Example: with 5 entries and Value 3, the items at 4 and then 3 are removed
        // and freed. With 1 entry and Value 3, two new empty TElCustomExtension objects are
        // appended. Equal counts change nothing.
        if (FOtherList.getCount() > Value)
		{
            while (FOtherList.getCount() > Value)
			{
            	TElCustomExtension tempObj = (TElCustomExtension)FOtherList.getItem(FOtherList.getCount() - 1);
                FOtherList.removeAt(FOtherList.getCount() - 1);
                Object[] holder = {tempObj};
                SBUtils.freeAndNil(holder);
			}
		}
        else if (FOtherList.getCount() < Value)
		{
            while (FOtherList.getCount() < Value)
                FOtherList.add_2(new TElCustomExtension());
		}
    }

    /**
     * Removes custom extension by index.
     */
    public final boolean removeOther(int Index)
    {
    	boolean tempResult;
        // Any index at or past the end returns false and leaves the list unchanged. Example: with
        // 3 entries, Index 3 gives false, while Index 1 frees that entry, shifts the last one down
        // and leaves 2.
        if (FOtherList.getCount() <= Index)
            tempResult = false;
        else
		{
            ((TElCustomExtension)FOtherList.getItem(Index)).Free();
            // Unlike clearOtherList, this path frees the entry first and then drops its slot, so
            // the freed object does not stay in the list.
            FOtherList.removeAt(Index);
            tempResult = true;
		}

        return tempResult;
    }

    /**
     * The getters return the live objects, not copies, so a caller's changes act on this
     * container. The eight extensions that have no setter here keep the instance created with the
     * container until Destroy.
     */
    public TElAuthorityInformationAccessExtension getAuthorityInformationAccess()
	{
		return FAuthorityInformationAccess;
	}

	public TElAuthorityKeyIdentifierExtension getAuthorityKeyIdentifier()
	{
		return FAuthorityKeyIdentifier;
	}

	public TElBasicConstraintsExtension getBasicConstraints()
	{
		return FBasicConstraints;
	}

	/**
	 * Only the reference is replaced. The object passed in becomes the one that clearExtensions
	 * clears and Destroy frees.
	 */
	public void setBasicConstraints(TElBasicConstraintsExtension value)
	{
		FBasicConstraints = value;
	}

	public TElCRLDistributionPointsExtension getCRLDistributionPoints()
	{
		return FCRLDistributionPoints;
	}

	public TElCertificatePoliciesExtension getCertificatePolicies()
	{
		return FCertificatePolicies;
	}

	public TElCommonName getCommonName()
	{
		return FCommonName;
	}

	public void setCommonName(TElCommonName value)
	{
		FCommonName = value;
	}

	public TElExtendedKeyUsageExtension getExtendedKeyUsage()
	{
		return FExtendedKeyUsage;
	}

	public int getIncluded()
	{
		return FIncluded;
	}

	public void setIncluded(int value)
	{
		FIncluded = value;
	}

	public TElAlternativeNameExtension getIssuerAlternativeName()
	{
		return FIssuerAlternativeName;
	}

	public void setIssuerAlternativeName(TElAlternativeNameExtension value)
	{
		FIssuerAlternativeName = value;
	}

	public TElKeyUsageExtension getKeyUsage()
	{
		return FKeyUsage;
	}

	public void setKeyUsage(TElKeyUsageExtension value)
	{
		FKeyUsage = value;
	}

	public TElNameConstraintsExtension getNameConstraints()
	{
		return FNameConstraints;
	}

	public TElNetscapeBaseURL getNetscapeBaseURL()
	{
		return FNetscapeBaseURL;
	}

	public void setNetscapeBaseURL(TElNetscapeBaseURL value)
	{
		FNetscapeBaseURL = value;
	}

	public TElNetscapeCAPolicy getNetscapeCAPolicy()
	{
		return FNetscapeCAPolicy;
	}

	public void setNetscapeCAPolicy(TElNetscapeCAPolicy value)
	{
		FNetscapeCAPolicy = value;
	}

	public TElNetscapeCARevokeURL getNetscapeCARevokeURL()
	{
		return FNetscapeCARevokeURL;
	}

	public void setNetscapeCARevokeURL(TElNetscapeCARevokeURL value)
	{
		FNetscapeCARevokeURL = value;
	}

	public TElNetscapeCertTypeExtension getNetscapeCertType()
	{
		return FNetscapeCertType;
	}

	public void setNetscapeCertType(TElNetscapeCertTypeExtension value)
	{
		FNetscapeCertType = value;
	}

	public TElNetscapeComment getNetscapeComment()
	{
		return FNetscapeComment;
	}

	public void setNetscapeComment(TElNetscapeComment value)
	{
		FNetscapeComment = value;
	}

	public TElNetscapeRenewalURL getNetscapeRenewalURL()
	{
		return FNetscapeRenewalURL;
	}

	public void setNetscapeRenewalURL(TElNetscapeRenewalURL value)
	{
		FNetscapeRenewalURL = value;
	}

	public TElNetscapeRevokeURL getNetscapeRevokeURL()
	{
		return FNetscapeRevokeURL;
	}

	public void setNetscapeRevokeURL(TElNetscapeRevokeURL value)
	{
		FNetscapeRevokeURL = value;
	}

	public TElNetscapeServerName getNetscapeServerName()
	{
		return FNetscapeServerName;
	}

	public void setNetscapeServerName(TElNetscapeServerName value)
	{
		FNetscapeServerName = value;
	}

	public TElPolicyConstraintsExtension getPolicyConstraints()
	{
		return FPolicyConstraints;
	}

	public void setPolicyConstraints(TElPolicyConstraintsExtension value)
	{
		FPolicyConstraints = value;
	}

	public TElPolicyMappingsExtension getPolicyMappings()
	{
		return FPolicyMappings;
	}

	public void setPolicyMappings(TElPolicyMappingsExtension value)
	{
		FPolicyMappings = value;
	}

	public TElPrivateKeyUsagePeriodExtension getPrivateKeyUsagePeriod()
	{
		return FPrivateKeyUsagePeriod;
	}

	public void setPrivateKeyUsagePeriod(TElPrivateKeyUsagePeriodExtension value)
	{
		FPrivateKeyUsagePeriod = value;
	}

	public TElAlternativeNameExtension getSubjectAlternativeName()
	{
		return FSubjectAlternativeName;
	}

	public void setSubjectAlternativeName(TElAlternativeNameExtension value)
	{
		FSubjectAlternativeName = value;
	}

	public TElSubjectDirectoryAttributesExtension getSubjectDirectoryAttributes()
	{
		return FSubjectDirectoryAttributes;
	}

	public TElSubjectKeyIdentifierExtension getSubjectKeyIdentifier()
	{
		return FSubjectKeyIdentifier;
	}

    static
    {
    	// Runs once when the class is loaded. The helper it calls has an empty body, so this has
    	// no further effect.
    	fpc_init_typed_consts_helper();
    }

	public static void fpc_init_typed_consts_helper()
	{
	}

}
