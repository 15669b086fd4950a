/*
 * A procedure-variable type whose targets take one TObject argument. It can be built from an
 * instance plus a method name and parameter types, from a TMethod, or from a Callback. invoke
 * passes the sender on to invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TNotifyEvent extends FpcBaseProcVarType
{
  public TNotifyEvent()
  {
    super();
  }

  public TNotifyEvent( Object inst, String methodName, Class[] argTypes )
  {
    super( inst, methodName, argTypes );
  }

  // wraps the callback in a proc var and copies its method into this one
  public TNotifyEvent( Callback callback )
  {
    ( ( FpcBaseProcVarType )new FpcBaseProcVarType( callback,
                                                   "tNotifyEventCallback",
                                                   new Class[] { TObject.class } )
    ).method.fpcDeepCopy( method );
  }

  public TNotifyEvent( TMethod meth )
  {
    super( meth );
  }

  public final void invoke( TObject Sender )
  {
    // Wraps the single Sender in a one-element Object array for invokeObjectFunc.
    invokeObjectFunc( new Object[] { Sender } );
  }

  /**
   * The Callback constructor gives the name tNotifyEventCallback as a string with TObject as its
   * parameter type, so renaming this method or changing that type puts it out of step with that
   * string.
   */
  public static interface Callback
  {
    public void tNotifyEventCallback( TObject sender );
  }

}
