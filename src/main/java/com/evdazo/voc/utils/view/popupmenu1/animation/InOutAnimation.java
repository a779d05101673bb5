/*
 * Base for an animation set whose children, sharing one interpolator, come from a subclass: the
 * constructor picks addInAnimation or addOutAnimation by direction, then sets the duration.
 */
package com.evdazo.voc.utils.view.popupmenu1.animation;

import android.view.View;
import android.view.animation.AnimationSet;

public abstract class InOutAnimation extends AnimationSet
{
    public final int direction;

    public InOutAnimation(int direction, long duration, View[] views)
    {
        super(true);
        this.direction = direction;
        // These hooks run before subclass field initializers; other directions add no children.
        if (direction == Direction.IN)
        {
            addInAnimation(views);
        }
        else if (direction == Direction.OUT)
        {
            addOutAnimation(views);
        }

        setDuration(duration);
    }

    abstract protected void addInAnimation(View[] views);

    abstract protected void addOutAnimation(View[] views);

    public static final class Direction
    {
        public static final int IN = 0;
        public static final int OUT = 1;
    }
}
