/*
 * Robolectric tests of the prayer-times screen. setUp fixes the clock with Horloge before the
 * activity is built, and each test then reads the pages of its seven-page pager through the
 * fragments the pager adapter creates. The tests also check the static state in Horaires and
 * SalatFragment, the PendingIntent armed for AlarmReceiver, and the notifications that receiver
 * posts. Several tests replace Horaires.hPrieres with Horloge.table, which places each prayer a
 * given number of minutes from now, so countdowns and alarms can be driven without waiting.
 */
package com.elredex.rachid.rachideljay.salat;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elredex.rachid.rachideljay.Ecran;
import com.elredex.rachid.rachideljay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySalatTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can pause, stop and destroy the activity and then relaunch it, to prove that
     * saved choices are read back.
     */
    private ActivityController<MainActivitySalat> controller;
    private MainActivitySalat activity;

    @Before
    public void setUp() throws InterruptedException {
        // The clock is fixed before lancer() builds the activity, so the pages it draws use that
        // time.
        Horloge.midi();
        lancer();
        Horloge.attendre();
    }

    @After
    public void tearDown() {
        Horloge.retour();
    }

    private void lancer() {
        // setup() takes the activity through create, start and resume, so its fragments and views
        // exist when this returns.
        controller = Robolectric.buildActivity(MainActivitySalat.class).setup();
        activity = controller.get();
        Ecran.afficher(activity);
    }

    private SalatFragment fragment(int i) {
        // FragmentPagerAdapter tags each page's fragment as "android:switcher:<pager
        // id>:<position>", so this finds a page without going through the adapter. Only pages the
        // pager has created are found; with the default off-screen limit of one, pages 2, 3 and 4
        // exist around page 3.
        return (SalatFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.conteneur + ":" + i);
    }

    private View page(int i) {
        return fragment(i).getView();
    }

    private String texte(int page, int id) {
        return ((TextView) page(page).findViewById(id)).getText().toString();
    }

    private static String date(int jours) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, jours);
        // Calendar.MONTH is zero-based, so it indexes nomMois directly; the result has the same
        // day, month-name and year layout as the page header.
        return c.get(Calendar.DAY_OF_MONTH) + " " + Horaires.nomMois[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR);
    }

    private PendingIntent alarme() {
        // With FLAG_NO_CREATE the call gives null when no matching broadcast is registered, so a
        // non-null result means the alarm for AlarmReceiver (request code 0) is still armed.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
    }

    @Test
    public void pagerShowsSevenDaysWithTodayAndItsNextPrayerOnPage3() {
        ViewPager pager = activity.findViewById(R.id.conteneur);
        assertEquals(7, pager.getAdapter().getCount());
        // The current item is 3 and page 4 shows tomorrow, so today sits in the middle of the
        // seven days.
        assertEquals(3, pager.getCurrentItem());
        // It is past noon: today's times are from the standard table and El-Dohr comes next.
        String[] today = Horaires.get(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH)).split("-");
        assertEquals(date(0), texte(3, R.id.textView_3));
        // Horaires.get gives the day's five times joined by '-': index 0 is El-Fejr, 1 El-Dohr and
        // 4 El-Isha.
        assertEquals(today[0], texte(3, R.id.fejrTv));
        assertEquals(today[4], texte(3, R.id.ishaTv));
        assertTrue(texte(3, R.id.textView_4).startsWith("Prochaine prière : El-Dohr (dans "));
        assertEquals(View.VISIBLE, page(3).findViewById(R.id.imageView9).getVisibility());
        assertEquals(View.INVISIBLE, page(3).findViewById(R.id.imageView8).getVisibility());
        // The next day's page: its own date and times, no countdown.
        Calendar demain = Calendar.getInstance();
        demain.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(date(1), texte(4, R.id.textView_3));
        assertEquals(Horaires.get(demain.get(Calendar.DAY_OF_MONTH), demain.get(Calendar.MONTH)).split("-")[1], texte(4, R.id.dohrTv));
        // Only today's page has a countdown; other days leave it empty and hide the prayer
        // checkboxes.
        assertEquals("", texte(4, R.id.textView_4));
        assertEquals(View.INVISIBLE, page(4).findViewById(R.id.checkBox_s1).getVisibility());
    }

    @Test
    public void countdownTextDropsZeroPartsAndNamesAPrayerThatIsDue() {
        SalatFragment today = fragment(3);
        String[][] cas = {
                {"66", "Prochaine prière : El-Asr (dans 1h et 5mn) "},
                {"21", "Prochaine prière : El-Asr (dans 20mn) "},
                {"121", "Prochaine prière : El-Asr (dans 2h) "},
                {"0", "C'est l'heure de la prière : El-Asr"}};
        for (String[] c : cas) {
            // El-Asr is the third slot, set c[0] minutes ahead. The text shows one minute less
            // than that offset: 66 gives 65, which is "1h et 5mn"; 121 gives 120, which is "2h"
            // with the zero part dropped; 21 gives "20mn" with no hours part; 0 means the prayer
            // is due.
            Horaires.hPrieres = Horloge.table(-300, -60, Integer.parseInt(c[0]), 200, 300);
            // maj() redraws the page from the replaced table without a relaunch.
            today.maj();
            assertEquals(c[1], texte(3, R.id.textView_4));
        }
    }

    @Test
    public void timetableChoiceIsKeptAndCancelsAnArmedAlarm() {
        activity.findViewById(R.id.toggleButton).performClick();
        assertNotNull(alarme());

        // Choosing Madina loads the Horaires12 table, redraws today's times, cancels the armed
        // alarm and turns the toggle off.
        activity.findViewById(R.id.radioMadina).performClick();
        assertArrayEquals(Horaires12.hPrieres, Horaires.hPrieres);
        Calendar c = Calendar.getInstance();
        assertEquals(Horaires.get(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH)).split("-")[0], texte(3, R.id.fejrTv));
        assertNull(alarme());
        assertFalse(((android.widget.ToggleButton) activity.findViewById(R.id.toggleButton)).isChecked());

        controller.pause().stop().destroy();
        // The static table is put back to the standard one before relaunching, so the Madina table
        // seen afterwards must come from the saved choice.
        Horaires.load15();
        lancer();
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.radioMadina)).isChecked());
        assertArrayEquals(Horaires12.hPrieres, Horaires.hPrieres);

        activity.findViewById(R.id.radioStandard).performClick();
        assertArrayEquals(Horaires15.hPrieres, Horaires.hPrieres);
    }

    @Test
    public void advancesAndCheckboxesAreSavedAndReadBack() {
        // The first advance button is clicked twice, giving +2 for slot 0. One click on av_bg_2
        // gives -1 for slot 1. The El-Asr checkbox starts checked, so one click clears it, which
        // makes t_alarm[2] 0.
        page(3).findViewById(R.id.av_bd_1).performClick();
        page(3).findViewById(R.id.av_bd_1).performClick();
        page(3).findViewById(R.id.av_bg_2).performClick();
        page(3).findViewById(R.id.checkBox_s3).performClick();
        assertEquals("2mn", texte(3, R.id.tvAv1));
        assertEquals("-1mn", texte(3, R.id.tvAv2));
        assertArrayEquals(new int[]{2, -1, 0, 0, 0}, SalatFragment.t_avance);
        assertArrayEquals(new int[]{1, 1, 0, 1, 1}, SalatFragment.t_alarm);

        controller.pause().stop().destroy();
        // Both static arrays are zeroed before relaunching, so the values seen afterwards can only
        // have been read from storage.
        SalatFragment.t_avance = new int[]{0, 0, 0, 0, 0};
        SalatFragment.t_alarm = new int[]{0, 0, 0, 0, 0};
        lancer();
        assertArrayEquals(new int[]{2, -1, 0, 0, 0}, SalatFragment.t_avance);
        assertArrayEquals(new int[]{1, 1, 0, 1, 1}, SalatFragment.t_alarm);
        assertEquals("2mn", texte(3, R.id.tvAv1));
        // The checkbox reads unchecked because t_alarm[2] is 0.
        assertFalse(((android.widget.CheckBox) page(3).findViewById(R.id.checkBox_s3)).isChecked());
    }

    @Test
    public void toggleArmsTheAlarmChainWhichNotifiesEachCheckedPrayer() throws Exception {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        page(3).findViewById(R.id.checkBox_s3).performClick();

        activity.findViewById(R.id.toggleButton).performClick();
        ShadowAlarmManager.ScheduledAlarm premiere = alarms.peekNextScheduledAlarm();
        // The first alarm is set about one second after the toggle is clicked, within 500 ms
        // either way.
        assertTrue(Math.abs(premiere.getTriggerAtMs() - System.currentTimeMillis() - 1000) < 500);
        // The chain carries which prayers ring (El-Asr unchecked) and the advances.
        assertArrayEquals(new int[]{1, 1, 0, 1, 1}, shadowOf(premiere.operation).getSavedIntent().getIntArrayExtra("talarm"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView).getVisibility());
        // While armed, the advance buttons are hidden so the advances cannot change.
        assertEquals(View.INVISIBLE, page(3).findViewById(R.id.av_bd_1).getVisibility());

        // Between prayers the receiver only re-arms, for the next prayer's minute.
        long minute = System.currentTimeMillis() / 60000 * 60000;
        Horaires.hPrieres = Horloge.table(-300, -60, 30, 200, 300);
        premiere.operation.send();
        // Idling the main looper runs the broadcast the send() posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).size());
        long suivante = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        // Either minute is accepted for the re-arm, since the countdown earlier came out one
        // minute under the table's offset.
        assertTrue(suivante == minute + 29 * 60000 || suivante == minute + 30 * 60000);

        // At El-Asr's minute: notified without sound, and re-armed 15 minutes on.
        Horaires.hPrieres = Horloge.table(-300, -60, 0, 200, 300);
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Every prayer uses notification id 1, so each one replaces the one before.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Heure de Salat", shadowOf(n).getContentTitle());
        assertEquals("Salat : El-Asr", shadowOf(n).getContentText());
        assertNull(nm.getNotificationChannel(n.getChannelId()).getSound());
        assertEquals(minute + 15 * 60000, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // At El-Maghreb's, checked: the call to prayer.
        Horaires.hPrieres = Horloge.table(-300, -60, -30, 0, 300);
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        n = shadowOf(nm).getNotification(1);
        assertEquals("Salat : El-Maghreb", shadowOf(n).getContentText());
        assertEquals("android.resource://" + context.getPackageName() + "/" + R.raw.naoui, nm.getNotificationChannel(n.getChannelId()).getSound().toString());

        // Turning the toggle off cancels the chain and brings the advance buttons back.
        activity.findViewById(R.id.toggleButton).performClick();
        assertNull(alarme());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.VISIBLE, page(3).findViewById(R.id.av_bd_1).getVisibility());
    }

    @Test
    public void toggleOffAfterTheAlarmWasLostShowsItOff() {
        activity.findViewById(R.id.toggleButton).performClick();
        // As after a restart of the phone: the armed alarm is gone.
        alarme().cancel();
        // The second click must still show the alarm as off and show the advance buttons again,
        // even though there was nothing left to cancel.
        activity.findViewById(R.id.toggleButton).performClick();
        assertFalse(((android.widget.ToggleButton) activity.findViewById(R.id.toggleButton)).isChecked());
        assertEquals(View.VISIBLE, page(3).findViewById(R.id.av_bd_1).getVisibility());
    }
}
