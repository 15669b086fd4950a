/*
 * Converts private and public keys between a little-endian binary key blob layout and ASN.1
 * encodings, in both directions. parseMSKeyBlob reads the 8-byte header through
 * parsePublicKeyStruc and then dispatches on the algorithm id. For RSA it rebuilds an ASN.1 key
 * through SBRSA or encodeRSAPublicKey, for DSS through dss2PrivateKey, and for GOST it unwraps the
 * raw key. The write methods go the other way: they write the same header, then call
 * writeRSAPrivateKey, writeDSSPrivateKey or writeCPGOSTPrivateKey, or one of the public-key
 * writers. Results pass through single-element arrays used as by-reference parameters, and OutSize
 * is the caller's capacity on entry and the produced or required length on exit.
 */
package ObnoRix.Base;

import org.freepascal.rtl.ShortstringClass;
import org.freepascal.rtl.system;

/**
 * Each member is static; the only mutable state is the two KEK byte arrays at the end, filled when
 * the class loads.
 */
public final class SBMSKeyBlob
{
	/**
	 * Blob type codes stored in header byte 0; parsePublicKeyStruc accepts MS_SIMPLEKEYBLOB and
	 * the range MS_PUBLICKEYBLOB through MS_PLAINTEXTKEYBLOB.
	 */
	static final byte MS_SIMPLEKEYBLOB = 0x01;
	static final byte MS_PUBLICKEYBLOB = 0x06;
	static final byte MS_PRIVATEKEYBLOB = 0x07;
	static final byte MS_PLAINTEXTKEYBLOB = 0x08;
	/**
	 * Value required in header byte 1 by parsePublicKeyStruc and written there by each header
	 * writer.
	 */
	static final byte MS_VERSION = 0x02;
    static final byte MS_CP_VERSION = 0x20;
    
    /**
     * Selectors passed as BlobType to writeMSKeyBlob and estimateBlobSize. SB_KEY_BLOB_RSA has the
     * same value 1 as MS_SIMPLEKEYBLOB, so in writeMSPublicKeyBlob the MS_SIMPLEKEYBLOB test and
     * the SB_KEY_BLOB_RSA case select together.
     */
    public static final byte SB_KEY_BLOB_RSA = 1;
    public static final byte SB_KEY_BLOB_DSS = 2;

