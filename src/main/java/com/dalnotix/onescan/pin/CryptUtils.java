/*
 * Encrypts and decrypts byte arrays and memory streams with a symmetric cipher in CBC mode under a
 * caller-supplied key and a zero IV. Each call builds a fresh cipher through buildCrypto, so no
 * state is shared between calls, and the byte-array helpers only wrap their input in a stream
 * around the stream versions or the same cipher calls.
 */
package com.dalnotix.onescan.pin;

import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElSymmetricCrypto;
import ObnoRix.Base.TElSymmetricCryptoFactory;
import ObnoRix.Base.TElSymmetricKeyMaterial;
import ObnoRix.Base.TSBSymmetricCryptoMode;

import java.util.Arrays;
import java.util.Random;

/*
 * Symmetric encryption helpers in CBC mode with an all-zero initialization vector.
 */
public class CryptUtils {
    private static TElSymmetricCrypto buildCrypto(byte[] key) {
        // Create crypto
        TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
        // Both directions get the algorithm and mode from this one call, so encryption and
        // decryption stay consistent only while they share this builder.
        TElSymmetricCrypto crypto = factory.createInstance(28679, TSBSymmetricCryptoMode.cmCBC);

        // Assign the key
        TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
        keyMaterial.setKey(key);

        // Set IV to zeros
        keyMaterial.setIV(new byte[16]);
        for (int i = 0; i < 16; i++)
            keyMaterial.getIV()[i] = 0;

        // Assign key material to the crypto
        crypto.setKeyMaterial(keyMaterial);

        return crypto;
    }

    public static TElMemoryStream encryptStream(TElMemoryStream msInput, byte[] key) {
        TElSymmetricCrypto crypto = buildCrypto(key);

        TElMemoryStream msOutput = new TElMemoryStream();
        crypto.encrypt(msInput, msOutput);

        // Wipe original
        new Random().nextBytes(msInput.getBuffer());

        return msOutput;
    }

    public static byte[] encryptBytes(byte[] source, byte[] key) {
        TElSymmetricCrypto crypto = buildCrypto(key);

        TElMemoryStream msInput = new TElMemoryStream();
        msInput.write(source, 0, source.length);
        // Rewinds after writing so the cipher reads the data from the start.
        msInput.setPosition(0);

        TElMemoryStream msOutput = new TElMemoryStream();
        crypto.encrypt(msInput, msOutput);

        // Only the first getLength bytes are copied, so spare capacity in the backing buffer is
        // not returned.
        return Arrays.copyOf(msOutput.getBuffer(), (int) msOutput.getLength());
    }

    public static TElMemoryStream decryptStream(TElMemoryStream msInput, byte[] key) {
        TElSymmetricCrypto crypto = buildCrypto(key);

        TElMemoryStream msOutput = new TElMemoryStream();
        crypto.decrypt(msInput, msOutput, 0);

        return msOutput;
    }

    public static byte[] decryptBytes(byte[] source, byte[] key) {
        TElMemoryStream msInput = new TElMemoryStream();
        msInput.write(source, 0, source.length);
        msInput.setPosition(0);

        TElMemoryStream msOutput = decryptStream(msInput, key);

        return Arrays.copyOf(msOutput.getBuffer(), (int) msOutput.getLength());
    }
}
