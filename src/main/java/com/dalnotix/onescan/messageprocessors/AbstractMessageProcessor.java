package com.dalnotix.onescan.messageprocessors;

import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.OnescanMessageBus;

/**
 * 
 * This is the abstract definition for message processors on the Onescan Message Bus.
 * A message processor handles a specific type of message.
 * 
 */

public abstract class AbstractMessageProcessor {
	
	/**
	 * 
	 * Each message processor must specify the type of messages that it supports by
	 * implementing this method.
	 * 
	 * @return String processor type
	 */
	
	public abstract String processorType();
	
	/**
	 * This method can be overridden by a message processor to initialise any state required
	 */
	public void initialise(OnescanMessageBus onescanMessageBus) {
		
	}
	
	/**
	 * This is implemented by a message processor to process a message and update it appropriately.
	 * 
	 * @param onescanMessageBus
	 * @param onescanMessage
	 * @throws Exception
	 */
	
	public abstract void processMessage(OnescanMessageBus onescanMessageBus, OnescanMessage onescanMessage) throws Exception;
	
	/**
	 * This can be overridden by a message processor to process a response message. 
	 * 
	 * @param onescanMessageBus
	 * @param onescanMessage
	 * @throws Exception
	 */
	
	public void processResponseMessage(OnescanMessageBus onescanMessageBus, OnescanMessage onescanMessage) throws Exception {
		
	}
	
}
