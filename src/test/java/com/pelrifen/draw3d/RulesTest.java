/*
 * Checks the rules and error paths beneath the jobs: failed fetches, the no-connection dialog's
 * buttons, drawing while offline, the unpacker's entry filtering and failure, and the models' JSON
 * parsing and parceling. Tests that need different host content copy the sample folder into a
 * temporary folder and point the server at it through "standin.root". StandInHost.start clears
 * that property before each test, so a change lasts only one test. Network, text and waiting
 * helpers come from AppJobsTest.
 */
package com.pelrifen.draw3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.pelrifen.draw3d.model.Anime;
import com.pelrifen.draw3d.model.AppConfig;
import com.pelrifen.draw3d.model.Category;
import com.pelrifen.draw3d.ui.AnimeActivity;
import com.pelrifen.draw3d.ui.SplashActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInHost;

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Holds the copied host folders, which JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Rule
    public TestRule host = StandInHost.eachTest();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Serves a copy of the sample host that the test then changes. */
    private File serveCopyOfSample() throws Exception {
        File host = temp.newFolder("host");
        Path sample = new File(StandInHost.SAMPLE).toPath();
        try (java.util.stream.Stream<Path> files = Files.walk(sample)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = host.toPath().resolve(sample.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        System.setProperty("standin.root", host.getPath());
        return new File(host, "example-user/draw_3d/master/files");
    }

    /**
     * Each name becomes one entry. A name ending in "/" is a directory with no data; any other
     * name gets three bytes, so "1_1/1.png" becomes a three-byte file.
     */
    private static void writeZip(File zip, String... entries) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.endsWith("/") ? new byte[0] : new byte[] {1, 2, 3});
                out.closeEntry();
            }
        }
    }

    /**
     * Launches first so that AppState.categories is filled. The arguments are list indexes, not
     * ids, and the Anime goes in as extra "anime", as the app itself sends it.
     */
    private Intent launchAndPickDrawing(int category, int anime) throws Exception {
        StandInHost.openApp();
        return new Intent(app, AnimeActivity.class).putExtra("anime", AppState.categories.get(category).getAnimes().get(anime));
    }

    /**
     * Runs the screen through resume. Any download or unpacking it starts continues afterwards, so
     * callers must wait for it.
     */
    private AnimeActivity openDrawing(int category, int anime) throws Exception {
        return Robolectric.buildActivity(AnimeActivity.class, launchAndPickDrawing(category, anime)).setup().get();
    }

    @Test
    public void failedFetchesShowTheirMessageAndCloseTheSplash() throws Exception {
        // An empty root answers 404 for every path, so the first fetch, the configuration, fails.
        System.setProperty("standin.root", temp.newFolder("empty").getPath());
        StandInHost.openApp();
        assertEquals("Cannot get configuration", ShadowToast.getTextOfLatestToast());

        File files = serveCopyOfSample();
        // Only the categories file is removed, so the configuration loads and the second fetch
        // fails; no next screen is started.
        assertTrue(new File(files, "../categories.json").delete());
        StandInHost.openApp();
        assertEquals("Cannot get list of categories", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noConnectionDialogOpensWifiSettingsOrCancelsAndCloses() throws Exception {
        AppJobsTest.setNetwork(app, false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineDrawingShowsTheDialogAndDownloadsWhenTheNetworkReturns() throws Exception {
        // Indexes 1, 1 give Boat, key 2_2, which has no folder. The launch runs online, and the
        // network drops before the drawing opens.
        Intent boat = launchAndPickDrawing(1, 1);
        AppJobsTest.setNetwork(app, false);
        AnimeActivity drawing = Robolectric.buildActivity(AnimeActivity.class, boat).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        AppJobsTest.setNetwork(app, true);
        AppJobsTest.waitForPages(drawing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1/2", AppJobsTest.text(drawing, R.id.countLabel));
    }

    @Test
    public void unpackingSkipsDsEntriesAndEntriesOutsideTheFilesDir() throws Exception {
        File files = serveCopyOfSample();
        // The zip holds a directory, a .DS_Store file, one page and an entry whose path climbs out
        // of the files dir; only 1.png may end up in folder 1_1.
        writeZip(new File(files, "1_1.zip"), "1_1/", "1_1/.DS_Store", "1_1/1.png", "../escaped.png");
        AnimeActivity drawing = AppJobsTest.waitForPages(openDrawing(0, 0));

        assertArrayEquals(new String[] {"1.png"}, new File(app.getFilesDir(), "1_1").list());
        // "../escaped.png" would land beside the files dir, so it is looked for in the files dir's
        // parent.
        assertFalse(new File(app.getFilesDir().getParentFile(), "escaped.png").exists());
        assertEquals("1/1", AppJobsTest.text(drawing, R.id.countLabel));
    }

    @Test
    public void aZipThatCannotBeUnpackedClosesTheDrawing() throws Exception {
        File files = serveCopyOfSample();
        byte[] zip = Files.readAllBytes(new File(files, "1_1.zip").toPath());
        // Cutting the zip to half its bytes makes unpacking fail. The screen then shows a toast,
        // finishes with the waiting view still up and leaves no folder 1_1.
        Files.write(new File(files, "1_1.zip").toPath(), Arrays.copyOf(zip, zip.length / 2));
        AnimeActivity drawing = openDrawing(0, 0);

        StandInHost.waitUntil(drawing::isFinishing);
        assertEquals("Cannot extract file", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, drawing.findViewById(R.id.waitingView).getVisibility());
        assertFalse(new File(app.getFilesDir(), "1_1").exists());
    }

    @Test
    public void modelsGoThroughAParcelAndRebuildTheDrawingsFromTheJson() throws Exception {
        // One category with one anime; the key joins category_id and anime_id, giving 3_7.
        Category category = new Category(new JSONObject("{\"category_id\":\"3\",\"category_name\":\"Birds\","
                + "\"file_url\":\"https://host/files/\",\"animes\":[{\"anime_id\":\"7\",\"anime_name\":\"Owl\",\"anime_step\":4}]}"));
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(category.getAnimes().get(0), 0);
        // Rewinds so that reading starts where writing began.
        parcel.setDataPosition(0);
        Anime owl = parcel.readParcelable(Anime.class.getClassLoader());

        assertEquals("3_7", owl.getKey());
        assertEquals("Owl", owl.getName());
        assertEquals(4, owl.getStep());
        assertEquals("https://host/files/", owl.getCategory().getFileUrl());
        // The anime's parcel carries its category with the whole anime list, which compares equal
        // to the original list.
        assertEquals(category.getAnimes(), owl.getCategory().getAnimes());
    }

    @Test
    public void missingJsonKeysFallBackWithoutThrowing() {
        // An empty object gives an empty name and an empty anime list instead of throwing.
        Category empty = new Category(new JSONObject());
        assertEquals("", empty.getName());
        assertTrue(empty.getAnimes().isEmpty());
        assertEquals("", new AppConfig(new JSONObject()).getCategoryUrl());
    }
}
