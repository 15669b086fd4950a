/*
 * Wraps a byte array so it can key a hash map by content. equals and hashCode compare and hash the
 * array's bytes, not its identity.
 */
package ObnoRix.Base;

import java.util.Arrays;

import org.freepascal.rtl.TObject;

public class TElBinaryCacheKey extends TObject
{
    byte[] FKey;

    public TElBinaryCacheKey(byte[] Key)
    {
        FKey = Key;
    }

    public TElBinaryCacheKey()
    {
    }

    public void
    Destroy()
    {
        FKey = new byte[0];
        super.Destroy();
    }

    public boolean
    equals(Object O)
    {
        return Arrays.equals(FKey, ((TElBinaryCacheKey)(O)).FKey);
    }

    public int
    hashCode()
    {
        return Arrays.hashCode(FKey);
    }


}
