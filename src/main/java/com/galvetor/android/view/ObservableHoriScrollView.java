/*
 * Adds no behaviour of its own: each of the three constructors passes its arguments to
 * HorizontalScrollView, and layout inflation uses the two-argument one.
 */
package com.galvetor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that HScrollviewAnimation scrolls.
 */
public class ObservableHoriScrollView extends HorizontalScrollView {

	public ObservableHoriScrollView(Context context) {
		super(context);
	}

	public ObservableHoriScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableHoriScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
}
