/*
 * Shows the About screen with its texts in Persian or English, as LocaleHelper.selectByLanguage
 * picks them. The layout is right-to-left when LocaleHelper.isFarsi is true and left-to-right
 * otherwise. The toolbar becomes the action bar with an up arrow. AppUtils builds the options menu
 * and handles its items. Flurry gets an event on create, and its session follows onStart and
 * onStop.
 */
package com.bririlix.dateconvert;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.flurry.android.FlurryAgent;

import locale.ContextLocaleHelper;
import app.prefs.LocaleHelper;

public class AboutActivity extends AppCompatActivity {
    SharedPreferences prefs;
    AppUtils menuHelper;
    Toolbar toolbar;

    @Override
    protected void attachBaseContext(Context base) {
        // The activity loads its resources and strings through the context returned here, so the
        // locale from ContextLocaleHelper applies before any view is inflated.
        super.attachBaseContext(ContextLocaleHelper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.about);
        // The first child of android.R.id.content is the root of R.layout.about, so the direction
        // set below covers the whole screen; this must follow setContentView, or there is no child
        // to fetch.
        ViewGroup layout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (LocaleHelper.isFarsi()) {
            layout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        menuHelper = new AppUtils(AboutActivity.this, getApplicationContext());

        FlurryAgent.logEvent("About", true);

        findViewById(R.id.toolbar_shadow).setVisibility(View.GONE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar on the next lines returns this toolbar's action bar only after this
        // call.
        setSupportActionBar(toolbar);

            /* --- Setup ActionBar --- */
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(LocaleHelper.selectByLanguage("درباره", "About"));
        // The up arrow sends android.R.id.home to onOptionsItemSelected, which hands it to
        // AppUtils like any other item.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);

        TextView tvAboutText = (TextView) findViewById(R.id.about1);
        // Persian gets a fixed title, and any other language gets the app_name string resource.
        tvAboutText.setText(LocaleHelper.selectByLanguage("تبدیل تاریخ", getResources().getString(R.string.app_name)));

        TextView market_name = (TextView) findViewById(R.id.market_name);
        // The store name comes from AppUtils rather than from a layout string.
        market_name.setText(AppUtils.getStoreName());

        TextView app_ver = (TextView) findViewById(R.id.app_ver);
        app_ver.setText(LocaleHelper.selectByLanguage("نسخه ", "Ver ") + "4.7");

        TextView about_main_text = (TextView) findViewById(R.id.about_main_text);
        about_main_text.setText(LocaleHelper.selectByLanguage(
                "برنامه تبدیل تاریخ یک برنامه کاربردی بسیار ساده بوده که تاریخ های شمسی و میلادی و قمری را به یکدیگر تبدیل می کند.\n" +
                        "این برنامه را به صورت رایگان به همه ی هموطنان عزیزم تقدیم می کنم.\n" +
                        "در صورت مشاهده خطا و یا بروز اشکال در اجرای برنامه از طریق منو تماس با ما، در ارتباط باشید.",


                "Date conversion program is a very simple application that converts solar, Gregorian and Hijri dates to each other."
        ));


        TextView design_by = (TextView) findViewById(R.id.design_by);
        design_by.setText(LocaleHelper.selectByLanguage(
                "طراحی و اجرا\nآرش کمالی", "Designed by \nArash Kamali"
        ));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AppUtils.buildOptionsMenu(getApplicationContext(), menu, 1, 1, 1, 1, 1, 1);
        // Returning true makes the menu filled by AppUtils.buildOptionsMenu appear.
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // AppUtils acts on the item first; the value returned is still the one from super, so the
        // framework's own handling is kept.
        AppUtils.onMenuItemSelected(AboutActivity.this, getApplicationContext(), item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opening the Flurry session in onStart and closing it in onStop ties each session to the
        // time this screen is visible.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
