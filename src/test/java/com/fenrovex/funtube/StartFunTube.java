package com.fenrovex.funtube;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import youtubeapi.YouTubeDataServer;

/**
 * The start, outside the normal test run (README): Robolectric plays Android. Serves the sample
 * playlist in stubs/playlist.tsv from the YouTube Data API stand-in, points the settings at it,
 * launches Splash, then the video list it starts, and prints the titles that the list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFunTube {
    @Test
    public void start() throws Exception {
        YouTubeDataServer server = new YouTubeDataServer("PLsample", YouTubeDataServer.read(Paths.get("stubs/playlist.tsv")));
        Splash.PID = "PLsample";
        Splash.API_URL = server.url();
        Intent list = SplashTest.waitForStart(Robolectric.buildActivity(Splash.class).setup().get());
        ListView view = Robolectric.buildActivity(Main2Activity.class, list).setup().get().findViewById(R.id.list);
        ListAdapter titles = view.getAdapter();
        for (int i = 0; i < titles.getCount(); i++) {
            System.out.println("FunTube list: " + titles.getItem(i));
        }
        server.stop();
    }
}
