/*
 * Record of three eight-element int arrays and a carry byte, all set up by the constructor. clone
 * and fpcDeepCopy pass X, C and K to fpc_copy_shallow_array with the target's own arrays and copy
 * Carry by value; the target's array fields are never reassigned, so source and target never share
 * an array object.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class Rabbit_Instance extends FpcBaseRecordType
{

	public Rabbit_Instance() 
	{
		super();
	
		X = new int[8];
		C = new int[8];
		K = new int[8];
	}
    
    public int[] X;

    public int[] C;

    public int[] K;

    public byte Carry;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
    
  }
 
	public Object clone() 
	{
		Rabbit_Instance result = new Rabbit_Instance();
		system.fpc_copy_shallow_array((Object)X, (Object)result.X, -1, -1);
		system.fpc_copy_shallow_array((Object)C, (Object)result.C, -1, -1);
		system.fpc_copy_shallow_array((Object)K, (Object)result.K, -1, -1);
		result.Carry = (byte)(Carry);
		return result;		
	}  
  
	public void fpcDeepCopy(FpcBaseRecordType result)
	{
		// The target must be a Rabbit_Instance with non-null arrays, or this fails with
		// ClassCastException or from the array copy.
		Rabbit_Instance res = (Rabbit_Instance)result;
		system.fpc_copy_shallow_array((Object)X, (Object)res.X, -1, -1);
		system.fpc_copy_shallow_array((Object)C, (Object)res.C, -1, -1);
		system.fpc_copy_shallow_array((Object)K, (Object)res.K, -1, -1);
		res.Carry = (byte)(Carry);
	}
}
