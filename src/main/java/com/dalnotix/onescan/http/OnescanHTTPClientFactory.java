/*
 * Returns a new OkHttp-backed client configured from the message bus.
 */
package com.dalnotix.onescan.http;

import com.dalnotix.onescan.OnescanMessageBus;

public class OnescanHTTPClientFactory {

	public static IOnescanHTTPClient makeHTTPClient(OnescanMessageBus messageBus) {
		return new OnescanOKHTTPClient(messageBus);
	} 
}
