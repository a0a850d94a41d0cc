package com.valredex.sports.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valredex.sports.R;
import com.valredex.sports.entity.BannerInfo;
import com.valredex.sports.manager.ProtocolManager;

import java.util.List;

/**
 * Picture pager over page views the caller inflated (item_viewpager, or item_viewpager_activity
 * for mates). type 0: home banners and 3: home activities, pictures from the BannerInfo list;
 * 1: venue photos and 2: mate photos, pictures from the URL list. A tap on a page reports its
 * position to the OnListener.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private Context context;
	private List<View> views;
	private List<BannerInfo> banners;
	private List<String> urls;
	private int type;
	private OnListener listener;

	public interface OnListener {
		void onViewClick(int po);
	}

	public ViewPagerAdapter(Context context, List<View> views, List<BannerInfo> banners,
			List<String> urls, int type) {
		this.context = context;
		this.views = views;
		this.banners = banners;
		this.urls = urls;
		this.type = type;
	}

	public void setOnListener(OnListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * The callers rebuild the page list and then notify, so every page is made again.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = views.get(position);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		ImageView image;
		if (type == 2) {
			image = (ImageView) view.findViewById(R.id.img_viewpager_dazi);
		} else {
			image = (ImageView) view.findViewById(R.id.img_viewpager);
		}
		ProtocolManager manager = ProtocolManager.getInstance(context.getApplicationContext());
		// The second argument picks the placeholder: 5 the home picture, 0 the venue picture, 6
		// the mate picture.
		if (type == 0 && banners != null && position < banners.size()) {
			manager.disPlay(image, banners.get(position).BannerImgURL, 5);
		} else if (type == 3 && banners != null && position < banners.size()) {
			manager.disPlay(image, banners.get(position).ImgURL, 5);
		} else if (type == 1 && urls != null && position < urls.size()) {
			manager.disPlay(image, urls.get(position), 0);
		} else if (type == 2 && urls != null && position < urls.size()) {
			manager.disPlay(image, urls.get(position), 6);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onViewClick(position);
				}
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
