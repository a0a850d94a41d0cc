/*
 * Shows a user's booked classes in four tabs: all orders, unpaid, not yet used and not yet
 * reviewed. Each tab hosts its own AllClassOrders activity. onCreate first injects the views, then
 * builds the tabs, selects the first one and styles it. After that, onTabChanged maps the selected
 * tab's tag back to an index and calls setTab, which restyles all four indicators. setTab reads
 * the indicators by their position in the tab widget, so it can only run after all four tabs
 * exist. The back button closes the screen.
 */
package com.valredex.sports.classorder;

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

/**
 * 我预订的课程界面
 * 
 * 
 */
public class ClassOrdersManager extends TabActivity implements View.OnClickListener, TabHost.OnTabChangeListener {

	/**
	 * Set by FinalActivity.initInjectedView; it stays null until that call in onCreate.
	 */
	@ViewInject(id = R.id.text)
	TextView title;
	/**
	 * The click attribute sends taps on this button to this activity's onClick, which finishes the
	 * activity.
	 */
	@ViewInject(id = R.id.returnback, click = "onClick")
	ImageButton back;

	/**
	 * tabhost and tabwidget are assigned in onCreate, and setTab uses them, so setTab must not run
	 * before onCreate reaches the tab setup.
	 */
	TabHost tabhost;
	TabWidget tabwidget;

