/*
 * RSA operations over the TLInt big-number type and ASN.1 tag objects. It covers key generation
 * from SBMath primes or the platform KeyPairGenerator, PKCS#1 v1.5 signing, verification,
 * encryption and decryption, OAEP, PSS, and DER encoding of public and private keys. Byte keys are
 * imported with pointerToLInt, combined by SBMath calls, and exported with lIntToPointer, after
 * which results are trimmed or padded to the modulus length. Outputs travel through one-element
 * arrays; when a buffer is too small, many methods write the needed size and return false, so
 * callers size first and fill second. Blob-based methods read a nine-INTEGER private key SEQUENCE
 * and often decode it twice for that same reason.
 */
package ObnoRix.Base;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import org.freepascal.rtl.system;
import org.freepascal.rtl.TObject;

/**
 * Holds only static members. The one shared piece of state is ZeroTagContent, which the methods
 * here only read.
 */
public final class SBRSA
{
/**
 * Content of the version INTEGER in the blob built by the generate overload that takes a progress
 * callback. It is a single byte, filled once by the static initializer below.
 */
static byte[] ZeroTagContent = new byte[1];

static
{
	// The runtime helper fills the one-byte array from the one-character string, starting at index
	// 0 and writing one byte.
	system.fpc_tcon_byte_array_from_string("\0", ZeroTagContent, 0, 1);
}

// Validates signature using public modulus, exponent, and hash.
public static final boolean validateSignature(byte[] Hash, byte[] PublicModulus, byte[] PublicExponent, byte[] Signature) 
{		
	// Recovers the encoded block as Signature^PublicExponent mod PublicModulus and accepts it only
	// as a PKCS#1 type 1 block whose payload is exactly Hash: 00 01, at least eight FF bytes, a
	// zero, then Hash. Each input array is read over its whole length, and a null array counts as
	// length zero. The four TLInt values are destroyed before the padding checks, so the early
	// returns below need no cleanup.
	byte[] TmpBuf = new byte[0];
	int P = 0;
	int Sz = 0;
	boolean result = false;
	TLInt[] XRef = new TLInt[1];
	SBMath.lCreate(XRef);
	TLInt[] ERef = new TLInt[1];
	SBMath.lCreate(ERef);
	TLInt[] MRef = new TLInt[1];
	SBMath.lCreate(MRef);
	TLInt[] YRef = new TLInt[1];
	SBMath.lCreate(YRef);
	// Signature, exponent and modulus become numbers over their full array lengths; leading zero
	// bytes in the modulus array are read along with the rest.
	SBUtils.pointerToLInt(XRef, Signature, Signature != null ? Signature.length : 0);
	SBUtils.pointerToLInt(ERef, PublicExponent, PublicExponent != null ? PublicExponent.length : 0);
	SBUtils.pointerToLInt(MRef, PublicModulus, PublicModulus != null ? PublicModulus.length : 0);
	// An empty progress callback, no data and false are passed, as in every exponentiation here
	// that has no caller-supplied callback.
	SBMath.lmModPower(XRef[0], ERef[0], MRef[0], YRef, new TSBMathProgressFunc(), null, false);
	// Length counts digits, and the shift sizes the buffer at four bytes per digit. lIntToPointer
	// then writes the number and stores the count of bytes it used back into SzRef.
	Sz = YRef[0].Length << 2;
	byte[][] TmpBufRef = { TmpBuf };
	SBUtils.setLength(TmpBufRef, Sz);
	int[] SzRef = { Sz };
	SBUtils.lIntToPointer(YRef[0], TmpBufRef, SzRef);
	Sz = SzRef[0];
	// The numbers are released as soon as the bytes are out; everything after this point works on
	// TmpBuf alone.
	SBMath.lDestroy(XRef);
	SBMath.lDestroy(ERef);
	SBMath.lDestroy(MRef);
	SBMath.lDestroy(YRef);

	// Cuts the buffer to the byte count that lIntToPointer reported.
	SBUtils.setLength(TmpBufRef, Sz);
	TmpBuf = TmpBufRef[0];
	P = PublicModulus != null ? PublicModulus.length : 0;
	// If the export is longer than the modulus array, only its last P bytes are kept and the
	// surplus leading bytes are dropped. Example: Sz = 132 and a 128-byte modulus move bytes
	// 4..131 down to 0..127.
	if (P < Sz)
	{
		// Adjust the data to fit the public modulus.
		SBUtils.sbMove(TmpBuf, Sz - P, TmpBuf, 0, P);
		SBUtils.setLength(TmpBufRef, P);
		TmpBuf = TmpBufRef[0];
	}

	// Check the PKCS#1 v1.5 block header.
	if (((TmpBuf != null ? TmpBuf.length : 0) < 2 || !(((TmpBuf[0] & 0xff) & 0xff) == 0 && ((TmpBuf[1] & 0xff) & 0xff) == 1)) && ((TmpBuf[0] & 0xff) & 0xff) != 1)
	{
		// Reached unless the block starts 00 01 or starts directly with 01, which is the form a
		// block takes when its leading zero byte is absent. The result is still false.
		return result;
	}

	// Skip the 0xFF bytes of the PKCS#1 v1.5 padding
	if (((TmpBuf[0] & 0xff) & 0xff) != 1)
	{
		// With a 00 01 header the FF run starts at index 2; with a bare 01 header it starts at
		// index 1. The same start is subtracted in the length test below.
		Sz = 2;
	}
	else
	{
		Sz = 1;
	}

	// Counts FF bytes from the padding start. The length test stops the scan at the end of the
	// buffer, so an all-FF tail ends with Sz equal to the length.
	while ((TmpBuf != null ? TmpBuf.length : 0) > Sz && ((TmpBuf[Sz] & 0xff) & 0xff) == 0xff)
	{
		Sz++;
	}

	// Accepts only when a zero byte ends the FF run, at least eight FF bytes precede it, and
	// exactly Hash.length bytes follow it. Example: a 128-byte block with a 00 01 header and a
	// 20-byte Hash has FF at 2..106 (105 bytes), the zero at 107, and 128 - 107 - 1 = 20 bytes
	// after it.
	if ((TmpBuf != null ? TmpBuf.length : 0) <= Sz || ((TmpBuf[Sz] & 0xff) & 0xff) != 0 || Sz - ((((TmpBuf[0] & 0xff) & 0xff) != 1) ? 2 : 1) < 8 || (TmpBuf != null ? TmpBuf.length : 0) - Sz - 1 != (Hash != null ? Hash.length : 0))
	{
		return result;
	}

	// Compares the trailing Hash.length bytes of the block with Hash; this comparison alone
	// decides the result.
	result = SBUtils.compareMem(TmpBuf, (TmpBuf != null ? TmpBuf.length : 0) - (Hash != null ? Hash.length : 0), Hash, 0);
	return result;
}

/**
 * Applies the public key to Signature in the same way as validateSignature and returns whatever
 * follows the zero byte that ends the FF run. Only the header and the presence of that zero are
 * checked. If either is missing, an empty array is returned.
 */
public static final byte[] extractSignedData(byte[] PublicModulus, byte[] PublicExponent, byte[] Signature)		
{
	byte[] TmpBuf = new byte[0];
	int P = 0;
	int Sz = 0;
	TLInt[] XRef = new TLInt[1];
	SBMath.lCreate(XRef);
	TLInt[] ERef = new TLInt[1];
	SBMath.lCreate(ERef);
	TLInt[] MRef = new TLInt[1];
	SBMath.lCreate(MRef);
	TLInt[] YRef = new TLInt[1];
	SBMath.lCreate(YRef);
	SBUtils.pointerToLInt(XRef, Signature, Signature != null ? Signature.length : 0);
	SBUtils.pointerToLInt(ERef, PublicExponent, PublicExponent != null ? PublicExponent.length : 0);
	SBUtils.pointerToLInt(MRef, PublicModulus, PublicModulus != null ? PublicModulus.length : 0);
	SBMath.lmModPower(XRef[0], ERef[0], MRef[0], YRef, new TSBMathProgressFunc(), null, false);
	Sz = YRef[0].Length << 2;
	byte[][] TmpBufRef = { TmpBuf };
	SBUtils.setLength(TmpBufRef, Sz);
	int[] SzRef = { Sz };
	SBUtils.lIntToPointer(YRef[0], TmpBufRef, SzRef);
	Sz = SzRef[0];
	SBMath.lDestroy(XRef);
	SBMath.lDestroy(ERef);
	SBMath.lDestroy(MRef);
	SBMath.lDestroy(YRef);
	SBUtils.setLength(TmpBufRef, Sz);
	TmpBuf = TmpBufRef[0];
	// Same trimming as in validateSignature: a block longer than the modulus array keeps only its
	// last P bytes.
	P = PublicModulus != null ? PublicModulus.length : 0;
	if (P < Sz)
	{
		// Adjust the data to fit the public modulus.
		SBUtils.sbMove(TmpBuf, Sz - P, TmpBuf, 0, P);
		SBUtils.setLength(TmpBufRef, P);
		TmpBuf = TmpBufRef[0];
	}
	// The empty array is the failure value. A valid block with nothing after its separator also
	// yields zero bytes, so the two cases look alike to a caller.
	byte[] result = SBUtils.emptyArray();

	// Check the PKCS#1 v1.5 block header.
	if (((TmpBuf != null ? TmpBuf.length : 0) < 2 || !(((TmpBuf[0] & 0xff) & 0xff) == 0 && ((TmpBuf[1] & 0xff) & 0xff) == 1)) && ((TmpBuf[0] & 0xff) & 0xff) != 1)
	{
		return result;
	}

	// Skip the 0xFF bytes of the PKCS#1 v1.5 padding
	if (((TmpBuf[0] & 0xff) & 0xff) != 1)
	{
		Sz = 2;
	}
	else
	{
		Sz = 1;
	}

	while ((TmpBuf != null ? TmpBuf.length : 0) > Sz && ((TmpBuf[Sz] & 0xff) & 0xff) == 0xff)
	{
		Sz++;
	}

	if ((TmpBuf != null ? TmpBuf.length : 0) <= Sz || ((TmpBuf[Sz] & 0xff) & 0xff) != 0)
	{
		return result;
	}

	// Copies every byte after the separator. For a 128-byte block with the zero at index 107, that
	// is 20 bytes starting at index 108.
	result = SBUtils.cloneArray(TmpBuf, Sz + 1, (TmpBuf != null ? TmpBuf.length : 0) - Sz - 1);
	return result;
}

/**
 * Generates a key with the platform RSA KeyPairGenerator and stores eight parts in element 0 of
 * the matching holders: the modulus, both exponents, both primes, both prime exponents and the CRT
 * coefficient. getInstance throws NoSuchAlgorithmException when no provider offers RSA, and
 * initialize rejects key sizes the provider does not accept.
 */
static final void intExternalGenerateJava(int Bits, byte[][] PublicModulus, byte[][] PublicExponent, 
        byte[][] PrivateExponent, byte[][] P, byte[][] Q, 
        byte[][] DP, byte[][] DQ, byte[][] U) throws NoSuchAlgorithmException {

    KeyPairGenerator KG = KeyPairGenerator.getInstance("RSA");
    // The generator is initialized with the requested size only, so the provider chooses the
    // public exponent and the randomness.
    KG.initialize(Bits);
    KeyPair KeyPair1 = KG.genKeyPair();
    
    RSAPublicKey Pub = (RSAPublicKey)KeyPair1.getPublic();
    // The cast expects a CRT private key. Any other key type raises ClassCastException, which each
    // externalGenerate overload catches and turns into false.
    RSAPrivateCrtKey Priv = (RSAPrivateCrtKey)KeyPair1.getPrivate();
    
    // BigInteger.toByteArray gives big-endian two's-complement bytes, which gain a leading zero
    // byte when the top bit is set. Each value then passes through jByteArrayToByteArray and
    // javaIntToSBBInt before it is stored.
    PublicModulus[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(Priv.getModulus().toByteArray()));

    PublicExponent[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(Priv.getPublicExponent().toByteArray()));
    
    PrivateExponent[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(Priv.getPrivateExponent().toByteArray()));
    
    P[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(Priv.getPrimeP().toByteArray()));
    
    Q[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(Priv.getPrimeQ().toByteArray()));
    
    DP[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(Priv.getPrimeExponentP().toByteArray()));

    DQ[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(Priv.getPrimeExponentQ().toByteArray()));

    U[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(Priv.getCrtCoefficient().toByteArray()));
}

// Generate RSA keys using the Java key pair generator.
public static final void intExternalGenerate(int Bits, byte[][] PublicModulus, byte[][] PublicExponent, 
        byte[][] PrivateExponent, byte[][] P, byte[][] Q, 
        byte[][] DP, byte[][] DQ, byte[][] U) throws NoSuchAlgorithmException {

	// Each caller value is moved into a fresh one-element holder prepared by the runtime helper.
	// intExternalGenerateJava fills these holders, and then every holder is copied back. The
	// caller's holders are therefore written only after generation returns normally; if it throws,
	// they keep their previous contents.
	byte[][] PublicModulusRef = new byte[1][];
	system.fpc_initialize_array_dynarr(PublicModulusRef, 0);
	PublicModulusRef[0] = PublicModulus[0];
	byte[][] PublicExponentRef = new byte[1][];
	system.fpc_initialize_array_dynarr(PublicExponentRef, 0);
	PublicExponentRef[0] = PublicExponent[0];
	byte[][] PrivateExponentRef = new byte[1][];
	system.fpc_initialize_array_dynarr(PrivateExponentRef, 0);
	PrivateExponentRef[0] = PrivateExponent[0];
	byte[][] PRef = new byte[1][];
	system.fpc_initialize_array_dynarr(PRef, 0);
	PRef[0] = P[0];
	byte[][] QRef = new byte[1][];
	system.fpc_initialize_array_dynarr(QRef, 0);
	QRef[0] = Q[0];
	byte[][] DPRef = new byte[1][];
	system.fpc_initialize_array_dynarr(DPRef, 0);
	DPRef[0] = DP[0];
	byte[][] DQRef = new byte[1][];
	system.fpc_initialize_array_dynarr(DQRef, 0);
	DQRef[0] = DQ[0];
	byte[][] URef = new byte[1][];
	system.fpc_initialize_array_dynarr(URef, 0);
	URef[0] = U[0];
	intExternalGenerateJava(Bits, PublicModulusRef, PublicExponentRef, PrivateExponentRef, PRef, QRef, DPRef, DQRef, URef);
	PublicModulus[0] = PublicModulusRef[0];
	PublicExponent[0] = PublicExponentRef[0];
	PrivateExponent[0] = PrivateExponentRef[0];
	P[0] = PRef[0];
	Q[0] = QRef[0];
	DP[0] = DPRef[0];
	DQ[0] = DQRef[0];
	U[0] = URef[0];
}

// Generate RSA keys, internal.
public static final boolean generate(int Bits, byte[][] PublicModulus, int[] PublicModulusSize, byte[][] PublicExponent, 
        int[] PublicExponentSize, byte[][] PrivateExponent, int[] PrivateExponentSize) 
{
	// Builds a key from primes searched with SBMath and writes the modulus, the public exponent
	// and the private exponent into caller buffers. No blob is produced and no CRT parts are kept.
	// The size holders are capacities on entry and byte counts on successful return.
	boolean result = false;
	int Sz = 0;
	// Sz is the byte length the modulus and private exponent buffers must allow; 1024 bits give
	// 128. If any buffer is too small, all three size holders receive Sz, the public exponent's
	// included, and false is returned so the caller can allocate and retry.
	Sz = Bits >>> 3;
	if (!(Sz <= PublicModulusSize[0] && Sz <= PrivateExponentSize[0] && PublicExponentSize[0] >= 4))
	{
		PublicModulusSize[0] = Sz;
		PrivateExponentSize[0] = Sz;
		PublicExponentSize[0] = Sz;
		return result;
	}

	TLInt[] PRef = new TLInt[1];
	SBMath.lCreate(PRef);
	TLInt[] QRef = new TLInt[1];
	SBMath.lCreate(QRef);
	TLInt[] NRef = new TLInt[1];
	SBMath.lCreate(NRef);
	TLInt[] PhiRef = new TLInt[1];
	SBMath.lCreate(PhiRef);
	TLInt[] PDecRef = new TLInt[1];
	SBMath.lCreate(PDecRef);
	TLInt[] QDecRef = new TLInt[1];
	SBMath.lCreate(QDecRef);

	// Both primes get the same size argument, Bits >>> 6, which is 16 for 1024 bits and 32 for
	// 2048 bits.
	SBMath.lGenPrime(PRef[0], Bits >>> 6, true, new TSBMathProgressFunc(), null, false);
	SBMath.lGenPrime(QRef[0], Bits >>> 6, true, new TSBMathProgressFunc(), null, false);
	// N = P * Q is the value exported as the public modulus.
	SBMath.lMult(PRef[0], QRef[0], NRef);
	// PDec and QDec receive P and Q each minus Phi, and Phi is then overwritten with PDec * QDec.
	// lgcd pairs that product with the exponent below.
	SBMath.lSub(PRef[0], PhiRef[0], PDecRef);
	SBMath.lSub(QRef[0], PhiRef[0], QDecRef);
	SBMath.lMult(PDecRef[0], QDecRef[0], PhiRef);
	// PDec is reused to hold the public exponent, read from the hex text 00010001. That is 65537,
	// the value the TLInt overload stores directly.
	SBMath.lInit(PDecRef, "00010001");
	// lgcd receives the exponent and Phi. Its second output lands in QDec and is exported as the
	// private exponent, and its first output overwrites P, which is no longer needed.
	SBMath.lgcd(PDecRef[0], PhiRef[0], PRef, QDecRef);
	// Each export writes into the caller's buffer and replaces the size holder with the byte count
	// used. After success the three sizes are therefore real lengths, not capacities.
	SBUtils.lIntToPointer(NRef[0], PublicModulus, PublicModulusSize);
	SBUtils.lIntToPointer(PDecRef[0], PublicExponent, PublicExponentSize);
	SBUtils.lIntToPointer(QDecRef[0], PrivateExponent, PrivateExponentSize);

	SBMath.lDestroy(PRef);
	SBMath.lDestroy(QRef);
	SBMath.lDestroy(NRef);
	SBMath.lDestroy(PhiRef);
	SBMath.lDestroy(PDecRef);
	SBMath.lDestroy(QDecRef);

	result = true;
	return result;
}

// True if external RSA key generation is available.
public static final boolean externalGenerationSupported() 
{
	// Returns true unconditionally. The externalGenerate methods depend on the platform
	// KeyPairGenerator, and failures there surface as a false result instead.
	return true;
}
    // --- from SBRSA.2.java

    public static final boolean externalGenerate(int Bits, byte []  PublicModulus[], int[] PublicModulusSize, byte []  PublicExponent[], int[] PublicExponentSize, byte []  PrivateExponent[], int[] PrivateExponentSize)
    {
        // Generates the key through intExternalGenerate and hands back only the modulus, the
        // public exponent and the private exponent. The other five parts are released together
        // with these three once the copies are made.
        byte [] RSAM = new byte[0];
        byte [] RSAE = new byte[0];
        byte [] RSAD = new byte[0];
        byte [] RSAP = new byte[0];
        byte [] RSAQ = new byte[0];
        byte [] RSADP = new byte[0];
        byte [] RSADQ = new byte[0];
        byte [] RSAU = new byte[0];

        int FullLen;
        boolean result;
        result = false;
        // FullLen is Bits / 8 rounded up: 1024 bits give 128 and 1025 bits give 129. The too-small
        // branch writes it into all three sizes, the public exponent's included.
        FullLen = ((Bits - 1) >>> 3) + 1;
        if ((FullLen > PublicModulusSize[0]) || (FullLen > PrivateExponentSize[0]) || (PublicExponentSize[0] < 4)) {
            // Buffers too small: report the required sizes
            PublicModulusSize[0] = FullLen;
            PrivateExponentSize[0] = FullLen;
            PublicExponentSize[0] = FullLen;
            return result;
        }
        // Any Throwable from the provider, the casts, the conversions or the copies is caught
        // below and reported as false. The size holders may already hold the generated lengths by
        // then.
        try {
            byte [][] refRSAM = {RSAM};
            byte [][] refRSAE = {RSAE};
            byte [][] refRSAD = {RSAD};
            byte [][] refRSAP = {RSAP};
            byte [][] refRSAQ = {RSAQ};
            byte [][] refRSADP = {RSADP};
            byte [][] refRSADQ = {RSADQ};
            byte [][] refRSAU = {RSAU};
            try {
                intExternalGenerate(Bits, refRSAM, refRSAE, refRSAD, refRSAP, refRSAQ, refRSADP, refRSADQ, refRSAU);
                RSAM = refRSAM[0];
                RSAE = refRSAE[0];
                RSAD = refRSAD[0];
                RSAP = refRSAP[0];
                RSAQ = refRSAQ[0];
                RSADP = refRSADP[0];
                RSADQ = refRSADQ[0];
                RSAU = refRSAU[0];
                // The sizes are set to the generated lengths before copying, so they describe what
                // was produced even if a copy then fails.
                PublicModulusSize[0] = RSAM != null ? RSAM.length : 0;
                PublicExponentSize[0] = RSAE != null ? RSAE.length : 0;
                PrivateExponentSize[0] = RSAD != null ? RSAD.length : 0;
                SBStrUtils.copyOrCloneArray(RSAM, 0, (RSAM != null ? RSAM.length : 0), PublicModulus);
                SBStrUtils.copyOrCloneArray(RSAE, 0, (RSAE != null ? RSAE.length : 0), PublicExponent);
                SBStrUtils.copyOrCloneArray(RSAD, 0, (RSAD != null ? RSAD.length : 0), PrivateExponent);
            } finally {
                // releaseArrays runs whether or not the copies succeed. It is given the ref
                // holders that intExternalGenerate filled.
                SBUtils.releaseArrays(refRSAM, refRSAE, refRSAD, refRSAP, refRSAQ, refRSADP, refRSADQ, refRSAU);
            }
            result = true;
        } catch (Throwable __exception) {
            result = false;
        }
        return result;
    }

    /**
     * Fills caller-supplied TLInt objects with a key: the modulus, public exponent 65537, the
     * private exponent, two primes of size Bits >>> 6, and U from lgcd on the primes. It returns
     * false without doing any work when any argument is null. Reassigning the parameters from
     * holders is local to this method; the caller sees only what the SBMath calls wrote into the
     * objects it passed.
     */
    public static final boolean generate(int Bits, TLInt PublicModulus, TLInt PublicExponent, TLInt PrivateExponent, TLInt P, TLInt Q, TLInt U)
    {
        TLInt Phi;
        TLInt PDec;
        TLInt QDec;
        TLInt Tmp1;
        boolean result;
        if ((PublicModulus == null) || (PublicExponent == null) || (PrivateExponent == null) || (P == null) || (Q == null) || (U == null)) {
            result = false;
            return result;
        }
        else {
            result = true;
        }
        int PrimeSize;
        TLInt[] tmpref1 = new TLInt[1];
        SBMath.lCreate(tmpref1);
        Phi = tmpref1[0];
        TLInt[] tmpref2 = new TLInt[1];
        SBMath.lCreate(tmpref2);
        PDec = tmpref2[0];
        TLInt[] tmpref3 = new TLInt[1];
        SBMath.lCreate(tmpref3);
        QDec = tmpref3[0];
        TLInt[] tmpref4 = new TLInt[1];
        SBMath.lCreate(tmpref4);
        Tmp1 = tmpref4[0];
        PrimeSize = Bits >>> 6;
        try {
            SBMath.lGenPrime(P, PrimeSize, true, new TSBMathProgressFunc(), null, false);
            SBMath.lGenPrime(Q, Bits >>> 6, true, new TSBMathProgressFunc(), null, false);
            // Orders the primes so that P is not the larger one, using Tmp1 as the spare slot of a
            // three-way copy: Tmp1 = P, then P = Q, then Q = Tmp1.
            if (SBMath.lGreater(P, Q)) {
                TLInt[] tmpref = {Tmp1};
                SBMath.lCopy(tmpref, P);
                Tmp1 = tmpref[0];
                TLInt[] tmpref6 = {P};
                SBMath.lCopy(tmpref6, Q);
                P = tmpref6[0];
                TLInt[] tmpref7 = {Q};
                SBMath.lCopy(tmpref7, Tmp1);
                Q = tmpref7[0];
            }
            TLInt[] tmpref8 = {PublicModulus};
            // The product of the ordered primes goes into the PublicModulus object through a
            // holder seeded with it.
            SBMath.lMult(P, Q, tmpref8);
            PublicModulus = tmpref8[0];
            TLInt[] tmpref9 = {PDec};
            SBMath.lSub(P, Phi, tmpref9);
            PDec = tmpref9[0];
            TLInt[] tmpref10 = {QDec};
            SBMath.lSub(Q, Phi, tmpref10);
            QDec = tmpref10[0];
            TLInt[] tmpref11 = {Phi};
            SBMath.lMult(PDec, QDec, tmpref11);
            Phi = tmpref11[0];
            // The exponent is set by writing digit 0 and the length directly, so 65537 is a
            // single-digit value.
            PublicExponent.Digits[0]= 65537;
            PublicExponent.Length = 1;
            TLInt[] tmpref12 = {Tmp1};
            TLInt[] tmpref13 = {PrivateExponent};
            // The private exponent is lgcd's second output for the pair (65537, Phi). The first
            // output goes to Tmp1, which is only scratch here.
            SBMath.lgcd(PublicExponent, Phi, tmpref12, tmpref13);
            Tmp1 = tmpref12[0];
            PrivateExponent = tmpref13[0];
            TLInt[] tmpref14 = {Tmp1};
            TLInt[] tmpref15 = {U};
            // U is lgcd's second output for (P, Q), computed after the ordering above. Tmp1 again
            // takes the first output and is destroyed in finally.
            SBMath.lgcd(P, Q, tmpref14, tmpref15);
            Tmp1 = tmpref14[0];
            U = tmpref15[0];
        } finally {
            TLInt[] tmpref16 = {Phi};
            SBMath.lDestroy(tmpref16);
            Phi = tmpref16[0];
            TLInt[] tmpref17 = {PDec};
            SBMath.lDestroy(tmpref17);
            PDec = tmpref17[0];
            TLInt[] tmpref18 = {QDec};
            SBMath.lDestroy(tmpref18);
            QDec = tmpref18[0];
            TLInt[] tmpref19 = {Tmp1};
            SBMath.lDestroy(tmpref19);
            Tmp1 = tmpref19[0];
        }
        result = true;
        return result;
    }

