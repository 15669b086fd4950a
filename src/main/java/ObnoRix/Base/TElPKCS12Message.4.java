package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * PKCS#12 key derivation, iterated digest helpers and the symmetric decryption helpers
 * of TElPKCS12Message.
 */
public class TElPKCS12Message extends TObject {

	  protected final byte[] deriveKeyFromPassword(String Password, byte[] Salt, byte B,
			  	int HashAlgorithm, int Iters, int Size, boolean UseEmptyPassBugWorkaround) {
	    byte[] result;
	    TMessageDigest128 md5 = new TMessageDigest128();
	    TMessageDigest160 sha1 = new TMessageDigest160();

	    byte[] diversifier;
	    byte[] s;
	    byte[] p;
	    int i, j;
	    int v, u;
	    int l;
	    byte[] si;
	    int ival;
	    byte id;
	    byte[] tSi;
	    byte[] ai;
	    int aiLen;
	    byte[] formattedPassword;
	    int formattedPasswordLen;
	    int blen;
	    TLInt A, B1, C, D, E;
	    byte[] pHash;

  			result = new byte[0];
  			tSi = new byte[0];
  			p = new byte[0];
  			diversifier = new byte[0];
  			s = new byte[0];
  			si = new byte[0];
  			ival = 0;
  			id = (byte) (B & 0xFF);
  			formattedPassword = new byte[0];
  			formattedPasswordLen = 0;
  			pHash = new byte[0];
  			ai = new byte[0];
  			try {
  				formattedPassword = SBStrUtils.unicodeChangeEndianness(SBStrUtils.strToWideStr(Password));
  				formattedPasswordLen = formattedPassword == null ? 0 : formattedPassword.length;
  				byte[][] tmpbyteArray1 = new byte[1][];
  				    system.fpc_initialize_array_dynarr(tmpbyteArray1, 0);
  				tmpbyteArray1[0] = formattedPassword;
  				    SBUtils.setLength(tmpbyteArray1, formattedPasswordLen + 2);
  				formattedPassword = tmpbyteArray1[0];
  				formattedPassword[formattedPasswordLen] = 0;
  				formattedPassword[formattedPasswordLen + 1] = 0;
  				l = 0;
  				switch (HashAlgorithm) {
  					case 28929 : // SHA-1
  						u = 20;
  						v = 64;
  						break;
  					case 28930 : // MD5
  						u = 16;
  						v = 64;
  						break;
  					default: {
  						// unsupported hash algorithm: empty result
  						byte[][] tmpbyteArray0 = new byte[1][];
  						    system.fpc_initialize_array_dynarr(tmpbyteArray0, 0);
  						tmpbyteArray0[0] = result;
  						    SBUtils.setLength(tmpbyteArray0, 0);
  						result = tmpbyteArray0[0];
  						return result;
  					}
  				}
  				byte[][] tmpbyteArray1_0 = new byte[1][];
  				    system.fpc_initialize_array_dynarr(tmpbyteArray1_0, 0);
  				tmpbyteArray1_0[0] = diversifier;
  				    SBUtils.setLength(tmpbyteArray1_0, v);
  				diversifier = tmpbyteArray1_0[0];

  				// fill diversifier with ID byte
  				for (i = 0; i <= diversifier.length - 1; i++) {
  					diversifier[i] = (byte) id; 
  				}

  				// form S from Salt
  				blen = v * ((Salt == null ? 0 : Salt.length)/v);
  				if ((Salt == null ? 0 : Salt.length) % v != 0) {
  					blen += v;
  				}

  				if ((Salt == null ? 0 : Salt.length) > 0) {
  					byte[][] tmpbyteArray1_1 = new byte[1][];
  					    system.fpc_initialize_array_dynarr(tmpbyteArray1_1, 0);
  					tmpbyteArray1_1[0] = s;
  					    SBUtils.setLength(tmpbyteArray1_1, blen);
  					s = tmpbyteArray1_1[0];
  					for (i = 0; i * (Salt == null ? 0 : Salt.length) < blen; i++) {

  						if ((Salt == null ? 0 : Salt.length) > blen - i * (Salt == null ? 0 : Salt.length)) {
  							// copy partially
  							SBUtils.sbMove(Salt, 0, s, i * (Salt == null ? 0 : Salt.length), blen - i * (Salt == null ? 0 : Salt.length));
  						}
  						else {
  							// copy fully
  							SBUtils.sbMove(Salt, 0, s, i * (Salt == null ? 0 : Salt.length), (Salt == null ? 0 : Salt.length));
  						}
  					}
  				}
  				else {
  					s = SBUtils.emptyArray();
  				}

  				// form P from password
  				blen = v * ((formattedPassword == null ? 0 : formattedPassword.length)/v);
  				if ((formattedPassword == null ? 0 : formattedPassword.length) % v != 0) {
  					blen += v;
  				}

  				if ((Password == null ? 0 : Password.length()) > 0 || (UseEmptyPassBugWorkaround && (formattedPassword == null ? 0 : formattedPassword.length) > 0)) {
  					byte[][] tmpbyteArray1_2 = new byte[1][];
  					    system.fpc_initialize_array_dynarr(tmpbyteArray1_2, 0);
  					tmpbyteArray1_2[0] = p;
  					    SBUtils.setLength(tmpbyteArray1_2, blen);
  					p = tmpbyteArray1_2[0];
  					for (i = 0; i *
  						(formattedPassword == null ? 0 : formattedPassword.length) < blen; i++) {

  						if ((formattedPassword == null ? 0 : formattedPassword.length) > blen - i * (formattedPassword == null ? 0 : formattedPassword.length)) {
  							// copy partially
  							SBUtils.sbMove(formattedPassword, 0, p, i * (formattedPassword == null ? 0 : formattedPassword.length), blen - i * (formattedPassword == null ? 0 : formattedPassword.length));
  						}
  						else {
  							// copy fully
  							SBUtils.sbMove(formattedPassword, 0, p, i * (formattedPassword == null ? 0 : formattedPassword.length), (formattedPassword == null ? 0 : formattedPassword.length));
  						}
  					}
  				}
  				else
  					p = SBUtils.emptyArray();

  				// form I from S and P
  				si = SBUtils.sbConcatArrays(s, p);

  				// derive needed number of bytes
  				l = Size / u;
  				if (Size % u != 0) {
  					l++;
  				}
  				byte[][] tmpbyteArray1_3 = new byte[1][];
  				    system.fpc_initialize_array_dynarr(tmpbyteArray1_3, 0);
  				tmpbyteArray1_3[0] = result;
  				    SBUtils.setLength(tmpbyteArray1_3, 0);
  				result = tmpbyteArray1_3[0];

  				TLInt[] tmpTLIntArray1 = new TLInt[1];
  				    SBMath.lCreate(tmpTLIntArray1);
  				    A = tmpTLIntArray1[0];
  				TLInt[] tmpTLIntArray1_0 = new TLInt[1];
  				    SBMath.lCreate(tmpTLIntArray1_0);
  				    B1 = tmpTLIntArray1_0[0];
  				TLInt[] tmpTLIntArray1_1 = new TLInt[1];
  				    SBMath.lCreate(tmpTLIntArray1_1);
  				    C = tmpTLIntArray1_1[0];
  				TLInt[] tmpTLIntArray1_2 = new TLInt[1];
  				    SBMath.lCreate(tmpTLIntArray1_2);
  				    D = tmpTLIntArray1_2[0];
  				TLInt[] tmpTLIntArray1_3 = new TLInt[1];
  				    SBMath.lCreate(tmpTLIntArray1_3);
  				    E = tmpTLIntArray1_3[0];
  				TLInt[] tmpTLIntArray2 = {E};
  				    SBMath.lShiftLeft(tmpTLIntArray2, 16);
  				    E = tmpTLIntArray2[0];

  				for (i = 1; i <= l; i++) {
  					tSi = SBUtils.sbConcatArrays(diversifier, si);
  					switch (HashAlgorithm) {
  						case 28930 : 
  							calculateHashMD5(tSi, tSi == null ? 0 : tSi.length, Iters).fpcDeepCopy(md5);
  							pHash = SBUtils.digestToByteArray128(md5);
  							break;
  						case 28929 : 
  							calculateHashSHA1(tSi, tSi == null ? 0 : tSi.length, Iters).fpcDeepCopy(sha1);
  							pHash = SBUtils.digestToByteArray160(sha1);
  							break;
  					}

  					byte[][] tmpbyteArray1_4 = new byte[1][];
  					    system.fpc_initialize_array_dynarr(tmpbyteArray1_4, 0);
  					tmpbyteArray1_4[0] = tSi;
  					    SBUtils.setLength(tmpbyteArray1_4, v);
  					tSi = tmpbyteArray1_4[0];

  					for (j = 0; j <= (v / u) - 1; j++) 
  						SBUtils.sbMove(pHash, 0, tSi, j * u, u);
  					
  					SBUtils.sbMove(pHash, 0, tSi, (v / u) * u, v % u);
  					for (j = 0; j <= ((p == null ? 0 : p.length) + (s == null ? 0 : s.length))/v - 1; j++) {
  						byte[][] tmpref = new byte[1][];
  						    system.fpc_initialize_array_dynarr(tmpref, 0);
  						tmpref[0] = ai;
  						    SBUtils.setLength(tmpref, v);
  						ai = tmpref[0];
  						SBUtils.sbMove(si, j * v, ai, 0, v);
  						TLInt[] tmpTLIntArray1_4 = {A};
  						    SBUtils.pointerToLInt(tmpTLIntArray1_4, ai, v);
  						    A = tmpTLIntArray1_4[0];
  						TLInt[] tmpTLIntArray1_5 = {B1};
  						    SBUtils.pointerToLInt(tmpTLIntArray1_5, tSi, tSi == null ? 0 : tSi.length);
  						    B1 = tmpTLIntArray1_5[0];
  						TLInt[] tmpTLIntArray1_6 = {C};
  						    SBMath.lAdd(A, B1, tmpTLIntArray1_6);
  						    C = tmpTLIntArray1_6[0];
  						TLInt[] tmpTLIntArray1_7 = {A};
  						    SBMath.lAdd(C, D, tmpTLIntArray1_7);
  						    A = tmpTLIntArray1_7[0];
  						TLInt[] tmpTLIntArray1_8 = {B1};
  						    SBMath.lMod(A, E, tmpTLIntArray1_8);
  						    B1 = tmpTLIntArray1_8[0];
  						ival = v;
  						byte[][] _A0 = new byte[1][];
  						    system.fpc_initialize_array_dynarr(_A0, 0);
  						_A0[0] = ai;
  						int[] _ivalRef = {ival};
  						SBUtils.lIntToPointer(B1, _A0, _ivalRef);
  						ai = _A0[0];
  						ival = _ivalRef[0];
  						SBUtils.sbMove(ai, 0, si, j * v, v);
  					}

  					if (result == null) {
  						aiLen = 0;
  					}
  					else {
  						aiLen = result.length;
  					}
  					byte[][] tmpbyteArray1_5 = new byte[1][];
  					    system.fpc_initialize_array_dynarr(tmpbyteArray1_5, 0);
  					tmpbyteArray1_5[0] = result;
  					    SBUtils.setLength(tmpbyteArray1_5, aiLen + u);
  					result = tmpbyteArray1_5[0];
  					SBUtils.sbMove(pHash, 0, result, aiLen, u);
  				}

  				byte[][] tmpbyteArray1_6 = new byte[1][];
  				    system.fpc_initialize_array_dynarr(tmpbyteArray1_6, 0);
  				tmpbyteArray1_6[0] = result;
  				    SBUtils.setLength(tmpbyteArray1_6, Size);
  				result = tmpbyteArray1_6[0];
  				TLInt[] tmpTLIntArray1_9 = {A};
  				    SBMath.lDestroy(tmpTLIntArray1_9);
  				    A = tmpTLIntArray1_9[0];
  				TLInt[] tmpTLIntArray1_10 = {B1};
  				    SBMath.lDestroy(tmpTLIntArray1_10);
  				    B1 = tmpTLIntArray1_10[0];
  				TLInt[] tmpTLIntArray1_11 = {C};
  				    SBMath.lDestroy(tmpTLIntArray1_11);
  				    C = tmpTLIntArray1_11[0];
  				TLInt[] tmpTLIntArray1_12 = {D};
  				    SBMath.lDestroy(tmpTLIntArray1_12);
  				    D = tmpTLIntArray1_12[0];
  				TLInt[] tmpTLIntArray1_13 = {E};
  				    SBMath.lDestroy(tmpTLIntArray1_13);
  				    E = tmpTLIntArray1_13[0];
  			} finally {
  			byte[][] tmpref = {tSi};
  			    SBUtils.releaseArray(tmpref);
  			tSi = tmpref[0];
  			byte[][] tmpref_0 = {p};
  			    SBUtils.releaseArray(tmpref_0);
  			p = tmpref_0[0];
  			byte[][] tmpref_1 = {diversifier};
  			    SBUtils.releaseArray(tmpref_1);
  			diversifier = tmpref_1[0];
  			byte[][] tmpref_2 = {s};
  			    SBUtils.releaseArray(tmpref_2);
  			s = tmpref_2[0];
  			byte[][] tmpref_3 = {si};
  			    SBUtils.releaseArray(tmpref_3);
  			si = tmpref_3[0];
  			byte[][] tmpref_4 = {formattedPassword};
  			    SBUtils.releaseArray(tmpref_4);
  			formattedPassword = tmpref_4[0];
  			byte[][] tmpref_5 = {pHash};
  			    SBUtils.releaseArray(tmpref_5);
  			pHash = tmpref_5[0];
  			byte[][] tmpref_6 = {ai};
  			    SBUtils.releaseArray(tmpref_6);
  			ai = tmpref_6[0];
  		}
	    return result;
	  }


