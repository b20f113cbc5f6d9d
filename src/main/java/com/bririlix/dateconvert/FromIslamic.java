/*
 * Converts an Islamic (Hijri) date into Gregorian and Solar Hijri (Persian) dates and shows the
 * results, with weekday, leap-year mark, age since each date and zodiac sign. The user picks day
 * and month on wheels and the year on a wheel or in a text field, depending on a saved setting.
 * Every wheel or text change rebuilds the day wheel where needed and calls updateDisplay, which
 * goes from the Islamic date to a Julian Day Number and from there to the other calendars. Tapping
 * a result opens a popup to copy or share its text. The action-bar spinner moves to the other
 * converter screens, sometimes by way of an interstitial ad whose dismiss or failure callback
 * finishes the move.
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
import android.view.Window;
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
import net.londatiga.android.QuickAction;

import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class FromIslamic extends AppCompatActivity {

    /**
     * Target screen picked in the action-bar spinner; exitApp opens it when set, and otherwise
     * closes this screen.
     */
    Class nextActivity;
    private AppUtils appHelper;
    private FirebaseAnalytics analytics;
    private TextView persian_age, islamic_age, gregorian_age, zodiac_text;
    private ClipboardManager clipboard;
    private WheelPicker dayPicker;
    private WheelPicker monthPicker;
    private WheelPicker yearPicker;
    private EditText yearInput;
    private TextView islamicStringView, islamicNumericView, persianStringView, persianNumericView;
    private TextView miladyNumericView, miladyStringView;
    private Typeface typeface;
    private Toast toast;
    private Toolbar toolbar;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Year input mode read from the "YearMode" preference: 1 means the typed yearInput, any other
     * value means yearPicker.
     */
    private int yearAsText;
    private TextView persianArrowText;
    private TextView arabicArrowText;
    private TextView miladyArrowText;
    private ImageView zodiacImage;
    /**
     * Zero-based day position that setToday computes; the delayed runnable there reads it again,
     * so it is kept as a field.
     */
    private int selectedDay;
    /**
     * Main-looper handler that onResume uses for pendingRunnable; onDestroy removes that runnable
     * from it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingRunnable;
    /**
     * True for two seconds after a first back press; a second press within that time closes the
     * screen.
     */
    private boolean backPressed = false;
    /**
     * Range of the year wheel, both ends included (201 entries); a year's wheel position is the
     * year minus islamicMinYear, so 1446 sits at position 111.
     */
    private int islamicMinYear =1335;
    private int islamicMaxYear =1535;
    /**
     * startTime is set in onCreate and endTime when a spinner item is chosen; their difference in
     * seconds is checked against the ad back-period before an interstitial is shown.
     */
    long startTime = 0;
    long endTime = 0;
    private Ads ads;
    private InterstitialAds interstitialAds;
    private Activity activity = this;

    boolean adPending=false;

    private PrefsDatabase settings;



    /**
     * Returns the Solar Hijri month name for a zero-based month index, in Farsi or English. With
     * the "AfghanMon" setting at 2 it returns the zodiac name at that index instead; any other
     * value, including the default 0, gives the usual month name.
     */
    private String getAfghanMonth(int mon) {
        int afghan_month=settings.getInt("AfghanMon", 0);
        String m1;
        if (afghan_month == 2)
            m1 = LocaleHelper.isFarsi() ? HolidayTable.ZODIAC_NAMES_FA[mon] : HolidayTable.ZODIAC_NAMES_EN[mon];
        else
            m1 = LocaleHelper.isFarsi() ? HolidayTable.SOLAR_HIJRI_MONTH_NAMES_FA[mon] : HolidayTable.SOLAR_HIJRI_MONTH_NAMES_EN[mon];
        return m1;
    }


    /**
     * Text of the result view last tapped in onClickItem; the popup's copy and send actions use
     * it.
     */
    private String selectedText="";

    private QuickAction popupMenu;

    /**
     * Sets the pickers to today's Islamic date. Today's Gregorian date becomes a Julian Day
     * Number, the day correction shifts it, and the shifted number is converted to the Islamic
     * calendar, so the wheels match the date that FromGregorian shows for today.
     */
    private void setToday() {

        Calendar today = Calendar.getInstance();
        int todayYear = today.get(Calendar.YEAR);
        int todayMonth = today.get(Calendar.MONTH) + 1;  // Convert from zero-based to 1-based index.
        int todayDay = today.get(Calendar.DAY_OF_MONTH);


        // The 1-based month from the line above is what gregorianToJdn takes here.
        long todayJdn = CalendarConverter.gregorianToJdn(todayYear, todayMonth, todayDay);


        // [0]: day shift of the Islamic date, [1]: day to show instead of the computed one (0 if none)
        int[] dateVal = CalendarConverter.getDayCorrection(todayJdn);
        int day_shift=dateVal[0];

        // Applying the shift before conversion moves the whole date, so a shift of +1 can also
        // move month and year at a month's end.
        long correctedJdn = todayJdn + day_shift;


        int[] islamicDate = CalendarConverter.jdnToIslamic(correctedJdn);

        int gy = islamicDate[0];  // year
        int gm = islamicDate[1];  // month
        int gd = islamicDate[2];  // day

        if (yearAsText == 1) {
            yearInput.setText(Integer.toString(gy));
        } else {
            yearPicker.setSelectedItemPosition(gy-islamicMinYear);
        }
        monthPicker.setSelectedItemPosition(gm-1);
        // The day wheel must be rebuilt for the new month before a day is selected, so a 30th day
        // has a slot to land on in a 30-day month.
        updateDayWheel(gm);
        // A nonzero override in dateVal[1] replaces the computed day number; the month and year
        // stay as computed.
        int day=dateVal[1];if (day==0) {day = gd;}
        selectedDay=day -1;
        int maxDays = dayPicker.getData().size();
        // Clamps to the last slot: an override of 30 in a 29-day month gives position 28 instead
        // of 29.
        if (selectedDay >= maxDays) selectedDay = maxDays - 1;
        dayPicker.setSelectedItemPosition(selectedDay);
        // Selects the same clamped day again 800 ms later, reading the wheel's size anew. This
        // Handler is bound to the calling thread's looper and not to the handler field, so
        // onDestroy does not remove it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int maxDays = dayPicker.getData().size();
                if (selectedDay >= maxDays) selectedDay = maxDays - 1;
                dayPicker.setSelectedItemPosition(selectedDay);
            }
        }, 800);


        // Refreshes the results right away from the wheels as just set.
        updateDisplay();
    }






    /**
     * Reads the Islamic date from the pickers (or the year field), finds its Gregorian and Persian
     * equivalents through a Julian Day Number, and writes every result view, age text and the
     * zodiac. The wheel listeners, the year text watcher and setToday all call it.
     */
    void updateDisplay() {
        int gy, gm, gd;
        int day = (dayPicker.getCurrentItemPosition() + 1);
        int dm = monthPicker.getCurrentItemPosition();
        int mon = dm + 1;

        if (yearAsText == 1) {
            String t = yearInput.getText().toString();
            // An empty field is filled with "0" so parsing below cannot fail on empty text; the
            // setText fires the text watcher once more, which then finds "0" and does not refill.
            if (t.length() == 0) {
                yearInput.setText("0");
                // Selected, so the digits typed next replace the 0.
                yearInput.selectAll();
                t="0";
            }
            // Parsing as a double and casting truncates a fractional entry, so "1446.7" gives
            // 1446.
            gy = (int) Double.parseDouble(t);
        } else {
            gy = yearPicker.getCurrentItemPosition() + islamicMinYear;
        }

        Logger.logVerbose("AAA","Islamic input day:"+Double.toString(day)+"   month:"+Double.toString(mon)+"  year="+gy);
        long jdn = CalendarConverter.islamicToJdn(gy, mon, day);

        // The correction is that of the Gregorian day the date lands on: of the days around jdn,
        // the one whose corrected Islamic date, as FromGregorian shows it, is the date entered. A
        // date that no day shows keeps the correction of jdn itself.
        int[] dateVal = CalendarConverter.getDayCorrection(jdn);
        int day_shift=dateVal[0];
        // Tries the day before, the day itself and the day after, in that order, so when two days
        // match, the earlier one wins. If the day after (s = 1) shows the entered date, day_shift
        // becomes -1 and the subtraction below moves jdn to jdn + 1.
        for (int s = -1; s <= 1; s++) {
            int[] val = CalendarConverter.getDayCorrection(jdn + s);
            int[] shown = CalendarConverter.jdnToIslamic(jdn + s + val[0]);
            // A nonzero override in val[1] is the day number that day shows, so it is compared in
            // place of the computed day.
            if (shown[0] == gy && shown[1] == mon && (val[1] == 0 ? shown[2] : val[1]) == day) {
                day_shift = -s;
                break;
            }
        }
        // islamicYear, islamicMonth and islamicDay keep the Islamic date as entered. gy, gm and gd
        // are reused below for the Gregorian result.
        int islamicYear =gy;
        int islamicMonth =mon;
        int islamicDay =day;
        // From here on jdn is the Gregorian day that carries the entered Islamic date; the
        // Gregorian, Persian, weekday and age results all use this value.
        jdn -= day_shift;

        int[] gregorian = CalendarConverter.jdnToGregorian(jdn);
        gy = gregorian[0];
        gm = gregorian[1];
        gd = gregorian[2];
        // getWeekDay's result is used as a 1-based index below (dw - 1), so it is expected in 1 to
        // 7.
        int gdw=  CalendarConverter.getWeekDay(gy, gm, gd);

        String s_mil_num = " " + Integer.toString(gy) + "/" + Integer.toString(gm) + "/" + Integer.toString(gd);
        // Gregorian month gm is 1-based, hence gm - 1 into the name tables.
        String s_mil_str = "" + Integer.toString(gd) + " " + (LocaleHelper.isFarsi() ? HolidayTable.GREGORIAN_MONTH_NAMES_FA[gm - 1] : HolidayTable.GREGORIAN_MONTH_NAMES_EN[gm - 1]) + " " + Integer.toString(gy) + "" ;



        String s_islamic_str, s_islamic_num;



        int dw =  gdw;
        int dd = islamicDay;
        s_islamic_num = " " + Integer.toString(islamicYear) + "/" + Integer.toString(islamicMonth) + "/" + Integer.toString(islamicDay);
        // The weekday comes from the Gregorian day found above, while day, month name (indexed by
        // the zero-based dm) and year are the entered Islamic values.
        s_islamic_str = "" + (LocaleHelper.isFarsi() ? HolidayTable.WEEKDAY_NAMES_FA[dw-1] : HolidayTable.WEEKDAY_NAMES_EN[dw-1]) + "، " + Integer.toString(dd) + " " + (LocaleHelper.isFarsi() ? HolidayTable.ISLAMIC_MONTH_NAMES_FA[dm] : HolidayTable.ISLAMIC_MONTH_NAMES_EN[dm]) + " " + Integer.toString(islamicYear) + "";

        islamicStringView.setText( s_islamic_str);
        islamicNumericView.setText( s_islamic_num);
        arabicArrowText.setText(": " + s_islamic_num);

        miladyStringView.setText(s_mil_str);
        miladyNumericView.setText(s_mil_num);
        miladyArrowText.setText( ": " + s_mil_num);



        // The Persian date is taken from the same corrected jdn, so it refers to the same day as
        // the Gregorian result.
        int[] persianDate = CalendarConverter.jdnToPersian(jdn);
        int py = persianDate[0];
        int pm = persianDate[1];
        int pd = persianDate[2];


        String s_iranian_str, s_iranian_num;
        String s_leap = "";



        // The leap mark is appended only to the numeric form, not to the text form.
        if(CalendarConverter.isPersianLeapYear(py)) s_leap = LocaleHelper.selectByLanguage(" - سال کبیسه","- leap year");
        s_iranian_num = " " + Integer.toString(py) + "/" + Integer.toString(pm) + "/" + Integer.toString(pd)+s_leap;
        s_iranian_str = Integer.toString( pd) + " " + getAfghanMonth(pm - 1) + " " + Integer.toString(py);



        persianStringView.setText( s_iranian_str);
        persianNumericView.setText( s_iranian_num);
        persianArrowText.setText(": " +  s_iranian_num);



        // s_islamic_num is reused here as a scratch string for each age text; the Gregorian age
        // uses the converted date gy, gm, gd.
        s_islamic_num = CalendarConverter.getAgeText(CalendarConverter.getAgeDifference(gy, gm, gd));
        gregorian_age.setText(s_islamic_num);


        s_islamic_num = CalendarConverter.getAgeText(CalendarConverter.getPersianDifferenceFromToday(py, pm, pd));
        persian_age.setText(s_islamic_num);


        s_islamic_num = CalendarConverter.getAgeText(CalendarConverter.getIslamicDifferenceFromToday(islamicYear, islamicMonth, islamicDay));
        islamic_age.setText(s_islamic_num);


        // The zodiac sign is looked up from the Persian month and day; its index selects the
        // description in both languages and the image.
        int zodiacIndex=CalendarConverter.getZodiacIndex(pm, pd);
        zodiac_text.setText(LocaleHelper.selectByLanguage("برج فلکی: " + HolidayTable.ZODIAC_DESCRIPTIONS_FA[zodiacIndex], "Zodiac: " + HolidayTable.ZODIAC_DESCRIPTIONS_EN[zodiacIndex]));
        zodiacImage.setImageResource(HolidayTable.ZODIAC_IMAGES[zodiacIndex]);

    }

    /**
     * Builds the copy/send popup once; onClickItem fills selectedText and shows it. The typeface
     * must be loaded before this runs, since the popup takes it here.
     */
    void setupPopupMenu() {

        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        ActionItem item_copy = new ActionItem(
                1,
                LocaleHelper.selectByLanguage("کپی","Copy"),
                getResources().getDrawable(R.drawable.icon_copy));
        ActionItem item_send = new ActionItem(
                2,
                LocaleHelper.selectByLanguage("ارسال","Send"),
                getResources().getDrawable(R.drawable.icon_message));

        popupMenu = new QuickAction(getApplicationContext(), QuickAction.VERTICAL);
        popupMenu.setTypeface(typeface);
        popupMenu.setTextSize(16);

        popupMenu.addActionItem(item_copy);
        popupMenu.addActionItem(item_send);



        popupMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Action ids 1 and 2 match the ids given to item_copy and item_send above.
                switch (actionId) {
                    case 1: // copy
                        clipboard.setText(selectedText);
                        showToast(LocaleHelper.selectByLanguage("کپی شد","done"));
                        break;
                    case 2: // send
                        // A plain-text ACTION_SEND wrapped in a chooser lets the user pick any app
                        // that accepts shared text.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, selectedText);
                        sendIntent.setType("text/plain");



                        Intent i = Intent.createChooser(sendIntent, LocaleHelper.selectByLanguage("ارسال از طریق","Send by:"));
                        startActivity(i);



                        break;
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
     * Leaves this screen. With nextActivity set it opens that screen and finishes at once; without
     * one it marks the app for a first launch and finishes, after an 800 ms toast delay when toast
     * is true.
     */
    protected void exitApp(boolean toast) {
        Logger.logVerbose("AAA","myFinish");
        if (nextActivity!=null) {
            Logger.logVerbose("AAA","ads_back_toClass="+nextActivity.toString());
            Intent i = new Intent();

            i.setClass(getApplicationContext(), nextActivity);

            // FLAG_ACTIVITY_CLEAR_TOP reuses an instance of the target already in the back stack
            // and clears the activities above it.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {

            App.getInstance().isFirstLaunch=true;
            if (toast) {
                showToast(LocaleHelper.selectByLanguage("در حال خروج...","Closing app ..."));
                // disable activity touch
                AppUtils.disableActivityTouch(this);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 800);
                // Returning here keeps the finish call below from closing the screen before the
                // delay ends.
                return;
            }

        }
        finish();
    }


    /**
     * Shows one short toast at a time: any toast still on screen is cancelled before the new one
     * is made.
     */
    void showToast(String s) {
        if (toast  != null)  {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) { // API < 30
            // Only on Q and below is the toast's default view a LinearLayout whose first child is
            // the message TextView, so the custom typeface is set on it only there.
            TextView toastText = (TextView)((LinearLayout)toast.getView()).getChildAt(0);
            toastText.setTypeface(typeface);
        }
        toast.show();
    }

    /**
     * Rebuilds the day wheel for a 1-based Islamic month and keeps the current day position where
     * it still fits.
     */
    void updateDayWheel(int mon){
        int current_day=0;
        Logger.logVerbose("AAA","mon===>>>>>>>>"+mon);
        if(dayPicker !=null) {current_day=dayPicker.getCurrentItemPosition();}
        List < String > dataList = new ArrayList < > ();


        int days;
        // Even months get 29 days and odd months 30, with month 12 also at 30: month 1 gives 30,
        // month 2 gives 29, month 12 gives 30.
        if (mon%2==0 && mon!=12){days=29;} else {days=30;}

        for (int i = 1; i <= days; i++) {
            dataList.add("" + i);
        }


        List data = new ArrayList(dataList);
        dayPicker.setData(data);
        // A position past the new end moves to the last day: position 29 (day 30) becomes 28 when
        // month 2 has 29 days.
        if (current_day >=dataList.size())  {current_day= dataList.size()-1;}
        dayPicker.setSelectedItemPosition(current_day);
    }



    /**
     * Wraps the base context with the app's locale before the activity uses it, so resources and
     * layout follow the chosen language.
     */
    @Override
    //* own context to replace default Context
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextLocaleHelper.wrap(newBase));
    }

     @Override
    public void onBackPressed() {
        if (backPressed) {
            // Second press: Close the app
            exitApp(false);
            return;
        }
        backPressed = true;
        showToast(LocaleHelper.selectByLanguage("برای خروج دوباره کلید بازگشت را بزنید", "\u0650Press once again to exit!"));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressed = false;
            }
        }, 2000); // Reset backPressed flag after 2 seconds
    }

    /**
     * Briefly shrinks the tapped view to 95% about its centre and back, then opens the copy/send
     * popup for its text. The view must be a TextView, because its text is read by a cast.
     */
    public void onClickItem(View v) {
        // Create a scale animation
        Animation scaleAnimation = new ScaleAnimation(
                1.0f, 0.95f, // Start scale X, End scale X
                1.0f, 0.95f, // Start scale Y, End scale Y
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot X (relative to view)
                Animation.RELATIVE_TO_SELF, 0.5f  // Pivot Y (relative to view)
        );

        // Configure animation properties
        scaleAnimation.setDuration(200); // Duration in milliseconds
        // One reversed repeat makes the run 400 ms in all, 200 ms to shrink and 200 ms back, and
        // it ends at full size.
        scaleAnimation.setRepeatCount(1); // Repeat once (shrink and return)
        scaleAnimation.setRepeatMode(Animation.REVERSE); // Reverse the animation to return to normal size
        scaleAnimation.setFillAfter(true); // Keep the final scale after animation ends
        v.startAnimation(scaleAnimation); // Apply animation to the view
        // selectedText must be set before the popup shows, since both popup actions read it.
        selectedText = ((TextView)v).getText().toString();
        popupMenu.show(v);
        popupMenu.setAnimStyle(QuickAction.ANIM_REFLECT);


    }

    /**
     * Sets up ads, layout direction, settings, typeface, popup, toolbar and spinner, fills the
     * wheels, selects today, and only then attaches the wheel and text listeners, so the first
     * selection does not set them off.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        analytics = FirebaseAnalytics.getInstance(this);
        ApplicationInitializer.initialize(getApplicationContext());
        // Initialize the Ads class
        ads = new Ads(this, getApplicationContext());
        setContentView(R.layout.from_islamic);
        // The consent form is requested after setContentView, once the activity has its layout.
        ads.requestConsentForm();

        // Apply correct layout direction to all views in the activity
        Window w = getWindow();
        // Sets RTL for Farsi and LTR otherwise on the first child of the content frame, so all
        // views below it follow the language.
        View decorView = w.findViewById(android.R.id.content);
        ViewGroup vgAll = (ViewGroup) decorView;  // Parent Layout
        View parent = (View) vgAll.getChildAt(0);
        parent.setLayoutDirection(
                LocaleHelper.isFarsi() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR
        );


        // Start of the period that the spinner compares with the ad back-period.
        startTime = System.currentTimeMillis();
        settings =  PrefsDatabase.getInstance(getApplicationContext());
        TapsellConfiguration tapsellConfiguration = new TapsellConfiguration(App.getInstance());
        tapsellConfiguration.setDebugMode(false);

        Tapsell.initialize(
                App.getInstance(),
                "YOUR_TAPSELL_APP_KEY"
        );

        appHelper=new AppUtils(this, getApplicationContext());
        // "UserInfo" holds the year mode, the display toggles and the collapsed state of each
        // result box.
        prefs = getSharedPreferences("UserInfo", 0);
        prefsEditor = prefs.edit();
        typeface =  AppUtils.loadTypefaceOrDefault(this, "", Typeface.DEFAULT);


        FlurryAgent.logEvent("From Islamic", true);
        // setupPopupMenu must come after the typeface load above, because it applies that
        // typeface.
        setupPopupMenu();

        findViewById(R.id.toolbar_shadow).setVisibility(View.GONE);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setIcon(R.mipmap.ic_launcher);
        ab.setDisplayShowTitleEnabled(false);
        ab.setCustomView(R.layout.actionbar_custom_view);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Interstitials for this screen; the listener below tells exit codes 1 and 4 from other
        // codes.
        interstitialAds = new InterstitialAds(this, ads, 2);
        interstitialAds.setEventNames("In App Ads Show", "in_app_ads_show", "In App Ads Show Preload", "in_app_ads_show_preload");
        interstitialAds.setAdListener(new InterstitialAds.AdDisplayListener() {


            @Override
            public void onAdLoaded2(int code) {
                Logger.logVerbose("AAA", "interstitial_ads onReady : " + interstitialAds.getCurrentAdType());
            }

            @Override
            public void onAdDismissed(int code) {
                // Codes 1 and 4 are exit paths (the spinner shows its ad with 4): when the ad
                // closes, exitApp goes to nextActivity. Any other code loads the next ad instead.
                if (code==1 || code==4) {
                    Logger.logVerbose("AAA", "interstitial_ads_exit onClose : "+ interstitialAds.getCurrentAdType());
                    exitApp(true);
                } else {
                    Logger.logVerbose("AAA", "interstitial_ads onClose : "+ interstitialAds.getCurrentAdType());
                    interstitialAds.loadAd2(); // Load a new ad after one has been closed
                }
            }

            @Override
            public void onAdOpened(int code) {
                Logger.logVerbose("AAA", "interstitial_ads onOpen : "+ interstitialAds.getCurrentAdType());
            }

            @Override
            public void onAdFailed(int code) {
                // A failed ad on an exit path still leaves the screen, without the closing toast,
                // so the move the user picked goes ahead.
                if (code==1 || code==4) {
                    Logger.logVerbose("AAA", "interstitial_ads_exit onFail : "+ interstitialAds.getCurrentAdType());
                    exitApp(false);
                } else{

                Logger.logVerbose("AAA", "interstitial_ads onFail : "+ interstitialAds.getCurrentAdType());
                interstitialAds.loadAd2();}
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

        // Read before the year views are set up, since it picks which of the two year inputs is
        // shown and filled.
        yearAsText = prefs.getInt("YearMode", 0);

        Spinner spinnerActionBar=(Spinner)ab.getCustomView().findViewById(R.id.spinner_actionbar);
        zodiacImage=(ImageView)findViewById(R.id.image_zodiac);
        islamic_age=(TextView)findViewById(R.id.islamic_age);
        persian_age=(TextView)findViewById(R.id.persian_age);
        gregorian_age=(TextView)findViewById(R.id.gregorian_age);
        zodiac_text= findViewById(R.id.tv_zodiac);
        islamicStringView = findViewById(R.id.islamic_string);
        islamicNumericView = findViewById(R.id.islamic_numerical);
        persianStringView = findViewById(R.id.persian_string);
        persianNumericView = findViewById(R.id.persian_numerical);

        miladyNumericView = findViewById(R.id.gregorian_numerical);
        miladyStringView = findViewById(R.id.gregorian_string);

        ((TextView)findViewById(R.id.persian_txt)).setText(LocaleHelper.selectByLanguage("تاریخ شمسی","Shamsi Date"));
        ((TextView)findViewById(R.id.gregorian_txt)).setText(LocaleHelper.selectByLanguage("تاریخ میلادی","Gregorian Date"));
        ((TextView)findViewById(R.id.islamic_txt)).setText(LocaleHelper.selectByLanguage("تاریخ قمری","Islamic Date"));

        // Each setting defaults to 1 (shown); 0 hides its rows for all three calendars at once.
        if (prefs.getInt("Zodiac", 1)==0){findViewById(R.id.TableRow_Zodiac).setVisibility(View.GONE);}
        if (prefs.getInt("ShowAge", 1)==0){
            findViewById(R.id.TableRow3).setVisibility(View.GONE);
            findViewById(R.id.TableRow6).setVisibility(View.GONE);
            findViewById(R.id.TableRow9).setVisibility(View.GONE);
        }
        if (prefs.getInt("ShowDateNum", 1)==0){
            findViewById(R.id.TableRow2).setVisibility(View.GONE);
            findViewById(R.id.TableRow5).setVisibility(View.GONE);
            findViewById(R.id.TableRow8).setVisibility(View.GONE);
        }
        if (prefs.getInt("ShowDateStr",1)==0){
            findViewById(R.id.TableRow1).setVisibility(View.GONE);
            findViewById(R.id.TableRow4).setVisibility(View.GONE);
            findViewById(R.id.TableRow7).setVisibility(View.GONE);
        }


        // Entries 0 to 2 are Persian, Gregorian and Hijri; index 2 is this screen.
        String[] menu_fa=new String[]{"تبدیل تاریخ از شمسی","تبدیل تاریخ از میلادی","تبدیل تاریخ از قمری"};
        String[] menu_en=new String[]{"Persian Calendar","Gregorian Calendar","Hijri Calendar"};
        ArrayAdapter<String> ar =new ArrayAdapter<String>(this, R.layout.my_simple_spinner_dropdown_item, LocaleHelper.isFarsi()?menu_fa:menu_en){
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView)  view;
                tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                return view;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                return v;
            }};
        ar.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);

        spinnerActionBar.setAdapter(ar);
        // This screen's own entry is selected; choosing it does nothing, since position 2 falls to
        // the default case and returns.
        spinnerActionBar.setSelection(2);
        spinnerActionBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,int pos, long arg3) {
                // Cases 0 and 1 set the target screen first, so both the ad callbacks and exitApp
                // below use it.
                switch (pos) {
                    case 0:
                        nextActivity=FromPersian.class;
                        endTime = System.currentTimeMillis();
                        if (interstitialAds.isAdAvailable()&& interstitialAds.isTimeValidToDisplay()) {
                            // The ad is shown only when startTime is above a fixed threshold and
                            // at least getAdsBackPeriod seconds have passed since onCreate;
                            // showing it returns early and leaves the move to the ad callbacks.
                            if (startTime > 1378993735321f && (endTime - startTime) / 1000.0 >= ads.getAdsBackPeriod()) {
                                interstitialAds.showWaitDialog("", 4);
                                return;
                            }
                        }
                        break;
                    case 1:
                        nextActivity=FromGregorian.class;
                        endTime = System.currentTimeMillis();
                        if (interstitialAds.isAdAvailable()&&interstitialAds.isTimeValidToDisplay()) {
                            if (startTime > 1378993735321f && (endTime - startTime) / 1000.0 >= ads.getAdsBackPeriod()) {
                                interstitialAds.showWaitDialog("", 4);
                                return;
                            }
                        }
                        break;
                    default:
                        return;
                }
                // Reached when no ad was shown: moves to the chosen screen at once.
                exitApp(false);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0){}
        });




        Logger.logVerbose("AAA", "YearModeYearModeYearMode === "+Double.toString(yearAsText));
        // Only the input in use is shown; the year wheel is filled only in wheel mode.
        if (yearAsText == 1) {
            yearInput.setVisibility(View.VISIBLE);
            yearPicker.setVisibility(View.GONE);
        } else {
            yearInput.setVisibility(View.GONE);
            yearPicker.setVisibility(View.VISIBLE);

            List < String > dataList = new ArrayList < > ();


            // Fills the wheel with 1335 to 1535 so that position plus islamicMinYear gives back
            // the year.
            for (int i = islamicMinYear; i <= islamicMaxYear; i++) {
                dataList.add("" + i);
            }


            List data = new ArrayList(dataList);
            yearPicker.setData(data);
        }

        List < String > dataList2 = new ArrayList < > ();
        List< String > tmpList = new ArrayList<String>();
        tmpList.addAll( Arrays.asList (LocaleHelper.isFarsi()?HolidayTable.ISLAMIC_MONTH_NAMES_FA:HolidayTable.ISLAMIC_MONTH_NAMES_EN));
        // Each month entry becomes "name - n" with n counting from 1, so position p stands for
        // month p + 1.
        int _i = 1;
        int _iEnd = tmpList.size();
        while (_i <= _iEnd) {
            dataList2.add(tmpList.get(_i - 1) + " - " + _i);
            ++ _i;
        }


        List data2 = new ArrayList(dataList2);
        monthPicker.setData(data2);

        // The year, month and day lists must be filled before this call, since setToday selects
        // positions in them.
        setToday();

        yearPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {

            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {
                // A year change also rebuilds the day wheel for the current month and then
                // recomputes the results.
                updateDayWheel(monthPicker.getCurrentItemPosition()+1);
                updateDisplay();
            }
        });



        monthPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {

            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {
                // A new month can change the day count between 29 and 30, so the day wheel is
                // rebuilt before the display reads it.
                updateDayWheel(monthPicker.getCurrentItemPosition()+1);
                updateDisplay();
            }
        });



        dayPicker.setOnWheelChangeListener(
                new WheelPicker.OnWheelChangeListener() {
                    @Override
                    public void onWheelScrolled(int offset) {

                    }

                    @Override
                    public void onWheelSelected(int position) {

                    }

                    @Override
                    public void onWheelScrollStateChanged(int state) {
                        // A day change leaves the day count as it is, so only the results are
                        // recomputed.
                        updateDisplay();
                    }
                });




        yearInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int before, int start, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit of the year field recomputes the results; an empty field is turned
                // into "0" inside updateDisplay.
                updateDayWheel(monthPicker.getCurrentItemPosition()+1);
                updateDisplay();
            }
        });


        // Today sets all wheels back to the current Islamic date.
        TextView buttonToday = (TextView) findViewById(R.id.today);
        buttonToday.setText(LocaleHelper.selectByLanguage("امروز", "Today"));
        buttonToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToday();
            }
        });

        final ImageView persianArrowImage = (ImageView) findViewById(R.id.arrow_persian);
        final LinearLayout persianBox = (LinearLayout) findViewById(R.id.persian_box);
        // Each result box keeps its state under its own key: 0 (default) shows the full box and
        // hides the one-line summary, 1 collapses the box and shows ": date" next to the arrow.
        // The same pattern is repeated for the Gregorian and Islamic boxes below.
        if (prefs.getInt("arrow_persian3", 0) == 0) {
            persianArrowImage.setImageResource(R.drawable.app_arrow_down);
            persianBox.setVisibility(View.VISIBLE);
            persianArrowText.setVisibility(View.GONE);
        } else {
            persianArrowImage.setImageResource(R.drawable.app_arrow_up);
            persianBox.setVisibility(View.GONE);
            persianArrowText.setVisibility(View.VISIBLE);
        }
        persianArrowImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles by reading the saved key instead of the view state, then saves the new
                // value with apply so it holds on the next launch.
                if (prefs.getInt("arrow_persian3", 0) == 0) {
                    persianArrowImage.setImageResource(R.drawable.app_arrow_up);
                    persianArrowText.setVisibility(View.VISIBLE);
                    AppUtils.collapseView(persianBox);
                    prefsEditor.putInt("arrow_persian3", 1).apply();
                } else {
                    persianArrowImage.setImageResource(R.drawable.app_arrow_down);
                    persianArrowText.setVisibility(View.GONE);
                    AppUtils.expandView(persianBox);
                    prefsEditor.putInt("arrow_persian3", 0).apply();
                }
            }
        });


        final ImageView miladyArrowImage = (ImageView) findViewById(R.id.arrow_milady);
        final LinearLayout miladyBox = (LinearLayout) findViewById(R.id.milady_box);
        // Same collapse pattern as the Persian box, for the Gregorian result under
        // "arrow_milady3".
        if (prefs.getInt("arrow_milady3", 0) == 0) {
            miladyArrowImage.setImageResource(R.drawable.app_arrow_down);
            miladyBox.setVisibility(View.VISIBLE);
            miladyArrowText.setVisibility(View.GONE);
        } else {
            miladyArrowImage.setImageResource(R.drawable.app_arrow_up);
            miladyBox.setVisibility(View.GONE);
            miladyArrowText.setVisibility(View.VISIBLE);
        }
        miladyArrowImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (prefs.getInt("arrow_milady3", 0) == 0) {
                    miladyArrowImage.setImageResource(R.drawable.app_arrow_up);
                    miladyArrowText.setVisibility(View.VISIBLE);
                    AppUtils.collapseView(miladyBox);
                    prefsEditor.putInt("arrow_milady3", 1).apply();
                } else {
                    miladyArrowImage.setImageResource(R.drawable.app_arrow_down);
                    miladyArrowText.setVisibility(View.GONE);
                    AppUtils.expandView(miladyBox);
                    prefsEditor.putInt("arrow_milady3", 0).apply();
                }
            }
        });

        final ImageView arabicArrowImage = (ImageView) findViewById(R.id.arrow_arabic);
        final LinearLayout arabicBox = (LinearLayout) findViewById(R.id.arabic_box);
        // Same collapse pattern as the Persian box, for the Islamic result under "arrow_arabic3".
        if (prefs.getInt("arrow_arabic3", 0) == 0) {
            arabicArrowImage.setImageResource(R.drawable.app_arrow_down);
            arabicBox.setVisibility(View.VISIBLE);
            arabicArrowText.setVisibility(View.GONE);
        } else {
            arabicArrowImage.setImageResource(R.drawable.app_arrow_up);
            arabicBox.setVisibility(View.GONE);
            arabicArrowText.setVisibility(View.VISIBLE);
        }
        arabicArrowImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (prefs.getInt("arrow_arabic3", 0) == 0) {
                    arabicArrowImage.setImageResource(R.drawable.app_arrow_up);
                    arabicArrowText.setVisibility(View.VISIBLE);
                    AppUtils.collapseView(arabicBox);
                    prefsEditor.putInt("arrow_arabic3", 1).apply();
                } else {
                    arabicArrowImage.setImageResource(R.drawable.app_arrow_down);
                    arabicArrowText.setVisibility(View.GONE);
                    AppUtils.expandView(arabicBox);
                    prefsEditor.putInt("arrow_arabic3", 0).apply();
                }
            }
        });
    if (!AppUtils.hasStoragePermission(this)) {
        AppUtils.noOp(this);
            }

}

    /**
     * The options menu is built by AppUtils with the flags given here; true makes it show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        AppUtils.buildOptionsMenu(getApplicationContext(), menu,0,1,1,1,1,1);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the ad-init runnable posted in onResume, so it does not run after the screen is
        // destroyed.
        handler.removeCallbacks(pendingRunnable);
        interstitialAds.cancelLoading();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        AppUtils.onMenuItemSelected( this, getApplicationContext(),item);

        return super.onOptionsItemSelected(item);
    }


    /**
     * Ads and interstitial loading are paused here and resumed in onResume.
     */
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
        // Each resume posts a new runnable that starts ads 1.5 s later if consent was given; the
        // field keeps the latest one so onDestroy can remove it.
        pendingRunnable = new Runnable(){
            @Override
            public void run() {
                if (ads != null) {
                    ads.initAdsIfConsented();
                }
            }
        };
        handler.postDelayed(pendingRunnable,1500);
        interstitialAds.onResume();
        AppUtils.requestNotificationPermission(this);
    }



    /**
     * The Flurry session opens here and is closed in onStop, so each visible period is one
     * session.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);

    }
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        ads.stopAds();
    }
}
