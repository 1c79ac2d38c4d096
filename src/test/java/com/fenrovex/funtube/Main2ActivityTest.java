/*
 * Seeds the nifty table with two rows, then opens Main2Activity and checks that the list shows
 * both titles in insertion order. A tap on the second row must start PlayingVideo with that row's
 * link and title as extras.
 */
package com.fenrovex.funtube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {
    @Test
    public void listsTheVideosAndOpensOne() {
        // The table must exist before setup(), because onCreate queries it straight away.
        SplashTest.sql("create table nifty(title varchar,link varchar,date varchar)");
        SplashTest.sql("insert into nifty values(?,?,?)", "First video", "vid1", "2020");
        SplashTest.sql("insert into nifty values(?,?,?)", "Second video", "vid2", "2021");
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        ListView list = main.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("First video", list.getAdapter().getItem(0));
        assertEquals("Second video", list.getAdapter().getItem(1));

        // Position 1 is the second row ("Second video", vid2); a null view is enough because the
        // listener reads only the position.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayingVideo.class.getName(), next.getComponent().getClassName());
        assertEquals("vid2", next.getStringExtra("vid"));
        assertEquals("Second video", next.getStringExtra("title"));
    }
}
