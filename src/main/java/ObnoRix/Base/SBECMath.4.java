package ObnoRix.Base;

public final class SBECMath {

    /**
     * Binary extended-Euclid inverse. Throughout, G1*A = U and G2*A = V (mod P), so whichever of
     * U, V reaches 1 carries the inverse in its G. P must be odd for fpDiv2 to halve mod P, and A
     * must be nonzero and coprime to P.
     */
    public static final void fpInv(TLInt A, TLInt P, TLInt[] C, int Field) {
        TLInt[] UHolder = new TLInt[1];
        SBMath.lCreate(UHolder);
        TLInt U = UHolder[0];

        TLInt[] VHolder = new TLInt[1];
        SBMath.lCreate(VHolder);
        TLInt V = VHolder[0];

        TLInt[] G1Holder = new TLInt[1];
        SBMath.lCreate(G1Holder);
        TLInt G1 = G1Holder[0];

        TLInt[] G2Holder = new TLInt[1];
        SBMath.lCreate(G2Holder);
        TLInt G2 = G2Holder[0];

        TLInt[] novar = new TLInt[] {U};
        SBMath.lCopy(novar, A);
        U = novar[0];

        novar = new TLInt[] {V};
        SBMath.lCopy(novar, P);
        V = novar[0];

        novar = new TLInt[] {G1};
        fpOne(novar, P);
        G1 = novar[0];

        novar = new TLInt[] {G2};
        fpZero(novar, P);
        G2 = novar[0];

        // Each pass strips factors of two and then subtracts the smaller from the larger, so U and
        // V shrink until one of them is 1.
        while(!(fpIsOne(U, P) || fpIsOne(V, P) )){
            // Halving U and G1 together keeps G1*A = U; halving U alone would break the relation.
            while(!((U.Digits[0] & 1) == 1)){
                novar = new TLInt[] {U};
                fpDiv2(U, P, novar);
                U = novar[0];
                novar = new TLInt[] {G1};
                fpDiv2(G1, P, novar);
                G1 = novar[0];
            }

            while(!((V.Digits[0] & 1) == 1)){
                novar = new TLInt[] {V};
                fpDiv2(V, P, novar);
                V = novar[0];
                novar = new TLInt[] {G2};
                fpDiv2(G2, P, novar);
                G2 = novar[0];
            }

            // Subtracting the G values in step with U and V keeps both relations; swapping the
            // pairs would mix them.
            if (fpCmp(U, V, P) < 0) {
                novar = new TLInt[] {V};
                fpSub(V, U, P, novar);
                V = novar[0];
                novar = new TLInt[] {G2};
                fpSub(G2, G1, P, novar);
                G2 = novar[0];
            } else {
                novar = new TLInt[] {U};
                fpSub(U, V, P, novar);
                U = novar[0];
                novar = new TLInt[] {G1};
                fpSub(G1, G2, P, novar);
                G1 = novar[0];
            }
        }
        // The loop only exits when U or V is 1, so if U is not 1 then V is, and G2 holds the
        // answer.
        if(!fpIsOne(U, P)){
            novar = new TLInt[] {C[0]};
            SBMath.lCopy(novar, G2);
            C[0] = novar[0];
        }else{
            novar = new TLInt[] {C[0]};
            SBMath.lCopy(novar, G1);
            C[0] = novar[0];
        }

        // The result is kept at P's digit width, like the other fp results.
        C[0].Length = P.Length;

        novar = new TLInt[] {U};
        SBMath.lDestroy(novar);
        U = novar[0];

        novar = new TLInt[] {V};
        SBMath.lDestroy(novar);
        V = novar[0];

        novar = new TLInt[] {G1};
        SBMath.lDestroy(novar);
        G1 = novar[0];

        novar = new TLInt[] {G2};
        SBMath.lDestroy(novar);
        G2 = novar[0];
    }

