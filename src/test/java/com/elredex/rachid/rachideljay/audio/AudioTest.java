package com.elredex.rachid.rachideljay.audio;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.elredex.rachid.rachideljay.Ecran;
import com.elredex.rachid.rachideljay.MainActivity;
import com.elredex.rachid.rachideljay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @Test
    public void tappedTitleIsPlayedInTheForegroundUntilItEnds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.boutonAudio).performClick();
        Intent ouvrir = shadowOf(main).getNextStartedActivity();
        AudioActivity activity = Robolectric.buildActivity(AudioActivity.class, ouvrir).setup().get();
        Ecran.afficher(activity);

        RecyclerView rv = activity.findViewById(R.id.audioListItem);
        assertEquals(3, rv.getAdapter().getItemCount());
        rv.getChildAt(1).findViewById(R.id.audioTextView).performClick();
        Intent demande = shadowOf(activity).getNextStartedService();
        assertEquals(AudioService.class.getName(), demande.getComponent().getClassName());
        String url = demande.getStringExtra("urlstr");
        assertEquals("http://videos.example/ccib29/audio2.wav", url);
        assertEquals(1, demande.getIntExtra("index", -1));

        // The host's player knows the URL as a one-minute recording.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AudioService service = Robolectric.buildService(AudioService.class, demande).create().startCommand(0, 1).get();

        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Audio Rachid Eljay", shadowOf(n).getContentTitle());
        assertEquals("Cours audio 2", shadowOf(n).getContentText());
        assertEquals(AudioActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
