package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables of TElOptionalValidity.saveToTag for its nested routine fixTagId (FPC nested-variable frame).
 @exclude 
*/

final class OptionalValiditySaveToTagNestedVars
extends FpcBaseRecordType
{
    /**
     * No fields are declared; construction does nothing beyond the base record type.
     */
    public OptionalValiditySaveToTagNestedVars ()
    {
    }
}
