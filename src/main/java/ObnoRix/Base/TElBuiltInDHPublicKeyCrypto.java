/*
 * Performs Diffie-Hellman modular exponentiation as a built-in public-key crypto operation. Bytes
 * fed through the update methods are collected in FSpool, and the final methods use them as the
 * exponent, or use the key's X property when nothing was fed. encryptFinal raises the key's G to
 * that exponent modulo P, decryptFinal raises the key's peer Y to it modulo P, and each writes the
 * resulting integer as bytes through writeToOutput. The init methods must run first: they check
 * the key material and empty the spool, and reset empties it too. Key material is accepted only
 * for algorithm 29703, and the static create methods build instances through factory methods
 * looked up by name against a given class.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElBuiltInDHPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{

    /**
     * Bytes appended by encryptUpdate or decryptUpdate since the last init or reset. A null array
     * counts as empty, and when it is non-empty the final methods use its content as the exponent
     * instead of the key's X property.
     */
    byte[] FSpool;


protected static String getDescription(Class<?> c)
{
    return TElBuiltInPublicKeyCrypto.getDescription(c);
}

protected static String getName(Class<?> c)
{
    return TElBuiltInPublicKeyCrypto.getName(c);
}

protected static boolean isAlgorithmSupported(Class<?> c, int Alg)
{
    return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(c, Alg);
}

protected static boolean isAlgorithmSupported(Class<?> c, byte[] OID) throws ClassNotFoundException
{
    return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(c, OID);
}

/**
 * The __fpcvirtualclassmethod__ variants hold this class's own answers, while the plain static
 * methods above only forward to TElBuiltInPublicKeyCrypto with the class argument.
 */
protected static String getDescription__fpcvirtualclassmethod__(Class<?> c)
{
    return "Implements Diffie-Hellman key exchange algorithm";
}

protected static String getName__fpcvirtualclassmethod__(Class<?> c)
{
    return "DH";
}

protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int Alg)
{
    // 29703 is the DH algorithm identifier
    return Alg == 29703;
}

/**
 * No OID ever matches for this class; only the integer identifier checked by the overload above is
 * recognized.
 */
protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] OID)
{
    return false;
}

public TElBuiltInDHPublicKeyCrypto(byte[] OID) {

    super();

}

public TElBuiltInDHPublicKeyCrypto(int Alg) {

    super();

}

public TElBuiltInDHPublicKeyCrypto() {

    super();

}

@Override
public void Destroy()
{
    super.Destroy();

}

/**
 * Accepts only key material whose getIsPublic returns true; a null key or a non-public one raises
 * "Bad key material" before the spool is touched. Emptying FSpool here drops bytes left from an
 * earlier operation so they cannot become the next exponent. setLength takes a one-element array
 * so it can replace the array itself, which is why the result is copied back into the field.
 */
@Override
public void encryptInit() throws EElBuiltInCryptoProviderError {

    if (FKeyMaterial == null) {
        throw new EElBuiltInCryptoProviderError("Bad key material");
    }
    if (!FKeyMaterial.getIsPublic()) {
        throw new EElBuiltInCryptoProviderError("Bad key material");
    }
    byte[][] spoolRef = {FSpool};
    SBUtils.setLength(spoolRef, 0);
    FSpool = spoolRef[0];

}

/**
 * Appends Size bytes starting at Buffer[Index] by growing the spool to OldLen + Size and copying
 * into the new tail. For example, a 3-byte spool plus a 5-byte update becomes 8 bytes, with the
 * new bytes at positions 3 to 7; a Size of zero leaves the content unchanged.
 */
@Override
public void encryptUpdate(byte[] Buffer, int Index, int Size) {
    int OldLen = 0;
    OldLen = FSpool != null ? FSpool.length : 0;
    byte[][] spoolRef = {FSpool};
    SBUtils.setLength(spoolRef, OldLen + Size);
    FSpool = spoolRef[0];
    SBUtils.sbMove(Buffer, Index, FSpool, OldLen, Size);
}

/**
 * Computes G^X mod P, where G and P always come from the key properties and X comes from the
 * spooled bytes read as an integer, or from the key's X property when the spool is empty. The four
 * big integers are created before the inner try so its finally can destroy them even if reading
 * properties, the exponentiation or the output write throws; the outer finally then releases the
 * byte arrays.
 */
