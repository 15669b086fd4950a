package com.dalnotix.onescan.sdk;

/**
 * Client callback for Onescan::authenticate calls.
 */
public interface AuthenticateCallback extends OnescanCallback<AuthenticateOutcome>
{
}
