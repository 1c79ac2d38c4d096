/*
 * Startup screen that prepares the funtube SQLite database and, when a network is available,
 * refreshes the cached playlist before opening Main2Activity. onCreate creates the tables, loads
 * the stored flag into currentDate and calls internet_dialog, which starts Videos_api or shows a
 * retry/exit dialog. Videos_api fetches playlist pages of up to 50 items in the background: it
 * handles the first page itself and later pages through recursive getotherPage calls, collecting
 * kept entries into the shared title, link and date arrays with j as their fill count.
 * Insert_videos replaces nifty's rows with them, and onPostExecute opens Main2Activity and writes
 * the flag.
 */
package com.fenrovex.funtube;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {
    TextView loadingtext;
    /**
     * Holds totalResults from pageInfo; it sizes the arrays and decides whether another page is
     * requested.
     */
    int totalCount;
    /**
     * The token for the next page, read only while pages times 50 is below totalCount.
     */
    String nextPageToken;
    private AlarmManager manager;
    private PendingIntent pendingIntent;
    /**
     * Built at field initialization with this activity passed in.
     */
    Check_internet_connection checkingconnection_obj = new Check_internet_connection(this);
    // The app's settings: the playlist, the API key and the YouTube Data API's address.
    static String PID = "";
    static String API_KEY = "";
    /**
     * PlayingVideo.getTitleQuietly also reads this address, together with API_KEY.
     */
    static String API_URL = "https://www.googleapis.com/youtube/v3/";
    String[] title,link, date;
    /**
     * count totals every item received, including skipped ones, and appears only in logs. pages is
     * the number of pages fetched so far.
     */
    int count = 0,pages = 0;
    SQLiteDatabase db_connect;
    Cursor db_cursor;
    /**
     * The number of kept entries in title, link and date, which is also the next free slot;
     * doInBackground, getotherPage and Insert_videos all share it.
     */
    int j = 0;
    String now;
    /**
     * The flag read from the currentDate table: 0 when the table is empty, otherwise the stored
     * value. Videos_api checks it before downloading and again in onPostExecute.
     */
    int currentDate;
    String db_version;
    String version;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        make_db(); //Creating database if not
        currentDate = getDate();
        loadingtext = findViewById(R.id.textView3);
        internet_dialog();
    }
    //intertet dialog
    public void internet_dialog() {

        if (checkingconnection_obj.isNetworkAvailable()) {
            Thread th1 = new Thread() {
                public void run() {
                    try {
                        Videos_api vidobj = new Videos_api();
                        vidobj.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The Thread serves only as a Runnable here. runOnUiThread calls its run() on the main
            // thread, so the task is created and executed there and no new thread starts.
            runOnUiThread(th1);
        } else {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.internet_dialog);
            // The dialog is not cancelable, so the user must choose retry, which checks the
            // network again and may show a new dialog, or exit, which closes the activity.
            dialog.setCancelable(false);
            Button btn_tryagain = dialog.findViewById(R.id.tryagain);
            Button btn_exit = dialog.findViewById(R.id.exit);
            btn_tryagain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    internet_dialog();
                }
            });
            btn_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        }
    }

    //Database make function
    public void make_db() {
        db_connect = openOrCreateDatabase("funtube", Context.MODE_PRIVATE, null);
        db_connect.execSQL("create table if not exists favs(title varchar,link varchar,date varchar)");
        db_connect.execSQL("create table if not exists nifty(title varchar,link varchar,date varchar)");
        db_connect.execSQL("create table if not exists updates(title varchar,link varchar,date varchar)");
        // Holds at most one integer row; Insert_date keeps it to one row and getDate reads it.
        db_connect.execSQL("create table if not exists currentDate(date varint)");
        db_connect.execSQL("create table if not exists rateapp(nothanks varint)");
        db_connect.execSQL("create table if not exists alarmset(setalarm varint)");
        db_connect.close();
    }
    //Get current date from database
    public int getDate() {
        db_connect = openOrCreateDatabase("funtube", Context.MODE_PRIVATE, null);
        db_cursor = db_connect.rawQuery("select * from currentDate", null);
        // getCount is checked after moveToFirst. With no rows, getInt is never called and the flag
        // becomes 0.
        db_cursor.moveToFirst();
        if (db_cursor.getCount() > 0) {
            currentDate = db_cursor.getInt(db_cursor.getColumnIndex("date"));
        } else {
            currentDate = 0;
        }
        db_cursor.close();
        db_connect.close();
        return currentDate;
    }

    //Inseting videos in databse function
    public void Insert_videos() {
        db_connect = openOrCreateDatabase("funtube", Context.MODE_PRIVATE, null);
        db_cursor = db_connect.rawQuery("select * from nifty", null);
        // Existing rows are removed so that nifty holds only the latest fetch.
        if (db_cursor.getCount() >= 1) {
            db_connect.delete("nifty", null, null);
        }
        // Only the first j slots are written. The arrays are sized by totalCount, so when items
        // were skipped the remaining slots stay null and are never read.
        for (int i = 0; i < j; i++) {
            db_connect.execSQL("insert into nifty values(?,?,?); ", new Object[]{String.valueOf(title[i]), String.valueOf(link[i]), String.valueOf(date[i])});
        }
        db_cursor.close();
        db_connect.close();
    }

    //Inserting current date
    public void Insert_date(int newDate) {

        db_connect = openOrCreateDatabase("funtube", Context.MODE_PRIVATE, null);
        db_cursor = db_connect.rawQuery("select * from currentDate", null);
        // Deleting first keeps the table at a single row.
        if (db_cursor.getCount() >= 1) {
            db_connect.delete("currentDate", null, null);
        }
        db_connect.execSQL("insert into currentDate values('2'); ");
        db_cursor.close();
        db_connect.close();
    }
    //class for api calling


    class Videos_api extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {

                // Downloads only while the flag is not 2. onPostExecute stores 2 only after the
                // list was inserted, so a launch whose fetch failed leaves the next one to retry.
                if(currentDate!=2){
                    OkHttpClient client = new OkHttpClient();
                    // The array has one element, so the loop below runs once, for the first page.
                    URL[] urls = new URL[1];
                    urls[0] = new URL(API_URL + "playlistItems?part=snippet&maxResults=50&playlistId=" + PID + "&fields=items(snippet(publishedAt%2CresourceId%2FvideoId%2Ctitle))%2CnextPageToken%2CpageInfo&key=" + API_KEY);
                    for (int urlIndex = 0; urlIndex < urls.length; urlIndex++) {
                        Request request = new Request.Builder().url(urls[urlIndex]).build();
                        Response responses = null;
                        try {
                            // If execute throws IOException, responses stays null and the next
                            // line throws. The outer catch then makes the task return null, so
                            // onPostExecute writes no flag.
                            responses = client.newCall(request).execute();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        String jsonData = responses.body().string();
                        // pages starts at 1 for this first page, and getotherPage adds one for
                        // each later page.
                        pages = 1;
                        JSONObject jp_obj = new JSONObject(jsonData);
                        if (jp_obj != null) {
                            //Getting total count of playlist videos to estimate if there is anty other page or not
                            JSONObject pageInfo = jp_obj.getJSONObject("pageInfo");
                            // totalResults sizes the three arrays below and bounds how many pages
                            // are requested.
                            totalCount = pageInfo.getInt("totalResults");
                            //Getting next page token code if exists
                            if (pages * 50 < totalCount)
                                nextPageToken = jp_obj.getString("nextPageToken");

                            // items holds at most 50 entries, as set by maxResults in the URL.
                            JSONArray jar_array = jp_obj.getJSONArray("items");
                            if (jar_array != null) {
                                JSONObject c = jar_array.getJSONObject(0);
                                // The arrays are allocated once, here, from the first page's
                                // total; getotherPage keeps filling these same arrays at index j.
                                title = new String[totalCount];
                                link = new String[totalCount];
                                date = new String[totalCount];
                                count = count + jar_array.length();
                                Log.d("jar_array ", jar_array.length() + " count " + count);
                                for (int i = 0; i < jar_array.length(); i++) {
                                    c = jar_array.getJSONObject(i);
                                    JSONObject snippet = c.getJSONObject("snippet");
                                    String checkvid = snippet.getString("title");
                                    // Entries titled "Deleted video" or "Private video" are
                                    // skipped without advancing j, and kept titles lose their
                                    // apostrophes.
                                    if (!checkvid.equals("Deleted video") && !checkvid.equals("Private video")) {
                                        title[j] = snippet.getString("title").replaceAll("'", "");
                                        link[j] = snippet.getJSONObject("resourceId").getString("videoId");
                                        date[j] = snippet.getString("publishedAt");
                                        j++;
                                    } else {
                                        Log.d("Video TYpe", "found");
                                    }
                                }
                                // Another page follows while the pages fetched so far hold fewer
                                // than totalCount items: with 101 items, three requests are made.
                                if (pages * 50 < totalCount) {
                                    getotherPage(nextPageToken, PID);

                                }
                                // Reached only if every page succeeded; the non-null result tells
                                // onPostExecute to store the flag.
                                Insert_videos();
                                return "inserted";

                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
        //Function for next page token case
        void getotherPage(String pagetoken, String pid) {
            try {
                String checkvid;
                OkHttpClient client = new OkHttpClient();
                URL[] urls = new URL[1];
                urls[0] = new URL(API_URL + "playlistItems?part=snippet&maxResults=50&pageToken=" + pagetoken + "&playlistId=" + pid + "&fields=items(snippet(publishedAt%2CresourceId%2FvideoId%2Ctitle))%2CnextPageToken%2CpageInfo&key=" + API_KEY);
                Request request = new Request.Builder().url(urls[0]).build();
                Response responses = null;
                try {
                    responses = client.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String jsonData = responses.body().string();
                // pages is incremented before the checks, so it counts this page. With totalCount
                // 120, the first nested call sees 100 < 120 and requests a third page, and the
                // next call sees 150 and stops.
                pages++;
                JSONObject jp_obj = new JSONObject(jsonData);
                if (jp_obj != null) {
                    // The token is read before totalCount is refreshed from this page, and only
                    // when more pages are expected, since getString throws on a missing key.
                    if (pages * 50 < totalCount)
                        nextPageToken = jp_obj.getString("nextPageToken");
                    //Getting total count of playlist videos to estimate if there is anty other page or not
                    JSONObject pageInfo = jp_obj.getJSONObject("pageInfo");
                    totalCount = pageInfo.getInt("totalResults");
                    JSONArray jar_array = jp_obj.getJSONArray("items");
                    if (jar_array != null) {
                        JSONObject c = jar_array.getJSONObject(0);
                        count = count + jar_array.length();
                        Log.d("jar_array ", jar_array.length() + " count " + count);
                        for (int i = 0; i < jar_array.length(); i++) {
                            c = jar_array.getJSONObject(i);
                            JSONObject snippet = c.getJSONObject("snippet");
                            checkvid = snippet.getString("title");
                            Log.d("Check vid is ", checkvid);
                            if (!checkvid.equals("Deleted video") && !checkvid.equals("Private video")) {
                                title[j] = snippet.getString("title").replaceAll("'", "");
                                link[j] = snippet.getJSONObject("resourceId").getString("videoId");
                                date[j] = snippet.getString("publishedAt");
                                Log.d("\n Title2 is ", title[j]);
                                j++;
                            } else {
                                Log.d("Video TYpe", "found");
                            }

                        }
                        if (pages * 50 < totalCount) {
                            Log.d("Going to other page of ", nextPageToken);
                            Log.d("Where count is " + count, "and total is " + totalCount);
                            // Each further page adds one more nested call, and the recursion ends
                            // once pages times 50 reaches totalCount.
                            getotherPage(nextPageToken, pid);

                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                // A page that fails ends the whole fetch, so no partial list is inserted.
                throw new RuntimeException(e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {

            // Runs on the main thread after doInBackground. When the download was skipped because
            // the flag was already 2, s is null, so Main2Activity still opens but no flag is
            // written.
            if(currentDate!=1){
                Log.d("The lentght is ", j + "");
                // The next activity is started from a separate thread, with the extra "new" set to
                // true as in the other branch.
                Thread th1 = new Thread() {
                    public void run() {
                        try {
                            Intent n = new Intent(Splash.this, Main2Activity.class);
                            n.putExtra("new", true);
                            startActivity(n);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                th1.start();
                // Stores 2 whatever the argument once the list is inserted, so the next launch
                // skips the download.
                if (s != null) Insert_date(1);
            }else {
                // This branch fills the progress bar, then opens Main2Activity directly on the
                // main thread.
                ProgressBar bar = findViewById(R.id.progressBar);
                bar.setProgress(100);
                Intent n = new Intent(Splash.this, Main2Activity.class);
                n.putExtra("new", true);
                startActivity(n);
                finish();


            }

            super.onPostExecute(s);

        }

    }
}
