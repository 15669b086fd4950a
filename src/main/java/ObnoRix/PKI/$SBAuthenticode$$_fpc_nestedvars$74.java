/*
 * Declares a final record type with no fields and only an empty public constructor.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBAuthenticode$$_fpc_nestedvars$74
extends FpcBaseRecordType
{
    public $SBAuthenticode$$_fpc_nestedvars$74 ()
    {
    }
}
