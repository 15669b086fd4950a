package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBDES
{
  public static final byte T3DESKeySize =  24;
  public static final byte TDESKeySize =  8;
  public static final byte TDESBufferSize =  8;
  public static final byte T3DESBufferSize =  8;
  public static final short T3DESExpandedKeySize =  2304;
  public static final short TDESExpandedKeySize =  768;
  static byte[] PC1 = new byte[56];
  static byte[] PC2 = new byte[48];
  static int[] bytebit = new int[8];
  static byte[] totrot = new byte[16];
  static int[] S0 = new int[64];
  static int[] S1 = new int[64];
  static int[] S2 = new int[64];
  static int[] S3 = new int[64];
  static int[] S4 = new int[64];
  static int[] S5 = new int[64];
  static int[] S6 = new int[64];
  static int[] S7 = new int[64];
  static
  {
    system.fpc_tcon_byte_array_from_string("\u3931\u2921\u1911\u0901\u3a32\u2a22\u1a12\u0a02\u3b33\u2b23\u1b13\u0b03\u3c34\u2c24\u3f37\u2f27\u1f17\u0f07\u3e36\u2e26\u1e16\u0e06\u3d35\u2d25\u1d15\u0d05\u1c14\u0c04",SBDES.PC1,0,56);
    system.fpc_tcon_byte_array_from_string("\u0e11\u0b18\u0105\u031c\u0f06\u150a\u1713\u0c04\u1a08\u1007\u1b14\u0d02\u2934\u1f25\u2f37\u1e28\u332d\u2130\u2c31\u2738\u2235\u2e2a\u3224\u1d20",SBDES.PC2,0,48);
    system.fpc_tcon_cardinal_array_from_string("\u0000\u0080\u0000\u0040\u0000\u0020\u0000\u0010\u0000\u0008\u0000\u0004\u0000\u0002\u0000\u0001",SBDES.bytebit,0,8);
    system.fpc_tcon_byte_array_from_string("\u0102\u0406\u080a\u0c0e\u0f11\u1315\u1719\u1b1c",SBDES.totrot,0,16);
    system.fpc_tcon_cardinal_array_from_string("\u0101\u0400\u0000\u0000\u0001\u0000\u0101\u0404\u0101\u0004\u0001\u0404\u0000\u0004\u0001\u0000\u0000\u0400\u0101\u0400\u0101\u0404\u0000\u0400\u0100\u0404\u0101\u0004\u0100\u0000\u0000\u0004\u0000\u0404\u0100\u0400\u0100\u0400\u0001\u0400\u0001\u0400\u0101\u0000\u0101\u0000\u0100\u0404\u0001\u0004\u0100\u0004\u0100\u0004\u0001\u0004\u0000\u0000\u0000\u0404\u0001\u0404\u0100\u0000\u0001\u0000\u0101\u0404\u0000\u0004\u0101\u0000\u0101\u0400\u0100\u0000\u0100\u0000\u0000\u0400\u0101\u0004\u0001\u0000\u0001\u0400\u0100\u0004\u0000\u0400\u0000\u0004\u0100\u0404\u0001\u0404\u0101\u0404\u0001\u0004\u0101\u0000\u0100\u0404\u0100\u0004\u0000\u0404\u0001\u0404\u0101\u0400\u0000\u0404\u0100\u0400\u0100\u0400\u0000\u0000\u0001\u0004\u0001\u0400\u0000\u0000\u0101\u0004",SBDES.S0,0,64);
    system.fpc_tcon_cardinal_array_from_string("\u8010\u8020\u8000\u8000\u0000\u8000\u0010\u8020\u0010\u0000\u0000\u0020\u8010\u0020\u8000\u8020\u8000\u0020\u8010\u8020\u8010\u8000\u8000\u0000\u8000\u8000\u0010\u0000\u0000\u0020\u8010\u0020\u0010\u8000\u0010\u0020\u8000\u8020\u0000\u0000\u8000\u0000\u0000\u8000\u0010\u8020\u8010\u0000\u0010\u0020\u8000\u0020\u0000\u0000\u0010\u8000\u0000\u8020\u8010\u8000\u8010\u0000\u0000\u8020\u0000\u0000\u0010\u8020\u8010\u0020\u0010\u0000\u8000\u8020\u8010\u0000\u8010\u8000\u0000\u8000\u8010\u0000\u8000\u8000\u0000\u0020\u8010\u8020\u0010\u8020\u0000\u0020\u0000\u8000\u8000\u0000\u0000\u8020\u8010\u8000\u0010\u0000\u8000\u0020\u0010\u0020\u8000\u8020\u8000\u0020\u0010\u0020\u0010\u8000\u0000\u0000\u8000\u8000\u0000\u8020\u8000\u0000\u8010\u0020\u8010\u8020\u0010\u8000",SBDES.S1,0,64);
    system.fpc_tcon_cardinal_array_from_string("\u0000\u0208\u0802\u0200\u0000\u0000\u0802\u0008\u0800\u0200\u0000\u0000\u0002\u0208\u0800\u0200\u0002\u0008\u0800\u0008\u0800\u0008\u0002\u0000\u0802\u0208\u0002\u0008\u0802\u0000\u0000\u0208\u0800\u0000\u0000\u0008\u0802\u0200\u0000\u0200\u0002\u0200\u0802\u0000\u0802\u0008\u0002\u0208\u0800\u0208\u0002\u0200\u0002\u0000\u0800\u0208\u0000\u0008\u0802\u0208\u0000\u0200\u0800\u0000\u0802\u0200\u0800\u0000\u0002\u0008\u0000\u0208\u0002\u0000\u0802\u0200\u0800\u0200\u0000\u0000\u0000\u0200\u0002\u0008\u0802\u0208\u0800\u0200\u0800\u0008\u0000\u0200\u0000\u0000\u0802\u0008\u0800\u0208\u0002\u0000\u0800\u0000\u0802\u0208\u0000\u0008\u0002\u0208\u0002\u0200\u0800\u0008\u0802\u0000\u0800\u0208\u0000\u0208\u0802\u0000\u0002\u0208\u0000\u0008\u0802\u0008\u0002\u0200",SBDES.S2,0,64);
    system.fpc_tcon_cardinal_array_from_string("\u0080\u2001\u0000\u2081\u0000\u2081\u0000\u0080\u0080\u2080\u0080\u0081\u0080\u0001\u0000\u2001\u0000\u0000\u0080\u2000\u0080\u2000\u0080\u2081\u0000\u0081\u0000\u0000\u0080\u0080\u0080\u0001\u0000\u0001\u0000\u2000\u0080\u0000\u0080\u2001\u0000\u0080\u0080\u0000\u0000\u2001\u0000\u2080\u0080\u0081\u0000\u0001\u0000\u2080\u0080\u0080\u0000\u2000\u0080\u2080\u0080\u2081\u0000\u0081\u0080\u0080\u0080\u0001\u0080\u2000\u0080\u2081\u0000\u0081\u0000\u0000\u0000\u0000\u0080\u2000\u0000\u2080\u0080\u0080\u0080\u0081\u0000\u0001\u0080\u2001\u0000\u2081\u0000\u2081\u0000\u0080\u0080\u2081\u0000\u0081\u0000\u0001\u0000\u2000\u0080\u0001\u0000\u2001\u0080\u2080\u0080\u0081\u0000\u2001\u0000\u2080\u0080\u0000\u0080\u2001\u0000\u0080\u0080\u0000\u0000\u2000\u0080\u2080",SBDES.S3,0,64);
    system.fpc_tcon_cardinal_array_from_string("\u0000\u0100\u0208\u0100\u0208\u0000\u4200\u0100\u0008\u0000\u0000\u0100\u4000\u0000\u0208\u0000\u4008\u0100\u0008\u0000\u0200\u0100\u4008\u0100\u4200\u0100\u4208\u0000\u0008\u0100\u4000\u0000\u0200\u0000\u4008\u0000\u4008\u0000\u0000\u0000\u4000\u0100\u4208\u0100\u4208\u0100\u0200\u0100\u4208\u0000\u4000\u0100\u0000\u0000\u4200\u0000\u0208\u0100\u0200\u0000\u4200\u0000\u0008\u0100\u0008\u0000\u4200\u0100\u0000\u0100\u0200\u0000\u4000\u0000\u0208\u0000\u4200\u0100\u4008\u0100\u0200\u0100\u4000\u0000\u4208\u0000\u0208\u0100\u4008\u0100\u0000\u0100\u0200\u0000\u4208\u0000\u4208\u0100\u0008\u0100\u4200\u0000\u4208\u0100\u0208\u0000\u0000\u0000\u4008\u0000\u4200\u0000\u0008\u0100\u0200\u0100\u4000\u0100\u0008\u0000\u0000\u0000\u4008\u0000\u0208\u0100\u4000\u0100",SBDES.S4,0,64);
    system.fpc_tcon_cardinal_array_from_string("\u2000\u0010\u2040\u0000\u0000\u4000\u2040\u4010\u2040\u0000\u0000\u0010\u2040\u4010\u0040\u0000\u2000\u4000\u0040\u4010\u0040\u0000\u2000\u0010\u0040\u0010\u2000\u4000\u2000\u0000\u0000\u4010\u0000\u0000\u0040\u0010\u2000\u4010\u0000\u4000\u0040\u4000\u2000\u4010\u0000\u0010\u2040\u0010\u2040\u0010\u0000\u0000\u0040\u4010\u2040\u4000\u0000\u4010\u0040\u4000\u2040\u4000\u2000\u0000\u2000\u4000\u0000\u0010\u2040\u0010\u0040\u4000\u2040\u4010\u0040\u0000\u0000\u4010\u2000\u0010\u0040\u0000\u2000\u4000\u2000\u0000\u0000\u4010\u2000\u0010\u2040\u4010\u0040\u4000\u2040\u0000\u0040\u4010\u2040\u4000\u0000\u0000\u2040\u0010\u0000\u0010\u0000\u4000\u2040\u0000\u0040\u4010\u0000\u4000\u0040\u0010\u2000\u4010\u0000\u0000\u2040\u4000\u2000\u0000\u0040\u0010\u2000\u4010",SBDES.S5,0,64);
    system.fpc_tcon_cardinal_array_from_string("\u0020\u0000\u0420\u0002\u0400\u0802\u0000\u0000\u0000\u0800\u0400\u0802\u0020\u0802\u0420\u0800\u0420\u0802\u0020\u0000\u0000\u0000\u0400\u0002\u0000\u0002\u0400\u0000\u0420\u0002\u0000\u0802\u0400\u0800\u0020\u0802\u0020\u0002\u0400\u0800\u0400\u0002\u0420\u0000\u0420\u0800\u0020\u0002\u0420\u0000\u0000\u0800\u0000\u0802\u0420\u0802\u0020\u0800\u0000\u0002\u0400\u0000\u0020\u0800\u0400\u0000\u0020\u0800\u0020\u0000\u0400\u0802\u0400\u0802\u0420\u0002\u0420\u0002\u0000\u0002\u0020\u0002\u0400\u0000\u0400\u0800\u0020\u0000\u0420\u0800\u0000\u0802\u0020\u0802\u0420\u0800\u0000\u0802\u0400\u0002\u0420\u0802\u0420\u0000\u0020\u0800\u0000\u0000\u0000\u0002\u0420\u0802\u0000\u0000\u0020\u0802\u0420\u0000\u0000\u0800\u0400\u0002\u0400\u0800\u0000\u0800\u0020\u0002",SBDES.S6,0,64);
    system.fpc_tcon_cardinal_array_from_string("\u1000\u1040\u0000\u1000\u0004\u0000\u1004\u1040\u1000\u0000\u1000\u1040\u0000\u0040\u1000\u0000\u0004\u0040\u1004\u0000\u1004\u1040\u0004\u1000\u1004\u1000\u0004\u1040\u0000\u1000\u0000\u0040\u1004\u0000\u1000\u0040\u1000\u1000\u0000\u1040\u0004\u1000\u0004\u0040\u1004\u0040\u1004\u1000\u0000\u1040\u0000\u0000\u0000\u0000\u1004\u0040\u1000\u0040\u1000\u1000\u0004\u1040\u0004\u0000\u0004\u1040\u0004\u0000\u1004\u1000\u0000\u1000\u0000\u0040\u1004\u0040\u0000\u1000\u0004\u1040\u1000\u1000\u0000\u0040\u1000\u0040\u1004\u0000\u1004\u0040\u1000\u0000\u0004\u0000\u1000\u1040\u0000\u0000\u1004\u1040\u0004\u0040\u1000\u0040\u1004\u0000\u1000\u1000\u1000\u1040\u0000\u0000\u1004\u1040\u0004\u1000\u0004\u1000\u0000\u1040\u0000\u1040\u0004\u0040\u1000\u0000\u1004\u1000",SBDES.S7,0,64);
  }
  
  

  public static final void expandKeyForEncryption(byte[] Key, int[] ExpandedKey)
  {
      int i = 0;
      int j = 0;
      // Buffer: 0..55 PC1 bits, 56..111 rotated bits, 112..119 subkey bytes
      int pc1m = 0;
      int ks = pc1m + 56 + 56;
      byte[] Buffer = new byte[120];
      int[] K = new int[32];

      SBUtils.zeroMemory(Buffer, 0, 120);
      SBUtils.zeroMemory(K, 0, 32);

      for( j = 0; j < 56; j++ )
      {
        if( (Key[(((PC1[j] & 0xFF & 0xFF)-1) >>> 3)] & 0xFF & 0xFF & SBDES.bytebit[(((PC1[j] & 0xFF & 0xFF)   -1) & 7)]) != 0)
          Buffer[pc1m + j] = (byte)1;
        else
          Buffer[pc1m + j] = (byte)0;
      }
      for( i = 0; i < 16; i++ )
      {
        for( j = 0; j < 8; j++ )
        {
          Buffer[112 + j] = 0;
        }
        for( j = 0; j < 56; j++ )
        {
          if ((0x80000000 ^ j) >= (0x80000000 ^ 28))
          {
            if ((0x80000000 ^ 56) <= (0x80000000 ^ j + (SBDES.totrot[i] & 0xFF & 0xFF)))
            Buffer[56 + j] = Buffer[(pc1m + j + (SBDES.totrot[i] & 0xFF & 0xFF)) - 28];
            else
            Buffer[56 + j] = Buffer[pc1m + j + (SBDES.totrot[i] & 0xFF & 0xFF)];
          }
          else
          {
            if ((0x80000000 ^ 28) <= (0x80000000 ^ j + (SBDES.totrot[i] & 0xFF & 0xFF)))
            Buffer[56 + j] = Buffer[(pc1m + j + (SBDES.totrot[i] & 0xFF & 0xFF)) - 28];
            else
            Buffer[56 + j] = Buffer[pc1m + j + (SBDES.totrot[i] & 0xFF & 0xFF)];
          }
        }

        for( j = 0; j < 48; j++ )
        {
          if ((Buffer[56 + (SBDES.PC2[j] & 0xFF & 0xFF) - 1] & 0xFF & 0xFF) > 0)
          {
            int d4 = (int)((long)(j & 0xFFFFFFFFL) % (long)(6));
            int d5 = SBDES.bytebit[d4] >>> 2;
            int d6 = (int)((long)(j & 0xFFFFFFFFL) / (long)(6 & 0xFFFFFFFFL));
            int d8 = (Buffer[112 + d6] & 0xFF & 0xFF) | d5;
            Buffer[112 + d6] = (byte)(d8 & 0xFF);
          }
        }
        K[i << 1] = (((Buffer[112 + 2] & 0xFF & 0xFF) << 16) | ((Buffer[ks] & 0xFF & 0xFF) << 24) | ((Buffer[112 + 4] & 0xFF & 0xFF) << 8) | (Buffer[112 + 6] & 0xFF & 0xFF));
        K[(i << 1) + 1] = (((Buffer[112 + 3] & 0xFF & 0xFF) << 16) | ((Buffer[112 + 1] & 0xFF & 0xFF) << 24) | ((Buffer[112 + 5] & 0xFF & 0xFF) << 8) | (Buffer[112 + 7] & 0xFF & 0xFF));
      }
      for( i = 0 ; i< 32 ; i++)
        ExpandedKey[i] = K[i];
  }
  

  public static final void expandKeyForDecryption(byte[] Key, int[] ExpandedKey)
  {
    int K1 = 0;
    int j = 0;
    // Buffer: 0..55 PC1 bits, 56..111 rotated bits, 112..119 subkey bytes
    int pc1m = 0;
    int ks = pc1m + 56 + 56;
    byte[] Buffer = new byte[120];
    int[] K = new int[32];
    int i = 0;

    SBUtils.zeroMemory(Buffer, 0, 120);
    SBUtils.zeroMemory(K, 0, 32);

    for( j = 0; j < 56; j++ )
    {
      if ((Key[(((PC1[j] & 0xFF & 0xFF) -1) >>> 3)] & 0xFF & 0xFF & SBDES.bytebit[(((PC1[j] & 0xFF & 0xFF)-1) & 7)]) != 0)
        Buffer[pc1m + j] = (byte)1;
      else
        Buffer[pc1m + j] = (byte)0;
    }
    for( i = 0; i < 16; i++ )
    {
      for( j = 0; j < 8; j++ )
      {
        Buffer[112 + j] = 0;
      }
      for( j = 0; j < 56; j++ )
      {
        if ((0x80000000 ^ j) >= (0x80000000 ^ 28))
        {
          if ((0x80000000 ^ 56) <= (0x80000000 ^ j + (SBDES.totrot[i] & 0xFF & 0xFF)))
          Buffer[56 + j] = Buffer[(pc1m + j + (SBDES.totrot[i] & 0xFF & 0xFF)) - 28];
          else
          Buffer[56 + j] = Buffer[pc1m + j + (SBDES.totrot[i] & 0xFF & 0xFF)];
        }
        else
        {
          if ((0x80000000 ^ 28) <= (0x80000000 ^ j + (SBDES.totrot[i] & 0xFF & 0xFF)))
          Buffer[56 + j] = Buffer[(pc1m + j + (SBDES.totrot[i] & 0xFF & 0xFF)) - 28];
          else
          Buffer[56 + j] = Buffer[pc1m + j + (SBDES.totrot[i] & 0xFF & 0xFF)];
        }
      }
      for( j = 0; j < 48; j++ )
      {
        if ((Buffer[56 + (SBDES.PC2[j] & 0xFF & 0xFF) - 1] & 0xFF & 0xFF) > 0)
        {
          int d4 = (int)((long)(j & 0xFFFFFFFFL) % (long)(6));
          int d5 = SBDES.bytebit[d4] >>> 2;
          int d6 = (int)((long)(j & 0xFFFFFFFFL) / (long)(6 & 0xFFFFFFFFL));
          int d8 = Buffer[112 + d6] & 0xFF & 0xFF;
          d8 |= d5;
          Buffer[112 + d6] = (byte)(d8 & 0xFF);
        }
      }
      K[i << 1] = (((Buffer[112 + 2] & 0xFF & 0xFF) << 16) | ((Buffer[ks] & 0xFF & 0xFF) << 24) | ((Buffer[112 + 4] & 0xFF & 0xFF) << 8) | (Buffer[112 + 6] & 0xFF & 0xFF));
      K[(i << 1) + 1] = (((Buffer[112 + 3] & 0xFF & 0xFF) << 16) | ((Buffer[112 + 1] & 0xFF & 0xFF) << 24) | ((Buffer[112 + 5] & 0xFF & 0xFF) << 8) | (Buffer[112 + 7] & 0xFF & 0xFF));
    }
    // reverse the order of the 16 subkey pairs
    for( j = 0; j < 8; j++ )
    {
      i =  ( j << 1 );
      K1 = K[i];
      K[i] = K[30 - i];
      K[30 - i] = K1;
      K1 = K[i + 1];
      K[i + 1] = K[31 - i];
      K[31 - i] = K1;
    }

    for( i = 0; i< 32 ; i++)
      ExpandedKey[i] = K[i];
  }
  
  static final int rotlFixed(int x, short s)
  {
    int y = s & 0xFFFF & 0xFFFF;
    return (x << y) | (x >>> (32 - y));
  }

  static final int rotrFixed(int x, short s)
  {
    int y = s & 0xFFFF & 0xFFFF;
    return (x >>> y) | (x << (32 - y));
  }

  static final int byteReverse(int value)
  {
     int Temp;

  Temp = rotlFixed (value, (short)8) & 0xFF00FF;
  return Temp | (rotrFixed (value, (short)8) & 0xFF00FF00);
  }

  static final void iperm(int[] left, int[] right)
  {
    int work = 0;

  right[0] = (right[0] << 4) | (right[0] >>> 28);
  work = (left[0] ^ right[0]) & 0xF0F0F0F0;
  left[0] = left[0] ^ work;
  right[0] = right[0] ^ work;
  right[0] = (right[0] >>> 20) | (right[0] << 12);
  work = (left[0] ^ right[0]) & 0xFFFF0000;
  left[0] = left[0] ^ work;
  right[0] = right[0] ^ work;
  right[0] = (right[0] >>> 18) | (right[0] << 14);
  work = (left[0] ^ right[0]) & 0x33333333;
  left[0] = left[0] ^ work;
  right[0] = right[0] ^ work;
  right[0] = (right[0] >>> 6) | (right[0] << 26);
  work = (left[0] ^ right[0]) & 0xFF00FF;
  left[0] = left[0] ^ work;
  right[0] = right[0] ^ work;
  right[0] = (right[0] << 9) | (right[0] >>> 23);
  work = (left[0] ^ right[0]) & 0xAAAAAAAA;
  left[0] = left[0] ^ work;
  left[0] = (left[0] << 1) | (left[0] >>> 31);
  right[0] = right[0] ^ work;
  }

  static final void fperm(int[] left, int[] right)
  {
    int work = 0;

  right[0] = (right[0] >>> 1) | (right[0] << 31);
  work = (left[0] ^ right[0]) & 0xAAAAAAAA;
  right[0] = right[0] ^ work;
  left[0] = left[0] ^ work;
  left[0] = (left[0] >>> 9) | (left[0] << 23);
  work = (left[0] ^ right[0]) & 0xFF00FF;
  right[0] = right[0] ^ work;
  left[0] = left[0] ^ work;
  left[0] = (left[0] << 6) | (left[0] >>> 26);
  work = (left[0] ^ right[0]) & 0x33333333;
  right[0] = right[0] ^ work;
  left[0] = left[0] ^ work;
  left[0] = (left[0] << 18) | (left[0] >>> 14);
  work = (left[0] ^ right[0]) & 0xFFFF0000;
  right[0] = right[0] ^ work;
  left[0] = left[0] ^ work;
  left[0] = (left[0] << 20) | (left[0] >>> 12);
  work = (left[0] ^ right[0]) & 0xF0F0F0F0;
  right[0] = right[0] ^ work;
  left[0] = left[0] ^ work;
  left[0] = (left[0] >>> 4) | (left[0] << 28);
  }
  
  public static final void encrypt(int[] B0,
                               int[] B1,
                               int[] ExpandedKey)
  {
        int  left,right,work,round;

    left = B0[0];
  left = (left << 24) | ((left << 8) & 0xFF0000) | ((left >>> 8) & 0xFF00) | (left >>> 24);
  right = B1[0];
  right = (right << 24) | ((right << 8) & 0xFF0000) | ((right >>> 8) & 0xFF00) | (right >>> 24);
  right = (right << 4) | (right >>> 28);
  work = (left ^ right) & 0xF0F0F0F0;
  left = left ^ work;
  right = right ^ work;
  right = (right >>> 20) | (right << 12);
  work = (left ^ right) & 0xFFFF0000;
  left = left ^ work;
  right = right ^ work;
  right = (right >>> 18) | (right << 14);
  work = (left ^ right) & 0x33333333;
  left = left ^ work;
  right = right ^ work;
  right = (right >>> 6) | (right << 26);
  work = (left ^ right) & 0xFF00FF;
  left = left ^ work;
  right = right ^ work;
  right = (right << 9) | (right >>> 23);
  work = (left ^ right) & 0xAAAAAAAA;
  left = left ^ work;
  left = (left << 1) | (left >>> 31);
  right = right ^ work;

        round = 0;
        round--;
        do
    {
      round++;
      work = (right << 28) | (right >>> 4);
      work = work ^  ExpandedKey[( round << 2 )];
      left = left ^  S6[work & 0x3F] ^
        S4[((work >>> 8) & 0x3F)] ^
        S2[((work >>> 16) & 0x3F)] ^
        S0[((work >>> 24) & 0x3F)];
      work = right ^ ExpandedKey[(round << 2) + 1];
      left = left ^ S7[work & 0x3F] ^
        S5[((work >>> 8) & 0x3F)] ^
        S3[((work >>> 16) & 0x3F)] ^
        S1[((work >>> 24) & 0x3F)];
      work = (left << 28) | (left >>> 4);
      work = work ^ ExpandedKey[(round << 2) + 2];
      right = right ^ S6[work & 0x3F] ^
        S4[((work >>> 8) & 0x3F)] ^
        S2[((work >>> 16) & 0x3F)] ^
        S0[((work >>> 24) & 0x3F)];
      work = left ^ ExpandedKey[(round << 2) + 3];
      right = right ^ S7[work & 0x3F] ^
        S5[((work >>> 8) & 0x3F)] ^
        S3[((work >>> 16) & 0x3F)] ^
        S1[((work >>> 24) & 0x3F)];
    } 
        while (round < 7);

  right = (right >>> 1) | (right << 31);
  work = (left ^ right) & 0xAAAAAAAA;
  right = right ^ work;
  left = left ^ work;
  left = (left >>> 9) | (left << 23);
  work = (left ^ right) & 0xFF00FF;
  right = right ^ work;
  left = left ^ work;
  left = (left << 6) | (left >>> 26);
  work = (left ^ right) & 0x33333333;
  right = right ^ work;
  left = left ^ work;
  left = (left << 18) | (left >>> 14);
  work = (left ^ right) & 0xFFFF0000;
  right = right ^ work;
  left = left ^ work;
  left = (left << 20) | (left >>> 12);
  work = (left ^ right) & 0xF0F0F0F0;
  right = right ^ work;
  left = left ^ work;
  left = (left >>> 4) | (left << 28);
  B0[0] = (right >>> 8) & 0xFF00;
  B0[0] = B0[0] | (right >>> 24);
  B0[0] = B0[0] | ((right << 8) & 0xFF0000);
  B0[0] = B0[0] | (right << 24);

  B1[0] = (left >>> 8) & 0xFF00;
  B1[0] = B1[0] | (left >>> 24);
  B1[0] = B1[0] | ((left << 8) & 0xFF0000);
  B1[0] = B1[0] | (left << 24);
  }
  
    public static final void encryptEDE(int[] B0, int[] B1, int[] Key1, int[] Key2, int[] Key3)
  {
   int left;
   int right;
   int work;
   int round;

    left = B0[0];
  left = (left << 24) | ((left << 8) & 0xFF0000) | ((left >>> 8) & 0xFF00) | (left >>> 24);
  right = B1[0];
  right = (right << 24) | ((right << 8) & 0xFF0000) | ((right >>> 8) & 0xFF00) | (right >>> 24);
  right = (right << 4) | (right >>> 28);
  work = (left ^ right) & 0xF0F0F0F0;
  left = left ^ work;
  right = right ^ work;
  right = (right >>> 20) | (right << 12);
  work = (left ^ right) & 0xFFFF0000;
  left = left ^ work;
  right = right ^ work;
  right = (right >>> 18) | (right << 14);
  work = (left ^ right) & 0x33333333;
  left = left ^ work;
  right = right ^ work;
  right = (right >>> 6) | (right << 26);
  work = (left ^ right) & 0xFF00FF;
  left = left ^ work;
  right = right ^ work;
  right = (right << 9) | (right >>> 23);
  work = (left ^ right) & 0xAAAAAAAA;
  left = left ^ work;
  left = (left << 1) | (left >>> 31);
  right = right ^ work;

        round = 0;
        round--;
        do
    {
      round++;
      work = (right << 28) | (right >>> 4);
      work = work ^ Key1[(round << 2)];
      left = left ^ S6[work & 0x3F] ^
        S4[((work >>> 8) & 0x3F)] ^
        S2[((work >>> 16) & 0x3F)] ^
        S0[((work >>> 24) & 0x3F)];
      work = right ^ Key1[(round << 2) + 1];
      left = left ^ S7[work & 0x3F] ^
        S5[((work >>> 8) & 0x3F)] ^
        S3[((work >>> 16) & 0x3F)] ^
        S1[((work >>> 24) & 0x3F)];
      work = (left << 28) | (left >>> 4);
      work = work ^ Key1[(round << 2) + 2];
      right = right ^ S6[work & 0x3F] ^
        S4[((work >>> 8) & 0x3F)] ^
        S2[((work >>> 16) & 0x3F)] ^
        S0[((work >>> 24) & 0x3F)];
      work = left ^ Key1[(round << 2) + 3];
      right = right ^ S7[work & 0x3F] ^
        S5[((work >>> 8) & 0x3F)] ^
        S3[((work >>> 16) & 0x3F)] ^
        S1[((work >>> 24) & 0x3F)];
    }
        while (round < 7);

  work = left;
  left = right;
  right = work;

  round = 0;
  round--;
  do
    {
      round++;
      work = (right << 28) | (right >>> 4);
      work = work ^ Key2[(round << 2)];
      left = left ^ S6[work & 0x3F] ^
        S4[((work >>> 8) & 0x3F)] ^
        S2[((work >>> 16) & 0x3F)] ^
        S0[((work >>> 24) & 0x3F)];
      work = right ^ Key2[(round << 2) + 1];
      left = left ^ S7[work & 0x3F] ^
        S5[((work >>> 8) & 0x3F)] ^
        S3[((work >>> 16) & 0x3F)] ^
        S1[((work >>> 24) & 0x3F)];
      work = (left << 28) | (left >>> 4);
      work = work ^ Key2[(round << 2) + 2];
      right = right ^ S6[work & 0x3F] ^
        S4[((work >>> 8) & 0x3F)] ^
        S2[((work >>> 16) & 0x3F)] ^
        S0[((work >>> 24) & 0x3F)];
      work = left ^ Key2[(round << 2) + 3];
      right = right ^ S7[work & 0x3F] ^
        S5[((work >>> 8) & 0x3F)] ^
        S3[((work >>> 16) & 0x3F)] ^
        S1[((work >>> 24) & 0x3F)];
    }
  while (round < 7);

  work = left;
  left = right;
  right = work;

  round = 0;
  round--;
  do
    {
      round++;
      work = (right << 28) | (right >>> 4);
      work = work ^ Key3[(round << 2)];
      left = left ^ S6[work & 0x3F] ^
        S4[((work >>> 8) & 0x3F)] ^
        S2[((work >>> 16) & 0x3F)] ^
        S0[((work >>> 24) & 0x3F)];
      work = right ^ Key3[(round << 2) + 1];
      left = left ^ S7[work & 0x3F] ^
        S5[((work >>> 8) & 0x3F)] ^
        S3[((work >>> 16) & 0x3F)] ^
        S1[((work >>> 24) & 0x3F)];
      work = (left << 28) | (left >>> 4);
      work = work ^ Key3[(round << 2) + 2];
      right = right ^ S6[work & 0x3F] ^
        S4[((work >>> 8) & 0x3F)] ^
        S2[((work >>> 16) & 0x3F)] ^
        S0[((work >>> 24) & 0x3F)];
      work = left ^ Key3[(round << 2) + 3];
      right = right ^ S7[work & 0x3F] ^
        S5[((work >>> 8) & 0x3F)] ^
        S3[((work >>> 16) & 0x3F)] ^
        S1[((work >>> 24) & 0x3F)];
    }
  while (round < 7);

  right = (right >>> 1) | (right << 31);
  work = (left ^ right) & 0xAAAAAAAA;
  right = right ^ work;
  left = left ^ work;
  left = (left >>> 9) | (left << 23);
  work = (left ^ right) & 0xFF00FF;
  right = right ^ work;
  left = left ^ work;
  left = (left << 6) | (left >>> 26);
  work = (left ^ right) & 0x33333333;
  right = right ^ work;
  left = left ^ work;
  left = (left << 18) | (left >>> 14);
  work = (left ^ right) & 0xFFFF0000;
  right = right ^ work;
  left = left ^ work;
  left = (left << 20) | (left >>> 12);
  work = (left ^ right) & 0xF0F0F0F0;
  right = right ^ work;
  left = left ^ work;
  left = (left >>> 4) | (left << 28);
  B0[0] = (right >>> 8) & 0xFF00;
  B0[0] = B0[0] | (right >>> 24);
  B0[0] = B0[0] | ((right << 8) & 0xFF0000);
  B0[0] = B0[0] | (right << 24);

  B1[0] = (left >>> 8) & 0xFF00;
  B1[0] = B1[0] | (left >>> 24);
  B1[0] = B1[0] | ((left << 8) & 0xFF0000);
  B1[0] = B1[0] | (left << 24);
  }
}
