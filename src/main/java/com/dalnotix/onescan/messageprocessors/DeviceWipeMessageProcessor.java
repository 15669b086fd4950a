/*
 * Asks the platform whether the device should be wiped, wipes local state only when the reply's
 * Onescan.WipeDevice payload holds a true Result, then locks the message bus and reports the
 * outcome to the host. The host's message is built fresh, so nothing else from the platform reply
 * reaches it.
 */
package com.dalnotix.onescan.messageprocessors;

import com.dalnotix.onescan.OnescanClient;
import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.OnescanMessagePayloadItem;

import org.json.JSONObject;

// The device wipe message processor. Incoming message from host app contains a request to send a message to
// the Onescan servers instructing the device to wipe itself. The response to the instruction to wipe the device
// will instruct this processor to wipe the device.
//
public class DeviceWipeMessageProcessor extends AbstractMessageProcessor
{
	@Override
	public void processMessage(OnescanMessageBus onescanMessageBus, OnescanMessage onescanMessage) throws Exception
	{
		OnescanMessage wipeDeviceMessage = new OnescanMessage();
		wipeDeviceMessage.setProcessType("DeviceProcess");
		wipeDeviceMessage.setMessageType("WipeDevice");

		wipeDeviceMessage = OnescanClient.sendMessageToPlatform(onescanMessageBus, wipeDeviceMessage);
        // A missing payload item or a missing Result leaves result false, so no wipe happens.
        OnescanMessagePayloadItem wipeDevicePayload = wipeDeviceMessage.findPayloadItemByName("Onescan.WipeDevice");
        boolean result = false;
        if (wipeDevicePayload != null) {
            result = wipeDevicePayload.getPayloadObject().optBoolean("Result", false);
        }

        if (result) {
            onescanMessageBus.wipe();
        }

        wipeDeviceMessage = new OnescanMessage();
		wipeDeviceMessage.setProcessType("DeviceProcess");
		wipeDeviceMessage.setMessageType("WipeDevice");
		OnescanMessagePayloadItem wipePayloadItem = new OnescanMessagePayloadItem();
		wipePayloadItem.setPayloadName("Onescan.WipeDevice");
		JSONObject wipePayload = new JSONObject();
		wipePayload.put("Result", result);

		wipePayloadItem.setPayloadObject(wipePayload);
		wipeDeviceMessage.addPayloadItem(wipePayloadItem);

		// Success is true even when result is false, so the host must read Result to learn whether
		// the wipe took place.
		wipeDeviceMessage.setSuccess(true);

		// The bus is locked on every path, whether or not a wipe happened, before the message is
		// sanitised and sent.
		onescanMessageBus.lockMessageBus();
		wipeDeviceMessage.sanitiseForHost();
		onescanMessageBus.sendToHost(wipeDeviceMessage);
	}

	@Override
	public String processorType()
	{
		return "WipeDevice";
	}
}