	  protected final TMessageDigest160 calculateHashSHA1(byte[] Buffer, int Size, int Iterations) {
	    TMessageDigest160 result = new TMessageDigest160();

	    int i;
	    byte[] tmp;

	    tmp = SBUtils.digestToByteArray160(SBSHA.hashSHA1(Buffer, Size));
	    for (i = 0; i <= Iterations - 1 - 1; i++) 
	      tmp = SBUtils.digestToByteArray160(SBSHA.hashSHA1(tmp, 20));;
	    SBUtils.byteArrayToDigest160(tmp, 0, result);

	    byte[][] tmpref = {tmp};
	        SBUtils.releaseArray(tmpref);
	    tmp = tmpref[0];
	    return result;
	  }

	  protected final TMessageDigest128 calculateHashMD5(byte[] Buffer, int Size, int Iterations) {
	    TMessageDigest128 result = new TMessageDigest128();

	    int i;
	    byte[] tmp;

	    tmp = SBUtils.digestToByteArray128(SBMD.hashMD5(Buffer, Size));
	    for (i = 0; i <= Iterations - 1 - 1; i++) 
	      tmp = SBUtils.digestToByteArray128(SBMD.hashMD5(tmp, 16));;
	    SBUtils.byteArrayToDigest128(tmp, 0, result);

	    byte[][] tmpref = {tmp};
	        SBUtils.releaseArray(tmpref);
	    tmp = tmpref[0];
	    return result;
	  }

