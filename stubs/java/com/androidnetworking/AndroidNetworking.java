// Stand-in for the networking library the app was built with (no registry serves it): the members
// the app calls, doing real HTTP GETs and downloads with HttpURLConnection.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
    /**
     * The context is ignored here; the library's own initialize uses it.
     */
    public static void initialize(Context context) {
        ANRequest.start();
    }

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder(url, null, null);
    }

    public static ANRequest.Builder download(String url, String dirPath, String fileName) {
        return new ANRequest.Builder(url, dirPath, fileName);
    }
}