    /**
     * Status codes returned by the parse helpers and parseMSKeyBlob; 0 means success.
     */
    public static final int SB_MSKEYBLOB_ERROR_UNSUPPORTED_BLOB_TYPE = 0x2101;
    public static final int SB_MSKEYBLOB_ERROR_INVALID_FORMAT = 0x2102;
    public static final int SB_MSKEYBLOB_ERROR_UNSUPPORTED_VERSION = 0x2103;
    public static final int SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL = 0x2104;
    public static final int SB_MSKEYBLOB_ERROR_NO_PRIVATE_KEY = 0x2105;    
	public static final int SB_MSKEYBLOB_ERROR_UNSUPPORTED_ALGORITHM = 0x2106;
/**
 * Reads the 8-byte header at Position: byte 0 is the blob type, byte 1 the version, bytes 2-3 are
 * reserved and must be zero, and bytes 4-7 hold the algorithm id as a little-endian int. Outputs
 * are zeroed first, but BlobType is already set when only the version or reserved check fails.
 * Position is a local copy, so the caller advances its own offset by 8. The buffer must hold 8
 * bytes from Position; parseMSKeyBlob checks that before calling.
 */
static final int parsePublicKeyStruc(byte[] Buffer, int Position, 
	int[] BlobType, int[] KeyAlg)
{
	int result;
	result = 0;
	BlobType[0] = 0;
	KeyAlg[0] = 0;

	int Kind = 255 & Buffer[Position];
    // Accepts type 1 or types 6 through 8; a type byte of 0, 2..5 or above 8 gives
    // UNSUPPORTED_BLOB_TYPE.
    if (Kind != MS_SIMPLEKEYBLOB && !(Kind >= MS_PUBLICKEYBLOB && Kind <= MS_PLAINTEXTKEYBLOB)) {
            result = SB_MSKEYBLOB_ERROR_UNSUPPORTED_BLOB_TYPE;
            return result;
		}

	BlobType[0] = 255 & Buffer[Position];
    Position++;
    if ((255 & Buffer[Position]) != MS_VERSION)
	{
		result = SB_MSKEYBLOB_ERROR_UNSUPPORTED_VERSION;
		return result;
	}
    
    Position++;
    if ((255 & Buffer[Position]) != 0 || (255 & Buffer[Position + 1]) != 0)
	{
		result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
		return result;
	}
    Position += 2;

	// Assembles bytes 4..7 little-endian; the OR terms are listed out of order, but each byte
	// lands at its own shift. Example: bytes 00 A4 00 00 give 0x0000A400, the RSA value
	// parseMSKeyBlob tests.
	KeyAlg[0] = 
        (255 & Buffer[Position + 2]) << 16 |
        (255 & Buffer[Position + 3]) << 24 |
        (255 & Buffer[Position + 1]) << 8 |
        (255 & Buffer[Position]);
        
return result;        
}

/**
 * Reads the 12-byte RSA key header after the blob header: a 4-byte magic, the modulus bit length
 * and the public exponent, each little-endian. The magic must match the blob type, with one value
 * for public blobs and another for private ones. Any other pairing, including a plaintext or
 * simple blob, is INVALID_FORMAT, and BitLen and PubExp then stay 0.
 */
static final int parseRSAPUBKEY(final byte[] Buffer, final int Position, 
	final int BlobType, int[] BitLen, int[] PubExp)
{
	int result;
	result = 0;
	BitLen[0] = 0;
	PubExp[0] = 0;
    
	int Magic = 
		(255 & Buffer[Position + 2]) << 16 |
		(255 & Buffer[Position + 3]) << 24 |
		(255 & Buffer[Position + 1]) << 8 |
		(255 & Buffer[Position]);
        
	if (!(Magic == 0x31415352 && BlobType == MS_PUBLICKEYBLOB) && !(Magic == 0x32415352 && BlobType == MS_PRIVATEKEYBLOB)) 
			
	{
		result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
		return result;
	}

	// Bytes 4..7 give the bit length: bytes 00 04 00 00 decode to 1024, which parseMSKeyBlob turns
	// into a 128-byte modulus.
	BitLen[0] = 
        (255 & Buffer[Position + 6]) << 16 | 
        (255 & Buffer[Position + 7]) << 24 | 
        (255 & Buffer[Position + 5]) << 8 | 
        (255 & Buffer[Position + 4]);
	// Bytes 8..11 give the exponent: 01 00 01 00 decodes to 65537.
	PubExp[0] = 
        (255 & Buffer[Position + 10]) << 16 | 
        (255 & Buffer[Position + 11]) << 24 | 
        (255 & Buffer[Position + 9]) << 8 | 
        (255 & Buffer[Position + 8]);

	return result;
}

/**
 * Inverse of parseRSAPUBKEY: writes magic, bit length and exponent, each low byte first, into
 * Buffer[0] at StartIndex. Size is in/out: below 12 it is set to 12 and BUFFER_TOO_SMALL is
 * returned without writing, and on success it becomes 12. Only MS_PUBLICKEYBLOB and
 * MS_PRIVATEKEYBLOB choose a magic; any other type returns INVALID_FORMAT. The caller must ensure
 * that 12 bytes fit in Buffer[0] from StartIndex.
 */
static final int writeRSAPUBKEY(int BlobType, final int BitLen, final int PubExp, 
	byte[][] Buffer, final int StartIndex, int[] Size)
{
	int result;

    if (Size[0] < 12) {
    	Size[0] = 12;
        result = SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
        return result;
	}

	int Magic;
    
	if (BlobType == MS_PUBLICKEYBLOB) 
	{
		Magic = 0x31415352;
    } 
	else if (BlobType == MS_PRIVATEKEYBLOB) 
	{
		Magic = 0x32415352;
	} 
	else 
	{
		result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
		return result;
	}

	// Example: BitLen 1024 becomes 00 04 00 00, which is what parseRSAPUBKEY reads back.
	Buffer[0][StartIndex] = (byte) (255 & Magic);
	Buffer[0][StartIndex + 1] = (byte) (255 & (Magic >>> 8));
	Buffer[0][StartIndex + 2] = (byte) (255 & (Magic >>> 16));
	Buffer[0][StartIndex + 3] = (byte) (255 & (Magic >>> 24));
	Buffer[0][StartIndex + 4] = (byte) (255 & BitLen);
	Buffer[0][StartIndex + 5] = (byte) (255 & (BitLen >>> 8));
	Buffer[0][StartIndex + 6] = (byte) (255 & (BitLen >>> 16));
	Buffer[0][StartIndex + 7] = (byte) (255 & (BitLen >>> 24));
	Buffer[0][StartIndex + 8] = (byte) (255 & PubExp);
	Buffer[0][StartIndex + 9] = (byte) (255 & (PubExp >>> 8));
	Buffer[0][StartIndex + 10] = (byte) (255 & (PubExp >>> 16));
	Buffer[0][StartIndex + 11] = (byte) (255 & (PubExp >>> 24));

	Size[0] = 12;
	result = 0;

	return result;
}

/**
 * Reads the 8 bytes after the header of a DSS blob: a 4-byte magic, accepted as either of two
 * values whatever the blob type, then the bit length of P, little-endian. BitLen stays 0 when the
 * magic matches neither value.
 */
static final int parseDSSPUBKEY(final byte[] Buffer, final int Position, int[] BitLen)
{
int result;
	result = 0;
	BitLen[0] = 0;

	int Magic = 
        (255 & Buffer[Position + 2]) << 16 | 
        (255 & Buffer[Position + 3]) << 24 | 
        (255 & Buffer[Position + 1]) << 8 | 
        (255 & Buffer[Position]);

	if((Magic != 0x31535344) && (Magic != 0x32535344)) 
	{
		result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
		return result;
	}

	BitLen[0] = (255 & Buffer[Position + 6]) << 16 | 
    (255 & Buffer[Position + 7]) << 24 | 
    (255 & Buffer[Position + 5]) << 8 | 
    (255 & Buffer[Position + 4]);

return result;	
}

// ParseMSKeyBlob ------------------------------------------------------------}
static final boolean encodeRSAPublicKey(byte[] Modulus, byte[] Exponent, byte[][] OutBuffer, int[] OutSize)
{
boolean result;

int ModulusSize = 0;
int ExponentSize = 0;
TElASN1ConstrainedTag Tag = null;
TElASN1SimpleTag STag;
byte[] S = SBUtils.emptyArray();
byte[][] bs;
int Offset = 0;
int i1 = 0;

try
{
    if (Modulus != null)
    	ModulusSize = Modulus.length;

    if (Exponent != null)
    	ExponentSize = Exponent.length;

    Tag = TElASN1ConstrainedTag.createInstance();
    Tag.setTagId((byte)48);
    STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
    STag.setTagId((byte)2);
    // An INTEGER whose first byte has the top bit set would read as negative, so a zero byte is
    // prepended. Example: a 128-byte modulus starting 0xC3 becomes 129 bytes 00 C3 ... with Offset
    // 1. Otherwise the bytes are copied unchanged.
    i1 = 255 & Modulus[0];
    if (i1 >= 128) {
        bs = new byte[][]{S};
        SBUtils.setLength(bs, ModulusSize + 1);
        S = bs[0];
        S[0] = 0;
        Offset =  1;
	} 
    else {
        bs = new byte[][]{S};
        SBUtils.setLength(bs, ModulusSize);
        S = bs[0];
        Offset = 0;
	}     

	// Copies length(S) - Offset bytes, which equals the full source length in both branches.
	SBUtils.sbMove(Modulus, 0, S, Offset, ((S != null ? S.length : 0)) - Offset);
	STag.setContent(SBUtils.cloneArray(S));

	STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
	STag.setTagId((byte)2);
	// Same sign handling for the exponent. S is reused and resized and Offset is recomputed, so
	// every byte of S is rewritten before it is stored.
	i1 = 255 & Exponent[0];
	if (i1 >= 128) 
	{
		bs = new byte[][]{S};
		SBUtils.setLength(bs, ExponentSize + 1);
		S = bs[0];
		S[0] = 0;
		Offset = 1;
	} 
    else 
    {
		bs = new byte[][]{S};
		SBUtils.setLength(bs, ExponentSize);
		S = bs[0];
		Offset = 0;
	}    

	SBUtils.sbMove(Exponent, 0, S, Offset, ((S != null ? S.length : 0)) - Offset);
	STag.setContent(SBUtils.cloneArray(S));

	result = Tag.saveToBuffer(OutBuffer, OutSize);
} 
finally
{
    SBUtils.freeAndNil(new Object[]{Tag});
    SBUtils.releaseArray(new byte[][]{S});
}

return result;
}

/**
 * Rebuilds a DSA private key from the little-endian body of a private DSS blob starting at P. The
 * body holds P (BytesInKey bytes), Q (20), G (BytesInKey) and X (20), and each is reversed into
 * big-endian order. The layout read here has no Y, so Y is computed from G, X and P before
 * SBDSA.encodePrivateKey runs. Returns 0 or BUFFER_TOO_SMALL, and every temporary array is
 * released in finally.
 */
static final int dss2PrivateKey(byte[] Buffer, int P, int BytesInKey, byte[][] OutBuffer, int[] OutSize)
{
    int result = 0;

	byte[] DP = SBUtils.emptyArray();
    byte[] DQ = SBUtils.emptyArray();
    byte[] DG = SBUtils.emptyArray();
    byte[] DX = SBUtils.emptyArray();
    byte[] DY = SBUtils.emptyArray();
    byte[][] bs;

    int Ptr = P;

	try
	{
		bs = new byte[][]{DP};
		SBUtils.setLength(bs, BytesInKey);
		DP = bs[0];
	
        // Reverses P: the first blob byte is the least significant, so it lands at
        // DP[BytesInKey-1]. Ptr keeps advancing across all four reads, so their order must match
        // the blob.
        for(int i = BytesInKey - 1; i>=0; i--)
        {
    		DP[i] = (byte)(255 & Buffer[Ptr]);
            Ptr++;
		}
        bs = new byte[][]{DQ};
        SBUtils.setLength(bs, 20);
        DQ = bs[0];
        for(int i = 19; i>=0; i--)
        {
    		DQ[i] = (byte)(255 & Buffer[Ptr]);
            Ptr++;
		}
        bs = new byte[][]{DG};
        SBUtils.setLength(bs, BytesInKey);
        DG = bs[0];
        for(int i = BytesInKey - 1; i>=0; i--)
        {
    		DG[i] = (byte)(255 & Buffer[Ptr]);
            Ptr++;
		}
        bs = new byte[][]{DX};
        SBUtils.setLength(bs, 20);
        DX = bs[0];
        for(int i = 19; i>=0; i--) 
        {
    		DX[i] = (byte)(255 & Buffer[Ptr]);
            Ptr++;
		}
		bs = new byte[][]{DY};
		// Y starts zero-filled, at G's length plus 4 bytes, for the first encode below.
		SBUtils.setLength(bs, (DG != null ? DG.length : 0) + 4);
		DY = bs[0];
		
        // The first encode uses the zero-filled Y. If it fails, the method returns
        // BUFFER_TOO_SMALL before any big-number work.
        if (!SBDSA.encodePrivateKey(DP, DQ, DG, DY, DX, OutBuffer, OutSize))
        {
            result = SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
            return result;
		}

        // calculating Y
        
	    TLInt[] tlis = new TLInt[1];
        // Four big integers are created through single-element arrays because lCreate returns them
        // by reference; each is released with lDestroy below.
        SBMath.lCreate(tlis); 
        TLInt LA = tlis[0];
        tlis = new TLInt[1];
        SBMath.lCreate(tlis); 
        TLInt LB = tlis[0];
        tlis = new TLInt[1];
        SBMath.lCreate(tlis); 
        TLInt LC = tlis[0];
        tlis = new TLInt[1];
        SBMath.lCreate(tlis); 
        TLInt LD = tlis[0];
		
        tlis = new TLInt[1];
        tlis[0] = LA; 
        // Loads X (20 bytes), G and P, in that order, into LA, LB and LC.
        SBUtils.pointerToLInt(tlis, DX, 20);
        LA = tlis[0];
        tlis = new TLInt[1];
        tlis[0] = LB; 
        SBUtils.pointerToLInt(tlis, DG, BytesInKey);
        LB = tlis[0];
        tlis = new TLInt[1];
        tlis[0] = LC; 
        SBUtils.pointerToLInt(tlis, DP, BytesInKey);
        LC = tlis[0];
        
		tlis = new TLInt[1];
        tlis[0] = LD; 
		// Passes G, X and P to lmModPower with an empty progress function and null data; the
		// result LD becomes Y.
		SBMath.lmModPower(LB, LA, LC, tlis, new TSBMathProgressFunc(), null, false);
		LD = tlis[0];
        
        bs = new byte[][]{DY};
        // DY is resized to four bytes per unit of LD.Length before lIntToPointer writes the value
        // into it.
        SBUtils.setLength(bs, 4 * LD.Length);
        DY = bs[0];
        bs = new byte[][]{DY};
		SBUtils.lIntToPointer(LD, bs);
		DY = bs[0];

		tlis = new TLInt[1];
        tlis[0] = LA; 
        SBMath.lDestroy(tlis);
		tlis = new TLInt[1];
        tlis[0] = LB; 
        SBMath.lDestroy(tlis);
		tlis = new TLInt[1];
        tlis[0] = LC; 
        SBMath.lDestroy(tlis);
		tlis = new TLInt[1];
        tlis[0] = LD; 
        SBMath.lDestroy(tlis);
	    
        // The second encode, now with the computed Y, decides the returned status.
        if (!SBDSA.encodePrivateKey(DP, DQ, DG, DY, DX, OutBuffer, OutSize))
            result = SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
        else
            result = 0;
	} 
    finally
    {
        SBUtils.releaseArray(new byte[][]{DP});
        SBUtils.releaseArray(new byte[][]{DQ});
        SBUtils.releaseArray(new byte[][]{DG});
        SBUtils.releaseArray(new byte[][]{DX});
        SBUtils.releaseArray(new byte[][]{DY});
    }        

    return result;
}

/**
 * Gives an upper bound on the blob size writeMSKeyBlob needs for the ASN.1 private key in Buffer.
 * It throws EElMSKeyBlobError unless the structure is one constrained field holding exactly 9
 * fields for RSA or 6 for DSS. Any other BlobType yields 0. The tag is freed in finally in both
 * cases.
 */
static final int estimateBlobSize(byte[] Buffer, byte BlobType) throws EElMSKeyBlobError
{
    int result = 0;
    int Sz = 0;
    byte[] Content;
    TElASN1ConstrainedTag Tag;
    
    switch ((short)(255 & BlobType)) {
	    case SB_KEY_BLOB_RSA:
	    
	    	Tag = TElASN1ConstrainedTag.createInstance();

		    try
		    {
		  	  	if (!Tag.loadFromBuffer(Buffer))
	                throw new EElMSKeyBlobError("");
	            if (!(Tag.getCount() == 1 && Tag.getField(0).getIsConstrained()))
	                throw new EElMSKeyBlobError("");
	            if (((TElASN1ConstrainedTag)Tag.getField(0)).getCount() != 9)
	                throw new EElMSKeyBlobError("");
	            
	            Content = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.getField(0)).getField(1)).getContent();
	            Sz = (Content != null ? Content.length : 0);
	            // Sz is the length of field 1, the modulus, including any sign byte. The bound is
	            // 16 plus five modulus-sized blocks. For a 1024-bit key Sz is 129, giving 661
	            // against the 596 bytes writeMSKeyBlob produces.
	            result = 16 + 5 * Sz;
		    }
		    finally
		    {
		    	SBUtils.freeAndNil(new Object[]{Tag});
		    }    
		  
		  	break;
	    case SB_KEY_BLOB_DSS:

	    	Tag = TElASN1ConstrainedTag.createInstance();
		    try
		    {
		  	  	if (!Tag.loadFromBuffer(Buffer))
	                throw new EElMSKeyBlobError("");
	            if (!(Tag.getCount() == 1 && Tag.getField(0).getIsConstrained()))
	                throw new EElMSKeyBlobError("");
	   	    	if (((TElASN1ConstrainedTag)Tag.getField(0)).getCount() != 6)
                    throw new EElMSKeyBlobError("");
	            Content = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.getField(0)).getField(1)).getContent();
	            Sz = (Content != null ? Content.length : 0);
	            // The bound is twice the length of field 1 plus a constant 96 for the fixed-size
	            // parts. With Sz 129 it is 354, against the 336 bytes writeMSKeyBlob produces for
	            // a 1024-bit key.
	            result = 2 * Sz + 96;
		    }
		    finally
		    {
		    	SBUtils.freeAndNil(new Object[]{Tag});
		    }    

	    	break;
	}
	
    return result;
}