    /**
     * Fills the caller's TLInt objects from a platform-generated key. Each byte array is imported
     * with pointerToLInt into a holder seeded with the caller's object. lCopy2 then receives the
     * caller's object first and the holder's current object second, so the caller's own object is
     * the target. The modulus, both exponents, P, Q and U are transferred, and any Throwable
     * yields false.
     */
    public static final boolean externalGenerate(int Bits, TLInt PublicModulus, TLInt PublicExponent, TLInt PrivateExponent, TLInt P, TLInt Q, TLInt U)
    {
        byte [] RSAM = new byte[0];
        byte [] RSAE = new byte[0];
        byte [] RSAD = new byte[0];
        byte [] RSAP = new byte[0];
        byte [] RSAQ = new byte[0];
        byte [] RSADP = new byte[0];
        byte [] RSADQ = new byte[0];
        byte [] RSAU = new byte[0];

        boolean result;
        result = false;
        try {
            byte [][] refRSAM = {RSAM};
            byte [][] refRSAE = {RSAE};
            byte [][] refRSAD = {RSAD};
            byte [][] refRSAP = {RSAP};
            byte [][] refRSAQ = {RSAQ};
            byte [][] refRSADP = {RSADP};
            byte [][] refRSADQ = {RSADQ};
            byte [][] refRSAU = {RSAU};
            intExternalGenerate(Bits, refRSAM, refRSAE, refRSAD, refRSAP, refRSAQ, refRSADP, refRSADQ, refRSAU);
            RSAM = refRSAM[0];
            RSAE = refRSAE[0];
            RSAD = refRSAD[0];
            RSAP = refRSAP[0];
            RSAQ = refRSAQ[0];
            RSADP = refRSADP[0];
            RSADQ = refRSADQ[0];
            RSAU = refRSAU[0];
            try {
                TLInt[] tmpref1 = {PublicModulus};
                // This is the two-argument pointerToLInt, which reads the whole array; the
                // one-element holder lets the call replace the object it holds.
                SBUtils.pointerToLInt(tmpref1, RSAM);
                SBMath.lCopy2(PublicModulus, tmpref1[0]);
                TLInt[] tmpref2 = {PublicExponent};
                SBUtils.pointerToLInt(tmpref2, RSAE);
                SBMath.lCopy2(PublicExponent, tmpref2[0]);
                TLInt[] tmpref3 = {PrivateExponent};
                SBUtils.pointerToLInt(tmpref3, RSAD);
                SBMath.lCopy2(PrivateExponent, tmpref3[0]);
                TLInt[] tmpref4 = {P};
                SBUtils.pointerToLInt(tmpref4, RSAP);
                SBMath.lCopy2(P, tmpref4[0]);
                TLInt[] tmpref5 = {Q};
                SBUtils.pointerToLInt(tmpref5, RSAQ);
                SBMath.lCopy2(Q, tmpref5[0]);
                TLInt[] tmpref6 = {U};
                SBUtils.pointerToLInt(tmpref6, RSAU);
                SBMath.lCopy2(U, tmpref6[0]);
            } finally {
                // Fresh byte-array holders are built from the current locals for releaseArrays.
                // The release runs even when an import or copy throws, and only then does the
                // catch below turn that into false.
                byte [][] relRSAM = {RSAM};
                byte [][] relRSAE = {RSAE};
                byte [][] relRSAD = {RSAD};
                byte [][] relRSAP = {RSAP};
                byte [][] relRSAQ = {RSAQ};
                byte [][] relRSADP = {RSADP};
                byte [][] relRSADQ = {RSADQ};
                byte [][] relRSAU = {RSAU};
                SBUtils.releaseArrays(relRSAM, relRSAE, relRSAD, relRSAP, relRSAQ, relRSADP, relRSADQ, relRSAU);
            }
            result = true;
        } catch (Throwable __exception) {
            result = false;
        }
        return result;
    }

    // --- from SBRSA.3.java

