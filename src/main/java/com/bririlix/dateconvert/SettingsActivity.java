/*
 * Shows and edits the app's settings screen, where each row or dialog reads an option, writes the
 * user's change to one of two stores, and refreshes the matching description, checkbox or color
 * preview. onCreate sets every label's Persian or English text, loads the current values and wires
 * the listeners; the helper methods rebuild a description or preview after a change. Options kept
 * in the PrefsDatabase instance end with reloadData, which restarts MainService with a
 * forced-reload flag so other screens pick up the change. The age, text date, numeric date and
 * year-input options go instead to the "UserInfo" SharedPreferences, are committed at once and do
 * not call reloadData.
 */
package com.bririlix.dateconvert;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.flurry.android.FlurryAgent;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import locale.ContextLocaleHelper;
import app.prefs.AutoStartSettingsOpener;
import app.prefs.LocaleHelper;
import app.prefs.Logger;
import app.prefs.PrefsDatabase;

import com.bririlix.dateconvert.common.UpdateChecker;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;
import java.util.List;

import petrov.kristiyan.colorpicker.ColorPicker;

/**
 * Settings screen that lives between onCreate and the back button; all state is kept in fields so
 * that the anonymous listeners created in onCreate can reach it after onCreate returns.
 */
public class SettingsActivity extends AppCompatActivity
{
	/**
	 * The "UserInfo" SharedPreferences, holding ShowAge, ShowDateStr, ShowDateNum, YearMode,
	 * StringConvert and Font; it is assigned in onCreate, so every helper that reads it must run
	 * after that point.
	 */
	private SharedPreferences preferences;
	/**
	 * One editor is kept for the whole activity, and each write through it is followed by commit()
	 * so the value is stored before the description is refreshed.
	 */
	private SharedPreferences.Editor preferencesEditor;
	/**
	 * Cached copy of "YearMode"; updateYearModeDesc and the year dialog both reload it from
	 * preferences before reading it, so it is never relied on as stale state.
	 */
	private int yearMode;
	private String font;
	private int stringConvertMode;
	/**
	 * Store for every option that other parts of the app react to; each write to it in this class
	 * is followed by reloadData().
	 */
	private PrefsDatabase settingsStore;

	/**
	 * Last toast shown; keeping it lets showToast and onBackPressed cancel it so messages do not
	 * queue up behind each other.
	 */
	private Toast toast;
	private LinearLayout notifyThemeLayout;
	private LinearLayout yearLayout;
	private LinearLayout autostartLayout;
	private LinearLayout policyLayout;
	private TableRow widgetBackRow;
	private TableRow notifyRow;
	private TableRow numberRow;
	private TableRow holidayRow;
	private TableRow dateNumRow;
	private TableRow eventNotifyRow;
	private TableRow notifySizeRow;
	private TableRow ageRow;
	private TableRow dateStrRow;
	private TableRow autoOffsetRow;
	private TableRow widgetTextColorRow;
	private TableRow notifyTextColorRow;
	private TableRow notifyBgColorRow;
	private TableRow visibilityRow;
	/**
	 * Instance helper used only for the policy dialog; the other AppUtils calls here are static.
	 */
	private AppUtils appUtils;
	/**
	 * Checks for and opens the manufacturer-specific auto-start settings page, if the device has
	 * one.
	 */
	AutoStartSettingsOpener autoStartHelper;
	/**
	 * Typeface applied to toast text on older Android versions; onCreate loads it with
	 * Typeface.DEFAULT as the fallback.
	 */
	private Typeface typeface;

	/**
	 * Sets the month-name description under the month-names option: id 1 gives the Farvardin-style
	 * names and id 2 the Hamal-style names; any other id leaves the text as it was.
	 */
	void updateAfghanMonthDesc(int id)
	{ 
		TextView mon_desc = (TextView) findViewById(R.id.tv_afghan_mon_desc);
		switch (id)
		{
			case 1: {
				String mode = "فروردین، اردیبهشت، خرداد ...";
				String mode_en = "Farvardin, Ordibehesht,...";
				mon_desc.setText(LocaleHelper.selectByLanguage(mode, mode_en));
				break;
			}
			case 2: {
				String mode = "حمل، ثور، جوزا ...";
				String mode_en = "Hamal, Sawr,...";
				mon_desc.setText(LocaleHelper.selectByLanguage(mode, mode_en));
				break;
			}
		}
	}

	/**
	 * Refreshes the age description from the stored "ShowAge" value, where 1, or an absent key,
	 * counts as enabled and any other value as disabled.
	 */
	void updateAgeDesc()
	{
		if (preferences.getInt("ShowAge", 1) == 1)
		{
			String age_ac = "نمایش سن فعال";
			String age_ac_en = "Age display is active";
			TextView age_desc = (TextView) findViewById(R.id.text_age_desc);
			age_desc.setText(LocaleHelper.selectByLanguage(age_ac, age_ac_en));
		}
		else
		{
			String age_ac = "نمایش سن غیرفعال";
			String age_ac_en = "Age display is disabled";
			TextView age_desc = (TextView) findViewById(R.id.text_age_desc);
			age_desc.setText(LocaleHelper.selectByLanguage(age_ac, age_ac_en));
		}
	}

	/**
	 * Same pattern as updateAgeDesc for "ShowDateNum": a missing key defaults to 1, so a fresh
	 * install reads as enabled.
	 */
	void updateDateNumDesc()
	{
		if (preferences.getInt("ShowDateNum", 1) == 1)
		{
			String date_ac = "نمایش تاریخ عددی فعال";
			String date_ac_en = "Date is enabled in numerical format";
			TextView date_desc = (TextView) findViewById(R.id.text_date_num_desc);
			date_desc.setText(LocaleHelper.selectByLanguage(date_ac, date_ac_en));
		}
		else
		{
			String date_ac = "نمایش تاریخ عددی غیرفعال";
			String date_ac_en = "Date is disabled in numerical format";
			TextView date_desc = (TextView) findViewById(R.id.text_date_num_desc);
			date_desc.setText(LocaleHelper.selectByLanguage(date_ac, date_ac_en));
		}
	}

