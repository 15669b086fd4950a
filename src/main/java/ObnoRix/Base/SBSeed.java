package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBSeed {
	
	public static final byte SEED_DECODE = 1;
	public static final byte SEED_ENCODE = 0;

	static int[] sBox0;
	static int[] sBox1;
	static int[] sBox2;
	static int[] sBox3;
	static int[] keyConstants;
	
	// S-boxes and key schedule constants are filled from packed constant strings
	static {
        sBox0 = new int[256];
        sBox1 = new int[256];  
        sBox2 = new int[256];  
        sBox3 = new int[256];  
        keyConstants = new int[16];
        system.fpc_tcon_cardinal_array_from_string("",sBox0,0,256);
        system.fpc_tcon_cardinal_array_from_string("",sBox1,0,256);
        system.fpc_tcon_cardinal_array_from_string("",sBox2,0,256);
        system.fpc_tcon_cardinal_array_from_string("",sBox3,0,256);
        system.fpc_tcon_cardinal_array_from_string("",keyConstants,0,16);
    }
	
	static final int g_Function(long X) {
		return (sBox0[(int)X & 0xff] ^ sBox1[(int)(X >>> 8)&0xff] ^ sBox2[(int)(X >>> 16)&0xff] ^ sBox3[(int)(X >>> 24)&0xff]);
	}
	
	public static final int rotateLeft($SBSeed$$_fpc_nestedvars$18 parentFp, int X, byte Shift) {
		short count = (short) (Shift & 0xff);
		return X << count | X >>> (32 - count);
	}
	
	public static final int rotateRight($SBSeed$$_fpc_nestedvars$18 parentFp, int X, byte Shift) {
		short count = (short) (Shift & 0xff);
		return X >>> count | X << (32 - count);
	}

	static final void keyRounds(int A, int B, int C, int D, int K[][]) {
		new $SBSeed$$_fpc_nestedvars$18();
		for (int i = 1; i <= 16; i++) {
			K[0][i-1] = g_Function((C & 0xFFFFFFFFL) + (A & 0xFFFFFFFFL) - (keyConstants[i-1] & 0xFFFFFFFFL));
			K[1][i-1] = g_Function((B & 0xFFFFFFFFL) - (D & 0xFFFFFFFFL) + (keyConstants[i-1] & 0xFFFFFFFFL));
			// odd rounds rotate A:B right by 8 bits, even rounds rotate C:D left by 8 bits
			if ((i % 2) == 1)
				{ int parTmp = A; A = (A >>> 8) ^ (B << 24); B = (B >>> 8) ^ (parTmp << 24); }
			else
				{ int parTmp = C; C = (C << 8) ^ (D >>> 24); D = (D << 8) ^ (parTmp >>> 24); }
		}
	}


	static final void f_Function(int R0, int R1, int K0, int K1, int By_Ref_New_R0[], int By_Ref_New_R1[]) {
		long R00 = (R0 ^ K0) & 0xFFFFFFFFL;
		long R10 = g_Function(((R1 ^ K1) & 0xFFFFFFFFL) ^ R00) & 0xFFFFFFFFL;
		
		R00 = g_Function(R00 + R10) & 0xFFFFFFFFL;
		R10 = g_Function(R10 + R00) & 0xFFFFFFFFL;
		R00 = R00 + R10 & 0xFFFFFFFFL;
		
		By_Ref_New_R1[0] = (int)R10;
		By_Ref_New_R0[0] = (int)R00;
	}

	public static final void seedCoding(int By_Ref_B0[], int By_Ref_B1[], int By_Ref_B2[], int By_Ref_B3[], byte Key[], byte Direction) {		
		int Res_Key[][] = new int[2][16];
		int R0 = 0;
		int R1 = 0;
		int L0 = 0;
		int L1 = 0;
		int Key_A = 0;
		int Key_B = 0;
		int Key_C = 0;
		int Key_D = 0;
		
		Key_A = ((Key[2] & 0xFF) << 8) | (Key[3] & 0xFF) | ((Key[1] & 0xFF) << 16) | ((Key[0] & 0xFF) << 24);
		Key_B = ((Key[6] & 0xFF) << 8) | (Key[7] & 0xFF) | ((Key[5] & 0xFF) << 16) | ((Key[4] & 0xFF) << 24); 
		Key_C = ((Key[10] & 0xFF) << 8) | (Key[11] & 0xFF) | ((Key[9] & 0xFF) << 16) | ((Key[8] & 0xFF) << 24);
		Key_D = ((Key[14] & 0xFF) << 8) | (Key[15] & 0xFF) | ((Key[13] & 0xFF) << 16) | ((Key[12] & 0xFF) << 24);
		
		// blocks are byte-swapped into big-endian words
		L0 = (((By_Ref_B0[0]) << 24) | (((By_Ref_B0[0]) << 8) & 0xFF0000) | (((By_Ref_B0[0]) >>> 8) & 0xFF00) | ((By_Ref_B0[0]) >>> 24));		
		L1 = (((By_Ref_B1[0]) << 24) | (((By_Ref_B1[0]) << 8) & 0xFF0000) | (((By_Ref_B1[0]) >>> 8) & 0xFF00) | ((By_Ref_B1[0]) >>> 24));
		R0 = (((By_Ref_B2[0]) << 24) | (((By_Ref_B2[0]) << 8) & 0xFF0000) | (((By_Ref_B2[0]) >>> 8) & 0xFF00) | ((By_Ref_B2[0]) >>> 24));
		R1 = (((By_Ref_B3[0]) << 24) | (((By_Ref_B3[0]) << 8) & 0xFF0000) | (((By_Ref_B3[0]) >>> 8) & 0xFF00) | ((By_Ref_B3[0]) >>> 24)); 
	
		keyRounds(Key_A, Key_B, Key_C, Key_D, Res_Key);
		
		short i = 0;
		do
		{
			i +=1 ;
			int T0 = R0;
			int T1 = R1;
			if (Direction != SEED_ENCODE)
			{
				// decryption applies the round keys in reverse order
				int Arg1=Res_Key[0][16 - i]; int Arg2 = Res_Key[1][16 - i];
				int Arg3[] = new int[]{R0}; int Arg4[] = new int[]{R1};
				
				f_Function(R0, R1, Arg1, Arg2, Arg3, Arg4);
				R0 = Arg3[0]; R1 = Arg4[0];
			}
			else
			{
				int Arg1=Res_Key[0][i - 1]; int Arg2 = Res_Key[1][i - 1];
				int Arg3[] = new int[]{R0}; int Arg4[] = new int[]{R1};
				
				f_Function(R0, R1, Arg1, Arg2, Arg3, Arg4);
				R0 = Arg3[0]; R1 = Arg4[0];
			}			
			R0 = R0 ^ L0;
			R1 = R1 ^ L1;
			L0 = T0;
			L1 = T1;
		}
		while(!(i >= 16));
		
		int T0 = 0;
		T0 = R0;
		By_Ref_B0[0] = (((T0) << 24) | (((T0) << 8) & 0xFF0000) | (((T0) >>> 8) & 0xFF00) | ((T0) >>> 24));
		T0 = R1;
		By_Ref_B1[0] = (((T0) << 24) | (((T0) << 8) & 0xFF0000) | (((T0) >>> 8) & 0xFF00) | ((T0) >>> 24));
		T0 = L0;
		By_Ref_B2[0] = (((T0) << 24) | (((T0) << 8) & 0xFF0000) | (((T0) >>> 8) & 0xFF00) | ((T0) >>> 24));
		T0 = L1;
		By_Ref_B3[0] = (((T0) << 24) | (((T0) << 8) & 0xFF0000) | (((T0) >>> 8) & 0xFF00) | ((T0) >>> 24));		
		
	}
}
