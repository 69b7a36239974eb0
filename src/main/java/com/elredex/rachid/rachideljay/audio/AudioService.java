/*
 * Plays one audio stream at a time as a foreground service. Each start command builds a new
 * MediaPlayer for the "urlstr" extra, releases the previous player, and posts a notification that
 * reopens AudioActivity. The enCours field tracks the current player, so a completion callback
 * from a replaced player does not stop the service. The service stops itself when the current
 * stream ends or when its source cannot be set.
 */
package com.elredex.rachid.rachideljay.audio;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.elredex.rachid.rachideljay.R;

import java.io.IOException;

public class AudioService extends Service {

  // The title playing now, released when another one is started.
  private MediaPlayer enCours;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    String titre = intent.getStringExtra("titre");
    String urlstr = intent.getStringExtra("urlstr");
    final MediaPlayer mediaPlayer = new MediaPlayer();
    // The old player is released before the new one takes its place, so two streams never play
    // together.
    if (enCours != null) enCours.release();
    enCours = mediaPlayer;
    // Also called when the stream fails, since no error listener is set.
    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        mediaPlayer.release();
        // A replaced player still releases itself but leaves the service running for the newer
        // one.
        if (enCours == mediaPlayer) {
          enCours = null;
          stopForeground(true);
          stopSelf();
        }
      }
    });
    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        // Playback begins only once the asynchronous preparation has finished.
        mediaPlayer.start();
      }
    });
    try {
      mediaPlayer.setDataSource(this, Uri.parse(urlstr));
      // Prepared in the background: a slow stream doesn't hold up the main thread.
      mediaPlayer.prepareAsync();
    } catch (IOException e) {
      e.printStackTrace();
      mediaPlayer.release();
      enCours = null;
      stopSelf();
      // START_NOT_STICKY means the system does not recreate the service after killing it, so the
      // intent here is never null.
      return START_NOT_STICKY;
    }

    Intent i = new Intent(this, AudioActivity.class);

    // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and makes a new one.
    PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

    Notification notif = new NotificationCompat.Builder(this, "ABCD")
      .setSmallIcon(R.drawable.ic_lecture)
      .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
      .setContentTitle("Audio Rachid Eljay")
      .setContentText(titre)
      .setContentIntent(pi)
      .build();

    // The id stays 1, so each new title updates the same notification instead of adding another
    // one.
    startForeground(1, notif);

    return START_NOT_STICKY;
  }
}
