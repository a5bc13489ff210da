/*
 * Remembers the tallest height this layout has reached. On every size change it tells a registered
 * OnSizeChangeListener whether the current height is below that maximum. It can also queue a
 * relayout through its Handler.
 */
package com.galvetor.android.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galvetor.cm.utils.Tip;

/*
 * 用于监听键盘的收起事件
 */
public class ListenerChangeLayout extends RelativeLayout {
	private static final String TAG = "ListenerChangeLayout";

	public ListenerChangeLayout(Context context) {
		super(context);
	}

	public ListenerChangeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListenerChangeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private OnSizeChangeListener listener;
	private int height = 0;
	private Handler handler = new Handler();

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Tip.i(TAG, "onSizeChanged:" + h + ",," + height);
		if (listener != null) {
			// Example: a first layout at h=1800 with height 0 reports false and stores 1800. A
			// later h=1000 reports true, and returning to 1800 reports false again.
			if (height != 0 && height > h)
				listener.changeListener(true);
			else
				listener.changeListener(false);
		}
		// The maximum is updated after notifying, so the comparison always uses the largest height
		// seen before this change.
		height = Math.max(height, h);
	}

	public void setOnSizeChangeListener(OnSizeChangeListener l) {
		listener = l;
	}

	public void requestLayoutOnNextEvent() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Tip.i(TAG, "request layout");
				requestLayout();
			}
		});
	}

	public static interface OnSizeChangeListener {
		public void changeListener(boolean show);
	}
}
