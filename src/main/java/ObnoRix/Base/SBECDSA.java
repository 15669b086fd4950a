/*
 * Generates ECDSA key pairs, signs hashes and verifies signatures over curve domain parameters
 * that the caller passes as byte buffers: coefficients A and B, base point X/Y, order N, and field
 * P. There are two key-generation routes. generateEx does the scalar multiplication itself with
 * TLInt arithmetic from SBMath and SBECMath. externalGenerateEx passes through intExternalGenerate
 * to intExternalGenerateJava, which builds a java.security ECParameterSpec and asks the platform
 * "EC" KeyPairGenerator for the key. FldType 0x6001 selects a prime field, and 0x6002 selects a
 * binary field in the TLInt-based methods. Single-element arrays act as by-reference outputs. When
 * the caller's capacities in DSize/QxSize/QySize or RSize/SSize are too small, the method writes
 * the needed sizes and returns false, so the caller can retry with larger buffers.
 */
package ObnoRix.Base;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

import org.freepascal.rtl.system;

/**
 * Holds only static methods and constants, so there is no shared state between calls.
 */
public final class SBECDSA
{
  /**
   * Message of the EElECError that signEx throws when the private key D has more bytes than the
   * order N.
   */
  static final String SInvalidECParameter = "Invalid EC parameter";
  /**
   * Message of the EElECError thrown by generateEx, signEx and verifyEx when FldType is neither
   * 0x6001 nor 0x6002.
   */
  static final String SUnsupportedField = "Unsupported field";
  
  /**
   * Converts the domain parameters into JCA objects and generates a key pair with the platform
   * provider. It returns true only if no step throws, and any Throwable becomes false. For this
   * method any FldType other than 0x6001 is handled as a binary field, with no 0x6002 check.
   */
  public static final boolean intExternalGenerateJava(byte[] A, byte[] B, byte[] X, 
    byte[] Y, byte[] N, byte[] P, int CurveID, byte[] CurveOID, int FldType, 
    int Fld, byte[][] D, byte[][] Qx, byte[][] Qy)
  {
    // Outputs are cleared before anything else, so a failure that happens before the key pair
    // exists leaves all three null. Callers of intExternalGenerate detect failure this way.
    D[0] = null;
    Qx[0] = null;
    Qy[0] = null;
    int[] Ks = new int[0];
    boolean result = false;
    ECField Field = null;
    EllipticCurve Curve = null;
    ECPoint Point = null;
    ECParameterSpec Spec = null;
    KeyPairGenerator KG = null;
    KeyPair KeyPair = null;
    ECPublicKey Pub = null;
    ECPrivateKey Priv = null;
    int i = 0;
    try
    {
      // The result is set to true up front and is changed only in the catch, so true means every
      // step below completed.
      result = true;
      if (FldType != 0x6001)
      {
        // binary field: derive the reduction polynomial exponents from P
        int M = 0;
        int K1 = 0;
        int K2 = 0;
        int K3 = 0;
        TLInt[] LPHolder = new TLInt[1];
        SBMath.lCreate(LPHolder);
        TLInt LP = LPHolder[0];
        try
        {
          TLInt[] LPRef = new TLInt[]{LP};
          // LP has to be filled from P before getBinaryFieldK runs, because the degree and the
          // middle exponents are all derived from it.
          SBUtils.pointerToLInt(LPRef, P, 0, P != null ? P.length : 0);
          LP = LPRef[0];
          int[] MRef = new int[]{M};
          int[] K1Ref = new int[]{K1};
          int[] K2Ref = new int[]{K2};
          int[] K3Ref = new int[]{K3};
          SBECMath.getBinaryFieldK(LP, MRef, K1Ref, K2Ref, K3Ref);
          M = MRef[0];
          K1 = K1Ref[0];
          K2 = K2Ref[0];
          K3 = K3Ref[0];
          int[][] KsHolder = new int[1][];
          system.fpc_initialize_array_dynarr(KsHolder, 0);
          KsHolder[0] = Ks;
          SBUtils.setLength(KsHolder, 3);
          Ks = KsHolder[0];
          Ks[0] = K3;
          Ks[1] = K2;
          Ks[2] = K1;
          // Java's ECFieldF2m only accepts 1 or 3 middle exponents in strictly falling order with
          // m > k1 > k2 > k3 > 0, while getBinaryFieldK finds them rising, so a trinomial (k2 and
          // k3 zero) passes only k1 and any other P builds a pentanomial basis from them reversed;
          // a P the constructor still refuses ends in the catch below as false.
          Field = ((K2 == 0) && (K3 == 0)) ? new ECFieldF2m(M, new int[]{K1}) : new ECFieldF2m(M, Ks);
        }
        finally
        {
          // LP is released here whether or not the ECFieldF2m constructor threw.
          TLInt[] LPRef = new TLInt[]{LP};
          SBMath.lDestroy(LPRef);
          LP = LPRef[0];
        }
      }
      else
      {
        // ECFieldFp throws for a non-positive modulus, so the converted bytes must read as a
        // positive BigInteger (BigInteger(byte[]) is big-endian two's complement). Otherwise the
        // catch returns false.
        Field = new ECFieldFp(new BigInteger(SBUtils.byteArrayToJByteArray(
          SBMath.sbbIntToJavaInt(P))));
      }
      // EllipticCurve checks that a and b belong to the field and throws if they don't. That path
      // also ends as false in the catch.
      Curve = new EllipticCurve(Field, new BigInteger(SBUtils.byteArrayToJByteArray(
        SBMath.sbbIntToJavaInt(A))), new BigInteger(SBUtils.byteArrayToJByteArray(
        SBMath.sbbIntToJavaInt(B))));
      Point = new ECPoint(new BigInteger(SBUtils.byteArrayToJByteArray(SBMath.sbbIntToJavaInt(X))), 
        new BigInteger(SBUtils.byteArrayToJByteArray(SBMath.sbbIntToJavaInt(Y))));
      // A non-empty OID takes precedence over CurveID. The index i is used only to choose the
      // cofactor passed to ECParameterSpec.
      if ((CurveOID != null ? CurveOID.length : 0) > 0)
      {
        i = SBECCommon.getCurveByOID(CurveOID);
      }
      else
      {
        i = CurveID;
      }
      // ECParameterSpec throws unless both the order and the cofactor are positive, so a curve
      // index whose cofactor comes back as zero makes the whole call return false.
      Spec = new ECParameterSpec(Curve, Point, new BigInteger(SBUtils.byteArrayToJByteArray(
        SBMath.sbbIntToJavaInt(N))), SBECCommon.cofactorByCurve(i));
      // A provider that rejects explicit, non-named parameters throws from initialize, which
      // surfaces here as false rather than as an exception.
      KG = KeyPairGenerator.getInstance("EC");
      KG.initialize(Spec);
      KeyPair = KG.genKeyPair();
      Pub = (ECPublicKey)KeyPair.getPublic();
      Priv = (ECPrivateKey)KeyPair.getPrivate();
      Pub.getParams();
      // BigInteger.toByteArray gives the minimal two's-complement form. A coordinate whose top bit
      // is set gains a leading zero byte (0x80 becomes {0x00, 0x80}), and a small value comes back
      // shorter than the field size. That raw length is what reaches javaIntToSBBInt.
      Qx[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(Pub.getW().getAffineX().
        toByteArray()));
      Qy[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(Pub.getW().getAffineY().
        toByteArray()));
      // The private scalar goes through the same minimal-length conversion. It is assigned last,
      // so an exception here leaves Qx and Qy set but D null.
      D[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(Priv.getS().toByteArray()));
    }
    catch (Throwable E)
    {
      // JCA checked exceptions, runtime exceptions from the conversions and casts, and errors all
      // collapse to false.
      result = false;
    }
    return result;
  }
  
