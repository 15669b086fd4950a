/*
 * Holds the three collections the nested routines share: a certificate storage, an in-memory CRL
 * storage, and Ocsps, an ArrayList that is ObnoRix.Base's own class rather than java.util's. The
 * class is final and package-private, and its constructor sets nothing.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElMemoryCRLStorage;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables shared between TElSignedCMSMessage.extractAllValidationElements and its nested routines (FPC nested-variable frame); unused, the routine uses ValidationExtractionVars.
 @exclude 
*/

final class SignedCMSMessageExtractAllValidationElementsNestedVars
extends FpcBaseRecordType
{
    /**
     * All three fields start null; the empty constructor allocates neither a storage nor a list.
     */
    public TElMemoryCRLStorage Crls;
    public ArrayList Ocsps;
    public TElCustomCertStorage Storage;
    public SignedCMSMessageExtractAllValidationElementsNestedVars ()
    {
    }
}
