/*
 * Record of two Rabbit_Instance values, both created by the constructor so neither starts null.
 * clone builds a new context and fpcDeepCopy fills an existing one, in both cases by having each
 * instance copy itself into the matching instance of the target.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class Rabbit_Context extends FpcBaseRecordType
{

	public Rabbit_Context() 
	{
		super();
		Rabbit = new Rabbit_Instance();
		Rabbit_Master = new Rabbit_Instance();
	}
  
  public Rabbit_Instance Rabbit;

  public Rabbit_Instance Rabbit_Master;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
    
  }
 
	public Object clone() 
	{
		Rabbit_Context result = new Rabbit_Context();
		Rabbit.fpcDeepCopy(result.Rabbit);
		Rabbit_Master.fpcDeepCopy(result.Rabbit_Master);
		return result;		
	}  
  
	public void fpcDeepCopy(FpcBaseRecordType result)
	{
		// The target must be a Rabbit_Context, or the cast throws ClassCastException.
		Rabbit_Context res = (Rabbit_Context)result;
		Rabbit.fpcDeepCopy(res.Rabbit);
		Rabbit_Master.fpcDeepCopy(res.Rabbit_Master);
	}
	
}
