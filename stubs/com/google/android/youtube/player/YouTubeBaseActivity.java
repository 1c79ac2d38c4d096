// Stand-in for the YouTube Android Player API's YouTubeBaseActivity. The real API plays through
// the YouTube app's player service, which these machines lack; this is a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
