/*
 * Tests the prayer timetable code against the real clock. Horloge sets the default time zone to
 * around midday and waits until the time is clear of a minute's edges, and table builds today's
 * and tomorrow's rows at given minutes from now. prochaine returns a space-separated string whose
 * fields the tests read by position: current prayer, next prayer, hours, minutes, delay in ms, the
 * row used and a day of month. tearDown reloads the table with load15 and restores the time zone,
 * so later tests see neither change.
 */
package com.elredex.rachid.rachideljay.salat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HorairesTest {
    /**
     * No advance for any of the five prayers.
     */
    private static final int[] SANS_AVANCE = {0, 0, 0, 0, 0};

    @Before
    public void setUp() throws InterruptedException {
        Horloge.midi();
    }

    @After
    public void tearDown() {
        // hPrieres is static and the tests overwrite it, so it is reloaded for the tests that
        // follow.
        Horaires.load15();
        Horloge.retour();
    }

    @Test
    public void getReadsTheDaysRowWithoutSunrise() {
        Horaires.load15();
        assertEquals("07h25-13h28-15h19-17h39-19h23", Horaires.get(5, 0));
        // Day 32 isn't in the table and gives an empty string, not an exception.
        assertEquals("", Horaires.get(32, 0));
        Horaires.load12();
        assertEquals("07h48-13h29-15h21-17h42-18h59", Horaires.get(5, 0));
    }

    @Test
    public void prochaineGivesTheNextPrayerAndItsDelay() {
        // Prayers at -300, -60, 91, 200 and 300 minutes from now: index 2, Asr, is the first one
        // still ahead.
        Horaires.hPrieres = Horloge.table(-300, -60, 91, 200, 300);
        String[] s = Horaires.prochaine(0, false, SANS_AVANCE).split(" ");
        // Asr is 90 min and some seconds away: 1 h 30 mn, and the delay is rounded down to 90 mn.
        assertEquals("-1", s[0]);
        assertEquals("2", s[1]);
        assertEquals("1", s[2]);
        assertEquals("30", s[3]);
        assertEquals(String.valueOf(90 * 60 * 1000), s[4]);
        Calendar now = Calendar.getInstance();
        // The next prayer is today, so the day field is today's day of month.
        assertEquals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)), s[6]);
    }

    @Test
    public void prochaineAppliesTheUsersAdvance() {
        Horaires.hPrieres = Horloge.table(-300, -60, 91, 200, 300);
        String[] s = Horaires.prochaine(0, false, new int[]{0, 0, 10, 0, 0}).split(" ");
        // An advance of +10 on index 2 moves Asr 10 min later: 1 h 30 mn becomes 1 h 40 mn.
        assertEquals("2", s[1]);
        assertEquals("40", s[3]);
        // Moved back by more than its distance, Asr is passed and Maghreb comes next.
        s = Horaires.prochaine(0, false, new int[]{0, 0, -100, 0, 0}).split(" ");
        assertEquals("3", s[1]);
    }

    @Test
    public void aPrayerFallingThisMinuteIsCurrentAndTheNextFollows() {
        Horaires.hPrieres = Horloge.table(-300, -60, 0, 200, 300);
        String[] s = Horaires.prochaine(0, false, SANS_AVANCE).split(" ");
        // During a prayer's own minute it is reported as current (2), with Maghreb as next.
        assertEquals("2", s[0]);
        assertEquals("3", s[1]);
        assertEquals("0", s[2]);
        assertEquals("0", s[3]);
        // The delay checked here is a fixed 15 minutes, not the 200 minutes to Maghreb.
        assertEquals(String.valueOf(15 * 60 * 1000), s[4]);
    }

    @Test
    public void whenAllOfTodayArePassedTomorrowsFejrIsNext() {
        // All five prayers were between 1 and 5 hours ago, so none is left today.
        Horaires.hPrieres = Horloge.table(-300, -240, -180, -120, -60);
        String[] s = Horaires.prochaine(0, false, SANS_AVANCE).split(" ");
        assertEquals("-1", s[0]);
        assertEquals("0", s[1]);
        // Fejr was 5 h ago: tomorrow's is 19 h away, less the seconds of this minute.
        assertEquals("18", s[2]);
        assertEquals("59", s[3]);
        Calendar demain = Calendar.getInstance();
        demain.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(String.valueOf(demain.get(Calendar.DAY_OF_MONTH)), s[6]);
        assertEquals(Horaires.get(demain.get(Calendar.DAY_OF_MONTH), demain.get(Calendar.MONTH)), s[5]);
        // jourEnPlus reports that the answer came from tomorrow's row.
        assertTrue(Horaires.jourEnPlus());
    }
}
