/*
 * Shows the free-contents menu by adding a new FreeMenuFragment to the top_container of the
 * activity_top layout in one fragment transaction.
 */
package bz.nadia.earthquake.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bz.nadia.earthquake.R;
import bz.nadia.earthquake.fragments.FreeMenuFragment;

/**
 * The menu of free contents.
 */
public class FreeMenuActivity extends AppCompatActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as GuestGuideActivity and RegistrationActivity, which differ only
        // in the fragment put into top_container.
        setContentView(R.layout.activity_top);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.top_container, new FreeMenuFragment());
        transaction.commit();
    }
}
