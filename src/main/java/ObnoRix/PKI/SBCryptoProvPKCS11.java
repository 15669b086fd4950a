/*
 * Provides shared helpers for a PKCS#11 crypto provider: byte-string names for algorithm schemes
 * and an RSA key format, error texts, two lazily created single instances, and two functions that
 * strip leading zero bytes from byte arrays. The EC parameters directory and the provider are each
 * created on the first call to their accessor and kept in a static field, so later calls return
 * the same object.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElCustomCryptoProvider;

import org.freepascal.rtl.system;

public final class SBCryptoProvPKCS11
{static TElPKCS11ECParamsDirectory G_PKCS11ECParamsDirectory;
  static TElCustomCryptoProvider PKCS11CryptoProv;
  /**
   * Filled in the static block from plain text; SB_ALGSCHEME_PKCS1 and
   * SB_KEYPROP_RSA_KEYFORMAT_PKCS1 hold the same bytes from "pkcs#1" but are separate objects.
   */
  public static TByteArrayConst SB_ALGSCHEME_PKCS1 = new TByteArrayConst();
  public static TByteArrayConst SB_ALGSCHEME_OAEP = new TByteArrayConst();
  public static TByteArrayConst SB_ALGSCHEME_PSS = new TByteArrayConst();
  public static TByteArrayConst SB_KEYPROP_RSA_KEYFORMAT_PKCS1 = new TByteArrayConst();
     static final String  SModuleNotFound = "PKCS#11 module not found";
     static final String  SSignatureValueTooLong = "Signature value is too long";
     static final String  SSessionNotFound = "PKCS#11 session not found";
     static final String  SCannotAccessValueForNonSymmetricKeyAlgorithm = "Cannot access value for a non-symmetric key algorithm";
     static final String  SObjectIsNotASecretKey = "Object is not a secret key";
     static final String  SKeyMaterialNotInitialized = "Key material has not been initialized";
     static final String  SProviderRequiresElevatedPermissions = "TElPKCS11CryptoProvider requires elevated permissions";
     static final String  SObjectIsNotAPrivateKey = "Object is not a private key";
     static final String  SCannotImportSecretKeyToExistingObject = "Cannot import secret key to an existing key object";
     static final String  SCannotImportPublicKeyToExistingObject = "Cannot import public key to an existing key object";
     static final String  SObjectIsAlreadyPersistent = "Object is already persistent";
     static final String  SObjectIsNotAGenericSecret = "Object is not a generic secret key";
     static final String  SObjectNotAcquired = "Object not acquired";
     static final String  SObjectAlreadyAcquired = "Object already acquired";
static {
      TByteArrayConst.assign(SBUtils.bytesOfString( "pkcs#1")).fpcDeepCopy(SB_ALGSCHEME_PKCS1);
      TByteArrayConst.assign(SBUtils.bytesOfString( "oaep")).fpcDeepCopy(SB_ALGSCHEME_OAEP);
      TByteArrayConst.assign(SBUtils.bytesOfString( "pss")).fpcDeepCopy(SB_ALGSCHEME_PSS);
      TByteArrayConst.assign(SBUtils.bytesOfString( "pkcs#1")).fpcDeepCopy(SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
}
    static final TElPKCS11ECParamsDirectory pkcs11ECParamsDirectory() {
      if (( G_PKCS11ECParamsDirectory == null ))
        {
            G_PKCS11ECParamsDirectory = new TElPKCS11ECParamsDirectory();            
        }
      return G_PKCS11ECParamsDirectory;
    }

    /**
     * Returns a copy of Buffer from the first nonzero byte among its first Size bytes up to
     * position Size, so bytes past Size are dropped; Size must not exceed Buffer.length. Example:
     * {0,0,5,7,9} with Size 4 stops at Index 2 and copies the two bytes {5,7}.
     */
    static final byte[] truncateZeros(byte [] Buffer, int Size) {
      int Index = 0;

        // skip leading zero bytes within the first Size bytes
        boolean started = false;
        int lastIndex = Size - 1;
        // The started flag makes the first pass test index 0 before any increment, and the bound
        // check runs before Buffer[Index] is read; with Size 0, or all Size bytes zero, Index ends
        // equal to Size and zero bytes are requested.
        for(;;)
        {
                if ( started)
                {
                        Index++;
                }
                started = true;
                if (Index<=lastIndex)
                {
                }
                else
                {
                        break;
                }

        if ((long)(((long) Buffer[Index] & 0xFFl) & 0xFFl) != 0 ) 
          break;
        }
      return SBUtils.cloneArray( Buffer, Index,( Size - Index ));
    }

    /**
     * Returns Par without its leading zero bytes, copied through SBStrUtils.copy; {0,0,1,2} gives
     * Index 2 and {1,2}. A null Par counts as length 0, so the loop stops before indexing it.
     */
    static final byte[] trimParam(byte[] Par) {
      byte[] Result;
      int Index = 0;

      int parLength = Par != null ? Par.length : 0;
      while (((long)parLength) > (long)Index &&  ((long)(((long) Par[Index] & 0xFFl) & 0xFFl)) == 0)
      {
        Index++;
      }
      Result = SBStrUtils.copy( Par, Index,( (Par != null ? Par.length : 0) - Index));
      // an all-zero parameter is reduced to a single zero byte
      if ((Result != null ? Result.length : 0) == 0)
      {
        // Null, empty and all-zero input all reach this branch and come out as {0}; Result is
        // placed in a one-element holder, resized by SBUtils.setLength, and then read back from
        // that holder, where the length-1 array is found.
        byte  [][]tmparr0 = new byte[1][];
        system.fpc_initialize_array_dynarr(tmparr0, 0);
        tmparr0[0] = Result;
        SBUtils.setLength(tmparr0,1);
        Result = tmparr0[0];
        Result[0] = 0;
      }
      return Result;
    }

  /**
   * Creates the provider and passes it to SBUtils.registerGlobalObject on the first call only,
   * because the field is non-null afterwards; later calls return the stored instance.
   */
  public static final  TElCustomCryptoProvider pkcs11CryptoProvider(
      ){
      TElCustomCryptoProvider result = null;
      if ( PKCS11CryptoProv == null )
      {
          PKCS11CryptoProv = new  TElPKCS11CryptoProvider();
          SBUtils.registerGlobalObject( PKCS11CryptoProv );
      }

      result = PKCS11CryptoProv;
      return result;

  }   

        private static final void finalizeImplicit(
        ){

        }
}
