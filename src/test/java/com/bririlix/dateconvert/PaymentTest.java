/*
 * Drives the purchase screens against a LocalServer that answers pay checks signed with SEED.
 * Before each test the app's PrefsDatabase is pointed at that server, with keys and values passed
 * through UpdateChecker.encrypt, the form the app reads. The purchase flag is read back from the
 * UserInfo preferences through UpdateChecker.decrypt. The market-billing test instead binds
 * MarketBillingService in place of the market's payment service and hands the purchase activity's
 * result back to BuyActivity.
 */
package com.bririlix.dateconvert;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Base64;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.bririlix.dateconvert.common.UpdateChecker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import app.prefs.AesCrypto;
import app.prefs.DataValidator;
import app.prefs.PrefsDatabase;
import billing.MarketBillingService;
import billing.MarketPurchaseActivity;
import localserver.LocalServer;

import static com.bririlix.dateconvert.ScreensTest.idle;
import static com.bririlix.dateconvert.common.RemoteTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends AppTest {
    /**
     * The secret shared by the server and the app. One test re-arms the server with a different
     * seed so that its replies fail the app's check.
     */
    static final String SEED = "seed-for-tests-1";
    private Application app;
    private LocalServer server;

    @Before
    public void payServerOnThisMachine() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LocalServer();
        server.answerPayChecks(SEED);
        PrefsDatabase settings = PrefsDatabase.getInstance(app);
        // Both key and value are stored encrypted, because that is how the app looks them up.
        // Plain text here would leave the app without a pay URL or seed.
        settings.putString(UpdateChecker.encrypt("PayUrl"), UpdateChecker.encrypt(server.url("/pay")));
        settings.putString(UpdateChecker.encrypt("PaySeed"), UpdateChecker.encrypt(SEED));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_status)).getText().toString();
    }

    boolean purchased() {
        // A missing key defaults to an encrypted "0", which never decrypts to "Purchase done", so
        // a fresh install counts as not purchased.
        return UpdateChecker.decrypt(app.getSharedPreferences("UserInfo", 0).getString(UpdateChecker.encrypt("BUY_AND_SUPPORT"), UpdateChecker.encrypt("0"))).equals("Purchase done");
    }

    @Test
    public void hamrahPayBuyAndCheckAnswerUnpaid() throws Exception {
        BuyActivityHamrahPay screen = Robolectric.buildActivity(BuyActivityHamrahPay.class).setup().get();
        screen.findViewById(R.id.btn_buy1).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri page = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertTrue(page.toString().startsWith(server.url("/pay") + "?d="));
        // The pay page link carries the buy request in the app's encrypted form.
        String d = page.getQueryParameter("d").replace("-", "=").replace("_", "/").replace(".", "+");
        // The replacements just above undo the app's URL-safe swaps back to =, / and +. The text
        // is then Base64-decoded without padding and AES-decrypted with SEED to give the JSON buy
        // request.
        JSONObject request = new JSONObject(AesCrypto.decrypt(new String(Base64.decode(d, Base64.NO_WRAP | Base64.NO_PADDING)), SEED));
        assertEquals("buy_request", request.getString("tag"));
        // The first form the server received is the pay check sent when buy was pressed. It must
        // carry the same device_id as the encrypted buy request.
        Map<String, String> check = server.forms().get(0);
        assertEquals("pay_check", check.get("tag"));
        assertEquals(request.getString("device_id"), check.get("device_id"));

        // Back from the browser: checked again, still unpaid.
        Robolectric.buildActivity(BuyActivityHamrahPay.class).setup();
        // Pausing and resuming the same screen imitates the return from the browser, which
        // triggers another pay check.
        screen.onPause();
        screen.onResume();
        waitFor(() -> status(screen).equals("No valid transaction detected."));
        assertFalse(purchased());

        // The check button; then a test-set total makes the server answer paid.
        server.setTotalPay(1);
        // After setTotalPay(1) the server's next answer counts as paid, so the same check now
        // stores "Purchase done".
        screen.findViewById(R.id.btn_buy_check).performClick();
        waitFor(() -> status(screen).equals("Payment confirmed."));
        assertTrue(purchased());
    }

    @Test
    public void invalidPayRepliesCountAsUnpaid() throws Exception {
        // Replies signed with a seed other than SEED are treated as an unpaid answer, not as an
        // error.
        server.answerPayChecks("another-seed-000");
        BuyActivityHamrahPay screen = Robolectric.buildActivity(BuyActivityHamrahPay.class).setup().get();
        screen.findViewById(R.id.btn_buy_check).performClick();
        waitFor(() -> status(screen).equals("No valid transaction detected."));
        assertFalse(purchased());
        // isValidResponse accepts newline-terminated Base64-style lines and rejects an HTML page
        // or a lone newline.
        assertTrue(DataValidator.isValidResponse("QUJD\nREVG\n"));
        assertFalse(DataValidator.isValidResponse("<html><body>Bad request</body></html>\n"));
        assertFalse(DataValidator.isValidResponse("\n"));
    }

    @Test
    public void marketBillingFindsNoPurchaseAndBuyComesBackCancelled() throws Exception {
        // The fake service's binder is registered for the market's payment bind intent, so
        // BuyActivity's bindService reaches it in process.
        IBinder market = Robolectric.buildService(MarketBillingService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.ada.market.service.payment.BIND").setPackage("com.ada.market"),
                new ComponentName("com.ada.market", MarketBillingService.class.getName()), market);
        BuyActivity screen = Robolectric.buildActivity(BuyActivity.class).setup().get();
        // A short idle lets the service connection callback run before the check button is
        // pressed.
        idle(10);
        screen.findViewById(R.id.btn_buy_check).performClick();
        idle(200);
        assertEquals("خریدی صورت نگرفته.", status(screen));
        assertFalse(purchased());

        screen.findViewById(R.id.btn_buy1).performClick();
        ShadowActivity.IntentSenderRequest request = shadowOf(screen).getLastIntentSenderRequest();
        // Buying starts the market's intent sender with request code 1001. The same code is passed
        // back to onActivityResult below.
        assertEquals(1001, request.requestCode);
        PendingIntent buy = IInAppBillingService.Stub.asInterface(market).getBuyIntent(3, app.getPackageName(), "no_ads", "inapp", "").getParcelable("BUY_INTENT");
        assertEquals(buy.getIntentSender(), request.intentSender);
        Intent purchaseScreen = shadowOf(buy).getSavedIntent();
        MarketPurchaseActivity purchase = Robolectric.buildActivity(MarketPurchaseActivity.class, purchaseScreen).create().get();
        // MarketPurchaseActivity finishes during create. Its result code and intent are handed to
        // the buy screen as a real return would hand them, and no purchase is recorded.
        assertTrue(purchase.isFinishing());
        screen.onActivityResult(1001, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
        assertFalse(purchased());
    }
}
