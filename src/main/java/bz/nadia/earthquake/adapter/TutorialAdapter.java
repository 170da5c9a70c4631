/*
 * Pages a fixed list of ready-made Views in a ViewPager, with each View serving as its own page
 * key. setData replaces the whole list, and POSITION_NONE makes the pager rebuild every page after
 * the change.
 */
package bz.nadia.earthquake.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TutorialAdapter extends PagerAdapter {

    private List<View> viewList = new ArrayList<>();

    @NonNull @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The stored View is attached directly, so each View can sit in only one container at a
        // time.
        View view = viewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    /**
     * Copies the given views into the existing list; null or empty input leaves zero pages.
     */
    public void setData(List<View> data) {
        viewList.clear();
        if (data != null && !data.isEmpty()) {
            viewList.addAll(data);
        }
        notifyDataSetChanged();
    }

    List<View> getData() {
        if(viewList == null) {
            viewList = new ArrayList<>();
        }
        return viewList;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as gone forces the pager to destroy and re-instantiate all pages on
        // notifyDataSetChanged, so replaced views actually appear.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This matches because instantiateItem returns the View itself as the key.
        return view == object;
    }
}