@Override
public void encryptFinal() {
    byte[] Res = new byte[0];
    byte[] FmtSource = new byte[0];
    TLInt G;
    TLInt P;
    TLInt X;
    TLInt R;
    int Size = 0;
    byte[] GV = new byte[0];
    byte[] XV = new byte[0];
    byte[] PV = new byte[0];
    try {
        {
            byte[][] fmtSourceRef = {FmtSource};
            SBUtils.setLength(fmtSourceRef, 0);
            FmtSource = fmtSourceRef[0];
        }
        {
            TLInt[] intRef = new TLInt[1];
            SBMath.lCreate(intRef);
            G = intRef[0];
        }
        {
            TLInt[] intRef = new TLInt[1];
            SBMath.lCreate(intRef);
            X = intRef[0];
        }
        {
            TLInt[] intRef = new TLInt[1];
            SBMath.lCreate(intRef);
            P = intRef[0];
        }
        {
            TLInt[] intRef = new TLInt[1];
            SBMath.lCreate(intRef);
            R = intRef[0];
        }
        try {
            GV = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), SBUtils.emptyArray());
            XV = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_X), SBUtils.emptyArray());
            PV = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), SBUtils.emptyArray());
            {
                TLInt[] intRef = {G};
                SBUtils.pointerToLInt(intRef, GV, GV != null ? GV.length : 0);
                G = intRef[0];
            }
            // Any spooled bytes, even a single one, take precedence over the stored X; only an
            // empty spool falls back to it.
            if ((FSpool != null ? FSpool.length : 0) == 0)
            {
                {
                    TLInt[] intRef = {X};
                    SBUtils.pointerToLInt(intRef, XV, XV != null ? XV.length : 0);
                    X = intRef[0];
                }
            }
            else
            {
                {
                    TLInt[] intRef = {X};
                    SBUtils.pointerToLInt(intRef, FSpool, FSpool != null ? FSpool.length : 0);
                    X = intRef[0];
                }
            }
            {
                TLInt[] intRef = {P};
                SBUtils.pointerToLInt(intRef, PV, PV != null ? PV.length : 0);
                P = intRef[0];
            }
            {
                TLInt[] intRef = {R};
                SBMath.lmModPower(G, X, P, intRef, new TSBMathProgressFunc(), null, false);
                R = intRef[0];
            }
            // The output buffer is R.Length shifted left by two, that is times four, so R.Length
            // 64 gives 256 bytes.
            Size = R.Length << 2;
            {
                byte[][] resRef = {Res};
                SBUtils.setLength(resRef, Size);
                Res = resRef[0];
            }
            {
                // lIntToPointer writes R into the buffer and reports through sizeRef how many
                // bytes it used, and only that many are passed to writeToOutput.
                byte[][] resRef = {Res};
                int[] sizeRef = {Size};
                SBUtils.lIntToPointer(R, resRef, sizeRef);
                Res = resRef[0];
                Size = sizeRef[0];
            }
            writeToOutput(Res, 0, Size);
        }
        finally
        {
            SBMath.lDestroy(new TLInt[]{G});
            SBMath.lDestroy(new TLInt[]{X});
            SBMath.lDestroy(new TLInt[]{P});
            SBMath.lDestroy(new TLInt[]{R});
        }
    }
    finally
    {
        SBUtils.releaseArray(new byte[][]{Res});
        SBUtils.releaseArray(new byte[][]{FmtSource});
        SBUtils.releaseArray(new byte[][]{GV});
        SBUtils.releaseArray(new byte[][]{XV});
        SBUtils.releaseArray(new byte[][]{PV});
    }

}

/**
 * Mirrors encryptInit but accepts only key material whose getIsSecret returns true; the spool is
 * emptied in the same way.
 */
@Override
public void decryptInit() throws EElBuiltInCryptoProviderError {

    if (FKeyMaterial == null) {
        throw new EElBuiltInCryptoProviderError("Bad key material");
    }
    if (!FKeyMaterial.getIsSecret()) {
        throw new EElBuiltInCryptoProviderError("Bad key material");
    }
    byte[][] spoolRef = {FSpool};
    SBUtils.setLength(spoolRef, 0);
    FSpool = spoolRef[0];

}

/**
 * Same append logic as encryptUpdate, writing into the same FSpool field.
 */
@Override
public void decryptUpdate(byte[] Buffer, int Index, int Size) {
    int OldLen = 0;
    OldLen = FSpool != null ? FSpool.length : 0;
    byte[][] spoolRef = {FSpool};
    SBUtils.setLength(spoolRef, OldLen + Size);
    FSpool = spoolRef[0];
    SBUtils.sbMove(Buffer, Index, FSpool, OldLen, Size);
}

/**
 * Computes PeerY^X mod P, the Diffie-Hellman shared value, using the key's peer Y property as the
 * base. Unlike encryptFinal, the key's X property is fetched only when the spool is empty, so with
 * spooled bytes the stored X is never read. Cleanup follows the same two-level try/finally,
 * destroying the integers first and then releasing the byte arrays.
 */
