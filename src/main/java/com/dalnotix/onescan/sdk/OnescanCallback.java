/*
 * Delivers a typed result through outcome, or a failure through error.
 */
package com.dalnotix.onescan.sdk;

import com.dalnotix.onescan.OnescanMessage;

public interface OnescanCallback<T> {
    public void outcome(T value);
    public void error(OnescanMessage error, Throwable exception);
}
