package com.valredex.sports.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Counter under a text box: shows "length/max" of the bound EditText, e.g. "12/60", and follows
 * every change. The box's own watcher keeps the text within max.
 */
public class EditTextLengthIndicate extends TextView {
	private int maxLength;

	public EditTextLengthIndicate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindEditText(EditText editText, int maxLength) {
		this.maxLength = maxLength;
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showLength(s.length());
			}
		});
		showLength(editText.length());
	}

	private void showLength(int length) {
		setText(length + "/" + maxLength);
	}
}
