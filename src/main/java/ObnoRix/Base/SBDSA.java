/*
 * Generates DSA domain parameters and key pairs, signs hashes, verifies signatures, checks keys,
 * and converts private keys to and from ASN.1 blobs. Byte arrays are used at the public surface
 * and TLInt big integers inside. Each method turns its input bytes into TLInts with
 * SBUtils.pointerToLInt, computes through SBMath, and writes results back with
 * SBUtils.lIntToPointer. Outputs travel in single-element arrays that a callee may replace, so
 * every call site re-reads element 0 afterwards. When an output buffer is too small, a method
 * returns false and writes the sizes it needs, so a caller can call once to size and again to
 * fill.
 */
package ObnoRix.Base;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Holds only static methods and no fields, so calls share nothing except what SBRandom keeps.
 * Every TLInt a method creates with lCreate is paired with an lDestroy on the path that releases
 * it.
 */
public final class SBDSA
{
    
    /**
     * Checks a DSA signature (R, S) over Hash against domain values P, Q, G and public value Y. It
     * returns true only if the recomputed value equals R. Each array is read over its whole
     * length, and a null array is passed on with length zero. Values outside the allowed ranges
     * return false rather than throwing. All nine TLInts are released in the finally block on
     * every exit.
     */
    public static final boolean validateSignature( byte[] Hash, byte[] P, byte[] Q, byte[] G, byte[] Y, byte[] R, byte[] S )
    {
        // lCreate stores a new TLInt in element 0 of the array it is given. The element is then
        // taken out so the rest of the method can use a plain variable; the same two-step pattern
        // repeats for every TLInt in this class.
        TLInt[] mCreate = new TLInt[1];
        SBMath.lCreate( mCreate );
        TLInt LM = mCreate[0];
        TLInt[] pCreate = new TLInt[1];
        SBMath.lCreate( pCreate );
        TLInt LP = pCreate[0];
        TLInt[] qCreate = new TLInt[1];
        SBMath.lCreate( qCreate );
        TLInt LQ = qCreate[0];
        TLInt[] gCreate = new TLInt[1];
        SBMath.lCreate( gCreate );
        TLInt LG = gCreate[0];
        TLInt[] yCreate = new TLInt[1];
        SBMath.lCreate( yCreate );
        TLInt LY = yCreate[0];
        TLInt[] rCreate = new TLInt[1];
        SBMath.lCreate( rCreate );
        TLInt LR = rCreate[0];
        TLInt[] sCreate = new TLInt[1];
        SBMath.lCreate( sCreate );
        TLInt LS = sCreate[0];
        TLInt[] tmpCreate = new TLInt[1];
        SBMath.lCreate( tmpCreate );
        TLInt LTmp = tmpCreate[0];
        TLInt[] wCreate = new TLInt[1];
        SBMath.lCreate( wCreate );
        TLInt LW = wCreate[0];
        boolean result;
        try
        {
            // Each conversion goes through a fresh holder because pointerToLInt may store a
            // different TLInt in it. Reading the element back keeps LM and the others pointing at
            // the object that now holds the value, which is also the object the finally block must
            // destroy.
            TLInt[] mHolder = {LM};
            SBUtils.pointerToLInt( mHolder, Hash, (Hash!=null?Hash.length:0) );
            LM = mHolder[0];
            TLInt[] pHolder = {LP};
            SBUtils.pointerToLInt( pHolder, P, (P!=null?P.length:0) );
            LP = pHolder[0];
            TLInt[] qHolder = {LQ};
            SBUtils.pointerToLInt( qHolder, Q, (Q!=null?Q.length:0) );
            LQ = qHolder[0];
            TLInt[] gHolder = {LG};
            SBUtils.pointerToLInt( gHolder, G, (G!=null?G.length:0) );
            LG = gHolder[0];
            TLInt[] yHolder = {LY};
            SBUtils.pointerToLInt( yHolder, Y, (Y!=null?Y.length:0) );
            LY = yHolder[0];
            TLInt[] rHolder = {LR};
            SBUtils.pointerToLInt( rHolder, R, (R!=null?R.length:0) );
            LR = rHolder[0];
            TLInt[] sHolder = {LS};
            SBUtils.pointerToLInt( sHolder, S, (S!=null?S.length:0) );
            LS = sHolder[0];
            // The hash is cut to Q's byte length. The cut is measured from the hash's significant
            // bytes, not its array length. With a 160-bit Q, qBytes is 20; a 256-bit hash value
            // gives 32 − 20 = 12, so it is shifted right by 96 bits and its top 20 bytes remain. A
            // hash whose top byte is zero counts as 31 bytes, and its shift is 11 bytes.
            int qBytes = (SBMath.lBitCount(LQ) + 7) >>> 3;
            int shift = ((SBMath.lBitCount(LM) + 7) >>> 3) - qBytes;
            if (shift > 0)
            {
                TLInt[] tmpHolder = {LTmp};
                SBMath.lShrNum( LM, tmpHolder, shift << 3 );
                LTmp = tmpHolder[0];
                TLInt[] mHolder2 = {LM};
                SBMath.lCopy( mHolder2, LTmp );
                LM = mHolder2[0];
            }
            // Every value must be no larger than P, and R and S must lie in 1..Q−1. Q being
            // greater rules out values equal to Q, and a bit count of zero means the value is
            // zero. Any failure skips the arithmetic and returns false.
            int code;
            if ( !SBMath.lGreater( LQ, LP ) && !SBMath.lGreater( LG, LP ) && !SBMath.lGreater( LY, LP ) && !SBMath.lGreater( LS, LP ) && !SBMath.lGreater( LR, LP )
                && SBMath.lGreater( LQ, LR ) && SBMath.lGreater( LQ, LS ) && SBMath.lBitCount( LR ) != 0 && SBMath.lBitCount( LS ) != 0 )
            {
                TLInt[] tmpHolder = {LTmp};
                TLInt[] wHolder = {LW};
                // The fourth output of lgcd is used here as w, the inverse of S modulo Q. The next
                // four steps multiply w into both the hash value and R.
                SBMath.lgcd( LS, LQ, tmpHolder, wHolder );
                LTmp = tmpHolder[0];
                LW = wHolder[0];
                TLInt[] tmpHolder2 = {LTmp};
                // LS and LM are overwritten in place: LS becomes u1 = M·w mod Q and LM becomes u2
                // = R·w mod Q. From here on, neither the original S nor the hash value is
                // available.
                SBMath.lMult( LM, LW, tmpHolder2 );
                LTmp = tmpHolder2[0];
                TLInt[] sHolder2 = {LS};
                SBMath.lMod( LTmp, LQ, sHolder2 );
                LS = sHolder2[0];
                TLInt[] tmpHolder3 = {LTmp};
                SBMath.lMult( LR, LW, tmpHolder3 );
                LTmp = tmpHolder3[0];
                TLInt[] mHolder3 = {LM};
                SBMath.lMod( LTmp, LQ, mHolder3 );
                LM = mHolder3[0];
                TLInt[] tmpHolder4 = {LTmp};
                // LTmp becomes G^u1 mod P, then LG becomes Y^u2 mod P. The generator is
                // overwritten, so later lines must not treat LG as G. Both calls get an empty
                // progress function, null data and false, unlike the cancellable calls in the
                // blob-producing generate.
                SBMath.lmModPower( LG, LS, LP, tmpHolder4, new TSBMathProgressFunc(), null, false );
                LTmp = tmpHolder4[0];
                TLInt[] gHolder2 = {LG};
                SBMath.lmModPower( LY, LM, LP, gHolder2, new TSBMathProgressFunc(), null, false );
                LG = gHolder2[0];
                TLInt[] sHolder3 = {LS};
                // The product is reduced first modulo P and then modulo Q, giving v = ((G^u1·Y^u2)
                // mod P) mod Q. The signature holds when v equals the R read from the input.
                SBMath.lMult( LG, LTmp, sHolder3 );
                LS = sHolder3[0];
                TLInt[] tmpHolder5 = {LTmp};
                SBMath.lMod( LS, LP, tmpHolder5 );
                LTmp = tmpHolder5[0];
                TLInt[] sHolder4 = {LS};
                SBMath.lMod( LTmp, LQ, sHolder4 );
                LS = sHolder4[0];
                result = SBMath.lEqual( LS, LR );
                code = 0;
            }
            else
            {
                result = false;
                code = 2;
            }
        }
        finally
        {
            // Every TLInt is destroyed here, including those reassigned above. Because each
            // variable was refreshed from its holder after every call, the finally block releases
            // the objects currently in use.
            TLInt[] mHolder = {LM};
            SBMath.lDestroy( mHolder );
            TLInt mCleared = mHolder[0];
            TLInt[] pHolder = {LP};
            SBMath.lDestroy( pHolder );
            TLInt pCleared = pHolder[0];
            TLInt[] qHolder = {LQ};
            SBMath.lDestroy( qHolder );
            TLInt qCleared = qHolder[0];
            TLInt[] gHolder = {LG};
            SBMath.lDestroy( gHolder );
            TLInt gCleared = gHolder[0];
            TLInt[] yHolder = {LY};
            SBMath.lDestroy( yHolder );
            TLInt yCleared = yHolder[0];
            TLInt[] rHolder = {LR};
            SBMath.lDestroy( rHolder );
            TLInt rCleared = rHolder[0];
            TLInt[] sHolder = {LS};
            SBMath.lDestroy( sHolder );
            TLInt sCleared = sHolder[0];
            TLInt[] tmpHolder = {LTmp};
            SBMath.lDestroy( tmpHolder );
            TLInt tmpCleared = tmpHolder[0];
            TLInt[] wHolder = {LW};
            SBMath.lDestroy( wHolder );
            TLInt wCleared = wHolder[0];
        }
        return result;
    }
    
    /**
     * Produces a 160-bit candidate Q from a fresh random 25-byte seed and stores that seed in
     * Seed[0]. It hashes the seed with SHA-1, hashes a variant with a different last byte, and
     * XORs the two digests. It does not test primality; callers loop until SBMath.lIsPrime accepts
     * Q. Seed[0] must already hold at least 25 bytes, since byte 24 is read from it and 25 bytes
     * are copied into it.
     */
    static final void generateDSAQ( TLInt[] Q, byte[][] Seed )
    {
        TMessageDigest160 digest1 = new TMessageDigest160();
        TMessageDigest160 digest2 = new TMessageDigest160();
        byte[] FSeed = new byte[0];
        byte[] U = new byte[0];
        byte[][] seedBox = new byte[1][];
        system.fpc_initialize_array_dynarr( seedBox, 0 );
        seedBox[0] = FSeed;
        // FSeed gets 25 bytes and U gets 20, the SHA-1 digest length, so the XOR loop below covers
        // exactly one digest.
        SBUtils.setLength( seedBox, 25 );
        FSeed = seedBox[0];
        byte[][] uBox = new byte[1][];
        system.fpc_initialize_array_dynarr( uBox, 0 );
        uBox[0] = U;
        SBUtils.setLength( uBox, 20 );
        U = uBox[0];
        // Every call reseeds the random generator before the seed bytes are drawn.
        SBRandom.sbRndSeedTime();
        // index starts at 0xffff, so the first increment, masked to 16 bits, wraps it to 0. The
        // loop then fills bytes 0 through 24 and stops once index 24 has been written.
        int index = (0xffff & -1);
        do
        {
            index = (index + 1) & 0xffff;
            FSeed[index] = (byte)(SBRandom.sbRndGenerate( 256 ) & 0xff);
        }
        while ( index < 24 );
        SBSHA.hashSHA1( FSeed, 25 ).fpcDeepCopy( digest1 );
        // The second hash input differs from the first only in byte 24. That byte is set from
        // Seed[0][24], the seed the caller passed in, plus one and wrapped to a byte, so 0xff
        // becomes 0x00.
        FSeed[24] = (byte)(((Seed[0][24] & 0xff & 0xff) + 1) & 0xff);
        SBSHA.hashSHA1( FSeed, 25 ).fpcDeepCopy( digest2 );
        byte[] TmpBuf1 = SBUtils.digestToByteArray160( digest1 );
        byte[] TmpBuf2 = SBUtils.digestToByteArray160( digest2 );
        index = (0xffff & -1);
        do
        {
            index = (index + 1) & 0xffff;
            // U[i] is digest2[i] XOR digest1[i] for i from 0 to 19, using the same wrap-around
            // start as the seed loop.
            U[index] = (byte)((((TmpBuf2[index] & 0xff & 0xff) ^ (TmpBuf1[index] & 0xff & 0xff)) & 0xff));
        }
        while ( index < 19 );
        try
        {
            // Setting the top bit of byte 0 and the bottom bit of byte 19 makes Q odd and exactly
            // 160 bits long, with byte 0 as the most significant. The outer loops rely on this
            // fixed width, since generate only reserves 20 bytes for Q.
            U[0] = (byte)((((U[0] & 0xff & 0xff) | 128) & 0xff));
            U[19] = (byte)((((U[19] & 0xff & 0xff) | 1) & 0xff));
            TLInt[] qHolder = {Q[0]};
            SBUtils.pointerToLInt( qHolder, U, 20 );
            Q[0] = qHolder[0];
            // The seed that produced this candidate is copied back to the caller. The caller's
            // loop passes the same array in again on the next attempt, where its last byte shapes
            // the second hash input.
            SBUtils.sbMove( FSeed, 0, Seed[0], 0, 25 );
        }
        finally
        {
            // Both digest buffers are released whether or not the conversion into Q succeeded.
            byte[][] tmpBox1 = new byte[1][];
            system.fpc_initialize_array_dynarr( tmpBox1, 0 );
            tmpBox1[0] = TmpBuf1;
            byte[][] tmpBox2 = new byte[1][];
            system.fpc_initialize_array_dynarr( tmpBox2, 0 );
            tmpBox2[0] = TmpBuf2;
            SBUtils.releaseArrays( tmpBox1, tmpBox2 );
            byte[] tmpRelease1 = tmpBox1[0];
            byte[] tmpRelease2 = tmpBox2[0];
        }
    }
    
    /**
     * Builds a candidate P from Q by drawing a random multiplier B of (Bits − 160)/8 bytes,
     * clearing its lowest bit so it is even, and setting P to Q·B plus One. For Bits = 1024, B has
     * 108 bytes (864 bits), so Q·B has about 1024 bits. B stays in B[0] so the caller can reuse it
     * as the exponent for G. P is neither range-checked nor tested for primality here; the caller
     * does both.
     */
    static final void generateDSAP( TLInt[] P, TLInt Q, TLInt[] B, int Bits )
    {
        TLInt[] tmpCreate = new TLInt[1];
        SBMath.lCreate( tmpCreate );
        TLInt Tmp = tmpCreate[0];
        TLInt[] oneCreate = new TLInt[1];
        SBMath.lCreate( oneCreate );
        TLInt One = oneCreate[0];
        // sbRndGenerateLInt is handed B[0] itself rather than a holder, so the caller's TLInt
        // object is filled in place.
        SBRandom.sbRndGenerateLInt( B[0], (Bits - 160) >>> 3 );
        TLInt bValue = B[0];
        // Digits holds the value in 32-bit words with Digits[0] lowest, which the bit setting in
        // generateEx also relies on. AND with −2 clears only bit 0, so a lowest word of 0x1235
        // becomes 0x1234 and B is even.
        int digit = bValue.Digits[0] & -2;
        bValue.Digits[0] = digit;
        TLInt multiplier = B[0];
        TLInt[] tmpHolder = {Tmp};
        SBMath.lMult( Q, multiplier, tmpHolder );
        Tmp = tmpHolder[0];
        TLInt[] pHolder = {P[0]};
        SBMath.lAdd( Tmp, One, pHolder );
        P[0] = pHolder[0];
        TLInt[] tmpHolder2 = {Tmp};
        SBMath.lDestroy( tmpHolder2 );
        TLInt tmpCleared = tmpHolder2[0];
        TLInt[] oneHolder = {One};
        SBMath.lDestroy( oneHolder );
        TLInt oneCleared = oneHolder[0];
    }
    
