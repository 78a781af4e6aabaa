/*
 * Lists the shared categories through DownloadCategoryAdapter, with a banner ad appended to the
 * container.
 */
package com.pelrifen.draw3d.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.pelrifen.draw3d.AppState;
import com.pelrifen.draw3d.R;
import com.pelrifen.draw3d.adapter.DownloadCategoryAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class CategoryListActivity extends AppCompatActivity {
    private DownloadCategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_category);

        RecyclerView categoryView = (RecyclerView) findViewById(R.id.categoryView);
        categoryView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets AppState.categories itself, so this screen shows whatever that shared
        // list holds when rows are bound.
        adapter = new DownloadCategoryAdapter(AppState.categories);
        categoryView.setAdapter(adapter);

        LinearLayout layout = (LinearLayout) findViewById(R.id.container);
        AdView adView = new AdView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(params);
        // AppState.config must already be set when this screen starts, or reading the banner id
        // fails.
        adView.setAdUnitId(AppState.config.getAdmobBannerId());
        adView.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Appended last, so the ad follows the children that the layout file already placed in the
        // container.
        layout.addView(adView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds every row again each time the screen returns, so the rows reflect the shared state
        // as it is at that moment.
        adapter.notifyDataSetChanged();
    }
}
