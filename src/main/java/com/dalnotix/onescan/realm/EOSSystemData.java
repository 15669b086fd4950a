/*
 * Holds the single system-settings row: private key, certificate bundle, device certificate name
 * and last accepted terms version. The constructor and RealmDB.setSystemData both use the fixed
 * key from DefaultPK, so upserts replace one row. copyFrom moves values out of a Realm-managed row
 * into a plain object.
 */
package com.dalnotix.onescan.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class EOSSystemData extends RealmObject {

    /**
     * With one fixed key value, the table holds at most one row.
     */
    @PrimaryKey
    @Required
    private String id;
    private String privateKey;
    private String certificateBundle;
    /**
     * RealmDB.populateData stores -1 here. A freshly constructed object holds 0.
     */
    private int lastAcceptedTermsVersion;
    private String deviceCertificateName;

    public static String DefaultPK() {
        return "SystemData";
    }

    public EOSSystemData()
    {
        // Set here so a new object is ready to upsert over the existing row without a separate
        // setId call.
        id = DefaultPK();
    }

    /**
     * Copies all five fields, the id included. It returns this so getSystemData can fill its own
     * unmanaged object in one call.
     */
    public EOSSystemData copyFrom(EOSSystemData source) {
        setId(source.getId());
        setPrivateKey(source.getPrivateKey());
        setCertificateBundle(source.getCertificateBundle());
        setLastAcceptedTermsVersion(source.getLastAcceptedTermsVersion());
        setDeviceCertificateName(source.getDeviceCertificateName());
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getCertificateBundle() {
        return certificateBundle;
    }

    public void setCertificateBundle(String certificateBundle) {
        this.certificateBundle = certificateBundle;
    }

    public int getLastAcceptedTermsVersion() {
        return lastAcceptedTermsVersion;
    }

    public void setLastAcceptedTermsVersion(int lastAcceptedTermsVersion) {
        this.lastAcceptedTermsVersion = lastAcceptedTermsVersion;
    }

    public String getDeviceCertificateName() {
        return deviceCertificateName;
    }

    public void setDeviceCertificateName(String deviceCertificateName) {
        this.deviceCertificateName = deviceCertificateName;
    }
}
