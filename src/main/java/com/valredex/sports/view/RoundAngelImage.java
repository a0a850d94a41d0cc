package com.valredex.sports.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Picture of a staggered cell, drawn with rounded corners. setImageWidth and setImageHeight give
 * the size of the server image, so the cell takes its aspect ratio before the picture arrives:
 * an image of 640x480 in a cell 320 wide is measured 320x240.
 */
public class RoundAngelImage extends ImageView {
	/** Corner radius in dp. */
	private static final float ROUND_DP = 5;

	private int imageWidth;
	private int imageHeight;
	private final float round;
	private final Path clip = new Path();
	private final RectF rect = new RectF();

	public RoundAngelImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		round = ROUND_DP * context.getResources().getDisplayMetrics().density;
	}

	public void setImageWidth(int width) {
		imageWidth = width;
		requestLayout();
	}

	public void setImageHeight(int height) {
		imageHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (imageWidth > 0 && imageHeight > 0) {
			int width = getMeasuredWidth();
			setMeasuredDimension(width, (int) ((long) width * imageHeight / imageWidth));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		clip.reset();
		clip.addRoundRect(rect, round, round, Path.Direction.CW);
		int saved = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
