/*
 * Converts the parameters field of an EC public key algorithm identifier between ASN.1 tags and
 * plain fields. loadParameters picks the curve form from the tag type and hands an explicit curve
 * to loadSpecifiedCurve, which checks the layout before it reads anything. saveParameters writes
 * back whichever form the flags select, and saveSpecifiedCurve builds the explicit sequence with
 * the small INTEGER and SEQUENCE helpers. Curve values stay as byte arrays. The field degree,
 * exponents and cofactor are ints, so they are limited to what readInt and intBytes handle.
 */
package ObnoRix.Base;

/**
 * Algorithm identifier of an elliptic curve public key (id-ecPublicKey, RFC 5480). Its parameters
 * are a named curve OID, NULL for an implicit curve, or a specified curve (SEC 1, C.2):
 * SEQUENCE { version, fieldID, curve { a, b, seed? }, base, order, cofactor? }. Field types are
 * 24577 (prime) and 24578 (binary, with M and trinomial or pentanomial exponents K1 &lt; K2 &lt; K3).
 */
public class TElECAlgorithmIdentifier extends TElAlgorithmIdentifier
{
    /**
     * Basis OIDs checked against the binary field's basis: a match with TP_BASIS takes one
     * exponent, and a match with PP_BASIS takes a sequence of three.
     */
    static final byte[] TP_BASIS = {0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x01, 0x02, 0x03, 0x02};
    static final byte[] PP_BASIS = {0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x01, 0x02, 0x03, 0x03};

    /**
     * P and N are read and written through the INTEGER helpers, while A, B and the base keep their
     * raw OCTET STRING content.
     */
    byte[] FCurve = SBUtils.emptyArray();
    byte[] FP = SBUtils.emptyArray();
    byte[] FA = SBUtils.emptyArray();
    byte[] FB = SBUtils.emptyArray();
    byte[] FN = SBUtils.emptyArray();
    byte[] FX = SBUtils.emptyArray();
    byte[] FY = SBUtils.emptyArray();
    byte[] FBase = SBUtils.emptyArray();
    byte[] FSeed = SBUtils.emptyArray();
    /**
     * The field type defaults to prime. The hash default 28929 is kept unless a loaded specified
     * curve carries its own hash OID.
     */
    int FFieldType = 24577;
    int FM;
    int FK1;
    int FK2;
    int FK3;
    /**
     * Cofactor 1 is also restored whenever a specified curve omits it.
     */
    int FH = 1;
    int FHashAlgorithm = 28929;
    boolean FImplicitCurve;
    boolean FSpecifiedCurve;
    boolean FCompressPoints;
    boolean FHybridPoints;

    public TElECAlgorithmIdentifier()
    {
        super();
        setAlgorithmOID(TByteArrayConst.assign(SBConstants.SB_OID_EC_KEY));
    }

    public void assign(TElAlgorithmIdentifier Source)
    {
        try
        {
            // The base copy runs before the type check, so with a non-EC source the inherited
            // fields are already overwritten when the error is thrown.
            super.assign(Source);
            if (!(Source instanceof TElECAlgorithmIdentifier))
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
            TElECAlgorithmIdentifier S = (TElECAlgorithmIdentifier) Source;
            FCurve = SBUtils.cloneArray(S.FCurve);
            FP = SBUtils.cloneArray(S.FP);
            FA = SBUtils.cloneArray(S.FA);
            FB = SBUtils.cloneArray(S.FB);
            FN = SBUtils.cloneArray(S.FN);
            FX = SBUtils.cloneArray(S.FX);
            FY = SBUtils.cloneArray(S.FY);
            FBase = SBUtils.cloneArray(S.FBase);
            FSeed = SBUtils.cloneArray(S.FSeed);
            FFieldType = S.FFieldType;
            FM = S.FM;
            FK1 = S.FK1;
            FK2 = S.FK2;
            FK3 = S.FK3;
            FH = S.FH;
            FHashAlgorithm = S.FHashAlgorithm;
            FImplicitCurve = S.FImplicitCurve;
            FSpecifiedCurve = S.FSpecifiedCurve;
            FCompressPoints = S.FCompressPoints;
            FHybridPoints = S.FHybridPoints;
        }
        catch (Throwable undeclared)
        {
            // Any throwable, checked ones included, passes through rethrow unchanged, so assign
            // needs no throws clause.
            throw rethrow(undeclared);
        }
    }

