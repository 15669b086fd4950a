/*
 * Cordova activity subclass that adds no behaviour of its own.
 */
package com.dalnotix.cordovaonescan;

import org.apache.cordova.CordovaActivity;

public class OnescanCordovaActivity extends CordovaActivity
{
}
