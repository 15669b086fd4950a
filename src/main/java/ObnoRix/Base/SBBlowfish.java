package ObnoRix.Base;

import java.lang.reflect.Array;

import org.freepascal.rtl.system;

public final class SBBlowfish {
    static final byte N = 16;
    static int[] ORIG_P;
    static int[][] ORIG_S;

    static {
        int[] is = {4, 256};
        ORIG_P = new int[18];
        ORIG_S = (int[][]) Array.newInstance(Integer.TYPE, is);
        system.fpc_tcon_cardinal_array_from_string("",
                ORIG_P, 0, 18);
        system.fpc_tcon_cardinal_array_from_string("",
                ORIG_S[0], 0, 256);
        system.fpc_tcon_cardinal_array_from_string("",
                ORIG_S[1], 0, 256);
        system.fpc_tcon_cardinal_array_from_string("",
                ORIG_S[2], 0, 256);
        system.fpc_tcon_cardinal_array_from_string("",
                ORIG_S[3], 0, 256);
    }

    public static final void encryptBlock(TSBBlowfishContext Context, int[] L, int[] R) {
        int Left = L[0] ^ Context.P0;
        int Right = R[0] ^ (((Context.S1[(Left >>> 16) & 255] + Context.S0[Left >>> 24])
                ^ Context.S2[(Left >>> 8) & 255]) + Context.S3[Left & 255]);
        Right ^= Context.P1;
        Left ^= ((Context.S1[(Right >>> 16) & 255] + Context.S0[Right >>> 24])
                ^ Context.S2[(Right >>> 8) & 255]) + Context.S3[Right & 255];
        Left ^= Context.P2;
        Right ^= ((Context.S1[(Left >>> 16) & 255] + Context.S0[Left >>> 24])
                ^ Context.S2[(Left >>> 8) & 255]) + Context.S3[Left & 255];
        Right ^= Context.P3;
        Left ^= ((Context.S1[(Right >>> 16) & 255] + Context.S0[Right >>> 24])
                ^ Context.S2[(Right >>> 8) & 255]) + Context.S3[Right & 255];
        Left ^= Context.P4;
        Right ^= ((Context.S1[(Left >>> 16) & 255] + Context.S0[Left >>> 24])
                ^ Context.S2[(Left >>> 8) & 255]) + Context.S3[Left & 255];
        Right ^= Context.P5;
        Left ^= ((Context.S1[(Right >>> 16) & 255] + Context.S0[Right >>> 24])
                ^ Context.S2[(Right >>> 8) & 255]) + Context.S3[Right & 255];
        Left ^= Context.P6;
        Right ^= ((Context.S1[(Left >>> 16) & 255] + Context.S0[Left >>> 24])
                ^ Context.S2[(Left >>> 8) & 255]) + Context.S3[Left & 255];
        Right ^= Context.P7;
        Left ^= ((Context.S1[(Right >>> 16) & 255] + Context.S0[Right >>> 24])
                ^ Context.S2[(Right >>> 8) & 255]) + Context.S3[Right & 255];
        Left ^= Context.P8;
        Right ^= ((Context.S1[(Left >>> 16) & 255] + Context.S0[Left >>> 24])
                ^ Context.S2[(Left >>> 8) & 255]) + Context.S3[Left & 255];
        Right ^= Context.P9;
        Left ^= ((Context.S1[(Right >>> 16) & 255] + Context.S0[Right >>> 24])
                ^ Context.S2[(Right >>> 8) & 255]) + Context.S3[Right & 255];
        Left ^= Context.P10;
        Right ^= ((Context.S1[(Left >>> 16) & 255] + Context.S0[Left >>> 24])
                ^ Context.S2[(Left >>> 8) & 255]) + Context.S3[Left & 255];
        Right ^= Context.P11;
        Left ^= ((Context.S1[(Right >>> 16) & 255] + Context.S0[Right >>> 24])
                ^ Context.S2[(Right >>> 8) & 255]) + Context.S3[Right & 255];
        Left ^= Context.P12;
        Right ^= ((Context.S1[(Left >>> 16) & 255] + Context.S0[Left >>> 24])
                ^ Context.S2[(Left >>> 8) & 255]) + Context.S3[Left & 255];
        Right ^= Context.P13;
        Left ^= ((Context.S1[(Right >>> 16) & 255] + Context.S0[Right >>> 24])
                ^ Context.S2[(Right >>> 8) & 255]) + Context.S3[Right & 255];
        Left ^= Context.P14;
        Right ^= ((Context.S1[(Left >>> 16) & 255] + Context.S0[Left >>> 24])
                ^ Context.S2[(Left >>> 8) & 255]) + Context.S3[Left & 255];
        Right ^= Context.P15;
        Left ^= ((Context.S1[(Right >>> 16) & 255] + Context.S0[Right >>> 24])
                ^ Context.S2[(Right >>> 8) & 255]) + Context.S3[Right & 255];
        R[0] = Context.P16 ^ Left;
        L[0] = Context.P17 ^ Right;
    }

