/*
 * Grows or shrinks an image view by animating the height, width and top margin in its layout
 * params. With isPanShow true, all three fall from their full values to zero and the view is
 * hidden at the end; otherwise they rise from zero to full and the view stays visible. Each frame
 * writes the new values and sets the params back on the view.
 */
package com.galvetor.android.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.galvetor.cm.utils.Tip;

public class LoginScrollAnimation extends Animation {
	public static final String TAG = "AlphaAnimation";

	private ImageView view;
	private float imgH;
	private float imgW;
	private float marginTop;
	private boolean isPanShow = false;
	/**
	 * Taken once in the constructor; the view's params must be MarginLayoutParams or the cast
	 * throws ClassCastException.
	 */
	private ViewGroup.MarginLayoutParams layoutParams;

	public LoginScrollAnimation(ImageView view, float imgH, float imgW,
			float marginTop, boolean isPanShow) {
		this.view = view;
		this.imgH = imgH;
		this.imgW = imgW;
		this.marginTop = marginTop;
		this.isPanShow = isPanShow;
		layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

		this.setAnimationListener(animationListener);

	}

	private AnimationListener animationListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

			// Shown at start even when shrinking, so the collapse can be seen.
			view.setVisibility(View.VISIBLE);

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			if (isPanShow) {

				// After shrinking to zero size, GONE also takes the view out of the layout.
				view.setVisibility(View.GONE);

			} else {

				view.setVisibility(View.VISIBLE);

			}

		}
	};

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		if (isPanShow) {

			// Example: imgH 200 at time 0.25 gives height 150, falling to 0 at time 1.
			layoutParams.height = (int) (imgH - imgH * interpolatedTime);
			layoutParams.width = (int) (imgW - imgW * interpolatedTime);
			layoutParams.topMargin = (int) (marginTop - marginTop
					* interpolatedTime);

		} else {
			// Example: imgH 200 at time 0.25 gives height 50, reaching 200 at time 1.
			layoutParams.height = (int) (imgH * interpolatedTime);
			layoutParams.width = (int) (imgW * interpolatedTime);
			layoutParams.topMargin = (int) (marginTop * interpolatedTime);
		}

		// Setting the params again makes the view lay itself out anew with the changed sizes.
		view.setLayoutParams(layoutParams);
		Tip.i(TAG, "layoutParams.topMargin-----" + layoutParams.topMargin);
		Tip.i(TAG, interpolatedTime + "-----");

	}

	public void startAnimation(long time) {
		this.setDuration(time);
		view.clearAnimation();
		view.startAnimation(this);
	}
}
