/*
 * Holds an ordered certificate chain in which each certificate added must be the issuer of the one
 * before it, judged by comparing RDNs. By default, the chain stores clones of the certificates it
 * receives and frees them in Destroy. With cloning off, it stores the caller's objects and only
 * unlinks them. validate checks certificate dates against a moment, checks each signature against
 * the next certificate, and requires the last certificate to be self-signed and to validate
 * itself. It reports a validity value and reason bits.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElX509CertificateChain extends TObject
{


  // Methods
  // Constructors
  public TElX509CertificateChain(TObject Owner)
  {
    super();
    FCertificates = new ArrayList();
    // Owner is ignored and cloning is on by default.
    FCloneCertificates = true;
    // Owner is not used
  }
  public TElX509CertificateChain()
  {
    this(null);
  }
  // Destructors
  @Override
  public void Destroy()
  {
    Object[] FCertificates_ = new Object[1];
    TElX509Certificate Cert = null;
    // The loop walks from the end and frees an entry only while cloning is on, since only clones
    // belong to the chain.
    while (FCertificates.getCount() > 0)
    {
      Cert = (TElX509Certificate)FCertificates.getItem(FCertificates.getCount() - 1);
      if (FCloneCertificates)
      {
        FCertificates_[0] = Cert;
        SBUtils.freeAndNil(FCertificates_);
        Cert = (TElX509Certificate)FCertificates_[0];
      }
      FCertificates.removeAt(FCertificates.getCount() - 1);
    }
    FCertificates_[0] = FCertificates;
    SBUtils.freeAndNil(FCertificates_);
    FCertificates = (ArrayList)FCertificates_[0];
    super.Destroy();
  }

  // Properties
  public final TElX509Certificate getCertificate(int Index){return (TElX509Certificate)FCertificates.getItem(Index);}
  /**
   * The chain is complete only when its last certificate is self-signed; an empty chain is never
   * complete.
   */
  public final boolean getComplete()
  {
    if (getCount() <= 0)
      return false;
    else
      return getCertificate(getCount() - 1).getSelfSigned();
  }
  public final int getCount(){return FCertificates.getCount();}
  public boolean getCloneCertificates(){return FCloneCertificates;}
  /**
   * Destroy reads this flag again, so changing it after certificates were added decides whether
   * those entries get freed.
   */
  public void setCloneCertificates(boolean value){
	  FCloneCertificates = value;
  }
  // Methods
  public final boolean add(TElX509Certificate Certificate)
  {
    boolean result = false;
    TElX509Certificate Cert = null;
    // A null certificate returns false and adds nothing. The first certificate is always accepted.
    // Each later one is accepted only when the current last certificate's issuer RDN matches its
    // subject RDN.
    if (Certificate == null)
      result = false;
    else
    {
      if (FCertificates.getCount() > 0)
      {
        Cert = (TElX509Certificate)FCertificates.getItem(FCertificates.getCount() - 1);
        result = SBRDN.compareRDN(Cert.getIssuerRDN(), Certificate.getSubjectRDN());
      }
      else
        result = true;
      if (result)
        doAdd(Certificate);
    }
    return result;
  }
  protected final void doAdd(TElX509Certificate Certificate)
  {
    TElX509Certificate NewCert = null;
    // Without cloning, the caller's object is stored and its FChain points here. With cloning,
    // only the copy gets FChain, and the original is left untouched.
    if (!FCloneCertificates)
    {
      Certificate.FChain = this;
      FCertificates.add_2(Certificate);
    }
    else
    {
      NewCert = new TElX509Certificate(null);
      Certificate.clone(NewCert, true);
      NewCert.FChain = this;
      FCertificates.add_2(NewCert);
    }
  }

  public final TElCertificateValidityInfo validate(java.util.Date ValidityMoment)
  {
	// Packs the Reason and Validity results into one object; the moment-only form leaves
	// CheckCACertDates false.
	TElCertificateValidityInfo result = new TElCertificateValidityInfo();
    int[] reason_ = {result.Reason};
    TSBCertificateValidity validity = this.validate(reason_, ValidityMoment);
    result.Reason = reason_[0];
    result.Validity = validity;
    return result;
  }
  public final TElCertificateValidityInfo validate(boolean CheckCACertDates,
                                                   java.util.Date ValidityMoment)
  {
	  TElCertificateValidityInfo result = new TElCertificateValidityInfo();
    int[] reason_ = {result.Reason};
    TSBCertificateValidity validity = this.validate(reason_, CheckCACertDates,
                                                      ValidityMoment);
    result.Reason = reason_[0];
    result.Validity = validity;
    return result;
  }
  public final TSBCertificateValidity validate(int[] Reason, java.util.Date ValidityMoment)
  {
    TSBCertificateValidity cvOk = TSBCertificateValidity.cvOk;
    int[] Reason_array = new int[1];
    Reason_array[0] = Reason[0];
    // CheckCACertDates is false here, so only the first certificate's dates are checked.
    TSBCertificateValidity result = this.validate(Reason_array, false, ValidityMoment);
    Reason[0] = Reason_array[0];
    return result;
  }
  public final TSBCertificateValidity validate(int[] Reason, boolean CheckCACertDates,
                                               java.util.Date ValidityMoment)
  {
    TSBCertificateValidity cvOk = TSBCertificateValidity.cvOk;
    TSBCertificateValidity result = TSBCertificateValidity.cvOk;
    TElX509Certificate cert = null;
    int I = 0;
    double ValidityMomentOA;
    TElX509Certificate CACert = null;
    // Reason bits: 0x04 not yet valid, 0x08 expired, 0x10 signature mismatch, 0x20 chain invalid
    Reason[0] = 0x20;

    // A moment whose OA date value is 0.0 is replaced by the current UTC time.
    ValidityMomentOA = SBUtils.dateTimeToOADate(ValidityMoment);
    if (0.0 == ValidityMomentOA)
      ValidityMomentOA = SBUtils.dateTimeToOADate(SBUtils.utcNow());

    // With an empty chain the loop never runs, so the result is cvInvalid with Reason 0x20.
    if (FCertificates.getCount() <= 0)
      result = TSBCertificateValidity.cvInvalid;

    for (I = 0; I <= FCertificates.getCount() - 1; I++)
    {
      cert = (TElX509Certificate)FCertificates.getItem(I);

      
      // The first certificate's dates are always checked, and later ones only when
      // CheckCACertDates is set. For example, a leaf that is not yet valid turns Reason 0x20 into
      // 0x24 at this step.
      if (CheckCACertDates || (I == 0))
      {
        if (SBUtils.dateTimeToOADate(cert.getValidFrom()) > ValidityMomentOA)
        {
          Reason[0] = Reason[0] | 0x04;
          result = TSBCertificateValidity.cvInvalid;
        }
        if (SBUtils.dateTimeToOADate(cert.getValidTo()) < ValidityMomentOA)
        {
          Reason[0] = Reason[0] | 0x08;
          result = TSBCertificateValidity.cvInvalid;
        }
      }

      if (result.fpcOrdinal() == 2)
      {
        Reason[0] = Reason[0] & ~0x20;
        break;
      }
      // The last certificate has no CA after it. If it is not self-signed, bit 0x20 stays set. If
      // it is self-signed but fails its own signature check, bit 0x10 is set. Both cases give
      // cvInvalid.
      if ((FCertificates.getCount() - 1) <= I)
      {
        if (cert.getSelfSigned())
        {
          if (result.fpcOrdinal() != 2)
            result = TSBCertificateValidity.cvSelfSigned;
          Reason[0] = Reason[0] & ~0x20;
          if (!cert.validate())
          {
            result = TSBCertificateValidity.cvInvalid;
            Reason[0] = Reason[0] | 0x10;
            break;
          }
        }
        else
        {
          Reason[0] = Reason[0] | 0x20;
          result = TSBCertificateValidity.cvInvalid;
        }
      }
      else
      {
        // Any other certificate is checked against the next one as its CA. On failure the method
        // sets 0x10 and stops. On success it resets the result to cvOk and clears 0x10 and 0x20,
        // leaving any date bits already set.
        CACert = (TElX509Certificate)FCertificates.getItem(I + 1);
        if (!cert.validateWithCA(CACert))
        {
          Reason[0] = Reason[0] | 0x10;
          Reason[0] = Reason[0] & ~0x20;
          result = TSBCertificateValidity.cvInvalid;
          break;
        }
        else
        {
          Reason[0] = Reason[0] & ~0x10;
          Reason[0] = Reason[0] & ~0x20;
          result = TSBCertificateValidity.cvOk;
        }
      }
    }
    return result;
  }

  // Fields
  protected ArrayList FCertificates;
  protected boolean FCloneCertificates;

  static {
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper() {

  }
}
