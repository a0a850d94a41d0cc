/*
 * Shows the signed-in member's orders, filtered by the status string that arrives as the launching
 * intent's action. Pulling down reloads from page 0 and pulling up fetches the page held in the
 * page counter; both post to the same endpoint and merge results into orderLists. The adapter
 * holds that same list instance, so every change is made in place and then announced through
 * initAdapter. Swiping a row reveals delete and pay actions, and returning from payment with the
 * stored flag set to 1 or 2 reloads the list.
 */
package com.valredex.sports.venueorders;

import com.valredex.sports.config.UrlConfig;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.SwipeListView;
import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.activity.PaymentActivity;
import com.valredex.sports.adapter.AllOrdersAdapter;
import com.valredex.sports.entity.AllOrder;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AllOrders extends WHBaseActivity {

	private PullToRefreshSwipeListView mPullRefreshListView;
	private SwipeListView mSwipeListView;

	/**
	 * Shared by reference with the adapter, so it must be cleared and refilled, not reassigned,
	 * while the activity is alive.
	 */
	private List<AllOrder> orderLists = new ArrayList<AllOrder>();
	private List<AllOrder> orderListNew;

	private TextView list_null;

	private AllOrdersAdapter allOrdersAdapter;

	private int deletePositon = -1;

	private Member member;

	private String OrderStatus;

	/**
	 * Page number for the next request; it advances only when a response holds orders.
	 */
	private int page = 0;

	public static final String TAG = "0";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_all_orders);
		// The member comes from saved state first, else from the stored user JSON; an empty stored
		// string leaves member null.
		if (savedInstanceState != null)
			member = (Member) savedInstanceState.getSerializable("Member");
		else {
			String str = SettingUtil.getInstance(getApplicationContext())
					.getUser();
			if (!str.equals(""))
				member = (Member) JsonParser.getInstance(
						getApplicationContext()).jsonToObject(str, Member.class);
			else
				member = null;
		}

		initView();

	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshSwipeListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<SwipeListView> refreshView) {
						reFresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<SwipeListView> refreshView) {
						loadMore();
					}

				});
		mSwipeListView = mPullRefreshListView.getRefreshableView();
		// Matches the 80dp right-view width given to the adapter, so the swipe reveals exactly the
		// action buttons.
		mSwipeListView.setRightViewWidth(dp2px(80));
		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// Click positions run one ahead of orderLists here, so position 1 opens the first
				// order.
				bundle.putString("OrderNo",
						orderLists.get(position - 1).getOrderNo());
				turnToNextActivity(OrderDetailActivity.class, bundle);
			}
		});

		list_null = (TextView) findViewById(R.id.o_list_null);

		// The intent action is the status filter sent with every list request.
		OrderStatus = getIntent().getAction();

		// reFresh only starts the request; the adapter is built right away on the emptied list and
		// filled when the response arrives.
		reFresh();
		initAdapter();
	}

	private void initAdapter() {
		if (allOrdersAdapter == null) {
			allOrdersAdapter = new AllOrdersAdapter(this, dp2px(80),
					orderLists, member,
					new AllOrdersAdapter.IOnItemRightClickListener() {
						@Override
						public void onRightClick(View v, final int position) {
							mSwipeListView.resetItems();
							String status = orderLists.get(position)
									.getOrderStatus();
							// Orders with status 1, 2 or 9 are refused deletion; status 1 is also
							// the only one onPayClick acts on.
							if (status.equals("1") || status.equals("2")
									|| status.equals("9"))
								showToast("该类订单无法删除~");
							else
								AlertDialog(position);
						}
						
						@Override
						public void onPayClick(View v, int position) {
							String status = orderLists.get(position)
									.getOrderStatus();
							if (status.equals("1")) 
								toPay(position);
						}
					});
			mSwipeListView.setAdapter(allOrdersAdapter);

		} else {
			allOrdersAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 刷新
	 */
	private void reFresh() {
		// Resets the payment flag so onResume does not trigger a second reload for the same
		// payment.
		SettingUtil.getInstance(this).savePaySuccess(-1);
		page = 0;
		
		if (orderLists != null)
			orderLists.clear();
		
		AjaxParams params = new AjaxParams();
		params.put("json", getAllOrders(page));
		ProtocolManager
				.getInstance(this)
				.postJosn(
						UrlConfig.AREABOOKALREADY,
						params, refreshCallBack);
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {

		AjaxParams params = new AjaxParams();
		params.put("json", getAllOrders(page));
		ProtocolManager
				.getInstance(this)
				.postJosn(
						UrlConfig.AREABOOKALREADY,
						params, loadMoreCallBack);

	}

	// 刷新访问结果
	AjaxCallBack<String> refreshCallBack = new AjaxCallBack<String>() {
		@Override
		public void onSuccess(String result) {
			disMissDialog();

			// After onDestroy the list is null, so a response arriving late is dropped here.
			if (orderLists == null)
				return;
			// Cleared again because a load-more answer could have added rows after reFresh cleared
			// the list.
			orderLists.clear();
			
			orderListNew = JsonParser.getInstance(AllOrders.this).getOrdersList(result);
			if (orderListNew != null && !orderListNew.isEmpty()) {
				// Example: a non-empty first page moves page from 0 to 1, so the next pull-up asks
				// for start number "1".
				page++;
				orderLists.addAll(orderListNew);
			}
			// Ends the pull spinner; it is also called on failure so the list never stays stuck
			// refreshing.
			mPullRefreshListView.onRefreshComplete();
			modify();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			disMissDialog();
			showToast(strMsg);
			mPullRefreshListView.onRefreshComplete();
		}
	};

	// 加载更多访问结果
	AjaxCallBack<String> loadMoreCallBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String result) {
			disMissDialog();
			if (orderLists == null)
				return;

			orderListNew = JsonParser.getInstance(AllOrders.this).getOrdersList(
					result);
			if (orderListNew != null && !orderListNew.isEmpty()) {
				page++;
				orderLists.addAll(orderListNew);
			}
			mPullRefreshListView.onRefreshComplete();
			modify();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			disMissDialog();
			Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT)
					.show();
			mPullRefreshListView.onRefreshComplete();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		int fresh = SettingUtil.getInstance(this).getPaySuccess();
		// Values 1 and 2 cause a reload; the flag is then set to 0 so later resumes skip it.
		if (fresh == 1 || fresh == 2) {
			reFresh();
			SettingUtil.getInstance(this).savePaySuccess(0);
		}

	}

	/**
	 * 获取所有订单
	 * 
	 * @params pageNumber 当前页码
	 */
	private String getAllOrders(int pageNumber) {
		// Shows the progress dialog that each callback's disMissDialog hides.
		showMyDialog();
		// The start number sent is taken from the page field, which both reFresh and loadMore keep
		// current.
		String orderstartno = new StringBuilder(String.valueOf(page))
				.toString();
		String postoderstr = JsonUtil.postOrders(member.getPhoneNum(),
				OrderStatus, orderstartno);
		return postoderstr;
	}

	/**
	 * 数据集改变信息
	 */
	private void modify() {
		if (orderLists.isEmpty()) {
			list_null.setVisibility(View.VISIBLE);
			// Without a connection the placeholder keeps its existing text instead of the
			// no-orders message.
			if (Utils.isConnect(this))
				list_null.setText("抱歉，没有此类订单~");
		} else
			list_null.setVisibility(View.GONE);
		initAdapter();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("Member", member);
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	public void AlertDialog(int position) {
		// Remembered in a field because the confirm button runs delete() after this method has
		// returned.
		deletePositon = position;
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.layout_dialog_order_delete, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();
		// The custom layout is set after show(), once the dialog's window exists; since the dialog
		// cannot be cancelled, only its two buttons close it.
		dialog.getWindow().setContentView(layout);

		Button bt = (Button) layout.findViewById(R.id.dia_delete_sure);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				delete();
			}
		});
		Button btCancel = (Button) layout.findViewById(R.id.dia_delete_cancel);
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 删除订单
	 */
	private void delete() {
		// -1 means no deletion is pending, so a stray call does nothing.
		if (deletePositon != -1) {
			AllOrder order = orderLists.get(deletePositon);

			String orderNo = order.getOrderNo();
			String phonenum = member.PhoneNum;

			String postoderstr = JsonUtil.postOrderNo(phonenum, orderNo);
			AjaxParams params = new AjaxParams();
			params.put("json", postoderstr);
			ProtocolManager.getInstance(this).postJosn(
					UrlConfig.DELETEORDER,
					params, new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String result) {
							// parseRegister with 0 returns true only when the server reports
							// success; otherwise the row stays.
							boolean delete = JsonParser.getInstance(
									AllOrders.this).parseRegister(result, 0);
							if (delete) {
								// The row is removed locally by its stored index and the marker
								// reset, without reloading the list.
								orderLists.remove(deletePositon);
								allOrdersAdapter.notifyDataSetChanged();
								deletePositon = -1;
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							showToast(strMsg);
						}

					});
		}

	}
	
	/**
	 * 付款
	 */
	private void toPay(int position) {
		Bundle bundle = new Bundle();
		// The "In" value of 1 is passed with the serialized order to PaymentActivity, which later
		// sets the pay flag that onResume checks.
		bundle.putInt("In", 1);
		bundle.putSerializable("Order", orderLists.get(position));
		turnToNextActivity(PaymentActivity.class, bundle);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling these makes any callback still in flight return early at its null check.
		member = null;
		orderListNew = null;
		orderLists = null;
	}
}
