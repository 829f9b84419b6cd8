// Stands in for SmartTabLayout: a row of one mark per pager page, the current one selected.
package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Shows each pager page as a plain white square, the current one opaque and the rest at 0.4 alpha,
 * and hands page changes on to the listener; unlike SmartTabLayout, it draws no page titles or
 * indicator, and its marks take no clicks.
 */
public class SmartTabLayout extends LinearLayout {
    private ViewPager.OnPageChangeListener listener;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Shows one mark per page of the pager and follows its page changes. */
    public void setViewPager(ViewPager pager) {
        removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            View mark = new View(getContext());
            mark.setBackgroundColor(Color.WHITE);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(mark, params);
        }
        select(pager.getCurrentItem());
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (listener != null) listener.onPageScrolled(position, offset, offsetPixels);
            }

            public void onPageSelected(int position) {
                select(position);
                if (listener != null) listener.onPageSelected(position);
            }

            public void onPageScrollStateChanged(int state) {
                if (listener != null) listener.onPageScrollStateChanged(state);
            }
        });
    }

    /** Sets the listener that the pager's page changes are handed on to. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View mark = getChildAt(i);
            mark.setSelected(i == position);
            mark.setAlpha(i == position ? 1f : 0.4f);
        }
    }
}
