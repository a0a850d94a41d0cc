package com.valredex.sports.activity;

import android.view.View;

import com.valredex.sports.util.SettingUtil;

/**
 * Pays a course order (extra "Order", an AllOrder with the course fields) the same way
 * PaymentActivity pays a venue order. It shows the course, its sport and its price; a paid
 * course order has no consume code page, so the screen says so and closes.
 */
public class PayDialogActivity extends PaymentActivity {

	@Override
	protected void showOrder() {
		pay_venue.setText(order.CourseTitle);
		pay_typename.setText(order.SportsEvents);
		pay_num.setVisibility(View.GONE);
		pay_price.setText("￥" + order.DiscountPrice);
	}

	@Override
	protected void onPaid() {
		SettingUtil.getInstance(getApplicationContext()).savePaySuccess(1);
		showToast("支付成功");
		finish();
	}
}
