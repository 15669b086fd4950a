package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBCAST128 {
    
  static int[] S1 = new int[256];  
  static int[] S2 = new int[256];
  static int[] S3 = new int[256];
  static int[] S4 = new int[256];
  static int[] S5 = new int[256];
  static int[] S6 = new int[256];
  static int[] S7 = new int[256];
  static int[] S8 = new int[256];
	
  static {
    
    system.fpc_tcon_cardinal_array_from_string("", S1, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("", S2, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("", S3, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("", S4, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("", S5, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("", S6, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("", S7, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("", S8, 0, 256);
    
  }
  
  
  // Byte number Index of Buf, most significant byte of each word first
  public static final byte getByte (NestedVars nestedVars, int Index) {
  
	return (byte)(nestedVars.Buf[Index >>> 2] >>> (24 - ((Index % 4) << 3)) & 255);
  }


  public static final void expandKey( final byte[] Key, final int[] ExpandedKey)  {
    
	final NestedVars nestedVars = new NestedVars();
	
    // Buf[0..3] holds the working words x, Buf[4..7] the words z
    nestedVars.Buf[0] = (Key[1] & 255) << 16 | (Key[0] & 255) << 24 | (Key[2] & 255) << 8 | Key[3] & 255;
    nestedVars.Buf[1] = (Key[5] & 255) << 16 | (Key[4] & 255) << 24 | (Key[6] & 255) << 8 | Key[7] & 255;
    nestedVars.Buf[2] = (Key[9] & 255) << 16 | (Key[8] & 255) << 24 | (Key[10] & 255) << 8 | Key[11] & 255;
    nestedVars.Buf[3] = (Key[13] & 255) << 16 | (Key[12] & 255) << 24 | (Key[14] & 255) << 8 | Key[15] & 255;

    nestedVars.Buf[4] = nestedVars.Buf[0] ^ S5[getByte(nestedVars, 13) & 255] ^ S6[getByte(nestedVars, 15) & 255] ^ S7[getByte(nestedVars, 12) & 255]
      ^ S8[getByte(nestedVars, 14) & 255] ^ S7[getByte(nestedVars, 8) & 255];
    nestedVars.Buf[5] = nestedVars.Buf[2] ^ S5[getByte(nestedVars, 16) & 255] ^ S6[getByte(nestedVars, 18) & 255] ^ S7[getByte(nestedVars, 17) & 255]
      ^ S8[getByte(nestedVars, 19) & 255] ^ S8[getByte(nestedVars, 10) & 255];
    nestedVars.Buf[6] = nestedVars.Buf[3] ^ S5[getByte(nestedVars, 23) & 255] ^ S6[getByte(nestedVars, 22) & 255] ^ S7[getByte(nestedVars, 21) & 255]
      ^ S8[getByte(nestedVars, 20) & 255] ^ S5[getByte(nestedVars, 9) & 255];
    nestedVars.Buf[7] = nestedVars.Buf[1] ^ S5[getByte(nestedVars, 26) & 255] ^ S6[getByte(nestedVars, 25) & 255] ^ S7[getByte(nestedVars, 27) & 255]
      ^ S8[getByte(nestedVars, 24) & 255] ^ S6[getByte(nestedVars, 11) & 255];
    ExpandedKey[0] = S5[getByte(nestedVars, 24) & 255] ^ S6[getByte(nestedVars, 25) & 255] ^ S7[getByte(nestedVars, 23) & 255]
      ^ S8[getByte(nestedVars, 22) & 255] ^ S5[getByte(nestedVars, 18) & 255];
    ExpandedKey[1] = S5[getByte(nestedVars, 26) & 255] ^ S6[getByte(nestedVars, 27) & 255] ^ S7[getByte(nestedVars, 21) & 255]
      ^ S8[getByte(nestedVars, 20) & 255] ^ S6[getByte(nestedVars, 22) & 255];
    ExpandedKey[2] = S5[getByte(nestedVars, 28) & 255] ^ S6[getByte(nestedVars, 29) & 255] ^ S7[getByte(nestedVars, 19) & 255]
      ^ S8[getByte(nestedVars, 18) & 255] ^ S7[getByte(nestedVars, 25) & 255];
    ExpandedKey[3] = S5[getByte(nestedVars, 30) & 255] ^ S6[getByte(nestedVars, 31) & 255] ^ S7[getByte(nestedVars, 17) & 255]
      ^ S8[getByte(nestedVars, 16) & 255] ^ S8[getByte(nestedVars, 28) & 255];

    nestedVars.Buf[0] = nestedVars.Buf[6] ^ S5[getByte(nestedVars, 21) & 255] ^ S6[getByte(nestedVars, 23) & 255] ^ S7[getByte(nestedVars, 20) & 255]
      ^ S8[getByte(nestedVars, 22) & 255] ^ S7[getByte(nestedVars, 16) & 255];
    nestedVars.Buf[1] = nestedVars.Buf[4] ^ S5[getByte(nestedVars, 0) & 255] ^ S6[getByte(nestedVars, 2) & 255] ^ S7[getByte(nestedVars, 1) & 255]
      ^ S8[getByte(nestedVars, 3) & 255] ^ S8[getByte(nestedVars, 18) & 255];
    nestedVars.Buf[2] = nestedVars.Buf[5] ^ S5[getByte(nestedVars, 7) & 255] ^ S6[getByte(nestedVars, 6) & 255] ^ S7[getByte(nestedVars, 5) & 255]
      ^ S8[getByte(nestedVars, 4) & 255] ^ S5[getByte(nestedVars, 17) & 255];
    nestedVars.Buf[3] = nestedVars.Buf[7] ^ S5[getByte(nestedVars, 10) & 255] ^ S6[getByte(nestedVars, 9) & 255] ^ S7[getByte(nestedVars, 11) & 255]
      ^ S8[getByte(nestedVars, 8) & 255] ^ S6[getByte(nestedVars, 19) & 255];
    ExpandedKey[4] = S5[getByte(nestedVars, 3) & 255] ^ S6[getByte(nestedVars, 2) & 255] ^ S7[getByte(nestedVars, 12) & 255]
      ^ S8[getByte(nestedVars, 13) & 255] ^ S5[getByte(nestedVars, 8) & 255];
    ExpandedKey[5] = S5[getByte(nestedVars, 1) & 255] ^ S6[getByte(nestedVars, 0) & 255] ^ S7[getByte(nestedVars, 14) & 255]
      ^ S8[getByte(nestedVars, 15) & 255] ^ S6[getByte(nestedVars, 13) & 255];
    ExpandedKey[6] = S5[getByte(nestedVars, 7) & 255] ^ S6[getByte(nestedVars, 6) & 255] ^ S7[getByte(nestedVars, 8) & 255]
      ^ S8[getByte(nestedVars, 9) & 255] ^ S7[getByte(nestedVars, 3) & 255];
    ExpandedKey[7] = S5[getByte(nestedVars, 5) & 255] ^ S6[getByte(nestedVars, 4) & 255] ^ S7[getByte(nestedVars, 10) & 255]
      ^ S8[getByte(nestedVars, 11) & 255] ^ S8[getByte(nestedVars, 7) & 255];

    nestedVars.Buf[4] = nestedVars.Buf[0] ^ S5[getByte(nestedVars, 13) & 255] ^ S6[getByte(nestedVars, 15) & 255] ^ S7[getByte(nestedVars, 12) & 255]
      ^ S8[getByte(nestedVars, 14) & 255] ^ S7[getByte(nestedVars, 8) & 255];
    nestedVars.Buf[5] = nestedVars.Buf[2] ^ S5[getByte(nestedVars, 16) & 255] ^ S6[getByte(nestedVars, 18) & 255] ^ S7[getByte(nestedVars, 17) & 255]
      ^ S8[getByte(nestedVars, 19) & 255] ^ S8[getByte(nestedVars, 10) & 255];
    nestedVars.Buf[6] = nestedVars.Buf[3] ^ S5[getByte(nestedVars, 23) & 255] ^ S6[getByte(nestedVars, 22) & 255] ^ S7[getByte(nestedVars, 21) & 255]
      ^ S8[getByte(nestedVars, 20) & 255] ^ S5[getByte(nestedVars, 9) & 255];
    nestedVars.Buf[7] = nestedVars.Buf[1] ^ S5[getByte(nestedVars, 26) & 255] ^ S6[getByte(nestedVars, 25) & 255] ^ S7[getByte(nestedVars, 27) & 255]
      ^ S8[getByte(nestedVars, 24) & 255] ^ S6[getByte(nestedVars, 11) & 255];
    ExpandedKey[8] = S5[getByte(nestedVars, 19) & 255] ^ S6[getByte(nestedVars, 18) & 255] ^ S7[getByte(nestedVars, 28) & 255]
      ^ S8[getByte(nestedVars, 29) & 255] ^ S5[getByte(nestedVars, 25) & 255];
    ExpandedKey[9] = S5[getByte(nestedVars, 17) & 255] ^ S6[getByte(nestedVars, 16) & 255] ^ S7[getByte(nestedVars, 30) & 255]
      ^ S8[getByte(nestedVars, 31) & 255] ^ S6[getByte(nestedVars, 28) & 255];
    ExpandedKey[10] = S5[getByte(nestedVars, 23) & 255] ^ S6[getByte(nestedVars, 22) & 255] ^ S7[getByte(nestedVars, 24) & 255]
      ^ S8[getByte(nestedVars, 25) & 255] ^ S7[getByte(nestedVars, 18) & 255];
    ExpandedKey[11] = S5[getByte(nestedVars, 21) & 255] ^ S6[getByte(nestedVars, 20) & 255] ^ S7[getByte(nestedVars, 26) & 255]
      ^ S8[getByte(nestedVars, 27) & 255] ^ S8[getByte(nestedVars, 22) & 255];

    nestedVars.Buf[0] = nestedVars.Buf[6] ^ S5[getByte(nestedVars, 21) & 255] ^ S6[getByte(nestedVars, 23) & 255] ^ S7[getByte(nestedVars, 20) & 255]
      ^ S8[getByte(nestedVars, 22) & 255] ^ S7[getByte(nestedVars, 16) & 255];
    nestedVars.Buf[1] = nestedVars.Buf[4] ^ S5[getByte(nestedVars, 0) & 255] ^ S6[getByte(nestedVars, 2) & 255] ^ S7[getByte(nestedVars, 1) & 255]
      ^ S8[getByte(nestedVars, 3) & 255] ^ S8[getByte(nestedVars, 18) & 255];
    nestedVars.Buf[2] = nestedVars.Buf[5] ^ S5[getByte(nestedVars, 7) & 255] ^ S6[getByte(nestedVars, 6) & 255] ^ S7[getByte(nestedVars, 5) & 255]
      ^ S8[getByte(nestedVars, 4) & 255] ^ S5[getByte(nestedVars, 17) & 255];
    nestedVars.Buf[3] = nestedVars.Buf[7] ^ S5[getByte(nestedVars, 10) & 255] ^ S6[getByte(nestedVars, 9) & 255] ^ S7[getByte(nestedVars, 11) & 255]
      ^ S8[getByte(nestedVars, 8) & 255] ^ S6[getByte(nestedVars, 19) & 255];
    ExpandedKey[12] = S5[getByte(nestedVars, 8) & 255] ^ S6[getByte(nestedVars, 9) & 255] ^ S7[getByte(nestedVars, 7) & 255]
      ^ S8[getByte(nestedVars, 6) & 255] ^ S5[getByte(nestedVars, 3) & 255];
    ExpandedKey[13] = S5[getByte(nestedVars, 10) & 255] ^ S6[getByte(nestedVars, 11) & 255] ^ S7[getByte(nestedVars, 5) & 255]
      ^ S8[getByte(nestedVars, 4) & 255] ^ S6[getByte(nestedVars, 7) & 255];
    ExpandedKey[14] = S5[getByte(nestedVars, 12) & 255] ^ S6[getByte(nestedVars, 13) & 255] ^ S7[getByte(nestedVars, 3) & 255]
      ^ S8[getByte(nestedVars, 2) & 255] ^ S7[getByte(nestedVars, 8) & 255];
    ExpandedKey[15] = S5[getByte(nestedVars, 14) & 255] ^ S6[getByte(nestedVars, 15) & 255] ^ S7[getByte(nestedVars, 1) & 255]
      ^ S8[getByte(nestedVars, 0) & 255] ^ S8[getByte(nestedVars, 13) & 255];

    // Second pass: rotation subkeys, only the low five bits are kept
    nestedVars.Buf[4] = nestedVars.Buf[0] ^ S5[getByte(nestedVars, 13) & 255] ^ S6[getByte(nestedVars, 15) & 255] ^ S7[getByte(nestedVars, 12) & 255]
      ^ S8[getByte(nestedVars, 14) & 255] ^ S7[getByte(nestedVars, 8) & 255];
    nestedVars.Buf[5] = nestedVars.Buf[2] ^ S5[getByte(nestedVars, 16) & 255] ^ S6[getByte(nestedVars, 18) & 255] ^ S7[getByte(nestedVars, 17) & 255]
      ^ S8[getByte(nestedVars, 19) & 255] ^ S8[getByte(nestedVars, 10) & 255];
    nestedVars.Buf[6] = nestedVars.Buf[3] ^ S5[getByte(nestedVars, 23) & 255] ^ S6[getByte(nestedVars, 22) & 255] ^ S7[getByte(nestedVars, 21) & 255]
      ^ S8[getByte(nestedVars, 20) & 255] ^ S5[getByte(nestedVars, 9) & 255];
    nestedVars.Buf[7] = nestedVars.Buf[1] ^ S5[getByte(nestedVars, 26) & 255] ^ S6[getByte(nestedVars, 25) & 255] ^ S7[getByte(nestedVars, 27) & 255]
      ^ S8[getByte(nestedVars, 24) & 255] ^ S6[getByte(nestedVars, 11) & 255];
    ExpandedKey[16] = (S5[getByte(nestedVars, 24) & 255] ^ S6[getByte(nestedVars, 25) & 255] ^ S7[getByte(nestedVars, 23) & 255]
      ^ S8[getByte(nestedVars, 22) & 255] ^ S5[getByte(nestedVars, 18) & 255]) & 31;
    ExpandedKey[17] = (S5[getByte(nestedVars, 26) & 255] ^ S6[getByte(nestedVars, 27) & 255] ^ S7[getByte(nestedVars, 21) & 255]
      ^ S8[getByte(nestedVars, 20) & 255] ^ S6[getByte(nestedVars, 22) & 255]) & 31;
    ExpandedKey[18] = (S5[getByte(nestedVars, 28) & 255] ^ S6[getByte(nestedVars, 29) & 255] ^ S7[getByte(nestedVars, 19) & 255]
      ^ S8[getByte(nestedVars, 18) & 255] ^ S7[getByte(nestedVars, 25) & 255]) & 31;
    ExpandedKey[19] = (S5[getByte(nestedVars, 30) & 255] ^ S6[getByte(nestedVars, 31) & 255] ^ S7[getByte(nestedVars, 17) & 255]
      ^ S8[getByte(nestedVars, 16) & 255] ^ S8[getByte(nestedVars, 28) & 255]) & 31;

    nestedVars.Buf[0] = nestedVars.Buf[6] ^ S5[getByte(nestedVars, 21) & 255] ^ S6[getByte(nestedVars, 23) & 255] ^ S7[getByte(nestedVars, 20) & 255]
      ^ S8[getByte(nestedVars, 22) & 255] ^ S7[getByte(nestedVars, 16) & 255];
    nestedVars.Buf[1] = nestedVars.Buf[4] ^ S5[getByte(nestedVars, 0) & 255] ^ S6[getByte(nestedVars, 2) & 255] ^ S7[getByte(nestedVars, 1) & 255]
      ^ S8[getByte(nestedVars, 3) & 255] ^ S8[getByte(nestedVars, 18) & 255];
    nestedVars.Buf[2] = nestedVars.Buf[5] ^ S5[getByte(nestedVars, 7) & 255] ^ S6[getByte(nestedVars, 6) & 255] ^ S7[getByte(nestedVars, 5) & 255]
      ^ S8[getByte(nestedVars, 4) & 255] ^ S5[getByte(nestedVars, 17) & 255];
    nestedVars.Buf[3] = nestedVars.Buf[7] ^ S5[getByte(nestedVars, 10) & 255] ^ S6[getByte(nestedVars, 9) & 255] ^ S7[getByte(nestedVars, 11) & 255]
      ^ S8[getByte(nestedVars, 8) & 255] ^ S6[getByte(nestedVars, 19) & 255];
    ExpandedKey[20] = (S5[getByte(nestedVars, 3) & 255] ^ S6[getByte(nestedVars, 2) & 255] ^ S7[getByte(nestedVars, 12) & 255]
      ^ S8[getByte(nestedVars, 13) & 255] ^ S5[getByte(nestedVars, 8) & 255]) & 31;
    ExpandedKey[21] = (S5[getByte(nestedVars, 1) & 255] ^ S6[getByte(nestedVars, 0) & 255] ^ S7[getByte(nestedVars, 14) & 255]
      ^ S8[getByte(nestedVars, 15) & 255] ^ S6[getByte(nestedVars, 13) & 255]) & 31;
    ExpandedKey[22] = (S5[getByte(nestedVars, 7) & 255] ^ S6[getByte(nestedVars, 6) & 255] ^ S7[getByte(nestedVars, 8) & 255]
      ^ S8[getByte(nestedVars, 9) & 255] ^ S7[getByte(nestedVars, 3) & 255]) & 31;
    ExpandedKey[23] = (S5[getByte(nestedVars, 5) & 255] ^ S6[getByte(nestedVars, 4) & 255] ^ S7[getByte(nestedVars, 10) & 255]
      ^ S8[getByte(nestedVars, 11) & 255] ^ S8[getByte(nestedVars, 7) & 255]) & 31;

    nestedVars.Buf[4] = nestedVars.Buf[0] ^ S5[getByte(nestedVars, 13) & 255] ^ S6[getByte(nestedVars, 15) & 255] ^ S7[getByte(nestedVars, 12) & 255]
      ^ S8[getByte(nestedVars, 14) & 255] ^ S7[getByte(nestedVars, 8) & 255];
    nestedVars.Buf[5] = nestedVars.Buf[2] ^ S5[getByte(nestedVars, 16) & 255] ^ S6[getByte(nestedVars, 18) & 255] ^ S7[getByte(nestedVars, 17) & 255]
      ^ S8[getByte(nestedVars, 19) & 255] ^ S8[getByte(nestedVars, 10) & 255];
    nestedVars.Buf[6] = nestedVars.Buf[3] ^ S5[getByte(nestedVars, 23) & 255] ^ S6[getByte(nestedVars, 22) & 255] ^ S7[getByte(nestedVars, 21) & 255]
      ^ S8[getByte(nestedVars, 20) & 255] ^ S5[getByte(nestedVars, 9) & 255];
    nestedVars.Buf[7] = nestedVars.Buf[1] ^ S5[getByte(nestedVars, 26) & 255] ^ S6[getByte(nestedVars, 25) & 255] ^ S7[getByte(nestedVars, 27) & 255]
      ^ S8[getByte(nestedVars, 24) & 255] ^ S6[getByte(nestedVars, 11) & 255];
    ExpandedKey[24] = (S5[getByte(nestedVars, 19) & 255] ^ S6[getByte(nestedVars, 18) & 255] ^ S7[getByte(nestedVars, 28) & 255]
      ^ S8[getByte(nestedVars, 29) & 255] ^ S5[getByte(nestedVars, 25) & 255]) & 31;
    ExpandedKey[25] = (S5[getByte(nestedVars, 17) & 255] ^ S6[getByte(nestedVars, 16) & 255] ^ S7[getByte(nestedVars, 30) & 255]
      ^ S8[getByte(nestedVars, 31) & 255] ^ S6[getByte(nestedVars, 28) & 255]) & 31;
    ExpandedKey[26] = (S5[getByte(nestedVars, 23) & 255] ^ S6[getByte(nestedVars, 22) & 255] ^ S7[getByte(nestedVars, 24) & 255]
      ^ S8[getByte(nestedVars, 25) & 255] ^ S7[getByte(nestedVars, 18) & 255]) & 31;
    ExpandedKey[27] = (S5[getByte(nestedVars, 21) & 255] ^ S6[getByte(nestedVars, 20) & 255] ^ S7[getByte(nestedVars, 26) & 255]
      ^ S8[getByte(nestedVars, 27) & 255] ^ S8[getByte(nestedVars, 22) & 255]) & 31;

    nestedVars.Buf[0] = nestedVars.Buf[6] ^ S5[getByte(nestedVars, 21) & 255] ^ S6[getByte(nestedVars, 23) & 255] ^ S7[getByte(nestedVars, 20) & 255]
      ^ S8[getByte(nestedVars, 22) & 255] ^ S7[getByte(nestedVars, 16) & 255];
    nestedVars.Buf[1] = nestedVars.Buf[4] ^ S5[getByte(nestedVars, 0) & 255] ^ S6[getByte(nestedVars, 2) & 255] ^ S7[getByte(nestedVars, 1) & 255]
      ^ S8[getByte(nestedVars, 3) & 255] ^ S8[getByte(nestedVars, 18) & 255];
    nestedVars.Buf[2] = nestedVars.Buf[5] ^ S5[getByte(nestedVars, 7) & 255] ^ S6[getByte(nestedVars, 6) & 255] ^ S7[getByte(nestedVars, 5) & 255]
      ^ S8[getByte(nestedVars, 4) & 255] ^ S5[getByte(nestedVars, 17) & 255];
    nestedVars.Buf[3] = nestedVars.Buf[7] ^ S5[getByte(nestedVars, 10) & 255] ^ S6[getByte(nestedVars, 9) & 255] ^ S7[getByte(nestedVars, 11) & 255]
      ^ S8[getByte(nestedVars, 8) & 255] ^ S6[getByte(nestedVars, 19) & 255];
    ExpandedKey[28] = (S5[getByte(nestedVars, 8) & 255] ^ S6[getByte(nestedVars, 9) & 255] ^ S7[getByte(nestedVars, 7) & 255]
      ^ S8[getByte(nestedVars, 6) & 255] ^ S5[getByte(nestedVars, 3) & 255]) & 31;
    ExpandedKey[29] = (S5[getByte(nestedVars, 10) & 255] ^ S6[getByte(nestedVars, 11) & 255] ^ S7[getByte(nestedVars, 5) & 255]
      ^ S8[getByte(nestedVars, 4) & 255] ^ S6[getByte(nestedVars, 7) & 255]) & 31;
    ExpandedKey[30] = (S5[getByte(nestedVars, 12) & 255] ^ S6[getByte(nestedVars, 13) & 255] ^ S7[getByte(nestedVars, 3) & 255]
      ^ S8[getByte(nestedVars, 2) & 255] ^ S7[getByte(nestedVars, 8) & 255]) & 31;
    ExpandedKey[31] = (S5[getByte(nestedVars, 14) & 255] ^ S6[getByte(nestedVars, 15) & 255] ^ S7[getByte(nestedVars, 1) & 255]
      ^ S8[getByte(nestedVars, 0) & 255] ^ S8[getByte(nestedVars, 13) & 255]) & 31;

  }

  static final void cast128Type1 (final int[] Rc, int D, int Km, int Kr) {
    
	Rc[0] = 0;
    Km += D;
    Km = Km << Kr | Km >>> 32 - Kr;
    Rc[0] = ((S1[(Km >>> 24) & 255] ^ S2[(Km >>> 16) & 255]) - S3[(Km >>> 8) & 255]) + S4[Km & 255];
  }

  static final void cast128Type2 (final int[] Rc, int D, int Km, int Kr) {
    
	Rc[0] = 0;
    Km ^= D;
    Km = Km << Kr | Km >>> 32 - Kr;
    Rc[0] = S1[(Km >>> 24) & 255] - S2[(Km >>> 16) & 255] + S3[(Km >>> 8) & 255] ^ S4[Km & 255];
  }

  static final void cast128Type3 (final int[] Rc, int D, int Km, int Kr) {
   
	Rc[0] = 0;
    Km -= D;
    Km = Km << Kr | Km >>> 32 - Kr;
    Rc[0] = (S1[(Km >>> 24) & 255] + S2[(Km >>> 16) & 255] ^ S3[(Km >>> 8) & 255]) - S4[Km & 255];
  }

  
  public static final void encrypt16 (final int[] B0, final int[] B1, final int[] ExpandedKey) {
    
    int Rc = 0;
    int Km, Br, Kr;
	
	int L = B0[0];
    L = L << 24 | (L >>> 8 & 65280 | L >>> 24 | L << 8 & 0xff0000);
	
	int R = B1[0];
    R = R << 24 | (R >>> 8 & 65280 | R >>> 24 | R << 8 & 0xff0000);
	
	Km = 0;
    Kr = 16;
    Br = R;
	
	final int[] rcOut0 = new int[1];
	cast128Type1(rcOut0, R, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut0[0];
	
	R = L ^ Rc;
    L = Br;
    Km ++;
    Kr++;
    Br = R;
	
	final int[] rcOut1 = new int[1];
	cast128Type2(rcOut1, R, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut1[0];
	
	R = L ^ Rc;
    L = Br;
    Km++;
    Kr++;
    Br = R;
	
	final int[] rcOut2 = new int[1];
	cast128Type3(rcOut2, R, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut2[0];
	
	R = L ^ Rc;
    L = Br;
    Km ++;
    Kr++;
    Br = R;
	
	final int[] rcOut3 = new int[1];
	cast128Type1(rcOut3, R, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut3[0];
	
	R = L ^ Rc;
    L = Br;
    Km ++;
    Kr++;
    Br = R;
	
	final int[] rcOut4 = new int[1];
	cast128Type2(rcOut4, R, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut4[0];
	
	R = L ^ Rc;
    L = Br;
    Km ++;
    Kr++;
    Br = R;
	
	final int[] rcOut5 = new int[1];
	cast128Type3(rcOut5, R, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut5[0];
	
	R = L ^ Rc;
    L = Br;
    Km ++;
    Kr++;
    Br = R;
	
	final int[] rcOut6 = new int[1];
	cast128Type1(rcOut6, R, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut6[0];
	
	R = L ^ Rc;
    L = Br;
    Km ++;
    Kr++;
    Br = R;
	
	final int[] rcOut7 = new int[1];
	cast128Type2(rcOut7, R, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut7[0];
	
	R = L ^ Rc;
    L = Br;
    Km ++;
    Kr++;
    Br = R;
	
	final int[] rcOut8 = new int[1];
	cast128Type3(rcOut8, R, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut8[0];
	
	R = L ^ Rc;
    L = Br;
    Km ++;
    Kr++;
    Br = R;
	
	final int[] rcOut9 = new int[1];
	cast128Type1(rcOut9, R, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut9[0];
	
	R = L ^ Rc;
    L = Br;
    Km ++;
    Kr++;
    Br = R;
	
	final int[] rcOut10 = new int[1];
	cast128Type2(rcOut10, R, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut10[0];
	
	R = L ^ Rc;
    L = Br;
    Km ++;
    Kr++;
    Br = R;
	
	final int[] rcOut11 = new int[1];
	cast128Type3(rcOut11, R, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut11[0];
	
	R = L ^ Rc;
    L = Br;
    Km ++;
    Kr++;
    Br = R;
	
	final int[] rcOut12 = new int[1];
	cast128Type1(rcOut12, R, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut12[0];
	
	R = L ^ Rc;
    L = Br;
    Km ++;
    Kr++;
    Br = R;
	
	final int[] rcOut13 = new int[1];
	cast128Type2(rcOut13, R, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut13[0];
	
	R = L ^ Rc;
    L = Br;
    Km ++;
    Kr++;
    Br = R;
	
	final int[] rcOut14 = new int[1];
	cast128Type3(rcOut14, R, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut14[0];
	
	R = L ^ Rc;
    L = Br;
    Km ++;
    Kr++;
    Br = R;
	
	final int[] rcOut15 = new int[1];
	cast128Type1(rcOut15, R, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut15[0];
	
	R = L ^ Rc;
    L = Br;
	
	B0[0] = (R >>> 8 & 65280) | (R >>> 24) | (R << 8 & 16711680) | R << 24;
		
	B1[0] = (L >>> 8 & 65280) | (L >>> 24) | (L << 8 & 16711680) | L << 24;
  }

  public static final void decrypt16 (final int[] B0, final int[] B1, final int[] ExpandedKey) {
	  
    int Bl;
    int Rc = 0;
    int Km, Kr;
	
	int R = B0[0];
    R = R << 24 | (R >>> 8 & 65280 | R >>> 24 | R << 8 & 0xff0000);
	
	int L = B1[0];
    L = L << 24 | (L >>> 8 & 65280 | L >>> 24 | L << 8 & 0xff0000);
	Km = 15;
    Kr = 31;
    Bl = L;
	
	final int[] rcOut0 = new int[1];
	cast128Type1(rcOut0, L, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut0[0];
	
	L = R ^ Rc;
    R = Bl;
    Km --;
    Kr--;
    Bl = L;
	
	final int[] rcOut1 = new int[1];
	cast128Type3(rcOut1, L, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut1[0];
	
	L = R ^ Rc;
    R = Bl;
    Km --;
    Kr--;
    Bl = L;
	
	final int[] rcOut2 = new int[1];
	cast128Type2(rcOut2, L, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut2[0];
	
	L = R ^ Rc;
    R = Bl;
    Km --;
    Kr--;
    Bl = L;
	
	final int[] rcOut3 = new int[1];
	cast128Type1(rcOut3, L, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut3[0];
	
	L = R ^ Rc;
    R = Bl;
    Km --;
    Kr--;
    Bl = L;
	
	final int[] rcOut4 = new int[1];
	cast128Type3(rcOut4, L, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut4[0];
	
	L = R ^ Rc;
    R = Bl;
    Km --;
    Kr--;
    Bl = L;
	
	final int[] rcOut5 = new int[1];
	cast128Type2(rcOut5, L, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut5[0];
	
	L = R ^ Rc;
    R = Bl;
    Km --;
    Kr--;
    Bl = L;
	
	final int[] rcOut6 = new int[1];
	cast128Type1(rcOut6, L, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut6[0];
	
	L = R ^ Rc;
    R = Bl;
    Km --;
    Kr--;
    Bl = L;
	
	final int[] rcOut7 = new int[1];
	cast128Type3(rcOut7, L, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut7[0];
	
	L = R ^ Rc;
    R = Bl;
    Km --;
    Kr--;
    Bl = L;
	
	final int[] rcOut8 = new int[1];
	cast128Type2(rcOut8, L, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut8[0];
	
	L = R ^ Rc;
    R = Bl;
    Km --;
    Kr--;
    Bl = L;
	
	final int[] rcOut9 = new int[1];
	cast128Type1(rcOut9, L, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut9[0];
	
	L = R ^ Rc;
    R = Bl;
    Km --;
    Kr--;
    Bl = L;
	
	final int[] rcOut10 = new int[1];
	cast128Type3(rcOut10, L, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut10[0];
	
	L = R ^ Rc;
    R = Bl;
    Km --;
    Kr--;
    Bl = L;
	
	final int[] rcOut11 = new int[1];
	cast128Type2(rcOut11, L, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut11[0];
	
	L = R ^ Rc;
    R = Bl;
    Km --;
    Kr--;
    Bl = L;
	
	final int[] rcOut12 = new int[1];
	cast128Type1(rcOut12, L, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut12[0];
	
	L = R ^ Rc;
    R = Bl;
    Km --;
    Kr--;
    Bl = L;
	
	final int[] rcOut13 = new int[1];
	cast128Type3(rcOut13, L, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut13[0];
	
	L = R ^ Rc;
    R = Bl;
    Km --;
    Kr--;
    Bl = L;
	
	final int[] rcOut14 = new int[1];
	cast128Type2(rcOut14, L, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut14[0];
	
	L = R ^ Rc;
    R = Bl;
    Km --;
    Kr--;
    Bl = L;
	
	final int[] rcOut15 = new int[1];
	cast128Type1(rcOut15, L, ExpandedKey[Km], ExpandedKey[Kr]);
    Rc = rcOut15[0];
	
	L = R ^ Rc;
    R = Bl;
	
	B0[0] = (L >>> 8 & 65280) | (L >>> 24) | (L << 8 & 16711680) | L << 24;
		
	B1[0] = (R >>> 8 & 65280) | (R >>> 24) | (R << 8 & 16711680) | R << 24;
  }
  
}
