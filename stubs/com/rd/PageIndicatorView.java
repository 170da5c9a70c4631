// Stand-in for com.rd.PageIndicatorView of the page indicator library (pageindicatorview), which no
// registry serves: only what the app calls. One dot per page of the ViewPager given to
// setViewPager, the current page's dot in another colour; it follows page changes.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View {

    private static final int SELECTED_COLOR = Color.rgb(0xC6, 0x28, 0x28);
    private static final int UNSELECTED_COLOR = Color.rgb(0xB0, 0xBE, 0xC5);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int selection;
    private Orientation orientation = Orientation.HORIZONTAL;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is fixed at 4dp, and no indicator attributes are read from attrs, unlike the
        // library's view, which takes its size and colours from XML attributes.
        radius = 4 * context.getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        selection = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selection = position;
                invalidate();
            }
        });
        requestLayout();
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cell = (int) (4 * radius);
        int length = cell * getCount();
        boolean horizontal = orientation == Orientation.HORIZONTAL;
        setMeasuredDimension(resolveSize(horizontal ? length : cell, widthMeasureSpec),
                resolveSize(horizontal ? cell : length, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = 4 * radius;
        for (int i = 0; i < getCount(); i++) {
            paint.setColor(i == selection ? SELECTED_COLOR : UNSELECTED_COLOR);
            float along = cell * i + cell / 2;
            if (orientation == Orientation.HORIZONTAL) {
                canvas.drawCircle(along, cell / 2, radius, paint);
            } else {
                canvas.drawCircle(cell / 2, along, radius, paint);
            }
        }
    }
}
