/*
 * Resolves platform endpoints from JVM system properties each time they are asked for, so a
 * property changed at run time affects the next request. The built-in default base URL is used
 * when neither property is set. The two timeouts are fixed values.
 */
package com.dalnotix.onescan;

/**
 * Where the platform is and how long to wait for it. The platform base URL comes from the system
 * property "onescan.platform" (a named configuration reads "onescan.platform.NAME" first); the
 * Device Authority takes the message type appended to its endpoint, the Device Gateway takes every
 * other message at one URL.
 */
public class OnescanConfiguration
{
	private static final String CONST_PLATFORM_PROPERTY = "onescan.platform";
	private static final String CONST_DEFAULT_PLATFORM = "http://localhost:8080/";

	private String configurationName = "";

	public OnescanConfiguration()
	{
	}

	/**
	 * Selects a named set of endpoints; an empty name selects the default set.
	 */
	public void loadNamedConfiguration(OnescanMessageBus messageBus, String name)
	{
		configurationName = name;
	}

	private String getPlatformEndpoint()
	{
		String platform = System.getProperty(CONST_PLATFORM_PROPERTY, CONST_DEFAULT_PLATFORM);
		if (configurationName.length() > 0)
			platform = System.getProperty(CONST_PLATFORM_PROPERTY + "." + configurationName, platform);
		// A trailing slash is ensured, so the endpoint suffixes below always join with exactly one
		// separator.
		return platform.endsWith("/") ? platform : platform + "/";
	}

	public String getDeviceAuthorityEndpoint()
	{
		return getPlatformEndpoint() + "DeviceAuthority/";
	}

	public String getDeviceGatewayEndpoint()
	{
		return getPlatformEndpoint() + "DeviceGateway";
	}

	public int getHttpConnectTimeoutMilliSeconds()
	{
		return 30000;
	}

	public int getHttpRequestTimeoutMilliSeconds()
	{
		return 60000;
	}
}
