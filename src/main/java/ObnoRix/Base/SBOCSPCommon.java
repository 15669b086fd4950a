package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

public final class SBOCSPCommon {
    static final String SB_OCSP_OID_BASIC_RESPONSE_STR = "+\u0006\u0001\u0005\u0005\u00070\u0001\u0001";
    public static TByteArrayConst SB_OCSP_OID_BASIC_RESPONSE = new TByteArrayConst();
    static final String SB_OCSP_OID_NONCE_STR = "+\u0006\u0001\u0005\u0005\u00070\u0001\u0002";
    public static TByteArrayConst SB_OCSP_OID_NONCE = new TByteArrayConst();
    static final String SB_OCSP_OID_OCSP_RESPONSE_STR = "+\u0006\u0001\u0005\u0005\u00070\u0001\u0004";
    public static TByteArrayConst SB_OCSP_OID_OCSP_RESPONSE = new TByteArrayConst();
    static final String SB_OID_OCSP_RESPONSE_STR = "+\u0006\u0001\u0005\u0005\u0007\u0010\u0002";
    public static TByteArrayConst SB_OID_OCSP_RESPONSE = new TByteArrayConst();
    public static final int ERROR_FACILITY_OCSP = 0x13000;
    public static final short ERROR_OCSP_PROTOCOL_ERROR_FLAG = (short) 0x0800;
    public static final int SB_OCSP_ERROR_NO_CERTIFICATES = ERROR_FACILITY_OCSP + ERROR_OCSP_PROTOCOL_ERROR_FLAG + 1;
    public static final int SB_OCSP_ERROR_NO_ISSUER_CERTIFICATES = ERROR_FACILITY_OCSP + ERROR_OCSP_PROTOCOL_ERROR_FLAG + 2;
    public static final int SB_OCSP_ERROR_WRONG_DATA = ERROR_FACILITY_OCSP + ERROR_OCSP_PROTOCOL_ERROR_FLAG + 3;
    public static final int SB_OCSP_ERROR_NO_EVENT_HANDLER = ERROR_FACILITY_OCSP + ERROR_OCSP_PROTOCOL_ERROR_FLAG + 4;
    public static final int SB_OCSP_ERROR_NO_PARAMETERS = ERROR_FACILITY_OCSP + ERROR_OCSP_PROTOCOL_ERROR_FLAG + 5;
    public static final int SB_OCSP_ERROR_NO_REPLY = ERROR_FACILITY_OCSP + ERROR_OCSP_PROTOCOL_ERROR_FLAG + 6;
    public static final int SB_OCSP_ERROR_UNSUPPORTED_ALGORITHM = ERROR_FACILITY_OCSP + ERROR_OCSP_PROTOCOL_ERROR_FLAG + 8;
    public static final int SB_OCSP_ERROR_WRONG_SIGNATURE = ERROR_FACILITY_OCSP + ERROR_OCSP_PROTOCOL_ERROR_FLAG + 7;
    public static final int SB_OCSP_ERROR_INVALID_RESPONSE = ERROR_FACILITY_OCSP + ERROR_OCSP_PROTOCOL_ERROR_FLAG + 9;
    public static final short ritName = (short) 0;
    public static final short ritKeyHash = (short) 1;
    public static final short oseSuccessful = (short) 0;
    public static final short oseMalformedRequest = (short) 1;
    public static final short oseInternalError = (short) 2;
    public static final short oseTryLater = (short) 3;
    public static final short oseUnused1 = (short) 4;
    public static final short oseSigRequired = (short) 5;
    public static final short oseUnauthorized = (short) 6;
    public static final short csGood = (short) 0;
    public static final short csRevoked = (short) 1;
    public static final short csUnknown = (short) 2;

    static {
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.
                CreateFromLiteralStringBytes(SB_OCSP_OID_BASIC_RESPONSE_STR, (short) 0))).fpcDeepCopy(
                SB_OCSP_OID_BASIC_RESPONSE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.
                CreateFromLiteralStringBytes(SB_OCSP_OID_NONCE_STR, (short) 0))).fpcDeepCopy(SB_OCSP_OID_NONCE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.
                CreateFromLiteralStringBytes(SB_OCSP_OID_OCSP_RESPONSE_STR, (short) 0))).
                fpcDeepCopy(SB_OCSP_OID_OCSP_RESPONSE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.
                CreateFromLiteralStringBytes(SB_OID_OCSP_RESPONSE_STR, (short) 0))).fpcDeepCopy(
                SB_OID_OCSP_RESPONSE);
    }

    public static final int reasonFlagToEnum(int Value) {
        int result;
        result = 0;
        if (Value >= 1) {
            int remainder = Value - 1;
            if (Value == 1) {
                return 0;
            }
            if (remainder == 1) {
                return 1;
            }
            remainder--;
            if (remainder == 2) {
                return 2;
            }
            remainder -= 2;
            if (remainder == 4) {
                return 3;
            }
            remainder -= 4;
            if (remainder == 8) {
                return 4;
            }
            remainder -= 8;
            if (remainder == 16) {
                return 5;
            }
            remainder -= 16;
            if (remainder == 32) {
                return 6;
            }
            remainder -= 32;
            if (remainder == 64) {
                return 0;
            }
            remainder -= 64;
            if (remainder == 128) {
                return 8;
            }
            remainder -= 128;
            if (remainder == 256) {
                return 9;
            }
            remainder -= 256;
            if (remainder == 512) {
                return 10;
            }
        }
        return result;
    }

    public static final int enumToReasonFlag(int Value) {
        if (Value >= 1) {
            int remainder = Value - 1;
            if (Value == 1) {
                return 2;
            }
            if (remainder == 1) {
                return 4;
            }
            remainder--;
            if (remainder == 1) {
                return 8;
            }
            --remainder;
            if (remainder == 1) {
                return 16;
            }
            --remainder;
            if (remainder == 1) {
                return 32;
            }
            --remainder;
            if (remainder == 1) {
                return 64;
            }
            --remainder;
            if (remainder == 2) {
                return 256;
            }
            remainder -= 2;
            if (remainder == 1) {
                return 512;
            }
            --remainder;
            if (remainder == 1) {
                return 1024;
            }
        }
        return 1;
    }

    /**
     * Reads integer data in transformed ASN.1 (without tag and length data, possibly prepended with zero byte)
     * into canonical available for crypto providers
     */
    public static final byte[] readAsnInteger(byte[] IntBuf) {
        byte[] result;
        result = new byte[0];
        if ((IntBuf != null ? IntBuf.length : 0) <= 0 || (IntBuf[0] & 255 & 0xff) != 0) {
            result = SBUtils.cloneArray(IntBuf);
        } else {
            byte[][] resultRef = new byte[1][];
            system.fpc_initialize_array_dynarr(resultRef, 0);
            resultRef[0] = result;
            int length;
            length = IntBuf != null ? IntBuf.length : 0;
            SBUtils.setLength(resultRef, length - 1);
            result = resultRef[0];
            if ((IntBuf != null ? IntBuf.length : 0) > 1) {
                SBUtils.sbMove(IntBuf, 1, result, 0, result != null ? result.length : 0);
            }
        }
        return result;
    }

    private static final void finalizeUnit() {
    }
}
