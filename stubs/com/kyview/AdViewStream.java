// Stand-in for the AdView ads SDK's banner view: ads are not rebuilt, it shows nothing.
package com.kyview;

import android.content.Context;
import android.view.View;

import com.kyview.interfaces.AdViewInterface;

public class AdViewStream extends View {

	private AdViewInterface adViewInterface;
	private boolean closed;

	public AdViewStream(Context context, String key) {
		super(context);
	}

	public void setAdViewInterface(AdViewInterface adViewInterface) {
		this.adViewInterface = adViewInterface;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}
}
