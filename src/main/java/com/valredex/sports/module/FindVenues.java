/*
 * Shows sports venues either as a paged pull-to-refresh list or as markers on a Baidu map,
 * filtered by sport, distance and sort choices from a FilterLayout. At startup the stored location
 * and city are read, then a main-thread handler re-checks the base class's location status until a
 * first load is allowed. Full reloads go through reFresh, which builds parameters in
 * postInfoForVenue and posts to one of two URLs chosen by modeMap. The refresh and load-more
 * callbacks fill venueLists for the list or venueMap for the map, and p counts loaded pages.
 * Opening a venue, from a row or a map popup, queries GetReversable (retried through handler
 * message 1) and starts one of two venue screens.
 */
package com.valredex.sports.module;

import com.valredex.sports.config.UrlConfig;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.activity.VenueActivity;
import com.valredex.sports.activity.VenueInfoActivity;
import com.valredex.sports.adapter.VenueListNoPicAdapter;
import com.valredex.sports.adapter.VenueListPicAdapter;
import com.valredex.sports.entity.CityEntity;
import com.valredex.sports.entity.SimpleVenues;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.search.SearchActivity;
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;
import com.valredex.sports.util.TimeCommonUtils;
import com.valredex.sports.util.Utils;
import com.valredex.sports.view.FilterLayout;
import com.valredex.sports.view.VPullListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 找场地
 */

