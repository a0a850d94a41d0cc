/*
 * Dims a TextView's layered background while it is pressed, at alpha 200 on down and back to 255
 * on up or cancel, then passes the event on to TextView. The background must already be a
 * LayerDrawable when any constructor runs, because getBackImg casts it.
 */
package com.valredex.sports.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomTextView extends TextView {

	private LayerDrawable background;

	public CustomTextView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		getBackImg(context);
	}

	public CustomTextView(Context context, AttributeSet attr) {
		super(context, attr);
		getBackImg(context);
	}

	public CustomTextView(Context context) {
		super(context);
		getBackImg(context);
	}

	private void getBackImg(Context context) {
		// mutate() gives this view its own drawable state, so changing the alpha does not dim
		// other views that share the same background resource.
		background = (LayerDrawable) getBackground().mutate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			background.setAlpha(200);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			background.setAlpha(255);
			break;
		}
		return super.onTouchEvent(event);

	}

	@SuppressLint("NewApi")
	public void setBackgroundCompat(Drawable drawable) {
		// Only a LayerDrawable replaces the drawable that touches dim; any other drawable is
		// shown, but the previous layered background keeps receiving the alpha changes.
		if (drawable instanceof LayerDrawable) {
			drawable = drawable.mutate();
			background = (LayerDrawable) drawable;
		}
		// setBackground exists from API 16; older versions need setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			setBackground(drawable);
		} else {
			setBackgroundDrawable(drawable);
		}
	}

}