    boolean checkAlgorithmOID(byte[] OID)
    {
        return SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_EC_KEY));
    }

    static final boolean isInteger(TElASN1CustomTag Tag)
    {
        // Tag 2 is the ASN.1 INTEGER type. Throughout this class the second argument is false for
        // primitive types and true for SEQUENCE.
        return Tag.checkType((byte) 2, false);
    }

    static final int readInt(TElASN1CustomTag Tag)
    {
        // The bytes are folded in big-endian order: for V = {0x01, 0x1D}, Result goes 1, then (1
        // << 8) | 0x1D = 285. Bytes beyond the last four shift out of the 32-bit result.
        byte[] V = SBAlgorithmIdentifier.readASN1TagData((TElASN1SimpleTag) Tag);
        int Result = 0;
        for (int I = 0; I < V.length; I++)
            Result = (Result << 8) | (V[I] & 0xff);
        return Result;
    }

    static final byte[] intBytes(int Value)
    {
        // BigInteger gives the minimal two's-complement bytes, for example {0x00, 0xE9} for 233,
        // before javaIntToSBBInt converts them.
        return SBMath.javaIntToSBBInt(java.math.BigInteger.valueOf(Value).toByteArray());
    }

    static final void addSimple(TElASN1ConstrainedTag Tag, int TagId, byte[] Value)
    {
        // addField(false) adds a primitive child and returns its index. INTEGER content goes
        // through writeASN1TagData, while any other type takes Value as its raw content.
        TElASN1SimpleTag Field = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
        Field.setTagId((byte) TagId);
        if (TagId == 2)
            SBAlgorithmIdentifier.writeASN1TagData(Field, Value);
        else
            Field.setContent(Value);
    }

    static final TElASN1ConstrainedTag addSequence(TElASN1ConstrainedTag Tag)
    {
        TElASN1ConstrainedTag Field = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
        Field.setTagId((byte) 48);
        return Field;
    }

    void loadParameters(TElASN1ConstrainedTag Tag) throws EElAlgorithmIdentifierError
    {
        // The flags and curve OID are cleared first, so a reload never keeps an earlier form; the
        // explicit curve values are left as they were.
        FImplicitCurve = false;
        FSpecifiedCurve = false;
        FCurve = SBUtils.emptyArray();
        // An identifier holding only the OID has no parameters, which leaves all forms off and the
        // curve OID empty.
        if (Tag.getCount() < 2)
            return;
        // The type of field 1 chooses the form: an OID (tag 6) names a curve, NULL (tag 5) means
        // implicit, and a SEQUENCE (tag 48) is a specified curve; any other type throws.
        TElASN1CustomTag Par = Tag.getField(1);
        if (Par.checkType((byte) 6, false))
            FCurve = ((TElASN1SimpleTag) Par).getContent();
        else if (Par.checkType((byte) 5, false))
            FImplicitCurve = true;
        else if (Par.checkType((byte) 48, true))
            loadSpecifiedCurve((TElASN1ConstrainedTag) Par);
        else
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
    }

    final void loadSpecifiedCurve(TElASN1ConstrainedTag Seq) throws EElAlgorithmIdentifierError
    {
        String Error = "Invalid algorithm identifier parameters";
        // Checks the fixed head: version INTEGER, fieldID and curve SEQUENCEs, base OCTET STRING
        // and order INTEGER. The version's value itself is not checked.
        if (Seq.getCount() < 5 || !isInteger(Seq.getField(0)) || !Seq.getField(1).checkType((byte) 48, true)
                || !Seq.getField(2).checkType((byte) 48, true) || !Seq.getField(3).checkType((byte) 4, false)
                || !isInteger(Seq.getField(4)))
            throw new EElAlgorithmIdentifierError(Error);
        TElASN1ConstrainedTag FieldID = (TElASN1ConstrainedTag) Seq.getField(1);
        if (FieldID.getCount() != 2 || !FieldID.getField(0).checkType((byte) 6, false))
            throw new EElAlgorithmIdentifierError(Error);
        byte[] FieldOID = ((TElASN1SimpleTag) FieldID.getField(0)).getContent();
        if (SBUtils.compareContent(FieldOID, TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_TYPE_FP)))
        {
            if (!isInteger(FieldID.getField(1)))
                throw new EElAlgorithmIdentifierError(Error);
            FFieldType = 24577;
            // On a prime field only P is set; M and K1-K3 keep whatever they held before.
            FP = SBAlgorithmIdentifier.readASN1TagData((TElASN1SimpleTag) FieldID.getField(1));
        }
        else if (SBUtils.compareContent(FieldOID, TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_TYPE_F2M)))
        {
            if (!FieldID.getField(1).checkType((byte) 48, true))
                throw new EElAlgorithmIdentifierError(Error);
            TElASN1ConstrainedTag Char2 = (TElASN1ConstrainedTag) FieldID.getField(1);
            if (Char2.getCount() != 3 || !isInteger(Char2.getField(0)) || !Char2.getField(1).checkType((byte) 6, false))
                throw new EElAlgorithmIdentifierError(Error);
            FFieldType = 24578;
            // On a binary field FP is left untouched, and the exponents are zeroed before the
            // basis decides which of them to fill.
            FM = readInt(Char2.getField(0));
            FK1 = 0;
            FK2 = 0;
            FK3 = 0;
            byte[] Basis = ((TElASN1SimpleTag) Char2.getField(1)).getContent();
            // A basis that matches neither table, or whose third element has the wrong shape, is
            // rejected even though the fieldID itself parsed.
            if (SBUtils.compareContent(Basis, TP_BASIS) && isInteger(Char2.getField(2)))
                FK1 = readInt(Char2.getField(2));
            else if (SBUtils.compareContent(Basis, PP_BASIS) && Char2.getField(2).checkType((byte) 48, true)
                    && ((TElASN1ConstrainedTag) Char2.getField(2)).getCount() == 3)
            {
                TElASN1ConstrainedTag Ks = (TElASN1ConstrainedTag) Char2.getField(2);
                FK1 = readInt(Ks.getField(0));
                FK2 = readInt(Ks.getField(1));
                FK3 = readInt(Ks.getField(2));
            }
            else
                throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");
        }
        else
            throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");
        TElASN1ConstrainedTag Curve = (TElASN1ConstrainedTag) Seq.getField(2);
        if (Curve.getCount() < 2 || !Curve.getField(0).checkType((byte) 4, false) || !Curve.getField(1).checkType((byte) 4, false))
            throw new EElAlgorithmIdentifierError(Error);
        FA = ((TElASN1SimpleTag) Curve.getField(0)).getContent();
        FB = ((TElASN1SimpleTag) Curve.getField(1)).getContent();
        FSeed = SBUtils.emptyArray();
        // The seed is optional and must be a BIT STRING. Its first content byte, the unused-bits
        // count that saveSpecifiedCurve writes as 0, is dropped, so content of one byte or less
        // leaves no seed.
        if (Curve.getCount() > 2 && Curve.getField(2).checkType((byte) 3, false))
        {
            byte[] Bits = ((TElASN1SimpleTag) Curve.getField(2)).getContent();
            if (Bits != null && Bits.length > 1)
                FSeed = SBUtils.cloneArray(Bits, 1, Bits.length - 1);
        }
        // The base is kept as the raw OCTET STRING content, and FX and FY are not filled from it.
        FBase = ((TElASN1SimpleTag) Seq.getField(3)).getContent();
        FN = SBAlgorithmIdentifier.readASN1TagData((TElASN1SimpleTag) Seq.getField(4));
        FH = 1;
        // Next is the position after the optional cofactor. With a cofactor, the hash sequence is
        // looked for at index 6; without one, at index 5.
        int Next = 5;
        if (Seq.getCount() > Next && isInteger(Seq.getField(Next)))
            FH = readInt(Seq.getField(Next++));
        if (Seq.getCount() > Next && Seq.getField(Next).checkType((byte) 48, true))
        {
            TElASN1ConstrainedTag Hash = (TElASN1ConstrainedTag) Seq.getField(Next);
            // Only a hash sequence whose first element is an OID updates FHashAlgorithm; otherwise
            // the previous value stays.
            if (Hash.getCount() > 0 && Hash.getField(0).checkType((byte) 6, false))
                FHashAlgorithm = SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag) Hash.getField(0)).getContent());
        }
        // Set only after every check has passed, so when called from loadParameters a thrown error
        // leaves the flag false.
        FSpecifiedCurve = true;
    }

    void saveParameters(TElASN1ConstrainedTag Tag)
    {
        // A specified curve wins unless ImplicitCurve is also set. Implicit, or no curve OID,
        // gives NULL, and only otherwise is the named OID written. For example, both flags false
        // and FCurve empty writes NULL.
        if (FSpecifiedCurve && !FImplicitCurve)
        {
            saveSpecifiedCurve(addSequence(Tag));
            return;
        }
        if (FImplicitCurve || FCurve.length == 0)
        {
            addSimple(Tag, 5, SBUtils.emptyArray());
            return;
        }
        addSimple(Tag, 6, FCurve);
    }

    /** The base point as stored, or else encoded from X and Y. */
    final byte[] baseBuffer()
    {
        if (FBase.length > 0 || FX.length == 0 || FY.length == 0)
            return FBase;
        // The coordinate length is the field size in bytes. A 256-bit prime P gives (256 + 7) >>>
        // 3 = 32, and a binary field with M = 163 gives (163 + 7) >>> 3 = 21. The point built
        // below is 0x04 followed by X and Y, so 65 or 43 bytes.
        int Len = (FFieldType == 24578) ? (FM + 7) >>> 3 : (new java.math.BigInteger(1, FP).bitLength() + 7) >>> 3;
        byte[] X = SBECCommon.fitToSize(FX, Len);
        byte[] Y = SBECCommon.fitToSize(FY, Len);
        // A null from fitToSize falls back to FBase, which is empty at this point.
        if (X == null || Y == null)
            return FBase;
        return SBUtils.sbConcatArrays(new byte[] {4}, SBUtils.sbConcatArrays(X, Y));
    }

    final void saveSpecifiedCurve(TElASN1ConstrainedTag Seq)
    {
        // The version is always written as 1.
        addSimple(Seq, 2, new byte[] {1});
        TElASN1ConstrainedTag FieldID = addSequence(Seq);
        if (FFieldType == 24578)
        {
            addSimple(FieldID, 6, TByteArrayConst.assign(SBConstants.SB_OID_FLD_TYPE_F2M));
            TElASN1ConstrainedTag Char2 = addSequence(FieldID);
            addSimple(Char2, 2, intBytes(FM));
            // K2 and K3 both zero select the one-exponent TP_BASIS form; otherwise three exponents
            // are written under PP_BASIS.
            if (FK2 == 0 && FK3 == 0)
            {
                addSimple(Char2, 6, TP_BASIS);
                addSimple(Char2, 2, intBytes(FK1));
            }
            else
            {
                addSimple(Char2, 6, PP_BASIS);
                TElASN1ConstrainedTag Ks = addSequence(Char2);
                addSimple(Ks, 2, intBytes(FK1));
                addSimple(Ks, 2, intBytes(FK2));
                addSimple(Ks, 2, intBytes(FK3));
            }
        }
        else
        {
            addSimple(FieldID, 6, TByteArrayConst.assign(SBConstants.SB_OID_FLD_TYPE_FP));
            addSimple(FieldID, 2, FP);
        }
        TElASN1ConstrainedTag Curve = addSequence(Seq);
        addSimple(Curve, 4, FA);
        addSimple(Curve, 4, FB);
        // An empty seed is omitted. A present one gets a leading 0 byte as the BIT STRING
        // unused-bits count, which loadSpecifiedCurve strips again.
        if (FSeed.length > 0)
            addSimple(Curve, 3, SBUtils.sbConcatArrays(new byte[] {0}, FSeed));
        addSimple(Seq, 4, baseBuffer());
        addSimple(Seq, 2, FN);
        // The cofactor is always written, even when it is the default 1.
        addSimple(Seq, 2, intBytes(FH));
    }

    public boolean getIsPublicKeyAlgorithm()
    {
        return true;
    }

    public byte[] getCurve() { return FCurve; }
    public void setCurve(byte[] Value) { FCurve = SBUtils.cloneArray(Value); }
    public byte[] getP() { return FP; }
    public void setP(byte[] Value) { FP = SBUtils.cloneArray(Value); }
    public byte[] getA() { return FA; }
    public void setA(byte[] Value) { FA = SBUtils.cloneArray(Value); }
    public byte[] getB() { return FB; }
    public void setB(byte[] Value) { FB = SBUtils.cloneArray(Value); }
    public byte[] getN() { return FN; }
    public void setN(byte[] Value) { FN = SBUtils.cloneArray(Value); }
    public void setX(byte[] Value) { FX = SBUtils.cloneArray(Value); }
    public void setY(byte[] Value) { FY = SBUtils.cloneArray(Value); }
    /**
     * getBase goes through baseBuffer, so with no stored base but X and Y set it returns an
     * encoded point that setBase never received.
     */
    public byte[] getBase() { return baseBuffer(); }
    public void setBase(byte[] Value) { FBase = SBUtils.cloneArray(Value); }
    public byte[] getSeed() { return FSeed; }
    public void setSeed(byte[] Value) { FSeed = SBUtils.cloneArray(Value); }
    public int getFieldType() { return FFieldType; }
    public void setFieldType(int Value) { FFieldType = Value; }
    public int getM() { return FM; }
    public void setM(int Value) { FM = Value; }
    public int getK1() { return FK1; }
    public void setK1(int Value) { FK1 = Value; }
    public int getK2() { return FK2; }
    public void setK2(int Value) { FK2 = Value; }
    public int getK3() { return FK3; }
    public void setK3(int Value) { FK3 = Value; }
    public int getH() { return FH; }
    public void setH(int Value) { FH = Value; }
    public int getHashAlgorithm() { return FHashAlgorithm; }
    public void setHashAlgorithm(int Value) { FHashAlgorithm = Value; }
    public boolean getImplicitCurve() { return FImplicitCurve; }
    public void setImplicitCurve(boolean Value) { FImplicitCurve = Value; }
    public boolean getSpecifiedCurve() { return FSpecifiedCurve; }
    public void setSpecifiedCurve(boolean Value) { FSpecifiedCurve = Value; }
    public boolean getCompressPoints() { return FCompressPoints; }
    public void setCompressPoints(boolean Value) { FCompressPoints = Value; }
    public boolean getHybridPoints() { return FHybridPoints; }
    public void setHybridPoints(boolean Value) { FHybridPoints = Value; }

    public static void fpc_init_typed_consts_helper() {}

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to the erased T is unchecked, so the original throwable is thrown as it is
        // without the compiler requiring a throws clause.
        throw (T) thrown;
    }

    static { fpc_init_typed_consts_helper(); }
}
