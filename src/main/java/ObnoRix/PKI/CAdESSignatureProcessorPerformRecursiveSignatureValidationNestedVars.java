package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables of TElCAdESSignatureProcessor.performRecursiveSignatureValidation for its nested routine chooseWorstValidity (FPC nested-variable frame).
 @exclude 
*/

final class CAdESSignatureProcessorPerformRecursiveSignatureValidationNestedVars
extends FpcBaseRecordType
{
    /**
     * Declares no fields, so instances carry only the state of FpcBaseRecordType.
     */
    public CAdESSignatureProcessorPerformRecursiveSignatureValidationNestedVars ()
    {
    }
}
