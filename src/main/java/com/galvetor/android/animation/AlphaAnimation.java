/*
 * Fades a view and an indicator group in together: each frame sets both alphas to the interpolated
 * time, rising from 0 to 1. The listener makes the view visible when the animation starts, so it
 * may stay hidden until then.
 */
package com.galvetor.android.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.galvetor.cm.utils.Tip;

public class AlphaAnimation extends Animation {
	public static final String TAG = "AlphaAnimation";

	private View view;
	ViewGroup indicator;

	public AlphaAnimation(View view, ViewGroup indicator) {
		this.view = view;
		this.indicator = indicator;
		this.setAnimationListener(animationListener);

		
	}

	private AnimationListener animationListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			view.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}
	};

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		
		// The Transformation is not used; alpha is written straight onto both views.
		view.setAlpha(interpolatedTime);
		indicator.setAlpha(interpolatedTime);
		Tip.i(TAG, interpolatedTime + "-----");

	}

	public void startAnimation(long time) {
		this.setDuration(time);
		// Clearing first cancels any running animation so this one begins again from time zero.
		view.clearAnimation();
		view.startAnimation(this);
	}
}
