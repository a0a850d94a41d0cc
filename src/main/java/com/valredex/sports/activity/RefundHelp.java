/*
 * Shows the refund help page from its layout, sets the header title, and closes itself when the
 * back button is pressed.
 */
package com.valredex.sports.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valredex.sports.R;

public class RefundHelp extends Activity {
	TextView title;
	ImageButton back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refundhelp);
		
		back = (ImageButton)findViewById(R.id.returnback);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView)findViewById(R.id.text);
		title.setText("退款帮助");
	}
}
