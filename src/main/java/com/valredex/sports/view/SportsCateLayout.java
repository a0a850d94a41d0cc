/*
 * Shows the user's chosen sport categories in a horizontal list whose first entry is "全部" with id
 * "0". It also offers a full-screen popup where categories move between the user grid and an
 * "other" grid. On inflation, both lists are first loaded from the local cache and the category
 * list is then requested from the server. The server result either splits the categories (first
 * ten to the user list) or trims the existing user list. Tapping a list item stores its
 * SportsEventsID for getSportsAttr and notifies the registered OnSelectListener. Closing the popup
 * writes both lists back to the cache.
 */
package com.valredex.sports.view;

import com.valredex.sports.config.UrlConfig;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.sports.R;
import com.valredex.sports.adapter.DragAdapter;
import com.valredex.sports.adapter.FragmentSportsAdapter;
import com.valredex.sports.adapter.OtherAdapter;
import com.valredex.sports.db.CacheFileUtils;
import com.valredex.sports.entity.SportsCategory;
import com.valredex.sports.manager.JsonParser;
import com.valredex.sports.manager.ProtocolManager;
import com.valredex.sports.util.DisplayUtil;
import com.valredex.sports.util.JsonUtil;
import com.valredex.sports.util.LogManager;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 体育项目类别选择
 */
public class SportsCateLayout extends LinearLayout implements View.OnClickListener, PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {

	private static final String TAG = "SportsCateLayout";

	HListView lv;
	ImageButton more;

	private List<SportsCategory> userSports;
	private List<SportsCategory> otherSports;
	private FragmentSportsAdapter sportsadapter;
	private DragGrid userGrid;
	private GridView otherGrid;
	private DragAdapter userAdapter;
	private OtherAdapter otherAdapter;
	private PopupWindow popupWindow;
	private PopupWindow popupWindow1;
	private boolean isPopShow;

	private Context context;

	public SportsCateLayout(Context context) {
		super(context);
		this.context = context;
	}

	public SportsCateLayout(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The order matters: initViews loads the cached lists first, so when a cache exists
		// getSportsData trims those lists instead of splitting fresh ones.
		initViews();
		getSportsData();
	}

	/**
	 * The popup adapters exist only after the popup has been opened once, hence the null checks;
	 * the horizontal list is refreshed only when userSports is non-null.
	 */
	public void notifyAllAdapter() {
		if (userSports != null) {
			sportsadapter.setData(userSports);

			lv.setAdapter(sportsadapter);
		}
		if (otherAdapter != null) {
			otherAdapter.setData(otherSports);
		}

		if (userAdapter != null) {
			userAdapter.setData(userSports);
		}

	}

