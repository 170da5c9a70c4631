/*
 * Fetches web pages itself with OkHttp and shows their HTML in a WebView, so every page request
 * carries date-stamped auth headers and Basic credentials. Each page goes out as a POST, and the
 * reply body is handed to the WebView with the requested URL as its base. Navigation keeps its own
 * stack of earlier URLs in urls: loadPage pushes the page being left, and backPage pops the last
 * entry and loads it, or finishes the activity when the stack is empty. Link taps, page-finished
 * and page-error events come from BaseWebViewClient through a WebListener. That listener toggles
 * the back button, the WebView and an activity-level error_text view.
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

public class GuideWebViewFragment extends BaseFragment {
    /**
     * Argument key for the first URL; onViewCreated reads it from getArguments(), so the fragment
     * must be created with an arguments bundle holding it.
     */
    public static final String URL = "url";

    private static final String HEADER_AUTH_KEY = "auth_key";
    private static final String HEADER_X_AUTH_KEY = "X-Auth_key";
    private static final String HEADER_REQUEST_DATE = "request_date";
    private static final String HEADER_X_REQUEST_DATE = "X-Request_date";

    /**
     * URLs left behind, oldest first; the last element is the one backPage reloads.
     */
    private ArrayList<String> urls;
    private WebView webView;
    private BaseWebViewClient webViewClient;
    private BaseWebViewClient.WebListener listener;

    /**
     * URL whose body was last handed to the WebView. It is null before the first response and
     * right after backPage, so that a back step does not push the page being left.
     */
    private String currentUrl;
    ImageView backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_guide_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = (ImageView) view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPage();
            }
        });

        ImageView closeButton = (ImageView) view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.no_move, R.anim.slide_out_down);
            }
        });

        urls = new ArrayList<>();
        String url = getArguments().getString(URL);
        webView = (WebView) view.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        //JSとストレージを使わせる
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when stale and goes to the network
        // only on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webViewClient = new BaseWebViewClient();
        webView.setWebViewClient(webViewClient);
        listener = new BaseWebViewClient.WebListener() {
            @Override
            public void onPageFinished() {
                // The back button is visible only while there is a URL to return to; with an empty
                // stack backPage would close the activity instead.
                if (urls != null && urls.size() > 0) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.INVISIBLE);
                }
                webView.setVisibility(View.VISIBLE);
                // error_text is looked up in the hosting activity's views, not this fragment's,
                // and may not exist there, hence the null check.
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
                loadPage(url);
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
        loadPage(url);
    }
    
    /**
     * Clearing currentUrl first stops loadPage from pushing the page being left, which would make
     * back alternate between two pages. Example: after loading A, B, then C, urls is [A, B]; back
     * loads B and leaves [A].
     */
    public void backPage() {
        if (urls != null && urls.size() > 0) {
            this.currentUrl = null;
            String lastUrl = urls.get(urls.size() - 1);
            urls.remove(urls.size() - 1);
            loadPage(lastUrl);
        } else {
            getActivity().finish();
        }
    }

    /**
     * The push happens at request time, before any response, so a request that fails still leaves
     * the previous page on the stack.
     */
    private void loadPage(final String url) {
        //最後のをアドレススタックに追加
        if (currentUrl != null) {
            urls.add(currentUrl);
        }
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        // Fourteen-digit local timestamp, year down to second. The same value fills both date
        // headers and is the input to Util.getAuthKey, so the key always matches the date sent.
        String current = sdf.format(calendar.getTime());

        OkHttpClient client = new OkHttpClient();
        // Each date and key value is sent under two header names, with and without the X- prefix.
        Request request = new Request.Builder()
                .url(url)
                .addHeader(HEADER_REQUEST_DATE, current)
                .addHeader(HEADER_X_REQUEST_DATE, current)
                .addHeader(HEADER_AUTH_KEY, Util.getAuthKey(current))
                .addHeader(HEADER_X_AUTH_KEY, Util.getAuthKey(current))
                .addHeader("Authorization", Credentials.basic("YOUR_USERNAME", "YOUR_PASSWORD"))
                .post(RequestBody.create(MediaType.parse("text/plain"), ""))
                .build();

        // enqueue runs the call off the main thread, so both callbacks pass their view work to
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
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
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls onResponse for any HTTP status, so an error status's body is
                // rendered like a normal page. string() consumes the body and can be read only
                // once.
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadData(body, "text/html; charset=utf-8", "utf-8");
                        // The requested url is the base for resolving relative links, and the
                        // previous currentUrl is passed as the history URL before currentUrl moves
                        // on to url.
                        webView.loadDataWithBaseURL(url, body, "text/html; charset=utf-8", "utf-8", currentUrl);
                        currentUrl = url;
                    }
                });
            }
        });
    }

    private void mailTo(Uri url) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, url);
        getActivity().startActivity(intent);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
     */
    private void tel(Uri url) {
        Intent intent = new Intent(Intent.ACTION_DIAL, url);
        getActivity().startActivity(intent);
    }
}
