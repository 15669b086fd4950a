/*
 * Turns a URI whose scheme starts with "onescan" into a Process chosen by the URI authority, and
 * stores that process's query parameters on the instance. The chosen Process later writes those
 * fields into a JSON code-data payload. launch() wraps the payload as a "CodeData" item in an
 * InitiateNoscanProcess message and sends it to the host through the message bus. If the instance
 * came from an Intent, launch() then clears that intent's data.
 */
package com.dalnotix.onescan.utils;

import android.content.Intent;
import android.net.Uri;

import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.OnescanMessagePayloadItem;

import java.util.EnumSet;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link LaunchUri} is a class for handling an onescan launch URI.
 * It extracts the information from the Uri, and a payload to pass
 * to onescanclient is then created using the LaunchUri instance.
 */
public class LaunchUri
{
	/**
	 * Each constant holds the authority string that selects it, and some override decodeUri and
	 * buildCodeDataPayload; UNRECOGNISED keeps the empty defaults.
	 */
	public enum Process
	{
		/**
		 * Fallback process: it decodes nothing and adds nothing to the payload.
		 */
		UNRECOGNISED(""),
		NO_SCAN("scan") {
			@Override
			public void decodeUri(final Uri uri, final LaunchUri intoUri)
			{
				// A missing id leaves mSessionData null, and org.json's put with a null value then
				// adds no SessionId key.
				intoUri.mSessionData = uri.getQueryParameter("id");
			}

			@Override
			public void buildCodeDataPayload(final JSONObject jsonObject, final LaunchUri launchUri) throws JSONException
			{
				jsonObject.put("SessionId", launchUri.mSessionData);
			}
		},
		SKU_PURCHASE("purchase") {
			@Override
			public void decodeUri(final Uri uri, final LaunchUri intoUri)
			{
				intoUri.mCompanyKey = uri.getQueryParameter("companyKey");
				intoUri.mSku = uri.getQueryParameter("sku");
				intoUri.mVisualCode = uri.getQueryParameter("code");
			}

			@Override
			public void buildCodeDataPayload(final JSONObject jsonObject, final LaunchUri launchUri)
				throws JSONException
			{
				// Check for presence of SKU and if so, send the "CompanySkuKey" and "Sku".
				// If there is not a SKU code, send the visual code.
				if(launchUri.mSku != null && launchUri.mSku.length() > 0)
				{
					jsonObject.put("CompanySkuKey", launchUri.mCompanyKey);
					jsonObject.put("Sku", launchUri.mSku);
				}
				else
				{
					// Reached when sku is null or empty; companyKey is not sent in this case, even
					// if it is present.
					jsonObject.put("VisualCode", launchUri.mVisualCode);
				}
			}
		},
		;

		/**
		 * Filled once by the static block below, keyed by each constant's process name.
		 */
		private static HashMap<String, Process> mProcessMappings = new HashMap<>();

		static
		{
			final EnumSet<Process> processSet = EnumSet.allOf(Process.class);

			for(Process process : processSet)
			{
				mProcessMappings.put(process.mProcessName, process);
			}
		}

		private String	mProcessName;

		Process(final String processName)
		{
			mProcessName = processName;
		}


		public void decodeUri(final Uri uri, final LaunchUri intoUri)
		{
		}


		public void buildCodeDataPayload(final JSONObject jsonObject, final LaunchUri launchUri)
			throws JSONException
		{
		}

		/**
		 * Matches names exactly and case-sensitively, so "purchase" gives SKU_PURCHASE; a null or
		 * unknown name gives UNRECOGNISED.
		 */
		public static Process fromName(final String processName)
		{
			Process process = mProcessMappings.get(processName);

			if(process == null)
			{
				process = UNRECOGNISED;
			}

			return(process);
		}
	}


	private Uri				mUri;
	/**
	 * Stays UNRECOGNISED when the URI is null or its scheme does not match.
	 */
	private Process			mProcess = Process.UNRECOGNISED;
	/**
	 * Set only by the Intent constructor; launch() clears it after sending.
	 */
	private Intent			mIntent;
	private String			mSessionData;
	private String			mCompanyKey;
	private String			mVisualCode;
	private String			mSku;


	/**
	 * getData() may return null; decodeUri handles a null URI by leaving the process unrecognised.
	 */
	private LaunchUri(final Intent intent)
	{
		mUri = intent.getData();
		mIntent = intent;
		decodeUri();
	}


	private LaunchUri(final Uri uri)
	{
		mUri = uri;
		decodeUri();
	}


	private void decodeUri()
	{
		String scheme = (mUri != null) ? mUri.getScheme() : null;
		if(scheme != null && scheme.toLowerCase().startsWith("onescan"))
		{
			String processName = mUri.getAuthority();
			mProcess = Process.fromName(processName);
			mProcess.decodeUri(mUri, this);
		}
	}


	public boolean isOnescanProcess()
	{
		return(mProcess != Process.UNRECOGNISED);
	}


	public Process getProcess()
	{
		return(mProcess);
	}


	/**
	 * A JSONException is printed and swallowed, which can leave the payload partly filled.
	 */
	public void buildCodeDataPayload(JSONObject codeDataPayload)
	{
		try
		{
			mProcess.buildCodeDataPayload(codeDataPayload, this);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}


	public static LaunchUri create(final Uri uri)
	{
		return(new LaunchUri(uri));
	}


	public static LaunchUri create(final Intent intent)
	{
		return(new LaunchUri(intent));
	}


	public static LaunchUri create(final String uri)
	{
		return(new LaunchUri(Uri.parse(uri)));
	}


	/**
	 * Sends even for an unrecognised process; in that case CodeData is an empty JSON object.
	 */
	public void launch()
	{
		try
		{
			OnescanMessage message = new OnescanMessage();
			message.setProcessType("OnescanClient");
			message.setMessageType("InitiateNoscanProcess");

			OnescanMessagePayloadItem codeDataItem = new OnescanMessagePayloadItem();
			codeDataItem.setPayloadName("CodeData");
			JSONObject codeDataPayload = new JSONObject();

			this.buildCodeDataPayload(codeDataPayload);

			codeDataItem.setPayloadObject(codeDataPayload);
			message.addPayloadItem(codeDataItem);

			OnescanMessageBus.getInstance(null).sendToHost(message);

			// Skipped when building or sending throws, so the intent keeps its data in that case.
			if(this.mIntent != null)
			{
				this.mIntent.setData(null);
				this.mIntent = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
