/*
 * Base screen that shows a WebViewFragment, with subclasses choosing the page through setPage.
 */
package bz.nadia.earthquake.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bz.nadia.earthquake.R;
import bz.nadia.earthquake.fragments.WebViewFragment;

public class WebViewActivity extends AppCompatActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
    }

    /**
     * Call only after onCreate has set the layout, because the fragment goes into
     * webview_container, which exists only from then on. Each call adds another fragment to the
     * container.
     */
    protected void setPage(Bundle args) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.webview_container, fragment);
        transaction.commit();
    }
}
