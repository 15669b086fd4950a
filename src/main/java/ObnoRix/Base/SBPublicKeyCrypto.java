/*
 * Provides the error messages and signature/encryption scheme identifiers used by the public-key
 * crypto code, plus helpers that move key values between XML, Base64 text and bytes.
 * parseXmlString is the entry point for reading: it strips comments with removeXmlComments,
 * unwraps the root element with parseXmlElement, then walks the child elements and decodes each
 * one whose local name is requested, through convertFromBase64String. convertToBase64String goes
 * the other way for a single byte buffer. The XML scanner uses 1-based positions, passed in and
 * out through one-element arrays, and reports any structural mismatch as EElPublicKeyCryptoError
 * with SInvalidXML. Both Base64 helpers call the encoder twice: first to learn the output size,
 * then to fill a buffer of that size.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBPublicKeyCrypto {
    static final String SAsyncOperationFailed = "Async operation failed";
    static final String SAsyncOperationPending = "Async operation pending";
    static final String SBadKeyMaterial = "Bad key material";
    static final String SBufferTooSmall = "Output buffer is too small";
    static final String SFailedBase64Decode = "Decode from Base64 failed.";
    static final String SFailedBase64Encode = "Encode to Base64 failed.";
    static final String SIncorrectFunctionCall = "Incorrect function call";
    static final String SInputTooLong = "Input is too long";
    static final String SInternalError = "Internal error";
    static final String SInvalidAlgorithmIdentifier = "Invalid algorithm identifier";
    static final String SInvalidBase64Encoding = "Invalid Base64 encoding";
    static final String SInvalidKeyMaterialType = "Invalid key material type";
    static final String SInvalidKeyParameters = "Invalid key parameters";
    static final String SInvalidPEM = "Invalid PEM data";
    static final String SInvalidPassphrase = "Invalid passphrase";
    static final String SInvalidPublicKey = "Invalid public key";
    static final String SInvalidSecretKey = "Invalid secret key";
    static final String SInvalidXML = "Invalid XML string";
    static final String SNoAsyncOperationPending = "No async operation pending";
    static final String SNotASigningAlgorithm = "Algorithm does not support signing";
    static final String SOnlyDetachedSigningSupported = "Only detached signatures are supported";
    static final String SPEMWriteError = "PEM write error";
    static final String SPublicKeyNotFound = "Public key not found";
    static final String SSecretKeyNotFound = "Secret key not found";
    /**
     * Format templates: the caller supplies the algorithm name (%s) or numeric identifier (%d).
     */
    static final String SUnsupportedAlgorithm = "Unsupported algorithm: %s";
    static final String SUnsupportedAlgorithmInt = "Unsupported algorithm: %d";
    static final String SUnsupportedKeyMaterial = "Unsupported key material";
    static final String SUnsupportedOperation = "Unsupported operation";
    /**
     * Scheme identifiers start empty and receive the bytes of their names in the static
     * initializer below.
     */
    static TByteArrayConst SB_ALGSCHEME_PKCS1 = new TByteArrayConst();
    static TByteArrayConst SB_ALGSCHEME_OAEP = new TByteArrayConst();
    static TByteArrayConst SB_ALGSCHEME_PSS = new TByteArrayConst();
    /**
     * Buffer size in bytes: 65536 = 64 KiB.
     */
    static int SB_PKC_BUFFER_SIZE = 65536;

    static {
        // Copies the converted bytes into the field object that already exists, so the field keeps
        // the same instance.
        TByteArrayConst.assign(SBUtils.bytesOfString("pkcs#1")).fpcDeepCopy(SB_ALGSCHEME_PKCS1);
        TByteArrayConst.assign(SBUtils.bytesOfString("oaep")).fpcDeepCopy(SB_ALGSCHEME_OAEP);
        TByteArrayConst.assign(SBUtils.bytesOfString("pss")).fpcDeepCopy(SB_ALGSCHEME_PSS);
    }

/**
 * Repeatedly cuts out the first "<!--" … "-->" span until no opener remains. For example,
 * "a<!--x-->b" has p=2 and q=7, so it keeps substring(1,1)="a" plus substring(10)="b", giving
 * "ab". Because "-->" is searched from the start of the string, a stray "-->" before the opener,
 * or a missing one, raises SInvalidXML.
 */
public static final String removeXmlComments(XmlParseVars parentVars, String Str) throws EElPublicKeyCryptoError {
    String result = null;
    String t = null;
    int p = 0;
    int q = 0;
    t = Str;
    p = SBStrUtils.stringIndexOf(t, "<!--");
    while (p >= 1) {
        q = SBStrUtils.stringIndexOf(t, "-->");
        if ((q < 1) || (q < p)) {
            throw new EElPublicKeyCryptoError(SInvalidXML);
        }
        // cut the comment out, positions are 1-based
        t = SBStrUtils.stringSubstring(t, 1, p - 1) + SBStrUtils.stringSubstring(t, q + 3);
        p = SBStrUtils.stringIndexOf(t, "<!--");
    }
    result = t;
    return result;
}

