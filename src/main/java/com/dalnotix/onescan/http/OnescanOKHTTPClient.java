/*
 * Performs HTTP POSTs over OkHttp, using connect and read timeouts taken from the message bus
 * configuration. The setters only store the redirect, pinning and basic-auth options, and each
 * request method builds a fresh OkHttpClient from those fields, so options must be set before the
 * request they should affect. makeJsonPost and makeFormPost share makePost, which returns the body
 * as text and reports failures as a status-0 response. makeEncryptedRequest sends and receives raw
 * memory streams and throws EHTTPException on any status other than 200. makeUserAgent supplies
 * the User-Agent header for every request built here.
 */
package com.dalnotix.onescan.http;

import ObnoRix.Base.TElMemoryStream;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dalnotix.onescan.OnescanLogger;
import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.exceptions.EHTTPException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.CertificatePinner;
import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

import okio.BufferedSink;

class OnescanOKHTTPClient implements IOnescanHTTPClient {

    protected final Context context;
    protected final int connectTimeoutMilliSeconds;
    protected final int requestTimeoutMilliSeconds;
    /**
     * The default false means redirects are followed; the value is negated into followRedirects on
     * each request.
     */
    protected boolean disallowRedirect = false;
    /**
     * An empty string means no certificate pinning; otherwise the fingerprint is appended after a
     * hash prefix when a request builds its client.
     */
    protected String pinTo = "";
    /**
     * Null until setupBasicAuthentication is called; only then is an authenticator attached to the
     * clients built for requests.
     */
    protected Authenticator authenticator = null;

    /**
     * The timeouts are copied as ints once here, so later configuration changes do not reach an
     * existing client.
     */
    public OnescanOKHTTPClient(OnescanMessageBus messageBus) {
        this.context = messageBus.getApplicationContext();
        this.connectTimeoutMilliSeconds = messageBus.getConfiguration().getHttpConnectTimeoutMilliSeconds();
        this.requestTimeoutMilliSeconds = messageBus.getConfiguration().getHttpRequestTimeoutMilliSeconds();
    }

    @Override
    public void disallowRedirect(boolean disallowRedirect) {
        this.disallowRedirect = disallowRedirect;
    }

    @Override
    public void pinTo(String fingerprintSHA1) {
        this.pinTo = fingerprintSHA1;
    }

    @Override
    public void setupBasicAuthentication(final String username, final String password) {
        // Replaces any earlier authenticator; the captured username and password are encoded again
        // on each challenge.
        authenticator = new Authenticator() {
            @Override
            public Request authenticate(Route route, Response response) throws IOException {
                String credentials = Credentials.basic(username, password);
                // OkHttp calls this after an authentication challenge. Returning null when the
                // failed request already carried these exact credentials stops it from retrying
                // the same wrong credentials over and over.
                if (credentials.equals(response.request().header("Authorization"))) {
                    return null;
                }
                return response.request().newBuilder()
                        .header("Authorization", credentials)
                        .build();
            }
        };
    }

