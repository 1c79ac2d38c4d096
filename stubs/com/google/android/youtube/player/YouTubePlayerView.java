// Stand-in for the YouTube Android Player API's YouTubePlayerView: a plain black view with no
// player service behind it. initialize hands the listener a stand-in player that logs (tag
// YouTubePlayer) each video id it is asked to cue.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        YouTubePlayer player = videoId -> Log.i("YouTubePlayer", "cueVideo " + videoId);
        listener.onInitializationSuccess(this, player, false);
    }
}
