/*
 * Subclass of OnescanActivity that adds nothing to it.
 */
package com.dalnotix.onescan;

import com.dalnotix.onescan.sdk.OnescanActivity;

public class OnescanHostingActivity extends OnescanActivity {
}