    @Override
    public HTTPEncryptedResponse makeEncryptedRequest(String url, final TElMemoryStream requestStream) throws Exception {
        HTTPEncryptedResponse retVal = null;
        // Configure client
       OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
               .connectTimeout(connectTimeoutMilliSeconds, TimeUnit.MILLISECONDS)
               .readTimeout(requestTimeoutMilliSeconds, TimeUnit.MILLISECONDS)
               .followRedirects(!disallowRedirect);

       // configure client for authentication
       if(authenticator != null) {
           // Without an authenticator, a 401 challenge is returned as is, and the status check
           // below turns it into ErrorCode 200401.
           clientBuilder.authenticator(authenticator);
       }

        URL postURL = new URL(url);
        // Pinning covers only the host of this URL, and here the stored value is prefixed with
        // sha1/; makePost pins the same value with a sha256/ prefix.
        if(!"".equals(pinTo)) {
            // Pin to the host
            String domain = postURL.getHost();
            CertificatePinner pinner = new CertificatePinner.Builder().add(domain, "sha1/" + pinTo).build();
            clientBuilder.certificatePinner(pinner);
        }

        // Encrypted requests install NoSSLv3Factory as the SSL socket factory, whereas makePost
        // installs Tls12SocketFactory.
        clientBuilder.sslSocketFactory(new NoSSLv3Factory());
        // Create the client
        OkHttpClient client = clientBuilder.build();

        RequestBody requestBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/json;charset=utf-8");
            }

            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {
                // Sends only the first getLength() bytes of the backing buffer, starting at index
                // 0 whatever the stream's current position; the cast assumes the length fits in an
                // int.
                bufferedSink.write(requestStream.getBuffer(), 0, (int) requestStream.getLength());
            }
        };


        InputStream is = null;
        try {
            // The Content-Length header repeats the byte count that writeTo sends, so the two must
            // change together if the body source changes.
            Request request = new Request.Builder()
                    .url(postURL)
                    .addHeader("Content-Length", String.valueOf(requestStream.getLength()))
                    .addHeader("Accept", "*/*")
                    .addHeader("Content-Type", "application/json;charset=utf-8")
                    .addHeader("User-Agent", makeUserAgent())
                    .post(requestBody)
                    .build();

            // execute() blocks the calling thread until the response arrives or a timeout fires.
            Response httpResponse = client.newCall(request).execute();
            int responseCode = httpResponse.code();

            Headers headers = httpResponse.headers();

            // Any status other than 200 becomes an exception whose ErrorCode is 200000 plus the
            // status, for example 404 gives 200404; the body is not read.
            if (responseCode != 200) {
                throw new EHTTPException("HTTPError", responseCode);
            }
            is = httpResponse.body().byteStream();
            TElMemoryStream response;
            // Read failures are logged and rethrown as an EHTTPException carrying the base code
            // 200000.
            try {
                response = convertInputStream(is);
            } catch (Exception e) {
                OnescanLogger.log(this, e.getMessage());
                throw new EHTTPException(e.getMessage());

            }
            retVal = new HTTPEncryptedResponse(responseCode, response, headers);
        } finally{
            // Closes the body stream after a successful copy or a read failure; it is still null
            // when the status check throws.
            if (is != null) {
                is.close();
            }
        }
        return retVal;
    }

    @Override
    public HTTPResponse makeJsonPost(String url, String jsonData) throws Exception {
        return makePost(url, jsonData, "application/json;charset=utf-8");
    }

    @Override
    public HTTPResponse makeFormPost(String url, String formData) throws Exception {
        return makePost(url, formData, "application/x-www-form-urlencoded;charset=utf-8");
    }

    /**
     * Unlike makeEncryptedRequest, any status code, including error codes, comes back with its
     * body text. Only an exception during the call produces the status-0 result.
     */
    private HTTPResponse makePost(String url, String data, String contentType) throws Exception {
        HTTPResponse retVal = null;

        //-------------- Make a copy of the data as a memory stream ------------
        byte[] dataAsByteArray = data.getBytes(Charset.forName("UTF-8"));
        TElMemoryStream dataMS = new TElMemoryStream();
        dataMS.write(dataAsByteArray, 0, dataAsByteArray.length);

        OnescanLogger.log(this, "---------------------------------------------------------");
        OnescanLogger.log(this, "POST " + url);
        OnescanLogger.log(this, "---------------------------------------------------------");
        OnescanLogger.log(this, data);
        OnescanLogger.log(this, "---------------------------------------------------------");

        // --------------- Create and configure the client
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutMilliSeconds, TimeUnit.MILLISECONDS)
                .readTimeout(requestTimeoutMilliSeconds, TimeUnit.MILLISECONDS)
                .followRedirects(!disallowRedirect);
        // As in makeEncryptedRequest, the redirect, auth and pinning options are read from the
        // fields at call time, and each call builds its own client and so its own connection pool.
        if(authenticator != null) {
            clientBuilder.authenticator(authenticator);
        }
        clientBuilder.sslSocketFactory(new Tls12SocketFactory());

        // Pin the host certificate if asked
        URL postURL = new URL(url);
        if(!"".equals(pinTo)) {
            // Pin to the host
            String domain = postURL.getHost();
            CertificatePinner pinner = new CertificatePinner.Builder().add(domain, "sha256/" + pinTo).build();
            clientBuilder.certificatePinner(pinner);
        }
        // Create the client
        OkHttpClient client = clientBuilder.build();

        // Do the post
        MediaType mediaType = MediaType.parse(contentType);
        // OkHttp encodes the string with the charset named in the media type, which is UTF-8 for
        // both callers.
        RequestBody requestBody = RequestBody.create(mediaType, data);
        Request request = new Request.Builder()
                .url(postURL)
                .addHeader("User-Agent",makeUserAgent())
                .post(requestBody)
                .build();

        try { // catch for exceptions that might happen during HTTP operations
              Response httpResponse = client.newCall(request).execute();
              int responseCode = httpResponse.code();
              Headers headers = httpResponse.headers();
              // string() reads the whole body into memory and closes it.
              String responseText = httpResponse.body().string();

              retVal = new HTTPResponse(responseCode, responseText, headers);

        }
        catch (Exception e) {

            OnescanLogger.log(this, e.getMessage());
            // The failure result has code 0 with a null body and null headers, so callers must
            // check for 0 before using the text or getResponseHeaderNamed.
            retVal = new HTTPResponse(0,null,null);
            return retVal;

        }
        return retVal;
    }

   /**
    * Opens an HttpURLConnection POST with the same timeouts and headers as the OkHttp paths. It
    * writes json only when non-empty, connects, and returns the connection for the caller to read
    * from and close.
    */
   protected HttpURLConnection getConnection(String url, String json) throws Exception {
        URL postURL = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) postURL.openConnection();

        connection.setConnectTimeout(connectTimeoutMilliSeconds);
        connection.setReadTimeout(requestTimeoutMilliSeconds);
        connection.setRequestMethod("POST");
        // Content-Length counts chars, and writeBytes below sends one byte per char by dropping
        // each char's high byte, so the counts match; for example, "{}" declares and sends 2
        // bytes.
        connection.setRequestProperty("Content-Length", String.valueOf(json.length()));
        connection.setRequestProperty("Accept", "*/*");
        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        connection.setRequestProperty("User-Agent", makeUserAgent());

        // This sets a JVM-wide system property, so it affects every HttpURLConnection in the
        // process, not just this one.
        System.setProperty("http.keepAlive", "false");

        // setDoOutput(true) must come before getOutputStream, which otherwise throws
        // ProtocolException.
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);

        if (json != null && json.length() > 0) {
            DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
            dataOutputStream.writeBytes(json);
            dataOutputStream.flush();
            dataOutputStream.close();
        }

        // If writing the body already opened the connection, this call has no further effect.
        connection.connect();
        return connection;
    }
    /**
     * Builds "package/versionName(versionCode); Android release; (gzip)", for example
     * "com.example.app/1.2(12); Android 9; (gzip)". If the package lookup fails, the fields keep
     * their empty and -1 defaults, giving "/(-1); Android 9; (gzip)".
     */
    protected String makeUserAgent() {
        int versionCode = -1;
        String versionName = "";
        String packageName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionCode = pInfo.versionCode;
            versionName = pInfo.versionName;
            packageName = pInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            OnescanLogger.log(this, "Package version code and name not found");
        }

        return packageName + "/" + versionName + "(" + versionCode + "); Android "  + Build.VERSION.RELEASE + "; (gzip)";
    }
    /**
     * Joins lines without separators because readLine strips line terminators, so "a\nb" becomes
     * "ab". The reader uses the platform default charset and does not close the stream.
     */
    public static String readInputStream(InputStream is) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        for (;;) {

            String s = r.readLine();
            if (s == null)
                break;
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Copies the whole stream in 1 KB chunks, then rewinds to position 0 so the result is read
     * from the start. An IOException is passed on to the caller.
     */
    public static TElMemoryStream convertInputStream(InputStream is) throws IOException {

        TElMemoryStream memoryStream = new TElMemoryStream();
        try {

            byte[] data = new byte[1024];
            int count;
            // read may return fewer than 1024 bytes, so only count bytes are copied on each pass;
            // -1 marks the end of the stream.
            while ((count = is.read(data)) != -1) {
                memoryStream.write(data, 0, count);
            }
            memoryStream.setPosition(0);
            return memoryStream;

        } catch (IOException e) {
            throw e;
        }

    }

    /***************************************************************************
     * Represents an internal OKHTTP interceptor; it passes requests through unchanged.
     *
     */
    private class OnescanPinningInterceptor implements Interceptor {
        private String pinTo = null;

        public OnescanPinningInterceptor(String pinTo) {
            this.pinTo = pinTo;
        }


        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            Response response = chain.proceed(request);

            return response;
        }
    }
}