    /**
     * Generates the key with the platform's DSA KeyPairGenerator sized by Bits. P, Q and G come
     * from the public key's parameters, Y from the public key and X from the private key. All five
     * outputs are set to null first, so if getInstance, initialize or generation throws, the boxes
     * hold nulls rather than stale arrays. BigInteger.toByteArray yields big-endian
     * two's-complement bytes, which jByteArrayToByteArray and javaIntToSBBInt convert before they
     * are stored.
     */
    static final void intExternalGenerateJava( int Bits, int QBits, byte[][] P, byte[][] Q, byte[][] G, byte[][] Y, byte[][] X ) throws NoSuchAlgorithmException
    {
        KeyPair KeyPair1;
        DSAPrivateKey Priv;
        DSAPublicKey Pub;
        KeyPairGenerator KG;
        DSAParams Params;
        P[0] = null;
        Q[0] = null;
        G[0] = null;
        Y[0] = null;
        X[0] = null;
        KG = KeyPairGenerator.getInstance( "DSA" );
        KG.initialize( Bits );
        KeyPair1 = KG.genKeyPair();
        Pub = (DSAPublicKey)KeyPair1.getPublic();
        Priv = (DSAPrivateKey)KeyPair1.getPrivate();
        Params = Pub.getParams();
        P[0] = SBMath.javaIntToSBBInt( SBUtils.jByteArrayToByteArray( Params.getP().toByteArray() ) );
        Q[0] = SBMath.javaIntToSBBInt( SBUtils.jByteArrayToByteArray( Params.getQ().toByteArray() ) );
        G[0] = SBMath.javaIntToSBBInt( SBUtils.jByteArrayToByteArray( Params.getG().toByteArray() ) );
        Y[0] = SBMath.javaIntToSBBInt( SBUtils.jByteArrayToByteArray( Pub.getY().toByteArray() ) );
        X[0] = SBMath.javaIntToSBBInt( SBUtils.jByteArrayToByteArray( Priv.getX().toByteArray() ) );
    }
    
    /**
     * Wraps intExternalGenerateJava with fresh holders and copies its outputs into the caller's
     * arrays. If the Java call throws, the copy-back lines are never reached and the caller's
     * arrays keep their previous references.
     */
    static final void intExternalGenerate( int PBits, int QBits, byte[][] P, byte[][] Q, byte[][] G, byte[][] Y, byte[][] X ) throws NoSuchAlgorithmException
    {
        byte[][] pBox = new byte[1][];
        system.fpc_initialize_array_dynarr( pBox, 0 );
        byte[][] qBox = new byte[1][];
        system.fpc_initialize_array_dynarr( qBox, 0 );
        byte[][] gBox = new byte[1][];
        system.fpc_initialize_array_dynarr( gBox, 0 );
        byte[][] yBox = new byte[1][];
        system.fpc_initialize_array_dynarr( yBox, 0 );
        byte[][] xBox = new byte[1][];
        system.fpc_initialize_array_dynarr( xBox, 0 );
        intExternalGenerateJava( PBits, QBits, pBox, qBox, gBox, yBox, xBox );
        P[0] = pBox[0];
        Q[0] = qBox[0];
        G[0] = gBox[0];
        Y[0] = yBox[0];
        X[0] = xBox[0];
    }
    
    /**
     * Reports that the externalGenerate variants can be used; the answer is fixed at true.
     */
    public static final boolean externalGenerationSupported()
    {
        return true;
    }
    
    /**
     * Generates a key with a 160-bit Q from repeated SHA-1 candidates, a P near Bits bits from
     * generateDSAP, and G and X from random values. For Bits = 1024, P, Y, G and X need at least
     * 128 bytes and Q at least 20. Otherwise those sizes are written back and false returns before
     * any computation. On success each size becomes the number of bytes actually written.
     */
    public static final boolean generate( int Bits, byte[][] P, int[] PSize, byte[][] Q, int[] QSize, byte[][] G, int[] GSize, byte[][] Y, int[] YSize, byte[][] X, int[] XSize ) throws EElMathException
    {
        TRC4RandomContext RandCtx = new TRC4RandomContext();
        byte[] Seed = new byte[0];
        byte[][] seedBox = new byte[1][];
        system.fpc_initialize_array_dynarr( seedBox, 0 );
        seedBox[0] = Seed;
        SBUtils.setLength( seedBox, 25 );
        Seed = seedBox[0];
        // Sizes are in bytes, Bits divided by 8 rounding down: 1024 bits gives 128.
        int i = Bits >>> 3;
        boolean result;
        if ( i <= PSize[0] && i <= YSize[0] && i <= GSize[0] && i <= XSize[0] && QSize[0] >= 20 )
        {
            TLInt[] qCreate = new TLInt[1];
            SBMath.lCreate( qCreate );
            TLInt LQ = qCreate[0];
            TLInt[] pCreate = new TLInt[1];
            SBMath.lCreate( pCreate );
            TLInt LP = pCreate[0];
            TLInt[] gCreate = new TLInt[1];
            SBMath.lCreate( gCreate );
            TLInt LG = gCreate[0];
            TLInt[] xCreate = new TLInt[1];
            SBMath.lCreate( xCreate );
            TLInt LX = xCreate[0];
            TLInt[] yCreate = new TLInt[1];
            SBMath.lCreate( yCreate );
            TLInt LY = yCreate[0];
            TLInt[] hCreate = new TLInt[1];
            SBMath.lCreate( hCreate );
            TLInt H = hCreate[0];
            TLInt[] tmpCreate = new TLInt[1];
            SBMath.lCreate( tmpCreate );
            TLInt Tmp = tmpCreate[0];
            TLInt[] cmpCreate = new TLInt[1];
            SBMath.lCreate( cmpCreate );
            TLInt Cmp = cmpCreate[0];
            // Cmp is Tmp shifted left by Bits − 1 bits, and P must exceed it before it is
            // accepted. This must run before the P loop, which overwrites Tmp with each new
            // multiplier.
            SBMath.lShlNum( Tmp, Cmp, Bits - 1 );
            // Q is redrawn until lIsPrime accepts it. The same Seed array is passed each time, so
            // each attempt starts from the seed the previous attempt left there.
            do
            {
                TLInt[] qHolder = {LQ};
                byte[][] seedBox1 = new byte[1][];
                system.fpc_initialize_array_dynarr( seedBox1, 0 );
                seedBox1[0] = Seed;
                generateDSAQ( qHolder, seedBox1 );
                LQ = qHolder[0];
                Seed = seedBox1[0];
            }
            while ( !SBMath.lIsPrime( LQ, new TSBMathProgressFunc(), null, false ) );
            SBMath.lrc4Init( RandCtx );
            // Each pass draws a fresh multiplier into Tmp and a new P. The loop ends only when P
            // exceeds Cmp and is prime, and Tmp then holds the multiplier that produced the
            // accepted P.
            do
            {
                TLInt[] pHolder = {LP};
                TLInt[] tmpHolder = {Tmp};
                generateDSAP( pHolder, LQ, tmpHolder, Bits );
                LP = pHolder[0];
                Tmp = tmpHolder[0];
            }
            while ( !(SBMath.lGreater( LP, Cmp ) && SBMath.lIsPrime( LP, new TSBMathProgressFunc(), null, false )) );
            // P.Length counts 32-bit words, so Length·4 is P's byte length and Length·2 is half of
            // it. For a 1024-bit P, Length is 32, the random shift is drawn with bound 64, and H
            // gets 127 minus that shift in bytes. H is therefore always shorter than P.
            int rndShift = SBRandom.sbRndGenerate( LP.Length << 1 );
            SBRandom.sbRndGenerateLInt( H, (LP.Length << 2) - rndShift - 1 );
            TLInt[] gHolder = {LG};
            // G is H raised to Tmp, the even multiplier behind the accepted P, modulo P.
            SBMath.lmModPower( H, Tmp, LP, gHolder, new TSBMathProgressFunc(), null, false );
            TLInt LG1 = gHolder[0];
            // X is 18 random bytes, 144 bits, which keeps it below the 160-bit Q. Y = G^X mod P is
            // its public value.
            SBRandom.sbRndGenerateLInt( LX, 18 );
            TLInt[] yHolder = {LY};
            SBMath.lmModPower( LG1, LX, LP, yHolder, new TSBMathProgressFunc(), null, false );
            LY = yHolder[0];
            // Each value is written with the caller's size as the capacity, and the holder's size
            // is copied back. PSize and the others therefore end up as the byte counts
            // lIntToPointer reports.
            byte[][] pBox = new byte[1][];
            system.fpc_initialize_array_dynarr( pBox, 0 );
            pBox[0] = P[0];
            int[] pSizeBox = {PSize[0]};
            SBUtils.lIntToPointer( LP, pBox, pSizeBox );
            P[0] = pBox[0];
            PSize[0] = pSizeBox[0];
            byte[][] gBox = new byte[1][];
            system.fpc_initialize_array_dynarr( gBox, 0 );
            gBox[0] = G[0];
            int[] gSizeBox = {GSize[0]};
            SBUtils.lIntToPointer( LG1, gBox, gSizeBox );
            G[0] = gBox[0];
            GSize[0] = gSizeBox[0];
            byte[][] qBox = new byte[1][];
            system.fpc_initialize_array_dynarr( qBox, 0 );
            qBox[0] = Q[0];
            int[] qSizeBox = {QSize[0]};
            SBUtils.lIntToPointer( LQ, qBox, qSizeBox );
            Q[0] = qBox[0];
            QSize[0] = qSizeBox[0];
            byte[][] yBox = new byte[1][];
            system.fpc_initialize_array_dynarr( yBox, 0 );
            yBox[0] = Y[0];
            int[] ySizeBox = {YSize[0]};
            SBUtils.lIntToPointer( LY, yBox, ySizeBox );
            Y[0] = yBox[0];
            YSize[0] = ySizeBox[0];
            byte[][] xBox = new byte[1][];
            system.fpc_initialize_array_dynarr( xBox, 0 );
            xBox[0] = X[0];
            int[] xSizeBox = {XSize[0]};
            SBUtils.lIntToPointer( LX, xBox, xSizeBox );
            X[0] = xBox[0];
            XSize[0] = xSizeBox[0];
            result = true;
            TLInt[] tmpHolder2 = {Tmp};
            SBMath.lDestroy( tmpHolder2 );
            TLInt tmpCleared = tmpHolder2[0];
            TLInt[] cmpHolder = {Cmp};
            SBMath.lDestroy( cmpHolder );
            TLInt cmpCleared = cmpHolder[0];
            TLInt[] hHolder = {H};
            SBMath.lDestroy( hHolder );
            TLInt hCleared = hHolder[0];
            TLInt[] pHolder = {LP};
            SBMath.lDestroy( pHolder );
            TLInt pCleared = pHolder[0];
            TLInt[] qHolder = {LQ};
            SBMath.lDestroy( qHolder );
            TLInt qCleared = qHolder[0];
            TLInt[] g1Holder = {LG1};
            SBMath.lDestroy( g1Holder );
            TLInt g1Cleared = g1Holder[0];
            TLInt[] xHolder = {LX};
            SBMath.lDestroy( xHolder );
            TLInt xCleared = xHolder[0];
            TLInt[] yHolder2 = {LY};
            SBMath.lDestroy( yHolder2 );
            TLInt yCleared = yHolder2[0];
        }
        else
        {
            // When any buffer is too small, the needed sizes are reported instead: Bits/8 for P,
            // Y, G and X, and 20 for Q. The caller's byte arrays are not touched.
            PSize[0] = Bits >>> 3;
            YSize[0] = PSize[0];
            GSize[0] = PSize[0];
            XSize[0] = PSize[0];
            QSize[0] = 20;
            result = false;
        }
        return result;
    }
    
    /**
     * Has the same size contract as generate, but the key comes from the platform DSA generator
     * through intExternalGenerate with 160 as QBits. Any Throwable, including a missing provider
     * or an unsupported Bits value, turns into a false result. The sizes are set from the
     * generated arrays before the bytes are copied out with copyOrCloneArray.
     */
    public static final boolean externalGenerate( int Bits, byte[][] P, int[] PSize, byte[][] Q, int[] QSize, byte[][] G, int[] GSize, byte[][] Y, int[] YSize, byte[][] X, int[] XSize )
    {
        byte[] DSAP = new byte[0];
        byte[] DSAQ = new byte[0];
        byte[] DSAG = new byte[0];
        byte[] DSAY = new byte[0];
        byte[] DSAX = new byte[0];
        int i = Bits >>> 3;
        boolean result;
        if ( i <= PSize[0] && i <= YSize[0] && i <= GSize[0] && i <= XSize[0] && QSize[0] >= 20 )
        {
            try
            {
                try
                {
                    byte[][] pBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( pBox, 0 );
                    pBox[0] = DSAP;
                    byte[][] qBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( qBox, 0 );
                    qBox[0] = DSAQ;
                    byte[][] gBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( gBox, 0 );
                    gBox[0] = DSAG;
                    byte[][] yBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( yBox, 0 );
                    yBox[0] = DSAY;
                    byte[][] xBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( xBox, 0 );
                    xBox[0] = DSAX;
                    intExternalGenerate( Bits, 160, pBox, qBox, gBox, yBox, xBox );
                    DSAP = pBox[0];
                    DSAQ = qBox[0];
                    DSAG = gBox[0];
                    DSAY = yBox[0];
                    DSAX = xBox[0];
                    // The size outputs switch from capacities to the generated lengths here.
                    // BigInteger bytes can carry a leading zero, so a 1024-bit P may be reported
                    // as 129 bytes.
                    PSize[0] = (DSAP!=null?DSAP.length:0);
                    QSize[0] = (DSAQ!=null?DSAQ.length:0);
                    GSize[0] = (DSAG!=null?DSAG.length:0);
                    YSize[0] = (DSAY!=null?DSAY.length:0);
                    XSize[0] = (DSAX!=null?DSAX.length:0);
                    int pLen = (DSAP!=null?DSAP.length:0);
                    byte[][] pBox2 = new byte[1][];
                    system.fpc_initialize_array_dynarr( pBox2, 0 );
                    pBox2[0] = P[0];
                    // copyOrCloneArray places the generated bytes into the caller's P through a
                    // holder, so the caller may receive either its own array filled or a new one.
                    // P[0] is re-read from the holder for that reason.
                    SBStrUtils.copyOrCloneArray( DSAP, 0, pLen, pBox2 );
                    P[0] = pBox2[0];
                    int qLen = (DSAQ!=null?DSAQ.length:0);
                    byte[][] qBox2 = new byte[1][];
                    system.fpc_initialize_array_dynarr( qBox2, 0 );
                    qBox2[0] = Q[0];
                    SBStrUtils.copyOrCloneArray( DSAQ, 0, qLen, qBox2 );
                    Q[0] = qBox2[0];
                    int gLen = (DSAG!=null?DSAG.length:0);
                    byte[][] gBox2 = new byte[1][];
                    system.fpc_initialize_array_dynarr( gBox2, 0 );
                    gBox2[0] = G[0];
                    SBStrUtils.copyOrCloneArray( DSAG, 0, gLen, gBox2 );
                    G[0] = gBox2[0];
                    int yLen = (DSAY!=null?DSAY.length:0);
                    byte[][] yBox2 = new byte[1][];
                    system.fpc_initialize_array_dynarr( yBox2, 0 );
                    yBox2[0] = Y[0];
                    SBStrUtils.copyOrCloneArray( DSAY, 0, yLen, yBox2 );
                    Y[0] = yBox2[0];
                    int xLen = (DSAX!=null?DSAX.length:0);
                    byte[][] xBox2 = new byte[1][];
                    system.fpc_initialize_array_dynarr( xBox2, 0 );
                    xBox2[0] = X[0];
                    SBStrUtils.copyOrCloneArray( DSAX, 0, xLen, xBox2 );
                    X[0] = xBox2[0];
                    result = true;
                    // Returning inside the try still runs the finally below, which releases the
                    // five working arrays only after their contents have been copied out.
                    return result;
                }
                finally
                {
                    byte[][] pBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( pBox, 0 );
                    pBox[0] = DSAP;
                    byte[][] qBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( qBox, 0 );
                    qBox[0] = DSAQ;
                    byte[][] gBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( gBox, 0 );
                    gBox[0] = DSAG;
                    byte[][] yBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( yBox, 0 );
                    yBox[0] = DSAY;
                    byte[][] xBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( xBox, 0 );
                    xBox[0] = DSAX;
                    SBUtils.releaseArrays( pBox, qBox, gBox, yBox, xBox );
                    byte[] pRelease = pBox[0];
                    byte[] qRelease = qBox[0];
                    byte[] gRelease = gBox[0];
                    byte[] yRelease = yBox[0];
                    byte[] xRelease = xBox[0];
                }
            }
            catch ( Throwable e )
            {
                // A Throwable from generation or copying ends here. By then the size outputs may
                // already hold the generated lengths, even though false is returned.
                result = false;
            }
        }
        else
        {
            PSize[0] = Bits >>> 3;
            YSize[0] = PSize[0];
            GSize[0] = PSize[0];
            XSize[0] = PSize[0];
            QSize[0] = 20;
            result = false;
        }
        return result;
    }
    
