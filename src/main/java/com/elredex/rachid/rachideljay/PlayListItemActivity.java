/*
 * Shows the videos of MaList.videoList2 as a vertical scrolling list, one row per video, by giving
 * a RecyclerView a linear layout manager and a PlayListItemAdapter that uses this activity as its
 * context.
 */
package com.elredex.rachid.rachideljay;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class PlayListItemActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list_item);

        RecyclerView rv = findViewById(R.id.playlistitem);
        rv.setHasFixedSize(true);
        rv.getRecycledViewPool().clear();
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new PlayListItemAdapter(this));

    }

    /**
     * Only defers to the superclass; nothing is saved here.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

}
