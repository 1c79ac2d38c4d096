/*
 * Loads every row of the nifty table in the app's private funtube database into two parallel
 * lists. It shows the titles in a ListView, and a tap starts PlayingVideo with the title and link
 * from the same row.
 */
package com.fenrovex.funtube;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class Main2Activity extends AppCompatActivity {
    public static boolean OnceAd = false;
    /**
     * titles and links are filled in one loop, so index i in both refers to the same row; the
     * click handler depends on that pairing.
     */
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> links = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // nifty is the table that Splash fills with the playlist: title, link (the video id), date.
        SQLiteDatabase db_connect = openOrCreateDatabase("funtube", Context.MODE_PRIVATE, null);
        // There is no ORDER BY clause, so the list follows SQLite's row order; Main2ActivityTest
        // expects insertion order.
        Cursor db_cursor = db_connect.rawQuery("select * from nifty", null);
        while (db_cursor.moveToNext()) {
            // Columns are looked up by name, so the table's column order does not matter here.
            titles.add(db_cursor.getString(db_cursor.getColumnIndex("title")));
            links.add(db_cursor.getString(db_cursor.getColumnIndex("link")));
        }
        // Both lists are complete at this point, and the adapter and the click handler read only
        // from them, so the database can be closed.
        db_cursor.close();
        db_connect.close();
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent n = new Intent(Main2Activity.this, PlayingVideo.class);
                // position is an index into the adapter's titles, and links.get(position) gives
                // that row's video id because both lists have the same length and order.
                n.putExtra("vid", links.get(position));
                n.putExtra("title", titles.get(position));
                startActivity(n);
            }
        });
    }
}
