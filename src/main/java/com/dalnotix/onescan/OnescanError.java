package com.dalnotix.onescan;

import com.dalnotix.onescan.exceptions.EOnescanException;

public class OnescanError {
	/**
	 * Creates an EOnescanException for the given resource key.
	 */
	public static void throwException(String resourceKey){
		new EOnescanException(resourceKey);		
	}
}
