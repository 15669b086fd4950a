/*
 * Stores a curve's values and keeps the named-curve number and OID consistent with them. Named
 * loads go through SBECCommon after reset, and every explicit value setter marks the curve custom
 * and drops its OID. The binary field's M and K1-K3 are not stored: they are read from and written
 * into the bits of P. check, getFieldBits and getSubgroupBits are views derived from the same
 * arrays.
 */
package ObnoRix.Base;

import java.math.BigInteger;

import org.freepascal.rtl.TObject;

/**
 * Elliptic curve domain parameters: either a named curve from the SBECCommon table, chosen by its
 * number (setCurve) or OID (setCurveOID), or explicit values. Setting an explicit value makes the
 * curve custom (SB_EC_CUSTOM, no OID). Field types are 24577 (prime) and 24578 (binary); on a
 * binary field P is the reduction polynomial x^M + x^K3 + x^K2 + x^K1 + 1 (K1 < K2 < K3, the unused
 * ones 0). All values are big-endian byte arrays.
 */
public class TElECDomainParameters extends TObject
{
    int FCurve;
    byte[] FCurveOID;
    byte[] FP;
    byte[] FA;
    byte[] FB;
    byte[] FN;
    byte[] FX;
    byte[] FY;
    byte[] FSeed;
    int FH;
    int FField;
    int FFieldType;

    public TElECDomainParameters()
    {
        super();
        reset();
    }

    public void reset()
    {
        FCurve = 0;
        FCurveOID = SBUtils.emptyArray();
        FP = SBUtils.emptyArray();
        FA = SBUtils.emptyArray();
        FB = SBUtils.emptyArray();
        FN = SBUtils.emptyArray();
        FX = SBUtils.emptyArray();
        FY = SBUtils.emptyArray();
        FSeed = SBUtils.emptyArray();
        FH = 1;
        // FField is set here but is only read back by getField; none of the checks or bit counts
        // consult it.
        FField = 24832;
        FFieldType = 24577;
    }

    /** True when every value a computation needs is present for a known field type. */
    public boolean check()
    {
        // getFieldBits must also be positive, so a binary field whose P is empty or equal to 1
        // fails.
        return (FFieldType == 24577 || FFieldType == 24578) && FP.length > 0 && FA.length > 0 && FB.length > 0
                && FN.length > 0 && FX.length > 0 && FY.length > 0 && getFieldBits() > 0;
    }

    final void makeCustom()
    {
        FCurve = SBECCommon.SB_EC_CUSTOM;
        FCurveOID = SBUtils.emptyArray();
    }

    public int getCurve()
    {
        return FCurve;
    }

    /** Loads a named curve; SB_EC_CUSTOM keeps the explicit values, any other number clears them. */
    public void setCurve(int Value)
    {
        // SB_EC_CUSTOM only relabels and keeps the current values. Any other number resets first,
        // so no value of the earlier curve survives. If loadCurve reports false, the number is
        // still kept with every value empty, which check rejects.
        if (Value == SBECCommon.SB_EC_CUSTOM)
        {
            makeCustom();
            return;
        }
        reset();
        if (!SBECCommon.loadCurve(Value, this))
            FCurve = Value;
    }

    public byte[] getCurveOID()
    {
        return FCurveOID;
    }

    /** Loads the named curve; an unknown OID is kept with no parameters. */
    public void setCurveOID(byte[] Value)
    {
        int Curve = SBECCommon.getCurveByOID(Value);
        // A result of 0 means no named curve matches. The OID is then stored after reset, so
        // getCurveOID reports it while check fails.
        if (Curve != 0)
            setCurve(Curve);
        else
        {
            reset();
            FCurveOID = SBUtils.cloneArray(Value);
        }
    }

    public byte[] getP() { return FP; }
    public byte[] getA() { return FA; }
    public byte[] getB() { return FB; }
    public byte[] getN() { return FN; }
    public byte[] getX() { return FX; }
    public byte[] getY() { return FY; }
    public byte[] getSeed() { return FSeed; }
    public int getH() { return FH; }
    public int getField() { return FField; }
    public int getFieldType() { return FFieldType; }

