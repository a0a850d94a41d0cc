package com.valredex.sports.splash;

import com.valredex.sports.R;

/**
 * Second page of the guide: fragment1 with another picture.
 */
public class fragment2 extends fragment1 {

	@Override
	int image() {
		return R.drawable.img_splash_21;
	}
}
