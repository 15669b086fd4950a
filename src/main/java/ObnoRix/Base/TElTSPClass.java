package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElTSPClass extends TObject {

	static {
		// Runs once, when the class is first loaded.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Always returns false, whatever the object's state.
	 */
	public boolean validateImprintPlaceholderGuard() {
		return false;
	}

}
