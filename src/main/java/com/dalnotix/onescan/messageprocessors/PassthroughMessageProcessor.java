/*
 * Forwards any message unchanged to the platform, waits for the reply, sanitises it and delivers
 * it to the host; exceptions from the platform call propagate to the caller.
 */
package com.dalnotix.onescan.messageprocessors;

import com.dalnotix.onescan.OnescanClient;
import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.OnescanMessageBus;

public class PassthroughMessageProcessor extends AbstractMessageProcessor
{
  public PassthroughMessageProcessor()
  {

  }

  @Override
  public void processMessage(OnescanMessageBus messageBus, OnescanMessage message) throws Exception
  {
    sendMessageToPlatform(messageBus, message);
  }

  @Override
  public String processorType()
  {
    return "Passthrough";
  }

  private void sendMessageToPlatform(OnescanMessageBus messageBus, OnescanMessage message) throws Exception
  {
    OnescanMessage responseMessage = OnescanClient.sendMessageToPlatform(messageBus, message);

    // Sanitising runs before sendToHost, so the host receives only the sanitised reply.
    responseMessage.sanitiseForHost();

    messageBus.sendToHost(responseMessage);
  }

}
