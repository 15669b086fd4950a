/*
 * Declares the abstract contract each JSON node implements: copying from another node, cloning,
 * parsing from text at a shared position, and writing with optional wrapping and indentation.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public abstract class TElJsonEntity extends TObject
{
	  public static void fpc_init_typed_consts_helper() { }
    
			public abstract void assign(TElJsonEntity p0);
			
			public abstract TElJsonEntity clone_2();
			
			protected abstract void read(String p0, int p1[], int p2)
				throws EElJsonError; 
			
			protected abstract String write(boolean p0, char p1, byte p2, short p3);
			static {
			    fpc_init_typed_consts_helper();
			}
}
