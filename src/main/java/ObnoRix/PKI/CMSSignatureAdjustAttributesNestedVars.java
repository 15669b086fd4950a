/*
 * Holds the signature as self plus the int fields OldCount and hiddenOldCount. Being final and
 * package-private, only code in ObnoRix.PKI can create it.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables shared between TElCMSSignature.adjustAttributes and its nested routines addAttribute, addAttributes and addContentType (FPC nested-variable frame); unused, the routine uses SignatureAdjustFrame.
 @exclude 
*/

final class CMSSignatureAdjustAttributesNestedVars
extends FpcBaseRecordType
{
    /**
     * Both counts start at 0 and self starts null; nothing here assigns them.
     */
    public int OldCount;
    public TElCMSSignature self;
    public int hiddenOldCount;
    public CMSSignatureAdjustAttributesNestedVars ()
    {
    }
}
