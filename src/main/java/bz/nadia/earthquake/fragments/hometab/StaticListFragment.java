/*
 * Presents a server-rendered page in a WebView, fetching the HTML itself through OkHttp and
 * handing it to the WebView as data. loadPage sends an authenticated POST; when the response
 * arrives it loads the HTML on the UI thread, updates currentUrl and, when asked, pushes the URL
 * onto urls. The listener set on BaseWebViewClient sends in-page links back through loadPage and
 * mail, phone and outside links out to other apps, while doGoBack steps back through urls until
 * the activity closes. Whether the slide bar shows depends on whether currentUrl is the start
 * page.
 */
package bz.nadia.earthquake.fragments.hometab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bz.nadia.earthquake.R;
import bz.nadia.earthquake.fragments.BaseFragment;
import bz.nadia.earthquake.fragments.innerinterface.FragmentInterface;
import bz.nadia.earthquake.utils.Util;
import bz.nadia.earthquake.webclients.BaseWebViewClient;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StaticListFragment extends BaseFragment {

    /**
     * Static, so every instance of this class shares it, and it persists when newInstance replaces
     * the fragment; null until a response arrives.
     */
    private static String currentUrl;
    private static final String BASE_URL = "https://app.quake-info.example/static/vector/";
    private static final String HEADER_AUTH_KEY = "auth_key";
    private static final String HEADER_X_AUTH_KEY = "X-Auth_key";
    private static final String HEADER_REQUEST_DATE = "request_date";
    private static final String HEADER_X_REQUEST_DATE = "X-Request_date";

    private static StaticListFragment instance;
    /**
     * Static and reassigned on each newInstance call, so all instances use the listener passed
     * most recently.
     */
    public static FragmentInterface mListener;
    private WebView webView;
    /**
     * URLs loaded so far, oldest first; loadPage adds, doGoBack removes, and onViewCreated and
     * reInintView start it over.
     */
    private ArrayList<String> urls;
    private BaseWebViewClient webViewClient;
    private BaseWebViewClient.WebListener listener;

    public static StaticListFragment newInstance(FragmentInterface fgInterface) {
        mListener = fgInterface;
        instance = new StaticListFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.layout_fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each new view starts with no history; the first entry comes from the start-page load
        // below when its response arrives.
        urls = new ArrayList<>();
        webView = (WebView) view.findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        // Because the HTML comes from OkHttp, this cache mode only applies to what the WebView
        // requests itself, such as resources the page refers to.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webViewClient = new BaseWebViewClient();
        webView.setWebViewClient(webViewClient);

        listener = new BaseWebViewClient.WebListener() {
            @Override
            public void onPageFinished() {
                // The slide bar shows only for the start page; other pages, and a null currentUrl
                // before the first load, hide it.
                if (BASE_URL.equals(currentUrl)) {
                    mListener.shouldHideSlidebar(false);
                } else {
                    mListener.shouldHideSlidebar(true);
                }
                webView.setVisibility(View.VISIBLE);
                // The error text is part of the activity's layout, not this fragment's, so it is
                // searched there and may be null.
                if (getActivity().findViewById(R.id.error_text) != null) {
                    getActivity().findViewById(R.id.error_text).setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageError() {
                webView.setVisibility(View.GONE);
                if (getActivity().findViewById(R.id.error_text) != null) {
                    getActivity().findViewById(R.id.error_text).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onOverrideUrl(String url) {
                // In-page navigation goes through loadPage as well, so it carries the auth headers
                // and is pushed onto urls.
                loadPage(url, true);
            }

            @Override
            public void onTapMail(Uri uri) {
                mailTo(uri);
            }

            @Override
            public void onTapTel(Uri uri) {
               tel(uri);
            }

            @Override
            public void onTapOutsideLink(Uri uri) {
                Util.onTapOutsideLink(getActivity(), uri);
            }
        };

        webViewClient.setListener(listener);
        loadPage(BASE_URL, true);
        final SwipeRefreshLayout mySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Before any page has loaded, the start page is fetched and pushed;
                        // afterwards the current page is fetched again without a push, so refresh
                        // never lengthens the history.
                        loadPage(currentUrl == null ? BASE_URL : currentUrl, currentUrl == null);
                        // The indicator is cleared immediately, not on completion, because
                        // loadPage returns before its response.
                        if (mySwipeRefreshLayout.isRefreshing()) {
                            mySwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
        );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Throws away the history and reloads the start page, leaving it as the only entry once it
     * arrives.
     */
    public void reInintView(){
        urls = new ArrayList<>();
        loadPage(BASE_URL, true);
    }

    public void doGoBack(){
        // Finishes the activity on the start page or when at most one entry is left, since there
        // is no earlier page in this view.
        if (BASE_URL.equals(currentUrl) || urls.size() <= 1) {
            getActivity().finish();
        } else {
            // Example: urls [A, B, C] loads B without pushing and drops C, leaving [A, B]; the
            // drop is immediate, while currentUrl turns to B only once B's response comes in.
            loadPage(urls.get(urls.size() - 2), false);
            urls.remove(urls.size() - 1);
        }
    }

    private void loadPage(final String url, final boolean shouldSaveUrl){
        // A single timestamp, fourteen digits from year down to second in the default time zone,
        // is shared by both date headers and both auth keys.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        final String requestTime = df.format(c.getTime());

        OkHttpClient client = new OkHttpClient();
        // The POST body is empty text/plain; all request data is in the URL and headers.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), "");

        // Each value is sent under two names, plain and with an X- prefix, and both auth keys come
        // from the same request time.
        Request request = new Request.Builder().url(url)
                .addHeader(HEADER_REQUEST_DATE, requestTime)
                .addHeader(HEADER_X_REQUEST_DATE, requestTime)
                .addHeader(HEADER_AUTH_KEY, Util.getAuthKey(requestTime))
                .addHeader(HEADER_X_AUTH_KEY, Util.getAuthKey(requestTime))
                .addHeader("Authorization", Credentials.basic("BASIC_AUTH_USER", "BASIC_AUTH_PASSWORD"))
                .post(body)
                .build();

        // enqueue returns immediately and the callbacks run on an OkHttp background thread, so
        // view updates are posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a failure currentUrl and urls are untouched, so a swipe refresh
                        // tries the same page again.
                        webView.setVisibility(View.GONE);
                        if (getActivity().findViewById(R.id.error_text) != null) {
                            getActivity().findViewById(R.id.error_text).setVisibility(View.VISIBLE);
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread before posting; any HTTP status lands
                // here, so whatever body returns is shown as a page.
                final String respone = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passing the URL as base lets relative links resolve; the previous
                        // currentUrl is the history URL, so it is read here before the next line
                        // overwrites it.
                        webView.loadDataWithBaseURL(url, respone, "text/html; charset=utf-8", "utf-8", currentUrl);
                        currentUrl = url;
                        // Back and refresh loads pass false to avoid pushing a URL twice.
                        if (shouldSaveUrl) {
                            urls.add(currentUrl);
                        }
                    }
                });
            }
        });
    }

    private void mailTo(Uri uri) {
        // ACTION_SENDTO gives the tapped URI to an app that can send a message to it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        getActivity().startActivity(intent);
    }

    private void tel(Uri uri) {
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        getActivity().startActivity(intent);
    }
}