    public void setP(byte[] Value) { FP = SBUtils.cloneArray(Value); makeCustom(); }
    public void setA(byte[] Value) { FA = SBUtils.cloneArray(Value); makeCustom(); }
    public void setB(byte[] Value) { FB = SBUtils.cloneArray(Value); makeCustom(); }
    public void setN(byte[] Value) { FN = SBUtils.cloneArray(Value); makeCustom(); }
    public void setX(byte[] Value) { FX = SBUtils.cloneArray(Value); makeCustom(); }
    public void setY(byte[] Value) { FY = SBUtils.cloneArray(Value); makeCustom(); }
    public void setSeed(byte[] Value) { FSeed = SBUtils.cloneArray(Value); makeCustom(); }
    public void setH(int Value) { FH = Value; makeCustom(); }
    /**
     * Field and field type do not call makeCustom, so changing the field type keeps a named
     * curve's number and OID.
     */
    public void setField(int Value) { FField = Value; }
    public void setFieldType(int Value) { FFieldType = Value; }

    final BigInteger polynomial()
    {
        return new BigInteger(1, FP);
    }

    /** Exponent I (1 for K1 .. 3 for K3) of the middle terms of the binary field polynomial. */
    final int middleTerm(int I)
    {
        if (FFieldType != 24578)
            return 0;
        BigInteger P = polynomial();
        // P's top bit is M, and set bits below it are counted upward. For x^163 + x^7 + x^6 + x^3
        // + 1, M = 163 and bits 3, 6 and 7 give K1 = 3, K2 = 6 and K3 = 7. A trinomial x^233 +
        // x^74 + 1 gives K1 = 74 and K2 = K3 = 0.
        int M = P.bitLength() - 1;
        for (int Bit = 1; Bit < M; Bit++)
            if (P.testBit(Bit) && --I == 0)
                return Bit;
        return 0;
    }

    public int getM()
    {
        // An empty P has bitLength 0, and max keeps M at 0 instead of -1.
        return (FFieldType == 24578) ? Math.max(polynomial().bitLength() - 1, 0) : 0;
    }

    public int getK1() { return middleTerm(1); }
    public int getK2() { return middleTerm(2); }
    public int getK3() { return middleTerm(3); }

    /** Rebuilds the binary field polynomial from its degree and middle terms. */
    final void setPolynomial(int M, int K1, int K2, int K3)
    {
        // Bit 0, the constant term, is always set, and zero exponents add nothing. Because
        // middleTerm reads terms in ascending order, setK1(10) on x^163 + x^7 + x^6 + x^3 + 1
        // gives bits 6, 7 and 10, so getK1 then returns 6. An exponent equal to another term
        // merges with it.
        BigInteger P = BigInteger.ONE;
        if (M > 0)
            P = P.setBit(M);
        if (K1 > 0)
            P = P.setBit(K1);
        if (K2 > 0)
            P = P.setBit(K2);
        if (K3 > 0)
            P = P.setBit(K3);
        FP = SBMath.javaIntToSBBInt(P.toByteArray());
        makeCustom();
    }

    /**
     * These setters rebuild P even on a prime field, where getK1-K3 read as 0; setM(5) there
     * replaces P with x^5 + 1.
     */
    public void setM(int Value) { setPolynomial(Value, getK1(), getK2(), getK3()); }
    public void setK1(int Value) { setPolynomial(getM(), Value, getK2(), getK3()); }
    public void setK2(int Value) { setPolynomial(getM(), getK1(), Value, getK3()); }
    public void setK3(int Value) { setPolynomial(getM(), getK1(), getK2(), Value); }

    /** Bits of a field element: those of P on a prime field, the degree M on a binary one. */
    public int getFieldBits()
    {
        // On a binary field this is the degree, one less than P's bit length, so x^163 + ... gives
        // 163.
        if (FFieldType == 24578)
            return getM();
        return polynomial().bitLength();
    }

    public int getSubgroupBits()
    {
        // An empty N gives 0.
        return new BigInteger(1, FN).bitLength();
    }
}
