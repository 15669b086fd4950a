/*
 * Data holders for companion adverts, with a Gson round trip for a group of them. toJson and
 * fromJson map fields to JSON keys by field name, so renaming a field changes the JSON format.
 */
package com.priberio.mobilesdk.SoftController;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CompanionAdvert {

    /**
     * Gson writes these by constant name, so renaming a constant changes the stored value.
     */
    public enum CompanionRequired {

        ALL,
        ANY,
        NONE
    }


    public String mId;
    public int mWidth;
    public int mHeight;
    public String mStaticResource;
    public String mStaticResourceType;
    public String mIframeResource;
    public String mHtmlResource;
    public String mClickThrough;
    public List<String> mTrackingEvents = new ArrayList<>();
    public String mClickTracking;


    public static class CompanionAdverts {
        public final String mId;
        public final CompanionRequired mCompanionRequired;
        public final List<CompanionAdvert> mCompanions;

        public CompanionAdverts(String id, CompanionRequired required, List<CompanionAdvert> companions) {
            mId = id;
            mCompanionRequired = required;
            // The list is kept as passed, so later changes to it show up in toJson output.
            mCompanions = companions;
        }

        public String toJson() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        public static CompanionAdverts fromJson(String json) {
            Gson gson = new Gson();
            return gson.fromJson(json,CompanionAdverts.class);
        }
    }



}
