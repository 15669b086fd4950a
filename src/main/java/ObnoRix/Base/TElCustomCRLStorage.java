/*
 * Abstract container of certificate revocation lists; subclasses supply the count, indexing, add,
 * remove, clear and indexOf. When FEnabled, which is true after construction, is false, findFirst
 * returns -1 and findMatchingCRLs adds nothing; findNext and exportTo do not check it. findFirst
 * and findNext hand the search to a TElCRLLookup, while findMatchingCRLs and exportTo walk the
 * list by index between beginRead and endRead, which do nothing here. Exceptions in those walks
 * are held until endRead has run and are then rethrown.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public abstract class TElCustomCRLStorage extends TObject 
{
  protected boolean FEnabled;

  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public TElCustomCRLStorage()
  {
    super();
    FEnabled = true;
  }
  
  // Descendants override this
  public int getCount()
  {
    // Without an override, the checked Exception escapes through rethrow, so findMatchingCRLs and
    // exportTo fail on their first call after endRead runs.
    throw rethrow(new Exception("not implemented"));
  }

  // Descendants override this
  public TElCertificateRevocationList getCRL(int Index)
  {
    throw rethrow(new Exception("not implemented"));
  }

  public abstract int add(TElCertificateRevocationList CRL);

  public abstract void clear();

  /**
   * The read hooks bracket the index scans below; this class never calls the write hooks.
   */
  public void beginRead() {}

  public void endRead() {}

  public void beginWrite() {}

  public void endWrite() {}

  public abstract void remove(int Index);

  public abstract int indexOf(TElCertificateRevocationList CRL);

  public final int findFirst(TElCRLLookup Lookup)
  {
    int result;
    if (!(FEnabled))
    {
      result = -1;
      return result;
    }
    // Resetting FLastIndex to -1 and the FEnabled check are the only things findFirst adds to
    // findNext.
    Lookup.FLastIndex = -1;
    result = findNext(Lookup);
    return result;
  }

  public final void findMatchingCRLs(TElX509Certificate Certificate, TElDistributionPoint DistributionPoint, ArrayList/*of TElCertificateRevocationList*/ OutList)
  {
    TElCertificateRevocationList CRL;
    int cntr;
    boolean match;
    if (!(FEnabled))
    {
      return ;
    }
    beginRead();
    Throwable __caughtException = null;
    try 
    {
      // The count is read once before the loop; an empty storage gives last as -1 and no
      // iterations.
      int last = getCount() - 1;
      for (cntr = 0; cntr <= last; cntr++)
      {
        CRL = getCRL(cntr);
        // When the distribution point names a CRL issuer, the CRL must be issued by the first
        // directory name among those names and must carry an issuing distribution point. If there
        // is no directory name among them, nothing matches.
        if ((DistributionPoint.getCRLIssuer() != null) && (DistributionPoint.getCRLIssuer().getCount() > 0))
        {
          int Idx = DistributionPoint.getCRLIssuer().findNameByType(TSBGeneralName.gnDirectoryName, 0);
          if (Idx != -1)
          {
            match = (SBRDN.compareRDN(CRL.getIssuer(), DistributionPoint.getCRLIssuer().getName(Idx).getDirectoryName())) && (CRL.getExtensions().getIssuingDistributionPoint() != null);
            
          }
          else 
          {
            match = false;
            
          }
          
        }
        else 
        {
          // Otherwise the CRL issuer must equal the certificate's issuer.
          match = SBRDN.compareRDN(Certificate.getIssuerRDN(), CRL.getIssuer());
          
        }
        // A matched CRL whose issuing distribution point lists names and is not limited to
        // attribute certificates is checked further. Bit 0x01 of getIncluded selects a comparison
        // with the distribution point's name, and without it the comparison is with its CRL
        // issuer. Example: getIncluded 0x03 keeps bit 0x01, so hasCommon checks against
        // DistributionPoint.getName().
        if ((match) && (CRL.getExtensions().getIssuingDistributionPoint() != null) && (!CRL.getExtensions().getIssuingDistributionPoint().getOnlyContainsAttributeCerts()))
        {
          if ((CRL.getExtensions().getIssuingDistributionPoint().getDistributionPoint().getCount() > 0) && ((byte)(DistributionPoint.getIncluded() & 0x01) == 0x01))
          {
            
            match = CRL.getExtensions().getIssuingDistributionPoint().getDistributionPoint().hasCommon(DistributionPoint.getName());
            
          }
          else if ((CRL.getExtensions().getIssuingDistributionPoint().getDistributionPoint().getCount() > 0) && ((byte)(DistributionPoint.getIncluded() & 0x01) != 0x01))
          {
            
            match = CRL.getExtensions().getIssuingDistributionPoint().getDistributionPoint().hasCommon(DistributionPoint.getCRLIssuer());
            
          }
          
        }
        if (match)
        {
          // Matches are appended in storage order, and OutList is not cleared first.
          OutList.add_2(CRL);
          
        }
        
      }
    }
    catch (Throwable __tempException0)
    {
      __caughtException = __tempException0;
    }
    finally
    {
      endRead();
    }
    if (__caughtException != null) throw rethrow(__caughtException);
  }

  public final int findNext(TElCRLLookup Lookup) 
  {
    int result;
    // Progress is left entirely to the lookup, which is given this storage; FEnabled is not
    // checked here.
    result = Lookup.findNext(this);
    return result;
  }

  public final void exportTo(TElCustomCRLStorage Storage) 
  {
    int i;
    beginRead();
    Throwable __caughtException = null;
    try 
    {
      int last = getCount() - 1;
      for (i = 0; i <= last; i++)
      {
        // Each CRL is passed to the target's add, and the target's write hooks are not called
        // here.
        Storage.add(getCRL(i));
        
      }
    }
    catch (Throwable __tempException0)
    {
      __caughtException = __tempException0;
    }
    finally
    {
      endRead();
    }
    if (__caughtException != null) throw rethrow(__caughtException);
  }

  public static void fpc_init_typed_consts_helper() 
  {
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }

}