/**
 * Reads one element starting at the 1-based position CurPos. It returns the element's raw inner
 * text, sets LocalName to the name without its namespace prefix, and advances CurPos past the
 * element. For example, with Str="<a>xy</a>" and CurPos=1, it finds s="a", p=3 at '>', and the
 * closing tag at q=6. It returns "xy" and sets CurPos=6+1+3=10.
 */
public static final String parseXmlElement(XmlParseVars parentVars, String Str, String[] LocalName, int[] CurPos) throws EElPublicKeyCryptoError {
    String result = null;
    int q = 0;
    int p = 0;
    p = CurPos[0];
    // Skips to the next '<'. If none is found before the last character, the caller gets an empty
    // name and an empty value, which parseXmlString uses as its end-of-input signal.
    while (((Str == null ? 0 : Str.length()) > p) && (Str.charAt(p - 1) != '<')) {
        p++;
    }
    if ((Str == null ? 0 : Str.length()) <= p) {
        CurPos[0] = p;
        LocalName[0] = "";
        result = "";
        return result;
    }
    p++;
    CurPos[0] = p;
    q = -1;
    // The name ends at whitespace or a control character, at '>', or at '/'. q records the
    // position of the single allowed ':' prefix separator, and a second colon is rejected.
    while (((Str == null ? 0 : Str.length()) > p) && (Str.charAt(p - 1) > ' ') && (Str.charAt(p - 1) != '>') && (Str.charAt(p - 1) != '/')) {
        p++;
        if (Str.charAt(p - 1) == ':') {
            if (q >= 0) {
                throw new EElPublicKeyCryptoError(SInvalidXML);
            } else {
                q = p;
            }
        }
    }
    // An empty name, such as "< a>" or "<>", is invalid.
    if (CurPos[0] == p) {
        throw new EElPublicKeyCryptoError(SInvalidXML);
    }
    String s = SBStrUtils.stringSubstring(Str, CurPos[0], p - CurPos[0]);
    // the local name is the part after a namespace prefix, if any
    if (q < 0) {
        LocalName[0] = s;
    } else {
        LocalName[0] = SBStrUtils.stringSubstring(Str, q + 1, p - q - 1);
    }
    // Skips any attributes up to the end of the start tag or a '/' that marks a self-closing tag.
    while (((Str == null ? 0 : Str.length()) > p) && (Str.charAt(p - 1) != '>') && (Str.charAt(p - 1) != '/')) {
        p++;
    }
    if ((Str == null ? 0 : Str.length()) <= p) {
        throw new EElPublicKeyCryptoError(SInvalidXML);
    }
    if (Str.charAt(p - 1) != '/') {
        String[] pattern_0 = new String[1];
        system.fpc_initialize_array_unicodestring(pattern_0, 0);
        pattern_0[0] = "";
        String[] pattern_1 = new String[3];
        system.fpc_initialize_array_unicodestring(pattern_1, 0);
        pattern_1[0] = "</";
        pattern_1[1] = s;
        pattern_1[2] = ">";
        // Builds "</" + s + ">" into pattern_0[0], using the full qualified name so that the
        // prefix must match.
        system.fpc_unicodestr_concat_multi(pattern_0, pattern_1);
        // The search runs from the start of the whole string, so it finds the first closing tag
        // with this name. A missing tag (q < 1) or a tag before the current position fails the
        // check below.
        q = SBStrUtils.stringIndexOf(Str, pattern_0[0]);
        if ((p) > q) {
            throw new EElPublicKeyCryptoError(SInvalidXML);
        }
        // The content lies between the '>' at p and the closing tag at q. CurPos then jumps past
        // "</", the name and ">", which accounts for the +3.
        result = SBStrUtils.stringSubstring(Str, p + 1, q - p - 1);
        CurPos[0] = q + (s == null ? 0 : s.length()) + 3;
        return result;
    } else {
        // self-closing element
        p++;
        // After the '/', the next character must be '>'. The element yields an empty value, and
        // CurPos lands just after it.
        if (((Str == null ? 0 : Str.length()) <= p) || (Str.charAt(p - 1) != '>')) {
            throw new EElPublicKeyCryptoError(SInvalidXML);
        }
        result = "";
        CurPos[0] = p + 1;
        return result;
    }
}

/**
 * Encodes Buf as Base64 text after dropping leading zero bytes. For example, {0,0,1,2} is encoded
 * as {1,2}. An empty, null or all-zero buffer gives "".
 */