    public static final void decryptBlock(TSBBlowfishContext Context, int[] L, int[] R) {
        int Left = L[0] ^ Context.P17;
        int Right = R[0] ^ (((Context.S1[(Left >>> 16) & 255] + Context.S0[Left >>> 24])
                ^ Context.S2[(Left >>> 8) & 255]) + Context.S3[Left & 255]);
        Right ^= Context.P16;
        Left ^= ((Context.S1[(Right >>> 16) & 255] + Context.S0[Right >>> 24])
                ^ Context.S2[(Right >>> 8) & 255]) + Context.S3[Right & 255];
        Left ^= Context.P15;
        Right ^= ((Context.S1[(Left >>> 16) & 255] + Context.S0[Left >>> 24])
                ^ Context.S2[(Left >>> 8) & 255]) + Context.S3[Left & 255];
        Right ^= Context.P14;
        Left ^= ((Context.S1[(Right >>> 16) & 255] + Context.S0[Right >>> 24])
                ^ Context.S2[(Right >>> 8) & 255]) + Context.S3[Right & 255];
        Left ^= Context.P13;
        Right ^= ((Context.S1[(Left >>> 16) & 255] + Context.S0[Left >>> 24])
                ^ Context.S2[(Left >>> 8) & 255]) + Context.S3[Left & 255];
        Right ^= Context.P12;
        Left ^= ((Context.S1[(Right >>> 16) & 255] + Context.S0[Right >>> 24])
                ^ Context.S2[(Right >>> 8) & 255]) + Context.S3[Right & 255];
        Left ^= Context.P11;
        Right ^= ((Context.S1[(Left >>> 16) & 255] + Context.S0[Left >>> 24])
                ^ Context.S2[(Left >>> 8) & 255]) + Context.S3[Left & 255];
        Right ^= Context.P10;
        Left ^= ((Context.S1[(Right >>> 16) & 255] + Context.S0[Right >>> 24])
                ^ Context.S2[(Right >>> 8) & 255]) + Context.S3[Right & 255];
        Left ^= Context.P9;
        Right ^= ((Context.S1[(Left >>> 16) & 255] + Context.S0[Left >>> 24])
                ^ Context.S2[(Left >>> 8) & 255]) + Context.S3[Left & 255];
        Right ^= Context.P8;
        Left ^= ((Context.S1[(Right >>> 16) & 255] + Context.S0[Right >>> 24])
                ^ Context.S2[(Right >>> 8) & 255]) + Context.S3[Right & 255];
        Left ^= Context.P7;
        Right ^= ((Context.S1[(Left >>> 16) & 255] + Context.S0[Left >>> 24])
                ^ Context.S2[(Left >>> 8) & 255]) + Context.S3[Left & 255];
        Right ^= Context.P6;
        Left ^= ((Context.S1[(Right >>> 16) & 255] + Context.S0[Right >>> 24])
                ^ Context.S2[(Right >>> 8) & 255]) + Context.S3[Right & 255];
        Left ^= Context.P5;
        Right ^= ((Context.S1[(Left >>> 16) & 255] + Context.S0[Left >>> 24])
                ^ Context.S2[(Left >>> 8) & 255]) + Context.S3[Left & 255];
        Right ^= Context.P4;
        Left ^= ((Context.S1[(Right >>> 16) & 255] + Context.S0[Right >>> 24])
                ^ Context.S2[(Right >>> 8) & 255]) + Context.S3[Right & 255];
        Left ^= Context.P3;
        Right ^= ((Context.S1[(Left >>> 16) & 255] + Context.S0[Left >>> 24])
                ^ Context.S2[(Left >>> 8) & 255]) + Context.S3[Left & 255];
        Right ^= Context.P2;
        Left ^= ((Context.S1[(Right >>> 16) & 255] + Context.S0[Right >>> 24])
                ^ Context.S2[(Right >>> 8) & 255]) + Context.S3[Right & 255];
        R[0] = Context.P1 ^ Left;
        L[0] = Context.P0 ^ Right;
    }