/**
 * Writes the body of a private DSS blob at Dest[0][Offset] from the ASN.1 key in Buffer and
 * returns the number of bytes written. It returns -1 if decoding fails or any part is empty.
 * Layout: magic, bit length of P, then P, Q, G and X little-endian, X padded to 20 bytes, four
 * 0xFF bytes and 20 random bytes; Y is decoded but not written. The caller must size Dest, as
 * writeMSKeyBlob does with estimateBlobSize.
 */
static final int writeDSSPrivateKey(byte[] Buffer, byte[][] Dest, int Offset)
{
    int result = -1;
	
    byte[] BufP = SBUtils.emptyArray();
    byte[] BufQ = SBUtils.emptyArray();
    byte[] BufG = SBUtils.emptyArray();
    byte[] BufY = SBUtils.emptyArray();
    byte[] BufX = SBUtils.emptyArray();
    byte[][] bs;
	
	int SizeP, SizeQ, SizeG, SizeY, SizeX;
	SizeP = SizeQ = SizeG = SizeX = SizeY = 0;
	
	int Bits;
	
    int Ptr;

	try
	{
		byte[][] refP = {BufP};
		int[] refSizeP = {SizeP};
		byte[][] refQ = {BufQ};
		int[] refSizeQ = {SizeQ};
		byte[][] refG = {BufG};
		int[] refSizeG = {SizeG};
		byte[][] refY = {BufY};
		int[] refSizeY = {SizeY};
		byte[][] refX = {BufX};
		int[] refSizeX = {SizeX};
		// The first decode runs with empty buffers and zero sizes; only the sizes it returns are
		// used, to allocate the buffers.
		SBDSA.decodePrivateKey(Buffer, refP, refSizeP, refQ, 
            refSizeQ, refG, refSizeG, refY, refSizeY, refX, refSizeX);
		BufP = refP[0];
		SizeP = refSizeP[0];
		BufQ = refQ[0];
		SizeQ = refSizeQ[0];
		BufG = refG[0];
		SizeG = refSizeG[0];
		BufY = refY[0];
		SizeY = refSizeY[0];
		BufX = refX[0];
		SizeX = refSizeX[0];

		// A zero size from the sizing pass means the key can't be split into these parts, so -1 is
		// returned.
		if ((SizeP <= 0) || (SizeQ <= 0) || (SizeG <= 0) || (SizeX <= 0) || (SizeY <= 0)) {
	        return result;
		}

        bs = new byte[][]{BufP};
        SBUtils.setLength(bs, SizeP);
        BufP = bs[0];
        bs = new byte[][]{BufQ};
        SBUtils.setLength(bs, SizeQ);
        BufQ = bs[0];
        bs = new byte[][]{BufG};
        SBUtils.setLength(bs, SizeG);
        BufG = bs[0];
        bs = new byte[][]{BufY};
        SBUtils.setLength(bs, SizeY);
        BufY = bs[0];
        bs = new byte[][]{BufX};
        SBUtils.setLength(bs, SizeX);
        BufX = bs[0];

		refP[0] = BufP;
		refSizeP[0] = SizeP;
		refQ[0] = BufQ;
		refSizeQ[0] = SizeQ;
		refG[0] = BufG;
		refSizeG[0] = SizeG;
		refY[0] = BufY;
		refSizeY[0] = SizeY;
		refX[0] = BufX;
		refSizeX[0] = SizeX;
		// The second decode fills the buffers sized above, and its status decides whether to go
		// on.
		boolean decoded = SBDSA.decodePrivateKey(Buffer, refP, refSizeP, refQ, refSizeQ, refG, refSizeG, refY, refSizeY, refX, refSizeX);
		BufP = refP[0];
		SizeP = refSizeP[0];
		BufQ = refQ[0];
		SizeQ = refSizeQ[0];
		BufG = refG[0];
		SizeG = refSizeG[0];
		BufY = refY[0];
		SizeY = refSizeY[0];
		BufX = refX[0];
		SizeX = refSizeX[0];
		if (!decoded) 
		{
			return result;
		}

        bs = new byte[][]{BufP};
        SBUtils.setLength(bs, SizeP);
        BufP = bs[0];
        bs = new byte[][]{BufQ};
        SBUtils.setLength(bs, SizeQ);
        BufQ = bs[0];
        bs = new byte[][]{BufG};
        SBUtils.setLength(bs, SizeG);
        BufG = bs[0];
        bs = new byte[][]{BufX};
        SBUtils.setLength(bs, SizeX);
        BufX = bs[0];

		// Leading zero bytes are stripped: from P fully, from Q and X down to no fewer than 20
		// bytes, and from G down to P's length, so G and P share a width. Example: a 129-byte P
		// starting 00 becomes 128 bytes and Bits is 1024.
		while((BufP[0] & 255) == 0)
			BufP = SBStrUtils.copy(BufP, 1, (BufP != null ? BufP.length : 0));
		while(((BufQ[0] & 255) == 0) && ((BufQ != null ? BufQ.length : 0) > 20))
			BufQ = SBStrUtils.copy(BufQ, 1, (BufQ != null ? BufQ.length : 0));
		while(((BufG[0] & 255) == 0) && ((BufG != null ? BufG.length : 0) > (BufP != null ? BufP.length : 0)))
			BufG = SBStrUtils.copy(BufG, 1, (BufG != null ? BufG.length : 0));
		while(((BufX[0] & 255) == 0) && ((BufX != null ? BufX.length : 0) > 20))
			BufX = SBStrUtils.copy(BufX, 1, (BufX != null ? BufX.length : 0));
		SizeP = (BufP != null ? BufP.length : 0);
		SizeQ = (BufQ != null ? BufQ.length : 0);
		SizeG = (BufG != null ? BufG.length : 0);
		SizeX = (BufX != null ? BufX.length : 0);

        // The bit length comes from P's byte count, so it is always a multiple of 8.
        Bits = SizeP << 3;

        Ptr = Offset;

        // "DSS2" magic
        Dest[0][Ptr] = 0x44;
        Dest[0][Ptr + 1] = 0x53;
        Dest[0][Ptr + 2] = 0x53;
        Dest[0][Ptr + 3] = 0x32;

        Ptr += 4;

		Dest[0][Ptr] = (byte)(255 & Bits);
		Dest[0][Ptr + 1] = (byte)(255 & (Bits >>> 8));
		Dest[0][Ptr + 2] = (byte)(255 & (Bits >>> 16));
		Dest[0][Ptr + 3] = (byte)(255 & (Bits >>> 24));
        Ptr += 4;
        // Each value is reversed, so BufP's last byte, the least significant, is written first.
        for (int i = 0; i <= SizeP - 1; i++ ) 
        {
            Dest[0][Ptr + i] = (byte)(255 & BufP[SizeP - i - 1]);
		}//for

        Ptr += SizeP;

        for (int i = 0; i <= SizeQ - 1; i++ )
        {
            Dest[0][Ptr + i] = (byte)(255 & BufQ[SizeQ - i - 1]);
		}//for

        Ptr += SizeQ;

        for(int i = 0; i <= SizeG - 1; i++ ) 
        {
            Dest[0][Ptr + i] = (byte)(255 & BufG[SizeG - i - 1]);
		}//for

        Ptr += SizeG;

        for(int i = 0; i <= SizeX - 1; i++ ) 
        {
            Dest[0][Ptr + i] = (byte)(255 & BufX[SizeX - i - 1]);
		}//for

        Ptr += SizeX;

        // Pads X up to 20 bytes with zeros at its high-order end. With SizeX 20 the loop runs zero
        // times and Ptr moves by 0.
        for(int i = 0; i <= 19 - SizeX; i++ ) 
        {
            Dest[0][Ptr + i] = 0;
		}//for

        Ptr += 20 - SizeX;
        
        // Four 0xFF bytes and 20 random bytes close the body. The result counts from Offset:
        // 4+4+128+20+128+20+4+20 = 328 for a 1024-bit key.
        for(int i = 0; i <= 3; i++ ) 
        {
            Dest[0][Ptr + i] = -1; //FF;
		}//for

        Ptr += 4;

        for(int i = 0; i <= 19; i++ )
        {
            Dest[0][Ptr + i] = (byte)(SBRandom.sbRndGenerate(256) & 255);
		}//for

        Ptr += 20;

        result = Ptr - Offset; 
    } 
    finally
    {
        SBUtils.releaseArray(new byte[][]{BufP});
        SBUtils.releaseArray(new byte[][]{BufQ});
        SBUtils.releaseArray(new byte[][]{BufG});
        SBUtils.releaseArray(new byte[][]{BufY});
        SBUtils.releaseArray(new byte[][]{BufX});
    }

return result;    	
}

/**
 * Writes the body of a private RSA blob at Dest[0][Offset] from an ASN.1 RSA private key and
 * returns the number of bytes written. It returns -1 when the buffer isn't one constrained field
 * holding at least 9 primitive fields, or when the exponent exceeds 4 bytes. Order: magic, bit
 * length and exponent, the modulus, fields 4 to 8 at half width, then field 3 at full width, all
 * little-endian. This is the order in which parseMSKeyBlob reads them back. The tag is freed in
 * finally on every path.
 */
