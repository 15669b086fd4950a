/*
 * Carries a single reference, self, to the V2 attribute whose fail, pending, extended-fail and
 * other status parts the nested routines read. Being final and package-private, it is built only
 * inside ObnoRix.PKI.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables shared between TElCMCStatusInfoV2Attribute.loadFromBuffer and its nested routines readFailInfo, readPendInfo, readExtendedFailInfo and readOtherStatusInfo (FPC nested-variable frame).
 @exclude 
*/

final class CMCStatusInfoV2AttributeLoadFromBufferNestedVars
extends FpcBaseRecordType
{
    /**
     * Starts null; the empty constructor leaves it for the user of the record to assign.
     */
    public TElCMCStatusInfoV2Attribute self;
    public CMCStatusInfoV2AttributeLoadFromBufferNestedVars ()
    {
    }
}
