/*
 * Base for screen fragments: once the view exists, it catches the Back key and closes the hosting
 * activity with a slide-down exit, and it offers a helper that runs work on the main thread only
 * while the fragment is still attached.
 */
package bz.nadia.earthquake.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import bz.nadia.earthquake.R;

public class BaseFragment extends Fragment {

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without focus in touch mode the view does not receive key events, so the key listener
        // below would never fire.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    // Only the key release closes the screen and returns true to consume the
                    // press; the matching key-down event falls through and returns false.
                    if(event.getAction() == KeyEvent.ACTION_UP) {
                        getActivity().finish();
                        // The exit animation is set right after finish so that it applies to this
                        // closing activity.
                        getActivity().overridePendingTransition(R.anim.no_move, R.anim.slide_out_down);
                        return true;
                    }
                }

                return false;
            }
        });
    }

    /**
     * Runs the action on the main thread while this fragment is attached. An answer that comes
     * after the screen has closed is dropped, since getActivity() is null then.
     */
    protected void runOnUiThread(final Runnable action) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    action.run();
                }
            }
        });
    }
}
