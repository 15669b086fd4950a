/*
 * Holds an object identifier and a value as byte arrays; the setters store what cloneArray returns
 * for the given array, and the getters return the stored arrays themselves.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElOtherName extends TObject {
    
    byte[] FOID;
    byte[] FValue;
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    public final void setOID(byte[] oid) {
        FOID = SBUtils.cloneArray((oid));
    }
    
    public final void setValue(byte[] value) {
        FValue = SBUtils.cloneArray((value));
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
    public byte[] getOID() {
        return FOID;
    }
    
    public byte[] getValue() {
        return FValue;
    }
    
}
