// Stand-in for the sign-in SDK's back end (the Device Authority, the Device Gateway and the card
// vault), a host that is not rebuilt: a plain HTTP server on loopback, written against the ObnoRix
// CMS classes the SDK itself uses.
//   POST <url>DeviceAuthority/<MessageType> and POST <url>DeviceGateway take a request that is
//   signed (the signer's certificate included) and encrypted for the platform certificate; the
//   reply {ProcessType, MessageType, Payloads[{PayloadName, JsonPayload}], Errors?[{ErrorCode,
//   ErrorText}]} is encrypted for the signer and signed with the platform certificate.
//   Device Authority: DeviceStartup, RegisterUserDevicePair (issues the device certificate from the
//   CSR, hands out the vault key), DevicePINRequestEx2 (the server half of the PIN key release;
//   three wrong PINs lock the device); anything else is echoed back as <MessageType>Response.
//   Device Gateway (device certificate only): DeviceProcess/WipeDevice, RegisterPaymentMethod/
//   Register, ResumeFromRedirect; anything else is echoed.
//   POST <url>vault/form (form post, answered 302 to the redirect URL with a card token) and
//   POST <url>vault/json (basic authentication, answered {result: token}).
//   GET /updates/www.zip, the web-bundle update (reached through this server as HTTP proxy).
package com.dalnotix.platform;

