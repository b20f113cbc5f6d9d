/*
 * Converts a Gregorian date, picked on day and month wheels plus a year wheel or typed year, into
 * Islamic and Solar Hijri dates, and shows the weekday, the time from today, the zodiac sign and
 * collapsible summaries for each calendar. onCreate binds the views, applies the saved display
 * options and fills the pickers, then calls setToday. Each wheel or year edit calls
 * updateDayPicker and then updateDisplay, which read the shared picker state and the yearMode
 * setting. The action-bar spinner switches to the other converter screens, sometimes through an
 * interstitial ad whose dismissal or failure ends in exitScreen.
 */
package com.bririlix.dateconvert;

import android.app.Activity;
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
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.itheima.wheelpicker.WheelPicker;

import app.prefs.LocaleHelper;
import app.prefs.Logger;
import app.prefs.PrefsDatabase;

import startup.ApplicationInitializer;
import locale.ContextLocaleHelper;
import net.londatiga.android.ActionItem;

import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellConfiguration;

import net.londatiga.android.QuickAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class FromGregorian extends AppCompatActivity {

    Typeface typeface;
    EditText yearInput;
    ImageView zodiacImage;
    TextView persianArrowText;
    TextView arabicArrowText;
    TextView miladyArrowText;
    SharedPreferences.Editor preferencesEditor;
    SharedPreferences preferences;
    Toast toast;
    AppUtils appHelper;
    Ads ads;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When yearMode is 1 the year is typed into yearInput. Otherwise it comes from yearPicker,
     * where position p means year minYear + p: position 0 is 1910 and position 200 is 2110, so
     * there are 201 entries.
     */
    int yearMode, minYear = 1910, maxYear = 2110;
    /**
     * Set by the first back press and cleared 2000 ms later. A second press inside that window
     * leaves the screen.
     */
    private boolean backPressed = false;
    TextView zodiacView, islamicAgeView, persianAgeView, gregorianAgeView,
            islamicStringView, islamicNumericalView, persianStringView,
            persianNumericalView, gregorianNumericalView, gregorianStringView;
    QuickAction actionPopup;
    private ClipboardManager clipboardManager;
    Toolbar toolbar;
    private PrefsDatabase settingsStore;
    /**
     * Milliseconds since the epoch. createdTime is set in onCreate and switchTime when the spinner
     * switches screens; their difference in seconds decides whether an interstitial may be shown.
     */
    long createdTime = 0;
    long switchTime = 0;
    private InterstitialAds interstitialAds;
    private Runnable adsRunnable;
    Activity activity = this;
    boolean isInitialized = false;
    private FirebaseAnalytics firebaseAnalytics;
    private WheelPicker monthPicker;
    private WheelPicker dayPicker;
    private WheelPicker yearPicker;
    /**
     * Set by the spinner before exitScreen runs. When it is not null, exitScreen opens this class
     * instead of closing the app.
     */
    Class nextClass;
    /**
     * Text of the last item tapped in onClickItem, read by the popup's Copy and Send actions.
     */
    String selectedText = "";

    /**
     * monthIndex is zero-based, so updateDisplay passes Solar Hijri month 1 as index 0. When the
     * "AfghanMon" setting is 2 it returns the zodiac-name arrays, otherwise the Solar Hijri month
     * names, each in Farsi or English.
     */
    private String getMonthName(int monthIndex) {
        int afghanMode = settingsStore.getInt("AfghanMon", 0);
        if (afghanMode == 2) {
            return LocaleHelper.isFarsi() ? HolidayTable.ZODIAC_NAMES_FA[monthIndex] : HolidayTable.ZODIAC_NAMES_EN[monthIndex];
        } else {
            return LocaleHelper.isFarsi() ? HolidayTable.SOLAR_HIJRI_MONTH_NAMES_FA[monthIndex] : HolidayTable.SOLAR_HIJRI_MONTH_NAMES_EN[monthIndex];
        }
    }

    /**
     * Calendar.MONTH is zero-based, like the month picker, so January selects position 0. In wheel
     * mode the year position is todayYear - minYear, for example 2024 - 1910 = 114.
     */
    private void setToday() {
        Calendar calendar = Calendar.getInstance();
        int todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        int todayMonth = calendar.get(Calendar.MONTH);
        int todayYear = calendar.get(Calendar.YEAR);
        if (yearMode == 1) {
            yearInput.setText(Integer.toString(todayYear));
        } else {
            yearPicker.setSelectedItemPosition(todayYear - minYear);
        }

        monthPicker.setSelectedItemPosition(todayMonth);

        // These are read from the same Calendar with no change in between, so they equal today's
        // values; they are only logged and passed on.
        int tomorrowDay = calendar.get(Calendar.DAY_OF_MONTH);
        int tomorrowMonth = calendar.get(Calendar.MONTH);
        int tomorrowYear = calendar.get(Calendar.YEAR);
        Logger.logVerbose("AAA", "P -  day/month/year===" + Double.toString(tomorrowDay) + "   " + Double.toString(tomorrowMonth) + "     " + Double.toString(tomorrowYear) + "     ");
        // The day list must be rebuilt for the chosen month and year before a day is selected, so
        // that a day such as 31 exists in the list.
        updateDayPicker(tomorrowMonth);
        dayPicker.setSelectedItemPosition(calendar.get(Calendar.DAY_OF_MONTH) - 1);

        updateDisplay();
    }

    /**
     * Turns the zero-based picker positions into a 1-based date and derives every other calendar
     * from it. For example, day position 14, month position 2 and year position 114 give
     * 2024/3/15. The Julian day number computed here is the common base for both the Islamic and
     * the Persian conversion.
     */
    void updateDisplay() {
        int selectedDay = dayPicker.getCurrentItemPosition();
        selectedDay++;

        int monthIndex = monthPicker.getCurrentItemPosition();
        int selectedMonth = monthIndex + 1;

        int selectedYear;
        if (yearMode == 1) {
            String yearText = yearInput.getText().toString();
            // An empty year field is replaced by 0, so parsing below never sees an empty string.
            // Setting the text also fires the yearInput watcher again.
            if (yearText.length() == 0) {
                yearInput.setText("0");
                // Selected, so the digits typed next replace the 0.
                yearInput.selectAll();
                yearText = "0";
            }
            // Parsing as a double and truncating accepts decimals, for example "2024.7" becomes
            // 2024. Text that is not a number makes parseDouble throw.
            selectedYear = (int) Double.parseDouble(yearText);
        } else {
            selectedYear = minYear + yearPicker.getCurrentItemPosition();
        }

        // The weekday is used as 1-based: the name arrays are read at weekDayIndex - 1.
        int weekDayIndex = CalendarConverter.getWeekDay(selectedYear, selectedMonth, selectedDay);

        // The numeric form has a leading space and no zero padding, for example " 2024/3/15".
        String title = " " + Integer.toString(selectedYear) + "/" + Integer.toString(selectedMonth) + "/" + Integer.toString(selectedDay);
        String result = (LocaleHelper.isFarsi() ? HolidayTable.WEEKDAY_NAMES_FA[weekDayIndex - 1] : HolidayTable.WEEKDAY_NAMES_EN[weekDayIndex - 1])
                + "، " + Integer.toString(selectedDay) + " " +
                (LocaleHelper.isFarsi() ? HolidayTable.GREGORIAN_MONTH_NAMES_FA[monthIndex] : HolidayTable.GREGORIAN_MONTH_NAMES_EN[monthIndex])
                + " " + Integer.toString(selectedYear) + "";

        gregorianStringView.setText(result);
        gregorianNumericalView.setText(title);
        // This summary line is visible only while the Gregorian box is collapsed.
        miladyArrowText.setText(": " + title);

        long miladyJD = CalendarConverter.gregorianToJdn(selectedYear, selectedMonth, selectedDay);
        // [0] is an offset added to the day number, [1] a day that replaces the computed one when not 0
        int[] islamicCorrection = CalendarConverter.getDayCorrection(miladyJD);
        int[] arryIslamic = CalendarConverter.jdnToIslamic(islamicCorrection[0] + miladyJD);

        // With a correction of {0, 30}, the converted day is replaced by 30. With {1, 0}, the date
        // is converted from the day number plus 1 and keeps its own day.
        int islamicDay = islamicCorrection[1] == 0 ? arryIslamic[2] : islamicCorrection[1];
        // arryIslamic holds year, month and day in that order; the month is 1-based, so the name
        // arrays are read at month - 1.
        title = arryIslamic[0] + "/" + arryIslamic[1] + "/" + islamicDay;
        result = islamicDay + " " + (LocaleHelper.isFarsi() ? HolidayTable.ISLAMIC_MONTH_NAMES_FA[arryIslamic[1] - 1] :
                HolidayTable.ISLAMIC_MONTH_NAMES_EN[arryIslamic[1] - 1]) + " " + arryIslamic[0];

        islamicStringView.setText(result);
        islamicNumericalView.setText(title);
        arabicArrowText.setText(": " + title);

        // arrySolar holds year, 1-based month and day. The leap-year mark is added only to the
        // numeric title, not to the spelled-out date.
        int[] arrySolar = CalendarConverter.jdnToPersian(miladyJD);
        String leapMark = CalendarConverter.isPersianLeapYear(arrySolar[0]) ? LocaleHelper.selectByLanguage(" - سال کبیسه", "- leap year") : "";
        title = Integer.toString(arrySolar[0]) + "/" + Integer.toString(arrySolar[1]) + "/" + Integer.toString(arrySolar[2]) + leapMark;
        result = Integer.toString(arrySolar[2]) + " " + getMonthName(arrySolar[1] - 1) + " " + Integer.toString(arrySolar[0]);

        persianStringView.setText(result);
        persianNumericalView.setText(title);
        persianArrowText.setText(": " + title);

        // Each age is measured in its own calendar: the Gregorian one from the selected date, the
        // Persian and Islamic ones from the converted dates, the Islamic one with the corrected
        // day.
        String ageText = CalendarConverter.getAgeText(CalendarConverter.getAgeDifference(selectedYear, selectedMonth, selectedDay));
        gregorianAgeView.setText(ageText);
        ageText = CalendarConverter.getAgeText(CalendarConverter.getPersianDifferenceFromToday(arrySolar[0], arrySolar[1], arrySolar[2]));
        persianAgeView.setText(ageText);
        ageText = CalendarConverter.getAgeText(CalendarConverter.getIslamicDifferenceFromToday(arryIslamic[0], arryIslamic[1], islamicDay));
        islamicAgeView.setText(ageText);
        // The zodiac index comes from the Solar Hijri month and day, and the same index selects
        // both the description and the image.
        int zodiacIndex = CalendarConverter.getZodiacIndex(arrySolar[1], arrySolar[2]);
        zodiacView.setText(LocaleHelper.selectByLanguage("برج فلکی: " + HolidayTable.ZODIAC_DESCRIPTIONS_FA[zodiacIndex], "Zodiac: " + HolidayTable.ZODIAC_DESCRIPTIONS_EN[zodiacIndex]));
        zodiacImage.setImageResource(HolidayTable.ZODIAC_IMAGES[zodiacIndex]);
    }

    /**
     * Builds a two-item popup whose action ids 1 (Copy) and 2 (Send) are dispatched in the click
     * listener below. Both actions act on selectedText, which onClickItem sets before showing the
     * popup, so this method must run before any item is tapped.
     */
    void setupPopup() {
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        ActionItem item1 = new ActionItem(1, LocaleHelper.selectByLanguage("کپی", "Copy"), getResources().getDrawable(R.drawable.icon_copy));
        ActionItem item2 = new ActionItem(2, LocaleHelper.selectByLanguage("ارسال", "Send"), getResources().getDrawable(R.drawable.icon_message));

        actionPopup = new QuickAction(getApplicationContext(), QuickAction.VERTICAL);
        actionPopup.setTypeface(typeface);
        actionPopup.setTextSize(16);
        actionPopup.addActionItem(item1);
        actionPopup.addActionItem(item2);

        actionPopup.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener(){
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                if (actionId == 1) {
                    clipboardManager.setText(selectedText);
                    showToast(LocaleHelper.selectByLanguage("کپی شد", "done"));
                } else if (actionId == 2) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, selectedText);
                    // The chooser wraps the send intent, so the user picks the receiving app each
                    // time.
                    Intent shareIntent = Intent.createChooser(sendIntent, LocaleHelper.selectByLanguage("ارسال از طریق", "Send by:"));
                    startActivity(shareIntent);
                }
            }
        });

        actionPopup.setOnDismissListener(new QuickAction.OnDismissListener(){
            @Override
            public void onDismiss() {
            }
        });

    }

    /**
     * With nextClass set, starts that screen with FLAG_ACTIVITY_CLEAR_TOP, which closes activities
     * above it if it is already in the task, and then finishes this one. Otherwise it marks the
     * app's isFirstLaunch flag. With isFinish it shows a closing toast, blocks touches and
     * finishes after 800 ms, so the toast is seen before the screen goes.
     */
    protected void exitScreen(boolean isFinish) {
        Logger.logVerbose("AAA", "myFinish");
        if (nextClass != null) {
            Logger.logVerbose("AAA", "ads_back_toClass=" + nextClass.toString());
            Intent intent1 = new Intent();
            intent1.setClass(getApplicationContext(), nextClass);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent1);
        } else {
            App appInstance = App.getInstance();
            appInstance.isFirstLaunch = true;

            if (isFinish) {
                showToast(LocaleHelper.selectByLanguage("در حال خروج...", "Closing app ..."));
                AppUtils.disableActivityTouch(activity);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 800);

                // Returning here skips the immediate finish below; the delayed runnable finishes
                // the activity instead.
                return;
            }
        }

        finish();
    }

    /**
     * Any previous toast is cancelled so that messages replace each other instead of queuing.
     */
    void showToast(String message) {
        if (toast != null)
            toast.cancel();

        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        // Only on API 29 and lower does the code reach into the toast's default view, casting its
        // first child to TextView to apply the typeface.
        if (Build.VERSION.SDK_INT <= 29) {
            LinearLayout toastLayout = (LinearLayout) toast.getView();
            TextView toastTV = (TextView) toastLayout.getChildAt(0);
            toastTV.setTypeface(typeface);
        }
        toast.show();
    }

    /**
     * The parameter is overwritten with the month picker's zero-based position below, so the value
     * callers pass is not what is used. The day list is built from the month and year the pickers
     * currently show.
     */
    void updateDayPicker(int selectedMonth) {
        int prevDay = dayPicker != null ? dayPicker.getCurrentItemPosition() : 0;
        List<String> dayNumbers = new ArrayList<>();
        dayPicker.getCurrentItemPosition();

        selectedMonth = monthPicker.getCurrentItemPosition();

        int selectedYear;
        if (yearMode == 1) {
            String yearText = yearInput.getText().toString();
            if (yearText.length() == 0) {
                yearInput.setText("0");
                // Selected, so the digits typed next replace the 0.
                yearInput.selectAll();
                yearText = "0";
            }
            selectedYear = (int) Double.parseDouble(yearText);
        } else {
            selectedYear = minYear + yearPicker.getCurrentItemPosition();
        }
        Calendar cal = Calendar.getInstance();
        // Day 1 is set before getActualMaximum is called, so a current day such as 31 cannot roll
        // the date into the next month. This gives 29 for February 2024 and 28 for February 2023.
        cal.set(Calendar.MONTH, selectedMonth);
        cal.set(Calendar.YEAR, selectedYear);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int day = 1; day <= maxDay; day++) {
            int i = day;
            dayNumbers.add("" + i);
        }

        List<String> data = new ArrayList<>(dayNumbers);
        dayPicker.setData(data);
        // إعادة تحديد اليوم المختار قبل التحديث
        if (prevDay >= dayNumbers.size()) {
            // Keeps the previous day when possible. Position 30 (day 31) moved into a 30-day month
            // is clamped to position 29 (day 30).
            prevDay = dayNumbers.size() - 1;
        }
        dayPicker.setSelectedItemPosition(prevDay);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before any resources are loaded, so the screen's strings and
        // layout follow the locale chosen by ContextLocaleHelper.
        super.attachBaseContext(ContextLocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // The second press calls exitScreen(false). If the spinner has already set nextClass, this
        // opens that screen; otherwise it finishes at once.
        if (backPressed) {
            exitScreen(false);
        } else {
            backPressed = true;
            showToast(LocaleHelper.selectByLanguage("برای خروج دوباره کلید بازگشت را بزنید",
                    "ِPress once again to exit!"));
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    backPressed = false;
                }
            }, 2000);
        }
    }

    /**
     * Gives a tapped item a press effect: it scales to 95% around its centre over 200 ms and
     * reverses once. It then stores the item's text and anchors the copy/send popup to it. The
     * cast means it works only with TextViews.
     */
    public void onClickItem(View view) {
        Animation on1 = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        on1.setDuration(200);
        on1.setRepeatCount(1);
        on1.setRepeatMode(Animation.REVERSE);
        on1.setFillAfter(true);
        view.startAnimation(on1);

        TextView temp = (TextView) view;
        selectedText = temp.getText().toString();
        actionPopup.show(view);
        actionPopup.setAnimStyle(QuickAction.ANIM_REFLECT);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. The layout must be set before findViewById, settingsStore and
        // the typeface must exist before setupPopup and updateDisplay, and yearMode and the picker
        // data must be ready before setToday.
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        ApplicationInitializer.initialize(this.getApplicationContext());
        ads = new Ads(this, this.getApplicationContext());
        setContentView(R.layout.from_gregorian);
        ads.requestConsentForm();

        // Sets the direction on the first child of the content root, right-to-left for Farsi and
        // left-to-right otherwise.
        ViewGroup contentContainer = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        contentContainer.setLayoutDirection(LocaleHelper.isFarsi() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

        createdTime = System.currentTimeMillis();
        settingsStore = PrefsDatabase.getInstance(getApplicationContext());

        TapsellConfiguration tapsellConfig = new TapsellConfiguration(App.getInstance());
        tapsellConfig.setDebugMode(false);
        Tapsell.initialize(App.getInstance(), "YOUR_TAPSELL_APP_KEY");
        appHelper = new AppUtils(this, getApplicationContext());

        // The "UserInfo" preferences hold the display options read below. The shared editor is
        // reused by the three collapse toggles.
        preferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        typeface = AppUtils.loadTypefaceOrDefault(this,"", Typeface.DEFAULT);

        // The true flag logs this as a timed Flurry event.
        FlurryAgent.logEvent("From Gregorian", true);

        setupPopup();

        findViewById(R.id.toolbar_shadow).setVisibility(View.GONE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.mipmap.ic_launcher);
        actionBar.setDisplayShowTitleEnabled(false);
        // The custom action-bar view holds the screen-switching spinner that is looked up below.
        actionBar.setCustomView(R.layout.actionbar_custom_view);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        interstitialAds = new InterstitialAds(this, ads, 2);
        interstitialAds.setEventNames("In App Ads Show", "in_app_ads_show", "In App Ads Show Preload", "in_app_ads_show_preload");
        // Ad types 1 and 4 are treated as leaving the screen: a dismissal calls exitScreen(true)
        // and a failure calls exitScreen(false). Any other type reloads with loadAd2. The spinner
        // shows type 4, so after a switch ad closes, exitScreen opens nextClass.
        interstitialAds.setAdListener(new InterstitialAds.AdDisplayListener() {
            @Override
            public void onAdLoaded2(int adType) {
                Logger.logVerbose("AAA", "interstitial_ads onReady : " + interstitialAds.getCurrentAdType());
            }

            @Override
            public void onAdDismissed(int adType) {
                if (adType == 1 || adType == 4) {
                    Logger.logVerbose("AAA", "interstitial_ads_exit onClose : " + interstitialAds.getCurrentAdType());
                    exitScreen(true);
                } else {
                    Logger.logVerbose("AAA", "interstitial_ads onClose : " + interstitialAds.getCurrentAdType());
                    interstitialAds.loadAd2();
                }
            }

            @Override
            public void onAdOpened(int adType) {
                Logger.logVerbose("AAA", "interstitial_ads onOpen : " + interstitialAds.getCurrentAdType());
            }

            @Override
            public void onAdFailed(int adType) {
                if (adType == 1 || adType == 4) {
                    Logger.logVerbose("AAA", "interstitial_ads_exit onFail : " + interstitialAds.getCurrentAdType());
                    exitScreen(false);
                } else {
                    Logger.logVerbose("AAA", "interstitial_ads onFail : " + interstitialAds.getCurrentAdType());
                    interstitialAds.loadAd2();
                }
            }
        });

        dayPicker = findViewById(R.id.wheelpicker_day);
        dayPicker.setTypeface(typeface);
        monthPicker = findViewById(R.id.wheelpicker_month);
        monthPicker.setTypeface(typeface);
        yearPicker = findViewById(R.id.wheelpicker_year);
        yearPicker.setTypeface(typeface);
        yearInput = (EditText) findViewById(R.id.input_year);

        miladyArrowText = (TextView) findViewById(R.id.milady_arrow_txt);
        persianArrowText = (TextView) findViewById(R.id.persian_arrow_txt);
        arabicArrowText = (TextView) findViewById(R.id.arabic_arrow_txt);

        // Defaults to 0, which selects the year wheel.
        yearMode = preferences.getInt("YearMode", 0);

        final Spinner spinner = (Spinner) actionBar.getCustomView().findViewById(R.id.spinner_actionbar);

        zodiacImage = (ImageView) findViewById(R.id.image_zodiac);

        islamicAgeView= (TextView) findViewById(R.id.islamic_age);
        persianAgeView= (TextView) findViewById(R.id.persian_age);
        gregorianAgeView = (TextView) findViewById(R.id.gregorian_age);
        zodiacView = (TextView) findViewById(R.id.tv_zodiac);

        islamicStringView = (TextView) findViewById(R.id.islamic_string);
        islamicNumericalView = (TextView) findViewById(R.id.islamic_numerical);
        persianStringView = (TextView) findViewById(R.id.persian_string);
        persianNumericalView = (TextView) findViewById(R.id.persian_numerical);
        gregorianNumericalView = (TextView) findViewById(R.id.gregorian_numerical);
        gregorianStringView = (TextView) findViewById(R.id.gregorian_string);

        ((TextView) findViewById(R.id.persian_txt)).setText(LocaleHelper.selectByLanguage("تاریخ شمسی", "Shamsi Date"));
        ((TextView) findViewById(R.id.gregorian_txt)).setText(LocaleHelper.selectByLanguage("تاریخ میلادی", "Gregorian Date"));
        ((TextView) findViewById(R.id.islamic_txt)).setText(LocaleHelper.selectByLanguage("تاریخ قمری", "Islamic Date"));

        // Each option defaults to 1, meaning shown; a stored 0 hides the matching rows. Each
        // hidden group has three rows.
        if (preferences.getInt("Zodiac", 1) == 0)
            findViewById(R.id.TableRow_Zodiac).setVisibility(View.GONE);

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
        // The order must match the spinner switch below: 0 opens FromPersian, 1 is this screen, 2
        // opens FromIslamic.
        String[] items;
        if (LocaleHelper.isFarsi()) {
            items = new String[]{"تبدیل تاریخ از شمسی", "تبدیل تاریخ از میلادی",
                    "تبدیل تاریخ از قمری"};
        } else {
            items = new String[]{"Persian Calendar", "Gregorian Calendar", "Hijri Calendar"};
        }


        // Both overrides right-align the text in the closed spinner and in its drop-down list,
        // whatever the language.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.my_simple_spinner_dropdown_item, items) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                return view;
            }

            @Override
            public View getView(int pos, View cnvtView, ViewGroup prnt) {
                View mview = super.getView(pos, cnvtView, prnt);
                TextView tv = (TextView) mview;
                tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                return mview;
            }
        };
        adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Position 1 has no case in the switch, so selecting this screen's own entry does nothing.
        spinner.setSelection(1);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: //From Persian
                        nextClass = FromPersian.class;
                        switchTime = System.currentTimeMillis();
                        // An ad is shown only when one is available, its timing allows it,
                        // createdTime passes the constant check and enough seconds have passed
                        // since onCreate. For example, a switch 45 s after creation with a back
                        // period of 30 qualifies, because 45 ≥ 30. Otherwise the screen switches
                        // at once.
                        if (interstitialAds.isAdAvailable() && interstitialAds.isTimeValidToDisplay() && createdTime > 1.3789937E12F && (switchTime - createdTime) / 1000d >= ads.getAdsBackPeriod()) {
                            interstitialAds.showWaitDialog("", 4);
                            break;
                        } else {
                            exitScreen(false);
                            break;
                        }
                    case 2: //From Islamic
                        nextClass = FromIslamic.class;
                        switchTime = System.currentTimeMillis();
                        if (interstitialAds.isAdAvailable() && interstitialAds.isTimeValidToDisplay() && createdTime > 1.3789937E12F && (switchTime - createdTime) / 1000d >= ads.getAdsBackPeriod()) {
                            interstitialAds.showWaitDialog("", 4);
                            break;
                        } else {
                            exitScreen(false);
                            break;
                        }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        Logger.logVerbose("AAA", "YearModeYearModeYearMode === " + Double.toString(yearMode));
        if (yearMode == 1) {
            yearInput.setVisibility(View.VISIBLE);
            yearPicker.setVisibility(View.GONE);
        } else {
            yearInput.setVisibility(View.GONE);
            yearPicker.setVisibility(View.VISIBLE);

            // The year list runs from 1910 to 2110 inclusive, so a position maps back to a year as
            // minYear + position.
            List<String> yearNumbers = new ArrayList<>();
            for (int year = minYear; year <= maxYear; year++) {
                yearNumbers.add("" + year);
            }
            List<String> data = new ArrayList<>(yearNumbers);
            yearPicker.setData(data);
        }

        // Each month label is the name followed by its 1-based number, for example "March - 3".
        // Position i - 1 therefore holds month i.
        List<String> monthNames = new ArrayList<>();
        String[] monthsArray = LocaleHelper.isFarsi() ? HolidayTable.GREGORIAN_MONTH_NAMES_FA : HolidayTable.GREGORIAN_MONTH_NAMES_EN;
        monthNames.addAll(Arrays.asList(monthsArray));
        List<String> monthNumbers = new ArrayList<>();
        for (int i = 1; i <= monthNames.size(); i++) {
            monthNumbers.add(monthNames.get(i - 1) + " - " + i);
        }
        List<String> data = new ArrayList<>(monthNumbers);
        monthPicker.setData(data);
        // Must come after the year and month data are set, because it selects positions inside
        // them.
        setToday();

        // Updates run when the scroll state changes, not in onWheelSelected. A year change can
        // alter February's length, so the day list is rebuilt before the display is redrawn.
        yearPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {
                // do nothing
            }

            @Override
            public void onWheelSelected(int position) {
                //do nothing
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
                updateDayPicker(monthPicker.getCurrentItemPosition() + 1);
                updateDisplay();
            }
        });

        // A new month can have a different number of days, so the day list is rebuilt before the
        // display is redrawn.
        monthPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {
                // do nothing
            }

            @Override
            public void onWheelSelected(int position) {
                //do nothing
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
                updateDayPicker(monthPicker.getCurrentItemPosition() + 1);
                updateDisplay();
            }
        });

        // A day change never alters the month length, so only the display is redrawn.
        dayPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {
                // do nothing
            }

            @Override
            public void onWheelSelected(int position) {
                //do nothing
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
                updateDisplay();
            }
        });

        // Runs after every edit. If the field was cleared, updateDayPicker's setText("0")
        // re-enters this watcher once; the nested pass sees "0" and finishes before the outer pass
        // resumes.
        yearInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                updateDayPicker(monthPicker.getCurrentItemPosition() + 1);
                updateDisplay();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });


        TextView today = (TextView) findViewById(R.id.today);
        today.setText(LocaleHelper.selectByLanguage("امروز","Today"));
        today.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets all pickers to the current date and redraws.
                setToday();
            }
        });

        // The stored key keeps the box state across launches: 0 means expanded, with the arrow
        // down and the summary line hidden, and 1 means collapsed, with the arrow up and the
        // summary line showing the numeric date. A click reads the stored value, flips the view
        // and writes the new value with apply, which saves in the background.
        final ImageView persianArrow = (ImageView) findViewById(R.id.arrow_persian);
        final LinearLayout persianBox = (LinearLayout) findViewById(R.id.persian_box);
        if (preferences.getInt("arrow_persian2", 0) == 0) {
            persianArrow.setImageResource(R.drawable.app_arrow_down);
            persianBox.setVisibility(View.VISIBLE);
            persianArrowText.setVisibility(View.GONE);
        } else {
            persianArrow.setImageResource(R.drawable.app_arrow_up);
            persianBox.setVisibility(View.GONE);
            persianArrowText.setVisibility(View.VISIBLE);
        }
        persianArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (preferences.getInt("arrow_persian2", 0) == 0) {
                    persianArrow.setImageResource(R.drawable.app_arrow_up);
                    persianArrowText.setVisibility(View.VISIBLE);
                    AppUtils.collapseView(persianBox);
                    preferencesEditor.putInt("arrow_persian2", 1).apply();
                }
                else {
                    persianArrow.setImageResource(R.drawable.app_arrow_down);
                    persianArrowText.setVisibility(View.GONE);
                    AppUtils.expandView(persianBox);
                    preferencesEditor.putInt("arrow_persian2", 0).apply();
                }
            }
        });

        // Same collapse toggle as the Persian box, kept under its own key.
        final ImageView miladyArrow = (ImageView) findViewById(R.id.arrow_milady);
        final LinearLayout miladyBox = (LinearLayout) findViewById(R.id.milady_box);
        if (preferences.getInt("arrow_milady2", 0) == 0) {
            miladyArrow.setImageResource(R.drawable.app_arrow_down);
            miladyBox.setVisibility(View.VISIBLE);
            miladyArrowText.setVisibility(View.GONE);
        } else {
            miladyArrow.setImageResource(R.drawable.app_arrow_up);
            miladyBox.setVisibility(View.GONE);
            miladyArrowText.setVisibility(View.VISIBLE);
        }
        miladyArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (preferences.getInt("arrow_milady2", 0) == 0) {
                    miladyArrow.setImageResource(R.drawable.app_arrow_up);
                    miladyArrowText.setVisibility(View.VISIBLE);
                    AppUtils.collapseView(miladyBox);
                    preferencesEditor.putInt("arrow_milady2", 1).apply();
                }
                else {
                    miladyArrow.setImageResource(R.drawable.app_arrow_down);
                    miladyArrowText.setVisibility(View.GONE);
                    AppUtils.expandView(miladyBox);
                    preferencesEditor.putInt("arrow_milady2", 0).apply();
                }
            }
        });

        // Same collapse toggle again, for the Islamic box.
        final ImageView arabicArrow = (ImageView) findViewById(R.id.arrow_arabic);
        final LinearLayout arabicBox = (LinearLayout) findViewById(R.id.arabic_box);
        if (preferences.getInt("arrow_arabic2", 0) == 0) {
            arabicArrow.setImageResource(R.drawable.app_arrow_down);
            arabicBox.setVisibility(View.VISIBLE);
            arabicArrowText.setVisibility(View.GONE);
        } else {
            arabicArrow.setImageResource(R.drawable.app_arrow_up);
            arabicBox.setVisibility(View.GONE);
            arabicArrowText.setVisibility(View.VISIBLE);
        }
        arabicArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (preferences.getInt("arrow_arabic2", 0) == 0) {
                    arabicArrow.setImageResource(R.drawable.app_arrow_up);
                    arabicArrowText.setVisibility(View.VISIBLE);
                    AppUtils.collapseView(arabicBox);
                    preferencesEditor.putInt("arrow_arabic2", 1).apply();
                }
                else {
                    arabicArrow.setImageResource(R.drawable.app_arrow_down);
                    arabicArrowText.setVisibility(View.GONE);
                    AppUtils.expandView(arabicBox);
                    preferencesEditor.putInt("arrow_arabic2", 0).apply();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AppUtils.buildOptionsMenu(this.getApplicationContext(), menu, 0, 1, 1, 1, 1, 1);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the delayed ads runnable that onResume may still have pending, and stops
        // interstitial loading.
        handler.removeCallbacks(adsRunnable);
        interstitialAds.cancelLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shared menu handling runs first, then the framework's default.
        AppUtils.onMenuItemSelected(this, getApplicationContext(), item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        ads.onPauseAds();
        interstitialAds.pauseLoading();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        interstitialAds.logLaunchedFromHistory();
    }

    @Override
    public void onResume() {
        super.onResume();
        ads.onResumeAds();

        adsRunnable = new Runnable() {
            @Override
            public void run() {
                if (ads != null) {
                    ads.initAdsIfConsented();
                }
            }
        };

        handler.postDelayed(adsRunnable, 1500);

        interstitialAds.onResume();
        AppUtils.requestNotificationPermission(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session is opened here and closed in onStop, so the two calls stay paired
        // with the visible lifetime.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        ads.stopAds();
    }
}
