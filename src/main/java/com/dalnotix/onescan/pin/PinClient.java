/*
 * Keeps the seed, primes and PIN as mutable state. generate must run after they are set and before
 * getKeyMaterial or getKey, because those read the modulus and exponents it computes and throw
 * NullPointerException otherwise. The key pair exists only in memory; callers persist the seed, P
 * and Q through the getters and setters. Subclasses supply the transport through performRequest.
 * getKey builds the signed request, sends it and decodes the reply with the same private exponent
 * that made the signature.
 */
package com.dalnotix.onescan.pin;

import ObnoRix.Base.TElRSAKeyMaterial;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.RSAPrivateCrtKeySpec;

/**
 * PIN-protected key release. The RSA key pair is rebuilt from the stored random seed and prime
 * factors P and Q together with the PIN: the public exponent is derived from the seed and the
 * PIN, so only the right PIN gives the key pair whose public key the server holds. getKey signs a
 * fresh nonce with that key (AuthenticateEx) and the server answers with the key, encrypted to the
 * same key pair (AuthenticateExResponse), or with an ErrorPacket.
 */
public abstract class PinClient {
    private static final byte[] SHA256_DIGEST_INFO = {
            0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20};
    private static final BigInteger TWO = BigInteger.valueOf(2);

    private final SecureRandom random = new SecureRandom();
    private String pin = "";
    private byte[] randomSeed;
    private byte[] p;
    private byte[] q;
    private BigInteger modulus;
    private BigInteger publicExponent;
    private BigInteger privateExponent;

    public abstract byte[] performRequest(byte[] buf) throws Exception;

    public void setPin(String pin) {
        this.pin = pin;
    }

    public byte[] getRandomSeed() {
        return Utils.copy(randomSeed);
    }

    public void setRandomSeed(byte[] value) {
        randomSeed = Utils.copy(value);
    }

    public byte[] getP() {
        return Utils.copy(p);
    }

    public void setP(byte[] value) {
        p = Utils.copy(value);
    }

    public byte[] getQ() {
        return Utils.copy(q);
    }

    public void setQ(byte[] value) {
        q = Utils.copy(value);
    }

    /**
     * Builds the key pair. A new seed and new primes of bits/2 each are made when forceNew is set
     * or any of them is missing; otherwise the stored ones are used.
     */
    public void generate(int bits, boolean forceNew) throws Exception {
        // If any one of the three stored values is missing, all three are regenerated and the
        // others are discarded.
        if (forceNew || randomSeed == null || p == null || q == null) {
            randomSeed = new byte[32];
            random.nextBytes(randomSeed);
            // Each prime has exactly bits/2 bits, so bits 2048 gives a modulus of 2047 or 2048
            // bits.
            BigInteger primeP = BigInteger.probablePrime(bits / 2, random);
            BigInteger primeQ;
            do {
                primeQ = BigInteger.probablePrime(bits / 2, random);
            } while (primeQ.equals(primeP));
            // toByteArray may add a leading sign byte, but the reads below use new BigInteger(1,
            // ...), which treats the bytes as unsigned either way.
            p = primeP.toByteArray();
            q = primeQ.toByteArray();
        }
        BigInteger primeP = new BigInteger(1, p);
        BigInteger primeQ = new BigInteger(1, q);
        BigInteger phi = primeP.subtract(BigInteger.ONE).multiply(primeQ.subtract(BigInteger.ONE));
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        sha256.update(randomSeed);
        // setBit(0) makes e odd, which it must be because phi is even. Stepping by two keeps it
        // odd while looking for the first value coprime to phi, e.g. a digest value of 12 becomes
        // 13, then 15, 17 and so on until gcd(e, phi) is 1.
        BigInteger e = new BigInteger(1, sha256.digest(pin.getBytes(Charset.forName("UTF-8")))).setBit(0);
        while (!e.gcd(phi).equals(BigInteger.ONE)) {
            e = e.add(TWO);
        }
        modulus = primeP.multiply(primeQ);
        publicExponent = e;
        // The loop above guarantees gcd(e, phi) = 1, so the inverse always exists.
        privateExponent = e.modInverse(phi);
    }

