package com.elredex.rachid.rachideljay.salat;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The timetables are read against the real clock: this sets the default time zone so that it is
 * between noon and 1 pm here, and builds timetables whose times stand around the current minute.
 */
class Horloge {
    private static TimeZone avant;

    /** Local time 12:xx:01 to 12:xx:55, so a test's minute doesn't turn while it runs. */
    static void midi() throws InterruptedException {
        avant = TimeZone.getDefault();
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int decalage = 12 - utc;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", decalage)));
        attendre();
    }

    /** Waits, if need be, for the second 1 to 55 of a minute. */
    static void attendre() throws InterruptedException {
        int s;
        while ((s = Calendar.getInstance().get(Calendar.SECOND)) == 0 || s > 55) Thread.sleep(200);
    }

    static void retour() {
        TimeZone.setDefault(avant);
    }

    /**
     * Today's and tomorrow's rows, the five prayers at these minutes from now (sunrise beside
     * fejr), as "DD:MM:HHhMM:..." lines.
     */
    static String[] table(int... minutes) {
        return new String[]{ligne(0, minutes), ligne(1, minutes)};
    }

    private static String ligne(int jour, int[] minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, jour);
        StringBuilder l = new StringBuilder(String.format("%02d:%02d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1));
        for (int i = 0; i < 5; i++) {
            Calendar t = Calendar.getInstance();
            t.add(Calendar.MINUTE, minutes[i]);
            String h = String.format("%02dh%02d", t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE));
            l.append(':').append(h);
            if (i == 0) l.append(':').append(h);
        }
        return l.toString();
    }
}
