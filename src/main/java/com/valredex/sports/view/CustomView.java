package com.valredex.sports.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomView extends ImageView {
	/**
	 * The measured height is always taken from heit, so the view has zero height until one of the
	 * setters changes it.
	 */
	int heit = 0;

	public CustomView(Context context) {
		super(context);
	}

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Posted, as the setters may be called from a non-UI thread: the parent measures the view
	 * again, and onMeasure takes the new heit.
	 */
	private final Runnable relayout = new Runnable() {
		public void run() {
			requestLayout();
		}
	};

	public void setHeightCus(int hei) {
		// The value grows on the current height, so repeated calls keep adding.
		heit = CustomView.this.getHeight() + hei;
		setMeasuredDimension(CustomView.this.getWidth(), heit);
		post(relayout);
	}

	public void setHeightCusOri(int hei) {
		heit = 0;
		setMeasuredDimension(CustomView.this.getWidth(), 0);
		post(relayout);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(sizeWidth, heit);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
