/*
 * Hands the storage to the nested addAllCerts as self.
 */
package ObnoRix.Base;

/** Variables shared between TElJavaCertStorage.reloadInternal and its nested addAllCerts (FPC nested-variable frame). */
public class JavaCertStorageReloadInternalNestedVars {
	public TElJavaCertStorage self;
}
