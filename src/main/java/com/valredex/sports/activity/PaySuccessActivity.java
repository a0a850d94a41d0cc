/*
 * Shows the confirmation screen after a payment, built from the order JSON that SettingUtil stored
 * as the pay order. onCreate parses that JSON into the shared order field, fills the venue, item
 * and count views, then calls getPwd, which fetches the consume key from the server asynchronously
 * and shows it. The back button records a pay-success flag and returns to the nearest venue screen
 * on the activity stack. The detail button opens OrderDetailActivity for the same order.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valredex.sports.ActivityStack;
import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.entity.AllOrder;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.venueorders.OrderDetailActivity;
import com.valredex.sports.venueorders.OrdersManager;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class PaySuccessActivity extends WHBaseActivity implements View.OnClickListener {
    ImageButton back;
    TextView title;

    TextView paysuccess_venue;
    TextView paysuccess_name;
    TextView paysuccess_num;
    TextView paysuccess_pwd;

    /**
     * Stays empty unless the server reply carries result code "100" or "0".
     */
    String orderpwd = "";
    AllOrder order;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_paysuccess);

        back = (ImageButton) findViewById(R.id.returnback);
        back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.text);
        title.setText("支付成功");

        paysuccess_venue = (TextView) findViewById(R.id.paysuccess_venue);
        paysuccess_name = (TextView) findViewById(R.id.paysuccess_name);
        paysuccess_num = (TextView) findViewById(R.id.paysuccess_num);
        paysuccess_pwd = (TextView) findViewById(R.id.paysuccess_pwd);

        findViewById(R.id.paysuccess_detail).setOnClickListener(this);

        String o = SettingUtil.getInstance(PaySuccessActivity.this).getPayOrder();
        order = JsonParser.getInstance(PaySuccessActivity.this).GetObject(o, AllOrder.class);
        // When parsing gives null, the activity finishes and getPwd is never called, so no request
        // is sent without an order.
        if (order == null) {
            showToast("出错了");
            finish();
        } else {
            paysuccess_venue.setText(order.getVenueName());
            // For order type "0" the area type is shown in place of the item name.
            if (order.getOrderType().equals("0")) {
                paysuccess_name.setText(order.getAreaType());
            } else {
                paysuccess_name.setText(order.getName());
            }
            // A number of 2 displays as "x 2".
            paysuccess_num.setText("x " + order.getNumber());

            getPwd();
        }
    }

    private void getPwd() {
        // The order number goes through JsonUtil.getOrderPwd before it is appended to
        // UrlConfig.ORDERNO; this depends on order already being set by onCreate.
        String orderno = JsonUtil.getOrderPwd(order.getOrderNo());
        String url = UrlConfig.ORDERNO + orderno;
        ProtocolManager.getInstance(this).getJson(url, new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showToast(strMsg);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                // If the reply is not JSON or lacks these keys, an error message is shown.
                try {
                    JSONObject consume = new JSONObject(t);
                    // Both "100" and "0" count as success. ConsumeKey is read from the top level
                    // of the reply, not from inside Response.
                    if (consume.getJSONObject("Response").getString("ResultCode").equals("100")
                            || consume.getJSONObject("Response").getString("ResultCode").equals("0")) {
                        orderpwd = consume.getString("ConsumeKey");
                        paysuccess_pwd.setText(orderpwd);
                    } else {
                        // Any other result code shows the server's ResultMessage as a toast.
                        showToast(consume.getJSONObject("Response").getString("ResultMessage"));
                    }
                } catch (Exception e) {
                    showToast("出错了");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback in getPwd uses only the views and orderpwd, not order, so a reply that
        // arrives late does not read this cleared field.
        order = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.returnback) {
            backToVenueDetail();
        } else if (v.getId() == R.id.paysuccess_detail) {
            Bundle bundle = new Bundle();
            // The detail screen receives the order number under the key "OrderNo".
            bundle.putString("OrderNo", order.getOrderNo());
            turnToActivity(OrderDetailActivity.class, bundle);
        }
    }

    private void backToVenueDetail() {
        // Flag 1 is saved before the navigation below.
        SettingUtil.getInstance(PaySuccessActivity.this).savePaySuccess(1);
        // VenueInfoActivity is tried first, then VenueActivity; if neither is on the stack,
        // OrdersManager opens.
        if (ActivityStack.contain(VenueInfoActivity.class)) {
            turnToActivity(VenueInfoActivity.class);
        } else if (ActivityStack.contain(VenueActivity.class)) {
            turnToActivity(VenueActivity.class);
        } else {
            turnToActivity(OrdersManager.class);
        }
    }
}