public class FindVenues extends WHBaseActivity implements View.OnClickListener,
        VPullListView.OnRefreshLoadingMoreListener, FilterLayout.OnSelectListener,
        VPullListView.ListViewScrollListener, AdapterView.OnItemClickListener, BaiduMap.OnMarkerClickListener {
    public static final String TAG = "findvenues";

    @ViewInject(id = R.id.main_search)
    ImageView imgTitle;
    @ViewInject(id = R.id.main_txttitle)
    TextView txtTitle;
    @ViewInject(id = R.id.findvenue_list)
    private VPullListView lv;
    /**
     * Inflated in init and placed in base_filter; each request reads its sport, distance, sort and
     * mode values, so the filter must exist before any load.
     */
    private FilterLayout filter;
    private VenueListNoPicAdapter venueListNoPicAdapter;
    private VenueListPicAdapter venueListPicAdapter;
    private CityEntity city;
    private CityEntity locateInfo;
    private List<SimpleVenues> venueListsNew;// 下拉刷新、下拉加载的临时存放list
    /**
     * The one list object the adapters are built on; refreshes clear and refill it in place
     * instead of replacing it, so an adapter that is only notified still sees current data. It
     * becomes null in onDestroy, which loadMoreCallBack checks.
     */
    private List<SimpleVenues> venueLists = new ArrayList<SimpleVenues>();
    /**
     * Replaced on every map-mode refresh; its indices line up with the marker z-indices drawn in
     * initMap.
     */
    private List<SimpleVenues> venueMap;// 地图list
    /**
     * Venue being opened; the row click, the popup click, the retry in MyHandler and goVenueInfo
     * all read or write this field rather than passing a parameter through.
     */
    private SimpleVenues venue;
    private int reTry = 0;// 连接次数，请求完后置0
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    double CurLongitude, CurLatitude;// 所选城市地图中心点经纬度
    private InfoWindow mInfoWindow;// 弹窗
    /**
     * Number of pages loaded so far, sent as StartNo; reFresh resets it to 0 and the callbacks
     * raise it only when a response holds at least one venue.
     */
    private int p;// 网络请求页码
    private int modeMap = 0;// 0:普通模式；1：地图模式
    private int mode = 0;// 0:含图模式；1：不含图模式
    private int type = 1;    //1 正场 2 陪练
    private int sportid = 0;
    /**
     * Three '#'-separated integers that getSplite reads at indices 0, 1 and 2 as sportid, type and
     * mode; for example "0#1#0" gives sport 0, type 1 and mode 0, the picture list.
     */
    private String sportIDTypeMode;
    private MyHandler handler;
    @ViewInject(id = R.id.venuelist_null)
    TextView list_null;
    @ViewInject(id = R.id.base_filter)
    LinearLayout base_filter;
    @ViewInject(id = R.id.mapview)
    FrameLayout mapcontainer;
    @ViewInject(click = "onClick", id = R.id.shouye_search)
    ImageView search;
    @ViewInject(click = "onClick", id = R.id.mode_map)
    ImageView mode_map;
    @ViewInject(click = "onClick", id = R.id.back_findvenue)
    ImageButton back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised before setContentView because the layout contains the MapView
        // bmapView.
        SDKInitializer.initialize(getApplicationContext());
        // On recreation the saved combination is restored, but getSplite replaces it from
        // SettingUtil before each request is built.
        if (savedInstanceState != null) {
            DisplayUtil.init(this);
            sportIDTypeMode = savedInstanceState.getString("sportid");
        } else {
            sportIDTypeMode = "0#1#0";
        }
        setContentView(R.layout.activity_findvenues);
        FinalActivity.initInjectedView(this);
        getLocation();
        init();
    }

    private void getLocation() {
        String locationJson = SettingUtil.getInstance(getApplicationContext()).getLocation();
        locateInfo = (CityEntity) JsonParser.getInstance(getApplicationContext()).jsonToObject(locationJson, CityEntity.class);
        // 返回当前城市
        String cityJson = SettingUtil.getInstance(getApplicationContext()).getCity();
        city = (CityEntity) JsonParser.getInstance(getApplicationContext()).jsonToObject(cityJson, CityEntity.class);
    }

    private void init() {
        mMapView = (MapView) this.findViewById(R.id.bmapView);
        handler = new MyHandler(this);

        filter = (FilterLayout) LayoutInflater.from(this).inflate(R.layout.layout_base_filter, null);
        // The filter is added only when the container is empty, so base_filter never ends up
        // holding two filters.
        if (base_filter.getChildCount() == 0)
            base_filter.addView(filter);
        filter.setOnSelectListener(FindVenues.this);
        mode_map.setOnClickListener(this);

        initView();
    }

    private void initView() {
        txtTitle.setVisibility(View.VISIBLE);
        imgTitle.setVisibility(View.INVISIBLE);
        txtTitle.setText("场馆");
        search.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        lv.setOnRefreshListener(this);// 设置下拉刷新/下拉加载监听器
        lv.setOnSorllListener(this);
        initAdapter();
        // Message 0 runs initMode, which keeps re-posting itself every second until loading may
        // start.
        handler.sendEmptyMessage(0);// 判断定位状态后加载数据
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Row positions run one above venueLists indices, so row 1 maps to
                // venueLists.get(0).
                venue = venueLists.get(position - 1);
                // The venue's sport is taken from the current filter choice rather than from the
                // server data.
                venue.SportsEventsID = filter.getSportAttr();
                getVenueType(venue);
            }
        });
    }

    private void getSplite() {
        sportIDTypeMode = SettingUtil.getInstance(getApplicationContext()).getSportID();
        sportid = Utils.strSplit(sportIDTypeMode, 0);
        type = Utils.strSplit(sportIDTypeMode, 1);
        mode = Utils.strSplit(sportIDTypeMode, 2);
    }

    private void initAdapter() {
        // An adapter is created and attached only when its field is null, which
        // postInfoForVenue(0) forces on each refresh; otherwise the existing adapter is just
        // notified.
        if (mode == 0) {// 含图模式
            if (venueListPicAdapter == null) {
                venueListPicAdapter = new VenueListPicAdapter(this, venueLists, 0);
                lv.setAdapter(venueListPicAdapter);
            } else {
                venueListPicAdapter.notifyDataSetChanged();
            }
        } else {// 不含图模式
            if (venueListNoPicAdapter == null) {
                venueListNoPicAdapter = new VenueListNoPicAdapter(this, venueLists);
                lv.setAdapter(venueListNoPicAdapter);
            } else {
                venueListNoPicAdapter.notifyDataSetChanged();
            }
        }
    }

    public void onClick(View v) {
        // Taps that isFastDoubleClick flags as too quick are dropped, so one tap cannot open two
        // screens.
        if (!TimeCommonUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.shouye_search:// 搜索
                    turnToNextActivity(SearchActivity.class);
                    break;
                case R.id.back_findvenue:// 退出界面
                    finish();
                    break;
                case R.id.mode_map://地图按钮
                    // Setting mode 0 before changeMode means this button always switches back to
                    // the list view.
                    filter.setModeAttr(0);
                    changeMode();
                    break;
            }
        }
    }

    private void initMode() {
        // lacateSuccess comes from the base class; 0 or 1 starts loading, and any other value
        // re-posts message 0 after 1000 ms, so the check repeats until it passes.
        int result = lacateSuccess();
        if ((result == 1) || (result == 0)) {// 不需要定位 || 定位成功
            reFresh();// 获取网络数据刷新
            // The filter loads its own data only when getFlag reports it has not done so yet.
            if(!filter.getFlag()){
                filter.getInfo();
            }
        } else {// 定位失败，1s后重新判断
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    public AjaxParams postInfoForVenue(int page) {
        // Page 0 marks a fresh load: dropping both adapters makes initAdapter build and attach a
        // new one for the refilled list.
        if (page == 0) {
            venueListNoPicAdapter = null;
            venueListPicAdapter = null;
        }

        getSplite();

        // The first character is the parent mode and everything from index 2 on is the child mode,
        // e.g. "3#500" gives "3" and "500"; an empty value yields parent "0" and child "".
        String disFilter = filter.getDisAttr();
        String ParentSiftMode = "0", ChildSiftMode = "";
        if (!disFilter.equals("")) {
            ParentSiftMode = disFilter.substring(0, 1);
            ChildSiftMode = disFilter.substring(2);
        }
        String SportsEventsID = sportid + "";
        // Without a stored location, fixed default coordinates are sent instead.
        String CurLongitude = locateInfo != null ? locateInfo.Lontitude + ""
                : "120.204561";
        String latitude = locateInfo != null ? locateInfo.Latitude + ""
                : "30.214941";
        String SortMode = filter.getSortAttr();
        String StartNo = page + ""; 
        // modeMap is sent as Mode, so the server is told whether the list or the map asked.
        int Mode = modeMap; 

        return JsonUtil.postInfoGetList(SportsEventsID, CurLongitude,
                latitude, city.ID + "", SortMode, StartNo, ParentSiftMode,
                ChildSiftMode, Mode, type);
    }

    /**
     * 改变模式
     */
    private void changeMode() {
        // Only 0 and 1 change the views; any other value leaves the screen as it was.
        modeMap = filter.getModeAttr();
        switch (modeMap) {
            case 0:// 普通模式
                mapcontainer.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
                base_filter.setVisibility(View.VISIBLE);
                break;
            case 1:// 地图模式
                base_filter.setVisibility(View.GONE);
                lv.setVisibility(View.GONE);
                mapcontainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        list_null.setVisibility(View.GONE);
        // Dropping the previous page means the refresh callback starts from an empty temporary
        // list.
        venueListsNew = null;
        reFresh();
    }

    public void reFresh() {
        if (!Utils.isConnect(this)) {// 无网络弹窗
            dialogConnect();
        } else {// 有网络请求数据
            // changeMode runs first so modeMap is current before it picks the URL and is sent as
            // Mode in the parameters.
            changeMode();// 改变模式
            p = 0;
            if (modeMap == 1) {// 地图
                ProtocolManager
                        .getInstance(FindVenues.this)
                        .postJosn(UrlConfig.VENUELIST_2,
                                postInfoForVenue(p), refreshCallBack);
            } else {
                ProtocolManager.getInstance(this).postJosn(
                        UrlConfig.VENUELIST_1, postInfoForVenue(p),
                        refreshCallBack);
            }
            // The dialog is shown after the request is queued and is closed by either refresh
            // callback.
            showMyDialog();
        }
    }

    AjaxCallBack<String> refreshCallBack = new AjaxCallBack<String>() {
        @Override
        public void onSuccess(String t) {
            disMissDialog();
            // The result is routed by modeMap as it is when the response arrives.
            if (modeMap == 0) {
                venueListsNew = JsonParser.getInstance(getApplicationContext())
                        .getVenuesList(t);
                if (venueListsNew != null && !venueListsNew.isEmpty()) {
                    p++;
                    // A page of exactly 20 is treated as possibly followed by more, and any
                    // shorter page passes true, here and in load-more.
                    if (venueListsNew.size() == 20) {
                        lv.onLoadMoreComplete(false);// 加载刷新
                    } else {
                        lv.onLoadMoreComplete(true);
                    }
                }
                // Clearing in place keeps the list object the adapters hold; a null parse result
                // leaves the list empty.
                if (venueLists != null) {
                    venueLists.clear();
                }
                if (venueListsNew != null) {
                    if (venueLists == null) {
                        venueLists = new ArrayList<SimpleVenues>();
                    }
                    venueLists.addAll(venueListsNew);
                }
                // modify updates the empty-list text and rebinds or notifies the adapter.
                modify();
            } else if (modeMap == 1) {
                if (venueMap != null) {
                    venueMap.clear();
                }
                venueMap = JsonParser.getInstance(getApplicationContext())
                        .getVenuesList(t);
                // Map data only draws after a centre is chosen, which finishes through handler
                // message 2.
                initMapCenter();
            }
            // The pull-to-refresh header is closed whatever the mode.
            lv.onRefreshComplete();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            disMissDialog();
            // On failure the previous list or map is left as it was.
            Toast.makeText(getApplicationContext(), R.string.connect_fail,
                    Toast.LENGTH_SHORT).show();
            lv.onRefreshComplete();
        }
    };

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        if (!Utils.isConnect(this)) {// 无网络弹窗
            dialogConnect();
        } else {// 有网络请求数据
            venueListsNew = null;
            if (venueListsNew != null)
                venueListsNew.clear();
            // Load-more always uses the list URL and asks for page p, the count of pages already
            // loaded.
            ProtocolManager.getInstance(this).postJosn(
                    UrlConfig.VENUELIST_1, postInfoForVenue(p),
                    loadMoreCallBack);
            showMyDialog();
        }
    }

    AjaxCallBack<String> loadMoreCallBack = new AjaxCallBack<String>() {
        public void onSuccess(String result) {
            disMissDialog();
            // After onDestroy the lists are null, so a late response is ignored.
            if (venueLists == null)
                return;
            venueListsNew = JsonParser.getInstance(getApplicationContext())
                    .getVenuesList(result);
            if (venueListsNew != null && !venueListsNew.isEmpty()) {
                p++;
                venueLists.addAll(venueListsNew);
            }
            // A null parse result also marks the end of the list.
            lv.onLoadMoreComplete(venueListsNew == null || venueListsNew.size() < 20);// 停止加载更多
            modify();
        }

        public void onFailure(Throwable t, int errorNo, String strMsg) {
            disMissDialog();
            lv.onLoadMoreComplete(false);// 停止加载更多
        }
    };

    /**
     * Static with a WeakReference so pending messages, such as the repeating one-second initMode
     * check, do not keep a finished activity alive; messages for a collected activity are dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<FindVenues> mOuter;

        public MyHandler(FindVenues activity) {
            mOuter = new WeakReference<FindVenues>(activity);
        }

        public void handleMessage(Message msg) {
            FindVenues outer = mOuter.get();
            if (outer == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    outer.initMode();// 初始化结束后加载网络数据
                    break;
                case 1:
                    outer.getVenueType(outer.venue);
                    break;
                case 2:
                    outer.initMap();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 根据获得的地图中心点，初始化地图
     */
    private void initMapCenter() {
        try {
            // A null city, city.Name or locateInfo throws here and falls through to the catch
            // below.
            if (city.Name.equals(locateInfo.Name)) {// 当前城市就是定位城市
                flag = true;
                CurLongitude = locateInfo != null ? locateInfo.Lontitude
                        : 120.204561;
                CurLatitude = locateInfo != null ? locateInfo.Latitude
                        : 30.214941;
                // When the chosen city is where the user is, the located point is the centre and
                // the map is drawn right away.
                handler.sendEmptyMessage(2);
            } else {
                flag = false;
                // Any other city is centred from an asynchronous geocoder lookup, whose callbacks
                // each post message 2.
                GetJsonObject(city.Name);
            }
        } catch (Exception ex) {// 有的用户城市为空
            // On any exception the map still draws, centred on the located point, or on the
            // default coordinates when locateInfo is null.
            flag = true;
            CurLongitude = locateInfo != null ? locateInfo.Lontitude
                    : 120.204561;
            CurLatitude = locateInfo != null ? locateInfo.Latitude : 30.214941;
            handler.sendEmptyMessage(2);
        }
    }

    private void initMap() {
        mBaiduMap = mMapView.getMap();
        // Clearing first removes earlier markers and any open info window before this redraw.
        mBaiduMap.clear();
        LatLng cenpt = new LatLng(CurLatitude, CurLongitude);
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(13)
                .build();

        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);

        // With flag set the centre is the user's position, so the position marker goes at the
        // centre; otherwise the map centres on the city and the marker goes at the located point
        // or the defaults.
        if (flag) {// 当前城市=定位城市
            BitmapDescriptor bitmapMY = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_geo);
            OverlayOptions optionMY = new MarkerOptions().position(cenpt).icon(
                    bitmapMY);
            mBaiduMap.addOverlay(optionMY);
        } else {
            double CurLongitude = locateInfo != null ? locateInfo.Lontitude
                    : 120.204561;
            double CurLatitude = locateInfo != null ? locateInfo.Latitude : 30.214941;
            LatLng cenpt1 = new LatLng(CurLatitude, CurLongitude);
            BitmapDescriptor bitmapMY = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
            OverlayOptions optionMY = new MarkerOptions().position(cenpt1).icon(bitmapMY);
            mBaiduMap.addOverlay(optionMY);
        }

        setMarkerClick();// 设置点击事件

        if (venueMap != null) {
            for (int i = 0; i < venueMap.size(); i++) {
                SimpleVenues sim = venueMap.get(i);
                LatLng point = new LatLng(sim.Location.lat, sim.Location.lon);
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
                // zIndex(i + 1) is how a marker is matched to its venue when clicked; the location
                // marker keeps zIndex 0.
                OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(i + 1);
                mBaiduMap.addOverlay(option);
            }
        } else {
            // Without venue data even the position marker just added is removed.
            mBaiduMap.clear();
        }
    }

    /**
     * True when the map centre is the user's own position; set by initMapCenter and read in
     * initMap.
     */
    boolean flag = true;

    /**
     * 获取城市中心点经纬度
     */
    private void GetJsonObject(String cityName) {
        // The geocoder is queried with the city name plus the suffix "市", asking for JSON output.
        String addStr = cityName + "市";
        String url = UrlConfig.GEOCODER + "?address=" + addStr + "&output=json&ak=YOUR_BAIDU_AK";
        ProtocolManager.getInstance(getApplicationContext()).getJson(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    // Coordinates are read from result.location; any missing key or bad JSON goes
                    // to the fallback below.
                    JSONObject object1 = jsonObject.getJSONObject("result").getJSONObject("location");
                    CurLatitude = object1.getDouble("lat");
                    CurLongitude = object1.getDouble("lng");
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    CurLongitude = locateInfo != null ? locateInfo.Lontitude : 120.204561;
                    CurLatitude = locateInfo != null ? locateInfo.Latitude : 30.214941;
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A failed request falls back the same way, so the map is still drawn once.
                CurLongitude = locateInfo != null ? locateInfo.Lontitude : 120.204561;
                CurLatitude = locateInfo != null ? locateInfo.Latitude : 30.214941;
                handler.sendEmptyMessage(2);
            }
        });
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        return false;
    }

    private void setMarkerClick() {
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                TextView text = new TextView(getApplicationContext());
                text.setBackgroundResource(R.drawable.popup);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                text.setLayoutParams(params);
                // The z-index set while drawing is one above the marker's index into venueMap.
                // Changing the z-index, or replacing venueMap without redrawing, breaks this lookup.
                final int position = marker.getZIndex() - 1;
                // The position marker has z-index 0 and so gives -1 here, so tapping it opens no
                // popup.
                if (venueMap == null || position < 0 || position >= venueMap.size()) {
                    return true;
                }
                text.setText(venueMap.get(position).VenueName);
                text.setTextColor(getResources().getColor(R.color.common_button));
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Tapping the popup makes this venue current and fetches its type.
                        venue = venueMap.get(position);
                        getVenueType(venue);
                    }
                });
                LatLng ll = marker.getPosition();
                // The popup is anchored at the marker's position, shifted by -47 on the vertical
                // axis.
                mInfoWindow = new InfoWindow(text, ll, -47);
                mBaiduMap.showInfoWindow(mInfoWindow);
                return true;
            }
        });
    }

    @Override
    public void onGoTop(boolean isGoTop) {
    }

    /**
     * In list mode it shows or hides the empty-list message and refreshes the adapter; in map mode
     * the message stays hidden.
     */
    private void modify() {
        if (modeMap == 0) {
            if (venueLists.isEmpty()) {
                list_null.setVisibility(View.VISIBLE);
                list_null.setText("当前条件下暂时没有合适场馆，试试其他条件吧~");
            } else {
                list_null.setVisibility(View.GONE);
            }
            initAdapter();
        } else {
            list_null.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBaiduMap is set only in initMap, so the map view gets lifecycle calls only after it has
        // been drawn once.
        if (mBaiduMap != null)
            mMapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "sportid", the key onCreate reads back.
        outState.putString("sportid", sportIDTypeMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView is destroyed along with the activity, and the filter gets the chance to
        // release its own resources.
        mMapView.onDestroy();
        filter.recycle();
        venue = null;
        venueListsNew = null;
        venueMap = null;
        // Nulling the lists lets late callbacks detect a finished activity, as loadMoreCallBack
        // does.
        venueLists = null;
    }

    public void onPause() {
        super.onPause();
        if (mBaiduMap != null)
            mMapView.onPause();
    }

    @Override
    public void onSelect() {
        // A filter change asks the list view to refresh, so results reload with the new choice.
        lv.refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    /**
     * 获取场馆类型
     *
     * @param venue
     */
    private void getVenueType(final SimpleVenues venue) {
        if (!Utils.isConnect(this)) {// 无网络弹窗
            dialogConnect();
        } else {// 有网络请求数据
            // The venue's ID is read before the request, so a null venue fails here and nothing is
            // sent.
            String venueID = venue.VenueID;
            showMyDialog();
            // The query carries the app version prefixed with "A", the WHID and the venue ID.
            ProtocolManager.getInstance(FindVenues.this).getJson(UrlConfig.GetReversable
                    + "?AppVer=A" + WhApplication.getAppVer()
                    + "&WHID=" + WhApplication.getWHID() + "&VenueID=" + venueID,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            try {
                                // Failures retry through message 1, which reloads the venue field:
                                // attempts fail with reTry 0 and 1 and retry, and a third failure
                                // with reTry 2 resets the count and closes the dialog, so three
                                // attempts in all.
                                if (reTry < 2) {
                                    reTry++;
                                    handler.sendEmptyMessage(1);
                                } else {
                                    reTry = 0;
                                    disMissDialog();
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            try {
                                disMissDialog();
                                reTry = 0;
                                // An answer of "1" opens VenueInfoActivity and any other answer
                                // opens VenueActivity; parse errors are swallowed and open
                                // nothing.
                                if (JsonParser.getInstance(getApplicationContext())
                                        .getReversable(t).equals("1")) {// 报时场馆
                                    goVenueInfo(1);
                                } else {
                                    goVenueInfo(0);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
        }
    }

    private void goVenueInfo(int type) {
        // Reads the venue field, not the value checked in getVenueType, so that field must still
        // hold the same venue here.
        Bundle bundle = new Bundle();
        bundle.putString("VenueID", venue.VenueID);
        bundle.putString("VenueName", venue.VenueName);
        bundle.putString("Entrance", "1");
        if (type == 0) {// 普通场馆
            turnToNextActivity(VenueActivity.class, bundle);
        } else if (type == 1) {// 报时场馆
            turnToNextActivity(VenueInfoActivity.class, bundle);
        }
    }

}
