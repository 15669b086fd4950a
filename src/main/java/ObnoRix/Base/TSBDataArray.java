/*
 * Keeps a fixed-length array of long values in a ByteBuffer, eight bytes per element, with
 * Data_Length as the element count. Reads and writes check the index against that count and
 * address the buffer through a long view. An index outside the count returns 0 on read and stores
 * nothing on write.
 */
package ObnoRix.Base;

import java.nio.ByteBuffer;

import org.freepascal.rtl.TObject;

public class TSBDataArray extends TObject {

    ByteBuffer Data_Array;

    int Data_Length;

    static {
        fpc_init_typed_consts_helper();
    }

    public TSBDataArray(int Len) {
        // eight bytes per long element
        Data_Array = ByteBuffer.allocate(Len << 3);
        Data_Length = Len;
        for (int i = 0; i <= Len - 1; i++) {
            setArrayData(0, i);
        }
    }

    /**
     * Leaves Data_Length at 0, so every index fails the range check and get returns 0 without
     * touching the null buffer.
     */
    public TSBDataArray() {
    }

    @Override
    public void Destroy() {
        // Data_Length stays unchanged, so an in-range get or set after Destroy dereferences null
        // and throws NullPointerException.
        Data_Array = null;
        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public final long getArrayData(int Index) {
        long Res;
        if (Index >= Data_Length || Index < 0) {
            {
                new ERangeError("Out of index!");
                Res = 0;
            }
        } else {
            // The buffer's position is never moved, so the long view starts at byte 0. Index 2
            // reads bytes 16 to 23 in the buffer's default big-endian order.
            Res = Data_Array.asLongBuffer().get(Index);
        }
        return Res;
    }

    public final void setArrayData(long Data, int Index) {
        if (Index >= Data_Length || Index < 0) {
            {
                new ERangeError("Out of index!");
            }
        } else {
            Data_Array.asLongBuffer().put(Index, Data);
        }
    }

}
