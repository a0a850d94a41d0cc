/*
 * A radio-group filter bar whose sports button opens a two-pane drop-down: a left list of two area
 * choices and a right list of the options belonging to the chosen one. After inflation the two
 * buttons are looked up and given this class as their click handler. Clicking the sports button
 * builds the list view once, then shows a translucent dark overlay and the list popup under the
 * button. Picking a right-hand item closes both popups, notifies the registered listener, writes
 * the item name onto the button and keeps it for getSelectedAttr. Closing the overlay clears the
 * group's checked state.
 */
package com.valredex.sports.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.adapter.LeftFilterListDisAdapter;
import com.valredex.sports.adapter.RightFilterListDisAdapter;
import com.valredex.sports.entity.Region;
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.LogManager;

import java.util.ArrayList;
import java.util.List;

public class VenueInfoSportsFilter extends RadioGroup implements View.OnClickListener, PopupWindow.OnDismissListener {
	
	
	public static final String TAG = "region";
	private static final int TYPE_BOOK = 2;
	private static final int TYPE_SPORT = 1;
	RadioButton sports,venuebook;
	TextView sportsname;
	/**
	 * Entries are read by left-list position, so index 0 pairs with the first left item and index
	 * 1 with the second.
	 */
	List<Region> regions = new ArrayList<Region>();
	List<Region> subregions = new ArrayList<Region>();
	private LinearLayout filterListViews;
	private PopupWindow popupWindow1;
	private PopupWindow popupWindow;
	private OnSelectListener li;
	String sportsAttr;
	private Context context;
	public VenueInfoSportsFilter(Context context) {
		super(context);
		this.context = context;
	}

	public VenueInfoSportsFilter(Context context ,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// initViews must run before setListener because it assigns the buttons that setListener
		// uses; child views exist only once inflation ends, so the lookups happen here rather than
		// in the constructors.
		initViews();
		setListener();
	}
	/**
	 * Builds a fresh two-item list on each call; its order defines the left positions 0 and 1 that
	 * index into getRegions.
	 */
	public List<Region> getLeftRegion(){
		List<Region> regionLeft = new ArrayList<Region>();
		Region region = new Region();
		region.name = "全城" ; 
		regionLeft.add(region );
		
		 region = new Region();
		region.name = "我的附近";
		regionLeft.add(region);
		
		return  regionLeft;
	}
	
	/**
	 * Appends two entries to the shared regions field and returns it: the first has subregions as
	 * its children, the second has five distance children. Because entries are appended, the ones
	 * added first stay at indexes 0 and 1.
	 */
	private List<Region> getRegions() {
		Region region = new Region();
		region.subRegion = subregions;
		LogManager.e("TOOOT", "kgggk");
		regions.add(region);

		region = new Region();
		region.subRegion = new ArrayList<Region>();
		region.subRegion.add(new Region("500m" ));
		region.subRegion.add(new Region("1km"));
		region.subRegion.add(new Region("2km"));
		region.subRegion.add(new Region("3km"));
		region.subRegion.add(new Region("5km"));
		
		regions.add(region);
		LogManager.e("TT",subregions.size() + "ktttttk");
		return regions;
	}
	
	private void initViews() {
		sports = (RadioButton) this.findViewById(R.id.rd2);
		venuebook=(RadioButton)this.findViewById(R.id.rd3);
		sports.setText("羽毛球");
	}

	private void setListener() {
		sports.setOnClickListener(this);
		venuebook.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the sports button opens the popup; clicks on venuebook fall through to default and
		// do nothing.
		switch (v.getId()) {
		case R.id.rd2:
			sports.setTextColor(context.getResources().getColor(R.color.common_button));
			showPopupWindow();
			break;

		default:
			break;
		}
	}
	
	private void dismissPopupWindow() {
		if(popupWindow != null) {
			popupWindow.dismiss();
		}
	}
	
	private void showPopupWindow() {
		// Both popups are created once and reused. The list popup's dismiss listener also closes
		// popupWindow1, whose listener is this class, so closing the list ends in onDismiss.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(context);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setWidth(DisplayUtil.getScreenWidth());
			// The list popup takes 35% of the screen height, e.g. 1920 px gives 672.
			popupWindow.setHeight((int)(DisplayUtil.getScreenHeight() * 0.35));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					popupWindow1.dismiss();
				}
			});
			popupWindow1 = new PopupWindow(context);
			popupWindow1.setBackgroundDrawable(new BitmapDrawable());
			popupWindow1.setWidth(DisplayUtil.getScreenWidth());
			popupWindow1.setHeight(LayoutParams.MATCH_PARENT);
			popupWindow1.setFocusable(true);
			popupWindow1.setOnDismissListener(this);
		}
		
		// The guard keeps a second click from showing the popups again while they are open.
		if (null != popupWindow && !popupWindow.isShowing()) {
			ImageView ll = new ImageView(context);
			
			ImageView iv = new ImageView(context);
			// An alpha of 76 out of 255 lays roughly 30% black over the content below the button.
			iv.setBackgroundColor(Color.argb(76, 0, 0, 0));
			// 设置popupWindow XML
			setDistance();
			View filterContentView = filterListViews;
			popupWindow1.setContentView(iv);
			popupWindow1.setAnimationStyle(R.style.PopupWindowAnimation);
			popupWindow.setContentView(filterContentView);
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			// The overlay is shown before the list, so the list window lies above it.
			popupWindow1.showAsDropDown(sports);
			popupWindow.showAsDropDown(sports);
		}
	}
	
	
	
	private void setDistance() {
		// The content view and its adapters are built only once and then kept in filterListViews.
		if (filterListViews == null) {
			filterListViews = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_doublelistfilter, null);
			final ListView leftList = (ListView) filterListViews.findViewById(R.id.left_list);
			final LeftFilterListDisAdapter adapter = new LeftFilterListDisAdapter(context,getLeftRegion());
			// right
			final ListView rightList = (ListView) filterListViews.findViewById(R.id.right_list);
			// The right list starts on the region matching the left adapter's current position.
			Region cate = getRegions().get(adapter.getCurrentPosition());
			final RightFilterListDisAdapter rightAdapter = new RightFilterListDisAdapter(context, cate);
			// set
			leftList.setAdapter(adapter);
			leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					adapter.setCurrentPosition(position);
					// Swaps the right list's data for the region at the same index as the clicked
					// left item.
					rightAdapter.setRegion(getRegions().get(position));
				}
			});
			rightList.setAdapter(rightAdapter);
			rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					rightAdapter.setCurrentPosition(position);
					dismissPopupWindow();
					if (li != null) {
						li.onSelect();
					}
					// The button text and sportsAttr take the same picked name; clearCheck then
					// removes the radio check.
					sports.setText(rightAdapter.getItem(position).name);
					sportsAttr = rightAdapter.getItem(position).name;
					clearCheck();
				}
			});
		}
	}

	@Override
	public void onDismiss() {
		// Runs when popupWindow1 closes, including through the list popup's dismiss chain, so the
		// sports button is unchecked however the popups are closed.
		clearCheck();
	}

	public static String venueID;
	public void setOnSelectListener(VenueInfoSportsFilter.OnSelectListener li) {
		this.li = li;
	}

	public String getSelectedAttr(){
		// Concatenation turns a null sportsAttr into the text null, so before any pick this
		// returns "&sports=null".
		return "&sports="+sportsAttr;
		
	}
	
	/**
	 * The callback carries no arguments; receivers read the choice by calling getSelectedAttr.
	 */
	public interface OnSelectListener {
		void onSelect();
	}

}
