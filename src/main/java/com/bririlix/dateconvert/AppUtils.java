/*
 * Android helpers shared across the app's screens. They cover toasts, notification channels and
 * notifications, the options menu and the handler for its items, dialogs, height animations for
 * views, store and email intents, and device, network and locale checks. Most members are static
 * and take a Context or Activity from the caller. An instance holds an activity, a context and a
 * PrefsDatabase, which showMessage, showUpdateDialog and createPolicyDialog rely on. Text shown to
 * the user is picked through LocaleHelper.selectByLanguage from a Persian and an English string.
 * On Android O and later, a notification channel is created before a notification is posted on it.
 */
package com.bririlix.dateconvert;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.prefs.LocaleHelper;
import app.prefs.Logger;
import app.prefs.PrefsDatabase;
import app.services.DeviceIdProvider;

import cn.refactor.lib.colordialog.PromptDialog;

import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.bririlix.dateconvert.common.UpdateChecker;

import info.hoang8f.widget.FButton;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

public class AppUtils {
    /**
     * Context used by showMessage; it comes from the constructor and never changes.
     */
    private final Context context;
    /**
     * Same "UserInfo" preferences file that buildOptionsMenu opens on its own.
     */
    private final SharedPreferences preferences;
    /**
     * The one toast shown at a time, shared by every caller of showToast, so a new toast cancels
     * the one before it.
     */
    private static Toast lastToast;
    /**
     * Settings store that createPolicyDialog writes the "ShowPolicy" flag into when the user
     * confirms.
     */
    private final PrefsDatabase settings;
    private final Typeface typeface;
    /**
     * Activity that createPolicyDialog builds its dialog on and finishes when the user exits.
     */
    private Activity activity;

    /**
     * The activity is needed only by createPolicyDialog and showPolicyDialog. The context is
     * needed for the preferences, settings and typeface lookups.
     */
    public AppUtils(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        preferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        settings = PrefsDatabase.getInstance(this.context);
        // An empty font name makes loadTypeface choose its built-in Farsi font. It gives
        // Typeface.DEFAULT when the language is not Farsi.
        typeface = loadTypeface(this.context, "");
    }

    /**
     * Reads an encrypted version value from settings, stored under an encrypted key, then decrypts
     * it and parses it as a double. When no value is stored, the encrypted local version is used
     * as the default and goes through the same decrypt and parse. If the text does not parse, the
     * local version from getAppVersion is returned. Other exceptions are not caught here.
     */
    public static double getRemoteVersion(Context context, PrefsDatabase settings) {
        double mLocalVersion = AppUtils.getAppVersion();
        try {
            String localPhrase = UpdateChecker.encrypt(mLocalVersion + "");
            String remoteEnc = settings.getString(UpdateChecker.encrypt("VerMarket9"), localPhrase);
            return Double.parseDouble(UpdateChecker.decrypt(remoteEnc));
        } catch (NumberFormatException e) {
            System.out.println(e.getMessage());
            return mLocalVersion;
        }
    }

    /**
     * Removes only '\n' characters at the end, so trailing line breaks left by parsed HTML add no
     * blank space. For example "ab\n\n" becomes "ab", and "" or "\n" becomes "". A null text
     * throws NullPointerException on length().
     */
    public static CharSequence trimTrailingNewlines(CharSequence text) {
        CharSequence result = text;
        while (result.length() > 0 && result.charAt(result.length() - 1) == '\n') {
            result = result.subSequence(0, result.length() - 1);
        }
        return result;
    }