static final int writeRSAPrivateKey(byte[] Buffer, byte[][] Dest, int Offset)
{
    int result = -1;

    byte[] S = SBUtils.emptyArray();
    byte[] T = SBUtils.emptyArray();
    byte[] R = SBUtils.emptyArray();
    byte[][] bs;
	int Bits;
    int Ptr = 0;
    TElASN1SimpleTag TagS;
    TElASN1ConstrainedTag Tag = null;
    int I = 0;

    try
    {
        Tag = TElASN1ConstrainedTag.createInstance();

		if (!Tag.loadFromBuffer(Buffer)) {
			return result;
		}

		if (Tag.getCount() != 1) {
			return result;
		}

		if (!Tag.getField(0).getIsConstrained() || ((TElASN1ConstrainedTag)(Tag.getField(0))).getCount() < 9) {
			return result;
		}

		// Fields 0..8 must be primitive because each is cast to TElASN1SimpleTag below.
		for(I = 0; I <= 8; I++) {
			if (((TElASN1ConstrainedTag)(Tag.getField(0))).getField(I).getIsConstrained()) {
				return result;
			}
		}//for

        TagS = (TElASN1SimpleTag)((TElASN1ConstrainedTag)(Tag.getField(0))).getField(1);
        S = TagS.getContent();
        // Skips leading zero bytes of the modulus (field 1), and the bit length comes from the
        // bytes that remain. Example: 129 bytes 00 C3 ... give 128 bytes and 1024 bits.
        for(I = 0; I <= (S != null ? S.length : 0) - 1 && ((255 & S[I]) == 0); I++);
        S = SBUtils.cloneArray(S, I, (S != null ? S.length : 0) - I);

		Bits = (S != null ? S.length : 0) << 3;

        Ptr = Offset;

        // "RSA2" magic
        Dest[0][Ptr] = 0x52;
        Dest[0][Ptr + 1] = 0x53;
        Dest[0][Ptr + 2] = 0x41;
        Dest[0][Ptr + 3] = 0x32;
        Ptr += 4;

		Dest[0][Ptr] = (byte)(255 & Bits);
		Dest[0][Ptr + 1] = (byte)(255 & (Bits >>> 8));
		Dest[0][Ptr + 2] = (byte)(255 & (Bits >>> 16));
		Dest[0][Ptr + 3] = (byte)(255 & (Bits >>> 24));
		Ptr += 4;

		TagS = (TElASN1SimpleTag)((TElASN1ConstrainedTag)(Tag.getField(0))).getField(2);
        T = TagS.getContent();

        // The exponent (field 2) goes into a 4-byte slot: a longer one fails with -1, a shorter
        // one is left-padded with zeros through R. Example: 01 00 01 becomes 00 01 00 01 and is
        // written as 01 00 01 00.
        if ((T != null ? T.length : 0) > 32 / 8) {
			return result;
			}

        if ((T != null ? T.length : 0) < 32 / 8) 
        {
            bs = new byte[][]{R};
            SBUtils.setLength(bs, 32 / 8);
            R = bs[0];
            system.fillchar(R, 32 / 8, (byte)(0));
            SBUtils.sbMove(T, 0, R, ((32 / 8)) - (T != null ? T.length : 0), T != null ? T.length : 0);
            bs = new byte[][]{T};
            SBUtils.setLength(bs, 32 / 8);
            T = bs[0];

            SBUtils.sbMove(R, 0, T, 0, 32 / 8);
		}

        
        for(int i = 0; i <= 32 / 8 - 1; i++ )
        {
            Dest[0][Ptr + i] = (byte)(255 & T[32 / 8 - i - 1]);
		}//for

        Ptr += 32 / 8;

        for(int i = 0; i <= (S != null ? S.length : 0) - 1; i++ )
        {
            Dest[0][Ptr + i] = (byte)(255 & S[(S != null ? S.length : 0) - i - 1]);            
		}//for

        Ptr += (S != null ? S.length : 0);

        // Field 4 is stripped of leading zeros and left-padded to Bits/16 bytes, 64 for a 1024-bit
        // key, so it fills a fixed half-width slot with high-order zeros when short.
        TagS = (TElASN1SimpleTag)((TElASN1ConstrainedTag)(Tag.getField(0))).getField(4);
        T = TagS.getContent();
        for(I = 0; I <= (T != null ? T.length : 0) - 1 && ((255 & T[I]) == 0); I++ );

        T = (byte[])SBStrUtils.copy(T, I, T != null ? T.length : 0);

        if ((T != null ? T.length : 0) < Bits >>> 4) 
        {
            bs = new byte[][]{R};
            SBUtils.setLength(bs, Bits >>> 4);
            R = bs[0];
            system.fillchar(R, Bits >>> 4, (byte)(0));
            SBUtils.sbMove(T, 0, R, (Bits >>> 4) - (T != null ? T.length : 0), T != null ? T.length : 0);
            bs = new byte[][]{T};
            SBUtils.setLength(bs, Bits >>> 4);
            T = bs[0];

            SBUtils.sbMove(R, 0, T, 0, Bits >>> 4);
		}

        for(int i = 0; i <= (T != null ? T.length : 0) - 1; i++ ) 
        {
            Dest[0][Ptr + i] = (byte)(255 & T[(T != null ? T.length : 0) - i - 1]);
		}//for

        Ptr += (T != null ? T.length : 0);

        // Fields 5, 6, 7 and 8 get the same treatment in turn; their order fixes where
        // parseMSKeyBlob finds APr2, AExp1, AExp2 and ACoef.
        TagS = (TElASN1SimpleTag)((TElASN1ConstrainedTag)(Tag.getField(0))).getField(5);
        T = TagS.getContent();
        for(I = 0; I <= (T != null ? T.length : 0) - 1 && ((255 & T[I]) == 0); I++);

        T = (byte[])SBStrUtils.copy(T, I, T != null ? T.length : 0);

        if ((T != null ? T.length : 0) < Bits >>> 4) 
        {
            bs = new byte[][]{R};
            SBUtils.setLength(bs, Bits >>> 4);
            R = bs[0];
            system.fillchar(R, Bits >>> 4, (byte)(0));
            SBUtils.sbMove(T, 0, R, (Bits >>> 4) - (T != null ? T.length : 0), T != null ? T.length : 0);
            bs = new byte[][]{T};
            SBUtils.setLength(bs, Bits >>> 4);
            T = bs[0];

            SBUtils.sbMove(R, 0, T, 0, Bits >>> 4);
		}

        for(int i = 0; i <= (T != null ? T.length : 0) - 1; i++ )
        {
            Dest[0][Ptr + i] = (byte)(255 & T[(T != null ? T.length : 0) - i - 1]);
		}//for

        Ptr += (T != null ? T.length : 0);

        TagS = (TElASN1SimpleTag)((TElASN1ConstrainedTag)(Tag.getField(0))).getField(6);
        T = TagS.getContent();
        for(I = 0; I <= (T != null ? T.length : 0) - 1 && ((255 & T[I]) == 0); I++ );

        T = (byte[])SBStrUtils.copy(T, I, T != null ? T.length : 0);

        if ((T != null ? T.length : 0) < Bits >>> 4) 
        {
            bs = new byte[][]{R};
            SBUtils.setLength(bs, Bits >>> 4);
            R = bs[0];
            system.fillchar(R, Bits >>> 4, (byte)(0));
            SBUtils.sbMove(T, 0, R, (Bits >>> 4) - (T != null ? T.length : 0), T != null ? T.length : 0);
            bs = new byte[][]{T};
            SBUtils.setLength(bs, Bits >>> 4);
            T = bs[0];

            SBUtils.sbMove(R, 0, T, 0, Bits >>> 4);
		}

        for(int i = 0; i <= (T != null ? T.length : 0) - 1; i++ )
        {
            Dest[0][Ptr + i] = (byte)(255 & T[(T != null ? T.length : 0) - i - 1]);
        }//for

        Ptr += (T != null ? T.length : 0);

        TagS = (TElASN1SimpleTag)((TElASN1ConstrainedTag)(Tag.getField(0))).getField(7);
        T = TagS.getContent();
        for(I = 0; I <= (T != null ? T.length : 0) - 1 && ((255 & T[I]) == 0); I++ );

        T = (byte[])SBStrUtils.copy(T, I, T != null ? T.length : 0);

        if ((T != null ? T.length : 0) < Bits >>> 4) 
        {
            bs = new byte[][]{R};
            SBUtils.setLength(bs, Bits >>> 4);
            R = bs[0];
            system.fillchar(R, Bits >>> 4, (byte)(0));
            SBUtils.sbMove(T, 0, R, (Bits >>> 4) - (T != null ? T.length : 0), T != null ? T.length : 0);
            bs = new byte[][]{T};
            SBUtils.setLength(bs, Bits >>> 4);
            T = bs[0];

            SBUtils.sbMove(R, 0, T, 0, Bits >>> 4);
        }

        for(int i = 0; i <= (T != null ? T.length : 0) - 1; i++ ) 
        {
            Dest[0][Ptr + i] = (byte)(255 & T[(T != null ? T.length : 0) - i - 1]);
		}//for

        Ptr += (T != null ? T.length : 0);

        TagS = (TElASN1SimpleTag)((TElASN1ConstrainedTag)(Tag.getField(0))).getField(8);
        T = TagS.getContent();
        for(I = 0; I <= (T != null ? T.length : 0) - 1 && ((255 & T[I]) == 0); I++);

        T = (byte[])SBStrUtils.copy(T, I, T != null ? T.length : 0);

        if ((T != null ? T.length : 0) < Bits >>> 4) 
        {
            bs = new byte[][]{R};
            SBUtils.setLength(bs, Bits >>> 4);
            R = bs[0];
            system.fillchar(R, Bits >>> 4, (byte)(0));
            SBUtils.sbMove(T, 0, R, (Bits >>> 4) - (T != null ? T.length : 0), T != null ? T.length : 0);
            bs = new byte[][]{T};
            SBUtils.setLength(bs, Bits >>> 4);
            T = bs[0];

            SBUtils.sbMove(R, 0, T, 0, Bits >>> 4);
		}

        for(int i = 0; i <= (T != null ? T.length : 0) - 1; i++ )
        {
            Dest[0][Ptr + i] = (byte)(255 & T[(T != null ? T.length : 0) - i - 1]);
		}//for

        Ptr += (T != null ? T.length : 0);

        // Field 3 is written last and padded to Bits/8, the modulus width: 128 bytes for 1024
        // bits, making a body of 4+4+4+128+5*64+128 = 588 bytes.
        TagS = (TElASN1SimpleTag)((TElASN1ConstrainedTag)(Tag.getField(0))).getField(3);
        T = TagS.getContent();
        for(I = 0; I <= (T != null ? T.length : 0) - 1 && ((255 & T[I]) == 0); I++);

        T = (byte[])SBStrUtils.copy(T, I, T != null ? T.length : 0);

        if ((T != null ? T.length : 0) < Bits >>> 3) 
        {
            bs = new byte[][]{R};
            SBUtils.setLength(bs, Bits >>> 3);
            R = bs[0];
            system.fillchar(R, Bits >>> 3, (byte)(0));
            SBUtils.sbMove(T, 0, R, (Bits >>> 3) - (T != null ? T.length : 0), T != null ? T.length : 0);
            bs = new byte[][]{T};
            SBUtils.setLength(bs, Bits >>> 3);
            T = bs[0];

            SBUtils.sbMove(R, 0, T, 0, Bits >>> 3);
		}

        for(int i = 0; i <= (T != null ? T.length : 0) - 1; i++ ) 
        {
            Dest[0][Ptr + i] = (byte)(255 & T[(T != null ? T.length : 0) - i - 1]);
		}//for

        Ptr += (T != null ? T.length : 0);

        result = Ptr - Offset;
    }//try   
    finally
    {
    	SBUtils.releaseArray(new byte[][]{S});
    	SBUtils.releaseArray(new byte[][]{T});
    	SBUtils.releaseArray(new byte[][]{R});

   	    SBUtils.freeAndNil(new Object[]{Tag});
    }
return result;    
}