static final String convertToBase64String(byte[] Buf) throws EElPublicKeyCryptoError {
    String result = null;
    byte[] InBuf = new byte[0];
    byte[] OutBuf = new byte[0];
    int OutSize = 0;
    boolean bRes = false;
    int n = (Buf != null ? Buf.length : 0);
    int i = 0;
    // skip leading zero bytes
    while ((i < n) && ((Buf[i] & 255) == 0)) {
        i++;
    }
    if (i <= 0) {
        InBuf = SBUtils.cloneArray(Buf);
    } else {
        n -= i;
        byte[][] dst_7 = new byte[1][];
        system.fpc_initialize_array_dynarr(dst_7, 0);
        dst_7[0] = InBuf;
        SBUtils.setLength(dst_7, n);
        InBuf = dst_7[0];
        if (n > 0) {
            SBUtils.sbMove(Buf, i, InBuf, 0, n);
        }
    }
    if ((InBuf != null ? InBuf.length : 0) != 0) {
        // first call only obtains the required output size
        int[] dst_4 = new int[1];
        dst_4[0] = OutSize;
        byte[][] dst_5 = new byte[1][];
        system.fpc_initialize_array_dynarr(dst_5, 0);
        dst_5[0] = OutBuf;
        SBEncoding.base64Encode(InBuf, dst_5, dst_4, false);
        OutBuf = dst_5[0];
        OutSize = dst_4[0];
        byte[][] dst = new byte[1][];
        system.fpc_initialize_array_dynarr(dst, 0);
        dst[0] = OutBuf;
        SBUtils.setLength(dst, OutSize);
        OutBuf = dst[0];
        int[] dst_0 = new int[1];
        dst_0[0] = OutSize;
        byte[][] dst_1 = new byte[1][];
        system.fpc_initialize_array_dynarr(dst_1, 0);
        dst_1[0] = OutBuf;
        // The second call fills the buffer sized by the first call. A false result raises
        // SFailedBase64Encode.
        bRes = SBEncoding.base64Encode(InBuf, dst_1, dst_0, false);
        OutBuf = dst_1[0];
        OutSize = dst_0[0];
        if (!bRes) {
            throw new EElPublicKeyCryptoError(SFailedBase64Encode);
        }
        byte[][] dst_8 = new byte[1][];
        system.fpc_initialize_array_dynarr(dst_8, 0);
        dst_8[0] = OutBuf;
        // Trims the buffer to the size actually written before turning the bytes into a string.
        SBUtils.setLength(dst_8, OutSize);
        OutBuf = dst_8[0];
        result = SBUtils.stringOfBytes(OutBuf);
        byte[][] dst_9 = new byte[1][];
        system.fpc_initialize_array_dynarr(dst_9, 0);
        dst_9[0] = InBuf;
        byte[][] dst_10 = new byte[1][];
        system.fpc_initialize_array_dynarr(dst_10, 0);
        dst_10[0] = OutBuf;
        SBUtils.releaseArrays(dst_9, dst_10);
        InBuf = dst_9[0];
        OutBuf = dst_10[0];
    } else {
        result = "";
    }
    return result;
}

/**
 * Decodes Base64 text into bytes. Null or empty input gives an empty array without calling the
 * decoder.
 */
