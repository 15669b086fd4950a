package com.dalnotix.onescan.sdk;

/**
 * Client callback for handling events from the OnescanActivity
 */
public interface AppEventCallback extends OnescanCallback<AppEvent>
{
}
