/*
 * Loads one venue's detail from the "VenueID" extra and writes it into the shared text layout. The
 * fixed title shows first, and the venue's name replaces it once the server answers; the loading
 * dialog covers the request and closes on success or failure.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.entity.SimpleVenues;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Introduction of the venue given in the extra "VenueID": its name as the title and its
 * description, from the venue detail that VenueActivity also loads.
 */
public class VenueInfoTextActivity extends WHBaseActivity implements View.OnClickListener {

	private TextView title;
	private TextView protocol;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_readprotocol);
		ImageButton back = (ImageButton) findViewById(R.id.returnback);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.text);
		title.setText("场馆介绍");
		protocol = (TextView) findViewById(R.id.protocol);
		// The request starts only after both text views are found, because its callback writes
		// into them.
		getVenueInfo(getIntent().getStringExtra("VenueID"));
	}

	private void getVenueInfo(String venueID) {
		showMyDialog();
		AjaxParams params = new AjaxParams();
		params.put("json", JsonUtil.getVenueInfo(venueID, 0, ""));
		ProtocolManager.getInstance(this).postJosn(UrlConfig.VENUEDINFO, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				disMissDialog();
				// A null result leaves the fixed title and the layout's description text
				// unchanged, with no toast.
				SimpleVenues venue = JsonParser.getInstance(VenueInfoTextActivity.this).returnVenueInfo(t);
				if (venue != null) {
					title.setText(venue.VenueName);
					protocol.setText(venue.Desc);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				disMissDialog();
				// Example: errorNo 0 (no answer) toasts connect_fail, 503 toasts
				// connect_fail_server, and 404 toasts connect_fail_unknow.
				showConnectFailToast(errorNo);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.returnback) {
			finish();
		}
	}
}
