/*
 * Record of two 32-bit words, A and B, both held as signed int despite their unsigned declaration,
 * with fpcDeepCopy copying both into an existing pair.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final  class TSBLongwordPair  extends FpcBaseRecordType 
{
    static 
    {
            fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public int  /* UInt32 */ A;

    public int  /* UInt32 */ B;

    @Override
    public final void fpcDeepCopy(FpcBaseRecordType result) {
            TSBLongwordPair Res = (TSBLongwordPair)result;
            Res.A = A;
            Res.B = B;
    }

}
