/*
 * Holds message strings for a PKCS#11 storage component and a helper that turns one byte into a
 * one-element byte array.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.system;

 public final  class SBPKCS11Manager {
   /**
    * Grows an empty array to length 1 through SBUtils.setLength, then stores the byte; the 0xff
    * masking keeps the same bit pattern, so input 1 returns {1} and -1 returns {-1}.
    */
   static final byte[]  bBoolToArray(byte b) {
     short B1 = (short)(((short)(b & 0xff)) & 0xff);
     byte[]  info = new byte[0];
    { 
     byte[][] localInfo = new byte[1][];
     system.fpc_initialize_array_dynarr(localInfo, 0);
                           
     localInfo[0] = info;
     SBUtils.setLength(localInfo, 1,  false);
     info = localInfo[0];                             
    }
     info[0] = (byte)B1;                       
     return info;
  } 
  
  public SBPKCS11Manager() { super(); } 
  
  static final String SPKCS11ProviderNotOpened = "PKCS#11 storage is not opened";
  
  static final String SObjectOwnerMustBeSpecified = "An owning ElPKCS11Manager for the object must be specified";
  
 static final String SComponentRequiresElevatedPermissions = "The component requires elevated permissions";
  
 static final String SIndexOutOfBounds = "Index out of bounds";
  
}
