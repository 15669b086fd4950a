/*
 * Gives the nested transforms the digest object as self.
 */
package ObnoRix.Base;

/** Variables shared between TElGOSTMD.process_Block and its nested transforms (FPC nested-variable frame). */
public class GOSTMDProcessBlockNestedVars {
	public TElGOSTMD self;
}
