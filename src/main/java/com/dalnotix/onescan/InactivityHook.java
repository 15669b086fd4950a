/*
 * Single-method callback that the message bus consults before it reports an inactivity lock to the
 * host.
 */
package com.dalnotix.onescan;

/**
 * Lets the host see an inactivity lock before the bus reports it. Returning false keeps the
 * MessageBusLocked message from being sent.
 */
public interface InactivityHook
{
	boolean onInactivity();
}
