/*
 * Converts dates between the Persian solar calendar, the Gregorian and Julian calendars, and an
 * Islamic lunar calendar, using the Julian Day Number (JDN) as the common pivot. Each calendar has
 * a `*ToJdn` method that turns a date into a day count and a `jdnTo*` method that turns it back,
 * so any conversion is one call of each. Islamic dates come from new-moon times computed from
 * series in `moonEventJd`, and `getDayCorrection` supplies per-day offsets read from
 * `PrefsDatabase` or from `HolidayTable`. The same arithmetic feeds age and date-difference
 * results, holiday checks, event lookups and drawable ids for day numbers. The only mutable shared
 * state is `lastUpdateTime`, which `getDayCorrection` writes on each call.
 */
package com.bririlix.dateconvert;

import android.os.Build;

import com.bririlix.dateconvert.common.UpdateChecker;

import app.prefs.LocaleHelper;
import app.prefs.Logger;
import app.prefs.PrefsDatabase;

import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Declared abstract but has no abstract members, and every member is static, so callers use it
 * without making instances.
 */
public abstract class CalendarConverter {

    /**
     * Wall-clock milliseconds of the latest `getDayCorrection` call. Every conversion or
     * difference that reaches that method overwrites it.
     */
    public static long lastUpdateTime;

    /**
     * The icon tables below are indexed by day of month minus one, so index 0 is day 1 and index
     * 30 is day 31. `getDayIconIds` relies on each table having exactly 31 entries.
     */
    private static final int[] dayIcons = {R.drawable.day1, R.drawable.day2, R.drawable.day3, R.drawable.day4, R.drawable.day5, R.drawable.day6, R.drawable.day7, R.drawable.day8, R.drawable.day9, R.drawable.day10, R.drawable.day11, R.drawable.day12, R.drawable.day13, R.drawable.day14, R.drawable.day15, R.drawable.day16, R.drawable.day17, R.drawable.day18, R.drawable.day19, R.drawable.day20, R.drawable.day21, R.drawable.day22, R.drawable.day23, R.drawable.day24, R.drawable.day25, R.drawable.day26, R.drawable.day27, R.drawable.day28, R.drawable.day29, R.drawable.day30, R.drawable.day31};
    private static final int[] boldDayIcons = {R.drawable.dayb1, R.drawable.dayb2, R.drawable.dayb3, R.drawable.dayb4, R.drawable.dayb5, R.drawable.dayb6, R.drawable.dayb7, R.drawable.dayb8, R.drawable.dayb9, R.drawable.dayb10, R.drawable.dayb11, R.drawable.dayb12, R.drawable.dayb13, R.drawable.dayb14, R.drawable.dayb15, R.drawable.dayb16, R.drawable.dayb17, R.drawable.dayb18, R.drawable.dayb19, R.drawable.dayb20, R.drawable.dayb21, R.drawable.dayb22, R.drawable.dayb23, R.drawable.dayb24, R.drawable.dayb25, R.drawable.dayb26, R.drawable.dayb27, R.drawable.dayb28, R.drawable.dayb29, R.drawable.dayb30, R.drawable.dayb31};
    private static final int[] enDayIcons = {R.drawable.en_day1, R.drawable.en_day2, R.drawable.en_day3, R.drawable.en_day4, R.drawable.en_day5, R.drawable.en_day6, R.drawable.en_day7, R.drawable.en_day8, R.drawable.day9, R.drawable.en_day10, R.drawable.day11, R.drawable.en_day12, R.drawable.day13, R.drawable.en_day14, R.drawable.day15, R.drawable.en_day16, R.drawable.day17, R.drawable.en_day18, R.drawable.day19, R.drawable.en_day20, R.drawable.en_day21, R.drawable.en_day22, R.drawable.en_day23, R.drawable.en_day24, R.drawable.en_day25, R.drawable.en_day26, R.drawable.en_day27, R.drawable.en_day28, R.drawable.day29, R.drawable.en_day30, R.drawable.en_day31};
    private static final int[] enBoldDayIcons = {R.drawable.en_dayb1, R.drawable.dayb2, R.drawable.en_dayb3, R.drawable.en_dayb4, R.drawable.en_dayb5, R.drawable.en_dayb6, R.drawable.dayb7, R.drawable.en_dayb8, R.drawable.dayb9, R.drawable.en_dayb10, R.drawable.en_dayb11, R.drawable.en_dayb12, R.drawable.en_dayb13, R.drawable.en_dayb14, R.drawable.en_dayb15, R.drawable.en_dayb16, R.drawable.en_dayb17, R.drawable.dayb18, R.drawable.en_dayb19, R.drawable.en_dayb20, R.drawable.en_dayb21, R.drawable.dayb22, R.drawable.en_dayb23, R.drawable.en_dayb24, R.drawable.en_dayb25, R.drawable.en_dayb26, R.drawable.en_dayb27, R.drawable.en_dayb28, R.drawable.en_dayb29, R.drawable.en_dayb30, R.drawable.en_dayb31};
    private static final int[] digitIcons = {R.drawable.d1, R.drawable.d2, R.drawable.d3, R.drawable.d4, R.drawable.d5, R.drawable.d6, R.drawable.d7, R.drawable.d8, R.drawable.d9, R.drawable.d10, R.drawable.d11, R.drawable.d12, R.drawable.d13, R.drawable.d14, R.drawable.d15, R.drawable.d16, R.drawable.d17, R.drawable.d18, R.drawable.d19, R.drawable.d20, R.drawable.d21, R.drawable.d22, R.drawable.d23, R.drawable.d24, R.drawable.d25, R.drawable.d26, R.drawable.d27, R.drawable.d28, R.drawable.d29, R.drawable.d30, R.drawable.d31};
    private static final int[] enDigitIcons = {R.drawable.en_d1, R.drawable.en_d2, R.drawable.en_d3, R.drawable.en_d4, R.drawable.en_d5, R.drawable.en_d6, R.drawable.en_d7, R.drawable.en_d8, R.drawable.en_d9, R.drawable.en_d10, R.drawable.en_d11, R.drawable.en_d12, R.drawable.en_d13, R.drawable.en_d14, R.drawable.en_d15, R.drawable.en_d16, R.drawable.en_d17, R.drawable.en_d18, R.drawable.en_d19, R.drawable.en_d20, R.drawable.en_d21, R.drawable.en_d22, R.drawable.en_d23, R.drawable.en_d24, R.drawable.en_d25, R.drawable.en_d26, R.drawable.en_d27, R.drawable.en_d28, R.drawable.en_d29, R.drawable.en_d30, R.drawable.en_d31};

