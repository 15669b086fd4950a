package com.dalnotix.onescan.sdk;

/**
 * This class is an empty stub that represents the options specific to the ShowCatalogues command
 */
public class ShowCataloguesOptions extends ParameterSet
{
}
