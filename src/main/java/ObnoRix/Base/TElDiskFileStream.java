/*
 * File stream that, when destroyed, first passes itself to its disk file system adapter's
 * releaseHandle, then runs the base destroy.
 */
package ObnoRix.Base;

import java.io.FileNotFoundException;
import java.io.IOException;

class TElDiskFileStream extends TElFileStream
{



	protected TElCustomFileSystemAdapter FAdapter;



    
    
    
    public void Destroy()
    {
    	if (FAdapter != null) 
    	{
            ((TElDiskFileSystemAdapter)FAdapter).releaseHandle(this);
    	}        
        super.Destroy();
    }
    
    protected TElDiskFileStream()
    {
    }

    public TElDiskFileStream(String Name, String Mode, boolean Shared) throws FileNotFoundException
    {
    	super(Name,Mode,Shared);
        
    }

    public TElDiskFileStream(String Name, short mode) throws IOException
    {
    	super(Name,mode);
        
    }


}
