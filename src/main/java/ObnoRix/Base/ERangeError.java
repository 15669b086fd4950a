/*
 * Checked exception that adds nothing to Exception; each constructor passes its message and cause
 * unchanged, and loading the class only runs an empty helper.
 */
package ObnoRix.Base;

public class ERangeError extends Exception 
{

    static {
        fpc_init_typed_consts_helper();
    }

    public ERangeError() {
        super();
    }

    public ERangeError(String message) {
        super(message);
    }

    public ERangeError(String message, Throwable cause) {
        super(message, cause);
    }

    public ERangeError(Throwable cause) {
        super(cause);
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
