/*
 * Builds preset OnescanMessage instances for the message bus and keeps no state, so one factory
 * can be shared. Each method creates an empty message and sets its process type and message type;
 * some also set a processor type, a signing authority, payload items or extra JSON fields. The bus
 * picks a processor for an "OnescanClient" message by its message type first, then by its
 * processor type, then falls back to "Passthrough".
 */
package com.dalnotix.onescan;

import com.dalnotix.onescan.payloads.DeviceStatusPayload;

import org.json.JSONException;

public class OnescanMessageFactory
{
	public OnescanMessageFactory()
	{
		// no construction required on this version of the message factory
	}
	
	public OnescanMessage createDeviceStartupMessage(OnescanMessageBus messagingBus) throws Exception
	{
		OnescanMessage onescanMessage = new OnescanMessage();
		onescanMessage.setProcessType("DeviceAuthority");
		onescanMessage.setMessageType("DeviceStartup");
		// "DeviceAuthority" messages are not looked up by message type, so this processor type is
		// what routes the message.
		onescanMessage.setMessageProcessorType("DeviceStartup");
		onescanMessage.setSigningAuthority(OnescanCertificateManager.SigningAuthority.SAEmbedded);
		return onescanMessage;
	}
	
	public OnescanMessage createDeviceStartupResponseMessage(OnescanMessageBus messagingBus, DeviceStatusPayload deviceStatusPayload) throws Exception
	{
		OnescanMessage onescanMessage = new OnescanMessage();
		onescanMessage.setProcessType("OnescanClient");
		onescanMessage.setMessageType("DeviceStatus");
		
		onescanMessage.addPayloadItem(deviceStatusPayload);
				
		onescanMessage.stripTransientState();
		
		return onescanMessage;
	}
	
	
	public OnescanMessage createRegisterUserOutcomeMessage(OnescanMessageBus messagingBus, boolean outcome) throws Exception
	{
		OnescanMessage onescanMessage = new OnescanMessage();
		onescanMessage.setProcessType("OnescanClient");
		
		// A true outcome gives "RegisterUserOutcomeGood", false gives "RegisterUserOutcomeBad".
		onescanMessage.setMessageType(outcome ? "RegisterUserOutcomeGood" :  "RegisterUserOutcomeBad");
		return onescanMessage;
	}
	
	public OnescanMessage createInitialiseCryptoMessage(boolean includeBackgroundCSRGeneration) throws JSONException
	{
		OnescanMessage onescanMessage = new OnescanMessage();
		onescanMessage.setProcessType("OnescanClient");
		onescanMessage.setMessageType("InitialiseCrypto");
		// The spelling "Intialisation" must match the registered processor type for this fallback
		// to resolve. "InitialiseCrypto" is also on the bus's list of messages allowed through
		// while it is locked.
		onescanMessage.setMessageProcessorType("Intialisation");
		// The bus passes true when no repository exists yet.
		onescanMessage.getAsJSONObject().put("includeBackgroundCSRGeneration", includeBackgroundCSRGeneration);			 
		
		return onescanMessage;		
	}
	
	public OnescanMessage createDeviceWiped(OnescanMessageBus messagingBus) throws Exception
	{
		OnescanMessage onescanMessage = new OnescanMessage();
		onescanMessage.setProcessType("OnescanClient");
		onescanMessage.setMessageType("DeviceWiped");
		
		return onescanMessage;
	}
	
	/**
	 * Produces a core message for onward processing elsewhere in the system
	 * @param messagingBus
	 * @param messageType
	 * @return
	 * @throws Exception 
	 */
	public OnescanMessage createCoreMessage(OnescanMessageBus messagingBus, String messageType) throws Exception
	{
		OnescanMessage onescanMessage = new OnescanMessage();
		// Because the process type is "OnescanClient", the bus tries messageType itself as the
		// processor key.
		onescanMessage.setProcessType("OnescanClient");
		onescanMessage.setMessageType(messageType);

		return onescanMessage;
	}
	
}
