/*
 * Shows a set of HTML pages in a WebView, but fetches each page itself with OkHttp as a POST that
 * carries date-stamped auth headers, then hands the returned HTML to the WebView with the fetched
 * URL as base. URLs the web client reports through onOverrideUrl go back through loadPage, so
 * navigation stays under this fragment's control. The urls list acts as a history stack: loadPage
 * pushes a URL only after its response is shown and only when asked to, and doGoBack pops it.
 * currentUrl, written only on the main thread, drives back-button visibility and pull-to-refresh.
 */
package bz.nadia.earthquake.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bz.nadia.earthquake.R;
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

/**
 * Fragment class for each nav tab
 */
public class CompassTabFragment extends BaseFragment {
    private static final String BASE_URL = "https://app.guide-host.example/static/guide/";
    private static final String HEADER_REQUEST_DATE = "request_date";
    private static final String HEADER_X_REQUEST_DATE =  "X-Request_date";
    private static final String HEADER_AUTH_KEY = "auth_key";
    private static final String HEADER_X_AUTH_KEY = "X-Auth_key";

    private static CompassTabFragment instance = null;

    private ImageView btnBack;

    private BaseWebViewClient webViewClient;
    private BaseWebViewClient.WebListener listener;

    private WebView webView;

    /**
     * URL of the page last shown. It stays null until the first response arrives, and onRefresh
     * tests for that null to fall back to the base page.
     */
    private String currentUrl;

    /**
     * Shown pages, oldest first. A URL is added only when loadPage was called with shouldSaveUrl
     * true.
     */
    private ArrayList<String> urls;
    // Creates a new fragment and remembers it as the current instance
    public static CompassTabFragment newInstance() {
        instance = new CompassTabFragment();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps this instance, together with urls and currentUrl, when the activity is re-created,
        // for example on rotation.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }


    @SuppressWarnings("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.layout_fragment_tab_wo_slidebar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        urls =  new ArrayList<>();
        btnBack = (ImageView)view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGoBack();
            }
        });
        // Initialize the web view
        webView = (WebView) view.findViewById(R.id.webview);

        WebSettings wSet = webView.getSettings();
        wSet.setBuiltInZoomControls(true);
        wSet.setSupportZoom(true);
        wSet.setDisplayZoomControls(false);
        wSet.setJavaScriptEnabled(true);
        // Resources referenced by the loaded HTML come from the cache whenever a cached copy
        // exists, even an expired one.
        wSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        wSet.setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //set webview clients
        webViewClient = new BaseWebViewClient();
        webView.setWebViewClient(webViewClient);

        listener = new BaseWebViewClient.WebListener() {
            @Override
            public void onPageFinished() {
                // The back button is hidden on the start page because going back from there closes
                // the activity.
                if (BASE_URL.equals(currentUrl)) {
                    btnBack.setVisibility(View.GONE);
                } else {
                    btnBack.setVisibility(View.VISIBLE);
                }
                webView.setVisibility(View.VISIBLE);
                // The error text is looked up in the whole activity layout, not in this fragment's
                // view, and is skipped if that layout has none.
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
                // A link target is fetched again through loadPage and saved to the history like
                // any forward step.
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

        // The start page is saved as the first history entry.
        loadPage(BASE_URL, true);
        final SwipeRefreshLayout mySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        mySwipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reloads the shown page without saving it a second time. Before any page has
                    // arrived, currentUrl is null, so the base page is loaded and saved instead.
                    loadPage(currentUrl == null ? BASE_URL : currentUrl, currentUrl == null);
                    // The spinner stops at once, without waiting for the response.
                    if (mySwipeRefreshLayout.isRefreshing()) {
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        );
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Clears the history and starts over from the base page.
     */
    public void reInintView() {
        urls =  new ArrayList<>();
        loadPage(BASE_URL, true);
    }
    public void doGoBack() {
        // With urls [base, A, B], A is fetched without saving and B is removed at once, leaving
        // [base, A]; currentUrl changes only when A's response arrives. At the base URL, or with
        // one entry or fewer, the activity finishes instead.
        if (BASE_URL.equals(currentUrl) || urls.size() <= 1) {
            getActivity().finish();
        } else {
            loadPage(urls.get(urls.size() - 2), false);
            urls.remove(urls.size() - 1);
        }
    }

    private void loadPage(final String url, final boolean shouldSaveUrl) {
        OkHttpClient client;

        Calendar cal = Calendar.getInstance();
        // Fourteen digits, year first down to seconds, in the device's default time zone;
        // Locale.ENGLISH keeps the digits ASCII.
        SimpleDateFormat date_format_megajishin = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        final String currentDateandTime = date_format_megajishin.format(cal.getTime());

        // Both date headers carry the same timestamp, and both auth keys are derived from it by
        // Util.getAuthKey, so a single value must feed all four. The body is an empty text/plain
        // POST.
        Request.Builder reqBuilder = new Request.Builder()
                .url(url)
                .addHeader(HEADER_REQUEST_DATE, currentDateandTime)
                .addHeader( HEADER_X_REQUEST_DATE, currentDateandTime)
                .addHeader(HEADER_AUTH_KEY, Util.getAuthKey(currentDateandTime))
                .addHeader(HEADER_X_AUTH_KEY, Util.getAuthKey(currentDateandTime))
                .addHeader("Authorization", Credentials.basic("YOUR_BASIC_AUTH_USER", "YOUR_BASIC_AUTH_PASSWORD"))
                .post(RequestBody.create(MediaType.parse("text/plain"), ""));

        Request request = reqBuilder.build();
        client = new OkHttpClient();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This callback runs on an OkHttp worker thread, so view changes hop to the main
                // thread. On failure neither urls nor currentUrl changes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.GONE);
                        if (getActivity().findViewById(R.id.error_text) != null) {
                            getActivity().findViewById(R.id.error_text).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException{
                // The whole body is read here on the worker thread because string() blocks.
                // Whatever the status code, the body is shown as HTML.
                final String responseStr = response.body().string();

                // Run view-related code back on the main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The fetched URL is the base, so relative links and resources resolve
                        // against it. The old currentUrl is passed as the history URL, which is
                        // why this call comes before the assignment below.
                        webView.loadDataWithBaseURL(url, responseStr, "text/html; charset=utf-8", "utf-8", currentUrl);

                        currentUrl = url;
                        if (shouldSaveUrl) {
                            urls.add(currentUrl);
                        }
                    }
                });
            }
        });
    }

    /**
     * ACTION_SENDTO lets an email app handle the tapped address. ACTION_DIAL, below, opens the
     * dialer with the number filled in but does not place the call.
     */
    private void mailTo(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        getActivity().startActivity(intent);
    }

    private void tel(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        getActivity().startActivity(intent);
    }
}
