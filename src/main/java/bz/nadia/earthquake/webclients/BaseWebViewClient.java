/*
 * Routes link taps from a WebView and tracks whether each page load succeeded. URLs under the
 * app's fixed page prefix, mailto:, tel: and links off the portal domain are handed to a
 * WebListener and kept out of the WebView, while other portal-domain links load in place. Each
 * page start writes a version cookie through JavaScript and clears a failure flag. Error callbacks
 * set that flag, and onPageFinished reports success only when it is still clear, then hides header
 * and footer elements. Every listener call is skipped while no listener is set.
 */
package bz.nadia.earthquake.webclients;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BaseWebViewClient extends WebViewClient {

    //電話　リンク対応
    private static final String URL_KEY_TEL = "tel:";

    //email リンク対応
    private static final String URL_KEY_MAIL = "mailto:";

    private BaseWebViewClient.WebListener listener;
    /**
     * Cleared in onPageStarted and set only by error callbacks, so it reflects the current load
     * alone.
     */
    private boolean isFailure;

    public interface WebListener {
        /**
         * オーバライドできるURLに入ったとき呼び出される
         */
        void onOverrideUrl(String url);
        void onPageFinished();
        void onPageError();
        void onTapTel(Uri uri);
        void onTapMail(Uri uri);
        void onTapOutsideLink(Uri uri);
    }

    /**
     * May be null or replaced at any time, since every notification checks the field first.
     */
    public void setListener(BaseWebViewClient.WebListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The prefix test must come before isPortalHost: that prefix's host also ends with the
        // portal domain, so a later test would let those pages load in place instead of reaching
        // onOverrideUrl.
        if(url.startsWith("http://app.quakeportal.example/")){
            loadNewPage(view, url);
            return  true;
        }else if (url.startsWith(URL_KEY_MAIL)) {
            mailTo(Uri.parse(url));
            return true;
        }else if (url.startsWith(URL_KEY_TEL)) {
            tel(Uri.parse(url));
            return true;
        }else if(isPortalHost(Uri.parse(url).getHost())){
            return  false;
        }else{
            outsideLink(Uri.parse(url));
            return true;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if(url.startsWith("http://app.quakeportal.example/") ){
            loadNewPage(view, request.getUrl().toString());
            return  true;
        }else if (url.startsWith(URL_KEY_MAIL)) {
            mailTo(Uri.parse(url));
            return true;
        }else if (url.startsWith(URL_KEY_TEL)) {
            tel(Uri.parse(url));
            return true;
        }
        else if(isPortalHost(request.getUrl().getHost())){
            return  false;
        }else{
            outsideLink(Uri.parse(url));
            return true;
        }
    }

    /**
     * Matching the domain or a dot-prefixed suffix keeps look-alikes out:
     * "News.QuakePortal.example" lowercases and matches, but "fakequakeportal.example" lacks the
     * dot and fails.
     */
    private static boolean isPortalHost(String host) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals("quakeportal.example") || h.endsWith(".quakeportal.example");
    }

    /**
     * Only notifies; the URL is not loaded here, so nothing opens when no listener is set.
     */
    private void loadNewPage(WebView view, String url){
        if(this.listener != null){
            this.listener.onOverrideUrl(url);
        }
    }

    private void mailTo(Uri uri) {
        if(this.listener != null){
            this.listener.onTapMail(uri);
        }
    }

    private void tel(Uri uri) {
        if(this.listener != null){
            this.listener.onTapTel(uri);
        }
    }

    private void outsideLink(Uri uri){
        if(this.listener != null){
            this.listener.onTapOutsideLink(uri);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Date date = new Date();

        // Cookie expiry needs English day and month names in GMT, whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Expiry is nine days after each page start, so every load pushes it forward.
        calendar.add(Calendar.DATE, 9);

        date = new Date(calendar.getTimeInMillis());
        // Set from page script, so the cookie belongs to the document being loaded, with path set
        // to the root.
        view.loadUrl( "javascript:(function() { document.cookie = 'app_version=1.4.21" +
                ";expires=" +sdf.format(date) +
                "; path=/';})()");
        super.onPageStarted(view, url, favicon);
        // Reset after super so errors reported for this load are not wiped afterwards.
        this.isFailure = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This callback also fires after a failed load, so the listener is told only if no main-frame
        // error was seen.
        if(this.listener != null && !this.isFailure){
            this.listener.onPageFinished();
        }
        //ヘッダ・フッタ削除
        view.loadUrl( "javascript:(function() { var wrap1 = document.querySelector('.l_wrapper'); if (wrap1){wrap1.style.padding = 0}; var wrap2 = document.querySelector('.l_header'); if (wrap2){wrap2.remove();}; var wrap3 = document.querySelector('.l_bottomNavi'); if(wrap3){wrap3.remove();}; var wrap4 = document.querySelector('#header'); if(wrap4){ wrap4.style.display = 'none';};})()");

        CookieManager cm = CookieManager.getInstance();
        cm.getCookie(url);

    }



    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Legacy callback; only handled below API 24
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            this.isFailure = true;
            if(this.listener != null){
                listener.onPageError();
            }
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest req, WebResourceError rerr) {
        // True from API 24, the exact complement of the legacy check, so each error is handled by
        // one overload only.
        if (Build.VERSION_CODES.M < Build.VERSION.SDK_INT) {
            // Only a main-frame error marks the load as failed and reaches the listener; a failed
            // image or script leaves the page to finish.
            if (req.isForMainFrame()) {
                this.isFailure = true;
                if(this.listener != null){
                    listener.onPageError();
                }
            }
        }
    }
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Only the portal domain and its subdomains get these credentials; other hosts fall back
        // to WebViewClient's default handling.
        if (isPortalHost(host)) {
            handler.proceed("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

}