    /**
     * Used by `isPersianLeapYear` only for years outside 1244 to 1472. Worked example: for 1503, k
     * = 1029 % 128 = 5, which is below 30, so l = 34; then (34 - 1 - 1) % 4 = 0, so 1503 is leap.
     * For 1500, k = 2, l = 31, and 30 % 4 = 2, so 1500 is not leap.
     */
    static boolean isPersianLeapYearSimple(int year) {
        int k = (year - 474) % 128;
        int l = k < 30 ? k + 29 : k;
        return ((l - (l / 33)) - 1) % 4 == 0;
    }

    /**
     * Counts days in 2820-year cycles of 1029983 days, with year 474 as the cycle origin.
     * `jdnToPersian` inverts this and also calls it to find year and month starts. Worked example:
     * (475, 1, 1) gives q = 1 and r = 1, so 474 * 365 + ((475 * 682 - 110) / 2816 + 1948320) + 1 =
     * 173010 + 1948435 + 1 = 2121446.
     */
    public static long persianToJdn(int year, int month, int day) {
        long q;
        // Negative years use 473 instead of 474 because the count has no year zero, so year -1
        // sits directly before year 1.
        if (year >= 0) {
            q = year - 474;
        } else {
            q = year - 473;
        }
        long r = q % 2820;
        // The month term adds 31 days for each month before month 7 and 30 after it. For month 7
        // both forms give 186, and month 8, day 1 adds 7 * 30 + 6 + 1 = 217.
        long jdn = (1029983 * (q / 2820)) + ((r + 473) * 365) + (((((474 + r) * 682) - 110) / 2816) + 1948321 - 1) + ((month > 7 ? ((month - 1) * 30) + 6 : (month - 1) * 31) + day);
        long jdn2 = jdn + 1;

        // Fixed one-day adjustments for specific dates and ranges
        if (day == 1 && month == 1 && year == 1404)
            jdn = jdn2;
        else if (day == 29 && month == 12 && year == 1404)
            jdn = jdn2;
        else if (jdn > 2460755 && jdn < 2461119)
            jdn = jdn2;
        return jdn;
    }

