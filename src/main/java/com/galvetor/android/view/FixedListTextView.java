/*
 * Applies the same press filter as FixedListRelativeLayout to a TextView, which stays unpressed
 * while its parent is pressed.
 */
package com.galvetor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class FixedListTextView extends TextView {

	public FixedListTextView(Context context) {
		super(context);
	}

	public FixedListTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixedListTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
	}

	/**
	 * Unpressing is never filtered, so this check cannot leave the view stuck in the pressed
	 * state.
	 */
	@Override
	public void setPressed(boolean pressed) {
		if (pressed && (getParent() instanceof View)
				&& ((View) getParent()).isPressed()) {
			return;
		}
		super.setPressed(pressed);
	}

}
