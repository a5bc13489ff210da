/*
 * A RelativeLayout that will not become pressed while its parent view is pressed, so pressing a
 * containing row does not also highlight this layout.
 */
package com.galvetor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class FixedListRelativeLayout extends RelativeLayout {

	public FixedListRelativeLayout(Context context) {
		super(context);
	}

	public FixedListRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixedListRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
	}

	/**
	 * Only press requests are blocked, and only when the parent is a View that is already pressed.
	 * setPressed(false) always reaches the superclass.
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
