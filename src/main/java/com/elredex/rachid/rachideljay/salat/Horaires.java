package com.elredex.rachid.rachideljay.salat;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Static prayer timetable. Each line of hPrieres is ':'-separated, starting with day and month.
 */
public final class Horaires {
    public static String nomMois[] = new String[12];
    public static String nomSalat[] = new String[5];
    /**
     * 366 lines, one per day of a leap year.
     */
    public static String[] hPrieres = Arrays.copyOf(Horaires15.hPrieres, 366);

    /**
     * Set by prochaine and read back by jourEnPlus.
     */
    public static boolean jep; // Jour en plus pour faire tomber aux salats toutes le meme jour

    static {
        nomSalat[0] = "El-Fejr";
        nomSalat[1] = "El-Dohr";
        nomSalat[2] = "El-Asr";
        nomSalat[3] = "El-Maghreb";
        nomSalat[4] = "El-Icha";

        nomMois[0] = "Janvier";
        nomMois[1] = "Février";
        nomMois[2] = "Mars";
        nomMois[3] = "Avril";
        nomMois[4] = "Mai";
        nomMois[5] = "Juin";
        nomMois[6] = "Juillet";
        nomMois[7] = "Août";
        nomMois[8] = "Septembre";
        nomMois[9] = "Octobre";
        nomMois[10] = "Novembre";
        nomMois[11] = "Décembre";

        jep = false;
    }

    /**
     * mois is zero-based as in Calendar.MONTH. For example, jour 5 and mois 0 look up "05:01".
     * Returns five "HHhMM" times joined by '-', or "" when no line matches. Field 3 is skipped.
     */
    public static String get(int jour, int mois) {

        String sJ = String.format("%02d", jour);
        String sM = String.format("%02d", mois + 1);
        String res="";

        for (String ligne : hPrieres) {
            String[] tmp = ligne.split(":");
            if (tmp[0].equals(sJ) && tmp[1].equals(sM)) {
                res += tmp[2] + "-"; // Fejr
                res += tmp[4] + "-"; // Duhr
                res += tmp[5] + "-"; // Asr
                res += tmp[6]+ "-"; // Maqrib
                res += tmp[7]; // Icha
                break;
            }
        }

        return (res);
    }

    /**
     * Returns "now next hours minutes delayMs timetable day month year". delayMs is 15 minutes
     * when the salat is not in the future.
     */
    public static String prochaine(int jj, boolean forcer, int[] tcb) {

        // forcer est à false au premier passage ; si toutes les salats du jour
        // sont passées, on recommence avec forcer à vrai (un jour de plus)
        String ficheHoraire;
        String[] sSalat;
        String salat = "";
        String[] horaires;

        Calendar maintenant = Calendar.getInstance();
        maintenant.add(Calendar.HOUR, 24 * jj);
        long millisMaintenant = (maintenant.getTimeInMillis() / 1000) * 1000;

        int jour = maintenant.get(Calendar.DAY_OF_MONTH);
        int mois = maintenant.get(Calendar.MONTH);
        int annee = maintenant.get(Calendar.YEAR);

        // Obtenir les salats d'aujourdhui ou de demain si elles sont passées
        boolean salatTrouvee = false;

        ficheHoraire = get(jour, mois); // Lire la ligne du jour demandé
        sSalat = ficheHoraire.split("-");

        Calendar horaireSalat = Calendar.getInstance();
        long millisSalat;
        long diff = 0;
        int prochChronologique = -1; // nSalat de la salat qui tombe maintenant
        for (int i = 0; i < 5; i++) {

            horaires = sSalat[i].split("h");
            int heures = Integer.parseInt(horaires[0]);
            int minutes = Integer.parseInt(horaires[1]);

            horaireSalat.set(annee, mois, jour, heures, minutes, 0);
            // Adds the user offset in minutes for this salat.
            horaireSalat.add(Calendar.MINUTE, tcb[i]);

            // Horaire après minuit ou jour forcé : on ajoute un jour
            if (horaires[0].equals("00") || forcer) {
                Horaires.jep = true;
                horaireSalat.add(Calendar.HOUR, 24);
            }

            int jourSalat = horaireSalat.get(Calendar.DAY_OF_MONTH);
            int moisSalat = horaireSalat.get(Calendar.MONTH);
            int anneeSalat = horaireSalat.get(Calendar.YEAR);

            // With forcer set, the returned timetable is the next day's line.
            if (forcer) ficheHoraire = get(jourSalat, moisSalat);

            millisSalat = (horaireSalat.getTimeInMillis() / 1000) * 1000; // À la seconde près

            diff = millisSalat - millisMaintenant;
            // Java keeps the sign of diff here, so a past salat gives negative hours or minutes
            // and is skipped. Example: a diff of 90 min gives 1 h 30 min.
            long reste = diff - (diff / (24 * 3600 * 1000)) * (24 * 3600 * 1000); // Ne garder que le reste dans la journee
            long heuresRestantes = reste / (60 * 60 * 1000);
            long minutesRestantes = (reste - heuresRestantes * 3600 * 1000) / (60 * 1000);

            // La salat tombe à cette minute : la prochaine est la suivante
            if (heuresRestantes == 0 && minutesRestantes == 0) {
                prochChronologique = i;
            }

            if (heuresRestantes >= 0 && minutesRestantes >= 0) {
                salat = prochChronologique + " " + (prochChronologique == -1 ? i : (prochChronologique + 1) % 5) + " " + heuresRestantes + " " + minutesRestantes + " " + (diff<=0 ? 15 *60* 1000 : ( (diff/ (60* 1000)) * 60* 1000 )) + " " + ficheHoraire + " " + jourSalat + " " + moisSalat + " " + anneeSalat;
                salatTrouvee = true;
                break;
            }
        }

        // Reprendre les calculs en forçant un jour de plus
        if (!salatTrouvee) {
            // Every time is shifted 24 h on this pass, so the next day's salats are searched.
            salat = prochaine(jj, true, tcb);
        }
        return (salat);
    }

    /**
     * Same format as prochaine for day i ahead, with -1 and zero delay fields, for display only.
     */
    public static String horaires(int i) {
        Calendar maintenant = Calendar.getInstance();
        maintenant.add(Calendar.HOUR, 24 * i);
        int jour = maintenant.get(Calendar.DAY_OF_MONTH);
        int mois = maintenant.get(Calendar.MONTH);
        int annee = maintenant.get(Calendar.YEAR);
        return (-1 + " " + 0 + " " + 0 + " " + 0 + " " + 0 + " " + get(jour, mois) + " " + jour + " " + mois + " " + annee);
    }

    /**
     * Offsets are zero so only the timetable decides whether a day shift was needed.
     */
    public static boolean jourEnPlus() {
        Horaires.jep = false;
        Horaires.prochaine(0, false, new int[]{0, 0, 0, 0, 0});
        return (Horaires.jep);
    }

    public static void load15() {
        // Copies the source array so later changes to hPrieres leave Horaires15 untouched.
        hPrieres = Arrays.copyOf(Horaires15.hPrieres, 366);
    }

    public static void load12() {
        hPrieres = Arrays.copyOf(Horaires12.hPrieres, 366);
    }

}
