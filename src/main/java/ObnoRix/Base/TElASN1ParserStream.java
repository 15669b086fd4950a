/*
 * Serves the parser's read and skip requests from FParent.FInputStream, keeping FCurrBufferIndex
 * as the absolute stream position and capping every request at FMaxStreamPos. In single-load mode,
 * once the top-level tag is processed, requests are served only while FSizeLeft stays above zero,
 * and each request counts down by the bytes it covers; after that both methods report zero.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElASN1ParserStream extends TElASN1ParserBase
{
    public void onRead(TObject Sender, byte[][] Buffer, int[] Size) {
        if (!FParent.FSingleLoad || !FParent.FDataProcessed || FParent.FSizeLeft > 0) {
            FParent.FInputStream.setPosition(FParent.FCurrBufferIndex);
            // Clamps the request to the bytes left before FMaxStreamPos, e.g. position 90, limit
            // 100, request 64 gives 10.
            Size[0] = (int)SBUtils.min(FParent.FMaxStreamPos - FParent.FCurrBufferIndex, Size[0]);
            Size[0] = FParent.FInputStream.read(Buffer[0], 0, Size[0]);
            // Advances by the count the stream actually returned, which can be below the request.
            FParent.FCurrBufferIndex = Size[0] + FParent.FCurrBufferIndex;
            if (FParent.FSingleLoad && FParent.FDataProcessed && FParent.FSizeLeft > 0)
                FParent.FSizeLeft = FParent.FSizeLeft - Size[0];
        }
        else 
            Size[0] = 0;
    }
    public void onSkip(TObject Sender, long[] Count) {
        if (!FParent.FSingleLoad || !FParent.FDataProcessed || FParent.FSizeLeft > 0) {
            Count[0] = SBUtils.min(FParent.FMaxStreamPos - FParent.FCurrBufferIndex, Count[0]);
            // Skipping only repositions the stream, so the position advances by the clamped count
            // without reading any data.
            FParent.FInputStream.setPosition(FParent.FCurrBufferIndex + Count[0]);
            FParent.FCurrBufferIndex = Count[0] + FParent.FCurrBufferIndex;
            if (FParent.FSingleLoad && FParent.FDataProcessed && FParent.FSizeLeft > 0)
                FParent.FSizeLeft = FParent.FSizeLeft - Count[0];
        }
        else 
            Count[0] = 0;
    }
    public TElASN1ParserStream() {
        super();
    }
    public TElASN1ParserStream(TElASN1ConstrainedTag Parent) {
        super(Parent);
    }
    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
