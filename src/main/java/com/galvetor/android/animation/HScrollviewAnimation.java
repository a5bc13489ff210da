/*
 * Scrolls a horizontal scroll view by a set distance over a given duration. Each frame works out
 * how far it should have moved so far and scrolls only the difference from the previous frame.
 */
package com.galvetor.android.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.galvetor.android.view.ObservableHoriScrollView;
import com.galvetor.cm.utils.Tip;

public class HScrollviewAnimation extends Animation {

	public static final String TAG = "HScrollviewAnimation";
	
	private int from;
	private int length;
	private int current;
	private int last;

	private ObservableHoriScrollView horizontalScrollView;

	public HScrollviewAnimation(ObservableHoriScrollView horizontalScrollView,
			int from, int length) {
		this.horizontalScrollView = horizontalScrollView;
		this.from = from;
		this.length = length;
		last = 0;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Example: length 300 at times 0.25 and 0.5 gives current 75 then 150, so two scrolls of
		// 75; the total reaches 300 at time 1, and int truncation never builds up.
		current = (int) (length * interpolatedTime);
		Tip.e(TAG, "interpolatedTime ======" + interpolatedTime);
		Tip.e(TAG, "length ======" + (current - last));
		horizontalScrollView.scrollBy(current - last, 0);
		// Remembers the offset already applied so the next frame scrolls only the new part.
		last = current;
	}

	public void startAnimation(long time) {
		this.setDuration(time);
		horizontalScrollView.clearAnimation();
		horizontalScrollView.startAnimation(this);
	}

}
