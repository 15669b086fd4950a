/*
 * A record of seven String fields for the parts of a name, from Country through EMailAddress.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final public class TName extends FpcBaseRecordType {
  public String Country;
  public String StateOrProvince;
  public String Locality;
  public String Organization;
  public String OrganizationUnit;
  public String CommonName;
  public String EMailAddress;

  static {
    fpc_init_typed_consts_helper();
  }

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _res) {
    // Strings are immutable in Java, so sharing these references leaves the two records
    // independent.
    TName res = (TName) _res;
    res.Country = (String) Country;
    res.StateOrProvince = (String) StateOrProvince;
    res.Locality = (String) Locality;
    res.Organization = (String) Organization;
    res.OrganizationUnit = (String) OrganizationUnit;
    res.CommonName = (String) CommonName;
    res.EMailAddress = (String) EMailAddress;
  }

  public final void fpcInitializeRec() {
    // All seven fields are set to empty strings, so after this call none of them is null.
    Country = "";
    StateOrProvince = "";
    Locality = "";
    Organization = "";
    OrganizationUnit = "";
    CommonName = "";
    EMailAddress = "";
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