	  protected final boolean checkPadding(byte[] Buffer, int StartIndex, int Size) {
	    boolean result;
	    int i;
	    int pad;
	    if (Size <= 0)
	      result = true;
	    else {
	      result = true;
	      pad = (Buffer[StartIndex + Size - 1] & 0xFF);
	      if (pad > Size || pad == 0)
	        result = false;
	      else
	        for (i = 0; i <= pad - 1; i++)
	          if (((Buffer[StartIndex + Size - 1 - i]) & 0xFF) != pad) {
	            result = false;
	            break;
	          }
	    }
	    return result;
	  }

	  protected final boolean decryptRC2(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, byte[] Key, byte[] IV) {
	    boolean result = false;
	    TElRC2SymmetricCrypto SymCryptor = null;
	    TElSymmetricKeyMaterial KeyMaterial = null;

		    SymCryptor = new TElRC2SymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
		    KeyMaterial = new TElSymmetricKeyMaterial(null);
		    try {
		      SymCryptor.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
		      KeyMaterial.setKey(Key);
		      KeyMaterial.setIV(IV);
		      SymCryptor.setKeyMaterial(KeyMaterial);
		      byte[][] _OutBuffer = new byte[1][];
		          system.fpc_initialize_array_dynarr(_OutBuffer, 0);
		      _OutBuffer[0] = OutBuffer[0];
		      int inLen = (InBuffer == null ? 0 : InBuffer.length);
		      int tmpint0 = OutSize[0];
		      int _i0 = SymCryptor.decrypt(InBuffer, 0, inLen, _OutBuffer, 0, tmpint0);
		      OutBuffer[0] = _OutBuffer[0];
		      OutSize[0] = _i0;
		      result = true;
		    } catch(Throwable ex) {
		      result = false;
		    }

	    {
	            Object[] tempVar_0 = {SymCryptor};
	          SBUtils.freeAndNil(tempVar_0);
	            SymCryptor = (TElRC2SymmetricCrypto) tempVar_0[0];
	        }
	    {
	            Object[] tempVar_1 = {KeyMaterial};
	          SBUtils.freeAndNil(tempVar_1);
	            KeyMaterial = (TElSymmetricKeyMaterial) tempVar_1[0];
	        }
	    return result;
	  }