  /**
   * Package-level wrapper that drops the boolean from intExternalGenerateJava. Its caller judges
   * success only by whether all three outputs are non-null.
   */
  static final void intExternalGenerate(byte[] A, byte[] B, byte[] X, byte[] Y, byte[] N, byte[] P, 
    int CurveID, byte[] CurveOID, int FldType, int Fld, byte[][] D, byte[][] Qx, byte[][] Qy)
  {
    D[0] = null;
    Qx[0] = null;
    Qy[0] = null;
    // The callee receives fresh holders, and the caller's D, Qx and Qy are filled only after it
    // returns.
    byte[][] dOut = new byte[1][];
    system.fpc_initialize_array_dynarr(dOut, 0);
    byte[][] qxOut = new byte[1][];
    system.fpc_initialize_array_dynarr(qxOut, 0);
    byte[][] qyOut = new byte[1][];
    system.fpc_initialize_array_dynarr(qyOut, 0);
    intExternalGenerateJava(A, B, X, Y, N, P, CurveID, CurveOID, FldType, Fld, dOut, qxOut, qyOut);
    D[0] = dOut[0];
    Qx[0] = qxOut[0];
    Qy[0] = qyOut[0];
  }
  
  /**
   * Reports whether the JCA-backed route through externalGenerateEx can be used. Here the answer
   * is fixed at true.
   */
  public static final boolean externalGenerationSupported()
  {
    return true;
  }
  
