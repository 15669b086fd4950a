/*
 * Holds a resizable array of boolean flags, with bounds-checked reads and writes by index. The
 * array starts empty, and setSize changes its length through SBUtils.setLength.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElBits extends TObject
{
    boolean[] FValues;

    public TElBits()
    {
        // SBUtils.setLength takes the array in a one-element holder so it can replace it. The
        // result is then copied back into FValues.
        boolean[][] temp = new boolean[][]{FValues};
        SBUtils.setLength(temp, 0);
        FValues = temp[0];
    }

    public void
    Destroy()
    {
        super.Destroy();
    }

    public final boolean
    getBits(int Index)
        throws Exception
    {
        // Valid indexes run from 0 to size-1. Any other index throws, and so does every index
        // while the array is empty.
        if ( !((Index >= 0) && ((FValues != null ? FValues.length : 0) > Index)) )
            {
                throw( new Exception("Index out of range") );
            }
        return FValues[Index];
    }

    public final void
    setBits(int Index, boolean Value)
        throws Exception
    {
        if ( !((Index >= 0) && ((FValues != null ? FValues.length : 0) > Index)) )
            {
                throw( new Exception("Index out of range") );
            }
        FValues[Index] = Value;
    }

    public final int
    getSize()
    {
        return ((FValues != null) ? FValues.length : 0);
    }

    public final void
    setSize(int Value)
    {
        boolean[][] temp = new boolean[][]{FValues};
        SBUtils.setLength(temp, Value);
        FValues = temp[0];
    }
}