    @SuppressWarnings("null")
    public static final boolean generate(int bits, byte[][] publicModulus, int[] publicModulusSize, byte[][] publicExponent, int[] publicExponentSize, byte[][] privateExponent, int[] privateExponentSize, byte[][] privateKeyBlob, int[] privateKeyBlobSize, TSBMathProgressFunc func, TObject data)
    {
        // Generates primes with SBMath, writes the modulus and both exponents into the caller
        // buffers, and builds a nine-INTEGER SEQUENCE saved into privateKeyBlob: version 0, n, e,
        // d, p, q, d mod PDec, d mod QDec and a coefficient. The false returns come from the size
        // check, a failed prime search and saveToBuffer. Every exception, including one from a
        // null func, leaves through rethrow.
        try
        {
            TSBMathProgressFunc ProgressFunc = new TSBMathProgressFunc();
            // The caller's callback is deep-copied into a local one that both lGenPrime calls
            // receive along with data. A null func throws here, before any number exists.
            func.fpcDeepCopy(ProgressFunc);
            boolean result = false;
            TElASN1ConstrainedTag Tag = null;
            TElASN1SimpleTag STag = null;
            byte[] TmpBuf = null;
            TLInt P = null;
            TLInt Q = null;
            TLInt N = null;
            TLInt Phi = null;
            TLInt PDec = null;
            TLInt QDec = null;
            TLInt Tmp1 = null;
            TLInt Tmp2 = null;
            TLInt Tmp3 = null;
            int Sz;
            int estimatedBlobSize = 0;
            TmpBuf = new byte[0];
            Sz = bits >>> 3;
            // The required blob capacity is Sz/2 + 1 + 4*Sz + 5 + 64 bytes. For 1024 bits, Sz =
            // 128, which gives 64 + 1 + 512 + 5 + 64 = 646.
            estimatedBlobSize = (Sz >>> 1) + 1 + (Sz << 2) + 5 + 64;
            // Any short buffer makes all four sizes report their required values and returns false
            // before any number is created, so there is nothing to free yet.
            if ((Sz > publicModulusSize[0]) || (Sz > privateExponentSize[0]) || (publicExponentSize[0] < 4) || (privateKeyBlobSize[0] < estimatedBlobSize))
            {
                publicModulusSize[0] = Sz;
                privateExponentSize[0] = Sz;
                publicExponentSize[0] = Sz;
                privateKeyBlobSize[0] = estimatedBlobSize;
                result = false;
                return result;
            }
            TLInt[] tlis = new TLInt[1];
            SBMath.lCreate(tlis);
            P = tlis[0];
            TLInt[] tlis1 = new TLInt[1];
            SBMath.lCreate(tlis1);
            Q = tlis1[0];
            TLInt[] tlis2 = new TLInt[1];
            SBMath.lCreate(tlis2);
            N = tlis2[0];
            TLInt[] tlis3 = new TLInt[1];
            SBMath.lCreate(tlis3);
            Phi = tlis3[0];
            TLInt[] tlis4 = new TLInt[1];
            SBMath.lCreate(tlis4);
            PDec = tlis4[0];
            TLInt[] tlis5 = new TLInt[1];
            SBMath.lCreate(tlis5);
            QDec = tlis5[0];
            TLInt[] tlis6 = new TLInt[1];
            SBMath.lCreate(tlis6);
            Tmp1 = tlis6[0];
            TLInt[] tlis7 = new TLInt[1];
            SBMath.lCreate(tlis7);
            Tmp2 = tlis7[0];
            TLInt[] tlis8 = new TLInt[1];
            SBMath.lCreate(tlis8);
            Tmp3 = tlis8[0];
            try
            {
                try
                {
                    SBMath.lGenPrime(P, bits >>> 6, true, ProgressFunc, data, true);
                    SBMath.lGenPrime(Q, bits >>> 6, true, ProgressFunc, data, true);
                }
                catch (Throwable e)
                {
                    // a failed prime generation only frees the numbers and yields false
                    return result;
                }
                // From here the arithmetic matches the byte-array generate: N = P*Q, PDec and QDec
                // from P and Q minus Phi, Phi = PDec*QDec, and Tmp3 = 65537. lgcd's second output,
                // Tmp2, is the private exponent.
                TLInt[] nHolder = new TLInt[]{N};
                SBMath.lMult(P, Q, nHolder);
                N = nHolder[0];
                TLInt[] pDecHolder = new TLInt[]{PDec};
                SBMath.lSub(P, Phi, pDecHolder);
                PDec = pDecHolder[0];
                TLInt[] qDecHolder = new TLInt[]{QDec};
                SBMath.lSub(Q, Phi, qDecHolder);
                QDec = qDecHolder[0];
                TLInt[] phiHolder = new TLInt[]{Phi};
                SBMath.lMult(PDec, QDec, phiHolder);
                Phi = phiHolder[0];
                TLInt[] tmp3Holder = new TLInt[]{Tmp3};
                // Tmp3 holds the hex text 00010001, which is 65537. It is exported as the public
                // exponent and later reused as scratch for the CRT fields.
                SBMath.lInit(tmp3Holder, "00010001");
                Tmp3 = tmp3Holder[0];
                TLInt[] tmp1Holder = new TLInt[]{Tmp1};
                TLInt[] tmp2Holder = new TLInt[]{Tmp2};
                SBMath.lgcd(Tmp3, Phi, tmp1Holder, tmp2Holder);
                Tmp1 = tmp1Holder[0];
                Tmp2 = tmp2Holder[0];
                // Each export goes through a fresh holder seeded with the caller's array and
                // current size, and both are copied back. publicModulusSize and the others
                // therefore end up holding the lengths actually written.
                byte[][] modulusRef = new byte[1][];
                system.fpc_initialize_array_dynarr(modulusRef, 0);
                modulusRef[0] = publicModulus[0];
                int[] modulusSizeRef = new int[]{publicModulusSize[0]};
                SBUtils.lIntToPointer(N, modulusRef, modulusSizeRef);
                publicModulus[0] = modulusRef[0];
                publicModulusSize[0] = modulusSizeRef[0];
                byte[][] exponentRef = new byte[1][];
                system.fpc_initialize_array_dynarr(exponentRef, 0);
                exponentRef[0] = publicExponent[0];
                int[] exponentSizeRef = new int[]{publicExponentSize[0]};
                SBUtils.lIntToPointer(Tmp3, exponentRef, exponentSizeRef);
                publicExponent[0] = exponentRef[0];
                publicExponentSize[0] = exponentSizeRef[0];
                byte[][] privExpRef = new byte[1][];
                system.fpc_initialize_array_dynarr(privExpRef, 0);
                privExpRef[0] = privateExponent[0];
                int[] privExpSizeRef = new int[]{privateExponentSize[0]};
                SBUtils.lIntToPointer(Tmp2, privExpRef, privExpSizeRef);
                privateExponent[0] = privExpRef[0];
                privateExponentSize[0] = privExpSizeRef[0];
                // The inner try frees Tag with freeAndNil on every exit; the outer finally then
                // destroys the numbers.
                Tag = TElASN1ConstrainedTag.createInstance();
                try
                {
                    // Tag id 48 is the ASN.1 SEQUENCE and 2 is INTEGER. Each addField(false)
                    // appends a field that is cast to the simple tag type, so fields appear in the
                    // order they are added.
                    Tag.setTagId((byte)48);
                    STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
                    STag.setTagId((byte)2);
                    // The version INTEGER carries the single byte of ZeroTagContent.
                    STag.setContent(ZeroTagContent);
                    STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
                    STag.setTagId((byte)2);
                    // DER INTEGERs are signed, so a value whose first byte is 128 or more gets a
                    // zero byte in front to stay positive: 0x80 0x01 becomes 0x00 0x80 0x01, while
                    // 0x7F 0x01 is copied unchanged. The whole publicModulus[0] array is used, not
                    // just publicModulusSize bytes, and the array must not be empty.
                    if ((publicModulus[0][0] & 255 & 0xFF) < 128)
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (publicModulus[0] != null ? publicModulus[0].length : 0));
                        TmpBuf = bufRef[0];
                        SBUtils.sbMove(publicModulus[0], 0, TmpBuf, 0, (publicModulus[0] != null ? publicModulus[0].length : 0));
                    }
                    else
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (publicModulus[0] != null ? publicModulus[0].length : 0) + 1);
                        TmpBuf = bufRef[0];
                        TmpBuf[0] = 0;
                        SBUtils.sbMove(publicModulus[0], 0, TmpBuf, 1, (publicModulus[0] != null ? publicModulus[0].length : 0));
                    }
                    // TmpBuf is reused for every field, and each tag is given cloneArray(TmpBuf)
                    // rather than TmpBuf itself.
                    STag.setContent(SBUtils.cloneArray(TmpBuf));
                    STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
                    STag.setTagId((byte)2);
                    if ((publicExponent[0][0] & 255 & 0xFF) < 128)
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (publicExponent[0] != null ? publicExponent[0].length : 0));
                        TmpBuf = bufRef[0];
                        SBUtils.sbMove(publicExponent[0], 0, TmpBuf, 0, (publicExponent[0] != null ? publicExponent[0].length : 0));
                    }
                    else
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (publicExponent[0] != null ? publicExponent[0].length : 0) + 1);
                        TmpBuf = bufRef[0];
                        TmpBuf[0] = 0;
                        SBUtils.sbMove(publicExponent[0], 0, TmpBuf, 1, (publicExponent[0] != null ? publicExponent[0].length : 0));
                    }
                    STag.setContent(SBUtils.cloneArray(TmpBuf));
                    STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
                    STag.setTagId((byte)2);
                    if ((privateExponent[0][0] & 255 & 0xFF) < 128)
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (privateExponent[0] != null ? privateExponent[0].length : 0));
                        TmpBuf = bufRef[0];
                        SBUtils.sbMove(privateExponent[0], 0, TmpBuf, 0, (privateExponent[0] != null ? privateExponent[0].length : 0));
                    }
                    else
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (privateExponent[0] != null ? privateExponent[0].length : 0) + 1);
                        TmpBuf = bufRef[0];
                        TmpBuf[0] = 0;
                        SBUtils.sbMove(privateExponent[0], 0, TmpBuf, 1, (privateExponent[0] != null ? privateExponent[0].length : 0));
                    }
                    STag.setContent(SBUtils.cloneArray(TmpBuf));
                    STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
                    STag.setTagId((byte)2);
                    // Each prime is exported into a buffer of Length << 2 bytes and then given the
                    // same sign-byte rule. Here the extra byte is added by growing TmpBuf by one,
                    // shifting its contents right, and zeroing index 0.
                    Sz = P.Length << 2;
                    byte[][] pBufRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(pBufRef, 0);
                    pBufRef[0] = TmpBuf;
                    SBUtils.setLength(pBufRef, Sz);
                    TmpBuf = pBufRef[0];
                    byte[][] pRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(pRef, 0);
                    pRef[0] = TmpBuf;
                    int[] pSizeRef = new int[]{Sz};
                    SBUtils.lIntToPointer(P, pRef, pSizeRef);
                    TmpBuf = pRef[0];
                    Sz = pSizeRef[0];
                    if ((TmpBuf[0] & 255 & 0xFF) >= 128)
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (TmpBuf != null ? TmpBuf.length : 0) + 1);
                        TmpBuf = bufRef[0];
                        SBUtils.sbMove(TmpBuf, 0, TmpBuf, 1, (TmpBuf != null ? TmpBuf.length : 0) - 1);
                        TmpBuf[0] = 0;
                    }
                    STag.setContent(SBUtils.cloneArray(TmpBuf));
                    STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
                    STag.setTagId((byte)2);
                    Sz = Q.Length << 2;
                    byte[][] qBufRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(qBufRef, 0);
                    qBufRef[0] = TmpBuf;
                    SBUtils.setLength(qBufRef, Sz);
                    TmpBuf = qBufRef[0];
                    byte[][] qRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(qRef, 0);
                    qRef[0] = TmpBuf;
                    int[] qSizeRef = new int[]{Sz};
                    SBUtils.lIntToPointer(Q, qRef, qSizeRef);
                    TmpBuf = qRef[0];
                    Sz = qSizeRef[0];
                    if ((TmpBuf[0] & 255 & 0xFF) >= 128)
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (TmpBuf != null ? TmpBuf.length : 0) + 1);
                        TmpBuf = bufRef[0];
                        SBUtils.sbMove(TmpBuf, 0, TmpBuf, 1, (TmpBuf != null ? TmpBuf.length : 0) - 1);
                        TmpBuf[0] = 0;
                    }
                    STag.setContent(SBUtils.cloneArray(TmpBuf));
                    // Tmp2 mod PDec becomes the seventh field, after version, n, e, d, p and q.
                    TLInt[] tmp3Mod = new TLInt[]{Tmp3};
                    SBMath.lMod(Tmp2, PDec, tmp3Mod);
                    Tmp3 = tmp3Mod[0];
                    STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
                    STag.setTagId((byte)2);
                    Sz = Tmp3.Length << 2;
                    byte[][] tmp3RefA = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmp3RefA, 0);
                    tmp3RefA[0] = TmpBuf;
                    SBUtils.setLength(tmp3RefA, Sz);
                    TmpBuf = tmp3RefA[0];
                    byte[][] tmp3RefB = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmp3RefB, 0);
                    tmp3RefB[0] = TmpBuf;
                    int[] tmp3SizeRef = new int[]{Sz};
                    SBUtils.lIntToPointer(Tmp3, tmp3RefB, tmp3SizeRef);
                    TmpBuf = tmp3RefB[0];
                    Sz = tmp3SizeRef[0];
                    if ((TmpBuf[0] & 255 & 0xFF) >= 128)
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (TmpBuf != null ? TmpBuf.length : 0) + 1);
                        TmpBuf = bufRef[0];
                        SBUtils.sbMove(TmpBuf, 0, TmpBuf, 1, (TmpBuf != null ? TmpBuf.length : 0) - 1);
                        TmpBuf[0] = 0;
                    }
                    STag.setContent(SBUtils.cloneArray(TmpBuf));
                    // Tmp2 mod QDec follows as the eighth field, with the same export and
                    // sign-byte steps.
                    TLInt[] tmp3ModQ = new TLInt[]{Tmp3};
                    SBMath.lMod(Tmp2, QDec, tmp3ModQ);
                    Tmp3 = tmp3ModQ[0];
                    STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
                    STag.setTagId((byte)2);
                    Sz = Tmp3.Length << 2;
                    byte[][] tmp3RefC = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmp3RefC, 0);
                    tmp3RefC[0] = TmpBuf;
                    SBUtils.setLength(tmp3RefC, Sz);
                    TmpBuf = tmp3RefC[0];
                    byte[][] tmp3RefD = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmp3RefD, 0);
                    tmp3RefD[0] = TmpBuf;
                    int[] tmp3SizeRefB = new int[]{Sz};
                    SBUtils.lIntToPointer(Tmp3, tmp3RefD, tmp3SizeRefB);
                    TmpBuf = tmp3RefD[0];
                    Sz = tmp3SizeRefB[0];
                    if ((TmpBuf[0] & 255 & 0xFF) >= 128)
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (TmpBuf != null ? TmpBuf.length : 0) + 1);
                        TmpBuf = bufRef[0];
                        SBUtils.sbMove(TmpBuf, 0, TmpBuf, 1, (TmpBuf != null ? TmpBuf.length : 0) - 1);
                        TmpBuf[0] = 0;
                    }
                    STag.setContent(SBUtils.cloneArray(TmpBuf));
                    TLInt[] gcdTmp1Holder = new TLInt[]{Tmp1};
                    TLInt[] gcdTmp3Holder = new TLInt[]{Tmp3};
                    // The ninth field is the second output of lgcd(Q, P); the argument order is
                    // the reverse of the lgcd(P, Q) call in the TLInt generate.
                    SBMath.lgcd(Q, P, gcdTmp1Holder, gcdTmp3Holder);
                    Tmp1 = gcdTmp1Holder[0];
                    Tmp3 = gcdTmp3Holder[0];
                    STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
                    STag.setTagId((byte)2);
                    Sz = Tmp3.Length << 2;
                    byte[][] tmp3RefE = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmp3RefE, 0);
                    tmp3RefE[0] = TmpBuf;
                    SBUtils.setLength(tmp3RefE, Sz);
                    TmpBuf = tmp3RefE[0];
                    byte[][] tmp3RefF = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmp3RefF, 0);
                    tmp3RefF[0] = TmpBuf;
                    int[] tmp3SizeRefC = new int[]{Sz};
                    SBUtils.lIntToPointer(Tmp3, tmp3RefF, tmp3SizeRefC);
                    TmpBuf = tmp3RefF[0];
                    Sz = tmp3SizeRefC[0];
                    if ((TmpBuf[0] & 255 & 0xFF) >= 128)
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (TmpBuf != null ? TmpBuf.length : 0) + 1);
                        TmpBuf = bufRef[0];
                        SBUtils.sbMove(TmpBuf, 0, TmpBuf, 1, (TmpBuf != null ? TmpBuf.length : 0) - 1);
                        TmpBuf[0] = 0;
                    }
                    STag.setContent(SBUtils.cloneArray(TmpBuf));
                    byte[][] privKeyBlobRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(privKeyBlobRef, 0);
                    privKeyBlobRef[0] = privateKeyBlob[0];
                    int[] privKeyBlobSizeRef = new int[]{privateKeyBlobSize[0]};
                    // saveToBuffer decides the method's result. The blob holder and its size are
                    // copied back whatever it returns.
                    result = Tag.saveToBuffer(privKeyBlobRef, privKeyBlobSizeRef);
                    privateKeyBlob[0] = privKeyBlobRef[0];
                    privateKeyBlobSize[0] = privKeyBlobSizeRef[0];
                }
                finally
                {
                    Object[] tagHolder = new Object[]{Tag};
                    SBUtils.freeAndNil(tagHolder);
                    Tag = (TElASN1ConstrainedTag)tagHolder[0];
                }
            }
            finally
            {
                // Destroys all nine numbers on every exit, including the early return after a
                // failed prime search.
                TLInt[] pFree = new TLInt[]{P};
                SBMath.lDestroy(pFree);
                P = pFree[0];
                TLInt[] qFree = new TLInt[]{Q};
                SBMath.lDestroy(qFree);
                Q = qFree[0];
                TLInt[] nFree = new TLInt[]{N};
                SBMath.lDestroy(nFree);
                N = nFree[0];
                TLInt[] phiFree = new TLInt[]{Phi};
                SBMath.lDestroy(phiFree);
                Phi = phiFree[0];
                TLInt[] pDecFree = new TLInt[]{PDec};
                SBMath.lDestroy(pDecFree);
                PDec = pDecFree[0];
                TLInt[] qDecFree = new TLInt[]{QDec};
                SBMath.lDestroy(qDecFree);
                QDec = qDecFree[0];
                TLInt[] tmp1Free = new TLInt[]{Tmp1};
                SBMath.lDestroy(tmp1Free);
                Tmp1 = tmp1Free[0];
                TLInt[] tmp2Free = new TLInt[]{Tmp2};
                SBMath.lDestroy(tmp2Free);
                Tmp2 = tmp2Free[0];
                TLInt[] tmp3Free = new TLInt[]{Tmp3};
                SBMath.lDestroy(tmp3Free);
                Tmp3 = tmp3Free[0];
            }
            return result;
        }
        catch (Throwable thrown)
        {
            // Every Throwable, including a NullPointerException from an empty holder, leaves
            // through rethrow.
            throw rethrow(thrown);
        }
    }
    // --- from SBRSA.4.java

  final public static boolean externalGenerate( int Bits, byte[][] PublicModulus, int[] PublicModulusSize, byte[][] PublicExponent,
                                                int[] PublicExponentSize, byte[][] PrivateExponent, int[] PrivateExponentSize,
                                                byte[][] PrivateKeyBlob, int[] PrivateKeyBlobSize, TSBMathProgressFunc ProgressFunc,
                                                TObject Data )
  {
    // Same contract as the generate overload with a progress callback, but the key comes from the
    // platform generator and encodePrivateKey builds the blob from all eight parts. The callback
    // is deep-copied before the try, so a null ProgressFunc throws NullPointerException out of
    // this method instead of yielding false.
    boolean result;
    TSBMathProgressFunc ProgressFuncCopy = new TSBMathProgressFunc();
    ProgressFunc.fpcDeepCopy(ProgressFuncCopy);
    byte[] RSAM = new byte[0];
    byte[] RSAE = new byte[0];
    byte[] RSAD = new byte[0];
    byte[] RSAP = new byte[0];
    byte[] RSAQ = new byte[0];
    byte[] RSADP = new byte[0];
    byte[] RSADQ = new byte[0];
    byte[] RSAU = new byte[0];
    int Sz = Bits >>> 3;
    // Same capacity formula as the other blob generator, 646 bytes for 1024 bits. Sz here is Bits
    // / 8 rounded down.
    int EstimatedBlobSize = (Sz >>> 1) + 1 + 4 * Sz + 5 + 64;
    if (Sz > PublicModulusSize[0] || Sz > PrivateExponentSize[0] || PublicExponentSize[0] < 4 || PrivateKeyBlobSize[0] < EstimatedBlobSize)
    {
      result = false;
      PublicModulusSize[0] = Sz;
      PrivateExponentSize[0] = Sz;
      PublicExponentSize[0] = Sz;
      PrivateKeyBlobSize[0] = EstimatedBlobSize;
      return result;
    }
    try
    {
      byte[][] mArr = {RSAM};
      byte[][] eArr = {RSAE};
      byte[][] dArr = {RSAD};
      byte[][] pArr = {RSAP};
      byte[][] qArr = {RSAQ};
      byte[][] dpArr = {RSADP};
      byte[][] dqArr = {RSADQ};
      byte[][] uArr = {RSAU};
      // After this call all eight parts are in the locals. The inner try/finally releases them
      // whether the copies and the encoding succeed or not.
      intExternalGenerate(Bits, mArr, eArr, dArr, pArr, qArr, dpArr, dqArr, uArr);
      RSAM = mArr[0];
      RSAE = eArr[0];
      RSAD = dArr[0];
      RSAP = pArr[0];
      RSAQ = qArr[0];
      RSADP = dpArr[0];
      RSADQ = dqArr[0];
      RSAU = uArr[0];
      try
      {
        PublicModulusSize[0] = RSAM != null ? RSAM.length : 0;
        // The values are moved into the caller's existing arrays with sbMove, so each array must
        // already hold at least the generated length.
        SBUtils.sbMove(RSAM, 0, PublicModulus[0], 0, PublicModulusSize[0]);
        PublicExponentSize[0] = RSAE != null ? RSAE.length : 0;
        SBUtils.sbMove(RSAE, 0, PublicExponent[0], 0, PublicExponentSize[0]);
        PrivateExponentSize[0] = RSAD != null ? RSAD.length : 0;
        SBUtils.sbMove(RSAD, 0, PrivateExponent[0], 0, PrivateExponentSize[0]);
        byte[][] blobArr = {PrivateKeyBlob[0]};
        int[] blobSizeArr = {PrivateKeyBlobSize[0]};
        // encodePrivateKey writes the DER blob, and its result becomes the method's result; the
        // blob size is copied back either way.
        boolean fRes = encodePrivateKey(RSAM, RSAE, RSAD, RSAP, RSAQ, RSADP, RSADQ, RSAU, blobArr, blobSizeArr);
        PrivateKeyBlob[0] = blobArr[0];
        PrivateKeyBlobSize[0] = blobSizeArr[0];
        result = fRes;
      }
      finally
      {
        SBUtils.releaseArrays(new byte[][] {RSAM}, new byte[][] {RSAE}, new byte[][] {RSAD}, new byte[][] {RSAP},
                              new byte[][] {RSAQ}, new byte[][] {RSADP}, new byte[][] {RSADQ}, new byte[][] {RSAU});
      }
    }
    catch (Throwable e)
    {
      // Any failure during generation, encoding or cleanup yields false
      result = false;
    }
    return result;
  }

  /**
   * Produces a PKCS#1 v1.5 type 1 signature over Hash with the raw modulus and private exponent.
   * The block 00 01 FF..FF 00 Hash is as long as the modulus without its leading zero bytes. It is
   * blinded, raised to the private exponent, unblinded and exported into Signature. Hash is placed
   * as given, with no structure added around it.
   */
  final public static boolean sign( byte[] Hash, byte[] PublicModulus, byte[] PrivateExponent, byte[][] Signature, int[] SignatureSize,
                                    TElRSAAntiTimingParams AntiTimingParams )
  {
    boolean result;
    int m;
    byte[] TmpBuf = new byte[0];
    int HashSize = Hash != null ? Hash.length : 0;
    int PublicModulusSize = PublicModulus != null ? PublicModulus.length : 0;
    // The capacity test uses the full modulus length, leading zero bytes included.
    if (SignatureSize[0] < PublicModulusSize)
    {
      SignatureSize[0] = PublicModulusSize;
      result = false;
      return result;
    }
    // Remove leading zeros in modulus
    m = 0;
    // m counts the leading zero bytes of the modulus array.
    while (m < PublicModulusSize && (PublicModulus[m] & 0xff & 0xff) == 0)
      m += 1;
    // normalize size
    int RealModulusSize = PublicModulusSize - m;
    // The eleven bytes are the 00 01 header, the 00 separator and at least eight FF bytes, so a
    // 128-byte modulus accepts at most 117 hash bytes. A hash that is too long sets SignatureSize
    // to 0 rather than to a required size.
    if (RealModulusSize - 11 < HashSize)
    {
      SignatureSize[0] = 0;
      result = false;
      return result;
    }
    byte[][] tmpBufArr = new byte[1][];
    system.fpc_initialize_array_dynarr(tmpBufArr, 0);
    tmpBufArr[0] = TmpBuf;
    SBUtils.setLength(tmpBufArr, RealModulusSize);
    TmpBuf = tmpBufArr[0];
    // Build PKCS#1-compatible stream
    SBUtils.sbMove(Hash, 0, TmpBuf, RealModulusSize - HashSize, HashSize);
    TmpBuf[0] = 0;
    TmpBuf[1] = 1;
    {
      // The do-while compares before incrementing, so i runs from 2 through loopEnd inclusive. For
      // RealModulusSize 128 and a 20-byte hash, loopEnd is 106: 105 FF bytes, the zero at 107 and
      // the hash at 108..127.
      int loopEnd = RealModulusSize - HashSize - 2;
      int i = 2;
      if (i <= loopEnd)
      {
        do
        {
          TmpBuf[i] = (byte)((byte)(0xff) & 0xff);
        }while(!(loopEnd == i++));
      }
    }
    // The zero separator sits immediately before the hash, closing the FF run.
    TmpBuf[RealModulusSize - HashSize - 1] = (byte)0;
    // Sign
    TLInt[] scArr = new TLInt[1];
    SBMath.lCreate(scArr);
    TLInt X = scArr[0];
    TLInt[] scArr2 = new TLInt[1];
    SBMath.lCreate(scArr2);
    TLInt Y = scArr2[0];
    TLInt[] scArr3 = new TLInt[1];
    SBMath.lCreate(scArr3);
    TLInt D = scArr3[0];
    TLInt[] scArr4 = new TLInt[1];
    SBMath.lCreate(scArr4);
    TLInt M = scArr4[0];
    // Anti-timing attack support
    TLInt[] scArr5 = new TLInt[1];
    SBMath.lCreate(scArr5);
    TLInt VF = scArr5[0];
    TLInt[] scArr6 = new TLInt[1];
    SBMath.lCreate(scArr6);
    TLInt VI = scArr6[0];
    TLInt[] scArr7 = new TLInt[1];
    SBMath.lCreate(scArr7);
    TLInt Tmp = scArr7[0];
    try
    {
      TLInt[] xRef = {X};
      SBUtils.pointerToLInt(xRef, TmpBuf, TmpBuf != null ? TmpBuf.length : 0);
      X = xRef[0];
      TLInt[] dRef = {D};
      SBUtils.pointerToLInt(dRef, PrivateExponent, PrivateExponent != null ? PrivateExponent.length : 0);
      D = dRef[0];
      TLInt[] mRef = {M};
      SBUtils.pointerToLInt(mRef, PublicModulus, PublicModulus != null ? PublicModulus.length : 0);
      M = mRef[0];
      // When parameters are given, getNextBlindingPair fills VI and VF in place. The computation
      // below is X*VI mod M, then that value to the power D mod M, then the result times VF mod M.
      if (AntiTimingParams != null)
        AntiTimingParams.getNextBlindingPair(VI, VF);
      // Anti-timing attack RSA
      TLInt[] mulRef = {Tmp};
      SBMath.lMult(X, VI, mulRef);
      Tmp = mulRef[0];
      TLInt[] modRef = {X};
      SBMath.lModEx(Tmp, M, modRef);
      X = modRef[0];
      TLInt[] powRef = {Y};
      SBMath.lmModPower(X, D, M, powRef, new TSBMathProgressFunc(), null, false);
      Y = powRef[0];
      TLInt[] mulRef2 = {Tmp};
      SBMath.lMult(Y, VF, mulRef2);
      Tmp = mulRef2[0];
      TLInt[] modRef2 = {Y};
      SBMath.lModEx(Tmp, M, modRef2);
      Y = modRef2[0];
      byte[][] sigRef = new byte[1][];
      system.fpc_initialize_array_dynarr(sigRef, 0);
      sigRef[0] = Signature[0];
      int[] sigSizeRef = {SignatureSize[0]};
      // The signature is exported into the caller's holder with the caller's capacity, and
      // SignatureSize becomes the byte count written.
      SBUtils.lIntToPointer(Y, sigRef, sigSizeRef);
      Signature[0] = sigRef[0];
      SignatureSize[0] = sigSizeRef[0];
    }
    finally
    {
      TLInt[] xFin = {X};
      SBMath.lDestroy(xFin);
      X = xFin[0];
      TLInt[] yFin = {Y};
      SBMath.lDestroy(yFin);
      Y = yFin[0];
      TLInt[] dFin = {D};
      SBMath.lDestroy(dFin);
      D = dFin[0];
      TLInt[] mFin = {M};
      SBMath.lDestroy(mFin);
      M = mFin[0];
      TLInt[] vfFin = {VF};
      SBMath.lDestroy(vfFin);
      VF = vfFin[0];
      TLInt[] viFin = {VI};
      SBMath.lDestroy(viFin);
      VI = viFin[0];
      TLInt[] tmpFin = {Tmp};
      SBMath.lDestroy(tmpFin);
      Tmp = tmpFin[0];
    }
    result = true;
    return result;
  }

  /**
   * PKCS#1 v1.5 type 2 encryption with a raw public key. It builds 00 02, nonzero random padding,
   * 00 and InBuffer to the length of the modulus without leading zeros, then raises the block to
   * PublicExponent mod PublicModulus. Input longer than that length minus 11 sets OutSize to 0; an
   * OutSize below the full modulus length is replaced by that length. Both cases return false.
   */
  final public static boolean encrypt( byte[] InBuffer, byte[] PublicModulus, byte[] PublicExponent, byte[][] OutBuffer, int[] OutSize )
  {
    boolean result;
    int m;
    byte[] Buf = new byte[0];
    int RealModulusSize = PublicModulus != null ? PublicModulus.length : 0;
    // Remove leading zeros in modulus
    m = 0;
    // Steps past leading zero bytes of the modulus; RealModulusSize ends as the length of the
    // rest.
    while (RealModulusSize > 0 && (PublicModulus[m] & 0xff & 0xff) == 0)
    {
      m += 1;
      RealModulusSize -= 1;
    }
    // normalize size
    if ((InBuffer != null ? InBuffer.length : 0) > RealModulusSize - 11)
    {
      OutSize[0] = 0;
      result = false;
      return result;
    }
    // This capacity check uses the full array length, leading zeros included, while the block
    // itself uses the stripped length.
    if ((PublicModulus != null ? PublicModulus.length : 0) > OutSize[0])
    {
      OutSize[0] = PublicModulus != null ? PublicModulus.length : 0;
      result = false;
      return result;
    }
    int InSize = InBuffer != null ? InBuffer.length : 0;
    byte[][] bufArr = new byte[1][];
    system.fpc_initialize_array_dynarr(bufArr, 0);
    bufArr[0] = Buf;
    SBUtils.setLength(bufArr, RealModulusSize);
    Buf = bufArr[0];
    // Build PKCS#1-compatible stream
    Buf[0] = 0;
    Buf[1] = 2;
    {
      // Padding runs from index 2 to length - InSize - 2 inclusive, and the length check above
      // guarantees at least eight bytes. Example: a 128-byte block with 10 input bytes has padding
      // at 2..116, the zero at 117 and the data at 118..127.
      int loopEnd = (Buf != null ? Buf.length : 0) - InSize - 2;
      int i = 2;
      if (i <= loopEnd)
      {
        do
        {
          // Type 2 padding bytes must be nonzero so that the first zero after the header marks the
          // separator. Each byte is sbRndGenerate(255) plus 1, cast to a byte.
          Buf[i] = (byte)((byte)((SBRandom.sbRndGenerate(255) + 1)) & 0xff);
        }while(!(loopEnd == i++));
      }
    }
    // The zero separator is written, and the input is then copied to the end of the block.
    Buf[(Buf != null ? Buf.length : 0) - InSize - 1] = 0;
    SBUtils.sbMove(InBuffer, 0, Buf, (Buf != null ? Buf.length : 0) - InSize, InSize);
    // Encrypt
    TLInt[] xBox = new TLInt[1];
    SBMath.lCreate(xBox);
    TLInt X = xBox[0];
    TLInt[] xBox2 = new TLInt[1];
    SBMath.lCreate(xBox2);
    TLInt E = xBox2[0];
    TLInt[] xBox3 = new TLInt[1];
    SBMath.lCreate(xBox3);
    TLInt M = xBox3[0];
    TLInt[] xBox4 = new TLInt[1];
    SBMath.lCreate(xBox4);
    TLInt Y = xBox4[0];
    TLInt[] xRef = {X};
    SBUtils.pointerToLInt(xRef, Buf, Buf != null ? Buf.length : 0);
    X = xRef[0];
    TLInt[] xRef2 = {E};
    SBUtils.pointerToLInt(xRef2, PublicExponent, PublicExponent != null ? PublicExponent.length : 0);
    E = xRef2[0];
    TLInt[] xRef3 = {M};
    SBUtils.pointerToLInt(xRef3, PublicModulus, PublicModulus != null ? PublicModulus.length : 0);
    M = xRef3[0];
    TLInt[] powRef = {Y};
    // The exponentiation runs without blinding; only public values enter it.
    SBMath.lmModPower(X, E, M, powRef, new TSBMathProgressFunc(), null, false);
    Y = powRef[0];
    byte[][] outBufArr = new byte[1][];
    system.fpc_initialize_array_dynarr(outBufArr, 0);
    outBufArr[0] = OutBuffer[0];
    int[] outSizeArr = {OutSize[0]};
    // The Trunc variant of the export writes the result into the caller's holder and replaces
    // OutSize with the length written.
    SBUtils.lIntToPointerTrunc(Y, outBufArr, outSizeArr);
    OutBuffer[0] = outBufArr[0];
    OutSize[0] = outSizeArr[0];
    TLInt[] xFin = {X};
    SBMath.lDestroy(xFin);
    X = xFin[0];
    TLInt[] xFin2 = {E};
    SBMath.lDestroy(xFin2);
    E = xFin2[0];
    TLInt[] xFin3 = {M};
    SBMath.lDestroy(xFin3);
    M = xFin3[0];
    TLInt[] xFin4 = {Y};
    SBMath.lDestroy(xFin4);
    Y = xFin4[0];
    result = true;
    return result;
  }

    // --- from SBRSA.5.java

	
	public static final boolean encrypt(byte[] InBuffer, byte[][] OutBuffer, int[] OutBufferSize, TLInt PublicModulus, TLInt PublicExponent) {
		// Same type 2 padding as the byte-array encrypt, but the key arrives as TLInt values.
		// Capacity is judged by PublicModulus.Length << 2, the digit count at four bytes each,
		// while the block length Len comes from the bit count. Only a short buffer updates
		// OutBufferSize.
		boolean result;
		int  I1;
		int  Len;
		byte Buf [] ;
		TLInt  X;
		TLInt  R;
		
		Buf = new byte[0]; 
		result = false;
		// A short OutBufferSize is raised to the digit-rounded modulus size. Example: a 2048-bit
		// modulus of 64 digits asks for 256 bytes.
		if ((PublicModulus.Length << 2) > OutBufferSize[0]) {
			
			OutBufferSize[0] = PublicModulus.Length << 2;
			return false;
		}
		
		// Len is the bit count divided by 8 and rounded up, computed in long: 2047 or 2048 bits
		// give 256, and 2049 bits give 257. A zero bit count gives 2^61, whose low 32 bits are 0,
		// so Len is 0 and any input fails the next check.
		Len = (int) ((((SBMath.lBitCount(PublicModulus) & 0xffffffffL) - 1L) >>> 3) + 1L);
		// An input that is too long returns false without touching OutBufferSize.
		if ((InBuffer != null ? InBuffer.length : 0) > Len - 11) {
			return result;
		}
		
					// block type 2 padding: 0x00 0x02 <non-zero random bytes> 0x00 <data>
					{byte[][] bufRef = new byte[1][];system.fpc_initialize_array_dynarr(bufRef,0);bufRef[0]=Buf;SBUtils.setLength(bufRef,Len);Buf=bufRef[0];}
					Buf[0] = 0;
					Buf[1] = 2;
					// Each padding byte, at indexes 2 through Len - input length - 2, is drawn
					// again until it is nonzero.
					for ( I1 = 2; I1 <= (Buf != null ? Buf.length : 0) - (InBuffer != null ? InBuffer.length : 0) - 2; I1 ++ ) {
						do {
							Buf[I1] = (byte) SBRandom.sbRndGenerate(256);
						}
						while (!((Buf[I1] & 0xFF) != 0)); 
					}
					Buf[(Buf != null ? Buf.length : 0) - (InBuffer != null ? InBuffer.length : 0) - 1] = 0;
					SBUtils.sbMove(InBuffer, 0, Buf, (Buf != null ? Buf.length : 0) - (InBuffer != null ? InBuffer.length : 0), (InBuffer != null ? InBuffer.length : 0));
					{TLInt[] tliRef = new TLInt[1];SBMath.lCreate(tliRef);X=tliRef[0];}
					{TLInt[] tliRef = new TLInt[1];SBMath.lCreate(tliRef);R=tliRef[0];}
					
							{TLInt[] tliRef = {X};SBUtils.pointerToLInt(tliRef, Buf, (Buf != null ? Buf.length : 0));X=tliRef[0];}
							{TLInt[] tliRef = {R};SBMath.lmModPower(X, PublicExponent, PublicModulus, tliRef, new TSBMathProgressFunc(), null, false);R=tliRef[0];}
						
								{TLInt[] tliRef = {X};SBMath.lDestroy(tliRef);X=tliRef[0];}
						
						// The result is exported only if its digit-rounded size fits; otherwise
						// false is returned with OutBufferSize untouched. R is destroyed on both
						// branches.
						if ((R.Length << 2) <= OutBufferSize[0]) {
							
							SBUtils.lIntToPointer(R, OutBuffer, OutBufferSize);
							{TLInt[] tliRef = {R};SBMath.lDestroy(tliRef);R=tliRef[0];}
							result = true;
						} else {
							
							{TLInt[] tliRef = {R};SBMath.lDestroy(tliRef);R=tliRef[0];}
						}
					
		return result;
	}
	
	
	
	/**
	 * Decrypts with a raw modulus and private exponent, blinding when AntiTimingParams is given.
	 * It aligns the block to the modulus length and strips one of two layouts: a block framed by a
	 * 0x60 header and a 0xBC trailer, or a PKCS#1 type 1 or 2 block. OutBuffer[0] is written in
	 * place and must hold the modulus length, which is the only size reported when it is short.
	 */
	public static final boolean decrypt(byte[] InBuffer, byte[] PublicModulus, byte[] PrivateExponent, byte[][] OutBuffer, int[] OutBufferSize, TElRSAAntiTimingParams AntiTimingParams) {
		boolean result;
		int  I1;
		int  K;
		byte Buf [] ;
		TLInt  X;
		TLInt  D;
		TLInt  M;
		TLInt  Y;
		TLInt  VI, VF, Tmp;
		
		Buf = new byte[0]; 
		result = false;
		// The capacity needed is the full modulus array length, leading zeros included.
		if ((PublicModulus != null ? PublicModulus.length : 0) > OutBufferSize[0]) {
			
			OutBufferSize[0] = (PublicModulus != null ? PublicModulus.length : 0);
			return false;
		}
		
		{TLInt[] tliRef = new TLInt[1];SBMath.lCreate(tliRef);X=tliRef[0];}{TLInt[] tliRef = new TLInt[1];SBMath.lCreate(tliRef);D=tliRef[0];}{TLInt[] tliRef = new TLInt[1];SBMath.lCreate(tliRef);M=tliRef[0];}{TLInt[] tliRef = new TLInt[1];SBMath.lCreate(tliRef);Y=tliRef[0];}{TLInt[] tliRef = new TLInt[1];SBMath.lCreate(tliRef);VI=tliRef[0];}{TLInt[] tliRef = new TLInt[1];SBMath.lCreate(tliRef);VF=tliRef[0];}
		{TLInt[] tliRef = new TLInt[1];SBMath.lCreate(tliRef);Tmp=tliRef[0];}
		try {
			
					{TLInt[] tliRef = {X};SBUtils.pointerToLInt(tliRef, InBuffer, (InBuffer != null ? InBuffer.length : 0));X=tliRef[0];}
					{TLInt[] tliRef = {D};SBUtils.pointerToLInt(tliRef, PrivateExponent, (PrivateExponent != null ? PrivateExponent.length : 0));D=tliRef[0];}
					{TLInt[] tliRef = {M};SBUtils.pointerToLInt(tliRef, PublicModulus, (PublicModulus != null ? PublicModulus.length : 0));M=tliRef[0];}
					if (AntiTimingParams != null) {
						(AntiTimingParams).getNextBlindingPair(VI, VF);
					}
					
					// blind the input: X = X * VI mod M
					{TLInt[] tliRef = {Tmp};SBMath.lMult(X, VI, tliRef);Tmp=tliRef[0];}
					{TLInt[] tliRef = {X};SBMath.lModEx(Tmp, M, tliRef);X=tliRef[0];}
					
					{TLInt[] tliRef = {Y};SBMath.lmModPower(X, D, M, tliRef, new TSBMathProgressFunc(), null, false);Y=tliRef[0];}
					
					// unblind the result: Y = Y * VF mod M
					{TLInt[] tliRef = {Tmp};SBMath.lMult(Y, VF, tliRef);Tmp=tliRef[0];}
					{TLInt[] tliRef = {Y};SBMath.lModEx(Tmp, M, tliRef);Y=tliRef[0];}
					// The result is exported into a buffer of four bytes per digit. I1 becomes the
					// count written, and Buf is cut to it after the finally.
					I1 = Y.Length << 2;
					{byte[][] bufRef = new byte[1][];system.fpc_initialize_array_dynarr(bufRef,0);bufRef[0]=Buf;SBUtils.setLength(bufRef,I1);Buf=bufRef[0];}
					
					{byte[][] bufRef = new byte[1][];system.fpc_initialize_array_dynarr(bufRef,0);bufRef[0]=Buf;int[] intRef = new int[1];intRef[0]=I1;SBUtils.lIntToPointer(Y, bufRef, intRef);Buf=bufRef[0];I1=intRef[0];}
				
		} finally {
			{TLInt[] tliRef = {X};SBMath.lDestroy(tliRef);X=tliRef[0];}{TLInt[] tliRef = {D};SBMath.lDestroy(tliRef);D=tliRef[0];}{TLInt[] tliRef = {M};SBMath.lDestroy(tliRef);M=tliRef[0];}{TLInt[] tliRef = {Y};SBMath.lDestroy(tliRef);Y=tliRef[0];}
			{TLInt[] tliRef = {VI};SBMath.lDestroy(tliRef);VI=tliRef[0];}{TLInt[] tliRef = {VF};SBMath.lDestroy(tliRef);VF=tliRef[0];}
			{TLInt[] tliRef = {Tmp};SBMath.lDestroy(tliRef);Tmp=tliRef[0];}
		}
			{byte[][] bufRef = new byte[1][];system.fpc_initialize_array_dynarr(bufRef,0);bufRef[0]=Buf;SBUtils.setLength(bufRef,I1);Buf=bufRef[0];}
			// Fewer than two bytes cannot hold any header, so the method returns false.
			if (I1 < 2) {
				return result;
			}
			
			// align the decrypted block to the modulus size without its leading zero bytes
			int i1 = (PublicModulus != null ? PublicModulus.length : 0);
			// The loop leaves K at the index of the first nonzero modulus byte. The next line
			// turns K into the modulus length without leading zeros.
			for ( K = 0; K < i1; K ++ ) {
				if (!((PublicModulus[K] & 0xFF) == 0)) {
					break;
				}
			}
			K = i1 - K;
			// Longer exports keep their last K bytes; shorter ones are shifted right and
			// zero-filled at the front. Example: K = 128 and I1 = 127 grow Buf to 128, move the
			// bytes to 1..127 and set byte 0 to zero, restoring the 00 that opens a PKCS#1 block.
			if (K < I1) {
				SBUtils.sbMove(Buf, I1 - K, Buf, 0, K);
				{byte[][] bufRef = new byte[1][];system.fpc_initialize_array_dynarr(bufRef,0);bufRef[0]=Buf;SBUtils.setLength(bufRef,K);Buf=bufRef[0];}
			}
			if (K > I1) {
				{byte[][] bufRef = new byte[1][];system.fpc_initialize_array_dynarr(bufRef,0);bufRef[0]=Buf;SBUtils.setLength(bufRef,K);Buf=bufRef[0];}
				SBUtils.sbMove(Buf, 0, Buf, K - I1, I1);
				system.fillchar(Buf, K - I1, (byte) 0);
			}
			
			
					// block with 0x60 header and 0xBC trailer
					if ((Buf[0] & 0xFF) == 0x60) {
			
							// After the 0x60 header, zero bytes are skipped from index 1, and at
							// least ten bytes must remain. Nine bytes counted from the first
							// nonzero one are dropped, and the 0xBC trailer is left out. Example:
							// 128 bytes with byte 1 nonzero give I1 = 10 and a 117-byte result
							// from indexes 10..126.
							if ((Buf[(Buf != null ? Buf.length : 0)-1] & 0xFF) == 0xBC) {
				
								I1 = 1;
								while ((Buf != null ? Buf.length : 0) > I1) {
									
										if ((Buf[I1] & 0xFF) != 0) {
											break;
										}
									I1 ++;
								}
								if ((Buf != null ? Buf.length : 0) - I1 < 10) {
									return result;
								}
								I1 = I1 + 9;
								SBUtils.sbMove(Buf, I1, OutBuffer[0], 0, (Buf != null ? Buf.length : 0) - I1 - 1);
								OutBufferSize[0] = (Buf != null ? Buf.length : 0) - I1 - 1;
								result = true;
								return result;
							}
			
					}
			
			
					// block type 1 or 2: 0x00 0x0N <padding> 0x00 <data>
					if ((Buf[0] & 0xFF) == 0) {
					// Types 1 and 2 are handled alike here: the first zero at index 2 or later
					// ends the padding, whatever the padding bytes were.
					if (((Buf[1] & 0xFF) == 2) || ((Buf[1] & 0xFF) == 1)) {
			
							I1 = 2;
							while ((Buf != null ? Buf.length : 0) > I1) {
								
									if (!((Buf[I1] & 0xFF) != 0)) {
										break;
									}
								I1 ++;
							}
							// the zero separator must be present and follow at least 8 padding bytes
							if ((I1 >= (Buf != null ? Buf.length : 0)) || (I1 < 10)) {
								return result;
							}
							// The output is everything after the separator. Example: 128 bytes
							// with the zero at index 117 give 10 bytes starting at index 118.
							SBUtils.sbMove(Buf, I1 + 1, OutBuffer[0], 0, (Buf != null ? Buf.length : 0) - I1 - 1);
							OutBufferSize[0] = (Buf != null ? Buf.length : 0) - I1 - 1;
							result = true;
						return result;
					}
					}
			
		// Any other first byte, a 0x60 block without the trailer, or a 00 block of another type
		// ends here with false.
		return result;
	}
	
	
	/**
	 * Parses a private key SEQUENCE of four to nine primitive INTEGERs whose version is one zero
	 * byte, and copies fields 1, 2 and 3 (modulus, public and private exponent). Once the
	 * structure is accepted, the three size holders always receive the real content lengths, and
	 * the copies happen only if all three fit. A call with zero sizes therefore returns false but
	 * reports the sizes for a second call. A malformed blob leaves the sizes untouched.
	 */
	public static final boolean decodePrivateKey(byte[] Buffer, byte[][] PublicModulus, int[] PublicModulusSize, byte[][] PublicExponent, int[] PublicExponentSize, byte[][] PrivateExponent, int[] PrivateExponentSize) {
		boolean result;
		TElASN1ConstrainedTag EncodedKey;
		TElASN1ConstrainedTag CTag;
		int  I1;
		byte[] TV ;
		
		result = false;
		EncodedKey = TElASN1ConstrainedTag.createInstance();
		try {
			if (EncodedKey.loadFromBuffer(Buffer)) {
				
						if (EncodedKey.getCount() >= 1)
						if ((EncodedKey.getField(0).getTagId() & 0xFF) == 0x30) {
						// The first element must be a constructed SEQUENCE; it becomes CTag.
						if (EncodedKey.getField(0).getIsConstrained()) {
					
					{CTag = (TElASN1ConstrainedTag) EncodedKey.getField(0); }
					
							// Four fields is the layout written by encodePrivateKey's three-part
							// overload (version, n, e, d), and nine is the full layout.
							if ((CTag.getCount() >= 4 && CTag.getCount() <= 9 )) {
					
					// every field must be a primitive INTEGER
					int i1 = CTag.getCount() - 1;
					I1 = 0;
					// I1 starts one below 0 and is incremented at the top of each pass, so the
					// loop visits 0 through count - 1.
					if (I1 <= i1) {
						I1 --;
						do {
							I1 ++;
							
									if ((CTag.getField(I1).getTagId() & 0xFF) != 2) {
										return result;
									}
									if (CTag.getField(I1).getIsConstrained()) {
										return result;
									}
						}
						while (!(I1 >= i1)); 
					}
					
					// version must be 0
					{TV = ((TElASN1SimpleTag) CTag.getField(0)).getContent();}
					// The version must be exactly one byte, and that byte must be zero.
					if ((TV != null ? TV.length : 0) != 1) {
						return result;
					}
					if ((TV[0] & 0xFF) != 0) {
						return result;
					}
					
					// Content lengths include any zero byte that DER puts in front of a value with
					// its top bit set; a DER-encoded 1024-bit modulus has 129 content bytes.
					result = ((((TElASN1SimpleTag) CTag.getField(1)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(1)).getContent().length : 0) <= PublicModulusSize[0]) && ((((TElASN1SimpleTag) CTag.getField(2)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(2)).getContent().length : 0) <= PublicExponentSize[0]) && ((((TElASN1SimpleTag) CTag.getField(3)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(3)).getContent().length : 0) <= PrivateExponentSize[0]);
					PublicModulusSize[0] = ((TElASN1SimpleTag) CTag.getField(1)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(1)).getContent().length : 0;
					PublicExponentSize[0] = ((TElASN1SimpleTag) CTag.getField(2)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(2)).getContent().length : 0;
					PrivateExponentSize[0] = ((TElASN1SimpleTag) CTag.getField(3)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(3)).getContent().length : 0;
					
					// The copies go into the caller's existing arrays, each of which the caller
					// declared to be at least the checked size.
					if (result) {
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(1)).getContent(), 0, PublicModulus[0], 0, PublicModulusSize[0]);
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(2)).getContent(), 0, PublicExponent[0], 0, PublicExponentSize[0]);
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(3)).getContent(), 0, PrivateExponent[0], 0, PrivateExponentSize[0]);
					}
				}
				
			}
			
					}
			
					}
			
		} finally {
			{Object[] objRef = {EncodedKey};SBUtils.freeAndNil(objRef);EncodedKey=(TElASN1ConstrainedTag) objRef[0];}
		}
		return result;
	}
	
	
	
	/**
	 * Same checks and two-pass size reporting as the three-part overload, but exactly nine fields
	 * are required. All eight values after the version are sized and copied, and the result is
	 * true only if every one fits.
	 */
	public static final boolean decodePrivateKey(byte[] Buffer, byte[][] PublicModulus, int[] PublicModulusSize, byte[][] PublicExponent, int[] PublicExponentSize, byte[][] PrivateExponent, int[] PrivateExponentSize, byte[][] P, int[] PSize, byte[][] Q, int[] QSize, byte[][] E1, int[] E1Size, byte[][] E2, int[] E2Size, byte[][] U, int[] USize) {
		boolean result;
		TElASN1ConstrainedTag EncodedKey;
		TElASN1ConstrainedTag CTag;
		int  I1;
		byte[] TV ;
		
		result = false;
		EncodedKey = TElASN1ConstrainedTag.createInstance();
		try {
			if (EncodedKey.loadFromBuffer(Buffer)) {
				
						if (EncodedKey.getCount() >= 1)
						if ((EncodedKey.getField(0).getTagId() & 0xFF) == 0x30) {
						if (EncodedKey.getField(0).getIsConstrained()) {
					
					{CTag = (TElASN1ConstrainedTag) EncodedKey.getField(0); }
					
							// Only the full nine-field layout is accepted here, so a three-part
							// key from encodePrivateKey fails.
							if (CTag.getCount() == 9) {
				
					// every field must be a primitive INTEGER
					I1 = 0;
					// Starting one below 0 and incrementing first, the loop covers fields 0
					// through 8.
					I1 --;
					do {
						I1 ++;
						
								if ((CTag.getField(I1).getTagId() & 0xFF) != 2) {
									return result;
								}
								if (CTag.getField(I1).getIsConstrained()) {
									return result;
								}
					}
					while (!(I1 >= 8)); 
					
					// version must be 0
					{TV = ((TElASN1SimpleTag) CTag.getField(0)).getContent();}
					if ((TV != null ? TV.length : 0) != 1) {
						return result;
					}
					if ((TV[0] & 0xFF) != 0) {
						return result;
					}
					
					// All eight capacities must hold; the sizes below are then set to the real
					// lengths whether or not they fit.
					result = ((((TElASN1SimpleTag) CTag.getField(1)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(1)).getContent().length : 0) <= PublicModulusSize[0]) && ((((TElASN1SimpleTag) CTag.getField(2)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(2)).getContent().length : 0) <= PublicExponentSize[0]) && ((((TElASN1SimpleTag) CTag.getField(3)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(3)).getContent().length : 0) <= PrivateExponentSize[0]) && ((((TElASN1SimpleTag) CTag.getField(4)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(4)).getContent().length : 0) <= PSize[0]) && ((((TElASN1SimpleTag) CTag.getField(5)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(5)).getContent().length : 0) <= QSize[0]) && ((((TElASN1SimpleTag) CTag.getField(6)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(6)).getContent().length : 0) <= E1Size[0]) && ((((TElASN1SimpleTag) CTag.getField(7)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(7)).getContent().length : 0) <= E2Size[0]) && ((((TElASN1SimpleTag) CTag.getField(8)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(8)).getContent().length : 0) <= USize[0]);
					PublicModulusSize[0] = ((TElASN1SimpleTag) CTag.getField(1)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(1)).getContent().length : 0;
					PublicExponentSize[0] = ((TElASN1SimpleTag) CTag.getField(2)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(2)).getContent().length : 0;
					PrivateExponentSize[0] = ((TElASN1SimpleTag) CTag.getField(3)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(3)).getContent().length : 0;
					PSize[0] = ((TElASN1SimpleTag) CTag.getField(4)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(4)).getContent().length : 0;
					QSize[0] = ((TElASN1SimpleTag) CTag.getField(5)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(5)).getContent().length : 0;
					E1Size[0] = ((TElASN1SimpleTag) CTag.getField(6)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(6)).getContent().length : 0;
					E2Size[0] = ((TElASN1SimpleTag) CTag.getField(7)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(7)).getContent().length : 0;
					USize[0] = ((TElASN1SimpleTag) CTag.getField(8)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(8)).getContent().length : 0;
					
					if (result) {
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(1)).getContent(), 0, PublicModulus[0], 0, PublicModulusSize[0]);
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(2)).getContent(), 0, PublicExponent[0], 0, PublicExponentSize[0]);
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(3)).getContent(), 0, PrivateExponent[0], 0, PrivateExponentSize[0]);
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(4)).getContent(), 0, P[0], 0, PSize[0]);
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(5)).getContent(), 0, Q[0], 0, QSize[0]);
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(6)).getContent(), 0, E1[0], 0, E1Size[0]);
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(7)).getContent(), 0, E2[0], 0, E2Size[0]);
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(8)).getContent(), 0, U[0], 0, USize[0]);
					}
				}
				
			}
			
					}
			
					}
			
		} finally {
			{Object[] objRef = {EncodedKey};SBUtils.freeAndNil(objRef);EncodedKey=(TElASN1ConstrainedTag) objRef[0];}
		}
		return result;
	}
	
    // --- from SBRSA.6.java

	public static final boolean encodePrivateKey(byte[] PublicModulus, byte[] PublicExponent, byte[] PrivateExponent, byte[] Prime1, byte[] Prime2, byte[] Exponent1, byte[] Exponent2, byte[] Coef, byte[][] OutBuffer, int[] OutSize) {
		// Writes the full private key as a SEQUENCE of version 0 followed by n, e, d, Prime1,
		// Prime2, Exponent1, Exponent2 and Coef. The blob-based decrypt and sign read these back
		// as fields 1 to 8. Each value goes through asymWriteInteger, and the tag is freed in
		// finally.
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		Tag.setTagId((byte)0x30);
		TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
		// version field
		STag.setTagId((byte)0x02);
		// The version INTEGER's content is a single zero byte; the local reference is released
		// once the tag has been given it.
		byte[] TmpBuf = SBUtils.getByteArrayFromByte((byte)0);
		STag.setContent(TmpBuf);
		{ byte[][] tmpBufRef = new byte[1][]; system.fpc_initialize_array_dynarr(tmpBufRef, 0); tmpBufRef[0] = TmpBuf; SBUtils.releaseArray(tmpBufRef); TmpBuf = tmpBufRef[0]; }
		try {
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, PublicModulus);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, PublicExponent);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, PrivateExponent);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, Prime1);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, Prime2);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, Exponent1);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, Exponent2);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, Coef);
			// saveToBuffer writes the encoding into OutBuffer, updates OutSize and supplies the
			// method's result.
			return Tag.saveToBuffer(OutBuffer, OutSize);
		} finally {
			{ Object[] tagRef = {Tag}; SBUtils.freeAndNil(tagRef); Tag = (TElASN1ConstrainedTag)tagRef[0]; }
		}
	}

	/**
	 * Three-part form with four fields in all: version 0, n, e and d. The decodePrivateKey
	 * overload that accepts four to nine fields reads it; the readers that require nine fields
	 * reject it.
	 */
	public static final boolean encodePrivateKey(byte[] PublicModulus, byte[] PublicExponent, byte[] PrivateExponent, byte[][] OutBuffer, int[] OutSize) {
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		Tag.setTagId((byte)0x30);
		TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
		// version field
		STag.setTagId((byte)0x02);
		byte[] TmpBuf = SBUtils.getByteArrayFromByte((byte)0);
		STag.setContent(TmpBuf);
		{ byte[][] tmpBufRef = new byte[1][]; system.fpc_initialize_array_dynarr(tmpBufRef, 0); tmpBufRef[0] = TmpBuf; SBUtils.releaseArray(tmpBufRef); TmpBuf = tmpBufRef[0]; }
		try {
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, PublicModulus);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, PublicExponent);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, PrivateExponent);
			return Tag.saveToBuffer(OutBuffer, OutSize);
		}
		finally
		{
			{ Object[] tagRef = {Tag}; SBUtils.freeAndNil(tagRef); Tag = (TElASN1ConstrainedTag)tagRef[0]; }
		}
	}

	/**
	 * Decrypts by CRT with a nine-INTEGER key blob. Field 1 is the modulus, 4 and 5 are P and Q, 6
	 * and 7 their exponents, and 8 the coefficient used with P. The input is blinded, split into
	 * M1 = Enc^dP mod P and M2 = Enc^dQ mod Q, recombined, unblinded, cut to the modulus content
	 * length and stripped of PKCS#1 type 1 or 2 padding. All fourteen numbers are destroyed in
	 * finally.
	 */
	public static final boolean decrypt(byte[] InBuffer, byte[] PrivateKeyBlob, byte[][] OutBuffer, int[] OutSize, TElRSAAntiTimingParams AntiTimingParams) {
		byte[] Buf = new byte[0];
		byte[] ModVal = new byte[0];
		boolean result = false;
		int I1 = 0;
		TLInt[] mCell; 
		mCell = new TLInt[1]; SBMath.lCreate(mCell); TLInt M = mCell[0];
		TLInt[] dCell; 
		dCell = new TLInt[1]; SBMath.lCreate(dCell); TLInt D = dCell[0];
		TLInt[] pCell; 
		pCell = new TLInt[1]; SBMath.lCreate(pCell); TLInt P = pCell[0];
		TLInt[] qCell; 
		qCell = new TLInt[1]; SBMath.lCreate(qCell); TLInt Q = qCell[0];
		TLInt[] dpCell; 
		dpCell = new TLInt[1]; SBMath.lCreate(dpCell); TLInt dP = dpCell[0];
		TLInt[] dqCell; 
		dqCell = new TLInt[1]; SBMath.lCreate(dqCell); TLInt dQ = dqCell[0];
		TLInt[] qInvCell; 
		qInvCell = new TLInt[1]; SBMath.lCreate(qInvCell); TLInt qInv = qInvCell[0];
		TLInt[] m1Cell; 
		m1Cell = new TLInt[1]; SBMath.lCreate(m1Cell); TLInt M1 = m1Cell[0];
		TLInt[] m2Cell; 
		m2Cell = new TLInt[1]; SBMath.lCreate(m2Cell); TLInt M2 = m2Cell[0];
		TLInt[] encCell; 
		encCell = new TLInt[1]; SBMath.lCreate(encCell); TLInt Enc = encCell[0];
		TLInt[] decCell; 
		decCell = new TLInt[1]; SBMath.lCreate(decCell); TLInt Dec = decCell[0];
		TLInt[] tmpCell; 
		tmpCell = new TLInt[1]; SBMath.lCreate(tmpCell); TLInt Tmp = tmpCell[0];
		TLInt[] viCell; 
		viCell = new TLInt[1]; SBMath.lCreate(viCell); TLInt VI = viCell[0];
		TLInt[] vfCell; 
		vfCell = new TLInt[1]; SBMath.lCreate(vfCell); TLInt VF = vfCell[0];
		try {
			{
				TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
				try {
					// The blob must load and hold exactly one element, which must be constructed:
					// the key SEQUENCE.
					if (!(Tag.loadFromBuffer(PrivateKeyBlob) && (Tag.getField(0).getIsConstrained()) && (Tag.getCount() == 1)))
						 {
						result = false;
						return result;
					}
					TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag.getField(0);
					// The full nine-field layout is required; a four-field key is rejected here.
					if (CTag.getCount() != 9)
						 {
						result = false;
						return result;
					}
					// all nine fields must be INTEGERs
					for (I1 = 0; I1 <= 8; I1++) {
						// Every field must be a primitive INTEGER.
						if ((CTag.getField(I1).getIsConstrained()) || ((CTag.getField(I1).getTagId() & 0xff) != 2))
							 {
							result = false;
							return result;
						}
					}
					// OutSize must allow the modulus content length, which can include a leading
					// DER zero byte. When it is short, that length is reported and false is
					// returned.
					if ((((TElASN1SimpleTag)CTag.getField(1)).getContent() != null ? ((TElASN1SimpleTag)CTag.getField(1)).getContent().length : 0) > OutSize[0])
						 {
						OutSize[0] = (((TElASN1SimpleTag)CTag.getField(1)).getContent() != null ? ((TElASN1SimpleTag)CTag.getField(1)).getContent().length : 0);
						result = false;
						return result;
					}
					{ TLInt[] mRef = {M}; SBUtils.pointerToLInt(mRef, ((TElASN1SimpleTag)CTag.getField(1)).getContent()); M = mRef[0]; }
					// ModVal keeps the modulus content so the decrypted block can be trimmed after
					// the numbers are gone.
					ModVal = ((TElASN1SimpleTag)CTag.getField(1)).getContent();
					{ TLInt[] dRef = {D}; SBUtils.pointerToLInt(dRef, ((TElASN1SimpleTag)CTag.getField(3)).getContent()); D = dRef[0]; }
					{ TLInt[] pRef = {P}; SBUtils.pointerToLInt(pRef, ((TElASN1SimpleTag)CTag.getField(4)).getContent()); P = pRef[0]; }
					{ TLInt[] qRef = {Q}; SBUtils.pointerToLInt(qRef, ((TElASN1SimpleTag)CTag.getField(5)).getContent()); Q = qRef[0]; }
					{ TLInt[] dpRef = {dP}; SBUtils.pointerToLInt(dpRef, ((TElASN1SimpleTag)CTag.getField(6)).getContent()); dP = dpRef[0]; }
					{ TLInt[] dqRef = {dQ}; SBUtils.pointerToLInt(dqRef, ((TElASN1SimpleTag)CTag.getField(7)).getContent()); dQ = dqRef[0]; }
					{ TLInt[] qInvRef = {qInv}; SBUtils.pointerToLInt(qInvRef, ((TElASN1SimpleTag)CTag.getField(8)).getContent()); qInv = qInvRef[0]; }
					{ TLInt[] encRef = {Enc}; SBUtils.pointerToLInt(encRef, InBuffer); Enc = encRef[0]; }
				} finally {
					{ Object[] tagRef = {Tag}; SBUtils.freeAndNil(tagRef); Tag = (TElASN1ConstrainedTag)tagRef[0]; }
				}
			}
			// blinding of the input
			if (AntiTimingParams != null)
				AntiTimingParams.getNextBlindingPair(VI, VF);
			{ TLInt[] tmpRef = {Tmp}; SBMath.lMult(Enc, VI, tmpRef); Tmp = tmpRef[0]; }
			{ TLInt[] encRef = {Enc}; SBMath.lModEx(Tmp, M, encRef); Enc = encRef[0]; }
			// CRT exponentiation
			{ TLInt[] m1Ref = {M1}; SBMath.lmModPower(Enc, dP, P, m1Ref, (TSBMathProgressFunc)new TSBMathProgressFunc(), null, false); M1 = m1Ref[0]; }
			{ TLInt[] m2Ref = {M2}; SBMath.lmModPower(Enc, dQ, Q, m2Ref, (TSBMathProgressFunc)new TSBMathProgressFunc(), null, false); M2 = m2Ref[0]; }
			// Computes Tmp as (M1 - M2) mod P without going negative. If M1 > M2 it is the plain
			// difference. Otherwise Dec = M2 - M1, and Tmp becomes P minus (Dec mod P), or P - Dec
			// when Dec < P. Example: P = 11, M1 = 3, M2 = 20 give Dec = 17, 17 mod 11 = 6 and Tmp
			// = 5, which matches (3 - 20) mod 11 = 5. When Dec is 0 or a multiple of P, Tmp is P
			// itself, which the later mod P reduces to 0.
			if (!SBMath.lGreater(M1, M2))
				 {
				{ TLInt[] decRef = {Dec}; SBMath.lSub(M2, M1, decRef); Dec = decRef[0]; }
				if (!SBMath.lGreater(P, Dec))
					 {
					{ TLInt[] tmpRef = {Tmp}; SBMath.lModEx(Dec, P, tmpRef); Tmp = tmpRef[0]; }
					{ TLInt[] decRef = {Dec}; SBMath.lSub(P, Tmp, decRef); Dec = decRef[0]; }
					{ TLInt[] tmpRef = {Tmp}; SBMath.lCopy(tmpRef, Dec); Tmp = tmpRef[0]; }
				}
				else
					{ TLInt[] tmpRef = {Tmp}; SBMath.lSub(P, Dec, tmpRef); Tmp = tmpRef[0]; }
			}
			else
				{ TLInt[] tmpRef = {Tmp}; SBMath.lSub(M1, M2, tmpRef); Tmp = tmpRef[0]; }
			{ TLInt[] decRef = {Dec}; SBMath.lMult(Tmp, qInv, decRef); Dec = decRef[0]; }
			{ TLInt[] tmpRef = {Tmp}; SBMath.lModEx(Dec, P, tmpRef); Tmp = tmpRef[0]; }
			{ TLInt[] dqRef = {dQ}; SBMath.lMult(Tmp, Q, dqRef); dQ = dqRef[0]; }
			{ TLInt[] decRef = {Dec}; SBMath.lAdd(M2, dQ, decRef); Dec = decRef[0]; }
			// unblinding of the result
			{ TLInt[] tmpRef = {Tmp}; SBMath.lMult(Dec, VF, tmpRef); Tmp = tmpRef[0]; }
			{ TLInt[] decRef = {Dec}; SBMath.lModEx(Tmp, M, decRef); Dec = decRef[0]; }
			// At this point Dec = M2 + ((Tmp * qInv) mod P) * Q, unblinded with VF mod M. dQ was
			// reused as scratch for the product, so it no longer holds the exponent. The export
			// buffer gets four bytes per digit, and I1 receives the count written.
			I1 = Dec.Length * 4;
			{ byte[][] bufRef = new byte[1][]; system.fpc_initialize_array_dynarr(bufRef, 0); bufRef[0] = Buf; SBUtils.setLength(bufRef, I1); Buf = bufRef[0]; }
			{ byte[][] bufRef = new byte[1][]; system.fpc_initialize_array_dynarr(bufRef, 0); bufRef[0] = Buf; int[] sizeRef = { I1 }; SBUtils.lIntToPointer(Dec, bufRef, sizeRef); Buf = bufRef[0]; I1 = sizeRef[0]; }
			int PublicModulusSize;
			{ byte[][] bufRef = new byte[1][]; system.fpc_initialize_array_dynarr(bufRef, 0); bufRef[0] = Buf; SBUtils.setLength(bufRef, I1); Buf = bufRef[0]; }
			if (ModVal != null)
				PublicModulusSize = ModVal.length;
			else
				PublicModulusSize = 0;
			// An export longer than the modulus content keeps only its last PublicModulusSize
			// bytes.
			if (PublicModulusSize < I1)
				 {
				SBUtils.sbMove(Buf, I1 - PublicModulusSize, Buf, 0, PublicModulusSize);
				byte[][] bufRef = new byte[1][]; system.fpc_initialize_array_dynarr(bufRef, 0); bufRef[0] = Buf; SBUtils.setLength(bufRef, PublicModulusSize); Buf = bufRef[0];
			}
			// strip the PKCS#1 padding
			I1 = ((Buf[0] & 0xff) & 0xff); 
			// Same type 1 or 2 stripping as the raw decrypt: the first zero at index 2 or later
			// must exist and sit at index 10 or beyond, which leaves at least eight padding bytes.
			if (I1 == 0)
				 {
				I1 = ((Buf[1] & 0xff) & 0xff); 
				if ((I1 == 2) || (I1 == 1))
					 {
					for (I1 = 2; (Buf != null ? Buf.length : 0) > I1;) {
						if (((Buf[I1] & 0xff) & 0xff) == 0)
							break;
						I1++;
					}
					// the zero separator must be present and follow at least 8 padding bytes
					if ((I1 >= (Buf != null ? Buf.length : 0)) || (I1 < 10))
						result = false;
					else {
					SBUtils.sbMove(Buf, I1 + 1, OutBuffer[0], 0, (Buf != null ? Buf.length : 0) - I1 - 1);
					OutSize[0] = (Buf != null ? Buf.length : 0) - I1 - 1;
					result = true;
					}
				}
				else
					result = false;
			}
			else
				result = false;
		} finally {
			{ TLInt[] ref = {M}; SBMath.lDestroy(ref); M = ref[0]; }
			{ TLInt[] ref = {D}; SBMath.lDestroy(ref); D = ref[0]; }
			{ TLInt[] ref = {P}; SBMath.lDestroy(ref); P = ref[0]; }
			{ TLInt[] ref = {Q}; SBMath.lDestroy(ref); Q = ref[0]; }
			{ TLInt[] ref = {dP}; SBMath.lDestroy(ref); dP = ref[0]; }
			{ TLInt[] ref = {dQ}; SBMath.lDestroy(ref); dQ = ref[0]; }
			{ TLInt[] ref = {qInv}; SBMath.lDestroy(ref); qInv = ref[0]; }
			{ TLInt[] ref = {M1}; SBMath.lDestroy(ref); M1 = ref[0]; }
			{ TLInt[] ref = {M2}; SBMath.lDestroy(ref); M2 = ref[0]; }
			{ TLInt[] ref = {Enc}; SBMath.lDestroy(ref); Enc = ref[0]; }
			{ TLInt[] ref = {Dec}; SBMath.lDestroy(ref); Dec = ref[0]; }
			{ TLInt[] ref = {Tmp}; SBMath.lDestroy(ref); Tmp = ref[0]; }
			{ TLInt[] ref = {VI}; SBMath.lDestroy(ref); VI = ref[0]; }
			{ TLInt[] ref = {VF}; SBMath.lDestroy(ref); VF = ref[0]; }
		}
		return result;
	}

    // --- from SBRSA.7.java
    public static final boolean sign(byte[] Hash, byte[] PrivateKeyBlob, byte[][] Signature, int[] SignatureSize,
            TElRSAAntiTimingParams AntiTimingParams) {
        // Signs Hash with a nine-INTEGER key blob. The type 1 block 00 01 FF..FF 00 Hash is as
        // long as the modulus without leading zeros, and the private operation uses the same
        // blinded CRT as the blob decrypt. Structural failures and size problems return false;
        // once the signature is stored, true is returned.
        byte[] Buf;
        TLInt M;
        TLInt D;
        TLInt P;
        TLInt Q;
        TLInt dP;
        TLInt dQ;
        TLInt qInv;
        TLInt M1;
        TLInt M2;
        TLInt Enc;
        TLInt Dec;
        TLInt Tmp;
        TLInt VI;
        TLInt VF;
        int ModLen;
        int Delta;
        int HashSize;
        int SigSize;
        boolean result = false;
        Buf = new byte[0];

        TLInt[] mRef = new TLInt[1];
        SBMath.lCreate(mRef);
        M = mRef[0];
        TLInt[] dRef = new TLInt[1];
        SBMath.lCreate(dRef);
        D = dRef[0];
        TLInt[] pRef = new TLInt[1];
        SBMath.lCreate(pRef);
        P = pRef[0];
        TLInt[] qRef = new TLInt[1];
        SBMath.lCreate(qRef);
        Q = qRef[0];
        TLInt[] dPRef = new TLInt[1];
        SBMath.lCreate(dPRef);
        dP = dPRef[0];
        TLInt[] dQRef = new TLInt[1];
        SBMath.lCreate(dQRef);
        dQ = dQRef[0];
        TLInt[] qInvRef = new TLInt[1];
        SBMath.lCreate(qInvRef);
        qInv = qInvRef[0];
        TLInt[] m1Ref = new TLInt[1];
        SBMath.lCreate(m1Ref);
        M1 = m1Ref[0];
        TLInt[] m2Ref = new TLInt[1];
        SBMath.lCreate(m2Ref);
        M2 = m2Ref[0];
        TLInt[] encRef = new TLInt[1];
        SBMath.lCreate(encRef);
        Enc = encRef[0];
        TLInt[] decRef = new TLInt[1];
        SBMath.lCreate(decRef);
        Dec = decRef[0];
        TLInt[] tmpRef = new TLInt[1];
        SBMath.lCreate(tmpRef);
        Tmp = tmpRef[0];
        TLInt[] viRef = new TLInt[1];
        SBMath.lCreate(viRef);
        VI = viRef[0];
        TLInt[] vfRef = new TLInt[1];
        SBMath.lCreate(vfRef);
        VF = vfRef[0];
        try {
            TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
            try {
                TElASN1ConstrainedTag CTag;
                int I;
                int MaxHashSize;
                int FieldIdx;
                // The blob must load into exactly one element, and that element must be
                // constructed.
                if (!(Tag.loadFromBuffer(PrivateKeyBlob) && Tag.getField(0).getIsConstrained())
                	|| Tag.getCount() != 1) { return result; }
                CTag = (TElASN1ConstrainedTag) Tag.getField(0);
                if (!(CTag.getCount() == 9)) { return result; }
                // All nine fields of the private key must be simple INTEGER tags
                int LastField = 8;
                I = 0;
                FieldIdx = I - 1;
                do {
                	FieldIdx += 1;
                	if (CTag.getField(FieldIdx).getIsConstrained() ||
                		((CTag.getField(FieldIdx).getTagId() & 0xff) != 2) ) { return result; }
                } while (!(FieldIdx == LastField));

                // Modulus without its leading zero bytes
                Buf = (byte[]) ((TElASN1SimpleTag) (CTag.getField(1))).getContent();
                I = 0;
                while ( ((Buf != null ? Buf.length : 0) > I) && ((Buf[I] & 0xff & 0xFF) == 0)) {
                	I++;
                }
                // Buf becomes the modulus content without leading zero bytes, so a 129-byte DER
                // modulus with one zero yields 128. That length is both the signature size and the
                // capacity the caller must provide.
                Buf = SBStrUtils.copy(Buf, I, (Buf != null ? Buf.length : 0) - I);
                if ((Buf != null ? Buf.length : 0) > (SignatureSize[0])) {
                	SignatureSize[0] = (Buf != null ? Buf.length : 0);
                	return result;
                }
		
        
                // SigSize, the stripped modulus length, decides the export path at the end.
                SigSize = (Buf != null ? Buf.length : 0);
                // The hash limit is the modulus content length, leading zero included, minus
                // eleven bytes for the header, the separator and the minimum padding. A hash that
                // is too long sets SignatureSize to 0.
                MaxHashSize = (((TElASN1SimpleTag) (CTag.getField(1))).getContent() != null ? ((TElASN1SimpleTag) (CTag.getField(1))).getContent().length : 0) - 11;
                if ((Hash != null ? Hash.length : 0) > MaxHashSize) {
                	SignatureSize[0] = 0;
                	return result;
                }
                ((TLInt[]) mRef)[0] = M;
                SBUtils.pointerToLInt(((TLInt[]) mRef), Buf);
                M = ((TLInt[]) mRef)[0];
                ((TLInt[]) dRef)[0] = D;
                SBUtils.pointerToLInt(((TLInt[]) dRef), (byte[]) ((TElASN1SimpleTag) (CTag.getField(3))).getContent());
                D = ((TLInt[]) dRef)[0];
                ((TLInt[]) pRef)[0] = P;
                SBUtils.pointerToLInt(((TLInt[]) pRef), (byte[]) ((TElASN1SimpleTag) (CTag.getField(4))).getContent());
                P = ((TLInt[]) pRef)[0];
                ((TLInt[]) qRef)[0] = Q;
                SBUtils.pointerToLInt(((TLInt[]) qRef), (byte[]) ((TElASN1SimpleTag) (CTag.getField(5))).getContent());
                Q = ((TLInt[]) qRef)[0];
                ((TLInt[]) dPRef)[0] = dP;
                SBUtils.pointerToLInt(((TLInt[]) dPRef), (byte[]) ((TElASN1SimpleTag) (CTag.getField(6))).getContent());
                dP = ((TLInt[]) dPRef)[0];
                ((TLInt[]) dQRef)[0] = dQ;
                SBUtils.pointerToLInt(((TLInt[]) dQRef), (byte[]) ((TElASN1SimpleTag) (CTag.getField(7))).getContent());
                dQ = ((TLInt[]) dQRef)[0];
                ((TLInt[]) qInvRef)[0] = qInv;
                SBUtils.pointerToLInt(((TLInt[]) qInvRef), (byte[]) ((TElASN1SimpleTag) (CTag.getField(8))).getContent());
                qInv = ((TLInt[]) qInvRef)[0];
                HashSize = (Hash != null ? Hash.length : 0);
                Delta = 0;
                ModLen = ( ((TElASN1SimpleTag) (CTag.getField(1))).getContent() != null ?
                		(((TElASN1SimpleTag) (CTag.getField(1))).getContent()).length : 0);
                // Delta counts the modulus content's leading zero bytes again. The block built
                // next has the content length minus Delta, equal to SigSize.
                while (((((TElASN1SimpleTag) (CTag.getField(1))).getContent()[Delta] & 0xFF & 0xFF) == 0) && (ModLen > Delta)) {
                    Delta++;
                }

                byte[][] bufRef = new byte[1][];
                
                system.fpc_initialize_array_dynarr(bufRef,0);
                ((byte[][]) bufRef)[0] = Buf;
                SBUtils
						.setLength(bufRef, (((TElASN1SimpleTag) (CTag.getField(1))).getContent() != null ?((TElASN1SimpleTag) (CTag.getField(1))).getContent().length : 0) - Delta);
                Buf = ((byte[][]) bufRef)[0];
                // PKCS#1 type 1 block: 00 01 FF .. FF 00 Hash
                Buf[0] = 0;
                Buf[1] = 1;
                int PadEnd = (((Buf != null ? Buf.length : 0) - HashSize - 2));
                int PadStart = 2;
                int PadStep = -1;
                if (PadEnd >= PadStart) {
                    I = PadStart + PadStep;
                    do {
                        I -= PadStep;
                        // -1 as a byte is 0xFF.
                        Buf[I] = -1;
                    } while (!(PadEnd == I));

                }

                Buf[(Buf != null ? Buf.length : 0) - HashSize - 1] = 0;
                SBUtils.sbMove(Hash, 0, Buf, ((Buf != null ? Buf.length : 0) - HashSize), HashSize);
                
                // Padded block as a number
                ((TLInt[]) encRef)[0] = Enc;
                SBUtils.pointerToLInt(((TLInt[]) encRef), Buf, (Buf != null ? Buf.length : 0));
                Enc = ((TLInt[]) encRef)[0];
                // Process private key
                

                if (AntiTimingParams != null) {
                    // When given, getNextBlindingPair fills VI and VF in place; Enc is multiplied
                    // by VI mod M before the CRT steps and the result by VF mod M after them.
                    AntiTimingParams.getNextBlindingPair(VI, VF);
                }
                // Blinding
                ((TLInt[]) tmpRef)[0] = Tmp;
                SBMath.lMult(Enc, VI, ((TLInt[]) tmpRef));
                Tmp = ((TLInt[]) tmpRef)[0];
                ((TLInt[]) encRef)[0] = Enc;
                SBMath.lModEx(Tmp, M, ((TLInt[]) encRef));
                Enc = ((TLInt[]) encRef)[0];
                // ^d mod pq = ((^dp mod p)-(^dq mod q))*qinv*q+^dq mod q
                ((TLInt[]) m1Ref)[0] = M1;
                // M1 and M2 are the half-size exponentiations modulo P and Q; the full D imported
                // above does not enter the computation.
                SBMath.lmModPower(Enc, dP, P, ((TLInt[]) m1Ref), (TSBMathProgressFunc) (new TSBMathProgressFunc()),
                        null, false);
                M1 = ((TLInt[]) m1Ref)[0];
                ((TLInt[]) m2Ref)[0] = M2;
                SBMath.lmModPower(Enc, dQ, Q, ((TLInt[]) m2Ref), (TSBMathProgressFunc) (new TSBMathProgressFunc()),
                        null, false);
                M2 = ((TLInt[]) m2Ref)[0];
                // Same non-negative (M1 - M2) mod P computation as the blob decrypt, with the same
                // handling when M1 equals M2.
                if (!SBMath.lGreater(M1, M2)) {
                    ((TLInt[]) decRef)[0] = Dec;
                    SBMath.lSub(M2, M1, ((TLInt[]) decRef));
                    Dec = ((TLInt[]) decRef)[0];
                    if (!SBMath.lGreater(P, Dec)) {
                        // Tmp:=(M2-M1) mod P
                        ((TLInt[]) tmpRef)[0] = Tmp;
                        SBMath.lModEx(Dec, P, ((TLInt[]) tmpRef));
                        Tmp = ((TLInt[]) tmpRef)[0];
                        // Dec:=P-Tmp
                        ((TLInt[]) decRef)[0] = Dec;
                        SBMath.lSub(P, Tmp, ((TLInt[]) decRef));
                        Dec = ((TLInt[]) decRef)[0];
                        // Tmp:=Dec
                        ((TLInt[]) tmpRef)[0] = Tmp;
                        SBMath.lCopy(((TLInt[]) tmpRef), Dec);
                        Tmp = ((TLInt[]) tmpRef)[0];
                    } else {
                        ((TLInt[]) tmpRef)[0] = Tmp;
                        SBMath.lSub(P, Dec, ((TLInt[]) tmpRef));
                        Tmp = ((TLInt[]) tmpRef)[0];
                    }
                } else {
                    ((TLInt[]) tmpRef)[0] = Tmp;
                    SBMath.lSub(M1, M2, ((TLInt[]) tmpRef));
                    Tmp = ((TLInt[]) tmpRef)[0];
                }
              
                // H:=qInv*(M1-M2) mod P
                ((TLInt[]) decRef)[0] = Dec;
                SBMath.lMult(Tmp, qInv, ((TLInt[]) decRef));
                Dec = ((TLInt[]) decRef)[0];
                ((TLInt[]) tmpRef)[0] = Tmp;
                SBMath.lModEx(Dec, P, ((TLInt[]) tmpRef));
                Tmp = ((TLInt[]) tmpRef)[0];
                ((TLInt[]) dQRef)[0] = dQ;
                // dQ is overwritten with the product, as in the blob decrypt; the exponent is no
                // longer needed once M2 exists.
                SBMath.lMult(Tmp, Q, ((TLInt[]) dQRef));
                dQ = ((TLInt[]) dQRef)[0];
                ((TLInt[]) decRef)[0] = Dec;
                SBMath.lAdd(M2, dQ, ((TLInt[]) decRef));
                Dec = ((TLInt[]) decRef)[0];
                // Unblinding
                ((TLInt[]) tmpRef)[0] = Tmp;
                SBMath.lMult(Dec, VF, ((TLInt[]) tmpRef));
                Tmp = ((TLInt[]) tmpRef)[0];
                ((TLInt[]) decRef)[0] = Dec;
                SBMath.lModEx(Tmp, M, ((TLInt[]) decRef));
                Dec = ((TLInt[]) decRef)[0];
                // Store value
                if ((SigSize & 3) != 0) {
                    // When SigSize is not a multiple of four, the value is exported into a
                    // digit-sized scratch buffer and only its last SigSize bytes are copied to
                    // Signature[0]. Otherwise it goes straight into the caller's holder. Example:
                    // SigSize 129 with a 132-byte export copies bytes 3..131.
                    ModLen = (Dec.Length << 2);
                    byte[][] fullBufRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(fullBufRef, 0);
                    ((byte[][]) fullBufRef)[0] = Buf;
                    SBUtils.setLength(fullBufRef, (((int) ModLen)));
                    Buf = ((byte[][]) fullBufRef)[0];
                    byte[][] outBufRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(outBufRef, 0);
                    ((byte[][]) outBufRef)[0] = Buf;
                    int[] outSizeRef = new int[1];
                    outSizeRef[0] = ModLen;
                    SBUtils.lIntToPointer(Dec, ((byte[][]) outBufRef), ((int[]) outSizeRef));
                    Buf = ((byte[][]) outBufRef)[0];
                    ModLen = ((int[]) outSizeRef)[0];
                    SignatureSize[0] = SigSize;
                    SBUtils.sbMove(Buf, ModLen - SignatureSize[0], Signature[0], 0, SignatureSize[0]);

                    byte[][] clearBufRef = new byte[1][];
                    
                    system.fpc_initialize_array_dynarr(clearBufRef,0);
                    ((byte[][]) clearBufRef)[0] = Buf;
                    // The scratch buffer is emptied after its bytes have been copied into the
                    // signature.
                    SBUtils.setLength(clearBufRef, 0);
                    Buf = ((byte[][]) clearBufRef)[0];
                } else {
                    byte[][] sigRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(sigRef, 0);
                    ((byte[][]) sigRef)[0] = Signature[0];
                    int[] sigSizeRef = new int[1];
                    sigSizeRef[0] = (SignatureSize[0]);
                    SBUtils.lIntToPointer(Dec, ((byte[][]) sigRef), ((int[]) sigSizeRef));
                    Signature[0] = ((byte[][]) sigRef)[0];
                    SignatureSize[0] = (((int[]) sigSizeRef)[0]);
                }
            } finally {
                Object[] tagRef = new Object[1];
                tagRef[0] = Tag;
                SBUtils.freeAndNil(tagRef);
                Tag = (TElASN1ConstrainedTag) tagRef[0];
            }
        } finally {
            ((TLInt[]) mRef)[0] = M;
            SBMath.lDestroy(((TLInt[]) mRef));
        
            M = ((TLInt[]) mRef)[0];
            ((TLInt[]) dRef)[0] = D;
            SBMath.lDestroy(((TLInt[]) dRef));
            D = ((TLInt[]) dRef)[0];
            ((TLInt[]) pRef)[0] = P;
            SBMath.lDestroy(((TLInt[]) pRef));
            P = ((TLInt[]) pRef)[0];
            ((TLInt[]) qRef)[0] = Q;
            SBMath.lDestroy(((TLInt[]) qRef));
            Q = ((TLInt[]) qRef)[0];
            ((TLInt[]) dPRef)[0] = dP;
            SBMath.lDestroy(((TLInt[]) dPRef));
            dP = ((TLInt[]) dPRef)[0];
            ((TLInt[]) dQRef)[0] = dQ;
            SBMath.lDestroy(((TLInt[]) dQRef));
            dQ = ((TLInt[]) dQRef)[0];
            ((TLInt[]) qInvRef)[0] = qInv;
            SBMath.lDestroy(((TLInt[]) qInvRef));
            qInv = ((TLInt[]) qInvRef)[0];
            ((TLInt[]) m1Ref)[0] = M1;
            SBMath.lDestroy(((TLInt[]) m1Ref));
            M1 = ((TLInt[]) m1Ref)[0];
            ((TLInt[]) m2Ref)[0] = M2;
            SBMath.lDestroy(((TLInt[]) m2Ref));
            M2 = ((TLInt[]) m2Ref)[0];
            ((TLInt[]) encRef)[0] = Enc;
            SBMath.lDestroy(((TLInt[]) encRef));
            Enc = ((TLInt[]) encRef)[0];
            ((TLInt[]) decRef)[0] = Dec;
            SBMath.lDestroy(((TLInt[]) decRef));
            Dec = ((TLInt[]) decRef)[0];
            ((TLInt[]) tmpRef)[0] = Tmp;
            SBMath.lDestroy(((TLInt[]) tmpRef));
            Tmp = ((TLInt[]) tmpRef)[0];
            ((TLInt[]) viRef)[0] = VI;
            SBMath.lDestroy(((TLInt[]) viRef));
        
            VI = ((TLInt[]) viRef)[0];
            ((TLInt[]) vfRef)[0] = VF;
            SBMath.lDestroy(((TLInt[]) vfRef));
            VF = ((TLInt[]) vfRef)[0];
        }
        // Reached only after the signature has been stored; the assignment makes the returned
        // value true.
        return result = true;
    }
    // --- from SBRSA.8.java

  public static final boolean isValidKey(byte[] Blob){
    // Checks a nine-INTEGER key blob. Both primes must pass lIsPrime, their product must equal the
    // modulus, and D * E mod ((P - 1) * (Q - 1)) must be 1. The blob is decoded twice: first with
    // empty arrays and zero sizes only to learn the lengths, then into arrays of exactly those
    // lengths.
    boolean result;
    byte[] M;
    byte[] E;
    byte[] D;
    byte[] P;
    byte[] Q;
    byte[] E1;
    byte[] E2;
    byte[] U;
    int MSize;
    int ESize;
    int DSize;
    int PSize;
    int QSize;
    int E1Size;
    int E2Size;
    int USize;
    byte[][] tmp_0;
    int[] tmp_1;
    byte[][] tmp_2;
    int[] tmp_3;
    byte[][] tmp_4;
    int[] tmp_5;
    byte[][] tmp_6;
    int[] tmp_7;
    byte[][] tmp_8;
    int[] tmp_9;
    byte[][] tmp_10;
    int[] tmp_11;
    byte[][] tmp_12;
    int[] tmp_13;
    byte[][] tmp_14;
    int[] tmp_15;
    byte[][] tmp_16;
    byte[][] tmp_18;
    byte[][] tmp_20;
    byte[][] tmp_22;
    byte[][] tmp_24;
    byte[][] tmp_26;
    byte[][] tmp_28;
    byte[][] tmp_30;
    byte[][] tmp_32;
    int[] tmp_33;
    byte[][] tmp_34;
    int[] tmp_35;
    byte[][] tmp_36;
    int[] tmp_37;
    byte[][] tmp_38;
    int[] tmp_39;
    byte[][] tmp_40;
    int[] tmp_41;
    byte[][] tmp_42;
    int[] tmp_43;
    byte[][] tmp_44;
    int[] tmp_45;
    byte[][] tmp_46;
    int[] tmp_47;
    TLInt LD;
    TLInt LE;
    TLInt LP;
    TLInt LQ;
    TLInt LM;
    TLInt LTmp;
    TLInt[] tmp_52;
    TLInt[] tmp_53;
    TLInt[] tmp_54;
    TLInt[] tmp_55;
    TLInt[] tmp_56;
    TLInt[] tmp_57;
    TLInt[] tmp_58;
    TLInt[] tmp_59;
    TLInt[] tmp_60;
    TLInt[] tmp_61;
    TLInt[] tmp_62;
    TLInt[] tmp_63;
    TLInt[] tmp_64;
    TLInt[] tmp_65;
    TLInt[] tmp_66;
    TLInt[] tmp_67;
    result = false;
    M = new byte[0];
    E = new byte[0];
    D = new byte[0];
    P = new byte[0];
    Q = new byte[0];
    E1 = new byte[0];
    E2 = new byte[0];
    U = new byte[0];
    MSize = 0;
    ESize = 0;
    DSize = 0;
    PSize = 0;
    QSize = 0;
    E1Size = 0;
    E2Size = 0;
    USize = 0;
    tmp_0 = new byte[1][];
    tmp_1 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_0, 0);
    tmp_0[0] = M;
    tmp_1[0] = MSize;
    tmp_2 = new byte[1][];
    tmp_3 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_2, 0);
    tmp_2[0] = E;
    tmp_3[0] = ESize;
    tmp_4 = new byte[1][];
    tmp_5 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_4, 0);
    tmp_4[0] = D;
    tmp_5[0] = DSize;
    tmp_6 = new byte[1][];
    tmp_7 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_6, 0);
    tmp_6[0] = P;
    tmp_7[0] = PSize;
    tmp_8 = new byte[1][];
    tmp_9 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_8, 0);
    tmp_8[0] = Q;
    tmp_9[0] = QSize;
    tmp_10 = new byte[1][];
    tmp_11 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_10, 0);
    tmp_10[0] = E1;
    tmp_11[0] = E1Size;
    tmp_12 = new byte[1][];
    tmp_13 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_12, 0);
    tmp_12[0] = E2;
    tmp_13[0] = E2Size;
    tmp_14 = new byte[1][];
    tmp_15 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_14, 0);
    tmp_14[0] = U;
    tmp_15[0] = USize;
    // the first decode yields the component sizes used to size the buffers
    decodePrivateKey(Blob, tmp_0, tmp_1, tmp_2, tmp_3, tmp_4, tmp_5, tmp_6, tmp_7, tmp_8, tmp_9, tmp_10, tmp_11, tmp_12, tmp_13, tmp_14, tmp_15);
    M = tmp_0[0];
    MSize = tmp_1[0];
    E = tmp_2[0];
    ESize = tmp_3[0];
    D = tmp_4[0];
    DSize = tmp_5[0];
    P = tmp_6[0];
    PSize = tmp_7[0];
    Q = tmp_8[0];
    QSize = tmp_9[0];
    E1 = tmp_10[0];
    E1Size = tmp_11[0];
    E2 = tmp_12[0];
    E2Size = tmp_13[0];
    U = tmp_14[0];
    USize = tmp_15[0];
    // The first decode returns false for a normal key but fills in the sizes; a blob it cannot
    // parse leaves them at 0, which this test rejects. The prime exponents and coefficient may be
    // empty.
    if (!((((MSize > 0) && (ESize > 0)) && (DSize > 0)) && (PSize > 0) && (QSize > 0))) {
      result = false;
      return result;
    }
    tmp_16 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_16, 0);
    tmp_16[0] = M;
    // Each array is grown to exactly its reported length so the second decode finds enough room.
    ObnoRix.Base.SBUtils.setLength(tmp_16, MSize);
    M = tmp_16[0];
    tmp_18 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_18, 0);
    tmp_18[0] = E;
    ObnoRix.Base.SBUtils.setLength(tmp_18, ESize);
    E = tmp_18[0];
    tmp_20 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_20, 0);
    tmp_20[0] = D;
    ObnoRix.Base.SBUtils.setLength(tmp_20, DSize);
    D = tmp_20[0];
    tmp_22 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_22, 0);
    tmp_22[0] = P;
    ObnoRix.Base.SBUtils.setLength(tmp_22, PSize);
    P = tmp_22[0];
    tmp_24 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_24, 0);
    tmp_24[0] = Q;
    ObnoRix.Base.SBUtils.setLength(tmp_24, QSize);
    Q = tmp_24[0];
    tmp_26 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_26, 0);
    tmp_26[0] = E1;
    ObnoRix.Base.SBUtils.setLength(tmp_26, E1Size);
    E1 = tmp_26[0];
    tmp_28 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_28, 0);
    tmp_28[0] = E2;
    ObnoRix.Base.SBUtils.setLength(tmp_28, E2Size);
    E2 = tmp_28[0];
    tmp_30 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_30, 0);
    tmp_30[0] = U;
    ObnoRix.Base.SBUtils.setLength(tmp_30, USize);
    U = tmp_30[0];
    tmp_32 = new byte[1][];
    tmp_33 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_32, 0);
    tmp_32[0] = M;
    tmp_33[0] = MSize;
    tmp_34 = new byte[1][];
    tmp_35 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_34, 0);
    tmp_34[0] = E;
    tmp_35[0] = ESize;
    tmp_36 = new byte[1][];
    tmp_37 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_36, 0);
    tmp_36[0] = D;
    tmp_37[0] = DSize;
    tmp_38 = new byte[1][];
    tmp_39 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_38, 0);
    tmp_38[0] = P;
    tmp_39[0] = PSize;
    tmp_40 = new byte[1][];
    tmp_41 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_40, 0);
    tmp_40[0] = Q;
    tmp_41[0] = QSize;
    tmp_42 = new byte[1][];
    tmp_43 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_42, 0);
    tmp_42[0] = E1;
    tmp_43[0] = E1Size;
    tmp_44 = new byte[1][];
    tmp_45 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_44, 0);
    tmp_44[0] = E2;
    tmp_45[0] = E2Size;
    tmp_46 = new byte[1][];
    tmp_47 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_46, 0);
    tmp_46[0] = U;
    tmp_47[0] = USize;
    // The second decode succeeds only when every part fits its array; any failure falls through to
    // return false.
    if (decodePrivateKey(Blob, tmp_32, tmp_33, tmp_34, tmp_35, tmp_36, tmp_37, tmp_38, tmp_39, tmp_40, tmp_41, tmp_42, tmp_43, tmp_44, tmp_45, tmp_46, tmp_47)) {
      M = tmp_32[0];
      MSize = tmp_33[0];
      E = tmp_34[0];
      ESize = tmp_35[0];
      D = tmp_36[0];
      DSize = tmp_37[0];
      P = tmp_38[0];
      PSize = tmp_39[0];
      Q = tmp_40[0];
      QSize = tmp_41[0];
      E1 = tmp_42[0];
      E1Size = tmp_43[0];
      E2 = tmp_44[0];
      E2Size = tmp_45[0];
      U = tmp_46[0];
      USize = tmp_47[0];
      tmp_52 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_52);
      LD = tmp_52[0];
      tmp_53 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_53);
      LE = tmp_53[0];
      tmp_54 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_54);
      LP = tmp_54[0];
      tmp_55 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_55);
      LQ = tmp_55[0];
      tmp_56 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_56);
      LM = tmp_56[0];
      tmp_57 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_57);
      LTmp = tmp_57[0];
      try {
        // The do-while is a one-pass block. A chain of passing tests sets result and breaks out; a
        // failing test falls through to result = false and the second break.
        do {
          tmp_58 = new TLInt[] {LP};
          ObnoRix.Base.SBUtils.pointerToLInt(tmp_58, P);
          LP = tmp_58[0];
          tmp_59 = new TLInt[] {LQ};
          ObnoRix.Base.SBUtils.pointerToLInt(tmp_59, Q);
          LQ = tmp_59[0];
          // Primality is checked before the product is compared with the modulus.
          if (ObnoRix.Base.SBMath.lIsPrime(LP, (TSBMathProgressFunc) new TSBMathProgressFunc(), null, false)) {
            if (ObnoRix.Base.SBMath.lIsPrime(LQ, (TSBMathProgressFunc) new TSBMathProgressFunc(), null, false)) {
              tmp_60 = new TLInt[] {LM};
              ObnoRix.Base.SBUtils.pointerToLInt(tmp_60, M);
              LM = tmp_60[0];
              tmp_61 = new TLInt[] {LTmp};
              ObnoRix.Base.SBMath.lMult(LP, LQ, tmp_61);
              LTmp = tmp_61[0];
              // The modulus must equal P * Q exactly; LM holds the modulus until it is reused for
              // D * E.
              if (ObnoRix.Base.SBMath.lEqual(LTmp, LM)) {
                tmp_62 = new TLInt[] {LD};
                ObnoRix.Base.SBUtils.pointerToLInt(tmp_62, D);
                LD = tmp_62[0];
                tmp_63 = new TLInt[] {LE};
                ObnoRix.Base.SBUtils.pointerToLInt(tmp_63, E);
                LE = tmp_63[0];
                // valid when D * E mod ((P - 1) * (Q - 1)) equals 1
                tmp_64 = new TLInt[] {LP};
                // From here LP and LQ hold P - 1 and Q - 1, LTmp holds their product and LM holds
                // D * E. Example: P = 5, Q = 11, E = 3, D = 27 give LTmp = 40 and LM = 81. Then 81
                // mod 40 = 1, and 1 minus 1 is zero, so lNull reports a valid key.
                ObnoRix.Base.SBMath.lDec(tmp_64);
                LP = tmp_64[0];
                tmp_65 = new TLInt[] {LQ};
                ObnoRix.Base.SBMath.lDec(tmp_65);
                LQ = tmp_65[0];
                tmp_66 = new TLInt[] {LTmp};
                ObnoRix.Base.SBMath.lMult(LP, LQ, tmp_66);
                LTmp = tmp_66[0];
                tmp_67 = new TLInt[] {LM};
                ObnoRix.Base.SBMath.lMult(LD, LE, tmp_67);
                LM = tmp_67[0];
                tmp_64 = new TLInt[] {LP};
                ObnoRix.Base.SBMath.lMod(LM, LTmp, tmp_64);
                LP = tmp_64[0];
                tmp_65 = new TLInt[] {LP};
                ObnoRix.Base.SBMath.lDec(tmp_65);
                LP = tmp_65[0];
                result = ObnoRix.Base.SBMath.lNull(LP);
                break;
              }
            }
          }
          // Reached when either prime fails lIsPrime or the product differs from the modulus.
          result = false;
          break;
        } while (true);
      } finally {
        tmp_52 = new TLInt[] {LD};
        ObnoRix.Base.SBMath.lDestroy(tmp_52);
        LD = tmp_52[0];
        tmp_53 = new TLInt[] {LE};
        ObnoRix.Base.SBMath.lDestroy(tmp_53);
        LE = tmp_53[0];
        tmp_54 = new TLInt[] {LP};
        ObnoRix.Base.SBMath.lDestroy(tmp_54);
        LP = tmp_54[0];
        tmp_55 = new TLInt[] {LQ};
        ObnoRix.Base.SBMath.lDestroy(tmp_55);
        LQ = tmp_55[0];
        tmp_56 = new TLInt[] {LM};
        ObnoRix.Base.SBMath.lDestroy(tmp_56);
        LM = tmp_56[0];
        tmp_57 = new TLInt[] {LTmp};
        ObnoRix.Base.SBMath.lDestroy(tmp_57);
        LTmp = tmp_57[0];
      }
      return result;
    }
    result = false;
    return result;
  }

  /**
   * MGF1-style mask generation. It hashes the Count bytes of InBuffer from StartIndex followed by
   * a four-byte counter starting at 0, appends each digest, and stops once at least Needed bytes
   * exist, then truncates. An unknown HashAlg, reported as digest size -1, or Needed of 0 returns
   * an empty array.
   */
  static final byte[] mgf1(byte[] InBuffer, int StartIndex, int Count, int Needed, int HashAlg){
    byte[] result;
    byte[] HashInput;
    byte[] Hash;
    int OldLen;
    int HLen;
    int I_0;
    TElHashFunction HashFunction;
    byte[][] tmp_0;
    byte[][] tmp_1;
    byte[][] tmp_2;
    int tmp_3;
    byte[][] tmp_4;
    byte[][] tmp_6;
    byte[][] tmp_7;
    byte[][] tmp_9;
    HashInput = new byte[0];
    Hash = new byte[0];
    result = new byte[0];
    tmp_0 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_0, 0);
    tmp_0[0] = result;
    ObnoRix.Base.SBUtils.setLength(tmp_0, 0);
    result = tmp_0[0];
    tmp_1 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_1, 0);
    tmp_1[0] = Hash;
    ObnoRix.Base.SBUtils.setLength(tmp_1, 0);
    Hash = tmp_1[0];
    tmp_3 = TElHashFunction.getDigestSizeBits(TElHashFunction.class, HashAlg, null);
    HLen = tmp_3;
    // -1 marks an algorithm the hash class does not know; the empty result goes back to the
    // caller.
    if (tmp_3 == (-1)) {
      return result;
    }
    if (Needed == 0) {
      return result;
    }
    // The digest size is converted from bits to bytes.
    HLen = HLen>>>3;
    // hash input is the seed followed by a 4-byte counter
    tmp_4 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_4, 0);
    tmp_4[0] = HashInput;
    // HashInput holds the seed in its first Count bytes; the last four bytes are rewritten every
    // round.
    ObnoRix.Base.SBUtils.setLength(tmp_4, Count + 4);
    HashInput = tmp_4[0];
    ObnoRix.Base.SBUtils.sbMove(InBuffer, StartIndex, HashInput, 0, Count);
    I_0 = 0;
    HashFunction = new TElHashFunction(HashAlg, ((TElCustomCryptoProvider) (null)));
    // Example: a 32-byte digest and Needed = 70 take three rounds with counters 0, 1 and 2,
    // building 96 bytes that are cut to 70 at the end.
    while ((result!=null?result.length:0) < Needed) {
      tmp_6 = new byte[1][];
      system.fpc_initialize_array_dynarr(tmp_6, 0);
      tmp_6[0] = HashInput;
      // getBytes32 writes the counter at offset Count, directly after the seed.
      ObnoRix.Base.SBUtils.getBytes32(I_0, tmp_6, Count);
      HashInput = tmp_6[0];
      // reset clears the hash state so each round hashes only the current seed and counter.
      HashFunction.reset();
      HashFunction.update(HashInput, 0, Count + 4);
      Hash = HashFunction.finish();
      if (result!=null) {
        OldLen = result.length;
      } else {
        OldLen = 0;
      }
      tmp_7 = new byte[1][];
      system.fpc_initialize_array_dynarr(tmp_7, 0);
      tmp_7[0] = result;
      ObnoRix.Base.SBUtils.setLength(tmp_7, OldLen + HLen);
      result = tmp_7[0];
      ObnoRix.Base.SBUtils.sbMove(Hash, 0, result, OldLen, HLen);
      I_0 = I_0 + 1;
      tmp_9 = new byte[1][];
      system.fpc_initialize_array_dynarr(tmp_9, 0);
      tmp_9[0] = Hash;
      ObnoRix.Base.SBUtils.releaseArray(tmp_9);
      Hash = tmp_9[0];
    }
    Object[] tmp_10 = new Object[1];
    tmp_10[0] = HashFunction;
    // The hash function is freed after the loop, and the final setLength cuts the result to
    // Needed.
    ObnoRix.Base.SBUtils.freeAndNil(tmp_10);
    HashFunction = (TElHashFunction) tmp_10[0];
    tmp_2 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_2, 0);
    tmp_2[0] = result;
    ObnoRix.Base.SBUtils.setLength(tmp_2, Needed);
    result = tmp_2[0];
    return result;
  }

  /**
   * Computes In^Exponent mod Modulus on sub-ranges of the given arrays and writes the result into
   * OutBuffer at OutStartIndex. When AntiTimingParams supplies a pair, the input is multiplied by
   * VI first and the result by VF after. OutSize must allow ModulusSize bytes; otherwise it is set
   * to ModulusSize and false is returned. encryptOAEP and verifyRSAVP1 pass null parameters, and
   * the raw decryptOAEP passes its own.
   */
  public static final boolean performExponentiation(byte[] Modulus, int ModulusStartIndex, int ModulusSize, byte[] Exponent, int ExponentStartIndex, int ExponentSize, byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, int[] OutSize, TElRSAAntiTimingParams AntiTimingParams){
    boolean result;
    TLInt X;
    TLInt E;
    TLInt N;
    TLInt R;
    TLInt VI;
    TLInt VF;
    TLInt Tmp;
    TLInt[] tmp_0;
    TLInt[] tmp_1;
    TLInt[] tmp_2;
    TLInt[] tmp_3;
    TLInt[] tmp_4;
    TLInt[] tmp_5;
    TLInt[] tmp_6;
    TLInt[] tmp_7;
    TLInt[] tmp_8;
    TLInt[] tmp_9;
    TLInt[] tmp_10;
    TLInt[] tmp_11;
    TLInt[] tmp_12;
    TLInt[] tmp_13;
    TLInt[] tmp_14;
    byte[][] tmp_22;
    int[] tmp_23;
    // Only the capacity is checked; the sub-ranges are trusted as given.
    if (OutSize[0] >= ModulusSize) {
      tmp_0 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_0);
      X = tmp_0[0];
      tmp_1 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_1);
      E = tmp_1[0];
      tmp_2 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_2);
      N = tmp_2[0];
      tmp_3 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_3);
      R = tmp_3[0];
      tmp_4 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_4);
      VI = tmp_4[0];
      tmp_5 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_5);
      VF = tmp_5[0];
      tmp_6 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_6);
      Tmp = tmp_6[0];
      try {
        // One-pass do-while: the body always ends with break, so it runs once while the finally
        // destroys the seven numbers.
        do {
          tmp_7 = new TLInt[] {X};
          ObnoRix.Base.SBUtils.pointerToLInt(tmp_7, InBuffer, InStartIndex, InSize);
          X = tmp_7[0];
          tmp_8 = new TLInt[] {E};
          ObnoRix.Base.SBUtils.pointerToLInt(tmp_8, Exponent, ExponentStartIndex, ExponentSize);
          E = tmp_8[0];
          tmp_9 = new TLInt[] {N};
          ObnoRix.Base.SBUtils.pointerToLInt(tmp_9, Modulus, ModulusStartIndex, ModulusSize);
          N = tmp_9[0];
          // blinding: the input is multiplied by VI and the result by VF
          if (AntiTimingParams != null) {
            AntiTimingParams.getNextBlindingPair(VI, VF);
          }
          tmp_10 = new TLInt[] {Tmp};
          ObnoRix.Base.SBMath.lMult(X, VI, tmp_10);
          Tmp = tmp_10[0];
          tmp_11 = new TLInt[] {X};
          ObnoRix.Base.SBMath.lModEx(Tmp, N, tmp_11);
          X = tmp_11[0];
          tmp_12 = new TLInt[] {R};
          // The exponentiation works on X already multiplied by VI mod N.
          ObnoRix.Base.SBMath.lmModPower(X, E, N, tmp_12, (TSBMathProgressFunc) new TSBMathProgressFunc(), null, false);
          R = tmp_12[0];
          tmp_13 = new TLInt[] {Tmp};
          ObnoRix.Base.SBMath.lMult(R, VF, tmp_13);
          Tmp = tmp_13[0];
          tmp_14 = new TLInt[] {R};
          ObnoRix.Base.SBMath.lModEx(Tmp, N, tmp_14);
          R = tmp_14[0];
          tmp_22 = new byte[1][];
          tmp_23 = new int[1];
          system.fpc_initialize_array_dynarr(tmp_22, 0);
          tmp_22[0] = OutBuffer;
          tmp_23[0] = OutSize[0];
          // The offset overload of the export writes into OutBuffer from OutStartIndex and
          // replaces OutSize with the bytes written. Reassigning the OutBuffer parameter
          // afterwards affects only this method.
          ObnoRix.Base.SBUtils.lIntToPointer(R, tmp_22, OutStartIndex, tmp_23);
          OutBuffer = tmp_22[0];
          OutSize[0] = tmp_23[0];
          result = true;
          break;
        } while (true);
      } finally {
        tmp_0 = new TLInt[] {X};
        ObnoRix.Base.SBMath.lDestroy(tmp_0);
        X = tmp_0[0];
        tmp_1 = new TLInt[] {E};
        ObnoRix.Base.SBMath.lDestroy(tmp_1);
        E = tmp_1[0];
        tmp_2 = new TLInt[] {N};
        ObnoRix.Base.SBMath.lDestroy(tmp_2);
        N = tmp_2[0];
        tmp_3 = new TLInt[] {R};
        ObnoRix.Base.SBMath.lDestroy(tmp_3);
        R = tmp_3[0];
        tmp_4 = new TLInt[] {VI};
        ObnoRix.Base.SBMath.lDestroy(tmp_4);
        VI = tmp_4[0];
        tmp_5 = new TLInt[] {VF};
        ObnoRix.Base.SBMath.lDestroy(tmp_5);
        VF = tmp_5[0];
        tmp_6 = new TLInt[] {Tmp};
        ObnoRix.Base.SBMath.lDestroy(tmp_6);
        Tmp = tmp_6[0];
      }
    } else {
      // The required size reported is ModulusSize as passed, leading zeros included if the range
      // has them.
      OutSize[0] = ModulusSize;
      result = false;
    }
    return result;
  }

    // --- from SBRSA.9.java

    public static final boolean performExponentiation(byte[] Blob, int BlobStartIndex, int BlobSize, byte[] InBuffer,
            int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, int[] OutSize,
            TElRSAAntiTimingParams AntiTimingParams) {
        // Private-key exponentiation with a key blob given as a sub-range. It uses the same
        // blinding, CRT and recombination as the blob decrypt, but the result is returned raw: cut
        // to the modulus content length and copied into OutBuffer at OutStartIndex, with no
        // padding removed. A blob without eight nonempty parts returns false with OutSize
        // unchanged.
        boolean result = false;
        byte[] Buf = new byte[0];
        int MSize = 0;
        int ESize = 0;
        int DSize = 0;
        int PSize = 0;
        int QSize = 0;
        int DPSize = 0;
        int DQSize = 0;
        int IQSize = 0;
        {
            byte[] M = new byte[0];
            byte[] E = new byte[0];
            byte[] D = new byte[0];
            byte[] P = new byte[0];
            byte[] Q = new byte[0];
            byte[] DP = new byte[0];
            byte[] DQ = new byte[0];
            byte[] IQ = new byte[0];

            // decodePrivateKey reads whole arrays, so the sub-range is cloned into its own array
            // before each decode.
            byte[] BlobCopy = SBUtils.cloneArray(Blob, BlobStartIndex, BlobSize);
            byte[][] mRef = {M};
            int[] mSizeRef = {MSize};
            byte[][] eRef = {E};
            int[] eSizeRef = {ESize};
            byte[][] dRef = {D};
            int[] dSizeRef = {DSize};
            byte[][] pRef = {P};
            int[] pSizeRef = {PSize};
            byte[][] qRef = {Q};
            int[] qSizeRef = {QSize};
            byte[][] dpRef = {DP};
            int[] dpSizeRef = {DPSize};
            byte[][] dqRef = {DQ};
            int[] dqSizeRef = {DQSize};
            byte[][] iqRef = {IQ};
            int[] iqSizeRef = {IQSize};
            // first pass only determines the component sizes
            decodePrivateKey(BlobCopy, mRef, mSizeRef, eRef, eSizeRef, dRef, dSizeRef, pRef, pSizeRef,
                    qRef, qSizeRef, dpRef, dpSizeRef, dqRef, dqSizeRef, iqRef, iqSizeRef);
            M = mRef[0];
            MSize = mSizeRef[0];
            E = eRef[0];
            ESize = eSizeRef[0];
            D = dRef[0];
            DSize = dSizeRef[0];
            P = pRef[0];
            PSize = pSizeRef[0];
            Q = qRef[0];
            QSize = qSizeRef[0];
            DP = dpRef[0];
            DPSize = dpSizeRef[0];
            DQ = dqRef[0];
            DQSize = dqSizeRef[0];
            IQ = iqRef[0];
            IQSize = iqSizeRef[0];
            // Every part, the prime exponents and the coefficient included, must have a nonzero
            // length.
            if (MSize > 0 && ESize > 0 && DSize > 0 && PSize > 0 && QSize > 0 && DPSize > 0 && DQSize > 0 && IQSize > 0) {
                {
                    // OutSize below the modulus content length is replaced by that length, and
                    // false is returned.
                    if (OutSize[0] >= MSize) {
                        {

                            mRef[0] = M;
                            SBUtils.setLength(mRef, MSize);
                            M = mRef[0];
                            eRef[0] = E;
                            SBUtils.setLength(eRef, ESize);
                            E = eRef[0];
                            dRef[0] = D;
                            SBUtils.setLength(dRef, DSize);
                            D = dRef[0];
                            pRef[0] = P;
                            SBUtils.setLength(pRef, PSize);
                            P = pRef[0];
                            qRef[0] = Q;
                            SBUtils.setLength(qRef, QSize);
                            Q = qRef[0];
                            dpRef[0] = DP;
                            SBUtils.setLength(dpRef, DPSize);
                            DP = dpRef[0];
                            dqRef[0] = DQ;
                            SBUtils.setLength(dqRef, DQSize);
                            DQ = dqRef[0];
                            iqRef[0] = IQ;
                            SBUtils.setLength(iqRef, IQSize);
                            IQ = iqRef[0];
                            int oSize = 0;

                            // The second decode uses a fresh clone and size holders reset to the
                            // first pass's lengths.
                            BlobCopy = SBUtils.cloneArray(Blob, BlobStartIndex, BlobSize);
                            mSizeRef[0] = MSize;
                            eSizeRef[0] = ESize;
                            dSizeRef[0] = DSize;
                            pSizeRef[0] = PSize;
                            qSizeRef[0] = QSize;
                            dpSizeRef[0] = DPSize;
                            dqSizeRef[0] = DQSize;
                            iqSizeRef[0] = IQSize;
                            boolean decoded = decodePrivateKey(BlobCopy, mRef, mSizeRef, eRef, eSizeRef, dRef, dSizeRef,
                                    pRef, pSizeRef, qRef, qSizeRef, dpRef, dpSizeRef, dqRef, dqSizeRef, iqRef, iqSizeRef);
                            M = mRef[0];
                            MSize = mSizeRef[0];
                            D = dRef[0];
                            DSize = dSizeRef[0];
                            P = pRef[0];
                            PSize = pSizeRef[0];
                            Q = qRef[0];
                            QSize = qSizeRef[0];
                            DP = dpRef[0];
                            DPSize = dpSizeRef[0];
                            DQ = dqRef[0];
                            DQSize = dqSizeRef[0];
                            IQ = iqRef[0];
                            IQSize = iqSizeRef[0];
                            if (!decoded) {
                                result = false;
                            } else {
                                TLInt[] ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LM = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LD = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LP = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LQ = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LDP = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LDQ = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LIQ = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LM1 = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LM2 = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LEnc = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LDec = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LTmp = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt VI = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt VF = ref[0];
                                // ModVal holds a copy of the modulus content, used to size the
                                // output after the numbers are destroyed.
                                byte[] ModVal = null;

                                try {
                                    // Each part is imported over its decoded size only.
                                    ModVal = SBUtils.cloneArray(M, 0, MSize);
                                    ref = new TLInt[]{LM};
                                    SBUtils.pointerToLInt(ref, M, MSize);
                                    LM = ref[0];
                                    ref = new TLInt[]{LD};
                                    SBUtils.pointerToLInt(ref, D, DSize);
                                    LD = ref[0];
                                    ref = new TLInt[]{LP};
                                    SBUtils.pointerToLInt(ref, P, PSize);
                                    LP = ref[0];
                                    ref = new TLInt[]{LQ};
                                    SBUtils.pointerToLInt(ref, Q, QSize);
                                    LQ = ref[0];
                                    ref = new TLInt[]{LDP};
                                    SBUtils.pointerToLInt(ref, DP, DPSize);
                                    LDP = ref[0];
                                    ref = new TLInt[]{LDQ};
                                    SBUtils.pointerToLInt(ref, DQ, DQSize);
                                    LDQ = ref[0];
                                    ref = new TLInt[]{LIQ};
                                    SBUtils.pointerToLInt(ref, IQ, IQSize);
                                    LIQ = ref[0];
                                    ref = new TLInt[]{LEnc};
                                    SBUtils.pointerToLInt(ref, InBuffer, InStartIndex, InSize);
                                    LEnc = ref[0];
                                    if (AntiTimingParams != null) {
                                        AntiTimingParams.getNextBlindingPair(VI, VF);
                                    }

                                    // blind the input: Enc = (Enc * VI) mod M
                                    ref = new TLInt[]{LTmp};
                                    SBMath.lMult(LEnc, VI, ref);
                                    LTmp = ref[0];
                                    ref = new TLInt[]{LEnc};
                                    SBMath.lModEx(LTmp, LM, ref);
                                    LEnc = ref[0];

                                    // M1 = Enc ^ DP Mod P
                                    ref = new TLInt[]{LM1};
                                    // The same CRT halves as in the blob decrypt; LD is imported
                                    // but the computation uses LDP and LDQ.
                                    SBMath.lmModPower(LEnc, LDP, LP, ref, new ObnoRix.Base.TSBMathProgressFunc(), null, false);
                                    LM1 = ref[0];

                                    // M2 = Enc ^ DQ Mod Q
                                    ref = new TLInt[]{LM2};
                                    SBMath.lmModPower(LEnc, LDQ, LQ, ref, new ObnoRix.Base.TSBMathProgressFunc(), null, false);
                                    LM2 = ref[0];

                                    // recombine: Tmp = (M1 - M2) mod P, kept non-negative
                                    if (!SBMath.lGreater(LM1, LM2)) {
                                        ref = new TLInt[]{LDec};
                                        SBMath.lSub(LM2, LM1, ref);
                                        LDec = ref[0];
                                        if (!SBMath.lGreater(LP, LDec)) {
                                            ref = new TLInt[]{LTmp};
                                            SBMath.lModEx(LDec, LP, ref);
                                            LTmp = ref[0];
                                            ref = new TLInt[]{LDec};
                                            SBMath.lSub(LP, LTmp, ref);
                                            LDec = ref[0];
                                            ref = new TLInt[]{LTmp};
                                            SBMath.lCopy(ref, LDec);
                                            LTmp = ref[0];
                                        } else {
                                            ref = new TLInt[]{LTmp};
                                            SBMath.lSub(LP, LDec, ref);
                                            LTmp = ref[0];
                                        }

                                    } else {
                                        ref = new TLInt[]{LTmp};
                                        SBMath.lSub(LM1, LM2, ref);
                                        LTmp = ref[0];
                                    }
                                    // Dec = M2 + ((Tmp * IQ) mod P) * Q, then unblind with VF
                                    ref = new TLInt[]{LDec};
                                    SBMath.lMult(LTmp, LIQ, ref);
                                    LDec = ref[0];
                                    ref = new TLInt[]{LTmp};
                                    SBMath.lModEx(LDec, LP, ref);
                                    LTmp = ref[0];
                                    ref = new TLInt[]{LDQ};
                                    SBMath.lMult(LTmp, LQ, ref);
                                    LDQ = ref[0];
                                    ref = new TLInt[]{LDec};
                                    SBMath.lAdd(LM2, LDQ, ref);
                                    LDec = ref[0];
                                    ref = new TLInt[]{LTmp};
                                    SBMath.lMult(LDec, VF, ref);
                                    LTmp = ref[0];
                                    ref = new TLInt[]{LDec};
                                    SBMath.lModEx(LTmp, LM, ref);
                                    LDec = ref[0];
                                    oSize = LDec.Length << 2;
                                    byte[][] bufRef = new byte[][]{Buf};
                                    SBUtils.setLength(bufRef, oSize);
                                    Buf = bufRef[0];

                                    bufRef = new byte[][]{Buf};
                                    int[] sizeRef = new int[]{oSize};
                                    SBUtils.lIntToPointer(LDec, bufRef, sizeRef);
                                    Buf = bufRef[0];
                                    oSize = sizeRef[0];
                                } finally {
                                    SBMath.lDestroy(new TLInt[]{LM});
                                    SBMath.lDestroy(new TLInt[]{LD});
                                    SBMath.lDestroy(new TLInt[]{LP});
                                    SBMath.lDestroy(new TLInt[]{LQ});
                                    SBMath.lDestroy(new TLInt[]{LDP});
                                    SBMath.lDestroy(new TLInt[]{LDQ});
                                    SBMath.lDestroy(new TLInt[]{LIQ});
                                    SBMath.lDestroy(new TLInt[]{LM1});
                                    SBMath.lDestroy(new TLInt[]{LM2});
                                    SBMath.lDestroy(new TLInt[]{LEnc});
                                    SBMath.lDestroy(new TLInt[]{LDec});
                                    SBMath.lDestroy(new TLInt[]{LTmp});
                                    SBMath.lDestroy(new TLInt[]{VI});
                                    SBMath.lDestroy(new TLInt[]{VF});
                                }
                                byte[][] bufRef = new byte[][]{Buf};
                                SBUtils.setLength(bufRef, oSize);
                                Buf = bufRef[0];
                                int PublicModulusSize = (ModVal != null ? ModVal.length : 0);
                                // An export longer than the modulus keeps its last bytes.
                                if (PublicModulusSize < oSize) {
                                    SBUtils.sbMove(Buf, oSize - PublicModulusSize, Buf, 0, PublicModulusSize);
                                    bufRef = new byte[][]{Buf};
                                    SBUtils.setLength(bufRef, PublicModulusSize);
                                    Buf = bufRef[0];
                                }
                                // OutSize becomes the smaller of the buffer and modulus lengths,
                                // so a shorter export is copied at its own length.
                                OutSize[0] = (int) SBUtils.min((long) (Buf != null ? Buf.length : 0), (long) PublicModulusSize);
                                SBUtils.sbMove(Buf, 0, OutBuffer, OutStartIndex, OutSize[0]);
                                result = true;
                            }
                        }
                    } else {
                        OutSize[0] = MSize;
                    }
                }
            }
        }
        return result;
    }
    // --- from SBRSA.10.java
