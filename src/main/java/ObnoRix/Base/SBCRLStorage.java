/*
 * Shares one TElCRLManager across the process through a reference count, and defines bit values
 * for CRL lookups. Loading the class takes the first reference. crlManagerAddRef creates the
 * manager when absent, raises the count and returns the same instance. crlManagerRelease frees it
 * when the count drops back to zero.
 */
package ObnoRix.Base;

public final class SBCRLStorage 
{

/*
CRL Manager definitions
*/

/*
Lookup options
*/
public static final short cloExactMatch = ((short)1);
/**
 * Option and field values are distinct powers of two, so several can be OR-ed into one mask.
 */
public static final short cloMatchAll = ((short)2);

/*
Lookup fields
*/
public static final short clcIssuer = ((short)1);
public static final short clcDistributionPoint = ((short)2);
public static final short clcNumber = ((short)4);
public static final short clcReason = ((short)8);
public static final short clcAuthorityKeyIdentifier = ((short)16);
public static final short clcBaseCRLNumber = ((short)32);
static TElCRLManager CRLManager = null;
static int CRLManagerUseCount = 0;

/**
 * The null check is repeated under the global lock, so only one manager is built even if two
 * callers race here.
 */
static final void initializeCRLManager() 
{
   SBUtils.acquireGlobalLock();
   try 
   {
      if (CRLManager == null) 
      {
         CRLManager = new TElCRLManager();
      }
      
   }
   finally
   {
      SBUtils.releaseGlobalLock();
   }
}
 public static final synchronized TElCRLManager crlManagerAddRef() 
{
   if (CRLManager == null) 
   {
      initializeCRLManager();
   }
   
   CRLManagerUseCount++;
   TElCRLManager result = (TElCRLManager) CRLManager;

   return result;
}


 public static final synchronized void crlManagerRelease() 
{
   // The load-time reference makes the count 1, so a client's add-ref and release move it 1→2→1
   // and the manager is not freed.
   CRLManagerUseCount--;
   if (CRLManagerUseCount == 0) 
   {	   
      Object[] Arg0 = new Object[1];
      Arg0[0] =  CRLManager;

      SBUtils.freeAndNil(Arg0);
      CRLManager = (TElCRLManager) Arg0[0];
      
      
   }
   
}

private static final void finalizeCRLStorage() 
{
   crlManagerRelease();
}

static
{
   crlManagerAddRef();
}

}
