package ObnoRix.Base;

import org.freepascal.rtl.system;

final public class SBCRC
{
    public static int[] CRC32Table = new int[256];
    public static final int crc32(byte[] Buffer, int AIndex, int Size, int Start) {
            int result = 0;
            int i = 0;

            result = Start;
            int para2 = Size + AIndex - 1;
            i = AIndex - 1;
            if (para2 >= i + 1) {
                do {
                    i++;
                    result = result >>> 8 ^ CRC32Table[Buffer[i]&0xff ^ (result & 0xff) & 0xff];
                } while (para2 > i);
            }
            return result;
        }
    public static final int crc32 (byte[]  Buffer, int AIndex, int Size) 
    {
        return crc32(Buffer, AIndex, Size, 0x00);
    }    


    static {
        system.fpc_tcon_cardinal_array_from_string("", CRC32Table, 0, 256);
    }


}