/**
 * Implements RSA public key cryptography operations
 */

	// RSAES-OAEP encryption: the data block (label hash, zero padding, 0x01, message) and a random seed
	// are masked with MGF1 and raised to the public exponent.
	public static final boolean encryptOAEP(byte[] InBuffer, int InStartIndex, int InSize, byte[] PublicModulus, int PublicModulusStartIndex, int PublicModulusSize, byte[] PublicExponent, int PublicExponentStartIndex, int PublicExponentSize, byte[] Salt, int SaltStartIndex, int SaltSize, int HashAlg, byte[] OutBuffer, int OutStartIndex, int[] OutSize) {
		// Steps: the digest size comes from HashAlg, with -1 rejected. The modulus is stripped of
		// leading zero bytes to length k, input is limited to k - 2*hLen - 2 bytes, and OutSize is
		// raised to k if short. The Salt bytes are hashed, and that digest opens the data block.
		// The encoded k-byte block is exponentiated with no blinding.
		byte PS[] = new byte[0];
		byte DataBlock[] = new byte[0];
		byte Seed[] = new byte[0];
		byte DataMask[] = new byte[0];
		byte SeedMask[] = new byte[0];
		byte EncSource[] = new byte[0];
		byte[][] ref;
		int i;
		boolean result = false;

		// getDigestSizeBits returns bits, and the shift below turns them into bytes.
		int hLen = SBUtils.getDigestSizeBits(HashAlg);
		if (hLen == -1)
			return result;

		int ptr;
		{
			SBUtils.setLength(new byte[][]{  DataMask  }, 0);

			SBUtils.setLength(new byte[][]{  SeedMask  }, 0);

			hLen >>>= 3;

			// skip leading zero bytes of the modulus
			ptr = PublicModulusStartIndex;
			// ptr ends at the first nonzero modulus byte, and PublicModulusSize at the stripped
			// length k.
			while (PublicModulusSize > 0 && PublicModulus[ptr]== 0) {
				ptr++;
				PublicModulusSize--;
			}

			// Example: k = 256 and a 32-byte digest allow up to 256 - 64 - 2 = 190 input bytes. A
			// longer input returns false with OutSize untouched.
			if (PublicModulusSize - (hLen << 1) - 2 < InSize)
				return result;

			// OutSize is compared with the stripped k.
			if (OutSize[0] < PublicModulusSize) {
				OutSize[0] = PublicModulusSize;
				return result;
			}

			// The hash of Salt is computed once and stays the same across seed attempts.
			TElHashFunction HashFunction = new TElHashFunction(HashAlg, (TElCustomCryptoProvider) null);
			HashFunction.update(Salt, SaltStartIndex, SaltSize);

			byte []hash = HashFunction.finish();
			Object[] hashFunctionRef = {  HashFunction  };
			SBUtils.freeAndNil(hashFunctionRef);
			HashFunction = (TElHashFunction) hashFunctionRef[0];

			// i is the count of zero padding bytes. With k = 256, hLen = 32 and 10 input bytes it
			// is 180, and the data block is 32 + 180 + 1 + 10 = 223 bytes, which is k - hLen - 1.
			i = PublicModulusSize - InSize - (hLen << 1) - 2;
			ref = new byte[][]{  PS  };
			SBUtils.setLength(ref, i);
			PS = ref[0];

			SBUtils.zeroMemory(PS, 0, i);

			ref = new byte[][]{  DataBlock  };
			SBUtils.setLength(ref, hLen + i + InSize + 1);
			DataBlock = ref[0];

			SBUtils.sbMove(hash, 0, DataBlock, 0, hLen);
			SBUtils.sbMove(PS, 0, DataBlock, hLen, i);
			// The single 0x01 byte separates the zero padding from the message.
			DataBlock[hLen + i] = 1;
			SBUtils.sbMove(InBuffer, InStartIndex, DataBlock, hLen + i + 1, InSize);

			ref = new byte[][]{  Seed  };
			SBUtils.setLength(ref, hLen);
			Seed = ref[0];

			// repeat with a new seed until the masked seed does not start with a zero byte
			do {
				// Each attempt draws a fresh random seed of hLen bytes.
				SBRandom.sbRndGenerate(Seed, 0, hLen);
				// The data mask is k - hLen - 1 bytes, exactly the data block length.
				DataMask = mgf1(Seed, 0, hLen, PublicModulusSize - hLen - 1, HashAlg);

				for (i = 0; i <= (DataBlock == null ? 0 : DataBlock.length) - 1; i++) {
					DataBlock[i] = (byte)(((DataMask[i]& 0xff) ^ (DataBlock[i]& 0xff))& 0xff);
				}

				// The seed mask is derived from the masked data block, so it changes with every
				// seed.
				SeedMask = mgf1(DataBlock, 0, DataBlock == null ? 0 : DataBlock.length, hLen, HashAlg);

				for (i = 0; i <= (Seed == null ? 0 : Seed.length) - 1; i++) {
					Seed[i] = (byte)(((SeedMask[i]& 0xff) ^ (Seed[i]& 0xff))& 0xff);
				}

				// The loop repeats until the masked seed's first byte is nonzero, each attempt
				// starting from a new random seed.
				if (Seed[0] == 0) {
					// undo the data block masking before the next attempt
					for (i = 0; i <= (DataBlock == null ? 0 : DataBlock.length) - 1; i++) {
						DataBlock[i] = (byte)(((DataMask[i]& 0xff) ^ (DataBlock[i]& 0xff))& 0xff);
					}
				}
			} while (!(Seed[0]!= 0));

			ref = new byte[][]{  EncSource  };
			SBUtils.setLength(ref, PublicModulusSize);
			EncSource = ref[0];
			
			// The encoded message is 00, masked seed, masked data block: 1 + hLen + (k - hLen - 1)
			// = k bytes.
			EncSource[0] = 0;
			SBUtils.sbMove(Seed, 0, EncSource, 1, hLen);
			SBUtils.sbMove(DataBlock, 0, EncSource, 1 + hLen, DataBlock == null ? 0 : DataBlock.length);

			// ptr and the stripped size pass the modulus without its leading zeros. The
			// exponentiation's result and OutSize become this method's.
			result = performExponentiation(PublicModulus, ptr, PublicModulusSize, PublicExponent, PublicExponentStartIndex, PublicExponentSize, EncSource, 0, (EncSource == null ? 0 : EncSource.length), OutBuffer, OutStartIndex, OutSize, null);
			
		}

		return result;
	}

	
	/**
	 * Reverses encryptOAEP with a raw private exponent. It exponentiates the input, blinded when
	 * AntiTimingParams is given, and drops one leading zero. It unmasks the seed with MGF1 of the
	 * masked data block and the data block with MGF1 of the seed. The block must then start with
	 * the hash of Salt and hold zero bytes followed by 0x01 before the message. On success OutSize
	 * becomes the message length.
	 */
	public static final boolean decryptOAEP(byte[] InBuffer, int InStartIndex, int InSize, byte[] PublicModulus, int PublicModulusStartIndex, int PublicModulusSize, byte[] PrivateExponent, int PrivateExponentStartIndex, int PrivateExponentSize, byte[] Salt, int SaltStartIndex, int SaltSize, int HashAlg, byte[] OutBuffer, int OutStartIndex, int[] OutSize, TElRSAAntiTimingParams AntiTimingParams) {
		byte DecBuffer[] = new byte[0];
		byte Seed[] = new byte[0];
		byte DataBlock[] = new byte[0];
		byte DataMask[] = new byte[0];
		byte SeedMask[] = new byte[0];
		byte MsgHash[] = new byte[0];
		byte[][] ref;
		int DecSize;
		int ptr;
		int Size;
		int i;
		boolean result = false;

		int hLen = SBUtils.getDigestSizeBits(HashAlg);
		if (hLen == -1)
			return result;

		{
			hLen >>>= 3;

			// The capacity check runs before the modulus is stripped, so a modulus array with a
			// leading zero asks for one more byte.
			if (PublicModulusSize - (hLen << 1) - 2 > OutSize[0]) {
				result = false;
				OutSize[0] = PublicModulusSize - (hLen << 1) - 2;

				return result;
			}

			SBUtils.setLength(new byte[][]{  DataMask  }, 0);

			SBUtils.setLength(new byte[][]{  SeedMask  }, 0);

			ptr = PublicModulusStartIndex;
			while (PublicModulusSize > 0 && PublicModulus[ptr]== 0) {
				ptr++;
				PublicModulusSize--;
			}

			PublicModulusStartIndex = ptr;
			ptr = InStartIndex;
			// Leading zero bytes of the ciphertext are skipped too; a stripped input longer than
			// the stripped modulus is rejected.
			while (InSize > 0 && InBuffer[ptr]== 0) {
				ptr++;
				InSize--;
			}

			InStartIndex = ptr;

			if (PublicModulusSize < InSize)
				return result;

			// The stripped modulus must at least hold two digests and two fixed bytes.
			if ((hLen << 1)+ 2 > PublicModulusSize)
				return result;

			// modulus size rounded up to a multiple of 4
			DecSize = ( PublicModulusSize - 1) >>> 2 ;
			DecSize = ( DecSize + 1) << 2 ;

			ref = new byte[][]{  DecBuffer  };
			SBUtils.setLength(ref, DecSize);
			DecBuffer = ref[0];

			int[] decSizeRef = {  DecSize  };
			// DecSize becomes the count of bytes written into DecBuffer.
			performExponentiation(PublicModulus, PublicModulusStartIndex, PublicModulusSize, PrivateExponent, PrivateExponentStartIndex, PrivateExponentSize, InBuffer, InStartIndex, InSize, DecBuffer, 0, decSizeRef, AntiTimingParams);
			DecSize = decSizeRef[0];

			ptr = 0;
			// At most one leading zero byte is skipped.
			if (DecSize > 0 && DecBuffer[ptr]== 0) {
				ptr++;
				DecSize--;
			}

			// The remaining bytes must fit in k - 1, the length of the masked seed plus the masked
			// data block.
			if (PublicModulusSize -1 < DecSize)
				return result;

			TElHashFunction HashFunction = new TElHashFunction(HashAlg, (TElCustomCryptoProvider) null);
			HashFunction.update(Salt, SaltStartIndex, SaltSize);
			byte []hash = HashFunction.finish();
			Object[] hashFunctionRef = {  HashFunction  };
			SBUtils.freeAndNil(hashFunctionRef);
			HashFunction = (TElHashFunction) hashFunctionRef[0];

			ref = new byte[][]{  Seed  };
			SBUtils.setLength(ref, hLen);
			Seed = ref[0];
			
			// The seed is the hLen bytes after that point, and the data block is the next k - hLen
			// - 1 bytes.
			SBUtils.sbMove(DecBuffer, ptr, Seed, 0, hLen);
			
			ptr = ptr + hLen;
			ref = new byte[][]{  DataBlock  };
			SBUtils.setLength(ref, PublicModulusSize - hLen - 1);
			DataBlock = ref[0];

			SBUtils.sbMove(DecBuffer, ptr, DataBlock, 0, DataBlock == null ? 0 : DataBlock.length);

			// Unmasking runs in reverse order of encryption: the seed first, with MGF1 of the
			// masked data block, then the data block with MGF1 of the recovered seed.
			SeedMask = mgf1(DataBlock, 0, DataBlock == null ? 0 : DataBlock.length, hLen, HashAlg);

			for (i = 0; i <= (hLen - 1); i++) {
				Seed[i] = (byte)(((SeedMask[i]& 0xff) ^ (Seed[i]& 0xff))& 0xff);
			}

			DataMask = mgf1(Seed, 0, hLen, DataBlock == null ? 0 : DataBlock.length, HashAlg);

			for (i = 0; i <= (DataBlock == null ? 0 : DataBlock.length) - 1; i++) {
				DataBlock[i] = (byte)(((DataMask[i]& 0xff) ^ (DataBlock[i]& 0xff))& 0xff);
			}

			ref = new byte[][]{  MsgHash  };
			SBUtils.setLength(ref, hLen);
			MsgHash = ref[0];
			
			SBUtils.sbMove(DataBlock, 0, MsgHash, 0, hLen);

			// The first hLen bytes of the unmasked block must equal the hash of Salt.
			if (!SBUtils.compareMem(MsgHash, 0, hash, 0, hLen))
				return result;

			// skip the zero padding up to the 0x01 separator
			Size = (DataBlock == null ? 0 : DataBlock.length) - hLen;
			ptr = hLen;
			// Zero padding is skipped, and the message starts after the first 0x01. Example: k =
			// 256 and hLen = 32 give a 223-byte block with the hash at 0..31 and 180 zero bytes;
			// the 0x01 is at 212 and the 10 message bytes start at 213.
			while (Size > 0 && (DataBlock[ptr]& 0xff)== 0) {
				Size--;
				ptr++;
			}

			// If no 0x01 follows the zeros, or nothing is left at all, the method returns false.
			if (Size == 0 || ((DataBlock[ptr]& 0xff)!= 1))
				return result;

			Size--;
			ptr++;

			// OutSize becomes the message length. OutBuffer needs room from OutStartIndex, as
			// covered by the earlier capacity check.
			OutSize[0] = Size;
			SBUtils.sbMove(DataBlock, ptr, OutBuffer, OutStartIndex, OutSize[0]);
			result = true;
		}

	return result;
	}

	
	/**
	 * Blob variant. The modulus and exponents are decoded from Blob's sub-range only to size the
	 * output and strip leading zeros, while the exponentiation itself is the blob-based CRT
	 * performExponentiation over the same sub-range. The remaining checks match the raw
	 * decryptOAEP, and here OutBuffer[0] receives the message.
	 */
	public static final boolean decryptOAEP(byte[] InBuffer, int InStartIndex, int InSize, byte[] Blob, int BlobStartIndex, int BlobSize, byte[] Salt, int SaltStartIndex, int SaltSize, int HashAlg, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElRSAAntiTimingParams AntiTimingParams) {
		byte DecBuffer[] = new byte[0];
		byte Seed[] = new byte[0];
		byte DataBlock[] = new byte[0];
		byte DataMask[] = new byte[0];
		byte SeedMask[] = new byte[0];
		byte MsgHash[] = new byte[0];
		byte[][] ref;
		int DecSize;
		int ptr;
		int Size;
		int i;
		boolean result = false;

		int PublicModulusSize;
		int PublicExponentSize;
		int PrivateExponentSize;

		int hLen = SBUtils.getDigestSizeBits(HashAlg);
		if (hLen == -1)
			return result;

		{
			byte PublicModulus[] = new byte[0];
			byte E[] = new byte[0];
			byte D[] = new byte[0];

			SBUtils.setLength(new byte[][]{  DataMask  }, 0);

			SBUtils.setLength(new byte[][]{  SeedMask  }, 0);

			hLen >>>= 3;

			PublicModulusSize = 0;
			PublicExponentSize = 0;
			PrivateExponentSize = 0;
			
			// first call only determines the component sizes
			byte []blobCopy = SBUtils.cloneArray(Blob, BlobStartIndex, BlobSize);
			byte[][] modulusRef = {  PublicModulus  };
			int[] modulusSizeRef = {  PublicModulusSize  };
			byte[][] eRef = {  E  };
			int[] eSizeRef = {  PublicExponentSize  };
			byte[][] dRef = {  D  };
			int[] dSizeRef = {  PrivateExponentSize  };
			// Called with zero sizes, decodePrivateKey returns false but reports the three
			// lengths.
			decodePrivateKey(blobCopy, modulusRef, modulusSizeRef, eRef, eSizeRef, dRef, dSizeRef);
			PublicModulus = modulusRef[0];
			PublicModulusSize = modulusSizeRef[0];
			E = eRef[0];
			PublicExponentSize = eSizeRef[0];
			D = dRef[0];
			PrivateExponentSize = dSizeRef[0];

			// A blob it cannot parse leaves the sizes at 0, so this test returns false.
			if (PublicModulusSize <= 0 || PublicExponentSize <= 0 || PrivateExponentSize <= 0) {
				return result;
			}

			// The capacity check uses the modulus content length before leading zeros are
			// stripped.
			if (PublicModulusSize - (hLen << 1) - 2 > OutSize[0]) {
				result = false;
				OutSize[0] = PublicModulusSize - (hLen << 1) - 2;

				return result;
			}

			ref = new byte[][]{  PublicModulus  };
			SBUtils.setLength(ref, PublicModulusSize);
			PublicModulus = ref[0];
			ref = new byte[][]{  E  };
			SBUtils.setLength(ref, PublicExponentSize);
			E = ref[0];
			ref = new byte[][]{  D  };
			SBUtils.setLength(ref, PrivateExponentSize);
			D = ref[0];

			blobCopy = SBUtils.cloneArray(Blob, BlobStartIndex, BlobSize);
			modulusRef = new byte[][]{  PublicModulus  };
			modulusSizeRef = new int[]{  PublicModulusSize  };
			// Second pass into arrays of the reported lengths; only the modulus and its size are
			// read back from it.
			decodePrivateKey(blobCopy, modulusRef, modulusSizeRef, new byte[][]{  E  }, new int[]{  PublicExponentSize  }, new byte[][]{  D  }, new int[]{  PrivateExponentSize  });
			PublicModulus = modulusRef[0];
			PublicModulusSize = modulusSizeRef[0];

			ptr = 0;
			// Strips leading zeros from the decoded modulus to get k.
			while (PublicModulusSize > 0 && PublicModulus[ptr]== 0) {
				ptr++;
				PublicModulusSize--;
			}

			if ((hLen << 1)+ 2 > PublicModulusSize)
				return result;

			// modulus size rounded up to a multiple of 4, plus one byte
			DecSize = ( PublicModulusSize - 1) >>> 2 ;
			DecSize = ( DecSize + 1) << 2;
			// The extra byte makes k = 256 ask for a 257-byte buffer.
			DecSize = DecSize + 1;

			ref = new byte[][]{  DecBuffer  };
			SBUtils.setLength(ref, DecSize);
			DecBuffer = ref[0];

			int[] decSizeRef = {  DecSize  };
			// The whole blob sub-range goes to the CRT exponentiation, which decodes it again;
			// DecSize becomes the number of bytes it wrote.
			performExponentiation(Blob, BlobStartIndex, BlobSize, InBuffer, InStartIndex, InSize, DecBuffer, 0, decSizeRef, AntiTimingParams);
			DecSize = decSizeRef[0];

			ptr = 0;
			if (DecSize > 0 && DecBuffer[ptr]== 0) {
				ptr++;
				DecSize--;
			}

			// As in the raw variant, after one leading zero is dropped, the rest must fit in k - 1
			// bytes.
			if (PublicModulusSize -1 < DecSize)
				return result;

			TElHashFunction HashFunction = new TElHashFunction(HashAlg, (TElCustomCryptoProvider) null);
			HashFunction.update(Salt, SaltStartIndex, SaltSize);
			byte []hash = HashFunction.finish();
			Object[] hashFunctionRef = {  HashFunction  };
			SBUtils.freeAndNil(hashFunctionRef);
			HashFunction = (TElHashFunction) hashFunctionRef[0];

			ref = new byte[][]{  Seed  };
			SBUtils.setLength(ref, hLen);
			Seed = ref[0];
			SBUtils.sbMove(DecBuffer, ptr, Seed, 0, hLen);
			ptr = ptr + hLen;

			ref = new byte[][]{  DataBlock  };
			SBUtils.setLength(ref, PublicModulusSize - hLen - 1);
			DataBlock = ref[0];
			SBUtils.sbMove(DecBuffer, ptr, DataBlock, 0, DataBlock == null ? 0 : DataBlock.length);

			SeedMask = mgf1(DataBlock, 0, DataBlock == null ? 0 : DataBlock.length, hLen, HashAlg);

			for (i = 0; i <= (hLen - 1); i++) {
				Seed[i] = (byte)(((SeedMask[i]& 0xff) ^ (Seed[i]& 0xff))& 0xff);
			}

			DataMask = mgf1(Seed, 0, hLen, DataBlock == null ? 0 : DataBlock.length, HashAlg);

			for (i = 0; i <= (DataBlock == null ? 0 : DataBlock.length) - 1; i++) {
				DataBlock[i] = (byte)(((DataMask[i]& 0xff) ^ (DataBlock[i]& 0xff))& 0xff);
			}

			ref = new byte[][]{  MsgHash  };
			SBUtils.setLength(ref, hLen);
			MsgHash = ref[0];
			SBUtils.sbMove(DataBlock, 0, MsgHash, 0, hLen);

			if (!SBUtils.compareMem(MsgHash, 0, hash, 0, hLen))
				return result;

			// skip the zero padding up to the 0x01 separator
			Size = (DataBlock == null ? 0 : DataBlock.length) - hLen;
			ptr = hLen;
			while (Size > 0 && (DataBlock[ptr]& 0xff)== 0) {
				Size--;
				ptr++;
			}

			if (Size == 0 || ((DataBlock[ptr]& 0xff)!= 1))
				return result;

			Size--;
			ptr++;

			OutSize[0] = Size;
			// The message goes into OutBuffer[0] at OutStartIndex.
			SBUtils.sbMove(DataBlock, ptr, OutBuffer[0], OutStartIndex, OutSize[0]);
			result = true;
		}

	return result;
	}

    // --- from SBRSA.11.java
