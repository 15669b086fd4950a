/*
 * A FileFilter that passes only real subdirectories, so directory listings skip plain files and
 * the "." and ".." entries.
 */
package ObnoRix.Base;

import java.io.File;
import java.io.FileFilter;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class TElFileFilter extends TObject implements FileFilter
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	// accepts directories except "." and ".."
	@Override
	public final boolean accept(File F)
	{
		boolean result;
		if (F.isDirectory() && ((system.fpc_unicodestr_compare_equal(F.getName(), ".") != 0) && (system.fpc_unicodestr_compare_equal(F.getName(), "..") != 0)))
		{
			result = true;
		}
		else
		{
			result = false;
		}
		return result;
	}
	
	public TElFileFilter()
	{
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