	  protected final boolean decrypt3DES(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, byte[] Key, byte[] IV) {
	    boolean result = false;
	    TEl3DESSymmetricCrypto SymCryptor = null;
	    TElSymmetricKeyMaterial KeyMaterial = null;

	      SymCryptor = new TEl3DESSymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
	      KeyMaterial = new TElSymmetricKeyMaterial(null);
	      try {
	        SymCryptor.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
	        KeyMaterial.setKey(Key);
	        KeyMaterial.setIV(IV);
	        SymCryptor.setKeyMaterial(KeyMaterial);
	        byte[][] _OutBuffer = new byte[1][];
	        system.fpc_initialize_array_dynarr(_OutBuffer, 0);
	        _OutBuffer[0] = OutBuffer[0];
	        int inLen = (InBuffer == null ? 0 : InBuffer.length);
	        int tmpint0 = OutSize[0];
	        int _i0 = SymCryptor.decrypt(InBuffer, 0, inLen, _OutBuffer, 0, tmpint0);
	        OutBuffer[0] = _OutBuffer[0];
	        OutSize[0] = _i0;
	        result = true;
	      } catch(Throwable ex) {
	        result = false;
	      }

	    {
	            Object[] tempVar_0 = {SymCryptor};
	          SBUtils.freeAndNil(tempVar_0);
	            SymCryptor = (TEl3DESSymmetricCrypto) tempVar_0[0];
	        }
	    {
	            Object[] tempVar_1 = {KeyMaterial};
	          SBUtils.freeAndNil(tempVar_1);
	            KeyMaterial = (TElSymmetricKeyMaterial) tempVar_1[0];
	        }
	    return result;
	  }

