/*
 * Three slot event monitoring modes, with semNoMonitoring as 0, numbered by fpcOrdinal.
 */
package ObnoRix.PKI;

public enum TSBPKCS11SlotEventMonitoringMode {
	semNoMonitoring, semStandard, semSynchronized;

	public int fpcOrdinal() { return ordinal(); }
}
