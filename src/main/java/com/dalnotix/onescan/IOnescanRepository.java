/*
 * Declares the operations on that store in three groups. Getters and setters handle single values
 * and can throw JSONException. User data at a path is stored from a JSONObject or a JSONArray and
 * read back as a plain Object. Context-based calls check for, create, load, save or wipe the
 * stored copy, and the load, init and save calls also take the password as bytes.
 */
package com.dalnotix.onescan;

import android.content.Context;

import com.dalnotix.onescan.exceptions.EOnescanException;
import com.dalnotix.onescan.pin.OnescanPINClientState;
import com.dalnotix.onescan.realm.EOSSystemData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's secure store: system data (key, certificate bundle, certificate name, terms),
 * user data by path, the PIN client state and the local install ident.
 */
public interface IOnescanRepository
{
	void setSystemData(EOSSystemData systemData) throws JSONException;

	void setUserData(String path, JSONObject jsonObject) throws JSONException;

	void setUserData(String path, JSONArray jsonArray) throws JSONException;

	/**
	 * Returns Object because a path may have been set through either setUserData overload, so the
	 * caller has to test the type.
	 */
	Object getUserData(String path) throws Exception;

	JSONObject getPersonalDetails() throws Exception;

	String getPrivateKey() throws JSONException;

	void setPrivateKey(String privateKey) throws JSONException;

	String getCertificateBundle() throws JSONException;

	void setCertificateBundle(String certificateBundle) throws JSONException;

	String getDeviceCertificateName() throws JSONException;

	void setDeviceCertificateName(String deviceCertificateName) throws JSONException;

	int getTermsVersion() throws JSONException;

	void setTermsVersion(int termsVersion) throws JSONException;

	boolean repositoryExists(Context context);

	/**
	 * Reports success as a boolean, unlike initRepository and saveRepository, which return
	 * nothing.
	 */
	boolean loadRepository(Context context, byte[] password) throws Exception;

	void initRepository(Context context, byte[] password) throws Exception;

	void saveRepository(Context context, byte[] password) throws Exception;

	void setPINClientState(Context context, OnescanPINClientState pinClientState) throws Exception;

	OnescanPINClientState getPINClientState(Context context) throws Exception;

	void wipeRepository(Context context) throws Exception;

	String localIdent(Context context) throws EOnescanException;
}