    /**
     * Same loop as fpInv, except G1 starts at A instead of 1. Here G1*B = A*U (mod P), so when U
     * is 1, G1 is A/B. B must be nonzero and coprime to P.
     */
    public static final void fpDiv(TLInt A, TLInt B, TLInt P, TLInt[] C, int Field) {
        TLInt[] UHolder = new TLInt[1];
        SBMath.lCreate(UHolder);
        TLInt U = UHolder[0];

        TLInt[] VHolder = new TLInt[1];
        SBMath.lCreate(VHolder);
        TLInt V = VHolder[0];

        TLInt[] G1Holder = new TLInt[1];
        SBMath.lCreate(G1Holder);
        TLInt G1 = G1Holder[0];

        TLInt[] G2Holder = new TLInt[1];
        SBMath.lCreate(G2Holder);
        TLInt G2 = G2Holder[0];

        TLInt[] novar = new TLInt[] {U};
        SBMath.lCopy(novar, B);
        U = novar[0];

        novar = new TLInt[] {V};
        SBMath.lCopy(novar, P);
        V = novar[0];

        novar = new TLInt[] {G1};
        SBMath.lCopy(novar, A);
        G1 = novar[0];

        novar = new TLInt[] {G2};
        fpZero(novar, P);
        G2 = novar[0];

        while( !(fpIsOne(U, P) || fpIsOne(V, P)) ) {
            while(!((U.Digits[0] & 1) == 1)){

                novar = new TLInt[] {U};
                fpDiv2(U, P, novar);
                U = novar[0];

                novar = new TLInt[] {G1};
                fpDiv2(G1, P, novar);
                G1 = novar[0];

            }

            while(!((V.Digits[0] & 1) == 1)){
                novar = new TLInt[] {V};
                fpDiv2(V, P, novar);
                V = novar[0];

                novar = new TLInt[] {G2};
                fpDiv2(G2, P, novar);
                G2 = novar[0];
            }

            if (fpCmp(U, V, P) < 0) {

                novar = new TLInt[] {V};
                fpSub(V, U, P, novar);
                V = novar[0];

                novar = new TLInt[] {G2};
                fpSub(G2, G1, P, novar);
                G2 = novar[0];
            }else{

                novar = new TLInt[] {U};
                fpSub(U, V, P, novar);
                U = novar[0];

                novar = new TLInt[] {G1};
                fpSub(G1, G2, P, novar);
                G1 = novar[0];
            }
        }

        if(!fpIsOne(U, P)){
            novar = new TLInt[] {C[0]};
            SBMath.lCopy(novar, G2);
            C[0] = novar[0];
        }else{
            novar = new TLInt[] {C[0]};
            SBMath.lCopy(novar, G1);
            C[0] = novar[0];
        }

        C[0].Length = P.Length;

        novar = new TLInt[] {U};
        SBMath.lDestroy(novar);
        U = novar[0];

        novar = new TLInt[] {V};
        SBMath.lDestroy(novar);
        V = novar[0];

        novar = new TLInt[] {G1};
        SBMath.lDestroy(novar);
        G1 = novar[0];

        novar = new TLInt[] {G2};
        SBMath.lDestroy(novar);
        G2 = novar[0];
    }

    /**
     * The modular power may come back shorter than P; the digits above it are zeroed and Length is
     * set to P's width. This assumes C's digit array holds at least P.Length digits.
     */
    static final void fpExp(TLInt A, TLInt E, TLInt P, TLInt[] C) {
        int I;

        TLInt[] novar = new TLInt[] {C[0]};
        SBMath.lmModPower(A, E, P, novar, new TSBMathProgressFunc(), null, false);
        C[0] = novar[0];

        for (I = C[0].Length + 1; I <= P.Length; I++){
            C[0].Digits[I - 1] = 0;
        }

        C[0].Length = P.Length;
    }

