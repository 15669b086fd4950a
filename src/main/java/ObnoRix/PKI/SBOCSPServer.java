/*
 * Builds DER fragments for OCSP server responses, each from static helpers that assemble byte
 * arrays with SBASN1 writers: a nonce extension, an encoded distinguished name, the outer response
 * message, an algorithm identifier whose parameters depend on the key, and a SHA-1 hash of a
 * certificate's public key. Helpers exchange data only as byte arrays, and publicKeyHash is the
 * only one that calls another helper (sha1Digest). Most helpers size their working arrays with
 * SBUtils.setLength through one-element reference wrappers, then release or reset them after
 * encoding, partly in finally blocks.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBOCSPCommon;
import ObnoRix.Base.SBSHA;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElDSAKeyMaterial;
import ObnoRix.Base.TElPublicKeyMaterial;
import ObnoRix.Base.TElRSAKeyMaterial;
import ObnoRix.Base.TElRelativeDistinguishedName;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TMessageDigest160;

/**
  * Contains common properties and methods for TElOCSPServer.
  */
public final class SBOCSPServer {
  // Nonce writing.
  static final byte[] writeNonce(byte[] v) {
    byte[][] ValArray = new byte[0][];

    byte[] writeNonce_result;
    try {
      byte[][][] ValArray_ref = new byte[][][]{ValArray};
      SBUtils.setLength(ValArray_ref, 2);
      ValArray = ValArray_ref[0];
      // Inner SEQUENCE holds the nonce OID followed by the nonce value wrapped as an OCTET STRING.
      ValArray[0] = SBASN1.writeOID(TByteArrayConst.assign(SBOCSPCommon.SB_OCSP_OID_NONCE));
      ValArray[1] = SBASN1.writeOctetString(v);
      byte[] NonceVal = SBASN1.writeArraySequence(ValArray);
      ValArray_ref = new byte[][][]{ValArray};
      // Shrinking ValArray to one slot reuses it for the outer SEQUENCE, so the result is a
      // SEQUENCE that contains the single nonce SEQUENCE.
      SBUtils.setLength(ValArray_ref, 1);
      ValArray = ValArray_ref[0];
      ValArray[0] = NonceVal;
      writeNonce_result = SBASN1.writeArraySequence(ValArray);
      return writeNonce_result;
    }
    finally {
      ValArray = new byte[0][];
    }
  }
  // Name writing.
  static final byte[] writeName(TElRelativeDistinguishedName n) {
    byte[] writeName_result = new byte[0];

    TElASN1ConstrainedTag t = TElASN1ConstrainedTag.createInstance();
    try {
      n.saveToTag(t);
      int outlen = 0;
      // The first call obtains the required buffer size.
      byte[][] result_ref = new byte[][]{writeName_result};
      int[] outlen_ref = new int[]{outlen};
      // This first pass runs with an empty buffer so that outlen_ref receives the size the tag
      // needs.
      t.saveToBuffer(result_ref, outlen_ref);
      writeName_result = result_ref[0];
      outlen = outlen_ref[0];
      result_ref = new byte[][]{writeName_result};
      SBUtils.setLength(result_ref, outlen);
      writeName_result = result_ref[0];
      result_ref = new byte[][]{writeName_result};
      outlen_ref = new int[]{outlen};
      // The second pass writes into the buffer sized from the first pass, and the final setLength
      // trims it to the length actually written.
      t.saveToBuffer(result_ref, outlen_ref);
      writeName_result = result_ref[0];
      outlen = outlen_ref[0];
      result_ref = new byte[][]{writeName_result};
      SBUtils.setLength(result_ref, outlen);
      writeName_result = result_ref[0];
    }
    finally {
      Object[] t_ref = new Object[]{t};
      // The tag is freed even when saveToTag or saveToBuffer throws.
      SBUtils.freeAndNil(t_ref);
      t = (TElASN1ConstrainedTag) t_ref[0];
    }
    return writeName_result;
  }
  // Response message writing.
  static final byte[] writeResponse(int rs, byte[] b) {
    byte[][] ValArray = new byte[0][];
    byte[] st = new byte[0];
    byte[] rb = new byte[0];

    byte[] writeResponse_result;
    try {
      byte[][][] ValArray_ref = new byte[][][]{ValArray};
      SBUtils.setLength(ValArray_ref, 2);
      ValArray = ValArray_ref[0];
      byte[][] st_ref = new byte[][]{st};
      SBUtils.setLength(st_ref, 3);
      st = st_ref[0];
      st[0] = 10;
      st[1] = 1;
      // st is a tag byte, a length byte of 1 and one content byte holding only the low 8 bits of
      // rs, so rs = 258 is written as 2.
      st[2] = (byte)(rs & 255);
      // Writing responses.
      if ((b != null ? b.length : 0) > 0) {
        ValArray[0] = SBASN1.writeOID(TByteArrayConst.assign(SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE));
        ValArray[1] = SBASN1.writeOctetString(b);
        // The basic-response OID and b as an OCTET STRING form a SEQUENCE, which is then wrapped
        // in an explicit tag.
        rb = SBASN1.writeExplicit(SBASN1.writeArraySequence(ValArray));
        byte[][] ValArray_ref0 = new byte[][]{ValArray[0]};
        byte[][] ValArray_ref1 = new byte[][]{ValArray[1]};
        SBUtils.releaseArrays(ValArray_ref0, ValArray_ref1);
        ValArray[0] = ValArray_ref0[0];
        ValArray[1] = ValArray_ref1[0];
        ValArray_ref = new byte[][][]{ValArray};
        // Resetting ValArray to length 0 before regrowing it drops the OID and octet-string
        // entries, so the outer SEQUENCE holds only st and, optionally, rb.
        SBUtils.setLength(ValArray_ref, 0);
        ValArray = ValArray_ref[0];
      }
      ValArray_ref = new byte[][][]{ValArray};
      SBUtils.setLength(ValArray_ref, 1);
      ValArray = ValArray_ref[0];
      ValArray[0] = st;
      if ((b != null ? b.length : 0) > 0) {
        ValArray_ref = new byte[][][]{ValArray};
        SBUtils.setLength(ValArray_ref, 2);
        ValArray = ValArray_ref[0];
        ValArray[1] = rb;
      }
      writeResponse_result = SBASN1.writeArraySequence(ValArray);
      byte[][] ValArray_ref0 = new byte[][]{ValArray[0]};
      SBUtils.releaseArray(ValArray_ref0);
      ValArray[0] = ValArray_ref0[0];
      if ((ValArray != null ? ValArray.length : 0) == 2) {
        byte[][] ValArray_ref1 = new byte[][]{ValArray[1]};
        SBUtils.releaseArray(ValArray_ref1);
        ValArray[1] = ValArray_ref1[0];
      }
    }
    finally {
      ValArray = new byte[0][];
      byte[][] st_ref = new byte[][]{st};
      byte[][] rb_ref = new byte[][]{rb};
      SBUtils.releaseArrays(st_ref, rb_ref);
      st = st_ref[0];
      rb = rb_ref[0];
    }
    return writeResponse_result;
  }
  // SHA-1 function for creating public key hash in simple case.
  static final byte[] sha1Digest(byte[] d) {
    TMessageDigest160 dg = new TMessageDigest160();
    // hashSHA1 returns its digest value, which is deep-copied into dg and then converted to a
    // 20-byte array.
    SBSHA.hashSHA1(d).fpcDeepCopy(dg);
    return SBUtils.digestToBinary160(dg);
  }
  // Writing hash algorithm (SEQ OF OBJECT IDENTIFIER + OPTIONAL ANY DEFINED BY algorithm OBJECT IDENTIFIER OPT).
  static final byte[] writeHashAlgorithm(byte[] Hash_Oid, TElPublicKeyMaterial KeyMaterial) {
    byte[] writeHashAlgorithm_result;
    byte[][] ValArray = new byte[0][];
    byte[][] dsp = new byte[0][];

    try {
      byte[][][] ValArray_ref = new byte[][][]{ValArray};
      SBUtils.setLength(ValArray_ref, 2);
      ValArray = ValArray_ref[0];
      ValArray[0] = SBASN1.writeOID(Hash_Oid);
      if (!(KeyMaterial instanceof TElDSAKeyMaterial)) {
        if (SBConstants.getSigAlgorithmByOID(Hash_Oid) == 11) {
          // When the hash OID maps to algorithm value 11, PSS parameters are taken from the key;
          // this branch casts KeyMaterial, so it requires an RSA key.
          ValArray[1] = 
            (TElRSAKeyMaterial.writePSSParams(((TElRSAKeyMaterial)KeyMaterial).getClass(), ((TElRSAKeyMaterial)KeyMaterial).getHashAlgorithm(), ((TElRSAKeyMaterial)KeyMaterial).getSaltSize(), ((TElRSAKeyMaterial)KeyMaterial).getMGFAlgorithm(), ((TElRSAKeyMaterial)KeyMaterial).getTrailerField()));
        }
        else
        if (SBConstants.getSigAlgorithmByOID(Hash_Oid) == 12) {
          // For algorithm value 12 the parameters come from the RSA key's OAEP settings.
          ValArray[1] = 
            (TElRSAKeyMaterial.writeOAEPParams(((TElRSAKeyMaterial)KeyMaterial).getClass(), ((TElRSAKeyMaterial)KeyMaterial).getHashAlgorithm(), ((TElRSAKeyMaterial)KeyMaterial).getMGFAlgorithm(), ((TElRSAKeyMaterial)KeyMaterial).getStrLabel()));
        }
        else
        {
          // Every other non-DSA case writes an explicit ASN.1 NULL as the parameters.
          ValArray[1] = SBASN1.writeNULL();
        }
      }
      else
      {
        byte[][][] dsp_ref = new byte[][][]{dsp};
        SBUtils.setLength(dsp_ref, 3);
        dsp = dsp_ref[0];
        dsp[0] = SBASN1.writeInteger(((TElDSAKeyMaterial)KeyMaterial).getP(), (byte)2);
        dsp[1] = SBASN1.writeInteger(((TElDSAKeyMaterial)KeyMaterial).getQ(), (byte)2);
        dsp[2] = SBASN1.writeInteger(((TElDSAKeyMaterial)KeyMaterial).getG(), (byte)2);
        // DSA keys get parameters formed as a SEQUENCE of the P, Q and G integers.
        ValArray[1] = SBASN1.writeArraySequence(dsp);
      }
      writeHashAlgorithm_result = SBASN1.writeArraySequence(ValArray);
      byte[][] ValArray0_ref = new byte[][]{ValArray[0]};
      byte[][] ValArray1_ref = new byte[][]{ValArray[1]};
      SBUtils.releaseArrays(ValArray0_ref, ValArray1_ref);
      ValArray[0] = ValArray0_ref[0];
      ValArray[1] = ValArray1_ref[0];
      // dsp only has three entries when the DSA branch ran, so the check skips releasing it
      // otherwise.
      if ((dsp != null ? dsp.length : 0) == 3) {
        byte[][] dsp0_ref = new byte[][]{dsp[0]};
        byte[][] dsp1_ref = new byte[][]{dsp[1]};
        byte[][] dsp2_ref = new byte[][]{dsp[2]};
        SBUtils.releaseArrays(dsp0_ref, dsp1_ref, dsp2_ref);
        dsp[0] = dsp0_ref[0];
        dsp[1] = dsp1_ref[0];
        dsp[2] = dsp2_ref[0];
      }
    }
    finally {
      ValArray = new byte[0][];
      dsp = new byte[0][];
    }
    return writeHashAlgorithm_result;
  }
  // Hashing public key of the certificate using SHA1 as CertID contains.
  static final byte[] publicKeyHash(TElX509Certificate cert) {
    byte[] ikey = new byte[0];
    byte[][] blob_ref = new byte[][]{ikey};
    // The raw public key blob is hashed directly, and the blob buffer is released once the digest
    // exists.
    cert.getPublicKeyBlob(blob_ref);
    ikey = blob_ref[0];
    byte[] publicKeyHash_result = sha1Digest(ikey);
    byte[][] ikey_ref = new byte[][]{ikey};
    SBUtils.releaseArray(ikey_ref);
    ikey = ikey_ref[0];
    return publicKeyHash_result;
  }
  public static int osoIncludeVersion = 1;
}
