/*
 * Carries requests between the device and the platform over HTTP, building a client through the
 * factory for every call. sendMessageToPlatform runs the secure round trip: it computes the route,
 * prepares the message, encrypts it with the sender's certificate and the platform certificate,
 * posts it, records the server time, decrypts the reply, and raises the first platform error as an
 * EOnescanException. The two post helpers set up a client for a plain form or JSON post and return
 * the raw HTTP response.
 */
package com.dalnotix.onescan;

import ObnoRix.Base.TElMemoryStream;

import com.dalnotix.onescan.exceptions.EOnescanException;
import com.dalnotix.onescan.http.HTTPEncryptedResponse;
import com.dalnotix.onescan.http.HTTPResponse;
import com.dalnotix.onescan.http.IOnescanHTTPClient;
import com.dalnotix.onescan.http.OnescanHTTPClientFactory;
import com.dalnotix.onescan.utils.DateTimeUtils;

/**
 * The device's side of the platform conversation. A message is routed, encrypted for the
 * platform and signed for its signing authority, posted, and the reply is verified, decrypted and
 * returned; platform errors in the reply are thrown.
 */
public class OnescanClient
{
	public static OnescanMessage sendMessageToPlatform(OnescanMessageBus messageBus, OnescanMessage onescanMessage) throws Exception
	{
		// The route sets the signing authority, which must be read before prepareForTransmission
		// removes the transient state that holds it.
		String route = OnescanRequestRouter.buildRequestRoute(messageBus, onescanMessage);
		OnescanCertificateManager.SigningAuthority signingAuthority = onescanMessage.getSigningAuthority();
		OnescanCertificateManager certificateManager = messageBus.getCertificateManager();

		onescanMessage.prepareForTransmission(messageBus);
		// The same signer certificate and platform certificate are used again below to decrypt the
		// reply, so the reply is read with the key of whichever authority signed the request.
		TElMemoryStream request = OnescanCrypto.encryptToBinary(onescanMessage.getAsJson(),
				certificateManager.getCertificate(signingAuthority), certificateManager.getPlatformCertificate());

		IOnescanHTTPClient httpClient = OnescanHTTPClientFactory.makeHTTPClient(messageBus);
		HTTPEncryptedResponse response = httpClient.makeEncryptedRequest(route, request);

		// The platform's clock, from the reply's Date header, is what signing times are checked
		// against.
		DateTimeUtils.setServerTime(response.getResponseHeaders().getDate("Date"));
		// The server time is set before decryption, so any signing-time check made there uses the
		// platform's clock from this very reply.
		String json = OnescanCrypto.decryptFromBinary(response.getEncryptedResponse(),
				certificateManager.getCertificate(signingAuthority), certificateManager.getPlatformCertificate());

		OnescanResponseMessage responseMessage = new OnescanResponseMessage(json);
		// Only the first error becomes the exception, with its code copied to ErrorCode; any later
		// errors in the reply are not reported.
		if (responseMessage.getErrorCount() > 0)
		{
			OnescanResponseMessage.OnescanPlatformError error = responseMessage.getError(0);
			EOnescanException exception = new EOnescanException(error.getErrorText());
			exception.ErrorCode = error.getErrorCode();
			throw exception;
		}
		return responseMessage;
	}

	/**
	 * A form post; redirects are not followed when disallowRedirect is set, and the server
	 * certificate is pinned to pinSha256 unless it is empty.
	 */
	public static HTTPResponse makeFormPost(OnescanMessageBus messageBus, String url, String formData, boolean disallowRedirect, String pinSha256) throws Exception
	{
		IOnescanHTTPClient httpClient = OnescanHTTPClientFactory.makeHTTPClient(messageBus);
		httpClient.disallowRedirect(disallowRedirect);
		httpClient.pinTo(pinSha256);
		return httpClient.makeFormPost(url, formData);
	}

	/**
	 * A JSON post; the credentials are sent when the server asks for basic authentication.
	 */
	public static HTTPResponse makeJsonPost(OnescanMessageBus messageBus, String url, String jsonData, String username, String password) throws Exception
	{
		IOnescanHTTPClient httpClient = OnescanHTTPClientFactory.makeHTTPClient(messageBus);
		httpClient.setupBasicAuthentication(username, password);
		return httpClient.makeJsonPost(url, jsonData);
	}
}
