/*
 * Shows a four-page image tutorial in a ViewPager, with a page indicator and a next button that
 * steps through the pages. The IsFirst argument decides what the button does after the last page.
 * When it is set, the button starts TopActivity and finishes the host activity with a fade;
 * otherwise it just finishes the host with a slide-down animation.
 */
package bz.nadia.earthquake.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import bz.nadia.earthquake.R;
import bz.nadia.earthquake.activities.TopActivity;
import bz.nadia.earthquake.adapter.TutorialAdapter;

import com.rd.Orientation;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class TutorialFragment extends Fragment {

    /**
     * Argument key read in onViewCreated; when it is absent, getBoolean yields false, so the
     * tutorial acts as a repeat viewing.
     */
    public static final String IS_FIRST = "IsFirst";
    private ViewPager pager;
    /**
     * Set once moveToTop has launched TopActivity and never cleared, so later taps cannot start it
     * a second time.
     */
    private boolean isMoving;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_tutorial, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments must be non-null here, so the fragment has to be created with an arguments
        // Bundle.
        final boolean isFirst = getArguments().getBoolean(IS_FIRST);

        TutorialAdapter adapter = new TutorialAdapter();
        adapter.setData(createPageList());
        pager = (ViewPager) view.findViewById(R.id.tutorial_view_pager);
        pager.setAdapter(adapter);

        if (isFirst)
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

        ImageView buttonNext = (ImageView) view.findViewById(R.id.button_next);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 3 is the last of the four pages built by createPageList. Taps on pages 0
                // to 2 advance one page (for example, 2 goes to 3), and a tap on page 3 leaves the
                // tutorial. Adding or removing pages needs this bound changed too.
                if (pager.getCurrentItem() < 3)
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                else
                    if (isFirst)
                        moveToTop();
                    else {
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.no_move, R.anim.slide_out_down);
                    }
            }
        });

        PageIndicatorView pageIndicatorView = (PageIndicatorView) view.findViewById(R.id.page_indicator_view);
        // Binding to the pager lets the indicator follow swipes as well as button taps.
        pageIndicatorView.setViewPager(pager);
        pageIndicatorView.setOrientation(Orientation.HORIZONTAL);
    }

    private List<View> createPageList() {
        List<View> list = new ArrayList<>();
        list.add(createPageView(R.drawable.jishin_tutorial_1));
        list.add(createPageView(R.drawable.jishin_tutorial_2));
        list.add(createPageView(R.drawable.jishin_tutorial_3));
        list.add(createPageView(R.drawable.jishin_tutorial_4));
        return list;
    }

    /**
     * Each page is a plain ImageView that fills the width and is sized to its image height, with
     * FIT_START keeping the picture aligned to the top-left.
     */
    private View createPageView(int resId) {
        ImageView view = new ImageView(getActivity());
        view.setImageResource(resId);
        view.setScaleType(ImageView.ScaleType.FIT_START);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void moveToTop() {
        if (isMoving)
            return;

        startActivity(new Intent(getActivity(), TopActivity.class));
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        isMoving = true;
    }
}