    /**
     * Generates domain parameters with a QBits-bit Q and a PBits-bit P from seeded hash output,
     * then G and a key pair, with a progress function that can cancel the search. QBits must be
     * between 160 and 512 and a multiple of 8, and PBits a multiple of 32; otherwise false returns
     * with no sizes changed. Cancellation also returns false, with nothing written to the outputs.
     */
    public static final boolean generateEx( int PBits, int QBits, byte[][] P, int[] PSize, byte[][] Q, int[] QSize, byte[][] G, int[] GSize, byte[][] Y, int[] YSize, byte[][] X, int[] XSize, TSBMathProgressFunc func, TObject Data )
    {
        TSBMathProgressFunc ProgressFunc = new TSBMathProgressFunc();
        // The caller's progress function is deep-copied, and every cancel check below consults the
        // copy.
        func.fpcDeepCopy( ProgressFunc );
        byte[] Seed = new byte[0];
        byte[] HashBuf = new byte[0];
        boolean result;
        // PBits 2048 with QBits 256 passes. QBits 250 fails because 250 & 7 is 2, and PBits 2050
        // fails because 2050 & 31 is 2.
        if ( QBits > 512 || QBits < 160 || (PBits & 31) != 0 || (QBits & 7) != 0 )
        {
            result = false;
        }
        else
        {
            int i = PBits >>> 3;
            // The assignment inside the condition switches i from the P size to QBits/8 before the
            // X and Q buffers are checked. Because && stops at the first false test, i is
            // reassigned only when the P, Y and G checks have passed.
            if ( i <= PSize[0] && i <= YSize[0] && i <= GSize[0] && (i = QBits >>> 3) <= XSize[0] && i <= QSize[0] )
            {
                result = false;
                TLInt[] qCreate = new TLInt[1];
                SBMath.lCreate( qCreate );
                TLInt LQ = qCreate[0];
                TLInt[] pCreate = new TLInt[1];
                SBMath.lCreate( pCreate );
                TLInt LP = pCreate[0];
                TLInt[] gCreate = new TLInt[1];
                SBMath.lCreate( gCreate );
                TLInt LG = gCreate[0];
                TLInt[] xCreate = new TLInt[1];
                SBMath.lCreate( xCreate );
                TLInt LX = xCreate[0];
                TLInt[] yCreate = new TLInt[1];
                SBMath.lCreate( yCreate );
                TLInt LY = yCreate[0];
                TLInt[] seedCreate = new TLInt[1];
                SBMath.lCreate( seedCreate );
                TLInt LSeed = seedCreate[0];
                TLInt[] tmpCreate = new TLInt[1];
                SBMath.lCreate( tmpCreate );
                TLInt Tmp = tmpCreate[0];
                TLInt[] l2Create = new TLInt[1];
                SBMath.lCreate( l2Create );
                TLInt L2 = l2Create[0];
                TLInt[] lcCreate = new TLInt[1];
                SBMath.lCreate( lcCreate );
                TLInt LC = lcCreate[0];
                TLInt[] ldqCreate = new TLInt[1];
                SBMath.lCreate( ldqCreate );
                TLInt LDQ = ldqCreate[0];
                // L2 is Tmp shifted left by PBits − 1 bits and is added to every truncated hash
                // value W below to form the raw P candidate. It is computed before Tmp becomes
                // scratch space.
                SBMath.lShlNum( Tmp, L2, PBits - 1 );
                int HashLen;
                TElHashFunction HashFunction;
                // The hash length follows QBits: 160 gives 20 bytes, up to 224 gives 28, up to 256
                // gives 32, up to 384 gives 48, and anything above gives 64. The digest is
                // therefore never shorter than Q. The numeric identifiers given to TElHashFunction
                // select the algorithm, and no crypto provider is passed.
                if ( QBits != 160 )
                {
                    if ( QBits > 224 )
                    {
                        if ( QBits > 256 )
                        {
                            if ( QBits > 384 )
                            {
                                HashLen = 64;
                                HashFunction = new TElHashFunction( 28934, (TElCustomCryptoProvider)null );
                            }
                            else
                            {
                                HashLen = 48;
                                HashFunction = new TElHashFunction( 28933, (TElCustomCryptoProvider)null );
                            }
                        }
                        else
                        {
                            HashLen = 32;
                            HashFunction = new TElHashFunction( 28932, (TElCustomCryptoProvider)null );
                        }
                    }
                    else
                    {
                        HashLen = 28;
                        HashFunction = new TElHashFunction( 28935, (TElCustomCryptoProvider)null );
                    }
                }
                else
                {
                    HashLen = 20;
                    HashFunction = new TElHashFunction( 28929, (TElCustomCryptoProvider)null );
                }
                byte[][] seedBox = new byte[1][];
                system.fpc_initialize_array_dynarr( seedBox, 0 );
                seedBox[0] = Seed;
                // Seed is sized to one digest, HashLen bytes. It is both hashed for Q and later
                // counted upward as the source of P.
                SBUtils.setLength( seedBox, HashLen );
                Seed = seedBox[0];
                boolean Generated = false;
                // There are three nested loops. The outer one runs until P is found, the middle
                // one draws seeds until Q is prime, and the innermost tries up to 4096 P
                // candidates for that Q before breaking out to draw a new Q.
                while ( !Generated )
                {
                    while ( true )
                    {
                        HashFunction.reset();
                        // Each Q attempt uses a fresh random seed, hashed once with the chosen
                        // function.
                        SBRandom.sbRndGenerate( Seed, 0, HashLen );
                        HashFunction.update( Seed, 0, HashLen );
                        byte[] HashRes = HashFunction.finish();
                        // A digest exactly QBits long is taken whole; a longer one is shifted
                        // right by the surplus. For example, QBits 200 with a 28-byte digest
                        // shifts by 224 − 200 = 24 bits.
                        if ( (HashLen << 3) == QBits )
                        {
                            TLInt[] qHolder = {LQ};
                            SBUtils.pointerToLInt( qHolder, HashRes, 0, HashLen );
                            LQ = qHolder[0];
                        }
                        else
                        {
                            TLInt[] tmpHolder = {Tmp};
                            SBUtils.pointerToLInt( tmpHolder, HashRes, 0, HashLen );
                            Tmp = tmpHolder[0];
                            TLInt[] qHolder = {LQ};
                            SBMath.lShrNum( Tmp, qHolder, (HashLen << 3) - QBits );
                            LQ = qHolder[0];
                        }
                        // Q is forced odd by setting bit 0 of the lowest word, and forced to
                        // exactly QBits bits by setting bit QBits − 1. For QBits 256, topIndex is
                        // 8 and bit 31 of Digits[7] is set. For QBits 200, topIndex is 7 and bit 7
                        // of Digits[6], overall bit 199, is set.
                        int lowDigit = LQ.Digits[0] | 1;
                        LQ.Digits[0] = lowDigit;
                        int[] digits = LQ.Digits;
                        int topIndex = (QBits + 31) >>> 5;
                        int topDigit = (1 << (QBits - 1 & 31)) | digits[topIndex - 1];
                        LQ.Digits[topIndex - 1] = topDigit;
                        // A cancel request here returns at once with result still false.
                        if ( SBMath.mathOperationCanceled( ProgressFunc, Data ) )
                        {
                            return result;
                        }
                        if ( SBMath.lIsPrime( LQ, new TSBMathProgressFunc(), null, false ) )
                        {
                            // The seed that yielded the prime Q becomes LSeed, the counter from
                            // which all P candidates for this Q are derived.
                            TLInt[] seedHolder = {LSeed};
                            SBUtils.pointerToLInt( seedHolder, Seed, 0, HashLen );
                            LSeed = seedHolder[0];
                            int hashBits = HashLen << 3;
                            // HashIter is PBits divided by the digest bit length, rounded up. For
                            // PBits 2048 and a 32-byte digest it is 8, so HashBuf holds 256 bytes.
                            int HashIter = (PBits + hashBits - 1) / hashBits;
                            byte[][] hashBufBox = new byte[1][];
                            system.fpc_initialize_array_dynarr( hashBufBox, 0 );
                            hashBufBox[0] = HashBuf;
                            SBUtils.setLength( hashBufBox, HashLen * HashIter );
                            HashBuf = hashBufBox[0];
                            // I1 starts at −1 and is incremented at the top of each pass, so it
                            // counts P candidates 0 to 4095 for the current Q.
                            int I1 = 0;
                            I1--;
                            while ( true )
                            {
                                I1++;
                                int I = 0;
                                if ( HashIter - 1 >= I )
                                {
                                    I--;
                                    while ( true )
                                    {
                                        I++;
                                        TLInt[] seedHolder2 = {LSeed};
                                        // The seed counter is incremented before each hash, so no
                                        // P slot hashes the exact input that produced Q.
                                        SBMath.lInc( seedHolder2 );
                                        LSeed = seedHolder2[0];
                                        // If the increment carried into an extra word, the counter
                                        // is cut back to HashLen/4 words and the carried word
                                        // cleared, so it wraps modulo 2^(8·HashLen). With HashLen
                                        // 20, an all-ones seed becomes 2^160 with Length 6, then
                                        // is reset to five zero words.
                                        if ( (HashLen >>> 2) < LSeed.Length )
                                        {
                                            LSeed.Length = HashLen >>> 2;
                                            LSeed.Digits[LSeed.Length + 1 - 1] = 0;
                                        }
                                        byte[][] seedBox2 = new byte[1][];
                                        system.fpc_initialize_array_dynarr( seedBox2, 0 );
                                        seedBox2[0] = Seed;
                                        int[] hashLenBox = {HashLen};
                                        // lIntToPointer writes the counter back into Seed and
                                        // updates HashLen through its holder. Every later slot
                                        // offset and hash length uses that reported value.
                                        SBUtils.lIntToPointer( LSeed, seedBox2, 0, hashLenBox );
                                        Seed = seedBox2[0];
                                        HashLen = hashLenBox[0];
                                        HashFunction.reset();
                                        HashFunction.update( Seed, 0, HashLen );
                                        HashRes = HashFunction.finish();
                                        SBUtils.sbMove( HashRes, 0, HashBuf, I * HashLen, HashLen );
                                        if ( HashIter - 1 <= I )
                                        {
                                            break;
                                        }
                                    }
                                }
                                TLInt[] tmpHolder = {Tmp};
                                // All slots are read as one integer W and shifted right so that
                                // PBits − 1 bits remain. With 8 slots of 32 bytes, the shift is
                                // 2048 − 2048 + 1 = 1 bit.
                                SBUtils.pointerToLInt( tmpHolder, HashBuf, 0, HashIter * HashLen );
                                Tmp = tmpHolder[0];
                                TLInt[] lpHolder = {LP};
                                SBMath.lShrNum( Tmp, lpHolder, (HashIter * HashLen << 3) - PBits + 1 );
                                LP = lpHolder[0];
                                TLInt[] tmpHolder2 = {Tmp};
                                // Tmp = W + L2 is the raw candidate X. LDQ becomes 2Q, LC becomes
                                // (X mod 2Q) − 1, and P = X − LC, which leaves P one more than a
                                // multiple of 2Q. For example, with Q = 11 and X = 100: 100 mod 22
                                // = 12, LC = 11, and P = 89 = 4·22 + 1.
                                SBMath.lAdd( LP, L2, tmpHolder2 );
                                Tmp = tmpHolder2[0];
                                TLInt[] ldqHolder = {LDQ};
                                SBMath.lCopy( ldqHolder, LQ );
                                LDQ = ldqHolder[0];
                                TLInt[] ldqHolder2 = {LDQ};
                                SBMath.lShl( ldqHolder2 );
                                LDQ = ldqHolder2[0];
                                TLInt[] lcHolder = {LC};
                                SBMath.lMod( Tmp, LDQ, lcHolder );
                                LC = lcHolder[0];
                                TLInt[] lcHolder2 = {LC};
                                SBMath.lDec( lcHolder2 );
                                LC = lcHolder2[0];
                                TLInt[] lpHolder2 = {LP};
                                SBMath.lSub( Tmp, LC, lpHolder2 );
                                LP = lpHolder2[0];
                                // A candidate with fewer than PBits − 1 bits is skipped without a
                                // primality test. One that is long enough and prime sets Generated
                                // and ends all three loops.
                                if ( PBits - 1 <= SBMath.lBitCount( LP ) )
                                {
                                    if ( SBMath.lIsPrime( LP, new TSBMathProgressFunc(), null, false ) )
                                    {
                                        Generated = true;
                                        break;
                                    }
                                    // Cancellation is checked only after a long-enough candidate
                                    // fails the primality test.
                                    if ( SBMath.mathOperationCanceled( ProgressFunc, Data ) )
                                    {
                                        return result;
                                    }
                                }
                                // After 4096 candidates for one Q, the inner loop gives up. The
                                // break below then leaves the Q loop too, and because Generated is
                                // still false, the outer loop draws a new Q.
                                if ( I1 >= 4095 )
                                {
                                    break;
                                }
                            }
                            // This is reached whether or not P was found. It leaves the Q loop and
                            // hands control to the outer while, which stops only if Generated was
                            // set.
                            break;
                        }
                    }
                }
                TLInt[] ldqHolder = {LDQ};
                TLInt[] l2Holder = {L2};
                // LDQ becomes the integer quotient P / Q and L2 the remainder, replacing L2's
                // earlier value. Because P is one more than a multiple of Q, the quotient equals
                // (P − 1)/Q. With Q = 11 and P = 89, 89 / 11 = 8 = 88 / 11.
                SBMath.lDiv( LP, LQ, ldqHolder, l2Holder );
                LDQ = ldqHolder[0];
                L2 = l2Holder[0];
                Generated = false;
                do
                {
                    // Each try reduces PBits/8 random bytes modulo P to get H, and sets G = H^((P
                    // − 1)/Q) mod P. Generated is reset first so this loop runs at least once.
                    SBRandom.sbRndGenerateLInt( L2, PBits >>> 3 );
                    TLInt[] tmpHolder = {Tmp};
                    SBMath.lMod( L2, LP, tmpHolder );
                    Tmp = tmpHolder[0];
                    TLInt[] lgHolder = {LG};
                    SBMath.lmModPower( Tmp, LDQ, LP, lgHolder, new TSBMathProgressFunc(), null, false );
                    LG = lgHolder[0];
                    // unsigned compare: G must have more than one significant bit
                    if ( (SBMath.lBitCount( LG ) ^ 0x80000000) > 0x80000001 )
                    {
                        // The XOR flips the sign bit of both sides, so the signed comparison
                        // behaves as an unsigned one. A bit count of 2 becomes 0x80000002, above
                        // 0x80000001, so G = 2 is accepted, while counts 0 and 1 keep the loop
                        // going.
                        Generated = true;
                    }
                }
                while ( !Generated );
                // X is (random (PBits/8 + 8)-byte value mod (Q − 1)) + 1, so it lies in 1..Q − 1.
                // The 8 extra bytes keep the remainder close to uniform.
                SBRandom.sbRndGenerateLInt( Tmp, (PBits >>> 3) + 8 );
                TLInt[] ldqHolder2 = {LDQ};
                SBMath.lCopy( ldqHolder2, LQ );
                LDQ = ldqHolder2[0];
                TLInt[] ldqHolder3 = {LDQ};
                SBMath.lDec( ldqHolder3 );
                LDQ = ldqHolder3[0];
                TLInt[] lxHolder = {LX};
                SBMath.lMod( Tmp, LDQ, lxHolder );
                // LX1 receives the remainder through the holder. From here on LX1, not LX, holds
                // the private key, and it is LX1 that is incremented, used for Y, written out and
                // destroyed.
                TLInt LX1 = lxHolder[0];
                TLInt[] lx1Holder = {LX1};
                SBMath.lInc( lx1Holder );
                LX1 = lx1Holder[0];
                TLInt[] yHolder = {LY};
                SBMath.lmModPower( LG, LX1, LP, yHolder, new TSBMathProgressFunc(), null, false );
                LY = yHolder[0];
                // P, G, Q, Y and X are written with the caller's sizes as capacity, and the sizes
                // come back as the written lengths.
                byte[][] pBox = new byte[1][];
                system.fpc_initialize_array_dynarr( pBox, 0 );
                pBox[0] = P[0];
                int[] pSizeBox = {PSize[0]};
                SBUtils.lIntToPointer( LP, pBox, pSizeBox );
                P[0] = pBox[0];
                PSize[0] = pSizeBox[0];
                byte[][] gBox = new byte[1][];
                system.fpc_initialize_array_dynarr( gBox, 0 );
                gBox[0] = G[0];
                int[] gSizeBox = {GSize[0]};
                SBUtils.lIntToPointer( LG, gBox, gSizeBox );
                G[0] = gBox[0];
                GSize[0] = gSizeBox[0];
                byte[][] qBox = new byte[1][];
                system.fpc_initialize_array_dynarr( qBox, 0 );
                qBox[0] = Q[0];
                int[] qSizeBox = {QSize[0]};
                SBUtils.lIntToPointer( LQ, qBox, qSizeBox );
                Q[0] = qBox[0];
                QSize[0] = qSizeBox[0];
                byte[][] yBox = new byte[1][];
                system.fpc_initialize_array_dynarr( yBox, 0 );
                yBox[0] = Y[0];
                int[] ySizeBox = {YSize[0]};
                SBUtils.lIntToPointer( LY, yBox, ySizeBox );
                Y[0] = yBox[0];
                YSize[0] = ySizeBox[0];
                byte[][] xBox = new byte[1][];
                system.fpc_initialize_array_dynarr( xBox, 0 );
                xBox[0] = X[0];
                int[] xSizeBox = {XSize[0]};
                SBUtils.lIntToPointer( LX1, xBox, xSizeBox );
                X[0] = xBox[0];
                XSize[0] = xSizeBox[0];
                result = true;
                Object[] os = {HashFunction};
                SBUtils.freeAndNil( os );
                TElHashFunction function = (TElHashFunction)os[0];
                TLInt[] tmpHolder3 = {Tmp};
                SBMath.lDestroy( tmpHolder3 );
                TLInt tmpCleared = tmpHolder3[0];
                TLInt[] l2Holder2 = {L2};
                SBMath.lDestroy( l2Holder2 );
                TLInt l2Cleared = l2Holder2[0];
                TLInt[] ldqHolder4 = {LDQ};
                SBMath.lDestroy( ldqHolder4 );
                TLInt ldqCleared = ldqHolder4[0];
                TLInt[] lcHolder3 = {LC};
                SBMath.lDestroy( lcHolder3 );
                TLInt lcCleared = lcHolder3[0];
                TLInt[] lpHolder3 = {LP};
                SBMath.lDestroy( lpHolder3 );
                TLInt lpCleared = lpHolder3[0];
                TLInt[] qHolder3 = {LQ};
                SBMath.lDestroy( qHolder3 );
                TLInt qCleared = qHolder3[0];
                TLInt[] lgHolder2 = {LG};
                SBMath.lDestroy( lgHolder2 );
                TLInt lgCleared = lgHolder2[0];
                TLInt[] lx1Holder2 = {LX1};
                SBMath.lDestroy( lx1Holder2 );
                TLInt lx1Cleared = lx1Holder2[0];
                TLInt[] yHolder2 = {LY};
                SBMath.lDestroy( yHolder2 );
                TLInt yCleared = yHolder2[0];
                TLInt[] seedHolder3 = {LSeed};
                SBMath.lDestroy( seedHolder3 );
                TLInt seedCleared = seedHolder3[0];
            }
            else
            {
                // Short buffers get the needed sizes back: PBits/8 for P, G and Y, and QBits/8 for
                // Q and X. That is 256 and 32 for PBits 2048 and QBits 256.
                PSize[0] = PBits >>> 3;
                QSize[0] = QBits >>> 3;
                YSize[0] = PSize[0];
                GSize[0] = PSize[0];
                XSize[0] = QSize[0];
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Validates PBits, QBits and the buffer sizes exactly as generateEx does, then produces the
     * key with the platform DSA generator through intExternalGenerate instead of the hash-based
     * search. Any Throwable yields false. On success the sizes become the generated lengths and
     * the bytes are copied into the caller's arrays, with the working copies released in the
     * finally block.
     */
    public static final boolean externalGenerateEx( int PBits, int QBits, byte[][] P, int[] PSize, byte[][] Q, int[] QSize, byte[][] G, int[] GSize, byte[][] Y, int[] YSize, byte[][] X, int[] XSize, TSBMathProgressFunc func, TObject Data )
    {
        TSBMathProgressFunc ProgressFunc = new TSBMathProgressFunc();
        func.fpcDeepCopy( ProgressFunc );
        byte[] DSAP = new byte[0];
        byte[] DSAQ = new byte[0];
        byte[] DSAG = new byte[0];
        byte[] DSAY = new byte[0];
        byte[] DSAX = new byte[0];
        boolean result;
        if ( QBits > 512 || QBits < 160 || (PBits & 31) != 0 || (QBits & 7) != 0 )
        {
            result = false;
        }
        else
        {
            int i = PBits >>> 3;
            if ( i <= PSize[0] && i <= YSize[0] && i <= GSize[0] && (i = QBits >>> 3) <= XSize[0] && i <= QSize[0] )
            {
                try
                {
                    try
                    {
                        byte[][] pBox = new byte[1][];
                        system.fpc_initialize_array_dynarr( pBox, 0 );
                        pBox[0] = DSAP;
                        byte[][] qBox = new byte[1][];
                        system.fpc_initialize_array_dynarr( qBox, 0 );
                        qBox[0] = DSAQ;
                        byte[][] gBox = new byte[1][];
                        system.fpc_initialize_array_dynarr( gBox, 0 );
                        gBox[0] = DSAG;
                        byte[][] yBox = new byte[1][];
                        system.fpc_initialize_array_dynarr( yBox, 0 );
                        yBox[0] = DSAY;
                        byte[][] xBox = new byte[1][];
                        system.fpc_initialize_array_dynarr( xBox, 0 );
                        xBox[0] = DSAX;
                        intExternalGenerate( PBits, QBits, pBox, qBox, gBox, yBox, xBox );
                        DSAP = pBox[0];
                        DSAQ = qBox[0];
                        DSAG = gBox[0];
                        DSAY = yBox[0];
                        DSAX = xBox[0];
                        PSize[0] = (DSAP!=null?DSAP.length:0);
                        QSize[0] = (DSAQ!=null?DSAQ.length:0);
                        GSize[0] = (DSAG!=null?DSAG.length:0);
                        YSize[0] = (DSAY!=null?DSAY.length:0);
                        XSize[0] = (DSAX!=null?DSAX.length:0);
                        int pLen = (DSAP!=null?DSAP.length:0);
                        byte[][] pBox2 = new byte[1][];
                        system.fpc_initialize_array_dynarr( pBox2, 0 );
                        pBox2[0] = P[0];
                        SBStrUtils.copyOrCloneArray( DSAP, 0, pLen, pBox2 );
                        P[0] = pBox2[0];
                        int qLen = (DSAQ!=null?DSAQ.length:0);
                        byte[][] qBox2 = new byte[1][];
                        system.fpc_initialize_array_dynarr( qBox2, 0 );
                        qBox2[0] = Q[0];
                        SBStrUtils.copyOrCloneArray( DSAQ, 0, qLen, qBox2 );
                        Q[0] = qBox2[0];
                        int gLen = (DSAG!=null?DSAG.length:0);
                        byte[][] gBox2 = new byte[1][];
                        system.fpc_initialize_array_dynarr( gBox2, 0 );
                        gBox2[0] = G[0];
                        SBStrUtils.copyOrCloneArray( DSAG, 0, gLen, gBox2 );
                        G[0] = gBox2[0];
                        int yLen = (DSAY!=null?DSAY.length:0);
                        byte[][] yBox2 = new byte[1][];
                        system.fpc_initialize_array_dynarr( yBox2, 0 );
                        yBox2[0] = Y[0];
                        SBStrUtils.copyOrCloneArray( DSAY, 0, yLen, yBox2 );
                        Y[0] = yBox2[0];
                        int xLen = (DSAX!=null?DSAX.length:0);
                        byte[][] xBox2 = new byte[1][];
                        system.fpc_initialize_array_dynarr( xBox2, 0 );
                        xBox2[0] = X[0];
                        SBStrUtils.copyOrCloneArray( DSAX, 0, xLen, xBox2 );
                        X[0] = xBox2[0];
                        result = true;
                        return result;
                    }
                    finally
                    {
                        byte[][] pBox = new byte[1][];
                        system.fpc_initialize_array_dynarr( pBox, 0 );
                        pBox[0] = DSAP;
                        byte[][] qBox = new byte[1][];
                        system.fpc_initialize_array_dynarr( qBox, 0 );
                        qBox[0] = DSAQ;
                        byte[][] gBox = new byte[1][];
                        system.fpc_initialize_array_dynarr( gBox, 0 );
                        gBox[0] = DSAG;
                        byte[][] yBox = new byte[1][];
                        system.fpc_initialize_array_dynarr( yBox, 0 );
                        yBox[0] = DSAY;
                        byte[][] xBox = new byte[1][];
                        system.fpc_initialize_array_dynarr( xBox, 0 );
                        xBox[0] = DSAX;
                        SBUtils.releaseArrays( pBox, qBox, gBox, yBox, xBox );
                        byte[] pRelease = pBox[0];
                        byte[] qRelease = qBox[0];
                        byte[] gRelease = gBox[0];
                        byte[] yRelease = yBox[0];
                        byte[] xRelease = xBox[0];
                    }
                }
                catch ( Throwable e )
                {
                    result = false;
                }
            }
            else
            {
                PSize[0] = PBits >>> 3;
                QSize[0] = QBits >>> 3;
                YSize[0] = PSize[0];
                GSize[0] = PSize[0];
                XSize[0] = QSize[0];
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Runs the same search as the shorter generate, can be cancelled through func, and also builds
     * a private key blob in PrivateKeyBlob. The blob is an ASN.1 SEQUENCE of INTEGERs 0, P, Q, G,
     * Y and X, the layout decodePrivateKeyClassic reads. The blob buffer must hold at least
     * EstimatedBlobSize bytes, and the method result is the outcome of saveToBuffer.
     */
    public static final boolean generate( int Bits, byte[][] P, int[] PSize, byte[][] Q, int[] QSize, byte[][] G, int[] GSize, byte[][] Y, int[] YSize, byte[][] X, int[] XSize, byte[][] PrivateKeyBlob, int[] PrivateKeyBlobSize, TSBMathProgressFunc func, TObject Data ) throws EElMathException
    {
        TRC4RandomContext RandCtx = new TRC4RandomContext();
        TSBMathProgressFunc ProgressFunc = new TSBMathProgressFunc();
        func.fpcDeepCopy( ProgressFunc );
        byte[] Seed = new byte[0];
        byte[] TmpBuf = new byte[0];
        byte[][] seedBox = new byte[1][];
        system.fpc_initialize_array_dynarr( seedBox, 0 );
        seedBox[0] = Seed;
        SBUtils.setLength( seedBox, 25 );
        Seed = seedBox[0];
        int Sz = Bits >>> 3;
        // EstimatedBlobSize is four times the P byte length plus 21 plus 64. For Bits = 1024 that
        // is 4·128 + 21 + 64 = 597 bytes.
        int EstimatedBlobSize = (Sz << 2) + 21 + 64;
        boolean result;
        if ( Sz <= PSize[0] && Sz <= YSize[0] && Sz <= GSize[0] && Sz <= XSize[0] && QSize[0] >= 20 && PrivateKeyBlobSize[0] >= EstimatedBlobSize )
        {
            result = false;
            TLInt[] qCreate = new TLInt[1];
            SBMath.lCreate( qCreate );
            TLInt LQ = qCreate[0];
            TLInt[] pCreate = new TLInt[1];
            SBMath.lCreate( pCreate );
            TLInt LP = pCreate[0];
            TLInt[] gCreate = new TLInt[1];
            SBMath.lCreate( gCreate );
            TLInt LG = gCreate[0];
            TLInt[] xCreate = new TLInt[1];
            SBMath.lCreate( xCreate );
            TLInt LX = xCreate[0];
            TLInt[] yCreate = new TLInt[1];
            SBMath.lCreate( yCreate );
            TLInt LY = yCreate[0];
            TLInt[] hCreate = new TLInt[1];
            SBMath.lCreate( hCreate );
            TLInt H = hCreate[0];
            TLInt[] tmpCreate = new TLInt[1];
            SBMath.lCreate( tmpCreate );
            TLInt Tmp = tmpCreate[0];
            TLInt[] cmpCreate = new TLInt[1];
            SBMath.lCreate( cmpCreate );
            TLInt Cmp = cmpCreate[0];
            int i = Bits - 1;
            // The finally block destroys the TLInts on every exit, including the early returns for
            // cancellation and for a failed exponentiation.
            try
            {
                SBMath.lShlNum( Tmp, Cmp, i );
                do
                {
                    TLInt[] qHolder = {LQ};
                    byte[][] seedBox1 = new byte[1][];
                    system.fpc_initialize_array_dynarr( seedBox1, 0 );
                    seedBox1[0] = Seed;
                    generateDSAQ( qHolder, seedBox1 );
                    LQ = qHolder[0];
                    Seed = seedBox1[0];
                    // A cancel between Q candidates returns false; result is still false here.
                    if ( SBMath.mathOperationCanceled( ProgressFunc, Data ) )
                    {
                        return result;
                    }
                }
                while ( !SBMath.lIsPrime( LQ, new TSBMathProgressFunc(), null, false ) );
                SBMath.lrc4Init( RandCtx );
                do
                {
                    // Cancellation is checked before each P candidate rather than after it.
                    if ( SBMath.mathOperationCanceled( ProgressFunc, Data ) )
                    {
                        return result;
                    }
                    TLInt[] pHolder = {LP};
                    TLInt[] tmpHolder = {Tmp};
                    generateDSAP( pHolder, LQ, tmpHolder, Bits );
                    LP = pHolder[0];
                    Tmp = tmpHolder[0];
                }
                while ( !(SBMath.lGreater( LP, Cmp ) && SBMath.lIsPrime( LP, new TSBMathProgressFunc(), null, false )) );
                // H is sized as in the shorter generate: P's byte length minus a random shift
                // minus one, so it is always shorter than P.
                int rndShift = SBRandom.sbRndGenerate( LP.Length << 1 );
                SBRandom.sbRndGenerateLInt( H, (LP.Length << 2) - rndShift - 1 );
                // a failed or canceled exponentiation ends generation with a false result
                try
                {
                    TLInt[] gHolder = {LG};
                    // Unlike the other exponentiations in this class, these two calls receive the
                    // caller's progress function and data together with true.
                    SBMath.lmModPower( H, Tmp, LP, gHolder, ProgressFunc, Data, true );
                    LG = gHolder[0];
                    SBRandom.sbRndGenerateLInt( LX, 18 );
                    TLInt[] yHolder = {LY};
                    SBMath.lmModPower( LG, LX, LP, yHolder, ProgressFunc, Data, true );
                    LY = yHolder[0];
                }
                catch ( Throwable e )
                {
                    return result;
                }
                byte[][] pBox = new byte[1][];
                system.fpc_initialize_array_dynarr( pBox, 0 );
                pBox[0] = P[0];
                int[] pSizeBox = {PSize[0]};
                SBUtils.lIntToPointer( LP, pBox, pSizeBox );
                P[0] = pBox[0];
                PSize[0] = pSizeBox[0];
                byte[][] gBox = new byte[1][];
                system.fpc_initialize_array_dynarr( gBox, 0 );
                gBox[0] = G[0];
                int[] gSizeBox = {GSize[0]};
                SBUtils.lIntToPointer( LG, gBox, gSizeBox );
                G[0] = gBox[0];
                GSize[0] = gSizeBox[0];
                byte[][] qBox = new byte[1][];
                system.fpc_initialize_array_dynarr( qBox, 0 );
                qBox[0] = Q[0];
                int[] qSizeBox = {QSize[0]};
                SBUtils.lIntToPointer( LQ, qBox, qSizeBox );
                Q[0] = qBox[0];
                QSize[0] = qSizeBox[0];
                byte[][] yBox = new byte[1][];
                system.fpc_initialize_array_dynarr( yBox, 0 );
                yBox[0] = Y[0];
                int[] ySizeBox = {YSize[0]};
                SBUtils.lIntToPointer( LY, yBox, ySizeBox );
                Y[0] = yBox[0];
                YSize[0] = ySizeBox[0];
                byte[][] xBox = new byte[1][];
                system.fpc_initialize_array_dynarr( xBox, 0 );
                xBox[0] = X[0];
                int[] xSizeBox = {XSize[0]};
                SBUtils.lIntToPointer( LX, xBox, xSizeBox );
                X[0] = xBox[0];
                XSize[0] = xSizeBox[0];
                // Tag id 48 is an ASN.1 SEQUENCE and 2 an INTEGER. The first INTEGER holds the
                // single byte 0, and the next five hold P, Q, G, Y and X in that order.
                TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
                try
                {
                    Tag.setTagId( (byte)48 );
                    TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag.getField( Tag.addField( false ) );
                    STag.setTagId( (byte)2 );
                    byte[][] tmpBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( tmpBox, 0 );
                    tmpBox[0] = TmpBuf;
                    SBUtils.setLength( tmpBox, 1 );
                    TmpBuf = tmpBox[0];
                    TmpBuf[0] = (byte)0;
                    STag.setContent( TmpBuf );
                    byte[][] relBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( relBox, 0 );
                    relBox[0] = TmpBuf;
                    SBUtils.releaseArray( relBox );
                    TmpBuf = relBox[0];
                    STag = (TElASN1SimpleTag)Tag.getField( Tag.addField( false ) );
                    STag.setTagId( (byte)2 );
                    // DER integers are signed, so a value whose first byte is 128 or more gets a
                    // zero byte in front to stay positive. A 128-byte P beginning 0xC3 becomes 129
                    // bytes starting 0x00 0xC3. Reading P[0][0] assumes lIntToPointer wrote at
                    // least one byte.
                    if ( (P[0][0] & 0xff & 0xff) < 128 )
                    {
                        byte[][] tmpBox2 = new byte[1][];
                        system.fpc_initialize_array_dynarr( tmpBox2, 0 );
                        tmpBox2[0] = TmpBuf;
                        SBUtils.setLength( tmpBox2, (P[0]!=null?P[0].length:0) );
                        TmpBuf = tmpBox2[0];
                        SBUtils.sbMove( P[0], 0, TmpBuf, 0, (P[0]!=null?P[0].length:0) );
                    }
                    else
                    {
                        byte[][] tmpBox2 = new byte[1][];
                        system.fpc_initialize_array_dynarr( tmpBox2, 0 );
                        tmpBox2[0] = TmpBuf;
                        SBUtils.setLength( tmpBox2, 1 + ((P[0]!=null)?P[0].length:0) );
                        TmpBuf = tmpBox2[0];
                        TmpBuf[0] = (byte)0;
                        SBUtils.sbMove( P[0], 0, TmpBuf, 1, (P[0]!=null?P[0].length:0) );
                    }
                    STag.setContent( TmpBuf );
                    byte[][] relBox2 = new byte[1][];
                    system.fpc_initialize_array_dynarr( relBox2, 0 );
                    relBox2[0] = TmpBuf;
                    SBUtils.releaseArray( relBox2 );
                    TmpBuf = relBox2[0];
                    STag = (TElASN1SimpleTag)Tag.getField( Tag.addField( false ) );
                    STag.setTagId( (byte)2 );
                    // TmpBuf is emptied before each value so setLength grows it from zero. The
                    // same leading-zero rule is then applied to Q, and later to G, Y and X.
                    byte[][] emptyBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( emptyBox, 0 );
                    emptyBox[0] = TmpBuf;
                    SBUtils.setLength( emptyBox, 0 );
                    TmpBuf = emptyBox[0];
                    if ( (Q[0][0] & 0xff & 0xff) < 128 )
                    {
                        byte[][] tmpBox3 = new byte[1][];
                        system.fpc_initialize_array_dynarr( tmpBox3, 0 );
                        tmpBox3[0] = TmpBuf;
                        SBUtils.setLength( tmpBox3, (Q[0]!=null?Q[0].length:0) );
                        TmpBuf = tmpBox3[0];
                        SBUtils.sbMove( Q[0], 0, TmpBuf, 0, (Q[0]!=null?Q[0].length:0) );
                    }
                    else
                    {
                        byte[][] tmpBox3 = new byte[1][];
                        system.fpc_initialize_array_dynarr( tmpBox3, 0 );
                        tmpBox3[0] = TmpBuf;
                        SBUtils.setLength( tmpBox3, 1 + ((Q[0]!=null)?Q[0].length:0) );
                        TmpBuf = tmpBox3[0];
                        TmpBuf[0] = (byte)0;
                        SBUtils.sbMove( Q[0], 0, TmpBuf, 1, (Q[0]!=null?Q[0].length:0) );
                    }
                    STag.setContent( TmpBuf );
                    byte[][] relBox3 = new byte[1][];
                    system.fpc_initialize_array_dynarr( relBox3, 0 );
                    relBox3[0] = TmpBuf;
                    SBUtils.releaseArray( relBox3 );
                    TmpBuf = relBox3[0];
                    STag = (TElASN1SimpleTag)Tag.getField( Tag.addField( false ) );
                    STag.setTagId( (byte)2 );
                    byte[][] emptyBox2 = new byte[1][];
                    system.fpc_initialize_array_dynarr( emptyBox2, 0 );
                    emptyBox2[0] = TmpBuf;
                    SBUtils.setLength( emptyBox2, 0 );
                    TmpBuf = emptyBox2[0];
                    if ( (G[0][0] & 0xff & 0xff) < 128 )
                    {
                        byte[][] tmpBox4 = new byte[1][];
                        system.fpc_initialize_array_dynarr( tmpBox4, 0 );
                        tmpBox4[0] = TmpBuf;
                        SBUtils.setLength( tmpBox4, (G[0]!=null?G[0].length:0) );
                        TmpBuf = tmpBox4[0];
                        SBUtils.sbMove( G[0], 0, TmpBuf, 0, (G[0]!=null?G[0].length:0) );
                    }
                    else
                    {
                        byte[][] tmpBox4 = new byte[1][];
                        system.fpc_initialize_array_dynarr( tmpBox4, 0 );
                        tmpBox4[0] = TmpBuf;
                        SBUtils.setLength( tmpBox4, 1 + ((G[0]!=null)?G[0].length:0) );
                        TmpBuf = tmpBox4[0];
                        TmpBuf[0] = (byte)0;
                        SBUtils.sbMove( G[0], 0, TmpBuf, 1, (G[0]!=null?G[0].length:0) );
                    }
                    STag.setContent( TmpBuf );
                    byte[][] relBox4 = new byte[1][];
                    system.fpc_initialize_array_dynarr( relBox4, 0 );
                    relBox4[0] = TmpBuf;
                    SBUtils.releaseArray( relBox4 );
                    TmpBuf = relBox4[0];
                    STag = (TElASN1SimpleTag)Tag.getField( Tag.addField( false ) );
                    STag.setTagId( (byte)2 );
                    byte[][] emptyBox3 = new byte[1][];
                    system.fpc_initialize_array_dynarr( emptyBox3, 0 );
                    emptyBox3[0] = TmpBuf;
                    SBUtils.setLength( emptyBox3, 0 );
                    TmpBuf = emptyBox3[0];
                    if ( (Y[0][0] & 0xff & 0xff) < 128 )
                    {
                        byte[][] tmpBox5 = new byte[1][];
                        system.fpc_initialize_array_dynarr( tmpBox5, 0 );
                        tmpBox5[0] = TmpBuf;
                        SBUtils.setLength( tmpBox5, (Y[0]!=null?Y[0].length:0) );
                        TmpBuf = tmpBox5[0];
                        SBUtils.sbMove( Y[0], 0, TmpBuf, 0, (Y[0]!=null?Y[0].length:0) );
                    }
                    else
                    {
                        byte[][] tmpBox5 = new byte[1][];
                        system.fpc_initialize_array_dynarr( tmpBox5, 0 );
                        tmpBox5[0] = TmpBuf;
                        SBUtils.setLength( tmpBox5, 1 + ((Y[0]!=null)?Y[0].length:0) );
                        TmpBuf = tmpBox5[0];
                        TmpBuf[0] = (byte)0;
                        SBUtils.sbMove( Y[0], 0, TmpBuf, 1, (Y[0]!=null?Y[0].length:0) );
                    }
                    STag.setContent( TmpBuf );
                    byte[][] relBox5 = new byte[1][];
                    system.fpc_initialize_array_dynarr( relBox5, 0 );
                    relBox5[0] = TmpBuf;
                    SBUtils.releaseArray( relBox5 );
                    TmpBuf = relBox5[0];
                    STag = (TElASN1SimpleTag)Tag.getField( Tag.addField( false ) );
                    STag.setTagId( (byte)2 );
                    byte[][] emptyBox4 = new byte[1][];
                    system.fpc_initialize_array_dynarr( emptyBox4, 0 );
                    emptyBox4[0] = TmpBuf;
                    SBUtils.setLength( emptyBox4, 0 );
                    TmpBuf = emptyBox4[0];
                    if ( (X[0][0] & 0xff & 0xff) < 128 )
                    {
                        byte[][] tmpBox6 = new byte[1][];
                        system.fpc_initialize_array_dynarr( tmpBox6, 0 );
                        tmpBox6[0] = TmpBuf;
                        SBUtils.setLength( tmpBox6, (X[0]!=null?X[0].length:0) );
                        TmpBuf = tmpBox6[0];
                        SBUtils.sbMove( X[0], 0, TmpBuf, 0, (X[0]!=null?X[0].length:0) );
                    }
                    else
                    {
                        byte[][] tmpBox6 = new byte[1][];
                        system.fpc_initialize_array_dynarr( tmpBox6, 0 );
                        tmpBox6[0] = TmpBuf;
                        SBUtils.setLength( tmpBox6, 1 + ((X[0]!=null)?X[0].length:0) );
                        TmpBuf = tmpBox6[0];
                        TmpBuf[0] = (byte)0;
                        SBUtils.sbMove( X[0], 0, TmpBuf, 1, (X[0]!=null?X[0].length:0) );
                    }
                    STag.setContent( TmpBuf );
                    byte[][] relBox6 = new byte[1][];
                    system.fpc_initialize_array_dynarr( relBox6, 0 );
                    relBox6[0] = TmpBuf;
                    SBUtils.releaseArray( relBox6 );
                    TmpBuf = relBox6[0];
                    
                    byte[][] blobBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( blobBox, 0 );
                    blobBox[0] = PrivateKeyBlob[0];
                    int[] blobSizeBox = {PrivateKeyBlobSize[0]};
                    // The blob goes through holders so saveToBuffer can replace the array and
                    // report its length. Its boolean becomes the method result.
                    result = Tag.saveToBuffer( blobBox, blobSizeBox );
                    PrivateKeyBlob[0] = blobBox[0];
                    PrivateKeyBlobSize[0] = blobSizeBox[0];
                }
                finally
                {
                    // The ASN.1 tree is freed whether or not saving succeeded.
                    Object[] os = {Tag};
                    SBUtils.freeAndNil( os );
                    TElASN1ConstrainedTag tag = (TElASN1ConstrainedTag)os[0];
                }
            }
            finally
            {
                TLInt[] tmpHolder2 = {Tmp};
                SBMath.lDestroy( tmpHolder2 );
                TLInt tmpCleared = tmpHolder2[0];
                TLInt[] cmpHolder = {Cmp};
                SBMath.lDestroy( cmpHolder );
                TLInt cmpCleared = cmpHolder[0];
                TLInt[] hHolder = {H};
                SBMath.lDestroy( hHolder );
                TLInt hCleared = hHolder[0];
                TLInt[] pHolder = {LP};
                SBMath.lDestroy( pHolder );
                TLInt pCleared = pHolder[0];
                TLInt[] qHolder = {LQ};
                SBMath.lDestroy( qHolder );
                TLInt qCleared = qHolder[0];
                TLInt[] gHolder = {LG};
                SBMath.lDestroy( gHolder );
                TLInt gCleared = gHolder[0];
                TLInt[] xHolder = {LX};
                SBMath.lDestroy( xHolder );
                TLInt xCleared = xHolder[0];
                TLInt[] yHolder = {LY};
                SBMath.lDestroy( yHolder );
                TLInt yCleared = yHolder[0];
            }
        }
        else
        {
            // Short buffers get the needed sizes, as in the shorter generate, plus
            // EstimatedBlobSize for the blob, for example 597 for Bits = 1024.
            PSize[0] = Bits >>> 3;
            YSize[0] = PSize[0];
            GSize[0] = PSize[0];
            XSize[0] = PSize[0];
            QSize[0] = 20;
            PrivateKeyBlobSize[0] = EstimatedBlobSize;
            result = false;
        }
        return result;
    }
    
    /**
     * Has the same contract as the blob-producing generate, but the key comes from the platform
     * DSA generator with 160 as QBits. The blob is built by encodePrivateKey from the generated
     * arrays. Any Throwable yields false, and the working arrays are released in the finally
     * block.
     */
    public static final boolean externalGenerate( int Bits, byte[][] P, int[] PSize, byte[][] Q, int[] QSize, byte[][] G, int[] GSize, byte[][] Y, int[] YSize, byte[][] X, int[] XSize, byte[][] PrivateKeyBlob, int[] PrivateKeyBlobSize, TSBMathProgressFunc func, TObject Data )
    {
        TSBMathProgressFunc ProgressFunc = new TSBMathProgressFunc();
        func.fpcDeepCopy( ProgressFunc );
        byte[] DSAP = new byte[0];
        byte[] DSAQ = new byte[0];
        byte[] DSAG = new byte[0];
        byte[] DSAY = new byte[0];
        byte[] DSAX = new byte[0];
        int Sz = Bits >>> 3;
        int EstimatedBlobSize = (Sz << 2) + 21 + 64;
        boolean result;
        if ( Sz <= PSize[0] && Sz <= YSize[0] && Sz <= GSize[0] && Sz <= XSize[0] && QSize[0] >= 20 && PrivateKeyBlobSize[0] >= EstimatedBlobSize )
        {
            try
            {
                try
                {
                    byte[][] pBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( pBox, 0 );
                    pBox[0] = DSAP;
                    byte[][] qBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( qBox, 0 );
                    qBox[0] = DSAQ;
                    byte[][] gBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( gBox, 0 );
                    gBox[0] = DSAG;
                    byte[][] yBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( yBox, 0 );
                    yBox[0] = DSAY;
                    byte[][] xBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( xBox, 0 );
                    xBox[0] = DSAX;
                    intExternalGenerate( Bits, 160, pBox, qBox, gBox, yBox, xBox );
                    DSAP = pBox[0];
                    DSAQ = qBox[0];
                    DSAG = gBox[0];
                    DSAY = yBox[0];
                    DSAX = xBox[0];
                    PSize[0] = (DSAP!=null?DSAP.length:0);
                    QSize[0] = (DSAQ!=null?DSAQ.length:0);
                    GSize[0] = (DSAG!=null?DSAG.length:0);
                    YSize[0] = (DSAY!=null?DSAY.length:0);
                    XSize[0] = (DSAX!=null?DSAX.length:0);
                    int pLen = (DSAP!=null?DSAP.length:0);
                    byte[][] pBox2 = new byte[1][];
                    system.fpc_initialize_array_dynarr( pBox2, 0 );
                    pBox2[0] = P[0];
                    SBStrUtils.copyOrCloneArray( DSAP, 0, pLen, pBox2 );
                    P[0] = pBox2[0];
                    int qLen = (DSAQ!=null?DSAQ.length:0);
                    byte[][] qBox2 = new byte[1][];
                    system.fpc_initialize_array_dynarr( qBox2, 0 );
                    qBox2[0] = Q[0];
                    SBStrUtils.copyOrCloneArray( DSAQ, 0, qLen, qBox2 );
                    Q[0] = qBox2[0];
                    int gLen = (DSAG!=null?DSAG.length:0);
                    byte[][] gBox2 = new byte[1][];
                    system.fpc_initialize_array_dynarr( gBox2, 0 );
                    gBox2[0] = G[0];
                    SBStrUtils.copyOrCloneArray( DSAG, 0, gLen, gBox2 );
                    G[0] = gBox2[0];
                    int yLen = (DSAY!=null?DSAY.length:0);
                    byte[][] yBox2 = new byte[1][];
                    system.fpc_initialize_array_dynarr( yBox2, 0 );
                    yBox2[0] = Y[0];
                    SBStrUtils.copyOrCloneArray( DSAY, 0, yLen, yBox2 );
                    Y[0] = yBox2[0];
                    int xLen = (DSAX!=null?DSAX.length:0);
                    byte[][] xBox2 = new byte[1][];
                    system.fpc_initialize_array_dynarr( xBox2, 0 );
                    xBox2[0] = X[0];
                    SBStrUtils.copyOrCloneArray( DSAX, 0, xLen, xBox2 );
                    X[0] = xBox2[0];
                    byte[][] blobBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( blobBox, 0 );
                    blobBox[0] = PrivateKeyBlob[0];
                    int[] blobSizeBox = {PrivateKeyBlobSize[0]};
                    // The blob is encoded from DSAP through DSAX, the generated arrays, before the
                    // finally block releases them.
                    encodePrivateKey( DSAP, DSAQ, DSAG, DSAY, DSAX, blobBox, blobSizeBox );
                    PrivateKeyBlob[0] = blobBox[0];
                    PrivateKeyBlobSize[0] = blobSizeBox[0];
                    result = true;
                    return result;
                }
                finally
                {
                    byte[][] pBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( pBox, 0 );
                    pBox[0] = DSAP;
                    byte[][] qBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( qBox, 0 );
                    qBox[0] = DSAQ;
                    byte[][] gBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( gBox, 0 );
                    gBox[0] = DSAG;
                    byte[][] yBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( yBox, 0 );
                    yBox[0] = DSAY;
                    byte[][] xBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( xBox, 0 );
                    xBox[0] = DSAX;
                    SBUtils.releaseArrays( pBox, qBox, gBox, yBox, xBox );
                    byte[] pRelease = pBox[0];
                    byte[] qRelease = qBox[0];
                    byte[] gRelease = gBox[0];
                    byte[] yRelease = yBox[0];
                    byte[] xRelease = xBox[0];
                }
            }
            catch ( Throwable e )
            {
                result = false;
            }
        }
        else
        {
            PSize[0] = Bits >>> 3;
            YSize[0] = PSize[0];
            GSize[0] = PSize[0];
            XSize[0] = PSize[0];
            QSize[0] = 20;
            PrivateKeyBlobSize[0] = EstimatedBlobSize;
            result = false;
        }
        return result;
    }
    
    /**
     * Signs a hash with caller-given input lengths and a Q of any size, cutting the hash to Q's
     * byte length as validateSignature does. R and S must each hold QSize bytes; otherwise both
     * sizes are set to QSize and false is returned.
     */
    public static final boolean signEx( byte[] Hash, int HashSize, byte[] P, int PSize, byte[] Q, int QSize, byte[] G, int GSize, byte[] X, int XSize, byte[][] R, int[] RSize, byte[][] S, int[] SSize )
    {
        boolean result;
        if ( QSize > RSize[0] || QSize > SSize[0] )
        {
            RSize[0] = QSize;
            SSize[0] = QSize;
            result = false;
        }
        else
        {
            TLInt[] kCreate = new TLInt[1];
            SBMath.lCreate( kCreate );
            TLInt LK = kCreate[0];
            TLInt[] rCreate = new TLInt[1];
            SBMath.lCreate( rCreate );
            TLInt LR = rCreate[0];
            TLInt[] sCreate = new TLInt[1];
            SBMath.lCreate( sCreate );
            TLInt LS = sCreate[0];
            TLInt[] tmpCreate = new TLInt[1];
            SBMath.lCreate( tmpCreate );
            TLInt Tmp = tmpCreate[0];
            TLInt[] pCreate = new TLInt[1];
            SBMath.lCreate( pCreate );
            TLInt LP = pCreate[0];
            TLInt[] qCreate = new TLInt[1];
            SBMath.lCreate( qCreate );
            TLInt LQ = qCreate[0];
            TLInt[] gCreate = new TLInt[1];
            SBMath.lCreate( gCreate );
            TLInt LG = gCreate[0];
            TLInt[] xCreate = new TLInt[1];
            SBMath.lCreate( xCreate );
            TLInt LX = xCreate[0];
            TLInt[] q1Create = new TLInt[1];
            SBMath.lCreate( q1Create );
            TLInt LQ1 = q1Create[0];
            TLInt[] k1Create = new TLInt[1];
            SBMath.lCreate( k1Create );
            TLInt LK1 = k1Create[0];
            TLInt[] mCreate = new TLInt[1];
            SBMath.lCreate( mCreate );
            TLInt LM = mCreate[0];
            try
            {
                TLInt[] pHolder = {LP};
                // Here the caller's sizes, not the array lengths, decide how many bytes are read,
                // so the input arrays may be longer than the values they hold.
                SBUtils.pointerToLInt( pHolder, P, PSize );
                LP = pHolder[0];
                TLInt[] gHolder = {LG};
                SBUtils.pointerToLInt( gHolder, G, GSize );
                LG = gHolder[0];
                TLInt[] qHolder = {LQ};
                SBUtils.pointerToLInt( qHolder, Q, QSize );
                LQ = qHolder[0];
                TLInt[] xHolder = {LX};
                SBUtils.pointerToLInt( xHolder, X, XSize );
                LX = xHolder[0];
                TLInt[] mHolder = {LM};
                SBUtils.pointerToLInt( mHolder, Hash, HashSize );
                LM = mHolder[0];
                int i;
                // If G, Q, X or the hash value is greater than P, signing stops with false before
                // any nonce is drawn.
                if ( SBMath.lGreater( LG, LP ) || SBMath.lGreater( LQ, LP ) || SBMath.lGreater( LX, LP ) || SBMath.lGreater( LM, LP ) )
                {
                    result = false;
                    i = 2;
                }
                else
                {
                    // With a 32-byte Q and a 64-byte hash value, shift is 64 − 32 = 32 bytes, so
                    // the value is shifted right by 256 bits and its top 32 bytes remain.
                    int qBytes = (SBMath.lBitCount( LQ ) + 7) >>> 3;
                    int shift = ((SBMath.lBitCount( LM ) + 7) >>> 3) - qBytes;
                    if ( shift > 0 )
                    {
                        TLInt[] tmpHolder = {Tmp};
                        SBMath.lShrNum( LM, tmpHolder, shift << 3 );
                        Tmp = tmpHolder[0];
                        TLInt[] mHolder2 = {LM};
                        SBMath.lCopy( mHolder2, Tmp );
                        LM = mHolder2[0];
                    }
                    // LQ1 = Q − 1 bounds the nonce. K = (random (QSize + 8)-byte value mod (Q −
                    // 1)) + 1 lies in 1..Q − 1, and the extra 8 bytes keep the remainder close to
                    // uniform.
                    TLInt[] q1Holder = {LQ1};
                    SBMath.lCopy( q1Holder, LQ );
                    LQ1 = q1Holder[0];
                    TLInt[] q1Holder2 = {LQ1};
                    SBMath.lDec( q1Holder2 );
                    LQ1 = q1Holder2[0];
                    SBRandom.sbRndGenerateLInt( Tmp, QSize + 8 );
                    TLInt[] kHolder = {LK};
                    SBMath.lMod( Tmp, LQ1, kHolder );
                    LK = kHolder[0];
                    TLInt[] kHolder2 = {LK};
                    SBMath.lInc( kHolder2 );
                    LK = kHolder2[0];
                    TLInt[] tmpHolder2 = {Tmp};
                    TLInt[] k1Holder = {LK1};
                    // LK1, the fourth output of lgcd, serves as K's inverse modulo Q in the S
                    // formula below. Tmp holds the other output and is overwritten next.
                    SBMath.lgcd( LK, LQ, tmpHolder2, k1Holder );
                    Tmp = tmpHolder2[0];
                    LK1 = k1Holder[0];
                    TLInt[] tmpHolder3 = {Tmp};
                    // R = (G^K mod P) mod Q and S = K⁻¹·(X·R + M) mod Q, with Tmp as scratch
                    // between the steps.
                    SBMath.lmModPower( LG, LK, LP, tmpHolder3, new TSBMathProgressFunc(), null, false );
                    Tmp = tmpHolder3[0];
                    TLInt[] rHolder = {LR};
                    SBMath.lMod( Tmp, LQ, rHolder );
                    LR = rHolder[0];
                    TLInt[] tmpHolder4 = {Tmp};
                    SBMath.lMult( LX, LR, tmpHolder4 );
                    Tmp = tmpHolder4[0];
                    TLInt[] sHolder = {LS};
                    SBMath.lAdd( Tmp, LM, sHolder );
                    LS = sHolder[0];
                    TLInt[] tmpHolder5 = {Tmp};
                    SBMath.lMult( LS, LK1, tmpHolder5 );
                    Tmp = tmpHolder5[0];
                    TLInt[] sHolder2 = {LS};
                    SBMath.lMod( Tmp, LQ, sHolder2 );
                    LS = sHolder2[0];
                    // Both sizes are set to QSize first, so QSize is the capacity handed to
                    // lIntToPointer. The holders then return the lengths actually written.
                    RSize[0] = QSize;
                    SSize[0] = QSize;
                    byte[][] rBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( rBox, 0 );
                    rBox[0] = R[0];
                    int[] rSizeBox = {RSize[0]};
                    SBUtils.lIntToPointer( LR, rBox, rSizeBox );
                    R[0] = rBox[0];
                    RSize[0] = rSizeBox[0];
                    byte[][] sBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( sBox, 0 );
                    sBox[0] = S[0];
                    int[] sSizeBox = {SSize[0]};
                    SBUtils.lIntToPointer( LS, sBox, sSizeBox );
                    S[0] = sBox[0];
                    SSize[0] = sSizeBox[0];
                    result = true;
                    i = 0;
                }
            }
            finally
            {
                TLInt[] tmpHolder = {Tmp};
                SBMath.lDestroy( tmpHolder );
                TLInt tmpCleared = tmpHolder[0];
                TLInt[] kHolder = {LK};
                SBMath.lDestroy( kHolder );
                TLInt kCleared = kHolder[0];
                TLInt[] rHolder = {LR};
                SBMath.lDestroy( rHolder );
                TLInt rCleared = rHolder[0];
                TLInt[] sHolder = {LS};
                SBMath.lDestroy( sHolder );
                TLInt sCleared = sHolder[0];
                TLInt[] pHolder = {LP};
                SBMath.lDestroy( pHolder );
                TLInt pCleared = pHolder[0];
                TLInt[] qHolder = {LQ};
                SBMath.lDestroy( qHolder );
                TLInt qCleared = qHolder[0];
                TLInt[] gHolder = {LG};
                SBMath.lDestroy( gHolder );
                TLInt gCleared = gHolder[0];
                TLInt[] xHolder = {LX};
                SBMath.lDestroy( xHolder );
                TLInt xCleared = xHolder[0];
                TLInt[] q1Holder = {LQ1};
                SBMath.lDestroy( q1Holder );
                TLInt q1Cleared = q1Holder[0];
                TLInt[] k1Holder = {LK1};
                SBMath.lDestroy( k1Holder );
                TLInt k1Cleared = k1Holder[0];
                TLInt[] mHolder = {LM};
                SBMath.lDestroy( mHolder );
                TLInt mCleared = mHolder[0];
            }
        }
        return result;
    }
    
    /**
     * Signs with fixed 20-byte output sizes and an 18-byte random nonce. P, Q, G and X are read
     * over their whole array lengths, and the hash is read whole. R and S buffers smaller than 20
     * bytes return false with 20 written as the needed size.
     */
    public static final boolean sign( byte[] Hash, byte[] P, int PSize, byte[] Q, int QSize, byte[] G, int GSize, byte[] X, int XSize, byte[][] R, int[] RSize, byte[][] S, int[] SSize )
    {
        boolean result;
        if ( RSize[0] < 20 || SSize[0] < 20 )
        {
            RSize[0] = 20;
            SSize[0] = 20;
            result = false;
        }
        else
        {
            TLInt[] kCreate = new TLInt[1];
            SBMath.lCreate( kCreate );
            TLInt K = kCreate[0];
            TLInt[] rCreate = new TLInt[1];
            SBMath.lCreate( rCreate );
            TLInt LR = rCreate[0];
            TLInt[] dsCreate = new TLInt[1];
            SBMath.lCreate( dsCreate );
            TLInt DS = dsCreate[0];
            TLInt[] tmpCreate = new TLInt[1];
            SBMath.lCreate( tmpCreate );
            TLInt Tmp = tmpCreate[0];
            TLInt[] aCreate = new TLInt[1];
            SBMath.lCreate( aCreate );
            TLInt ASign = aCreate[0];
            TLInt[] encCreate = new TLInt[1];
            SBMath.lCreate( encCreate );
            TLInt EncSign = encCreate[0];
            TLInt[] pCreate = new TLInt[1];
            SBMath.lCreate( pCreate );
            TLInt LP = pCreate[0];
            TLInt[] qCreate = new TLInt[1];
            SBMath.lCreate( qCreate );
            TLInt LQ = qCreate[0];
            TLInt[] gCreate = new TLInt[1];
            SBMath.lCreate( gCreate );
            TLInt LG = gCreate[0];
            TLInt[] xCreate = new TLInt[1];
            SBMath.lCreate( xCreate );
            TLInt LX = xCreate[0];
            try
            {
                TLInt[] pHolder = {LP};
                SBUtils.pointerToLInt( pHolder, P, (P!=null?P.length:0) );
                LP = pHolder[0];
                TLInt[] gHolder = {LG};
                SBUtils.pointerToLInt( gHolder, G, (G!=null?G.length:0) );
                LG = gHolder[0];
                TLInt[] qHolder = {LQ};
                SBUtils.pointerToLInt( qHolder, Q, (Q!=null?Q.length:0) );
                LQ = qHolder[0];
                TLInt[] xHolder = {LX};
                SBUtils.pointerToLInt( xHolder, X, (X!=null?X.length:0) );
                LX = xHolder[0];
                int i;
                // If G, Q or X is greater than P, false is returned before any random value is
                // drawn.
                if ( SBMath.lGreater( LG, LP ) || SBMath.lGreater( LQ, LP ) || SBMath.lGreater( LX, LP ) )
                {
                    result = false;
                    i = 2;
                }
                else
                {
                    // K is 18 random bytes, 144 bits, and R = (G^K mod P) mod Q.
                    SBRandom.sbRndGenerateLInt( K, 18 );
                    TLInt[] tmpHolder = {Tmp};
                    SBMath.lmModPower( LG, K, LP, tmpHolder, new TSBMathProgressFunc(), null, false );
                    Tmp = tmpHolder[0];
                    TLInt[] rHolder = {LR};
                    SBMath.lMod( Tmp, LQ, rHolder );
                    LR = rHolder[0];
                    // EncSign = X·R + H, with the hash read into ASign first. ASign is then reused
                    // to hold K's inverse from lgcd, and S = K⁻¹·EncSign mod Q is stored in DS.
                    TLInt[] tmpHolder2 = {Tmp};
                    SBMath.lMult( LX, LR, tmpHolder2 );
                    Tmp = tmpHolder2[0];
                    TLInt[] aHolder = {ASign};
                    SBUtils.pointerToLInt( aHolder, Hash, (Hash!=null?Hash.length:0) );
                    ASign = aHolder[0];
                    TLInt[] encHolder = {EncSign};
                    SBMath.lAdd( Tmp, ASign, encHolder );
                    EncSign = encHolder[0];
                    TLInt[] tmpHolder3 = {Tmp};
                    TLInt[] aHolder2 = {ASign};
                    SBMath.lgcd( K, LQ, tmpHolder3, aHolder2 );
                    Tmp = tmpHolder3[0];
                    ASign = aHolder2[0];
                    TLInt[] tmpHolder4 = {Tmp};
                    SBMath.lMult( ASign, EncSign, tmpHolder4 );
                    Tmp = tmpHolder4[0];
                    TLInt[] dsHolder = {DS};
                    SBMath.lMod( Tmp, LQ, dsHolder );
                    DS = dsHolder[0];
                    // Twenty bytes is the capacity passed to lIntToPointer for R and for S; the
                    // holders bring back the written lengths.
                    RSize[0] = 20;
                    SSize[0] = 20;
                    byte[][] rBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( rBox, 0 );
                    rBox[0] = R[0];
                    int[] rSizeBox = {RSize[0]};
                    SBUtils.lIntToPointer( LR, rBox, rSizeBox );
                    R[0] = rBox[0];
                    RSize[0] = rSizeBox[0];
                    byte[][] sBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( sBox, 0 );
                    sBox[0] = S[0];
                    int[] sSizeBox = {SSize[0]};
                    SBUtils.lIntToPointer( DS, sBox, sSizeBox );
                    S[0] = sBox[0];
                    SSize[0] = sSizeBox[0];
                    result = true;
                    i = 0;
                }
            }
            finally
            {
                TLInt[] encHolder = {EncSign};
                SBMath.lDestroy( encHolder );
                TLInt encCleared = encHolder[0];
                TLInt[] aHolder = {ASign};
                SBMath.lDestroy( aHolder );
                TLInt aCleared = aHolder[0];
                TLInt[] tmpHolder = {Tmp};
                SBMath.lDestroy( tmpHolder );
                TLInt tmpCleared = tmpHolder[0];
                TLInt[] kHolder = {K};
                SBMath.lDestroy( kHolder );
                TLInt kCleared = kHolder[0];
                TLInt[] rHolder = {LR};
                SBMath.lDestroy( rHolder );
                TLInt rCleared = rHolder[0];
                TLInt[] dsHolder = {DS};
                SBMath.lDestroy( dsHolder );
                TLInt dsCleared = dsHolder[0];
                TLInt[] pHolder = {LP};
                SBMath.lDestroy( pHolder );
                TLInt pCleared = pHolder[0];
                TLInt[] qHolder = {LQ};
                SBMath.lDestroy( qHolder );
                TLInt qCleared = qHolder[0];
                TLInt[] gHolder = {LG};
                SBMath.lDestroy( gHolder );
                TLInt gCleared = gHolder[0];
                TLInt[] xHolder = {LX};
                SBMath.lDestroy( xHolder );
                TLInt xCleared = xHolder[0];
            }
        }
        return result;
    }
    
    /**
     * Reads the layout written by encodePrivateKey and the blob-producing generate: a constructed
     * SEQUENCE of exactly six primitive INTEGERs, the first holding the single byte 0. Any
     * structural mismatch throws EObnoRixError with an empty message, which decodePrivateKey
     * catches. Sizes are always rewritten with the stripped lengths, but bytes are copied only
     * when every buffer is big enough.
     */
    static final boolean decodePrivateKeyClassic( byte[] Buffer, byte[][] P, int[] PSize, byte[][] Q, int[] QSize, byte[][] G, int[] GSize, byte[][] Y, int[] YSize, byte[][] X, int[] XSize ) throws EObnoRixError
    {
        TElASN1ConstrainedTag CTag;
        int I1;
        byte[] TV;
        TElASN1ConstrainedTag EncodedKey = TElASN1ConstrainedTag.createInstance();
        boolean result;
        try
        {
            // A buffer that does not parse as ASN.1 at all is rejected by throwing.
            if (!EncodedKey.loadFromBuffer( Buffer ))
            {
                throw new EObnoRixError( "" );
            }
            if (EncodedKey.getCount() < 1 || (EncodedKey.getField( 0 ).getTagId() & 0xff) != 48 || !EncodedKey.getField( 0 ).getIsConstrained())
            {
                throw new EObnoRixError( "" );
            }
            CTag = (TElASN1ConstrainedTag)EncodedKey.getField( 0 );
            if (CTag.getCount() != 6)
            {
                throw new EObnoRixError( "" );
            }
            // I1 runs from 0 to 5, checking that all six fields are primitive INTEGERs before any
            // of them is cast to TElASN1SimpleTag.
            I1 = 0;
            I1--;
            do
            {
                I1++;
                if ((CTag.getField( I1 ).getTagId() & 0xff) != 2 || CTag.getField( I1 ).getIsConstrained())
                {
                    throw new EObnoRixError( "" );
                }
            }
            while (I1 < 5);
            TV = ((TElASN1SimpleTag)CTag.getField( 0 )).getContent();
            if (((TV!=null?TV.length:0) != 1) || ((TV[0] & 0xff & 0xff) != 0))
            {
                throw new EObnoRixError( "" );
            }
            int length;
            byte[] content = ((TElASN1SimpleTag)CTag.getField( 1 )).getContent();
            // Each capacity test subtracts one from the content length to allow for a leading zero
            // byte. A 129-byte P content therefore needs a PSize of at least 128.
            length = (content!=null?content.length:0) - 1;
            if (length <= PSize[0])
            {
                int length1;
                byte[] content1 = ((TElASN1SimpleTag)CTag.getField( 2 )).getContent();
                length1 = (content1!=null?content1.length:0) - 1;
                if (length1 <= QSize[0])
                {
                    int length2;
                    byte[] content2 = ((TElASN1SimpleTag)CTag.getField( 3 )).getContent();
                    length2 = (content2!=null?content2.length:0) - 1;
                    if (length2 <= GSize[0])
                    {
                        int length3;
                        byte[] content3 = ((TElASN1SimpleTag)CTag.getField( 4 )).getContent();
                        length3 = (content3!=null?content3.length:0) - 1;
                        if (length3 <= YSize[0])
                        {
                            int length4;
                            byte[] content4 = ((TElASN1SimpleTag)CTag.getField( 5 )).getContent();
                            length4 = (content4!=null?content4.length:0) - 1;
                            if (length4 <= XSize[0])
                            {
                                result = true;
                            }
                            else
                            {
                                result = false;
                            }
                        }
                        else
                        {
                            result = false;
                        }
                    }
                    else
                    {
                        result = false;
                    }
                }
                else
                {
                    result = false;
                }
            }
            else
            {
                result = false;
            }
            // The sizes are set from the content lengths whether or not the buffers were big
            // enough. A false result still tells the caller how much room to provide.
            byte[] content1 = ((TElASN1SimpleTag)CTag.getField( 1 )).getContent();
            PSize[0] = (content1!=null?content1.length:0);
            byte[] content2 = ((TElASN1SimpleTag)CTag.getField( 2 )).getContent();
            QSize[0] = (content2!=null?content2.length:0);
            byte[] content3 = ((TElASN1SimpleTag)CTag.getField( 3 )).getContent();
            GSize[0] = (content3!=null?content3.length:0);
            byte[] content4 = ((TElASN1SimpleTag)CTag.getField( 4 )).getContent();
            YSize[0] = (content4!=null?content4.length:0);
            byte[] content5 = ((TElASN1SimpleTag)CTag.getField( 5 )).getContent();
            XSize[0] = (content5!=null?content5.length:0);
            int PInd;
            // A leading zero byte is skipped by starting the copy at index 1 and shrinking the
            // size by one. 129 bytes beginning 0x00 give PSize 128, copied from index 1. An empty
            // content makes this index read throw, which decodePrivateKey treats like any other
            // parse failure.
            if ((((TElASN1SimpleTag)CTag.getField( 1 )).getContent()[0] & 0xff & 0xff) != 0)
            {
                PInd = 0;
            }
            else
            {
                PInd = 1;
                PSize[0]--;
            }
            int QInd;
            if ((((TElASN1SimpleTag)CTag.getField( 2 )).getContent()[0] & 0xff & 0xff) != 0)
            {
                QInd = 0;
            }
            else
            {
                QInd = 1;
                QSize[0]--;
            }
            int GInd;
            if ((((TElASN1SimpleTag)CTag.getField( 3 )).getContent()[0] & 0xff & 0xff) != 0)
            {
                GInd = 0;
            }
            else
            {
                GInd = 1;
                GSize[0]--;
            }
            int YInd;
            if ((((TElASN1SimpleTag)CTag.getField( 4 )).getContent()[0] & 0xff & 0xff) != 0)
            {
                YInd = 0;
            }
            else
            {
                YInd = 1;
                YSize[0]--;
            }
            int XInd;
            if ((((TElASN1SimpleTag)CTag.getField( 5 )).getContent()[0] & 0xff & 0xff) != 0)
            {
                XInd = 0;
            }
            else
            {
                XInd = 1;
                XSize[0]--;
            }
            if (result)
            {
                // Bytes are copied into the caller's existing arrays, which must already have the
                // room promised by the incoming size arguments.
                SBUtils.sbMove( ((TElASN1SimpleTag)CTag.getField( 1 )).getContent(), PInd, P[0], 0, PSize[0] );
                SBUtils.sbMove( ((TElASN1SimpleTag)CTag.getField( 2 )).getContent(), QInd, Q[0], 0, QSize[0] );
                SBUtils.sbMove( ((TElASN1SimpleTag)CTag.getField( 3 )).getContent(), GInd, G[0], 0, GSize[0] );
                SBUtils.sbMove( ((TElASN1SimpleTag)CTag.getField( 4 )).getContent(), YInd, Y[0], 0, YSize[0] );
                SBUtils.sbMove( ((TElASN1SimpleTag)CTag.getField( 5 )).getContent(), XInd, X[0], 0, XSize[0] );
            }
        }
        finally
        {
            Object[] os = {EncodedKey};
            SBUtils.freeAndNil( os );
            TElASN1ConstrainedTag tag = (TElASN1ConstrainedTag)os[0];
        }
        return result;
    }
    
    /**
     * Reads a nested layout: a SEQUENCE of an INTEGER; a SEQUENCE holding the OID SB_OID_DSA and a
     * SEQUENCE of P, Q and G; and an OCTET STRING whose content is itself a DER INTEGER X. Y is
     * not stored there, so it is recomputed as G^X mod P. Structural mismatches throw
     * EObnoRixError, and the outer tree is freed in the finally block.
     */
    static final boolean decodePrivateKeyJKS( byte[] Buffer, byte[][] P, int[] PSize, byte[][] Q, int[] QSize, byte[][] G, int[] GSize, byte[][] Y, int[] YSize, byte[][] X, int[] XSize ) throws EObnoRixError
    {
        byte[] KX;
        TElASN1ConstrainedTag CSubTag;
        byte[] KQ;
        byte[] KG;
        byte[] KP;
        byte[] KY = new byte[0];
        TElASN1ConstrainedTag EncodedKey = TElASN1ConstrainedTag.createInstance();
        boolean result;
        try
        {
            if (!EncodedKey.loadFromBuffer( Buffer ))
            {
                throw new EObnoRixError( "" );
            }
            if (EncodedKey.getCount() < 1 || (EncodedKey.getField( 0 ).getTagId() & 0xff) != 48 || !EncodedKey.getField( 0 ).getIsConstrained())
            {
                throw new EObnoRixError( "" );
            }
            TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)EncodedKey.getField( 0 );
            // checkType takes the tag id and whether the field must be constructed. Here the three
            // fields must be a primitive INTEGER, a constructed SEQUENCE and a primitive OCTET
            // STRING (tag 4).
            if (CTag.getCount() != 3 || !CTag.getField( 0 ).checkType( (byte)2, false ) || !CTag.getField( 1 ).checkType( (byte)48, true ) || !CTag.getField( 2 ).checkType( (byte)4, false ))
            {
                throw new EObnoRixError( "" );
            }
            CSubTag = (TElASN1ConstrainedTag)CTag.getField( 1 );
            // Tag 6 is an OBJECT IDENTIFIER. Its content must equal SB_OID_DSA byte for byte, or
            // the blob is rejected.
            if (CSubTag.getCount() != 2 || !CSubTag.getField( 0 ).checkType( (byte)6, false ) || !CSubTag.getField( 1 ).checkType( (byte)48, true ))
            {
                throw new EObnoRixError( "" );
            }
            if (!SBUtils.compareContent( ((TElASN1SimpleTag)CSubTag.getField( 0 )).getContent(), TByteArrayConst.assign_2( SBConstants.SB_OID_DSA )))
            {
                throw new EObnoRixError( "" );
            }
            CSubTag = (TElASN1ConstrainedTag)CSubTag.getField( 1 );
            if (CSubTag.getCount() != 3 || !CSubTag.getField( 0 ).checkType( (byte)2, false ) || !CSubTag.getField( 1 ).checkType( (byte)2, false ) || !CSubTag.getField( 2 ).checkType( (byte)2, false ))
            {
                throw new EObnoRixError( "" );
            }
            KP = ((TElASN1SimpleTag)CSubTag.getField( 0 )).getContent();
            KQ = ((TElASN1SimpleTag)CSubTag.getField( 1 )).getContent();
            KG = ((TElASN1SimpleTag)CSubTag.getField( 2 )).getContent();
            KX = ((TElASN1SimpleTag)CTag.getField( 2 )).getContent();
            TElASN1ConstrainedTag XTag = TElASN1ConstrainedTag.createInstance();
            try
            {
                // The OCTET STRING content is parsed as its own ASN.1 buffer holding exactly one
                // INTEGER, whose content replaces KX. The inner tree is freed before the outer
                // checks continue.
                if (!XTag.loadFromBuffer( KX, 0, (KX!=null?KX.length:0) ))
                {
                    throw new EObnoRixError( "" );
                }
                if (XTag.getCount() != 1 || !XTag.getField( 0 ).checkType( (byte)2, false ))
                {
                    throw new EObnoRixError( "" );
                }
                KX = ((TElASN1SimpleTag)XTag.getField( 0 )).getContent();
            }
            finally
            {
                Object[] os = {XTag};
                SBUtils.freeAndNil( os );
                TElASN1ConstrainedTag tag = (TElASN1ConstrainedTag)os[0];
            }
            // Y's capacity is checked against P's length, since Y is computed modulo P and cannot
            // be longer. YSize is then set provisionally to P's length until the real Y is known.
            result = ((KP!=null?KP.length:0) <= PSize[0] && (KQ!=null?KQ.length:0) <= QSize[0] && (KG!=null?KG.length:0) <= GSize[0] && (KP!=null?KP.length:0) <= YSize[0] && (KX!=null?KX.length:0) <= XSize[0]) ? true : false;
            PSize[0] = (KP!=null?KP.length:0);
            QSize[0] = (KQ!=null?KQ.length:0);
            GSize[0] = (KG!=null?KG.length:0);
            YSize[0] = (KP!=null?KP.length:0);
            XSize[0] = (KX!=null?KX.length:0);
            if ( result )
            {
                TLInt[] gCreate = new TLInt[1];
                SBMath.lCreate( gCreate );
                TLInt LG = gCreate[0];
                TLInt[] xCreate = new TLInt[1];
                SBMath.lCreate( xCreate );
                TLInt LX = xCreate[0];
                TLInt[] pCreate = new TLInt[1];
                SBMath.lCreate( pCreate );
                TLInt LP = pCreate[0];
                TLInt[] yCreate = new TLInt[1];
                SBMath.lCreate( yCreate );
                TLInt LY = yCreate[0];
                try
                {
                    TLInt[] gHolder = {LG};
                    // The raw contents, including any leading zero bytes, are converted with the
                    // lengths just stored, so a leading zero does not change the value.
                    SBUtils.pointerToLInt( gHolder, KG, 0, GSize[0] );
                    LG = gHolder[0];
                    TLInt[] xHolder = {LX};
                    SBUtils.pointerToLInt( xHolder, KX, 0, XSize[0] );
                    LX = xHolder[0];
                    TLInt[] pHolder = {LP};
                    SBUtils.pointerToLInt( pHolder, KP, 0, PSize[0] );
                    LP = pHolder[0];
                    TLInt[] yHolder = {LY};
                    // Y = G^X mod P. YSize is first set to Length·4 bytes, four per 32-bit word,
                    // as the capacity for lIntToPointer, and KY is then cut to the size it
                    // reports.
                    SBMath.lmModPower( LG, LX, LP, yHolder, new TSBMathProgressFunc(), null, false );
                    LY = yHolder[0];
                    YSize[0] = LY.Length << 2;
                    byte[][] kyBox = new byte[1][];
                    system.fpc_initialize_array_dynarr( kyBox, 0 );
                    kyBox[0] = KY;
                    SBUtils.setLength( kyBox, YSize[0] );
                    KY = kyBox[0];
                    byte[][] kyBox2 = new byte[1][];
                    system.fpc_initialize_array_dynarr( kyBox2, 0 );
                    kyBox2[0] = KY;
                    int[] ySizeBox = {YSize[0]};
                    SBUtils.lIntToPointer( LY, kyBox2, 0, ySizeBox );
                    KY = kyBox2[0];
                    YSize[0] = ySizeBox[0];
                    byte[][] kyBox3 = new byte[1][];
                    system.fpc_initialize_array_dynarr( kyBox3, 0 );
                    kyBox3[0] = KY;
                    SBUtils.setLength( kyBox3, YSize[0] );
                    KY = kyBox3[0];
                }
                finally
                {
                    TLInt[] gHolder = {LG};
                    SBMath.lDestroy( gHolder );
                    TLInt gCleared = gHolder[0];
                    TLInt[] xHolder = {LX};
                    SBMath.lDestroy( xHolder );
                    TLInt xCleared = xHolder[0];
                    TLInt[] pHolder = {LP};
                    SBMath.lDestroy( pHolder );
                    TLInt pCleared = pHolder[0];
                    TLInt[] yHolder = {LY};
                    SBMath.lDestroy( yHolder );
                    TLInt yCleared = yHolder[0];
                }
                int PInd;
                // The same leading-zero stripping as in the classic decoder is applied, and KY is
                // stripped by the same rule as the parsed fields.
                if ((KP[0] & 0xff & 0xff) != 0)
                {
                    PInd = 0;
                }
                else
                {
                    PInd = 1;
                    PSize[0]--;
                }
                int QInd;
                if ((KQ[0] & 0xff & 0xff) != 0)
                {
                    QInd = 0;
                }
                else
                {
                    QInd = 1;
                    QSize[0]--;
                }
                int GInd;
                if ((KG[0] & 0xff & 0xff) != 0)
                {
                    GInd = 0;
                }
                else
                {
                    GInd = 1;
                    GSize[0]--;
                }
                int YInd;
                if ((KY[0] & 0xff & 0xff) != 0)
                {
                    YInd = 0;
                }
                else
                {
                    YInd = 1;
                    YSize[0]--;
                }
                int XInd;
                if ((KX[0] & 0xff & 0xff) != 0)
                {
                    XInd = 0;
                }
                else
                {
                    XInd = 1;
                    XSize[0]--;
                }
                // Each value is copied from its start index into the caller's array using the
                // stripped size.
                SBUtils.sbMove( KP, PInd, P[0], 0, PSize[0] );
                SBUtils.sbMove( KQ, QInd, Q[0], 0, QSize[0] );
                SBUtils.sbMove( KG, GInd, G[0], 0, GSize[0] );
                SBUtils.sbMove( KY, YInd, Y[0], 0, YSize[0] );
                SBUtils.sbMove( KX, XInd, X[0], 0, XSize[0] );
            }
        }
        finally
        {
            Object[] os = {EncodedKey};
            SBUtils.freeAndNil( os );
            TElASN1ConstrainedTag tag = (TElASN1ConstrainedTag)os[0];
        }
        return result;
    }
    
    /**
     * Tries the six-INTEGER layout first and falls back to the OID-tagged layout only when the
     * first decoder throws. A false return from the first decoder, meaning a buffer was too small,
     * is passed on unchanged. If both decoders throw, false comes back and all five sizes are
     * zero.
     */
    public static final boolean decodePrivateKey( byte[] Buffer, byte[][] P, int[] PSize, byte[][] Q, int[] QSize, byte[][] G, int[] GSize, byte[][] Y, int[] YSize, byte[][] X, int[] XSize )
    {
        boolean result;
        try
        {
            // Fresh holders for each attempt mean a classic decode that throws leaves the caller's
            // size values and array references as they were before the second attempt, because its
            // copy-back lines are skipped.
            byte[][] pBox = new byte[1][];
            system.fpc_initialize_array_dynarr( pBox, 0 );
            pBox[0] = P[0];
            int[] pSizeBox = {PSize[0]};
            byte[][] qBox = new byte[1][];
            system.fpc_initialize_array_dynarr( qBox, 0 );
            qBox[0] = Q[0];
            int[] qSizeBox = {QSize[0]};
            byte[][] gBox = new byte[1][];
            system.fpc_initialize_array_dynarr( gBox, 0 );
            gBox[0] = G[0];
            int[] gSizeBox = {GSize[0]};
            byte[][] yBox = new byte[1][];
            system.fpc_initialize_array_dynarr( yBox, 0 );
            yBox[0] = Y[0];
            int[] ySizeBox = {YSize[0]};
            byte[][] xBox = new byte[1][];
            system.fpc_initialize_array_dynarr( xBox, 0 );
            xBox[0] = X[0];
            int[] xSizeBox = {XSize[0]};
            result = decodePrivateKeyClassic( Buffer, pBox, pSizeBox, qBox, qSizeBox, gBox, gSizeBox, yBox, ySizeBox, xBox, xSizeBox );
            P[0] = pBox[0];
            PSize[0] = pSizeBox[0];
            Q[0] = qBox[0];
            QSize[0] = qSizeBox[0];
            G[0] = gBox[0];
            GSize[0] = gSizeBox[0];
            Y[0] = yBox[0];
            YSize[0] = ySizeBox[0];
            X[0] = xBox[0];
            XSize[0] = xSizeBox[0];
        }
        catch ( Throwable e )
        {
            try
            {
                byte[][] pBox = new byte[1][];
                system.fpc_initialize_array_dynarr( pBox, 0 );
                pBox[0] = P[0];
                int[] pSizeBox = {PSize[0]};
                byte[][] qBox = new byte[1][];
                system.fpc_initialize_array_dynarr( qBox, 0 );
                qBox[0] = Q[0];
                int[] qSizeBox = {QSize[0]};
                byte[][] gBox = new byte[1][];
                system.fpc_initialize_array_dynarr( gBox, 0 );
                gBox[0] = G[0];
                int[] gSizeBox = {GSize[0]};
                byte[][] yBox = new byte[1][];
                system.fpc_initialize_array_dynarr( yBox, 0 );
                yBox[0] = Y[0];
                int[] ySizeBox = {YSize[0]};
                byte[][] xBox = new byte[1][];
                system.fpc_initialize_array_dynarr( xBox, 0 );
                xBox[0] = X[0];
                int[] xSizeBox = {XSize[0]};
                result = decodePrivateKeyJKS( Buffer, pBox, pSizeBox, qBox, qSizeBox, gBox, gSizeBox, yBox, ySizeBox, xBox, xSizeBox );
                P[0] = pBox[0];
                PSize[0] = pSizeBox[0];
                Q[0] = qBox[0];
                QSize[0] = qSizeBox[0];
                G[0] = gBox[0];
                GSize[0] = gSizeBox[0];
                Y[0] = yBox[0];
                YSize[0] = ySizeBox[0];
                X[0] = xBox[0];
                XSize[0] = xSizeBox[0];
            }
            catch ( Throwable e1 )
            {
                result = false;
                PSize[0] = 0;
                QSize[0] = 0;
                GSize[0] = 0;
                YSize[0] = 0;
                XSize[0] = 0;
            }
        }
        return result;
    }
    
    /**
     * Builds a SEQUENCE of INTEGERs 0, P, Q, G, Y and X, the layout decodePrivateKeyClassic
     * expects, with SBASN1Tree.asymWriteInteger encoding each value, and saves it into OutBuffer.
     * The method returns what saveToBuffer returns, and the tree is freed in the finally block.
     */
    public static final boolean encodePrivateKey( byte[] P, byte[] Q, byte[] G, byte[] Y, byte[] X, byte[][] OutBuffer, int[] OutSize )
    {
        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
        Tag.setTagId( (byte)48 );
        TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag.getField( Tag.addField( false ) );
        STag.setTagId( (byte)2 );
        STag.setContent( SBUtils.getByteArrayFromByte( (byte)0 ) );
        boolean result;
        try
        {
            STag = (TElASN1SimpleTag)Tag.getField( Tag.addField( false ) );
            SBASN1Tree.asymWriteInteger( STag, P );
            STag = (TElASN1SimpleTag)Tag.getField( Tag.addField( false ) );
            SBASN1Tree.asymWriteInteger( STag, Q );
            STag = (TElASN1SimpleTag)Tag.getField( Tag.addField( false ) );
            SBASN1Tree.asymWriteInteger( STag, G );
            STag = (TElASN1SimpleTag)Tag.getField( Tag.addField( false ) );
            SBASN1Tree.asymWriteInteger( STag, Y );
            STag = (TElASN1SimpleTag)Tag.getField( Tag.addField( false ) );
            SBASN1Tree.asymWriteInteger( STag, X );
            byte[][] outBox = new byte[1][];
            system.fpc_initialize_array_dynarr( outBox, 0 );
            outBox[0] = OutBuffer[0];
            int[] outSizeBox = {OutSize[0]};
            result = Tag.saveToBuffer( outBox, outSizeBox );
            OutBuffer[0] = outBox[0];
            OutSize[0] = outSizeBox[0];
        }
        finally
        {
            Object[] os = {Tag};
            SBUtils.freeAndNil( os );
            TElASN1ConstrainedTag tag = (TElASN1ConstrainedTag)os[0];
        }
        return result;
    }
    
    /**
     * Delegates to SBUtils.decodeDSASignature, passing R, S and their sizes through fresh holders
     * and copying all four back.
     */
    public static final boolean decodeSignature( byte[] Blob, byte[][] R, int[] RSize, byte[][] S, int[] SSize )
    {
        byte[][] rBox = new byte[1][];
        system.fpc_initialize_array_dynarr( rBox, 0 );
        rBox[0] = R[0];
        int[] rSizeBox = {RSize[0]};
        byte[][] sBox = new byte[1][];
        system.fpc_initialize_array_dynarr( sBox, 0 );
        sBox[0] = S[0];
        int[] sSizeBox = {SSize[0]};
        boolean result = SBUtils.decodeDSASignature( Blob, rBox, rSizeBox, sBox, sSizeBox );
        R[0] = rBox[0];
        RSize[0] = rSizeBox[0];
        S[0] = sBox[0];
        SSize[0] = sSizeBox[0];
        return result;
    }
    
    /**
     * Delegates to SBUtils.encodeDSASignature, copying the possibly replaced blob array and its
     * size back to the caller.
     */
    public static final boolean encodeSignature( byte[] R, byte[] S, byte[][] Blob, int[] BlobSize )
    {
        byte[][] blobBox = new byte[1][];
        system.fpc_initialize_array_dynarr( blobBox, 0 );
        blobBox[0] = Blob[0];
        int[] blobSizeBox = {BlobSize[0]};
        boolean result = SBUtils.encodeDSASignature( R, S, blobBox, blobSizeBox );
        Blob[0] = blobBox[0];
        BlobSize[0] = blobSizeBox[0];
        return result;
    }
    
    /**
     * Passes each array's length, or zero for null, as its size to the sized sign, then copies R,
     * S and their sizes back.
     */
    public static final boolean sign( byte[] Hash, byte[] P, byte[] Q, byte[] G, byte[] X, byte[][] R, int[] RSize, byte[][] S, int[] SSize )
    {
        int pLen = (P!=null?P.length:0);
        int qLen = (Q!=null?Q.length:0);
        int gLen = (G!=null?G.length:0);
        int xLen = (X!=null?X.length:0);
        byte[][] rBox = new byte[1][];
        system.fpc_initialize_array_dynarr( rBox, 0 );
        rBox[0] = R[0];
        int[] rSizeBox = {RSize[0]};
        byte[][] sBox = new byte[1][];
        system.fpc_initialize_array_dynarr( sBox, 0 );
        sBox[0] = S[0];
        int[] sSizeBox = {SSize[0]};
        boolean result = sign( Hash, P, pLen, Q, qLen, G, gLen, X, xLen, rBox, rSizeBox, sBox, sSizeBox );
        R[0] = rBox[0];
        RSize[0] = rSizeBox[0];
        S[0] = sBox[0];
        SSize[0] = sSizeBox[0];
        return result;
    }
    
    /**
     * Checks domain parameters and, when Secret is set, the private value X, returning true only
     * if every test passes. Without StrictMode it checks only sizes and ranges. StrictMode adds
     * primality of P and Q, G^Q mod P = 1, and G^X mod P = Y for secret keys. G, Y and X are
     * converted only once the earlier checks pass, and all TLInts are released in the finally
     * block.
     */
    public static final boolean isValidKey( byte[] P, byte[] Q, byte[] G, byte[] Y, byte[] X, boolean Secret, boolean StrictMode )
    {
        boolean keysMatch;
        boolean result = false;
        TLInt[] pCreate = new TLInt[1];
        SBMath.lCreate( pCreate );
        TLInt LP = pCreate[0];
        TLInt[] qCreate = new TLInt[1];
        SBMath.lCreate( qCreate );
        TLInt LQ = qCreate[0];
        TLInt[] gCreate = new TLInt[1];
        SBMath.lCreate( gCreate );
        TLInt LG = gCreate[0];
        TLInt[] yCreate = new TLInt[1];
        SBMath.lCreate( yCreate );
        TLInt LY = yCreate[0];
        TLInt[] xCreate = new TLInt[1];
        SBMath.lCreate( xCreate );
        TLInt LX = xCreate[0];
        TLInt[] tmp1Create = new TLInt[1];
        SBMath.lCreate( tmp1Create );
        TLInt LTmp1 = tmp1Create[0];
        int i;
        try
        {
            TLInt[] pHolder = {LP};
            SBUtils.pointerToLInt( pHolder, P );
            LP = pHolder[0];
            TLInt[] qHolder = {LQ};
            SBUtils.pointerToLInt( qHolder, Q );
            LQ = qHolder[0];
            // Q's bit count must be a multiple of 8: 160 and 256 pass, 161 fails.
            if (StrictMode && (!SBMath.lIsPrime( LP, new TSBMathProgressFunc(), null, false ) || !SBMath.lIsPrime( LQ, new TSBMathProgressFunc(), null, false )))
            {
                i = 2;
            }
            else if ((SBMath.lBitCount( LQ ) & 7) != 0)
            {
                i = 2;
            }
            else
            {
                // The XOR turns the signed comparison into an unsigned one. BCount 1024 gives
                // 0x80000400, not below 0x80000200, and 1024 & 63 = 0, so it passes. 1000 fails
                // the multiple-of-64 test, and 448 is below the minimum.
                int BCount = SBMath.lBitCount( LP );
                // unsigned compare: P needs at least 512 bits, in steps of 64
                if (( 0x80000000 ^ BCount) < 0x80000200 || (BCount & 63) != 0)
                {
                    i = 2;
                }
                else
                {
                    TLInt[] tmp1Holder = {LTmp1};
                    // P mod Q must be exactly 1, a single word holding 1, so P − 1 is a multiple
                    // of Q. With Q = 11, P = 23 passes, while P = 29 leaves 7 and fails.
                    SBMath.lMod( LP, LQ, tmp1Holder );
                    LTmp1 = tmp1Holder[0];
                    if (LTmp1.Length != 1 || LTmp1.Digits[0] != 1)
                    {
                        i = 2;
                    }
                    else
                    {
                        TLInt[] gHolder = {LG};
                        SBUtils.pointerToLInt( gHolder, G );
                        LG = gHolder[0];
                        // G must be strictly below P.
                        if (!SBMath.lGreater( LP, LG ))
                        {
                            i = 2;
                        }
                        else
                        {
                            if (StrictMode)
                            {
                                TLInt[] tmp1Holder2 = {LTmp1};
                                // G^Q mod P = 1 shows that G's order divides Q. Failing this
                                // returns at once with result still false, and the finally block
                                // still releases the TLInts.
                                SBMath.lmModPower( LG, LQ, LP, tmp1Holder2, new TSBMathProgressFunc(), null, false );
                                LTmp1 = tmp1Holder2[0];
                                if (LTmp1.Length > 1 || LTmp1.Digits[0] != 1)
                                {
                                    i = 2;
                                    return result;
                                }
                            }
                            TLInt[] yHolder = {LY};
                            SBUtils.pointerToLInt( yHolder, Y );
                            LY = yHolder[0];
                            // Y must be strictly below P. For a public-only check, with Secret
                            // false, passing this ends with true.
                            if (!SBMath.lGreater( LP, LY ))
                            {
                                i = 2;
                            }
                            else if (!Secret)
                            {
                                i = 0;
                                result = true;
                            }
                            else
                            {
                                TLInt[] xHolder = {LX};
                                SBUtils.pointerToLInt( xHolder, X );
                                LX = xHolder[0];
                                // X must be strictly below Q; without StrictMode, passing this
                                // ends with true.
                                if (!SBMath.lGreater( LQ, LX ))
                                {
                                    i = 2;
                                }
                                else if (!StrictMode)
                                {
                                    i = 0;
                                    result = true;
                                }
                                else
                                {
                                    TLInt[] tmp1Holder3 = {LTmp1};
                                    // In strict mode the public value is recomputed from X and
                                    // must equal Y, so the pair is checked to belong together.
                                    SBMath.lmModPower( LG, LX, LP, tmp1Holder3, new TSBMathProgressFunc(), null, false );
                                    LTmp1 = tmp1Holder3[0];
                                    keysMatch = SBMath.lEqual( LTmp1, LY );
                                    if (!keysMatch)
                                    {
                                        i = 2;
                                    }
                                    else 
                                    {
                                        i = 0;
                                        result = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            // Every TLInt, including those never filled because an earlier check failed, is
            // destroyed on every exit path.
            TLInt[] pHolder = {LP};
            SBMath.lDestroy( pHolder );
            TLInt pCleared = pHolder[0];
            TLInt[] qHolder = {LQ};
            SBMath.lDestroy( qHolder );
            TLInt qCleared = qHolder[0];
            TLInt[] gHolder = {LG};
            SBMath.lDestroy( gHolder );
            TLInt gCleared = gHolder[0];
            TLInt[] yHolder = {LY};
            SBMath.lDestroy( yHolder );
            TLInt yCleared = yHolder[0];
            TLInt[] xHolder = {LX};
            SBMath.lDestroy( xHolder );
            TLInt xCleared = xHolder[0];
            TLInt[] tmp1Holder = {LTmp1};
            SBMath.lDestroy( tmp1Holder );
            TLInt tmp1Cleared = tmp1Holder[0];
        }
        return result;
    }
}