  /**
   * Generates a key pair with the library's own curve arithmetic. It returns false with the
   * required sizes when the buffers are too small, returns true after writing D, Qx and Qy, and
   * throws EElECError for a field type it does not handle.
   */
  public static final boolean generateEx(byte[] A, byte[] B, byte[] X, byte[] Y, byte[] N, 
    byte[] P, int FldType, int Fld, byte[][] D, int[] DSize, byte[][] Qx, int[] QxSize, 
    byte[][] Qy, int[] QySize) throws EElECError
  {
    boolean result = false;
    int NRSize = 0;
    int FldSize = 0;
    // NRSize is the byte length of N, with bufferBitCount used as its bit length rounded up. For
    // example, a 256-bit N gives (256+7)>>>3 = 32 bytes, and a 521-bit N gives 66.
    NRSize = (SBUtils.bufferBitCount(N, 0, N != null ? N.length : 0) + 7) >>> 3;
    if (FldType != 0x6001)
    {
      // For a binary field, P is the reduction polynomial, which has one more bit than a field
      // element (degree m needs m+1 bits), so one bit is dropped before rounding. For m = 163, P
      // has 164 bits, giving (164+7-1)>>>3 = 21 bytes.
      FldSize = ((SBUtils.bufferBitCount(P, 0, P != null ? P.length : 0) + 7) - 1) >>> 3;
    }
    else
    {
      // For a prime field, coordinates are as wide as P. A 256-bit P gives 32 bytes.
      FldSize = (SBUtils.bufferBitCount(P, 0, P != null ? P.length : 0) + 7) >>> 3;
    }
    // D needs at least NRSize bytes and each coordinate needs FldSize bytes. If any buffer is
    // short, the else branch reports all three sizes together and nothing is generated.
    if ((DSize[0] >= NRSize) && (FldSize <= QxSize[0]) && (FldSize <= QySize[0]))
    {
      // Each TLInt is created before the try so that the finally can release all ten, including
      // when an EElECError is thrown.
      TLInt[] LXHolder = new TLInt[1];
      SBMath.lCreate(LXHolder);
      TLInt LX = LXHolder[0];
      TLInt[] LYHolder = new TLInt[1];
      SBMath.lCreate(LYHolder);
      TLInt LY = LYHolder[0];
      TLInt[] LAHolder = new TLInt[1];
      SBMath.lCreate(LAHolder);
      TLInt LA = LAHolder[0];
      TLInt[] LBHolder = new TLInt[1];
      SBMath.lCreate(LBHolder);
      TLInt LB = LBHolder[0];
      TLInt[] LNHolder = new TLInt[1];
      SBMath.lCreate(LNHolder);
      TLInt LN = LNHolder[0];
      TLInt[] LPHolder = new TLInt[1];
      SBMath.lCreate(LPHolder);
      TLInt LP = LPHolder[0];
      TLInt[] LDHolder = new TLInt[1];
      SBMath.lCreate(LDHolder);
      TLInt LD = LDHolder[0];
      TLInt[] LQXHolder = new TLInt[1];
      SBMath.lCreate(LQXHolder);
      TLInt LQX = LQXHolder[0];
      TLInt[] LQYHolder = new TLInt[1];
      SBMath.lCreate(LQYHolder);
      TLInt LQY = LQYHolder[0];
      TLInt[] LTmpHolder = new TLInt[1];
      SBMath.lCreate(LTmpHolder);
      TLInt LTmp = LTmpHolder[0];
      try
      {
        TLInt[] LPRef = new TLInt[]{LP};
        // P and N are loaded as plain integers. X, Y, A and B go through bufferToFieldElement with
        // LP, so LP must already be filled when those four calls run.
        SBUtils.pointerToLInt(LPRef, P, P != null ? P.length : 0);
        LP = LPRef[0];
        TLInt[] LNRef = new TLInt[]{LN};
        SBUtils.pointerToLInt(LNRef, N, N != null ? N.length : 0);
        LN = LNRef[0];
        TLInt[] LXRef = new TLInt[]{LX};
        SBECCommon.bufferToFieldElement(X, LXRef, LP);
        LX = LXRef[0];
        TLInt[] LYRef = new TLInt[]{LY};
        SBECCommon.bufferToFieldElement(Y, LYRef, LP);
        LY = LYRef[0];
        TLInt[] LARef = new TLInt[]{LA};
        SBECCommon.bufferToFieldElement(A, LARef, LP);
        LA = LARef[0];
        TLInt[] LBRef = new TLInt[]{LB};
        SBECCommon.bufferToFieldElement(B, LBRef, LP);
        LB = LBRef[0];
        // pick a non-zero private key D modulo N
        do
        {
          TLInt[] LTmpRef = new TLInt[]{LTmp};
          // A random value of LN's length, reduced mod N and redrawn while it is zero, so D ends
          // up between 1 and N-1.
          SBMath.lGenerate(LTmpRef, LN.Length);
          LTmp = LTmpRef[0];
          TLInt[] LDRef = new TLInt[]{LD};
          SBMath.lModEx(LTmp, LN, LDRef);
          LD = LDRef[0];
        }
        while (SBMath.lNull(LD));
        if (FldType != 0x6001)
        {
          // The binary-field type is checked only after D has been drawn. An unsupported type
          // throws here, and the finally still frees every TLInt.
          if (FldType != 0x6002)
          {
            throw new EElECError(SUnsupportedField);
          }
          TLInt[] LQXRef = new TLInt[]{LQX};
          TLInt[] LQYRef = new TLInt[]{LQY};
          // Computes Q = D·G on the binary curve. This routine takes both A and B, and takes LP
          // after them, while the prime-field routine takes LP before LA and no B. Keep the
          // argument order in mind when editing either call.
          SBECMath.ecpf2mPExpLDA(LX, LY, LA, LB, LP, LD, LQXRef, LQYRef, Fld);
          LQX = LQXRef[0];
          LQY = LQYRef[0];
        }
        else
        {
          TLInt[] LQXRef = new TLInt[]{LQX};
          TLInt[] LQYRef = new TLInt[]{LQY};
          // Prime-field Q = D·G. B is not passed, and the Weierstrass addition and doubling
          // formulas do not need it.
          SBECMath.ecpFpExpJA(LX, LY, LP, LA, LD, LQXRef, LQYRef, Fld);
          LQX = LQXRef[0];
          LQY = LQYRef[0];
        }
        byte[][] dOut = new byte[1][];
        system.fpc_initialize_array_dynarr(dOut, 0);
        dOut[0] = D[0];
        int[] DSizeRef = new int[]{DSize[0]};
        // LD is written into the caller's D buffer. DSize goes in as a reference holder so the
        // callee can update it, and the size was checked against NRSize above.
        SBUtils.lIntToPointerTrunc(LD, dOut, DSizeRef);
        D[0] = dOut[0];
        DSize[0] = DSizeRef[0];
        byte[][] qxOut = new byte[1][];
        system.fpc_initialize_array_dynarr(qxOut, 0);
        qxOut[0] = Qx[0];
        int[] QxSizeRef = new int[]{QxSize[0]};
        SBUtils.lIntToPointerTrunc(LQX, qxOut, QxSizeRef);
        Qx[0] = qxOut[0];
        QxSize[0] = QxSizeRef[0];
        byte[][] qyOut = new byte[1][];
        system.fpc_initialize_array_dynarr(qyOut, 0);
        qyOut[0] = Qy[0];
        int[] QySizeRef = new int[]{QySize[0]};
        SBUtils.lIntToPointerTrunc(LQY, qyOut, QySizeRef);
        Qy[0] = qyOut[0];
        QySize[0] = QySizeRef[0];
        // True is reached only once all three values have been serialised without an exception.
        result = true;
      }
      finally
      {
        TLInt[] LXRef = new TLInt[]{LX};
        SBMath.lDestroy(LXRef);
        LX = LXRef[0];
        TLInt[] LYRef = new TLInt[]{LY};
        SBMath.lDestroy(LYRef);
        LY = LYRef[0];
        TLInt[] LARef = new TLInt[]{LA};
        SBMath.lDestroy(LARef);
        LA = LARef[0];
        TLInt[] LBRef = new TLInt[]{LB};
        SBMath.lDestroy(LBRef);
        LB = LBRef[0];
        TLInt[] LNRef = new TLInt[]{LN};
        SBMath.lDestroy(LNRef);
        LN = LNRef[0];
        TLInt[] LPRef = new TLInt[]{LP};
        SBMath.lDestroy(LPRef);
        LP = LPRef[0];
        TLInt[] LDRef = new TLInt[]{LD};
        SBMath.lDestroy(LDRef);
        LD = LDRef[0];
        TLInt[] LQXRef = new TLInt[]{LQX};
        SBMath.lDestroy(LQXRef);
        LQX = LQXRef[0];
        TLInt[] LQYRef = new TLInt[]{LQY};
        SBMath.lDestroy(LQYRef);
        LQY = LQYRef[0];
        TLInt[] LTmpRef = new TLInt[]{LTmp};
        SBMath.lDestroy(LTmpRef);
        LTmp = LTmpRef[0];
      }
    }
    else
    {
      // Reports the required sizes, and result stays false so the caller knows to retry.
      DSize[0] = NRSize;
      QxSize[0] = FldSize;
      QySize[0] = FldSize;
    }
    return result;
  }
  
