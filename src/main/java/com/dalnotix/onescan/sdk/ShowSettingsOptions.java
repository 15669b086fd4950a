package com.dalnotix.onescan.sdk;

/**
 * This class is an empty stub that represents the options specific to the ShowSettings command
 */
public class ShowSettingsOptions extends ParameterSet
{
}
