/*
 * Holds an OAuth 2 HTTP request as a URL, a method number, header lines and a body, with read
 * accessors only. The constructor creates the header list and then calls clear, which needs that
 * list to exist.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElOAuth2Request extends TObject
{
	
	protected byte[] FBody;
	protected TElStringList FHeader;  
	protected int FMethod;  
	protected String FURL;
	
	public final void clear()
    {
        byte[][] BodyHolder = new byte[1][]; system.fpc_initialize_array_dynarr(BodyHolder,0); BodyHolder[0] = FBody;
        SBUtils.setLength(BodyHolder, 0);
        FBody = BodyHolder[0];
        // Empties the list rather than replacing it, so references obtained from getHeader stay
        // valid.
        FHeader.clear();
        FMethod = 0;
        FURL = SBStrUtils.EmptyString;
	}

    public TElOAuth2Request()
    {
        super();
        FHeader = new TElStringList();
        clear();
    }

    @Override
    public void Destroy()
    {
    	Object[] ObjHolder = {FHeader};
    	SBUtils.freeAndNil(ObjHolder);
    	FHeader = (TElStringList)ObjHolder[0];
        super.Destroy();
    }

    public final byte[] getBody()
    {
        // Returns the stored array itself, so changes made through it alter this request.
        return FBody;
    }

    public final TElStringList getHeader()
    {
        return FHeader;
    }

    public final int getMethod()
    {
        return FMethod;
    }

    public final String getURL()
    {
        return FURL;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
