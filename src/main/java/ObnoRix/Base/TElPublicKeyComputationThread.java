/*
 * Runs one public-key computation on a background thread and writes the results straight into
 * fields of its owning TElPublicKeyComputationToken. execute reads the owner's FTokenType ordinal
 * and calls one of seven routines: ElGamal encryption or signing, DSA signing, prime generation,
 * or DSA, RSA or ElGamal key generation. It swallows any Throwable and always ends by calling the
 * owner's onThreadTerminate. Each routine sets FFinished only as its last step, after all its
 * results are stored, so a false flag at termination means the chosen routine threw or no routine
 * matched. Long big-number calls receive progressHandler as a callback, which returns false once
 * the thread has been asked to terminate.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

class TElPublicKeyComputationThread extends TElThread
{
    /**
     * Requested size in bits for the generation routines: primeGeneration uses it in 32-bit units,
     * rsaGeneration and dsaGeneration in bytes, and elgamalGeneration passes it through unchanged;
     * no code in this class assigns it, so it must be set before the thread runs.
     */
    int FBits;
    /**
     * Token that supplies the inputs (FTokenType, moduli, keys) and receives every result; it is
     * also notified through onThreadTerminate when execute ends.
     */
    ObnoRix.Base.TElPublicKeyComputationToken FOwner;
    /**
     * Base for the modular exponentiations in elgamalEncrypt, elgamalSign and dsaSign; the two
     * argument-taking constructors create it empty and Destroy releases it.
     */
    TLInt FElgG;
    /**
     * Value raised to the power K in elgamalEncrypt, the only routine that reads it.
     */
    TLInt FElgY;
    /**
     * Becomes true only as the last step of a routine that stored all its results; it stays false
     * when that routine threw or the ordinal matched no case.
     */
    boolean FFinished;

    static
    {
        // Runs once when the class is loaded; the helper body is empty, so this has no effect.
        fpc_init_typed_consts_helper();
    }

        /**
         * Creates a new instance of {@link TElThread} with its {@code Suspended}
         * parameter set to {@code CreateSuspended}.
         */
        public TElPublicKeyComputationThread(boolean CreateSuspended)
        {
            super(CreateSuspended);
            // execute reads FOwner without a check, so an owner must be assigned before a thread
            // built this way runs.
            FOwner = null;
            {
                TLInt[] _tmp0 = new TLInt[1];
                // lCreate fills slot 0 of a one-element array, the by-reference idiom used for
                // every TLInt output in this class, and the value is then copied back into the
                // field.
                ObnoRix.Base.SBMath.lCreate(_tmp0);
                FElgG = _tmp0[0];
            };
            {
                TLInt[] _tmp0 = new TLInt[1];
                ObnoRix.Base.SBMath.lCreate(_tmp0);
                FElgY = _tmp0[0];
            }
            FFinished = false;
        }

        public TElPublicKeyComputationThread(ObnoRix.Base.TElPublicKeyComputationToken Owner)
        {
            // Always passes true for CreateSuspended, unlike the boolean constructor, which
            // forwards the caller's choice.
            super(true);
            FOwner = Owner;
            {
                TLInt[] _tmp0 = new TLInt[1];
                ObnoRix.Base.SBMath.lCreate(_tmp0);
                FElgG = _tmp0[0];
            };
            {
                TLInt[] _tmp0 = new TLInt[1];
                ObnoRix.Base.SBMath.lCreate(_tmp0);
                FElgY = _tmp0[0];
            }
            FFinished = false;
        }

        @Override
        public void Destroy()
        {
                    {
                        TLInt[] _tmp0 = {FElgG};
                        ObnoRix.Base.SBMath.lDestroy(_tmp0);
                        FElgG = _tmp0[0];
                    };
                    {
                        TLInt[] _tmp0 = {FElgY};
                        ObnoRix.Base.SBMath.lDestroy(_tmp0);
                        FElgY = _tmp0[0];
                    };
            super.Destroy();
        }

        @Override
        protected void execute()
        {
            // Everything thrown by a routine is caught here, including the
            // EElPublicKeyAsyncCalculatorError raised by the generation routines, and the finally
            // block still informs the owner.
            try {
                // run the computation selected by the owner's token type
                switch (FOwner.FTokenType.fpcOrdinal())
                {
                    // Ordinals outside 0 to 6 match no case, so nothing runs and FFinished stays
                    // false.
                    case 0:
                        elgamalEncrypt();
                        break;
                    case 1:
                        elgamalSign();
                        break;
                    case 2:
                        dsaSign();
                        break;
                    case 3:
                        primeGeneration();
                        break;
                    case 4:
                        dsaGeneration();
                        break;
                    case 5:
                        rsaGeneration();
                        break;
                    case 6:
                        elgamalGeneration();
                        break;
                }
            } catch (Throwable catchVar) {
                /*ignore any errors*/
            } finally {
                // Runs after success, failure or no match alike, so the owner gets one termination
                // call for each run of execute.
                FOwner.onThreadTerminate(this);
            }
        }

        /**
         * Progress callback for the long-running calls; it ignores data, returns true while the
         * thread runs, and returns false once termination of this thread has been requested.
         */
        final boolean progressHandler(TObject data)
        {
            final boolean result = !getTerminated();
            return result;
        }

        /**
         * Draws a random odd K about the size of the owner's FElgP until lgcd reports 1 against
         * T2, then stores FElgG^K mod FElgP in FElgA and FElgY^K mod FElgP in FElgT1. The
         * temporaries are created up front and destroyed in finally, whatever happens.
         */
        final void elgamalEncrypt()
        {
            TLInt K = null;
            TLInt T2 = null;
            TLInt T3 = null;
            TLInt One = null;
            {
                TLInt[] _tmp0 = new TLInt[1];
                ObnoRix.Base.SBMath.lCreate(_tmp0);
                K = _tmp0[0];
            };
            {
                TLInt[] _tmp0 = new TLInt[1];
                ObnoRix.Base.SBMath.lCreate(_tmp0);
                T2 = _tmp0[0];
            };
            {
                TLInt[] _tmp0 = new TLInt[1];
                ObnoRix.Base.SBMath.lCreate(_tmp0);
                T3 = _tmp0[0];
            };
            {
                TLInt[] _tmp0 = new TLInt[1];
                ObnoRix.Base.SBMath.lCreate(_tmp0);
                One = _tmp0[0];
            };
            try {
                for (;;)
                {
                    {
                        TLInt[] _tmp0 = {K};
                        // K gets as many digits as FElgP has, so it can start out larger than
                        // FElgP.
                        ObnoRix.Base.SBMath.lGenerate(_tmp0, FOwner.FElgP.Length);
                        K = _tmp0[0];
                    };
                    // Halves K until it is not greater than FElgP; for example, with FElgP 23 and
                    // K 100 the loop gives 50, then 25, then 12, and the odd step below turns 12
                    // into 13.
                    while (ObnoRix.Base.SBMath.lGreater(K, FOwner.FElgP))
                    {
                        {
                            {
                                TLInt[] _tmp0 = {K};
                                ObnoRix.Base.SBMath.lShr(_tmp0);
                                K = _tmp0[0];
                            };
                        }
                    };
                    // make K odd
                    K.Digits[0] = K.Digits[0] | 1;
                    {
                        TLInt[] _tmp0 = {T2};
                        ObnoRix.Base.SBMath.lSub(FOwner.FElgP, One, _tmp0);
                        T2 = _tmp0[0];
                    };
                    {
                        TLInt[] _tmp0 = {FOwner.FElgT1};
                        TLInt[] _tmp1 = {T3};
                        // The first lgcd output goes to the owner's FElgT1 and the second to T3;
                        // FElgT1 serves as scratch here and is overwritten with the second power
                        // below.
                        ObnoRix.Base.SBMath.lgcd(K, T2, _tmp0, _tmp1);
                        FOwner.FElgT1 = _tmp0[0];
                        T3 = _tmp1[0];
                    }
                    ;
                    // Retries with a fresh K until the gcd is the single digit 1, meaning K and T2
                    // share no factor.
                    if ((FOwner.FElgT1.Length == 1) && (FOwner.FElgT1.Digits[0] == 1))
                    {
                        break;
                    }
                };
                // A failure in either exponentiation is swallowed and leaves FFinished false; in
                // that case FElgA may already hold the first result.
                try {
                    {
                        TLInt[] _tmp0 = {FOwner.FElgA};
                        ObnoRix.Base.SBMath.lmModPower(FElgG, K, FOwner.FElgP, _tmp0, new ObnoRix.Base.TSBMathProgressFunc(this, "progressHandler", new Class[] {TObject.class}), null, true);
                        FOwner.FElgA = _tmp0[0];
                    };
                    {
                        TLInt[] _tmp0 = {FOwner.FElgT1};
                        ObnoRix.Base.SBMath.lmModPower(FElgY, K, FOwner.FElgP, _tmp0, new ObnoRix.Base.TSBMathProgressFunc(this, "progressHandler", new Class[] {TObject.class}), null, true);
                        FOwner.FElgT1 = _tmp0[0];
                    }
                    ;
                    FFinished = true;
                } catch (Throwable catchVar) {
                    /*ignore any errors*/
                }
            } finally {
                {
                    // The temporaries are destroyed in every case, including when the K loop or
                    // lgcd throws.
                    TLInt[] _tmp0 = {K};
                    ObnoRix.Base.SBMath.lDestroy(_tmp0);
                    K = _tmp0[0];
                };
                {
                    TLInt[] _tmp0 = {T2};
                    ObnoRix.Base.SBMath.lDestroy(_tmp0);
                    T2 = _tmp0[0];
                };
                {
                    TLInt[] _tmp0 = {T3};
                    ObnoRix.Base.SBMath.lDestroy(_tmp0);
                    T3 = _tmp0[0];
                };
                {
                    TLInt[] _tmp0 = {One};
                    ObnoRix.Base.SBMath.lDestroy(_tmp0);
                    One = _tmp0[0];
                }
            }
        }

        /**
         * Picks K the same way as elgamalEncrypt but tests it against the owner's FElgT2, keeps
         * the second lgcd output in the owner's FElgKInv, and stores FElgG^K mod FElgP in FElgA.
         */
        final void elgamalSign()
        {
            TLInt K = null;
            TLInt T1 = null;
            TLInt One = null;
            {
                TLInt[] _tmp0 = new TLInt[1];
                ObnoRix.Base.SBMath.lCreate(_tmp0);
                K = _tmp0[0];
            };
            {
                TLInt[] _tmp0 = new TLInt[1];
                ObnoRix.Base.SBMath.lCreate(_tmp0);
                T1 = _tmp0[0];
            };
            {
                TLInt[] _tmp0 = new TLInt[1];
                ObnoRix.Base.SBMath.lCreate(_tmp0);
                One = _tmp0[0];
            };
            try {
                {
                    TLInt[] _tmp0 = {FOwner.FElgT2};
                    // Computed once before the loop, because it does not change between draws of
                    // K.
                    ObnoRix.Base.SBMath.lSub(FOwner.FElgP, One, _tmp0);
                    FOwner.FElgT2 = _tmp0[0];
                };
                for (;;)
                {
                    {
                        TLInt[] _tmp0 = {K};
                        ObnoRix.Base.SBMath.lGenerate(_tmp0, FOwner.FElgP.Length);
                        K = _tmp0[0];
                    };
                    while (ObnoRix.Base.SBMath.lGreater(K, FOwner.FElgP))
                    {
                        {
                            {
                                TLInt[] _tmp0 = {K};
                                ObnoRix.Base.SBMath.lShr(_tmp0);
                                K = _tmp0[0];
                            };
                        }
                    };
                    // make K odd
                    K.Digits[0] = K.Digits[0] | 1;
                    {
                        TLInt[] _tmp0 = {T1};
                        TLInt[] _tmp1 = {FOwner.FElgKInv};
                        // T1 takes the gcd; each failed draw overwrites FElgKInv, so it ends up
                        // holding the second output of the accepted draw only.
                        ObnoRix.Base.SBMath.lgcd(K, FOwner.FElgT2, _tmp0, _tmp1);
                        T1 = _tmp0[0];
                        FOwner.FElgKInv = _tmp1[0];
                    }
                    ;
                    if ((T1.Length == 1) && (T1.Digits[0] == 1))
                    {
                        break;
                    }
                };
                try {
                    {
                        TLInt[] _tmp0 = {FOwner.FElgA};
                        // Here the thread itself is passed as the progress data, where
                        // elgamalEncrypt passes null; progressHandler ignores it either way.
                        ObnoRix.Base.SBMath.lmModPower(FElgG, K, FOwner.FElgP, _tmp0, new ObnoRix.Base.TSBMathProgressFunc(this, "progressHandler", new Class[] {TObject.class}), this, true);
                        FOwner.FElgA = _tmp0[0];
                    }
                    ;
                    FFinished = true;
                } catch (Throwable catchVar) {
                    /*ignore any errors*/
                }
            } finally {
                {
                    TLInt[] _tmp0 = {K};
                    ObnoRix.Base.SBMath.lDestroy(_tmp0);
                    K = _tmp0[0];
                };
                {
                    TLInt[] _tmp0 = {T1};
                    ObnoRix.Base.SBMath.lDestroy(_tmp0);
                    T1 = _tmp0[0];
                };
                {
                    TLInt[] _tmp0 = {One};
                    ObnoRix.Base.SBMath.lDestroy(_tmp0);
                    One = _tmp0[0];
                }
            }
        }

        /**
         * Turns FBits into a count of 32-bit units with an unsigned shift: 1024 gives 32, and 1000
         * gives 31 because the remainder is dropped. FPrime is passed directly rather than through
         * a one-slot array, so lGenPrime works on the owner's existing object.
         */
        final void primeGeneration()
        {
            try {
                ObnoRix.Base.SBMath.lGenPrime(FOwner.FPrime, FBits >>> 5, false, new ObnoRix.Base.TSBMathProgressFunc(this, "progressHandler", new Class[] {TObject.class}), null, true);
                FFinished = true;
            } catch (Throwable catchVar) {
                /*ignore any errors*/
            }
        }

        /**
         * Draws a random K, reduces it modulo FDSAQ into FDSAK, sets FDSAT1 to FElgG^K mod FDSAP,
         * and sets FDSAR to FDSAT1 mod FDSAQ. The random draw and the reduction sit outside any
         * try, so their failures reach execute's catch, while a failed exponentiation returns
         * early without setting FFinished.
         */
        final void dsaSign()
        {
            // The requested length is four times FDSAQ's digit count plus 8; for example, an FDSAQ
            // of 5 digits gives 28.
            ObnoRix.Base.SBRandom.sbRndGenerateLInt(FOwner.FDSAK, (FOwner.FDSAQ.Length << 2) + 8);
            {
                // FDSAK is drawn 64 bits longer than FDSAQ and then reduced modulo FDSAQ.
                TLInt[] _tmp0 = new TLInt[1];
                ObnoRix.Base.SBMath.lCreate(_tmp0);
                ObnoRix.Base.SBMath.lModEx(FOwner.FDSAK, FOwner.FDSAQ, _tmp0);
                TLInt[] _tmp1 = {FOwner.FDSAK};
                // The reduced value is stored before the old FDSAK is destroyed, so the field
                // never refers to a released number.
                FOwner.FDSAK = _tmp0[0];
                ObnoRix.Base.SBMath.lDestroy(_tmp1);
            }
            try {
                {
                    TLInt[] _tmp0 = {FOwner.FDSAT1};
                    // The base is this thread's own FElgG, not a field of the owner.
                    ObnoRix.Base.SBMath.lmModPower(FElgG, FOwner.FDSAK, FOwner.FDSAP, _tmp0, new ObnoRix.Base.TSBMathProgressFunc(this, "progressHandler", new Class[] {TObject.class}), null, true);
                    FOwner.FDSAT1 = _tmp0[0];
                };
            } catch (Throwable catchVar) {
                /*ignore any errors*/
                return;
            }
            {
                TLInt[] _tmp0 = {FOwner.FDSAR};
                ObnoRix.Base.SBMath.lModEx(FOwner.FDSAT1, FOwner.FDSAQ, _tmp0);
                FOwner.FDSAR = _tmp0[0];
            }
            ;
            FFinished = true;
        }

        /**
         * Generates an RSA key as a serialized blob with SBRSA.generate and splits that blob into
         * its parts with SBRSA.decodePrivateKey. It then copies the blob into the owner's FKeyBlob
         * and each part into an owner TLInt. All nine buffers are released in finally, whether or
         * not a step throws.
         */
        final void rsaGeneration() throws EElPublicKeyAsyncCalculatorError
        {
            byte[] BufM = new byte[0];
            byte[] BufPrivExp = new byte[0];
            byte[] BufPubExp = new byte[0];
            byte[] BufBlob = new byte[0];
            byte[] BufP = new byte[0];
            byte[] BufQ = new byte[0];
            byte[] BufExp1 = new byte[0];
            byte[] BufExp2 = new byte[0];
            byte[] BufCoeff = new byte[0];
            int Bytes = 0;
            int SizeM = 0;
            int SizePrivExp = 0;
            int SizePubExp = 0;
            int SizeBlob = 0;
            int SizeP = 0;
            int SizeQ = 0;
            int SizeExp1 = 0;
            int SizeExp2 = 0;
            int SizeCoeff = 0;
            try {
                // Capacities derived from FBits: for 1024 bits, Bytes is 128, SizeM is 132, and
                // SizeBlob is 65 + 512 + 5 + 64 = 646.
                Bytes = FBits >>> 3;
                SizeM = Bytes + 4;
                SizePrivExp = SizeM;
                SizePubExp = SizeM;
                SizeBlob = (((Bytes >>> 1) + 1) +
                        (Bytes << 2) + 5) + 64;
                {
                    byte[][] _tmp0 = {BufM};
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizeM);
                    BufM = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufPrivExp};
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizePrivExp);
                    BufPrivExp = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufPubExp};
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizePubExp);
                    BufPubExp = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufBlob};
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizeBlob);
                    BufBlob = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufM};
                    int[] _tmp1 = {SizeM};
                    byte[][] _tmp2 = {BufPubExp};
                    int[] _tmp3 = {SizePubExp};
                    byte[][] _tmp4 = {BufPrivExp};
                    int[] _tmp5 = {SizePrivExp};
                    byte[][] _tmp6 = {BufBlob};
                    int[] _tmp7 = {SizeBlob};
                    // The size variables go in as capacities and come back as whatever generate
                    // reports; a false result throws, and execute catches it.
                    boolean generated = SBRSA.generate(FBits, _tmp0, _tmp1, _tmp2, _tmp3, _tmp4, _tmp5, _tmp6, _tmp7, new ObnoRix.Base.TSBMathProgressFunc(this, "progressHandler", new Class[] {TObject.class}), this);
                    BufM = _tmp0[0];
                    SizeM = _tmp1[0];
                    BufPubExp = _tmp2[0];
                    SizePubExp = _tmp3[0];
                    BufPrivExp = _tmp4[0];
                    SizePrivExp = _tmp5[0];
                    BufBlob = _tmp6[0];
                    SizeBlob = _tmp7[0];
                    if (!generated)
                    {
                        throw new EElPublicKeyAsyncCalculatorError("RSA generation failed");
                    }
                }
                ;
                // The part sizes that generate reported are reset to capacities before decoding
                // reuses the buffers; SizeBlob is not reset and keeps the length generate
                // returned.
                SizeP = Bytes;
                SizeQ = Bytes;
                SizeExp1 = Bytes;
                SizeExp2 = Bytes;
                SizeCoeff = Bytes;
                SizeM = Bytes + 4;
                SizePrivExp = SizeM;
                SizePubExp = SizeM;
                {
                    byte[][] _tmp0 = {BufP};
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizeP);
                    BufP = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufQ};
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizeQ);
                    BufQ = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufExp1};
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizeExp1);
                    BufExp1 = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufExp2};
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizeExp2);
                    BufExp2 = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufCoeff};
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizeCoeff);
                    BufCoeff = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufBlob};
                    // Resizes BufBlob to that reported length, so decodePrivateKey receives only
                    // the bytes generate produced.
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizeBlob);
                    BufBlob = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufM};
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizeM);
                    BufM = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufPubExp};
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizePubExp);
                    BufPubExp = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufPrivExp};
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizePrivExp);
                    BufPrivExp = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufM};
                    int[] _tmp1 = {SizeM};
                    byte[][] _tmp2 = {BufPubExp};
                    int[] _tmp3 = {SizePubExp};
                    byte[][] _tmp4 = {BufPrivExp};
                    int[] _tmp5 = {SizePrivExp};
                    byte[][] _tmp6 = {BufP};
                    int[] _tmp7 = {SizeP};
                    byte[][] _tmp8 = {BufQ};
                    int[] _tmp9 = {SizeQ};
                    byte[][] _tmp10 = {BufExp1};
                    int[] _tmp11 = {SizeExp1};
                    byte[][] _tmp12 = {BufExp2};
                    int[] _tmp13 = {SizeExp2};
                    byte[][] _tmp14 = {BufCoeff};
                    int[] _tmp15 = {SizeCoeff};
                    // BufBlob is passed in directly, while every other buffer and size is passed
                    // by reference and comes back as the decoded part and its length.
                    boolean decoded = SBRSA.decodePrivateKey(BufBlob, _tmp0, _tmp1, _tmp2, _tmp3, _tmp4, _tmp5, _tmp6, _tmp7, _tmp8, _tmp9, _tmp10, _tmp11, _tmp12, _tmp13, _tmp14, _tmp15);
                    BufM = _tmp0[0];
                    SizeM = _tmp1[0];
                    BufPubExp = _tmp2[0];
                    SizePubExp = _tmp3[0];
                    BufPrivExp = _tmp4[0];
                    SizePrivExp = _tmp5[0];
                    BufP = _tmp6[0];
                    SizeP = _tmp7[0];
                    BufQ = _tmp8[0];
                    SizeQ = _tmp9[0];
                    BufExp1 = _tmp10[0];
                    SizeExp1 = _tmp11[0];
                    BufExp2 = _tmp12[0];
                    SizeExp2 = _tmp13[0];
                    BufCoeff = _tmp14[0];
                    SizeCoeff = _tmp15[0];
                    if (!decoded)
                    {
                        throw new EElPublicKeyAsyncCalculatorError("RSA private key decoding failed");
                    }
                }
                ;
                {
                    byte[][] _tmp0 = {FOwner.FKeyBlob};
                    // FKeyBlob is sized to the blob length first, and the next line copies that
                    // many bytes into it.
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizeBlob);
                    FOwner.FKeyBlob = _tmp0[0];
                };
                ObnoRix.Base.SBUtils.sbMove(BufBlob, 0, FOwner.FKeyBlob, 0, SizeBlob);
                {
                    TLInt[] _tmp0 = {FOwner.FRSAM};
                    // Each conversion uses the length that decoding reported, not the capacity.
                    ObnoRix.Base.SBUtils.pointerToLInt(_tmp0, BufM, SizeM);
                    FOwner.FRSAM = _tmp0[0];
                };
                {
                    TLInt[] _tmp0 = {FOwner.FRSAPrivExp};
                    ObnoRix.Base.SBUtils.pointerToLInt(_tmp0, BufPrivExp, SizePrivExp);
                    FOwner.FRSAPrivExp = _tmp0[0];
                };
                {
                    TLInt[] _tmp0 = {FOwner.FRSAPubExp};
                    ObnoRix.Base.SBUtils.pointerToLInt(_tmp0, BufPubExp, SizePubExp);
                    FOwner.FRSAPubExp = _tmp0[0];
                };
                {
                    TLInt[] _tmp0 = {FOwner.FRSAPrime1};
                    ObnoRix.Base.SBUtils.pointerToLInt(_tmp0, BufP, SizeP);
                    FOwner.FRSAPrime1 = _tmp0[0];
                };
                {
                    TLInt[] _tmp0 = {FOwner.FRSAPrime2};
                    ObnoRix.Base.SBUtils.pointerToLInt(_tmp0, BufQ, SizeQ);
                    FOwner.FRSAPrime2 = _tmp0[0];
                };
                {
                    TLInt[] _tmp0 = {FOwner.FRSAExp1};
                    ObnoRix.Base.SBUtils.pointerToLInt(_tmp0, BufExp1, SizeExp1);
                    FOwner.FRSAExp1 = _tmp0[0];
                };
                {
                    TLInt[] _tmp0 = {FOwner.FRSAExp2};
                    ObnoRix.Base.SBUtils.pointerToLInt(_tmp0, BufExp2, SizeExp2);
                    FOwner.FRSAExp2 = _tmp0[0];
                };
                {
                    TLInt[] _tmp0 = {FOwner.FRSACoeff};
                    ObnoRix.Base.SBUtils.pointerToLInt(_tmp0, BufCoeff, SizeCoeff);
                    FOwner.FRSACoeff = _tmp0[0];
                };
                FFinished = true;
            } finally {
                {
                    byte[][] _tmp0 = {BufM};
                    ObnoRix.Base.SBUtils.releaseArray(_tmp0);
                    BufM = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufPrivExp};
                    ObnoRix.Base.SBUtils.releaseArray(_tmp0);
                    BufPrivExp = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufPubExp};
                    ObnoRix.Base.SBUtils.releaseArray(_tmp0);
                    BufPubExp = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufBlob};
                    ObnoRix.Base.SBUtils.releaseArray(_tmp0);
                    BufBlob = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufP};
                    ObnoRix.Base.SBUtils.releaseArray(_tmp0);
                    BufP = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufQ};
                    ObnoRix.Base.SBUtils.releaseArray(_tmp0);
                    BufQ = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufExp1};
                    ObnoRix.Base.SBUtils.releaseArray(_tmp0);
                    BufExp1 = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufExp2};
                    ObnoRix.Base.SBUtils.releaseArray(_tmp0);
                    BufExp2 = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufCoeff};
                    ObnoRix.Base.SBUtils.releaseArray(_tmp0);
                    BufCoeff = _tmp0[0];
                }
            }
        }

        /**
         * Follows the same pattern as rsaGeneration, but a single SBDSA.generate call supplies all
         * parts, which go into the owner's FDSAP, FDSAQ, FDSAG, FDSAX, FDSAY and FKeyBlob with no
         * separate decoding step. The six buffers are released in finally.
         */
        final void dsaGeneration() throws EElMathException, EElPublicKeyAsyncCalculatorError
        {
            byte[] BufP = new byte[0];
            byte[] BufQ = new byte[0];
            byte[] BufG = new byte[0];
            byte[] BufY = new byte[0];
            byte[] BufX = new byte[0];
            byte[] BufBlob = new byte[0];
            int SizeP = 0;
            int SizeQ = 0;
            int SizeG = 0;
            int SizeY = 0;
            int SizeX = 0;
            int SizeBlob = 0;
            try {
                // For 1024 bits, SizeP is 132 and SizeBlob is 132 * 4 + 85 = 613, while Q gets a
                // fixed 20 bytes regardless of FBits.
                SizeP = (FBits >>> 3) + 4;
                SizeQ = 20;
                SizeG = SizeP;
                SizeY = SizeP;
                SizeX = SizeP;
                SizeBlob = (SizeP << 2) + 85;
                {
                    byte[][] _tmp0 = {BufP};
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizeP);
                    BufP = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufQ};
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizeQ);
                    BufQ = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufG};
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizeG);
                    BufG = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufY};
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizeY);
                    BufY = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufX};
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizeX);
                    BufX = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufBlob};
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizeBlob);
                    BufBlob = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufP};
                    int[] _tmp1 = {SizeP};
                    byte[][] _tmp2 = {BufQ};
                    int[] _tmp3 = {SizeQ};
                    byte[][] _tmp4 = {BufG};
                    int[] _tmp5 = {SizeG};
                    byte[][] _tmp6 = {BufY};
                    int[] _tmp7 = {SizeY};
                    byte[][] _tmp8 = {BufX};
                    int[] _tmp9 = {SizeX};
                    byte[][] _tmp10 = {BufBlob};
                    int[] _tmp11 = {SizeBlob};
                    // Sizes go in as capacities and come back as reported lengths; a false result
                    // throws, and execute catches it.
                    boolean generated = SBDSA.generate(FBits, _tmp0, _tmp1, _tmp2, _tmp3, _tmp4, _tmp5, _tmp6, _tmp7, _tmp8, _tmp9, _tmp10, _tmp11, new ObnoRix.Base.TSBMathProgressFunc(this, "progressHandler", new Class[] {TObject.class}), this);
                    BufP = _tmp0[0];
                    SizeP = _tmp1[0];
                    BufQ = _tmp2[0];
                    SizeQ = _tmp3[0];
                    BufG = _tmp4[0];
                    SizeG = _tmp5[0];
                    BufY = _tmp6[0];
                    SizeY = _tmp7[0];
                    BufX = _tmp8[0];
                    SizeX = _tmp9[0];
                    BufBlob = _tmp10[0];
                    SizeBlob = _tmp11[0];
                    if (!generated)
                    {
                        throw new EElPublicKeyAsyncCalculatorError("DSA generation failed");
                    }
                }
                ;
                {
                    TLInt[] _tmp0 = {FOwner.FDSAP};
                    // Each part is converted with the length that generate reported.
                    ObnoRix.Base.SBUtils.pointerToLInt(_tmp0, BufP, SizeP);
                    FOwner.FDSAP = _tmp0[0];
                };
                {
                    TLInt[] _tmp0 = {FOwner.FDSAQ};
                    ObnoRix.Base.SBUtils.pointerToLInt(_tmp0, BufQ, SizeQ);
                    FOwner.FDSAQ = _tmp0[0];
                };
                {
                    TLInt[] _tmp0 = {FOwner.FDSAG};
                    ObnoRix.Base.SBUtils.pointerToLInt(_tmp0, BufG, SizeG);
                    FOwner.FDSAG = _tmp0[0];
                };
                {
                    TLInt[] _tmp0 = {FOwner.FDSAX};
                    ObnoRix.Base.SBUtils.pointerToLInt(_tmp0, BufX, SizeX);
                    FOwner.FDSAX = _tmp0[0];
                };
                {
                    TLInt[] _tmp0 = {FOwner.FDSAY};
                    ObnoRix.Base.SBUtils.pointerToLInt(_tmp0, BufY, SizeY);
                    FOwner.FDSAY = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {FOwner.FKeyBlob};
                    ObnoRix.Base.SBUtils.setLength(_tmp0, SizeBlob);
                    FOwner.FKeyBlob = _tmp0[0];
                };
                ObnoRix.Base.SBUtils.sbMove(BufBlob, 0, FOwner.FKeyBlob, 0, SizeBlob);
                FFinished = true;
            } finally {
                {
                    byte[][] _tmp0 = {BufP};
                    ObnoRix.Base.SBUtils.releaseArray(_tmp0);
                    BufP = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufQ};
                    ObnoRix.Base.SBUtils.releaseArray(_tmp0);
                    BufQ = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufG};
                    ObnoRix.Base.SBUtils.releaseArray(_tmp0);
                    BufG = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufY};
                    ObnoRix.Base.SBUtils.releaseArray(_tmp0);
                    BufY = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufX};
                    ObnoRix.Base.SBUtils.releaseArray(_tmp0);
                    BufX = _tmp0[0];
                };
                {
                    byte[][] _tmp0 = {BufBlob};
                    ObnoRix.Base.SBUtils.releaseArray(_tmp0);
                    BufBlob = _tmp0[0];
                }
            }
        }

        /**
         * Fills the owner's FElgP, FElgT1, FElgT2 and FElgT3 through SBElgamal.generate, passing
         * the owner objects directly; a false result throws, execute catches it, and FFinished
         * stays false.
         */
        final void elgamalGeneration() throws EElPublicKeyAsyncCalculatorError
        {
            if (!ObnoRix.Base.SBElgamal.generate(FBits, FOwner.FElgP, FOwner.FElgT1, FOwner.FElgT2, FOwner.FElgT3, new ObnoRix.Base.TSBMathProgressFunc(this, "progressHandler", new Class[] {TObject.class}), this))
            {
                throw new EElPublicKeyAsyncCalculatorError("Elgamal generation failed");
            }
            ;
            FFinished = true;
        }

    /**
     * Leaves every field at its Java default, so FElgG and FElgY stay null and no owner is set.
     */
    public TElPublicKeyComputationThread()
    {
    }

    // dispatches to create__fpcvirtualclassmethod__ of the given class by reflection
    public static TElPublicKeyComputationThread create(Class<?> aSelf, boolean CreateSuspended)
    {
        VirtualClassMethodPv pv = new VirtualClassMethodPv();
        // An empty holder receives a deep copy of the lookup bound to aSelf and then performs the
        // call with CreateSuspended.
        new VirtualClassMethodPv(aSelf, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(pv);
        return pv.invoke(CreateSuspended);
    }

    /**
     * Ignores aSelf and always builds this exact class through the boolean constructor, so the
     * result has no owner.
     */
    public static TElPublicKeyComputationThread create__fpcvirtualclassmethod__(Class<?> aSelf, boolean CreateSuspended)
    {
        TElPublicKeyComputationThread result;
        result = new TElPublicKeyComputationThread(CreateSuspended);
        return result;
    }

    /**
     * Typed procedure-variable wrapper whose invoke passes the flag to the bound method and casts
     * the returned object to this class.
     */
    private static final class VirtualClassMethodPv extends FpcBaseProcVarType
    {
        public VirtualClassMethodPv()
        {
        }

        public VirtualClassMethodPv(TMethod meth)
        {
            super(meth);
        }

        public VirtualClassMethodPv(Object inst, java.lang.String methodName, Class<?>[] _args)
        {
            super(inst, methodName, _args);
        }

        final public TElPublicKeyComputationThread invoke(boolean CreateSuspended)
        {
            TElPublicKeyComputationThread result;
            result = (TElPublicKeyComputationThread) invokeObjectFunc(new Object[] {CreateSuspended });
            return result;
        }
    };
    /**
     * Empty; the static initializer is its only caller.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

}
