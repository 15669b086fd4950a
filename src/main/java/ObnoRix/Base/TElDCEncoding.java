package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Base of all DC encodings: encode and decode always throw here, so only subclasses that override
 * both can do real work.
 */
public class TElDCEncoding extends TObject 
{
    
    
/**
 * Description: Encodes Node to Stream.
 * Not implemented here; derived classes provide the encoding.
 * @param Root (TElDCNode)
 * @param Stream (TElStream)
 * @see     Decode
 */
    public void encode(TElDCNode Root, TElStream Stream) throws EElDCEncodingError
    {
        throw new EElDCEncodingError("Method not implemented. Use derived classes." );
    }
    
    
/**
 * Description: Decodes Stream to Node.
 * Not implemented here; derived classes provide the decoding.
 * @param Root (TElDCNode)
 * @param Stream (TElStream)
 * @see     Encode
 */
    public void decode(TElDCNode Root, TElStream Stream, int Count) throws EElDCEncodingError
    {
        // Count is ignored here; this base version throws before reading Stream.
        throw new EElDCEncodingError("Method not implemented. Use derived classes." );
    }
    
    
/**
 * Description: Returns encoding's name.
 * @return (string)
 */
    public String getName()
    {
        // "Base" names this prototype class, so a subclass that does not override getName reports
        // "Base".
        return "Base";
    }
    
    
/**
 * Description: Returns encoding's description.
 * @return (string)
 */
    public String getDescription()
    {
        return "A prototype class for all DC encodings. Please do not use this class explicitly, use descendant classes instead." ;
    }
    
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
    
}
