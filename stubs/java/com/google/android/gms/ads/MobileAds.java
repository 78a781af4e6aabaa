// Plain stand-in for the Mobile Ads SDK (ad services are not rebuilt): starts nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
