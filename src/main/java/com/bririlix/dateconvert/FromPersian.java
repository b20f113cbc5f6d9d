/*
 * Lets the user pick a Solar Hijri date with day and month wheels, plus either a year wheel or a
 * typed year, and shows the matching Gregorian and Islamic dates, ages, zodiac sign and events.
 * Every picker change and the Today label lead to updateConversion, which derives both other
 * calendars from one Julian day number; whenever year or month changes, updateDayPicker runs first
 * to set how many days the day wheel offers. onCreate fills the year and month wheels before
 * resetToToday selects today, and attaches the listeners only after that. Options come from two
 * stores: the PrefsDatabase settings and the "UserInfo" shared preferences, which also remember
 * which result boxes are collapsed. The toolbar spinner, back presses and a copy/send popup handle
 * navigation and sharing, with interstitial ads shown before leaving when their timing rules
 * allow.
 */
package com.bririlix.dateconvert;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.itheima.wheelpicker.WheelPicker;

import app.prefs.LocaleHelper;
import app.prefs.Logger;
import app.prefs.PrefsDatabase;

import startup.ApplicationInitializer;
import locale.ContextLocaleHelper;
import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import com.bririlix.dateconvert.common.UpdateChecker;

import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class FromPersian extends AppCompatActivity {
    private SharedPreferences preferences;
    /**
     * Static, so every instance of this screen in the process shares it. onCreate clears it to
     * start MainService once, and onStop sets it back, so the next create after a stop starts the
     * service again.
     */
    private static boolean firstRun = true;
    private SharedPreferences.Editor preferencesEditor;
    private QuickAction popupMenu;
    /**
     * Text of the last tapped date view. onClickItem sets it just before the popup opens, and both
     * popup actions read it.
     */
    private String shareText = "";
    private PrefsDatabase settings;
    /**
     * Screen that finishApp opens; while it is null, finishApp closes this screen instead. Only
     * the toolbar spinner sets it.
     */
    Class nextClass;
    private Ads ads;
    private InterstitialAds interstitialAds;
    private FirebaseAnalytics analytics;
    private Runnable pendingRunnable;
    /**
     * Bound to the main looper and used only for pendingRunnable, so onDestroy can remove that
     * exact callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Typeface typeface;
    /**
     * True for the two seconds after a first back press; a second press inside that window exits.
     */
    private boolean backPressedOnce = false;
    /**
     * Inclusive bounds of the year wheel: 1290..1490 gives 201 entries, and wheel position p
     * stands for year p + 1290.
     */
    private int minYear = 1290, maxYear = 1490;
    private WheelPicker wheelpicker_day, wheelpicker_month, wheelpicker_year;
    private EditText input_year;
    /**
     * Wall-clock milliseconds: appStartTime is taken in onCreate, and selectTime when the spinner
     * picks another calendar. Their gap in seconds decides whether an ad comes first.
     */
    long appStartTime = 0, selectTime = 0;
    /**
     * Passed to AppUtils.disableActivityTouch inside finishApp.
     */
    private Activity activity = this;
    private LinearLayout eventRow;
    private TextView persian_age, persian_string, persian_numerical, gregorian_numerical,
            gregorian_string, gregorian_age, islamic_age, islamic_numerical, islamic_string,
            tv_event, tv_zodiac, miladi_arrow_txt, arabic_arrow_txt, persian_arrow_txt, tv_age_more;
    private FrameLayout toast_age_more;
    private Toolbar toolbar;
    /**
     * Filled by resetToToday in day, month, year order, the reverse of the converter's year,
     * month, day arrays.
     */
    private int[] selectedDate = {0, 0, 0};
    private boolean policyShown = false;
    /**
     * 1 means the year is typed into input_year; any other value means the year wheel is used.
     * Read from the "UserInfo" key "YearMode" in onCreate.
     */
    private int yearMode;
    private AppUtils appHelper;
    private ClipboardManager clipboardManager;
    /**
     * Whether the age panel is shown or sliding in; the age button toggles on this flag.
     */
    private boolean ageToastVisible = false;

    /**
     * Read from settings in onCreate; a value of 0 skips that calendar's event lookup in
     * updateConversion.
     */
    private int showPersianEvents, showMiladyEvents, showIslamicEvents;

    /**
     * Returns the name for 0-based month m, so month 1 reads index 0. An "AfghanMon" setting of 2
     * switches to the zodiac name tables, and any other value uses the Solar Hijri names; the
     * language then picks the Farsi or English table.
     */
    private String getMonthName(int m) {
        int afgan_mon = settings.getInt("AfghanMon", 0);
        if (afgan_mon == 2) {
            return LocaleHelper.isFarsi() ? HolidayTable.ZODIAC_NAMES_FA[m] : HolidayTable.ZODIAC_NAMES_EN[m];
        } else {
            return LocaleHelper.isFarsi() ? HolidayTable.SOLAR_HIJRI_MONTH_NAMES_FA[m] : HolidayTable.SOLAR_HIJRI_MONTH_NAMES_EN[m];
        }
    }

    /**
     * Chooses the whole table by the same rule as getMonthName, so the wheel labels and the
     * displayed names always come from the same table.
     */
    private String[] getMonthNames() {
        int afgan_mon = settings.getInt("AfghanMon", 0);
        if (afgan_mon == 2) {
            return LocaleHelper.isFarsi() ? HolidayTable.ZODIAC_NAMES_FA : HolidayTable.ZODIAC_NAMES_EN;
        } else {
            return LocaleHelper.isFarsi() ? HolidayTable.SOLAR_HIJRI_MONTH_NAMES_FA : HolidayTable.SOLAR_HIJRI_MONTH_NAMES_EN;
        }
    }

    /**
     * Converts today's Gregorian date to Persian through a Julian day number; today holds year,
     * month, day.
     */
    private void resetToToday() {
        // Calendar months are 0-based, hence the + 1 before the Gregorian-to-JDN call.
        Calendar cal = Calendar.getInstance();
        int[] today = CalendarConverter.jdnToPersian(CalendarConverter.gregorianToJdn(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)));
        // The year is set first because updateDayPicker reads it through getYearValue to decide
        // the length of month 12.
        if (yearMode == 1) {
            input_year.setText(Integer.toString(today[0]));
        } else {
            // The position is the offset from minYear: for 1403 it is 1403 - 1290 = 113.
            wheelpicker_year.setSelectedItemPosition(today[0] - minYear);
        }
        wheelpicker_month.setSelectedItemPosition(today[1] - 1);
        // The day list is rebuilt for this month before the day is picked. For day 30 of month 12
        // in a leap year, the list must already hold 30 entries or position 29 would not exist.
        updateDayPicker(today[1]);
        wheelpicker_day.setSelectedItemPosition(today[2] - 1);
        selectedDate[0] = today[2];
        selectedDate[1] = today[1];
        selectedDate[2] = today[0];
        // Refreshes every output from the positions just set.
        updateConversion();
    }

    /**
     * Central refresh. It reads day, month and year from the pickers and converts them through one
     * Julian day number to Gregorian and Islamic dates. It then writes every date, age, zodiac and
     * event view. Callers change the day list through updateDayPicker before calling this.
     */
    void updateConversion() {
        Logger.logVerbose("AAA", "Convert");
        // Wheel positions are 0-based, so position 0 is day 1 and month 1.
        int day = wheelpicker_day.getCurrentItemPosition() + 1;
        int month = wheelpicker_month.getCurrentItemPosition() + 1;
        int year = getYearValue();
        long jdn = CalendarConverter.persianToJdn(getYearValue(), month, day);
        int[] gregorian_date = CalendarConverter.jdnToGregorian(jdn);
        // Numeric Gregorian text is year/month/day with a leading space, e.g. " 2024/3/20". The
        // same string, prefixed with ": ", is the one-line summary shown while the Gregorian box
        // is collapsed.
        String miladi_num = " " + Integer.toString(gregorian_date[0]) + "/" + Integer.toString(gregorian_date[1]) + "/" + Integer.toString(gregorian_date[2]);
        // Day, month name, then year. Converter months are 1-based, so month 3 reads index 2 of
        // the name table.
        String miladi_str = "" + Integer.toString(gregorian_date[2]) + " " + (LocaleHelper.isFarsi() ? HolidayTable.GREGORIAN_MONTH_NAMES_FA[gregorian_date[1] - 1] : HolidayTable.GREGORIAN_MONTH_NAMES_EN[gregorian_date[1] - 1]) + " " + Integer.toString(gregorian_date[0]) + "";
        gregorian_string.setText(miladi_str);
        gregorian_numerical.setText(miladi_num);
        miladi_arrow_txt.setText(": " + miladi_num);
        // This is a 1-based weekday index: it picks weekdays[weekday - 1] and is passed to
        // isHoliday.
        int weekday = CalendarConverter.getWeekDay(gregorian_date[0], gregorian_date[1], gregorian_date[2]);
        // [0]: day offset for the Islamic date, [1]: day that overrides the computed one when not 0
        int[] correction = CalendarConverter.getDayCorrection(jdn);
        // The offset is added to the JDN before conversion, so an offset of -1 converts the
        // previous day's number.
        int[] islamic_date = CalendarConverter.jdnToIslamic(jdn + correction[0]);
        Logger.logVerbose("AAA", "jdn=" + jdn + "   correction=" + (correction[1] != 0 ? correction[1] : islamic_date[2]));
        // Every displayed Islamic day uses correction[1] when it is nonzero, and so do the Islamic
        // age and event key below.
        String arabic_num = islamic_date[0] + "/" + islamic_date[1] + "/" + (correction[1] != 0 ? correction[1] : islamic_date[2]);
        String arabic_str = "" + (correction[1] != 0 ? correction[1] : islamic_date[2]) + " " + (LocaleHelper.isFarsi() ? HolidayTable.ISLAMIC_MONTH_NAMES_FA[islamic_date[1] - 1] : HolidayTable.ISLAMIC_MONTH_NAMES_EN[islamic_date[1] - 1]) + " " + islamic_date[0];
        islamic_string.setText(arabic_str);
        islamic_numerical.setText(arabic_num);
        arabic_arrow_txt.setText(": " + arabic_num);
        // Appended straight after the numeric Persian date; the English text reads, for example,
        // "1403/12/30- leap year".
        String leapMark = "";
        if (CalendarConverter.isPersianLeapYear(year)) {
            leapMark = LocaleHelper.selectByLanguage(" - سال کبیسه", "- leap year");
        }
        String persian_num = Integer.toString(year) + "/" + Integer.toString(month) + "/" + Integer.toString(day) + leapMark;
        // Weekday name, comma, day, month name and year; weekday 1 reads index 0 of the weekday
        // table.
        String persian_str = "" + (LocaleHelper.isFarsi() ? HolidayTable.WEEKDAY_NAMES_FA[weekday - 1] : HolidayTable.WEEKDAY_NAMES_EN[weekday - 1]) + "، " + Integer.toString(day) + " " + getMonthName(month - 1) + " " + Integer.toString(year) + "";
        // A "Holiday" setting other than 1 turns off both red colorings below and leaves both
        // lines gray.
        int holiday = settings.getInt("Holiday", 1);
        // The full date line turns red when isHoliday accepts the day and weekday. The event line
        // turns red only for isPersianHoliday, so the two colors can differ for the same date.
        if (holiday == 1 && CalendarConverter.isHoliday(jdn, weekday)) {
            persian_string.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            persian_string.setTextColor(ContextCompat.getColor(this, R.color.gray));
        }
        if (holiday == 1 && CalendarConverter.isPersianHoliday(jdn)) {
            tv_event.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            tv_event.setTextColor(ContextCompat.getColor(this, R.color.gray));
        }
        persian_string.setText(persian_str);
        persian_numerical.setText(persian_num);
        persian_arrow_txt.setText(": " + persian_num);
        // Each calendar's age comes from its own difference call; the Gregorian one starts from
        // the converted Gregorian date.
        int[] age_g = CalendarConverter.getAgeDifference(gregorian_date[0], gregorian_date[1], gregorian_date[2]);
        String ageStr_g = CalendarConverter.getAgeText(age_g);
        gregorian_age.setText(ageStr_g);
        int[] age_s = CalendarConverter.getPersianDifferenceFromToday(year, month, day);
        String ageStr_s = CalendarConverter.getAgeText(age_s);
        persian_age.setText(ageStr_s);
        if (age_s[3] == 0) {//No error
            // Totals are approximate, counting 365 days per year and 30 per month. For an age of
            // 30 years, 2 months and 10 days: months 362, days 10950 + 60 + 10 = 11020, weeks
            // 1574, hours 264480, minutes 15868800, seconds 952128000.
            int monthCount = age_s[0] * 12 + age_s[1];
            int dayCount = age_s[0] * 365 + age_s[1] * 30 + age_s[2];
            int weekCount = dayCount / 7;
            int hourCount = 24 * (dayCount);
            int minCount = 1440 * (dayCount);
            // The L suffix makes the product long. An int would pass its maximum after 24855 days,
            // about 68 years of this count.
            long secCount = 86400L * (dayCount);
            tv_age_more.setText(ageStr_s +
                    LocaleHelper.selectByLanguage("\nکل ماه های سپری شده :", "\nTotal months spent: ") + monthCount +
                    LocaleHelper.selectByLanguage("\nکل هفته های سپری شده :", "\nTotal weeks spent: ") + weekCount +
                    LocaleHelper.selectByLanguage("\nکل روز های سپری شده :", "\nTotal days spent: ") + dayCount +
                    LocaleHelper.selectByLanguage("\nکل ساعات سپری شده :", "\nTotal hours spent: ") + hourCount +
                    LocaleHelper.selectByLanguage("\nکل دقایق سپری شده :", "\nTotal Minutes spent: ") + minCount +
                    LocaleHelper.selectByLanguage("\nکل ثانیه های سپری شده :", "\nTotal Seconds spent: ") + secCount);
        } else {
            // When age_s[3] flags an error, the age text is shown with every total set to zero.
            tv_age_more.setText(ageStr_s +
                    LocaleHelper.selectByLanguage("\nکل ماه های سپری شده :0\nکل هفته های سپری شده :0\nکل روز های سپری شده :0\nکل ساعات سپری شده :0\nکل دقایق سپری شده :0\nکل ثانیه های سپری شده :0", "\nTotal months spent: 0 \nTotal weeks spent: 0 \nTotal days spent: 0 \nTotal hours spent: 0 \nTotal minutes spent: 0 \nTotal seconds elapsed: 0"));
        }
        int[] age_ma = CalendarConverter.getIslamicDifferenceFromToday(islamic_date[0], islamic_date[1], correction[1] != 0 ? correction[1] : islamic_date[2]);
        String ageStr_ma = CalendarConverter.getAgeText(age_ma);
        islamic_age.setText(ageStr_ma);
        // One index into three parallel tables: the Farsi text, the English text and the image.
        int zodiacNum = CalendarConverter.getZodiacIndex(month, day);
        tv_zodiac.setText(LocaleHelper.selectByLanguage("برج فلکی: " + HolidayTable.ZODIAC_DESCRIPTIONS_FA[zodiacNum], "Zodiac: " + HolidayTable.ZODIAC_DESCRIPTIONS_EN[zodiacNum]));
        zodiac_image.setImageResource(HolidayTable.ZODIAC_IMAGES[zodiacNum]);

        // Event keys are "month-day" without zero padding; month 1 day 1 is "1-1".
        String persianevent = null;
        if (showPersianEvents != 0) {
            persianevent = CalendarConverter.getPersianEvent(month + "-" + day);
        }
        String miladievent = null;
        if (showMiladyEvents != 0) {
            miladievent = CalendarConverter.getGregorianEvent(gregorian_date[1] + "-" + gregorian_date[2]);
        }
        String arabicevent = null;
        if (showIslamicEvents != 0) {
            arabicevent = CalendarConverter.getIslamicEvent(islamic_date[1] + "-" + (correction[1] != 0 ? correction[1] : islamic_date[2]));
        }

        String fullEventStr = null;
        // Each calendar's event is kept only from a cutoff year: Persian 1355, Gregorian 1950,
        // Islamic 260. Kept events are joined by newlines in Persian, Gregorian, Islamic order,
        // and fullEventStr stays null when none is kept.
        if (persianevent != null && year >= 1355) {
            fullEventStr = persianevent;
        }
        if (miladievent != null && gregorian_date[0] >= 1950) {
            fullEventStr = fullEventStr != null ? fullEventStr + "\n" + miladievent: miladievent;
        }
        if (arabicevent != null && islamic_date[0] >= 260) {
            fullEventStr = fullEventStr != null ? fullEventStr + "\n" + arabicevent: arabicevent;
        }

        // Read from the "UserInfo" preferences, not from settings. A value of 1 hides the event
        // row even when events exist.
        int DONT_SHOW_LANGUAGE_BTN = preferences.getInt("DONT_SHOW_LANGUAGE_BTN", 0);
        if (fullEventStr == null || DONT_SHOW_LANGUAGE_BTN == 1) {
            eventRow.setVisibility(View.GONE);
            // Cleared so the hidden row keeps no text from an earlier date.
            tv_event.setText("");
        } else {
            tv_event.setText(fullEventStr);
            eventRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the selected Solar Hijri year. In typed mode the text is parsed as a double and
     * truncated, so "1403.9" gives 1403; text that does not parse throws NumberFormatException,
     * which is not caught here. In wheel mode the position is offset by minYear.
     */
    int getYearValue() {
        int year;
        if (yearMode == 1) {
            String yearText = input_year.getText().toString();
            if (yearText.length() == 0) {
                // Once the TextWatcher from onCreate is attached, this setText fires it, which
                // runs updateDayPicker and updateConversion again with year 0.
                input_year.setText("0");
                // Selected, so the digits typed next replace the 0.
                input_year.selectAll();
                yearText = "0";
            }
            year = (int) Double.parseDouble(yearText);
        } else {
            Logger.logVerbose("AAA", "yearrr: " + wheelpicker_year.getCurrentItemPosition());
            // Position 0 gives 1290, and position 200 gives 1490.
            year = wheelpicker_year.getCurrentItemPosition() + minYear;
        }
        return year;
    }

    /**
     * Last toast shown. showToast cancels it, so quick successive messages replace each other
     * instead of queuing.
     */
    private Toast toast;
    private ImageView zodiac_image;

    /**
     * Slides the age panel out. The panel turns GONE only when the animation ends, so it stays on
     * screen during the slide. The flag is cleared at once, so tapping the age button mid-slide
     * starts showing it again.
     */
    void hideAgeToast() {
        Animation aniBottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.trans_bottom_out);
        // Cancels any slide still running, so the new one starts from the panel's resting state.
        toast_age_more.clearAnimation();
        toast_age_more.startAnimation(aniBottomDown);
        ageToastVisible = false;
        aniBottomDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toast_age_more.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Slides the age panel in and makes it visible as the animation starts. Unlike hideAgeToast,
     * it leaves ageToastVisible for the caller to set.
     */
    void showAgeToast() {
        Animation aniBottomUp;
        toast_age_more.clearAnimation();
        aniBottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.trans_bottom_in);
        toast_age_more.startAnimation(aniBottomUp);
        aniBottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                toast_age_more.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Builds the copy/send popup once, and onClickItem shows it. The click listener switches on
     * item ids 1 and 2, and both actions use shareText.
     */
    void setupCopyMenu() {
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        ActionItem copy_item = new ActionItem(1, LocaleHelper.selectByLanguage("کپی", "Copy"), getResources().getDrawable(R.drawable.icon_copy));
        ActionItem send_item = new ActionItem(2, LocaleHelper.selectByLanguage("ارسال", "Send"), getResources().getDrawable(R.drawable.icon_message));

        popupMenu = new QuickAction(getApplicationContext(), QuickAction.VERTICAL);
        popupMenu.setTypeface(typeface);
        popupMenu.setTextSize(16);
        popupMenu.addActionItem(copy_item);
        popupMenu.addActionItem(send_item);
        popupMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                if (actionId == 1) {
                    // The text is written twice: first through the older setText, then as a
                    // primary clip labelled "Copied Text".
                    clipboardManager.setText(shareText);
                    ClipData clip = ClipData.newPlainText("Copied Text", shareText);
                    clipboardManager.setPrimaryClip(clip);
                    showToast(LocaleHelper.selectByLanguage("کپی شد", "done"));
                } else if (actionId == 2) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    // The chooser lets the user pick the receiving app each time.
                    Intent shareIntent = Intent.createChooser(sendIntent, LocaleHelper.selectByLanguage("ارسال از طریق", "Send by:"));
                    startActivity(shareIntent);
                }
            }
        });

        popupMenu.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

    }

    /**
     * Runs the startup initializer and the ad SDK setup; onCreate calls this before
     * setContentView.
     */
    public void initTapsell() {
        ApplicationInitializer.initialize(getApplicationContext());
        TapsellConfiguration tapsellConfiguration = new TapsellConfiguration(App.getInstance());
        tapsellConfiguration.setDebugMode(false);
        Tapsell.initialize(App.getInstance(), "TAPSELL_APP_KEY");
    }

    /**
     * Opens the ads consent form; onCreate calls it only when the policy dialog is not shown.
     */
    public void showAds() {
        ads.requestConsentForm();
    }

    /**
     * Leaves this screen. With nextClass set, it opens that screen with FLAG_ACTIVITY_CLEAR_TOP
     * and then finishes this one. Without it, the app-wide isFirstLaunch flag is set; withToast
     * then shows a closing toast, blocks touches and finishes 800 ms later.
     */
    protected void finishApp(boolean withToast) {
        Logger.logVerbose("AAA","myFinish");
        if (nextClass != null) {
            Logger.logVerbose("AAA","ads_back_toClass="+nextClass.toString());
            Intent newActivity = new Intent();
            newActivity.setClass(getApplicationContext(), nextClass);
            newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newActivity);
        } else {
            App.getInstance().isFirstLaunch = true;
            if (withToast) {
                showToast(LocaleHelper.selectByLanguage("در حال خروج...", "Closing app ..."));
                AppUtils.disableActivityTouch(activity);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 800);
                // Returns so the finish below does not run before the 800 ms delay ends.
                return;
            }
        }
        finish();
    }

    void showToast(String str) {
        if (toast != null) toast.cancel();
        toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
        // On API 29 and lower, the default toast view is a LinearLayout whose first child is the
        // text, so the app typeface can be applied. From API 30, text toasts expose no view, hence
        // the version check.
        if (Build.VERSION.SDK_INT <= 29) {
            ((TextView)((LinearLayout) toast.getView()).getChildAt(0)).setTypeface(typeface);
        }
        toast.show();
    }

    /**
     * Rebuilds the day wheel for 1-based Solar Hijri month m. Months 1-6 have 31 days, 7-11 have
     * 30, and month 12 has 30 in a leap year and 29 otherwise. The current day position is kept
     * and clamped to the new last day: day 31 (position 30) moving to month 7 becomes day 30
     * (position 29).
     */
    void updateDayPicker(int m) {
        int cmd = 0;
        if (wheelpicker_day != null) {
            cmd = wheelpicker_day.getCurrentItemPosition();
        }
        List<String> data = new ArrayList<>();
        int itemCount;
        if (m <= 6) {
            itemCount = 31;
        } else if (m <= 11 || CalendarConverter.isPersianLeapYear(getYearValue())) {
            itemCount = 30;
        } else {
            itemCount = 29;
        }
        for (int i = 1; i <= itemCount; ++i) {
            data.add("" + i);
        }
        data = new ArrayList<>(data);
        wheelpicker_day.setData(data);
        if (cmd >= data.size()) {
            cmd = data.size() - 1;
        }
        wheelpicker_day.setSelectedItemPosition(cmd);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Builds the screen on the context returned by ContextLocaleHelper.wrap. This must happen
        // here, before onCreate inflates any view.
        super.attachBaseContext(ContextLocaleHelper.wrap(newBase));
    }

    /**
     * Two-press exit. The first press shows a hint and arms backPressedOnce for 2000 ms. A second
     * press in that time either shows an exit ad of type 1 or finishes. The listener in onCreate
     * finishes the app when that ad closes or fails.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            // An exit ad needs the display interval to allow it and the exit-ad version limit not
            // to be reached. The Google-specific limit then narrows which ad types may show.
            if (interstitialAds.isTimeValidToDisplay() && !ads.isNoExitAdsVersionReached()) {
                if (!ads.isNoGoogleExitAdsVersionReached()) {
                    //all ads should work in exit mode
                    if (interstitialAds.isAdAvailable()) {
                        interstitialAds.showWaitDialog("",1);
                        backAdShown = true;
                        return;
                    }
                }else if(interstitialAds.isAdAvailable() && interstitialAds.getCurrentAdType() != HolidayTable.AdType.AD_GoogleAdMob) {
                    //only non-google ads should work in the exit mode
                    interstitialAds.showWaitDialog("",1);
                    backAdShown = true;
                    return;
                }
            }

            // Reached when no exit ad can be shown.
            finishApp(false);
            return;
        }
        backPressedOnce = true;
        showToast(LocaleHelper.selectByLanguage("برای خروج دوباره کلید بازگشت را بزنید", "\u0650Press once again to exit!"));
        // Disarms the double press after two seconds.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Click handler for the date text views. It plays a short press pulse, takes the tapped view's
     * text as shareText and opens the copy/send popup anchored to that view. The view must be a
     * TextView or the cast fails.
     */
    public void onClickItem(View view) {
        // Scales to 95% around the center for 200 ms, then repeats once in reverse, so the pulse
        // lasts 400 ms and ends at full size.
        Animation anim = new ScaleAnimation(1f, 0.95f, 1f, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(200);
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setFillAfter(true);
        view.startAnimation(anim);
        shareText = ((TextView) view).getText().toString();
        popupMenu.show(view);
        popupMenu.setAnimStyle(QuickAction.ANIM_REFLECT);
    }

    /**
     * Set when a back press shows an exit ad.
     */
    boolean backAdShown = false;

    /**
     * Builds the screen in an order that matters: ad and startup setup, layout, the service start,
     * preferences, toolbar and ad listener, view lookups, display options, picker data,
     * resetToToday, and only then the picker listeners. The year and month wheels must be filled
     * before resetToToday, which selects positions in them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        analytics = FirebaseAnalytics.getInstance(this);
        ads = new Ads(this, getApplicationContext());
        ads.setAdsTag("Persian");
        initTapsell();
        setContentView(R.layout.from_persian);
        int layoutDir = LocaleHelper.isFarsi() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
        ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).setLayoutDirection(layoutDir);
        appStartTime = System.currentTimeMillis();
        settings = PrefsDatabase.getInstance(getApplicationContext());
        if(firstRun) {
            firstRun = false;
            boolean fetch_setting_in_start_app = false;
            // The fetch flag is stored under an encrypted key, with an encrypted "1" as default.
            // It decrypts to an integer, and 1 forces MainService to fetch settings. A value that
            // does not parse as an integer also forces the fetch.
            try {
                String isEncryptedStr = UpdateChecker.encrypt("FetchSettingInStartApp");
                fetch_setting_in_start_app = (Integer.parseInt(UpdateChecker.decrypt(settings.getString(isEncryptedStr, UpdateChecker.encrypt("1")))) == 1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                fetch_setting_in_start_app = true;
            }

            // API 26 and newer start the service with startForegroundService; older versions use
            // startService.
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(new Intent(getApplicationContext(), MainService.class)
                        .putExtra("force_fetch_setting", fetch_setting_in_start_app));
            }else{
                startService(new Intent(getApplicationContext(), MainService.class)
                        .putExtra("force_fetch_setting", fetch_setting_in_start_app));
            }
        }
        appHelper = new AppUtils(this, getApplicationContext());
        // The second preference store, separate from settings. It holds display options, box
        // collapse states and the time of the last update popup.
        preferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        typeface = AppUtils.loadTypefaceOrDefault(this, "",Typeface.DEFAULT);
        FlurryAgent.logEvent("From Persian", true);

        setupCopyMenu();

        View viewShadow = (View) findViewById(R.id.toolbar_shadow);
        viewShadow.setVisibility(View.GONE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.mipmap.ic_launcher);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.actionbar_custom_view);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // Interstitial ads for this screen. Type 1 is requested on exit and type 4 when switching
        // calendars, and both lead the listener to leave the screen.
        interstitialAds = new InterstitialAds(this, ads, 2);
        interstitialAds.setEventNames("In App Ads Show","in_app_ads_show",
                "In App Ads Show Preload", "in_app_ads_show_preload");
        interstitialAds.setAdListener(new InterstitialAds.AdDisplayListener() {
            @Override
            public void onAdLoaded2(int adType) {
                Logger.logVerbose("AAA", "interstitial_ads onReady : " + interstitialAds.getCurrentAdType());
            }

            @Override
            public void onAdDismissed(int adType) {
                // Types 1 and 4 were shown on the way out, so closing the ad finishes with a
                // closing toast; any other type just loads the next ad.
                switch (adType) {
                    case 1://exit_ads
                    case 4:
                        Logger.logVerbose("AAA", "interstitial_ads_exit onClose : " + interstitialAds.getCurrentAdType());
                        finishApp(true);
                        break;
                    default:
                        Logger.logVerbose("AAA", "interstitial_ads onClose : " + interstitialAds.getCurrentAdType());
                        interstitialAds.loadAd2();
                        break;
                }
            }

            @Override
            public void onAdOpened(int adType) {
                Logger.logVerbose("AAA", "interstitial_ads onOpen : " + interstitialAds.getCurrentAdType());
            }

            @Override
            public void onAdFailed(int adType) {
                // When an exit or switch ad fails, the screen is left without the toast; other
                // types try loading again.
                switch (adType) {
                    case 1://exit_ads
                    case 4:
                        Logger.logVerbose("AAA", "interstitial_ads_exit onFail : " + interstitialAds.getCurrentAdType());
                        finishApp(false);
                        break;
                    default:
                        Logger.logVerbose("AAA", "interstitial_ads onFail : " + interstitialAds.getCurrentAdType());
                        interstitialAds.loadAd2();
                        break;
                }
            }
        });

        Intent intent = getIntent();

        wheelpicker_day = (WheelPicker) findViewById(R.id.wheelpicker_day);
        wheelpicker_day.setTypeface(typeface);
        wheelpicker_month = (WheelPicker) findViewById(R.id.wheelpicker_month);
        wheelpicker_month.setTypeface(typeface);
        wheelpicker_year = (WheelPicker) findViewById(R.id.wheelpicker_year);
        wheelpicker_year.setTypeface(typeface);
        input_year = (EditText) findViewById(R.id.input_year);
        ImageView btn_wheelpicker_left = (ImageView) findViewById(R.id.age_more);
        ImageView btn_toast_age_close = (ImageView) findViewById(R.id.btn_age_toast_close);
        Spinner spinner = (Spinner) actionBar.getCustomView().findViewById(R.id.spinner_actionbar);
        tv_event = (TextView) findViewById(R.id.tv_event);

        zodiac_image = (ImageView) findViewById(R.id.image_zodiac);
        eventRow = (LinearLayout) findViewById(R.id.TableRow_event);
        toast_age_more = (FrameLayout) findViewById(R.id.toast_age_more);
        toast_age_more.setVisibility(View.GONE);

        // Both languages list the entries in the same order: 0 is this Persian screen, 1 is
        // Gregorian and 2 is Hijri.
        final String[] persianItems = {"تبدیل تاریخ از شمسی", "تبدیل تاریخ از میلادی", "تبدیل تاریخ از قمری"};
        final String[] englishItems = {"Persian Calendar", "Gregorian Calendar", "Hijri Calendar"};
        String[] actionBarItems = LocaleHelper.isFarsi() ? persianItems : englishItems;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_simple_spinner_dropdown_item, actionBarItems) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView)super.getDropDownView(position, convertView, parent);
                // Text is right-aligned in both the closed spinner and its drop-down, whatever the
                // language.
                v.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                return v;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView)super.getView(position, convertView, parent);
                v.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Position 0 is this screen and the listener has no case for it, so the initial selection
        // does nothing.
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // Switching sets nextClass first, because finishApp opens it either at once or
                // after the ad closes. The ad shows only if one is loaded, the display interval
                // allows it, the start time passes the constant check, and at least
                // getAdsBackPeriod seconds have passed since onCreate. With a period of 30, a
                // switch 45 s after start gives 45.0 >= 30 and shows the ad.
                switch (position) {
                    case 1:
                        nextClass = FromGregorian.class;
                        selectTime = System.currentTimeMillis();
                        if (interstitialAds.isAdAvailable() && interstitialAds.isTimeValidToDisplay() && appStartTime > 1378993700000.0f && ((selectTime - appStartTime) / 1000.0) >= ads.getAdsBackPeriod()) {
                            interstitialAds.showWaitDialog("", 4);
                            return;
                        }else{
                            finishApp(false);
                            return;
                        }
                    case 2:
                        nextClass = FromIslamic.class;
                        selectTime = System.currentTimeMillis();
                        if (interstitialAds.isAdAvailable() && interstitialAds.isTimeValidToDisplay() && appStartTime > 1378993700000.0f && ((selectTime - appStartTime) / 1000.0) >= ads.getAdsBackPeriod()) {
                            interstitialAds.showWaitDialog("", 4);
                            return;
                        }else{
                            finishApp(false);
                            return;
                        }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each event flag defaults to 1, so events show unless turned off.
        this.showPersianEvents = settings.getInt("EventPersian", 1);
        this.showMiladyEvents = settings.getInt("EventMilady", 1);
        this.showIslamicEvents = settings.getInt("EventIslamic", 1);

        this.yearMode = preferences.getInt("YearMode", 0);
        // Display options default to 1, and a stored 0 hides the matching rows: one row for zodiac
        // and three rows for each of the other options.
        if (preferences.getInt("Zodiac", 1) == 0) {
            findViewById(R.id.TableRow_Zodiac).setVisibility(View.GONE);
        }
        if (preferences.getInt("ShowAge", 1) == 0) {
            findViewById(R.id.TableRow3).setVisibility(View.GONE);
            findViewById(R.id.TableRow6).setVisibility(View.GONE);
            findViewById(R.id.TableRow9).setVisibility(View.GONE);
        }
        if (preferences.getInt("ShowDateNum", 1) == 0) {
            findViewById(R.id.TableRow2).setVisibility(View.GONE);
            findViewById(R.id.TableRow5).setVisibility(View.GONE);
            findViewById(R.id.TableRow8).setVisibility(View.GONE);
        }
        if (preferences.getInt("ShowDateStr", 1) == 0) {
            findViewById(R.id.TableRow1).setVisibility(View.GONE);
            findViewById(R.id.TableRow4).setVisibility(View.GONE);
            findViewById(R.id.TableRow7).setVisibility(View.GONE);
        }

        TextView persian_txt = findViewById(R.id.persian_txt);
        persian_txt.setText(LocaleHelper.selectByLanguage("تاریخ شمسی", "Shamsi Date"));
        persian_age = (TextView) findViewById(R.id.persian_age);
        persian_string = (TextView) findViewById(R.id.persian_string);
        persian_numerical = (TextView) findViewById(R.id.persian_numerical);
        TextView gregorian_txt = findViewById(R.id.gregorian_txt);
        gregorian_txt.setText(LocaleHelper.selectByLanguage("تاریخ میلادی", "Gregorian Date"));
        gregorian_numerical = (TextView) findViewById(R.id.gregorian_numerical);
        gregorian_string = (TextView) findViewById(R.id.gregorian_string);
        gregorian_age = (TextView) findViewById(R.id.gregorian_age);
        TextView islamic_txt = findViewById(R.id.islamic_txt);
        islamic_txt.setText(LocaleHelper.selectByLanguage("تاریخ قمری", "Islamic Date"));
        islamic_age = (TextView) findViewById(R.id.islamic_age);
        islamic_numerical = (TextView) findViewById(R.id.islamic_numerical);
        islamic_string = (TextView) findViewById(R.id.islamic_string);
        tv_zodiac = (TextView) findViewById(R.id.tv_zodiac);
        miladi_arrow_txt = (TextView) findViewById(R.id.milady_arrow_txt);
        persian_arrow_txt = (TextView) findViewById(R.id.persian_arrow_txt);
        arabic_arrow_txt = (TextView) findViewById(R.id.arabic_arrow_txt);
        tv_age_more = (TextView) findViewById(R.id.tv_age_more);

        TextView tv_age_title = findViewById(R.id.tv_age_title);
        tv_age_title.setText(LocaleHelper.selectByLanguage("محاسبه سن شمسی", "Shamsi Age"));

        // Only one year input is visible. The wheel gets its 201 entries only in wheel mode; in
        // typed mode it stays empty, and getYearValue does not read it.
        if (yearMode == 1) {
            input_year.setVisibility(View.VISIBLE);
            wheelpicker_year.setVisibility(View.GONE);
        } else {
            input_year.setVisibility(View.GONE);
            wheelpicker_year.setVisibility(View.VISIBLE);
            List<String> years = new ArrayList<>();
            for (int i = minYear; i <= maxYear; i++) {
                years.add("" + i);
            }
            years = new ArrayList<>(years);
            wheelpicker_year.setData(years);
        }

        List<String> months = new ArrayList<String>(Arrays.asList(getMonthNames()));
        List<String> listMonths = new ArrayList<>();

        // Labels read "name - number", so the first entry is its month name followed by " - 1";
        // position p still means month p + 1.
        for (int i = 1; i <= months.size(); i++) {
            listMonths.add(months.get(i - 1) + " - " + (i));
        }
        listMonths = new ArrayList<>(listMonths);
        wheelpicker_month.setData(listMonths);

        // Selects today and fills every output before any listener is attached.
        resetToToday();

        // The toggle runs as the press pulse starts, flipping ageToastVisible and sliding the
        // panel in or out.
        btn_wheelpicker_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Animation a = new ScaleAnimation(1f, 0.95f, 1f, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                a.setDuration(200);
                a.setRepeatCount(1);
                a.setRepeatMode(Animation.REVERSE);
                a.setFillAfter(true);
                v.startAnimation(a);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (ageToastVisible) {
                            ageToastVisible = false;
                            hideAgeToast();
                        } else {
                            ageToastVisible = true;
                            showAgeToast();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });

        // hideAgeToast also clears the flag, so the next tap on the age button shows the panel
        // again.
        btn_toast_age_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAgeToast();
            }
        });

        // Year and month changes rebuild the day list first, because both the month length and the
        // leap check depend on them; the day wheel only needs a fresh conversion. Recalculation
        // runs on scroll state changes, and onWheelSelected stays empty.
        wheelpicker_year.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {
                updateDayPicker(wheelpicker_month.getCurrentItemPosition() + 1);
                Logger.logInfo("onWheelScrollStateChanged3=" + state);
                updateConversion();
            }

            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {

            }
        });

        wheelpicker_month.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {
                updateDayPicker(wheelpicker_month.getCurrentItemPosition() + 1);
                Logger.logInfo("onWheelSelected=" + state);
                updateConversion();
            }

            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {

            }

        });

        wheelpicker_day.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {
                Logger.logInfo("onWheelScrollStateChanged1=" + state);
                updateConversion();
            }

            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {

            }
        });

        // Each edit of the typed year rebuilds the day list, since the length of month 12 depends
        // on the leap check, and then converts. Empty text becomes "0" inside getYearValue.
        input_year.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateDayPicker(wheelpicker_month.getCurrentItemPosition() + 1);
                Logger.logInfo("onWheelScrollStateChanged4");
                updateConversion();
            }
        });

        TextView todayText = findViewById(R.id.today);
        todayText.setText(LocaleHelper.selectByLanguage("امروز", "Today"));
        // Resets all pickers to today's date and refreshes the outputs.
        todayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetToToday();
            }
        });

        final ImageView arrow_persian = (ImageView) findViewById(R.id.arrow_persian);
        final LinearLayout persian_box = (LinearLayout) findViewById(R.id.persian_box);

        // Each box has its own collapse key. 0, the default, shows the box; 1 hides it and shows
        // the one-line ": y/m/d" summary that updateConversion keeps current. Clicking the arrow
        // flips the stored value with apply, so the state survives restarts.
        if (preferences.getInt("arrow_persian1", 0) == 0) {
            arrow_persian.setImageResource(R.drawable.app_arrow_down);
            persian_box.setVisibility(View.VISIBLE);
            persian_arrow_txt.setVisibility(View.GONE);

        } else {
            arrow_persian.setImageResource(R.drawable.app_arrow_up);
            persian_box.setVisibility(View.GONE);
            persian_arrow_txt.setVisibility(View.VISIBLE);

        }
        arrow_persian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (preferences.getInt("arrow_persian1", 0) == 0) {
                    arrow_persian.setImageResource(R.drawable.app_arrow_up);
                    persian_arrow_txt.setVisibility(View.VISIBLE);
                    AppUtils.collapseView(persian_box);
                    preferencesEditor.putInt("arrow_persian1", 1).apply();
                } else {
                    arrow_persian.setImageResource(R.drawable.app_arrow_down);
                    persian_arrow_txt.setVisibility(View.GONE);
                    AppUtils.expandView(persian_box);
                    preferencesEditor.putInt("arrow_persian1", 0).apply();
                }
            }
        });

        // The Gregorian box follows the Persian pattern with its own key, and the Islamic box
        // below does the same.
        final ImageView arrow_milady = (ImageView) findViewById(R.id.arrow_milady);
        final LinearLayout milady_box = (LinearLayout) findViewById(R.id.milady_box);

        if (preferences.getInt("arrow_milady1", 0) == 0) {
            arrow_milady.setImageResource(R.drawable.app_arrow_down);
            milady_box.setVisibility(View.VISIBLE);
            miladi_arrow_txt.setVisibility(View.GONE);

        } else {
            arrow_milady.setImageResource(R.drawable.app_arrow_up);
            milady_box.setVisibility(View.GONE);
            miladi_arrow_txt.setVisibility(View.VISIBLE);

        }
        arrow_milady.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preferences.getInt("arrow_milady1", 0) == 0) {
                    arrow_milady.setImageResource(R.drawable.app_arrow_up);
                    miladi_arrow_txt.setVisibility(View.VISIBLE);
                    AppUtils.collapseView(milady_box);
                    preferencesEditor.putInt("arrow_milady1", 1).apply();
                } else {
                    arrow_milady.setImageResource(R.drawable.app_arrow_down);
                    miladi_arrow_txt.setVisibility(View.GONE);
                    AppUtils.expandView(milady_box);
                    preferencesEditor.putInt("arrow_milady1", 0).apply();
                }
            }
        });

        final ImageView arrow_arabic = (ImageView) findViewById(R.id.arrow_arabic);
        final LinearLayout arabic_box = (LinearLayout) findViewById(R.id.arabic_box);

        if (preferences.getInt("arrow_arabic1", 0) == 0) {
            arrow_arabic.setImageResource(R.drawable.app_arrow_down);
            arabic_box.setVisibility(View.VISIBLE);
            arabic_arrow_txt.setVisibility(View.GONE);

        } else {
            arrow_arabic.setImageResource(R.drawable.app_arrow_up);
            arabic_box.setVisibility(View.GONE);
            arabic_arrow_txt.setVisibility(View.VISIBLE);

        }
        arrow_arabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preferences.getInt("arrow_arabic1", 0) == 0) {
                    arrow_arabic.setImageResource(R.drawable.app_arrow_up);
                    arabic_arrow_txt.setVisibility(View.VISIBLE);
                    AppUtils.collapseView(arabic_box);
                    preferencesEditor.putInt("arrow_arabic1", 1).apply();
                } else {
                    arrow_arabic.setImageResource(R.drawable.app_arrow_down);
                    arabic_arrow_txt.setVisibility(View.GONE);
                    AppUtils.expandView(arabic_box);
                    preferencesEditor.putInt("arrow_arabic1", 0).apply();
                }
            }
        });

        // While "ShowPolicy" is 0, the policy dialog is shown; the ads consent form is requested
        // only when it is not.
        if (settings.getInt("ShowPolicy", 0) == 0) {
            appHelper.showPolicyDialog();
            policyShown = true;
        } else {
            showAds();
        }

        // Launched from the update notification, the update dialog appears 2200 ms later unless
        // the policy dialog is up. Otherwise it is offered at most once per hour and only when the
        // remote version is higher, and the time is saved only when it is offered.
        if (intent.hasExtra("fromUpdateNotify") && intent.getBooleanExtra("fromUpdateNotify", false)) {
            if (policyShown) return;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    appHelper.showUpdateDialog(FromPersian.this);
                }
            }, 2200);
        } else {
            Long lastTime = preferences.getLong("UpdatePopupLastTime", 0);
            // 60 * 60 * 1000 = 3,600,000 ms, so a popup 30 minutes ago ends onCreate here. This is
            // the last step, so these returns skip nothing else.
            if (System.currentTimeMillis() - lastTime <= 60 * 60 * 1000) return;
            double version = AppUtils.getAppVersion();
            double remote_version = AppUtils.getRemoteVersion(getApplicationContext(), settings);
            if (!policyShown && version < remote_version) {
                preferencesEditor.putLong("UpdatePopupLastTime", System.currentTimeMillis()).apply();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        appHelper.showUpdateDialog(FromPersian.this);
                    }
                }, 2200);
            }
        }


    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Builds the shared options menu; returning true makes it show.
        AppUtils.buildOptionsMenu(getApplicationContext(), menu, 0, 1, 1, 1, 1, 1);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logVerbose("AAA", "onDestroy FromPersian");
        // Drops the delayed consent check posted in onResume, so it does not run after the screen
        // is gone.
        handler.removeCallbacks(pendingRunnable);
        interstitialAds.cancelLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions go through AppUtils, and the superclass result is still returned.
        AppUtils.onMenuItemSelected(this, getApplicationContext(), item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses banner and interstitial work while the screen is hidden; onResume restarts both.
        ads.onPauseAds();
        interstitialAds.pauseLoading();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs only when the screen comes back from the stopped state.
        interstitialAds.logLaunchedFromHistory();
    }

    @Override
    public void onResume() {
        super.onResume();
        ads.onResumeAds();
        // Each resume posts a check 1500 ms later that initializes ads if consent was given. Only
        // the latest runnable is held for onDestroy to remove.
        pendingRunnable = new Runnable() {
            public void run() {
                if(ads != null){
                    ads.initAdsIfConsented();
                }
            }
        };
        handler.postDelayed(pendingRunnable, 1500);
        interstitialAds.onResume();
        // Asked on every resume.
        AppUtils.requestNotificationPermission(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens the analytics session that onStop ends.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        // Resets the static flag so the next onCreate starts MainService again.
        firstRun = true;
        super.onStop();
        FlurryAgent.onEndSession(this);
        ads.stopAds();
        Logger.logVerbose("AAA", "onStop FromPersian");
    }

}
