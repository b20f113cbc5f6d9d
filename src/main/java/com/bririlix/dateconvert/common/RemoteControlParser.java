/*
 * Copies the fields of the "control" object in a JSON document into PrefsDatabase, one stored
 * entry per known field. Both the stored key name and the stored value are passed through
 * UpdateChecker.encrypt. saveControlData parses the text and then works through a fixed list of
 * field names, top to bottom. Each field that is present is read as an int or a string, turned
 * into text and written under its own stored name, which often differs from the JSON name. The
 * QuickLoad flag decides what an absent field does: when it is false the stored entry is removed,
 * so saved settings follow the latest document, and when it is true the earlier value is kept. A
 * JSONException ends the walk and the method reports false, with writes already made left in
 * place.
 */
package com.bririlix.dateconvert.common;

import android.content.Context;

import com.bririlix.dateconvert.HolidayTable;

import app.prefs.Logger;
import app.prefs.PrefsDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only a static helper. Being abstract, the class cannot be instantiated directly, and with
 * package access it can be reached only from com.bririlix.dateconvert.common.
 */
abstract class RemoteControlParser {

    /**
     * Returns true once every field block has run, and false when parsing or reading any field
     * throws JSONException. Other runtime exceptions are not caught and reach the caller. The text
     * must be a JSON object holding a "control" object. Example: SendStat is stored as "1" and the
     * new document has no send_stat; with QuickLoad false the entry is removed, and with QuickLoad
     * true "1" stays. The three link fields at the top do not follow this rule.
     */
    static boolean saveControlData(Context context, String text, boolean QuickLoad) {
        // The store handle is fetched once, before parsing, and every write and removal below goes
        // through it.
        PrefsDatabase prefs = PrefsDatabase.getInstance(context);

        // The raw text is logged before parsing, so malformed input is still recorded ahead of the
        // failure path.
        Logger.logVerbose("AAA", "text=" + text);

        try {
            // Text that is not a JSON object throws here and jumps to the catch block, so nothing
            // is written and false is returned.
            JSONObject jsonObj = new JSONObject(text);

            // getJSONObject throws when "control" is missing or is not an object, so such a
            // document changes no setting and returns false. Top-level fields other than "control"
            // are ignored.
            JSONObject control = jsonObj.getJSONObject("control");
            // The three link fields use a different rule from the rest. A value equal to the
            // built-in default removes the stored override, and only when QuickLoad is false. Any
            // other value is stored. An absent field leaves the stored entry untouched whatever
            // QuickLoad is. With QuickLoad true and the default value sent, nothing changes, so an
            // earlier override survives.
            if (control.has("new_message_link")) {
                String x = control.getString("new_message_link");
                if (x.equals("https://calendar-app.example/remote/dateconvert/push_google.txt")) {
                    // The match uses exact, case-sensitive String.equals. A value that differs
                    // only by a trailing slash or letter case counts as a new link and is stored.
                    if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("NewMessageLink"));
                } else
                    prefs.putString(UpdateChecker.encrypt("NewMessageLink"), UpdateChecker.encrypt(x));
            }

            if (control.has("app_direct_download_link")) {
                String x = control.getString("app_direct_download_link");
                // Same pattern as above. Only text that matches the built-in address character for
                // character counts as the default.
                if (x.equals("http://calendar-app.example/download/")) {
                    if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("NewAppDirectDownloadLink"));
                }
                else
                    prefs.putString(UpdateChecker.encrypt("NewAppDirectDownloadLink"),
                            UpdateChecker.encrypt(x));
            }