	/**
	 * 获取体育项目数据
	 */
	private void getSportsData() {
		String getSports = JsonUtil.getSports("");
		AjaxParams params = new AjaxParams();
		params.put("json", getSports);
		ProtocolManager.getInstance(context).postJosn(UrlConfig.SPORTS, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				List<SportsCategory> sports = JsonParser.getInstance(context).getSportsCateList(t);
				if (sports != null) {
					if (userSports == null) {
						// The first ten categories go to the user list. For example, 14 results
						// give a user list of 0..9 and an other list of 10..13, while 6 results
						// give 0..5 and an empty other list.
						int index = 10;
						if (sports.size() < 10) {
							index = sports.size();
						}
						// 独立的列表，避免共享同一底层列表
						userSports = new ArrayList<SportsCategory>(sports.subList(0, index));
						otherSports = new ArrayList<SportsCategory>(sports.subList(index, sports.size()));

						// This first cache write happens before "全部" is inserted, so the cached
						// user list starts with real categories.
						CacheFileUtils.saveCacheString(context, "SportsCateLayout_other", JsonParser.getInstance(context).ObjectToJson(otherSports));
						CacheFileUtils.saveCacheString(context, "SportsCateLayout_user", JsonParser.getInstance(context).ObjectToJson(userSports));

					} else {
						// On later loads the user list keeps only the categories still returned by
						// the server, and the other list is rebuilt from the rest. The received
						// list itself is modified by removeAll.
						userSports.retainAll(sports);
						if (otherSports != null) {
							otherSports.clear();
							sports.removeAll(userSports);
							otherSports.addAll(sports);
						}
					}

					SportsCategory all = new SportsCategory();
					all.SportsEvents = "全部";
					all.SportsEventsID = "0";
					// The "全部" entry is inserted at index 0 after every successful load, so
					// position 0 of the list always means no filter.
					userSports.add(0, all);
					notifyAllAdapter();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				LogManager.e("Sports", errorNo + "连接失败" + strMsg);
			}

		});
	}

	private void initViews() {
		lv = (HListView) findViewById(R.id.lv);
		sportsadapter = new FragmentSportsAdapter(context, userSports);
		lv.setAdapter(sportsadapter);

		lv.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
				sportsadapter.setCurrentPosition(position);
				sportsadapter.notifyDataSetChanged();

				// Position 0 yields "0" once the "全部" entry is present; sportAttr also starts as
				// "0" before any tap.
				sportAttr = userSports.get(position).SportsEventsID;

				if (li != null) {
					li.onSelect();
				}

			}
		});

		more = (ImageButton) findViewById(R.id.more);
		more.setOnClickListener(this);

		String otherStr = CacheFileUtils.readLocalCacheString(context, "SportsCateLayout_other");
		otherSports = JsonParser.getInstance(context).parseSportsCateListFromJsonStr(otherStr);
		String userStr = CacheFileUtils.readLocalCacheString(context, "SportsCateLayout_user");
		userSports = JsonParser.getInstance(context).parseSportsCateListFromJsonStr(userStr);

		notifyAllAdapter();
	}

	String sportAttr = "0";

	public String getSportsAttr() {
		return sportAttr;
	}

	boolean isMove = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more:
			showPopupWindow();
			break;
		}
	}

	private void dismissPopupWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	private void showPopupWindow() {
		// The popup and its two adapters are built only once, using the list references at that
		// time. Later reassignments of userSports do not reach the grids unless notifyAllAdapter
		// passes them in.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(context);
			// A non-null background together with outside touch and focus lets a touch outside the
			// popup, or the back key, dismiss it and trigger onDismiss.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setWidth(DisplayUtil.getSreenWidth());
			popupWindow.setHeight(LayoutParams.MATCH_PARENT);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOnDismissListener(this);
			View view = LayoutInflater.from(context).inflate(R.layout.layout_sportscate_popupwindow, null);
			initViewsInPopupWindow(view);
			popupWindow.setContentView(view);
		}

		popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		isPopShow = true;

		View view = LayoutInflater.from(context).inflate(R.layout.fragment_main, null);
		more.setImageResource(R.drawable.shouye_more_sports_1);
		popupWindow.showAtLocation(this, Gravity.FILL, 0, 0);

	}

	private void initViewsInPopupWindow(View v) {
		ImageButton back = (ImageButton) v.findViewById(R.id.back);
		TextView title = (TextView) v.findViewById(R.id.text);
		title.setText("项目设置");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismissPopupWindow();
			}
		});
		userGrid = (DragGrid) v.findViewById(R.id.userGridView);
		otherGrid = (GridView) v.findViewById(R.id.otherGridView);
		userAdapter = new DragAdapter(context, userSports);
		userGrid.setAdapter(userAdapter);
		otherAdapter = new OtherAdapter(context, otherSports);
		otherGrid.setAdapter(otherAdapter);
		userGrid.setOnItemClickListener(this);
		otherGrid.setOnItemClickListener(this);
	}

	// 返回的时候检测判断与原来改变没有 如果改变了 重新加载

	@Override
	public void onDismiss() {
		isPopShow = false;
		// The horizontal list takes the drag adapter's list only when the drag adapter reports a
		// change. Both lists are saved on every dismiss either way, including the "全部" entry at
		// the head of the user list.
		if (userAdapter.isListChanged()) {
			userSports = userAdapter.getSportsList();
			sportsadapter.setData(userSports);
		}
		CacheFileUtils.saveCacheString(context, "SportsCateLayout_other", JsonParser.getInstance(context).ObjectToJson(otherSports));
		CacheFileUtils.saveCacheString(context, "SportsCateLayout_user", JsonParser.getInstance(context).ObjectToJson(userSports));

	}

	/**
	 * Called when the user taps an entry in the horizontal list; read the chosen id with
	 * getSportsAttr.
	 */
	public interface OnSelectListener {
		public void onSelect();
	}

	private OnSelectListener li;

	public void setOnSelectListener(OnSelectListener li) {
		this.li = li;
	}

	/**
	 * 生成view截图的ImageView
	 * 
	 * @param view
	 * @return
	 */
	private ImageView getView(View view) {

		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView iv = new ImageView(context);
		iv.setImageBitmap(cache);
		return iv;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
		if (isMove) {
			return;
		}
		switch (parent.getId()) {
		case R.id.userGridView:
			// position为0的不可以进行任何操作
			if (position != 0) {
				final SportsCategory channel = ((DragAdapter) parent.getAdapter()).getItem(position);

				// The move runs 50 ms later on this thread's looper. Any exception thrown while
				// moving the entry is swallowed, so a failed move leaves both grids as they were
				// at that point.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						try {
							otherAdapter.addItem(channel);
							userAdapter.setRemove(position);
							userAdapter.remove_position = position;
							userAdapter.remove();
						} catch (Exception localException) {
						}
					}
				}, 50L);
			}
			break;
		case R.id.otherGridView: {
			final SportsCategory channel = ((OtherAdapter) parent.getAdapter()).getItem(position);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					try {
						// The user list is capped at 16 entries, counting the "全部" entry; at 16 a
						// toast is shown and nothing moves.
						if (userAdapter.getSportsList().size() < 16) {
							userAdapter.addItem(channel);
							otherAdapter.setRemove(position);
							otherAdapter.remove_position = position;
							otherAdapter.remove();
						} else {
							Toast.makeText(context, "最多只能添加16个", Toast.LENGTH_SHORT).show();
						}

					} catch (Exception localException) {
					}

				}
			}, 50L);
			break;
		}
		default:
			break;
		}
	}

}
