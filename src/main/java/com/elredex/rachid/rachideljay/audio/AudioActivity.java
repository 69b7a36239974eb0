/*
 * Lists the audio titles held in AudioList.liste in a vertical RecyclerView through an
 * AudioListAdapter. Tapping a title starts AudioService, and the playback notification reopens
 * this activity.
 */
package com.elredex.rachid.rachideljay.audio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elredex.rachid.rachideljay.R;

public class AudioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);

        RecyclerView rv = findViewById(R.id.audioListItem);
        rv.setHasFixedSize(true);
        rv.getRecycledViewPool().clear();
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new AudioListAdapter(this));
    }

}
