/*
 * Declares a final record type with no fields and only an empty public constructor.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBCMS$$_fpc_nestedvars$466
extends FpcBaseRecordType
{
    public $SBCMS$$_fpc_nestedvars$466 ()
    {
    }
}
