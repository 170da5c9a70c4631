/*
 * Tests the paid-registration screen, whose RegistrationFragment shows the subscription price,
 * links to terms and policy, a guide popup, and agree and cancel buttons. Before each test the
 * stored price is set to 500 and the screen opened; open can be called again to rebuild it after
 * preferences change. Billing is driven by calling the fragment's listener methods and its
 * IAPHelper's onPurchasesUpdated directly. The SkuDetails and Purchase objects passed in come from
 * the Billing test helper. Results are read from the price text, from preferences and from the
 * next started activity.
 */
package bz.nadia.earthquake.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.PopupWindow;
import android.widget.TextView;

import bz.nadia.earthquake.Billing;
import bz.nadia.earthquake.Portal;
import bz.nadia.earthquake.R;
import bz.nadia.earthquake.fragments.RegistrationFragment;
import bz.nadia.earthquake.utils.IAPHelper;
import bz.nadia.earthquake.utils.PreferenceUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private RegistrationActivity activity;
    private RegistrationFragment fragment;

    @Before
    public void start() {
        // Must come before open so the screen reads 500 when it is created.
        PreferenceUtils.setPrice(context, 500);
        open();
    }

    private void open() {
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment sits in top_container of the activity's framework FragmentManager.
        fragment = (RegistrationFragment) activity.getFragmentManager().findFragmentById(R.id.top_container);
    }

    private String price() {
        return ((TextView) activity.findViewById(R.id.price)).getText().toString();
    }

    @Test
    public void showsTheStoredPriceOrTheOneThatArrivesWithTheSkuDetails() throws Exception {
        assertTrue(price().contains("500"));
        // A stored non-zero price wins: SKU details arriving later leave the 500 on screen.
        fragment.onSkuListResponse(Billing.skuDetails(480_000_000L));
        assertTrue(price().contains("500"));

        // With the stored price at 0 the SKU details decide: the same 480_000_000 that makes
        // SplashActivity store 480 shows and stores 380 here.
        PreferenceUtils.setPrice(context, 0);
        open();
        assertTrue(price().contains("0"));
        fragment.onSkuListResponse(Billing.skuDetails(480_000_000L));
        assertTrue(price().contains("380"));
        assertEquals(380, PreferenceUtils.getPrice(context));
    }

    @Test
    public void termsAndPolicyLinksOpenTheirPages() {
        TextView text = activity.findViewById(R.id.user_policy);
        // The spans come in text order: the first opens terms, the second the policy.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        assertEquals(TermsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        links[1].onClick(text);
        assertEquals(PolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guidePopupOpensAndItsCloseButtonClosesIt() {
        activity.findViewById(R.id.popup_guide).performClick();
        // The popup is taken from the application shadow as the most recent PopupWindow shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_close).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void cancelClosesTheScreen() {
        activity.findViewById(R.id.button_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeLaunchesTheBillingFlowOnceSkuDetailsAreIn() throws Exception {
        // The recorder's launched list collects each billing flow a click starts.
        Billing.Recorder billing = Billing.record(fragment, activity, fragment);
        activity.findViewById(R.id.button_agree).performClick();
        // Without SKU details the agree button launches nothing.
        assertTrue(billing.launched.isEmpty());

        fragment.onSkuListResponse(Billing.skuDetails(380_000_000L));
        activity.findViewById(R.id.button_agree).performClick();
        assertEquals(1, billing.launched.size());
        assertEquals(Billing.SKU, billing.launched.get(0).getSku());
    }

    @Test
    public void aCompletedPurchaseMakesAMemberAndOpensTheMembersScreen() throws Exception {
        // iapHelper is the fragment's private billing helper, read through Portal.field so its
        // purchase callback can be fed by hand.
        IAPHelper billing = Portal.field(fragment, "iapHelper");
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        BillingResult canceled = BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build();
        Purchase bought = Billing.purchase(Billing.PURCHASED, true);

        // A canceled response, even one carrying a purchased item, and an OK response with only a
        // pending, unacknowledged purchase must neither start a screen nor make the user a member.
        billing.onPurchasesUpdated(canceled, Collections.singletonList(bought));
        billing.onPurchasesUpdated(ok, Collections.singletonList(Billing.purchase(Billing.PENDING, false)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PreferenceUtils.isMember(context));

        // An OK response with a purchased, acknowledged item makes a member, opens the main screen
        // and closes this one.
        billing.onPurchasesUpdated(ok, Arrays.asList(bought));
        assertEquals(MainContentsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PreferenceUtils.isMember(context));
        assertTrue(activity.isFinishing());
    }
}
