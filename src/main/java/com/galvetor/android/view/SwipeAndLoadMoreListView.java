/*
 * Wraps a pull-to-refresh layout around a LoadMoreListView so that pull refresh and bottom
 * load-more never run together. The list is found either by a depth-first search of the children
 * once inflation finishes or by setLoadMoreListView. In both cases the layout registers itself as
 * the list's load-more and content-check listener and as its own refresh listener. Both events are
 * forwarded to one OnLoadingListener. Load-more is refused while refreshing, and canChildScrollUp
 * blocks a pull while the list is loading.
 */
package com.galvetor.android.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 结合SwipeRefreshLayout、ListView一起使用的一个控件，使用方式如下
 * <p/>
 * <com.galvetor.android.view.SwipeAndLoadMoreListView
 *     android:layout_width="match_parent"
 *     android:layout_height="match_parent">
 * <p/>
 *     <com.galvetor.android.view.LoadMoreListView
 *         android:layout_width="match_parent"
 *         android:layout_height="match_parent"/>
 * <p/>
 * </com.galvetor.android.view.SwipeAndLoadMoreListView>
 * <p/>
 * 实现了上层SwipeRefreshLayout与下层LoadMoreListView的联动，并使两者同时只能有一个生效
 * <p/>
 * 下列方法与ListView方法相同
 *
 * @setAdapter(ListAdapter adapter)
 */
public class SwipeAndLoadMoreListView extends SwipeRefreshLayout implements
        LoadMoreListView.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnCheckMoreContentListener {

    /**
     * Set once: findLoadMoreListView returns early when it is already set, so a list given through
     * setLoadMoreListView before inflation finishes is kept.
     */
    private LoadMoreListView list;
    private OnLoadingListener mOnLoadingListener;
    /**
     * When null, canContentLoadMore returns false, so the list is never told more content exists.
     */
    private LoadMoreListView.OnCheckMoreContentListener mOnCheckMoreContentListener;

    public SwipeAndLoadMoreListView(Context context) {
        this(context, null);
    }

    public SwipeAndLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadMoreListView(LoadMoreListView tableListView) {
        this.list = tableListView;
        // A null argument is still stored before the throw, so it clears any earlier list.
        if (this.list == null)
            throw new IllegalStateException(
                    "SwipeAndLoadMoreListView should contains LoadMoreListView");
        this.list.setOnLoadMoreListener(this);
        this.list.setContentCanLoadMoreListener(this);
        // Goes to super because this class's own setOnRefreshListener throws.
        super.setOnRefreshListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Searches this layout and all descendants, and stops at the first LoadMoreListView in
        // child order.
        findLoadMoreListView(this);
        if (list != null) {
            this.list.setOnLoadMoreListener(this);
            this.list.setContentCanLoadMoreListener(this);
            super.setOnRefreshListener(this);
        }
    }

    public LoadMoreListView getLoadMoreListView() {
        return this.list;
    }

    /**
     * 获得ListView对象
     */
    private void findLoadMoreListView(View view) {
        // Cuts the recursion short once a match is stored; the check after each child stops the
        // loop for the same reason.
        if (list != null)
            return;
        if (view instanceof LoadMoreListView) {
            list = (LoadMoreListView) view;
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findLoadMoreListView(group.getChildAt(i));
                if (list != null)
                    break;
            }
        }
    }

    /**
     * 判断ListView是否拉到顶部
     */
    private boolean canListViewScrollUp() {
        // An empty list counts as at the top. Otherwise it is scrolled when the first visible row
        // is past position 0 or the first child sits above the top padding; for example, top -10
        // against padding 0 gives true.
        return !(list == null || list.getChildCount() <= 0)
                && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < list
                .getPaddingTop());
    }

    public void setContentCanLoadMoreListener(
            LoadMoreListView.OnCheckMoreContentListener onCheckMoreContentListener) {
        this.mOnCheckMoreContentListener = onCheckMoreContentListener;
    }

    public boolean isLoading() {
        return this.isRefreshing() || list.isLoading();
    }

    /**
     * An active load-more takes priority; otherwise the refresh spinner is ended and the footer
     * refreshed.
     */
    public void stopLoading() {
        if (list.isLoading())
            this.list.stopLoading();
        else {
            this.setRefreshing(false);
            this.list.updateFooterView();
        }
    }

    public void setAdapter(ListAdapter adapter) {
        this.list.setAdapter(adapter);
    }

    /**
     * Starts only when nothing is loading and a listener exists. onRefresh is called directly
     * because setRefreshing(true) on SwipeRefreshLayout does not fire the refresh listener.
     */
    public void startSwipeRefreshAndNotify() {
        if (!this.isLoading() && mOnLoadingListener != null) {
            this.setRefreshing(true);
            this.onRefresh();
        }
    }

    @Override
    public boolean canChildScrollUp() {
        boolean listScrollUp = canListViewScrollUp();
        // Reporting true while the list loads keeps a pull gesture from starting a refresh during
        // load-more.
        return listScrollUp || list.isLoading();
    }

    @Override
    public boolean canContentLoadMore() {
        boolean canLoad = false;
        if (this.mOnCheckMoreContentListener != null)
            canLoad = this.mOnCheckMoreContentListener.canContentLoadMore();
        // Both the external check and not-refreshing must hold.
        return canLoad && !isRefreshing();
    }

    @Override
    public void onRefresh() {
        // The footer is updated before the listener runs, whether or not a listener is set.
        list.updateFooterView();
        if (mOnLoadingListener != null)
            mOnLoadingListener.onRefresh();
    }

    @Override
    public void onLoadMore() {
        if (!this.isRefreshing() && mOnLoadingListener != null)
            mOnLoadingListener.onLoadMore();
    }

    @Deprecated
    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        // Blocks replacing the refresh listener, which would break the forwarding; use
        // setOnLoadingListener instead.
        throw new IllegalArgumentException("该方法调用已经无效");
    }

    public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
        this.mOnLoadingListener = onLoadingListener;
    }

    /**
     * A single listener receives both refresh and load-more callbacks.
     */
    public interface OnLoadingListener extends
            LoadMoreListView.OnLoadMoreListener,
            SwipeRefreshLayout.OnRefreshListener {
    }
}
