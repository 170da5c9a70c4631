/*
 * Shows a web page, named by the url argument, in a WebView with zoom, JavaScript and DOM storage
 * turned on, plus a close button that finishes the host activity with a slide-down animation. With
 * the need_menu argument set, pages are fetched by an OkHttp POST carrying a time-stamp and an
 * auth key derived from it, and the returned HTML is put into the WebView. Otherwise the WebView
 * loads the URL itself. BaseWebViewClient reports page events to the listener built here, which
 * switches between the WebView and an error text and hands mail, phone and outside links to other
 * apps.
 */
package bz.nadia.earthquake.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.Nullable;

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
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WebViewFragment extends BaseFragment{

    /**
     * Each header name is sent in two spellings, plain and with an X- prefix, and both carry the
     * same value.
     */
    private static final String HEADER_REQUEST_DATE = "request_date";
    private static final String HEADER_X_REQUEST_DATE = "X-Request_date";
    private static final String HEADER_AUTH_KEY = "auth_key";
    private static final String HEADER_X_AUTH_KEY = "X-Auth_key";


    public static final String URL = "url";
    public static final String NEED_CLOSE_BUTTON = "need_close_button";
    public static final String NEED_MENU = "need_menu";

    private WebView webView;
    private BaseWebViewClient webViewClient;
    private BaseWebViewClient.WebListener listener;
    /**
     * URL of the last page whose HTML arrived; it is set only on the UI thread after a successful
     * response.
     */
    private String currentUrl;
    /**
     * History of earlier pages. It is created only in menu mode, so in the other mode loadPage
     * records nothing.
     */
    private ArrayList<String> urls;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final boolean needMenu = getArguments().getBoolean(NEED_MENU, false);

        ImageView closeButton = (ImageView) view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.no_move, R.anim.slide_out_down);
            }
        });

        // web view 설정
        final String url;
        url = getArguments().getString(URL);

        webView = (WebView) view.findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();

        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        // Uses a cached copy whenever one exists, even if expired, and goes to the network only
        // otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webViewClient = new BaseWebViewClient();
        webView.setWebViewClient(webViewClient);
        listener = new BaseWebViewClient.WebListener() {
            @Override
            public void onPageFinished() {
                // Runs after every finished load, so a page that succeeds after an earlier error
                // hides the error text again.
                webView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.error_text).setVisibility(View.GONE);

                // 페이지 타이틀 보이지 않도록 설정
                webView.loadUrl("javascript:(function() { " +
                        "var wraph1 = document.getElementsByTagName('h1'); " +
                        "if (wraph1 && wraph1.length > 0){wraph1[0].style.display = 'none'};})()");
            }

            @Override
            public void onPageError() {
                webView.setVisibility(View.GONE);
                view.findViewById(R.id.error_text).setVisibility(View.VISIBLE);
            }

            @Override
            public void onOverrideUrl(String url) {
                // Links are fetched again through loadPage so that each request carries the
                // time-stamp and auth headers; this happens in both modes.
                loadPage(url);
            }

            @Override
            public void onTapMail(Uri mail) {
                mailTo(mail);
            }

            @Override
            public void onTapTel(Uri tel) {
                tel(tel);
            }

            @Override
            public void onTapOutsideLink(Uri uri) {
                Util.onTapOutsideLink(getActivity(), uri);
            }
        };
        webViewClient.setListener(listener);

        if (needMenu) {
            urls = new ArrayList<>();
            loadPage(url);
        } else
            webView.loadUrl(url);


    }

    /**
     * The URL shown until now is pushed onto the history before the new request, but only when a
     * page was shown and the history exists, so the first call adds nothing.
     */
    private void loadPage(final String url) {
        // for menu
        if (currentUrl != null && urls != null)
            urls.add(currentUrl);


        // gen time-stamp
        Calendar now = Calendar.getInstance();
        // Produces fourteen digits: four for the year, then two each for month, day, 24-hour hour,
        // minute and second. Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        final String time = simpleDateFormat.format(now.getTime());

        // 요청 설정
        Request request = new Request.Builder()
                .url(url)
                .addHeader(HEADER_REQUEST_DATE, time)
                .addHeader(HEADER_X_REQUEST_DATE, time)
                .addHeader(HEADER_AUTH_KEY, Util.getAuthKey(time))
                .addHeader(HEADER_X_AUTH_KEY, Util.getAuthKey(time))
                .post(RequestBody.create(MediaType.parse("text/plain"), ""))
                .build();

        // 요청 송신
        OkHttpClient client = new OkHttpClient();
        // enqueue returns at once and calls back on an OkHttp worker thread, so every view change
        // is passed to runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.GONE);
                        getActivity().findViewById(R.id.error_text).setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls onResponse for any HTTP status, so an error page's body is shown
                // like a normal page. The body is read in full before switching threads.
                final String data = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentUrl = url;
                        webView.loadData(data, "text/html; charset=utf-8", "utf-8");
                        // Giving a base URL lets relative links and resources in the fetched HTML
                        // resolve against that fixed host instead of the request URL.
                        webView.loadDataWithBaseURL("http://portal.example/", data, "text/html; charset=utf-8", "utf-8", "");
                    }
                });
            }
        });
    }

    private void mailTo(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        getActivity().startActivity(intent);
    }

    private void tel(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        getActivity().startActivity(intent);
    }
}