    /**
     * Computes U_K and V_K by stepping U_n = SP*U_(n-1) - SQ*U_(n-2) (V alike), starting from
     * U_0=0, U_1=1, V_0=2, V_1=SP. Only K.Digits[0] is read, so K must fit in one digit. K of 0 or
     * 1 yields U_1 and V_1. Example: SP=3, SQ=1, K=3 gives U=8, V=18.
     */
    static final void fpSlowLucasSequence(TLInt K, TLInt SP, TLInt SQ, TLInt P, TLInt[] U, TLInt[] V, int Field) {
        TLInt[] U0Holder = new TLInt[1];
        SBMath.lCreate(U0Holder);
        TLInt U0 = U0Holder[0];

        TLInt[] U1Holder = new TLInt[1];
        SBMath.lCreate(U1Holder);
        TLInt U1 = U1Holder[0];

        TLInt[] U2Holder = new TLInt[1];
        SBMath.lCreate(U2Holder);
        TLInt U2 = U2Holder[0];

        TLInt[] V0Holder = new TLInt[1];
        SBMath.lCreate(V0Holder);
        TLInt V0 = V0Holder[0];

        TLInt[] V1Holder = new TLInt[1];
        SBMath.lCreate(V1Holder);
        TLInt V1 = V1Holder[0];

        TLInt[] V2Holder = new TLInt[1];
        SBMath.lCreate(V2Holder);
        TLInt V2 = V2Holder[0];

        TLInt[] THolder = new TLInt[1];
        SBMath.lCreate(THolder);
        TLInt T = THolder[0];

        TLInt[] T1Holder = new TLInt[1];
        SBMath.lCreate(T1Holder);
        TLInt T1 = T1Holder[0];

        TLInt[] T2Holder = new TLInt[1];
        SBMath.lCreate(T2Holder);
        TLInt T2 = T2Holder[0];

        TLInt[] novar = new TLInt[] {U0};
        fpZero(novar, P);
        U0 = novar[0];

        novar = new TLInt[] {U1};
        fpOne(novar, P);
        U1 = novar[0];

        novar = new TLInt[] {V0};
        fpOne(novar, P);
        V0 = novar[0];

        // V_0 is 2, built as 1+1 in the field.
        novar = new TLInt[] {V0};
        fpAdd(V0, V0, P, novar);
        V0 = novar[0];

        novar = new TLInt[] {V1};
        SBMath.lCopy(novar, SP);
        V1 = novar[0];

        try {
           int I;

           int cnt = K.Digits[0];

           for (I = 2; I <= cnt; I++) {
              
              // T1 and T2 are scratch for fpMul. U2 and V2 are built before U0/U1 and V0/V1 shift,
              // because both terms need the old pair.
              novar = new TLInt[] {U2};
              fpMul(SP, U1, P, T1, T2, novar, Field);
              U2 = novar[0];

              novar = new TLInt[] {T};
              fpMul(SQ, U0, P, T1, T2, novar, Field);
              T = novar[0];

              novar = new TLInt[] {U2};
              fpSub(U2, T, P, novar);
              U2 = novar[0];

              novar = new TLInt[] {V2};
              fpMul(SP, V1, P, T1, T2, novar, Field);
              V2 = novar[0];

              novar = new TLInt[] {T};
              fpMul(SQ, V0, P, T1, T2, novar, Field);
              T = novar[0];

              novar = new TLInt[] {V2};
              fpSub(V2, T, P, novar);
              V2 = novar[0];

              novar = new TLInt[] {U0};
              SBMath.lCopy(novar, U1);
              U0 = novar[0];

              novar = new TLInt[] {U1};
              SBMath.lCopy(novar, U2);
              U1 = novar[0];

              novar = new TLInt[] {V0};
              SBMath.lCopy(novar, V1);
              V0 = novar[0];

              novar = new TLInt[] {V1};
              SBMath.lCopy(novar, V2);
              V1 = novar[0];
           }

           novar = new TLInt[] {U[0]};
           SBMath.lCopy(novar, U1);
           U[0] = novar[0];

           novar = new TLInt[] {V[0]};
           SBMath.lCopy(novar, V1);
           V[0] = novar[0];
        } finally {
           novar = new TLInt[] {U0};
           SBMath.lDestroy(novar);
           U0 = novar[0];

           novar = new TLInt[] {U1};
           SBMath.lDestroy(novar);
           U1 = novar[0];

           novar = new TLInt[] {U2};
           SBMath.lDestroy(novar);
           U2 = novar[0];

           novar = new TLInt[] {V0};
           SBMath.lDestroy(novar);
           V0 = novar[0];
          
           novar = new TLInt[] {V1};
           SBMath.lDestroy(novar);
           V1 = novar[0];
           
           novar = new TLInt[] {V2};
           SBMath.lDestroy(novar);
           V2 = novar[0];
           
           novar = new TLInt[] {T};
           SBMath.lDestroy(novar);
           T = novar[0];

           novar = new TLInt[] {T1};
           SBMath.lDestroy(novar);
           T1 = novar[0];

           novar = new TLInt[] {T2};
           SBMath.lDestroy(novar);
           T2 = novar[0];
        }
    }

