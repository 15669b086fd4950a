package com.dalnotix.onescan.sdk;

/**
 * Client callback for Onescan::register
 */
public interface RegisterCallback  extends OnescanCallback<RegisterOutcome>
{
}
