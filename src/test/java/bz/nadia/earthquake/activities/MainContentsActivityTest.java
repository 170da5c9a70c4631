package bz.nadia.earthquake.activities;

import static bz.nadia.earthquake.Portal.await;
import static bz.nadia.earthquake.Portal.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainContentsActivityTest {

    private static final String HOME = "http://app.quakeinfo.example/";
    private static final String[] HOME_PAGES = {HOME, HOME + "hitokuchi/list/",
            "http://app.quake-info.example/point/list/", "https://app.quakeweekly.example/weekly/list/",
            "http://app.quake-info.example/static/vector/", "http://app.quake-info.example/ryuki/list/"};
    private static final String[] FEATURE_PAGES = {"http://portal.example/special/list/",
            HOME + "static/inspect/"};
    private static final String LINK = "http://app.quakeportal.example/article/1";

    @Rule public final Portal portal = new Portal();
    private MainContentsActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainContentsActivity.class).setup().get();
    }

    @Test
    public void homeTabShowsItsPagesFetchedWithDatedAuthHeaders() throws Exception {
        HomeTabFragment home = (HomeTabFragment) tab(0);
        for (int i = 0; i < HOME_PAGES.length; i++) {
            awaitShown(page(home, i), HOME_PAGES[i]);
        }
        RecordedRequest request = request(HOME);
        assertEquals("POST", request.getMethod());
        String date = request.getHeader("request_date");
        assertTrue(date.matches("\\d{14}"));
        assertEquals(date, request.getHeader("X-Request_date"));
        assertEquals(Util.getAuthKey(date), request.getHeader("auth_key"));
        assertEquals(Util.getAuthKey(date), request.getHeader("X-Auth_key"));
        assertNull(request.getHeader("Authorization"));
        assertTrue(request(HOME_PAGES[1]).getHeader("Authorization").startsWith("Basic "));

        for (int i = HOME_PAGES.length - 1; i >= 0; i--) {
            home.onItemClick(i);
            assertEquals(i, ((View) home.getView().findViewById(R.id.vpPager)).getId() == R.id.vpPager
                    ? pager(home).getCurrentItem() : -1);
            final int page = i;
            await(() -> portal.count(HOME_PAGES[page]) == 2);
        }
        pager(home).setCurrentItem(4, false);
        List<SlideItemModel> items = field(home, "listSlideItem");
        for (int i = 0; i < items.size(); i++) {
            assertEquals(i == 4, items.get(i).isSelected());
        }
        browse(page(home, 4), HOME_PAGES[4], home.getView(), true);
    }

    @Test
    public void featureTabShowsItsTwoPages() throws Exception {
        tap(R.id.tab_feature);
        FeatureTabFragment feature = (FeatureTabFragment) tab(1);
        awaitShown(page(feature, 0), FEATURE_PAGES[0]);
        awaitShown(page(feature, 1), FEATURE_PAGES[1]);
        feature.onItemClick(1);
        assertEquals(1, pager(feature).getCurrentItem());
        browse(page(feature, 1), FEATURE_PAGES[1], feature.getView(), true);
    }

    @Test
    public void compassTabBrowsesTheGuide() throws Exception {
        tap(R.id.tab_compass);
        browse(tab(2), "http://app.guide-host.example/static/guide/", tab(2).getView(), false);
    }

    @Test
    public void notificationTabBrowsesTheNews() throws Exception {
        tap(R.id.tab_notification);
        browse(tab(3), "http://app.example/static/news/", tab(3).getView(), false);
    }

    @Test
    public void bottomBarSwitchesTabsKeepsThemAndRemembersTheLastOne() throws Exception {
        Fragment home = tab(0);
        tap(R.id.tab_compass);
        assertTrue(home.isHidden());
        assertTrue(tab(2).isVisible());
        assertTrue(activity.findViewById(R.id.tab_compass).isSelected());
        assertFalse(activity.findViewById(R.id.tab_home).isSelected());
        assertEquals("2", new SessionManager(activity).getSessionBottomMenuActive());

        tap(R.id.tab_home);
        assertSame(home, tab(0));
        assertTrue(home.isVisible());

        tap(R.id.tab_notification);
        activity = Robolectric.buildActivity(MainContentsActivity.class).setup().get();
        assertTrue(tab(3).isVisible());
        assertNull(tab(0));
    }

    @Test
    public void tappingTheShownTabTakesItBackToItsFirstPage() throws Exception {
        tap(R.id.tab_compass);
        Fragment compass = tab(2);
        String base = "http://app.guide-host.example/static/guide/";
        awaitShown(compass, base);
        BaseWebViewClient client = client(compass);
        client.shouldOverrideUrlLoading(webView(compass), LINK);
        awaitShown(compass, LINK);

        tap(R.id.tab_compass);
        awaitShown(compass, base);
        assertEquals(2, portal.count(base));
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
        client.onPageFinished(web, base);
        assertEquals(View.GONE, back.getVisibility());

        assertTrue(client.shouldOverrideUrlLoading(web, LINK));
        awaitShown(page, LINK);
        client.onPageFinished(web, LINK);
        assertEquals(View.VISIBLE, back.getVisibility());
        if (slideBar) {
            assertEquals(View.GONE, tabView.findViewById(R.id.horizontal_slide).getVisibility());
            assertFalse(swipes(tabView));
        }

        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipeContainer);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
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
        return ((Fragment[]) field(activity, "fragments"))[index];
    }

    private static Fragment page(Fragment tab, int position) {
        return tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + position);
    }

    private static androidx.viewpager.widget.ViewPager pager(Fragment tab) {
        return tab.getView().findViewById(R.id.vpPager);
    }

    private static boolean swipes(View tabView) {
        return tabView.findViewById(R.id.vpPager).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    private static WebView webView(Fragment page) {
        return page.getView().findViewById(R.id.webview);
    }

    private static BaseWebViewClient client(Fragment page) {
        return (BaseWebViewClient) shadowOf(webView(page)).getWebViewClient();
    }

    private static void awaitShown(final Fragment page, final String url) throws Exception {
        await(() -> {
            ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView(page)).getLastLoadDataWithBaseURL();
            return loaded != null && Portal.page(url).equals(loaded.data);
        });
    }

    private RecordedRequest request(String url) {
        for (RecordedRequest request : portal.requests) {
            if (Portal.url(request).equals(url)) {
                return request;
            }
        }
        throw new AssertionError("no request for " + url);
    }
}
