/*
 * Wraps a mutable org.json object that holds a message's header fields, a Payloads array and a
 * transient-state object used only while the message is handled locally. The constructors make
 * sure Payloads and the transient state exist, and default the signing authority to SAUndefined.
 * Payload items are read and added through OnescanMessagePayloadItem wrappers over the array's
 * entries. Before sending, prepareForTransmission adds a DeviceIdentity block, turns each payload
 * body into JSON text and removes the transient state. sanitiseForHost does the last two steps and
 * also defaults Success to true.
 */
package com.dalnotix.onescan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnescanMessage {
	
	/**
	 * Key of the object inside root that holds local state: the signing authority ordinal and the
	 * processor type. It is removed by prepareForTransmission and sanitiseForHost.
	 */
	private static final String CONST_TRANSIENT_STATE = "$TransientState$";
	private static final String CONST_SIGNING_AUTHORITY_STATE = "SigningAuthority";
	private static final String CONST_VERSION_PROP="Version";
	private static final String CONST_PROCESS_TYPE_PROP="ProcessType";
	private static final String CONST_MESSAGE_TYPE_PROP="MessageType";
	private static final String CONST_PLAYMODE_TYPE_PROP="PlayMode";
	private static final String CONST_MESSAGE_PROCESSOR="MessageProcessor";
	private static final String CONST_PAYLOADS_TYPE_PROP="Payloads";
	private static final String CONST_DEVICE_IDENTITY_PROP = "DeviceIdentity"; 
	
	private static final String CONST_OSTYPE_PROP = "OSType";
	private static final String CONST_DEVICE_ID_PROP = "DeviceId";
	private static final String CONST_DEVICE_MODEL_PROP = "Model";
	private static final String CONST_CLIENT_BUILD_VERSION_PROP = "ClientBuildVersionCode";
	private static final String CONST_LOCALE_COUNTRY_PROP = "LocaleCountry";
	private static final String CONST_LOCALE_LANG_PROP = "LocaleLanguage";
	
	private static final String CONST_CERTIFICATE_NAME_PROP = "CertificateCommonName"; 

	
	/**
	 * extraState and sourceMessage live only on this object and are not part of the JSON returned
	 * by getAsJson.
	 */
	private String extraState = "";
	private JSONObject root;
	
	/**
	 * Keeps the given object itself and adds Payloads and the transient state only when they are
	 * missing. An existing transient state keeps its own signing authority.
	 */
	public OnescanMessage(JSONObject jsonObject) throws JSONException {
		root =  jsonObject;
		if(!root.has(CONST_PAYLOADS_TYPE_PROP))
			root.put(CONST_PAYLOADS_TYPE_PROP, new JSONArray());
		if(!root.has(CONST_TRANSIENT_STATE))
		{
			root.put(CONST_TRANSIENT_STATE, new JSONObject());
			setSigningAuthority(OnescanCertificateManager.SigningAuthority.SAUndefined);
		}
	}
	
	/**
	 * Starts from an empty object, so the message gets an empty Payloads array, SAUndefined and
	 * Version "1".
	 */
	public OnescanMessage() throws JSONException
	{
		this("");
		setVersion("1");
	}

	public OnescanMessage(String json) throws JSONException
	{
		// An empty string yields a new empty object instead of being parsed, because parsing ""
		// would throw JSONException.
		this((json.equals("")?(new JSONObject()):(new JSONObject(json))));
	}
	
	private JSONArray getPayloadItems() throws JSONException
	{
		return root.getJSONArray(CONST_PAYLOADS_TYPE_PROP); 
	}
	
	private void removeTransientState() throws Exception {
		if(getAsJSONObject().has(CONST_TRANSIENT_STATE))
		{
			getAsJSONObject().remove(CONST_TRANSIENT_STATE);
		}
	}
	
	private void setVersion(String version) throws JSONException
	{
		root.put(CONST_VERSION_PROP, version);
	}
	
	public void setProcessType(String processType) throws JSONException
	{
		root.put(CONST_PROCESS_TYPE_PROP, processType);
	}
	
	public String getProcessType() throws JSONException
	{
		// optString returns an empty string for a missing key, so a message without ProcessType
		// yields "".
		String processType = root.optString(CONST_PROCESS_TYPE_PROP);
		if(processType==null)
			processType = "";
		return processType;
	}

	public String getMessageKey() throws JSONException{
		// Joins the two types with a colon. ProcessType "Login" and MessageType "Start" give
		// "Login:Start", and with both missing the key is just ":".
		return getProcessType()+":"+getMessageType();
	}
	
	public void setSuccess(boolean value) throws JSONException
	{
		root.put("Success", value);
	}
	
	public boolean getSuccess() throws JSONException
	{
		// A missing Success reads as false.
		return root.optBoolean("Success");
	}

	public void setMessageType(String messageType) throws JSONException
	{
		root.put(CONST_MESSAGE_TYPE_PROP, messageType);
	}


	public String getMessageType() throws JSONException
	{
		String messageType = root.optString(CONST_MESSAGE_TYPE_PROP);
		if(messageType==null)
			messageType = "";
		return messageType;
	}

	public boolean getPlayMode() throws JSONException
	{
		// getBoolean throws JSONException when PlayMode is absent rather than returning false.
		return root.getBoolean(CONST_PLAYMODE_TYPE_PROP);
	}

	/**
	 * The authority is stored as its enum ordinal and mapped back through values(), so reordering
	 * the enum changes how stored numbers read. After the transient state is removed, this throws
	 * JSONException.
	 */
	public OnescanCertificateManager.SigningAuthority getSigningAuthority() throws JSONException
	{
		int signingAuthorityAsInt = getTransientState().getInt(CONST_SIGNING_AUTHORITY_STATE);
		OnescanCertificateManager.SigningAuthority signingAthority = OnescanCertificateManager.SigningAuthority.values()[signingAuthorityAsInt];
		return signingAthority;
	}

	public void setSigningAuthority(OnescanCertificateManager.SigningAuthority authority) throws JSONException
	{
		int signingAuthorityAsInt = authority.ordinal();
		getTransientState().put(CONST_SIGNING_AUTHORITY_STATE, signingAuthorityAsInt);
	}
	
	public void addPayloadItem(OnescanMessagePayloadItem payloadItem) throws JSONException
	{
		getPayloadItems().put(payloadItem.getAsJSONObject());
	}

	public int getPayloadItemCount() throws JSONException
	{
		return getPayloadItems().length();
	}
	
	/**
	 * Wraps the array entry at index; an index outside the array makes getJSONObject throw
	 * JSONException.
	 */
	public OnescanMessagePayloadItem getPayloadItemForIndex(int index) throws JSONException
	{
		JSONObject jsonObject = getPayloadItems().getJSONObject(index);
		return new OnescanMessagePayloadItem(jsonObject);
	}

	
	/**
	 * Compares names ignoring case and returns the first match; a null name or no match gives
	 * null.
	 */
	public OnescanMessagePayloadItem findPayloadItemByName(String payloadName) throws JSONException {
		getPayloadItems();
		OnescanMessagePayloadItem payloadItemForIndex = null;
		String payloadItemName;
		for(int idx=0;idx<getPayloadItemCount();idx++){
			payloadItemForIndex = getPayloadItemForIndex(idx);
			payloadItemName = payloadItemForIndex.getPayloadName();
			if(payloadName!=null && payloadItemName.compareToIgnoreCase(payloadName)==0)
				return payloadItemForIndex; 
		}
		return null;
	}

	
	/**
	 * Changes this message in place and returns it. DeviceIdentity is filled from the bus device,
	 * the app's versionCode, the current locale and the tenant ID. The transient state is dropped
	 * last, so getSigningAuthority fails after this call.
	 */
	public OnescanMessage prepareForTransmission(OnescanMessageBus messageBus) throws Exception {
		OnescanDevice device = messageBus.getDevice();
		JSONObject deviceIdentity = new JSONObject(); 
		deviceIdentity.put(CONST_OSTYPE_PROP, device.getOSType());
		deviceIdentity.put(CONST_DEVICE_ID_PROP, device.getDeviceId());
		deviceIdentity.put(CONST_DEVICE_MODEL_PROP, device.getModel());
		Context applicationContext = messageBus.getApplicationContext();
        PackageInfo pInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
		String clientBuildVersionCode = Integer.toString(pInfo.versionCode);
        deviceIdentity.put(CONST_CLIENT_BUILD_VERSION_PROP, clientBuildVersionCode);
        OnescanLocale locale = new OnescanLocale(messageBus.getApplicationContext());
        deviceIdentity.put(CONST_LOCALE_COUNTRY_PROP,locale.getCountry());
        deviceIdentity.put(CONST_LOCALE_LANG_PROP,locale.getLanguage());
         
        deviceIdentity.put("TenantID", messageBus.getTenantID());
        
		getAsJSONObject().put(CONST_DEVICE_IDENTITY_PROP, deviceIdentity);
		stringifyPayloads();
		removeTransientState();
		return this;
	}
	
	
	// Replaces each "Payload" object or array with its JSON text under "JsonPayload"
	public void stringifyPayloads() throws Exception {
		// Uses the literal key "Payloads", which throws JSONException if the key is absent, as it
		// can be after setFromJSONObject.
		JSONArray payloads = getAsJSONObject().getJSONArray("Payloads");
		
		for (int idx=0;idx<payloads.length();idx++){
			JSONObject payload = payloads.optJSONObject(idx);
			
			// Items without a Payload key are left alone. A Payload that is neither an object nor
			// an array becomes an empty JsonPayload string.
			if(payload.has("Payload")){
				String stringyfied = "";
				JSONObject jsonObject = payload.optJSONObject("Payload");
				if(jsonObject!=null){
					stringyfied = jsonObject.toString();
				}else{
					JSONArray jsonArray = payload.optJSONArray("Payload");
					if(jsonArray!=null){
						stringyfied = jsonArray.toString();
					}
				}
				// For example, a Payload of {"a":1} leaves the item with JsonPayload set to the
				// text {"a":1} and no Payload key.
				payload.put("JsonPayload", stringyfied);
				payload.remove("Payload");
			}
		}
	}

	/**
	 * Sets Success to true only when the key is absent, so an explicit false is kept. Unlike
	 * prepareForTransmission, it adds no device identity.
	 */
	public void sanitiseForHost() throws Exception{
		JSONObject rawMessage = getAsJSONObject();
		if(!rawMessage.has("Success"))
			rawMessage.put("Success", true);
		stringifyPayloads();
		removeTransientState();
	}
	
	public void stripTransientState() throws Exception
	{
		// Same effect as removeTransientState without the presence check; JSONObject.remove on a
		// missing key does nothing.
		getAsJSONObject().remove(CONST_TRANSIENT_STATE);
	}
	
	
	/**
	 * Stored in the transient state, so it is lost when that state is removed, and it reads as an
	 * empty string when unset.
	 */
	public void setMessageProcessorType(String processorType) throws JSONException{
		getTransientState().put(CONST_MESSAGE_PROCESSOR, processorType);
	}

	public String getMessageProcessorType() throws JSONException{
		return getTransientState().optString(CONST_MESSAGE_PROCESSOR);
	}


	public JSONObject getAsJSONObject() throws JSONException
	{
		// Returns the live object, so edits made through it change this message.
		return root;
	}
	
	public void setFromJSONObject(JSONObject jsonObject) throws JSONException
	{
		// Replaces root as given; unlike the constructors, it does not add Payloads or the
		// transient state when they are missing.
		root = jsonObject;
	}
	
	public String getAsJson() throws Exception
	{
		return getAsJSONObject().toString();
	}

	public JSONObject getTransientState() throws JSONException
	{
		// Throws JSONException once the transient state has been removed, or when it is missing
		// from an object set through setFromJSONObject.
		return root.getJSONObject(CONST_TRANSIENT_STATE);
	}
	
	public String getExtraState() {
		return extraState;
	}
	public void setExtraState(String state) {
		this.extraState = state;
	}

	
	/**
	 * Reference to another message, held only in memory and never written into the JSON.
	 */
	private OnescanMessage sourceMessage = null;
	public OnescanMessage getSourceMessage() {
		return sourceMessage;
	}
	public void setSourceMessage(OnescanMessage message) {
		this.sourceMessage = message;
	}
	
}
