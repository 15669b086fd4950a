package ObnoRix.Base;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import org.freepascal.rtl.system;

public final class SBRSA
{
static byte[] generate$$19$ZeroTagContent = new byte[1];

static
{
	system.fpc_tcon_byte_array_from_string("\0", generate$$19$ZeroTagContent, 0, 1);
}

// Validates signature using public modulus, exponent, and hash.
public static final boolean validateSignature(byte[] Hash, byte[] PublicModulus, byte[] PublicExponent, byte[] Signature) 
{		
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
	P = PublicModulus != null ? PublicModulus.length : 0;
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

	result = SBUtils.compareMem(TmpBuf, (TmpBuf != null ? TmpBuf.length : 0) - (Hash != null ? Hash.length : 0), Hash, 0);
	return result;
}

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
	P = PublicModulus != null ? PublicModulus.length : 0;
	if (P < Sz)
	{
		// Adjust the data to fit the public modulus.
		SBUtils.sbMove(TmpBuf, Sz - P, TmpBuf, 0, P);
		SBUtils.setLength(TmpBufRef, P);
		TmpBuf = TmpBufRef[0];
	}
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

	result = SBUtils.cloneArray(TmpBuf, Sz + 1, (TmpBuf != null ? TmpBuf.length : 0) - Sz - 1);
	return result;
}

static final void intExternalGenerateJava(int Bits, byte[][] PublicModulus, byte[][] PublicExponent, 
        byte[][] PrivateExponent, byte[][] P, byte[][] Q, 
        byte[][] DP, byte[][] DQ, byte[][] U) throws NoSuchAlgorithmException {

    KeyPairGenerator KG = KeyPairGenerator.getInstance("RSA");
    KG.initialize(Bits);
    KeyPair KeyPair1 = KG.genKeyPair();
    
    RSAPublicKey Pub = (RSAPublicKey)KeyPair1.getPublic();
    RSAPrivateCrtKey Priv = (RSAPrivateCrtKey)KeyPair1.getPrivate();
    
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
	boolean result = false;
	int Sz = 0;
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

	SBMath.lGenPrime(PRef[0], Bits >>> 6, true, new TSBMathProgressFunc(), null, false);
	SBMath.lGenPrime(QRef[0], Bits >>> 6, true, new TSBMathProgressFunc(), null, false);
	SBMath.lMult(PRef[0], QRef[0], NRef);
	SBMath.lSub(PRef[0], PhiRef[0], PDecRef);
	SBMath.lSub(QRef[0], PhiRef[0], QDecRef);
	SBMath.lMult(PDecRef[0], QDecRef[0], PhiRef);
	SBMath.lInit(PDecRef, "00010001");
	SBMath.lgcd(PDecRef[0], PhiRef[0], PRef, QDecRef);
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
	return true;
}
}
