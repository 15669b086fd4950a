package com.dalnotix.onescan.sdk;

/** Callback to be called after wipe.
 */
public interface WipeCallback  extends OnescanCallback<WipeOutcome>
{
}
