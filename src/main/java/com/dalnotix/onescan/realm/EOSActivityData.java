/*
 * Defines a stored activity record built from one JSON activity entry. buildActivityData reads the
 * entry's "type" and hands off to a login or purchase builder. Each builder gives the record a
 * fresh random id, a type code, a timestamp and the full entry's JSON text.
 */
package com.dalnotix.onescan.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class EOSActivityData extends RealmObject {
    /**
     * Stored in activityType; a record whose build failed early keeps the int default 0, which
     * matches neither code.
     */
    public static final int CONST_OS_LOGIN_ACTIVITY = 1;
    public static final int CONST_OS_PURCHASE_ACTIVITY = 2;

    @PrimaryKey
    private String id;
    private Date timestamp;
    private String json;
    private int activityType;

    public EOSActivityData()
    {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    private static String DefaultPK() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns null when "type" is missing or matches neither name, ignoring case. For example,
     * "OSLOGINACTIVITY" still goes to the login builder.
     */
    public static EOSActivityData buildActivityData(JSONObject jsonActivity)
    {
        try {
            String sType = jsonActivity.getString("type");
            if (sType.equalsIgnoreCase("osLoginActivity")) {
                return buildLoginActivityData(jsonActivity);
            }

            if (sType.equalsIgnoreCase("osPaymentActivity")) {
                return buildPurchaseActivityData(jsonActivity);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The id is set before the JSON is read. If "loginDate" is missing, the record is still
     * returned with a null timestamp, activityType 0 and null json.
     */
    private static EOSActivityData buildLoginActivityData(JSONObject jsonActivity) {
        EOSActivityData returnData = new EOSActivityData();
        try {
            // A new random id on every build means the upsert in RealmDB.writeActivityData always
            // inserts. Loading the same entries twice stores them twice.
            returnData.id = DefaultPK();
            double timestamp = jsonActivity.getDouble("loginDate");
            // The value is taken as epoch milliseconds and truncated toward zero, so
            // 1500000000123.9 becomes 1500000000123.
            returnData.setTimestamp(new Date((long) timestamp));
            returnData.activityType = CONST_OS_LOGIN_ACTIVITY;
            returnData.json = jsonActivity.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnData;
    }

    private static EOSActivityData buildPurchaseActivityData(JSONObject jsonActivity) {
        EOSActivityData returnData = new EOSActivityData();
        try {
            returnData.id = DefaultPK();
            // The purchase time is the moment of the build, not a value from the entry.
            returnData.setTimestamp(new Date());
            returnData.activityType = CONST_OS_PURCHASE_ACTIVITY;
            returnData.json = jsonActivity.toString();

            // getJSONObject throws when "paymentsModel" is absent. All fields are already set by
            // then, so the catch still returns a complete record.
            JSONObject jsonPaymentsModel = jsonActivity.getJSONObject("paymentsModel");
            if (jsonPaymentsModel != null) {
                double orderTimestamp = jsonPaymentsModel.getDouble("orderTimestamp");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnData;
    }
}
