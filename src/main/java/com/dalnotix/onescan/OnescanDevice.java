/*
 * Reports the OS type, model and device id that identify this device to the platform. The id is
 * fetched on every call through the message bus singleton's repository, and a repository failure
 * becomes an empty id.
 */
package com.dalnotix.onescan;

import android.content.Context;
import android.os.Build;

import com.dalnotix.onescan.exceptions.EOnescanException;

/**
 * Describes this device to the platform. The device id is the repository's local ident, a random
 * id kept for the life of the install.
 */
public class OnescanDevice
{
	private final Context context;

	public OnescanDevice(Context context)
	{
		this.context = context;
	}

	public String getOSType()
	{
		return "Android";
	}

	/**
	 * Empty when the ident cannot be read.
	 */
	public String getDeviceId()
	{
		try
		{
			return OnescanMessageBus.getInstance(context).getRepository().localIdent(context);
		}
		catch (EOnescanException e)
		{
			return "";
		}
	}

	public String getModel()
	{
		return Build.MODEL;
	}
}
