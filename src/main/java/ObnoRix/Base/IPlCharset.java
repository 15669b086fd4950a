/*
 * Contract for a character set that converts between its own encoding and code points, reading
 * from TElStream or byte arrays and writing output through the IPlConvBuffer given to setBuffer.
 * Reset and most write methods may throw EObnoRixError; the buffer conversions, canConvert and
 * writeLineBegin are declared without it.
 */
package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;

public interface IPlCharset 
{
    public int getDefaultChar();
    public String getName();
    public String getDescription();
    public String getAliases();
    public String getCategory();
    public int convertToUCS(TElStream Buffer, int[] State);
    /**
     * Unlike convertToUCS, this is declared to throw EObnoRixError, which callers must
     * handle.
     */
    public int convertFromUCS(int UCS) throws EObnoRixError;
    /**
     * OutBuffer is a char[][] and State an int[], so an implementation can hand back a replaced
     * array through OutBuffer[0] and keep conversion state across calls through State.
     */
    public int convertBufferToUTF16(byte[] InBuffer, int InLen, int Offset, boolean InError, char[][] OutBuffer, int OutOffset, int[] State);
    public int convertBufferToUCS(byte[] InBuffer, int InLen, int Offset, boolean InError, int[] State);
    public boolean canConvert(int UCS);
    public void reset() throws EObnoRixError;
    public int writeDefaultChar() throws EObnoRixError;
    public int writeFileHeader() throws EObnoRixError;
    public int writeLineEnd() throws EObnoRixError;
    public int writeLineBegin();
    public int writeString(AnsistringClass S) throws EObnoRixError;
    public void setBuffer(IPlConvBuffer Buffer);
}
