/*
 * Shows the tutorial fragment and marks the first run as done. The first-run flag is read into the
 * fragment's IsFirst argument before setKeyFirstRun runs, so the fragment sees the value from
 * before this visit.
 */
package bz.nadia.earthquake.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bz.nadia.earthquake.R;
import bz.nadia.earthquake.fragments.TutorialFragment;
import bz.nadia.earthquake.utils.PreferenceUtils;

public class TutorialActivity extends AppCompatActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        TutorialFragment fragment = new TutorialFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IsFirst",PreferenceUtils.isFirstRun(getApplicationContext()));
        fragment.setArguments(bundle);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.tutorial_container, fragment);
        transaction.commit();

        // Must come after the argument is built; in the other order, a first launch would reach
        // the fragment as not first.
        PreferenceUtils.setKeyFirstRun(getApplicationContext());
    }
}
