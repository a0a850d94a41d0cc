/*
 * Hosts two embedded list screens in tabs, one for activities the user published and one for those
 * the user joined, under a shared header with back and publish buttons. Each tab's tag is its
 * label text, and the tab-change callback matches that text to pick which indicator to highlight.
 * The publish button hands navigation to whichever embedded screen is current, which opens the
 * publish screen. Highlighting is done by recolouring the label and toggling an underline view
 * inside each inflated indicator.
 */
package com.valredex.sports.dazi;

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
import com.valredex.sports.WHBaseActivity;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的活动TabHost管理
 */
public class DaziManager extends TabActivity implements View.OnClickListener,
		TabHost.OnTabChangeListener {

	@ViewInject(id = R.id.returnback, click = "onClick")
	ImageButton back;
	@ViewInject(id = R.id.text)
	TextView title;
	@ViewInject(id = R.id.publishdazi, click = "onClick")
	TextView publish;
	TabHost tabhost;
	TabWidget tabwidget;

	/**
	 * Tab indices, matching the order in which the tabs are added below; they are also reused as
	 * the intent action strings "0" and "1".
	 */
	final int TAB_1 = 0;
	final int TAB_2 = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dazi_manager);
		FinalActivity.initInjectedView(this);
		title.setText("我的活动");
		publish.setVisibility(View.VISIBLE);

		tabhost = this.getTabHost();
		// TabHost needs the local activity manager before any tab whose content is an Intent can
		// be added.
		tabhost.setup(this.getLocalActivityManager());
		tabwidget = tabhost.getTabWidget();
		Intent intent_1 = new Intent(TAB_1 + "", null, this,
				AllPublishDazi.class);
		createTab("我发布的", intent_1);

		Intent intent_2 = new Intent(TAB_2 + "", null, this,
				AllJoinDazi.class);
		createTab("我参与的", intent_2);

		// The change listener is attached only after this, so the initial highlight has to be
		// applied by hand.
		tabhost.setCurrentTab(TAB_1);
		setTab(TAB_1, true);
		tabhost.setOnTabChangedListener(this);
	}

	private void createTab(String text, Intent i) {
		// The label doubles as the tab tag, which onTabChanged compares against.
		tabhost.addTab(tabhost.newTabSpec(text).setIndicator(createTabView(text))
				.setContent(i));
	}

	private View createTabView(String name) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_tab_orders, null);

		TextView tv = ((TextView) view.findViewById(R.id.tab_text));
		tv.setText(name);
		return view;
	}

	/** 高亮选中的tab */
	private void setTab(int index, boolean flag) {
		// The selected tab gets blue text and a visible underline, and the other tab gets dark
		// text and a hidden underline.
		switch (index) {
		case TAB_1:
			// tab1
			TextView tab1 = (TextView) tabwidget.getChildAt(TAB_1).findViewById(
					R.id.tab_text);
			tab1.setTextColor(Color.rgb(29, 113, 182));
			tabwidget.getChildAt(0).findViewById(R.id.tab_line)
					.setVisibility(View.VISIBLE);
			// tab2
			TextView tab2 = (TextView) tabwidget.getChildAt(TAB_2).findViewById(
					R.id.tab_text);
			tab2.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_2).findViewById(R.id.tab_line)
					.setVisibility(View.INVISIBLE);
			break;

		case TAB_2:
			// Replaces the indicator's click handling with one that switches to the second tab
			// only when it is not already current.
			tabwidget.getChildAt(TAB_2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tabhost.getCurrentTab() != TAB_2) {
						tabhost.setCurrentTab(TAB_2);
					}
				}
			});

			TextView tab1_sel = (TextView) tabwidget.getChildAt(TAB_1)
					.findViewById(R.id.tab_text);
			tab1_sel.setTextColor(Color.rgb(34, 24, 20));
			tabwidget.getChildAt(TAB_1).findViewById(R.id.tab_line)
					.setVisibility(View.INVISIBLE);
			// tab2
			TextView tab2_sel = (TextView) tabwidget.getChildAt(TAB_2).findViewById(
					R.id.tab_text);
			tab2_sel.setTextColor(Color.rgb(29, 113, 182));
			tabwidget.getChildAt(TAB_2).findViewById(R.id.tab_line)
					.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnback:
			finish();
			break;
		case R.id.publishdazi:
			Bundle bundle = new Bundle();
			bundle.putBoolean("Modify", false);
			((WHBaseActivity) getCurrentActivity()).turnToNextActivity(
					PublishDaziActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// Tags are the label strings given to createTab, so these literals must stay in step with
		// them; any other tag leaves the highlight unchanged.
		if (tabId.equals("我发布的")) {
			setTab(0, true);
		} else if (tabId.equals("我参与的")) {
			setTab(1, true);
		}
	}

}
