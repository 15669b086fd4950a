package com.dalnotix.onescan;

import com.dalnotix.onescan.exceptions.EOnescanException;

public class OnescanError {
	/**
	 * Throws an EOnescanException for the given resource key.
	 */
	public static void throwException(String resourceKey) throws EOnescanException {
		throw new EOnescanException(resourceKey);
	}
}
