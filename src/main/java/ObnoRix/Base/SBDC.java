/*
 * Supplies string constants and small conversion helpers for DC messages: boolean and
 * operation-type values go to and from text, and tickCounter increments a static counter. The
 * parsers compare after lowerCase, so case does not matter, while the writers emit fixed strings.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBDC
{
    // All public constants go here
    public static final String SB_ASST_PKCS1SIG = "pkcs1sig";
    public static final String SB_AST_STANDARD = "standard";
  
    // All private constants go here
    static final String OP_STR_RAWSIGN = "Sign.Raw";
    static final String OP_STR_UNKNOWN = "Unknown";
  
    static final String SBadBooleanValue = "Bad boolean value";
    static final String SBadObjectType = "Bad object type";
    static final String SUnsupportedMessageType = "Unsupported message type";
    static final String SBadStateFormat = "Bad asynchronous state format";
    static final String SDocumentElementExpected = "Document element expected";
    static final String SEncodingObjectNotFound = "Encoding object not found";
    static final String SInvalidFormat = "Invalid format";
    static final String SRequiredNodeNotFound = "Required node not found";
  
    // Tick counter routines, no multi-thread safe but efficient
    static long G_TickCounter = 0;
    static int tickCounterMaxCount = 24;
  
    static final void tickCounter()
    {
        G_TickCounter = G_TickCounter + 1;
    }
    
    static final String booleanToStr(boolean value)
    {
        String result;
        
        // Indexes SBConstants.BooleanStrings with 1 for true and 0 for false.
        result = SBConstants.BooleanStrings[value ? 1 :0];
        return result;
    }
    
    static final boolean strToBoolean(String text) throws EElDCMessageError
    {
        boolean result;
        String lowerS = null;
        
        // Any capitalization is accepted, so "TRUE" and "True" both parse; any text other than the
        // two words throws EElDCMessageError instead of returning a default.
        lowerS = SBStrUtils.lowerCase(text);
        // boolean constants do not need localization
        if (system.fpc_unicodestr_compare_equal(lowerS, "true") == 0)
            result = true;
        else if (system.fpc_unicodestr_compare_equal(lowerS, "false") == 0)
            result = false;
        else
            throw new EElDCMessageError(SBadBooleanValue);
        
        return result;
    }
    
    static final String operationTypeToStr(TSBDCOperation Op)
    {
        String result;
        
        // Only ordinal 1 has a name; every other operation is written as "Unknown".
        switch(Op.fpcOrdinal())
        {
            case 1 : { result = OP_STR_RAWSIGN; break;}
            default : { result = OP_STR_UNKNOWN; break;}
        };
        
        return result;
    }
    
    static final TSBDCOperation strToOperationType(String Op)
    {
        TSBDCOperation result;
        // Matches "Sign.Raw" regardless of case, so "SIGN.RAW" gives dcRawSign; every other
        // string, "Unknown" included, maps to dcUnknown.
        if (SBUtils.compareStr(SBStrUtils.lowerCase(Op), SBStrUtils.lowerCase(OP_STR_RAWSIGN)) != 0)
            result = TSBDCOperation.dcUnknown;
        else
            result = TSBDCOperation.dcRawSign;
        
        return result;
    }
}
