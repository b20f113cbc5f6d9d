package billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Stand-in for the market app's billing service (a billing service, not rebuilt). It always
 * answers unpaid: no purchases, and a buy intent whose purchase screen comes back cancelled.
 */
public class MarketBillingService extends Service {
    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // This stub always answers with no purchases, unlike the market's billing service,
            // which lists the items the user owns.
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Intent screen = new Intent(MarketBillingService.this, MarketPurchaseActivity.class).putExtra("sku", sku);
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(MarketBillingService.this, 0, screen, PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
