/*
 * Overrides only the distance calculation of LinearSmoothScroller; speed and timing come from the
 * superclass.
 */
package bz.nadia.earthquake.views;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Scrolls the target item to the middle of the RecyclerView.
 */
public class CenterSmoothScroller extends LinearSmoothScroller {

    public CenterSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // For example, a box of 0 to 1000 and a view at 1200 to 1400 give 500 − 1300 = −800.
        // snapPreference is ignored.
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }
}
