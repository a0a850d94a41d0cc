/*
 * Swaps search fragments in and out of the search_container view of the hosting FragmentActivity.
 * The context and the last fragment pushed are static, so the static clear() can remove that
 * fragment without an instance. Each go method reuses a fragment found by its tag or makes a new
 * one with null arguments, then hands it to push.
 */
package com.valredex.sports.search;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valredex.sports.R;

public class TurnTo extends LinearLayout {
	/**
	 * Only the attribute constructor sets it; every method casts it to FragmentActivity, so the
	 * host must be one.
	 */
	static Context context;
	public static int currentId = 0;
	static Fragment deFragment;

	public TurnTo(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public TurnTo(Context context) {
		super(context);
	}

	/**
	 * Replaces whatever the container holds and runs the transaction at once, so deFragment
	 * matches what is shown when this returns.
	 */
	private void push(Fragment fragement, String tag) {
		FragmentTransaction ft = ((FragmentActivity) context)
				.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.search_container, fragement);
		ft.commitAllowingStateLoss();
		((FragmentActivity) context).getSupportFragmentManager()
				.executePendingTransactions();
		deFragment = fragement;
	}

	/**
	 * Removes whichever fragment was pushed last, by any instance.
	 */
	public static void clear() {
		FragmentTransaction ft = ((FragmentActivity) context)
				.getSupportFragmentManager().beginTransaction();
		ft.remove(deFragment);
		ft.commitAllowingStateLoss();
		((FragmentActivity) context).getSupportFragmentManager()
				.executePendingTransactions();

	}

	public void goSearchHistory() {
		SearchRecordFragment searchRecordFragment = (SearchRecordFragment) ((FragmentActivity) context)
				.getSupportFragmentManager()
				.findFragmentByTag("SearchHistory");
		if (searchRecordFragment != null) {
			push(searchRecordFragment, "SearchHistory");
		} else {
			searchRecordFragment = SearchRecordFragment.newInstance(null);
			push(searchRecordFragment, "SearchHistory");
		}
	}

	public void goSearchVenue() {
		SearchVenuesFragment searchVenuesFragment = (SearchVenuesFragment) ((FragmentActivity) context)
				.getSupportFragmentManager().findFragmentByTag(
						SearchVenuesFragment.TAG);
		if (searchVenuesFragment != null) {
			push(searchVenuesFragment, SearchVenuesFragment.TAG);
		} else {
			searchVenuesFragment = SearchVenuesFragment.newInstance(null);
			push(searchVenuesFragment, SearchVenuesFragment.TAG);
		}
	}

	public void goSearchDazi() {
		SearchDaziFragment searchDaziFragment = (SearchDaziFragment) ((FragmentActivity) context)
				.getSupportFragmentManager().findFragmentByTag(
						"searchdazi");
		if (searchDaziFragment != null) {
			push(searchDaziFragment, "searchdazi");
		} else {
			searchDaziFragment = SearchDaziFragment.newInstance(null);
			push(searchDaziFragment, "searchdazi");
		}
	}
}
