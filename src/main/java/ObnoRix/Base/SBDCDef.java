/*
 * Creates one TElDCDefaultRequestFactory on the first defaultDCRequestFactory call while the
 * static field is null, and returns the stored instance after that.
 */
package ObnoRix.Base;

public final class SBDCDef
{
    // Default DC objects 
    static TElDCDefaultRequestFactory G_DefaultDCRequestFactory = null;
  
    public static final TElDCDefaultRequestFactory defaultDCRequestFactory()
    {
        if (G_DefaultDCRequestFactory == null)
            G_DefaultDCRequestFactory = new TElDCDefaultRequestFactory();
        
        return G_DefaultDCRequestFactory;
    }
}
