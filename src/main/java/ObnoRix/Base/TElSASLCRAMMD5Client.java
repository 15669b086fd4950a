/*
 * Implements the client side of the CRAM-MD5 SASL mechanism on top of the value store inherited
 * from TElSASLClient. setUserName and setPassword put the credentials into that store, and
 * processChallenge reads them back when it builds the reply. FStep drives a two-call exchange: the
 * first call returns an empty response, and the second turns the server challenge into the reply,
 * after which getComplete reports true.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElSASLCRAMMD5Client extends TElSASLClient
{
    /**
     * Exchange position: 0 before the first processChallenge call, 1 while waiting for the
     * challenge, and 2 once the reply has been built.
     */
    int FStep;
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public boolean getComplete()
    {
        boolean Result;
        // True only after both steps have run, that is once FStep reaches 2.
        Result = FStep > 1;
        return Result;
    }
    
    public String getMechanismName()
    {
        String Result;
        Result = "CRAM-MD5";
        return Result;
    }
    
    public final String getPassword()
    {
        String Result;
        Result = getValue("Password");
        return Result;
    }
    
    public final String getUserName()
    {
        String Result;
        Result = getValue("UserName");
        return Result;
    }
    
    public void processChallenge(byte[] Challenge, byte[][] Response) throws EElSASLError
    {
        TMessageDigest128 Digest = new TMessageDigest128();
        byte[] Temp;
        byte[] Buffer;
        int Index;
        int Size;
        
        // Response and Temp start as zero-length arrays, so any call that does not reach case 1
        // returns an empty response, including every call after the reply.
        Response[0] = null;
        Temp = new byte[0];
        byte[][] __tempvar0 = new byte[1][];
        system.fpc_initialize_array_dynarr(__tempvar0,0);
        __tempvar0[0] = Response[0];
        SBUtils.setLength(__tempvar0,0);
        Response[0] = __tempvar0[0];
        byte[][] __tempvar1 = new byte[1][];
        system.fpc_initialize_array_dynarr(__tempvar1,0);
        __tempvar1[0] = Temp;
        SBUtils.setLength(__tempvar1,0);
        Temp = __tempvar1[0];
        if (FStep >= 0)
        {
            switch (FStep)
            {
                // The first call only advances the step and leaves the response empty.
                case 0:
                    
                    ++FStep;
                    break;
                case 1:
                    
                    // A null or zero-length challenge throws before FStep moves, so FStep stays 1.
                    if ((Challenge != null ? Challenge.length : 0) == 0)
                        throw new EElSASLError("Server challenge cannot be empty",47697);
                    SBUtils.stringOfBytes(Challenge);
                    // Both credentials come from the stored values, and a missing one gives an
                    // empty string rather than an error.
                    Buffer = SBUtils.bytesOfString(requestValue("Password"));
                    SBHMAC.hashMACMD5(Challenge, (Challenge != null ? Challenge.length : 0), Buffer).fpcDeepCopy(Digest);
                    Temp = SBUtils.bytesOfString(requestValue("UserName"));
                    // user name, a space and the 32 hex digits of the HMAC-MD5 digest
                    byte[][] __tempvar2 = new byte[1][];
                    system.fpc_initialize_array_dynarr(__tempvar2,0);
                    __tempvar2[0] = Response[0];
                    // For a three-byte user name such as bob, the buffer is 3 + 32 + 1 = 36 bytes:
                    // the name at 0..2, the space at 3 and the hex digest at 4..35.
                    SBUtils.setLength(__tempvar2,(Temp != null ? Temp.length : 0) + 32 + 1);
                    Response[0] = __tempvar2[0];
                    Index = 0;
                    Size = (Temp != null ? Temp.length : 0);
                    // With an empty user name nothing is copied, and the response begins with the
                    // space.
                    if (Size > 0)
                    {
                        SBUtils.sbMove(Temp, 0, Response[0], Index, Size);
                        Index += Size;
                    }
                    Response[0][Index] = 32;
                    ++Index;
                    Temp = SBUtils.bytesOfString(SBUtils.digestToStr128(Digest, true));
                    SBUtils.sbMove(Temp, 0, Response[0], Index, (Temp != null ? Temp.length : 0));
                    SBUtils.stringOfBytes(Response[0]);
                    ++FStep;
                    break;
            }
        }
    }
    
    public final void setPassword(String AValue) throws Exception
    {
        setValue("Password",AValue);
    }
    
    public final void setUserName(String AValue) throws Exception
    {
        setValue("UserName",AValue);
    }

    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar() { }
        public CreateProcVar(Object selfObj, String name, Class[] signature)
            { super(selfObj, name, signature); }
        public CreateProcVar(TMethod ptr)
            { super(ptr); }
        public final TElSASLCRAMMD5Client invoke()
        {
            TElSASLCRAMMD5Client result = (TElSASLCRAMMD5Client) invokeObjectFunc(new Object[] { });
            return result;
        }
    }
    // Dispatches to create__fpcvirtualclassmethod__ of the given class by reflection
    public static TElSASLCRAMMD5Client create(Class<?> cls)
    {
        // The helper is bound to create__fpcvirtualclassmethod__ on cls and invoked with no
        // arguments, and it returns whatever instance that method builds.
        CreateProcVar pv = new CreateProcVar();
        new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(pv);
        return pv.invoke();
    }
    public static TElSASLCRAMMD5Client create__fpcvirtualclassmethod__(Class<?> _cls)
    {
        TElSASLCRAMMD5Client result = new TElSASLCRAMMD5Client();
        return result;
    }
    static public void fpc_init_typed_consts_helper()
    {
    }
}
