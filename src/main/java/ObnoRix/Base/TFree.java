/*
 * Wraps a callback that takes two byte arrays and returns nothing; invoke passes both arrays and
 * ignores any return value.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TFree extends FpcBaseProcVarType {
	public TFree() {
		super();
	}

  public TFree(Object _oAlt, String _sName, Class[] _cSig) {
		super(_oAlt, _sName, _cSig);
	}

	public TFree(TMethod _pm) {
		super(_pm);
	}

  public final void invoke(byte[] AppData,  byte[] Block) {
	  invokeObjectFunc(new Object[]{ AppData,  Block});
    }
}
