package com.evdazo.voc.utils.view.popupmenu1.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.evdazo.voc.utils.view.popupmenu1.InOutImageButton;

/**
 * 弹出菜单按钮的展开 / 收起动画。按钮以左、下边距摆在菜单按钮的右上方，
 * IN 从菜单按钮处移到原位，OUT 从原位移回菜单按钮处。
 */
public class ComposerButtonAnimation extends InOutAnimation
{
    public static final int DURATION = 300;

    public ComposerButtonAnimation(int direction, long duration, View view)
    {
        super(direction, duration, new View[] { view });
    }

    /**
     * 给 wrapper 里的每个 InOutImageButton 播放动画，direction 为 Direction.IN 或 Direction.OUT
     */
    public static void startAnimations(ViewGroup wrapper, int direction)
    {
        for (int i = 0; i < wrapper.getChildCount(); i++)
        {
            View child = wrapper.getChildAt(i);
            if (child instanceof InOutImageButton)
            {
                child.startAnimation(new ComposerButtonAnimation(direction, DURATION, child));
            }
        }
    }

    @Override
    protected void addInAnimation(View[] views)
    {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) views[0].getLayoutParams();
        addAnimation(new TranslateAnimation(-lp.leftMargin, 0, lp.bottomMargin, 0));
    }

    @Override
    protected void addOutAnimation(View[] views)
    {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) views[0].getLayoutParams();
        addAnimation(new TranslateAnimation(0, -lp.leftMargin, 0, lp.bottomMargin));
    }
}
