package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.AnsistringClass;

public final class SBCRL 
{
  static final String SInvalidCRL = "Invalid CRL" ;
  static final String SNumberTooLong = "Number is too long to fit into 32 bit integer" ;


  static double YEAR2050 = 54789 ;
  
/*
CRL definitions
*/
public static final int /*Cardinal*/ SB_CRL_ERROR_INVALID_FORMAT            = 8705;
public static final int /*Cardinal*/ SB_CRL_ERROR_BAD_SIGNATURE_ALGORITHM   = 8706;
public static final int /*Cardinal*/ SB_CRL_ERROR_INVALID_ISSUER            = 8707;
public static final int /*Cardinal*/ SB_CRL_ERROR_INVALID_SIGNATURE         = 8708;
public static final int /*Cardinal*/ SB_CRL_ERROR_UNSUPPORTED_VERSION       = 8709;
public static final int /*Cardinal*/ SB_CRL_ERROR_UNSUPPORTED_ALGORITHM     = 8710;
public static final int /*Cardinal*/ SB_CRL_ERROR_INVALID_CERTIFICATE       = 8711;
public static final int /*Cardinal*/ SB_CRL_ERROR_ALREADY_EXISTS            = 8712;
public static final int /*Cardinal*/ SB_CRL_ERROR_NOT_FOUND                 = 8713;
public static final int /*Cardinal*/ SB_CRL_ERROR_PRIVATE_KEY_NOT_FOUND     = 8714;
public static final int /*Cardinal*/ SB_CRL_ERROR_UNSUPPORTED_CERTIFICATE   = 8715;
public static final int /*Cardinal*/ SB_CRL_ERROR_INTERNAL_ERROR            = 8716;
public static final int /*Cardinal*/ SB_CRL_ERROR_BUFFER_TOO_SMALL          = 8717;
public static final int /*Cardinal*/ SB_CRL_ERROR_NOTHING_TO_VERIFY         = 8718;
public static final int /*Cardinal*/ SB_CRL_ERROR_NO_SIGNED_CRL_FOUND       = 8719;

public static final short crlReasonCode = ((short)1);
public static final short crlHoldInstructionCode = ((short)2);
public static final short crlInvalidityDate = ((short)4);
public static final short crlCertificateIssuer = ((short)8);
public static final short crlIssuerAlternativeName = ((short)2);
public static final short crlAuthorityKeyIdentifier = ((short)1);
public static final short crlCRLNumber = ((short)4);
public static final short crlDeltaCRLIndicator = ((short)8);
public static final short crlIssuingDistributionPoint = ((short)16);
static TByteArrayConst SB_OID_EXT_AUTHORITYKEYIDENTIFIER = new TByteArrayConst();
static TByteArrayConst SB_OID_EXT_ISSUERALTERNATIVENAME = new TByteArrayConst();
static TByteArrayConst SB_OID_EXT_CRLNUMBER = new TByteArrayConst();
static TByteArrayConst SB_OID_EXT_DELTACRLINDICATOR = new TByteArrayConst();
static TByteArrayConst SB_OID_EXT_ISSUINGDISTRIBUTIONPOINT = new TByteArrayConst();
static TByteArrayConst SB_OID_EXT_REASONCODE = new TByteArrayConst();
static TByteArrayConst SB_OID_EXT_HOLDINSTRUCTIONCODE = new TByteArrayConst();
static TByteArrayConst SB_OID_EXT_INVALIDITYDATE = new TByteArrayConst();
static TByteArrayConst SB_OID_EXT_CERTIFICATEISSUER = new TByteArrayConst();

/*
OIDs for extension quals
*/
static TByteArrayConst SB_OID_EXT_HIC_NONE = new TByteArrayConst();
static TByteArrayConst SB_OID_EXT_HIC_CALLISSUER = new TByteArrayConst();
static TByteArrayConst SB_OID_EXT_HIC_REJECT = new TByteArrayConst();

static final int getYear(Date ADate) 
{
   return  ADate.getYear() + 1900;
}

static
{
	TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d#", (short) 0))).fpcDeepCopy(SB_OID_EXT_AUTHORITYKEYIDENTIFIER);
	TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d\u0012", (short) 0))).fpcDeepCopy(SB_OID_EXT_ISSUERALTERNATIVENAME);
	TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d\u0014", (short) 0))).fpcDeepCopy(SB_OID_EXT_CRLNUMBER);
	TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d\u001b", (short) 0))).fpcDeepCopy(SB_OID_EXT_DELTACRLINDICATOR);
	TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d\u001c", (short) 0))).fpcDeepCopy(SB_OID_EXT_ISSUINGDISTRIBUTIONPOINT);
	TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d\u0015", (short) 0))).fpcDeepCopy(SB_OID_EXT_REASONCODE);
	TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d\u0017", (short) 0))).fpcDeepCopy(SB_OID_EXT_HOLDINSTRUCTIONCODE);
	TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d\u0018", (short) 0))).fpcDeepCopy(SB_OID_EXT_INVALIDITYDATE);
	TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d\u001d", (short) 0))).fpcDeepCopy(SB_OID_EXT_CERTIFICATEISSUER);
	TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("*\u0086H\u00ce8\u0002\u0001", (short) 0))).fpcDeepCopy(SB_OID_EXT_HIC_NONE);
	TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("*\u0086H\u00ce8\u0002\u0002", (short) 0))).fpcDeepCopy(SB_OID_EXT_HIC_CALLISSUER);
	TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("*\u0086H\u00ce8\u0002\u0003", (short) 0))).fpcDeepCopy(SB_OID_EXT_HIC_REJECT);
}

}
