/*
 * Sets up the crypto engine and opens the embedded certificates the first time an initialisation
 * message arrives, using the bus's initialised flag to skip later requests.
 */
package com.dalnotix.onescan.messageprocessors;

import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.OnescanMessageBus;

import org.json.JSONObject;

// The crypto initialisation message processor is responsible for initialising the crypto engine when it is first
// required.
//
public class InitialisationMessageProcessor extends AbstractMessageProcessor
{
    private static final String CONST_MESSAGE_INITIALISE_CRYPTO = "InitialiseCrypto";

    @Override
    public void processMessage(OnescanMessageBus onescanMessageBus, OnescanMessage onescanMessage) throws Exception
    {
        initialiseCrypto(onescanMessageBus, onescanMessage);
    }

    @Override
    public String processorType()
    {
        return "Intialisation";
    }

    private void initialiseCrypto(OnescanMessageBus onescanMessageBus, OnescanMessage onescanMessage) throws Exception
    {
        // setInitialised runs only after both steps succeed, so if either throws, the next
        // initialisation message retries the whole sequence.
        if (!onescanMessageBus.getInitialised())
        {
            JSONObject json = onescanMessage.getAsJSONObject();
            // The flag is read from the whole message's JSON rather than from a payload item, and
            // getBoolean throws when it is missing, before anything is initialised.
            boolean includeBackgroundCSRGeneration = json.getBoolean("includeBackgroundCSRGeneration");

            onescanMessageBus.getCrypto().initialise(includeBackgroundCSRGeneration);
            onescanMessageBus.getCertificateManager().openEmbedded(onescanMessageBus.getApplicationContext());
            onescanMessageBus.setInitialised();
        }
    }
}
