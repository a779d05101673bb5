package com.evdazo.voc.utils.view.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点指示器：每个实际条目一个圆点，横向均分宽度，当前项为白色实心点
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewFlow viewFlow;
	private int count = 0;
	private int active = 0;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 3 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
	}

	@Override
	public void onSwitched(View view, int position) {
		setDots(viewFlow.mSideBuffer, position);
	}

	@Override
	public void onScrolled(int h, int v, int ho, int vo) {
	}

	/** 共 count 个点，position % count 处为当前点 */
	protected void setDots(int count, int position) {
		this.count = count;
		active = count > 0 ? position % count : 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize((int) (radius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < count; i++) {
			paint.setColor(i == active ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(getWidth() * (i + 0.5f) / count, getHeight() / 2f, radius, paint);
		}
	}
}
