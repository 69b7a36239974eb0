/*
 * Checks in Robolectric that the home screen, built from the normal resources, leaves admin mode
 * off, and that the prayer-times and audio buttons each start the matching activity.
 */
package com.elredex.rachid.rachideljay;

import android.content.Intent;
import android.os.Looper;

import com.elredex.rachid.rachideljay.audio.AudioActivity;
import com.elredex.rachid.rachideljay.salat.MainActivitySalat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeButtonsOpenPrayerTimesAndAudio() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever onCreate left queued on the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity.actif);

        activity.findViewById(R.id.boutonSalat).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // audio button's intent.
        Intent salat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivitySalat.class.getName(), salat.getComponent().getClassName());

        activity.findViewById(R.id.boutonAudio).performClick();
        Intent audio = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), audio.getComponent().getClassName());
    }
}
