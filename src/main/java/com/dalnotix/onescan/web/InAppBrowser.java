/*
 * Declares an empty public class with no fields or behaviour.
 */
package com.dalnotix.onescan.web;

public class InAppBrowser
{
}
