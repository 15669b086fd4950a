/*
 * Declares a subclass of OnescanActivity that adds no members of its own.
 */
package com.priberio.callisto.Controller;

import com.dalnotix.onescan.sdk.OnescanActivity;

public class OnescanHostingActivity extends OnescanActivity
{
}
