/*
 * A Gallery that moves exactly one item per fling by turning the fling into a single left or right
 * D-pad key press. Fling and scroll both write flags on the PlayActivity supplied through
 * setImageActivity.
 */
package com.evdazo.voc.module.sing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

// 图片翻页
public class GuideGallery extends Gallery {

	private PlayActivity playActivity;

	public GuideGallery(Context context) {
		super(context);
	}

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuideGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageActivity(PlayActivity act) {
		playActivity = act;
	}

	// 重载onFling方法，每次只翻一页
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		boolean isMove = false;
		// Flinging needs at least two photos; with one or none the fling is reported as not
		// handled.
		if (PhotoAdapter.mPhotoList.size() > 1) {
			int keyCode;

			// isScrollingLeft is true when the finger moves right, and that case maps to
			// DPAD_LEFT, which selects the previous item.
			if (isScrollingLeft(e1, e2)) {// 向左滑动
				keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
				System.out.println("left:" + getSelectedItemPosition());
			} else { // 向右滑动
				keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
				System.out.println("right:" + getSelectedItemPosition());
			}
			onKeyDown(keyCode, null);

			// Landing on position 0 moves the selection to the index equal to the photo count.
			if (getSelectedItemPosition() == 0)
				setSelection(PhotoAdapter.mPhotoList.size());

			System.out.println("image :" + getSelectedItemPosition());

			// Three seconds after a fling, timeFlag on the activity is cleared and the one-shot
			// task then cancels itself.
			new Timer().schedule(new TimerTask() {
				public void run() {

					playActivity.timeFlag = false;

					cancel();
				}
			}, 3 * 1000);

			isMove = true;
		} else if (PhotoAdapter.mPhotoList.size() == 1) {

			isMove = false;
		}
		return isMove;
	}

	// true是按着向右走，false是按着向左走。
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		System.out.println(getSelectedItemPosition());
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// setImageActivity must be called before any touch, or playActivity is null here.
		playActivity.timeTaks.timeCondition = false;
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
}
