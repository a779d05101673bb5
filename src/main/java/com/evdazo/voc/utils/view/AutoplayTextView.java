/*
 * A single-line TextView whose marquee keeps scrolling: every constructor runs the same setup, and
 * reporting focus as always held keeps the marquee running even when another view has real focus.
 */
package com.evdazo.voc.utils.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoplayTextView extends TextView {
    /**
     * Always return true.
     * 意味着永远获得焦点,使跑马灯一直滚动
     */
    @Override
    public boolean isFocused() {
        return true;
    }
    
    public AutoplayTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public AutoplayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public AutoplayTextView(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        setSingleLine(true);
        setLines(1);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 asks the framework to repeat the marquee with no limit.
        setMarqueeRepeatLimit(-1);
    }
}
