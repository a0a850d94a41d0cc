package com.valredex.sports.splash;

import com.valredex.sports.R;

/**
 * Third page of the guide: fragment1 with another picture.
 */
public class fragment3 extends fragment1 {

	@Override
	int image() {
		return R.drawable.img_splash_31;
	}
}
