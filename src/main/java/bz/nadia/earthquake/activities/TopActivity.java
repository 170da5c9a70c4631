/*
 * Hosts the top page fragment for non-members and closes itself once the user turns out to be a
 * member. Each resume creates a new IAPHelper, whose purchase history callback rewrites the stored
 * member flag and finishes the activity if a purchased item is found. The member check in onResume
 * reads the flag left by earlier results, so an already known member leaves at once.
 */
package bz.nadia.earthquake.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bz.nadia.earthquake.R;
import bz.nadia.earthquake.fragments.TopFragment;
import bz.nadia.earthquake.utils.IAPHelper;
import bz.nadia.earthquake.utils.PreferenceUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TopActivity extends AppCompatActivity
  implements IAPHelper.IAPHelperListener {

  private IAPHelper iapHelper;
  private List<String> skuList = Collections.singletonList("jp.jesea.mega.earthquake.prediction.items.subscription2");

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_top);

    TopFragment fragment = new TopFragment();

    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.add(R.id.top_container, fragment);
    transaction.commit();
  }

  @Override protected void onResume() {
    super.onResume();
    // A new helper is built on every resume, so the membership check repeats each time the screen
    // returns to the foreground.
    checkIsMember();
    // This reads the stored flag before the new helper has reported, so it reflects a previous
    // result.
    if (PreferenceUtils.isMember(getApplicationContext())) {
      finish();
    }
  }

  private void checkIsMember() {
    iapHelper = new IAPHelper(this, this, skuList);
  }

  @Override public void onPurchaseCompleted(Purchase purchase) {
  }

  @Override public void onSkuListResponse(HashMap<String, SkuDetails> skuListMap) {
    if (skuListMap != null && skuListMap.size() > 0) {
      // skuListMap has data
      PreferenceUtils.setPrice(getApplicationContext(), 380);
    }
  }

  @Override public void onPurchasehistoryResponse(List<Purchase> purchaseList) {

    // Same reset-then-scan rule as the splash screen: only a purchased entry sets membership to
    // true.
    PreferenceUtils.setMember(getApplicationContext(), false);
    for (Purchase item : purchaseList) {
      if (item != null && item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
        if (!item.isAcknowledged()) {
          // Acknowledge this purchase
          iapHelper.acknowledgePurchase(item);
        }
        PreferenceUtils.setMember(getApplicationContext(), true);
      }
    }

    // Check if this user is member or not
    if (PreferenceUtils.isMember(getApplicationContext())) {
      finish();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Only the helper from the latest resume is held here, and that is the one whose connection
    // ends.
    if (iapHelper != null) {
      iapHelper.endConnection();
    }
  }
}
