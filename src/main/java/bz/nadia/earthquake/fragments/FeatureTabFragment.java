/*
 * Hosts two child pages in a swipeable pager under a horizontal tab strip: page 0 is
 * SpecialListFragment and page 1 is StaticInspectFragment. The strip and the pager are kept in
 * step. Tapping a tab moves the pager and resets that page, and scrolling the pager marks the
 * matching tab and centres it. Child pages are found by the tag FragmentPagerAdapter gives them
 * ("android:switcher:" + pager id + ":" + position), so back presses and resets can be forwarded
 * to them. Children report through FragmentInterface whether to hide the strip, which also toggles
 * the back button and paging.
 */
package bz.nadia.earthquake.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import bz.nadia.earthquake.R;
import bz.nadia.earthquake.adapter.SlideMenuAdapter;
import bz.nadia.earthquake.fragments.featuretab.SpecialListFragment;
import bz.nadia.earthquake.fragments.featuretab.StaticInspectFragment;
import bz.nadia.earthquake.fragments.innerinterface.FragmentInterface;
import bz.nadia.earthquake.model.SlideItemModel;
import bz.nadia.earthquake.views.CenterSmoothScroller;
import bz.nadia.earthquake.views.CustomViewPager;

import java.util.ArrayList;

/**
 * Fragment class for each nav tab
 */
public class FeatureTabFragment extends BaseFragment implements SlideMenuAdapter.SlideMenuItemClick, FragmentInterface{

    private static FeatureTabFragment instance = null;

    public RecyclerView.Adapter mSlideAdapter;

    private ImageView btnBack;

    private RecyclerView mSlideView;
    private RecyclerView.LayoutManager mLayoutManager;
    private LinearLayout mSlideViewContainer;

    /**
     * Index in listSlideItem of the tab now marked selected; it is cleared before the next tab is
     * marked.
     */
    private int currentSlidePositionSelected = 0;

    private ArrayList<SlideItemModel> listSlideItem;

    CustomViewPager vpPager;
    FragmentPagerAdapter adapterViewPager;

    // Creates a new fragment and remembers it as the current instance
    public static FeatureTabFragment newInstance() {
        instance = new FeatureTabFragment();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }


    @SuppressWarnings("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.layout_fragment_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }


    public void reInintView() {
        // After this call getCurrentItem is 0, so the first lookup finds page 0. Page 1 is then
        // looked up at its fixed position, so both children are reset.
        vpPager.setCurrentItem(0, true);
        Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + vpPager.getCurrentItem());
        if (fragment != null && fragment instanceof SpecialListFragment) {
            ((SpecialListFragment)fragment).reInintView();
        }
        fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + 1);
        if (fragment != null && fragment instanceof StaticInspectFragment) {
            ((StaticInspectFragment)fragment).reInintView();
        }
    }

    public void initView(View view) {
        btnBack = (ImageView)view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGoBack();
            }
        });
        //slide bar
        mSlideViewContainer = (LinearLayout) view.findViewById(R.id.horizontal_slide);
        mSlideView = (RecyclerView) view.findViewById(R.id.slide_scroll_view);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mSlideView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mSlideView.setLayoutManager(mLayoutManager);

        currentSlidePositionSelected = 0;

        // specify an adapter
        listSlideItem = new ArrayList<>();
        // Tab order must match FeatureTabAdapter positions, because a tab index is used directly
        // as a page index. The third argument is true only for the first entry, which matches
        // currentSlidePositionSelected = 0.
        listSlideItem.add(new SlideItemModel("特集", "special/list/", true));
        listSlideItem.add(new SlideItemModel("過去の地震に対する検証", "static/inspect/", false));

        mSlideAdapter = new SlideMenuAdapter(listSlideItem, getActivity(), this);
        mSlideView.setAdapter(mSlideAdapter);

        // ViewPager
        // Get the ViewPager and set it's PagerAdapter so that it can display items
        vpPager = (CustomViewPager) view.findViewById(R.id.vpPager);
        adapterViewPager = new FeatureTabAdapter (getChildFragmentManager(), this);
        // With 2 pages this gives 1, so the page off screen stays alive and tag lookups can still
        // find it; a single page also gives 1.
        int page_limit = adapterViewPager.getCount() > 1 ? adapterViewPager.getCount() - 1 : 1;
        vpPager.setOffscreenPageLimit(page_limit);
        vpPager.setAdapter(adapterViewPager);

        vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called repeatedly during a swipe with the leftmost visible page. Each call moves
                // the selected mark, redraws the whole strip, and smooth-scrolls that tab to the
                // centre.
                listSlideItem.get(currentSlidePositionSelected).setSelected(false);
                listSlideItem.get(position).setSelected(true);
                mSlideAdapter.notifyDataSetChanged();

                currentSlidePositionSelected = position;

                RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(mSlideView.getContext());
                smoothScroller.setTargetPosition(position);
                mLayoutManager.startSmoothScroll(smoothScroller);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        vpPager.setCurrentItem(0, true);
    }

    public void doGoBack() {
        // Back goes to whichever child page is showing; a fragment of any other type, or no
        // fragment found, does nothing.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + vpPager.getCurrentItem());
        if (fragment != null) {
            if (fragment instanceof SpecialListFragment) {
                ((SpecialListFragment)fragment).doGoBack();
            } else if (fragment instanceof StaticInspectFragment) {
                ((StaticInspectFragment) fragment).doGoBack();
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // The page is moved first, so the lookup below finds the newly shown child. Tapping the
        // current tab resets that page too.
        vpPager.setCurrentItem(position, true);

        Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + vpPager.getCurrentItem());
        if (fragment != null) {
            if (fragment instanceof SpecialListFragment) {
                ((SpecialListFragment)fragment).reInintView();
            }
            if (fragment instanceof StaticInspectFragment) {
                ((StaticInspectFragment) fragment).reInintView();
            }
        }
    }

    @Override
    public void shouldHideSlidebar(boolean shouldHide) {
        // While a child shows a sub-page, the strip is hidden, the back button appears and swiping
        // is turned off. Otherwise the reverse applies.
        if (shouldHide) {
            mSlideViewContainer.setVisibility(View.GONE);
            btnBack.setVisibility(View.VISIBLE);
        } else {
            mSlideViewContainer.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
        }
        vpPager.setPagingEnabled(!shouldHide);
    }

    public static class FeatureTabAdapter extends FragmentPagerAdapter {
        /**
         * Must equal the number of getItem cases and of tabs in listSlideItem; a position beyond
         * them gets null.
         */
        private static int NUM_ITEMS = 2;
        private FragmentInterface mFragmentInterface;

        public FeatureTabAdapter(FragmentManager fragmentManager, FragmentInterface mFragmentInterface) {
            super(fragmentManager);
            this.mFragmentInterface = mFragmentInterface;
        }


        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment with the page's tag exists
            // yet. Each child gets the parent as its FragmentInterface.
            switch (position) {
                case 0:
                    return SpecialListFragment.newInstance( mFragmentInterface);
                case 1:
                    return StaticInspectFragment.newInstance(mFragmentInterface);
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            return "Page " + position;
        }
    }
}