   /**
    * Binary-ladder Lucas sequence. It starts at index 1 (U=1, V=SP), which stands for K's top bit,
    * then for each lower bit doubles the index and adds one when the bit is set. Halving needs P
    * odd. It returns false, leaving U=1 and V=SP, when D = SP^2 - 4*SQ is zero. Example: SP=3,
    * SQ=1, K=5 (binary 101) gives indices 1, 2, 4, 5 with U=55 and V=123.
    */
   static final boolean fpLucasSequence(TLInt K, TLInt SP, TLInt SQ, TLInt P, TLInt[] U, TLInt[] V, int Field)
   {
        TLInt[] DHolder = new TLInt[1];
        SBMath.lCreate(DHolder);
        TLInt D = DHolder[0];

        TLInt[] THolder = new TLInt[1];
        SBMath.lCreate(THolder);
        TLInt T = THolder[0];

        TLInt[] T1Holder = new TLInt[1];
        SBMath.lCreate(T1Holder);
        TLInt T1 = T1Holder[0];

        TLInt[] T2Holder = new TLInt[1];
        SBMath.lCreate(T2Holder);
        TLInt T2 = T2Holder[0];

        TLInt[] T3Holder = new TLInt[1];
        SBMath.lCreate(T3Holder);
        TLInt T3 = T3Holder[0];

        boolean result = false;
        try {
            int state = 2;
            int I;
            TLInt[] novar = new TLInt[] {U[0]};
            fpOne(novar, P);
            U[0] = novar[0];

            novar = new TLInt[] {V[0]};
            SBMath.lCopy(novar, SP);
            V[0] = novar[0];

            // D is the discriminant SP^2 - 4*SQ; 4*SQ is built by two doublings.
            novar = new TLInt[] {D};
            fpSqr(SP, P, T1, T2, novar, Field);
            D = novar[0];

            novar = new TLInt[] {T1};
            fpAdd(SQ, SQ, P, novar);
            T1 = novar[0];

            novar = new TLInt[] {T1};
            fpAdd(T1, T1, P, novar);
            T1 = novar[0];

            novar = new TLInt[] {D};
            fpSub(D, T1, P, novar);
            D = novar[0];

            if (!fpIsZero(D, P)) {

                int cnt = SBMath.lBitCount(K);

                for (I = cnt - 2; I >= 0; I--) {

                    // Doubling step: U_2k = U*V and V_2k = (V^2 + D*U^2)/2. Both come from the old
                    // U and V, so neither is stored until both are computed.
                    novar = new TLInt[] {T};
                    fpSqr(U[0], P, T1, T2, novar, Field);
                    T = novar[0];

                    novar = new TLInt[] {T3};
                    fpMul(T, D, P, T1, T2, novar, Field);
                    T3 = novar[0];

                    novar = new TLInt[] {T};
                    fpSqr(V[0], P, T1, T2, novar, Field);
                    T = novar[0];

                    // The sum in T1 must be halved before the next fpMul, which reuses T1 as
                    // scratch.
                    novar = new TLInt[] {T1};
                    fpAdd(T, T3, P, novar);
                    T1 = novar[0];

                    novar = new TLInt[] {T};
                    fpDiv2(T1, P, novar);
                    T = novar[0];

                    novar = new TLInt[] {T3};
                    fpMul(U[0], V[0], P, T1, T2, novar, Field);
                    T3 = novar[0];

                    novar = new TLInt[] {U[0]};
                    SBMath.lCopy(novar, T3);
                    U[0] = novar[0];

                    novar = new TLInt[] {V[0]};
                    SBMath.lCopy(novar, T);
                    V[0] = novar[0];

                    if (SBMath.lBitSet(K, I)) {
                        
                        // Add-one step: V_(k+1) = (D*U + SP*V)/2 and U_(k+1) = (SP*U + V)/2. Both
                        // read the current U and V, so they are copied back only after both are
                        // computed.
                        novar = new TLInt[] {T};
                        fpMul(D, U[0], P, T1, T2, novar, Field);
                        T = novar[0];

                        novar = new TLInt[] {T3};
                        fpMul(SP, V[0], P, T1, T2, novar, Field);
                        T3 = novar[0];

                        novar = new TLInt[] {T1};
                        fpAdd(T3, T, P, novar);
                        T1 = novar[0];

                        novar = new TLInt[] {T3};
                        fpDiv2(T1, P, novar);
                        T3 = novar[0];

                        novar = new TLInt[] {T};
                        fpMul(SP, U[0], P, T1, T2, novar, Field);
                        T = novar[0];

                        novar = new TLInt[] {T1};
                        fpAdd(T, V[0], P, novar);
                        T1 = novar[0];

                        novar = new TLInt[] {T};
                        fpDiv2(T1, P, novar);
                        T = novar[0];

                        novar = new TLInt[] {U[0]};
                        SBMath.lCopy(novar, T);
                        U[0] = novar[0];

                        novar = new TLInt[] {V[0]};
                        SBMath.lCopy(novar, T3);
                        V[0] = novar[0];
                    }
                }
                result = true;
                state = 0;
            } else
                state = 2;

        } finally {
            TLInt[] novar = new TLInt[] {D};
            SBMath.lDestroy(novar);
            D = novar[0];

            novar = new TLInt[] {T};
            SBMath.lDestroy(novar);
            T = novar[0];

            novar = new TLInt[] {T1};
            SBMath.lDestroy(novar);
            T1 = novar[0];

            novar = new TLInt[] {T2};
            SBMath.lDestroy(novar);
            T2 = novar[0];

            novar = new TLInt[] {T3};
            SBMath.lDestroy(novar);
            T3 = novar[0];
        }
        return result;
    }
}
