package ObnoRix.Base;
import org.freepascal.rtl.system;

public final class SBRSA {
    /**
     * Signs Hash with a PKCS#1 RSAPrivateKey blob using type 1 padding and CRT. Returns false for
     * a malformed key, when SignatureSize is smaller than the modulus (SignatureSize then gets the
     * needed length), or when Hash is too long (SignatureSize then gets 0).
     */
    public static final boolean sign(byte[] Hash, byte[] PrivateKeyBlob, byte[][] Signature, int[] SignatureSize,
            TElRSAAntiTimingParams AntiTimingParams) {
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
                // The blob must hold exactly one constructed tag whose nine children follow the
                // RSAPrivateKey order: version, n, e, d, p, q, dP, dQ, qInv.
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
                // INTEGER content may carry leading zero sign bytes; for example 129 content bytes
                // with one leading zero give a 128-byte modulus.
                while ( ((Buf != null ? Buf.length : 0) > I) && ((Buf[I] & 0xff & 0xFF) == 0)) {
                	I++;
                }
                Buf = SBStrUtils.copy(Buf, I, (Buf != null ? Buf.length : 0) - I);
                if ((Buf != null ? Buf.length : 0) > (SignatureSize[0])) {
                	SignatureSize[0] = (Buf != null ? Buf.length : 0);
                	return result;
                }
		
        
                SigSize = (Buf != null ? Buf.length : 0);
                MaxHashSize = (((TElASN1SimpleTag) (CTag.getField(1))).getContent() != null ? ((TElASN1SimpleTag) (CTag.getField(1))).getContent().length : 0) - 11;
                // The limit is the modulus content length minus 11, the three fixed bytes plus
                // eight bytes of padding.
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
                // Delta counts the same leading zeros again, so the block below is exactly as long
                // as the trimmed modulus.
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
                // For a 128-byte block and a 35-byte hash, bytes 2..91 become 0xFF, byte 92 is 0
                // and the hash fills 93..127.
                int PadEnd = (((Buf != null ? Buf.length : 0) - HashSize - 2));
                int PadStart = 2;
                int PadStep = -1;
                if (PadEnd >= PadStart) {
                    I = PadStart + PadStep;
                    do {
                        I -= PadStep;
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
                    // The blinding pair is fetched only when AntiTimingParams is given.
                    AntiTimingParams.getNextBlindingPair(VI, VF);
                }
                // Blinding
                ((TLInt[]) tmpRef)[0] = Tmp;
                // Enc becomes Enc*VI mod n before exponentiation.
                SBMath.lMult(Enc, VI, ((TLInt[]) tmpRef));
                Tmp = ((TLInt[]) tmpRef)[0];
                ((TLInt[]) encRef)[0] = Enc;
                SBMath.lModEx(Tmp, M, ((TLInt[]) encRef));
                Enc = ((TLInt[]) encRef)[0];
                // ^d mod pq = ((^dp mod p)-(^dq mod q))*qinv*q+^dq mod q
                ((TLInt[]) m1Ref)[0] = M1;
                SBMath.lmModPower(Enc, dP, P, ((TLInt[]) m1Ref), (TSBMathProgressFunc) (new TSBMathProgressFunc()),
                        null, false);
                M1 = ((TLInt[]) m1Ref)[0];
                ((TLInt[]) m2Ref)[0] = M2;
                SBMath.lmModPower(Enc, dQ, Q, ((TLInt[]) m2Ref), (TSBMathProgressFunc) (new TSBMathProgressFunc()),
                        null, false);
                M2 = ((TLInt[]) m2Ref)[0];
                // This branch yields Tmp = (M1 - M2) mod P as a non-negative number. With P=7,
                // M1=2, M2=20: Dec=18, 18 mod 7 = 4, 7-4 = 3. With M1=2, M2=5: Dec=3, Tmp = 7-3 =
                // 4.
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
                // dQ is no longer needed after M2, so it holds H*Q here; do not read it as the
                // exponent after this line.
                SBMath.lMult(Tmp, Q, ((TLInt[]) dQRef));
                dQ = ((TLInt[]) dQRef)[0];
                ((TLInt[]) decRef)[0] = Dec;
                // Dec = M2 + H*Q is the CRT result, still blinded.
                SBMath.lAdd(M2, dQ, ((TLInt[]) decRef));
                Dec = ((TLInt[]) decRef)[0];
                // Unblinding
                ((TLInt[]) tmpRef)[0] = Tmp;
                // Multiplying by VF mod n reverses the blinding applied before exponentiation.
                SBMath.lMult(Dec, VF, ((TLInt[]) tmpRef));
                Tmp = ((TLInt[]) tmpRef)[0];
                ((TLInt[]) decRef)[0] = Dec;
                SBMath.lModEx(Tmp, M, ((TLInt[]) decRef));
                Dec = ((TLInt[]) decRef)[0];
                // Store value
                if ((SigSize & 3) != 0) {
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
                    // The scratch buffer is set back to zero length once copied.
                    SBUtils.setLength(clearBufRef, 0);
                    Buf = ((byte[][]) clearBufRef)[0];
                } else {
                    // When the length is a multiple of four, Dec is written straight into
                    // Signature, with SignatureSize passed as its capacity and set to the length
                    // written.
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
                // The ASN.1 tree is freed on every path, including the early returns.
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
        return result = true;
    }
}
