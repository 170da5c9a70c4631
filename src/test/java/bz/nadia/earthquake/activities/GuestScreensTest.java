/*
 * Drives the screens a guest can reach without membership under Robolectric: the guest menu, the
 * free-contents menu and the terms, policy and FAQ web pages. Each test opens a screen through
 * open and clicks views by id through tap. It then checks either the class and extras of the
 * intent the click started or that the screen is finishing. The web-page tests read the URL each
 * page loaded and call its WebViewClient directly with errors and links.
 */
package bz.nadia.earthquake.activities;

import static bz.nadia.earthquake.Portal.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bz.nadia.earthquake.Portal;
import bz.nadia.earthquake.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuestScreensTest {

    @Rule public final Portal portal = new Portal();

    /**
     * setup() runs the activity through create, start and resume. Idling the main looper
     * afterwards runs anything those steps posted, so the views are ready to click.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns null when the click started nothing, so a caller that dereferences the result is
     * also asserting that an activity was started.
     */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void guestMenuEntriesOpenTheirScreensAndCloseClosesIt() {
        GuestGuideActivity menu = open(GuestGuideActivity.class);
        // entries and screens are parallel arrays: the button at index i must open the class at
        // the same index.
        int[] entries = {R.id.button_free_contents, R.id.button_user_policy, R.id.button_user_terms,
                R.id.button_faq, R.id.button_tutorial};
        Class<?>[] screens = {FreeMenuActivity.class, PolicyActivity.class, TermsActivity.class,
                FaqActivity.class, TutorialActivity.class};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(screens[i].getName(), tap(menu, entries[i]).getComponent().getClassName());
        }
        // The close button starts nothing, so only isFinishing is checked.
        tap(menu, R.id.button_close);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void freeContentsMenuOpensEachPageByItsFileNameAndBackCloses() {
        FreeMenuActivity menu = open(FreeMenuActivity.class);
        int[] buttons = {R.id.button_free_contents_1, R.id.button_free_contents_2, R.id.button_free_contents_3};
        // Each button must pass the text of the matching string resource, not its id, as the
        // file_name extra.
        int[] files = {R.string.free_contents01, R.string.free_contents02, R.string.free_contents03};
        for (int i = 0; i < buttons.length; i++) {
            Intent intent = tap(menu, buttons[i]);
            assertEquals(FreeContentsActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(menu.getString(files[i]), intent.getStringExtra("file_name"));
        }
        tap(menu, R.id.button_back);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void termsPolicyAndFaqLoadTheirPagesCloseAndShowLoadErrors() {
        Class<?>[] screens = {TermsActivity.class, PolicyActivity.class, FaqActivity.class};
        String[] urls = {TermsActivity.URL, PolicyActivity.URL, FaqActivity.URL};
        for (int i = 0; i < screens.length; i++) {
            // asSubclass turns the Class<?> element into a Class of an Activity subtype so it fits
            // open's bound.
            Activity page = open(screens[i].asSubclass(Activity.class));
            WebView web = page.findViewById(R.id.webview);
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());

            WebViewClient client = shadowOf(web).getWebViewClient();
            // An error for the main-frame request must swap the web view for the error text.
            client.onReceivedError(web, request(urls[i], true), null);
            assertEquals(View.GONE, web.getVisibility());
            assertEquals(View.VISIBLE, page.findViewById(R.id.error_text).getVisibility());
            tap(page, R.id.btn_close);
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void closingTermsWhileALinkedPageIsInFlightDoesNotCrash() throws Exception {
        // No assertion follows: the test passes when following a portal link and then destroying
        // the screen through answerAfter raise no exception.
        portal.hold();
        ActivityController<TermsActivity> terms = Robolectric.buildActivity(TermsActivity.class).setup();
        WebView web = terms.get().findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app.quakeportal.example/rule/1");
        portal.answerAfter(1, () -> terms.pause().stop().destroy());
    }
}
