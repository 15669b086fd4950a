/*
 * Keeps idle instances of one class for reuse on top of the pool logic in TElPool. doGet hands out
 * the most recently returned instance or creates a new one, and doPut stores returned instances
 * once each. doCleanup trims the idle list, and doRelease drops it along with the counters. FList
 * and FClass are set only by the two-argument constructor, which the other methods rely on.
 */
package ObnoRix.Base;

public class TElObjectPool extends TElPool {
    
    protected java.util.ArrayList FList;
    protected Class FClass;
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    @Override
    public void Destroy() {
        super.Destroy();
    }
    
    public TElObjectPool(TElLock Lock, Class nodeClass) {
        super(Lock);
        FList = new java.util.ArrayList<>();
        FClass = nodeClass;
    }
    
    
    public TElObjectPool() {
    }
    
    public TElObjectPool(TElLock Lock) {
        super(Lock);
    }
    
    @Override
    protected Object doGet() throws IllegalAccessException, InstantiationException {
        Object result;
        int Sz = 0;
        Sz = FList.size();
        if (Sz <= 0) {
            result = FClass.newInstance();
        }
        else {
            result = FList.get(Sz - 1);
            FList.remove(Sz - 1);
        }
        return result;
    }
    
    @Override
    protected void doPut(Object obj) {
        // contains uses equals, so an object already idle is not stored twice and cannot be handed
        // out twice.
        if (!FList.contains(obj)) {
            FList.add(obj);
        }
    }
    
    @Override
    protected void doCleanup() {
        // The idle list shrinks only when Coof, derived from FGets and FPuts, is below 1. It keeps
        // the first round(size * Coof) entries and drops the rest; for example, 10 idle objects
        // with Coof 0.25 keep 3, since 2.5 rounds to 3. The counters reset whenever the list was
        // non-empty at that point.
        if ((FGets != 0) || (FPuts != 0)) {
            double Coof = Double.longBitsToDouble(FGets) / Double.longBitsToDouble(FPuts);
            if (1.0 > Coof) {
                int Sz = FList.size();
                if (Sz > 0) {
                    int n = (int)Math.round(Sz * Coof);
                    FList.subList(n, Sz).clear();
                    FGets = 0;
                    FPuts = 0;
                }
            }
        }
    }
    
    @Override
    protected void doRelease() {
        // Also zeroes the inherited counters and FSize, so the pool restarts from an empty state.
        FList.clear();
        FGets = 0;
        FPuts = 0;
        FSize = 0;
    }
    
    @Override
    public Class getNodeClass() {
        return FClass;
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
}
