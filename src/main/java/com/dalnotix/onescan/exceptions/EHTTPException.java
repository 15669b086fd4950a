/*
 * Wraps HTTP failures with an ErrorCode of 200000 plus a specific code. For example,
 * HTTPBadMessage gives 200002 and a 503 status gives 200503.
 */
package com.dalnotix.onescan.exceptions;

public class EHTTPException extends EOnescanException {
	final static int HTTPErrorCodeBase = 200000;
	public final static int HTTPErrorIsOffline = 1;
	public final static int HTTPBadMessage = 2;

	public EHTTPException(String message) {
		super(message);
		ErrorCode = HTTPErrorCodeBase;
	}

	public EHTTPException(String message, int HTTPErrorCode) {
		super(message);
		ErrorCode = HTTPErrorCodeBase + HTTPErrorCode;
	}

	public void setErrorCode(int HTTPErrorCode) {
		ErrorCode = HTTPErrorCodeBase + HTTPErrorCode;
	}
}
