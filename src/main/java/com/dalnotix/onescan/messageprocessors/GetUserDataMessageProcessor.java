/*
 * Reads the user data stored in the repository at a host-supplied Path and returns it to the host
 * in a GetUserDataResponse message with a single Data payload. A request without exactly one
 * payload item gets no reply.
 */
package com.dalnotix.onescan.messageprocessors;

import com.dalnotix.onescan.IOnescanRepository;
import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.OnescanMessagePayloadItem;

import org.json.JSONObject;

// The repository user data retrieval message processor.
//
public class GetUserDataMessageProcessor extends AbstractMessageProcessor
{
    @Override
    public void processMessage(OnescanMessageBus onescanMessageBus, OnescanMessage onescanMessage) throws Exception
    {
        if (onescanMessage.getPayloadItemCount() == 1)
        {
            OnescanMessagePayloadItem payloadItem = onescanMessage.getPayloadItemForIndex(0);
            JSONObject payloadObject = payloadItem.getPayloadObject();
            // A missing Path throws a JSONException out of processMessage, and no response is
            // sent.
            String path = payloadObject.getString("Path");

            IOnescanRepository repository = onescanMessageBus.getRepository();
			Object userData = repository.getUserData(path);
			// When nothing is stored at the path, an empty JSON object is sent instead, so the
			// host always gets a Data payload with Success true.
			if (userData == null) userData = new JSONObject();

			OnescanMessage userDataMessage = new OnescanMessage();
			userDataMessage.setProcessType("OnescanClient");
			userDataMessage.setMessageType("GetUserDataResponse");
			userDataMessage.setSuccess(true);
			OnescanMessagePayloadItem dataPayload = new OnescanMessagePayloadItem();
			dataPayload.setPayloadName("Data");
			dataPayload.setPayloadObject(userData);
			userDataMessage.addPayloadItem(dataPayload);

			onescanMessageBus.sendToHost(userDataMessage);
        }
    }

    @Override
    public String processorType()
    {
        return "GetUserData";
    }
}
