/*
 * Loads and holds the X.509 certificates and private keys used for secure messaging, and looks
 * them up by signing authority. openEmbedded must run before any message is encrypted, because it
 * also supplies the platform certificate. openCertificateBundle adds the device certificate later;
 * until then getCertificate(SADevice) returns null. Both paths go through helpers that turn a
 * non-zero parse result into an EOnescanException, and assets are read fully into memory before
 * parsing.
 */
package com.dalnotix.onescan;

import ObnoRix.Base.TElX509Certificate;
import ObnoRix.PKI.TElX509CertificateEx;

import android.content.Context;

import com.dalnotix.onescan.exceptions.EOnescanException;
import com.dalnotix.onescan.utils.ConversionUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Holds the certificates the secure messages are made with: the embedded client certificate and
 * key (signing Device Authority messages before registration), the platform certificate (the
 * recipient of every request and the signer of every reply), and the device certificate issued at
 * registration, with the key of the device's certificate signing request.
 */
public class OnescanCertificateManager
{
	/**
	 * Stored in messages by ordinal, so SAUndefined stays first.
	 */
	public enum SigningAuthority
	{
		/**
		 * Has no certificate; getCertificate returns null for it.
		 */
		SAUndefined,
		SAEmbedded,
		SADevice
	}

	private static final String CONST_EMBEDDED_CERTIFICATE = "onescan/embedded_certificate.pem";
	private static final String CONST_EMBEDDED_KEY = "onescan/embedded_key.pem";
	private static final String CONST_PLATFORM_CERTIFICATE = "onescan/platform_certificate.pem";
	private static final String CONST_PEM_END = "-----END CERTIFICATE-----";

	private TElX509CertificateEx embeddedCertificate;
	private TElX509CertificateEx platformCertificate;
	private TElX509CertificateEx deviceCertificate;

	public OnescanCertificateManager()
	{
	}

	/**
	 * Loads the embedded client certificate with its key and the platform certificate from the
	 * app's assets.
	 */
	public void openEmbedded(Context context) throws Exception
	{
		// The key is loaded into the same certificate object, so the embedded certificate carries
		// its own private key for signing.
		embeddedCertificate = loadCertificate(readAsset(context, CONST_EMBEDDED_CERTIFICATE));
		loadKey(embeddedCertificate, readAsset(context, CONST_EMBEDDED_KEY));
		// No key is loaded for the platform certificate; it is used only as the public side for
		// encryption and signature checks.
		platformCertificate = loadCertificate(readAsset(context, CONST_PLATFORM_CERTIFICATE));
	}

	/**
	 * Takes the device certificate out of the PEM bundle the platform issued, by its common name,
	 * and joins it to the private key (Base64 of the PEM key, no passphrase).
	 */
	public void openCertificateBundle(String bundle, String deviceCN, String privateKeyB64) throws Exception
	{
		TElX509CertificateEx found = null;
		int start = 0;
		int end;
		// Each pass parses the text from the previous END marker through the next one, so any text
		// between blocks becomes leading text of the next block. The loop stops at the first match
		// or when no END marker remains; e.g. if the device certificate is second, the first is
		// parsed, fails the name test, and start moves past its END marker.
		while (found == null && (end = bundle.indexOf(CONST_PEM_END, start)) >= 0)
		{
			end += CONST_PEM_END.length();
			// A malformed block throws "Bad certificate" and ends the search, even if a later
			// block would match.
			TElX509CertificateEx certificate = loadCertificate(bundle.substring(start, end).getBytes("UTF-8"));
			String commonName = certificate.getSubjectName().CommonName;
			// A certificate without a common name is compared as empty instead of throwing on
			// null.
			if (deviceCN.equals(commonName == null ? "" : commonName))
				found = certificate;
			start = end;
		}
		if (found == null)
			throw new EOnescanException("Device certificate not found");

		// The key is attached before the field is assigned, so a bad key throws and leaves any
		// previously opened device certificate in place.
		loadKey(found, ConversionUtils.fromBase64String(privateKeyB64));
		deviceCertificate = found;
	}

	/**
	 * The certificate, with its private key, that signs for the given authority; null when it is
	 * not loaded.
	 */
	public TElX509CertificateEx getCertificate(SigningAuthority signingAuthority)
	{
		// Switching on a null authority throws NullPointerException; SAUndefined falls through to
		// default.
		switch (signingAuthority)
		{
			case SAEmbedded:
				return embeddedCertificate;
			case SADevice:
				return deviceCertificate;
			default:
				return null;
		}
	}

	public TElX509CertificateEx getPlatformCertificate()
	{
		return platformCertificate;
	}

	private static TElX509CertificateEx loadCertificate(byte[] pem) throws Exception
	{
		TElX509CertificateEx certificate = new TElX509CertificateEx();
		// The library reports failure as a non-zero code rather than an exception, so it is
		// converted here.
		if (certificate.loadFromBufferPEM(pem, "") != 0)
			throw new EOnescanException("Bad certificate");
		return certificate;
	}

	private static void loadKey(TElX509Certificate certificate, byte[] pem) throws Exception
	{
		if (certificate.loadKeyFromBufferPEM(pem, "") != 0)
			throw new EOnescanException("Bad private key");
	}

	private static byte[] readAsset(Context context, String name) throws Exception
	{
		// Reads the whole asset in 4 KB chunks; the finally block closes the stream even when a
		// read fails.
		InputStream is = context.getAssets().open(name);
		try
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1)
				os.write(buffer, 0, count);
			return os.toByteArray();
		}
		finally
		{
			is.close();
		}
	}
}
