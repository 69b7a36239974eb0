/*
 * Restores the user's settings, starts or stops the alarm chain, and keeps the fragments' controls
 * in step with it. onCreate loads the timetable choice, the per-prayer sound flags and the minute
 * offsets from preferences into SalatFragment's static arrays, then checks for a pending alarm.
 * Whether an alarm exists is read back from the system with FLAG_NO_CREATE rather than stored, and
 * serviceActif, the toggle, the alarm icon and the fragments' enabled state all follow from that
 * check. Settings are written back on each start, stop and onStop.
 */
package com.elredex.rachid.rachideljay.salat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elredex.rachid.rachideljay.MonPagerAdapter;
import com.elredex.rachid.rachideljay.R;

import java.util.List;

public class MainActivitySalat extends AppCompatActivity {

    private ViewPager mViewPager;
    private ToggleButton tbouton;
    private ImageView alrmView;
    private TextView tv;
    private RadioButton radioMadina;
    private SharedPreferences.Editor editor;

    /**
     * Static and set only by testReceiverActif, so it reflects the last check of the pending
     * alarm.
     */
    public static boolean serviceActif;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_salat);

        // Recuperer le bouton « Activation de l'alarme »
        // et l'image « alarme active »
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        // One editor kept for the activity's lifetime; checkPrefs writes through it.
        editor = sp.edit();

        tbouton = findViewById(R.id.toggleButton);
        alrmView = findViewById(R.id.imageView);


        // Recuperer le parametre retenu par l'utilisateur
        // version Madina ou Sunna
        sp.getString("v", "0");
        radioMadina = findViewById(R.id.radioMadina);
        // "1" selects the table from load12; anything else, including no saved value, selects
        // load15.
        if (sp.getString("rs", "0").equals("1")) {
            radioMadina.setChecked(true);
            Horaires.load12();
        } else {
            radioMadina.setChecked(false);
            Horaires.load15();
        }

        // Each flag defaults to "1", so on first run all five prayers ring; each offset defaults
        // to 0 minutes.
        String cbs1 = sp.getString("cbs1", "1");
        String cbs2 = sp.getString("cbs2", "1");
        String cbs3 = sp.getString("cbs3", "1");
        String cbs4 = sp.getString("cbs4", "1");
        String cbs5 = sp.getString("cbs5", "1");

        SalatFragment.t_alarm[0] = cbs1.equals("1") ? 1 : 0;
        SalatFragment.t_alarm[1] = cbs2.equals("1") ? 1 : 0;
        SalatFragment.t_alarm[2] = cbs3.equals("1") ? 1 : 0;
        SalatFragment.t_alarm[3] = cbs4.equals("1") ? 1 : 0;
        SalatFragment.t_alarm[4] = cbs5.equals("1") ? 1 : 0;

        // Integer.parseInt throws on a stored value that is not a whole number.
        SalatFragment.t_avance[0] = Integer.parseInt(sp.getString("av1", "0"));
        SalatFragment.t_avance[1] = Integer.parseInt(sp.getString("av2", "0"));
        SalatFragment.t_avance[2] = Integer.parseInt(sp.getString("av3", "0"));
        SalatFragment.t_avance[3] = Integer.parseInt(sp.getString("av4", "0"));
        SalatFragment.t_avance[4] = Integer.parseInt(sp.getString("av5", "0"));

        MonPagerAdapter mAdapterViewPager;
        mAdapterViewPager = new MonPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.conteneur);
        mViewPager.setAdapter(mAdapterViewPager);
        mViewPager.setCurrentItem(3);

        // Run after the pager is set, because it enables or disables the fragments the pager
        // holds.
        testReceiverActif();
    }

    public void majact() {
        if (serviceActif) {
            tbouton.setChecked(true);
            alrmView.setVisibility(View.VISIBLE);
        } else {
            tbouton.setChecked(false);
            alrmView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Changing timetable cancels any pending alarm, since its times came from the old table, so
     * the user must arm it again; testReceiverActif then clears the toggle.
     */
    public void radioClick(View view) {
        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_NO_CREATE);

        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
            testReceiverActif();
        }

        if (radioMadina.isChecked()) {
            Horaires.load12();
        } else {
            Horaires.load15();
        }
        majFragments();

        Log.i("SALATLOG", "ALARME DESACTIVEE");
    }

    public void alarmCheckButtonClick(View view) {
        alarme();
    }

    /**
     * The toggle has already changed state when the click arrives, so checked means the user just
     * armed it; fragments are disabled so flags and offsets can't change while the chain runs on
     * the values sent with it.
     */
    public void alarme() {

        if (tbouton.isChecked()) {
            disableAll();
            lancerAlarme();
        } else {
            enableAll();
            stoperAlarme();
        }
    }

    public void lancerAlarme() {

        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("talarm", SalatFragment.t_alarm);
        intent.putExtra("tcb", SalatFragment.t_avance);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // The first broadcast fires one second from now; AlarmReceiver then works out the real
        // prayer time and re-arms itself.
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1 * 1000, pendingIntent);

        testReceiverActif();
        checkPrefs();
    }

    public void stoperAlarme() {

        Intent intent = new Intent(this, AlarmReceiver.class);
        // Intents match on component, not extras, so this finds the alarm armed with extras here
        // or in AlarmReceiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_NO_CREATE);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Annuler l'Alarme Manager s'il existe
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent as well as the alarm makes later FLAG_NO_CREATE lookups
            // return null, which testReceiverActif reads as inactive.
            pendingIntent.cancel();
        }

        testReceiverActif();
        checkPrefs();
    }

    public void checkPrefs() {
        Log.i("SALATLOG",SalatFragment.t_avance[4]+"");
        editor.putString("v", tbouton.isChecked() ? "1" : "0");
        editor.putString("rs", radioMadina.isChecked() ? "1" : "0");
        editor.putString("cbs1", SalatFragment.t_alarm[0] + "");
        editor.putString("cbs2", SalatFragment.t_alarm[1] + "");
        editor.putString("cbs3", SalatFragment.t_alarm[2] + "");
        editor.putString("cbs4", SalatFragment.t_alarm[3] + "");
        editor.putString("cbs5", SalatFragment.t_alarm[4] + "");

        editor.putString("av1", SalatFragment.t_avance[0] + "");
        editor.putString("av2", SalatFragment.t_avance[1] + "");
        editor.putString("av3", SalatFragment.t_avance[2] + "");
        editor.putString("av4", SalatFragment.t_avance[3] + "");
        editor.putString("av5", SalatFragment.t_avance[4] + "");

        // commit writes synchronously, so the values are stored before the activity stops.
        editor.commit();
    }

    @Override
    public void onStop() {
        checkPrefs();
        super.onStop();
    }

    /**
     * Enables everything first, then disables again only if the pending alarm exists, so the
     * controls always end matching the system's state.
     */
    public void testReceiverActif() {
        serviceActif = false;
        enableAll();
        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_NO_CREATE);

        if (pendingIntent != null) {
            serviceActif = true;
            disableAll();
        }
        majact();
    }

    // Mise à jour horaires des fragments visibles
    public void majFragments() {
        FragmentManager fgm = getSupportFragmentManager();
        List<Fragment> lesFragments = fgm.getFragments();
        // Every fragment held by the manager is cast to SalatFragment, so adding any other kind of
        // fragment throws ClassCastException.
        for (Fragment fragmentCourant : lesFragments) {
            ((SalatFragment) fragmentCourant).maj();
        }
    }

    public void disableAll() {
        FragmentManager fgm = getSupportFragmentManager();
        List<Fragment> lesFragments = fgm.getFragments();
        for (Fragment fragmentCourant : lesFragments) {
            ((SalatFragment) fragmentCourant).disableAll();
        }
    }

    public void enableAll() {
        FragmentManager fgm = getSupportFragmentManager();
        List<Fragment> lesFragments = fgm.getFragments();
        for (Fragment fragmentCourant : lesFragments) {
            ((SalatFragment) fragmentCourant).enableAll();
        }
    }
}
