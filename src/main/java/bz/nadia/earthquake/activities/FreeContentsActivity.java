/*
 * Builds a GuideWebViewFragment for one free page and adds it to this screen's
 * free_contents_container. The page URL is the fixed base folder followed by the file name from
 * the starting intent, and it reaches the fragment through its arguments bundle under
 * GuideWebViewFragment.URL.
 */
package bz.nadia.earthquake.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bz.nadia.earthquake.R;
import bz.nadia.earthquake.fragments.GuideWebViewFragment;

/**
 * Shows the free page whose file name comes in the extra "file_name".
 */
public class FreeContentsActivity extends AppCompatActivity {

    public static final String BASE_URL = "https://app.guide-host.example/static/free/";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_contents);

        GuideWebViewFragment fragment = new GuideWebViewFragment();
        Bundle bundle = new Bundle();
        // A missing extra is concatenated as the text "null". With "free02.html" the URL is
        // BASE_URL followed by free02.html.
        bundle.putString(GuideWebViewFragment.URL, BASE_URL + getIntent().getStringExtra("file_name"));
        fragment.setArguments(bundle);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.free_contents_container, fragment);
        transaction.commit();
    }
}
