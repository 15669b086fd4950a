/*
 * Byte-level buffer between a charset and a TElStream: getters read values from a stream, put
 * methods collect output, and the return, revoke and restart methods step back over consumed
 * input.
 */
package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;

public interface IPlConvBuffer 
{
    /**
     * Each getter reports end of stream through Eof[0], since Java cannot pass a boolean by
     * reference.
     */
    public int getLong(TElStream Stream, boolean[] Eof);
    public short getWide(TElStream S, boolean[] Eof);
    public byte getByte(TElStream S, boolean[] Eof);
    public void putByte(byte B);
    public void putWordLE(short W);
    public void put(byte[] Buf, int Offset, int Size) throws EObnoRixError;
    public void flush(TElStream S);
    public void returnByte();
    public void returnBytes(int N);
    public void returnByte(byte B);
    public byte revokeByte();
    public void restart();
    public void clear(boolean Output) throws EObnoRixError;
    boolean checkString(TElStream s, AnsistringClass prefix, int index);
}
