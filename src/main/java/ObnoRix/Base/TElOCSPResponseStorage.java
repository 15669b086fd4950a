/*
 * Owns a list of OCSP responses. add stores a copy of the given response, while remove and clear
 * free the stored objects, and Destroy clears before freeing the list itself. Indices follow list
 * order, so removing an entry shifts every later index down by one.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElOCSPResponseStorage extends TObject {
    
    ArrayList FList;
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    @Override
    public void Destroy() {
        clear();
        Object[] tempVar = new Object[] {FList};
        SBUtils.freeAndNil(tempVar);
        FList = (ArrayList)tempVar[0];
        super.Destroy();
    }
    
    public TElOCSPResponseStorage() {
        FList = new ArrayList();
    }
    
    /**
     * Stores a new response filled by assign from Resp, not Resp itself, and returns its index;
     * the caller keeps ownership of Resp.
     */
    public final int add(TElOCSPResponse Resp) {
        TElOCSPResponse NewResp = new TElOCSPResponse();
        NewResp.assign(Resp);
        return FList.add_2(NewResp);
    }
    
    public final int add() {
        return FList.add_2(new TElOCSPResponse());
    }
    
    /**
     * Takes the entry out of the list before freeing it, so the list never holds a freed object.
     * Index must be in range for getItem.
     */
    public final void remove(int Index) {
        TElOCSPResponse Resp = (TElOCSPResponse)(FList.getItem(Index));
        FList.removeAt(Index);
        Object[] tempVar = new Object[] {Resp};
        SBUtils.freeAndNil(tempVar);
        Resp = (TElOCSPResponse)tempVar[0];
    }
    
    /**
     * Matches with equalsTo, so a copy stored by add(Resp) can be found by searching with the
     * original. Returns -1 when nothing matches or the list is empty.
     */
    public final int indexOf(TElOCSPResponse Resp) {
        int result = 0;
        result = -1;
        for (int I = 0, Il = FList.getCount() - 1; I <= Il; I++) {
            if (((TElOCSPResponse)(FList.getItem(I))).equalsTo(Resp)) {
                result = I;
                break;
            }
        }
        return result;
    }
    
    public final void clear() {
        // The finally block empties the list even when freeing an entry throws.
        try {
            for (int I = 0, Il = FList.getCount() - 1; I <= Il; I++) {
                TElOCSPResponse Resp = (TElOCSPResponse)(FList.getItem(I));
                Object[] tempVar = new Object[] {Resp};
                SBUtils.freeAndNil(tempVar);
                Resp = (TElOCSPResponse)tempVar[0];
            }
        }
        finally {
            FList.clear();
        }
    }
    
    public final TElOCSPResponse getResponse(int Index) {
        TElOCSPResponse result = null;
        result = (TElOCSPResponse)(FList.getItem(Index));
        return result;
    }
    
    public final int getCount() {
        return FList.getCount();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
    public final TElOCSPResponse getResponses(int Index) {
        return getResponse(Index);
    }
    
}
