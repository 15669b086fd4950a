/*
 * Stores one JSON document as text under a path key; RealmDB writes and reads these rows for every
 * user-data path except "Activity".
 */
package com.dalnotix.onescan.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class EOSUserDataObject extends RealmObject {
    /**
     * Writing an existing path through copyToRealmOrUpdate replaces that row's json.
     */
    @PrimaryKey
    private String path;
    private String json;

    public EOSUserDataObject()
    {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
