package com.valredex.sports.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 自定义带点击遮罩的imageview
 */
public class ImageViewMask extends ImageView {

	Drawable drawable = null;

	public ImageViewMask(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		getRe();
	}

	public ImageViewMask(Context context, AttributeSet attr) {
		super(context, attr);
		getRe();
	}

	public ImageViewMask(Context context) {
		super(context);
		getRe();
	}

	private void getRe() {
		// Reads the current drawable; called on each touch so a later-set image is dimmed too.
		// With no source image, nothing is dimmed.
		drawable = getDrawable();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		getRe();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Alpha 40 of 255 leaves the image at about 16% opacity while pressed.
			if (drawable != null)
				drawable.setAlpha(40);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (drawable != null)
				drawable.setAlpha(255);
			break;

		}
		return super.onTouchEvent(event);

	}
}
