package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables of TElPKCS11AttributeList.toString for its nested routine getAttributeNameByID (FPC nested-variable frame).
 @exclude 
*/

final class PKCS11AttributeListToStringNestedVars
extends FpcBaseRecordType
{
    /**
     * Declares no fields, so instances hold only what FpcBaseRecordType defines.
     */
    public PKCS11AttributeListToStringNestedVars ()
    {
    }
}
