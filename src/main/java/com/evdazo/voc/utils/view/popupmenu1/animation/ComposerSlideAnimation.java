/*
 * Vertical slide whose end offset is yoffset pixels, negated for UP because screen y grows
 * downward; yoffset 100 ends at -100 for UP and at +100 for any other direction.
 */
package com.evdazo.voc.utils.view.popupmenu1.animation;

import android.view.animation.TranslateAnimation;

public class ComposerSlideAnimation extends TranslateAnimation
{

    public final int yOffset;

    public ComposerSlideAnimation(int yoffset, int direction)
    {
        super(0, 0, 0, direction == Direction.UP ? -yoffset : yoffset);
        yOffset = direction == Direction.UP ? -yoffset : yoffset;
    }

    public final class Direction
    {
        public static final int DOWN = 2;
        public static final int UP = 3;
    }
}
