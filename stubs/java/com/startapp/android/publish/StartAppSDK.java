// Plain stand-in for the StartApp SDK (ad services are not rebuilt): starts nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String developerId, String appId, boolean returnAds) {
    }
}