    /**
     * The public key, or with includeSecret the whole key pair, as ObnoRix key material.
     */
    public TElRSAKeyMaterial getKeyMaterial(boolean includeSecret) throws Exception {
        TElRSAKeyMaterial keyMaterial = new TElRSAKeyMaterial();
        if (includeSecret) {
            BigInteger primeP = new BigInteger(1, p);
            BigInteger primeQ = new BigInteger(1, q);
            // The CRT values are derived here from d, p and q, so only the seed, P, Q and PIN need
            // to be stored to rebuild the full private key.
            byte[] secret = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent,
                    primeP, primeQ, privateExponent.mod(primeP.subtract(BigInteger.ONE)), privateExponent.mod(primeQ.subtract(BigInteger.ONE)),
                    primeQ.modInverse(primeP))).getEncoded();
            keyMaterial.loadSecret(secret, 0, secret.length);
        } else {
            // toByteArray is two's complement, so a leading zero byte appears when the top bit of
            // the value is set.
            byte[] m = modulus.toByteArray();
            byte[] e = publicExponent.toByteArray();
            keyMaterial.loadPublic(m, 0, m.length, e, 0, e.length);
        }
        return keyMaterial;
    }

    /**
     * Runs the AuthenticateEx exchange and returns the released key, or null when performRequest
     * gives no answer. An ErrorPacket is thrown as an exception carrying its message.
     */
    public byte[] getKey() throws Exception {
        byte[] nonce = new byte[32];
        // A new nonce on every call means each request carries a freshly signed value.
        random.nextBytes(nonce);

        ByteArrayOutputStream publicKey = new ByteArrayOutputStream();
        getKeyMaterial(false).savePublic(publicKey);

        Packets.AuthenticateExPacket request = new Packets.AuthenticateExPacket();
        request.setHandle(0);
        request.setPublicKey(publicKey.toByteArray());
        request.setNonce(nonce);
        request.setSignedHash(sign(nonce));

        byte[] response = performRequest(request.serialize());
        // Only null means no answer; an empty array falls through to the final exception.
        if (response == null) {
            return null;
        }

        // The first byte is the command code that decides how the rest of the reply is parsed.
        if (response.length > 0 && response[0] == Packets.Packet.CMD_AUTHENTICATE_EX_RESPONSE) {
            Packets.AuthenticateExResponsePacket packet = new Packets.AuthenticateExResponsePacket();
            packet.deserialize(response);
            // decrypt throws "Wrong key" when the padding does not check out.
            return decrypt(packet.getKey());
        }
        if (response.length > 0 && response[0] == Packets.Packet.CMD_ERROR) {
            Packets.ErrorPacket packet = new Packets.ErrorPacket();
            packet.deserialize(response);
            throw new Exception(packet.getMessage());
        }
        throw new Exception("Wrong incoming packet content");
    }

    // PKCS#1 v1.5 signature of SHA-256(data)
    private byte[] sign(byte[] data) throws Exception {
        // k is the modulus length in whole bytes, e.g. a 2047-bit modulus gives (2047 + 7) / 8 =
        // 256.
        int k = (modulus.bitLength() + 7) / 8;
        byte[] t = Utils.concat(new byte[][]{SHA256_DIGEST_INFO, MessageDigest.getInstance("SHA-256").digest(data)});
        byte[] em = new byte[k];
        em[1] = 0x01;
        // em[0] stays zero from array initialisation. With k 256 and t 51 bytes (a 32-byte digest
        // after the prefix), FF fills indices 2 to 203, index 204 stays as the zero separator, and
        // t fills 205 to 255.
        for (int i = 2; i < k - t.length - 1; i++) {
            em[i] = (byte) 0xFF;
        }
        System.arraycopy(t, 0, em, k - t.length, t.length);
        // Padding to k bytes keeps the leading zeros that toByteArray would drop, so the signature
        // is always k bytes long.
        return toFixedLength(new BigInteger(1, em).modPow(privateExponent, modulus), k);
    }

    // PKCS#1 v1.5 decryption
    private byte[] decrypt(byte[] data) throws Exception {
        int k = (modulus.bitLength() + 7) / 8;
        byte[] em = toFixedLength(new BigInteger(1, data).modPow(privateExponent, modulus), k);
        int separator = 2;
        // Scans from index 2 for the zero byte that ends the random padding.
        while (separator < k && em[separator] != 0) {
            separator++;
        }
        // Rejects a block that does not start 00 02, has fewer than eight padding bytes (separator
        // below index 10), or has no separator at all.
        if (em[0] != 0 || em[1] != 2 || separator < 10 || separator == k) {
            throw new Exception("Wrong key");
        }
        // The key is everything after the separator, e.g. k 256 with the separator at 223 gives
        // 256 - 223 - 1 = 32 bytes.
        byte[] key = new byte[k - separator - 1];
        System.arraycopy(em, separator + 1, key, 0, key.length);
        return key;
    }

    private static byte[] toFixedLength(BigInteger value, int length) {
        byte[] bytes = value.toByteArray();
        byte[] res = new byte[length];
        // toByteArray can be one byte longer (a sign byte) or shorter (no leading zeros) than
        // length. Copying the last n bytes right-aligned handles both, e.g. 257 bytes for length
        // 256 drops the leading zero.
        int n = Math.min(bytes.length, length);
        System.arraycopy(bytes, bytes.length - n, res, length - n, n);
        return res;
    }
}
