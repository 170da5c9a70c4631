/*
 * Shows a menu whose buttons each open a separate activity (free contents, policy, terms, FAQ,
 * tutorial) that slides up over this screen, and whose close button finishes the host activity
 * with a slide-down. The openers all follow the same steps: build an explicit Intent for the
 * target activity, start it from the fragment, then call overridePendingTransition. Because they
 * start a new activity rather than replacing this one, the menu stays underneath and reappears
 * when the opened screen finishes.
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
import bz.nadia.earthquake.activities.FreeMenuActivity;
import bz.nadia.earthquake.activities.PolicyActivity;
import bz.nadia.earthquake.activities.TermsActivity;
import bz.nadia.earthquake.activities.TutorialActivity;

public class MenuFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every id below must exist in fragment_menu; if one is missing, findViewById returns null
        // and setting its listener throws.
        Button buttonFree = (Button) view.findViewById(R.id.button_free_contents);
        buttonFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToFreeContents();
            }
        });

        Button buttonPolicy = (Button) view.findViewById(R.id.button_user_policy);
        buttonPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPolicy();
            }
        });

        Button buttonTerms = (Button) view.findViewById(R.id.button_user_terms);
        buttonTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTerms();
            }
        });

        Button buttonFaq = (Button) view.findViewById(R.id.button_faq);
        buttonFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFaq();
            }
        });

        Button buttonTutrial = (Button) view.findViewById(R.id.button_tutorial);
        buttonTutrial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTutorial();
            }
        });

        ImageView backButton = (ImageView) view.findViewById(R.id.button_close);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // overridePendingTransition must come right after finish to replace the default
                // exit animation. The menu slides down while the screen below it stays still
                // (no_move).
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.no_move, R.anim.slide_out_down);
            }
        });
    }

    /**
     * The open animation mirrors the close button's: the new activity slides up over a still
     * background. The call comes right after startActivity so that it applies to this transition.
     */
    private void showTutorial() {
        Intent intent = new Intent(getActivity(), TutorialActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.no_move);
    }

    private void moveToFreeContents() {
        Intent intent = new Intent(getActivity(), FreeMenuActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.no_move);
    }

    private void showPolicy() {
        Intent intent = new Intent(getActivity(), PolicyActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.no_move);
    }

    private void showTerms() {
        Intent intent = new Intent(getActivity(), TermsActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.no_move);
    }

    private void showFaq() {
        Intent intent = new Intent(getActivity(), FaqActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.no_move);
    }
}
