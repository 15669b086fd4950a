/*
 * Record of Base32 state: pending tail bytes with their count, and an alphabet choice flag.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/// <summary>
/// Using this type in TMP_Base32 units.
/// </summary>
public final class TSBBase32Context extends FpcBaseRecordType {
    public byte[] Tail;
    public int TailSize;
    public boolean UseExtAlphabet;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    @Override
    public final void fpcDeepCopy(FpcBaseRecordType result) {
        TSBBase32Context res = (TSBBase32Context) result;
        // Assigns the array reference itself, so after the copy both records share one Tail array.
        res.Tail = Tail;
        res.TailSize = TailSize;
        res.UseExtAlphabet = UseExtAlphabet;
    }

    public final void fpcInitializeRec() {
        // Replaces Tail with an empty array so it is never null.
        Tail = new byte[0];
    }
}
