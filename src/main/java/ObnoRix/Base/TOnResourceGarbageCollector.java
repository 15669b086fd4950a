/*
 * A procedure-variable type whose targets take one TResourceGarbageCollector. It can be built from
 * an instance plus a method name and parameter types, from a TMethod, or from a Callback. invoke
 * forwards the sender to invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TOnResourceGarbageCollector extends FpcBaseProcVarType
{
  public TOnResourceGarbageCollector()
  {
    super();
  }

  public TOnResourceGarbageCollector( Object inst, String methodName, Class[] argTypes )
  {
    super( inst, methodName, argTypes );
  }

  // wraps the callback in a proc var and copies its method into this one
  public TOnResourceGarbageCollector( Callback callback )
  {
    ( ( FpcBaseProcVarType )new FpcBaseProcVarType( callback,
                                                   "tOnResourceGarbageCollectorCallback",
                                                   new Class[] { TResourceGarbageCollector.class } )
    ).method.fpcDeepCopy( method );
  }

  public TOnResourceGarbageCollector( TMethod meth )
  {
    super( meth );
  }

  public final void invoke( TResourceGarbageCollector Sender )
  {
    // Packs Sender as the only element of the argument array that invokeObjectFunc receives.
    invokeObjectFunc( new Object[] { Sender } );
  }

  /**
   * The Callback constructor names tOnResourceGarbageCollectorCallback in a string, with
   * TResourceGarbageCollector as its parameter type, so this method's name and signature must
   * match that string.
   */
  public static interface Callback
  {
    public void tOnResourceGarbageCollectorCallback( TResourceGarbageCollector sender );
  }

}
