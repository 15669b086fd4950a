/*
 * Carries the status code, body text and OkHttp headers of one HTTP exchange back to the caller,
 * with read-only accessors.
 */
package com.dalnotix.onescan.http;

import java.util.List;

import okhttp3.Headers;

public class HTTPResponse {
	
	private final int responseCode;
	private String responseData;
	private final Headers responseHeaders;
	
	public HTTPResponse(final int responseCode, final String responseMessage, Headers responseHeaders) {
		this.responseCode = responseCode;
		this.responseData = responseMessage;
		this. responseHeaders = responseHeaders;
	}
	
	public int getResponseCode() {
		return responseCode;
	}
	
	public String getResponseData() {
		return responseData;
	}

	public Headers getResponseHeaders() { return responseHeaders; }

	/**
	 * Returns every value sent for that header, or an empty list if it is absent. A failure
	 * response built with null headers makes this throw NullPointerException.
	 */
	public List<String> getResponseHeaderNamed(String name) {
        return responseHeaders.values(name);

	}
}
