/*
 * Shows a row of dots, one per page, with the focused dot drawn active and the rest inactive.
 * setTotalPage grows or shrinks the row to the page count and setCurentPage moves the focus; both
 * repaint every dot afterwards. mDots mirrors the child views in order, so children should only
 * change through these methods.
 */
package com.evdazo.voc.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evdazo.voc.R;
import com.evdazo.voc.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPagerIndicator is a bottom view to the view pager view. It stands for
 * indicating current page.
 */
public class ViewPagerIndicator extends LinearLayout {

    private List<View> mDots = new ArrayList<>();
    private int mFocusDotIndex = 0;

    public ViewPagerIndicator(Context context) {
        super(context);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * To set total pages to this view.
     */
    public void setTotalPage(int number) {
        // A zero or negative count empties the row; the size checks below then do nothing, since
        // an empty list is never smaller or larger than the count.
        if (number <= 0) {
            mDots.clear();
            removeAllViews();
        }

        if (mDots.size() < number) {
            while (mDots.size() < number) {
                View dotView = createADotView();
                addView(dotView);
                mDots.add(dotView);
            }
        } else if (mDots.size() > number) {
            // Dots are dropped from the end, so earlier pages keep their views.
            while (mDots.size() > number) {
                View removed = mDots.remove(mDots.size() - 1);
                removeView(removed);
            }
        }

        setDotsBg();
    }

    /**
     * Set current page index.
     */
    public void setCurentPage(int index) {
        // Out-of-range indexes are clamped: with 3 dots, 5 becomes 2 and -1 becomes 0; with no
        // dots any index becomes 0.
        if (index < 0) {
            index = 0;
        } else if (index >= mDots.size()) {
            index = (mDots.size() > 0) ? (mDots.size() - 1) : 0;
        }
        mFocusDotIndex = index;
        setDotsBg();
    }

    /**
     * To set CurrentIndex and inactiveIndex dot.
     */
    private void setDotsBg() {
        for (int i = mDots.size() - 1; i >= 0; i--) {
            View dotView = mDots.get(i);
            dotView.setBackgroundResource(
                    i == mFocusDotIndex ? R.drawable.viewflow_active : R.drawable.viewflow_inactive);
        }
    }

    /**
     * To create a dot view.
     */
    private View createADotView() {
        View view = new View(getContext());
        view.setBackgroundResource(R.drawable.viewflow_inactive);

        // Each dot is 7dp square with 3dp on either side, taking 13dp of row width.
        int leftPadding = Utils.dip2px(getContext(), 3);
        int widthAndHeight = Utils.dip2px(getContext(), 7);
        LayoutParams lp = new LayoutParams(widthAndHeight, widthAndHeight);
        lp.setMargins(leftPadding, 0, leftPadding, 0);
        view.setLayoutParams(lp);

        return view;
    }
}
