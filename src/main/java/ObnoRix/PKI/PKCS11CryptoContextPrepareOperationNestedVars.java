package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables shared between TElPKCS11CryptoContext.prepareOperation and its nested routine getSupportedSignatureAlgorithms (FPC nested-variable frame).
 @exclude 
*/

final class PKCS11CryptoContextPrepareOperationNestedVars
extends FpcBaseRecordType
{
    /**
     * Starts null; the empty constructor leaves it for the user of the record to set.
     */
    public TElPKCS11CryptoContext self;
    public PKCS11CryptoContextPrepareOperationNestedVars ()
    {
    }
}
