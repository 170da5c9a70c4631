/*
 * Checks the top screen for non-members: its registration and menu buttons open the registration
 * and guest guide screens. Purchase history fed to it directly decides whether it stays open: a
 * pending purchase keeps it, while a purchased, acknowledged one closes it.
 */
package bz.nadia.earthquake.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import bz.nadia.earthquake.Billing;
import bz.nadia.earthquake.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

    @Test
    public void registrationAndMenuOpenTheirScreensAndAMemberClosesTheTop() throws Exception {
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        // Idling the main looper runs work posted during setup before any button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(top.isFinishing());

        top.findViewById(R.id.button_registration).performClick();
        assertEquals(RegistrationActivity.class.getName(),
                shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        top.findViewById(R.id.button_menu).performClick();
        assertEquals(GuestGuideActivity.class.getName(),
                shadowOf(top).getNextStartedActivity().getComponent().getClassName());

        top.onPurchasehistoryResponse(Collections.singletonList(Billing.purchase(Billing.PENDING, false)));
        assertFalse(top.isFinishing());
        top.onPurchasehistoryResponse(Collections.singletonList(Billing.purchase(Billing.PURCHASED, true)));
        assertTrue(top.isFinishing());
    }
}
