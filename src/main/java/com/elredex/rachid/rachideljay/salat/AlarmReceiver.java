/*
 * Runs each step of a self-renewing alarm chain. It asks Horaires.prochaine for the next prayer
 * using the offsets in the intent, then re-arms the same broadcast for that moment. When a prayer
 * falls on the current minute, it also wakes the screen and posts a notification. The intent, with
 * its "talarm" sound flags and "tcb" minute offsets, is passed on unchanged, so every later alarm
 * keeps the same settings.
 */
package com.elredex.rachid.rachideljay.salat;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.elredex.rachid.rachideljay.R;

import java.util.Arrays;

    public class AlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Pour reconstruire le planning des alarmes
        int talarm[] = intent.getIntArrayExtra("talarm");
        int tavance[] = intent.getIntArrayExtra("tcb");
        Log.i("SALATLOG2", Arrays.toString(talarm));
        Log.i("SALATLOG2", Arrays.toString(tavance));

        // In the reply, field 0 is the index of a prayer falling on this minute or -1, and field 4
        // is the delay to the next alarm in milliseconds.
        String salat = Horaires.prochaine(0, false, tavance);
        Log.i("SALATLOG", "---> " + salat);

        // Délai jusqu'à la prochaine salat, lu dans <salat>
        long tempo = Long.parseLong(salat.split(" ")[4]);
        // A delay under one minute floors to 0 in prochaine; this fallback keeps the alarm from
        // being set near time zero once the current time is added.
        if (tempo <= 0) tempo = 15 * 60 * 1000; // Pour éviter l'alarme depuis 1970

        int nSalat = Integer.parseInt(salat.split(" ")[0]);
        // E.g. at 12:34:00 with a prayer at 13:00, the delay is 26 minutes, so the alarm fires at
        // 13:00:00, where prochaine puts that prayer in field 0 and returns a 15-minute follow-up.
        long jourEnMillis = (System.currentTimeMillis() / 60000) * 60000;
        tempo += jourEnMillis; // les millis depuis 1970

        // Request code 0 and the same component as the activity's PendingIntent, so this replaces
        // the pending alarm and the activity can still find it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, tempo, pendingIntent);

        Log.i("SALATLOG", "Alarm Receiver Lancé " + pendingIntent);

        if (nSalat != -1) {
            // Ce n'est pas une alarme d'actualisation des horaires
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken; the lock is released
            // at once.
            PowerManager.WakeLock w = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "salatwake");
            if (w != null) {
                if (!w.isHeld()) {
                    w.acquire();
                    w.release();
                }
            }


            Uri son = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.naoui);

            // Notification
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The prayer's checkbox picks the channel, and so the sound.
            boolean sonore = talarm[nSalat] == 1;
            String canal = sonore ? "channel-01" : "channel-02";
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, canal);

            // From Android 8 the channel's sound is what plays; below that, the builder's setSound
            // further down does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();

                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(canal, sonore ? "Salat" : "Salat sans son", importance);

                mChannel.setSound(sonore ? son : null, attributes);
                notificationManager.createNotificationChannel(mChannel);
            }

            builder.setSmallIcon(R.drawable.ic_alarm);
            builder.setContentTitle("Heure de Salat");
            builder.setContentText("Salat : " + Horaires.nomSalat[nSalat]);
            if (talarm[nSalat] == 1) builder.setSound(son);

            notificationManager.notify(1, builder.build());
        }

    }

}
