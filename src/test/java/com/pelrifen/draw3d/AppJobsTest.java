/*
 * Drives each user-facing job of the app end to end under Robolectric. A test seeds files or
 * preferences, opens the launcher through StandInHost.openApp, and then uses StandInHost.follow to
 * build whichever screen the app's last intent named, checking its views and AppState. The static
 * helpers are shared with RulesTest. The waiting helpers run the main looper while worker threads
 * fetch over HTTP, so every check that depends on a download must go through one of them. AppState
 * is static and each launch refills it, so tests read it only after openApp.
 */
package com.pelrifen.draw3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrifen.draw3d.model.Anime;
import com.pelrifen.draw3d.ui.AnimeActivity;
import com.pelrifen.draw3d.ui.AnimeGridActivity;
import com.pelrifen.draw3d.ui.CategoryListActivity;
import com.pelrifen.draw3d.ui.MainActivity;
import com.pelrifen.draw3d.ui.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import standin.StandInHost;

/** One test for each of the app's jobs, run from the launcher against the stand-in host. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Starts the local HTTP server before each test and destroys the ImageLoader after it, so each
     * test's app run gets a fresh loader.
     */
    @Rule
    public TestRule host = StandInHost.eachTest();

    /**
     * The tests below show that the app keeps downloaded drawings in this application's files dir
     * and favourite keys in its "preference" shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets or clears the active network on the shadowed ConnectivityManager. Only connecting also
     * broadcasts CONNECTIVITY_ACTION, because screens waiting behind the no-connection dialog act
     * on that broadcast; going offline needs only the state a screen reads when it starts.
     */
    static void setNetwork(Context context, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives a connected Wi-Fi network info, or null so that no active network is reported at
        // all.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        if (connected) {
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if no view has that id.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, so ids in the action bar and in the content are both found.
     */
    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * The list gets its children only after adapter data arrives from the network, so this waits
     * until that many children exist. The index is the on-screen child index, which matches the
     * adapter position only while the list is unscrolled.
     */
    static View row(RecyclerView list, int position) throws InterruptedException {
        StandInHost.waitUntil(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /**
     * Builds a fresh cell view from the adapter and passes the position as both position and id.
     * This runs the grid's item click listener without the grid having to be laid out.
     */
    static void clickCell(AnimeGridActivity grid, int position) {
        GridView cells = grid.findViewById(R.id.gridView);
        cells.performItemClick(cells.getAdapter().getView(position, null, cells), position, position);
    }

    /**
     * The drawing screen hides waitingView once its pages are ready, so this waits for the
     * download and unpacking to finish. It returns the same activity so that calls can chain.
     */
    static AnimeActivity waitForPages(AnimeActivity drawing) throws InterruptedException {
        StandInHost.waitUntil(() -> drawing.findViewById(R.id.waitingView).getVisibility() == View.GONE);
        return drawing;
    }

    /** Runs the main looper for a second, long enough for a second load or download to land. */
    static void settle() throws InterruptedException {
        // This is a wall-clock wait. For example, end is now plus 1000 ms, and waitUntil idles the
        // main looper every 10 ms until the clock passes end, well inside its 15-second limit.
        long end = System.currentTimeMillis() + 1000;
        StandInHost.waitUntil(() -> System.currentTimeMillis() > end);
    }

    static int favouriteIcon(AnimeActivity drawing) throws InterruptedException {
        // Idles first so that any pending menu update has run. It then reads which drawable
        // resource the favourite item's icon was created from.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.support.v7.widget.Toolbar bar = drawing.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return shadowOf(bar.getMenu().findItem(R.id.favorite).getIcon()).getCreatedFromResId();
    }

    @Test
    public void launchLoadsCategoriesDownloadsAndFavouritesThenOpensMain() throws Exception {
        // A folder named by an anime key marks that anime as downloaded; 2_1 is Car, category 2,
        // anime 1.
        assertTrue(new File(app.getFilesDir(), "2_1").mkdirs());
        // Favourite keys are a string set under "favorite"; 1_2 is Fish, category 1, anime 2.
        app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                .putStringSet("favorite", new HashSet<>(Arrays.asList("1_2"))).commit();
        // the system's sticky connectivity broadcast reaches the splash as it starts
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        StandInHost.openApp();
        assertTrue(StandInHost.follow() instanceof MainActivity);
        // Gives any late activity start a second to happen; after MainActivity, no further screen
        // may be started.
        settle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        assertEquals("ca-app-pub-0000000000000000/1000000000", AppState.config.getAdmobBannerId());
        // Categories keep the host's order: index 0 is Animals and index 1 is Vehicles.
        assertEquals(2, AppState.categories.size());
        assertEquals("Vehicles", AppState.categories.get(1).getName());
        assertEquals("Car", AppState.downloadedAnimes.get(0).getName());
        assertEquals(1, AppState.downloadedAnimes.size());
        assertEquals("Fish", AppState.favoriteAnimes.get(0).getName());
        assertEquals(1, AppState.favoriteAnimes.size());
    }

    @Test
    public void offlineLaunchShowsDialogThenLoadsWhenTheNetworkReturns() throws Exception {
        // With no active network before the splash is built, it shows the no-connection dialog
        // instead of fetching.
        setNetwork(app, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.no_connection_title), text(dialog.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle));
        assertEquals(app.getString(R.string.no_connection), text(dialog.getWindow().getDecorView(), android.R.id.message));

        // The broadcast from reconnecting lets the splash load, dismiss the dialog, finish and
        // start MainActivity.
        setNetwork(app, true);
        StandInHost.waitUntil(splash::isFinishing);
        assertFalse(dialog.isShowing());
        assertTrue(StandInHost.follow() instanceof MainActivity);
    }

    @Test
    public void mainScreenShowsCategoryRowsThatOpenGridsAndDrawings() throws Exception {
        StandInHost.openApp();
        MainActivity main = StandInHost.follow();
        // Row 0 is the first category; each row holds its own nested list of drawings, animeView.
        View animals = row(main.findViewById(R.id.allCategoryView), 0);
        assertEquals("Animals", text(animals, R.id.name));

        View cat = row(animals.findViewById(R.id.animeView), 0);
        assertEquals("Cat", text(cat, R.id.name));
        // The placeholder hides only after the thumbnail has loaded, so waiting on it also covers
        // the image download.
        StandInHost.waitUntil(() -> cat.findViewById(R.id.placeHolder).getVisibility() == View.GONE);

        animals.findViewById(R.id.categoryButton).performClick();
        AnimeGridActivity grid = StandInHost.follow();
        assertEquals("Animals", grid.getSupportActionBar().getTitle());

        // The row view from the main screen keeps its click listener, so it still opens the
        // drawing after the grid was started in between.
        cat.performClick();
        AnimeActivity drawing = StandInHost.follow();
        assertEquals("Cat", drawing.getSupportActionBar().getTitle());
    }

    @Test
    public void favouritesSwitchShowsTheListRefreshedOnReturnAndOpensDrawings() throws Exception {
        app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                .putStringSet("favorite", new HashSet<>(Arrays.asList("1_2"))).commit();
        StandInHost.openApp();
        MainActivity main = StandInHost.follow();
        RecyclerView favourites = main.findViewById(R.id.favoriteView);
        // The favourites list starts hidden; the custom action bar's favoriteButton swaps it in
        // place of the category list.
        assertEquals(View.GONE, favourites.getVisibility());

        main.getSupportActionBar().getCustomView().findViewById(R.id.favoriteButton).performClick();
        assertEquals(View.VISIBLE, favourites.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.allCategoryView).getVisibility());
        View fish = row(favourites, 0);
        assertEquals("Fish", text(fish, R.id.name));
        assertEquals("Animals", text(fish, R.id.category));
        // The step count is the anime's step value: Fish has 2.
        assertEquals("Steps: 2", text(fish, R.id.count));

        // Adds Car (category index 1, anime index 0) straight to the static list, then replays
        // onResume. The assertion shows the list is rebuilt from AppState.favoriteAnimes, with Car
        // landing at position 1 after Fish.
        AppState.favoriteAnimes.add(AppState.categories.get(1).getAnimes().get(0));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals("Car", text(row(favourites, 1), R.id.name));

        fish.performClick();
        AnimeActivity drawing = StandInHost.follow();
        assertEquals("Fish", drawing.getSupportActionBar().getTitle());
    }

    @Test
    public void categoryListShowsDownloadedAndEachCategoryAndOpensTheirGrids() throws Exception {
        // Folder 1_1 marks Cat as downloaded, so the Downloaded row counts 1 item.
        assertTrue(new File(app.getFilesDir(), "1_1").mkdirs());
        StandInHost.openApp();
        MainActivity main = StandInHost.follow();
        main.getSupportActionBar().getCustomView().findViewById(R.id.categoriesButton).performClick();
        CategoryListActivity list = StandInHost.follow();
        RecyclerView rows = list.findViewById(R.id.categoryView);

        // Downloaded takes position 0, ahead of the categories, so Vehicles (category index 1)
        // sits at position 2.
        View downloaded = row(rows, 0);
        assertEquals("Downloaded", text(downloaded, R.id.name));
        assertEquals("Items: 1", text(downloaded, R.id.count));
        View vehicles = row(rows, 2);
        assertEquals("Vehicles", text(vehicles, R.id.name));
        assertEquals("Items: 2", text(vehicles, R.id.count));

        // a row recycled for Downloaded while a category thumbnail still loads keeps the download icon
        settle();
        // Clearing the memory cache makes the Vehicles thumbnail load again, so it is still
        // pending when the same holder is rebound to Downloaded.
        ImageLoader.getInstance().clearMemoryCache();
        // A fresh holder of view type 0, bound first to position 2 and then to 0, reproduces a
        // recycled row.
        RecyclerView.ViewHolder recycled = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(recycled, 2);
        rows.getAdapter().bindViewHolder(recycled, 0);
        settle();
        // The late Vehicles thumbnail must not replace the download icon.
        assertEquals(R.drawable.download, shadowOf(((ImageView) recycled.itemView.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());

        vehicles.performClick();
        AnimeGridActivity grid = StandInHost.follow();
        assertEquals("Vehicles", grid.getSupportActionBar().getTitle());
        downloaded.performClick();
        grid = StandInHost.follow();
        assertEquals("Downloaded", grid.getSupportActionBar().getTitle());
        // The Downloaded grid holds only the one anime that has a folder on disk.
        assertEquals(1, ((GridView) grid.findViewById(R.id.gridView)).getCount());
    }

    @Test
    public void gridCellsShowNameAndStepsAndOpenTheDrawingWithItsCategory() throws Exception {
        StandInHost.openApp();
        MainActivity main = StandInHost.follow();
        // Row 1 is Vehicles.
        row(main.findViewById(R.id.allCategoryView), 1).findViewById(R.id.categoryButton).performClick();
        AnimeGridActivity grid = StandInHost.follow();
        GridView cells = grid.findViewById(R.id.gridView);
        View car = cells.getAdapter().getView(0, null, cells);
        assertEquals("Car", text(car, R.id.name));
        assertEquals("Steps: 3", text(car, R.id.count));

        clickCell(grid, 1);
        AnimeActivity drawing = StandInHost.follow();
        // The drawing screen receives its Anime as the parcelable extra "anime". The key joins
        // category id and anime id, so cell 1 of Vehicles is 2_2, and the category travels inside
        // the parcel.
        Anime boat = drawing.getIntent().getParcelableExtra("anime");
        assertEquals("2_2", boat.getKey());
        assertEquals("Vehicles", boat.getCategory().getName());
    }

    @Test
    public void drawingIsDownloadedWithProgressUnpackedAndShownFromItsFirstPage() throws Exception {
        StandInHost.openApp();
        MainActivity main = StandInHost.follow();
        row(main.findViewById(R.id.allCategoryView), 0).findViewById(R.id.categoryButton).performClick();
        // Cell 0 of Animals is Cat, key 1_1, which has no folder yet, so opening it downloads the
        // zip.
        clickCell(StandInHost.follow(), 0);
        // As at launch, the sticky connectivity broadcast reaches the screen as it starts.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The screen is taken only through onCreate, so the TextWatcher is attached to
        // progressLabel before start and resume begin the download, and every label change is
        // recorded.
        ActivityController<AnimeActivity> opening = Robolectric.buildActivity(AnimeActivity.class,
                shadowOf(app).getNextStartedActivity()).create();
        List<String> labels = new ArrayList<>();
        ((TextView) opening.get().findViewById(R.id.progressLabel)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                labels.add(s.toString());
            }
        });
        AnimeActivity drawing = waitForPages(opening.start().resume().visible().get());
        settle();

        // The first label is a percentage such as 42%, and the last is the single "Extracting..."
        // shown while unpacking.
        assertTrue(labels.toString(), labels.get(0).matches("\\d+%"));
        assertEquals("Extracting...", labels.get(labels.size() - 1));
        assertEquals(1, Collections.frequency(labels, "Extracting..."));
        // Cat unpacks to three files in folder 1_1, so the counter reads 1/3 on the first page.
        assertEquals(3, new File(app.getFilesDir(), "1_1").list().length);
        assertEquals("1/3", text(drawing, R.id.countLabel));
        // A finished download adds the anime to AppState.downloadedAnimes.
        assertEquals("Cat", AppState.downloadedAnimes.get(0).getName());
    }

    @Test
    public void pagesStepWithNextAndBackAndADrawingOnDiskOpensStraightOnThem() throws Exception {
        StandInHost.openApp();
        StandInHost.follow();
        // Fish, key 1_2: two empty page files make it count as on disk, so no download starts.
        Anime fish = AppState.categories.get(0).getAnimes().get(1);
        File pages = new File(app.getFilesDir(), "1_2");
        assertTrue(pages.mkdirs());
        assertTrue(new File(pages, "1.png").createNewFile());
        assertTrue(new File(pages, "2.png").createNewFile());
        AnimeActivity drawing = Robolectric.buildActivity(AnimeActivity.class,
                new Intent(app, AnimeActivity.class).putExtra("anime", fish)).setup().get();

        // waitingView is already gone right after setup, because nothing has to be fetched.
        assertEquals(View.GONE, drawing.findViewById(R.id.waitingView).getVisibility());
        assertEquals("1/2", text(drawing, R.id.countLabel));
        drawing.findViewById(R.id.next).performClick();
        assertEquals("2/2", text(drawing, R.id.countLabel));
        drawing.findViewById(R.id.back).performClick();
        assertEquals("1/2", text(drawing, R.id.countLabel));
        // Back on the first page stays there.
        drawing.findViewById(R.id.back).performClick();
        assertEquals("1/2", text(drawing, R.id.countLabel));
        // Next on the last page wraps around: from 1/2 to 2/2, then back to 1/2.
        drawing.findViewById(R.id.next).performClick();
        drawing.findViewById(R.id.next).performClick();
        assertEquals("1/2", text(drawing, R.id.countLabel));

        // pages follow their numbers, whatever order the folder lists them in
        File car = new File(app.getFilesDir(), "2_1");
        assertTrue(car.mkdirs());
        // With ten pages, a name sort would put 10.png right after 1.png; the loop below expects
        // numeric order 2 through 10.
        for (int page = 1; page <= 10; page++) {
            assertTrue(new File(car, page + ".png").createNewFile());
        }
        AnimeActivity carDrawing = Robolectric.buildActivity(AnimeActivity.class,
                new Intent(app, AnimeActivity.class).putExtra("anime", AppState.categories.get(1).getAnimes().get(0))).setup().get();
        for (int page = 2; page <= 10; page++) {
            carDrawing.findViewById(R.id.next).performClick();
            // The loader's key for the view is the file URI followed by an underscore and the
            // target size, so the check looks for the page name followed by "_".
            String shown = ImageLoader.getInstance().getLoadingUriForView((ImageView) carDrawing.findViewById(R.id.image));
            assertTrue(shown, shown.contains("/2_1/" + page + ".png_"));
        }
    }

    @Test
    public void favouriteToggleChangesTheListAndTheStoredKeysForTheNextLaunch() throws Exception {
        StandInHost.openApp();
        MainActivity main = StandInHost.follow();
        View cat = row(row(main.findViewById(R.id.allCategoryView), 0).findViewById(R.id.animeView), 0);
        cat.performClick();
        AnimeActivity drawing = StandInHost.follow();

        // The icon starts as unfavourite; one menu click flips it, adds Cat to the list and stores
        // key 1_1.
        assertEquals(R.drawable.unfavourite, favouriteIcon(drawing));
        shadowOf(drawing).clickMenuItem(R.id.favorite);
        assertEquals(R.drawable.favourite, favouriteIcon(drawing));
        assertEquals("Cat", AppState.favoriteAnimes.get(0).getName());
        assertEquals(new HashSet<>(Arrays.asList("1_1")), app.getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getStringSet("favorite", null));

        // Emptying the static list and relaunching proves the key was stored, because the launch
        // rebuilds favourites from preferences.
        AppState.favoriteAnimes = new ArrayList<>();
        StandInHost.openApp();
        assertEquals("Cat", AppState.favoriteAnimes.get(0).getName());

        // Toggling again on the still-open drawing removes Cat and leaves an empty stored set
        // rather than no set.
        shadowOf(drawing).clickMenuItem(R.id.favorite);
        assertTrue(AppState.favoriteAnimes.isEmpty());
        assertTrue(app.getSharedPreferences("preference", Context.MODE_PRIVATE).getStringSet("favorite", null).isEmpty());
    }
}
