/*
 * Record of Base64 coding state: pending tail bytes, line length and position, end-of-line bytes,
 * output buffer and padding count, plus flags for liberal mode and for end-of-line placement.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TSBBase64Context extends FpcBaseRecordType {
    public int EOLSize;
    public int EQUCount;
    public boolean LiberalMode;
    public int LineSize;
    public int LineWritten;
    public boolean PutFirstEol;
    public int TailBytes;
    public boolean TrailingEol;
    /**
     * Tail, EOL and OutBuf are fixed four-byte buffers, allocated with the record so the copy
     * calls below always have a target.
     */
    public byte[] Tail = new byte[4];
    public byte[] EOL = new byte[4];
    public byte[] OutBuf = new byte[4];

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    @Override
    public final Object clone() {
        TSBBase64Context copy = new TSBBase64Context();
        // The copy allocates its own three arrays, and their contents come from
        // fpc_copy_shallow_array; the scalar fields are assigned directly.
        system.fpc_copy_shallow_array(Tail, copy.Tail, -1, -1);
        copy.TailBytes = TailBytes;
        copy.LineWritten = LineWritten;
        copy.LineSize = LineSize;
        copy.TrailingEol = TrailingEol;
        copy.PutFirstEol = PutFirstEol;
        copy.LiberalMode = LiberalMode;
        system.fpc_copy_shallow_array(EOL, copy.EOL, -1, -1);
        copy.EOLSize = EOLSize;
        system.fpc_copy_shallow_array(OutBuf, copy.OutBuf, -1, -1);
        copy.EQUCount = EQUCount;
        return copy;
    }

    @Override
    public final void fpcDeepCopy(FpcBaseRecordType result) {
        TSBBase64Context res = (TSBBase64Context) result;
        system.fpc_copy_shallow_array(Tail, res.Tail, -1, -1);
        res.TailBytes = TailBytes;
        res.LineWritten = LineWritten;
        res.LineSize = LineSize;
        res.TrailingEol = TrailingEol;
        res.PutFirstEol = PutFirstEol;
        res.LiberalMode = LiberalMode;
        system.fpc_copy_shallow_array(EOL, res.EOL, -1, -1);
        res.EOLSize = EOLSize;
        system.fpc_copy_shallow_array(OutBuf, res.OutBuf, -1, -1);
        res.EQUCount = EQUCount;
    }
}
