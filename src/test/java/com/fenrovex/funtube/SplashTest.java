/*
 * Robolectric tests of Splash start-up: table creation, a full paged download into nifty on the
 * first launch, an unknown playlist, a later launch that keeps the stored list, and the offline
 * dialog. Tests that go online point the static Splash.PID and Splash.API_URL at a local
 * YouTubeDataServer. Static helpers read and write the funtube database directly, and waitForStart
 * polls for the activity that Splash's background work starts; the other test classes reuse these
 * helpers too.
 */
package com.fenrovex.funtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import youtubeapi.YouTubeDataServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Kept in a field so tearDown stops the server even when an assertion fails.
     */
    YouTubeDataServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /**
     * Splash always asks for PLtest, so a server built with any other playlistId answers 404,
     * which is how the unknown-playlist case is made.
     */
    void serve(String playlistId, List<String[]> items) throws Exception {
        server = new YouTubeDataServer(playlistId, items);
        Splash.PID = "PLtest";
        Splash.API_URL = server.url();
    }

    /** The activity that the given one starts, once its background work has run. */
    static Intent waitForStart(Activity activity) throws InterruptedException {
        // Each round runs pending main-looper tasks, which the background work posts to, and then
        // checks for a started activity. Up to 1000 rounds with 10 ms sleeps, about 10 seconds,
        // are allowed before the test fails.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(10);
        }
        throw new AssertionError("nothing was started");
    }

    /**
     * Joins each row's columns with "|" in column order, e.g. "Video 1|vid1|2020-01-01T00:00:00Z",
     * which is the form the tests compare against.
     */
    static List<String> rows(String sql) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("funtube", Context.MODE_PRIVATE, null);
        List<String> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            List<String> row = new ArrayList<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) row.add(cursor.getString(i));
            rows.add(String.join("|", row));
        }
        cursor.close();
        db.close();
        return rows;
    }

    /**
     * args are bound to the ? placeholders in order; the database is opened and closed on every
     * call.
     */
    static void sql(String statement, Object... args) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("funtube", Context.MODE_PRIVATE, null);
        db.execSQL(statement, args);
        db.close();
    }

    ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void launchCreatesTheTables() {
        // With no active network Splash takes the offline path, so this checks that the tables
        // exist even then.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Splash.class).setup();
        // android_metadata is left out because Android adds it to every database.
        assertEquals(List.of("alarmset", "currentDate", "favs", "nifty", "rateapp", "updates"),
                rows("select name from sqlite_master where type = 'table' and name != 'android_metadata' order by name"));
    }

    @Test
    public void firstLaunchDownloadsEveryPage() throws Exception {
        List<String[]> items = new ArrayList<>();
        // 101 items, so the download has to follow nextPageToken over several pages to reach the
        // last item; item 7, for example, is published at 2020-01-01T00:00:7Z.
        for (int i = 0; i < 101; i++) items.add(new String[]{"vid" + i, "2020-01-01T00:00:" + i + "Z", "Video " + i});
        // Items titled "Deleted video" are expected to be skipped.
        items.get(7)[2] = "Deleted video";
        items.get(100)[2] = "Bob's last video";
        serve("PLtest", items);
        Intent next = waitForStart(Robolectric.buildActivity(Splash.class).setup().get());

        List<String> expected = new ArrayList<>();
        for (String[] item : items) {
            // Expected rows are built as Splash should store them: the title with apostrophes
            // removed, then the video id and publishedAt.
            if (!item[2].equals("Deleted video")) expected.add(item[2].replace("'", "") + "|" + item[0] + "|" + item[1]);
        }
        assertEquals(expected, rows("select * from nifty"));
        // currentDate should hold 2 after a successful first download; laterLaunchKeepsTheList
        // seeds that value to show that no new download follows.
        assertEquals(List.of("2"), rows("select * from currentDate"));
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        // The "new" extra marks a list that was just downloaded.
        assertTrue(next.getBooleanExtra("new", false));
    }

    @Test
    public void unknownPlaylistStoresNothingAndGoesOn() throws Exception {
        // The server knows only PLother, so Splash's PLtest request gets a 404; nothing should be
        // stored, yet the list screen still starts.
        serve("PLother", List.<String[]>of(new String[]{"vid1", "2020-01-01T00:00:00Z", "Video 1"}));
        Intent next = waitForStart(Robolectric.buildActivity(Splash.class).setup().get());
        assertEquals(List.of(), rows("select * from nifty"));
        assertEquals(List.of(), rows("select * from currentDate"));
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterLaunchKeepsTheList() throws Exception {
        // Seeds currentDate with 2 and one nifty row. Splash is expected to skip the download, so
        // the row stays and vid1 is never added.
        sql("create table currentDate(date varint)");
        sql("insert into currentDate values(2)");
        sql("create table nifty(title varchar,link varchar,date varchar)");
        sql("insert into nifty values(?,?,?)", "Kept", "kept1", "2019");
        serve("PLtest", List.<String[]>of(new String[]{"vid1", "2020-01-01T00:00:00Z", "Video 1"}));
        Intent next = waitForStart(Robolectric.buildActivity(Splash.class).setup().get());
        assertEquals(List.of("Kept|kept1|2019"), rows("select * from nifty"));
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void offlineDialogRetriesAndExits() throws Exception {
        // The network info is saved so it can be restored after being switched off.
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled, which leaves only its two buttons.
        assertFalse(shadowOf(dialog).isCancelable());

        // Retrying while still offline is expected to show a new dialog instead of reusing the old
        // one.
        dialog.findViewById(R.id.tryagain).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        serve("PLtest", List.<String[]>of(new String[]{"vid1", "2020-01-01T00:00:00Z", "Video 1"}));
        // With the network back, the next retry runs the download and starts the list.
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        again.findViewById(R.id.tryagain).performClick();
        waitForStart(splash);
        assertEquals(List.of("Video 1|vid1|2020-01-01T00:00:00Z"), rows("select * from nifty"));

        shadowOf(connectivity()).setActiveNetworkInfo(null);
        Splash exited = Robolectric.buildActivity(Splash.class).setup().get();
        // Pressing exit should finish the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(exited.isFinishing());
    }
}
