/*
 * Runs a screen where the user buys, or checks an earlier purchase of, the app's ad-free version
 * through a web payment page. Button clicks, onResume and a sku extra on the launching intent all
 * lead into verifyPurchase, which asks PaymentClient.checkPayment on a worker thread for the total
 * paid for this device and SKU. A positive total is shown and stored as an encrypted flag in the
 * UserInfo preferences. Otherwise a buy request goes to openBrowser, which encrypts the request
 * into a payment URL. pendingSku carries the SKU across the browser round trip so that onResume
 * checks it again.
 */
package com.bririlix.dateconvert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.flurry.android.FlurryAgent;

import locale.ContextLocaleHelper;
import app.prefs.AesCrypto;
import app.prefs.LocaleHelper;
import app.prefs.Logger;
import app.prefs.PrefsDatabase;
import app.services.DeviceIdProvider;
import app.services.PaymentClient;

import com.bririlix.dateconvert.common.UpdateChecker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class BuyActivityHamrahPay extends AppCompatActivity {
    Activity activity;
    Toolbar toolbar;
    AppUtils menuHelper;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private PrefsDatabase storeHelper;

    TextView statusView;
    /**
     * SKU waiting to be checked on resume. It is filled from the intent's sku extra, or by
     * openBrowser after the chooser starts, and cleared at the start of each openBrowser call.
     */
    String pendingSku = null;
    String lastMessage = null;
    /**
     * Bound to the main looper so the worker thread in verifyPurchase can pass result and dialog
     * updates to the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a dialog is up: showProgress creates it once, and hideProgress sets it
     * back to null after dismissing it.
     */
    ProgressDialog progressDialog = null;

    /**
     * Returns false when the connectivity service is absent or there is no active network;
     * otherwise returns whether the active network reports connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private void checkPurchase() {
        // A null SKU is passed through to PaymentClient.checkPayment, and true keeps the browser
        // closed when no payment is found.
        verifyPurchase(null, true);
    }

    private void checkPurchaseFor(final String sku) {
        verifyPurchase(sku, true);
    }

    private void startPurchase(final String sku) {
        // false lets verifyPurchase open the payment page when the server reports no payment.
        verifyPurchase(sku, false);
    }

    private void postMessage(final int code, final String msg) {
        // Posts without a pay code; showResult picks its colour and fallback text from code alone.
        postResult(code, msg, null);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logVerbose("AAA", "onActivityResult  " + requestCode + "   resultCode=" + resultCode);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(BuyActivityHamrahPay.this, FromPersian.class);
        // CLEAR_TOP brings back an existing FromPersian instance and finishes anything above it,
        // rather than stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        this.finish();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_activity_hamrahpay);

        activity = this;
        prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // The editor is kept so that showResult can write the purchase flag.
        prefsEditor = prefs.edit();
        Logger.logVerbose("AAA", "onCreate Buy activty");

        menuHelper = new AppUtils(this, getApplicationContext());
        storeHelper = PrefsDatabase.getInstance(getApplicationContext());

        View shadowView = this.findViewById(R.id.toolbar_shadow);
        shadowView.setVisibility(View.GONE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        this.setSupportActionBar(toolbar);
        final ActionBar actionBar = this.getSupportActionBar();

        actionBar.setTitle(LocaleHelper.selectByLanguage("حذف تبلیغات","Remove Ads"));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);

        TextView tv1 = findViewById(R.id.tv_ads1);
        tv1.setText(LocaleHelper.selectByLanguage(
                "این برنامه به صورت رایگان ارائه شده. در صورت تمایل برای کمک به ادامه فعالیت آن، ما را حمایت کنید." +
                        " با انتخاب بسته حمایتی تبلیغات هم برای همیشه حذف خواهد شد.\n" +
                        "با تشکر از همراهی شما",
                "This app is provided for free. Support us if you want to help keep it going.\n"
                        + "Thanks for your support"));
        ((TextView) findViewById(R.id.tv_buy_price)).setText(LocaleHelper.selectByLanguage("ارتقا به نسخه طلایی", "Buy App"));

        ((TextView) findViewById(R.id.tv_buy_check)).setText(LocaleHelper.selectByLanguage("قبلا خریده ام", "Buy Check"));

        statusView = (TextView) findViewById(R.id.tv_status);
        statusView.setVisibility(View.GONE);
        statusView.setText("");


        findViewById(R.id.btn_buy1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logVerbose("AAA", "buy app");
                // Always requests this fixed SKU, but verifyPurchase still checks for an existing
                // payment before opening the browser.
                startPurchase("YOUR_HAMRAHPAY_SKU");
            }
        });
        FrameLayout layoutBuyCheck = (FrameLayout) findViewById(R.id.btn_buy_check);
        layoutBuyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logVerbose("AAA", "buy check");
                // Checks without a SKU and without falling back to the browser.
                checkPurchase();
            }
        });

        FlurryAgent.logEvent("HamrahPay Buy Activity", true);
        Bundle extras = getIntent().getExtras();
        // The SKU is only stored here; onResume, which runs after onCreate, does the check.
        if ((extras != null) && (extras.getString("sku") != null)) {
            this.pendingSku = extras.getString("sku");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AppUtils.buildOptionsMenu(getApplicationContext(), menu,
                1, 2, 1,
                1,
                1,
                1);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppUtils.onMenuItemSelected(this, getApplicationContext(), item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume while pendingSku is set, so returning from the payment browser
        // triggers a check-only verification.
        if (pendingSku != null) {
            checkPurchaseFor(pendingSku);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop.
        FlurryAgent.onStartSession(this);
    }

    /**
     * Runs on the worker thread started by verifyPurchase. It builds the request as key/value
     * pairs and serialises them to JSON. It then encrypts the JSON with a key read from
     * PrefsDatabase and appends the result as the d parameter of the payment URL, which opens
     * through a chooser. Returns 1 both on success and on any exception, so callers always hide
     * the progress dialog.
     */
    int openBrowser(String sku, String deviceID) {
        // Cleared first, so a failure below leaves nothing to re-check on resume.
        pendingSku = null;
        try {
            HashMap<String, String> kv = new HashMap<String, String>();
            kv.put("tag", "buy_request");
            // Concatenating with an empty string turns a null value into the text null instead of
            // throwing.
            kv.put("sku", "" + sku);
            kv.put("reserve_id", "");
            kv.put("device_id", "" + deviceID);

            kv.put("brand", "" + Build.BRAND);
            kv.put("model", "" + Build.MODEL);
            kv.put("sdk", "" + Build.VERSION.SDK_INT);
            kv.put("market", "google");

            kv.put("package_name", "" + getPackageName());
            kv.put("app_ver_name", "" + AppUtils.getVersionName(this));
            kv.put("app_ver_code", "79");

            // Keys and stored values are kept encrypted with UpdateChecker, so the lookup key is
            // encrypted and the returned value, stored or default, is decrypted afterwards.
            String payKey = storeHelper.getString(UpdateChecker.encrypt("PaySeed"),
                    UpdateChecker.encrypt("YOUR_PAY_SEED"));

            payKey = UpdateChecker.decrypt(payKey);
            String server = storeHelper.getString(UpdateChecker.encrypt("PayUrl"),
                    UpdateChecker.encrypt("https://www.shop.example/pay/index.php"));
            server = UpdateChecker.decrypt(server);
            String urlInfo = PaymentClient.toJsonString(kv);
            String secure = AesCrypto.encrypt(urlInfo, payKey);
            // URL-safe form of the encrypted payload
            String encoded = Base64.encodeToString((secure != null ? secure : "").getBytes(), 3);
            // Maps the Base64 characters =, / and + to ones that need no escaping in a query
            // string.
            encoded = encoded.replace("=", "-");
            encoded = encoded.replace("/", "_");
            encoded = encoded.replace("+", ".");
            encoded = PaymentClient.trimTrailingNewlines(encoded).toString();
            String sUrl = server + "?d=" + encoded;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(Intent.createChooser(browserIntent, LocaleHelper.selectByLanguage("انتخاب مرورگر برای پرداخت",
                    "Browser selection")));
            // Set only after the chooser has started, so resuming this activity re-checks the SKU
            // without opening the browser again.
            pendingSku = sku;

            return 1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 1;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * With no connection, it shows a toast and returns before any dialog appears. Otherwise it
     * shows the progress dialog on the calling thread, which must be the UI thread. The network
     * check then runs on a new thread.
     */
    void verifyPurchase(final String sku, final boolean checkOnly) {
        if (!isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), LocaleHelper.selectByLanguage("موبایل شما به اینترنت متصل نمی باشد.",
                    "You are not connected to the internet."),
                    Toast.LENGTH_LONG).show();
            return;
        }

        showProgress();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String deviceID = DeviceIdProvider.getDeviceId(getApplicationContext());
                try {
                    Logger.logVerbose("AAA", "PayStatToServer pay_check device_id1: " + deviceID);
                    int total_pay = PaymentClient.checkPayment(BuyActivityHamrahPay.this, deviceID, sku);
                    Logger.logVerbose("AAA", "total_pay=" + total_pay);
                    // Any positive total counts as paid; zero or less falls through to the
                    // checkOnly decision.
                    if (total_pay > 0) {
                        postResult(total_pay, LocaleHelper.selectByLanguage("پرداخت با موفقیت تایید شد.",
                                "Payment confirmed."), "server");
                        hideProgress();
                        return;
                    }
                    if (!checkOnly) {
                        int ret = openBrowser(sku, deviceID);
                        if (ret >= 0) hideProgress();
                        return;
                    }
                    postMessage(-1, LocaleHelper.selectByLanguage("تراکنش معتبری شناسایی نشد.",
                            "No valid transaction detected."));
                    hideProgress();
                    return;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                int ret = openBrowser(sku, deviceID);
                if (ret >= 0) hideProgress();
            }
        }).start();
    }

    void showProgress() {
        // The null guard keeps repeated calls during a check from stacking dialogs. The dialog
        // cannot be cancelled, so only hideProgress removes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(LocaleHelper.selectByLanguage("لطفا چند لحظه صبر کنید...",
                    "please wait a moment..."));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Callable from any thread; the UI update runs later on the main looper.
     */
    void postResult(final int code, final String msg, final String payCode) {
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                showResult(code, msg, payCode);
            }
        };
        handler.post(run);
    }

    @SuppressLint("SetTextI18n")
    void showResult(final int code, String msg, final String payCode) {
        // A null message becomes empty, so the length checks below choose the fallback text.
        if (msg == null) msg = "";
        statusView.setVisibility(View.VISIBLE);
        // A code of 1 or more means paid, -1 means the check failed, and anything else, such as 0,
        // shows the no-purchase text. For example, checkPayment returning 2 arrives here as code 2
        // and records the purchase.
        if (code >= 1) {
            // Stores the purchase flag encrypted in the UserInfo preferences; apply writes it
            // asynchronously.
            prefsEditor.putString(UpdateChecker.encrypt("BUY_AND_SUPPORT"),
                    UpdateChecker.encrypt("Purchase done")).apply();

            statusView.setText(msg.length() > 0 ? msg : LocaleHelper.selectByLanguage("نسخه طلایی فعال است.",
                    "The full version is active."));
            statusView.setTextColor(Color.parseColor("#199414"));

            JSONObject o = new JSONObject();
            try {
                o.put("pay_code", payCode);
                o.put("sku", "hamrahpay");
                o.put("purchase", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (code == -1) {
            statusView.setText(msg.length() > 0 ? msg : LocaleHelper.selectByLanguage("بررسی ناموفق",
                    "Unsuccessful!"));
            statusView.setTextColor(Color.RED);
        } else {
            statusView.setText(msg.length() > 0 ? msg : LocaleHelper.selectByLanguage("خریدی صورت نگرفته.",
                    "No Purchase."));
            statusView.setTextColor(Color.DKGRAY);
        }
    }

    void hideProgress() {
        // Posted to the main looper because the worker thread calls it; the isShowing check makes
        // extra calls do nothing.
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                if ((progressDialog != null) && (progressDialog.isShowing())) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        };
        handler.post(run);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with ContextLocaleHelper before the activity uses it for
        // resources.
        super.attachBaseContext(ContextLocaleHelper.wrap(base));
    }
}