import ObnoRix.Base.SBConstants;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElMessageDecryptor;
import ObnoRix.Base.TElMessageEncryptor;
import ObnoRix.Base.TElMessageSigner;
import ObnoRix.Base.TElMessageVerifier;
import ObnoRix.Base.TElRSAKeyMaterial;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.PKI.TElCertificateRequest;
import ObnoRix.PKI.TElX509CertificateEx;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class OnescanPlatformStandIn {

    private static final String PLATFORM_CERTIFICATE =
            "-----BEGIN CERTIFICATE-----\n" +
            "MIIDOTCCAiGgAwIBAgIUXih++OpyHEeAm1YowpgS/3uKDgwwDQYJKoZIhvcNAQEL\n" +
            "BQAwJDEiMCAGA1UEAwwZT25lc2NhbiBQbGF0Zm9ybSBTdGFuZC1pbjAeFw0yNjEy\n" +
            "MTUwMjQ5MzZaFw00NjEyMTAwMjQ5MzZaMCQxIjAgBgNVBAMMGU9uZXNjYW4gUGxh\n" +
            "dGZvcm0gU3RhbmQtaW4wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDF\n" +
            "oOMLcaKwxDHR1kyIWG+tvVow1Zmgt8LV4WU3N259kJ6lSYuJy7JgEjVPtH70CVca\n" +
            "FYv2WdeNeMfW2KxDtXZKmcuRx1b2hb9iMrGeuZOMyeFGPP03Lk093XxtYIIb6kIy\n" +
            "bjTmwP7ZOdiaSsZWmlaICtkhU8g66WJbMxgV90EDJLd1RIzYH5a6n0WrRQjgA/mY\n" +
            "1r2ecS4XoYG2AKgzUS9TrjddgMcc/JaIVNzd5PNP3KVY2hH8eYjYahLv+oTtEjHj\n" +
            "QnNQ6H+0Aek4F3/kaIArEWzJXAH/oWeHiqCJfsmN99HMWiZaLozmTdvUXitWWapL\n" +
            "6Yjk2dU0dewKAQbsaVGVAgMBAAGjYzBhMB0GA1UdDgQWBBROGQSvWTF+TqDe+2Lp\n" +
            "lvBSQgtpTjAfBgNVHSMEGDAWgBROGQSvWTF+TqDe+2LplvBSQgtpTjAPBgNVHRMB\n" +
            "Af8EBTADAQH/MA4GA1UdDwEB/wQEAwICpDANBgkqhkiG9w0BAQsFAAOCAQEAPZq8\n" +
            "cdgrSZErrnHyXb9JL40sEnIkborrrdB3LCG6TGCtUCyi+t4id7Hq/QSNLEpw7zCC\n" +
            "pLO/bsUowy65zOo47Ju8VbMe2GMyMaM2qgm3DmUARnYrItPxq2tDqy1fDc4wX+iN\n" +
            "ppZ3jcLYLgfhv+PASUOSXLOE6sEdm9AjBlHZXG56eYCQKuIyCqWtgCsL0ktVOtXP\n" +
            "eC+Ayz/rZUFhMSG+fVRRTlTcbOqNJh0D+vxBb8QCsquASORQhZkTAkIuaD4YVSVX\n" +
            "uDapXJuFo5cNWmjAJyTfUv4Z9+ju2kpAmLHY0gxbz6F40I+MAu1Rb/fLsP2lftw7\n" +
            "d4kYNWGEJYMzLrfxkA==\n" +
            "-----END CERTIFICATE-----\n";

    private static final String PLATFORM_KEY =
            "-----BEGIN RSA PRIVATE KEY-----\n" +
            "MIIEowIBAAKCAQEAxaDjC3GisMQx0dZMiFhvrb1aMNWZoLfC1eFlNzdufZCepUmL\n" +
            "icuyYBI1T7R+9AlXGhWL9lnXjXjH1tisQ7V2SpnLkcdW9oW/YjKxnrmTjMnhRjz9\n" +
            "Ny5NPd18bWCCG+pCMm405sD+2TnYmkrGVppWiArZIVPIOuliWzMYFfdBAyS3dUSM\n" +
            "2B+Wup9Fq0UI4AP5mNa9nnEuF6GBtgCoM1EvU643XYDHHPyWiFTc3eTzT9ylWNoR\n" +
            "/HmI2GoS7/qE7RIx40JzUOh/tAHpOBd/5GiAKxFsyVwB/6Fnh4qgiX7JjffRzFom\n" +
            "Wi6M5k3b1F4rVlmqS+mI5NnVNHXsCgEG7GlRlQIDAQABAoIBACTHYsmb7ceQ06a2\n" +
            "B4suTiZawWCqN8uBt1g/eKs0fTMQCX5AOCA+UOVxLgu1zxSScmvPy7rekG9rJWG1\n" +
            "9CUrraaHhauNGgGJ9YqMXaLo7W07mtmL+yHcU5KqWAAxADW6vHQPL3gsPaFmkwlv\n" +
            "1gaC9Yye3DbIFVDlYyEO2rIn0CkJxYBrF3K3fcKmsph2pQtyDfzHpeq3KdqqY7Ey\n" +
            "nb3Yqfutd+yNnB/R2CJu6L+nP4DUV1jo6z/ZjL+y9oREH5jx+Ra2eoelCvzGZWdc\n" +
            "CEgQWfu2HaOBOFpV0vJK8oK8EsQj97rP8PFQMS2DeLvrVAllqAOzpQwkdaKafysQ\n" +
            "d0/KmacCgYEA+01Y+mHg9VuP3eJIPlD+nWP+qRRJsf5Hjs7BUxgCCQCIXQZsvtPn\n" +
            "900/xpcXflTOGSaXJ7RXQRue9Gq7f/I5aVZ/XNN+Lbi1Ix7BXOimuhFlYknWGOYc\n" +
            "e7urgJw9OcUxuCZZHmhRogAobhx/lcodhtDvbXavGw/7R8rH0KJx4W8CgYEAyVKs\n" +
            "kxXJwAYQpixjqUcZD3NpSvf4ZKAvAc3anXAOiWYvvKOt30NBsAxTugv9XMyMDSlt\n" +
            "/jdeDn5YR8qyqigD18jP3Y2OCAScempeRxVkmZHIeX/PNZWwrbTj4guoZnuRrmrE\n" +
            "iJhpr0i96bzdGvawtNN3RgiDlLTHraYnX5yy8zsCgYAaIdXx24HIIehY+3HlwQhp\n" +
            "F3/g1zI+pyGL0SY7XNDBXOPRQJzIT0Lc7ZSHMykHQwxXgzLOtysnoxapdfvfdzHP\n" +
            "KWZ/IaMKYB299DHJVowX5z0ytljkJ/GoUECqVBTtz/q2mo5D4jcy8G9D3ATMb8MY\n" +
            "RNvQ9zmIR+YqdgTHRk0vUwKBgFE3yCVCafTMvZS8Xaxh4WtJTRYQeaXmtXAN4v8W\n" +
            "wNaPYfzBL5jdYjeqkXCB+8GfR3Tb3OLs5UYFlInJ7VAV+o7oFWu0+rKjYZlFJimZ\n" +
            "KM+Hb5AMjsR4UiGR00lTGKnXegsaSZUtn502RF9ycOS61sjscrbPIn4wfEnCuSmq\n" +
            "ZssXAoGBAOWhTTLP/G63XitazB5KWQ9/t/0qtJrEXzimcBO4ukkfA74l7hCM8AcM\n" +
            "+Zo+IGDF6qC3FI0UFI5wOvbT2k4ObhVCVk5ZCdDOaKAUULUgfHa2UXV7Bl9KBQi6\n" +
            "WoYfGVmpfCDSKIyRkl4zcj7SkZ1kR0ZXNPFszJPuvgt4n9Ce/LM6\n" +
            "-----END RSA PRIVATE KEY-----\n";

    private static final byte[] SHA256_DIGEST_INFO = {
            0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20};
    private static final int MAX_FAILED_PINS = 3;
    private static final int DEVICE_UNKNOWN = 0;
    private static final int DEVICE_REGISTERED = 1;
    private static final int DEVICE_LOCKED = -2;
    private static final String ENVIRONMENT_KEY = "stand-in-environment";

    private static class Device {
        byte[] pinPublicKey;
        byte[] vaultKey;
        String certificate;
        int failedPins;
        final Set<String> nonces = new HashSet<>();
    }

    private final HttpServer server;
    private final TElX509CertificateEx platformCertificate = new TElX509CertificateEx();
    private final Map<String, Device> devices = new HashMap<>();
    private final Set<String> cardTokens = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private final String vaultPassword = new BigInteger(64, random).toString(36);
    private int vaultId = 1;

    public OnescanPlatformStandIn() throws IOException {
        if (platformCertificate.loadFromBufferPEM(PLATFORM_CERTIFICATE.getBytes(StandardCharsets.UTF_8), "") != 0
                || platformCertificate.loadKeyFromBufferPEM(PLATFORM_KEY.getBytes(StandardCharsets.UTF_8), "") != 0) {
            throw new IOException("Cannot load the platform certificate");
        }
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/DeviceAuthority/", exchange -> secure(exchange, false));
        server.createContext("/DeviceGateway", exchange -> secure(exchange, true));
        server.createContext("/vault/form", this::vaultForm);
        server.createContext("/vault/json", this::vaultJson);
        server.createContext("/updates/www.zip", this::update);
        server.start();
    }

    /**
     * The platform base URL, ending in '/'.
     */
    public String getUrl() {
        return "http://localhost:" + getPort() + "/";
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Which card vault (1: form post, 2: JSON with basic authentication) new cards go to.
     */
    public synchronized void setVaultId(int vaultId) {
        this.vaultId = vaultId;
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- signed and encrypted messages

    private synchronized void secure(HttpExchange exchange, boolean gateway) throws IOException {
        try {
            TElMemoryStream request = new TElMemoryStream();
            byte[] body = readAll(exchange.getRequestBody());
            request.write(body, 0, body.length);
            request.setPosition(0);

            // the signer's certificate comes with the message
            TElMessageVerifier verifier = new TElMessageVerifier();
            verifier.setCertStorage(new TElMemoryCertStorage());
            verifier.setVerificationOptions((short) 5);
            TElMemoryStream enveloped = new TElMemoryStream();
            if (verifier.verify(request, enveloped, 0) != 0 || verifier.getCertificates().getCount() == 0) {
                send(exchange, 400, "Bad signature".getBytes(StandardCharsets.UTF_8));
                return;
            }
            TElX509Certificate sender = verifier.getCertificates().getCertificate(0);

            TElMemoryCertStorage own = new TElMemoryCertStorage();
            own.add(platformCertificate, true);
            TElMessageDecryptor decryptor = new TElMessageDecryptor();
            decryptor.setCertStorage(own);
            enveloped.setPosition(0);
            TElMemoryStream plain = new TElMemoryStream();
            if (decryptor.decrypt(enveloped, plain, 0) != 0) {
                send(exchange, 400, "Bad encryption".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject message = new JSONObject(new String(plain.getBuffer(), 0, (int) plain.getLength(), StandardCharsets.UTF_8));

            JSONObject reply;
            if (Math.abs(verifier.getSigningTime().getTime() - System.currentTimeMillis()) > 30000) {
                reply = error(message, 4, "Timestamp expired");
            } else if (gateway) {
                reply = deviceGateway(message, pem(sender));
            } else {
                String path = exchange.getRequestURI().getPath();
                reply = deviceAuthority(path.substring(path.lastIndexOf('/') + 1), message);
            }
            send(exchange, 200, seal(reply.toString(), sender));
        } catch (Exception e) {
            send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] seal(String json, TElX509Certificate recipient) throws Exception {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        TElMemoryStream plain = new TElMemoryStream();
        plain.write(bytes, 0, bytes.length);
        plain.setPosition(0);

        TElMemoryCertStorage certificates = new TElMemoryCertStorage();
        certificates.add(recipient, false);
        TElMessageEncryptor encryptor = new TElMessageEncryptor();
        encryptor.setAlgorithm(28677);
        encryptor.setBitsInKey(128);
        encryptor.setCertStorage(certificates);
        encryptor.setUseOAEP(true);
        TElMemoryStream enveloped = new TElMemoryStream();
        if (encryptor.encrypt(plain, enveloped, 0) != 0) {
            throw new IOException("Unsuccessful encryption");
        }

        TElMemoryCertStorage signers = new TElMemoryCertStorage();
        signers.add(platformCertificate, true);
        TElMessageSigner signer = new TElMessageSigner();
        signer.setCertStorage(signers);
        signer.setHashAlgorithm(SBConstants.SB_ALGORITHM_DGST_SHA1);
        signer.setSigningOptions((short) 16);
        signer.setSigningTime(new Date());
        signer.setIncludeCertificates(true);
        enveloped.setPosition(0);
        TElMemoryStream signed = new TElMemoryStream();
        if (signer.sign(enveloped, signed, false, 0) != 0) {
            throw new IOException("Unsuccessful message signing");
        }
        byte[] answer = new byte[(int) signed.getLength()];
        System.arraycopy(signed.getBuffer(), 0, answer, 0, answer.length);
        return answer;
    }

    // ---------------------------------------------------------------- Device Authority

    private JSONObject deviceAuthority(String messageType, JSONObject message) throws Exception {
        String deviceId = message.getJSONObject("DeviceIdentity").getString("DeviceId");
        switch (messageType) {
            case "DeviceStartup": {
                Device device = devices.get(deviceId);
                JSONObject status = new JSONObject();
                status.put("DeviceStatus", device == null ? DEVICE_UNKNOWN : device.failedPins >= MAX_FAILED_PINS ? DEVICE_LOCKED : DEVICE_REGISTERED);
                status.put("PlatformPINSHA256", hex(MessageDigest.getInstance("SHA-256").digest(PLATFORM_CERTIFICATE.getBytes(StandardCharsets.UTF_8))));
                status.put("CitrusSignUpKey", "stand-in-signup-key");
                status.put("CitrusSignUpSecret", "stand-in-signup-secret");
                status.put("CitrusSignInKey", "stand-in-signin-key");
                status.put("CitrusSignInSecret", "stand-in-signin-secret");
                return reply(message, "DeviceStartup", "DeviceStatus", status);
            }
            case "RegisterUserDevicePair":
                return registerUserDevicePair(message);
            case "DevicePINRequestEx2":
                return pinRequest(message, devices.get(deviceId));
            default:
                return echo(message);
        }
    }

    private JSONObject registerUserDevicePair(JSONObject message) throws Exception {
        JSONObject registration = payload(message, "RegisterUser");
        if (registration == null || !registration.has("CertificateSigningRequest") || !registration.has("PINKeyPairPublicKey")) {
            return error(message, 1001, "Certificate signing request or PIN key missing");
        }
        TElCertificateRequest request = new TElCertificateRequest(null);
        request.loadFromBufferPEM(registration.getString("CertificateSigningRequest").getBytes(StandardCharsets.UTF_8));
        // the device's request names no subject: the platform names the device
        String deviceId = registration.getJSONObject("Device").getString("DeviceId");
        request.getSubject().add(new byte[]{0x55, 4, 3}, ("Device " + deviceId).getBytes(StandardCharsets.UTF_8), (byte) 12);
        TElX509CertificateEx certificate = new TElX509CertificateEx();
        certificate.setValidFrom(new Date(System.currentTimeMillis() - 3600000L));
        certificate.setValidTo(new Date(System.currentTimeMillis() + 365L * 86400000L));
        certificate.setSerialNumber(new BigInteger(63, random).toByteArray());
        platformCertificate.generate(request, certificate);

        Device device = new Device();
        device.certificate = pem(certificate);
        device.pinPublicKey = Base64.getMimeDecoder().decode(registration.getString("PINKeyPairPublicKey"));
        device.vaultKey = new byte[32];
        random.nextBytes(device.vaultKey);
        devices.put(deviceId, device);

        String commonName = certificate.getSubjectName().CommonName;
        JSONObject issued = new JSONObject();
        issued.put("DeviceCertificateBundle", device.certificate + PLATFORM_CERTIFICATE);
        issued.put("DeviceCertificateCommonName", commonName == null ? "" : commonName);
        issued.put("DeviceVaultKey", Base64.getEncoder().encodeToString(device.vaultKey));
        return reply(message, "RegisterUserDevicePair", "DeviceRegistration", issued);
    }

    /**
     * AuthenticateEx: type 8, then little-endian handle (8), public key, nonce and signature, each
     * after its 4-byte length. A good signature of the nonce under the registered PIN key releases
     * the vault key, encrypted to that key, as AuthenticateExResponse: type 9, handle (8), key
     * length (4), key.
     */
    private JSONObject pinRequest(JSONObject message, Device device) throws Exception {
        if (device == null) {
            return error(message, 2001, "Device not registered");
        }
        JSONObject passPhraseData = payload(message, "passPhraseData");
        ByteBuffer packet = ByteBuffer.wrap(Base64.getMimeDecoder().decode(passPhraseData.getString("EldosPayloadAsBase64"))).order(ByteOrder.LITTLE_ENDIAN);
        if (packet.get() != 8) {
            return error(message, 2002, "Unexpected PIN packet");
        }
        packet.getLong();
        field(packet);
        byte[] nonce = field(packet);
        byte[] signature = field(packet);

        TElRSAKeyMaterial pinKey = new TElRSAKeyMaterial();
        pinKey.loadPublic(device.pinPublicKey, 0, device.pinPublicKey.length);
        BigInteger modulus = new BigInteger(1, pinKey.getPublicModulus());
        BigInteger exponent = new BigInteger(1, pinKey.getPublicExponent());
        int k = (modulus.bitLength() + 7) / 8;

        boolean good = device.failedPins < MAX_FAILED_PINS && device.nonces.add(hex(nonce))
                && new BigInteger(1, signature).modPow(exponent, modulus).equals(new BigInteger(1, signatureBlock(nonce, k)));
        JSONObject answer = new JSONObject();
        if (!good) {
            if (device.failedPins < MAX_FAILED_PINS) {
                device.failedPins++;
            }
            JSONObject metaData = new JSONObject();
            metaData.put("FailedPINCount", device.failedPins);
            metaData.put("DeviceStatus", device.failedPins >= MAX_FAILED_PINS ? DEVICE_LOCKED : DEVICE_REGISTERED);
            answer.put("StartupMetaData", metaData.toString());
            return reply(message, "DevicePINRequestEx2", "passPhraseData", answer);
        }
        device.failedPins = 0;
        if (passPhraseData.has("NewPublicKeyAsBase64")) {
            device.pinPublicKey = Base64.getMimeDecoder().decode(passPhraseData.getString("NewPublicKeyAsBase64"));
        }
        byte[] block = new byte[k];
        block[1] = 2;
        for (int i = 2; i < k - device.vaultKey.length - 1; i++) {
            do {
                block[i] = (byte) random.nextInt(256);
            } while (block[i] == 0);
        }
        System.arraycopy(device.vaultKey, 0, block, k - device.vaultKey.length, device.vaultKey.length);
        byte[] key = fixed(new BigInteger(1, block).modPow(exponent, modulus), k);
        ByteBuffer response = ByteBuffer.allocate(1 + 8 + 4 + key.length).order(ByteOrder.LITTLE_ENDIAN);
        response.put((byte) 9).putLong(0).putInt(key.length).put(key);
        answer.put("EldosPayloadAsBase64", Base64.getEncoder().encodeToString(response.array()));
        return reply(message, "DevicePINRequestEx2", "passPhraseData", answer);
    }

    // ---------------------------------------------------------------- Device Gateway

    private JSONObject deviceGateway(JSONObject message, String sender) throws Exception {
        String deviceId = null;
        for (Map.Entry<String, Device> device : devices.entrySet()) {
            if (device.getValue().certificate.equals(sender)) {
                deviceId = device.getKey();
            }
        }
        if (deviceId == null) {
            return error(message, 401, "Unknown device certificate");
        }
        String processType = message.optString("ProcessType");
        String messageType = message.optString("MessageType");
        if (processType.equals("DeviceProcess") && messageType.equals("WipeDevice")) {
            devices.remove(deviceId);
            return reply(message, "WipeDevice", "Onescan.WipeDevice", new JSONObject().put("Result", true));
        }
        if (processType.equals("RegisterPaymentMethod") && messageType.equals("Register")) {
            JSONObject metaData = new JSONObject();
            metaData.put("VaultID", vaultId);
            metaData.put("FingerprintSHA256", "");
            if (vaultId == 1) {
                metaData.put("FormSubmitUrl", getUrl() + "vault/form");
                metaData.put("RedirectUrl", getUrl() + "vault/done");
                metaData.put("EnvironmentKey", ENVIRONMENT_KEY);
            } else {
                metaData.put("FormSubmitUrl", getUrl() + "vault/json");
                metaData.put("RedirectUrl", getUrl() + "vault/done?vault=2");
                metaData.put("BasicHTTPUser", "vault");
                metaData.put("BasicHTTPPassword", vaultPassword);
                metaData.put("GlobalUserToken", "user-" + deviceId);
            }
            return reply(message, "DeviceRegisterCard", "Onescan.CreditCardMetadata", metaData);
        }
        if (processType.equals("ResumeFromRedirect")) {
            String redirectUrl = payload(message, "Onescan.ResumeProcessContext").getString("RedirectUrl");
            String token = query(URI.create(redirectUrl).getRawQuery()).get("token");
            if (token == null || !cardTokens.remove(token)) {
                return error(message, 3001, "Unknown card token");
            }
            JSONObject created = new JSONObject();
            created.put("PaymentMethodId", token);
            return reply(message, "PaymentMethodCreated", "Onescan.CreatedPaymentMethod", created);
        }
        return echo(message);
    }

    // ---------------------------------------------------------------- card vault

    private synchronized void vaultForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = query(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        if (!ENVIRONMENT_KEY.equals(form.get("environment_key")) || form.get("credit_card[number]") == null || form.get("redirect_url") == null) {
            send(exchange, 422, "{\"errors\":\"invalid card\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().add("Location", form.get("redirect_url") + "?token=" + newCardToken());
        send(exchange, 302, new byte[0]);
    }

    private synchronized void vaultJson(HttpExchange exchange) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString(("vault:" + vaultPassword).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"vault\"");
            send(exchange, 401, new byte[0]);
            return;
        }
        try {
            JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            if (!"vault".equals(request.optString("methodname")) || request.getJSONObject("args").getJSONObject("credit_card").optString("pan").isEmpty()) {
                throw new JSONException("not a vault call");
            }
            send(exchange, 200, new JSONObject().put("result", newCardToken()).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 422, "{\"errors\":\"invalid card\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String newCardToken() {
        String token = new BigInteger(96, random).toString(36);
        cardTokens.add(token);
        return token;
    }

    // ---------------------------------------------------------------- web-bundle update

    private void update(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<!DOCTYPE html><html><body><p>Onescan (updated)</p></body></html>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        exchange.getResponseHeaders().add("Content-Type", "application/zip");
        send(exchange, 200, zip.toByteArray());
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject reply(JSONObject request, String messageType, String payloadName, JSONObject payload) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("ProcessType", request.optString("ProcessType"));
        reply.put("MessageType", messageType);
        JSONArray payloads = new JSONArray();
        payloads.put(new JSONObject().put("PayloadName", payloadName).put("JsonPayload", payload.toString()));
        reply.put("Payloads", payloads);
        return reply;
    }

    private static JSONObject echo(JSONObject request) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("ProcessType", request.optString("ProcessType"));
        reply.put("MessageType", request.optString("MessageType") + "Response");
        reply.put("Payloads", request.optJSONArray("Payloads") == null ? new JSONArray() : request.getJSONArray("Payloads"));
        return reply;
    }

    private static JSONObject error(JSONObject request, int code, String text) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("ProcessType", request.optString("ProcessType"));
        reply.put("MessageType", request.optString("MessageType"));
        reply.put("Payloads", new JSONArray());
        reply.put("Errors", new JSONArray().put(new JSONObject().put("ErrorCode", code).put("ErrorText", text)));
        return reply;
    }

    private static JSONObject payload(JSONObject message, String name) throws JSONException {
        JSONArray payloads = message.optJSONArray("Payloads");
        for (int i = 0; payloads != null && i < payloads.length(); i++) {
            JSONObject payload = payloads.getJSONObject(i);
            if (name.equalsIgnoreCase(payload.optString("PayloadName"))) {
                return new JSONObject(payload.getString("JsonPayload"));
            }
        }
        return null;
    }

    private static byte[] signatureBlock(byte[] data, int k) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(data);
        byte[] block = new byte[k];
        block[1] = 1;
        for (int i = 2; i < k - SHA256_DIGEST_INFO.length - hash.length - 1; i++) {
            block[i] = (byte) 0xFF;
        }
        System.arraycopy(SHA256_DIGEST_INFO, 0, block, k - SHA256_DIGEST_INFO.length - hash.length, SHA256_DIGEST_INFO.length);
        System.arraycopy(hash, 0, block, k - hash.length, hash.length);
        return block;
    }

    private static byte[] field(ByteBuffer buffer) {
        byte[] value = new byte[buffer.getInt()];
        buffer.get(value);
        return value;
    }

    private static byte[] fixed(BigInteger value, int length) {
        byte[] bytes = value.toByteArray();
        byte[] result = new byte[length];
        int n = Math.min(bytes.length, length);
        System.arraycopy(bytes, bytes.length - n, result, length - n, n);
        return result;
    }

    private static String pem(TElX509Certificate certificate) throws Exception {
        byte[][] buffer = new byte[1][];
        certificate.saveToBufferPEM(buffer, "");
        return new String(buffer[0], StandardCharsets.UTF_8);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static Map<String, String> query(String text) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
