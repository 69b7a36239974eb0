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

public class AudioService extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    int index = intent.getIntExtra("index", -1);
    String str = intent.getStringExtra("titre");
    String urlstr = intent.getStringExtra("urlstr");
    final MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(urlstr));
    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        mediaPlayer.release();
      }
    });
    mediaPlayer.start();

    Intent i = new Intent(AudioService.this, AudioActivity.class);

    PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

    Notification notif = new NotificationCompat.Builder(AudioService.this, "ABCD")
      .setSmallIcon(R.drawable.ic_lecture)
      .setBadgeIconType(R.drawable.ic_lecture)
      .setContentTitle("Audio Rachid Eljay")
      .setContentText(str)
      .setContentIntent(pi)
      .build();

    startForeground(1, notif);

    return START_NOT_STICKY;
  }
}
