/*
 * Single constant cetDefault, so fpcOrdinal always returns 0.
 */
package ObnoRix.Base;

public enum TSBCryptoEngineType
{
	cetDefault;

	public int fpcOrdinal() { return ordinal(); }
}