	/**
	 * Same pattern for "ShowDateStr"; the caller must commit the new value first, because this
	 * reads it back from preferences rather than taking it as an argument.
	 */
	void updateDateStrDesc()
	{
		if (preferences.getInt("ShowDateStr", 1) == 1)
		{
			String date_ac = "نمایش تاریخ متنی فعال";
			String date_ac_en = "Date is enabled in text format";
			TextView date_desc = (TextView) findViewById(R.id.text_date_str_desc);
			date_desc.setText(LocaleHelper.selectByLanguage(date_ac, date_ac_en));
		}
		else
		{
			String date_ac = "نمایش تاریخ متنی غیرفعال";
			String date_ac_en = "Date is disabled in text format";
			TextView date_desc = (TextView) findViewById(R.id.text_date_str_desc);
			date_desc.setText(LocaleHelper.selectByLanguage(date_ac, date_ac_en));
		}
	}
	/**
	 * Opens a swatch picker for a notification color: type 1 edits the text color from
	 * colors_list1, and every other type edits the background color from colors_list2. On a swatch
	 * tap the color is stored, the preview box is repainted and the service is reloaded.
	 */
	public void pickNotifyColor(int type)
	{
		int defColor;
		int colorArray;
		// The default color comes from the stored value when present, otherwise from the resource
		// default, so the picker's highlighted button matches what the preview shows.
		if(type == 1) {
			defColor = settingsStore.getInt("NotifyColor", getResources().getColor(R.color.notify_color_default));
			colorArray = R.array.colors_list1;
		} else {
			defColor = settingsStore.getInt("NotifyBgColor", getResources().getColor(R.color.notify_bg_color_default));
			colorArray = R.array.colors_list2;
		}
		// Built with the default buttons disabled, so the fast-choose callback is the only path
		// that saves a color; cancelling stores nothing.
		final ColorPicker colorPicker = new ColorPicker(SettingsActivity.this);
		colorPicker.disableDefaultButtons(true)
				.setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener() {
					@Override
					public void setOnFastChooseColorListener(int position, int color) {
						Logger.logVerbose("AAA", "onChooseColor " +
								" position=" + position +
								"  color=" + color);
						// The same type rule as above decides the key: 1 writes "NotifyColor",
						// anything else writes "NotifyBgColor".
						if(type == 1)
							settingsStore.putInt("NotifyColor",color);
						else
							settingsStore.putInt("NotifyBgColor",color);
						// The preview is repainted before the reload so the screen updates even
						// while the service is still restarting.
						updateNotifyColorPreview(type);
						reloadData();
					}

					@Override
					public void onCancel() {
					}
				})
				.setDefaultColorButton(defColor)
				.setTitle("انتخاب کنید")
				.setColors(colorArray)
				.setColumns(5)
				.setRoundColorButton(true)
				.show();
	}
	/**
	 * Shows the text that describes the chosen notification coloring mode: 1 default, 2 white
	 * text, 3 dark text, 4 custom color. Any other value leaves the text unchanged, so the "Normal
	 * show" text set in onCreate stays.
	 */
	void updateNotifyCustomizeDesc(int onMode)
	{
		TextView notify_customize_desc = (TextView) findViewById(R.id.tv_notify_customize_desc);
		switch (onMode)
		{
			case 1: {
				String mode = "نمایش پیش فرض گوشی";
				String mode_en = "Default";
				notify_customize_desc.setText(LocaleHelper.selectByLanguage(mode, mode_en));
				break;
			}
			case 2: {
				String mode = "به رنگ سفید برای زمینه تاریک";
				String mode_en = "White for dark backgrounds";
				notify_customize_desc.setText(LocaleHelper.selectByLanguage(mode, mode_en));
				break;
			}
			case 3: {
				String mode = "به رنگ مشکی برای زمینه روشن";
				String mode_en = "dark for White backgrounds";
				notify_customize_desc.setText(LocaleHelper.selectByLanguage(mode, mode_en));
				break;
			}
			case 4: {
				String mode = "تعیین رنگ متن دلخواه برای الان";
				String mode_en = "Set custom text color for now";
				notify_customize_desc.setText(LocaleHelper.selectByLanguage(mode, mode_en));
				break;
			}
		}
	}

	/**
	 * Opens a full-screen dialog with three notification theme choices, stored as the integer
	 * "NotifyTheme" (1 to 3). Tapping a choice stores it, reloads the service and closes the
	 * dialog.
	 */
	public void showNotifyThemeDialog() {
		final Dialog dialog = new Dialog(this, R.style.AppTheme_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The Persian and English layouts are separate files, so both must contain the same
		// RadioButton and action ids that are looked up below.
		int popupThemeId = LocaleHelper.isFarsi() ? R.layout.popup_setting_notify_them : R.layout.popup_setting_notify_them_en;
		dialog.setContentView(popupThemeId);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// Copies the window's current attributes and widens them to MATCH_PARENT in both
		// directions; they are applied after show() so that the dialog's window already exists
		// with its own defaults before the size is overridden.
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);
		RadioButton theme1 = (RadioButton)dialog.findViewById(R.id.RadioButton1);
		RadioButton theme2 = (RadioButton)dialog.findViewById(R.id.RadioButton2);
		RadioButton theme3 = (RadioButton)dialog.findViewById(R.id.RadioButton3);
		// A stored value outside 1 to 3 matches no case, and the radio buttons keep whatever state
		// the layout gives them.
		int themeMode = settingsStore.getInt("NotifyTheme", 1);
		switch (themeMode) {
			case 1:
				theme1.setChecked(true);
				theme2.setChecked(false);
				theme3.setChecked(false);
				break;
			case 2:
				theme1.setChecked(false);
				theme2.setChecked(true);
				theme3.setChecked(false);
				break;
			case 3:
				theme1.setChecked(false);
				theme2.setChecked(false);
				theme3.setChecked(true);
				break;
		}
		// The clickable rows are separate views from the radio buttons, so the radio buttons only
		// show the stored state and are never read back.
		dialog.findViewById(R.id.actionTheme1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingsStore.putInt("NotifyTheme", 1);
				reloadData();
				dialog.cancel();
			}
		});
		dialog.findViewById(R.id.actionTheme2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingsStore.putInt("NotifyTheme", 2);
				reloadData();
				dialog.cancel();
			}
		});
		dialog.findViewById(R.id.actionTheme3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingsStore.putInt("NotifyTheme", 3);
				reloadData();
				dialog.cancel();
			}
		});
	}

	/**
	 * Paints one of the two notification color swatches: type 1 shows "NotifyColor" in
	 * notify_color_show, and any other type shows "NotifyBgColor" in notify_bg_color_show.
	 */
	void updateNotifyColorPreview(int type)
	{
		int color;
		int inView;
		// A new drawable is made on every call with a 5 px corner radius and a 1 px border of
		// opaque dark gray (0xFF222222), so that even a white or transparent swatch stays visible
		// against the row.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(5);
		int stroke = 1; // border width
		int strokeColor = 0xFF222222; // border color
		drawable.setStroke(stroke,strokeColor);
		if(type == 1) {
			inView = R.id.notify_color_show;
			color =  settingsStore.getInt("NotifyColor", getResources().getColor(R.color.notify_color_default));

		} else {
			inView = R.id.notify_bg_color_show;
			color =  settingsStore.getInt("NotifyBgColor", getResources().getColor(R.color.notify_bg_color_default));

		}
		drawable.setColor(color);
		findViewById(inView).setBackground(drawable);
	}

	/**
	 * Paints the widget text color swatch with the same rounded, bordered drawable as the
	 * notification swatches.
	 */
	void updateWidgetColorPreview()
	{
		// The default -1 is the ARGB int 0xFFFFFFFF, which is opaque white, so a widget with no
		// stored color previews as white.
		int color =  settingsStore.getInt("WidgetColor", -1);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(5);
		int stroke = 1; // border width
		int strokeColor = 0xFF222222; // border color
		drawable.setStroke(stroke,strokeColor);
		findViewById(R.id.widget_color_show).setBackground(drawable);
	}

	/**
	 * Shows a toast and replaces any toast still on screen; null or empty text is ignored and
	 * nothing else changes.
	 */
	void showToast(String text,int duration)
	{
		if (text == null || text.length() == 0) return;
		// Cancelling the previous toast first means quick repeated actions, such as several
		// spinner changes, show only the newest message.
		if(this.toast != null) this.toast.cancel();
		this.toast = Toast.makeText(this, text, duration);
		// On API 29 and below the toast's default view is a LinearLayout whose first child is the
		// message TextView, so the custom typeface can be applied; later versions leave the toast
		// as the system draws it.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			LinearLayout toastLayout = (LinearLayout) toast.getView();
			((TextView) toastLayout.getChildAt(0)).setTypeface(this.typeface);
		}

		this.toast.show();
	}

	/**
	 * Called after every PrefsDatabase change so that MainService rebuilds its data right away.
	 */
	protected void reloadData()
	{
		// Sets the shared timestamp field to 0 before the service starts, so the service does not
		// see a recent update time left over from earlier work.
		CalendarConverter.lastUpdateTime = 0;
		// From API 26 (Android O) on, an app in the background cannot start a plain service, so
		// startForegroundService is used there; both branches send the same "force_reload_data"
		// extra set to true.
		if(Build.VERSION.SDK_INT >= 26)
			startForegroundService(new Intent(this , MainService.class).putExtra("force_reload_data" , true));
		else
			startService(new Intent(this , MainService.class).putExtra("force_reload_data" , true));
	}

	/**
	 * Builds the toolbar menu through the shared AppUtils helper, with the integer flags passed as
	 * this screen uses them.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		AppUtils.buildOptionsMenu(getApplicationContext(), menu, 1,1,0,1,1,1);
		return true;
	}

	/**
	 * Menu actions are handled by AppUtils first; the call to super still runs afterwards, so the
	 * home-as-up item also reaches the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		AppUtils.onMenuItemSelected(SettingsActivity.this, getApplicationContext(), item);
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens a full-screen HSV color picker for the widget text color, with saturation/value and
	 * opacity bars. OK stores picker.getColor() under "WidgetColor", repaints the swatch and
	 * reloads; Close discards the choice.
	 */
	public void showWidgetColorDialog()
	{
		final Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_color_picker);
		// The transparent window background lets the layout draw its own frame instead of the
		// dialog theme's.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		final  WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);

		// The SV and opacity bars must be attached to the picker before colors are set, so that
		// the bars and the wheel stay linked while the user drags.
		final com.larswerkman.holocolorpicker.ColorPicker picker = (com.larswerkman.holocolorpicker.ColorPicker) dialog.findViewById(R.id.picker);
		SVBar svBar = (SVBar) dialog.findViewById(R.id.svbar);
		OpacityBar opacityBar = (OpacityBar) dialog.findViewById(R.id.opacitybar);
		picker.addSVBar(svBar);
		picker.addOpacityBar(opacityBar);
		// Live color changes are only logged; nothing is saved until OK is pressed.
		picker.setOnColorChangedListener(new com.larswerkman.holocolorpicker.ColorPicker.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				Logger.logVerbose("AAA","color==="+color);
			}
		});
		// The old and new center colors both start at the stored color (default -1, opaque white),
		// so the picker opens showing the current color on both halves.
		int widColor = settingsStore.getInt("WidgetColor", -1);
		picker.setOldCenterColor(widColor);
		picker.setNewCenterColor(widColor);
		picker.setColor(widColor);
		svBar.setColor(widColor);
		opacityBar.setColor(widColor);
		FButton PositiveBtn = (FButton)dialog.findViewById(R.id.btn_ok);
		// The value saved is read from the picker at the moment of the tap, so it includes the SV
		// bar and opacity bar settings along with the hue.
		PositiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingsStore.putInt("WidgetColor", picker.getColor());
				updateWidgetColorPreview();
				reloadData();
				dialog.cancel();
			}
		});
		FButton NegativeBtn = (FButton)dialog.findViewById(R.id.btn_close);
		NegativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Reloads "YearMode" from preferences and describes it: 1 means numeric year entry, and every
	 * other value, including the default 0, means the cascading-menu entry.
	 */
	void updateYearModeDesc()
	{
		yearMode = preferences.getInt("YearMode", 0);
		if (yearMode == 1)
		{
			String mode = "ورودی عددی";
			String mode_en = "Numerical input";
			TextView year_mod_desc = (TextView) findViewById(R.id.text_year_mode_desc);
			year_mod_desc.setText(LocaleHelper.selectByLanguage(mode, mode_en));
		}
		else
		{
			String mode = "ورودی منو آبشاری";
			String mode_en = "Cascading menu input";
			TextView year_mod_desc = (TextView) findViewById(R.id.text_year_mode_desc);
			year_mod_desc.setText(LocaleHelper.selectByLanguage(mode, mode_en));
		}
	}

	/**
	 * Wraps the base context with ContextLocaleHelper before the activity is built, so every
	 * resource and layout lookup in this activity goes through the wrapped context.
	 */
	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(ContextLocaleHelper.wrap(newBase));
	}

	/**
	 * Back goes to FromPersian and finishes this screen, instead of the default back behavior; any
	 * visible toast is cancelled first so it does not stay over the next screen.
	 */
	@Override
	public void onBackPressed()
	{
		Intent back_intent = new Intent(this, FromPersian.class);
		back_intent.addCategory(Intent.CATEGORY_HOME);
		back_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		finish();
		back_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(toast != null) toast.cancel();
		startActivity(back_intent);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * The analytics session is tied to onStart and onStop, so each time the screen becomes visible
	 * counts as one session.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}



	/**
	 * Builds the whole screen in one pass: toolbar, stores, localized labels, optional scroll to
	 * the notification section, descriptions and previews, then each option's starting state and
	 * listener. Every control is set to its stored state before its listener is attached, so the
	 * initial state never triggers a save or reload, except for the spinner's first callback,
	 * which its listener skips.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// The first child of android.R.id.content is the inflated layout root; layout direction 1
		// is right-to-left and 0 is left-to-right, so the Persian interface mirrors the whole
		// screen.
		ViewGroup contentFrameLayout = (ViewGroup) findViewById(
				android.R.id.content);
		((ViewGroup) contentFrameLayout.getChildAt(0)).setLayoutDirection(LocaleHelper.isFarsi()?1:0);
		findViewById(R.id.toolbar_shadow).setVisibility(View.GONE);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The action bar comes from the toolbar set just above, so it is not null here; the title
		// uses the same language choice as every label below.
		ActionBar actionbar = getSupportActionBar();
		actionbar.setTitle(LocaleHelper.selectByLanguage("تنظیمات", "Setting"));
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayUseLogoEnabled(false);

		// Both stores must be ready before the update*Desc and preview helpers run, because those
		// helpers read them directly.
		settingsStore = PrefsDatabase.getInstance(getApplicationContext());
		// "UserInfo" is opened in private mode; this is the store used by the age, date-format and
		// year-input rows.
		preferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		appUtils = new AppUtils(SettingsActivity.this, getApplicationContext());
		autoStartHelper = new AutoStartSettingsOpener();
		FlurryAgent.logEvent("Setting", true);
		// These three values are read into fields when the screen opens; yearMode is later
		// reloaded from preferences wherever it is used.
		stringConvertMode = preferences.getInt("StringConvert", 0);
		font = preferences.getString("Font", "");
		yearMode = preferences.getInt("YearMode", 0);
		// An empty font name is passed, so the result depends on how AppUtils handles it, with
		// Typeface.DEFAULT as the given fallback; only showToast uses it.
		typeface = AppUtils.loadTypefaceOrDefault(this, "", Typeface.DEFAULT);
		// Row views are kept in fields, and each is given its click listener further down in this
		// method.
		autoOffsetRow = (TableRow) findViewById(R.id.action_autoOffset);
		widgetBackRow = (TableRow) findViewById(R.id.action_widget_back);
		visibilityRow = (TableRow) findViewById(R.id.action_visibility);
		notifyRow = (TableRow) findViewById(R.id.action_notify);
		numberRow = (TableRow) findViewById(R.id.action_number);
		policyLayout = (LinearLayout) findViewById(R.id.action_policy);
		autostartLayout = (LinearLayout) findViewById(R.id.action_autostart);
		eventNotifyRow = (TableRow) findViewById(R.id.action_event_notify);
		holidayRow = (TableRow) findViewById(R.id.action_holiday);
		notifySizeRow = (TableRow) findViewById(R.id.action_notify_size);
		widgetTextColorRow = (TableRow) findViewById(R.id.action_widget_text_color);
		notifyTextColorRow = (TableRow) findViewById(R.id.action_notify_text_color);
		notifyBgColorRow = (TableRow) findViewById(R.id.action_notify_bg_color);
		ageRow = (TableRow) findViewById(R.id.action_age);
		dateStrRow = (TableRow) findViewById(R.id.action_date_str);
		dateNumRow = (TableRow) findViewById(R.id.action_date_num);
		notifyThemeLayout = (LinearLayout) findViewById(R.id.action_notify_theme);
		yearLayout = (LinearLayout) findViewById(R.id.action_year);

		String temp = "تبدیل تاریخ نسخه ";
		String eng = "Date Convert ver ";
		TextView version = (TextView) findViewById(R.id.tv_version);
		// The version label joins the localized prefix, the fixed "4.7 - " text and the store name
		// from AppUtils.
		version.setText(LocaleHelper.selectByLanguage(temp, eng) + "4.7 - " + AppUtils.getStoreName());
		String temp5 = "تنظیمات برنامه";
		String temp5_en = "Application Settings";
		TextView settingTitle = (TextView) findViewById(R.id.BoxSettingTitle1);
		settingTitle.setText(LocaleHelper.selectByLanguage(temp5, temp5_en));
		String temp6 = "نمایش تبدیل ها در صفحه اصلی";
		String temp6_en = "Show conversions on the home page";
		TextView convertTitle = (TextView) findViewById(R.id.BoxConvertTitle1);
		convertTitle.setText(LocaleHelper.selectByLanguage(temp6, temp6_en));
		String temp7 = "تنظیمات اعلان تاریخ";
		String temp7_en = "Date Notification Settings";
		TextView notifyTitle1 = (TextView) findViewById(R.id.BoxNotifyTitle1);
		notifyTitle1.setText(LocaleHelper.selectByLanguage(temp7, temp7_en));
		String temp8 = "تنظیمات ویجت ها";
		String temp8_en = "Widget Settings";
		TextView notifyTitle2 = (TextView) findViewById(R.id.BoxNotifyTitle2);
		notifyTitle2.setText(LocaleHelper.selectByLanguage(temp8, temp8_en));
		String temp9 = "سایر";
		String temp9_en = "More";
		TextView moreTitle1 = (TextView) findViewById(R.id.BoxMoreTitle1);
		moreTitle1.setText(LocaleHelper.selectByLanguage(temp9, temp9_en));
		String temp10 = "نحوه انتخاب ورودی سال";
		String temp10_en = "How to select the year entry";
		TextView year_mod = (TextView) findViewById(R.id.text_year_mode);
		year_mod.setText(LocaleHelper.selectByLanguage(temp10, temp10_en));
		String temp20 = "اسامی ماه ها";
		String temp20_en = "Names of months";
		TextView afghan_mon1 = (TextView) findViewById(R.id.tv_afghan_mon);
		afghan_mon1.setText(LocaleHelper.selectByLanguage(temp20, temp20_en));
		String mon_title1 = "فروردین، اردیبهشت  ...";
		String mon_title1_en = "Farvardin, Ordibehesht ...";
		TextView afghan_mon_title1 = (TextView) findViewById(R.id.afghan_mon_button1);
		afghan_mon_title1.setText(LocaleHelper.selectByLanguage(mon_title1, mon_title1_en));
		String mon_title2 = "حمل، ثور، جوزا  ...";
		String mon_title2_en = "Hamal, Sawr, Jawza ...";
		TextView afghan_mon_title2 = (TextView) findViewById(R.id.afghan_mon_button2);
		afghan_mon_title2.setText(LocaleHelper.selectByLanguage(mon_title2, mon_title2_en));
		String temp11 = "نمایش سن";
		String temp11_en = "Show age";
		TextView age = (TextView) findViewById(R.id.text_age);
		age.setText(LocaleHelper.selectByLanguage(temp11, temp11_en));
		String temp12 = "نمایش تاریخ متنی";
		String temp12_en = "Show date text";
		TextView date_str = (TextView) findViewById(R.id.text_date_str);
		date_str.setText(LocaleHelper.selectByLanguage(temp12, temp12_en));
		String temp13 = "نمایش تاریخ عددی";
		String temp13_en = "Show date numerical";
		TextView date_num = (TextView) findViewById(R.id.text_date_num);
		date_num.setText(LocaleHelper.selectByLanguage(temp13, temp13_en));
		String temp14 = "نمایش تاریخ در اعلان ها";
		String temp14_en = "Show Date Notification";
		TextView notify = (TextView) findViewById(R.id.text_notify);
		notify.setText(LocaleHelper.selectByLanguage(temp14, temp14_en));
		TextView notify_desc1 = (TextView) findViewById(R.id.tv_autostart);
		String temp15 = "نمایش تاریخ به درستی انجام نمی شود؟";
		String temp15_en = "Date is not displayed correctly?";
		notify_desc1.setText(LocaleHelper.selectByLanguage(temp15, temp15_en));
		String temp16 = "نمایش اعلان تاریخ در صفحه قفل";
		String temp16_en = "Display date notification on lock screen";
		TextView notify_desc2 = (TextView) findViewById(R.id.text_visibility);
		notify_desc2.setText(LocaleHelper.selectByLanguage(temp16, temp16_en));
		TextView notify_desc3 = (TextView) findViewById(R.id.tv_autostart_desc);
		String temp17 = "در برخی مدلهای گوشی نیاز به اجازه کاربر هست تا برنامه در پس زمینه به درستی اجرا شود...";
		String temp17_en = "In some phone models, the user's permission is required for the app to run properly in the background ...";
		notify_desc3.setText(LocaleHelper.selectByLanguage(temp17, temp17_en));
		TextView notify_2 = (TextView) findViewById(R.id.text_visibility_desc);
		String temp18 = "زمانی که صفحه موبایل قفل است تاریخ بر روی صفحه نمایش داده می شود.\nنکته: ممکن است در برخی موبایل ها نمایش داده نشود.";
		String temp18_en = "The date is displayed on the screen when the mobile screen is locked.\nNote: may not be displayed on some mobile phones.";
		notify_2.setText(LocaleHelper.selectByLanguage(temp18, temp18_en));
		String temp29 = "نمایش تاریخ با قلم بزرگ";
		String temp29_en = "Date display with large font";
		TextView notify_size = (TextView) findViewById(R.id.text_notify_size);
		notify_size.setText(LocaleHelper.selectByLanguage(temp29, temp29_en));
		String temp30 = "اندازه متن مناسب برای تاریخ در نوار اعلان";
		String temp30_en = "Appropriate text size for the date in the notification bar";
		TextView notify_size_desc = (TextView) findViewById(R.id.text_notify_size_desc);
		notify_size_desc.setText(LocaleHelper.selectByLanguage(temp30, temp30_en));
		String temp31 = "اعداد فارسی";
		String temp31_en = "Persian numbers";
		TextView number = (TextView) findViewById(R.id.text_number);
		number.setText(LocaleHelper.selectByLanguage(temp31, temp31_en));
		String temp32 = "اعداد به شکل فارسی و یا انگلیسی نمایش داده شود";
		String temp32_en = "Numbers are displayed as Farsi or English";
		TextView number_desc = (TextView) findViewById(R.id.text_number_desc);
		number_desc.setText(LocaleHelper.selectByLanguage(temp32, temp32_en));
		String temp33 = "نمایش مناسبت های تقویم";
		String temp33_en = "Events Calendar";
		TextView event = (TextView) findViewById(R.id.event_select);
		event.setText(LocaleHelper.selectByLanguage(temp33, temp33_en));
		String temp_ev1 = "مذهبی";
		String temp_ev1_en = "Religious";
		TextView event_txt_1 = (TextView) findViewById(R.id.event_txt_checkBox1);
		event_txt_1.setText(LocaleHelper.selectByLanguage(temp_ev1, temp_ev1_en));
		String temp_ev2 = "جهان";
		String temp_ev2_en = "World";
		TextView event_txt_2 = (TextView) findViewById(R.id.event_txt_checkBox2);
		event_txt_2.setText(LocaleHelper.selectByLanguage(temp_ev2, temp_ev2_en));
		String temp_ev3 = "ایران";
		String temp_ev3_en = "Iran";
		TextView event_txt_3 = (TextView) findViewById(R.id.event_txt_checkBox3);
		event_txt_3.setText(LocaleHelper.selectByLanguage(temp_ev3, temp_ev3_en));
		String temp34 = "برای نمایش سریع رویداد روی اعلان را با 2 انگشت لمس کنید و به سمت پایین بکشید";
		String temp34_en = "To quickly view the event, touch the notification with 2 fingers and drag down.";
		TextView event_notify_desc = (TextView) findViewById(R.id.event_notify_desc);
		event_notify_desc.setText(LocaleHelper.selectByLanguage(temp34, temp34_en));
		String temp35 = "تعطیلات رسمی ایران";
		String temp35_en = "Show iran official holidays";
		TextView holiday = (TextView) findViewById(R.id.holiday);
		holiday.setText(LocaleHelper.selectByLanguage(temp35, temp35_en));
		String temp36 = "مشخص کردن تعطیلات رسمی ایران";
		String temp36_en = "Show iran official holidays in notification, main page ...";
		TextView holiday_desc = (TextView) findViewById(R.id.holiday_desc);
		holiday_desc.setText(LocaleHelper.selectByLanguage(temp36, temp36_en));
		String temp37 = "نمایش مناسبت ها در اعلان تاریخ";
		String temp37_en = "Display the event in notification";
		TextView event_notify = (TextView) findViewById(R.id.event_notify);
		event_notify.setText(LocaleHelper.selectByLanguage(temp37, temp37_en));
		String temp40 = "نمایش تاریخ در محل اعلان گوشی (نوتیفکیشن)";
		String temp40_en = "Show date in phone notification area";
		TextView notify_desc = (TextView) findViewById(R.id.text_notify_desc);
		notify_desc.setText(LocaleHelper.selectByLanguage(temp40, temp40_en));

		String temp50 = " تغییر رنگ متن تاریخ در نوتیفیکیشن";
		String temp50_en = "Change the color of the date text in the notification";
		TextView notify_color_desc = (TextView) findViewById(R.id.widget_notify_text_color_desc);
		notify_color_desc.setText(LocaleHelper.selectByLanguage(temp50, temp50_en));
		String temp50_title = "رنگ متن اعلان";
		String temp50_title_en = "Notification text color";
		TextView notify_color_title = (TextView) findViewById(R.id.widget_notify_text_color);
		notify_color_title.setText(LocaleHelper.selectByLanguage(temp50_title, temp50_title_en));

		String temp51 = " تغییر رنگ زمینه تاریخ در نوتیفیکیشن";
		String temp51_en = "Change the background color of the date in the notification";
		TextView notify_color_bg_desc = (TextView) findViewById(R.id.widget_notify_bg_color_desc);
		notify_color_bg_desc.setText(LocaleHelper.selectByLanguage(temp51, temp51_en));
		String temp51_title = "رنگ زمینه اعلان";
		String temp51_title_en = "Notification background color";
		TextView notify_color_bg_title = (TextView) findViewById(R.id.widget_notify_bg_color);
		notify_color_bg_title.setText(LocaleHelper.selectByLanguage(temp51_title, temp51_title_en));


		String temp41 = "تاریخ قمری برای سال جاری به شکل خودکار اصلاح شود. \n❗️تغییرات براساس تاریخ قمری ایران خواهد بود.";
		String temp41_en = "Correcting the date is done automatically online. \n❗️ The changes will be based on the Hijri calendar in Iran.";
		TextView offset_desc = (TextView) findViewById(R.id.text_autoOffset_desc);
		offset_desc.setText(LocaleHelper.selectByLanguage(temp41, temp41_en));

		String temp42 = "اصلاح خودکار تاریخ قمری";
		String temp42_en = "Automatic correction of the Hijri calendar";
		TextView offset_title = (TextView) findViewById(R.id.text_autoOffset);
		offset_title.setText(LocaleHelper.selectByLanguage(temp42, temp42_en));

		String temp43 = "اصلاح دستی تاریخ قمری";
		String temp43_en = "Manual correction of the Hijri calendar";
		TextView offset_manual_title = (TextView) findViewById(R.id.text_islamic_offset);
		offset_manual_title.setText(LocaleHelper.selectByLanguage(temp43, temp43_en));

		String temp44 = "تاریخ قمری ممکن است در برخی ماه ها با اختلاف یک روز محاسبه شود. شما می توانید با تغییر این گزینه، انحراف را اصلاح کرده و یا گزینه اصلاح خودکار را فعال کنید.";
		String temp44_en = "The Hijri calendar may be calculated by one day difference in some months. You can change this option to correct the deviation or enable the auto-correction option.";
		TextView offset_manual_desc = (TextView) findViewById(R.id.text_islamic_offset_desc);
		offset_manual_desc.setText(LocaleHelper.selectByLanguage(temp44, temp44_en));


		String temp38 = "حریم شخصی و شرایط استفاده";
		String temp38_en = "Privacy and Terms of Use";
		TextView policy = (TextView) findViewById(R.id.tv_policy);
		policy.setText(LocaleHelper.selectByLanguage(temp38, temp38_en));
		String temp39 = "نمایش پس زمینه ویجت";
		String temp39_en = "Show widget background";
		TextView back = (TextView) findViewById(R.id.text_widget_back);
		back.setText(LocaleHelper.selectByLanguage(temp39, temp39_en));
		String temp46 = "نمایش حاشیه و پس زمینه برای ویجت";
		String temp46_en = "Show borders and backgrounds for the widget";

		TextView back_desc = (TextView) findViewById(R.id.text_widget_back_desc);
		back_desc.setText(LocaleHelper.selectByLanguage(temp46, temp46_en));
		String temp_color1 = "رنگ متن ویجت";
		String temp_color1_en = "Widget text color";
		TextView widget_text_color = (TextView) findViewById(R.id.widget_text_color);
		widget_text_color.setText(LocaleHelper.selectByLanguage(temp_color1, temp_color1_en));
		String temp_color2 = "تغییر رنگ متن همه ویجت های تاریخ";
		String temp_color2_en = "Change the text color of all date widgets";
		TextView widget_text_color_desc = (TextView) findViewById(R.id.widget_text_color_desc);
		widget_text_color_desc.setText(LocaleHelper.selectByLanguage(temp_color2, temp_color2_en));
		String temp54 = "تقویم اصلی";
		String temp54_en = "Main Calendar";
		TextView notify_theme_title = (TextView) findViewById(R.id.text_notify_theme);
		notify_theme_title.setText(LocaleHelper.selectByLanguage(temp54, temp54_en));
		String temp55 = "انتخاب نحوه نمایش تاریخ در صفحه اعلانات گوشی";
		String temp55_en = "Select how to display the date on the notifications";
		TextView notify_theme_desc = (TextView) findViewById(R.id.text_notify_theme_desc);
		notify_theme_desc.setText(LocaleHelper.selectByLanguage(temp55, temp55_en));
		String temp59 = "رنگ آمیزی اعلان تاریخ";
		String temp59_en = "Coloring the date";
		TextView notify_theme_cs_title = (TextView) findViewById(R.id.tv_notify_customize);
		notify_theme_cs_title.setText(LocaleHelper.selectByLanguage(temp59, temp59_en));
		String temp60 = "نمایش پیش فرض گوشی";
		String temp60_en = "Default phone display";
		TextView notify_theme_cs_button_show1 = (TextView) findViewById(R.id.notify_customize_button1);
		notify_theme_cs_button_show1.setText(LocaleHelper.selectByLanguage(temp60, temp60_en));
		String temp61 = "به رنگ سفید برای زمینه تاریک";
		String temp61_en = "White for dark background";
		TextView notify_theme_cs_button_show2 = (TextView) findViewById(R.id.notify_customize_button2);
		notify_theme_cs_button_show2.setText(LocaleHelper.selectByLanguage(temp61, temp61_en));
		String temp62 = "به رنگ مشکی برای زمینه روشن";
		String temp62_en = "Black for light background";
		TextView notify_theme_cs_button_show3 = (TextView) findViewById(R.id.notify_customize_button3);
		notify_theme_cs_button_show3.setText(LocaleHelper.selectByLanguage(temp62, temp62_en));
		String temp63 = "تعیین رنگ دلخواه";
		String temp63_en = "Custom color";
		TextView notify_theme_cs_button_show4 = (TextView) findViewById(R.id.notify_customize_button4);
		notify_theme_cs_button_show4.setText(LocaleHelper.selectByLanguage(temp63, temp63_en));
		String temp64 = "نمایش عادی";
		String temp64_en = "Normal show";
		TextView notify_theme_cs_desc = (TextView) findViewById(R.id.tv_notify_customize_desc);
		notify_theme_cs_desc.setText(LocaleHelper.selectByLanguage(temp64, temp64_en));

	   // When the screen is opened with "from_widget" set to true, it scrolls to the notification
	   // settings title.
	   final TextView notifyTitle = (TextView) findViewById(R.id.BoxNotifyTitle1);
	   final ScrollView scrollView = (ScrollView) findViewById(R.id.scoll_view);
	   if(getIntent().hasExtra("from_widget")) {
			if (getIntent().getBooleanExtra("from_widget", false)) {
				// scroll to the view
				scrollView.post(new Runnable() {
					public void run() {
						scrollView.smoothScrollTo(0, notifyTitle.getTop());
					}
				});
			}
		}

		// Descriptions and the widget swatch are drawn from the stored values before any listener
		// can change them.
		updateYearModeDesc();
		updateAgeDesc();
		updateDateStrDesc();
		updateDateNumDesc();

		updateWidgetColorPreview();

		// The spinner items are the Islamic day offsets -1, 0 and 1, at positions 0, 1 and 2, so
		// position = offset + 1 and offset = position - 1.
		List<String> istList = new ArrayList<String>();
		istList.add("-1");
		istList.add("0");
		istList.add("1");
		// Both the closed spinner and its dropdown rows center their text; each method casts the
		// view to TextView, so both spinner layouts must have a TextView as their root.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(SettingsActivity.this, R.layout.spinner_layout, istList){
			@Override
			public View getDropDownView(
					int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				((TextView)view).setGravity(Gravity.CENTER);
				return view;
			}
			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {

				final View view = super.getView(position, convertView, parent);
				((TextView) view).setGravity(Gravity.CENTER);
				return view;
			}
		};

		arrayAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		final Spinner spinner = (Spinner) findViewById(R.id.islamic_day_offset);
		spinner.setAdapter(arrayAdapter);
		// Maps the stored offset to a position and falls back to position 1 (offset 0) when out of
		// range; for example, a stored 1 gives position 2, while a stored 5 gives 6, which is
		// above 2, so position 1 is used.
		int idx = settingsStore.getInt("IslamicDayOffset",0);
		spinner.setSelection((idx + 1) > 2 || (idx + 1) < 0 ? 1 : idx+1);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Counts callbacks, so that only the first one, caused by setSelection above, is
			// ignored.
			int i = 0;
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// the first call comes from the initial selection, not from the user
				if(i==0) {
					i++;
				} else {
					// Position 0 stores -1, position 2 stores 1; the toast then shows the new
					// offset in days.
					int value = index - 1;
					settingsStore.putInt("IslamicDayOffset", value);
					showToast(LocaleHelper.selectByLanguage("انحراف قمری : " + value + " روز","Lunar deviation : " + value + " day"), Toast.LENGTH_SHORT);
					reloadData();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		// The widget color row opens the HSV picker, while the two notification color rows below
		// open the swatch picker.
		widgetTextColorRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				showWidgetColorDialog();
			}
		});

		// Each notification swatch is painted before its row becomes clickable, so the preview is
		// correct even if the user never opens the picker.
		updateNotifyColorPreview(1);

		notifyTextColorRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				pickNotifyColor(1);
			}
		});
		updateNotifyColorPreview(2);

		notifyBgColorRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				pickNotifyColor(2);
			}
		});
		policyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				appUtils.createPolicyDialog(true);
			}
		});
		// Devices with no known auto-start settings page hide the row and its separator, leaving
		// the click listener below unused.
		if (!autoStartHelper.isAutoStartSupported(SettingsActivity.this)) {
			autostartLayout.setVisibility(View.GONE);
			findViewById(R.id.autostart_seprate).setVisibility(View.GONE);
		}
		autostartLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
					// The toast tells the user what to enable when the settings page opens, or
					// that no settings page was found when the call returns false; 1020 is the
					// value passed on to the opener.
					if (autoStartHelper.openAutoStartSettings(SettingsActivity.this, 1020))
						showToast(LocaleHelper.selectByLanguage("تبدیل تاریخ را پیدا و فعال کنید", "Find and enable \"Date Convert\""),Toast.LENGTH_LONG);
					else
						showToast(LocaleHelper.selectByLanguage("تنظیمات یافت نشد", "Settings not found!"),Toast.LENGTH_LONG);
			}
		});


		// Every checkbox row below follows the same rule: the stored value, with 1 as the default,
		// decides the check mark, and each tap reads the stored value again, writes its opposite
		// (1 becomes 0, anything else becomes 1), sets the checkbox to match and reloads the
		// service. The check mark is never read, so the store stays the source of truth.
		if (settingsStore.getInt("VisibilityNotify", 1) == 1)
			((CheckBox) findViewById(R.id.visibility_checkBox)).setChecked(true);
		else
			((CheckBox) findViewById(R.id.visibility_checkBox)).setChecked(false);
		visibilityRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean visibility = settingsStore.getInt("VisibilityNotify", 1) == 1;
				((CheckBox) findViewById(R.id.visibility_checkBox)).setChecked(!visibility);
				settingsStore.putInt("VisibilityNotify", visibility ? 0 : 1);
				reloadData();
			}
		});

		if (settingsStore.getInt("ShowDateNotify", 1) == 1)
			((CheckBox) findViewById(R.id.notify_checkBox)).setChecked(true);
		else
			((CheckBox) findViewById(R.id.notify_checkBox)).setChecked(false);
		notifyRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The notification permission snackbar helper is called before toggling, on every
				// tap, whether the date notification is being turned on or off.
				AppUtils.showNotificationPermissionSnackbar(SettingsActivity.this, -2);
				boolean notifyCheckBox = settingsStore.getInt("ShowDateNotify", 1) == 1;
				((CheckBox) findViewById(R.id.notify_checkBox)).setChecked(!notifyCheckBox);
				settingsStore.putInt("ShowDateNotify", notifyCheckBox ? 0 : 1);
				reloadData();
			}
		});

		if (settingsStore.getInt("ShowWidgetBack", 1) == 1)
			((CheckBox) findViewById(R.id.widget_back_checkBox)).setChecked(true);
		else
			((CheckBox) findViewById(R.id.widget_back_checkBox)).setChecked(false);
		widgetBackRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean widgetCheckBox = settingsStore.getInt("ShowWidgetBack", 1) == 1;
				((CheckBox) findViewById(R.id.widget_back_checkBox)).setChecked(!widgetCheckBox);
				settingsStore.putInt("ShowWidgetBack", widgetCheckBox ? 0 : 1);
				reloadData();
			}
		});


		// While automatic Hijri correction is on, the manual offset spinner is disabled and the
		// overlay view is shown over it; turning it off re-enables the spinner and hides the
		// overlay.
		final View islamicOffsetOverlay = findViewById(R.id.islamic_offset_btn_box_overly);
		if (settingsStore.getInt("AutoIslamicDayOffset", 1) == 1) {
			((CheckBox) findViewById(R.id.autoOffset_checkBox)).setChecked(true);
			spinner.setEnabled(false);
			islamicOffsetOverlay.setVisibility(View.VISIBLE);
		}
		else {
			((CheckBox) findViewById(R.id.autoOffset_checkBox)).setChecked(false);
			spinner.setEnabled(true);
			islamicOffsetOverlay.setVisibility(View.GONE);
		}


		// The tap flips "AutoIslamicDayOffset" and updates the checkbox, spinner and overlay
		// together, so the three stay in step with the stored value.
		autoOffsetRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (settingsStore.getInt("AutoIslamicDayOffset", 1) == 1) {
					((CheckBox) findViewById(R.id.autoOffset_checkBox)).setChecked(false);
					spinner.setEnabled(true);
					settingsStore.putInt("AutoIslamicDayOffset", 0);
					islamicOffsetOverlay.setVisibility(View.GONE);
				}
				else {
					((CheckBox) findViewById(R.id.autoOffset_checkBox)).setChecked(true);
					spinner.setEnabled(false);
					settingsStore.putInt("AutoIslamicDayOffset", 1);
					islamicOffsetOverlay.setVisibility(View.VISIBLE);

				}
				reloadData();
			}
		});

		if (settingsStore.getInt("FarsiNumber", 1) == 1)
			((CheckBox) findViewById(R.id.number_checkBox)).setChecked(true);
		else
			((CheckBox) findViewById(R.id.number_checkBox)).setChecked(false);
		numberRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean numberCheckBox = settingsStore.getInt("FarsiNumber", 1) == 1;
				((CheckBox) findViewById(R.id.number_checkBox)).setChecked(!numberCheckBox);
				settingsStore.putInt("FarsiNumber", numberCheckBox ? 0 : 1);
				reloadData();
			}
		});
		// The three event-type rows (religious, world, Iran) each toggle their own key with the
		// same read, invert, store and reload pattern.
		final LinearLayout event_select1 = (LinearLayout) findViewById(R.id.event_select1);
		final LinearLayout event_select2 = (LinearLayout) findViewById(R.id.event_select2);
		final LinearLayout event_select3 = (LinearLayout) findViewById(R.id.event_select3);
		if (settingsStore.getInt("EventIslamic", 1) == 1)
			((CheckBox) findViewById(R.id.event_select_checkBox1)).setChecked(true);
		else
			((CheckBox) findViewById(R.id.event_select_checkBox1)).setChecked(false);
		event_select1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean islamicCheckBox = settingsStore.getInt("EventIslamic", 1) == 1;
				((CheckBox) findViewById(R.id.event_select_checkBox1)).setChecked(!islamicCheckBox);
				settingsStore.putInt("EventIslamic", islamicCheckBox ? 0 : 1);
				reloadData();
			}
		});
		if (settingsStore.getInt("EventMilady", 1) == 1)
			((CheckBox) findViewById(R.id.event_select_checkBox2)).setChecked(true);
		else
			((CheckBox) findViewById(R.id.event_select_checkBox2)).setChecked(false);
		event_select2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean miladiCheckBox = settingsStore.getInt("EventMilady", 1) == 1;
				((CheckBox) findViewById(R.id.event_select_checkBox2)).setChecked(!miladiCheckBox);
				settingsStore.putInt("EventMilady", miladiCheckBox ? 0 : 1);
				reloadData();
			}
		});
		if (settingsStore.getInt("EventPersian", 1) == 1)
			((CheckBox) findViewById(R.id.event_select_checkBox3)).setChecked(true);
		else
			((CheckBox) findViewById(R.id.event_select_checkBox3)).setChecked(false);
		event_select3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean shamsiCheckBox = settingsStore.getInt("EventPersian", 1) == 1;
				((CheckBox) findViewById(R.id.event_select_checkBox3)).setChecked(!shamsiCheckBox);
				settingsStore.putInt("EventPersian", shamsiCheckBox ? 0 : 1);
				reloadData();
			}
		});
		if (settingsStore.getInt("EventNotify", 1) == 1)
			((CheckBox) findViewById(R.id.event_notify_checkBox)).setChecked(true);
		else
			((CheckBox) findViewById(R.id.event_notify_checkBox)).setChecked(false);
		eventNotifyRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean eventNotifyCheckBox = settingsStore.getInt("EventNotify", 1) == 1;
				((CheckBox) findViewById(R.id.event_notify_checkBox)).setChecked(!eventNotifyCheckBox);
				settingsStore.putInt("EventNotify", eventNotifyCheckBox ? 0 : 1);
				reloadData();
			}
		});
		if (settingsStore.getInt("Holiday", 1) == 1)
			((CheckBox) findViewById(R.id.holiday_checkBox)).setChecked(true);
		else
			((CheckBox) findViewById(R.id.holiday_checkBox)).setChecked(false);
		holidayRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean holiday = settingsStore.getInt("Holiday", 1) == 1;
				((CheckBox) findViewById(R.id.holiday_checkBox)).setChecked(!holiday);
				settingsStore.putInt("Holiday", holiday ? 0 : 1);
				reloadData();
			}
		});

		if (settingsStore.getInt("NotifyTextSize", 1) == 1)
			((CheckBox) findViewById(R.id.notify_size_checkBox)).setChecked(true);
		else
			((CheckBox) findViewById(R.id.notify_size_checkBox)).setChecked(false);
		notifySizeRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean notifySizeCheckBox = settingsStore.getInt("NotifyTextSize", 1) == 1;
				((CheckBox) findViewById(R.id.notify_size_checkBox)).setChecked(!notifySizeCheckBox);
				settingsStore.putInt("NotifyTextSize", notifySizeCheckBox ? 0 : 1);
				reloadData();
			}
		});
		// Opens the three-choice theme dialog, which stores the integer "NotifyTheme".
		notifyThemeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showNotifyThemeDialog();
			}
		});
		// The age, text date and numeric date toggles use SharedPreferences: they commit at once
		// and refresh their own description, but do not call reloadData.
		if (preferences.getInt("ShowAge", 1) == 1)
			((CheckBox) findViewById(R.id.age_checkBox)).setChecked(true);
		else
			((CheckBox) findViewById(R.id.age_checkBox)).setChecked(false);
		ageRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean ageCheckBox = preferences.getInt("ShowAge", 1) == 1;
				((CheckBox) findViewById(R.id.age_checkBox)).setChecked(!ageCheckBox);
				preferencesEditor.putInt("ShowAge", ageCheckBox ? 0 : 1);
				preferencesEditor.commit();
				updateAgeDesc();
			}
		});
		// Two overlay views sit over the color option boxes; the coloring mode decides which of
		// them are shown.
		final View notifyOverlay1 = findViewById(R.id.notify_btn_box_overly1);
		final View notifyOverlay2 = findViewById(R.id.notify_btn_box_overly2);
		// This setting is kept as a string under an encoded key, with the encoded text luminance
		// level from AppUtils as the default, and is decoded before the compare; it is separate
		// from the integer "NotifyTheme" used by the theme dialog.
		String cs = UpdateChecker.decrypt(settingsStore.getString(UpdateChecker.encrypt("NotifyTheme"), UpdateChecker.encrypt(String.valueOf(AppUtils.getTextLuminanceLevel()))));
		// Modes and overlays: 1 hides overlay 1 and shows overlay 2, 2 and 3 show both, 4 hides
		// both. Any other decoded value checks no button and leaves the overlays as the layout
		// sets them.
		if (cs.equals("1")) {
			updateNotifyCustomizeDesc(1);
			((RadioButton) findViewById(R.id.notify_customize_button1)).setChecked(true);
			notifyOverlay1.setVisibility(View.GONE);
			notifyOverlay2.setVisibility(View.VISIBLE);
		}
		else if (cs.equals("2")) {
			updateNotifyCustomizeDesc(2);
			((RadioButton) findViewById(R.id.notify_customize_button2)).setChecked(true);
			notifyOverlay1.setVisibility(View.VISIBLE);
			notifyOverlay2.setVisibility(View.VISIBLE);
		}
		else if (cs.equals("3")) {
			updateNotifyCustomizeDesc(3);

			((RadioButton) findViewById(R.id.notify_customize_button3)).setChecked(true);
			notifyOverlay1.setVisibility(View.VISIBLE);
			notifyOverlay2.setVisibility(View.VISIBLE);
		}
		else if (cs.equals("4")) {
			updateNotifyCustomizeDesc(4);
			((RadioButton) findViewById(R.id.notify_customize_button4)).setChecked(true);
			notifyOverlay1.setVisibility(View.GONE);
			notifyOverlay2.setVisibility(View.GONE);
		}
		RadioGroup radio_group_cs = (RadioGroup) findViewById(R.id.notify_customize_button_group);
		// Registered after the initial radio button is checked, so opening the screen does not
		// store anything; each user choice stores its encoded mode, applies the same overlay rule
		// as above and reloads once.
		radio_group_cs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.notify_customize_button1) {
					updateNotifyCustomizeDesc(1);
					settingsStore.putString(UpdateChecker.encrypt("NotifyTheme"),UpdateChecker.encrypt("1"));
					notifyOverlay1.setVisibility(View.GONE);
					notifyOverlay2.setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.notify_customize_button2) {
					updateNotifyCustomizeDesc(2);
					settingsStore.putString(UpdateChecker.encrypt("NotifyTheme"),UpdateChecker.encrypt("2"));
					notifyOverlay1.setVisibility(View.VISIBLE);
					notifyOverlay2.setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.notify_customize_button3) {
					updateNotifyCustomizeDesc(3);
					settingsStore.putString(UpdateChecker.encrypt("NotifyTheme"),UpdateChecker.encrypt("3"));
					notifyOverlay1.setVisibility(View.VISIBLE);
					notifyOverlay2.setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.notify_customize_button4) {
					updateNotifyCustomizeDesc(4);
					settingsStore.putString(UpdateChecker.encrypt("NotifyTheme"),UpdateChecker.encrypt("4"));
					notifyOverlay1.setVisibility(View.GONE);
					notifyOverlay2.setVisibility(View.GONE);
				}
				reloadData();
			}
		});
		// The coloring options start expanded, and the toggle button collapses or expands them
		// based on their current visibility.
		final LinearLayout notifyCsView = (LinearLayout) findViewById(R.id.notify_customize_button_group_linear);
		notifyCsView.setVisibility(View.VISIBLE);
		findViewById(R.id.btn_toggle_notify_customize).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (notifyCsView.getVisibility() == View.VISIBLE) {
					AppUtils.collapseView(notifyCsView);
				} else {
					AppUtils.expandView(notifyCsView);
				}
			}
		});
		// Month-name style: 1 or 2 checks the matching radio button and description; any other
		// stored value checks neither.
		int am = settingsStore.getInt("AfghanMon", 1);
		if (am == 1){
			updateAfghanMonthDesc(1);
			((RadioButton) findViewById(R.id.afghan_mon_button1)).setChecked(true);
		}else if (am == 2){
			updateAfghanMonthDesc(2);
			((RadioButton) findViewById(R.id.afghan_mon_button2)).setChecked(true);
		}
		RadioGroup radio_group_afghan_mon = (RadioGroup) findViewById(R.id.afghan_mon_button_group);
		// Each choice stores "AfghanMon" and reloads; an id matching neither button still reloads
		// without storing anything.
		radio_group_afghan_mon.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.afghan_mon_button1) {
					updateAfghanMonthDesc(1);
					settingsStore.putInt("AfghanMon", 1);
				} else if (checkedId == R.id.afghan_mon_button2) {
					updateAfghanMonthDesc(2);
					settingsStore.putInt("AfghanMon", 2);
				}
				reloadData();
			}
		});
		// Unlike the coloring options, the month-name choices start collapsed.
		final LinearLayout afgMonCsView = (LinearLayout) findViewById(R.id.afghan_mon_button_group_linear);
		afgMonCsView.setVisibility(View.GONE);
		findViewById(R.id.btn_toggle_afghan_mon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (afgMonCsView.getVisibility() == View.VISIBLE) {
					AppUtils.collapseView(afgMonCsView);
				} else {
					AppUtils.expandView(afgMonCsView);
				}
			}
		});
		if (preferences.getInt("ShowDateStr", 1) == 1)
			((CheckBox) findViewById(R.id.date_str_checkBox)).setChecked(true);
		else
			((CheckBox) findViewById(R.id.date_str_checkBox)).setChecked(false);
		dateStrRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean dateStrCheckBox = preferences.getInt("ShowDateStr", 1) == 1;
				((CheckBox) findViewById(R.id.date_str_checkBox)).setChecked(!dateStrCheckBox);
				preferencesEditor.putInt("ShowDateStr", dateStrCheckBox ? 0 : 1);
				preferencesEditor.commit();
				updateDateStrDesc();
			}
		});
		if (preferences.getInt("ShowDateNum", 1) == 1)
			((CheckBox) findViewById(R.id.date_num_checkBox)).setChecked(true);
		else
			((CheckBox) findViewById(R.id.date_num_checkBox)).setChecked(false);
		dateNumRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean dateNumCheckBox = preferences.getInt("ShowDateNum", 1) == 1;
				((CheckBox) findViewById(R.id.date_num_checkBox)).setChecked(!dateNumCheckBox);
				preferencesEditor.putInt("ShowDateNum", dateNumCheckBox ? 0 : 1);
				preferencesEditor.commit();
				updateDateNumDesc();
			}
		});
		// Opens a small dialog to pick the year input mode; both choices commit "YearMode" (1
		// numeric, 0 cascading menu), refresh the description and close.
		yearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(SettingsActivity.this, R.style.AppTheme_Dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.set_as_year);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				final LinearLayout LLbtn1 = (LinearLayout) dialog.findViewById(R.id.LLbtn1);
				final LinearLayout LLbtn2 = (LinearLayout) dialog.findViewById(R.id.LLbtn2);
				String item1_title = "ورود سال به شکل عددی";
				String item1_title_en = "Year input numerically";
				TextView year1_title = (TextView) dialog.findViewById(R.id.Year1);
				year1_title.setText(LocaleHelper.selectByLanguage(item1_title, item1_title_en));
				String item2_title = "ورود سال به شکل منو آبشاری";
				String item2_title_en = "Year input cascading menu";
				TextView year2_title = (TextView) dialog.findViewById(R.id.Year2);
				year2_title.setText(LocaleHelper.selectByLanguage(item2_title, item2_title_en));
				// Reloaded when the dialog opens so it shows the last committed choice; only one
				// of the two checkboxes is checked, and which one depends on whether the mode is
				// exactly 1.
				yearMode = preferences.getInt("YearMode", 0);
				if (yearMode == 1)
					((CheckBox) dialog.findViewById(R.id.check1)).setChecked(true);
				else
					((CheckBox) dialog.findViewById(R.id.check2)).setChecked(true);
				LLbtn1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						preferencesEditor.putInt("YearMode", 1);
						preferencesEditor.commit();
						updateYearModeDesc();
						dialog.cancel();
					}
				});
				LLbtn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						preferencesEditor.putInt("YearMode", 0);
						preferencesEditor.commit();
						updateYearModeDesc();
						dialog.cancel();
					}
				});
			}
		});
	}
}
