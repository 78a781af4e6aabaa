/*
 * Parses the remote app settings from a JSON object and exposes the category URL and the ad unit
 * ids.
 */
package com.pelrifen.draw3d.model;

import org.json.JSONObject;

public class AppConfig {
    private String latestVersion;
    private boolean admobInGrid;
    private boolean admob;
    private String version;
    private String categoryUrl;
    private String categoryUrlAlpha;
    private String admobBannerId;
    private String admobInterstitialId;
    private String ituneUrl;
    private String admobAppId = "ca-app-pub-0000000000000000~0000000000";

    /**
     * Each opt call tolerates a missing key: an absent string becomes an empty string and an
     * absent boolean becomes false, so a partial object still builds.
     */
    public AppConfig(JSONObject object) {
        latestVersion = object.optString("latest_version");
        admobInGrid = object.optBoolean("is_admob_in_grid");
        admob = object.optBoolean("is_admob");
        version = object.optString("version");
        categoryUrl = object.optString("category_url");
        categoryUrlAlpha = object.optString("category_url_alpha");
        admobBannerId = object.optString("admob_banner_id");
        admobInterstitialId = object.optString("admob_interstitial_id");
        ituneUrl = object.optString("itune_url");
    }

    public String getCategoryUrl() {
        return categoryUrl;
    }

    public String getAdmobBannerId() {
        return admobBannerId;
    }

    public String getAdmobInterstitialId() {
        return admobInterstitialId;
    }

    /**
     * This value is not read from the JSON; it is the one set at the field's declaration.
     */
    public String getAdmobAppId() {
        return admobAppId;
    }
}
