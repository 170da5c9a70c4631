/*
 * Menu screen with three buttons, each opening FreeContentsActivity for a different file name
 * taken from string resources, and a back image that closes the host activity with the same
 * slide-down exit the Back key uses in BaseFragment. Screens opened from here slide up over a
 * background that stays still.
 */
package bz.nadia.earthquake.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import bz.nadia.earthquake.R;
import bz.nadia.earthquake.activities.FaqActivity;
import bz.nadia.earthquake.activities.FreeContentsActivity;
import bz.nadia.earthquake.activities.PolicyActivity;
import bz.nadia.earthquake.activities.TutorialActivity;

/**
 * Fragment class for each nav tab
 */
public class FreeMenuFragment extends BaseFragment {

    @SuppressWarnings("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_free_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each button passes its resource string under the extra key "file_name", the key
        // FreeContentsActivity has to read.
        Button button01 = (Button)view.findViewById(R.id.button_free_contents_1);
        button01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToFreeContents(getString(R.string.free_contents01));
            }
        });
        Button button02 = (Button)view.findViewById(R.id.button_free_contents_2);
        button02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToFreeContents(getString(R.string.free_contents02));
            }
        });

        Button button03 = (Button)view.findViewById(R.id.button_free_contents_3);
        button03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToFreeContents(getString(R.string.free_contents03));
            }
        });

        ImageView btnBack = (ImageView)view.findViewById(R.id.button_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit animation is set right after finish, so it applies to this closing
                // activity, matching the Back key handling.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.no_move, R.anim.slide_out_down);
            }
        });

    }

    private void showTutorial() {
        startActivity(new Intent(getActivity(), TutorialActivity.class));
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.no_move);
    }

    private void moveToFreeContents(String fileName) {
        Intent intent = new Intent(getActivity(), FreeContentsActivity.class);
        intent.putExtra("file_name", fileName);
        startActivity(intent);
        // Set right after startActivity so the new screen slides up while the menu stays in place.
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.no_move);
    }

    private void showPolicy() {
        startActivity(new Intent(getActivity(), PolicyActivity.class));
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.no_move);
    }

    private void showFaq() {
        startActivity(new Intent(getActivity(), FaqActivity.class));
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.no_move);
    }
}
