/*
 * Fragment base class with one-call helpers that start another activity by its class, optionally
 * with a Bundle of extras or for a result.
 */
package com.valredex.sports.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	
	public void turnToNextActivity(Class<?> dest) {
		Intent intent = new Intent(getActivity(), dest);
		startActivity(intent);
	}

	/**
	 * The int is passed to startActivityForResult as the request code and comes back in
	 * onActivityResult; despite the parameter's name, it is not a result code.
	 */
	public void turnToNextActivityForResult(Class<?> dest, int resultCode) {
		Intent intent = new Intent(getActivity(), dest);
		startActivityForResult(intent, resultCode);
	}
	public void turnToNextActivityForResult(Class<?> dest, Bundle bundle,int resultCode) {
		Intent intent = new Intent(getActivity(), dest);
		intent.putExtras(bundle);
		startActivityForResult(intent, resultCode);
	}
	
	public void turnToNextActivity(Class<?> dest, Bundle bundle) {
		Intent intent = new Intent(getActivity(), dest);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
