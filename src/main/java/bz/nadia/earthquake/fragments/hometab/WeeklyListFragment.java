/*
 * Shows a weekly list in a WebView whose HTML is fetched with OkHttp and handed to the WebView, so
 * each request carries timestamped auth headers and basic credentials. loadPage posts the request,
 * then on the UI thread loads the body and records the URL. Link taps reported by
 * BaseWebViewClient come back through loadPage as well. A list of visited URLs backs doGoBack, and
 * the static currentUrl decides whether the host's slide bar is shown. Load failures and page
 * errors swap the WebView for the activity's error_text view.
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

public class WeeklyListFragment extends BaseFragment {
    private static final String BASE_URL = "https://app.quakeweekly.example/weekly/list/";
    private static final String HEADER_REQUEST_DATE = "request_date";
    private static final String HEADER_X_REQUEST_DATE = "X-Request_date";
    private static final String HEADER_AUTH_KEY = "auth_key";
    private static final String HEADER_X_AUTH_KEY = "X-Auth_key";

    private static WeeklyListFragment instance;
    /**
     * Static, so it is shared by all instances: the URL of the last page that loaded, null until
     * the first response arrives.
     */
    private static String currentUrl;
    public static FragmentInterface mListener;
    private BaseWebViewClient.WebListener listener;
    /**
     * Visited URLs in order, oldest first; an entry is added only after its page has loaded and
     * only when the load asked to save it.
     */
    private ArrayList<String> urls;
    private BaseWebViewClient webViewClient;
    private WebView webView;

    /**
     * Create a new instance of this fragment
     */
    public static WeeklyListFragment newInstance(FragmentInterface listener) {
        WeeklyListFragment fragment = new WeeklyListFragment();
        // The listener goes into a static field, so a later call replaces it for every instance.
        mListener = listener;
        instance = fragment;
        return fragment;
    }

    /**
     * Default constructor
     */
    public WeeklyListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.layout_fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        urls = new ArrayList<>();
        //webview
        webView = view.findViewById(R.id.webview);
        final WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        // Resources the page requests itself are taken from the cache when a copy exists, before
        // trying the network.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webViewClient = new BaseWebViewClient();
        webView.setWebViewClient(webViewClient);
        listener = new BaseWebViewClient.WebListener() {
            @Override
            public void onPageFinished() {
                // The slide bar stays visible only on the first page; any other page hides it.
                if(BASE_URL.equals(currentUrl)){
                    mListener.shouldHideSlidebar(false);
                }else{
                    mListener.shouldHideSlidebar(true);
                }
                webView.setVisibility(View.VISIBLE);
                // error_text lives in the host activity's layout, so it is looked up there and may
                // be absent.
                if(getActivity().findViewById(R.id.error_text) !=null){
                    getActivity().findViewById(R.id.error_text).setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageError() {
                webView.setVisibility(View.GONE);
                if(getActivity().findViewById(R.id.error_text) !=null){
                    getActivity().findViewById(R.id.error_text).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onOverrideUrl(String url) {
                // Navigation is routed back through loadPage so the new page gets the same headers
                // and is added to the history.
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

        // The first page is saved as the first history entry.
        loadPage(BASE_URL, true);

        final SwipeRefreshLayout mySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh reloads the current page without saving it again, so the
                        // history does not grow; before any page has arrived it loads and saves
                        // the first page. The spinner is cleared at once, before the request
                        // completes.
                        loadPage(currentUrl == null ? BASE_URL : currentUrl, currentUrl == null);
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

    public void reInintView(){
        urls = new ArrayList<>();
        loadPage(BASE_URL, true);
    }
    public void doGoBack() {
        // Example: with urls [BASE, A, B] and B on screen, A is reloaded without saving and B is
        // dropped, leaving [BASE, A].
        if(!BASE_URL.equals(currentUrl) && urls.size()>1) {
            loadPage(urls.get(urls.size() - 2), false);
            // The entry is removed at once, while the previous page is still loading.
            urls.remove((urls.size() - 1));
        }else{
            // On the first page, or with one entry or none, back closes the whole activity.
            getActivity().finish();
        }
    }
    private void loadPage(String url, boolean shouldSaveUrl){
        // One timestamp (14 digits, year to second) feeds both date headers and both auth keys, so
        // all four values refer to the same instant.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        String date = sdf.format(calendar.getTime());
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .addHeader(HEADER_REQUEST_DATE, date)
                .addHeader(HEADER_X_REQUEST_DATE, date)
                .addHeader(HEADER_AUTH_KEY, Util.getAuthKey(date))
                .addHeader(HEADER_X_AUTH_KEY, Util.getAuthKey(date))
                .addHeader("Authorization", Credentials.basic("YOUR_BASIC_AUTH_USER", "YOUR_BASIC_AUTH_PASSWORD"))
                .post(RequestBody.create(MediaType.parse("text/plain"), ""))
                .build();
        // enqueue runs the call off the main thread, and both callbacks post to the UI thread
        // before touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Handle error
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.GONE);
                        if(getActivity().findViewById(R.id.error_text) !=null){
                            getActivity().findViewById(R.id.error_text).setVisibility(View.VISIBLE);
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Handle success
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // url becomes the base for relative links, and the previous currentUrl is
                        // passed as the history URL, so currentUrl must be updated only after this
                        // call.
                        webView.loadDataWithBaseURL(url, body, "text/html; charset=utf-8", "utf-8", currentUrl);
                        currentUrl = url;
                        // Back navigation passes false, so returning to a page does not add it to
                        // the history again.
                        if (shouldSaveUrl)
                            urls.add(currentUrl);
                    }
                });
            }
        });
    }
    private void mailTo(Uri uri) {
        // ACTION_SENDTO with the mailto URI opens a mail app addressed from it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        getActivity().startActivity(intent);
    }

    private void tel(Uri uri) {
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        getActivity().startActivity(intent);
    }
}
