/*
 * Shows one member's course orders as a paged pull-to-refresh list, filtered by the order status
 * passed in as the launching intent's action. A refresh and a load-more both post a JSON request
 * built by getAllOrders, which also shows the progress dialog. Each callback hides that dialog,
 * updates the shared orderLists and calls modify. modify toggles the empty-list hint and refreshes
 * the adapter that holds that same list.
 */
package com.valredex.sports.classorder;

import com.valredex.sports.config.UrlConfig;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.adapter.AllClassOrderAdapter;
import com.valredex.sports.entity.AllOrder;
import com.valredex.sports.entity.Member;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.Utils;
import com.valredex.sports.view.VPullListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AllClassOrders extends WHBaseActivity implements
        AdapterView.OnItemClickListener, VPullListView.OnRefreshLoadingMoreListener, VPullListView.ListViewScrollListener {
    public static final String TAG = "0";
    /**
     * The adapter keeps this exact list object, so it is only cleared and appended to, never
     * reassigned.
     */
    private List<AllOrder> orderLists = new ArrayList<AllOrder>();
    private List<AllOrder> orderListNew;
    String OrderStatus;// 订单状态
    AllClassOrderAdapter allOrdersAdapter;
    Member member;
    /**
     * Next page to request; sent as the start number, so page 2 goes out as "2". It only advances
     * after a non-empty reply.
     */
    private int page = 0; // 当前页数

    @ViewInject(id = R.id.all_orders_list)
    private VPullListView all_orders;
    @ViewInject(id = R.id.list_null)
    TextView list_null; // 列表为空时的提示

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_all_class_orders);
        member = WhApplication.getUserInfo();
        initView();
    }

    private void initView() {
        FinalActivity.initInjectedView(this);
        // The intent action is used directly as the status filter in every request.
        OrderStatus = getIntent().getAction();
        all_orders.setOnRefreshListener(this);
        all_orders.setOnSorllListener(this);
        all_orders.setOnItemClickListener(this);
        initAdapter();
        reFresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Bundle bundle = new Bundle();
        // The clicked position is shifted down by one before indexing, so position 1 opens the
        // first order.
        bundle.putString("OrderNo", orderLists.get(position - 1).OrderNo);
        turnToNextActivity(ClassOrderDetailActivity.class, bundle);
    }

    private void initAdapter() {
        // Built once around orderLists; later calls only notify, which relies on the list being
        // mutated in place.
        if (allOrdersAdapter == null) {
            allOrdersAdapter = new AllClassOrderAdapter(this, orderLists,
                    member);
            all_orders.setAdapter(allOrdersAdapter);
        } else {
            allOrdersAdapter.notifyDataSetChanged();
        }
    }

    private void reFresh() {
        // A refresh always restarts from page 0, whatever was loaded before.
        page = 0;
        AjaxParams params = new AjaxParams();
        params.put("json", getAllOrders(page));
        ProtocolManager.getInstance(this).postJosn(
                UrlConfig.MyCourseList, params, refreshCallBack);
    }

    AjaxCallBack<String> refreshCallBack = new AjaxCallBack<String>() {

        public void onSuccess(String result) {
            disMissDialog();
            orderListNew = JsonParser.getInstance(AllClassOrders.this)
                    .getOrdersList(result);
            if (orderListNew != null && !orderListNew.isEmpty()) {
                // A non-empty first page moves page to 1, so the next load-more asks for page 1.
                page = page + 1;
                // Only a full page of exactly 10 re-enables loading more. A reply of 7 still sets
                // page to 1 but leaves load-more untouched.
                if (orderListNew.size() == 10) {
                    all_orders.onLoadMoreComplete(false);
                }
            }
            // Old rows are dropped only after a successful reply; on failure the current list
            // stays on screen.
            if (orderLists != null) {
                orderLists.clear();
            }
            if (orderListNew != null) {
                orderLists.addAll(orderListNew);
            }
            all_orders.onRefreshComplete();
            modify();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            disMissDialog();
            Toast.makeText(AllClassOrders.this, R.string.connect_fail,
                    Toast.LENGTH_SHORT).show();
            all_orders.onRefreshComplete();
        }

    };

    @Override
    public void onRefresh() {
        // Hides the empty hint while the request runs; modify shows it again if the result is
        // empty.
        list_null.setVisibility(View.GONE);
        orderListNew = null;
        reFresh();

    }

    @Override
    public void onLoadMore() {
        orderListNew = null;
        loadMore();
    }

    @Override
    public void onGoTop(boolean isGoTop) {
    }

    private void loadMore() {
        if(orderListNew!=null){
            orderListNew.clear();
        }
        AjaxParams params = new AjaxParams();
        params.put("json", getAllOrders(page));
        ProtocolManager.getInstance(this).postJosn(
                UrlConfig.MyCourseList, params, loadMoreCallBack);
    }

    AjaxCallBack<String> loadMoreCallBack = new AjaxCallBack<String>() {

        public void onSuccess(String result) {
            disMissDialog();
            orderListNew = JsonParser.getInstance(AllClassOrders.this)
                    .getOrdersList(result);
            // Appends non-empty pages and allows further loading. A null or empty reply passes
            // true to onLoadMoreComplete, and page stays put, so a retry asks for the same page.
            if (orderListNew != null && !orderListNew.isEmpty()) {
                page = page + 1;
                int orderSize = orderListNew.size();
                orderLists.addAll(orderListNew);
                all_orders.onLoadMoreComplete(false);
            } else {
                all_orders.onLoadMoreComplete(true);
            }
            modify();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            disMissDialog();
            Toast.makeText(getApplicationContext(), R.string.connect_fail,
                    Toast.LENGTH_SHORT).show();
            // A failed load-more passes false, unlike the empty-page case, so the user can try
            // again.
            all_orders.onLoadMoreComplete(false);
        }

    };

    protected void onResume() {
        super.onResume();
    }

    /**
     * The page argument shadows the field. Calling this shows the progress dialog as a side
     * effect, which every callback then dismisses.
     */
    private String getAllOrders(int page) {
        String phonenum = member.PhoneNum;
        showMyDialog(); // 弹出进度条

        String orderstartno = page + "";
        String postoderstr = JsonUtil.postOrders(phonenum, OrderStatus,
                orderstartno);
        return postoderstr;
    }

    private void modify() {
        if (orderLists.isEmpty()) {
            list_null.setVisibility(View.VISIBLE);
            // When the list is empty, the hint says there are no orders if the device is online,
            // and asks the user to check the connection if offline.
            if (Utils.isConnect(this)) {
                list_null.setText("暂无订单~");
            } else {
                list_null.setText("请检查网络连接~");
            }
        } else {
            list_null.setVisibility(View.GONE);
            
        }
        // Runs on every update, so the adapter is redrawn after each refresh or load-more.
        initAdapter();
    }
}
