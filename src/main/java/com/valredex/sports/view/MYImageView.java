/*
 * Shrinks the image to 95% when a touch starts and restores full size one second after the touch
 * ends or is cancelled. The scaling goes through the nineoldandroids ViewHelper. The view
 * reference used for scaling is filled in only in onDraw, so it must have drawn once before a
 * touch can scale it.
 */
package com.valredex.sports.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;

/**
 * 按下时缩小的自定义ImageView
 */
public class MYImageView extends ImageView {
	View view;

	public MYImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public MYImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MYImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// setScale relies on this field; it stays null until the first draw.
		view = MYImageView.this;
		super.onDraw(canvas);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Touch-down coordinates, used to measure how far a finger has moved.
	 */
	float x = 0;
	float y = 0;

	float scale = 1.0f;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x = event.getX();
			y = event.getY();
			scale = 0.95f;
			setScale(scale);
		} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
			// The Handler is bound to the looper of the thread handling touches. The one-second
			// delay keeps the shrunken size visible after a quick tap.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					scale = 1.0F;
					setScale(scale);
				}
			},1000);
		} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
			float cX = event.getX();
			float cY = event.getY();
			// Movement of more than 15 px on either axis from the down point resets only the scale
			// field; the view keeps its shrunken size until the delayed restore.
			if (Math.abs(x - cX) > 15f || Math.abs(y - cY) > 15f) {
				scale = 1.0f;
			}
		}
		invalidate();
		return super.onTouchEvent(event);
	}

	private void setScale(float sca) {
		ViewHelper.setScaleX(view, sca);
		ViewHelper.setScaleY(view, sca);
	}
}
