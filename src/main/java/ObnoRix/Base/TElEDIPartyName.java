/*
 * Holds two strings, a name assigner and a party name, as plain fields with getters and setters
 * that do no checking. Both stay null until they are set.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElEDIPartyName extends TObject
{
    String FNameAssigner;
    String FPartyName;
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    public String getNameAssigner()
    {
        return FNameAssigner;
    }
    public String getPartyName()
    {
        return FPartyName;
    }
    
    public void setNameAssigner(String value)
    {
        FNameAssigner = value;
    }
    public void setPartyName(String value)
    {
        FPartyName = value;
    }
}
