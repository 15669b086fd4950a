package com.dalnotix.onescan.inappbrowser;

import org.json.JSONException;
import org.json.JSONObject;

/**
*
 * InAppOnescanOptions reads the options passed in as a JSON string.
 * The set of options, as below, includes onescanContext, subContext, processID and title.
 * All of these can be absent (in which case we default to empty or appropriate values).
*
**/

public class InAppOnescanOptions {

	// Stays an empty object when no or invalid options are given, so the getters fall back to defaults
	private JSONObject root = new JSONObject();

	public InAppOnescanOptions(String jsonOnescanOptions) {
		if (jsonOnescanOptions != null) {
			try {
				// Null or malformed input leaves root as an empty object, so every getter returns
				// its default.
				root = new JSONObject(jsonOnescanOptions);
			} catch(JSONException jsonException) {
				jsonException.printStackTrace();
			}
		}
	}

	public String getOnescanContext() {
		// Keys are case-sensitive; this one is all lower case, unlike the others.
		return  root.optString("onescancontext", "");
	}

	public boolean urlIsFormData() {
		return root.optBoolean("isFormData", false);
	}

	public String getFormData() {
		return root.optString("formData");
	}

	public String getExitRegex() {
		return root.optString("exitRegex", "");
	}

	public String getSubContext() {
		return  root.optString("subContext", "");
	}

	public String getProcessID() {
		return root.optString("processID", "");
	}

	public String getTitle() {
		String title = root.optString("title");
		if (title == null) {
			title = "";
		}
		return title;
	}

	/**
	 * 
	 * This method is used to obtain the 'webContentPayload' entry from the options if it exists.
	 * 
	 * @return JSONObject stored under 'webContentPayload' or null if not present.
	 */
	public JSONObject getWebContentPayload() {
		// Also returns null when the entry exists but is not a JSON object.
		return root.optJSONObject("webContentPayload");
	}

	public String getPaRes() {
		return root.optString("PaRes", "");
	}

	public void setPaRes(String paRes) {
		try {
			// A null paRes removes the entry, so getPaRes returns an empty string again.
			root.put("PaRes", paRes);
		} catch(JSONException jsonException) {
			jsonException.printStackTrace();
		}
	}
}
