/*
 * Keeps a static default TElDCEncoding that callers set and read, and supplies boolean-to-text
 * helpers for encodings. The default starts null, and setDefaultDCEncoding stores any value, null
 * included, without checks. strToBoolean works like the SBDC version but throws
 * EElDCEncodingError.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBDCEnc
{
    // Global default encoding objects
    static TElDCEncoding G_DCDefaultEncoding = null;
  
    public static final void setDefaultDCEncoding(TElDCEncoding Value)
    {
        G_DCDefaultEncoding = Value;
    }
  
    public static final TElDCEncoding getDefaultDCEncoding()
    {
        return G_DCDefaultEncoding;
    }
    
    // Main exceptions 
    static final String SNotImplementedUseDerivedClasses = "Method not implemented. Use derived classes.";
  
    // Exceptions raised by encodings 
    static final String SRequiredNodeNotFound = "Required node not found";
    static final String SBadBooleanValue = "Bad boolean value";
    static final String SEncodingObjectNotFound = "Encoding object not found";
  
    // Routines for internal use only
  
    static final String booleanToStr(boolean value)
    {
        String result;
        
        // Index 1 into SBConstants.BooleanStrings gives the text for true and index 0 the text for
        // false.
        result =  SBConstants.BooleanStrings[value ? 1 : 0];
        return result;
    }
    
    static final boolean strToBoolean(String text) throws EElDCEncodingError
    {
        boolean result;
        String lowerS = null;
        
        // Lower-cases the text first so any capitalization of "true" or "false" parses; every
        // other text throws rather than falling back to a default.
        lowerS = SBStrUtils.lowerCase(text);
        // boolean constants do not need localization
        if (system.fpc_unicodestr_compare_equal(lowerS, "true") == 0)
            result = true;
        else if (system.fpc_unicodestr_compare_equal(lowerS, "false") == 0)
            result = false;
        else
            throw new EElDCEncodingError(SBadBooleanValue);
        
        return result;
    }
}
