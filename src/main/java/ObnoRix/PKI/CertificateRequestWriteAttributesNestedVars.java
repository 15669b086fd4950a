/*
 * Holds three lists of byte arrays, Lst, SetLst and TmpLst, each with a hidden twin, plus the
 * request as self, so that addExtensionsAttribute works on the lists of writeAttributes.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables shared between TElCertificateRequest.writeAttributes and its nested routine addExtensionsAttribute (FPC nested-variable frame).
 @exclude 
*/

final class CertificateRequestWriteAttributesNestedVars
extends FpcBaseRecordType
{
    /**
     * All six arrays and self start null; the constructor allocates no lists.
     */
    public byte[][] Lst;
    public byte[][] SetLst;
    public byte[][] TmpLst;
    public TElCertificateRequest self;
    public byte[][] hiddenLst;
    public byte[][] hiddenSetLst;
    public byte[][] hiddenTmpLst;
    public CertificateRequestWriteAttributesNestedVars ()
    {
    }
}
