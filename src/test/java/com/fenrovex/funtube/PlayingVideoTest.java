/*
 * Robolectric tests of PlayingVideo, each opening it with the vid and title extras that
 * Main2Activity sends. Player cues and interstitial shows are counted through the log lines that
 * YouTubePlayer and InterstitialAd write under their own tags. The tests cover favourites kept in
 * the favs table, the share intent, the rule that an ad shows once until back is pressed, and
 * title lookup against a local YouTubeDataServer reached through Splash.API_URL.
 */
package com.fenrovex.funtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.android.youtube.player.YouTubeInitializationResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import youtubeapi.YouTubeDataServer;

@RunWith(RobolectricTestRunner.class)
public class PlayingVideoTest {
    @Before
    public void setUp() {
        // oncead is static, so it is reset here to keep one test's ad state from reaching the
        // next.
        PlayingVideo.oncead = false;
        // The favourite checks read and write favs, so the table has to exist before any screen
        // opens.
        SplashTest.sql("create table favs(title varchar,link varchar,date varchar)");
    }

    /** The player screen, opened as Main2Activity opens it. */
    static PlayingVideo open(String vid, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayingVideo.class)
                .putExtra("vid", vid).putExtra("title", title);
        return Robolectric.buildActivity(PlayingVideo.class, intent).setup().get();
    }

    /**
     * The number of log lines under tag, used as a counter of cueVideo calls or ad shows.
     */
    static long logged(String tag) {
        return ShadowLog.getLogsForTag(tag).size();
    }

    /**
     * Gives the drawable resource the favourite button's background was built from, so the filled
     * and empty icons can be told apart.
     */
    static int icon(PlayingVideo video) {
        return shadowOf(video.favb.getBackground()).getCreatedFromResId();
    }

    @Test
    public void playerCuesTheVideoAndHandlesFailures() {
        PlayingVideo video = open("vid1", "A video");
        // On successful initialization the player is expected to cue the vid extra, here vid1.
        assertEquals("cueVideo vid1", ShadowLog.getLogsForTag("YouTubePlayer").get(0).msg);

        // INTERNAL_ERROR is not user-recoverable, so the expected result is a toast with "error "
        // plus the enum name.
        video.onInitializationFailure(video.getYouTubePlayerProvider(), YouTubeInitializationResult.INTERNAL_ERROR);
        assertEquals("error INTERNAL_ERROR", ShadowToast.getTextOfLatestToast());

        // SERVICE_MISSING is recoverable, so an error dialog is expected instead of a toast.
        video.onInitializationFailure(video.getYouTubePlayerProvider(), YouTubeInitializationResult.SERVICE_MISSING);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button click is delivered through the main looper, so it is idled before the started
        // request is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(video).getNextStartedActivityForResult();
        // A RESULT_OK for the dialog's request should make the screen initialize again, which
        // brings the cue log count from 1 to 2.
        shadowOf(video).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(2, logged("YouTubePlayer"));
    }

    @Test
    public void favouriteButtonAddsAndRemoves() {
        PlayingVideo video = open("vid1", "Bob's how-to");
        assertEquals(R.drawable.favorites_icon_png_12, icon(video));

        video.favb.performClick();
        // Stored dates use yyyy/MM/dd; the row reads title|link|date.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        // The title's apostrophe and hyphen are expected to be stripped before storing, so "'s
        // how-to" is stored as "s howto".
        assertEquals(List.of("Bobs howto|vid1|" + today), SplashTest.rows("select * from favs"));
        assertEquals(R.drawable.keditbookmarks, icon(video));
        // A new screen for the same vid shows the filled icon, so the favourite state is read from
        // favs when a screen opens.
        assertEquals(R.drawable.keditbookmarks, icon(open("vid1", "Bob's how-to")));

        // A second click deletes the row and brings back the empty icon.
        video.favb.performClick();
        assertEquals(List.of(), SplashTest.rows("select * from favs"));
        assertEquals(R.drawable.favorites_icon_png_12, icon(video));
    }

    @Test
    public void shareSendsTheWatchLink() {
        PlayingVideo video = open("vid1", "A video");
        // Share is passed a null view, so the test relies on it not using the view.
        video.Share(null);
        Intent sent = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("Hey check out this DIY video https://www.youtube.com/watch?v=vid1", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void interstitialShowsOnceUntilBackPressed() {
        PlayingVideo video = open("vid1", "A video");
        assertTrue(PlayingVideo.oncead);
        // The first screen shows one ad and sets the static flag; a second screen opened while the
        // flag is set shows none.
        assertEquals(1, logged("InterstitialAd"));
        open("vid2", "Another video");
        assertEquals(1, logged("InterstitialAd"));

        // Pressing back clears the flag, so the next screen shows an ad again and the count
        // becomes 2.
        video.onBackPressed();
        assertFalse(PlayingVideo.oncead);
        open("vid3", "A third video");
        assertEquals(2, logged("InterstitialAd"));
    }

    @Test
    public void titleComesFromTheDataApi() throws Exception {
        YouTubeDataServer server = new YouTubeDataServer("PLtest", List.<String[]>of(new String[]{"vid1", "2020-01-01T00:00:00Z", "A video"}));
        // getTitleQuietly is expected to build its request from the static API_URL, so pointing
        // that at the local server sends the lookup there.
        Splash.API_URL = server.url();
        assertEquals("A video", PlayingVideo.getTitleQuietly("vid1"));
        // An id that is not in the playlist gives an empty items array, and the expected result is
        // null.
        assertNull(PlayingVideo.getTitleQuietly("vid9"));
        server.stop();
        // Once the server is stopped the request fails, and the method is expected to return null
        // instead of throwing.
        assertNull(PlayingVideo.getTitleQuietly("vid1"));
    }
}
