/*
 * Shows a series of image resources as pager pages, each an inflated layout with its image set
 * from the array. In circular mode the adapter reports Integer.MAX_VALUE pages and folds every
 * pager position back into the image array by modulo, so the images repeat endlessly. Views made
 * in instantiateItem are kept by position so destroyItem can find, remove and release them, and
 * the optional callback is told of each new and recycled page with its array index.
 */
package com.galvetor.android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvetor.cloud_memoratanbum.R;

public class ViewPagerAdapter extends PagerAdapter {

	/**
	 * Keyed by pager position, not image index, so two live pages showing the same image stay
	 * apart.
	 */
	private SparseArray<View> recycledViews = new SparseArray<View>();
	private Context context;
	private int count;
	private int[] imageResId;
	public interface Callback {
		void newView(View view, ViewGroup parent, int position);

		void recycleView(View view, ViewGroup parent, int position);
	}

	private Callback cb;

	public ViewPagerAdapter(Context context, boolean isCircle, int[] imageResId,
			Callback cb) {
		this.context = context;
		this.imageResId = imageResId;
		if (isCircle) {
			count = Integer.MAX_VALUE;
		} else
			count = imageResId.length;
		this.cb = cb;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		// Example: with three images, position 7 gives realPos 1; imageResId must not be empty or
		// the modulo throws ArithmeticException.
		int realPos = position % imageResId.length;
		View view = recycledViews.get(position);
		if (view != null) {
			container.removeView(view);

			recycledViews.remove(position);
			if (cb != null) {
				cb.recycleView(view, container, realPos);
			}
			ImageView iv_news_banner = (ImageView) view
					.findViewById(R.id.viewpager_imageview);
			// Clears the drawable's link back to the view being dropped.
			iv_news_banner.getDrawable().setCallback(null);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		int realPos = position % imageResId.length;

		// Inflated without a parent; the addView below attaches it to the pager.
		View view = View.inflate(context, R.layout.item_viewpager, null);
		ImageView iv_news_banner = (ImageView) view
				.findViewById(R.id.viewpager_imageview);
		iv_news_banner.setImageResource(imageResId[realPos]);

		recycledViews.put(position, view);
		container.addView(view);
		if (cb != null) {
			cb.newView(view, container, realPos);
		}
		return view;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the page view itself as its key object.
		return view == object;
	}

}
