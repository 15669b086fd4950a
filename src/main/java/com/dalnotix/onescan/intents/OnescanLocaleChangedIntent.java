package com.dalnotix.onescan.intents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalnotix.onescan.OnescanLocale;
import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.OnescanMessagePayloadItem;

import org.json.JSONObject;

/**
 * 
 * This receiver notifies OnescanHost of a locale change using the Onescan Message Bus,
 * sending the current country and language.
 * 
 */

public class OnescanLocaleChangedIntent extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Any exception from building or sending the message is caught, so onReceive never throws
		// and the host simply gets no update.
		try {
			
			// Get reference to message bus
			
			OnescanMessageBus onescanMessageBus = OnescanMessageBus.getInstance(context);
			
			// Create locale changed message to send to Onescan Host
			
			OnescanMessage localeChangedMessage = onescanMessageBus.getMessageFactory()
					.createCoreMessage(onescanMessageBus, "LocaleChanged");
			
			// Create message payload
			
			OnescanMessagePayloadItem localeChangedPayload = new OnescanMessagePayloadItem();
			// Uses the same name as the message type created above.
			localeChangedPayload.setPayloadName("LocaleChanged");
			
			JSONObject localeChangedPayloadObject = new JSONObject();
			
			OnescanLocale onescanLocale = new OnescanLocale(onescanMessageBus.getApplicationContext());
			
			// Country and Language are the only payload keys, read from OnescanLocale when the
			// broadcast arrives.
			localeChangedPayloadObject.put("Country", onescanLocale.getCountry());
			localeChangedPayloadObject.put("Language", onescanLocale.getLanguage());
			
			localeChangedPayload.setPayloadObject(localeChangedPayloadObject);
			
			// Update message object with payload information
			
			localeChangedMessage.addPayloadItem(localeChangedPayload);
			
			// Send message to host
			
			onescanMessageBus.sendToHost(localeChangedMessage);
			
		}
		catch (Exception ex) {
			
			// Failing to notify the host of the locale change is ignored.
			
		}
		
	}

}
