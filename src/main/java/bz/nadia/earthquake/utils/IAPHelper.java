/*
 * Wraps a Play BillingClient for subscription (SUBS) products and reports results through
 * IAPHelperListener. The constructor builds the client with itself as purchase listener and starts
 * connecting at once. When setup succeeds, it asks for the details of the given SKUs and for the
 * subscriptions already owned, and both answer asynchronously. launchBillingFLow then starts a
 * purchase from the stored activity, and each purchase update arrives in onPurchasesUpdated, which
 * acknowledges new purchases before passing them on. endConnection closes the client.
 */
package bz.nadia.earthquake.utils;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Talks to Play billing for the subscription: on connecting it hands the SKU details and the
 * subscriptions already bought to the listener, and it reports each purchase update.
 */
public class IAPHelper implements PurchasesUpdatedListener {

    /**
     * After a successful setup, onSkuListResponse and onPurchasehistoryResponse each fire once. A
     * failed setup fires only onPurchasehistoryResponse, with an empty list, and
     * onPurchaseCompleted fires once for each purchase in a successful update.
     */
    public interface IAPHelperListener {
        void onSkuListResponse(HashMap<String, SkuDetails> skuListMap);
        void onPurchasehistoryResponse(List<Purchase> purchaseList);
        void onPurchaseCompleted(Purchase purchase);
    }

    private final Activity activity;
    private final IAPHelperListener listener;
    private final BillingClient billingClient;

    /**
     * skuList is used only once setup succeeds. The activity is kept for launching purchase flows.
     */
    public IAPHelper(Activity activity, final IAPHelperListener listener, final List<String> skuList) {
        this.activity = activity;
        this.listener = listener;
        // The billing library requires enablePendingPurchases before build. Purchases can then
        // also arrive in a pending state rather than purchased.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any non-OK setup code takes this branch, not only a missing store.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // No billing (no Play Store): nothing is bought, go on as a non-member
                    listener.onPurchasehistoryResponse(new ArrayList<Purchase>());
                    return;
                }
                // The two queries run in parallel, so their answers may reach the listener in
                // either order.
                querySkuDetails(skuList);
                queryPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void querySkuDetails(List<String> skuList) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // The map is keyed by SKU id so that callers can look details up by the id they
                // asked for. A null list yields an empty map, and the response code is not checked
                // here.
                HashMap<String, SkuDetails> skuMap = new HashMap<>();
                if (skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        skuMap.put(skuDetails.getSku(), skuDetails);
                    }
                }
                listener.onSkuListResponse(skuMap);
            }
        });
    }

    private void queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // The list is passed on as it comes, without checking the response code, and on OK
                // it can include subscriptions not yet acknowledged.
                listener.onPurchasehistoryResponse(purchases);
            }
        });
    }

    public void launchBillingFLow(SkuDetails skuDetails) {
        // The returned result is not used; the purchase outcome arrives later in
        // onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    public void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            }
        });
    }

    public void endConnection() {
        billingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Cancelled, failed or null updates end here with no callback, so the listener hears only
        // of successful updates.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Only purchased purchases that are not yet acknowledged are acknowledged. Pending and
            // already acknowledged purchases are still reported below.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                acknowledgePurchase(purchase);
            }
            // Called for every purchase in the update whatever its state, so the listener has to
            // check getPurchaseState itself.
            listener.onPurchaseCompleted(purchase);
        }
    }
}
