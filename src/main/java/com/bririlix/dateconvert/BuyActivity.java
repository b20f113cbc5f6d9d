/*
 * Lets the user buy a one-time in-app item through a billing service reached over AIDL, and check
 * whether that item is already owned. onCreate binds the service, unless
 * AppUtils.canShowDialog(true) is true, and wires two buttons. One button asks the service for a
 * buy intent and launches it with request code 1001, and the answer comes back in
 * onActivityResult. The other button queries the owned items and passes the count to
 * showPurchaseResult. Both paths store an encoded flag in the "UserInfo" SharedPreferences and
 * update statusView, and both need serviceConnection to have filled billingService first.
 */
package com.bririlix.dateconvert;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.prefs.Logger;
import app.prefs.PrefsDatabase;
import app.result.ActivityResultHandler;

import com.android.vending.billing.IInAppBillingService;
import com.flurry.android.FlurryAgent;
import com.bririlix.dateconvert.common.UpdateChecker;

import locale.ContextLocaleHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends AppCompatActivity {

    Toolbar toolbar;
    Activity act = this;
    AppUtils adManager;

    // These are for local Storage ( settings )
    private PrefsDatabase settingsManager;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    TextView statusView;

    /**
     * Holds the return value of bindService, so onDestroy calls unbindService only after a bind
     * that succeeded.
     */
    boolean isBillingServiceBound = false;
    /**
     * Set only by the serviceConnection callbacks. checkPurchases tests this flag, while the buy
     * path tests billingService for null instead.
     */
    boolean isBillingServiceConnected = false;

    IInAppBillingService billingService;
    ActivityResultHandler adsHelper;

    /**
     * Restricts the intent to one package with setPackage, and BIND_AUTO_CREATE starts the service
     * if needed. The binder arrives later through serviceConnection, so billingService is still
     * null right after this returns.
     */
    private void bindBillingService() {
        // Bind to the billing service via AIDL
        Intent intentBilling = new Intent("com.ada.market.service.payment.BIND");

        intentBilling.setPackage("com.ada.market");
        isBillingServiceBound = bindService(intentBilling, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Returns false and starts a new bind when no service is held yet, and the caller must then
     * abort. A later tap can succeed once onServiceConnected has run.
     */
    private boolean checkBillingService() {
        if (billingService == null) {
            adManager.showMessage("بررسی ناموفق! دوباره امتحان کنید...", Toast.LENGTH_LONG);
            bindBillingService();
            return false;
        }
        return true;
    }

    /**
     * Without a connection it shows a retry message and rebinds. Otherwise it shows a progress
     * text and defers the query with a 100 ms CountDownTimer, so onFinish runs the synchronous
     * remote call on the main thread after control has returned to the looper.
     */
    void checkPurchases() {
        if (isBillingServiceConnected == false) {
            adManager.showMessage("بررسی ناموفق! دوباره امتحان کنید...", Toast.LENGTH_LONG);
            bindBillingService();
            return;
        }

        statusView.setVisibility(View.VISIBLE);
        statusView.setText("در حال بررسی...");
        statusView.setTextColor(Color.DKGRAY);

        new CountDownTimer(100, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                try {
                    // API version 3, item type "inapp" and a null continuation token, so only the
                    // first page of owned items is read.
                    Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);

                    // -1 means the check failed, and it stays -1 when the response code is nonzero
                    // or the list is missing. showPurchaseResult maps -1 to a failure text, 0 to
                    // "no purchase" and 1 or more to owned. Example: RESPONSE_CODE 0 with an empty
                    // list gives 0, and with one entry gives 1.
                    int purchaseDataSize = -1;
                    int responseCode = ownedItems.getInt("RESPONSE_CODE");
                    if (responseCode == 0) {
                        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        if (purchaseDataList != null)
                            purchaseDataSize = purchaseDataList.size();
                    }
                    Logger.logVerbose("AAA", "purchaseDataSize=" + purchaseDataSize);
                    showPurchaseResult(purchaseDataSize);
                } catch (RemoteException e) {
                    // On a remote failure the status text is cleared and hidden, so no result is
                    // shown at all.
                    statusView.setText("");
                    statusView.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Writes the encoded "Purchase done" value under the encoded "BUY_AND_SUPPORT" key with a
     * synchronous commit, then shows a thank-you message in green. showPurchaseResult writes the
     * same key and value, so both paths leave identical stored state.
     */
    void onPurchaseSuccess(final String ProductID) {
        editor.putString(UpdateChecker.encrypt("BUY_AND_SUPPORT"), UpdateChecker.encrypt("Purchase done"));
        editor.commit();

        statusView.setText("پرداخت شما با موفقیت انجام شد.\nاز حمایت و همراهی شما متشکریم.");
        statusView.setTextColor(Color.parseColor("#1A9D14"));
        statusView.setVisibility(View.VISIBLE);

        reportPurchase("1", ProductID);
    }

    /**
     * Puts "purchase" = res, and adds "sku" only when requests is non-empty. showPurchaseResult
     * passes an empty string, so its object holds "purchase" alone.
     */
    void reportPurchase(String res, String requests) {

        JSONObject params = new JSONObject();
        try {
            if(requests.length() > 0)
                params.put("sku", requests);

            params.put("purchase", res);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void showPurchaseResult(int purchaseDataSize) {
        statusView.setVisibility(View.VISIBLE);

        if (purchaseDataSize >= 1) {
            editor.putString(UpdateChecker.encrypt("BUY_AND_SUPPORT"), UpdateChecker.encrypt("Purchase done"));
            editor.commit();

            statusView.setText("نسخه طلایی فعال است.");
            statusView.setTextColor(Color.parseColor("#199414"));

            reportPurchase("1", "");
        } else {
            // A failed check (-1) leaves the stored flag untouched. Only a confirmed count of zero
            // overwrites it with "Purchase fail".
            if (purchaseDataSize == -1) {
                statusView.setText("بررسی ناموفق");
                statusView.setTextColor(Color.RED);
            } else {
                editor.putString(UpdateChecker.encrypt("BUY_AND_SUPPORT"), UpdateChecker.encrypt("Purchase fail"));
                editor.commit();

                statusView.setText("خریدی صورت نگرفته.");
                statusView.setTextColor(Color.DKGRAY);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ContextLocaleHelper before the activity uses it, so
        // resources resolve under the locale that helper applies.
        super.attachBaseContext(ContextLocaleHelper.wrap(newBase));
    }

    // Called with the result of the purchase flow
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 matches the request code the buy button passes to startIntentSenderForResult.
        if (requestCode == 1001) {

            // A null Intent returns silently whatever the result code, so no message is shown in
            // that case.
            if (data == null) return;

            String sData = data.getStringExtra("INAPP_PURCHASE_DATA");

            if (resultCode == RESULT_OK) {

                if (sData == null) return;

                try {
                    JSONObject jo = new JSONObject(sData);
                    String ProductID = jo.getString("productId");
                    String PurchaseToken = jo.getString("purchaseToken");

                    // Verify if Purchase token is valid or not !!!
                    String antiHackCheck = pref.getString(UpdateChecker.encrypt("AntiHack"), UpdateChecker.encrypt("1"));
                    // The setting is read under its encoded key with the encoding of "1" as
                    // default, so when nothing is stored it decodes to "1".
                    boolean isAntiHackSet = UpdateChecker.decrypt(antiHackCheck).equals("1");

                    // When the setting is "1", a token of 22 or more characters shows an error and
                    // nothing is stored, and a shorter token is recorded as a success. Example:
                    // with the setting "1", a 30-character token is rejected. With any other
                    // setting, every token is accepted.
                    if(isAntiHackSet && PurchaseToken.length() >= 22) {
                        adManager.showMessage("اطلاعات خرید صحیح نمی باشد!", Toast.LENGTH_LONG);
                    }
                    else {
                        onPurchaseSuccess(ProductID);
                    }
                } catch (JSONException e) {
                    adManager.showMessage("بروز خطا در پرداخت!", Toast.LENGTH_LONG);
                    e.printStackTrace();
                }
            } else {
                // Any result code other than RESULT_OK, such as a cancel, ends here.
                adManager.showMessage("پرداخت انجام نشد!", Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, FromPersian.class);
        // CLEAR_TOP removes activities above an existing FromPersian in the task. This activity is
        // finished before the new start.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        BuyActivity.this.finish();
        startActivity(i);
    }

    ActivityResultHandler.Listener adLoadListener = new ActivityResultHandler.Listener() {
    };
    ActivityResultHandler.Callback adEventListener = new ActivityResultHandler.Callback() {
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_activity);


        settingsManager = PrefsDatabase.getInstance(getApplicationContext());
        pref = getSharedPreferences("UserInfo", 0); // 0 - for private mode
        editor = pref.edit();

        Logger.logVerbose("AAA", "onCreate Buy activty");

        adManager = new AppUtils(BuyActivity.this, getApplicationContext());

        findViewById(R.id.toolbar_shadow).setVisibility(View.GONE);

        // Set a Toolbar to replace the ActionBar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Now get the ActionBar.
        ActionBar ab = getSupportActionBar();
        // Set properties of the ActionBar.
        ab.setTitle("حمایت و حذف تبلیغات");
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayUseLogoEnabled(false);

        // When canShowDialog(true) is true, no bind is attempted and both flags stay false. Both
        // buttons return early on the same check, so no billing call is made in that state.
        if(adManager.canShowDialog(true)) {
            isBillingServiceBound = false;
            isBillingServiceConnected = false;
        }
        else {
            bindBillingService();
        }

        String msg = "این برنامه به صورت رایگان ارائه شده. در صورت تمایل برای کمک به ادامه فعالیت آن، ما را حمایت کنید. با انتخاب بسته حمایتی تبلیغات هم برای همیشه حذف خواهد شد.\nبا تشکر از همراهی شما";
        ((TextView)findViewById(R.id.tv_ads1)).setText(msg);

        statusView = (TextView) findViewById(R.id.tv_status);
        statusView.setVisibility(View.GONE);
        statusView.setText("");

        FrameLayout btn_buy1 = (FrameLayout) findViewById(R.id.btn_buy1);
        btn_buy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logVerbose("AAA", "buy app");
                if (adManager.canShowDialog(true)) return;

                // A random seven-digit number followed by "no_ads" is encoded and sent as the
                // developer payload of the buy request.
                int randomVal = AppUtils.randomInRange(1000001, 9999999);
                String SRC_ID = UpdateChecker.encrypt(randomVal + "no_ads");
                try {
                    if(!checkBillingService()) return;

                    Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
                            "no_ads", "inapp", SRC_ID);

                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    try {
                        // Request code 1001 routes the result to onActivityResult, and zero flag
                        // values and mask leave the fill-in Intent without effect.
                        startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        FrameLayout btn_buy_check = (FrameLayout) findViewById(R.id.btn_buy_check);
        btn_buy_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logVerbose("AAA", "buy check");
                if (adManager.canShowDialog(true)) return;

                checkPurchases();
            }
        });

        FlurryAgent.logEvent("Buy Activity", true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Item id 1 returns to FromPersian with CLEAR_TOP. The home arrow goes through
            // onBackPressed, so it takes the same route, and both cases still fall through to
            // super.
            case 1:
                // go Home!!!
                Intent intent = new Intent(this, FromPersian.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                this.finish();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Sets and clears billingService together with the connected flag. After a disconnect the null
     * service makes checkBillingService rebind on the next tap.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
            isBillingServiceConnected = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            isBillingServiceConnected = true;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding a connection that was never registered throws IllegalArgumentException, hence
        // the bound check.
        if (serviceConnection != null && isBillingServiceBound)
            unbindService(serviceConnection);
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
        // Starts the Flurry session here and ends it in onStop, so each session matches the
        // visible lifetime of this activity.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
