/*
 * Logging hook whose log method ignores both of its arguments.
 */
package com.dalnotix.onescan;

public class OnescanLogger {
	public static void log(Object loggingObject, String message){
	}
}
