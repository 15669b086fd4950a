/*
 * Checks connectivity through the system ConnectivityManager and pushes the result to the host as
 * a message over the bus. initialize must be called before either method, because both read the
 * bus field and would otherwise throw NullPointerException.
 */
package com.dalnotix.onescan.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.OnescanMessagePayloadItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers whether the device is online and reports it to the host as
 * OnescanClient:NetworkStatus{NetworkStatus:{IsOnline}}.
 */
public class NetworkManager
{
	private OnescanMessageBus messageBus;

	public NetworkManager()
	{
	}

	public void initialize(OnescanMessageBus messageBus)
	{
		this.messageBus = messageBus;
	}

	public boolean isOnline()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) messageBus.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline, as does a network that
		// exists but is still connecting.
		NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public void signalCurrentStatus()
	{
		try
		{
			OnescanMessage statusMessage = new OnescanMessage();
			statusMessage.setProcessType("OnescanClient");
			statusMessage.setMessageType("NetworkStatus");
			JSONObject status = new JSONObject();
			status.put("IsOnline", isOnline());
			statusMessage.addPayloadItem(new OnescanMessagePayloadItem("NetworkStatus", status));
			messageBus.sendToHost(statusMessage);
		}
		catch (JSONException e)
		{
			// A failure while building the JSON payload goes to the bus's internal-error handler
			// instead of propagating.
			messageBus.signalInternalError(e);
		}
	}
}
