/*
 * Lets a pager of zoomable images decide, per gesture, whether paging or the image gets the touch.
 * The pager declines to intercept until a child image view calls setIntercept(true) mid-gesture,
 * and the next intercept check then takes the gesture over. Adapter recycles page views, binds
 * each page's image view to this pager and refits its image.
 */
package com.evdazo.voc.utils.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Stack;

public class ImageViewer extends ViewPager {

    /**
     * Set by a child during a gesture and cleared at each ACTION_DOWN, so every gesture starts out
     * owned by the child.
     */
    private boolean mIntercept = false;

    public ImageViewer(Context context) {
        super(context);
        init(context);
    }

    public ImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

    }

    public void setIntercept(boolean intercept) {
        this.mIntercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIntercept = false;
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        // The event is relabelled as ACTION_DOWN so ViewPager starts its drag tracking from the
        // current point rather than the real touch start; returning true then routes the rest of
        // the gesture to onTouchEvent.
        if (mIntercept) {
            event.setAction(MotionEvent.ACTION_DOWN);
            super.onInterceptTouchEvent(event);
        }
        return mIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 适配器类
     * 
     * 子类应该override父类的getView方法， 获得的ImageView的Container应该为ImageViewer, 此ImageViewer则为本对象
     * 
     */
    public static abstract class Adapter extends PagerAdapter {
        /**
         * Pages removed by destroyItem, reused as convertView by the next instantiateItem.
         */
        private Stack<View> mRecycledViews = new Stack<View>();
        /**
         * Pages currently attached, keyed by position.
         */
        private SparseArray<View> mVisibleViews = new SparseArray<View>();
        private ViewGroup mContainer;

        /**
         * 获得一个View， 该方法API与{@link BaseAdapter#getView(int, View, ViewGroup)}方法一致，其中：
         * position：表示位置， 
         * convertView：表示需要被改变以显示新数据目标View ，
         * parent：表示原生的View的Container
         */
        public abstract View getView(int position, View convertView, ViewGroup parent);

        /**
         * 获得convertView中的ImageView
         */
        public abstract ImageViewerImageView getImageView(View convertView);

        public abstract Object getItem(int position);

        public abstract long getItemId(int position);

        public SparseArray<View> getVisibleViews() {
            return mVisibleViews;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity is the
            // match.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            mRecycledViews.push(view);
            mVisibleViews.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            mContainer = container;
            View convertView = getView(position,
                    mRecycledViews.size() > 0 ? mRecycledViews.pop() : null, container);
            container.addView(convertView);
            mVisibleViews.put(position, convertView);
            configConvertView(convertView);
            return convertView;
        }

        /**
         * Links the image view to the pager so it can toggle interception, and refits the image to
         * the view's current size.
         */
        private void configConvertView(View convertView) {
            ImageViewerImageView imageView = getImageView(convertView);
            imageView.setImageViewer((ImageViewer) mContainer);
            imageView.initValues();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            int size = mVisibleViews.size();
            for (int i = 0; i < size; ++i) {
                int key = mVisibleViews.keyAt(i);
                View view = mVisibleViews.get(key);
                getView(key, view, mContainer);
                configConvertView(view);
            }
        }
    }
}
