package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBCrypt extends TObject
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  protected static byte[] encryptRaw(Class<? extends TElBCrypt> Cls, int Rounds, byte[] Password, byte[] Salt)
          throws EElBCryptException
  {
    TSBBlowfishContext Ctx = new TSBBlowfishContext();
    byte[] result = new byte[0];
    int[] EncrData = new int[0];
    
    if ((Rounds < 4) || (Rounds > 31))
      throw new EElBCryptException("Invalid rounds number");
    int len = 0;
    if (Salt != null)
      len = Salt.length;
    if (len != 16)
      throw new EElBCryptException("Invalid salt size");
    len = 0;
    if (Password != null)
      len = Password.length;
    if (len == 0)
      throw new EElBCryptException("Invalid password length");
    
    SBBlowfish.eksInitialize(Ctx, Rounds, Salt, Password);
    int[][] DataRef = new int[1][];
    system.fpc_initialize_array_dynarr(DataRef, 0);
    DataRef[0] = EncrData;
    SBUtils.setLength(DataRef, 6, false);
    EncrData = DataRef[0];EncrData[0] = 1332899944; // OrpheanBeholderScryDoubt
    EncrData[1] = 1700884034;
    EncrData[2] = 1701343084;
    EncrData[3] = 1684370003;
    EncrData[4] = 1668446532;
    EncrData[5] = 1869963892;
    int i = 0;
    int ent = 63;
    if (ent >= i) while (true)
    {
      
      int[] Left1 = {EncrData[0]};
      int[] Right1 = {EncrData[1]};
      SBBlowfish.encryptBlock(Ctx, Left1, Right1);
      EncrData[0] = Left1[0];
      EncrData[1] = Right1[0];
      
      int[] Left2 = {EncrData[2]};
      int[] Right2 = {EncrData[3]};
      SBBlowfish.encryptBlock(Ctx, Left2, Right2);
      EncrData[2] = Left2[0];
      EncrData[3] = Right2[0];
      
      int[] Left3 = {EncrData[4]};
      int[] Right3 = {EncrData[5]};
      SBBlowfish.encryptBlock(Ctx, Left3, Right3);
      EncrData[4] = Left3[0];
      EncrData[5] = Right3[0];
      
      if (i == ent)
        break;
      ++i;
    }
    
    byte[][] ResultRef = new byte[1][];
    system.fpc_initialize_array_dynarr(ResultRef, 0);
    ResultRef[0] = result;
    SBUtils.setLength(ResultRef, 24);
    result = ResultRef[0];
    int j = 0;
    int ent_0 = 23;
    if (ent_0 >= j) while (true)
    {
      int k = 8 * (3 - (j & 3));
      result[j] = (byte)((EncrData[j >>> 2] >>> k) & 0xff);
      if (j == ent_0)
        break;
      ++j;
    }
    
    return result;
  }

  public static byte[] generateSalt(Class<? extends TElBCrypt> Cls)
  {
    byte[] result = new byte[0];
    
    byte[][] ResultRef = new byte[1][];
    system.fpc_initialize_array_dynarr(ResultRef, 0);
    ResultRef[0] = result;
    SBUtils.setLength(ResultRef, 16);
    result = ResultRef[0];
    SBRandom.sbRndGenerate(result, 16);
    return result;
  }

  protected static String base64Encode(Class<? extends TElBCrypt> Cls, byte[] Value)
  {
    byte[] TmpVal = new byte[0];
    byte[] Res = new byte[0];
    String result;
    try
    {
      
      int padding = (3 - ((Value != null ? Value.length : 0) % 3)) % 3;
      byte[][] TmpRef = new byte[1][];
      system.fpc_initialize_array_dynarr(TmpRef, 0);
      TmpRef[0] = TmpVal;
      SBUtils.setLength(TmpRef, (Value != null ? Value.length : 0) + padding);
      TmpVal = TmpRef[0];
      
      SBUtils.sbMove(Value, 0, TmpVal, 0, Value != null ? Value.length : 0);
      int i = 1;
      int ent = padding;
      if (ent >= i) while (true)
      {
        TmpVal[(TmpVal != null ? TmpVal.length : 0) - i] = 0;
        if (i == ent)
          break;
        ++i;
      }
      
      
      byte[][] ResRef = new byte[1][];
      system.fpc_initialize_array_dynarr(ResRef, 0);
      ResRef[0] = Res;
      SBUtils.setLength(ResRef, ((TmpVal != null ? TmpVal.length : 0) / 3) << 2);
      Res = ResRef[0];
      i = 0;
      ent = ((TmpVal != null ? TmpVal.length : 0) / 3) - 1;
      if (ent >= i) while (true)
      {
        Res[i << 2] = (byte)(SBBCrypt.B64EncodeArray[(int)(TmpVal[i * 3] & 0xff & 0xff) >>> 2 & 0x3F] & 0xff);
        Res[(i << 2) + 1] = (byte)(SBBCrypt.B64EncodeArray[((TmpVal[i * 3] & 0xff & 0xff) << 4 | (int)(TmpVal[(i * 3) + 1] & 0xff & 0xff) >>> 4) & 0x3F] & 0xff);
        Res[(i << 2) + 2] = (byte)(SBBCrypt.B64EncodeArray[((TmpVal[(i * 3) + 1] & 0xff & 0xff) << 2 | (int)(TmpVal[(i * 3) + 2] & 0xff & 0xff) >>> 6) & 0x3F] & 0xff);
        Res[(i << 2) + 3] = (byte)(SBBCrypt.B64EncodeArray[(short)((short)(TmpVal[(i * 3) + 2] & 0xff & 0xff) & 0x3F) & 0xffff] & 0xff);
        if (i == ent)
          break;
        ++i;
      }
      
      
      byte[][] TrimRef = new byte[1][];
      system.fpc_initialize_array_dynarr(TrimRef, 0);
      TrimRef[0] = Res;
      SBUtils.setLength(TrimRef, (Res != null ? Res.length : 0) - padding);
      Res = TrimRef[0];
      result = SBUtils.stringOfBytes(Res);
    }
    finally
    {
      byte[][] TmpRelease = new byte[1][];
      system.fpc_initialize_array_dynarr(TmpRelease, 0);
      TmpRelease[0] = TmpVal;
      SBUtils.releaseArray(TmpRelease);
      TmpVal = TmpRelease[0];
      byte[][] ResRelease = new byte[1][];
      system.fpc_initialize_array_dynarr(ResRelease, 0);
      ResRelease[0] = Res;
      SBUtils.releaseArray(ResRelease);
      Res = ResRelease[0];
    }
    return result;
  }

  protected static byte[] base64Decode(Class<? extends TElBCrypt> Cls, String Value) throws EElBCryptException
  {
    byte[] Bt = new byte[0];
    byte[] result = SBUtils.emptyArray();

    if ((Value == null ? 0 : Value.length()) % 4 == 1)
      throw new EElBCryptException("Invalid Base-64 encoding");
    int i = 1;
    int len = Value == null ? 0 : Value.length();
    int ent = len;
    if (ent >= i) while (true)
    {
      if ((Value.charAt(i - 1) & 0xff) > 127)
        throw new EElBCryptException("Invalid Base-64 encoding");
      if ((SBBCrypt.B64DecodeArray[Value.charAt(i - 1) & 0xff] & 0xff & 0xff) > 63)
        throw new EElBCryptException("Invalid Base-64 encoding");
      if (i == ent)
        break;
      ++i;
    }
    
    byte[][] BtRef = new byte[1][];
    system.fpc_initialize_array_dynarr(BtRef, 0);
    BtRef[0] = Bt;
    SBUtils.setLength(BtRef, 4);
    Bt = BtRef[0];
    String TmpVal = Value;
    while ((TmpVal == null ? 0 : TmpVal.length()) % 4 > 0)
    {
      String[] StrRef = new String[1];
      system.fpc_initialize_array_unicodestring(StrRef, 0);
      StrRef[0] = TmpVal;
      system.fpc_unicodestr_concat(StrRef, TmpVal, ".");
      TmpVal = StrRef[0];
    }
    
    
    byte[][] ResultRef = new byte[1][];
    system.fpc_initialize_array_dynarr(ResultRef, 0);
    ResultRef[0] = result;
    SBUtils.setLength(ResultRef, (((TmpVal == null ? 0 : TmpVal.length()) >>> 2) * 3));
    result = ResultRef[0];
    i = 0;
    ent = ((TmpVal == null ? 0 : TmpVal.length()) >>> 2) - 1;
    if (ent >= i) while (true)
    {
      Bt[0] = (byte)(SBBCrypt.B64DecodeArray[TmpVal.charAt(((i << 2) + 1) - 1) & 0xff] & 0xff & 0xff);
      Bt[1] = (byte)(SBBCrypt.B64DecodeArray[TmpVal.charAt(((i << 2) + 1 + 1) - 1) & 0xff] & 0xff & 0xff);
      Bt[2] = (byte)(SBBCrypt.B64DecodeArray[TmpVal.charAt(((i << 2) + 1 + 2) - 1) & 0xff] & 0xff & 0xff);
      Bt[3] = (byte)(SBBCrypt.B64DecodeArray[TmpVal.charAt(((i << 2) + 1 + 3) - 1) & 0xff] & 0xff & 0xff);
      
      result[i * 3] = (byte)(((Bt[0] & 0xff & 0xff) << 2 | (int)(Bt[1] & 0xff & 0xff) >>> 4) & 0xff);
      result[(i * 3) + 1] = (byte)(((Bt[1] & 0xff & 0xff) << 4 | (int)(Bt[2] & 0xff & 0xff) >>> 2) & 0xff);
      result[(i * 3) + 2] = (byte)(((Bt[2] & 0xff & 0xff) << 6 | Bt[3] & 0xff & 0xff) & 0xff);
      if (i == ent)
        break;
      ++i;
    }
    
    i = (4 - ((Value == null ? 0 : Value.length()) % 4)) % 4;
    byte[][] TrimRef = new byte[1][];
    system.fpc_initialize_array_dynarr(TrimRef, 0);
    TrimRef[0] = result;
    SBUtils.setLength(TrimRef, (result != null ? result.length : 0) - i);
    return TrimRef[0];
  }

  public static String encryptPassword(Class<? extends TElBCrypt> Cls, String Password) throws EElBCryptException
  {
    return encryptPassword(Cls, Password, generateSalt(Cls), 10);
  }

  public static String encryptPassword(Class<? extends TElBCrypt> Cls, String Password, byte[] Salt)
          throws EElBCryptException
  {
    return encryptPassword(Cls, Password, Salt, 10);
  }

  public static String encryptPassword(Class<? extends TElBCrypt> Cls, String Password, byte[] Salt, int Rounds)
          throws EElBCryptException
  {
    String result = "";
    byte[] PassBytes = new byte[0];
    try
    {
      String St;
      int length;

      String[] PassRef = new String[1];
      system.fpc_initialize_array_unicodestring(PassRef, 0);
      PassRef[0] = "";
      system.fpc_unicodestr_concat(PassRef, Password, "\0");
      
      PassBytes = SBStrUtils.strToUTF8(PassRef[0]);
      
      PassBytes = encryptRaw(Cls, Rounds, PassBytes, Salt);
      byte[][] BytesRef = new byte[1][];
      system.fpc_initialize_array_dynarr(BytesRef, 0);
      BytesRef[0] = PassBytes;
      length = PassBytes != null ? PassBytes.length : 0;
      SBUtils.setLength(BytesRef, length - 1);
      PassBytes = BytesRef[0];
      
      St = SBStrUtils.intToStr(Rounds);
      if ((St == null ? 0 : St.length()) < 2)
      {
        String[] PadRef = new String[1];
        system.fpc_initialize_array_unicodestring(PadRef, 0);
        PadRef[0] = St;
        system.fpc_unicodestr_concat(PadRef, "0", St);
        St = PadRef[0];
      }
      
      String[] ResultRef = new String[1];
      system.fpc_initialize_array_unicodestring(ResultRef, 0);
      ResultRef[0] = result;
      String[] Parts = new String[5];
      system.fpc_initialize_array_unicodestring(Parts, 0);
      Parts[0] = "$2a$";
      Parts[1] = St;
      Parts[2] = "$";
      Parts[3] = base64Encode(Cls, Salt);
      Parts[4] = base64Encode(Cls, PassBytes);
      system.fpc_unicodestr_concat_multi(ResultRef, Parts);
      result = ResultRef[0];
    }
    finally
    {
      byte[][] ReleaseRef = new byte[1][];
      system.fpc_initialize_array_dynarr(ReleaseRef, 0);
      ReleaseRef[0] = PassBytes;
      SBUtils.releaseArray(ReleaseRef);
      PassBytes = ReleaseRef[0];
    }
    return result;
  }

  public static boolean checkPassword(Class<? extends TElBCrypt> Cls, String Password, String EncryptedPassword)
          throws EConvertError, EElBCryptException
  {
    boolean result;
    byte[] Salt = new byte[0];
    byte[] Pass = new byte[0];
    String St = "";
    try
    {
      int StartOffset;
      boolean V2a;
      String PassEncoded;
      int Rnd;
      
      if ((EncryptedPassword == null ? 0 : EncryptedPassword.length()) < 27)
        throw new EElBCryptException("Invalid encrypted password");
      
      if ((EncryptedPassword.charAt(0) != '$') || (EncryptedPassword.charAt(1) != '2'))
        throw new EElBCryptException("Invalid encrypted password");
      
      if (EncryptedPassword.charAt(2) != '$')
      {
        if (EncryptedPassword.charAt(2) != 'a')
          throw new EElBCryptException("Invalid encrypted password");
        if (EncryptedPassword.charAt(3) != '$')
          throw new EElBCryptException("Invalid encrypted password");
        StartOffset = 5;
        V2a = true;
      }
      else
      {
        StartOffset = 4;
        V2a = false;
      }
      
      if (EncryptedPassword.charAt((StartOffset + 2) - 1) != '$')
        throw new EElBCryptException("Invalid encrypted password");
      
      String[] RoundsRef = new String[1];
      system.fpc_initialize_array_unicodestring(RoundsRef, 0);
      RoundsRef[0] = St;
      system.fpc_unicodestr_concat(
              RoundsRef,
              system.fpc_uchar_to_unicodestr(EncryptedPassword.charAt(StartOffset - 1)),
              system.fpc_uchar_to_unicodestr(EncryptedPassword.charAt((StartOffset + 1) - 1))
              );
      St = RoundsRef[0];
      Rnd = SBStrUtils.strToInt(St);
      
      if ((StartOffset + 55) != (EncryptedPassword == null ? 0 : EncryptedPassword.length()))
        throw new EElBCryptException("Invalid encrypted password");
      
      St = SBStrUtils.stringSubstring(EncryptedPassword, StartOffset + 3, 22);
      Salt = base64Decode(Cls, St);
      
      PassEncoded = SBStrUtils.stringSubstring(EncryptedPassword, StartOffset + 25, 31);
      if (!V2a)
        Pass = SBStrUtils.strToUTF8(Password);
      else
      {
        String[] PassRef = new String[1];
        system.fpc_initialize_array_unicodestring(PassRef, 0);
        PassRef[0] = "";
        system.fpc_unicodestr_concat(PassRef, Password, "\u0000");
        
        Pass = SBStrUtils.strToUTF8(PassRef[0]);
      }
      
      
      Pass = encryptRaw(Cls, Rnd, Pass, Salt);
      byte[][] BytesRef = new byte[1][];
      system.fpc_initialize_array_dynarr(BytesRef, 0);
      BytesRef[0] = Pass;
      int len = (Pass != null ? Pass.length : 0) - 1;
      SBUtils.setLength(BytesRef, len);
      Pass = BytesRef[0];
      
      result = SBStrUtils.stringEquals(base64Encode(Cls, Pass), PassEncoded);
    }
    finally
    {
      byte[][] SaltRelease = new byte[1][];
      system.fpc_initialize_array_dynarr(SaltRelease, 0);
      SaltRelease[0] = Salt;
      SBUtils.releaseArray(SaltRelease);
      Salt = SaltRelease[0];
      byte[][] PassRelease = new byte[1][];
      system.fpc_initialize_array_dynarr(PassRelease, 0);
      PassRelease[0] = Pass;
      SBUtils.releaseArray(PassRelease);
      Pass = PassRelease[0];
    }
    return result;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
