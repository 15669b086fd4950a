package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;

public
final class SBX509Ext {

public static final int ceAuthorityKeyIdentifier = 1;

public static final int ceSubjectKeyIdentifier = 2;

public static final int ceKeyUsage = 4;

public static final int cePrivateKeyUsagePeriod = 8;

public static final int ceCertificatePolicies = 16;

public static final int cePolicyMappings = 32;

public static final int ceSubjectAlternativeName = 64;

public static final int ceIssuerAlternativeName = 128;

public static final int ceBasicConstraints = 256;

public static final int ceNameConstraints = 512;

public static final int cePolicyConstraints = 1024;

public static final int ceExtendedKeyUsage = 2048;

public static final int ceCRLDistributionPoints = 4096;

public static final int ceAuthorityInformationAccess = 8192;

public static final int ceNetscapeCertType = 16384;

public static final int ceNetscapeBaseURL = 32768;

public static final int ceNetscapeRevokeURL = 65536;

public static final int ceNetscapeCARevokeURL = 131072;

public static final int ceNetscapeRenewalURL = 262144;

public static final int ceNetscapeCAPolicyURL = 524288;

public static final int ceNetscapeServerName = 1048576;

public static final int ceNetscapeComment = 2097152;

public static final int ceSubjectDirectoryAttributes = 8388608;

public static final int ceCommonName = 4194304;

/**
 * Key usage
 */

public static final short kuDigitalSignature = 1;

public static final short kuNonRepudiation = 2;

public static final short kuKeyEncipherment = 4;

public static final short kuDataEncipherment = 8;

public static final short kuKeyAgreement = 16;

public static final short kuKeyCertSign = 32;

public static final short kuCRLSign = 64;

public static final short kuEncipherOnly = 128;

public static final short kuDecipherOnly = 256;

/**
 * Netscape certificate type
 */

public static final short nsSSLClient = 1;

public static final short nsSSLServer = 2;

public static final short nsSMIME = 4;

public static final short nsObjectSign = 8;

public static final short nsSSLCA = 16;

public static final short nsSMIMECA = 32;

public static final short nsObjectSignCA = 64;

/**
 * Distribution point kind
 */

public static final short dppName = 1;

public static final short dppCRLIssuer = 2;

public static final short dppReasonFlags = 4;

/**
 * CRL revocation reason
 */

public static final short rfUnspecified = 1;

public static final short rfKeyCompromise = 2;

public static final short rfCACompromise = 4;

public static final short rfAffiliationChanged = 8;

public static final short rfSuperseded = 16;

public static final short rfCessationOfOperation = 32;

public static final short rfCertificateHold = 64;

public static final short rfObsolete1 = 128;

public static final short rfRemoveFromCRL = 256;

public static final short rfPrivilegeWithdrawn = 512;

public static final short rfAACompromise = 1024;

public static final short rfAllReasons = 1918;

static final String PEM_CERTIFICATE_BEGIN_LINE_STR = "-----BEGIN CERTIFICATE-----";

static final String PEM_CERTIFICATE_END_LINE_STR = "-----END CERTIFICATE-----";

static final String PEM_CERTIFICATEX509_BEGIN_LINE_STR = "-----BEGIN X509 CERTIFICATE-----";

static final String PEM_CERTIFICATEX509_END_LINE_STR = "-----END X509 CERTIFICATE-----";

static final String PEM_RSA_PRIVATE_KEY_BEGIN_LINE_STR = "-----BEGIN RSA PRIVATE KEY-----";

static final String PEM_RSA_PRIVATE_KEY_END_LINE_STR = "-----END RSA PRIVATE KEY-----";

static final String PEM_DSA_PRIVATE_KEY_BEGIN_LINE_STR = "-----BEGIN DSA PRIVATE KEY-----";

static final String PEM_DSA_PRIVATE_KEY_END_LINE_STR = "-----END DSA PRIVATE KEY-----";

static final String PEM_DH_PRIVATE_KEY_BEGIN_LINE_STR = "-----BEGIN DH PRIVATE KEY-----";

static final String PEM_DH_PRIVATE_KEY_END_LINE_STR = "-----END DH PRIVATE KEY-----";

static final String PEM_EC_PRIVATE_KEY_BEGIN_LINE_STR = "-----BEGIN EC PRIVATE KEY-----";

static final String PEM_EC_PRIVATE_KEY_END_LINE_STR = "-----END EC PRIVATE KEY-----";

static final String PEM_PRIVATE_KEY_BEGIN_LINE_STR = "-----BEGIN PRIVATE KEY-----";

static final String PEM_PRIVATE_KEY_END_LINE_STR = "-----END PRIVATE KEY-----";

static final String SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS_STR = "+\u0006\u0001\u0005\u0005\u0007\u0001\u0001";

static final String SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER_STR = "U\u001d#";

static final String SB_CERT_OID_BASIC_CONSTRAINTS_STR = "U\u001d\u0013";

static final String SB_CERT_OID_CERTIFICATE_POLICIES_STR = "U\u001d ";

static final String SB_CERT_OID_CRL_DISTRIBUTION_POINTS_STR = "U\u001d\u001f";

static final String SB_CERT_OID_EXTENDED_KEY_USAGE_STR = "U\u001d%";

static final String SB_CERT_OID_ISSUER_ALTERNATIVE_NAME_STR = "U\u001d\u0012";

static final String SB_CERT_OID_KEY_USAGE_STR = "U\u001d\u000f";

static final String SB_CERT_OID_NAME_CONSTRAINTS_STR = "U\u001d\u001e";

static final String SB_CERT_OID_NETSCAPE_BASE_URL_STR = "`\u0086H\u0001\u0086\u00f8B\u0001\u0002";

static final String SB_CERT_OID_NETSCAPE_CA_POLICY_STR = "`\u0086H\u0001\u0086\u00f8B\u0001\u0008";

static final String SB_CERT_OID_NETSCAPE_CA_REVOKE_URL_STR = "`\u0086H\u0001\u0086\u00f8B\u0001\u0004";

static final String SB_CERT_OID_NETSCAPE_CERT_TYPE_STR = "`\u0086H\u0001\u0086\u00f8B\u0001\u0001";

static final String SB_CERT_OID_NETSCAPE_COMMENT_STR = "`\u0086H\u0001\u0086\u00f8B\u0001\r";

static final String SB_CERT_OID_NETSCAPE_RENEWAL_URL_STR = "`\u0086H\u0001\u0086\u00f8B\u0001\u0007";

static final String SB_CERT_OID_NETSCAPE_REVOKE_URL_STR = "`\u0086H\u0001\u0086\u00f8B\u0001\u0003";

static final String SB_CERT_OID_NETSCAPE_SERVER_NAME_STR = "`\u0086H\u0001\u0086\u00f8B\u0001\u000c";

static final String SB_CERT_OID_POLICY_CONSTRAINTS_STR = "U\u001d$";

static final String SB_CERT_OID_POLICY_MAPPINGS_STR = "U\u001d!";

static final String SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD_STR = "U\u001d\u0010";

static final String SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME_STR = "U\u001d\u0011";

static final String SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES_STR = "U\u001d\u0009";

static final String SB_CERT_OID_SUBJECT_KEY_IDENTIFIER_STR = "U\u001d\u000e";

static final String SNonCriticalExtensionMarkedAsCritical =  "Non-critical extension is marked as critical";

static final String SInvalidCertificateExtension =  "Unrecognized critical certificate extension";

static final String SInvalidTypeCast =  "Invalid type cast";

public static TByteArrayConst PEM_CERTIFICATE_BEGIN_LINE = new TByteArrayConst();

public static TByteArrayConst PEM_CERTIFICATE_END_LINE = new TByteArrayConst();

public static TByteArrayConst PEM_CERTIFICATEX509_BEGIN_LINE = new TByteArrayConst();

public static TByteArrayConst PEM_CERTIFICATEX509_END_LINE = new TByteArrayConst();

public static TByteArrayConst PEM_RSA_PRIVATE_KEY_BEGIN_LINE = new TByteArrayConst();

public static TByteArrayConst PEM_RSA_PRIVATE_KEY_END_LINE = new TByteArrayConst();

public static TByteArrayConst PEM_DSA_PRIVATE_KEY_BEGIN_LINE = new TByteArrayConst();

public static TByteArrayConst PEM_DSA_PRIVATE_KEY_END_LINE = new TByteArrayConst();

public static TByteArrayConst PEM_DH_PRIVATE_KEY_BEGIN_LINE = new TByteArrayConst();

public static TByteArrayConst PEM_DH_PRIVATE_KEY_END_LINE = new TByteArrayConst();

public static TByteArrayConst PEM_EC_PRIVATE_KEY_BEGIN_LINE = new TByteArrayConst();

public static TByteArrayConst PEM_EC_PRIVATE_KEY_END_LINE = new TByteArrayConst();

public static TByteArrayConst PEM_PRIVATE_KEY_BEGIN_LINE = new TByteArrayConst();

public static TByteArrayConst PEM_PRIVATE_KEY_END_LINE = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_NETSCAPE_CERT_TYPE = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_NETSCAPE_BASE_URL = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_NETSCAPE_REVOKE_URL = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_NETSCAPE_CA_REVOKE_URL = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_NETSCAPE_RENEWAL_URL = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_NETSCAPE_CA_POLICY = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_NETSCAPE_SERVER_NAME = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_NETSCAPE_COMMENT = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_SUBJECT_KEY_IDENTIFIER = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_KEY_USAGE = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_ISSUER_ALTERNATIVE_NAME = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_BASIC_CONSTRAINTS = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_NAME_CONSTRAINTS = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_CRL_DISTRIBUTION_POINTS = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_CERTIFICATE_POLICIES = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_POLICY_MAPPINGS = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_POLICY_CONSTRAINTS = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_EXTENDED_KEY_USAGE = new TByteArrayConst();

public static TByteArrayConst SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS = new TByteArrayConst();

public static final String octetsToIPAddress(byte[] Octets) {

 String result = SBStrUtils.EmptyString ;
  int I = 0;
  StringBuilder SB;
  if (((Octets != null ) ? Octets.length : 0) == 4) {
    SB = new StringBuilder(15);
    for (I = 0-1; ;) {
      if (++ I > 0) {
        SB.append((char) '.');
      }
      SB.append(Integer.valueOf(((int)Octets[I] & 0xFF)&0xFFFFFFFF));
      if (I >= 3) break;
    }
    result = SB.toString();
  } else 
  if (((Octets != null ) ? Octets.length : 0) == 16) {
    SB = new StringBuilder();

    for (I = 0-1; ;) {
      if (++ I > 0) {
        if ((I & 1) == 0) {
          SB.append((char) ':');
        }
      }
      if ((((int) Octets[I] & 0xFF & 0xff)&0xFFFFFFFF) < 16) {
        SB.append((char) '0');
      }
      SB.append(Integer.toHexString(((int)Octets[I] & 0xFF & 0xff)&0xFFFFFFFF).toUpperCase());
      if (I >= 15) break;
    }
    result =  SBStrUtils.stringToUpper(SB.toString()) ;
  }
  return result;
}

static final boolean tryStrToIPv4Elem(String S,byte[]Element){
 boolean result ;
  int I1 = 0;
  Element[0] =  0 ;
  int[]parsed = new int[1];
  if ((SBStrUtils.tryStrToInt(S,parsed))) {
    I1 = parsed[0];
  } else
  {
    I1 = -1;
  }
  result = (I1 >= 0) && (I1 <= 255 ) ;
  if (result) {
    Element[0] = ((byte) (I1 & 0xFF) );
  }
  return result;
}

static final boolean tryStrToIPv6Elem( String S , int [] Elem )                                          {
boolean result ;
  int I1 = 0;
  Elem[0] =  0 ;
  result = false;
  try {
    I1 = Integer.parseInt(S, 16);
    result = true;
  }
  catch (Throwable e) {
  };
  result = result && (I1 >= 0) && (I1 <= 0xFFFF ) ;
  if (result) {
    Elem[0] = I1;
  }
  return result;
}

public static final byte[] ipAddressToOctets(String IPAddrStr) {

 byte Buffer[]  =  new byte[0] ;
  byte result[]  =  SBUtils.emptyArray() ;
  byte[][] bufferRef = new byte[1][];
  String[] Parts = null;
  int P = 0;
  boolean EmptyFound = false;
  int elemValue = 0;
  int J = 0;
  int N = 0;
  int I1 = 0;
  int RI = 0;
  if (SBStrUtils.stringIndexOf(IPAddrStr,(char)  ':' ) >= 1) {
    Parts= SBStrUtils.stringSplit(IPAddrStr, (char)  ':' , false ) ;
    N = (Parts != null) ? Parts.length : 0;
    if ((N < 3) || (N > 8)) {
      return result;
    }
    bufferRef[0] = Buffer;
    SBUtils.setLength(bufferRef, 16);
    Buffer = bufferRef[0];
    EmptyFound = false;

    for (I1 = 0, J = 0; ((I1) < (N)); I1++) {
      EmptyFound =  SBStrUtils.stringIsEmpty(Parts[I1]) ;
      if (EmptyFound) {
        break;
      }
      int[]elem = new int[1];
      if ((tryStrToIPv6Elem(Parts[I1],elem))) {
        elemValue = elem[0];
      } else
      {
        bufferRef[0] = Buffer;
        SBUtils.releaseArray(bufferRef);
        return result;
      }
      Buffer[J]= (byte)  ((elemValue >>> 8) & 0xFF)  ;
      J ++;
      Buffer[J]= (byte)  ((elemValue & 0xFF) & 0xff)  ;
      J ++;
    }
    if (!EmptyFound) {
      result = Buffer;
      return result;
    }
    // after the "::" gap, fill the groups from the end backwards
    RI = N-1;
    for (P = 15; ((I1)<(RI))&&( ((!SBStrUtils.stringIsEmpty(Parts[RI]))||((RI!=1)&&(RI!=N-1)))); ) {
      int[]elem = new int[1];
      if ((tryStrToIPv6Elem(Parts[RI],elem))) {
        elemValue = elem[0];
      } else
      {
        bufferRef[0] = Buffer;
        SBUtils.releaseArray(bufferRef);
        return result;
      }
      RI = RI-1;
      Buffer[P]= (byte)  ((elemValue & 0xFF) & 0xff)  ;
      P --;
      Buffer[P]= (byte)  ((elemValue >>> 8) & 0xFF)  ;
      P --;
    }
    result = Buffer;
    return result;
  } else
  {
    Parts= SBStrUtils.stringSplit(IPAddrStr, (char)  '.' , true ) ;
    if (((Parts != null) ? Parts.length : 0) == 4) {
      bufferRef[0] = Buffer;
      SBUtils.setLength(bufferRef, 4);
      Buffer = bufferRef[0];
      byte[] elem0 = new byte[1];
      boolean OK0 = tryStrToIPv4Elem(Parts[0],elem0);
      Buffer[0] = elem0[0];
      if (OK0) {
        byte[] elem1 = new byte[1];
        boolean OK1 = tryStrToIPv4Elem(Parts[1],elem1);
        Buffer[1] = elem1[0];
        if (OK1) {
          byte[] elem2 = new byte[1];
          boolean OK2 = tryStrToIPv4Elem(Parts[2],elem2);
          Buffer[2] = elem2[0];
          if (OK2) {
            byte[] elem3 = new byte[1];
            boolean OK3 = tryStrToIPv4Elem(Parts[3],elem3);
            Buffer[3] = elem3[0];
            if (OK3) {
              result = Buffer;
              return result;
            }
          }
        }
      }
      bufferRef[0] = Buffer;
      SBUtils.releaseArray(bufferRef);
    }
  }
  return result;
}


private static final void finalizeImplicit() { }

static {
  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_NETSCAPE_CERT_TYPE_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_NETSCAPE_CERT_TYPE) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_NETSCAPE_BASE_URL_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_NETSCAPE_BASE_URL) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_NETSCAPE_REVOKE_URL_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_NETSCAPE_REVOKE_URL) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_NETSCAPE_CA_REVOKE_URL_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_NETSCAPE_CA_REVOKE_URL) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_NETSCAPE_RENEWAL_URL_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_NETSCAPE_RENEWAL_URL) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_NETSCAPE_CA_POLICY_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_NETSCAPE_CA_POLICY) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_NETSCAPE_SERVER_NAME_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_NETSCAPE_SERVER_NAME) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_NETSCAPE_COMMENT_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_NETSCAPE_COMMENT) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_SUBJECT_KEY_IDENTIFIER_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_SUBJECT_KEY_IDENTIFIER) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_KEY_USAGE_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_KEY_USAGE) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_ISSUER_ALTERNATIVE_NAME_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_ISSUER_ALTERNATIVE_NAME) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_BASIC_CONSTRAINTS_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_BASIC_CONSTRAINTS) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_NAME_CONSTRAINTS_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_NAME_CONSTRAINTS) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_CRL_DISTRIBUTION_POINTS_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_CRL_DISTRIBUTION_POINTS) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_CERTIFICATE_POLICIES_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_CERTIFICATE_POLICIES) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_POLICY_MAPPINGS_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_POLICY_MAPPINGS) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_POLICY_CONSTRAINTS_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_POLICY_CONSTRAINTS) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_EXTENDED_KEY_USAGE_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_EXTENDED_KEY_USAGE) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS_STR , (short) 0))).fpcDeepCopy(SBX509Ext.SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.PEM_CERTIFICATE_BEGIN_LINE_STR , (short) 0))).fpcDeepCopy(SBX509Ext.PEM_CERTIFICATE_BEGIN_LINE) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.PEM_CERTIFICATE_END_LINE_STR , (short) 0))).fpcDeepCopy(SBX509Ext.PEM_CERTIFICATE_END_LINE) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.PEM_CERTIFICATEX509_BEGIN_LINE_STR , (short) 0))).fpcDeepCopy(SBX509Ext.PEM_CERTIFICATEX509_BEGIN_LINE) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.PEM_CERTIFICATEX509_END_LINE_STR , (short) 0))).fpcDeepCopy(SBX509Ext.PEM_CERTIFICATEX509_END_LINE) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.PEM_RSA_PRIVATE_KEY_BEGIN_LINE_STR , (short) 0))).fpcDeepCopy(SBX509Ext.PEM_RSA_PRIVATE_KEY_BEGIN_LINE) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.PEM_RSA_PRIVATE_KEY_END_LINE_STR , (short) 0))).fpcDeepCopy(SBX509Ext.PEM_RSA_PRIVATE_KEY_END_LINE) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.PEM_DSA_PRIVATE_KEY_BEGIN_LINE_STR , (short) 0))).fpcDeepCopy(SBX509Ext.PEM_DSA_PRIVATE_KEY_BEGIN_LINE) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.PEM_DSA_PRIVATE_KEY_END_LINE_STR , (short) 0))).fpcDeepCopy(SBX509Ext.PEM_DSA_PRIVATE_KEY_END_LINE) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.PEM_DH_PRIVATE_KEY_BEGIN_LINE_STR , (short) 0))).fpcDeepCopy(SBX509Ext.PEM_DH_PRIVATE_KEY_BEGIN_LINE) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.PEM_DH_PRIVATE_KEY_END_LINE_STR , (short) 0))).fpcDeepCopy(SBX509Ext.PEM_DH_PRIVATE_KEY_END_LINE) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.PEM_EC_PRIVATE_KEY_BEGIN_LINE_STR , (short) 0))).fpcDeepCopy(SBX509Ext.PEM_EC_PRIVATE_KEY_BEGIN_LINE) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.PEM_EC_PRIVATE_KEY_END_LINE_STR , (short) 0))).fpcDeepCopy(SBX509Ext.PEM_EC_PRIVATE_KEY_END_LINE) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.PEM_PRIVATE_KEY_BEGIN_LINE_STR , (short) 0))).fpcDeepCopy(SBX509Ext.PEM_PRIVATE_KEY_BEGIN_LINE) ;

  TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes( SBX509Ext.PEM_PRIVATE_KEY_END_LINE_STR , (short) 0))).fpcDeepCopy(SBX509Ext.PEM_PRIVATE_KEY_END_LINE) ;

}

}
