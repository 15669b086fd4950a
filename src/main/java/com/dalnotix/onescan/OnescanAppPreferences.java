/*
 * Persists the web-bundle update state in a private SharedPreferences file, opened through the
 * message bus's application context. Each setter writes one key with apply(), so the disk write
 * happens in the background, but later getters in the same process see the new value at once. The
 * version set is copied on the way in and on the way out, and getCurrentVersion scans that set to
 * pick the newest entry.
 */
package com.dalnotix.onescan;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The web-bundle update state, kept in the app's shared preferences. Version entries are stored
 * as "<version>|<sequence number>".
 */
public class OnescanAppPreferences
{
	private static final String CONST_PREFERENCES_NAME = "OnescanPreferences";
	private static final String CONST_UPSTREAM_VERSION = "UpstreamVersion";
	private static final String CONST_VERSIONS = "Versions";
	private static final String CONST_VERSION_COUNT = "VersionCount";
	private static final String CONST_REPOSITORY_ROOT = "osrepository";

	private final SharedPreferences preferences;

	public OnescanAppPreferences(OnescanMessageBus messageBus)
	{
		preferences = messageBus.getApplicationContext().getSharedPreferences(CONST_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public String getUpstreamVersion()
	{
		return preferences.getString(CONST_UPSTREAM_VERSION, "");
	}

	public void setUpstreamVersion(String version)
	{
		preferences.edit().putString(CONST_UPSTREAM_VERSION, version).apply();
	}

	/**
	 * A copy, so the caller may change it and hand it back to setVersions.
	 */
	public Set<String> getVersions()
	{
		// Android requires that the set returned by getStringSet not be modified, so callers only
		// ever see this copy.
		return new HashSet<String>(preferences.getStringSet(CONST_VERSIONS, new HashSet<String>()));
	}

	public void setVersions(Set<String> versions)
	{
		// A fresh set is stored, so later changes to the caller's set never reach the saved value.
		preferences.edit().putStringSet(CONST_VERSIONS, new HashSet<String>(versions)).apply();
	}

	public int getVersionCount()
	{
		return preferences.getInt(CONST_VERSION_COUNT, 0);
	}

	/**
	 * A null count throws NullPointerException when it is unboxed for putInt.
	 */
	public void setVersionCount(Integer count)
	{
		preferences.edit().putInt(CONST_VERSION_COUNT, count).apply();
	}

	/**
	 * The version of the entry with the highest sequence number, or "" when none is stored.
	 */
	public String getCurrentVersion()
	{
		String current = "";
		// Starting below zero lets an entry with sequence 0 still win, e.g. {"1.2|3", "1.3|7"}
		// yields "1.3"; on equal sequences the first one met in HashSet order is kept.
		int highest = -1;
		for (String entry : getVersions())
		{
			String[] parts = entry.split("\\|");
			// An entry with no '|' throws ArrayIndexOutOfBoundsException, and a non-numeric
			// sequence throws NumberFormatException.
			int sequence = Integer.parseInt(parts[1]);
			if (sequence > highest)
			{
				highest = sequence;
				current = parts[0];
			}
		}
		return current;
	}

	/**
	 * The directory name under which downloaded web bundles are unpacked.
	 */
	public String repositoryRoot()
	{
		return CONST_REPOSITORY_ROOT;
	}
}
