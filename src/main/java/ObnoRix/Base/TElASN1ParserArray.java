/*
 * Serves read and skip requests from the byte array FParent.FBuffer, and advances
 * FParent.FCurrBufferIndex as bytes are consumed. When FSingleLoad and FDataProcessed are both
 * set, FSizeLeft also shrinks with each transfer, and once it reaches zero every request reports
 * zero bytes.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElASN1ParserArray extends TElASN1ParserBase
{
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public void onRead(TObject Sender, byte[][] Buffer /*var*/, int[] Count /*var*/)
    {
        if (FParent.FSingleLoad && FParent.FDataProcessed && FParent.FSizeLeft <= 0)
        {
            Count[0] = 0;
        }
        else
        {
            // Bytes are copied into the caller's array, which must already hold Count bytes.
            byte[] readValue = Buffer[0];
            
            // Requests are clamped to the bytes left in FBuffer. For example, length 10, index 7
            // and Count 5 copy bytes 7 to 9 and return Count 3, so callers must check the count
            // they get back.
            if (Count[0] >= (((FParent.FBuffer != null) ? FParent.FBuffer.length : 0) - 
                    FParent.FCurrBufferIndex))
            {
                Count[0] = (int) (((FParent.FBuffer != null) ? FParent.FBuffer.length : 0) - 
                        FParent.FCurrBufferIndex);
                SBUtils.sbMove(FParent.FBuffer, (int) FParent.FCurrBufferIndex, readValue, 0, 
                        Count[0]);
                FParent.FCurrBufferIndex += Count[0];
            }
            else
            {
                SBUtils.sbMove(FParent.FBuffer, (int) FParent.FCurrBufferIndex, readValue, 0, 
                        Count[0]);
                FParent.FCurrBufferIndex += Count[0];
            }

            Buffer[0] = readValue;

            if (FParent.FSingleLoad && FParent.FDataProcessed && FParent.FSizeLeft > 0)
            {
                FParent.FSizeLeft -= Count[0];
            }
        }
    }
    
    
    public void onSkip(TObject Sender, long[] Count /*var*/){
        if (FParent.FSingleLoad && FParent.FDataProcessed && FParent.FSizeLeft <= 0){
           Count[0] = 0;
        } else{  
           // Skips at most the bytes left in FBuffer and returns how many were passed over, moving
           // the index without copying.
           Count[0] = SBUtils.min((((FParent.FBuffer != null) ? FParent.FBuffer.length : 0) - 
                   FParent.FCurrBufferIndex), Count[0]);
           FParent.FCurrBufferIndex += Count[0];
           if (FParent.FSingleLoad && FParent.FDataProcessed && FParent.FSizeLeft > 0){
                  FParent.FSizeLeft -= Count[0];
           }
        }
    }
    
    /**
     * Constructs the parser for the parent tag given.
     */
    public TElASN1ParserArray(TElASN1ConstrainedTag Parent)
    {
        super(Parent);
    }
    public TElASN1ParserArray(){}
    
    public static void fpc_init_typed_consts_helper() 
    {
    }
    
}
