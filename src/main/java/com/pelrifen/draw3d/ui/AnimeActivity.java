/*
 * Shows the pages of one entry passed in the intent, one image per page, downloading and unpacking
 * a zip of those pages when no folder for the entry exists yet under the app's files directory.
 * onResume picks the path: an existing folder goes straight to showPage, no network raises a
 * dialog, and otherwise startDownload fetches the archive, extractZip unpacks it and showPage
 * displays page pageIndex. A connectivity receiver can dismiss that dialog and start the download.
 * The options menu toggles the entry as a favourite, kept both in AppState and in shared
 * preferences under the entry's key.
 */
package com.pelrifen.draw3d.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelrifen.draw3d.AppState;
import com.pelrifen.draw3d.R;
import com.pelrifen.draw3d.model.Anime;
import com.pelrifen.draw3d.network.ConnectionUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AnimeActivity extends AppCompatActivity implements View.OnClickListener {
    TextView progressLabel;
    ImageButton backButton;
    ImageButton nextButton;
    TextView countLabel;
    Anime anime;
    View waitingView;
    /**
     * Last 2048-byte block count for which progress was shown; the progress callback updates the
     * label only when this grows.
     */
    long lastReportedStep;
    ImageView imageView;
    /**
     * Zero-based index into the sorted page files; showPage resets it to 0 when it is out of
     * range.
     */
    int pageIndex;
    private BroadcastReceiver connectivityReceiver;
    /**
     * The no-connection dialog opened by onResume; the connectivity receiver checks it to know
     * whether a download is waiting on the network.
     */
    private AlertDialog dialog;
    private PhotoViewAttacher photoAttacher;
    /**
     * Created in onCreate but attached to the layout only later, by showBottomAd.
     */
    private AdView bottomAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;

        // The entry arrives as a Parcelable under the "anime" key, the key AnimeGridActivity uses
        // when starting this screen.
        anime = getIntent().getParcelableExtra("anime");
        actionBar.setTitle(anime.getName());
        waitingView = findViewById(R.id.waitingView);
        progressLabel = (TextView) findViewById(R.id.progressLabel);
        countLabel = (TextView) findViewById(R.id.countLabel);
        imageView = (ImageView) findViewById(R.id.image);
        nextButton = (ImageButton) findViewById(R.id.next);
        backButton = (ImageButton) findViewById(R.id.back);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // showPage calls update on this attacher each time an image starts, finishes, fails or is
        // cancelled, so it re-reads whatever imageView holds.
        photoAttacher = new PhotoViewAttacher(imageView);

        final LinearLayout layout = (LinearLayout) findViewById(R.id.container);

        // Setup Banner Ad on Top
        AdView topAdView = new AdView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topAdView.setLayoutParams(params);
        topAdView.setAdUnitId(AppState.config.getAdmobBannerId());
        topAdView.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        topAdView.loadAd(adRequest);
        // Index 0 puts the top ad before the layout's own children; showBottomAd relies on the
        // resulting child count.
        layout.addView(topAdView, 0);

        // Setup Banner Ad on Bottom
        bottomAdView = new AdView(this);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomAdView.setLayoutParams(params);
        bottomAdView.setAdUnitId(AppState.config.getAdmobBannerId());
        bottomAdView.setAdSize(AdSize.SMART_BANNER);
        adRequest = new AdRequest.Builder().build();
        // The ad is requested now but not added to the layout here; see showBottomAd.
        bottomAdView.loadAd(adRequest);

        // Setup connectivity listener
        if (connectivityReceiver == null) {
            // A connectivity change with a network present while the no-connection dialog shows
            // dismisses it and starts the download; otherwise onResume starts it.
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (ConnectionUtils.isNetworkAvailable(context) && dialog != null && dialog.isShowing()) {
                        dialog.dismiss();

                        startDownload();
                    }
                }
            };

            // Registered once for the activity's lifetime and removed again in onDestroy.
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.anime_menu, menu);
        return true;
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
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.favorite:
                toggleFavorite();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The first item of the inflated menu is taken as the favourite toggle.
        MenuItem item = menu.getItem(0);
        // contains relies on Anime.equals, so an entry restored from a parcel still matches the
        // stored one by its key.
        int animeResId = AppState.favoriteAnimes.contains(anime) ? R.drawable.favourite : R.drawable.unfavourite;
        Drawable icon = getResources().getDrawable(animeResId);
        // mutate gives this icon its own state, so the white filter does not tint other uses of
        // the same drawable resource.
        icon.mutate();
        icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        item.setIcon(icon);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If file already downloaded
        if (new File(getFilesDir(), anime.getKey()).isDirectory()) {
            waitingView.setVisibility(View.GONE);
            showPage();
            showBottomAd();
        } else {
            // If does not have internet connection now
            if (!ConnectionUtils.isNetworkAvailable(this)) {
                // When run, the Runnable clears the dialog reference, shows a toast and closes the
                // screen; until then the connectivity receiver may dismiss the dialog and start
                // the download instead.
                dialog = ConnectionUtils.showNoConnectionDialog(this, null, new Runnable() {
                    @Override
                    public void run() {
                        dialog = null;
                        Toast.makeText(AnimeActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            } else {
                startDownload();
            }
        }
    }

    /**
     * Unpacks every entry of path/fileName into path and returns true once the stream ends, or
     * false on any IOException; entries written before the failure stay on disk. Names containing
     * ".DS" are skipped.
     */
    private boolean extractZip(File path, String fileName) {
        try {
            File file = new File(path, fileName);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));

            ZipEntry ze;
            int count;
            byte[] buffer = new byte[2048];

            while ((ze = zis.getNextEntry()) != null) {
                String entryName = ze.getName();
                if (entryName.contains(".DS")) {
                    continue;
                }

                File uncompressedFile = new File(path, entryName);

                // Skip entries that would be written outside the target directory
                if (!uncompressedFile.getCanonicalPath().startsWith(path.getCanonicalPath() + File.separator)) {
                    continue;
                }

                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    uncompressedFile.mkdirs();
                } else {
                    FileOutputStream fout = new FileOutputStream(uncompressedFile);
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                    fout.close();

                    // closeEntry runs only for file entries; for directory entries the next
                    // getNextEntry call closes the current entry.
                    zis.closeEntry();
                }
            }

            zis.close();
            return true;
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the back and next buttons register this listener, so every other view counts as
        // next. Out-of-range values are reset by showPage: back from the first page gives -1,
        // reset to 0; next from page 5 of 5 gives index 5, also reset to 0.
        if (v == backButton) {
            pageIndex--;
        } else {
            pageIndex++;
        }
        showPage();
    }

    private void toggleFavorite() {
        if (AppState.favoriteAnimes.contains(anime)) {
            this.removeFavorite(anime);
        } else {
            this.addFavorite(anime);
        }

        // Rebuilds the options menu, which runs onPrepareOptionsMenu again and swaps the icon.
        invalidateOptionsMenu();
    }

    private void startDownload() {
        // This dialog is not stored in the dialog field, so the connectivity receiver never
        // dismisses it.
        if (!ConnectionUtils.isNetworkAvailable(this)) {
            ConnectionUtils.showNoConnectionDialog(this, null, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
            return;
        }

        // The file URL is used as a prefix with nothing inserted between it and the key. Example:
        // with key "c1_a2" the request is the category's file URL followed by "c1_a2.zip", saved
        // under that name in the files directory.
        String url = anime.getCategory().getFileUrl() + anime.getKey() + ".zip";
        final String fileName = anime.getKey() + ".zip";

        AndroidNetworking.download(url, getFilesDir().getAbsolutePath(), fileName)
                .setPriority(Priority.HIGH)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long totalBytes, long totalBytesToDownload) {
                        // The label changes at most once per 2048 bytes received. Example: after
                        // 5000 of 10000 bytes step is 2; if lastReportedStep was 1 the label shows
                        // 50%, and later callbacks up to byte 6143 leave it alone.
                        long step = totalBytes / 2048;
                        if (step > lastReportedStep) {
                            lastReportedStep = step;

                            long percent = totalBytes * 100 / totalBytesToDownload;
                            final String progressText = percent + "%";
                            // The label write is posted to the UI thread rather than done on the
                            // thread that delivers progress.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressLabel.setText(progressText);
                                }
                            });
                        }
                    }
                }).startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                progressLabel.setText("Extracting...");
                // The archive is unpacked into the files directory itself; onResume and showPage
                // then look there for the folder named by the key.
                if (extractZip(getFilesDir(), fileName)) {
                    waitingView.setVisibility(View.GONE);
                    // contains compares by key, so downloading the same entry again does not add a
                    // second copy.
                    if (!AppState.downloadedAnimes.contains(anime)) {
                        AppState.downloadedAnimes.add(anime);
                    }

                    // Each fresh download starts from the first page.
                    pageIndex = 0;
                    showPage();
                    showBottomAd();
                } else {
                    // Removes what was written, so the folder does not later count as downloaded.
                    File animeDir = new File(getFilesDir(), anime.getKey());
                    String[] written = animeDir.list();
                    if (written != null) {
                        for (String name : written) {
                            new File(animeDir, name).delete();
                        }
                    }
                    animeDir.delete();
                    Toast.makeText(AnimeActivity.this, "Cannot extract file", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /**
     * Does nothing when the folder is missing. Otherwise it lists every file in the folder as a
     * page, sorts them, resets pageIndex if needed and loads the chosen file into imageView.
     */
    private void showPage() {
        File animeDir = new File(getFilesDir(), anime.getKey());
        if (animeDir.isDirectory()) {
            // File.list gives no guaranteed order, so pages are sorted by their numbered names:
            // shorter names first, so "2.png" comes before "10.png".
            String[] imageNames = animeDir.list();
            Arrays.sort(imageNames, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    // Names of the same length fall back to plain string order, so "3.png" comes
                    // before "9.png".
                    return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
                }
            });
            // Any out-of-range index, below 0 or past the end, goes back to the first page.
            if (pageIndex < 0 || pageIndex >= imageNames.length) {
                pageIndex = 0;
            }

            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(animeDir, imageNames[pageIndex])).toString(), imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    photoAttacher.update();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    photoAttacher.update();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    photoAttacher.update();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    photoAttacher.update();
                }
            });
            // Shown one-based: index 0 of 12 pages reads "1/12".
            countLabel.setText((pageIndex + 1) + "/" + imageNames.length);
        }
    }

    /**
     * Copies the stored set before changing it, since the instance returned by getStringSet must
     * not be modified; the new set then replaces the stored one. AppState.favoriteAnimes is
     * updated in step with the stored keys.
     */
    void addFavorite(Anime anime) {
        Context context = getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences("preference", Context.MODE_PRIVATE);

        Set<String> defaultSet = new TreeSet<>();
        Set<String> favoritePreference = new TreeSet<>(sharedPref.getStringSet("favorite", defaultSet));

        AppState.favoriteAnimes.add(anime);
        favoritePreference.add(anime.getKey());

        SharedPreferences.Editor editor = sharedPref.edit().putStringSet("favorite", favoritePreference);
        editor.apply();
    }

    /**
     * Mirror of addFavorite: the key is removed from the stored copy and the entry is removed from
     * AppState by equality.
     */
    void removeFavorite(Anime anime) {
        Context context = getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences("preference", Context.MODE_PRIVATE);

        Set<String> defaultSet = new TreeSet<>();
        Set<String> favoritePreference = new TreeSet<>(sharedPref.getStringSet("favorite", defaultSet));

        AppState.favoriteAnimes.remove(anime);
        favoritePreference.remove(anime.getKey());

        SharedPreferences.Editor editor = sharedPref.edit().putStringSet("favorite", favoritePreference);
        editor.apply();
    }

    /**
     * Waits three seconds, then adds the bottom ad only if the container holds exactly two
     * children. Once the ad is in, the count is three, so later calls from onResume or from a
     * finished download do not add it twice.
     */
    void showBottomAd() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout layout = (LinearLayout) findViewById(R.id.container);
                if (layout.getChildCount() == 2) {
                    layout.addView(bottomAdView);
                }
            }
        }, 3000);
    }
}
