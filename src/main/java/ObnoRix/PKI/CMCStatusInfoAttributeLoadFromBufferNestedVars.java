/*
 * Carries one reference, self, to the attribute that the nested read routines fill. The class is
 * final and package-private, so only code in ObnoRix.PKI can build it.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables shared between TElCMCStatusInfoAttribute.loadFromBuffer and its nested routines readFailInfo, readPendInfo and readOtherStatusInfo (FPC nested-variable frame).
 @exclude 
*/

final class CMCStatusInfoAttributeLoadFromBufferNestedVars
extends FpcBaseRecordType
{
    /**
     * Starts null and nothing here assigns it, so it must be set before it is read.
     */
    public TElCMCStatusInfoAttribute self;
    public CMCStatusInfoAttributeLoadFromBufferNestedVars ()
    {
    }
}