    static final void initializeSP(TSBBlowfishContext Context) {
        int i = 0;
        i--;
        do {
            i++;
            Context.S0[i] = ORIG_S[0][i];
            Context.S1[i] = ORIG_S[1][i];
            Context.S2[i] = ORIG_S[2][i];
            Context.S3[i] = ORIG_S[3][i];
        } while (i < 255);
        Context.P0 = ORIG_P[0];
        Context.P1 = ORIG_P[1];
        Context.P2 = ORIG_P[2];
        Context.P3 = ORIG_P[3];
        Context.P4 = ORIG_P[4];
        Context.P5 = ORIG_P[5];
        Context.P6 = ORIG_P[6];
        Context.P7 = ORIG_P[7];
        Context.P8 = ORIG_P[8];
        Context.P9 = ORIG_P[9];
        Context.P10 = ORIG_P[10];
        Context.P11 = ORIG_P[11];
        Context.P12 = ORIG_P[12];
        Context.P13 = ORIG_P[13];
        Context.P14 = ORIG_P[14];
        Context.P15 = ORIG_P[15];
        Context.P16 = ORIG_P[16];
        Context.P17 = ORIG_P[17];
    }

    static final void seedKeyData(TSBBlowfishContext Context, byte[] Key) {
        byte[] ExKey = new byte[0];
        int keyLen = Key != null ? Key.length : 0;
        // repeat the key so that it covers at least the 72 bytes of the P-array
        int repeats = (keyLen + (72 - 1)) / keyLen;
        byte[][] holder = new byte[1][];
        system.fpc_initialize_array_dynarr(holder, 0);
        holder[0] = ExKey;
        SBUtils.setLength(holder, repeats * keyLen);
        ExKey = holder[0];
        int last = repeats - 1;
        int i = 0;
        if (last >= i) {
            i--;
            do {
                i++;
                SBUtils.sbMove(Key, 0, ExKey, keyLen * i, keyLen);
            } while (last > i);
        }
        Context.P0 = (Context.P0 ^ ((ExKey[1] & 255) << 16 | (ExKey[0] & 255) << 24
                | (ExKey[2] & 255) << 8 | ExKey[3] & 255));
        Context.P1 = (Context.P1 ^ ((ExKey[5] & 255) << 16 | (ExKey[4] & 255) << 24
                | (ExKey[6] & 255) << 8 | ExKey[7] & 255));
        Context.P2 = (Context.P2 ^ ((ExKey[9] & 255) << 16 | (ExKey[8] & 255) << 24
                | (ExKey[10] & 255) << 8 | ExKey[11] & 255));
        Context.P3 = (Context.P3 ^ ((ExKey[13] & 255) << 16 | (ExKey[12] & 255) << 24
                | (ExKey[14] & 255) << 8 | ExKey[15] & 255));
        Context.P4 = (Context.P4 ^ ((ExKey[17] & 255) << 16 | (ExKey[16] & 255) << 24
                | (ExKey[18] & 255) << 8 | ExKey[19] & 255));
        Context.P5 = (Context.P5 ^ ((ExKey[21] & 255) << 16 | (ExKey[20] & 255) << 24
                | (ExKey[22] & 255) << 8 | ExKey[23] & 255));
        Context.P6 = (Context.P6 ^ ((ExKey[25] & 255) << 16 | (ExKey[24] & 255) << 24
                | (ExKey[26] & 255) << 8 | ExKey[27] & 255));
        Context.P7 = (Context.P7 ^ ((ExKey[29] & 255) << 16 | (ExKey[28] & 255) << 24
                | (ExKey[30] & 255) << 8 | ExKey[31] & 255));
        Context.P8 = (Context.P8 ^ ((ExKey[33] & 255) << 16 | (ExKey[32] & 255) << 24
                | (ExKey[34] & 255) << 8 | ExKey[35] & 255));
        Context.P9 = (Context.P9 ^ ((ExKey[37] & 255) << 16 | (ExKey[36] & 255) << 24
                | (ExKey[38] & 255) << 8 | ExKey[39] & 255));
        Context.P10 = (Context.P10 ^ ((ExKey[41] & 255) << 16 | (ExKey[40] & 255) << 24
                | (ExKey[42] & 255) << 8 | ExKey[43] & 255));
        Context.P11 = (Context.P11 ^ ((ExKey[45] & 255) << 16 | (ExKey[44] & 255) << 24
                | (ExKey[46] & 255) << 8 | ExKey[47] & 255));
        Context.P12 = (Context.P12 ^ ((ExKey[49] & 255) << 16 | (ExKey[48] & 255) << 24
                | (ExKey[50] & 255) << 8 | ExKey[51] & 255));
        Context.P13 = (Context.P13 ^ ((ExKey[53] & 255) << 16 | (ExKey[52] & 255) << 24
                | (ExKey[54] & 255) << 8 | ExKey[55] & 255));
        Context.P14 = (Context.P14 ^ ((ExKey[57] & 255) << 16 | (ExKey[56] & 255) << 24
                | (ExKey[58] & 255) << 8 | ExKey[59] & 255));
        Context.P15 = (Context.P15 ^ ((ExKey[61] & 255) << 16 | (ExKey[60] & 255) << 24
                | (ExKey[62] & 255) << 8 | ExKey[63] & 255));
        Context.P16 = (Context.P16 ^ ((ExKey[65] & 255) << 16 | (ExKey[64] & 255) << 24
                | (ExKey[66] & 255) << 8 | ExKey[67] & 255));
        Context.P17 = (Context.P17 ^ ((ExKey[69] & 255) << 16 | (ExKey[68] & 255) << 24
                | (ExKey[70] & 255) << 8 | ExKey[71] & 255));
    }