static final byte[] convertFromBase64String(String S) throws EElPublicKeyCryptoError {
    byte[] result = new byte[0];
    byte[] InBuf = new byte[0];
    int p = 0;
    int OutSize = 0;
    int decodeRes = 0;
    if ((S == null ? 0 : S.length()) != 0) {
        byte[][] dst_7 = new byte[1][];
        system.fpc_initialize_array_dynarr(dst_7, 0);
        dst_7[0] = InBuf;
        SBUtils.setLength(dst_7, (S == null ? 0 : S.length()));
        InBuf = dst_7[0];
        p = 0;
        // drop whitespace and control characters
        for (int iter_0 = 1, stop_0 = (S == null ? 0 : S.length()); iter_0 <= stop_0; iter_0++) {
            // Keeps only characters whose low byte is above 32, so spaces, line breaks and tabs
            // are removed. For example, "QU\r\nJD" becomes "QUJD" with p=4.
            if ((S.charAt(iter_0 - 1) & 255) > 32) {
                InBuf[p] = ((byte) (S.charAt(iter_0 - 1) & 255));
                p++;
            }
        }
        byte[][] dst_14 = new byte[1][];
        system.fpc_initialize_array_dynarr(dst_14, 0);
        dst_14[0] = InBuf;
        SBUtils.setLength(dst_14, p);
        InBuf = dst_14[0];
    } else {
        byte[][] dst_9 = new byte[1][];
        system.fpc_initialize_array_dynarr(dst_9, 0);
        dst_9[0] = result;
        SBUtils.setLength(dst_9, 0);
        result = dst_9[0];
        return result;
    }
    // first call only obtains the required output size
    OutSize = 0;
    byte[][] dst_8 = new byte[1][];
    system.fpc_initialize_array_dynarr(dst_8, 0);
    dst_8[0] = result;
    int[] dst = new int[1];
    dst[0] = OutSize;
    // This sizing call decodes into an empty buffer only to learn OutSize, and its return code is
    // ignored.
    SBEncoding.base64Decode(InBuf, dst_8, dst);
    result = dst_8[0];
    OutSize = dst[0];
    byte[][] dst_0 = new byte[1][];
    system.fpc_initialize_array_dynarr(dst_0, 0);
    dst_0[0] = result;
    SBUtils.setLength(dst_0, OutSize);
    result = dst_0[0];
    byte[][] dst_1 = new byte[1][];
    system.fpc_initialize_array_dynarr(dst_1, 0);
    dst_1[0] = result;
    int[] dst_2 = new int[1];
    dst_2[0] = OutSize;
    // The real decode must return 0. Any other code raises SFailedBase64Decode.
    decodeRes = SBEncoding.base64Decode(InBuf, dst_1, dst_2);
    result = dst_1[0];
    OutSize = dst_2[0];
    if (decodeRes != 0) {
        throw new EElPublicKeyCryptoError(SFailedBase64Decode);
    }
    byte[][] dst_3 = new byte[1][];
    system.fpc_initialize_array_dynarr(dst_3, 0);
    dst_3[0] = result;
    // Shrinks the result to the byte count the decoder reported.
    SBUtils.setLength(dst_3, OutSize);
    result = dst_3[0];
    byte[][] dst_4 = new byte[1][];
    system.fpc_initialize_array_dynarr(dst_4, 0);
    dst_4[0] = InBuf;
    SBUtils.releaseArray(dst_4);
    InBuf = dst_4[0];
    return result;
}

/**
 * Returns one slot per entry of ParamNames, in the same order, holding the decoded bytes of the
 * child element with that local name. For example,
 * "<RSAKeyValue><Modulus>AQ==</Modulus></RSAKeyValue>" with ParamNames {"Modulus","Exponent"}
 * fills slot 0 only. Slots for names that never appear are not assigned here, and children that
 * are not requested are skipped.
 */
static final byte[][] parseXmlString(String Str, String KeyValueName, String[] ParamNames) throws EElPublicKeyCryptoError {
    XmlParseVars xmlParseVCtx = new XmlParseVars();
    byte[][] result = new byte[][] {};
    system.fpc_initialize_array_dynarr(result, 0);
    String Value = null;
    String localName = "";
    String xmlData = null;
    int p = 0;
    xmlData = removeXmlComments(xmlParseVCtx, Str);
    p = 1;
    String[] dst_5 = new String[1];
    system.fpc_initialize_array_unicodestring(dst_5, 0);
    dst_5[0] = localName;
    int[] dst_6 = new int[1];
    dst_6[0] = p;
    // unwrap the root element
    xmlData = parseXmlElement(xmlParseVCtx, xmlData, dst_5, dst_6);
    localName = dst_5[0];
    p = dst_6[0];
    // compare_equal returns 0 on equality. Only the local name is compared, so a namespace prefix
    // on the root is accepted.
    if (system.fpc_unicodestr_compare_equal(localName, KeyValueName) != 0) {
        throw new EElPublicKeyCryptoError(SInvalidXML);
    }
    byte[][][] dst_7 = new byte[1][][];
    system.fpc_initialize_array_dynarr(dst_7, 0);
    dst_7[0] = result;
    SBUtils.setLength(dst_7, (ParamNames != null ? ParamNames.length : 0));
    result = dst_7[0];
    p = 1;
    // Each pass consumes one child element. When no '<' remains, parseXmlElement moves p to the
    // end and the loop stops.
    while ((xmlData == null ? 0 : xmlData.length()) > p) {
        String[] dst_2 = new String[1];
        system.fpc_initialize_array_unicodestring(dst_2, 0);
        dst_2[0] = localName;
        int[] dst_3 = new int[1];
        dst_3[0] = p;
        Value = parseXmlElement(xmlParseVCtx, xmlData, dst_2, dst_3);
        localName = dst_2[0];
        p = dst_3[0];
        for (int iter_0 = 0, stop_0 = (ParamNames != null ? ParamNames.length : 0); iter_0 < stop_0; iter_0++) {
            // The first matching ParamNames entry wins because of the break. If the same child
            // appears twice, the later value overwrites the earlier one.
            if (system.fpc_unicodestr_compare_equal(localName, ParamNames[iter_0]) == 0) {
                result[iter_0] = convertFromBase64String(Value);
                break;
            }
        }
    }
    return result;
}


    private static final void finalizeImplicit() {
    }

}
