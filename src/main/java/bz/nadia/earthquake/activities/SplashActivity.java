/*
 * Shows the splash screen while working out where the app should start. It fades in the splash
 * view, registers the device with the NCMB push service and creates an IAPHelper that reports
 * billing results back through the listener methods. The member flag is reset to false on create
 * and set again in onPurchasehistoryResponse. That method is the only caller of moveToContents, so
 * navigation waits for the purchase history to arrive. moveToContents then opens main contents,
 * the tutorial or the top page and finishes this activity.
 */
package bz.nadia.earthquake.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bz.nadia.earthquake.R;
import bz.nadia.earthquake.utils.AnimationUtils;
import bz.nadia.earthquake.utils.IAPHelper;
import bz.nadia.earthquake.utils.PreferenceUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.nifcloud.mbaas.core.DoneCallback;
import com.nifcloud.mbaas.core.FindCallback;
import com.nifcloud.mbaas.core.NCMB;
import com.nifcloud.mbaas.core.NCMBException;
import com.nifcloud.mbaas.core.NCMBInstallation;
import com.nifcloud.mbaas.core.NCMBQuery;
import com.nifcloud.mbaas.core.TokenCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class SplashActivity extends AppCompatActivity
  implements IAPHelper.IAPHelperListener {

  private IAPHelper iapHelper;
  private List<String> skuList = Collections.singletonList("jp.jesea.mega.earthquake.prediction.items.subscription2");

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);

    // Membership counts as false until the purchase history callback proves otherwise, so a flag
    // stored by an earlier launch is never used for routing here.
    PreferenceUtils.setMember(getApplicationContext(), false);

    // Check if user is member or not
    // If user is member, move to MainContents page automatically
    checkIsMember();

    registerInstallation();

    List<Animator> animators = new ArrayList<>();
    AnimatorSet animatorSet = new AnimatorSet();

    // The fade starts at alpha 0 and runs alongside the billing check, so navigation can cut it
    // short.
    animators.add(
      AnimationUtils.createAnimator(findViewById(R.id.splash),
        AnimationUtils.AnimatorProperty.ALPHA, 0f, 100f));

    animatorSet.playTogether(animators);
    animatorSet.start();
  }

  /**
   * プッシュ通知のため端末を登録
   */
  private void registerInstallation() {
    NCMB.initialize(getApplicationContext(), "YOUR_APPLICATION_KEY", "YOUR_CLIENT_KEY");
    final NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
    installation.saveInBackground(new DoneCallback() {
      @Override public void done(NCMBException e) {
        if (e == null) {
          return;
        }
        // Only these two error codes are handled; any other failure leaves the registration as it
        // is.
        if (NCMBException.DUPLICATE_VALUE.equals(e.getCode())) {
          // 既に登録済みのデバイストークン
          updateInstallation(installation);
        } else if (NCMBException.DATA_NOT_FOUND.equals(e.getCode())) {
          // 登録していたインストールIDが削除されていた
          reRegistInstallation(installation);
        }
      }
    });
  }

  /**
   * Chains two background calls: it fetches this device's token, then queries installations stored
   * with that token.
   */
  public static void updateInstallation(final NCMBInstallation installation) {

    // 端末のデバイストークンを取得
    installation.getDeviceTokenInBackground(new TokenCallback() {
      @Override public void done(String deviceToken, NCMBException e) {

        // 端末情報をデバイストークンをもとに取得
        NCMBQuery<NCMBInstallation> query = NCMBInstallation.getQuery();
        query.whereEqualTo("deviceToken", deviceToken);
        query.findInBackground(new FindCallback<NCMBInstallation>() {

          public void done(List<NCMBInstallation> objects, NCMBException e) {
            try {
              // 取得したオブジェクトのオブジェクトIDをセット
              installation.setObjectId(objects.get(0).getObjectId());
              installation.saveInBackground();
            } catch (Exception ex) {
              // 過去にdevice_tokenの登録をしていなかったユーザの場合
            }
          }
        });
      }
    });
  }

  /**
   * 過去に削除したインストールIDを再登録
   */
  public static void reRegistInstallation(NCMBInstallation installation) {
    // ObjectID, createDate, updateDateをクリア
    try {
      // With the object ID cleared, the save below is no longer tied to the deleted ID.
      installation.setObjectId(null);
      installation.remove("createDate");
      installation.remove("updateDate");
    } catch (NCMBException e) {
      e.printStackTrace();
    }

    // 保存を実行
    installation.saveInBackground(new DoneCallback() {
      @Override public void done(NCMBException e) {
      }
    });
  }

  private void moveToContents() {

    // Priority is member, then first run, then top. For example, a member on first launch still
    // goes to main contents, and the tutorial is skipped.
    boolean isFirstRun = PreferenceUtils.isFirstRun(getApplicationContext());
    boolean isMember = PreferenceUtils.isMember(getApplicationContext());

    // If user has been already a member, move to MainContents page
    if (isMember) {
      moveToMainContents();
    } else if (isFirstRun) { // If this app has been launched for the first time, move to Tutorial page
      moveToTutorial();
    } else { // Otherwise, move to Top page correctly (user is not a member)
      moveToTop();
    }
  }

  private void checkIsMember() {
    // The helper answers through this activity's onSkuListResponse and onPurchasehistoryResponse
    // callbacks, and the second one drives navigation.
    iapHelper = new IAPHelper(this, this, skuList);
  }

  private void moveToTutorial() {
    startActivity(new Intent(SplashActivity.this, TutorialActivity.class));
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    // Finishing the splash keeps it off the back stack, so Back from the target screen does not
    // return here; the other two move methods do the same.
    SplashActivity.this.finish();
  }

  private void moveToTop() {
    startActivity(new Intent(SplashActivity.this, TopActivity.class));
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    SplashActivity.this.finish();
  }

  private void moveToMainContents() {
    startActivity(new Intent(SplashActivity.this, MainContentsActivity.class));
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    SplashActivity.this.finish();
  }

  @Override public void onSkuListResponse(HashMap<String, SkuDetails> skuListMap) {
    if (skuListMap != null && skuListMap.size() > 0) {
      // skuListMap has data
      Context context = getApplicationContext();
      SkuDetails skuDetails = skuListMap.get("jp.jesea.mega.earthquake.prediction.items.subscription2");
      // Throws NullPointerException if the map holds data but not this product ID.
      Objects.requireNonNull(skuDetails);
      // Converts micro-units to whole units, truncating: 380000000 micros becomes 380, and
      // 120990000 becomes 120.
      PreferenceUtils.setPrice(context, (int) ((skuDetails).getPriceAmountMicros() / 1000000));
    }
  }

  @Override public void onPurchasehistoryResponse(List<Purchase> purchaseList) {
    // Reset first so that a history with no purchased item leaves the user a non-member; any
    // single purchased entry, or several, sets it true.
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
    moveToContents();
  }

  @Override public void onPurchaseCompleted(Purchase purchase) {

  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (iapHelper != null) {
      // Releases the billing connection the helper opened; the null check covers destruction
      // before checkIsMember ran.
      iapHelper.endConnection();
    }
  }
}
