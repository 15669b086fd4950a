/*
 * Base certificate storage whose shown behaviour lets subclasses add a certificate to a chain
 * through the chain's doAdd.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElBaseCertStorage extends TObject
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  protected final void addToChain(TElX509CertificateChain Chain, TElX509Certificate Certificate)
  {
    Chain.doAdd(Certificate);
  }

  protected static void fpc_init_typed_consts_helper()
  {
  }

}
