/*
 * Bundles what the nested hashing routines share: two hash functions, Func and BuggyFunc, the flag
 * CalcBuggyValue, the numeric HashAlgorithm, the attribute list TmpAttrs and the signature as
 * self. Func, BuggyFunc and TmpAttrs each have a hidden twin, while HashAlgorithm, CalcBuggyValue
 * and self do not. The class is final and package-private.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElPKCS7Attributes;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables shared between TElCMSSignature.calculateValidationTimestampImprint and its nested routines hashAttribute, hashAttribute2, hashBuffer and prepareATSHashIndex (FPC nested-variable frame).
 @exclude 
*/

final class CMSSignatureCalculateValidationTimestampImprintNestedVars
extends FpcBaseRecordType
{
    /**
     * Nothing is assigned on construction: the hash function and attribute fields start null,
     * HashAlgorithm starts at 0 and CalcBuggyValue false.
     */
    public TElHashFunction BuggyFunc;
    public boolean CalcBuggyValue;
    public TElHashFunction Func;
    public int HashAlgorithm;
    public TElCMSSignature self;
    public TElPKCS7Attributes TmpAttrs;
    public TElHashFunction hiddenBuggyFunc;
    public TElHashFunction hiddenFunc;
    public TElPKCS7Attributes hiddenTmpAttrs;
    public CMSSignatureCalculateValidationTimestampImprintNestedVars ()
    {
    }
}