  /**
   * Follows the same size check and reporting as generateEx, but the platform provider generates
   * the key. Inputs are worked on as cloneArray results and every working array is released in the
   * finally. An unsupported field type shows up as false, not as an EElECError.
   */
  public static final boolean externalGenerateEx(byte[] A, byte[] B, byte[] X, byte[] Y, 
    byte[] N, byte[] P, int CurveID, byte[] CurveOID, int FldType, int Fld, byte[][] D, 
    int[] DSize, byte[][] Qx, int[] QxSize, byte[][] Qy, int[] QySize)
  {
    byte[] EA = null;
    byte[] EB = null;
    byte[] EX = null;
    byte[] EY = null;
    byte[] ED = new byte[0];
    byte[] EQx = new byte[0];
    byte[] EQy = new byte[0];
    byte[] EN = null;
    byte[] EP = null;
    boolean result = false;
    int NRSize = 0;
    int FldSize = 0;
    NRSize = (SBUtils.bufferBitCount(N, 0, N != null ? N.length : 0) + 7) >>> 3;
    if (FldType != 0x6001)
    {
      FldSize = ((SBUtils.bufferBitCount(P, 0, P != null ? P.length : 0) + 7) - 1) >>> 3;
    }
    else
    {
      FldSize = (SBUtils.bufferBitCount(P, 0, P != null ? P.length : 0) + 7) >>> 3;
    }
    if ((DSize[0] >= NRSize) && (FldSize <= QxSize[0]) && (FldSize <= QySize[0]))
    {
      try
      {
        EA = SBUtils.cloneArray(A);
        EB = SBUtils.cloneArray(B);
        EX = SBUtils.cloneArray(X);
        EY = SBUtils.cloneArray(Y);
        EN = SBUtils.cloneArray(N);
        EP = SBUtils.cloneArray(P);
        try
        {
          byte[][] edOut = new byte[1][];
          system.fpc_initialize_array_dynarr(edOut, 0);
          byte[][] eqxOut = new byte[1][];
          system.fpc_initialize_array_dynarr(eqxOut, 0);
          byte[][] eqyOut = new byte[1][];
          system.fpc_initialize_array_dynarr(eqyOut, 0);
          intExternalGenerate(EA, EB, EX, EY, EN, EP, CurveID, CurveOID, FldType, Fld, 
            edOut, eqxOut, eqyOut);
          ED = edOut[0];
          EQx = eqxOut[0];
          EQy = eqyOut[0];
          // The sizes reported back are the actual lengths returned, not the NRSize/FldSize
          // estimates used for the capacity check. These are written before the copies below, so a
          // later exception can leave them changed while the result is false.
          DSize[0] = ED != null ? ED.length : 0;
          QxSize[0] = EQx != null ? EQx.length : 0;
          QySize[0] = EQy != null ? EQy.length : 0;
          int dLen = ED != null ? ED.length : 0;
          byte[][] dOut = new byte[1][];
          system.fpc_initialize_array_dynarr(dOut, 0);
          dOut[0] = D[0];
          SBStrUtils.copyOrCloneArray(ED, 0, dLen, dOut);
          D[0] = dOut[0];
          int qxLen = EQx != null ? EQx.length : 0;
          byte[][] qxOut = new byte[1][];
          system.fpc_initialize_array_dynarr(qxOut, 0);
          qxOut[0] = Qx[0];
          SBStrUtils.copyOrCloneArray(EQx, 0, qxLen, qxOut);
          Qx[0] = qxOut[0];
          int qyLen = EQy != null ? EQy.length : 0;
          byte[][] qyOut = new byte[1][];
          system.fpc_initialize_array_dynarr(qyOut, 0);
          qyOut[0] = Qy[0];
          SBStrUtils.copyOrCloneArray(EQy, 0, qyLen, qyOut);
          Qy[0] = qyOut[0];
          // Because intExternalGenerate swallows the boolean, a failed JCA generation is detected
          // here through a null output. One null output is enough to give false.
          result = (ED != null) && (EQx != null) && (EQy != null);
        }
        finally
        {
          // All nine working arrays, including the results already copied out, are handed to
          // releaseArrays in one call. The locals are then refreshed from the holders.
          byte[][] eaHolder = new byte[1][];
          system.fpc_initialize_array_dynarr(eaHolder, 0);
          eaHolder[0] = EA;
          byte[][] ebHolder = new byte[1][];
          system.fpc_initialize_array_dynarr(ebHolder, 0);
          ebHolder[0] = EB;
          byte[][] exHolder = new byte[1][];
          system.fpc_initialize_array_dynarr(exHolder, 0);
          exHolder[0] = EX;
          byte[][] eyHolder = new byte[1][];
          system.fpc_initialize_array_dynarr(eyHolder, 0);
          eyHolder[0] = EY;
          byte[][] enHolder = new byte[1][];
          system.fpc_initialize_array_dynarr(enHolder, 0);
          enHolder[0] = EN;
          byte[][] epHolder = new byte[1][];
          system.fpc_initialize_array_dynarr(epHolder, 0);
          epHolder[0] = EP;
          byte[][] edHolder = new byte[1][];
          system.fpc_initialize_array_dynarr(edHolder, 0);
          edHolder[0] = ED;
          byte[][] eqxHolder = new byte[1][];
          system.fpc_initialize_array_dynarr(eqxHolder, 0);
          eqxHolder[0] = EQx;
          byte[][] eqyHolder = new byte[1][];
          system.fpc_initialize_array_dynarr(eqyHolder, 0);
          eqyHolder[0] = EQy;
          SBUtils.releaseArrays(eaHolder, ebHolder, exHolder, eyHolder, enHolder, epHolder, 
            edHolder, eqxHolder, eqyHolder);
          EA = eaHolder[0];
          EB = ebHolder[0];
          EX = exHolder[0];
          EY = eyHolder[0];
          EN = enHolder[0];
          EP = epHolder[0];
          ED = edHolder[0];
          EQx = eqxHolder[0];
          EQy = eqyHolder[0];
        }
      }
      catch (Throwable E)
      {
        // Exceptions from cloning, copying or releasing arrays all become false. The reported
        // sizes may already hold the new lengths.
        result = false;
      }
    }
    else
    {
      DSize[0] = NRSize;
      QxSize[0] = FldSize;
      QySize[0] = FldSize;
    }
    return result;
  }
  
