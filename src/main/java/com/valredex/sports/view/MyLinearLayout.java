/*
 * Shows a press highlight by filling the view with translucent black while a finger is down and
 * still, and takes every touch away from its children. onTouchEvent sets the alpha that onDraw
 * applies, then invalidates on each event.
 */
package com.valredex.sports.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout重写类 封装 点击 绘制半透明颜色
 */
public class MyLinearLayout extends RelativeLayout {
	private int trans = 0;// 判断是否需要画颜色
	private Paint paint;

	float x = 0;
	float y = 0;

	/**
	 * 创建本类实例
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MyLinearLayout(Context context) {
		super(context);
		initPaint();
	}

	/**
	 * 初始化画笔
	 */
	private void initPaint() {
		paint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setAlpha(trans);
		// The default Paint colour is black, at alpha 60 of 255 while pressed; filling before the
		// children are dispatched keeps the tint beneath child views.
		canvas.drawPaint(paint);
		super.onDraw(canvas);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x = event.getX();
			y = event.getY();
			trans = 60;
		} else if (MotionEvent.ACTION_UP == event.getAction()
				|| MotionEvent.ACTION_CANCEL == event.getAction()) {

			trans = 0;

		} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
			float cX = event.getX();
			float cY = event.getY();

			// Moving more than 5 px on either axis from the down point clears the highlight for
			// the rest of the gesture.
			if (Math.abs(x - cX) > 5 || Math.abs(y - cY) > 5) {
				trans = 0;
			}
		}
		invalidate();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting every event keeps touches from the children and sends them all to this
		// view's onTouchEvent.
		return true;

	}

	
}
