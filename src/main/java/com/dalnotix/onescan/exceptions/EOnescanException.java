/*
 * Base checked exception carrying a public numeric ErrorCode that defaults to 0.
 */
package com.dalnotix.onescan.exceptions;

public class EOnescanException extends Exception {
	public int ErrorCode = 0;

	public EOnescanException(String msg) {
		super(msg);
	}
}
