package com.evdazo.voc.module.cover.viewflow;

import android.support.v4.view.ViewPager;

/**
 * The indicator is itself the ViewPager's page listener. A listener given to
 * setOnPageChangeListener gets the events it forwards, not events straight from the pager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener{

        /**
         * Bind the indicator to a ViewPager
         */
        void setViewPager(ViewPager view);

        /**
         * Bind the indicator to a ViewPager
         *
         * @param initialPosition - the initial position
         */
        void setViewPager(ViewPager view, int initialPosition);

        /**
         * <p>Set the current page of both the ViewPager and indicator.
         *
         * @param item The new current item in the ViewPager.
         */
        void setCurrentItem(int item);


        /**
         * Set a page change listener which will receive forwarded events.
         */
        void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

        /**
         * <p>Notify the indicator that the fragment list has changed.
         */
        void notifyDataSetChanged();
}
