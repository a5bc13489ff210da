package com.galvetor.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The fab's ObservableScrollView (so a FloatingActionButton can attach to it) with a second
 * scroll listener of its own.
 */
public class ObservableScrollView extends com.melnykov.fab.ObservableScrollView {
	private OnScrollChangedListener onScrollChangedListener;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Kept apart from the fab's listener, so attaching a fab does not replace it.
	 */
	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.onScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	public interface OnScrollChangedListener {
		void onScrollChanged(ObservableScrollView scrollView, int x, int y,
				int oldx, int oldy);
	}
}
