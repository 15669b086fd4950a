/*
 * Wraps one JSON object that holds a payload's name under "PayloadName" and its value under
 * "Payload". Every getter reads from and every setter writes into that same root object, and
 * getAsJSONObject returns it directly, so changes made through either path are shared.
 */
package com.dalnotix.onescan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a payload item in a Onescan Message jsonBody
 * 
 *
 */
public class OnescanMessagePayloadItem 
{
	private static final String CONST_JSONPAYLOAD_OBJECT_PROP = "JsonPayload";	
	private static final String CONST_PAYLOAD_NAME_PROP = "PayloadName";
	private static final String CONST_PAYLOAD_OBJECT_PROP = "Payload";
	private JSONObject root;  
	
	public OnescanMessagePayloadItem() throws JSONException 
	{
		this(new JSONObject());
	}

	public OnescanMessagePayloadItem(JSONObject jsonObject) throws JSONException 
	{
		// The given object becomes the root as is, so later edits by the caller show up here.
		root = jsonObject;
	}	
	
	public OnescanMessagePayloadItem(String payloadName) throws JSONException
	{
		this(payloadName, null);
	}
	
	public OnescanMessagePayloadItem(String payloadName, Object payloadObject) throws JSONException 
	{	
		root = new JSONObject();
		
		// A null name or object leaves its key out entirely; getPayloadName then throws
		// JSONException, because getString fails on a missing key.
		if (payloadName != null)
			root.put(CONST_PAYLOAD_NAME_PROP, payloadName);
		
		if (payloadObject != null)
			root.put(CONST_PAYLOAD_OBJECT_PROP, payloadObject);
	}

	public String getPayloadName() throws JSONException
	{
		return root.getString(CONST_PAYLOAD_NAME_PROP);
	}

	public void setPayloadName(String payloadName) throws JSONException
	{
		root.put(CONST_PAYLOAD_NAME_PROP, payloadName);
	}

	public String getJsonPayload() throws JSONException
	{
		// Reads the "JsonPayload" key, which throws if it is absent; getPayloadObject then parses
		// this string and throws unless it is JSON object text.
		return root.getString(CONST_JSONPAYLOAD_OBJECT_PROP);
	}

	public JSONObject getPayloadObject() throws JSONException 
	{
		// wraps what is already a JSONified payload in a JSONObject
		JSONObject jsonObject = new JSONObject(getJsonPayload());
		return jsonObject;
	}
	
	/**
	 * Assign a payload object to the message body. 
	 * @param newPayloadObject
	 * @throws JSONException
	 */
	public void setPayloadObject(Object newPayloadObject) throws JSONException 
	{
		// Replaces any earlier "Payload" value.
		root.put(CONST_PAYLOAD_OBJECT_PROP, newPayloadObject);
	}

	public JSONObject getAsJSONObject() throws JSONException 
	{
		return root;
	}
}
