/*
 * Opens the terms page in the inherited web view screen, giving setPage the page URL and a request
 * for a close button.
 */
package bz.nadia.earthquake.activities;

import android.os.Bundle;

public class TermsActivity extends WebViewActivity {

    public static final String URL = "http://terms-site.example//rule";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = new Bundle();
        bundle.putString("url", URL);
        bundle.putBoolean("need_close_button", true);
        setPage(bundle);

    }
}
