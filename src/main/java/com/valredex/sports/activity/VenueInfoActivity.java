/*
 * Shows one venue's details. It takes the venue id, name and entrance value from saved state or
 * from the intent extras, then posts message 2 to a weak-reference handler that fetches the venue
 * info over HTTP. The success callback parses the venue, its coupons and its areas from one
 * response. It then fills an auto-cycling image pager, a coupon list and a row of area tabs, each
 * tab backed by an AreaFragment page in a second pager. Scrolling fades the title background and
 * moves the single tab bar view between a non-sticky and a sticky container. Tab clicks and area
 * page swipes keep the tab highlight and the pager position in step.
 */
package com.valredex.sports.activity;

import com.valredex.sports.config.UrlConfig;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.WHBaseActivity;
import com.valredex.sports.WhApplication;
import com.valredex.sports.adapter.CouponAdapter;
import com.valredex.sports.adapter.MainFragmentPagerAdapter;
import com.valredex.sports.adapter.ViewPagerAdapter;
import com.valredex.sports.baidumap.LocateActivity;
import com.valredex.sports.entity.Areas;
import com.valredex.sports.entity.CouponInfo;
import com.valredex.sports.entity.LocateEntity;
import com.valredex.sports.entity.SimpleVenues;
import com.valredex.sports.fragment.AreaFragment;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.TimeCommonUtils;
import com.valredex.sports.util.Utils;
import com.valredex.sports.view.BorderScrollView;
import com.valredex.sports.view.ColumnHorizontalScrollView;
import com.valredex.sports.view.CusViewPager;
import com.valredex.sports.view.MyListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class VenueInfoActivity extends WHBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    ViewPager viewPager;
    ImageView top_bg;
    RelativeLayout area_sticky;
    RelativeLayout area_notsticky;
    View view;
    private View localView, localView2, line_d, line_d2, checkView1, checkView;
    BorderScrollView area_scroll;
    MyListView coupon;
    View sticky_line;
    TextView venue_address;
    ImageView venue_call;
    /**
     * alpha is the current title background opacity, from 0 to 1. alpha1 is not an opacity: it is
     * the scroll offset at which the fade reaches full opacity.
     */
    private float alpha = 0;
    private float alpha1 = 255;
    /**
     * Screen y in pixels (40dp plus DisplayUtil's top height) at or above which the area tab bar
     * is moved into the sticky container.
     */
    private int topheight;
    TextView title;
    ImageView venueinfo_lable;
    ImageButton back;
    CusViewPager venue_areainfo;
    RelativeLayout rl_column;
    ColumnHorizontalScrollView areascroll;
    LinearLayout arealist;
    ImageView shade_left;
    ImageView shade_right;
    TextView venue_imgnum;
    private String venueID = "";
    private String venueName = "";
    /**
     * Defaults to "0" and is sent as the third argument of JsonUtil.getVenueInfo with the venue
     * id.
     */
    private String Entrance = "0";
    /**
     * Used to size the image pager, to set up the tab strip and to center the selected tab.
     */
    private int screenWidth = 0;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private AreaFragment areafragment;
    private int count, scrollTarget, checkWidth, checkLeft;
    private MyHandler handler;
    private MainFragmentPagerAdapter mAdapetr;
    private SimpleVenues venue;
    /**
     * Number of image pages. The page counter and the auto-advance wrap both read it.
     */
    private int imageCount = 0;
    private List<View> list = new ArrayList<View>();
    private ViewPagerAdapter adapter1;
    private List<String> imgs;
    private ImageView labelImage;
    /**
     * Index of the next image page that switchTask shows, not the page currently on screen.
     */
    private int page_id = 0;


    private List<CouponInfo> couponInfo;

    private CouponAdapter adapter;

    private Bundle bundletoCoun;

    private List<Areas> areas;

    private TextView columnTextView;

    private View view2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new MyHandler(this);
        setContentView(R.layout.activity_venuedetail);
        try {
            if (savedInstanceState != null) {
                screenWidth = savedInstanceState.getInt("screen");
                venueID = savedInstanceState.getString("VenueID");
                venueName = savedInstanceState.getString("VenueName");
                Entrance = savedInstanceState.getString("Entrance");
            } else {
                screenWidth = DisplayUtil.getScreenWidth();
                venueID = getIntent().getExtras().getString("VenueID");
                venueName = getIntent().getExtras().getString("VenueName");
                Entrance = getIntent().getExtras().getString("Entrance");
            }
            // For example, with 40dp equal to 120px and a top height of 72px, the tab bar pins
            // once sticky_line reaches y 192 or above.
            topheight = DisplayUtil.dip2px(40) + DisplayUtil.getTopHeight();
            title = (TextView) findViewById(R.id.venue_title);
            title.setText(venueName);
            viewPager = (ViewPager) findViewById(R.id.book_viewpager);
            top_bg = (ImageView) findViewById(R.id.top_bg);
            back = (ImageButton) findViewById(R.id.returnback);
            back.setOnClickListener(this);
            venueinfo_lable = (ImageView) findViewById(R.id.venueinfo_lable);
            area_scroll = (BorderScrollView) findViewById(R.id.area_scroll);
            venue_imgnum = (TextView) findViewById(R.id.venue_imgnum);
            venue_address = (TextView) findViewById(R.id.venue_address);
            venue_address.setOnClickListener(this);
            venue_call = (ImageView) findViewById(R.id.venue_call);
            venue_call.setOnClickListener(this);
            coupon = (MyListView) findViewById(R.id.coupon);
            area_sticky = (RelativeLayout) findViewById(R.id.area_sticky);
            area_notsticky = (RelativeLayout) findViewById(R.id.area_notsticky);
            sticky_line = findViewById(R.id.sticky_line);
            venue_areainfo = (CusViewPager) findViewById(R.id.venue_areainfo);
            // The image pager keeps a 2:1 ratio, so a 1080px wide screen gives a 540px tall
            // banner.
            viewPager.getLayoutParams().width = screenWidth;
            viewPager.getLayoutParams().height = screenWidth / 2;
            // The tab bar is inflated only once and starts in the non-sticky container. onShow
            // later moves this same view between containers instead of keeping two copies.
            view = LayoutInflater.from(this).inflate(R.layout.layout_arealist, null);
            area_notsticky.addView(view);
            rl_column = (RelativeLayout) view.findViewById(R.id.rl_column);
            areascroll = (ColumnHorizontalScrollView) view.findViewById(R.id.mColumnHorizontalScrollView);
            arealist = (LinearLayout) view.findViewById(R.id.mRadioGroup_content);
            shade_left = (ImageView) view.findViewById(R.id.shade_left);
            shade_right = (ImageView) view.findViewById(R.id.shade_right);
            // The title background starts fully transparent and only appears as the content
            // scrolls.
            top_bg.setAlpha(alpha);
            area_scroll.setOnBorderListener(new BorderScrollView.OnBorderListener() {

                @Override
                public void onTop() {

                }

                @Override
                public void onShow(float y) {
                    // Opacity grows linearly with scroll: y 127.5 gives 0.5, y 300 gives 1, and a
                    // negative overscroll gives 0.
                    if (y >= 0 && y <= alpha1) {
                        alpha = y / alpha1;
                    } else if (y > alpha1) {
                        alpha = 1.0f;
                    } else {
                        alpha = 0.0f;
                    }
                    top_bg.setAlpha(alpha);
                    // Pin the area tab bar below the title once it scrolls past it
                    sticky_line.getLocationOnScreen(stickyLocation);
                    if (stickyLocation[1] > topheight) {
                        // The parent is checked before moving, because Android throws
                        // IllegalStateException when addView gets a view that still has a parent.
                        // The check also avoids relayout on every scroll event.
                        if (view.getParent() != area_notsticky) {
                            area_sticky.removeView(view);
                            area_notsticky.addView(view);
                        }
                    } else {
                        if (view.getParent() != area_sticky) {
                            area_notsticky.removeView(view);
                            area_sticky.addView(view);
                        }
                    }
                }

                @Override
                public void onBottom() {
                }
            });

            // Sending message 2 runs getVenuePlace on a later pass of the main loop, after
            // onCreate has returned and all views are bound.
            handler.sendEmptyMessage(2);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Inflates one page per image URL. When the venue has no images, a single placeholder URL
     * under UrlConfig.PRE is used, so the pager is never empty.
     */
    private void getImages() {
        if (venue == null) {
            return;
        }
        list.clear();
        imgs = new ArrayList<String>();
        if (venue.VenueImgURL != null && !venue.VenueImgURL.isEmpty()) {
            imgs = venue.VenueImgURL;
        } else {
            imgs.add(UrlConfig.PRE + "/img/none");
        }
        imageCount = imgs.size();
        for (int i = 0; i < imageCount; i++) {
            View item = LayoutInflater.from(this).inflate(R.layout.item_viewpager, null);
            list.add(item);
        }
        // The counter always starts at the first page, for example "1/4".
        venue_imgnum.setText("1/" + imageCount);
        adapter1 = new ViewPagerAdapter(this, list, null, imgs, 1);
        viewPager.setAdapter(adapter1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Converts the 0-based page index to a 1-based label: page 2 of 4 shows "3/4".
                venue_imgnum.setText(String.valueOf((arg0 + 1) + "/" + imageCount));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // A lone image is never auto-advanced.
        if (imageCount > 1) {
            switchTask.run();
        }
    }

    /**
     * Auto-advances the image pager every 3000 ms by reposting itself. With 3 images page_id runs
     * 0, 1, 2, then back to 0. The loop stops only when viewPager is null, which onDestroy
     * sets.
     */
    private Runnable switchTask = new Runnable() {
        public void run() {
            if (viewPager != null) {
                viewPager.setCurrentItem(page_id);
                // With 2 images, page_id 0 becomes 1, and on the next run 1 is at least imageCount
                // - 1, so it resets to 0.
                if (page_id == 0 && page_id < imageCount) {
                    page_id++;
                } else if (page_id >= imageCount - 1) {
                    page_id = 0;
                } else if (imageCount > page_id) {
                    page_id++;
                }
                // The task reposts itself on the activity's handler, so it keeps cycling until
                // viewPager is nulled.
                handler.postDelayed(switchTask, 3000);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The counter goes up on every click, before the double-click filter, so ignored fast
        // repeats still count.
        WhApplication.VenueDetail++;
        if (!TimeCommonUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.returnback:
                    backFinish();
                    break;
                case R.id.venue_address:
                    // venue stays null until the response arrives, so taps on the address or phone
                    // before then do nothing.
                    if (venue != null) actionLocate(venue);
                    break;
                case R.id.venue_call:
                    if (venue != null) call();
                    break;
            }
        }
    }

    /**
     * Runs after getImages on a successful response, with venue already non-null. Exceptions from
     * the label image or the address are swallowed, and the coupon and area setup still runs.
     */
    private void initData() {
        try {
            if (venue.Label != null && !venue.Label.isEmpty()) {
                labelImage = (ImageView) findViewById(R.id.venueinfo_lable);
                // Only the first label is shown, loaded as a PNG whose file name is the label
                // value.
                ProtocolManager.getInstance(getApplicationContext()).disPlay(labelImage, UrlConfig.PRE + "/images/atc/" + venue.Label.get(0) + ".png", 0);
            }
            venue_address.setText(venue.VenueAddress);
        } catch (Exception e) {

        }
        // The coupon list and its header appear only when at least one coupon was parsed.
        // Otherwise the list keeps its layout visibility.
        if (couponInfo != null && !couponInfo.isEmpty()) {
            View header = LayoutInflater.from(this).inflate(R.layout.item_coupon, null);
            coupon.setVisibility(View.VISIBLE);
            coupon.addHeaderView(header);
            adapter = new CouponAdapter(getApplicationContext(), couponInfo);
            coupon.setAdapter(adapter);
            coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The header view takes list position 0
                    int position = i - 1;
                    // A tap on the header gives i 0 and position -1, which is skipped. A tap with
                    // i 3 opens coupon 2.
                    if (position >= 0) {
                        bundletoCoun = new Bundle();
                        bundletoCoun.putString("ID", couponInfo.get(position).getID());
                        bundletoCoun.putString("Name", couponInfo.get(position).getName());
                        bundletoCoun.putInt("type", 0);
                        turnToNextActivity(CouponDetailActivity.class, bundletoCoun);
                    }
                }
            });
        }
        if (areas != null && !areas.isEmpty()) {
            initAreaList();
        }
    }

    /**
     * Builds one tab per area, in list order, so tab i, area i and fragment i always share the
     * same index.
     */
    private void initAreaList() {
        if (areas != null && !areas.isEmpty()) {
            arealist.removeAllViews();
            int count = areas.size();
            areascroll.setParam(this, screenWidth, arealist, shade_left, shade_right, null, rl_column);
            for (int i = 0; i < count; i++) {
                final View vitem = LayoutInflater.from(this).inflate(R.layout.item_sports_tab, null);
                columnTextView = (TextView) vitem.findViewById(R.id.book_gym_sports);
                columnTextView.setText(areas.get(i).AreaName);
                columnTextView.setTextColor(getResources().getColorStateList(R.color.area_top_color));
                // columnSelectIndex starts at 0, so the first tab's text is selected when the tabs
                // are first built.
                if (columnSelectIndex == i) {
                    columnTextView.setSelected(true);
                }
                vitem.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Walks every tab: the clicked one is selected with its underline shown,
                        // and the others are cleared. Moving venue_areainfo to the clicked index
                        // fires pageListener, which recenters the strip through selectTab.
                        for (int i = 0; i < arealist.getChildCount(); i++) {
                            view2 = arealist.getChildAt(i);
                            localView2 = arealist.getChildAt(i).findViewById(R.id.book_gym_sports);
                            line_d2 = arealist.getChildAt(i).findViewById(R.id.img_area_down);
                            if (view2 != v) {
                                localView2.setSelected(false);
                                line_d2.setVisibility(View.INVISIBLE);
                            } else {
                                localView2.setSelected(true);
                                line_d2.setVisibility(View.VISIBLE);
                                venue_areainfo.setCurrentItem(i);
                            }

                        }
                    }
                });
                arealist.addView(vitem, i);
            }
            // Fragments are built after the tabs so the adapter pages line up with the tab order.
            initFragment();
        }
    }

    /**
     * Called from pageListener when the area pager settles on a page. It records the index,
     * scrolls the tab strip to center that tab and moves the highlight and underline to it.
     */
    private void selectTab(int tab_postion) {
        columnSelectIndex = tab_postion;
        for (int i = 0; i < arealist.getChildCount(); i++) {
            checkView = arealist.getChildAt(tab_postion);
            checkWidth = checkView.getMeasuredWidth();
            checkLeft = checkView.getLeft();
            // Centers the tab on screen: left 600, width 200 and screen 1080 give 600 + 100 - 540
            // = 160. Smaller or negative targets are handled by the scroll view's own bounds.
            scrollTarget = checkLeft + checkWidth / 2 - screenWidth / 2;
            areascroll.smoothScrollTo(scrollTarget, 0);
        }
        // This pass sets the selected state and the underline on each tab, so exactly the tab at
        // tab_postion is highlighted.
        for (int j = 0; j < arealist.getChildCount(); j++) {
            boolean ischeck;
            checkView1 = arealist.getChildAt(j);
            localView = checkView1.findViewById(R.id.book_gym_sports);
            line_d = checkView1.findViewById(R.id.img_area_down);
            if (j == tab_postion) {
                ischeck = true;
                line_d.setVisibility(View.VISIBLE);
            } else {
                line_d.setVisibility(View.INVISIBLE);
                ischeck = false;
            }
            localView.setSelected(ischeck);
        }
    }

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int page_id) {
            venue_areainfo.setCurrentItem(page_id);
            selectTab(page_id);
        }
    };

    /**
     * Each AreaFragment gets the whole venue and its own area as serializable arguments under
     * "Venue" and "Area".
     */
    private void initFragment() {
        count = areas.size();
        for (int i = 0; i < count; i++) {
            Bundle data = new Bundle();
            data.putSerializable("Venue", venue);
            data.putSerializable("Area", areas.get(i));
            areafragment = new AreaFragment();
            areafragment.setArguments(data);
            fragments.add(areafragment);
        }
        // The adapter and page listener are attached only once. Later calls only notify the
        // existing adapter of the grown fragment list.
        if (mAdapetr == null) {
            mAdapetr = new MainFragmentPagerAdapter(getSupportFragmentManager(), fragments);
            venue_areainfo.setAdapter(mAdapetr);
            venue_areainfo.setOnPageChangeListener(pageListener);
        } else {
            mAdapetr.notifyDataSetChanged();
        }
    }

    private void getVenuePlace() {
        // With no connection, a dialog is shown and nothing is requested or retried automatically.
        if (!Utils.isConnect(this)) {
            dialogConnect();
            return;
        }
        showMyDialog();
        // The request body is the JSON built from venueID, 0 and Entrance, posted as the "json"
        // form parameter.
        String getvenueinfo = JsonUtil.getVenueInfo(venueID, 0, Entrance);
        AjaxParams params = new AjaxParams();
        params.put("json", getvenueinfo);
        ProtocolManager.getInstance(this).postJosn(UrlConfig.VENUEDETAILINFO, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                // The progress dialog is dismissed on both success and failure.
                disMissDialog();
                // Venue, coupons and areas are all parsed from the same response string.
                venue = JsonParser.getInstance(VenueInfoActivity.this).returnVenueInfo(t);
                couponInfo = JsonParser.getInstance(getApplicationContext()).returnCouponInfo(t);
                areas = JsonParser.getInstance(VenueInfoActivity.this).returnAreas(t);
                // A response without a parsable venue shows the connect-fail toast. A null
                // viewPager means onDestroy has already run, so the views are left alone.
                if (venue == null) {
                    showToast(getResources().getString(R.string.connect_fail));
                } else if (viewPager != null) {
                    getImages();
                    initData();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                disMissDialog();
                showConnectFailToast(errorNo);
            }

        });
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in without placing the call. A blank
     * contact string does nothing.
     */
    private void call() {
        String inputStr = venue.VenueContact;
        if (inputStr.trim().length() != 0) {
            Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + inputStr));
            startActivity(phoneIntent);
        }
    }

    /**
     * Missing coordinates are sent to LocateActivity as "0" so the entity always carries a
     * latitude and a longitude string.
     */
    private void actionLocate(SimpleVenues venue) {
        LocateEntity locate = new LocateEntity();
        locate.VenueID = venue.VenueID;
        locate.VenueName = venue.VenueName;
        locate.Latitude = venue.Latitude != null ? venue.Latitude : "0";
        locate.Longitude = venue.Longitude != null ? venue.Longitude : "0";
        Bundle bundle = new Bundle();
        bundle.putSerializable("Locate", locate);
        turnToNextActivity(LocateActivity.class, bundle);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("VenueID", venueID);
        outState.putString("VenueName", venueName);
        outState.putString("Entrance", Entrance);
        outState.putInt("screen", screenWidth);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The static class holds the activity only through a WeakReference, so queued messages and
     * switchTask posts do not keep a finished activity reachable. Only message 2 has handling
     * here.
     */
    static class MyHandler extends Handler {
        private WeakReference<VenueInfoActivity> mOuter;

        public MyHandler(VenueInfoActivity activity) {
            mOuter = new WeakReference<VenueInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VenueInfoActivity outer = mOuter.get();
            switch (msg.what) {
                case 2:
                    outer.getVenuePlace();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backFinish();
    }

    private void backFinish() {
        finish();
    }
    /**
     * One buffer is reused by every onShow call for getLocationOnScreen.
     */
    private int[] stickyLocation = new int[2];

    /**
     * Nulling viewPager ends the switchTask loop on its next run. Clearing fragments and the view
     * fields drops references held by this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        venue_areainfo = null;
        viewPager = null;
        area_scroll = null;
        coupon = null;
        if (fragments != null) {
            fragments.clear();
        }
        mAdapetr = null;
        areafragment = null;
        stickyLocation = null;
        list = null;
        adapter1 = null;
        imgs = null;
        labelImage = null;
        bundletoCoun = null;
        columnTextView = null;
        view2 = null;
        localView2 = null;
        line_d2 = null;
        checkView = null;
        checkView1 = null;
        localView = null;
        line_d = null;
    }

    /**
     * Index of the selected area tab. initAreaList reads it and selectTab updates it.
     */
    private int columnSelectIndex = 0;
}
