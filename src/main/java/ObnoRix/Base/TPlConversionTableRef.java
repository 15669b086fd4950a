/*
 * Wraps one TPlConversionTable created with the object, so the holder starts with a fresh table
 * instance rather than null.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/** The object under which SBChSConvBase.ConversionTablesHashTable caches a loaded conversion table. */
public class TPlConversionTableRef extends TObject
{
	public TPlConversionTable Value = new TPlConversionTable();
}
