/*
 * Relative layout that ties its visibility to InOutAnimation runs: it becomes visible as one
 * starts, stays visible after an IN run and is set GONE after an OUT run. startAnimation records
 * the animation so the start and end callbacks can check its type and direction; other animations
 * leave visibility unchanged.
 */
package com.evdazo.voc.utils.view.popupmenu1;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.evdazo.voc.utils.view.popupmenu1.animation.InOutAnimation;

public class InOutRelativeLayout extends RelativeLayout
{
    private Animation animation;

    public InOutRelativeLayout(Context context)
    {
        super(context);
    }

    public InOutRelativeLayout(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
    }

    @Override
    protected void onAnimationEnd()
    {
        super.onAnimationEnd();
        if (animation instanceof InOutAnimation)
        {
            if (((InOutAnimation) animation).direction
                    == InOutAnimation.Direction.OUT)
            {
                setVisibility(View.GONE);
            }
            else
            {
                setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onAnimationStart()
    {
        super.onAnimationStart();
        if (animation instanceof InOutAnimation)
        {
            // Lets a layout hidden by an earlier OUT run be seen while it animates in.
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startAnimation(Animation animation) 
    {
        super.startAnimation(animation);
        this.animation = animation;
        getRootView().postInvalidate();
    }
}
