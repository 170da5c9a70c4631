/*
 * Opens the FAQ page by handing the inherited setPage a bundle with the FAQ URL under "url" and
 * need_close_button set true.
 */
package bz.nadia.earthquake.activities;

import android.os.Bundle;

public class FaqActivity extends WebViewActivity {

    public static final String URL = "http://terms-site.example/faq";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = new Bundle();
        bundle.putString("url", URL);
        bundle.putBoolean("need_close_button", true);
        setPage(bundle);

    }
}
