/*
 * Slides a view from one offset to another over 200 ms, clearing any running animation first;
 * setFillAfter keeps it drawn at the end offset. Exceptions are printed and swallowed.
 */
package com.evdazo.voc.module.news;

import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * 移动页面背景
 *
 */
class MoveBg {
	public static void moveBackBg(View v,int startX,int toX,int startY,int toY) {
		try {
			if (v.getAnimation() != null) {
				v.clearAnimation();
			}
			TranslateAnimation anim = new TranslateAnimation(startX, toX, startY,
					toY);
			anim.setDuration(200);
			anim.setFillAfter(true);
			v.startAnimation(anim);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
