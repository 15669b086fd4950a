/*
 * Writes one piece of user data into the repository under a path chosen by the caller, saves the
 * repository with the vault key held in the secure state, then tells the host that the update
 * succeeded.
 */
package com.dalnotix.onescan.messageprocessors;

import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.OnescanMessagePayloadItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateUserDataMessageProcessor extends AbstractMessageProcessor {
    @Override
    public void processMessage(OnescanMessageBus messageBus, OnescanMessage message) throws Exception {
        // A message with any payload count other than one is ignored and gets no reply.
        if (message.getPayloadItemCount() == 1) {
            OnescanMessagePayloadItem payloadItem = message.getPayloadItemForIndex(0);
            JSONObject jsonObject = payloadItem.getPayloadObject();
            String propertyKey = jsonObject.getString("Path");
            // Data may be an object or an array; if it is neither, nothing is stored, but the save
            // and the success reply still happen.
            JSONObject userData = jsonObject.optJSONObject("Data");

            if (userData != null) {
                messageBus.getRepository().setUserData(propertyKey, userData);
            } else {
                JSONArray arr = jsonObject.optJSONArray("Data");
                if (arr != null) {
                    messageBus.getRepository().setUserData(propertyKey, arr);
                }
            }

            // The save uses the vault key that RegisterUser places in the secure state.
            messageBus.getRepository().saveRepository(messageBus.getApplicationContext(), messageBus.getSecureState().getVaultKey());

            OnescanMessage hostMessage = new OnescanMessage();
            hostMessage.setProcessType("OnescanClient");
            hostMessage.setMessageType("UpdateUserDataResponse");
            hostMessage.setSuccess(true);
            messageBus.sendToHost(hostMessage);
        }
    }

    @Override
    public String processorType() {
        return "UpdateUserData";
    }
}
