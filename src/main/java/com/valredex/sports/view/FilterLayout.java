/*
 * Shows a bar of four filters (sport category, distance, sort order and display mode); each one
 * opens a drop-down popup and records the user's choice as an attribute the host reads back. A tap
 * on a filter highlights it, turns its arrow and calls showPopupWindow, which builds that filter's
 * content view on first use and shows it over a dimming mask popup. Picking an item sets the
 * attribute, dismisses the popup and calls the OnSelectListener, and onDismiss restores every
 * filter's look. Sport groups and city districts arrive through MyHandler after getInfo, which
 * must run after inflation, reads the saved city and posts messages 0 and 1.
 */
package com.valredex.sports.view;

import com.valredex.sports.config.UrlConfig;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.adapter.FilterModeAdapter;
import com.valredex.sports.adapter.FilterSortAdapter;
import com.valredex.sports.adapter.LeftFilterListDisAdapter;
import com.valredex.sports.adapter.RightFilterListDisAdapter;
import com.valredex.sports.citypicker.CityPicker;
import com.valredex.sports.citypicker.Cityinfo;
import com.valredex.sports.entity.CityEntity;
import com.valredex.sports.entity.Region;
import com.valredex.sports.entity.SportsAll;
import com.valredex.sports.entity.SportsCate;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.SettingUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 筛选条件布局
 */
public class FilterLayout extends LinearLayout implements View.OnClickListener, PopupWindow.OnDismissListener {
	/**
	 * The four clickable filter areas; each is paired with a label and an arrow image below, and
	 * onClick dispatches on their ids rd1 to rd4.
	 */
	private Relative sportFilterParent, disFilterParent, sortFilterParent, modeFilterParent;
	private TextView sportFilter, disFilter, sortFilter;
	private PopupWindow popupWindow, popupWindow1;
	/**
	 * Popup types passed to showPopupWindow; they are not the same numbering as whichFilterShow,
	 * which counts the same filters from 0 to 3.
	 */
	private static final int TYPE_CATE = 1;
	private static final int TYPE_DIS = 2;
	private static final int TYPE_SORT = 3;
	private static final int TYPE_MODE = 4;
	private LinearLayout sportFilterView, sortView, modeView;
	private RelativeLayout filterDisListViews;
	/**
	 * Index of the filter whose popup is open (0 sport, 1 distance, 2 sort, 3 mode), or -1;
	 * onDismiss uses it to turn back only that arrow.
	 */
	private int whichFilterShow = -1;
	/**
	 * Sort code: the picked list position as text, except that repeated picks of price flip it
	 * between "2" and "3".
	 */
	public String sortAttr = "0";
	/**
	 * Distance code of the form "left,id"; empty means the whole city with no district chosen.
	 */
	public String disAttr = "";
	/**
	 * Sport code of the form "id#level#mode" after a pick, or "0#0#0" for all sports.
	 */
	public String sportAttr = "0";
	/**
	 * Index into both modeSelect and modeNormal: 0 is the list icon, 1 the map icon.
	 */
	public int modeAttr = 0;
	/**
	 * Sport groups from the server, handed to the expandable adapter, so refilling this list in
	 * place changes what the adapter shows.
	 */
	private List<SportsAll> userSports = new ArrayList<SportsAll>();
	/**
	 * Row chosen in the distance popup's left list: 0 whole city, 1 nearby.
	 */
	private int disAttrLeft = 0;
	private OnSelectListener li;
	private Context context;
	TextView text;
	ExpandableListView scroll;
	private SportsAll sport;
	BaseExpandableAdapter adapterEx;
	RotateAnimation rotate, recoverRotate;
	FilterModeAdapter adapter;
	private ImageView sportFilterImg, disFilterImg, sortFilterImg, modeFilterImg;
	private MyHandler mHandler;
	private ImageView modeFilter;
	List<Region> regions = new ArrayList<Region>();
	List<Region> subregions = new ArrayList<Region>();
	/**
	 * Districts of the current city, reassigned in getCityRegion to the matching CityPicker
	 * entry's list.
	 */
	List<Cityinfo> area_my = new ArrayList<Cityinfo>();
	RightFilterListDisAdapter rightAdapter;
	Region cate;
	/**
	 * Height of the sport popup, set in initViews to the screen height minus 90 dp.
	 */
	int h = 0;
	/**
	 * Icons for the mode filter while its popup is open (modeSelect) and while closed
	 * (modeNormal), both indexed by modeAttr.
	 */
	List<Integer> modeSelect = new ArrayList<Integer>();
	List<Integer> modeNormal = new ArrayList<Integer>();
	/**
	 * Saved city set by getLocation; getCityRegion reads its ID and Name, so getLocation has to
	 * run first.
	 */
	private CityEntity city;

