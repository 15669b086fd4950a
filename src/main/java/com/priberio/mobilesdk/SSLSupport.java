/*
 * Builds TLS socket factories from a BKS keystore supplied by a KeyStreamProvider. The same
 * keystore serves both as client key material and as the set of trusted certificates.
 * getSSLSocketFactory creates the key and trust managers, initialises a TLS context with them and
 * caches the resulting factory in a static field.
 */
package com.priberio.mobilesdk;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SSLSupport {

    private static SSLSocketFactory sSocketFactory = null;

    public static KeyManager[] getKeyManagers(KeyStreamProvider ksp) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, UnrecoverableKeyException {

        KeyStore keystore = KeyStore.getInstance("BKS");
        // The stream is consumed here, and getKeyStream is called again for the trust managers, so
        // each call must return a fresh stream.
        keystore.load(ksp.getKeyStream(), null);

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // A null key password means private keys in the store must be recoverable without one.
        kmf.init(keystore, null);

        return kmf.getKeyManagers();
    }

    public static TrustManager[] getTrustManagers(KeyStreamProvider ksp) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {

        KeyStore keystore = KeyStore.getInstance("BKS");
        keystore.load(ksp.getKeyStream(), null);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keystore);

        return tmf.getTrustManagers();
    }


    public static SSLSocketFactory getSSLSocketFactory(KeyStreamProvider ksp) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, UnrecoverableKeyException, KeyManagementException {

        SSLSocketFactory factory = sSocketFactory;
        // Only a call that finds no cached factory builds one; later calls return the cached
        // factory and ignore the provider passed in.
        if (factory == null) {
            KeyManager[] km = getKeyManagers(ksp);
            TrustManager[] tm = getTrustManagers(ksp);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the context use its default source.
            sslContext.init(km, tm, null);
            factory = sslContext.getSocketFactory();

            sSocketFactory = factory;
        }

        return factory;
    }

}
