/*
 * Shows the playlists in MaList.videoList as a scrolling list of rows, each with a title and a
 * thumbnail, and turns a tap on a thumbnail into a VideoLoader request for that playlist's videos.
 * The list is only read here: rows mirror whatever MaList.videoList holds when the adapter binds,
 * so it has to be filled before this screen opens, and an empty list gives no rows. The progress
 * bar found in onCreate is handed to each loader, so the load shows on this screen.
 */
package com.elredex.rachid.rachideljay;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.elredex.rachid.rachideljay.youtube.MaList;
import com.elredex.rachid.rachideljay.youtube.Video;
import com.elredex.rachid.rachideljay.youtube.VideoLoader;

/**
 * The channel's playlists (MaList.videoList); a tap on one loads its videos.
 */
public class PlayListActivity extends AppCompatActivity {
    /**
     * Kept in a field because the click listeners, created later in onBindViewHolder, pass it to
     * every new VideoLoader.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list);
        progressBar = findViewById(R.id.progressBar);

        RecyclerView rv = findViewById(R.id.playlist);
        // Tells RecyclerView that changes to the contents don't change its own size, so it can
        // skip measuring itself again.
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new RecyclerView.Adapter<PlayListItemHolder>() {
            @NonNull
            @Override
            public PlayListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlistitem_block, parent, false);
                return new PlayListItemHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull PlayListItemHolder holder, int position) {
                // Final so the anonymous listener below can capture this row's Video; each bind
                // installs a new listener, so a recycled row never keeps the playlist id of the
                // row it showed before.
                final Video video = MaList.videoList.get(position);
                holder.getTitreTv().setText(video.getTitre());
                holder.getImageView().setImageBitmap(video.getBitmap());
                holder.getImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new VideoLoader(PlayListActivity.this, progressBar).getPlayListItems(video.getId());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return MaList.videoList.size();
            }
        });
    }
}
