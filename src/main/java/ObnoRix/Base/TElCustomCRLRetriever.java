/*
 * Declares two abstract operations for subclasses: supports returns a boolean for a general name
 * and LDAP server, and getCRL returns a revocation list for a subject and issuer certificate.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public abstract class TElCustomCRLRetriever extends TObject 
{

  static
  {
    fpc_init_typed_consts_helper();
  }

  public abstract boolean supports(TSBGeneralName AGeneralName, String ALDAPServer);


  public abstract TElCertificateRevocationList getCRL(TElX509Certificate ASubjectCert, TElX509Certificate AIssuerCert, TSBGeneralName AGeneralName, String ALDAPServer);

  public static void fpc_init_typed_consts_helper() 
  {
  }

}
