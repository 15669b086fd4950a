/*
 * Holds one dictionary slot: the cached key hash, the index of the next slot in its bucket chain
 * or in the free list, the key in String and byte forms, and the value. Destroy releases both key
 * forms through SBUtils before the base destroy runs.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElDictionaryEntry extends TObject
{

    int FHashCode;
    /**
     * Index of the next slot in the same chain, or -1 at the chain's end.
     */
    int FNext;
    String FStrKey;
    byte[] FByteKey;
    TObject FValue;


    
    

    public TElDictionaryEntry()
    {
    }
    
    @Override
    public void Destroy()
    {
        // releaseArray and releaseString get one-element holders so they can replace the
        // reference, and each field is read back from its holder afterwards.
        byte[][] dmyArr1 = new byte[][] { FByteKey };
        SBUtils.releaseArray(dmyArr1);
		FByteKey = dmyArr1[0];
        
        String[] dmyArr2 = new String[] { FStrKey };
        SBUtils.releaseString(dmyArr2);
        FStrKey = dmyArr2[0];
        
        super.Destroy();
    }
    

    

    public int getHashCode()
    {
    	int result;
    	
		result = FHashCode;
    	return result;
    }

    public void setHashCode(int value)
    {
		FHashCode = value;
    }

    public int getNext()
    {
    	int result;
    	
		result = FNext;
    	return result;
    }

    public void setNext(int value)
    {
		FNext = value;
    }

    public String getStrKey()
    {
    	String result;
    	
		result = FStrKey;
    	return result;
    }

    public void setStrKey(String value)
    {
		FStrKey = value;
    }

    public byte[] getByteKey()
    {
    	byte[] result;
    	
		result = FByteKey;
    	return result;
    }

    public void setByteKey(byte[] value)
    {
		FByteKey = value;
    }

    public TObject getValue()
    {
    	TObject result;
    	
		result = FValue;
    	return result;
    }

    public void setValue(TObject value)
    {
		FValue = value;
    }

}
