/*
 * Wraps one encrypted Realm file holding system data, per-path user data and activity records.
 * createRealm (or openRealm) must run first, because it builds the configuration that every later
 * getTXInstance call opens. Each read and write opens its own instance and closes it in a finally
 * block. It copies managed rows into plain objects or JSON before closing, so results stay usable
 * afterward. populateData rebuilds the whole store from one JSON document: it clears everything,
 * then writes the system data, then the user data.
 */
package com.dalnotix.onescan.realm;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealmDB {
    /**
     * Null until createRealm runs.
     */
    private RealmConfiguration configureation;
    private Context applicationContext;

    public RealmDB(Context passedContext) {
        this.applicationContext = passedContext;
    }

    /**
     * Each call hands back a new instance that the caller must close. Exceptions pass through
     * unchanged.
     */
    public Realm getTXInstance() {
        try {
            return Realm.getInstance(configureation);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Removes every object of every stored class. On failure, the open transaction is cancelled
     * before the rethrow, so close runs with no transaction pending.
     */
    private void clearAllData() {
        Realm thisRealm = getTXInstance();
        try {
            thisRealm.beginTransaction();
            thisRealm.deleteAll();
            thisRealm.commitTransaction();
        } catch (Exception ex) {
            if (thisRealm.isInTransaction()) {
                thisRealm.cancelTransaction();
            }
            throw ex;
        } finally {
            thisRealm.close();
        }

    }

    /**
     * Returns true whenever it returns normally, even after a JSON error. Anything written before
     * such an error stays, because the store was already cleared and each write commits on its
     * own. A missing "UserData" therefore leaves only the system row.
     */
    public boolean populateData(JSONObject jsonLegacyData)
    {
        clearAllData();

        //Load SystemData
        EOSSystemData thisSystemData = new EOSSystemData();
        try {
            JSONObject jsonSystemData = jsonLegacyData.getJSONObject("SystemData");
            thisSystemData.setCertificateBundle(jsonSystemData.getString("CertificateBundle"));
            thisSystemData.setDeviceCertificateName(jsonSystemData.getString("DeviceCertificateName"));
            thisSystemData.setPrivateKey(jsonSystemData.getString("PrivateKey"));
            // Marks the imported data as having no accepted terms version.
            thisSystemData.setLastAcceptedTermsVersion(-1);

            setSystemData(thisSystemData);

            //Wrap up by loading all the UserData
            JSONObject jsonUserData = jsonLegacyData.getJSONObject("UserData");
            JSONArray jArray = jsonUserData.names();
            String sElement;
            JSONArray jsonArrData;
            JSONObject jsonObjectData;
            // names() returns null for an empty object; the guard makes that case load nothing.
            for (int i=0; jArray != null && i < jArray.length(); i++){
                sElement = jArray.getString(i);

                // The "activity" key, matched ignoring case, becomes EOSActivityData rows. Every
                // other key holding an array or object is stored as its JSON text under its own name.
                if (sElement.equalsIgnoreCase("activity")) {
                    jsonArrData = jsonUserData.getJSONArray(sElement);
                    convertActivity(jsonArrData);
                } else {
                    // Keys holding strings, numbers or booleans match neither branch and are not
                    // stored.
                    JSONArray asJArray = jsonUserData.optJSONArray(sElement);
                    if (asJArray != null) {
                        setUserData(sElement, asJArray.toString());
                    } else {
                        JSONObject asJObject = jsonUserData.optJSONObject(sElement);
                        if (asJObject != null) {
                            setUserData(sElement, asJObject.toString());
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Turns the array back into text so writeActivityData's parsing and per-entry handling apply.
     * Any failure is printed and the method still returns true.
     */
    private boolean convertActivity(JSONArray jsonActivity) {
        try {
            String sActivity = jsonActivity.toString();
            writeActivityData(sActivity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Only delegates to createRealm, so the file itself is not opened here.
     */
    public boolean openRealm(String realmPath, byte[] realmKey) {
        boolean bResult = false;

        bResult = createRealm(realmPath, realmKey);

        return bResult;
    }

    /**
     * Builds the configuration only; the file is first opened by a later getTXInstance. Realm
     * requires the encryption key to be 64 bytes, and the schema version must match the stored
     * file.
     */
    public boolean createRealm(String realmPath, byte[] realmKey) {
        boolean bResult = false;

        try {
            Realm.init(applicationContext);

            configureation = new RealmConfiguration.Builder().name(realmPath)
                    .encryptionKey(realmKey)
                    .schemaVersion(3)
                    .build();

            bResult = true;

        } catch (Exception ex) {
            throw ex;
        }

        return bResult;
    }



    /**
     * Throws if the configuration is unset or the file cannot be opened; otherwise it reports
     * true.
     */
    public boolean exists() {
        Realm thisRealm = getTXInstance();
        String realmPath  = thisRealm.getPath();

        return true;
    }

    //TESTING
    private void test() {
        //Test Bed
        Realm thisRealm = getTXInstance();

        try {
            EOSSystemData obj = new EOSSystemData();
            obj.setId(EOSSystemData.DefaultPK());
            obj.setCertificateBundle("Jane");
            obj.setLastAcceptedTermsVersion(42);
            obj.setDeviceCertificateName("Doe");


            thisRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealmOrUpdate(obj);
                }
            });

            RealmQuery rquery = thisRealm.where(EOSSystemData.class);
            rquery.equalTo("id", EOSSystemData.DefaultPK());
            RealmResults results = rquery.findAll();


            final EOSSystemData sd2 = (EOSSystemData)(rquery.findFirst());

            String thisVal = sd2.getDeviceCertificateName();

            thisRealm.close();
        } catch (Exception ex) {
            throw ex;
        }
    }

    public boolean removeRealm() {
        boolean bResult = true;

        return bResult;
    }

    //Read and write data to the cache //****************************************************************
    public void setSystemData(final EOSSystemData sysData) {
        Realm thisRealm = getTXInstance();

        try {
            sysData.setId(EOSSystemData.DefaultPK());
            thisRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealmOrUpdate(sysData);
                }
            });
        } finally {
            thisRealm.close();
        }
    }

    /**
     * Returns a plain copy that stays readable after the instance closes. With no stored row, it
     * returns a new object: default id, null strings and terms version 0, never null.
     */
    public EOSSystemData getSystemData() {
        EOSSystemData sysData = new EOSSystemData();
        Realm thisRealm = getTXInstance();

        try {
            RealmQuery rquery = thisRealm.where(EOSSystemData.class);
            rquery.equalTo("id", EOSSystemData.DefaultPK());
            final EOSSystemData volatilesd = (EOSSystemData)(rquery.findFirst());

            if (volatilesd != null) {
                sysData.copyFrom(volatilesd);
            }
        } finally {
            thisRealm.close();
        }

        return sysData;
    }

    /**
     * "Activity" is matched ignoring case and served from the activity table. Other paths must
     * match exactly. Stored text is tried as an object, then as an array; null means no row or
     * neither parse.
     */
    public Object getUserData(String path) {
        Object returnValue = null;

        if (path.equalsIgnoreCase("Activity")) {
            returnValue = getActivityData();
        } else {
            Realm thisRealm = getTXInstance();
            try {
                RealmQuery rquery = thisRealm.where(EOSUserDataObject.class);
                rquery.equalTo("path", path);

                final EOSUserDataObject userData = (EOSUserDataObject) (rquery.findFirst());

                if (userData != null) {
                    String jsonString = userData.getJson();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        returnValue = jsonObject;
                    } catch (JSONException e) {
                        try {
                            JSONArray jsonArray = new JSONArray(jsonString);
                            returnValue = jsonArray;
                        } catch (JSONException ex) {
                            //Could not parse... just leave it null.
                        }
                    }
                }
            } finally {
                thisRealm.close();
            }
        }

        return returnValue;
    }
    //****************************************************************

    //Activity management
    public JSONArray getActivityData() {
        Realm realm = getTXInstance();

        JSONArray returnArray = new JSONArray();

        try {
            RealmResults<EOSActivityData> results = realm.where(EOSActivityData.class).findAll();
            // Ascending by timestamp, so the oldest activity comes first in the returned array.
            RealmResults<EOSActivityData> activityHistory = results.sort("timestamp");

            // Records whose stored json is missing or does not parse are left out of the result.
            for(EOSActivityData activity: activityHistory) {
                try {
                    String sActivity = activity.getJson();
                    if (sActivity == null) {
                        continue;
                    }
                    JSONObject jsonObject = new JSONObject(sActivity);

                    returnArray.put(jsonObject);
                } catch (JSONException ex) {
                    String thisEX = ex.getMessage();
                }
            }
        } finally {
            realm.close();
        }

        return returnArray;
    }

    /**
     * For "Activity", jsonString must be array text. Its entries are added as new rows rather than
     * replacing the old ones. Any other path upserts one row keyed by the path.
     */
    public void setUserData(final String path, final String jsonString) {
        if (path.equalsIgnoreCase("Activity")) {
            writeActivityData(jsonString);
        } else {
            Realm thisRealm = getTXInstance();

            try {
                final EOSUserDataObject userData = new EOSUserDataObject();
                userData.setPath(path);
                userData.setJson(jsonString);

                thisRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.copyToRealmOrUpdate(userData);
                    }
                });
            } finally {
                thisRealm.close();
            }
        }
    }

    /**
     * Text that is not a JSON array writes nothing. Each entry commits in its own transaction, so
     * earlier entries persist if a later one fails. Entries that are not objects, or whose type is
     * unknown, are skipped.
     */
    public void writeActivityData(String activityArray) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(activityArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonArray != null) {
            Realm realm = getTXInstance();

            try {
                for (int i =0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        EOSActivityData ad = EOSActivityData.buildActivityData(jsonObject);
                        if (ad != null) {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    realm.copyToRealmOrUpdate(ad);
                                }
                            });
                        }
                    }catch (JSONException ex) {
                        String thisEX = ex.getMessage();
                    }
                }
            } finally {
                realm.close();
            }
        }
    }

    /**
     * Deletes the Realm files for the current configuration. Any exception, such as an instance
     * still being open, makes it return false.
     */
    public boolean wipe() {
        boolean bResult = false;

        try {
            Realm.deleteRealm(configureation);
            bResult = true;
        } catch (Exception ex) {
        }
        return bResult;
    }
}
