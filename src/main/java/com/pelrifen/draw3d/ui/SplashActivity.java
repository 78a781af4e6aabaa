/*
 * Loads the remote configuration and then the category list, fills the shared static AppState
 * fields with categories, downloaded animes and favorites, and then hands off to MainActivity.
 * Control runs from onResume to loadConfiguration, which initializes AdMob with the configured app
 * id and chains to loadCategories, which builds the lists and starts MainActivity. When offline,
 * onResume shows a no-connection dialog instead. The receiver registered in onCreate restarts
 * loading if the network returns while that dialog is showing. Any request error shows a toast and
 * closes the activity.
 */
package com.pelrifen.draw3d.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.pelrifen.draw3d.AppState;
import com.pelrifen.draw3d.R;
import com.pelrifen.draw3d.model.Anime;
import com.pelrifen.draw3d.model.AppConfig;
import com.pelrifen.draw3d.model.Category;
import com.pelrifen.draw3d.network.ConnectionUtils;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

  /**
   * Created and registered in onCreate and unregistered in onDestroy; it is nulled afterwards so
   * it is unregistered at most once.
   */
  private BroadcastReceiver connectivityReceiver;
  /**
   * Set by onResume when offline; the receiver reads its showing state to decide whether a
   * regained connection should start loading.
   */
  private AlertDialog noConnectionDialog;

  /**
   * Fetches the configuration at high priority; on success AppState.config is assigned before
   * loadCategories reads it.
   */
  private void loadConfiguration() {

    AndroidNetworking.get("https://raw.githubusercontent.com/example-user/draw_3d/master/android_draw_3d_configuration.json")
      .setPriority(Priority.HIGH)
      .build()
      .getAsJSONObject(new JSONObjectRequestListener() {

        @Override
        public void onError(ANError error) {
          // String concatenation turns a null error into the text "null" instead of throwing.
          Log.e("DB", "" + error);
          Toast.makeText(SplashActivity.this, "Cannot get configuration", Toast.LENGTH_SHORT).show();
          // Finishing the splash leaves the startup flow with no retry from here.
          finish();
        }

        @Override
        public void onResponse(JSONObject response) {
          // Set app configuration from the response
          AppState.config = new AppConfig(response);

          // Initialize AdMob
          MobileAds.initialize(getApplicationContext(), AppState.config.getAdmobAppId());

          // Start loading categories
          loadCategories();
        }

      });
  }

  private void loadCategories() {

    // Depends on AppState.config, so this only runs after the configuration has loaded.
    AndroidNetworking.get(AppState.config.getCategoryUrl())
      .setPriority(Priority.HIGH)
      .build()
      .getAsJSONObject(new JSONObjectRequestListener() {

        @Override
        public void onError(ANError error) {
          Log.e("DB", "" + error);
          Toast.makeText(SplashActivity.this, "Cannot get list of categories", Toast.LENGTH_SHORT).show();
          finish();
        }

        @Override
        public void onResponse(JSONObject response) {
          AppState.categories = new ArrayList<>();
          // optJSONArray returns null when the key is missing or not an array, so such a response
          // gives an empty category list instead of an exception.
          JSONArray data = response.optJSONArray("categories");
          if (data != null) {
            for (int i = 0; i < data.length(); i++) {
              // Entries that are not JSON objects are skipped.
              JSONObject o = data.optJSONObject(i);
              if (o != null) {
                AppState.categories.add(new Category(o));
              }
            }
          }

          // Both helpers walk AppState.categories, so they must run after the list above is built;
          // MainActivity starts only once categories, downloaded and favorite lists are all set.
          findDownloadedAnimes();
          loadFavorites();

          Intent i = new Intent(SplashActivity.this, MainActivity.class);
          startActivity(i);
          finish();
        }

      });
  }

  /**
   * An anime counts as downloaded when the app's internal files directory holds a subdirectory
   * named exactly its key, e.g. key "k1" matches files/k1. An anime listed under two categories is
   * added once per listing.
   */
  private void findDownloadedAnimes() {
    AppState.downloadedAnimes = new ArrayList<>();
    File dir = getFilesDir();
    if (!dir.exists()) return;
    File[] dirs = dir.listFiles();
    for (Category category : AppState.categories) {
      for (Anime anime : category.getAnimes()) {
        for (File f : dirs) {
          if (f.isDirectory() && f.getName().equals(anime.getKey())) {
            AppState.downloadedAnimes.add(anime);
          }
        }
      }
    }
  }

  private void loadFavorites() {
    AppState.favoriteAnimes = new ArrayList<>();
    SharedPreferences prefs = getApplicationContext().getSharedPreferences("preference", Context.MODE_PRIVATE);
    // With no saved "favorite" set, the empty TreeSet default leaves the favorites empty; saved
    // keys that match no current anime are ignored.
    Set<String> favorite = prefs.getStringSet("favorite", new TreeSet<String>());
    for (Category category : AppState.categories) {
      for (Anime anime : category.getAnimes()) {
        if (favorite.contains(anime.getKey())) {
          AppState.favoriteAnimes.add(anime);
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set up activity
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_splash);

    if (connectivityReceiver == null) {
      connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          boolean isConnected = ConnectionUtils.isNetworkAvailable(context);
          // Checking isShowing keeps a connectivity broadcast from starting a second load while
          // loading is already under way from onResume.
          if (isConnected && noConnectionDialog != null && noConnectionDialog.isShowing()) {

            // dismiss the no-connection dialog
            noConnectionDialog.dismiss();

            // Loads when the connection comes back while the no-connection dialog shows;
            // otherwise onResume loads.
            loadConfiguration();
          }
        }
      };
      // The CONNECTIVITY_ACTION broadcast fires on network changes, which lets the receiver notice
      // a restored connection.
      registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (connectivityReceiver != null) {
      unregisterReceiver(connectivityReceiver);
      connectivityReceiver = null;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // This runs on every resume, so each connected resume starts the configuration chain again.
    if (!ConnectionUtils.isNetworkAvailable(this)) {
      // show the no-connection dialog
      noConnectionDialog = ConnectionUtils.showNoConnectionDialog(this, null, new Runnable() {
        @Override
        public void run() {
          // Clearing the field means the receiver no longer sees a pending dialog to dismiss.
          SplashActivity.this.noConnectionDialog = null;
          Toast.makeText(SplashActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
          finish();
        }
      });
    } else {
      loadConfiguration();
    }
  }

}
