/*
 * Shows a grid of entries and opens AnimeActivity for the tapped one. The entries are those of one
 * category passed in the intent or, when none is passed, the shared list of downloaded entries. A
 * banner and a StartApp ad are shown each time the screen is created.
 */
package com.pelrifen.draw3d.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.pelrifen.draw3d.AppState;
import com.pelrifen.draw3d.R;
import com.pelrifen.draw3d.adapter.AnimeGridAdapter;
import com.pelrifen.draw3d.model.Anime;
import com.pelrifen.draw3d.model.Category;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;

import java.util.List;

public class AnimeGridActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    List<Anime> animes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime_grid);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;

        // The extra named "animes" carries a whole Category; its entry list is rebuilt from the
        // parceled JSON when it arrives.
        Category category = getIntent().getParcelableExtra("animes");
        if (category == null) {
            // The same list object that AnimeActivity appends to after a successful download, not
            // a copy.
            animes = AppState.downloadedAnimes;
            actionBar.setTitle("Downloaded");
        } else {
            animes = category.getAnimes();
            actionBar.setTitle(category.getName());
        }

        GridView gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(new AnimeGridAdapter(this, animes));
        gridView.setOnItemClickListener(this);

        LinearLayout layout = (LinearLayout) findViewById(R.id.container);
        AdView adView = new AdView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(params);
        adView.setAdUnitId(AppState.config.getAdmobBannerId());
        adView.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        layout.addView(adView);

        StartAppAd.showAd(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter was given this same list, so position maps straight to an element of it.
        Anime selectedAnime = animes.get(position);
        Intent intent = new Intent(this, AnimeActivity.class);
        // Parceling the entry also parcels its category together with the category's full JSON.
        intent.putExtra("anime", selectedAnime);
        view.getContext().startActivity(intent);
    }
}
