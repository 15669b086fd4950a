/*
 * A background IntentService that takes app requests and passes them to the message bus. Each
 * start command first gets the singleton OnescanMessageBus and initialises the NetworkManager with
 * it. The intent is then queued, and onHandleIntent runs on the service's worker thread. That
 * handler either asks the network manager to signal the current status or sends a JSON message,
 * plus optional extra state, to the bus.
 */
package com.dalnotix.onescan;

import android.app.IntentService;
import android.content.Intent;

import com.dalnotix.onescan.networking.NetworkManager;

public class OnescanService extends IntentService
{

    public static final String PARAM_MESSAGE = "message";
    public static final String PARAM_EXTRA_STATE = "extraState";
    public static final String CONST_EVENT_LISTENER_NAME = "OnescanEvent";
    public static final String CONST_EVEBT_ONESCAN_SDK_EVENT = "OnescanSDKEvent";
    private NetworkManager networkManager = new NetworkManager();

    @Override
    protected void finalize()
    {
    }

    public OnescanService() {
        super("OnescanCoreService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        OnescanLogger.log(this, "OnescanCoreService start");

        //MessageBus Singleton initialization
        OnescanMessageBus messageBus = OnescanMessageBus.getInstance(this);

        networkManager.initialize(messageBus);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // The action must be non-null. The two checks below are independent:
        // "requestNetworkStatus" is matched ignoring case, "handleMessage" exactly.
        String intentAction = intent.getAction();

        if (intentAction.equalsIgnoreCase("requestNetworkStatus"))
        {
            networkManager.signalCurrentStatus();
        }

        if (intentAction.equals("handleMessage"))
        {
            String jsonMessage = intent.getStringExtra(PARAM_MESSAGE);
            // Defaults to "" so the bus never gets a null extra state when the extra is missing.
            String extraState = "";
            if (intent.hasExtra(PARAM_EXTRA_STATE)) {
                extraState = intent.getStringExtra(PARAM_EXTRA_STATE);
            }

            OnescanLogger.log(this, "Received: " + jsonMessage);
            try
            {
                OnescanMessageBus messageBus = OnescanMessageBus.getInstance(this);

                messageBus.handleMessage(jsonMessage, extraState);
            }
            catch (Exception ex)
            {
                // Exceptions are logged and dropped, so one bad message does not stop the service
                // from handling later intents.
                OnescanLogger.log(this, "Unexpected exception received: " + ex.getMessage());
            }
        }
    }
}
