/*
 * Handles the bus start message: when a "Start" payload names a configuration, that configuration
 * is loaded into the bus. If the bus then reports itself initialised, a device startup message
 * built by the bus's message factory is queued on it.
 */
package com.dalnotix.onescan.messageprocessors;

import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.OnescanMessagePayloadItem;

public class MessageBusStartMessageProcessor extends AbstractMessageProcessor
{
  private static final String CONST_MESSAGE_START = "MessageBusStart";

  public MessageBusStartMessageProcessor()
  {

  }

  @Override
  public void processMessage(OnescanMessageBus messageBus, OnescanMessage message) throws Exception
  {
    // Messages of any other type are ignored without error, so a wrong type routed here produces
    // nothing.
    if (message.getMessageType().equals(CONST_MESSAGE_START))
    {
      start(messageBus, message);
    }
  }

  @Override
  public String processorType()
  {
    return CONST_MESSAGE_START;
  }

  private void start(OnescanMessageBus messageBus, OnescanMessage message) throws Exception
  {
    // does the message include a namedConfig?
    OnescanMessagePayloadItem item = message.findPayloadItemByName("Start");
    if (item != null)
    {
      String namedConfig = item.getPayloadObject().optString("namedConfiguration");
      if (namedConfig != null)
      {
        messageBus.getConfiguration().loadNamedConfiguration(messageBus, namedConfig);
      }
    }

    // This is checked after the configuration load, so a named configuration loaded above is
    // already in place before device startup is queued.
    if (messageBus.getInitialised())
    {
      // invoke DeviceStartup
      OnescanMessage deviceStartupMessage = messageBus.getMessageFactory().createDeviceStartupMessage(messageBus);
      messageBus.submitMessage(deviceStartupMessage);
    }
  }

}
