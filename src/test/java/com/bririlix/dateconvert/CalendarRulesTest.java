/*
 * Checks calendar rules through the three converter screens and CalendarConverter: day counts per
 * month and leap year, event labels that appear from threshold years, Islamic dates in ranges with
 * built-in offsets or a manual offset, conversion back on range edges, and age texts. select and
 * text from ScreensTest set the wheels and read TextViews. updateDayPicker, updateConversion and
 * updateDisplay are called directly so each screen recomputes at once.
 */
package com.bririlix.dateconvert;

import android.view.View;

import com.itheima.wheelpicker.WheelPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.prefs.PrefsDatabase;

import static com.bririlix.dateconvert.ScreensTest.select;
import static com.bririlix.dateconvert.ScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CalendarRulesTest extends AppTest {

    /**
     * Counts the entries in the day wheel, which is the number of days offered for the month.
     */
    static int days(android.app.Activity activity) {
        return ((WheelPicker) activity.findViewById(R.id.wheelpicker_day)).getData().size();
    }

    @Test
    public void dayListsFollowMonthAndLeapYear() {
        FromPersian persian = Robolectric.buildActivity(FromPersian.class).setup().get();
        // Each case is year, month and expected days. Year 1403's twelfth month has 30 days and
        // 1404's has 29; month 7 has 30 and month 6 has 31.
        int[][] persianCases = {{1403, 12, 30}, {1404, 12, 29}, {1404, 7, 30}, {1404, 6, 31}};
        for (int[] c : persianCases) {
            select(persian, c[0], c[1], 1);
            persian.updateDayPicker(c[1]);
            assertEquals(c[2], days(persian));
        }
        FromGregorian gregorian = Robolectric.buildActivity(FromGregorian.class).setup().get();
        // A leap February has 29 days, a common one 28, and April 30.
        int[][] gregorianCases = {{2024, 2, 29}, {2023, 2, 28}, {2023, 4, 30}};
        for (int[] c : gregorianCases) {
            select(gregorian, c[0], c[1], 1);
            gregorian.updateDayPicker(0);
            assertEquals(c[2], days(gregorian));
        }
        FromIslamic islamic = Robolectric.buildActivity(FromIslamic.class).setup().get();
        // Each case is month and expected days: months 1 and 12 give 30, month 2 gives 29.
        int[][] islamicCases = {{1, 30}, {2, 29}, {12, 30}};
        for (int[] c : islamicCases) {
            islamic.updateDayWheel(c[0]);
            assertEquals(c[1], days(islamic));
        }
    }

    @Test
    public void eventsShowFromTheirThresholdYears() {
        PrefsDatabase settings = PrefsDatabase.getInstance(RuntimeEnvironment.getApplication());
        settings.putInt("EventPersian", 1);
        settings.putInt("EventMilady", 1);
        // Language-button flag 0 and both event lists are switched on before the screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().putInt("DONT_SHOW_LANGUAGE_BTN", 0).commit();
        FromPersian activity = Robolectric.buildActivity(FromPersian.class).setup().get();
        // No event row in 1354 but a label in 1355 on the first day of month 1, so the threshold
        // for that event lies between those years.
        select(activity, 1354, 1, 1);
        activity.updateConversion();
        assertEquals(View.GONE, activity.findViewById(R.id.TableRow_event).getVisibility());
        select(activity, 1355, 1, 1);
        activity.updateConversion();
        assertEquals("آغاز نوروز", text(activity, R.id.tv_event));
        // The Gregorian first day of the year is mapped to a Persian date through its JDN. Its
        // label shows for the later year and is hidden for 1949, which lies before that event's
        // threshold.
        int[] newYear = CalendarConverter.jdnToPersian(CalendarConverter.gregorianToJdn(2025, 1, 1));
        select(activity, newYear[0], newYear[1], newYear[2]);
        activity.updateConversion();
        assertEquals("آغاز سال میلادی", text(activity, R.id.tv_event));
        newYear = CalendarConverter.jdnToPersian(CalendarConverter.gregorianToJdn(1949, 1, 1));
        select(activity, newYear[0], newYear[1], newYear[2]);
        activity.updateConversion();
        assertEquals(View.GONE, activity.findViewById(R.id.TableRow_event).getVisibility());
    }

    @Test
    public void islamicCorrectionAndManualOffset() {
        FromGregorian activity = Robolectric.buildActivity(FromGregorian.class).setup().get();
        // A range whose day-30 row is its first day: the day before and after stay in their months.
        int[][] rowCases = {{5, 5, 29}, {5, 6, 30}, {5, 7, 1}};
        for (int[] c : rowCases) {
            select(activity, 2019, c[0], c[1]);
            activity.updateDisplay();
            assertEquals("1440/" + (c[2] == 1 ? 9 : 8) + "/" + c[2], text(activity, R.id.islamic_numerical));
        }
        // 2025-03-01 lies in a built-in range with offset -1 and day 30.
        select(activity, 2025, 3, 1);
        activity.updateDisplay();
        assertEquals("1446/8/30", text(activity, R.id.islamic_numerical));
        select(activity, 2025, 3, 2);
        activity.updateDisplay();
        assertEquals("1446/9/1", text(activity, R.id.islamic_numerical));
        PrefsDatabase settings = PrefsDatabase.getInstance(activity);
        // With AutoIslamicDayOffset off and IslamicDayOffset 1, the same day shown as 9/1 becomes
        // 9/3, two days later.
        settings.putInt("AutoIslamicDayOffset", 0);
        settings.putInt("IslamicDayOffset", 1);
        activity.updateDisplay();
        assertEquals("1446/9/3", text(activity, R.id.islamic_numerical));
    }

    @Test
    public void islamicDatesConvertBackOnRangeEdges() {
        FromIslamic activity = Robolectric.buildActivity(FromIslamic.class).setup().get();
        ScreensTest.idle(1000);
        // 1445/5/30 is the day-30 row on the first day of a range, 1445/6/1 the day after it.
        ScreensTest.show(activity, 1445, 5, 30);
        // The expected texts start with a space because the view's text is formatted that way.
        assertEquals(" 2023/12/14", text(activity, R.id.gregorian_numerical));
        ScreensTest.show(activity, 1445, 6, 1);
        assertEquals(" 2023/12/15", text(activity, R.id.gregorian_numerical));
        // The last day of a range with offset +1, and the first day after it.
        ScreensTest.show(activity, 1446, 12, 29);
        assertEquals(" 2025/6/25", text(activity, R.id.gregorian_numerical));
        ScreensTest.show(activity, 1446, 12, 30);
        assertEquals(" 2025/6/26", text(activity, R.id.gregorian_numerical));
    }

    @Test
    public void ageTextsAndTotals() {
        // getAgeText takes years, months, days and a fourth value. A count of 1 gives the singular
        // and zero parts are left out. A fourth value of 1 gives only "Age: ".
        assertEquals("Age: 1 year 1 Month 1 day ", CalendarConverter.getAgeText(new int[]{1, 1, 1, 0}));
        assertEquals("Age: 2 years 3 Months ", CalendarConverter.getAgeText(new int[]{2, 3, 0, 0}));
        assertEquals("Age: ", CalendarConverter.getAgeText(new int[]{2, 3, 0, 1}));
        FromPersian activity = Robolectric.buildActivity(FromPersian.class).setup().get();
        select(activity, 1290, 1, 1);
        activity.updateConversion();
        String totals = text(activity, R.id.tv_age_more);
        // The total is the number after the last ": ". From year 1290 it must exceed 100 × 365 ×
        // 86 400 = 3 153 600 000 seconds, too large for an int, hence the 100L.
        long seconds = Long.parseLong(totals.substring(totals.lastIndexOf(": ") + 2).trim());
        assertTrue(seconds > 100L * 365 * 86400);
    }
}