    /**
     * The intent is tied to the store package only when that package is installed. Otherwise any
     * app that handles the market: scheme may open it.
     */
    public static boolean openMarketPage(Context context, boolean silent) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String storeName = AppUtils.getStorePackageName(context);
        if (isPackageInstalled(storeName, context)) {
            intent.setPackage(storeName);
        }
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets callers pass a non-activity context, such as showUpdateDialog passing the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            if (!silent)
                AppUtils.showToast(context, LocaleHelper.selectByLanguage("مارکتی یافت نشد!", "Market not found!"), Toast.LENGTH_LONG);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Shows a full-screen dialog with purchase and recovery help text. Its contact button opens
     * the feedback email and its close button cancels the dialog.
     */
    public static void showBuyHelpDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.buy_help_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The width and height are set to MATCH_PARENT on a copy of the window's attributes. The
        // copy is applied after show(), which makes the dialog fill the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        TextView desc = dialog.findViewById(R.id.desc);
        TextView btnContact = dialog.findViewById(R.id.btn_contact);
        FButton btnClose = dialog.findViewById(R.id.btn_ok);
        desc.setText(trimTrailingNewlines(Html.fromHtml("<html><body>" +
                "<p>به هنگام پرداخت لطفا نام و آدرس ایمیل خود را وارد کنید. خریدهای شما در سیستمپرداخت همراه پی ذخیره خواهند شد. " +
                "برای اطمینان از بازیابی خریدهای خود در آیندهبهتر است که رسید پرداختی بانک را هم در جایی ذخیره داشته باشید." +
                "<br>" +
                "<br>" +
                "<b>بازیابی پرداخت</b>" +
                "<br>" +
                "با حذف و نصب مجدد برنامه بدون پرداخت مجدد وجه خرید های قبلی شما بازیابی می شوند." +
                "تنها لازم است که ضمن روشن بودن اینترنت خود دوباره روی همان دکمه خرید قبلی کلیککنید " +
                "تا بازیابی و فعال سازی برنامه (بدون مراجعه به صفحه پرداخت بانکی) انجامگیرد." +
                "<br>" +
                "<br>" +
                "<b>بازیابی پرداخت پس از ریست فکتوری</b>" +
                "<br>" +
                "توجه داشته باشید که در صورت ریست فکتوری گوشی و نصب مجدد برنامه امکان شناساییتوسط سیستم پرداخت میسر نخواهد بود. " +
                "این مورد در نسخه های قدیمی برنامه که خرید صورت گرفته رخ میدهد. " +
                "در این حالت لطفا یک ایمیل برای پشتیبان برنامهارسال کنید تا نصب جدید برنامه در سیستم پرداخت تعریف شود. " +
                "با ارائه اطلاعات زیر بهبازیابی پرداخت قبلی خود سرعت بخشید:" +
                "<br>" +
                "1- ایمیلی که در زمان خرید وارد کرده اید" +
                "<br>" +
                "2- رسید پرداخت اینترنتی" +
                "<br>" +
                "3- زمان دقیق پرداخت اینترنتی" +
                "</p>" +
                "</body></html>")));
        btnContact.setOnClickListener(v -> sendFeedbackEmail());
        btnClose.setOnClickListener(v -> dialog.cancel());
    }

    public static void noOp(Activity activity) {

    }

    /**
     * Posts an auto-cancel notification that opens FromPersian with the "fromUpdateNotify" extra.
     */
    public static void showUpdateNotification(Context context) {
        // The channel has to exist on O and later before notify() posts to "my_channel_update".
        // Repeat calls create the same channel id again.
        AppUtils.createNotificationChannel(context
                , "my_channel_update", "Update"
                , "Update Reminder", NotificationManager.IMPORTANCE_DEFAULT,
                true, true, true);
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent intent = new Intent(context, FromPersian.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fromUpdateNotify", true);
        PendingIntent contentIntent;
        // The same number is used as the request code here and as the notification id below. A
        // repeat call therefore replaces both the pending intent (FLAG_UPDATE_CURRENT) and the
        // notification already shown.
        contentIntent = PendingIntent.getActivity(context, 1142753869, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        String title = LocaleHelper.selectByLanguage("تبدیل تاریخ", context.getResources().getString(R.string.app_name));
        String subtext = LocaleHelper.selectByLanguage("آماده دانلود می باشد...", "Ready to download ...");
        String dispTitle = LocaleHelper.selectByLanguage("بروزرسانی برای " + title, "Update for " + title);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel_update");
        builder.setContentText(subtext);
        builder.setContentTitle(dispTitle);
        builder.setOnlyAlertOnce(false);
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.VISIBILITY_SECRET);
        builder.setNumber(0);
        builder.setPriority(0);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(bitmap);
        builder.setContentIntent(contentIntent);
        notificationManager.notify(1142753869, builder.build());
    }

    /**
     * Does nothing below O. On O and later, the context must be a Service, because it is cast at
     * the end to call startForeground; any other context throws ClassCastException there. The
     * channel is created with IMPORTANCE_NONE and secret lockscreen visibility.
     */
    public static void startForegroundNotification(Context context, int notificationId, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getApplicationContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);

            channel.setLightColor(Color.TRANSPARENT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

            // Intent that opens the system settings screen for this channel. It is attached only
            // on P and later when the custom layout is not used.
            Intent i = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent notifyIntent = PendingIntent.getActivity(context, 2, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setOngoing(true)
                    .setSmallIcon(R.drawable.transparent_notif)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setVisibility(Notification.VISIBILITY_SECRET)
                    .setColor(ContextCompat.getColor(context, R.color.transparent))
                    .setSmallIcon(R.drawable.transparent_notif).setCategory(Notification.CATEGORY_SERVICE);
            // On P and later, an encrypted setting whose default decrypts to "1" chooses between a
            // custom RemoteViews layout (value 1) and a plain title and text. The plain text is in
            // one of two languages, chosen by isIranRegion. A value that does not parse as an int
            // throws NumberFormatException. Below P, the notification carries no title or text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                int forgCustomized = Integer.parseInt(UpdateChecker.decrypt(PrefsDatabase.getInstance(context).getString(UpdateChecker.encrypt("use_foreground_custom_notif"), UpdateChecker.encrypt("1"))));
                if (forgCustomized == 1)  {
                    RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.foreground_custom_notif);
                    builder.setContent(v);

                } else if (isIranRegion(context)){
                    builder.setContentTitle("سرویس برنامه")
                            .setContentText("برای مخفی کردن این نوتیف کلیک کنید.")
                            .setContentIntent(notifyIntent);
                }else{
                    builder.setContentTitle("App Service")
                            .setContentText("To hide me, click and disable \"Show Notification\"")
                            .setContentIntent(notifyIntent);
                }
            }
            ((Service) context).startForeground(notificationId, builder.build());
        }
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Parses a fixed literal, so it returns 4.7. The starting value 1.0 would only be returned if
     * parsing failed.
     */
    public static double getAppVersion() {
        double version = 1d;
        try {
            version = Double.parseDouble("4.7");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static void showToast(Context context, String text, int duration) {
        // A null context is ignored and no toast is created.
        if (context == null) return;
        if( lastToast != null )
            lastToast.cancel();
        lastToast = Toast.makeText(context, text, duration);
        // The font is only applied up to Q, where the default toast view is a LinearLayout whose
        // first child is its TextView, as the casts assume.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            final LinearLayout toastLayout = (LinearLayout) lastToast.getView();
            final TextView toastTV = (TextView) toastLayout.getChildAt(0);
            toastTV.setTypeface(AppUtils.loadTypeface(context, ""));
        }
        lastToast.show();
    }

    /**
     * Every view in the tree becomes non-clickable and gets a touch listener that consumes all
     * events. Because each recursive call has its own try, an exception in one subtree is
     * swallowed there, and the parent goes on to its remaining children.
     */
    public static void disableTouchRecursive(View view) {
        try {
            view.setClickable(false);
            view.setOnTouchListener((view1, event) -> true);
            if (view instanceof ViewGroup) {
                int count = ((ViewGroup) view).getChildCount();
                for (int i = 0; i < count; i++) {
                    disableTouchRecursive(((ViewGroup) view).getChildAt(i));
                }
            }
        }catch (Exception ignore){}
    }

    /**
     * Returns true on any one of three signals: the device language is "fa", the network operator
     * code equals one of three listed codes, or the default time zone ID equals one of three
     * listed IDs. getNetworkOperator can be empty when there is no network, and then only the
     * language and time zone can match.
     */
    public static boolean isIranRegion(Context context) {
        TelephonyManager manager;
        manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager.getNetworkOperator();
        TimeZone tz = TimeZone.getDefault();
        String countryId = tz.getID();
        // getDeviceLanguage reads the system configuration, so a language set inside the app does
        // not affect this check.
        String lang = getDeviceLanguage();
        return (lang != null && lang.equals("fa")) || operator.equals("43211") || operator.equals("43235") || operator.equals("43220") || countryId.equals("Asia/Tehran") || countryId.equals("Iran") || countryId.equals("Asia/Kabul");
    }

    /**
     * Handles the item ids that buildOptionsMenu adds, plus the home button. Ids 1, 2, 3 and 7
     * start an activity and then finish the current one. The other handled ids act and return, so
     * the current activity stays. Any other id, including the submenu holder 200, is ignored.
     */
    public static void onMenuItemSelected(Activity activity, Context context, MenuItem item) {
        int id = item.getItemId();
        final Intent intent;
        switch (id) {
            case 1:
                intent = new Intent(context, FromPersian.class);
                // CLEAR_TOP removes the activities above FromPersian if it is already in the back
                // stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case 2:
                intent = new Intent(context, BuyActivityHamrahPay.class);
                break;
            case 3:
                intent = new Intent(context, SettingsActivity.class);
                break;
            case 4:
                openPlayStore(activity);
                return;
            case 5:
                activity.startActivity(new Intent(context, AboutActivity.class));
                return;
            case 7:
                intent = new Intent(context, SettingsActivity.class);
                intent.putExtra("from_widget", true);
                break;
            case 8:
                sendFeedbackEmail();
                return;
            case 9:
                // Switches the saved language: "en" becomes "fa", and any other saved value
                // becomes "en". The fonts are then re-initialised and the activity is recreated so
                // the new language applies.
                String lang = LocaleHelper.getSavedLanguage(activity);
                LocaleHelper.setLanguage(activity, lang.equals("en") ? "fa" : "en");
                App.initCalligraphy();
                activity.recreate();
                return;
            case 100:
                showBuyHelpDialog(activity);
                return;
            case android.R.id.home:
                activity.onBackPressed();
                return;
            default:
                return;
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Each build flag adds its items only when it equals 1. buildSettings adds two items, and the
     * contact item is added in every case. suggestToBuy equal to 1 adds "Remove Ads" unless a
     * purchase is recorded. suggestToBuy equal to 2 adds a help icon instead, and only in Farsi.
     * The item ids are the ones onMenuItemSelected switches on.
     */
    public static void buildOptionsMenu(Context context, Menu menu,
                                        int buildDateConvert, int suggestToBuy, int buildSettings,
                                        int buildMoreApps, int buildAbout, int buildEditText) {
        // order grows after each item added, so the items keep the order of the code whatever
        // flags are off. For example, with the date and settings flags off, the language item gets
        // order 0.
        int order = 0;
        SubMenu submenu = menu.addSubMenu(200, 200, 200, "");
        SharedPreferences preferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        if (buildDateConvert == 1) {
            submenu.add(0, 1, order, LocaleHelper.selectByLanguage("تبدیل تاریخ", "Date Convert"))
                    .setIcon(R.drawable.ic_action_today);
            order++;
        }
        if (suggestToBuy == 1) {
            // The purchase state is stored encrypted under an encrypted key. The default decrypts
            // from "0", so the item is shown until the decrypted value equals "Purchase done".
            String b_a_s = UpdateChecker.decrypt(preferences.getString(UpdateChecker.encrypt("BUY_AND_SUPPORT"), UpdateChecker.encrypt("0")));
            if (!b_a_s.equals("Purchase done")) {
                submenu.add(0, 2, order, LocaleHelper.selectByLanguage("حذف تبلیغات", "Remove Ads"))
                        .setIcon(R.drawable.mobile_ads);
                order++;
            }
        }
        if (buildSettings == 1) {
            submenu.add(0, 3, order, LocaleHelper.selectByLanguage("تنظیمات", "Setting"))
                    .setIcon(R.drawable.ic_action_settings);
            order++;
        }
        if (buildSettings == 1) {
            submenu.add(0, 7, order, LocaleHelper.selectByLanguage("تنظیمات ویجت ها", "Widget Setting"))
                    .setIcon(R.drawable.ic_calendar_widget);
            order++;
        }
        // The language item is hidden only when this int is exactly 1.
        if (preferences.getInt("DONT_SHOW_LANGUAGE_BTN", 0) != 1) {
            submenu.add(0, 9, order, LocaleHelper.selectByLanguage("تغییر زبان", "Change Language"))
                    .setIcon(R.drawable.ic_lang);
            order++;
        }
        if (buildMoreApps == 1) {
            submenu.add(0, 4, order, LocaleHelper.selectByLanguage("برنامه های دیگر", "More Apps"))
                    .setIcon(R.drawable.icon_android);
            order++;
        }
        submenu.add(0, 8, order, LocaleHelper.selectByLanguage("تماس با ما", "Contact Us"))
                .setIcon(R.drawable.ic_contact);
        order++;
        if (buildAbout == 1) {
            submenu.add(0, 5, order, LocaleHelper.selectByLanguage("درباره", "About Us"))
                    .setIcon(R.drawable.ic_action_about);
        }

        // Item id 100 opens showBuyHelpDialog in onMenuItemSelected.
        if (suggestToBuy == 2 && LocaleHelper.isFarsi()) {
            menu.add(100, 100, 100, "").setIcon(R.drawable.ic_action_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // The submenu's own item is the overflow button, always shown in the action bar with a
        // vertical-dots icon.
        MenuItem menuItem = submenu.getItem();
        menuItem.setIcon(R.drawable.ic_more_vert_black_24dp);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Returns "0" if the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = "0";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Does not ask for the permission directly. It shows the snackbar, whose action opens the
     * app's notification settings.
     */
    public static void requestNotificationPermission(Activity context) {
        showNotificationPermissionSnackbar(context, Snackbar.LENGTH_LONG);
    }

    public static void showNotificationPermissionSnackbar(Activity activity, int length) {
        // Returns early below 13 (TIRAMISU), where the permission does not exist, and also
        // returns when notifications are already allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content),
                LocaleHelper.selectByLanguage("نمایش تاریخ در نوتیفیکیشن را فعال کنید.", "Enable to display date in notification."),
                length);

        View snackbarView = snackbar.getView();
        // The snackbar text may take two lines at 18sp. The action color comes from a color state
        // list.
        TextView text = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        text.setMaxLines(2);
        text.setTextColor(ContextCompat.getColor(activity.getBaseContext(), R.color.gray5));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        snackbarView.setBackgroundColor(ContextCompat.getColor(activity.getBaseContext(), R.color.gray1));
        snackbar.setActionTextColor(ContextCompat.getColorStateList(activity.getBaseContext(), R.color.fbutton_color_nephritis));
        snackbar.setAction(LocaleHelper.selectByLanguage("فعال سازی", "ENABLE"), view -> {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivity(intent);
        });
        snackbar.show();
    }

    /**
     * A missing ConnectivityManager or no active network counts as offline. A network that is
     * still connecting counts as available.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        if (!(networkInfo != null && networkInfo.isConnectedOrConnecting())) {
            Logger.logVerbose("AAA", "network is offline");
            return false;
        }
        return true;
    }

    /**
     * Shrinks the view from its current measured height to zero and then sets it GONE. The reduced
     * height stays in its layout params until expandView sets it again.
     */
    public static void collapseView(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // Linear shrink. With initialHeight 300, at interpolatedTime 0.5 the height is
                    // 300 - 150 = 150.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Takes one millisecond per density-independent pixel. For example 300 px at density 2.0
        // gives 150 ms, and a view of height 0 gives a zero-length animation.
        a.setDuration((int) (initialHeight / view.getContext().getResources()
                .getDisplayMetrics().density));
        view.startAnimation(a);
    }

    /**
     * Builds an email with the app name, the version literal, the store name, the device id, the
     * brand and the model, and offers it through an app chooser. It uses the application instance
     * rather than an activity.
     */
    public static void sendFeedbackEmail() {
        String appName = LocaleHelper.selectByLanguage("تبدیل تاریخ", App.getInstance().getResources().getString(R.string.app_name));
        String version = "4.7";
        String storeName = getStoreName();
        String subject = LocaleHelper.selectByLanguage("برنامه " + appName + " - نسخه " + version + " - " + storeName,
                "App " + appName + " - Ver " + version + " - " + storeName);

        String deviceId = DeviceIdProvider.getDeviceId2(App.getInstance());
        String deviceManuf = Build.BRAND;
        String deviceModel = Build.MODEL;
        // Both language branches carry the same device id, brand and model lines after several
        // blank lines.
        String messageBody = LocaleHelper.selectByLanguage(
                "سلام،\n\n\n\n\n\n\n" + "شناسه دستگاه: " + deviceId + "\n" + "مدل موبایل: " + deviceManuf + " " + deviceModel + "\n",
                "Hello,\n\n\n\n\n\n\n" + "User ID: " + DeviceIdProvider.getDeviceId2(App.getInstance()) + "\n" + "Phone Model: " + deviceManuf + " " + deviceModel + "\n");

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{App.getInstance().getString(R.string.app_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, messageBody);
        Intent chooserIntent = Intent.createChooser(intent, LocaleHelper.selectByLanguage("ارسال ایمیل با", "Send Email with"));
        // NEW_TASK is needed because the chooser is started from the application context, not from
        // an activity.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().startActivity(chooserIntent);
    }

    /**
     * Does nothing below O. Once a channel id has been created, the platform ignores later changes
     * to sound, vibration and lights on that id, so these arguments count only on the first
     * creation.
     */
    public static void createNotificationChannel(Context context, String channelId, CharSequence name, String description
            , int importance
            , boolean vibrationEnabled, boolean lightColorEnabled, boolean soundEnabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.enableVibration(vibrationEnabled);
            channel.enableLights(lightColorEnabled);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            // A null sound makes the channel silent. Otherwise it uses the default notification
            // sound with notification-ringtone usage.
            if (!soundEnabled) {
                channel.setSound(null, null);
            } else {
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .build();
                channel.setSound(alarmSound, audioAttributes);
            }
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Walks the whole window from the decor view down, so the activity stops reacting to touches.
     * No counterpart here restores touch.
     */
    public static void disableActivityTouch(Activity activity) {
        disableTouchRecursive(activity.getWindow().getDecorView());
    }

    public static void expandView(final View view) {

        // Measures at the parent's exact width with unlimited height to find the full height
        // before the animation starts. The parent must already be laid out, or the view is
        // measured at width 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // The view is set to height zero before it becomes visible, so it does not appear at full
        // size for one frame.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the last frame the height switches to WRAP_CONTENT, so later changes in
                // content still resize the view. Before that it grows linearly, for example to 100
                // at 0.5 for a target of 200.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Same timing rule as collapseView: the target height in pixels divided by the screen
        // density, in milliseconds.
        a.setDuration((int) (targetHeight / view.getContext().getResources()
                .getDisplayMetrics().density));
        view.startAnimation(a);
    }

    public static Typeface loadTypeface(Context context, String fontname) {
        return loadTypefaceOrDefault(context, fontname, Typeface.DEFAULT);
    }

    /**
     * When the language is not Farsi, Typeface.DEFAULT is returned and the Default argument is
     * ignored. A null or empty name becomes "Shabnam.ttf", and "DEFAULT" returns the Default
     * argument. Other names are loaded from the assets under "font/". Any load failure logs a
     * warning and falls back to Typeface.DEFAULT.
     */
    public static Typeface loadTypefaceOrDefault(Context context, String fontname, Typeface Default) {
        if (!LocaleHelper.isFarsi()) return Typeface.DEFAULT;
        if (fontname == null || fontname.equals("")) fontname = "Shabnam.ttf";
        else if (fontname.equals("DEFAULT")) return Default;
        Typeface font;
        try {
            font = Typeface.createFromAsset(context.getAssets(), "font/" + fontname);
        } catch (Exception e) {
            font = Typeface.DEFAULT;
            Logger.logWarning("AAA", "can not find '" + fontname + "' font.");
        }
        return font;
    }

    /**
     * When the store package is installed, it opens a developer page inside that app. Otherwise it
     * opens a market: link to this app in any handler. Only ActivityNotFoundException is caught;
     * it shows a toast and returns false.
     */
    static boolean openPlayStore(Activity activity) {
        Intent intent;
        if (isPackageInstalled("com.android.vending", activity)) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.android.vending");
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=example_developer"));
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, LocaleHelper.selectByLanguage("مارکتی نصب نمی باشد.", "Market is not installed."), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null name returns false. A name the package manager does not know also returns false,
     * after logging.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        if (packagename == null) return false;
        try {
            context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logInfo(e.getMessage());
            return false;
        }
        return true;
    }

    public void showMessage(String message, int duration) {
        AppUtils.showToast(context, message, duration);
    }

    public static String getStoreName() {
        return LocaleHelper.selectByLanguage("مارکت گوگل پلی", "Google Play");
    }

    /**
     * Returns the fixed store package name and never reads the context.
     */
    public static String getStorePackageName(Context context) {
        String store_pkg = "com.android.vending";

        return store_pkg;
    }

    /**
     * Computes the perceived brightness of the theme's primary text color with weights 0.299,
     * 0.587 and 0.114, on a scale of 0 to 1. Below 0.35 it returns 3, below 0.7 it returns 4, and
     * otherwise 2. For example, white text gives 1.0, so 2; black gives 0, so 3; grey 128 gives
     * about 0.50, so 4.
     */
    public static int getTextLuminanceLevel() {
        TypedValue typedValue = new TypedValue();
        App.getInstance().getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        int textColor = ContextCompat.getColor(App.getInstance(), typedValue.resourceId);
        double luminance = (0.299*Color.red(textColor) + 0.587*Color.green(textColor) + 0.114*Color.blue(textColor))/255;
        Logger.logVerbose("AAA", "notify luminance " + luminance );
        return luminance < 0.35 ? 3 : luminance < 0.7 ? 4 : 2;
    }

    /**
     * The action "terms" selects the terms page. Any other value, such as the "policy" passed by
     * createPolicyDialog, selects the other base. Both get the same query string, ending with the
     * saved language. The result is null only if the URL is malformed.
     */
    public static URL buildPolicyUrl(Context context, String action) {
        String params = "?s=1&market=google&app=dateconvert&lang=" + LocaleHelper.getSavedLanguage(context);
        String url = (action.equals("terms") ? "http://appsite.example/terms/terms.php" : "http://appsite.example/terms") + params;
        URL link = null;
        try {
            link = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return link;
    }

    /**
     * Both bounds are included. For example, min 1 and max 3 give nextInt(3), which is 0 to 2,
     * plus 1, so 1 to 3. If max is less than min, the bound is not positive and nextInt throws
     * IllegalArgumentException.
     */
    public static int randomInRange(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max + 1 - min)) + min;
    }

    /**
     * Reads the system resources, so it reports the device language even when the app has set its
     * own. From N on, it uses the first locale in the list.
     */
    public static String getDeviceLanguage() {
        String lang;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            lang = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        else
            lang = Resources.getSystem().getConfiguration().locale.getLanguage();
        return lang;
    }

    /**
     * True when at least one activity matches the intent with the default category.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (list.size() > 0);
    }

    /**
     * Any display whose state is not STATE_OFF counts as on, so doze states also return true.
     */
    public static boolean isScreenOn(Context context) {
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        boolean screenOn = false;
        for (Display display : dm.getDisplays()) {
            if (display.getState() != Display.STATE_OFF) {
                screenOn = true;
            }
        }
        return screenOn;
    }

    /**
     * The comparison is strict: a target of 26 returns false and 27 or higher returns true. Any
     * exception gives false.
     */
    public static boolean isTargetSdkAbove26() {
        try {
            if (App.getInstance().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.O)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    boolean canShowDialog(boolean ignoreTimePassed){
        return false;
    }


    /**
     * The positive button opens the store page through openMarketPage, not in silent mode, and
     * then dismisses the dialog. After the dialog is shown, its content text is aligned to the
     * right in Farsi and to the left otherwise. An analytics event is logged each time this runs.
     */
    public void showUpdateDialog(Activity activity) {
        Dialog dialog = new PromptDialog(activity)
                .setDialogType(PromptDialog.DIALOG_TYPE_INFO)
                .setAnimationEnable(true)
                .setTitleText(LocaleHelper.selectByLanguage("بروزرسانی", "Update"))
                .setContentText(LocaleHelper.selectByLanguage("نسخه جدید برنامه آماده دریافت می باشد.", "The new version of the app is ready to download."))
                .setPositiveListener(LocaleHelper.selectByLanguage("دریافت", "Download"), new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog colorDialog) {
                        AppUtils.openMarketPage(activity.getApplicationContext(), false);
                        colorDialog.dismiss();
                    }

                });
        dialog.show();
        if(dialog.getWindow() != null) {
            TextView title = dialog.getWindow().findViewById(R.id.tvContent);
            title.setGravity(LocaleHelper.isFarsi() ? Gravity.RIGHT : Gravity.LEFT);
        }
        FlurryAgent.logEvent("Update_Popup", true);
    }

    /**
     * Builds the policy dialog with an exit button and a confirm action that saves the result.
     */
    public Dialog showPolicyDialog() {
        return AppUtils.this.createPolicyDialog(false);
    }

    /**
     * When turnOffNag is true, the exit button is hidden and confirming only closes the dialog.
     * When it is false, confirming stores "ShowPolicy" = 1 and asks FromPersian to show ads, and
     * exiting finishes the activity. The dialog cannot be cancelled by back or by touching
     * outside.
     */
    public Dialog createPolicyDialog(boolean turnOffNag){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.policy_dialog);
        if(dialog.getWindow() != null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Returns null without showing anything when the activity is already destroyed, so no
        // window is added for a finished activity. Callers must handle the null.
        if(activity.isDestroyed()) return null;
        // The layout direction is set when the dialog is shown: right-to-left in Farsi,
        // left-to-right otherwise.
        dialog.setOnShowListener(dialog1 -> dialog.getWindow().getDecorView().setLayoutDirection(LocaleHelper.isFarsi() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR));

        dialog.show();
        dialog.getWindow().setAttributes(lp);
        // In Farsi this loads PYekan.ttf from the assets. In other languages loadTypeface gives
        // the default typeface.
        final Typeface font = AppUtils.loadTypeface(activity.getApplicationContext(),"PYekan.ttf");
        ((TextView)dialog.findViewById(R.id.title1)).setTypeface(font);
        TextView desc = dialog.findViewById(R.id.desc);
        TextView title1 = dialog.findViewById(R.id.title1);
        TextView title2 = dialog.findViewById(R.id.title2);
        Button btnClose = dialog.findViewById(R.id.btn_close);
        Button btnConfirm = dialog.findViewById(R.id.btn_ok);
        String html;
        // The policy URL is inserted into the link's href through its string form.
        // LinkMovementMethod below makes that link clickable inside the text.
        if(LocaleHelper.isFarsi()) {
            title2.setVisibility(View.VISIBLE);
            html = String.format("<html><body>" +
                    "<p>قبل از استفاده برنامه لازم است که شرایط استفاده، خط مشی رازداری و نحوه استفاده از داده ها را مطالعه و تایید کرده باشد.<br>" +
                    "می توانید برای کسب اطلاعات بیشتر <a href=\"%s\">شرایط استفاده و حریم خصوصی</a> را مطالعه کنید.</p>" +
                    "</body></html>", buildPolicyUrl(activity, "policy"));
        }else {
            title2.setVisibility(View.GONE);
            html = String.format("<html><body>" +
                    "<p>Before using the application, it is necessary to have read and approved the privacy policy.<br>" +
                    "Read the <a href=\"%s\">Terms of Use and Privacy Policy</a> for more information.</p>" +
                    "</body></html>", buildPolicyUrl(activity, "policy"));
        }
        desc.setText(trimTrailingNewlines(Html.fromHtml(html)));
        desc.setMovementMethod(LinkMovementMethod.getInstance());
        title1.setText(LocaleHelper.selectByLanguage("سیاست‌های حریم شخصی", "Privacy Policy"));
        btnClose.setText(LocaleHelper.selectByLanguage("خروج", "Exit the app"));
        btnConfirm.setText(LocaleHelper.selectByLanguage("تایید", "Confirm"));
        desc.setTypeface(font);
        btnClose.setTypeface(font);
        btnConfirm.setTypeface(font);
        if(turnOffNag){
            btnClose.setVisibility(View.GONE);
        }
        // Exit closes the dialog and finishes the activity behind it.
        btnClose.setOnClickListener(v -> {
            dialog.cancel();
            activity.finish();
        });

        btnConfirm.setOnClickListener(v -> {
            dialog.cancel();
            if(turnOffNag) return;
            settings.putInt("ShowPolicy", 1);
            if (activity instanceof FromPersian) {
                ((FromPersian)activity).showAds();
            }
        });
        return dialog;
    }
}
