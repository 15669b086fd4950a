package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables shared between TElATSHashIndexProcessor.load and its nested routine readHashes (FPC nested-variable frame).
 @exclude 
*/

final class ATSHashIndexProcessorLoadNestedVars
extends FpcBaseRecordType
{
    /**
     * Declares no fields, so construction does nothing beyond the base record type.
     */
    public ATSHashIndexProcessorLoadNestedVars ()
    {
    }
}
