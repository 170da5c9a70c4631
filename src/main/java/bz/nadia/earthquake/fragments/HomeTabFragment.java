/*
 * Hosts a six-page ViewPager of child fragments under a horizontal RecyclerView of tab labels and
 * keeps the two in step. Swiping marks the matching label selected and scrolls the bar toward it;
 * tapping a label moves the pager and reinitialises that page. Child pages are found by the tag
 * FragmentPagerAdapter gives them ("android:switcher:" + pager id + ":" + position) and are called
 * by concrete type for back and reinit. Every page is built with this fragment as its
 * FragmentInterface; through it, shouldHideSlidebar swaps the label bar for a back button and
 * locks paging.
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
import bz.nadia.earthquake.fragments.hometab.HitokuchiListFragment;
import bz.nadia.earthquake.fragments.hometab.HomeFragment;
import bz.nadia.earthquake.fragments.hometab.PointListFragment;
import bz.nadia.earthquake.fragments.hometab.RyukiListFragment;
import bz.nadia.earthquake.fragments.hometab.StaticListFragment;
import bz.nadia.earthquake.fragments.hometab.WeeklyListFragment;
import bz.nadia.earthquake.fragments.innerinterface.FragmentInterface;
import bz.nadia.earthquake.model.SlideItemModel;
import bz.nadia.earthquake.views.CenterSmoothScroller;
import bz.nadia.earthquake.views.CustomViewPager;

import java.util.ArrayList;

public class HomeTabFragment extends BaseFragment implements SlideMenuAdapter.SlideMenuItemClick, FragmentInterface {

    private LinearLayout mSlideViewContainer;
    private RecyclerView mSlideView;
    private ImageView btnBack;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<SlideItemModel> listSlideItem;
    public RecyclerView.Adapter mSlideAdapter;

    /**
     * Index in listSlideItem of the label now marked selected; onPageScrolled clears this one
     * before marking the new one.
     */
    private int currentSlidePositionSelected = 0;
    private static HomeTabFragment instance = null;
    FragmentPagerAdapter adapterViewPager;
    CustomViewPager vpPager;

    /**
     * Each call replaces the object held in the static instance field.
     */
    public static HomeTabFragment newInstance() {
        instance = new HomeTabFragment();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setRetainInstance keeps this fragment object across configuration changes; its view is
        // still rebuilt through onViewCreated and initView, which recreate the label list and
        // adapters.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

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

    /**
     * Returns the pager to the first page and reinitialises each child page that already exists.
     * Page 0 is found through getCurrentItem right after setCurrentItem(0); the others are found
     * by the fixed positions 1 to 5, which must stay in step with HomeTabAdapter.getItem. Pages
     * not yet created have no fragment under their tag, and the null checks skip them.
     */
    public void reInintView() {
        vpPager.setCurrentItem(0, true);

        Fragment homeFragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + vpPager.getCurrentItem());
        if (homeFragment != null && homeFragment instanceof HomeFragment) {
            ((HomeFragment) homeFragment).reInintView();
        }

        Fragment hitokuchiFragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + 1);
        if (hitokuchiFragment != null && hitokuchiFragment instanceof HitokuchiListFragment) {
            ((HitokuchiListFragment) hitokuchiFragment).reInintView();
        }

        Fragment pointFragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + 2);
        if (pointFragment != null && pointFragment instanceof PointListFragment) {
            ((PointListFragment) pointFragment).reInintView();
        }

        Fragment weeklyFragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + 3);
        if (weeklyFragment != null && weeklyFragment instanceof WeeklyListFragment) {
            ((WeeklyListFragment) weeklyFragment).reInintView();
        }

        Fragment staticFragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + 4);
        if (staticFragment != null && staticFragment instanceof StaticListFragment) {
            ((StaticListFragment) staticFragment).reInintView();
        }

        Fragment ryukiFragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + 5);
        if (ryukiFragment != null && ryukiFragment instanceof RyukiListFragment) {
            ((RyukiListFragment) ryukiFragment).reInintView();
        }
    }

    /**
     * listSlideItem order must match HomeTabAdapter.getItem, because label taps and page scrolls
     * share one position index. Only the first item's last flag is true, matching
     * currentSlidePositionSelected = 0, so exactly one label starts selected.
     */
    public void initView(View view) {
        btnBack = (ImageView) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doGoBack();
            }
        });

        mSlideViewContainer = (LinearLayout) view.findViewById(R.id.horizontal_slide);
        mSlideView = (RecyclerView) view.findViewById(R.id.slide_scroll_view);
        mSlideView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        mSlideView.setLayoutManager(mLayoutManager);

        currentSlidePositionSelected = 0;
        listSlideItem = new ArrayList<>();
        listSlideItem.add(new SlideItemModel("ホーム", "", true));
        listSlideItem.add(new SlideItemModel("コラム", "hitokuchi/list/", false));
        listSlideItem.add(new SlideItemModel("全国の電子基準点", "point/list/", false));
        listSlideItem.add(new SlideItemModel("週間変動図(H)", "weekly/list/", false));
        listSlideItem.add(new SlideItemModel("水平ベクトル図", "static/vector/", false));
        listSlideItem.add(new SlideItemModel("隆起沈降図(H)", "ryuki/list/", false));
        mSlideAdapter = new SlideMenuAdapter(listSlideItem, getActivity(), this);
        mSlideView.setAdapter(mSlideAdapter);

        vpPager = (CustomViewPager) view.findViewById(R.id.vpPager);
        adapterViewPager = new HomeTabAdapter(getChildFragmentManager(), this);
        // Keeps all other pages alive beside the current one: 6 pages give a limit of 5, and a
        // single-page adapter still gets 1. Once created, every page stays findable by its tag.
        int viewCount = adapterViewPager.getCount() > 1 ? adapterViewPager.getCount() - 1 : 1;
        vpPager.setOffscreenPageLimit(viewCount);
        vpPager.setAdapter(adapterViewPager);
        vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // ViewPager reports in i the page at the left edge. In a swipe from 2 to 3 the
                // label stays on 2 until the scroll settles, while a swipe from 3 to 2 moves it to
                // 2 at once.
                listSlideItem.get(currentSlidePositionSelected).setSelected(false);
                listSlideItem.get(i).setSelected(true);
                mSlideAdapter.notifyDataSetChanged();
                currentSlidePositionSelected = i;

                // Scrolls the label bar toward label i with CenterSmoothScroller, through the same
                // layout manager the RecyclerView uses.
                RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(mSlideView.getContext());
                smoothScroller.setTargetPosition(i);
                mLayoutManager.startSmoothScroll(smoothScroller);
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        vpPager.setCurrentItem(0, true);
    }

    /**
     * Sends the back button to whichever page is current, found by its pager tag. Each page type
     * has its own doGoBack, so a new page type needs a branch here; with no fragment under the tag
     * nothing happens.
     */
    public void doGoBack() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + vpPager.getCurrentItem());
        if (fragment != null) {
            if (fragment instanceof HitokuchiListFragment) {
                ((HitokuchiListFragment)fragment).doGoBack();
            } else if (fragment instanceof HomeFragment) {
                ((HomeFragment)fragment).doGoBack();
            } else if (fragment instanceof PointListFragment) {
                ((PointListFragment)fragment).doGoBack();
            } else if (fragment instanceof RyukiListFragment) {
                ((RyukiListFragment)fragment).doGoBack();
            } else if (fragment instanceof StaticListFragment) {
                ((StaticListFragment)fragment).doGoBack();
            } else if (fragment instanceof WeeklyListFragment) {
                ((WeeklyListFragment)fragment).doGoBack();
            }
        }
    }

    /**
     * Called from SlideMenuAdapter with the tapped label's position. The pager moves there and
     * that page is reinitialised; the label highlight is left to onPageScrolled as the pager
     * scrolls.
     */
    @Override
    public void onItemClick(int position) {
        vpPager.setCurrentItem(position, true);
        Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + vpPager.getCurrentItem());
        if (fragment != null) {
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).reInintView();
            }
            if (fragment instanceof HitokuchiListFragment) {
                ((HitokuchiListFragment) fragment).reInintView();
            }
            if (fragment instanceof PointListFragment) {
                ((PointListFragment) fragment).reInintView();
            }
            if (fragment instanceof WeeklyListFragment) {
                ((WeeklyListFragment) fragment).reInintView();
            }
            if (fragment instanceof StaticListFragment) {
                ((StaticListFragment) fragment).reInintView();
            }
            if (fragment instanceof RyukiListFragment) {
                ((RyukiListFragment) fragment).reInintView();
            }
        }
    }

    @Override
    public void shouldHideSlidebar(boolean shouldHide) {
        if (shouldHide) {
            mSlideViewContainer.setVisibility(View.GONE);
            btnBack.setVisibility(View.VISIBLE);
        } else {
            mSlideViewContainer.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
        }

        vpPager.setPagingEnabled(!shouldHide);
    }

    /**
     * Builds pages on demand by position, passing each one the FragmentInterface given here.
     * Positions must match listSlideItem and the fixed tag positions in reInintView.
     */
    public static class HomeTabAdapter extends FragmentPagerAdapter {
        /**
         * Page count; initView derives the offscreen limit from it (6 gives 5).
         */
        private static int NUM_ITEMS = 6;
        private FragmentInterface mFragmentInterface;

        public HomeTabAdapter(FragmentManager fragmentManager, FragmentInterface fragmentInterface) {
            super(fragmentManager);
            mFragmentInterface = fragmentInterface;
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return HomeFragment.newInstance(mFragmentInterface);
                case 1:
                    return HitokuchiListFragment.newInstance(mFragmentInterface);
                case 2:
                    return PointListFragment.newInstance(mFragmentInterface);
                case 3:
                    return WeeklyListFragment.newInstance(mFragmentInterface);
                case 4:
                    return StaticListFragment.newInstance(mFragmentInterface);
                case 5:
                    return RyukiListFragment.newInstance(mFragmentInterface);
                // getCount keeps the pager from asking for positions past 5, which would get null
                // here.
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Page " + position;
        }

        /**
         * Empty override: pages leaving the offscreen range are not detached by the base class, so
         * each stays attached under its tag.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
