// Stand-in for the AdView ads SDK's banner callbacks.
package com.kyview.interfaces;

public interface AdViewInterface {
	void onClickAd();

	void onDisplayAd();

	void onClosedAd();
}
