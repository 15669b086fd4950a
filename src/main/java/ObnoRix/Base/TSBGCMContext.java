/*
 * Bundles four 32-bit words, eight 64-bit words and a fixed 32-entry long table into one mutable
 * record. It can be copied into a new instance through clone or into an existing instance through
 * fpcDeepCopy. Both paths assign every scalar field directly. Both hand HTable and the target's
 * own table to the runtime array copy helper, so the target keeps its own HTable array reference
 * rather than taking the source's.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final  class TSBGCMContext  extends FpcBaseRecordType 
{
    static 
    {
            fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Typed as int despite the unsigned 32-bit declaration, so values at or above 2^31 read back
     * negative in Java arithmetic and comparisons.
     */
    public int  /* UInt32 */ IV0;

    public int  /* UInt32 */ IV1;

    public int  /* UInt32 */ IV2;

    public int  /* UInt32 */ IV3;

    public long  /* UInt64 */ H0;

    public long  /* UInt64 */ H1;

    public long  /* UInt64 */ Y0;

    public long  /* UInt64 */ Y1;

    public long  /* UInt64 */ Ctr0;

    public long  /* UInt64 */ Ctr1;

    public long  /* UInt64 */ ASize;

    public long  /* UInt64 */ PSize;

    public long[] HTable = new long[32];

    @Override
    public final Object clone() {
            TSBGCMContext Res = new TSBGCMContext();
            TSBGCMContext result = Res;
            Res.IV0 = IV0;
            Res.IV1 = IV1;
            Res.IV2 = IV2;
            Res.IV3 = IV3;
            Res.H0 = H0;
            Res.H1 = H1;
            Res.Y0 = Y0;
            Res.Y1 = Y1;
            Res.Ctr0 = Ctr0;
            Res.Ctr1 = Ctr1;
            Res.ASize = ASize;
            Res.PSize = PSize;
            system.fpc_copy_shallow_array((Object)HTable, (Object)Res.HTable, -1, -1);
            return result;
    }

    @Override
    public final void fpcDeepCopy(FpcBaseRecordType result) {
            TSBGCMContext Res = (TSBGCMContext)result;
            Res.IV0 = IV0;
            Res.IV1 = IV1;
            Res.IV2 = IV2;
            Res.IV3 = IV3;
            Res.H0 = H0;
            Res.H1 = H1;
            Res.Y0 = Y0;
            Res.Y1 = Y1;
            Res.Ctr0 = Ctr0;
            Res.Ctr1 = Ctr1;
            Res.ASize = ASize;
            Res.PSize = PSize;
            system.fpc_copy_shallow_array((Object)HTable, (Object)Res.HTable, -1, -1);
    }

}