  /**
   * Produces an ECDSA signature (R, S) for a hash with private key D. It returns false with both
   * sizes set to NRSize when the R or S buffer is too small. It throws EElECError when D is longer
   * than N or the field type is unsupported.
   */
  public static final boolean signEx(byte[] hash, byte[] D, byte[] A, byte[] B, byte[] X, 
    byte[] Y, byte[] N, byte[] P, int FldType, int Fld, int Flag, byte[][] R, int[] RSize, 
    byte[][] S, int[] SSize) throws EElECError
  {
    boolean result = false;
    int NRSize = 0;
    TLInt[] LHashHolder = new TLInt[1];
    SBMath.lCreate(LHashHolder);
    TLInt LHash = LHashHolder[0];
    TLInt[] LXHolder = new TLInt[1];
    SBMath.lCreate(LXHolder);
    TLInt LX = LXHolder[0];
    TLInt[] LYHolder = new TLInt[1];
    SBMath.lCreate(LYHolder);
    TLInt LY = LYHolder[0];
    TLInt[] LAHolder = new TLInt[1];
    SBMath.lCreate(LAHolder);
    TLInt LA = LAHolder[0];
    TLInt[] LBHolder = new TLInt[1];
    SBMath.lCreate(LBHolder);
    TLInt LB = LBHolder[0];
    TLInt[] LNHolder = new TLInt[1];
    SBMath.lCreate(LNHolder);
    TLInt LN = LNHolder[0];
    TLInt[] LPHolder = new TLInt[1];
    SBMath.lCreate(LPHolder);
    TLInt LP = LPHolder[0];
    TLInt[] LDHolder = new TLInt[1];
    SBMath.lCreate(LDHolder);
    TLInt LD = LDHolder[0];
    TLInt[] LRHolder = new TLInt[1];
    SBMath.lCreate(LRHolder);
    TLInt LR = LRHolder[0];
    TLInt[] LSHolder = new TLInt[1];
    SBMath.lCreate(LSHolder);
    TLInt LS = LSHolder[0];
    TLInt[] LX1Holder = new TLInt[1];
    SBMath.lCreate(LX1Holder);
    TLInt LX1 = LX1Holder[0];
    TLInt[] LY1Holder = new TLInt[1];
    SBMath.lCreate(LY1Holder);
    TLInt LY1 = LY1Holder[0];
    TLInt[] LKHolder = new TLInt[1];
    SBMath.lCreate(LKHolder);
    TLInt LK = LKHolder[0];
    TLInt[] LK1Holder = new TLInt[1];
    SBMath.lCreate(LK1Holder);
    TLInt LK1 = LK1Holder[0];
    TLInt[] LTmpHolder = new TLInt[1];
    SBMath.lCreate(LTmpHolder);
    TLInt LTmp = LTmpHolder[0];
    try
    {
      TLInt[] LPRef = new TLInt[]{LP};
      SBUtils.pointerToLInt(LPRef, P, P != null ? P.length : 0);
      LP = LPRef[0];
      TLInt[] LNRef = new TLInt[]{LN};
      SBUtils.pointerToLInt(LNRef, N, N != null ? N.length : 0);
      LN = LNRef[0];
      TLInt[] LXRef = new TLInt[]{LX};
      SBECCommon.bufferToFieldElement(X, LXRef, LP);
      LX = LXRef[0];
      TLInt[] LYRef = new TLInt[]{LY};
      SBECCommon.bufferToFieldElement(Y, LYRef, LP);
      LY = LYRef[0];
      TLInt[] LARef = new TLInt[]{LA};
      SBECCommon.bufferToFieldElement(A, LARef, LP);
      LA = LARef[0];
      TLInt[] LBRef = new TLInt[]{LB};
      SBECCommon.bufferToFieldElement(B, LBRef, LP);
      LB = LBRef[0];
      // The byte length of N is taken from the loaded TLInt. For example, a 256-bit N gives 32.
      NRSize = (SBMath.lBitCount(LN) + 7) >>> 3;
      // The length of D is checked before the buffer check, so a D that is too long throws even
      // when R and S are also too small.
      if ((D != null ? D.length : 0) > NRSize)
      {
        throw new EElECError(SInvalidECParameter);
      }
      // The return happens inside the try, so the finally still releases every TLInt. R and S are
      // always reported with the same size.
      if ((NRSize > SSize[0]) || (NRSize > RSize[0]))
      {
        RSize[0] = NRSize;
        SSize[0] = NRSize;
        return false;
      }
      TLInt[] LHashRef = new TLInt[]{LHash};
      SBUtils.pointerToLInt(LHashRef, hash, hash != null ? hash.length : 0);
      LHash = LHashRef[0];
      TLInt[] LDRef = new TLInt[]{LD};
      SBUtils.pointerToLInt(LDRef, D, D != null ? D.length : 0);
      LD = LDRef[0];
      // truncate the hash to the bit length of N unless flag bit 0 asks for modular reduction
      if ((Flag & 0x1) == 0)
      {
        // The shift is the hash size in bits minus the bit length of N. A 64-byte hash with a
        // 256-bit N gives 512-256 = 256, keeping the leftmost 256 bits. A 20-byte hash with the
        // same N gives a negative shift and is left unchanged. The byte length counts leading zero
        // bytes.
        int bitCount = SBMath.lBitCount(LN);
        int shift = ((hash != null ? hash.length : 0) << 3) - bitCount;
        if (shift > 0)
        {
          TLInt[] LHashRef1 = new TLInt[]{LHash};
          SBMath.lShrEx(LHashRef1, shift);
          LHash = LHashRef1[0];
        }
      }
      else if (SBMath.lGreater(LN, LHash))
      {
        TLInt[] LTmpRef = new TLInt[]{LTmp};
        SBMath.lModEx(LHash, LN, LTmpRef);
        LTmp = LTmpRef[0];
        TLInt[] LHashRef1 = new TLInt[]{LHash};
        SBMath.lCopy(LHashRef1, LTmp);
        LHash = LHashRef1[0];
      }
      // pick a random nonce K until R = (K * G).x mod N is non-zero
      do
      {
        TLInt[] LKRef = new TLInt[]{LK};
        // NRSize is rounded up to a multiple of four and divided by four. For example, 32 gives
        // (32+3)>>>2 = 8 and 66 gives 17.
        SBMath.lGenerate(LKRef, ((NRSize + 3) >>> 2));
        LK = LKRef[0];
        TLInt[] LTmpRef = new TLInt[]{LTmp};
        SBMath.lModEx(LK, LN, LTmpRef);
        LTmp = LTmpRef[0];
        // A non-zero remainder becomes K. A zero remainder, for example when the random value
        // equals N, sets K to 0+1 = 1. Either way K stays between 1 and N-1.
        if (!SBMath.lNull(LTmp))
        {
          TLInt[] LKRef1 = new TLInt[]{LK};
          SBMath.lCopy(LKRef1, LTmp);
          LK = LKRef1[0];
        }
        else
        {
          TLInt[] LKRef2 = new TLInt[]{LK};
          SBMath.lAdd(LTmp, 1, LKRef2);
          LK = LKRef2[0];
        }
        // The field type is checked inside the loop, so an unsupported type throws on the first
        // pass, before any R is produced.
        if (FldType != 0x6001)
        {
          if (FldType != 0x6002)
          {
            throw new EElECError(SUnsupportedField);
          }
          TLInt[] LX1Ref = new TLInt[]{LX1};
          TLInt[] LY1Ref = new TLInt[]{LY1};
          SBECMath.ecpf2mPExpLDA(LX, LY, LA, LB, LP, LK, LX1Ref, LY1Ref, Fld);
          LX1 = LX1Ref[0];
          LY1 = LY1Ref[0];
        }
        else
        {
          TLInt[] LX1Ref = new TLInt[]{LX1};
          TLInt[] LY1Ref = new TLInt[]{LY1};
          SBECMath.ecpFpExpJA(LX, LY, LP, LA, LK, LX1Ref, LY1Ref, Fld);
          LX1 = LX1Ref[0];
          LY1 = LY1Ref[0];
        }
        TLInt[] LRRef = new TLInt[]{LR};
        // R is the x-coordinate of K·G reduced mod N. A zero R sends the loop back for a new K.
        SBMath.lModEx(LX1, LN, LRRef);
        LR = LRRef[0];
      }
      while (SBMath.lNull(LR));
      // S = K^-1 * (Hash + D * R) mod N
      TLInt[] LTmpRef1 = new TLInt[]{LTmp};
      TLInt[] LK1Ref = new TLInt[]{LK1};
      // This needs K to be invertible mod N. With K between 1 and N-1 that holds when N is prime.
      // The fourth output is the value used as the inverse.
      SBMath.lgcd(LK, LN, LTmpRef1, LK1Ref);
      LTmp = LTmpRef1[0];
      LK1 = LK1Ref[0];
      TLInt[] LY1Ref = new TLInt[]{LY1};
      // D·R, the addition of the hash and the multiplication by the inverse all run unreduced. The
      // only reduction mod N happens at the end.
      SBMath.lMult(LD, LR, LY1Ref);
      LY1 = LY1Ref[0];
      TLInt[] LX1Ref = new TLInt[]{LX1};
      SBMath.lAdd(LY1, LHash, LX1Ref);
      LX1 = LX1Ref[0];
      TLInt[] LY1Ref1 = new TLInt[]{LY1};
      SBMath.lMult(LX1, LK1, LY1Ref1);
      LY1 = LY1Ref1[0];
      TLInt[] LSRef = new TLInt[]{LS};
      SBMath.lModEx(LY1, LN, LSRef);
      LS = LSRef[0];
      byte[][] rOut = new byte[1][];
      system.fpc_initialize_array_dynarr(rOut, 0);
      rOut[0] = R[0];
      int[] RSizeRef = new int[]{RSize[0]};
      // R and S are serialised into the caller's buffers, whose capacity was checked against
      // NRSize earlier. The size holders carry back the lengths that were written.
      SBUtils.lIntToPointerTrunc(LR, rOut, RSizeRef);
      R[0] = rOut[0];
      RSize[0] = RSizeRef[0];
      byte[][] sOut = new byte[1][];
      system.fpc_initialize_array_dynarr(sOut, 0);
      sOut[0] = S[0];
      int[] SSizeRef = new int[]{SSize[0]};
      SBUtils.lIntToPointerTrunc(LS, sOut, SSizeRef);
      S[0] = sOut[0];
      SSize[0] = SSizeRef[0];
      result = true;
    }
    finally
    {
      TLInt[] LHashRef = new TLInt[]{LHash};
      SBMath.lDestroy(LHashRef);
      LHash = LHashRef[0];
      TLInt[] LXRef = new TLInt[]{LX};
      SBMath.lDestroy(LXRef);
      LX = LXRef[0];
      TLInt[] LYRef = new TLInt[]{LY};
      SBMath.lDestroy(LYRef);
      LY = LYRef[0];
      TLInt[] LARef = new TLInt[]{LA};
      SBMath.lDestroy(LARef);
      LA = LARef[0];
      TLInt[] LBRef = new TLInt[]{LB};
      SBMath.lDestroy(LBRef);
      LB = LBRef[0];
      TLInt[] LNRef = new TLInt[]{LN};
      SBMath.lDestroy(LNRef);
      LN = LNRef[0];
      TLInt[] LPRef = new TLInt[]{LP};
      SBMath.lDestroy(LPRef);
      LP = LPRef[0];
      TLInt[] LDRef = new TLInt[]{LD};
      SBMath.lDestroy(LDRef);
      LD = LDRef[0];
      TLInt[] LRRef = new TLInt[]{LR};
      SBMath.lDestroy(LRRef);
      LR = LRRef[0];
      TLInt[] LSRef = new TLInt[]{LS};
      SBMath.lDestroy(LSRef);
      LS = LSRef[0];
      TLInt[] LX1Ref = new TLInt[]{LX1};
      SBMath.lDestroy(LX1Ref);
      LX1 = LX1Ref[0];
      TLInt[] LY1Ref = new TLInt[]{LY1};
      SBMath.lDestroy(LY1Ref);
      LY1 = LY1Ref[0];
      TLInt[] LKRef = new TLInt[]{LK};
      SBMath.lDestroy(LKRef);
      LK = LKRef[0];
      TLInt[] LK1Ref = new TLInt[]{LK1};
      SBMath.lDestroy(LK1Ref);
      LK1 = LK1Ref[0];
      TLInt[] LTmpRef = new TLInt[]{LTmp};
      SBMath.lDestroy(LTmpRef);
      LTmp = LTmpRef[0];
    }
    return result;
  }
  
