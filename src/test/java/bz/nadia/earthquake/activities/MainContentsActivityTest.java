/*
 * Exercises the members' main screen, which holds four tab fragments switched by a bottom bar. The
 * home and feature tabs each page through web pages in a ViewPager with a slide bar, while compass
 * and notification show one web page each. A fresh activity is built before every test, and
 * helpers reach the tab fragments through the activity's fragments field. They find pager pages by
 * their FragmentPagerAdapter tags and each page's BaseWebViewClient through its WebView shadow.
 * Requests recorded by the Portal rule show which URLs were fetched, how often and with which
 * headers, and browse runs the shared link, refresh and back sequence against any tab.
 */
package bz.nadia.earthquake.activities;

import static bz.nadia.earthquake.Portal.await;
import static bz.nadia.earthquake.Portal.field;
import static bz.nadia.earthquake.Portal.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bz.nadia.earthquake.Portal;
import bz.nadia.earthquake.R;
import bz.nadia.earthquake.fragments.FeatureTabFragment;
import bz.nadia.earthquake.fragments.HomeTabFragment;
import bz.nadia.earthquake.model.SlideItemModel;
import bz.nadia.earthquake.utils.SessionManager;
import bz.nadia.earthquake.utils.Util;
import bz.nadia.earthquake.webclients.BaseWebViewClient;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainContentsActivityTest {

    /**
     * HOME_PAGES lists the home tab's pages in pager order and FEATURE_PAGES the feature tab's
     * two, so index i in either is also the pager position and slide-bar item i.
     */
    private static final String HOME = "https://app.quakeinfo.example/";
    private static final String[] HOME_PAGES = {HOME, HOME + "hitokuchi/list/",
            "https://app.quake-info.example/point/list/", "https://app.quakeweekly.example/weekly/list/",
            "https://app.quake-info.example/static/vector/", "https://app.quake-info.example/ryuki/list/"};
    private static final String[] FEATURE_PAGES = {"https://portal.example/special/list/",
            HOME + "static/inspect/"};
    /**
     * A link inside the portal, used by every browse to check in-place loading.
     */
    private static final String LINK = "http://app.quakeportal.example/article/1";

    @Rule public final Portal portal = new Portal();
    private ActivityController<MainContentsActivity> controller;
    private MainContentsActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainContentsActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void homeTabShowsItsPagesFetchedWithDatedAuthHeaders() throws Exception {
        HomeTabFragment home = (HomeTabFragment) tab(0);
        for (int i = 0; i < HOME_PAGES.length; i++) {
            awaitShown(page(home, i), HOME_PAGES[i]);
        }
        RecordedRequest request = recorded(HOME);
        Portal.assertSigned(request);
        // The auth key computed from the sent request_date must differ from the key for a fixed
        // date, which shows the header does not carry that fixed date.
        assertNotEquals(Util.getAuthKey(request.getHeader("request_date")), Util.getAuthKey("20000101000000"));
        // The first home page is fetched without an Authorization header, while the second page
        // carries Basic auth.
        assertNull(request.getHeader("Authorization"));
        assertTrue(recorded(HOME_PAGES[1]).getHeader("Authorization").startsWith("Basic "));
        browse(page(home, 0), HOME, home.getView(), true);

        // Each click on a slide-bar item must move the pager to that position and fetch its URL
        // exactly once more, measured against the count taken just before the click.
        for (int i = HOME_PAGES.length - 1; i >= 0; i--) {
            final String url = HOME_PAGES[i];
            final long loads = portal.count(url);
            home.onItemClick(i);
            assertEquals(i, pager(home).getCurrentItem());
            await(() -> portal.count(url) == loads + 1);
        }
        // Changing the page through the pager itself must also move the slide-bar selection:
        // afterwards item 4 alone is selected.
        pager(home).setCurrentItem(4, false);
        List<SlideItemModel> items = field(home, "listSlideItem");
        for (int i = 0; i < items.size(); i++) {
            assertEquals(i == 4, items.get(i).isSelected());
        }
    }

    @Test
    public void featureTabShowsItsTwoPages() throws Exception {
        tap(R.id.tab_feature);
        FeatureTabFragment feature = (FeatureTabFragment) tab(1);
        awaitShown(page(feature, 0), FEATURE_PAGES[0]);
        awaitShown(page(feature, 1), FEATURE_PAGES[1]);
        browse(page(feature, 0), FEATURE_PAGES[0], feature.getView(), true);
        feature.onItemClick(1);
        assertEquals(1, pager(feature).getCurrentItem());
        // Two fetches of the second feature page: the first when the pager created it and one more
        // from the click.
        await(() -> portal.count(FEATURE_PAGES[1]) == 2);
    }

    @Test
    public void compassTabBrowsesTheGuide() throws Exception {
        tap(R.id.tab_compass);
        browse(tab(2), "https://app.guide-host.example/static/guide/", tab(2).getView(), false);
    }

    @Test
    public void notificationTabBrowsesTheNews() throws Exception {
        tap(R.id.tab_notification);
        browse(tab(3), "https://app.example/static/news/", tab(3).getView(), false);
    }

    @Test
    public void backRefreshAndLeavingBeforeThePagesArriveDoNotCrash() throws Exception {
        HomeTabFragment home = (HomeTabFragment) tab(0);
        // Waits for the six first-page fetches before the hold, so those fetches are not among the
        // held ones.
        await(() -> portal.requests.size() == HOME_PAGES.length);
        portal.hold();
        // Clicks every home item after the hold, before switching tabs.
        for (int i = 0; i < HOME_PAGES.length; i++) {
            home.onItemClick(i);
        }
        tap(R.id.tab_feature);
        for (int i = 2; i <= 3; i++) {
            // Index 2 is compass and 3 is notification; each gets a refresh and a back tap.
            tap(i == 2 ? R.id.tab_compass : R.id.tab_notification);
            SwipeRefreshLayout swipe = tab(i).getView().findViewById(R.id.swipeContainer);
            ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
            tab(i).getView().findViewById(R.id.btn_back).performClick();
        }
        // Back on a tab that is already on its first page leaves the screen.
        assertTrue(activity.isFinishing());
        // 2 * 6 + 6 gives 18 as the count passed to answerAfter; running the destroy there must
        // raise no exception.
        portal.answerAfter(2 * HOME_PAGES.length + 6, () -> controller.pause().stop().destroy());
    }

    @Test
    public void bottomBarSwitchesTabsKeepsThemAndRemembersTheLastOne() throws Exception {
        Fragment home = tab(0);
        tap(R.id.tab_compass);
        assertTrue(home.isHidden());
        assertTrue(tab(2).isVisible());
        assertTrue(activity.findViewById(R.id.tab_compass).isSelected());
        assertFalse(activity.findViewById(R.id.tab_home).isSelected());
        // The last tab is stored as its index in text form, here "2" for compass.
        assertEquals("2", new SessionManager(activity).getSessionBottomMenuActive());

        tap(R.id.tab_home);
        // Returning to home shows the same fragment instance instead of creating a new one.
        assertSame(home, tab(0));
        assertTrue(home.isVisible());

        tap(R.id.tab_notification);
        // A new activity built after notification was chosen opens on that tab, and the home tab
        // is not created, so its slot in fragments stays null.
        activity = Robolectric.buildActivity(MainContentsActivity.class).setup().get();
        assertTrue(tab(3).isVisible());
        assertNull(tab(0));
    }

    @Test
    public void tappingTheShownTabTakesItBackToItsFirstPage() throws Exception {
        tap(R.id.tab_compass);
        Fragment compass = tab(2);
        String base = "https://app.guide-host.example/static/guide/";
        awaitShown(compass, base);
        BaseWebViewClient client = client(compass);
        client.shouldOverrideUrlLoading(webView(compass), LINK);
        awaitShown(compass, LINK);

        tap(R.id.tab_compass);
        awaitShown(compass, base);
        // Count 2 is the first load of the guide plus the reload caused by tapping its own tab
        // again.
        assertEquals(2, portal.count(base));
    }

    @Test
    public void linksOpenMailDialerOrOutsideAppAndFailedLoadsShowTheErrorText() throws Exception {
        tap(R.id.tab_compass);
        Fragment compass = tab(2);
        WebView web = webView(compass);
        BaseWebViewClient client = client(compass);
        // Each row pairs a URL with the intent action it must start, or null when the URL belongs
        // to the portal and loads in the web view instead.
        String[][] links = {{"mailto:info@quakeportal.example", Intent.ACTION_SENDTO},
                {"tel:0312345678", Intent.ACTION_DIAL}, {"https://news.example/quake", Intent.ACTION_VIEW},
                {"https://www.quakeportal.example/map", null}};
        for (String[] link : links) {
            // Both shouldOverrideUrlLoading overloads are called, so a handled link starts two
            // intents and the inner loop takes both; for a portal link both reads return null.
            assertEquals(link[1] != null, client.shouldOverrideUrlLoading(web, link[0]));
            assertEquals(link[1] != null, client.shouldOverrideUrlLoading(web, request(link[0], true)));
            for (int i = 0; i < 2; i++) {
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(link[1], started == null ? null : started.getAction());
                assertEquals(link[1] == null ? null : link[0], started == null ? null : started.getDataString());
            }
        }

        View error = activity.findViewById(R.id.error_text);
        // A failed main-frame load replaces the web view with the error text.
        client.onReceivedError(web, request(LINK, true), null);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());
        // A later page start in which only a stylesheet fails, followed by a finished page, must
        // bring the web view back and hide the error text.
        client.onPageStarted(web, LINK, null);
        client.onReceivedError(web, request(LINK + "/style.css", false), null);
        client.onPageFinished(web, LINK);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, error.getVisibility());

        final List<String> answers = new ArrayList<>();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // Only the portal's own host gets the credentials. A host that merely begins with the
        // portal domain, or ends with its name without a dot before it, is cancelled, giving
        // proceed, cancel, cancel.
        client.onReceivedHttpAuthRequest(web, handler, "app.quakeportal.example", "members");
        client.onReceivedHttpAuthRequest(web, handler, "quakeportal.example.attacker.example", "members");
        client.onReceivedHttpAuthRequest(web, handler, "notquakeportal.example", "members");
        assertEquals(Arrays.asList("proceed", "cancel", "cancel"), answers);
    }

    /**
     * A link into the portal loads in place and shows the back arrow (for a tab with a slide bar,
     * hides the bar and stops swiping); refresh reloads it without adding to the history; back
     * returns to the first page.
     */
    private void browse(Fragment page, String base, View tabView, boolean slideBar) throws Exception {
        WebView web = webView(page);
        BaseWebViewClient client = client(page);
        View back = tabView.findViewById(R.id.btn_back);
        awaitShown(page, base);
        // Robolectric's WebView shadow does not fire the client's page callbacks itself, so
        // onPageFinished is called by hand to let the client set the back arrow.
        client.onPageFinished(web, base);
        assertEquals(View.GONE, back.getVisibility());

        // true means the client handles the link itself instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(web, LINK));
        awaitShown(page, LINK);
        client.onPageFinished(web, LINK);
        assertEquals(View.VISIBLE, back.getVisibility());
        if (slideBar) {
            assertEquals(View.GONE, tabView.findViewById(R.id.horizontal_slide).getVisibility());
            assertFalse(swipes(tabView));
        }

        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, as a swipe gesture would.
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipeContainer);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
        // The reload must go through loadDataWithBaseURL with LINK as its history URL.
        await(() -> LINK.equals(shadowOf(web).getLastLoadDataWithBaseURL().historyUrl));

        back.performClick();
        awaitShown(page, base);
        client.onPageFinished(web, base);
        assertEquals(View.GONE, back.getVisibility());
        if (slideBar) {
            assertEquals(View.VISIBLE, tabView.findViewById(R.id.horizontal_slide).getVisibility());
            assertTrue(swipes(tabView));
        }
    }

    private void tap(int tabId) {
        activity.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment tab(int index) throws Exception {
        // The fragments array is indexed home 0, feature 1, compass 2, notification 3; the slot of
        // a tab not yet shown can be null.
        return ((Fragment[]) field(activity, "fragments"))[index];
    }

    private static Fragment page(Fragment tab, int position) {
        // FragmentPagerAdapter tags each page it adds as android:switcher:<pager id>:<position>,
        // which finds a page fragment without touching the adapter.
        return tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + position);
    }

    private static androidx.viewpager.widget.ViewPager pager(Fragment tab) {
        return tab.getView().findViewById(R.id.vpPager);
    }

    private static boolean swipes(View tabView) {
        // The pager's answer to a down event tells whether swiping between pages is possible:
        // browse expects false on an inner page and true back on the first page.
        return tabView.findViewById(R.id.vpPager).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    private static WebView webView(Fragment page) {
        return page.getView().findViewById(R.id.webview);
    }

    private static BaseWebViewClient client(Fragment page) {
        return (BaseWebViewClient) shadowOf(webView(page)).getWebViewClient();
    }

    private static void awaitShown(Fragment page, String url) throws Exception {
        Portal.awaitShown(webView(page), url);
    }

    /**
     * Returns the first recorded request for the URL and fails the test if none was made.
     */
    private RecordedRequest recorded(String url) {
        for (RecordedRequest request : portal.requests) {
            if (Portal.url(request).equals(url)) {
                return request;
            }
        }
        throw new AssertionError("no request for " + url);
    }
}
