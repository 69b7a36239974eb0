/*
 * Checks the server for the current video-of-the-week line and posts a notification when it
 * differs from the copy saved in the private file vds.txt. Each broadcast first sets a one-shot
 * alarm fifteen minutes later that targets this same receiver, so the checks keep repeating
 * without a fixed repeating alarm. All the work runs in an AsyncTask started from onReceive. A run
 * that finds no local file only creates it with the remote line and does not notify, which sets
 * the baseline that later runs compare against.
 */
package com.elredex.rachid.rachideljay;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoNotifReceiver extends WakefulBroadcastReceiver {



    @Override
    public void onReceive(final Context context, Intent intent) {
        /*
        1) Lecture du fichier distant
        2) Lecture de fichier local (création si nécessaire)
        3) Comparaison des deux chaînes
        4) Si différentes, copie de la chaîne de 1) dans le fichier local et notification
        5) Tout s'exécute en tâche de fond
         */

        new AsyncTask<String, String,String>(){
            @Override
            protected String doInBackground(String... strings) {
                Intent i = new Intent(context, VideoNotifReceiver.class);
                // The same request code and FLAG_UPDATE_CURRENT give a matching PendingIntent each
                // time, so each run replaces the pending alarm instead of adding another one.
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                // 1000*60*15 = 900000 ms, which is 15 minutes. The alarm is set before the
                // download, so a failed fetch still keeps the cycle going, and
                // setAndAllowWhileIdle lets it fire even in Doze.
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+1000*60*15, pi);


                // Stays empty if the download fails, and readLine gives null for an empty body; in
                // both cases the comparison below is skipped.
                String chaineDistante = "";
                HttpURLConnection client = null;
                try{
                    URL url = new URL("http://videos.example/ccib29/videosemaine.txt");
                    client = (HttpURLConnection)url.openConnection();
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Only the first line of the response is compared.
                    chaineDistante = in.readLine();
                    in.close();
                }catch(Exception e){e.printStackTrace();}
                finally {client.disconnect();}

                boolean videoDeLaSemaine = false;
                if(chaineDistante!=null && !chaineDistante.isEmpty()) {
                    try{
                        // A missing file throws FileNotFoundException here, which sends control to
                        // the catch that creates the file.
                        BufferedReader buff = new BufferedReader(new InputStreamReader(context.openFileInput("vds.txt")));
                        String chaineLocale = buff.readLine();
                        buff.close();
                        // Nothing happens when the lines are equal, or when the local file exists
                        // but has no line.
                        if(chaineLocale!=null && !chaineLocale.equals(chaineDistante)){
                            //reecriture du fichier
                            PrintStream out = new PrintStream(context.openFileOutput("vds.txt", Context.MODE_PRIVATE));
                            out.print(chaineDistante);
                            out.close();
                            videoDeLaSemaine = true;

                        }
                    }catch(Exception e){
                        //création du fichier
                        try {
                            // Any exception above, not only a missing file, ends with the remote
                            // line written to the file and no notification.
                            PrintStream out = new PrintStream(context.openFileOutput("vds.txt", Context.MODE_PRIVATE));
                            out.print(chaineDistante);
                            out.close();
                        } catch (FileNotFoundException ex) { ex.printStackTrace(); }
                    }

                }

                if(videoDeLaSemaine) {
                    PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                    // ACQUIRE_CAUSES_WAKEUP together with the screen-bright flags turns the screen
                    // on when the notification arrives.
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "videonotif");
                    wl.acquire();

                    // Builds an android.resource URI pointing at the raw sound resource by its
                    // numeric id.
                    Uri myUri= Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sonnotif);
                    // On Android 8 and later, the notification is shown only if a channel with the
                    // id "abc" has been registered.
                    NotificationCompat.Builder b = new NotificationCompat.Builder(context, "abc");
                    b.setSmallIcon(R.drawable.ic_alarm);
                    b.setContentTitle("Nouvelle Vidéo");
                    b.setContentText("Youtube");
                    b.setSound(myUri);
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Because the id is fixed, a newer notification replaces the previous one
                    // instead of stacking.
                    nm.notify(2, b.build());
                    // ACQUIRE_CAUSES_WAKEUP has turned the screen on: nothing is held afterwards.
                    wl.release();
                }



                return null;
            }
        }.execute();



    }
}
