/*
 * Test fixtures for billing. purchase and skuDetails build Purchase and SkuDetails objects from
 * JSON shaped like billing's own, and record swaps a screen's private iapHelper field for a
 * Recorder by reflection. Recorder is a real IAPHelper whose acknowledgePurchase and
 * launchBillingFLow only append their argument to public lists. A test can then feed purchases to
 * the screen's listener and check what the screen asked billing to do.
 */
package bz.nadia.earthquake;

import android.app.Activity;

import bz.nadia.earthquake.utils.IAPHelper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Purchases and SKU details as billing would report them, and a helper that records what the app
 * asks of billing.
 */
public class Billing {

    public static final String SKU = "jp.jesea.mega.earthquake.prediction.items.subscription2";
    /**
     * Raw purchaseState values that purchase writes into the JSON.
     */
    public static final int PURCHASED = 0;
    public static final int PENDING = 4;

    /**
     * The purchase token is always "token-1" and the order id "GPA.1"; only the state and the
     * acknowledged flag vary.
     */
    public static Purchase purchase(int state, boolean acknowledged) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"bz.nadia.earthquake\",\"productId\":\"" + SKU
                + "\",\"purchaseTime\":1,\"purchaseState\":" + state + ",\"purchaseToken\":\"token-1\","
                + "\"acknowledged\":" + acknowledged + ",\"autoRenewing\":true}", "signature");
    }

    /**
     * With priceMicros 500000000, price is "¥500" and price_amount_micros is 500000000. The
     * integer division drops any fraction of a yen from the display price.
     */
    public static HashMap<String, SkuDetails> skuDetails(long priceMicros) throws Exception {
        HashMap<String, SkuDetails> map = new HashMap<>();
        map.put(SKU, new SkuDetails("{\"productId\":\"" + SKU + "\",\"type\":\"subs\",\"price\":\"\u00a5"
                + priceMicros / 1000000 + "\",\"price_amount_micros\":" + priceMicros
                + ",\"price_currency_code\":\"JPY\",\"title\":\"t\",\"description\":\"d\"}"));
        return map;
    }

    /** Puts a recording helper in place of the one that the screen made. */
    public static Recorder record(Object screen, Activity activity, IAPHelper.IAPHelperListener listener)
            throws Exception {
        Recorder recorder = new Recorder(activity, listener);
        // Throws NoSuchFieldException unless the screen's own class declares iapHelper, because a
        // field inherited from a superclass is not found this way.
        Field field = screen.getClass().getDeclaredField("iapHelper");
        field.setAccessible(true);
        field.set(screen, recorder);
        return recorder;
    }

    public static class Recorder extends IAPHelper {
        public final List<Purchase> acknowledged = new ArrayList<>();
        public final List<SkuDetails> launched = new ArrayList<>();

        Recorder(Activity activity, IAPHelperListener listener) {
            // The superclass constructor still builds a BillingClient and starts its connection;
            // only the two overridden calls are recorded instead of being sent.
            super(activity, listener, Collections.singletonList(SKU));
        }

        @Override
        public void acknowledgePurchase(Purchase purchase) {
            acknowledged.add(purchase);
        }

        @Override
        public void launchBillingFLow(SkuDetails skuDetails) {
            launched.add(skuDetails);
        }
    }
}