	public FilterLayout(Context context) {
		super(context);
		this.context = context;
	}

	public FilterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Child views exist only once inflation finishes, so the handler, view lookups and click
	 * listeners are set up here rather than in the constructors.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandler = new MyHandler(this);
		initViews();
		setListener();
	}

	/** 获取用户所在区 */
	public void getLocation() {
		// The city is stored in settings as JSON and parsed into a CityEntity.
		String location = SettingUtil.getInstance(context.getApplicationContext()).getCity();
		city = (CityEntity) JsonParser.getInstance(context.getApplicationContext()).jsonToObject(location, CityEntity.class);
	}

	/**
	 * Loads the city at once, then after one second posts 0 to fetch the sport list and 1 to build
	 * the district list, both handled on the handler's thread.
	 */
	public void getInfo() {
		getLocation();
		mHandler.sendEmptyMessageDelayed(0, 1000);
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}

	/** 获取筛选项 */
	public List<Region> getLeftRegion() {
		List<Region> regionLeft = new ArrayList<Region>();
		Region region = new Region();
		region.name = "全城";
		regionLeft.add(region);
		region = new Region();
		region.name = "附近";
		regionLeft.add(region);
		return regionLeft;
	}

	/** 获取当前所在区以及区下面的商圈 */
	public void getCityRegion() {
		subregions.clear();
		area_my.clear();
		CityPicker p = new CityPicker(context);
		for (int i = 0; i < p.area_my.size(); i++) {
			if (p.area_my.get(i).getId().equals(city.ID + "")) {
				area_my = p.area_my.get(i).Array;
			}
		}
		Region r = new Region();
		r.id = "" + city.ID;
		r.name = city.Name;
		subregions.add(r);
		for (int i = 0; i < area_my.size(); i++) {
			r = new Region();
			r.id = area_my.get(i).getId();
			r.name = area_my.get(i).getName();
			subregions.add(r);
		}
		if (rightAdapter != null) {
			rightAdapter.notifyDataSetChanged();
		}
	}

	/** 获取筛选数据 */
	private List<Region> getRegions() {
		Region topItem = new Region();
		topItem.subRegion = subregions;
		regions.add(topItem);
		topItem = new Region();
		topItem.subRegion = new ArrayList<Region>();
		topItem.subRegion.add(new Region("0", "500m"));
		topItem.subRegion.add(new Region("1", "1km"));
		topItem.subRegion.add(new Region("2", "2km"));
		topItem.subRegion.add(new Region("3", "3km"));
		topItem.subRegion.add(new Region("4", "5km"));
		regions.add(topItem);
		return regions;
	}

	private void initViews() {
		sportFilterParent = (Relative) findViewById(R.id.rd1);
		disFilterParent = (Relative) findViewById(R.id.rd2);
		sortFilterParent = (Relative) findViewById(R.id.rd3);
		modeFilterParent = (Relative) findViewById(R.id.rd4);
		sportFilter = (TextView) findViewById(R.id.rd1_tv);
		disFilter = (TextView) findViewById(R.id.rd2_tv);
		sortFilter = (TextView) findViewById(R.id.rd3_tv);
		modeFilter = (ImageView) findViewById(R.id.rd4_tv);
		sportFilterImg = (ImageView) findViewById(R.id.rd1_img);
		disFilterImg = (ImageView) findViewById(R.id.rd2_img);
		sortFilterImg = (ImageView) findViewById(R.id.rd3_img);
		modeFilterImg = (ImageView) findViewById(R.id.rd4_img);
		h = DisplayUtil.getScreenHeight() - DisplayUtil.dip2px(90);
		
		setSportName();
		initMode();
		initAnimation();
	}

	private void setListener() {
		sportFilterParent.setOnClickListener(this);
		disFilterParent.setOnClickListener(this);
		sortFilterParent.setOnClickListener(this);
		modeFilterParent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case highlights its filter, turns its arrow with rotate, records the filter in
		// whichFilterShow and opens the matching popup.
		case R.id.rd1: // 运动类别筛选
			sportFilter.setTextColor(context.getResources().getColor(R.color.text_black));
			sportFilterParent.setBackgroundColor(context.getResources().getColor(R.color.text_white));
			sportFilterImg.setImageResource(R.drawable.sanjiao_checked);
			sportFilterImg.setAnimation(rotate);
			whichFilterShow = 0;
			showPopupWindow(TYPE_CATE);
			break;
		case R.id.rd2: // 距离筛选
			disFilter.setTextColor(context.getResources().getColor(R.color.text_black));
			disFilterParent.setBackgroundColor(context.getResources().getColor(R.color.text_white));
			disFilterImg.setImageResource(R.drawable.sanjiao_checked);
			disFilterImg.setAnimation(rotate);
			whichFilterShow = 1;
			showPopupWindow(TYPE_DIS);
			break;
		case R.id.rd3: // 排序筛选
			sortFilter.setTextColor(context.getResources().getColor(R.color.text_black));
			sortFilterParent.setBackgroundColor(context.getResources().getColor(R.color.text_white));
			sortFilterImg.setImageResource(R.drawable.sanjiao_checked);
			sortFilterImg.setAnimation(rotate);
			whichFilterShow = 2;
			showPopupWindow(TYPE_SORT);
			break;
		case R.id.rd4: // 模式筛选
			// The mode filter has no text label; its icon switches to the open-state drawable for
			// the current mode.
			modeFilter.setImageResource(modeSelect.get(modeAttr));
			modeFilterParent.setBackgroundColor(context.getResources().getColor(R.color.text_white));
			modeFilterImg.setImageResource(R.drawable.sanjiao_checked);
			modeFilterImg.setAnimation(rotate);
			whichFilterShow = 3;
			showPopupWindow(TYPE_MODE);
			break;
		default:
			break;
		}
	}

	/**
	 * Arrows turn 45 degrees about their centre in 250 ms; fillAfter keeps them turned until
	 * recoverRotate runs on dismiss.
	 */
	private void initAnimation() {
		rotate = new RotateAnimation(0, 45, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setFillAfter(true);
		rotate.setDuration(250);
		recoverRotate = new RotateAnimation(45, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
				0.5f);
		recoverRotate.setFillAfter(true);
		recoverRotate.setDuration(250);
	}

	private void dismissPopupWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Both popups are created on the first call: popupWindow holds the filter content and
	 * popupWindow1 a full-height translucent mask. The background drawable together with outside
	 * touch and focus lets a tap outside or the back key close the popup, which leads to
	 * onDismiss. While the content popup is already showing, nothing happens.
	 */
	private void showPopupWindow(int type) {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(context);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setWidth(DisplayUtil.getScreenWidth());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOnDismissListener(this);
			popupWindow1 = new PopupWindow(context);
			popupWindow1.setBackgroundDrawable(new BitmapDrawable());
			popupWindow1.setWidth(DisplayUtil.getScreenWidth());
			popupWindow1.setHeight(LayoutParams.MATCH_PARENT);
			popupWindow1.setFocusable(true);
			popupWindow1.setOnDismissListener(this);
		}

		if (popupWindow != null && !popupWindow.isShowing()) {
			View view = new ImageView(context);
			View maskView = new ImageView(context);
			// Black at alpha 76 of 255, roughly 30 percent, dims the screen under the popup.
			maskView.setBackgroundColor(Color.argb(76, 0, 0, 0));
			switch (type) {
			case TYPE_CATE:
				setSport();
				view = sportFilterView;
				popupWindow.setWidth(DisplayUtil.getScreenWidth());
				popupWindow.setHeight(h);
				break;
			case TYPE_MODE:
				setMode();
				view = modeView;
				popupWindow.setWidth(sortFilter.getWidth());
				popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
				break;
			case TYPE_DIS:
				setDistance();
				view = filterDisListViews;
				popupWindow.setWidth(disFilter.getWidth() * 2);
				int hei = DisplayUtil.dip2px(30);
				// Tall enough for seven rows of 30 dp each.
				popupWindow.setHeight(hei * 7);
				break;
			case TYPE_SORT:
				setSort();
				view = sortView;
				popupWindow.setWidth(sortFilter.getWidth());
				popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
				break;
			default:
				break;
			}
			// The mask is anchored to the sport filter for every type and shown first, so the
			// content popup stacks above it.
			popupWindow1.setContentView(maskView);
			popupWindow1.setAnimationStyle(R.style.PopupWindowAnimation);

			popupWindow.setContentView(view);
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			switch (type) {
			case TYPE_CATE:
				popupWindow1.showAsDropDown(sportFilterParent);
				popupWindow.showAsDropDown(sportFilterParent);
				break;
			case TYPE_MODE:
				popupWindow1.showAsDropDown(sportFilterParent);
				popupWindow.showAsDropDown(modeFilterParent);
				break;
			case TYPE_DIS:
				popupWindow1.showAsDropDown(sportFilterParent);
				popupWindow.showAsDropDown(disFilterParent);
				break;
			case TYPE_SORT:
				popupWindow1.showAsDropDown(sportFilterParent);
				popupWindow.showAsDropDown(sortFilterParent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Requests the sport groups. On success it refills userSports in place and puts an "all" entry
	 * at the head of each group's SportsInfo, which is why child 0 in selectSport means the whole
	 * group; exceptions are swallowed. On failure it clears the list and posts message 0 again
	 * after one second, so the request repeats until it succeeds.
	 */
	private void getSport() {
		String maps = JsonUtil.getSportsNew("0");
		ProtocolManager.getInstance(context).getJson(UrlConfig.SportsForSift + maps, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				try {
					userSports.clear();
					List<SportsAll> list = JsonParser.getInstance(context).getSportsList(t);
					if (list != null) {
						userSports.addAll(list);
					}
					if (userSports != null && !userSports.isEmpty()) {
						for (int i = 0; i < userSports.size(); i++) {
							SportsCate all = new SportsCate();
							all.SportsEvents = "全部";
							userSports.get(i).SportsInfo.add(0, all);
						}
					}

					if (adapterEx != null) {
						adapterEx.notifyDataSetChanged();
						// A popup built before the list came has no group expanded yet.
						for (int i = 0; i < adapterEx.getGroupCount(); i++) {
							scroll.expandGroup(i);
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				userSports.clear();
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
		});
	}

	/**
	 * Restores the label that selectSport saved to settings.
	 */
	private void setSportName() {
		String tvSport = SettingUtil.getInstance(context.getApplicationContext()).getSportName();
		sportFilter.setText(tvSport);
	}

	/**
	 * Builds the sport popup once and reuses it later. Groups are expanded at creation, but an
	 * empty list expands nothing, which getSport covers once data arrives. The group click
	 * listener returns true so a tap on a header never collapses its group.
	 */
	private void setSport() {
		int ten = 0;
		if (sportFilterView == null) {
			sportFilterView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_sport_filter, null);
			text = (TextView) sportFilterView.findViewById(R.id.all_sports);
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Group -1 stands for the all-sports row.
					selectSport(-1, -1);
				}
			});
			scroll = (ExpandableListView) sportFilterView.findViewById(R.id.sports_expand);
			// The adapter receives mHandler, whose message 4 applies a sport choice from arg1 and
			// arg2.
			adapterEx = new BaseExpandableAdapter(context, userSports, mHandler);
			scroll.setAdapter(adapterEx);
			ten = scroll.getCount();
			for (int i = 0; i < ten; i++) {
				scroll.expandGroup(i);
			}
			scroll.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					return true;
				}
			});
		}
	}

	/** 已选择体育元素 */
	private void selectSport(int group, int child) {
		dismissPopupWindow();
		String childItemSelect = "全部类目";
		if (group != -1) {
			text.setSelected(false);
			try {
				sport = userSports.get(group);
				int mode = 0;
				if (sport.Tag != null && !sport.Tag.isEmpty() && sport.Tag.contains("ViewMode")) {
					mode = 1;
				}
				if (child == 0) {
					childItemSelect = sport.PName;
					sportAttr = sport.PID + "#0#" + mode;
				} else {
					childItemSelect = sport.SportsInfo.get(child).SportsEvents;
					sportAttr = sport.SportsInfo.get(child).SportsEventsID + "#1#" + mode;
				}
			} catch (Exception e) {
			}
		} else {
			text.setSelected(true);
			sportAttr = "0#0#0";
			if (adapterEx != null) {
				adapterEx.setCurrentPositon(-1, -1);
			}
		}
		sportFilter.setText(childItemSelect);

		SettingUtil.getInstance(context).saveSportID(sportAttr);
		SettingUtil.getInstance(context).saveSportName(childItemSelect);
		if (li != null) {
			li.onSelect();
		}
		this.clearCheck();
	}

	/**
	 * Sort popup with three fixed rows: nearby, newest and price.
	 */
	private void setSort() {
		if (sortView == null) {
			sortView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_sortfilter, null);
			ListView lv = (ListView) sortView.findViewById(R.id.lv);
			final List<String> sorts = new ArrayList<String>();
			sorts.add("附近");
			sorts.add("最新");
			sorts.add("价格");
			final FilterSortAdapter adapter = new FilterSortAdapter(context, sorts);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					adapter.setCurrentPosition(position);
					dismissPopupWindow();
					// From "0", picking price gives "2"; picking it again gives "3", then "2"
					// again. The other rows always give their position.
					if (sortAttr.equals("2")) {
						if (position == 2) {
							sortAttr = "3";
						} else {
							sortAttr = position + "";
						}
					} else if (sortAttr.equals("3")) {
						if (position == 2) {
							sortAttr = "2";
						} else {
							sortAttr = position + "";
						}
					} else {
						sortAttr = position + "";
					}
					if (li != null) {
						li.onSelect();
					}
					sortFilter.setText(sorts.get(position));
					clearCheck();
				}
			});
		}
	}

	/**
	 * Two-column distance popup built once. The left list swaps the group shown in the right list,
	 * and only a tap in the right list commits a choice.
	 */
	private void setDistance() {
		if (filterDisListViews == null) {
			filterDisListViews = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_doublelistfilter, null);
			ListView leftList = (ListView) filterDisListViews.findViewById(R.id.left_list);
			final LeftFilterListDisAdapter adapter = new LeftFilterListDisAdapter(context, getLeftRegion());
			ListView rightList = (ListView) filterDisListViews.findViewById(R.id.right_list);
			int index = adapter.getCurrentPosition();
			// The left adapter's current row decides which group fills the right list first.
			cate = getRegions().get(index);
			rightAdapter = new RightFilterListDisAdapter(context, cate);
			leftList.setAdapter(adapter);
			leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					disAttrLeft = position;
					adapter.setCurrentPosition(position);
					cate = getRegions().get(position);
					rightAdapter.setRegion(cate);
				}
			});

			rightList.setAdapter(rightAdapter);
			rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					rightAdapter.setCurrentPosition(position);
					dismissPopupWindow();
					disFilter.setText(rightAdapter.getItem(position).name);
					// Whole city with the first right row (the city itself) empties disAttr; any
					// other pick gives "left,id", so nearby with 2km yields "1,2".
					if (disAttrLeft == 0) {
						if (position == 0) {
							disAttr = "";
						} else {
							disAttr = disAttrLeft + "," + rightAdapter.getItem(position).id;
						}
					} else {
						disAttr = disAttrLeft + "," + rightAdapter.getItem(position).id;
					}
					setDisAttr(disAttr);
					if (li != null) {
						li.onSelect();
					}
					clearCheck();
				}
			});
		}
	}

	/** 初始化模式 */
	private void initMode() {
		modeSelect.add(R.drawable.img_module_nomal);
		modeSelect.add(R.drawable.img_module_map);
		modeNormal.add(R.drawable.img_module_nomal_show);
		modeNormal.add(R.drawable.img_module_map_show);
		modeFilter.setImageResource(modeNormal.get(modeAttr));
	}

	/**
	 * The mode popup reuses the sort layout, with the open-state icons as rows. When the view
	 * already exists, it re-highlights modeAttr, which setModeAttr may have changed.
	 */
	private void setMode() {
		if (modeView == null) {
			modeView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_sortfilter, null);
			ListView lv = (ListView) modeView.findViewById(R.id.lv);
			adapter = new FilterModeAdapter(context, modeSelect);
			adapter.setCurrentPosition(0);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					adapter.setCurrentPosition(position);
					modeAttr = position;
					dismissPopupWindow();
					if (li != null) {
						li.onSelect();
					}
					clearCheck();
				}
			});
		} else {
			adapter.setCurrentPosition(modeAttr);
		}
	}

	/**
	 * Runs when either popup closes: it closes the mask, resets every filter to white text on a
	 * transparent background and turns back the arrow recorded in whichFilterShow. Resetting that
	 * index to -1 means a second call from the other popup skips the animation.
	 */
	@Override
	public void onDismiss() {
		if (popupWindow1 != null) {
			popupWindow1.dismiss();
		}
		sportFilter.setTextColor(context.getResources().getColor(R.color.text_white));
		disFilter.setTextColor(context.getResources().getColor(R.color.text_white));
		sortFilter.setTextColor(context.getResources().getColor(R.color.text_white));
		modeFilter.setImageResource(modeNormal.get(modeAttr));
		sportFilterParent.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		disFilterParent.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		sortFilterParent.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		modeFilterParent.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		if (whichFilterShow == 0) {
			sportFilterImg.setImageResource(R.drawable.sanjiao_normal);
			sportFilterImg.startAnimation(recoverRotate);
			whichFilterShow = -1;
		} else if (whichFilterShow == 1) {
			disFilterImg.setImageResource(R.drawable.sanjiao_normal);
			disFilterImg.startAnimation(recoverRotate);
			whichFilterShow = -1;
		} else if (whichFilterShow == 2) {
			sortFilterImg.setImageResource(R.drawable.sanjiao_normal);
			sortFilterImg.startAnimation(recoverRotate);
			whichFilterShow = -1;
		} else if (whichFilterShow == 3) {
			modeFilterImg.setImageResource(R.drawable.sanjiao_normal);
			modeFilterImg.startAnimation(recoverRotate);
			whichFilterShow = -1;
		} else {
			clearCheck();
		}
	}

	private void clearCheck() {
		
	}

	/**
	 * The listener is called after each committed choice in any of the four popups; it may be left
	 * null.
	 */
	public void setOnSelectListener(OnSelectListener li) {
		this.li = li;
	}

	public String getSortAttr() {
		return sortAttr;
	}
	
	public int getModeAttr() {
		return modeAttr;
	}
	
	/**
	 * Also refreshes the closed-state icon, so mode must be 0 or 1, a valid index into modeNormal.
	 */
	public void setModeAttr(int mode) {
		this.modeAttr = mode;
		modeFilter.setImageResource(modeNormal.get(modeAttr));
	}

	public void setSportAttr(String sportAttr) {
		this.sportAttr = sportAttr;
	}

	public String getSportAttr() {
		return sportAttr;
	}

	public void setDisAttr(String disAttr) {
		this.disAttr = disAttr;
	}

	public String getDisAttr() {
		return disAttr;
	}

	public interface OnSelectListener {
		public void onSelect();
	}

	/**
	 * Empties the region lists that feed the distance popup's right list; exceptions are
	 * swallowed.
	 */
	public void recycle() {
		try {
			if (regions != null && !regions.isEmpty()) {
				regions.clear();
			}
			if (subregions != null && !subregions.isEmpty()) {
				subregions.clear();
			}
			if (area_my != null && !area_my.isEmpty()) {
				area_my.clear();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * True once the sport list holds at least one group, as after a successful fetch.
	 */
	public boolean getFlag() {
		if (userSports != null && !userSports.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Holds the layout weakly so delayed messages do not keep it alive, and drops a message once
	 * the layout is gone. Message 0 fetches sports, 1 builds districts and 4 applies a sport
	 * choice with group in arg1 and child in arg2.
	 */
	public static class MyHandler extends Handler {
		private WeakReference<FilterLayout> mOuter;

		public MyHandler(FilterLayout activity) {
			mOuter = new WeakReference<FilterLayout>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			FilterLayout outer = mOuter.get();
			if (outer == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				outer.getSport();
				break;
			case 1:
				outer.getCityRegion();
				break;
			case 4:
				outer.selectSport(msg.arg1, msg.arg2);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
