/*
 * Drives the settings screen under Robolectric and checks that each kind of row writes its value
 * and that the value reaches where it is used: the reloaded foreground notification, the converter
 * screen and the scroll position. Most rows store into PrefsDatabase, while year mode goes to the
 * "UserInfo" shared preferences. The one long test must keep its order, because later steps run on
 * the state left by earlier ones. The started-service queue is cleared right before the click
 * whose reload reloadedNotification inspects.
 */
package com.bririlix.dateconvert;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bririlix.dateconvert.common.UpdateChecker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.prefs.PrefsDatabase;

import static com.bririlix.dateconvert.ScreensTest.dialogWith;
import static com.bririlix.dateconvert.ScreensTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {
    /**
     * The app's PrefsDatabase instance, read after each click to see what the screen stored.
     */
    private PrefsDatabase settings;

    @Before
    public void offline() {
        settings = PrefsDatabase.getInstance(RuntimeEnvironment.getApplication());
        // With no active network info, connectivity checks see the device as offline for the whole
        // test.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The service start the screen asked for, run as the system would, and its notification. */
    static Notification reloadedNotification() {
        // Consumes the oldest queued service start. If nothing was queued, started is null and the
        // next line throws.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(started.getBooleanExtra("force_reload_data", false));
        // Builds MainService from that exact intent, then runs onCreate and onStartCommand with
        // flags 0 and start id 1.
        MainService service = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1).get();
        return shadowOf(service).getLastForegroundNotification();
    }

    @Test
    public void rowsOfEachKindStoreAndTakeEffect() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A notification toggle row: stored in the settings database, the service reloads.
        assertTrue(((CheckBox) screen.findViewById(R.id.notify_size_checkBox)).isChecked());
        // The click goes to the row, not the CheckBox. The getInt default of 1 would mean the
        // toggle was never written, so reading 0 proves it stored the unchecked state.
        screen.findViewById(R.id.action_notify_size).performClick();
        assertFalse(((CheckBox) screen.findViewById(R.id.notify_size_checkBox)).isChecked());
        assertEquals(0, settings.getInt("NotifyTextSize", 1));

        // The colouring radio group and the colour picker: user colours in the notification.
        screen.findViewById(R.id.notify_customize_button4).performClick();
        // This NotifyTheme entry has both key and value passed through UpdateChecker. The plain
        // int NotifyTheme that the main-calendar step reads is a separate entry.
        assertEquals("4", UpdateChecker.decrypt(settings.getString(UpdateChecker.encrypt("NotifyTheme"), "")));
        assertEquals(View.GONE, screen.findViewById(R.id.notify_btn_box_overly1).getVisibility());
        screen.findViewById(R.id.action_notify_text_color).performClick();
        // The colour dialog's custom area holds a GridLayout of swatches as its first child. Index
        // 2 is the third swatch, whose colour is asserted next.
        GridLayout swatches = (GridLayout) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        swatches.getChildAt(2).performClick();
        assertEquals(0xFFF44336, settings.getInt("NotifyColor", 0));
        // Drops the service starts queued by the earlier rows, so that reloadedNotification reads
        // the start caused by the next click.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        screen.findViewById(R.id.afghan_mon_button2).performClick();
        Notification notification = reloadedNotification();
        assertEquals(R.layout.notification_layout_4normal, notification.contentView.getLayoutId());
        // ServiceTest.apply inflates the RemoteViews into a real view, so its text colour and text
        // can be read.
        View view = ServiceTest.apply(notification.contentView);
        TextView line = view.findViewById(R.id.TextView1);
        assertEquals(0xFFF44336, line.getCurrentTextColor());
        // jdnToPersian returns {year, month, day}, and month m selects ZODIAC_NAMES_EN[m - 1]. For
        // example, Persian month 1 gives index 0.
        assertTrue(line.getText().toString().contains(HolidayTable.ZODIAC_NAMES_EN[CalendarConverter.jdnToPersian(ServiceTest.todayJdn())[1] - 1]));

        // The main-calendar dialog: Gregorian leads.
        screen.findViewById(R.id.action_notify_theme).performClick();
        dialogWith(R.id.actionTheme2).findViewById(R.id.actionTheme2).performClick();
        assertEquals(2, settings.getInt("NotifyTheme", 1));

        // The widget colour dialog (HoloColorPicker): only OK stores.
        screen.findViewById(R.id.action_widget_text_color).performClick();
        Dialog colour = dialogWith(R.id.picker);
        ((com.larswerkman.holocolorpicker.ColorPicker) colour.findViewById(R.id.picker)).setColor(0xFF2196F3);
        // Setting the picker colour alone stores nothing; only btn_ok writes WidgetColor. The -1
        // default would show that nothing was written.
        colour.findViewById(R.id.btn_ok).performClick();
        assertEquals(0xFF2196F3, settings.getInt("WidgetColor", -1));

        // The Islamic offset: auto off enables the spinner, a pick stores the manual offset.
        screen.findViewById(R.id.action_autoOffset).performClick();
        assertEquals(0, settings.getInt("AutoIslamicDayOffset", 1));
        Spinner offset = screen.findViewById(R.id.islamic_day_offset);
        assertTrue(offset.isEnabled());
        // Selects position 2 without animation. The selection listener runs through the main
        // looper, so idle(100) must come before the read. Position 2 ends up stored as offset 1.
        offset.setSelection(2, false);
        idle(100);
        assertEquals(1, settings.getInt("IslamicDayOffset", 0));

        // A converter-screen row (UserInfo): the age rows disappear.
        screen.findViewById(R.id.action_age).performClick();
        // A fresh FromPersian reads the UserInfo choice during setup, so its age row is already
        // GONE.
        FromPersian converter = Robolectric.buildActivity(FromPersian.class).setup().get();
        assertEquals(View.GONE, converter.findViewById(R.id.TableRow3).getVisibility());

        // The year-mode dialog.
        screen.findViewById(R.id.action_year).performClick();
        dialogWith(R.id.LLbtn1).findViewById(R.id.LLbtn1).performClick();
        assertEquals(1, screen.getSharedPreferences("UserInfo", 0).getInt("YearMode", 0));
        assertEquals("Numerical input", ((TextView) screen.findViewById(R.id.text_year_mode_desc)).getText().toString());

        // The policy row shows the policy without its Exit button; no auto-start screen here.
        screen.findViewById(R.id.action_policy).performClick();
        assertEquals(View.GONE, dialogWith(R.id.btn_close).findViewById(R.id.btn_close).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.action_autostart).getVisibility());
    }

    @Test
    public void widgetSettingsScrollsToTheWidgetBox() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("from_widget", true)).setup().get();
        idle(1000);
        // Any positive offset means the screen scrolled down toward the widget box after the
        // posted scroll ran.
        assertTrue(((ScrollView) screen.findViewById(R.id.scoll_view)).getScrollY() > 0);
    }
}
