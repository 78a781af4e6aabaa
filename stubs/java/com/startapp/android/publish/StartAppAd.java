// Plain stand-in for the StartApp SDK's ad call: shows no ad.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
    public static void showAd(Context context) {
    }
}
