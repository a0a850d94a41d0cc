/*
 * Filter bar of four tabs (sport, distance, price, sort). Each tab opens a drop-down list and
 * records the chosen value as a string, which the host reads back through the getters once the
 * select listener fires. Tapping a tab styles it and shows its list in one PopupWindow, above a
 * second full-width translucent overlay. Choosing an item stores the value, dismisses the windows
 * and notifies; onDismiss then restores every tab. getInfo must run after inflation: it loads the
 * saved city, then a weakly held handler fetches sports from the server and builds the district
 * list a second later.
 */
package com.valredex.sports.view;

import com.valredex.sports.config.UrlConfig;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.adapter.FilterSortAdapter;
import com.valredex.sports.adapter.LeftFilterListDisAdapter;
import com.valredex.sports.adapter.RightFilterListDisAdapter;
import com.valredex.sports.citypicker.CityPicker;
import com.valredex.sports.citypicker.Cityinfo;
import com.valredex.sports.entity.CityEntity;
import com.valredex.sports.entity.Region;
import com.valredex.sports.entity.SportsAll;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.LogManager;
import com.valredex.sports.util.SettingUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 筛选栏：运动项目、距离、价格、排序
 */
public class FilterDaziLayout extends RadioGroup implements
        View.OnClickListener, PopupWindow.OnDismissListener {

    // 运动项目
    private static final int TYPE_SPORT = 1;
    // 附近
    private static final int TYPE_DIS = 2;
    // 价格
    private static final int TYPE_COST = 3;
    // 排序
    private static final int TYPE_SORT = 4;

    private OnSelectListener li;

    /**
     * Tab containers; onClick dispatches on their ids and the drop-downs are anchored below them.
     */
    private Relative disFilterParent;
    private Relative sortFilterParent;
    private Relative costFilterParent;
    private Relative sportFilterParent;

    /**
     * The drop-down holding the active list; it is created once on first open, then resized and
     * refilled for whichever tab is tapped.
     */
    private PopupWindow popupWindow;
    /**
     * Full-width translucent overlay shown together with the drop-down; both windows use this
     * class as dismiss listener, and onDismiss always closes the overlay, so closing the list also
     * removes the dimming.
     */
    private PopupWindow popupWindow1;
    private LinearLayout sportView;
    private LinearLayout filterCostView;
    private LinearLayout sortView;
    private RelativeLayout filterListViews;

    private TextView sportFilter; // 运动
    private ImageView sportFilterImg;
    private TextView disFilter;
    private ImageView disFilterImg;
    private TextView sortFilter;
    private ImageView sortFilterImg;
    private TextView costFilter;
    private ImageView costFilterImg;

    /**
     * Created in onFinishInflate, so getInfo must not be called before the layout is inflated.
     */
    private MyDaziHandler mHandler;

    public static final String TAG = "region"; // 区域
    private Context context;

    /**
     * -1 when no list is open, otherwise 0 to 3 for the sport, distance, price or sort tab;
     * onClick sets it and onDismiss reads it to rotate that tab's arrow back.
     */
    private int whichFilterShow = -1;

    // 当前选中的筛选条件
    private String sortAttr = "0";// sort:排序类型 0_附近 1_最新 2_价格
    private String disAttr = "";// region:区域 格式为"左侧位置,右侧ID"，全城第一项为空
    private String priceAttr = "0";// price:价格类型 0_全部 1_收费 2_免费 3_面议
    private String sportEventIDAttr = "0";// sport 运动项目类型ID
    /**
     * Sport groups from the server. It is null after a failed fetch until a retry succeeds, and
     * selectSport indexes it by group and child position.
     */
    private List<SportsAll> userSports = new ArrayList<SportsAll>();

    /**
     * Set by getInfo so callers can tell whether loading has been started.
     */
    private boolean flag = false;

    /**
     * rotate turns a tab arrow 45 degrees when its list opens; recoverRotate turns it back on
     * dismiss.
     */
    RotateAnimation rotate, recoverRotate;

    public FilterDaziLayout(Context context) {
        super(context);
        this.context = context;
    }

    public FilterDaziLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHandler = new MyDaziHandler(this);
        initViews();
        setListener();
    }

    private CityEntity city;

    /**
     * Reads the saved city JSON from settings and parses it into city, whose ID and Name
     * getHangZhouRegion needs.
     */
    public void getLocation() {
        // 获取位置
        String mlocation = SettingUtil.getInstance(
                context.getApplicationContext()).getCity();
        this.city = (CityEntity) JsonParser.getInstance(
                context.getApplicationContext()).jsonToObject(mlocation,
                CityEntity.class);
        LogManager.e("filterDazi", city.Name);

    }

    /**
     * The city is read at once. After one second, message 0 fetches the sport list and message 1
     * builds the district list from that city, so getLocation has to come before the messages are
     * handled.
     */
    public void getInfo() {
        flag = true;
        getLocation();
        mHandler.sendEmptyMessageDelayed(0, 1 * 1000);
        mHandler.sendEmptyMessageDelayed(1, 1 * 1000);

    }

    public boolean getFlag() {
        return flag;
    }

    /**
     * Left column of the distance filter; its positions 0 and 1 are what disAttrLeft stores and
     * what getRegions is indexed with.
     */
    public List<Region> getLeftRegion() {
        List<Region> regionLeft = new ArrayList<Region>();
        Region r1 = new Region();
        r1.name = "全城";
        regionLeft.add(r1);

        Region r2 = new Region();
        r2.name = "附近";
        regionLeft.add(r2);
        return regionLeft;
    }

    /**
     * Refills subregions in place rather than reassigning it, because the first group built by
     * getRegions holds this same list, so the right adapter sees the change after
     * notifyDataSetChanged. Entry 0 is the city itself, followed by the districts of the
     * CityPicker entry whose id equals city.ID; with no matching entry only the city is listed.
     */
    public void getHangZhouRegion() {

        subregions.clear();
        area_my.clear();
        CityPicker cityp = new CityPicker(context);
        for (int i = 0; i < cityp.area_my.size(); i++) {
            if (cityp.area_my.get(i).getId().equals(city.ID + "")) {
                area_my = cityp.area_my.get(i).Array;
            }
        }

        Region rr = new Region();
        rr.id = city.ID + "";
        rr.name = city.Name;
        subregions.add(rr);

        for (int i = 0; i < area_my.size(); i++) {
            Region r = new Region();
            r.id = area_my.get(i).getId();
            r.name = area_my.get(i).getName();
            subregions.add(r);
        }
        // rightAdapter exists only after the distance list has been opened once; before that,
        // setDistance reads the filled list when it builds the adapter.
        if (rightAdapter != null) {
            rightAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends two groups to the shared regions list and returns it: the city group backed by
     * subregions, and a fixed distance group with ids 0 to 4 for 500m to 5km. Callers index the
     * result with the left position, 0 for 全城 and 1 for 附近.
     */
    private List<Region> getRegions() {
        Region r1 = new Region();
        r1.subRegion = subregions;
        regions.add(r1);

        Region r2 = new Region();
        r2.subRegion = new ArrayList<Region>();
        r2.subRegion.add(new Region("0", "500m"));
        r2.subRegion.add(new Region("1", "1km"));
        r2.subRegion.add(new Region("2", "2km"));
        r2.subRegion.add(new Region("3", "3km"));
        r2.subRegion.add(new Region("4", "5km"));

        regions.add(r2);

        return regions;
    }

    BaseExpandableAdapter adapterEx;

    private void initViews() {

        sportFilterParent = (Relative) findViewById(R.id.dazi_rd1);
        disFilterParent = (Relative) findViewById(R.id.dazi_rd2);
        costFilterParent = (Relative) findViewById(R.id.dazi_rd3);
        sortFilterParent = (Relative) findViewById(R.id.dazi_rd4);

        sportFilter = (TextView) findViewById(R.id.dazi_rd1_tv);
        disFilter = (TextView) findViewById(R.id.dazi_rd2_tv);
        costFilter = (TextView) findViewById(R.id.dazi_rd3_tv);
        sortFilter = (TextView) findViewById(R.id.dazi_rd4_tv);

        sportFilterImg = (ImageView) findViewById(R.id.dazi_rd1_img);
        disFilterImg = (ImageView) findViewById(R.id.dazi_rd2_img);
        costFilterImg = (ImageView) findViewById(R.id.dazi_rd3_img);
        sortFilterImg = (ImageView) findViewById(R.id.dazi_rd4_img);

        // The animations must exist before any tab click starts them.
        initAnimation();
    }

    private void setListener() {
        sportFilterParent.setOnClickListener(this);
        disFilterParent.setOnClickListener(this);
        sortFilterParent.setOnClickListener(this);
        costFilterParent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dazi_rd1:
                sportFilter.setTextColor(context.getResources().getColor(
                        R.color.text_black));
                sportFilterParent.setBackgroundColor(context.getResources()
                        .getColor(R.color.text_white));
                sportFilterImg.setImageResource(R.drawable.sanjiao_checked);
                sportFilterImg.setAnimation(rotate);
                whichFilterShow = 0;
                showPopupWindow(TYPE_SPORT);
                break;
            case R.id.dazi_rd2:
                disFilter.setTextColor(context.getResources().getColor(
                        R.color.text_black));
                disFilterParent.setBackgroundColor(context.getResources()
                        .getColor(R.color.text_white));
                disFilterImg.setImageResource(R.drawable.sanjiao_checked);
                disFilterImg.setAnimation(rotate);
                whichFilterShow = 1;
                showPopupWindow(TYPE_DIS);
                break;
            case R.id.dazi_rd3:
                costFilter.setTextColor(context.getResources().getColor(
                        R.color.text_black));
                costFilterParent.setBackgroundColor(context.getResources()
                        .getColor(R.color.text_white));
                costFilterImg.setImageResource(R.drawable.sanjiao_checked);
                costFilterImg.setAnimation(rotate);
                whichFilterShow = 2;
                showPopupWindow(TYPE_COST);
                break;
            case R.id.dazi_rd4:
                sortFilter.setTextColor(context.getResources().getColor(
                        R.color.text_black));
                sortFilterParent.setBackgroundColor(context.getResources()
                        .getColor(R.color.text_white));
                sortFilterImg.setImageResource(R.drawable.sanjiao_checked);
                sortFilterImg.setAnimation(rotate);
                whichFilterShow = 3;
                showPopupWindow(TYPE_SORT);
                break;
            default:
                break;
        }
    }

    /**
     * Both animations rotate about the image centre over 500 ms; fillAfter keeps the end angle, so
     * an arrow stays at 45 degrees until recoverRotate runs.
     */
    private void initAnimation() {
        rotate = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setFillAfter(true);
        rotate.setDuration(500);

        recoverRotate = new RotateAnimation(45, 0, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        recoverRotate.setFillAfter(true);
        recoverRotate.setDuration(500);
    }

    /**
     * Dismissing triggers onDismiss, which also closes the overlay and resets the tab styling.
     */
    private void dismissPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    // 显示各种popupWindow并且附带动画
    private void showPopupWindow(int type) {
        // Both windows are built once; the 35% screen height set here is replaced by each tab's
        // own height below.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow
                    .setHeight((int) (DisplayUtil.getScreenHeight() * 0.35));

            // Focusable with outside touches enabled, so tapping outside the list closes it and
            // runs onDismiss.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // 添加pop窗口关闭事件
            popupWindow.setOnDismissListener(this);

            // 半透明遮罩层
            popupWindow1 = new PopupWindow(context);
            popupWindow1.setBackgroundDrawable(new BitmapDrawable());
            popupWindow1.setWidth(DisplayUtil.getScreenWidth());
            popupWindow1.setHeight(LayoutParams.MATCH_PARENT);
            popupWindow1.setFocusable(true);
            // 添加pop窗口关闭事件
            popupWindow1.setOnDismissListener(this);
        }

        // Nothing new is shown while the drop-down is already open.
        if (popupWindow != null && !popupWindow.isShowing()) {
            View view = new ImageView(context);
            View view1 = new ImageView(context);
            // Alpha 76 of 255, about 30% black, dims the content below the bar while a list is
            // open.
            view1.setBackgroundColor(Color.argb(76, 0, 0, 0));

            switch (type) {
                case TYPE_SPORT:// 运动
                    setSport();
                    popupWindow.setWidth(DisplayUtil.getScreenWidth());
                    popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
                    view = sportView;
                    break;
                case TYPE_DIS:// 筛选附近
                    setDistance();

                    // The distance list spans two tab widths for its two-column layout and is
                    // seven 30 dp rows tall; where 30 dp converts to 60 px, that gives 7 × 60 =
                    // 420 px.
                    popupWindow.setWidth(disFilter.getWidth() * 2);
                    int hei = DisplayUtil.dip2px(30);
                    popupWindow.setHeight(hei * 7);
                    view = filterListViews;
                    break;
                case TYPE_COST:// 筛选价格
                    setCost();
                    popupWindow.setWidth(costFilter.getWidth());
                    popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
                    view = filterCostView;
                    break;
                case TYPE_SORT:// 排序
                    setSort();
                    popupWindow.setWidth(sortFilter.getWidth());
                    popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
                    view = sortView;
                    break;
                default:
                    break;
            }

            popupWindow1.setContentView(view1);
            popupWindow1
                    .setAnimationStyle(R.style.PopupWindowAnimation);

            popupWindow.setContentView(view);
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);

            // The overlay is always anchored under the sport tab at screen width, while the list
            // drops from the tapped tab; the overlay is shown first so the list appears on top of
            // it.
            switch (type) {
                case TYPE_SPORT:// 运动
                    popupWindow1.showAsDropDown(sportFilterParent);
                    popupWindow.showAsDropDown(sportFilterParent);
                    break;
                case TYPE_DIS:// 筛选附近
                    popupWindow1.showAsDropDown(sportFilterParent);
                    popupWindow.showAsDropDown(disFilterParent);
                    break;
                case TYPE_COST:// 筛选价格
                    popupWindow1.showAsDropDown(sportFilterParent);
                    popupWindow.showAsDropDown(costFilterParent);
                    break;
                case TYPE_SORT:// 排序
                    popupWindow1.showAsDropDown(sportFilterParent);
                    popupWindow.showAsDropDown(sortFilterParent);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Holds the layout through a WeakReference so pending delayed messages do not keep it alive;
     * messages that arrive after it is collected are dropped. Message 0 fetches sports, 1 builds
     * the districts, and 2 applies a sport choice with the group position in arg1 and the child
     * position in arg2.
     */
    public static class MyDaziHandler extends Handler {
        private WeakReference<FilterDaziLayout> mOuter;

        public MyDaziHandler(FilterDaziLayout activity) {
            mOuter = new WeakReference<FilterDaziLayout>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FilterDaziLayout outer = mOuter.get();
            if (outer == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    outer.getSport();
                    break;
                case 1:
                    outer.getHangZhouRegion();
                    break;
                case 2:
                    outer.selectSport(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Requests the sport list. On failure it clears the list and posts message 0 again, so the
     * request repeats every second until one succeeds.
     */
    private void getSport() {
        String ss = JsonUtil.getSportsNew("1");
        ProtocolManager.getInstance(context).getJson(
                UrlConfig.SportsForSift + ss,
                new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        userSports = null;
                        userSports = JsonParser.getInstance(context)
                                .getSportsList(t);
                        // Rebuilt on the next open so the adapter uses the new list.
                        sportView = null;
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        userSports = null;
                        mHandler.sendEmptyMessageDelayed(0, 1 * 1000);
                    }
                });
    }

    /**
     * Builds the sport view from the current userSports on first open, or again after new data has
     * nulled sportView; the All label selects with -1, -1. The handler is passed to the adapter so
     * that message 2 can report a child pick.
     */
    private void setSport() {
        if (sportView == null) {
            sportView = (LinearLayout) LayoutInflater.from(context).inflate(
                    R.layout.layout_sport_filter, null);
            TextView all = (TextView) sportView.findViewById(R.id.all_sports);
            all.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    selectSport(-1, -1);
                }
            });
            ExpandableListView scroll = (ExpandableListView) sportView
                    .findViewById(R.id.sports_expand);
            adapterEx = new BaseExpandableAdapter(context, userSports,
                    mHandler);
            scroll.setAdapter(adapterEx);

            // Every group is expanded, and group clicks are consumed by returning true, so groups
            // cannot be collapsed.
            int groupCount = scroll.getCount();
            for (int i = 0; i < groupCount; i++) {
                scroll.expandGroup(i);
            }

            scroll.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    return true;
                }
            });

            // Measured with unspecified specs, the list reports the height of all its expanded
            // rows, and the view is sized to that height at full screen width.
            int w = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
            int h = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
            scroll.measure(w, h);
            int height = scroll.getMeasuredHeight();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    DisplayUtil.getScreenWidth(), height);
            sportView.setLayoutParams(lp);
        }
    }

    /**
     * position -1 means all sports, with the label 全部类目 and id "0". Otherwise the label and id
     * come from child subPos of group position; for example (2, 0) reads
     * userSports[2].SportsInfo[0]. The id is stored before the listener is notified, so the
     * listener reads the new value.
     */
    private void selectSport(int position, int subPos) {
        dismissPopupWindow();
        String sport = "全部类目";
        if (position != -1) {
            sport = userSports.get(position).SportsInfo.get(subPos).SportsEvents;
            sportEventIDAttr = userSports.get(position).SportsInfo.get(subPos).SportsEventsID
                    + "";
        } else {
            sportEventIDAttr = "0";
        }
        sportFilter.setText(sport);
        if (li != null)
            li.onSelect();
        clearCheck();
    }

    /**
     * The option order fixes the value: each picked row's position becomes sortAttr. Picking one
     * stores it, closes the list, labels the tab and notifies the listener.
     */
    private void setSort() {
        if (sortView == null) {
            sortView = (LinearLayout) LayoutInflater.from(context).inflate(
                    R.layout.layout_sortfilter, null);
            final ListView lv = (ListView) sortView.findViewById(R.id.lv);
            final List<String> sorts = new ArrayList<String>();
            sorts.add("附近");
            sorts.add("最新");
            sorts.add("价格");
            final FilterSortAdapter adapter = new FilterSortAdapter(context, sorts);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    adapter.setCurrentPosition(position);
                    sortAttr = position + "";
                    dismissPopupWindow();
                    sortFilter.setText(sorts.get(position));
                    sortFilter.setTextColor(context.getResources().getColor(
                            R.color.text_white));
                    if (li != null) li.onSelect();
                    clearCheck();
                }
            });
        }
    }

    // 距离筛选中左侧列表的选中位置：0_全城 1_附近
    private int disAttrLeft;

    /**
     * Two-column distance picker. The left column picks 全城 or 附近 and swaps the right column to the
     * matching group from getRegions; a right-hand pick builds disAttr. It starts on the group at
     * the left adapter's current position.
     */
    private void setDistance() {
        if (filterListViews == null) {
            filterListViews = (RelativeLayout) LayoutInflater.from(context)
                    .inflate(R.layout.layout_doublelistfilter, null);
            final ListView left = (ListView) filterListViews
                    .findViewById(R.id.left_list);
            final LeftFilterListDisAdapter adapter = new LeftFilterListDisAdapter(
                    context, getLeftRegion());
            final ListView right = (ListView) filterListViews
                    .findViewById(R.id.right_list);
            cate = getRegions().get(adapter.getCurrentPosition());
            rightAdapter = new RightFilterListDisAdapter(context,
                    cate);

            left.setAdapter(adapter);
            left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    adapter.setCurrentPosition(position);
                    disAttrLeft = position;
                    // Only switches the right column; disAttr changes only when a right-hand row
                    // is picked.
                    rightAdapter.setRegion(getRegions().get(position));
                }
            });

            right.setAdapter(rightAdapter);
            right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    rightAdapter.setCurrentPosition(position);
                    // Under 全城, row 0 is the city itself and yields an empty disAttr, meaning the
                    // whole city; any other row gives "left,id", so 附近 with 2km gives "1,2".
                    if (disAttrLeft == 0) {
                        if (position == 0) {
                            disAttr = "";
                        } else {
                            disAttr = disAttrLeft + "," + rightAdapter.getItem(position).id;
                        }
                    } else {
                        disAttr = disAttrLeft + "," + rightAdapter.getItem(position).id;
                    }
                    dismissPopupWindow();
                    disFilter.setText(rightAdapter.getItem(position).name);
                    disFilter.setTextColor(context.getResources().getColor(
                            R.color.text_white));
                    if (li != null) li.onSelect();
                    clearCheck();
                }
            });
        }

    }

    /**
     * Right column adapter, created the first time the distance list opens and refreshed by
     * getHangZhouRegion.
     */
    RightFilterListDisAdapter rightAdapter;
    Region cate;
    /**
     * regions holds the groups appended by getRegions, subregions is the city group's content, and
     * area_my holds the districts taken from CityPicker.
     */
    List<Region> regions = new ArrayList<Region>();
    List<Region> subregions = new ArrayList<Region>();
    List<Cityinfo> area_my = new ArrayList<Cityinfo>();

    /**
     * Reuses the sort list layout with four price options, whose row positions become priceAttr.
     * Unlike sort, the listener is called before the tab label changes.
     */
    private void setCost() {
        if (filterCostView == null) {
            filterCostView = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.layout_sortfilter, null);
            final ListView lv = (ListView) filterCostView
                    .findViewById(R.id.lv);
            final List<String> corts = new ArrayList<String>();
            corts.add("全部");
            corts.add("收费");
            corts.add("免费");
            corts.add("面议");
            final FilterSortAdapter adapter = new FilterSortAdapter(context, corts);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    adapter.setCurrentPosition(position);
                    priceAttr = position + "";
                    dismissPopupWindow();
                    if (li != null) li.onSelect();
                    costFilter.setText(corts.get(position));
                    costFilter.setTextColor(context.getResources().getColor(
                            R.color.text_white));
                    clearCheck();
                }
            });

        }
    }

    @Override
    public void onDismiss() {
        if (popupWindow1 != null) {
            popupWindow1.dismiss();
        }
        sportFilter.setTextColor(context.getResources().getColor(
                R.color.text_white));
        disFilter.setTextColor(context.getResources().getColor(R.color.text_white));
        sortFilter.setTextColor(context.getResources().getColor(
                R.color.text_white));
        costFilter.setTextColor(context.getResources().getColor(
                R.color.text_white));

        sportFilterParent.setBackgroundColor(context.getResources().getColor(
                R.color.transparent));
        disFilterParent.setBackgroundColor(context.getResources().getColor(
                R.color.transparent));
        sortFilterParent.setBackgroundColor(context.getResources().getColor(
                R.color.transparent));
        costFilterParent.setBackgroundColor(context.getResources().getColor(
                R.color.transparent));

        if (whichFilterShow == 0) {
            sportFilterImg.setImageResource(R.drawable.sanjiao_normal);
            sportFilterImg.startAnimation(recoverRotate);
            whichFilterShow = -1;
        } else if (whichFilterShow == 1) {
            disFilterImg.setImageResource(R.drawable.sanjiao_normal);
            disFilterImg.startAnimation(recoverRotate);
            whichFilterShow = -1;
        } else if (whichFilterShow == 2) {
            costFilterImg.setImageResource(R.drawable.sanjiao_normal);
            costFilterImg.startAnimation(recoverRotate);
            whichFilterShow = -1;
        } else if (whichFilterShow == 3) {
            sortFilterImg.setImageResource(R.drawable.sanjiao_normal);
            sortFilterImg.startAnimation(recoverRotate);
            whichFilterShow = -1;
        } else {
            clearCheck();
        }
    }

    /**
     * Each getter returns the current choice as a string; the select listener is the point to read
     * them.
     */
    public String getSortAttr() {
        return sortAttr;
    }

    public String getPriceAttr() {
        return priceAttr;
    }

    public String getDisAttr() {
        return disAttr;
    }

    public String getSportAttr() {
        return sportEventIDAttr;
    }

    /**
     * Called after a filter choice has been stored.
     */
    public interface OnSelectListener {
        public void onSelect();
    }

    public void setOnSelectListener(OnSelectListener li) {
        this.li = li;
    }
}
