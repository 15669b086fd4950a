/*
 * Declares a final record type with no fields and only an empty public constructor.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBPKCS11CertStorage$$_fpc_nestedvars$187
extends FpcBaseRecordType
{
    public $SBPKCS11CertStorage$$_fpc_nestedvars$187 ()
    {
    }
}
