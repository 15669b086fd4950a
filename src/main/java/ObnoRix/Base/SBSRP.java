package ObnoRix.Base;

import org.freepascal.rtl.system;


public final class SBSRP {

public static int TSRPPrimesGen_1024 = 2;
public static final byte TSRPPrimesGen_1536 = 2;
public static final byte TSRPPrimesGen_2048 = 2;
public static final byte TSRPPrimesGen_3072 = 5;
public static final byte TSRPPrimesGen_4096 = 5;
public static final byte TSRPPrimesGen_6144 = 5;
public static final byte TSRPPrimesGen_8192 = 19;

public static byte [] TSRPPrimes_1024 = new byte[128];

public static byte [] TSRPPrimes_1536 = new byte[192];

public static byte [] TSRPPrimes_2048 = new byte[256];

public static byte [] TSRPPrimes_3072 = new byte[384];

public static byte [] TSRPPrimes_4096 = new byte[512];

public static byte [] TSRPPrimes_6144 = new byte[768];

public static byte [] TSRPPrimes_8192 = new byte[1024];

static {
  system.fpc_tcon_byte_array_from_string("",
                                         TSRPPrimes_1024, 0, 128);
  system.fpc_tcon_byte_array_from_string("",
                                         TSRPPrimes_1536, 0, 192);
  system.fpc_tcon_byte_array_from_string("",
                                         TSRPPrimes_2048, 0, 256);
  system.fpc_tcon_byte_array_from_string("",
                                         TSRPPrimes_3072, 0, 384);
  system.fpc_tcon_byte_array_from_string("",
                                         TSRPPrimes_4096, 0, 512);
  system.fpc_tcon_byte_array_from_string("",
                                         TSRPPrimes_6144, 0, 768);
  system.fpc_tcon_byte_array_from_string("",
                                         TSRPPrimes_8192, 0, 1024);
}

//----------------------------------------------------------------------
static final boolean odd(int Val) {
  boolean result;
  result = false;
  if (((Val) & (1)) != (1)) {
    result = false;
    return result;
  }
  else {
    result = true;
    return result;
  }
}

//----------------------------------------------------------------------
public static final void srpInitContext(TSRPContext SRP) {
  TLInt[] sBox0 = new TLInt[1];
  SBMath.lCreate(sBox0);
  SRP.Salt = sBox0[0];
  TLInt[] sBox1 = new TLInt[1];
  SBMath.lCreate(sBox1);
  SRP.N = sBox1[0];
  TLInt[] sBox2 = new TLInt[1];
  SBMath.lCreate(sBox2);
  SRP.G = sBox2[0];
  TLInt[] sBox3 = new TLInt[1];
  SBMath.lCreate(sBox3);
  SRP.X = sBox3[0];
  TLInt[] sBox4 = new TLInt[1];
  SBMath.lCreate(sBox4);
  SRP.A = sBox4[0];
  TLInt[] sBox5 = new TLInt[1];
  SBMath.lCreate(sBox5);
  SRP.K = sBox5[0];
  TLInt[] sBox6 = new TLInt[1];
  SBMath.lCreate(sBox6);
  SRP.A_Small = sBox6[0];
  TLInt[] sBox7 = new TLInt[1];
  SBMath.lCreate(sBox7);
  SRP.B = sBox7[0];
  TLInt[] sBox8 = new TLInt[1];
  SBMath.lCreate(sBox8);
  SRP.B_Small = sBox8[0];
  TLInt[] sBox9 = new TLInt[1];
  SBMath.lCreate(sBox9);
  SRP.V = sBox9[0];
  TLInt[] sBox10 = new TLInt[1];
  SBMath.lCreate(sBox10);
  SRP.U = sBox10[0];
  TLInt[] sBox11 = new TLInt[1];
  SBMath.lCreate(sBox11);
  SRP.S = sBox11[0];
  SRP.Initialized = true;
}

//----------------------------------------------------------------------
public static final void srpDestroyContext(TSRPContext SRP) {
  TLInt[] sBox0 = new TLInt[1];
  sBox0[0] = SRP.Salt;
  SBMath.lDestroy(sBox0);
  SRP.Salt = sBox0[0];
  TLInt[] sBox1 = new TLInt[1];
  sBox1[0] = SRP.N;
  SBMath.lDestroy(sBox1);
  SRP.N = sBox1[0];
  TLInt[] sBox2 = new TLInt[1];
  sBox2[0] = SRP.G;
  SBMath.lDestroy(sBox2);
  SRP.G = sBox2[0];
  TLInt[] sBox3 = new TLInt[1];
  sBox3[0] = SRP.X;
  SBMath.lDestroy(sBox3);
  SRP.X = sBox3[0];
  TLInt[] sBox4 = new TLInt[1];
  sBox4[0] = SRP.A;
  SBMath.lDestroy(sBox4);
  SRP.A = sBox4[0];
  TLInt[] sBox5 = new TLInt[1];
  sBox5[0] = SRP.K;
  SBMath.lDestroy(sBox5);
  SRP.K = sBox5[0];
  TLInt[] sBox6 = new TLInt[1];
  sBox6[0] = SRP.A_Small;
  SBMath.lDestroy(sBox6);
  SRP.A_Small = sBox6[0];
  TLInt[] sBox7 = new TLInt[1];
  sBox7[0] = SRP.B;
  SBMath.lDestroy(sBox7);
  SRP.B = sBox7[0];
  TLInt[] sBox8 = new TLInt[1];
  sBox8[0] = SRP.B_Small;
  SBMath.lDestroy(sBox8);
  SRP.B_Small = sBox8[0];
  TLInt[] sBox9 = new TLInt[1];
  sBox9[0] = SRP.V;
  SBMath.lDestroy(sBox9);
  SRP.V = sBox9[0];
  TLInt[] sBox10 = new TLInt[1];
  sBox10[0] = SRP.U;
  SBMath.lDestroy(sBox10);
  SRP.U = sBox10[0];
  TLInt[] sBox11 = new TLInt[1];
  sBox11[0] = SRP.S;
  SBMath.lDestroy(sBox11);
  SRP.S = sBox11[0];
}

//----------------------------------------------------------------------
public static final void srpServerInit(TSRPContext SRP) {
  byte [] Ba = new byte[0];

  String St; 
  String St_Sha; 
  String St1; 
  int Len; 
  TElHashFunction HF; 
  try {
    St = SBMath.lToStr(SRP.N);

    while (((((St== null) ? 0 : St.length())) > (0)) &&  (St.charAt(0) == ('0'))) {
      St = SBStrUtils.stringSubstring(St, (0)+2, (St == null) ? 0 : St.length());
    }
    if ((((St== null) ? 0 : St.length())) == (0)) {
      St = "";
    }
    St_Sha = St;
    if (odd((St == null) ? 0 : St.length())) {
      String [] sBox0 = new String[1];
      sBox0[0] = St_Sha;
      system.fpc_unicodestr_concat(sBox0, "", St_Sha);
      St_Sha = sBox0[0];
    }
    St1 = SBMath.lToStr(SRP.G);
    while (((((St1== null) ? 0 : St1.length())) > (0)) &&  (St1.charAt(0) == ('0')))
      St1 = SBStrUtils.stringSubstring(St1, (0)+2, (St1 == null) ? 0 : St1.length());
    while ((((St1== null) ? 0 : St1.length())) < (((St_Sha== null) ? 0 : St_Sha.length()))) {
      String [] sBox1 = new String[1];
      sBox1[0] = St1;
      system.fpc_unicodestr_concat(sBox1, "", St1);
      St1 = sBox1[0];
    }
    String [] sBox2 = new String[1];
    sBox2[0] = St_Sha;
    system.fpc_unicodestr_concat(sBox2, St_Sha, St1);
    St_Sha = sBox2[0];
    Len = (((St_Sha== null) ? 0 : St_Sha.length())) / (2);

    byte [][] baBox = new byte[1][];
    baBox[0] = Ba;
    SBUtils.setLength(baBox, Len);
    Ba = baBox[0];
    int[] iBox = {Len}; 
    SBUtils.stringToBinary(St_Sha, Ba, iBox);
    Len = iBox[0];
    HF = new TElHashFunction(SBConstants.SB_ALGORITHM_DGST_SHA1,
                             (TElCustomCryptoProvider) null);

    HF.update(Ba, 0, (Ba != null) ? Ba.length : 0);
    Ba = HF.finish();
    St = SBUtils.binaryToString(Ba);
    Object [] oBox = new Object[1];
    oBox[0] = HF;
    SBUtils.freeAndNil(oBox);
    HF = (TElHashFunction) oBox[0];

    TLInt[] sBox3 = new TLInt[1];
    sBox3[0] = SRP.K;
    SBMath.lInit(sBox3, St);
    SRP.K = sBox3[0];
    SBMath.lMod(SRP.K, SRP.N, sBox3);
    SRP.K = sBox3[0];
    TLInt [] sBox4 = new TLInt[1];
    sBox4[0] = SRP.B_Small;
    SBMath.lGenerate(sBox4, 16);
    SRP.B_Small = sBox4[0];
    TLInt Tmp;
    TLInt [] sBox5 = new TLInt[1];
    SBMath.lCreate(sBox5);
    Tmp = sBox5[0];
    TLInt Tmp1;
    TLInt [] sBox6 = new TLInt[1];
    SBMath.lCreate(sBox6);
    Tmp1 = sBox6[0];
    TLInt [] sBox7 = new TLInt[1];
    sBox7[0] = Tmp;
    SBMath.lMult(SRP.V, SRP.K, sBox7);
    Tmp = sBox7[0];
    TLInt [] sBox8 = new TLInt[1];
    sBox8[0] = Tmp1;
    SBMath.lmModPower(SRP.G, SRP.B_Small, SRP.N, sBox8,
                      new TSBMathProgressFunc(), null, false);
    Tmp1 = sBox8[0];
    TLInt [] sBox9 = new TLInt[1];
    sBox9[0] = SRP.B;
    SBMath.lAdd(Tmp, Tmp1, sBox9);
    SRP.B = sBox9[0];
    TLInt [] sBox10 = new TLInt[1];
    sBox10[0] = SRP.B;
    SBMath.lMod(SRP.B, SRP.N, sBox10);
    SRP.B = sBox10[0];
  }
  finally {
      byte [][] baBox = new byte[1][];
      baBox[0] = Ba;
      SBUtils.releaseArray(baBox);
      Ba = baBox[0];
  }
}

//----------------------------------------------------------------------
public static final void srpGetU(TLInt N, TLInt A, TLInt B, String Proto, TLInt[] U) {
  byte [] Ba = new byte[0];

  String St; 
  String St_Sha; 
  String St1; 
  int nLen; 
  int Len; 
  TElHashFunction HF;
  try {
    St = SBMath.lToStr(N);

    while (((((St== null) ? 0 : St.length())) > (0)) &&  (St.charAt(0) == ('0')))
      St = SBStrUtils.stringSubstring(St, (0)+2, (St == null) ? 0 : St.length());

    if ((((St== null) ? 0 : St.length())) == (0)) {
      St = "";
    }

    if (odd((St == null) ? 0 : St.length())) {
      String [] sBox0 = new String[1];
      sBox0[0] = St;
      system.fpc_unicodestr_concat(sBox0, "", St);
      St = sBox0[0];
    }

    nLen = (St == null) ? 0 : St.length();
    St = SBMath.lToStr(A);

    while (((((St== null) ? 0 : St.length())) > (0)) &&  (St.charAt(0) == ('0')))
      St = SBStrUtils.stringSubstring(St, (0)+2, (St == null) ? 0 : St.length());

    if ((((St== null) ? 0 : St.length())) == (0)) {
      St = "";
    }
    if ((system.fpc_unicodestr_compare_equal(Proto, "") == 0) ||  (system.fpc_unicodestr_compare_equal(Proto, "") == 0)) {
      if (odd((St == null) ? 0 : St.length())) {
        String [] sBox1 = new String[1];
        sBox1[0] = St;
        system.fpc_unicodestr_concat(sBox1, "", St);
        St = sBox1[0];
      }
    }
    if ((system.fpc_unicodestr_compare_equal(Proto, "") == 0) ||  (system.fpc_unicodestr_compare_equal(Proto, "") == 0)) {
      while ((((St== null) ? 0 : St.length())) < (nLen)) {
        String [] sBox2 = new String[1];
        sBox2[0] = St;
        system.fpc_unicodestr_concat(sBox2, "", St);
        St = sBox2[0];
      }
    }
    St_Sha = St;
    St1 = SBMath.lToStr(B);
    while (((((St1== null) ? 0 : St1.length())) > (0)) &&  (St1.charAt(0) == ('0')))
      St1 = SBStrUtils.stringSubstring(St1, (0)+2, (St1 == null) ? 0 : St1.length());
    if ((((St1== null) ? 0 : St1.length())) == (0)) {
      St1 = "";
    }
    if ((system.fpc_unicodestr_compare_equal(Proto, "") == 0) ||  (system.fpc_unicodestr_compare_equal(Proto, "") == 0)) {
      if (odd((St1 == null) ? 0 : St1.length())) {
        String [] sBox3 = new String[1];
        sBox3[0] = St1;
        system.fpc_unicodestr_concat(sBox3, "", St1);
        St1 = sBox3[0];
      }
    }
    if ((system.fpc_unicodestr_compare_equal(Proto, "") == 0) ||  (system.fpc_unicodestr_compare_equal(Proto, "") == 0)) {
      while ((((St1== null) ? 0 : St1.length())) < (((St_Sha== null) ? 0 : St_Sha.length()))) {
        String [] sBox4 = new String[1];
        sBox4[0] = St1;
        system.fpc_unicodestr_concat(sBox4, "", St1);
        St1 = sBox4[0];
      }
    }
    if (system.fpc_unicodestr_compare_equal(Proto, "") == 0) {
      St_Sha = "";
    }
    String [] sBox5 = new String[1];
    sBox5[0] = St_Sha;
    system.fpc_unicodestr_concat(sBox5, St_Sha, St1);
    St_Sha = sBox5[0];
    Len = (((St_Sha== null) ? 0 : St_Sha.length())) / (2);

    byte [][] baBox = new byte[1][];
    baBox[0] = Ba;
    SBUtils.setLength(baBox, Len);
    Ba = baBox[0];
    int[] iBox = {Len}; 
    SBUtils.stringToBinary(St_Sha, Ba, iBox);
    Len = iBox[0];
    HF = new TElHashFunction(SBConstants.SB_ALGORITHM_DGST_SHA1,
                             (TElCustomCryptoProvider) null);

    HF.update(Ba, 0, (Ba != null) ? Ba.length : 0);
    Ba = HF.finish();
    St = SBUtils.binaryToString(Ba);
    Object [] oBox = new Object[1];
    oBox[0] = HF;
    SBUtils.freeAndNil(oBox);
    HF = (TElHashFunction) oBox[0];

    if (odd((St == null) ? 0 : St.length())) {
      String [] sBox6 = new String[1];
      sBox6[0] = St;
      system.fpc_unicodestr_concat(sBox6, "", St);
      St = sBox6[0];
    }

    if (system.fpc_unicodestr_compare_equal(Proto, "") != 0) {
      TLInt [] sBox7 = new TLInt[1];
      sBox7[0] = U[0];
      SBMath.lInit(sBox7, St);
      U[0] = sBox7[0];
    } else {
      TLInt [] sBox8 = new TLInt[1];
      sBox8[0] = U[0];
      SBMath.lInit(sBox8, SBStrUtils.stringSubstring(St, 0 + 1, 4));
      U[0] = sBox8[0];
    }
  }
  finally {
      byte [][] baBox = new byte[1][];
      baBox[0] = Ba;
      SBUtils.releaseArray(baBox);
      Ba = baBox[0];
  }
}

//----------------------------------------------------------------------
public static final void srpGetA(String UserName, String UserPassword, TSRPContext SRP) {
  TLInt [] sBox0 = new TLInt[1];
  sBox0[0] = SRP.X;
  srpGetClientX(UserName, UserPassword, SRP.Salt, sBox0);
  SRP.X = sBox0[0];
  TLInt [] sBox1 = new TLInt[1];
  sBox1[0] = SRP.V;
  SBMath.lmModPower(SRP.G, SRP.X, SRP.N, sBox1, new TSBMathProgressFunc(), null,
                    false);
  SRP.V = sBox1[0];
  TLInt [] sBox2 = new TLInt[1];
  sBox2[0] = SRP.A_Small;
  SBMath.lGenerate(sBox2, 16);
  SRP.A_Small = sBox2[0];
  TLInt [] sBox3 = new TLInt[1];
  sBox3[0] = SRP.A;
  SBMath.lmModPower(SRP.G, SRP.A_Small, SRP.N, sBox3,
                    new TSBMathProgressFunc(), null, false);
  SRP.A = sBox3[0];
}

//-----------------------------------------------------------------------
public static final void srpGetClientX(String User, String Password, TLInt Salt,
                                TLInt[] ClX) {
  String St = "";
  byte [] BA = new byte[0];
  byte [] Ba1 = new byte[0];

  int Len;

  TElHashFunction HF;

  try {
    String [] sBox0 = new String[1];
    sBox0[0] = St;
    String [] sBox1 = new String[3];
    sBox1[0] = User;
    sBox1[1] = "";
    sBox1[2] = Password;
    system.fpc_unicodestr_concat_multi(sBox0, sBox1);
    St = sBox0[0];
    BA = SBUtils.bytesOfString(St);
    HF = new TElHashFunction(SBConstants.SB_ALGORITHM_DGST_SHA1,
                             (TElCustomCryptoProvider) null);

    HF.update(BA, 0, (BA != null) ? BA.length : 0);
    Ba1 = HF.finish();
    Object [] oBox = new Object[1];
    oBox[0] = HF;
    SBUtils.freeAndNil(oBox);
    HF = (TElHashFunction) oBox[0];

    byte [][] baBox = new byte[1][];
    baBox[0] = BA;
    SBUtils.setLength(baBox, 40);
    BA = baBox[0];
    St = SBMath.lToStr(Salt);

    while (((((St== null) ? 0 : St.length())) > (0)) &&  (St.charAt(0) == ('0')))
      St = SBStrUtils.stringSubstring(St, (0)+2, (St == null) ? 0 : St.length());

    if ((((St== null) ? 0 : St.length())) == (0)) {
      St = "";
    }
    if (odd((St == null) ? 0 : St.length())) {
      String [] sBox3 = new String[1];
      sBox3[0] = St;
      system.fpc_unicodestr_concat(sBox3, "", St);
      St = sBox3[0];
    }
    Len = 40;
    byte [][] baBox1 = new byte[1][];
    baBox1[0] = BA;
    SBUtils.setLength(baBox1, 60);
    BA = baBox1[0];
    int[] iBox = {Len}; 
    SBUtils.stringToBinary(St, BA, iBox);
    Len = iBox[0];
    SBUtils.sbMove(Ba1, 0 + 0, BA, 0 + Len, 20);

    HF = new TElHashFunction(SBConstants.SB_ALGORITHM_DGST_SHA1,
                             (TElCustomCryptoProvider) null);

    HF.update(BA, 0, Len + 20);
    BA = HF.finish();
    Object [] oBox1 = new Object[1];
    oBox1[0] = HF;
    SBUtils.freeAndNil(oBox1);
    HF = (TElHashFunction) oBox1[0];

    TLInt[] sBox2 = new TLInt[1];
    sBox2[0] = ClX[0];
    SBMath.lInit(sBox2, SBUtils.binaryToString(BA));
    ClX[0] = sBox2[0];
  }
  finally {
      byte [][] baBox = new byte[1][];
      baBox[0] = BA;
      
      byte [][] baBox2 = new byte[1][];
      baBox2[0] = Ba1;
      SBUtils.releaseArrays(baBox, baBox2);
      BA = baBox[0];
      Ba1 = baBox2[0];
  }
}

//-----------------------------------------------------------------------
static final void genMulty(TLInt N, TLInt G, String Proto, TLInt[] K) {
  byte [] Ba = new byte[0];
  
  String St; 
  String St_Sha; 
  String St1; 
  int Len; 
  TElHashFunction HF;
  try {
    if (system.fpc_unicodestr_compare_equal(Proto, "") == 0) {
      TLInt [] sBox0 = new TLInt[1];
      sBox0[0] = K[0];
      SBMath.lInit(sBox0, "");
      K[0] = sBox0[0];
    } else if (system.fpc_unicodestr_compare_equal(Proto, "") == 0) {
      TLInt [] sBox1 = new TLInt[1];
      sBox1[0] = K[0];
      SBMath.lInit(sBox1, "");
      K[0] = sBox1[0];
    } else if ((system.fpc_unicodestr_compare_equal(Proto, "") == 0) ||  (system.fpc_unicodestr_compare_equal(Proto, "") == 0)) {
      St = SBMath.lToStr(N);
      while (((((St== null) ? 0 : St.length())) > (0)) &&  (St.charAt(0) == ('0')))
        St = SBStrUtils.stringSubstring(St, (0)+2, (St == null) ? 0 : St.length());

      if ((((St== null) ? 0 : St.length())) == (0)) {
        St = "";
      }

      St_Sha = St;

      if (odd((St == null) ? 0 : St.length())) {
        String [] sBox2 = new String[1];
        sBox2[0] = St_Sha;
        system.fpc_unicodestr_concat(sBox2, "", St_Sha);
        St_Sha = sBox2[0];
      }

      St1 = SBMath.lToStr(G);
      while (((((St1== null) ? 0 : St1.length())) > (0)) &&  (St1.charAt(0) == ('0')))
        St1 = SBStrUtils.stringSubstring(St1, (0)+2, (St1 == null) ? 0 : St1.length());
      while ((((St1== null) ? 0 : St1.length())) < (((St_Sha== null) ? 0 : St_Sha.length()))) {
        String [] sBox3 = new String[1];
        sBox3[0] = St1;
        system.fpc_unicodestr_concat(sBox3, "", St1);
        St1 = sBox3[0];
      }
      String [] sBox4 = new String[1];
      sBox4[0] = St_Sha;
      system.fpc_unicodestr_concat(sBox4, St_Sha, St1);
      St_Sha = sBox4[0];
      Len = (((St_Sha== null) ? 0 : St_Sha.length())) / (2);

      byte [][] baBox = new byte[1][];
      baBox[0] = Ba;
      SBUtils.setLength(baBox, Len);
      Ba = baBox[0];
      int[] iBox = {Len}; 
      SBUtils.stringToBinary(St_Sha, Ba, iBox);
      Len = iBox[0];
      HF = new TElHashFunction(SBConstants.SB_ALGORITHM_DGST_SHA1,
                               (TElCustomCryptoProvider) null);

      HF.update(Ba, 0, (Ba != null) ? Ba.length : 0);
      Ba = HF.finish();
      Object [] oBox = new Object[1];
      oBox[0] = HF;
      SBUtils.freeAndNil(oBox);
      HF = (TElHashFunction) oBox[0];

      TLInt[] sBox5 = new TLInt[1];
      sBox5[0] = K[0];
      SBMath.lInit(sBox5, SBUtils.binaryToString(Ba));
      K[0] = sBox5[0];
      TLInt [] sBox6 = new TLInt[1];
      sBox6[0] = K[0];
      SBMath.lMod(K[0], N, sBox6);
      K[0] = sBox6[0];
    }
    else {
      TLInt [] sBox7 = new TLInt[1];
      sBox7[0] = K[0];
      SBMath.lInit(sBox7, "");
      K[0] = sBox7[0];
    }
  }
  finally {
      byte [][] baBox = new byte[1][];
      baBox[0] = Ba;
      SBUtils.releaseArray(baBox);
      Ba = baBox[0];
  }
}

//-----------------------------------------------------------------------
public static final void srpGetClientKey(TSRPContext SRP) {
  TLInt Tmp;
  TLInt [] sBox0 = new TLInt[1];
  SBMath.lCreate(sBox0);
  Tmp = sBox0[0];
  TLInt Tmp1;
  TLInt [] sBox1 = new TLInt[1];
  SBMath.lCreate(sBox1);
  Tmp1 = sBox1[0];
  TLInt PLTmp2;
  TLInt [] sBox2 = new TLInt[1];
  SBMath.lCreate(sBox2);
  PLTmp2 = sBox2[0];
  TLInt [] sBox3 = new TLInt[1];
  sBox3[0] = Tmp;
  SBMath.lmModPower(SRP.G, SRP.X, SRP.N, sBox3, new TSBMathProgressFunc(),
                    null, false);
  Tmp = sBox3[0];
  TLInt [] sBox4 = new TLInt[1];
  sBox4[0] = PLTmp2;
  genMulty(SRP.N, SRP.G, "", sBox4);
  PLTmp2 = sBox4[0];
  TLInt [] sBox5 = new TLInt[1];
  sBox5[0] = Tmp1;
  SBMath.lMult(Tmp, PLTmp2, sBox5);
  Tmp1 = sBox5[0];
  TLInt [] sBox6 = new TLInt[1];
  sBox6[0] = Tmp;
  SBMath.lMult(SRP.N, PLTmp2, sBox6);
  Tmp = sBox6[0];
  TLInt [] sBox7 = new TLInt[1];
  sBox7[0] = PLTmp2;
  SBMath.lAdd(SRP.B, Tmp, sBox7);
  PLTmp2 = sBox7[0];
  TLInt [] sBox8 = new TLInt[1];
  sBox8[0] = Tmp;
  SBMath.lSub(PLTmp2, Tmp1, sBox8);
  Tmp = sBox8[0];
  TLInt [] sBox9 = new TLInt[1];
  sBox9[0] = Tmp1;
  SBMath.lMod(Tmp, SRP.N, sBox9);
  Tmp1 = sBox9[0];
  TLInt [] sBox10 = new TLInt[1];
  sBox10[0] = Tmp;
  SBMath.lCopy(sBox10, Tmp1);
  Tmp = sBox10[0];
  TLInt [] sBox11 = new TLInt[1];
  sBox11[0] = PLTmp2;
  srpGetU(SRP.N, SRP.A, SRP.B, "", sBox11);
  PLTmp2 = sBox11[0];
  TLInt [] sBox12 = new TLInt[1];
  sBox12[0] = Tmp1;
  SBMath.lMult(SRP.X, PLTmp2, sBox12);
  Tmp1 = sBox12[0];
  TLInt [] sBox13 = new TLInt[1];
  sBox13[0] = PLTmp2;
  SBMath.lAdd(Tmp1, SRP.A_Small, sBox13);
  PLTmp2 = sBox13[0];
  String tmpstr;
  tmpstr = SBMath.lToStr(PLTmp2);
  TLInt [] sBox14 = new TLInt[1];
  sBox14[0] = SRP.S;
  SBMath.lmModPower(Tmp, PLTmp2, SRP.N, sBox14,
                    new TSBMathProgressFunc(), null, false);
  SRP.S = sBox14[0];
}

//-----------------------------------------------------------------------
public static final void srpGetServerKey(TSRPContext SRP) {
  TLInt PLTmp;
  TLInt [] sBox0 = new TLInt[1];
  SBMath.lCreate(sBox0);
  PLTmp = sBox0[0];
  TLInt PlTmp1;
  TLInt [] sBox1 = new TLInt[1];
  SBMath.lCreate(sBox1);
  PlTmp1 = sBox1[0];
  TLInt [] sBox2 = new TLInt[1];
  sBox2[0] = SRP.U;
  srpGetU(SRP.N, SRP.A, SRP.B, "", sBox2);
  SRP.U = sBox2[0];
  TLInt [] sBox3 = new TLInt[1];
  sBox3[0] = PLTmp;
  SBMath.lmModPower(SRP.V, SRP.U, SRP.N, sBox3, new TSBMathProgressFunc(),
                    null, false);
  PLTmp = sBox3[0];
  TLInt [] sBox4 = new TLInt[1];
  sBox4[0] = PlTmp1;
  SBMath.lMult(PLTmp, SRP.A, sBox4);
  PlTmp1 = sBox4[0];
  TLInt [] sBox5 = new TLInt[1];
  sBox5[0] = PLTmp;
  SBMath.lMod(PlTmp1, SRP.N, sBox5);
  PLTmp = sBox5[0];
  TLInt [] sBox6 = new TLInt[1];
  sBox6[0] = SRP.S;
  SBMath.lmModPower(PLTmp, SRP.B_Small, SRP.N, sBox6,
                    new TSBMathProgressFunc(), null, false);
  SRP.S = sBox6[0];
}

//-----------------------------------------------------------------------
public static final void srpGetNewServerData(String UserName, String UserPassword,
                                      TSSRPPrimeLen PrimeLen, byte [][] N,
                                      byte [][] G, byte [][] Salt, byte [][] V) {
  byte [] Tmp = new byte[0];

  int Len;
  TLInt FSalt;
  TLInt [] sBox0 = new TLInt[1];
  SBMath.lCreate(sBox0);
  FSalt = sBox0[0];
  TLInt [] sBox1 = new TLInt[1];
  sBox1[0] = FSalt;
  SBMath.lGenerate(sBox1, 3);
  FSalt = sBox1[0];
  TLInt FSrpN; 
  TLInt [] sBox2 = new TLInt[1];
  SBMath.lCreate(sBox2);
  FSrpN = sBox2[0]; 
  TLInt FSrpG;
  TLInt [] sBox3 = new TLInt[1];
  SBMath.lCreate(sBox3);
  FSrpG = sBox3[0];

  switch (PrimeLen.fpcOrdinal()) {
  case 0/*sprl1024bit*/:
    TLInt [] sBox4 = new TLInt[1];
    sBox4[0] = FSrpG;
    SBMath.lInit(sBox4, SBStrUtils.intToStr(TSRPPrimesGen_1024));
    FSrpG = sBox4[0];
    byte [][] baBox2 = new byte[1][];
    baBox2[0] = Tmp;
    SBUtils.setLength(baBox2, 128);
    Tmp = baBox2[0];

    int index = 0;
    do {
      Tmp[0 + index] = (byte) (TSRPPrimes_1024[0 + index] & 0xff & 0xff);
      index++;
    }
    while (!(index >= 128));
    TLInt [] sBox5 = new TLInt[1];
    sBox5[0] = FSrpN;
    SBMath.lInit(sBox5, SBUtils.binaryToString(Tmp));
    FSrpN = sBox5[0];
    break;
  case 1/*sprl1536bit*/:
    TLInt [] sBox6 = new TLInt[1];
    sBox6[0] = FSrpG;
    SBMath.lInit(sBox6, SBStrUtils.intToStr(TSRPPrimesGen_1536));
    FSrpG = sBox6[0];
    byte [][] baBox3 = new byte[1][];
    baBox3[0] = Tmp;
    SBUtils.setLength(baBox3, 192);
    Tmp = baBox3[0];

    index = 0;
    do {
      Tmp[0 + index] = (byte) (TSRPPrimes_1536[0 + index] & 0xff & 0xff);
      index++;
    }
    while (!(index >= 192));
    TLInt [] sBox7 = new TLInt[1];
    sBox7[0] = FSrpN;
    SBMath.lInit(sBox7, SBUtils.binaryToString(Tmp));
    FSrpN = sBox7[0];
    break;
  case 2/*sprl2048bit*/:
    TLInt [] sBox8 = new TLInt[1];
    sBox8[0] = FSrpG;
    SBMath.lInit(sBox8, SBStrUtils.intToStr(TSRPPrimesGen_2048));
    FSrpG = sBox8[0];
    byte [][] baBox4 = new byte[1][];
    baBox4[0] = Tmp;
    SBUtils.setLength(baBox4, 256);
    Tmp = baBox4[0];

    index = 0;
    do {
      Tmp[0 + index] = (byte) (TSRPPrimes_2048[0 + index] & 0xff & 0xff);
      index++;
    }
    while (!(index >= 256));
    TLInt [] sBox9 = new TLInt[1];
    sBox9[0] = FSrpN;
    SBMath.lInit(sBox9, SBUtils.binaryToString(Tmp));
    FSrpN = sBox9[0];
    break;
  case 3/*sprl3072bit*/:
    TLInt [] sBox10 = new TLInt[1];
    sBox10[0] = FSrpG;
    SBMath.lInit(sBox10, SBStrUtils.intToStr(TSRPPrimesGen_3072));
    FSrpG = sBox10[0];
    byte [][] baBox5 = new byte[1][];
    baBox5[0] = Tmp;
    SBUtils.setLength(baBox5, 384);
    Tmp = baBox5[0];

    index = 0;
    do {
      Tmp[0 + index] = (byte) (TSRPPrimes_3072[0 + index] & 0xff & 0xff);
      index++;
    }
    while (!(index >= 384));
    TLInt [] sBox11 = new TLInt[1];
    sBox11[0] = FSrpN;
    SBMath.lInit(sBox11, SBUtils.binaryToString(Tmp));
    FSrpN = sBox11[0];
    break;
  case 4/*sprl4096bit*/:
    TLInt [] sBox12 = new TLInt[1];
    sBox12[0] = FSrpG;
    SBMath.lInit(sBox12, SBStrUtils.intToStr(TSRPPrimesGen_4096));
    FSrpG = sBox12[0];
    byte [][] baBox6 = new byte[1][];
    baBox6[0] = Tmp;
    SBUtils.setLength(baBox6, 512);
    Tmp = baBox6[0];

    index = 0;
    do {
      Tmp[0 + index] = (byte) (TSRPPrimes_4096[0 + index] & 0xff & 0xff);
      index++;
    }
    while (!(index >= 512));
    TLInt [] sBox13 = new TLInt[1];
    sBox13[0] = FSrpN;
    SBMath.lInit(sBox13, SBUtils.binaryToString(Tmp));
    FSrpN = sBox13[0];
    break;
  case 5/*sprl6144bit*/:
    TLInt [] sBox14 = new TLInt[1];
    sBox14[0] = FSrpG;
    SBMath.lInit(sBox14, SBStrUtils.intToStr(TSRPPrimesGen_6144));
    FSrpG = sBox14[0];
    byte [][] baBox7 = new byte[1][];
    baBox7[0] = Tmp;
    SBUtils.setLength(baBox7, 768);
    Tmp = baBox7[0];

    index = 0;
    do {
      Tmp[0 + index] = (byte) (TSRPPrimes_6144[0 + index] & 0xff & 0xff);
      index++;
    }
    while (!(index >= 768));
    TLInt [] sBox15 = new TLInt[1];
    sBox15[0] = FSrpN;
    SBMath.lInit(sBox15, SBUtils.binaryToString(Tmp));
    FSrpN = sBox15[0];
    break;
  case 6/*sprl8192bit*/:
    TLInt [] sBox16 = new TLInt[1];
    sBox16[0] = FSrpG;
    SBMath.lInit(sBox16, SBStrUtils.intToStr(TSRPPrimesGen_8192));
    FSrpG = sBox16[0];
    byte [][] baBox8 = new byte[1][];
    baBox8[0] = Tmp;
    SBUtils.setLength(baBox8, 1024);
    Tmp = baBox8[0];

    index = 0;
    do {
      Tmp[0 + index] = (byte) (TSRPPrimes_8192[0 + index] & 0xff & 0xff);
      index++;
    }
    while (!(index >= 1024));
    TLInt [] sBox17 = new TLInt[1];
    sBox17[0] = FSrpN;
    SBMath.lInit(sBox17, SBUtils.binaryToString(Tmp));
    FSrpN = sBox17[0];
    break;
  }
  TLInt FTmp;
  TLInt [] sBox18 = new TLInt[1];
  SBMath.lCreate(sBox18);
  FTmp = sBox18[0];
  TLInt [] sBox19 = new TLInt[1];
  sBox19[0] = FTmp;
  srpGetClientX(UserName, UserPassword, FSalt, sBox19);
  FTmp = sBox19[0];
  TLInt [] sBox20 = new TLInt[1];
  sBox20[0] = FTmp;
  SBMath.lmModPower(FSrpG, FTmp, FSrpN, sBox20,
                    new TSBMathProgressFunc(), null, false);
  FTmp = sBox20[0];
  Len = ((SBMath.lToStr(FSrpN)== null) ? 0 : SBMath.lToStr(FSrpN).length()) + 1;
  Len = (Len) >>> (1);

  byte [][] baBox = new byte[1][];
  baBox[0] = N[0];
  SBUtils.setLength(baBox, Len);
  N[0] = baBox[0];
  int [] iBox = {Len};
  SBUtils.stringToBinary(SBMath.lToStr(FSrpN), N[0], iBox);
  Len = iBox[0];
  TLInt [] sBox21 = new TLInt[1];
  sBox21[0] = FSrpG;
  SBMath.lTrim(sBox21);
  FSrpG = sBox21[0];
  Len = ((SBMath.lToStr(FSrpG)== null) ? 0 : SBMath.lToStr(FSrpG).length()) + 1;
  Len = (Len) >>> (1);

  byte [][] baBox1 = new byte[1][];
  baBox1[0] = G[0];
  SBUtils.setLength(baBox1, Len);
  G[0] = baBox1[0];
  int [] iBox1 = {Len};
  SBUtils.stringToBinary(SBMath.lToStr(FSrpG), G[0], iBox1);
  Len = iBox1[0];
  Len = ((SBMath.lToStr(FSalt)== null) ? 0 : SBMath.lToStr(FSalt).length()) + 1;
  Len = (Len) >>> (1);

  byte [][] baBox2 = new byte[1][];
  baBox2[0] = Salt[0];
  SBUtils.setLength(baBox2, Len);
  Salt[0] = baBox2[0];
  int [] iBox2 = {Len};
  SBUtils.stringToBinary(SBMath.lToStr(FSalt), Salt[0], iBox2);
  Len = iBox2[0];
  Len = ((SBMath.lToStr(FTmp)== null) ? 0 : SBMath.lToStr(FTmp).length()) + 1;
  Len = (Len) >>> (1);
  byte [][] baBox3 = new byte[1][];

  baBox3[0] = V[0];
  SBUtils.setLength(baBox3, Len);
  V[0] = baBox3[0];

  int [] iBox3 = {Len};
  SBUtils.stringToBinary(SBMath.lToStr(FTmp), V[0], iBox3);
  Len = iBox3[0];
}

//-----------------------------------------------------------------------
public static final byte [] lIntToBytes(TLInt I1) {
  byte [] result = new byte[0];

  int Len;
  Len = ((SBMath.lToStr(I1)== null) ? 0 : SBMath.lToStr(I1).length()) + 1;
  Len = (Len) >>> (1);

  byte [][] baBox = new byte[1][];
  baBox[0] = result;
  SBUtils.setLength(baBox, Len);
  result = baBox[0];
  int [] iBox = {Len};
  SBUtils.stringToBinary(SBMath.lToStr(I1), result, iBox);
  Len = iBox[0];
  return result;
}

//-----------------------------------------------------------------------
public static final void lInitBytes(TLInt I, byte [] BA) {
  TLInt[] sBox0 = new TLInt[1];
  sBox0[0] = I;
  SBMath.lInit(sBox0, SBUtils.binaryToString(BA));
  I = sBox0[0];
}

}
