/*
 * Holds three tracking strings, url, view and subsite, read from a JSON object; a null object or
 * missing keys leave them empty.
 */
package app.feed;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class TrackingInfo {
    String url = "";
    String view = "";
    String subsite = "";

    public TrackingInfo(JSONObject json) {
        if(json == null) {
            return;
        }
        url = json.optString("url", "");
        view = json.optString("view", "");
        subsite = json.optString("subsite", "");
    }

    public String getSubsite() {
        return subsite;
    }

    public String getUrl() {
        return url;
    }

    public String getView() {
        return view;
    }

    @NonNull
    @Override
    public String toString() {
        // The output is labelled "JSONTracking" and spells the field "subSite", so log searches
        // must use those names.
        return "JSONTracking{" +
                "url='" + url + '\'' +
                ", view='" + view + '\'' +
                ", subSite='" + subsite + '\'' +
                '}';
    }
}
