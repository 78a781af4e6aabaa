/*
 * Main screen: a segmented switch in a custom action bar toggles between the list of all
 * categories and the list of favourite entries, and a button opens CategoryListActivity. On
 * creation it also adds a banner, starts an interstitial that is shown as soon as it loads, and
 * initialises the StartApp SDK. Both lists read shared AppState collections, and the favourites
 * list is refreshed on every resume.
 */
package com.pelrifen.draw3d.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.pelrifen.draw3d.AppState;
import com.pelrifen.draw3d.R;
import com.pelrifen.draw3d.adapter.AnimeListAdapter;
import com.pelrifen.draw3d.adapter.CategoryAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppSDK;

import info.hoang8f.android.segmented.SegmentedGroup;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

  private InterstitialAd interstitialAd;

  private RecyclerView allCategoryView;
  private RecyclerView favoriteView;
  private AnimeListAdapter favoriteAdapter;

  /**
   * The listener is set after the first load request. Each failed load requests another ad, with
   * no limit on retries, and an ad is shown as soon as it loads.
   */
  private void setupInterstitialAd() {
    interstitialAd = new InterstitialAd(MainActivity.this);
    interstitialAd.setAdUnitId(AppState.config.getAdmobInterstitialId());
    loadInterstitialAd();
    interstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdFailedToLoad(int errorCode) {
        loadInterstitialAd();
      }

      @Override
      public void onAdLoaded() {
        interstitialAd.show();
      }
    });
  }

  private void loadInterstitialAd() {
    AdRequest adRequest = new AdRequest.Builder().build();
    interstitialAd.loadAd(adRequest);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // Any checked id other than allButton selects the favourites list; after each change exactly
    // one of the two lists is visible.
    if (checkedId == R.id.allButton) {
      favoriteView.setVisibility(View.GONE); //Made invisible
      allCategoryView.setVisibility(View.VISIBLE); //Made visible
    } else {
      favoriteView.setVisibility(View.VISIBLE); //Made visible
      allCategoryView.setVisibility(View.GONE); //Made invisible
    }
  }

  @Override
  public void onClick(View v) {
    // In this class only the categories button registers this listener.
    if (v.getId() == R.id.categoriesButton) {
      startActivity(new Intent(this, CategoryListActivity.class));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    LayoutInflater inflater = LayoutInflater.from(this);
    // Inflated with no parent and then set as the action bar's custom view; the button and the
    // segmented group are looked up inside it, not in the activity layout.
    View customView = inflater.inflate(R.layout.custom_action_bar, null);

    ActionBar actionBar = getSupportActionBar();
    assert actionBar != null;
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setCustomView(customView);
    actionBar.setDisplayShowCustomEnabled(true);

    ImageButton categoryButton = (ImageButton) customView.findViewById(R.id.categoriesButton);
    // SRC_ATOP keeps the icon's shape and replaces its colour with colorTint.
    categoryButton.getDrawable().setColorFilter(getResources().getColor(R.color.colorTint), PorterDuff.Mode.SRC_ATOP);
    categoryButton.setOnClickListener(this);

    SegmentedGroup segmentedGroup = (SegmentedGroup) customView.findViewById(R.id.segmentedGroup);
    segmentedGroup.setOnCheckedChangeListener(this);

    allCategoryView = (RecyclerView) findViewById(R.id.allCategoryView);
    allCategoryView.setLayoutManager(new LinearLayoutManager(this));
    // Built once over the shared AppState.categories list.
    allCategoryView.setAdapter(new CategoryAdapter(AppState.categories));

    favoriteView = (RecyclerView) findViewById(R.id.favoriteView);
    favoriteView.setLayoutManager(new LinearLayoutManager(this));
    // Shares AppState.favoriteAnimes, which AnimeActivity changes when a favourite is toggled.
    // onResume calls notifyDataSetChanged() on this adapter each time the screen returns.
    favoriteAdapter = new AnimeListAdapter(AppState.favoriteAnimes);
    favoriteView.setAdapter(favoriteAdapter);

    LinearLayout layout = (LinearLayout) findViewById(R.id.container);
    AdView adView = new AdView(this);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    adView.setLayoutParams(params);
    // AppState.config must be set before this activity is created. Both the banner id and the
    // interstitial id are read from it.
    adView.setAdUnitId(AppState.config.getAdmobBannerId());
    adView.setAdSize(AdSize.SMART_BANNER);
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
    layout.addView(adView);

    // Starts the interstitial load right away, so it can appear over this screen soon after
    // start-up.
    setupInterstitialAd();


    // Setup Start App ID
    String userId = getString(R.string.start_app_user_id);
    String appId = getString(R.string.banner_start_app_id);
    StartAppSDK.init(this, userId, appId, true);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Picks up favourites added or removed in AnimeActivity while this screen was hidden.
    favoriteAdapter.notifyDataSetChanged();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }
}