            if (control.has("new_update_link")) {
                String x = control.getString("new_update_link");
                // The default here is HolidayTable.SETTINGS_URL rather than a literal, so changing
                // that constant changes which value clears the stored entry.
                if (x.equals(HolidayTable.SETTINGS_URL)) {
                    if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("NewUpdateLink"));
                }
                else
                    prefs.putString(UpdateChecker.encrypt("NewUpdateLink"),
                            UpdateChecker.encrypt(x));
            }

            // From here on, each field follows one rule: when present, its value is written; when
            // absent, its entry is removed, unless QuickLoad is set. Each block is independent, so
            // adding a field means adding a block and a matching reader elsewhere.
            if (control.has("send_stat")) {
                // getInt coerces a numeric string such as "1" to 1. A non-numeric value throws
                // JSONException, which skips every later block and returns false, while the
                // entries written above stay changed.
                int x = control.getInt("send_stat");
                // Appending "" turns the int into its decimal text, so 1 is stored as
                // encrypt("1"). Readers get text back and must parse it.
                prefs.putString(UpdateChecker.encrypt("SendStat"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                // The removal uses the same encrypted name as the write above. The pair only
                // addresses one entry if UpdateChecker.encrypt gives the same result for the same
                // name on every call.
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("SendStat"));
            }

            if (control.has("fetch_setting_start_app")) {
                // The stored name FetchSettingInStartApp is unrelated in spelling to the JSON
                // name. Renaming either side means updating the readers of the stored name, not
                // just this block.
                int x = control.getInt("fetch_setting_start_app");
                prefs.putString(UpdateChecker.encrypt("FetchSettingInStartApp"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("FetchSettingInStartApp"));
            }

            if (control.has("app_publish_version")) {
                int x = control.getInt("app_publish_version");
                prefs.putString(UpdateChecker.encrypt("AppPublishVersion"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("AppPublishVersion"));
            }

            // No range check is applied to the period values. Zero or negative numbers are stored
            // as they come, so -5 becomes "-5".
            if (control.has("ads_rotate_period")) {
                int x = control.getInt("ads_rotate_period");
                prefs.putString(UpdateChecker.encrypt("AdsRotatePeriod"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("AdsRotatePeriod"));
            }

            if (control.has("ads_back_period")) {
                int x = control.getInt("ads_back_period");
                prefs.putString(UpdateChecker.encrypt("AdsBackPeriod"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("AdsBackPeriod"));
            }

            if (control.has("hamrahpay_check")) {
                int x = control.getInt("hamrahpay_check");
                prefs.putString(UpdateChecker.encrypt("HamrahpayCheck"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("HamrahpayCheck"));
            }

            // pay_seed is read with getString, so a JSON number such as 42 is stored as the text
            // "42". Appending "" leaves a string unchanged.
            if (control.has("pay_seed")) {
                String x = control.getString("pay_seed");
                prefs.putString(UpdateChecker.encrypt("PaySeed"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("PaySeed"));
            }

            if (control.has("pay_url")) {
                String x = control.getString("pay_url");
                prefs.putString(UpdateChecker.encrypt("PayUrl"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("PayUrl"));
            }

            // The location is kept as free text. No check here limits it to a set of values.
            if (control.has("banner_view_location")) {
                String x = control.getString("banner_view_location");
                prefs.putString(UpdateChecker.encrypt("BannerViewLocation"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("BannerViewLocation"));
            }

            if (control.has("admob_control")) {
                int x = control.getInt("admob_control");
                prefs.putString(UpdateChecker.encrypt("AdMobControl"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("AdMobControl"));
            }

            if (control.has("google_admob_control")) {
                int x = control.getInt("google_admob_control");
                prefs.putString(UpdateChecker.encrypt("GoogleAdMobControl"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("GoogleAdMobControl"));
            }

            if (control.has("appbrain_control")) {
                int x = control.getInt("appbrain_control");
                prefs.putString(UpdateChecker.encrypt("AdsAppBrainControl"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("AdsAppBrainControl"));
            }

            // The stored names of these ad-related flags do not always mirror the JSON names. Look
            // up the stored name in each block rather than deriving it from the field name.
            if (control.has("tapsell_std_control")) {
                int x = control.getInt("tapsell_std_control");
                prefs.putString(UpdateChecker.encrypt("TapsellStdBannerControl"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("TapsellStdBannerControl"));
            }

            // The four numbered control fields and the two numbered gift fields below are separate
            // blocks with fixed stored names. A further number needs its own block.
            if (control.has("tapsell_control1")) {
                int x = control.getInt("tapsell_control1");
                prefs.putString(UpdateChecker.encrypt("TapsellControl1"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("TapsellControl1"));
            }

            if (control.has("tapsell_control2")) {
                int x = control.getInt("tapsell_control2");
                prefs.putString(UpdateChecker.encrypt("TapsellControl2"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("TapsellControl2"));
            }

            if (control.has("tapsell_control3")) {
                int x = control.getInt("tapsell_control3");
                prefs.putString(UpdateChecker.encrypt("TapsellControl3"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("TapsellControl3"));
            }

            if (control.has("tapsell_control4")) {
                int x = control.getInt("tapsell_control4");
                prefs.putString(UpdateChecker.encrypt("TapsellControl4"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("TapsellControl4"));
            }

            if (control.has("tapsell_gift1")) {
                int x = control.getInt("tapsell_gift1");
                prefs.putString(UpdateChecker.encrypt("TapsellGift1"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("TapsellGift1"));
            }

            if (control.has("tapsell_gift2")) {
                int x = control.getInt("tapsell_gift2");
                prefs.putString(UpdateChecker.encrypt("TapsellGift2"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("TapsellGift2"));
            }

            if (control.has("appbrain_gift")) {
                int x = control.getInt("appbrain_gift");
                prefs.putString(UpdateChecker.encrypt("AppBrainGift"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("AppBrainGift"));
            }

            // no_gift is an int like its neighbours. A boolean JSON value here would fail getInt
            // and abort the remaining blocks.
            if (control.has("no_gift")) {
                int x = control.getInt("no_gift");
                prefs.putString(UpdateChecker.encrypt("NoGift"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("NoGift"));
            }

            // no_fill_control is stored as AdsNoFillControl, gaining a prefix the JSON name lacks.
            if (control.has("no_fill_control")) {
                int x = control.getInt("no_fill_control");
                prefs.putString(UpdateChecker.encrypt("AdsNoFillControl"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("AdsNoFillControl"));
            }

            if (control.has("startapp_return_ads")) {
                int x = control.getInt("startapp_return_ads");
                prefs.putString(UpdateChecker.encrypt("StartApp_ReturnAds"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("StartApp_ReturnAds"));
            }

            // The exit_ads_* fields are each an int stored as decimal text under an
            // ExitAds-prefixed name. When QuickLoad is false, an exit flag missing from the
            // document clears its entry.
            if (control.has("exit_ads_adad_control")) {
                int x = control.getInt("exit_ads_adad_control");
                prefs.putString(UpdateChecker.encrypt("ExitAdsAdadControl"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("ExitAdsAdadControl"));
            }

            if (control.has("exit_ads_google_admob_control")) {
                int x = control.getInt("exit_ads_google_admob_control");
                prefs.putString(UpdateChecker.encrypt("ExitAdsGoogleAdMobControl"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("ExitAdsGoogleAdMobControl"));
            }

            if (control.has("exit_ads_google_video_admob_control")) {
                int x = control.getInt("exit_ads_google_video_admob_control");
                prefs.putString(UpdateChecker.encrypt("ExitAdsGoogleVideoAdMobControl"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("ExitAdsGoogleVideoAdMobControl"));
            }

            if (control.has("exit_ads_appbrain_control")) {
                int x = control.getInt("exit_ads_appbrain_control");
                prefs.putString(UpdateChecker.encrypt("ExitAdsAppBrainControl"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("ExitAdsAppBrainControl"));
            }

            if (control.has("exit_ads_tapsell_control")) {
                int x = control.getInt("exit_ads_tapsell_control");
                prefs.putString(UpdateChecker.encrypt("ExitAdsTapsellControl"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("ExitAdsTapsellControl"));
            }

            if (control.has("exit_ads_tapsellvideo_control")) {
                int x = control.getInt("exit_ads_tapsellvideo_control");
                prefs.putString(UpdateChecker.encrypt("ExitAdsTapsellVideoControl"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("ExitAdsTapsellVideoControl"));
            }

            // This is the last int block of the exit group. Its stored name ExitAdsNoFillControl
            // is separate from AdsNoFillControl above, so the two flags are independent.
            if (control.has("exit_ads_no_fill_control")) {
                int x = control.getInt("exit_ads_no_fill_control");
                prefs.putString(UpdateChecker.encrypt("ExitAdsNoFillControl"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("ExitAdsNoFillControl"));
            }

            // From here the string fields skip the + "" step. The stored text is the same either
            // way, because getString returns a String for any present, non-null value.
            if (control.has("persian_holiday")) {
                String x = control.getString("persian_holiday");
                prefs.putString(UpdateChecker.encrypt("PersianHoliday"),
                        UpdateChecker.encrypt(x));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("PersianHoliday"));
            }

            // The correction and offset fields are read as strings even when they hold numbers. A
            // JSON -1 is stored as "-1", and readers must parse it.
            if (control.has("islamic_day_correct")) {
                String x = control.getString("islamic_day_correct");
                prefs.putString(UpdateChecker.encrypt("IslamicDayCorrect"),
                        UpdateChecker.encrypt(x));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("IslamicDayCorrect"));
            }

            if (control.has("islamic_day_offset")) {
                String x = control.getString("islamic_day_offset");
                prefs.putString(UpdateChecker.encrypt("IslamicDayOffset"),
                        UpdateChecker.encrypt(x));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("IslamicDayOffset"));
            }

            // update_period is stored under the short name UpTime. Searching for the JSON name
            // will not find its readers.
            if (control.has("update_period")) {
                String x = control.getString("update_period");
                prefs.putString(UpdateChecker.encrypt("UpTime"),
                        UpdateChecker.encrypt(x));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("UpTime"));
            }

            if (control.has("show_update_notify")) {
                String x = control.getString("show_update_notify");
                prefs.putString(UpdateChecker.encrypt("showUpdateNotify"),
                        UpdateChecker.encrypt(x));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("showUpdateNotify"));
            }

            // anti_hack is stored as text, like the notify flags around it. Its meaning lies with
            // the code that reads AntiHack.
            if (control.has("anti_hack")) {
                String x = control.getString("anti_hack");
                prefs.putString(UpdateChecker.encrypt("AntiHack"),
                        UpdateChecker.encrypt(x));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("AntiHack"));
            }

            if (control.has("show_notify")) {
                String x = control.getString("show_notify");
                prefs.putString(UpdateChecker.encrypt("ShowNotify"),
                        UpdateChecker.encrypt(x));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("ShowNotify"));
            }

            // The lookup address and the JSON tag to pick from its response are stored as two
            // separate entries. With QuickLoad false, a document that sends only one of them
            // removes the other.
            if (control.has("iplookup_url")) {
                String x = control.getString("iplookup_url");
                prefs.putString(UpdateChecker.encrypt("IP_Lookup_Url"),
                        UpdateChecker.encrypt(x));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("IP_Lookup_Url"));
            }

            if (control.has("iplookup_json_tag")) {
                String x = control.getString("iplookup_json_tag");
                prefs.putString(UpdateChecker.encrypt("IP_Lookup_Json_Tag"),
                        UpdateChecker.encrypt(x));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("IP_Lookup_Json_Tag"));
            }

            // The ads_google_* and ads_country_optimize fields are ints. A string that is not
            // numeric aborts the remaining blocks and returns false.
            if (control.has("ads_google_npa")) {
                int x = control.getInt("ads_google_npa");
                prefs.putString(UpdateChecker.encrypt("AdsGoogleNPA"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("AdsGoogleNPA"));
            }

            if (control.has("ads_google_country_npa")) {
                int x = control.getInt("ads_google_country_npa");
                prefs.putString(UpdateChecker.encrypt("AdsGoogleCountryNPA"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("AdsGoogleCountryNPA"));
            }

            if (control.has("ads_country_optimize")) {
                int x = control.getInt("ads_country_optimize");
                prefs.putString(UpdateChecker.encrypt("AdsCountryOptimize"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("AdsCountryOptimize"));
            }

            // The ratio is read as a string, so a value like 0.5 keeps its text. getInt would cut
            // it to 0.
            if (control.has("ads_country_ratio")) {
                String x = control.getString("ads_country_ratio");
                prefs.putString(UpdateChecker.encrypt("AdsCountryRatio"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("AdsCountryRatio"));
            }

            // The country lists are stored as one whole string. Splitting them into entries is
            // left to their readers.
            if (control.has("ads_country_list")) {
                String x = control.getString("ads_country_list");
                prefs.putString(UpdateChecker.encrypt("AdsCountryList"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("AdsCountryList"));
            }

            if (control.has("ads_country_ad_list")) {
                String x = control.getString("ads_country_ad_list");
                prefs.putString(UpdateChecker.encrypt("AdsCountryAdList"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("AdsCountryAdList"));
            }

            // not_use_google_app_id is read with getString, so a number or a string in the
            // document stores the same digits.
            if (control.has("not_use_google_app_id")) {
                String x = control.getString("not_use_google_app_id");
                prefs.putString(UpdateChecker.encrypt("Not_Use_Google_AdMob_AppId"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("Not_Use_Google_AdMob_AppId"));
            }

            if (control.has("google_app_id")) {
                String x = control.getString("google_app_id");
                prefs.putString(UpdateChecker.encrypt("Google_AdMob_AppId"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("Google_AdMob_AppId"));
            }

            // This flag is an int, while the app id fields just above are strings. Changing the
            // JSON type of either needs the matching get call changed here.
            if (control.has("google_exit_interstitial")) {
                int x = control.getInt("google_exit_interstitial");
                prefs.putString(UpdateChecker.encrypt("GoogleExitInterstitial"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("GoogleExitInterstitial"));
            }

            // The version thresholds are ints stored as decimal text. Comparing them with an app
            // version is done by their readers.
            if (control.has("no_google_exit_ads_version")) {
                int x = control.getInt("no_google_exit_ads_version");
                prefs.putString(UpdateChecker.encrypt("NoGoogleExitAdsVersion"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("NoGoogleExitAdsVersion"));
            }

            if (control.has("no_exit_ads_version")) {
                int x = control.getInt("no_exit_ads_version");
                prefs.putString(UpdateChecker.encrypt("NoExitAdsVersion"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("NoExitAdsVersion"));
            }

            // These period and interval values are stored without a range check. Zero and negative
            // numbers pass through unchanged.
            if (control.has("elapsed_return_app_ads_period")) {
                int x = control.getInt("elapsed_return_app_ads_period");
                prefs.putString(UpdateChecker.encrypt("ElapsedReturnAppAdsPeriod"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("ElapsedReturnAppAdsPeriod"));
            }

            if (control.has("interval_display_ads_period")) {
                int x = control.getInt("interval_display_ads_period");
                prefs.putString(UpdateChecker.encrypt("IntervalDisplayAdsPeriod"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("IntervalDisplayAdsPeriod"));
            }

            if (control.has("interval_popup_display_before_ads")) {
                int x = control.getInt("interval_popup_display_before_ads");
                prefs.putString(UpdateChecker.encrypt("IntervalPopupDisplayBeforeAds"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("IntervalPopupDisplayBeforeAds"));
            }

            // not_show_notify_version is stored as NotShowNotifyInVersion, one of several stored
            // names that add words to the JSON name.
            if (control.has("not_show_notify_version")) {
                int x = control.getInt("not_show_notify_version");
                prefs.putString(UpdateChecker.encrypt("NotShowNotifyInVersion"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("NotShowNotifyInVersion"));
            }

            // google_child is an int flag, stored as decimal text like the others.
            if (control.has("google_child")) {
                int x = control.getInt("google_child");
                prefs.putString(UpdateChecker.encrypt("Google_AdMob_Child"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("Google_AdMob_Child"));
            }

            // The ad unit identifiers are strings copied as sent. An absent identifier is removed
            // only when QuickLoad is false.
            if (control.has("google_adunit_banner")) {
                String x = control.getString("google_adunit_banner");
                prefs.putString(UpdateChecker.encrypt("AdMob_AdUnit_Banner"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("AdMob_AdUnit_Banner"));
            }

            if (control.has("google_adunit_video")) {
                String x = control.getString("google_adunit_video");
                prefs.putString(UpdateChecker.encrypt("AdMob_AdUnit_Video"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("AdMob_AdUnit_Video"));
            }

            if (control.has("google_adunit_interstitial")) {
                String x = control.getString("google_adunit_interstitial");
                prefs.putString(UpdateChecker.encrypt("AdMob_AdUnit_Interstitial"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("AdMob_AdUnit_Interstitial"));
            }

            if (control.has("google_adunit_appopenad")) {
                String x = control.getString("google_adunit_appopenad");
                prefs.putString(UpdateChecker.encrypt("AdMob_AdUnit_AppOpenAd"),
                        UpdateChecker.encrypt(x + ""));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("AdMob_AdUnit_AppOpenAd"));
            }

            // Market section ...
            if (control.has("market_list")) {
                // market_list is stored whole as one string. Any parsing of its entries happens
                // where MarketList is read.
                String x = control.getString("market_list");
                prefs.putString(UpdateChecker.encrypt("MarketList"),
                        UpdateChecker.encrypt(x));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("MarketList"));
            }

            // new_version is read as a string, while app_publish_version above is read as an int.
            // The two are stored and parsed separately.
            if (control.has("new_version")) {
                String x = control.getString("new_version");
                prefs.putString(UpdateChecker.encrypt("NewVersion"),
                        UpdateChecker.encrypt(x));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("NewVersion"));
            }

            // The nine ver_* fields map to VerMarket1 through VerMarket9. Each number is written
            // into its own block rather than taken from position, so moving blocks keeps the
            // mapping, but renaming a field must keep its number.
            if (control.has("ver_bazaar")) {
                String x = control.getString("ver_bazaar");
                prefs.putString(UpdateChecker.encrypt("VerMarket1"),
                        UpdateChecker.encrypt(x));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("VerMarket1"));
            }

            if (control.has("ver_cando")) {
                String x = control.getString("ver_cando");
                prefs.putString(UpdateChecker.encrypt("VerMarket2"),
                        UpdateChecker.encrypt(x));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("VerMarket2"));
            }

            if (control.has("ver_myket")) {
                String x = control.getString("ver_myket");
                prefs.putString(UpdateChecker.encrypt("VerMarket3"),
                        UpdateChecker.encrypt(x));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("VerMarket3"));
            }

            if (control.has("ver_plazza")) {
                String x = control.getString("ver_plazza");
                prefs.putString(UpdateChecker.encrypt("VerMarket4"),
                        UpdateChecker.encrypt(x));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("VerMarket4"));
            }

            if (control.has("ver_iranapp")) {
                String x = control.getString("ver_iranapp");
                prefs.putString(UpdateChecker.encrypt("VerMarket5"),
                        UpdateChecker.encrypt(x));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("VerMarket5"));
            }

            if (control.has("ver_parshub")) {
                String x = control.getString("ver_parshub");
                prefs.putString(UpdateChecker.encrypt("VerMarket6"),
                        UpdateChecker.encrypt(x));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("VerMarket6"));
            }

            if (control.has("ver_apinik")) {
                String x = control.getString("ver_apinik");
                prefs.putString(UpdateChecker.encrypt("VerMarket7"),
                        UpdateChecker.encrypt(x));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("VerMarket7"));
            }

            if (control.has("ver_direct")) {
                String x = control.getString("ver_direct");
                prefs.putString(UpdateChecker.encrypt("VerMarket8"),
                        UpdateChecker.encrypt(x));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("VerMarket8"));
            }

            // This is the last field block. The VerMarket numbers end at 9.
            if (control.has("ver_googleplay")) {
                String x = control.getString("ver_googleplay");
                prefs.putString(UpdateChecker.encrypt("VerMarket9"),
                        UpdateChecker.encrypt(x));
            } else {
                if (!QuickLoad) prefs.removeSetting(UpdateChecker.encrypt("VerMarket9"));
            }

            // Reached only when every block ran without a JSONException.
            Logger.logVerbose("AAA", "Json Data Save finished");

            // true means the whole walk finished, not that any field was present. An empty
            // "control" object with QuickLoad false removes every entry that has a removal branch
            // and still returns true. With QuickLoad true it writes nothing and returns true.
            return true;

        } catch (JSONException e) {
            // Only JSONException is caught here. Entries written before the failing field keep
            // their new values, and later entries keep their old ones.
            Logger.logWarning("JSON Parser", "Error parsing data " +
                    e.toString() );
        }

        // Reached only from the catch block, so false always means a parse or field-read error.
        return false;
    }
}