    static final void encryptSeededContext(TSBBlowfishContext Context) {
        int DataL = 0;
        int DataR = 0;

        int[] hl1 = {DataL};
        int[] hr1 = {DataR};
        encryptBlock(Context, hl1, hr1);
        DataL = hl1[0];
        DataR = hr1[0];
        Context.P0 = DataL;
        Context.P1 = DataR;
        int[] hl2 = {DataL};
        int[] hr2 = {DataR};
        encryptBlock(Context, hl2, hr2);
        DataL = hl2[0];
        DataR = hr2[0];
        Context.P2 = DataL;
        Context.P3 = DataR;
        int[] hl3 = {DataL};
        int[] hr3 = {DataR};
        encryptBlock(Context, hl3, hr3);
        DataL = hl3[0];
        DataR = hr3[0];
        Context.P4 = DataL;
        Context.P5 = DataR;
        int[] hl4 = {DataL};
        int[] hr4 = {DataR};
        encryptBlock(Context, hl4, hr4);
        DataL = hl4[0];
        DataR = hr4[0];
        Context.P6 = DataL;
        Context.P7 = DataR;
        int[] hl5 = {DataL};
        int[] hr5 = {DataR};
        encryptBlock(Context, hl5, hr5);
        DataL = hl5[0];
        DataR = hr5[0];
        Context.P8 = DataL;
        Context.P9 = DataR;
        int[] hl6 = {DataL};
        int[] hr6 = {DataR};
        encryptBlock(Context, hl6, hr6);
        DataL = hl6[0];
        DataR = hr6[0];
        Context.P10 = DataL;
        Context.P11 = DataR;
        int[] hl7 = {DataL};
        int[] hr7 = {DataR};
        encryptBlock(Context, hl7, hr7);
        DataL = hl7[0];
        DataR = hr7[0];
        Context.P12 = DataL;
        Context.P13 = DataR;
        int[] hl8 = {DataL};
        int[] hr8 = {DataR};
        encryptBlock(Context, hl8, hr8);
        DataL = hl8[0];
        DataR = hr8[0];
        Context.P14 = DataL;
        Context.P15 = DataR;
        int[] hl9 = {DataL};
        int[] hr9 = {DataR};
        encryptBlock(Context, hl9, hr9);
        DataL = hl9[0];
        DataR = hr9[0];
        Context.P16 = DataL;
        Context.P17 = DataR;
        int i = 0;
        i--;
        do {
            i++;
            int[] hl = {DataL};
            int[] hr = {DataR};
            encryptBlock(Context, hl, hr);
            DataL = hl[0];
            DataR = hr[0];
            Context.S0[i << 1] = DataL;
            Context.S0[(i << 1) + 1] = DataR;
        } while (i < 127);
        int i2 = 0;
        i2--;
        do {
            i2++;
            int[] hl = {DataL};
            int[] hr = {DataR};
            encryptBlock(Context, hl, hr);
            DataL = hl[0];
            DataR = hr[0];
            Context.S1[i2 << 1] = DataL;
            Context.S1[(i2 << 1) + 1] = DataR;
        } while (i2 < 127);
        int i3 = 0;
        i3--;
        do {
            i3++;
            int[] hl = {DataL};
            int[] hr = {DataR};
            encryptBlock(Context, hl, hr);
            DataL = hl[0];
            DataR = hr[0];
            Context.S2[i3 << 1] = DataL;
            Context.S2[(i3 << 1) + 1] = DataR;
        } while (i3 < 127);
        int i4 = 0;
        i4--;
        do {
            i4++;
            int[] hl = {DataL};
            int[] hr = {DataR};
            encryptBlock(Context, hl, hr);
            DataL = hl[0];
            DataR = hr[0];
            Context.S3[i4 << 1] = DataL;
            Context.S3[(i4 << 1) + 1] = DataR;
        } while (i4 < 127);
    }