    /**
     * Returns a Julian Ephemeris Day for lunation number k plus a quarter phase (0 to 3). The
     * result keeps its fraction, and callers round it. Any phase outside 0 to 3 returns 0.0 rather
     * than a date.
     */
    private static double moonEventJd(long k, int phase) {
        // Each unit of kk adds about 29.53 days through the linear term, so k counts whole
        // lunations and phase / 4.0 selects a quarter within one.
        double kk = k + phase / 4.0;
        double t = kk / 1236.85;
        double t2 = t * t;
        double t3 = t2 * t;
        double jde = 2415020.75933 + 29.53058868 * kk - 0.0001178 * t2 - 0.000000155 * t3;
        jde += 0.00033 * Math.sin((166.56 + 132.87 * t - 0.009173 * t2) * 0.0174532925199433);
        // 0.0174532925199433 is pi / 180, which turns these degree-valued angles into the radians
        // that `Math.sin` expects.
        double M = (359.2242 + 29.10535608 * kk - 0.0000333 * t2 - 0.00000347 * t3) * 0.0174532925199433;
        double Mp = (306.0253 + 385.81691806 * kk + 0.0107306 * t2 + 0.00001236 * t3) * 0.0174532925199433;
        double F = (21.2964 + 390.67050646 * kk - 0.0016528 * t2 - 0.00000239 * t3) * 0.0174532925199433;
        switch (phase) {
            case 0:
            case 2: {
                double corr = (0.1734 - 0.000393 * t) * Math.sin(M)
                        + 0.0021 * Math.sin(2 * M)
                        - 0.4068 * Math.sin(Mp)
                        + 0.0161 * Math.sin(2 * Mp)
                        - 0.0004 * Math.sin(3 * Mp)
                        + 0.0104 * Math.sin(2 * F)
                        - 0.0051 * Math.sin(M + Mp)
                        - 0.0074 * Math.sin(M - Mp)
                        + 0.0004 * Math.sin(2 * F + M)
                        - 0.0004 * Math.sin(2 * F - M)
                        - 0.0006 * Math.sin(2 * F + Mp)
                        + 0.0010 * Math.sin(2 * F - Mp)
                        + 0.0005 * Math.sin(M + 2 * Mp);
                // The last term is a small quadratic in t divided by 1440, the number of minutes
                // in a day, so it moves the time by fractions of a day.
                jde = jde + corr - (0.41 + 1.2053 * t + 0.4992 * t2) / 1440.0;
                break;
            }
            case 1:
            case 3: {
                double corr = (0.1721 - 0.0004 * t) * Math.sin(M)
                        + 0.0021 * Math.sin(2 * M)
                        - 0.628 * Math.sin(Mp)
                        + 0.0089 * Math.sin(2 * Mp)
                        - 0.0004 * Math.sin(3 * Mp)
                        + 0.0079 * Math.sin(2 * F)
                        - 0.0119 * Math.sin(M + Mp)
                        - 0.0047 * Math.sin(M - Mp)
                        + 0.0003 * Math.sin(2 * F + M)
                        - 0.0004 * Math.sin(2 * F - M)
                        - 0.0006 * Math.sin(2 * F + Mp)
                        + 0.0021 * Math.sin(2 * F - Mp)
                        + 0.0003 * Math.sin(M + 2 * Mp)
                        + 0.0004 * Math.sin(M - 2 * Mp)
                        - 0.0003 * Math.sin(2 * M + Mp);
                // Phases 1 and 3 share one series and differ only in the sign of this extra term.
                if (phase == 1)
                    corr = corr + 0.0028 - 0.0004 * Math.cos(M) + 0.0003 * Math.cos(Mp);
                else
                    corr = corr - 0.0028 + 0.0004 * Math.cos(M) - 0.0003 * Math.cos(Mp);
                jde = jde + corr - (0.41 + 1.2053 * t + 0.4992 * t2) / 1440.0;
                break;
            }
            // Reached for any phase other than 0 to 3. The 0.0 it returns is not a real date, so
            // callers must pass phase 0 to 3.
            default:
                return 0.0;
        }
        return jde;
    }

    /**
     * Turns the new-moon instant for lunation k into the value that day numbering starts from. The
     * returned value still has its fraction, and `islamicToJdn` and `jdnToIslamic` floor it with
     * extra offsets.
     */
    private static double newMoonJd(long k) {
        double jde = moonEventJd(k, 0);
        double frac = jde - floorToLong(jde);
        // Julian days begin at noon, so a fraction of 0.5 or less lies between noon and midnight,
        // and the result always moves one day later. Worked example: a fraction of 0.6 gives 0.1 *
        // 24 + 3 = 5.4 hours and keeps jde, while 0.7 gives 7.8 hours and adds one.
        if (frac <= 0.5) return jde + 1;
        // Hour of the new moon shifted by three hours; later than 06:00 moves to the next day
        double timeHr = (frac - 0.5) * 24.0 + 3.0;
        return timeHr > 6.0 ? jde + 1 : jde;
    }