  /**
   * Checks an ECDSA signature (R, S) on a hash against public key (Qx, Qy). It returns true only
   * when the recomputed x-coordinate mod N equals R. It returns false for oversized key
   * coordinates, an R or S out of range, or an empty result point. It throws EElECError for an
   * unsupported field type.
   */
  public static final boolean verifyEx(byte[] hash, byte[] Qx, byte[] Qy, byte[] R, byte[] S, 
    byte[] A, byte[] B, byte[] X, byte[] Y, byte[] N, byte[] P, int FldType, int Fld, int Flags) 
    throws EElECError
  {
    boolean result = false;
    TLInt[] LHashHolder = new TLInt[1];
    SBMath.lCreate(LHashHolder);
    TLInt LHash = LHashHolder[0];
    TLInt[] LXHolder = new TLInt[1];
    SBMath.lCreate(LXHolder);
    TLInt LX = LXHolder[0];
    TLInt[] LYHolder = new TLInt[1];
    SBMath.lCreate(LYHolder);
    TLInt LY = LYHolder[0];
    TLInt[] LAHolder = new TLInt[1];
    SBMath.lCreate(LAHolder);
    TLInt LA = LAHolder[0];
    TLInt[] LBHolder = new TLInt[1];
    SBMath.lCreate(LBHolder);
    TLInt LB = LBHolder[0];
    TLInt[] LNHolder = new TLInt[1];
    SBMath.lCreate(LNHolder);
    TLInt LN = LNHolder[0];
    TLInt[] LPHolder = new TLInt[1];
    SBMath.lCreate(LPHolder);
    TLInt LP = LPHolder[0];
    TLInt[] LQXHolder = new TLInt[1];
    SBMath.lCreate(LQXHolder);
    TLInt LQX = LQXHolder[0];
    TLInt[] LQYHolder = new TLInt[1];
    SBMath.lCreate(LQYHolder);
    TLInt LQY = LQYHolder[0];
    TLInt[] LRHolder = new TLInt[1];
    SBMath.lCreate(LRHolder);
    TLInt LR = LRHolder[0];
    TLInt[] LSHolder = new TLInt[1];
    SBMath.lCreate(LSHolder);
    TLInt LS = LSHolder[0];
    TLInt[] LS1Holder = new TLInt[1];
    SBMath.lCreate(LS1Holder);
    TLInt LS1 = LS1Holder[0];
    TLInt[] LX1Holder = new TLInt[1];
    SBMath.lCreate(LX1Holder);
    TLInt LX1 = LX1Holder[0];
    TLInt[] LY1Holder = new TLInt[1];
    SBMath.lCreate(LY1Holder);
    TLInt LY1 = LY1Holder[0];
    TLInt[] LX2Holder = new TLInt[1];
    SBMath.lCreate(LX2Holder);
    TLInt LX2 = LX2Holder[0];
    TLInt[] LY2Holder = new TLInt[1];
    SBMath.lCreate(LY2Holder);
    TLInt LY2 = LY2Holder[0];
    TLInt[] LU1Holder = new TLInt[1];
    SBMath.lCreate(LU1Holder);
    TLInt LU1 = LU1Holder[0];
    TLInt[] LU2Holder = new TLInt[1];
    SBMath.lCreate(LU2Holder);
    TLInt LU2 = LU2Holder[0];
    TLInt[] LTmpHolder = new TLInt[1];
    SBMath.lCreate(LTmpHolder);
    TLInt LTmp = LTmpHolder[0];
    try
    {
      TLInt[] LPRef = new TLInt[]{LP};
      SBUtils.pointerToLInt(LPRef, P, P != null ? P.length : 0);
      LP = LPRef[0];
      TLInt[] LNRef = new TLInt[]{LN};
      SBUtils.pointerToLInt(LNRef, N, N != null ? N.length : 0);
      LN = LNRef[0];
      TLInt[] LXRef = new TLInt[]{LX};
      SBECCommon.bufferToFieldElement(X, LXRef, LP);
      LX = LXRef[0];
      TLInt[] LYRef = new TLInt[]{LY};
      SBECCommon.bufferToFieldElement(Y, LYRef, LP);
      LY = LYRef[0];
      TLInt[] LARef = new TLInt[]{LA};
      SBECCommon.bufferToFieldElement(A, LARef, LP);
      LA = LARef[0];
      TLInt[] LBRef = new TLInt[]{LB};
      SBECCommon.bufferToFieldElement(B, LBRef, LP);
      LB = LBRef[0];
      // This FldSize rounds the full bit length of P, without the one-bit adjustment generateEx
      // uses for binary fields. For m = 256, P has 257 bits, which allows (257+7)>>>3 = 33 bytes
      // here against 32 there.
      int FldSize = (SBMath.lBitCount(LP) + 7) >>> 3;
      // Coordinates longer than the field are rejected with false before conversion. The return
      // sits inside the try, so every TLInt is still released.
      if (((Qx != null ? Qx.length : 0) > FldSize) || ((Qy != null ? Qy.length : 0) > FldSize))
      {
        return false;
      }
      TLInt[] LQXRef = new TLInt[]{LQX};
      SBECCommon.bufferToFieldElement(Qx, LQXRef, LP);
      LQX = LQXRef[0];
      TLInt[] LQYRef = new TLInt[]{LQY};
      SBECCommon.bufferToFieldElement(Qy, LQYRef, LP);
      LQY = LQYRef[0];
      TLInt[] LHashRef = new TLInt[]{LHash};
      SBUtils.pointerToLInt(LHashRef, hash, hash != null ? hash.length : 0);
      LHash = LHashRef[0];
      TLInt[] LRRef = new TLInt[]{LR};
      // R and S are loaded as plain integers, not as field elements, because they live modulo N
      // rather than modulo P.
      SBUtils.pointerToLInt(LRRef, R, R != null ? R.length : 0);
      LR = LRRef[0];
      TLInt[] LSRef = new TLInt[]{LS};
      SBUtils.pointerToLInt(LSRef, S, S != null ? S.length : 0);
      LS = LSRef[0];
      // truncate the hash to the bit length of N unless flag bit 0 asks for modular reduction
      if ((Flags & 0x1) == 0)
      {
        int bitCount = SBMath.lBitCount(LN);
        int shift = ((hash != null ? hash.length : 0) << 3) - bitCount;
        if (shift > 0)
        {
          TLInt[] LHashRef1 = new TLInt[]{LHash};
          SBMath.lShrEx(LHashRef1, shift);
          LHash = LHashRef1[0];
        }
      }
      else if (SBMath.lGreater(LN, LHash))
      {
        TLInt[] LTmpRef = new TLInt[]{LTmp};
        SBMath.lModEx(LHash, LN, LTmpRef);
        LTmp = LTmpRef[0];
        TLInt[] LHashRef1 = new TLInt[]{LHash};
        SBMath.lCopy(LHashRef1, LTmp);
        LHash = LHashRef1[0];
      }
      // R or S that is zero or greater than N is rejected here, so lgcd never has to invert zero.
      if ((SBMath.lGreater(LR, LN)) || (SBMath.lGreater(LS, LN)) || (SBMath.lNull(LR)) || 
        (SBMath.lNull(LS)))
      {
        return false;
      }
      // U1 = Hash * S^-1 mod N, U2 = R * S^-1 mod N
      TLInt[] LTmpRef1 = new TLInt[]{LTmp};
      TLInt[] LS1Ref = new TLInt[]{LS1};
      // The fourth output serves as S^-1 mod N, which both U1 and U2 use.
      SBMath.lgcd(LS, LN, LTmpRef1, LS1Ref);
      LTmp = LTmpRef1[0];
      LS1 = LS1Ref[0];
      TLInt[] LTmpRef2 = new TLInt[]{LTmp};
      SBMath.lMult(LS1, LHash, LTmpRef2);
      LTmp = LTmpRef2[0];
      TLInt[] LU1Ref = new TLInt[]{LU1};
      SBMath.lModEx(LTmp, LN, LU1Ref);
      LU1 = LU1Ref[0];
      TLInt[] LTmpRef3 = new TLInt[]{LTmp};
      SBMath.lMult(LS1, LR, LTmpRef3);
      LTmp = LTmpRef3[0];
      TLInt[] LU2Ref = new TLInt[]{LU2};
      SBMath.lModEx(LTmp, LN, LU2Ref);
      LU2 = LU2Ref[0];
      // (X, Y) = U1 * G + U2 * Q
      if (FldType != 0x6001)
      {
        if (FldType != 0x6002)
        {
          throw new EElECError(SUnsupportedField);
        }
        TLInt[] LX1Ref = new TLInt[]{LX1};
        TLInt[] LY1Ref = new TLInt[]{LY1};
        // Computes U1·G from the base point in LX/LY.
        SBECMath.ecpf2mPExpLDA(LX, LY, LA, LB, LP, LU1, LX1Ref, LY1Ref, Fld);
        LX1 = LX1Ref[0];
        LY1 = LY1Ref[0];
        TLInt[] LX2Ref = new TLInt[]{LX2};
        TLInt[] LY2Ref = new TLInt[]{LY2};
        // Computes U2·Q from the public key.
        SBECMath.ecpf2mPExpLDA(LQX, LQY, LA, LB, LP, LU2, LX2Ref, LY2Ref, Fld);
        LX2 = LX2Ref[0];
        LY2 = LY2Ref[0];
        TLInt[] LXRef1 = new TLInt[]{LX};
        TLInt[] LYRef1 = new TLInt[]{LY};
        // The sum is written over LX/LY, so the base point is no longer needed after this point.
        // Only the x-coordinate is compared.
        SBECMath.ecpf2mPAdd(LX1, LY1, LX2, LY2, LA, LB, LP, LXRef1, LYRef1, Fld);
        LX = LXRef1[0];
        LY = LYRef1[0];
      }
      else
      {
        TLInt[] LX1Ref = new TLInt[]{LX1};
        TLInt[] LY1Ref = new TLInt[]{LY1};
        SBECMath.ecpFpExpJA(LX, LY, LP, LA, LU1, LX1Ref, LY1Ref, Fld);
        LX1 = LX1Ref[0];
        LY1 = LY1Ref[0];
        TLInt[] LX2Ref = new TLInt[]{LX2};
        TLInt[] LY2Ref = new TLInt[]{LY2};
        SBECMath.ecpFpExpJA(LQX, LQY, LP, LA, LU2, LX2Ref, LY2Ref, Fld);
        LX2 = LX2Ref[0];
        LY2 = LY2Ref[0];
        TLInt[] LXRef1 = new TLInt[]{LX};
        TLInt[] LYRef1 = new TLInt[]{LY};
        SBECMath.ecpFpAdd(LX1, LY1, LX2, LY2, LP, LA, LXRef1, LYRef1, Fld);
        LX = LXRef1[0];
        LY = LYRef1[0];
      }
      // A result X of zero length counts as a failed verification and skips the mod-N comparison.
      if (LX.Length == 0)
      {
        return false;
      }
      TLInt[] LTmpRef4 = new TLInt[]{LTmp};
      SBMath.lModEx(LX, LN, LTmpRef4);
      LTmp = LTmpRef4[0];
      // The signature is valid exactly when X mod N equals R.
      result = SBMath.lEqual(LTmp, LR);
    }
    finally
    {
      // All nineteen TLInts are released here, including on the early false returns and when
      // EElECError is thrown.
      TLInt[] LHashRef = new TLInt[]{LHash};
      SBMath.lDestroy(LHashRef);
      LHash = LHashRef[0];
      TLInt[] LXRef = new TLInt[]{LX};
      SBMath.lDestroy(LXRef);
      LX = LXRef[0];
      TLInt[] LYRef = new TLInt[]{LY};
      SBMath.lDestroy(LYRef);
      LY = LYRef[0];
      TLInt[] LARef = new TLInt[]{LA};
      SBMath.lDestroy(LARef);
      LA = LARef[0];
      TLInt[] LBRef = new TLInt[]{LB};
      SBMath.lDestroy(LBRef);
      LB = LBRef[0];
      TLInt[] LNRef = new TLInt[]{LN};
      SBMath.lDestroy(LNRef);
      LN = LNRef[0];
      TLInt[] LPRef = new TLInt[]{LP};
      SBMath.lDestroy(LPRef);
      LP = LPRef[0];
      TLInt[] LQXRef = new TLInt[]{LQX};
      SBMath.lDestroy(LQXRef);
      LQX = LQXRef[0];
      TLInt[] LQYRef = new TLInt[]{LQY};
      SBMath.lDestroy(LQYRef);
      LQY = LQYRef[0];
      TLInt[] LRRef = new TLInt[]{LR};
      SBMath.lDestroy(LRRef);
      LR = LRRef[0];
      TLInt[] LSRef = new TLInt[]{LS};
      SBMath.lDestroy(LSRef);
      LS = LSRef[0];
      TLInt[] LS1Ref = new TLInt[]{LS1};
      SBMath.lDestroy(LS1Ref);
      LS1 = LS1Ref[0];
      TLInt[] LX1Ref = new TLInt[]{LX1};
      SBMath.lDestroy(LX1Ref);
      LX1 = LX1Ref[0];
      TLInt[] LY1Ref = new TLInt[]{LY1};
      SBMath.lDestroy(LY1Ref);
      LY1 = LY1Ref[0];
      TLInt[] LX2Ref = new TLInt[]{LX2};
      SBMath.lDestroy(LX2Ref);
      LX2 = LX2Ref[0];
      TLInt[] LY2Ref = new TLInt[]{LY2};
      SBMath.lDestroy(LY2Ref);
      LY2 = LY2Ref[0];
      TLInt[] LU1Ref = new TLInt[]{LU1};
      SBMath.lDestroy(LU1Ref);
      LU1 = LU1Ref[0];
      TLInt[] LU2Ref = new TLInt[]{LU2};
      SBMath.lDestroy(LU2Ref);
      LU2 = LU2Ref[0];
      TLInt[] LTmpRef3 = new TLInt[]{LTmp};
      SBMath.lDestroy(LTmpRef3);
      LTmp = LTmpRef3[0];
    }
    return result;
  }
}
