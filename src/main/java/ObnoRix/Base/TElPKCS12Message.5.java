package ObnoRix.Base;

public class TElPKCS12Message extends TObject
{

    /**
     * Checks whether the private key in KeyBuffer belongs to the public key of the
     * given certificate. RSA and DSA keys are decoded and their public parameters
     * compared, EC keys are compared through their key material, and algorithms 23
     * and 24 are accepted without a check.
     */
    protected final boolean keyCorresponds(TElX509Certificate Certificate, byte[] KeyBuffer)
    {
        // Every buffer starts as an empty array rather than null, so the release in the finally
        // block gets a valid array even in branches that never touch it.
        byte[] A = new byte[0];
        byte[] B = new byte[0];
        byte[] C = new byte[0];
        byte[] D = new byte[0];
        byte[] E = new byte[0];
        byte[] F = new byte[0];
        byte[] G = new byte[0];
        byte[] H = new byte[0];
        byte[] I = new byte[0];

        // The result stays false for any algorithm not listed below, and whenever the private key
        // cannot be decoded.
        boolean res = false;

        try
        {
            // Algorithms 0, 11 and 12 all share the RSA decoding path.
            if (Certificate.getPublicKeyAlgorithm() == 0 ||
                    Certificate.getPublicKeyAlgorithm() == 11 ||
                    Certificate.getPublicKeyAlgorithm() == 12)
            {
                int ASize = 0;
                int BSize = 0;

                byte[][] templr1 = {A};
                // Sizes start at 0, so the buffers are empty before the sizing call.
                SBUtils.setLength(templr1, ASize);
                A = templr1[0];
                byte[][] templr2 = {B};
                SBUtils.setLength(templr2, BSize);
                B = templr2[0];

                // the first call with empty buffers only reports the required sizes
                byte[][] templr3 = {A};
                // Java has no out parameters, so each buffer and size travels in a one-element
                // array. Both are read back after the call because the callee may replace the
                // array.
                int[] ival1 = {ASize};
                byte[][] templr4 = {B};
                int[] ival2 = {BSize};
                Certificate.getRSAParams(templr3, ival1, templr4, ival2);
                A = templr3[0];
                ASize = ival1[0];
                B = templr4[0];
                BSize = ival2[0];

                byte[][] templr5 = {A};
                SBUtils.setLength(templr5, ASize);
                A = templr5[0];
                byte[][] templr6 = {B};
                SBUtils.setLength(templr6, BSize);
                B = templr6[0];

                byte[][] templr7 = {A};
                int[] ival3 = {ASize};
                byte[][] templr8 = {B};
                int[] ival4 = {BSize};
                // The second call fills the buffers sized by the first and reports the lengths it
                // actually wrote. The trim that follows drops any unused tail: if 256 bytes were
                // reserved and 255 written, the buffer ends at 255 bytes before the comparison.
                Certificate.getRSAParams(templr7, ival3, templr8, ival4);
                A = templr7[0];
                ASize = ival3[0];
                B = templr8[0];
                BSize = ival4[0];

                byte[][] templr9 = {A};
                SBUtils.setLength(templr9, ASize);
                A = templr9[0];
                byte[][] templr10 = {B};
                SBUtils.setLength(templr10, BSize);
                B = templr10[0];

                int CSize = 0;
                int DSize = 0;
                int ESize = 0;

                byte[][] templr11 = {C};
                SBUtils.setLength(templr11, CSize);
                C = templr11[0];
                byte[][] templr12 = {D};
                SBUtils.setLength(templr12, DSize);
                D = templr12[0];
                byte[][] templr13 = {E};
                SBUtils.setLength(templr13, ESize);
                E = templr13[0];

                byte[][] templr14 = {C};
                int[] ival5 = {CSize};
                byte[][] templr15 = {D};
                int[] ival6 = {DSize};
                byte[][] templr16 = {E};
                int[] ival7 = {ESize};
                // The private key is decoded with the same two-call pattern. The result of this
                // sizing call is ignored; only the second call decides.
                SBRSA.decodePrivateKey(KeyBuffer, templr14, ival5, templr15, ival6, templr16, ival7);
                C = templr14[0];
                CSize = ival5[0];
                D = templr15[0];
                DSize = ival6[0];
                E = templr16[0];
                ESize = ival7[0];

                byte[][] templr17 = {C};
                SBUtils.setLength(templr17, CSize);
                C = templr17[0];
                byte[][] templr18 = {D};
                SBUtils.setLength(templr18, DSize);
                D = templr18[0];
                byte[][] templr19 = {E};
                SBUtils.setLength(templr19, ESize);
                E = templr19[0];

                byte[][] templr20 = {C};
                int[] ival8 = {CSize};
                byte[][] templr21 = {D};
                int[] ival9 = {DSize};
                byte[][] templr22 = {E};
                int[] ival10 = {ESize};
                boolean res1 = SBRSA.decodePrivateKey(KeyBuffer, templr20, ival8, templr21, ival9, templr22, ival10);
                C = templr20[0];
                CSize = ival8[0];
                D = templr21[0];
                DSize = ival9[0];
                E = templr22[0];

                // A failed decode leaves res false. On success, C from the key must match A from
                // the certificate and D must match B, or the key is rejected.
                if (res1)
                {
                    byte[][] templr23 = {C};
                    SBUtils.setLength(templr23, CSize);
                    C = templr23[0];
                    byte[][] templr24 = {D};
                    SBUtils.setLength(templr24, DSize);
                    D = templr24[0];

                    //compare values
                    if (SBPKCS12.compareLongIntMem(C, A) && SBPKCS12.compareLongIntMem(B, D))
                    {
                        res = true;
                    }
                    else
                    {
                        res = false;
                    }
                }
            }
            else if (Certificate.getPublicKeyAlgorithm() == 4)
            {
                int ASize = 0;
                int BSize = 0;
                int CSize = 0;
                int DSize = 0;

                byte[][] templr1 = {A};
                SBUtils.setLength(templr1, ASize);
                A = templr1[0];
                byte[][] templr2 = {B};
                SBUtils.setLength(templr2, BSize);
                B = templr2[0];
                byte[][] templr3 = {C};
                SBUtils.setLength(templr3, CSize);
                C = templr3[0];
                byte[][] templr4 = {D};
                SBUtils.setLength(templr4, DSize);
                D = templr4[0];

                // the first call with empty buffers only reports the required sizes
                byte[][] templr5 = {A};
                int[] ival1 = {ASize};
                byte[][] templr6 = {B};
                int[] ival2 = {BSize};
                byte[][] templr7 = {C};
                int[] ival3 = {CSize};
                byte[][] templr8 = {D};
                int[] ival4 = {DSize};
                // Same two-call pattern as the RSA path, here with four certificate parameters.
                Certificate.getDSSParams(templr5, ival1, templr6, ival2, templr7, ival3, templr8, ival4);
                A = templr5[0];
                ASize = ival1[0];
                B = templr6[0];
                BSize = ival2[0];
                C = templr7[0];
                CSize = ival3[0];
                D = templr8[0];
                DSize = ival4[0];

                byte[][] templr9 = {A};
                SBUtils.setLength(templr9, ASize);
                A = templr9[0];
                byte[][] templr10 = {B};
                SBUtils.setLength(templr10, BSize);
                B = templr10[0];
                byte[][] templr11 = {C};
                SBUtils.setLength(templr11, CSize);
                C = templr11[0];
                byte[][] templr12 = {D};
                SBUtils.setLength(templr12, DSize);
                D = templr12[0];

                byte[][] templr13 = {A};
                int[] ival5 = {ASize};
                byte[][] templr14 = {B};
                int[] ival6 = {BSize};
                byte[][] templr15 = {C};
                int[] ival7 = {CSize};
                byte[][] templr16 = {D};
                int[] ival8 = {DSize};
                Certificate.getDSSParams(templr13, ival5, templr14, ival6, templr15, ival7, templr16, ival8);
                A = templr13[0];
                ASize = ival5[0];
                B = templr14[0];
                BSize = ival6[0];
                C = templr15[0];
                CSize = ival7[0];
                D = templr16[0];
                DSize = ival8[0];

                byte[][] templr17 = {A};
                SBUtils.setLength(templr17, ASize);
                A = templr17[0];
                byte[][] templr18 = {B};
                SBUtils.setLength(templr18, BSize);
                B = templr18[0];
                byte[][] templr19 = {C};
                SBUtils.setLength(templr19, CSize);
                C = templr19[0];
                byte[][] templr20 = {D};
                SBUtils.setLength(templr20, DSize);
                D = templr20[0];

                int ESize = 0;
                int FSize = 0;
                int GSize = 0;
                int HSize = 0;
                int ISize = 0;

                byte[][] templr21 = {E};
                SBUtils.setLength(templr21, ESize);
                E = templr21[0];
                byte[][] templr22 = {F};
                SBUtils.setLength(templr22, FSize);
                F = templr22[0];
                byte[][] templr23 = {G};
                SBUtils.setLength(templr23, GSize);
                G = templr23[0];
                byte[][] templr24 = {H};
                SBUtils.setLength(templr24, HSize);
                H = templr24[0];
                byte[][] templr25 = {I};
                SBUtils.setLength(templr25, ISize);
                I = templr25[0];

                byte[][] templr26 = {E};
                int[] ival9 = {ESize};
                byte[][] templr27 = {F};
                int[] ival10 = {FSize};
                byte[][] templr28 = {G};
                int[] ival11 = {GSize};
                byte[][] templr29 = {H};
                int[] ival12 = {HSize};
                byte[][] templr30 = {I};
                int[] ival13 = {ISize};
                SBDSA.decodePrivateKey(KeyBuffer, templr26, ival9, templr27, ival10, templr28, ival11,
                        templr29, ival12, templr30, ival13);
                E = templr26[0];
                ESize = ival9[0];
                F = templr27[0];
                FSize = ival10[0];
                G = templr28[0];
                GSize = ival11[0];
                H = templr29[0];
                HSize = ival12[0];
                I = templr30[0];
                ISize = ival13[0];

                byte[][] templr31 = {E};
                SBUtils.setLength(templr31, ESize);
                E = templr31[0];
                byte[][] templr32 = {F};
                SBUtils.setLength(templr32, FSize);
                F = templr32[0];
                byte[][] templr33 = {G};
                SBUtils.setLength(templr33, GSize);
                G = templr33[0];
                byte[][] templr34 = {H};
                SBUtils.setLength(templr34, HSize);
                H = templr34[0];
                byte[][] templr35 = {I};
                SBUtils.setLength(templr35, ISize);
                I = templr35[0];

                byte[][] templr36 = {E};
                int[] ival14 = {ESize};
                byte[][] templr37 = {F};
                int[] ival15 = {FSize};
                byte[][] templr38 = {G};
                int[] ival16 = {GSize};
                byte[][] templr39 = {H};
                int[] ival17 = {HSize};
                byte[][] templr40 = {I};
                int[] ival18 = {ISize};
                boolean res1 = SBDSA.decodePrivateKey(KeyBuffer, templr36, ival14, templr37, ival15, templr38, ival16,
                        templr39, ival17, templr40, ival18);
                E = templr36[0];
                ESize = ival14[0];
                F = templr37[0];
                FSize = ival15[0];
                G = templr38[0];
                GSize = ival16[0];
                H = templr39[0];
                HSize = ival17[0];
                I = templr40[0];

                // A failed decode leaves res false. On success, A to D from the certificate must
                // match E to H from the key in that order, and a single mismatch rejects the key.
                if (res1)
                {
                    byte[][] templr41 = {E};
                    SBUtils.setLength(templr41, ESize);
                    E = templr41[0];
                    byte[][] templr42 = {F};
                    SBUtils.setLength(templr42, FSize);
                    F = templr42[0];
                    byte[][] templr43 = {G};
                    SBUtils.setLength(templr43, GSize);
                    G = templr43[0];
                    byte[][] templr44 = {H};
                    SBUtils.setLength(templr44, HSize);
                    H = templr44[0];

                    //compare values
                    if (SBPKCS12.compareLongIntMem(A, E) && SBPKCS12.compareLongIntMem(B, F)
                            && SBPKCS12.compareLongIntMem(C, G) && SBPKCS12.compareLongIntMem(D, H))
                    {
                        res = true;
                    }
                    else
                    {
                        res = false;
                    }
                }
            }
            else if (Certificate.getPublicKeyAlgorithm() == 21)
            {
                // EC keys are compared through their key material; any failure means "no match"
                try
                {
                    // An exception raised while building or comparing the EC material is
                    // swallowed, so a malformed key before the comparison leaves res false instead
                    // of raising an error. The material is freed in the inner finally either way.
                    TElECKeyMaterial ECKM = new TElECKeyMaterial();
                    try
                    {
                        // The key material starts from the certificate's own material before the
                        // secret is loaded. Calling equals with true then compares the result
                        // against the certificate's material.
                        ECKM.assign(Certificate.getKeyMaterial());
                        // A null KeyBuffer is passed on as length 0 instead of being dereferenced.
                        ECKM.loadSecret(KeyBuffer, 0, KeyBuffer != null ? KeyBuffer.length : 0);
                        res = ECKM.equals(Certificate.getKeyMaterial(), true);
                    }
                    finally
                    {
                        Object[] tempvar = {ECKM};
                        SBUtils.freeAndNil(tempvar);
                    }
                }
                catch (Throwable e)
                {
                }
            }
            else if (Certificate.getPublicKeyAlgorithm() == 23 ||
                    Certificate.getPublicKeyAlgorithm() == 24)
            {
                // Algorithms 23 and 24 report a match without reading KeyBuffer, so even a null or
                // empty buffer returns true.
                res = true;
            }
        }
        finally
        {
            // The finally block runs on every path, including exceptions from the RSA and DSA
            // branches. Those are not caught here, so they propagate only after all nine buffers
            // are released. Each buffer is wrapped in a one-element array because releaseArrays
            // receives them by reference.
            byte[][] temp1 = {A};
            byte[][] temp2 = {B};
            byte[][] temp3 = {C};
            byte[][] temp4 = {D};
            byte[][] temp5 = {E};
            byte[][] temp6 = {F};
            byte[][] temp7 = {G};
            byte[][] temp8 = {H};
            byte[][] temp9 = {I};
            SBUtils.releaseArrays(temp1, temp2, temp3, temp4, temp5, temp6, temp7, temp8, temp9);
        }

        return res;
    }

}
