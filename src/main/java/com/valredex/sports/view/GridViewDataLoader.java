package com.valredex.sports.view;

import java.util.List;

/**
 * Loader of the pictures of a grid page. Only its listener is used: DaziAlreadyApply implements
 * it and keeps a (never set) loader field.
 */
public class GridViewDataLoader {

	public interface OnCompletedListener {
		void onCompletedSucceed(List<String> strList);

		void onCompletedFailed(String activityId);

		void getCount(int count);
	}
}