    /**
     * Returns {dayOffset, correction} for a JDN. Element 0 is an offset taken from a JDN range,
     * and element 1 is a value tied to one exact JDN.
     */
    public static int[] getDayCorrection(long jd) {
        lastUpdateTime = System.currentTimeMillis();
        PrefsDatabase prefsDatabase = PrefsDatabase.getInstance(App.getInstance());
        // With "AutoIslamicDayOffset" left at its default of 1, the result comes from the range
        // and correction tables. Any other value makes the result {IslamicDayOffset, 0}, and the
        // tables then have no effect.
        int autoOffset = prefsDatabase.getInt("AutoIslamicDayOffset", 1);
        int manualOffset = prefsDatabase.getInt("IslamicDayOffset", 0);

        String c = prefsDatabase.getString(UpdateChecker.encrypt("IslamicDayCorrect"), UpdateChecker.encrypt(""));
        c = UpdateChecker.decrypt(c);
        String c2 = prefsDatabase.getString(UpdateChecker.encrypt("IslamicDayOffset"), UpdateChecker.encrypt(""));
        c2 = UpdateChecker.decrypt(c2);
        int[][] correctDay = null;
        int[][] offsetDay = null;
        // Each stored list is a JSON array of integer arrays: pairs [jdn, value] for corrections
        // and triples [startJdn, endJdn, offset] for offsets. Keys and stored values pass through
        // `UpdateChecker.encrypt` and `decrypt`.
        if (c != null && c.length() > 0) {
            try {
                JSONArray j = new JSONArray(c);
                correctDay = new int[j.length()][2];
                for (int i = 0; i < j.length(); i++) {
                    correctDay[i][0] = j.getJSONArray(i).getInt(0);
                    correctDay[i][1] = j.getJSONArray(i).getInt(1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        if (c2 != null && c2.length() > 0) {
            try {
                JSONArray j = new JSONArray(c2);
                offsetDay = new int[j.length()][3];
                for (int i = 0; i < j.length(); i++) {
                    offsetDay[i][0] = j.getJSONArray(i).getInt(0);
                    offsetDay[i][1] = j.getJSONArray(i).getInt(1);
                    offsetDay[i][2] = j.getJSONArray(i).getInt(2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // When nothing is stored, or parsing produced no rows, the built-in `HolidayTable` arrays
        // are used instead.
        if (correctDay == null || correctDay.length <= 0) {
            correctDay = HolidayTable.ISLAMIC_DAY_CORRECTIONS;
        }
        if (offsetDay == null || offsetDay.length <= 0) {
            offsetDay = HolidayTable.ISLAMIC_DAY_OFFSETS;
        }
        int offset = 0;
        int correct = 0;

        // Both range ends are inclusive, and the first matching row wins, so in overlapping ranges
        // the earlier row decides. If no row matches, the offset stays 0.
        for (int[] ints : offsetDay) {
            if (jd <= ints[1] && jd >= ints[0]) {
                offset = ints[2];
                break;
            }

        }
        // Only an exact JDN match counts, and the first one wins. If no row matches, the
        // correction stays 0.
        for (int[] ints : correctDay) {
            if (jd == ints[0]) {
                correct = ints[1];
                break;
            }

        }
        Logger.logVerbose("AAA", "Offset== " + offset + "  correctDay== " + correct + "   j=" + jd);

        // Both tables are scanned even in manual mode, but only auto mode uses what they found.
        if (autoOffset == 1)
            return new int[]{offset, correct};
        else
            return new int[]{manualOffset, 0};
    }

    /**
     * Formats the array from `getAgeDifference` or a `get*DifferenceFromToday` method: {years,
     * months, days, logic}. A logic value of 1 marks a date after today, and then only the label
     * text is returned.
     */
    static String getAgeText(int[] result) {
        String ageTxt = "";
        // Whole years with zero months and days get the birthday text. Above 120 years, the second
        // branch uses plain year text instead. Zero years with zero months and days falls through
        // to the last branch and yields only the label.
        if (result[1] == 0 && result[2] == 0 && result[0] != 0 && result[0] <= 3) {
            if (result[3] == 1)
                return LocaleHelper.selectByLanguage("سن: ", "Age: ");
            else
                ageTxt = LocaleHelper.selectByLanguage("سن: ", "Age: ") + Integer.toString(result[0]) + LocaleHelper.selectByLanguage(" سال، تولد کوچولو مبارک!!!", " Years, Happy Birthday !!!");
        } else if (result[1] == 0 && result[2] == 0 && result[0] != 0) {
            if (result[3] == 1)
                return LocaleHelper.selectByLanguage("سن: ", "Age: ");
            if (result[0] > 120)
                ageTxt = LocaleHelper.selectByLanguage("سن: ", "Age: ") + Integer.toString(result[0]) + LocaleHelper.selectByLanguage("سال ", " years");
            else
                ageTxt = LocaleHelper.selectByLanguage("سن: ", "Age: ") + Integer.toString(result[0]) + LocaleHelper.selectByLanguage(" سال، تولد کوچولو مبارک!!!", " Years, Happy Birthday !!!");
        } else {
            // Parts that are zero or negative are left out. Worked example: {2, 3, 0, 0} in
            // English gives "Age: 2 years 3 Months ".
            if (result[3] == 1)
                return LocaleHelper.selectByLanguage("سن: ", "Age: ");
            ageTxt = LocaleHelper.selectByLanguage("سن: ", "Age: ");
            if (result[0] > 0)
                ageTxt = ageTxt + Integer.toString(result[0]) + LocaleHelper.selectByLanguage(" سال  ", " year" + (result[0] > 1 ? "s " : " "));
            if (result[1] > 0)
                ageTxt = ageTxt + Integer.toString(result[1]) + LocaleHelper.selectByLanguage(" ماه  ", " Month" + (result[1] > 1 ? "s " : " "));
            if (result[2] > 0)
                ageTxt = ageTxt + Integer.toString(result[2]) + LocaleHelper.selectByLanguage(" روز  ", " day" + (result[2] > 1 ? "s " : " "));
        }


        return ageTxt;
    }

    /**
     * Dates from 1582-10-15 onward use the Gregorian formula, and earlier ones use the
     * Julian-calendar formula in `gregorianDayNumber`. The two results are consecutive: 1582-10-15
     * gives 2299161, and 1582-10-04 gives 2299160.
     */
    public static long gregorianToJdn(long year, long month, long day) {
        if (year > 1582 || (year == 1582 && month > 10) || (year == 1582 && month == 10 && day > 14)) {
            // Relies on Java integer division truncating toward zero, so (month - 14) / 12 is -1
            // for January and February and 0 for other months. Worked example: (2000, 1, 1) gives
            // 2483334 + 336 - 51 + 1 - 32075 = 2451545.
            day = (1461 * (year + 4800 + ((month - 14) / 12))) / 4 + (367 * (month - 2 - 12 * ((month - 14) / 12))) / 12 - (3 * ((year + 4900 + ((month - 14) / 12)) / 100)) / 4 + day - 32075;
        } else {
            day = gregorianDayNumber(year, month, day);
        }
        return day;
    }

    /**
     * Floors rather than truncates, so negative values go down: -0.5 becomes -1, whereas a plain
     * cast would give 0.
     */
    private static long floorToLong(double val) {
        return (long) Math.floor(val);
    }

    /**
     * Linear scan returning column 3 of the first row whose column 0 equals key, or null if none
     * does. The other event lookups do the same on their own tables.
     */
    public static String getGregorianEvent(String key) {
        for (int i = 0; i < HolidayTable.GREGORIAN_EVENTS.length; i++) {
            if (HolidayTable.GREGORIAN_EVENTS[i][0].equals(key))
                return HolidayTable.GREGORIAN_EVENTS[i][3];
        }
        return null;
    }

    public static String getGregorianNotificationEvent(String key) {
        for (int i = 0; i < HolidayTable.GREGORIAN_NOTIFICATION_EVENTS.length; i++) {
            if (HolidayTable.GREGORIAN_NOTIFICATION_EVENTS[i][0].equals(key))
                return HolidayTable.GREGORIAN_NOTIFICATION_EVENTS[i][3];
        }
        return null;
    }

    public static String getIslamicEvent(String key) {
        for (int i = 0; i < HolidayTable.ISLAMIC_EVENTS.length; i++) {
            if (HolidayTable.ISLAMIC_EVENTS[i][0].equals(key))
                return HolidayTable.ISLAMIC_EVENTS[i][3];
        }
        return null;
    }

    public static String getIslamicNotificationEvent(String key) {
        for (int i = 0; i < HolidayTable.ISLAMIC_NOTIFICATION_EVENTS.length; i++) {
            if (HolidayTable.ISLAMIC_NOTIFICATION_EVENTS[i][0].equals(key))
                return HolidayTable.ISLAMIC_NOTIFICATION_EVENTS[i][3];
        }
        return null;
    }

    public static String getPersianEvent(String key) {
        for (int i = 0; i < HolidayTable.PERSIAN_EVENTS.length; i++) {
            if (HolidayTable.PERSIAN_EVENTS[i][0].equals(key))
                return HolidayTable.PERSIAN_EVENTS[i][3];
        }
        return null;
    }

    public static String getPersianNotificationEvent(String key) {
        for (int i = 0; i < HolidayTable.PERSIAN_EVENTS.length; i++) {
            if (HolidayTable.PERSIAN_EVENTS[i][0].equals(key))
                return HolidayTable.PERSIAN_EVENTS[i][3];
        }
        return null;
    }


    /**
     * Returns {dayIcon, boldDayIcon, digitIcon} for a day of month 1 to 31. `LocaleHelper.isFarsi`
     * selects between the two table sets.
     */
    public static int[] getDayIconIds(int day, int mode) {
        boolean isFarsi = LocaleHelper.isFarsi();
        int dayIc, boldDayIc, digitIc;
        try {
            // In modes 3 and 4 the first entry is the bold icon and the second the regular one. In
            // every other mode both entries are the same regular icon.
            if (mode == 3 || mode == 4) {
                dayIc = isFarsi ? boldDayIcons[day - 1] : enBoldDayIcons[day - 1];
                boldDayIc = isFarsi ? dayIcons[day - 1] : enDayIcons[day - 1];
            } else {
                dayIc = isFarsi ? dayIcons[day - 1] : enDayIcons[day - 1];
                boldDayIc = isFarsi ? dayIcons[day - 1] : enDayIcons[day - 1];
            }
            digitIc = isFarsi ? digitIcons[day - 1] : enDigitIcons[day - 1];
        } catch (IndexOutOfBoundsException ex) {
            Logger.logWarning("AAA", "No such field is available");
            return new int[]{R.drawable.day1, R.drawable.day1};
        }

        return new int[]{dayIc, boldDayIc, digitIc};
    }

    /**
     * Returns `Calendar.DAY_OF_WEEK` for a Gregorian date, where 1 is Sunday and 7 is Saturday.
     * The month is 1-based here and is converted to the 0-based `Calendar` month.
     */
    public static int getWeekDay(int y, int m, int d) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, y);
        calendar.set(Calendar.MONTH, m - 1);
        calendar.set(Calendar.DAY_OF_MONTH, d);

        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Month 1 to 6 maps to 0 to 5. When day is 1, month 7, 8 and 9 map to 5, 6 and 7. Every
     * other value gives month - 1.
     */
    static int getZodiacIndex(int month, int day) {
        if (month <= 6) {
            return month - 1;
        } else if (month == 7 && day == 1) {
            return 5;
        } else if (month == 7) {
            return 6;
        } else if (month == 8 && day == 1) {
            return 6;
        } else if (month == 8) {
            return 7;
        } else if (month == 9 && day == 1) {
            return 7;
        } else if (month >= 9) {
            return month - 1;
        } else {
            return month - 1;
        }
    }

    /**
     * Returns today's Gregorian {year, month, day} in the default time zone, with the month
     * 1-based.
     */
    public static int[] getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        return new int[]{y, m, d};
    }

    /**
     * Returns {years, months, days, logic} between a Gregorian date and today. A logic of 1 means
     * the year difference was negative, that is, the date is later. Only the year count is made
     * absolute.
     */
    public static int[] getAgeDifference(int y, int m, int d) {
        int age = 0, month = 0, day = 0;
        int logic = 0;
        // `java.time` exists only from API 26, so older devices use the `Calendar` borrowing
        // below.
        if (Build.VERSION.SDK_INT >= 26) {
            LocalDate birthDate = LocalDate.of(y, m, d);
            LocalDate today = LocalDate.now();
            Period p = Period.between(birthDate, today);
            age = p.getYears();
            month = p.getMonths();
            day = p.getDays();
        } else {
            Calendar dob = new GregorianCalendar(y, m - 1, d);
            Calendar today = Calendar.getInstance();

            age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
            month = today.get(Calendar.MONTH) - dob.get(Calendar.MONTH);
            day = today.get(Calendar.DAY_OF_MONTH) - dob.get(Calendar.DAY_OF_MONTH);

            // A negative day borrows the length of the month before today's. Worked example: a day
            // difference of -10, with a 29-day previous month, becomes 19, and the month count
            // drops by one.
            if (day < 0) {
                today.add(Calendar.MONTH, -1);
                day += today.getActualMaximum(Calendar.DAY_OF_MONTH);
                month--;
            }
            if (month < 0) {
                age--;
                month += 12;
            }
        }
        // After borrowing, a later date shows up as a negative year count, which becomes the logic
        // flag.
        if (age < 0) {
            logic = 1;
        }
        int[] result = new int[]{Math.abs(age), month, day, logic};
        return result;
    }


    /**
     * When a stored holiday list exists, it alone decides by a text search for the decimal digits
     * of j, and the built-in table is not consulted. The exact JDN match against
     * `HolidayTable.PERSIAN_HOLIDAYS` is used only when nothing is stored.
     */
    public static boolean isPersianHoliday(long j) {
        PrefsDatabase prefsDatabase = PrefsDatabase.getInstance(App.getInstance());
        String cA = prefsDatabase.getString(UpdateChecker.encrypt("PersianHoliday"), UpdateChecker.encrypt(""));
        cA = UpdateChecker.decrypt(cA);
        if (cA != null && cA.length() > 0) {

            if (cA.contains(j + "")) {
                return true;
            } else {
                return false;
            }

        }
        for (int i = 0; i < HolidayTable.PERSIAN_HOLIDAYS.length; i++) {
            if (HolidayTable.PERSIAN_HOLIDAYS[i] == j)
                return true;
        }
        return false;
    }

    public static boolean isHoliday(long jdn, int weekday) {
        Logger.logVerbose("AAA", "jdn_day=" + jdn);
        // Weekday index 6 is a holiday whatever jdn is.
        if (weekday == 6)
            return true;
        return isPersianHoliday(jdn);
    }


    /**
     * Subtracts an Islamic date from today's Islamic date. Every borrow treats months as 30 days
     * and years as 12 months.
     */
    static int[] getIslamicDifferenceFromToday(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        long todayJdn = gregorianToJdn(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        // Today gets the same day offset the screens apply to the date they pass in.
        int[] toDate = jdnToIslamic(todayJdn + getDayCorrection(todayJdn)[0]);
        int y2 = year, m2 = month, d2 = day;
        int y1 = toDate[0], m1 = toDate[1], d1 = toDate[2];
        int d = 0, logic = 0;
        d = d1 - d2;
        int m0 = 0;
        // Worked example: today 1445/3/5 and a given date of 1440/5/20 give d = -15, then 15 with
        // one month borrowed, m = 3 - 5 - 1 = -3, then 9 with one year borrowed, and y = 4. The
        // result is {4, 9, 15, 0}.
        if (d < 0) {
            d += 30;
            m0 = 1;
        }

        int m = 0, y0 = 0;
        m = (m1 - m2) - m0;

        if (m < 0) {
            m += 12;
            y0 = 1;
        }

        int y = 0;

        y = (y1 - y2) - y0;
        // A negative year means the given date is after today. The flag reports that, and the year
        // count is returned as absolute.
        if (y < 0) {
            logic = 1;
        }

        return new int[]{Math.abs(y), m, d, logic};
    }

    /**
     * Inverse of `jdnToIslamic`: k is the lunation whose new moon starts the month. Year 1405,
     * month 1 gives k = 1048, matching `moonIndex = k - 1048` there.
     */
    public static long islamicToJdn(int y, int month, int d) {
        // There is no year zero, so negative years move up by one before the arithmetic, which is
        // undone in `jdnToIslamic`.
        if (y < 0) y++;
        long k = (y * 12L) - 16861 + month + 1048;
        // Adds the day of month plus 0.5 to the adjusted new-moon value, then floors, so the day
        // numbers inside a month are consecutive.
        double ml = newMoonJd(k) + d + 0.5;
        return floorToLong(ml);
    }

    /**
     * JDNs after 2299160 use the Gregorian inverse, and earlier ones are read as Julian-calendar
     * dates. Worked example: 2451545 returns {2000, 1, 1}.
     */
    public static int[] jdnToGregorian(long j) {
        if (j > 2299160) {
            long centuries;

            long rem = j + 68569;
            centuries = (4 * rem) / 146097;
            rem -= (((146097 * centuries) + 3) / 4);
            long years = ((4000 * (rem + 1)) / 1461001);
            rem = ((rem - ((1461 * years) / 4)) + 31);
            // monthIndex counts months starting from March. Values 11 and up carry into January or
            // February of the next year through rem = monthIndex / 11.
            long monthIndex = ((80 * rem) / 2447);
            int dayOfMonth = (int) (rem - ((2447 * monthIndex) / 80));
            rem = monthIndex / 11;
            return new int[]{(int) ((((centuries - 49) * 100) + years) + rem), (int) ((monthIndex + 2) - (12 * rem)), dayOfMonth};
        }
        return jdnToJulian(j);
    }

    /**
     * Finds the latest new moon at or before the JDN, then derives the year and month from its
     * lunation number and the day from the distance to it.
     */
    public static int[] jdnToIslamic(long jdn) {
        int[] gt = jdnToGregorian(jdn);
        int gYear = gt[0], gMonth = gt[1], gDay = gt[2];
        double fractionYear = gYear + (gMonth % 2 == 0 ? gMonth : gMonth - 1) / 12.0 + gDay / 365.0f;
        // Estimates the lunation number from the Gregorian year plus a fraction of the year, at
        // about 12.37 lunations per year counted from 1900.
        long k = floorToLong(((fractionYear - 1900) * 12.3685) + 0.6);
        // The loop only lowers k, and it returns at the first k whose new-moon value is not after
        // jdn - 0.5.
        while (true) {
            double jdNew = newMoonJd(k);
            if (jdNew > jdn - 0.5) {
                k--;
                continue;
            }
            long moonIndex = k - 1048;
            int islamicYear = (int) (moonIndex / 12) + 1405;
            int islamicMonth = (int) (moonIndex % 12) + 1;
            // Java's % keeps the sign of the dividend. Worked example: moonIndex -1 gives year
            // 1405 + 0 and month 0, which becomes 1404, month 12.
            if (moonIndex != 0 && islamicMonth <= 0) {
                islamicYear--;
                islamicMonth += 12;
            }
            // Years at or below zero shift down one, matching the year-zero skip in
            // islamicToJdn.
            if (islamicYear > 0)
                return new int[]{islamicYear, islamicMonth, (int) floorToLong(jdn - jdNew + 0.5)};
            else {
                return new int[]{islamicYear - 1, islamicMonth, (int) floorToLong(jdn - jdNew + 0.5)};
            }


        }
    }

    /**
     * Julian-calendar inverse of `gregorianDayNumber`, built on 4-year blocks of 1461 days. Worked
     * example: 2299160 returns {1582, 10, 4}.
     */
    public static int[] jdnToJulian(long j) {

        long quadYears = (j + 1401) / 1461;
        long dayInCycle = 1402 + j - quadYears * 1461;
        long yearInCycle = (dayInCycle - 1) / 365 - dayInCycle / 1461;
        long dayOfYear = dayInCycle - 365 * yearInCycle + 30;
        long monthIndex = (80 * dayOfYear) / 2447;
        int dayOfMonth = (int) (dayOfYear - ((2447 * monthIndex) / 80));
        long monthCarry = monthIndex / 11;
        return new int[]{(int) (quadYears * 4 + yearInCycle + monthCarry - 4716), (int) (monthIndex + 2 - 12 * monthCarry), dayOfMonth};
    }

    /**
     * Finds the cycle and the year in the cycle from days since `persianToJdn(475, 1, 1)`, then
     * derives the month from the day of year. The day comes from the distance to that month's
     * start.
     */
    public static int[] jdnToPersian(long j) {
        // These two day numbers sit just outside the shifted range in persianToJdn, so they are
        // answered directly instead of through the cycle arithmetic.
        if (j == 2460755)
            return new int[]{1403, 12, 30};
        else if (j == 2461120)
            return new int[]{1404, 12, 29};
        long sum = j - persianToJdn(475, 1, 1);
        long cycle = sum / 1029983;
        long dayInCycle = sum % 1029983;
        // The last day of a 2820-year cycle, offset 1029982, is mapped straight to year 2820,
        // because the general formula does not give that year for it.
        long yearInCycle = dayInCycle == 1029982 ? 2820 : (floorToLong((((dayInCycle / 366) * 2134) + ((dayInCycle % 366) * 2816) + 2815) / 1028522.0) + (dayInCycle / 366)) + 1;
        int year = (int) (yearInCycle + (2820 * cycle) + 474);
        // A non-positive year moves down by one, skipping year zero as `persianToJdn` does.
        year = year > 0 ? year : (year - 1);
        long dayOfYear = j - persianToJdn(year, 1, 1);
        double temp;
        int month;
        // dayOfYear is the zero-based day of the year. The first 186 days form six 31-day months
        // and the rest 30-day months. Worked: dayOfYear = 186 gives ceil(181 / 30) = 7, so day 187
        // is month 7, day 1.
        if (dayOfYear + 1 <= 186) {
            temp = (double) dayOfYear + 1.0;
            temp = temp / 31.0;
            month = (int) Math.ceil(temp);
        } else {
            temp = (double) dayOfYear + -5.0;
            temp = temp / 30.0;
            month = (int) Math.ceil(temp);

        }

        // Measuring the day from the month's own start keeps the one-day shifts in `persianToJdn`
        // consistent with the month chosen above.
        long monthStart = persianToJdn(year, month, 1);
        int day = (int) (j - monthStart) + 1;
        return new int[]{year, month, day};
    }

    /**
     * Julian-calendar day number, used by `gregorianToJdn` for dates before the cutover. Division
     * truncates toward zero, so (m - 9) / 7 is -1 only for January and February.
     */
    public static long gregorianDayNumber(long y, long m, long d) {
        return ((((1729777 + (367 * y)) - (7 * (y + 5001 + ((m - 9) / 7))) / 4) + ((275 * m) / 9)) + d);
    }

    /**
     * Subtracts a Persian date from today's Persian date, returning {years, months, days, logic}
     * as `getAgeText` expects.
     */
    static int[] getPersianDifferenceFromToday(int y, int m, int d) {
        Calendar calendar = Calendar.getInstance();
        int n = calendar.get(Calendar.MONTH) + 1;

        int[] persian = jdnToPersian(gregorianToJdn(calendar.get(Calendar.YEAR), (n), calendar.get(Calendar.DAY_OF_MONTH)));
        int logic = 0;
        // Worked example: today 1403/2/10 and a given date of 1400/5/20 give d = -10. Borrowing 31
        // days for month 1 makes d = 21 and the given month 6, then m = 2 - 6 = -4, which becomes
        // 8 with the year raised to 1401, so the result is {2, 8, 21, 0}.
        d = persian[2] - d;

        // The borrowed length is that of the month before today's: 31 for months 1 to 6, 29 for
        // month 12 when isPersianLeapYear is false for its year, and 30 otherwise.
        if (d < 0) {
            m += 1;
            int prev = persian[1] == 1 ? 12 : persian[1] - 1;
            if (prev <= 6)
                d = 31 + d;
            else if (prev == 12 && !isPersianLeapYear(persian[0] - 1))
                d = 29 + d;
            else
                d = 30 + d;

        }

        // A negative month borrows 12 months, raising the subtracted year by one.
        m = persian[1] - m;
        if (m < 0) {
            m = 12 + m;
            y += 1;
        }


        int yearDiff = persian[0] - y;
        // A negative year difference means the given date is later. This branch recomputes the day
        // and month from the leap status of the given year and sets logic to 1.
        if (yearDiff < 0) {
            m += 1;
            int rest;
            if (isPersianLeapYear(y)) {
                rest = 29 - d;
                if (rest < 0)
                    rest = 58 - d;
            } else {
                rest = 30 - d;
                if (rest < 0)
                    rest = 60 - d;
            }

            d = rest + 1;

            m = 12 - m;


            if (d < 0) {
                rest += 13;
                d = rest;
            }

            yearDiff += 1;
            logic = 1;
        }
        return new int[]{Math.abs(yearDiff), m, d, logic};
    }

    /**
     * Years 1244 to 1472 use 33-year residue lists, which differ only in residue 21 versus 22
     * across 1342/1343. Worked: 1403 % 33 = 17, a leap year. Other years use isPersianLeapYearSimple.
     */
    static boolean isPersianLeapYear(int year) {
        if (year >= 1244 && year <= 1472) {
            final int py = year % 33;
            boolean isLeap = false;
            if (year >= 1244 && year <= 1342) {
                isLeap = py == 1 || py == 5 || py == 9 || py == 13 || py == 17 || py == 21 || py == 26 || py == 30;
            } else if (year >= 1343 && year <= 1472) {
                isLeap = py == 1 || py == 5 || py == 9 || py == 13 || py == 17 || py == 22 || py == 26 || py == 30;
            }
            return isLeap;
        } else
            return isPersianLeapYearSimple(year);
    }

}
