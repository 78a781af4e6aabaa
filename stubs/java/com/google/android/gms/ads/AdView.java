// Plain stand-in for the Mobile Ads SDK's banner: a view that loads no ad and takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * This extends View, unlike the SDK's AdView, which is a ViewGroup.
 */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
