/*
 * Declares a final record type with no fields and only an empty public constructor.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBOCSPServer$$_fpc_nestedvars$7
extends FpcBaseRecordType
{
    public $SBOCSPServer$$_fpc_nestedvars$7 ()
    {
    }
}
