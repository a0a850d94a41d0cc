/*
 * Hosts a four-tab order list screen. onCreate injects the title and back button, then adds four
 * tabs that each launch AllOrders through an intent whose action is the tab index "0" to "3", with
 * the Chinese label serving as both the tab tag and the indicator text. The tab host is set up
 * with the local activity manager so those activities are embedded as tab content. onTabChanged
 * maps the changed tab's label back to an index, and setTab restyles every indicator so the chosen
 * one gets the accent color and a visible underline. setTab must run only after all four tabs
 * exist, because it reads each child of the tab widget by index.
 */
package com.valredex.sports.venueorders;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.valredex.sports.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/** 订单管理 */
public class OrdersManager extends TabActivity implements View.OnClickListener, TabHost.OnTabChangeListener {
	/**
	 * tabhost and tabwidget are assigned in onCreate and used by setTab and the click listeners,
	 * so neither is valid before onCreate runs.
	 */
	TabHost tabhost;
	TabWidget tabwidget;

	/**
	 * Indices of the four tabs in the order createTab adds them; setTab reads tab widget children
	 * by these indices, so the order of the createTab calls must match.
	 */
	final int TAB_1 = 0, TAB_2 = 1, TAB_3 = 2, TAB_4 = 3;
	
	/**
	 * Filled by FinalActivity.initInjectedView in onCreate; the click attribute on back routes its
	 * taps to this class's onClick.
	 */
	@ViewInject(id = R.id.text)
	TextView title;
	@ViewInject(click = "onClick", id = R.id.returnback)
	ImageButton back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.odersmanager);
		// Must run after setContentView, since injection looks up views in the inflated layout,
		// and before title is first used.
		FinalActivity.initInjectedView(this);
		title.setText("我的订单");
		tabhost = this.getTabHost();
		// The tabs use intents as content, and launching those embedded activities needs the local
		// activity manager passed here.
		tabhost.setup(getLocalActivityManager());
		tabwidget = tabhost.getTabWidget();
		
		String namem = "0";
		// The action string is the only thing that differs among the four intents, which all start
		// AllOrders, so each tab's activity receives its own index as the action.
		Intent intent = new Intent(namem, null, this, AllOrders.class);
		createTab("全部订单", intent);

		String named = "1";
		Intent intentd = new Intent(named, null, this, AllOrders.class);
		createTab("未付款", intentd);

		String namen = "2";
		Intent intentn = new Intent(namen, null, this, AllOrders.class);
		createTab("未消费", intentn);

		String nameb = "3";
		Intent intentb = new Intent(nameb, null, this, AllOrders.class);
		createTab("其他", intentb);

		// Tab 0 is selected and styled by hand before the listener is attached, because
		// onTabChanged is not yet registered to do the styling.
		tabhost.setCurrentTab(0);
		setTab(0, true);
		tabhost.setOnTabChangedListener(this);
	}

	private void createTab(String greeting, Intent intent) {
		// The label doubles as the tab tag, and onTabChanged matches on these exact strings, so
		// renaming a label means changing both places.
		tabhost.addTab(tabhost.newTabSpec(greeting).setIndicator(createTabView((greeting))).setContent(intent));
	}

	private View createTabView(String greeting) {
		// Each indicator is a fresh inflation holding tab_text and tab_line, the two views that
		// setTab restyles.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_tab_orders, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_text);
		tv.setText(greeting);
		return view;
	}

	// 设置选中和未选中tab 的layout布局
	private void setTab(int currentTab, boolean isInit) {
		// Each case gives the chosen tab main_ac text and a visible tab_line, and gives the other
		// three rgb(34, 24, 20) text and an invisible line; an index outside 0 to 3 does nothing.
		// For example, setTab(TAB_3, true) highlights child 2 and dims children 0, 1 and 3.
		switch (currentTab) {
		case TAB_1:
			TextView tabtitle1 = (TextView) tabwidget.getChildAt(TAB_1).findViewById(R.id.tab_text);
			tabtitle1.setTextColor(getResources().getColor(R.color.main_ac));
			tabwidget.getChildAt(TAB_1).findViewById(R.id.tab_line).setVisibility(View.VISIBLE);

			TextView tabtitle2 = (TextView) tabwidget.getChildAt(TAB_2).findViewById(R.id.tab_text);
			tabtitle2.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_2).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);

			TextView tabtitle3 = (TextView) tabwidget.getChildAt(TAB_3).findViewById(R.id.tab_text);
			tabtitle3.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_3).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);

			TextView tabtitle4 = (TextView) tabwidget.getChildAt(TAB_4).findViewById(R.id.tab_text);
			tabtitle4.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_4).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);
			break;

		case TAB_2:
			// Replaces the indicator's default click handling with a handler that switches to this
			// tab only when it is not already current.
			tabwidget.getChildAt(TAB_2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tabhost.getCurrentTab() != TAB_2)
						tabhost.setCurrentTab(TAB_2);
				}
			});

			TextView tabtitles1 = (TextView) tabwidget.getChildAt(TAB_1).findViewById(R.id.tab_text);
			tabtitles1.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_1).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);

			TextView tabtitles2 = (TextView) tabwidget.getChildAt(TAB_2).findViewById(R.id.tab_text);
			tabtitles2.setTextColor(getResources().getColor(R.color.main_ac));
			tabwidget.getChildAt(TAB_2).findViewById(R.id.tab_line).setVisibility(View.VISIBLE);

			TextView tabtitles3 = (TextView) tabwidget.getChildAt(TAB_3).findViewById(R.id.tab_text);
			tabtitles3.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_3).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);

			TextView tabtitles4 = (TextView) tabwidget.getChildAt(TAB_4).findViewById(R.id.tab_text);
			tabtitles4.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_4).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);
			break;

		case TAB_3:
			tabwidget.getChildAt(TAB_3).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tabhost.getCurrentTab() != TAB_3)
						tabhost.setCurrentTab(TAB_3);
				}
			});

			TextView tabtitlex1 = (TextView) tabwidget.getChildAt(TAB_1).findViewById(R.id.tab_text);
			tabtitlex1.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_1).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);

			TextView tabtitlex2 = (TextView) tabwidget.getChildAt(TAB_2).findViewById(R.id.tab_text);
			tabtitlex2.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_2).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);

			TextView tabtitlex3 = (TextView) tabwidget.getChildAt(TAB_3).findViewById(R.id.tab_text);
			tabtitlex3.setTextColor(getResources().getColor(R.color.main_ac));
			tabwidget.getChildAt(TAB_3).findViewById(R.id.tab_line).setVisibility(View.VISIBLE);

			TextView tabtitlex4 = (TextView) tabwidget.getChildAt(TAB_4).findViewById(R.id.tab_text);
			tabtitlex4.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_4).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);
			break;

		case TAB_4:
			tabwidget.getChildAt(TAB_4).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tabhost.getCurrentTab() != TAB_4)
						tabhost.setCurrentTab(TAB_4);
				}
			});

			TextView tabtitlem1 = (TextView) tabwidget.getChildAt(TAB_1).findViewById(R.id.tab_text);
			tabtitlem1.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_1).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);

			TextView tabtitlem2 = (TextView) tabwidget.getChildAt(TAB_2).findViewById(R.id.tab_text);
			tabtitlem2.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_2).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);

			TextView tabtitlem3 = (TextView) tabwidget.getChildAt(TAB_3).findViewById(R.id.tab_text);
			tabtitlem3.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_3).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);

			TextView tabtitlem4 = (TextView) tabwidget.getChildAt(TAB_4).findViewById(R.id.tab_text);
			tabtitlem4.setTextColor(getResources().getColor(R.color.main_ac));
			tabwidget.getChildAt(TAB_4).findViewById(R.id.tab_line).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The back button closes this screen.
		case R.id.returnback:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// tabId is the tag given in createTab, which is the label text; a tag that matches none of
		// the four leaves the styling unchanged.
		if (tabId.equals("全部订单")) {
			setTab(TAB_1, true);
		} else if (tabId.equals("未付款")) {
			setTab(TAB_2, true);
		} else if (tabId.equals("未消费")) {
			setTab(TAB_3, true);
		} else if (tabId.equals("其他")) {
			setTab(TAB_4, true);
		}
	}
}
