/*
 * Extends ListView with an automatic load-more footer. At construction it adds a fixed header and
 * a footer holding a progress bar and a load-more button, and it installs itself as its own scroll
 * listener. When scrolling brings the end within visibleThreshold rows, or the footer button is
 * tapped, it sets mIsLoadingMore, switches the footer to the progress bar and calls
 * OnLoadMoreListener.onLoadMore. The caller must then call stopLoading, which restores the footer
 * and posts a re-check, so loading continues if the list still ends on screen.
 */
package com.galvetor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galvetor.cloud_memoratanbum.R;

public class LoadMoreListView extends ListView implements
		android.widget.AbsListView.OnScrollListener, View.OnClickListener, Runnable {

	public static final String TAG = "LoadMoreListView";

	public interface OnLoadMoreListener {
		/**
		 * Called when the list comes close to its last item and more content
		 * should be loaded. A call to {@link LoadMoreListView#stopLoading()}
		 * is expected to indicate that the loading has completed.
		 */
		void onLoadMore();
	}

	public interface OnCheckMoreContentListener {

		/**
		 * 
		 * @return true if it can load more content
		 */
		boolean canContentLoadMore();

	}

	public static final int DEFAULT_THRESHOLD = 5;

	private int visibleThreshold = DEFAULT_THRESHOLD;
	private int lastTotalItemCount;
	private int mCurrentScrollState;
	private boolean mIsLoadingMore;
	private OnLoadMoreListener mOnLoadMoreListener;
	private OnCheckMoreContentListener mOnCheckMoreContentListener;
	private OnScrollListener mScrollListener;
	private View footerView;
	private View headerView;
	private View mProgressBarLoadMore;
	private View mButtonLoadMore;

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadListener) {
		mOnLoadMoreListener = onLoadListener;
	}

	public boolean isLoading() {
		return mIsLoadingMore;
	}

	public void startLoading() {
		if (!mIsLoadingMore) {
			performLoadMore();
		}
	}

	public LoadMoreListView(Context context) {
		this(context, null);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * With no OnCheckMoreContentListener set, the list assumes more content is always available.
	 */
	protected boolean canContentLoadMore() {
		return null != mOnCheckMoreContentListener ? mOnCheckMoreContentListener
				.canContentLoadMore() : true;
	}

	public void setContentCanLoadMoreListener(
			OnCheckMoreContentListener onCheckMoreContentListener) {
		mOnCheckMoreContentListener = onCheckMoreContentListener;
	}

	/**
	 * Called both on entering and on leaving the loading state. When the list is idle and more
	 * content is available, it posts run(), so the threshold is checked again after a load
	 * finishes without waiting for a scroll.
	 */
	public void updateFooterView() {
		if (mIsLoadingMore) {
			mButtonLoadMore.setVisibility(View.GONE);
			mProgressBarLoadMore.setVisibility(View.VISIBLE);
		} else {
			mProgressBarLoadMore.setVisibility(View.GONE);
			if (canContentLoadMore()) {
				mButtonLoadMore.setVisibility(View.VISIBLE);
				post(this);
			} else {
				mButtonLoadMore.setVisibility(View.GONE);
			}
		}
	}

	public void stopLoading() {
		if (mIsLoadingMore) {
			performStopLoad();
		}
	}

	/**
	 * Stores l instead of replacing the list's real listener, which init set to this. Load-more
	 * detection keeps working, and l still receives every scroll event through onScroll and
	 * onScrollStateChanged.
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mScrollListener = l;
	}

	private void addFooter() {
		addFooterView(footerView);
	}

	private void addHeader() {
		headerView.setClickable(false);
		addHeaderView(headerView);
	}

	/**
	 * The Context-only constructor passes null attributes through the two-argument constructor, so
	 * every instance runs init exactly once.
	 */
	private void init() {
		footerView = View.inflate(getContext(), R.layout.item_footer_loadmore,
				null);
		headerView = View.inflate(getContext(),
				R.layout.header_listview_fragment_home, null);
		mProgressBarLoadMore = footerView.findViewById(R.id.pb_loading);
		mButtonLoadMore = footerView.findViewById(R.id.tv_loadmore);
		mButtonLoadMore.setOnClickListener(this);
		addFooter();
		addHeader();
		mIsLoadingMore = false;

		// The superclass method is called because the overridden setOnScrollListener would only
		// store the listener.
		super.setOnScrollListener(this);
	}

	/**
	 * The loading flag is set before onLoadMore runs, so a stopLoading call made synchronously
	 * inside the callback still clears it. notCalledSinceLastTotalChanged is cleared afterwards,
	 * so the same item total cannot trigger a second load.
	 */
	private void performLoadMore() {
		if (!mIsLoadingMore && null != mOnLoadMoreListener
				&& canContentLoadMore()) {
			mIsLoadingMore = true;
			updateFooterView();
			mOnLoadMoreListener.onLoadMore();
			notCalledSinceLastTotalChanged = false;
		}
	}

	private void performStopLoad() {
		if (mIsLoadingMore) {
			mIsLoadingMore = false;
			updateFooterView();
		}
	}

	/**
	 * Becomes true when the item total changes and false once a load fires, which limits loads to
	 * one per distinct total.
	 */
	private boolean notCalledSinceLastTotalChanged;

	/**
	 * Example with visibleThreshold 5: first 10, visible 8 and total 25 give 23 < 25, so no load.
	 * With a total of 23 the sum is not below it, so a load is due unless one is running or has
	 * already fired for that total.
	 */
	private boolean needLoadMore(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (lastTotalItemCount != totalItemCount) {
			lastTotalItemCount = totalItemCount;
			notCalledSinceLastTotalChanged = true;
		}
		if (mIsLoadingMore
				|| !notCalledSinceLastTotalChanged
				|| firstVisibleItem + visibleItemCount + visibleThreshold < totalItemCount) {
			return false;
		}
		return true;
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null)
			mScrollListener.onScroll(absListView, firstVisibleItem,
					visibleItemCount, totalItemCount);
		// The non-idle check stops onScroll calls made while the list is at rest from starting a
		// load. Checks while idle come from run().
		if (needLoadMore(firstVisibleItem, visibleItemCount, totalItemCount)
				&& mCurrentScrollState != SCROLL_STATE_IDLE) {
			performLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int newState) {
		if (SCROLL_STATE_IDLE == newState) {
			// Redraws every row once scrolling stops.
			absListView.invalidateViews();
		}
		mCurrentScrollState = newState;
		if (mScrollListener != null)
			mScrollListener.onScrollStateChanged(absListView, newState);
	}

	@Override
	public void onClick(View v) {
		startLoading();
	}

	@Override
	public void run() {
		// getChildCount serves as the visible item count that onScroll would otherwise report.
		if (needLoadMore(getFirstVisiblePosition(), getChildCount(),
				getCount())) {
			performLoadMore();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// An IndexOutOfBoundsException thrown while drawing children is printed and swallowed
		// rather than propagated out of the draw.
		try {
			super.dispatchDraw(canvas);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

}