@Override
public void decryptFinal() {
    byte[] Res = new byte[0];
    byte[] FmtSource = new byte[0];
    TLInt Y;
    TLInt P;
    TLInt X;
    TLInt R;
    int Size = 0;
    byte[] PV = new byte[0];
    byte[] PeerYV = new byte[0];
    byte[] XV = new byte[0];
    try {
        {
            byte[][] fmtSourceRef = {FmtSource};
            SBUtils.setLength(fmtSourceRef, 0);
            FmtSource = fmtSourceRef[0];
        }
        {
            TLInt[] intRef = new TLInt[1];
            SBMath.lCreate(intRef);
            Y = intRef[0];
        }
        {
            TLInt[] intRef = new TLInt[1];
            SBMath.lCreate(intRef);
            X = intRef[0];
        }
        {
            TLInt[] intRef = new TLInt[1];
            SBMath.lCreate(intRef);
            P = intRef[0];
        }
        {
            TLInt[] intRef = new TLInt[1];
            SBMath.lCreate(intRef);
            R = intRef[0];
        }
        try {
            PV = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), SBUtils.emptyArray());
            PeerYV = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_PEER_Y), SBUtils.emptyArray());
            {
                TLInt[] intRef = {Y};
                SBUtils.pointerToLInt(intRef, PeerYV, PeerYV != null ? PeerYV.length : 0);
                Y = intRef[0];
            }
            if ((FSpool != null ? FSpool.length : 0) == 0)
            {
                XV = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_X), SBUtils.emptyArray());
                {
                    TLInt[] intRef = {X};
                    SBUtils.pointerToLInt(intRef, XV, XV != null ? XV.length : 0);
                    X = intRef[0];
                }
            }
            else
            {
                {
                    TLInt[] intRef = {X};
                    SBUtils.pointerToLInt(intRef, FSpool, FSpool != null ? FSpool.length : 0);
                    X = intRef[0];
                }
            }
            {
                TLInt[] intRef = {P};
                SBUtils.pointerToLInt(intRef, PV, PV != null ? PV.length : 0);
                P = intRef[0];
            }
            {
                TLInt[] intRef = {R};
                SBMath.lmModPower(Y, X, P, intRef, new TSBMathProgressFunc(), null, false);
                R = intRef[0];
            }
            // Sized the same way as in encryptFinal: a buffer of R.Length times four, with only
            // the byte count reported by lIntToPointer written out.
            Size = R.Length << 2;
            {
                byte[][] resRef = {Res};
                SBUtils.setLength(resRef, Size);
                Res = resRef[0];
            }
            {
                byte[][] resRef = {Res};
                int[] sizeRef = {Size};
                SBUtils.lIntToPointer(R, resRef, sizeRef);
                Res = resRef[0];
                Size = sizeRef[0];
            }
            writeToOutput(Res, 0, Size);
        }
        finally
        {
            SBMath.lDestroy(new TLInt[]{Y});
            SBMath.lDestroy(new TLInt[]{X});
            SBMath.lDestroy(new TLInt[]{P});
            SBMath.lDestroy(new TLInt[]{R});
        }
    }
    finally
    {
        SBUtils.releaseArray(new byte[][]{Res});
        SBUtils.releaseArray(new byte[][]{FmtSource});
        SBUtils.releaseArray(new byte[][]{PV});
        SBUtils.releaseArray(new byte[][]{PeerYV});
        SBUtils.releaseArray(new byte[][]{XV});
    }

}

/**
 * The estimate is the key size in whole bytes, bits >>> 3, so a 2048-bit key gives 256 and a
 * 1025-bit key gives 128, with the leftover bit dropped. Operation ordinals 2 and 4 are rejected,
 * and the key's algorithm must be 29703. For ordinals 0 and 1 the input may not exceed that byte
 * count: with 256, an InSize of 257 throws "Input too long" while 256 passes. The result never
 * depends on InBuffer or InIndex.
 */
@Override
public long estimateOutputSize(byte[] InBuffer, long InIndex, long InSize, TSBBuiltInPublicKeyOperation Operation) throws EElBuiltInCryptoProviderError {
    long result = 0;
    int PLen = 0;
    PLen = getKeyMaterial().getBits() >>> 3;
    {
        int operationOrdinal = Operation.fpcOrdinal();
        if (operationOrdinal == 2 || operationOrdinal == 4)
            throw new EElBuiltInCryptoProviderError("Not a signing algorithm");
    }
    if (getKeyMaterial().getAlgorithm() != 29703) {
        throw new EElBuiltInCryptoProviderError("Bad key material");
    }
    // input length is limited only for the first two operations (unsigned ordinal compare)
    if (Integer.compareUnsigned(Operation.fpcOrdinal(), 2) < 0 && PLen < InSize) {
        throw new EElBuiltInCryptoProviderError("Input too long");
    }
    result = PLen;
    return result;
}

@Override
public boolean getSupportsEncryption() {
    boolean result = false;
    result = true;
    return result;
}

@Override
public boolean getSupportsSigning() {
    boolean result = false;
    result = false;
    return result;
}