    public static final void initialize(TSBBlowfishContext Context, byte[] Key) {
        initializeSP(Context);
        seedKeyData(Context, Key);
        encryptSeededContext(Context);
    }

    public static final void eksInitialize(TSBBlowfishContext Context, int Rounds, byte[] Salt, byte[] Key) {
        initializeSP(Context);
        seedKeyData(Context, Key);
        int DataL = ((Salt[1] & 255) << 16 | (Salt[0] & 255) << 24
                | (Salt[2] & 255) << 8 | Salt[3] & 255);
        int DataR = ((Salt[5] & 255) << 16 | (Salt[4] & 255) << 24
                | (Salt[6] & 255) << 8 | Salt[7] & 255);
        int[] hl1 = {DataL};
        int[] hr1 = {DataR};
        encryptBlock(Context, hl1, hr1);
        DataL = hl1[0];
        DataR = hr1[0];
        Context.P0 = DataL;
        Context.P1 = DataR;
        DataL ^= ((Salt[9] & 255) << 16 | (Salt[8] & 255) << 24
                | (Salt[10] & 255) << 8 | Salt[11] & 255);
        DataR ^= ((Salt[13] & 255) << 16 | (Salt[12] & 255) << 24
                | (Salt[14] & 255) << 8 | Salt[15] & 255);
        int[] hl2 = {DataL};
        int[] hr2 = {DataR};
        encryptBlock(Context, hl2, hr2);
        DataL = hl2[0];
        DataR = hr2[0];
        Context.P2 = DataL;
        Context.P3 = DataR;
        DataL ^= ((Salt[1] & 255) << 16 | (Salt[0] & 255) << 24
                | (Salt[2] & 255) << 8 | Salt[3] & 255);
        DataR ^= ((Salt[5] & 255) << 16 | (Salt[4] & 255) << 24
                | (Salt[6] & 255) << 8 | Salt[7] & 255);
        int[] hl3 = {DataL};
        int[] hr3 = {DataR};
        encryptBlock(Context, hl3, hr3);
        DataL = hl3[0];
        DataR = hr3[0];
        Context.P4 = DataL;
        Context.P5 = DataR;
        DataL ^= ((Salt[9] & 255) << 16 | (Salt[8] & 255) << 24
                | (Salt[10] & 255) << 8 | Salt[11] & 255);
        DataR ^= ((Salt[13] & 255) << 16 | (Salt[12] & 255) << 24
                | (Salt[14] & 255) << 8 | Salt[15] & 255);
        int[] hl4 = {DataL};
        int[] hr4 = {DataR};
        encryptBlock(Context, hl4, hr4);
        DataL = hl4[0];
        DataR = hr4[0];
        Context.P6 = DataL;
        Context.P7 = DataR;
        DataL ^= ((Salt[1] & 255) << 16 | (Salt[0] & 255) << 24
                | (Salt[2] & 255) << 8 | Salt[3] & 255);
        DataR ^= ((Salt[5] & 255) << 16 | (Salt[4] & 255) << 24
                | (Salt[6] & 255) << 8 | Salt[7] & 255);
        int[] hl5 = {DataL};
        int[] hr5 = {DataR};
        encryptBlock(Context, hl5, hr5);
        DataL = hl5[0];
        DataR = hr5[0];
        Context.P8 = DataL;
        Context.P9 = DataR;
        DataL ^= ((Salt[9] & 255) << 16 | (Salt[8] & 255) << 24
                | (Salt[10] & 255) << 8 | Salt[11] & 255);
        DataR ^= ((Salt[13] & 255) << 16 | (Salt[12] & 255) << 24
                | (Salt[14] & 255) << 8 | Salt[15] & 255);
        int[] hl6 = {DataL};
        int[] hr6 = {DataR};
        encryptBlock(Context, hl6, hr6);
        DataL = hl6[0];
        DataR = hr6[0];
        Context.P10 = DataL;
        Context.P11 = DataR;
        DataL ^= ((Salt[1] & 255) << 16 | (Salt[0] & 255) << 24
                | (Salt[2] & 255) << 8 | Salt[3] & 255);
        DataR ^= ((Salt[5] & 255) << 16 | (Salt[4] & 255) << 24
                | (Salt[6] & 255) << 8 | Salt[7] & 255);
        int[] hl7 = {DataL};
        int[] hr7 = {DataR};
        encryptBlock(Context, hl7, hr7);
        DataL = hl7[0];
        DataR = hr7[0];
        Context.P12 = DataL;
        Context.P13 = DataR;
        DataL ^= ((Salt[9] & 255) << 16 | (Salt[8] & 255) << 24
                | (Salt[10] & 255) << 8 | Salt[11] & 255);
        DataR ^= ((Salt[13] & 255) << 16 | (Salt[12] & 255) << 24
                | (Salt[14] & 255) << 8 | Salt[15] & 255);
        int[] hl8 = {DataL};
        int[] hr8 = {DataR};
        encryptBlock(Context, hl8, hr8);
        DataL = hl8[0];
        DataR = hr8[0];
        Context.P14 = DataL;
        Context.P15 = DataR;
        DataL ^= ((Salt[1] & 255) << 16 | (Salt[0] & 255) << 24
                | (Salt[2] & 255) << 8 | Salt[3] & 255);
        DataR ^= ((Salt[5] & 255) << 16 | (Salt[4] & 255) << 24
                | (Salt[6] & 255) << 8 | Salt[7] & 255);
        int[] hl9 = {DataL};
        int[] hr9 = {DataR};
        encryptBlock(Context, hl9, hr9);
        DataL = hl9[0];
        DataR = hr9[0];
        Context.P16 = DataL;
        Context.P17 = DataR;
        int i = 0;
        i--;
        do {
            i++;
            int i2 = i << 2;
            DataL ^= ((Salt[9] & 255) << 16 | (Salt[8] & 255) << 24
                    | (Salt[10] & 255) << 8 | Salt[11] & 255);
            DataR ^= ((Salt[13] & 255) << 16 | (Salt[12] & 255) << 24
                    | (Salt[14] & 255) << 8 | Salt[15] & 255);
            int[] hl = {DataL};
            int[] hr = {DataR};
            encryptBlock(Context, hl, hr);
            DataL = hl[0];
            DataR = hr[0];
            Context.S0[i2] = DataL;
            Context.S0[i2 + 1] = DataR;
            DataL ^= ((Salt[1] & 255) << 16 | (Salt[0] & 255) << 24
                    | (Salt[2] & 255) << 8 | Salt[3] & 255);
            DataR ^= ((Salt[5] & 255) << 16 | (Salt[4] & 255) << 24
                    | (Salt[6] & 255) << 8 | Salt[7] & 255);
            int[] hl2b = {DataL};
            int[] hr2b = {DataR};
            encryptBlock(Context, hl2b, hr2b);
            DataL = hl2b[0];
            DataR = hr2b[0];
            Context.S0[i2 + 2] = DataL;
            Context.S0[i2 + 3] = DataR;
        } while (i < 63);
        i = 0;
        i--;
        do {
            i++;
            int i3 = i << 2;
            DataL ^= ((Salt[9] & 255) << 16 | (Salt[8] & 255) << 24
                    | (Salt[10] & 255) << 8 | Salt[11] & 255);
            DataR ^= ((Salt[13] & 255) << 16 | (Salt[12] & 255) << 24
                    | (Salt[14] & 255) << 8 | Salt[15] & 255);
            int[] hl10 = {DataL};
            int[] hr10 = {DataR};
            encryptBlock(Context, hl10, hr10);
            DataL = hl10[0];
            DataR = hr10[0];
            Context.S1[i3] = DataL;
            Context.S1[i3 + 1] = DataR;
            DataL ^= ((Salt[1] & 255) << 16 | (Salt[0] & 255) << 24
                    | (Salt[2] & 255) << 8 | Salt[3] & 255);
            DataR ^= ((Salt[5] & 255) << 16 | (Salt[4] & 255) << 24
                    | (Salt[6] & 255) << 8 | Salt[7] & 255);
            int[] hl11 = {DataL};
            int[] hr11 = {DataR};
            encryptBlock(Context, hl11, hr11);
            DataL = hl11[0];
            DataR = hr11[0];
            Context.S1[i3 + 2] = DataL;
            Context.S1[i3 + 3] = DataR;
        } while (i < 63);
        i = 0;
        i--;
        do {
            i++;
            int i4 = i << 2;
            DataL ^= ((Salt[9] & 255) << 16 | (Salt[8] & 255) << 24
                    | (Salt[10] & 255) << 8 | Salt[11] & 255);
            DataR ^= ((Salt[13] & 255) << 16 | (Salt[12] & 255) << 24
                    | (Salt[14] & 255) << 8 | Salt[15] & 255);
            int[] hl12 = {DataL};
            int[] hr12 = {DataR};
            encryptBlock(Context, hl12, hr12);
            DataL = hl12[0];
            DataR = hr12[0];
            Context.S2[i4] = DataL;
            Context.S2[i4 + 1] = DataR;
            DataL ^= ((Salt[1] & 255) << 16 | (Salt[0] & 255) << 24
                    | (Salt[2] & 255) << 8 | Salt[3] & 255);
            DataR ^= ((Salt[5] & 255) << 16 | (Salt[4] & 255) << 24
                    | (Salt[6] & 255) << 8 | Salt[7] & 255);
            int[] hl13 = {DataL};
            int[] hr13 = {DataR};
            encryptBlock(Context, hl13, hr13);
            DataL = hl13[0];
            DataR = hr13[0];
            Context.S2[i4 + 2] = DataL;
            Context.S2[i4 + 3] = DataR;
        } while (i < 63);
        i = 0;
        i--;
        do {
            i++;
            int i5 = i << 2;
            DataL ^= ((Salt[9] & 255) << 16 | (Salt[8] & 255) << 24
                    | (Salt[10] & 255) << 8 | Salt[11] & 255);
            DataR ^= ((Salt[13] & 255) << 16 | (Salt[12] & 255) << 24
                    | (Salt[14] & 255) << 8 | Salt[15] & 255);
            int[] hl14 = {DataL};
            int[] hr14 = {DataR};
            encryptBlock(Context, hl14, hr14);
            DataL = hl14[0];
            DataR = hr14[0];
            Context.S3[i5] = DataL;
            Context.S3[i5 + 1] = DataR;
            DataL ^= ((Salt[1] & 255) << 16 | (Salt[0] & 255) << 24
                    | (Salt[2] & 255) << 8 | Salt[3] & 255);
            DataR ^= ((Salt[5] & 255) << 16 | (Salt[4] & 255) << 24
                    | (Salt[6] & 255) << 8 | Salt[7] & 255);
            int[] hl15 = {DataL};
            int[] hr15 = {DataR};
            encryptBlock(Context, hl15, hr15);
            DataL = hl15[0];
            DataR = hr15[0];
            Context.S3[i5 + 2] = DataL;
            Context.S3[i5 + 3] = DataR;
        } while (i < 63);
        // expensive phase: 2^Rounds alternating reseeds with the key and the salt
        int last = (1 << Rounds) - 1;
        int i6 = 0;
        if (last >= i6) {
            i6--;
            do {
                i6++;
                seedKeyData(Context, Key);
                encryptSeededContext(Context);
                seedKeyData(Context, Salt);
                encryptSeededContext(Context);
            } while (last > i6);
        }
    }
}
