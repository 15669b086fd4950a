/*
 * Wraps the JVM's default SSLSocketFactory, forwards every call to it, then filters the protocol
 * list of each socket it returns. Calling DisableSSL3ForTLS affects HttpsURLConnections opened
 * afterwards in the process, not connections that already exist. Cipher suite queries pass through
 * unchanged.
 */
package com.dalnotix.onescan.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The platform's default TLS socket factory with SSLv3 taken out of the enabled protocols of
 * every socket it makes.
 */
public class NoSSLv3Factory extends SSLSocketFactory
{
	private final SSLSocketFactory delegate;

	public NoSSLv3Factory()
	{
		delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();
	}

	/**
	 * Makes every later HttpsURLConnection use this factory.
	 */
	public static void DisableSSL3ForTLS()
	{
		HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3Factory());
	}

	@Override
	public String[] getDefaultCipherSuites()
	{
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites()
	{
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
	{
		return patch(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException
	{
		return patch(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
	{
		return patch(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException
	{
		return patch(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
	{
		return patch(delegate.createSocket(address, port, localAddress, localPort));
	}

	private Socket patch(Socket s)
	{
		// Sockets that are not SSL sockets are returned untouched.
		if (s instanceof SSLSocket)
		{
			SSLSocket sslSocket = (SSLSocket) s;
			List<String> protocols = new ArrayList<String>();
			// Only the exact name SSLv3 is removed and the rest keep their order, e.g. [SSLv3,
			// TLSv1, TLSv1.2] becomes [TLSv1, TLSv1.2]. If SSLv3 was the only enabled protocol,
			// the socket is left with none.
			for (String protocol : sslSocket.getEnabledProtocols())
				if (!"SSLv3".equals(protocol))
					protocols.add(protocol);
			sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
		}
		return s;
	}
}
