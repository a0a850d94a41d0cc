/*
 * Shows the four-tab bottom bar and swaps the fragment in the host activity's main_container when
 * a tab is tapped. After inflation, each tab image gets this view as its click listener. onClick
 * records the tab index in WhApplication.where and calls the matching go method. Each go method
 * returns early if its tab is already selected; otherwise it stores the tab's view id in
 * currentId, redraws the icons, and replaces the container content. The Context given to the
 * constructor must be a FragmentActivity, because every go method and push cast it to one.
 */
package com.valredex.sports.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valredex.sports.R;
import com.valredex.sports.WhApplication;
import com.valredex.sports.fragment.FindMateModify;
import com.valredex.sports.fragment.FindTrainFragment;
import com.valredex.sports.fragment.FindVenuesFragment;
import com.valredex.sports.fragment.MainFragment;

/**
 * 底部菜单栏，切换主页、场地、搭子、培训页面
 */
public class BottomMenuLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * View id of the selected tab; -1 means none is selected yet, and chageState leaves the icons
	 * untouched. setCurrentId only stores the id and redraws nothing. If it is set to a tab's id,
	 * that tab's go method returns at its guard and loads no fragment.
	 */
	private int currentId = -1;

	private ImageView ll_findVenues;
	private ImageView ll_findMain;
	private ImageView ll_findDazi;
	private ImageView ll_findTrain;

	private Context context;

	public BottomMenuLayout(Context context) {
		super(context);
		this.context = context;
	}

	public BottomMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		initViews();
	}

	public int getCurrentId() {
		return currentId;
	}

	public void setCurrentId(int currentId) {
		this.currentId = currentId;
	}

	/**
	 * Runs from onFinishInflate, so all four fields stay null until the child views exist; the
	 * layout must contain the four rl_find_* ids as ImageViews.
	 */
	private void initViews() {
		ll_findVenues = (ImageView) findViewById(R.id.rl_find_venues);
		ll_findVenues.setOnClickListener(this);
		ll_findMain = (ImageView) findViewById(R.id.rl_find_main);
		ll_findMain.setOnClickListener(this);
		ll_findDazi = (ImageView) findViewById(R.id.rl_find_dazi);
		ll_findDazi.setOnClickListener(this);
		ll_findTrain = (ImageView) findViewById(R.id.rl_find_train);
		ll_findTrain.setOnClickListener(this);
	}

	public void setHei(final int hei) {
	}

	@Override
	public void onClick(View v) {
		// The tab index is written to WhApplication.where before navigating. For example, tapping
		// venues sets 1 and then calls goVenues; the index is written even when that tab is
		// already selected and goVenues returns early.
		switch (v.getId()) {
		case R.id.rl_find_main:
			WhApplication.where = 0;
			goMain();
			break;
		case R.id.rl_find_venues:
			WhApplication.where = 1;
			goVenues();
			break;
		case R.id.rl_find_dazi:
			WhApplication.where = 2;
			goDazi();
			break;
		case R.id.rl_find_train:
			WhApplication.where = 3;
			goTrain();
			break;

		default:
			break;
		}
	}

	/**
	 * 改变状态，显示当前被选择状态
	 */
	private void chageState() {
		// Exactly the icon whose id equals currentId gets its pressed image; the other three get
		// their normal images. For example, with currentId == rl_find_dazi only the dazi icon
		// shows as pressed.
		if (currentId == -1)
			return;

		ll_findMain.setImageResource(currentId == ll_findMain.getId() ? R.drawable.findmain_pressed : R.drawable.findmain);
		ll_findDazi.setImageResource(currentId == ll_findDazi.getId() ? R.drawable.finddazi_pressed : R.drawable.finddazi);

		ll_findVenues.setImageResource(currentId == ll_findVenues.getId() ? R.drawable.findvenue_pressed : R.drawable.findvenue);
		ll_findTrain.setImageResource(currentId == ll_findTrain.getId() ? R.drawable.findtrain_pressed : R.drawable.findtrain);
	}

	private void push(Fragment frag, String tag) {
		// commitAllowingStateLoss lets the replace go through even after the activity has saved
		// its state. executePendingTransactions then runs it, and any earlier queued remove, at
		// once, so a later findFragmentByTag sees the new fragment.
		FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();

		fragmentTransaction.replace(R.id.main_container, frag, tag);
		fragmentTransaction.commitAllowingStateLoss();
		((FragmentActivity) context).getSupportFragmentManager().executePendingTransactions();
	}

	public void goMain() {
		// Tapping the tab that is already shown does nothing, so its fragment is not rebuilt.
		if (currentId == R.id.rl_find_main)
			return;
		currentId = R.id.rl_find_main;
		chageState();
		MainFragment mainFragment = (MainFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(MainFragment.TAG);

		// A fresh MainFragment is built on every switch. Any old one found by tag is removed in
		// its own commit, which push's executePendingTransactions applies before the replace.
		MainFragment mainFragmentt1 = MainFragment.newInstance(null);
		if (mainFragment != null)
			((FragmentActivity) context).getSupportFragmentManager().beginTransaction().remove(mainFragment).commit();
		push(mainFragmentt1, MainFragment.TAG);
	}

	public void goVenues() {
		if (currentId == R.id.rl_find_venues)
			return;
		currentId = R.id.rl_find_venues;
		chageState();

		// The literal tag "findvenues" must match the one passed to push below, or the old
		// fragment would never be found for removal.
		FindVenuesFragment findVenuesFragment = (FindVenuesFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("findvenues");

		FindVenuesFragment findVenuesFragmentt1 = FindVenuesFragment.newInstance(null);
		if (findVenuesFragment != null)
			((FragmentActivity) context).getSupportFragmentManager().beginTransaction().remove(findVenuesFragment).commit();
		push(findVenuesFragmentt1, "findvenues");
	}

	public void goDazi() {
		if (currentId == R.id.rl_find_dazi)
			return;
		currentId = R.id.rl_find_dazi;
		chageState();

		FindMateModify findDaziFragment = (FindMateModify) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(FindMateModify.TAG);

		FindMateModify findDaziFragmentt1 = FindMateModify.newInstance(null);
		if (findDaziFragment != null)
			((FragmentActivity) context).getSupportFragmentManager().beginTransaction().remove(findDaziFragment).commit();
		push(findDaziFragmentt1, FindMateModify.TAG);
	}

	public void goTrain() {
		if (currentId == R.id.rl_find_train)
			return;

		currentId = R.id.rl_find_train;
		chageState();

		// Unlike the other tabs, the train tab reuses a fragment already registered under
		// "findtrain" and creates a new one only when none exists.
		FindTrainFragment findTrainFragment = (FindTrainFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("findtrain");
		if (findTrainFragment != null) {
			push(findTrainFragment, "findtrain");
		} else {
			findTrainFragment = FindTrainFragment.newInstance(null);
			push(findTrainFragment, "findtrain");
		}
	}

}
