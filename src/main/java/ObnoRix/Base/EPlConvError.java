/*
 * Checked exception for character-set conversion failures. The first constructor builds its
 * message from the charset's description and the given text, using decoding or encoding wording
 * according to the flag.
 */
package ObnoRix.Base;

public class EPlConvError extends Exception 
{

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Charset is dereferenced in both branches, so a null Charset throws NullPointerException
     * before the message is built.
     */
    public EPlConvError(boolean Encoding, IPlCharset Charset, String ErrorMessage) 
    {
        super(!Encoding ? SBStrUtils.format("%s decoding error: %s", new Object[] { Charset.getDescription(), ErrorMessage }) : SBStrUtils.format("%s ecoding error: %s", new Object[] { Charset.getDescription(), ErrorMessage }));
    }

    public EPlConvError() {
        super();
    }

    public EPlConvError(String message) {
        super(message);
    }

    public EPlConvError(String message, Throwable cause) {
        super(message, cause);
    }

    public EPlConvError(Throwable cause) {
        super(cause);
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
