/*
 * Follows an audio title from the home screen's audio button to AudioService in Robolectric, with
 * ShadowMediaPlayer told how each URL behaves. A tap sends the service a request carrying the
 * title's URL and index. The service prepares the stream without blocking the main thread, then
 * plays in the foreground with a notification that leads back to AudioActivity. A second request
 * ends the first player, and the end of the recording stops both the foreground state and the
 * service. A URL that can't be reached stops the service.
 */
package com.elredex.rachid.rachideljay.audio;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;

import com.elredex.rachid.rachideljay.Ecran;
import com.elredex.rachid.rachideljay.MainActivity;
import com.elredex.rachid.rachideljay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    /**
     * Built on the first call to toucher and reused, so a second tap goes to the same list.
     */
    private AudioActivity activity;

    /** Opens the list from the home screen and taps title i: the request made to the service. */
    private Intent toucher(int i) {
        if (activity == null) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.boutonAudio).performClick();
            Intent ouvrir = shadowOf(main).getNextStartedActivity();
            activity = Robolectric.buildActivity(AudioActivity.class, ouvrir).setup().get();
            Ecran.afficher(activity);
        }
        RecyclerView rv = activity.findViewById(R.id.audioListItem);
        // Three titles, loaded into AudioList from the resources by the home button.
        assertEquals(3, rv.getAdapter().getItemCount());
        rv.getChildAt(i).findViewById(R.id.audioTextView).performClick();
        // A tap starts the service, not an activity; the request is taken from the activity's
        // shadow.
        return shadowOf(activity).getNextStartedService();
    }

    private DataSource source(Intent demande) {
        // Builds the same DataSource the player gets for the request's URL, so media info and
        // errors are attached to that URL.
        return DataSource.toDataSource(activity, Uri.parse(demande.getStringExtra("urlstr")));
    }

    @Test
    public void tappedTitleIsPlayedInTheForegroundUntilItEnds() {
        Intent demande = toucher(1);
        assertEquals(AudioService.class.getName(), demande.getComponent().getClassName());
        assertEquals("http://videos.example/ccib29/audio2.wav", demande.getStringExtra("urlstr"));
        assertEquals(1, demande.getIntExtra("index", -1));

        // The host's player knows the URL as a one-minute recording that takes 2 s to prepare.
        ShadowMediaPlayer.addMediaInfo(source(demande), new ShadowMediaPlayer.MediaInfo(60000, 2000));
        final List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer the service creates, in order: players.get(0) is the first
        // title's and get(1) the second's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        long avant = SystemClock.uptimeMillis();
        // No flags and start id 1; the second request below uses start id 2 on the same service.
        ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class, demande).create().startCommand(0, 1);
        AudioService service = controller.get();
        // The main thread doesn't wait for the stream.
        assertEquals(avant, SystemClock.uptimeMillis());
        // Moves the paused main looper past the 2 s preparation, after which the player has
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Audio Rachid Eljay", shadowOf(n).getContentTitle());
        assertEquals("Cours audio 2", shadowOf(n).getContentText());
        // The notification's tap intent leads back to AudioActivity.
        assertEquals(AudioActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Another title stops the first one.
        Intent autre = toucher(2);
        ShadowMediaPlayer.addMediaInfo(source(autre), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The same service instance gets the second request through a second onStartCommand.
        controller.withIntent(autre).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
        assertEquals("Cours audio 3", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());

        // Once it has ended, the service and its notification go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // 61 s covers the second recording's 60 s, which needs no preparation time.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aTitleThatCannotBeReachedStopsTheService() {
        Intent demande = toucher(0);
        // Setting the data source for this URL throws IOException, so nothing can play.
        ShadowMediaPlayer.addException(source(demande), new IOException("injoignable"));
        AudioService service = Robolectric.buildService(AudioService.class, demande).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