	/**
	 * These indices follow the order in which createTab is called in onCreate, and setTab also
	 * uses them as child positions in tabwidget.
	 */
	final int TAB_1 = 0;
	final int TAB_2 = 1;
	final int TAB_3 = 2;
	final int TAB_4 = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.odersmanager);

		// This has to come after setContentView, because injection looks the views up in the
		// inflated layout.
		FinalActivity.initInjectedView(this);

		title.setText("我预订的课程");

		tabhost = getTabHost();
		// Setup needs the local activity manager because each tab's content is an Intent that
		// launches an activity.
		tabhost.setup(this.getLocalActivityManager());

		tabwidget = tabhost.getTabWidget();

		// The four intents differ only in their action string, "0" to "3", which matches the tab
		// index; all of them start AllClassOrders.
		Intent intent1 = new Intent("0", null, this, AllClassOrders.class);
		createTab("全部订单", intent1);

		Intent intent2 = new Intent("1", null, this, AllClassOrders.class);
		createTab("未付款", intent2);

		Intent intent3 = new Intent("2", null, this, AllClassOrders.class);
		createTab("未消费", intent3);

		Intent intent4 = new Intent("3", null, this, AllClassOrders.class);
		createTab("未评价", intent4);

		// The listener is not registered until later, so the first tab's highlight comes from the
		// explicit setTab call below rather than from onTabChanged.
		tabhost.setCurrentTab(TAB_1);
		setTab(TAB_1, true);

		tabhost.setOnTabChangedListener(this);

	}

	/**
	 * 添加Tab
	 */
	private void createTab(String text, Intent intent) {
		// The label text doubles as the tab tag, and onTabChanged compares tags with these same
		// literals, so renaming a label means renaming it there too.
		tabhost.addTab(tabhost.newTabSpec(text).setIndicator(createTabView(text)).setContent(intent));
	}

	/**
	 * 设置Tab界面样式
	 * 
	 * @param text
	 *            页签名称
	 */
	private View createTabView(String text) {
		// Each indicator gets its own inflated copy of layout_tab_orders, and setTab later finds
		// tab_text and tab_line inside each copy.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_tab_orders, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_text);
		tv.setText(text);

		return view;
	}

	/**
	 * 设置Tab状态
	 * 
	 * @param index
	 *            Tab位置
	 * @param show
	 *            是否设为当前选中的tab
	 */
	private void setTab(final int index, boolean show) {
		// Each case colours the chosen tab's text rgb(29,113,182) and shows its tab_line, then
		// colours the other three rgb(34,24,20) and hides their lines. For example, index 2
		// highlights "未消费". Any other index changes nothing.
		switch (index) {
		case TAB_1:
			TextView tab1 = (TextView) tabwidget.getChildAt(TAB_1).findViewById(R.id.tab_text);
			tab1.setTextColor(Color.rgb(29, 113, 182));
			tabwidget.getChildAt(TAB_1).findViewById(R.id.tab_line).setVisibility(View.VISIBLE);

			TextView tab2 = (TextView) tabwidget.getChildAt(TAB_2).findViewById(R.id.tab_text);
			tab2.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_2).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);

			TextView tab3 = (TextView) tabwidget.getChildAt(TAB_3).findViewById(R.id.tab_text);
			tab3.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_3).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);

			TextView tab4 = (TextView) tabwidget.getChildAt(TAB_4).findViewById(R.id.tab_text);
			tab4.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_4).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);
			break;
		case TAB_2:
			// Every time this tab is styled, it gets a new click listener that switches to it only
			// when it is not already the current tab.
			tabwidget.getChildAt(TAB_2).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tabhost.getCurrentTab() != TAB_2) {
						tabhost.setCurrentTab(TAB_2);
					}

				}
			});

			TextView tab5 = (TextView) tabwidget.getChildAt(TAB_1).findViewById(R.id.tab_text);
			tab5.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_1).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);

			TextView tab6 = (TextView) tabwidget.getChildAt(TAB_2).findViewById(R.id.tab_text);
			tab6.setTextColor(Color.rgb(29, 113, 182));
			tabwidget.getChildAt(TAB_2).findViewById(R.id.tab_line).setVisibility(View.VISIBLE);

			TextView tab7 = (TextView) tabwidget.getChildAt(TAB_3).findViewById(R.id.tab_text);
			tab7.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_3).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);

			TextView tab8 = (TextView) tabwidget.getChildAt(TAB_4).findViewById(R.id.tab_text);
			tab8.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_4).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);

			break;
		case TAB_3:
			tabwidget.getChildAt(TAB_3).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tabhost.getCurrentTab() != TAB_3) {
						tabhost.setCurrentTab(TAB_3);
					}
				}
			});

			TextView tab9 = (TextView) tabwidget.getChildAt(TAB_1).findViewById(R.id.tab_text);
			tab9.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_1).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);

			TextView tab10 = (TextView) tabwidget.getChildAt(TAB_2).findViewById(R.id.tab_text);
			tab10.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_2).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);

			TextView tab11 = (TextView) tabwidget.getChildAt(TAB_3).findViewById(R.id.tab_text);
			tab11.setTextColor(Color.rgb(29, 113, 182));
			tabwidget.getChildAt(TAB_3).findViewById(R.id.tab_line).setVisibility(View.VISIBLE);

			TextView tab12 = (TextView) tabwidget.getChildAt(TAB_4).findViewById(R.id.tab_text);
			tab12.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_4).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);
			break;
		case TAB_4:
			tabwidget.getChildAt(TAB_4).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tabhost.getCurrentTab() != TAB_4) {
						tabhost.setCurrentTab(TAB_4);
					}
				}
			});

			TextView tab13 = (TextView) tabwidget.getChildAt(TAB_1).findViewById(R.id.tab_text);
			tab13.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_1).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);

			TextView tab14 = (TextView) tabwidget.getChildAt(TAB_2).findViewById(R.id.tab_text);
			tab14.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_2).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);

			TextView tab15 = (TextView) tabwidget.getChildAt(TAB_3).findViewById(R.id.tab_text);
			tab15.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_3).findViewById(R.id.tab_line).setVisibility(View.INVISIBLE);

			TextView tab16 = (TextView) tabwidget.getChildAt(TAB_4).findViewById(R.id.tab_text);
			tab16.setTextColor(Color.rgb(29, 113, 182));
			tabwidget.getChildAt(TAB_4).findViewById(R.id.tab_line).setVisibility(View.VISIBLE);

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled here; any other view id is ignored.
		switch (v.getId()) {
		case R.id.returnback:
			this.finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onTabChanged(String tabId) {
		// tabId is the tag given in createTab, which is the label text; a tag that matches none of
		// the four leaves the styling as it is.
		if (tabId.equals("全部订单")) {
			setTab(TAB_1, true);
		} else if (tabId.equals("未付款")) {
			setTab(TAB_2, true);
		} else if (tabId.equals("未消费")) {
			setTab(TAB_3, true);
		} else if (tabId.equals("未评价")) {
			setTab(TAB_4, true);
		}

	}
}
