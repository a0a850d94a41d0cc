/*
 * Serves a caller-built list of ImageViews as ViewPager pages. The page object is the view itself,
 * so isViewFromObject is an identity check and destroyItem casts the object back to a View to
 * detach it.
 */
package com.valredex.sports.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Banner pager whose pages are the given ImageViews, already filled and wired by the caller.
 */
public class MainBannerAdapter extends PagerAdapter {

	private List<ImageView> views;

	public MainBannerAdapter(List<ImageView> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = views.get(position);
		// A view still attached to another parent must be detached first, because addView throws
		// IllegalStateException for a child that already has a parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
