package com.valredex.sports.baidumap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.entity.LocateEntity;

/**
 * Shows one venue on the map: centred on it, with a marker and its name above the marker. The
 * venue comes in the extra "Locate" (a LocateEntity).
 */
public class LocateActivity extends WHBaseActivity implements View.OnClickListener {

	private MapView mMapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		ImageButton back = (ImageButton) findViewById(R.id.returnback);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.text);
		title.setText("场馆位置");

		LocateEntity locate = (LocateEntity) getIntent().getSerializableExtra("Locate");
		LatLng point = new LatLng(toDouble(locate.Latitude), toDouble(locate.Longitude));
		mMapView = (MapView) findViewById(R.id.bmapView_1);
		BaiduMap map = mMapView.getMap();
		map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(16)
				.build()));
		map.addOverlay(new MarkerOptions().position(point).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
		View pop = LayoutInflater.from(this).inflate(R.layout.layout_map_click, null);
		((TextView) pop.findViewById(R.id.v_name)).setText(locate.VenueName);
		// A negative y offset lifts the window above the marker's icon.
		map.showInfoWindow(new InfoWindow(pop, point, -47));
	}

	/**
	 * Coordinates travel as text; a missing or unreadable one counts as 0.
	 */
	private double toDouble(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.returnback) {
			finish();
		}
	}
}
