package com.valredex.sports.splash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valredex.sports.R;

/**
 * First page of the guide that SplashActivity pages through; its "now" button is SplashActivity's.
 */
public class fragment1 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment, container, false);
		((ImageView) view.findViewById(R.id.image)).setImageResource(image());
		return view;
	}

	int image() {
		return R.drawable.img_splash_11;
	}
}
