/*
 * Runs FreeContentsActivity under Robolectric with the Portal rule answering its web requests, and
 * checks three paths. A fetched page carries signed and Basic-auth headers, its links load
 * forward, and the back button returns and then finishes the screen. A failed fetch swaps the
 * WebView for the error text. A screen torn down while its request is held does not crash when the
 * answer comes.
 */
package bz.nadia.earthquake.activities;

import static bz.nadia.earthquake.Portal.await;
import static bz.nadia.earthquake.Portal.awaitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bz.nadia.earthquake.Portal;
import bz.nadia.earthquake.R;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FreeContentsActivityTest {

    /**
     * The URL the activity is expected to build from BASE_URL and the free_contents02 file name.
     */
    private static final String PAGE = "https://app.guide-host.example/static/free/free02.html";
    private static final String LINK = "http://app.quakeportal.example/free/next";

    @Rule public final Portal portal = new Portal();

    /**
     * setup() drives the activity through create, start, resume and visible before the test body
     * goes on.
     */
    private static ActivityController<FreeContentsActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeContentsActivity.class)
                .putExtra("file_name", RuntimeEnvironment.getApplication().getString(R.string.free_contents02));
        return Robolectric.buildActivity(FreeContentsActivity.class, intent).setup();
    }

    @Test
    public void pageIsFetchedWithAuthAndItsLinksGoForwardAndBack() throws Exception {
        FreeContentsActivity activity = open().get();
        WebView web = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        View back = activity.findViewById(R.id.btn_back);
        awaitShown(web, PAGE);
        RecordedRequest request = portal.requests.get(0);
        Portal.assertSigned(request);
        assertTrue(request.getHeader("Authorization").startsWith("Basic "));
        // The shadow WebView does not report page loads to its client, so onPageFinished is called
        // by hand before checking the back button.
        client.onPageFinished(web, PAGE);
        // On the first page there is nothing to go back to, so back stays invisible.
        assertEquals(View.INVISIBLE, back.getVisibility());

        // true means the app handles the link itself rather than letting the WebView load it, and
        // awaitShown then waits for that page's HTML.
        assertTrue(client.shouldOverrideUrlLoading(web, LINK));
        awaitShown(web, LINK);
        client.onPageFinished(web, LINK);
        assertEquals(View.VISIBLE, back.getVisibility());

        // Back from the second page brings the first page back.
        back.performClick();
        awaitShown(web, PAGE);
        client.onPageFinished(web, PAGE);
        assertEquals(View.INVISIBLE, back.getVisibility());
        // Back on the first page finishes the activity instead.
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedFetchShowsTheErrorText() throws Exception {
        // Portal drops the connection for this URL, so the page fetch fails.
        portal.failing.add(PAGE);
        final FreeContentsActivity activity = open().get();
        // The failure arrives on another thread, so await idles the main looper until the error
        // text shows.
        await(() -> activity.findViewById(R.id.error_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.webview).getVisibility());
    }

    @Test
    public void closingBeforeThePageArrivesDoesNotCrash() throws Exception {
        // The server keeps every request waiting until answerAfter releases it.
        portal.hold();
        ActivityController<FreeContentsActivity> screen = open();
        // Waits for the one page request, destroys the screen while it is held, and then lets it
        // answer. answerAfter fails the test if the late answer throws on any thread.
        portal.answerAfter(1, () -> screen.pause().stop().destroy());
    }
}
