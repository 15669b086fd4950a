/*
 * Provides the shared base for SASL client mechanisms: subclasses supply the mechanism name, the
 * completion test and processChallenge, while this class keeps a name=value store for credentials
 * and options. setValue, getValue, valueExists and requestValue all work on that one string list,
 * and each rejects an empty name. Two optional event handlers fire only when assigned. The default
 * wrapData and unwrapData copy bytes unchanged, and getSecurityLevel reports auth-only.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public abstract class TElSASLClient extends TObject
{
    TSBSASLChallengeEvent FOnChallenge = new TSBSASLChallengeEvent();
    TSBSASLGetValueEvent FOnGetValue = new TSBSASLGetValueEvent();
    TElStringList FValues = new TElStringList();
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    abstract public boolean getComplete();
    
    abstract public String getMechanismName();
    
    abstract public void processChallenge(byte[] Challenge, byte[][] Response) throws EElSASLError;
    
    public void Destroy()
    {
        // freeAndNil works on a one-element holder array, so the field is read back from it after
        // the call.
        Object[] __tempvar0 = new Object[] {FValues};
        SBUtils.freeAndNil(__tempvar0);
        FValues = (TElStringList) (__tempvar0[0]);
        super.Destroy();
    }
    
    protected void doChallenge(TElStringList Options)
    {
        if (FOnChallenge.method.code != null)
            FOnChallenge.invoke(Options);
    }
    
    public TSBSASLSecurityLevel getSecurityLevel()
    {
        TSBSASLSecurityLevel Result;
        Result = TSBSASLSecurityLevel.saslAuthOnly;
        return Result;
    }
    
    public final String getValue(String Name)
    {
        String Result;
        // A null or empty name throws. The exception leaves through rethrow even though the
        // method declares none.
        try
        {
            if (((Name == null) ? 0 : Name.length()) == 0)
                throw new Exception("Value name cannot be empty");
            // The lookup uses the lowercased name, the same key form used by setValue and
            // valueExists.
            Result = FValues.value(SBStrUtils.lowerCase(Name));
            return Result;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    protected String requestValue(String Name)
    {
        String Result;
        
        // Unlike the two-argument overload, this reads only the stored values and never fires
        // OnGetValue, and a name that is not stored yields an empty string.
        Result = "";
        if (valueExists(Name))
            Result = FValues.value(SBStrUtils.lowerCase(Name));
        return Result;
    }
    
    protected boolean requestValue(String Name, String[] OutValue)
    {
        String[] Temp;
        boolean Result;
        OutValue[0] = "";
        // The result only says whether a handler is assigned: OutValue stays empty when none is,
        // and otherwise it receives whatever the handler leaves in Temp.
        Result = FOnGetValue.method.code != null;
        if (Result)
        {
            Temp = new String[1];
            system.fpc_initialize_array_unicodestring(Temp,0);
            FOnGetValue.invoke(Name, Temp);
            OutValue[0] = Temp[0];
        }
        return Result;
    }
    
    public final void setValue(String Name, String NewValue) throws Exception
    {
        int Index;
        String[] Temp;
        if (((Name == null) ? 0 : Name.length()) == 0)
            throw new Exception("Value name cannot be empty");
        // Any existing entry for the name is removed first, so the new one replaces it rather than
        // adding a duplicate. The line added keeps Name as the caller wrote it, so
        // setValue("Password", "x") adds Password=x.
        Index = FValues.indexOfName(SBStrUtils.lowerCase(Name));
        if (Index != -1)
            FValues.removeAt(Index);
        Temp = new String[1];
        system.fpc_initialize_array_unicodestring(Temp,0);
        Temp[0] = "";
        system.fpc_unicodestr_concat_multi(Temp, new String[] {Name, "=", NewValue});
        FValues.add(Temp[0]);
    }
    
    public boolean unwrapData(byte[] InData, int InStartIndex, int InSize, byte[][] OutData, int OutStartIndex, int[] OutSize)
    {
        boolean Result;
        Result = false;
        // Succeeds only when InSize fits in OutSize[0] and OutData[0] holds OutStartIndex +
        // OutSize[0] bytes, and OutSize[0] is set to InSize either way. With InSize 10 and OutSize
        // 8 it returns false and reports 10.
        if (InSize <= OutSize[0])
            Result = (OutData[0] != null ? OutData[0].length : 0) >= OutStartIndex + OutSize[0];
        if (Result)
            SBUtils.sbMove(InData, InStartIndex, OutData[0], OutStartIndex, InSize);
        OutSize[0] = InSize;
        return Result;
    }
    
    public boolean valueExists(String Name)
    {
        boolean Result;
        int Index;
        try
        {
            if (((Name == null) ? 0 : Name.length()) == 0)
                throw new Exception("Value name cannot be empty");
            Index = FValues.indexOfName(SBStrUtils.lowerCase(Name));
            Result = Index != -1;
            return Result;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    public boolean wrapData(byte[] InData, int InStartIndex, int InSize, byte[][] OutData, int OutStartIndex, int[] OutSize)
    {
        boolean Result;
        Result = false;
        // Same copy-through logic as unwrapData, with no transformation of the bytes.
        if (InSize <= OutSize[0])
            Result = (OutData[0] != null ? OutData[0].length : 0) >= OutStartIndex + OutSize[0];
        if (Result)
            SBUtils.sbMove(InData, InStartIndex, OutData[0], OutStartIndex, InSize);
        OutSize[0] = InSize;
        return Result;
    }
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar() { }
        public CreateProcVar(Object selfObj, String name, Class[] signature)
            { super(selfObj, name, signature); }
        public CreateProcVar(TMethod ptr)
            { super(ptr); }
        public final TElSASLClient invoke()
        {
            TElSASLClient result = (TElSASLClient) invokeObjectFunc(new Object[] { });
            return result;
        }
    }
    // Dispatches to create__fpcvirtualclassmethod__ of the given class by reflection
    public static TElSASLClient create(Class<?> cls)
    {
        CreateProcVar pv = new CreateProcVar();
        new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(pv);
        return pv.invoke();
    }
    public static TElSASLClient create__fpcvirtualclassmethod__(Class<?> _cls)
    {
        // The abstract base builds no instance, while TElSASLCRAMMD5Client supplies its own
        // version that returns a new object.
        return null;
    }
    static public void fpc_init_typed_consts_helper()
    {
    }
    
	/**
	 * Getters return a new event object filled by fpcDeepCopy rather than the field itself, and
	 * setters fill the field from the argument the same way.
	 */
	public TSBSASLChallengeEvent getOnChallenge() { TSBSASLChallengeEvent result = new TSBSASLChallengeEvent(); FOnChallenge.fpcDeepCopy(result); return result; }
	public TSBSASLGetValueEvent getOnGetValue() { TSBSASLGetValueEvent result = new TSBSASLGetValueEvent(); FOnGetValue.fpcDeepCopy(result); return result; }
	public void setOnChallenge(TSBSASLChallengeEvent value) { ((TSBSASLChallengeEvent) (value)).fpcDeepCopy(FOnChallenge); }
	public void setOnGetValue(TSBSASLGetValueEvent value) { ((TSBSASLGetValueEvent) (value)).fpcDeepCopy(FOnGetValue); }

	// Throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The unchecked cast is erased, so the Throwable leaves unchanged. Callers write throw
		// rethrow(e), and that outer throw is never reached but lets the compiler treat the path
		// as ending.
		throw (T) thrown;
	}
}
