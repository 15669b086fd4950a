/*
 * Holds a Diffie-Hellman key as five byte arrays (prime, generator, private exponent, own public
 * value, peer public value) plus two flags saying whether public and secret material is present.
 * generate fills the arrays in one of two ways, picked from the provider options: a built-in
 * big-integer path, or the JDK "DH" KeyPairGenerator. Callers mostly read and write the arrays by
 * property ID through getKeyProp and setKeyProp, and setKeyProp recomputes both flags after every
 * write. reset empties all state; the provider constructor and generate both call it, so each
 * generation starts from an empty key.
 */
package ObnoRix.Base;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInDHCryptoKey extends TElBuiltInCryptoKey
{
    /**
     * Prime modulus, filled by generate or by setKeyProp; its byte length also drives getBits.
     */
    byte[]  FP;
    /**
     * Generator; the built-in generate path always sets it to 2.
     */
    byte[]  FG;
    /**
     * Own public value, computed as generator ^ exponent mod prime on the built-in path.
     */
    byte[]  FY;
    /**
     * Public value of the other party; only setKeyProp writes it, and its presence alone can set
     * both flags.
     */
    byte[]  FPeerY;
    /**
     * Private exponent; it is the only array that importSecret, exportSecret, clearSecret and
     * clonePublic touch.
     */
    byte[]  FX;
    boolean FPublicKey;
    boolean FSecretKey;

    /**
     * Calls reset after the base constructor, so a key built this way starts with all five arrays
     * at length zero and both flags false.
     */
    public TElBuiltInDHCryptoKey(TElCustomCryptoProvider CryptoProvider)
        throws EElCryptoKeyError
    {
        super(CryptoProvider);
        reset();
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    /**
     * Fills each holder's slot 0 from a JDK DH key pair of Bits size. The slots are nulled first,
     * so if the JDK call fails partway, no earlier values stay behind. Any Throwable, checked or
     * not, is passed on unchanged through rethrow. Note the argument order here is P, G, Y, X.
     */
    protected final void intExternalGenerateJava(int Bits, byte[][] P, byte[][] G, byte[][] Y, byte[][] X)
    {
        try
        {
            P[0] = null;
            G[0] = null;
            Y[0] = null;
            X[0] = null;
            KeyPairGenerator  keyGen        = KeyPairGenerator.getInstance("DH");
            keyGen.initialize(Bits);
            KeyPair           KP            = keyGen.genKeyPair();
            DHPublicKey       Pub           = (DHPublicKey)KP.getPublic();
            DHPrivateKey      Priv          = (DHPrivateKey)KP.getPrivate();
            DHParameterSpec   Params        = Pub.getParams();
            // BigInteger.toByteArray gives big-endian two's-complement bytes, which can start with
            // a zero sign byte; each value goes through both SBUtils and SBMath conversions before
            // it is stored.
            P[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(Params.getP().toByteArray()));
            G[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(Params.getG().toByteArray()));
            Y[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(Pub.getY().toByteArray()));
            X[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(Priv.getX().toByteArray()));
        }
        catch ( Throwable e ) 
        {
            throw rethrow(e);
        }
    }

    /**
     * Adapts the holder order P, G, X, Y used by generate to the P, G, Y, X order of
     * intExternalGenerateJava, then copies the four results back into the caller's holders.
     */
    protected final void externalGenerate(int Bits, byte[][] P, byte[][] G, byte[][] X, byte[][] Y)
    {
        byte[][]  PP  = new byte[1][];
        system.fpc_initialize_array_dynarr(PP,0);
        byte[][]  GG  = new byte[1][];
        system.fpc_initialize_array_dynarr(GG,0);
        byte[][]  XX = new byte[1][];
        system.fpc_initialize_array_dynarr(XX,0);
        byte[][]  YY = new byte[1][];
        system.fpc_initialize_array_dynarr(YY,0);
        // Y and X are passed in swapped positions on purpose to match the callee's signature;
        // swapping them here would store the private exponent as the public value.
        intExternalGenerateJava(Bits, PP, GG, YY, XX);
        P[0] = PP[0];
        G[0] = GG[0];
        X[0] = XX[0];
        Y[0] = YY[0];
    }

    protected final boolean externalGenerationSupported()
    {
        return true;
    }

    /**
     * Builds a fresh key of Bits size and marks it both public and secret. It resets first, so a
     * failure partway leaves an emptied key rather than the old one.
     */
    public void generate(int Bits, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData) throws EElBuiltInCryptoProviderError, EElCryptoKeyError
    {
        TSBProgressFunc  ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);

        boolean  UseExtGenerator = false;

        // The size limit applies only when a provider is set and its maximum is positive; for
        // example, with a maximum of 2048 and Bits 4096 this throws before reset, so the current
        // key is left untouched.
        if ((FCryptoProvider != null) && (FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) && (FCryptoProvider.getOptions().getMaxPublicKeySize() < Bits))
        {
            throw new EElBuiltInCryptoProviderError("Public key is too long");
        }

        reset();

        // The JDK path is taken only for a TElBuiltInCryptoProvider whose options enable platform
        // key generation. The negated clause would fall back to the built-in path only when
        // external generation is unsupported and rollback is enabled; because
        // externalGenerationSupported returns true, the platform option alone decides.
        if ((FCryptoProvider instanceof TElBuiltInCryptoProvider) && (((TElBuiltInCryptoProviderOptions)(((TElBuiltInCryptoProvider)FCryptoProvider).getOptions())).getUsePlatformKeyGeneration()) && !((!externalGenerationSupported()) && (((TElBuiltInCryptoProviderOptions)(((TElBuiltInCryptoProvider)FCryptoProvider).getOptions())).getRollbackToBuiltInKeyGeneration())))
        {
            UseExtGenerator = true;
        }
        if (UseExtGenerator == false)
        {
            // Each TLInt is created through a one-slot holder and copied into a local; the finally
            // block puts the locals back into the same holders before destroying them.
            TLInt[]  PP = new TLInt[1];
            SBMath.lCreate(PP);
            TLInt        P    = PP[0];
            TLInt[]  GG = new TLInt[1];
            SBMath.lCreate(GG);
            TLInt        G    = GG[0];
            TLInt[]  XX = new TLInt[1];
            SBMath.lCreate(XX);
            TLInt        X    = XX[0];
            TLInt[]  YY = new TLInt[1];
            SBMath.lCreate(YY);
            TLInt        Y    = YY[0];

            // Bits divided by 32, taken as the word count for the prime; for example, 1024 bits
            // gives L = 32.
            int          L    = Bits >>> 5;

            try
            {
                // generate p
                SBMath.lGenPrime(P, L, false, new TSBMathProgressFunc(), null, false);

                // set g to 2
                TLInt[]  GG2 = new TLInt[1];
                // lInit takes its target through a holder, so G is read back afterwards in case
                // the call replaced the instance; the same is done for Y around lmModPower.
                GG2[0] = G;
                SBMath.lInit(GG2, "2");
                G = GG2[0];

                // generate a private exponent
                SBRandom.sbRndGenerateLInt(X, Bits >>> 5);

                // compute g ^ x mod p
                TLInt[]  YY2 = new TLInt[1];
                YY2[0] = Y;
                SBMath.lmModPower(G, X, P, YY2, new TSBMathProgressFunc(), null, false);
                Y = YY2[0];

                // Length shifted left by 2 is the byte capacity, four bytes per word; for example,
                // a 32-word prime reserves 128 bytes before serialising.
                int GSize = G.Length << 2;
                byte[][]  LPtr0 = new byte[1][];
                system.fpc_initialize_array_dynarr(LPtr0,0);
                LPtr0[0] = FG;
                SBUtils.setLength(LPtr0, GSize);
                FG = LPtr0[0];

                int XSize = X.Length << 2;
                byte[][]  LPtr1 = new byte[1][];
                system.fpc_initialize_array_dynarr(LPtr1,0);
                LPtr1[0] = FX;
                SBUtils.setLength(LPtr1, XSize);
                FX = LPtr1[0];

                int PSize = P.Length << 2;
                byte[][]  LPtr2 = new byte[1][];
                system.fpc_initialize_array_dynarr(LPtr2,0);
                LPtr2[0] = FP;
                SBUtils.setLength(LPtr2, PSize);
                FP = LPtr2[0];

                int YSize = Y.Length << 2;
                byte[][]  LPtr3 = new byte[1][];
                system.fpc_initialize_array_dynarr(LPtr3,0);
                LPtr3[0] = FY;
                SBUtils.setLength(LPtr3, YSize);
                FY = LPtr3[0];

                // lIntToPointer writes each number into its array and reports the byte count
                // through the int holder; the sizes are read back so the setLength calls below can
                // cut each array to what was actually written.
                byte[][]  LPtr0_ref = new byte[1][];
                system.fpc_initialize_array_dynarr(LPtr0_ref,0);
                LPtr0_ref[0] = FG;
                int[]   L_ref = new int[1];
                L_ref[0] = GSize;
                SBUtils.lIntToPointer(G, LPtr0_ref, L_ref);
                FG = LPtr0_ref[0];
                GSize = L_ref[0];
                byte[][]  LPtr1_ref = new byte[1][];
                system.fpc_initialize_array_dynarr(LPtr1_ref,0);
                LPtr1_ref[0] = FX;
                int[]  L_ref2 = new int[1];
                L_ref2[0] = XSize;
                SBUtils.lIntToPointer(X, LPtr1_ref, L_ref2);
                FX = LPtr1_ref[0];
                XSize = L_ref2[0];
                byte[][]   LPtr2_ref = new byte[1][];
                system.fpc_initialize_array_dynarr(LPtr2_ref,0);
                LPtr2_ref[0] = FP;
                int[]   L_ref3 = new int[1];
                L_ref3[0] = PSize;
                SBUtils.lIntToPointer(P, LPtr2_ref, L_ref3);
                FP = LPtr2_ref[0];
                PSize = L_ref3[0];
                byte[][]   LPtr3_ref = new byte[1][];
                system.fpc_initialize_array_dynarr(LPtr3_ref,0);
                LPtr3_ref[0] = FY;
                int[]   L_ref4 = new int[1];
                L_ref4[0] = YSize;
                SBUtils.lIntToPointer(Y, LPtr3_ref, L_ref4);
                FY = LPtr3_ref[0];
                YSize = L_ref4[0];
                // Second round of setLength: trims each array from the reserved capacity down to
                // the length reported by lIntToPointer, so the arrays carry no spare trailing
                // bytes.
                byte[][]  LPtr0_ref2 = new byte[1][];
                system.fpc_initialize_array_dynarr(LPtr0_ref2,0);
                LPtr0_ref2[0] = FG;
                SBUtils.setLength(LPtr0_ref2, GSize);
                FG = LPtr0_ref2[0];
                byte[][]  LPtr1_ref2 = new byte[1][];
                system.fpc_initialize_array_dynarr(LPtr1_ref2,0);
                LPtr1_ref2[0] = FX;
                SBUtils.setLength(LPtr1_ref2, XSize);
                FX = LPtr1_ref2[0];
                byte[][]  LPtr2_ref2 = new byte[1][];
                system.fpc_initialize_array_dynarr(LPtr2_ref2,0);
                LPtr2_ref2[0] = FP;
                SBUtils.setLength(LPtr2_ref2, PSize);
                FP = LPtr2_ref2[0];
                byte[][]  LPtr3_ref2 = new byte[1][];
                system.fpc_initialize_array_dynarr(LPtr3_ref2,0);
                LPtr3_ref2[0] = FY;
                SBUtils.setLength(LPtr3_ref2, YSize);
                FY = LPtr3_ref2[0];
            }
            finally
            {
                // Restores the possibly replaced G and Y locals into their holders so that
                // lDestroy releases the current instances; this runs on both success and
                // exception.
                PP[0] = P;
                SBMath.lDestroy(PP);
                GG[0] = G;
                SBMath.lDestroy(GG);
                XX[0] = X;
                SBMath.lDestroy(XX);
                YY[0] = Y;
                SBMath.lDestroy(YY);

            }
        }
        else
        {
            // The holders start out with the current arrays, but externalGenerate overwrites every
            // slot; the fields then take the new values.
            byte[][]  LPtr2 = new byte[1][];
            system.fpc_initialize_array_dynarr(LPtr2,0);
            LPtr2[0] = FP;
            byte[][]  LPtr0 = new byte[1][];
            system.fpc_initialize_array_dynarr(LPtr0,0);
            LPtr0[0] = FG;
            byte[][]  LPtr1 = new byte[1][];
            system.fpc_initialize_array_dynarr(LPtr1,0);
            LPtr1[0] = FX;
            byte[][]  LPtr3 = new byte[1][];
            system.fpc_initialize_array_dynarr(LPtr3,0);
            LPtr3[0] = FY;
            externalGenerate(Bits, LPtr2, LPtr0, LPtr1, LPtr3);
            FP = LPtr2[0];
            FG = LPtr0[0];
            FX = LPtr1[0];
            FY = LPtr3[0];
        }

        // Both flags are set only after either path completes; an exception from either path skips
        // this, and the key keeps the cleared state from reset.
        FPublicKey = true;
        FSecretKey = true;
    }

    /**
     * Resets the base state, then cuts P, G, Y, peer Y and X to length zero through holders and
     * clears both flags.
     */
    public void reset()
        throws EElCryptoKeyError
    {
        super.reset();

        byte[][]  LPtr0 = new byte[1][];
        system.fpc_initialize_array_dynarr(LPtr0,0);
        LPtr0[0] = FP;
        SBUtils.setLength(LPtr0, 0);
        FP = LPtr0[0];
        byte[][]  LPtr1 = new byte[1][];
        system.fpc_initialize_array_dynarr(LPtr1,0);
        LPtr1[0] = FG;
        SBUtils.setLength(LPtr1, 0);
        FG = LPtr1[0];
        byte[][]  LPtr2 = new byte[1][];
        system.fpc_initialize_array_dynarr(LPtr2,0);
        LPtr2[0] = FY;
        SBUtils.setLength(LPtr2, 0);
        FY = LPtr2[0];
        byte[][]  LPtr3 = new byte[1][];
        system.fpc_initialize_array_dynarr(LPtr3,0);
        LPtr3[0] = FPeerY;
        SBUtils.setLength(LPtr3, 0);
        FPeerY = LPtr3[0];
        byte[][]  LPtr4 = new byte[1][];
        system.fpc_initialize_array_dynarr(LPtr4,0);
        LPtr4[0] = FX;
        SBUtils.setLength(LPtr4, 0);
        FX = LPtr4[0];
        FPublicKey = false;
        FSecretKey = false;
    }

    public void importPublic(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
    {
        // do nothing
    }

    /**
     * Copies Size bytes starting at StartIndex into a newly sized private exponent. It sets the
     * secret flag but leaves the public flag and the other arrays as they are.
     */
    public void importSecret(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
    {
        byte[][]  LPtr0 = new byte[1][];
        system.fpc_initialize_array_dynarr(LPtr0,0);
        LPtr0[0] = FX;
        SBUtils.setLength(LPtr0, Size);
        FX = LPtr0[0];
        SBUtils.sbMove(Buffer, StartIndex, FX, 0, FX != null?FX.length:0);
        FSecretKey = true;
    }

    public void exportPublic(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
    {
        // do nothing
    }

    /**
     * A Size of zero is a length query that reports the exponent length without copying. Otherwise
     * Size must be at least that length. For example, with a 128-byte exponent, Size 64 throws,
     * while Size 256 copies 128 bytes to Buffer[0] at StartIndex and sets Size to 128.
     */
    public void exportSecret(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
        throws EElBuiltInCryptoProviderError
    {
        if (Size[0] != 0)
        {
            if ((FX != null?FX.length:0) > Size[0])
            {
                throw new EElBuiltInCryptoProviderError("Buffer too small");
            }
            Size[0] = FX != null?FX.length:0;
            SBUtils.sbMove(FX, 0, Buffer[0], StartIndex, Size[0]);
        }
        else
        {
            Size[0] = FX != null ?FX.length:0;
        }
    }

    /**
     * Builds a new key on the same provider, which resets it, then fills all five arrays through
     * SBUtils.cloneArray and copies both flags. Unlike setKeyProp, this does not recompute the
     * flags.
     */
    public TElCustomCryptoKey clone(TElCPParameters Params)
        throws EElCryptoKeyError
    {
        TElBuiltInDHCryptoKey  Res;

        Res = new TElBuiltInDHCryptoKey(FCryptoProvider);
        Res.FP = SBUtils.cloneArray(FP);
        Res.FG = SBUtils.cloneArray(FG);
        Res.FX = SBUtils.cloneArray(FX);
        Res.FY = SBUtils.cloneArray(FY);
        Res.FPeerY = SBUtils.cloneArray(FPeerY);
        Res.FPublicKey = FPublicKey;
        Res.FSecretKey = FSecretKey;
        TElCustomCryptoKey result = Res;
        return result;
    }

    /**
     * Returns true only if the algorithm IDs match and Source's P, G and Y properties equal this
     * key's byte for byte; the private exponent and peer value play no part.
     */
    public boolean equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params)
    {
        boolean result = false;
        byte [] v = new byte[0];
        try
        {
            result = false;

            if (Source.getAlgorithm() != getAlgorithm())
            {
                return result;
            }

            result = true;
            // Each property is fetched even after an earlier mismatch, but once result is false,
            // the following comparisons are skipped and it stays false.
            v = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), null);

            if (result)
            {
                // Lengths are compared first, with null counted as zero, so two empty or null
                // arrays count as equal and compareMem runs only on arrays of the same size.
                if ((v  != null?v.length:0) == (FP  != null?FP.length:0))
                    result = SBUtils.compareMem(FP, 0, v, 0, FP  != null?FP.length:0);
                else
                    result = false;
            }
            else
                result = false;

            v = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), null);

            if (result)
            {
                if ((v  != null?v.length:0) == (FG  != null?FG.length:0))
                    result = SBUtils.compareMem(FG, 0, v, 0, FG  != null?FG.length:0);
                else
                    result = false;
            }
            else
                result = false;

            v = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_Y), null);

            if (result)
            {
                if ((v  != null?v.length:0) == (FY  != null?FY.length:0))
                    result = SBUtils.compareMem(FY, 0, v, 0, FY  != null?FY.length:0);
                else
                    result = false;
            }
            else
                result = false;

            return result;
        }
        finally
        {
            // The last fetched property array is released whichever way the method exits,
            // including the early return on an algorithm mismatch.
            byte[][]  LPtr0 = new byte[1][];
            system.fpc_initialize_array_dynarr(LPtr0,0);
            LPtr0[0] = v;
            SBUtils.releaseArray(LPtr0);

        }
    }

    /**
     * Clones everything, then empties the private exponent and clears the secret flag; the peer
     * value is kept, and the public flag is copied from this key.
     */
    public TElCustomCryptoKey clonePublic(TElCPParameters Params)
        throws EElCryptoKeyError
    {
        TElBuiltInDHCryptoKey  Res;

        Res = (TElBuiltInDHCryptoKey)clone(Params);
        Res.FX = SBUtils.emptyArray();
        Res.FSecretKey = false;
        TElCustomCryptoKey result = Res;
        return result;
    }

    /**
     * Matches PropID by content against the five DH property IDs and returns the matching field
     * through SBUtils.cloneArray; any other ID returns Default as given.
     */
    public byte[] getKeyProp(byte[] PropID, byte[] Default)
    {
        byte[] result;
        if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P)))
        {
            result = SBUtils.cloneArray(FP);
        }
        else
        {
            if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G)))
            {
                result = SBUtils.cloneArray(FG);
            }
            else
            {
                if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_X)))
                {
                    result = SBUtils.cloneArray(FX);
                }
                else
                {
                    if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_Y)))
                    {
                        result = SBUtils.cloneArray(FY);
                    }
                    else
                    {
                        if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_PEER_Y)))
                        {
                            result = SBUtils.cloneArray(FPeerY);
                        }
                        else
                        {
                            result = Default;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Stores Value through SBUtils.cloneArray into the field named by PropID; an unknown ID stores
     * nothing, but the flags below are still recomputed.
     */
    public void setKeyProp(byte[] PropID, byte[] Value)
    {
        if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P)))
        {
            FP = SBUtils.cloneArray(Value);
        }
        else
        {
            if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G)))
            {
                FG = SBUtils.cloneArray(Value);
            }
            else
            {
                if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_X)))
                {
                    FX = SBUtils.cloneArray(Value);
                }
                else
                {
                    if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_Y)))
                    {
                        FY = SBUtils.cloneArray(Value);
                    }
                    else
                    {
                        if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_PEER_Y)))
                        {
                            FPeerY = SBUtils.cloneArray(Value);
                        }
                    }
                }
            }
        }

        // Public means P and G are non-empty and at least one of Y or peer Y is non-empty; for
        // example, after setting only P, G and peer Y, this flag becomes true.
        if (((FP != null?FP.length:0) > 0) && ((FG != null?FG.length:0) > 0) && (((FY != null?FY.length:0) > 0) || ((FPeerY != null?FPeerY.length:0) > 0)))
        {
            FPublicKey = true;
        }
        else
        {
            FPublicKey = false;
        }

        // Secret needs the public condition plus a non-empty X or peer Y, so the same P, G and
        // peer Y example also sets the secret flag even though X is empty.
        if (FPublicKey)
        {
            if ((FX != null?FX.length:0) > 0)
            {
                FSecretKey = true;
            }
            else
            {
                if ((FPeerY != null?FPeerY.length:0) > 0)
                {
                    FSecretKey = true;
                }
                else
                {
                    FSecretKey = false;
                }
            }
        }
        else
        {
            FSecretKey = false;
        }
    }

    public boolean getIsPublic()
    {
        return FPublicKey;
    }

    public boolean getIsSecret()
    {
        return FSecretKey;
    }

    public boolean getIsExportable()
    {
        return true;
    }

    public boolean getIsPersistent()
    {
        return false;
    }

    public boolean getIsValid()
    {
        return true;
    }

    /**
     * Bit size comes from the stored prime length times eight; for example, a 128-byte prime gives
     * 1024, and an empty or null prime gives 0.
     */
    public int getBits()
    {
        return ((FP  != null?FP.length:0)) << 3;
    }

    public int getAlgorithm()
    {
        return 29703;
    }

    public TElCustomCryptoKeyStorage getKeyStorage()
    {
        return null;
    }

    /**
     * Calls reset, so clearing the public part also removes the private exponent, the peer value
     * and both flags.
     */
    public void clearPublic()
        throws EElCryptoKeyError
    {
        reset();
    }

    /**
     * Empties only the private exponent and clears the secret flag; P, G, Y, peer Y and the public
     * flag stay.
     */
    public void clearSecret()
    {
        FX = SBUtils.emptyArray();
        FSecretKey = false;
    }

    /**
     * Skips reset, so all arrays stay null and both flags false; the null checks throughout this
     * class treat null as length zero.
     */
    public TElBuiltInDHCryptoKey()
    {
    }


    /* Class methods support */
    public static  TElBuiltInDHCryptoKey create(Class<?> cls, TElCustomCryptoProvider CryptoProvider)
    {
        VirtualClassMethodProcVar  fpcVarT = new VirtualClassMethodProcVar(cls,
                         "create__fpcvirtualclassmethod__", new Class[]{ Class.class, TElCustomCryptoProvider.class  });
        VirtualClassMethodProcVar  fpcVar = new VirtualClassMethodProcVar();
        fpcVarT.fpcDeepCopy(fpcVar);
        return fpcVar.invoke(CryptoProvider);
    }
    /* Virtual class constructor */
    public static  TElBuiltInDHCryptoKey create__fpcvirtualclassmethod__  (Class<?> cls,  TElCustomCryptoProvider CryptoProvider)
        throws EElCryptoKeyError
    {
        TElBuiltInDHCryptoKey result = new TElBuiltInDHCryptoKey(CryptoProvider);
        return result;
    }

    /**
     * Throws ex as the generic T, so a checked exception leaves a method without a throws clause
     * unchanged; the RuntimeException return type exists only to allow the "throw rethrow(e)"
     * form.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T { throw (T)ex; };
    public static void fpc_init_typed_consts_helper()
    {
    }
    static
    {
        fpc_init_typed_consts_helper();
    }

    /* ------------- Virtual class methods invoker classes ----------------  */
    private static final class VirtualClassMethodProcVar
        extends FpcBaseProcVarType
    {

        public VirtualClassMethodProcVar  ()
        {
            super();
        }

        public VirtualClassMethodProcVar  (Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public VirtualClassMethodProcVar  (TMethod meth)
        {
            super(meth);
        }

        /**
         * Passes CryptoProvider as the only argument to the wrapped method and casts the returned
         * object to this key type.
         */
        public final  TElBuiltInDHCryptoKey  invoke(TElCustomCryptoProvider CryptoProvider)
        {
            TElBuiltInDHCryptoKey result = (TElBuiltInDHCryptoKey)invokeObjectFunc(new Object [] {CryptoProvider});
            return result;
        }

    } /* VirtualClassMethodProcVar */

}
