/*
 * Plays one YouTube video whose id and title arrive as the intent extras "vid" and "title", lets
 * the user share its watch link, and toggles it in the favs table of the local funtube database.
 * onCreate loads an interstitial ad, starts the YouTube player with this activity as its listener,
 * and sets the favorite button's icon through checkfav. FavC then changes the alfav flag and the
 * stored row together. The static oncead flag keeps the ad to one showing until onBackPressed
 * clears it, and getTitleQuietly fetches a title from the YouTube Data API using Splash's address
 * and key.
 */
package com.fenrovex.funtube;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.api.services.youtube.YouTube;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class PlayingVideo extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener{
    private static final int RECOVERY_REQUEST = 1;
    private YouTubePlayerView youTubeView;
    private YouTube youtube;
    private String TAG = PlayingVideo.class.getSimpleName();
    String intent_video,intent_title,today_date;
    SQLiteDatabase db_connect;
    InterstitialAd mInterstitialAd;
    Button favb;
    /**
     * Static, so it is shared by every instance: once showInterstitial sets it, no further
     * interstitial shows until onBackPressed resets it.
     */
    public static boolean oncead=false;
    Cursor db_cursor;
    /**
     * Tracks whether the current video is in favs; checkfav sets it and FavC reads it to choose
     * between insert and delete, then flips it.
     */
    boolean alfav;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playing_video);
       Main2Activity.OnceAd=false;

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
        // The listener shows the ad as soon as loading ends, and showInterstitial still checks
        // isLoaded and oncead before showing it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });

        Intent intent=getIntent();
        intent_video= intent.getStringExtra("vid");
        intent_title= intent.getStringExtra("title");

        // The date stored with a favorite uses a four-digit year, a two-digit month and a
        // two-digit day, separated by slashes.
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        Date dateobj = new Date();
        today_date=df.format(dateobj);
        youTubeView = findViewById(R.id.youtube_view);
        youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);
         favb=findViewById(R.id.buttonfav);
         // This must run after favb is found, because checkfav sets that button's background.
         checkfav(intent_video);
    }


    public  void checkfav(String filter){
        SQLiteDatabase db_connect=openOrCreateDatabase("funtube", Context.MODE_PRIVATE,null);
        // This is a substring match, so any stored link that contains the id counts as a favorite.
        Cursor db_cursor1 = db_connect.rawQuery("select * from favs where link like ?", new String[]{"%"+filter+"%"});
        int totalc=db_cursor1.getCount();
        Log.d("Favorite",totalc+"");
        // Any matching row marks the video as a favorite and selects the bookmark icon; no match
        // selects the plain favorites icon.
        if(totalc>0){
            alfav=true;
            favb.setBackground(getResources().getDrawable(R.drawable.keditbookmarks));
        }else {
            alfav=false;
            favb.setBackground(getResources().getDrawable(R.drawable.favorites_icon_png_12));
        }
        db_cursor1.close();
        db_connect.close();
    }

    public void Share(View v){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out this DIY video https://www.youtube.com/watch?v="+intent_video);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    private void showInterstitial() {
        // Shows only when the ad has finished loading and no ad has been shown since the last back
        // press.
        if (mInterstitialAd.isLoaded()&&!oncead) {
            mInterstitialAd.show();
            oncead=true;
        }
    }

    public void FavC(View v){
        db_connect=openOrCreateDatabase("funtube", Context.MODE_PRIVATE,null);
        db_cursor = db_connect.rawQuery("select * from favs",null);
        if(!alfav){

        // The values follow favs' column order of title, link, date. Apostrophes and hyphens are
        // stripped from the title, so "Kid's Kite - DIY" is stored as "Kids Kite  DIY".
        db_connect.execSQL("insert into favs values(?,?,?); ", new Object[]{intent_title.replaceAll("'","").replaceAll("-",""), String.valueOf(intent_video), today_date});
        alfav=true;
        favb.setBackground(getResources().getDrawable(R.drawable.keditbookmarks));
        }else{
            // Removes every row whose link equals the id exactly.
            db_connect.delete("favs","link = ?", new String [] {intent_video});
            alfav=false;
            favb.setBackground(getResources().getDrawable(R.drawable.favorites_icon_png_12));
        }
        db_cursor.close();
        db_connect.close();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        if (!wasRestored) {
            // cueVideo loads the video without starting playback. When wasRestored is true, the
            // player brings back its earlier state, so nothing is cued again.
            player.cueVideo(intent_video);

        }
    }



    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // A recoverable failure shows the player's own dialog under RECOVERY_REQUEST, and
        // onActivityResult answers it by initializing again; any other failure only shows a toast.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            String errorMessage = String.format("error %s", errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        // The player view also serves as the provider that onActivityResult initializes again.
        return youTubeView;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public static int count=0;
    @Override
    public void onBackPressed() {
        // count is static, so it totals back presses across all instances. Clearing oncead lets
        // the next playing screen show an ad again.
        count++;
        oncead=false;
        super.onBackPressed();

    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /** The title that the YouTube Data API gives for videoId; null if none or on failure. */
    public static String getTitleQuietly(String videoId) {
        try {
            Request request = new Request.Builder().url(Splash.API_URL + "videos?part=snippet&id=" + videoId + "&key=" + Splash.API_KEY).build();
            // execute() is synchronous and blocks the calling thread until the response arrives.
            Response response = new OkHttpClient().newCall(request).execute();
            // Reads items[0].snippet.title. An empty items array, a missing key or a body that is
            // not JSON throws here, which makes the method return null.
            JSONObject snippet = new JSONObject(response.body().string()).getJSONArray("items").getJSONObject(0).getJSONObject("snippet");
            return snippet.getString("title");
        } catch (Exception e) {
            return null;
        }
    }
}
