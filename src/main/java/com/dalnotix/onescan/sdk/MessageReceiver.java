/*
 * Routes broadcast responses to one-shot handlers keyed by the extraState string. A caller
 * registers a handler under a state, and the response intent carries that same state plus the
 * message text. onReceive then looks the handler up, removes it, parses the message and dispatches
 * on its success flag.
 */
package com.dalnotix.onescan.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalnotix.onescan.OnescanMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * BroadcastReceiver for processing messages from Onescan ecosystem
 */
public class MessageReceiver extends BroadcastReceiver
{
    private Map<String, OnescanMessageCallback> messageHandlers;

    public MessageReceiver()
    {
        messageHandlers = new HashMap<String, OnescanMessageCallback>();
    }

    /**
     * This method registers a new one-shot handler for a message state
     * @param forState The extraState value of the intent to handle
     * @param genericMessageHandler The OnescanMessageCallback handler
     */
    public void registerHandler(String forState, OnescanMessageCallback genericMessageHandler)
    {
        // Registering again under the same state replaces the earlier handler.
        messageHandlers.put(forState, genericMessageHandler);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String resultMessage = intent.getStringExtra("onescanMessage");
        String extraState = intent.getStringExtra("extraState");

        // Intents missing either extra are ignored and leave any registered handler in place.
        if ((extraState != null) && (resultMessage != null)) {
            OnescanMessageCallback messageHandler = messageHandlers.get(extraState);

            if (messageHandler != null) {
                // Removed before dispatch so a handler runs at most once, even if it throws.
                messageHandlers.remove(extraState);

                try {
                    OnescanMessage message = new OnescanMessage(resultMessage);

                    if (message.getSuccess()) {
                        messageHandler.handleOnescanResponse(message);
                    } else {
                        messageHandler.handleOnescanFailedResponse(message);
                    }
                } catch (Exception e) {
                    // Parse failures and exceptions thrown by either handler method both end up
                    // here.
                    messageHandler.handleExceptionResponse(e);
                }
            }
        }
    }
}
