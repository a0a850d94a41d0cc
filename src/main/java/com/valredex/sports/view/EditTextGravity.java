/*
 * Keeps the field's horizontal alignment in step with its content, both at construction and on
 * every text change. Blank text is aligned to the end edge and any other text to the start edge,
 * and both cases are centred vertically.
 */
package com.valredex.sports.view;

import android.content.Context;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * 通过重写EditText 改变EditText hint显示位置
 */
public class EditTextGravity extends EditText  {

	public EditTextGravity(Context context) {
		super(context);
		 init();
	}

	public EditTextGravity(Context context, AttributeSet attrs) {
		super(context, attrs);
		 init();
	}

	public EditTextGravity(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		 init();
	}

	/**
	 * Because of trim(), text made only of spaces counts as blank; for example, "  " gives
	 * Gravity.END.
	 */
	private void init() {
		if (getText().toString().trim().equals("")) {
			this.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		} else {
			this.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		}

		invalidate();
	}

	@Override
	public void setKeyListener(KeyListener input) {
		super.setKeyListener(input);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		// Alignment is recomputed before the superclass handles the change.
		init();
		super.onTextChanged(text, start, before, after);
	}

}
