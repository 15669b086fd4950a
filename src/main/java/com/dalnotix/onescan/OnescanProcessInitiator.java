package com.dalnotix.onescan;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class OnescanProcessInitiator 
{

	
	/**
	 * Detects whether a URI targets an onescan endpoint.
	 * @param uri
	 * @return
	 */
	public boolean isOnescanURI (Uri uri) 
	{
		String scheme = uri.getScheme();		
		return scheme.toLowerCase().startsWith("onescan") || isIntentUri(uri);
	}
	
	/**
	 * Resolve enhanced intent-based scans.
	 * Example URI: 
	 * intent://scan/?id=996561&d=60#Intent;scheme=onescan;package=com.dalnotix.installer;end
	 * @param uri
	 * @return
	 */
	private boolean isIntentUri(Uri uri) 
	{
		// All four conditions must hold: scheme intent, authority scan, a non-empty id query
		// parameter, and a fragment containing "scheme=onescan;". The example passes, since id is
		// 996561 and its fragment contains scheme=onescan;.
		boolean isIntentSchema = false;
		String schema = uri.getScheme().toLowerCase();
		if ("intent".equals(schema)) {
			String authority = (uri.getAuthority() == null) ? null : uri.getAuthority().toLowerCase();
			if ("scan".equals(authority)) {
				String id = uri.getQueryParameter("id");
				String fragment = uri.getFragment();
				if ((id != null) && (0 < id.length()) && (fragment != null) 
						&& fragment.toLowerCase().contains("scheme=onescan;")) {
					isIntentSchema = true;
				}
			}
		}
		
		return isIntentSchema;
	}


	/**
	 * Notifies the Onescan Service that a process should be initiated
	 * @param visualCode
	 */
	public void initiateProcess(String visualCode)
	{
		JSONObject params = new JSONObject();
		try
		{
			params.put("VisualCode", visualCode);		
			internalInitiateProcess(null, params);
		}
		catch (JSONException e)
		{
			e.printStackTrace();			
		}
			
	}
	
	/**
	 * Notifies the Onescan Service that a process should be initiated
	 * @param uri
	 */
	public void initiateProcess(Uri uri)
	{
		JSONObject params = new JSONObject();
		// getQueryParameter returns only the first value of a repeated key, so later values are
		// dropped.
		for (String key : uri.getQueryParameterNames())
		{
			String value = uri.getQueryParameter(key);
			try {
				params.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		internalInitiateProcess(null, params);
	}
	
	/**
	 * Both callers pass a null context, which getInstance uses only when no bus exists yet. The
	 * message goes to the host via sendToHost, not processMessage, so the lock check does not
	 * apply.
	 */
	private void internalInitiateProcess(Context context, JSONObject params)
	{
		try {

			// Create a new onescan message
			OnescanMessage anOnescanMessage = new OnescanMessage();
			anOnescanMessage.setProcessType("OnescanClient");
			anOnescanMessage.setMessageType("InitiateProcess");

			// The code data payload contains the query string data extracted from a URI
			OnescanMessagePayloadItem codeDataPayloadItem = new OnescanMessagePayloadItem();
			codeDataPayloadItem.setPayloadName("CodeData");
			codeDataPayloadItem.setPayloadObject(params); // jsonized params
			anOnescanMessage.addPayloadItem(codeDataPayloadItem);

			// Submit the message
			OnescanMessageBus.getInstance(context).sendToHost(anOnescanMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}	
}
