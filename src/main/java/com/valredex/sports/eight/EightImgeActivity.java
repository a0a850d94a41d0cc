package com.valredex.sports.eight;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;

/**
 * Picture page of the theme, opened from the second banner of EightActivity: the theme's title
 * bar and, full width, the picture of that banner.
 */
public class EightImgeActivity extends WHBaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_eight_top);
		ImageView back = (ImageView) findViewById(R.id.topic_back);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.topic_text)).setText("全民健身日");
		((ImageView) findViewById(R.id.eight_img)).setImageResource(R.drawable.img_88_banner_1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topic_back) {
			finish();
		}
	}
}
