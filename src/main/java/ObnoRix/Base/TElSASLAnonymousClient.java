/*
 * Runs the SASL ANONYMOUS exchange as a two-step state machine. The first challenge gets an empty
 * response; the second gets the AuthID as UTF-8 bytes, which is empty if none is given.
 * getComplete reports true once both steps have run. create finds the class method by name on a
 * given class and calls it.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

/*
    Establishes the identity for an anonymous connection.
*/
public class TElSASLAnonymousClient extends TElSASLClient
{
    /**
     * Counts the challenges handled: 0 at start, 1 after the first, 2 after the second; later
     * challenges leave it at 2.
     */
    int FStep;

    static {
        fpc_init_typed_consts_helper();
    }

    public final String getAuthID() {
        return getValue("AuthID");
    }

    @Override
    public boolean getComplete() {
        boolean result;
        result = FStep > 1;
        return result;
    }

    @Override
    public String getMechanismName() {
        return "ANONYMOUS";
    }

    @Override
    public void processChallenge(byte[] Challenge, byte[][] Response) {
        int Size;
        byte[] Buffer;

        Size = 0;
        // The response is reset to empty before the switch, so any step past 1 answers with
        // nothing.
        Response[0] = null;
        SBUtils.setLength(Response, 0);
        switch (FStep) {
            case 0:
                FStep++;
                break;
            case 1:
                {
                    // The AuthID comes from requestValue here, not from getValue as getAuthID
                    // uses.
                    Buffer = SBStrUtils.strToUTF8(requestValue("AuthID"));
                    Size = Buffer == null ? 0 : Buffer.length;

                    // An empty or null AuthID leaves the response at zero length.
                    if (Size > 0) {
                        SBUtils.setLength(Response, Size);
                        SBUtils.sbMove(Buffer, 0, Response[0], 0, Size);
                    }
                    FStep++;
                }
                break;
        }
    }

    public final void setAuthID(final String AValue)
            throws Exception {
        setValue("AuthID", AValue);
    }

    public static TElSASLAnonymousClient create(Class<?> c) {
        return (new CreateProcVarType(c,
                "create__fpcvirtualclassmethod__", new Class[] {Class.class})).invoke();
    }

    /**
     * Ignores c and returns a new TElSASLAnonymousClient.
     */
    public static TElSASLAnonymousClient create__fpcvirtualclassmethod__(Class<?> c) {
        TElSASLAnonymousClient result = new TElSASLAnonymousClient();
        return result;
    }

    public static void fpc_init_typed_consts_helper() {}

    // calls the class method looked up by name on the given class
    private static final class CreateProcVarType extends FpcBaseProcVarType {
        public CreateProcVarType(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public final TElSASLAnonymousClient invoke() {
            TElSASLAnonymousClient result = (TElSASLAnonymousClient) invokeObjectFunc(new Object[0]);
            return result;
        }
    }
}
