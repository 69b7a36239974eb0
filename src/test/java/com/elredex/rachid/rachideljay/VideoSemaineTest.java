/*
 * Runs the video-of-the-week feature end to end in Robolectric, with real HTTP calls to the tests'
 * server to read and change the current choice. One test follows the admin path: with
 * MainActivity.actif set, the latest-videos list shows a designate button, a tap on it updates the
 * server, and an id the server doesn't know is refused. The other follows the periodic check that
 * MainActivity.onCreate starts. The first check stores the week's id in vds.txt without notifying
 * and sets an alarm 15 minutes later. Firing that alarm after a change posts a notification, and
 * firing it again with no change posts none.
 */
package com.elredex.rachid.rachideljay;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.elredex.rachid.rachideljay.youtube.MaList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video of the week, against the stand-in server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class VideoSemaineTest {
    /**
     * The application context: vds.txt is read from its private files, and the notification and
     * alarm managers come from its system services.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() {
        // Every AsyncTask now runs in the calling thread as soon as it is submitted, so a click's
        // request has finished when performClick returns; anything posted back to the main looper
        // still needs idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns only the first line of the resource; the week's video id is compared as that single
     * line.
     */
    private static String lire(String adresse) throws Exception {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(adresse).openStream()))) {
            return in.readLine();
        }
    }

    /**
     * First line of vds.txt in the app's private storage, where the check keeps the last id it
     * saw; openFileInput throws FileNotFoundException if no check has written the file yet.
     */
    private String vds() throws Exception {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput("vds.txt")))) {
            return in.readLine();
        }
    }

    @Test
    public void adminDesignatesTheVideoOfTheWeek() throws Exception {
        // Set after setUp's onCreate, which overwrites it from resources, and before the list
        // opens, so its rows show the admin button.
        MainActivity.actif = true;
        main.findViewById(R.id.boutonDernieres).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        PlayListItemActivity videos = Robolectric.buildActivity(PlayListItemActivity.class, intent).setup().get();
        Ecran.afficher(videos);

        // Row 2 of the laid-out list; Ecran.afficher had to run first, or the RecyclerView would
        // have no children.
        Button bouton = ((RecyclerView) videos.findViewById(R.id.playlistitem)).getChildAt(2).findViewById(R.id.bouton2);
        assertEquals(View.VISIBLE, bouton.getVisibility());
        assertEquals("Désigner comme vidéo de la semaine", bouton.getText().toString());
        bouton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Vidéo de la semaine modifiée", ShadowToast.getTextOfLatestToast());
        // vidQuestion14 is the third of the latest videos, the row tapped, as YouTubeTest's
        // latest-list check also shows.
        assertEquals("vidQuestion14", lire("http://videos.example/ccib29/videosemaine.txt"));

        // A video that the server doesn't know is refused, and the admin is told so.
        MaList.getList2().get(3).setId("vidInconnue");
        ((RecyclerView) videos.findViewById(R.id.playlistitem)).getChildAt(3).findViewById(R.id.bouton2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("La vidéo de la semaine n'a pas pu être modifiée", ShadowToast.getTextOfLatestToast());
        // The refused request leaves the server's value as it was.
        assertEquals("vidQuestion14", lire("http://videos.example/ccib29/videosemaine.txt"));
    }

    @Test
    public void aNewVideoOfTheWeekIsNotifiedOnTheNextCheck() throws Exception {
        // onCreate's check kept the week's video without notifying, and re-armed itself.
        String semaine = lire("http://videos.example/ccib29/videosemaine.txt");
        // setUp's onCreate sent the first check, which stored the server's current id.
        assertEquals(semaine, vds());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(nm);
        assertEquals(0, notifications.size());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm suivante = alarms.peekNextScheduledAlarm();
        // The re-armed alarm is due about 15 minutes from now; the 5 s of slack covers the time
        // since it was scheduled.
        assertTrue(Math.abs(suivante.getTriggerAtMs() - System.currentTimeMillis() - 15 * 60000) < 5000);

        // Picks an id different from the current one, whichever of the two the server holds, so
        // the next check sees a change.
        String nouvelle = semaine.equals("vidCours06") ? "vidCours09" : "vidCours06";
        HttpURLConnection post = (HttpURLConnection) new URL("http://videos.example/ccib29/you.php").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("id=" + nouvelle).getBytes("UTF-8"));
        }
        // A 200 reply means the server accepted the change that the next check should detect.
        assertEquals(200, post.getResponseCode());

        // Fires the scheduled check by hand instead of waiting; idle then runs the work it posted
        // to the main looper.
        suivante.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is looked up under id 2.
        Notification n = notifications.getNotification(2);
        assertEquals("Nouvelle Vidéo", shadowOf(n).getContentTitle());
        assertEquals("Youtube", shadowOf(n).getContentText());
        assertEquals(nouvelle, vds());
        // The check has let go of its wake lock by the time it is done.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Unchanged on the check after: nothing is posted.
        nm.cancelAll();
        // Fires the alarm that the previous check set again.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }
}
