/*
 * Drives the three converter screens, About, settings and buy screens through Robolectric. The
 * main looper stays paused, so idle decides when posted work, animations and wheel scrolling run.
 * Helpers select wheel dates, convert, fake finger drags and find shown dialogs; the tests then
 * read result TextViews, UserInfo and PrefsDatabase values, started intents and toasts.
 * Preferences are written before an activity is built because the screens read them during setup,
 * and a later build in the same test sees what earlier steps stored.
 */
package com.bririlix.dateconvert;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.itheima.wheelpicker.WheelPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import app.prefs.PrefsDatabase;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTest {

    /**
     * Moves the paused main looper's clock forward by ms and runs every message and frame due in
     * that span. The other test classes import it for the same purpose.
     */
    public static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A slow finger drag by dy pixels on the view, then time for the wheel to settle. */
    static void drag(View view, float dy) {
        // All events share the down time t and have event times 100 ms apart, so the wheel sees a
        // slow drag rather than a fling. The up event at t + 600 adds a pause before release.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves of a quarter of dy each; for example dy = -72 gives offsets -18, -36, -54 and
        // -72.
        for (int i = 1; i <= 4; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Two seconds let the wheel finish its settle scroll and fire its selection callback.
        idle(2000);
    }

    /**
     * Month and day positions are the 1-based value minus one. The year position is counted from
     * the wheel's first entry, which is parsed as a number: with a first entry of 1290, year 1403
     * is position 113.
     */
    static void select(Activity activity, int year, int month, int day) {
        ((WheelPicker) activity.findViewById(R.id.wheelpicker_month)).setSelectedItemPosition(month - 1);
        ((WheelPicker) activity.findViewById(R.id.wheelpicker_day)).setSelectedItemPosition(day - 1);
        WheelPicker years = activity.findViewById(R.id.wheelpicker_year);
        years.setSelectedItemPosition(year - Integer.parseInt((String) years.getData().get(0)));
    }

    /** Selects a date on a converter screen and converts it. */
    public static void show(Activity activity, int year, int month, int day) {
        select(activity, year, month, day);
        // Each screen has its own conversion method. Any activity that is neither FromPersian nor
        // FromGregorian is cast to FromIslamic and fails if it is something else.
        if (activity instanceof FromPersian) ((FromPersian) activity).updateConversion();
        else if (activity instanceof FromGregorian) ((FromGregorian) activity).updateDisplay();
        else ((FromIslamic) activity).updateDisplay();
    }

    /** The latest shown dialog that holds a view with the id. */
    static android.app.Dialog dialogWith(int id) {
        java.util.List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog backwards, so the most recently shown match wins, and skips
        // dialogs that are no longer showing. Returns null when nothing matches, and callers
        // dereference the result directly.
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i);
        return null;
    }

    static int itemHeight(View view) {
        // Assumes 36 dp per wheel item. At density 1.0 that is 36 px, so -2 * itemHeight is a 72
        // px upward drag.
        return (int) (36 * view.getResources().getDisplayMetrics().density);
    }

    @Test
    public void wheelDragConvertsOnEachScreen() {
        FromPersian persian = Robolectric.buildActivity(FromPersian.class).setup().get();
        select(persian, 1401, 1, 1);
        WheelPicker year = persian.findViewById(R.id.wheelpicker_year);
        // The finger moves up two items: the wheel settles on 1403 and the screen converts.
        drag(year, -2 * itemHeight(year));
        // Dragging two items up from 1401 lands on 1403, position 113 from 1290. 1403/1/1 converts
        // to 2024/3/20 and 1445/9/9, and the Gregorian text keeps its leading space.
        assertEquals(1403 - 1290, year.getCurrentItemPosition());
        assertEquals(" 2024/3/20", text(persian, R.id.gregorian_numerical));
        assertEquals("1445/9/9", text(persian, R.id.islamic_numerical));
        // A quick flick flings the wheel on; it comes to rest on an item and converts that.
        long t = SystemClock.uptimeMillis();
        float x = year.getWidth() / 2f, y = year.getHeight() - 5;
        year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 60, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 120, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(t, t + 21, MotionEvent.ACTION_UP, x, y - 120, 0));
        idle(5000);
        int flung = year.getCurrentItemPosition() + 1290;
        // The fling distance depends on the wheel's deceleration, so only "more than three years
        // past 1403" is required. Month and day stay at 1/1.
        assertTrue(flung > 1403 + 3);
        assertTrue(text(persian, R.id.persian_numerical).startsWith(flung + "/1/1"));

        FromGregorian gregorian = Robolectric.buildActivity(FromGregorian.class).setup().get();
        select(gregorian, 2024, 3, 18);
        WheelPicker day = gregorian.findViewById(R.id.wheelpicker_day);
        // Two items up from 2024/3/18 gives March 20, which is 1403/1/1. The screen marks that
        // Persian year as a leap year.
        drag(day, -2 * itemHeight(day));
        assertEquals("1403/1/1- leap year", text(gregorian, R.id.persian_numerical));
        assertEquals("1445/9/9", text(gregorian, R.id.islamic_numerical));

        FromIslamic islamic = Robolectric.buildActivity(FromIslamic.class).setup().get();
        idle(1000);  // "Today" sets the day once more after 800 ms
        select(islamic, 1446, 1, 12);
        WheelPicker islamicDay = islamic.findViewById(R.id.wheelpicker_day);
        // A positive dy drags downward and moves the day back two items. 1446/1/12 becomes
        // 1446/1/10, which is 2024/7/16 and 1403/4/26.
        drag(islamicDay, 2 * itemHeight(islamicDay));
        assertEquals(" 2024/7/16", text(islamic, R.id.gregorian_numerical));
        assertEquals(" 1403/4/26- leap year", text(islamic, R.id.persian_numerical));
    }

    @Test
    public void typedYearModeConverts() {
        // YearMode 1 is written before the build because setup reads it to show the typed year
        // field instead of the year wheel.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().putInt("YearMode", 1).commit();
        FromPersian activity = Robolectric.buildActivity(FromPersian.class).setup().get();
        EditText year = activity.findViewById(R.id.input_year);
        assertEquals(View.VISIBLE, year.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.wheelpicker_year).getVisibility());
        ((WheelPicker) activity.findViewById(R.id.wheelpicker_month)).setSelectedItemPosition(0);
        ((WheelPicker) activity.findViewById(R.id.wheelpicker_day)).setSelectedItemPosition(0);
        // Setting the text alone converts, with no call to updateConversion, so the screen reacts
        // to edits of the field.
        year.setText("1403");
        assertEquals(" 2024/3/20", text(activity, R.id.gregorian_numerical));
        // An emptied field is written back as 0, as the screen does; the year typed next replaces it.
        year.setText("");
        assertEquals("0", year.getText().toString());
        // Typing goes over the current selection, and the result of exactly "1403" shows that the
        // written-back 0 is not left in front of it.
        year.getText().replace(year.getSelectionStart(), year.getSelectionEnd(), "1403");
        assertEquals("1403", year.getText().toString());
        assertEquals(" 2024/3/20", text(activity, R.id.gregorian_numerical));
    }

    @Test
    public void settingsShapeTheScreens() {
        // AfghanMon lives in PrefsDatabase while the three display flags live in the UserInfo
        // preferences; both are set before the build. With AfghanMon 2 the first month entry reads
        // "Hamal - 1".
        PrefsDatabase.getInstance(RuntimeEnvironment.getApplication()).putInt("AfghanMon", 2);
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit()
                .putInt("ShowAge", 0).putInt("ShowDateNum", 0).putInt("Zodiac", 0).commit();
        FromPersian activity = Robolectric.buildActivity(FromPersian.class).setup().get();
        assertEquals("Hamal - 1", ((WheelPicker) activity.findViewById(R.id.wheelpicker_month)).getData().get(0));
        // With ShowAge, ShowDateNum and Zodiac all 0, these rows are hidden while TableRow1 stays
        // visible.
        for (int id : new int[]{R.id.TableRow3, R.id.TableRow6, R.id.TableRow9, R.id.TableRow2, R.id.TableRow5, R.id.TableRow8, R.id.TableRow_Zodiac})
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.TableRow1).getVisibility());
    }

    @Test
    public void todayCopySendAgePanelAndBoxes() {
        FromPersian activity = Robolectric.buildActivity(FromPersian.class).setup().get();
        // A fresh screen shows today. Its Gregorian text is captured first, so that after moving
        // to 1300/5/5, pressing Today must restore exactly that text.
        String today = text(activity, R.id.gregorian_numerical);
        select(activity, 1300, 5, 5);
        activity.updateConversion();
        activity.findViewById(R.id.today).performClick();
        assertEquals(today, text(activity, R.id.gregorian_numerical));
        Calendar now = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1, and the text has no zero padding, as in "
        // 2024/3/5".
        assertEquals(" " + now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH), today);

        // Copy / Send popup on a result text.
        activity.findViewById(R.id.gregorian_numerical).performClick();
        // The popup is taken from the application shadow. Its first child copies the clicked text
        // and its second sends it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup items = (ViewGroup) popup.getContentView();
        items.getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(today, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(popup.isShowing());
        // Copying closed the popup, so the result text is clicked again before the Send item is
        // used.
        activity.findViewById(R.id.gregorian_numerical).performClick();
        items.getChildAt(1).performClick();
        // Send goes through a chooser wrapping an intent whose EXTRA_TEXT is the result text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(today, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Age panel with totals.
        select(activity, 1400, 1, 1);
        activity.updateConversion();
        View panel = activity.findViewById(R.id.toast_age_more);
        activity.findViewById(R.id.age_more).performClick();
        // A second of idle lets posted work finish before the panel's visibility is read. The same
        // wait follows the close.
        idle(1000);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(text(activity, R.id.tv_age_more).contains("Total days spent: "));
        activity.findViewById(R.id.btn_age_toast_close).performClick();
        idle(1000);
        assertEquals(View.GONE, panel.getVisibility());

        // Collapse is remembered in UserInfo.
        activity.findViewById(R.id.arrow_milady).performClick();
        idle(1000);
        // The collapse is stored as arrow_milady1 = 1 in UserInfo, so a newly built screen starts
        // with milady_box hidden.
        assertEquals(1, activity.getSharedPreferences("UserInfo", 0).getInt("arrow_milady1", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.milady_arrow_txt).getVisibility());
        FromPersian again = Robolectric.buildActivity(FromPersian.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.milady_box).getVisibility());
    }

    @Test
    public void spinnerSwitchesCalendarAndBackExitsOnSecondPress() {
        ActivityController<FromPersian> controller = Robolectric.buildActivity(FromPersian.class).setup();
        FromPersian activity = controller.get();
        Spinner spinner = activity.getSupportActionBar().getCustomView().findViewById(R.id.spinner_actionbar);
        // Selecting position 2 without animation opens FromIslamic and finishes this screen. The
        // 100 ms idle lets the spinner's selection callback run.
        spinner.setSelection(2, false);
        idle(100);
        assertEquals(FromIslamic.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        FromGregorian gregorian = Robolectric.buildActivity(FromGregorian.class).setup().get();
        gregorian.onBackPressed();
        assertFalse(gregorian.isFinishing());
        // Waiting 2100 ms lets the first press expire. The next press again only warns, and the
        // one after it finishes the screen.
        idle(2100);
        gregorian.onBackPressed();
        assertFalse(gregorian.isFinishing());
        gregorian.onBackPressed();
        assertTrue(gregorian.isFinishing());

        FromPersian persian = Robolectric.buildActivity(FromPersian.class).setup().get();
        persian.onBackPressed();
        // FromPersian shows its exit toast on the first press and finishes on the second.
        assertEquals("\u0650Press once again to exit!", ShadowToast.getTextOfLatestToast());
        persian.onBackPressed();
        assertTrue(persian.isFinishing());
    }

    @Test
    public void optionsMenuOpensEachTarget() {
        FromPersian activity = Robolectric.buildActivity(FromPersian.class).setup().get();
        // A bare MenuBuilder lets onCreateOptionsMenu fill a menu outside any action bar. Item 200
        // holds the submenu with the ids tested below.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        MenuBuilder sub = (MenuBuilder) menu.findItem(200).getSubMenu();
        assertNotNull(sub.findItem(2).getIcon());
        assertNull(sub.findItem(9));  // no language switch once English was chosen at first start
        // Each pair is a menu item id and an index into classes. For example, {7, 1} clicks item 7
        // and expects SettingsActivity with from_widget true.
        int[][] targets = {{3, 0}, {7, 1}, {5, 2}, {2, 3}};
        Class<?>[] classes = {SettingsActivity.class, SettingsActivity.class, AboutActivity.class, BuyActivityHamrahPay.class};
        for (int[] t : targets) {
            shadowOf(activity).clickMenuItem(t[0]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(classes[t[1]].getName(), intent.getComponent().getClassName());
            if (t[0] == 7) assertTrue(intent.getBooleanExtra("from_widget", false));
        }
        shadowOf(activity).clickMenuItem(4);
        // Item 4 opens a view intent. Item 8 opens a chooser around a message/rfc822 mail intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity).clickMenuItem(8);
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("message/rfc822", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // Change language switches en -> fa and recreates the screen.
        shadowOf(activity).clickMenuItem(9);
        assertEquals("fa", PrefsDatabase.getInstance(activity).getString("Locale.Helper.Selected.Language", ""));

        // Once purchased, Remove Ads is gone.
        activity.getSharedPreferences("UserInfo", 0).edit().putString(
                com.bririlix.dateconvert.common.UpdateChecker.encrypt("BUY_AND_SUPPORT"),
                com.bririlix.dateconvert.common.UpdateChecker.encrypt("Purchase done")).commit();
        // A new menu is filled so that onCreateOptionsMenu reads the purchase flag stored just
        // above.
        MenuBuilder after = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(after);
        assertNull(((MenuBuilder) after.findItem(200).getSubMenu()).findItem(2));
    }

    @Test
    public void aboutShowsItsTextsAndGoesBack() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Date Convert", text(about, R.id.about1));
        assertEquals("Google Play", text(about, R.id.market_name));
        // Only a contains check on 4.7, so extra text around the version number does not matter.
        assertTrue(text(about, R.id.app_ver).contains("4.7"));
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
        // FromNotifyLauncher is already finishing by the end of setup.
        FromNotifyLauncher launcher = Robolectric.buildActivity(FromNotifyLauncher.class).setup().get();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void policyDialogOnFirstStartThenUpdateDialog() {
        FromPersian activity = Robolectric.buildActivity(FromPersian.class).setup().get();
        // On a first start the policy dialog is found by its close button. OK stores ShowPolicy =
        // 1, so later starts skip the dialog.
        dialogWith(R.id.btn_close).findViewById(R.id.btn_ok).performClick();
        assertEquals(1, PrefsDatabase.getInstance(activity).getInt("ShowPolicy", 0));

        PrefsDatabase.getInstance(activity).putInt("ShowPolicy", 0);
        FromPersian declined = Robolectric.buildActivity(FromPersian.class).setup().get();
        // With ShowPolicy reset to 0 the dialog shows again, and Close finishes the screen.
        dialogWith(R.id.btn_close).findViewById(R.id.btn_close).performClick();
        assertTrue(declined.isFinishing());

        PrefsDatabase.getInstance(activity).putInt("ShowPolicy", 1);
        // A market version of 4.8, stored encrypted, differs from the app's 4.7. The screen then
        // shows the update dialog after a delay that 2500 ms of idle covers.
        PrefsDatabase.getInstance(activity).putString(com.bririlix.dateconvert.common.UpdateChecker.encrypt("VerMarket9"),
                com.bririlix.dateconvert.common.UpdateChecker.encrypt("4.8"));
        FromPersian updating = Robolectric.buildActivity(FromPersian.class).setup().get();
        idle(2500);
        android.app.Dialog update = dialogWith(cn.refactor.lib.colordialog.R.id.tvContent);
        assertEquals("The new version of the app is ready to download.", ((TextView) update.findViewById(cn.refactor.lib.colordialog.R.id.tvContent)).getText().toString());
    }

    @Test
    @Config(qualifiers = "fa")
    public void farsiUsesTheAppFontAndRightToLeft() {
        FromPersian activity = Robolectric.buildActivity(FromPersian.class).setup().get();
        assertEquals("امروز", text(activity, R.id.today));
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.LAYOUT_DIRECTION_RTL, root.getLayoutDirection());
        assertFalse(((TextView) activity.findViewById(R.id.today)).getTypeface() == android.graphics.Typeface.DEFAULT);

        // Help, which the buy screen's menu adds in Farsi, explains the payment.
        BuyActivityHamrahPay buy = Robolectric.buildActivity(BuyActivityHamrahPay.class).setup().get();
        MenuBuilder menu = new MenuBuilder(buy);
        buy.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(100));
        shadowOf(buy).clickMenuItem(100);
        // Only the help text's length, over 100 characters, is checked, so changes to the wording
        // do not break the test.
        assertTrue(((TextView) dialogWith(R.id.btn_contact).findViewById(R.id.desc)).getText().length() > 100);
    }
}
