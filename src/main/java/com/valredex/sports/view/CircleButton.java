/*
 * Button whose look comes from a string type. "0" and "1" give white text over the background or
 * background_white drawable, and any other value, including none, gives main_ac text over
 * background_blue. The type and corner radius are read from the CircleButton styleable at
 * construction or set later through setColorIdle, and initBackground applies them to a mutated
 * copy of the drawable. Touches lower the background alpha while pressed and restore it on release
 * or cancel. Without an exact width, onMeasure reports a fixed size plus padding.
 */
package com.valredex.sports.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.valredex.sports.R;
import com.valredex.sports.util.DisplayUtil;

/**
 * 自定义button
 */

public class CircleButton extends Button {
	private float mCornerRadius;

	private String mColorIdle;

	private GradientDrawable background;

	private String mIdleText;

	int paddingLeft;
	int paddingTop;

	int widthText;
	int heghtText;

	Context mContext;

	public CircleButton(Context context) {
		super(context);
		this.mContext = context;
		init(context, null);
	}

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(context, attrs);
	}

	public CircleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attributeSet) {
		initAttributes(context, attributeSet);
	}

	public void setColorIdle(String type) {
		this.mColorIdle = type;

		initBackground();
		invalidate();
	}

	private void initAttributes(Context context, AttributeSet attributeSet) {
		TypedArray attr = getTypedArray(context, attributeSet, R.styleable.CircleButton);
		if (attr == null) {
			return;
		}

		// Index 1 of the styleable is the type string and index 0 is the corner radius; a missing
		// type gives null, which initBackground treats like any other unknown value.
		mColorIdle = attr.getString(1);

		try {
			// The text at construction is kept so initBackground can set it again each time the
			// style changes.
			mIdleText = getText().toString();
			mCornerRadius = attr.getDimension(0, 0);
			initBackground();
		} finally {
			attr.recycle();
		}
	}

	private void initBackground() {
		if ("0".equals(mColorIdle)) {
			background = null;
			setTextColor(getResources().getColor(R.color.text_white));
			// mutate gives this button its own drawable state, so the corner radius and touch
			// alpha set here do not alter other views using the same resource.
			background = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.background).mutate();
		} else if ("1".equals(mColorIdle)) {
			setTextColor(getResources().getColor(R.color.text_white));
			background = null;
			background = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.background_white).mutate();
		} else {
			setTextColor(getResources().getColor(R.color.main_ac));
			background = null;
			background = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.background_blue).mutate();
		}

		background.setCornerRadius(mCornerRadius);
		setBackgroundCompat(background);
		setText(mIdleText);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Pressed alpha is 200 of 255 for the two white-text styles and 40 for the default
			// style.
			if ("0".equals(mColorIdle) || "1".equals(mColorIdle))
				background.setAlpha(200);
			else
				background.setAlpha(40);
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			background.setAlpha(255);
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Only an exact width is honoured; otherwise the width is dip2px(50) plus left padding and
		// the height is dip2px(25) plus top padding, ignoring right and bottom padding and the
		// height spec.
		if (widthMode == MeasureSpec.EXACTLY) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			widthText = DisplayUtil.dip2px(50);
			paddingLeft = getPaddingLeft();
			paddingTop = getPaddingTop();
			heghtText = DisplayUtil.dip2px(25);
			setMeasuredDimension(widthText + paddingLeft, heghtText + paddingTop);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	protected TypedArray getTypedArray(Context context, AttributeSet attributeSet, int[] attr) {
		return context.obtainStyledAttributes(attributeSet, attr, 0, 0);
	}

	/**
	 * 设置背景样式
	 * 
	 * @param drawable
	 */
	public void setBackgroundCompat(Drawable drawable) {
		if (Build.VERSION.SDK_INT >= 14) {
			setBackgroundDrawable(drawable);
		} else {
			setBackgroundDrawable(drawable);
		}
	}

}