/**
 * Wraps a 32-byte GOST private key with keyWrapCryptoPro, using the fixed KEK and a random 8-byte
 * UKM. It writes the DER structure holding UKM, wrapped key, MAC and algorithm parameters at
 * Dest[0][Offset]. Returns the length, which must be exactly 98, or 0 for an input of any other
 * length, a failed wrap or any other encoded size.
 */
static final int writeCPGOSTPrivateKey
	(byte[] Buffer, byte[][] Dest, int Offset, 
	TElAlgorithmIdentifier Algorithm)
{
    byte[] UKM = SBUtils.emptyArray();
    byte[] MAC1 = SBUtils.emptyArray();
    byte[] MAC2 = SBUtils.emptyArray();
    byte[] Key = SBUtils.emptyArray();
    byte[] EncKey = SBUtils.emptyArray();
    byte[] KEK = SBUtils.emptyArray();
    byte[] DKEK = SBUtils.emptyArray();
    byte[] Buf = SBUtils.emptyArray();
    byte[][] bs;
    int KeySize, MACSize;
    KeySize = MACSize = 0;

	int result = 0;  

    if ((Buffer != null ? Buffer.length : 0) != 32) 
	{
		return result;
	}

	try
	{
        bs = new byte[][]{UKM};
        SBUtils.setLength(bs, 8);
        UKM = bs[0];
        bs = new byte[][]{MAC1};
        SBUtils.setLength(bs, 4);
        MAC1 = bs[0];
        bs = new byte[][]{MAC2};
        SBUtils.setLength(bs, 4);
        MAC2 = bs[0];
        bs = new byte[][]{Key};
        SBUtils.setLength(bs, 32);
        Key = bs[0];
        bs = new byte[][]{KEK};
        SBUtils.setLength(bs, 32);
        KEK = bs[0];
        bs = new byte[][]{DKEK};
        SBUtils.setLength(bs, 32);
        DKEK = bs[0];
        bs = new byte[][]{EncKey};
        SBUtils.setLength(bs, 32);
        EncKey = bs[0];
  
        // A fresh random UKM is drawn on each call, so two calls on the same key give different
        // output.
        SBRandom.sbRndGenerate(UKM, 8);
        SBUtils.sbMove(Buffer, 0, Key, 0, 32);
        SBUtils.sbMove(writeCPGOSTPrivateKey_KEK_PASSWORD, 0, KEK, 0, 32);

        KeySize = (32);
        MACSize = 4;
        byte[][] encKeyRef = {EncKey};
        int[] keySizeRef = {KeySize};
        byte[][] macRef = {MAC1};
        int[] macSizeRef = {MACSize};
        boolean wrapped = SBGOST2814789.keyWrapCryptoPro(UKM, Key, KEK, encKeyRef, keySizeRef, macRef, macSizeRef);
        EncKey = encKeyRef[0];
        MAC1 = macRef[0];
		if (!wrapped) {
	        return result;
		}

        // MAC2, written as the trailing OCTET STRING, is four zero bytes.
        MAC2[0] = 0;
        MAC2[1] = 0;
        MAC2[2] = 0;
        MAC2[3] = 0;
		// Builds SEQUENCE { SEQUENCE { OCTET STRING UKM, SEQUENCE { OCTET STRING EncKey, OCTET
		// STRING MAC1 }, [0xA0] { tag 3 field, algorithm } }, OCTET STRING MAC2 }. The addField
		// flag picks a constrained (true) or primitive (false) child.
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
        Tag.setTagId((byte)48);
		try
		{
            Tag.addField(true);
            Tag.addField(false);
            TElASN1ConstrainedTag cTag = (TElASN1ConstrainedTag)Tag.getField(0);
            cTag.setTagId((byte)48);
            cTag.addField(false);
            cTag.addField(true);
			cTag.addField(true);
            ((TElASN1SimpleTag)cTag.getField(0)).setTagId((byte)4);
			((TElASN1SimpleTag)cTag.getField(0)).setContent(UKM);
            cTag = (TElASN1ConstrainedTag)cTag.getField(1);
            cTag.setTagId((byte)48);
            cTag.addField(false);
			cTag.getField(0).setTagId((byte)4);
			((TElASN1SimpleTag)cTag.getField(0)).setContent(EncKey);
			cTag.addField(false);
			cTag.getField(1).setTagId((byte)4);
			((TElASN1SimpleTag)cTag.getField(1)).setContent(MAC1);

			cTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.getField(0)).getField(2);
			cTag.setTagId((byte)0xA0);
            cTag.addField(false);
			cTag.getField(0).setTagId((byte)3);
			((TElASN1SimpleTag)cTag.getField(0)).setContent(SBUtils.bytesOfString(""));
            cTag.addField(true);
			
            // The identifier writes itself into field 1 of the [0xA0] node, whose tag is then set
            // to 0xA0. If that field's second child has three fields, the third is removed.
            Algorithm.saveToTag(((TElASN1ConstrainedTag)cTag.getField(1)));
			cTag.getField(1).setTagId((byte)0xA0);
	        if (((TElASN1ConstrainedTag)cTag.getField(1)).getCount() >= 2 && 
                ((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)cTag.getField(1)).getField(1)).getCount() == 3) 
                ((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)cTag.getField(1)).getField(1)).removeField(2);
		
			((TElASN1SimpleTag)Tag.getField(1)).setTagId((byte)4);
			((TElASN1SimpleTag)Tag.getField(1)).setContent(MAC2);

			// Saves twice: the first call with an empty buffer yields the needed size in sizeRef,
			// Buf is grown to that size, and the second call writes into it.
			KeySize = 0;
			int[] sizeRef = {KeySize};
			bs = new byte[][]{Buf};
            Tag.saveToBuffer(bs, sizeRef);
            Buf = bs[0];
            KeySize = sizeRef[0];
            bs = new byte[][]{Buf};
            SBUtils.setLength(bs, KeySize);
            Buf = bs[0];
            sizeRef[0] = KeySize;
            bs = new byte[][]{Buf};
            Tag.saveToBuffer(bs, sizeRef);
            Buf = bs[0];
            KeySize = sizeRef[0];
            bs = new byte[][]{Buf};
            SBUtils.setLength(bs, KeySize);
            Buf = bs[0];
		} 
		finally
		{
			SBUtils.freeAndNil(new Object[]{Tag});
		}                	
		
        // Only a 98-byte encoding is copied out. That fits the 114-byte blob writeMSKeyBlobEx
        // builds (16-byte header plus 98), and parseMSKeyBlob reads UKM, key and MAC at fixed
        // offsets inside it.
        if (KeySize == 58 + 40) 
	    {
            SBUtils.sbMove(Buf, 0, Dest[0], Offset, KeySize);
	        result = KeySize;
		} 
	}
    finally     
    {
    	SBUtils.releaseArray(new byte[][]{UKM});
    	SBUtils.releaseArray(new byte[][]{MAC1});
    	SBUtils.releaseArray(new byte[][]{MAC2});
    	SBUtils.releaseArray(new byte[][]{Key});
    	SBUtils.releaseArray(new byte[][]{EncKey});
    	SBUtils.releaseArray(new byte[][]{KEK});
    	SBUtils.releaseArray(new byte[][]{DKEK});
    	SBUtils.releaseArray(new byte[][]{Buf});
    }//finally	
    return result;
}

    /**
     * Picks the blob writer from the runtime class of Algorithm. RSA and DSA identifiers go to
     * writeMSKeyBlob, GOST identifiers are built here as a fixed 114-byte private blob, and any
     * other gives false with OutSize 0. Buffer holds what the chosen writer expects: ASN.1 for RSA
     * and DSA, raw 32 bytes for GOST.
     */
    public static final boolean writeMSKeyBlobEx(byte[] Buffer, byte[][] OutBuffer, int[] OutSize, TElAlgorithmIdentifier Algorithm)
    {
        boolean result = false;
    	byte[] OutBuf = SBUtils.emptyArray();
    	byte[][] bs;
    	try
    	{
            bs = new byte[][]{OutBuf};
            SBUtils.setLength(bs, 0);
            OutBuf = bs[0];
            if ((Algorithm instanceof TElRSAAlgorithmIdentifier)) 
            {
                result = writeMSKeyBlob(Buffer, OutBuffer, OutSize, SB_KEY_BLOB_RSA);
                return result;
			} 


            else if ((Algorithm instanceof TElDSAAlgorithmIdentifier)) 
            {
                result = writeMSKeyBlob(Buffer, OutBuffer, OutSize, SB_KEY_BLOB_DSS);
                return result;
            } 

            else if ((Algorithm instanceof TElGOST3410AlgorithmIdentifier)) 
            {
                // Capacity check: a smaller OutSize is raised to 114 and false is returned, so the
                // caller can retry with a larger buffer.
                if (OutSize[0] < 114) 
                {
                    OutSize[0] = 114;
                    result = false;
                    return result;
				}//if 

                bs = new byte[][]{OutBuf};
                SBUtils.setLength(bs, 114);
                OutBuf = bs[0];
                OutBuf[0] = MS_PRIVATEKEYBLOB;
                OutBuf[1] = MS_VERSION;
                OutBuf[2] = 0;
                OutBuf[3] = 0;
                int Alg;
                // The algorithm id is written big-endian as 1E 2E 00 00 or 23 2E 00 00.
                // parsePublicKeyStruc reads these little-endian as 0x2E1E or 0x2E23, the GOST
                // values parseMSKeyBlob accepts; an unknown OID writes 0.
                if (SBUtils.compareContent(Algorithm.getAlgorithmOID(), TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_1994))) 
					Alg = 0x1E2E0000;
                else if(SBUtils.compareContent(Algorithm.getAlgorithmOID(), TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_2001)))
					Alg = 0x232E0000;
				else Alg = 0;
					
				OutBuf[4] = (byte)(255 & (Alg >>> 24));
				OutBuf[5] = (byte)(255 & (Alg >>> 16));
				OutBuf[6] = (byte)(255 & (Alg >>> 8));
				OutBuf[7] = (byte)(255 & Alg);
                
				// Bytes 8..11 come from a fixed string; parseMSKeyBlob compares the same four
				// bytes against a fixed string of its own.
				OutBuf[8] = (byte)(ShortstringClass.CreateFromLiteralStringBytes("").charAt(0) & 255);
				OutBuf[9] = (byte)(ShortstringClass.CreateFromLiteralStringBytes("").charAt(1) & 255);
				OutBuf[10] = (byte)(ShortstringClass.CreateFromLiteralStringBytes("").charAt(2) & 255);
				OutBuf[11] = (byte)(ShortstringClass.CreateFromLiteralStringBytes("").charAt(3) & 255);
				
				// Bytes 12..15 hold 32 followed by zeros; parseMSKeyBlob requires byte 12 to be
				// 32.
				OutBuf[12] = 32;
				OutBuf[13] = 0;
				OutBuf[14] = 0;
				OutBuf[15] = 0;
				
                bs = new byte[][]{OutBuf};
                // The 98-byte wrapped-key structure follows at offset 16; a return of 0 or less
                // means failure.
                int Ptr = writeCPGOSTPrivateKey(Buffer, bs, 16, Algorithm);
                OutBuf = bs[0];
                if (Ptr <= 0) 
                {
                    result = false;
                    OutSize[0] = 0;
                } 
                else 
                {
                    // OutSize becomes 16 + 98 = 114, and the staged bytes are copied into the
                    // caller's buffer.
                    OutSize[0] = Ptr + 16;
                    SBUtils.sbMove(OutBuf, 0, OutBuffer[0], 0, OutSize[0]);
                    result = true;
				}
            } 
            else 
            {
                result = false;
                OutSize[0] = 0;
			}//else
    	}//try
    	finally
    	{
    		SBUtils.releaseArray(new byte[][]{OutBuf});
    	}    	
        return result;
	}

    /**
     * Decodes the blob in Buffer into OutBuffer, returns 0 or an SB_MSKEYBLOB_ERROR code, and
     * reports the blob type in BlobType. Blobs of type 6 or 7 are handled by algorithm id. RSA
     * becomes an ASN.1 private or public key, DSS a DSA private key, and GOST the 32 raw key bytes
     * after unwrapping. Blobs of other types have their body after the header copied out
     * unchanged. All temporary arrays are released in finally.
     */
    public static final int parseMSKeyBlob(byte[] Buffer, byte[][] OutBuffer, int[] OutSize, int[] BlobType)
    {
        int result;
    	int Position = 0;

        byte[] PubExpBuf = SBUtils.emptyArray();
        byte[] APubMod = SBUtils.emptyArray();
        byte[] APrivExp = SBUtils.emptyArray();
        byte[] APr1 = SBUtils.emptyArray();
        byte[] APr2 = SBUtils.emptyArray();
        byte[] AExp1 = SBUtils.emptyArray();
        byte[] AExp2 = SBUtils.emptyArray();
        byte[] ACoef = SBUtils.emptyArray();
        byte[] UKM = SBUtils.emptyArray();
        byte[] KEK = SBUtils.emptyArray();
        byte[] Key = SBUtils.emptyArray();
        byte[] DKey = SBUtils.emptyArray();
        byte[] MAC = SBUtils.emptyArray();
        byte[] TmpBuf = SBUtils.emptyArray();
        byte[][] bs;
        					
        int BitLen, PubExp;
    	int KeyAlg;
        int Size;

        BitLen = PubExp = 0;
        KeyAlg = 0;
        BlobType[0] = 0;
        result = 0;
        try
        {
			BlobType[0] = 0;
			bs = new byte[][]{PubExpBuf};
			SBUtils.setLength(bs, 4);
			PubExpBuf = bs[0];
			bs = new byte[][]{UKM};
			SBUtils.setLength(bs, 0);
			UKM = bs[0];
			bs = new byte[][]{KEK};
			SBUtils.setLength(bs, 0);
			KEK = bs[0];
			bs = new byte[][]{Key};
			SBUtils.setLength(bs, 0);
			Key = bs[0];
			bs = new byte[][]{DKey};
			SBUtils.setLength(bs, 0);
			DKey = bs[0];
			bs = new byte[][]{MAC};
			SBUtils.setLength(bs, 0);
			MAC = bs[0];
			bs = new byte[][]{TmpBuf};
			SBUtils.setLength(bs, 0);
			TmpBuf = bs[0];
			// Size tracks the bytes left after Position; fewer than 8 can't hold the header.
			Size = (Buffer != null ? Buffer.length : 0);
			if (Size < 8) {
	            result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
				return result;
			}

			int[] i1Ref = new int[1];
			int[] i2Ref = new int[1];
			// Header parse; on failure its code is returned, with BlobType possibly already set.
			result = parsePublicKeyStruc(Buffer, Position, BlobType, i2Ref);
			KeyAlg = i2Ref[0];
			if (result != 0) 
			{
				return result;
			}

			// Position and Size move past the 8-byte header together, so Size stays the count of
			// bytes left.
			Size -= 8;
			Position += 8;

			if (((BlobType[0] >= MS_PUBLICKEYBLOB) && BlobType[0] <= MS_PRIVATEKEYBLOB))
			{
				// Types 6 and 7 need at least the 12-byte key header that follows.
				if (Size < 12) 
				{
					result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
					return result;
				}

				// The two RSA algorithm ids; parseRSAPUBKEY then checks that the magic agrees with
				// BlobType.
				if ((KeyAlg == 0x0000A400) || (KeyAlg == 0x00002400))
				{
					i1Ref[0] = BitLen;
					i2Ref[0] = PubExp;

					result = parseRSAPUBKEY(Buffer, Position, BlobType[0], i1Ref, i2Ref);
	                BitLen = i1Ref[0];
					PubExp = i2Ref[0];
					if (result != 0) {
						return result;
					}

					// BitLen is read as a signed int, so a set top bit makes it negative; that is
					// rejected before BitLen is used in sizes.
					if (BitLen < 0) {
						result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
						return result;
					}

					// The exponent is stored big-endian for ASN.1: 65537 gives 00 01 00 01.
					PubExpBuf[0] = (byte)(255 & (PubExp >>> 24));
					PubExpBuf[1] = (byte)(255 & (PubExp >>> 16));
					PubExpBuf[2] = (byte)(255 & (PubExp >>> 8));
					PubExpBuf[3] = (byte)(255 & PubExp);

					Size -= 12;
					Position += 12;
					// The modulus alone, BitLen/8 bytes, must fit in what is left.
					if (BitLen >>> 3 > Size) 
					{
						result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
						return result;
					}
					
					if (BlobType[0] != MS_PUBLICKEYBLOB) 
					{
						// A private body needs the modulus and APrivExp at BitLen/8 bytes each
						// plus five values at BitLen/16. Both sums come to 576 bytes for 1024
						// bits. The first sum is computed in long.
						if (2L * (BitLen >>> 3) + 5L * (BitLen >>> 4) > Size || (BitLen >>> 4) + (BitLen >>> 1) > Size) {
							result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
							return result;
						}

						bs = new byte[][]{APubMod};
						SBUtils.setLength(bs, BitLen >>> 3);
						APubMod = bs[0];
						bs = new byte[][]{APrivExp};
						SBUtils.setLength(bs, BitLen >>> 3);
						APrivExp = bs[0];
						bs = new byte[][]{APr1};
						SBUtils.setLength(bs, BitLen >>> 4);
						APr1 = bs[0];
						bs = new byte[][]{APr2};
						SBUtils.setLength(bs, BitLen >>> 4);
						APr2 = bs[0];
						bs = new byte[][]{AExp1};
						SBUtils.setLength(bs, BitLen >>> 4);
						AExp1 = bs[0];
						bs = new byte[][]{AExp2};
						SBUtils.setLength(bs, BitLen >>> 4);
						AExp2 = bs[0];
						bs = new byte[][]{ACoef};
						SBUtils.setLength(bs, BitLen >>> 4);
						ACoef = bs[0];

	                    // Offsets from Position for 1024 bits: modulus 0..127, APr1 128..191, APr2
	                    // 192..255, AExp1 256..319, AExp2 320..383, ACoef 384..447, APrivExp
	                    // 448..575. Each is read from its last byte backwards, turning
	                    // little-endian into big-endian.
	                    for(int I1 = 0; I1 <= (BitLen >>> 3) - 1; I1++) 
	                    {
							APubMod[I1] = (byte)(255 & Buffer[Position + (BitLen >>> 3) - I1 - 1]);
							APrivExp[I1] = (byte)(255 & Buffer[Position + 2 * (BitLen >>> 3) + 5 * (BitLen >>> 4) - I1 - 1]);
						}

						for(int I1 = 0; I1 <= (BitLen >>> 4) - 1; I1++) 
						{
							APr1[I1] = (byte)(255 & Buffer[Position + (BitLen >>> 3) + (BitLen >>> 4) - I1 - 1]);
							APr2[I1] = (byte)(255 & Buffer[Position + (BitLen >>> 3) + 2 * (BitLen >>> 4) - I1 - 1]);
							// BitLen*3 and BitLen*5 are shifted in long so the product can't
							// overflow. For a BitLen divisible by 16 they equal 3 and 5 times
							// BitLen/16.
							AExp1[I1] = (byte)(255 & Buffer[Position + (BitLen >>> 3) + (int)((long)BitLen * 3 >>> 4) - I1 - 1]);
							AExp2[I1] = (byte)(255 & Buffer[Position + (BitLen >>> 3) + 4 * (BitLen >>> 4) - I1 - 1]);
							ACoef[I1] = (byte)(255 & Buffer[Position + (BitLen >>> 3) + (int)((long)BitLen * 5 >>> 4) - I1 - 1]);
						}

						// A false from encodePrivateKey is reported as BUFFER_TOO_SMALL.
						if (!SBRSA.encodePrivateKey(APubMod, PubExpBuf, APrivExp, APr1, APr2, AExp1, AExp2, ACoef, OutBuffer, OutSize)) 
							result = SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
						else
							result = 0;
					} 
					else 
					{
						bs = new byte[][]{APubMod};
						SBUtils.setLength(bs, BitLen >>> 3);
						APubMod = bs[0];

						for(int I1 = 0; I1 <= (BitLen >>> 3) - 1; I1++) 
						{                        
							APubMod[I1] = (byte)(255 & Buffer[Position + (BitLen >>> 3) - I1 - 1]);
						}
						
	                    // A public blob carries only the modulus after the 12-byte header. It is
	                    // reversed and encoded with the exponent as a SEQUENCE of two INTEGERs.
	                    if (!encodeRSAPublicKey(APubMod, PubExpBuf, OutBuffer, OutSize))
							result = SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
	                    else
	                    	result = 0;
					}

					return result;
				}

				if (KeyAlg == 0x00002200)
				{
					// DSS is handled only as a private blob; a public DSS blob gives
					// NO_PRIVATE_KEY.
					if (BlobType[0] != MS_PRIVATEKEYBLOB)
					{
						result = SB_MSKEYBLOB_ERROR_NO_PRIVATE_KEY;
						return result;
					}

					parseDSSPUBKEY(Buffer, Position, i1Ref);
	                BitLen = i1Ref[0];

					// Skips the magic and the bit-length word read by parseDSSPUBKEY. The rest
					// must hold P and G at BitLen/8 bytes each plus a 20-byte Q and a 20-byte X:
					// 296 bytes for 1024 bits.
					Size -= 8;
					Position += 8;
					// BitLen is the size of P
					if ((BitLen >>> 3) * 2 + 40 > Size)
					{
						result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
						return result;
					}

					result = dss2PrivateKey(Buffer, Position, BitLen >>> 3, OutBuffer, OutSize);
					return result;
				}

				if ((KeyAlg == 0x00002E1E) || (KeyAlg == 0x00002E23)) 
				{
					// The output is the 32-byte key, so capacity is checked first, and OutSize is
					// set to 32 when too small.
					if (OutSize[0] < 32) {
						result = SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
						OutSize[0] = 32;
						return result;
					}

					// From here on, every early return reports INVALID_FORMAT.
					result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;

					// The body after the header must be exactly 106 bytes, making the 114-byte
					// blob that writeMSKeyBlobEx writes.
					if (Size != 42 + 32 + 4 + 28) {
						return result;
					}
					bs = new byte[][]{TmpBuf};
					SBUtils.setLength(bs, 4);
					TmpBuf = bs[0];
					SBUtils.sbMove(Buffer, Position, TmpBuf, 0, 4);
					Position += 4;
					// Bytes 8..11 must equal a fixed four-byte string, and byte 12 must be 32.
					if (!SBUtils.compareMem(TmpBuf, 0, SBUtils.bytesOfString(""), 0, 4)) {
						return result;
					}
					SBUtils.sbMove(Buffer, Position, TmpBuf, 0, 4);
					Position += 4;
					if (((255 & TmpBuf[0])) != 32) {
						return result;
					}

					bs = new byte[][]{UKM};
					SBUtils.setLength(bs, 8);
					UKM = bs[0];
					bs = new byte[][]{MAC};
					SBUtils.setLength(bs, 4);
					MAC = bs[0];
					bs = new byte[][]{KEK};
					SBUtils.setLength(bs, 32);
					KEK = bs[0];
					bs = new byte[][]{Key};
					SBUtils.setLength(bs, 32);
					Key = bs[0];
					bs = new byte[][]{DKey};
					SBUtils.setLength(bs, 32);
					DKey = bs[0];

					// UKM, wrapped key and MAC are taken at absolute offsets 22, 34 and 68, not
					// relative to Position. These match the DER that writeCPGOSTPrivateKey places
					// after the 16-byte header. Two SEQUENCE headers and an OCTET STRING header
					// come before UKM, a SEQUENCE and an OCTET STRING header before the key, and a
					// 2-byte header before the MAC.
					SBUtils.sbMove(Buffer, 22, UKM, 0, 8);
					SBUtils.sbMove(Buffer, 34, Key, 0, 32);
					SBUtils.sbMove(Buffer, 68, MAC, 0, 4);

					SBUtils.sbMove(parseMSKeyBlob_KEK_PASSWORD, 0, KEK, 0, 32);
					byte[][] dKeyRef = {DKey};
					int[] sizeRef = {Size};
					// Size is reused as the size reference for the unwrapped key; on success 32
					// bytes of DKey are copied out.
					boolean unwrapped = SBGOST2814789.keyUnwrapCryptoPro(UKM, Key, KEK, MAC, dKeyRef, sizeRef);
					DKey = dKeyRef[0];
					if (unwrapped) 
					{
						SBUtils.sbMove(DKey, 0, OutBuffer[0], 0, 32);
						OutSize[0] = 32;
						result = 0;
						return result;
					}

					return result;
				}//if

				// Any other algorithm id inside a type 6 or 7 blob.
				result = SB_MSKEYBLOB_ERROR_UNSUPPORTED_ALGORITHM;
				return result;
			}

			// Other blob types: the remainder after the header is copied unchanged. OutSize is set
			// to that length either way, so on BUFFER_TOO_SMALL it tells the caller how much room
			// is needed.
			if (OutSize[0] >= Size) {
				SBUtils.sbMove(Buffer, Position, OutBuffer[0], 0, Size);
				result = 0;
			} 
			else {
				result = SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
			}

            OutSize[0] = Size;
	        return result;
        }//try
        finally
        {
    		SBUtils.releaseArray(new byte[][]{APubMod});
    		SBUtils.releaseArray(new byte[][]{APrivExp});
    		SBUtils.releaseArray(new byte[][]{APr1});
    		SBUtils.releaseArray(new byte[][]{APr2});
    		SBUtils.releaseArray(new byte[][]{AExp1});
    		SBUtils.releaseArray(new byte[][]{AExp2});
    		SBUtils.releaseArray(new byte[][]{ACoef});
    		SBUtils.releaseArray(new byte[][]{UKM});
    		SBUtils.releaseArray(new byte[][]{KEK});
    		SBUtils.releaseArray(new byte[][]{Key});
    		SBUtils.releaseArray(new byte[][]{DKey});
    		SBUtils.releaseArray(new byte[][]{MAC});
    		SBUtils.releaseArray(new byte[][]{TmpBuf});        	
        }
    }	
            
    /**
     * Builds a private blob for an ASN.1 RSA or DSA private key chosen by BlobType.
     * estimateBlobSize gives the required capacity: a parse failure there sets OutSize to 0, and
     * too small a capacity sets OutSize to the estimate, both returning false. On success OutSize
     * is 8 plus the body length. If a body writer returns -1, false is returned with the header
     * already written and OutSize unchanged.
     */
    public static final boolean writeMSKeyBlob(byte[] Buffer, byte[][] OutBuffer, int[] OutSize, byte BlobType)
    {
        
        boolean result = false;

        int Ptr = 0;

        int Alg = 0;
        int Sz;

        int EstSize;

        try
        {
            EstSize = estimateBlobSize(Buffer, BlobType);
        } 
        catch (Throwable e)
        {
            OutSize[0] = 0;
            result = false;
            return result;
        }

        if (OutSize[0] < EstSize) {
            OutSize[0] = EstSize;
            result = false;
            return result;
            }

        // The header always names a private blob, whatever key type follows.
        OutBuffer[0][0] = MS_PRIVATEKEYBLOB;
        OutBuffer[0][1] = MS_VERSION;
        OutBuffer[0][2] = 0;
        OutBuffer[0][3] = 0;

        switch ((short)(255 & BlobType)) {
            case SB_KEY_BLOB_RSA:
                // These ids, written big-endian, read back little-endian as 0xA400 and 0x2200, the
                // values parseMSKeyBlob tests.
                Alg = 0x00A40000;
                break;
            case SB_KEY_BLOB_DSS:
                Alg = 0x00220000;
                break;
            default:
                Alg = 0;
        	}

        OutBuffer[0][4] = (byte)(255 & (Alg >>> 24));
        OutBuffer[0][5] = (byte)(255 & (Alg >>> 16));
        OutBuffer[0][6] = (byte)(255 & (Alg >>> 8));
        OutBuffer[0][7] = (byte)(255 & Alg);
        Ptr += 8;

        // Routes to the body writer starting at offset 8; an unknown BlobType reaches the default
        // and fails.
        switch (Alg) {
        case 0x00A40000:
            Sz=writeRSAPrivateKey(Buffer, OutBuffer, Ptr);
            break;
        case 0x00220000:
            Sz=writeDSSPrivateKey(Buffer, OutBuffer, Ptr);
            break;
        default:
            Sz = -1;
        }

        if (Sz == -1) {
            result = false;
            return result;
            }

        OutSize[0] = Sz + 8;
        result = true;

        return result;
    }
            
    /**
     * Turns an ASN.1 RSA public key in Buffer[StartIndex..StartIndex+Size) into a public blob at
     * OutBuffer[0][OutStartIndex]. Only a BlobType of 1 is handled; since that equals
     * SB_KEY_BLOB_RSA, the inner switch always picks the RSA id. Any other BlobType gives false
     * with OutSize 0. On success OutSize counts from OutStartIndex: 8 + 12 + modulus bytes.
     */
    public static final boolean writeMSPublicKeyBlob(byte[] Buffer, int StartIndex, int Size, byte[][] OutBuffer, 
		int OutStartIndex, int[] OutSize, byte BlobType)
    {
        boolean result = false;
        byte[] M = SBUtils.emptyArray();
        byte[] E = SBUtils.emptyArray();
        int ESize = 0;
        int EstSize;
        int Sz;

		byte[] AlgID = SBUtils.emptyArray();

        if (BlobType == MS_SIMPLEKEYBLOB) 
		{
            // The capacity estimate is twice the input plus 1024 bytes; below it OutSize is raised
            // and false is returned.
            EstSize = (Size << 1) + 1024;
            if (OutSize[0] < EstSize) 
            {
                OutSize[0] = EstSize;
                result = false;
                return result;
            }

            int Ptr = OutStartIndex;
            int OrigPtr = Ptr;
            int Alg = 0;
                                                              
            // The header type written is 6, the public blob type, while the caller passes 1.
            OutBuffer[0][Ptr] = MS_PUBLICKEYBLOB;
            OutBuffer[0][Ptr + 1] = MS_VERSION;
            OutBuffer[0][Ptr + 2] = 0;
            OutBuffer[0][Ptr + 3] = 0;

            switch((short)(255 & BlobType))
			{
            	case SB_KEY_BLOB_RSA:
                	Alg = 0x00A40000;
                	break;
            	case SB_KEY_BLOB_DSS:
                	Alg = 0x00220000;
                	break;
        		default:
        			Alg = 0;
			}

			OutBuffer[0][Ptr + 4] = (byte)(255 & (Alg >>> 24));
			OutBuffer[0][Ptr + 5] = (byte)(255 & (Alg >>> 16));
			OutBuffer[0][Ptr + 6] = (byte)(255 & (Alg >>> 8));
			OutBuffer[0][Ptr + 7] = (byte)(255 & Alg);
                
            Ptr += 8;

            if (Alg == 0x00A40000) 
            {
            	int MSize = 0;
            	
        		byte[] bs = SBUtils.cloneArray(Buffer, StartIndex, Size);
            	byte[][] mRef = new byte[1][];
                system.fpc_initialize_array_dynarr(mRef, 0);
                mRef[0] = M;
                int[] mSizeRef = {MSize};
                byte[][] eRef = new byte[1][];
                system.fpc_initialize_array_dynarr(eRef, 0);
                eRef[0] = E;
                int[] eSizeRef = {ESize};
                byte[][] algRef = new byte[1][];
                system.fpc_initialize_array_dynarr(algRef, 0);
                algRef[0] = AlgID;
                // The first decode runs with empty arrays to learn MSize and ESize; the arrays are
                // then sized and the key is decoded again into them.
                SBRSA.decodePublicKey(bs, mRef, mSizeRef, eRef, eSizeRef, algRef, true);
                M = mRef[0];
                MSize = mSizeRef[0];
                E = eRef[0];
                ESize = eSizeRef[0];
                AlgID = algRef[0];
        		byte[][] mRef2 = new byte[1][];
                system.fpc_initialize_array_dynarr(mRef2, 0);
                mRef2[0] = M;
                SBUtils.setLength(mRef2, MSize);
                M = mRef2[0];
                byte[][] eRef2 = new byte[1][];
                system.fpc_initialize_array_dynarr(eRef2, 0);
                eRef2[0] = E;
                SBUtils.setLength(eRef2, ESize);
                E = eRef2[0];
                bs = SBUtils.cloneArray(Buffer, StartIndex, Size);
            	mRef = new byte[1][];
                system.fpc_initialize_array_dynarr(mRef, 0);
                mRef[0] = M;
                mSizeRef = new int[]{MSize};
                eRef = new byte[1][];
                system.fpc_initialize_array_dynarr(eRef, 0);
                eRef[0] = E;
                eSizeRef = new int[]{ESize};
                algRef = new byte[1][];
                system.fpc_initialize_array_dynarr(algRef, 0);
                algRef[0] = AlgID;
                // Only a successful second decode produces output; otherwise the method returns
                // false.
                if (SBRSA.decodePublicKey(bs, mRef, mSizeRef, eRef, eSizeRef, algRef, true))
                {
                    M = mRef[0];
                    MSize = mSizeRef[0];
                    E = eRef[0];
                    ESize = eSizeRef[0];

            		byte[][] mRef10 = new byte[1][];
                    system.fpc_initialize_array_dynarr(mRef10, 0);
                    mRef10[0] = M;
                    SBUtils.setLength(mRef10, MSize);
                    // Leading zero bytes are trimmed, so a 129-byte modulus starting 00 gives
                    // MSize 128 and a bit length of 1024.
                    M = SBUtils.trimZeros(mRef10[0]);

                    MSize = (M != null ? M.length : 0);
                    int PubExp = 0;
                    int ShlCoeff = 0;
                    // Folds E into an int big-endian, starting from its last byte: 01 00 01 gives
                    // 65537.
                    for(int I1 = ESize - 1; I1 >= 0; I1-- )
                    {
                        PubExp = PubExp|((E[I1] & 255) << ShlCoeff);
                        ShlCoeff += 8;
                    }//for

                    Sz = 12;
                    byte[][] oref = new byte[1][];
                    system.fpc_initialize_array_dynarr(oref, 0);
                    oref[0] = OutBuffer[0];
                    int[] sref = new int[1];
                    sref[0] = Sz;
                    // Writes the RSA key header with the bit length taken from the trimmed
                    // modulus; Sz is 12 on success.
                    writeRSAPUBKEY(MS_PUBLICKEYBLOB, MSize << 3, PubExp, oref, Ptr, sref);
                    OutBuffer[0] = oref[0];
                    Sz = sref[0];

                    Ptr += Sz;

					// The modulus follows reversed, least significant byte first.
					for (int i = 0; i <= (int)(MSize - 1); i++ )
                    {
					   OutBuffer[0][Ptr + i] = (byte)(255 & M[MSize - i - 1]);
					}//for                    

                    Ptr = Ptr + MSize;
                    OutSize[0] = Ptr - OrigPtr;
                    result = true;
                }//if

                return result;
            }//if

            result = false;
            return result;
        }//if

        OutSize[0] = 0;
        result = false;
        return result;
    }

	/**
	 * Writes a public DSS blob at OutBuffer[0][OutStartIndex] from big-endian P, Q, G and Y, with
	 * null arrays counting as empty. Capacity is a fixed 1024 bytes; a smaller OutSize is raised
	 * and false is returned. After the 8-byte header come the magic and P's bit length, then P, Q
	 * in 20 bytes, and G and Y each at P's width, all little-endian. Four 0xFF bytes and 20 zero
	 * bytes end the blob.
	 */
	public static final boolean writeMSDSSPublicKeyBlob(byte[] P, byte[] Q, byte[] G, byte[] Y, byte[][] OutBuffer, 
		int OutStartIndex, int[] OutSize)
    {
		
        boolean result;
        int EstSize;

        result = false;

        EstSize = 1024;

        if (OutSize[0] < EstSize) {
            OutSize[0] = EstSize;
            result = false;
            return result;
        }

        int PSize = (P == null ? 0 : P.length);
        int QSize = (Q == null ? 0 : Q.length);
        int GSize = (G == null ? 0 : G.length);
        int YSize = (Y == null ? 0 : Y.length);

        int Ptr = 0;
        int Bits = 0;

        Ptr = OutStartIndex;
        int OrigPtr = Ptr;

        OutBuffer[0][Ptr] = MS_PUBLICKEYBLOB;
        OutBuffer[0][Ptr + 1] = MS_VERSION;
        OutBuffer[0][Ptr + 2] = 0;
        OutBuffer[0][Ptr + 3] = 0;
        
        // Algorithm bytes 00 22 00 00 read back little-endian as 0x2200, the DSS id.
        OutBuffer[0][Ptr + 4] = (byte)0;
        OutBuffer[0][Ptr + 5] = (byte)0x22;
        OutBuffer[0][Ptr + 6] = (byte)0;
        OutBuffer[0][Ptr + 7] = (byte)0;
        Ptr += 8;
        // DSS1              
        OutBuffer[0][Ptr] = 0x44;
        OutBuffer[0][Ptr + 1] = 0x53;
        OutBuffer[0][Ptr + 2] = 0x53;
        OutBuffer[0][Ptr + 3] = 0x31;

        // Leading zero bytes of P are skipped. A 129-byte P starting 00 gives Idx 1 and 1024 bits,
        // and G and Y are then written at a width of 128.
        int Idx = 0;
        while((Idx < PSize) && (((255 & P[Idx])) == 0)) Idx++;
        Bits = (PSize - Idx) << 3;

        OutBuffer[0][Ptr + 4] = (byte)(255 & Bits);
        OutBuffer[0][Ptr + 5] = (byte)(255 & (Bits >>> 8));
        OutBuffer[0][Ptr + 6] = (byte)(255 & (Bits >>> 16));
        OutBuffer[0][Ptr + 7] = (byte)(255 & (Bits >>> 24));

        Ptr += 8;

        // The P, Q, G and Y area is zeroed first, so a short Q, G or Y ends with zeros, its
        // high-order end in little-endian order.
        SBUtils.fillChar(OutBuffer[0], 20 + 3 * (PSize - Idx), (byte)(0), Ptr);

        for(int i = 0; i <= ((PSize - Idx) - 1); i++) 
        {
            OutBuffer[0][Ptr + i] = (byte)(255 & P[PSize - i - 1]);
		}

        Ptr += PSize - Idx;

		// Q contributes its last min(20, QSize) bytes, reversed; Ptr always advances 20.
		for (int i = 0; i <= (int)(SBUtils.min(20,QSize) - 1); i++)
        {
            OutBuffer[0][Ptr + i] = (byte)(255 & Q[QSize - i - 1]);
		}//for

        Ptr += 20;

		// G and Y are likewise cut or zero-extended to P's width, keeping their low-order bytes.
		for(int i = 0; i <= (int)(SBUtils.min(PSize - Idx,GSize) - 1); i++)
        {
            OutBuffer[0][Ptr + i] = (byte)(255 & G[GSize - i - 1]);
		}//for

        Ptr += (PSize - Idx);

        for(int i = 0; i <= (int)(SBUtils.min(PSize - Idx,YSize) - 1); i++) 
        {
			OutBuffer[0][Ptr + i] = (byte)(255 & Y[YSize - i - 1]);
		}//for

        Ptr += (PSize - Idx);

        OutBuffer[0][Ptr] = (byte)0xFF;
        OutBuffer[0][Ptr + 1] = (byte)0xFF;
        OutBuffer[0][Ptr + 2] = (byte)0xFF;
        OutBuffer[0][Ptr + 3] = (byte)0xFF;

        Ptr += 4;

        // Twenty zero bytes end the blob; for 1024 bits OutSize is 8+8+128+20+128+128+4+20 = 444.
        SBUtils.fillChar(OutBuffer[0], 20, (byte)(0), Ptr);

        Ptr += 20;
        OutSize[0] = Ptr - OrigPtr;
        result = true;

    return result;
    }

	/**
	 * 32-byte KEK copied into the unwrap step of the GOST branch of parseMSKeyBlob; filled once by
	 * the static block.
	 */
	static byte[] parseMSKeyBlob_KEK_PASSWORD = new byte[32];
	/**
	 * 32-byte KEK that writeCPGOSTPrivateKey wraps with; filled once by the static block.
	 */
	static byte[] writeCPGOSTPrivateKey_KEK_PASSWORD = new byte[32];

    /**
     * Runs once at class load, copying 32 bytes from a fixed string into each KEK array before any
     * method reads them.
     */
    static 
	{
  		system.fpc_tcon_byte_array_from_string("",
		writeCPGOSTPrivateKey_KEK_PASSWORD, 0, 32);
		system.fpc_tcon_byte_array_from_string("",
		parseMSKeyBlob_KEK_PASSWORD, 0, 32);
	}
}
