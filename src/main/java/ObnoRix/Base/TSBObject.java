/*
 * Wraps one object reference in a record. Static helpers build a wrapper from any object and test
 * two wrappers, or a wrapper and an object, for identity. fpcDeepCopy copies only the reference,
 * so the source and target then point at the same object.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.TObject;

public final  class TSBObject  extends FpcBaseRecordType 
{
    static 
    {
            fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public Object  value;

    public static TSBObject assign(Object Value) {
    		TSBObject result = new TSBObject();
            result.value = Value;
            return result;
    }

    /**
     * Has the same effect as the Object overload; a TObject argument resolves to this more
     * specific signature.
     */
    public static TSBObject assign(TObject Value) {
    		TSBObject result = new TSBObject();
            result.value = Value;
            return result;
    }

    /**
     * Uses reference identity, not equals, so wrappers around two distinct but equal strings
     * compare unequal, while two null values compare equal.
     */
    public static boolean equal(TSBObject Left, TSBObject Right) {
            boolean Result;
            if (Right.value != Left.value) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    public static boolean not_equal(TSBObject Left, TSBObject Right) {
            boolean Result;
            if (Right.value == Left.value) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    public static boolean equal(TSBObject Left, Object Right) {
            boolean Result;
            if (Left.value != Right) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    public static boolean not_equal(TSBObject Left, Object Right) {
            boolean Result;
            if (Left.value == Right) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    @Override
    public final void fpcDeepCopy(FpcBaseRecordType result) {
            TSBObject Res = (TSBObject)result;
            Res.value = value;
    }

}
