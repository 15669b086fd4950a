/*
 * Thirty-five licence kinds from ltPKI to ltLDAP; fpcOrdinal returns the Java ordinal, with ltPKI
 * at 0 and ltLDAP at 34.
 */
package ObnoRix.Base;

/** The packages a licence key can enable. No code depends on the ordinals. */
public enum TSBLicenseType
{
	ltPKI, ltSSLC, ltSSLS, ltSSHC, ltSSHS, ltSFTP, ltPGP, ltMIME, ltTrial, ltSFTPS, ltPDF, ltXML, ltFTPSC, ltHTTPC,
	ltBizTalk, ltMSSQL, ltWWF, ltTransports, ltDataSecurity, ltBusinessServersOnly, ltZIP, ltDummy1, ltEDI,
	ltOffice, ltCloud, ltXMPP, ltDummy2, ltFTPSS, ltEmpty, ltHTTPS, ltWebDAVCli, ltDC, ltMail, ltWebDAVSrv, ltLDAP;

	public int fpcOrdinal() { return ordinal(); }
}
