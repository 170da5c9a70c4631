/*
 * Checks where the splash screen sends the user: to the tutorial on a first install and to the top
 * screen on later starts without a purchase. When purchase history holds a bought subscription it
 * opens the main members' screen. Tests build the activity and wait, through awaitStarted, for the
 * intent it starts. Purchase history and SKU details are fed straight into its listener methods,
 * and membership and price are read back from PreferenceUtils.
 */
package bz.nadia.earthquake.activities;

import static bz.nadia.earthquake.Portal.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import bz.nadia.earthquake.Billing;
import bz.nadia.earthquake.utils.IAPHelper;
import bz.nadia.earthquake.utils.PreferenceUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A listener with empty methods, passed to Billing.record where the test needs no callbacks.
     */
    private final IAPHelper.IAPHelperListener nobody = new IAPHelper.IAPHelperListener() {
        public void onSkuListResponse(HashMap<String, SkuDetails> skuListMap) {
        }

        public void onPurchasehistoryResponse(List<Purchase> purchaseList) {
        }

        public void onPurchaseCompleted(Purchase purchase) {
        }
    };

    private static Intent awaitStarted(final SplashActivity splash) throws Exception {
        final Intent[] started = new Intent[1];
        // Polls until the splash starts an activity; the intent is kept in a one-element array
        // because the lambda cannot assign a local variable.
        await(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void newInstallThatBillingReportsUnpaidOpensTheTutorial() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(TutorialActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(PreferenceUtils.isMember(context));
    }

    @Test
    public void laterStartUnpaidOpensTheTopScreen() throws Exception {
        // Setting the first-run key makes this count as a later start.
        PreferenceUtils.setKeyFirstRun(context);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(TopActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void boughtSubscriptionOpensTheMembersScreenAndIsAcknowledged() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Takes the intent from the initial start so the next awaitStarted sees only what the
        // purchase history causes.
        awaitStarted(splash);
        Billing.Recorder billing = Billing.record(splash, splash, nobody);
        Purchase bought = Billing.purchase(Billing.PURCHASED, false);
        Purchase pending = Billing.purchase(Billing.PENDING, false);

        // With a pending and a purchased item, only the purchased one is acknowledged and it makes
        // a member.
        splash.onPurchasehistoryResponse(Arrays.asList(pending, bought));
        assertEquals(MainContentsActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
        assertTrue(PreferenceUtils.isMember(context));
        assertEquals(Arrays.asList(bought), billing.acknowledged);

        // History with only a pending purchase clears membership; the first-run key was never set
        // in this test, so the tutorial opens again.
        splash.onPurchasehistoryResponse(Arrays.asList(pending));
        assertEquals(TutorialActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
        assertFalse(PreferenceUtils.isMember(context));
    }

    @Test
    public void skuDetailsStoreTheSubscriptionsPrice() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // SKU details built from 480_000_000 store a price of 480.
        splash.onSkuListResponse(Billing.skuDetails(480_000_000L));
        assertEquals(480, PreferenceUtils.getPrice(context));
    }
}
