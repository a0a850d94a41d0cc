package com.valredex.sports.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;

/**
 * Text page. "RegisterORVenueInfo" 1 (an area's description tapped on the venue page) shows the
 * text passed as "areaproduce"; otherwise (2, the theme banner) it shows the notes kept in the
 * strings protocoltitle / readprotocol.
 */
public class ReadProtocol extends WHBaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_readprotocol);
		ImageButton back = (ImageButton) findViewById(R.id.returnback);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.text);
		TextView protocol = (TextView) findViewById(R.id.protocol);
		if (getIntent().getIntExtra("RegisterORVenueInfo", 0) == 1) {
			title.setText("场地介绍");
			protocol.setText(getIntent().getStringExtra("areaproduce"));
		} else {
			title.setText(R.string.protocoltitle);
			protocol.setText(R.string.readprotocol);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.returnback) {
			finish();
		}
	}
}
