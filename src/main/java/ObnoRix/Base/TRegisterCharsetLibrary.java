/*
 * Procedure-variable type for a routine taking a TCharsetLibraryRegProc; invoke hands that single
 * argument to invokeObjectFunc and discards any result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

final class TRegisterCharsetLibrary extends FpcBaseProcVarType
{
	public TRegisterCharsetLibrary() { }
	/**
	 * Binds to the named method on inst with the given parameter types.
	 */
	public TRegisterCharsetLibrary(Object inst, String methodName, Class<?> [] argTypes) {super(inst, methodName, argTypes);}
	public TRegisterCharsetLibrary(TMethod meth) {super(meth);}
	
	public final void invoke(TCharsetLibraryRegProc RegistrationProc) { invokeObjectFunc(new Object[] {RegistrationProc}); }
}