	  protected final boolean decryptRC4(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, byte[] Key) {
	    boolean result = false;
	    TElRC4SymmetricCrypto SymCryptor = null;
	    TElSymmetricKeyMaterial KeyMaterial = null;

		    SymCryptor = new TElRC4SymmetricCrypto(TSBSymmetricCryptoMode.cmDefault, null);
		    KeyMaterial = new TElSymmetricKeyMaterial(null);
		    try {
		      SymCryptor.setPadding(TSBSymmetricCipherPadding.cpNone);
		      KeyMaterial.setKey(Key);
		      SymCryptor.setKeyMaterial(KeyMaterial);
		      byte[][] _OutBuffer = new byte[1][];
		          system.fpc_initialize_array_dynarr(_OutBuffer, 0);
		      _OutBuffer[0] = OutBuffer[0];
		      int inLen = (InBuffer == null ? 0 : InBuffer.length);
		      int tmpint0 = OutSize[0];
		      int _i0 = SymCryptor.decrypt(InBuffer, 0, inLen, _OutBuffer, 0, tmpint0);
		      OutBuffer[0] = _OutBuffer[0];
		      OutSize[0] = _i0;
		      result = true;
		    } catch(Throwable ex) {
		      result = false;
		    }

	    {
	            Object[] tempVar_0 = {SymCryptor};
	          SBUtils.freeAndNil(tempVar_0);
	            SymCryptor = (TElRC4SymmetricCrypto) tempVar_0[0];
	        }
	    {
	            Object[] tempVar_1 = {KeyMaterial};
	          SBUtils.freeAndNil(tempVar_1);
	            KeyMaterial = (TElSymmetricKeyMaterial) tempVar_1[0];
	        }
	    return result;
	  }

	  protected final boolean getKeyAndIVLengths(int AlgId, int[] KeyLen, int[] IVLen) {
	    boolean result = true;
	    // key and IV lengths per content encryption algorithm id
	    switch (AlgId) {
	      case 29185: 
	        IVLen[0] = 0;
	        KeyLen[0] = 16;
	        break;
	      case 29186: 
	        IVLen[0] = 0;
	        KeyLen[0] = 5;
	        break;
	      case 29187: 
	        IVLen[0] = 8;
	        KeyLen[0] = 24;
	        break;
	      case 29189: 
	        IVLen[0] = 8;
	        KeyLen[0] = 5;
	        break;
	      case 29188: 
	        IVLen[0] = 8;
	        KeyLen[0] = 16;
	        break;
	      default: result = false;
	    }
	    return result;
	  }

}