/**
 * The algorithm check runs before the assignment, so a rejected key leaves the previous
 * FKeyMaterial in place; a null Material fails with a NullPointerException on getAlgorithm.
 */
@Override
public void setKeyMaterial(TElCustomCryptoKey Material) throws EElBuiltInCryptoProviderError {

    if (Material.getAlgorithm() != 29703) {
        throw new EElBuiltInCryptoProviderError("Bad key material");
    }
    FKeyMaterial = Material;

}

@Override
protected void writeToOutput(byte[] Buffer, int Index, int Size) {

    super.writeToOutput(Buffer, Index, Size);

}

/**
 * Clears the spool after the base reset, so a later final call falls back to the key's X unless
 * new bytes are appended first.
 */
@Override
protected void reset() {

    super.reset();
    byte[][] spoolRef = {FSpool};
    SBUtils.setLength(spoolRef, 0);
    FSpool = spoolRef[0];

}

/**
 * Each create overload resolves a static method named create__fpcvirtualclassmethod__ with
 * matching parameter types against class c, copies that binding into a fresh proc var and invokes
 * it. The factory that runs therefore depends on c rather than being fixed here, and the int and
 * OID overloads pass their argument through to it.
 */
public static TElBuiltInDHPublicKeyCrypto create(Class<?> c) {
  CreateNoArgProcVar pv = new CreateNoArgProcVar();
  new CreateNoArgProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
  return pv.invoke();
}

public static TElBuiltInDHPublicKeyCrypto create(Class<?> c, int Alg) {
  CreateAlgProcVar pv = new CreateAlgProcVar();
  new CreateAlgProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class}).fpcDeepCopy(pv);
  return pv.invoke(Alg);
}

public static TElBuiltInDHPublicKeyCrypto create(Class<?> c, byte[] OID) throws ClassNotFoundException {
  CreateOidProcVar pv = new CreateOidProcVar();
  new CreateOidProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B")}).fpcDeepCopy(pv);
  return pv.invoke(OID);
}

/**
 * Factory targets reached by the create methods; each builds an instance with the constructor that
 * matches its parameters.
 */
public static TElBuiltInDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c) {
  TElBuiltInDHPublicKeyCrypto result = null;
  result = new TElBuiltInDHPublicKeyCrypto();
  return result;
}

public static TElBuiltInDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, int Alg) {
  TElBuiltInDHPublicKeyCrypto result = null;
  result = new TElBuiltInDHPublicKeyCrypto(Alg);
  return result;
}

public static TElBuiltInDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] OID) {
  TElBuiltInDHPublicKeyCrypto result = null;
  result = new TElBuiltInDHPublicKeyCrypto(OID);
  return result;
}

static
{
    fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}

/**
 * Typed wrapper over FpcBaseProcVarType for the OID factory; invoke packs OID into the argument
 * array and casts the returned object back to this class.
 */
private static final class CreateOidProcVar extends FpcBaseProcVarType
{
  public CreateOidProcVar()
  {
  }

  public CreateOidProcVar(Object inst, String methodName, Class[] argTypes)
  {
    super(inst, methodName, argTypes);
  }

  public CreateOidProcVar(TMethod meth)
  {
    super(meth);
  }

  public final TElBuiltInDHPublicKeyCrypto invoke(byte[] OID)
  {
    return (TElBuiltInDHPublicKeyCrypto) invokeObjectFunc(new Object[]{OID});
  }
}

/**
 * Same wrapper shape for the int factory; Alg is boxed to Integer when it is placed in the
 * argument array.
 */
private static final class CreateAlgProcVar extends FpcBaseProcVarType
{
  public CreateAlgProcVar()
  {
  }

  public CreateAlgProcVar(Object inst, String methodName, Class[] argTypes)
  {
    super(inst, methodName, argTypes);
  }

  public CreateAlgProcVar(TMethod meth)
  {
    super(meth);
  }

  public final TElBuiltInDHPublicKeyCrypto invoke(int Alg)
  {
    return (TElBuiltInDHPublicKeyCrypto) invokeObjectFunc(new Object[]{Alg});
  }
}

/**
 * Wrapper for the no-argument factory; invoke passes an empty argument array and casts the result.
 */
private static final class CreateNoArgProcVar extends FpcBaseProcVarType
{
  public CreateNoArgProcVar()
  {
  }

  public CreateNoArgProcVar(Object inst, String methodName, Class[] argTypes)
  {
    super(inst, methodName, argTypes);
  }

  public CreateNoArgProcVar(TMethod meth)
  {
    super(meth);
  }

  public final TElBuiltInDHPublicKeyCrypto invoke()
  {
    return (TElBuiltInDHPublicKeyCrypto) invokeObjectFunc(new Object[0]);
  }
}

}