// RSA signature helpers: RSASP1, RSAVP1, PSS encoding and PSS signing with either
// explicit key parts or an encoded key blob.
// Declared in another part of the class:
//   static final byte[] mgf1(byte[] InBuffer, int StartIndex, int Count, int Needed, int HashAlg)
	static final boolean signRSASP1(byte[] EMessage, int EMessageSize,
									byte[] N, int NSize,
									byte[] E, int ESize,
									byte[] D, int DSize,
									byte[][] Signature, int SignatureStart,
									int[] SignatureSize,
									TElRSAAntiTimingParams AntiTimingParams)
	{
		// Raw RSA signing primitive: s = m^D mod N on the encoded message, blinded when
		// AntiTimingParams is given. SSize, the modulus length in bytes derived from its bit
		// count, is both the capacity required and the exact output length. A message that is not
		// below N returns false with SignatureSize unchanged.
		int SSize = 0;
		byte[] S = new byte[0];
		boolean result = false;
TLInt[] lnRef=new TLInt[1];
		SBMath.lCreate(lnRef);
		TLInt LN = lnRef[0];
TLInt[] lnRef1 = {LN};
		SBUtils.pointerToLInt(lnRef1, N,NSize);
		LN = lnRef1[0]; // import n
		// Example: a 2047-bit or 2048-bit modulus gives (bits + 7) >>> 3 = 256; a 2049-bit one
		// gives 257.
		SSize = (SBMath.lBitCount(LN) + 7) >>> 3;
		// If SignatureSize is too small it is replaced by SSize and false is returned.
		if (SignatureSize[0] >= SSize) 
		{
TLInt[] dRef = new TLInt[1];
			SBMath.lCreate(dRef);
			TLInt LD = dRef[0];
TLInt[] mRef = new TLInt[1];
			SBMath.lCreate(mRef);
			TLInt LM = mRef[0];
TLInt[] sRef = new TLInt[1];
			SBMath.lCreate(sRef);
			TLInt LS = sRef[0];
TLInt[] viRef = new TLInt[1];
			SBMath.lCreate(viRef);
			TLInt LVI = viRef[0];
TLInt[] vfRef = new TLInt[1];
			SBMath.lCreate(vfRef);
			TLInt LVF = vfRef[0];
TLInt[] tmpRef = new TLInt[1];
			SBMath.lCreate(tmpRef);
			TLInt LTmp = tmpRef[0];
			try 
			{
TLInt[] mRef1 = {LM};
				SBUtils.pointerToLInt(mRef1, EMessage,EMessageSize);
				LM = mRef1[0]; // import m
				// The message representative must be smaller than the modulus; otherwise no
				// signature is made.
				if (SBMath.lGreater(LN, LM)) 
				{
TLInt[] dRef1 = {LD};
					SBUtils.pointerToLInt(dRef1, D,DSize); // import d
					LD = dRef1[0];
					
					if (AntiTimingParams != null) 
					{
						// If given, the pair is filled here; LM is multiplied by LVI mod N before
						// the power and the result by LVF mod N after it.
						AntiTimingParams.getNextBlindingPair(LVI, LVF);
					}
					// compute s = ((m*vi) mod n)^d mod n
					
TLInt[] tmpRef1 = {LTmp};
					SBMath.lMult(LM, LVI, tmpRef1);
					LTmp = tmpRef1[0];
TLInt[] mRef2 = {LM};
					SBMath.lModEx(LTmp, LN, mRef2);
					LM = mRef2[0];
TLInt[] sRef1 = {LS};
					// The power is taken on the blinded message.
					SBMath.lmModPower(LM, LD, LN, sRef1, new TSBMathProgressFunc(), null, false);
					LS = sRef1[0];
					
					// compute vf*s mod n
TLInt[] tmpRef2 = {LTmp};
					SBMath.lMult(LS, LVF, tmpRef2);
					LTmp = tmpRef2[0];
TLInt[] sRef2 = {LS};
					SBMath.lModEx(LTmp, LN, sRef2);
					LS = sRef2[0];
					
byte[][] sigRef={S};
					SBUtils.setLength(sigRef, LS.Length << 2);
					S = sigRef[0]; // adjust buffer length to fit the signature
					// sOffset starts as the export buffer length, and lIntToPointer replaces it
					// with the count of bytes written.
					int sOffset = (S != null) ? S.length : 0;

					// export the result to buffer
byte[][] sRef3 = {S};
int[] sOffsetRef = {sOffset};
SBUtils.lIntToPointer(LS, sRef3, sOffsetRef);
					S = sRef3[0];
					
// Copies the last SSize bytes of the export into Signature[0] at SignatureStart.
SBUtils.sbMove(S, sOffsetRef[0] - SSize, Signature[0], SignatureStart, SSize); // copy result
					SignatureSize[0] = SSize;
					result = true;
				}
			}
			finally 
			{
// LN is destroyed here on the signing path, and in the else branch on the size-report path, once
// on each.
TLInt[] lnFreeRef = {LN};
				SBMath.lDestroy(lnFreeRef);
				TLInt lnFreed = lnFreeRef[0];
TLInt[] dFreeRef = {LD};
				SBMath.lDestroy(dFreeRef);
				TLInt dFreed = dFreeRef[0];
TLInt[] mFreeRef = {LM};
				SBMath.lDestroy(mFreeRef);
				TLInt mFreed = mFreeRef[0];
TLInt[] sFreeRef = {LS};
				SBMath.lDestroy(sFreeRef);
				TLInt sFreed = sFreeRef[0];
TLInt[] viFreeRef = {LVI};
				SBMath.lDestroy(viFreeRef);
				TLInt viFreed = viFreeRef[0];
TLInt[] vfFreeRef = {LVF};
				SBMath.lDestroy(vfFreeRef);
				TLInt vfFreed = vfFreeRef[0];
TLInt[] tmpFreeRef = {LTmp};
				SBMath.lDestroy(tmpFreeRef);
				TLInt tmpFreed = tmpFreeRef[0];
			}
		}
		else 
		{
			// The required size reported is SSize.
			SignatureSize[0] = SSize;
TLInt[] lnFreeRef = {LN};
			SBMath.lDestroy(lnFreeRef);
			TLInt lnFreed = lnFreeRef[0];
		}
		return result;
	}

	/**
	 * Public-key primitive for verification. It computes Signature^PublicExponent mod
	 * PublicModulus into EMessage[0] at EMessageStart through performExponentiation, without
	 * blinding. EMessageSize must be at least PublicModulusSize; otherwise it is set to that and
	 * false is returned.
	 */
	static final boolean verifyRSAVP1(byte[] Signature, int SignatureStart, int SignatureSize,
									  byte[] PublicModulus, int PublicModulusStart, int PublicModulusSize,
									  byte[] PublicExponent, int PublicExponentStart, int PublicExponentSize,
									  byte[][] EMessage, int EMessageStart, int[] EMessageSize)
	{
		boolean result = false;

		// This pre-check mirrors the one inside performExponentiation, so the size reported is the
		// same either way.
		if (EMessageSize[0] >= PublicModulusSize) 
		{
			result = performExponentiation(PublicModulus, PublicModulusStart, PublicModulusSize, PublicExponent, 
				PublicExponentStart, PublicExponentSize, Signature, SignatureStart, SignatureSize, 
				EMessage[0], EMessageStart, EMessageSize, null);
		}
		else 
		{
			EMessageSize[0] = PublicModulusSize;
		}
		return result;
	}


	/**
	 * Builds the PSS encoded message for the given hash into EMessage[0]. M' is 8 zero bytes, the
	 * hash and the salt, and H = Hash(M'). DB is zero bytes, 0x01 and the salt, masked with
	 * MGF1(H), with the top 8*emLen - mBits bits cleared. The output is maskedDB, then H, then
	 * 0xBC, where emLen is mBits / 8 rounded up.
	 */
	static final boolean encodePSS(byte[] HashValue, int HashValueStart, int HashValueLen, int HashAlgorithm, 
								   int SaltLen, int mBits, byte[][] EMessage, int EMessageStart, int[] EMessageLen)
	{
		byte[] MTemp = new byte[0];
		byte[] DB = new byte[0];
		byte[] DBMask = new byte[0];
		int hLen = 0;
		byte[] Salt = new byte[0];
		boolean result = false;
		// An unsupported hash algorithm returns false before any size is reported.
		if (!TElHashFunction.isAlgorithmSupported(TElHashFunction.class, HashAlgorithm, null)) 
		{
			return result;
		}
byte[][] saltRef={Salt};
		SBUtils.setLength(saltRef, SaltLen);
		Salt = saltRef[0];
		// The salt is random and drawn before the size checks, so every successful call encodes a
		// different salt.
		if (SaltLen > 0)  SBRandom.sbRndGenerate(Salt, SaltLen);
		// Example: mBits = 2047 gives emLen = 256.
		int emLen = (mBits + 7) >>> 3;
		// check that HashValueLen + SaltLen + 2 <= emLen
		if (EMessageLen[0] >= emLen) 
		{
			// Example: emLen 256 allows hash and salt together up to 254 bytes. A failure here
			// returns false without changing EMessageLen.
			if ((HashValueLen + SaltLen + 2) <= emLen) 
			{
				// M' = (8 x 0x00) || mHash || Salt
byte[][] mTempRef={MTemp};
				// M' is 8 + SaltLen + HashValueLen bytes.
				SBUtils.setLength(mTempRef, 8 + SaltLen + HashValueLen);
				MTemp = mTempRef[0];
system.fillchar(MTemp, 8, (byte)(0));
				SBUtils.sbMove(HashValue, HashValueStart, MTemp, 8, HashValueLen);
				if (SaltLen > 0) 
				{
					SBUtils.sbMove(Salt, 0, MTemp, HashValueLen + 8, SaltLen);
				}
				// H = Hash(M')
				hLen = TElHashFunction.getDigestSizeBits(TElHashFunction.class, HashAlgorithm, null) >>> 3;
					// The hash function is freed in finally even if hashing throws.
					TElHashFunction HashFunction = new TElHashFunction(HashAlgorithm, (TElCustomCryptoProvider)null);
byte[] H;
				try 
				{
					HashFunction.update(MTemp, 0, (MTemp != null) ? MTemp.length : 0);
					H = HashFunction.finish();
				}
				finally 
				{
Object[] hashRef={HashFunction};
					SBUtils.freeAndNil(hashRef);
TElHashFunction usedHash = (TElHashFunction)hashRef[0];
				}
				// DB = PS || 0x01 || Salt, where PS is padding with 0x00
byte[][] dbRef={DB};
				// DB and the mask are both emLen - hLen - 1 bytes, with the 0x01 at emLen -
				// SaltLen - hLen - 2. Example: emLen 256, hLen 32 and SaltLen 32 put the 0x01 at
				// 190 and the salt at 191..222, filling the 223-byte DB.
				SBUtils.setLength(dbRef, emLen - hLen - 1);
				DB = dbRef[0];
byte[][] dbMaskRef={DBMask};
				SBUtils.setLength(dbMaskRef, emLen - hLen - 1);
				DBMask = dbMaskRef[0];
system.fillchar(DB, emLen - SaltLen - hLen - 2, (byte)(0x00));
				DB[emLen - SaltLen - hLen - 2] = 0x01;
				SBUtils.sbMove(Salt, 0, DB, emLen - SaltLen - hLen - 1, SaltLen);
				// DBMask = MGF(H, emLen - hLen - 1)
				DBMask = mgf1(H,0,(H != null) ? H.length : 0, emLen - hLen - 1, HashAlgorithm);
				// maskedDB = DB xor DBMask
				for (int i = 0, stop_i = emLen - hLen - 2; i <= stop_i; i++) 
				{
					DB[i] = (byte)((int)(DBMask[i] & 0xff) ^ (int)(DB[i] & 0xff));
				}
				// clear the leftmost (8 * emLen - mBits) bits of DB
				for (int i = 1, stop_i = (emLen << 3) - mBits; i <= stop_i; i++) 
				{
					// Round i clears bit 8 - i of the first byte, so one round clears 0x80. With
					// emLen 256 and mBits 2047 the count 8*256 - 2047 is 1.
					DB[0] = (byte)((int)(DB[0] & 0xff) & ~(1 << (8 - i)));
					
				}
				// EMessage[0] must already hold emLen bytes. The layout is maskedDB at 0, H after
				// it and 0xBC last.
				SBUtils.sbMove(DB, 0, EMessage[0], 0, emLen - hLen - 1);
				SBUtils.sbMove(H, 0, EMessage[0], emLen - hLen - 1, hLen);
				// 0xBC is the fixed trailer byte that verifyPSS checks.
				EMessage[0][emLen-1]=(byte) 0xBC;
				result = true;
			}
		}
		else 
		{
			EMessageLen[0] = emLen;
		}
		
		return result;
	}


	/**
	 * Signs a hash with PSS using raw key parts given as sub-ranges. The modulus bit count minus
	 * one is the encoded-message bit length; encodePSS builds the message and signRSASP1 performs
	 * the private operation. When SignatureSize is below the encoded length it is replaced by that
	 * length and false is returned. A zero modulus sets SignatureSize to 0.
	 */
	public static final boolean signPSS(byte[] HashValue, int HashValueStart, int HashValueSize, int HashAlgorithm,
										int SaltSize, byte[] PublicModulus, int PublicModulusStart, int PublicModulusSize, 
										byte[] PublicExponent, int PublicExponentStart, int PublicExponentSize, 
										byte[] PrivateExponent, int PrivateExponentStart, int PrivateExponentSize, 
										byte[][] Signature, int SignatureStart, int[] SignatureSize, 
										TElRSAAntiTimingParams AntiTimingParams)
	{
		byte[] EMessage = new byte[0];
		byte[] N = new byte[0];
		byte[] E = new byte[0];
		byte[] D = new byte[0];
		boolean result = false;
TLInt[] lnRef=new TLInt[1];
		SBMath.lCreate(lnRef);
		TLInt LN = lnRef[0];
		int EMessageLen = 0;
byte[][] nRef={N};
		SBUtils.setLength(nRef, PublicModulusSize);
		N = nRef[0];
		// The modulus range is copied into N so later calls can read it from offset 0.
		SBUtils.sbMove(PublicModulus, PublicModulusStart, N, 0, PublicModulusSize);
TLInt[] lnRef1 = {LN};
		SBUtils.pointerToLInt(lnRef1, N,PublicModulusSize); // import n
		LN = lnRef1[0];
		// The bit count comes from a temporary TLInt that is destroyed immediately.
		int mBits = SBMath.lBitCount(LN);
TLInt[] lnRef2 = {LN};
			SBMath.lDestroy(lnRef2);
			TLInt lnFreed = lnRef2[0];
		if (mBits != 0) 
		{
			// PSS encodes into the modulus bits minus one. Example: a 2048-bit modulus gives mBits
			// 2047 and a 256-byte message. A 1025-bit modulus gives mBits 1024 and 128 bytes,
			// while signRSASP1 then needs 129 bytes of signature space and reports that size if it
			// is short.
			mBits--;
			// encoded message length in bytes
			EMessageLen = (mBits + 7) >>> 3;
			// the signature buffer must hold the encoded message
			if (EMessageLen > 0 && EMessageLen <= SignatureSize[0]) 
			{
byte[][] emRef={EMessage};
				SBUtils.setLength(emRef, EMessageLen);
					byte[] emBuf = emRef[0];
byte[][] emBufRef = {emBuf};
int[] emLenRef = {EMessageLen};
					// encodePSS writes into emBuf at offset 0; the size it receives equals the
					// length it needs, so only a hash or salt too large for it can make it fail.
					boolean encoded = encodePSS(HashValue, HashValueStart, HashValueSize, HashAlgorithm,
						SaltSize, mBits, emBufRef, 0, emLenRef);
					byte[] emEncoded = emBufRef[0];
					int emEncodedLen = emLenRef[0];
					// sign the encoded message
					if (encoded) {
byte[][] eRef={E};
					SBUtils.setLength(eRef, PublicExponentSize);
					E = eRef[0];
						SBUtils.sbMove(PublicExponent, PublicExponentStart, E, 0, PublicExponentSize);
byte[][] dRef={D};
						SBUtils.setLength(dRef, PrivateExponentSize);
						D = dRef[0];
						SBUtils.sbMove(PrivateExponent, PrivateExponentStart, D, 0, PrivateExponentSize);
byte[][] sigRef = {Signature[0]};
						int[] sigSizeRef = {SignatureSize[0]};
						// The encoded message is passed with the length encodePSS left. The
						// signature holder and size are copied back whatever signRSASP1 returns.
						result = signRSASP1(emEncoded, emEncodedLen, N, PublicModulusSize, E, PublicExponentSize, 
							D, PrivateExponentSize, sigRef, SignatureStart, sigSizeRef, AntiTimingParams);
						Signature[0] = sigRef[0];
						SignatureSize[0] = sigSizeRef[0];
					}
				
			}
			else 
			{
				// The required length is reported only when it is positive.
				if (EMessageLen > 0) 
				{
					SignatureSize[0] = EMessageLen;
				}
			}
		}
		else 
		{
			// A modulus with no set bits leaves nothing to sign.
			SignatureSize[0] = 0;
		}
		return result;
	}

	/**
	 * Blob form of signPSS. decodePrivateKey first reports the sizes of n, e and d, the arrays are
	 * sized to them, and a second decode fills them. The raw overload then signs with all three
	 * starting at offset 0. A blob that does not decode leaves the result false and SignatureSize
	 * untouched.
	 */
	public static final boolean signPSS(byte[] HashValue, int HashValueStart, int HashValueSize, int HashAlgorithm,
										int SaltSize, byte[] KeyBlob, int KeyBlobStart, int KeyBlobSize, 
										byte[][] Signature, int SignatureStart, int[] SignatureSize, 
										TElRSAAntiTimingParams AntiTimingParams)
	{
		boolean result = false;
		byte[] N = new byte[0];
		byte[] E = new byte[0];
		byte[] D = new byte[0];
		int NSize = 0;
		int ESize = 0;
		int DSize = 0;
		{
			int nLen = 0;
			int eLen = 0;
			int dLen = 0;
byte[][] nRef={N};
byte[][] eRef={E};
byte[][] dRef={D};
int[] nSizeRef={nLen};
int[] eSizeRef={eLen};
int[] dSizeRef={dLen};
			// With empty arrays and zero sizes this call returns false but reports the three
			// lengths; a blob it cannot parse leaves them at 0.
			decodePrivateKey(KeyBlob, nRef, nSizeRef, eRef, eSizeRef, dRef, dSizeRef); // get key parts size
N=nRef[0];
nLen=nSizeRef[0];
E=eRef[0];
eLen=eSizeRef[0];
D=dRef[0];
dLen=dSizeRef[0];
			NSize = nLen;
			ESize = eLen;
			DSize = dLen;

			// All three parts must have a nonzero length before the second decode is attempted.
			if (NSize > 0 && ESize > 0 && DSize > 0) 
			{
byte[][] nBuf={N};
				SBUtils.setLength(nBuf, NSize);
				N = nBuf[0];
byte[][] eBuf={E};
				SBUtils.setLength(eBuf, ESize);
				E = eBuf[0];
byte[][] dBuf={D};
				SBUtils.setLength(dBuf, DSize);
				D = dBuf[0];
				nLen = NSize;
				eLen = ESize;
				dLen = DSize;
byte[][] nRef2={N};
byte[][] eRef2={E};
byte[][] dRef2={D};
int[] nSizeRef2={nLen};
int[] eSizeRef2={eLen};
int[] dSizeRef2={dLen};
					// The second decode fills arrays of exactly the reported lengths.
					boolean keyDecoded = decodePrivateKey(KeyBlob, nRef2, nSizeRef2, eRef2, eSizeRef2, dRef2, dSizeRef2); // get key parts
N=nRef2[0];
nLen=nSizeRef2[0];
E=eRef2[0];
eLen=eSizeRef2[0];
D=dRef2[0];
dLen=dSizeRef2[0];
					if (keyDecoded) 
					{
						NSize = nLen;
						ESize = eLen;
						DSize = dLen;
byte[][] sigRef={Signature[0]};
							int[] sigSizeRef={SignatureSize[0]};
							// The raw overload receives the decoded arrays at offset 0 with their
							// decoded sizes.
							result = signPSS(HashValue, HashValueStart, HashValueSize, HashAlgorithm, SaltSize, 
								N, 0, NSize, E, 0, ESize, D, 0, DSize, sigRef, SignatureStart, 
								sigSizeRef, AntiTimingParams);
Signature[0]=sigRef[0];
SignatureSize[0]=sigSizeRef[0];
					}
			}
		}
		return result;
	}


    // --- from SBRSA.12.java

	public static final boolean verifyPSS(byte[] HashValue, int HashValueStart, int HashValueSize, int HashAlgorithm,
		                                  int SaltSize, byte[] PublicModulus, int PublicModulusStart, int PublicModulusSize, byte[] PublicExponent, int PublicExponentStart, int PublicExponentSize, byte[] Signature, int SignatureStart, int SignatureSize)
	{
		// Verifies a PSS signature with raw public key parts. It recovers the encoded message with
		// verifyRSAVP1, checks the 0xBC trailer and unmasks DB with MGF1(H). It requires zero
		// padding and a 0x01 before a salt of exactly SaltSize bytes, then compares H with the
		// hash of 8 zero bytes, HashValue and that salt. Every failed check returns false.
		boolean Result = false;
		byte[] EMessage = new byte[0];
		byte[] DB = new byte[0];
		byte[] DBMask = new byte[0];
		byte[] H = new byte[0];
		byte[] Salt = new byte[0];
		byte[] TmpMessage = new byte[0];
		byte[] MHash = new byte[0];
		int EBits = 0;
		int EMSize = 0;
		int I = 0;
		int HLen = 0;
		TElHashFunction HashFunction = null;
		TLInt N = null;
		if (TElHashFunction.isAlgorithmSupported(TElHashFunction.class, HashAlgorithm, null))
		{
			HLen = TElHashFunction.getDigestSizeBits(TElHashFunction.class, HashAlgorithm, null) >>> 3;
			// HashValueSize must equal the algorithm's digest length.
			if (HashValueSize == HLen)
			{
				byte[][] DBMaskRef = {DBMask};
				SBUtils.setLength(DBMaskRef, 0);
				DBMask = DBMaskRef[0];
				TLInt[] NRef = new TLInt[1];
				SBMath.lCreate(NRef);
				SBUtils.pointerToLInt(NRef, PublicModulus, PublicModulusStart, PublicModulusSize);
				N = NRef[0];
				// The modulus bit count comes from a temporary TLInt, destroyed on the next line.
				EBits = SBMath.lBitCount(N);
				SBMath.lDestroy(NRef);
				N = NRef[0];
				if (EBits != 0)
				{
					// EBits becomes the modulus bits minus one, the same bit length the signer
					// encodes into.
					EBits--;
					// The recovery buffer is PublicModulusSize bytes, and EMSize becomes the byte
					// count that verifyRSAVP1 reports.
					EMSize = PublicModulusSize;
					byte[][] EMessageRef = {EMessage};
					SBUtils.setLength(EMessageRef, EMSize);
					EMessage = EMessageRef[0];
					int[] EMSizeRef = {EMSize};
					boolean Verified = verifyRSAVP1(Signature, SignatureStart, SignatureSize, PublicModulus, PublicModulusStart, PublicModulusSize, PublicExponent, PublicExponentStart, PublicExponentSize, EMessageRef, 0, EMSizeRef);
					EMessage = EMessageRef[0];
					EMSize = EMSizeRef[0];
					// Rejects the signature unless recovery succeeded, the message can hold the
					// hash, the salt and two fixed bytes, and it ends in 0xBC.
					if (Verified && HLen + SaltSize + 2 <= EMSize && (EMessage[EMSize-1] & 0xFF) == 0xBC)
					{
						byte[][] DBRef = {DB};
						SBUtils.setLength(DBRef, EMSize - HLen - 1);
						DB = DBRef[0];
						byte[][] HRef = {H};
						SBUtils.setLength(HRef, HLen);
						H = HRef[0];
						SBUtils.sbMove(EMessage, 0, DB, 0, EMSize - HLen - 1);
						SBUtils.sbMove(EMessage, EMSize - HLen - 1, H, 0, HLen);
						// DB is everything before H, and its mask is MGF1 of H over the same
						// length.
						DBMask = mgf1(H, 0, HLen, EMSize - HLen - 1, HashAlgorithm);
						// The leftmost 8*emLen - emBits bits of the masked DB must be zero
						for (I = 1;I <= (EMSize << 3) - EBits;I++)
						{
							if ((1 << (8 - I) & (DB[0] & 0xFF)) != 0)
							{
								return Result;
							}
						}
						for (I = 0;I <= EMSize - HLen - 2;I++)
						{
							// XOR with the mask restores the unmasked DB.
							DB[I] = (byte)((DBMask[I] & 0xFF) ^ DB[I]);
						}
						// Clear the same leftmost bits in the unmasked DB
						for (I = 1;I <= (EMSize << 3) - EBits;I++)
						{
							// Clearing those bits again removes any set bit the mask left there,
							// so the zero test below covers only padding.
							DB[0] = (byte)(~(1 << (8 - I)) & (DB[0] & 0xFF));
						}
						// Padding before the 0x01 separator must be zero bytes
						for (I = 0;I <= EMSize - HLen - SaltSize - 3;I++)
						{
							// Any nonzero byte before the separator fails verification.
							if ((DB[I] & 0xFF) != 0)
							{
								return Result;
							}
						}
						// The separator index is EMSize - HLen - SaltSize - 2, so the salt must be
						// exactly SaltSize bytes. Example: EMSize 256, HLen 32 and SaltSize 32 put
						// the 0x01 at 190.
						if ((DB[EMSize - HLen - SaltSize - 2] & 0xFF) == 1)
						{
							byte[][] SaltRef = {Salt};
							SBUtils.setLength(SaltRef, SaltSize);
							Salt = SaltRef[0];
							byte[][] TmpMessageRef = {TmpMessage};
							SBUtils.setLength(TmpMessageRef, HLen + 8 + SaltSize);
							TmpMessage = TmpMessageRef[0];
							// The salt is read from the last SaltSize bytes of DB.
							SBUtils.sbMove(DB, EMSize - HLen - SaltSize - 1, Salt, 0, SaltSize);
							// M' = 8 zero bytes || mHash || salt
							system.fillchar(TmpMessage, 8, (byte)0);
							SBUtils.sbMove(HashValue, HashValueStart, TmpMessage, 8, HLen);
							if (SaltSize > 0)
							{
								SBUtils.sbMove(Salt, 0, TmpMessage, 8 + HLen, SaltSize);
							}
							HashFunction = new TElHashFunction(HashAlgorithm, (TElCustomCryptoProvider) null);
							try
							{
								// M' is 8 + HLen + SaltSize bytes long.
								HashFunction.update(TmpMessage, 0, 8 + SaltSize + HLen);
								MHash = HashFunction.finish();
							}
							finally
							{
								Object[] HashFunctionRef = {HashFunction};
								SBUtils.freeAndNil(HashFunctionRef);
								HashFunction = (TElHashFunction) HashFunctionRef[0];
							}
							// The signature holds only when H equals the recomputed hash.
							if (SBUtils.compareMem(H, 0, MHash, 0, HLen))
							{
								Result = true;
							}
						}
					}
				}
			}
		}
		return Result;
	}

	/**
	 * Reads an RSA public key. Without InnerValuesOnly the buffer must be a SEQUENCE of an
	 * algorithm SEQUENCE, whose first element is the rsaEncryption OID, and a BIT STRING wrapping
	 * a SEQUENCE of two INTEGERs; with it, the buffer is that inner SEQUENCE alone. Too small a
	 * size holder makes both receive the real lengths and returns false. AlgID is set as soon as
	 * the OID matches.
	 */
	public static final boolean decodePublicKey(byte[] Buffer, byte[][/*RefArr*/] PublicModulus, int[] PublicModulusSize,
				byte[][/*RefArr*/] PublicExponent, int[] PublicExponentSize, byte[][/*RefArr*/] AlgID, boolean InnerValuesOnly)
	{
		boolean Result = false;
		int RealMSize = 0;
		int RealESize = 0;
		TElASN1ConstrainedTag Tag = null;
		TElASN1ConstrainedTag InnerTag = null;
		TElASN1ConstrainedTag CTag = null;
		byte[] Buf = new byte[0];
		if (!InnerValuesOnly)
		{
			Tag = TElASN1ConstrainedTag.createInstance();
			try
			{
				// The full form is loaded with an explicit offset and length, and a null Buffer
				// counts as length 0.
				if (Tag.loadFromBuffer(Buffer, 0, (Buffer == null) ? 0 : (Buffer.length)) && Tag.getCount() == 1 && Tag.getField(0).checkType((byte) 48, true))
				{
					CTag = (TElASN1ConstrainedTag)Tag.getField(0);
					// checkType receives the tag number and true only for the SEQUENCEs: 48 is
					// SEQUENCE, 3 BIT STRING, 6 OBJECT IDENTIFIER and 2 INTEGER. The OID must
					// match SB_OID_RSAENCRYPTION; nothing after it in the algorithm SEQUENCE is
					// examined.
					if (CTag.getCount() == 2 && CTag.getField(0).checkType((byte) 48, true) && CTag.getField(1).checkType((byte) 3, false) && ((TElASN1ConstrainedTag)CTag.getField(0)).getField(0).checkType((byte) 6, false) && SBUtils.compareContent(((TElASN1SimpleTag)((TElASN1ConstrainedTag)CTag.getField(0)).getField(0)).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION)))
					{
						// AlgID is filled before the key is parsed, so it is set even when a later
						// check fails.
						AlgID[0] = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)CTag.getField(0)).getField(0)).getContent();
						// Skip the unused-bits byte of the BIT STRING
						Buf = ((TElASN1SimpleTag)CTag.getField(1)).getContent();
						Buf = SBStrUtils.copy(Buf, 1, ((Buf == null) ? 0 : (Buf.length)) - 1);
						InnerTag = TElASN1ConstrainedTag.createInstance();
						try
						{
							// The BIT STRING payload must itself be one SEQUENCE of two primitive
							// INTEGERs.
							if (InnerTag.loadFromBuffer(Buf) && InnerTag.getCount() == 1 && InnerTag.getField(0).checkType((byte) 48, true))
							{
								CTag = (TElASN1ConstrainedTag)InnerTag.getField(0);
								if (CTag.getCount() == 2 && CTag.getField(0).checkType((byte) 2, false) && CTag.getField(1).checkType((byte) 2, false))
								{
									RealMSize = (((TElASN1SimpleTag)CTag.getField(0)).getContent() == null) ? 0 : (((TElASN1SimpleTag)CTag.getField(0)).getContent().length);
									RealESize = (((TElASN1SimpleTag)CTag.getField(1)).getContent() == null) ? 0 : (((TElASN1SimpleTag)CTag.getField(1)).getContent().length);
									// The content lengths include any DER sign byte. The copies go
									// into the caller's existing arrays.
									if (PublicModulusSize[0] < RealMSize || PublicExponentSize[0] < RealESize)
									{
										PublicModulusSize[0] = RealMSize;
										PublicExponentSize[0] = RealESize;
									}
									else
									{
										Buf = ((TElASN1SimpleTag)CTag.getField(0)).getContent();
										PublicModulusSize[0] = Buf == null ? 0 : Buf.length;
										SBUtils.sbMove(Buf, 0, PublicModulus[0], 0, PublicModulusSize[0]);
										Buf = ((TElASN1SimpleTag)CTag.getField(1)).getContent();
										PublicExponentSize[0] = Buf == null ? 0 : Buf.length;
										SBUtils.sbMove(Buf, 0, PublicExponent[0], 0, PublicExponentSize[0]);
										Result = true;
									}
								}
							}
						}
						finally
						{
							Object[] InnerTagRef = {InnerTag};
							SBUtils.freeAndNil(InnerTagRef);
							InnerTag = (TElASN1ConstrainedTag) InnerTagRef[0];
						}
					}
				}
			}
			finally
			{
				Object[] TagRef = {Tag};
				SBUtils.freeAndNil(TagRef);
				Tag = (TElASN1ConstrainedTag) TagRef[0];
			}
		}
		else
		{
			Tag = TElASN1ConstrainedTag.createInstance();
			try
			{
				// Inner form: the buffer is loaded whole with the one-argument loadFromBuffer.
				if (Tag.loadFromBuffer(Buffer) && Tag.getCount() == 1 && Tag.getField(0).checkType((byte) 48, true))
				{
					CTag = (TElASN1ConstrainedTag)Tag.getField(0);
					if (CTag.getCount() == 2 && CTag.getField(0).checkType((byte) 2, false) && CTag.getField(1).checkType((byte) 2, false))
					{
						RealMSize = (((TElASN1SimpleTag)CTag.getField(0)).getContent() == null) ? 0 : (((TElASN1SimpleTag)CTag.getField(0)).getContent().length);
						RealESize = (((TElASN1SimpleTag)CTag.getField(1)).getContent() == null) ? 0 : (((TElASN1SimpleTag)CTag.getField(1)).getContent().length);
						if (PublicModulusSize[0] < RealMSize || PublicExponentSize[0] < RealESize)
						{
							PublicModulusSize[0] = RealMSize;
							PublicExponentSize[0] = RealESize;
						}
						else
						{
							Buf = ((TElASN1SimpleTag)CTag.getField(0)).getContent();
							PublicModulusSize[0] = Buf == null ? 0 : Buf.length;
							SBUtils.sbMove(Buf, 0, PublicModulus[0], 0, PublicModulusSize[0]);
							Buf = ((TElASN1SimpleTag)CTag.getField(1)).getContent();
							PublicExponentSize[0] = Buf == null ? 0 : Buf.length;
							SBUtils.sbMove(Buf, 0, PublicExponent[0], 0, PublicExponentSize[0]);
							Result = true;
						}
					}
				}
			}
			finally
			{
				Object[] TagRef = {Tag};
				SBUtils.freeAndNil(TagRef);
				Tag = (TElASN1ConstrainedTag) TagRef[0];
			}
		}
		return Result;
	}

	/**
	 * Produces INTEGER content bytes for a non-negative value. A first byte of 128 or more gets a
	 * zero byte in front, so 0x80 0x01 becomes 0x00 0x80 0x01 and 0x7F 0x01 stays as it is. Null
	 * or empty input becomes the single byte 0, and leading zeros already present are kept.
	 */
	static final byte[] formatIntegerValue(byte[] Buffer)
	{
		byte[] Result = new byte[0];
		int Size = (Buffer == null) ? 0 : (Buffer.length);
		if (Size != 0)
		{
			if ((Buffer[0] & 0xFF & 0xFF) < 128)
			{
				byte[][] ResultRef = {Result};
				SBUtils.setLength(ResultRef, Size);
				Result = ResultRef[0];
				SBUtils.sbMove(Buffer, 0, Result, 0, Size);
			}
			else
			{
				// Prepend a zero byte so the value stays positive
				byte[][] ResultRef = {Result};
				SBUtils.setLength(ResultRef, Size + 1);
				Result = ResultRef[0];
				SBUtils.sbMove(Buffer, 0, Result, 1, Size);
				Result[0] = 0x00;
			}
		}
		else
		{
			Result = SBUtils.getByteArrayFromByte((byte)0x00);
		}
		return Result;
	}

	/**
	 * Writes an RSA public key. The full form is a SEQUENCE holding an algorithm SEQUENCE (AlgID
	 * as OBJECT IDENTIFIER, then NULL) and a BIT STRING whose content is a zero unused-bits byte
	 * followed by the DER SEQUENCE of n and e. With InnerValuesOnly only that inner SEQUENCE is
	 * written. Both values pass through formatIntegerValue, and saveToBuffer decides the result.
	 */
	public static final boolean encodePublicKey(byte[] PublicModulus, byte[] PublicExponent, byte[] AlgID, byte[][/*RefArr*/] OutBuffer,
				int[] OutSize, boolean InnerValuesOnly)
	{
		boolean Result = false;
		TElASN1ConstrainedTag Tag = null;
		TElASN1ConstrainedTag InnerTag = null;
		TElASN1SimpleTag SimpleTag = null;
		byte[] Buf = new byte[0];
		if (!InnerValuesOnly)
		{
			Tag = TElASN1ConstrainedTag.createInstance();
			try
			{
				Tag.setTagId((byte) 48);
				// addField(true) appends a constructed field, which is cast to the constrained tag
				// type and becomes the algorithm SEQUENCE.
				InnerTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
				InnerTag.setTagId((byte) 48);
				SimpleTag = (TElASN1SimpleTag)InnerTag.getField(InnerTag.addField(false));
				SimpleTag.setTagId((byte) 6);
				SimpleTag.setContent(AlgID);
				SimpleTag = (TElASN1SimpleTag)InnerTag.getField(InnerTag.addField(false));
				// Tag 5 with empty content is the NULL that follows the OID.
				SimpleTag.setTagId((byte) 5);
				SimpleTag.setContent(SBUtils.emptyArray());
				// InnerTag is reassigned to a standalone SEQUENCE for n and e. The algorithm
				// SEQUENCE it held stays inside Tag, and the inner finally frees only the
				// standalone tag.
				InnerTag = TElASN1ConstrainedTag.createInstance();
				InnerTag.setTagId((byte) 48);
				try
				{
					SimpleTag = (TElASN1SimpleTag)InnerTag.getField(InnerTag.addField(false));
					SimpleTag.setTagId((byte) 2);
					SimpleTag.setContent(formatIntegerValue(PublicModulus));
					SimpleTag = (TElASN1SimpleTag)InnerTag.getField(InnerTag.addField(false));
					SimpleTag.setTagId((byte) 2);
					SimpleTag.setContent(formatIntegerValue(PublicExponent));
					int Buf_size = 0;
					// The first call only reports the needed size
					byte[][] BufRef = {Buf};
					int[] BufSizeRef = {Buf_size};
					InnerTag.saveToBuffer(BufRef, BufSizeRef);
					Buf = BufRef[0];
					Buf_size = BufSizeRef[0];
					// The buffer is sized to the reported length and saved a second time; only
					// this second result counts.
					SBUtils.setLength(BufRef, Buf_size);
					Buf = BufRef[0];
					BufSizeRef[0] = Buf_size;
					boolean Saved = InnerTag.saveToBuffer(BufRef, BufSizeRef);
					Buf = BufRef[0];
					Buf_size = BufSizeRef[0];
					if (!Saved)
					{
						Result = false;
					}
					else
					{
						// The encoding is cut to the length actually saved before the unused-bits
						// byte is put in front.
						SBUtils.setLength(BufRef, Buf_size);
						Buf = BufRef[0];
						// Leading zero byte is the BIT STRING's unused-bits count
						Buf = SBUtils.sbConcatArrays(SBUtils.getByteArrayFromByte((byte)0x00), Buf);
						Result = true;
					}
				}
				finally
				{
					Object[] InnerTagRef = {InnerTag};
					SBUtils.freeAndNil(InnerTagRef);
					InnerTag = (TElASN1ConstrainedTag) InnerTagRef[0];
				}
				if (!Result)
				{
					return Result;
				}
				// The BIT STRING is added after the algorithm SEQUENCE, so the two appear in that
				// order in the output.
				SimpleTag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
				SimpleTag.setTagId((byte) 3);
				SimpleTag.setContent(SBUtils.cloneArray(Buf));
				byte[][] OutBufferRef = {OutBuffer[0]};
				int[] OutSizeRef = {OutSize[0]};
				Result = Tag.saveToBuffer(OutBufferRef, OutSizeRef);
				OutBuffer[0] = OutBufferRef[0];
				OutSize[0] = OutSizeRef[0];
			}
			finally
			{
				Object[] TagRef = {Tag};
				SBUtils.freeAndNil(TagRef);
				Tag = (TElASN1ConstrainedTag) TagRef[0];
			}
		}
		else
		{
			// Inner form: only the SEQUENCE of the two INTEGERs is built and saved, and it is
			// freed in finally.
			InnerTag = TElASN1ConstrainedTag.createInstance();
			InnerTag.setTagId((byte) 48);
			try
			{
				SimpleTag = (TElASN1SimpleTag)InnerTag.getField(InnerTag.addField(false));
				SimpleTag.setTagId((byte) 2);
				SimpleTag.setContent(formatIntegerValue(PublicModulus));
				SimpleTag = (TElASN1SimpleTag)InnerTag.getField(InnerTag.addField(false));
				SimpleTag.setTagId((byte) 2);
				SimpleTag.setContent(formatIntegerValue(PublicExponent));
				byte[][] OutBufferRef = {OutBuffer[0]};
				int[] OutSizeRef = {OutSize[0]};
				Result = InnerTag.saveToBuffer(OutBufferRef, OutSizeRef);
				OutBuffer[0] = OutBufferRef[0];
				OutSize[0] = OutSizeRef[0];
			}
			finally
			{
				Object[] InnerTagRef = {InnerTag};
				SBUtils.freeAndNil(InnerTagRef);
				InnerTag = (TElASN1ConstrainedTag) InnerTagRef[0];
			}
		}
		return Result;
	}

	/**
	 * Rethrows any Throwable without wrapping it. At the call site T is inferred as
	 * RuntimeException, so checked exceptions need no throws clause, and the erased cast leaves
	 * the original object unchanged. The declared RuntimeException return lets callers write throw
	 * rethrow(x); the method itself never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
